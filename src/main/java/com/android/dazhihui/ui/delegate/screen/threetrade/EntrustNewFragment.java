/*
 * Builds and submits a buy or sell order (screenId 0 buys, any other value is labelled as a sell)
 * and keeps a small quote panel beside it. Choosing a stock in the fuzzy query view sets stockCode
 * and calls queryStockInfo. The trade reply to that call picks the shareholder account, fills the
 * price limits and a default price, then starts quote requests. RefreshThread repeats those quote
 * requests about every five seconds and re-asks for the maximum quantity shortly after the price
 * changes. The submit button validates the inputs, shows a confirm dialog, optionally runs the
 * appropriateness flow, and then sendEntrust sends one of two order packets. Replies are routed in
 * handleResponse, quote replies by protocol number and trade replies by comparing the request
 * object.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

// 委托买入/卖出
public class EntrustNewFragment extends TableListScreen implements AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener {
    /**
     * Code input with a fuzzy popup. Its listener callbacks (onStockSelected, onQueryCode,
     * onCodeCleared, onError) start the loading chain or reset the screen.
     */
    private TradeStockFuzzyQueryView stockCodeQuery;
    private EditText quantityEdit;
    private TextView canNumLabel;
    private ImageView quantityMinusButton, quantityAddButton, priceMinusButton, priceAddButton;
    private Button operateButton;
    private DropDownEditTextView accountSpinner;
    private EditText priceEdit;
    private TextView lowerLimitText, canNumValueText, upperLimitText;
    private TextView tradeModeText, dealLevelText;
    /**
     * latestPriceText is the formatted latest deal price from the book reply. When specialAccount
     * is set it also becomes referencePrice; stockName is the name read from the static quote
     * reply.
     */
    private String latestPriceText, stockName;
    /**
     * Stays true until the price box gets its first default price or a typed value is detected.
     * While it is true, every price change requests the maximum quantity at once instead of going
     * through the RefreshThread delay.
     */
    private boolean priceAutoFill = true;
    /**
     * Read only by the price buttons and the editor action. When it is above zero, those handlers
     * estimate the maximum quantity locally instead of waiting for a server reply.
     */
    private double availableFunds = 0;
    private DropDownEditTextView entrustTypeSpinner;// 委托方式（限价、保护限价）
    private String operateName = "";// 买入、卖出
    private String maxQuantityName = "";// 最多可买、最多可卖
    /**
     * Background ticker created in initData. resetData, the price watcher and sendQuoteRequest all
     * write its public fields, so it must exist before any of them run.
     */
    private RefreshThread refreshThread;
    /**
     * Taken from the "screenId" argument. 0 selects buy labels, red styling and direction codes; 1
     * selects the sell codes.
     */
    private int screenId;
    private String stockCode = "";
    /**
     * Set to 1 while an order request is in flight and to -1 otherwise. handleTimeout and
     * netException check it so they only warn about orders whose outcome is unknown.
     */
    private int pendingRequestType = -1;
    /**
     * Fallback price that requestMaxQuantity sends when the price box is empty. It starts from the
     * "price" argument and is later overwritten by the stock-info reply or, for specialAccount, by
     * the latest quote.
     */
    private String referencePrice = "";
    private String initialStockCode = null;
    private String initialAccount = null;
    private LinearLayout buy1Layout, buy2Layout, buy3Layout;
    private LinearLayout sell1Layout, sell2Layout, sell3Layout;
    private LinearLayout ckDealLayout, latestDealLayout;
    /**
     * Latest batch of quote packets. A new one replaces it on every sendQuoteRequest call.
     */
    BatchRequest quoteRequest;
    private TextView buy1PriceText, buy2PriceText, buy3PriceText, sell1PriceText, sell2PriceText, sell3PriceText, ckDealText;
    private TextView buy1NumText, buy2NumText, buy3NumText, sell1NumText, sell2NumText, sell3NumText, latestDealText;
    private TextView buy1NameText, buy2NameText, buy3NameText, sell1NameText, sell2NameText, sell3NameText;
    private String exchangeCode;
    /**
     * False until a static quote reply (0x0b7b) has been parsed. While it is false,
     * sendQuoteRequest asks for both the static packet and the book packet; afterwards it asks for
     * the book only.
     */
    private boolean quoteLoaded = false;
    /**
     * Number of implied decimals in the integer prices of the quote replies. Every formatPrice
     * call on quote data depends on it, so it is reset to 0 along with the rest of the quote
     * state.
     */
    private int decimalLength;
    /**
     * Previous close as a raw integer from the quote reply. getPriceColor compares each book price
     * against it.
     */
    private int basePrice;
    /**
     * Number pattern the price +/- buttons use when priceDecimalType is neither 2 nor 3. It is
     * rebuilt from the digits of each auto-filled price.
     */
    private String priceFormat = "0.00";
    /**
     * Picks the price step: 2 means 0.01 and 3 means 0.001. It comes from header field 3801 of the
     * stock-info reply, or from decimalLength when specialAccount is set.
     */
    private int priceDecimalType = 2;
    private String priceInput;
    private BuySellFiveWidget buySellFiveWidget;
    private LinearLayout fiveBuySellContainer;
    private View fiveBuySellLayout, threeBuySellLayout;
    private LinearLayout priceLayout, quantityLayout, content3Layout;

    /**
     * True when the static quote marks the stock as auction-only on market level 1 or 2. The rows
     * are then relabelled and the reference deal cell mirrors the buy-one price.
     */
    private boolean matchedState = false;
    /**
     * Set in initData from a fixed value of the app flag. It moves the source of the price limits
     * and the default price from the trade reply to the quote replies.
     */
    private boolean specialAccount = false;
    /**
     * Holds the plain limit price typed before switching to a protected entrust type, so that
     * switching back to position 0 can restore it. resetData clears it.
     */
    private String protectPrice = null;
    /**
     * Trade-type byte from the static quote reply, stored as its character code. isAuctionMode
     * compares it to 'C'.
     */
    private int marketCode = 0;

    /**
     * Custom quantity keypad. The maximum-quantity reply and the quote reply set its max count,
     * sell mode and unit mode.
     */
    private KeyboardHelper keyboardHelper;// 软键盘助手

    /**
     * Built only while the five-level layout is visible. The book reply fills it and it is handed
     * to buySellFiveWidget; resetData drops it.
     */
    private StockVo currentStock;

    /**
     * Loop condition of RefreshThread. It starts true, initData clears it just before starting the
     * thread, and onDestroy sets it back so the loop ends after its current sleep.
     */
    private boolean refreshStopped = true;
    /**
     * stockInfoRequest, maxQuantityRequest and orderRequest hold the latest request of each kind.
     * handleResponse matches replies to them by identity, so a reply to an older, replaced request
     * reaches none of the three branches.
     */
    private TradeRequest stockInfoRequest = null;
    private TradeRequest maxQuantityRequest = null;
    private TradeRequest orderRequest = null;
    /**
     * Two-character market prefix cut from a code chosen in the popup. queryStockInfo sends it,
     * and sendQuoteRequest puts it in front of the code when it is present.
     */
    private String stockPrefix;

    /**
     * 代码默认状态
     */
    private void clearStockCode() {
        // Only clears the query view's code. None of the form state is touched here.
        stockCodeQuery.clearCode();
    }

    /**
     * 清空数据初始状态
     */
    private void resetData() {
        // Returns the screen to its state with no stock selected. It blanks every book cell to
        // "--" in black and restores the default row labels. It also clears the quote flags so the
        // next sendQuoteRequest asks for static data again. It dereferences refreshThread,
        // buySellFiveWidget and the views, so it may run only after bindViews and initData. The
        // keypad is given max count 0 and normal mode so the previous stock's limits do not block
        // the next entry.
        if (keyboardHelper != null) {// 重置数量键盘
            keyboardHelper.setMaxCount(0);
            keyboardHelper.setNormalMode();
        }
        stockCode = "";
        stockPrefix = "";
        protectPrice = null;
        priceEdit.setText("");
        quantityEdit.setText("");
        lowerLimitText.setText("--");
        upperLimitText.setText("--");
        canNumValueText.setText("--");
        buy1PriceText.setText("--");
        buy1PriceText.setTextColor(Color.BLACK);
        sell1PriceText.setText("--");
        sell1PriceText.setTextColor(Color.BLACK);
        buy2PriceText.setText("--");
        buy2PriceText.setTextColor(Color.BLACK);
        sell2PriceText.setText("--");
        sell2PriceText.setTextColor(Color.BLACK);
        buy3PriceText.setText("--");
        buy3PriceText.setTextColor(Color.BLACK);
        sell3PriceText.setText("--");
        sell3PriceText.setTextColor(Color.BLACK);
        latestDealText.setText("--");
        latestDealText.setTextColor(Color.BLACK);
        ckDealText.setText("--");
        ckDealText.setTextColor(Color.BLACK);
        buy1NumText.setText("--");
        buy1NumText.setTextColor(Color.BLACK);
        buy2NumText.setText("--");
        buy2NumText.setTextColor(Color.BLACK);
        buy3NumText.setText("--");
        buy3NumText.setTextColor(Color.BLACK);
        sell1NumText.setText("--");
        sell1NumText.setTextColor(Color.BLACK);
        sell2NumText.setText("--");
        sell2NumText.setTextColor(Color.BLACK);
        sell3NumText.setText("--");
        sell3NumText.setTextColor(Color.BLACK);
        quoteLoaded = false;
        latestPriceText = null;
        decimalLength = 0;
        basePrice = 0;
        // Stops RefreshThread from sending quote requests for the old code. The next successful
        // stock-info reply turns this back on.
        refreshThread.quoteRequested = false;
        // Re-arms automatic price filling, so the next stock-info or quote reply may put a default
        // price into the empty box.
        priceAutoFill = true;
        buy1NameText.setText("买一");
        sell1NameText.setText("卖一");
        buy2NameText.setText("买二");
        sell2NameText.setText("卖二");
        buy3NameText.setText("买三");
        sell3NameText.setText("卖三");
        tradeModeText.setText("");
        dealLevelText.setText("");
        matchedState = false;
        exchangeCode = null;

        priceEdit.setHint("委托价格");

        if (currentStock != null) {
            currentStock = null;
        }
        buySellFiveWidget.clearData();
        marketCode = 0;

        // Passing 0 as the trade type restores whichever layout updateFiveBuySellVisibility picks
        // when no stock is loaded.
        updateFiveBuySellVisibility(0);
        // Reloads the entrust types, which also puts the spinner back on position 0, the plain
        // limit order.
        loadEntrustTypes();// 重新获取委托方式
    }

    /**
     * 股东账号默认状态
     */
    private String[] getDefaultAccountInfo() {
        // Returns the TradeUtils.accounts row at the spinner's position, not a copy. Elsewhere in
        // this class index 0 of a row is compared with the exchange, index 1 is the account
        // number, and index 2 is "1" for the default account. An empty account list yields three
        // empty strings, which the submit check then rejects.
        String info[];
        int currentPosition = accountSpinner.getSelectedItemPosition();

        if (TradeUtils.accounts.length == 0) {
            info = new String[]{"", "", ""};
        } else {
            info = TradeUtils.accounts[currentPosition];
        }

        return info;
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // Forces the window's soft input to stay hidden and closes any open input method.
        // priceEdit only supplies the window token. The quantity field calls this before showing
        // its own keypad so the two never overlap.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
    }

    /**
     * Must run after bindViews and initKeyboard. It reads the screen arguments, starts the ticker,
     * sets the buy or sell labels, fills the account list and takes the first account as
     * shareholderInfo. It then applies red (buy) or blue (sell) styling, installs the entrust-type
     * listener and loads the entrust types.
     */
    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            screenId = arguments.getInt("screenId");
            initialStockCode = arguments.getString("scode");
            referencePrice = arguments.getString("price");
            initialAccount = arguments.getString("saccount");
        }
        // A fixed value of the app flag turns on specialAccount, which changes how handleResponse
        // fills limits and prices.
        if (AppConfig.getFlag() == 8661) {
            specialAccount = true;
        }
        refreshThread = new RefreshThread();
        if (refreshStopped == true) {
            // cleared before the start: the thread's loop reads it first, and ended at once when it ran before this line
            refreshStopped = false;
            refreshThread.start();
        }
        // Any screenId other than 0 gets the sell wording, even though the request code later uses
        // case 1 explicitly.
        operateName = screenId == 0 ? "买入" : "卖出";
        maxQuantityName = screenId == 0 ? "最多可买" : "最多可卖";
        operateButton.setText(operateName);
        canNumLabel.setText(maxQuantityName);

        entrustTypeSpinner.setEditable(false);

        // Each spinner entry is the market name for row[0], a space, then the account in row[1],
        // so spinner positions line up index by index with TradeUtils.accounts.
        ArrayList<String> accountNameList = new ArrayList<>();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                accountNameList.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }

        accountSpinner.setVisibility(View.VISIBLE);
        accountSpinner.setEditable(false);
        // Position 0 is selected here, and the next line reads that same position, so
        // shareholderInfo starts as the first account row.
        accountSpinner.setDataList(accountNameList, 0, true);

        // Must follow setDataList, because getDefaultAccountInfo reads the spinner's selected
        // position.
        shareholderInfo = getDefaultAccountInfo();

        // The widget takes the same screenId, so its own styling matches the buy or sell choice.
        buySellFiveWidget.setBuySellType(screenId);
        if (screenId == 0 || screenId == 0) {
            entrustTypeSpinner.setBackgroundResource(R.drawable.wt_frame_red);
            accountSpinner.setBackgroundResource(R.drawable.wt_frame_red);

            fiveBuySellContainer.setBackgroundResource(R.drawable.trade_et_red_frame);
            content3Layout.setBackgroundResource(R.drawable.trade_et_red_frame);
            stockCodeQuery.getmEtCode().setBackgroundResource(R.drawable.trade_et_red_frame);
            priceLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
            quantityLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
            priceMinusButton.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
            priceAddButton.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
            quantityMinusButton.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
            quantityAddButton.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
            operateButton.setBackgroundResource(R.drawable.wt_button_buy);
            operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));

            buy1Layout.setBackgroundResource(R.drawable.xc_buy);
            buy2Layout.setBackgroundResource(R.drawable.xc_buy);
            buy3Layout.setBackgroundResource(R.drawable.xc_buy);
            sell1Layout.setBackgroundResource(R.drawable.xc_buy);
            sell2Layout.setBackgroundResource(R.drawable.xc_buy);
            sell3Layout.setBackgroundResource(R.drawable.xc_buy);
            ckDealLayout.setBackgroundResource(R.drawable.xc_buy);
            latestDealLayout.setBackgroundResource(R.drawable.xc_buy);
        } else {
            entrustTypeSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
            accountSpinner.setBackgroundResource(R.drawable.wt_frame_blue);

            fiveBuySellContainer.setBackgroundResource(R.drawable.trade_et_blue_frame);
            content3Layout.setBackgroundResource(R.drawable.trade_et_blue_frame);
            stockCodeQuery.getmEtCode().setBackgroundResource(R.drawable.trade_et_blue_frame);
            priceLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
            quantityLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
            priceMinusButton.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
            priceAddButton.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
            quantityMinusButton.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
            quantityAddButton.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
            operateButton.setBackgroundResource(R.drawable.wt_button_sell);
            operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));

            buy1Layout.setBackgroundResource(R.drawable.xc_sell);
            buy2Layout.setBackgroundResource(R.drawable.xc_sell);
            buy3Layout.setBackgroundResource(R.drawable.xc_sell);
            sell1Layout.setBackgroundResource(R.drawable.xc_sell);
            sell2Layout.setBackgroundResource(R.drawable.xc_sell);
            sell3Layout.setBackgroundResource(R.drawable.xc_sell);
            ckDealLayout.setBackgroundResource(R.drawable.xc_sell);
            latestDealLayout.setBackgroundResource(R.drawable.xc_sell);
        }

        // Position 0 of the entrust type list is the plain limit order; later positions are
        // protected types in which the price box holds a protective limit. Switching types moves
        // the price between protectPrice and the box and, for buys, asks the server again for the
        // maximum quantity.
        entrustTypeSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {

            @Override
            public void onItemChange(String item, int position) {
                if (item == null) {
                    return;
                }
                // Back to a plain limit: the stashed price returns to the box, or the box is
                // emptied, and the soft keyboard is kept hidden.
                if (position == 0) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    if (TextUtils.isEmpty(protectPrice)) {
                        priceEdit.setText("");
                    } else {
                        priceEdit.setText(protectPrice);
                    }
                    priceEdit.setHint("委托价格");
                    priceEdit.setSelection(priceEdit.getText().length());
                } else {
                    // The current price is stashed only when nothing is stashed yet, so moving
                    // between protected types keeps the first plain price. Example: type 5.20,
                    // pick type 1 and the box clears while 5.20 is kept; pick type 2 and 5.20 is
                    // still kept; pick type 0 and 5.20 returns.
                    String currentPrice = priceEdit.getText().toString();
                    if (!TextUtils.isEmpty(currentPrice) && !currentPrice.equals("--") && TextUtils.isEmpty(protectPrice)) {
                        protectPrice = currentPrice;
                    }
                    priceEdit.setHint("保护限价");
                    priceEdit.setText("");
                    priceEdit.setSelection(priceEdit.getText().length());
                    // Focus comes first, then the window mode is set to visible and the input
                    // method is toggled, so the keyboard opens on the price box for the protective
                    // price.
                    priceEdit.requestFocus();
                    // 在输入框获得焦点之后弹出键盘
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                // 委托方式改变时，自动重新计算最大可买数量
                if (screenId == 0) {
                    // The old maximum is blanked to "--" until the new reply arrives, since the
                    // protected type is sent as field 1213 and changes the result.
                    canNumValueText.setText("--");
                    requestMaxQuantity();
                }
            }
        });

        //首次加载委托方式
        loadEntrustTypes();
    }

    /**
     * 计时器
     */
    class RefreshThread extends Thread {
        /**
         * The four fields are written from the UI thread and read by the loop below. priceTicks
         * and quoteTicks count 500 ms sleeps since their last reset to 0.
         */
        public int priceTicks = 0;
        public boolean priceChanged = false;
        public int quoteTicks = 0;
        public boolean quoteRequested = false;

        /**
         * Each pass checks both triggers, sleeps 500 ms and then bumps both counters. A trigger
         * fires only on the pass where its counter equals the target exactly, so each fires once
         * per reset. Example: a price edit sets priceTicks to 0 and priceChanged to true; four
         * sleeps later, about two seconds, priceTicks is 4 and requestMaxQuantity runs and clears
         * priceChanged. The quote works the same way at 10 ticks, about five seconds, and
         * sendQuoteRequest sets quoteTicks back to 0, which makes it repeat. Both calls run on
         * this thread, not the UI thread.
         */
        @Override
        public void run() {
            while (!refreshStopped) {
                if (priceChanged) {
                    if (priceTicks == 4) {
                        requestMaxQuantity();
                    }
                }
                if (quoteRequested) {
                    if (quoteTicks == 10) {
                        sendQuoteRequest(false);
                    }
                }
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    Functions.log("EntrustNew", e.toString());
                }
                priceTicks++;
                quoteTicks++;
            }
        }
    }

    //初始化数量键盘
    private void initKeyboard() {
        // Needs the host activity to be ThreeTradeFragmentActivity, because the keypad attaches to
        // that activity's rootView. onConfigurationChanged calls this again so the keypad binds to
        // the new layout.
        View contentView = ((ThreeTradeFragmentActivity) getActivity()).rootView;
        keyboardHelper = new KeyboardHelper(contentView, getActivity(), quantityEdit, contentView.findViewById(R.id.trade_content_base));
    }

    private boolean isFiveLevelShown() {
        // The visibility of the five-level layout is the only record of five-level mode. Quantity
        // steps, keypad mode and the protected-entrust check all read it from here.
        return fiveBuySellLayout.getVisibility() == View.VISIBLE;
    }

    //是否是集合竞价
    private boolean isAuctionMode() {
        // True when the stored trade type is 'C', which the quote handler labels as an
        // auction-only stock. In this mode quantity steps drop to 1, as in five-level mode.
        return marketCode == 'C';
    }

    /**
     * 提交确认弹出框
     */
    private void showConfirmDialog() {
        // The rows repeat the form as the user will submit it. A protected order shows a
        // protective price and the entrust type label; a plain order shows the limit price.
        // Confirming a buy while the new appropriateness check is enabled starts
        // AppropriatenessFlow with this fragment as listener, and its result comes back through
        // onResult to sendEntrust. Every other case sends the order straight away with no check
        // result.
        DialogModel model = DialogModel.create();
        model.add("股东账号:", accountSpinner.getCurrentItem());
        model.add("股票名称:", stockCodeQuery.getStockName());
        model.add("股票代码:", stockCodeQuery.getmEtCode().getText().toString());
        model.add("委托数量:", quantityEdit.getText().toString());
        if (isProtectedEntrust()) {
            model.add("保护限价:", priceEdit.getText().toString());
            model.add("委托方式:", entrustTypeSpinner.getCurrentItem());
        } else {
            model.add("委托价格:", priceEdit.getText().toString());
        }

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(operateName + "确认");
        dialog.setListData(model.getTableList());
        dialog.setContentText(buildConfirmMessage());
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                //新适当性流程
                if (screenId == 0 && AppConfig.isNewAppropriateness()) {
                    AppropriatenessFlow.getInstance().reset();
                    // Passes the typed code, the selected row's market and account, and three
                    // fixed strings to the flow.
                    AppropriatenessFlow.getInstance().start(getActivity(), EntrustNewFragment.this, stockCodeQuery.getmEtCode().getText().toString(), shareholderInfo[0], shareholderInfo[1], "11", "21", "0");
                } else {
                    sendEntrust(null);
                }
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    /**
     * Currently selected TradeUtils.accounts row, shared by reference: [market, account, default
     * flag]. It is replaced when the account spinner changes and is read by every request builder.
     */
    private String[] shareholderInfo;

    private boolean isProtectedEntrust() {
        // A protected order needs both the five-level layout and an entrust type past position 0.
        // In the three-level layout the spinner position is ignored and the order is always a
        // plain limit.
        return isFiveLevelShown() && entrustTypeSpinner.getSelectedItemPosition() > 0;
    }

    private String buildConfirmMessage() {
        // The text is built from warnings. Price warnings apply only to plain orders and only when
        // the limit cells hold a value; "" and "--" mean no limit is known. The quantity warning
        // compares the typed amount with the maximum cell, with empty text counted as 0. Example:
        // quantity 1500 against maximum 1000 appends the "more than maximum" line and the closing
        // "may not succeed" sentence. The result is empty when nothing is wrong.
        StringBuffer sb = new StringBuffer();
        if (!isProtectedEntrust()) {
            if (!upperLimitText.getText().toString().equals("") && !upperLimitText.getText().toString().equals("--") && Functions.parseDouble(priceEdit.getText().toString()) > Functions.parseDouble(upperLimitText.getText().toString())) {
                sb.append((screenId == 0 ? "买入" : "卖出") + "的价格高于涨停价,交易可能不会成功!\n");
            }
            if (!lowerLimitText.getText().toString().equals("") && !lowerLimitText.getText().toString().equals("--") && Functions.parseDouble(priceEdit.getText().toString()) < Functions.parseDouble(lowerLimitText.getText().toString())) {
                sb.append((screenId == 0 ? "买入" : "卖出") + "的价格低于跌停价,交易可能不会成功!\n");
            }
        }
        boolean quantityWarning = false;
        String quantitystr = quantityEdit.getText().toString();
        String accomplishStr = canNumValueText.getText().toString();
        double qStr = quantitystr.equals("") ? 0 : DrawUtils.parseDoubleSafe(quantitystr);
        double aStr = accomplishStr.equals("") ? 0 : DrawUtils.parseDoubleSafe(accomplishStr);
        if (qStr > aStr) {
            quantityWarning = true;
            sb.append(operateName + "的数量大于" + maxQuantityName + "，\n");
        }
        if (quantityWarning == true) {
            sb.append("交易可能不会成功。");
        }
        return sb.toString();
    }

    /**
     * Wires the query callbacks, the account spinner, submit, the quantity and price controls, and
     * the quote cells. Every quote cell copies its price into priceEdit, and that change then goes
     * through the price watcher and the maximum-quantity logic.
     */
    private void bindListeners() {
        stockCodeQuery.setTradeStockFuzzyQueryListener(this);
        accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {// 股东账号下拉监听事件
            @Override
            public void onItemChange(String item, int position) {
                if (item == null)
                    return;
                // Keeps shareholderInfo on the same row index as the spinner entry, since both
                // come from TradeUtils.accounts in the same order.
                shareholderInfo = getAccountInfo(position);
            }
        });

        operateButton.setOnClickListener(new View.OnClickListener() {// 提交按钮事件
            @Override
            public void onClick(View v) {
                // The custom keypad is closed first so it does not stay over a toast or the
                // confirm dialog.
                if (keyboardHelper.isShowing()) {
                    keyboardHelper.hide();
                }
                // Rejects a missing or blank market or account. This includes the three empty
                // strings that getDefaultAccountInfo returns for an empty account list.
                if (shareholderInfo == null || shareholderInfo[0] == null || shareholderInfo[1] == null || shareholderInfo[0].equals("") || shareholderInfo[1].equals("")) {
                    showToast("　　没有股东账号，无法完成交易。");
                    return;
                }
                // The message mentions the price only for plain orders. The price itself is
                // checked after the length test.
                if ((stockCodeQuery.getmEtCode().getText().toString().length() == 0 || quantityEdit.getText().length() == 0)) {
                    if (isProtectedEntrust()) {
                        showToast("　　股票代码、数量都必须填写。");
                    } else {
                        showToast("　　股票代码、价格、数量都必须填写。");
                    }
                    return;
                }
                // Only the length of the typed code is checked; the digits themselves are not
                // checked.
                if (stockCodeQuery.getmEtCode().getText().toString().length() != 6) {
                    showToast("　　股票代码须为完整 6 位。");
                    return;
                }

                // An empty price gets its own message for protected orders, because the field then
                // means a protective limit.
                if (TextUtils.isEmpty(priceEdit.getText().toString())) {
                    if (isProtectedEntrust()) {
                        showToast("　　请先填写保护限价。");
                    } else {
                        showToast("　　股票代码、价格、数量都必须填写。");
                    }
                    return;
                }
                showConfirmDialog();
            }
        });

        quantityEdit.setOnTouchListener(new View.OnTouchListener() {// 数量光标事件

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the system keyboard never opens for
                // quantity. The custom keypad is shown and the cursor is put at the end by hand.
                hideSoftInput();
                keyboardHelper.show();
                quantityEdit.requestFocus();
                quantityEdit.setSelection(quantityEdit.getText().length());
                return true;
            }
        });

        quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps the custom keypad tied to focus. Focus reached by other means, such as the
                // +/- buttons calling requestFocus, also opens it.
                if (hasFocus == true) {
                    hideSoftInput();
                    keyboardHelper.show();
                } else {
                    keyboardHelper.hide();
                }
            }
        });

        quantityMinusButton.setOnClickListener(new View.OnClickListener() { // 数量-号按钮

            @Override
            public void onClick(View v) {
                // Nothing happens until a six-character stockCode and a loaded stock name exist.
                // The length check also makes substring(0, 2) below safe.
                if (stockCode.length() != 6) {
                    return;
                }
                if (Functions.nullToEmpty(stockCodeQuery.getStockName()).length() <= 0) {
                    return;
                }

                if (quantityEdit.getText().toString() != null && !quantityEdit.getText().toString().equals("")) {
                    int num = DrawUtils.parseIntSafe(quantityEdit.getText().toString());
                    if (screenId == 0 || screenId == 1) {
                        // Codes starting 83, 43, 82 or 87 use a step of 1000 in plain mode; other
                        // codes use 100. Five-level or auction mode uses 1 for all. The quantity
                        // only goes down when it is at least one step, so it never turns negative.
                        // Example: 250 on an ordinary code in plain mode becomes 150, while 50
                        // stays 50.
                        if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43") || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                            if (isFiveLevelShown() || isAuctionMode()) {
                                if (num >= 1) {
                                    num = num - 1;
                                    quantityEdit.setText("" + num);
                                }
                            } else {
                                if (num >= 1000) {
                                    num = num - 1000;
                                    quantityEdit.setText("" + num);
                                }
                            }

                        } else {
                            if (isFiveLevelShown() || isAuctionMode()) {
                                if (num >= 1) {
                                    num = num - 1;
                                    quantityEdit.setText("" + num);
                                }
                            } else {
                                if (num >= 100) {
                                    num = num - 100;
                                    quantityEdit.setText("" + num);
                                }
                            }
                        }
                    } else {
                        // A screenId other than 0 or 1 always steps by 100.
                        if (num >= 100) {
                            num = num - 100;
                            quantityEdit.setText("" + num);
                        }
                    }
                    quantityEdit.setSelection(quantityEdit.getText().length());
                    quantityEdit.requestFocus();
                }

            }
        });

        quantityAddButton.setOnClickListener(new View.OnClickListener() {// 数量+号按钮

            @Override
            public void onClick(View v) {
                if (stockCode.length() != 6) {
                    return;
                }
                // Step for the four prefixes above: 1 in five-level or auction mode, otherwise
                // 1000.
                int add = isFiveLevelShown() || isAuctionMode() ? 1 : 1000;

                if (Functions.nullToEmpty(stockCodeQuery.getStockName()).length() <= 0) {
                    return;
                }

                if (quantityEdit.getText().toString() != null && !quantityEdit.getText().toString().equals("")) {
                    int num = DrawUtils.parseIntSafe(quantityEdit.getText().toString());
                    if (screenId == 0 || screenId == 1) {
                        // Adds one step to the current amount. Ordinary codes use 1 in five-level
                        // or auction mode and 100 otherwise. Example: 300 on an ordinary
                        // plain-mode code becomes 400.
                        if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43") || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                            quantityEdit.setText("" + (num + add));
                        } else {
                            if (isFiveLevelShown() || isAuctionMode()) {
                                quantityEdit.setText("" + (num + 1));
                            } else {
                                quantityEdit.setText("" + (num + 100));
                            }
                        }
                    } else {
                        quantityEdit.setText("" + (num + 100));
                    }
                } else {
                    // An empty box starts at one step. Example: an empty box for code 830001 in
                    // plain mode becomes "1000".
                    if (screenId == 0 || screenId == 1) {
                        if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43") || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                            quantityEdit.setText("" + add);
                        } else {
                            if (isFiveLevelShown() || isAuctionMode()) {
                                quantityEdit.setText("1");
                            } else {
                                quantityEdit.setText("100");
                            }
                        }
                    } else {
                        quantityEdit.setText("100");
                    }
                }
                quantityEdit.setSelection(quantityEdit.getText().length());
                quantityEdit.requestFocus();
            }
        });

        priceMinusButton.setOnClickListener(new View.OnClickListener() {// 价格-号按钮

            @Override
            public void onClick(View v) {
                // Needs a six-character code, a loaded name and a non-empty price. Prices at or
                // below 0 are not lowered, so the lowest result is 0.00 (or 0.000).
                if (stockCode.length() != 6) {
                    return;
                }
                if (Functions.nullToEmpty(stockCodeQuery.getStockName()).length() <= 0 || priceEdit.getText().toString() == null || priceEdit.getText().toString().equals("")) {
                    return;
                }
                double price = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                if (price > 0) {
                    // Type 2 steps by 0.01 with two decimals and type 3 by 0.001 with three
                    // decimals. Any other type, such as the -1 left by a missing header, steps by
                    // 0.01 in priceFormat. Example: 3.30 with type 2 becomes 3.29.
                    switch (priceDecimalType) {
                        case 2:
                            priceEdit.setText(DrawUtils.formatNumber(price - 0.01, "0.00"));
                            break;
                        case 3:
                            priceEdit.setText(DrawUtils.formatNumber(price - 0.001, "0.000"));
                            break;
                        default:
                            priceEdit.setText(DrawUtils.formatNumber(price - 0.01, priceFormat));
                            break;
                    }
                }

                // Local estimate: funds divided by price, then by 100, truncated to an int, then
                // multiplied by 100. Example: funds 10000 at price 3.30 gives 30.3, truncated to
                // 30, shown as 3000. The setText above has already fired the price watcher, so a
                // server request may still overwrite this.
                if (availableFunds > 0) {
                    if (DrawUtils.parseDoubleSafe(priceEdit.getText().toString()) > 0) {
                        canNumValueText.setText("" + ((int) (availableFunds / DrawUtils.parseDoubleSafe(priceEdit.getText().toString()) / 100) * 100));
                    }
                }
            }
        });

        priceAddButton.setOnClickListener(new View.OnClickListener() {// 价格+号按钮

            @Override
            public void onClick(View v) {
                if (stockCode.length() != 6) {
                    return;
                }
                // Same guards as the minus button, except that an empty price becomes "0.01"
                // instead of being left alone.
                if (Functions.nullToEmpty(stockCodeQuery.getStockName()).length() > 0) {
                    if (priceEdit.getText().toString() != null && !priceEdit.getText().toString().equals("")) {
                        double price = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                        switch (priceDecimalType) {
                            case 2:
                                priceEdit.setText(DrawUtils.formatNumber(price + 0.01, "0.00"));
                                break;
                            case 3:
                                priceEdit.setText(DrawUtils.formatNumber(price + 0.001, "0.000"));
                                break;
                            default:
                                priceEdit.setText(DrawUtils.formatNumber(price + 0.01, priceFormat));
                                break;
                        }
                    } else {
                        priceEdit.setText("0.01");
                    }

                    if (availableFunds > 0) {
                        if (DrawUtils.parseDoubleSafe(priceEdit.getText().toString()) > 0) {
                            canNumValueText.setText("" + ((int) (availableFunds / DrawUtils.parseDoubleSafe(priceEdit.getText().toString()) / 100) * 100));
                        }
                    }
                }
            }
        });

        upperLimitText.setOnClickListener(new View.OnClickListener() {// 点击涨停价填入委托价
            @Override
            public void onClick(View v) {
                // "--" means no limit is loaded yet, so nothing is copied.
                if (!upperLimitText.getText().toString().equals("--")) {
                    priceEdit.setText(upperLimitText.getText().toString());
                }
            }
        });

        lowerLimitText.setOnClickListener(new View.OnClickListener() {// 点击跌停价填入委托价
            @Override
            public void onClick(View v) {
                if (!lowerLimitText.getText().toString().equals("--")) {
                    priceEdit.setText(lowerLimitText.getText().toString());
                }
            }
        });

        priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {// 价格键盘事件

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action recomputes. It uses the same funds/price/100*100 formula,
                // truncated through long instead of int. Returning false lets the default Done
                // handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (Functions.nullToEmpty(stockCodeQuery.getStockName()).length() > 0) {
                        if (availableFunds > 0) {
                            if (DrawUtils.parseDoubleSafe(priceEdit.getText().toString()) > 0) {
                                canNumValueText.setText("" + (((long) (availableFunds / DrawUtils.parseDoubleSafe(priceEdit.getText().toString()) / 100)) * 100));
                            }
                        }
                    }
                }
                return false;
            }
        });

        priceEdit.addTextChangedListener(new TextWatcher() {// 输入框状态改变监听事件

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While priceAutoFill is true, each change requests the maximum at once. The
                // auto-filled price is set before the flag is cleared, so it also triggers an
                // immediate request. After that, buys only reset the ticker, so a burst of typing
                // produces one request about two seconds after the last keystroke. Sells get no
                // delayed request once auto-fill is off.
                priceInput = priceEdit.getText().toString();
                if (!priceAutoFill) {
                    if (screenId == 0) {
                        refreshThread.priceTicks = 0;
                        refreshThread.priceChanged = true;
                    }
                } else {
                    requestMaxQuantity();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buy1Layout.setOnClickListener(new View.OnClickListener() { // 买一点击事件

            @Override
            public void onClick(View v) {
                // Empty or "--" cells are ignored so a placeholder never becomes the price. The
                // five other book cells and the two deal cells below follow the same rule.
                if (!TextUtils.isEmpty(buy1PriceText.getText().toString()) && !"--".equals(buy1PriceText.getText().toString())) {
                    priceEdit.setText(buy1PriceText.getText().toString());
                }
            }
        });

        buy2Layout.setOnClickListener(new View.OnClickListener() { // 买二点击事件

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(buy2PriceText.getText().toString()) && !"--".equals(buy2PriceText.getText().toString())) {
                    priceEdit.setText(buy2PriceText.getText().toString());
                }
            }
        });

        buy3Layout.setOnClickListener(new View.OnClickListener() { // 买三点击事件

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(buy3PriceText.getText().toString()) && !"--".equals(buy3PriceText.getText().toString())) {
                    priceEdit.setText(buy3PriceText.getText().toString());
                }
            }
        });

        sell1Layout.setOnClickListener(new View.OnClickListener() {// 卖一点击事件

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell1PriceText.getText().toString()) && !"--".equals(sell1PriceText.getText().toString())) {
                    priceEdit.setText(sell1PriceText.getText().toString());
                }
            }
        });

        sell2Layout.setOnClickListener(new View.OnClickListener() { // 卖二点击事件

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell2PriceText.getText().toString()) && !"--".equals(sell2PriceText.getText().toString())) {
                    priceEdit.setText(sell2PriceText.getText().toString());
                }
            }
        });

        sell3Layout.setOnClickListener(new View.OnClickListener() { // 卖三点击事件

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell3PriceText.getText().toString()) && !"--".equals(sell3PriceText.getText().toString())) {
                    priceEdit.setText(sell3PriceText.getText().toString());
                }
            }
        });

        ckDealLayout.setOnClickListener(new View.OnClickListener() { // 参考成交价点击事件

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ckDealText.getText().toString()) && !"--".equals(ckDealText.getText().toString())) {
                    priceEdit.setText(ckDealText.getText().toString());
                }
            }
        });

        latestDealLayout.setOnClickListener(new View.OnClickListener() { // 最新成交价点击事件

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(latestDealText.getText().toString()) && !"--".equals(latestDealText.getText().toString())) {
                    priceEdit.setText(latestDealText.getText().toString());
                }
            }
        });

        // Each five-level cell carries its price TextView as the view tag. The same "--" rule
        // applies before the price is copied.
        buySellFiveWidget.setClickListener(view -> {
            TextView textView = (TextView) view.getTag();
            if (!"--".equals(textView.getText())) {
                priceEdit.setText(textView.getText().toString());
            }
        });
    }

    private void showOtherTradeTypeTip() {
        // The dialog cannot be cancelled, so the only way out is the confirm button, which clears
        // the code and drops the stock.
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setContentText(getResources().getString(R.string.threeban_disable_other_trade_type_tip));
        confirmDialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                stockCodeQuery.clearCode();
            }
        });
        confirmDialog.setCancelable(false);
        confirmDialog.showIn(getActivity());
    }

    private void loadEntrustTypes() {
        // The display names come from TradeUtils for type "9". requestMaxQuantity and sendEntrust
        // look up codes with TradeUtils.getPriceTypeCodes("9", null) at the spinner's position, so
        // the two lists must stay aligned index by index.
        String[] entrustNames = TradeUtils.getPriceTypeNames("9", null);

        ArrayList<String> entrustList = new ArrayList<>();
        for (int i = 0; i < entrustNames.length; i++) {
            entrustList.add(entrustNames[i]);
        }

        entrustTypeSpinner.setDataList(entrustList, 0, false);
    }

    /**
     * Setup order matters. The views must be bound before the keyboard helper, the listeners
     * reference keyboardHelper, and initData starts the ticker and fills the accounts before any
     * request can run. A code passed in the arguments is then loaded right away through
     * queryStockInfo.
     */
    @Override
    public void initColumns() {
        View contentView = layoutInflater.inflate(R.layout.three_trade_entrust_new, null);
        addContentView(contentView);
        bindViews(contentView);
        initKeyboard();
        bindListeners();
        initData();
        clearStockCode();
        if (initialStockCode != null) {
            stockCodeQuery.setStockCode(initialStockCode);
            stockCode = initialStockCode;
            queryStockInfo();
        }
    }

    @Override
    public void onVisible() {
        requestData(true);
    }

    @Override
    public void onSetupViews() {
        isOptionMode = true;
    }

    public void requestMaxQuantity() {
        // Skips the request without a six-character code or a selected account. Example: the code
        // "60000" (five characters) sends nothing and leaves the maximum cell unchanged.
        if (stockCode == null || stockCode.length() != 6) {
            return;
        }
        if (shareholderInfo == null) {
            return;
        }

        // Cleared first so RefreshThread does not send a second request for the same edit.
        refreshThread.priceChanged = false;
        // An empty price box falls back to referencePrice, so a maximum can be asked for before
        // any price is typed.
        String entrustPrice = priceEdit.getText().toString().length() > 0 ? priceEdit.getText().toString() : referencePrice;
        String entrustDir = null;
        // Direction code "44" for buy and "45" for sell. Any other screenId leaves the direction
        // null.
        switch (screenId) {
            case 0:
                entrustDir = "44";
                break;
            case 1:
                entrustDir = "45";
                break;
        }
        TradePacket packet = TradeUtils.createPacket("12124");
        packet.put("1026", entrustDir);
        packet.put("1021", shareholderInfo[0]);
        packet.put("1019", shareholderInfo[1]);
        packet.put("1036", stockCode);
        packet.put("1041", Functions.nullToEmpty(entrustPrice));
        // The protected entrust type code is added only for protected orders, taken from the same
        // index as the spinner.
        if (isProtectedEntrust()) {
            packet.put("1213", TradeUtils.getPriceTypeCodes("9", null)[entrustTypeSpinner.getSelectedItemPosition()]);
        }

        CryptoPacket cryptoPacket[] = new CryptoPacket[1];
        cryptoPacket[0] = new CryptoPacket(packet.toBytes());

        // Replacing the field means handleResponse acts only on the reply to this newest request.
        maxQuantityRequest = new TradeRequest(cryptoPacket);
        registRequestListener(maxQuantityRequest);
        sendRequest(maxQuantityRequest, false);
    }

    /**
     * 查询股票信息
     */
    public void queryStockInfo() {
        // Sends the stock-info query with the market prefix and code. Its reply, matched through
        // stockInfoRequest, selects the account, sets the limits and default price, and starts the
        // quote cycle. An empty code sends nothing.
        if (stockCode != null && !stockCode.equals("")) {
            TradePacket lastNameQry = TradeUtils.createPacket("11102");
            lastNameQry.put("1003", Functions.nullToEmpty(stockPrefix));
            lastNameQry.put("1036", stockCode);

            CryptoPacket cryptoPacket[] = new CryptoPacket[1];
            cryptoPacket[0] = new CryptoPacket(lastNameQry.toBytes());
            stockInfoRequest = new TradeRequest(cryptoPacket);
            registRequestListener(stockInfoRequest);
            sendRequest(stockInfoRequest, false);
        }
    }

    @Override
    public void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (response == null) {
            return;
        }

        if (response instanceof ResponsePacket) {
            ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();

            if (payload != null) {
                switch (payload.protocol) {
                    case 0x0b7b:
                        // Drops the reply if the code box was cleared while it was in flight, so a
                        // cleared form is not refilled.
                        if (TextUtils.isEmpty(stockCodeQuery.getmEtCode().getText().toString())) {
                            return;
                        }
                        if (payload.data != null && payload.data.length > 0) {
                            // Fields are read in a fixed order, and the reads whose values are
                            // thrown away keep the offsets right. Removing or reordering any read
                            // shifts every field after it.
                            PacketReader reader = new PacketReader(payload.data);
                            String code = reader.readString();
                            stockName = reader.readString();
                            reader.readByte();
                            decimalLength = reader.readByte();
                            reader.readUnsignedShort();
                            basePrice = reader.readInt();// 前收
                            int limitup = reader.readInt();
                            int limitdown = reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readByte();
                            reader.readInt();
                            int market = reader.readByte();
                            reader.readUnsignedShort();
                            reader.readInt();
                            reader.readString();
                            reader.readUnsignedShort();
                            int tradeType = reader.readByte();
                            reader.close();

                            stockCodeQuery.setStockName(stockName);
                            // Market byte 1, 2 or 3 selects the level label. 3 reads differently
                            // when the app config supports the Beijing exchange.
                            if (market == 1) {
                                dealLevelText.setText("基础层");
                            } else if (market == 2) {
                                dealLevelText.setText("创新层");
                            } else if (market == 3) {
                                if (AppConfig.isSupportBjStockExchange()) {
                                    dealLevelText.setText("北交所");
                                } else {
                                    dealLevelText.setText("精选层");
                                }
                            }
                            // The trade-type byte is a character. '0' is "other" and any unlisted
                            // value leaves the label as it was.
                            if (tradeType == 'T') {
                                tradeModeText.setText("协议");
                            } else if (tradeType == 'M') {
                                tradeModeText.setText("做市");
                            } else if (tradeType == 'B') {
                                tradeModeText.setText("集合竞价+连续竞价");
                            } else if (tradeType == 'C') {
                                tradeModeText.setText("集合竞价");
                            } else if (tradeType == '0') {
                                tradeModeText.setText("其他");
                            }


                            // Auction-only stocks on levels 1 and 2 relabel the three rows as
                            // matched, unmatched and best. They also set matchedState so the book
                            // handler mirrors the buy-one price into the reference deal cell.
                            if (tradeType == 'C' && (market == 1 || market == 2)) {//集合竞价
                                buy1NameText.setText("匹配");
                                sell1NameText.setText("匹配");
                                buy2NameText.setText("未匹配");
                                sell2NameText.setText("未匹配");
                                buy3NameText.setText("最优");
                                sell3NameText.setText("最优");
                                matchedState = true;
                            }


                            // Only for specialAccount do the limits come from this reply. The
                            // quote integers are formatted with the reply's decimal count.
                            if (specialAccount) {
                                priceDecimalType = decimalLength;
                                upperLimitText.setText(formatPrice(limitup, priceDecimalType));
                                lowerLimitText.setText(formatPrice(limitdown, decimalLength));
                            }

                            // Stored before the layout switch, so isAuctionMode and
                            // isFiveLevelShown are both current for the keypad choice below.
                            marketCode = tradeType;
                            updateFiveBuySellVisibility(tradeType);
                            if (isFiveLevelShown()) {
                                // The stock object is built only in five-level layout, with the
                                // raw integer close, limits and decimal count; the book reply
                                // fills in its levels.
                                currentStock = new StockVo(stockName, code, 1, false);
                                currentStock.setCp(basePrice);
                                currentStock.setUnit(decimalLength);
                                currentStock.setmDecimalLen(decimalLength);
                                currentStock.setZtTradeValue(limitup);
                                currentStock.setDtTradeValue(limitdown);
                            }
                            // Unit mode lets quantities move one at a time, matching the step of 1
                            // used by the +/- buttons in these modes.
                            if (isFiveLevelShown() || isAuctionMode()) {//五档、集合竞价切换数量键盘模式
                                keyboardHelper.setUnitMode();
                            } else {
                                keyboardHelper.setNormalMode();
                            }
                            // From now on sendQuoteRequest asks only for the book packet.
                            quoteLoaded = true;

                            // Unless the app flag has the fixed value, the stock is refused with
                            // the tip dialog when the exchange code is "23", the level is 3 or the
                            // code starts with "BJ".
                            if (AppConfig.getFlag() != 8661 && (Functions.nullToEmpty(exchangeCode).equals("23") || market == 3 || code.startsWith("BJ"))) {
                                showOtherTradeTypeTip();
                            }
                        }
                        return;

                    case 0x0b7c:
                        if (payload.data != null && payload.data.length > 0) {
                            PacketReader reader = new PacketReader(payload.data);
                            // A lenstyle of 1 means three extra integers appear before the book
                            // count, and they are skipped. zxcjj is the latest deal price as a raw
                            // integer.
                            int lenstyle = reader.readByte();
                            int zxcjj = reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            if (lenstyle == 1) {
                                reader.readInt();
                                reader.readInt();
                                reader.readInt();
                            }
                            reader.readUnsignedShort();
                            // The book holds maxcountbuysell price/volume pairs. The first half
                            // are sell levels ordered from the farthest to the best; the second
                            // half are buy levels from the best outward.
                            int maxcountbuysell = reader.readUnsignedShort();

                            String[] pValue = new String[maxcountbuysell];
                            String[] vValue = new String[maxcountbuysell];
                            int[] cpValue = new int[maxcountbuysell];
                            // iValue keeps the raw pairs interleaved as price, volume, price,
                            // volume for the five-level widget. The other three arrays hold
                            // display strings and colours.
                            int[] iValue = new int[maxcountbuysell * 2];

                            for (int i = 0; i < maxcountbuysell; i++) {
                                int price = reader.readInt();
                                int volume = reader.readInt();
                                iValue[i * 2] = price;
                                iValue[i * 2 + 1] = volume;
                                pValue[i] = formatPrice(price, decimalLength);
                                vValue[i] = "" + volume;
                                cpValue[i] = getPriceColor(price, basePrice);
                            }
                            reader.close();

                            // Parsing happens before this check, so a reply that arrives after the
                            // code was cleared is read fully and then dropped.
                            if (stockCode == null || TextUtils.isEmpty(stockCodeQuery.getmEtCode().getText().toString())) {
                                return;
                            }
                            if (isFiveLevelShown() && currentStock != null) {//五档 回显
                                currentStock.set2940DealsData(iValue);
                                buySellFiveWidget.setStock(currentStock);
                            }
                            // Only the three best levels on each side reach the cells. Example:
                            // with 10 entries, half is 5; sell one, two and three use indexes 4, 3
                            // and 2, and buy one, two and three use 5, 6 and 7. With fewer than 6
                            // entries some cells keep their earlier values.
                            for (int i = 0; i < (maxcountbuysell / 2); i++) {
                                switch (i) {
                                    case 0:
                                        sell1PriceText.setText(pValue[(maxcountbuysell / 2) - 1 - i]);
                                        sell1NumText.setText(vValue[(maxcountbuysell / 2) - 1 - i]);
                                        sell1PriceText.setTextColor(cpValue[(maxcountbuysell / 2) - 1 - i]);
                                        buy1PriceText.setText(pValue[(maxcountbuysell / 2) + i]);
                                        buy1NumText.setText(vValue[(maxcountbuysell / 2) + i]);
                                        buy1PriceText.setTextColor(cpValue[(maxcountbuysell / 2) + i]);
                                        if (matchedState) {
                                            ckDealText.setText(pValue[(maxcountbuysell / 2) + i]);
                                            ckDealText.setTextColor(cpValue[(maxcountbuysell / 2) + i]);
                                        }
                                        break;
                                    case 1:
                                        sell2PriceText.setText(pValue[(maxcountbuysell / 2) - 1 - i]);
                                        sell2NumText.setText(vValue[(maxcountbuysell / 2) - 1 - i]);
                                        sell2PriceText.setTextColor(cpValue[(maxcountbuysell / 2) - 1 - i]);
                                        buy2PriceText.setText(pValue[(maxcountbuysell / 2) + i]);
                                        buy2NumText.setText(vValue[(maxcountbuysell / 2) + i]);
                                        buy2PriceText.setTextColor(cpValue[(maxcountbuysell / 2) + i]);
                                        break;
                                    case 2:
                                        sell3PriceText.setText(pValue[(maxcountbuysell / 2) - 1 - i]);
                                        sell3NumText.setText(vValue[(maxcountbuysell / 2) - 1 - i]);
                                        sell3PriceText.setTextColor(cpValue[(maxcountbuysell / 2) - 1 - i]);
                                        buy3PriceText.setText(pValue[(maxcountbuysell / 2) + i]);
                                        buy3NumText.setText(vValue[(maxcountbuysell / 2) + i]);
                                        buy3PriceText.setTextColor(cpValue[(maxcountbuysell / 2) + i]);
                                        break;
                                }
                            }

                            // The latest deal is coloured against the previous close, like the
                            // book prices.
                            latestPriceText = formatPrice(zxcjj, decimalLength);
                            latestDealText.setText(latestPriceText);
                            latestDealText.setTextColor(getPriceColor(zxcjj, basePrice));

                            // The default price for specialAccount comes from quotes. If the box
                            // already holds a usable value, auto-fill is simply turned off. If it
                            // is empty, the buy-one and sell-one cells, the latest price and the
                            // previous close are passed to TradeUtils.getDefaultPrice together
                            // with the operation name.
                            if (specialAccount) {// 赋值给基准参考价
                                referencePrice = latestPriceText;
                                if (priceAutoFill) {
                                    if (priceEdit.isEnabled() && priceEdit.getText().toString().length() > 0 && !priceEdit.getText().toString().equals(".")) {
                                        priceAutoFill = false;
                                        reader.close();
                                    } else {
                                        if (priceEdit.getText().toString().length() == 0) {
                                            String buy1 = TradeUtils.formatPrice(buy1PriceText.getText().toString(), decimalLength);
                                            String sell1 = TradeUtils.formatPrice(sell1PriceText.getText().toString(), decimalLength);
                                            String autoPrice = TradeUtils.getDefaultPrice(operateName, buy1, sell1, latestPriceText, formatPrice(basePrice, decimalLength));
                                            // priceFormat copies the number of decimals in the
                                            // default price. Example: "12.345" has its point at
                                            // index 2 and length 6, so 3 decimals give "0.000". A
                                            // price without decimals falls back to "0.00".
                                            int decimal = autoPrice.indexOf(".");
                                            if (decimal > 0) {
                                                int decimalLen = autoPrice.length() - decimal - 1;
                                                if (decimalLen > 0) {
                                                    priceFormat = "0.";
                                                    for (int i = 0; i < (decimalLen); i++) {
                                                        priceFormat = priceFormat + "0";
                                                    }
                                                } else {
                                                    priceFormat = "0.00";
                                                }
                                            } else {
                                                priceFormat = "0.00";
                                            }
                                            priceEdit.setText(autoPrice);
                                            priceAutoFill = false;
                                        }
                                    }
                                } else {
                                    reader.close();
                                }
                            }
                        }
                        return;
                }
            }
        }
        if (response instanceof TradeResponse2) {
            // The base class sees the reply first. checkConnected then decides whether the packet
            // is processed at all.
            super.handleResponse(request, response);
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();

            if (CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
                if (request == stockInfoRequest) {// 加载股票名称
                    TradePacket tradePacket = TradePacket.fromBytes(cryptoPacket.getPayload());
                    String data = DataBuffer.decodeString(cryptoPacket.getPayload());
                    if (tradePacket.isSuccess()) {
                        // No rows, or a blank code in row 0, means the code is unknown. The form
                        // is left as it is, with no message and no quote cycle.
                        if (tradePacket.getRowCount() == 0) { // 代码输入错误
                            return;
                        }
                        String scode = tradePacket.getString(0, "1036");
                        if (scode.equals("")) { // 代码输入错误
                            return;
                        }
                        // The trimmed market field of row 0. When the new three-board rule is on
                        // and the app flag differs from the fixed value, a market that is not
                        // three-board shows the tip and stops here. In that case exchangeCode
                        // keeps its previous value.
                        String exchange = Functions.nullToEmpty(tradePacket.getString(0, "1021")).trim();
                        if (AppConfig.getFlag() != 8661) {
                            if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
                                if (!Functions.isThreeBoardMarket(exchange)) {
                                    showOtherTradeTypeTip();
                                    return;
                                }
                            }
                        }
                        this.exchangeCode = exchange;
                        int exchangeSize = TradeUtils.accounts.length;
                        boolean autoSelectExchange = false;// 是否自动选择区域
                        // Picks the account for the reply's market. Each matching row is selected
                        // in turn until one has default flag "1". If none has it, the loop ends on
                        // the last match and the second loop below reselects the first match.
                        // Example: rows [A,x,0] and [A,y,0] end on x; rows [A,x,0] and [A,y,1] end
                        // on y.
                        for (int i = 0; i < exchangeSize; i++) {
                            if (TradeUtils.accounts[i][0].equals(exchange)) {
                                //是否自动选择股东代码
                                String isDefault = TradeUtils.accounts[i][2];
                                if (isDefault != null && isDefault.equals("1")) {// 自动选择
                                    accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                                    autoSelectExchange = true;
                                    break;
                                } else {
                                    accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                                }
                            }
                        }
                        if (!autoSelectExchange) {
                            for (int i = 0; i < exchangeSize; i++) {
                                if (TradeUtils.accounts[i][0].equals(exchange)) {
                                    accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                                    break;
                                }
                            }
                        }

                        // An account number passed in the arguments overrides the automatic
                        // choice, but only if that account belongs to the same market.
                        if (initialAccount != null && !initialAccount.equals("")) {
                            // 回显股东账号
                            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                                if (initialAccount.equals(TradeUtils.accounts[i][1]) && TradeUtils.accounts[i][0].equals(exchange)) {
                                    accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                                    break;
                                }
                            }
                        }
                        stockCodeQuery.setStockName(tradePacket.getString(0, "1037"));

                        // Without specialAccount, header field 3801 gives the price decimals. If
                        // it is missing or not a number, priceDecimalType becomes -1, and the +/-
                        // buttons then fall back to priceFormat.
                        if (!specialAccount) {
                            String decimal = tradePacket.getHeaderValue("3801");
                            int priceType = -1;
                            try {
                                if (decimal != null) {
                                    priceType = Integer.parseInt(decimal);
                                }
                            } catch (Exception e) {

                            }
                            priceDecimalType = priceType;
                            String sellPrice1 = TradeUtils.formatPrice(tradePacket.getString(0, "1181"), priceType);
                            String buyPrice1 = TradeUtils.formatPrice(tradePacket.getString(0, "1178"), priceType);
                            String bp1 = TradeUtils.normalizePrice(sellPrice1);
                            String sp1 = TradeUtils.normalizePrice(buyPrice1);

                            // referencePrice takes the normalized value of field 1181, so
                            // maximum-quantity requests made before a price is typed use it.
                            referencePrice = bp1;
                            // The limit fields are formatted with the raw header string, while the
                            // other prices use the parsed int.
                            String maxPrice = TradeUtils.formatPrice(tradePacket.getString(0, "1172"), decimal);
                            String minPrice = TradeUtils.formatPrice(tradePacket.getString(0, "1173"), decimal);
                            upperLimitText.setText(maxPrice);
                            lowerLimitText.setText(minPrice);

                            TradeUtils.formatPrice(tradePacket.getString(0, "1172"), priceType);
                            TradeUtils.formatPrice(tradePacket.getString(0, "1173"), priceType);

                            // The same auto-fill rule as the quote path, only with trade fields:
                            // fill the box only while it is disabled, empty or just ".", build
                            // priceFormat from the result's decimals, then turn auto-fill off.
                            if (priceAutoFill) {
                                if (!priceEdit.isEnabled() || priceEdit.getText().toString().length() <= 0 || priceEdit.getText().toString().equals(".")) {
                                    String buyPrice4 = TradeUtils.formatPrice(tradePacket.getString(0, "1156"), priceType);
                                    String sellPrice5 = TradeUtils.formatPrice(tradePacket.getString(0, "1167"), priceType);
                                    String autoPrice = TradeUtils.getDefaultPrice(operateName, buyPrice4, sellPrice5, bp1, sp1);
                                    int decimal2 = autoPrice.indexOf(".");
                                    if (decimal2 > 0) {
                                        int decimalLen = autoPrice.length() - decimal2 - 1;
                                        if (decimalLen > 0) {
                                            priceFormat = "0.";
                                            for (int i = 0; i < (decimalLen); i++) {
                                                priceFormat = priceFormat + "0";
                                            }
                                        } else {
                                            priceFormat = "0.00";
                                        }
                                    } else {
                                        priceFormat = "0.00";
                                    }

                                    priceEdit.setText(autoPrice);
                                    priceAutoFill = false;
                                }
                            }
                        }

                        // The first quote goes out at once. Resetting the ticker and setting
                        // quoteRequested makes RefreshThread repeat it about every five seconds
                        // until resetData clears the flag.
                        sendQuoteRequest(false);
                        refreshThread.quoteTicks = 0;
                        refreshThread.quoteRequested = true;
                    } else {
                        stockCodeQuery.setStockName("");
                    }
                } else if (request == maxQuantityRequest) {// 加载最大可操作数量
                    TradePacket tradePacket = TradePacket.fromBytes(cryptoPacket.getPayload());
                    if (tradePacket.isSuccess()) {
                        if (tradePacket.getRowCount() == 0) {
                            canNumValueText.setText("--");
                        } else {
                            // Field 1462 is the maximum quantity. A non-empty value also caps the
                            // keypad and sets its mode: sell mode for any screenId other than 0.
                            // No rows or a failed reply show "--".
                            String accomplishString = tradePacket.getString(0, "1462");
                            accomplishString = Functions.nullToEmpty(accomplishString);
                            if (!TextUtils.isEmpty(accomplishString)) {
                                keyboardHelper.setMaxCount(Integer.valueOf(accomplishString));//设置键盘按键需要判断的状态
                                if (screenId == 0) {
                                    keyboardHelper.setSellMode(false);
                                } else {
                                    keyboardHelper.setSellMode(true);
                                }
                            }
                            canNumValueText.setText(accomplishString);
                        }
                    } else {
                        canNumValueText.setText("--");
                    }
                } else if (request == orderRequest) {// 申报委托交易结果返回
                    // After an order reply the form is cleared whether or not the order succeeded.
                    // The result then appears in a message, with the number from field 1042 on
                    // success.
                    pendingRequestType = -1;
                    TradePacket tradePacket = TradePacket.fromBytes(cryptoPacket.getPayload());
                    clearStockCode();
                    refreshData();
                    hideSoftInput();
                    if (tradePacket.isSuccess()) {
                        showMessage("委托请求提交成功。合同号为：" + tradePacket.getString(0, "1042"));
                    } else {
                        showMessage(tradePacket.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        getLoadingDialog().dismiss();// 关闭提示框
        if (pendingRequestType == 1) {
            showMessageOnUiThread("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        pendingRequestType = -1;
    }

    @Override
    public void netException(NetRequest request, Exception ex) {// 网络故障处理
        super.netException(request, ex);
        if (pendingRequestType == 1) {
            showMessageOnUiThread("请求超时，请查询当日委托，确认是否成功提交 ");
        }
        pendingRequestType = -1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayout();
        initKeyboard();
        if (keyboardHelper.isShowing()) {
            keyboardHelper.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshStopped = true;
        refreshThread = null;
    }


    @Override
    public void onResume() {
        // When the fragment is resumed and the appropriateness flow belongs to this fragment and
        // is still navigating, the flow continues to its next step.
        super.onResume();
        if (AppConfig.isNewAppropriateness()) {
            // 恢复未完成的适当性检查流程
            if (AppropriatenessFlow.getInstance().isCurrentListener(this)) {
                if (AppropriatenessFlow.getInstance().isNavigating()) {
                    AppropriatenessFlow.getInstance().proceedNext();
                }
            }
        }
    }

    /**
     * 不可见时关闭代码模糊查询弹窗
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Hiding the fragment also closes the code popup, so it does not float over another page.
        super.setUserVisibleHint(isVisibleToUser);
        if (!getUserVisibleHint()) {
            if (stockCodeQuery != null) {
                stockCodeQuery.dismissPopup();
            }
        }
    }


    private void bindViews(View view) {
        // Most views come from the inflated content. The entrust-type spinner and the five- and
        // three-level containers come from the base class's rootView, so they must exist in that
        // root layout.
        stockCodeQuery = (TradeStockFuzzyQueryView) view.findViewById(R.id.fuzzy_query_code);
        canNumLabel = (TextView) view.findViewById(R.id.can_num_text);
        accountSpinner = (DropDownEditTextView) view.findViewById(R.id.account_spinner1);
        operateButton = (Button) view.findViewById(R.id.operate_btn);
        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.ll_zrfs_cj);
        tradeModeText = (TextView) view.findViewById(R.id.tv_zrfs);
        dealLevelText = (TextView) view.findViewById(R.id.tv_cj);
        priceEdit = (EditText) view.findViewById(R.id.stock_price_et);
        lowerLimitText = (TextView) view.findViewById(R.id.tv_dt);
        quantityEdit = (EditText) view.findViewById(R.id.stock_operate_et);
        canNumValueText = (TextView) view.findViewById(R.id.can_num_value_text);
        upperLimitText = (TextView) view.findViewById(R.id.tv_zt);
        buy1NameText = (TextView) view.findViewById(R.id.tv_buy1_name);
        buy2NameText = (TextView) view.findViewById(R.id.tv_buy2_name);
        buy3NameText = (TextView) view.findViewById(R.id.tv_buy3_name);
        sell1NameText = (TextView) view.findViewById(R.id.tv_sell1_name);
        sell2NameText = (TextView) view.findViewById(R.id.tv_sell2_name);
        sell3NameText = (TextView) view.findViewById(R.id.tv_sell3_name);

        buy1PriceText = (TextView) view.findViewById(R.id.buy01_price_text);
        sell1PriceText = (TextView) view.findViewById(R.id.sell01_price_text);
        buy2PriceText = (TextView) view.findViewById(R.id.buy02_price_text);
        sell2PriceText = (TextView) view.findViewById(R.id.sell02_price_text);
        buy3PriceText = (TextView) view.findViewById(R.id.buy03_price_text);
        sell3PriceText = (TextView) view.findViewById(R.id.sell03_price_text);
        buy1NumText = (TextView) view.findViewById(R.id.buy01_num_text);
        buy2NumText = (TextView) view.findViewById(R.id.buy02_num_text);
        buy3NumText = (TextView) view.findViewById(R.id.buy03_num_text);
        sell1NumText = (TextView) view.findViewById(R.id.sell01_num_text);
        sell2NumText = (TextView) view.findViewById(R.id.sell02_num_text);
        sell3NumText = (TextView) view.findViewById(R.id.sell03_num_text);
        latestDealText = (TextView) view.findViewById(R.id.tv_zxcjj);
        ckDealText = (TextView) view.findViewById(R.id.tv_ckcjj);
        quantityMinusButton = (ImageView) view.findViewById(R.id.num_plus_btn);
        quantityAddButton = (ImageView) view.findViewById(R.id.num_add_btn);
        priceMinusButton = (ImageView) view.findViewById(R.id.price_plus_btn);
        priceAddButton = (ImageView) view.findViewById(R.id.price_add_btn);
        buy1Layout = (LinearLayout) view.findViewById(R.id.buy_1);
        buy2Layout = (LinearLayout) view.findViewById(R.id.buy_2);
        buy3Layout = (LinearLayout) view.findViewById(R.id.buy_3);
        sell1Layout = (LinearLayout) view.findViewById(R.id.sall_1);
        sell2Layout = (LinearLayout) view.findViewById(R.id.sall_2);
        sell3Layout = (LinearLayout) view.findViewById(R.id.sall_3);
        ckDealLayout = (LinearLayout) view.findViewById(R.id.ll_ckcjc);
        latestDealLayout = (LinearLayout) view.findViewById(R.id.ll_zxcjj);
        fiveBuySellContainer = (LinearLayout) view.findViewById(R.id.five_buyorsell);
        priceLayout = (LinearLayout) view.findViewById(R.id.ll_price);
        quantityLayout = (LinearLayout) view.findViewById(R.id.ll_count);
        content3Layout = (LinearLayout) view.findViewById(R.id.ll_content3);

        entrustTypeSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_wtsf);
        buySellFiveWidget = (BuySellFiveWidget) rootView.findViewById(R.id.bsfw);
        fiveBuySellLayout = rootView.findViewById(R.id.llFiveBuySell);
        threeBuySellLayout = rootView.findViewById(R.id.llThreeBuySell);
    }

    private void showMessageOnUiThread(final String string) {
        // Wraps showMessage in runOnUiThread for callbacks, such as timeouts and network errors,
        // that may arrive on another thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showMessage(string);
            }
        });
    }

    private void updateFiveBuySellVisibility(int marketCode) {
        // Exactly one of the two layouts is visible afterwards. Five levels need both a five-level
        // trade type and the config switch; otherwise the three-level layout is shown.
        if (Functions.isFiveLevelTradeType(marketCode) && AppConfig.isThreeBoardFiveLevelEnabled()) {
            fiveBuySellLayout.setVisibility(View.VISIBLE);
            threeBuySellLayout.setVisibility(View.GONE);
        } else {
            fiveBuySellLayout.setVisibility(View.GONE);
            threeBuySellLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appropriateness flow callback. Its result string is sent with the order as field 6225.
     */
    @Override
    public void onResult(String checkResult) {
        sendEntrust(checkResult);
    }

    /**
     * 报价请求
     */
    public void sendQuoteRequest(final boolean showDialog) {
        // Nothing is sent when quotes are disabled or no code is set. The quote code is
        // stockPrefix plus stockCode when a prefix is known, otherwise it is built by
        // Functions.getMarketCode from the code and exchangeCode. The first request batches the
        // static packet and the book packet; later ones send only the book. quoteTicks is reset so
        // the next automatic request comes about five seconds later.
        if (!TradeUtils.isQuoteEnabled())
            return;

        if (stockCode == null)
            return;

        String code = Functions.nullToEmpty(stockPrefix).length() > 0 ? stockPrefix + stockCode : Functions.getMarketCode(stockCode, exchangeCode);

        PacketWriter[] writers;

        if (!quoteLoaded) {
            writers = new PacketWriter[2];
            writers[0] = new PacketWriter(0x0b7b);
            writers[0].writeString(code);
            writers[1] = new PacketWriter(0x0b7c);
            writers[1].writeString(code);
        } else {
            writers = new PacketWriter[1];
            writers[0] = new PacketWriter(0x0b7c);
            writers[0].writeString(code);
        }

        quoteRequest = new BatchRequest(writers);
        registRequestListener(quoteRequest);

        sendRequest(quoteRequest, showDialog);
        refreshThread.quoteTicks = 0;
    }

    /**
     * Called by the appropriateness flow on failure. It reports the interruption, and no order is
     * sent.
     */
    @Override
    public void onFailure() {
        showMessage("网络或接口异常，适当性检查中断");
    }

    /**
     * Clearing the code resets the whole form. It also resets the appropriateness flow so a check
     * for the previous stock is not reused.
     */
    @Override
    public void onCodeCleared() {
        resetData();
        AppropriatenessFlow.getInstance().reset();
    }

    private String[] getAccountInfo(int position) {
        // Same empty-list fallback as getDefaultAccountInfo, but for an explicit position from the
        // account spinner.
        String info[];

        if (TradeUtils.accounts.length == 0) {
            info = new String[]{"", "", ""};
        } else {
            info = TradeUtils.accounts[position];
        }

        return info;
    }

    /**
     * Copies the clicked row's code (field 1036) into the query view. It then selects an account
     * for the row's market field 1021, stopping at the first matching row with default flag "1",
     * otherwise ending on the last matching row.
     */
    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] titles, String[] ids) {
        clearStockCode();

        Hashtable<String, String> h = getRowData(position);
        // 股票代码
        String scode = h.get("1036");
        if (!TextUtils.isEmpty(scode)) {
            stockCodeQuery.setStockCode(scode);
        }
        // 回显股东代码
        String shareholder = h.get("1021");
        int exchangeSize = TradeUtils.accounts.length;
        for (int i = 0; i < exchangeSize; i++) {
            if (TradeUtils.accounts[i][0].equals(shareholder)) {
                //是否自动选择股东代码
                String isDefault = TradeUtils.accounts[i][2];
                if (isDefault != null && isDefault.equals("1")) {// 自动选择
                    accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                    break;
                } else {
                    accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                }
            }
        }
    }

    /**
     * A code confirmed in the query view is used as it is, without a prefix, and loaded at once.
     */
    @Override
    public void onQueryCode(String stockItem) {//选择股票
        stockCode = stockItem;
        queryStockInfo();
    }

    public void sendEntrust(String msg) {//申报委托
        // Sends the order from the current form values. It sets pendingRequestType to 1 so
        // timeouts warn the user. Plain orders use direction "81" (buy) or "82" (sell); protected
        // orders use "0" or "1" and a separate packet type that adds the market and entrust type
        // codes. A non-null check result from the appropriateness flow is added as field 6225. The
        // code is cleared right after sending, and the reply handler clears it again.
        if (shareholderInfo == null) {
            return;
        }
        pendingRequestType = 1;
        String code = stockCodeQuery.getmEtCode().getText().toString();
        String price = priceEdit.getText().toString();// 委托价
        String quantity = quantityEdit.getText().toString();
        String direction = null;
        TradePacket tradePacket;
        switch (screenId) {
            case 0:// 买入
                direction = isProtectedEntrust() ? "0" : "81";
                break;
            case 1:// 卖出
                direction = isProtectedEntrust() ? "1" : "82";
                break;
        }
        if (isProtectedEntrust()) {
            tradePacket = TradeUtils.createPacket("22080");
            tradePacket.put("1026", direction);// 买卖方向
            tradePacket.put("1021", shareholderInfo[0]);
            tradePacket.put("1019", shareholderInfo[1]);
            tradePacket.put("1003", Functions.nullToEmpty(exchangeCode));
            tradePacket.put("1036", code);// 股票代码
            tradePacket.put("1041", price);// 委托价格
            tradePacket.put("1040", quantity);// 委托数量
            tradePacket.put("1029", "1");// 固定传 1
            // Same index lookup as requestMaxQuantity. The spinner position selects the protected
            // type code for the order.
            tradePacket.put("1213", TradeUtils.getPriceTypeCodes("9", null)[entrustTypeSpinner.getSelectedItemPosition()]);
        } else {
            tradePacket = TradeUtils.createPacket("12526");
            tradePacket.put("1026", direction);// 买卖方向
            tradePacket.put("1021", shareholderInfo[0]);
            tradePacket.put("1019", shareholderInfo[1]);
            tradePacket.put("1036", code);// 股票代码
            tradePacket.put("1041", price);// 委托价格
            tradePacket.put("1040", quantity);// 委托数量
            tradePacket.put("1059", "");
            tradePacket.put("1347", "");
            tradePacket.put("2324", "");
            tradePacket.put("2325", "");
            tradePacket.put("1024", "");
        }
        if (msg != null) {
            tradePacket.put("6225", msg);
        }

        CryptoPacket[] cryptoPackets = new CryptoPacket[1];
        cryptoPackets[0] = new CryptoPacket(tradePacket.toBytes());
        orderRequest = new TradeRequest(cryptoPackets);
        registRequestListener(orderRequest);
        sendRequest(orderRequest, true);
        clearStockCode();
    }

    @Override
    public void onStockSelected(StockSelection item, boolean isManual) {//选择股票回调
        stockCode = Functions.removeMarketPrefix(item.getCode());
        if (item.getCode().length() > 2) {
            stockPrefix = item.getCode().substring(0, 2);
        }
        queryStockInfo();
    }

    /**
     * Text changes in the code box are ignored; loading starts only from the selection and query
     * callbacks.
     */
    @Override
    public void onCodeTextChanged(CharSequence text) {

    }

    /**
     * 转换成价格字符串
     */
    public String formatPrice(int price, int decimal) {
        // Inserts a decimal point into a raw integer price. Zero means no price and becomes "--",
        // and the sign is dropped through abs. The digits are padded with leading zeros until
        // there is at least one digit before the point. Example: 1234 with 2 decimals gives
        // "12.34"; 5 with 2 decimals pads to "005" and gives "0.05"; any value with 0 decimals is
        // returned as plain digits.
        if (price == 0) {
            return "--";
        }

        String priceStr = "" + Math.abs(price);
        while (priceStr.length() <= decimal) {
            priceStr = "0" + priceStr;
        }

        if (decimal == 0) {
            return priceStr;
        } else {
            return priceStr.substring(0, priceStr.length() - decimal) + "." + priceStr.substring(priceStr.length() - decimal);
        }
    }

    /**
     * Adds fixed fields to the base class's table query: "1" for field 1026 and blanks for the
     * rest.
     */
    @Override
    public TradePacket addRequestParams(TradePacket tradePacket) {// 追加访问参数
        tradePacket.put("1026", "1");
        tradePacket.put("1036", "");
        tradePacket.put("1206", "");
        tradePacket.put("1277", "");
        return tradePacket;
    }

    /**
     * Colours a table row by the sign of field 1064: red above zero, the market-down colour below
     * zero, black for zero or a missing value.
     */
    @Override
    public int getBuySellColor(TradePacket tradePacket, int row, int col) {
        String str = tradePacket.getString(row, "1064");
        if (str != null && Double.parseDouble(str) > 0)
            return Color.RED;
        else if (str != null && Double.parseDouble(str) < 0)
            return getResources().getColor(R.color.market_down_color);
        else
            return Color.BLACK;
    }

    /**
     * Shows the error text when there is one and always clears the code, so the form does not keep
     * a stock that failed to load.
     */
    @Override
    public void onError(String errorNo) {
        if (errorNo != null) {
            showMessage(errorNo);
        }
        clearStockCode();
    }

    /**
     * Compares raw integers with the previous close, so both values must use the same decimal
     * scale. Example: 1050 against 1000 is red, 1000 is gray, and 990 is the down colour.
     */
    private int getPriceColor(int price, int basePrice) {
        if (price > basePrice)
            return Color.RED;
        else if (price == basePrice)
            return Color.GRAY;
        else
            return getResources().getColor(R.color.dzh_green);
    }


    /** 配置变化后重新布局内容。 */
    private void refreshLayout() {
        // Only asks the fragment's own view to lay out again; the keyboard helper is rebuilt
        // separately in onConfigurationChanged.
        if (getView() != null) getView().requestLayout();
    }
}
