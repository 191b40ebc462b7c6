/*
 * Specialises the shared trade query screen for margin-trading queries. The functionId given at
 * construction drives each switch here: decorateRequest adds screen-specific fields to the
 * outgoing packet, resolveScreenParams picks the query mode and date window, and initSortField
 * picks the sort field. Row taps also branch on functionId. Screens 12140 and 12180 show the row
 * and, after confirmation, send a 12136 or 12182 packet, whose reply handleResponse recognises by
 * comparing against the stored request. The repayment screens hand the row back to the calling
 * activity and close it. Screen 12154 either opens a MarginCommonScreen or fills the one hosting
 * it.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.QueryParams;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.R;

import java.util.Hashtable;

/**
 * 两融查询
 */

public class MarginQueryFragment extends TradeNormalQueryFragment {
    /**
     * When true, tapping a row on screens 12154 and 12252 writes the row into the host
     * MarginCommonScreen and switches its tab, instead of opening a new screen.
     */
    private boolean directMode = false;
    /**
     * Holds the last packet sent by sendQuery. handleResponse compares each incoming request with
     * it by reference, so only that reply shows the message and triggers a reload.
     */
    private TradeRequest request;

    public MarginQueryFragment() {
        super();
    }

    public MarginQueryFragment(int functionId) {
        super(functionId);
    }

    /**
     * Use this form only when the fragment sits inside MarginCommonScreen, because with directMode
     * set, showRowDetail casts the activity to that class for screens 12154 and 12252.
     */
    public MarginQueryFragment(int functionId, boolean directMode) {
        super(functionId);
        this.directMode = directMode;
    }

    /**
     * Adds fields that the base query packet lacks for particular screens; unlisted functionIds
     * pass through unchanged. Values go in with the types given, so 12142 sends 1217 as the
     * integer 1 and 12126 sends 1028 as the integer 0, while 12148 sends 1028 as a string.
     */
    @Override
    public TradePacket decorateRequest(TradePacket request) {
        switch (functionId) {
            case 12148:
                // Under app flag 8647 the 1028 field is sent empty instead of "0".
                if (AppConfig.getFlag() != 8647) {
                    request.put("1028", "0");
                } else {
                    request.put("1028", "");
                }
                break;
            case 12320:
                if (AppConfig.getFlag() == 8624) {
                    // Start and end come from the same getDate(0) call, so under flag 8624 both
                    // ends of the 12320 window are equal.
                    String startDate = TradeUtils.getDate(0);
                    String endDate = TradeUtils.getDate(0);
                    request.put("1022", startDate).put("1023", endDate);
                }
                break;
            case 12142:
                request.put("1026", "2").put("1217", 1).put("1206", "").put("1277", "");
                break;
            case 12138:
                request.put("1026", "2").put("1206", "").put("1277", "");
                break;
            case 12140:
                request.put("1036", "").put("1026", "");
                break;
            case 12180:
                request.put("1214", "1").put("1036", "").put("1026", "");
                break;
            case 12028:
                request.put("1019", "").put("1036", "");
                break;
            case 12126:
                request.put("1028", 0);
                break;
            default:
                break;
        }
        return request;
    }

    /**
     * 按屏幕选择查询模式
     */
    @Override
    public QueryParams resolveScreenParams(QueryParams params) {
        // Sets params.type and, for type 1, a start/end offset pair of -6 and 0; what each type
        // means is decided by the base class. Any screen not listed falls to type 2.
        switch (functionId) {
            case 12320:
                // Under flag 8624, 12320 uses type 2, and decorateRequest supplies its 1022/1023
                // dates itself; under any other flag it uses type 1 with the -6..0 window.
                if (AppConfig.getFlag() == 8624) {
                    params.type = 2;
                    return params;
                } else {
                    params.type = 1;
                    params.start = -6;
                    params.end = 0;
                    return params;
                }
            case 12154:
            case 12252:
            case 12254:
                params.type = 4;
                return params;
            case 12144:
            case 12146:
            case 12148:
            case 12322:
            case 12324:
            case 12422:
            case 12510:
            case 12522:
            case 12958:
                params.type = 1;
                params.start = -6;
                params.end = 0;
                return params;
            case 12152:
                params.type = 4;
                return params;
            case 12140:
            case 12180:
            case 12416:
            case 12368:
            case 12370:
                params.type = 3;
                // Only 12368 under flag 8613 switches to type 7; every other screen in this group
                // stays type 3.
                if (functionId == 12368 && (AppConfig.getFlag() == 8613)) {
                    params.type = 7;
                }
                return params;
            default:
                params.type = 2;
                break;
        }
        return params;
    }

