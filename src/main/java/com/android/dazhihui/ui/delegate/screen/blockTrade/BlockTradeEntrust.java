/*
 * Runs a block-trade order screen in eight modes. A stock is chosen by typing a code, by fuzzy
 * search or by tapping a holding row, and each of these sends a detail request. Its reply fills in
 * the name, price, limit prices, price precision and a matching shareholder account. Price edits
 * then send an availability check, either at once or after PriceThread's pause of about two
 * seconds. That reply sets the custom keyboard's maximum and sends a unit query, whose reply shows
 * the available amount. Confirm validates the inputs and shows a summary dialog, and only that
 * dialog's confirm button sends the order. Replies are told apart in handleResponse by comparing
 * the request object with the stored request fields, and resetForm clears the stock-specific state
 * they share whenever the stock changes.
 */
package com.android.dazhihui.ui.delegate.screen.blockTrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.JsonDictionary;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.keyupdate.KeyFileUpdater;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustCcAdapter;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the header's title provider and child-click handler, as the fuzzy stock query's callback
 * target, and as the click listener for the price steppers, the limit-price labels and the confirm
 * button, so all of these UI events end up in this one activity.
 */
public class BlockTradeEntrust extends DelegateBaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener, View.OnClickListener {
    /**
     * Maximum quantity from the latest availability-check reply, read from key 1462 in buy modes
     * and from 1061 in sell modes. It is null until such a reply arrives and again after
     * resetForm. While it is null there is no over-quantity warning and the availability label
     * shows an underscore placeholder.
     */
    private String availableQty;
    /**
     * Order business code chosen per mode in applyTradeType and sent under key 1026 when the order
     * is submitted. It stays null if no intent extras arrived.
     */
    private String businessCode;
    /**
     * Title of the order summary dialog, also chosen per mode in applyTradeType.
     */
    private String confirmTitle;
    /**
     * Custom keyboard bound to the quantity field. Its maximum count comes from availableQty, and
     * resetForm sets it back to 0.
     */
    private KeyboardHelper keyboardPanel;
    private View contentView;
    private View rootView;
    /**
     * Text colour for each row of rowData. It is rebuilt after sorting so each colour sits at the
     * same index as its row, and the adapter receives both vectors together.
     */
    private Vector<Integer> colorList;
    /**
     * One cell per configured column for each holding, in the order of columnCodes.
     */
    private Vector<String[]> rowData;
    /**
     * Per-holding values read with sortCodes and kept index-aligned with rowData. Index 0 is
     * checked as a six-character stock code, index 1 is the sort key, and index 3 becomes a market
     * prefix when a row is tapped.
     */
    private Vector<String[]> rowExtra;
    private EntrustCcAdapter listAdapter;
    private TextView summaryLabel1, summaryLabel2, summaryLabel3, summaryLabel4;
    private RecyclerView resultList;
    private ImageView emptyView;
    /**
     * Stock code in use. Validation and every stock request need exactly six characters, and null
     * means no stock is selected.
     */
    private String stockCode;
    /**
     * Two-character market prefix taken from the search selection or derived from a holding row,
     * and sent under key 1003 in the detail request. A null or empty value is sent as an empty
     * string.
     */
    private String marketType;
    private TradeRequest positionRequest;
    /**
     * Copy of the detail reply's key 1021, used only to test for the special status value "22".
     * resetForm clears this copy but leaves exchangeType as it is.
     */
    private String stockExchangeType;
    /**
     * Exchange type from the detail reply. It is sent with the order, the buy-side availability
     * check and the unit query, and it selects the shareholder account.
     */
    private String exchangeType;
    /**
     * Shareholder account picked from TradeUtils.accounts for the current exchange type. While it
     * is null, validation stops with toast kind 2 and requestPriceCheck sends nothing.
     */
    private String shareholderCode;
    /**
     * Decimal places reported in the detail reply header. A value of 3 selects a 0.001 price step
     * with 0.000 formatting, and any other value uses 0.01. resetForm sets it to 0.
     */
    private int priceDecimals;
    private PriceThread priceThread;
    private DzhHeader header;
    private TradeStockFuzzyQueryView stockQuery;
    private TextView priceLabel;
    private EditText priceInput;
    /**
     * Limit-up price formatted to priceDecimals places; the limit-up label copies it into the
     * price field.
     */
    private String upperLimit;
    /**
     * Unit text appended to the available amount. When it is empty the label uses 股 instead.
     */
    private String holdingUnit = "";
    /**
     * Limit-down price formatted to priceDecimals places; the limit-down label copies it into the
     * price field.
     */
    private String lowerLimit;
    private ImageView priceUpIcon;
    private ImageView priceDownIcon;
    private CustomTextView suddenStopView;
    private CustomTextView suddenRiseView;
    private CustomTextView availableView;
    private TextView quantityLabel;
    private EditText quantityInput;
    private TextView contactLabel;
    private EditText contactInput;
    private TextView phoneLabel;
    private EditText phoneInput;
    private TextView fundsView;
    private Button confirmButton;
    /**
     * Mode from 0 to 7, taken from the intent. Even values are buys and odd values are sells.
     * Modes 2, 3, 6 and 7 turn the contact name and phone fields into a counterparty seat and an
     * agreement number.
     */
    private int tradeType;
    /**
     * Fallback column names and keys used when the dictionary has no table. columnNames and
     * columnCodes are index-aligned, and the four summary headers pair them two by two.
     */
    private String[] columnNames = {"名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本", "现价"};
    private String[] columnCodes = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};
    /**
     * Keys read into each rowExtra entry. Their positions are fixed by the row-tap handler and the
     * sort, which read indexes 0, 1 and 3.
     */
    private String[] sortCodes = {"1036", "1065", "1019", "1021"};
    private boolean isSpecialAccount = false;
    private String stockName;
    /**
     * While true, every price edit calls requestPriceCheck directly. Once a detail reply is
     * handled it becomes false: buy-mode edits then restart PriceThread's countdown and sell-mode
     * edits send nothing. resetForm sets it back to true.
     */
    private boolean suppressPriceWatch = true;
    /**
     * Loop condition for PriceThread. It is false while the screen is alive and set to true in
     * onDestroy, so the loop ends after its current sleep.
     */
    private boolean threadStopped = true;
    /**
     * Each request field holds the latest request of its kind, and handleResponse matches replies
     * to these fields by reference. Once a newer request of the same kind is stored, a reply to an
     * older one no longer matches any branch.
     */
    private TradeRequest orderRequest = null;
    private TradeRequest availableRequest = null;
    private TradeRequest submitRequest = null;
    private TradeRequest contactRequest = null;
    private TradeRequest balanceRequest = null;
    private TradeRequest detailRequest = null;

    /**
     * Restores the contact name and phone saved after the last successful non-seat order for this
     * account, stored as name,phone. When nothing is saved it asks the server instead, and the
     * contactRequest reply fills both fields.
     */
    private void restoreLastContact() {
        String saved = AppPreferences.getInstance(this).getString("lasttradeinfo" + TradeConstants.currentAccount);
        if (TextUtils.isEmpty(saved)) {
            requestSavedContact();
        } else {
            String[] parts = saved.split(",");
            contactInput.setText(parts[0]);
            phoneInput.setText(parts[1]);
        }
    }

    /**
     * Clears everything tied to the current stock so a new selection starts fresh. stockCode is
     * cleared before the price field is emptied, so the price watcher fired by that setText finds
     * no code and requestPriceCheck sends nothing.
     */
    private void resetForm() {
        availableQty = null;
        KeyboardHelper panel = keyboardPanel;
        if (panel != null) {
            // Zeroes the keyboard's quantity limit until the next availability reply sets it
            // again.
            panel.setMaxCount(0);
            keyboardPanel.setNormalMode();
        }
        stockCode = null;
        marketType = null;
        // Back to immediate checks, so the price that the next detail reply writes sends an
        // availability check straight away.
        suppressPriceWatch = true;
        priceDecimals = 0;
        priceThread.enabled = false;
        stockExchangeType = null;
        priceInput.setText("");
        suddenRiseView.setText("涨停 -");
        suddenStopView.setText("跌停 -");
        // With flag 8635, handleResponse may have hidden the availability label; it is shown again
        // here for the next stock.
        if (8635 == AppConfig.getFlag()) {
            availableView.setVisibility(View.VISIBLE);
        }
        if (isBuyMode()) {
            availableView.setText("可买 --");
        } else {
            availableView.setText("可卖 --");
        }
        quantityInput.setText("");
    }

    /**
     * Reads the mode and the title name from the intent extras. It must run after bindViews
     * because applyTradeType writes to the views. Without extras, tradeType stays 0, the layout's
     * own labels remain and businessCode stays null.
     */
    private void readIntentExtras() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // getInt returns 0 when the key is missing, so a bundle without it behaves as mode 0.
            tradeType = args.getInt("type");
            stockName = args.getString("name");
            applyTradeType(tradeType);
        }
    }

    /**
     * Looks up every view used later. It runs first in init because all other setup writes to
     * these fields.
     */
    private void bindViews() {
        rootView = findViewById(R.id.rl_block_entrust);
        contentView = findViewById(R.id.ll_trade_entrust);
        header = (DzhHeader) findViewById(R.id.dzh_header);
        TextView codeLabel = (TextView) findViewById(R.id.tv_code);
        stockQuery = (TradeStockFuzzyQueryView) findViewById(R.id.tradestock_fuzzyquery);
        stockQuery.setEtFrame(R.color.transparent);
        priceLabel = (TextView) findViewById(R.id.tv_price);
        priceInput = (EditText) findViewById(R.id.et_price);
        priceUpIcon = (ImageView) findViewById(R.id.img_price_up);
        priceDownIcon = (ImageView) findViewById(R.id.img_price_down);
        suddenStopView = (CustomTextView) findViewById(R.id.tv_suddenStop);
        suddenRiseView = (CustomTextView) findViewById(R.id.tv_suddenRise);
        availableView = (CustomTextView) findViewById(R.id.tv_can);
        quantityLabel = (TextView) findViewById(R.id.tv_num);
        quantityInput = (EditText) findViewById(R.id.et_num);
        contactLabel = (TextView) findViewById(R.id.tv_contactName);
        contactInput = (EditText) findViewById(R.id.et_contactName);
        phoneLabel = (TextView) findViewById(R.id.tv_phone);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        fundsView = (TextView) findViewById(R.id.availableFunds);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        summaryLabel1 = (TextView) findViewById(R.id.tv_1);
        summaryLabel2 = (TextView) findViewById(R.id.tv_2);
        summaryLabel3 = (TextView) findViewById(R.id.tv_3);
        summaryLabel4 = (TextView) findViewById(R.id.tv_4);
        emptyView = (ImageView) rootView.findViewById(R.id.img_nothing);
        resultList = (RecyclerView) findViewById(R.id.rvCc);
    }

    /**
     * Chooses the holding-list columns, labels the four summary headers, starts PriceThread and
     * connects the RecyclerView to the three parallel vectors.
     */
    private void initLists() {
        if (AppConfig.getFlag() == 8661) {
            isSpecialAccount = true;
        }
        List fields;
        // A TradeUtils.tradeType of 1 selects the alternative dictionary table, in line with the
        // alternative packet types chosen in requestHoldings, requestPriceCheck and
        // requestEntrustInfo.
        if (TradeUtils.tradeType == 1) {
            fields = JsonDictionary.getInstance().getTableFields("12131");
        } else {
            fields = JsonDictionary.getInstance().getTableFields("11147");
        }
        // The dictionary returns the keys at index 0 and the names at index 1. When it returns
        // nothing, the defaults above stay.
        if (fields != null) {
            columnCodes = (String[]) fields.get(0);
            columnNames = (String[]) fields.get(1);
        }
        // These flag-specific label overrides write fixed positions 1, 2 and 6 of whichever column
        // list is in use.
        if (AppConfig.getFlag() == 8657) {
            columnNames[1] = "参考市值";
            columnNames[2] = "参考盈亏";
            columnNames[6] = "参考成本";
        }
        if (AppConfig.getFlag() == 8639) {
            columnNames[2] = "参考盈亏";
        }
        // Each summary header shows two names, for example 名称/市值 with the defaults. With any other
        // column count the layout's own header text stays.
        if (columnNames.length == 8) {
            summaryLabel1.setText(columnNames[0] + "/" + columnNames[1]);
            summaryLabel2.setText(columnNames[2] + "/" + columnNames[3]);
            summaryLabel3.setText(columnNames[4] + "/" + columnNames[5]);
            summaryLabel4.setText(columnNames[6] + "/" + columnNames[7]);
        }
        header.setup(this, this);
        // The thread is started only once. threadStopped becomes false here and true again in
        // onDestroy.
        priceThread = new PriceThread();
        if (threadStopped) {
            priceThread.start();
            threadStopped = false;
        }
        stockQuery.getmEtCode().setHint("请输入证券代码");
        // Input type 2 is the numeric class, so the code field opens a digit keyboard.
        stockQuery.getmEtCode().setInputType(2);
        colorList = new Vector<>();
        rowData = new Vector<>();
        rowExtra = new Vector<>();
        listAdapter = new EntrustCcAdapter(this);
        listAdapter.setData(rowData, colorList);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(listAdapter);
        // A tap on a holding loads that stock, but only when the row's first extra value has six
        // characters. The form is reset, the market prefix comes from extra index 3 through
        // TradeUtils.getMarketPrefix, and the code and holding name go into the query view with
        // the cursor after the sixth digit. Positions match rowData because the holdings reply
        // reorders rowData to follow the sorted rowExtra.
        listAdapter.setOnItemClickListener((parent, view, position, id) -> {
            String extra = ((String[]) BlockTradeEntrust.this.rowExtra.get(position))[0];
            if (extra != null && extra.length() == 6) {
                BlockTradeEntrust.this.resetForm();
                BlockTradeEntrust.this.marketType = TradeUtils.getMarketPrefix(Functions.toInt(((String[]) BlockTradeEntrust.this.rowExtra.get(position))[3]));
                if (!BlockTradeEntrust.this.isSpecialAccount) {
                    BlockTradeEntrust.this.stockQuery.clearCode();
                }
                BlockTradeEntrust.this.stockQuery.clearCode();
                BlockTradeEntrust.this.stockQuery.setStockCode(extra);
                BlockTradeEntrust.this.stockQuery.setHoldingStockName(Functions.nullToEmpty(((String[]) BlockTradeEntrust.this.rowData.get(position))[0]));
                BlockTradeEntrust.this.stockQuery.setEtSelection(extra.length());
            }
        });
        // 8 is View.GONE; the empty-state image stays hidden until a holdings reply decides
        // whether to show it.
        emptyView.setVisibility(8);
    }

    /**
     * Builds the custom keyboard for quantityInput. The touch and focus listeners set in
     * bindListeners only use it when they fire later, so creating it after them is enough.
     */
    private void initKeyboard() {
        keyboardPanel = new KeyboardHelper(rootView, this, quantityInput, contentView);
    }

    /**
     * Buy modes are the even values 0, 2, 4 and 6; any other value counts as a sell.
     */
    private boolean isBuyMode() {
        return tradeType == 0 || tradeType == 2 || tradeType == 4 || tradeType == 6;
    }

    /**
     * Runs the checks in a fixed order and shows only the first failing toast, so a missing price
     * reports kind 0 before a bad code can report kind 1. When every check passes, a dialog lists
     * the order; only its confirm button calls submitEntrust, and cancel does nothing.
     */
    private void validateAndConfirm() {
        String quantity = "";
        // Applies only while the price field is enabled. It catches, in one check, a missing code,
        // an empty price, a price of just a dot and an empty quantity.
        if (priceInput.isEnabled() && (stockCode == null || priceInput.getText().length() == 0 || priceInput.getText().toString().equals(".") || quantityInput.getText().length() == 0)) {
            showErrorToast(0);
        } else if (stockCode == null || stockCode.length() != 6) {
            showErrorToast(1);
        } else if (shareholderCode == null) {
            showErrorToast(2);
        } else if (quantityInput.getText().length() == 0) {
            showErrorToast(4);
        } else if (TextUtils.isEmpty(contactInput.getText().toString()) || TextUtils.isEmpty(phoneInput.getText().toString())) {
            if (tradeType == 2 || tradeType == 3 || tradeType == 6 || tradeType == 7) {
                showErrorToast(5);
            } else {
                showErrorToast(6);
            }
        } else if ((tradeType == 2 || tradeType == 3 || tradeType == 6 || tradeType == 7) || phoneInput.getText().toString().length() == 11) {
            String warning;

            DialogModel data = DialogModel.create();
            data.add("股东账号:", shareholderCode);
            data.add("证券代码:", stockCode);
            data.add("证券名称:", stockQuery.getStockName());
            // BigDecimal lists the typed text in canonical form, so 010.50 is shown as 10.50 and
            // 0100 as 100.
            data.add("委托价格:", new BigDecimal(priceInput.getText()
                    .toString()).toString().trim());
            data.add("委托数量:", new BigDecimal(quantityInput.getText()
                    .toString()).toString());

            if (tradeType == 2 || tradeType == 3 || tradeType == 6 || tradeType == 7) {
                data.add("对方席位:", contactInput.getText().toString());
                data.add("约定号码:", phoneInput.getText().toString());
            } else {
                data.add("联系人姓名:", contactInput.getText().toString());
                data.add("手机号码:", phoneInput.getText().toString());
            }
            warning = "";
            // Compares the typed quantity with availableQty truncated to an int. With availableQty
            // 500.00, a quantity of 600 warns and 500 does not. quantity is empty here, so the
            // equals test only excludes an empty availableQty.
            if (availableQty != null && !availableQty.equals(quantity) && Functions.toInt(quantityInput.getText().toString()) > (int) Functions.toDouble(availableQty)) {
                warning = "" + (isBuyMode() ? "买入" : "卖出") + "数量大于最大" + (isBuyMode() ? "可买" : "可卖") + ",交易可能不会成功!\n";
            }
            // Confirming is still possible while the warning is shown; the text is only a caution.
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(confirmTitle);
            dialog.setListData(data.getTableList());
            dialog.setContentText(warning);
            dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    BlockTradeEntrust.this.submitEntrust();
                }
            });
            dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                }
            });
            dialog.showIn(this);
        } else {
            showErrorToast(7);
        }
    }

    /**
     * Exchange type "22" gets special handling: the keyboard switches to its special mode, and
     * type 3 accounts are tried when no shareholder account matches.
     */
    private boolean isSpecialStatus() {
        return "22".equals(stockExchangeType);
    }

    /**
     * Registers every UI listener. The price watcher uses priceThread, which initLists creates
     * next. The watcher first fires on user input or on later setText calls, after init has
     * finished.
     */
    private void bindListeners() {
        suddenStopView.setOnClickListener(this);
        priceDownIcon.setOnClickListener(this);
        priceUpIcon.setOnClickListener(this);
        suddenRiseView.setOnClickListener(this);
        stockQuery.setTradeStockFuzzyQueryListener(this);
        confirmButton.setOnClickListener(this);
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the first detail reply for a stock, each price change sends a check at
                // once. Afterwards only buy modes react: they zero ticks and arm needsRefresh so
                // that PriceThread sends the check after a pause.
                if (BlockTradeEntrust.this.suppressPriceWatch) {
                    BlockTradeEntrust.this.requestPriceCheck();
                } else if (BlockTradeEntrust.this.isBuyMode()) {
                    BlockTradeEntrust.this.priceThread.ticks = 0;
                    BlockTradeEntrust.this.priceThread.needsRefresh = true;
                    // The buy availability check is sent with the price, so clearing the price
                    // returns the label to its placeholder.
                    if (TextUtils.isEmpty(BlockTradeEntrust.this.priceInput.getText().toString())) {
                        BlockTradeEntrust.this.availableView.setText("可买 --");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Returning true consumes the touch, so the field's default touch handling does not run
        // and only the custom keyboard appears. Focus is therefore requested by hand.
        quantityInput.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardPanel.show();
                quantityInput.requestFocus();
                Functions.printLog("mEtCount.setOnTouchListener");
                return true;
            }
        });
        // Keeps the custom keyboard in step with focus, hiding it when focus moves to another
        // field.
        quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardPanel.show();
                }else{
                    keyboardPanel.hide();
                }
            }
        });
    }

    /**
     * Queries account funds for the funds line shown with flag 8635. It needs a normal or margin
     * trade login and sets its listener with setListener instead of registRequestListener. The
     * positionRequest branch of handleResponse handles the reply.
     */
    private void requestHoldings() {
        if (!TradeUtils.isNormalTradeLogin() && !TradeUtils.isMarginLoggedIn()) {
            return;
        }
        // A TradeUtils.tradeType of 1 selects packet 12132 and any other value selects 11104. The
        // three fixed fields are sent unchanged every time.
        TradePacket packet = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "12132" : "11104");
        packet.setField("1028", "0");
        packet.setField("1234", "1");
        packet.setField("6098", "1");
        // As in every request here, one encoded packet is wrapped in a CryptoPacket array of
        // length one.
        CryptoPacket packets = new CryptoPacket(packet.encode());
        positionRequest = new TradeRequest(new CryptoPacket[]
                {
                packets
        });
        positionRequest.setListener(this);
        NetworkManager.getInstance().addRequest(this.positionRequest);
    }

    /**
     * Asks how much can be traded. It needs a six-character code and a shareholder account, and in
     * buy modes also a non-empty price; sell modes send without a price. Buy modes send 12124 with
     * exchange, account, code and price, while sell modes send the holdings query narrowed to this
     * account and code. The orderRequest branch handles the reply and also sends the unit query.
     * Both the UI thread and PriceThread call this method.
     */
    private void requestPriceCheck() {
        if (stockCode != null && stockCode.length() == 6 && shareholderCode != null && (!TextUtils.isEmpty(priceInput.getText().toString()) || !isBuyMode())) {
            TradePacket packet;
            // Buys and sells take the amount from different keys in the reply, 1462 for buys and
            // 1061 for sells, as handled in handleResponse.
            if (isBuyMode()) {
                packet = TradeUtils.createPacket("12124");
                packet.setField("1021", exchangeType);
                packet.setField("1019", shareholderCode);
                packet.setField("1036", stockCode);
                packet.setField("1041", priceInput.getText().toString());
                packet.setField("1026", "85");
                packet.setField("1221", "");
                packet.setField("1028", "");
            } else {
                packet = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "12130" : "11146");
                packet.setField("1019", shareholderCode);
                packet.setField("1036", stockCode);
                packet.setField("1206", "0");
                packet.setField("1277", "1");
            }
            CryptoPacket packets = new CryptoPacket(packet.encode());
            orderRequest = new TradeRequest(new CryptoPacket[]
                    {
                    packets
            });
            registRequestListener(orderRequest);
            sendRequest(orderRequest, false);
        }
    }

    // 买入价修改后约2秒重新查询可买数量
    class PriceThread extends Thread {
        public boolean enabled;
        /**
         * Count of half-second steps since the last buy-price edit; the edit handler sets it back
         * to 0.
         */
        public int ticks = 0;
        /**
         * Armed by a buy-price edit and never cleared here, so only ticks reaching 4 decides when
         * a request goes out.
         */
        public boolean needsRefresh = false;
        public int elapsedTicks = 0;

        @Override
        public void run() {
            // Runs until threadStopped becomes true. It shares ticks and needsRefresh with the
            // price watcher on the UI thread and calls requestPriceCheck from this thread.
            Thread.currentThread().setName("PriceheartThread");
            while (!threadStopped) {
                // ticks equals 4 on the fifth check after a reset. An edit sets ticks to 0, four
                // 500 ms sleeps raise it to 4, and the next check sends the request, about two
                // seconds after the last edit. Another edit in the meantime restarts the count, so
                // quick typing sends a single request once typing stops.
                if (needsRefresh && ticks == 4) {
                    requestPriceCheck();
                }
                try {
                    // An interruption is only logged, and the loop carries on counting.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Functions.logError("EntrustNew", e.toString());
                }
                ticks++;
                elapsedTicks++;
            }
        }
    }

    /**
     * Loads quote and market data for stockCode. It does nothing without a code or without a
     * normal trade login. The detailRequest branch of handleResponse fills the form from the
     * reply.
     */
    private void requestStockDetail() {
        if (stockCode == null) {
            return;
        }
        if (!TradeUtils.isNormalTradeLogin()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("11102");
        // An unknown market prefix is sent as an empty value rather than null.
        packet.setField("1003", TextUtils.isEmpty(marketType) ? "" : marketType);
        packet.setField("1036", stockCode);
        CryptoPacket packets = new CryptoPacket(packet.encode());
        detailRequest = new TradeRequest(new CryptoPacket[]
                {
                packets
        });
        registRequestListener(detailRequest);
        sendRequest(detailRequest, true);
    }

    //提交委托
    public void submitEntrust() {
        // Called only from the confirm dialog, and it returns silently without a normal trade
        // login. Price and quantity are sent as typed, not in the BigDecimal form shown in the
        // dialog.
        if (!TradeUtils.isNormalTradeLogin()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("22152");
        packet.setField("1026", businessCode);
        packet.setField("1021", exchangeType);
        packet.setField("1019", shareholderCode);
        packet.setField("1036", stockCode);
        packet.setField("1041", priceInput.getText().toString());
        packet.setField("1040", quantityInput.getText().toString());
        // Seat modes send the counterparty seat under 1059 and the agreement number under 1347,
        // with 2324 empty. Other modes send the contact name under 2325 and the phone under 1024.
        if (tradeType == 2 || tradeType == 3 || tradeType == 6 || tradeType == 7) {
            packet.setField("1059", contactInput.getText().toString());
            packet.setField("2324", "");
            packet.setField("1347", phoneInput.getText().toString());
        } else {
            packet.setField("2325", contactInput.getText().toString());
            packet.setField("1024", phoneInput.getText().toString());
        }
        CryptoPacket packets = new CryptoPacket(packet.encode());
        submitRequest = new TradeRequest(new CryptoPacket[]
                {
                packets
        });
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    /**
     * Fetches the account's stored contact details when none are saved locally. Packet 12364
     * carries no fields, and the reply fills the contact and phone fields.
     */
    public void requestSavedContact() {
        TradePacket packet = TradeUtils.createPacket("12364");
        CryptoPacket packets = new CryptoPacket(packet.encode());
        contactRequest = new TradeRequest(new CryptoPacket[]
                {
                packets
        });
        registRequestListener(contactRequest);
        sendRequest(contactRequest, true);
    }

    @Override
    public boolean OnChildClick(View child) {
        // Only the header child tagged 0 is handled, and it closes the screen; false is returned
        // for every tag.
        int id = ((Integer) child.getTag()).intValue();
        if (id == 0) {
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
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        // The title is the name from the intent extras, so it is null when no name was passed.
        titleConfig.style = 40;
        titleConfig.title = this.stockName;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        // Keeps the header instance handed back by DzhHeader so that changeLookFace refreshes this
        // instance.
        this.header = dzhHeader;
    }

    /**
     * Limits a field by weighted length; setupInputFilters uses it with a limit of 12. Setting the
     * cut text calls this watcher again, but the shorter text is within the limit, so that second
     * pass changes nothing.
     */
    class LengthLimitWatcher implements TextWatcher {
        private EditText targetView;
        /**
         * A value of 0 or below turns the check off.
         */
        private int maxLength = -1;

        public LengthLimitWatcher(EditText targetView, int maxLength) {
            this.targetView = targetView;
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            s.toString().trim().length();
        }

        // ASCII字符计1，其他字符计2，超出上限时截断
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (targetView != null && maxLength > 0) {
                Editable editable = targetView.getText();
                String newStr = editable.toString();
                int len = newStr.length();
                // Text longer than maxLength is first cut to maxLength - 1 characters before it is
                // measured.
                if (len > maxLength) {
                    newStr = newStr.substring(0, maxLength - 1);
                }
                int selEndIndex = Selection.getSelectionEnd(editable);
                int count1 = 0;
                for (int i = 0; i < newStr.length(); i++) {
                    char c = newStr.charAt(i);
                    // Anything below the space character or above z weighs 2, so besides CJK text
                    // the characters {, |, } and ~ also count double. Example with maxLength 12:
                    // abc followed by five Chinese characters weighs 3 + 10 = 13, which passes 12
                    // at the fifth Chinese character, so the text becomes abc plus four of them.
                    if ((c < ' ') || (c > 'z')) {
                        count1 += 2;
                    } else {
                        count1 += 1;
                    }

                    if (count1 > maxLength) {
                        String str = newStr.substring(0, i);
                        targetView.setText(str);
                        editable = targetView.getText();
                        int newLen = editable.length();
                        // The old cursor end is clamped to the shortened text before it is
                        // restored, so setSelection never gets an index past the end.
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets the labels, colours, business code, dialog title and contact-field rules for the mode.
     * The modes come in buy/sell pairs named by their titles: 0/1 intention, 2/3 deal, 4/5 fixed
     * price, 6/7 pairing. Only the non-seat pairs restore the last contact and use the 11-digit
     * phone and 12-weight name rules. The seat pairs take a numeric six-digit seat and an
     * eight-character agreement number and start empty.
     */
    private void applyTradeType(int tradeType) {
        switch (tradeType) {
            case 0:
                confirmButton.setBackgroundResource(R.drawable.btn_new_red_selector);
                confirmButton.setText("买入");
                priceDownIcon.setBackgroundResource(R.drawable.wt_price_down_red);
                priceUpIcon.setBackgroundResource(R.drawable.wt_price_up_red);
                priceLabel.setText("买入价");
                businessCode = "113";
                restoreLastContact();
                confirmTitle = "意向买入确认";
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                setupInputFilters(contactInput);
                break;
            case 1:
                confirmButton.setBackgroundResource(R.drawable.btn_new_blue_selector);
                confirmButton.setText("卖出");
                quantityLabel.setText("卖出数量");
                quantityInput.setHint("请输入卖出数量");
                priceDownIcon.setBackgroundResource(R.drawable.wt_price_down_blue);
                priceUpIcon.setBackgroundResource(R.drawable.wt_price_up_blue);
                priceLabel.setText("卖出价");
                businessCode = "114";
                availableView.setText("可卖 --");
                restoreLastContact();
                confirmTitle = "意向卖出确认";
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                setupInputFilters(contactInput);
                break;
            case 2:
                confirmButton.setBackgroundResource(R.drawable.btn_new_red_selector);
                confirmButton.setText("买入");
                priceLabel.setText("买入价");
                priceDownIcon.setBackgroundResource(R.drawable.wt_price_down_red);
                priceUpIcon.setBackgroundResource(R.drawable.wt_price_up_red);
                businessCode = "117";
                confirmTitle = "成交买入确认";
                contactLabel.setText("对方席位");
                contactInput.setHint("请输入对方席位");
                // The seat field accepts digits only, up to 6 characters. The weighted-length
                // watcher from setupInputFilters is not added in these modes.
                contactInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                contactInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                phoneLabel.setText("约定号码");
                phoneInput.setHint("请输入约定号码");
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                break;
            case 3:
                confirmButton.setBackgroundResource(R.drawable.btn_new_blue_selector);
                confirmButton.setText("卖出");
                priceLabel.setText("卖出价");
                quantityLabel.setText("卖出数量");
                quantityInput.setHint("请输入卖出数量");
                priceDownIcon.setBackgroundResource(R.drawable.wt_price_down_blue);
                priceUpIcon.setBackgroundResource(R.drawable.wt_price_up_blue);
                businessCode = "118";
                confirmTitle = "成交卖出确认";
                availableView.setText("可卖 --");
                contactLabel.setText("对方席位");
                contactInput.setHint("请输入对方席位");
                contactInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                contactInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                phoneLabel.setText("约定号码");
                phoneInput.setHint("请输入约定号码");
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                break;
            case 4:
                confirmButton.setBackgroundResource(R.drawable.btn_new_red_selector);
                confirmButton.setText("买入");
                priceLabel.setText("买入价");
                priceDownIcon.setBackgroundResource(R.drawable.wt_price_down_red);
                priceUpIcon.setBackgroundResource(R.drawable.wt_price_up_red);
                businessCode = "115";
                restoreLastContact();
                confirmTitle = "定价买入确认";
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                setupInputFilters(contactInput);
                break;
            case 5:
                confirmButton.setBackgroundResource(R.drawable.btn_new_blue_selector);
                confirmButton.setText("卖出");
                priceLabel.setText("卖出价");
                quantityLabel.setText("卖出数量");
                quantityInput.setHint("请输入卖出数量");
                priceDownIcon.setBackgroundResource(R.drawable.wt_price_down_blue);
                priceUpIcon.setBackgroundResource(R.drawable.wt_price_up_blue);
                businessCode = "116";
                availableView.setText("可卖 --");
                restoreLastContact();
                confirmTitle = "定价卖出确认";
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                setupInputFilters(contactInput);
                break;
            case 6:
                confirmButton.setBackgroundResource(R.drawable.btn_new_red_selector);
                confirmButton.setText("买入");
                priceLabel.setText("买入价");
                priceDownIcon.setBackgroundResource(R.drawable.wt_price_down_red);
                priceUpIcon.setBackgroundResource(R.drawable.wt_price_up_red);
                businessCode = "119";
                confirmTitle = "配对买入确认";
                contactLabel.setText("对方席位");
                contactInput.setHint("请输入对方席位");
                contactInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                contactInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                phoneLabel.setText("约定号码");
                phoneInput.setHint("请输入约定号码");
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                break;
            case 7:
                confirmButton.setBackgroundResource(R.drawable.btn_new_blue_selector);
                confirmButton.setText("卖出");
                priceLabel.setText("卖出价");
                quantityLabel.setText("卖出数量");
                quantityInput.setHint("请输入卖出数量");
                priceDownIcon.setBackgroundResource(R.drawable.wt_price_down_blue);
                priceUpIcon.setBackgroundResource(R.drawable.wt_price_up_blue);
                businessCode = "120";
                confirmTitle = "配对卖出确认";
                availableView.setText("可卖 --");
                contactLabel.setText("对方席位");
                contactInput.setHint("请输入对方席位");
                contactInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                contactInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                phoneLabel.setText("约定号码");
                phoneInput.setHint("请输入约定号码");
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        }
    }

    /**
     * The setup order matters. Views are bound before applyTradeType writes to them, priceThread
     * exists before any callback can reach resetForm, and the keyboard exists before any reply
     * sets its limits. The holdings list is requested straight away, and flag 8635 also shows the
     * funds line and requests it.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.block_trade_entrust_activity);
        bindViews();
        readIntentExtras();
        bindListeners();
        initLists();
        initKeyboard();
        requestEntrustInfo(true, true);
        if (AppConfig.getFlag() == 8635) {
            fundsView.setVisibility(View.VISIBLE);
            requestHoldings();
        }
    }

    @Override
    public void onBackPressed() {
        if (keyboardPanel != null && keyboardPanel.isShowing()) {
            keyboardPanel.hide();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        double a;
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            if (keyboardPanel.isShowing()) {
                keyboardPanel.hide();
            }
            validateAndConfirm();
        } else if (id == R.id.img_price_down) {
            if (((stockCode != null) && AppConfig.getFlag() == 8663) || !stockQuery.getStockName().equals("")) {
                // A step down follows priceDecimals. With 2 decimals, 10.00 becomes 9.99 and 0.01
                // becomes 0; with 3 decimals, 0.001 becomes 0. With any other value, such as 0
                // before the detail reply, every press sets 0.
                if (priceInput.getText().toString() != null && !priceInput.getText().toString().equals("")) {
                    double a2 = DrawUtils.parseDoubleSafe(priceInput.getText().toString());
                    if (a2 > 0.001d && priceDecimals == 3) {
                        a = a2 - 0.001d;
                        priceInput.setText(DrawUtils.formatNumber(a, "0.000"));
                    } else if (a2 > 0.01d && priceDecimals == 2) {
                        a = a2 - 0.01d;
                        priceInput.setText(DrawUtils.formatNumber(a, "0.00"));
                    } else {
                        priceInput.setText("0");
                    }
                }
            }
        } else if (id == R.id.img_price_up) {
            if ((stockCode != null && AppConfig.getFlag() == 8663) || !stockQuery.getStockName().equals("")) {
                if (priceInput.getText().toString() != null && !priceInput.getText().toString().equals("")) {
                    a = DrawUtils.parseDoubleSafe(priceInput.getText().toString());
                    // A step up adds 0.001 with 3 decimals and 0.01 otherwise, so 9.99 becomes
                    // 10.00. An empty field starts at the smallest step.
                    if (priceDecimals == 3) {
                        a += 0.001d;
                        priceInput.setText(DrawUtils.formatNumber(a, "0.000"));
                    } else {
                        a += 0.01d;
                        priceInput.setText(DrawUtils.formatNumber(a, "0.00"));
                    }
                } else if (priceDecimals == 3) {
                    priceInput.setText("0.001");
                } else {
                    priceInput.setText("0.01");
                }
            }
        } else if (id == R.id.tv_suddenRise) {
            // Copies the limit price from the last detail reply. This setText, like the stepper
            // ones, fires the price watcher just as typing does.
            priceInput.setText(upperLimit);
        } else if (id == R.id.tv_suddenStop) {
            priceInput.setText(lowerLimit);
        }
    }

    @Override
    public void onDestroy() {
        // Setting threadStopped ends PriceThread after its current 500 ms sleep; the thread is not
        // interrupted.
        super.onDestroy();
        threadStopped = true;
        priceThread = null;
    }

    /**
     * Asks for the unit used to display the available amount. It is sent after every
     * availability-check reply and needs a code, an account and an exchange type. Its reply prints
     * availableQty, which the triggering reply stores before this request can be answered.
     */
    public void requestAvailableCount() {
        if (!TradeUtils.isNormalTradeLogin()) {
            return;
        }
        if (stockCode != null && stockCode.length() == 6 && shareholderCode != null && exchangeType != null) {
            TradePacket packet = TradeUtils.createPacket("22028");
            packet.setField("1021", exchangeType);
            packet.setField("1036", stockCode);
            packet.setField("1026", "1");
            packet.setField("2315", "");
            CryptoPacket packets = new CryptoPacket(packet.encode());
            availableRequest = new TradeRequest(new CryptoPacket[]
                    {
                    packets
            });
            registRequestListener(availableRequest);
            sendRequest(availableRequest, false);
        }
    }

    @Override
    public void onCodeCleared() {
        resetForm();
    }

    @Override
    public void onQueryCode(String code) {
        this.stockCode = code;
        requestStockDetail();
    }

    /**
     * Shows one short, centred toast per kind, with leading full-width spaces indenting the text.
     * Kinds 0 to 7 have their own text and any other value shows the submitting message. Kind 1
     * uses different wording when the flag is 8684.
     */
    public void showErrorToast(int kind) {
        if (kind == 0) {
            Toast toast = Toast.makeText(this, "\u3000\u3000股票代码、价格、数量都必须填写。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (kind == 1) {
            Toast toast = Toast.makeText(this, AppConfig.getFlag() == 8684 ? "您的输入股票代码格式错误，请重新输入！" : "\u3000\u3000股票代码须为完整 6 位。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (kind == 2) {
            Toast toast = Toast.makeText(this, "\u3000\u3000没有匹配的股东账号，无法交易。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (kind == 3) {
            Toast toast = Toast.makeText(this, "\u3000\u3000正在获取数据中，请稍候……", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (kind == 4) {
            Toast toast = Toast.makeText(this, "\u3000\u3000请输入委托数量", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (kind == 5) {
            Toast toast = Toast.makeText(this, "\u3000\u3000请输入对方席位和约定号码", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (kind == 6) {
            Toast toast = Toast.makeText(this, "\u3000\u3000请输入联系人姓名、手机号码", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (kind == 7) {
            Toast toast = Toast.makeText(this, "\u3000\u3000请输入正确的11位手机号码", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(this, "\u3000\u3000委托请求提交中，请稍候……", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Adds the three filters below and a 12-weight length watcher to a contact-name field.
     * setFilters replaces the field's filter list, so any filters set on it earlier are dropped.
     */
    public void setupInputFilters(EditText edittext) {
        if (edittext == null) {
            return;
        }

        // 过滤表情符号
        InputFilter emoFilter1 = new InputFilter() {
            Pattern pattern3 = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE|Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops the whole inserted text when any part of it matches the pattern's ranges;
                // returning null keeps the input unchanged.
                Matcher mac3 = pattern3.matcher(source);
                if (mac3.find()) {
                    return "";
                }
                return null;
            }
        };

        // 过滤单个特殊字符
        InputFilter emoFilter2 = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // matches needs the whole inserted text to be one listed character, so typing @ is
                // dropped while pasting a@ passes.
                String speCial = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern pattern = Pattern.compile(speCial);
                Matcher matcher = pattern.matcher(source.toString());
                if (!matcher.matches()) {
                    return null;
                }
                return "";
            }
        };

        // The hard 12-character cap works alongside the watcher, which can cut further when
        // double-weight characters are present.
        InputFilter emoFilter3 = new InputFilter.LengthFilter(12);
        edittext.addTextChangedListener(new LengthLimitWatcher(edittext, 12));
        edittext.setFilters(new InputFilter[]{emoFilter1, emoFilter2, emoFilter3});
    }

    /**
     * 请求持仓列表
     */
    private void requestEntrustInfo(boolean showDialog, boolean showFail) {
        if (!TradeUtils.isNormalTradeLogin()) {
            return;
        }
        // Empty account, code and extra fields ask for all holdings; requestPriceCheck uses the
        // same packet type narrowed to one stock.
        String code = "";
        TradePacket packet = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "12130" : "11146");
        packet.setField("1019", code);     //股东
        packet.setField("1036", code);     //股票代码
        packet.setField("1206", code);
        packet.setField("1277", code);
        CryptoPacket packets = new CryptoPacket(packet.encode());
        balanceRequest = new TradeRequest(new CryptoPacket[]
                {
                packets
        });
        registRequestListener(balanceRequest);
        sendRequest(balanceRequest, showDialog);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {

        super.handleResponse(request, response);
        String quantity;

        if (request == detailRequest) {

            // The detail reply supplies the name, exchange type, price precision, current and
            // fallback prices and the limit prices for the selected stock.
            TradeResponse2 wrapper = (TradeResponse2) response;
            CryptoPacket packet = wrapper.getTradePack();
            if (CryptoPacket.checkConnected(packet, this)) {

                TradePacket inner = TradePacket.parse(packet.getPayload());
                String rawText = DataBuffer.decodeString(packet.getPayload());
                if (!inner.isOk()) {
                    return;
                }
                // A reply without a code under 1036 is ignored and leaves the form as it was.
                if (TextUtils.isEmpty(inner.getString(0, "1036"))) {
                    return;
                }
                String stockName = inner.getString(0, "1037");
                if (!TextUtils.isEmpty(stockName)) {
                    stockQuery.setStockName(stockName);
                }
                stockExchangeType = inner.getString(0, "1021");
                exchangeType = inner.getString(0, "1021");
                // Account rows are scanned from last to first for the exchange type. A row flagged
                // 1 at index 2 wins at once; otherwise each match overwrites the previous one, so
                // the lowest-index match wins. Example: type 1 rows at index 0 and index 2, both
                // flagged 0, give row 0; if row 2 is flagged 1, it is picked and the scan stops.
                boolean hasShareholder = false;
                int i;
                if (TradeUtils.accounts != null) {
                    i = TradeUtils.accounts.length - 1;
                    while (i >= 0) {
                        if (TradeUtils.accounts[i][0].equals(exchangeType)) {
                            if (TradeUtils.accounts[i][2] != null && TradeUtils.accounts[i][2].equals("1")) {
                                shareholderCode = TradeUtils.accounts[i][1];
                                hasShareholder = true;
                                break;
                            }
                            shareholderCode = TradeUtils.accounts[i][1];
                            hasShareholder = true;
                        }
                        i--;
                    }
                }
                // When no account matches and the exchange type is the special 22, the same scan
                // runs for type 3 accounts.
                if (!hasShareholder && isSpecialStatus() && TradeUtils.accounts != null) {
                    for (i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                        if ("3".equals(TradeUtils.accounts[i][0])) {
                            if (TradeUtils.accounts[i][2] != null && TradeUtils.accounts[i][2].equals("1")) {
                                shareholderCode = TradeUtils.accounts[i][1];
                                hasShareholder = true;
                                break;
                            }
                            shareholderCode = TradeUtils.accounts[i][1];
                            hasShareholder = true;
                        }
                    }
                }
                // Only with flag 8704 is a missing account reported here.
                if (8704 == AppConfig.getFlag() && !hasShareholder) {
                    promptTrade("未开立相应市场股东账户");
                }
                // Header 3801 gives the decimal places used for the price steps, the formatting
                // and the stepper icons.
                priceDecimals = Functions.toInt(inner.getHeaderValue("3801"));
                if (isBuyMode()) {
                    if (priceDecimals == 3) {
                        priceUpIcon.setBackgroundResource(R.drawable.wt_price_up_red2);
                        priceDownIcon.setBackgroundResource(R.drawable.wt_price_down_red2);
                    } else {
                        priceUpIcon.setBackgroundResource(R.drawable.wt_price_up_red);
                        priceDownIcon.setBackgroundResource(R.drawable.wt_price_down_red);
                    }
                } else if (priceDecimals == 3) {
                    priceUpIcon.setBackgroundResource(R.drawable.wt_price_up_blue2);
                    priceDownIcon.setBackgroundResource(R.drawable.wt_price_down_blue2);
                } else {
                    priceUpIcon.setBackgroundResource(R.drawable.wt_price_up_blue);
                    priceDownIcon.setBackgroundResource(R.drawable.wt_price_down_blue);
                }
                // All four prices are formatted to priceDecimals places.
                String current = TradeUtils.formatPrice(inner.getString(0, "1181"), priceDecimals + "");
                String buyPrice = TradeUtils.formatPrice(inner.getString(0, "1178"), priceDecimals + "");
                upperLimit = TradeUtils.formatPrice(inner.getString(0, "1172"), priceDecimals + "");
                lowerLimit = TradeUtils.formatPrice(inner.getString(0, "1173"), priceDecimals + "");
                // The price field takes the current price when it is a positive number, otherwise
                // the fallback price under 1178; -- or a zero value is skipped. While
                // suppressPriceWatch is still true, this setText itself sends the availability
                // check.
                if (!TextUtils.isEmpty(current) && !"--".equals(current) && DataUtils.compareDouble(DataUtils.parseDoubleSafe(current), 0.0d) == 1) {
                    priceInput.setText(current);
                } else if (!TextUtils.isEmpty(buyPrice) && !"--".equals(buyPrice) && DataUtils.compareDouble(DataUtils.parseDoubleSafe(buyPrice), 0.0d) == 1) {
                    priceInput.setText(buyPrice);
                }
                suddenRiseView.setText("涨停" + " " + upperLimit);

                suddenStopView.setText("跌停" + " " + lowerLimit);

                // If neither price filled the field, flag 8635 hides the availability label in buy
                // modes. Otherwise requestPriceCheck runs, which sends only in sell modes because
                // buys need a price.
                if (TextUtils.isEmpty(priceInput.getText().toString())) {
                    if (8635 == AppConfig.getFlag() && isBuyMode()) {
                        availableView.setVisibility(View.GONE);
                    } else {
                        requestPriceCheck();
                    }
                }
                // From here on, price edits take the delayed path set up in bindListeners.
                suppressPriceWatch = false;
            }
        } else {
            if (request == orderRequest) {
                // The unit query is sent before this reply is checked, and availableQty is stored
                // below in the same call. So when the unit reply is handled, availableQty already
                // holds whatever this reply stored.
                requestAvailableCount();
                TradeResponse2 responsea = (TradeResponse2) response;
                CryptoPacket packeta = responsea.getTradePack();
                if (CryptoPacket.checkConnected(packeta, this)) {
                    TradePacket packet = TradePacket.parse(packeta.getPayload());
                    if (!packet.isOk()) {
                        return;
                    }
                    if (packet.getRowCount() == 0) {
                        return;
                    }
                    if (isBuyMode()) {
                        availableQty = packet.getString(0, "1462");
                    } else {
                        availableQty = packet.getString(0, "1061");
                    }
                    // The keyboard's maximum is the parsed availability, and status 22 switches
                    // the keyboard to its special mode.
                    if (availableQty != null) {
                        if (isSpecialStatus()) {
                            keyboardPanel.setSpecialMode();
                        } else {
                            keyboardPanel.setNormalMode();
                        }
                        keyboardPanel.setMaxCount(DataUtils.parseIntSafe(availableQty));
                    }
                    // The sell or buy keyboard mode is set on every reply with rows, even when no
                    // amount was returned.
                    if (isBuyMode()) {
                        keyboardPanel.setSellMode(false);
                    } else {
                        keyboardPanel.setSellMode(true);
                    }
                }
            } else {
                if (request == availableRequest) {
                    TradeResponse2 responseb = (TradeResponse2) response;
                    CryptoPacket packetb = responseb.getTradePack();
                    if (CryptoPacket.checkConnected(packetb, this)) {
                        TradePacket packet = TradePacket.parse(packetb.getPayload());
                        // Only the unit under 6203 is read from this reply; the amount is
                        // availableQty from the availability check. With flag 8601 the amount is
                        // printed as an integer, for example 可卖 300股. A null amount shows an
                        // underscore placeholder, and flag 8635 then hides the label.
                        holdingUnit = Functions.nullToEmpty(packet.getString(0, "6203"));
                        if (!isBuyMode()) {
                            if (availableQty != null) {
                                if (8635 == AppConfig.getFlag()) {
                                    availableView.setVisibility(View.VISIBLE);
                                }
                                if (!TextUtils.isEmpty(holdingUnit)) {
                                    if (AppConfig.getFlag() == 8601) {
                                        availableView.setText("可卖 " + DataUtils.parseIntSafe(availableQty) + holdingUnit);
                                    } else {
                                        availableView.setText("可卖 " + availableQty + holdingUnit);
                                    }
                                } else if (AppConfig.getFlag() == 8601) {
                                    availableView.setText("可卖 " + DataUtils.parseIntSafe(availableQty) + "股");
                                } else {
                                    availableView.setText("可卖 " + availableQty + "股");
                                }
                            } else {
                                if (8635 == AppConfig.getFlag()) {
                                    availableView.setVisibility(View.GONE);
                                }
                                if (!TextUtils.isEmpty(holdingUnit)) {
                                    availableView.setText("可卖 _" + holdingUnit);
                                } else {
                                    availableView.setText("可卖 _股");
                                }
                            }
                        } else if (availableQty != null) {
                            if (8635 == AppConfig.getFlag()) {
                                availableView.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(holdingUnit)) {
                                if (AppConfig.getFlag() == 8601) {
                                    availableView.setText("可买 " + DataUtils.parseIntSafe(availableQty) + holdingUnit);
                                } else {
                                    availableView.setText("可买 " + availableQty + holdingUnit);
                                }
                            } else if (AppConfig.getFlag() == 8601) {
                                availableView.setText("可买 " + DataUtils.parseIntSafe(availableQty) + "股");
                            } else {
                                availableView.setText("可买 " + availableQty + "股");
                            }
                        } else {
                            if (8635 == AppConfig.getFlag()) {
                                availableView.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(holdingUnit)) {
                                availableView.setText("可买 _" + holdingUnit);
                            } else {
                                availableView.setText("可买 _股");
                            }
                        }
                    }
                } else {
                    if (request == submitRequest) {
                        TradeResponse2 responsec = (TradeResponse2) response;
                        CryptoPacket packetd = responsec.getTradePack();
                        if (CryptoPacket.checkConnected(packetd, this)) {
                            TradePacket packet = TradePacket.parse(packetd.getPayload());
                            // A rejected order shows the server message and leaves the form
                            // unchanged.
                            if (!packet.isOk()) {
                                promptTrade(packet.getMessage());
                                return;
                            }
                            // The success dialog shows the contract number from 1042. Only its
                            // button's listener clears the three vectors, hands them to the
                            // adapter and reloads the holdings, together with the funds line for
                            // flag 8635.
                            showMessageDialog("委托请求提交成功。合同号为：" + packet.getString(0, "1042"), new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    colorList.removeAllElements();
                                    rowData.removeAllElements();
                                    rowExtra.removeAllElements();
                                    listAdapter.setData(rowData, colorList);
                                    requestEntrustInfo(true, true);
                                    if (AppConfig.getFlag() == 8635) {
                                        requestHoldings();
                                    }
                                }
                            });
                            // Seat modes clear the seat and agreement number after each order.
                            // Other modes save name,phone under the account key that
                            // restoreLastContact reads.
                            if (tradeType == 2 || tradeType == 3 || tradeType == 6 || tradeType == 7) {
                                contactInput.setText("");
                                phoneInput.setText("");
                            } else {
                                AppPreferences.getInstance(this).putString("lasttradeinfo" + TradeConstants.currentAccount, contactInput.getText().toString() + "," + phoneInput.getText().toString());
                            }
                            // Clears the stock code after success, so another order needs a new
                            // selection.
                            stockQuery.clearCode();
                        }
                    } else {
                        if (request == contactRequest) {
                            TradeResponse2 responsee = (TradeResponse2) response;
                            CryptoPacket packete = responsee.getTradePack();
                            if (CryptoPacket.checkConnected(packete, this)) {
                                TradePacket packet = TradePacket.parse(packete.getPayload());
                                if (packet.isOk() && packet.getRowCount() > 0) {
                                    // The contact name comes from 1018 and the phone from 2002; a
                                    // missing value writes an empty field.
                                    quantity = packet.getString(0, "1018");
                                    if (quantity == null) {
                                        quantity = "";
                                    }
                                    contactInput.setText(quantity);

                                    quantity = packet.getString(0, "2002");
                                    if (quantity == null) {
                                        quantity = "";
                                    }
                                    phoneInput.setText(quantity);
                                }
                            }
                        } else {
                            if (request == balanceRequest) {
                                TradeResponse2 responsef = (TradeResponse2) response;
                                CryptoPacket packetf = responsef.getTradePack();
                                if (CryptoPacket.checkConnected(packetf, this)) {
                                    TradePacket pack = TradePacket.parse(packetf.getPayload());
                                    // A failed holdings query only shows the server message; the
                                    // current list stays as it is.
                                    if (!pack.isOk()) {
                                        Toast toast = Toast.makeText(this, pack.getMessage(), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        return;
                                    }

                                    int rowCounts = pack.getRowCount();
                                    if (rowCounts > 0) {
                                        // INVISIBLE keeps the empty image's space in the layout
                                        // while rows are shown.
                                        emptyView.setVisibility(View.INVISIBLE);
                                        this.colorList.removeAllElements();
                                        this.rowData.removeAllElements();
                                        this.rowExtra.removeAllElements();
                                        // Each holding becomes a column-aligned row for the
                                        // adapter and an extras row for sorting and row taps. A
                                        // null cell becomes empty, and the yield column 1320 gets
                                        // a % suffix, so 12.5 becomes 12.5%.
                                        for (int i = 0; i < rowCounts; i++) {
                                            String[] rowStr = new String[this.columnCodes.length];     //各个列表项的集合
                                            String[] extraStr = new String[this.sortCodes.length];                //额外的集合
                                            for (int j = 0; j < rowStr.length; j++) {

                                                if (columnCodes[j].equals("1320")) {  // 收益率
                                                    quantity = (pack.getString(i, columnCodes[j]) == null ? "" : pack.getString(i,
                                                            columnCodes[j]) + "%");
                                                } else {
                                                    quantity = (pack.getString(i, columnCodes[j]) == null ? "" : pack.getString(i,
                                                            columnCodes[j]));
                                                }
                                                rowStr[j] = quantity;
                                            }
                                            for (int j = 0; j < extraStr.length; j++) {
                                                quantity = (pack.getString(i, sortCodes[j]) == null ? "" : pack.getString(i,
                                                        sortCodes[j]));
                                                extraStr[j] = quantity;
                                            }
                                            this.rowExtra.add(extraStr);
                                            this.rowData.add(rowStr);
                                        }
                                        // Row clicks read rowExtra.get(position) alongside
                                        // rowData.get(position), so rowData is put in the order of
                                        // the sorted rowExtra for a tapped row to match its stock
                                        // code.
                                        final Vector<String[]> unsortedData = new Vector<>(this.rowData);
                                        final Vector<String[]> unsortedExtra = new Vector<>(this.rowExtra);
                                        Collections.sort(this.rowExtra, (o1, o2) -> {
                                            if (null == o1 || o1.length < 2) {
                                                return -1;
                                            }
                                            if (null == o2 || o2.length < 2) {
                                                return 1;
                                            }
                                            // Orders holdings by the second extra field
                                            // descending, comparing as numbers. An empty or
                                            // non-numeric field is read as zero.
                                            return Double.compare(DataUtils.parseDoubleSafe(o2[1]), DataUtils.parseDoubleSafe(o1[1]));

                                        });
                                        //这里进行排序
                                        this.rowData.clear();
                                        // indexOf matches arrays by reference, because String[]
                                        // does not override equals, so two holdings with identical
                                        // values still map to their own rows. Example: sort keys
                                        // 100, 300 and 200 on rows 0, 1 and 2 give the order 1, 2,
                                        // 0.
                                        for (String[] extra : this.rowExtra) {
                                            this.rowData.add(unsortedData.get(unsortedExtra.indexOf(extra)));
                                        }

                                        // The colour column is the one keyed 1064, or index 2 when
                                        // no column has that key.
                                        int valueIndex = 2;
                                        for (int i = 0; i < columnCodes.length; i++) {
                                            if ("1064".equals(columnCodes[i])) {
                                                valueIndex = i;
                                                break;
                                            }
                                        }
                                        // A zero, empty or -- value is black, a positive value
                                        // red, and a negative one the market-down colour, so -12.5
                                        // takes the down colour. colorList is built after sorting
                                        // so each colour follows its row.
                                        for (int i = 0; i < rowData.size(); i++) {
                                            String cell = rowData.get(i)[valueIndex];
                                            double x;
                                            int color;
                                            if (TextUtils.isEmpty(cell) || cell.equals("--")) {
                                                cell = "0";
                                            }
                                            x = DataUtils.parseDoubleSafe(cell);
                                            if (x == 0) {
                                                color = Color.BLACK;
                                            } else if (x > 0) {
                                                color = Color.RED;
                                            } else {
                                                color = getResources().getColor(R.color.market_down_color);
                                            }
                                            this.colorList.add(new Integer(color));
                                        }
                                        listAdapter.setData(rowData, colorList);
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (request == positionRequest) {
                                    TradeResponse2 responseg = (TradeResponse2) response;
                                    CryptoPacket packetg = responseg.getTradePack();
                                    if (CryptoPacket.checkConnected(packetg, this)) {
                                        TradePacket packet = TradePacket.parse(packetg.getPayload());
                                        if (packet.isOk() && packet.getRowCount() > 0) {
                                            // Picks the first row whose 1415 equals 1, otherwise
                                            // row 0, and shows its 1078 value.
                                            int defaultIndex = 0;
                                            if (packet.getRowCount() > 0) {
                                                for (int j = 0; j < packet.getRowCount(); j++) {
                                                    String defaultAccount = packet.getString(j, "1415");
                                                    if (defaultAccount != null && defaultAccount.equals("1")) {
                                                        defaultIndex = j;
                                                        break;
                                                    }
                                                }
                                            }
                                            quantity = "可用资金：" + packet.getString(defaultIndex, "1078");
                                            SpannableStringBuilder style = new SpannableStringBuilder(quantity);
                                            // The prefix 可用资金： is five characters long, so the
                                            // colour span starts at index 5 and covers only the
                                            // amount.
                                            style.setSpan(new ForegroundColorSpan(Color.argb(255, 0xe4, 0x92, 0x50)),
                                                    5, quantity.length(),
                                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                            fundsView.setText(style);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStockSelected(StockSelection stockSelection, boolean b) {
        if (b) {
            resetForm();
        }
        this.stockCode = Functions.getStockCode(stockSelection.getCode());
        if (stockSelection.getCode().length() > 2) {
            this.marketType = stockSelection.getCode().substring(0, 2);
        }
        requestStockDetail();
    }

    @Override
    public void onCodeTextChanged(CharSequence charSequence) {

        // Under the security policy, each non-empty edit of the code field is reported to
        // KeyFileUpdater.
        if (AppConfig.isSecurityPolicy()) {
            if (!TextUtils.isEmpty(charSequence.toString())) {
                KeyFileUpdater.getInstance().onContentChanged(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
            }
        }
    }
}
