package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.NetworkListener;
import com.android.dazhihui.trade.core.account.AccountChangeListener;
import com.android.dazhihui.trade.base.core.BackgroundMonitor;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.base.fund.ConstantsSec;
import com.android.dazhihui.trade.config.LofFundDetailsDialog;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.klineindicator.SettingKlineIndicator;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import java.lang.reflect.Array;

public class StockBottomFastWidget extends RelativeLayout implements View.OnClickListener, ResponseListener, IRequestAdapterListener, AccountChangeListener, BackgroundMonitor.BackgroundListener, KeyboardHelper.KeyboardListener, MinChartDetailSwitchView.MinChartSwitchListener, NetworkListener, DpIndexFrameWidget.DpIndexListener, AppropriatenessFlow.FlowListener {

    static class PairHolder {
        String first = "";
        String second = "";
    }

    public interface ChangeFaceListener {
        void onThemeChanged(LookFace lookFace);
    }

    public interface CheckedListener {
        void onStateChanged(boolean shown);
    }

    int decimalLen = 2;
    boolean nationalDebtFlag1 = false;
    boolean nationalDebtFlag2 = false;
    String nationalDebtCode1;
    String nationalDebtCode2;
    RelativeLayout rootLayout;
    private StockVo stockVo;
    private TextView hintView;
    private TextView actualDaysView;
    private TextView backTipText;

    private TextView hintView2;
    private TextView accountText;
    private TextView nameView;
    private TextView countView;
    private TextView dateView;
    private TextView totalView;
    private TextView priceHintText;

    private RelativeLayout headerLayout;

    private TextView dpNameText;

    private ImageView buyIcon;

    private ImageView ivBuy;
    private ImageView ivBack;
    private ImageView ivRefresh;

    private TextView tabTextYj;
    private TextView tabTextRefresh;
    private TextView tabTextMore;
    private ImageView backView;
    private ImageView arrowView;
    private TextView buyLabel;
    private TextView sellLabel;
    private EditText priceInput;
    private EditText quantityInput;
    private Button btnEntrust2;
    private LinearLayout hintLayout;
    private LinearLayout infoLayout;

    private FrameLayout chartContainer;
    private Button btnAction;
    private Button btnEntrust;

    private LinearLayout accountLayout;
    private LinearLayout contentLayout;

    private RelativeLayout bottomPanel;
    private RelativeLayout hfButton;
    private LinearLayout bottomLayout;
    private LinearLayout nationalDebtLayout;

    private Context context;
    private Dialog dialog;

    private TextView confirmTitleView;
    private TextView confirmAccountView;

    private TextView confirmNameView;
    private TextView confirmCountView;
    private TextView confirmPriceView;

    private TextView confirmHintView;
    private Dialog confirmDialog;

    private ImageView closeView2;
    private int selectedIndex = 0;
    private int businessType;
    private String accountCode2;
    private String accountCode;
    private String exchangeType;
    private String pendingCode;
    private String[] sellTypes = {"担保卖出", "融券卖出"};
    private boolean isMarginSell = false;
    boolean agreementSigned = true;
    private int[][] moreMenuIcons;
    private String[] moreMenuItems;
    
    private CheckedListener itemListener;
    private int actualDay;
    private LofFundDetailsDialog appropriatenessDialog;
    private TradeRequest cancelRequest = null;

    /**
     * Resets the widget for a new stock. The three account fields are cleared because they belong
     * to the previous stock. showEntrustConfirmDialog refuses to proceed until they are matched
     * again.
     */
    public void setStockVo(StockVo stockVo) {
        if (contentLayout != null) {
            contentLayout.setVisibility(GONE);
        }
        if (contentLayout != null && contentLayout.getVisibility() == VISIBLE) {
            if (itemListener != null) {
                itemListener.onStateChanged(false);
            }
        }
        bottomLayout.setVisibility(View.VISIBLE);
        this.stockVo = stockVo;
        if (Functions.isNationalDebtStock(stockVo.getType(), this.stockVo.getMarketType())) {
            AppConfig.isSupportNationalDebt();
        }
        // Clearing accountCode and accountCode2 here makes the confirm dialog show the "no
        // shareholder account matched" toast until they are set again.
        this.exchangeType = this.accountCode = this.accountCode2 = null;
        updateSelfSelectButton();
        updateMarketType();
    }
    
