/*
 * Lets the user change a fund's dividend mode. onRowFilled opens a choice dialog for the fund,
 * confirming a choice sends trade packet 11914 through submitDividendMode, and handleResponse
 * shows the reply to that request as a result dialog or an error message. The sent request is kept
 * in a field so that the shared response handler can recognise its reply.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.text.TextUtils;

import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.fundnew.l.FundDetailVo;
import com.android.dazhihui.ui.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class DividendModeFragment extends FundQueryFragment {

    private TradeRequest dividendRequest;

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Every response is cast to TradeResponse2; without a trade packet there is nothing to
        // parse, so the method stops here.
        CryptoPacket pack = ((TradeResponse2) response).getTradePack();
        if (pack == null) {
            return;
        }
        // An identity comparison with the last submitted request; replies to other requests are
        // left to the superclass.
        if (request == dividendRequest) {
            TradePacket tradePacket = TradePacket.parse(pack.getPayload());
            if(tradePacket.isSuccess()){
                // On success the text shown comes from field 1208 of the first row (row 0).
                String message = tradePacket.getValue(0,"1208");
                showResultDialog(message,true);
            }else{
                showMessage(tradePacket.getMessage());
            }
        }
    }

    @Override
    public void onRowFilled(FundDetailVo companion, DataRow dataRow, String[] children, String[] controls) {
        final DividendChoiceDialog dialog = new DividendChoiceDialog();
        dialog.setSuppressDismiss(true);
        List<String> options = new ArrayList<String>();
        // Each option string pairs a mode value with its label, split by a comma: 1 for cash
        // dividend, 4 for dividend reinvestment.
        options.add("1,现金分红");
        options.add("4,红利再投");
        dialog.setHeaderText(companion.title + " (" + companion.id + ")");
        dialog.setTitle("修改分红方式");
        dialog.parseOptions(options);
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                // An empty selection re-asserts suppressed dismissal and shows a prompt, leaving
                // the dialog up for another choice; only a non-empty value is submitted before
                // dismiss.
                if (TextUtils.isEmpty(dialog.getSelectedValue())) {
                    dialog.setSuppressDismiss(true);
                    showMessage("请选择分红方式");
                } else {
                    submitDividendMode(dialog.getSelectedValue(), companion.id);
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelButton("取消", new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through its two buttons.
        dialog.setCancelable(false);
        dialog.showIn(getActivity());
    }

    /**
     * 提交分红方式
     *
     * @param mode 分红方式
     * @param code 基金代码
     */
    private void submitDividendMode(String mode, String code) {
        // Without a login nothing is sent and no message is shown, although the dialog has already
        // been dismissed.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("11914");
        tradePacket.put("1090", code);
        tradePacket.put("1096", mode);
        CryptoPacket packet = new CryptoPacket(tradePacket.build());
        CryptoPacket[] pkt = {packet};
        // Keeping the request in dividendRequest is what lets handleResponse match the reply; a
        // second submission replaces it, so only the latest reply is handled.
        dividendRequest = new TradeRequest(pkt);
        registRequestListener(dividendRequest);
        sendRequest(dividendRequest, true);
    }
}
