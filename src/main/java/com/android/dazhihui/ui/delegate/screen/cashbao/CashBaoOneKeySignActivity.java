package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.SimpleAgreementDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashBaoOneKeySignActivity extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.TitleCreator, DzhHeader.OnChildClickListener, AppropriatenessFlow.FlowListener {
    public static int elecSignReadState = 1;
    public static int elecContractReadState = 1;
    private CheckBox taCheckBox = null;
    private CheckBox elecContractCheckBox = null;
    private CheckBox elecSignCheckBox = null;
    private CheckBox cashBaoMoneyCheckBox = null;
    private Button taSignButton = null;
    private Button elecContractButton = null;
    private Button elecSignButton = null;
    private EditText cashBaoMoneyEdit = null;
    private Button oneKeySignButton = null;
    private DzhHeader header;
    private LinearLayout contractLayout;
    private LinearLayout elecSignLayout;
    private SignInfo signInfo;
    private TradeRequest contractQueryRequest;
    private TradeRequest elecSignQueryRequest;
    private TradeRequest oneKeySignRequest;
    private TradeRequest signInfoRequest;
    private String verifyCode;
    private int requestSeq = 1;
    private int signType = 0;
    private boolean agreementNotRead;

    private void readSignInfoFromIntent() {
        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                this.signInfo = (SignInfo) b.getSerializable("SignInfo");
            }
        }
        this.agreementNotRead = true;
    }

    private void bindViews() {
        this.taCheckBox = (CheckBox) findViewById(R.id.cb_ta);
        this.elecContractCheckBox = (CheckBox) findViewById(R.id.cb_elec_contract);
        this.elecSignCheckBox = (CheckBox) findViewById(R.id.cb_elec_sign);
        this.cashBaoMoneyCheckBox = (CheckBox) findViewById(R.id.cb_cashbao_money);
        this.elecContractButton = (Button) findViewById(R.id.btn_elec_contract);
        this.elecSignButton = (Button) findViewById(R.id.btn_elec_sign);
        this.cashBaoMoneyEdit = (EditText) findViewById(R.id.et_cashbao_money);
        this.oneKeySignButton = (Button) findViewById(R.id.btn_one_key_sign);
        this.contractLayout = (LinearLayout) findViewById(R.id.ll_elec_contract);
        this.elecSignLayout = (LinearLayout) findViewById(R.id.ll_elec_sign);
        if (AppConfig.getFlag() == 8659) {
            this.contractLayout.setVisibility(8);
            this.elecSignLayout.setVisibility(8);
        }
        refreshSignState();
        bindCheckListeners();
        if (AppConfig.getFlag() == 8657) {
            this.taCheckBox.setText(getResources().getString(R.string.cashbao_open_hta));
        } else if (AppConfig.getFlag() == 8626) {
            this.taCheckBox.setText(getResources().getString(R.string.cashbao_open_yfdta));
        } else if (AppConfig.getFlag() == 8675) {
            this.taSignButton = (Button) findViewById(R.id.btn_ta_sign);
        }
    }

    private void bindClickListeners() {
        if (AppConfig.getFlag() == 8675) {
            this.taSignButton.setOnClickListener(this);
        }
        this.elecContractButton.setOnClickListener(this);
        this.elecSignButton.setOnClickListener(this);
        this.oneKeySignButton.setOnClickListener(this);
    }

    private void queryContractInfo() {
        TradePacket tp = TradeUtils.createPacket("12376");
        tp.put("1026", "0");
        tp.put("6002", this.signInfo.code);
        CryptoPacket[] cp = {new CryptoPacket(tp.build())};
        TradeRequest tradeRequest = new TradeRequest(cp);
        this.contractQueryRequest = tradeRequest;
        registRequestListener(tradeRequest);
        sendRequest(this.contractQueryRequest, true);
    }

    private void queryElecSignInfo() {
        TradePacket tp = TradeUtils.createPacket("12382");
        tp.put("1026", "1");
        tp.put("6002", this.signInfo.code);
        CryptoPacket[] cp = {new CryptoPacket(tp.build())};
        TradeRequest tradeRequest = new TradeRequest(cp);
        this.elecSignQueryRequest = tradeRequest;
        registRequestListener(tradeRequest);
        sendRequest(this.elecSignQueryRequest, true);
    }

    private void requestSignInfo() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tp = TradeUtils.createPacket("12796");
        CryptoPacket[] cp = {new CryptoPacket(tp.build())};
        TradeRequest tradeRequest = new TradeRequest(cp);
        this.signInfoRequest = tradeRequest;
        registRequestListener(tradeRequest);
        sendRequest(this.signInfoRequest, true);
    }

    private void bindCheckListeners() {
        this.taCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        this.elecContractCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        this.elecSignCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id != R.id.cb_ta) {
                if (id != R.id.cb_elec_contract) {
                    if (id != R.id.cb_elec_sign || AppConfig.getFlag() == 8675) {
                        return;
                    }
                    if (CashBaoOneKeySignActivity.elecSignReadState == 1 && isChecked) {
                        CashBaoOneKeySignActivity.this.elecSignCheckBox.setChecked(false);
                        CashBaoOneKeySignActivity.this.promptTrade("请先阅读相关协议");
                    } else if (CashBaoOneKeySignActivity.elecSignReadState == 2 && isChecked) {
                        CashBaoOneKeySignActivity.this.elecSignCheckBox.setChecked(false);
                        CashBaoOneKeySignActivity.this.promptTrade("还有协议尚未阅读");
                    }
                } else if (CashBaoOneKeySignActivity.elecContractReadState == 1 && isChecked) {
                    CashBaoOneKeySignActivity.this.elecContractCheckBox.setChecked(false);
                    CashBaoOneKeySignActivity.this.promptTrade("请先阅读相关协议");
                } else if (CashBaoOneKeySignActivity.elecContractReadState == 2 && isChecked) {
                    CashBaoOneKeySignActivity.this.elecContractCheckBox.setChecked(false);
                    CashBaoOneKeySignActivity.this.promptTrade("还有协议尚未阅读");
                }
            } else if (AppConfig.getFlag() == 8675 && CashBaoOneKeySignActivity.this.agreementNotRead) {
                CashBaoOneKeySignActivity.this.taCheckBox.setChecked(false);
                CashBaoOneKeySignActivity.this.promptTrade("请先阅读相关协议");
            }
        }
    };

    private void refreshSignState() {
        if (this.signInfo.taSigned && this.signInfo.contractSigned && this.signInfo.elecSigned && this.signInfo.tradeSigned) {
            if (AppConfig.getFlag() != 8659) {
                showMessageDialog("一键签约成功！", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        CashBaoOneKeySignActivity.this.finish();
                    }
                });
            }
        }
        if (this.signInfo.taSigned) {
            this.agreementNotRead = false;
            this.taCheckBox.setEnabled(false);
            this.taCheckBox.setChecked(true);
        }
        if (this.signInfo.contractSigned && AppConfig.getFlag() != 8659) {
            this.elecContractCheckBox.setEnabled(false);
            this.elecContractCheckBox.setChecked(true);
        }
        if (this.signInfo.elecSigned && AppConfig.getFlag() != 8659) {
            this.elecSignCheckBox.setEnabled(false);
            this.elecSignCheckBox.setChecked(true);
        }
        if (this.signInfo.tradeSigned) {
            this.cashBaoMoneyCheckBox.setEnabled(false);
            this.cashBaoMoneyEdit.setEnabled(false);
            this.cashBaoMoneyEdit.setFocusable(false);
            this.cashBaoMoneyCheckBox.setChecked(true);
            return;
        }
        if (AppConfig.getFlag() == 8659) {
            this.cashBaoMoneyEdit.setText("1000");
        } else {
            this.cashBaoMoneyEdit.setText("100");
        }
        EditText editText = this.cashBaoMoneyEdit;
        editText.requestFocus(editText.getText().length());
    }

    private boolean isSignSelectionValid() {
        if (AppConfig.getFlag() == 8675) {
            if (!this.taCheckBox.isChecked() || !this.elecContractCheckBox.isChecked() || !this.cashBaoMoneyCheckBox.isChecked()) {
                showShortToast("请勾选需要一键签约的选项");
                return false;
            } else if (!this.cashBaoMoneyCheckBox.isChecked() || !this.cashBaoMoneyCheckBox.isEnabled() || !TextUtils.isEmpty(this.cashBaoMoneyEdit.getText())) {
                return true;
            } else {
                showShortToast("请设置保留制度金额");
                return false;
            }
        } else if ((!this.taCheckBox.isChecked() || !this.taCheckBox.isEnabled()) && ((!this.elecContractCheckBox.isChecked() || !this.elecContractCheckBox.isEnabled()) && ((!this.elecSignCheckBox.isChecked() || !this.elecSignCheckBox.isEnabled()) && (!this.cashBaoMoneyCheckBox.isChecked() || !this.cashBaoMoneyCheckBox.isEnabled())))) {
            showShortToast("请勾选需要一键签约的选项");
            return false;
        } else if (!this.cashBaoMoneyCheckBox.isChecked() || !this.cashBaoMoneyCheckBox.isEnabled() || !TextUtils.isEmpty(this.cashBaoMoneyEdit.getText())) {
            return true;
        } else {
            showShortToast("请" + getResources().getString(R.string.cashbao_set_cashbao_money));
            return false;
        }
    }

    private void startOneKeySign() {
        if (AppConfig.getFlag() == 8659 && this.signInfo.taSigned && this.signInfo.contractSigned && this.signInfo.elecSigned && this.signInfo.tradeSigned) {
            promptTrade("您已签约成功！");
        } else if (isSignSelectionValid()) {
            if (AppConfig.getFlag() == 8675) {
                String[] result = AppropriatenessFlow.getInstance().readTipInfo(this);
                if (result == null || result.length < 2) {
                    return;
                }
                showConfirmDialog(result);
                return;
            }
            this.requestSeq = 1;
            if (AppConfig.isNewAppropriateness()) {
                AppropriatenessFlow.getInstance().reset();
                AppropriatenessFlow.getInstance().start(this, this, (TextUtils.isEmpty(this.signInfo.code) ? "" : this.signInfo.code), null, null, "8", "3", "2");
                return;
            }
            submitSign(null);
        }
    }

    private void submitSign(String authCodeYorN) {
        // One flag per item, in order: elec contract, TA, elec sign, cashbao money
        String arrayNeedSign;
        if (AppConfig.getFlag() == 8659) {
            String contractFlags = "" + (this.signInfo.contractSigned ? "0" : "1");
            String taFlags = contractFlags + (this.taCheckBox.isChecked() && this.taCheckBox.isEnabled() ? "1" : "0");
            String elecSignFlags = taFlags + (this.signInfo.elecSigned ? "0" : "1");
            arrayNeedSign = elecSignFlags + (this.cashBaoMoneyCheckBox.isChecked() && this.cashBaoMoneyCheckBox.isEnabled() ? "1" : "0");
        } else if (AppConfig.getFlag() == 8675) {
            String contractFlags = "" + ((!this.elecContractCheckBox.isChecked() || !this.elecContractCheckBox.isEnabled()) ? "0" : "1");
            String taFlags = contractFlags + (this.taCheckBox.isChecked() && this.taCheckBox.isEnabled() ? "1" : "0");
            String elecSignFlags = taFlags + (this.signInfo.elecSigned ? "0" : "1");
            arrayNeedSign = elecSignFlags + (this.cashBaoMoneyCheckBox.isChecked() && this.cashBaoMoneyCheckBox.isEnabled() ? "1" : "0");
        } else {
            String contractFlags = "" + ((!this.elecContractCheckBox.isChecked() || !this.elecContractCheckBox.isEnabled()) ? "0" : "1");
            String taFlags = contractFlags + ((!this.taCheckBox.isChecked() || !this.taCheckBox.isEnabled()) ? "0" : "1");
            String elecSignFlags = taFlags + ((!this.elecSignCheckBox.isChecked() || !this.elecSignCheckBox.isEnabled()) ? "0" : "1");
            arrayNeedSign = elecSignFlags + ((!this.cashBaoMoneyCheckBox.isChecked() || !this.cashBaoMoneyCheckBox.isEnabled()) ? "0" : "1");
        }
        TradePacket tp = TradeUtils.createPacket("12962");
        tp.put("1090", this.signInfo.code);
        tp.put("1115", this.signInfo.name);
        tp.put("1026", "0");
        tp.put("1800", this.signInfo.account);
        tp.put("6155", arrayNeedSign);
        int i = this.requestSeq;
        this.requestSeq = i + 1;
        tp.putInt("1396", i);
        tp.put("1737", this.cashBaoMoneyEdit.getText().toString());
        if (!TextUtils.isEmpty(authCodeYorN)) {
            tp.put("6225", authCodeYorN);
        }
        CryptoPacket[] cp = {new CryptoPacket(tp.build())};
        TradeRequest tradeRequest = new TradeRequest(cp);
        this.oneKeySignRequest = tradeRequest;
        registRequestListener(tradeRequest);
        sendRequest(this.oneKeySignRequest, true);
    }

    private void queryAgreementByType(int type) {
        if (type == 1) {
            queryElecSignInfo();
        } else if (type == 2) {
            queryContractInfo();
        }
    }

    @Override
    public boolean OnChildClick(View childObj) {
        if (((Integer) childObj.getTag()).intValue() != 0) {
            return false;
        }
        finish();
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFaceID) {
        super.changeLookFace(lookFaceID);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleObj) {
        titleObj.title = getResources().getString(R.string.CashBaoMenu_YJQY);
        titleObj.style = 40;
        titleObj.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket cp = ((TradeResponse2) response).getTradePack();
        if (CryptoPacket.checkConnected(cp, this)) {
            if (request == this.contractQueryRequest || request == this.elecSignQueryRequest) {
                TradePacket pack = TradePacket.parse(cp.getPayload());
                if (pack.isSuccess()) {
                    parseElecSignInfo(pack);
                } else {
                    promptTrade(pack.getErrorMessage());
                }
            } else if (request == this.signInfoRequest) {
                TradePacket pack2 = TradePacket.parse(cp.getPayload());
                if (!pack2.isSuccess()) {
                    promptTrade(pack2.getErrorMessage());
                } else if (pack2.getRecordCount() > 0) {
                    SignInfo signInfoResult = new SignInfo(Functions.nonNull(pack2.getField(0, "1090")), Functions.nonNull(pack2.getField(0, "1115")), Functions.nonNull(pack2.getField(0, "1800")), "1".equals(pack2.getField(0, "1863")), "1".equals(pack2.getField(0, "6040")), "1".equals(pack2.getField(0, "6041")), "1".equals(pack2.getField(0, "6154")), "1".equals(pack2.getField(0, "6156")), "1".equals(pack2.getField(0, "1946")));
                    applySignInfo(signInfoResult);
                }
            } else if (request == this.oneKeySignRequest) {
                TradePacket pack3 = TradePacket.parse(cp.getPayload());
                if (pack3.isSuccess()) {
                    showSignResult(pack3);
                } else {
                    promptTrade(pack3.getErrorMessage());
                    requestSignInfo();
                }
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        if (AppConfig.getFlag() == 8675) {
            setContentView(R.layout.trade_cashbao_one_key_sign_layout_hengtai);
        } else {
            setContentView(R.layout.trade_cashbao_one_key_sign_layout);
        }
        DzhHeader dzhHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header = dzhHeader;
        dzhHeader.setup(this, this);
        readSignInfoFromIntent();
        bindViews();
        bindClickListeners();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.btn_one_key_sign) {
            switch (id) {
                case R.id.btn_elec_contract:
                    this.signType = 1;
                    queryAgreementByType(1);
                    return;
                case R.id.btn_elec_sign:
                    this.signType = 2;
                    queryAgreementByType(2);
                    return;
                case R.id.btn_ta_sign:
                    showAgreementDialog();
                    return;
                default:
                    return;
            }
        } else {
            startOneKeySign();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener(this) && AppropriatenessFlow.getInstance().isNavigating()) {
            AppropriatenessFlow.getInstance().proceedNext();
        }
    }

    private void showAgreementDialog() {
        String tipUrl = getTipUrl();
        if (tipUrl != null) {
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_webview, null);
            ((MyWebVeiw) layout.findViewById(R.id.webview)).loadUrl(tipUrl);
            final SimpleAgreementDialog dialog = new SimpleAgreementDialog();
            dialog.setCustomView(layout);
            dialog.setConfirmButton("同意签署", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    if (dialog.isChecked()) {
                        CashBaoOneKeySignActivity.this.agreementNotRead = false;
                    }
                }
            });
            dialog.setCancelButton("不同意", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    if (CashBaoOneKeySignActivity.this.agreementNotRead) {
                        CashBaoOneKeySignActivity.this.agreementNotRead = true;
                    }
                }
            });
            dialog.showIn(this);
        }
    }

    public String getTipUrl() {
        String tipJson = AppPreferences.getInstance(this).getString("TIP_JSON");
        if (TextUtils.isEmpty(tipJson)) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(tipJson);
            JSONObject jo = jsonArray.getJSONObject(0);
            return jo.getJSONObject("data").getJSONArray("xjbyjqy").getJSONObject(0).getString("info");
        } catch (Exception e) {
            Functions.logException(e);
            return null;
        }
    }

    private void parseElecSignInfo(TradePacket pack) {
        if (pack.getRecordCount() > 0) {
            String contractCode = Functions.nonNull(pack.getField(0, "1867"));
            String customerId = Functions.nonNull(pack.getField(0, "1090"));
            String customerName = Functions.nonNull(pack.getField(0, "1115"));
            String contractId = Functions.nonNull(pack.getField(0, "1864"));
            String contractExpiryDate = Functions.nonNull(pack.getField(0, "1865"));
            String accountNo = Functions.nonNull(pack.getField(0, "1800"));
            String IdentificationCode = Functions.nonNull(pack.getField(0, "1819"));
            String style = Functions.nonNull(pack.getField(0, "1021"));
            launchElecSign(new ElecSignInfo(customerId, customerName, accountNo, contractId, IdentificationCode, style, contractExpiryDate, contractCode, parseSignDomains(contractCode)));
        }
    }

    // Fields are separated by \u0002 and grouped four per sign domain
    private ArrayList<SignDomin> parseSignDomains(String domains) {
        ArrayList<SignDomin> signDominList = new ArrayList<>();
        String[] signDomains = domains.split("\\" + String.valueOf('\u0002'), -1);
        int pos = 0;
        for (int i = 0; i < signDomains.length / 4; i++) {
            SignDomin signDomin = new SignDomin(signDomains[pos + 0], signDomains[pos + 1], signDomains[pos + 2], signDomains[pos + 3]);
            signDominList.add(signDomin);
            pos += 4;
        }
        return signDominList;
    }

    @Override
    public void onResult(String authCodeYorN) {
        this.verifyCode = authCodeYorN;
        submitSign(authCodeYorN);
    }

    @Override
    public void onError(String message) {
        if (message != null) {
            promptTrade(message);
        }
    }

    @Override
    public void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    private void showConfirmDialog(String[] result) {
        ConfirmDialog mDialog = new AgreementDialog();
        mDialog.setTitle(result[0]);
        mDialog.setContentText(result[1]);
        mDialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                CashBaoOneKeySignActivity.this.requestSeq = 1;
                if (AppConfig.isNewAppropriateness()) {
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow.getInstance().start(CashBaoOneKeySignActivity.this, CashBaoOneKeySignActivity.this, (TextUtils.isEmpty(CashBaoOneKeySignActivity.this.signInfo.code) ? "" : CashBaoOneKeySignActivity.this.signInfo.code), null, null, "8", "3", "2");
                    return;
                }
                CashBaoOneKeySignActivity.this.submitSign(null);
            }
        });
        mDialog.setCancelButton("取消", null);
        mDialog.showIn(this);
    }

    private void applySignInfo(SignInfo signInfoResult) {
        this.signInfo = signInfoResult;
        refreshSignState();
    }

    private void showSignResult(TradePacket pack) {
        String groupProtocol = pack.getField(0, "1947");
        String invalidSignContracts = pack.getField(0, "1208");
        if (!TextUtils.isEmpty(groupProtocol)) {
            new AlertDialog.Builder(this).setTitle("提示信息").setMessage(groupProtocol).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CashBaoOneKeySignActivity.this.submitSign(CashBaoOneKeySignActivity.this.verifyCode);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (!TextUtils.isEmpty(invalidSignContracts)) {
            new AlertDialog.Builder(this).setTitle(R.string.warn).setMessage(invalidSignContracts).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CashBaoOneKeySignActivity.this.requestSignInfo();
                }
            }).show();
        }
    }

    private void launchElecSign(ElecSignInfo elecSignInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ElecSignInfo", elecSignInfo);
        bundle.putInt("SignType", this.signType);
        startScreen(CashBaoElecSignActivity.class, bundle);
    }
}
