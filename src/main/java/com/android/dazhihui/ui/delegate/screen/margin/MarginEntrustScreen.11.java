package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.keyupdate.KeyFileUpdater;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustCcAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.MinChartCallback;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockQuoteUpdater;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryView;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.trade.Bean12154;
import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import java.util.HashMap;
import java.util.Vector;

public class MarginEntrustScreen extends DelegateFragment<TradeQueryPresenter> implements com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessHelper.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener, TradeQueryView {
    public static String debtDueDate;
    public static final String[] REPAY_ITEMS = {"还款总额", "还款利息"};
    public static boolean autoSelectFlag = false;
    public String stockCode;
    private DropDownEditTextView codeDropDown2;
    private TradeStockFuzzyQueryView fuzzyQueryView;
    private EditText priceEdit;
    private ImageView priceUpImage;
    private TextView availableText;
    private TextView holdingText;
    private EditText quantityEdit;
    private LinearLayout buttonLayout;
    private TextView extraText5;
    private MinChartCallback entrustHelper;
    private boolean isDestroyed;
    private String[] exchangeCodes = {"1036", "1065", "1019", "1021"};
    private TableLayoutGroup tableGroup;
    private SelfStockQuoteUpdater emptyStateController;
    private EntrustCcAdapter tableAdapter;
    private TradeRequest entrustRequest = null;
    private Vector<String[]> extraRowList;
    private Vector<String[]> rowData;
    private Vector<Integer> colorList;
    private LinearLayout codeLayout;
    private TextView holdingText2;
    private TextView availableText2;
    private boolean autoRefresh = true;
    private KeyboardHelper keyboard;
    private LinearLayout footerPanel;
    private View contentView2;
    private RelativeLayout contentLayout2;
    private int currentTab = 0;
    private boolean altQueryEnabled;
    private String lastCode = null;
    private int pendingRequestType = -1;
    private int entrustType;
    private boolean specialFlag;
    private int colorStyle;
    private int marketType2;
    private String marketType;
    private String remarkText;
    private String stockName;
    private String holderAccount;
    private String accountType;

