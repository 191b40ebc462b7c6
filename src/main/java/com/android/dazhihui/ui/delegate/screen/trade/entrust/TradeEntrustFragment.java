/*
 * Drives a buy or sell order-entry screen. A code that is typed, tapped in the holdings table or
 * picked from the watch list is checked through the order presenter, and showBean11102 takes the
 * stock detail answer, which fixes the market, the shareholder account and the default price. The
 * 2939 and 2940 quote packets then fill the limit labels, the five-level widget and, in quote
 * mode, the price. Price and quantity edits re-query the maximum buyable or sellable amount, and a
 * PriceHeartThread on a 500 ms tick repeats the quote and quantity requests. Submitting validates
 * the fields, shows a confirm dialog with warnings and sends the order through sendEntrust; server
 * prompts come back as beans that are resent with the function id plus one. All of these callbacks
 * share the fields, so resetStock or resetAll runs before each new stock is loaded.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.net.NetworkResult;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.JsonDictionary;
import com.android.dazhihui.trade.config.LofFundDetailsDialog;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.keyupdate.KeyFileUpdater;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.threetrade.presenter.ThreeTradePresenter;
import com.android.dazhihui.ui.delegate.screen.threetrade.contract.ThreeTradeView;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeOrderPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeOrderView;
import com.android.dazhihui.ui.delegate.screen.trade.order.TradeOrderPresenterImpl;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.delegate.view.minchart.TradeMinChartTreadPrice;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.Bond3360;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.Bean11146_12130;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.Bean22010;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.PricePopupPanel;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.RequestBuilder;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * 委托交易 (buy/sell entrustment). Argument "type" selects buy (0) or sell (1);
 * "trade_type" 1 switches to the 22xxx functions.
 */
