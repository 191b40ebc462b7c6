package com.android.dazhihui.ui.delegate.screen.otc;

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
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.otc.model.OtcProductInfo;
import com.android.dazhihui.ui.delegate.screen.otc.product.OtcProductParser;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class OtcEntrustV2 extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, AppropriatenessFlow.FlowListener, View.OnClickListener {
    private TradeRequest accountRequest, balanceRequest, productDetailRequest, subscribeRequest, shareholderRequest, entrustRequest;
    private DzhHeader header;
    private TextView productNameView, productCodeView, productTypeView, productDesView, remainAmountView, buyTipView;
    private EditText amountEdit;//金额
    private Button buyButton;
    private CheckBox agreeCheckBox;
    private Button selectTotalButton;
    private LinearLayout bookLayout;
    private OtcProductInfo productInfo;
    private int productType;
    private String remainAmount, buyAmount;
    private ArrayList<OtcEntrust.OtcEntrustItem> orderItems;
    private String branchCode, shareholderCode, fundAccount;
    private boolean needAppropriateness;
    private int sequence = 1;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.activity_otc_entrust_v2);
        bindViews();
        setListeners();
        initData();
    }

    private void bindViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        productNameView = (TextView)findViewById(R.id.tv_product_name);
        productCodeView = (TextView)findViewById(R.id.tv_product_code);
        productTypeView = (TextView)findViewById(R.id.tv_product_type);
        productDesView = (TextView)findViewById(R.id.tv_product_des);
        remainAmountView = (TextView)findViewById(R.id.tv_remain_amount);
        buyTipView = (TextView)findViewById(R.id.tv_buy_tip);
        amountEdit = (EditText)findViewById(R.id.edt_amount);
        buyButton = (Button)findViewById(R.id.btn_buy);
        bookLayout = (LinearLayout)findViewById(R.id.ll_book);
        agreeCheckBox = (CheckBox)findViewById(R.id.checkBox);
        selectTotalButton = (Button)findViewById(R.id.btn_select_total);
    }

    private void initData() {
        header.setup(this, this);
        productInfo = getIntent().getParcelableExtra("product_detail");
        buyAmount = getIntent().getStringExtra("product_buy_amount");
        if(productInfo == null){
            return;
        }
        if(!TextUtils.isEmpty(buyAmount)){
            amountEdit.setText(buyAmount);
        }
        productType = OtcProductParser.getTypeCode(productInfo.getTypeCode());
        showProductInfo();
        queryAccount();
    }

    private void setListeners() {
        selectTotalButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }

    //委托
    private void submitEntrust(String jyxwm) {
        if(!TradeUtils.isLoggedIn()){
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12694");
        tradePacket.setString("6002", productInfo.getProductCode());
        tradePacket.setString("1040", amountEdit.getText().toString());
        tradePacket.setString("1026", OtcProductParser.getTypeName(productType));
        tradePacket.setString("1021", "");
        tradePacket.setString("1019", "");
        tradePacket.setString("1041", amountEdit.getText().toString());
        tradePacket.setInt("1396", sequence);
        tradePacket.setString("2315","2");
        if(jyxwm != null) {
            tradePacket.setString("6225", jyxwm);
        }
        CryptoPacket[] cryptoList = new CryptoPacket[1];
        cryptoList[0] = new CryptoPacket(tradePacket.getData());
        entrustRequest = new TradeRequest(cryptoList);
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
    }

    private void queryShareholder(){
        if(!TradeUtils.isLoggedIn()){
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12386");
        tradePacket.setString("1090", Functions.nonNull(shareholderCode));
        tradePacket.setString("1115", Functions.nonNull(fundAccount));
        tradePacket.setString("1026", "0");
        tradePacket.setString("1800", Functions.nonNull(branchCode));
        tradePacket.setString("2315","2");
        CryptoPacket[] cryptoList = new CryptoPacket[1];
        cryptoList[0] = new CryptoPacket(tradePacket.getData());
        shareholderRequest = new TradeRequest(cryptoList);
        registRequestListener(shareholderRequest);
        sendRequest(shareholderRequest, true);
    }

    private void queryProductDetail(){
        if(!TradeUtils.isLoggedIn()){
            return;
        }
        if(productInfo.getProductCode().length() != 6){
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12382");
        tradePacket.setString("1026", "4");
        tradePacket.setString("6002", productInfo.getProductCode());
        tradePacket.setString("2315","2");
        CryptoPacket[] cryptoList = new CryptoPacket[1];
        cryptoList[0] = new CryptoPacket(tradePacket.getData());
        productDetailRequest = new TradeRequest(cryptoList);
        registRequestListener(productDetailRequest);
        sendRequest(productDetailRequest, true);
    }

    //查询资金余额
    public void queryBalance( ) {
        if(!TradeUtils.isLoggedIn()){
            return;
        }
        String entrustType = "";
        if(productType == 16385){
            entrustType = "65";
        }else if(productType == 16386){
            entrustType = "66";
        }
        TradePacket tradePacket = TradeUtils.createPacket("12124"); // 查询
        tradePacket.setString("1026", entrustType);
        tradePacket.setString("1021", "");
        tradePacket.setString("1019", "");
        tradePacket.setString("1036", "");
        tradePacket.setString("1041", "");
        tradePacket.setString("6002", productInfo.getProductCode());
        tradePacket.setString("2315", "2");
        CryptoPacket[] cryptoList = new CryptoPacket[1];
        cryptoList[0] = new CryptoPacket(tradePacket.getData());
        balanceRequest = new TradeRequest(cryptoList);
        registRequestListener(balanceRequest);
        sendRequest(balanceRequest, true);
    }

    //查询理财账户
    private void queryAccount(){
        String productCode = productInfo.getAccountCode();
        if(!TradeUtils.isLoggedIn() || TextUtils.isEmpty(productCode)){
            return;
        }
        TradePacket tradePacket;
        if (AppConfig.getFlag() == 8662) {
            tradePacket = TradeUtils.createPacket("12898");
            tradePacket.setString("1011", "0");
            tradePacket.setString("6110", productCode);
            tradePacket.setString("2315","2");
        } else {
            tradePacket = TradeUtils.createPacket("11926");  // 查询理财账户
            tradePacket.setString("1206", "0");
            tradePacket.setString("1277", "1000");
            tradePacket.setString("1115", productCode);
            tradePacket.setString("2315","2");
        }
        CryptoPacket[] cryptoList = new CryptoPacket[1];
        cryptoList[0] = new CryptoPacket(tradePacket.getData());
        accountRequest = new TradeRequest(cryptoList);
        registRequestListener(accountRequest);
        sendRequest(accountRequest, true);
    }

    private void showConfirmDialog() {
        if(TextUtils.isEmpty(amountEdit.getText().toString())){
            showShortToast("请输入购买金额");
            return;
        }
        if(!agreeCheckBox.isChecked()){
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("温馨提示");
            dialog.setContentText("本业务需要用户阅读并确认业务规则后方可继续。");
            dialog.setConfirmButton(getString(R.string.confirm), null);
            dialog.showIn(this);
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("交易确认");
        DialogModel model = DialogModel.create();
        model.add("产品代码:", productInfo.getProductCode());
        model.add("产品名称:", productInfo.getProductName());
        model.add(buyTipView.getText() + ":", amountEdit.getText().toString());
        dialog.setListData(model.getTableList());

        dialog.setContentText("是否继续交易？");
        dialog.setConfirmButton("确认", new ConfirmDialog.ConfirmListener(){
            @Override
            public void onListener(){
                sequence = 1;
                if (AppConfig.getFlag() == 8627) {
                    needAppropriateness = false;
                }
                if(needAppropriateness || AppConfig.getFlag() == 8606) {
                    if(AppConfig.isNewAppropriateness()){
                        // 16386 为申购类产品
                        String entrustType = "4";
                        if(productType == 16386){
                            entrustType = "3";
                        }
                        AppropriatenessFlow.getInstance().start(OtcEntrustV2.this, OtcEntrustV2.this, productInfo.getProductCode(), null, null, "4", entrustType, "2");
                    }else{
                        submitEntrust(null);
                    }
                }else{
                    queryShareholder();
                }
            }
        });
        dialog.setCancelButton("返回", null);
        dialog.showIn(this);
    }

    private void clearAmount() {
        amountEdit.setText("");
    }

    private void showOrderItems() {
        bookLayout.removeAllViews();
        if(orderItems != null) {
            for (int i = 0, length = orderItems.size(); i < length; i ++) {
                TextView itemView = new TextView(this);
                itemView.setTextSize(14);
                itemView.setTextColor(getResources().getColor(R.color.contract_color));
                itemView.setClickable(true);
                itemView.setText(String.format("《%s》", orderItems.get(i).name));
                final int index = i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(orderItems.get(index));
                    }
                });
                itemView.setPadding(0,0, 20, 0);
                bookLayout.addView(itemView);
            }
            bookLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showProductInfo() {
        productNameView.setText(productInfo.getProductName());
        productCodeView.setText(productInfo.getProductCode());
        productTypeView.setText(productInfo.getProductTypeName());
        productDesView.setText(String.format("最低购买金额%s元，每次追加最低金额为%s元", productInfo.getMinAmount(), productInfo.getIncrementAmount()));
        amountEdit.setHint(String.format("%s元起购，%s元递增", productInfo.getMinAmount(), productInfo.getIncrementAmount()));
        if(productType == 16386){
            buyButton.setText("申购");
        }else{
            buyButton.setText("认购");
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "产品购买";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader title) {
    }

    @Override
    public boolean OnChildClick(View view) {
        if((Integer)view.getTag() == 0){
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_select_total){
            if(TextUtils.isEmpty(remainAmount)){
                showShortToast("未获取到资金余额");
            }else{
                amountEdit.setText(remainAmount);
            }
        }else if(id == R.id.btn_buy){
            showConfirmDialog();
        }
    }

    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        super.handleResponse(aRequest, aResponse);
        TradePacket tradePacket = null;
        TradeResponse2 response = (TradeResponse2) aResponse;
        CryptoPacket cryptoPacket = response.getCryptoPacket();
        if (CryptoPacket.checkConnected(cryptoPacket, this)) {
            tradePacket = TradePacket.parse(cryptoPacket.getPayload());
            if(aRequest == productDetailRequest) {
                onProductDetailResponse(tradePacket);
            }else if(aRequest == subscribeRequest){
                onSubscribeResponse(tradePacket);
            } else if(aRequest == accountRequest) {
                onAccountResponse(tradePacket);
            } else if(aRequest == balanceRequest) {
                onBalanceResponse(tradePacket);
            } else if(aRequest == shareholderRequest) {
                onShareholderResponse(tradePacket);
            } else if(aRequest == entrustRequest){
                onEntrustResponse(tradePacket);
            }
        }
    }

    private void onAccountResponse(TradePacket tradePacket) {
        if(tradePacket.isOk()) {
            int length = tradePacket.getRowCount();
            String displayType = "";
            if (length != 0) {
                displayType = tradePacket.getString(0, "1944");
            }
            if (!"0".equals(displayType) && length != 0) {
                queryBalance();
            } else if (OtcMenuHelper.hasOtcKhMenu()) {
                promptTrade("温馨提示", "您尚未开通理财账户，请点击“开户”按钮进入开户流程。", "开户", "返回", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("mark_type", 4097);
                        bundle.putString("name_Mark", getResources().getString(R.string.HZ_OTCKH));
                        bundle.putInt("id_Mark", 12898);
                        startScreen(OtcFragmentActivity.class, bundle);
                    }
                }, null, null);
            } else {
                promptTrade("温馨提示", "该产品尚未开户，请去营业部现场开通。谢谢！" , "确定", "", null, null, null);
            }
        }
    }

    private void onBalanceResponse(TradePacket tradePacket) {
        if(tradePacket.isOk()) {
            String remainAmount = tradePacket.getString(0, "1078");
            if(remainAmount == null){
                remainAmount = "";
            }
            this.remainAmount = remainAmount;
            remainAmountView.setText(remainAmount);
            queryProductDetail();
        } else {
            promptTrade(tradePacket.getMessage());
            queryProductDetail();
        }
    }

    private void onShareholderResponse(TradePacket tradePacket){
        if(tradePacket.isOk()){
            if(AppConfig.isNewAppropriateness()){
                String entrustType = "4";
                if(productType == 16386){
                    entrustType = "3";
                }
                AppropriatenessFlow.getInstance().start(this, this, productInfo.getProductCode(), null,null, "4", entrustType, "2");
            }else{
                submitEntrust(null);
            }
        }else{
            promptTrade(tradePacket.getMessage());
        }
    }

    private void onEntrustResponse(TradePacket tradePacket){
        if (tradePacket.isOk()) {
            final String contractNo = tradePacket.getString(0, "1042");
            String temp = tradePacket.getString(0, "1208");
            if(temp != null){
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.setTitle("提示");
                confirmDialog.setContentText(temp);
                confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        sequence++;
                        submitEntrust(null);
                    }
                });
                confirmDialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        clearAmount();
                    }
                });
                confirmDialog.showIn(this);
            } else {
                promptTrade("委托请求提交成功。合同号为：" + contractNo);
                clearAmount();
            }
        } else {
            promptTrade(tradePacket.getMessage());
        }
    }

    private void onProductDetailResponse(TradePacket tradePacket) {
        if(tradePacket.isOk()){
            if(tradePacket.getRowCount() == 0){
                return;
            }
            String conclusion = tradePacket.getString(0, "1819");
            String risk = tradePacket.getString(0, "1021");
            String ratio = tradePacket.getString(0, "1862");
            String contractType = tradePacket.getString(0, "1043");

            shareholderCode = tradePacket.getString(0, "1090");
            fundAccount = tradePacket.getString(0, "1115");

            String expireIncome = tradePacket.getString(0, "1864");
            String expireDate = tradePacket.getString(0, "1865");
            String exitType = tradePacket.getString(0, "1866");
            String entrustList = tradePacket.getString(0, "1867");
            needAppropriateness = tradePacket.getString(0, "1863") != null && tradePacket.getString(0, "1863").equals("1");
            branchCode = tradePacket.getString(0, "1800");

            if(entrustList != null) {
                orderItems = parseOrderItems(entrustList);
            }
            showOrderItems();
        }
    }

    private void onSubscribeResponse(TradePacket tradePacket) {
        if (tradePacket.isOk()) {
            promptTrade(tradePacket.getString(0, "1208"));
        }
    }

    // 以 \u0002 分隔，每 4 段为一项
    public static ArrayList<OtcEntrust.OtcEntrustItem> parseOrderItems(String entrustText) {
        ArrayList<OtcEntrust.OtcEntrustItem> result = new ArrayList<>();
        String[] question = entrustText.split("\\" + (char)2, -1);
        final int length = question.length;
        for (int j = 0, max = length / 4; j < max; j++) {
            OtcEntrust.OtcEntrustItem item = new OtcEntrust.OtcEntrustItem();
            item.name = question[j * 4 + 0];
            item.code = question[j * 4 + 1];
            item.type = question[j * 4 + 2];
            item.url = question[j * 4 + 3];
            result.add(item);
        }
        return result;
    }

    private void subscribeProduct(OtcEntrust.OtcEntrustItem item) {
        if(!TradeUtils.isLoggedIn()){
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12384");
        tradePacket.setString("1090", Functions.nonNull(shareholderCode));
        tradePacket.setString("1115", Functions.nonNull(fundAccount));
        tradePacket.setString("1868", Functions.nonNull(item.code));
        tradePacket.setString("1800", Functions.nonNull(branchCode));
        tradePacket.setString("2315","2");
        CryptoPacket[] cryptoList = new CryptoPacket[1];
        cryptoList[0] = new CryptoPacket(tradePacket.getData());
        subscribeRequest = new TradeRequest(cryptoList);
        registRequestListener(subscribeRequest);
        sendRequest(subscribeRequest, true);
    }

    private void onItemClick(Object item) {
        OtcEntrust.OtcEntrustItem otcItem = (OtcEntrust.OtcEntrustItem)item;
        if(otcItem.type.equals("0")) {
            subscribeProduct(otcItem);
        } else if(otcItem.type.equals("1")) {
            TradeBrowser.open(this, otcItem.url);
        }
    }

    @Override
    public void onError(String msg) {
        if(msg != null){
            promptTrade(msg);
        }
    }

    @Override
    public void onResult(String answer) {
        submitEntrust(answer);
    }

    @Override
    public void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }
}
