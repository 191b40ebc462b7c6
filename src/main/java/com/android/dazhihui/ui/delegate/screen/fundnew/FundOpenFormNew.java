/*
 * Collects a fund account opening form and sends it to the trade server. init reads the chosen
 * company and origin flags from the launching intent and builds the form. It then sends a request
 * whose first reply row prefills the personal fields and is kept in savedEntrust; an extra status
 * query may replace companyId. A submit checks the email, may pass through the shared
 * AppropriatenessFlow, and then submitOpenAccount merges savedEntrust with the form into one
 * packet. handleResponse, handleTimeout and netException match replies by identity against the
 * stored request fields and clear the submitting flag for the open request.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.otc.OtcEntrust;
import com.android.dazhihui.ui.delegate.screen.setplan.SetPlanEntrust;
import com.android.dazhihui.ui.delegate.screen.trade.MyDailyEarning;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * Besides the header callbacks, it acts as the AppropriatenessFlow listener, whose onResult,
 * onError and onFailure receive the outcome of the check started in checkAndSubmit.
 */
public class FundOpenFormNew extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, AppropriatenessFlow.FlowListener {
    private Button submitButton;
    private LinearLayout accountLayout;
    private EditText companyEdit;
    private EditText accountNoEdit;
    private EditText nameEdit;
    private EditText idNumberEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private EditText emailEdit;
    private RadioGroup openTypeGroup;
    private RadioButton newAccountRadio;
    private RadioButton addAccountRadio;

    /**
     * Sent under key "1115" and passed to the appropriateness flow. It starts as the "cid" extra
     * and can be overwritten by the status query reply, so a submit made before that reply uses
     * the extra's value.
     */
    private String companyId = null;
    private String companyName = null;
    private String companyType = null;
    /**
     * 0 for a new account and 1 for linking one. Only openTypeListener sets it; it is sent as
     * "1293" and decides whether the account number goes out under "1114".
     */
    private int openType;
    private TradeRequest companyListRequest;
    private TradeRequest openAccountRequest;
    /**
     * Holds every column of the first row of the company-list reply. It is copied into the open
     * packet first, so the form values put afterwards override shared keys. It stays null until
     * that reply arrives, and then only form values are sent.
     */
    private TradePacket savedEntrust;
    private boolean fromOtc;
    private boolean fromSetPlan;
    /**
     * Guards against a double submit. It is set after the open request is sent and cleared by its
     * reply, a missing payload, a timeout or a network exception.
     */
    private boolean submitting = false;
    private DzhHeader titleHeader;
    private ImageView gotoImage;
    /**
     * Comes from the "str6225" extra, or an empty string when absent. It is the bank id when the
     * appropriateness flow is skipped, and the goto image hands it back to FundOpenMain.
     */
    private String accountInfo;
    private TradeRequest queryOpenStatusRequest;
    private boolean fromXcPt;