public class TradeEntrustFragment extends DelegateFragment<TradeOrderPresenter>
        implements AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener,
                   TradeOrderView, ThreeTradeView {

    // ==================== View References ====================
    private View rootView;
    /**
     * Bound only in the normal layout branch of bindViews, so it stays null on the large layout;
     * initPage resizes it only when that branch was taken.
     */
    private View contentOne;
    private View contentView;
    private View largeLayout;
    /**
     * Its entries are built from TradeUtils.accounts in array order, so the selected position
     * doubles as an index into that array in sendEntrust, requestEntrustInfo and the
     * appropriateness calls.
     */
    private DropDownEditTextView accountDropDown;
    /** Price type selector (限价/市价). */
    private DropDownEditTextView priceTypeDropDown;
    private TradeStockFuzzyQueryView stockQueryView;
    /**
     * Custom keyboard for the code field. It is created in initPopups, which runs after
     * bindListeners, so the code field's touch and focus listeners check it for null.
     */
    private PricePopupPanel codeSuggestPopup;
    /** Quantity keyboard. */
    private KeyboardHelper quantityPopup;
    private LinearLayout codeLayout;
    private LinearLayout dtLayout;
    private RelativeLayout zdtLayout;
    private RelativeLayout yjlxLayout;
    private LinearLayout ztLayout;
    /**
     * Used as a plain label in the normal case, but in clean price mode updateBondYield writes the
     * full price (price plus accrued interest) here, and calcAmount reads it back through
     * getRangeText.
     */
    private TextView rangeText;
    private TextView yjlxText;
    private TextView ztText;
    private TextView dtText;
    private TextView limitText;
    private EditText priceEdit;
    private TextView convertedText; // 转人民币金额文本
    private TextView occupiedDaysText; // 实际占款天数文本
    private ImageView priceUpImage, priceDownImage; // 价格增减按钮
    private ImageView countUpImage, countDownImage; // 数量增减按钮
    private EditText countEdit; // 数量编辑框
    private TextView availableText; // 可买/可卖数量文本
    private Button entrustButton;
    /**
     * On the large layout it is built in code and added to buySellFrame only on the first switch
     * to tab 2; otherwise it comes from the layout XML.
     */
    private BuySellFiveWidget buySellFiveWidget;
    /**
     * Created only for the large layout; showMinChart attaches it and wires stockSelectListener to
     * feed it.
     */
    private TradeMinChartTreadPrice minChartView;
    /**
     * Its label records the mode: "限" means a limit order with the price field, and the other
     * label means a market order with the price type dropdown. Both resets put the limit label
     * back.
     */
    private Button tradeTypeButton;
    private RelativeLayout priceLayout;
    private Button allButton;
    private Button halfButton;
    private Button thirdButton;
    private Button quarterButton;
    private FrameLayout buySellFrame;
    private FrameLayout minChartFrame;
    private LinearLayout buySellTabLayout;
    private LinearLayout minChartTabLayout;
    private TextView buySellTabText;
    private TextView minChartTabText;
    private View buySellIndicator; // 买卖五档下划线
    private View minChartIndicator; // 分时走势下划线
    private Button clearButton;
    private LinearLayout tradeModeLayout;
    private TextView tradeModeText;
    private TextView tierText;
    private ImageView nothingImage;
    /**
     * Passed to the quantity keyboard as the panel it works against.
     */
    private View entrustPanel;
    private LinearLayout tabLayout;
    private LinearLayout capitalTabLayout;
    private LinearLayout selfTabLayout;
    private LinearLayout selfLayout;
    private TextView capitalTabText;
    private TextView selfTabText;
    private TextView summary1Text;
    private TextView summary2Text;
    private TextView summary3Text;
    private TextView summary4Text;
    private View capitalIndicator; // 资金下划线
    private View selfIndicator; // 自选下划线
    private ImageView selfEmptyImage;
    private RecyclerView selfRecyclerView;
    private RecyclerView ccRecyclerView;
    private LinearLayout tableLayout;
    private View tabView;
    /**
     * Hidden in initPage; the RecyclerView holding table is used instead.
     */
    private TableLayoutGroup oldTable;

    // ==================== State ====================
    /** Buy or sell mode: 0 = buy, 1 = sell. */
    private int buySellType;
    /** Trade type from arguments. */
    private int tradeType;
    /** Whether the page was opened from the technology menu. */
    private boolean fromTechnologyMenu;
    /**
     * Set in onCreateView before bindViews. Together with tradeType != 1, it decides the large
     * layout, and every method that touches views found only in the large layout repeats that same
     * test.
     */
    private boolean largeScreen;
    /**
     * False when trade_type is 1. It gates the market/limit switch, the price type list, and every
     * place that reads the dropdown as the pricing mode.
     */
    private boolean tabsEnabled = true;
    /**
     * Set to 1 by sendEntrust while an order is in flight and back to -1 by every result, error or
     * timeout handler; handleTimeout shows the extra "check your orders" message only when it is
     * 1.
     */
    private int pendingRequestType = -1;
    /**
     * Parallel to columnCodes by index. initPage may replace both from the JSON table config, and
     * the four summary headers are filled only when there are exactly eight titles.
     */
    private String[] columnTitles = {"名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本", "现价"};
    private String[] columnCodes = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};
    /**
     * Per-row values kept beside each displayed row. The holdings click handler reads index 0 as
     * the code, 2 as the account and 3 as the market id. Index 1 is "1065", the same field the
     * displayed rows are sorted on, which keeps the two lists in the same order.
     */
    private String[] extraColumnCodes = {"1036", "1065", "1019", "1021"};
    /**
     * rowColors, rowData and extraRowData are filled together in showBean11146 and share indexes;
     * each refresh clears all three before re-requesting.
     */
    private Vector<Integer> rowColors;
    private Vector<String[]> rowData;
    private Vector<String[]> extraRowData;
    private EntrustCcAdapter holdingAdapter;
    /**
     * Runs from the first initPage until onDestroy sets priceThreadStopped; resetStock and
     * resetAll write its flags, so it must exist before either is called.
     */
    private PriceHeartThread priceHeartThread; // 价格刷新后台线程
    /**
     * The code without its market prefix. It is null until a stock is chosen, and most requests
     * return early until it is exactly six characters long.
     */
    public String stockCode;
    /**
     * Two-character market prefix taken from a picked code. When it is empty, full codes are built
     * from stockCode and marketCode with Functions.getFullCode instead.
     */
    private String marketPrefix;
    private String quotePrice;
    /**
     * Number of implied decimals in the integer prices of the 2939 answer; it picks the price tick
     * and the price-button style, and drives formatPrice.
     */
    private int decimalDigits;
    /**
     * Previous close as the scaled integer from the 2939 answer; formatPrice turns it into text
     * when it is used as a last-resort price.
     */
    private int preClose;
    /**
     * Filled only in the bond branch of showBean11102; autoFillPrice uses it when no latest price
     * came from the 3360 answer.
     */
    private String defaultPrice;
    /**
     * While true, every price edit re-queries the maximum immediately and quote answers may
     * overwrite the empty price. Once a price is in place it turns false, and later edits are
     * debounced through the heart thread.
     */
    private boolean priceAutoFill = true; // 价格是否自动填充
    private String shareholderAccount;
    /**
     * Column 0 of a TradeUtils.accounts row, compared with field 1021 of the detail answer;
     * shareholderAccount is column 1 of the same row.
     */
    private String marketCode;
    private String fullStockCode;
    private String serverStockName;
    /**
     * Field 1021 of the detail answer. "22" marks the protected-limit type, "3" changes several
     * steps, and null (before the answer arrives) makes isSpecialBoard fall back to marketCode.
     */
    private String securityType;
    /**
     * "1" makes the price read as an annualised yield in the confirm dialog and turns on yield
     * mode.
     */
    private String yieldFlag;
    /**
     * Unit text from the 22028 answer. It is never null (empty by default), and it selects the
     * quantity step, the face-value factor and the ×10 in calcAmount.
     */
    private String lotUnit = "";
    /**
     * Account type from the 22028 answer; "3" together with the config switch triggers the extra
     * buy confirmation.
     */
    private String accountType;
    /**
     * Set for buys when the 22028 answer has type "2" and confirm "1"; with risk testing
     * supported, it routes the confirm through the fund details dialog.
     */
    private boolean specialConfirmed = false;
    /**
     * requestQuoteDetail asks for the 2939 info only while this is false; the 2939 branch sets it,
     * and both resets clear it.
     */
    private boolean stockInfoLoaded = false;
    /**
     * The four preset fields are one-shot values taken from the host activity. Each is cleared
     * once applied, and resetStock also wipes them, so presets are read only after that reset.
     */
    private String presetCode;
    private String presetAccount;
    private String presetPrice;
    private String presetCount;
    /**
     * Maximum buyable or sellable quantity as text from the query answers. Null means unknown, and
     * the buy side clears it whenever the price or the price type changes.
     */
    private String maxQuantity;
    private int market;
    private MinChartCallback stockSelectListener;
    /**
     * Bit field read from the tail of the 2939 answer. Bits 16, 19 and 20 are tested here, and it
     * stays 0 when that tail is not read.
     */
    private long tradeFlags;
    private int sortColumn;
    private String savedPrice = null;
    /**
     * Maximum decimals the input filter (app flag 8678) accepts in the price;
     * updatePriceButtonIcons and setPriceButtonsBackground set it along with the button style.
     */
    private int priceScale = 3;
    /**
     * Set for app flag 8661. Prices and limit labels then come from the 2939/2940 quote channel
     * instead of the detail answer, and a queried code skips the stock detail request.
     */
    private boolean quotePriceMode = false;
    private StockVo currentStock;
    /**
     * Actual occupied days from the sell-side answers (field 6208); shown only for repo sells with
     * yield entrust on, and it is also added as a confirm-dialog row.
     */
    private String occupiedDays;
    /**
     * Index of the active tab as used by switchTab; refreshData reloads only tab 0 or tab 1.
     */
    private int tabIndex = 0;
    private SelfStockAdapter selfAdapter;
    private SelfStockQuoteUpdater selfRefresher;
    private int highlightColor;
    private int normalTextColor;
    private LofFundDetailsDialog riskDialog;
    private ThreeTradePresenter tradeRequester;
    /**
     * Trading mode byte from the 2939 answer; it picks the mode label, whether market orders are
     * allowed, and whether the quantity step is 1.
     */
    private int tradeMarketType = 0;
    /**
     * Per-hundred accrued interest from the 3360 answer; calcMinStep rewrites it to four decimals
     * each time updateBondYield runs.
     */
    private String accruedInterest;
    /**
     * Pricing method from the 3360 answer; "净价" switches the screen into clean price display.
     */
    private String pricingMode;
    /**
     * Latest matched price from the 3360 answer, the first choice in autoFillPrice.
     */
    private String latestPrice;
    /**
     * True until formatPrices has run once for the current stock; the resets set it back so each
     * new bond is formatted once.
     */
    private boolean formatPending = true;
    /**
     * Guards keep a second warning dialog from stacking while one is open; each is cleared by its
     * dialog's buttons.
     */
    private boolean boardWarningShown = false;
    private boolean accountWarningShown = false;
    /**
     * Kept so handleResponse can tell trade answers apart by request identity: quoteRequest
     * carries the 22202 query and listRequest the 22200 holdings list.
     */
    private TradeRequest quoteRequest;
    private TradeRequest listRequest;
    /**
     * Starts true so that the first initPage creates and starts the refresh thread; onDestroy sets
     * it again so the loop ends after its current sleep.
     */
    private boolean priceThreadStopped; // 线程是否已停止

    // ==================== Constructor ====================
    public TradeEntrustFragment() {
        new Comparator<TableLayoutGroup.TableRow2>() {
            @Override
            public int compare(TableLayoutGroup.TableRow2 row1, TableLayoutGroup.TableRow2 row2) {
                String[] values1 = row1.data;
                if (values1 != null && values1.length >= sortColumn) {
                    String[] values2 = row2.data;
                    if (values2 != null && values2.length >= sortColumn) {
                        return (int) (Double.valueOf(row2.data[sortColumn]) - Double.valueOf(row1.data[sortColumn]));
                    }
                    return 1;
                }
                return -1;
            }
        };
        // Marked stopped here so that initPage starts the refresh thread on its first run and not
        // again on later runs.
        priceThreadStopped = true;
    }

    // ==================== View Binding ====================

    /**
     * 委托页面初始化ui
     */
    private void bindViews() {
        largeLayout = rootView.findViewById(R.id.trade_large_layout);
        contentView = rootView.findViewById(R.id.trade_content);
        // The layout holds both variants; only one is made visible, and every field is pointed at
        // the "_large" ids or the normal ids to match. Views that exist only in the large variant
        // stay null otherwise.
        if (largeScreen && tradeType != 1) {
            largeLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            accountDropDown = (DropDownEditTextView) rootView.findViewById(R.id.sp_account_large);
            accountDropDown.setLargeStyle();
            stockQueryView = (TradeStockFuzzyQueryView) rootView.findViewById(R.id.tradestock_fuzzyquery_large);
            // A zero colour clears the code field's background for the large style.
            stockQueryView.getmEtCode().setBackgroundColor(0);
            stockQueryView.enlargeText();
            this.codeLayout = (LinearLayout) this.rootView.findViewById(R.id.llCode_large);
            stockQueryView.setAnchorView(this.codeLayout);
            dtLayout = (LinearLayout) rootView.findViewById(R.id.ll_dt_large);
            zdtLayout = (RelativeLayout) rootView.findViewById(R.id.rl_zdt_large);
            yjlxLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yjlx_large);
            ztLayout = (LinearLayout) rootView.findViewById(R.id.ll_zt_large);
            rangeText = (TextView) rootView.findViewById(R.id.tv_qj_large);
            yjlxText = (TextView) rootView.findViewById(R.id.tv_yjlx_large);
            ztText = (TextView) rootView.findViewById(R.id.tv_zt_large);
            dtText = (TextView) rootView.findViewById(R.id.tv_dt_large);
            limitText = (TextView) rootView.findViewById(R.id.tv_limit_large);
            priceEdit = (EditText) rootView.findViewById(R.id.et_price_large);
            convertedText = (TextView) rootView.findViewById(R.id.tv_tormb_large);
            occupiedDaysText = (TextView) rootView.findViewById(R.id.tv_Occupied_days_large);
            priceUpImage = (ImageView) rootView.findViewById(R.id.img_price_up_large);
            priceDownImage = (ImageView) rootView.findViewById(R.id.img_price_down_large);
            countUpImage = (ImageView) rootView.findViewById(R.id.iv_num_up_large);
            countDownImage = (ImageView) rootView.findViewById(R.id.iv_num_down_large);
            countEdit = (EditText) rootView.findViewById(R.id.et_num_large);
            availableText = (TextView) rootView.findViewById(R.id.tv_ava_num_large);
            entrustButton = (Button) rootView.findViewById(R.id.btn_entrust_large);
            // In the large variant the five-level widget and the minute chart are built in code;
            // showBuySellWidget and showMinChart attach them to their frames on first use.
            buySellFiveWidget = new BuySellFiveWidget(getActivity(), true);
            minChartView = new TradeMinChartTreadPrice(getActivity());
            priceTypeDropDown = (DropDownEditTextView) rootView.findViewById(R.id.sp_wtsf_large);
            priceTypeDropDown.setLargeStyle();
            tradeTypeButton = (Button) rootView.findViewById(R.id.btnTradeType_large);
            priceLayout = (RelativeLayout) rootView.findViewById(R.id.rlPrice_large);
            allButton = (Button) rootView.findViewById(R.id.btnAll_large);
            halfButton = (Button) rootView.findViewById(R.id.btnHalf_large);
            thirdButton = (Button) rootView.findViewById(R.id.btnThree_large);
            quarterButton = (Button) rootView.findViewById(R.id.btnFour_large);
            buySellFrame = (FrameLayout) rootView.findViewById(R.id.flBuySellContent);
            minChartFrame = (FrameLayout) rootView.findViewById(R.id.flMinChartContent);
            buySellTabLayout = (LinearLayout) rootView.findViewById(R.id.llBuySellTab);
            minChartTabLayout = (LinearLayout) rootView.findViewById(R.id.llMinChartTab);
            buySellTabText = (TextView) rootView.findViewById(R.id.tvBuySell);
            minChartTabText = (TextView) rootView.findViewById(R.id.tvMinChart);
            buySellIndicator = rootView.findViewById(R.id.vBuySell);
            minChartIndicator = rootView.findViewById(R.id.vMinChart);
            clearButton = (Button) rootView.findViewById(R.id.btnClear);
            tradeModeLayout = (LinearLayout) rootView.findViewById(R.id.ll_zrfs_cj_large);
            tradeModeText = (TextView) rootView.findViewById(R.id.tv_zrfs_large);
            tierText = (TextView) rootView.findViewById(R.id.tv_cj_large);
        } else {
            largeLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            contentOne = rootView.findViewById(R.id.content1);
            accountDropDown = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
            stockQueryView = (TradeStockFuzzyQueryView) rootView.findViewById(R.id.tradestock_fuzzyquery);
            this.codeLayout = (LinearLayout) this.rootView.findViewById(R.id.llCode);
            stockQueryView.setAnchorView(this.codeLayout);
            dtLayout = (LinearLayout) rootView.findViewById(R.id.ll_dt);
            zdtLayout = (RelativeLayout) rootView.findViewById(R.id.rl_zdt);
            yjlxLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yjlx);
            ztLayout = (LinearLayout) rootView.findViewById(R.id.ll_zt);
            ztText = (TextView) rootView.findViewById(R.id.tv_zt);
            rangeText = (TextView) rootView.findViewById(R.id.tv_qj);
            yjlxText = (TextView) rootView.findViewById(R.id.tv_yjlx);
            dtText = (TextView) rootView.findViewById(R.id.tv_dt);
            limitText = (TextView) rootView.findViewById(R.id.tv_limit);
            priceEdit = (EditText) rootView.findViewById(R.id.et_price);
            convertedText = (TextView) rootView.findViewById(R.id.tv_tormb);
            occupiedDaysText = (TextView) rootView.findViewById(R.id.tv_Occupied_days);
            priceUpImage = (ImageView) rootView.findViewById(R.id.img_price_up);
            priceDownImage = (ImageView) rootView.findViewById(R.id.img_price_down);
            countUpImage = (ImageView) rootView.findViewById(R.id.iv_num_up);
            countDownImage = (ImageView) rootView.findViewById(R.id.iv_num_down);
            countEdit = (EditText) rootView.findViewById(R.id.et_num);
            availableText = (TextView) rootView.findViewById(R.id.tv_ava_num);
            entrustButton = (Button) rootView.findViewById(R.id.btn_entrust);
            buySellFiveWidget = (BuySellFiveWidget) rootView.findViewById(R.id.bsfw);
            priceTypeDropDown = (DropDownEditTextView) rootView.findViewById(R.id.sp_wtsf);
            tradeTypeButton = (Button) rootView.findViewById(R.id.btnTradeType);
            priceLayout = (RelativeLayout) rootView.findViewById(R.id.rlPrice);
            allButton = (Button) rootView.findViewById(R.id.btnAll);
            halfButton = (Button) rootView.findViewById(R.id.btnHalf);
            thirdButton = (Button) rootView.findViewById(R.id.btnThree);
            quarterButton = (Button) rootView.findViewById(R.id.btnFour);
            tradeModeLayout = (LinearLayout) rootView.findViewById(R.id.ll_zrfs_cj);
            tradeModeText = (TextView) rootView.findViewById(R.id.tv_zrfs);
            tierText = (TextView) rootView.findViewById(R.id.tv_cj);
        }
        // The views from here on are shared by both variants.
        nothingImage = (ImageView) rootView.findViewById(R.id.img_nothing);
        entrustPanel = rootView.findViewById(R.id.ll_trade_entrust);

        // Tab controls
        tabLayout = (LinearLayout) rootView.findViewById(R.id.ll_tab);
        capitalTabLayout = (LinearLayout) rootView.findViewById(R.id.llCapitalTab);
        selfTabLayout = (LinearLayout) rootView.findViewById(R.id.llSelfTab);
        selfLayout = (LinearLayout) rootView.findViewById(R.id.llSelfMain);
        capitalTabText = (TextView) rootView.findViewById(R.id.tvCapital);
        selfTabText = (TextView) rootView.findViewById(R.id.tvSelf);
        summary1Text = (TextView) rootView.findViewById(R.id.tv_1);
        summary2Text = (TextView) rootView.findViewById(R.id.tv_2);
        summary3Text = (TextView) rootView.findViewById(R.id.tv_3);
        summary4Text = (TextView) rootView.findViewById(R.id.tv_4);
        capitalIndicator = rootView.findViewById(R.id.vCapital);
        selfIndicator = rootView.findViewById(R.id.vSelf);
        selfEmptyImage = (ImageView) rootView.findViewById(R.id.ivSelfNothing);
        selfRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        ccRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvCc);
        tableLayout = (LinearLayout) rootView.findViewById(R.id.ll_table);
        tabView = rootView.findViewById(R.id.lTab);
        oldTable = (TableLayoutGroup) rootView.findViewById(R.id.ll_old_table);
    }

    /** Accrued interest plus 0.00009, cut to four decimals. */
    private String calcMinStep() {
        // Adding 0.00009 and cutting to four places rounds a five-decimal value up: "0.51231"
        // becomes 0.51240, then "0.5124". A value already at four places is unchanged ("0.5124"
        // gives 0.51249, then "0.5124"), so repeated calls from updateBondYield are stable.
        return Functions.addDecimal("0.00009", accruedInterest).setScale(4, RoundingMode.DOWN).toString();
    }

    private String getRangeText() {
        return rangeText.getText().toString();
    }

    private ThreeTradePresenter getTradeRequester() {
        // Created on first use so that only special-board flows allocate it; onDestroy and onPause
        // touch it only when it exists.
        if (tradeRequester == null) {
            tradeRequester = new ThreeTradePresenter();
            tradeRequester.setView(this);
        }
        return tradeRequester;
    }

    private void hideKeyboard() {
        // Changing the soft-input mode alone does not close a keyboard that is already open, so it
        // is also hidden explicitly with the price field's window token.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
    }

    // ==================== Intent Data ====================
    @Override
    public void readArguments() {
        // Without arguments, the defaults of buy, ordinary trade and not-from-menu apply.
        Bundle args = getArguments();
        if (args != null) {
            buySellType = args.getInt("type", 0);
            fromTechnologyMenu = args.getBoolean("isFromTechnologyMenu", false);
            tradeType = args.getInt("trade_type", 0);
        }
    }

    // ==================== Initialization ====================

    private void initPage() {
        // With trade_type 1 the tab strip is removed and tabsEnabled turns off the market/limit
        // switching.
        if (tradeType == 1) {
            tabsEnabled = false;
            tabLayout.setVisibility(View.GONE);
        } else {
            tabsEnabled = true;
        }
        // A new presenter is made on every call, and onConfigurationChanged calls initPage again,
        // so the presenter is replaced on rotation.
        presenter = new TradeOrderPresenterImpl();
        presenter.setView(this);

        // Load column config
        List colConfig;
        if (tradeType == 1) {
            // The dictionary returns the field codes at index 0 and the titles at index 1; when it
            // returns null, the built-in eight-column defaults stay.
            colConfig = JsonDictionary.getInstance().getTableFields("22201");
        } else {
            colConfig = JsonDictionary.getInstance().getTableFields("11147");
        }
        if (colConfig != null) {
            columnCodes = (String[]) colConfig.get(0);
            columnTitles = (String[]) colConfig.get(1);
        }
        // These overrides write fixed title indexes, so the configured table must have at least
        // seven columns.
        if (AppConfig.getFlag() == 8657) {
            columnTitles[1] = "参考市值";
            columnTitles[2] = "参考盈亏";
            columnTitles[6] = "参考成本";
        }
        if (AppConfig.getFlag() == 8639) {
            columnTitles[2] = "参考盈亏";
        }

        if (columnTitles.length == 8) {
            summary1Text.setText(columnTitles[0] + "/" + columnTitles[1]);
            summary2Text.setText(columnTitles[2] + "/" + columnTitles[3]);
            summary3Text.setText(columnTitles[4] + "/" + columnTitles[5]);
            summary4Text.setText(columnTitles[6] + "/" + columnTitles[7]);
        }
        highlightColor = getResources().getColor(R.color.bule_color);
        normalTextColor = getResources().getColor(R.color.textColor);

        if (!largeScreen || tradeType == 1) {
            // The left column gets four sevenths of the screen width, divided first: a 1080 px
            // width gives 1080 / 7 = 154, then 154 × 4 = 616 px.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getScreenWidth() / 7 * 4,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            contentOne.setLayoutParams(lp);
        }
        // The thread is started once; later initPage calls see priceThreadStopped false and reuse
        // it.
        if (priceThreadStopped) {
            priceHeartThread = new PriceHeartThread();
            priceHeartThread.start();
            priceThreadStopped = false;
        }
        priceScale = 3;
        // resetStock must run before takeHostPreset, because it nulls the preset fields; swapping
        // the two would discard the host's values.
        resetStock();

        // Take over the values passed in by the activity
        takeHostPreset();
        // Only the count is applied at once. The preset code is applied once the holdings list
        // arrives (showBean11146 or onBean11146Failed), and the preset price once a quote or
        // detail answer fills the price.
        if (presetCount != null) {
            countEdit.setText(presetCount);
            presetCount = null;
        }

        // Price type dropdown
        if (tabsEnabled) {
            // With tabs, the price type dropdown is not editable and the trade type button
            // switches between it and the price field.
            priceTypeDropDown.setEditable(false);
            tradeTypeButton.setVisibility(View.VISIBLE);
        } else {
            tradeTypeButton.setVisibility(View.GONE);
        }
        accountDropDown.setEditable(false);
        fillAccountList();

        // Buy uses the red style set and sell the blue one; the large layout keeps its own frames
        // and swaps only the button background.
        buySellFiveWidget.setBuySellType(buySellType);
        if (buySellType == 0) {
            priceEdit.setHint("买入价");
            countEdit.setHint("买入量");
            entrustButton.setText("买入");
            priceTypeDropDown.getEditText().setTextColor(getResources().getColor(R.color.trade_buy_color));
            if (largeScreen && tradeType != 1) {
                entrustButton.setBackgroundResource(R.drawable.wt_button_buy_large);
            } else {
                priceEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
                countEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
                priceTypeDropDown.setBackgroundResource(R.drawable.wt_frame_red);
                stockQueryView.setEtFrame(R.drawable.wt_et_frame_red);
                entrustButton.setBackgroundResource(R.drawable.wt_button_buy);
            }
            priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
            priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red);
            countDownImage.setBackgroundResource(R.drawable.wt_count_down_red);
            countUpImage.setBackgroundResource(R.drawable.wt_count_up_red);
            tradeTypeButton.setBackgroundColor(getResources().getColor(R.color.trade_buy_color));
            if (isAdded()) {
                entrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            }
            dtLayout.setBackgroundResource(R.drawable.xc_buy);
            ztLayout.setBackgroundResource(R.drawable.xc_buy);
        } else {
            priceEdit.setHint("卖出价");
            countEdit.setHint("卖出量");
            entrustButton.setText("卖出");
            if (largeScreen && tradeType != 1) {
                entrustButton.setBackgroundResource(R.drawable.wt_button_sell_large);
            } else {
                priceTypeDropDown.setBackgroundResource(R.drawable.wt_frame_blue);
                stockQueryView.setEtFrame(R.drawable.wt_et_frame_blue);
                priceEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
                countEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
                entrustButton.setBackgroundResource(R.drawable.wt_button_sell);
            }
            priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
            priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue);
            countDownImage.setBackgroundResource(R.drawable.wt_count_down_blue);
            countUpImage.setBackgroundResource(R.drawable.wt_count_up_blue);
            if (isAdded()) {
                entrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            }
            dtLayout.setBackgroundResource(R.drawable.xc_sell);
            ztLayout.setBackgroundResource(R.drawable.xc_sell);
            priceTypeDropDown.getEditText().setTextColor(getResources().getColor(R.color.single_stock_diagosis_blue));
            tradeTypeButton.setBackgroundColor(getResources().getColor(R.color.single_stock_diagosis_blue));
        }

        // Quote mode is decided after resetStock, so the first reset of this page runs in the
        // default mode.
        if (AppConfig.getFlag() == 8661) {
            quotePriceMode = true;
        }

        // Holding table
        tableLayout.setVisibility(View.VISIBLE);
        oldTable.setVisibility(View.GONE);
        rowColors = new Vector<>();
        rowData = new Vector<>();
        extraRowData = new Vector<>();
        // The adapter keeps references to rowData and rowColors; refreshes empty and refill those
        // same vectors and then call setData again.
        holdingAdapter = new EntrustCcAdapter(getActivity());
        holdingAdapter.setData(rowData, rowColors);
        ccRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ccRecyclerView.setAdapter(holdingAdapter);
        // The position indexes extraRowData as well as rowData; this holds because both were
        // sorted on the same field from the same starting order.
        holdingAdapter.setOnItemClickListener((parent, view, position, id) -> {
            String holdingCode = extraRowData.get(position)[0];
            // Only a six-character code is loaded; other rows are ignored.
            if (holdingCode != null && isFullCode(holdingCode)) {
                resetStock();
                marketPrefix = TradeUtils.getMarketPrefix(Functions.parseInt(extraRowData.get(position)[3]));
                // On a sell, the account that holds the position is kept as presetAccount so that
                // showBean11102 selects it instead of the market's main account.
                if (buySellType == 1) {
                    presetAccount = extraRowData.get(position)[2];
                }
                // In quote mode the fuzzy view is not released before the new code is set.
                if (!quotePriceMode) {
                    stockQueryView.release();
                }
                stockQueryView.setStockCode(holdingCode);
                stockQueryView.setHoldingStockName(Functions.nonNull(rowData.get(position)[0]));
                stockQueryView.setEtSelection(holdingCode.length());
            }
        });
        nothingImage.setVisibility(View.GONE);

        // The large layout shows the buy-sell and chart tabs and hides the watch-list tab for
        // sells; the normal layout hides the whole tab strip for sells.
        if (largeScreen && tradeType != 1) {
            buySellTabLayout.setVisibility(View.VISIBLE);
            minChartTabLayout.setVisibility(View.VISIBLE);
            if (buySellType == 1) selfTabLayout.setVisibility(View.GONE);
        } else {
            if (buySellType == 1) {
                tabView.setVisibility(View.GONE);
            } else {
                tabView.setVisibility(View.VISIBLE);
            }
        }
        showDefaultTab();
    }

    private void initPopups() {
        // Both popups need the bound code and count fields and the root view, so they are created
        // after bindViews and initPage.
        codeSuggestPopup = new PricePopupPanel(rootView, getActivity(), stockQueryView.getmEtCode());
        quantityPopup = new KeyboardHelper(rootView, getActivity(), countEdit, entrustPanel);
    }

    /**
     * Validates the input and shows the confirm dialog for the entrust.
     */
    private void submitEntrust() {
        // The checks run in order and stop at the first failure. A protected-limit or
        // special-board market order needs a protection price first (toasts 5 and 6), then the
        // generic field checks apply.
        if (isProtectedLimitType()) {
            if (tabsEnabled && isPriceSpinnerShown() && priceEdit.getText().length() == 0) {
                showValidationToast(5);
                return;
            }
        } else if (isSpecialBoard() && tabsEnabled && isPriceSpinnerShown() && priceEdit.getText().length() == 0) {
            showValidationToast(6);
            return;
        }
        // An enabled price field means a limit or protection price is in use; then code, price and
        // count are all required, and a lone "." counts as no price.
        if (priceEdit.isEnabled() && (stockCode == null || priceEdit.getText().length() == 0
                || priceEdit.getText().toString().equals(".") || countEdit.getText().length() == 0)) {
            showValidationToast(0);
            return;
        }
        // These checks also cover the market-order case, where the price field is disabled and
        // skipped the check above.
        if (stockCode == null) {
            showValidationToast(1);
            return;
        }
        if (shareholderAccount == null) {
            showValidationToast(2);
            return;
        }
        if (countEdit.getText().length() == 0) {
            showValidationToast(4);
            return;
        }
        DialogModel model = DialogModel.create();
        model.add("股东账号:", shareholderAccount);
        model.add("证券代码:", stockCode);
        model.add("证券名称:", stockQueryView.getStockName().trim());
        // In market-order mode the dialog shows the selected price type name instead of a number;
        // with yieldFlag "1" the row is labelled as an annualised yield.
        if (tabsEnabled && isPriceSpinnerShown()) {
            if (!TextUtils.isEmpty(yieldFlag) && yieldFlag.equals("1")) {
                model.add("年化收益率:", priceTypeDropDown.getCurrentItem());
            } else {
                model.add("委托价格:", priceTypeDropDown.getCurrentItem());
            }
        } else {
            if (!TextUtils.isEmpty(yieldFlag) && yieldFlag.equals("1")) {
                model.add("年化收益率:", new BigDecimal(priceEdit.getText().toString()).toString());
            } else {
                model.add("委托价格:", new BigDecimal(priceEdit.getText().toString()).toString());
            }
        }
        model.add("委托数量:", new BigDecimal(countEdit.getText().toString()).toString());

        // Warnings are gathered into one text shown under the table; an empty text still lets the
        // user confirm.
        String warningMessage = "";
        if (tabsEnabled && isPriceSpinnerShown()) {
            if (isProtectedLimitType()) {
                model.add("保护限价:", new BigDecimal(priceEdit.getText().toString()).toString());
                BigDecimal bigAmount = new BigDecimal(countEdit.getText().toString());
                // Selling a protected-limit stock with fewer than 200 available must sell it all:
                // with 150 available, 100 warns and 150 does not. Otherwise the amount must lie in
                // 200..50000, so 150 or 60000 warns.
                if (buySellType == 1 && !TextUtils.isEmpty(maxQuantity)
                        && DataUtils.parseDoubleSafe(maxQuantity) < 200.0) {
                    if (bigAmount.compareTo(new BigDecimal(maxQuantity)) == -1) {
                        warningMessage = warningMessage + "低于200股，需一次性卖出!" + "\n";
                    }
                } else if (bigAmount.compareTo(new BigDecimal(200)) == -1
                        || bigAmount.compareTo(new BigDecimal(50000)) == 1) {
                    warningMessage = warningMessage + "超出委托上限/下限!" + "\n";
                }
            } else if (isSpecialBoard()) {
                model.add("保护限价:", new BigDecimal(priceEdit.getText().toString()).toString());
            }
        } else {
            // The limit-up comparison is skipped when the label is empty, "--" or zero. Example: a
            // limit-up of 11.00 and a price of 11.50 adds the warning.
            if (!ztText.getText().toString().equals("") && !ztText.getText().toString().equals("--")
                    && !DataUtils.isZero(DataUtils.parseFloatSafe(ztText.getText().toString()))
                    && Functions.parseFloat(priceEdit.getText().toString()) > Functions.parseFloat(ztText.getText().toString())) {
                warningMessage = warningMessage
                        + (buySellType == 0 ? "买入" : "卖出") + "的价格高于涨停价,交易可能不会成功!" + "\n";
            }
            if (!dtText.getText().toString().equals("") && !dtText.getText().toString().equals("--")
                    && !DataUtils.isZero(DataUtils.parseFloatSafe(dtText.getText().toString()))
                    && Functions.parseFloat(priceEdit.getText().toString()) < Functions.parseFloat(dtText.getText().toString())) {
                warningMessage = (buySellType == 0 ? "买入" : "卖出") + "的价格低于跌停价,交易可能不会成功!" + "\n";
            }
            // The maximum is parsed as a float and cut to an int before comparing: "1500.0" gives
            // 1500, so a count of 2000 warns.
            if (maxQuantity != null && !maxQuantity.equals("")
                    && Functions.parseInt(countEdit.getText().toString()) > (int) Functions.parseFloat(maxQuantity)) {
                warningMessage = warningMessage + "\n" + (buySellType == 0 ? "买入" : "卖出")
                        + "数量大于最大" + (buySellType == 0 ? "可买" : "可卖") + ",交易可能不会成功!" + "\n";
            }
            // The occupied days row appears only for sells with yield entrust enabled and a value
            // from the sell answers.
            if (buySellType == 1
                    && !TextUtils.isEmpty(occupiedDays)
                    && AppConfig.isYieldEntrustEnabled()) {
                model.add("实际占款天数:", occupiedDays + "天");
            }
            // Limit orders on the protected-limit type use the same all-or-nothing rule but a
            // 200..100000 range.
            if (isProtectedLimitType()) {
                BigDecimal bigAmount = new BigDecimal(countEdit.getText().toString());
                if (buySellType == 1 && !TextUtils.isEmpty(maxQuantity)
                        && DataUtils.parseDoubleSafe(maxQuantity) < 200.0) {
                    if (bigAmount.compareTo(new BigDecimal(maxQuantity)) == -1) {
                        warningMessage = warningMessage + "低于200股，需一次性卖出!" + "\n";
                    }
                } else if (bigAmount.compareTo(new BigDecimal(200)) == -1
                        || bigAmount.compareTo(new BigDecimal(100000)) == 1) {
                    warningMessage = warningMessage + "超出委托上限/下限!" + "\n";
                }
            }
        }

        if (isProtectedLimitType()) {
            // The notice from TradeUtils.getRiskNotice is appended only when it is non-empty.
            String depositWarning = TradeUtils.getRiskNotice(getActivity(), buySellType);
            if (!TextUtils.isEmpty(depositWarning)) {
                warningMessage = warningMessage + depositWarning + "\n";
            }
        }
        // Bit 19 of the trade flags asks for an extra notice
        if (((tradeFlags >>> 19) & 1L) == 1L) {
            String notice = TradeUtils.getRiskNotice((Context) getActivity(), buySellType);
            if (!TextUtils.isEmpty(notice)) {
                warningMessage = warningMessage + notice + "\n";
            }
        }
        ConfirmDialog dialog = new ConfirmDialog();
        // For buys needing extra confirmation, the notice may be plain text, which is appended, or
        // a four-part array. The array becomes the dialog's protocol block, and parts 2 and 3
        // become booleans when equal to "1".
        if (buySellType == 0 && needsExtraConfirm()) {
            Object check = TradeUtils.getRiskNotice(getActivity(), buySellType);
            if (check instanceof String) {
                String checkNotice = (String) check;
                if (!TextUtils.isEmpty(checkNotice)) {
                    warningMessage = warningMessage + "\n" + checkNotice + "\n";
                }
            } else if (check instanceof String[]) {
                String[] parts = (String[]) check;
                if (parts.length == 4) {
                    dialog.setProtocol(parts[0], parts[1], parts[2].equals("1"), parts[3].equals("1"));
                }
            }
        }
        dialog.setTitle(buySellType == 0 ? "您确认买入吗？" : "您确认卖出吗？");
        dialog.setListData(model.getTableList());
        dialog.setContentText(warningMessage);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // With action tracking on, a failed send-interval check drops the confirm
                // silently.
                if (AppConfig.isActionTrackEnabled()
                        && !KeyFileUpdater.getInstance().checkSendInterval()) {
                    return;
                }
                // When risk testing is supported and the 22028 answer marked the buy as special,
                // the fund details dialog comes first; the order goes out only from its confirm.
                if (AppConfig.isSupportRiskTest()
                        && AppConfig.isSupportRiskTest()
                        && specialConfirmed) {
                    if (riskDialog == null) {
                        riskDialog = new LofFundDetailsDialog(getActivity());
                    }
                    riskDialog.showDetailsDialog(stockQueryView.getStockName(), stockCode,
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    // The appropriateness flow is started with the selected
                                    // account's market and the configured risk level and term,
                                    // then the order is sent with report type "1".
                                    AppropriatenessFlow.getInstance().startWithFields(stockCode,
                                            stockQueryView.getStockName(), "1", "1",
                                            TradeUtils.accounts[accountDropDown.getSelectedItemPosition()][0],
                                            TradeConstants.riskLevel, TradeConstants.investTerm);
                                    sendEntrustOrder("1");
                                }
                            });
                } else {
                    // A null report type means no special channel.
                    sendEntrustOrder((String) null);
                }
            }
        });
        // The cancel button just closes the dialog; setCancelable(false) keeps back or outside
        // taps from doing so.
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.setCancelable(false);
        dialog.showIn(getActivity());
    }

    private boolean isYieldMode() {
        // Yield mode covers explicit yield quoting ("1") and any repo market, even when no yield
        // flag was received.
        return (!TextUtils.isEmpty(yieldFlag) && yieldFlag.equals("1")) || Functions.isRepoType(market);
    }

    /** Whether the price type dropdown is shown instead of the price field. */
    private boolean isPriceSpinnerShown() {
        // Visibility of the dropdown is the only record of market-order mode: the trade type
        // button shows it for market orders and hides it for limit orders.
        return priceTypeDropDown.getVisibility() == View.VISIBLE;
    }

    private boolean isCleanPriceMode() {
        // Matches the pricing method text from the 3360 answer; an empty or other value keeps the
        // normal price display.
        return TextUtils.equals(pricingMode, "净价");
    }

    /** Whether current stock uses protected-limit (保护限价) order type (market code 22). */
    private boolean isProtectedLimitType() {
        return "22".equals(securityType);
    }

    private boolean needsExtraConfirm() {
        // Needs both the config switch and account type "3" from the 22028 answer.
        return AppConfig.isExtraConfirmEnabled() && Functions.nonNull(accountType).equals("3");
    }

    /** Whether the current market is a third-board market. */
    private boolean isSpecialBoard() {
        // Before the detail answer sets securityType, the account's market code is tested instead.
        if (!AppConfig.isSupportNewThreeBan()) return false;
        return Functions.isThirdBoardMarket(securityType != null ? securityType : marketCode);
    }

    /** Bond price precision formatting. */
    private void formatPrices() {
        // Applies only to bond or bond-fund stocks in bond price mode; each non-empty, non-zero
        // value is reformatted to three decimals by Functions.formatDecimal.
        boolean isBondMarket = Functions.isBondStock(market, securityType)
                || Functions.isBondFundStock(market, securityType);
        if (isBondMarket && TradeUtils.isBondPriceMode()) {
            String zt = ztText.getText().toString();
            if (!TextUtils.isEmpty(zt) && Functions.parseFloat(zt) != 0) {
                ztText.setText(Functions.formatDecimal(zt, 3, new int[0]));
            }
            String dt = dtText.getText().toString();
            if (!TextUtils.isEmpty(dt) && Functions.parseFloat(dt) != 0) {
                dtText.setText(Functions.formatDecimal(dt, 3, new int[0]));
            }
            String price = priceEdit.getText().toString();
            if (!TextUtils.isEmpty(price) && Functions.parseFloat(price) != 0) {
                priceEdit.setText(Functions.formatDecimal(price, 3, new int[0]));
            }
        }
        // Cleared whatever the stock type, so the 2940 handler does not call this again until a
        // reset sets it back.
        formatPending = false;
    }

    private void bindListeners() {
        // One listener instance serves every button and dispatches on the view id.
        TradeClickListener listener = new TradeClickListener();
        entrustButton.setOnClickListener(listener);
        priceUpImage.setOnClickListener(listener);
        countUpImage.setOnClickListener(listener);
        countDownImage.setOnClickListener(listener);
        capitalTabLayout.setOnClickListener(listener);
        selfTabLayout.setOnClickListener(listener);
        // The tab and clear views exist only in the large layout, so they get the listener only
        // there.
        if (largeScreen && tradeType != 1) {
            buySellTabLayout.setOnClickListener(listener);
            minChartTabLayout.setOnClickListener(listener);
            clearButton.setOnClickListener(listener);
        }
        priceDownImage.setOnClickListener(listener);
        dtLayout.setOnClickListener(listener);
        ztLayout.setOnClickListener(listener);
        // Each price cell carries its TextView in the tag; tapping copies the price into the price
        // field unless the cell shows "--", and the price watcher then re-queries.
        buySellFiveWidget.setClickListener(view -> {
            TextView tv = (TextView) view.getTag();
            if (!"--".equals(tv.getText())) {
                priceEdit.setText(tv.getText().toString());
            }
        });
        stockQueryView.setTradeStockFuzzyQueryListener(this);
        tradeTypeButton.setOnClickListener(view -> {
            if ("限".equals(tradeTypeButton.getText().toString())) {
                // Switching to a market order needs a code in the field; with an empty code the
                // tap does nothing.
                if (!TextUtils.isEmpty(stockQueryView.getmEtCode().getText().toString())) {
                    tradeTypeButton.setText("市");
                    // For protected-limit and special-board stocks the price field stays visible
                    // as the protection price, is emptied for new input, and the system keyboard
                    // is forced open.
                    if (isProtectedLimitType() || isSpecialBoard()) {
                        priceEdit.setEnabled(true);
                        priceEdit.setHint("保护限价");
                        priceEdit.setText("");
                        priceLayout.setVisibility(View.VISIBLE);
                        priceTypeDropDown.setVisibility(View.VISIBLE);
                        dtLayout.setEnabled(true);
                        ztLayout.setEnabled(true);
                        buySellFiveWidget.setEnable(true);
                        if (buySellType == 1) {
                            availableText.setVisibility(View.VISIBLE);
                        } else {
                            // On a buy the old maximum depended on the old price, so it is
                            // cleared; it is re-queried only when market-order queries are
                            // enabled.
                            maxQuantity = null;
                            quantityPopup.setMaxCount(0);
                            if (AppConfig.isMarketOrderQueryEnabled()) {
                                updateAvailableText();
                            } else {
                                availableText.setVisibility(View.INVISIBLE);
                            }
                        }
                        priceEdit.setFocusable(true);
                        priceEdit.setFocusableInTouchMode(true);
                        priceEdit.requestFocus();
                        getActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                    } else {
                        // For other stocks a market order needs no price: the field is hidden and
                        // disabled, and the limit labels and five-level widget stop accepting
                        // taps.
                        getActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        priceLayout.setVisibility(View.GONE);
                        priceTypeDropDown.setVisibility(View.VISIBLE);
                        priceEdit.setEnabled(false);
                        if (buySellType == 0) {
                            maxQuantity = null;
                            quantityPopup.setMaxCount(0);
                            if (AppConfig.isMarketOrderQueryEnabled()) {
                                availableText.setText(
                                        "\u53ef\u4e70_" + "\u80a1");
                                requestEntrustInfo();
                            } else {
                                availableText.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            availableText.setVisibility(View.VISIBLE);
                        }
                        dtLayout.setEnabled(false);
                        ztLayout.setEnabled(false);
                        buySellFiveWidget.setEnable(false);
                    }
                    // In either market-order variant the price × count amount is hidden.
                    convertedText.setVisibility(View.INVISIBLE);
                }
            } else {
                // Switching back to a limit order restores the price field, labels and widget, and
                // for buys clears the maximum.
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                tradeTypeButton.setText("限");
                priceEdit.setHint(buySellType == 0 ? "买入价" : "卖出价");
                priceLayout.setVisibility(View.VISIBLE);
                priceTypeDropDown.setVisibility(View.GONE);
                availableText.setVisibility(View.VISIBLE);
                convertedText.setVisibility(View.VISIBLE);
                dtLayout.setEnabled(true);
                ztLayout.setEnabled(true);
                priceEdit.setEnabled(true);
                buySellFiveWidget.setEnable(true);
                if (buySellType != 1) {
                    maxQuantity = null;
                    quantityPopup.setMaxCount(0);
                    availableText.setText("\u53ef\u4e70_" + "\u80a1");
                }
                // savedPrice is written by the price watcher only in limit mode, so it holds the
                // last limit price typed before switching; without one, the field is emptied and
                // the maximum is re-queried.
                if (TextUtils.isEmpty(savedPrice)) {
                    priceEdit.setText("");
                    // Under app flag 8647 the re-query happens only once auto fill is off;
                    // otherwise the automatic price fill triggers it.
                    if (AppConfig.getFlag() != 8647) {
                        requestEntrustInfo();
                    } else if (!priceAutoFill) {
                        requestEntrustInfo();
                    }
                } else {
                    priceEdit.setText(savedPrice);
                }
            }
        });
        // Each fraction button parses the maximum and passes it to the keyboard's rounding helper;
        // a null, empty or zero maximum leaves the count unchanged. The cursor is moved to the end
        // afterwards.
        allButton.setOnClickListener(view -> {
            int count = DataUtils.parseIntSafe(maxQuantity);
            if (count != 0) {
                countEdit.setText("" + quantityPopup.getRounder().roundBy100(count));
                Selection.setSelection(countEdit.getText(), countEdit.getText().length());
            }
        });
        halfButton.setOnClickListener(view -> {
            int count = DataUtils.parseIntSafe(maxQuantity);
            if (count != 0) {
                countEdit.setText("" + quantityPopup.getRounder().roundBy200(count));
                Selection.setSelection(countEdit.getText(), countEdit.getText().length());
            }
        });
        thirdButton.setOnClickListener(view -> {
            int count = DataUtils.parseIntSafe(maxQuantity);
            if (count != 0) {
                countEdit.setText("" + quantityPopup.getRounder().roundBy300(count));
                Selection.setSelection(countEdit.getText(), countEdit.getText().length());
            }
        });
        quarterButton.setOnClickListener(view -> {
            int count = DataUtils.parseIntSafe(maxQuantity);
            if (count != 0) {
                countEdit.setText("" + quantityPopup.getRounder().roundBy400(count));
                Selection.setSelection(countEdit.getText(), countEdit.getText().length());
            }
        });
        // Picking an account sets marketCode and shareholderAccount from that row of
        // TradeUtils.accounts and re-queries the stock, then, with tabs, reloads the price type
        // names for the new market.
        accountDropDown.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String selected, int index) {
                if (selected == null) return;
                marketCode = TradeUtils.accounts[index][0];
                shareholderAccount = TradeUtils.accounts[index][1];
                requestStockPrice();
                if (!tabsEnabled) return;
                String[] funcCodes = TradeUtils.getPriceTypeNames(marketCode, securityType);
                ArrayList<String> entries = new ArrayList<>();
                for (int j = 0; j < funcCodes.length; j++) entries.add(funcCodes[j]);
                priceTypeDropDown.setDataList(entries, 0, false);
            }
        });

        // Changing the price type on a buy clears the shown maximum and asks for it again, because
        // the maximum depends on the pricing type.
        priceTypeDropDown.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String selected, int index) {
                if (selected == null) return;
                if (buySellType == 0) {
                    availableText.setText("\u53ef\u4e70_" + "\u80a1");
                    requestEntrustInfo();
                }
            }
        });
        // The code field uses the custom popup keyboard instead of the system one.
        disableSoftInput(stockQueryView.getmEtCode());
        stockQueryView.getmEtCode().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false lets the EditText still process the touch (cursor placement)
                // after the popup is shown.
                if (stockSelectListener != null) stockSelectListener.hideChart();
                if (codeSuggestPopup != null) codeSuggestPopup.show();
                stockQueryView.getmEtCode().requestFocus();
                Functions.log("mTradeStockFuzzyQueryView.getmEtCode().setOnTouchListener");
                return false;
            }
        });
        // Gaining focus hides the system keyboard and the chart; losing it hides only the popup's
        // keyboard view.
        stockQueryView.getmEtCode().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    hideKeyboard();
                    if (stockSelectListener != null) stockSelectListener.hideChart();
                    PricePopupPanel popup = codeSuggestPopup;
                    if (AppConfig.isActionTrackEnabled()) {
                        KeyFileUpdater.getInstance().setPendingAction(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
                    }
                } else {
                    if (codeSuggestPopup != null) codeSuggestPopup.hideKeyboardView();
                    if (AppConfig.isActionTrackEnabled()) {
                        KeyFileUpdater.getInstance().onFocusDismissed(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
                    }
                }
            }
        });
        // Under app flag 8678 the price accepts at most five integer digits and priceScale
        // decimals. Example: with "12345" and the cursor at 5, only "." is accepted. With
        // priceScale 3 and "12.345", typing at position 5 or later is refused because 6 − 2 ≥ 4.
        if (AppConfig.getFlag() == 8678) {
            priceEdit.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    int dotIndex = dest.toString().indexOf(".");
                    if (dotIndex >= 0) {
                        if (dstart < 5) {
                            if (dotIndex >= 5) return "";
                        } else if (dstart >= 5) {
                            if (dest.length() - dotIndex >= priceScale + 1) return "";
                        }
                    } else if (dstart == 5 && !source.equals(".")) {
                        return "";
                    }
                    return null;
                }
            }});
        }
        // The price watcher updates the bond display and the converted amount, then either
        // re-queries at once (auto fill on) or arms the heart thread so that a burst of keystrokes
        // produces one query.
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only limit-mode prices are remembered, which lets the market/limit toggle
                // restore them later.
                if (!isPriceSpinnerShown()) {
                    String configPrice = priceEdit.getText().toString();
                    if (!TextUtils.isEmpty(configPrice) && !configPrice.equals("--")) {
                        savedPrice = configPrice;
                    }
                }
                // updateBondYield runs first because the clean-price branch below reads the full
                // price it writes into rangeText.
                updateBondYield();
                // Yield quotes in bond price mode show face value from the count watcher instead,
                // so no amount is computed here.
                if (!isYieldMode() || !TradeUtils.isBondPriceMode()) {
                    if (s.length() == 0 || s.toString().equals(".") || countEdit.length() == 0) {
                        convertedText.setVisibility(View.INVISIBLE);
                    } else {
                        String moneyText;
                        // Bonds in bond price mode show a whole-yuan amount; in clean price mode
                        // it is computed from the full price, not the typed clean price.
                        if (Functions.isBondType(market) && TradeUtils.isBondPriceMode()) {
                            if (isCleanPriceMode()) {
                                moneyText = Functions.formatDecimal(calcAmount(getRangeText(), countEdit.getText().toString()).toString(), 0, new int[0]);
                            } else {
                                moneyText = Functions.formatDecimal(calcAmount(s.toString(), countEdit.getText().toString()).toString(), 0, new int[0]);
                            }
                        } else {
                            moneyText = calcAmount(s.toString(), countEdit.getText().toString()).toString();
                        }
                        convertedText.setVisibility(View.VISIBLE);
                        convertedText.setText("\u00A5" + moneyText);
                    }
                }
                if (AppConfig.isActionTrackEnabled() && !TextUtils.isEmpty(s.toString()) && !s.toString().equals("--")) {
                    KeyFileUpdater.getInstance().onContentChanged(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
                }
                // With auto fill on, each change queries immediately. Otherwise a zero buy price
                // clears the maximum, and any other buy price resets priceTicks so the thread
                // queries about two seconds after the last edit.
                if (priceAutoFill) {
                    requestEntrustInfo();
                } else {
                    if (buySellType == 0 && Functions.parseDouble(s.toString()) == 0.0) {
                        maxQuantity = null;
                        updateAvailableText();
                    } else if (buySellType == 0) {
                        priceHeartThread.priceTicks = 0;
                        priceHeartThread.autoPriceEnabled = true;
                    }
                }
            }
            @Override public void afterTextChanged(Editable edit) {}
        });

        // Focus changes feed the action tracker only; they change no trade state.
        priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (AppConfig.isActionTrackEnabled()) {
                    if (!focused) {
                        KeyFileUpdater.getInstance().onFocusDismissed(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
                    } else {
                        KeyFileUpdater.getInstance().setPendingAction(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
                    }
                }
            }
        });

        // The count watcher mirrors the price watcher's amount display: yield mode shows the count
        // as face value, and market-order mode always hides it.
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0 || priceEdit.length() == 0 || priceEdit.getText().toString().equals(".")) {
                    convertedText.setVisibility(View.INVISIBLE);
                } else {
                    String amountText;
                    // Example: with a lot unit other than the thousand-factor one, a count of 5
                    // shows 500 via toFaceValue; bond price mode adds a face-value suffix.
                    if (isYieldMode()) {
                        amountText = TradeUtils.isBondPriceMode()
                                ? toFaceValue(s.toString()).toString() + "元面额"
                                : toFaceValue(s.toString()).toString();
                    } else if (Functions.isBondType(market) && TradeUtils.isBondPriceMode()) {
                        if (isCleanPriceMode()) {
                            amountText = Functions.formatDecimal(calcAmount(getRangeText(), countEdit.getText().toString()).toString(), 0, new int[0]);
                        } else {
                            amountText = Functions.formatDecimal(calcAmount(priceEdit.getText().toString(), s.toString()).toString(), 0, new int[0]);
                        }
                    } else {
                        amountText = calcAmount(priceEdit.getText().toString(), s.toString()).toString();
                    }
                    convertedText.setVisibility(View.VISIBLE);
                    convertedText.setText("\u00A5" + amountText);
                }
                if (isPriceSpinnerShown()) {
                    convertedText.setVisibility(View.INVISIBLE);
                }
                if (AppConfig.isActionTrackEnabled() && !TextUtils.isEmpty(s.toString())) {
                    KeyFileUpdater.getInstance().onContentChanged(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
                }
            }
            @Override public void afterTextChanged(Editable edit) {}
        });
        // Under app flag 8678 the count field also blocks the system keyboard and lets the touch
        // through; otherwise the touch is consumed and focus is requested by hand.
        if (AppConfig.getFlag() == 8678) {
            disableSoftInput(countEdit);
            countEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (stockSelectListener != null) stockSelectListener.hideChart();
                    quantityPopup.show();
                    countEdit.requestFocus();
                    Functions.log("mEtCount.setOnTouchListener");
                    return false;
                }
            });
        } else {
            countEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (stockSelectListener != null) stockSelectListener.hideChart();
                    quantityPopup.show();
                    countEdit.requestFocus();
                    Functions.log("mEtCount.setOnTouchListener");
                    return true;
                }
            });
        }
        // Focusing the count hides the system keyboard and shows the quantity popup; losing focus
        // hides the popup.
        countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    hideKeyboard();
                    quantityPopup.show();
                    if (AppConfig.isActionTrackEnabled()) {
                        KeyFileUpdater.getInstance().setPendingAction(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
                    }
                } else {
                    quantityPopup.hide();
                    if (AppConfig.isActionTrackEnabled()) {
                        KeyFileUpdater.getInstance().onFocusDismissed(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
                    }
                }
            }
        });
    }

    /** 按价格小数位数设置价格增减按钮背景 */
    private void updatePriceButtonIcons() {
        // Four-decimal stocks get the four-step icons, three-decimal stocks the three-step icons,
        // and all others two-decimal icons. priceScale is 3 for both of the first two cases and 2
        // otherwise.
        if (buySellType == 0) {
            if (decimalDigits == 4) {
                priceScale = 3;
                priceUpImage.setBackgroundResource(R.drawable.wt_price_up_pressed_red4);
                priceDownImage.setBackgroundResource(R.drawable.wt_price_down_pressed_red4);
            } else if (decimalDigits == 3) {
                priceScale = 3;
                priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red2);
                priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red2);
            } else {
                priceScale = 2;
                priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
                priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red);
            }
        } else {
            if (decimalDigits == 4) {
                priceScale = 3;
                priceUpImage.setBackgroundResource(R.drawable.wt_price_up_pressed_blue4);
                priceDownImage.setBackgroundResource(R.drawable.wt_price_down_pressed_blue4);
            } else if (decimalDigits == 3) {
                priceScale = 3;
                priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
                priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue2);
            } else {
                priceScale = 2;
                priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
                priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue);
            }
        }
    }

    /** 请求报价详情（行情通道） */
    private void requestQuote() {
        // Only bond markets in bond price mode send this request, and only once a code is known;
        // the 3360 branch of handleResponse fills the bond fields.
        boolean needsBuySell = (buySellType == 0 || buySellType == 1);
        if (!Functions.isBondType(market) || !TradeUtils.isBondPriceMode() || !needsBuySell) return;
        if (stockCode == null) return;
        String fullCode = TextUtils.isEmpty(marketPrefix)
                ? Functions.getFullCode(stockCode, marketCode) : marketPrefix + stockCode;
        PacketWriter[] writers = {RequestBuilder.buildRequest(fullCode, 3071L)};
        BatchRequest req = new BatchRequest(writers);
        registRequestListener(req);
        sendRequest(req, false);
    }

    /** 请求股票详情 */
    private void requestStockDetail() {
        // Needs a six-character code and a logged-in user; the market prefix is passed as an empty
        // string when none is known.
        if (stockCode == null || !isFullCode(stockCode)) return;
        if (!TradeUtils.isLoggedIn()) return;
        presenter.checkOrder(Functions.nonNull(marketPrefix), stockCode);
    }

    /** 更新可用数量文本 */
    private void updateAvailableText() {
        // Makes the text visible, then writes the maximum with a unit. The unit is chosen in this
        // order: the face-value suffix derived from lotUnit for bonds and repos in bond price
        // mode, then lotUnit itself, then (sells only) the repo unit for repo markets, then the
        // default unit. With no known maximum, a placeholder is shown instead.
        availableText.setVisibility(View.VISIBLE);
        String unitSuffix = "";
        if (TextUtils.equals("\u5f20", lotUnit)) {
            unitSuffix = "\u767e\u9762";
        } else if (TextUtils.equals("\u624b", lotUnit)) {
            unitSuffix = "\u5343\u9762";
        }
        if (buySellType == 1) {
            if (maxQuantity != null) {
                if ((Functions.isBondType(market) || Functions.isRepoType(market)) && TradeUtils.isBondPriceMode()) {
                    availableText.setText(String.format("\u53ef\u5356%s%s", DataUtils.parseIntSafe(maxQuantity), unitSuffix));
                } else if (!TextUtils.isEmpty(lotUnit)) {
                    availableText.setText(String.format("\u53ef\u5356%s%s", DataUtils.parseIntSafe(maxQuantity), lotUnit));
                } else if (Functions.isRepoType(market)) {
                    availableText.setText(String.format("\u53ef\u5356%s\u5f20", DataUtils.parseIntSafe(maxQuantity)));
                } else {
                    availableText.setText(String.format("\u53ef\u5356%s\u80a1", DataUtils.parseIntSafe(maxQuantity)));
                }
            } else {
                if ((Functions.isBondType(market) || Functions.isRepoType(market)) && TradeUtils.isBondPriceMode()) {
                    availableText.setText(String.format("\u53ef\u5356_%s", unitSuffix));
                } else if (!TextUtils.isEmpty(lotUnit)) {
                    availableText.setText(String.format("\u53ef\u5356_%s", lotUnit));
                } else if (Functions.isRepoType(market)) {
                    availableText.setText("\u53ef\u5356_\u5f20");
                } else {
                    availableText.setText("\u53ef\u5356_\u80a1");
                }
            }
        } else {
            if (maxQuantity != null) {
                if ((Functions.isBondType(market) || Functions.isRepoType(market)) && TradeUtils.isBondPriceMode()) {
                    availableText.setText(String.format("\u53ef\u4e70%s%s", DataUtils.parseIntSafe(maxQuantity), unitSuffix));
                } else if (!TextUtils.isEmpty(lotUnit)) {
                    availableText.setText(String.format("\u53ef\u4e70%s%s", DataUtils.parseIntSafe(maxQuantity), lotUnit));
                } else {
                    availableText.setText(String.format("\u53ef\u4e70%s\u80a1", DataUtils.parseIntSafe(maxQuantity)));
                }
            } else {
                if ((Functions.isBondType(market) || Functions.isRepoType(market)) && TradeUtils.isBondPriceMode()) {
                    availableText.setText(String.format("\u53ef\u4e70_%s", unitSuffix));
                } else if (!TextUtils.isEmpty(lotUnit)) {
                    availableText.setText(String.format("\u53ef\u4e70_%s", lotUnit));
                } else {
                    availableText.setText("\u53ef\u4e70_\u80a1");
                }
            }
        }
    }

    private void showBuySellWidget() {
        // The widget is added only once; later switches just show the frame.
        if (buySellFrame.getChildCount() == 0) {
            adjustChartHeight(buySellFrame);
            buySellFrame.addView(buySellFiveWidget);
        }
    }

    private void showDefaultTab() {
        // The large layout opens on the buy-sell widget (tab 2), and the normal layout on holdings
        // (tab 0).
        if (largeScreen && tradeType != 1) {
            switchTab(2);
        } else {
            switchTab(0);
        }
    }

    private void showMinChart() {
        // Adding the chart also registers stockSelectListener, so later 2939 answers load its
        // minute data; a stock already known is loaded right away.
        if (minChartFrame.getChildCount() == 0) {
            adjustChartHeight(minChartFrame);
            minChartFrame.addView(minChartView);
            setStockSelectListener(new MinChartCallback() {
                @Override public void setChartStock(StockVo stockVo) { minChartView.loadMinData(stockVo); }
                @Override public void pauseChart() { minChartView.clear(); }
                // In the large layout the chart has nothing to hide or resume, so these are
                // no-ops.
                @Override public void hideChart() {}
                @Override public void resumeChart() {}
            });
            minChartView.setOnGetMinChartData((success, stockVo) -> minChartView.setStockVo(stockVo));
            if (currentStock != null) minChartView.loadMinData(currentStock);
        }
    }

    private void showSelfStock() {
        // The updater and adapter are created on first use and reused; each visit restarts the
        // updater, and switchTab(0) stops it.
        if (selfRefresher == null) {
            selfRefresher = new SelfStockQuoteUpdater(new SelfStockQuoteUpdater.RefreshCallback() {
                @Override public void onQuotesUpdated() {
                    selfRecyclerView.setBackground(null);
                    selfAdapter.refresh();
                    selfEmptyImage.setVisibility(View.GONE);
                }
                @Override public void onRefreshStopped() {
                    selfEmptyImage.setVisibility(View.VISIBLE);
                }
            });
        }
        if (selfAdapter == null) {
            selfAdapter = new SelfStockAdapter(getActivity());
            if (selfAdapter.getStocks() == null || selfAdapter.getStocks().isEmpty()) {
                selfEmptyImage.setVisibility(View.VISIBLE);
            } else {
                selfEmptyImage.setVisibility(View.GONE);
            }
            selfRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            selfRecyclerView.setAdapter(selfAdapter);
            // Tapping a watch-list stock resets the page, takes the first two characters of its
            // code as the market prefix, and loads the stripped code into the query view.
            selfAdapter.setOnItemClickListener((parent, view, position, id) -> {
                SelfStock stock = selfAdapter.getItem(position);
                resetStock();
                String scode = Functions.stripMarket(stock.code);
                marketPrefix = stock.code.substring(0, 2);
                if (scode != null) {
                    if (stockSelectListener != null) stockSelectListener.pauseChart();
                    if (!quotePriceMode) {
                        stockQueryView.release();
                    }
                    stockQueryView.setStockCode(scode);
                    stockQueryView.setHoldingStockName(stock.name);
                }
            });
        }
        selfRefresher.start();
    }

    /**
     * 自动填充价格
     */
    private void autoFillPrice() {
        // Applies only to bonds in bond price mode, and only while the price is empty. It prefers
        // the latest matched price, then the previous close in quote mode, then defaultPrice, and
        // "--" becomes empty.
        if (!usesBondPrice(market, securityType)) return;
        String priceVal = priceEdit.getText().toString();
        if (TextUtils.isEmpty(priceVal)) {
            if (!TextUtils.isEmpty(latestPrice) && !TextUtils.equals(latestPrice, "--")) {
                priceEdit.setText(Functions.formatDecimal(latestPrice, 3, new int[0]));
            } else {
                String fallback = "";
                if (quotePriceMode) {
                    fallback = formatPrice(preClose, decimalDigits);
                } else if (defaultPrice != null) {
                    fallback = defaultPrice;
                }
                priceEdit.setText(fallback.equals("--") ? "" : fallback);
            }
            // Auto fill is switched off after the attempt even if nothing was filled, so later
            // quotes do not overwrite the field.
            priceAutoFill = false;
        }
    }

    /** Shows the full price (净价 + 应计利息) — only in clean price mode. */
    private void updateBondYield() {
        // Only in clean price mode: the limit-up/down row is swapped for the accrued interest row,
        // and the full price is shown to four decimals.
        if (!isCleanPriceMode()) return;
        zdtLayout.setVisibility(View.GONE);
        yjlxLayout.setVisibility(View.VISIBLE);
        String price;
        if (!TextUtils.isEmpty(priceEdit.getText().toString())) {
            if (TextUtils.isEmpty(accruedInterest) || TextUtils.equals(accruedInterest, "--")) {
                price = DrawUtils.formatNumberString(priceEdit.getText().toString(), "0.0000");
            } else {
                // The interest is normalised before each sum. Example: price "100.5" with interest
                // "0.51231" becomes 0.5124, and the full price shows 101.0124.
                accruedInterest = calcMinStep();
                String sum = Functions.addDecimal(priceEdit.getText().toString(), accruedInterest).toString();
                price = DrawUtils.formatNumberString(sum, "0.0000");
            }
        } else {
            price = "";
        }
        rangeText.setText(price);
        yjlxText.setText(accruedInterest);
    }

    // ==================== Network Handling ====================
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Quote-channel packets are dispatched by protocol number, and trade-channel answers by
        // the request object they answer.
        super.handleResponse(request, response);
        if (response == null) return;

        if (response instanceof ResponsePacket) {
            ResponsePacket pack = (ResponsePacket) response;
            ResponsePacket.Payload payload = pack.getPayload();
            if (payload != null) {
                // 2939 carries the stock's fixed data. The fields must be read in this exact
                // order, so unused values are still read and dropped to keep the reader aligned.
                if (payload.protocol == 2939) {
                    if (payload.data != null && payload.data.length > 0) {
                        PacketReader reader = new PacketReader(payload.data);
                        fullStockCode = reader.readString();
                        serverStockName = reader.readString();
                        market = reader.readByte();
                        decimalDigits = reader.readByte();
                        reader.readUnsignedShort();
                        preClose = reader.readInt();
                        int ztPrice = reader.readInt();
                        int dtPrice = reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readByte();
                        reader.readInt();
                        int tierLevel = reader.readByte();
                        // The tail fields are optional. If reading them fails, the exception ends
                        // the tail, the reader is closed, and the tier, mode and flag labels keep
                        // their previous values.
                        try {
                            reader.readUnsignedShort();
                            reader.readInt();
                            reader.readString();
                            reader.readUnsignedShort();
                            tradeMarketType = reader.readByte();
                            // Tier and mode labels are set only for special-board stocks or codes
                            // starting with "BJ"; tier 3 or a "BJ" code gets an exchange label
                            // when that is supported.
                            if (isSpecialBoard() || fullStockCode.startsWith("BJ")) {
                                if (tierLevel == 1) {
                                    tierText.setText("基础层");
                                } else if (tierLevel == 2) {
                                    tierText.setText("创新层");
                                } else if (tierLevel == 3 || fullStockCode.startsWith("BJ")) {
                                    if (AppConfig.isSupportBjStockExchange()) {
                                        tierText.setText("北交所");
                                        if (!TradeUtils.hasBeijingAccount()) {
                                            accountDropDown.replaceItem("股转A", "京A");
                                        }
                                    } else {
                                        tierText.setText("精选层");
                                    }
                                }
                                if (tradeMarketType == 84) {
                                    tradeModeText.setText("协议");
                                } else if (tradeMarketType == 77) {
                                    tradeModeText.setText("做市");
                                } else if (tradeMarketType == 66) {
                                    tradeModeText.setText("集合竞价+连续竞价");
                                } else if (tradeMarketType == 67) {
                                    tradeModeText.setText("集合竞价");
                                } else if (tradeMarketType == 48) {
                                    tradeModeText.setText("其他");
                                }
                                // Whether market orders are allowed depends on the trading mode
                                // byte.
                                tradeTypeButton.setEnabled(Functions.isMarketOrderAllowed(tradeMarketType));
                            }
                            // With trade_type 1 the market/limit switch is always disabled.
                            if (tradeType == 1) {
                                tradeTypeButton.setEnabled(false);
                            }
                            // The limit-up block is first put back in its default place; bit 20
                            // may move it again below.
                            adjustZtLayout(false);
                            if (AppConfig.isTradeFlagsEnabled() || AppConfig.isLimitTagEnabled()) {
                                tradeFlags = reader.readLong();
                                // Bits 19 and 16 together disable the market order switch
                                if (((tradeFlags >>> 19) & 1L) == 1L && ((tradeFlags >>> 16) & 1L) == 1L && tabsEnabled) {
                                    tradeTypeButton.setText("限");
                                    tradeTypeButton.setVisibility(View.GONE);
                                    priceTypeDropDown.setVisibility(View.GONE);
                                }
                                // Bit 20 shows the limit text next to the limit-up price. Example:
                                // tradeFlags = 1 << 20 gives (tradeFlags >> 20) & 1 = 1.
                                if (AppConfig.isLimitTagEnabled() && ((tradeFlags >> 20) & 1L) > 0L) {
                                    adjustZtLayout(true);
                                }
                            }
                        } catch (Exception e) {
                            reader.close();
                        }
                        // The server's name replaces the typed one only when none is shown yet, or
                        // always in quote mode.
                        if (TextUtils.isEmpty(stockQueryView.getStockName()) || quotePriceMode) {
                            stockQueryView.setStockName(serverStockName);
                        }
                        // The StockVo feeds the minute chart and the five-level widget; the
                        // previous close and the limit prices stay as scaled integers with
                        // decimalDigits.
                        currentStock = new StockVo(serverStockName, fullStockCode, 1, false);
                        currentStock.setCp(preClose);
                        currentStock.setUnit(decimalDigits);
                        currentStock.setmDecimalLen(decimalDigits);
                        currentStock.setMarket(securityType);
                        currentStock.setZtTradeValue(ztPrice);
                        currentStock.setDtTradeValue(dtPrice);
                        currentStock.setType(market);
                        if (stockSelectListener != null) {
                            stockSelectListener.setChartStock(currentStock);
                        }
                        // In quote mode the limit labels come from here; otherwise showBean11102
                        // sets them.
                        if (quotePriceMode) {
                            ztText.setText(formatPrice(ztPrice, decimalDigits));
                            dtText.setText(formatPrice(dtPrice, decimalDigits));
                        }
                        stockInfoLoaded = true;

                        // The button style and priceScale follow the same split the price buttons
                        // use for their ticks: yield mode by side and security type, then bonds,
                        // then the decimal count.
                        if (AppConfig.isYieldEntrustEnabled() && isYieldMode()) {
                            if (TradeUtils.isBondPriceMode()) {
                                setPriceButtonsBackground(35, 3);
                            } else if (buySellType == 0) {
                                updatePriceButtonIcons();
                            } else if (securityType != null && securityType.equals("3")) {
                                setPriceButtonsBackground(35, 3);
                            } else {
                                setPriceButtonsBackground(31, 2);
                            }
                        } else if (Functions.isBondStock(market, securityType) && TradeUtils.isBondPriceMode()) {
                            setPriceButtonsBackground(31, 3);
                        } else {
                            updatePriceButtonIcons();
                        }
                        // Bonds also get the bond quote request once their market is known.
                        requestQuote();
                        reader.close();
                    } else {
                        // An empty 2939 answer only resumes the chart.
                        if (stockSelectListener != null) stockSelectListener.resumeChart();
                    }
                } else if (payload.protocol == 2940) {
                    // 买卖盘
                    if (payload.data != null && payload.data.length > 0) {
                        // 2940 carries the quote. A first byte of 1 means three extra integers
                        // come before the order-book pairs.
                        PacketReader reader = new PacketReader(payload.data);
                        int flag = reader.readByte();
                        int lastPrice = reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        if (flag == 1) {
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                        }
                        reader.readUnsignedShort();
                        // pairCount (price, volume) pairs are read into intData in order, filling
                        // 2 × pairCount entries.
                        int pairCount = reader.readUnsignedShort();
                        int[] intData = new int[pairCount * 2];
                        for (int i = 0; i < pairCount; i++) {
                            intData[i * 2] = reader.readInt();
                            intData[i * 2 + 1] = reader.readInt();
                        }
                        // Answers that arrive after the stock was cleared are dropped.
                        if (stockCode == null) return;
                        if (currentStock != null) {
                            currentStock.set2940DealsData(intData);
                            buySellFiveWidget.setTechnology(Functions.isTechnologyStock(tradeFlags));
                            buySellFiveWidget.setStock(currentStock);
                        }

                        // Outside quote mode this answer only refreshes the widget (and the bond
                        // format once); the price fill comes from showBean11102 instead.
                        if (!quotePriceMode) {
                            reader.close();
                            if ((Functions.isBondStock(market, securityType) || Functions.isBondFundStock(market, securityType))
                                    && TradeUtils.isBondPriceMode() && formatPending) {
                                formatPrices();
                            }
                            return;
                        }

                        quotePrice = formatPrice(lastPrice, decimalDigits);
                        // A preset price wins once, and only if the field is enabled and empty;
                        // auto fill ends either way.
                        if (presetPrice != null) {
                            if (priceEdit.isEnabled()) {
                                if (priceEdit.getText().toString().length() == 0) {
                                    priceEdit.setText(presetPrice);
                                }
                            }
                            presetPrice = null;
                            priceAutoFill = false;
                            reader.close();
                            return;
                        }

                        if (!priceAutoFill) {
                            reader.close();
                            return;
                        }

                        // A price the user already typed is kept and ends auto fill.
                        if (priceEdit.isEnabled()
                                && priceEdit.getText().toString().length() > 0
                                && !priceEdit.getText().toString().equals(".")) {
                            priceAutoFill = false;
                            reader.close();
                            return;
                        }

                        // A sell defaults to the best bid and a buy to the best ask. Without one,
                        // the last price is used; without both, the previous close. The last two
                        // are skipped for bonds in bond price mode.
                        if (buySellType == 1) {
                            if (buySellFiveWidget.getBuyPriceOne().equals("--")
                                    && quotePrice.equals("--")) {
                                if (!usesBondPrice(market, securityType)) {
                                    String fallback = formatPrice(preClose, decimalDigits);
                                    priceEdit.setText(fallback.equals("--") ? "" : fallback);
                                }
                            } else if (buySellFiveWidget.getBuyPriceOne().equals("--")) {
                                if (!usesBondPrice(market, securityType)) {
                                    priceEdit.setText(quotePrice.equals("--") ? "" : quotePrice);
                                }
                            } else {
                                String p = buySellFiveWidget.getBuyPriceOne();
                                priceEdit.setText(p.equals("--") ? "" : p);
                            }
                        } else {
                            if (buySellFiveWidget.getSellPriceOne().equals("--")
                                    && quotePrice.equals("--")) {
                                if (!usesBondPrice(market, securityType)) {
                                    String fallback = formatPrice(preClose, decimalDigits);
                                    priceEdit.setText(fallback.equals("--") ? "" : fallback);
                                    Functions.log("买入价格1" + fallback);
                                }
                            } else if (buySellFiveWidget.getSellPriceOne().equals("--")) {
                                if (!usesBondPrice(market, securityType)) {
                                    priceEdit.setText(quotePrice.equals("--") ? "" : quotePrice);
                                }
                                Functions.log("买入价格2" + quotePrice);
                            } else {
                                String p = buySellFiveWidget.getSellPriceOne();
                                priceEdit.setText(p.equals("--") ? "" : p);
                                Functions.log("买入价格3" + p);
                            }
                        }
                        // Auto fill stops only once a price actually landed in the field.
                        if (!TextUtils.isEmpty(priceEdit.getText().toString())) {
                            priceAutoFill = false;
                        }
                        reader.close();
                    }
                } else if (payload.protocol == 3360) {
                    // 3360 bond quote detail
                    Bond3360 bond = Bond3360.parse3360(pack);
                    // When parsing fails the previous bond values stay, but the display and auto
                    // fill still run with them.
                    if (bond != null) {
                        pricingMode = bond.item.getDetail("计价方式");
                        accruedInterest = bond.item.getDetail("每百元应计利息");
                        latestPrice = bond.item.getDetail("匹配最新价");
                    }
                    updateBondYield();
                    autoFillPrice();
                }
            }
        }

        if (response instanceof TradeResponse2) {
            CryptoPacket pack = ((TradeResponse2) response).getTradePack();
            // Trade answers are ignored unless the packet passes the connection check.
            if (!CryptoPacket.checkConnected(pack, getContext())) return;
            TradePacket packet = TradePacket.parse(pack.getPayload());

            // The 22200 holdings answer goes to the same table builder as the presenter's
            // holdings; the 22202 answer goes to onQuoteDataLoaded.
            if (request == listRequest) {
                Bean11146_12130 bean0 = new Bean11146_12130();
                bean0.setDataHolder(packet);
                showBean11146(bean0);
            } else if (request == quoteRequest) {
                onQuoteDataLoaded(packet);
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Any timeout closes the loading dialog. When an order was in flight, the user is also
        // told to check whether it was placed.
        Toast.makeText(getContext(), "请求超时", Toast.LENGTH_SHORT).show();
        getLoadingDialog().dismiss();
        if (pendingRequestType == 1) {
            showErrorOnUiThread("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        pendingRequestType = -1;
    }

    @Override
    public void onBackPressed() {
        // Back closes the quantity popup first, then the code keyboard, and only then leaves the
        // screen.
        if (quantityPopup != null && quantityPopup.isShowing()) {
            quantityPopup.hide();
        } else if (codeSuggestPopup != null && codeSuggestPopup.isShowing()) {
            codeSuggestPopup.hideKeyboardView();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The page state is rebuilt: data refreshed, init and popups rerun; the popups shown
        // before are shown again, and a known maximum is put back into the new quantity popup.
        super.onConfigurationChanged(configuration);
        refreshData();
        initPage();
        initPopups();
        if (quantityPopup.isShowing()) {
            quantityPopup.show();
        } else if (codeSuggestPopup.isShowing()) {
            codeSuggestPopup.show();
        }
        if (!TextUtils.isEmpty(maxQuantity) && !TextUtils.isEmpty(stockCode)) {
            quantityPopup.setMaxCount(DataUtils.parseIntSafe(maxQuantity));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen size must be known before bindViews picks a layout; pageReady is set before
        // initPage so that refreshData works from then on.
        rootView = inflater.inflate(R.layout.trade_entrust_layout, container, false);
        largeScreen = com.android.dazhihui.AppConfig.getInstance().getScreenSize() == ScreenSize.LARGE;
        bindViews();
        initDelegateView();
        bindListeners();
        initPage();
        initPopups();
        requestBuySellData(true, true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tradeRequester != null) {
            tradeRequester.detach();
        }
        priceThreadStopped = true;
        priceHeartThread = null;
    }

    @Override public void onPause() {
        super.onPause();
        if (tradeRequester != null) tradeRequester.cancelRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener(this)
                && AppropriatenessFlow.getInstance().isNavigating()) {
            AppropriatenessFlow.getInstance().proceedNext();
        }
    }

    /** Whether the code is a whole security code (six digits), the length the page asks the server about. */
    protected boolean isFullCode(String code) {
        // "123456" passes and "SH123456" does not.
        return code.length() == 6;
    }

    /**
     * Takes over the stock, account, price and amount the hosting screen holds: the ordinary trade
     * screen (TradeCommonStock) or the HK / Shanghai-Shenzhen connect one (TradeCommonStock2).
     */
    private void takeHostPreset() {
        // Expects the host activity to be one of these two types. The host's fields are copied and
        // then nulled, so a preset is applied only once.
        if (getActivity() instanceof TradeCommonStock2) {
            TradeCommonStock2 host = (TradeCommonStock2) getActivity();
            if (host.stockCode != null) {
                presetCode = host.stockCode;
                presetAccount = host.stockAccount;
                presetPrice = host.stockPrice;
                presetCount = host.amount;
                host.stockCode = host.stockAccount = host.stockPrice = host.amount = null;
            }
            return;
        }
        TradeCommonStock host = (TradeCommonStock) getActivity();
        if (host.stockCode != null) {
            presetCode = host.stockCode;
            presetAccount = host.account;
            presetPrice = host.price;
            presetCount = host.amount;
            host.stockCode = host.account = host.price = host.amount = null;
        }
    }

    @Override
    public void show() {
        // On re-show the holdings are cleared and reloaded, and any new host preset is taken over;
        // the preset count is applied immediately.
        if (rowColors != null && rowData != null && extraRowData != null) {
            rowColors.removeAllElements();
            rowData.removeAllElements();
            extraRowData.removeAllElements();
            holdingAdapter.setData(rowData, rowColors);
            requestBuySellData(true, true);
        }
        if (stockQueryView != null) {
            takeHostPreset();
        }
        if (presetCount != null) {
            countEdit.setText(presetCount);
            presetCount = null;
        }
        if (codeSuggestPopup != null) {
            codeSuggestPopup.hideKeyboardView();
        }
    }

    /** Populate account dropdown from TradeUtils.accounts. */
    private void fillAccountList() {
        // Each entry is the market name, a space and the account; showBean11102 later finds its
        // entry by checking that it contains both.
        ArrayList<String> names = new ArrayList<>();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                names.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " "
                        + TradeUtils.accounts[i][1]);
            }
        }
        // The first account starts selected.
        accountDropDown.setDataList(names, 0, true);
    }

    /** Full reset, also hides the keyboard. */
    private void resetAll() {
        // Clears the same per-stock state as resetStock but keeps the preset fields, so an account
        // preset survives a stock change. It also hides the keyboard, and it leaves the trade type
        // button's visibility alone.
        savedPrice = null;
        maxQuantity = null;
        if (quantityPopup != null) {
            quantityPopup.setMaxCount(0);
            quantityPopup.setNormalMode();
        }
        stockCode = null;
        currentStock = null;
        marketPrefix = null;
        savedPrice = null;
        quotePrice = null;
        priceAutoFill = true;
        formatPending = true;
        decimalDigits = 0;
        preClose = 0;
        tradeFlags = 0L;
        // Stops the periodic quote refresh until the next detail answer re-enables it.
        priceHeartThread.quoteAutoEnabled = false;
        securityType = null;
        stockInfoLoaded = false;
        ztText.setText("--");
        dtText.setText("--");
        if (buySellType == 1) {
            availableText.setText("\u53ef\u5356_" + "\u80a1");
        } else {
            availableText.setText("\u53ef\u4e70_" + "\u80a1");
        }
        availableText.setVisibility(View.VISIBLE);
        convertedText.setText("");
        convertedText.setVisibility(View.INVISIBLE);
        priceEdit.setText("");
        countEdit.setText("");
        buySellFiveWidget.clearData();
        yieldFlag = null;
        lotUnit = "";
        accountType = null;
        specialConfirmed = false;
        occupiedDays = "";
        occupiedDaysText.setVisibility(View.GONE);
        tradeTypeButton.setText("\u9650");
        tradeTypeButton.setEnabled(true);
        priceLayout.setVisibility(View.VISIBLE);
        priceTypeDropDown.setVisibility(View.GONE);
        dtLayout.setEnabled(true);
        ztLayout.setEnabled(true);
        priceEdit.setEnabled(true);
        priceEdit.setHint(buySellType == 0 ? "买入价" : "卖出价");
        buySellFiveWidget.setEnable(true);
        if (stockSelectListener != null) stockSelectListener.pauseChart();
        tradeModeLayout.setVisibility(View.GONE);
        tierText.setText("");
        tradeModeText.setText("");
        tradeMarketType = 0;
        hideKeyboard();
        fillAccountList();
        // The market label switched to the other exchange for a "BJ" stock is switched back when
        // no such account exists.
        if (AppConfig.isSupportBjStockExchange() && !TradeUtils.hasBeijingAccount()) {
            accountDropDown.replaceItem("京A", "股转A");
        }
        resetBondInfo();
    }

    /** Resets the stock-specific fields. */
    private void resetStock() {
        // Clears everything tied to the current stock, including the one-shot presets, so callers
        // set any new code or preset only afterwards.
        savedPrice = null;
        maxQuantity = null;
        if (quantityPopup != null) {
            quantityPopup.setMaxCount(0);
            quantityPopup.setNormalMode();
        }
        accruedInterest = null;
        presetPrice = null;
        presetCount = null;
        presetCode = null;
        presetCount = null;
        currentStock = null;
        presetAccount = null;
        stockCode = null;
        marketPrefix = null;
        savedPrice = null;
        quotePrice = null;
        tradeFlags = 0L;
        priceAutoFill = true;
        formatPending = true;
        decimalDigits = 0;
        preClose = 0;
        // Disables the periodic quote; showBean11102 turns it back on for the next stock.
        priceHeartThread.quoteAutoEnabled = false;
        securityType = null;
        stockInfoLoaded = false;
        ztText.setText("--");
        dtText.setText("--");
        adjustZtLayout(false);
        if (buySellType == 1) {
            availableText.setText("\u53ef\u5356_" + "\u80a1");
        } else {
            availableText.setText("\u53ef\u4e70_" + "\u80a1");
        }
        availableText.setVisibility(View.VISIBLE);
        convertedText.setText("");
        convertedText.setVisibility(View.INVISIBLE);
        priceEdit.setText("");
        countEdit.setText("");
        buySellFiveWidget.clearData();
        yieldFlag = null;
        lotUnit = "";
        accountType = null;
        specialConfirmed = false;
        occupiedDays = "";
        occupiedDaysText.setVisibility(View.GONE);
        // With tabs the market/limit switch reappears, in case trade flags hid it for the previous
        // stock.
        if (tabsEnabled) {
            tradeTypeButton.setVisibility(View.VISIBLE);
        }
        tradeTypeButton.setText("\u9650");
        tradeTypeButton.setEnabled(true);
        priceLayout.setVisibility(View.VISIBLE);
        priceTypeDropDown.setVisibility(View.GONE);
        dtLayout.setEnabled(true);
        ztLayout.setEnabled(true);
        priceEdit.setEnabled(true);
        priceEdit.setHint(buySellType == 0 ? "买入价" : "卖出价");
        buySellFiveWidget.setEnable(true);
        if (stockSelectListener != null) stockSelectListener.pauseChart();
        tradeModeLayout.setVisibility(View.GONE);
        tierText.setText("");
        tradeModeText.setText("");
        tradeMarketType = 0;
        fillAccountList();
        if (AppConfig.isSupportBjStockExchange() && !TradeUtils.hasBeijingAccount()) {
            accountDropDown.replaceItem("京A", "股转A");
        }
        resetBondInfo();
    }

    /** Reset bond-specific 债券 display fields. */
    private void resetBondInfo() {
        // Bond state is emptied (not nulled), and the limit-up/down row replaces the interest row.
        zdtLayout.setVisibility(View.VISIBLE);
        yjlxLayout.setVisibility(View.GONE);
        pricingMode = "";
        accruedInterest = "";
        latestPrice = "";
    }

    /** 数量换算为面额 */
    private BigDecimal toFaceValue(String input) {
        // The thousand-factor unit multiplies by 1000, and the other unit or none by 100, rounded
        // to whole units. Example: "5" with no unit gives 500.
        BigDecimal amount = new BigDecimal(input);
        if (lotUnit.equals("\u624b")) {
            return amount.multiply(new BigDecimal("1000")).setScale(0, RoundingMode.HALF_UP);
        } else if (lotUnit.equals("\u5f20")) {
            return amount.multiply(new BigDecimal("100")).setScale(0, RoundingMode.HALF_UP);
        } else {
            return amount.multiply(new BigDecimal("100")).setScale(0, RoundingMode.HALF_UP);
        }
    }

    private void sendEntrustOrder(String reportType) {
        // Under app flag 8677 buys are sent directly. Other buys with the new appropriateness
        // check start the flow instead, and the order is sent later from onResult. All remaining
        // cases are sent directly.
        if (buySellType == 0 && AppConfig.getFlag() == 8677) {
            sendEntrust(null, null, null, null);
            stockQueryView.clearCode();
        } else if (buySellType == 0 && AppConfig.isNewAppropriateness()) {
            String type = "1";
            // Report type "1" under app flag 8646 uses one check code, special-board stocks
            // another, and the rest "1" or "32" when extra confirmation applies.
            if ("1".equals(reportType) && AppConfig.getFlag() == 8646) {
                AppropriatenessFlow.getInstance().start(getActivity(), this, stockCode,
                        TradeUtils.accounts[accountDropDown.getSelectedItemPosition()][0],
                        shareholderAccount, "12", "1", "0");
            } else if (isSpecialBoard()) {
                AppropriatenessFlow.getInstance().start(getActivity(), this, stockCode,
                        TradeUtils.accounts[accountDropDown.getSelectedItemPosition()][0],
                        shareholderAccount, "11", "21", "0");
            } else {
                if (needsExtraConfirm()) type = "32";
                AppropriatenessFlow.getInstance().start(getActivity(), this, stockCode,
                        TradeUtils.accounts[accountDropDown.getSelectedItemPosition()][0],
                        shareholderAccount, type, "1", "0");
            }
            // The flow is told the report channel after it is started.
            AppropriatenessFlow.getInstance().setChannelType(reportType);
        } else {
            sendEntrust(null, null, null, null);
            if (AppConfig.getFlag() == 8678) {
                return;
            }
            // Clearing the code resets the page for the next order, except under app flag 8678,
            // which keeps it.
            stockQueryView.setStockCode("");
        }
    }

    /** Switch active tab: 0=持仓, 1=自选, 2=买卖, 3=分时. */
    private void switchTab(int index) {
        // Tabs 0 and 1 share the holdings/watch-list area. Tabs 2 and 3 touch views that exist
        // only in the large layout, and they are only reached there, through showDefaultTab or the
        // large-only tab buttons.
        tabIndex = index;
        switch (index) {
            case 1:
                capitalTabText.setTextColor(normalTextColor);
                capitalIndicator.setBackground(null);
                selfTabText.setTextColor(highlightColor);
                selfIndicator.setBackgroundColor(highlightColor);
                if (largeScreen && tradeType != 1) {
                    buySellTabText.setTextColor(normalTextColor);
                    buySellIndicator.setBackground(null);
                    minChartTabText.setTextColor(normalTextColor);
                    minChartIndicator.setBackground(null);
                    buySellFrame.setVisibility(View.GONE);
                    minChartFrame.setVisibility(View.GONE);
                }
                tableLayout.setVisibility(View.GONE);
                selfLayout.setVisibility(View.VISIBLE);
                showSelfStock();
                break;
            case 0:
                capitalTabText.setTextColor(highlightColor);
                capitalIndicator.setBackgroundColor(highlightColor);
                selfTabText.setTextColor(normalTextColor);
                selfIndicator.setBackground(null);
                if (largeScreen && tradeType != 1) {
                    buySellTabText.setTextColor(normalTextColor);
                    buySellIndicator.setBackground(null);
                    minChartTabText.setTextColor(normalTextColor);
                    minChartIndicator.setBackground(null);
                    buySellFrame.setVisibility(View.GONE);
                    minChartFrame.setVisibility(View.GONE);
                }
                tableLayout.setVisibility(View.VISIBLE);
                selfLayout.setVisibility(View.GONE);
                // Leaving the watch list stops its quote updater.
                if (selfRefresher != null) {
                    selfRefresher.stop();
                }
                break;
            case 2:
                selfTabText.setTextColor(normalTextColor);
                selfIndicator.setBackground(null);
                capitalTabText.setTextColor(normalTextColor);
                capitalIndicator.setBackground(null);
                minChartTabText.setTextColor(normalTextColor);
                minChartIndicator.setBackground(null);
                minChartFrame.setVisibility(View.GONE);
                tableLayout.setVisibility(View.GONE);
                selfLayout.setVisibility(View.GONE);
                buySellTabText.setTextColor(highlightColor);
                buySellIndicator.setBackgroundColor(highlightColor);
                buySellFrame.setVisibility(View.VISIBLE);
                showBuySellWidget();
                break;
            case 3:
                selfTabText.setTextColor(normalTextColor);
                selfIndicator.setBackground(null);
                capitalTabText.setTextColor(normalTextColor);
                capitalIndicator.setBackground(null);
                buySellTabText.setTextColor(normalTextColor);
                buySellIndicator.setBackground(null);
                tableLayout.setVisibility(View.GONE);
                selfLayout.setVisibility(View.GONE);
                buySellFrame.setVisibility(View.GONE);
                minChartFrame.setVisibility(View.VISIBLE);
                minChartTabText.setTextColor(highlightColor);
                minChartIndicator.setBackgroundColor(highlightColor);
                showMinChart();
                break;
        }
    }

    /** Reset to default page state. */
    public void resetPage() {
        // Clearing the code in the query view reaches onCodeCleared, which resets the stock.
        stockQueryView.clearCode();
        showDefaultTab();
    }

    /** 获取屏幕宽度 */
    public int getScreenWidth() {
        // Returns the display width in pixels; initPage uses it to size the left column.
        WindowManager wm = (WindowManager) getActivity().getSystemService("window");
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Returns the step for quantity adjustment based on stock type and
     * current pricing mode.
     */
    public int getAmountStep() {
        // Returns the +/- quantity step. Example: a plain stock gives 100; a bond in bond price
        // mode gives 1000, or 100 with the thousand-factor unit; a protected-limit stock gives 1.
        if (isProtectedLimitType()) {
            return 1;
        }
        if (isSpecialBoard() && Functions.isUnitLotMode(tradeMarketType)) {
            return 1;
        }
        if (AppConfig.isYieldEntrustEnabled() && isYieldMode()) {
            if (TradeUtils.isBondPriceMode()) {
                if (TextUtils.equals("手", lotUnit)) return 1;
                if (TextUtils.equals("张", lotUnit)) return 10;
                return 10;
            }
            if (buySellType == 1) {
                if (securityType != null && securityType.equals("3")) return 1000;
                return 10;
            }
            return 100;
        }
        if (Functions.isBondType(market) && TradeUtils.isBondPriceMode()) {
            if (TextUtils.equals("手", lotUnit)) return 100;
            if (TextUtils.equals("张", lotUnit)) return 1000;
            return 1000;
        }
        return 100;
    }

    /** 查询证券信息 */
    public void requestStockPrice() {
        // Needs a login, a six-character code, and an account and market already chosen.
        if (!TradeUtils.isLoggedIn()) return;
        if (stockCode == null || !isFullCode(stockCode)) return;
        if (shareholderAccount == null || marketCode == null) return;
        // Re-queries the stock through the presenter using the current market and code.
        presenter.queryStockInfo(marketCode, stockCode);
    }

    /** 请求委托可买可卖数量 */
    public void requestEntrustInfo() {
        // Asks for the maximum buyable or sellable amount. Market orders are skipped unless
        // market-order queries are enabled; otherwise the debounce flag is cleared so the thread
        // does not repeat the request.
        if (!TradeUtils.isLoggedIn()) return;
        if (tabsEnabled && !AppConfig.isMarketOrderQueryEnabled() && isPriceSpinnerShown()) return;
        priceHeartThread.autoPriceEnabled = false;
        if (stockCode == null || !isFullCode(stockCode)) return;
        if (shareholderAccount == null) return;
        if (tradeType == 1) {
            priceHeartThread.autoPriceEnabled = false;
            // With trade_type 1 a 22202 packet is sent; field 1026 is 1 for buy and 2 for sell,
            // and the answer is matched by quoteRequest.
            TradePacket pack = TradeUtils.createPacket(String.valueOf(22202));
            pack.setInt("1026", buySellType == 0 ? 1 : 2);
            pack.setString("1021", marketCode);
            pack.setString("1019", shareholderAccount);
            pack.setString("1036", stockCode);
            pack.setString("1041", priceEdit.getText().toString());
            CryptoPacket[] packReqs = new CryptoPacket[]{new CryptoPacket(pack.getData())};
            quoteRequest = new TradeRequest(packReqs);
            registRequestListener(quoteRequest);
            sendRequest(quoteRequest, false);
        } else {
            if (buySellType == 0) {
                String price = priceEdit.getText().toString();
                String pricingType = null;
                // In market-order mode the price type code is taken by the dropdown's position. A
                // non-empty code drops the price, except for protected-limit and special-board
                // stocks, which keep their protection price.
                if (AppConfig.isMarketOrderQueryEnabled() && isPriceSpinnerShown()) {
                    pricingType = TradeUtils.getPriceTypeCodes(marketCode, securityType)[priceTypeDropDown.getSelectedItemPosition()];
                    if (!pricingType.equals("")) {
                        if (isProtectedLimitType() || isSpecialBoard()) {
                            price = priceEdit.getText().toString();
                        } else {
                            price = "";
                        }
                    }
                }
                // Special-board stocks go through the ThreeTradePresenter with "44" for buys and
                // "45" for sells.
                if (isSpecialBoard()) {
                    getTradeRequester().queryNewStockPrice("44",
                            TradeUtils.accounts[accountDropDown.getSelectedItemPosition()][0],
                            shareholderAccount, stockCode, price, pricingType);
                } else {
                    presenter.submitSixFields(TradeUtils.accounts[accountDropDown.getSelectedItemPosition()][0],
                            shareholderAccount, Functions.nonNull(securityType), stockCode, price, pricingType);
                }
            } else if (isSpecialBoard()) {
                getTradeRequester().queryNewStockPrice("45",
                        TradeUtils.accounts[accountDropDown.getSelectedItemPosition()][0],
                        shareholderAccount, stockCode, priceEdit.getText().toString(), null);
            } else {
                // An ordinary sell needs only the account and the code.
                presenter.submitPair(shareholderAccount, stockCode);
            }
        }
    }

    @Override
    public void onBean11146Failed() {
        // When the holdings query fails and no rows are shown, the empty image appears, and the
        // preset code or the current quote is still loaded.
        if (rowData.size() == 0) {
            nothingImage.setVisibility(View.VISIBLE);
            if (presetCode != null && isFullCode(presetCode)) {
                stockQueryView.setStockCode(presetCode);
            } else {
                requestQuoteDetail(true);
            }
        }
    }

    public void showValidationToast(int type) {
        // Type 0 is missing fields, 1 the code, 2 no matching account, 3 data still loading, 4 no
        // count, 5 and 6 a missing protection price; any other value shows the "submitting"
        // message.
        if (type == 0) {
            Toast toast = Toast.makeText(getActivity(),
                    "\u3000\u3000股票代码、价格、数量都必须填写。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (type == 1) {
            Toast toast = Toast.makeText(getActivity(),
                    "\u3000\u3000股票代码须为完整 6 位。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (type == 2) {
            Toast toast = Toast.makeText(getActivity(),
                    "\u3000\u3000没有匹配的股东账号，无法交易。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (type == 3) {
            Toast toast = Toast.makeText(getActivity(),
                    "\u3000\u3000正在获取数据中，请稍候……", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (type == 4) {
            Toast toast = Toast.makeText(getActivity(), "\u3000\u3000请输入委托数量", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (type == 5) {
            Toast toast = Toast.makeText(getActivity(),
                    "请先填写保护限价， 价格区间大于0小于1万", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (type == 6) {
            Toast toast = Toast.makeText(getActivity(), "请先填写保护限价", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(getActivity(),
                    "\u3000\u3000委托请求提交中，请稍候……", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onFailure() {
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onCodeCleared() {
        // A cleared code also resets the appropriateness flow, so a stale check cannot carry over
        // to the next stock.
        resetStock();
        AppropriatenessFlow.getInstance().reset();
    }

    /** Limits the frame height to 10/17 of its width. */
    private void adjustChartHeight(ViewGroup chartFrame) {
        // Posted so that the frame has been measured. Example: 340 × 300 gives a ratio of 0.88 >
        // 10/17, so the height becomes 340 / 17 × 10 = 200. Frames already flatter than 10:17 are
        // left as they are.
        chartFrame.post(() -> {
            if (chartFrame.getWidth() > 0) {
                float ratio = (float) chartFrame.getHeight() / (float) chartFrame.getWidth();
                if (ratio > 0.5882353f) {
                    ViewGroup.LayoutParams lp = chartFrame.getLayoutParams();
                    lp.height = (int) ((float) chartFrame.getWidth() / 17.0f * 10.0f);
                    chartFrame.setLayoutParams(lp);
                }
            }
        });
    }

    @Override
    public void onResult(String result) {
        // The appropriateness result is sent as the confirm flag with the current fields; the code
        // is then cleared except under app flag 8678.
        sendEntrust(null, null, result, null);
        if (AppConfig.getFlag() == 8678) return;
        stockQueryView.clearCode();
    }

    @Override
    public void onQueryCode(String code) {
        // In quote mode the stock detail request is skipped; the stock is loaded from the quote
        // channel instead.
        stockCode = code;
        if (!quotePriceMode) {
            requestStockDetail();
        }
        AppropriatenessFlow.getInstance().reset();
    }

    /** Requests the 2939 stock info (first time) and the 2940 quote. */
    public void requestQuoteDetail(boolean showDialog) {
        // The 2939 packet is sent only until the stock info is loaded; afterwards only 2940 is
        // sent. Resetting quoteTicks makes the thread's next automatic request about five seconds
        // away.
        if (!TradeUtils.isLoggedIn()) return;
        if (stockCode == null) return;
        String fullCode = TextUtils.isEmpty(marketPrefix)
                ? Functions.getFullCode(stockCode, marketCode) : marketPrefix + stockCode;
        PacketWriter[] contentPacks;
        if (!stockInfoLoaded) {
            contentPacks = new PacketWriter[]{
                    new PacketWriter(2939),
                    new PacketWriter(2940)
            };
            contentPacks[0].writeString(fullCode);
            contentPacks[1].writeString(fullCode);
        } else {
            contentPacks = new PacketWriter[]{new PacketWriter(2940)};
            contentPacks[0].writeString(fullCode);
        }
        BatchRequest contentReq = new BatchRequest(contentPacks);
        registRequestListener(contentReq);
        sendRequest(contentReq, showDialog);
        priceHeartThread.quoteTicks = 0;
    }

    private void showErrorOnUiThread(String msg) {
        // Posts the message to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(msg);
            }
        });
    }

    /** Keeps the soft keyboard from opening for the given field. */
    private void disableSoftInput(EditText editText) {
        // Very old platforms get the input type cleared. Newer ones have the hide-on-focus setter
        // looked up by reflection under either of two names, with the input type cleared as the
        // fallback when neither works.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(0);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Method method = null;
            try {
                method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            } catch (Exception e) {
                try {
                    method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                } catch (NoSuchMethodException ignored) {
                }
            }
            if (method != null) {
                method.setAccessible(false);
                try {
                    method.invoke(editText, false);
                } catch (Exception e) {
                    editText.setInputType(0);
                }
            } else {
                editText.setInputType(0);
            }
        }
    }

    /** Requests the holding list with function 22200. */
    private void requestHoldingList(boolean showDialog) {
        // 22200 with all filters empty asks for every holding; the answer is matched by
        // listRequest.
        TradePacket pack = TradeUtils.createPacket(String.valueOf(22200));
        pack.setString("1019", "");
        pack.setString("1036", "");
        pack.setString("1972", "");
        pack.setString("1206", "");
        pack.setString("1277", "");
        CryptoPacket[] packReqs = {new CryptoPacket(pack.getData())};
        listRequest = new TradeRequest(packReqs);
        registRequestListener(listRequest);
        sendRequest(listRequest, showDialog);
    }

    @Override
    public void onEntrustError(NetworkResult result) {
        // Error code 3 shows the server's message from field 6274, and under app flag 8678 reloads
        // the same code; any other error is treated like a timeout.
        pendingRequestType = -1;
        if (result.getErrorCode() == 3) {
            if (AppConfig.getFlag() == 8678) {
                resetStock();
                TradeStockFuzzyQueryView queryView = stockQueryView;
                queryView.setStockCode(queryView.getmEtCode().getText().toString());
            }
            TradeUtils.showErrorDialog(result.getDataHolder().getValue("6274"), getActivity(), result.getDataHolder());
        } else {
            showErrorOnUiThread("请求超时，请查看委托查询，确认是否成功提交 。");
        }
    }

    /** Places the limit-up block and shows or hides the limit text. */
    private void adjustZtLayout(boolean showLimit) {
        // With the limit text shown, the limit-up block is centred between the limit-down block
        // and the limit text on the right; otherwise it sits at the right edge and the limit text
        // is hidden.
        if (showLimit) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.ll_dt);
            params.addRule(RelativeLayout.LEFT_OF, R.id.tv_limit);
            ztLayout.setLayoutParams(params);
            ztLayout.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams limitParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            limitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            limitText.setLayoutParams(limitParams);
            limitText.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ztLayout.setLayoutParams(params);
            ztLayout.setGravity(Gravity.RIGHT);
            limitText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSubmitResult(NetworkResult result) {
        // Same handling as onEntrustError without the app flag 8678 reload.
        pendingRequestType = -1;
        if (result.getErrorCode() == 3) {
            TradeUtils.showErrorDialog(result.getDataHolder().getValue("6274"), getActivity(), result.getDataHolder());
        } else {
            showErrorOnUiThread("请求超时，请查看委托查询，确认是否成功提交 。");
        }
    }

    @Override
    public void onStockSelected(StockSelection selection, boolean clear) {
        // A picked code replaces the current stock. Its first two characters become the market
        // prefix when the code is longer than two, and the stock type from the pick sets market
        // before the detail request.
        if (clear) {
            resetAll();
        }
        stockCode = Functions.stripMarket(selection.getCode());
        if (selection.getCode().length() > 2) {
            marketPrefix = selection.getCode().substring(0, 2);
        }
        market = selection.getType();
        requestStockDetail();
        AppropriatenessFlow.getInstance().reset();
    }

    @Override
    public void onCodeTextChanged(CharSequence text) {
        if (AppConfig.isActionTrackEnabled() && !TextUtils.isEmpty(text.toString())) {
            KeyFileUpdater.getInstance().onContentChanged(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
        }
    }

    /** Converts an integer price with the given decimal digits to text; 0 gives "--". */
    public String formatPrice(int value, int digits) {
        // The absolute value is left-padded with zeros until there is a digit before the point.
        // Example: 12345 with 2 digits gives "123.45", and 5 with 3 digits gives "0005", then
        // "0.005". Bonds in bond price mode are then reformatted to three decimals.
        if (value == 0) {
            return "--";
        }
        String text;
        // Pad with leading zeros until there is a digit before the point
        for (text = String.valueOf(Math.abs(value)); text.length() <= digits; text = "0" + text) {
        }
        if (digits != 0) {
            text = text.substring(0, text.length() - digits) + "." + text.substring(text.length() - digits);
        }
        return (Functions.isBondStock(market, securityType) || Functions.isBondFundStock(market, securityType))
                && TradeUtils.isBondPriceMode()
                ? Functions.formatDecimal(text, 3, new int[0]) : text;
    }

    // The order presenter reports no empty replies.
    @Override
    public void showEmpty() {
    }

    @Override
    public void showBean11102(Bean11102 bean) {
        // An answer without a code (empty field 1036) is ignored.
        String str1036 = bean.getStr1036();
        String empty = "";
        if (str1036.equals("")) {
            return;
        }
        String str1037 = bean.getStr1037();
        if (str1037 != null && TextUtils.isEmpty(stockQueryView.getStockName())) {
            stockQueryView.setStockName(str1037);
        }
        securityType = bean.getStr1021();
        // The trade mode row appears only for special-board stocks.
        if (isSpecialBoard()) {
            tradeModeLayout.setVisibility(View.VISIBLE);
        } else {
            tradeModeLayout.setVisibility(View.GONE);
        }
        // Opened from the technology menu, only protected-limit stocks may be traded; any other
        // stock shows one warning, and confirming it clears the page.
        if (!isProtectedLimitType() && fromTechnologyMenu) {
            if (!boardWarningShown) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle("提示信息");
                dialog.setContentText("该界面仅支持委托科创板股票代码，请慎重！");
                dialog.setConfirmButton(getString(R.string.confirm), () -> {
                    resetPage();
                    boardWarningShown = false;
                });
                dialog.setCancelable(false);
                dialog.showIn(getActivity());
                boardWarningShown = true;
            }
            return;
        }
        // The loop scans accounts from the last to the first. An account of this market flagged
        // "1" in column 2 wins at once; otherwise the lowest-index match is kept, since it is
        // assigned last. Example: unflagged matches at 2 and 0 leave index 0.
        marketCode = bean.getStr1021();
        String[][] accounts = TradeUtils.accounts;
        int found;
        if (accounts != null) {
            found = 0;
            for (int i = accounts.length - 1; i >= 0; i--) {
                if (TradeUtils.accounts[i][0].equals(marketCode)) {
                    String mainFlag = TradeUtils.accounts[i][2];
                    if (mainFlag != null && mainFlag.equals("1")) {
                        shareholderAccount = TradeUtils.accounts[i][1];
                        found = 1;
                        break;
                    }
                    shareholderAccount = TradeUtils.accounts[i][1];
                    found = 1;
                }
            }
        } else {
            found = 0;
        }
        // A preset account (from the host or a tapped holding) overrides the search.
        if (presetAccount != null) {
            shareholderAccount = presetAccount;
        }
        // The dropdown entry containing both the account and the market name becomes the
        // selection.
        ArrayList<String> dataList = accountDropDown.getDataList();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).contains(shareholderAccount)
                    && dataList.get(i).contains(TradeUtils.getMarketName(marketCode))) {
                accountDropDown.setDataList(accountDropDown.getDataList(), i, true);
                break;
            }
        }
        // When no account matches a protected-limit stock, accounts of market "3" are searched the
        // same way.
        if (found == 0 && isProtectedLimitType()) {
            String[][] allAccounts = TradeUtils.accounts;
            if (allAccounts != null) {
                for (int i = allAccounts.length - 1; i >= 0; i--) {
                    if ("3".equals(TradeUtils.accounts[i][0])) {
                        String mainFlag = TradeUtils.accounts[i][2];
                        if (mainFlag != null && mainFlag.equals("1")) {
                            shareholderAccount = TradeUtils.accounts[i][1];
                            found = 1;
                            break;
                        }
                        shareholderAccount = TradeUtils.accounts[i][1];
                        found = 1;
                    }
                }
            }
            if (presetAccount != null) {
                shareholderAccount = presetAccount;
            }
            ArrayList<String> accountList = accountDropDown.getDataList();
            for (int i = 0; i < accountList.size(); i++) {
                if (accountList.get(i).contains(shareholderAccount)
                        && accountList.get(i).contains(TradeUtils.getMarketName("3"))) {
                    accountDropDown.setDataList(accountDropDown.getDataList(), i, true);
                    break;
                }
            }
        }
        // Under app flags 8704 and 8628 a missing account shows one warning at a time.
        if (found == 0 && (8704 == AppConfig.getFlag() || 8628 == AppConfig.getFlag()) && !accountWarningShown) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(getResources().getString(R.string.warn));
            dialog.setContentText(8704 == AppConfig.getFlag() ? "未开立相应市场股东账户"
                    : 8628 == AppConfig.getFlag() ? "您尚未开通该股东账户！" : "");
            dialog.setConfirmButton(getString(R.string.confirm), () -> accountWarningShown = false);
            dialog.setDismissListener(() -> accountWarningShown = false);
            dialog.showIn(getActivity());
            accountWarningShown = true;
        }
        // Outside quote mode this answer supplies the limit labels and the default price; header
        // 3801 tells TradeUtils.formatPrice how to scale the fields.
        if (!quotePriceMode) {
            String decimalFlag = bean.getDataHolder().getHeaderValue("3801");
            String fallbackPrice = TradeUtils.formatPrice(bean.getStr1178(), decimalFlag);
            String lastPrice = TradeUtils.formatPrice(bean.getStr1181(), decimalFlag);
            String limitUp = TradeUtils.formatPrice(bean.getStr1172(), decimalFlag);
            String limitDown = TradeUtils.formatPrice(bean.getStr1173(), decimalFlag);
            String buyOnePrice = TradeUtils.formatPrice(bean.getStr1156(), decimalFlag);
            String sellOnePrice = TradeUtils.formatPrice(bean.getStr1167(), decimalFlag);
            if ((Functions.isBondStock(market, securityType) || Functions.isBondFundStock(market, securityType))
                    && TradeUtils.isBondPriceMode()) {
                fallbackPrice = Functions.formatDecimal(fallbackPrice, 3, new int[0]);
                defaultPrice = fallbackPrice;
                lastPrice = Functions.formatDecimal(lastPrice, 3, new int[0]);
                limitUp = Functions.formatDecimal(limitUp, 3, new int[0]);
                limitDown = Functions.formatDecimal(limitDown, 3, new int[0]);
                buyOnePrice = Functions.formatDecimal(buyOnePrice, 3, new int[0]);
                sellOnePrice = Functions.formatDecimal(sellOnePrice, 3, new int[0]);
            }
            ztText.setText(limitUp);
            dtText.setText(limitDown);
            if (presetPrice != null) {
                if (priceEdit.isEnabled() && priceEdit.getText().toString().length() == 0) {
                    priceEdit.setText(presetPrice);
                }
                presetPrice = null;
                priceAutoFill = false;
            }
            // Same fill order as the 2940 handler: a sell takes the best bid, a buy the best ask,
            // then the last price, then field 1178; prices that are empty or zero are skipped.
            if (priceAutoFill && (!priceEdit.isEnabled() || priceEdit.getText().toString().length() <= 0
                    || priceEdit.getText().toString().equals("."))) {
                if (buySellType == 1) {
                    if (buyOnePrice != null && !buyOnePrice.equals("") && Functions.parseFloat(buyOnePrice) != 0.0F
                            || lastPrice != null && !lastPrice.equals("") && Functions.parseFloat(lastPrice) != 0.0F) {
                        if (buyOnePrice != null && !buyOnePrice.equals("") && Functions.parseFloat(buyOnePrice) != 0.0F) {
                            priceEdit.setText(buyOnePrice);
                        } else if (!usesBondPrice(market, securityType)) {
                            priceEdit.setText(lastPrice != null ? lastPrice : empty);
                        }
                    } else if (!usesBondPrice(market, securityType)) {
                        priceEdit.setText(fallbackPrice != null ? fallbackPrice : empty);
                    }
                } else if (sellOnePrice != null && !sellOnePrice.equals("") && Functions.parseFloat(sellOnePrice) != 0.0F
                        || lastPrice != null && !lastPrice.equals("") && Functions.parseFloat(lastPrice) != 0.0F) {
                    if (sellOnePrice != null && !sellOnePrice.equals("") && Functions.parseFloat(sellOnePrice) != 0.0F) {
                        priceEdit.setText(sellOnePrice);
                    } else if (!usesBondPrice(market, securityType)) {
                        priceEdit.setText(lastPrice != null ? lastPrice : empty);
                    }
                } else if (!usesBondPrice(market, securityType)) {
                    priceEdit.setText(fallbackPrice != null ? fallbackPrice : empty);
                }
            }
            if (!TextUtils.isEmpty(priceEdit.getText().toString())) {
                priceAutoFill = false;
            }
        }
        // The quote is requested right away, and the periodic quote refresh is armed from a fresh
        // count.
        requestQuoteDetail(false);
        PriceHeartThread thread = priceHeartThread;
        thread.quoteTicks = 0;
        thread.quoteAutoEnabled = true;
    }

    @Override
    public void onError(String message) {
        // A query error clears the code unless app flag 8678 is set, which keeps it for
        // correction.
        if (message != null) {
            showMessage(message);
        }
        if (AppConfig.getFlag() != 8678) {
            stockQueryView.clearCode();
        }
    }

    /** Amount = price × count (× 10 for 手). */
    private BigDecimal calcAmount(String price, String count) {
        // Returns price × count (× 10 for the ten-factor unit), rounded half-up to 2 places, or to
        // decimalDigits for bond-market stocks in bond price mode. Example: "10.5" × "300" gives
        // 3150.00, and 31500.00 with that unit.
        int scale;
        if (Functions.isBondMarketStock(market, securityType) && TradeUtils.isBondPriceMode()) {
            scale = decimalDigits;
        } else {
            scale = 2;
        }
        BigDecimal priceValue = new BigDecimal(price);
        BigDecimal countValue = new BigDecimal(count);
        String unit = this.lotUnit;
        if (unit != null && unit.equals("\u624b")) {
            return priceValue.multiply(countValue).multiply(new BigDecimal("10")).setScale(scale, RoundingMode.HALF_UP);
        }
        return priceValue.multiply(countValue).setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public void showBean11146Detail(Bean11146_12130 bean) {
        // A sell answer: field 1061 becomes the maximum sellable and the keyboard mode follows the
        // security type. The stock price is queried again first.
        requestStockPrice();
        if ((maxQuantity = bean.getStr1061()) != null) {
            if (isProtectedLimitType()) {
                quantityPopup.setSpecialMode();
            } else {
                quantityPopup.setNormalMode();
            }
            quantityPopup.setMaxCount(DataUtils.parseIntSafe(maxQuantity));
        }
        quantityPopup.setSellMode(true);
        if (buySellType == 1) {
            // The yield flag arrives with the sell answer, so the yield button style is set here
            // for sells.
            yieldFlag = Functions.nonNull(bean.getStr6001());
            if (AppConfig.isYieldEntrustEnabled() && isYieldMode()) {
                if (TradeUtils.isBondPriceMode()) {
                    setPriceButtonsBackground(35, 3);
                } else if (securityType != null && securityType.equals("3")) {
                    setPriceButtonsBackground(35, 3);
                } else {
                    setPriceButtonsBackground(31, 3);
                }
            }
            // The occupied days are shown only for repo sells with yield entrust enabled and a
            // non-empty field 6208.
            if (buySellType == 1 && tradeType != 1 && AppConfig.isYieldEntrustEnabled()
                    && Functions.isRepoType(market) && !TextUtils.isEmpty(occupiedDays = bean.getStr6208())) {
                occupiedDaysText.setVisibility(View.VISIBLE);
                occupiedDaysText.setText("实际占款天数：" + occupiedDays + "天");
            }
        }
    }

    @Override
    public void showConfirmResult(NetworkResult result) {
        // The confirm result only refreshes the available text.
        updateAvailableText();
    }

    /** Set price button backgrounds for the given style and price scale. */
    private void setPriceButtonsBackground(int buttonStyle, int priceDecimals) {
        // priceScale is set even for a style that is not listed, which leaves the button
        // backgrounds unchanged.
        priceScale = priceDecimals;
        if (buySellType == 0) {
            switch (buttonStyle) {
                case 41:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_pressed_red4);
                    priceDownImage.setBackgroundResource(R.drawable.wt_price_down_pressed_red4);
                    break;
                case 35:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_pressed_red3);
                    priceDownImage.setBackgroundResource(R.drawable.wt_price_down_pressed_red3);
                    break;
                case 31:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red2);
                    priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red2);
                    break;
                case 21:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
                    priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red);
                    break;
            }
        } else {
            switch (buttonStyle) {
                case 41:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_pressed_blue4);
                    priceDownImage.setBackgroundResource(R.drawable.wt_price_down_pressed_blue4);
                    break;
                case 35:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue3);
                    priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue3);
                    break;
                case 31:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
                    priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue2);
                    break;
                case 21:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
                    priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue);
                    break;
            }
        }
    }

    /** Shows the entrust result with an optional agreement or notice first. */
    public void showEntrustDialog(final EntrustBean bean) {
        // A non-empty field 6220 is shown first as an agreement: type "1" loads it as a URL, "2"
        // as HTML, and anything else as plain text.
        if (!TextUtils.isEmpty(bean.getStr6220())) {
            final String type = bean.getStr6224();
            String info = bean.getStr6220();
            AgreementDialog dialog = new AgreementDialog();
            dialog.setCheckVisible(false);
            if (type.equals("1") || type.equals("2")) {
                LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_webview, null);
                MyWebVeiw webview = (MyWebVeiw) linearLayout.findViewById(R.id.webview);
                if (type.equals("2")) {
                    webview.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
                } else {
                    webview.loadUrl(info);
                }
                dialog.setCustomContentView(linearLayout);
            } else {
                dialog.setContentText(info);
            }
            dialog.setTitle(getResources().getString(R.string.tishixinxi));
            dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    // Field 6221 values "1" to "5" run check services "3", "4", "5", "7" and "9";
                    // any other value resends the order with the answer's function id plus one.
                    String str6221 = Functions.nonNull(bean.getStr6221());
                    if (str6221.equals("1")) {
                        requestEntrustCheck("3", bean);
                    } else if (str6221.equals("2")) {
                        requestEntrustCheck("4", bean);
                    } else if (str6221.equals("3")) {
                        requestEntrustCheck("5", bean);
                    } else if (str6221.equals("4")) {
                        requestEntrustCheck("7", bean);
                    } else if ("5".equals(str6221)) {
                        requestEntrustCheck("9", bean);
                    } else {
                        sendEntrust(bean.getExtraData(),
                                Functions.increase(bean.getDataHolder().getFuncId(), "1").toString(),
                                null,
                                bean.getStr1396());
                    }
                }
            });
            dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                }
            });
            dialog.setCancelable(false);
            dialog.showIn(getActivity());
        } else if (!TextUtils.isEmpty(bean.getStr1208())) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(getResources().getString(R.string.tishixinxi));
            dialog.setContentText(bean.getStr1208());
            dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    sendEntrust(bean.getExtraData(),
                            Functions.increase(bean.getDataHolder().getFuncId(), "1").toString(),
                            null,
                            bean.getStr1396());
                }
            });
            dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {}
            });
            dialog.setCancelable(false);
            dialog.showIn(getActivity());
        } else {
            // Success shows the contract number (field 1042); confirming resets the page and
            // reloads the holdings.
            String contractNo = bean.getStr1042();
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setContentText("委托请求提交成功。合同号为：" + contractNo);
            dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    resetPage();
                    rowColors.removeAllElements();
                    rowData.removeAllElements();
                    extraRowData.removeAllElements();
                    holdingAdapter.setData(rowData, rowColors);
                    requestBuySellData(true, true);
                }
            });
            dialog.setCancelable(false);
            dialog.showIn(getActivity());
        }
    }

    @Override
    public void showBean11110(Bean11110 bean) {
        // A buy answer: field 1061 becomes the maximum buyable, and the keyboard leaves sell mode.
        requestStockPrice();
        if ((maxQuantity = bean.getStr1061()) != null) {
            if (isProtectedLimitType()) {
                quantityPopup.setSpecialMode();
            } else {
                quantityPopup.setNormalMode();
            }
            quantityPopup.setMaxCount(DataUtils.parseIntSafe(maxQuantity));
        }
        quantityPopup.setSellMode(false);
    }

    @Override
    public void onQueryResult(Bean12124 bean) {
        // Field 1462 sets the maximum. Special-board unit-lot stocks use the unit keyboard and
        // trade_type 1 the close keyboard; the sell flag follows buySellType.
        requestStockPrice();
        maxQuantity = bean.getStr1462();
        if (maxQuantity != null) {
            if (isSpecialBoard() && Functions.isUnitLotMode(tradeMarketType)) {
                quantityPopup.setUnitMode();
            } else if (tradeType == 1) {
                quantityPopup.setCloseMode();
            } else {
                quantityPopup.setNormalMode();
            }
            quantityPopup.setMaxCount(DataUtils.parseIntSafe(maxQuantity));
        }
        quantityPopup.setSellMode(buySellType == 1);
    }

    @Override
    public void onError(NetworkResult result) {
        // A failed quantity query still refreshes the stock info.
        requestStockPrice();
    }

    @Override
    public void showBean22028(Bean22028 bean) {
        // Lot unit and account type arrive here; on buys the type and confirm fields decide
        // whether the risk details dialog is needed.
        lotUnit = Functions.nonNull(bean.getStr6203());
        accountType = Functions.nonNull(bean.getStr6001());
        updateAvailableText();
        if (buySellType == 0) {
            String type = Functions.nonNull(bean.getStr6001());
            String confirm = Functions.nonNull(bean.getStr1123());
            if ("2".equals(type) && "1".equals(confirm)) {
                specialConfirmed = true;
            } else {
                specialConfirmed = false;
            }
        }
    }

    /** 发送委托 */
    public void sendEntrust(Object extraData, String functionNo, String confirmFlag, String serialNo) {
        // Follow-up sends carry extraData from an earlier answer; fresh sends need a code and an
        // account.
        if (!TradeUtils.isLoggedIn()) return;
        if (extraData == null && (stockCode == null || shareholderAccount == null)) return;
        pendingRequestType = 1;

        // trade_type 1 always uses function 22166, either resending extraData or sending the
        // current fields.
        if (tradeType == 1) {
            if (extraData != null) {
                presenter.submitOrder(22166, null, null, null, null, null, null, null, null, null, serialNo, extraData);
            } else {
                presenter.submitOrder(22166, String.valueOf(buySellType),
                        TextUtils.isEmpty(marketCode) ? TradeUtils.accounts[accountDropDown.getSelectedItemPosition()][0] : marketCode,
                        shareholderAccount,
                        Functions.nonNull(securityType),
                        stockCode,
                        countEdit.getText().toString(),
                        priceEdit.getText().toString(),
                        null,
                        confirmFlag,
                        serialNo,
                        extraData);
            }
            return;
        }

        // Follow-ups resend with the given function number, except for special-board stocks, which
        // rebuild from the current fields.
        if (extraData != null && !isSpecialBoard()) {
            presenter.submitOrder(Functions.parseInt(functionNo), null, null, null, null, null, null, null, null, null, serialNo, extraData);
            return;
        }

        // Market orders send the price type code by dropdown position: special-board stocks
        // through 22080, others through 12014, with the price sent only for protected-limit
        // stocks.
        if (tabsEnabled && isPriceSpinnerShown()) {
            String pricingType = TradeUtils.getPriceTypeCodes(marketCode, securityType)[priceTypeDropDown.getSelectedItemPosition()];
            if (isSpecialBoard()) {
                getTradeRequester().submitEntrust(22080,
                        String.valueOf(buySellType),
                        TextUtils.isEmpty(marketCode) ? TradeUtils.accounts[accountDropDown.getSelectedItemPosition()][0] : marketCode,
                        shareholderAccount,
                        Functions.nonNull(securityType),
                        stockCode,
                        countEdit.getText().toString(),
                        priceEdit.getText().toString(),
                        pricingType,
                        confirmFlag);
            } else if (extraData != null) {
                presenter.submitOrder(12014, null, null, null, null, null, null, null, null, null, serialNo, extraData);
            } else {
                presenter.submitOrder(12014, String.valueOf(buySellType),
                        TextUtils.isEmpty(marketCode) ? TradeUtils.accounts[accountDropDown.getSelectedItemPosition()][0] : marketCode,
                        shareholderAccount, Functions.nonNull(securityType), stockCode,
                        countEdit.getText().toString(),
                        isProtectedLimitType() ? priceEdit.getText().toString() : null,
                        pricingType,
                        confirmFlag,
                        serialNo,
                        extraData);
            }
        } else if (isSpecialBoard()) {
            // Special-board limit orders use 12526 with "81" for buys and "82" for sells.
            getTradeRequester().submitEntrust(12526,
                    buySellType == 0 ? "81" : "82",
                    TextUtils.isEmpty(marketCode) ? TradeUtils.accounts[accountDropDown.getSelectedItemPosition()][0] : marketCode,
                    shareholderAccount,
                    Functions.nonNull(securityType),
                    stockCode,
                    countEdit.getText().toString(),
                    priceEdit.getText().toString(),
                    null,
                    confirmFlag);
        } else if (extraData != null) {
            // Ordinary limit orders, and their follow-ups, use 11116.
            presenter.submitOrder(11116, null, null, null, null, null, null, null, null, null, serialNo, extraData);
        } else {
            presenter.submitOrder(11116, String.valueOf(buySellType),
                    TextUtils.isEmpty(marketCode) ? TradeUtils.accounts[accountDropDown.getSelectedItemPosition()][0] : marketCode,
                    shareholderAccount, Functions.nonNull(securityType), stockCode,
                    countEdit.getText().toString(), priceEdit.getText().toString(),
                    null,
                    confirmFlag,
                    serialNo,
                    extraData);
        }
    }

    @Override
    public void onEntrustResult(final EntrustBean bean) {
        pendingRequestType = -1;
        // Under app flag 8677 the agreement-aware dialog handles the answer instead.
        if (AppConfig.getFlag() == 8677) {
            showEntrustDialog(bean);
        } else if (bean.getStr1208() != null) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("提示信息");
            dialog.setContentText(bean.getStr1208());
            dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    sendEntrust(bean.getExtraData(),
                            Functions.increase(bean.getDataHolder().getFuncId(), "1").toString(),
                            null,
                            null);
                }
            });
            dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                }
            });
            dialog.setCancelable(false);
            dialog.showIn(getActivity());
        } else {
            // Otherwise the order was accepted; confirming resets and reloads the holdings.
            String str1042 = bean.getStr1042();
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setContentText("委托请求提交成功。合同号为：" + str1042);
            dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    resetPage();
                    rowColors.removeAllElements();
                    rowData.removeAllElements();
                    extraRowData.removeAllElements();
                    holdingAdapter.setData(rowData, rowColors);
                    requestBuySellData(true, true);
                }
            });
            dialog.setCancelable(false);
            dialog.showIn(getActivity());
        }
    }

    /** 请求持仓数据 */
    private void requestBuySellData(boolean showDialog, boolean showProgress) {
        // trade_type 1 uses the 22200 packet; otherwise the presenter loads the holdings and the
        // progress indicator follows showProgress.
        if (!TradeUtils.isLoggedIn()) return;
        if (tradeType == 1) {
            requestHoldingList(showDialog);
            return;
        }
        presenter.setLoading(showDialog);
        setShowProgress(showProgress);
    }

    /** Show 持仓查询 data (11146). */
    @Override
    public void showBean11146(Bean11146_12130 bean) {
        // Each row is read by the configured field codes; a missing value becomes "", and field
        // 1320 gets "%" appended.
        int count = bean.getDataHolder().getRowCount();
        rowColors.removeAllElements();
        rowData.removeAllElements();
        extraRowData.removeAllElements();
        for (int i = 0; i < count; i++) {
            String[] row = new String[columnCodes.length];
            String[] extraRow = new String[extraColumnCodes.length];
            for (int j = 0; j < columnCodes.length; j++) {
                if (columnCodes[j].equals("1320")) {
                    // 收益率
                    String rate = bean.getDataHolder().getString(i, columnCodes[j]) != null
                            ? bean.getDataHolder().getString(i, columnCodes[j]) + "%" : "";
                    row[j] = rate;
                } else {
                    String data = bean.getDataHolder().getString(i, columnCodes[j]) != null
                            ? bean.getDataHolder().getString(i, columnCodes[j]) : "";
                    row[j] = data;
                }
            }
            // The extra row keeps the code, "1065", account and market for the click handler.
            for (int j = 0; j < extraColumnCodes.length; j++) {
                String data = bean.getDataHolder().getString(i, extraColumnCodes[j]) == null ? "" : bean.getDataHolder().getString(i, extraColumnCodes[j]);
                extraRow[j] = data;
            }
            extraRowData.add(extraRow);
            rowData.add(row);
        }
        if (rowData.size() == 0) {
            nothingImage.setVisibility(View.VISIBLE);
        } else {
            nothingImage.setVisibility(View.INVISIBLE);
        }
        // The display sort column is the index of "1065" among the configured codes, or 1 when it
        // is absent.
        int p = 1;
        for (int i = 0; i < columnCodes.length; i++) {
            if ("1065".equals(columnCodes[i])) {
                p = i;
                break;
            }
        }
        // Both lists are sorted descending on the same field with a stable sort from the same
        // starting order, so row i of each still describes the same holding.
        Collections.sort(extraRowData, new Comparator<String[]>() {
            @Override
            public int compare(String[] arg0, String[] arg1) {
                if (arg0 == null || arg0.length < 2) {
                    return -1;
                }
                if (arg1 == null || arg1.length < 2) {
                    return 1;
                }
                // The sort is by the second extra column, descending; an empty cell counts as 0.
                return Double.compare(DataUtils.parseDoubleSafe(arg1[1]), DataUtils.parseDoubleSafe(arg0[1]));
            }
        });
        final int sort = p;
        Collections.sort(rowData, new Comparator<String[]>() {
            @Override
            public int compare(String[] arg0, String[] arg1) {
                if (arg0 == null || arg0.length < 2) {
                    return -1;
                }
                if (arg1 == null || arg1.length < 2) {
                    return 1;
                }
                return Double.compare(DataUtils.parseDoubleSafe(arg1[sort]), DataUtils.parseDoubleSafe(arg0[sort]));
            }
        });
        // The colour comes from the "1064" column, or column 2 when it is absent; empty or "--"
        // counts as zero.
        int rate = 2;
        for (int i = 0; i < columnCodes.length; i++) {
            if ("1064".equals(columnCodes[i])) {
                rate = i;
                break;
            }
        }
        for (int i = 0; i < rowData.size(); i++) {
            String data = rowData.get(i)[rate];
            if (TextUtils.isEmpty(data) || data.equals("--")) {
                data = "0";
            }
            double color = DataUtils.parseDoubleSafe(data);
            // Zero is black, positive red, and negative the resource's down colour. Example:
            // "-3.2" picks the down colour.
            int colorId = color == 0 ? 0xFF000000 : (color > 0 ? 0xFFFF0000 : getResources().getColor(R.color.market_down_color));
            rowColors.add(new Integer(colorId));
        }
        holdingAdapter.setData(rowData, rowColors);
        // Once the holdings are in, a pending six-character preset code is loaded; otherwise the
        // current quote is refreshed.
        if (presetCode != null && isFullCode(presetCode)) {
            stockQueryView.setStockCode(presetCode);
        } else {
            requestQuoteDetail(true);
        }
    }

    private boolean usesBondPrice(int stockType, String marketType) {
        // True only for bond stocks in bond price mode; these never take last price or previous
        // close as an automatic default.
        return TradeUtils.isBondPriceMode() && Functions.isBondStock(stockType, marketType);
    }

    /** Handles the 22202 answer: max quantity and occupied days. */
    private void onQuoteDataLoaded(TradePacket pack) {
        // A failed or empty 22202 answer changes nothing. Otherwise field 1462 (default "--") is
        // passed through onQueryResult like a presenter answer.
        if (!pack.isOk()) {
            return;
        }
        int total = pack.getRowCount();
        if (total > 0) {
            // "--" parses to 0 for the keyboard's maximum count.
            maxQuantity = pack.getStringOrDefault(0, "1462", "--");
            Bean12124 bean = new Bean12124();
            bean.setStr1462(maxQuantity);
            onQueryResult(bean);
            if (buySellType == 1 && tradeType != 1
                    && AppConfig.isYieldEntrustEnabled()
                    && Functions.isRepoType(market)
                    && !TextUtils.isEmpty(occupiedDays = pack.getString(0, "6208"))) {
                occupiedDaysText.setVisibility(View.VISIBLE);
                occupiedDaysText.setText(String.format("实际占款天数：%s天", occupiedDays));
            }
        }
    }

    @Override
    public void refreshData() {
        // Tab 0 reloads the holdings only after the page is built; tab 1 restarts the watch-list
        // updater, which exists because switchTab(1) created it.
        switch (tabIndex) {
            case 0:
                if (!pageReady) return;
                rowColors.removeAllElements();
                rowData.removeAllElements();
                extraRowData.removeAllElements();
                holdingAdapter.setData(rowData, rowColors);
                requestBuySellData(true, false);
                break;
            case 1:
                selfRefresher.start();
                break;
        }
    }

    /** Set the minute-chart callback for stock selection events. */
    public void setStockSelectListener(MinChartCallback listener) {
        // Set by showMinChart in the large layout; the 2939 handler, the resets and the touch
        // handlers call it only when set.
        this.stockSelectListener = listener;
    }

    private void requestEntrustCheck(String serviceCode, EntrustBean bean) {
        // Runs the server check named by serviceCode for the pending order.
        if (!TradeUtils.isLoggedIn()) return;
        presenter.submitEntrust(serviceCode, bean);
    }

    @Override
    public void showBean22010(Bean22010 bean) {
        // The check answer carries the original order bean; the order is resent with its extra
        // data, function id plus one, field 6225 as the confirm flag and the original serial
        // number.
        EntrustBean entrustBean = (EntrustBean) bean.getExtraData();
        sendEntrust(entrustBean.getExtraData(),
                Functions.increase(bean.getDataHolder().getFuncId(), "1").toString(),
                bean.getStr6225(),
                entrustBean.getStr1396());
    }

    // ==================== Inner Classes ====================

    /** Background thread for periodic quantity and quote refresh (500ms cycle). */
    class PriceHeartThread extends Thread {
        /**
         * The thread's fields are written from the UI callbacks and read by the loop.
         */
        public int priceTicks = 0;
        public boolean autoPriceEnabled = false;
        public int quoteTicks = 0;
        public boolean quoteAutoEnabled = false;

        @Override
        public void run() {
            Thread.currentThread().setName("PriceheartThread");
            while (!priceThreadStopped) {
                // priceTicks is reset by the price watcher, and requestEntrustInfo clears
                // autoPriceEnabled, so each edit burst gives one query when the count reaches 4
                // (about 2 s).
                if (autoPriceEnabled && priceTicks == 4) {
                    requestEntrustInfo();
                }
                // requestQuoteDetail resets quoteTicks, so the quote repeats every 10 ticks (about
                // 5 s) for as long as quoteAutoEnabled stays true.
                if (quoteAutoEnabled && quoteTicks == 10) {
                    requestQuoteDetail(false);
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {
                    Functions.logError("EntrustNew", ex.toString());
                }
                // Counters advance after each sleep, including one interrupted by an
                // InterruptedException.
                priceTicks++;
                quoteTicks++;
            }
        }
    }

    class TradeClickListener implements View.OnClickListener {
        TradeClickListener() {
        }

        @Override
        public void onClick(View view) {
            int id;
            id = view.getId();
            // The nesting sends entrust, price-down and price-up to the outer branches; every
            // other id is handled in the chain inside.
            if (id != R.id.btn_entrust && id != R.id.btn_entrust_large) {
                if (id != R.id.img_price_down && id != R.id.img_price_down_large) {
                    if (id != R.id.img_price_up && id != R.id.img_price_up_large) {
                        // Tapping a limit label copies that price unless it shows "--".
                        if (id == R.id.ll_zt || id == R.id.ll_zt_large) {
                            if (ztText.getText().toString().equals("--")) {
                                return;
                            } else {
                                priceEdit.setText(ztText.getText().toString());
                            }
                        } else if (id == R.id.ll_dt || id == R.id.ll_dt_large) {
                            if (dtText.getText().toString().equals("--")) {
                                return;
                            } else {
                                priceEdit.setText(dtText.getText().toString());
                            }
                        } else if (id == R.id.llCapitalTab) {
                            switchTab(0);
                        } else if (id == R.id.llSelfTab) {
                            switchTab(1);
                        } else if (id == R.id.iv_num_down || id == R.id.iv_num_down_large) {
                            // A count is adjusted only when a stock with a name is loaded and the
                            // field is not empty.
                            if (stockCode == null
                                    || stockQueryView.getStockName().equals("")
                                    || countEdit.getText().toString() == null
                                    || countEdit.getText().toString().equals("")) {
                                return;
                            }
                            double count = DrawUtils.parseDoubleSafe(
                                    countEdit.getText().toString());
                            double step = getAmountStep();
                            // Example with step 100: 250 becomes 150 and 80 becomes 0. For
                            // protected-limit stocks (step 1), any value of 200 or below drops
                            // straight to 0.
                            if (count > step) {
                                if (isProtectedLimitType()
                                        && count <= 200) {
                                    countEdit.setText("0");
                                } else {
                                    countEdit.setText(DrawUtils.formatNumber(count - step, "0"));
                                }
                            } else {
                                countEdit.setText("0");
                            }
                            countEdit.setSelection(countEdit.getText().toString().length());
                        } else if (id == R.id.iv_num_up || id == R.id.iv_num_up_large) {
                            if (stockCode == null
                                    || stockQueryView.getStockName().equals("")) {
                                return;
                            }
                            // Empty counts start at one step, or at 200 for protected-limit
                            // stocks; a protected-limit count below 200 jumps to 200.
                            int step = getAmountStep();
                            if (countEdit.getText().toString() == null
                                    || countEdit.getText().toString().equals("")) {
                                if (isProtectedLimitType()) {
                                    countEdit.setText("200");
                                } else {
                                    countEdit.setText("" + step);
                                }
                            } else {
                                double count = DrawUtils.parseDoubleSafe(
                                        countEdit.getText().toString());
                                if (isProtectedLimitType()
                                        && count < 200) {
                                    countEdit.setText("200");
                                } else {
                                    countEdit.setText(DrawUtils.formatNumber(count + step, "0"));
                                }
                            }
                            countEdit.setSelection(countEdit.getText().toString().length());
                        } else if (id == R.id.llBuySellTab) {
                            switchTab(2);
                        } else if (id == R.id.llMinChartTab) {
                            switchTab(3);
                        } else if (id == R.id.btnClear) {
                            resetPage();
                        }
                    } else {
                        // Price up needs a loaded stock. An empty price starts at the minimum
                        // tick, and a non-empty one grows by the tick chosen in the same order as
                        // the step logic: yield mode, then bond, then decimalDigits.
                        if (stockCode == null || stockQueryView.getStockName().equals("")) {
                            return;
                        }
                        if (priceEdit.getText().toString() == null
                                || priceEdit.getText().toString().equals("")) {
                            if (AppConfig.isYieldEntrustEnabled() && isYieldMode()) {
                                if (TradeUtils.isBondPriceMode()) {
                                    priceEdit.setText("0.005");
                                } else if (buySellType == 1) {
                                    if (securityType != null && securityType.equals("3")) {
                                        priceEdit.setText("0.005");
                                    } else {
                                        priceEdit.setText("0.001");
                                    }
                                } else {
                                    if (decimalDigits == 3) {
                                        priceEdit.setText("0.001");
                                    } else {
                                        priceEdit.setText("0.01");
                                    }
                                }
                            } else if (Functions.isBondStock(market, securityType) && TradeUtils.isBondPriceMode()) {
                                priceEdit.setText("0.001");
                            } else {
                                if (decimalDigits == 4) {
                                    priceEdit.setText("1.0E-4");
                                } else if (decimalDigits == 3) {
                                    priceEdit.setText("0.001");
                                } else {
                                    priceEdit.setText("0.01");
                                }
                            }
                        } else {
                            // Example: "9.99" with two decimals becomes "10.00"; a bond in bond
                            // price mode adds 0.001 and is shown to three decimals.
                            double configPrice = DrawUtils.parseDoubleSafe(
                                    priceEdit.getText().toString());
                            if (AppConfig.isYieldEntrustEnabled() && isYieldMode()) {
                                if (TradeUtils.isBondPriceMode()) {
                                    priceEdit.setText(DrawUtils.formatNumber(configPrice + 0.005, "0.000"));
                                } else if (buySellType == 1) {
                                    if (securityType != null && securityType.equals("3")) {
                                        priceEdit.setText(DrawUtils.formatNumber(configPrice + 0.005, "0.000"));
                                    } else {
                                        priceEdit.setText(DrawUtils.formatNumber(configPrice + 0.001, "0.000"));
                                    }
                                } else {
                                    if (decimalDigits == 3) {
                                        priceEdit.setText(DrawUtils.formatNumber(configPrice + 0.001, "0.000"));
                                    } else {
                                        priceEdit.setText(DrawUtils.formatNumber(configPrice + 0.01, "0.00"));
                                    }
                                }
                            } else if (Functions.isBondStock(market, securityType) && TradeUtils.isBondPriceMode()) {
                                priceEdit.setText(Functions.formatDecimal(
                                        DrawUtils.formatNumber(configPrice + 0.001, "0.000"),
                                        3, new int[0]));
                            } else {
                                if (decimalDigits == 4) {
                                    priceEdit.setText(DrawUtils.formatNumber(
                                            configPrice + 0.0001, "0.0000"));
                                } else if (decimalDigits == 3) {
                                    priceEdit.setText(DrawUtils.formatNumber(
                                            configPrice + 0.001, "0.000"));
                                } else {
                                    priceEdit.setText(DrawUtils.formatNumber(
                                            configPrice + 0.01, "0.00"));
                                }
                            }
                        }
                    }
                } else {
                    // Price down needs a loaded stock and a price. A price at or below one tick
                    // becomes "0" instead of going negative.
                    if (stockCode == null
                            || stockQueryView.getStockName().equals("")
                            || priceEdit.getText().toString() == null
                            || priceEdit.getText().toString().equals("")) {
                        return;
                    }
                    String zero = "0";
                    double configPrice = DrawUtils.parseDoubleSafe(
                            priceEdit.getText().toString());
                    // In yield mode, bond price mode steps by 0.005, sells by 0.005 or 0.001
                    // depending on security type "3", and buys by the decimal tick. Example:
                    // "0.010" with step 0.005 gives 0.005.
                    if (AppConfig.isYieldEntrustEnabled() && isYieldMode()) {
                        if (TradeUtils.isBondPriceMode()) {
                            if (configPrice > 0) {
                                float value = Functions.parseFloat(DrawUtils.formatNumber(configPrice - 0.005, "0.000"));
                                priceEdit.setText(!(value <= 0.0F) ? "" + value : zero);
                            } else {
                                priceEdit.setText("0");
                            }
                        } else if (buySellType == 1) {
                            if (configPrice > 0) {
                                if (securityType != null && securityType.equals("3")) {
                                    float value = Functions.parseFloat(DrawUtils.formatNumber(configPrice - 0.005, "0.000"));
                                    priceEdit.setText(!(value <= 0.0F) ? "" + value : zero);
                                } else {
                                    float value = Functions.parseFloat(DrawUtils.formatNumber(configPrice - 0.001, "0.000"));
                                    priceEdit.setText(!(value <= 0.0F) ? "" + value : zero);
                                }
                            } else {
                                priceEdit.setText("0");
                            }
                        } else if (configPrice > 0.001
                                && decimalDigits == 3) {
                            priceEdit.setText(DrawUtils.formatNumber(configPrice - 0.001, "0.000"));
                        } else if (configPrice > 0.01
                                && decimalDigits == 2) {
                            priceEdit.setText(DrawUtils.formatNumber(configPrice - 0.01, "0.00"));
                        } else {
                            priceEdit.setText("0");
                        }
                    } else if (Functions.isBondStock(market, securityType) && TradeUtils.isBondPriceMode()) {
                        // Bonds in bond price mode drop by 0.001; a result at or below zero shows
                        // as "0", formatted to three decimals.
                        if (configPrice > 0) {
                            float value = Functions.parseFloat(DrawUtils.formatNumber(configPrice - 0.001, "0.000"));
                            priceEdit.setText(Functions.formatDecimal(!(value <= 0.0F) ? "" + value : zero, 3, new int[0]));
                        } else {
                            priceEdit.setText("0");
                        }
                    } else if (configPrice > 0.001
                            && decimalDigits == 4) {
                        priceEdit.setText(DrawUtils.formatNumber(configPrice - 0.0001, "0.0000"));
                    } else if (configPrice > 0.001
                            && decimalDigits == 3) {
                        priceEdit.setText(DrawUtils.formatNumber(configPrice - 0.001, "0.000"));
                    } else if (configPrice > 0.01
                            && decimalDigits == 2) {
                        priceEdit.setText(DrawUtils.formatNumber(configPrice - 0.01, "0.00"));
                    } else {
                        priceEdit.setText("0");
                    }
                }
            } else {
                // The quantity popup is closed before validation so that it does not stay over the
                // confirm dialog.
                if (quantityPopup.isShowing()) {
                    quantityPopup.hide();
                }
                submitEntrust();
                if (AppConfig.isActionTrackEnabled()) {
                    KeyFileUpdater.getInstance().onPendingFocusDismissed();
                }
            }
        }
    }

    /** 界面已建好后 refreshData 才刷新持仓表。 */
    private boolean pageReady;

    private void initDelegateView() {
        // Marks the page as built, which refreshData checks before reloading holdings.
        pageReady = true;
    }

    private void setShowProgress(boolean showProgress) {
        // Shows the loading indicator when true, and hides it otherwise.
        if (showProgress) {
            showLoading();
        } else {
            hideLoading();
        }
    }
}
