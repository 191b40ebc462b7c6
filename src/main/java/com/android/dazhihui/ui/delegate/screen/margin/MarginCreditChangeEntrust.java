/*
 * Shows one credit limit, of the kind chosen by the "type" argument (0 or 1), and submits a change
 * to it. tryLoad sends request "12326" and, from the reply, fills the current, used and upper
 * limit fields, read with keys that depend on creditType. The confirm button opens a summary
 * dialog whose apply button calls onHidden, which sends request "12420" with the entered value and
 * clears the inputs. handleResponse routes replies by comparing with limitRequest and
 * submitRequest, and each submit reply ends with refreshAfterSubmit, which calls tryLoad to read
 * the limits again.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.R;

/**
 * 授信变更委托
 */
public class MarginCreditChangeEntrust extends TradeTabViewBaseFragment {
    /**
     * Read from the "type" argument with default 0. Values 0 and 1 select the titles, the reply
     * keys and the request fields; any other value matches no case in the switches.
     */
    private int creditType;
    String typeName;

    private TextView currentLimitTitle;
    private TextView limitChangeTitle;
    private TextView usedLimitTitle;

    private EditText currentLimitEdit;
    private EditText usedLimitEdit;
    private EditText upperLimitEdit;
    private TextView upperLimitTitle;
    EditText limitChangeEdit;

    private Button confirmButton;