    @Override
    public void init(Bundle extras) {
        // The extras are read before the views because the company and radio setup below depend on
        // them. The listener is attached before check(new_radio) so that the initial check runs
        // it, setting openType to 0 and the account field to its placeholder.
        super.init(extras);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        companyId = bundle.getString("cid");
        companyName = bundle.getString("cname");
        companyType = bundle.getString("ctype");
        fromOtc = bundle.getBoolean("otc", false);
        fromXcPt = bundle.getBoolean("isXcPt", false);
        fromSetPlan = bundle.getBoolean("setPlan", false);
        accountInfo = bundle.getString("str6225", "");
        // The status query is sent before the layout is set; its reply only changes companyId, so
        // it needs no views.
        if (fromXcPt){
            queryOpenStatus();
        }
        setContentView(R.layout.trade_fundopenform_new);
        titleHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        titleHeader.setup(this, this);
        accountLayout = (LinearLayout) findViewById(R.id.ll_fund_account);
        companyEdit = (EditText) findViewById(R.id.ff_tx1);
        accountNoEdit = (EditText) findViewById(R.id.ff_tx3);
        nameEdit = (EditText) findViewById(R.id.ff_tx4);
        idNumberEdit = (EditText) findViewById(R.id.ff_tx5);
        phoneEdit = (EditText) findViewById(R.id.ff_tx6);
        addressEdit = (EditText) findViewById(R.id.ff_tx7);
        emailEdit = (EditText) findViewById(R.id.ff_tx8);
        emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
                return false;
            }
        });
        openTypeGroup = (RadioGroup) findViewById(R.id.rg_open_type);
        newAccountRadio = (RadioButton) findViewById(R.id.new_radio);
        addAccountRadio = (RadioButton) findViewById(R.id.add_radio);
        openTypeGroup.setOnCheckedChangeListener(openTypeListener);
        // This check fires openTypeListener. A non-null ctype may then switch the radio: "0" keeps
        // a new account (openType 0), while any other value, such as "1", selects linking and sets
        // openType to 1.
        openTypeGroup.check(R.id.new_radio);
        if (companyName != null) {
            companyEdit.setText(companyName);
            companyEdit.setFocusable(false);
            companyEdit.setTextColor(0xff000000);
        }
        if (companyType != null) {
            if (companyType.equals("0")) {
                newAccountRadio.setChecked(true);
            } else {
                addAccountRadio.setChecked(true);
            }
        }

        if (AppConfig.getFlag() == 8686) {
            addAccountRadio.setVisibility(View.GONE);
        }

        submitButton = (Button) findViewById(R.id.ff_btn);
        submitButton.setFocusable(true);
        submitButton.requestFocus();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSubmit();
            }
        });
        // For this app flag the personal fields cannot be edited, so their text comes only from
        // the company-list reply.
        if (AppConfig.getFlag() == 8627) {
            nameEdit.setFocusable(false);
            idNumberEdit.setFocusable(false);
            phoneEdit.setFocusable(false);
            addressEdit.setFocusable(false);
            emailEdit.setFocusable(false);
        }
        gotoImage = (ImageView) findViewById(R.id.img_goto);
        gotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intent is the one that launched this screen, so its cid, cname and ctype extras
                // go along to FundOpenMain; str6225 is added again only when non-empty.
                if (!TextUtils.isEmpty(accountInfo)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("str6225", accountInfo);
                    intent.putExtras(bundle);
                }
                intent.setClass(FundOpenFormNew.this, FundOpenMain.class);
                startActivity(intent);
                finish();
            }
        });
        // Sent on every init. When the user is not logged in nothing is requested and the fields
        // stay empty.
        requestCompanyList();
    }

    @Override
    public boolean OnChildClick(View view) {
        // Only the back tag is handled: it hides the keyboard when a view has focus and closes the
        // screen. false is returned in every case.
        if (((Integer) view.getTag()).intValue() == DzhHeader.TAG_BACK) {// 返回按钮
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            this.finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        titleHeader.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "基金开户";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader title) {
        titleHeader = title;
    }


    private RadioGroup.OnCheckedChangeListener openTypeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // For a new account the account row is hidden and its field shows a fixed placeholder
            // that is never sent. For linking, the field is cleared, made editable and focused. In
            // both cases the keyboard is hidden afterwards.
            int checkedRadioButtonId = group.getCheckedRadioButtonId();
            if (checkedRadioButtonId == R.id.new_radio) {// 新开户
                accountLayout.setVisibility(View.GONE);
                openType = 0;
                accountNoEdit.setText("无须填写");
                accountNoEdit.setFocusable(false);
                accountNoEdit.setInputType(InputType.TYPE_NULL);
            } else if (checkedRadioButtonId == R.id.add_radio) {// 新增关联
                accountLayout.setVisibility(View.VISIBLE);
                openType = 1;
                accountNoEdit.setText("");
                accountNoEdit.setFocusable(true);
                accountNoEdit.setFocusableInTouchMode(true);
                accountNoEdit.requestFocus();
                accountNoEdit.setEnabled(true);
                accountNoEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(openTypeGroup.getWindowToken(), 0);
        }
    };

    private void checkAndSubmit() {
        // Spaces are removed before the check, and an empty email passes.
        String email = emailEdit.getText().toString().replaceAll(" ", "");
        if (!TextUtils.isEmpty(email)) {
            if (!TradeUtils.isValidEmail(email)) {
                showShortToast("邮箱格式填写不正确");
                return;
            }
        }
        // For these app flags with the new appropriateness mode on, the submit waits for
        // AppropriatenessFlow, which answers through onResult, onError or onFailure. The type
        // argument is "18" when openType is 1 and "17" otherwise. Otherwise the form is sent at
        // once with accountInfo as the bank id.
        if ((AppConfig.getFlag() == 8627 || AppConfig.getFlag() == 8628 || AppConfig.getFlag() == 8635) && AppConfig.isNewAppropriateness()) {
            AppropriatenessFlow.getInstance().start(this, this, companyId, null, null, "25", openType == 1 ? "18" : "17", "0");
        } else {
            submitOpenAccount(accountInfo);
        }

    }

    @Override
    public void onResult(String bankId) {
        // The bank id supplied by the flow replaces accountInfo in the packet.
        submitOpenAccount(bankId);
    }

    @Override
    public void onError(String tipMsg) {
        // A null message ends the flow with no prompt.
        if (tipMsg != null) {
            promptTrade(tipMsg);
        }
    }

    @Override
    public void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, while this screen is the flow's current listener and the flow reports it
        // is navigating, proceedNext advances it.
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener(this)) {
            if (AppropriatenessFlow.getInstance().isNavigating()) {
                AppropriatenessFlow.getInstance().proceedNext();
            }
        }
    }

    public void requestCompanyList() {
        // Apart from its packet code, the request carries no fields; the reply is handled in the
        // companyListRequest branch of handleResponse.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12052");
        CryptoPacket[] cryptoPackets = {new CryptoPacket(tradePacket.encode())};
        companyListRequest = new TradeRequest(cryptoPackets);
        registRequestListener(companyListRequest);
        sendRequest(companyListRequest, true);
    }

    public void submitOpenAccount(String bankId) {
        // When the user is not logged in, nothing is sent and the submitting flag stays unchanged.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // A second tap while the open request is pending only shows a toast.
        if (submitting) {
            Toast toast = Toast
                    .makeText(
                            this,
                            "　　委托请求正在发送中，请稍后点击。",
                            Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("11918");
        // Because savedEntrust is copied first, every key put below replaces the reply's value.
        // For example, "1182" from the reply is replaced by whatever the name field now holds.
        if (savedEntrust != null) {
            String[] fields = savedEntrust.getKeys();
            for (int i = 0; i < fields.length; ++i) {
                tradePacket.put(fields[i], savedEntrust.getString(fields[i]));
            }
        }
        tradePacket.put("1184", "");
        tradePacket.put("1115", companyId);
        tradePacket.put("1031", "");
        tradePacket.put("1182", nameEdit.getText().toString());
        tradePacket.put("1185", idNumberEdit.getText().toString());
        tradePacket.put("1290", phoneEdit.getText().toString());
        tradePacket.put("2002", addressEdit.getText().toString());
        tradePacket.put("1025", emailEdit.getText().toString().replaceAll(" ", ""));
        tradePacket.put("1293", String.valueOf(openType));
        // The account number is sent only for openType 1. For 0, the placeholder text is not sent
        // and an empty value is used instead.
        tradePacket.put("1114", openType == 1 ? accountNoEdit.getText().toString() : "");


        // Key "6225" is left out entirely for a null or empty bank id rather than sent blank.
        if (!TextUtils.isEmpty(bankId)) {
            tradePacket.put("6225", bankId);
        }
        // The OTC origin takes precedence. With no origin flag set, key "2315" is not sent at all.
        if (fromOtc) {
            tradePacket.put("2315", "2");
        } else {
            // 开户委托来源：2:OTC | 0:基金
            if (fromSetPlan) {
                tradePacket.put("2315", "0");
            }else if (fromXcPt) {
                tradePacket.put("2315","0");
            }
        }
        CryptoPacket[] cryptoPackets = {new CryptoPacket(tradePacket.encode())};
        openAccountRequest = new TradeRequest(cryptoPackets);
        registRequestListener(openAccountRequest);
        sendRequest(openAccountRequest, true);
        submitting = true;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Replies are matched by identity against the three stored request objects.
        CryptoPacket tradePack = ((TradeResponse2) response).getTradePack();
        // Without a payload, only the open request gets feedback and a reset flag; replies to the
        // other two requests are dropped silently.
        if (tradePack == null) {
            if (request == openAccountRequest) {
                submitting = false;
                Toast toast = Toast
                        .makeText(
                                this,
                                "　　网络连接异常，未收到开户请求的返回信息。",
                                Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return;
        }
        if (request == companyListRequest) {
            TradePacket response2Packet = TradePacket.parse(tradePack.getPayload());
            // Only row 0 is used. A failed or empty reply leaves savedEntrust null and the fields
            // untouched.
            if (response2Packet.isSuccess() && response2Packet.getRowCount() > 0) {
                savedEntrust = new TradePacket(null);
                String[] fields = response2Packet.getFieldNames(0);
                for (int i = 0; i < fields.length; ++i) {
                    savedEntrust.put(fields[i], response2Packet.getString(0, fields[i]));
                }
                nameEdit.setText(response2Packet.getString(0, "1182"));
                idNumberEdit.setText(response2Packet.getString(0, "1185"));
                phoneEdit.setText(response2Packet.getString(0, "1290"));
                addressEdit.setText(response2Packet.getString(0, "2002"));
                emailEdit.setText(response2Packet.getString(0, "1025"));
            }
        } else if (request == openAccountRequest) {
            submitting = false;
            TradePacket response2Packet = TradePacket.parse(tradePack.getPayload());
            // The dialog cannot be cancelled, so the confirm button always runs. It sets the
            // caller's static opened flag, opens MyDailyEarning with kaihu=success for the XcPt
            // origin, and returns RESULT_OK, which makes FundOpenMain reload FundCompanyFragment2.
            if (response2Packet.isSuccess()) {
                String msg = response2Packet.getString(0, "1042");
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle("提示");
                dialog.setContentText("您已开户成功！");
                dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        if (fromOtc) {
                            OtcEntrust.accountOpened = true;
                        }
                        if (fromSetPlan) {
                            SetPlanEntrust.accountOpened = true;
                        }
                        if (fromXcPt) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("kaihu", "success");
                            intent.putExtras(bundle);
                            intent.setClass(FundOpenFormNew.this, MyDailyEarning.class);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                dialog.setCancelable(false);
                dialog.showIn(FundOpenFormNew.this);
            } else {
                promptTrade(response2Packet.getMessage());
            }
        }
        // When several rows match, the last one's "1115" wins. If no row matches, companyId keeps
        // the cid extra.
        if (request == queryOpenStatusRequest) {
            TradePacket trade = TradePacket.parse(tradePack.getPayload());
            if (trade.isSuccess()) {
                int count = trade.getRowCount();
                for (int i = 0; i < count; i++) {
                    if (trade.getString(i, "1089").equals("深市TA")) {
                        this.companyId = trade.getString(i, "1115");
                    }
                }
            } else {
                Toast toast = Toast
                        .makeText(
                                this,
                                trade.getMessage() + "　　读取失败",
                                Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // Timeouts and network errors are only reported while this activity is in the foreground.
        // The submit flag is reset whether or not this activity is in front.
        if (request == openAccountRequest) {
            submitting = false;
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            if (request == openAccountRequest) {
                Toast toast = Toast
                        .makeText(
                                this,
                                "　　开户请求委托超时，请检查网络。",
                                Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                promptNetError(1);
            }
        }
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        super.netException(request, exception);
        // Handled like handleTimeout, but with a different message and error code.
        if (request == openAccountRequest) {
            submitting = false;
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            if (request == openAccountRequest) {
                Toast toast = Toast
                        .makeText(
                                this,
                                "　　网络异常，请检查网络。",
                                Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                promptNetError(9);
            }
        }
    }

    /**
     * 查询基金公司，取深市TA的公司代码
     */
    public void queryOpenStatus() {
        // Called from init only for the XcPt origin; the "1011" field is sent empty.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("11924");
        tradePacket.put("1011", "");
        CryptoPacket[] cryptoPackets = {new CryptoPacket(tradePacket.encode())};
        queryOpenStatusRequest = new TradeRequest(cryptoPackets);
        registRequestListener(queryOpenStatusRequest);
        sendRequest(queryOpenStatusRequest, true);
    }
}
