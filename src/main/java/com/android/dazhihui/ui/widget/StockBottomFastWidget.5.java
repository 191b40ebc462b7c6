package com.android.dazhihui.ui.widget;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.client.trade.AccountManager;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.hk.HkNoticeDialog;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.SelfGroupStockManage;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.FileLogger;
import com.android.dazhihui.util.Functions;

// Bottom bar of the stock screen: quick trade buttons, price and quantity controls,
// self-stock toggling and sharing.
public class StockBottomFastWidget extends RelativeLayout implements View.OnClickListener, ResponseListener,
        IRequestAdapterListener, AccountManager.AccountChangeListener, BackgroundTimer.BackgroundListener,
        KeyboardPanel.KeyboardListener, MinChartDetailSwitchView.MinChartSwitchListener,
        NetworkManager.NetworkListener, DpIndexFrameWidget.DpIndexListener, AppropriatenessFlow.FlowListener {
    private TextView dateView;
    private PopupWindow accountPopup;
    private ChangeFaceListener themeListener;
    private ActionListener dismissListener;
    private int businessType;
    private TextView buyLabel;
    private StockVo stockVo;
    private TextView priceHintText;
    private TextView sellLabel;
    private String exchangeType;
    private ImageView arrowView;
    private String quantityText;
    private ImageView downView;
    private ImageView closeView;
    private ImageView arrowView2;
    private ImageView ivLargeB;
    private View divideLine1;
    private View divideLine2;
    private View bottomDivider;
    private LinearLayout accountLayout;
    private TextView accountText;
    private Toast toast;
    private Context context;
    RelativeLayout rootLayout;
    private LinearLayout bottomLayout;
    private ImageView ivRefresh;
    private Button btnAction;
    private TextView dpNameText;
    private Button btnEntrust;
    private TextView changeView;
    private DpIndexFrameWidget dpIndexWidget;
    private LinearLayout contentLayout;
    private int actualDay;
    private Dialog dialog;
    private EditText priceInput;
    private TextView tvLimitUp;
    private TextView downLimitText;
    private EditText quantityInput;
    private RelativeLayout headerLayout;
    private RelativeLayout buttonBar;
    private int selectedIndex = 0;
    private String[] sellTypes = new String[]{"担保卖出", "融券卖出"};
    int decimalLenDefault = 2;
    private String refPrice = "0";
    private String defaultRatio = "0";
    private TradeRequest cancelRequest = null;

    /**
     * Callback fired by the refresh button; it is held in dismissListener and only invoked when a
     * listener has been set.
     */
    public interface ActionListener {
        void onAction();
    }

    /**
     * Receives the new LookFace when the theme is switched from the bottom bar.
     */
    public interface ChangeFaceListener {
        void onChangeFace(LookFace lookFace);
    }

    /**
     * Dispatches every click in the bar by view id; the order of the else-if branches matters
     * because several trade branches test overlapping conditions and only the first match runs.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_dpindex) {
            this.dpIndexWidget.toggleIndex();
        } else if (id == R.id.trade_account_layout) {
            showAccountPopup();
        } else if (id == R.id.entrust_set_layout) {
            switchAccount(true, null, null);
            if (this.accountPopup.isShowing()) {
                this.accountPopup.dismiss();
            }
        } else if (id == R.id.btn_buy) {
            // With a trade login, tradeType picks the flow: 1 goes through credit checks, 0 opens
            // an in-place panel, 2 shows the option warning; without a login the trade screen is
            // opened directly.
            if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 1) {
                // Full quota, entrust-mode sell and HK market all go through the credit warning
                // first instead of straight to the trade type choice.
                if (isFullQuota() || isEntrustModeSell() || isHkMarket()) {
                    showCreditWarning(id);
                } else {
                    showTradeTypePopup();
                }
            } else if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0) {
                if (isFullQuota() || isEntrustModeSell()) {
                    // Panel codes pair up by side: 9/10 for full quota or entrust-mode sell, 12/13
                    // for the special market, 1/2 otherwise, buy first.
                    showPanel(9);
                } else if (Functions.isSpecialMarket(this.stockVo.getMarketType())) {
                    showPanel(12);
                } else {
                    showPanel(1);
                }
            } else if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 2) {
                showOptionWarning(id);
            } else if ((AppConfig.useNormalTradeEntry() && isFullQuota()) || isEntrustModeSell()) {
                // Every openTrade call passes the code with its first two characters dropped, so
                // stockVo must hold a code of at least two characters or substring throws.
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 0);
            } else if (!isFullQuota() && !isEntrustModeSell()) {
                int tradeWinType = 0;
                // HK buys pick window 53 for a Shanghai code and 55 otherwise; the sell side
                // mirrors this with 54 and 56.
                if (isHkMarket()) {
                    if (Functions.isShanghaiCode(this.stockVo.getCode())) {
                        tradeWinType = 53;
                    } else {
                        tradeWinType = 55;
                    }
                }
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, tradeWinType);
            } else {
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 34);
            }
        } else if (id == R.id.btn_sell) {
            if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 1) {
                if (isFullQuota() || isEntrustModeSell() || isHkMarket()) {
                    showCreditWarning(id);
                } else {
                    showBuySellMenu();
                }
            } else if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 0) {
                if (isFullQuota() || isEntrustModeSell()) {
                    showPanel(10);
                } else if (Functions.isSpecialMarket(this.stockVo.getMarketType())) {
                    showPanel(13);
                } else {
                    showPanel(2);
                }
            } else if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 2) {
                showOptionWarning(id);
            } else if ((AppConfig.useNormalTradeEntry() && isFullQuota()) || isEntrustModeSell()) {
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 1);
            } else if (isFullQuota()) {
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 35);
            } else if (isHkMarket()) {
                int sellType;
                if (Functions.isShanghaiCode(this.stockVo.getCode())) {
                    sellType = 54;
                } else {
                    sellType = 56;
                }
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, sellType);
            } else {
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 1);
            }
        } else if (id == R.id.btn_cancel) {
            // Cancel uses window 36 only for full quota without the normal trade entry; every
            // other case uses window 2.
            if (isFullQuota() && !AppConfig.useNormalTradeEntry()) {
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 36);
            } else {
                TradeUtils.openTrade(this.context, 1, this.stockVo.getCode().substring(2), null, 2);
            }
        } else if (id == R.id.img_close) {
            hideTradeView();
        } else if (id == R.id.img_price_down) {
            // Price down is ignored while the price field is empty; stepping below the smallest
            // tick writes "0" rather than a negative price.
            if (this.priceInput.getText().toString() != null && !this.priceInput.getText().toString().equals("")) {
                double dPrice = DrawUtils.parseDoubleSafe(this.priceInput.getText().toString());
                // National debt steps depend on the price mode: 0.005 with three-decimal prices,
                // 0.005 or 0.001 for businessType 2 by exchangeType "3", otherwise one tick of
                // decimalLenDefault.
                if (AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(this.stockVo.getType())) {
                    if (TradeUtils.useThreeDecimals()) {
                        if (dPrice > 0.0d) {
                            // The result goes through "0.000" formatting and then a float, so
                            // trailing zeros are dropped; for example 1.000 - 0.005 gives "0.995"
                            // and 0.005 - 0.005 gives "0".
                            float price = Functions.parseFloat(DrawUtils.formatNumber(dPrice - 0.005d, "0.000"));
                            this.priceInput.setText(!(price <= 0.0f) ? "" + price : "0");
                        } else {
                            this.priceInput.setText("0");
                        }
                    } else if (this.businessType == 2) {
                        if (dPrice > 0.0d) {
                            if (TextUtils.equals(this.exchangeType, "3")) {
                                float price = Functions.parseFloat(DrawUtils.formatNumber(dPrice - 0.005d, "0.000"));
                                this.priceInput.setText(!(price <= 0.0f) ? "" + price : "0");
                            } else {
                                float price = Functions.parseFloat(DrawUtils.formatNumber(dPrice - 0.001d, "0.000"));
                                this.priceInput.setText(!(price <= 0.0f) ? "" + price : "0");
                            }
                        } else {
                            this.priceInput.setText("0");
                        }
                    } else if (dPrice > 0.001d && this.decimalLenDefault == 3) {
                        this.priceInput.setText(DrawUtils.formatNumber(dPrice - 0.001d, "0.000"));
                    } else if (dPrice > 0.01d && this.decimalLenDefault == 2) {
                        this.priceInput.setText(DrawUtils.formatNumber(dPrice - 0.01d, "0.00"));
                    } else {
                        this.priceInput.setText("0");
                    }
                } else if (Functions.isFundStock(this.stockVo) && TradeUtils.useThreeDecimals()) {
                    if (dPrice > 0.0d) {
                        float price = Functions.parseFloat(DrawUtils.formatNumber(dPrice - 0.001d, "0.000"));
                        this.priceInput.setText(Functions.formatDecimal(!(price <= 0.0f) ? "" + price : "0", 3, new int[0]));
                    } else {
                        this.priceInput.setText("0");
                    }
                } else if (dPrice > 0.001d && this.decimalLenDefault == 4) {
                    this.priceInput.setText(DrawUtils.formatNumber(dPrice - 1.0E-4d, "0.0000"));
                } else if (dPrice > 0.001d && this.decimalLenDefault == 3) {
                    this.priceInput.setText(DrawUtils.formatNumber(dPrice - 0.001d, "0.000"));
                } else if (dPrice > 0.01d && this.decimalLenDefault == 2) {
                    this.priceInput.setText(DrawUtils.formatNumber(dPrice - 0.01d, "0.00"));
                } else {
                    this.priceInput.setText("0");
                }
            }
        } else if (id == R.id.img_price_up) {
            // Price up on an empty field starts from one tick of the current price mode instead of
            // from zero.
            if (this.priceInput.getText().toString() != null && !this.priceInput.getText().toString().equals("")) {
                double dPrice2 = DrawUtils.parseDoubleSafe(this.priceInput.getText().toString());
                if (AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(this.stockVo.getType())) {
                    if (TradeUtils.useThreeDecimals()) {
                        this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.005d, "0.000"));
                    } else if (this.businessType == 2) {
                        if (TextUtils.equals(this.exchangeType, "3")) {
                            this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.005d, "0.000"));
                        } else {
                            this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.001d, "0.000"));
                        }
                    } else if (this.decimalLenDefault == 3) {
                        this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.001d, "0.000"));
                    } else {
                        this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.01d, "0.00"));
                    }
                } else if (Functions.isFundStock(this.stockVo) && TradeUtils.useThreeDecimals()) {
                    this.priceInput.setText(Functions.formatDecimal(DrawUtils.formatNumber(dPrice2 + 0.001d, "0.000"), 3, new int[0]));
                } else if (this.decimalLenDefault == 4) {
                    this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 1.0E-4d, "0.0000"));
                } else if (this.decimalLenDefault == 3) {
                    this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.001d, "0.000"));
                } else {
                    this.priceInput.setText(DrawUtils.formatNumber(dPrice2 + 0.01d, "0.00"));
                }
            } else if (AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(this.stockVo.getType())) {
                if (TradeUtils.useThreeDecimals()) {
                    this.priceInput.setText("0.005");
                } else if (this.businessType == 2) {
                    if (TextUtils.equals(this.exchangeType, "3")) {
                        this.priceInput.setText("0.005");
                    } else {
                        this.priceInput.setText("0.001");
                    }
                } else if (this.decimalLenDefault == 3) {
                    this.priceInput.setText("0.001");
                } else {
                    this.priceInput.setText("0.01");
                }
            } else if (Functions.isFundStock(this.stockVo) && TradeUtils.useThreeDecimals()) {
                this.priceInput.setText("0.001");
            } else if (this.decimalLenDefault == 4) {
                // Unlike the other branches this sets the literal "1.0E-4" rather than a formatted
                // "0.0001".
                this.priceInput.setText("1.0E-4");
            } else if (this.decimalLenDefault == 3) {
                this.priceInput.setText("0.001");
            } else {
                this.priceInput.setText("0.01");
            }
        } else if (id == R.id.ll_add_price) {
            // The ratio buttons only act once refPrice and defaultRatio have been set away from
            // "0"; an empty or "--" price field counts as 0.
            if (!this.refPrice.equals("0") && !this.defaultRatio.equals("0")) {
                String refPriceStr = "0";
                if (!(this.priceInput.getText().toString().equals("") || this.priceInput.getText().toString().equals("--"))) {
                    refPriceStr = this.priceInput.getText().toString();
                }
                // refreshRatio runs before the sum, so the step added is the ratio for this
                // direction (1 up, 2 down).
                refreshRatio(1);
                String refPriceStr2 = sumDecimal(refPriceStr, this.defaultRatio).toString();
                this.priceInput.setText(refPriceStr2);
                this.priceInput.setSelection(refPriceStr2.length());
            }
        } else if (id == R.id.ll_reduce_price) {
            if (!this.refPrice.equals("0") && !this.defaultRatio.equals("0")) {
                String refPriceStr = "0";
                if (!(this.priceInput.getText().toString().equals("") || this.priceInput.getText().toString().equals("--"))) {
                    refPriceStr = this.priceInput.getText().toString();
                }
                refreshRatio(2);
                String refPriceStr2 = subtractPrices(refPriceStr, this.defaultRatio).toString();
                // A negative result is shown as zero
                String newPrice = "0";
                if (!(Float.parseFloat(refPriceStr2) < 0.0f)) {
                    newPrice = refPriceStr2;
                }
                this.priceInput.setText(newPrice);
                this.priceInput.setSelection(newPrice.length());
            }
        } else if (id == R.id.ll_zt) {
            // The limit-up and limit-down buttons do nothing while the label shows "" or the "--"
            // placeholder.
            if (!(this.tvLimitUp.getText().toString().equals("") || this.tvLimitUp.getText().toString().equals("--"))) {
                // Fund and bond prices are reformatted to three decimals only when three-decimal
                // prices are on; otherwise the limit text is copied as shown.
                if ((!Functions.isFundStock(this.stockVo) && !Functions.isBondStock(this.stockVo)) || !TradeUtils.useThreeDecimals()) {
                    this.priceInput.setText(this.tvLimitUp.getText().toString());
                    this.priceInput.setSelection(this.tvLimitUp.getText().toString().length());
                } else {
                    this.priceInput.setText(Functions.formatDecimal(this.tvLimitUp.getText().toString(), 3, new int[0]));
                    this.priceInput.setSelection(this.priceInput.getText().toString().length());
                }
            }
        } else if (id == R.id.ll_dt) {
            if (!(this.downLimitText.getText().toString().equals("") || this.downLimitText.getText().toString().equals("--"))) {
                if ((!Functions.isFundStock(this.stockVo) && !Functions.isBondStock(this.stockVo)) || !TradeUtils.useThreeDecimals()) {
                    this.priceInput.setText(this.downLimitText.getText().toString());
                    this.priceInput.setSelection(this.downLimitText.getText().toString().length());
                } else {
                    this.priceInput.setText(Functions.formatDecimal(this.downLimitText.getText().toString(), 3, new int[0]));
                    this.priceInput.setSelection(this.priceInput.getText().toString().length());
                }
            }
        } else if (id == R.id.btn_qc) {
            // Full quantity is copied as is for special subtypes, transfer-way full quota or
            // entrust sells, and businessType 2, 6 or 10; otherwise it is rounded down to whole
            // lots of 100, for example 1234 becomes 1200.
            if (this.quantityText != null && !this.quantityText.equals("")) {
                if (isSpecialSubType() || ((isFullQuota() || isEntrustModeSell()) && isTransferWayEnabled())) {
                    this.quantityInput.setText(this.quantityText);
                } else if (this.businessType == 2 || this.businessType == 6 || this.businessType == 10) {
                    this.quantityInput.setText(this.quantityText);
                } else if (!TextUtils.isEmpty(this.quantityText) && !TextUtils.equals(this.quantityText, "--")) {
                    // A quantity that is not an integer is only logged and leaves the input
                    // unchanged.
                    try {
                        int iCount = Integer.parseInt(this.quantityText);
                        this.quantityInput.setText("" + (iCount / 100) * 100);
                    } catch (Exception ex) {
                        FileLogger.logException("StockBottomFastWidget", ex);
                    }
                }
            }
        } else if (id == R.id.btn_bc) {
            if (this.quantityText != null && !this.quantityText.equals("")) {
                // Half and third of the available quantity; in the default case the division keeps
                // whole lots, for example 1000 / 200 * 100 = 500 and 1000 / 300 * 100 = 300.
                int quantity = DataUtils.parseIntSafe(this.quantityText);
                if (isSpecialSubType()) {
                    this.quantityInput.setText("" + scaleVolume(quantity, 2));
                } else if ((isFullQuota() || isEntrustModeSell()) && isTransferWayEnabled()) {
                    this.quantityInput.setText("" + scaleValue(quantity, 2));
                } else {
                    this.quantityInput.setText("" + (quantity / 200) * 100);
                }
            }
        } else if (id == R.id.btn_sc) {
            if (this.quantityText != null && !this.quantityText.equals("")) {
                int quantity = DataUtils.parseIntSafe(this.quantityText);
                if (isSpecialSubType()) {
                    this.quantityInput.setText("" + scaleVolume(quantity, 3));
                } else if ((isFullQuota() || isEntrustModeSell()) && isTransferWayEnabled()) {
                    this.quantityInput.setText("" + scaleValue(quantity, 3));
                } else {
                    this.quantityInput.setText("" + (quantity / 300) * 100);
                }
            }
        } else if (id == R.id.btn_entrust) {
            showEntrustConfirmDialog();
        } else if (id == R.id.btn_zx) {
            // With multiple self groups the toggle happens in place only for a single group;
            // otherwise the group manage screen opens to choose groups.
            if (AppConfig.isSelfGrouping()) {
                if (SelfGroupManager.getInstance().isSingleGroup()) {
                    if (SelfGroupManager.getInstance().isStockInSelectedGroup(this.stockVo.getCode())) {
                        SelfGroupManager.getInstance().removeStock(this.stockVo.getCode());
                        showCustomToast("删除自选股成功");
                    } else {
                        // A full group blocks the add and shows the max tip instead of adding.
                        if (SelfGroupManager.getInstance().isGroupFull()) {
                            showToast(getResources().getString(R.string.self_group_first_max_tip));
                        } else {
                            SelfGroupManager.getInstance().addStock(this.stockVo.getCode(), this.stockVo.getName());
                            showCustomToast("加入自选股成功");
                        }
                    }
                    updateSelfSelectButton();
                } else {
                    SelfGroupStockManage.start(getContext(), this.stockVo.getCode(), this.stockVo.getName());
                }
            } else {
                if (SelfSelectedStockManager.getInstance().exitSelfStock(this.stockVo.getCode())) {
                    SelfSelectedStockManager.getInstance().removeSelfStock(this.stockVo.getCode());
                    showCustomToast("删除自选股成功");
                } else if (SelfSelectedStockManager.getInstance().addSelfStock(this.stockVo.getCode(), this.stockVo.getName())) {
                    showCustomToast("加入自选股成功");
                }
                updateSelfSelectButton();
            }
        } else if (id == R.id.btn_more) {
            showMoreMenu();
        } else if (id == R.id.btn_yj) {
            openMessageWarn();
        } else if (id == R.id.btn_refresh) {
            if (this.dismissListener != null) {
                this.dismissListener.onAction();
            }
        } else if (id == R.id.btn_share) {
            toggleSharePopup();
        } else if (id == R.id.btn_hf) {
            toggleTheme();
        } else if (id == R.id.btn_sm) {
            new HkNoticeDialog(getContext()).show();
        } else if (id == R.id.shareWeixing) {
            // Both share targets use redirect 5037; the "friend" flag tells them apart, false for
            // the chat share and true for the moments share.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("friend", false);
            bundle.putBoolean("current", true);
            intent.putExtras(bundle);
            RedirectUtil.resolveIntent(new RedirectServiceData(this.context, intent, 5037));
        } else if (id == R.id.sharePengyou) {
            Intent intent2 = new Intent();
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("friend", true);
            bundle2.putBoolean("current", true);
            intent2.putExtras(bundle2);
            RedirectUtil.resolveIntent(new RedirectServiceData(this.context, intent2, 5037));
        } else if (id != R.id.shareWeiBo && id == R.id.cancelView) {
            toggleSharePopup();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BackgroundTimer.getInstance(getContext()).setBackgroundListener((BackgroundTimer.BackgroundListener) null);
    }

    /**
     * The request methods forward to requestAdapter so this widget's network requests are handled
     * in one place.
     */
    @Override
    public void registRequestListener(NetRequest request) {
        this.requestAdapter.registRequestListener(request);
    }

    @Override
    public void removeRequest(NetRequest request) {
        this.requestAdapter.removeRequest(request);
    }

    @Override
    public void sendRequest(NetRequest request) {
        this.requestAdapter.sendRequest(request);
    }

    /**
     * Stores the trading day value supplied by the owner screen.
     */
    public void setActualDay(int day) {
        this.actualDay = day;
    }

    @Override
    public void setAutoRequest(NetRequest request) {
        this.requestAdapter.setAutoRequest(request);
    }

    public void setChangeFaceListener(ChangeFaceListener l) {
        this.themeListener = l;
    }

    public void setRefreshListener(ActionListener l) {
        this.dismissListener = l;
    }
}
