/*
 * Shows one bond quote or inquiry row and lets the user answer it with a click-to-deal order.
 * startBuy and startSell put the row, a title and a type of 3 or 4 into the intent. onCreate reads
 * them, then runs initViews, populateData, bindOperateButton and requestStockInfo in that order:
 * populateData writes into views that initViews has found, and the stock query needs the code that
 * populateData extracts. The query reply selects the matching account in the spinner and fills in
 * the stock name, while the button opens a confirm dialog whose confirm builds and sends the
 * order. handleResponse tells the two replies apart by comparing the request object with
 * queryRequest and orderRequest.
 */
package com.android.dazhihui.ui.delegate.screen.newbond.clickdeal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newbond.AccountSelectView;
import com.android.dazhihui.ui.delegate.screen.newbond.BondUtils;
import com.android.dazhihui.ui.delegate.view.AmountAdjustView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 *
 * 单击成交
 *
 */
public class ClickQuoteActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    /**
     * Assigned in initViews and again when the header hands itself back through getTitle;
     * changeLookFace refreshes it.
     */
    private DzhHeader header;
    private String title;
    /**
     * Row handed in under the intent key "data", whose string keys are field codes. populateData
     * and submitOrder read it without a null check, so the intent must carry it.
     */
    private HashMap<String, String> dataMap;

    /**
     * 账户
     */
    private AccountSelectView accountSpinner;
    private TextView stockCodeView;
    private TextView stockNameView;
    private TextView businessView;
    private TextView amountView;
    private TextView priceView;
    private TextView numberView;

    /**
     * 提交按钮
     */
    private Button operateButton;

    /**
     * 申报价格组
     */
    private Group priceGroup;
    /**
     * Editable quantity. Its text, not the amount field, is what the dialog shows and what
     * submitOrder sends under key 1040.
     */
    private AmountAdjustView amountAdjustView;
    private TextView amountNameView;
    /**
     * Editable price, visible only when bondType is not 3. Its text is sent under key 1041 only in
     * that case.
     */
    private AmountAdjustView priceAdjustView;
    private TextView priceNameView;

    /**
     * 买卖方向，0 为买入
     */
    private int businessType;

    /**
     * 3.报价确认
     * 4.询价确认
     */
    private int bondType;

    /**
     * 账户
     */
    private String accountCode;

    /**
     * Set together with accountCode from one row of TradeUtils.accounts whenever the spinner
     * reports a change: column 0 gives the code and column 1 the name.
     */
    private String accountName;
    private String stockCode;
    /**
     * Quantity and price as listed in the row. The dialog shows price when the price editor is
     * hidden.
     */
    private String amount;
    private String price;

    /**
     * 报价/询价消息编号
     */
    private String entrustNo;

    /**
     * 委托请求
     */
    private TradeRequest orderRequest;

    /**
     * 查询股票信息，检查账户
     */
    private TradeRequest queryRequest = null;


    /**
     * Opens the screen with type 3, which hides the price editor, steps quantity by 1000 and sends
     * function 22174. The direction is not set here; populateData takes it from the row.
     */
    public static void startBuy(Context context, Hashtable tableHashtable, String name_Mark) {
        Intent intent = new Intent(context, ClickQuoteActivity.class);
        intent.putExtra("name_Mark", name_Mark);
        intent.putExtra("data", tableHashtable);
        intent.putExtra("new_bond_type", 3);
        context.startActivity(intent);
    }

    /**
     * Same as startBuy except for type 4, which shows the price editor, starts quantity at 1000
     * with a step of 10, and sends function 22178 with the price.
     */
    public static void startSell(Context context, Hashtable tableHashtable, String name_Mark) {
        Intent intent = new Intent(context, ClickQuoteActivity.class);
        intent.putExtra("name_Mark", name_Mark);
        intent.putExtra("data", tableHashtable);
        intent.putExtra("new_bond_type", 4);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click_quote);
        // Without extras, title stays null and bondType stays 0, so every bondType check takes its
        // non-3 branch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.title = bundle.getString("name_Mark");
            this.dataMap = (HashMap<String, String>) bundle.getSerializable("data");
            this.bondType = bundle.getInt("new_bond_type");
        }
        initViews();
        populateData();
        bindOperateButton();
        requestStockInfo();
    }

    /**
     * 列表中的数据，填充界面
     */
    private void populateData() {
        // The value under key 1036 is shown and later sent by requestStockInfo.
        this.stockCode = Functions.Q(this.dataMap.get("1036"));
        stockCodeView.setText(this.stockCode);
        String typeStr = this.dataMap.get("1026");
        // Direction comes from the numeric key 1026 when it is present. Otherwise the name under
        // 1027 decides: "买入" gives 0 and anything else, including a missing value, gives 1.
        // Integer.parseInt throws on a non-numeric 1026.
        if (TextUtils.isEmpty(typeStr)) {
            // 1027 买卖方向名称
            boolean equals = TextUtils.equals(this.dataMap.get("1027"), "买入");
            this.businessType = equals ? 0 : 1;
        } else {
            this.businessType = Integer.parseInt(typeStr);
        }
        // The flag is passed through BondUtils.invertFlag, and isBuyType and the dialog's
        // direction name use the value that call returns.
        this.businessType = BondUtils.invertFlag(this.businessType);

        // Quantity prefers key 6036 and falls back to 1040 when that is empty; price likewise
        // prefers 3123 over 1041.
        amount = Functions.Q(dataMap.get("6036"));
        if (TextUtils.isEmpty(amount)) {
            // 1040 委托数量
            amount = Functions.Q(this.dataMap.get("1040"));
        }
        amountView.setText(amount);

        price = Functions.Q(dataMap.get("3123"));
        if (TextUtils.isEmpty(price)) {
            // 1041 委托价格
            price = Functions.Q(dataMap.get("1041"));
        }

        priceView.setText(price);
        // The message number prefers key 2447 as it stands and otherwise takes 1042 through
        // Functions.Q. It is shown here and repeated in the confirm dialog.
        String tempId = this.dataMap.get("2447");
        if (TextUtils.isEmpty(tempId)) {
            tempId = Functions.Q(this.dataMap.get("1042"));
        } else {
            tempId = this.dataMap.get("2447");
        }

        entrustNo = tempId;
        numberView.setText(tempId);

        amountAdjustView.setText(amount);
        // Type 3 hides the price editor, so the reply keeps the listed price. Other types show the
        // editor preset to that price so the user can change it. The labels switch between
        // declared and inquiry wording.
        if (bondType == 3) {
            priceGroup.setVisibility(View.GONE);
            amountNameView.setText("申报数量");
            priceNameView.setText("申报价格");
        } else {
            priceGroup.setVisibility(View.VISIBLE);
            priceAdjustView.setText(price);
            amountNameView.setText("询价数量");
            priceNameView.setText("询价价格");
        }
        // Buy and sell differ in text colour, button style and, for type 4, button text. Type 3
        // reads 接受成交 either way.
        if (isBuyType()) {
            businessView.setText("买入");
            businessView.setTextColor(ContextCompat.getColor(this.mContext, R.color.color_e83030));
            operateButton.setBackgroundResource(R.drawable.wt_button_buy);
            operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            operateButton.setText(bondType == 4 ? "买入报价" : "接受成交");
        } else {
            businessView.setText("卖出");
            businessView.setTextColor(ContextCompat.getColor(this.mContext, R.color.color_ff266be4));
            operateButton.setBackgroundResource(R.drawable.wt_button_sell);
            operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            operateButton.setText(bondType == 4 ? "卖出申报" : "接受成交");
        }
        // Spinner entries follow TradeUtils.accounts row by row, as the type name plus column 1. A
        // spinner index is therefore also a row index into that array, which the listener and
        // handleStockInfo both rely on.
        ArrayList arrayList = new ArrayList();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                arrayList.add(TradeUtils.getAccountTypeName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }
        accountSpinner.setPopupWidth(SizeUtils.dp2px(180.0F));
        accountSpinner.setVisibility(View.VISIBLE);
        accountSpinner.setOnItemChangeListener(new AccountSelectView.OnItemChangeListener() {
            @Override
            public void onItemChange(String str, int i) {
                // A null label leaves the previously chosen account in place.
                if (str == null) {
                    return;
                }
                ClickQuoteActivity.this.accountCode = TradeUtils.accounts[i][0];
                ClickQuoteActivity.this.accountName = TradeUtils.accounts[i][1];
            }
        });
        // The selection starts at index 0; handleStockInfo may later move it to the account the
        // server returns.
        accountSpinner.setData(arrayList, 0, true);
    }

    /**
     * @return 是否是买入操作
     */
    private boolean isBuyType() {
        return businessType == 0;
    }

    /**
     * 绑定交易
     */
    private void bindOperateButton() {
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
    }

    /**
     * 交易确认框
     */
    private void showConfirmDialog() {
        DialogModel create = DialogModel.create();

        String entrustTitle = bondType == 3 ? "报价消息编号:" : "询价消息编号:";
        create.add("股东帐号:",
                String.format("%s %s", TradeUtils.getAccountTypeName(this.accountCode), this.accountName));
        create.add(entrustTitle, this.entrustNo);
        create.add("证券代码:", this.stockCodeView.getText().toString());
        create.add("证券名称:", this.stockNameView.getText().toString());
        create.add("委托方向:", BondUtils.getDirectionName(this.businessType));
        // Shows the listed price when the editor is hidden (type 3) and the edited price
        // otherwise, matching what submitOrder sends for each type.
        create.add("申报价格:", priceGroup.getVisibility() == View.GONE ? price : priceAdjustView.getText());
        create.add("申报数量:",
                amountAdjustView.getText());
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setListData(create.getTableList());
        // Only type 3 adds a coloured summary line. The span from 2 to 4 covers the two characters
        // that name the direction, 买入 or 卖出.
        if (bondType == 3) {
            confirmDialog.setTitle("报价回复确认");
            SpannableStringBuilder sps = null;
            if (isBuyType()) {
                sps = new SpannableStringBuilder("您将买入债券，是否交易？");
                sps.setSpan(new ForegroundColorSpan(Color.parseColor("#002E00")), 2, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                sps = new SpannableStringBuilder("您将卖出债券，是否交易？");
                sps.setSpan(new ForegroundColorSpan(Color.parseColor("#1B0000")), 2, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            confirmDialog.setContentSpan(sps);
        } else {
            confirmDialog.setTitle("申报回复确认");
        }
        // Confirm is the only path to submitOrder; cancel just closes the dialog.
        confirmDialog.setConfirmButton(this.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                ClickQuoteActivity.this.submitOrder();
            }
        });
        confirmDialog.setCancelButton(this.getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
            }
        });
        confirmDialog.showIn(this);
    }


    /**
     * 提交委托
     */
    private void submitOrder() {
        // Returns silently, without any message, when not logged in.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Key 1800 from the row must be present. Without it the order is refused with a toast
        // before any packet is built.
        String entrust_id = this.dataMap.get("1800");
        if (TextUtils.isEmpty(entrust_id)) {
            ToastUtils.showShort("缺少关键参数");
            return;
        }
        TradePacket tradePacket;
        // Type 3 uses function 22174 and sends no price. Any other type uses 22178 and adds the
        // edited price under 1041.
        if (bondType == 3) {
            tradePacket = BondUtils.buildRequest("22174");
        } else {
            // 询价时附带申报价格
            tradePacket = BondUtils.buildRequest("22178");
            tradePacket.put("1041", this.priceAdjustView.getText());
        }
        // Account fields come from the current spinner choice and quantity from the editor, not
        // from the row.
        tradePacket.put("1021", this.accountCode);
        tradePacket.put("1019", this.accountName);
        tradePacket.put("1040", this.amountAdjustView.getText());
        tradePacket.put("1800", entrust_id);
        tradePacket.put("2315", "0");
        // Stored in orderRequest so that handleResponse can match the reply by identity.
        orderRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(tradePacket.getBytes())});
        registRequestListener(orderRequest);
        sendRequest(orderRequest, true);
    }

    /**
     * 发送获取股票信息请求，以便获取账户
     */
    private void requestStockInfo() {
        // No query is sent for a null or empty code. The stock name then stays blank and the
        // spinner stays on its first entry.
        if (this.stockCode != null && !this.stockCode.equals("")) {
            TradePacket tradePacket = TradeUtils.createPacket("11102");
            tradePacket.put("1003", "0");
            tradePacket.put("1036", this.stockCode);
            this.queryRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(tradePacket.getBytes())});
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, true);
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        // The header child tagged 0 closes the screen; false is returned in every case.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    private void initViews() {
        header = findViewById(R.id.addTitle);
        header.setup(this, this);

        stockCodeView = (TextView) findViewById(R.id.tv_stock_code);
        stockNameView = (TextView) findViewById(R.id.tv_stock_name);
        accountSpinner = (AccountSelectView) findViewById(R.id.account_spinner1);
        businessView = (TextView) findViewById(R.id.tv_business);
        amountView = (TextView) findViewById(R.id.tv_amount);
        priceView = (TextView) findViewById(R.id.tv_price);
        numberView = (TextView) findViewById(R.id.tv_number);
        amountAdjustView = (AmountAdjustView) findViewById(R.id.adjust_amount_view);
        operateButton = (Button) findViewById(R.id.operate_btn);
        priceGroup = (Group) findViewById(R.id.group_price);
        priceAdjustView = (AmountAdjustView) findViewById(R.id.adjust_price_view);
        amountNameView = (TextView) findViewById(R.id.tv_amount_name);
        priceNameView = (TextView) findViewById(R.id.tv_price_name);


        // Type 3 steps quantity by 1000; other types step by 10, starting from 1000.
        if (bondType == 3) {
            amountAdjustView.setStepRange(1000f);
        } else {
            amountAdjustView.setStepRange(10f);
            amountAdjustView.setStartNum(1000);
        }

        amountAdjustView.setExactMode(false);
        amountAdjustView.setControlBackground(Color.parseColor("#EEEEEE"));
        amountAdjustView.getEdAmount().setHint("请输入委托数量");
        amountAdjustView.getEdAmount().setHintTextColor(Color.parseColor("#BFBFBF"));
        amountAdjustView.setEtFrame(R.drawable.shape_empty);

        // The price editor accepts up to four decimals.
        priceAdjustView.setDecimalNum(4);
        priceAdjustView.setExactMode(false);
        priceAdjustView.setControlBackground(Color.parseColor("#EEEEEE"));
        priceAdjustView.getEdAmount().setHint("请输入委托价格");
        priceAdjustView.getEdAmount().setHintTextColor(Color.parseColor("#BFBFBF"));
        priceAdjustView.setEtFrame(R.drawable.shape_empty);
    }

    @Override
    protected void changeLookFace(LookFace newFace) {
        super.changeLookFace(newFace);
        // Refreshes the header after the base class has applied the new face.
        this.header.refresh();
    }

    @Override
    public void createTitleObj(Context arg0, DzhHeader.TitleConfig titleConfig) {
        // The header uses style 40 with the intent's title and reports child clicks to
        // OnChildClick.
        titleConfig.style = 40;
        titleConfig.title = this.title;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The cast assumes every reply reaching this screen is a TradeResponse2.
        CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
        // Replies are handled only when checkConnected passes; after that, request identity
        // decides whether the reply is for the order or for the stock query.
        if (CryptoPacket.checkConnected(cryptoPacket, this.mContext)) {
            TradePacket tp = TradePacket.parse(cryptoPacket.getPayload());
            if (request == this.orderRequest) {
                if (tp.isSuccess()) {
                    // On success, the number in field 1042 of the first row is shown, and closing
                    // that dialog finishes the screen. On failure, the server's error text is
                    // shown and the screen stays open.
                    showMessageDialog("  委托请求提交成功，委托号为：" + tp.getField(0, "1042"), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            ClickQuoteActivity.this.finish();
                        }
                    });
                } else {
                    promptTrade(tp.getErrorMessage());
                }
            } else if (request == this.queryRequest) {
                handleStockInfo(tp);
            }
        }
    }


    private void handleStockInfo(TradePacket tp) {
        // A failed query clears the name. A success with no rows, or with an empty 1036 in the
        // first row, changes nothing.
        if (!tp.isSuccess()) {
            this.stockNameView.setText("");
        } else if (tp.getCount() != 0 && !tp.getField(0, "1036").equals("")) {
            // Searches for the account code from field 1021. The first matching row whose column 2
            // is "1" is selected and ends the search; unmarked matches are selected as they are
            // passed. If no row is marked, the second loop reselects the first matching row, so
            // the first match wins. If no row matches, the selection stays as it was.
            this.accountCode = tp.getField(0, "1021");
            boolean find = false;
            int len = TradeUtils.accounts.length;
            for (int i = 0; i < len; i++) {
                if (TradeUtils.accounts[i][0].equals(this.accountCode)) {
                    String type = TradeUtils.accounts[i][2];
                    if (type != null && type.equals("1")) {
                        find = true;
                        this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
                        break;
                    }
                    this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
                }
            }
            if (!find) {
                int len2 = TradeUtils.accounts.length;
                for (int i2 = 0; i2 < len2; i2++) {
                    if (TradeUtils.accounts[i2][0].equals(this.accountCode)) {
                        this.accountSpinner.setData(this.accountSpinner.getDataList(), i2, true);
                        break;
                    }
                }
            }
            // The name comes from field 1037 of the first row.
            this.stockNameView.setText(tp.getField(0, "1037"));
        }
    }
}
