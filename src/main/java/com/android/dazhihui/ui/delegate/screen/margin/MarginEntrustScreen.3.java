package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryView;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.RequestBuilder;
import java.util.HashMap;

public class MarginEntrustScreen extends DelegateFragment<TradeQueryPresenter> implements AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener, TradeQueryView {
    private String accountId;
    private View bottomView;
    private boolean checkAppropriate = true;
    private FrameLayout buySellContainer;
    private BuySellFiveWidget buySellWidget;
    private TextView labelView;
    private String marketPrefix;
    private Button confirmButton;
    private TextView amountView;
    private TextView amountView2;
    private int marketType2;
    private boolean compactMode;
    private String availableQuantity;
    private ImageView arrowIcon2;
    private DropDownEditTextView dropSecurity;
    private Button accentButton;
    private int entrustType;
    private TextView extraText4;
    public String stockCode;
    private boolean autoRefresh = true;
    private String lastCode = null;
    private String lastQueryText = "";
    private View contentView3;
    private LinearLayout footerPanel;
    private View dividerView3;
    private TextView extraText2;
    private View dividerView2;
    private RecyclerView listView;
    private SelfStockAdapter orderHelper;
    public static final String[] repayLabels = {"\u8fd8\u6b3e\u603b\u989d", "\u8fd8\u6b3e\u5229\u606f"};

    // 根据委托类型切换禁用状态和可见性
    private void updateInputState() {
        // When checkAppropriate is false the accent button is always hidden, whatever the entrust
        // type.
        if (checkAppropriate) {
            int mode = entrustType;
            // Types 0, 1 and 2 lock the security field and show the accent button; the nested
            // check for 0 and 1 repeats the same two settings and adds nothing.
            if (mode == 0 || mode == 1 || mode == 2) {
                dropSecurity.setEditable(false);
                accentButton.setVisibility(View.VISIBLE);
                int innerMode = entrustType;
                if (innerMode == 0 || innerMode == 1) {
                    accentButton.setVisibility(View.VISIBLE);
                    dropSecurity.setEditable(false);
                }
            } else {
                accentButton.setVisibility(View.GONE);
            }
        } else {
            accentButton.setVisibility(View.GONE);
        }
        // For this fixed set of AppConfig flags, types 4 and 5 also lock the field and show the
        // button, and this runs after the checkAppropriate branch, so it overrides a GONE set
        // above.
        if (AppConfig.getFlag() == 8618 || AppConfig.getFlag() == 8624 || AppConfig.getFlag() == 8660 || AppConfig.getFlag() == 8627 || AppConfig.getFlag() == 8654 || AppConfig.getFlag() == 8659) {
            int mode = entrustType;
            if (mode == 5 || mode == 4) {
                accentButton.setVisibility(View.VISIBLE);
                dropSecurity.setEditable(false);
            }
        }
    }

    // 按证券代码发起查询
    private void requestMarginInfo() {
        // Returns without querying when TradeUtils.isLoggedIn() is false, so nothing reaches the
        // presenter.
        if (!com.android.dazhihui.trade.protocol.TradeUtils.isLoggedIn()) {
            return;
        }
        HashMap<String, String> paramMap = new HashMap<>();
        // Keys are protocol field ids sent as-is; stockCode may be null here, since this method
        // does not check it.
        paramMap.put("1036", this.stockCode);
        paramMap.put("1206", "0");
        paramMap.put("1277", "1");
        presenter.queryHistory(paramMap);
    }

