/*
 * Drives a trade query screen for repurchase menus, with the "category" and "name_Mark" arguments
 * deciding how it behaves. The category sets the display mode, which lists reload on every show,
 * how the adapter colors rows, and the date range of the query. For categories 12286 and 12406, a
 * row tap or row action opens a confirm dialog, and confirming sends a revoke or preset-revoke
 * trade request. handleResponse matches each reply to the stored request by reference, shows the
 * outcome, and refreshes the list on success. readArguments must run first, because createConfig
 * and finishRequest compare menuName.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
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

import java.util.Hashtable;

public class RepurchaseMenuScreen extends TradeQueryScreen {
    /**
     * Compared with localized menu labels to pick the query date range and to pin the query to one
     * day.
     */
    private String menuName;
    /**
     * The latest revoke request is kept so handleResponse can recognise its reply by reference;
     * each new send overwrites it.
     */
    private TradeRequest revokeRequest;
    /**
     * The same reference-matching role as revokeRequest, but for preset-revoke requests.
     */
    private TradeRequest presetRevokeRequest;

    @Override
    public void readArguments() {
        Bundle arg = getArguments();
        // If the bundle lacks a key, category defaults to 0 and menuName to ""; if there is no
        // bundle at all, both fields keep their current values.
        if (arg != null) {
            this.category = arg.getInt("category", 0);
            this.menuName = arg.getString("name_Mark", "");
        }
    }

    @Override
    public void onSetupViews() {
        // Only these two categories use option mode; every other category, including the default
        // 0, uses future mode.
        if (this.category == 12656 || this.category == 12676) {
            this.isOptionMode = true;
        } else {
            this.isFutureMode = true;
        }
    }

    @Override
    public void onDetailRow(TableLayoutGroup.TableRow2 row, int rowNo, String[] labels, String[] keys) {
        // For these two categories, a detail tap opens a revoke confirm dialog instead of the
        // generic detail popup.
        if (this.category == 12286) {
            showRevokeDialog(getRowData(rowNo), labels, keys);
        } else if (this.category == 12406) {
            showPresetRevokeDialog(getRowData(rowNo), labels, keys);
        } else {
            showDetailPopup(row, rowNo, labels, keys);
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Casts every response to TradeResponse2, so only that response type is expected here.
        CryptoPacket pack = ((TradeResponse2) response).getTradePack();
        if (CryptoPacket.checkConnected(pack, getActivity())) {
            TradePacket trade = TradePacket.parse(pack.getPayload());
            // Replies to any request other than the two stored ones get no further handling here.
            if (request == this.revokeRequest) {
                if (trade.isSuccess()) {
                    // Appends field "1208" of the first row, or "" if absent, then reloads the
                    // list; the return skips the failure message.
                    showMessage("赎回成功,委托编号为:" + trade.getString(0, "1208", ""));
                    refreshData();
                    return;
                }
                showMessage(trade.getMessage());
            } else if (request == this.presetRevokeRequest) {
                if (trade.isSuccess()) {
                    showMessage("预约赎回成功,委托编号为:" + trade.getString(0, "1208", ""));
                    refreshData();
                    return;
                }
                showMessage(trade.getMessage());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the auto-lock setting again on each resume, so a change made elsewhere takes
        // effect here.
        setAutoLockEnable(this.autoLockEnabled = AppConfig.getInstance().isAutoLockEnabled());
    }

    @Override
    public void show() {
        super.show();
        // The view may not exist yet when show is called, so nothing more is done until it does.
        if (this.rootView == null) {
            return;
        }
        // Only these categories reload data each time the screen is shown.
        if (this.category == 12284 || this.category == 12286 || this.category == 12406 || this.category == 12340 || this.category == 12290 || this.category == 12194 || this.category == 12418 || this.category == 12210) {
            refreshData();
        }
        setAutoLockEnable(this.autoLockEnabled = AppConfig.getInstance().isAutoLockEnabled());
    }

    private void showPresetRevokeDialog(final Hashtable<String, String> row, String[] labels, String[] keys) {
        DialogModel model = DialogModel.create();
        int i = 0;
        // Pairs each key with the label at the same index, so labels must be at least as long as
        // keys; missing values show as "" and present ones go through TradeUtils.formatValue.
        while (i < keys.length) {
            DialogModel dialogModel = model;
            dialogModel.add(labels[i] + ":", row.get(keys[i]) == null ? "" : TradeUtils.formatValue(keys[i], row.get(keys[i])));
            i++;
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.confirmcancel));
        dialog.setListData(model.getTableList());
        dialog.setContentText("您确认预约撤单吗?");
        // The confirm listener captures the row and sends it; cancel has no listener.
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                RepurchaseMenuScreen.this.sendPresetRevokeRequest(row);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    @Override
    public void onAdapterReady(QueryListAdapter adapter) {
        super.onAdapterReady(adapter);
        // Icons are turned on for every category before the category-specific setup below.
        adapter.setShowIcons(true);
        // Extra key "1038" is set first, then 12284 and 12290 call setExtraKey again with "1039"
        // and "1045".
        if (this.category == 12284 || this.category == 12340 || this.category == 12290) {
            adapter.setColorEnabled(true);
            adapter.setExtraKey("1038");
            if (this.category == 12284) {
                adapter.setExtraKey("1039");
            } else if (this.category == 12290) {
                adapter.setExtraKey("1045");
            }
        } else if (this.category == 12286) {
            // Query type 3 and an action listener let a row's action button open the revoke
            // dialog, with DataRow converted to a Hashtable by toTable.
            adapter.setQueryType(3);
            adapter.setOnActionClickListener(new QueryListAdapter.ActionClickListener() {
                @Override
                public void onActionClick(DataRow row, String[] labels, String[] keys) {
                    RepurchaseMenuScreen.this.showRevokeDialog(row.toTable(), labels, keys);
                }
            });
        } else if (this.category == 12406) {
            adapter.setQueryType(3);
            adapter.setOnActionClickListener(new QueryListAdapter.ActionClickListener() {
                @Override
                public void onActionClick(DataRow row, String[] labels, String[] keys) {
                    RepurchaseMenuScreen.this.showPresetRevokeDialog(row.toTable(), labels, keys);
                }
            });
        }
    }

    @Override
    public TradePacket finishRequest(TradePacket trade) {
        // When menuName equals the R.string.OfferRepurchaseMenu_DRCJ label, fields "1022" and
        // "1023" both get TradeUtils.getDate(0), so start and end are the same day.
        if (this.menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCJ))) {
            trade.setField("1022", TradeUtils.getDate(0));
            trade.setField("1023", TradeUtils.getDate(0));
        }
        return trade;
    }

    @Override
    public String formatCell(String key, String data) {
        // For category 12418, keys "1683" and "1684" get a percent sign, e.g. "3.5" becomes
        // "3.5%"; all other cells use the base formatting.
        if (this.category == 12418 && (key.equals("1683") || key.equals("1684"))) {
            return data + "%";
        }
        return super.formatCell(key, data);
    }

    private void showRevokeDialog(final Hashtable<String, String> row, String[] labels, String[] keys) {
        DialogModel model = DialogModel.create();
        int i = 0;
        while (i < keys.length) {
            DialogModel dialogModel = model;
            dialogModel.add(labels[i] + ":", row.get(keys[i]) == null ? "" : TradeUtils.formatValue(keys[i], row.get(keys[i])));
            i++;
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.confirmcancel));
        dialog.setListData(model.getTableList());
        dialog.setContentText(getString(R.string.ifwantcancel));
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                RepurchaseMenuScreen.this.sendRevokeRequest(row, false);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    private void sendRevokeRequest(Hashtable<String, String> row, boolean showMsg) {
        // Functions.safeString is applied to both "1042" and "1800" before they are copied into
        // the packet.
        String wtbh = Functions.safeString(row.get("1042"));
        String khbs = Functions.safeString(row.get("1800"));
        // When not logged in, nothing is sent and no message is shown.
        if (TradeUtils.isLoggedIn()) {
            TradePacket packet = TradeUtils.createPacket(String.valueOf(12288));
            packet.setField("1042", wtbh);
            packet.setField("1800", khbs);
            CryptoPacket[] packets = new CryptoPacket[1];
            packets[0] = new CryptoPacket(packet.getBytes());
            TradeRequest req = new TradeRequest(packets);
            this.revokeRequest = req;
            // The tag carries the showMsg flag; showRevokeDialog always passes false.
            req.setTag(Boolean.valueOf(showMsg));
            // The listener is registered before sending, so the reply reaches handleResponse.
            registRequestListener(this.revokeRequest);
            sendRequest(this.revokeRequest, true);
        }
    }

    private void sendPresetRevokeRequest(Hashtable<String, String> row) {
        // Unlike sendRevokeRequest, there is no login check and only field "1800" is sent, under
        // operation code 12408.
        String optCode = String.valueOf(12408);
        String khbs = Functions.safeString(row.get("1800"));
        TradePacket packet = TradeUtils.createPacket(optCode);
        packet.setField("1800", khbs);
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(packet.getBytes());
        this.presetRevokeRequest = new TradeRequest(packets);
        registRequestListener(this.presetRevokeRequest);
        sendRequest(this.presetRevokeRequest, true);
    }

    @Override
    public TradeQueryScreen.QueryConfig createConfig(TradeQueryScreen.QueryConfig baseConfig) {
        // Each category sets rangeType and offsets: 12340 spans -6 to 0 and 12418 spans 0 to 6.
        // For 12290, a menuName matching none of the three labels leaves baseConfig as given.
        if (this.category == 12284) {
            baseConfig.rangeType = 3;
        } else if (this.category == 12340) {
            baseConfig.rangeType = 16;
            baseConfig.startOffset = -6;
            baseConfig.endOffset = 0;
        } else if (this.category == 12418) {
            baseConfig.rangeType = 9;
            baseConfig.startOffset = 0;
            baseConfig.endOffset = 6;
        } else if (this.category == 12290) {
            if (this.menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCJ))) {
                baseConfig.rangeType = 3;
            } else if (this.menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCJ)) || this.menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCX))) {
                baseConfig.rangeType = 16;
                baseConfig.startOffset = -6;
                baseConfig.endOffset = 0;
            }
        } else {
            baseConfig.rangeType = 2;
        }
        // This calls getFlag on com.android.dazhihui.util.AppConfig, a different class from the
        // imported AppConfig; flag 8661 swaps in three range labels with offsets -6, -15 and -30.
        if (com.android.dazhihui.util.AppConfig.getFlag() == 8661) {
            setRangeLabels("近一周", "近半月", "近一月", -6, -15, -30);
        }
        return baseConfig;
    }
}
