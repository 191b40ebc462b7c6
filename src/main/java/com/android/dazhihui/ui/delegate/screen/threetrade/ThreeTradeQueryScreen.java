/*
 * Drives one trade query screen whose behaviour is chosen by the numeric category inherited from
 * TradeQueryScreen. Each override branches on that category: it fills request fields in
 * finishRequest, picks the date range in createConfig, and sets adapter options and row handling
 * in onAdapterReady and onDetailRow. For category 12600, a row click or detail opens a confirm
 * dialog whose confirm button calls sendCancel. sendCancel keeps the request it sends so that
 * handleResponse can tell the cancel reply apart by identity, show its message and refresh the
 * data. The view mode is read again on resume and on show.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.text.TextUtils;

import com.android.dazhihui.AppSession;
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
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;

public class ThreeTradeQueryScreen extends TradeQueryScreen {
    private TradeRequest cancelRequest;
    private String[] selectedRow;
    private boolean isCancelQuery, isDateQuery, isStatQuery;

    @Override
    public void onSetupViews() {
        // The branches are exclusive, so at most one of the three flags is set. For example, 12598
        // sets only isDateQuery, and 12600 sets only isCancelQuery.
        int i = this.category;
        if (i == 12600) {
            this.isCancelQuery = true;
        } else if (i == 12598 || i == 12622 || i == 22090 || i == 22092) {
            this.isDateQuery = true;
        } else if (i == 22086 || i == 22094) {
            this.isStatQuery = true;
        }
    }

    @Override
    public TradePacket finishRequest(TradePacket pk) {
        int i = this.category;
        if (i == 22078 || i == 22079) {
            // The market is "23" only when AppConfig.isSupportBjStockExchange() and
            // TradeUtils.hasBeijingAccount() both return true; otherwise it is "9".
            String market = AppConfig.isSupportBjStockExchange() && TradeUtils.hasBeijingAccount() ? "23" : "9";
            // The account row is looked up only once and then cached in selectedRow for every
            // later request. If no row matches, findAccountRow returns three empty strings, so
            // selectedRow[1] is "" rather than null.
            if (this.selectedRow == null) {
                this.selectedRow = findAccountRow(market);
            }
            pk.put("1021", market);
            pk.put("1019", this.selectedRow[1]);
            // Only 22078 puts "1022" and "1023", both set to TradeUtils.getDate(0). 22079 sends
            // the market and account alone.
            if (i == 22078) {
                pk.put("1022", TradeUtils.getDate(0));
                pk.put("1023", TradeUtils.getDate(0));
            }
            return pk;
        } else if (i == 22084 || i == 22086) {
            if (this.selectedRow == null) {
                this.selectedRow = findAccountRow("9");
            }
            pk.put("1021", "9");
            pk.put("1019", this.selectedRow[1]);
            return pk;
        } else if (i == 22096) {
            pk.put("1022", TradeUtils.getDate(0));
            pk.put("1023", TradeUtils.getDate(0));
            return pk;
        } else if (i != 22094) {
            return pk;
        } else {
            // Example: when TradeConstants.tag is "1", no "1028" is added; for any other tag,
            // "1028" is set to "9".
            if (!TradeConstants.tag.equals("1")) {
                pk.put("1028", "9");
            }
            return pk;
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket cryptoAck = ((TradeResponse2) response).getTradePack();
        // Only the response to the request sent by sendCancel is handled here; other responses
        // stop after the super call.
        if (request == this.cancelRequest) {
            // A failed reply shows its message and returns before refreshData, so the list is
            // reloaded only after a successful cancel.
            TradePacket responsePacket = TradePacket.parse(cryptoAck.getPayload());
            if (!responsePacket.isSuccess()) {
                showMessage(responsePacket.getMessage());
                return;
            }
            // The success text is read from field "1208" of the first row of the reply.
            showMessage(responsePacket.getString(0, "1208"));
            refreshData();
        }
    }

    // Finds the account row whose first column matches the market code; otherwise an empty row.
    private String[] findAccountRow(String market) {
        // A null account table or an empty market skips the search and goes straight to the empty
        // row.
        if (TradeUtils.accounts != null && !TextUtils.isEmpty(market)) {
            for (String[] row : TradeUtils.accounts) {
                if (market.equals(row[0])) {
                    return row;
                }
            }
        }
        // Returning a filled array instead of null keeps the selectedRow[1] reads in finishRequest
        // working when no account matches.
        String[] result = new String[3];
        for (int i2 = 0; i2 < 3; i2++) {
            result[i2] = "";
        }
        return result;
    }

    @Override
    public int mapCategory(int code) {
        int i = this.category;
        // 22079 and 22097 are always mapped to 22078 and 22096, whatever code is passed in.
        if (i == 22079) {
            return 22078;
        }
        if (i == 22097) {
            return 22096;
        }
        // For other categories the super call still runs, and the given code is returned
        // unchanged.
        super.mapCategory(code);
        return code;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view mode is read again on resume and on show, so a change made while the screen
        // was hidden is picked up.
        this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
        onScreenSelected(this.viewMode);
    }

    @Override
    public void show() {
        super.show();
        // rootView is null until the views exist, so a show before setup does not read the view
        // mode.
        if (this.rootView != null) {
            this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
            onScreenSelected(this.viewMode);
        }
    }

    @Override
    public void onAdapterReady(QueryListAdapter adapter) {
        super.onAdapterReady(adapter);
        adapter.setShowIcons(true);
        int i = this.category;
        // Only 12600 sets query type 3 and a click listener; a clicked row opens the cancel
        // confirmation built by showResultDialog.
        if (i == 12600) {
            adapter.setQueryType(3);
            adapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener() {

                @Override
                public void onItemClick(DataRow rowData, String[] titles, String[] keys) {
                    ThreeTradeQueryScreen.this.showResultDialog(rowData, titles, keys);
                }
            });
        } else if (i == 12622 || i == 12598) {
            adapter.setQueryType(0);
            adapter.setColorEnabled(true);
            // 12598 and 12622 both enable colouring and differ only in the extra key, "1039"
            // versus "1046".
            if (this.category == 12598) {
                adapter.setExtraKey("1039");
            } else {
                adapter.setExtraKey("1046");
            }
        } else {
            adapter.setQueryType(0);
        }
    }

    @Override
    public TradeQueryScreen.QueryConfig createConfig(TradeQueryScreen.QueryConfig config) {
        // Categories not matched here leave the config as it was passed in. For example, 22090
        // sets rangeType 16 with offsets -6 to 0, and 22026 sets rangeType 4.
        int i = this.category;
        if (i == 12598) {
            config.rangeType = 2;
        } else if (i == 12600) {
            config.rangeType = 3;
        } else if (i == 12622) {
            config.rangeType = 2;
        } else if (i != 22026) {
            if (i == 22084 || i == 22086) {
                config.rangeType = 2;
            } else if (i == 22097) {
                config.rangeType = 16;
                config.startOffset = -6;
                config.endOffset = 0;
            } else if (i == 22090 || i == 22092) {
                config.rangeType = 16;
                config.startOffset = -6;
                config.endOffset = 0;
            } else if (i == 22094) {
                // 22094 uses rangeType 17 when TradeConstants.tag is "1" and 16 otherwise; the
                // offsets are -6 to 0 in both cases.
                if (TradeConstants.tag.equals("1")) {
                    config.rangeType = 17;
                } else {
                    config.rangeType = 16;
                }
                config.startOffset = -6;
                config.endOffset = 0;
            } else if (i == 22078) {
                config.rangeType = 2;
            } else if (i == 22079) {
                config.rangeType = 16;
                config.startOffset = -6;
                config.endOffset = 0;
            } else if (i == 22096) {
                config.rangeType = 2;
            }
        } else {
            config.rangeType = 4;
        }
        // This check runs after the category branches, so for flag 8661 every category gets the
        // three labels, paired with offsets -6, -15 and -30.
        if (AppConfig.getFlag() == 8661) {
            setRangeLabels("近一周", "近半月", "近一月", -6, -15, -30);
        }
        return config;
    }

    @Override
    public void onDetailRow(TableLayoutGroup.TableRow2 row, int position, String[] header, String[] keys) {
        super.onDetailRow(row, position, header, keys);
        int i = this.category;
        // 12600 opens a cancel confirmation through showDetailDialog, and the listed categories
        // open a popup. Any other category does only what the super call does.
        if (i == 12600) {
            showDetailDialog(position, header, keys);
        } else if (i == 22090 || i == 22092 || i == 22094 || i == 22078 || i == 22079 || i == 22096 || i == 22097) {
            showDetailPopup(row, position, header, keys);
        }
    }

    public void sendCancel(Hashtable<String, String> vars) {
        // When the user is not logged in, nothing is sent and cancelRequest keeps its earlier
        // value.
        if (TradeUtils.isLoggedIn()) {
            // Only field "1800" of the chosen row is copied into the 12602 packet; a missing value
            // is sent as an empty string.
            String isStockLinkUnitPensionValue = vars.get("1800") == null ? "" : vars.get("1800");
            TradePacket trade = TradeUtils.createPacket("12602");
            trade.put("1800", isStockLinkUnitPensionValue);
            CryptoPacket[] packets = {new CryptoPacket(trade.toBytes())};
            // The request is stored and registered before it is sent, so handleResponse can match
            // the reply to it by reference.
            this.cancelRequest = new TradeRequest(packets);
            registRequestListener(this.cancelRequest);
            sendRequest(this.cancelRequest, true);
        }
    }

    private void showResultDialog(DataRow rowData, String[] header, String[] keys) {
        // The same vars table is captured for sendCancel, so the confirm button cancels using the
        // row that was shown.
        final Hashtable<String, String> vars = rowData.getData();
        DialogModel model = DialogModel.create();
        for (int i = 0; i < keys.length; i++) {
            // header must have at least keys.length entries. Each label gets a ":" suffix, and
            // missing values show as "" instead of being formatted.
            model.add(header[i] + ":", vars.get(keys[i]) == null ? "" : TradeUtils.formatValue(keys[i], vars.get(keys[i])));
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.confirmcancel));
        dialog.setListData(model.getTableList());
        dialog.setContentText(getString(R.string.ifwantcancel));
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                ThreeTradeQueryScreen.this.sendCancel(vars);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), (ConfirmDialog.ConfirmListener) null);
        dialog.showIn(getActivity());
    }

    private void showDetailDialog(int position, String[] header, String[] keys) {
        Hashtable<String, String> vars = getRowData(position);
        DialogModel model = DialogModel.create();
        for (int i = 0; i < keys.length; i++) {
            // Unlike showResultDialog, values here are added raw, with no TradeUtils.formatValue
            // and no ":" suffix, and a missing key adds null.
            model.add(header[i], vars.get(keys[i]));
        }
        showConfirmDialog(model.getTableList(), vars);
    }

    private void showConfirmDialog(ArrayList<String[]> list, final Hashtable<String, String> vars) {
        ConfirmDialog dialog = new ConfirmDialog();
        // This dialog uses the ifwantcancel text as its title and has no content text. On confirm
        // it sends the cancel for the vars passed in.
        dialog.setTitle(getString(R.string.ifwantcancel));
        dialog.setListData(list);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                ThreeTradeQueryScreen.this.sendCancel(vars);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), (ConfirmDialog.ConfirmListener) null);
        dialog.showIn(getActivity());
    }
}
