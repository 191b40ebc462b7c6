package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.ui.cache.TransferCache;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.cashbao.SignRecord;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.SoftKeyboard;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

/* 交易界面-新股申购 */
public class NewStockEntrust extends TradeTableBaseFragment {

    private EditText priceInput, countInput;
    EditText codeInput;
    private TextView nameView;

    private Button submitButton;
    Hashtable<String, String> agreementHashtable;
    Hashtable<String, String> signedHashtable;
    String stockCode;
    SoftKeyboard inputAssistant;
    PopupWindow tipPopup;
    private String marketType = "3";
    private TextView availableCountView, analyseView, tipView, agreementView;
    boolean hasStockInfo = false;
    private String maxAmount;
    private String shareholderAccount;
    /** 可申购额度提示 */
    private TextView signedStatusView;
    private ArrayList<SignRecord> signRecords;
    private TradeRequest signRequest;
    TradeRequest maxCountRequest;
    TradeRequest orderCheckRequest;
    TradeRequest orderRequest;

    /** 是否开通了新股申购功能 */
    private boolean subscriptionEnabled = false;
    private TradeRequest signCheckRequest = null;
    private TradeRequest agreementRequest = null;
    private TradeRequest privateAgreementRequest = null;

    public NewStockEntrust() {
    }

    public NewStockEntrust(int type) {
        super(type);
    }

    @Override
    public void initData() {
        sortEnabled = true;
    }

    @Override
    public TradePacket wrapRequest(TradePacket request) {
        request.put("1036", "").
                put("1022", "").
                put("1023", "").
                put("1206", "").
                put("1277", "").
                put("2315", "4").
                put("1972", "");
        return request;
    }

    @Override
    public void initViews() {
        subscriptionEnabled = getResources().getBoolean(R.bool.NEWSHARESUBSCRIPTION);// 是否开启新股申购
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.trade_new_stock_entrust, null);
        setContentView(layout);
        bindViews(layout);
        loadColumnSet();
        bindListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case 1:
            getActivity().finish();
            break;
        case 2:
            if (subscriptionEnabled) {
                requestAgreement("1", 8);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onResponseParsed(TradePacket request, NetRequest netRequest) {
        // 从缓存中取出其他界面传来的代码、名称、价格
        String code = TransferCache.getInstance().getCode();
        if (code != null) {
            codeInput.setText(code);
            TransferCache.getInstance().setCode(null);
        }
        String name = TransferCache.getInstance().getName();
        if (name != null) {
            nameView.setText(name);
            TransferCache.getInstance().setName(null);
        }
        String price = TransferCache.getInstance().getPrice();
        if (price != null) {
            priceInput.setText(price);
            TransferCache.getInstance().setPrice(null);
        }
    }

    private void disableSoftKeyboard(EditText edit) {
        if (Build.VERSION.SDK_INT <= 10) {
            edit.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager
                    .LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod(
                        "setSoftInputShownOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(edit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadColumnSet() {
        disableSoftKeyboard(codeInput);
        inputAssistant = new SoftKeyboard(getActivity(), getActivity(), codeInput, null);
        inputAssistant.hide();
        codeInput.setOnTouchListener(new CodeTouchListener(this));
        codeInput.setOnFocusChangeListener(new CodeFocusListener(this));
    }

    final void adjustNameColumn() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.newstock_tip_popwin, null);
        ImageView x = (ImageView) layout.findViewById(R.id.img_x);
        x.setOnClickListener(new TipCloseListener(this));
        tipPopup = new PopupWindow();
        tipPopup.setBackgroundDrawable(getResources().getDrawable(R.color.popwinbackg));
        tipPopup.setFocusable(true);
        tipPopup.setOutsideTouchable(true);
        tipPopup.setWidth(rootView.getWidth() * 2 / 3);
        tipPopup.setHeight(rootView.getHeight() * 7 / 12);
        tipPopup.setContentView(layout);

    }

    private void bindViews(View layout) {
        if (layout != null) {
            signedStatusView = (TextView) layout.findViewById(R.id.tv_sged);
            codeInput = (EditText) layout.findViewById(R.id.et_code);
            nameView = (TextView) layout.findViewById(R.id.tv_name);
            priceInput = (EditText) layout.findViewById(R.id.et_price);
            countInput = (EditText) layout.findViewById(R.id.et_count);
            availableCountView = (TextView) layout
                    .findViewById(R.id.tv_ava_count);
            submitButton = (Button) layout.findViewById(R.id.btn);
            analyseView = (TextView) layout.findViewById(R.id.tv_analyse);
            tipView = (TextView) layout.findViewById(R.id.tv_tip);
            agreementView = (TextView) layout.findViewById(R.id.tv_agreement);
            if (subscriptionEnabled) {
                agreementView.setVisibility(View.VISIBLE);
            }
        }

    }

    private void bindListeners() {
        analyseView.setOnClickListener(new AnalyseClickListener(this));
        tipView.setOnClickListener(new TipClickListener(this));
        agreementView.setOnClickListener(new AgreementClickListener(this));
        codeInput.addTextChangedListener(new CodeTextWatcher(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));
    }

    public boolean bindContainers() {
        return inputAssistant != null && inputAssistant.isVisible();
    }

    public void setupTable() {
        if (bindContainers()) {
            inputAssistant.hide();
        }
    }

    @Override
    public void requestData() {
        if (subscriptionEnabled) {
            requestPrivateAgreement();
        } else {
            requestMaxCount();
        }
    }

    private void requestMaxCount() {
        TradePacket request = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "12558"
                : "12556");
        CryptoPacket[] requestPackets = { new CryptoPacket(request.getBytes()) };
        maxCountRequest = new TradeRequest(requestPackets);
        registRequestListener(maxCountRequest);
        sendRequest(maxCountRequest, true);
    }

