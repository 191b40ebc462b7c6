/*
 * A trade query screen whose behaviour is chosen by the category, title, trade mode and mark type
 * read from its arguments. readArguments fills those fields. createConfig and finishRequest then
 * shape the list query, and onAdapterReady and onDetailRow decide what a tapped row opens: a
 * detail popup, a cancel confirmation, a two-button submit dialog or a five-line row dialog.
 * Confirmed dialogs reach onConfirm, which picks one of four send methods; each builds one
 * encrypted packet from the row's fields, stores the request in its own field and sends it.
 * handleResponse matches replies against those stored requests by reference, shows the result text
 * and refreshes the list on success.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.PairList;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

public class CashBaoAppointScreen extends TradeQueryScreen {
    /**
     * The four request fields let handleResponse recognise this screen's own replies by reference;
     * each send replaces the stored request of its kind, so a reply to an earlier request of that
     * kind no longer matches.
     */
    private TradeRequest cancelRequest;
    private TradeRequest modifyRequest;
    private TradeRequest queryRequest;
    private TradeRequest withdrawRequest;
    private String title;
    /**
     * When set to 12316 this takes precedence over category in both onDetailRow and onConfirm,
     * sending every confirmed row down the withdraw path.
     */
    private int tradeMode = 0;
    /**
     * Value 1 enables the bottom add button for category 12314, and the confirm dialogs instead of
     * the detail popup for categories 12300 and 12314.
     */
    private int markType;

    /**
     * Opens CashBaoReserve with id_Mark 0 and no row data, whereas openReserveEdit passes id_Mark
     * 1 together with values taken from a row.
     */
    private void openReserve() {
        Bundle bundle = new Bundle();
        bundle.putInt("id_Mark", 0);
        bundle.putString("name_Mark", "");
        startScreen(CashBaoReserve.class, bundle);
    }

    /**
     * Only category 12314 with markType 1 gets a bottom view; initColumns calls this after the
     * superclass has built the columns.
     */
    private void addAppointButton() {
        if (this.category == 12314 && this.markType == 1) {
            // Inflated without a parent, so it is setBottomView that places the layout on the
            // screen.
            View layout = LayoutInflater.from(getContext()).inflate(R.layout.cashbao_add_appoint_layout, null);
            setBottomView(layout);
            ((Button) layout.findViewById(R.id.Button01)).setText("");
            ((Button) layout.findViewById(R.id.Button01)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CashBaoAppointScreen.this.openReserve();
                }
            });
        }
    }

    /**
     * Function 12306 carries the row's 1042, 1090 and 1800 values under the same keys, each passed
     * through Functions.safeString first.
     */
    private void sendCancelRequest(Hashtable<String, String> row) {
        String funcno = String.valueOf(12306);
        String stockcodeStr = Functions.safeString(row.get("1090"));
        String stockaccountStr = Functions.safeString(row.get("1800"));
        String countStr = Functions.safeString(row.get("1042"));
        TradePacket tradepack = TradeUtils.createPacket(funcno);
        tradepack.put("1042", countStr);
        tradepack.put("1090", stockcodeStr);
        tradepack.put("1800", stockaccountStr);
        // The request is stored in cancelRequest before it is sent, so that handleResponse can
        // match the reply against it.
        CryptoPacket trade = new CryptoPacket(tradepack.build());
        this.cancelRequest = new TradeRequest(new CryptoPacket[]{trade});
        registRequestListener(this.cancelRequest);
        sendRequest(this.cancelRequest, true);
    }

    /**
     * Function 12312 sends a fixed "2" under 1026 plus the row's 1287, 1186, 1192, 1090 and 1800
     * values; 1287, 1800 and 1090 are also the keys openReserveEdit passes on.
     */
    private void sendModifyRequest(Hashtable<String, String> row) {
        String funcno = String.valueOf(12312);
        String moneyTypeStr = Functions.safeString(row.get("1192"));
        String stockcodeStr = Functions.safeString(row.get("1090"));
        String stockaccountStr = Functions.safeString(row.get("1800"));
        String beginAmount = Functions.safeString(row.get("1287"));
        String endAmount = Functions.safeString(row.get("1186"));
        TradePacket tradepack = TradeUtils.createPacket(funcno);
        tradepack.put("1026", "2");
        tradepack.put("1287", beginAmount);
        tradepack.put("1192", moneyTypeStr);
        tradepack.put("1090", stockcodeStr);
        tradepack.put("1186", endAmount);
        tradepack.put("1800", stockaccountStr);
        CryptoPacket trade = new CryptoPacket(tradepack.build());
        this.modifyRequest = new TradeRequest(new CryptoPacket[]{trade});
        registRequestListener(this.modifyRequest);
        sendRequest(this.modifyRequest, true);
    }

    /**
     * Function 12316 sends the row's 1115, 1090 and 1800 values; onConfirm reaches it through
     * category 12316 or through tradeMode 12316.
     */
    private void sendWithdrawRequest(Hashtable<String, String> row) {
        String funcno = String.valueOf(12316);
        String stockcodeStr = Functions.safeString(row.get("1090"));
        String stockaccountStr = Functions.safeString(row.get("1800"));
        String countStr = Functions.safeString(row.get("1115"));
        TradePacket tradepack = TradeUtils.createPacket(funcno);
        tradepack.put("1115", countStr);
        tradepack.put("1090", stockcodeStr);
        tradepack.put("1800", stockaccountStr);
        CryptoPacket trade = new CryptoPacket(tradepack.build());
        this.withdrawRequest = new TradeRequest(new CryptoPacket[]{trade});
        registRequestListener(this.withdrawRequest);
        sendRequest(this.withdrawRequest, true);
    }

    @Override
    public void readArguments() {
        // Absent keys fall back to 0 for the ints and "" for the title; a null bundle leaves every
        // field at its initial value.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.category = bundle.getInt("category", 0);
            this.title = bundle.getString("title", "");
            this.tradeMode = bundle.getInt("trade_trade", 0);
            this.markType = bundle.getInt("mark_type", 0);
        }
    }

    @Override
    public void initColumns() {
        super.initColumns();
        addAppointButton();
    }

    @Override
    public TradePacket finishRequest(TradePacket tradepack) {
        if (this.category == 12454) {
            if (this.title.equals(getResources().getString(R.string.CashBaoMenu_XJBDRWTCX))) {
                tradepack.put("1022", TradeUtils.getCurrentDate());
                tradepack.put("1023", TradeUtils.getCurrentDate());
            }
            tradepack.put("1214", "");
        }
        return tradepack;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // super runs first so the base screen still handles its own list replies; the block below
        // acts only on the four requests this screen stores.
        super.handleResponse(request, response);
        CryptoPacket trade = ((TradeResponse2) response).getTradePack();
        if (request == this.cancelRequest || request == this.withdrawRequest || request == this.modifyRequest || request == this.queryRequest) {
            TradePacket tradepack = TradePacket.parse(trade.getPayload());
            // On success the text in field 1208 of row 0 is shown and refreshData re-queries the
            // list; on failure only the packet's error is shown and the list stays as it was.
            if (tradepack.isSuccess()) {
                showMessage(tradepack.getString(0, "1208"));
                refreshData();
                return;
            }
            showMessage(tradepack.getError());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the current app view mode each time the screen resumes.
        onScreenSelected(AppConfig.getInstance().getViewMode());
    }

    /**
     * Used for category 12520: five entries are built from fields 1038, 1039, 1090 joined with
     * 1091, 1111 and 1027, and nothing is shown if getRowData returns null.
     */
    public void showRowDialog(int row) {
        final Hashtable<String, String> hqRow = getRowData(row);
        if (hqRow != null) {
            String buytimeStr = Functions.safeString(hqRow.get("1038"));
            String moneyStr = Functions.safeString(hqRow.get("1039"));
            final String codeStr = Functions.safeString(hqRow.get("1090"));
            String dqtimeStr = Functions.safeString(hqRow.get("1091"));
            String bgtimeStr = Functions.safeString(hqRow.get("1111"));
            String endStateStr = Functions.safeString(hqRow.get("1027"));
            DialogModel dialogModel = DialogModel.create();
            dialogModel.add("", buytimeStr);
            dialogModel.add("", moneyStr);
            dialogModel.add("", codeStr + dqtimeStr);
            dialogModel.add("", bgtimeStr);
            dialogModel.add("", endStateStr);
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(this.title);
            dialog.setListData(dialogModel.getTableList());
            // Not cancelable, so the dialog closes only through its confirm or cancel button.
            dialog.setCancelable(false);
            dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    CashBaoAppointScreen.this.onConfirm(hqRow);
                }
            });
            dialog.setCancelButton(getString(R.string.cancel), null);
            dialog.showIn(getActivity());
        }
    }

    @Override
    public void show() {
        super.show();
        // A null tableLayout means the table has not been built yet, so only the superclass show
        // runs.
        if (this.tableLayout != null) {
            refreshData();
            onScreenSelected(AppConfig.getInstance().getViewMode());
        }
    }

    /**
     * tradeMode is checked before category. For example, category 12314 with tradeMode 12316 sends
     * a withdraw, not a modify; a category with no case below sends nothing.
     */
    private void onConfirm(Hashtable<String, String> hqRow) {
        if (this.tradeMode == 12316) {
            sendWithdrawRequest(hqRow);
            return;
        }
        switch (this.category) {
            case 12300:
                sendCancelRequest(hqRow);
                return;
            case 12314:
                sendModifyRequest(hqRow);
                return;
            case 12316:
                sendWithdrawRequest(hqRow);
                return;
            case 12520:
                sendQueryRequest(hqRow);
                return;
            default:
                return;
        }
    }

    @Override
    public void onAdapterReady(QueryListAdapter adapter) {
        // Query type 4 is set first as the default. Category 12520 and the CashBaoMenu_YYQKCD
        // title with 12314 and 12316 switch it to 3 and route item clicks to showRowConfirm.
        super.onAdapterReady(adapter);
        adapter.setShowIcons(true);
        adapter.setQueryType(4);
        if (this.category == 12520) {
            adapter.setQueryType(3);
            adapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(DataRow row, String[] fields, String[] values) {
                    CashBaoAppointScreen.this.showRowConfirm(row, fields, values);
                }
            });
        } else if (this.title.equals(getResources().getString(R.string.CashBaoMenu_YYQKCD)) && this.category == 12314 && this.tradeMode == 12316) {
            adapter.setQueryType(3);
            // For that case the adapter gets its own field pairs: 1091 with 1090, and 1017 with an
            // empty label.
            PairList fieldNames = new PairList();
            fieldNames.add("1091", "1090");
            fieldNames.add("1017", "");
            adapter.setFieldProvider(fieldNames);
            adapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(DataRow row, String[] fields, String[] values) {
                    CashBaoAppointScreen.this.showRowConfirm(row, fields, values);
                }
            });
        } else {
            int i = this.category;
            if (i == 12310 || i == 12456 || i == 12454) {
                adapter.setQueryType(4);
            }
        }
    }

    /**
     * Function 12008 carries only the row's 1800 value; it is reached from onConfirm for category
     * 12520.
     */
    private void sendQueryRequest(Hashtable<String, String> row) {
        String queryTypeStr = String.valueOf(12008);
        String stockaccountStr = Functions.safeString(row.get("1800"));
        TradePacket tradepack = TradeUtils.createPacket(queryTypeStr);
        tradepack.put("1800", stockaccountStr);
        CryptoPacket trade = new CryptoPacket(tradepack.build());
        this.queryRequest = new TradeRequest(new CryptoPacket[]{trade});
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, true);
    }

    /**
     * Lists every column label with a colon and its formatted value. A value missing from the row
     * becomes "" before DataUtils.dashIfEmpty is applied; confirming goes through onConfirm, so
     * tradeMode and category choose the request.
     */
    private void showCancelConfirm(final int row, final String[] fields, final String[] values) {
        final Hashtable<String, String> hqRow = getRowData(row);
        DialogModel dialogModel = DialogModel.create();
        for (int i = 0; i < values.length; i++) {
            String value = hqRow.get(values[i]) == null ? "" : TradeUtils.formatValue(values[i], hqRow.get(values[i]));
            dialogModel.add(new StringBuilder(String.valueOf(fields[i])).append(":").toString(), DataUtils.dashIfEmpty(value));
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.ifwantcancel));
        dialog.setListData(dialogModel.getTableList());
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                CashBaoAppointScreen.this.onConfirm(hqRow);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    @Override
    public void onDetailRow(TableLayoutGroup.TableRow2 row, int position, String[] fields, String[] values) {
        super.onDetailRow(row, position, fields, values);
        if (this.tradeMode == 12316) {
            showCancelConfirm(position, fields, values);
            return;
        }
        switch (this.category) {
            case 12300:
                if (this.markType == 1) {
                    showCancelConfirm(position, fields, values);
                    return;
                } else {
                    showDetailPopup(row, position, fields, values);
                    return;
                }
            case 12314:
                if (this.markType == 1) {
                    showSubmitConfirm(position, fields, values);
                    return;
                } else {
                    showDetailPopup(row, position, fields, values);
                    return;
                }
            case 12316:
                showCancelConfirm(position, fields, values);
                return;
            case 12376:
                showCancelConfirm(position, fields, values);
                return;
            case 12520:
                showRowDialog(position);
                return;
            default:
                showDetailPopup(row, position, fields, values);
                return;
        }
    }

    @Override
    public QueryConfig createConfig(QueryConfig initalConfig) {
        int i = this.category;
        if (i == 12294) {
            initalConfig.rangeType = 16;
            initalConfig.startOffset = -6;
            initalConfig.endOffset = 0;
        } else if (i == 12298 || i == 12310) {
            initalConfig.rangeType = 2;
        } else if (i == 12314) {
            // A 12314 screen whose title matches neither string leaves rangeType as the incoming
            // config had it.
            if (this.title.equals(getResources().getString(R.string.CashBaoMenu_YYQKCD))) {
                initalConfig.rangeType = 3;
            } else if (this.title.equals(getResources().getString(R.string.CashBaoMenu_YYQKCX))) {
                initalConfig.rangeType = 2;
            }
        } else if (i == 12454) {
            if (this.title.equals(getResources().getString(R.string.CashBaoMenu_XJBLSWTCX))) {
                initalConfig.rangeType = 16;
                initalConfig.startOffset = -6;
                initalConfig.endOffset = 0;
            } else {
                initalConfig.rangeType = 2;
            }
        } else if (i == 12456) {
            initalConfig.rangeType = 16;
            initalConfig.startOffset = -6;
            initalConfig.endOffset = 0;
        } else if (i == 12520) {
            initalConfig.rangeType = 3;
        } else if (i == 12976) {
            initalConfig.rangeType = 16;
            initalConfig.startOffset = -6;
            initalConfig.endOffset = 0;
        } else {
            initalConfig.rangeType = 2;
        }
        // This is a different AppConfig class from the imported one, named in full; when its flag
        // equals 8661 the range choices are relabelled with -6, -15 and -30.
        if (com.android.dazhihui.util.AppConfig.getFlag() == 8661) {
            setRangeLabels("", "", "", -6, -15, -30);
        }
        return initalConfig;
    }

    /**
     * A two-action dialog for category 12314 with markType 1: the first confirm button leads
     * through confirmRow to a second, cancel-style confirmation, and the second button opens the
     * reserve edit screen with this row.
     */
    private void showSubmitConfirm(final int row, final String[] fields, final String[] values) {
        final Hashtable<String, String> hqRow = getRowData(row);
        if (hqRow != null) {
            DialogModel dialogModel = DialogModel.create();
            for (int i = 0; i < values.length; i++) {
                // Unlike showCancelConfirm, values go to TradeUtils.formatValue directly, with no
                // null-to-empty step or dash substitution.
                dialogModel.add(new StringBuilder(String.valueOf(fields[i])).append(":").toString(), TradeUtils.formatValue(values[i], hqRow.get(values[i])));
            }
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(this.title);
            dialog.setListData(dialogModel.getTableList());
            // Button mode 2 is set together with both a confirm and a second confirm listener
            // below.
            dialog.setButtonMode(2);
            dialog.setConfirmButton("", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    CashBaoAppointScreen.this.confirmRow(row, fields, values);
                }
            });
            dialog.setConfirm2Button("", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    CashBaoAppointScreen.this.openReserveEdit(hqRow);
                }
            });
            dialog.setCancelButton(getString(R.string.cancel), null);
            dialog.showIn(getActivity());
        }
    }

    /**
     * Passes the row's 1800 as id_callARG, 1090 as id_fundcode and 1287 as id_DATE, with id_Mark 1
     * for CashBaoReserve.
     */
    private void openReserveEdit(Hashtable<String, String> hqRow) {
        String startDate = Functions.safeString(hqRow.get("1287"));
        String account = Functions.safeString(hqRow.get("1800"));
        String financeStockCode = Functions.safeString(hqRow.get("1090"));
        String endDate = Functions.safeString(hqRow.get("1186"));
        Bundle bundle = new Bundle();
        bundle.putString("id_callARG", account);
        bundle.putString("id_fundcode", financeStockCode);
        bundle.putString("id_DATE", startDate);
        bundle.putInt("id_Mark", 1);
        bundle.putString("name_Mark", "");
        startScreen(CashBaoReserve.class, bundle);
    }

    /**
     * Routes the submit dialog's first button to the same cancel confirmation that onDetailRow
     * uses.
     */
    private void confirmRow(int row, String[] fields, String[] values) {
        showCancelConfirm(row, fields, values);
    }

    /**
     * Same listing as showCancelConfirm, but it reads values from the clicked DataRow rather than
     * by table position, adds content text and colours the title blue.
     */
    private void showRowConfirm(DataRow row, String[] fields, String[] values) {
        final Hashtable<String, String> hqRow = row.getValues();
        DialogModel dialogModel = DialogModel.create();
        for (int i = 0; i < values.length; i++) {
            String value = hqRow.get(values[i]) == null ? "" : TradeUtils.formatValue(values[i], hqRow.get(values[i]));
            dialogModel.add(new StringBuilder(String.valueOf(fields[i])).append(":").toString(), DataUtils.dashIfEmpty(value));
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.confirmcancel));
        dialog.setListData(dialogModel.getTableList());
        dialog.setContentText(getString(R.string.ifwantcancel));
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                CashBaoAppointScreen.this.onConfirm(hqRow);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.setTitleColor(getActivity().getResources().getColor(R.color.dialog_blue));
        dialog.showIn(getActivity());
    }
}
