/*
 * Lists entrust orders through the TradeQueryScreen base class and lets the user cancel one. It
 * changes the base query per category: the sort order, extra fields on the query packet, the date
 * range and the list adapter's mode. For category 12616 a tap on a row builds a confirmation
 * dialog from that row's fields. Confirming sends packet 12608 carrying the row's 1800 value.
 * handleResponse picks that reply out by comparing the caller with cancelRequest, then shows its
 * message and reloads the list when the reply succeeds.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 委托撤单
 */
public class EntrustCancelScreen extends TradeQueryScreen {
    /**
     * Holds the most recent cancel request so that handleResponse can tell its reply apart from
     * the query replies the base class handles. Each send replaces it, so only the reply to the
     * latest cancel is acted on.
     */
    private TradeRequest cancelRequest;

    @Override
    public void readArguments() {
        super.readArguments();
        // Only category 12616 switches to reverse sorting; every other category keeps whatever
        // super.readArguments set.
        if (category == 12616) {
            sortOrder = "reverse_sort";
        }
    }

    @Override
    public TradePacket finishRequest(TradePacket pk) {
        // Every query packet gets field 2315 set to "2", the same value sendCancelRequest puts on
        // the cancel packet. Categories not listed below, such as 12610, get only this field.
        pk.setString("2315", "2");
        switch (category) {
            case 12614:
            case 12618:
            case 12620:
            case 12624:
            case 12626:
                pk.setString("1026", "2");
                break;
            // Category 12616 also sets fields 1214 and 1277 before the shared 1026 value.
            case 12616:
                pk.setString("1214", "0");
                pk.setString("1277", "10000");
                pk.setString("1026", "2");
                break;
        }
        return pk;
    }

    @Override
    public void handleResponse(NetRequest caller, NetResponse response) {
        // super runs first so the base screen still processes its own query replies. This override
        // only acts when the caller is cancelRequest.
        super.handleResponse(caller, response);
        TradeResponse2 resp = (TradeResponse2) response;
        CryptoPacket cp = resp.getTradePack();
        if (caller == cancelRequest) {
            TradePacket pack = TradePacket.parse(cp.getPayload());
            if (pack.isSuccess()) {
                // On success the text shown is field 1208 of row 0, and refreshData reloads the
                // list so the cancelled entry shows its new state. On failure the packet message
                // is shown and the list is left as it is.
                showMessage(pack.getString(0, "1208"));
                refreshData();
            } else {
                showMessage(pack.getMessage());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This AppConfig is fully qualified as com.android.dazhihui.AppConfig, a different class
        // from the imported util AppConfig used in createConfig.
        onScreenSelected(com.android.dazhihui.AppConfig.getInstance().getViewMode());
    }

    @Override
    public void show() {
        super.show();
        // When contentContainer is still null, show skips both the reload and the view-mode
        // update.
        if (contentContainer == null)
            return;
        refreshData();
        onScreenSelected(com.android.dazhihui.AppConfig.getInstance().getViewMode());
    }

    @Override
    public QueryConfig createConfig(QueryConfig config) {
        // Categories 12618, 12620 and 12626 use range type 16 with offsets from -30 to 0. That -30
        // matches the month preset offset below. Categories not listed leave the config untouched.
        switch (category) {
            case 12610:
            case 12614:
                config.rangeType = 2;
                break;
            case 12616:
                config.rangeType = 3;
                break;
            case 12618:
            case 12620:
                config.rangeType = 16;
                config.startOffset = -30;
                config.endOffset = 0;
                break;
            case 12624:
                config.rangeType = 2;
                break;
            case 12626:
                config.rangeType = 16;
                config.startOffset = -30;
                config.endOffset = 0;
                break;
        }
        // Only when the global flag equals 8661 are the range choices replaced with three presets,
        // pairing one week, half a month and one month with offsets -6, -15 and -30.
        if (AppConfig.getFlag() == 8661) {
            setRangeLabels("近一周", "近半月", "近一月", -6, -15, -30);
        }
        return config;
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int index, String[] indexKey, String[] indexValue) {
        // In category 12616 a row tap leads to the cancel confirmation built from that row's data.
        // Other categories show the base class's detail popup.
        if (category == 12616) {
                showEntrustDetail(getRowData(index), indexKey, indexValue);
        } else {
            showDetailPopup(row, index, indexKey, indexValue);
        }
    }

    @Override
    public void onAdapterReady(QueryListAdapter adapter) {
        super.onAdapterReady(adapter);
        adapter.setShowIcons(true);
        // The list adapter's item listener for 12616 opens the same confirmation as onRowClick, so
        // both views lead to a cancel. Other categories use query type 8 and get no listener here.
        if (category == 12616) {
            adapter.setQueryType(13);
            adapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(DataRow row, String[] indexKey, String[] indexValue) {

                    showEntrustDetail(row.getData(), indexKey, indexValue);
                }
            });
        } else {
            adapter.setQueryType(8);
        }

    }

    private void showEntrustDetail(final Hashtable<String, String> map, final String[] indexKey, final String[] indexValue) {
        // Each value is read from the row map by field key and passed through Functions.Q before
        // it is displayed. The unchanged map, not these copies, goes on to showConfirmDialog, so
        // the cancel packet reads the raw row.
        String entrustTime, scode, sname, entrustnum, entrustprice, contractNo, entrustbs;
        entrustTime = map.get("1039");
        entrustTime = Functions.Q(entrustTime);
        scode = map.get("6002");
        scode = Functions.Q(scode);
        sname = map.get("2363");
        sname = Functions.Q(sname);
        entrustnum = map.get("1040");
        entrustnum = Functions.Q(entrustnum);
        entrustprice = map.get("1041");
        entrustprice = Functions.Q(entrustprice);
        contractNo = map.get("1042");
        contractNo = Functions.Q(contractNo);
        entrustbs = map.get("1027");
        entrustbs = Functions.Q(entrustbs);
        DialogModel model = DialogModel.create();
        // The order of these add calls sets the dialog's row order, from the contract number down
        // to the quantity.
        model.add("合同号:", contractNo);
        model.add("委托时间:", entrustTime);
        model.add("证券代码:", scode);
        model.add("证券名称:", sname);
        model.add("买卖说明:", entrustbs);
        model.add("委托价格:", entrustprice);
        model.add("委托数量:", entrustnum);
        showConfirmDialog(model.getTableList(), map);
    }

    private void showConfirmDialog(ArrayList<String[]> data, final Hashtable<String, String> entrust) {
        // Only the confirm button sends anything. The cancel button passes a null listener, so it
        // triggers no request.
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.ifwantcancel));
        dialog.setListData(data);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                sendCancelRequest(entrust);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    private void sendCancelRequest(Hashtable<String, String> entrust) {
        // cancelRequest is assigned before sendRequest so that the reply can be matched in
        // handleResponse. If a second cancel is sent before the first reply arrives, the earlier
        // reply no longer matches and is ignored here.
        TradePacket pk = TradeUtils.createPacket("12608");
        pk.setString("1800", Functions.Q(entrust.get("1800")));
        pk.setString("2315", "2");
        CryptoPacket[] cryptoPackets = {new CryptoPacket(pk.toBytes())};
        cancelRequest = new TradeRequest(cryptoPackets);
        registRequestListener(cancelRequest);
        sendRequest(cancelRequest, true);
    }

}
