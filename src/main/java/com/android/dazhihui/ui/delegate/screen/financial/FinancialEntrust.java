package com.android.dazhihui.ui.delegate.screen.financial;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.financial.model.FinancialProductInfo;
import com.android.dazhihui.ui.delegate.screen.financial.parser.FinancialProductParser;
import com.android.dazhihui.ui.delegate.screen.otc.OtcEntrust;
import com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionGuoSheng;
import com.android.dazhihui.ui.delegate.screen.otc.TradeBrowser;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class FinancialEntrust extends DelegateBaseActivity implements
        DzhHeader.HeaderListener, DzhHeader.ChildClickListener,
        AppropriatenessFlow.FlowListener, View.OnClickListener {

    // 控件 view
    private DzhHeader header;
    private TextView productNameView;
    private TextView productCodeView;
    private TextView productTypeView;
    private TextView productDescView;
    private TextView remainAmountView;
    private TextView buyTipView;
    private EditText amountEdit;
    private Button buyButton;
    private LinearLayout contractLayout;
    private CheckBox riskCheckBox;
    private Button selectTotalButton;

    private FinancialProductInfo product;
    private String buyAmount;
    private String availableBalance;

    private int entrustType;
    private int retryCount = 1;

    private String productSeq;
    private String tradeCode;
    private String sessionCode;
    private ArrayList<OtcEntrust.OtcEntrustItem> contracts;
    private boolean riskRequired;

    private TradeRequest statusRequest;
    private TradeRequest contractRequest;
    private TradeRequest accountRequest;
    private TradeRequest riskRequest;
    private TradeRequest buyRequest;

    private TradeRequest eligibilityRequest;

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "产品购买";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {

    }

    @Override
    public boolean OnChildClick(View view) {
        Integer tag = (Integer) view.getTag();
        switch (tag) {
            case DzhHeader.TAG_BACK:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.activity_otc_entrust_v2);
        bindViews();
        bindListeners();
        loadIntentData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_select_total) {
            if (TextUtils.isEmpty(availableBalance)) {
                showShortToast("未获取到资金余额");
            } else {
                amountEdit.setText(availableBalance);
            }
        } else if (id == R.id.btn_buy) {
            confirmBuy();
        }
    }

    @Override
    public void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onError(String msg) {
        if (msg != null) {
            promptTrade(msg);
        }
    }

    @Override
    public void onResult(String msg) {
        sendBuyRequest(msg);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 tradeResp = (TradeResponse2) response;
        CryptoPacket jy = tradeResp.getTradePack();
        if (CryptoPacket.checkConnected(jy, this)) {
            TradePacket pack = TradePacket.parse(jy.getPayload());
            if (request == statusRequest) {
                onStatusResponse(pack);
            } else if (request == contractRequest) {
                onContractSubmitResponse(pack);
            } else if (request == accountRequest) {
                onAccountResponse(pack);
            } else if (request == riskRequest) {
                onRiskResponse(pack);
            } else if (request == buyRequest) {
                onBuyResponse(pack);
            } else if (request == eligibilityRequest) {
                onEligibilityResponse(pack);
            }
        }
    }

    private void bindViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        productNameView = (TextView) findViewById(R.id.tv_product_name);
        productCodeView = (TextView) findViewById(R.id.tv_product_code);
        productTypeView = (TextView) findViewById(R.id.tv_product_type);
        productDescView = (TextView) findViewById(R.id.tv_product_des);
        remainAmountView = (TextView) findViewById(R.id.tv_remain_amount);
        buyTipView = (TextView) findViewById(R.id.tv_buy_tip);
        amountEdit = (EditText) findViewById(R.id.edt_amount);
        buyButton = (Button) findViewById(R.id.btn_buy);
        contractLayout = (LinearLayout) findViewById(R.id.ll_book);
        riskCheckBox = (CheckBox) findViewById(R.id.checkBox);
        selectTotalButton = (Button) findViewById(R.id.btn_select_total);
    }

    private void bindListeners() {
        selectTotalButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }

    private void loadIntentData() {
        header.setup(this, this);
        product = getIntent().getParcelableExtra("product_detail");
        buyAmount = getIntent().getStringExtra("product_buy_amount");
        if (product == null) {
            return;
        }
        if (!TextUtils.isEmpty(buyAmount)) {
            amountEdit.setText(buyAmount);
        }
        entrustType = FinancialProductParser.getStageCode(product.getStatus());
        showProductInfo();
        if (AppConfig.getFlag() == 8626) {
            riskCheckBox.setVisibility(View.VISIBLE);
        } else {
            riskCheckBox.setVisibility(View.GONE);
        }
        if (AppConfig.getFlag() == 8626) {
            queryProductLimit();
        } else {
            queryAccountInfo();
        }
    }

    private void showProductInfo() {
        productNameView.setText(product.getProductName());
        productCodeView.setText(product.getProductCode());
        productTypeView.setText(product.getProductType());
        productDescView.setText(String.format(
                "最低购买金额%s元，每次追加最低金额为%s元", product.getMinAmount(), product.getStepAmount()));
        amountEdit.setHint(String.format("%s元起购，%s元递增", product.getMinAmount(), product.getStepAmount()));
        if (entrustType == 16386) {
            buyButton.setText("申购");
        } else {
            buyButton.setText("认购");
        }
    }

    private void renderContracts() {
        contractLayout.removeAllViews();
        if (contracts != null) {
            int len = contracts.size();
            for (int i = 0; i < len; i++) {
                final int index = i;
                TextView textView = new TextView(this);
                textView.setTextSize(14);
                textView.setTextColor(getResources().getColor(
                        R.color.contract_color));
                textView.setClickable(true);
                textView.setText(String.format("《%s》", contracts.get(i).name));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onContractClick(contracts.get(index));
                    }
                });
                textView.setPadding(0, 0, 20, 0);
                contractLayout.addView(textView);
            }
            contractLayout.setVisibility(View.VISIBLE);
        }
    }

    private void queryProductStatus() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (product.getProductCode().length() != 6) {
            return;
        }
        TradePacket jylsPack = TradeUtils.createPacket("12382");
        jylsPack.setString("1026", "3");
        jylsPack.setString("6002", product.getProductCode());
        jylsPack.setString("2315", "2");
        CryptoPacket[] requests = {new CryptoPacket(jylsPack.toBytes())};
        registRequestListener(statusRequest = new TradeRequest(requests));
        sendRequest(statusRequest, true);
    }

    private void onStatusResponse(TradePacket pack) {
        if (!pack.isOk()) {
            return;
        }
        int count = pack.getRowCount();
        if (count == 0) {
            return;
        }
        String name = pack.getString(0, "1819");
        String type = pack.getString(0, "1021");
        String days = pack.getString(0, "1862");
        String rate = pack.getString(0, "1043");
        productSeq = pack.getString(0, "1090");
        tradeCode = pack.getString(0, "1115");
        String buyLimit = pack.getString(0, "1864");
        String buyOrder = pack.getString(0, "1865");
        String appFlag = pack.getString(0, "1866");
        String contract = pack.getString(0, "1867");
        riskRequired = pack.getString(0, "1863") != null
                && pack.getString(0, "1863").equals("1");
        sessionCode = pack.getString(0, "1800");

        if (contract != null) {
            contracts = parseContracts(contract);
        }
        renderContracts();
    }

    public void queryAccountInfo() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket pack = TradeUtils.createPacket("12612");
        pack.setString("1026", "2");
        pack.setString("6002", product.getProductCode());
        pack.setString("2315", "2");
        CryptoPacket[] requests = {new CryptoPacket(
                pack.toBytes())};
        registRequestListener(accountRequest = new TradeRequest(
                requests));
        sendRequest(accountRequest, true);
    }

    private void onAccountResponse(TradePacket pack) {
        if (pack.isOk()) {
            String availableAmount = pack.getString(0, "1078");
            if (availableAmount == null) {
                availableAmount = "";
            }
            availableBalance = availableAmount;
            remainAmountView.setText(availableAmount);
        } else {
            promptTrade(pack.getMessage());
        }
        if (AppConfig.getFlag() == 8626) {
            queryProductStatus();
        }
    }

    private void onRiskResponse(TradePacket pack) {
        if (pack.isOk()) {
            if (AppConfig.isNewAppropriateness()) {
                String riskLevel = (entrustType == 1 ? "3"
                        : "4");
                AppropriatenessFlow.getInstance().start(this, this,
                        product.getProductCode(), null, null, "6", riskLevel, "2");
            } else {
                sendBuyRequest(null);
            }
        } else {
            promptTrade(pack.getMessage());
        }
    }

    private void sendRiskRequest() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket jylsPack = TradeUtils.createPacket("12386");
        jylsPack.setString("1090", Functions.nullToEmpty(productSeq));
        jylsPack.setString("1115", Functions.nullToEmpty(tradeCode));
        jylsPack.setString("1026", "0");
        jylsPack.setString("1800", Functions.nullToEmpty(sessionCode));
        jylsPack.setString("2315", "2");
        CryptoPacket[] requests = {new CryptoPacket(jylsPack.toBytes())};
        registRequestListener(riskRequest = new TradeRequest(requests));
        sendRequest(riskRequest, true);
    }

    // 提交合同
    private void submitContract(OtcEntrust.OtcEntrustItem item) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket jylsPack = TradeUtils.createPacket("12384");
        jylsPack.setString("1090", Functions.nullToEmpty(productSeq));
        jylsPack.setString("1115", Functions.nullToEmpty(tradeCode));
        jylsPack.setString("1868", Functions.nullToEmpty(item.code));
        jylsPack.setString("1800", Functions.nullToEmpty(sessionCode));
        jylsPack.setString("2315", "2");
        CryptoPacket[] requests = {new CryptoPacket(jylsPack.toBytes())};
        registRequestListener(contractRequest = new TradeRequest(requests));
        sendRequest(contractRequest, true);
    }

    private void onContractSubmitResponse(TradePacket pack) {
        if (pack.isOk()) {
            promptTrade(pack.getString(0, "1208"));
        }
    }

    // 购买
    private void sendBuyRequest(String riskLevel) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket jylsPack = TradeUtils.createPacket("12606");
        jylsPack.setString("6002", product.getProductCode());
        jylsPack.setString("6003", product.getCompanyCode());
        jylsPack.setString("1040", amountEdit.getText().toString());
        jylsPack.setString("1026", String.valueOf(entrustType));
        jylsPack.setString("1945", "1");
        jylsPack.setString("1041", amountEdit.getText().toString());
        jylsPack.setInt("1396", retryCount);
        jylsPack.setString("2315", "2");
        if (riskLevel != null) {
            jylsPack.setString("6225", riskLevel);
        }
        CryptoPacket[] requests = {new CryptoPacket(jylsPack.toBytes())};
        registRequestListener(buyRequest = new TradeRequest(requests));
        sendRequest(buyRequest, true);
    }

    private void onBuyResponse(TradePacket pack) {
        if (pack.isOk()) {
            String id = pack.getString(0, "1042");
            if (id != null) {
                // 如果有委托编号，委托成功
                clearAmount();
                promptTrade("  委托请求提交成功，委托号为：" + id);
            } else {
                // 可以重发
                String warning = (pack.getString(0, "1208") == null ? "" : pack.getString(0,
                        "1208"))
                        + "\n";
                warning += "\t\t是否继续交易?";
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle("交易提示");
                dialog.setContentText(warning);
                dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onListener() {
                        retryCount++;
                        sendBuyRequest(null);
                    }
                });
                dialog.setCancelButton("取消", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {

                    }
                });
                dialog.showIn(this);
            }
        } else {
            // 下单失败
            promptTrade(pack.getMessage());
        }
    }

    public void queryProductLimit() {
        TradePacket jylsPack = TradeUtils.createPacket("12898");
        jylsPack.setString("6110", product.getCompanyCode());
        jylsPack.setString("1011", "1");
        jylsPack.setString("1026", "1");
        jylsPack.setString("2315", "2");
        CryptoPacket[] requests = {new CryptoPacket(jylsPack.toBytes())};
        registRequestListener(eligibilityRequest = new TradeRequest(requests));
        sendRequest(eligibilityRequest, true);
    }

    private void onEligibilityResponse(TradePacket pack) {
        if (pack.isOk()) {
            if (pack.getRowCount() <= 0) {
                ConfirmDialog openAccount = new ConfirmDialog();
                openAccount.setContentText("您当前还未开通银行理财，是否立即开户");
                openAccount.setCancelable(false);
                openAccount.setCancelButton("取消", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        finish();
                    }
                });
                openAccount.setConfirmButton("立即开户", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("mark_type", true);
                        startScreen(OtcInstitutionGuoSheng.class, bundle);
                    }
                });
                openAccount.showIn(this);
            } else {
                queryAccountInfo();
            }
        } else {
            queryAccountInfo();
        }
    }

    private void onContractClick(Object v) {
        OtcEntrust.OtcEntrustItem sb = (OtcEntrust.OtcEntrustItem) v;
        if (sb.type.equals("0")) {
            submitContract(sb);
        } else if (sb.type.equals("1")) {
            TradeBrowser.open(this, sb.url);
        }
    }

    private void confirmBuy() {
        if (TextUtils.isEmpty(amountEdit.getText().toString())) {
            showShortToast("请输入购买金额");
            return;
        }
        if (riskCheckBox.getVisibility() == View.VISIBLE
                && !riskCheckBox.isChecked()) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("温馨提示");
            dialog.setContentText("本业务需要用户阅读并确认业务规则后方可继续。");
            dialog.setConfirmButton(getString(R.string.confirm), null);
            dialog.showIn(this);
        } else {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("交易确认");
            DialogModel model = DialogModel.create();
            model.add("产品代码:", product.getProductCode());
            model.add("产品名称:", product.getProductName());
            model.add(buyTipView.getText() + ":", amountEdit.getText().toString());
            dialog.setListData(model.getTableList());
            dialog.setContentText("是否继续交易？");
            dialog.setConfirmButton("确认", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    if (AppConfig.getFlag() == 8626 && !riskRequired) {
                        sendRiskRequest();
                    } else {
                        if (AppConfig.isNewAppropriateness()) {
                            String riskLevel = (entrustType == 1 ? "3"
                                    : "4");
                            AppropriatenessFlow.getInstance().start(
                                    FinancialEntrust.this,
                                    FinancialEntrust.this, product.getProductCode(), null, null, "6",
                                    riskLevel, "2");
                        } else {
                            sendBuyRequest(null);
                        }
                    }
                }
            });
            dialog.setCancelButton("返回", null);
            dialog.showIn(this);
        }
    }

    private void clearAmount() {
        amountEdit.setText("");
    }

    // 合同信息按 \u0002 分隔，每 4 项为一组
    public static ArrayList<OtcEntrust.OtcEntrustItem> parseContracts(String caption) {
        ArrayList<OtcEntrust.OtcEntrustItem> result = new ArrayList<OtcEntrust.OtcEntrustItem>();
        String s = String.valueOf((char) 2);
        s = "\\" + s;
        String[] items = caption.split(s, -1);
        int size = items.length / 4;
        for (int i = 0; i < size; i++) {
            OtcEntrust.OtcEntrustItem entrustItem = new OtcEntrust.OtcEntrustItem();
            entrustItem.name = items[i * 4 + 0];
            entrustItem.code = items[i * 4 + 1];
            entrustItem.type = items[i * 4 + 2];
            entrustItem.url = items[i * 4 + 3];
            result.add(entrustItem);
        }
        return result;
    }
}
