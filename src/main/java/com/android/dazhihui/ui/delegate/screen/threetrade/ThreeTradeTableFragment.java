/*
 * Adds a confirm-and-send step to the generic trade query screen for one function id.
 * resolveScreenParams sets the query type from the function id before the base class queries. A
 * row tap for function 12600 runs showQueryResult, which lists the row's columns in a
 * ConfirmDialog. Confirming passes that row to sendQuery, which sends a 12602 request and keeps it
 * in the request field. handleResponse matches the reply against that field, shows the outcome and
 * reloads the table on success.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.QueryParams;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.R;

import java.util.Hashtable;

public class ThreeTradeTableFragment extends TradeNormalQueryFragment {
    /**
     * Holds the last 12602 request sent. handleResponse compares replies against it by identity,
     * so only a reply to the latest send is handled here.
     */
    private TradeRequest request;

    public ThreeTradeTableFragment() {
    }

    public ThreeTradeTableFragment(int functionId) {
        super(functionId);
    }

    /**
     * Builds one "label:value" line for each index of values. The label comes from line at the
     * same index, and the value comes from the row's column table keyed by values[i]. A missing
     * key shows as empty text, and line must be at least as long as values. Example: line {A,B}
     * and values {k1,k2}, with only k1=5 present, gives "A:5\nB:\n".
     */
    private void showQueryResult(int position, String[] line, String[] values) {
        Hashtable<String, String> columnTable = getRowData(position);
        StringBuffer result = new StringBuffer();
        int i = 0;
        while (i < values.length) {
            StringBuilder entry = new StringBuilder().append(line[i]).append(":");
            Object value = columnTable.get(values[i]) == null ? "" : columnTable.get(values[i]);
            result.append(entry.append(value).append("\n").toString());
            i++;
        }
        showConfirmDialog(result.toString(), columnTable);
    }

    private void showConfirmDialog(String message, Hashtable<String, String> columnTable) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.ifwantcancel));
        dialog.setContentText(message);
        // The confirm listener keeps the row table, so confirming sends exactly the row that the
        // dialog showed.
        dialog.setConfirmButton(getString(R.string.confirm), new TableConfirmListener(this, columnTable));
        dialog.setCancelButton(getString(R.string.cancel), new TableCancelListener(this));
        dialog.showIn(getActivity());
    }

    @Override
    public QueryParams resolveScreenParams(QueryParams request) {
        // Function 12598 queries with type 2 and 12600 with type 3. Any other id returns the
        // incoming type unchanged.
        switch (this.functionId) {
            case 12598:
                request.type = 2;
                break;
            case 12600:
                request.type = 3;
                break;
        }
        return request;
    }

    /** Sends the 12602 request for the entry identified by field 1800 of the selected row. */
    public void sendQuery(Hashtable<String, String> params) {
        // Nothing is sent when not logged in, so no reply arrives and the table is not reloaded.
        if (TradeUtils.isLoggedIn()) {
            // A row without field 1800 sends that field as an empty string.
            String date = params.get("1800") == null ? "" : params.get("1800");
            TradePacket tradeData = TradeUtils.createPacket("12602").set("1800", date);
            CryptoPacket[] requestPackets = {new CryptoPacket(tradeData.toBytes())};
            this.request = new TradeRequest(requestPackets);
            registRequestListener(this.request);
            sendRequest(this.request, true);
        }
    }

    @Override
    public void onRowClicked(QueryTable view, int position, String[] line, String[] values) {
        super.onRowClicked(view, position, line, values);
        // Only function 12600 opens the confirmation dialog. Other ids get the base click handling
        // alone.
        switch (this.functionId) {
            case 12600:
                showQueryResult(position, line, values);
                break;
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The base handler sees every reply first. On success the text in field 1208 of row 0 is
        // shown, then the table reloads so it reflects the change.
        super.handleResponse(request, response);
        CryptoPacket responsePackets = ((TradeResponse2) response).getPacket();
        if (request == this.request) {
            TradePacket tradeData = TradePacket.parse(responsePackets.getPayload());
            if (tradeData.isSuccess()) {
                showMessage(tradeData.getString(0, "1208"));
                reload();
            } else {
                showMessage(tradeData.getMessage());
            }
        }
    }

    /** Confirming sends the 12602 request for the row. */
    static class TableConfirmListener implements ConfirmDialog.ConfirmListener {
        private final ThreeTradeTableFragment fragment;
        private final Hashtable<String, String> row;

        TableConfirmListener(ThreeTradeTableFragment fragment, Hashtable<String, String> row) {
            this.fragment = fragment;
            this.row = row;
        }

        @Override
        public void onListener() {
            fragment.sendQuery(row);
        }
    }

    static class TableCancelListener implements ConfirmDialog.ConfirmListener {
        TableCancelListener(ThreeTradeTableFragment fragment) {
        }

        @Override
        public void onListener() {
        }
    }
}