    /**
     * handleResponse compares replies by identity with these two fields, and each send replaces
     * its field.
     */
    private TradeRequest limitRequest = null;
    private TradeRequest submitRequest = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // readArguments must run before setupTitles, since the titles and typeName depend on
        // creditType.
        Bundle args = getArguments();
        readArguments(args);
        View layout = inflater
                .inflate(R.layout.margin_credit_change_entrust, null);
        bindViews(layout);
        setupTitles();
        super.afterCreateView();
        return layout;
    }

    private void bindViews(View view) {
        currentLimitEdit = (EditText) view.findViewById(R.id.creditChange_CurrentLimit);
        usedLimitEdit = (EditText) view.findViewById(R.id.creditChange_UsedLimit);
        upperLimitEdit = (EditText) view.findViewById(R.id.creditChange_UpperLimit);
        limitChangeEdit = (EditText) view.findViewById(R.id.creditChange_LimitChange);
        currentLimitTitle = (TextView) view.findViewById(R.id.creditChange_CurrentLimitTitle);
        usedLimitTitle = (TextView) view.findViewById(R.id.creditChange_UsedLimitTitle);
        upperLimitTitle = (TextView) view.findViewById(R.id.creditChange_UpperLimitTitle);
        limitChangeTitle = (TextView) view.findViewById(R.id.creditChange_LimitChangeTitle);
        confirmButton = (Button) view.findViewById(R.id.creditChange_ConfirmButton);
    }

    /**
     * Sets typeName from creditType, writes the three titles, and wires the confirm button to the
     * apply dialog.
     */
    private boolean setupTitles() {
        switch (creditType) {
            case 0:
                typeName = "融资";
                break;
            case 1:
                typeName = "融券";
                break;
            default:
                break;
        }
        currentLimitTitle.setText("当前" + typeName + "额度");
        usedLimitTitle.setText("已用" + typeName + "额度");
        limitChangeTitle.setText(typeName + "额度变更");
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showApplyDialog();
            }
        });
        return true;
    }

    private void clearInputs() {
        currentLimitEdit.setText("");
        usedLimitEdit.setText("");
        upperLimitEdit.setText("");
        limitChangeEdit.setText("");
    }

    /**
     * The dialog shows the current limit and the entered text exactly as typed, with no check on
     * either; only the apply button submits.
     */
    final void showApplyDialog() {
        String msg = "当前" + typeName + "额度:"
                + currentLimitEdit.getText().toString() + "\n";
        String changeMsg = "变更后新额度:"
                + limitChangeEdit.getText().toString() + "\n";

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("授信变更");
        dialog.setContentText(msg + changeMsg);
        dialog.setConfirmButton("申请", new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                onHidden();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel),
                new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onListener() {
                    }
                });
        dialog.showIn(getActivity());
    }


    private void refreshAfterSubmit() {
        tryLoad();
    }

    /**
     * 读取参数
     */
    private void readArguments(Bundle args) {
        // With no arguments, creditType keeps its field default of 0.
        if (args != null) {
            creditType = args.getInt("type", 0);
        }
    }

    /**
     * refresh reloads the limits through refreshAfterSubmit and tryLoad.
     */
    @Override
    public void refresh() {
        refreshAfterSubmit();
    }

    public void tryLoad() {
        // Asks for the limits with "1028" set to 0; the listener is set on the request, so the
        // reply reaches handleResponse.
        TradePacket sellRequest = TradeUtils.createPacket("12326").put("1028",
                0);
        CryptoPacket requestPacket = new CryptoPacket(sellRequest.toBytes());
        CryptoPacket[] request = {requestPacket};
        limitRequest = new TradeRequest(request);
        limitRequest.setListener(this);
        sendRequest(limitRequest, true);
    }

    public void onHidden() {
        // Type 0 sends 1026=1 with the text in "1475", and type 1 sends 1026=2 with the text in
        // "1485"; the other field stays empty. For example, type 1 with "50000" entered sends
        // 1026=2, 1475="" and 1485="50000".
        int bsType = 1;// 委托分类
        String ownCredit = "";
        String otherCredit = "";
        switch (creditType) {
            case 0:
                bsType = 1;
                ownCredit = limitChangeEdit.getText().toString();
                break;
            case 1:
                bsType = 2;
                otherCredit = limitChangeEdit.getText().toString();
                break;
            default:
                break;
        }
        TradePacket sellRequest = TradeUtils.createPacket("12420").put("1026", bsType)
                .put("1475", ownCredit).put("1485", otherCredit);
        CryptoPacket requestPacket = new CryptoPacket(sellRequest.toBytes());
        CryptoPacket[] request = {requestPacket};
        submitRequest = new TradeRequest(request);
        submitRequest.setListener(this);
        sendRequest(submitRequest, true);
        // The inputs are cleared right after the send, before any reply; the shown limits come
        // back when refreshAfterSubmit reloads them.
        clearInputs();
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 tradeResponse = (TradeResponse2) response;
        CryptoPacket responsePacket = tradeResponse.getPacket();
        // A reply with no packet is ignored in both branches.
        if (responsePacket != null) {
            TradePacket tradeRequest = TradePacket.parse(responsePacket.getPayload());
            if (request == limitRequest) {
                if (!tradeRequest.isSuccess()) {
                    showMessage(tradeRequest.getMessage());
                } else {
                    // Type 0 reads "1475", "1542" and "1713" and type 1 reads "1485", "1543" and
                    // "1714", all from row 0, with "" when a key is missing. "1475" and "1485" are
                    // the same keys that onHidden fills on submit.
                    switch (creditType) {
                        case 0:
                            currentLimitEdit.setText(tradeRequest.getString(0,
                                    "1475", ""));
                            usedLimitEdit.setText(tradeRequest.getString(0,
                                    "1542", ""));
                            upperLimitEdit.setText(tradeRequest.getString(0,
                                    "1713", ""));
                            break;
                        case 1:
                            currentLimitEdit.setText(tradeRequest.getString(0,
                                    "1485", ""));
                            usedLimitEdit.setText(tradeRequest.getString(0,
                                    "1543", ""));
                            upperLimitEdit.setText(tradeRequest.getString(0,
                                    "1714", ""));
                            break;
                        default:
                            break;
                    }
                }
            } else if (request == submitRequest) {
                if (!tradeRequest.isSuccess()) {
                    String str = tradeRequest.getMessage();
                    showMessage(str);
                } else {
                    // The success text includes the value of "1042" from row 0 of the reply.
                    String message = "　　委托请求提交成功。委托编号为："
                            + tradeRequest.getString(0, "1042");
                    showResultDialog(message, true);
                }
                // The limits are reloaded after both a failed and a successful submit.
                refreshAfterSubmit();
            }
        }
    }

}
