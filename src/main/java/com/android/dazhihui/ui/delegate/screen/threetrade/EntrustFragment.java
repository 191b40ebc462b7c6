/*
 * Runs an order-entry screen: the user picks a stock and an account, sets price and quantity, and
 * sends a trade order after a confirmation dialog and, for screenId 0 and 2 when
 * AppConfig.isNewAppropriateness() is true, an AppropriatenessFlow check. A code chosen in the
 * fuzzy query view goes to queryStock (trade request 11102). That reply picks the account, fills
 * price limits and a default price, then calls requestQuote. requestQuote sends a batch of
 * protocols 2939 and 2940, and handleResponse uses them to paint the five-level book and the
 * latest price. Two background threads share state with the UI code: StateTimerThread ticks every
 * 500 ms and raises pending flags, and QueryLoopThread polls every 100 ms and sends the flagged
 * requests through checkPendingRequests. initColumns must run findViews, initData, initKeyboard
 * and initListeners in that order, because each step uses views or helpers the step before it
 * creates.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * screenId decides the side of the whole screen. Values 0 and 2 get the red styling, the first
 * action label and the appropriateness flow. Values 1 and 3 get the blue styling and the other
 * label. The four values also pick the type codes 44 to 47 for the quantity query and 81 to 84 for
 * the order.
 */