    // 发送 3071 请求
    private void sendStockQuoteRequest() {
        PacketWriter[] packets;
        BatchRequest batchRequest;
        // The 3071 request is sent only for a bond market type, with bond support enabled, and
        // with the credit or supported type check passing; otherwise it returns silently.
        boolean isAvailableType = isCreditType() || isSupportedType();
        if (!Functions.isBondType(marketType2) || !com.android.dazhihui.trade.protocol.TradeUtils.isBondSupported() || !isAvailableType) {
            return;
        }
        String code = stockCode;
        if (code == null) {
            return;
        }
        packets = new PacketWriter[1];
        // An explicit marketPrefix is prepended to the code; when it is empty, the market code is
        // built from the code and accountId instead.
        packets[0] = RequestBuilder.buildRequest(TextUtils.isEmpty(marketPrefix) ? Functions.buildMarketCode(code, accountId) : marketPrefix + code, 3071L);
        batchRequest = new BatchRequest(packets);
        // The listener is registered before sending so the response can be routed back to this
        // screen.
        registRequestListener(batchRequest);
        sendRequest(batchRequest, false);
    }

    // 查询股票信息
    private void queryStockInfo() {
        String code = stockCode;
        // Only a code of exactly six characters is queried; shorter partial input typed into the
        // field is ignored.
        if (code == null || code.length() != 6) {
            return;
        }
        if (!com.android.dazhihui.trade.protocol.TradeUtils.isLoggedIn()) {
            return;
        }
        ((TradeQueryPresenter) presenter).queryByPair(Functions.parseMarketPrefix(marketPrefix), code);
    }

