/*
 * Builds and runs trade record queries, picking per functionId the query parameters, column set
 * and request fields, then lets the user confirm an order on certain rows and send it.
 * decorateRequest fills the query packet, calling bindContainers first for most ids so the account
 * fields come from the first row of a menu table chosen by queryType, and finishes with
 * applyRequestFlags. A confirmed row goes through ConfirmClickListener into sendOrderRequest,
 * which stores the outgoing request in a field. handleResponse matches the reply against that
 * field by identity and then reports and reloads.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.annotation.SuppressLint;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.QueryParams;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.R;

import java.util.Hashtable;

/**
 * Because of the extra constructors, a fragment rebuilt by the system through the no-argument
 * constructor has queryType 0 and extraArg as the empty string.
 */
@SuppressLint("ValidFragment")
public class GgtQueryFragment extends TradeNormalQueryFragment {

    /**
     * Chooses the menu table in getMenuTable (1 picks type21Items, any other value picks
     * type17Items) and is sent under key 6738 by applyRequestFlags and by the functionId 6 order
     * packet.
     */
    private int queryType;
    private String extraArg = "";
    /**
     * bindContainers rewrites accountCode, accountName and queryValue, and decorateRequest and
     * sendOrderRequest read them, so the values in a packet are those from the last bind.
     */
    private String accountCode;
    private String accountName;
    private String queryValue;
    /**
     * Holds the most recent order request so handleResponse can tell its reply apart from query
     * replies; each send replaces it.
     */
    private TradeRequest request;

    public GgtQueryFragment() {
    }

    public GgtQueryFragment(int columnSet, int queryType) {
        super(columnSet);
        this.queryType = queryType;
    }

    public GgtQueryFragment(int columnSet, String extra, int queryType) {
        super(columnSet);
        this.extraArg = extra;
        this.queryType = queryType;
    }

    /**
     * Writes one "header:value" line per entry of fieldNames, so headers must be at least as long
     * as fieldNames. For example headers {"A","B"}, names {"x","y"} and a row holding only x=1
     * give "A:1\nB:\n", because a missing key prints as empty.
     */
    private void showFieldsDialog(int rowIndex, String[] headers, String[] fieldNames) {
        Hashtable<String, String> fieldTable = getRowData(rowIndex);
        StringBuffer msgContent = new StringBuffer();
        int fieldCount = fieldNames.length;
        for (int i = 0; i < fieldCount; i++) {
            msgContent.append(headers[i] + ":" + (fieldTable.get(fieldNames[i]) == null ? "" : fieldTable.get(fieldNames[i])) + "\n");
        }
        // The whole row table is handed on so a confirmed order can read its fields from it.
        showConfirmDialog(msgContent.toString(), fieldTable);
    }