    @Override
    public void showEntrust(EntrustBean entrust) {
        // Clears any queued request type first, so a later response is not handled as a follow-up
        // to this entrust.
        this.pendingRequestType = -1;
        // A non-null message means the server wants the user to confirm before the order is
        // placed, rather than reporting success.
        final String confirmMessage = entrust.getStr1208();
        if (confirmMessage != null) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("提示信息");
            dialog.setContentText(confirmMessage);
            dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    // Confirming resends the same parameters carried in the bean, so the second
                    // submission matches the first.
                    sendEntrustRequest((HashMap) entrust.getExtraData(), null);
                }
            });
            // Cancel does nothing, which abandons the order without any further request.
            dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                }
            });
            // The dialog cannot be dismissed by back or outside touch, so the user must pick one
            // of the two buttons.
            dialog.setCancelable(false);
            dialog.showIn(getActivity());
            return;
        }
        // With no confirmation message the entrust was accepted, and the returned contract number
        // is shown to the user.
        String contractNo = entrust.getStr1042();
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setContentText("委托请求提交成功。合同号为：" + contractNo);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // On acknowledgement the price heartbeat stops and the table is emptied before the
                // reload, so rows from before the order never mix with fresh ones.
                stopPriceHeartbeat();
                // Without an adapter the table group is cleared directly. Otherwise the three
                // backing vectors are emptied and handed back to the adapter so it redraws with no
                // rows.
                if (tableAdapter == null) {
                    tableGroup.clearData();
                } else {
                    colorList.removeAllElements();
                    rowData.removeAllElements();
                    extraRowList.removeAllElements();
                    tableAdapter.setData(rowData, colorList);
                }
                // The reload depends on the entrust type and mirrors the branch in detach(): type
                // 4 reloads stock info, type 5 reloads repayment info, type 3 with specialFlag
                // queries accounts or holdings, and everything else reloads trade info with a
                // quote refresh.
                if (entrustType == 4) {
                    requestStockInfo(true);
                } else if (entrustType == 5) {
                    queryRepayInfo();
                } else if (entrustType == 3 && specialFlag) {
                    if (altQueryEnabled) {
                        requestStockAccount(true);
                    } else {
                        requestHoldings(true);
                    }
                } else {
                    requestTradeInfo(true, true);
                }
            }
        });

        dialog.setCancelable(false);
        dialog.showIn(getActivity());
    }

    /**
     * Sends the 12130 query. Nothing is sent and no quote refresh happens while the user is not
     * logged in.
     */
    private void requestTradeInfo(boolean showProgress, boolean refreshQuote) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("12130");
        // Every filter field is sent empty, so the query is not narrowed by code, market or flag.
        packet.setValue("1019", "");
        String temp = "";
        packet.setValue("1036", temp);
        temp = "";
        packet.setValue("1206", temp);
        String wtstkqryFlag = "";
        packet.setValue("1277", wtstkqryFlag);
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(packet.getData());
        // The request is stored in entrustRequest so its response can be matched to this query.
        this.entrustRequest = new TradeRequest(packets);
        registRequestListener(this.entrustRequest);
        sendRequest(this.entrustRequest, showProgress);
        // The quote refresh runs right after the send and does not wait for the response.
        refreshStockData(refreshQuote);
    }

    @Override
    public void showBean12154(Bean12154 bean) {
        // autoSelectFlag becomes true whether or not rows came back. debtDueDate is only
        // overwritten when at least one row exists, so an empty result keeps the previous value.
        if (bean.getDataHolder().getRowCount() == 0) {
            autoSelectFlag = true;
            return;
        }
        debtDueDate = bean.getStr6187();
        autoSelectFlag = true;
    }

    /**
     * All three conditions must hold: the special price rule is on, the current type is supported,
     * and the code is quoted to three decimals.
     */
    private boolean canTradeAtPrice(int market, String code) {
        return TradeUtils.isSpecialPriceRule() && isSupportedType() && Functions.isThreeDecimalPrice(market, code);
    }

    @Override
    public void detach() {
        // Any tab other than 0 skips the table reload. Tab 1 either requests account info or
        // restarts the empty-state controller, and every other tab does nothing.
        if (this.currentTab != 0) {
            if (this.currentTab == 1) {
                if (this.entrustType == 3 && AppConfig.getFlag() == 8650) {
                    requestAccountInfo(true);
                } else {
                    this.emptyStateController.start();
                }
            }
            return;
        }
        // pendingRefresh is inherited from the base fragment
        if (!this.pendingRefresh && this.entrustType != 4) {
            return;
        }
        // The table is emptied before the new request, for the same reason as in showEntrust.
        if (this.tableAdapter != null) {
            this.colorList.removeAllElements();
            this.rowData.removeAllElements();
            this.extraRowList.removeAllElements();
            this.tableAdapter.setData(this.rowData, this.colorList);
        } else {
            this.tableGroup.clearData();
        }
        if (this.entrustType == 4) {
            requestStockInfo(true);
        } else if (this.entrustType == 5) {
            queryRepayInfo();
        } else if (this.entrustType == 3 && this.specialFlag) {
            if (this.altQueryEnabled) {
                requestStockAccount(true);
            } else {
                requestHoldings(true);
            }
        } else {
            requestTradeInfo(true, true);
        }
    }

    public void setTradeHandler(MinChartCallback handler) {
        this.entrustHelper = handler;
    }

    /**
     * Each loop pass sleeps 500 ms and then adds one to both counters, so one tick is about half a
     * second.
     */
    class PriceHeartbeatThread extends Thread {
        public int priceTicks = 0;
        public boolean kRefreshEnabled = false;
        public int countCounter = 0;
        public boolean fRefreshEnabled = false;

        @Override
        public void run() {
            Thread.currentThread().setName("PriceheartThread");
            // The loop only ends when isDestroyed is set. An interrupt is logged and the loop
            // carries on.
            while (!MarginEntrustScreen.this.isDestroyed) {
                // submitRepay runs when priceTicks equals exactly 4, about 2 s after the counter
                // was last 0. Once the counter passes 4, this check stays false until the counter
                // is set back.
                if (this.kRefreshEnabled && this.priceTicks == 4) {
                    MarginEntrustScreen.this.submitRepay();
                }
                // The same exact-match rule applies here: at 10 ticks, about 5 s, one quote
                // request is sent without a progress indicator.
                if (this.fRefreshEnabled && this.countCounter == 10) {
                    MarginEntrustScreen.this.requestPriceQuote(false);
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Functions.log("EntrustNew", e.toString());
                }
                this.priceTicks++;
                this.countCounter++;
            }
        }
    }

    class EntrustButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.btn_entrust || viewId == R.id.btn_entrust_large) {
                // The custom keyboard is hidden before validation, so it does not cover any dialog
                // that validation opens.
                if (keyboard.isShowing()) {
                    keyboard.hide();
                }
                validateAndSubmit();
                // Under the security policy, the key file updater is told the pending focus is
                // gone after the submit call.
                if (AppConfig.isSecurityPolicy()) {
                    KeyFileUpdater.getInstance().onPendingFocusDismissed();
                }
            } else if (viewId == R.id.img_price_down || viewId == R.id.img_price_down_large) {
                if (!isRepayOrReturnType()) {
                    // Price stepping needs a selected stock and a non-empty price field. Without
                    // them the tap is ignored.
                    if (stockCode == null || fuzzyQueryView.getStockName().equals("")) {
                        return;
                    }
                    if (priceEdit.getText().toString() == null || priceEdit.getText().toString().equals("")) {
                        return;
                    }
                    double price = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                    // The step follows the price precision: style 3 moves by 0.001, style 2 by
                    // 0.01, and style 4 by 0.0001. For example, 10.00 at style 2 becomes 9.99. A
                    // price at or below one step becomes "0", so it never goes negative.
                    if (price > 0.001d && colorStyle == 3) {
                        priceEdit.setText(DrawUtils.formatNumber(price - 0.001d, "0.000"));
                        return;
                    } else if (price > 0.01d && colorStyle == 2) {
                        priceEdit.setText(DrawUtils.formatNumber(price - 0.01d, "0.00"));
                        return;
                    } else {
                        priceEdit.setText("0");
                        return;
                    }
                } else if (stockCode == null || fuzzyQueryView.getStockName().equals("")) {
                    return;
                } else {
                    if (priceEdit.getText().toString() == null || priceEdit.getText().toString().equals("")) {
                        return;
                    }
                    double price = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                    // Bonds with national-debt support use their own tick. Under the special price
                    // rule, or for entrust type 1 with market "3", the step is 0.005; for type 1
                    // in other markets it is 0.001.
                    if (AppConfig.isSupportNationalDebt() && Functions.isBondMarket(marketType2)) {
                        if (TradeUtils.isSpecialPriceRule()) {
                            if (price > 0.0d) {
                                // The result is rounded to three decimals, then parsed to float
                                // and written back as text. For example, 100.000 becomes 99.995. A
                                // result at or below zero becomes "0".
                                float newPrice = Functions.parseFloat(DrawUtils.formatNumber(price - 0.005d, "0.000"));
                                priceEdit.setText(!(newPrice <= 0.0f) ? "" + newPrice : "0");
                                return;
                            }
                            priceEdit.setText("0");
                            return;
                        } else if (entrustType == 1) {
                            if (price > 0.0d) {
                                if (marketType == null || !marketType.equals("3")) {
                                    float newPrice = Functions.parseFloat(DrawUtils.formatNumber(price - 0.001d, "0.000"));
                                    priceEdit.setText(!(newPrice <= 0.0f) ? "" + newPrice : "0");
                                    return;
                                }
                                float newPrice = Functions.parseFloat(DrawUtils.formatNumber(price - 0.005d, "0.000"));
                                priceEdit.setText(!(newPrice <= 0.0f) ? "" + newPrice : "0");
                                return;
                            }
                            priceEdit.setText("0");
                            return;
                        } else if (price > 0.001d && colorStyle == 3) {
                            priceEdit.setText(DrawUtils.formatNumber(price - 0.001d, "0.000"));
                            return;
                        } else if (price > 0.01d && colorStyle == 2) {
                            priceEdit.setText(DrawUtils.formatNumber(price - 0.01d, "0.00"));
                            return;
                        } else {
                            priceEdit.setText("0");
                            return;
                        }
                    } else if (Functions.isThreeDecimalPrice(marketType2, marketType) && TradeUtils.isSpecialPriceRule()) {
                        if (price > 0.0d) {
                            float newPrice = Functions.parseFloat(DrawUtils.formatNumber(price - 0.001d, "0.000"));
                            // Three-decimal codes under the special price rule move by 0.001, and
                            // the result is formatted to exactly 3 decimals.
                            priceEdit.setText(Functions.formatDecimal(!(newPrice <= 0.0f) ? "" + newPrice : "0", 3));
                            return;
                        }
                        priceEdit.setText("0");
                        return;
                    } else if (price > 0.001d && colorStyle == 4) {
                        priceEdit.setText(DrawUtils.formatNumber(price - 1.0E-4d, "0.0000"));
                        return;
                    } else if (price > 0.001d && colorStyle == 3) {
                        priceEdit.setText(DrawUtils.formatNumber(price - 0.001d, "0.000"));
                        return;
                    } else if (price > 0.01d && colorStyle == 2) {
                        priceEdit.setText(DrawUtils.formatNumber(price - 0.01d, "0.00"));
                        return;
                    } else {
                        priceEdit.setText("0");
                        return;
                    }
                }
            } else if (viewId == R.id.img_price_up || viewId == R.id.img_price_up_large) {
                if (!isRepayOrReturnType()) {
                    if (stockCode == null || fuzzyQueryView.getStockName().equals("")) {
                        return;
                    }
                    if (priceEdit.getText().toString() == null || priceEdit.getText().toString().equals("")) {
                        // When the price is empty, the first tap puts in one tick (0.001 or 0.01)
                        // instead of adding to a blank value.
                        if (colorStyle == 3) {
                            priceEdit.setText("0.001");
                            return;
                        } else {
                            priceEdit.setText("0.01");
                            return;
                        }
                    }
                    double price = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                    if (colorStyle == 3) {
                        priceEdit.setText(DrawUtils.formatNumber(price + 0.001d, "0.000"));
                        return;
                    } else {
                        priceEdit.setText(DrawUtils.formatNumber(price + 0.01d, "0.00"));
                        return;
                    }
                } else if (stockCode == null || fuzzyQueryView.getStockName().equals("")) {
                    return;
                } else {
                    if (priceEdit.getText().toString() == null || priceEdit.getText().toString().equals("")) {
                        // For an empty field in the repay or return path, the starting value is
                        // picked by the same bond, three-decimal and precision rules as the step
                        // sizes below.
                        if (AppConfig.isSupportNationalDebt() && Functions.isBondMarket(marketType2)) {
                            if (TradeUtils.isSpecialPriceRule()) {
                                priceEdit.setText("0.005");
                                return;
                            } else if (entrustType == 1) {
                                if (marketType == null || !marketType.equals("3")) {
                                    priceEdit.setText("0.001");
                                    return;
                                } else {
                                    priceEdit.setText("0.005");
                                    return;
                                }
                            } else if (colorStyle == 3) {
                                priceEdit.setText("0.001");
                                return;
                            } else {
                                priceEdit.setText("0.01");
                                return;
                            }
                        } else if (Functions.isThreeDecimalPrice(marketType2, marketType) && TradeUtils.isSpecialPriceRule()) {
                            priceEdit.setText("0.001");
                            return;
                        } else if (colorStyle == 4) {
                            // This is the text form of 0.0001, the style 4 tick.
                            priceEdit.setText("1.0E-4");
                            return;
                        } else if (colorStyle == 3) {
                            priceEdit.setText("0.001");
                            return;
                        } else {
                            priceEdit.setText("0.01");
                            return;
                        }
                    }
                    double price = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                    if (AppConfig.isSupportNationalDebt() && Functions.isBondMarket(marketType2)) {
                        if (TradeUtils.isSpecialPriceRule()) {
                            priceEdit.setText(DrawUtils.formatNumber(price + 0.005d, "0.000"));
                            return;
                        } else if (entrustType == 1) {
                            if (marketType == null || !marketType.equals("3")) {
                                priceEdit.setText(DrawUtils.formatNumber(price + 0.001d, "0.000"));
                                return;
                            } else {
                                priceEdit.setText(DrawUtils.formatNumber(price + 0.005d, "0.000"));
                                return;
                            }
                        } else if (colorStyle == 3) {
                            priceEdit.setText(DrawUtils.formatNumber(price + 0.001d, "0.000"));
                            return;
                        } else {
                            priceEdit.setText(DrawUtils.formatNumber(price + 0.01d, "0.00"));
                            return;
                        }
                    } else if (Functions.isThreeDecimalPrice(marketType2, marketType) && TradeUtils.isSpecialPriceRule()) {
                        priceEdit.setText(Functions.formatDecimal(DrawUtils.formatNumber(price + 0.001d, "0.000"), 3));
                        return;
                    } else if (colorStyle == 4) {
                        priceEdit.setText(DrawUtils.formatNumber(price + 1.0E-4d, "0.0000"));
                        return;
                    } else if (colorStyle == 3) {
                        priceEdit.setText(DrawUtils.formatNumber(price + 0.001d, "0.000"));
                        return;
                    } else {
                        priceEdit.setText(DrawUtils.formatNumber(price + 0.01d, "0.00"));
                        return;
                    }
                }
            } else if (viewId == R.id.ll_zt || viewId == R.id.ll_zt_large) {
                // "--" is the placeholder shown when there is no value, so it is never copied into
                // the price field.
                if (availableText.getText().toString().equals("--")) {
                    return;
                }
                // The price is set to the text shown in availableText, the limit-up field.
                priceEdit.setText(availableText.getText().toString());
            } else if (viewId == R.id.ll_dt || viewId == R.id.ll_dt_large) {
                if (holdingText.getText().toString().equals("--")) {
                    return;
                }
                // The price is set to the text shown in holdingText, the limit-down field.
                priceEdit.setText(holdingText.getText().toString());
            } else if (viewId == R.id.llCapitalTab) {
                switchTab(0);
            } else if (viewId == R.id.llSelfTab) {
                switchTab(1);
            } else if (viewId ==
                    R.id.iv_num_down || viewId == R.id.iv_num_down_large) {
                if (stockCode == null || fuzzyQueryView.getStockName().equals("") || quantityEdit.getText().toString() == null || quantityEdit.getText().toString().equals("")) {
                    return;
                }
                double quantity = DrawUtils.parseDoubleSafe(quantityEdit.getText().toString());
                // The quantity step comes from getPriceStep(). For example, 300 with a step of 100
                // becomes 200. A value at or below one step becomes "0".
                int step = getPriceStep();
                if (quantity > step) {
                    // In the special market, any quantity at or below 200 drops straight to "0"
                    // rather than one step lower.
                    if (isSpecialMarket() && quantity <= 200.0d) {
                        quantityEdit.setText("0");
                    } else {
                        quantityEdit.setText(DrawUtils.formatNumber(quantity - step, "0"));
                    }
                } else {
                    quantityEdit.setText("0");
                }
                // The cursor is moved to the end of the new text so further typing appends to it.
                quantityEdit.setSelection(quantityEdit.getText().toString().length());
            } else if (viewId == R.id.iv_num_up || viewId == R.id.iv_num_up_large) {
                if (isRepayOrReturnType()) {
                    if (stockCode == null || fuzzyQueryView.getStockName().equals("")) {
                        return;
                    }
                    int step = getPriceStep();
                    if (quantityEdit.getText().toString() == null || quantityEdit.getText().toString().equals("")) {
                        // In the special market the starting quantity, and the minimum after any
                        // tap, is 200. For example, 150 becomes 200, and 200 becomes 200 plus the
                        // step.
                        if (isSpecialMarket()) {
                            quantityEdit.setText("200");
                        } else {
                            quantityEdit.setText("" + step);
                        }
                    } else {
                        double quantity = DrawUtils.parseDoubleSafe(quantityEdit.getText().toString());
                        if (isSpecialMarket() && quantity < 200.0d) {
                            quantityEdit.setText("200");
                        } else {
                            quantityEdit.setText(DrawUtils.formatNumber(quantity + step, "0"));
                        }
                    }
                    quantityEdit.setSelection(quantityEdit.getText().toString().length());
                } else if (stockCode == null || fuzzyQueryView.getStockName().equals("")) {
                    return;
                } else {
                    // Outside the repay or return path the step is fixed: 1 in the special market,
                    // otherwise 100.
                    int step = isSpecialMarket() ? 1 : 100;
                    if (quantityEdit.getText().toString() == null || quantityEdit.getText().toString().equals("")) {
                        if (isSpecialMarket()) {
                            quantityEdit.setText("200");
                        } else {
                            quantityEdit.setText("" + step);
                        }
                    } else {
                        double quantity = DrawUtils.parseDoubleSafe(quantityEdit.getText().toString());
                        if (isSpecialMarket() && quantity < 200.0d) {
                            quantityEdit.setText("200");
                        } else {
                            quantityEdit.setText(DrawUtils.formatNumber(quantity + step, "0"));
                        }
                    }
                    quantityEdit.setSelection(quantityEdit.getText().toString().length());
                }
            } else if (viewId == R.id.llBuySellTab) {
                switchTab(2);
            } else if (viewId == R.id.llMinChartTab) {
                switchTab(3);
            } else if (viewId == R.id.btnClear) {
                stopPriceHeartbeat();
            }
        }
    }
}