    /**
     * Only 12142 and 12138 set a sort field; other screens keep whatever sortField the base class
     * left.
     */
    @Override
    public void initSortField() {
        if (functionId == 12142) {
            sortField = "1046";
        } else if (functionId == 12138) {
            sortField = "1039";
        }
    }

    @Override
    public void refreshAfterLoad() {
        super.refreshAfterLoad();
        // After the base refresh, these screens also reload their data. The tableLayout check
        // skips the reload while the table is still null.
        if (tableLayout != null && (functionId == 12140 || functionId == 12180
                || functionId == 12154 || functionId == 12152 || functionId == 12422
                || functionId == 12252 || functionId == 12254 || functionId == 12958
                || functionId == 12416)) {
            reload();
        }
    }

    @Override
    public void onRowClicked(QueryTable table, int pos, String[] links, String[] linkIds) {
        super.onRowClicked(table, pos, links, linkIds);
        // Runs after the base row handling. 12140 and 12180 show the row for confirmation, while
        // 12368, 12370 and 12416 return the row to the caller and close.
        switch (functionId) {
            case 12140:
            case 12180:
                showSelectedFields(pos, links, linkIds);
                break;
            case 12368:
            case 12370:
            case 12416:
                handleRepaymentResult(pos);
            default:
                break;
        }
    }