public class EntrustFragment extends TableListScreen implements AppropriatenessFlow.FlowListener,
        TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener {
    private TextView buy2NumText;
    /**
     * Raw integer previous close from protocol 2939, scaled by the same decimals as the quote
     * prices, so getPriceColor can compare integers directly. clearData resets it to 0.
     */
    private int preClose;
    private TextView buy3NumText;
    /**
     * Latest price formatted by formatPrice from the 2940 reply. Under useQuotePrice it also
     * becomes defaultPrice.
     */
    private String currentPrice;
    private TextView buy4NumText;
    /**
     * Last maximum quantity as text. It is "" when unknown, and getWarningText then treats it as
     * 0.
     */
    private String maxCount;
    private TextView buy5NumText;
    /**
     * First two characters of the code picked in the fuzzy view. queryStock sends it as field
     * 1003, and requestQuote puts it in front of stockCode to build the quote code.
     */
    private String marketPrefix;
    private TextView sell1NumText;
    private TextView sell2NumText;
    private TextView sell3NumText;
    private TextView sell4NumText;
    private TextView sell5NumText;
    /**
     * Last quote batch. It is kept only so it can be registered for responses.
     */
    BatchRequest quoteRequest;
    private LinearLayout buy1Layout;
    private LinearLayout buy2Layout;
    private LinearLayout buy3Layout;
    private LinearLayout buy4Layout;
    private LinearLayout buy5Layout;
    private LinearLayout sell1Layout;
    private LinearLayout sell2Layout;
    private LinearLayout sell3Layout;
    private LinearLayout sell4Layout;
    private LinearLayout sell5Layout;
    private LinearLayout latestLayout;
    private LinearLayout fiveQuoteLayout;
    private LinearLayout priceLayout;
    private LinearLayout countLayout;
    private ImageView countMinusBtn;
    private ImageView countAddBtn;
    private ImageView priceMinusBtn;
    private ImageView priceAddBtn;
    private Button operateBtn;
    private KeyboardHelper keyboardHelper;
    private LinearLayout currentPriceLayout;
    private TextView currentPriceText;
    /**
     * Account row copied from TradeUtils.accounts. Index 0 is matched against the market field
     * 1021, index 1 is the account number shown and compared with initAccount, and index 2 is the
     * flag tested for "1" when a preferred account is chosen.
     */
    private String[] selectedAccount;
    private int screenId;
    private DropDownEditTextView accountSpinner;
    private TradeStockFuzzyQueryView fuzzyQueryView;
    private EditText priceEdit;
    private EditText countEdit;
    private TextView upLimitText;
    private TextView downLimitText;
    private TextView canNumText;
    private TextView buy1PriceText;
    private StateTimerThread stateTimer;
    private TextView sell1PriceText;
    private QueryLoopThread queryLoop;
    private TextView buy2PriceText;
    private TextView sell2PriceText;
    private TextView buy3PriceText;
    private TextView sell3PriceText;
    private TextView buy4PriceText;
    private String marketCode;
    private TextView sell4PriceText;
    private TextView buy5PriceText;
    private TextView sell5PriceText;
    private String stockName;
    private TextView buy1NumText;
    /**
     * Decimal count read from protocol 2939. formatPrice uses it to turn the raw quote integers
     * into price text.
     */
    private int decimals;
    /**
     * Pure six-character code being traded. The step buttons check its length, and its first two
     * characters choose the quantity step.
     */
    private String stockCode = "";
    /**
     * Holds the price passed in the arguments at first. Later it holds the latest price from
     * either the trade query or the quote reply. queryCanNum falls back to it when the price box
     * is empty.
     */
    private String defaultPrice = "";
    private String initCode = null;
    private String initAccount = null;
    private boolean manualPrice = false;
    /**
     * Set by the price watcher when the price text changes before any automatic fill.
     * checkPendingRequests consumes it on the loop thread and sends queryCanNum at once.
     */
    private boolean queryCanNumPending = false;
    /**
     * When positive, the price buttons and the done action derive the maximum count from it as
     * whole lots of 100.
     */
    private double availableFunds = 0.0;
    private String actionName = "";
    private String canNumLabel = "";
    /**
     * Kind of the last request sent (11102, 11110 or 12526). netException reads it to pick its
     * message and then resets it to -1.
     */
    private int requestType = -1;
    /**
     * Decimal count that picks the price step. 2 steps by 0.01, 3 steps by 0.001, and any other
     * value, including the -1 set for a missing header, steps by 0.01 formatted with priceFormat.
     */
    private int priceDecimals = 2;
    /**
     * priceInput mirrors the price box on every change. lastPriceInput is the value last acted on,
     * so the timer only refreshes the quantity when the text really changed.
     */
    private String priceInput = "";
    private String lastPriceInput = "";
    /**
     * DecimalFormat-style pattern with as many zeros as the automatically filled price has
     * decimals. The price buttons use it when priceDecimals is neither 2 nor 3.
     */
    private String priceFormat = "0.00";
    /**
     * True once a 2939 reply has been handled. requestQuote then asks only for 2940. clearData
     * sets it back to false so the next stock gets its info again.
     */
    private boolean stockInfoLoaded = false;
    /**
     * Set when AppConfig.getFlag() is 8661. Price decimals, limits and the default price then come
     * from the quote protocols instead of the 11102 trade reply.
     */
    private boolean useQuotePrice = false;
    private boolean bjsType = false;
    /**
     * Set in onDestroy. StateTimerThread checks it on each loop pass and exits.
     */
    private boolean destroyed = false;
    /**
     * handleResponse tells the replies apart by comparing each request object with these three
     * fields, so each new send replaces the one it checks for.
     */
    private TradeRequest stockQueryRequest = null;
    private TradeRequest canNumRequest = null;
    private TradeRequest entrustRequest = null;
    /**
     * Counts automatic price fills. While it is 0, the screen may still overwrite an empty price
     * box with a default price. After a fill, further price edits go through the timer debounce
     * instead of an immediate query.
     */
    private int priceFillCount = 0;

    private void clearStockCode() {
        this.fuzzyQueryView.clearCode();
    }

    /**
     * Resets the screen to its empty state after the code is cleared: inputs, quantity text,
     * limits, every level of the book and the latest price go back to the dash placeholder with a
     * default color.
     */
    private void clearData() {
        KeyboardHelper keyboardHelper = this.keyboardHelper;
        // The guard allows clearData to run while no keyboard helper exists yet. setMaxCount(0)
        // drops the old quantity limit so it does not carry over to the next stock.
        if (keyboardHelper != null) {
            keyboardHelper.setMaxCount(0);
        }
        this.stockCode = "";
        this.marketPrefix = null;
        this.priceEdit.setText("");
        this.countEdit.setText("");
        this.canNumText.setText(this.canNumLabel + "--\u80a1");
        this.maxCount = "";
        this.downLimitText.setText("--");
        this.upLimitText.setText("--");
        this.buy1PriceText.setText("--");
        this.buy1PriceText.setTextColor(-16777216);
        this.sell1PriceText.setText("--");
        this.sell1PriceText.setTextColor(-16777216);
        this.buy2PriceText.setText("--");
        this.buy2PriceText.setTextColor(-16777216);
        this.sell2PriceText.setText("--");
        this.sell2PriceText.setTextColor(-16777216);
        this.buy3PriceText.setText("--");
        this.buy3PriceText.setTextColor(-16777216);
        this.sell3PriceText.setText("--");
        this.sell3PriceText.setTextColor(-16777216);
        this.buy4PriceText.setText("--");
        this.buy4PriceText.setTextColor(-16777216);
        this.sell4PriceText.setText("--");
        this.sell4PriceText.setTextColor(-16777216);
        this.buy5PriceText.setText("--");
        this.buy5PriceText.setTextColor(-16777216);
        this.sell5PriceText.setText("--");
        this.sell5PriceText.setTextColor(-16777216);
        this.buy1NumText.setText("--");
        this.buy1NumText.setTextColor(-16777216);
        this.buy2NumText.setText("--");
        this.buy2NumText.setTextColor(-16777216);
        this.buy3NumText.setText("--");
        this.buy3NumText.setTextColor(-16777216);
        this.buy4NumText.setText("--");
        this.buy4NumText.setTextColor(-16777216);
        this.buy5NumText.setText("--");
        this.buy5NumText.setTextColor(-16777216);
        this.sell1NumText.setText("--");
        this.sell1NumText.setTextColor(-16777216);
        this.sell2NumText.setText("--");
        this.sell2NumText.setTextColor(-16777216);
        this.sell3NumText.setText("--");
        this.sell3NumText.setTextColor(-16777216);
        this.sell4NumText.setText("--");
        this.sell4NumText.setTextColor(-16777216);
        this.sell5NumText.setText("--");
        this.sell5NumText.setTextColor(-16777216);
        // Clearing this flag makes the next requestQuote include protocol 2939 again, so decimals
        // and previous close are fetched for the new stock.
        this.stockInfoLoaded = false;
        this.currentPrice = null;
        this.decimals = 0;
        this.preClose = 0;
        this.currentPriceText.setText("--");
        this.currentPriceText.setTextColor(-7829368);
        // Undoes the account label swap made when a 2939 reply marked the stock as market type 3
        // or a code starting with "BJ". It only applies on a bjsType screen with Beijing exchange
        // support and no Beijing account.
        if (this.bjsType && AppConfig.isSupportBjStockExchange() && !TradeUtils.hasBeijingAccount()) {
            this.accountSpinner.replaceItem("\u4eacA", "\u80a1\u8f6cA");
        }
    }

    /**
     * Returns the account row at the spinner position, or three blank strings when the account
     * table is empty. The operate button then rejects the blanks with its no-account message.
     */
    private String[] getSelectedAccount() {
        int selectedItemPosition = this.accountSpinner.getSelectedItemPosition();
        String[][] accounts = TradeUtils.accounts;
        if (accounts.length == 0) {
            return new String[]{"", "", ""};
        }
        return accounts[selectedItemPosition];
    }

    /**
     * Reads the launch arguments and starts both worker threads. It touches currentPriceLayout and
     * fuzzyQueryView, so findViews must already have run.
     */
    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.screenId = arguments.getInt("screenId");
            this.initCode = arguments.getString("scode");
            this.defaultPrice = arguments.getString("price");
            this.initAccount = arguments.getString("saccount");
            arguments.getString("name");
            this.bjsType = arguments.getBoolean("bjs_type");
        }
        if (AppConfig.getFlag() == 8661) {
            this.useQuotePrice = true;
        }
        // A new StateTimerThread starts with watching false, so the check passes and the timer
        // starts here. watching only turns on once the price text changes.
        StateTimerThread stateTimer = new StateTimerThread();
        this.stateTimer = stateTimer;
        if (!stateTimer.watching) {
            stateTimer.start();
        }
        QueryLoopThread queryLoop = new QueryLoopThread();
        this.queryLoop = queryLoop;
        queryLoop.running = true;
        queryLoop.start();
        int screenId = this.screenId;
        // screenId 0 and 2 get the first action label and quantity label, and every other value
        // gets the second pair. The same split drives the styling and the keyboard sell mode
        // further on.
        this.actionName = screenId != 0 && screenId != 2 ? "\u5356\u51fa" : "\u4e70\u5165";
        int type = this.screenId;
        this.canNumLabel = type != 0 && type != 2 ? "\u6700\u591a\u53ef\u5356" : "\u6700\u591a\u53ef\u4e70";
        // The clickable latest-price row is only shown when this rule-change option is on. Tapping
        // it copies the latest price into the price box.
        if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
            this.currentPriceLayout.setVisibility(View.VISIBLE);
        } else {
            this.currentPriceLayout.setVisibility(View.GONE);
        }
        this.fuzzyQueryView.setTradeStockFuzzyQueryListener(this);
    }

    /**
     * Builds the custom number keyboard for the quantity box inside the host activity's root view.
     * The cast requires the host to be a ThreeTradeFragmentActivity. onConfigurationChanged calls
     * this again so the keyboard matches the new layout.
     */
    private void initKeyboard() {
        View popupView = ((ThreeTradeFragmentActivity) getActivity()).rootView;
        this.keyboardHelper = new KeyboardHelper(popupView, getActivity(), this.countEdit, popupView.findViewById(R.id.trade_content_base));
    }

    /**
     * Shows account, name, code, quantity and price for the user to confirm, with the over-limit
     * warning from getWarningText. On confirm, screens 1 and 3, or any screen with new
     * appropriateness off, send the order at once with no session. Screens 0 and 2 with it on
     * first reset and start AppropriatenessFlow. That flow later calls onResult, which sends the
     * order with its session, or onFailure.
     */
    private void showConfirmDialog() {
        DialogModel model = DialogModel.create();
        model.add("\u80a1\u4e1c\u8d26\u53f7:", this.accountSpinner.getCurrentItem());
        model.add("\u80a1\u7968\u540d\u79f0:", this.fuzzyQueryView.getStockName());
        model.add("\u80a1\u7968\u4ee3\u7801:", this.fuzzyQueryView.getmEtCode().getText().toString());
        model.add("\u59d4\u6258\u6570\u91cf:", this.countEdit.getText().toString());
        model.add("\u59d4\u6258\u4ef7\u683c:", this.priceEdit.getText().toString());
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(this.actionName + "\u786e\u8ba4");
        confirmDialog.setListData(model.getTableList());
        confirmDialog.setContentText(getWarningText());
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (EntrustFragment.this.screenId != 0 && EntrustFragment.this.screenId != 2 || !AppConfig.isNewAppropriateness()) {
                    EntrustFragment.this.sendEntrust(null);
                } else {
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow flow = AppropriatenessFlow.getInstance();
                    FragmentActivity activity = EntrustFragment.this.getActivity();
                    EntrustFragment fragment = EntrustFragment.this;
                    // The last three arguments are fixed codes, except that screenId 0 passes "21"
                    // and screenId 2 passes "22".
                    flow.start(activity, fragment, fragment.fuzzyQueryView.getmEtCode().getText().toString(),
                            EntrustFragment.this.selectedAccount[0], EntrustFragment.this.selectedAccount[1], "11",
                            EntrustFragment.this.screenId == 0 ? "21" : "22", "0");
                }
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.showIn(getActivity());
    }

    /**
     * Builds the warning only when the entered count exceeds maxCount, and treats an empty value
     * on either side as 0. Example: count 1500 against maxCount "1000" gives the over-limit
     * sentence plus the second sentence. Count 800 gives "". With maxCount "" (unknown), any
     * positive count triggers the warning.
     */
    private String getWarningText() {
        StringBuffer buffer = new StringBuffer();
        String count = this.countEdit.getText().toString();
        String max = this.maxCount;
        int overLimit;
        if ((!count.equals("") ? Functions.parseDouble(count) : 0.0)
                > (!max.equals("") ? Functions.parseDouble(max) : 0.0)) {
            buffer.append(this.actionName + "\u7684\u6570\u91cf\u5927\u4e8e\u6700\u5927" + this.canNumLabel + "\uff0c\n");
            overLimit = 1;
        } else {
            overLimit = 0;
        }
        if (overLimit != 0) {
            buffer.append("\u4ea4\u6613\u53ef\u80fd\u4e0d\u4f1a\u6210\u529f\u3002");
        }
        return buffer.toString();
    }

    /**
     * Fills the account spinner and wires every control. It must run after initKeyboard, because
     * the quantity box and the operate button call keyboardHelper.
     */
    private void initListeners() {
        ArrayList list = new ArrayList<>();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                // Each spinner entry is the market name for index 0 followed by the account number
                // in index 1. The entries keep the order of TradeUtils.accounts, so spinner
                // positions and account indexes match.
                list.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }
        this.accountSpinner.setVisibility(View.VISIBLE);
        this.accountSpinner.setEditable(false);
        this.accountSpinner.setDataList(list, 0, true);
        this.accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                if (item == null) {
                    return;
                }
                EntrustFragment fragment = EntrustFragment.this;
                fragment.selectedAccount = fragment.getAccount(position);
            }
        });
        // Takes the default selection directly, because setting the list does not go through the
        // item-change listener here.
        this.selectedAccount = getSelectedAccount();
        String actionName = this.actionName;
        if (actionName != null) {
            this.operateBtn.setText(actionName);
        }
        this.operateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EntrustFragment.this.keyboardHelper.isShowing()) {
                    EntrustFragment.this.keyboardHelper.hide();
                }
                // Checks run in order: a non-blank account, then non-empty code, price and
                // quantity, then a code of exactly six characters. Only then does the confirm
                // dialog open. Each failure shows its own toast and stops.
                if (EntrustFragment.this.selectedAccount != null && EntrustFragment.this.selectedAccount[0] != null
                        && EntrustFragment.this.selectedAccount[1] != null
                        && !EntrustFragment.this.selectedAccount[0].equals("")
                        && !EntrustFragment.this.selectedAccount[1].equals("")) {
                    if (EntrustFragment.this.fuzzyQueryView.getmEtCode().getText().length() != 0
                            && EntrustFragment.this.priceEdit.getText().length() != 0
                            && EntrustFragment.this.countEdit.getText().length() != 0) {
                        if (EntrustFragment.this.fuzzyQueryView.getmEtCode().getText().length() != 6) {
                            EntrustFragment.this.showToast("\u3000\u3000\u80a1\u7968\u4ee3\u7801\u987b\u4e3a\u5b8c\u6574 6 \u4f4d\u3002");
                            return;
                        }
                        EntrustFragment.this.showConfirmDialog();
                        return;
                    }
                    EntrustFragment.this.showToast("\u3000\u3000\u80a1\u7968\u4ee3\u7801\u3001\u4ef7\u683c\u3001\u6570\u91cf\u90fd\u5fc5\u987b\u586b\u5199\u3002");
                    return;
                }
                EntrustFragment.this.showToast("\u3000\u3000\u6ca1\u6709\u80a1\u4e1c\u8d26\u53f7\uff0c\u65e0\u6cd5\u5b8c\u6210\u4ea4\u6613\u3002");
            }
        });
        // Returning true consumes the touch, so the EditText's own touch handling does not run.
        // The custom keyboard is shown instead, and focus and the caret at the end are set by
        // hand.
        this.countEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EntrustFragment.this.keyboardHelper.show();
                EntrustFragment.this.countEdit.requestFocus();
                EntrustFragment.this.countEdit.setSelection(EntrustFragment.this.countEdit.getText().length());
                return true;
            }
        });
        this.countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EntrustFragment.this.keyboardHelper.show();
                } else {
                    EntrustFragment.this.keyboardHelper.hide();
                }
            }
        });
        // Lowers the quantity by one step but never below zero: when the count is smaller than the
        // step, the box is left unchanged. The step is 1000 when screenId is 0 to 3 and the code
        // starts with 83, 43, 82 or 87, and 100 otherwise. Example: 1500 with prefix 83 becomes
        // 500, and 800 with prefix 83 stays 800.
        this.countMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EntrustFragment.this.stockCode.length() != 6) {
                    return;
                }
                if (Functions.nonNull(EntrustFragment.this.fuzzyQueryView.getStockName()).length() > 0
                        && EntrustFragment.this.countEdit.getText().toString() != null
                        && !EntrustFragment.this.countEdit.getText().toString().equals("")) {
                    int count = Functions.parseInt(EntrustFragment.this.countEdit.getText().toString());
                    if (EntrustFragment.this.screenId != 2 && EntrustFragment.this.screenId != 3
                            && EntrustFragment.this.screenId != 0 && EntrustFragment.this.screenId != 1) {
                        if (count >= 100) {
                            EntrustFragment.this.countEdit.setText("" + (count - 100));
                        }
                    } else if (!EntrustFragment.this.stockCode.substring(0, 2).equals("83")
                            && !EntrustFragment.this.stockCode.substring(0, 2).equals("43")
                            && !EntrustFragment.this.stockCode.substring(0, 2).equals("82")
                            && !EntrustFragment.this.stockCode.substring(0, 2).equals("87")) {
                        if (count >= 100) {
                            EntrustFragment.this.countEdit.setText("" + (count - 100));
                        }
                    } else if (count >= 1000) {
                        EntrustFragment.this.countEdit.setText("" + (count - 1000));
                    }
                    EntrustFragment.this.countEdit.setSelection(EntrustFragment.this.countEdit.getText().length());
                    EntrustFragment.this.countEdit.requestFocus();
                }
            }
        });
        // Raises the quantity by the same step rule as the minus button. An empty box is set to
        // exactly one step, for example "1000" for a code starting with 43 on screenId 2. Nothing
        // happens until a six-character code with a non-empty name is present.
        this.countAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EntrustFragment.this.stockCode.length() != 6) {
                    return;
                }
                if (Functions.nonNull(EntrustFragment.this.fuzzyQueryView.getStockName()).length() > 0) {
                    if (EntrustFragment.this.countEdit.getText().toString() != null
                            && !EntrustFragment.this.countEdit.getText().toString().equals("")) {
                        int count = Functions.parseInt(EntrustFragment.this.countEdit.getText().toString());
                        if (EntrustFragment.this.screenId != 2 && EntrustFragment.this.screenId != 3
                                && EntrustFragment.this.screenId != 0 && EntrustFragment.this.screenId != 1) {
                            EntrustFragment.this.countEdit.setText("" + (count + 100));
                        } else if (!EntrustFragment.this.stockCode.substring(0, 2).equals("83")
                                && !EntrustFragment.this.stockCode.substring(0, 2).equals("43")
                                && !EntrustFragment.this.stockCode.substring(0, 2).equals("82")
                                && !EntrustFragment.this.stockCode.substring(0, 2).equals("87")) {
                            EntrustFragment.this.countEdit.setText("" + (count + 100));
                        } else {
                            EntrustFragment.this.countEdit.setText("" + (count + 1000));
                        }
                    } else if (EntrustFragment.this.screenId != 2 && EntrustFragment.this.screenId != 3
                            && EntrustFragment.this.screenId != 0 && EntrustFragment.this.screenId != 1) {
                        EntrustFragment.this.countEdit.setText("100");
                    } else if (!EntrustFragment.this.stockCode.substring(0, 2).equals("83")
                            && !EntrustFragment.this.stockCode.substring(0, 2).equals("43")
                            && !EntrustFragment.this.stockCode.substring(0, 2).equals("82")
                            && !EntrustFragment.this.stockCode.substring(0, 2).equals("87")) {
                        EntrustFragment.this.countEdit.setText("100");
                    } else {
                        EntrustFragment.this.countEdit.setText("1000");
                    }
                    EntrustFragment.this.countEdit.setSelection(EntrustFragment.this.countEdit.getText().length());
                    EntrustFragment.this.countEdit.requestFocus();
                }
            }
        });
        // Lowers a positive price by 0.001 when priceDecimals is 3, and by 0.01 otherwise,
        // formatted with "0.00" or priceFormat. Then it recomputes maxCount from availableFunds as
        // whole lots. Example: funds 10000 at price 3.30 gives 3030.3, divided by 100 is 30.3,
        // cast to 30, times 100 is 3000.
        this.priceMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EntrustFragment.this.stockCode.length() != 6) {
                    return;
                }
                if (Functions.nonNull(EntrustFragment.this.fuzzyQueryView.getStockName()).length() > 0
                        && EntrustFragment.this.priceEdit.getText().toString() != null
                        && !EntrustFragment.this.priceEdit.getText().toString().equals("")) {
                    double price = Functions.parseDouble(EntrustFragment.this.priceEdit.getText().toString());
                    if (price > 0.0) {
                        int priceDecimals = EntrustFragment.this.priceDecimals;
                        if (priceDecimals != 2) {
                            if (priceDecimals != 3) {
                                EntrustFragment.this.priceEdit.setText(Functions.format(price - 0.01, EntrustFragment.this.priceFormat));
                            } else {
                                EntrustFragment.this.priceEdit.setText(Functions.format(price - 0.001, "0.000"));
                            }
                        } else {
                            EntrustFragment.this.priceEdit.setText(Functions.format(price - 0.01, "0.00"));
                        }
                    }
                    if (EntrustFragment.this.availableFunds > 0.0
                            && Functions.parseDouble(EntrustFragment.this.priceEdit.getText().toString()) > 0.0) {
                        EntrustFragment.this.maxCount = "" + (int) (EntrustFragment.this.availableFunds
                                / Functions.parseDouble(EntrustFragment.this.priceEdit.getText().toString()) / 100.0) * 100;
                        EntrustFragment.this.canNumText.setText(EntrustFragment.this.canNumLabel + EntrustFragment.this.maxCount + "\u80a1");
                    }
                }
            }
        });
        // Same step rule as the minus button, but an empty price box is set to "0.01". The same
        // whole-lot maximum count is then derived when availableFunds is positive.
        this.priceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EntrustFragment.this.stockCode.length() != 6) {
                    return;
                }
                if (Functions.nonNull(EntrustFragment.this.fuzzyQueryView.getStockName()).length() > 0) {
                    if (EntrustFragment.this.priceEdit.getText().toString() != null
                            && !EntrustFragment.this.priceEdit.getText().toString().equals("")) {
                        double price = Functions.parseDouble(EntrustFragment.this.priceEdit.getText().toString());
                        int priceDecimals = EntrustFragment.this.priceDecimals;
                        if (priceDecimals != 2) {
                            if (priceDecimals != 3) {
                                EntrustFragment.this.priceEdit.setText(Functions.format(price + 0.01, EntrustFragment.this.priceFormat));
                            } else {
                                EntrustFragment.this.priceEdit.setText(Functions.format(price + 0.001, "0.000"));
                            }
                        } else {
                            EntrustFragment.this.priceEdit.setText(Functions.format(price + 0.01, "0.00"));
                        }
                    } else {
                        EntrustFragment.this.priceEdit.setText("0.01");
                    }
                    if (EntrustFragment.this.availableFunds > 0.0
                            && Functions.parseDouble(EntrustFragment.this.priceEdit.getText().toString()) > 0.0) {
                        EntrustFragment.this.maxCount = "" + (int) (EntrustFragment.this.availableFunds
                                / Functions.parseDouble(EntrustFragment.this.priceEdit.getText().toString()) / 100.0) * 100;
                        EntrustFragment.this.canNumText.setText(EntrustFragment.this.canNumLabel + EntrustFragment.this.maxCount + "\u80a1");
                    }
                }
            }
        });
        // The limit texts hold "--" until a reply fills them, so only real prices are copied into
        // the price box.
        this.upLimitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EntrustFragment.this.upLimitText.getText().toString().equals("--")) {
                    EntrustFragment.this.priceEdit.setText(EntrustFragment.this.upLimitText.getText().toString());
                }
            }
        });
        this.downLimitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EntrustFragment.this.downLimitText.getText().toString().equals("--")) {
                    EntrustFragment.this.priceEdit.setText(EntrustFragment.this.downLimitText.getText().toString());
                }
            }
        });
        this.currentPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EntrustFragment.this.currentPriceText.getText().toString().equals("--")) {
                    EntrustFragment.this.priceEdit.setText(EntrustFragment.this.currentPriceText.getText().toString());
                }
            }
        });
        this.priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // 6 is the "done" IME action
                if (actionId == 6 && Functions.nonNull(EntrustFragment.this.fuzzyQueryView.getStockName()).length() > 0
                        && EntrustFragment.this.availableFunds > 0.0
                        && Functions.parseDouble(EntrustFragment.this.priceEdit.getText().toString()) > 0.0) {
                    // The long cast truncates toward zero before multiplying back by 100, so the
                    // result is whole lots. Example: 5000 / 2.0 / 100 = 25.0 gives 2500. Returning
                    // false lets the editor's default done handling continue.
                    EntrustFragment.this.maxCount = "" + (long) (EntrustFragment.this.availableFunds
                            / Functions.parseDouble(EntrustFragment.this.priceEdit.getText().toString()) / 100.0) * 100L;
                    EntrustFragment.this.canNumText.setText(EntrustFragment.this.canNumLabel + EntrustFragment.this.maxCount + "\u80a1");
                }
                return false;
            }
        });
        // The watcher turns price edits into quantity queries. For a six-character code, the first
        // change before any automatic fill flags an immediate query. Later changes restart the
        // timer, which raises refreshPending after about 2 s without edits. An empty box stops the
        // timer.
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EntrustFragment fragment = EntrustFragment.this;
                fragment.priceInput = fragment.priceEdit.getText().toString();
                if (EntrustFragment.this.priceEdit.getText().toString().length() == 0) {
                    EntrustFragment.this.stateTimer.elapsed = 0;
                    EntrustFragment.this.stateTimer.watching = false;
                }
                if (EntrustFragment.this.fuzzyQueryView.getmEtCode().getText().toString().length() == 6) {
                    // handleResponse sets the text before it increments priceFillCount, and
                    // setText notifies this watcher while the count is still 0. So the automatic
                    // fill itself lands in the immediate-query branch.
                    if (EntrustFragment.this.priceFillCount == 0) {
                        EntrustFragment.this.queryCanNumPending = true;
                    } else {
                        EntrustFragment.this.stateTimer.elapsed = 0;
                        EntrustFragment.this.stateTimer.watching = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        // Tapping a level copies its price into the price box, unless the level is empty or still
        // shows the "--" placeholder. The other nine level handlers below follow the same rule.
        this.buy1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(EntrustFragment.this.buy1PriceText.getText().toString())
                        && !"--".equals(EntrustFragment.this.buy1PriceText.getText().toString())) {
                    EntrustFragment.this.priceEdit.setText(EntrustFragment.this.buy1PriceText.getText().toString());
                }
            }
        });
        this.buy2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(EntrustFragment.this.buy2PriceText.getText().toString())
                        && !"--".equals(EntrustFragment.this.buy2PriceText.getText().toString())) {
                    EntrustFragment.this.priceEdit.setText(EntrustFragment.this.buy2PriceText.getText().toString());
                }
            }
        });
        this.buy3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(EntrustFragment.this.buy3PriceText.getText().toString())
                        && !"--".equals(EntrustFragment.this.buy3PriceText.getText().toString())) {
                    EntrustFragment.this.priceEdit.setText(EntrustFragment.this.buy3PriceText.getText().toString());
                }
            }
        });
        this.buy4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(EntrustFragment.this.buy4PriceText.getText().toString())
                        && !"--".equals(EntrustFragment.this.buy4PriceText.getText().toString())) {
                    EntrustFragment.this.priceEdit.setText(EntrustFragment.this.buy4PriceText.getText().toString());
                }
            }
        });
        this.buy5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(EntrustFragment.this.buy5PriceText.getText().toString())
                        && !"--".equals(EntrustFragment.this.buy5PriceText.getText().toString())) {
                    EntrustFragment.this.priceEdit.setText(EntrustFragment.this.buy5PriceText.getText().toString());
                }
            }
        });
        this.sell1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(EntrustFragment.this.sell1PriceText.getText().toString())
                        && !"--".equals(EntrustFragment.this.sell1PriceText.getText().toString())) {
                    EntrustFragment.this.priceEdit.setText(EntrustFragment.this.sell1PriceText.getText().toString());
                }
            }
        });
        this.sell2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(EntrustFragment.this.sell2PriceText.getText().toString())
                        && !"--".equals(EntrustFragment.this.sell2PriceText.getText().toString())) {
                    EntrustFragment.this.priceEdit.setText(EntrustFragment.this.sell2PriceText.getText().toString());
                }
            }
        });
        this.sell3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(EntrustFragment.this.sell3PriceText.getText().toString())
                        && !"--".equals(EntrustFragment.this.sell3PriceText.getText().toString())) {
                    EntrustFragment.this.priceEdit.setText(EntrustFragment.this.sell3PriceText.getText().toString());
                }
            }
        });
        this.sell4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(EntrustFragment.this.sell4PriceText.getText().toString())
                        && !"--".equals(EntrustFragment.this.sell4PriceText.getText().toString())) {
                    EntrustFragment.this.priceEdit.setText(EntrustFragment.this.sell4PriceText.getText().toString());
                }
            }
        });
        this.sell5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(EntrustFragment.this.sell5PriceText.getText().toString())
                        && !"--".equals(EntrustFragment.this.sell5PriceText.getText().toString())) {
                    EntrustFragment.this.priceEdit.setText(EntrustFragment.this.sell5PriceText.getText().toString());
                }
            }
        });
        // Only screenId 0 and 2 use the red drawables and buy button. Every other value uses the
        // blue set, the same split as the action label.
        int screenId = this.screenId;
        if (screenId != 2 && screenId != 0) {
            this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
            this.fiveQuoteLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
            this.fuzzyQueryView.setEtFrame(R.drawable.trade_et_blue_frame);
            this.priceLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
            this.countLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
            this.priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
            this.priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
            this.countMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
            this.countAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
            this.operateBtn.setBackgroundResource(R.drawable.wt_button_sell);
            this.operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            this.latestLayout.setBackgroundResource(R.drawable.xc_sell);
            this.buy1Layout.setBackgroundResource(R.drawable.xc_sell);
            this.buy2Layout.setBackgroundResource(R.drawable.xc_sell);
            this.buy3Layout.setBackgroundResource(R.drawable.xc_sell);
            this.buy4Layout.setBackgroundResource(R.drawable.xc_sell);
            this.buy5Layout.setBackgroundResource(R.drawable.xc_sell);
            this.sell1Layout.setBackgroundResource(R.drawable.xc_sell);
            this.sell2Layout.setBackgroundResource(R.drawable.xc_sell);
            this.sell3Layout.setBackgroundResource(R.drawable.xc_sell);
            this.sell4Layout.setBackgroundResource(R.drawable.xc_sell);
            this.sell5Layout.setBackgroundResource(R.drawable.xc_sell);
        } else {
            this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_red);
            this.fiveQuoteLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
            this.fuzzyQueryView.setEtFrame(R.drawable.trade_et_red_frame);
            this.priceLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
            this.countLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
            this.priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
            this.priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
            this.countMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
            this.countAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
            this.operateBtn.setBackgroundResource(R.drawable.wt_button_buy);
            this.operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            this.latestLayout.setBackgroundResource(R.drawable.xc_buy);
            this.buy1Layout.setBackgroundResource(R.drawable.xc_buy);
            this.buy2Layout.setBackgroundResource(R.drawable.xc_buy);
            this.buy3Layout.setBackgroundResource(R.drawable.xc_buy);
            this.buy4Layout.setBackgroundResource(R.drawable.xc_buy);
            this.buy5Layout.setBackgroundResource(R.drawable.xc_buy);
            this.sell1Layout.setBackgroundResource(R.drawable.xc_buy);
            this.sell2Layout.setBackgroundResource(R.drawable.xc_buy);
            this.sell3Layout.setBackgroundResource(R.drawable.xc_buy);
            this.sell4Layout.setBackgroundResource(R.drawable.xc_buy);
            this.sell5Layout.setBackgroundResource(R.drawable.xc_buy);
        }
    }

    /**
     * Shows a non-cancelable notice whose text depends on bjsType. Its confirm button clears the
     * code, so a stock of the wrong kind cannot stay loaded on this screen.
     */
    private void showDisableTradeDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        Resources resources;
        int i;
        if (this.bjsType) {
            resources = getResources();
            i = R.string.bjs_disable_other_trade_type_tip;
        } else {
            resources = getResources();
            i = R.string.threeban_disable_other_trade_type_tip;
        }
        confirmDialog.setContentText(resources.getString(i));
        confirmDialog.setConfirmButton("\u786e\u5b9a", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                EntrustFragment.this.fuzzyQueryView.clearCode();
            }
        });
        confirmDialog.setCancelable(false);
        confirmDialog.showIn(getActivity());
    }

    /**
     * Builds the screen in a fixed order: inflate and find views, read arguments and start
     * threads, create the keyboard, then wire listeners. The code is cleared before an initial
     * code is applied, so an argument code always starts from the empty state.
     */
    @Override
    public void initColumns() {
        View view = this.layoutInflater.inflate(R.layout.three_trade_entrust, null);
        addContentView(view);
        findViews(view);
        initData();
        initKeyboard();
        initListeners();
        clearStockCode();
        String initCode = this.initCode;
        if (initCode != null) {
            // An initial code sets both the view and stockCode, pre-fills the argument price and
            // looks the stock up at once. A price already in the box stops later automatic fills
            // from overwriting it.
            this.fuzzyQueryView.setStockCode(initCode);
            this.stockCode = this.initCode;
            this.priceEdit.setText(this.defaultPrice);
            queryStock();
        }
    }

    @Override
    public void onVisible() {
        requestData(true);
    }

    @Override
    public void onSetupViews() {
        this.isOptionMode = true;
    }

    /**
     * Asks for the maximum quantity at the current price (request 11110). The price falls back to
     * defaultPrice when the box is empty. A screenId outside 0 to 3 leaves the type field null.
     * The reply is handled in the canNumRequest branch of handleResponse.
     */
    public void queryCanNum() {
        if (this.selectedAccount == null) {
            return;
        }
        this.requestType = 11110;
        String price = this.priceEdit.getText().toString().length() > 0 ? this.priceEdit.getText().toString() : this.defaultPrice;
        String type = null;
        switch (this.screenId) {
            case 0:
                type = "44";
                break;
            case 1:
                type = "45";
                break;
            case 2:
                type = "46";
                break;
            case 3:
                type = "47";
                break;
        }
        TradePacket s = TradeUtils.createPacket("12124");
        s.put("1026", type);
        s.put("1021", this.selectedAccount[0]);
        s.put("1019", this.selectedAccount[1]);
        s.put("1036", this.stockCode);
        s.put("1041", price);
        CryptoPacket[] packets = {new CryptoPacket(s.getBytes())};
        registRequestListener(this.canNumRequest = new TradeRequest(packets));
        sendRequest(this.canNumRequest, false);
    }

    /**
     * Looks up the stock with trade request 11102, sending the market prefix (blank when none) and
     * the code. An empty or null code sends nothing. The reply is matched by stockQueryRequest in
     * handleResponse.
     */
    public void queryStock() {
        String stockCode = this.stockCode;
        if (stockCode != null && !stockCode.equals("")) {
            this.requestType = 11102;
            TradePacket s = TradeUtils.createPacket("11102");
            s.put("1003", Functions.nonNull(this.marketPrefix));
            s.put("1036", this.stockCode);
            CryptoPacket[] packets = {new CryptoPacket(s.getBytes())};
            registRequestListener(this.stockQueryRequest = new TradeRequest(packets));
            sendRequest(this.stockQueryRequest, false);
        }
    }

    /**
     * Called from QueryLoopThread, not the UI thread. Each flag is cleared only after its request
     * is sent. Each step works on a local copy of the timer because onDestroy may null stateTimer
     * at any moment.
     */
    public void checkPendingRequests() {
        // Flag from the price watcher for the first price change. It is cleared after sending, so
        // one query goes out for each time the flag is set.
        if (this.stateTimer != null && this.queryCanNumPending) {
            queryCanNum();
            this.queryCanNumPending = false;
        }
        StateTimerThread timer = this.stateTimer;
        // Debounced refresh raised by the timer. Resetting elapsed and watching stops it from
        // firing again until the price text changes once more.
        if (timer != null && timer.refreshPending) {
            queryCanNum();
            timer.elapsed = 0;
            timer.watching = false;
            timer.refreshPending = false;
        }
        timer = this.stateTimer;
        // Periodic quote refresh, sent only while the code box holds six characters. Until then
        // queryPending stays set and the refresh goes out as soon as a full code appears.
        if (timer != null && timer.queryPending && this.fuzzyQueryView.getmEtCode().getText().toString().length() == 6) {
            requestQuote(false);
            timer.idleTicks = 0;
            timer.queryPending = false;
        }
    }

    @Override
    public void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
    }

    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        // Handles three kinds of reply: protocol 2939 stock info, protocol 2940 book and latest
        // price, and TradeResponse2 replies to the stock, quantity and order requests.
        if (aResponse == null) {
            return;
        }
        if (aResponse instanceof ResponsePacket) {
            ResponsePacket.Payload payload = ((ResponsePacket) aResponse).getPayload();
            if (payload != null) {
                int protocol = payload.protocol;
                if (protocol == 2939) {
                    // A reply that arrives after the code box was cleared is dropped, so it cannot
                    // refill a screen that clearData just reset.
                    if (TextUtils.isEmpty(this.fuzzyQueryView.getmEtCode().getText().toString())) {
                        return;
                    }
                    byte[] data = payload.data;
                    if (data != null && data.length > 0) {
                        // Field order in the 2939 payload: code, name, one skipped byte, a
                        // decimals byte, a skipped short, previous close, upper limit and lower
                        // limit ints, two skipped ints, a skipped byte, a skipped int and finally
                        // the market type byte. Reads must keep this exact order.
                        PacketReader packetReader = new PacketReader(data);
                        String code = packetReader.readString();
                        this.stockName = packetReader.readString();
                        packetReader.readByte();
                        this.decimals = packetReader.readByte();
                        packetReader.readUnsignedShort();
                        this.preClose = packetReader.readInt();
                        int upLimit = packetReader.readInt();
                        int downLimit = packetReader.readInt();
                        packetReader.readInt();
                        packetReader.readInt();
                        packetReader.readByte();
                        packetReader.readInt();
                        int marketType = packetReader.readByte();
                        packetReader.close();
                        // On a bjsType screen with Beijing support and no Beijing account, market
                        // type 3 or a code starting with "BJ" swaps the account label. clearData
                        // swaps it back when the code is cleared.
                        if ((marketType == 3 || code.startsWith("BJ")) && AppConfig.isSupportBjStockExchange()
                                && !TradeUtils.hasBeijingAccount() && this.bjsType) {
                            this.accountSpinner.replaceItem("\u80a1\u8f6cA", "\u4eacA");
                        }
                        this.fuzzyQueryView.setStockName(this.stockName);
                        // Under useQuotePrice, this reply is the source of priceDecimals and of
                        // the limit texts. Otherwise the 11102 trade reply fills them.
                        if (this.useQuotePrice) {
                            int decimals = this.priceDecimals = this.decimals;
                            this.upLimitText.setText(formatPrice(upLimit, decimals));
                            this.downLimitText.setText(formatPrice(downLimit, this.decimals));
                        }
                        this.stockInfoLoaded = true;
                        // Unless the flag is 8661, the stock must match the screen kind. A
                        // non-bjsType screen rejects market code "23", market type 3 or a "BJ"
                        // code. A bjsType screen rejects a code starting with "SO" that has none
                        // of those markers. Either case shows the dialog that clears the code.
                        if (AppConfig.getFlag() != 8661) {
                            if (!this.bjsType && (Functions.nonNull(this.marketCode).equals("23") || marketType == 3 || code.startsWith("BJ"))) {
                                showDisableTradeDialog();
                            } else if (this.bjsType && !Functions.nonNull(this.marketCode).equals("23") && !code.startsWith("BJ")
                                    && code.startsWith("SO") && marketType != 3) {
                                showDisableTradeDialog();
                            }
                        }
                    }
                    return;
                }
                if (protocol == 2940) {
                    byte[] data = payload.data;
                    if (data != null && data.length > 0) {
                        // Layout of the 2940 payload: a flag byte, the latest price, eight skipped
                        // ints (three more when the flag is 1), a skipped short, then a count and
                        // that many price and volume pairs. Each pair is formatted with the
                        // current decimals and colored against preClose.
                        PacketReader packetReader = new PacketReader(data);
                        int extraFlag = packetReader.readByte();
                        int latest = packetReader.readInt();
                        packetReader.readInt();
                        packetReader.readInt();
                        packetReader.readInt();
                        packetReader.readInt();
                        packetReader.readInt();
                        packetReader.readInt();
                        packetReader.readInt();
                        packetReader.readInt();
                        if (extraFlag == 1) {
                            packetReader.readInt();
                            packetReader.readInt();
                            packetReader.readInt();
                        }
                        packetReader.readUnsignedShort();
                        int count = packetReader.readUnsignedShort();
                        String[] prices = new String[count];
                        String[] volumes = new String[count];
                        int[] colors = new int[count];
                        for (int i = 0; i < count; i++) {
                            int price = packetReader.readInt();
                            int volume = packetReader.readInt();
                            prices[i] = formatPrice(price, this.decimals);
                            volumes[i] = "" + volume;
                            colors[i] = getPriceColor(price, this.preClose);
                        }
                        packetReader.close();
                        if (this.stockCode != null && !TextUtils.isEmpty(this.fuzzyQueryView.getmEtCode().getText().toString())) {
                            // Example with count 10: half is 5. Pass 0 shows entry 4 as sell level
                            // one and entry 5 as buy level one, and pass 4 shows entries 0 and 9.
                            // Passes beyond the fifth fall into default. With fewer entries, the
                            // rows not reached keep their old text. An odd count leaves the last
                            // entry unused.
                            int half = count / 2;
                            // the first half holds the sell side (highest first), the second half the buy side
                            for (int i = 0; i < half; i++) {
                                int sellIndex = half - 1 - i;
                                int buyIndex = half + i;
                                switch (i) {
                                    case 0:
                                        this.sell1PriceText.setText(prices[sellIndex]);
                                        this.sell1NumText.setText(volumes[sellIndex]);
                                        this.sell1PriceText.setTextColor(colors[sellIndex]);
                                        this.buy1PriceText.setText(prices[buyIndex]);
                                        this.buy1NumText.setText(volumes[buyIndex]);
                                        this.buy1PriceText.setTextColor(colors[buyIndex]);
                                        break;
                                    case 1:
                                        this.sell2PriceText.setText(prices[sellIndex]);
                                        this.sell2NumText.setText(volumes[sellIndex]);
                                        this.sell2PriceText.setTextColor(colors[sellIndex]);
                                        this.buy2PriceText.setText(prices[buyIndex]);
                                        this.buy2NumText.setText(volumes[buyIndex]);
                                        this.buy2PriceText.setTextColor(colors[buyIndex]);
                                        break;
                                    case 2:
                                        this.sell3PriceText.setText(prices[sellIndex]);
                                        this.sell3NumText.setText(volumes[sellIndex]);
                                        this.sell3PriceText.setTextColor(colors[sellIndex]);
                                        this.buy3PriceText.setText(prices[buyIndex]);
                                        this.buy3NumText.setText(volumes[buyIndex]);
                                        this.buy3PriceText.setTextColor(colors[buyIndex]);
                                        break;
                                    case 3:
                                        this.sell4PriceText.setText(prices[sellIndex]);
                                        this.sell4NumText.setText(volumes[sellIndex]);
                                        this.sell4PriceText.setTextColor(colors[sellIndex]);
                                        this.buy4PriceText.setText(prices[buyIndex]);
                                        this.buy4NumText.setText(volumes[buyIndex]);
                                        this.buy4PriceText.setTextColor(colors[buyIndex]);
                                        break;
                                    case 4:
                                        this.sell5PriceText.setText(prices[sellIndex]);
                                        this.sell5NumText.setText(volumes[sellIndex]);
                                        this.sell5PriceText.setTextColor(colors[sellIndex]);
                                        this.buy5PriceText.setText(prices[buyIndex]);
                                        this.buy5NumText.setText(volumes[buyIndex]);
                                        this.buy5PriceText.setTextColor(colors[buyIndex]);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The latest price and its color are updated on every quote, even when
                            // the price box is already filled.
                            String latestText = this.currentPrice = formatPrice(latest, this.decimals);
                            this.currentPriceText.setText(latestText);
                            this.currentPriceText.setTextColor(getPriceColor(latest, this.preClose));
                            // Under useQuotePrice, defaultPrice tracks each quote. The price box
                            // is filled only once, while it is empty and no fill has happened. The
                            // first buy and sell levels just painted are passed to
                            // TradeUtils.getDefaultPrice together with latest and previous close.
                            if (this.useQuotePrice) {
                                this.defaultPrice = this.currentPrice;
                                if (!this.manualPrice && this.priceFillCount == 0 && this.priceEdit.getText().toString().length() == 0) {
                                    String buyPrice = TradeUtils.formatPrice(this.buy1PriceText.getText().toString(), this.decimals);
                                    String sellPrice = TradeUtils.formatPrice(this.sell1PriceText.getText().toString(), this.decimals);
                                    String price = TradeUtils.getDefaultPrice(this.actionName, buyPrice, sellPrice,
                                            this.currentPrice, formatPrice(this.preClose, this.decimals));
                                    // priceFormat copies the number of decimals of the chosen
                                    // price. "12.345" has the dot at index 2, leaving 3 digits and
                                    // giving "0.000". "12" (no dot) or "12." (no digits after the
                                    // dot) gives "0.00".
                                    int indexOf = price.indexOf(".");
                                    if (indexOf > 0) {
                                        int fraction = price.length() - indexOf - 1;
                                        if (fraction > 0) {
                                            this.priceFormat = "0.";
                                            for (int i = 0; i < fraction; i++) {
                                                this.priceFormat = this.priceFormat + "0";
                                            }
                                        } else {
                                            this.priceFormat = "0.00";
                                        }
                                    } else {
                                        this.priceFormat = "0.00";
                                    }
                                    this.priceEdit.setText(price);
                                    this.priceFillCount++;
                                    return;
                                }
                            }
                            return;
                        }
                    }
                    return;
                }
            }
        }
        if (aResponse instanceof TradeResponse2) {
            // The base class handles the reply first. After that, each reply is routed by
            // comparing the request object with the three stored requests.
            super.handleResponse(aRequest, aResponse);
            CryptoPacket tradePacket = ((TradeResponse2) aResponse).getTradePack();
            if (CryptoPacket.checkConnected(tradePacket, getActivity())) {
                // A stock query reply is ignored when it failed, has no rows or has an empty code
                // field. Otherwise its market field 1021 drives the account choice below.
                if (aRequest == this.stockQueryRequest) {
                    TradePacket response = TradePacket.fromPayload(tradePacket.getPayload());
                    String header = DataBuffer.decodeString(tradePacket.getPayload());
                    if (!response.isSuccess()) {
                        return;
                    }
                    if (response.getRowCount() == 0) {
                        return;
                    }
                    if (response.getString(0, "1036").equals("")) {
                        return;
                    }
                    String market = Functions.nonNull(response.getString(0, "1021")).trim();
                    // With the rule-change option on and the flag not 8661, a market that fails
                    // Functions.isThreeBoardMarket is refused. The dialog clears the code and
                    // nothing else from this reply is applied.
                    if (AppConfig.getFlag() != 8661 && AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()
                            && !Functions.isThreeBoardMarket(market)) {
                        showDisableTradeDialog();
                        return;
                    }
                    this.marketCode = market;
                    // Picks the account for the market. The first matching row whose flag is "1"
                    // wins, and each earlier matching row is selected on the way. With no flagged
                    // match, the fallback selects the first matching row. Example: two matching
                    // rows with flags "0" and "0" end on the first one, and flags "0" and "1" end
                    // on the second.
                    int length = TradeUtils.accounts.length;
                    int i = 0;
                    int found;
                    while (true) {
                        if (i >= length) {
                            found = 0;
                            break;
                        }
                        if (TradeUtils.accounts[i][0].equals(market)) {
                            String flag = TradeUtils.accounts[i][2];
                            if (flag != null && flag.equals("1")) {
                                DropDownEditTextView spinner = this.accountSpinner;
                                ArrayList<String> dataList = spinner.getDataList();
                                found = 1;
                                spinner.setDataList(dataList, i, true);
                                break;
                            }
                            DropDownEditTextView spinner = this.accountSpinner;
                            spinner.setDataList(spinner.getDataList(), i, true);
                        }
                        i++;
                    }
                    if (found == 0) {
                        for (int k = 0; k < length; k++) {
                            if (TradeUtils.accounts[k][0].equals(market)) {
                                DropDownEditTextView spinner = this.accountSpinner;
                                spinner.setDataList(spinner.getDataList(), k, true);
                                break;
                            }
                        }
                    }
                    // An account number passed in the arguments overrides that choice, but only
                    // when it belongs to the same market as this stock.
                    String initAccount = this.initAccount;
                    if (initAccount != null && !initAccount.equals("")) {
                        int k = 0;
                        while (true) {
                            String[][] accounts = TradeUtils.accounts;
                            if (k >= accounts.length) {
                                break;
                            }
                            if (this.initAccount.equals(accounts[k][1]) && TradeUtils.accounts[k][0].equals(market)) {
                                DropDownEditTextView spinner = this.accountSpinner;
                                spinner.setDataList(spinner.getDataList(), k, true);
                                break;
                            }
                            k++;
                        }
                    }
                    this.fuzzyQueryView.setStockName(response.getString(0, "1037"));
                    // When not using quote prices, decimals come from header 3801 and stay -1 when
                    // the header is missing or not a number. A -1 sends the price buttons to their
                    // priceFormat branch.
                    if (!this.useQuotePrice) {
                        String decimalText = response.getHeaderValue("3801");
                        int decimals = -1;
                        if (decimalText != null) {
                            try {
                                decimals = Integer.parseInt(decimalText);
                            } catch (Exception e) {
                            }
                        }
                        this.priceDecimals = decimals;
                        String latestValue = TradeUtils.formatPrice(response.getString(0, "1181"), decimals);
                        String preCloseValue = TradeUtils.formatPrice(response.getString(0, "1178"), decimals);
                        String latestText = TradeUtils.normalizePrice(latestValue);
                        String preCloseText = TradeUtils.normalizePrice(preCloseValue);
                        QuoteFormatter.compareDecimalStringsColor(latestText, preCloseText);
                        this.defaultPrice = latestText;
                        // The limits are formatted with the raw header text, not the parsed int. A
                        // header that could not be parsed still reaches TradeUtils.formatPrice
                        // unchanged.
                        String upLimit = TradeUtils.formatPrice(response.getString(0, "1172"), decimalText);
                        String downLimit = TradeUtils.formatPrice(response.getString(0, "1173"), decimalText);
                        this.upLimitText.setText(upLimit);
                        this.downLimitText.setText(downLimit);
                        TradeUtils.formatPrice(response.getString(0, "1172"), decimals);
                        TradeUtils.formatPrice(response.getString(0, "1173"), decimals);
                        // Auto-fills an empty price box once from the buy price 1156, sell price
                        // 1167, latest and previous close through TradeUtils.getDefaultPrice. The
                        // decimal count of the result sets priceFormat, with the same trace as the
                        // quote branch.
                        if (!this.manualPrice && this.priceFillCount == 0 && this.priceEdit.getText().toString().length() == 0) {
                            String buyPrice = TradeUtils.formatPrice(response.getString(0, "1156"), decimals);
                            String sellPrice = TradeUtils.formatPrice(response.getString(0, "1167"), decimals);
                            String price = TradeUtils.getDefaultPrice(this.actionName, buyPrice, sellPrice, latestText, preCloseText);
                            int indexOf = price.indexOf(".");
                            if (indexOf > 0) {
                                int fraction = price.length() - indexOf - 1;
                                if (fraction > 0) {
                                    this.priceFormat = "0.";
                                    for (int k = 0; k < fraction; k++) {
                                        this.priceFormat = this.priceFormat + "0";
                                    }
                                } else {
                                    this.priceFormat = "0.00";
                                }
                            } else {
                                this.priceFormat = "0.00";
                            }
                            this.priceEdit.setText(price);
                            this.priceFillCount++;
                        }
                    }
                    // A quote request always follows a handled stock reply. This is the first
                    // quote for the stock, so it still includes protocol 2939.
                    requestQuote(false);
                    return;
                }
                // A failed or empty quantity reply shows the placeholder and clears maxCount,
                // which makes getWarningText treat the maximum as 0.
                if (aRequest == this.canNumRequest) {
                    TradePacket response = TradePacket.fromPayload(tradePacket.getPayload());
                    if (!response.isSuccess()) {
                        this.canNumText.setText(this.canNumLabel + "--\u80a1");
                        this.maxCount = "";
                        return;
                    }
                    if (response.getRowCount() == 0) {
                        this.canNumText.setText(this.canNumLabel + "--\u80a1");
                        this.maxCount = "";
                    } else {
                        String canNum = Functions.nonNull(response.getString(0, "1462"));
                        if (!TextUtils.isEmpty(canNum)) {
                            // Passes the maximum to the custom keyboard, with sell mode on for
                            // screens other than 0 and 2. The count is parsed as an Integer, so
                            // field 1462 must hold plain digits.
                            this.keyboardHelper.setMaxCount(Integer.valueOf(canNum).intValue());
                            int screenId = this.screenId;
                            if (screenId != 0 && screenId != 2) {
                                this.keyboardHelper.setSellMode(true);
                            } else {
                                this.keyboardHelper.setSellMode(false);
                            }
                        }
                        this.canNumText.setText(this.canNumLabel + canNum + "\u80a1");
                        this.maxCount = canNum;
                    }
                } else if (aRequest == this.entrustRequest) {
                    // The code is cleared and the base list refreshed whatever the result. On
                    // success the message adds field 1042 from the first row, and on failure the
                    // server message is shown.
                    TradePacket response = TradePacket.fromPayload(tradePacket.getPayload());
                    clearStockCode();
                    refreshData();
                    if (response.isSuccess()) {
                        showMessage("\u59d4\u6258\u8bf7\u6c42\u63d0\u4ea4\u6210\u529f\u3002\u5408\u540c\u53f7\u4e3a\uff1a"
                                + response.getString(0, "1042"));
                    } else {
                        showMessage(response.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void netException(NetRequest aRequest, Exception aException) {
        super.netException(aRequest, aException);
        // requestType records the last request kind, so a failure message matches what was sent.
        // 11116 is never assigned here. sendEntrust sets 12526, which shares the timeout message
        // so the user checks the day's orders.
        switch (this.requestType) {
            case 11102:
            case 11110:
                showMessageOnUi("\u7f51\u7edc\u4e2d\u65ad\uff0c\u8bf7\u8bbe\u7f6e\u7f51\u7edc\u8fde\u63a5");
                break;
            case 12526:
            case 11116:
                showMessageOnUi("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u67e5\u8be2\u5f53\u65e5\u59d4\u6258\uff0c\u786e\u8ba4\u662f\u5426\u6210\u529f\u63d0\u4ea4 ");
                break;
        }
        // Resetting to -1 keeps a later failure that has no new request behind it from repeating
        // an old message.
        this.requestType = -1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old keyboard is hidden before it is replaced, so no popup stays attached to the old
        // layout.
        this.keyboardHelper.hide();
        initKeyboard();
        if (this.keyboardHelper.isShowing()) {
            this.keyboardHelper.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both threads. The timer loop exits on its next pass, within about 500 ms.
        // stateTimer set to null makes checkPendingRequests and requestQuote skip timer work. The
        // query loop ends after its current 100 ms sleep.
        this.destroyed = true;
        this.stateTimer = null;
        this.queryLoop.running = false;
        this.queryLoop = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back on this screen in the middle of an appropriateness flow that belongs to this
        // fragment, the flow moves on to its next step.
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener(this)
                && AppropriatenessFlow.getInstance().isNavigating()) {
            AppropriatenessFlow.getInstance().proceedNext();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Dismisses the fuzzy-query popup when the page is hidden. The null check covers calls
        // that arrive before findViews has run.
        if (!getUserVisibleHint()) {
            TradeStockFuzzyQueryView fuzzyQueryView = this.fuzzyQueryView;
            if (fuzzyQueryView != null) {
                fuzzyQueryView.dismissPopup();
            }
        }
    }

    /**
     * Binds every view from the inflated layout. It must run before initData, initListeners and
     * any reply handler, since they all use these fields.
     */
    private void findViews(View view) {
        this.fuzzyQueryView = (TradeStockFuzzyQueryView) view.findViewById(R.id.tradestock_fuzzyquery);
        this.accountSpinner = (DropDownEditTextView) view.findViewById(R.id.account_spinner1);
        this.operateBtn = (Button) view.findViewById(R.id.operate_btn);
        this.priceEdit = (EditText) view.findViewById(R.id.stock_price_et);
        this.downLimitText = (TextView) view.findViewById(R.id.tv_dt);
        this.countEdit = (EditText) view.findViewById(R.id.stock_operate_et);
        this.canNumText = (TextView) view.findViewById(R.id.can_num_value_text);
        this.upLimitText = (TextView) view.findViewById(R.id.tv_zt);
        this.currentPriceLayout = (LinearLayout) view.findViewById(R.id.ll_zj);
        this.currentPriceText = (TextView) view.findViewById(R.id.tv_zj);
        this.buy1PriceText = (TextView) view.findViewById(R.id.buy01_price_text);
        this.sell1PriceText = (TextView) view.findViewById(R.id.sell01_price_text);
        this.buy2PriceText = (TextView) view.findViewById(R.id.buy02_price_text);
        this.sell2PriceText = (TextView) view.findViewById(R.id.sell02_price_text);
        this.buy3PriceText = (TextView) view.findViewById(R.id.buy03_price_text);
        this.sell3PriceText = (TextView) view.findViewById(R.id.sell03_price_text);
        this.buy4PriceText = (TextView) view.findViewById(R.id.buy04_price_text);
        this.sell4PriceText = (TextView) view.findViewById(R.id.sell04_price_text);
        this.buy5PriceText = (TextView) view.findViewById(R.id.buy05_price_text);
        this.sell5PriceText = (TextView) view.findViewById(R.id.sell05_price_text);
        this.buy1NumText = (TextView) view.findViewById(R.id.buy01_num_text);
        this.buy2NumText = (TextView) view.findViewById(R.id.buy02_num_text);
        this.buy3NumText = (TextView) view.findViewById(R.id.buy03_num_text);
        this.buy4NumText = (TextView) view.findViewById(R.id.buy04_num_text);
        this.buy5NumText = (TextView) view.findViewById(R.id.buy05_num_text);
        this.sell1NumText = (TextView) view.findViewById(R.id.sell01_num_text);
        this.sell2NumText = (TextView) view.findViewById(R.id.sell02_num_text);
        this.sell3NumText = (TextView) view.findViewById(R.id.sell03_num_text);
        this.sell4NumText = (TextView) view.findViewById(R.id.sell04_num_text);
        this.sell5NumText = (TextView) view.findViewById(R.id.sell05_num_text);
        this.countMinusBtn = (ImageView) view.findViewById(R.id.num_plus_btn);
        this.countAddBtn = (ImageView) view.findViewById(R.id.num_add_btn);
        this.priceMinusBtn = (ImageView) view.findViewById(R.id.price_plus_btn);
        this.priceAddBtn = (ImageView) view.findViewById(R.id.price_add_btn);
        this.buy1Layout = (LinearLayout) view.findViewById(R.id.buy_1);
        this.buy2Layout = (LinearLayout) view.findViewById(R.id.buy_2);
        this.buy3Layout = (LinearLayout) view.findViewById(R.id.buy_3);
        this.buy4Layout = (LinearLayout) view.findViewById(R.id.buy_4);
        this.buy5Layout = (LinearLayout) view.findViewById(R.id.buy_5);
        this.sell1Layout = (LinearLayout) view.findViewById(R.id.sall_1);
        this.sell2Layout = (LinearLayout) view.findViewById(R.id.sall_2);
        this.sell3Layout = (LinearLayout) view.findViewById(R.id.sall_3);
        this.sell4Layout = (LinearLayout) view.findViewById(R.id.sall_4);
        this.sell5Layout = (LinearLayout) view.findViewById(R.id.sall_5);
        this.latestLayout = (LinearLayout) view.findViewById(R.id.zuixin_1);
        this.fiveQuoteLayout = (LinearLayout) view.findViewById(R.id.five_buyorsell);
        this.priceLayout = (LinearLayout) view.findViewById(R.id.ll_price);
        this.countLayout = (LinearLayout) view.findViewById(R.id.ll_count);
    }

    /**
     * netException can run off the UI thread, so its messages are posted to the activity's UI
     * thread.
     */
    private void showMessageOnUi(String error) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EntrustFragment.this.showMessage(error);
            }
        });
    }

    /**
     * Same lookup as getSelectedAccount, but for the position given by the spinner callback. It
     * returns three blank strings when no accounts exist.
     */
    private String[] getAccount(int i) {
        String[][] accounts = TradeUtils.accounts;
        if (accounts.length == 0) {
            return new String[]{"", "", ""};
        }
        return accounts[i];
    }

    /**
     * Sends a quote batch for the current stock once logged in. The code is marketPrefix plus
     * stockCode, or Functions.toFullCode with marketCode when there is no prefix. Protocol 2939 is
     * included until stockInfoLoaded is true. idleTicks is reset, so the periodic refresh counts
     * from this send.
     */
    public void requestQuote(boolean showProgress) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (this.stockCode == null) {
            return;
        }
        String code;
        if (TextUtils.isEmpty(this.marketPrefix)) {
            code = Functions.toFullCode(this.stockCode, this.marketCode);
        } else {
            code = this.marketPrefix + this.stockCode;
        }
        PacketWriter[] writers;
        if (!this.stockInfoLoaded) {
            writers = new PacketWriter[2];
            writers[0] = new PacketWriter(2939);
            writers[0].writeString(code);
            writers[1] = new PacketWriter(2940);
            writers[1].writeString(code);
        } else {
            writers = new PacketWriter[]{new PacketWriter(2940)};
            writers[0].writeString(code);
        }
        registRequestListener(this.quoteRequest = new BatchRequest(writers));
        sendRequest(this.quoteRequest, showProgress);
        StateTimerThread timer = this.stateTimer;
        if (timer != null) {
            timer.idleTicks = 0;
        }
    }

    @Override
    public void onFailure() {
        // Called when the appropriateness check cannot finish. The order is not sent.
        showMessage("\u7f51\u7edc\u6216\u63a5\u53e3\u5f02\u5e38\uff0c\u9002\u5f53\u6027\u68c0\u67e5\u4e2d\u65ad");
    }

    @Override
    public void onCodeCleared() {
        // The fuzzy view reports a cleared code here. The flow is reset as well, so a half-done
        // check cannot carry over to the next stock.
        clearData();
        AppropriatenessFlow.getInstance().reset();
    }

    @Override
    public TradePacket addRequestParams(TradePacket request) {
        // Supplies blank values for these fields in the request built for the list shown under the
        // form.
        request.put("1019", "");
        request.put("1036", "");
        request.put("1206", "");
        request.put("1277", "");
        return request;
    }

    @Override
    public void onResult(String session) {
        // The appropriateness flow ends here, and its session is sent as field 6225 of the order.
        sendEntrust(session);
    }

    /**
     * Loads the code from a list row and selects an account for the row's market. It returns at
     * the first matching account flagged "1". Without one, each match is selected in turn, so the
     * last matching row stays selected. The stock-query fallback picks the first match instead.
     */
    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int index, String[] childValues, String[] dateValue) {
        this.fuzzyQueryView.clearCode();
        Hashtable rowData = getRowData(index);
        String stockCode = (String) rowData.get("1036");
        if (!TextUtils.isEmpty(stockCode)) {
            this.fuzzyQueryView.setStockCode(stockCode);
        }
        String market = (String) rowData.get("1021");
        int length = TradeUtils.accounts.length;
        for (int i = 0; i < length; i++) {
            if (TradeUtils.accounts[i][0].equals(market)) {
                String mainFlag = TradeUtils.accounts[i][2];
                if (mainFlag != null && mainFlag.equals("1")) {
                    DropDownEditTextView spinner = this.accountSpinner;
                    spinner.setDataList(spinner.getDataList(), i, true);
                    return;
                }
                DropDownEditTextView spinner = this.accountSpinner;
                spinner.setDataList(spinner.getDataList(), i, true);
            }
        }
    }

    @Override
    public void onError(String error) {
        // A null error only clears the code and shows no message.
        if (error != null) {
            showMessage(error);
        }
        clearStockCode();
    }

    /**
     * Compares raw integers that share one scale: above previous close is one fixed color, equal
     * is another, and below uses the dzh_green resource. Example: 1050 against 1000 takes the
     * first color.
     */
    private int getPriceColor(int price, int prevClose) {
        if (price > prevClose) {
            return -65536;
        }
        if (price == prevClose) {
            return -7829368;
        }
        return getResources().getColor(R.color.dzh_green);
    }

    /**
     * Sends the order (request 12526) with the type code for screenId, the selected account, and
     * the code, price and quantity read from the views. The session is added only when the
     * appropriateness flow supplied one. The code is cleared right after sending, and the
     * entrustRequest reply branch reports the result.
     */
    public void sendEntrust(String session) {
        if (this.selectedAccount == null) {
            return;
        }
        this.requestType = 12526;
        String stockCode = this.fuzzyQueryView.getmEtCode().getText().toString();
        String price = this.priceEdit.getText().toString();
        String count = this.countEdit.getText().toString();
        String type = null;
        switch (this.screenId) {
            case 0:
                type = "81";
                break;
            case 1:
                type = "82";
                break;
            case 2:
                type = "83";
                break;
            case 3:
                type = "84";
                break;
        }
        TradePacket packet = TradeUtils.createPacket("12526");
        packet.put("1026", type);
        packet.put("1021", this.selectedAccount[0]);
        packet.put("1019", this.selectedAccount[1]);
        packet.put("1036", stockCode);
        packet.put("1041", price);
        packet.put("1040", count);
        packet.put("1059", "");
        packet.put("1347", "");
        packet.put("2324", "");
        packet.put("2325", "");
        packet.put("1024", "");
        if (session != null) {
            packet.put("6225", session);
        }
        CryptoPacket[] packets = {new CryptoPacket(packet.getBytes())};
        registRequestListener(this.entrustRequest = new TradeRequest(packets));
        sendRequest(this.entrustRequest, true);
        clearStockCode();
    }

    @Override
    public TradePacket filterResponse(TradePacket response) {
        if (response == null) {
            return null;
        }
        if (response.getData() == null) {
            return response;
        }
        List mDataList = Arrays.asList(response.getData());
        List resultData = new ArrayList<>();
        resultData.addAll(mDataList);
        if (resultData.size() > 0) {
            // Removal runs from the end, so removing a row never shifts rows that are still to be
            // checked.
            for (int i = resultData.size() - 1; i >= 0; i--) {
                String mSecondMarket = (String) ((Hashtable) resultData.get(i)).get("1021");
                if (!mSecondMarket.equals("9") && !mSecondMarket.equals("10")) {
                    resultData.remove(i);
                }
            }
        }
        if (resultData.size() > 0) {
            Hashtable[] resultArr = new Hashtable[resultData.size()];
            for (int i2 = resultData.size() - 1; i2 >= 0; i2--) {
                resultArr[i2] = (Hashtable) resultData.get(i2);
            }
            response.setRows(resultArr);
        } else {
            response.setRows((Hashtable[]) null);
        }
        return response;
    }

    /**
     * Splits the picked code into its pure code and a two-character prefix. A code of two
     * characters or fewer keeps the previous prefix, which clearData sets to null.
     */
    @Override
    public void onStockSelected(StockSelection stock, boolean isFastInput) {
        this.stockCode = Functions.getPureCode(stock.getCode());
        if (stock.getCode().length() > 2) {
            this.marketPrefix = stock.getCode().substring(0, 2);
        }
        queryStock();
        AppropriatenessFlow.getInstance().reset();
    }

    /**
     * Turns a scaled integer into text. Zero becomes "--", and the sign is dropped by Math.abs.
     * The digits are left-padded until there is one more of them than decimals. Example: 12345
     * with 2 gives "123.45", 5 with 2 pads to "005" and gives "0.05", and any value with 0
     * decimals is returned as plain digits.
     */
    public String formatPrice(int value, int decimal) {
        if (value == 0) {
            return "--";
        }
        String src;
        for (src = String.valueOf(Math.abs(value)); src.length() <= decimal; src = "0" + src) {
        }
        if (decimal == 0) {
            return src;
        }
        return src.substring(0, src.length() - decimal) + "." + src.substring(src.length() - decimal);
    }

    @Override
    public int getBuySellColor(TradePacket response, int row, int col) {
        // Colors a list row by the sign of field 1064: positive gets one fixed color, negative the
        // bule_color resource, and zero or a missing value a third.
        String value = response.getString(row, "1064");
        return value != null && Double.parseDouble(value) > 0.0 ? -65536
                : value != null && Double.parseDouble(value) < 0.0 ? getResources().getColor(R.color.bule_color) : -16777216;
    }

    @Override
    public void onQueryCode(String code) {
        // With useQuotePrice no stock query is sent. The periodic quote in checkPendingRequests
        // loads the stock once the code box has six characters.
        this.stockCode = code;
        if (!this.useQuotePrice) {
            queryStock();
        }
        AppropriatenessFlow.getInstance().reset();
    }

    @Override
    public void onCodeTextChanged(CharSequence s) {
    }

    /**
     * Ticks every 500 ms until destroyed and turns counters into flags that checkPendingRequests
     * consumes on the query loop thread. elapsed drives the price debounce, and idleTicks drives
     * the quote refresh.
     */
    class StateTimerThread extends Thread {
        public int elapsed = 0;
        public boolean watching = false;
        public boolean refreshPending = false;
        public int idleTicks = 0;
        public boolean queryPending = false;

        @Override
        public void run() {
            while (!EntrustFragment.this.destroyed) {
                // Fires exactly when elapsed reaches 4, about 2 s after the last price edit reset
                // it, and only when the text differs from the last handled value. Storing
                // lastPriceInput here stops a repeat edit to the same text from querying again.
                if (this.watching && this.elapsed == 4 && !EntrustFragment.this.priceInput.equals(EntrustFragment.this.lastPriceInput)) {
                    this.refreshPending = true;
                    EntrustFragment fragment = EntrustFragment.this;
                    fragment.lastPriceInput = fragment.priceInput;
                }
                // Quote refresh period per screen: 10 ticks (about 5 s) for screenId 0 and 1, and
                // 24 ticks (about 12 s) for 2 and 3. Other values never refresh. requestQuote
                // resets idleTicks, so the match repeats each period.
                if (EntrustFragment.this.screenId != 0 && EntrustFragment.this.screenId != 1) {
                    if ((EntrustFragment.this.screenId == 2 || EntrustFragment.this.screenId == 3) && this.idleTicks == 24) {
                        this.queryPending = true;
                    }
                } else if (this.idleTicks == 10) {
                    this.queryPending = true;
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Functions.log("EntrustNew", e.toString());
                }
                this.elapsed++;
                this.idleTicks++;
            }
        }
    }

    /**
     * Polls every 100 ms until running is cleared in onDestroy. Every request that
     * checkPendingRequests sends therefore goes out from this thread, not from the UI thread.
     */
    class QueryLoopThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {
            while (this.running) {
                EntrustFragment.this.checkPendingRequests();
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }
            super.run();
        }
    }
}
