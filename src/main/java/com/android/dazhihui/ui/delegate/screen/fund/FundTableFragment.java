/*
 * A trade query screen whose behaviour depends on functionId. resolveScreenParams sets the query
 * type and range, decorateRequest adds fields to the outgoing packet, and formatCell relabels one
 * column under 11916. Under 11908, clicking a row opens a confirm dialog listing that row's
 * fields. Confirming calls requestFundQuery, which sends an 11902 packet built from the row and
 * stores it in queryRequest. handleResponse matches replies to that request, shows the result
 * message and reloads the table on success.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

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

public class FundTableFragment extends TradeNormalQueryFragment {
    /**
     * The latest request sent by requestFundQuery, replaced on each call; handleResponse compares
     * by identity, so replies to other requests skip the message and reload.
     */
    private TradeRequest queryRequest;

    public FundTableFragment(int i) {
        super(i);
    }

    /**
     * The row's data goes to the confirm listener, so pressing confirm sends the request for
     * exactly this row.
     */
    private void showConfirmDialog(String str, Hashtable<String, String> datas) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.ifwantcancel));
        dialog.setContentText(str);
        dialog.setConfirmButton(getString(R.string.confirm), new CancelConfirmListener(this, datas));
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    /**
     * Names and fields are paired by index, so names must be at least as long as fields; a missing
     * value prints as empty, e.g. names {"A","B"} with only 1090 present gives "A:x\nB:\n".
     */
    private void showFieldsDialog(int position, String[] names, String[] fields) {
        Hashtable<String, String> data = getRowData(position);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            buffer.append(names[i] + ":" + (data.get(fields[i]) == null ? "" : data.get(fields[i])) + "\n");
        }
        showConfirmDialog(buffer.toString(), data);
    }

    @Override
    public QueryParams resolveScreenParams(QueryParams params) {
        // Ids 1 and 11912 get type 1 with start -30 and end 0; unlisted ids return params
        // unchanged.
        switch (this.functionId) {
            case 1:
            case 11912:
                params.type = 1;
                params.start = -30;
                params.end = 0;
                break;
            case 11906:
            case 11926:
            case 12374:
                params.type = 2;
                break;
            case 11908:
                params.type = 3;
                break;
            case 11916:
                params.type = 4;
                break;
            default:
                break;
        }
        return params;
    }

    @Override
    public String formatCell(String fieldNo, String value) {
        // Only column 1338 under 11916 is rewritten: codes 00, 01, 10 and 11 map to fixed labels,
        // and any other code is shown as is.
        if (this.functionId != 11916 || !"1338".equals(fieldNo)) {
            return super.formatCell(fieldNo, value);
        }
        if ("00".equals(value)) {
            return "不可申认购";
        }
        if ("01".equals(value)) {
            return "可认购";
        }
        if ("10".equals(value)) {
            return "可申购";
        }
        return "11".equals(value) ? "可申认购" : value;
    }

    public void requestFundQuery(Hashtable<String, String> data) {
        // Does nothing when not logged in.
        if (TradeUtils.isLoggedIn()) {
            String str;
            String str2 = "";
            if (data.get("1090") != null) {
                str = data.get("1090");
            } else {
                str = str2;
            }
            // str2 first serves as the empty default for 1090, then is reused to hold 1042.
            String str3 = "";
            if (data.get("1042") != null) {
                str2 = data.get("1042");
            } else {
                str2 = str3;
            }
            str3 = "";
            if (data.get("1038") != null) {
                str3 = data.get("1038");
            }
            String str4 = "";
            if (data.get("1800") != null) {
                str4 = data.get("1800");
            }
            // Fields 1090, 1042, 1038 and 1800 come from the row, defaulting to an empty string;
            // 1092 is always "0".
            TradeRequest request = new TradeRequest(new CryptoPacket[]{new CryptoPacket(TradeUtils.createPacket("11902").set("1090", str).set("1092", "0").set("1042", str2).set("1038", str3).set("1800", str4).getBytes())});
            // Stored before sending so handleResponse can recognise the reply.
            this.queryRequest = request;
            registRequestListener(request);
            sendRequest(this.queryRequest, true);
        }
    }

    @Override
    public TradePacket decorateRequest(TradePacket request) {
        switch (this.functionId) {
            case 11908:
                // 1022 and 1023 both get the current date, so the query covers a single day.
                request.set("1022", TradeUtils.getCurrentDate()).set("1023", TradeUtils.getCurrentDate()).set("1214", "1");
                break;
            case 11916:
                request.set("1321", "0");
                break;
            default:
                break;
        }
        return request;
    }

    @Override
    public void onRowClicked(QueryTable table, int row, String[] fieldNames, String[] fields) {
        // Base handling runs for every id; only 11908 also opens the dialog.
        super.onRowClicked(table, row, fieldNames, fields);
        switch (this.functionId) {
            case 11908:
                showFieldsDialog(row, fieldNames, fields);
                return;
            default:
                return;
        }
    }

    @Override
    public int mapColumnSet(int columnSet) {
        // Id 1 always uses 11908's column set, ignoring the argument.
        return this.functionId == 1 ? 11908 : super.mapColumnSet(columnSet);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Assumes every response is a TradeResponse2; any other type throws here.
        CryptoPacket packet = ((TradeResponse2) response).getPacket();
        if (request == this.queryRequest) {
            TradePacket result = TradePacket.parse(packet.getPayload());
            if (result.isSuccess()) {
                // On success shows field 1208 of the first row and reloads; on failure only the
                // error message is shown.
                showMessage(result.getValue(0, "1208"));
                reload();
                return;
            }
            showMessage(result.getErrorMessage());
        }
    }

    /** 确认撤单：以该行的字段发撤单请求 */
    static class CancelConfirmListener implements ConfirmDialog.ConfirmListener {
        private final FundTableFragment fragment;
        private final Hashtable<String, String> datas;

        CancelConfirmListener(FundTableFragment fragment, Hashtable<String, String> datas) {
            this.fragment = fragment;
            this.datas = datas;
        }

        @Override
        public void onListener() {
            // Confirming resends the clicked row's fields through requestFundQuery.
            fragment.requestFundQuery(datas);
        }
    }
}
