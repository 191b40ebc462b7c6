/*
 * Runs a screen for subscribing to, or bidding a price on, new share issues: the user picks a
 * shareholder account, gives a six-digit stock code, sets price and quantity, and confirms an
 * order. A complete code starts a lookup through NewStockRequester, whose callback fills
 * selectedStock and the info panel; a clicked row of the inherited table builds selectedStock
 * directly and blocks that lookup through queryEnabled. Price edits are debounced by delayHandler
 * before requestPriceInquiry asks for the available quantity. handleResponse tells replies apart
 * by comparing the request with inquiryRequest or entrustRequest. The confirm dialog calls
 * sendEntrust, and the appropriateness flow's onResult calls it again with an auth code.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Extends TableListScreen, which supplies the row table behind onRowClick and getRowData, takes
 * extra query keys from addRequestParams, and sends requests whose replies reach handleResponse;
 * also listens to AppropriatenessFlow.
 */
public class IpoPurchaseFragment extends TableListScreen implements OnClickListener,
        AppropriatenessFlow.FlowListener {

    private DropDownEditTextView accountSpinner;
    private EditText stockCodeInput;
    private EditText priceInput;
    private EditText countInput;
    private TextView stockNameView;
    private TextView priceLabelView;
    private TextView priceValueView;
    private TextView countValueView;
    private TextView endDateView;
    private TextView availableCountView;
    private Button priceReduceButton;
    private Button priceAddButton;
    private Button countReduceButton;
    private Button countAddButton;
    private Button halfButton;
    private Button thirdButton;
    private Button allButton;
    private Button operateButton;
    private View infoLayout;
    private View tipCountLayout;

    /**
     * Looks up a stock by code and reports back through the listener set in initViewData; created
     * there before any code text is set, because the code watcher calls it.
     */
    private NewStockRequester stockQueryHelper;
    /**
     * Kept so handleResponse can pick out the available-quantity reply by reference equality; each
     * new inquiry replaces it.
     */
    private TradeRequest inquiryRequest;
    /**
     * Kept so handleResponse can pick out the order reply; replaced by each sendEntrust call.
     */
    private TradeRequest entrustRequest;
    /**
     * Holds 4097 or 4098 from the fragment arguments, with 4097 as the default; 4097 labels the
     * action as subscription (申购) and 4098 as price inquiry (询价), and it also picks packet values
     * and warning rules.
     */
    private int businessType;
    /**
     * Bounds and market of the current stock, used for clamping, warnings and the order's market;
     * null until a lookup, a row click or the arguments supply one.
     */
    private ThreeTradeNewStock selectedStock;
    /**
     * When false, reaching six characters in the code field does not start a lookup;
     * resetStockInfo sets it back to true on any other length.
     */
    private boolean queryEnabled = true;

    /**
     * Aliases TradeUtils.accounts as it stands when the fragment is built; each row gives the
     * market id at [0] and the account number at [1], and selectAccountByMarket also reads a flag
     * at [2].
     */
    private final String[][] marketTable = TradeUtils.accounts;
    /**
     * Message 1 runs requestPriceInquiry; the price watcher removes any pending message 1 before
     * posting a new one, so only the last edit within the delay sends a request.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                requestPriceInquiry();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Setting empty text fires the code watcher with length 0, which runs resetStockInfo, so this
     * clears the whole form, not just the code.
     */
    private void clearStockCode() {
        stockCodeInput.setText("");
    }

    /**
     * Called from the code watcher whenever the code is not six characters long; it also
     * re-enables lookups and cancels a pending price inquiry so a stale price is not queried for a
     * half-typed code.
     */
    private void resetStockInfo() {
        selectedStock = null;
        stockNameView.setText("");
        infoLayout.setVisibility(View.GONE);
        priceValueView.setText("");
        countValueView.setText("");
        endDateView.setText("");
        priceInput.setText("");
        countInput.setText("");
        availableCountView.setText("--");
        queryEnabled = true;
        delayHandler.removeMessages(1);
    }

    /**
     * Reads type and a preset stock from the arguments, sets labels and hints, fills the account
     * list and wires the lookup callbacks; runs after setupListeners, so setting a preset code
     * goes through the code watcher.
     */
    private void initViewData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            businessType = bundle.getInt("type");
            selectedStock = (ThreeTradeNewStock) bundle.getParcelable("new_stock");
        } else {
            businessType = 4097;
        }

        if (businessType == 4097) {
            operateButton.setText("申购");
            // The tip-count row is shown only for subscription and only when the app flag equals
            // this value.
            if (AppConfig.getFlag() == 8661) {
                tipCountLayout.setVisibility(View.VISIBLE);
            } else {
                tipCountLayout.setVisibility(View.GONE);
            }
        } else {
            operateButton.setText("询价");
            tipCountLayout.setVisibility(View.GONE);
        }

        accountSpinner.setEditable(false);
        List<String> accountList = new ArrayList<String>();
        // Builds one label per account row, in the same order as TradeUtils.accounts, so a spinner
        // position indexes straight into marketTable.
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                String name = TradeUtils.getMarketName(TradeUtils.accounts[i][0]);
                // When the config wants the Beijing name and no Beijing account exists, the market
                // label text "股转A" is shown as "京A"; only the label changes, not the market id
                // sent.
                if (AppConfig.useBeijingName() && !TradeUtils.hasBeijingAccount()) {
                    name = name.replace("股转A", "京A");
                }
                accountList.add(name + " " + TradeUtils.accounts[i][1]);
            }
        }
        // Selects position 0, so the first account is used until a stock's market picks another.
        accountSpinner.setDataList(accountList, 0, true);

        stockQueryHelper = new NewStockRequester();
        // A stock handed in through the arguments is shown at once; queryEnabled is cleared after
        // its code is set so later edits that land on six characters again do not start a lookup
        // until the field is reset.
        if (selectedStock != null) {
            stockCodeInput.setText(selectedStock.getStockCode());
            stockCodeInput.setSelection(stockCodeInput.getText().length());
            queryEnabled = false;
            showStockInfo(selectedStock);
        }

        // Lookup callbacks: a loaded stock replaces selectedStock and fills the panel; send and
        // response show and dismiss the loading dialog only while the fragment is attached to an
        // activity.
        stockQueryHelper.setListener(new NewStockRequester.StockListener() {
            @Override
            public void onStockLoaded(ThreeTradeNewStock stock) {
                selectedStock = stock;
                showStockInfo(stock);
            }

            @Override
            public void onEmpty() { }

            @Override
            public void onSend() {
                if (getActivity() != null && isAdded()) {
                    getLoadingDialog().show();
                }
            }

            @Override
            public void onResponse() {
                if (getActivity() != null && isAdded()) {
                    if (getLoadingDialog().isShowing()) {
                        getLoadingDialog().dismiss();
                    }
                }
            }
        });

        if (businessType == 4098) {
            priceInput.setHint("请输入询价价格");
            countInput.setHint("请输入询价数量");
        } else {
            priceInput.setHint("请输入申购价格");
            countInput.setHint("请输入申购数量");
        }
    }

    /**
     * Wires the two text watchers and routes every button to onClick.
     */
    private void setupListeners() {
        stockCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly six characters starts a lookup unless queryEnabled is false, and hides
                // the keyboard either way; any other length, including deleting one digit, resets
                // the stock info.
                if (s.length() == 6) {
                    if (queryEnabled) {
                        stockQueryHelper.requestPurchaseInfo(s.toString(), businessType);
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
                } else {
                    resetStockInfo();
                }
            }
        });

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty price shows "--" for the available quantity; otherwise the inquiry is
                // restarted 1500 ms later, so typing "10.50" quickly sends one request after the
                // last keystroke.
                if (s.length() <= 0) {
                    availableCountView.setText("--");
                } else {
                    delayHandler.removeMessages(1);
                    delayHandler.sendEmptyMessageDelayed(1, 1500L);
                }
            }
        });

        priceReduceButton.setOnClickListener(this);
        priceAddButton.setOnClickListener(this);
        countReduceButton.setOnClickListener(this);
        countAddButton.setOnClickListener(this);
        halfButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        operateButton.setOnClickListener(this);
    }

    // Queries the available quantity for the entered non-zero price.
    private void requestPriceInquiry() {
        // Each guard returns silently: not logged in, no price, zero price, or no accounts.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (TextUtils.isEmpty(priceInput.getText().toString())) {
            return;
        }
        // Treats any price within 1e-5 of zero, such as "0" or "0.000", as zero and skips the
        // request.
        if (DataUtils.parseDoubleSafe(priceInput.getText().toString()) < 1.0E-5D
                && DataUtils.parseDoubleSafe(priceInput.getText().toString()) > -1.0E-5D) {
            return;
        }
        if (marketTable == null || marketTable.length == 0) {
            return;
        }

        String[] marketData = new String[2];
        if (marketTable != null) {
            // Uses the spinner position as the row index, which holds because the spinner list was
            // built from the same array in the same order.
            marketData = marketTable[accountSpinner.getSelectedItemPosition()];
        }
        TradePacket pack = TradeUtils.createPacket("12124");
        // The value for key 1026 depends only on businessType.
        pack.put("1026", businessType == 4097 ? "83" : "82");
        pack.put("1021", Functions.nonNull(marketData[0]));
        pack.put("1019", Functions.nonNull(marketData[1]));
        pack.put("1036", stockCodeInput.getText().toString());
        pack.put("1041", priceInput.getText().toString());

        CryptoPacket[] packets = {new CryptoPacket(pack.getData())};
        inquiryRequest = new TradeRequest(packets);
        // The code is stored as the tag so handleResponse can drop a reply if the user has since
        // changed the code.
        inquiryRequest.setTag(stockCodeInput.getText().toString());
        registRequestListener(inquiryRequest);
        sendRequest(inquiryRequest, false);
    }

    /**
     * Order matters: views must be bound before the listeners attach to them, and listeners must
     * exist before initViewData sets a preset code.
     */
    @Override
    public void initColumns() {
        View view = layoutInflater.inflate(R.layout.three_trade_ipo_purchase_layout, null);
        setTopView(view);
        bindViews(view);
        setupListeners();
        initViewData();
    }

    @Override
    public void onVisible() {
        // Reloads the table each time the screen becomes visible; show() does the same.
        requestData(true);
    }

    @Override
    public void onSetupViews() {
        isOptionMode = true;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket pack = ((TradeResponse2) response).getTradePack();
        boolean isValid = CryptoPacket.checkConnected(pack, getActivity());
        TradePacket packet = TradePacket.parse(pack.getPayload());

        if (!isValid) {
            return;
        }

        if (request == inquiryRequest) {
            // Drops an inquiry reply whose tagged code no longer matches the field, so an old
            // reply cannot overwrite the quantity for a new stock.
            if (!stockCodeInput.getText().toString().equals(request.getTag())) {
                return;
            }
            if (!packet.isOk()) {
                return;
            }

            // Shows the first row's available quantity with any fraction cut off, e.g. "1500.00"
            // becomes "1500", and shows "--" when the value is empty; this keeps the text
            // parseable by Long.parseLong in the half, third and all buttons.
            if (packet.getRowCount() > 0) {
                String availableCount = Functions.nonNull(packet.getString(0, "1462"));
                if (TextUtils.isEmpty(availableCount)) {
                    availableCount = "--";
                }
                if (availableCount.contains(".")) {
                    availableCount = availableCount.substring(0, availableCount.indexOf("."));
                }
                availableCountView.setText(availableCount);
            }
        } else if (request == entrustRequest) {
            if (!packet.isOk()) {
                showMessage(packet.getMessage());
            } else {
                String contractNo = packet.getString(0, "1042");
                ConfirmDialog promptDialog = new ConfirmDialog();
                promptDialog.setContentText("委托请求提交成功。合同号为：" + contractNo);
                promptDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        clearStockCode();
                    }
                });
                promptDialog.setCancelable(false);
                promptDialog.showIn(getActivity());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Price minus: an empty or "." price becomes the lower limit if above 0.01, else "0.01";
        // otherwise 0.01 is subtracted and the result is clamped to the limit and the cap, a
        // negative bound being ignored. Example: limit 5.00, cap 6.00, price 5.00 gives 4.99,
        // below the limit, so 5.00 is set.
        if (R.id.btnPriceReduce == v.getId()) {
            String priceInputText = priceInput.getText().toString();
            if ((Functions.nonNull(priceInputText).length() == 0)
                    || (Functions.nonNull(priceInputText).equals("."))) {
                priceInput.setText(Functions.parseFloat(selectedStock.getPriceLimit()) > 0.01f
                        ? selectedStock.getPriceLimit() : "0.01");
            } else {
                String reducedPrice = Functions.subtract(priceInputText, "0.01").toString();
                if ((Functions.parseFloat(selectedStock.getPriceLimit()) >= 0.0F)
                        && (Functions.parseFloat(reducedPrice) < Functions.parseFloat(selectedStock.getPriceLimit()))) {
                    priceInput.setText(selectedStock.getPriceLimit());
                } else if ((Functions.parseFloat(selectedStock.getPriceCap()) >= 0.0F)
                        && (Functions.parseFloat(reducedPrice) > Functions.parseFloat(selectedStock.getPriceCap()))) {
                    priceInput.setText(selectedStock.getPriceCap());
                } else {
                    priceInput.setText(reducedPrice);
                }
            }
            // Keeps focus on the field with the cursor at the end after each step.
            priceInput.requestFocus();
            priceInput.setSelection(priceInput.getText().length());
        } else if (R.id.btnPriceAdd == v.getId()) {
            String priceInputText = priceInput.getText().toString();
            if ((Functions.nonNull(priceInputText).length() == 0)
                    || (Functions.nonNull(priceInputText).equals("."))) {
                priceInput.setText(Functions.parseFloat(selectedStock.getPriceLimit()) > 0.01f
                        ? selectedStock.getPriceLimit() : "0.01");
            } else {
                String addedPrice = Functions.add(priceInputText, "0.01").toString();
                if ((Functions.parseFloat(selectedStock.getPriceCap()) > 0.0F)
                        && (Functions.parseFloat(addedPrice) > Functions.parseFloat(selectedStock.getPriceCap()))) {
                    priceInput.setText(selectedStock.getPriceCap());
                } else if ((Functions.parseFloat(selectedStock.getPriceLimit()) > 0.0F)
                        && (Functions.parseFloat(addedPrice) < Functions.parseFloat(selectedStock.getPriceLimit()))) {
                    priceInput.setText(selectedStock.getPriceLimit());
                } else {
                    priceInput.setText(addedPrice);
                }
            }
            priceInput.requestFocus();
            priceInput.setSelection(priceInput.getText().length());
        } else if (R.id.btnCountReduce == v.getId()) {
            String countInputText = countInput.getText().toString();
            if (Functions.nonNull(countInputText).length() == 0) {
                countInput.setText(Functions.parseFloat(selectedStock.getPurchaseLimit()) > 100.0F
                        ? selectedStock.getPurchaseLimit() : "100");
            } else {
                String reducedCount = Functions.subtract(countInputText, "100").toString();
                if ((Functions.parseFloat(selectedStock.getPurchaseLimit()) >= 0.0F)
                        && (Functions.parseFloat(reducedCount) < Functions.parseFloat(selectedStock.getPurchaseLimit()))) {
                    countInput.setText(selectedStock.getPurchaseLimit());
                } else if ((Functions.parseFloat(selectedStock.getPurchaseCap()) >= 0.0F)
                        && (Functions.parseFloat(reducedCount) > Functions.parseFloat(selectedStock.getPurchaseCap()))) {
                    countInput.setText(selectedStock.getPurchaseCap());
                } else {
                    countInput.setText(reducedCount);
                }
            }
            countInput.requestFocus();
            countInput.setSelection(countInput.getText().length());
        } else if (R.id.btnCountAdd == v.getId()) {
            String countInputText = countInput.getText().toString();
            if (Functions.nonNull(countInputText).length() == 0) {
                countInput.setText(Functions.parseFloat(selectedStock.getPurchaseLimit()) > 100.0F
                        ? selectedStock.getPurchaseLimit() : "100");
            } else {
                String addedCount = Functions.add(countInputText, "100").toString();
                if ((Functions.parseFloat(selectedStock.getPurchaseCap()) > 0.0F)
                        && (Functions.parseFloat(addedCount) > Functions.parseFloat(selectedStock.getPurchaseCap()))) {
                    countInput.setText(selectedStock.getPurchaseCap());
                } else if ((Functions.parseFloat(selectedStock.getPurchaseLimit()) > 0.0F)
                        && (Functions.parseFloat(addedCount) < Functions.parseFloat(selectedStock.getPurchaseLimit()))) {
                    countInput.setText(selectedStock.getPurchaseLimit());
                } else {
                    countInput.setText(addedCount);
                }
            }
            countInput.requestFocus();
            countInput.setSelection(countInput.getText().length());
        } else if (R.id.btnHalf == v.getId()) {
            String countInputText = availableCountView.getText().toString();
            countInput.requestFocus();
            if (countInputText.isEmpty() || "--".equals(countInputText)) {
                countInput.setText("0");
                countInput.setSelection(1);
            } else {
                long availableCount = Long.parseLong(countInputText);
                // Integer division by 100 then multiplication by 100 drops the remainder below
                // 100.
                long result = availableCount / 2L / 100L * 100L;
                countInput.setText(String.valueOf(result));
                countInput.setSelection(String.valueOf(result).length());
            }
        } else if (R.id.btnThird == v.getId()) {
            String countInputText = availableCountView.getText().toString();
            countInput.requestFocus();
            if (countInputText.isEmpty() || "--".equals(countInputText)) {
                countInput.setText("0");
                countInput.setSelection(1);
            } else {
                long availableCount = Long.parseLong(countInputText);
                long result = availableCount / 3L / 100L * 100L;
                countInput.setText(String.valueOf(result));
                countInput.setSelection(String.valueOf(result).length());
            }
        } else if (R.id.btnAll == v.getId()) {
            String countInputText = availableCountView.getText().toString();
            countInput.requestFocus();
            if (countInputText.isEmpty() || "--".equals(countInputText)) {
                countInput.setText("0");
                countInput.setSelection(1);
            } else {
                countInput.setText(countInputText);
                countInput.setSelection(countInputText.length());
            }
        } else if (R.id.btnOperate == v.getId()) {
            if (marketTable == null || marketTable.length == 0) {
                showToast("没有匹配的股东账号，无法交易。");
                return;
            }

            String stockCode = stockCodeInput.getText().toString();
            if (TextUtils.isEmpty(stockCode)) {
                showToast("请输入证券代码。");
                return;
            }

            String price = priceInput.getText().toString();
            String count = countInput.getText().toString();
            if (businessType == 4098) {
                if (TextUtils.isEmpty(price) || "--".equals(price)) {
                    showToast("请输入询价价格。");
                    return;
                }
                if (TextUtils.isEmpty(count)) {
                    showToast("请输入询价数量。");
                    return;
                }
            } else {
                if (TextUtils.isEmpty(price) || "--".equals(price)) {
                    showToast("请输入申购价格。");
                    return;
                }
                if (TextUtils.isEmpty(count)) {
                    showToast("请输入申购数量。");
                    return;
                }
            }

            DialogModel dataModel = DialogModel.create();
            dataModel.add("股东账号:", accountSpinner.getCurrentItem());
            if (stockNameView != null && !TextUtils.isEmpty(stockNameView.getText().toString())) {
                dataModel.add("证券名称:", stockNameView.getText().toString());
            }
            dataModel.add("证券代码:", stockCode);
            if (businessType == 4098) {
                dataModel.add("询价价格:", price);
                dataModel.add("询价数量:", count);
            } else {
                dataModel.add("申购价格:", price);
                dataModel.add("申购数量:", count);
            }

            // Warnings only when a stock is known: the price range is checked for inquiry, or for
            // subscription with a single fixed price (cap equals limit); the quantity range is
            // always checked. Example: limit 500, cap 10000, count 20000 adds the quantity
            // warning.
            StringBuilder warningBuilder = new StringBuilder();
            if (selectedStock != null) {
                if (businessType == 4098
                        || selectedStock.getPriceCap().equals(selectedStock.getPriceLimit())) {
                    float priceValue = DataUtils.parseFloatSafe(price);
                    if (priceValue < DataUtils.parseFloatSafe(selectedStock.getPriceLimit())
                            || priceValue > DataUtils.parseFloatSafe(selectedStock.getPriceCap())) {
                        warningBuilder.append("您的委托价格不在正常范围内，委托可能失效！\n");
                    }
                }
                long countValue = DataUtils.parseLongSafe(count);
                if (countValue < DataUtils.parseLongSafe(selectedStock.getPurchaseLimit())
                        || countValue > DataUtils.parseLongSafe(selectedStock.getPurchaseCap())) {
                    warningBuilder.append("您的委托数量不在正常范围内，委托可能失效！\n");
                }
            }
            // An inquiry always carries the inquiry tip, so its confirm dialog always shows
            // warning text.
            if (businessType == 4098) {
                warningBuilder.append(getResources().getString(R.string.three_trade_ipo_inquiry_tip));
            }

            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(
                    "确认" + (businessType == 4097 ? "申购" : "询价"));
            confirmDialog.setListData(dataModel.getTableList());
            if (warningBuilder.length() > 0) {
                confirmDialog.setContentText(warningBuilder.append("是否继续下单？").toString());
                confirmDialog.setContentWarning(true);
            }
            // sendEntrust reads the code, price and count fields while building the packet, so it
            // must run before clearStockCode empties them.
            confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    sendEntrust(null);
                    clearStockCode();
                }
            });
            confirmDialog.setCancelButton(getResources().getString(R.string.cancel), null);
            confirmDialog.showIn(getActivity());
        }
    }

    /**
     * If the new appropriateness check is on and this fragment is the flow's current listener in
     * mid-navigation, returning to the screen moves the flow to its next step.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness() &&
                AppropriatenessFlow.getInstance().isCurrentListener(this) &&
                AppropriatenessFlow.getInstance().isNavigating()) {
            AppropriatenessFlow.getInstance().proceedNext();
        }
    }

    /**
     * Flow callback for a failed appropriateness check; only a message is shown, no order is sent.
     */
    @Override
    public void onFailure() {
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public void show() {
        super.show();
        requestData(true);
    }

    /**
     * Looks up every widget in the inflated top view; all other methods assume these fields are
     * set.
     */
    private void bindViews(View view) {
        accountSpinner = (DropDownEditTextView) view.findViewById(R.id.account_spinner1);
        stockCodeInput = (EditText) view.findViewById(R.id.etCode);
        priceInput = (EditText) view.findViewById(R.id.etPrice);
        countInput = (EditText) view.findViewById(R.id.etCount);
        stockNameView = (TextView) view.findViewById(R.id.tvCodeName);
        priceLabelView = (TextView) view.findViewById(R.id.tvPriceName);
        priceValueView = (TextView) view.findViewById(R.id.tvPrice);
        countValueView = (TextView) view.findViewById(R.id.tvCount);
        endDateView = (TextView) view.findViewById(R.id.tvEndData);
        availableCountView = (TextView) view.findViewById(R.id.tvAvailable);
        priceReduceButton = (Button) view.findViewById(R.id.btnPriceReduce);
        priceAddButton = (Button) view.findViewById(R.id.btnPriceAdd);
        countReduceButton = (Button) view.findViewById(R.id.btnCountReduce);
        countAddButton = (Button) view.findViewById(R.id.btnCountAdd);
        halfButton = (Button) view.findViewById(R.id.btnHalf);
        thirdButton = (Button) view.findViewById(R.id.btnThird);
        allButton = (Button) view.findViewById(R.id.btnAll);
        operateButton = (Button) view.findViewById(R.id.btnOperate);
        infoLayout = view.findViewById(R.id.flInfo);
        view.findViewById(R.id.llPrice);
        tipCountLayout = view.findViewById(R.id.llTipCount);
    }

    // Selects the account of the given market, preferring the one flagged "1".
    private void selectAccountByMarket(String marketId) {
        int totalCount = TradeUtils.accounts.length;
        boolean mainFound = false;
        for (int i = 0; i < totalCount; i++) {
            if (TradeUtils.accounts[i][0].equals(marketId)) {
                if (TradeUtils.accounts[i][2] == null || !TradeUtils.accounts[i][2].equals("1")) {
                    accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
                } else {
                    accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
                    mainFound = true;
                    break;
                }
            }
        }
        if (!mainFound) {
            for (int i = 0; i < totalCount; i++) {
                if (TradeUtils.accounts[i][0].equals(marketId)) {
                    accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
                    break;
                }
            }
        }
    }

    /**
     * Builds and sends the order from the current fields; authCode is null from the confirm dialog
     * and non-null when the appropriateness flow calls onResult.
     */
    private void sendEntrust(String authCode) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }

        // Falls back to an empty pair only when marketTable is null; Functions.nonNull then turns
        // its null entries into non-null values for the packet.
        String[] marketData = new String[2];
        if (marketTable != null) {
            marketData = marketTable[accountSpinner.getSelectedItemPosition()];
        }

        TradePacket pack = TradeUtils.createPacket("22082");
        // As in the inquiry, the value for key 1026 depends only on businessType.
        pack.put("1026", businessType == 4097 ? "112" : "111");
        pack.put("1021", Functions.nonNull(marketData[0]));
        pack.put("1019", Functions.nonNull(marketData[1]));
        // Uses the selected stock's market, or "0" when no stock is selected.
        pack.put("1003", Functions.nonNull(selectedStock == null ? "0" : selectedStock.getMarket()));
        pack.put("1036", stockCodeInput.getText().toString());
        pack.put("1029", "1");
        pack.put("1041", priceInput.getText().toString());
        pack.put("1040", countInput.getText().toString());
        if (authCode != null) {
            pack.put("6225", authCode);
        }

        CryptoPacket[] packets = {new CryptoPacket(pack.getData())};
        entrustRequest = new TradeRequest(packets);
        registRequestListener(entrustRequest);
        // Unlike the inquiry, the tag is the packet itself; handleResponse matches this request by
        // reference, not by tag.
        entrustRequest.setTag(pack);
        sendRequest(entrustRequest, true);
    }

    @Override
    public void onResult(String authCode) {
        sendEntrust(authCode);
    }

    @Override
    public TradePacket addRequestParams(TradePacket pack) {
        pack.put("1022", TradeUtils.getDate(0));
        pack.put("1023", TradeUtils.getDate(0));
        pack.put("1206", "");
        pack.put("1277", "");
        pack.put("1972", "");
        String transferStatus = businessType == 4097 ? "2" : "1";
        pack.put("6292", transferStatus);
        return pack;
    }

    /**
     * Fills the info panel from a stock and selects its market's account; a null stock is ignored.
     */
    private void showStockInfo(ThreeTradeNewStock stock) {
        if (stock == null) {
            return;
        }

        stockNameView.setText(stock.getStockName());
        infoLayout.setVisibility(View.VISIBLE);
        endDateView.setText(stock.getEndDate());

        // Inquiry always shows the price range. Subscription with cap equal to limit shows the
        // single purchase price and also types it into the price field, which through the price
        // watcher schedules an available-quantity inquiry.
        if (businessType == 4098) {
            priceLabelView.setText("价格区间(元)");
            priceValueView.setText(stock.getPriceLimit() + "-" + stock.getPriceCap());
        } else {
            if (stock.getPriceCap().equals(stock.getPriceLimit())) {
                priceLabelView.setText("申购价格(元)");
                priceValueView.setText(stock.getPurchasePrice());
                priceInput.setText(stock.getPurchasePrice());
            } else {
                priceLabelView.setText("价格区间(元)");
                priceValueView.setText(stock.getPriceLimit() + "-" + stock.getPriceCap());
            }
        }

        countValueView.setText(stock.getPurchaseLimit() + "-" + stock.getPurchaseCap());
        selectAccountByMarket(stock.getMarket());
    }

    @Override
    public void onError(String errorMsg) {
        if (errorMsg != null) {
            showMessage(errorMsg);
        }
        clearStockCode();
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int rowIndex, String[] rowData, String[] columnNames) {
        clearStockCode();
        Hashtable<String, String> data = getRowData(rowIndex);
        queryEnabled = false;
        selectedStock = new ThreeTradeNewStock();

        selectedStock.setStockCode(Functions.nonNull(data.get("1036")));
        selectedStock.setStockName(Functions.nonNull(data.get("1037")));
        selectedStock.setPriceCap(Functions.nonNull(data.get("2422")));
        selectedStock.setPriceLimit(Functions.nonNull(data.get("2423")));
        // Purchase bounds pass through the helper's trimDecimal before being stored; price bounds
        // are kept as received.
        selectedStock.setPurchaseCap(stockQueryHelper.trimDecimal(Functions.nonNull(data.get("2323"))));
        selectedStock.setPurchaseLimit(stockQueryHelper.trimDecimal(Functions.nonNull(data.get("6281"))));
        selectedStock.setMarket(Functions.nonNull(data.get("1021")));
        selectedStock.setIssueDate(Functions.nonNull(data.get("2283")));
        selectedStock.setEndDate(Functions.nonNull(data.get("1023")));
        selectedStock.setUnit(Functions.nonNull(data.get("1383")));

        // Transfer status follows businessType, matching the value addRequestParams sends for the
        // table query.
        String transferStatus = businessType == 4097 ? "2" : "1";
        selectedStock.setTransferStatus(transferStatus);
        selectedStock.setTransferType(Functions.nonNull(data.get("6293")));

        // A missing purchase price falls back to key 2422, the same key used for the price cap.
        String purchasePrice = data.get("1116");
        if (TextUtils.isEmpty(purchasePrice)) {
            purchasePrice = Functions.nonNull(data.get("2422"));
        }
        selectedStock.setPurchasePrice(purchasePrice);

        stockCodeInput.setText(selectedStock.getStockCode());
        stockCodeInput.setSelection(stockCodeInput.getText().length());
        showStockInfo(selectedStock);
    }
}
