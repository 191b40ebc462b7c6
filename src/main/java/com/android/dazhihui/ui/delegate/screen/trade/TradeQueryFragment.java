/*
 * Adapts the generic query screen of TradeNormalQueryFragment to individual trade query functions,
 * each override switching on functionId. The overrides pick the sort field, the query type and
 * range, extra request fields and, for 12692, a row filter. For 11132 a row click opens a cancel
 * confirmation; its confirm listener keeps that row's fields and passes them to sendCancelRequest,
 * and handleResponse reloads the list after a successful cancel.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.annotation.SuppressLint;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.QueryParams;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@SuppressLint({"ValidFragment"})
public class TradeQueryFragment extends TradeNormalQueryFragment {
    private TradeRequest cancelRequest;

    public TradeQueryFragment() {
    }

    // functionId selects every per-function branch below.
    public TradeQueryFragment(int functionId) {
        super(functionId);
    }

    // defaultSortId is also the value the 12692 filter compares with field 6013.
    public TradeQueryFragment(int functionId, String defaultSortId) {
        super(functionId);
        this.defaultSortId = defaultSortId;
    }

    // The dialog shows one "label:value" line for each column, pairing the labels in headers with the
    // field ids in fields by index. headers must be at least as long as fields.
    private void showCancelDialog(int index, String[] headers, String[] fields) {
        // Example: headers {"Name","Time"} with fields {"1037","1039"} give two lines "Name:value"
        // and "Time:value", with an empty value where the row lacks the field.
        Hashtable<String, String> rowData = getRowData(index);
        StringBuffer stringBuffer = new StringBuffer();
        for (int col = 0; col < fields.length; col++) {
            stringBuffer.append(new StringBuilder().append(headers[col]).append(":")
                    .append(rowData.get(fields[col]) == null ? "" : rowData.get(fields[col])).append("\n").toString());
        }
        showConfirmDialog(stringBuffer.toString(), rowData);
    }

    private void showConfirmDialog(String message, Hashtable<String, String> row) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(getString(R.string.ifwantcancel));
        confirmDialog.setContentText(message);
        // The row table goes to the confirm listener, so the cancel uses the fields shown in the
        // dialog even if the list reloads before the user confirms.
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmListener(this, row));
        // DismissListener takes no action when the cancel button is pressed.
        confirmDialog.setCancelButton(getString(R.string.cancel), new DismissListener(this));
        confirmDialog.showIn(getActivity());
    }

    @Override
    public void initSortField() {
        // Functions other than 11140 and 11134 leave sortField unchanged.
        if (this.functionId == 11140) {
            this.sortField = "1046";
        } else if (this.functionId == 11134) {
            this.sortField = "1039";
        }
    }

    @Override
    public QueryParams resolveScreenParams(QueryParams queryParams) {
        // 11132 gets type 3; the second group type 2; the third group type 1 with start -6 and end
        // 0; 11152 type 5 when TradeConstants.tag is "1", otherwise type 1 with the same range.
        // Other functions pass through unchanged.
        switch (this.functionId) {
            case 11132:
                queryParams.type = 3;
                break;
            case 11134:
            case 11140:
            case 12410:
            case 12692:
            case 12886:
                queryParams.type = 2;
                break;
            case 11136:
            case 11142:
            case 11148:
            case 11150:
            case 12024:
                queryParams.type = 1;
                queryParams.start = -6;
                queryParams.end = 0;
                break;
            case 11152:
                queryParams.type = TradeConstants.tag.equals("1") ? 5 : 1;
                queryParams.start = -6;
                queryParams.end = 0;
                break;
            default:
                break;
        }
        return queryParams;
    }

    // For 12692, keeps only the rows whose field 6013 matches defaultSortId.
    @Override
    public List<QueryTable> filterRows(List<QueryTable> list, TradePacket tradeData) {
        // Keeps list entry i when reply row i has field 6013 equal to defaultSortId, so list order
        // must match the reply rows. Example: 6013 values A, B, A, C with defaultSortId A keep
        // entries 0 and 2. Without the account filter, or for other functions, the list is
        // returned as is.
        if (AppConfig.isAccountFilterEnabled() && this.functionId == 12692) {
            List filtered = new ArrayList<>();
            ArrayList matchedRows = new ArrayList<>();
            for (int i = 0; i < tradeData.getRowCount(); i++) {
                if (this.defaultSortId.equals(tradeData.getString(i, "6013"))) {
                    matchedRows.add(Integer.valueOf(i));
                }
            }
            for (int index = 0; index < list.size(); index++) {
                for (int j = 0; j < matchedRows.size(); j++) {
                    if (((Integer) matchedRows.get(j)).intValue() == index) {
                        filtered.add(list.get(index));
                    }
                }
            }
            list = filtered;
        }
        return list;
    }

    public void sendCancelRequest(Hashtable<String, String> row) {
        // Sends function 11114 with the same fields TradeCancel uses, missing ones as empty
        // strings; when not logged in nothing is sent.
        if (TradeUtils.isLoggedIn()) {
            String stockCode = row.get("1036") == null ? "" : row.get("1036");
            String stockName = row.get("1037") == null ? "" : row.get("1037");
            String buySellFlag = row.get("1026") == null ? "" : row.get("1026");
            String contractNo = row.get("1042") == null ? "" : row.get("1042");
            String shareholderCode = row.get("1019") == null ? "" : row.get("1019");
            String value1003 = row.get("1003") == null ? "" : row.get("1003");
            String value1800 = row.get("1800") == null ? "" : row.get("1800");
            TradePacket cancelPacket = TradeUtils.createPacket("11114").put("1212", "1").put("1036", stockCode).put("1037", stockName)
                    .put("1026", buySellFlag).put("1042", contractNo).put("1019", shareholderCode).put("1003", value1003).put("1800", value1800);
            CryptoPacket[] requestPacketArr = {new CryptoPacket(cancelPacket.toBytes())};
            // Kept so handleResponse can tell the cancel reply apart from other replies.
            this.cancelRequest = new TradeRequest(requestPacketArr);
            registRequestListener(this.cancelRequest);
            sendRequest(this.cancelRequest, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only 11132 and 12692 reload on resume, and only after tableLayout exists.
        if (this.tableLayout != null && (this.functionId == 11132 || this.functionId == 12692)) {
            reload();
        }
    }

    @Override
    public TradePacket decorateRequest(TradePacket tradeData) {
        // Adds fixed fields per function before sending; for 11150 the value of 1028 depends on
        // AppConfig.getFlag(), and for 12692 with the account filter, fields 1206 and 1277, the
        // start and count in TradeCancel's queries, go out as 0 together with 2315 set to "2".
        switch (this.functionId) {
            case 11132:
                tradeData.put("1036", "").put("1026", "");
                break;
            case 11134:
                tradeData.put("1036", "").put("1026", "2");
                break;
            case 11140:
                tradeData.put("1036", "").put("1026", "2").put("1217", 1);
                break;
            case 11150:
                if (AppConfig.getFlag() == 8647) {
                    tradeData.put("1028", "");
                    break;
                }
                tradeData.put("1028", "0");
                break;
            case 11152:
                if (!TradeConstants.tag.equals("1")) {
                    tradeData.put("1028", "9");
                }
                break;
            case 12692:
                if (AppConfig.isAccountFilterEnabled()) {
                    tradeData.put("1206", 0).put("1277", 0).put("2315", "2");
                }
                break;
            case 12886:
                tradeData.put("2315", 0);
                break;
            default:
                break;
        }
        return tradeData;
    }

    @Override
    public void onRowClicked(QueryTable table, int index, String[] headers, String[] fields) {
        super.onRowClicked(table, index, headers, fields);
        // The base handling runs for every function; only 11132 rows then open the cancel dialog.
        switch (this.functionId) {
            case 11132:
                showCancelDialog(index, headers, fields);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleResponse(NetRequest netRequest, NetResponse response) {
        super.handleResponse(netRequest, response);
        // The packet is read before the request is checked, so every response is cast to
        // TradeResponse2. A successful cancel reloads the list so the cancelled order's new state
        // appears.
        CryptoPacket packet = ((TradeResponse2) response).getPacket();
        if (netRequest == this.cancelRequest) {
            TradePacket data = TradePacket.parse(packet.getPayload());
            if (data.isSuccess()) {
                showMessage(data.getString(0, "1208"));
                reload();
            } else {
                showMessage(data.getMessage());
            }
        }
    }

    /** 确认撤单：按这一行的字段发撤单请求。 */
    static class ConfirmListener implements ConfirmDialog.ConfirmListener {
        private final TradeQueryFragment fragment;
        private final Hashtable<String, String> row;

        ConfirmListener(TradeQueryFragment fragment, Hashtable<String, String> row) {
            this.fragment = fragment;
            this.row = row;
        }

        @Override
        public void onListener() {
            fragment.sendCancelRequest(row);
        }
    }

    /** 取消：只关闭对话框。 */
    static class DismissListener implements ConfirmDialog.ConfirmListener {
        DismissListener(TradeQueryFragment fragment) {
        }

        @Override
        public void onListener() {
        }
    }
}