    final void requestOrderCheck() {
        if (!TradeUtils.isLoggedIn() || stockCode == null || stockCode.length() < 6) {
            return;
        }
        TradePacket request = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "12938"
                : "12924").put("1036", stockCode).put("1022", "").put("1023", "").put("1206", "0").put("1277", "1").put("2315", "4").put("1972", "");
        CryptoPacket[] requestPackets = { new CryptoPacket(request.getBytes()) };
        orderCheckRequest = new TradeRequest(requestPackets);
        registRequestListener(orderCheckRequest);
        sendRequest(orderCheckRequest, true);
    }

    final void submitOrder() {
        if (!TradeUtils.isLoggedIn() || stockCode == null || stockCode.length() < 6 || shareholderAccount == null) {
            return;
        }
        TradePacket request = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "12512"
                : "12508").put("1021", marketType).put("1019", shareholderAccount).put("1036", stockCode).put("1041", priceInput.getText().toString())
                .put("1040", countInput.getText().toString());
        CryptoPacket[] requestPackets = { new CryptoPacket(request.getBytes()) };
        orderRequest = new TradeRequest(requestPackets);
        registRequestListener(orderRequest);
        sendRequest(orderRequest, true);
    }

    /** 返回两个额度中较小的一个，无法比较时返回null */
    public String chooseSmallerLimit(String a, String b) {
        if (a != null && !a.equals("") && b != null && !b.equals("")) {
            try {
                double fa = Double.parseDouble(a);
                double fb = Double.parseDouble(b);
                return fa > fb ? b : a;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    final void confirmSubscribe() {
        String hint = "";
        if (stockCode == null || priceInput.getText().toString().equals("")
                || countInput.getText().toString().equals("")) {
            showMessage("  申购代码、申购价格、申购数量都必须填写。");
            return;
        }
        for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
            if (TradeUtils.accounts[i][0].equals(marketType)) {
                if ("1".equals(TradeUtils.accounts[i][2])) {
                    shareholderAccount = TradeUtils.accounts[i][1];
                    break;
                }
                shareholderAccount = TradeUtils.accounts[i][1];
            }
        }
        if (shareholderAccount == null) {
            showMessage("  未匹配到对应的股东账号");
            return;
        }
        if (maxAmount != null && !maxAmount.equals("")
                && !maxAmount.equals("-")
                && Functions.compareNumbers(countInput.getText().toString(), maxAmount).intValue() > 0) {
            hint = "申购数量大于可申购上限，申购可能不成功。\n";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("股东账号: ").append(shareholderAccount).append("\n申购代码: ").append(stockCode).append("\n股票名称: ").append(nameView.getText().toString()).append("\n委托数量: ").append(countInput.getText().toString()).append("\n委托价格: ").append(priceInput.getText().toString()).append("\n").append(hint).append("是否交易？");
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("申购");
        dialog.setContentText(sb.toString());
        dialog.setConfirmButton("申购", new ConfirmOrderListener(this));
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    final void clearForm() {
        nameView.setText("");
        priceInput.setText("");
        countInput.setText("");
        availableCountView.setText(getResources().getString(R.string.new_stock_apply_max_amount, "-"));
        marketType = "3";
        shareholderAccount = null;
        stockCode = null;
        maxAmount = null;
        hasStockInfo = false;
    }

    /** 清空代码输入框、额度提示和表格数据 */
    private void clearInput() {
        codeInput.setText("");
        signedStatusView.setText("");
        tableLayout.clearData();
        tableLayout.postInvalidate();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (rootView != null) {
            clearInput();
            requestMaxCount();
        }

    }

    @Override
    public void onTableCreated(TableLayoutGroup group) {
        group.setContentRowHeight(group.getContentHeight() / 5 * 4);
    }

    @Override
    public void fillRow(QueryTable view, int rowId, String[] columnIds, String[] row) {
        String code = view.code;
        hasStockInfo = true;
        shareholderAccount = null;
        codeInput.setText(code == null ? "" : code);
        // 0:1021;1:2323;2:6138;3:1037;4:1116
        Hashtable<String, String> data = getRowData(rowId);
        String limitA = data.get("2323");
        String limitB = data.get("6138");
        marketType = data.get("1021");
        String name = data.get("1037");
        nameView.setText(name == null ? "" : name);
        String price = data.get("1116");
        priceInput.setText(price == null ? "" : price);
        // 取两个额度中较小的一个
        maxAmount = chooseSmallerLimit(limitA, limitB);
        if (maxAmount == null) {
            maxAmount = "-";
            countInput.setText("0");
        } else {
            if (maxAmount.contains(".")) {
                maxAmount = maxAmount.split("\\.")[0];
            }
            countInput.setText(maxAmount);

        }
        availableCountView.setText(getResources().getString(R.string.new_stock_apply_max_amount, maxAmount));
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket packet = ((TradeResponse2) response).getPacket();
        if (CryptoPacket.checkConnected(packet, getActivity())) {
            if (request == maxCountRequest) {// 可申额度查询
                requestPage(true);
                TradePacket parser = TradePacket.parse(packet.getPayload());
                if (!parser.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), parser.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    int nrow = parser.getRowCount();
                    String fundMoneyMax = "";
                    String bondMoneyMax = "";
                    if (nrow > 0) {
                        for (int i = 0; i < nrow; i++) {
                            String market = parser.getString(i, "1021") == null ? "" : parser.getString(i, "1021").trim();
                            String maxAmount2 = parser.getString(i, "1060") == null ? "" : parser.getString(i, "1060").trim();
                            if (market.equals("3")) {
                                fundMoneyMax = maxAmount2;
                            } else if (market.equals("2")) {
                                bondMoneyMax = maxAmount2;
                            }
                        }
                    }
                    signedStatusView.setText(getResources().getString(R.string.new_stock_apply_max_hint, TextUtils.isEmpty(fundMoneyMax) ? "0" : fundMoneyMax, TextUtils.isEmpty(bondMoneyMax) ? "0" : bondMoneyMax));
                }
            } else if (request == orderCheckRequest) {// 查询申购代码对应的名称、价格和最大可申购数量
                TradePacket parser = TradePacket.parse(packet.getPayload());
                if (!parser.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), parser.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    int row = parser.getRowCount();
                    if (row == 0) {
                        availableCountView.setText(getResources().getString(R.string.new_stock_apply_max_amount, "-"));
                    }
                    if (row > 0) {
                        // 0:1021;1:2323;2:6138;3:1037;4:1116
                        String limitA = parser.getString(0, "2323");
                        String limitB = parser.getString(0, "6138");
                        marketType = parser.getString(0, "1021");
                        String name = parser.getString(0, "1037");
                        nameView.setText(name == null ? "" : name);
                        String price = parser.getString(0, "1116");
                        priceInput.setText(price == null ? "" : price);
                        // 取两个额度中较小的一个
                        maxAmount = chooseSmallerLimit(limitA, limitB);
                        if (maxAmount == null) {
                            maxAmount = "-";
                            countInput.setText("0");
                        } else {
                            if (maxAmount.contains(".")) {
                                maxAmount = maxAmount.split("\\.")[0];
                            }
                            countInput.setText(maxAmount);

                        }
                        availableCountView.setText(getResources().getString(R.string.new_stock_apply_max_amount, maxAmount));
                    }
                }
            } else if (request == orderRequest) {// 申购请求
                TradePacket parser = TradePacket.parse(packet.getPayload());
                if (!parser.isSuccess()) {
                    showMessage(parser.getMessage());
                } else {
                    int row = parser.getRowCount();
                    if (row > 0) {
                        showMessage("申购成功，委托编号：" + parser.getString(0, "1042"));
                    }
                }
            } else if (request == privateAgreementRequest) {
                TradePacket parser = TradePacket.parse(packet.getPayload());
                if (!parser.isSuccess()) {
                    showMessage(parser.getMessage());
                } else {
                    int status = parser.getInt(0, "1863");
                    String message = parser.getString(0, "1208");
                    if (status == 0) {
                        showSignWarn(message);
                    } else if (status == 1) {
                        requestMaxCount();// 可申购额度
                    }
                }
            } else if (request == agreementRequest) {
                TradePacket parser = TradePacket.parse(packet.getPayload());
                if (!parser.isSuccess()) {
                    showMessage(parser.getMessage());
                } else {
                    String requestFuncId = (String) request.getTag();
                    int size = parser.getRowCount();
                    if (requestFuncId.equals("1") || requestFuncId.equals("2")) {
                        signedHashtable = null;
                        if (size > 0) {
                            Hashtable<String, String>[] hashtables = parser.getRows();
                            if (hashtables != null && hashtables.length == 1) {
                                signedHashtable = hashtables[0];
                            }
                        }
                        int status = parser.getInt(0, "1863");
                        String name = parser.getString(0, "1864");
                        String content = parser.getString(0, "1865");
                        if (requestFuncId.equals("1")) {
                            if (status == 0 && signedHashtable != null) {
                                openSignActivity(signedHashtable);
                            }
                        } else if (signedHashtable != null) {
                            handleSignStatus(signedHashtable);
                        }
                    } else if (requestFuncId.equals("0")) {
                        if (size > 0) {
                            Hashtable<String, String>[] hashtables = parser.getRows();
                            if (hashtables != null && hashtables.length == 1) {
                                agreementHashtable = hashtables[0];
                            }
                        }
                        int status = parser.getInt(0, "1863");
                        String name = parser.getString(0, "1864");
                        String content = parser.getString(0, "1865");
                        if (status == 0) {// 1863
                            content = "您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！".equals(content) ? content
                                    : "您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！";
                            showSignDialog(requestFuncId, content);
                        } else if (status == 1) {
                            requestAgreement("1", 8);
                        }
                    }
                }
            } else if (request == signCheckRequest) {
                TradePacket parser = TradePacket.parse(packet.getPayload());
                if (!parser.isSuccess()) {
                    showMessage(parser.getMessage());
                } else {
                    String message = parser.getString(0, "1208");
                    showConfirmDialog(message);
                }
            } else if (request == signRequest) {
                TradePacket parser = TradePacket.parse(packet.getPayload());
                if (!parser.isSuccess()) {
                    showMessage(parser.getMessage());
                } else {
                    String message = parser.getString(0, "1208");
                    showMessage(message);
                }
            }
        }
    }

    public void showConfirmDialog(String hint) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(getString(R.string.warn));
        confirmDialog.setContentText(hint);
        confirmDialog.setConfirmButton(getString(R.string.confirm), new SubscribeConfirmListener(this));
        confirmDialog.showIn(getActivity());
    }

    private void requestSign(SignRecord record, String signType, String callARG) {
        // 1864 signType
        // 1868 signValue
        // 1800 callARG
        String request = String.valueOf(12378);
        String v1 = Functions.toSafeString(signType);
        String v2 = Functions.toSafeString(record.value);
        String v3 = Functions.toSafeString(callARG);

        TradePacket tradeRequest = TradeUtils.createPacket(request).put("1864", v1).put("1868", v2).put("1800", v3);
        CryptoPacket[] requestPackets = { new CryptoPacket(tradeRequest.getBytes()) };
        signRequest = new TradeRequest(requestPackets);
        registRequestListener(signRequest);
        sendRequest(signRequest, true);
    }

    private void requestAgreement(String requestType, int protocolType) {
        TradePacket tradeRequest = TradeUtils.createPacket("12376").put("1026", protocolType);
        CryptoPacket[] requestPackets = { new CryptoPacket(tradeRequest.getBytes()) };
        agreementRequest = new TradeRequest(requestPackets);
        registRequestListener(agreementRequest);
        agreementRequest.setTag((Object) requestType);
        sendRequest(agreementRequest, true);
    }

    private void openSignActivity(Hashtable<String, String> data) {
        String hint = Functions.toSafeString(data.get("1863"));
        if (hint.equals("1")) {
            showMessage("\t\t已签署");
        } else {
            // 是否允许签约
            String permitSign = Functions.toSafeString(data.get("1871"));
            if (permitSign.equals("0")) {
                showMessage("不允许签约");
            } else {
                String signId = Functions.toSafeString(data.get("1021"));
                Functions.toSafeString(data.get("1862"));
                Functions.toSafeString(data.get("1043"));
                String hotspotId = Functions.toSafeString(data.get("1819"));
                String caption = Functions.toSafeString(data.get("1090"));
                String name = Functions.toSafeString(data.get("1115"));
                String protocol = Functions.toSafeString(data.get("1864"));
                String prompt = Functions.toSafeString(data.get("1865"));
                Functions.toSafeString(data.get("1866"));
                String desc = Functions.toSafeString(data.get("1867"));
                String callBack = Functions.toSafeString(data.get("1800"));
                String limits = Functions.toSafeString(data.get("6007"));
                String capital = Functions.toSafeString(data.get("6008"));

                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 12376);
                bundle.putString("id_fundcode", caption);
                bundle.putString("id_fundcompany", name);
                bundle.putString("id_document", desc);
                bundle.putString("id_callARG", callBack);
                bundle.putString("id_protocol", protocol);
                bundle.putString("id_prompttext", prompt);
                bundle.putString("id_signtype", hotspotId);
                bundle.putString("id_accounttype", signId);
                bundle.putString("id_limits", limits);
                bundle.putString("id_captial", capital);
                Intent intent = new Intent(getActivity(), CashBaoElectronSign.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        }
    }

    private void requestPrivateAgreement() {
        TradePacket request = TradeUtils.createPacket("12796").put("1026", 2);
        CryptoPacket[] requestPackets = { new CryptoPacket(request.getBytes()) };
        privateAgreementRequest = new TradeRequest(requestPackets);
        registRequestListener(privateAgreementRequest);
        sendRequest(privateAgreementRequest, true);
    }

    private void handleSignStatus(Hashtable<String, String> data) {
        String signType = Functions.toSafeString(data.get("1864"));
        String allSign = Functions.toSafeString(data.get("1867"));
        String callARG = Functions.toSafeString(data.get("1800"));
        if (allSign != null) {
            signRecords = parseSignRecords(allSign);
        }
        if (signRecords == null || signRecords.isEmpty()) {
            return;
        }
        int pos = 0;
        SignRecord record = signRecords.get(pos);
        if (record.status.equals("0")) {
            requestSign(record, signType, callARG);
        } else if (record.status.equals("1")) {
        }

    }

    /** 提示尚未签署协议 */
    private void showSignWarn(String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(message);
        dialog.setConfirmButton("马上签署", new SignNowListener(this));
        dialog.setCancelButton("稍后签署", new SignLaterListener(this));
        dialog.setCancelable(false);
        dialog.showIn(getActivity());
    }

    private void showSignDialog(String signType, String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(message);
        dialog.setConfirmButton("马上签署", new SignNowWithTextListener(this, signType));
        dialog.setCancelButton("稍后签署", new SignLaterWithTextListener(this));
        dialog.setCancelable(false);
        dialog.showIn(getActivity());
    }

    /** 将以\u0002分隔的签约信息解析为签约记录列表 */
    private ArrayList<SignRecord> parseSignRecords(String text) {
        ArrayList<SignRecord> list = new ArrayList<>();
        // 每4项一组
        char splitter = '\u0002';
        final String mask = "\\" + String.valueOf(splitter);
        String[] tokens = text.split(mask, -1);
        int num = tokens.length / 4;
        for (int i = 0; i < num; i++) {
            SignRecord signRecord = new SignRecord();
            signRecord.name = tokens[i * 4 + 0];
            signRecord.value = tokens[i * 4 + 1];
            signRecord.status = tokens[i * 4 + 2];
            signRecord.extra = tokens[i * 4 + 3];
            list.add(signRecord);
        }
        return list;
    }

    /** 代码框触摸：弹出自定义键盘 */
    static class CodeTouchListener implements View.OnTouchListener {
        private final NewStockEntrust screen;

        CodeTouchListener(NewStockEntrust screen) {
            this.screen = screen;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            screen.inputAssistant.show();
            screen.inputAssistant.attachTo(screen.codeInput);
            screen.codeInput.requestFocus();
            screen.inputAssistant.setCursorFromX(event.getX());
            return true;
        }
    }

    /** 代码框获得焦点时显示自定义键盘，失去焦点时收起 */
    static class CodeFocusListener implements View.OnFocusChangeListener {
        private final NewStockEntrust screen;

        CodeFocusListener(NewStockEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final SoftKeyboard keyboard = screen.inputAssistant;
            if (hasFocus) {
                keyboard.attachTo(screen.codeInput);
                keyboard.show();
                keyboard.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {
                    @Override
                    public void onDismiss() {
                        keyboard.hide();
                    }
                });
            } else {
                keyboard.hide();
            }
        }
    }

    /** 关闭温馨提示弹窗 */
    static class TipCloseListener implements View.OnClickListener {
        private final NewStockEntrust screen;

        TipCloseListener(NewStockEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            if (screen.tipPopup != null) {
                screen.tipPopup.dismiss();
            }
        }
    }

    /** 新股分析：打开新股分析网页 */
    static class AnalyseClickListener implements View.OnClickListener {
        private final NewStockEntrust screen;

        AnalyseClickListener(NewStockEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            String url = AppPreferences.getInstance(screen.getActivity()).getString("NEW_STOCK_URL");
            if (TextUtils.isEmpty(url)) {
                url = screen.getResources().getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL);
            }
            Bundle bundle = new Bundle();
            bundle.putString("nexturl", url);
            bundle.putString("names", screen.getResources().getString(R.string.new_stock_analyse));
            Intent intent = new Intent(screen.getActivity(), NewStockBrowerActivity.class);
            intent.putExtras(bundle);
            screen.startActivity(intent);
        }
    }

    /** 温馨提示：第一次点击时创建弹窗，然后显示 */
    static class TipClickListener implements View.OnClickListener {
        private final NewStockEntrust screen;

        TipClickListener(NewStockEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            if (screen.tipPopup == null) {
                screen.adjustNameColumn();
            }
            screen.tipPopup.showAtLocation(screen.rootView, Gravity.CENTER, 0, 0);
        }
    }

    /** 协议签署：查询新股申购协议(类型8)的签署状态 */
    static class AgreementClickListener implements View.OnClickListener {
        private final NewStockEntrust screen;

        AgreementClickListener(NewStockEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            screen.requestAgreement("2", 8);
        }
    }

    /** 代码输入满6位时查询名称、价格和可申购数量，否则清空表单 */
    static class CodeTextWatcher implements TextWatcher {
        private final NewStockEntrust screen;

        CodeTextWatcher(NewStockEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 6) {
                screen.stockCode = s.toString();
                if (screen.hasStockInfo) {
                    // 点击表格行时已填好名称、价格、数量
                    screen.hasStockInfo = false;
                } else {
                    screen.requestOrderCheck();
                }
            } else {
                screen.clearForm();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /** 申购按钮 */
    static class SubmitClickListener implements View.OnClickListener {
        private final NewStockEntrust screen;

        SubmitClickListener(NewStockEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            screen.confirmSubscribe();
        }
    }

    /** 确认申购：发送委托后清空代码 */
    static class ConfirmOrderListener implements ConfirmDialog.ConfirmListener {
        private final NewStockEntrust screen;

        ConfirmOrderListener(NewStockEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onListener() {
            screen.submitOrder();
            screen.codeInput.setText("");
        }
    }

    /** 提示确认后进入申购确认 */
    static class SubscribeConfirmListener implements ConfirmDialog.ConfirmListener {
        private final NewStockEntrust screen;

        SubscribeConfirmListener(NewStockEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onListener() {
            screen.confirmSubscribe();
        }
    }

    /** 马上签署：先查询电子签名约定书的签署状态 */
    static class SignNowListener implements ConfirmDialog.ConfirmListener {
        private final NewStockEntrust screen;

        SignNowListener(NewStockEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onListener() {
            screen.requestAgreement("0", 0);
        }
    }

    /** 稍后签署：未签署不能使用本界面 */
    static class SignLaterListener implements ConfirmDialog.ConfirmListener {
        private final NewStockEntrust screen;

        SignLaterListener(NewStockEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onListener() {
            screen.getActivity().finish();
        }
    }

    /** 马上签署：按签署类型打开对应协议的签署界面 */
    static class SignNowWithTextListener implements ConfirmDialog.ConfirmListener {
        private final NewStockEntrust screen;
        private final String signType;

        SignNowWithTextListener(NewStockEntrust screen, String signType) {
            this.screen = screen;
            this.signType = signType;
        }

        @Override
        public void onListener() {
            if ("8".equals(signType)) {
                screen.openSignActivity(screen.signedHashtable);
            } else if ("0".equals(signType)) {
                screen.openSignActivity(screen.agreementHashtable);
            }
        }
    }

    /** 稍后签署：未签署不能使用本界面 */
    static class SignLaterWithTextListener implements ConfirmDialog.ConfirmListener {
        private final NewStockEntrust screen;

        SignLaterWithTextListener(NewStockEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onListener() {
            screen.getActivity().finish();
        }
    }

}
