/*
 * Tender-offer entry screen that either declares or releases a tender offer, depending on the
 * "type" argument. Typing a six-character code sends a quote lookup (protocol 3333). Its reply
 * fills the offer name, subject code, offer price and end date, picks a default shareholder
 * account, and chains a second lookup (protocol 2939) for the subject's name, which is resent on
 * timeout or error. Picking an account in declaration mode queries the available quantity, and the
 * quick-fill buttons turn it into lots of 100. Confirm validates the inputs, shows a dialog, and
 * submitEntrust sends the trade packet using the shared accountNo and marketCode. Every reply
 * comes through handleResponse, which dispatches on the request's identity or on the protocol
 * number.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TenderOfferEntrustFragment extends DelegateFragment implements View.OnClickListener {

    private View rootView;

    private DropDownEditTextView accountSpinner;

    private DropDownEditTextView natureSpinner;

    private EditText codeEdit;

    private TextView nameView;

    private EditText priceEdit;

    private EditText numberEdit;

    /**
     * Its text changes with the mode and is reused as the quantity row label in the confirm
     * dialog.
     */
    private TextView numberLabel;

    private TextView avaCountView;

    private TextView subjectView;

    private TextView subjectCodeView;

    private TextView offerPriceView;

    private TextView endDateView;

    private Button minusButton;

    private Button plusButton;

    private Button allButton;

    private Button halfButton;

    private Button thirdButton;

    private Button confirmButton;

    private Button chooseButton;

    /**
     * Whether this row is visible decides whether the price is validated, shown in the dialog and
     * sent with the order.
     */
    private View priceLayout;

    private View priceDivider;

    /**
     * Hidden by resetForm and shown only after a quote reply with a usable name.
     */
    private View infoLayout;

    // 页面类型
    private int tradeType = 4099;

    // 股东列表
    private String[][] accountList = TradeUtils.accounts;

    /**
     * Shareholder account used for the next submission. It is set by the default-account search or
     * by a spinner change, and selectDefaultAccount never clears it, so an earlier value survives
     * its search.
     */
    private String accountNo = "";

    /**
     * Market code sent with the order. It changes only when the spinner reports an item change or
     * when an account reply arrives, not in selectDefaultAccount.
     */
    private String marketCode = "";

    /**
     * Retries left for the subject-detail lookup. It is reset to 2 on each successful quote reply,
     * so one lookup gets at most three attempts in total.
     */
    private int retryCount = 2;

    /**
     * Set from the "bjs_type" argument. It hides the choose button in declaration mode and gates
     * the swap between the 股转A and 京A account labels.
     */
    private boolean bjsType = false;

    /**
     * The stored request objects let handleResponse tell replies apart by identity, so a reply to
     * a request that has since been replaced matches none of them.
     */
    private TradeRequest submitRequest = null;

    private TradeRequest queryRequest = null;

    private TradeRequest accountRequest = null;

    /**
     * Kept so that timeouts and exceptions can recognise the detail lookup and resend it using its
     * tag.
     */
    private BatchRequest stockInfoRequest = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view lookups in initViews need the inflated root, so it must be assigned before
        // initViews runs, and initViews must run before listeners are bound.
        rootView = inflater.inflate(R.layout.three_trade_tender_offer_entrust_layout, container, false);
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Any result carrying a "stock_vo" extra fills the code
        // field.
        if (data != null) {
            StockVo v = data.getParcelableExtra("stock_vo");
            if (v != null) {
                // Clearing first fires the text watcher with an empty string, which resets the
                // form. Setting the code afterwards drops its first two characters, and if six
                // remain the watcher sends a fresh quote lookup.
                clearCode();
                codeEdit.setText(v.getCode().substring(2));
            }
        }
    }

    @Override
    public void handleResponse(final NetRequest request, NetResponse response) {
        // The base class sees the reply first. A null reply or a trade reply whose connection
        // check fails is then dropped without touching the UI.
        super.handleResponse(request, response);
        if (response == null) {
            return;
        }
        if (response instanceof TradeResponse2) {
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getCryptoPacket();
            boolean valid = CryptoPacket.checkConnected(cryptoPacket, getActivity());
            if (!valid) {
                return;
            }
            TradePacket pack = TradePacket.parse(cryptoPacket.getPayload());
            if (request == accountRequest) {
                // 查询股东信息
                if (!pack.isSuccess()) {
                    nameView.setText("");
                    showToast(pack.getErrorMessage());
                    return;
                }
                if (pack.getCount() > 0) {
                    // 选择股东信息
                    if (TextUtils.isEmpty((pack.getValue(0, "1036")))) {
                        return;
                    }
                    marketCode = Functions.nonNull(pack.getValue(0, "1021"));
                    // 默认选择开户市场
                    if (accountList != null) {
                        for (int i = accountList.length - 1; i >= 0; i--) {
                            if (accountList[i][0].equals(marketCode)) {
                                String accountFlag = accountList[i][2];
                                if (accountFlag != null && accountFlag.equals("1")) {
                                    accountNo = accountList[i][1];
                                    break;
                                } else {
                                    accountNo = accountList[i][1];
                                }
                            }
                        }
                    }
                    ArrayList<String> accounts = accountSpinner.getDataList();
                    for (int i = 0; i < accounts.size(); i++) {
                        if (accounts.get(i).contains(accountNo)
                                && accounts.get(i).contains(TradeUtils.getMarketName(marketCode))) {
                            accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                            break;
                        }
                    }
                    String name = Functions.nonNull(pack.getValue(0, "1037"));
                    nameView.setText(name);
                    return;
                }
            } else if (request == queryRequest) {
                if (!pack.isSuccess()) {
                    showToast(pack.getErrorMessage());
                    return;
                }
                if (pack.getCount() > 0) {
                    String ava = Functions.nonNull(pack.getValue(0, "1061"));
                    if (TextUtils.isEmpty(ava)) {
                        ava = "--";
                    }
                    if (ava.contains(".")) {
                        ava = ava.substring(0, ava.indexOf("."));
                    }
                    avaCountView.setText(ava);
                }
            } else if (request == submitRequest) {
                if (!pack.isSuccess()) {
                    showMessage(pack.getErrorMessage());
                    return;
                }
                showMessage("委托请求提交成功。合同号为："+pack.getValue(0,"1042"));
            }
        } else {
            // Any reply that is not a trade reply is treated as a quote packet and routed by its
            // protocol number.
            ResponsePacket resp = (ResponsePacket) response;
            ResponsePacket.Payload p = resp.getPayload();
            if (p == null) {
                return;
            }
            if (p.protocol == 3333) {
                if (p.data == null || p.data.length <= 0) {
                    return;
                }
                PacketReader reader = new PacketReader(p.data);
                // 价格小数位数
                int decimal = reader.readByte();
                // The reads must follow the packet layout exactly, so skipped fields are still
                // read to advance the reader. Adding or removing a read shifts every later field.
                reader.readByte();
                reader.readLong();
                reader.readString();
                // 名称
                String name = reader.readString();
                // A blank or "--" name means the code is not a known offer, so the form stays as
                // it is and no detail lookup is chained.
                if (TextUtils.isEmpty(name) || "--".equals(name)) {
                    return;
                }
                // 证券代码
                String subjectCode = reader.readString();
                reader.readByte();
                reader.readLong();
                int offerFlag = reader.readByte();
                reader.readPackedLong();
                // 截止日期
                long endDate = reader.readPackedLong();
                long price = reader.readPackedLong();
                long priceLimit = reader.readPackedLong();
                reader.readPackedLong();
                reader.close();
                nameView.setText(name);
                subjectCodeView.setText(subjectCode);
                // 选择市场
                selectDefaultAccount();
                // When offerFlag is 1 the offer price is used; any other value falls back to the
                // price limit. Both the display and the editable price get the value, formatted
                // with the decimal count read at the start of the packet.
                if (offerFlag == 1) {
                    offerPriceView.setText(QuoteFormatter.formatFixedLong(price,decimal));
                    priceEdit.setText(QuoteFormatter.formatFixedLong(price,decimal));
                } else {
                    offerPriceView.setText(QuoteFormatter.formatFixedLong(priceLimit,decimal));
                    priceEdit.setText(QuoteFormatter.formatFixedLong(priceLimit,decimal));
                }
                endDateView.setText(formatDate(endDate));
                infoLayout.setVisibility(View.VISIBLE);
                // The retry budget is restored before the chained lookup, so retries used by an
                // earlier code do not carry over.
                retryCount = 2;
                requestStockDetail(subjectCode);
            } else if (p.protocol == 2939){
                if (p.data == null || p.data.length <= 0) {
                    return;
                }
                PacketReader reader = new PacketReader(p.data);
                // Only the subject name and the byte read after the skipped fields are used. The
                // intermediate reads exist only to step over fields in order.
                reader.readString();
                // 证券名称
                String subjectName = reader.readString();
                reader.readByte();
                reader.readByte();
                reader.readUnsignedShort();
                reader.readInt();
                reader.readInt();
                reader.readInt();
                reader.readInt();
                reader.readInt();
                reader.readByte();
                reader.readInt();
                int gearNumber = reader.readByte();
                reader.close();
                // An empty name leaves the subject view unchanged; resetForm has already cleared
                // it for the current code.
                if (!TextUtils.isEmpty(subjectName)) {
                    subjectView.setText(subjectName);
                }
                // 类型为3时将股转A切换为京A
                if (gearNumber == 3 && AppConfig.isSupportBjStockExchange()
                        && !TradeUtils.hasBeijingAccount() && bjsType) {
                    accountSpinner.replaceItem("股转A","京A");
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // Only the detail lookup is retried, using the subject code stored as its tag. With
        // retryCount at 2, the first two timeouts each resend and the third shows the toast. Other
        // requests show the toast at once.
        if (stockInfoRequest == request && retryCount > 0) {
            retryCount--;
            requestStockDetail((String) request.getTag());
            return;
        }
        showToast("网络请求超时，请稍候再试。");
    }

    @Override
    public void netException(NetRequest request, Exception ex) {
        super.netException(request, ex);
        // Same retry rule as for timeouts, and it spends the same counter, so timeouts and
        // exceptions together allow at most two resends.
        if (stockInfoRequest == request && retryCount > 0) {
            retryCount--;
            requestStockDetail((String) request.getTag());
            return;
        }
        showToast("网络请求异常，请稍候再试。");
    }

    private void bindListeners() {
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly six characters triggers the quote lookup. Any other length, including an
                // edit that removes one character, clears every derived field but leaves the code
                // text itself.
                if (s.length() == 6) {
                    requestStockInfo(s.toString());
                } else {
                    resetForm();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        halfButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
    }

    private void initViews() {
        // Without arguments the screen stays in declaration mode (4099) with bjsType false.
        Bundle arg = getArguments();
        if (arg != null) {
            tradeType = arg.getInt("type", 4099);
            bjsType = arg.getBoolean("bjs_type");
        }
        accountSpinner = rootView.findViewById(R.id.sp_account);
        codeEdit = rootView.findViewById(R.id.et_code);
        priceEdit = rootView.findViewById(R.id.etPrice);
        numberEdit = rootView.findViewById(R.id.et_number);
        numberEdit.setFocusable(true);
        numberEdit.setFocusableInTouchMode(true);
        nameView = rootView.findViewById(R.id.tv_name);
        avaCountView = rootView.findViewById(R.id.tv_ava_count);
        numberLabel = rootView.findViewById(R.id.tv_number);
        TextView priceLabel = rootView.findViewById(R.id.tvPrice);
        subjectView = rootView.findViewById(R.id.tvSubject);
        subjectCodeView = rootView.findViewById(R.id.tvSubjectCode);
        offerPriceView = rootView.findViewById(R.id.tvOfferPrice);
        endDateView = rootView.findViewById(R.id.tvEndData);
        minusButton = rootView.findViewById(R.id.btn_minus);
        plusButton = rootView.findViewById(R.id.btn_plus);
        allButton = rootView.findViewById(R.id.btn_all);
        halfButton = rootView.findViewById(R.id.btn_half);
        thirdButton = rootView.findViewById(R.id.btn_third);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        chooseButton = rootView.findViewById(R.id.btn_choose);
        natureSpinner = rootView.findViewById(R.id.spNature);
        priceLayout = rootView.findViewById(R.id.ll_price);
        priceDivider = rootView.findViewById(R.id.v_price);
        infoLayout = rootView.findViewById(R.id.flInfo);
        // In release mode the bottom quick-fill bar and the choose button are hidden. The hidden
        // choose button keeps its space because it is INVISIBLE, not GONE.
        if (tradeType == 4100) {
            // 要约解除
            numberEdit.setHint("请输入解除数量");
            numberLabel.setText("解除数量");
            confirmButton.setText("要约解除");
            // 隐藏底部按钮栏
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
            chooseButton.setVisibility(View.INVISIBLE);
        } else {
            // 要约申报
            numberEdit.setHint("请输入预售数量");
            numberLabel.setText("预售数量");
            confirmButton.setText("要约申报");
            if (bjsType){
                chooseButton.setVisibility(View.INVISIBLE);
            }
        }
        // 按标志显示或隐藏委托价格
        if (AppConfig.getGtFlag() == 10 ||
                AppConfig.getGtFlag() == 11){
            priceLayout.setVisibility(View.VISIBLE);
            priceDivider.setVisibility(View.VISIBLE);
        } else {
            priceLayout.setVisibility(View.GONE);
            priceDivider.setVisibility(View.GONE);
        }
        // Runs after all views are looked up, because it writes to most of them and fills the
        // nature spinner.
        resetForm();
        // 初始化账号信息
        accountSpinner.setEditable(false);
        accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String str, int position) {
                // The position is used as an index into accountList, so the spinner items must be
                // in the same order as the accounts array.
                marketCode = accountList[position][0];
                accountNo = accountList[position][1];
                // Only declaration mode queries the available quantity. It uses the subject code
                // filled in by the quote reply, and the query is skipped while that code is still
                // empty.
                if (tradeType == 4099) {
                    String code = subjectCodeView.getText().toString();
                    queryAvailableCount(accountNo, code);
                }
            }
        });
        // 选择默认市场
        selectDefaultAccount();
        // 预售性质
        natureSpinner.setEditable(false);
        // 填充预售性质
        fillNatureSpinner();
    }

    private void resetForm() {
        // Clears every field derived from a lookup and refills the nature spinner at position 0.
        // It also swaps 京A back to 股转A under the same conditions that allowed the swap the other
        // way.
        priceEdit.setText("");
        numberEdit.setText("");
        avaCountView.setText("--");
        nameView.setText("");
        endDateView.setText("");
        offerPriceView.setText("");
        subjectView.setText("");
        subjectCodeView.setText("");
        infoLayout.setVisibility(View.GONE);
        fillNatureSpinner();
        if (bjsType && AppConfig.isSupportBjStockExchange() && !TradeUtils.hasBeijingAccount()){
            accountSpinner.replaceItem("京A","股转A");
        }
    }

    private void requestStockDetail(String subjectCode) {
        // The subject code is stored as the request tag so that handleTimeout and netException can
        // resend the same lookup. Each request waits 5000 ms.
        if (TextUtils.isEmpty(subjectCode)) {
            return;
        }
        PacketWriter writer = new PacketWriter(2939);
        writer.writeString("SO" + subjectCode);
        stockInfoRequest = new BatchRequest(writer);
        stockInfoRequest.setTag(subjectCode);
        stockInfoRequest.setTimeout(5000L);
        registRequestListener(stockInfoRequest);
        sendRequest(stockInfoRequest);
    }

    private void selectDefaultAccount() {
        // Market "9" is the preferred market. If none of its accounts matches, the first account's
        // market is used instead.
        String market = "9";
        if (accountList != null) {
            // The list is scanned from the end. Each market-9 row overwrites accountNo, and the
            // scan stops at the first row flagged "1". For rows (9,A,0),(9,B,1),(9,C,0) it sets C,
            // then B, and stops with B. With no flagged row it ends on the lowest-index match, A.
            for (int i = accountList.length - 1; i >= 0; i--) {
                if (accountList[i][0].equals("9")) {
                    String accountFlag = accountList[i][2];
                    if (accountFlag != null && accountFlag.equals("1")) {
                        accountNo = accountList[i][1];
                        break;
                    } else {
                        accountNo = accountList[i][1];
                    }
                }
            }
            if (TextUtils.isEmpty(accountNo) && accountList.length > 0) {
                accountNo = Functions.nonNull(accountList[0][1]);
                market = Functions.nonNull(accountList[0][0]);
            }
        }
        // When the spinner has no items yet, a local list of "marketName account" strings is
        // built. The matching entry is found by both the account number and the market name.
        ArrayList<String> accounts = accountSpinner.getDataList();
        if (accounts == null || accounts.isEmpty()) {
            accounts = new ArrayList<>();
            if (accountList != null) {
                for (int i = 0; i < accountList.length; i++) {
                    accounts.add(TradeUtils.getMarketName(accountList[i][0]) + " " + accountList[i][1]);
                }
            }
        }
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).contains(accountNo) &&
                    accounts.get(i).contains(TradeUtils.getMarketName(market))) {
                accountSpinner.setDataList(accounts, i, true);
                break;
            }
        }
    }

    private void fillNatureSpinner() {
        ArrayList<String> datas = new ArrayList<>();
        // Names are added in array order, so a spinner position is also an index into
        // NewStockTypes.typeCodes when the order is submitted.
        for (int i = 0; i < NewStockTypes.typeNames.length; i++) {
            datas.add(NewStockTypes.typeNames[i]);
        }
        natureSpinner.setDataList(datas, 0, false);
    }

    private void requestStockInfo(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        PacketWriter writer = new PacketWriter(3333);
        // The code sent to the server carries an "SO" prefix on top of the six characters typed.
        writer.writeString("SO" + code);
        writer.writeLong(511L);
        BatchRequest batchRequest = new BatchRequest(writer);
        registRequestListener(batchRequest);
        sendRequest(batchRequest, true);
    }

    private void clearCode() {
        codeEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        // Minus subtracts 100 and stops at zero: "150" becomes 50 and "80" becomes 0. An empty
        // field is left alone.
        if (v.getId() == R.id.btn_minus) {
            String s = numberEdit.getText().toString();
            if (TextUtils.isEmpty(s)) {
                return;
            }
            long number = Long.parseLong(s);
            number = number - 100;
            if (number < 0){
                number = 0;
            }
            numberEdit.setText(String.valueOf(number));
            numberEdit.requestFocus();
            numberEdit.setSelection(String.valueOf(number).length());
        } else if (v.getId() == R.id.btn_plus) {
            // Plus treats an empty field as 0, so the first press gives 100.
            String s = numberEdit.getText().toString();
            if (TextUtils.isEmpty(s)) {
                s = "0";
            }
            long number = Long.parseLong(s);
            number = number + 100;
            numberEdit.setText(String.valueOf(number));
            numberEdit.requestFocus();
            numberEdit.setSelection(String.valueOf(number).length());
        } else if (v.getId() == R.id.btn_all) {
            // "All" copies the available quantity as shown. If none is known ("--" or empty), it
            // writes 0.
            String s = avaCountView.getText().toString();
            numberEdit.requestFocus();
            if (s.isEmpty() || "--".equals(s)) {
                numberEdit.setText("0");
                numberEdit.setSelection(1);
                return;
            }
            numberEdit.setText(s);
            numberEdit.setSelection(s.length());
        } else if (v.getId() == R.id.btn_half) {
            String s = avaCountView.getText().toString();
            numberEdit.requestFocus();
            if (s.isEmpty() || "--".equals(s)) {
                numberEdit.setText("0");
                numberEdit.setSelection(1);
                return;
            }
            long number = Long.parseLong(s);
            // Half is rounded down to whole lots of 100. With 1250 available, 1250/2 = 625, which
            // becomes 600.
            number = number / 2;
            number = number / 100 * 100;
            numberEdit.setText(String.valueOf(number));
            numberEdit.setSelection(String.valueOf(number).length());
        } else if (v.getId() == R.id.btn_third) {
            String s = avaCountView.getText().toString();
            numberEdit.requestFocus();
            if (s.isEmpty() || "--".equals(s)) {
                numberEdit.setText("0");
                numberEdit.setSelection(1);
                return;
            }
            long number = Long.parseLong(s);
            // A third is rounded the same way. With 1250 available, 1250/3 = 416, which becomes
            // 400.
            number = number / 3;
            number = number / 100 * 100;
            numberEdit.setText(String.valueOf(number));
            numberEdit.setSelection(String.valueOf(number).length());
        } else if (v.getId() == R.id.btn_confirm) {
            // The price is required only when its row is visible. The quantity prompt names the
            // action of the current mode.
            String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showToast("请输入要约代码。");
                return;
            }
            String price = priceEdit.getText().toString();
            if (priceLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(price)) {
                    showToast("请输入委托价格。");
                    return;
                }
            }
            String count = numberEdit.getText().toString();
            if (TextUtils.isEmpty(count)) {
                if (tradeType == 4099) {
                    showToast("请输入预售数量");
                } else {
                    showToast("请输入解除数量");
                }
                return;
            }
            // The dialog repeats what will be sent, and the price row appears only when the price
            // is sent. The order goes out only from the confirm button's listener.
            DialogModel model = DialogModel.create();
            model.add("股东账号:", accountNo);
            model.add("要约代码:", code);
            model.add("要约名称:", nameView.getText().toString());
            model.add("证券名称:", subjectView.getText().toString());
            if (priceLayout.getVisibility() == View.VISIBLE) {
                model.add("委托价格:", price);
            }
            model.add(numberLabel.getText().toString() + ":", count);
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("确认" + (tradeType == 4099?"申报":"解除"));
            dialog.setListData(model.getTableList());
            dialog.setConfirmButton(getString((R.string.confirm)), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    submitEntrust();
                }
            });
            dialog.setCancelButton(getResources().getString(R.string.cancel),null);
            dialog.showIn(getActivity());
        } else if (v.getId() == R.id.btn_choose) {
            // Opens the market list for picking an offer code. The chosen stock returns through
            // onActivityResult with request code 0.
            MarketVo vo = new MarketVo("三板要约",true,false,0);
            vo.setCurrentChild(0);
            Bundle b = new Bundle();
            b.putParcelable("market_vo", vo);
            b.putBoolean("isThreeTrade", true);
            Intent it = new Intent(getActivity(), MarketListScreenActivity.class);
            it.putExtras(b);
            startActivityForResult(it, 0);
        }
    }

    private void queryAvailableCount(String shareHolder, String subjectCode) {
        // Returns silently when the user is not logged in or when either the account or the
        // subject code is empty. No request is sent and the count stays as it was.
        if (!TradeUtils.isLoggedIn() || TextUtils.isEmpty(subjectCode) || TextUtils.isEmpty(shareHolder)) {
            return;
        }
        TradePacket reqPack = TradeUtils.createPacket("22032");
        reqPack.put("1026", "1");
        reqPack.put("1019", shareHolder);
        reqPack.put("1036", subjectCode);
        reqPack.put("1206", "0");
        reqPack.put("1277", "1");
        reqPack.put("1972", "");
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(reqPack.toBytes())};
        queryRequest = new TradeRequest(packets);
        queryRequest.setTradePacket(reqPack);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    private void submitEntrust(){
        // When the user is not logged in, the confirmed order is dropped without any message.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket reqPack = TradeUtils.createPacket("22088");
        reqPack.put("1021", marketCode);
        reqPack.put("1019", accountNo);
        reqPack.put("1036", codeEdit.getText().toString());
        reqPack.put("1040", numberEdit.getText().toString());
        // The nature code is the entry in typeCodes at the spinner's selected position, matching
        // the name list built in fillNatureSpinner.
        String nature1 = NewStockTypes.typeCodes[natureSpinner.getSelectedItemPosition()];
        reqPack.put("2477", nature1);
        // Key "1026" separates the two modes: "0" in declaration mode and "1" in release mode.
        if (tradeType == 4099) {
            // 要约申报
            reqPack.put("1026", "0");
        } else {
            // 要约解除
            reqPack.put("1026", "1");
        }
        // 委托价格
        if (priceLayout.getVisibility() == View.VISIBLE) {
            reqPack.put("1041", priceEdit.getText().toString());
        }
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(reqPack.toBytes())};
        submitRequest = new TradeRequest(packets);
        submitRequest.setTradePacket(reqPack);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
        // Clearing the code after sending fires the watcher, which resets the whole form ready for
        // the next entry.
        clearCode();
    }

    public String formatDate(long temp) {
        // Zero shows "--". A value that parses as yyyyMMdd is shown as yyyy/MM/dd, and a value
        // that fails to parse is shown as the raw number.
        if (temp == 0) {
            return "--";
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            Date date = sdf.parse(String.valueOf(temp));
            sdf.applyLocalizedPattern("yyyy/MM/dd");
            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return String.valueOf(temp);
        }
    }
}
