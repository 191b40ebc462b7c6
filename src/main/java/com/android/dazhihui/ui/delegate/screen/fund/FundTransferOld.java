/*
 * Runs a fund conversion screen: the user types a six-digit source fund code and target fund code,
 * the screen fills in names, values and balance from trade queries, and a confirmed share amount
 * is submitted as a conversion. AppConfig.isSupportFundNewInterface() picks one of two protocol
 * paths. One path queries 12692 then 12696 and submits 12866, which the server may answer with a
 * prompt that leads to a resend with a higher transferSeq. The other queries 11916 then 11906 and
 * submits 11904, resending with changed flags after a prompt. Replies are routed in handleResponse
 * by comparing the request object with the stored request fields, while pendingFunctionId tracks
 * the outstanding function for timeout, error and back-key handling.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class FundTransferOld extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private EditText amountEdit;

    private EditText balanceEdit;

    private TradeRequest balanceRequest;

    private Button confirmButton;

    private TradeRequest fundCheckRequest;

    /**
     * Source fund code captured when the source code field reaches six characters; both submit
     * paths send it as the fund being converted out.
     */
    private String fundCode = "";

    private TradeRequest fundInfoRequest;

    private EditText inFundCodeEdit;

    private EditText inFundNameEdit;

    /**
     * Code sent by every query method; both text watchers write it, so it holds whichever code
     * field last reached six characters.
     */
    private String outFundCode = "";

    private TradeRequest quoteRequest;

    private TradeRequest transferRequest;

    private TradeRequest quoteNameRequest;

    private EditText outFundValueEdit;

    private EditText outFundNameEdit;

    private EditText outFundCodeEdit;

    private TradeRequest fundNameRequest;

    private DzhHeader header;

    /**
     * Function number of the last query or submission sent, or -1 when none is outstanding;
     * handleTimeout and netException pick their message from it, and onKeyDown uses it to hold the
     * back key during a submission.
     */
    private int pendingFunctionId = -1;

    /**
     * Serial read from the fund info reply and sent with the 12866 submission; it stays null until
     * a fund info reply with rows arrives.
     */
    private String fundSerial;

    private TradeRequest transferConfirmRequest;

    /**
     * Snapshot of the target code taken at 12866 submission time; clearTransferState empties it
     * together with amountText.
     */
    private String inFundCode;

    private String amountText;

    /**
     * Sequence value sent under key 1396 with the 12866 submission; it starts at 1, grows by one
     * each time the user accepts a server prompt, and returns to 1 whenever either code field is
     * no longer six characters long.
     */
    private int transferSeq = 1;
    /**
     * Stays null until requestRiskCheck runs, so the risk branch in handleResponse can only match
     * after that call.
     */
    private TradeRequest riskCheckRequest = null;

    /**
     * Clearing the two code fields fires their text watchers with length 0, which also blanks the
     * derived fields and resets transferSeq to 1.
     */
    private void clearAllInputs() {
        outFundCodeEdit.setText("");
        outFundValueEdit.setText("");
        outFundNameEdit.setText("");
        inFundCodeEdit.setText("");
        inFundNameEdit.setText("");
        balanceEdit.setText("");
        amountEdit.setText("");
    }

    private void clearAmountInput() {
        amountEdit.setText("");
    }

    private void clearTransferState() {
        inFundCode = "";
        amountText = "";
    }

    /**
     * Second step of the old query path, sent after the quote reply; the reply sets the balance
     * field, or "0" when it fails or has no rows.
     */
    private void queryBalance() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Set before sending so a timeout or network error on this query shows the network
        // message.
        pendingFunctionId = 11906;
        TradePacket packet;
        (packet = TradeUtils.createPacket("11906")).put("1090", this.outFundCode);
        packet.put("1206", "0");
        packet.put("1277", "1");
        // Keeping the request in balanceRequest lets handleResponse recognise the reply by object
        // identity.
        registRequestListener(this.balanceRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())}));
        this.sendRequest(this.balanceRequest, true);
    }

    /**
     * Follow-up query of the new path, sent from handleResponse once the fund info reply has been
     * processed.
     */
    private void queryFundCheck() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        pendingFunctionId = 12696;
        TradePacket packet = TradeUtils.createPacket(String.valueOf(12696));
        packet.put("6002", this.outFundCode);
        packet.put("1206", "0");
        packet.put("1277", "1");
        packet.put("2315", "2");
        registRequestListener(this.fundCheckRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())}));
        this.sendRequest(fundCheckRequest, true);
    }

    /**
     * Old-path submission: it puts the share amount under two keys, sends 1515 as "0" and 1396 as
     * "1", and attaches the packet to the request so a later prompt can resend the same packet.
     */
    private void submitTransfer() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        pendingFunctionId = 11904;
        TradePacket packet;
        (packet = TradeUtils.createPacket("11904")).put("1090", this.fundCode);
        packet.put("1095", this.inFundCodeEdit.getText().toString());
        packet.put("1396", "1");
        packet.put("1515", "0");
        packet.put("1093", this.amountEdit.getText().toString());
        packet.put("1092", this.amountEdit.getText().toString());
        this.transferRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())});
        this.transferRequest.setTradePacket(packet);
        this.registRequestListener(transferRequest);
        this.sendRequest(transferRequest, true);
        // The amount is already copied into the packet, so clearing the field here does not change
        // what was sent.
        this.clearAmountInput();
    }

    /**
     * New-path submission; the packet carries fundCode, fundSerial, the target code, the amount
     * and the current transferSeq.
     */
    private void submitEntrustTransfer() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        pendingFunctionId = 12866;
        inFundCode = inFundCodeEdit.getText().toString();
        amountText = amountEdit.getText().toString();
        TradePacket packet = TradeUtils.createPacket(String.valueOf(12866));
        packet.put("6002", fundCode);
        packet.put("6003", fundSerial);
        packet.put("6067", inFundCode);
        packet.put("1040", amountText);
        // On a first attempt this is 1; it is higher only if earlier prompts were accepted and
        // neither code field has since changed length.
        packet.put("1396", transferSeq);
        packet.put("2315", "2");
        transferConfirmRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())});
        transferConfirmRequest.setTradePacket(packet);
        registRequestListener(transferConfirmRequest);
        sendRequest(transferConfirmRequest, true);
        clearAmountInput();
    }

    /**
     * Old-path lookup for the source fund; the reply fills its value and name and then triggers
     * queryBalance.
     */
    private void queryQuote() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket packet;
        (packet = TradeUtils.createPacket("11916")).put("1090", this.outFundCode);
        packet.put("1206", "0");
        packet.put("1277", "1");
        registRequestListener(this.quoteRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())}));
        this.sendRequest(this.quoteRequest, true);
    }
    
    /**
     * Same 11916 query as queryQuote, but stored in a separate field so its reply only fills the
     * target fund name.
     */
    private void queryQuoteName() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        pendingFunctionId = 11916;
        TradePacket packet;
        (packet = TradeUtils.createPacket("11916")).put("1090", this.outFundCode);
        packet.put("1206", "0");
        packet.put("1277", "1");
        registRequestListener(this.quoteNameRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())}));
        this.sendRequest(this.quoteNameRequest, true);
    }

    /**
     * New-path lookup for the source fund; the reply fills its value, name and fundSerial and then
     * triggers queryFundCheck.
     */
    private void queryFundInfo() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        pendingFunctionId = 12692;
        TradePacket packet = TradeUtils.createPacket(String.valueOf(12692));
        packet.put("1206", 0);
        packet.put("1277", 1);
        packet.put("6002", this.outFundCode);
        packet.put("2315", "2");
        this.registRequestListener(this.fundInfoRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())}));
        this.sendRequest(this.fundInfoRequest, true);
    }

    /**
     * Same packet as queryFundInfo, kept in a separate request field so the reply is routed to the
     * branch that fills only the target name.
     */
    private void queryFundName() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        pendingFunctionId = 12692;
        TradePacket packet = TradeUtils.createPacket(String.valueOf(12692));
        packet.put("1206", 0);
        packet.put("1277", 1);
        packet.put("6002", this.outFundCode);
        packet.put("2315", "2");
        this.registRequestListener(this.fundNameRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())}));
        this.sendRequest(this.fundNameRequest, true);
    }

    /**
     * Only the header back tag is handled, by closing the screen; every click returns false.
     */
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == DzhHeader.TAG_BACK) {
            finish();
        }
        return false;
    }

    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "基金转换";
        titleConfig.listener = this;
    }

    /**
     * Every way of closing the screen resets FundEntrustNew.resultFlag to 0, including the cancel
     * button of the risk warning.
     */
    public void finish() {
        super.finish();
        FundEntrustNew.resultFlag = 0;
    }

    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    /**
     * Replies are routed by object identity against the stored request fields. The first chain
     * handles risk, quote and balance, and the risk branch returns early; the second chain handles
     * the remaining requests.
     */
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket tradePack;
        if ((tradePack = ((TradeResponse2) response).getTradePack()) == null) {
            // When there is no trade pack the method returns before pendingFunctionId is reset, so
            // the request still counts as outstanding.
            return;
        }

        pendingFunctionId = -1;

        TradePacket result;
        if (request == this.riskCheckRequest) {
            // A reply that fails the connection check is dropped without any message.
            if (CryptoPacket.checkConnected(tradePack, this)) {
                if ((result = TradePacket.parse(tradePack.getPayload())).isSuccess()) {
                    int index = 0;
                    String riskReserve = result.getValue(index, "1863");
                    // The reserve value is stored in FundMenu even when it is null; the warning
                    // appears only for the exact string "0".
                    FundMenu.riskReserve = riskReserve;
                    if (riskReserve != null && riskReserve.equals("0")) {
                        showRiskWarning(Functions.nonNull(result.getValue(index, "1208")));
                    }
                } else {
                    Toast toast;
                    (toast = Toast.makeText(this, result.getErrorMessage(), 0)).setGravity(17, 0, 0);
                    toast.show();
                }
            }
            return;
        } else if (request == this.quoteRequest) {
            if ((result = TradePacket.parse(tradePack.getPayload())).isSuccess()) {
                if (result.getCount() > 0) {
                    outFundValueEdit.setText(result.getValue(0, "1089"));
                    outFundNameEdit.setText(result.getValue(0, "1091"));
                }
            }
            // The balance query is sent whether or not the quote reply succeeded, so the balance
            // field is always refreshed after a quote.
            queryBalance();
        } else if (request == this.balanceRequest) {
            if ((result = TradePacket.parse(tradePack.getPayload())).isSuccess() && result.getCount() > 0) {
                balanceEdit.setText(result.getValue(0, "1098"));
            } else {
                balanceEdit.setText("0");
            }
        }

        if (request == this.quoteNameRequest) {
            TradePacket nameResult = TradePacket.parse(tradePack.getPayload());
            if (nameResult.isSuccess() && nameResult.getCount() > 0) {
                inFundNameEdit.setText(nameResult.getValue(0, "1091"));
            }
        } else if (request == this.transferRequest) {
            TradePacket transferResult = TradePacket.parse(tradePack.getPayload());
            if (transferResult.isSuccess()) {
                try {
                    String info = Functions.nonNull(transferResult.getValue(0, "1208"));
                    if (transferResult.getValue(0, "1208") != null && transferResult.getValue(0, "1396") != null) {
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.setTitle("提示信息");
                        confirmDialog.setContentText(info);
                        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                            public void onListener() {
                                sendTransferPacket((TradePacket) FundTransferOld.this.transferRequest.getTradePacket());
                            }
                        });
                        confirmDialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                            public void onListener() {

                            }
                        });
                        confirmDialog.showIn(this);
                        return;
                    }
                } catch (Exception e) {}
                clearTransferState();
                showMessage(transferResult.getValue(0, "1208"), true);
            } else {
                clearTransferState();
                this.promptTrade(transferResult.getErrorMessage());
            }
            // Reached after a plain success message or a failure, not after a prompt.
            clearAllInputs();
        } else if (request == fundInfoRequest) {
            TradePacket fundInfo = TradePacket.parse(tradePack.getPayload());
            if (fundInfo.isSuccess() && fundInfo.getCount() > 0) {
                outFundValueEdit.setText(Functions.nonNull(fundInfo.getValue(0, "2364")));
                outFundNameEdit.setText(Functions.nonNull(fundInfo.getValue(0, "2363")));
                fundSerial = Functions.nonNull(fundInfo.getValue(0, "6003"));
            }
            queryFundCheck();
        } else if (request == this.balanceRequest) {
            if ((result = TradePacket.parse(tradePack.getPayload())).isSuccess() && result.getCount() > 0) {
                balanceEdit.setText(result.getValue(0, "1098"));
            } else {
                balanceEdit.setText("0");
            }
        } else if (request == this.fundNameRequest) {
            if ((result = TradePacket.parse(tradePack.getPayload())).isSuccess()) {
                if (result.getCount() > 0) {
                    inFundNameEdit.setText(Functions.nonNull(result.getValue(0, "2363")));
                }
            }
        } else if (request == this.transferConfirmRequest) {
            if ((result = TradePacket.parse(tradePack.getPayload())).isSuccess()) {
                try {
                    String info = Functions.nonNull(result.getValue(0, "1208"));
                    String txTag = Functions.nonNull(result.getValue(0, "1042"));
                    // nonNull is used to make info non-null, so an empty message means no
                    // confirmation is needed. The dialog opens only when there is a message.
                    if (info.length() == 0) {
                        clearTransferState();
                        showMessage(txTag, true);
                    } else {
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.setTitle(getString(R.string.tishixinxi));
                        confirmDialog.setContentText(info);
                        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                            public void onListener() {
                                // For example, a first send with 1 that draws a prompt is resent
                                // with 2, and a second prompt would lead to 3.
                                transferSeq = transferSeq + 1;
                                resendEntrustTransfer();
                                clearAmountInput();
                            }
                        });
                        confirmDialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                            public void onListener() {

                            }
                        });
                        confirmDialog.showIn(this);
                    }
                } catch (Exception e) {}
            } else {
                clearTransferState();
                promptTrade(result.getErrorMessage());
            }
            // This runs after the confirmation dialog is shown as well, so the inputs are cleared
            // while the user is still reading the dialog. The resend uses the stored packet, so it
            // does not read the inputs.
            clearAllInputs();
        }
    }

    /**
     * Query functions map to the network-interrupted message and the two submission functions to
     * the message asking the user to check the order query; -1 or any other value shows nothing.
     */
    public void handleTimeout(NetRequest request) {
        getLoadingDialog().dismiss();
        switch (pendingFunctionId) {
            case 11906:
            case 12692:
            case 12696:
            case 11916:
                showPromptOnUi("网络中断，请设置网络连接");
                break;
            case 11904:
            case 12866:
                showPromptOnUi("请求超时，请查看委托查询，确认是否成功提交 ");
                break;
        }
        pendingFunctionId = -1;
    }

    /**
     * Views must be bound and the watchers attached before the risk check, because its reply may
     * show a dialog over this layout.
     */
    public void init(Bundle bundle) {
        super.init(bundle);
        this.setContentView(R.layout.trade_fundtransfer_old);
        this.header = ((DzhHeader) findViewById(R.id.mainmenu_upbar));
        this.header.setup(this, this);
        outFundCodeEdit = (EditText) findViewById(R.id.fe_tx1);
        outFundValueEdit = (EditText) findViewById(R.id.fe_tx2);
        outFundNameEdit = (EditText) findViewById(R.id.fe_tx3);
        inFundCodeEdit = (EditText) findViewById(R.id.fe_tx4);
        inFundNameEdit = (EditText) findViewById(R.id.fe_tx5);
        balanceEdit = (EditText) findViewById(R.id.fe_tx6);
        amountEdit = (EditText) findViewById(R.id.fe_tx7);
        // The six-character limit means a length of exactly 6 in the watchers always marks a
        // complete code.
        outFundCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        inFundCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Value, name and balance fields are display only and are filled from query replies.
        outFundValueEdit.setFocusable(false);
        outFundNameEdit.setFocusable(false);
        inFundNameEdit.setFocusable(false);
        balanceEdit.setFocusable(false);
        outFundCodeEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence text, int start, int count,
                    int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before,
                    int count) {
                // For example, typing the sixth digit of a code sends the lookup, and deleting one
                // digit leaves five characters, which blanks value, name and balance and resets
                // transferSeq.
                if (text.length() == 6) {
                    outFundCode = text.toString();
                    fundCode = outFundCode;
                    if (AppConfig.isSupportFundNewInterface()) {
                        FundTransferOld.this.queryFundInfo();
                    } else {
                        FundTransferOld.this.queryQuote();
                    }
                } else {
                    outFundValueEdit.setText("");
                    outFundNameEdit.setText("");
                    balanceEdit.setText("");
                    transferSeq = 1;
                }
            }
        });
        inFundCodeEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence text, int start, int count,
                    int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before,
                    int count) {
                if (text.length() == 6) {
                    // The target code is written into outFundCode because the name queries read
                    // the code from that field.
                    outFundCode = text.toString();
                    if (AppConfig.isSupportFundNewInterface()) {
                        FundTransferOld.this.queryFundName();
                    } else {
                        FundTransferOld.this.queryQuoteName();
                    }
                } else {
                    inFundNameEdit.setText("");
                    transferSeq = 1;
                }
            }
        });
        confirmButton = (Button) findViewById(R.id.fe_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String outCode = outFundCodeEdit.getText().toString();
                String inCode = inFundCodeEdit.getText().toString();
                String amount = amountEdit.getText().toString();
                // Checks run in order and stop at the first failure; the amount is only checked
                // for being non-empty, not for format.
                if (outCode.length() == 0) {
                    showShortToast("　　转出基金代码必须填写。");
                    return;
                }
                if (outCode.length() != 6) {
                    showShortToast("　　转出基金代码必须为完整的6位。");
                    return;
                }
                if (inCode.length() == 0) {
                    showShortToast("　　转入基金代码必须填写。");
                    return;
                }
                if (inCode.length() != 6) {
                    showShortToast("　　转入基金代码必须为完整的6位。");
                    return;
                }
                if (amount.length() == 0) {
                    showShortToast("　　转换份额必须填写。");
                    return;
                }
                DialogModel dialogModel = DialogModel.create();
                dialogModel.add("操作类别:", "基金转换");
                dialogModel.add("转出代码:", outFundCodeEdit.getText().toString());
                dialogModel.add("基金名称:", outFundNameEdit.getText().toString());
                dialogModel.add("转入代码:", inFundCodeEdit.getText().toString());
                dialogModel.add("基金名称:", inFundNameEdit.getText().toString());
                dialogModel.add("转换份额:", amountEdit.getText().toString());
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.setTitle("基金转换提示");
                confirmDialog.setListData(dialogModel.getTableList());
                confirmDialog.setContentText("是否转换?");
                confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    public void onListener() {
                        // The protocol path is decided when the user confirms, not when the screen
                        // opens.
                        if (AppConfig.isSupportFundNewInterface()) {
                            FundTransferOld.this.submitEntrustTransfer();
                        } else {
                            FundTransferOld.this.submitTransfer();
                        }
                    }
                });
                confirmDialog.setCancelButton(getString(R.string.cancel), null);
                confirmDialog.showIn(FundTransferOld.this);
            }
        });

        // When the app flag equals 8647, the result flag is reset and a risk check is sent as soon
        // as the screen is built.
        if (AppConfig.getFlag() == 8647) {
            FundEntrustNew.resultFlag = 0;
            requestRiskCheck();
        }
    }

    /**
     * Uses the same mapping from pending function to message as handleTimeout, then clears the
     * pending state.
     */
    public void netException(NetRequest request, Exception exception) {
        getLoadingDialog().dismiss();

        switch (pendingFunctionId) {
            case 11906:
            case 12692:
            case 12696:
            case 11916:
                showPromptOnUi("网络中断，请设置网络连接");
                break;
            case 11904:
            case 12866:
                showPromptOnUi("请求超时，请查看委托查询，确认是否成功提交 ");
                break;
        }
        pendingFunctionId = -1;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK; while a submission is outstanding the key is consumed with a
        // message, so the screen stays open until a reply, timeout or error resets
        // pendingFunctionId.
        if (keyCode == 4 && (pendingFunctionId == 11904
                || pendingFunctionId == 12866)) {
            showMessage("委托请求已发送，请查看委托查询，确认是否成功提交", true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onResume() {
        super.onResume();
        // Closes the screen on return when the flag equals 8647 and FundEntrustNew.resultFlag is
        // 1.
        if (AppConfig.getFlag() == 8647 && FundEntrustNew.resultFlag == 1) {
            finish();
        }
    }

    /**
     * Unlike the query methods, it does not check login state or set pendingFunctionId before
     * sending.
     */
    public void requestRiskCheck() {
        TradePacket packet;
        (packet = TradeUtils.createPacket("12796")).put("1026", "3");
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(packet.toBytes());
        this.registRequestListener(this.riskCheckRequest = new TradeRequest(packets));
        this.sendRequest(this.riskCheckRequest, true);
    }

    private void showPromptOnUi(final String msg) {
        // Posting through runOnUiThread lets promptTrade run on the UI thread whichever thread the
        // timeout or error callback uses.
        runOnUiThread(new Runnable() {
            public void run() {
                promptTrade(msg);
            }
        });
    }
    /**
     * The dialog cannot be dismissed without choosing a button; confirming opens a risk evaluation
     * screen, and cancelling closes this screen.
     */
    public void showRiskWarning(final String message) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(getString(R.string.warn));
        confirmDialog.setContentText(message);
        confirmDialog.setConfirmButton(this.getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            public void onListener() {
                if (AppConfig.getFlag() == 8647) {
                    Bundle b = new Bundle();
                    Intent intent = new Intent();
                    b.putInt("type", 2);
                    intent.setClass(FundTransferOld.this, RiskEvaluationNew.class);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 300);
                    bundle.putBoolean("fundrisktest", true);
                    startScreen(TipActivity.class, bundle);
                }
            }
        });
        confirmDialog.setCancelButton(this.getResources().getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
            public void onListener() {
                finish();
            }
        });
        confirmDialog.setCancelable(false);
        confirmDialog.showIn(this);
    }

     /**
      * Reuses the packet from the first old-path submission with 1515 changed to "1" and 1396 to
      * "0". It replaces transferRequest so the reply goes through the same branch, where another
      * prompt can appear.
      */
     private void sendTransferPacket(TradePacket packet) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        pendingFunctionId = 11904;
        packet.put("1515", "1");
        packet.put("1396", "0");
        this.transferRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())});
        this.transferRequest.setTradePacket(packet);
        this.registRequestListener(transferRequest);
        this.sendRequest(transferRequest, true);
        this.clearAmountInput();
    }

    /**
     * Only the 1396 value changes on the stored packet; here it is written as an int, where the
     * first old-path send used a string.
     */
    private void resendEntrustTransfer() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        pendingFunctionId = 12866;
        // Reads the packet from the request built by submitEntrustTransfer or by the previous
        // resend, so it must run after at least one submission.
        TradePacket packet = (TradePacket) transferConfirmRequest.getTradePacket();
        packet.put("1396", transferSeq);
        transferConfirmRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.toBytes())});
        transferConfirmRequest.setTradePacket(packet);
        registRequestListener(transferConfirmRequest);
        sendRequest(transferConfirmRequest, true);
    }

}
