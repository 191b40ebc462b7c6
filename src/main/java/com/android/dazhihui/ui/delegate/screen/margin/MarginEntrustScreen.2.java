package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.dazhihui.R;
import com.android.dazhihui.keyupdate.KeyFileUpdater;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.MinChartCallback;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryView;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.ui.widget.PricePopupPanel;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import java.math.BigDecimal;
import java.util.ArrayList;

public class MarginEntrustScreen extends DelegateFragment<TradeQueryPresenter> implements Appropriateness.AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener, TradeQueryView {
    public static final String[] repayLabels = {"还款总额", "还款利息"};
    private Button accentButton;
    private Button actionButton;
    private Button allButton;
    private String availableQuantity;
    private TextView availableText2;
    private Button btnHalf;
    private RelativeLayout bottomBar;
    private LinearLayout bottomPanel2;
    private LinearLayout buttonLayout;
    private BuySellFiveWidget buySellWidget;
    private View buySellIndicator;
    private TextView buySellTabText;
    private Button confirmButton;
    private Button contractButton;
    private LinearLayout contentLayout;
    private View contentView2;
    private LinearLayout countLayout;
    private LinearLayout capitalTabLayout;
    private LinearLayout debtPanel;
    private boolean checkAppropriate = true;
    private String accountId;
    private String branchCode;
    private String[] exchangeCodes = {"1036", "1065", "1019", "1021"};
    private DropDownEditTextView codeDropDown2;
    private TextView amountView;
    private TextView marginText;
    private MinChartCallback entrustHelper;
    private TextView extraText2;
    private TextView extraText5;
    private TextView extraText8;
    private Button extraButton;
    private ImageView helpIcon;
    private ImageView ivCountUp;
    private KeyboardHelper keyboard;
    private LinearLayout codeLayout;
    private PricePopupPanel codeSuggestPopup;
    private String marketType;
    private int marketType2;
    private DropDownEditTextView dropSecurity;
    private int contractIndex = 0;
    private ImageView priceUpImage;
    private ImageView priceDownButton;
    private EditText priceEdit;
    private EditText quantityEdit;
    private ImageView arrowIcon2;
    private TradeStockFuzzyQueryView fuzzyQueryView;
    private View dividerView2;
    private int colorStyle;
    private PriceHeartbeatThread heartbeatThread;
    private Button submitButton;
    private int entrustType;
    private boolean autoRefresh = true;
    private String lastCode = null;
    private boolean compactMode;
    public static String sharedText;

