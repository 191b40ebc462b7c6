/*
 * Runs one order-entry screen that places a buy or a sell, chosen by the screenId extra, for a
 * typed six-character stock code. A complete code triggers trade request 11102. Its reply fills in
 * the name, market and account choice, and outside simulated mode the prices too, then calls
 * requestQuote for quote packets 2939 and 2940, which fill static prices and the ten-row order
 * book. A background thread ticks QuoteTimer once a second on the UI thread, and
 * checkPendingActions then re-sends the available-quantity request 12124 when needRefresh or the
 * timer asks for it, and the quote every five ticks. The trade button shows a summary with
 * warnings, and confirming it sends order 12526 through submitOrder.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.R;

public class ThreeTradeEntrust extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Items are built from TradeUtils.accounts in array order, so position i stands for
     * accounts[i]; handleResponse moves the selection after each code lookup.
     */
    private Spinner accountSpinner;
    /**
     * Account row captured by the latest requestCanBuy; submitOrder reads the market from [0] and
     * the account from [1], so it must be set before an order goes out.
     */
    String[] accountInfo;
    /**
     * Buy or sell label chosen in init from screenId; it prefixes the button, the dialog title and
     * the warnings, and is passed to TradeUtils.getDefaultPrice to pick the default price.
     */
    private String actionText = "";
    private TextView buy01NumText;
    TextView buy01PriceText;
    private TextView buy02NumText;
    TextView buy02PriceText;
    private String buyOrderType = "1";
    private TextView buy03NumText;
    TextView buy03PriceText;
    private TextView buy04NumText;
    TextView buy04PriceText;
    private TextView buy05NumText;
    TextView buy05PriceText;
    /**
     * The three stored request objects are compared by identity in handleResponse to tell trade
     * replies apart; each send replaces the stored object, so a late reply to an older request of
     * the same kind matches none of them and is dropped.
     */
    private TradeRequest canBuyRequest = null;
    private TextView canMoneyValueText;
    private LinearLayout canMoneyLayout;
    TextView canNumValueText;
    private int colorValue = -1;
    BatchRequest batchRequest;
    String contractNo = "";
    int decimalDigits = 2;
    /**
     * False until a 2939 reply is parsed; while false requestQuote asks for both 2939 and 2940,
     * afterwards only 2940. resetState sets it back so a new code fetches 2939 again.
     */
    private boolean hasLoadedQuote = false;
    private DzhHeader header;
    boolean isDestroyed = false;
    private boolean isLoaded = false;
    /**
     * Set in init when AppConfig.getFlag() returns 8661. In that mode the quote packets fill
     * previous close, limits, latest price and the default price; otherwise the 11102 trade reply
     * fills them.
     */
    private boolean isSimulated = false;
    /**
     * Latest price as displayed; requestCanBuy sends it instead when the price field is empty.
     */
    private String lastPrice = "";
    private ImageView numMinusBtn;
    private ImageView numPlusBtn;
    String orderId = "";
    private TradeRequest orderRequest = null;
    private ImageView priceMinusBtn;
    private ImageView pricePlusBtn;
    EditText priceEt;
    /**
     * Decimal places from the 2939 reply, used by formatPrice for every raw quote integer;
     * resetState puts it back to 0.
     */
    private int priceDigits;
    boolean needRefresh = false;
    /**
     * Set once the user taps a displayed price; from then on replies no longer write a default
     * over the price field.
     */
    boolean priceAutoFilled = false;
    TextView priceBeforeText;
    TextView priceDropText;
    TextView priceNowText;
    /**
     * Previous close as the raw integer from 2939, before decimal scaling; book levels are
     * compared with it in the same raw units to pick their color.
     */
    private int prevClosePrice;
    TextView priceRiseText;
    QuoteTimer quoteTimer;
    private int respFlag;
    private String respStockCode;
    private String respStockName;
    /**
     * Id of the trade request sent most recently (11102 from requestStockName, 11110 from
     * requestCanBuy, 11116 from submitOrder), or -1. netException picks its message from it, and
     * onKeyDown holds back the back key while it is 11116.
     */
    private int pendingRequestId = -1;
    private screenRefreshThread refreshThread;
    EditText quantityEt;
    int screenId;
    int status;
    /**
     * Counts automatic default-price fills; a default is written only while it is 0 and
     * priceAutoFilled is false.
     */
    int autoFillCount = 0;
    private String currentPrice;
    /**
     * When above zero, stepPrice uses it as the price step in place of the one derived from
     * priceStepText.
     */
    double minPriceStep = 0.0;
    /**
     * Number pattern whose decimal count sets both the price step and the output format in
     * stepPrice; handleResponse rebuilds it from the default price, e.g. "12.345" gives "0.000".
     */
    String priceStepText = "0.00";
    private String availableText = "";
    /**
     * Code and account passed in the intent extras; a non-empty account makes the 11102 reply
     * prefer the row with that account number in the code's market.
     */
    private String initialCode = null;
    private String initialAccount = null;
    String marketCode;
    /**
     * Market of the current code, from field 1021 of the 11102 reply; requestQuote turns it into
     * the exchange prefix of the quote code.
     */
    private String marketType;
    String stockCode = "";
    private String stockName = null;
    TextView stockNameText;
    EditText stockCodeEt;
    private String sellOrderType = "0";
    TextView sell01PriceText;
    private TextView sell01NumText;
    private TextView sell02NumText;
    private TextView sell03NumText;
    private TextView sell04NumText;
    private TextView sell05NumText;
    TextView sell02PriceText;
    TextView sell03PriceText;
    TextView sell04PriceText;
    TextView sell05PriceText;
    private TradeRequest stockInfoRequest = null;

    /**
     * Builds the summary from what the widgets show at the moment of the tap, plus any warning
     * lines from buildWarningMessage; confirm calls submitOrder, cancel leaves everything as it
     * is.
     */
    final void showConfirmDialog() {
        String confirmMessage = "股东账号:" + this.accountSpinner.getSelectedItem().toString() + "\n";
        String confirmMessage2 = ((confirmMessage + "股票名称:" + this.stockNameText.getText().toString() + "\n") + "股票代码:" + this.stockCodeEt.getText().toString() + "\n") + "委托数量:" + this.quantityEt.getText().toString() + "\n";
        String confirmMessage3 = (confirmMessage2 + "委托价格:" + this.priceEt.getText().toString() + "\n") + buildWarningMessage();
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(this.actionText + "确认");
        dialog.setContentText(confirmMessage3);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmOrderListener(this));
        dialog.setCancelButton(getString(R.string.cancel), new CancelOrderListener(this));
        dialog.showIn(this);
    }

    /**
     * Empty fields count as 0. Example: quantity 500 with 300 available adds the quantity line and
     * then the closing sentence; with no warning the result is "" and the summary simply ends
     * after the price line.
     */
    private String buildWarningMessage() {
        double limitDownValue = 0.0;
        StringBuffer warningBuffer = new StringBuffer();
        String priceText = this.priceEt.getText().toString();
        String quantityText = this.quantityEt.getText().toString();
        String canNumText = this.canNumValueText.getText().toString();
        String limitUpText = this.priceRiseText.getText().toString();
        String limitDownText = this.priceDropText.getText().toString();
        double priceValue = !priceText.equals("") ? Functions.parseDouble(priceText) : 0.0;
        double quantityValue = !quantityText.equals("") ? Functions.parseDouble(quantityText) : 0.0;
        double availableValue = !canNumText.equals("") ? Functions.parseDouble(canNumText) : 0.0;
        double limitUpValue = !limitUpText.equals("") ? Functions.parseDouble(limitUpText) : 0.0;
        if (!limitDownText.equals("")) {
            limitDownValue = Functions.parseDouble(limitDownText);
        }
        boolean hasWarning = false;
        // price limits are only checked on screens other than 0 to 3
        if (this.screenId != 2 && this.screenId != 3 && this.screenId != 0 && this.screenId != 1) {
            if (priceValue > limitUpValue) {
                warningBuffer.append(this.actionText + "的价格高于涨停价，\n");
                hasWarning = true;
            }
            if (priceValue < limitDownValue) {
                warningBuffer.append(this.actionText + "的价格低于跌停价，\n");
                hasWarning = true;
            }
        }
        // Compares against the last 12124 result held in canNumValueText; before that reply
        // arrives the text is empty and counts as 0, so any positive quantity warns.
        if (quantityValue > availableValue) {
            warningBuffer.append(this.actionText + "的数量大于最大" + this.availableText + "，\n");
            hasWarning = true;
        }
        if (hasWarning) {
            warningBuffer.append("交易可能不会成功。");
        }
        return warningBuffer.toString();
    }

    /**
     * Clears every input and quote field plus orderId and contractNo. Emptying stockCodeEt also
     * fires CodeTextWatcher, whose non-six length runs resetState, so the quote state
     * (hasLoadedQuote, prices, digits) is reset as well.
     */
    final void clearInputs() {
        this.stockCodeEt.setText("");
        this.stockNameText.setText("");
        this.priceEt.setText("");
        this.quantityEt.setText("");
        this.canNumValueText.setText("");
        this.priceNowText.setText("");
        this.priceBeforeText.setText("");
        this.priceRiseText.setText("");
        this.priceDropText.setText("");
        this.buy01PriceText.setText("");
        this.sell01PriceText.setText("");
        this.buy02PriceText.setText("");
        this.sell02PriceText.setText("");
        this.buy03PriceText.setText("");
        this.sell03PriceText.setText("");
        this.buy04PriceText.setText("");
        this.sell04PriceText.setText("");
        this.buy05PriceText.setText("");
        this.sell05PriceText.setText("");
        this.buy01NumText.setText("");
        this.buy02NumText.setText("");
        this.buy03NumText.setText("");
        this.buy04NumText.setText("");
        this.buy05NumText.setText("");
        this.sell01NumText.setText("");
        this.sell02NumText.setText("");
        this.sell03NumText.setText("");
        this.sell04NumText.setText("");
        this.sell05NumText.setText("");
        this.orderId = "";
        this.contractNo = "";
        this.stockCode = "";
    }

    /**
     * Runs from CodeTextWatcher whenever the code is not six characters long. It leaves
     * stockCodeEt alone, since writing to that field here would fire the watcher again. Clearing
     * hasLoadedQuote makes the next code's first quote include 2939.
     */
    final void resetState() {
        this.stockCode = "";
        this.stockNameText.setText("");
        this.priceEt.setText("");
        this.quantityEt.setText("");
        this.canNumValueText.setText("");
        this.priceNowText.setText("");
        this.priceBeforeText.setText("");
        this.priceRiseText.setText("");
        this.priceDropText.setText("");
        this.buy01PriceText.setText("");
        this.sell01PriceText.setText("");
        this.buy02PriceText.setText("");
        this.sell02PriceText.setText("");
        this.buy03PriceText.setText("");
        this.sell03PriceText.setText("");
        this.buy04PriceText.setText("");
        this.sell04PriceText.setText("");
        this.buy05PriceText.setText("");
        this.sell05PriceText.setText("");
        this.buy01NumText.setText("");
        this.buy02NumText.setText("");
        this.buy03NumText.setText("");
        this.buy04NumText.setText("");
        this.buy05NumText.setText("");
        this.sell01NumText.setText("");
        this.sell02NumText.setText("");
        this.sell03NumText.setText("");
        this.sell04NumText.setText("");
        this.sell05NumText.setText("");
        this.hasLoadedQuote = false;
        this.currentPrice = null;
        this.priceDigits = 0;
        this.prevClosePrice = 0;
    }

    /**
     * Callable from any thread; the message is posted to the UI thread and shown there through the
     * two-argument showMessage.
     */
    public void showMessage(String msg) {
        runOnUiThread(new MessageRunnable(this, msg));
    }

    /**
     * The spinner's item id is used directly as an index into TradeUtils.accounts. This holds
     * because the adapter is built from that array in the same order. With no accounts it returns
     * three empty strings, so later requests still get non-null market and account fields.
     */
    final String[] getSelectedAccountInfo() {
        int position = (int) this.accountSpinner.getSelectedItemId();
        if (TradeUtils.accounts.length == 0) {
            return new String[]{"", "", ""};
        }
        return TradeUtils.accounts[position];
    }

    @Override
    public void init(Bundle bundle) {
        // The flag value is compared as is; a match switches price display to the quote packets,
        // as described for isSimulated.
        if (AppConfig.getFlag() == 8661) {
            this.isSimulated = true;
        }
        // Created and started before the refresh thread begins, whose ticks do nothing while
        // quoteTimer is null. Being started, the first tick marks the available quantity as due.
        this.quoteTimer = new QuoteTimer(this);
        if (!this.quoteTimer.started) {
            this.quoteTimer.start();
        }
        // getExtras is used without a null check, so the screen must be opened with extras
        // carrying screenId; scode, saccount and name may be absent.
        Bundle extras = getIntent().getExtras();
        this.screenId = extras.getInt("screenId");
        this.initialCode = extras.getString("scode");
        this.initialAccount = extras.getString("saccount");
        this.stockName = extras.getString("name");
        this.refreshThread = new screenRefreshThread(this);
        this.refreshThread.running = true;
        this.refreshThread.start();
        // screenId 0 and 2 are buys and any other value a sell; 0 to 3 also pick the operation
        // codes in requestCanBuy and submitOrder.
        this.actionText = (this.screenId == 0 || this.screenId == 2) ? "买入" : "卖出";
        this.availableText = (this.screenId == 0 || this.screenId == 2) ? "可买" : "可卖";
        setContentView(R.layout.three_trade_entrust_screen);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        TextView priceTxt = (TextView) findViewById(R.id.stock_price_text);
        TextView operateNumText = (TextView) findViewById(R.id.operate_num_text);
        TextView canNumText = (TextView) findViewById(R.id.can_num_text);
        this.stockNameText = (TextView) findViewById(R.id.stock_name_text);
        this.canMoneyLayout = (LinearLayout) findViewById(R.id.ll_can_money);
        priceTxt.setText("委托价格");
        // The money row and its label stay hidden; this screen shows only quantities.
        this.canMoneyLayout.setVisibility(View.GONE);
        operateNumText.setText(this.actionText + "数量");
        canNumText.setText(this.availableText + "数量");
        // Each label is the market name of accounts[i][0] followed by the account accounts[i][1],
        // kept in array order as getSelectedAccountInfo expects.
        String[] operateStr = new String[TradeUtils.accounts.length];
        for (int i = 0; i < operateStr.length; i++) {
            operateStr[i] = TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, operateStr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.accountSpinner = (Spinner) findViewById(R.id.account_spinner1);
        this.accountSpinner.setVisibility(1);
        this.accountSpinner.setAdapter(adapter);
        // A changed selection only marks needRefresh; the quantity request goes out on the next
        // tick.
        this.accountSpinner.setOnItemSelectedListener(new AccountSelectedListener(this));
        Button operateBtn = (Button) findViewById(R.id.operate_btn);
        if (this.actionText != null) {
            operateBtn.setText(this.actionText);
        }
        operateBtn.setOnClickListener(new OperateClickListener(this));
        this.stockCodeEt = (EditText) findViewById(R.id.stock_code_et);
        this.priceEt = (EditText) findViewById(R.id.stock_price_et);
        this.quantityEt = (EditText) findViewById(R.id.stock_operate_et);
        this.canNumValueText = (TextView) findViewById(R.id.can_num_value_text);
        this.priceNowText = (TextView) findViewById(R.id.price_now_text);
        this.priceBeforeText = (TextView) findViewById(R.id.price_before_text);
        this.priceRiseText = (TextView) findViewById(R.id.price_rise_text);
        this.priceDropText = (TextView) findViewById(R.id.price_drop_text);
        this.buy01PriceText = (TextView) findViewById(R.id.buy01_price_text);
        this.sell01PriceText = (TextView) findViewById(R.id.sell01_price_text);
        this.buy02PriceText = (TextView) findViewById(R.id.buy02_price_text);
        this.sell02PriceText = (TextView) findViewById(R.id.sell02_price_text);
        this.buy03PriceText = (TextView) findViewById(R.id.buy03_price_text);
        this.sell03PriceText = (TextView) findViewById(R.id.sell03_price_text);
        this.buy04PriceText = (TextView) findViewById(R.id.buy04_price_text);
        this.sell04PriceText = (TextView) findViewById(R.id.sell04_price_text);
        this.buy05PriceText = (TextView) findViewById(R.id.buy05_price_text);
        this.sell05PriceText = (TextView) findViewById(R.id.sell05_price_text);
        this.buy01NumText = (TextView) findViewById(R.id.buy01_num_text);
        this.buy02NumText = (TextView) findViewById(R.id.buy02_num_text);
        this.buy03NumText = (TextView) findViewById(R.id.buy03_num_text);
        this.buy04NumText = (TextView) findViewById(R.id.buy04_num_text);
        this.buy05NumText = (TextView) findViewById(R.id.buy05_num_text);
        this.sell01NumText = (TextView) findViewById(R.id.sell01_num_text);
        this.sell02NumText = (TextView) findViewById(R.id.sell02_num_text);
        this.sell03NumText = (TextView) findViewById(R.id.sell03_num_text);
        this.sell04NumText = (TextView) findViewById(R.id.sell04_num_text);
        this.sell05NumText = (TextView) findViewById(R.id.sell05_num_text);
        this.canMoneyValueText = (TextView) findViewById(R.id.can_money_value_text);
        this.numMinusBtn = (ImageView) findViewById(R.id.num_plus_btn);
        this.numPlusBtn = (ImageView) findViewById(R.id.num_add_btn);
        this.priceMinusBtn = (ImageView) findViewById(R.id.price_plus_btn);
        this.pricePlusBtn = (ImageView) findViewById(R.id.price_add_btn);
        ((Button) findViewById(R.id.clear_btn)).setOnClickListener(new ClearClickListener(this));
        TextView priceTa1 = (TextView) findViewById(R.id.tradebuy_tv4);
        this.canMoneyValueText.setVisibility(View.GONE);
        priceTa1.setVisibility(View.GONE);
        this.numMinusBtn.setOnClickListener(new NumMinusClickListener(this));
        this.numPlusBtn.setOnClickListener(new NumPlusClickListener(this));
        this.priceMinusBtn.setOnClickListener(new PriceMinusClickListener(this));
        this.pricePlusBtn.setOnClickListener(new PricePlusClickListener(this));
        // The done key and every price edit both end in needRefresh, so several edits within one
        // second cost a single 12124 request.
        this.priceEt.setOnEditorActionListener(new PriceEditorActionListener(this));
        // Caps the code at six characters, so CodeTextWatcher's length-six test means a complete
        // code.
        this.stockCodeEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.priceRiseText.setFocusable(false);
        this.priceDropText.setFocusable(false);
        this.stockCodeEt.addTextChangedListener(new CodeTextWatcher(this));
        this.priceEt.addTextChangedListener(new PriceTextWatcher(this));
        LinearLayout buy_1 = (LinearLayout) findViewById(R.id.buy_1);
        LinearLayout buy_2 = (LinearLayout) findViewById(R.id.buy_2);
        LinearLayout buy_3 = (LinearLayout) findViewById(R.id.buy_3);
        LinearLayout buy_4 = (LinearLayout) findViewById(R.id.buy_4);
        LinearLayout buy_5 = (LinearLayout) findViewById(R.id.buy_5);
        LinearLayout sall_1 = (LinearLayout) findViewById(R.id.sall_1);
        LinearLayout sall_2 = (LinearLayout) findViewById(R.id.sall_2);
        LinearLayout sall_3 = (LinearLayout) findViewById(R.id.sall_3);
        LinearLayout sall_4 = (LinearLayout) findViewById(R.id.sall_4);
        LinearLayout sall_5 = (LinearLayout) findViewById(R.id.sall_5);
        // Each buy row takes half the screen width and wraps its height (-2 is wrap_content).
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(com.android.dazhihui.AppConfig.getInstance().getScreenWidth() / 2, -2);
        buy_1.setLayoutParams(layoutParams);
        buy_2.setLayoutParams(layoutParams);
        buy_3.setLayoutParams(layoutParams);
        buy_4.setLayoutParams(layoutParams);
        buy_5.setLayoutParams(layoutParams);
        // Each price-fill listener reads its TextView field when constructed, so these must be
        // built after the findViewById calls above.
        buy_1.setOnClickListener(new Buy1ClickListener(this));
        buy_2.setOnClickListener(new Buy2ClickListener(this));
        buy_3.setOnClickListener(new Buy3ClickListener(this));
        buy_4.setOnClickListener(new Buy4ClickListener(this));
        buy_5.setOnClickListener(new Buy5ClickListener(this));
        sall_1.setOnClickListener(new Sell1ClickListener(this));
        sall_2.setOnClickListener(new Sell2ClickListener(this));
        sall_3.setOnClickListener(new Sell3ClickListener(this));
        sall_4.setOnClickListener(new Sell4ClickListener(this));
        sall_5.setOnClickListener(new Sell5ClickListener(this));
        LinearLayout zuixin_1 = (LinearLayout) findViewById(R.id.zuixin_1);
        LinearLayout zuoshou_1 = (LinearLayout) findViewById(R.id.zuoshou_1);
        LinearLayout zhangting_1 = (LinearLayout) findViewById(R.id.zhangting_1);
        LinearLayout dieting_1 = (LinearLayout) findViewById(R.id.dieting_1);
        zuixin_1.setOnClickListener(new LatestPriceClickListener(this));
        zuoshou_1.setOnClickListener(new PrevClosePriceClickListener(this));
        zhangting_1.setOnClickListener(new LimitUpClickListener(this));
        dieting_1.setOnClickListener(new LimitDownClickListener(this));
        // Starts from an empty form; clearing the code field also runs resetState through
        // CodeTextWatcher.
        clearInputs();
        // A code from the extras starts the 11102 lookup at once instead of waiting for typing.
        if (this.initialCode != null) {
            this.stockCodeEt.setText(this.initialCode);
            this.stockCode = this.initialCode;
            requestStockName();
        }
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refreshLookFace();
    }

    @Override
    public void getTitle(DzhHeader header2) {
        this.header = header2;
    }

    @Override
    public void createTitleObj(Context mContext, DzhHeader.TitleConfig shareConfig) {
        // The title is the name extra, not the name later looked up.
        String title = this.stockName;
        shareConfig.style = 40;
        shareConfig.title = title;
        shareConfig.listener = this;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 closes the screen; every tag returns false.
        switch (((Integer) view.getTag()).intValue()) {
            case 0:
                finish();
                return false;
            default:
                return false;
        }
    }

    /**
     * Does nothing unless logged in and a stock name is already shown, so it only has effect after
     * the 11102 reply has set stockNameText. It zeroes quoteCounter so the timer waits another
     * five ticks; show is passed to sendRequest.
     */
    public void requestQuote(boolean show) {
        PacketWriter[] packets;
        if (TradeUtils.isLoggedIn()) {
            String code = this.stockCode;
            if (code == null || this.stockNameText.getText().toString().equals("")) {
                return;
            }
            // prefix the code with its exchange
            if (this.marketType == null || this.marketType.equals("1") || this.marketType.equals("") || this.marketType.trim().equals("3") || this.marketType.trim().equals("5") || this.marketType.trim().equals("7")) {
                // Example: marketType "1", empty or not yet known turns "600000" into "SH600000";
                // "2", "4", "6" or "8" gives an SZ prefix; "9" or "10" gives SO; any other value
                // leaves the code bare.
                code = "SH" + code;
            } else if (this.marketType.trim().equals("2") || this.marketType.trim().equals("4") || this.marketType.trim().equals("6") || this.marketType.trim().equals("8")) {
                code = "SZ" + code;
            } else if (this.marketType.trim().equals("9") || this.marketType.trim().equals("10")) {
                code = "SO" + code;
            }
            // The first request for a code also asks for 2939, which carries name, decimals,
            // previous close and limits; later ones only refresh the book with 2940.
            if (!this.hasLoadedQuote) {
                packets = new PacketWriter[]{new PacketWriter(2939), new PacketWriter(2940)};
                packets[0].writeString(code);
                packets[1].writeString(code);
            } else {
                packets = new PacketWriter[]{new PacketWriter(2940)};
                packets[0].writeString(code);
            }
            // The batch replaces the previous one; its replies arrive in handleResponse as
            // ResponsePacket.
            this.batchRequest = new BatchRequest(packets);
            registRequestListener(this.batchRequest);
            sendRequest(this.batchRequest, show);
            this.quoteTimer.quoteCounter = 0;
        }
    }

    /**
     * Sends 11102 with field 1036 set to stockCode and no other state change beyond the fields
     * below; nothing is sent for a null or empty code.
     */
    public void requestStockName() {
        if (this.stockCode != null && !this.stockCode.equals("")) {
            // Forgets the previous code's market until the reply sets the new one.
            this.marketType = null;
            this.pendingRequestId = 11102;
            TradePacket stockInfoParam = TradeUtils.createPacket("11102").set("1003", "0").set("1036", this.stockCode);
            CryptoPacket[] packets = {new CryptoPacket(stockInfoParam.build())};
            this.stockInfoRequest = new TradeRequest(packets);
            registRequestListener(this.stockInfoRequest);
            sendRequest(this.stockInfoRequest, false);
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Two reply kinds arrive here: ResponsePacket carries quote protocols 2939 and 2940,
        // TradeResponse2 carries replies to the three trade requests, which are told apart by
        // comparing request with the stored request objects.
        if (response != null) {
            if (response instanceof ResponsePacket) {
                ResponsePacket.Payload packet = ((ResponsePacket) response).getPayload();
                if (packet != null) {
                    // 2939 layout as read: code, name, a flag byte, a byte of decimal places, a
                    // skipped short, then previous close, upper and lower prices as raw integers.
                    if (packet.protocol == 2939) {
                        byte[] pd = packet.data;
                        if (pd != null && pd.length > 0) {
                            PacketReader reader = new PacketReader(pd);
                            this.respStockCode = reader.readString();
                            this.respStockName = reader.readString();
                            this.respFlag = reader.readByte();
                            // priceDigits must be set before any 2940 reply is formatted; until
                            // then it is 0 and formatPrice adds no decimal point.
                            this.priceDigits = reader.readByte();
                            reader.readShort();
                            this.prevClosePrice = reader.readInt();
                            int maxPrice = reader.readInt();
                            int minPrice = reader.readInt();
                            this.stockNameText.setText(this.respStockName);
                            // Outside simulated mode these three fields come from the 11102 reply,
                            // so the 2939 prices are only shown here.
                            if (this.isSimulated) {
                                this.decimalDigits = this.priceDigits;
                                this.priceBeforeText.setText(formatPrice(this.prevClosePrice, this.priceDigits));
                                this.priceRiseText.setText(formatPrice(maxPrice, this.priceDigits));
                                this.priceDropText.setText(formatPrice(minPrice, this.priceDigits));
                            }
                            this.hasLoadedQuote = true;
                            reader.close();
                        }
                        return;
                    }
                    // 2940 layout: a flag byte, the latest price, eight skipped ints (three more
                    // when the flag is 1), a skipped short, a level count, then that many price
                    // and volume pairs.
                    if (packet.protocol == 2940) {
                        byte[] pd2 = packet.data;
                        if (pd2 != null && pd2.length > 0) {
                            PacketReader reader2 = new PacketReader(pd2);
                            int flag = reader2.readByte();
                            int price = reader2.readInt();
                            // skip the quote fields not shown on this screen
                            reader2.readInt();
                            reader2.readInt();
                            reader2.readInt();
                            reader2.readInt();
                            reader2.readInt();
                            reader2.readInt();
                            reader2.readInt();
                            reader2.readInt();
                            if (flag == 1) {
                                reader2.readInt();
                                reader2.readInt();
                                reader2.readInt();
                            }
                            reader2.readShort();
                            int count = reader2.readShort();
                            String[] pStr = new String[count];
                            String[] vStr = new String[count];
                            int[] pColor = new int[count];
                            for (int i = 0; i < count; i++) {
                                int levelPrice = reader2.readInt();
                                int levelVolume = reader2.readInt();
                                pStr[i] = formatPrice(levelPrice, this.priceDigits);
                                vStr[i] = "" + levelVolume;
                                // Colors compare the raw level price with the raw previous close:
                                // one fixed color above, another when equal, the green resource
                                // below.
                                if (levelPrice > this.prevClosePrice) {
                                    pColor[i] = -65536;
                                } else if (levelPrice == this.prevClosePrice) {
                                    pColor[i] = -7829368;
                                } else {
                                    pColor[i] = getResources().getColor(R.color.green);
                                }
                            }
                            // Levels before the midpoint fill the sell rows counting back from it,
                            // the rest fill the buy rows counting forward. With count 10, sell01
                            // takes index 4 and sell05 index 0, buy01 index 5 and buy05 index 9;
                            // the switch has cases only for the first five passes, so further
                            // levels are not shown.
                            if (this.stockCode != null) {
                                for (int i2 = 0; i2 < count / 2; i2++) {
                                    switch (i2) {
                                        case 0:
                                            this.sell01PriceText.setText(pStr[(count / 2) - 1]);
                                            this.sell01NumText.setText(vStr[(count / 2) - 1]);
                                            this.sell01PriceText.setTextColor(pColor[(count / 2) - 1]);
                                            this.buy01PriceText.setText(pStr[(count / 2) + 0]);
                                            this.buy01NumText.setText(vStr[(count / 2) + 0]);
                                            this.buy01PriceText.setTextColor(pColor[(count / 2) + 0]);
                                            break;
                                        case 1:
                                            this.sell02PriceText.setText(pStr[(count / 2) - 2]);
                                            this.sell02NumText.setText(vStr[(count / 2) - 2]);
                                            this.sell02PriceText.setTextColor(pColor[(count / 2) - 2]);
                                            this.buy02PriceText.setText(pStr[(count / 2) + 1]);
                                            this.buy02NumText.setText(vStr[(count / 2) + 1]);
                                            this.buy02PriceText.setTextColor(pColor[(count / 2) + 1]);
                                            break;
                                        case 2:
                                            this.sell03PriceText.setText(pStr[(count / 2) - 3]);
                                            this.sell03NumText.setText(vStr[(count / 2) - 3]);
                                            this.sell03PriceText.setTextColor(pColor[(count / 2) - 3]);
                                            this.buy03PriceText.setText(pStr[(count / 2) + 2]);
                                            this.buy03NumText.setText(vStr[(count / 2) + 2]);
                                            this.buy03PriceText.setTextColor(pColor[(count / 2) + 2]);
                                            break;
                                        case 3:
                                            this.sell04PriceText.setText(pStr[(count / 2) - 4]);
                                            this.sell04NumText.setText(vStr[(count / 2) - 4]);
                                            this.sell04PriceText.setTextColor(pColor[(count / 2) - 4]);
                                            this.buy04PriceText.setText(pStr[(count / 2) + 3]);
                                            this.buy04NumText.setText(vStr[(count / 2) + 3]);
                                            this.buy04PriceText.setTextColor(pColor[(count / 2) + 3]);
                                            break;
                                        case 4:
                                            this.sell05PriceText.setText(pStr[(count / 2) - 5]);
                                            this.sell05NumText.setText(vStr[(count / 2) - 5]);
                                            this.sell05PriceText.setTextColor(pColor[(count / 2) - 5]);
                                            this.buy05PriceText.setText(pStr[(count / 2) + 4]);
                                            this.buy05NumText.setText(vStr[(count / 2) + 4]);
                                            this.buy05PriceText.setTextColor(pColor[(count / 2) + 4]);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // The latest price is kept in every mode, but only simulated mode
                                // displays it and uses it for the default below.
                                this.currentPrice = formatPrice(price, this.priceDigits);
                                if (this.isSimulated) {
                                    // Each color compares a price with the previous close text, so
                                    // priceBeforeText must already hold the 2939 value.
                                    this.colorValue = QuoteFormatter.compareDecimalStringsColor(this.currentPrice, this.priceBeforeText.getText().toString());
                                    this.priceNowText.setTextColor(this.colorValue);
                                    this.priceNowText.setText(this.currentPrice);
                                    this.priceBeforeText.setTextColor(this.colorValue);
                                    this.colorValue = QuoteFormatter.compareDecimalStringsColor(this.priceRiseText.getText().toString(), this.priceBeforeText.getText().toString());
                                    this.priceRiseText.setTextColor(this.colorValue);
                                    this.colorValue = QuoteFormatter.compareDecimalStringsColor(this.priceDropText.getText().toString(), this.priceBeforeText.getText().toString());
                                    this.priceDropText.setTextColor(this.colorValue);
                                    this.lastPrice = this.currentPrice;
                                    // Written only once, and never after the user has tapped a
                                    // price; the default comes from TradeUtils.getDefaultPrice
                                    // with the action, best buy, best sell, latest and previous
                                    // close.
                                    if (!this.priceAutoFilled && this.autoFillCount == 0) {
                                        String buy01P = TradeUtils.formatPrice(this.buy01PriceText.getText().toString(), this.priceDigits);
                                        String sell01P = TradeUtils.formatPrice(this.sell01PriceText.getText().toString(), this.priceDigits);
                                        String defaultPrice = TradeUtils.getDefaultPrice(this.actionText, buy01P, sell01P, this.currentPrice, formatPrice(this.prevClosePrice, this.priceDigits));
                                        // dotPos above 0 excludes a leading point. Examples:
                                        // "9.87" gives "0.00", "9.876" gives "0.000", and "12."
                                        // with zero places keeps "0.00".
                                        int dotPos = defaultPrice.indexOf(".");
                                        if (dotPos > 0) {
                                            int decimalPlaces = (defaultPrice.length() - dotPos) - 1;
                                            if (decimalPlaces > 0) {
                                                this.priceStepText = "0.";
                                                int j = 0;
                                                while (j < decimalPlaces) {
                                                    this.priceStepText = this.priceStepText + "0";
                                                    j++;
                                                }
                                            } else {
                                                this.priceStepText = "0.00";
                                            }
                                        } else {
                                            this.priceStepText = "0.00";
                                        }
                                        // Writing the price fires PriceTextWatcher, which marks
                                        // needRefresh once a name is shown, so the next tick asks
                                        // for the available quantity at this price.
                                        this.priceEt.setText(defaultPrice);
                                        this.autoFillCount++;
                                    }
                                }
                                reader2.close();
                                return;
                            }
                        }
                        return;
                    }
                }
            }
            if (response instanceof TradeResponse2) {
                CryptoPacket pk = ((TradeResponse2) response).getTradePack();
                // Only packets that pass CryptoPacket.checkConnected are handled.
                if (CryptoPacket.checkConnected(pk, this)) {
                    if (request == this.stockInfoRequest) {
                        TradePacket rr = TradePacket.parse(pk.getPayload());
                        // A failed lookup clears the name, which also keeps requestQuote and the
                        // price watcher from sending anything for this code.
                        if (!rr.isOk()) {
                            this.stockNameText.setText("");
                            return;
                        } else if (rr.getRowCount() == 0 || rr.getString(0, "1036").equals("")) {
                            // No row, or an empty code column, leaves the screen unchanged.
                            return;
                        } else {
                            // Picks the account for the reply's market: the first matching row
                            // whose third column is "1", or else the first matching row. A
                            // selection that changes the choice reaches AccountSelectedListener,
                            // which marks needRefresh.
                            this.marketType = rr.getString(0, "1021");
                            int len = TradeUtils.accounts.length;
                            boolean isDzAcc = false;
                            int i3 = 0;
                            while (true) {
                                if (i3 >= len) {
                                    break;
                                } else if (TradeUtils.accounts[i3][0].equals(this.marketType)) {
                                    String isDz = TradeUtils.accounts[i3][2];
                                    if (isDz != null && isDz.equals("1")) {
                                        this.accountSpinner.setSelection(i3);
                                        isDzAcc = true;
                                        break;
                                    } else {
                                        this.accountSpinner.setSelection(i3);
                                    }
                                }
                                i3++;
                            }
                            if (!isDzAcc) {
                                int i4 = 0;
                                while (true) {
                                    if (i4 >= len) {
                                        break;
                                    } else if (TradeUtils.accounts[i4][0].equals(this.marketType)) {
                                        this.accountSpinner.setSelection(i4);
                                        break;
                                    } else {
                                        i4++;
                                    }
                                }
                            }
                            // An account number from the extras overrides that choice when a row
                            // has both that number and the same market.
                            if (!(this.initialAccount == null || this.initialAccount.equals(""))) {
                                int i5 = 0;
                                while (true) {
                                    if (i5 >= TradeUtils.accounts.length) {
                                        break;
                                    } else if (this.initialAccount.equals(TradeUtils.accounts[i5][1]) && this.marketType.equals(TradeUtils.accounts[i5][0])) {
                                        this.accountSpinner.setSelection(i5);
                                        break;
                                    } else {
                                        i5++;
                                    }
                                }
                            }
                            this.marketCode = rr.getString(0, "1021");
                            // The name is set before requestQuote below, which returns early while
                            // it is empty.
                            this.stockNameText.setText(rr.getString(0, "1037"));
                            if (!this.isSimulated) {
                                // Header 3801 gives the price decimals. If it is missing or not a
                                // number, decimal stays -1 and that value goes to
                                // TradeUtils.formatPrice as is.
                                String decimalStr = rr.getHeaderValue("3801");
                                int decimal = -1;
                                if (decimalStr != null) {
                                    try {
                                        decimal = Integer.parseInt(decimalStr);
                                    } catch (Exception e2) {
                                    }
                                }
                                this.decimalDigits = decimal;
                                // Fields 1181 and 1178 feed the latest price and previous close;
                                // both pass normalizePrice before display and color comparison,
                                // and the latest one becomes lastPrice.
                                String priceNowStr = TradeUtils.formatPrice(rr.getString(0, "1181"), decimal);
                                String priceBeforeStr = TradeUtils.formatPrice(rr.getString(0, "1178"), decimal);
                                String priceNowStr2 = TradeUtils.normalizePrice(priceNowStr);
                                String priceBeforeStr2 = TradeUtils.normalizePrice(priceBeforeStr);
                                this.colorValue = QuoteFormatter.compareDecimalStringsColor(priceNowStr2, priceBeforeStr2);
                                this.lastPrice = priceNowStr2;
                                this.priceNowText.setText(priceNowStr2);
                                this.priceNowText.setTextColor(this.colorValue);
                                this.priceBeforeText.setText(priceBeforeStr2);
                                this.priceBeforeText.setTextColor(this.colorValue);
                                // Fields 1172 and 1173 fill the two limit fields, each colored
                                // against the previous close.
                                String priceMaxStr = TradeUtils.formatPrice(rr.getString(0, "1172"), decimal);
                                this.colorValue = QuoteFormatter.compareDecimalStringsColor(priceMaxStr, priceBeforeStr2);
                                this.priceRiseText.setText(priceMaxStr);
                                this.priceRiseText.setTextColor(this.colorValue);
                                String priceMinStr = TradeUtils.formatPrice(rr.getString(0, "1173"), decimal);
                                this.colorValue = QuoteFormatter.compareDecimalStringsColor(priceMinStr, priceBeforeStr2);
                                this.priceDropText.setText(priceMinStr);
                                this.priceDropText.setTextColor(this.colorValue);
                                // Same one-time default as the simulated path, but the best buy
                                // and sell come from fields 1156 and 1167 of this reply.
                                if (!this.priceAutoFilled && this.autoFillCount == 0) {
                                    String buy01P2 = TradeUtils.formatPrice(rr.getString(0, "1156"), decimal);
                                    String sell01P2 = TradeUtils.formatPrice(rr.getString(0, "1167"), decimal);
                                    String defaultPrice2 = TradeUtils.getDefaultPrice(this.actionText, buy01P2, sell01P2, priceNowStr2, priceBeforeStr2);
                                    int dotPos2 = defaultPrice2.indexOf(".");
                                    if (dotPos2 > 0) {
                                        int decimalPlaces2 = (defaultPrice2.length() - dotPos2) - 1;
                                        if (decimalPlaces2 > 0) {
                                            this.priceStepText = "0.";
                                            int j2 = 0;
                                            while (j2 < decimalPlaces2) {
                                                this.priceStepText = this.priceStepText + "0";
                                                j2++;
                                            }
                                        } else {
                                            this.priceStepText = "0.00";
                                        }
                                    } else {
                                        this.priceStepText = "0.00";
                                    }
                                    this.priceEt.setText(defaultPrice2);
                                    this.autoFillCount++;
                                }
                            }
                            // The quote request comes last, once name and market are set, so its
                            // exchange prefix uses the new market.
                            requestQuote(false);
                            return;
                        }
                    } else if (request == this.canBuyRequest) {
                        // Reply to 12124: column 1462 of the first row becomes the available
                        // quantity; a failure or an empty result shows "--".
                        TradePacket rr2 = TradePacket.parse(pk.getPayload());
                        if (!rr2.isOk()) {
                            this.canNumValueText.setText("--");
                        } else if (rr2.getRowCount() != 0) {
                            this.canNumValueText.setText(rr2.getString(0, "1462"));
                        } else {
                            this.canNumValueText.setText("--");
                        }
                    } else if (request == this.orderRequest) {
                        // The order is answered, so the back key no longer warns.
                        this.pendingRequestId = -1;
                        TradePacket rr3 = TradePacket.parse(pk.getPayload());
                        // The form is cleared again on the reply, whatever the outcome; success
                        // shows contract column 1042, failure the server's message.
                        clearInputs();
                        if (rr3.isOk()) {
                            showMessage("　　委托请求提交成功。合同号为：" + rr3.getString(0, "1042"));
                        } else {
                            showMessage(rr3.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns a raw quote integer into text with precision decimals. Zero becomes "--" and the sign
     * is dropped. The digits are left-padded with zeros until longer than precision: 12345 with 2
     * gives "123.45", 5 with 2 becomes "005" and then "0.05", and precision 0 adds no point.
     */
    public String formatPrice(int num, int precision) {
        if (num == 0) {
            return "--";
        }
        String res = String.valueOf(Math.abs(num));
        while (res.length() <= precision) {
            res = "0" + res;
        }
        if (precision != 0) {
            res = res.substring(0, res.length() - precision) + "." + res.substring(res.length() - precision);
        }
        return res;
    }

    /**
     * Captures the selected account into accountInfo, then sends 12124 for that account, the
     * current code and the price. screenId 0 to 3 map to operation codes 44 to 47; for other
     * screens t stays null.
     */
    public void requestCanBuy() {
        this.pendingRequestId = 11110;
        this.accountInfo = getSelectedAccountInfo();
        String price = this.priceEt.getText().toString();
        if (price.length() <= 0) {
            // An empty price field falls back to the last shown price.
            price = this.lastPrice;
        }
        String t = null;
        switch (this.screenId) {
            case 0:
                t = "44";
                break;
            case 1:
                t = "45";
                break;
            case 2:
                t = "46";
                break;
            case 3:
                t = "47";
                break;
            default:
                break;
        }
        TradePacket accountParam = TradeUtils.createPacket("12124").set("1026", t)
                .set("1021", this.accountInfo[0]).set("1019", this.accountInfo[1]).set("1036", this.stockCode)
                .set("1041", price);
        CryptoPacket[] packets = {new CryptoPacket(accountParam.build())};
        this.canBuyRequest = new TradeRequest(packets);
        registRequestListener(this.canBuyRequest);
        sendRequest(this.canBuyRequest, false);
    }

    /**
     * Reads code, price and quantity from the fields but the account from accountInfo, filled by
     * the last requestCanBuy. screenId 0 to 3 map to 81 to 84. pendingRequestId 11116 makes the
     * back key warn and picks the timeout message in netException until the reply or a failure
     * clears it.
     */
    public void submitOrder() {
        this.pendingRequestId = 11116;
        String codeText = this.stockCodeEt.getText().toString();
        String price = this.priceEt.getText().toString();
        String num = this.quantityEt.getText().toString();
        String t = null;
        switch (this.screenId) {
            case 0:
                t = "81";
                break;
            case 1:
                t = "82";
                break;
            case 2:
                t = "83";
                break;
            case 3:
                t = "84";
                break;
            default:
                break;
        }
        TradePacket mTradeRequest = TradeUtils.createPacket("12526").set("1026", t)
                .set("1021", this.accountInfo[0]).set("1019", this.accountInfo[1]).set("1036", codeText)
                .set("1041", price).set("1040", num).set("1059", "").set("1347", "")
                .set("2324", "").set("2325", "").set("1024", "");
        CryptoPacket[] packets = {new CryptoPacket(mTradeRequest.build())};
        this.orderRequest = new TradeRequest(packets);
        registRequestListener(this.orderRequest);
        sendRequest(this.orderRequest, true);
        // The form is cleared as soon as the order goes out, so another order needs code, price
        // and quantity typed again.
        clearInputs();
    }

    /**
     * Runs on each tick, on the UI thread. canBuyDue only fires while started is true, and
     * clearing started here means the timer's own request happens once, after the first tick.
     * While the code is short, quoteDue stays set, so the quote goes out on the first tick after
     * the code is complete.
     */
    public void checkPendingActions() {
        if (this.quoteTimer != null && this.needRefresh) {
            requestCanBuy();
            this.needRefresh = false;
        }
        if (this.quoteTimer != null && this.quoteTimer.canBuyDue) {
            requestCanBuy();
            this.quoteTimer.canBuyCounter = 0;
            this.quoteTimer.started = false;
            this.quoteTimer.canBuyDue = false;
        }
        if (this.quoteTimer != null && this.quoteTimer.quoteDue && this.stockCodeEt.getText().toString().length() == 6) {
            requestQuote(false);
            this.quoteTimer.quoteCounter = 0;
            this.quoteTimer.quoteDue = false;
        }
    }

    /**
     * The message follows the last trade request sent: a lookup or quantity request reports a lost
     * connection, an order asks the user to check the day's orders to see whether it went through.
     * The id is cleared afterwards in every case.
     */
    @Override
    public void netException(NetRequest request, Exception ex) {
        super.netException(request, ex);
        switch (this.pendingRequestId) {
            case 11102:
            case 11110:
                showMessage("网络中断，请设置网络连接");
                break;
            case 11116:
                showMessage("请求超时，请查询当日委托，确认是否成功提交 ");
                break;
            default:
                break;
        }
        this.pendingRequestId = -1;
    }

    /**
     * Clearing quoteTimer and running makes any tick already posted to the UI thread do nothing;
     * the thread leaves its loop after its current sleep.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.isDestroyed = true;
        this.quoteTimer = null;
        this.refreshThread.running = false;
        this.refreshThread = null;
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens stock search. The key is still passed on
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startScreen(SearchStockScreen.class);
        }
        // Key code 4 is the back key; while an order awaits its reply, pressing it shows a
        // reminder and super.onKeyDown is skipped.
        if (keyCode == 4 && this.pendingRequestId == 11116) {
            showMessage("委托请求已发送，请查询当日委托，确认是否成功提交", true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The order goes out once the user confirms the summary. */
    static class ConfirmOrderListener implements ConfirmDialog.ConfirmListener {
        private final ThreeTradeEntrust screen;

        ConfirmOrderListener(ThreeTradeEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onListener() {
            screen.submitOrder();
        }
    }

    /** Cancelling the summary keeps the inputs as they are. */
    static class CancelOrderListener implements ConfirmDialog.ConfirmListener {
        CancelOrderListener(ThreeTradeEntrust screen) {
        }

        @Override
        public void onListener() {
        }
    }

    /**
     * Carries the message to the UI thread for showMessage(String).
     */
    static class MessageRunnable implements Runnable {
        private final ThreeTradeEntrust screen;
        private final String message;

        MessageRunnable(ThreeTradeEntrust screen, String message) {
            this.screen = screen;
            this.message = message;
        }

        @Override
        public void run() {
            screen.showMessage(message, false);
        }
    }

    /**
     * The refresh schedule, counted in ticks of the refresh thread (one a second): once started,
     * the available quantity is due on the next tick; the quote is due every five ticks.
     */
    static class QuoteTimer {
        private static final int QUOTE_TICKS = 5;
        boolean started;
        boolean canBuyDue;
        boolean quoteDue;
        int canBuyCounter;
        int quoteCounter;

        QuoteTimer(ThreeTradeEntrust screen) {
        }

        void start() {
            started = true;
        }

        /**
         * Runs once per second. Example: after a quote zeroes quoteCounter, the fifth tick brings
         * it to 5 and sets quoteDue.
         */
        void tick() {
            if (started) {
                canBuyCounter++;
                canBuyDue = true;
            }
            if (++quoteCounter >= QUOTE_TICKS) {
                quoteDue = true;
            }
        }
    }

    /** Ticks the timer once a second on the UI thread and runs what has fallen due. */
    static class screenRefreshThread extends Thread {
        private final ThreeTradeEntrust screen;
        volatile boolean running;

        screenRefreshThread(ThreeTradeEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void run() {
            // running is volatile because onDestroy clears it on the UI thread while this loop
            // reads it here.
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                // Work is posted to the UI thread because checkPendingActions reads and writes
                // views; running and quoteTimer are checked again there because the screen may
                // have been destroyed in between.
                screen.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (running && screen.quoteTimer != null) {
                            screen.quoteTimer.tick();
                            screen.checkPendingActions();
                        }
                    }
                });
            }
        }
    }

    /** Another account asks for its available quantity. */
    static class AccountSelectedListener implements AdapterView.OnItemSelectedListener {
        private final ThreeTradeEntrust screen;

        AccountSelectedListener(ThreeTradeEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // With no code there is nothing to ask for; otherwise the next tick sends 12124 for
            // the new account.
            if (screen.stockCode != null && screen.stockCode.length() > 0) {
                screen.needRefresh = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** 买入/卖出: a full code, a price and a quantity open the confirm summary. */
    static class OperateClickListener implements View.OnClickListener {
        private final ThreeTradeEntrust screen;

        OperateClickListener(ThreeTradeEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            if (screen.stockCodeEt.getText().length() != 6 || screen.priceEt.getText().length() == 0
                    || screen.quantityEt.getText().length() == 0) {
                screen.showMessage("　　股票代码、委托价格、委托数量都必须填写。");
                return;
            }
            // requestCanBuy sets accountInfo at once, before any reply, so submitOrder after
            // confirmation has an account even when no quantity request ran earlier.
            if (screen.accountInfo == null) {
                screen.requestCanBuy();
            }
            screen.showConfirmDialog();
        }
    }

    static class ClearClickListener implements View.OnClickListener {
        private final ThreeTradeEntrust screen;

        ClearClickListener(ThreeTradeEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            screen.clearInputs();
        }
    }

    /** The quantity step: 1000 for codes 83, 43, 82 and 87, 100 for the others. */
    static int quantityStep(String code) {
        // Null or codes shorter than two characters use 100. Example: "830001" steps 1000,
        // "600000" steps 100.
        String head = code != null && code.length() >= 2 ? code.substring(0, 2) : "";
        return head.equals("83") || head.equals("43") || head.equals("82") || head.equals("87") ? 1000 : 100;
    }

    static class NumMinusClickListener implements View.OnClickListener {
        private final ThreeTradeEntrust screen;

        NumMinusClickListener(ThreeTradeEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            int step = quantityStep(screen.stockCode);
            int num = DrawUtils.parseIntSafe(screen.quantityEt.getText().toString());
            // Only a full step is subtracted, so the quantity never goes below 0: 150 becomes 50,
            // and 50 stays 50.
            if (num >= step) {
                screen.quantityEt.setText(String.valueOf(num - step));
            }
        }
    }

    static class NumPlusClickListener implements View.OnClickListener {
        private final ThreeTradeEntrust screen;

        NumPlusClickListener(ThreeTradeEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            int num = DrawUtils.parseIntSafe(screen.quantityEt.getText().toString());
            screen.quantityEt.setText(String.valueOf(num + quantityStep(screen.stockCode)));
        }
    }

    /** One price step: the last decimal place of priceStepText ("0.00" steps 0.01). */
    final void stepPrice(int direction) {
        // places counts the digits after the point: "0.00" has length 4 and its point at 1, giving
        // 2 places and a step of 0.01; "0.000" steps 0.001.
        int places = Math.max(0, this.priceStepText.length() - this.priceStepText.indexOf('.') - 1);
        double step = this.minPriceStep > 0 ? this.minPriceStep : Math.pow(10, -places);
        double price = Functions.parseDouble(this.priceEt.getText().toString()) + direction * step;
        // A result of zero or less leaves the field unchanged, so minus stops at the last positive
        // price: 0.01 minus 0.01 does nothing.
        if (price > 0) {
            this.priceEt.setText(DrawUtils.formatNumber(price, this.priceStepText));
        }
    }

    static class PriceMinusClickListener implements View.OnClickListener {
        private final ThreeTradeEntrust screen;

        PriceMinusClickListener(ThreeTradeEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            screen.stepPrice(-1);
        }
    }

    static class PricePlusClickListener implements View.OnClickListener {
        private final ThreeTradeEntrust screen;

        PricePlusClickListener(ThreeTradeEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            screen.stepPrice(1);
        }
    }

    /** The keyboard's done key asks for the available quantity at the typed price. */
    static class PriceEditorActionListener implements TextView.OnEditorActionListener {
        private final ThreeTradeEntrust screen;

        PriceEditorActionListener(ThreeTradeEntrust screen) {
            this.screen = screen;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only marks the refresh; returning false leaves the editor's default handling in
            // place.
            screen.needRefresh = true;
            return false;
        }
    }

    /** A full six-character code is looked up (11102); any other length drops the quote state. */
    static class CodeTextWatcher implements TextWatcher {
        private final ThreeTradeEntrust screen;

        CodeTextWatcher(ThreeTradeEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String code = s.toString();
            if (code.length() == 6) {
                // A code equal to the current one is looked up again only when no name is shown,
                // e.g. after a failed lookup cleared it.
                if (!code.equals(screen.stockCode) || screen.stockNameText.getText().length() == 0) {
                    screen.stockCode = code;
                    screen.requestStockName();
                }
            } else {
                // Deleting even one character drops the quote state and every shown price.
                screen.resetState();
            }
        }
    }

    /** A new price, once the stock is known, asks for the available quantity again. */
    static class PriceTextWatcher implements TextWatcher {
        private final ThreeTradeEntrust screen;

        PriceTextWatcher(ThreeTradeEntrust screen) {
            this.screen = screen;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Edits made before a lookup succeeds, and an emptied field, do not ask for the
            // quantity.
            if (s.length() > 0 && screen.stockNameText.getText().length() > 0) {
                screen.needRefresh = true;
            }
        }
    }

    /** A tap on a price shown on the screen (a level of the book, latest, close, limits) takes it as the order price. */
    static class PriceFillListener implements View.OnClickListener {
        private final ThreeTradeEntrust screen;
        private final TextView source;

        PriceFillListener(ThreeTradeEntrust screen, TextView source) {
            this.screen = screen;
            this.source = source;
        }

        @Override
        public void onClick(View v) {
            String price = source.getText().toString().trim();
            // Only text that parses above zero is copied, so an empty row or a "--" placeholder
            // leaves the price alone.
            if (Functions.parseDouble(price) > 0) {
                // Marking the price as chosen stops later replies from writing a default over it.
                screen.priceAutoFilled = true;
                screen.priceEt.setText(price);
            }
        }
    }

    /**
     * Each subclass fixes which screen TextView a tap copies its price from.
     */
    static class Buy1ClickListener extends PriceFillListener {
        Buy1ClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.buy01PriceText);
        }
    }

    static class Buy2ClickListener extends PriceFillListener {
        Buy2ClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.buy02PriceText);
        }
    }

    static class Buy3ClickListener extends PriceFillListener {
        Buy3ClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.buy03PriceText);
        }
    }

    static class Buy4ClickListener extends PriceFillListener {
        Buy4ClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.buy04PriceText);
        }
    }

    static class Buy5ClickListener extends PriceFillListener {
        Buy5ClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.buy05PriceText);
        }
    }

    static class Sell1ClickListener extends PriceFillListener {
        Sell1ClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.sell01PriceText);
        }
    }

    static class Sell2ClickListener extends PriceFillListener {
        Sell2ClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.sell02PriceText);
        }
    }

    static class Sell3ClickListener extends PriceFillListener {
        Sell3ClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.sell03PriceText);
        }
    }

    static class Sell4ClickListener extends PriceFillListener {
        Sell4ClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.sell04PriceText);
        }
    }

    static class Sell5ClickListener extends PriceFillListener {
        Sell5ClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.sell05PriceText);
        }
    }

    static class LatestPriceClickListener extends PriceFillListener {
        LatestPriceClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.priceNowText);
        }
    }

    static class PrevClosePriceClickListener extends PriceFillListener {
        PrevClosePriceClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.priceBeforeText);
        }
    }

    static class LimitUpClickListener extends PriceFillListener {
        LimitUpClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.priceRiseText);
        }
    }

    static class LimitDownClickListener extends PriceFillListener {
        LimitDownClickListener(ThreeTradeEntrust screen) {
            super(screen, screen.priceDropText);
        }
    }
}
