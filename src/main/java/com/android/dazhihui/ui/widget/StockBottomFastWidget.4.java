package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.core.account.AccountChangeListener;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import java.lang.reflect.Method;

public class StockBottomFastWidget extends RelativeLayout implements
        View.OnClickListener, ResponseListener, IRequestAdapterListener,
        AccountChangeListener, BackgroundTimer.BackgroundListener, TradeKeyboard.KeyboardListener,
        MinChartDetailSwitchView.MinChartSwitchListener,
        NetworkManager.NetworkListener, DpIndexFrameWidget.DpIndexListener,
        AppropriatenessFlow.FlowListener {

    private String pendingCode;
    private TextView tvTitle;
    private TextView tvLimitUp;
    private TextView downLimitText;
    private ImageView ivBuy;
    private ImageView ivSale;
    private ImageView arrowIcon;
    private ImageView buyPriceUp;
    private ImageView buyPriceDown;
    private EditText buyPriceText;
    private TextView tvInfoText;
    private RelativeLayout footerLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout headerLayout;
    RelativeLayout rootLayout;
    private LinearLayout accountLayout;
    private FrameLayout chartContainer;
    private DpIndexFrameWidget dpIndexWidget;
    private String[] hkMenuItems;
    private int selectedIndex = 0;
    private String[] sellTypes = new String[]{"担保卖出", "融券卖出"};
    private Dialog dialog;
    private Dialog backDialog;
    private Context context;
    private TextView tvTip;
    private TextView backTip;
    private Button tipSureButton;
    private Button btnEntrust;
    private StockVo stockVo;
    private String accountCode;
    private String accountCode2;
    private String exchangeType;
    private int availableCount;
    private String quantityText;
    private int callCount;
    private int businessType;
    private String extraInfo = "";
    private boolean isMarginSell = false;

    private TradeRequest buyInfoRequest = null;
    private TradeRequest cancelRequest = null;
    private Button backSureButton;
    private Button backCancelButton;
    private TradeRequest entrustRequest = null;
    private TradeRequest creditRequest;
    private TradeRequest depthRequest;
    private TradeRequest orderRequest;

    /**
     * Stops the system keyboard from appearing on focus, so that input goes through the in-app
     * keyboard.
     */
    private void setInputType(final EditText editText) {
        // On API 10 and below an input type of 0 is the only way to do this.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(0);
        } else {
            // Sets the soft input mode on the current activity's window, so getCurrentActivity
            // must not be null here.
            AppContext.getInstance().getCurrentActivity().getWindow().setSoftInputMode(3);
            Method method = null;
            try {
                // Tries the public method name first, then the older hidden name. If neither is
                // found, method stays null.
                method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            } catch (Exception e) {
                try {
                    method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                } catch (NoSuchMethodException ignored) {
                    // neither method exists; falls back to setInputType below
                }
            }
            if (method != null) {
                method.setAccessible(false);
                try {
                    method.invoke(editText, false);
                } catch (Exception e) {
                    // If the reflective call fails, it falls back to input type 0, the same as
                    // when no method was found.
                    editText.setInputType(0);
                }
            } else {
                editText.setInputType(0);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event counts as user activity and resumes the background timer before the event
        // is dispatched.
        BackgroundTimer.getInstance(this.context).resume();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events resume the timer in the same way.
        BackgroundTimer.getInstance(this.context).resume();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // A null response is ignored, and handleResponse2 is not called for it.
        if (response == null) {
            return;
        }
        int i;
        // Each branch matches the response by request identity, so a reply to a request that has
        // since been replaced by a newer one falls through all branches. Any early return below
        // also skips handleResponse2 at the end of this method.
        if (request == this.cancelRequest) {
            CryptoPacket cp = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cp, this.context)) {
                TradePacket pk = TradePacket.parse(cp.getPayload());
                if (!pk.isOk()) {
                    return;
                }
                // The market code is read from the same field as the code read further down.
                this.exchangeType = pk.getString(0, "1021");
                this.stockVo.setMarket(this.exchangeType);
                // The price arrows change only in national debt mode, when not in simple mode.
                if (AppConfig.isSupportNationalDebt() && Functions.isNationalDebt(this.stockVo.getType())) {
                    if (!TradeUtils.isSimpleMode()) {
                        if (this.businessType == 2) {
                            if (TextUtils.equals(this.exchangeType, "3")) {
                                updatePriceArrows(35);
                            } else {
                                updatePriceArrows(31);
                            }
                        } else {
                            updatePriceButtons();
                        }
                    }
                }

                String code = pk.getString(0, "1021");
                // Buy info is requested before the account lookup, using the same code.
                if (isNormalOrderMode() || isCreditMode()) {
                    requestBuyInfo(code);
                }
                if (TradeUtils.accounts != null) {
                    boolean found = false;
                    // 按市场查找股东账号，优先取标记为"1"的一项
                    for (i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                        if (TradeUtils.accounts[i][0].equals(code)) {
                            if (TradeUtils.accounts[i][2] == null || !TradeUtils.accounts[i][2].equals("1")) {
                                this.accountCode = TradeUtils.accounts[i][0];
                                this.accountCode2 = TradeUtils.accounts[i][1];
                                found = true;
                            } else {
                                this.accountCode = TradeUtils.accounts[i][0];
                                this.accountCode2 = TradeUtils.accounts[i][1];
                                found = true;
                                break;
                            }
                        }
                    }
                    // 市场"22"未找到账号时改用市场"3"的账号
                    if (!found && ("22".equals(this.exchangeType))) {
                        for (int j = (TradeUtils.accounts.length - 1); j >= 0; j--) {
                            if ("3".equals(TradeUtils.accounts[j][0])) {
                                if (TradeUtils.accounts[j][2] == null || !TradeUtils.accounts[j][2].equals("1")) {
                                    this.accountCode = TradeUtils.accounts[j][0];
                                    this.accountCode2 = TradeUtils.accounts[j][1];
                                } else {
                                    this.accountCode = TradeUtils.accounts[j][0];
                                    this.accountCode2 = TradeUtils.accounts[j][1];
                                    break;
                                }
                            }
                        }
                    }
                }

                String buyPrice = pk.getString(0, "1156");
                String buyHint = pk.getString(0, "1167");
                String sellPrice = pk.getString(0, "1178");
                String sellHint = pk.getString(0, "1181");
                String maxPrice = pk.getString(0, "1172");
                String minPrice = pk.getString(0, "1173");
                // Under this flag, quote data from the stock overrides the prices in the reply
                // whenever it is present.
                if (AppConfig.getFlag() == 8661 && stockVo != null) {
                    int digits = 2;
                    // Length above 5 is needed because indexes up to 5 are read. Digits default to
                    // 2 when the array is missing or too short.
                    if (stockVo.getmData2939() != null && stockVo.getmData2939().length > 5) {
                        digits = stockVo.getmData2939()[1];
                        maxPrice = formatPrice(stockVo.getmData2939()[4], digits);
                        minPrice = formatPrice(stockVo.getmData2939()[5], digits);
                        sellPrice = formatPrice(stockVo.getmData2939()[3], digits);
                    }
                    // Length above 4 keeps length / 2 - 2 at zero or more. For example, with
                    // length 10 the buy price comes from index 5 and the hint from index 3.
                    if (stockVo.get2940DealsData() != null && stockVo.get2940DealsData().length > 4) {
                        buyPrice = formatPrice(
                                stockVo.get2940DealsData()[stockVo.get2940DealsData().length / 2],
                                digits);
                        buyHint = formatPrice(
                                stockVo.get2940DealsData()[stockVo.get2940DealsData().length / 2 - 2],
                                digits);
                        sellHint = formatPrice(
                                stockVo.getZxj(), digits);
                    }
                }
                // For the special subtype a zero limit is shown as it is. Every other type shows
                // "--" for both empty and zero.
                if (isSpecialSubType()) {
                    if (TextUtils.isEmpty(maxPrice)) {
                        this.tvLimitUp.setText("--");
                    } else {
                        this.tvLimitUp.setText(maxPrice);
                    }
                    if (TextUtils.isEmpty(minPrice)) {
                        this.downLimitText.setText("--");
                    } else {
                        this.downLimitText.setText(minPrice);
                    }
                } else {
                    if (TextUtils.isEmpty(maxPrice)
                            || DataUtils.parseDoubleSafe(maxPrice) == 0.0) {
                        this.tvLimitUp.setText("--");
                    } else {
                        this.tvLimitUp.setText(maxPrice);
                    }
                    if (TextUtils.isEmpty(minPrice)
                            || DataUtils.parseDoubleSafe(minPrice) == 0.0) {
                        this.downLimitText.setText("--");
                    } else {
                        this.downLimitText.setText(minPrice);
                    }
                }
                setPriceText(buyPrice, buyHint, sellPrice, sellHint);
                // Runs only when no account matched. It falls back to the first account, or to an
                // empty second code with the market code when the list is null or empty.
                if (this.accountCode2 == null) {
                    if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
                        this.accountCode2 = "";
                        this.accountCode = code;
                    } else {
                        this.accountCode2 = TradeUtils.accounts[0][1];
                        this.accountCode = TradeUtils.accounts[0][0];
                    }
                }
                // UI refresh is posted through the handler, not done inline. The other branch that
                // sends message 2 does the same.
                this.uiHandler.sendEmptyMessage(2);
            }
        } else if (request == this.creditRequest) {
            CryptoPacket cp = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cp, this.context)) {
                TradePacket pk = TradePacket.parse(cp.getPayload());
                if (!pk.isOk()) {
                    return;
                }
                this.exchangeType = pk.getString(0, "1021");
                this.stockVo.setMarket(this.exchangeType);
                String code = pk.getString(0, "1021");
                if (TradeUtils.accounts != null) {
                    for (i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                        if (TradeUtils.accounts[i][0].equals(code)) {
                            if (TradeUtils.accounts[i][2] == null || !TradeUtils.accounts[i][2].equals("1")) {
                                this.accountCode = TradeUtils.accounts[i][0];
                                this.accountCode2 = TradeUtils.accounts[i][1];
                            } else {
                                this.accountCode = TradeUtils.accounts[i][0];
                                this.accountCode2 = TradeUtils.accounts[i][1];
                                break;
                            }
                        }
                    }
                }
                parseOrderInfo(pk);
                String buyPrice = pk.getString(0, "1156");
                String buyHint = pk.getString(0, "1167");
                String sellPrice = pk.getString(0, "1178");
                String sellHint = pk.getString(0, "1181");
                setPriceText(buyPrice, buyHint, sellPrice, sellHint);
                // Prices are filled from quote data only when the buy price box is still empty, so
                // a price the user already entered is never overwritten.
                if (TextUtils.isEmpty(this.buyPriceText.getText().toString())) {
                    int[] array = this.stockVo.get2940DealsData();
                    int digits = 2;
                    if (this.stockVo.getmData2939() != null && this.stockVo.getmData2939().length > 5) {
                        digits = this.stockVo.getmData2939()[1];
                        sellPrice = formatPrice(this.stockVo.getmData2939()[3],
                                digits);
                    }
                    if (array != null && array.length > 4) {
                        // The same middle-element rule as above applies, with length above 4
                        // guarding the minus 2 index.
                        buyPrice = formatPrice(array[array.length / 2], digits);
                        buyHint = formatPrice(array[array.length / 2 - 2],
                                digits);
                        sellHint = formatPrice(stockVo.getZxj(), digits);
                    }
                    setPriceText(buyPrice, buyHint, sellPrice, sellHint);
                }
                // Same fallback as above: first account, or an empty code when there are no
                // accounts.
                if (this.accountCode2 == null) {
                    if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
                        this.accountCode2 = "";
                        this.accountCode = code;
                    } else {
                        this.accountCode2 = TradeUtils.accounts[0][1];
                        this.accountCode = TradeUtils.accounts[0][0];
                    }
                }
                this.uiHandler.sendEmptyMessage(2);
            }
        } else if (request == this.depthRequest) {
            CryptoPacket cp = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cp, this.context)) {
                TradePacket pk = TradePacket.parse(cp.getPayload());
                if (!pk.isOk()) {
                    return;
                }
                // The request tag must hold an Integer menu id, or this cast fails.
                int menuID = (Integer) request.getTag();
                // The counter is bumped before the data is cached, and only for replies that pass
                // the isOk check.
                this.callCount++;
                cacheMenuData(pk, menuID);
            }
        } else if (request == this.orderRequest) {
            CryptoPacket cp = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cp, this.context)) {
                TradePacket pk = TradePacket.parse(cp.getPayload());
                if (!pk.isOk()) {
                    return;
                }
                // An empty reply shows "0". For a businessType not listed below, quantityText
                // keeps its previous value.
                if (pk.getRowCount() == 0) {
                    this.quantityText = "0";
                } else {
                    if (this.businessType == 1
                            || this.businessType == 2
                            || this.businessType == 5
                            || this.businessType == 6) {
                        this.quantityText = pk.getString(0, "1061");
                    } else if (this.businessType == 8
                            || this.businessType == 7
                            || this.businessType == 9
                            || this.businessType == 10
                            || this.businessType == 13
                            || this.businessType == 12) {
                        this.quantityText = pk.getString(0, "1462");
                    }
                }
                // These two fields are overwritten only for type 2 on a national debt stock, and
                // the other types keep their earlier values.
                if (businessType == 2 && Functions.isNationalDebt(stockVo.getType())) {
                    availableCount = pk.getInt(0, "6211");
                    extraInfo = Functions.nonNull(pk.getString(0, "6203"));
                }
                updateAvailableText();
            }
        } else if (request == this.buyInfoRequest) {
            CryptoPacket cp = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cp, this.context)) {
                // This branch has no isOk check. The pending code and the type check read the same
                // field "6001".
                TradePacket pk = TradePacket.parse(cp.getPayload());
                pendingCode = Functions.nonNull(pk.getString(0, "6001"));
                if (businessType == 1) {
                    String stockTypeID = Functions.nonNull(pk.getString(0, "6001"));
                    String ssxz = Functions.nonNull(pk.getString(0, "1123"));
                    // The flag is recomputed only for type 1, so other types keep the last value
                    // set.
                    isMarginSell = "2".equals(stockTypeID) && "1".equals(ssxz);
                }
                extraInfo = Functions.nonNull(pk.getString(0, "6203"));
                updateAvailableText();
            }
        }
        // This is a separate if, not part of the chain above, because entrustRequest is compared
        // on its own.
        if (request == this.entrustRequest) {
            CryptoPacket cp = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cp,
                    this.context)) {
                final TradePacket pk = TradePacket.parse(cp.getPayload());
                if (pk.isOk()) {
                    // Under this flag the reply only applies the theme. No dialog is shown and
                    // handleResponse2 is skipped.
                    if (AppConfig.getFlag() == 8677) {
                        applyTheme(pk);
                        return;
                    }
                    String errMsg = pk.getString(0, "1208");
                    // A non-null message means the order needs confirming. The dialog shows the
                    // message and lets the user resubmit.
                    if (errMsg != null) {
                        // The dialog is built once and reused, so its listeners are set only on
                        // first creation.
                        if (this.backDialog == null) {
                            this.backDialog = new Dialog(this.context);
                            View view = LayoutInflater.from(this.context)
                                    .inflate(
                                            R.layout.fest_trade_entrust_backinfo_dialog,
                                            null);
                            this.backDialog
                                    .requestWindowFeature(Window.FEATURE_NO_TITLE);
                            this.backDialog.getWindow().setContentView(view);
                            this.backTip = (TextView) view
                                    .findViewById(R.id.tv_tip);
                            this.backSureButton = (Button) view
                                    .findViewById(R.id.btn_sure);
                            this.backCancelButton = (Button) view
                                    .findViewById(R.id.btn_cancel);
                            this.backSureButton
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Resubmits the packet held in the request tag with a
                                            // null second argument. The tag must be a TradePacket.
                                            StockBottomFastWidget.this
                                                    .submitEntrust(
                                                            (TradePacket) request
                                                                    .getTag(),
                                                            null);
                                            if (StockBottomFastWidget.this.backDialog
                                                    .isShowing()) {
                                                StockBottomFastWidget.this.backDialog
                                                        .dismiss();
                                            }
                                        }
                                    });
                            this.backCancelButton
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (StockBottomFastWidget.this.backDialog
                                                    .isShowing()) {
                                                StockBottomFastWidget.this.backDialog
                                                        .dismiss();
                                            }
                                        }
                                    });
                        }
                        // Button style is set on every show because the dialog is reused across
                        // buy and sell types. Types 1, 5, 7 and 9 get the buy look and all others
                        // the sell look.
                        if (this.businessType == 1
                                || this.businessType == 5
                                || this.businessType == 7
                                || this.businessType == 9) {
                            this.backSureButton
                                    .setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
                            this.backSureButton
                                    .setTextColor(getResources()
                                            .getColorStateList(
                                                    R.color.wt_button_buy_text_color));
                        } else {
                            this.backSureButton
                                    .setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
                            this.backSureButton
                                    .setTextColor(getResources()
                                            .getColorStateList(
                                                    R.color.wt_button_sell_text_color));
                        }
                        this.backTip.setText(errMsg);
                        this.backDialog.show();
                        // Returning here skips both the success dialog and handleResponse2.
                        return;
                    }
                    String cont_no = pk.getString(0, "1042");
                    // The success dialog reuses the same layout as the confirm dialog. Its confirm
                    // button is hidden and the cancel button is relabelled so that it only closes
                    // the dialog.
                    if (this.dialog == null) {
                        this.dialog = new Dialog(this.context);
                        View customView;
                        customView = LayoutInflater.from(this.context).inflate(
                                R.layout.fest_trade_entrust_backinfo_dialog,
                                null);
                        this.dialog
                                .requestWindowFeature(Window.FEATURE_NO_TITLE);
                        this.dialog.getWindow().setContentView(customView);
                        this.tvTip = (TextView) customView
                                .findViewById(R.id.tv_tip);
                        this.tipSureButton = (Button) customView
                                .findViewById(R.id.btn_sure);
                        this.btnEntrust = (Button) customView
                                .findViewById(R.id.btn_cancel);
                        this.tipSureButton.setVisibility(View.GONE);
                        this.btnEntrust.setText("确定");
                        this.btnEntrust
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (StockBottomFastWidget.this.dialog
                                                .isShowing()) {
                                            StockBottomFastWidget.this.dialog
                                                    .dismiss();
                                        }
                                    }
                                });
                    }
                    // The contract number is shown as received, including when it is null.
                    this.tvTip.setText("委托请求提交成功。合同号为：" + cont_no);
                    this.dialog.show();
                } else {
                    // A failed entrust reply is reported through TradeUtils, and the flow then
                    // continues to handleResponse2.
                    TradeUtils.showError(pk.getValue("6274"), (Activity) this.context, pk);
                }
            }
        }
        handleResponse2(request, response);
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Only an entrust request gets a toast, because its outcome is unknown and must be checked
        // in the order list. All requests still go to onRequestTimeout.
        if (request == this.entrustRequest) {
            showToast("委托请求超时，请至当日委托查询界面查看是否提交成功。");
        }
        onRequestTimeout(request);
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        // Exceptions are handled like timeouts. Entrust gets a toast, then onRequestTimeout runs
        // for every request.
        if (request == this.entrustRequest) {
            showToast("委托请求异常，请至当日委托查询界面查看是否提交成功。");
        }
        onRequestTimeout(request);
    }
}