    /**
     * The title argument becomes the dialog's body text. The cancel button has no listener, so
     * dismissing the dialog sends nothing.
     */
    private void showConfirmDialog(String title, Hashtable<String, String> vector) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.ifwantcancel));
        dialog.setContentText(title);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmClickListener(this, vector));
        dialog.setCancelButton("取消", null);
        dialog.showIn(getActivity());
    }

    private void sendOrderRequest(Hashtable<String, String> vector) {
        String gddm = accountCode;
        String gdmc = accountName;
        String stockCode = Functions.normalize(vector.get("1036"));
        String price = Functions.normalize(vector.get("6034"));
        String sqbh = Functions.normalize(vector.get("1738"));
        String quantity = Functions.normalize(vector.get("6036"));
        // A missing 1800 value becomes the empty string before it goes into the packet.
        String str = vector.get("1800");
        if (str == null) str = "";
        // Nothing is sent and this.request is left unchanged when not logged in.
        if (TradeUtils.isLoggedIn()) {
            TradePacket tradeRequest;
            // functionId 6 builds a full 12772 packet from the bound account and the row fields.
            // Every other id sends a 12652 packet that carries only the row's 1800 value.
            if (functionId == 6) {
                tradeRequest = TradeUtils.createPacket("12772");
                tradeRequest
                    .put("1021", gddm)
                    .put("1019", gdmc)
                    .put("1036", stockCode)
                    .put("6034", price)
                    .put("1738", sqbh)
                    .put("6035", "1")
                    .put("6036", quantity)
                    .put("2315", "3")
                    .put("6738", queryType);
            } else {
                tradeRequest = TradeUtils.createPacket("12652");
                tradeRequest.put("1800", str == null ? "" : str).put("2315", "3");
            }
            // The encoded packet is wrapped and assigned to this.request before it is registered
            // and sent, so the identity check in handleResponse can match the reply.
            CryptoPacket requestPacket = new CryptoPacket(tradeRequest.encode());
            this.request = new TradeRequest(new CryptoPacket[]{requestPacket});
            registRequestListener(this.request);
            sendRequest(this.request, true);
        }
    }

    // Takes the first account of the selected table, loading the tables on demand
    private void bindContainers() {
        // When the table is still null, classifyMenuItems is called once and the table is read
        // again. If it is still null or empty, both account fields become empty strings, so the
        // packets still carry the keys.
        String[][] menu = getMenuTable(queryType);
        if (menu == null) {
            GgtTradeMenu.classifyMenuItems();
            menu = getMenuTable(queryType);
        }
        if (menu != null && menu.length > 0) {
            accountCode = menu[0][0];
            accountName = menu[0][1];
        } else {
            accountCode = "";
            accountName = "";
        }
        // Reset on every bind, so key 1036 in every query packet is empty.
        queryValue = "";
    }

    /**
     * decorateRequest passes functionId here as columnSet. For example, functionId 4 with
     * queryType 1 adds 6738=1 and 6035=0, 12658 adds only 6738, and an unlisted id such as 12652
     * adds neither.
     */
    private void applyRequestFlags(TradePacket request, int columnSet) {
        switch (columnSet) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 12656:
            case 12658:
            case 12660:
            case 12662:
            case 12664:
            case 12676:
            case 12774:
            case 12776:
            case 12778:
            case 12986:
                request.put("6738", queryType);
                break;
        }
        if ((columnSet == 12774 || columnSet == 3 || columnSet == 4) &&
                queryType == 1) {
            request.put("6035", 0);
        }
    }

    /**
     * Returns a static table that may still be null until GgtTradeMenu.classifyMenuItems has run.
     */
    private String[][] getMenuTable(int type) {
        return type == 0 ? GgtTradeMenu.type17Items :
                type == 1 ? GgtTradeMenu.type21Items :
                        GgtTradeMenu.type17Items;
    }

    @Override
    public void initSortField() {
    }

    @Override
    public QueryParams resolveScreenParams(QueryParams queryParams) {
        // Ids 4, 5, 7, 12662, 12664 and 12676 get type 1 with start -6 and end 0, and 6 gets type
        // 8 with the same range. 12656 gets type 3 and 12778 gets type 6. Every other id, listed
        // or not, gets type 2 and keeps its start and end.
        switch (functionId) {
            case 3:
            case 12774:
                queryParams.type = 2;
                break;
            case 4:
                queryParams.type = 1;
                queryParams.start = -6;
                queryParams.end = 0;
                break;
            case 5:
                queryParams.type = 1;
                queryParams.start = -6;
                queryParams.end = 0;
                break;
            case 6:
                queryParams.type = 8;
                queryParams.start = -6;
                queryParams.end = 0;
                break;
            case 7:
                queryParams.type = 1;
                queryParams.start = -6;
                queryParams.end = 0;
                break;
            case 12656:
                queryParams.type = 3;
                break;
            case 12662:
            case 12664:
            case 12676:
                queryParams.type = 1;
                queryParams.start = -6;
                queryParams.end = 0;
                break;
            case 12776:
                queryParams.type = 2;
                break;
            case 12778:
                queryParams.type = 6;
                break;
            case 12986:
                queryParams.type = 2;
                break;
            default:
                queryParams.type = 2;
                break;
        }
        return queryParams;
    }

    @Override
    public void onRefresh() {
        // super.onRefresh always runs first. A reload follows only when the table layout exists
        // and the id is listed, so 12778 and unlisted ids never reload here.
        super.onRefresh();
        if (this.tableLayout != null) {
            if (functionId == 12656 ||
                    functionId == 12660 ||
                    functionId == 12658 ||
                    functionId == 12664 ||
                    functionId == 12662 ||
                    functionId == 12676 ||
                    functionId == 12776 ||
                    functionId == 12774 ||
                    functionId == 12986 ||
                    functionId == 3 ||
                    functionId == 4 ||
                    functionId == 5 ||
                    functionId == 6 ||
                    functionId == 7) {
                reload();
            }
        }
    }

    @Override
    public TradePacket decorateRequest(TradePacket request) {
        // Ids 3 to 7 and 12774 to 12986 bind the account before writing it. The 12656 to 12676
        // group sends no account fields. Ids 3 and 12776 put the same TradeUtils.getDate(0) value
        // under both 1022 and 1023, while 5, 12774 and 12986 leave both empty.
        switch (functionId) {
            case 3:
                bindContainers();
                request
                    .put("1021", accountCode)
                    .put("1019", accountName)
                    .put("1036", queryValue)
                    .put("2315", "3")
                    .put("1022", TradeUtils.getDate(0))
                    .put("1023", TradeUtils.getDate(0));
                break;
            case 4:
                bindContainers();
                request
                    .put("1021", accountCode)
                    .put("1019", accountName)
                    .put("1036", queryValue)
                    .put("2315", "3");
                break;
            case 5:
                bindContainers();
                request
                    .put("1021", accountCode)
                    .put("1019", accountName)
                    .put("1036", queryValue)
                    .put("1022", "")
                    .put("1023", "")
                    .put("1026", "1")
                    .put("2315", "3");
                break;
            case 6:
                bindContainers();
                request
                    .put("1021", accountCode)
                    .put("1019", accountName)
                    .put("1036", queryValue)
                    .put("2315", "3")
                    .put("1214", "1");
                break;
            case 7:
                bindContainers();
                request
                    .put("1021", accountCode)
                    .put("1019", accountName)
                    .put("1036", queryValue)
                    .put("2315", "3");
                break;
            case 12656:
                request.put("1026", "").put("2315", "3");
                break;
            case 12658:
                request.put("1026", "").put("1214", 0).put("2315", "3");
                break;
            case 12660:
                request.put("1026", "").put("2315", "3");
                break;
            case 12662:
                request.put("1026", "").put("2315", "3");
                break;
            case 12664:
                request.put("1026", "").put("2315", "3");
                break;
            case 12676:
                request.put("2315", "3");
                break;
            case 12774:
                bindContainers();
                request.put("1021", accountCode).put("1019", accountName).put("1036", queryValue).put("2315", "3")
                    .put("1022", "").put("1023", "");
                break;
            case 12776:
                bindContainers();
                request.put("1021", accountCode).put("1019", accountName).put("1036", queryValue).put("2315", "3")
                    .put("1022", TradeUtils.getDate(0))
                    .put("1023", TradeUtils.getDate(0));
                break;
            case 12778:
                bindContainers();
                request.put("1021", accountCode).put("2315", "3");
                break;
            case 12986:
                bindContainers();
                request.put("1021", accountCode).put("1019", accountName).put("1036", queryValue).put("1022", "").put("1023", "")
                    .put("1026", "0").put("2315", "3");
                break;
        }

        // Runs after the switch for every functionId, including ids that have no case above.
        applyRequestFlags(request, functionId);
        return request;
    }

    @Override
    public void onRowClicked(QueryTable table, int rowIndex, String[] header, String[] row) {
        // The base handling always runs, and only ids 6 and 12656 then open the confirm dialog,
        // passing the row values as the field names.
        super.onRowClicked(table, rowIndex, header, row);
        switch (functionId) {
            case 6:
            case 12656:
                showFieldsDialog(rowIndex, header, row);
                break;
        }
    }

    @Override
    public int mapColumnSet(int type) {
        // Ids 3 and 4 map to column set 12774, 5 to 12986, and 6 and 7 to 12776. Any other id
        // defers to the base mapping.
        return (functionId == 3 || functionId == 4) ?
                12774 :
                (functionId == 5 ?
                        12986 :
                        (functionId == 6 || functionId == 7 ?
                                12776 :
                                super.mapColumnSet(type)));
    }

    @Override
    public void showRowDetail(QueryTable table, int rowIndex, String[] header, String[] row) {
        super.showRowDetail(table, rowIndex, header, row);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The cast assumes every response arriving here is a TradeResponse2.
        CryptoPacket requestPacket = ((TradeResponse2) response).getPacket();
        // Query replies fail this reference check and are left to super.handleResponse.
        if (request == this.request) {
            TradePacket tradeRequest = TradePacket.parse(requestPacket.getPayload());
            // On success, the text at row 0, key 1208 is shown and the table is reloaded. The
            // early return keeps the failure message from showing as well.
            if (tradeRequest.isSuccess()) {
                showMessage(tradeRequest.getString(0, "1208"));
                reload();
                return;
            }
            showMessage(tradeRequest.getMessage());
        }
    }

    /** 确认后以该行发撤单（或重发申报）请求 */
    static class ConfirmClickListener implements ConfirmDialog.ConfirmListener {
        private final GgtQueryFragment fragment;
        private final Hashtable<String, String> row;

        ConfirmClickListener(GgtQueryFragment fragment, Hashtable<String, String> row) {
            this.fragment = fragment;
            this.row = row;
        }

        @Override
        public void onListener() {
            fragment.sendOrderRequest(row);
        }
    }
}