    // 刷新可用数量文本显示
    private void updateAvailableText() {
        // The view is made visible on every call, even when no branch below sets its text.
        amountView.setVisibility(View.VISIBLE);
        String unitLabel = "";
        // The bond unit label is mapped from the last queried unit text; any other value leaves it
        // empty, so the bond lines then end with no unit.
        if (TextUtils.equals("\u5f20", lastQueryText)) {
            unitLabel = "\u767e\u9762";
        } else if (TextUtils.equals("\u624b", lastQueryText)) {
            unitLabel = "\u5343\u9762";
        }

        // Both repay branches run before the entrustType switch, so their types take the sell and
        // buy wording no matter what entrustType holds.
        if (isRepayStockType()) {
            if (availableQuantity != null) {
                // With bond support on, bond and sheet-unit types use the mapped unit label and
                // return early; without it they fall through to the generic wording.
                if (Functions.isBondType(marketType2) || Functions.isSheetUnitType(marketType2)) {
                    if (com.android.dazhihui.trade.protocol.TradeUtils.isBondSupported()) {
                        // The quantity goes through DataUtils.parseInt, which drops any fraction
                        // text; the branches further down append availableQuantity as the raw
                        // string.
                        amountView.setText(String.format("\u53ef\u5356%s%s", DataUtils.parseIntSafe(availableQuantity), unitLabel));
                        return;
                    }
                }
                if (!TextUtils.isEmpty(lastQueryText)) {
                    amountView.setText(String.format("\u53ef\u5356%s%s", DataUtils.parseIntSafe(availableQuantity), lastQueryText));
                } else if (Functions.isSheetUnitType(marketType2)) {
                    amountView.setText(String.format("\u53ef\u5356%s\u5f20", DataUtils.parseIntSafe(availableQuantity)));
                } else {
                    amountView.setText(String.format("\u53ef\u5356%s\u80a1", DataUtils.parseIntSafe(availableQuantity)));
                }
            } else {
                if (Functions.isBondType(marketType2) || Functions.isSheetUnitType(marketType2)) {
                    if (com.android.dazhihui.trade.protocol.TradeUtils.isBondSupported()) {
                        // An underscore stands in for the number while availableQuantity is still
                        // null.
                        amountView.setText(String.format("\u53ef\u5356_%s", unitLabel));
                        return;
                    }
                }
                if (!TextUtils.isEmpty(lastQueryText)) {
                    amountView.setText(String.format("\u53ef\u5356_%s", lastQueryText));
                } else if (Functions.isSheetUnitType(marketType2)) {
                    amountView.setText("\u53ef\u5356_\u5f20");
                } else {
                    amountView.setText("\u53ef\u5356_\u80a1");
                }
            }
        } else if (isRepayCashType()) {
            if (availableQuantity != null) {
                if (Functions.isBondType(marketType2) || Functions.isSheetUnitType(marketType2)) {
                    if (com.android.dazhihui.trade.protocol.TradeUtils.isBondSupported()) {
                        amountView.setText(String.format("\u53ef\u4e70%s%s", DataUtils.parseIntSafe(availableQuantity), unitLabel));
                        return;
                    }
                }
                if (!TextUtils.isEmpty(lastQueryText)) {
                    amountView.setText(String.format("\u53ef\u4e70%s%s", DataUtils.parseIntSafe(availableQuantity), lastQueryText));
                } else {
                    amountView.setText(String.format("\u53ef\u4e70%s\u80a1", DataUtils.parseIntSafe(availableQuantity)));
                }
            } else {
                if (Functions.isBondType(marketType2) || Functions.isSheetUnitType(marketType2)) {
                    if (com.android.dazhihui.trade.protocol.TradeUtils.isBondSupported()) {
                        amountView.setText(String.format("\u53ef\u4e70_%s", unitLabel));
                        return;
                    }
                }
                if (!TextUtils.isEmpty(lastQueryText)) {
                    amountView.setText(String.format("\u53ef\u4e70_%s", lastQueryText));
                } else {
                    amountView.setText("\u53ef\u4e70_\u80a1");
                }
            }
        } else {
            int mode = entrustType;
            // Types 3 and 5 show the sellable amount, 4 the buyable amount and 2 the borrowable
            // amount; any other type leaves the previous text in place.
            if (mode != 3 && mode != 5) {
                if (mode == 4) {
                    if (availableQuantity != null) {
                        if (!TextUtils.isEmpty(lastQueryText)) {
                            amountView.setText("可买" + availableQuantity + lastQueryText);
                        } else {
                            amountView.setText("可买" + availableQuantity + "股");
                        }
                    } else if (!TextUtils.isEmpty(lastQueryText)) {
                        amountView.setText("可买_" + lastQueryText);
                    } else {
                        amountView.setText("可买_股");
                    }
                } else if (mode == 2) {
                    if (availableQuantity != null) {
                        if (!TextUtils.isEmpty(lastQueryText)) {
                            amountView.setText("可融" + availableQuantity + lastQueryText);
                        } else {
                            amountView.setText("可融" + availableQuantity + "股");
                        }
                    } else if (!TextUtils.isEmpty(lastQueryText)) {
                        amountView.setText("可融_" + lastQueryText);
                    } else {
                        amountView.setText("可融_股");
                    }
                }
            } else if (availableQuantity != null) {
                if (!TextUtils.isEmpty(lastQueryText)) {
                    amountView.setText("可卖" + availableQuantity + lastQueryText);
                } else {
                    amountView.setText("可卖" + availableQuantity + "股");
                }
            } else if (!TextUtils.isEmpty(lastQueryText)) {
                amountView.setText("可卖_" + lastQueryText);
            } else {
                amountView.setText("可卖_股");
            }
        }
    }

    // 确保盘口组件已加载
    private void ensureWidgetAttached() {
        // The widget is attached only while the container is empty, so repeated calls never add it
        // twice, and the height is adjusted before it is added.
        if (buySellContainer.getChildCount() == 0) {
            adjustLayoutHeight(buySellContainer);
            buySellContainer.addView(buySellWidget);
        }
    }

    // 根据简洁模式切换标签页
    private void refreshModeView() {
        // Compact mode opens tab 2, and otherwise tab 0.
        if (compactMode) {
            switchTab(2);
        } else {
            switchTab(0);
        }
    }

    @Override
    public void beforeHidden() {
        super.beforeHidden();
        // Contract state is reset when the screen is hidden, but only in contract mode.
        if (isContractMode()) {
            resetContract();
        }
    }
}
