/*
 * Lets the user change the phone number stored with a trading account, in three network round
 * trips. On start it queries the current record and keeps the returned account fields. Tapping
 * send asks for a verification code and starts a 30-second resend countdown. Tapping confirm sends
 * the entered code for checking, and only when that check succeeds does it submit a change that
 * sends the stored fields back with the new number. All replies arrive in handleResponse, which
 * tells them apart by comparing the request object with the one most recently sent of each kind,
 * so a reply to an older, replaced request matches nothing.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

public class ModifyPhoneNum extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, View.OnClickListener {
    private DzhHeader header;
    private TextView curPhoneText;
    private EditText newPhoneEdit;
    private EditText codeEdit;
    private Button sendButton;
    private Button confirmButton;
    private String pageName;
    /**
     * Each request field holds the latest request of its kind, and handleResponse matches replies
     * against these by identity.
     */
    private TradeRequest queryRequest = null;
    private TradeRequest sendCodeRequest = null;
    private TradeRequest modifyRequest = null;
    /**
     * These fields are filled from the first row of the current-record query and sent back
     * unchanged by submitModify. They stay null if that query fails or returns no rows.
     */
    private String fundAccount;
    private String branchCode;
    private String bankAccount;
    private String clientId;
    private String exchangeType;
    private String custName;
    private String cardNo;
    private String mobileNo;
    /**
     * Seconds left before the send button works again. It is set to 30 after a code request
     * succeeds and counted down once per second by a posted Runnable.
     */
    private int countdown;

    /**
     * Only a header child tagged 0 acts here, by closing the screen.
     */
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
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
        titleConfig.title = this.pageName;
        titleConfig.listener = this;
    }

    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    /**
     * Every reply goes to the base class first, and CryptoPacket.checkConnected must pass before
     * any payload is parsed.
     */
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        super.handleResponse(netRequest, netResponse);
        if (netResponse != null) {
            if (netRequest == this.queryRequest) {
                CryptoPacket tradePack = ((TradeResponse2) netResponse).getTradePack();
                if (CryptoPacket.checkConnected(tradePack, this)) {
                    TradePacket result = TradePacket.parse(tradePack.getPayload());
                    // Only row 0 is read, so an error or an empty result leaves the shown number
                    // and the stored fields untouched.
                    if (result.isOk() && result.getRowCount() > 0) {
                        this.curPhoneText.setText(Functions.safeString(result.getString(0, "2002")));
                        this.fundAccount = Functions.safeString(result.getString(0, "1016"));
                        this.branchCode = Functions.safeString(result.getString(0, "1183"));
                        this.bankAccount = Functions.safeString(result.getString(0, "1024"));
                        this.clientId = Functions.safeString(result.getString(0, "3147"));
                        this.exchangeType = Functions.safeString(result.getString(0, "1025"));
                        this.custName = Functions.safeString(result.getString(0, "1185"));
                        this.cardNo = Functions.safeString(result.getString(0, "1182"));
                        this.mobileNo = Functions.safeString(result.getString(0, "1853"));
                    }
                }
            } else if (netRequest == this.modifyRequest) {
                CryptoPacket tradePack2 = ((TradeResponse2) netResponse).getTradePack();
                if (CryptoPacket.checkConnected(tradePack2, this)) {
                    TradePacket result = TradePacket.parse(tradePack2.getPayload());
                    if (!result.isOk()) {
                        promptTrade(result.getMessage());
                    } else {
                        // A successful change shows field 1208 of row 0 as the message, or empty
                        // text when that field is absent.
                        String message = result.getString(0, "1208");
                        if (message == null) {
                            message = "";
                        }
                        showMessage(message, true);
                    }
                }
            } else if (netRequest == this.sendCodeRequest) {
                CryptoPacket tradePack3 = ((TradeResponse2) netResponse).getTradePack();
                if (CryptoPacket.checkConnected(tradePack3, this)) {
                    TradePacket result = TradePacket.parse(tradePack3.getPayload());
                    if (result.isOk()) {
                        // The tag is the step string set in requestVerifyCode, so 1 means a code
                        // was requested and 2 means the entered code was checked.
                        int intValue = Integer.valueOf((String) netRequest.getTag()).intValue();
                        if (intValue == 1) {
                            // When the server returns text in field 1208 that text is shown;
                            // otherwise a fixed "code sent" toast appears. Both branches then lock
                            // the button for 30 seconds.
                            if (!TextUtils.isEmpty(Functions.safeString(result.getString(0, "1208")))) {
                                showShortToast(Functions.safeString(result.getString(0, "1208")));
                                this.sendButton.setClickable(false);
                                this.countdown = 30;
                                this.sendButton.setEnabled(false);
                                this.sendButton.setText("等待重试(" + this.countdown + ")");
                                // Trace: the label starts at 30, and each run one second apart
                                // subtracts one and relabels. After the 30th run countdown is 0,
                                // so the button is re-enabled with its "get verification code"
                                // label instead of being posted again.
                                this.sendButton.postDelayed(new Runnable() {
                                    public void run() {
                                        ModifyPhoneNum modifyPhoneNum = ModifyPhoneNum.this;
                                        modifyPhoneNum.countdown = modifyPhoneNum.countdown - 1;
                                        ModifyPhoneNum.this.sendButton.setText("等待重试(" + ModifyPhoneNum.this.countdown + ")");
                                        if (ModifyPhoneNum.this.countdown != 0) {
                                            ModifyPhoneNum.this.sendButton.postDelayed(this, 1000);
                                            return;
                                        }
                                        ModifyPhoneNum.this.sendButton.setEnabled(true);
                                        ModifyPhoneNum.this.sendButton.setText("获取验证码");
                                        ModifyPhoneNum.this.sendButton.setClickable(true);
                                    }
                                }, 1000L);
                            } else {
                                showShortToast("验证码已发送,请查收!");
                                this.sendButton.setClickable(false);
                                this.countdown = 30;
                                this.sendButton.setText("等待重试(" + this.countdown + ")");
                                // This is the same 30-step countdown as the branch above; it
                                // restores the label and clickability when the count reaches 0.
                                this.sendButton.postDelayed(new Runnable() {
                                    public void run() {
                                        ModifyPhoneNum modifyPhoneNum = ModifyPhoneNum.this;
                                        modifyPhoneNum.countdown = modifyPhoneNum.countdown - 1;
                                        ModifyPhoneNum.this.sendButton.setText("等待重试(" + ModifyPhoneNum.this.countdown + ")");
                                        if (ModifyPhoneNum.this.countdown != 0) {
                                            ModifyPhoneNum.this.sendButton.postDelayed(this, 1000);
                                        } else {
                                            ModifyPhoneNum.this.sendButton.setText("获取验证码");
                                            ModifyPhoneNum.this.sendButton.setClickable(true);
                                        }
                                    }
                                }, 1000L);
                            }
                        } else if (intValue == 2) {
                            // Only a successful code check leads to the actual change request.
                            submitModify();
                        }
                    } else {
                        // A failed code request or check shows the server message and leaves the
                        // button and countdown as they are.
                        showShortToast(result.getMessage());
                    }
                }
            }
        }
    }

    /**
     * readExtras runs before initViews, so pageName is set before the header that uses this
     * activity as its title source is set up. The current record is requested last, once the views
     * that show it exist.
     */
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.modify_phone_layout);
        readExtras();
        initViews();
        bindListeners();
        requestCurrentPhone();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.title);
        this.header.setup(this, this);
        this.curPhoneText = (TextView) findViewById(R.id.cur_phone_tv2);
        this.newPhoneEdit = (EditText) findViewById(R.id.new_phone_et);
        this.codeEdit = (EditText) findViewById(R.id.yzm_et);
        this.sendButton = (Button) findViewById(R.id.send_btn);
        this.confirmButton = (Button) findViewById(R.id.confirm_btn);
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras pageName stays null; with extras but no name_Mark key, the default
            // title "修改手机号" (change phone number) is used.
            this.pageName = extras.getString("name_Mark", "修改手机号");
        }
    }

    private void bindListeners() {
        this.sendButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
    }

    /**
     * The new number is read once here and checked in both branches. Validation counts characters
     * only, so any 11-character text passes, and a code must be exactly 6 characters. Example:
     * "1380013800" has 10 characters and gets the length toast.
     */
    public void onClick(View view) {
        int id = view.getId();
        String obj = this.newPhoneEdit.getText().toString();
        if (id == R.id.send_btn) {
            if (TextUtils.isEmpty(obj)) {
                showShortToast("手机号码不能为空!");
            } else if (obj.length() != 11) {
                showShortToast("手机号码长度不正确!");
            } else {
                requestVerifyCode("1");
            }
        } else if (id == R.id.confirm_btn) {
            String obj2 = this.codeEdit.getText().toString();
            if (TextUtils.isEmpty(obj)) {
                showShortToast("手机号码不能为空!");
            } else if (obj.length() != 11) {
                showShortToast("手机号码长度不正确!");
            } else if (TextUtils.isEmpty(obj2)) {
                showShortToast("验证码不能为空!");
            } else if (obj2.length() != 6) {
                showShortToast("验证码不正确!");
            } else {
                requestVerifyCode("2");
            }
        }
    }

    /**
     * Sends a query packet with no fields set, and its reply fills curPhoneText and the account
     * fields.
     */
    public void requestCurrentPhone() {
        TradePacket b = TradeUtils.createPacket("12364");
        CryptoPacket[] cryptoPacketArr = {new CryptoPacket(b.getData())};
        this.queryRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, true);
    }

    // "1" asks for a verification code, "2" checks the entered code before the change is submitted
    private void requestVerifyCode(String step) {
        // Every step sends the new number in field 1800; only step 2 adds the entered code in
        // field 6225.
        TradePacket packet = TradeUtils.createPacket("22014");
        packet.setString("1026", step);
        packet.setString("2315", "0");
        packet.setString("9006", "");
        packet.setString("1800", Functions.safeString(this.newPhoneEdit.getText().toString()));
        if (step.equals("2")) {
            packet.setString("6225", Functions.safeString(this.codeEdit.getText().toString()));
        }
        CryptoPacket[] cryptoPacketArr = {new CryptoPacket(packet.getData())};
        // The same field is reused for both steps, and the tag carries the step so handleResponse
        // knows which one answered.
        this.sendCodeRequest = new TradeRequest(cryptoPacketArr);
        this.sendCodeRequest.setTag(step);
        registRequestListener(this.sendCodeRequest);
        sendRequest(this.sendCodeRequest, true);
    }

    /**
     * Combines the fields saved from the first query with the new number, placed in field 2002,
     * which is the field the current number was read from.
     */
    private void submitModify() {
        TradePacket b = TradeUtils.createPacket("12366");
        b.setString("1016", this.fundAccount);
        b.setString("1183", this.branchCode);
        b.setString("1024", this.bankAccount);
        b.setString("3147", this.clientId);
        b.setString("1025", this.exchangeType);
        b.setString("1185", this.custName);
        b.setString("1182", this.cardNo);
        b.setString("1853", this.mobileNo);
        b.setString("2002", Functions.safeString(this.newPhoneEdit.getText().toString()));
        CryptoPacket[] cryptoPacketArr = {new CryptoPacket(b.getData())};
        this.modifyRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.modifyRequest);
        sendRequest(this.modifyRequest, true);
    }
}