    // 把选中行的数据交回调用界面，然后关闭本界面
    private void handleRepaymentResult(int pos) {
        // An out-of-range position returns before any result is set or the activity is finished.
        if (pos < 0 || pos >= tableLayout.getDataModel().size()) {
            return;
        }
        Hashtable<String, String> selectedStockRow = getRowData(pos);
        // The hk_type extra of the launching intent selects how the row goes back. Type 0 returns
        // seven formatted values with result code 1, type 1 writes static fields, and type 2
        // returns only the 1221 value. A missing hk_type reads as 0 through Bundle.getInt's
        // default. With no extras at all, or another hk_type, the activity still finishes, with no
        // result set here.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            if (extras.getInt("hk_type") == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("total_repayment", Functions.formatText(selectedStockRow.get("1463")));
                bundle.putString("principal_repayment", Functions.formatText(selectedStockRow.get("1830")));
                bundle.putString("interest_repayment", Functions.formatText(selectedStockRow.get("1921")));
                bundle.putString("alsocontractnum_repayment", Functions.formatText(selectedStockRow.get("1911")));
                bundle.putString("alsoserialnum_repayment", Functions.formatText(selectedStockRow.get("1221")));
                bundle.putString("aslsosssineed_repayment", Functions.formatText(selectedStockRow.get("1463")));
                bundle.putString("code_repayment", Functions.formatText(selectedStockRow.get("1036")));
                Intent intent = new Intent();
                intent.putExtras(bundle);
                getActivity().setResult(1, intent);
            } else if (extras.getInt("hk_type") == 1) {
                // In this branch the row goes into static fields of MarginEntrustScreen rather
                // than an activity result, and no result code is set.
                MarginEntrustScreen.contractName = selectedStockRow.get("1911");
                MarginEntrustScreen.contractCode = selectedStockRow.get("1221");
                MarginEntrustScreen.assiNeedRepayment = selectedStockRow.get("1463");
                MarginEntrustScreen.contractCodeText = selectedStockRow.get("1036");
            } else if (extras.getInt("hk_type") == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("alse_serialnum", Functions.formatText(selectedStockRow.get("1221")));
                Intent intent = new Intent();
                intent.putExtras(bundle);
                getActivity().setResult(1, intent);
            }
        }
        // Reached on every in-range path, so the caller regains control with whatever result was
        // set above.
        getActivity().finish();
    }

    /**
     * Builds one "label:value" line per link, pairing links[i] with the row's value under
     * linkIds[i]; a missing value prints as empty. For example, links {"Code"} with linkIds
     * {"1036"} yields "Code:" plus the row's 1036 value and a newline. The loop is bounded by
     * linkIds, so links must be at least as long.
     */
    private void showSelectedFields(int pos, String[] links, String[] linkIds) {
        Hashtable<String, String> selectedRowData = getRowData(pos);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < linkIds.length; i++) {
            sb.append(links[i] + ":"
                    + (selectedRowData.get(linkIds[i]) == null ? "" : selectedRowData.get(linkIds[i]))
                    + "\n");
        }
        showConfirmDialog(sb.toString(), selectedRowData);
    }

    /**
     * Confirm passes the same row to sendQuery. The cancel listener is empty, so cancelling sends
     * nothing.
     */
    private void showConfirmDialog(String content, final Hashtable<String, String> selectedRowData) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.ifwantcancel));
        dialog.setContentText(content);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                sendQuery(selectedRowData);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {

            }
        });
        dialog.showIn(getActivity());
    }

    /**
     * Copies the row's fields into a new packet, sending null values as empty strings. For 12140
     * it builds a 12136 packet with 1212 set to "1". For 12180 it builds a 12182 packet that
     * carries 1021 but not the 1037, 1026 or 1003 fields. Any other screen returns without
     * sending.
     */
    private void sendQuery(Hashtable<String, String> selectedRowData) {
        TradePacket requset = null;
        String stockCode = selectedRowData.get("1036") == null ? "" : selectedRowData.get("1036");
        String stockName = selectedRowData.get("1037") == null ? "" : selectedRowData.get("1037");
        String balanceDirection = selectedRowData.get("1026") == null ? "" : selectedRowData.get("1026");
        String contractId = selectedRowData.get("1042") == null ? "" : selectedRowData.get("1042");
        String amountMultiplier = selectedRowData.get("1019") == null ? "" : selectedRowData.get("1019");
        String assureScale = selectedRowData.get("1021") == null ? "" : selectedRowData.get("1021");
        String quoteFlag = selectedRowData.get("1003") == null ? "" : selectedRowData.get("1003");
        String voucherType = selectedRowData.get("1800") == null ? "" : selectedRowData.get("1800");
        if (functionId == 12140) {
            requset = TradeUtils.createPacket("12136").put("1212", "1").put("1036", stockCode)
                    .put("1037", stockName).put("1026", balanceDirection).put("1042", contractId)
                    .put("1019", amountMultiplier).put("1003", quoteFlag).put("1800", voucherType);
        } else if (functionId == 12180) {
            requset = TradeUtils.createPacket("12182").put("1036", stockCode)
                    .put("1042", contractId).put("1019", amountMultiplier).
                            put("1021", assureScale).put("1800", voucherType);
        } else {
            return;
        }
        CryptoPacket[] requestPackets = new CryptoPacket[]{new CryptoPacket(
                requset.getData())};
        // Stored in the field so handleResponse can recognise this reply. A newer send replaces
        // it, so only the latest reply is acted on.
        this.request = new TradeRequest(requestPackets);
        registRequestListener(request);
        sendRequest(request, true);

    }


    @Override
    public void showRowDetail(QueryTable table, int pos, String[] links, String[] linkIds) {
        // These branches cast the host activity to MarginCommonScreen, so directMode must only be
        // used inside that screen. Only 12154 passes a contract number (6187).
        if (functionId == 12154 && directMode) {
            Hashtable<String, String> selectedRowData = getRowData(pos);
            ((MarginCommonScreen) getActivity()).stockCode = selectedRowData.get("1036");
            ((MarginCommonScreen) getActivity()).contractNo = selectedRowData.get("6187");
            ((MarginCommonScreen) getActivity()).selectTab(0);
        } else if (functionId == 12252 && directMode) {
            Hashtable<String, String> selectedRowData = getRowData(pos);
            ((MarginCommonScreen) getActivity()).stockCode = selectedRowData.get("1036");
            ((MarginCommonScreen) getActivity()).selectTab(0);
        } else if (functionId == 12154 && !directMode) {
            Hashtable<String, String> selectedRowData = getRowData(pos);
            String stockCode = selectedRowData.get("1036");
            Bundle bundle = new Bundle();
            bundle.putString("scode", stockCode);
            bundle.putInt("mode", 1);
            startScreen(MarginCommonScreen.class, bundle);
        } else {
            super.showRowDetail(table, pos, links, linkIds);
        }
    }

    /**
     * The base class handles every response first, and the cast means each response reaching here
     * must be a TradeResponse2. This method then acts only on the reply to the sendQuery packet:
     * on success it shows the first row's 1208 value and reloads the query; otherwise it shows the
     * packet's error message.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket pack = ((TradeResponse2) response).getPacket();
        if (this.request == request) {
            TradePacket req = TradePacket.parse(pack.getPayload());
            if (req.isSuccess()) {
                showMessage(req.getString(0, "1208"));
                reload();
            } else {
                showMessage(req.getMessage());
            }
        }
    }
}