    private void bindListeners() {
        EntrustButtonListener clickListener = new EntrustButtonListener();
        this.submitButton.setOnClickListener(clickListener);
        this.priceUpImage.setOnClickListener(clickListener);
        this.priceDownButton.setOnClickListener(clickListener);
        this.ivCountUp.setOnClickListener(clickListener);
        this.helpIcon.setOnClickListener(clickListener);
        this.capitalTabLayout.setOnClickListener(clickListener);
        this.debtPanel.setOnClickListener(clickListener);
        if (this.compactMode) {
            this.bottomPanel2.setOnClickListener(clickListener);
            this.buttonLayout.setOnClickListener(clickListener);
            this.extraButton.setOnClickListener(clickListener);
        }
        this.countLayout.setOnClickListener(clickListener);
        this.contentLayout.setOnClickListener(clickListener);
        // Tapping a price in the five-level quote copies it into the price field
        this.buySellWidget.setClickListener(view -> {
            // The clicked view's tag holds the price TextView. A "--" placeholder is not copied
            // into the price field.
            TextView priceView = (TextView) view.getTag();
            if (!"--".equals(priceView.getText())) {
                MarginEntrustScreen.this.priceEdit.setText(priceView.getText().toString());
            }
        });
        this.fuzzyQueryView.setTradeStockFuzzyQueryListener(this);
        // The button toggles between limit ("限") and market ("市") order mode. Switching to market
        // mode needs a non-empty stock code, otherwise the click does nothing.
        this.accentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("限".equals(MarginEntrustScreen.this.accentButton.getText().toString())) {
                    if (!TextUtils.isEmpty(MarginEntrustScreen.this.fuzzyQueryView.getmEtCode().getText().toString())) {
                        MarginEntrustScreen.this.accentButton.setText("市");
                        // In the special market, a market order still takes a protective limit
                        // price, so the price field stays enabled and editable with a matching
                        // hint. In other markets the price and quantity inputs are disabled.
                        if (MarginEntrustScreen.this.isSpecialMarket()) {
                            MarginEntrustScreen.this.priceEdit.setEnabled(true);
                            MarginEntrustScreen.this.priceEdit.setHint("保护限价");
                            MarginEntrustScreen.this.priceEdit.setText("");
                            MarginEntrustScreen.this.bottomBar.setVisibility(View.VISIBLE);
                            MarginEntrustScreen.this.dropSecurity.setVisibility(View.VISIBLE);
                            // Types 1, 3 and 5 keep showing the available amount. The other types
                            // drop the cached maximum because it was computed for a limit price.
                            if (MarginEntrustScreen.this.entrustType == 3 || MarginEntrustScreen.this.entrustType == 5 || MarginEntrustScreen.this.entrustType == 1) {
                                MarginEntrustScreen.this.amountView.setVisibility(View.VISIBLE);
                            } else {
                                MarginEntrustScreen.this.availableQuantity = null;
                                MarginEntrustScreen.this.keyboard.setMaxQuantity(0);
                                if (AppConfig.isSupportMarketPriceGetCount()) {
                                    MarginEntrustScreen.this.updateAvailableText();
                                } else {
                                    MarginEntrustScreen.this.amountView.setVisibility(View.INVISIBLE);
                                }
                            }
                            MarginEntrustScreen.this.countLayout.setEnabled(true);
                            MarginEntrustScreen.this.contentLayout.setEnabled(true);
                            MarginEntrustScreen.this.buySellWidget.setEnable(true);
                            MarginEntrustScreen.this.priceEdit.setFocusable(true);
                            MarginEntrustScreen.this.priceEdit.setFocusableInTouchMode(true);
                            MarginEntrustScreen.this.priceEdit.requestFocus();
                            // Soft input mode 5 is stateVisible combined with adjustResize. The
                            // toggle forces the system keyboard open for the protective price.
                            MarginEntrustScreen.this.getActivity().getWindow().setSoftInputMode(5);
                            ((InputMethodManager) MarginEntrustScreen.this.getActivity().getSystemService("input_method")).toggleSoftInput(2, 1);
                        } else {
                            MarginEntrustScreen.this.getActivity().getWindow().setSoftInputMode(3);
                            MarginEntrustScreen.this.bottomBar.setVisibility(View.GONE);
                            MarginEntrustScreen.this.dropSecurity.setVisibility(View.VISIBLE);
                            // Types 0, 2 and 4 re-query the available quantity at market price
                            // only if the config supports it. Type 2 is labelled as a
                            // margin-borrow amount and the others as a buy amount.
                            if (MarginEntrustScreen.this.entrustType == 0 || MarginEntrustScreen.this.entrustType == 2 || MarginEntrustScreen.this.entrustType == 4) {
                                MarginEntrustScreen.this.availableQuantity = null;
                                MarginEntrustScreen.this.keyboard.setMaxQuantity(0);
                                if (AppConfig.isSupportMarketPriceGetCount()) {
                                    if (MarginEntrustScreen.this.entrustType == 2) {
                                        MarginEntrustScreen.this.amountView.setText("可融_股");
                                    } else {
                                        MarginEntrustScreen.this.amountView.setText("可买_股");
                                    }
                                    MarginEntrustScreen.this.submitRepay();
                                } else {
                                    MarginEntrustScreen.this.amountView.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                MarginEntrustScreen.this.amountView.setVisibility(View.VISIBLE);
                            }
                            MarginEntrustScreen.this.countLayout.setEnabled(false);
                            MarginEntrustScreen.this.contentLayout.setEnabled(false);
                            MarginEntrustScreen.this.buySellWidget.setEnable(false);
                            MarginEntrustScreen.this.priceEdit.setEnabled(false);
                        }
                        MarginEntrustScreen.this.marginText.setVisibility(View.INVISIBLE);
                        return;
                    }
                    return;
                }
                // Returning to limit mode re-enables every input and resets the amount label for
                // the current entrust type. Types 0, 2 and 4 get a buy-price hint and all others a
                // sell-price hint.
                MarginEntrustScreen.this.getActivity().getWindow().setSoftInputMode(3);
                MarginEntrustScreen.this.accentButton.setText("限");
                MarginEntrustScreen.this.priceEdit.setHint((MarginEntrustScreen.this.entrustType == 0 || MarginEntrustScreen.this.entrustType == 2 || MarginEntrustScreen.this.entrustType == 4) ? "买入价" : "卖出价");
                MarginEntrustScreen.this.bottomBar.setVisibility(View.VISIBLE);
                MarginEntrustScreen.this.dropSecurity.setVisibility(View.GONE);
                MarginEntrustScreen.this.amountView.setVisibility(View.VISIBLE);
                MarginEntrustScreen.this.marginText.setVisibility(View.VISIBLE);
                MarginEntrustScreen.this.countLayout.setEnabled(true);
                MarginEntrustScreen.this.contentLayout.setEnabled(true);
                MarginEntrustScreen.this.priceEdit.setEnabled(true);
                MarginEntrustScreen.this.buySellWidget.setEnable(true);
                if (MarginEntrustScreen.this.entrustType != 1) {
                    if (MarginEntrustScreen.this.entrustType != 3 && MarginEntrustScreen.this.entrustType != 5) {
                        if (MarginEntrustScreen.this.entrustType == 2) {
                            MarginEntrustScreen.this.availableQuantity = null;
                            MarginEntrustScreen.this.keyboard.setMaxQuantity(0);
                            MarginEntrustScreen.this.amountView.setText("可融_股");
                        } else {
                            MarginEntrustScreen.this.availableQuantity = null;
                            MarginEntrustScreen.this.keyboard.setMaxQuantity(0);
                            MarginEntrustScreen.this.amountView.setText("可买_股");
                        }
                    } else {
                        MarginEntrustScreen.this.amountView.setText("可卖_股");
                    }
                }
                // If no price was remembered, the field is cleared and a refresh is requested.
                // Under config flag 8647 the request is skipped while autoRefresh is on, since the
                // cleared text already triggers the price watcher.
                if (TextUtils.isEmpty(MarginEntrustScreen.this.lastCode)) {
                    MarginEntrustScreen.this.priceEdit.setText("");
                    if (AppConfig.getFlag() != 8647) {
                        MarginEntrustScreen.this.submitRepay();
                    } else if (!MarginEntrustScreen.this.autoRefresh) {
                        MarginEntrustScreen.this.submitRepay();
                    }
                } else {
                    // Restoring the remembered price fires the price watcher, which handles the
                    // refresh itself.
                    MarginEntrustScreen.this.priceEdit.setText(MarginEntrustScreen.this.lastCode);
                }
            }
        });
        this.allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // availableQuantity parses to 0 when it is null or unparsable, so the quick-fill
                // buttons do nothing until a quantity has been fetched. The splitter decides the
                // lot rounding for each fraction.
                int maxQuantity = DataUtils.parseIntSafe(MarginEntrustScreen.this.availableQuantity);
                if (maxQuantity != 0) {
                    MarginEntrustScreen.this.quantityEdit.setText("" + MarginEntrustScreen.this.keyboard.getSplitter().allOf(maxQuantity));
                    // The cursor is moved to the end so further typing appends to the filled
                    // quantity.
                    Selection.setSelection(MarginEntrustScreen.this.quantityEdit.getText(), MarginEntrustScreen.this.quantityEdit.getText().length());
                }
            }
        });
        this.btnHalf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int maxQuantity = DataUtils.parseIntSafe(MarginEntrustScreen.this.availableQuantity);
                if (maxQuantity != 0) {
                    MarginEntrustScreen.this.quantityEdit.setText("" + MarginEntrustScreen.this.keyboard.getSplitter().halfOf(maxQuantity));
                    Selection.setSelection(MarginEntrustScreen.this.quantityEdit.getText(), MarginEntrustScreen.this.quantityEdit.getText().length());
                }
            }
        });
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int maxQuantity = DataUtils.parseIntSafe(MarginEntrustScreen.this.availableQuantity);
                if (maxQuantity != 0) {
                    MarginEntrustScreen.this.quantityEdit.setText("" + MarginEntrustScreen.this.keyboard.getSplitter().thirdOf(maxQuantity));
                    Selection.setSelection(MarginEntrustScreen.this.quantityEdit.getText(), MarginEntrustScreen.this.quantityEdit.getText().length());
                }
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int maxQuantity = DataUtils.parseIntSafe(MarginEntrustScreen.this.availableQuantity);
                if (maxQuantity != 0) {
                    MarginEntrustScreen.this.quantityEdit.setText("" + MarginEntrustScreen.this.keyboard.getSplitter().quarterOf(maxQuantity));
                    Selection.setSelection(MarginEntrustScreen.this.quantityEdit.getText(), MarginEntrustScreen.this.quantityEdit.getText().length());
                }
            }
        });
        this.codeDropDown2.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String text, int position) {
                if (text == null) {
                    return;
                }
                // The account row at the selected position supplies both the account id and the
                // branch code. The security list is rebuilt only when checkAppropriate is true,
                // and the contract index is reset to the first entry.
                MarginEntrustScreen.this.accountId = TradeUtils.accounts[position][0];
                MarginEntrustScreen.this.branchCode = TradeUtils.accounts[position][1];
                if (!MarginEntrustScreen.this.checkAppropriate) {
                    return;
                }
                String[] codeArray = TradeUtils.getSecurityItems(MarginEntrustScreen.this.accountId, MarginEntrustScreen.this.marketType);
                ArrayList<String> codeList = new ArrayList<>();
                for (int i2 = 0; i2 < codeArray.length; i2++) {
                    codeList.add(codeArray[i2]);
                }
                MarginEntrustScreen.this.dropSecurity.setDataList(codeList, 0, false);
                MarginEntrustScreen.this.contractIndex = 0;
            }
        });
        this.dropSecurity.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String text, int position) {
                // The index is recorded even when text is null, so a cleared selection still
                // updates contractIndex.
                MarginEntrustScreen.this.contractIndex = position;
                if (text == null) {
                    return;
                }
                // Sell-side types 1, 3 and 5 need no refresh on a contract change. Buy-side types
                // re-query only when market-price quantity lookup is supported.
                if (MarginEntrustScreen.this.entrustType == 3 || MarginEntrustScreen.this.entrustType == 5 || MarginEntrustScreen.this.entrustType == 1) {
                } else if ((MarginEntrustScreen.this.entrustType == 0 || MarginEntrustScreen.this.entrustType == 2 || MarginEntrustScreen.this.entrustType == 4) && AppConfig.isSupportMarketPriceGetCount()) {
                    if (MarginEntrustScreen.this.entrustType == 2) {
                        MarginEntrustScreen.this.amountView.setText("可融_股");
                    } else {
                        MarginEntrustScreen.this.amountView.setText("可买_股");
                    }
                    MarginEntrustScreen.this.submitRepay();
                }
            }
        });
        // The code field uses the custom fuzzy-query input instead of the system keyboard.
        disableSoftInput(this.fuzzyQueryView.getmEtCode());
        this.fuzzyQueryView.getmEtCode().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (MarginEntrustScreen.this.entrustHelper != null) {
                    MarginEntrustScreen.this.entrustHelper.hideChart();
                }
                if (MarginEntrustScreen.this.codeSuggestPopup != null) {
                    MarginEntrustScreen.this.codeSuggestPopup.collapse();
                }
                MarginEntrustScreen.this.fuzzyQueryView.getmEtCode().requestFocus();
                Functions.trace("mTradeStockFuzzyQueryView.getmEtCode().setOnTouchListener");
                // Returning false lets the EditText still handle the touch, keeping cursor
                // placement.
                return false;
            }
        });
        this.fuzzyQueryView.getmEtCode().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    MarginEntrustScreen.this.hideSoftInput();
                    if (MarginEntrustScreen.this.entrustHelper != null) {
                        MarginEntrustScreen.this.entrustHelper.hideChart();
                    }
                    PricePopupPanel popup = MarginEntrustScreen.this.codeSuggestPopup;
                    // Under the security policy, the key-file updater is told which input is
                    // active on focus and released on blur, for each of the code, price and count
                    // fields.
                    if (AppConfig.isSecurityPolicy()) {
                        KeyFileUpdater.getInstance().setPendingAction(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
                        return;
                    }
                    return;
                }
                if (MarginEntrustScreen.this.codeSuggestPopup != null) {
                    MarginEntrustScreen.this.codeSuggestPopup.dismiss();
                }
                if (AppConfig.isSecurityPolicy()) {
                    KeyFileUpdater.getInstance().onFocusDismissed(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
                }
            }
        });
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String amtStr;
                // lastCode remembers the last real price typed while the panel is hidden. It skips
                // empty text and the "--" placeholder, and the limit-price branch of accentButton
                // later restores it.
                if (!MarginEntrustScreen.this.isPanelVisible()) {
                    String priceText = MarginEntrustScreen.this.priceEdit.getText().toString();
                    if (!TextUtils.isEmpty(priceText) && !priceText.equals("--")) {
                        MarginEntrustScreen.this.lastCode = priceText;
                    }
                }
                if (MarginEntrustScreen.this.isRepayOrReturnType()) {
                    MarginEntrustScreen.this.refreshAmountDisplay();
                    // For bond markets with the amount rule on, this watcher leaves marginText
                    // untouched. The quantity watcher shows a face-value figure for that case
                    // instead.
                    if (!Functions.isBondMarket(MarginEntrustScreen.this.marketType2) || !TradeUtils.isAmountRuleEnabled()) {
                        // A lone "." or an empty price or quantity cannot form an amount, so the
                        // label is hidden rather than computing from partial input.
                        if (s.length() == 0 || s.toString().equals(".") || MarginEntrustScreen.this.quantityEdit.length() == 0) {
                            MarginEntrustScreen.this.marginText.setVisibility(View.INVISIBLE);
                        } else {
                            // Integer-amount markets show the amount with 0 decimals. When
                            // isInputModeValid holds, the price comes from getRangeText rather
                            // than from the typed text.
                            if (Functions.isIntegerAmountMarket(MarginEntrustScreen.this.marketType2) && TradeUtils.isAmountRuleEnabled()) {
                                if (MarginEntrustScreen.this.isInputModeValid()) {
                                    amtStr = Functions.formatNumber(MarginEntrustScreen.this.calcAmount(MarginEntrustScreen.this.getRangeText(), MarginEntrustScreen.this.quantityEdit.getText().toString()).toString(), 0, new int[0]);
                                } else {
                                    amtStr = Functions.formatNumber(MarginEntrustScreen.this.calcAmount(s.toString(), MarginEntrustScreen.this.quantityEdit.getText().toString()).toString(), 0, new int[0]);
                                }
                            } else {
                                amtStr = MarginEntrustScreen.this.calcAmount(s.toString(), MarginEntrustScreen.this.quantityEdit.getText().toString()).toString();
                            }
                            MarginEntrustScreen.this.marginText.setVisibility(View.VISIBLE);
                            MarginEntrustScreen.this.marginText.setText("¥" + amtStr);
                        }
                    }
                } else if (s.length() == 0 || s.toString().equals(".") || MarginEntrustScreen.this.quantityEdit.length() == 0) {
                    MarginEntrustScreen.this.marginText.setVisibility(View.INVISIBLE);
                } else {
                    BigDecimal amount2 = MarginEntrustScreen.this.calcAmount(s.toString(), MarginEntrustScreen.this.quantityEdit.getText().toString());
                    String amtStr2 = amount2.toString();
                    MarginEntrustScreen.this.marginText.setVisibility(View.VISIBLE);
                    MarginEntrustScreen.this.marginText.setText("¥" + amtStr2);
                }
                // When the panel is shown, the amount label is always hidden, overriding whatever
                // the branches above decided.
                if (MarginEntrustScreen.this.isPanelVisible()) {
                    MarginEntrustScreen.this.marginText.setVisibility(View.INVISIBLE);
                }
                if (AppConfig.isSecurityPolicy() && !TextUtils.isEmpty(s.toString()) && !s.toString().equals("--")) {
                    KeyFileUpdater.getInstance().onContentChanged(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
                }
                // With autoRefresh on, every keystroke in the price field triggers submitRepay
                // immediately. With it off, a zero or unparsable price for types 0, 2, 3, 4 and 5
                // clears the available quantity instead of asking the server, and any other price
                // defers the request to the heartbeat.
                if (MarginEntrustScreen.this.autoRefresh) {
                    MarginEntrustScreen.this.submitRepay();
                } else if ((MarginEntrustScreen.this.entrustType == 0 || MarginEntrustScreen.this.entrustType == 2 || MarginEntrustScreen.this.entrustType == 5 || MarginEntrustScreen.this.entrustType == 4 || MarginEntrustScreen.this.entrustType == 3) && Functions.parseDouble(s.toString()) == 0.0d) {
                    MarginEntrustScreen.this.availableQuantity = null;
                    MarginEntrustScreen.this.updateAvailableText();
                } else if (MarginEntrustScreen.this.entrustType == 0 || MarginEntrustScreen.this.entrustType == 2 || MarginEntrustScreen.this.entrustType == 5 || MarginEntrustScreen.this.entrustType == 4 || MarginEntrustScreen.this.entrustType == 3) {
                    // Let the heartbeat thread refresh the available quantity after a short delay
                    MarginEntrustScreen.this.heartbeatThread.priceTicks = 0;
                    MarginEntrustScreen.this.heartbeatThread.kRefreshEnabled = true;
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        this.priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (AppConfig.isSecurityPolicy()) {
                    if (!hasFocus) {
                        KeyFileUpdater.getInstance().onFocusDismissed(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
                    } else {
                        KeyFileUpdater.getInstance().setPendingAction(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
                    }
                }
            }
        });
        this.quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String amtStr;
                if (MarginEntrustScreen.this.isRepayOrReturnType()) {
                    if (s.length() == 0 || MarginEntrustScreen.this.priceEdit.length() == 0 || MarginEntrustScreen.this.priceEdit.getText().toString().equals(".")) {
                        MarginEntrustScreen.this.marginText.setVisibility(View.INVISIBLE);
                    } else {
                        // A bond market under the amount rule shows the quantity converted by
                        // toShareCount with a face-value suffix, not price × quantity.
                        if (Functions.isBondMarket(MarginEntrustScreen.this.marketType2) && TradeUtils.isAmountRuleEnabled()) {
                            amtStr = MarginEntrustScreen.this.toShareCount(s.toString()).toString() + "元面额";
                        } else if (Functions.isIntegerAmountMarket(MarginEntrustScreen.this.marketType2) && TradeUtils.isAmountRuleEnabled()) {
                            if (MarginEntrustScreen.this.isInputModeValid()) {
                                amtStr = Functions.formatNumber(MarginEntrustScreen.this.calcAmount(MarginEntrustScreen.this.getRangeText(), MarginEntrustScreen.this.quantityEdit.getText().toString()).toString(), 0, new int[0]);
                            } else {
                                amtStr = Functions.formatNumber(MarginEntrustScreen.this.calcAmount(MarginEntrustScreen.this.priceEdit.getText().toString(), s.toString()).toString(), 0, new int[0]);
                            }
                        } else {
                            amtStr = MarginEntrustScreen.this.calcAmount(MarginEntrustScreen.this.priceEdit.getText().toString(), s.toString()).toString();
                        }
                        MarginEntrustScreen.this.marginText.setVisibility(View.VISIBLE);
                        MarginEntrustScreen.this.marginText.setText("¥" + amtStr);
                    }
                } else if (s.length() == 0 || MarginEntrustScreen.this.priceEdit.length() == 0 || MarginEntrustScreen.this.priceEdit.getText().toString().equals(".")) {
                    MarginEntrustScreen.this.marginText.setVisibility(View.INVISIBLE);
                } else {
                    BigDecimal amount2 = MarginEntrustScreen.this.calcAmount(MarginEntrustScreen.this.priceEdit.getText().toString(), s.toString());
                    String amtStr2 = amount2.toString();
                    MarginEntrustScreen.this.marginText.setVisibility(View.VISIBLE);
                    MarginEntrustScreen.this.marginText.setText("¥" + amtStr2);
                }
                if (MarginEntrustScreen.this.isPanelVisible()) {
                    MarginEntrustScreen.this.marginText.setVisibility(View.INVISIBLE);
                }
                if (AppConfig.isSecurityPolicy() && !TextUtils.isEmpty(s.toString())) {
                    KeyFileUpdater.getInstance().onContentChanged(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        this.quantityEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (MarginEntrustScreen.this.entrustHelper != null) {
                    MarginEntrustScreen.this.entrustHelper.hideChart();
                }
                if (MarginEntrustScreen.this.keyboard != null) {
                    MarginEntrustScreen.this.keyboard.show();
                }
                MarginEntrustScreen.this.quantityEdit.requestFocus();
                Functions.trace("mEtCount.setOnTouchListener");
                // Returning true consumes the touch, so the system keyboard never opens. The
                // custom keyboard is shown instead.
                return true;
            }
        });
        this.quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    MarginEntrustScreen.this.hideSoftInput();
                    if (MarginEntrustScreen.this.keyboard != null) {
                        MarginEntrustScreen.this.keyboard.show();
                    }
                    if (AppConfig.isSecurityPolicy()) {
                        KeyFileUpdater.getInstance().setPendingAction(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
                        return;
                    }
                    return;
                }
                if (MarginEntrustScreen.this.keyboard != null) {
                    MarginEntrustScreen.this.keyboard.hide();
                }
                if (AppConfig.isSecurityPolicy()) {
                    KeyFileUpdater.getInstance().onFocusDismissed(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
                }
            }
        });
    }

    private void updatePriceButtonBackgrounds() {
        // Repay-cash types use red price-step buttons and all other types use blue. Colour styles
        // 3 and 4 select alternative drawables.
        if (this.isRepayCashType()) {
            if (this.colorStyle == 4) {
                this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_pressed_red4);
                this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_pressed_red4);
            } else if (this.colorStyle == 3) {
                this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red2);
                this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red2);
            } else {
                this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
                this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red);
            }
        } else if (this.colorStyle == 4) {
            this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_pressed_blue4);
            this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_pressed_blue4);
        } else if (this.colorStyle == 3) {
            this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
            this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue2);
        } else {
            this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
            this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue);
        }
    }

    class PriceHeartbeatThread extends Thread {
        public boolean fRefreshEnabled = false;
        public boolean kRefreshEnabled = false;
        public int countCounter = 0;
        public int priceTicks = 0;

        @Override
        public void run() {
            Thread.currentThread().setName("PriceheartThread");
            // The loop ends only when isDestroyed is set. The flags and counters are plain public
            // fields written from the UI thread's listeners and read here without synchronization.
            while (!MarginEntrustScreen.this.isDestroyed) {
                // Each loop pass sleeps 500 ms and then bumps both counters, so a price edit that
                // resets priceTicks to 0 fires submitRepay roughly 2 seconds later (4 × 500 ms).
                // It fires only when a pass sees priceTicks exactly 4, so a burst of edits that
                // keeps resetting the counter sends one request after the typing stops.
                if (this.kRefreshEnabled && this.priceTicks == 4) {
                    MarginEntrustScreen.this.submitRepay();
                }
                // The quote refresh likewise fires only on the pass where countCounter equals 10,
                // about 5 seconds after the counter was last reset. Neither counter is reset here,
                // so each trigger fires at most once per reset.
                if (this.fRefreshEnabled && this.countCounter == 10) {
                    MarginEntrustScreen.this.requestPriceQuote(false);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Functions.log("EntrustNew", e.toString());
                }
                // The counters keep climbing past their trigger values, so an int would overflow
                // only after a very long idle run. Until a listener resets them, their equality
                // checks stay false.
                this.priceTicks++;
                this.countCounter++;
            }
        }
    }
}