    private boolean isHkMarket() {
        return Functions.isHkMarket(this.stockVo.getMarketType());
    }
    
    private boolean isCreditMode() {
        // Business types 5 to 8 are the credit variants. The button labels in bindStockInfo map
        // them as 5 guaranteed buy, 6 guaranteed sell, 7 financing buy and 8 short sell.
        return this.businessType == 5 || this.businessType == 6 || this.businessType == 7 || this.businessType == 8;
    }
    
    private boolean isNormalOrderMode() {
        return this.businessType == 1 || this.businessType == 2;
    }
    
    private boolean isSpecialSubType() {
        return "22".equals(this.exchangeType);
    }
    
    private boolean isNationalDebtAccount() {
        return AppConfig.isSupportKcbkzzTip() && Functions.safeString(this.pendingCode).equals("3");
    }
    
    private boolean isEntrustModeSell() {
        return this.selectedIndex == 11;
    }

    public void setTradeViewShowState(CheckedListener listener) {
        this.itemListener = listener;
    }
    
    /**
     * Builds the views lazily from rootLayout if they were never inflated, so callers may hide the
     * panel before it was first shown. The listener is told before the views change.
     */
    private void hideTradeView() {
        if (this.itemListener != null) {
            this.itemListener.onStateChanged(false);
        }
        if (this.contentLayout == null) {
            initViews(this.rootLayout);
        }
        this.contentLayout.setVisibility(View.GONE);
        this.bottomLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Requires stockVo and the inflated views to be set. The code must have at least two
     * characters, because the first two are dropped for display.
     */
    private void bindStockInfo() {
        this.nameView.setText(this.stockVo.getName());
        this.hintView2.setText(this.stockVo.getCode().substring(2));
        // The actual-days line is shown only when three things hold: the type is national debt,
        // actualDay is nonzero and the feature flag is on. Otherwise it stays hidden rather than
        // showing 0.
        if (!Functions.isNationalDebtType(this.stockVo.getType()) || this.actualDay == 0 || !AppConfig.isSupportNationalDebt()) {
            this.countView.setVisibility(GONE);
        } else {
            this.countView.setVisibility(VISIBLE);
            this.countView.setText("实际占款天数:" + this.actualDay + "天");
        }
        this.decimalLen = this.stockVo.getmDecimalLen();
        // The buy-side types 1, 5, 7, 9 and 12 get red styling. Every other type, including
        // unknown ones, falls through to the blue sell styling.
        if (this.businessType == 1 || this.businessType == 5 || this.businessType == 7 || this.businessType == 9 || this.businessType == 12) {
            this.totalView.setBackgroundResource(R.color.fest_trade_need_captial_buy);
            this.priceInput.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.quantityInput.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.btnEntrust2.setBackgroundResource(R.drawable.wt_button_buy);
            this.btnEntrust2.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
        } else {
            this.totalView.setBackgroundResource(R.color.fest_trade_need_captial_sell);
            this.priceInput.setBackgroundResource(R.drawable.wt_et_frame_blue);
            this.quantityInput.setBackgroundResource(R.drawable.wt_et_frame_blue);
            this.btnEntrust2.setBackgroundResource(R.drawable.wt_button_sell);
            this.btnEntrust2.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
        }
        // Choosing the price step control depends on two things: national-debt stocks with the
        // flag on, and special bonds on special accounts. Both use arrow steps (35 or 31).
        // Everything else uses the standard price buttons.
        if (AppConfig.isSupportNationalDebt() && Functions.isNationalDebtType(this.stockVo.getType())) {
            if (TradeUtils.isSpecialAccount()) {
                updatePriceArrows(35);
            } else if (this.businessType == 2) {
                // For a national-debt sell, exchange type "3" uses the same step as a special
                // account. Any other exchange type uses 31.
                if (TextUtils.equals(this.exchangeType, "3")) {
                    updatePriceArrows(35);
                } else {
                    updatePriceArrows(31);
                }
            } else {
                updatePriceButtons();
            }
        } else if (Functions.isSpecialBond(this.stockVo) && TradeUtils.isSpecialAccount()) {
            updatePriceArrows(31);
        } else {
            updatePriceButtons();
        }
        // Types 12 and 13 show the extra hint and info rows, red for 12 and blue for 13. Other
        // types leave those rows as they were, so earlier visibility is not undone here.
        if (this.businessType == 12) {
            this.hintLayout.setVisibility(VISIBLE);
            this.infoLayout.setVisibility(VISIBLE);
            this.hintLayout.setBackgroundResource(R.drawable.wt_button_buy);
            this.infoLayout.setBackgroundResource(R.drawable.wt_button_buy);
        }
        if (this.businessType == 13) {
            this.hintLayout.setVisibility(VISIBLE);
            this.infoLayout.setVisibility(VISIBLE);
            this.hintLayout.setBackgroundResource(R.drawable.wt_button_sell);
            this.infoLayout.setBackgroundResource(R.drawable.wt_button_sell);
        }
        // Types not listed, such as 3, 4 and 11, leave the button text unchanged from its previous
        // value.
        if (this.businessType == 1 || this.businessType == 9 || this.businessType == 12) {
            this.btnEntrust2.setText("买入");
        } else if (this.businessType == 2 || this.businessType == 10 || this.businessType == 13) {
            this.btnEntrust2.setText("卖出");
        } else if (this.businessType == 6) {
            this.btnEntrust2.setText("担保卖出");
        } else if (this.businessType == 5) {
            this.btnEntrust2.setText("担保买入");
        } else if (this.businessType == 8) {
            this.btnEntrust2.setText("融券卖出");
        } else if (this.businessType == 7) {
            this.btnEntrust2.setText("融资买入");
        }
    }
    
    private void openKlineIndicatorSetting() {
        Intent intent = new Intent();
        intent.setClass(this.context, SettingKlineIndicator.class);
        this.context.startActivity(intent);
    }
    
    /**
     * Depends on AppContext having a current activity. The soft-input mode is set on that
     * activity's window before the keyboard is hidden using the price field's token.
     */
    private void hideSoftInput() {
        com.android.dazhihui.push.AppContext.getInstance().getCurrentActivity().getWindow().setSoftInputMode(3);
        ((InputMethodManager) com.android.dazhihui.push.AppContext.getInstance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.priceInput.getWindowToken(), 0);
    }
    
    /**
     * Builds the "more" menu labels and a parallel icon table. moreMenuIcons[0][k] holds the dark
     * icon and moreMenuIcons[1][k] the light icon for item k, so both rows must match
     * moreMenuItems in length and order.
     */
    private void initMoreMenuIcons() {
        this.moreMenuItems = getResources().getStringArray(R.array.stock_bottom_more_menu);
        // && binds tighter than ||. The settings entry is removed either for non-HS stocks under
        // flag 8662, or whenever Youpin support is off, regardless of market.
        if (!this.stockVo.isHS() && AppConfig.getFlag() == 8662 || !getResources().getBoolean(R.bool.isSupportYoupin)) {
            int j;
            boolean hasItem = false;
            for (j = 0; j < this.moreMenuItems.length; j++) {
                if (this.moreMenuItems[j].equals(getResources().getString(R.string.stock_bottom_more_dpsz))) {
                    hasItem = true;
                }
            }
            if (hasItem) {
                // The new array is one shorter, which assumes the settings label appears exactly
                // once. For example, 6 labels with one match give 5 entries.
                String[] arr = new String[(this.moreMenuItems.length - 1)];
                int index = 0;
                for (j = 0; j < this.moreMenuItems.length; j++) {
                    if (!this.moreMenuItems[j].equals(getResources().getString(R.string.stock_bottom_more_dpsz))) {
                        arr[index] = this.moreMenuItems[j];
                        index++;
                    }
                }
                this.moreMenuItems = arr;
            }
        }
        // This is equivalent to new int[2][length]. Labels with no matching branch below keep icon
        // id 0 in both rows.
        this.moreMenuIcons = (int[][]) Array.newInstance(Integer.TYPE, new int[]{2, this.moreMenuItems.length});
        int k = 0;
        while (k < this.moreMenuItems.length) {
            if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_menu_share))) {
                this.moreMenuIcons[0][k] = R.drawable.icon_share_black;
                this.moreMenuIcons[1][k] = R.drawable.icon_share_white;
            } else if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_menu_yujing))) {
                this.moreMenuIcons[0][k] = R.drawable.icon_yujing_black;
                this.moreMenuIcons[1][k] = R.drawable.icon_yujing_white;
            } else if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_menu_xzzg))) {
                this.moreMenuIcons[0][k] = R.drawable.icon_robot_black;
                this.moreMenuIcons[1][k] = R.drawable.icon_robot_white;
            } else if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_menu_tzzm))) {
                this.moreMenuIcons[0][k] = R.drawable.icon_tjzzm_black;
                this.moreMenuIcons[1][k] = R.drawable.icon_tjzzm_white;
            } else if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_menu_hf))) {
                this.moreMenuIcons[0][k] = R.drawable.icon_hf_black;
                this.moreMenuIcons[1][k] = R.drawable.icon_hf_white;
            } else if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_cssz))) {
                // This entry uses the same light icon in both rows, so it does not change with the
                // theme.
                this.moreMenuIcons[0][k] = R.drawable.icon_cssz_light;
                this.moreMenuIcons[1][k] = R.drawable.icon_cssz_light;
            } else if (this.moreMenuItems[k].equals(getResources().getString(R.string.stock_bottom_more_dpsz))) {
                this.moreMenuIcons[0][k] = R.drawable.icon_set_black;
                this.moreMenuIcons[1][k] = R.drawable.icon_set_white;
            }
            k++;
        }
    }
    
    /**
     * Validates first, before building anything. Both accounts must be matched, and both price and
     * quantity must be non-empty, otherwise a toast is shown and no dialog opens. Only emptiness
     * is checked here, not the numeric format.
     */
    private void showEntrustConfirmDialog() {
        if (this.accountCode2 == null || this.accountCode == null) {
            showToast("未匹配到股东账号，无法进行交易。");
        } else if (this.quantityInput.getText().toString().length() == 0 || this.priceInput.getText().toString().length() == 0) {
            showToast("委托价格跟数量必须全部填写。");
        } else {
            String title;
            String code;
            // The dialog and its views are inflated once and reused. The click handlers read the
            // widget's fields at click time, so they always see the current stock, type and
            // account.
            if (this.confirmDialog == null) {
                this.confirmDialog = new Dialog(this.context);
                View view = LayoutInflater.from(this.context).inflate(R.layout.fest_trade_entrust_confirm_dialog, null);
                this.confirmDialog.requestWindowFeature(1);
                this.confirmDialog.getWindow().setContentView(view);
                this.confirmTitleView = (TextView) view.findViewById(R.id.tv_title);
                this.confirmAccountView = (TextView) view.findViewById(R.id.tv_account);
                this.confirmNameView = (TextView) view.findViewById(R.id.tv_stockname);
                this.accountText = (TextView) view.findViewById(R.id.tv_stockcode);
                this.confirmCountView = (TextView) view.findViewById(R.id.tv_count);
                this.confirmPriceView = (TextView) view.findViewById(R.id.tv_price);
                this.actualDaysView = (TextView) view.findViewById(R.id.tv_actual_day);
                this.btnAction = (Button) view.findViewById(R.id.btn_entrust);
                this.btnEntrust = (Button) view.findViewById(R.id.btn_cancel);
                this.nationalDebtLayout = (LinearLayout) view.findViewById(R.id.lay_nationalDebt);
                this.confirmHintView = (TextView) view.findViewById(R.id.tv_hint);
                this.chartContainer = (FrameLayout) view.findViewById(R.id.flInsideContent);
                this.btnAction.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        // Precedence is: the agreement must be ticked first. In the LOF case, the
                        // appropriateness flow starts only after the details dialog is confirmed,
                        // and then checks with "1". Every other path checks directly with null.
                        if (!StockBottomFastWidget.this.agreementSigned) {
                            StockBottomFastWidget.this.showMessageDialog("提示", "请阅读协议并打勾");
                        } else if (StockBottomFastWidget.this.isMarginSell && AppConfig.isSupportLofFundDetails() && AppConfig.isSupportGeneralEntrustLofFundDetails() && StockBottomFastWidget.this.businessType == 1) {
                            if (StockBottomFastWidget.this.appropriatenessDialog == null) {
                                // The cast requires the widget's context to be an Activity.
                                StockBottomFastWidget.this.appropriatenessDialog = new LofFundDetailsDialog((Activity) StockBottomFastWidget.this.context);
                            }
                            StockBottomFastWidget.this.appropriatenessDialog.showDetailsDialog(StockBottomFastWidget.this.nameView.getText().toString(), StockBottomFastWidget.this.hintView2.getText().toString(), new ConfirmDialogHelper.ConfirmListener() {
                                public void onListener() {
                                    AppropriatenessFlow.getInstance().startWithFields(StockBottomFastWidget.this.hintView2.getText().toString(), StockBottomFastWidget.this.nameView.getText().toString(), "1", "1", StockBottomFastWidget.this.accountCode, ConstantsSec.channelType, ConstantsSec.productType);
                                    StockBottomFastWidget.this.checkAppropriateness("1");
                                }
                            });
                        } else {
                            StockBottomFastWidget.this.checkAppropriateness(null);
                        }
                    }
                });
                this.btnEntrust.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        StockBottomFastWidget.this.confirmDialog.dismiss();
                    }
                });
            }
            // The agreement block applies only to buy types 1 and 5 on an account where
            // pendingCode is "3" and the tip flag is on.
            if ((this.businessType == 1 || this.businessType == 5) && isNationalDebtAccount()) {
                Object o = TradeUtils.getAgreementInfo(com.android.dazhihui.push.AppContext.getInstance().getCurrentActivity());
                // getAgreementInfo may return a non-empty String, which is shown as a hint, or a
                // String[]. Only a four-element array is used: two codes followed by two flags
                // that count as set only when equal to "1". Other lengths and types are ignored.
                if (!(o instanceof String) || TextUtils.isEmpty((String) o)) {
                    String[] codes;
                    if (o instanceof String[]) {
                        codes = (String[]) o;
                        if (codes.length == 4) {
                            this.nationalDebtCode1 = codes[0];
                            this.nationalDebtCode2 = codes[1];
                            this.nationalDebtFlag1 = codes[2].equals("1");
                            this.nationalDebtFlag2 = codes[3].equals("1");
                            showProtocolCheck(this.chartContainer);
                        }
                    }
                } else {
                    code = (String) o;
                    this.confirmHintView.setVisibility(VISIBLE);
                    this.confirmHintView.setText(code);
                }
            } else {
                // Outside that case, both the protocol area and the hint are hidden, so that state
                // from a previous national-debt order does not carry over.
                this.chartContainer.setVisibility(GONE);
                this.confirmHintView.setVisibility(GONE);
            }
            this.confirmAccountView.setText(this.accountCode2);
            this.confirmNameView.setText(this.stockVo.getName());
            this.accountText.setText(this.stockVo.getCode().substring(2));
            this.confirmCountView.setText(this.quantityInput.getText().toString());
            this.confirmPriceView.setText(this.priceInput.getText().toString());
            if (Functions.isNationalDebtStock(this.stockVo.getType(), this.stockVo.getMarketType()) && AppConfig.isSupportNationalDebt()) {
                this.nationalDebtLayout.setVisibility(VISIBLE);
                // An actualDay of 0 is shown as "--" rather than "0天".
                this.actualDaysView.setText(new StringBuilder().append(this.actualDay == 0 ? "--" : Integer.valueOf(this.actualDay)).append("天").toString());
            } else {
                this.nationalDebtLayout.setVisibility(GONE);
            }
            // The title and confirm label follow the same type groups as the main button. An
            // unknown type leaves both empty, but the dialog is still shown.
            if (this.businessType == 1 || this.businessType == 9 || this.businessType == 12) {
                title = "委托买入确认";
                code = "确认买入";
            } else if (this.businessType == 2 || this.businessType == 10 || this.businessType == 13) {
                title = "委托卖出确认";
                code = "确认卖出";
            } else if (this.businessType == 5) {
                title = "担保品买入确认";
                code = "确认买入";
            } else if (this.businessType == 6) {
                title = "担保品卖出确认";
                code = "确认卖出";
            } else if (this.businessType == 7) {
                title = "融资买入确认";
                code = "确认买入";
            } else if (this.businessType == 8) {
                title = "融券卖出确认";
                code = "确认卖出";
            } else {
                code = "";
                title = "";
            }
            // The confirm button colour uses the same buy set (1, 5, 7, 9, 12) as bindStockInfo,
            // so the two stay consistent.
            if (this.businessType == 1 || this.businessType == 5 || this.businessType == 7 || this.businessType == 9 || this.businessType == 12) {
                this.btnAction.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
                this.btnAction.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            } else {
                this.btnAction.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
                this.btnAction.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            }
            this.confirmTitleView.setText(title);
            this.btnAction.setText(code);
            this.confirmDialog.show();
        }
    }
}
