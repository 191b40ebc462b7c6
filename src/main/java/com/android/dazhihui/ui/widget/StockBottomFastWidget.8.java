package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.core.account.AccountChangeListener;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

public class StockBottomFastWidget extends RelativeLayout implements View.OnClickListener,
        ResponseListener, IRequestAdapterListener, AccountChangeListener,
        BackgroundTimer.BackgroundListener, KeyboardHelper.KeyboardListener, MinChartDetailSwitchView.OnSwitchListener,
        NetworkManager.NetworkListener, DpIndexFrameWidget.DpIndexDataReceiverListener,
        AppropriatenessFlow.FlowListener {
    private TextView tipText;
    private int businessType;
    private StockVo stockVo;
    private String accountCode;
    private String accountCode2;
    private ImageView ivBack;
    private boolean priceEdited;
    private View bottomDivider;
    private View cancelButtonView;
    private Dialog confirmDialog;
    private LinearLayout contentLayout;
    private TextView hintView;
    private TextView nameView;
    private Context context;
    private TextView codeView;
    RelativeLayout rootLayout;
    private TextView actualDayView;
    private LinearLayout infoLayout;
    private ImageView closeView;
    private ImageView ivPriceDown;
    private ImageView ivPriceUp;
    private LinearLayout addPriceLayout;
    private DpIndexFrameWidget dpIndexWidget;
    private TextView tvAddPrice;
    private LinearLayout reducePriceLayout;
    private TextView tvReducePrice;
    private EditText priceInput;
    private TextView hintView2;
    private LinearLayout limitUpLayout;
    private LinearLayout llLimitDown;
    private TextView tvLimitUp;
    private TextView downLimitText;
    private EditText quantityInput;
    private TextView availableView;
    private RelativeLayout buttonBar;
    private TextView handNumView;
    private RelativeLayout headerLayout;
    private TextView needCapitalView;
    private LinearLayout llFunc;
    private RelativeLayout hfTabButton;
    private Button btnQc;
    private Button btnBc;
    private Button btnSc;
    private Button btnEntrust;
    private KeyboardHelper keyboardHelper;
    private int[][] moreMenuIcons;
    private int selectedIndex = 0;
    private ScreenSize screenMode = ScreenSize.NORMAL;
    private boolean protectAccount = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StockBottomFastWidget.this.updateSelfSelectButton();
        }
    };
    private TradeRequest buyInfoRequest = null;
    private TradeRequest cancelRequest = null;

    static class PairHolder {
        String first = "";
        String second = "";
    }

    public interface ActionListener {
        void onAction();
    }

    public interface ChangeFaceListener {
        void onThemeChanged(LookFace lookFace);
    }

    public interface CheckedListener {
        void onStateChanged(boolean checked);
    }

    public void updateTypeByStock() {
        StockVo vo = stockVo;
        // Returns early when no stock is set. Otherwise the first matching category sets
        // selectedIndex, so the order of these tests decides the index when a stock fits more than
        // one category.
        if (vo == null) {
            return;
        }
        if (vo != null) {
            if (Functions.isNormalStock(vo.getType(), stockVo.getMarketType())) {
                selectedIndex = 0;
            } else if (Functions.isFundType(stockVo.getType())) {
                selectedIndex = 1;
            } else if (Functions.isMoneyFund(stockVo.getType(), stockVo.getMarketType())) {
                selectedIndex = 5;
            } else if (Functions.isHkStock(stockVo.getType(), stockVo.getMarketType())) {
                selectedIndex = 3;
            } else if (Functions.isBondType(stockVo.getType(), stockVo.getMarketType())) {
                selectedIndex = 4;
            } else if (Functions.isOverseasFund(stockVo.getType(), stockVo.getMarketType())) {
                selectedIndex = 2;
            } else if (Functions.isIndexType(stockVo.getType())) {
                selectedIndex = 6;
            } else if (Functions.isOptionType(stockVo.getType(), stockVo.getMarketType())) {
                selectedIndex = 8;
            } else if (Functions.isRepoType(stockVo.getType(), stockVo.getMarketType())) {
                selectedIndex = 9;
            } else if (AppConfig.isSupportNewThreeBan() && isNotCustomVersion()
                    && Functions.isThreeBoardStock(stockVo.getType(), stockVo.getMarketType(), stockVo.getTransferWay())) {
                selectedIndex = 10;
            } else if (AppConfig.isSupportNewThreeBan() && isNotCustomVersion()
                    && Functions.isThreeBoardMarket(stockVo.getType(), stockVo.getMarketType())) {
                selectedIndex = 10;
            } else if (!Functions.isSpecialStock(stockVo)
                    && (stockVo.getCode().startsWith("BJ") || Functions.isBeijingStock(stockVo.getStockExtendedStatus()))) {
                selectedIndex = 11;
            } else if (Functions.isShanghaiMarket(stockVo.getMarketType()) && Functions.isConvertibleBond(stockVo.getType())) {
                selectedIndex = 12;
            } else {
                selectedIndex = 7;
            }
            updateMenuByType(selectedIndex);
            // The button bar is hidden when fast trade is disabled, but it is never shown again
            // here when the setting is enabled.
            if (!AppConfig.isFastTradeEnabled()) {
                buttonBar.setVisibility(8);
            }
        }
    }

    // Warns that a credit account is in use before continuing with a buy or sell.
    private void showCreditAccountConfirm(int viewId) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("\u63d0\u793a\u4fe1\u606f");
        dialog.setContent("\u5f53\u524d\u4e3a\u4fe1\u7528\u8d26\u53f7\uff0c\u4e0b\u5355\u53ef\u80fd\u4e0d\u6210\u529f\u3002");
        // "Continue" starts a buy or a sell only for the buy and sell button ids; any other view
        // id makes the dialog do nothing.
        dialog.setConfirm("\u7ee7\u7eed", () -> {
            if (viewId == R.id.btn_buy) {
                startBuy();
            } else if (viewId == R.id.btn_sell) {
                startSell();
            }
        });
        dialog.setCancel("\u53d6\u6d88", (BaseDialog.OnButtonClickListener) null);
        dialog.show(AppContext.getInstance().getCurrentActivity());
    }

    private void updatePriceArrowStyle(int step) {
        int type = businessType;
        // Types 1, 5, 7, 9 and 12 use the red arrow drawables; all other types use blue. Steps 21,
        // 31, 35 and 41 each select a drawable set; any other step leaves the current backgrounds
        // in place.
        if (type != 1 && type != 5 && type != 7 && type != 9 && type != 12) {
            if (step != 21) {
                if (step != 31) {
                    if (step != 35) {
                        if (step == 41) {
                            ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_pressed_blue4);
                            ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_pressed_blue4);
                        }
                    } else {
                        ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue3);
                        ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue3);
                    }
                } else {
                    ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue2);
                    ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue2);
                }
            } else {
                ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue);
                ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue);
            }
        } else if (step != 21) {
            if (step != 31) {
                if (step != 35) {
                    if (step == 41) {
                        ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_pressed_red4);
                        ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_pressed_red4);
                    }
                } else {
                    ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_pressed_red3);
                    ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_pressed_red3);
                }
            } else {
                ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_red2);
                ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_red2);
            }
        } else {
            ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_red);
            ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_red);
        }
    }

    protected void showTipDialog(String title, String message) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(title);
        dialog.setContent(message);
        dialog.setConfirm("\u786e\u8ba4", null);
        dialog.show(AppContext.getInstance().getCurrentActivity());
    }

    private void bindTradeViews(View view) {
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_trade_content);
        nameView = (TextView) view.findViewById(R.id.tv_stock_name);
        codeView = (TextView) view.findViewById(R.id.tv_stock_code);
        actualDayView = (TextView) view.findViewById(R.id.tv_actualDay);
        closeView = (ImageView) view.findViewById(R.id.img_close);
        ivPriceDown = (ImageView) view.findViewById(R.id.img_price_down);
        ivPriceUp = (ImageView) view.findViewById(R.id.img_price_up);
        addPriceLayout = (LinearLayout) view.findViewById(R.id.ll_add_price);
        tvAddPrice = (TextView) view.findViewById(R.id.tv_add_price);
        reducePriceLayout = (LinearLayout) view.findViewById(R.id.ll_reduce_price);
        tvReducePrice = (TextView) view.findViewById(R.id.tv_reduce_price);
        priceInput = (EditText) view.findViewById(R.id.et_price);
        limitUpLayout = (LinearLayout) view.findViewById(R.id.ll_zt);
        llLimitDown = (LinearLayout) view.findViewById(R.id.ll_dt);
        tvLimitUp = (TextView) view.findViewById(R.id.tv_ztj);
        downLimitText = (TextView) view.findViewById(R.id.tv_dtj);
        quantityInput = (EditText) view.findViewById(R.id.et_count);
        availableView = (TextView) view.findViewById(R.id.tv_avacount);
        handNumView = (TextView) view.findViewById(R.id.tv_stock_hand_num);
        needCapitalView = (TextView) view.findViewById(R.id.tv_need_captial);
        llFunc = (LinearLayout) view.findViewById(R.id.ll_func);
        btnQc = (Button) view.findViewById(R.id.btn_qc);
        btnBc = (Button) view.findViewById(R.id.btn_bc);
        btnSc = (Button) view.findViewById(R.id.btn_sc);
        btnEntrust = (Button) view.findViewById(R.id.btn_entrust);
        // The drawing cache uses the trade background colour, so cached bitmaps of the content are
        // not drawn on a transparent background.
        contentLayout.setDrawingCacheEnabled(true);
        contentLayout.setDrawingCacheBackgroundColor(context.getResources().getColor(R.color.fest_trade_bg));
        (keyboardHelper = new KeyboardHelper(view, context, priceInput)).setBusinessType(businessType);
        keyboardHelper.setKeyboardListener(this);
        closeView.setOnClickListener(this);
        ivPriceDown.setOnClickListener(this);
        ivPriceUp.setOnClickListener(this);
        addPriceLayout.setOnClickListener(this);
        reducePriceLayout.setOnClickListener(this);
        limitUpLayout.setOnClickListener(this);
        llLimitDown.setOnClickListener(this);
        btnQc.setOnClickListener(this);
        btnBc.setOnClickListener(this);
        btnSc.setOnClickListener(this);
        btnEntrust.setOnClickListener(this);
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Each keystroke cancels and re-posts messages 1 and 3, so they fire only 500 ms
                // after the last change in the price field.
                StockBottomFastWidget.this.uiHandler.removeMessages(1);
                StockBottomFastWidget.this.uiHandler.sendEmptyMessageDelayed(1, 500L);
                StockBottomFastWidget.this.uiHandler.removeMessages(3);
                StockBottomFastWidget.this.uiHandler.sendEmptyMessageDelayed(3, 500L);
                // Business types 1, 5, 7, 8, 9 and 12 take the else branch. When the user has
                // typed the price, that branch delays message 2 by 2000 ms and restarts the delay
                // on every keystroke. All other types send message 2 only when the change came
                // from priceEdited being set.
                if (StockBottomFastWidget.this.businessType != 1 && StockBottomFastWidget.this.businessType != 5
                        && StockBottomFastWidget.this.businessType != 7 && StockBottomFastWidget.this.businessType != 8
                        && StockBottomFastWidget.this.businessType != 9 && StockBottomFastWidget.this.businessType != 12) {
                    // An emptied price field posts no message 2, but the debounced messages 1 and
                    // 3 are still queued above.
                    if (sequence.length() == 0) {
                        return;
                    }
                    // priceEdited marks a change made by the widget itself. It is cleared on first
                    // use so that message 2 fires once for that change only.
                    if (StockBottomFastWidget.this.priceEdited) {
                        StockBottomFastWidget.this.priceEdited = false;
                        StockBottomFastWidget.this.uiHandler.sendEmptyMessage(2);
                        return;
                    }
                } else {
                    if (sequence.length() == 0) {
                        return;
                    }
                    if (StockBottomFastWidget.this.priceEdited) {
                        StockBottomFastWidget.this.priceEdited = false;
                        StockBottomFastWidget.this.uiHandler.sendEmptyMessage(2);
                    } else {
                        StockBottomFastWidget.this.uiHandler.removeMessages(2);
                        StockBottomFastWidget.this.uiHandler.sendEmptyMessageDelayed(2, 2000L);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
        });
        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Only message 1 is debounced for quantity changes. Messages 2 and 3 follow the
                // price field alone.
                StockBottomFastWidget.this.uiHandler.removeMessages(1);
                StockBottomFastWidget.this.uiHandler.sendEmptyMessageDelayed(1, 500L);
            }

            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
        });
        setInputType(priceInput);
        priceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                StockBottomFastWidget.this.llFunc.setVisibility(8);
                StockBottomFastWidget.this.keyboardHelper.showKeyboard(StockBottomFastWidget.this.priceInput);
                StockBottomFastWidget.this.priceInput.requestFocus();
                // Returning false lets the EditText handle the touch as usual, so the cursor still
                // moves and the default focus handling still runs.
                return false;
            }
        });
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    StockBottomFastWidget.this.llFunc.setVisibility(8);
                } else {
                    StockBottomFastWidget.this.llFunc.setVisibility(0);
                    StockBottomFastWidget.this.keyboardHelper.hideKeyboard();
                }
            }
        });
        setInputType(quantityInput);
        quantityInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                StockBottomFastWidget.this.llFunc.setVisibility(8);
                StockBottomFastWidget.this.keyboardHelper.showKeyboard(StockBottomFastWidget.this.quantityInput);
                StockBottomFastWidget.this.quantityInput.requestFocus();
                return false;
            }
        });
        quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The quantity field hides the system soft input when it gains focus, which
                    // the price field does not do. Both rely on keyboardHelper for entry.
                    StockBottomFastWidget.this.hideSoftInput();
                    StockBottomFastWidget.this.llFunc.setVisibility(8);
                } else {
                    StockBottomFastWidget.this.llFunc.setVisibility(0);
                    StockBottomFastWidget.this.keyboardHelper.hideKeyboard();
                }
            }
        });
    }

    // Starts the suitability check that matches the current business type, or submits directly.
    private void checkAppropriateness(String direction) {
        boolean enabled = AppConfig.isNewAppropriateness();
        String shValue = "32";
        // The labelled block lets the business type 7 and 8 branch skip the later checks with
        // break check, while still reaching the dialog dismissal below.
        check: {
            if (enabled && businessType == 1) {
                AppropriatenessFlow.getInstance().reset();
                // A buy ("1") under broker id 8646 uses the fixed "12" argument even for Shanghai
                // codes; every other direction or broker picks "32" for Shanghai and "1"
                // otherwise.
                if ("1".equals(direction) && AppConfig.getFlag() == 8646) {
                    AppropriatenessFlow.getInstance()
                            .check(AppContext.getInstance().getCurrentActivity(), this, stockVo.getCode().substring(2),
                            accountCode, accountCode2, "12", "1", "0");
                } else {
                    AppropriatenessFlow.getInstance()
                            .check(AppContext.getInstance().getCurrentActivity(), this, stockVo.getCode().substring(2),
                            accountCode, accountCode2, isShanghaiStock() ? "32" : "1", "1", "0");
                }
                // The direction is recorded only for business type 1; the other branches start the
                // flow without setting an entrust flag.
                AppropriatenessFlow.getInstance().setEntrustFlag(direction);
            } else if (AppConfig.isNewAppropriateness() && businessType == 5) {
                AppropriatenessFlow.getInstance().reset();
                AppropriatenessFlow.getInstance()
                        .check(AppContext.getInstance().getCurrentActivity(), this, stockVo.getCode().substring(2),
                        accountCode, accountCode2, !isShanghaiStock() ? "22" : shValue, "1", "0");
            } else {
                if (AppConfig.isNewAppropriateness()) {
                    int type = businessType;
                    if (type == 7 || type == 8) {
                        AppropriatenessFlow.getInstance().reset();
                        AppropriatenessFlow.getInstance()
                                .check(AppContext.getInstance().getCurrentActivity(), this, stockVo.getCode().substring(2),
                                accountCode, accountCode2, "21", businessType == 7 ? "10" : "11", "0");
                        break check;
                    }
                }
                if (AppConfig.isNewAppropriateness() && businessType == 9) {
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow.getInstance()
                            .check(AppContext.getInstance().getCurrentActivity(), this, stockVo.getCode().substring(2),
                            accountCode, accountCode2, "11", "21", "0");
                } else if (AppConfig.isNewAppropriateness() && businessType == 12) {
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow.getInstance()
                            .check(AppContext.getInstance().getCurrentActivity(), this, stockVo.getCode().substring(2),
                            accountCode, accountCode2, Functions.isShanghaiCode(stockVo.getCode()) ? "14" : "13", "26", "3");
                } else {
                    // With suitability checks disabled, or for a business type none of the
                    // branches handle, the order is submitted at once without a packet or check
                    // code.
                    submitEntrust((TradePacket) null, (String) null);
                }
            }
        }
        // The confirm dialog is closed on every path, including when a suitability flow has just
        // been started. This assumes confirmDialog was already created; if it is null this line
        // throws.
        if (confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    private void init(Context ctx) {
        context = ctx;
        rootLayout = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.stock_bottom_layout, null);
        // Uses match_parent width (-1) and wrap_content height (-2).
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        addView(rootLayout, params);
        bindViews(rootLayout);
        // bindViews must run before this call, because it assigns dpIndexWidget.
        dpIndexWidget.setDpIndexDataReceiverListener(this);
        NetworkManager.getInstance().addNetworkListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.dazhihui.action.SELF_STOCK_ADD_OR_DEL");
        // The receiver is registered with the Context passed in, and stays registered until it is
        // unregistered with that same Context.
        context.registerReceiver(receiver, filter);
        protectAccount = AppPreferences.getInstance(context).getBoolean("IS_PROTECT_ACCOUNT", false);
        screenMode = com.android.dazhihui.AppConfig.getInstance().getScreenSize();
        applyDisplayMode();
    }

    // Values above 100 are divided by the unit, but never drop below 100.
    private int normalizeCount(int count, int unit) {
        // Counts of 100 or less pass through unchanged; larger counts are divided by unit, and the
        // quotient is raised to 100 if it falls to 100 or below. With unit 10, 2500 gives 250 and
        // 800 gives 100. A unit of zero throws ArithmeticException once count exceeds 100.
        if (count <= 100) {
            return count;
        }
        int result = count / unit;
        if (result <= 100) {
            return 100;
        }
        return result;
    }

    @Override
    public void onKeyboardHidden() {
        llFunc.setVisibility(0);
    }

    public void requestBuyInfo(String accountType) {
        // Sends nothing unless the user is logged in to trading and an account type is given.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (accountType == null) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("22028");
        packet.set("1021", accountType);
        packet.set("1036", stockVo.getCode().substring(2));
        packet.set("1026", "1");
        packet.set("2315", "");
        CryptoPacket[] packets = {new CryptoPacket(packet.getData())};
        // The request is stored in buyInfoRequest before sending, so responses can be matched
        // against it. A new call replaces any earlier request.
        registRequestListener(this.buyInfoRequest = new TradeRequest(packets));
        NetworkManager.getInstance().sendRequest(this.buyInfoRequest);
    }

    @Override
    public void onCheckPassed(String code) {
        // The check code from a passed suitability flow goes into the submit with no packet.
        submitEntrust(null, code);
    }
}
