/*
 * Shows one quote row, handed in as the "data" map, and lets the user accept it as a trade.
 * onCreate reads the extras, binds the views, fills them from the map, wires the button and sends
 * a stock query. The button opens a confirm dialog, and confirming sends the order. Both network
 * replies come back through handleResponse, which tells them apart by comparing the request object
 * with the tradeRequest and queryRequest fields. The stock query's reply fills in the stock name
 * and selects the shareholder account; shareholderCode and shareholderName hold the account that
 * submitOrder sends.
 */
package com.android.dazhihui.ui.delegate.screen.newbond.pricedeal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

public class PriceQuoteActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private AccountSelectView accountSpinner;
    private TextView businessText;
    private TradeRequest tradeRequest;
    private Button operateButton;
    private TextView selfAmountText;
    private TextView selfPriceText;
    private TextView sideAmountText;
    private TextView sidePriceText;
    /**
     * Direction after conversion: 0 means buy and any other value sell, as isBuy tests.
     */
    private int direction;

    private String stockCode;

    private TextView stockCodeText;

    private TextView stockNameText;

    private TradeRequest queryRequest = null;


    /**
     * Set by the account spinner listener and by updateFromQuery; submitOrder sends these values
     * as they are.
     */
    private String shareholderCode;
    private String shareholderName;
    private String titleName;
    /**
     * Quote row from the intent. Every displayed and submitted value is read from it by field key.
     */
    private HashMap<String, String> dataMap;
    private DzhHeader header;

    private void fillViews() {
        // The stock code must be set here before requestStockInfo runs, because that query is
        // skipped when the code is null or empty.
        stockCode = Functions.Q(this.dataMap.get("1036"));
        this.stockCodeText.setText(this.stockCode);
        String directionStr = this.dataMap.get("1026");
        // With no value under "1026", direction falls back to the text under "1027": "买入" gives 0,
        // and anything else, null included, gives 1. A non-numeric "1026" value makes parseInt
        // throw.
        if (TextUtils.isEmpty(directionStr)) {
            this.direction = !TextUtils.equals(this.dataMap.get("1027"), "买入") ? 1 : 0;
        } else {
            this.direction = Integer.parseInt(directionStr);
        }
        // The raw direction goes through BondUtils.invertFlag before isBuy reads it, so the labels
        // and button style follow the converted value.
        this.direction = BondUtils.invertFlag(this.direction);
        this.selfAmountText.setText(Functions.Q(this.dataMap.get("1040")));
        this.selfPriceText.setText(Functions.Q(this.dataMap.get("1041")));
        this.sideAmountText.setText(Functions.Q(this.dataMap.get("6036")));
        this.sidePriceText.setText(Functions.Q(this.dataMap.get("3123")));
        if (isBuy()) {
            this.businessText.setText("买入");
            this.businessText.setTextColor(ContextCompat.getColor(this.mContext, R.color.color_e83030));
            this.operateButton.setBackgroundResource(R.drawable.wt_button_buy);
            this.operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            this.operateButton.setText("接受成交");
        } else {
            this.businessText.setText("卖出");
            this.businessText.setTextColor(ContextCompat.getColor(this.mContext, R.color.color_ff266be4));
            this.operateButton.setBackgroundResource(R.drawable.wt_button_sell);
            this.operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            this.operateButton.setText("接受成交");
        }
        // Entries are added in the same order as the rows of TradeUtils.accounts, so the listener
        // below can use a spinner position directly as a row index. With no accounts the list
        // stays empty.
        ArrayList accounts = new ArrayList<>();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                accounts.add(TradeUtils.getAccountTypeName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }
        this.accountSpinner.setPopupWidth(SizeUtils.dp2px(180.0f));
        this.accountSpinner.setVisibility(View.VISIBLE);
        this.accountSpinner.setOnItemChangeListener(new AccountSelectView.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                if (item != null) {
                    PriceQuoteActivity.this.shareholderCode = TradeUtils.accounts[position][0];
                    PriceQuoteActivity.this.shareholderName = TradeUtils.accounts[position][1];
                }
            }
        });
        this.accountSpinner.setData(accounts, 0, true);
    }

    private boolean isBuy() {
        return this.direction == 0;
    }

    private void showConfirmDialog() {
        DialogModel model = DialogModel.create();
        model.add("股东帐号:", String.format("%s %s", new Object[]{TradeUtils.getAccountTypeName(this.shareholderCode), this.shareholderName}));
        model.add("证券代码:", this.stockCodeText.getText().toString());
        model.add("证券名称:", this.stockNameText.getText().toString());
        model.add("委托方向:", BondUtils.getDirectionName(this.direction));
        // The dialog takes price from "3123" and quantity from "6036", the same fields shown as
        // the side price and side amount.
        model.add("委托价格:", Functions.Q(this.dataMap.get("3123")));
        model.add("委托数量:", Functions.Q(this.dataMap.get("6036")));
        ConfirmDialog mDialog = new ConfirmDialog();
        mDialog.setTitle("成交回复确认");
        mDialog.setListData(model.getTableList());
        SpannableStringBuilder ssb;
        if (isBuy()) {
            ssb = new SpannableStringBuilder("您将买入债券，是否交易？");
            // Span 2..4 covers the two-character direction word.
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#002E00")), 2, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mDialog.setContentSpan(ssb);
        } else {
            ssb = new SpannableStringBuilder("您将卖出债券，是否交易？");
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#1B0000")), 2, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mDialog.setContentSpan(ssb);
        }
        mDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                PriceQuoteActivity.this.submitOrder();
            }
        });
        // Cancel only closes the dialog; no request is sent.
        mDialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
            }
        });
        mDialog.showIn(this);
    }

    private void bindListeners() {
        this.operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PriceQuoteActivity.this.showConfirmDialog();
            }
        });
    }

    private void submitOrder() {
        // When the user is not logged in, confirming does nothing.
        if (TradeUtils.isLoggedIn()) {
            String price = this.dataMap.get("1800");
            String amount = this.dataMap.get("6036");
            // Price and amount are both required; if either is empty or missing, a toast is shown
            // and no packet is built.
            if (TextUtils.isEmpty(price) || TextUtils.isEmpty(amount)) {
                ToastUtils.showShort("缺少关键参数");
                return;
            }
            TradePacket tradePack = BondUtils.buildRequest("22180");
            tradePack.put("1021", this.shareholderCode);
            tradePack.put("1019", this.shareholderName);
            tradePack.put("1040", amount);
            tradePack.put("1800", price);
            tradePack.put("2315", "0");
            // The packet bytes are wrapped in a single CryptoPacket. The request is kept in
            // tradeRequest so handleResponse can recognise its reply.
            CryptoPacket[] requestBuffer = {new CryptoPacket(tradePack.getData())};
            this.tradeRequest = new TradeRequest(requestBuffer);
            // The listener is registered before sending so the reply reaches handleResponse.
            registRequestListener(this.tradeRequest);
            sendRequest(this.tradeRequest, true);
        }
    }

    private void requestStockInfo() {
        if (this.stockCode != null && !this.stockCode.equals("")) {
            TradePacket tradePack = TradeUtils.createPacket("11102");
            tradePack.put("1003", "0");
            tradePack.put("1036", this.stockCode);
            CryptoPacket[] requestBuffer = {new CryptoPacket(tradePack.getData())};
            this.queryRequest = new TradeRequest(requestBuffer);
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, true);
        }
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.header.setup(this, this);
        this.stockCodeText = (TextView) findViewById(R.id.tv_stock_code);
        this.stockNameText = (TextView) findViewById(R.id.tv_stock_name);
        this.accountSpinner = (AccountSelectView) findViewById(R.id.account_spinner1);
        this.businessText = (TextView) findViewById(R.id.tv_business);
        this.selfAmountText = (TextView) findViewById(R.id.tv_self_amount);
        this.selfPriceText = (TextView) findViewById(R.id.tv_self_price);
        this.sideAmountText = (TextView) findViewById(R.id.tv_side_amount);
        this.sidePriceText = (TextView) findViewById(R.id.tv_side_price);
        this.operateButton = (Button) findViewById(R.id.operate_btn);
    }

    /**
     * Puts the title under "name_Mark" and the row under "data", the two extras onCreate reads.
     */
    public static void start(Context mContext, Hashtable hashtable, String name) {
        Intent intent = new Intent(mContext, PriceQuoteActivity.class);
        intent.putExtra("name_Mark", name);
        intent.putExtra("data", hashtable);
        mContext.startActivity(intent);
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only tag 0 is handled, and it closes the screen.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = this.titleName;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        // Replaces the header field with the one passed in by this callback.
        this.header = dzhHeader;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
        // Replies that fail checkConnected are dropped without any further handling.
        if (CryptoPacket.checkConnected(cryptoPacket, this.mContext)) {
            TradePacket pk = TradePacket.parse(cryptoPacket.getPayload());
            if (request == this.tradeRequest) {
                if (pk.isOk()) {
                    // On success, the order number is read from row 0, field "1042", and
                    // confirming the message closes the activity. On failure, the server's message
                    // is shown through promptTrade.
                    showMessageDialog("  委托请求提交成功，委托号为：" + pk.getString(0, "1042"), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            PriceQuoteActivity.this.finish();
                        }
                    });
                } else {
                    promptTrade(pk.getMessage());
                }
            } else if (request == this.queryRequest) {
                updateFromQuery(pk);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up ids, and fillViews needs both the views
        // and dataMap, so these steps must run in this order. Without the "data" extra, dataMap
        // stays null.
        setContentView(R.layout.activity_price_quote);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.titleName = bundle.getString("name_Mark");
            this.dataMap = (HashMap) bundle.getSerializable("data");
        }
        initViews();
        fillViews();
        bindListeners();
        requestStockInfo();
    }

    private void updateFromQuery(TradePacket pk) {
        // A failed query clears the stock name. An ok reply with no rows or an empty "1036" value
        // changes nothing.
        if (!pk.isOk()) {
            this.stockNameText.setText("");
        } else if (pk.getRowCount() != 0 && !pk.getString(0, "1036").equals("")) {
            this.shareholderCode = pk.getString(0, "1021");
            boolean selected = false;
            // The first pass selects each row whose code matches, in turn, and stops at the first
            // match whose third column is "1". If no match is flagged, the second pass selects the
            // first match again. Example: matches at rows 1 and 3 with row 3 flagged select 1 then
            // 3 and end on 3; with neither flagged, the first pass ends on 3 and the second moves
            // back to 1.
            int length = TradeUtils.accounts.length;
            for (int i = 0; i < length; i++) {
                if (TradeUtils.accounts[i][0].equals(this.shareholderCode)) {
                    String rzrq = TradeUtils.accounts[i][2];
                    if (rzrq == null || !rzrq.equals("1")) {
                        this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
                    } else {
                        this.accountSpinner.setData(this.accountSpinner.getDataList(), i, true);
                        selected = true;
                        break;
                    }
                }
            }
            if (!selected) {
                for (int i2 = 0; i2 < length; i2++) {
                    if (TradeUtils.accounts[i2][0].equals(this.shareholderCode)) {
                        this.accountSpinner.setData(this.accountSpinner.getDataList(), i2, true);
                        break;
                    }
                }
            }
            // The stock name is only set on this ok path, from field "1037".
            this.stockNameText.setText(pk.getString(0, "1037"));
        }
    }
}
