/*
 * Runs a margin-trading order form whose behaviour depends on entrustType, read from the "type"
 * argument. Kinds 0, 2 and 4 use buy-side texts and colours, kinds 1, 3 and 5 use sell-side ones,
 * and kinds 4 and 5 add repay-contract handling. Choosing a stock sets stockCode and starts
 * presenter queries and quote requests, whose replies fill prices, limits, the five-level widget
 * and the available quantity. Submitting validates the input, builds a confirm dialog with
 * warnings, may run the appropriateness flow, then sends the order map. A heartbeat thread shares
 * counters and flags with the UI to delay refreshes, and static fields carry the chosen contract
 * across screens.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.android.dazhihui.keyupdate.KeyFileUpdater;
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
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow.FlowListener;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustCcAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.MinChartCallback;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockQuoteUpdater;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryView;
import com.android.dazhihui.ui.delegate.screen.trade.order.TradeQueryPresenterImpl;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.delegate.view.minchart.TradeMinChartTreadPrice;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.Bond3360;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.Bean12154;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MarginEntrustScreen extends DelegateFragment<TradeQueryPresenter>
implements FlowListener,
        TradeStockFuzzyQueryListener,
        TradeQueryView {
    /**
     * Contract number of the chosen repay contract. Because it is static it outlives this fragment
     * instance. onResume writes it into contractButton, the 8621 notices quote it, and
     * hideContractButton, resetContract and resetFormFull clear it.
     */
    public static String contractName;
    /**
     * Contract serial. sendEntrustRequest sends it as key 1221 through getContractCode, which
     * returns it only while contractButton no longer shows the placeholder text. A type 4 row
     * click fills it from the row's 1221 value, and the single-contract activity result fills it
     * from the bundle.
     */
    public static String contractCode;
    /**
     * Amount still owed on the chosen contract, taken from the single-contract activity result.
     * onResume copies it into contractNameView whenever it is non-empty, and the contract resets
     * empty it.
     */
    public static String assiNeedRepayment;
    /**
     * Stock code handed over from MarginCommonScreen through setupViews or show(). After each
     * table reply, a value of exactly six characters is typed into the fuzzy query view. Any other
     * value leads to requestPriceQuote(true) instead.
     */
    public static String contractCodeText;
    /**
     * Debt due date. The confirm dialog shows it only under flag 8628. It comes from a Bean12154
     * reply or from the MarginCommonScreen hand-off in show(). While it is empty, type 3 under
     * flag 8628 may ask for margin info again.
     */
    public static String debtDueDate;
    /**
     * Repay-mode choices offered to entrustType 5 by setupRepayPanel. Position 0 calls
     * hideContractButton for automatic repayment, and position 1 calls showContractButton, which
     * enters contract mode.
     */
    public static final String[] repayTypeNames =
            new String[] {"自动顺序还款", "指定合约还款"};
    /**
     * The same two-position choice, used by setupRepayPanel for every kind other than 5.
     */
    public static final String[] returnTypeNames =
            new String[] {"自动顺序还券", "指定合约还券"};
    /**
     * Category labels offered only under flag 8626 with type 5. The selected position becomes
     * queryType, and both queryRepayInfo and sendEntrustRequest map it to the 1558 value.
     */
    public static final String[] repayLabels =
            new String[] {"还款总额", "还款利息"};
    /**
     * Static marker that the margin-info question is settled. showBean12154, showExtraResult and
     * the show() hand-off set it, and both form resets clear it. While it is false, flag 8628 with
     * type 3 re-runs requestMarginInfo from showListResult and showBean12124Detail.
     */
    public static boolean autoSelectFlag = false;

    private LinearLayout panelRepay;
    private SelfStockQuoteUpdater emptyStateController;
    private RelativeLayout amountPanel;
    private RecyclerView tableView;
    private LinearLayout debtDetailLayout;
    private RelativeLayout interestRelativeLayout;
    private LinearLayout contentPanel;
    private DropDownEditTextView contractDropDown;
    private TextView holdingText;
    private DropDownEditTextView codeDropDown;
    /**
     * Quote snapshot built from the 2939 reply. The 2940 reply adds deal pairs to it before
     * passing it to the five-level widget, and the chart callback receives it through
     * setChartStock.
     */
    private StockVo selectedStock;
    private TextView availableText;
    private Button contractButton;
    private TextView labelView;
    private int blueColor;
    private TextView costText;
    /**
     * Account value sent as key 1021 in quantity queries and orders. The account dropdown sets it
     * from column 0 of TradeUtils.accounts, and the 11102 reply sets it from its 1021 value.
     */
    private String accountId;
    private int normalTabColor;
    private TextView amountView;
    /**
     * Read from the "special_flag" argument. It adds 6207=2 to several requests, switches type 3
     * to the tableGroup holdings view, and picks the 12370 query for type 4.
     */
    private boolean specialFlag;
    private LinearLayout contentLayout;
    /**
     * True on a large screen. It decides which *_large view ids bindViews binds, and it enables
     * the buy-sell, minute-chart and clear controls in bindListeners.
     */
    private boolean compactMode;
    private String accountType;
    private TextView contractNameView;
    private ImageView helpIcon;
    private View entrustView;
    private TextView buySellTabText;
    private View contentView;
    private EditText priceEdit;
    private boolean initialized;
    private EditText quantityEdit;
    private TextView hintView;
    /**
     * Text colour for each holdings row. It is kept index-aligned with rowData because both are
     * handed to EntrustCcAdapter together.
     */
    private Vector<Integer> colorList;
    private boolean dataLoaded;
    private TextView marginText;
    /**
     * Display rows of the list-mode holdings table. Each row holds one value per columnCodes
     * entry, in that order.
     */
    private Vector<String[]> rowData;
    private View bottomView;
    private Vector<String[]> cachedRecords;
    private TableLayoutGroup lendingTable;
    private Button confirmButton;
    private EntrustCcAdapter tableAdapter;
    private String[] headerNames;
    private Button buySellButton;
    /**
     * Background thread used as a coarse timer. UI code writes its counters and flags to schedule
     * delayed quantity and quote refreshes. It is replaced only when setupViews finds isDestroyed
     * true.
     */
    private PriceHeartbeatThread heartbeatThread;
    private String[] columnCodes2;
    private ImageView priceUpImage;
    /**
     * Order kind from the "type" argument, 0 to 5. It picks texts, colours, requests, field codes
     * and validation paths throughout this class.
     */
    private int entrustType;
    /**
     * Value taken from key 6207 of a clicked row. Under flag 8650 it replaces the default 2 for
     * key 6207 in type 3 and 4 quantity queries and orders. resetFormFull clears it, and
     * resetEntrustForm keeps it.
     */
    private String extraFlag;
    private ImageView arrowIcon;
    private boolean repayFlagSet;
    private LinearLayout listLayout;
    public String stockCode;
    private TableLayoutGroup tableGroup;
    /**
     * Two-character market prefix of the chosen stock. When it is set, quote requests prepend it
     * to the code. When it is empty, the code is combined with accountId instead.
     */
    private String marketPrefix;
    private ImageView ivCountUp;
    private String codeText;
    private ImageView ivCountDown;
    /**
     * Decimal count from the 2939 reply. It drives formatNumber, the step size of the price
     * buttons, the arrow drawables and the rounding scale in calcAmount. It also becomes the
     * StockVo unit and decimal length.
     */
    private int colorStyle;
    private int queryType;
    private Button actionButton;
    /**
     * Previous close as a scaled integer from the 2939 reply. formatNumber turns it into text
     * using colorStyle decimals, and it is a fallback price when no quote price exists.
     */
    private int prevClosePrice;
    private RelativeLayout bottomBar;
    private String formattedAmount;
    private Button allButton;
    private String extraValueA;
    private Button btnHalf;
    private String branchCode;
    private String extraValueB;
    private Button accentButton;
    private String defaultAmount;
    private String extraValueC;
    private Button submitButton;
    private String defaultPrice;
    private LinearLayout debtPanel;
    /**
     * Maximum tradable quantity as text from a presenter reply. Null means unknown, and
     * updateAvailableText then shows an underscore in place of the count. The quantity buttons and
     * the keyboard cap both read it.
     */
    private String availableQuantity;
    private LinearLayout alsoTypeLayout;
    /**
     * Set from the same 11102 reply field as accountId. The value 22 switches on the
     * special-market rules, and the value 3 changes some price and quantity steps. It is also sent
     * as key 1003, with 0 used when it is null.
     */
    private String marketType;
    private LinearLayout capitalTabLayout;
    private LinearLayout buttonLayout;
    /**
     * Account code that overrides branchCode in showBean11102. It is taken from a clicked row's
     * 1019 column for type 1, or from a MarginCommonScreen hand-off.
     */
    private String pendingLimit;
    private LinearLayout bottomPanel;
    /**
     * Price handed over from MarginCommonScreen. The 2940 reply applies it once to an empty,
     * enabled price field and then clears it.
     */
    private String extraCode;
    private LinearLayout footerPanel;
    private String bourseCode;
    private TextView extraText;
    private KeyboardHelper keyboard;
    private TextView amountView2;
    private PricePopupPanel codeSuggestPopup;
    private TextView amountView3;
    private View contentView2;
    private TextView amountView4;
    private View rootView;
    private TextView availableText2;
    /**
     * Security type byte, from the 2939 reply or from a selected stock. The Functions type checks
     * (bond, convertible, three-decimal and so on) test it.
     */
    private int marketType2;
    private MinChartCallback entrustHelper;
    private TextView costText2;
    /**
     * 64-bit flags from the optional tail of the 2939 reply. Bits 16, 19 and 20 are tested in this
     * class, and both form resets set it back to 0.
     */
    private long featureFlags;
    private TextView labelView2;
    private int pendingIndex;
    private FrameLayout buySellContainer;
    private TextView marginText2;
    private String lastContractCode;
    private FrameLayout interestFrame;
    private View dividerView;
    private DropDownEditTextView repayCategoryDropdown;
    private View dividerView2;
    private DropDownEditTextView dropSecurity;
    private View dividerView3;
    /**
     * Accrued interest per hundred, read from the 3360 reply. When it is present,
     * refreshAmountDisplay overwrites it with the calcInterestFee result.
     */
    private String pendingRateText;
    private BuySellFiveWidget buySellWidget;
    private View dividerView4;
    /**
     * Pricing-method text from the 3360 reply. Only the value 净价 turns on net-price mode through
     * isNetPriceMode.
     */
    private String pendingCodeText;
    private TradeMinChartTreadPrice minChart;
    private RecyclerView listView;
    /**
     * Latest matched price from the 3360 reply. fillDefaultPrice prefers it over every other price
     * source when it is neither empty nor --.
     */
    private String pendingNameText;
    private LinearLayout codeLayout;
    private ImageView arrowIcon2;
    private TradeStockFuzzyQueryView fuzzyQueryView;
    private View buySellIndicator;
    private LinearLayout countLayout;
    private SelfStockAdapter orderHelper;
    /**
     * Gates the market-order paths: the price-type list in the account listener, its use in
     * quantity queries and orders, and the price row of the confirm dialog.
     */
    private boolean checkAppropriate = true;
    /**
     * Holds REQUEST_TYPE_ENTRUST while an order is in flight and -1 otherwise. The timeout and
     * network-error handlers warn about a possibly submitted order only in the first case.
     */
    private int pendingRequestType = -1;
    /**
     * -1 means automatic repayment and -2 means a contract must be chosen. hideContractButton and
     * showContractButton set it, and isContractMode and isContractCodeUnset read it.
     */
    private int accountTypeFlag = -1;
    private String queryText = "";
    /**
     * Default headers for the holdings table. setupViews replaces them from the table dictionary,
     * and when there are exactly eight the four header texts pair them two by two.
     */
    private String[] columnNames = { "名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本", "现价" };
    private String[] columnCodes = { "1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181" };
    /**
     * Codes for the extra values kept beside each rowData row. Index 0 is the stock code, index 1
     * the sort key, index 2 the account code used as pendingLimit, and index 3 the market number
     * used to build the prefix.
     */
    private String[] exchangeCodes = { "1036", "1065", "1019", "1021" };
    /**
     * True until a price has been filled in automatically. While it is true, every price edit
     * calls submitRepay at once instead of arming the heartbeat delay.
     */
    private boolean autoRefresh = true;
    /**
     * Set once a non-empty holdings reply arrives. Until then refreshData on tab 0 does nothing,
     * except for type 4.
     */
    private boolean pendingRefresh = false;
    /**
     * Last limit price typed while the market-order list was hidden. The accent button restores it
     * when switching from market back to limit.
     */
    private String lastCode = null;
    /**
     * Tab index last passed to switchTab: 0 is holdings, 1 is self-selected stocks or lending, 2
     * is the buy-sell widget, and 3 is the minute chart.
     */
    private int currentTab = 0;
    /**
     * True only under flag 8661. It moves price filling from the 11102 reply to the 2940 reply,
     * makes 2939 fill the limit texts, and skips releasing the fuzzy view on row clicks.
     */
    private boolean fillSkipped = false;
    /**
     * Comma-joined contract numbers from a multi-contract selection. The confirm dialog shows them
     * when autoRepayEnabled is on.
     */
    private String contractNumbers = "";
    /**
     * Comma-joined 1990 values from the same selection. They are sent with the order in place of a
     * single contract serial.
     */
    private String contractValues = "";
    private String pendingRecordKey = "";
    /**
     * Position chosen in the price-type list. submitRepay uses it to index the account-specific
     * codes returned by TradeUtils.getAccountCodes.
     */
    private int contractIndex = 0;
    /**
     * Whether the next 2940 reply may still fill the price automatically. It is cleared once a
     * price is present or formatPriceFields runs.
     */
    private boolean autoSubmit = true;
    private boolean debtDataLoaded = false;
    /**
     * Each outgoing trade request is stored so that handleResponse can tell replies apart by
     * identity. Every new send replaces the stored request.
     */
    private TradeRequest lendingRequest = null;
    private TradeRequest holdingRequest = null;
    private TradeRequest entrustRequest = null;
    private TradeRequest minChartRequest = null;
    private TradeRequest accountRequest = null;
    /**
     * Loop guard for the heartbeat thread. The constructor and onDestroy set it true, and it stays
     * false while the thread should keep running.
     */
    private boolean isDestroyed;

    private LinearLayout buySellTabLayout;
    private LinearLayout minChartTabLayout;
    private DropDownEditTextView codeDropDown2;
    private TextView extraText2;
    private TextView extraText5;
    private TextView extraText8;
    private Button clearButton;
    private ImageView priceDownButton;
    private TextView extraText4;
    /**
     * Quantity unit text from the 22028 reply, compared against 手 and 张. It changes step sizes,
     * unit labels, the amount arithmetic and convertQuantity.
     */
    private String lastQueryText = "";
    private View contentView3;
    private Vector<String[]> extraRowList;
    private TextView extraText7;
    private String extraField;
    /**
     * From the CHOICE_TYPE argument. For special type 3 it picks the 22054/22055 path over the
     * 22016/22017 path.
     */
    private boolean altQueryEnabled;
    /**
     * Turned on for type 5 under flags 8626 and 8651. A multi-contract selection then feeds
     * contractNumbers and contractValues into the confirm dialog and the order map.
     */
    private boolean autoRepayEnabled;
    private String lastSearchText="";
    public static String contractTitle;
    private RecyclerView ccRecyclerView;
    private RelativeLayout contentLayout2;
    private int selectedIndex;
    private TextView capitalTabText;
    private TextView extraText6;
    /**
     * Base for calcInterestFee. updateVisibility empties it for credit kinds 0 to 3.
     */
    private String interestBase;
    private String interestText;
    private String extraCodeText;
    private String lastQueryKey = "";
    private boolean skipQuery = false;
    private String buyText;
    private final static int REQUEST_TYPE_ENTRUST = 1;//请求类型  委托

    /**
     * Ticks every 500 ms until isDestroyed becomes true. UI code arms a delayed call by zeroing a
     * counter and setting a flag, and the matching call then runs on this background thread.
     */
    class PriceHeartbeatThread extends Thread {
        /**
         * Counts 500 ms ticks since the price watcher last zeroed it. It is only acted on while
         * kRefreshEnabled is set.
         */
        public int priceTicks = 0;
        /**
         * Armed by the price text watcher and disarmed by submitRepay itself, so each arming
         * produces at most one call.
         */
        public boolean kRefreshEnabled = false;
        /**
         * Zeroed by requestPriceQuote and showBean11102. It is only acted on while fRefreshEnabled
         * is set.
         */
        public int countCounter = 0;
        /**
         * Set after an 11102 reply and cleared by both form resets. While it is set, quote
         * requests keep following the 10-tick schedule.
         */
        public boolean fRefreshEnabled = false;

        public void run() {
            Thread.currentThread().setName("PriceheartThread");
            // The guard is read once per tick, so onDestroy ends the loop within about one sleep
            // period.
            while (!MarginEntrustScreen.this.isDestroyed) {
                // priceTicks counts 500 ms ticks and is never reset here, so submitRepay fires
                // only on the tick where priceTicks is exactly 4 (about 2 s after start) while
                // kRefreshEnabled is set; once past 4 it never matches again unless reset elsewhere.
                if ((this.kRefreshEnabled) && (this.priceTicks == 4)) {
                    MarginEntrustScreen.this.submitRepay();
                }
                // Same one-shot rule for quotes: requestPriceQuote(false) runs only on the tick
                // where countCounter equals 10, about 5 s in, and only if fRefreshEnabled is set at
                // that moment.
                if ((this.fRefreshEnabled) && (this.countCounter == 10)) {
                    MarginEntrustScreen.this.requestPriceQuote(false);
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException error) {
                    Functions.log("EntrustNew", error.toString());
                }
                // The counters only grow here. The UI side zeroes them to restart a wait.
                this.priceTicks += 1;
                this.countCounter += 1;
            }
        }
    }

    static {
        new Comparator<String[]>() {
            public int compare(String[] row1, String[] row2) {
                if ((row1 == null) || (row1.length < 2)) {
                    return -1;
                }
                if ((row2 == null) || (row2.length < 2)) {
                    return 1;
                }
                return (int)(Double.valueOf(row2[1]).doubleValue() - Double.valueOf(row1[1]).doubleValue());
            }
        };
    }

    public MarginEntrustScreen() {
        new Comparator<TableLayoutGroup.TableRow2>() {
            public int compare(TableLayoutGroup.TableRow2 row1, TableLayoutGroup.TableRow2 row2) {
                if ((row1.data != null) && (row1.data.length >= MarginEntrustScreen.this.pendingIndex)) {
                    if ((row2.data != null) && (row2.data.length >= MarginEntrustScreen.this.pendingIndex)) {
                        return (int)(Double.valueOf(row2.data[MarginEntrustScreen.this.pendingIndex]).doubleValue() - Double.valueOf(row1.data[MarginEntrustScreen.this.pendingIndex]).doubleValue());
                    }
                    return 1;
                }
                return -1;
            }
        };
        // Starting as true lets the first setupViews call create and start the heartbeat thread.
        // setupViews then clears the flag so the run loop keeps going.
        this.isDestroyed = true;
    }

    /**
     * Builds the lending table only on first use, which is tab 1 for type 3 under flag 8650. It
     * then sends the 12154 account query whose reply fills the table. Later calls do nothing
     * because the table already exists.
     */
    private void initLendingTable() {
        if (this.lendingTable == null) {
            this.lendingTable = ((TableLayoutGroup)this.rootView.findViewById(R.id.lending_table));
            // The dictionary returns header names at index 0 and field codes at index 1. If it
            // returns null, the current arrays stay in use.
            String[][] columnTmp = StockRequestFields.lookupCodeLists("12155");
            if (columnTmp != null) {
                this.headerNames = columnTmp[0];
                this.columnCodes2 = columnTmp[1];
            }
            // Must run before setHeaderColumn, so that the header and columnCodes2 already have
            // the code and name columns merged into the first slot.
            this.adjustHeaderColumns();
            this.lendingTable.setHeaderColumn(this.headerNames);
            this.lendingTable.setPullDownLoading(false);
            this.lendingTable.setLoadingDown(false);
            this.lendingTable.setColumnClickable(null);
            this.lendingTable.setContinuousLoading(true);
            this.lendingTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
            this.lendingTable.setDrawHeaderSeparateLine(false);
            this.lendingTable.setHeaderTextColor(getResources().getColor(R.color.gray));
            this.lendingTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
            this.lendingTable.setHeaderHeight((int)getResources().getDimension(R.dimen.dip30));
            // Integer arithmetic: a content height of 52 gives 52 / 5 * 4 = 40 for each row.
            this.lendingTable.setContentRowHeight(this.tableGroup.getContentHeight() / 5 * 4);
            this.lendingTable.setLeftPadding(25);
            this.lendingTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            this.lendingTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            this.lendingTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
            this.lendingTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
            this.lendingTable.setFirstColumnColorDifferent(true);
            this.lendingTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
                public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {}

                public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int rowIndex, int columnIndex) {}

                public void onTableHeaderClick(int column) {}

                public void onTableRowClick(TableLayoutGroup.TableRow2 row, int rowIndex) {
                    // Ignores clicks outside the current data model, such as an index left over
                    // from before a refresh.
                    if ((rowIndex < 0) || (rowIndex >= MarginEntrustScreen.this.lendingTable.getDataModel().size())) {
                        return;
                    }
                    if (MarginEntrustScreen.this.stockCode != null) {
                        // A previously chosen stock is cleared first, so no old price, quantity or
                        // contract carries over to the new row.
                        MarginEntrustScreen.this.resetFormWithText();
                    }
                    // Row values keyed by field code, fetched by row index.
                    Hashtable<String, String> rowTmp = MarginEntrustScreen.this.getRowData(rowIndex);
                    MarginEntrustScreen.this.extraFlag = Functions.nonNull(rowTmp.get("6207"));
                    // Only type 1 takes the account code from the row's 1019 column. It later
                    // overrides branchCode in showBean11102.
                    if (MarginEntrustScreen.this.entrustType == 1) {
                        for (int i = 0; i < MarginEntrustScreen.this.columnCodes2.length; i++) {
                            if (MarginEntrustScreen.this.columnCodes2[i].equals("1019")) {
                                MarginEntrustScreen.this.pendingLimit = row.data[i];
                            }
                        }
                    }
                    String codeTmp = row.code;
                    if (codeTmp != null) {
                        if (MarginEntrustScreen.this.entrustHelper != null) {
                            MarginEntrustScreen.this.entrustHelper.pauseChart();
                        }
                        // Unless flag 8661 is on, the fuzzy view is released before its code and
                        // name are replaced.
                        if (!MarginEntrustScreen.this.fillSkipped) {
                            MarginEntrustScreen.this.fuzzyQueryView.release();
                        }
                        MarginEntrustScreen.this.fuzzyQueryView.setStockCode(codeTmp);
                        MarginEntrustScreen.this.fuzzyQueryView.setStockName(row.name);
                        MarginEntrustScreen.this.fuzzyQueryView.setEtSelection(codeTmp.length());
                    }
                }
            });
            // Sent only when the table is first built. Later loads for this tab go through
            // refreshData.
            requestAccountInfo(true);
        }
    }

    /**
     * Attaches the minute chart when tab 3 is entered for the first time, and routes chart calls
     * through a MinChartCallback. Later entries skip everything because the frame already has a
     * child.
     */
    private void initMinChart() {
        if (this.interestFrame.getChildCount() == 0) {
            // The height cap is posted, so it applies after the frame has been laid out.
            adjustLayoutHeight(this.interestFrame);
            this.interestFrame.addView(this.minChart);
            // From here on, setChartStock loads minute data and pauseChart clears the chart.
            // resumeChart and hideChart do nothing for this chart.
            setTradeHandler(new com.android.dazhihui.ui.delegate.screen.trade.entrust.MinChartCallback() {
                public void resumeChart() {}

                public void hideChart() {}

                public void setChartStock(StockVo stockVo) {
                    MarginEntrustScreen.this.minChart.loadMinData(stockVo);
                }

                public void pauseChart() {
                    MarginEntrustScreen.this.minChart.clear();
                }
            });
            // When minute data arrives, the chart takes the stock object that came with it.
            this.minChart.setOnGetMinChartData((loaded, stockVo) -> MarginEntrustScreen.this.minChart.setStockVo(stockVo));
            // Loads the current stock at once if one was chosen before the tab opened.
            if (this.selectedStock != null) {
                MarginEntrustScreen.this.minChart.loadMinData(MarginEntrustScreen.this.selectedStock);
            }
        }
    }

    /**
     * Lazily creates the quote updater and the self-selected list adapter, then starts quote
     * updates. switchTab(0) stops them again when the holdings tab is chosen.
     */
    private void loadSelfStockList() {
        if (this.emptyStateController == null) {
            this.emptyStateController = new SelfStockQuoteUpdater(new SelfStockQuoteUpdater.RefreshCallback() {
                public void onQuotesUpdated() {
                    // Once quotes arrive, the empty-state background is cleared, the list is
                    // redrawn and the no-data icon is hidden.
                    MarginEntrustScreen.this.listView.setBackground(null);
                    MarginEntrustScreen.this.orderHelper.refresh();
                    MarginEntrustScreen.this.arrowIcon2.setVisibility(8);
                }

                public void onRefreshStopped() {
                    MarginEntrustScreen.this.arrowIcon2.setVisibility(0);
                }
            });
        }
        if (this.orderHelper == null) {
            this.orderHelper = new SelfStockAdapter(getActivity());
            // The no-data icon (visibility 8 is GONE, 0 is VISIBLE) reflects whether the adapter
            // starts out holding any stocks.
            if ((this.orderHelper.getStocks() != null) && (!this.orderHelper.getStocks().isEmpty())) {
                this.arrowIcon2.setVisibility(8);
            } else {
                this.arrowIcon2.setVisibility(0);
            }
            this.listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            this.listView.setAdapter(this.orderHelper);
            this.orderHelper.setOnItemClickListener((parent, view, i, l) -> {
                // A click resets the whole form first, then splits the stored code into a
                // two-character market prefix and the real code.
                SelfStock stock = this.orderHelper.getItem(i);
                resetFormWithText();
                String code = Functions.getStockCode(stock.code);
                // Assumes stock.code holds at least two characters, because the prefix is a fixed
                // two-character substring.
                marketPrefix = stock.code.substring(0, 2);
                if (code != null) {
                    if (entrustHelper != null) {
                        entrustHelper.pauseChart();
                    }
                    if (!fillSkipped) {
                        fuzzyQueryView.release();
                    }
                    fuzzyQueryView.setStockCode(code);
                    fuzzyQueryView.setStockName(stock.name);
                }
            });
        }
        this.emptyStateController.start();
    }

    /**
     * Fills an empty price field after a 3360 reply, but only for prices covered by the special
     * three-decimal rule (canTradeAtPrice). The latest matched price comes first. Without it, the
     * previous close is used under flag 8661, or formattedAmount otherwise.
     */
    private void fillDefaultPrice() {
        if (canTradeAtPrice(this.marketType2, this.marketType) &&
                TextUtils.isEmpty(this.priceEdit.getText().toString()))
        {
            if ((!TextUtils.isEmpty(this.pendingNameText)) &&
                    (!TextUtils.equals(this.pendingNameText, "--"))) {
                // Example: a matched price of 100.12 is written as 100.120, with three decimals.
                this.priceEdit.setText(Functions.formatDecimal(this.pendingNameText, 3, new int[0]));
            } else {
                String str = "";
                if (this.fillSkipped) {
                    str = formatNumber(this.prevClosePrice, this.colorStyle);
                } else if (this.formattedAmount != null) {
                    str = this.formattedAmount;
                }
                // formatNumber returns -- for a zero price, and that marker must not land in the
                // price field, so it becomes empty text.
                if (!str.equals("--")) {
                    this.priceEdit.setText(str);
                } else {
                    this.priceEdit.setText("");
                }
            }
            // Clearing autoRefresh stops further auto-fills and stops the price watcher from
            // calling submitRepay on every edit.
            this.autoRefresh = false;
        }
    }

    /**
     * In net-price mode for credit kinds, swaps the limit-price panel for the interest panel and
     * shows the full price, which is net price plus accrued interest. Outside that mode it returns
     * without touching any view.
     */
    private void refreshAmountDisplay() {
        if (!isInputModeValid()) {
            return;
        }
        this.amountPanel.setVisibility(View.GONE);
        this.interestRelativeLayout.setVisibility(View.VISIBLE);
        String str = "";
        // An empty price leaves labelView empty.
        if (!TextUtils.isEmpty(this.priceEdit.getText().toString())) {
            if ((TextUtils.isEmpty(this.pendingRateText)) ||
                    (TextUtils.equals(this.pendingRateText, "--"))) {
                str = DrawUtils.formatNumberString(this.priceEdit.getText().toString(), "0.0000");
            } else {
                // Example: an interestBase of 1000 gives 0.0900, and a typed price of 100.5 then
                // shows 100.5900. Without interest text, the price alone is formatted to four
                // decimals.
                this.pendingRateText = calcInterestFee();
                str = Functions.add(this.priceEdit.getText().toString(),
                        this.pendingRateText).toString();
                str = DrawUtils.formatNumberString(str, "0.0000");
            }
        }
        this.labelView.setText(str);
        // The interest label shows whatever pendingRateText holds after the steps above.
        this.costText.setText(this.pendingRateText);
    }

    private boolean isContractCodeUnset() {
        return this.accountTypeFlag == -1;
    }

    /**
     * The checks run in a fixed order, and the first failure shows one toast and stops. Only when
     * all of them pass does the confirm dialog open, possibly after the flag 8639 debt warning.
     */
    private void validateAndSubmit() {
        // A special-market market order needs a protection price, so an empty price field stops it
        // with message 6.
        if (isSpecialMarket() && this.checkAppropriate &&
                (isPanelVisible()) &&
                (this.priceEdit.getText().length() == 0))
        {
            showValidationToast(6);
        } else if ((this.priceEdit.isEnabled()) && ((
                this.stockCode == null) || (this.priceEdit.getText().toString().length() == 0) || (this.priceEdit.getText().toString().equals(".")) || (this.quantityEdit.getText().toString().length() == 0)))
        {
            // Reached when the price field is enabled and the code, price or quantity is missing,
            // or the price is a lone dot.
            showValidationToast(0);
        } else if (this.stockCode == null) {
            showValidationToast(1);
        } else if (this.branchCode == null) {
            showValidationToast(2);
        } else if (this.quantityEdit.getText().length() == 0) {
            showValidationToast(4);
        } else if ((this.accountTypeFlag == -2) &&
                (this.contractButton.getText().toString().equals("选择合约编号"))) {
            // Contract mode with the placeholder still on the button means no contract was picked,
            // which gives message 5.
            showValidationToast(5);
        } else if ((AppConfig.getFlag() == 8639) && (this.entrustType == 5) && ((
                this.contractNameView.getText().toString().equals("0.00")) || (this.contractNameView.getText().toString().equals("0")) || (this.contractNameView.getText().toString().equals("0.000"))))
        {
            // Under flag 8639, a type 5 order whose debt display reads 0, 0.00 or 0.000 asks the
            // user to confirm before the normal dialog. Cancelling stops the order.
            ConfirmDialog confirmFrame = new ConfirmDialog();
            confirmFrame.setTitle(getResources().getString(R.string.warn));
            confirmFrame.setContentText("该客户没有融资负债和现金负债！无需进行卖券还款！\n是否继续？");
            confirmFrame.setCancelButton(getResources().getString(R.string.cancel), null);
            confirmFrame.setConfirmButton(getResources().getString(R.string.confirm), () -> {
                        confirmFrame.dismiss();
                        showConfirmDialog();
                    });
            confirmFrame.showIn(getActivity());
        } else {
            showConfirmDialog();
        }
    }

    /**
     * True only for credit kinds 0 to 3 when the 3360 reply reported net pricing. The amount
     * display and refreshAmountDisplay depend on it.
     */
    private boolean isInputModeValid() {
        return (isCreditType()) && (isNetPriceMode());
    }

    /**
     * The price-type list is visible only for market orders, so its visibility is used throughout
     * as the market-mode flag.
     */
    private boolean isPanelVisible() {
        return this.dropSecurity.getVisibility() == 0;
    }

    private boolean isNetPriceMode() {
        return TextUtils.equals(this.pendingCodeText, "净价");
    }

    /**
     * True for every kind from 0 to 5.
     */
    private boolean isSupportedType() {
        return (this.entrustType == 0) || (this.entrustType == 1) ||
                (this.entrustType == 2) || (this.entrustType == 3) ||
                (this.entrustType == 4) || (this.entrustType == 5);
    }

    /**
     * Cash kinds (0, 2, 4) and stock kinds (1, 3, 5) together cover 0 to 5, so this is true for
     * every defined kind.
     */
    private boolean isRepayOrReturnType() {
        return (isRepayCashType()) || (isRepayStockType());
    }

    private boolean isRepayCashType() {
        return (this.entrustType == 0) || (this.entrustType == 2) || (this.entrustType == 4);
    }

    private boolean isRepayStockType() {
        return (this.entrustType == 1) || (this.entrustType == 3) || (this.entrustType == 5);
    }

    private boolean isCreditType() {
        return (this.entrustType == 0) || (this.entrustType == 1) ||
                (this.entrustType == 2) || (this.entrustType == 3);
    }

    /**
     * A marketType of 22 selects the special-market rules: a protection price, a 200-share
     * minimum, a step of 1 and the risk notice.
     */
    private boolean isSpecialMarket() {
        return "22".equals(this.marketType);
    }

    /**
     * Needs both the config switch and account type 3 from the 22028 reply.
     */
    private boolean isSpecialAccount() {
        return (AppConfig.isSupportKcbkzzTip()) && (Functions.nonNull(this.accountType).equals("3"));
    }

    /**
     * For bond markets with three-decimal pricing, reformats the limit texts and a non-zero price
     * to three decimals. It always clears autoSubmit, so later 2940 replies leave the price alone.
     */
    private void formatPriceFields() {
        if ((Functions.isShanghaiBond(this.marketType2, this.marketType)) || (Functions.isShenzhenBond(this.marketType2, this.marketType))) {
            if (TradeUtils.useThreeDecimals()) {
                String str = this.availableText.getText().toString();
                if ((!TextUtils.isEmpty(str)) && (Functions.parseFloat(str) != 0.0F)) {
                    this.availableText.setText(Functions.formatDecimal(str, 3, new int[0]));
                }
                str = this.holdingText.getText().toString();
                if ((!TextUtils.isEmpty(str)) && (Functions.parseFloat(str) != 0.0F)) {
                    this.holdingText.setText(Functions.formatDecimal(str, 3, new int[0]));
                }
                str = this.priceEdit.getText().toString();
                if ((!TextUtils.isEmpty(str)) && (Functions.parseFloat(str) != 0.0F)) {
                    this.priceEdit.setText(Functions.formatDecimal(str, 3, new int[0]));
                }
            }
        }
        this.autoSubmit = false;
    }


    /**
     * Wires every control once per view creation. Clicks go to a shared EntrustButtonListener. The
     * other listeners keep the price, quantity, money amount and order-type state consistent with
     * each other.
     */
    private void bindListeners() {
        EntrustButtonListener clickListener = new EntrustButtonListener();
        this.submitButton.setOnClickListener(clickListener);
        this.priceUpImage.setOnClickListener(clickListener);
        this.priceDownButton.setOnClickListener(clickListener);
        this.ivCountUp.setOnClickListener(clickListener);
        this.ivCountDown.setOnClickListener(clickListener);
        this.capitalTabLayout.setOnClickListener(clickListener);
        this.buttonLayout.setOnClickListener(clickListener);
        if (this.compactMode) {
            this.buySellTabLayout.setOnClickListener(clickListener);
            this.minChartTabLayout.setOnClickListener(clickListener);
            this.clearButton.setOnClickListener(clickListener);
        }
        this.countLayout.setOnClickListener(clickListener);
        this.contentLayout.setOnClickListener(clickListener);
        // Tapping a price in the five-level quote copies it into the price field
        this.buySellWidget.setClickListener(view -> {
            TextView priceView = (TextView) view.getTag();
            if (!"--".equals(priceView.getText())) {
                MarginEntrustScreen.this.priceEdit.setText(priceView.getText().toString());
            }
        });
        this.fuzzyQueryView.setTradeStockFuzzyQueryListener(this);
        this.accentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button shows the current mode, so 限 here means a switch to market order was
                // requested.
                if ("限".equals(MarginEntrustScreen.this.accentButton.getText().toString())) {
                    // Without a stock code the tap is ignored.
                    if (!TextUtils.isEmpty(MarginEntrustScreen.this.fuzzyQueryView.getmEtCode().getText().toString())) {
                        MarginEntrustScreen.this.accentButton.setText("市");
                        // The special market keeps the price field as a protection price and opens
                        // the system keyboard (soft input mode 5 and a forced show).
                        if (MarginEntrustScreen.this.isSpecialMarket()) {
                            MarginEntrustScreen.this.priceEdit.setEnabled(true);
                            MarginEntrustScreen.this.priceEdit.setHint("保护限价");
                            MarginEntrustScreen.this.priceEdit.setText("");
                            MarginEntrustScreen.this.bottomBar.setVisibility(View.VISIBLE);
                            MarginEntrustScreen.this.dropSecurity.setVisibility(View.VISIBLE);
                            // Sell-side kinds keep their available text. Buy-side kinds drop the
                            // known maximum and the keyboard cap, then either query it again or
                            // hide it.
                            if (MarginEntrustScreen.this.entrustType == 3 || MarginEntrustScreen.this.entrustType == 5 || MarginEntrustScreen.this.entrustType == 1) {
                                MarginEntrustScreen.this.amountView.setVisibility(View.VISIBLE);
                            } else {
                                MarginEntrustScreen.this.availableQuantity = null;
                                MarginEntrustScreen.this.keyboard.setMaxCount(0);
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
                            MarginEntrustScreen.this.getActivity().getWindow().setSoftInputMode(5);
                            ((InputMethodManager) MarginEntrustScreen.this.getActivity().getSystemService("input_method")).toggleSoftInput(2, 1);
                        } else {
                            // Other markets hide the price row and disable price input. Mode 3
                            // keeps the soft keyboard hidden.
                            MarginEntrustScreen.this.getActivity().getWindow().setSoftInputMode(3);
                            MarginEntrustScreen.this.bottomBar.setVisibility(View.GONE);
                            MarginEntrustScreen.this.dropSecurity.setVisibility(View.VISIBLE);
                            // Buy-side kinds query the maximum again for the market order when the
                            // config allows counts for market orders.
                            if (MarginEntrustScreen.this.entrustType == 0 || MarginEntrustScreen.this.entrustType == 2 || MarginEntrustScreen.this.entrustType == 4) {
                                MarginEntrustScreen.this.availableQuantity = null;
                                MarginEntrustScreen.this.keyboard.setMaxCount(0);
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
                        // The money amount is hidden while in market mode.
                        MarginEntrustScreen.this.amountView2.setVisibility(View.INVISIBLE);
                        return;
                    }
                    return;
                }
                // Switching back to limit re-enables price entry, hides the price-type list and
                // restores the unit texts.
                MarginEntrustScreen.this.getActivity().getWindow().setSoftInputMode(3);
                MarginEntrustScreen.this.accentButton.setText("限");
                MarginEntrustScreen.this.priceEdit.setHint((MarginEntrustScreen.this.entrustType == 0 || MarginEntrustScreen.this.entrustType == 2 || MarginEntrustScreen.this.entrustType == 4) ? "买入价" : "卖出价");
                MarginEntrustScreen.this.bottomBar.setVisibility(View.VISIBLE);
                MarginEntrustScreen.this.dropSecurity.setVisibility(View.GONE);
                MarginEntrustScreen.this.amountView.setVisibility(View.VISIBLE);
                MarginEntrustScreen.this.amountView2.setVisibility(View.VISIBLE);
                MarginEntrustScreen.this.countLayout.setEnabled(true);
                MarginEntrustScreen.this.contentLayout.setEnabled(true);
                MarginEntrustScreen.this.priceEdit.setEnabled(true);
                MarginEntrustScreen.this.buySellWidget.setEnable(true);
                // Type 1 keeps its current available text, types 3 and 5 show the sell
                // placeholder, and the other kinds also reset the maximum and the keyboard cap.
                if (MarginEntrustScreen.this.entrustType != 1) {
                    if (MarginEntrustScreen.this.entrustType != 3 && MarginEntrustScreen.this.entrustType != 5) {
                        if (MarginEntrustScreen.this.entrustType == 2) {
                            MarginEntrustScreen.this.availableQuantity = null;
                            MarginEntrustScreen.this.keyboard.setMaxCount(0);
                            MarginEntrustScreen.this.amountView.setText("可融_股");
                        } else {
                            MarginEntrustScreen.this.availableQuantity = null;
                            MarginEntrustScreen.this.keyboard.setMaxCount(0);
                            MarginEntrustScreen.this.amountView.setText("可买_股");
                        }
                    } else {
                        MarginEntrustScreen.this.amountView.setText("可卖_股");
                    }
                }
                // With no remembered limit price, the field is emptied and the maximum queried
                // again. Under flag 8647 that query waits until a price has been auto-filled.
                if (TextUtils.isEmpty(MarginEntrustScreen.this.lastCode)) {
                    MarginEntrustScreen.this.priceEdit.setText("");
                    if (AppConfig.getFlag() != 8647) {
                        MarginEntrustScreen.this.submitRepay();
                    } else if (!MarginEntrustScreen.this.autoRefresh) {
                        MarginEntrustScreen.this.submitRepay();
                    }
                } else {
                    // Restoring lastCode fires the price watcher again, which recomputes the
                    // amount.
                    MarginEntrustScreen.this.priceEdit.setText(MarginEntrustScreen.this.lastCode);
                }
            }
        });
        this.allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These four buttons fill the quantity from the known maximum, each through a
                // different rounder method. A maximum that parses to 0 changes nothing.
                int maxQuantity = DataUtils.parseIntSafe(MarginEntrustScreen.this.availableQuantity);
                if (maxQuantity != 0) {
                    MarginEntrustScreen.this.quantityEdit.setText("" + MarginEntrustScreen.this.keyboard.getRounder().roundBy100(maxQuantity));
                    // Moves the cursor to the end of the new text.
                    Selection.setSelection(MarginEntrustScreen.this.quantityEdit.getText(), MarginEntrustScreen.this.quantityEdit.getText().length());
                }
            }
        });
        this.btnHalf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int maxQuantity = DataUtils.parseIntSafe(MarginEntrustScreen.this.availableQuantity);
                if (maxQuantity != 0) {
                    MarginEntrustScreen.this.quantityEdit.setText("" + MarginEntrustScreen.this.keyboard.getRounder().roundBy200(maxQuantity));
                    Selection.setSelection(MarginEntrustScreen.this.quantityEdit.getText(), MarginEntrustScreen.this.quantityEdit.getText().length());
                }
            }
        });
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int maxQuantity = DataUtils.parseIntSafe(MarginEntrustScreen.this.availableQuantity);
                if (maxQuantity != 0) {
                    MarginEntrustScreen.this.quantityEdit.setText("" + MarginEntrustScreen.this.keyboard.getRounder().roundBy300(maxQuantity));
                    Selection.setSelection(MarginEntrustScreen.this.quantityEdit.getText(), MarginEntrustScreen.this.quantityEdit.getText().length());
                }
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int maxQuantity = DataUtils.parseIntSafe(MarginEntrustScreen.this.availableQuantity);
                if (maxQuantity != 0) {
                    MarginEntrustScreen.this.quantityEdit.setText("" + MarginEntrustScreen.this.keyboard.getRounder().roundBy400(maxQuantity));
                    Selection.setSelection(MarginEntrustScreen.this.quantityEdit.getText(), MarginEntrustScreen.this.quantityEdit.getText().length());
                }
            }
        });
        this.codeDropDown2.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String text, int position) {
                // A null text means nothing is selected, so the account fields stay as they were.
                if (text == null) {
                    return;
                }
                // Each TradeUtils.accounts row holds the account value at index 0 and the account
                // code at index 1.
                MarginEntrustScreen.this.accountId = TradeUtils.accounts[position][0];
                MarginEntrustScreen.this.branchCode = TradeUtils.accounts[position][1];
                if (!MarginEntrustScreen.this.checkAppropriate) {
                    return;
                }
                // The price-type list depends on account and market, so it is rebuilt and its
                // position reset to 0.
                String[] codeArray = TradeUtils.getPriceTypeNames(MarginEntrustScreen.this.accountId, MarginEntrustScreen.this.marketType);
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
                // The index is stored before the null check, so a cleared selection still updates
                // it.
                MarginEntrustScreen.this.contractIndex = position;
                if (text == null) {
                    return;
                }
                // Sell-side kinds need nothing here. Buy-side kinds query the maximum again for
                // the new price type when the config allows it.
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
        // Code entry uses the app's own keyboard panel instead of the system keyboard.
        disableSoftInput(this.fuzzyQueryView.getmEtCode());
        this.fuzzyQueryView.getmEtCode().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Touching the code field hides the chart and the price panel's keyboard, then
                // returns false so the EditText still handles the touch itself.
                if (MarginEntrustScreen.this.entrustHelper != null) {
                    MarginEntrustScreen.this.entrustHelper.hideChart();
                }
                if (MarginEntrustScreen.this.codeSuggestPopup != null) {
                    MarginEntrustScreen.this.codeSuggestPopup.hideKeyboardView();
                }
                MarginEntrustScreen.this.fuzzyQueryView.getmEtCode().requestFocus();
                Functions.trace("mTradeStockFuzzyQueryView.getmEtCode().setOnTouchListener");
                return false;
            }
        });
        this.fuzzyQueryView.getmEtCode().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On gaining focus the system keyboard is hidden, and under the security policy
                // the pending touch kind is recorded.
                if (hasFocus) {
                    MarginEntrustScreen.this.hideSoftInput();
                    if (MarginEntrustScreen.this.entrustHelper != null) {
                        MarginEntrustScreen.this.entrustHelper.hideChart();
                    }
                    PricePopupPanel popup = MarginEntrustScreen.this.codeSuggestPopup;
                    if (AppConfig.isSecurityPolicy()) {
                        KeyFileUpdater.getInstance().setPendingAction(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
                        return;
                    }
                    return;
                }
                // On losing focus the panel keyboard is hidden and the security tracker is told
                // the focus ended.
                if (MarginEntrustScreen.this.codeSuggestPopup != null) {
                    MarginEntrustScreen.this.codeSuggestPopup.hideKeyboardView();
                }
                if (AppConfig.isSecurityPolicy()) {
                    KeyFileUpdater.getInstance().onFocusDismissed(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
                }
            }
        });
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String amtStr;
                // Remembers the typed limit price, so that a market-to-limit switch can restore
                // it.
                if (!MarginEntrustScreen.this.isPanelVisible()) {
                    String priceText = MarginEntrustScreen.this.priceEdit.getText().toString();
                    if (!TextUtils.isEmpty(priceText) && !priceText.equals("--")) {
                        MarginEntrustScreen.this.lastCode = priceText;
                    }
                }
                // True for every kind from 0 to 5, so the plain branch further down only serves
                // other values.
                if (MarginEntrustScreen.this.isRepayOrReturnType()) {
                    MarginEntrustScreen.this.refreshAmountDisplay();
                    // For bond markets with the amount rule on, this watcher leaves amountView2
                    // untouched. The quantity watcher shows a face-value figure for that case
                    // instead.
                    if (!Functions.isBondMarket(MarginEntrustScreen.this.marketType2) || !TradeUtils.isAmountRuleEnabled()) {
                        // An empty price, a lone dot or an empty quantity hides the amount.
                        if (s.length() == 0 || s.toString().equals(".") || MarginEntrustScreen.this.quantityEdit.length() == 0) {
                            MarginEntrustScreen.this.amountView2.setVisibility(View.INVISIBLE);
                        } else {
                            // For integer-amount markets the result is rounded to 0 decimals. In
                            // net-price mode the full price from labelView replaces the typed net
                            // price.
                            if (Functions.isIntegerAmountMarket(MarginEntrustScreen.this.marketType2) && TradeUtils.isAmountRuleEnabled()) {
                                if (MarginEntrustScreen.this.isInputModeValid()) {
                                    amtStr = Functions.formatDecimal(MarginEntrustScreen.this.calcAmount(MarginEntrustScreen.this.getRangeText(), MarginEntrustScreen.this.quantityEdit.getText().toString()).toString(), 0, new int[0]);
                                } else {
                                    amtStr = Functions.formatDecimal(MarginEntrustScreen.this.calcAmount(s.toString(), MarginEntrustScreen.this.quantityEdit.getText().toString()).toString(), 0, new int[0]);
                                }
                            } else {
                                // Example: a price of 10.5 and a quantity of 300 display ¥3150.00
                                // through calcAmount.
                                amtStr = MarginEntrustScreen.this.calcAmount(s.toString(), MarginEntrustScreen.this.quantityEdit.getText().toString()).toString();
                            }
                            MarginEntrustScreen.this.amountView2.setVisibility(View.VISIBLE);
                            MarginEntrustScreen.this.amountView2.setText("¥" + amtStr);
                        }
                    }
                } else if (s.length() == 0 || s.toString().equals(".") || MarginEntrustScreen.this.quantityEdit.length() == 0) {
                    MarginEntrustScreen.this.amountView2.setVisibility(View.INVISIBLE);
                } else {
                    BigDecimal amount2 = MarginEntrustScreen.this.calcAmount(s.toString(), MarginEntrustScreen.this.quantityEdit.getText().toString());
                    String amtStr2 = amount2.toString();
                    MarginEntrustScreen.this.amountView2.setVisibility(View.VISIBLE);
                    MarginEntrustScreen.this.amountView2.setText("¥" + amtStr2);
                }
                // Market mode always hides the amount, whatever was computed above.
                if (MarginEntrustScreen.this.isPanelVisible()) {
                    MarginEntrustScreen.this.amountView2.setVisibility(View.INVISIBLE);
                }
                if (AppConfig.isSecurityPolicy() && !TextUtils.isEmpty(s.toString()) && !s.toString().equals("--")) {
                    KeyFileUpdater.getInstance().onContentChanged(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
                }
                // Before a price has been auto-filled, every edit queries the maximum at once.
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
            public void afterTextChanged(Editable s) {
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String amtStr;
                // Mirrors the price watcher, but computes from the new quantity and the current
                // price text.
                if (MarginEntrustScreen.this.isRepayOrReturnType()) {
                    if (s.length() == 0 || MarginEntrustScreen.this.priceEdit.length() == 0 || MarginEntrustScreen.this.priceEdit.getText().toString().equals(".")) {
                        MarginEntrustScreen.this.amountView2.setVisibility(View.INVISIBLE);
                    } else {
                        // A bond market under the amount rule shows the quantity converted by
                        // convertQuantity with a face-value suffix, not price × quantity.
                        if (Functions.isBondMarket(MarginEntrustScreen.this.marketType2) && TradeUtils.isAmountRuleEnabled()) {
                            amtStr = MarginEntrustScreen.this.convertQuantity(s.toString()).toString() + "元面额";
                        } else if (Functions.isIntegerAmountMarket(MarginEntrustScreen.this.marketType2) && TradeUtils.isAmountRuleEnabled()) {
                            if (MarginEntrustScreen.this.isInputModeValid()) {
                                amtStr = Functions.formatDecimal(MarginEntrustScreen.this.calcAmount(MarginEntrustScreen.this.getRangeText(), MarginEntrustScreen.this.quantityEdit.getText().toString()).toString(), 0, new int[0]);
                            } else {
                                amtStr = Functions.formatDecimal(MarginEntrustScreen.this.calcAmount(MarginEntrustScreen.this.priceEdit.getText().toString(), s.toString()).toString(), 0, new int[0]);
                            }
                        } else {
                            amtStr = MarginEntrustScreen.this.calcAmount(MarginEntrustScreen.this.priceEdit.getText().toString(), s.toString()).toString();
                        }
                        MarginEntrustScreen.this.amountView2.setVisibility(View.VISIBLE);
                        MarginEntrustScreen.this.amountView2.setText("¥" + amtStr);
                    }
                } else if (s.length() == 0 || MarginEntrustScreen.this.priceEdit.length() == 0 || MarginEntrustScreen.this.priceEdit.getText().toString().equals(".")) {
                    MarginEntrustScreen.this.amountView2.setVisibility(View.INVISIBLE);
                } else {
                    BigDecimal amount2 = MarginEntrustScreen.this.calcAmount(MarginEntrustScreen.this.priceEdit.getText().toString(), s.toString());
                    String amtStr2 = amount2.toString();
                    MarginEntrustScreen.this.amountView2.setVisibility(View.VISIBLE);
                    MarginEntrustScreen.this.amountView2.setText("¥" + amtStr2);
                }
                // Market mode hides the amount here as well.
                if (MarginEntrustScreen.this.isPanelVisible()) {
                    MarginEntrustScreen.this.amountView2.setVisibility(View.INVISIBLE);
                }
                if (AppConfig.isSecurityPolicy() && !TextUtils.isEmpty(s.toString())) {
                    KeyFileUpdater.getInstance().onContentChanged(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.quantityEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // The touch is consumed (the method returns true), so the system keyboard never
                // opens. The custom numeric keyboard is shown instead and the field takes focus.
                if (MarginEntrustScreen.this.entrustHelper != null) {
                    MarginEntrustScreen.this.entrustHelper.hideChart();
                }
                if (MarginEntrustScreen.this.keyboard != null) {
                    MarginEntrustScreen.this.keyboard.show();
                }
                MarginEntrustScreen.this.quantityEdit.requestFocus();
                Functions.trace("mEtCount.setOnTouchListener");
                return true;
            }
        });
        this.quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus shows the custom keyboard and records the touch kind under the
                // security policy. Losing focus hides the keyboard and reports the end of focus.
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


    /**
     * Buy-side kinds get red price arrows and sell-side kinds blue ones. A colorStyle of 4 or 3
     * selects the four- or three-decimal drawable variants.
     */
    private void updatePriceButtonBackgrounds() {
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


    // 根据委托类型切换禁用状态和可见性
    private void updateInputState() {
        if (checkAppropriate) {
            int mode = entrustType;
            // Kinds 0 to 2 show the 限/市 toggle with a read-only price-type list, while kinds 3 to
            // 5 hide it.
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
        // Under these flags, repay kinds 4 and 5 also get the toggle.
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
        // Queries history for the current code with 1206=0 and 1277=1. The reply comes back
        // through the presenter.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("1036", this.stockCode);
        paramMap.put("1206", "0");
        paramMap.put("1277", "1");
        presenter.queryHistory(paramMap);
    }


    // 发送 3071 请求
    private void sendStockQuoteRequest() {
        PacketWriter[] packets;
        BatchRequest batchRequest;
        boolean isAvailableType = isCreditType() || isSupportedType();
        // Only bond types with bond support enabled send the 3071 quote. isAvailableType is true
        // for every kind from 0 to 5.
        if (!Functions.isBondType(marketType2) || !com.android.dazhihui.trade.protocol.TradeUtils.isBondSupported() || !isAvailableType) {
            return;
        }
        String code = stockCode;
        if (code == null) {
            return;
        }
        packets = new PacketWriter[1];
        // The code is built with the same rule as in requestPriceQuote: the stored market prefix
        // if there is one, otherwise a code built from accountId.
        packets[0] = RequestBuilder.buildRequest(TextUtils.isEmpty(marketPrefix) ? Functions.buildMarketCode(code, accountId) : marketPrefix + code, 3071L);
        batchRequest = new BatchRequest(packets);
        registRequestListener(batchRequest);
        // Sent without the progress timer.
        sendRequest(batchRequest, false);
    }


    // 查询股票信息
    private void queryStockInfo() {
        String code = stockCode;
        // Only full six-character codes are looked up.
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
        // Rebuilds the available-quantity text from the kind, the known maximum and the unit. The
        // form is label, count and unit, or label, underscore and unit while the maximum is
        // unknown.
        amountView.setVisibility(View.VISIBLE);
        // The bond branches use a label derived from lastQueryText. Any other unit leaves it
        // empty.
        String unitLabel = "";
        if (TextUtils.equals("\u5f20", lastQueryText)) {
            unitLabel = "\u767e\u9762";
        } else if (TextUtils.equals("\u624b", lastQueryText)) {
            unitLabel = "\u5343\u9762";
        }

        // Sell-side kinds. Example: a maximum of 1500 with no unit text on a share market gives
        // 可卖1500股.
        if (isRepayStockType()) {
            if (availableQuantity != null) {
                if (Functions.isBondType(marketType2) || Functions.isSheetUnitType(marketType2)) {
                    if (com.android.dazhihui.trade.protocol.TradeUtils.isBondSupported()) {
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
            // Buy-side kinds follow the same layout with the buy label. Their non-bond fallback
            // always uses the share unit.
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
            // Cash and stock kinds together cover 0 to 5, so this branch is only reached by other
            // kind values.
            int mode = entrustType;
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
        // Adds the five-level widget to its tab container once, with the height cap posted.
        if (buySellContainer.getChildCount() == 0) {
            adjustLayoutHeight(buySellContainer);
            buySellContainer.addView(buySellWidget);
        }
    }


    // 根据简洁模式切换标签页
    private void refreshModeView() {
        // Large screens open on the buy-sell tab, other screens on the holdings tab.
        if (compactMode) {
            switchTab(2);
        } else {
            switchTab(0);
        }
    }


    @Override
    public void beforeHidden() {
        super.beforeHidden();
        // Leaving the screen while in contract mode drops the chosen contract.
        if (isContractMode()) {
            resetContract();
        }
    }


    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Handles quote replies by protocol number first. Trade replies are then told apart by
        // comparing the request against the stored request fields.
        super.handleResponse(request, response);
        // Replies that arrive after the fragment is detached are ignored.
        if (response != null && isAdded()) {
            if (response instanceof ResponsePacket) {
                ResponsePacket response2 = (ResponsePacket) response;
                ResponsePacket.Payload data = response2.getPayload();
                if (data != null) {
                    // The 2939 reply carries the stock header: code, name, type, decimals,
                    // previous close, the two limit prices, and an optional tail with feature
                    // flags.
                    if (data.protocol == 2939) {
                        // 2939 行情协议
                        if (data.data != null && data.data.length > 0) {
                            PacketReader in = new PacketReader(data.data);
                            this.codeText = in.readString();
                            this.bourseCode = in.readString();
                            this.marketType2 = in.readByte();
                            this.colorStyle = in.readByte();
                            // Values read and discarded here only move the reader forward. The
                            // read order must match the packet layout exactly.
                            in.readUnsignedShort();
                            this.prevClosePrice = in.readInt();
                            int ztPrice = in.readInt();
                            int dtPrice = in.readInt();
                            in.readInt();
                            in.readInt();
                            in.readByte();
                            in.readInt();
                            in.readByte();
                            // A failure while reading the tail is caught, and the fields read
                            // before it are still used below.
                            try {
                                in.readUnsignedShort();
                                in.readInt();
                                in.readString();
                                in.readUnsignedShort();
                                in.readByte();
                                // The limit layout is collapsed first and reopened only when bit
                                // 20 is set.
                                updateLimitLayout(false);
                                if (AppConfig.supportsStockFlags() || AppConfig.showsLimitLayout()) {
                                    this.featureFlags = in.readLong();
                                    // Example: flags with both bit 19 and bit 16 set force limit
                                    // mode and hide the toggle and the price-type list.
                                    long flag = (this.featureFlags >>> 19) & 1;
                                    long flag2 = (this.featureFlags >>> 16) & 1;
                                    if (flag == 1 && flag2 == 1 && this.checkAppropriate) {
                                        this.accentButton.setText("限");
                                        this.accentButton.setVisibility(View.GONE);
                                        this.dropSecurity.setVisibility(View.GONE);
                                    }
                                    if (AppConfig.showsLimitLayout() && ((this.featureFlags >> 20) & 1) > 0) {
                                        updateLimitLayout(true);
                                    }
                                }
                            } catch (Exception e) {
                                in.close();
                            }
                            // The name from the reply fills the fuzzy view when it has none, or
                            // always under flag 8661.
                            if (TextUtils.isEmpty(this.fuzzyQueryView.getStockName()) || this.fillSkipped) {
                                this.fuzzyQueryView.setStockName(this.bourseCode);
                            }
                            // The new StockVo uses colorStyle both as its unit and as its decimal
                            // length.
                            this.selectedStock = new StockVo(this.bourseCode, this.codeText, 1, false);
                            this.selectedStock.setCp(this.prevClosePrice);
                            this.selectedStock.setUnit(this.colorStyle);
                            this.selectedStock.setMarket(this.marketType);
                            this.selectedStock.setmDecimalLen(this.colorStyle);
                            this.selectedStock.setZtTradeValue(ztPrice);
                            this.selectedStock.setDtTradeValue(dtPrice);
                            this.selectedStock.setType(this.marketType2);
                            if (this.entrustHelper != null) {
                                this.entrustHelper.setChartStock(this.selectedStock);
                            }
                            // Under flag 8661 the limit prices from this reply fill the two limit
                            // texts.
                            if (this.fillSkipped) {
                                this.availableText.setText(formatNumber(ztPrice, this.colorStyle));
                                this.holdingText.setText(formatNumber(dtPrice, this.colorStyle));
                            }
                            // Once this is true, later quote requests send only 2940.
                            this.dataLoaded = true;
                            // Chooses the arrow drawables. Because this test covers kinds 0 to 5,
                            // the two branches after it only serve other values.
                            if (isRepayOrReturnType()) {
                                if (AppConfig.isMarginPriceStyle() && Functions.checkStockType(this.marketType2)) {
                                    if (TradeUtils.isPriceStepMode()) {
                                        updatePriceArrows(35);
                                    } else {
                                        if (isRepayCashType()) {
                                            updatePriceButtonBackgrounds();
                                        } else {
                                            if (marketType != null && marketType.equals("3")) {
                                                updatePriceArrows(35);
                                            } else {
                                                updatePriceArrows(31);
                                            }
                                        }
                                    }
                                } else if (Functions.isBondStock(marketType2, marketType)) {
                                    if (TradeUtils.isPriceStepMode()) {
                                        updatePriceArrows(31);
                                    } else {
                                        updatePriceButtonBackgrounds();
                                    }
                                } else {
                                    updatePriceButtonBackgrounds();
                                }
                            } else if (this.entrustType == 2 || this.entrustType == 4) {
                                if (this.colorStyle == 3) {
                                    this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red2);
                                    this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red2);
                                } else {
                                    this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
                                    this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red);
                                }
                            } else if (this.colorStyle == 3) {
                                this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
                                this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue2);
                            } else {
                                this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
                                this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue);
                            }
                            in.close();
                            // A 3071 bond quote follows, which sendStockQuoteRequest sends only
                            // for bond types.
                            sendStockQuoteRequest();
                        } else {
                            // An empty 2939 reply only resumes the chart.
                            if (this.entrustHelper != null) {
                                this.entrustHelper.resumeChart();
                            }
                        }
                    } else if (data.protocol == 2940) {
                        // 2940 行情协议 五档买卖档
                        if (data.data != null && data.data.length > 0) {
                            PacketReader in2 = new PacketReader(data.data);
                            // Mode 1 replies carry three extra ints, which must be skipped before
                            // the deal list.
                            int mode = in2.readByte();
                            // currentSale becomes defaultPrice through formatNumber when flag 8661
                            // is on.
                            int currentSale = in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            in2.readInt();
                            if (mode == 1) {
                                in2.readInt();
                                in2.readInt();
                                in2.readInt();
                            }
                            in2.readUnsignedShort();
                            // Deals come as pairs of ints and are stored flat: pair i lands at
                            // indices 2i and 2i+1, so 3 pairs fill 6 slots.
                            int length = in2.readUnsignedShort();
                            int[] deals = new int[length * 2];
                            for (int i = 0; i < length; i++) {
                                deals[i * 2] = in2.readInt();
                                deals[(i * 2) + 1] = in2.readInt();
                            }
                            // If the code was cleared while the reply was in flight, the reply is
                            // dropped.
                            if (this.stockCode == null) {
                                return;
                            }
                            if (this.selectedStock != null) {
                                this.selectedStock.set2940DealsData(deals);
                                this.buySellWidget.setTechnology(Functions.isTechnologyStock(this.featureFlags));
                                this.buySellWidget.setStock(this.selectedStock);
                            }
                            // Without flag 8661, price filling is left to the 11102 reply, and
                            // only bond formatting may run here.
                            if (!this.fillSkipped) {
                                if (isRepayOrReturnType() && (Functions.isBondStock(this.marketType2, this.marketType) || Functions.isBondRelated(this.marketType2, this.marketType)) && TradeUtils.isPriceStepMode() && this.autoRefresh) {
                                    formatPriceFields();
                                }
                                in2.close();
                                return;
                            }
                            this.defaultPrice = formatNumber(currentSale, this.colorStyle);
                            // A hand-off price takes precedence over quote prices and is used only
                            // once.
                            if (this.extraCode != null) {
                                if (this.priceEdit.isEnabled() && this.priceEdit.getText().toString().length() == 0) {
                                    this.priceEdit.setText(this.extraCode);
                                }
                                this.extraCode = null;
                                this.autoSubmit = false;
                                in2.close();
                                return;
                            }
                            if (!this.autoSubmit) {
                                in2.close();
                                return;
                            }
                            // Skips filling when no name was read and colorStyle is -1.
                            if (TextUtils.isEmpty(this.bourseCode) && this.colorStyle == -1) {
                                in2.close();
                                return;
                            }
                            // A price the user already typed stops auto-fill from then on.
                            if (this.priceEdit.isEnabled() && this.priceEdit.getText().toString().length() > 0 && !this.priceEdit.getText().toString().equals(".")) {
                                this.autoSubmit = false;
                                in2.close();
                                return;
                            }
                            // Sell kinds 1 and 5 start from the best bid, then the current price,
                            // then the previous close. Prices under the special three-decimal rule
                            // are not filled from the two fallbacks.
                            if (this.entrustType == 1 || this.entrustType == 5) {
                                if (this.buySellWidget.getBuyPriceOne().equals("--") && this.defaultPrice.equals("--")) {
                                    if (!canTradeAtPrice(marketType2, this.marketType)) {
                                        String defPrice = formatNumber(this.prevClosePrice, this.colorStyle);
                                        this.priceEdit.setText(defPrice.equals("--") ? "" : defPrice);
                                    }
                                } else if (this.buySellWidget.getBuyPriceOne().equals("--")) {
                                    if (!canTradeAtPrice(marketType2, this.marketType)) {
                                        this.priceEdit.setText(this.defaultPrice.equals("--") ? "" : this.defaultPrice);
                                    }
                                } else {
                                    String buyOne = this.buySellWidget.getBuyPriceOne();
                                    this.priceEdit.setText(buyOne.equals("--") ? "" : buyOne);
                                }
                            } else if (this.buySellWidget.getSellPriceOne().equals("--") && this.defaultPrice.equals("--")) {
                                // Other kinds start from the best ask, with the same fallbacks and
                                // the same rule.
                                if (!canTradeAtPrice(marketType2, this.marketType)) {
                                    String defPrice2 = formatNumber(this.prevClosePrice, this.colorStyle);
                                    this.priceEdit.setText(defPrice2.equals("--") ? "" : defPrice2);
                                    Functions.debugLog("买入价格1" + defPrice2);
                                }
                            } else if (this.buySellWidget.getSellPriceOne().equals("--")) {
                                if (!canTradeAtPrice(marketType2, this.marketType)) {
                                    this.priceEdit.setText(this.defaultPrice.equals("--") ? "" : this.defaultPrice);
                                    Functions.debugLog("买入价格2" + this.defaultPrice);
                                }
                            } else {
                                String sellOne = this.buySellWidget.getSellPriceOne();
                                this.priceEdit.setText(sellOne.equals("--") ? "" : sellOne);
                                Functions.debugLog("买入价格3" + sellOne);
                            }
                            // Once any price is in place, later replies stop filling it.
                            if (!TextUtils.isEmpty(this.priceEdit.getText().toString())) {
                                this.autoSubmit = false;
                            }
                            in2.close();
                        }
                    } else if (data.protocol == 3360) {
                        // 3360 行情协议
                        Bond3360 bond = Bond3360.parse3360(response2);
                        // The 3360 bond reply gives the pricing method, the accrued interest per
                        // hundred and the matched latest price, each looked up by its detail
                        // label.
                        if (bond != null) {
                            this.pendingCodeText = bond.item.getDetail("计价方式");
                            this.pendingRateText = bond.item.getDetail("每百元应计利息");
                            this.pendingNameText = bond.item.getDetail("匹配最新价");
                        }
                        // Both calls run even when parsing returned null, using whatever values
                        // are already stored.
                        refreshAmountDisplay();
                        fillDefaultPrice();
                    }
                }
            }

            // Reply to the 12130 holdings query sent by requestTradeInfo.
            if (request == this.entrustRequest) {
                TradeResponse2 tradeResp = (TradeResponse2) response;
                //从Response里解出交易返回数据包
                CryptoPacket tradePack = tradeResp.getTradePack();

                // checkConnected gates the rest. A failed reply shows its message in a centred
                // toast (gravity 17) and stops.
                if (CryptoPacket.checkConnected(tradePack, getActivity())) {
                    TradePacket packet = TradePacket.parse(tradePack.getPayload());
                    if (!packet.isSuccess()) {
                        Toast toast = Toast.makeText(getActivity(), packet.getMessage(), 0);
                        toast.setGravity(17, 0, 0);
                        toast.show();
                        return;
                    }
                    int count = packet.getRowCount();
                    packet.getHeaderValue("1289");
                    // An empty reply on an empty table shows the no-data icon, then moves on to
                    // the hand-off code or a quote request.
                    if (count == 0 && this.rowData.size() == 0) {
                        this.arrowIcon.setVisibility(0);
                        if (MarginEntrustScreen.contractCodeText != null && MarginEntrustScreen.contractCodeText.length() == 6) {
                            this.fuzzyQueryView.setStockCode(MarginEntrustScreen.contractCodeText);
                            this.fuzzyQueryView.setEtSelection(6);
                        } else {
                            requestPriceQuote(true);
                        }
                        return;
                    }
                    this.arrowIcon.setVisibility(View.INVISIBLE);
                    this.pendingRefresh = true;
                    if (count > 0) {
                        this.colorList.removeAllElements();
                        this.rowData.removeAllElements();
                        this.extraRowList.removeAllElements();
                        for (int j = 0; j < count; j++) {
                            // Each row takes its values in columnCodes order. The 1320 column gets
                            // a percent sign, and missing values become empty text.
                            String[] row = new String[this.columnCodes.length];
                            String[] extraRow = new String[this.exchangeCodes.length];
                            for (int i2 = 0; i2 < this.columnCodes.length; i2++) {
                                if (this.columnCodes[i2].equals("1320")) {
                                    row[i2] = packet.getValue(j, this.columnCodes[i2]) == null ? "" : packet.getValue(j, this.columnCodes[i2]) + "%";
                                } else {
                                    row[i2] = packet.getValue(j, this.columnCodes[i2]) == null ? "" : packet.getValue(j, this.columnCodes[i2]);
                                }
                            }
                            for (int i2 = 0; i2 < this.exchangeCodes.length; i2++) {
                                extraRow[i2] = packet.getValue(j, this.exchangeCodes[i2]) == null ? "" : packet.getValue(j, this.exchangeCodes[i2]);
                            }
                            this.extraRowList.add(extraRow);
                            this.rowData.add(row);
                        }
                        // Finds the column holding 1065, which is used as the sort key. It
                        // defaults to index 1.
                        if (request == this.entrustRequest) {
                            int market_value = 1;
                            int i3 = 0;
                            while (true) {
                                if (i3 >= this.columnCodes.length) {
                                    break;
                                } else if ("1065".equals(this.columnCodes[i3])) {
                                    market_value = i3;
                                    break;
                                } else {
                                    i3++;
                                }
                            }
                            final int final_market_value = market_value;
                            // 按市值降序排列
                            Collections.sort(this.extraRowList, (o1, o2) -> {
                                // Rows lacking a second value sort to the front.
                                if (o1 == null || o1.length < 2) {
                                    return -1;
                                } else if (o2 == null || o2.length < 2) {
                                    return 1;
                                }

                                return Double.compare(DataUtils.parseDoubleSafe(o2[1]), DataUtils.parseDoubleSafe(o1[1]));
                            });
                            // Both lists are sorted on the same 1065 value with a stable sort.
                            // When columnCodes includes 1065, row i of extraRowList therefore
                            // stays paired with row i of rowData, which the adapter click handler
                            // depends on.
                            Collections.sort(this.rowData, (o1, o2) -> {
                                if (o1 == null || o1.length < 2) {
                                    return -1;
                                } else if (o2 == null || o2.length < 2) {
                                    return 1;
                                }

                                return Double.compare(DataUtils.parseDoubleSafe(o2[final_market_value]), DataUtils.parseDoubleSafe(o1[final_market_value]));
                            });
                            // Finds the profit column that decides row colours. It defaults to
                            // index 2.
                            int profit_index = 2;
                            int i4 = 0;
                            while (true) {
                                if (i4 >= this.columnCodes.length) {
                                    break;
                                } else if ("1064".equals(this.columnCodes[i4])) {
                                    profit_index = i4;
                                    break;
                                } else {
                                    i4++;
                                }
                            }
                            for (int i5 = 0; i5 < this.rowData.size(); i5++) {
                                String profitText = this.rowData.get(i5)[profit_index];
                                if (TextUtils.isEmpty(profitText) || profitText.equals("--")) {
                                    profitText = "0";
                                }
                                double profit = DataUtils.parseDoubleSafe(profitText);
                                // A profit of zero, --, or empty gives black (-16777216), a
                                // positive profit gives red (-65536), and a negative one the
                                // market-down colour. Example: 12.5 gives red.
                                Integer color = profit == 0.0d ? -16777216 : profit > 0.0d ? -65536 : Integer.valueOf(getResources().getColor(R.color.market_down_color));
                                this.colorList.add(color);
                            }
                        }
                        // rowData and colorList stay index-aligned when handed to the adapter.
                        this.tableAdapter.setData(this.rowData, this.colorList);
                    }
                    // A six-character hand-off code is typed into the fuzzy view. Otherwise the
                    // current stock is quoted again with the progress timer.
                    if (MarginEntrustScreen.contractCodeText != null && MarginEntrustScreen.contractCodeText.length() == 6) {
                        this.fuzzyQueryView.setStockCode(MarginEntrustScreen.contractCodeText);
                        this.fuzzyQueryView.setEtSelection(6);
                    } else {
                        requestPriceQuote(true);
                    }
                }
                return;
            }

            // Replies to the 12028/12370, 22054 and 22016 queries all fill tableGroup with the
            // same row builder.
            if (request == this.minChartRequest || request == this.lendingRequest || request == this.holdingRequest) {
                //从Response里解出交易返回数据包
                TradeResponse2 tradeResp = (TradeResponse2) response;
                CryptoPacket tradePack = tradeResp.getTradePack();
                TradePacket packet = TradePacket.parse(tradePack.getPayload());
                if (!packet.isSuccess()) {
                    showMessage(packet.getMessage());
                    return;
                }
                int count = packet.getRowCount();
                // No rows on an empty table shows the no-record background.
                if (count == 0 && this.tableGroup.getDataModel().size() <= 0) {
                    this.tableGroup.setBackgroundResource(R.drawable.norecord);
                } else {

                    if (isAdded()) {
                        this.tableGroup.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    List<TableLayoutGroup.TableRow2> rowDate = new ArrayList<>();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            TableLayoutGroup.TableRow2 rd = new TableLayoutGroup.TableRow2();
                            String[] showRow = new String[columnNames.length];
                            int[] colors = new int[columnNames.length];
                            for (int j = 0; j < columnNames.length; j++) {
                                try {
                                    // Any exception while reading a value stores --. The value is
                                    // then formatted according to its field code.
                                    showRow[j] = packet.getValue(i, columnCodes[j]).trim();
                                    if (showRow[j] == null) {
                                        showRow[j] = "--";
                                    }
                                } catch (Exception e) {
                                    showRow[j] = "--";
                                }
                                // The 1026 value colours the whole row: null gives black, 0 gives
                                // red, and anything else the blue colour.
                                String sellOrBuy = packet.getValue(i, "1026");
                                int color = -16777216;
                                if (sellOrBuy == null) {
                                    color = -16777216;
                                } else if (sellOrBuy.equals("0")) {
                                    color = -65536;
                                } else {
                                    color = getResources().getColor(R.color.bule_color);
                                }
                                showRow[j] = TradeUtils.formatValue(columnCodes[j], showRow[j]);
                                colors[j] = color;
                            }
                            rd.data = showRow;
                            rd.colors = colors;

                            // Code and name stay on the row, because the click handler needs them.
                            rd.code = packet.getValueOrDefault(i, "1036", "");
                            rd.name = packet.getValueOrDefault(i, "1037", "");
                            rowDate.add(rd);
                        }
                        // Rows are saved through saveRowData before the table refreshes.
                        saveRowData(packet, 0);
                        this.tableGroup.refreshData(rowDate, 0);
                    }
                }
                // Same follow-up as the holdings reply: type the hand-off code, or quote the stock
                // again.
                if (MarginEntrustScreen.contractCodeText != null && MarginEntrustScreen.contractCodeText.length() == 6) {
                    this.fuzzyQueryView.setStockCode(MarginEntrustScreen.contractCodeText);
                    this.fuzzyQueryView.setEtSelection(6);
                } else {
                    requestPriceQuote(true);
                }
                return;
            }
            if (request == this.accountRequest) {
                //从Response里解出交易返回数据包
                TradeResponse2 tradeResp = (TradeResponse2) response;
                // The 12154 reply fills the lending table using headerNames and columnCodes2, with
                // the same rules as above.
                CryptoPacket tradePack2 = tradeResp.getTradePack();
                TradePacket packet = TradePacket.parse(tradePack2.getPayload());
                if (!packet.isSuccess()) {
                    showMessage(packet.getMessage());
                    return;
                }
                int count = packet.getRowCount();
                if (count == 0 && this.lendingTable.getDataModel().size() <= 0) {
                    this.lendingTable.setBackgroundResource(R.drawable.norecord);
                } else {

                    if (isAdded()) {
                        this.lendingTable.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    List<TableLayoutGroup.TableRow2> rowDate = new ArrayList<>();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            TableLayoutGroup.TableRow2 rd = new TableLayoutGroup.TableRow2();
                            String[] showRow = new String[this.headerNames.length];
                            int[] colors = new int[this.headerNames.length];
                            for (int j = 0; j < this.headerNames.length; j++) {
                                try {
                                    showRow[j] = packet.getValue(i, this.columnCodes2[j]).trim();
                                    if (showRow[j] == null) {
                                        showRow[j] = "--";
                                    }
                                } catch (Exception e) {
                                    showRow[j] = "--";
                                }
                                String sellOrBuy = packet.getValue(i, "1026");
                                int color = -16777216;
                                if (sellOrBuy == null) {
                                    color = -16777216;
                                } else if (sellOrBuy.equals("0")) {
                                    color = -65536;
                                } else {
                                    color = getResources().getColor(R.color.bule_color);
                                }
                                showRow[j] = TradeUtils.formatValue(this.columnCodes2[j], showRow[j]);
                                colors[j] = color;
                            }
                            rd.data = showRow;
                            rd.colors = colors;
                            rd.code = packet.getValueOrDefault(i, "1036", "");
                            rd.name = packet.getValueOrDefault(i, "1037", "");
                            rowDate.add(rd);
                        }
                        saveRowData(packet, 0);
                        this.lendingTable.refreshData(rowDate, 0);
                    }
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_entrust_layout, container, false);
        // compactMode must be known before bindViews picks view ids.
        compactMode = com.android.dazhihui.AppConfig.getInstance().getScreenSize() == ScreenSize.LARGE;
        // The order matters. Views are bound first, then listeners attached, then setupViews
        // starts the heartbeat and resets the form, and only after that are the keyboards created.
        bindViews();
        bindListeners();
        setupViews();
        initSuggestWidgets();
        // Quotes the chosen stock, if any, before the first query.
        requestPriceQuote(false);
        // The first data query depends on the kind: 12028 or 12370 for type 4, repay info for type
        // 5, 22054 or 22016 for special type 3, and 12130 otherwise.
        if (entrustType == 4) {
            requestStockInfo(true);
        } else if (entrustType == 5) {
            queryRepayInfo();
            // These two flags enable multi-contract repayment for type 5.
            if(AppConfig.getFlag() == 8626 || AppConfig.getFlag() == 8651){
                autoRepayEnabled=true;
            }

        } else if (entrustType == 3 && specialFlag) {
            if (altQueryEnabled) {
                requestStockAccount(true);
            } else {
                requestHoldings(true);
            }
        } else {
            requestTradeInfo(true, true);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the heartbeat loop after its current sleep. The thread reference is dropped too.
        isDestroyed = true;
        heartbeatThread = null;
        System.gc();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reapplies static contract and hand-off state that may have changed while another screen
        // was on top.
        String code = "";
        if (contractCodeText != null && !contractCodeText.equals("")) {
            code = contractCodeText;
        }
        // A pending hand-off replaces any current stock, except for type 5.
        if (contractCodeText != null && !contractCodeText.equals("")
                && stockCode != null && entrustType != 5) {
            resetFormWithText();
        }
        if (contractButton != null && !TextUtils.isEmpty(contractName)) {
            contractButton.setText("合约号:" + contractName);
            // Flag 8621 adds a notice about how any leftover amount is repaid, worded differently
            // for type 5 and type 4.
            if(AppConfig.getFlag() == 8621){
                if(entrustType==5)
                    showMessage("您已选择指定偿还委托编号为"+contractName+"的合约进行偿还，如您卖券所得款大于本笔合约的需还款额，偿还本笔合约后的剩余卖出款项将按系统默认顺序偿其他还未了结合约，请知晓！");
                else if(entrustType==4)
                    showMessage("您已选择指定偿还委托编号为"+contractName+"的合约进行偿还，如您买入成交数量大于本笔合约的需还款额，偿还本笔合约后的剩余数量将按系统默认顺序偿其他还未了结合约，请知晓！");
            }
        }

        // Type 4 types the hand-off code. Clearing the price and setting autoRefresh lets the new
        // stock fill its own price.
        if (code != null && !code.equals("") && entrustType == 4) {
            priceEdit.setText("");
            autoRefresh = true;
            fuzzyQueryView.setStockCode(code);
            fuzzyQueryView.setEtSelection(code.length());
        }

        if (!TextUtils.isEmpty(assiNeedRepayment)) {
            contractNameView.setText(assiNeedRepayment);
        }

        // Resumes the appropriateness flow when it was waiting on this screen.
        if (AppConfig.isNewAppropriateness()) {
            if (AppropriatenessFlow.getInstance().isCurrentListener(this) && AppropriatenessFlow.getInstance().isNavigating()) {
                AppropriatenessFlow.getInstance().proceedNext();
            }
        }
    }


    @Override
    public void handleTimeout(NetRequest request) {
        getLoadingDialog().dismiss();
        // Only a pending order gets the warning to check whether it was submitted. Other timeouts
        // just close the loading dialog.
        if (pendingRequestType == 1) {
            showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        pendingRequestType = -1;
    }


    @Override
    public void netException(NetRequest request, Exception e) {
        getLoadingDialog().dismiss();
        // A network error is handled exactly like a timeout.
        if (pendingRequestType == 1) {
            showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        pendingRequestType = -1;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with extras is handled. The also_assi_back_index value then chooses
        // between the multi-contract and single-contract paths.
        if(resultCode==1){
            if(data!=null && data.getExtras()!=null){
                Bundle bundle=data.getExtras();
                // Index 0 returns a multi-contract selection held in
                // MarginRepayEntrustFragment.selectedContractData (set by MarginContractScreen); index 1 returns a single contract through
                // bundle extras.
                int index=bundle.getInt("also_assi_back_index");
                if(index==0){
                    // Running totals start at 0 and are added with two-decimal half-up rounding
                    // (setScale mode 4).
                    extraField="0";
                    extraValueB="0";
                    extraValueC="0";
                    String totalText;
                    try {
                        // An empty selection leaves the button and the totals as they were.
                        if(MarginRepayEntrustFragment.selectedContractData==null ||MarginRepayEntrustFragment.selectedContractData.size()==0){
                            return;
                        }
                        String orderString = "合约号：";
                        contractNumbers = "";
                        contractValues = "";
                        contractButton.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        contractButton.setSingleLine(true);

                        List<Hashtable<String, String>> contractList = MarginRepayEntrustFragment.selectedContractData;
                        totalText = "0";
                        for (int i = 0; i < contractList.size(); i++) {
                            String returnAmount = Functions.nonNull(contractList.get(i).get("1830"));
                            String accumulatedLoan = Functions.nonNull(contractList.get(i).get("1921"));
                            if (returnAmount.isEmpty()) {
                                returnAmount = "0";
                            }
                            if (accumulatedLoan.isEmpty()) {
                                accumulatedLoan = "0";
                            }

                            // Example: two contracts with 1830 values of 100.125 and 50 give
                            // 100.13, then 150.13.
                            extraValueB = Functions.add(extraValueB,returnAmount).setScale(2, 4).toString();
                            extraValueC = Functions.add(extraValueC,accumulatedLoan).setScale(2, 4).toString();
                            // The debt key is 1463, or 1611 under flag 8613. Its sum becomes
                            // extraField, which is shown for category 0.
                            String debitKey = "1463";
                            if (AppConfig.getFlag() == 8613) {
                                debitKey = "1611";
                            }
                            String debitDue = Functions.nonNull(contractList.get(i).get(debitKey));
                            totalText = Functions.add(totalText, debitDue).setScale(2, 4).toString();

                            // Under flag 8626 the contract number comes from 1911, otherwise from
                            // 1042.
                            if (AppConfig.getFlag() == 8626) {
                                orderString += Functions.nonNull(contractList.get(i).get("1911"));
                                contractNumbers += Functions.nonNull(contractList.get(i).get("1911"));
                            } else {
                                orderString += Functions.nonNull(contractList.get(i).get("1042"));
                                contractNumbers += Functions.nonNull(contractList.get(i).get("1042"));
                            }
                            contractValues += Functions.nonNull(contractList.get(i).get("1990"));

                            // Commas go only between items, so three contracts give A,B,C.
                            if (i != contractList.size() - 1) {
                                contractNumbers += ",";
                                contractValues += ",";
                                orderString += ",";
                            }

                        }
                        contractButton.setText(orderString);

                    }catch (Exception e){
                        return;
                    }



                    extraField = totalText;
                    // A zero total shows an empty amount.
                    if(!totalText.equals("0")){
                        lastSearchText = totalText;
                    }else{
                        lastSearchText = "";
                    }
                    // Selecting category 0 without firing the listener makes the shown amount
                    // match extraField.
                    repayCategoryDropdown.setSelection(0, false);
                    contractNameView.setText(lastSearchText);
                } else if(index==1){
                    // Single-contract result: fills the static contract fields and stockCode.
                    // onResume then shows them, and under 8626 in contract mode the total is
                    // swapped by category.
                    contractName=bundle.getString("principal_repayment");
                    contractCode=bundle.getString("alsoserialnum_repayment");
                    assiNeedRepayment=bundle.getString("aslsosssineed_repayment");
                    stockCode=bundle.getString("code_repayment");
                    if(isContractMode() && AppConfig.getFlag() == 8626){
                        updateTabTitle(repayCategoryDropdown.getSelectedItemPosition());
                    }
                }


            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes the custom keyboard, then the price panel, and only then finishes the
        // activity.
        if (keyboard != null && keyboard.isShowing()) {
            keyboard.hide();
        } else if (codeSuggestPopup != null && codeSuggestPopup.isShowing()) {
            codeSuggestPopup.hideKeyboardView();
        } else {
            getActivity().finish();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds tables and keyboards for the new configuration. setupViews resets the form, and
        // the heartbeat is not restarted because isDestroyed is already false.
        refreshData();
        setupViews();
        initSuggestWidgets();
        if (keyboard.isShowing()) {
            keyboard.refresh();
        } else if (codeSuggestPopup.isShowing()) {
            codeSuggestPopup.refresh();
        }
        // Reapplies the maximum as the keyboard cap when both a maximum and a code remain.
        if (!TextUtils.isEmpty(availableQuantity) && !TextUtils.isEmpty(stockCode)) {
            keyboard.setMaxCount(DataUtils.parseIntSafe(availableQuantity));
        }
    }


    @Override
    public void show() {
        // List mode, where the adapter was built, clears its rows and queries again. Table mode
        // clears tableGroup and uses the per-kind query.
        if(tableAdapter!=null && colorList!=null && rowData!=null &&extraRowList!=null ){
            colorList.removeAllElements();
            rowData.removeAllElements();
            extraRowList.removeAllElements();
            tableAdapter.setData(rowData,colorList);
            // Type 5 in contract mode reloads the 12130 holdings. Otherwise it loads the repay
            // info.
            if (entrustType == 5) {
                if(contractButton!=null  && isContractMode()) {
                    requestTradeInfo(true, true);
                }else {
                    queryRepayInfo();
                }
            } else if (entrustType==3 && specialFlag){
                requestHoldings(true);
            } else {
                requestTradeInfo(true,true);
            }
        }else{
            if (tableGroup != null) {
                tableGroup.clearData();
                if (entrustType == 4) {
                    requestStockInfo(true);
                } else if (entrustType == 5) {
                    if (contractButton != null && isContractMode()) {
                        requestTradeInfo(true, true);
                    } else {
                        queryRepayInfo();
                    }
                } else if (entrustType == 3 && specialFlag){
                    if (altQueryEnabled) {
                        requestStockAccount(true);
                    } else {
                        requestHoldings(true);
                    }
                } else {
                    requestTradeInfo(true,true);
                }
            }
        }


        //得到股票代码
        if (entrustType != 0 && entrustType != 1) {
            // Kinds 2, 3 and 5 take a pending MarginCommonScreen hand-off, including the extra
            // info used as the due date. Kind 4 takes none here.
            if(entrustType==2 || entrustType==3 || entrustType==5) {
                if (fuzzyQueryView != null && getActivity() instanceof MarginCommonScreen
                        && ((MarginCommonScreen) getActivity()).stockCode != null) {
                    contractCodeText = ((MarginCommonScreen) getActivity()).stockCode;
                    pendingLimit = ((MarginCommonScreen) getActivity()).account;
                    extraCode = ((MarginCommonScreen) getActivity()).price;
                    debtDueDate=((MarginCommonScreen) getActivity()).extraInfo;
                    // Hand-off fields are nulled after copying, so each hand-off applies only
                    // once.
                    autoSelectFlag = true;
                    ((MarginCommonScreen) getActivity()).stockCode = null;
                    ((MarginCommonScreen) getActivity()).account = null;
                    ((MarginCommonScreen) getActivity()).price = null;
                    ((MarginCommonScreen) getActivity()).extraInfo= null;
                }
            }
        } else {
            // Kinds 0 and 1 take the code, account and price, but not the extra info.
            if (fuzzyQueryView != null && ((MarginCommonScreen) getActivity()).stockCode != null) {
                contractCodeText = ((MarginCommonScreen) getActivity()).stockCode;
                pendingLimit = ((MarginCommonScreen) getActivity()).account;
                extraCode = ((MarginCommonScreen) getActivity()).price;
                ((MarginCommonScreen) getActivity()).stockCode = null;
                ((MarginCommonScreen) getActivity()).account = null;
                ((MarginCommonScreen) getActivity()).price = null;
            }
        }

        if (codeSuggestPopup != null) {
            codeSuggestPopup.hideKeyboardView();
        }
    }


    private void loadExchangeList() {
        // Each entry is the market name, a space and the account code. showBean11102 later finds
        // the entry by substring match on the account code.
        int num = TradeUtils.exchanges != null ? TradeUtils.exchanges.length : 0;
        List<String> list = new ArrayList<String>();
        if (TradeUtils.exchanges != null) {
            for (int i = 0; i < num; i++) {
                list.add(TradeUtils.getMarketName(TradeUtils.exchanges[i][0]) + " " +
                        TradeUtils.exchanges[i][1]);
            }
        }
        codeDropDown2.setDataList(list, 0, true);
    }


    /** 去掉代码列和名称列，把名称列放到第一列  */
    private void adjustColumnsForRepay() {
        if (columnNames == null || columnCodes == null) {
            return;
        }
        // codeIdx holds the position of 1037 and nameIdx the position of 1036.
        int codeIdx = -1, nameIdx = -1;
        for(int i = 0; i < columnCodes.length; i++) {
            if (columnCodes[i].equals("1036")) {
                nameIdx = i;
            }
            if (columnCodes[i].equals("1037")) {
                codeIdx = i;
            }
        }
        // Both columns must exist, otherwise the arrays stay as they are.
        if (codeIdx == -1 || nameIdx == -1) {
            return;
        }
        List<String> testList = new ArrayList<String>();
        for(String name : columnNames) {
            testList.add(name);
        }
        List<String> testList2 = new ArrayList<String>();
        for(String code : columnCodes) {
            testList2.add(code);
        }
        // The higher index is removed first, so the lower index still points at the same column.
        if (codeIdx > nameIdx) {
            testList.remove(codeIdx);
            testList2.remove(codeIdx);
            testList.remove(nameIdx);
            testList2.remove(nameIdx);
        } else {
            testList.remove(nameIdx);
            testList2.remove(nameIdx);
            testList.remove(codeIdx);
            testList2.remove(codeIdx);
        }

        if (entrustType == 4 && AppConfig.getFlag() == 8650) {
            testList.add(0, "名称/代码");
        } else {
            testList.add(0, "名称");
        }

        // Example: codes 1036, 1037, 1065 become 1037, 1065, with the first header set to 名称, or
        // 名称/代码 for type 4 under flag 8650.
        testList2.add(0, "1037");
        columnNames = (String[]) testList.toArray(new String[testList.size()]);
        columnCodes = (String[]) testList2.toArray(new String[testList2.size()]);


    }


    /** 去掉代码列和名称列，把名称/代码列放到第一列  */
    private void adjustHeaderColumns() {
        if (headerNames == null || columnCodes2 == null) {
            return;
        }
        // Same merge as adjustColumnsForRepay, with the first column always labelled 名称/代码.
        int codeIdx = -1, nameIdx = -1;
        for(int i = 0; i < columnCodes2.length; i++) {
            if (columnCodes2[i].equals("1036")) {
                nameIdx = i;
            }
            if (columnCodes2[i].equals("1037")) {
                codeIdx = i;
            }
        }
        if (codeIdx == -1 || nameIdx == -1) {
            return;
        }
        List<String> testList = new ArrayList<String>();
        for(String name : headerNames) {
            testList.add(name);
        }
        List<String> testList2 = new ArrayList<String>();
        for(String code : columnCodes2) {
            testList2.add(code);
        }
        if (codeIdx > nameIdx) {
            testList.remove(codeIdx);
            testList2.remove(codeIdx);
            testList.remove(nameIdx);
            testList2.remove(nameIdx);
        } else {
            testList.remove(nameIdx);
            testList2.remove(nameIdx);
            testList.remove(codeIdx);
            testList2.remove(codeIdx);
        }
        testList.add(0, "名称/代码");

        testList2.add(0, "1037");
        headerNames = (String[]) testList.toArray(new String[testList.size()]);
        columnCodes2 = (String[]) testList2.toArray(new String[testList2.size()]);


    }


    /** 显示合约按钮  */
    private void showContractButton() {
        if (contractButton != null) {
            // -2 marks contract mode for isContractMode, validateAndSubmit and the confirm dialog.
            accountTypeFlag = -2;
            contractButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(contractName)) {
                contractButton.setText(contractName);
            } else {
                contractButton.setText("选择合约编号");
            }
            // Type 5 keeps code entry open. Other kinds take the code from the chosen contract
            // row, so the field stops taking focus.
            if (entrustType == 5) {
                fuzzyQueryView.setEtFocusable(true);
                fuzzyQueryView.setEtFocusableInTouchMode(true);
                fuzzyQueryView.focusCodeInput();
            } else {
                fuzzyQueryView.setEtFocusable(false);
            }


        }
    }


    /** 隐藏合约按钮  */
    private void hideContractButton() {
        if (contractButton != null) {
            // Returns to automatic mode: the flag becomes -1, the static contract fields are
            // cleared, and the debt text goes back to the last 12124 amount or --.
            accountTypeFlag = -1;
            // The large layout collapses the button, while the normal layout keeps its space.
            if (compactMode) {
                contractButton.setVisibility(View.GONE);
            } else {
                contractButton.setVisibility(View.INVISIBLE);
            }
            fuzzyQueryView.setEtFocusable(true);
            fuzzyQueryView.setEtFocusableInTouchMode(true);
            fuzzyQueryView.focusCodeInput();
            contractName="";
            contractCode="";
            assiNeedRepayment="";
            contractNameView.setText(defaultAmount == null ? "--" : defaultAmount);
        }
    }


    /**
     * This is the lighter reset. It keeps the chosen contract (lastContractCode,
     * contractCode/Name, pendingRateText, pendingCodeText, extraFlag) and the limit layout, so a
     * repay contract survives a change of stock.
     */
    private void resetEntrustForm() {
        lastCode = null;
        pendingLimit = null;
        if (keyboard != null) {
            keyboard.setNormalMode();
            keyboard.hide();
        }
        lastQueryText = "";
        pendingNameText = null;
        autoSelectFlag = false;
        lastCode = null;
        selectedStock = null;
        stockCode = null;
        marketPrefix = null;
        bourseCode = null;
        defaultPrice = null;
        autoRefresh = true;
        selectedIndex = -1;
        prevClosePrice = 0;
        // Stops quote repeats from the heartbeat until a new 11102 reply arrives.
        heartbeatThread.fRefreshEnabled = false;
        featureFlags = 0L;
        marketType = null;
        dataLoaded = false;
        availableText.setText("--");
        holdingText.setText("--");
        // Placeholder texts: sell for kinds 1, 3 and 5, financing for kind 2, and buy for the
        // others.
        if (entrustType == 1
                || entrustType == 3
                || entrustType == 5) {
            amountView.setText("可卖_股");
        } else if (entrustType == 2) {
            amountView.setText("可融_股");
        } else {
            amountView.setText("可买_股");
        }
        amountView.setVisibility(View.VISIBLE);
        amountView2.setText("");
        amountView2.setVisibility(View.INVISIBLE);
        priceEdit.setText("");
        quantityEdit.setText("");
        accentButton.setText("限");
        bottomBar.setVisibility(View.VISIBLE);
        dropSecurity.setVisibility(View.GONE);
        buySellWidget.clearData();
        countLayout.setEnabled(true);
        contentLayout.setEnabled(true);
        priceEdit.setEnabled(true);
        priceEdit.setHint(entrustType == 0
                || entrustType == 2
                || entrustType == 4 ? "买入价" : "卖出价");
        buySellWidget.setEnable(true);
        if (entrustHelper != null) {
            entrustHelper.pauseChart();
        }
        hideSoftInput();
        // Reloading the account list and input state returns the form to its idle layout.
        loadExchangeList();
        updateInputState();
        updateVisibility();
    }


    private void resetFormWithText() {
        // Type 5 keeps its debt amount, while other kinds reset it to --.
        if (entrustType != 5) {
            contractNameView.setText("--");
        }
        resetFormFull();
    }


    /**
     * Full reset. Besides everything resetEntrustForm clears, it drops the contract, the 3360
     * values, extraFlag and the limit layout.
     */
    private void resetFormFull() {
        lastCode = null;
        pendingLimit = null;
        if (keyboard != null) {
            keyboard.setNormalMode();
            keyboard.hide();
        }
        pendingRateText = null;
        selectedStock = null;
        lastContractCode = null;
        contractCode = null;
        contractName = null;
        lastQueryText = "";
        pendingNameText = null;
        autoSelectFlag = false;
        lastCode = null;
        featureFlags = 0L;
        pendingCodeText = null;
        stockCode = null;
        marketPrefix = null;
        bourseCode = null;
        defaultPrice = null;
        extraFlag = null;
        autoRefresh = true;
        selectedIndex = -1;
        prevClosePrice = 0;
        // heartbeatThread must already exist here, which is why setupViews creates it before its
        // first reset.
        heartbeatThread.fRefreshEnabled = false;
        marketType = null;
        dataLoaded = false;
        availableText.setText("--");
        holdingText.setText("--");
        updateLimitLayout(false);
        if (entrustType == 1
                || entrustType == 3
                || entrustType == 5) {
            amountView.setText("可卖_股");
        } else if (entrustType == 2) {
            amountView.setText("可融_股");
        } else {
            amountView.setText("可买_股");
        }
        amountView.setVisibility(View.VISIBLE);
        amountView2.setText("");
        amountView2.setVisibility(View.INVISIBLE);
        priceEdit.setText("");
        quantityEdit.setText("");
        accentButton.setText("限");
        bottomBar.setVisibility(View.VISIBLE);
        dropSecurity.setVisibility(View.GONE);
        buySellWidget.clearData();
        countLayout.setEnabled(true);
        contentLayout.setEnabled(true);
        priceEdit.setEnabled(true);
        priceEdit.setHint(entrustType == 0
                || entrustType == 2
                || entrustType == 4 ? "买入价" : "卖出价");
        buySellWidget.setEnable(true);
        if (entrustHelper != null) {
            entrustHelper.pauseChart();
        }
        hideSoftInput();
        loadExchangeList();
        updateInputState();
        updateVisibility();
    }


    private void updateVisibility() {
        // Credit kinds 0 to 3 return to the limit panel and clear the interest inputs.
        if (isCreditType()) {
            amountPanel.setVisibility(View.VISIBLE);
            interestRelativeLayout.setVisibility(View.GONE);
            interestText = "";
            interestBase = "";
        }
        // Covers every kind from 0 to 5.
        if (isSupportedType()) {
            extraCodeText = "";
        }
    }


    /**
     * compactMode must already be set when this runs. It decides which set of view ids gets bound.
     */
    private void bindViews() {
        dividerView = rootView.findViewById(R.id.trade_large_layout);
        contentView = rootView.findViewById(R.id.trade_content);
        bottomPanel = rootView.findViewById(R.id.marginDirectEntrust_RepaymentMethodLayout);
        repayCategoryDropdown = rootView.findViewById(R.id.marginDirectEntrust_RepaymentMethodDropDown);
        if (compactMode) {
            dividerView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            alsoTypeLayout = rootView.findViewById(R.id.AlsoType_large);
            codeDropDown = alsoTypeLayout.findViewById(R.id.spinner1_large);
            codeDropDown.styleTextView();
            codeDropDown.setBackground(null);
            contractButton = alsoTypeLayout.findViewById(R.id.button1_large);
            codeLayout = rootView.findViewById(R.id.llCode_large);
            codeDropDown2 = rootView.findViewById(R.id.sp_account_large);
            codeDropDown2.setLargeStyle();
            fuzzyQueryView = rootView.findViewById(R.id.tradestock_fuzzyquery_large);
            fuzzyQueryView.setAnchorView(codeLayout);
            fuzzyQueryView.getmEtCode().setBackgroundColor(0);
            fuzzyQueryView.enlargeText();
            countLayout = rootView.findViewById(R.id.ll_dt_large);
            contentLayout = rootView.findViewById(R.id.ll_zt_large);
            availableText = rootView.findViewById(R.id.tv_zt_large);
            holdingText = rootView.findViewById(R.id.tv_dt_large);
            labelView = rootView.findViewById(R.id.tv_qj_large);
            costText = rootView.findViewById(R.id.tv_yjlx_large);
            hintView = rootView.findViewById(R.id.tv_limit_large);
            amountPanel = rootView.findViewById(R.id.rl_zdt_large);
            interestRelativeLayout = rootView.findViewById(R.id.rl_yjlx_large);
            contentLayout2 = rootView.findViewById(R.id.rl_xh_large);
            contractNameView = rootView.findViewById(R.id.tv_xh_large);
            availableText2 = rootView.findViewById(R.id.tv_limit_large2);
            priceEdit = rootView.findViewById(R.id.et_price_large);
            amountView2 = rootView.findViewById(R.id.tv_tormb_large);
            priceUpImage = rootView.findViewById(R.id.img_price_up_large);
            priceDownButton = rootView.findViewById(R.id.img_price_down_large);
            quantityEdit = rootView.findViewById(R.id.et_num_large);
            amountView = rootView.findViewById(R.id.tv_ava_num_large);
            submitButton = rootView.findViewById(R.id.btn_entrust_large);
            dropSecurity = rootView.findViewById(R.id.sp_wtsf_large);
            dropSecurity.setLargeStyle();
            // The large layout builds the widget and chart in code. switchTab adds them to their
            // containers later.
            buySellWidget = new BuySellFiveWidget(getActivity(), true);
            minChart = new TradeMinChartTreadPrice(getActivity());
            ivCountUp = rootView.findViewById(R.id.iv_num_up_large);
            ivCountDown = rootView.findViewById(R.id.iv_num_down_large);
            accentButton = rootView.findViewById(R.id.btnTradeType_large);
            bottomBar = rootView.findViewById(R.id.rlPrice_large);
            allButton = rootView.findViewById(R.id.btnAll_large);
            btnHalf = rootView.findViewById(R.id.btnHalf_large);
            actionButton = rootView.findViewById(R.id.btnThree_large);
            confirmButton = rootView.findViewById(R.id.btnFour_large);
            buySellContainer = rootView.findViewById(R.id.flBuySellContent);
            interestFrame = rootView.findViewById(R.id.flMinChartContent);
            buySellTabLayout = rootView.findViewById(R.id.llBuySellTab);
            minChartTabLayout = rootView.findViewById(R.id.llMinChartTab);
            buySellTabText = rootView.findViewById(R.id.tvBuySell);
            extraText2 = rootView.findViewById(R.id.tvMinChart);
            buySellIndicator = rootView.findViewById(R.id.vBuySell);
            dividerView2 = rootView.findViewById(R.id.vMinChart);
            clearButton = rootView.findViewById(R.id.btnClear);
        } else {
            dividerView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            alsoTypeLayout = rootView.findViewById(R.id.AlsoType);
            codeDropDown = alsoTypeLayout.findViewById(R.id.spinner1);
            contractButton = alsoTypeLayout.findViewById(R.id.button1);
            codeLayout = rootView.findViewById(R.id.llCode);
            contentView2 = rootView.findViewById(R.id.content1);
            codeDropDown2 = rootView.findViewById(R.id.sp_account);
            fuzzyQueryView = rootView.findViewById(R.id.tradestock_fuzzyquery);
            fuzzyQueryView.setAnchorView(codeLayout);
            countLayout = rootView.findViewById(R.id.ll_dt);
            contentLayout = rootView.findViewById(R.id.ll_zt);
            availableText = rootView.findViewById(R.id.tv_zt);
            holdingText = rootView.findViewById(R.id.tv_dt);
            labelView = rootView.findViewById(R.id.tv_qj);
            costText = rootView.findViewById(R.id.tv_yjlx);
            hintView = rootView.findViewById(R.id.tv_limit);
            amountPanel = rootView.findViewById(R.id.rl_zdt);
            interestRelativeLayout = rootView.findViewById(R.id.rl_yjlx);
            contentLayout2 = rootView.findViewById(R.id.rl_xh);
            contractNameView = rootView.findViewById(R.id.tv_xh);
            availableText2 = rootView.findViewById(R.id.tv_limit2);
            priceEdit = rootView.findViewById(R.id.et_price);
            amountView2 = rootView.findViewById(R.id.tv_tormb);
            priceUpImage = rootView.findViewById(R.id.img_price_up);
            priceDownButton = rootView.findViewById(R.id.img_price_down);
            quantityEdit = rootView.findViewById(R.id.et_num);
            amountView = rootView.findViewById(R.id.tv_ava_num);
            submitButton = rootView.findViewById(R.id.btn_entrust);
            dropSecurity = rootView.findViewById(R.id.sp_wtsf);
            // The normal layout has the widget in XML and no minute chart.
            buySellWidget = rootView.findViewById(R.id.bsfw);
            ivCountUp = rootView.findViewById(R.id.iv_num_up);
            ivCountDown = rootView.findViewById(R.id.iv_num_down);
            accentButton = rootView.findViewById(R.id.btnTradeType);
            bottomBar = rootView.findViewById(R.id.rlPrice);
            allButton = rootView.findViewById(R.id.btnAll);
            btnHalf = rootView.findViewById(R.id.btnHalf);
            actionButton = rootView.findViewById(R.id.btnThree);
            confirmButton = rootView.findViewById(R.id.btnFour);
        }
        // The views below are shared by both layouts.
        arrowIcon = rootView.findViewById(R.id.img_nothing);
        entrustView = rootView.findViewById(R.id.ll_trade_entrust);
        capitalTabLayout = rootView.findViewById(R.id.llCapitalTab);
        buttonLayout = rootView.findViewById(R.id.llSelfTab);
        panelRepay = rootView.findViewById(R.id.llSelfMain);
        footerPanel = rootView.findViewById(R.id.ll_lending);
        capitalTabText = rootView.findViewById(R.id.tvCapital);
        extraText4 = rootView.findViewById(R.id.tvSelf);
        extraText5 = rootView.findViewById(R.id.tv_1);
        extraText6 = rootView.findViewById(R.id.tv_2);
        extraText7 = rootView.findViewById(R.id.tv_3);
        extraText8 = rootView.findViewById(R.id.tv_4);
        bottomView = rootView.findViewById(R.id.vCapital);
        arrowIcon2 = rootView.findViewById(R.id.ivSelfNothing);
        contentView3 = rootView.findViewById(R.id.vSelf);
        listView = rootView.findViewById(R.id.rv);
        ccRecyclerView = rootView.findViewById(R.id.rvCc);
        dividerView3 = rootView.findViewById(R.id.lTab);
        listLayout = rootView.findViewById(R.id.ll_table);
        tableGroup = rootView.findViewById(R.id.ll_old_table);
    }


    // 0.00009 times the base, truncated to four decimals
    private String calcInterestFee() {
        // Example: a base of 1000 gives 0.09000, truncated to 0.0900.
        return Functions.multiply("0.00009", interestBase)
                .setScale(4, RoundingMode.DOWN).toString();
    }


    private String getRangeText() {
        // labelView holds the full price computed by refreshAmountDisplay.
        return labelView.getText().toString();
    }


    private void setupRepayPanel() {
        // initialized makes the confirm dialog list the repay method. repayFlagSet is cleared on
        // the first item change.
        initialized = true;
        repayFlagSet = true;
        alsoTypeLayout.setVisibility(View.VISIBLE);
        String[] names = entrustType == 5
                ? repayTypeNames : returnTypeNames;
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(names[i]);
        }
        codeDropDown.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String text, int pos) {
                // Any mode change clears the code, returns to the default tab and drops the
                // contract before the button is shown or hidden.
                stopPriceHeartbeat();
                resetContract();
                switch (pos) {
                    case 0:
                        hideContractButton();
                        break;
                    case 1:
                        showContractButton();
                        break;
                }
                if (repayFlagSet) {
                    repayFlagSet = false;
                }
            }
        });
        codeDropDown.setDataList(list, 0, true);
        codeDropDown.setEditable(false);
        contractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Type 5 opens the debt query 12368, or 12892 with multi-choice when
                // autoRepayEnabled is on. Other kinds open the stock-debt query 12370.
                if (entrustType == 5) {
                    // Stale multi-contract data is dropped before the user chooses again.
                    MarginRepayEntrustFragment.selectedContractData = null;
                    lastQueryKey = "";
                    int markId = 12368;
                    String markName = "欠款查询";
                    if (autoRepayEnabled) {
                        markId = 12892;
                        if (AppConfig.getFlag() == 8626) {
                            markName = "未指定偿还负债订单明细";
                        }
                        args.putBoolean("CHOICE_TYPE", true);
                    }
                    args.putInt("id_Mark", markId);
                    args.putInt("mark_type", 1);
                    args.putString("name_Mark", markName);
                    args.putInt("hk_type", 1);
                } else {
                    args.putInt("id_Mark", 12370);
                    args.putInt("mark_type", 1);
                    args.putString("name_Mark", "欠券查询");
                    args.putInt("hk_type", 1);
                }
                args.putBoolean("special_flag", specialFlag);
                Intent intent = new Intent(getActivity(), MarginQueryActivity.class);
                intent.putExtras(args);
                startActivityForResult(intent, 0);
            }
        });
        // -2 selects the contract entry, -1 the automatic one
        if (accountTypeFlag != -2) {
            // Selecting without firing the listener keeps the button state set earlier.
            if (accountTypeFlag == -1) {
                codeDropDown.setSelection(0, false);
            }
        } else {
            codeDropDown.setSelection(1, false);
        }
        // In contract mode the debt text shows contractTitle.
        if (isContractMode()) {
            contractNameView.setText(contractTitle);
        }
    }


    private void hideSoftInput() {
        // Keeps the system keyboard hidden for the window and closes it if it is open.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
    }


    private void setupViews() {
        // A new presenter is made on every call, including configuration changes.
        presenter = new TradeQueryPresenterImpl();
        presenter.setView(this);
        // Special type 3 reads the 22017 table fields, and other kinds read 12131. Index 0 holds
        // the codes and index 1 the names.
        if (entrustType == 3 && specialFlag) {
            List fields = JsonDictionary.getInstance().getTableFields("22017");
            if(fields != null) {
                this.columnCodes = (String[])fields.get(0);
                this.columnNames = (String[])fields.get(1);
            }
        } else {
            List fields = JsonDictionary.getInstance().getTableFields("12131");
            if(fields != null) {
                this.columnCodes = (String[])fields.get(0);
                this.columnNames = (String[])fields.get(1);
            }
        }
        // These writes assume at least seven names.
        if(AppConfig.getFlag() == 8657) {
            this.columnNames[1] = "参考市值";
            this.columnNames[2] = "参考盈亏";
            this.columnNames[6] = "参考成本";
        }

        if(AppConfig.getFlag() == 8639) {
            this.columnNames[2] = "参考盈亏";
        }

        // The header texts pair names, for example 名称/市值.
        if(this.columnNames.length == 8) {
            this.extraText5.setText(this.columnNames[0] + "/" + this.columnNames[1]);
            this.extraText6.setText(this.columnNames[2] + "/" + this.columnNames[3]);
            this.extraText7.setText(this.columnNames[4] + "/" + this.columnNames[5]);
            this.extraText8.setText(this.columnNames[6] + "/" + this.columnNames[7]);
        }

        this.blueColor = this.getResources().getColor(R.color.bule_color);
        this.normalTabColor = this.getResources().getColor(R.color.textColor);
        if(!this.compactMode) {
            // Example: a width of 1080 gives 1080 / 7 * 4 = 616 pixels for the left column.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.getScreenWidth() / 7 * 4, -2);
            this.contentView2.setLayoutParams(params);
        }

        // A new thread object is created and started only when isDestroyed is
        // true. The flag is then cleared so that the run loop enters.
        if(this.isDestroyed) {
            this.heartbeatThread = new PriceHeartbeatThread();
            this.heartbeatThread.start();
            this.isDestroyed = false;
        }
        // The reset runs after the heartbeat exists, because it writes
        // heartbeatThread.fRefreshEnabled.
        this.resetFormWithText();
        this.resetContract();
        // Kinds 0 and 1 take a hand-off that includes a quantity, and kinds 2 to 5 take one
        // without.
        if (this.entrustType == 0 || this.entrustType == 1) {
            if (this.getActivity() instanceof MarginCommonScreen && ((MarginCommonScreen) this.getActivity()).stockCode != null) {
                contractCodeText = ((MarginCommonScreen) this.getActivity()).stockCode;
                this.pendingLimit = ((MarginCommonScreen) this.getActivity()).account;
                this.extraCode = ((MarginCommonScreen) this.getActivity()).price;
                this.lastContractCode = ((MarginCommonScreen) this.getActivity()).quantity;
                ((MarginCommonScreen) this.getActivity()).stockCode = null;
                ((MarginCommonScreen) this.getActivity()).account = null;
                ((MarginCommonScreen) this.getActivity()).price = null;
                ((MarginCommonScreen) this.getActivity()).quantity = null;
                // Only this branch pre-fills the quantity. The MarginCommonScreen hand-off
                // carries no quantity.
                if ((this.lastContractCode != null)) {
                    this.quantityEdit.setText(this.lastContractCode);
                }
            }
        } else if (this.entrustType == 2 || this.entrustType == 3 || entrustType == 5 || entrustType == 4) {
            if (this.getActivity() instanceof MarginCommonScreen) {
                if (((MarginCommonScreen)this.getActivity()).stockCode != null) {
                    contractCodeText = ((MarginCommonScreen)this.getActivity()).stockCode;
                    pendingLimit = ((MarginCommonScreen) this.getActivity()).account;
                    extraCode = ((MarginCommonScreen) this.getActivity()).price;
                    ((MarginCommonScreen) this.getActivity()).stockCode = null;
                    ((MarginCommonScreen) this.getActivity()).account = null;
                    ((MarginCommonScreen) this.getActivity()).price = null;
                }
            }
        }

        this.updateInputState();
        // Only kinds 4 and 5 show the debt row, and it stays hidden for type 4 under flag 8661.
        if(this.entrustType != 5 && this.entrustType != 4) {
            this.amountPanel.setVisibility(View.VISIBLE);
            this.contentLayout2.setVisibility(View.GONE);
        } else {
            this.amountPanel.setVisibility(View.GONE);
            if(this.entrustType == 4 && AppConfig.getFlag() == 8661) {
                contentLayout2.setVisibility(View.GONE);
            } else {
                contentLayout2.setVisibility(View.VISIBLE);
            }
        }

        // Category choice under 8626. With no contract chosen it queries repay info again, and in
        // contract mode it only swaps the shown total.
        if(this.entrustType == 5 && AppConfig.getFlag() == 8626) {
            ArrayList<String> labels = new ArrayList<>();
            labels.addAll(Arrays.asList(MarginEntrustScreen.repayLabels));
            this.bottomPanel.setVisibility(View.VISIBLE);
            this.repayCategoryDropdown.setDataList(labels, 0, true);
            this.repayCategoryDropdown.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
                @Override
                public void onItemChange(String content, int flag) {
                    MarginEntrustScreen.this.queryType = flag;
                    if(MarginEntrustScreen.this.isContractCodeUnset()) {
                        MarginEntrustScreen.this.queryRepayInfo();
                    } else {
                        MarginEntrustScreen.this.updateTabTitle(flag);
                    }

                }
            });
        }

        this.codeDropDown2.setEditable(false);
        this.loadExchangeList();
        this.buySellWidget.setBuySellType(this.entrustType);
        // Sell-side look for kinds 1, 3 and 5, buy-side look for 0, 2 and 4.
        if (this.entrustType != 0 && this.entrustType != 2 && this.entrustType != 4) {
            this.priceEdit.setHint("卖出价");
            this.quantityEdit.setHint("卖出量");
            if (this.entrustType == 3) {
                this.submitButton.setText("融券卖出");
            } else {
                this.submitButton.setText("卖出");
            }
            if (!this.compactMode) {
                this.contractButton.setBackgroundResource(R.drawable.trade_margin_also_shape);
                this.contractButton.setTextColor(this.getResources().getColor(R.color.single_stock_diagosis_blue));
                this.dropSecurity.setBackgroundResource(R.drawable.wt_frame_blue);
                this.fuzzyQueryView.setEtFrame(R.drawable.wt_et_frame_blue);
                this.priceEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
                this.quantityEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
                this.submitButton.setBackgroundResource(R.drawable.wt_button_sell);
            } else {
                this.submitButton.setBackgroundResource(R.drawable.wt_button_sell_large);
            }

            this.ivCountDown.setBackgroundResource(R.drawable.wt_count_down_blue);
            this.ivCountUp.setBackgroundResource(R.drawable.wt_count_up_blue);
            this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
            this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue);
            if (isAdded()) {
                this.submitButton.setTextColor(this.getResources().getColorStateList(R.color.wt_button_sell_text_color));
            }
            this.countLayout.setBackgroundResource(R.drawable.xc_sell);
            this.contentLayout.setBackgroundResource(R.drawable.xc_sell);
            this.dropSecurity.getEditText().setTextColor(getResources().getColor(R.color.single_stock_diagosis_blue));
            this.accentButton.setBackgroundColor(getResources().getColor(R.color.single_stock_diagosis_blue));
        } else {
            this.priceEdit.setHint("买入价");
            this.quantityEdit.setHint("买入量");
            this.submitButton.setText("买入");
            this.dropSecurity.getEditText().setTextColor(getResources().getColor(R.color.trade_buy_color));

            if (!this.compactMode) {
                this.contractButton.setBackgroundResource(R.drawable.trade_margin_also_shape_red);
                this.contractButton.setTextColor(this.getResources().getColor(R.color.color_e83030));
                this.priceEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
                this.quantityEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
                this.dropSecurity.setBackgroundResource(R.drawable.wt_frame_red);
                this.fuzzyQueryView.setEtFrame(R.drawable.wt_et_frame_red);
                this.submitButton.setBackgroundResource(R.drawable.wt_button_buy);
            } else {
                this.submitButton.setBackgroundResource(R.drawable.wt_button_buy_large);
            }


            this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
            this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red);
            this.ivCountDown.setBackgroundResource(R.drawable.wt_count_down_red);
            this.ivCountUp.setBackgroundResource(R.drawable.wt_count_up_red);
            this.accentButton.setBackgroundColor(getResources().getColor(R.color.trade_buy_color));
            if (isAdded()) {
                this.submitButton.setTextColor(this.getResources().getColorStateList(R.color.wt_button_buy_text_color));
            }
            this.countLayout.setBackgroundResource(R.drawable.xc_buy);
            this.contentLayout.setBackgroundResource(R.drawable.xc_buy);
        }

        // Flag 8661 switches price filling to quote replies.
        if(AppConfig.getFlag() == 8661) {
            this.fillSkipped = true;
        }

        // Table mode for type 4 and for special type 3, list mode for the rest. The && binds
        // before the ||.
        if(this.entrustType == 4 || this.entrustType == 3 && this.specialFlag) {
            this.listLayout.setVisibility(View.GONE);
            this.tableGroup.setVisibility(View.VISIBLE);
            String[][] codeLists = null;
            // Type 4 uses 12029 unless it is special or under flag 8650, in which case it uses
            // 12371. Special type 3 uses 22055 or 22017.
            if(this.entrustType == 4) {
                if(!this.specialFlag && AppConfig.getFlag() != 8650) {
                    codeLists = StockRequestFields.lookupCodeLists("12029");
                } else {
                    codeLists = StockRequestFields.lookupCodeLists("12371");
                }
            } else if(this.entrustType == 3 && this.specialFlag) {
                if(this.altQueryEnabled) {
                    codeLists = StockRequestFields.lookupCodeLists("22055");
                } else {
                    codeLists = StockRequestFields.lookupCodeLists("22017");
                }
            }

            if(codeLists != null) {
                this.columnNames = codeLists[0];
                this.columnCodes = codeLists[1];
            }

            // The name and code columns are merged for special type 3 always, and for type 4 only
            // under flag 8650.
            if(this.entrustType != 4 || this.entrustType == 4 && AppConfig.getFlag() == 8650) {
                this.adjustColumnsForRepay();
            }

            this.tableGroup.setHeaderColumn(this.columnNames);
            this.tableGroup.setPullDownLoading(false);
            this.tableGroup.setLoadingDown(false);
            this.tableGroup.setColumnClickable(null);
            this.tableGroup.setContinuousLoading(true);
            this.tableGroup.setHeaderBackgroundColor(this.getResources().getColor(R.color.white));
            this.tableGroup.setDrawHeaderSeparateLine(false);
            this.tableGroup.setHeaderTextColor(this.getResources().getColor(R.color.gray));
            this.tableGroup.setHeaderFontSize(this.getResources().getDimension(R.dimen.font_smaller));
            this.tableGroup.setHeaderHeight((int)this.getResources().getDimension(R.dimen.dip30));
            // 行距调整 setContentRowHeight
            this.tableGroup.setContentRowHeight(this.tableGroup.getContentHeight() / 5 * 4);
            this.tableGroup.setLeftPadding(25);
            this.tableGroup.setHeaderDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
            this.tableGroup.setListDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
            this.tableGroup.setRowHighLightBackgroudDrawable(this.getResources().getDrawable(R.drawable.highlight_pressed_trade));
            this.tableGroup.setStockNameColor(this.getResources().getColor(R.color.list_header_text_color));
            this.tableGroup.setFirstColumnColorDifferent(true);
            this.tableGroup.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
                @Override
                public void onTableRowClick(TableLayoutGroup.TableRow2 row, int index) {
                    if(index >= 0 && index < MarginEntrustScreen.this.tableGroup.getDataModel().size()) {
                        if(MarginEntrustScreen.this.stockCode != null) {
                            MarginEntrustScreen.this.resetFormWithText();
                        }

                        // Type 4 rows hold a contract: 1911 is the number, 1221 the serial, 1463
                        // the title (falling back to 1469) and 6207 the flag.
                        if(MarginEntrustScreen.this.entrustType == 4) {
                            Hashtable<String, String> code = MarginEntrustScreen.this.getRowData(index);
                            MarginEntrustScreen.contractName = Functions.nonNull(code.get("1911"));
                            MarginEntrustScreen.contractCode = Functions.nonNull(code.get("1221"));
                            MarginEntrustScreen.contractTitle = Functions.nonNull(code.get("1463"));
                            MarginEntrustScreen.this.extraFlag = Functions.nonNull(code.get("6207"));
                            if(TextUtils.isEmpty(MarginEntrustScreen.contractTitle)) {
                                MarginEntrustScreen.contractTitle = Functions.nonNull(code.get("1469"));
                            }

                            String rowStockCode = Functions.nonNull(code.get("1036"));
                            // The contract button and name are only refreshed in contract mode,
                            // which is accountTypeFlag == -2.
                            if(MarginEntrustScreen.this.isContractMode()) {
                                MarginEntrustScreen.this.contractButton.setText("合约号:" + MarginEntrustScreen.contractName);
                                MarginEntrustScreen.this.contractNameView.setText(MarginEntrustScreen.contractTitle);
                            }

                            // Typing the row's code selects the stock, and the cursor goes to its
                            // end.
                            MarginEntrustScreen.this.fuzzyQueryView.setStockCode(rowStockCode);
                            MarginEntrustScreen.this.fuzzyQueryView.setEtSelection(rowStockCode.length());
                        } else {
                            String sStockCode;

                            if (MarginEntrustScreen.this.entrustType == 1) {
                                // take the value of column "1019" from the clicked row
                                for(int i = 0; i < MarginEntrustScreen.this.columnCodes.length; ++i) {
                                    if(MarginEntrustScreen.this.columnCodes[i].equals("1019")) {
                                        MarginEntrustScreen.this.pendingLimit = row.data[i];
                                    }
                                }
                            }

                            String sCode = row.code;
                            if(sCode != null) {
                                if(MarginEntrustScreen.this.entrustHelper != null) {
                                    MarginEntrustScreen.this.entrustHelper.pauseChart();
                                }

                                sStockCode = sCode;
                                if(!MarginEntrustScreen.this.fillSkipped) {
                                    MarginEntrustScreen.this.fuzzyQueryView.release();
                                }

                                MarginEntrustScreen.this.fuzzyQueryView.setStockCode(sStockCode);
                                MarginEntrustScreen.this.fuzzyQueryView.setHoldingStockName(row.name);
                                MarginEntrustScreen.this.fuzzyQueryView.setEtSelection(sCode.length());
                            }
                        }

                    }
                }

                @Override
                public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int column, int index) {
                }

                @Override
                public void onTableHeaderClick(int column) {
                }

                @Override
                public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
                }
            });
        } else {
            this.listLayout.setVisibility(View.VISIBLE);
            // List mode builds fresh row vectors and a fresh adapter on each call.
            this.tableGroup.setVisibility(View.GONE);
            this.colorList = new Vector<>();
            this.rowData = new Vector<>();
            this.extraRowList = new Vector<>();
            this.tableAdapter = new EntrustCcAdapter(this.getActivity());
            this.tableAdapter.setData(this.rowData, this.colorList);
            this.ccRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            this.ccRecyclerView.setAdapter(this.tableAdapter);
            this.tableAdapter.setOnItemClickListener((parent, view, index, id) -> {
                // Index 0 of the extra row is the code, and only six-character codes select a
                // stock.
                String sCode = MarginEntrustScreen.this.extraRowList.get(index)[0];
                if(sCode != null && sCode.length() == 6) {
                    MarginEntrustScreen.this.resetFormWithText();
                    // The market number at index 3 picks the prefix.
                    MarginEntrustScreen.this.marketPrefix = TradeUtils.getMarketPrefix(Functions.parseInt(MarginEntrustScreen.this.extraRowList.get(index)[3]));
                    if (MarginEntrustScreen.this.entrustType == 1) {
                        MarginEntrustScreen.this.pendingLimit = MarginEntrustScreen.this.extraRowList.get(index)[2];
                    }

                    if(!MarginEntrustScreen.this.fillSkipped) {
                        MarginEntrustScreen.this.fuzzyQueryView.release();
                    }

                    MarginEntrustScreen.this.fuzzyQueryView.setStockCode(sCode);
                    MarginEntrustScreen.this.fuzzyQueryView.setHoldingStockName(Functions.nonNull(MarginEntrustScreen.this.rowData.get(index)[0]));
                    MarginEntrustScreen.this.fuzzyQueryView.setEtSelection(sCode.length());
                }
            });
            this.arrowIcon.setVisibility(View.GONE);
        }

        // Hidden by default. setupRepayPanel shows it when the flag checks below pass.
        this.alsoTypeLayout.setVisibility(View.GONE);
        // Flags 8602 and 8654 never get the panel, and only kinds 4 and 5 can. If the margin GT
        // flag is not 30 or 10, only the listed flags qualify, with 8626 and 8651 limited to type
        // 5. Otherwise every case qualifies except type 4 under 8621 and flag 8613.
        if(AppConfig.getFlag() != 8602 && AppConfig.getFlag() != 8654) {
            if(this.entrustType == 5 || this.entrustType == 4) {
                if(AppConfig.getMarginGtFlag() != 30 && AppConfig.getMarginGtFlag() != 10) {
                    if(AppConfig.getFlag() == 8623 || AppConfig.getFlag() == 8624 || AppConfig.getFlag() == 8627
                            || AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8626 && this.entrustType == 5
                            || AppConfig.getFlag() == 8660 || AppConfig.getFlag() == 8650
                            || AppConfig.getFlag() == 8651 && this.entrustType == 5 || AppConfig.getFlag() == 8653
                            || AppConfig.getFlag() == 8612) {
                        setupRepayPanel();
                    }
                } else if((this.entrustType != 4 || AppConfig.getFlag() != 8621) && AppConfig.getFlag() != 8613) {
                    setupRepayPanel();
                }
            }
        }

        // Large screens show the buy-sell tab. The self-selected tab is hidden for kinds 1, 3, 4
        // and 5.
        if(this.compactMode) {
            this.buySellTabLayout.setVisibility(View.VISIBLE);
            this.bottomBar.setVisibility(View.VISIBLE);
            if(this.entrustType == 5 || this.entrustType == 4 || this.entrustType == 1 || this.entrustType == 3) {
                this.buttonLayout.setVisibility(View.GONE);
            }
        } else if(this.entrustType != 5 && this.entrustType != 4 && this.entrustType != 1 && this.entrustType != 3) {
            this.dividerView3.setVisibility(View.VISIBLE);
        } else {
            this.dividerView3.setVisibility(View.GONE);
            if(this.entrustType == 3 && AppConfig.getFlag() == 8650) {
                this.dividerView3.setVisibility(View.VISIBLE);
                this.extraText4.setText("融券头寸");
            }
        }

        // The opening tab is selected last, once all views are set up.
        this.refreshModeView();
    }


    private void initSuggestWidgets() {
        // Created after setupViews, so the keyboard is still null during the first reset, which
        // both resets check for.
        this.keyboard = new KeyboardHelper(this.rootView, this.getActivity(), this.quantityEdit, this.entrustView);
        EditText codeEdit = this.fuzzyQueryView.getmEtCode();
        this.disableSoftInput(codeEdit);
        this.codeSuggestPopup = new PricePopupPanel(this.rootView, this.getActivity(), codeEdit);
    }


    /**
     * accountTypeFlag starts at -1. Only the value -2 counts as contract mode.
     */
    private boolean isContractMode() {
        return this.accountTypeFlag == -2;
    }


    private void requestAccountInfo(boolean useTimer) {
        if(!TradeUtils.isLoggedIn()) {
            return;
        }

        // 12154 query with empty filters. The reply is matched through accountRequest.
        TradePacket req = TradeUtils.createPacket("12154");
        req.put("1036", "");
        req.put("1206", "");
        req.put("1277", "");
        CryptoPacket[] packets = new CryptoPacket[] { new CryptoPacket(req.build()) };
        accountRequest = new TradeRequest(packets);
        this.registRequestListener(this.accountRequest);
        this.sendRequest(this.accountRequest, useTimer);
    }


    /**
     * Unlike requestAccountInfo, this has no login check. It sends "6207"=2 and "2315"=0 with the
     * other keys left empty, and keeps the request in holdingRequest for response matching.
     */
    private void requestHoldings(boolean useTimer) {
        TradePacket req = TradeUtils.createPacket("22016");
        req.put("6207", "2");
        req.put("2315", "0");
        req.put("9006", "");
        req.put("1972", "");
        req.put("1206", "");
        req.put("1277", "");
        CryptoPacket[] packets = new CryptoPacket[] { new CryptoPacket(req.build()) };
        holdingRequest = new TradeRequest(packets);
        this.registRequestListener(this.holdingRequest);
        this.sendRequest(this.holdingRequest, useTimer);
    }


    private void updateLimitLayout(boolean show) {
        // Shown: the limit box is centred (rule 14) between ll_dt and tv_limit with gravity 17,
        // and the hint is right-aligned (rule 11). Hidden: the box is right-aligned with gravity 5
        // and both hints are GONE.
        if (show) {
            android.widget.RelativeLayout.LayoutParams lp =
                    new android.widget.RelativeLayout.LayoutParams(-2, -2);
            lp.addRule(14);
            lp.addRule(1, R.id.ll_dt);
            lp.addRule(0, R.id.tv_limit);
            contentLayout.setLayoutParams(lp);
            contentLayout.setGravity(17);
            android.widget.RelativeLayout.LayoutParams hintLp =
                    new android.widget.RelativeLayout.LayoutParams(-2, -2);
            hintLp.addRule(11);
            hintView.setLayoutParams(hintLp);
            hintView.setVisibility(0);
            // Kinds 4 and 5 also show the second hint.
            if (entrustType == 4 || entrustType == 5) {
                availableText2.setVisibility(0);
            }
        } else {
            android.widget.RelativeLayout.LayoutParams lp =
                    new android.widget.RelativeLayout.LayoutParams(-2, -2);
            lp.addRule(11);
            contentLayout.setLayoutParams(lp);
            contentLayout.setGravity(5);
            hintView.setVisibility(8);
            availableText2.setVisibility(8);
        }
    }


    /**
     * Picks arrow drawables by a style code of 21, 31, 35 or 41, and other codes leave them
     * unchanged. Buy-side kinds get red and sell-side kinds blue.
     */
    private void updatePriceArrows(int mode) {
        if (isRepayCashType()) {
            switch (mode) {
                case 21:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
                    priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red);
                    break;
                case 31:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red2);
                    priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red2);
                    break;
                case 35:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_pressed_red3);
                    priceDownButton.setBackgroundResource(R.drawable.wt_price_down_pressed_red3);
                    break;
                case 41:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_pressed_red4);
                    priceDownButton.setBackgroundResource(R.drawable.wt_price_down_pressed_red4);
                    break;
                default:
                    break;
            }
        } else {
            switch (mode) {
                case 21:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
                    priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue);
                    break;
                case 31:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
                    priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue2);
                    break;
                case 35:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue3);
                    priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue3);
                    break;
                case 41:
                    priceUpImage.setBackgroundResource(R.drawable.wt_price_up_pressed_blue4);
                    priceDownButton.setBackgroundResource(R.drawable.wt_price_down_pressed_blue4);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Tab 0 shows the debt total, tab 1 extraValueC (the sum of 1921), and tab 2 extraValueB (the
     * sum of 1830). A null value shows empty text.
     */
    private void updateTabTitle(int tab) {
        String empty = "";
        switch (tab) {
            case 0:
                contractNameView.setText(extraField != null ? extraField : empty);
                break;
            case 1:
                contractNameView.setText(extraValueC != null ? extraValueC : empty);
                break;
            case 2:
                contractNameView.setText(extraValueB != null ? extraValueB : empty);
                break;
        }
    }


    private void switchTab(int orderType) {
        // Each case sets the tab colours and shows exactly one content area.
        currentTab = orderType;
        switch (orderType) {
            case 0:
                capitalTabText.setTextColor(blueColor);
                bottomView.setBackgroundColor(blueColor);
                extraText4.setTextColor(normalTabColor);
                contentView3.setBackground(null);
                // Holdings use tableGroup for type 4 and special type 3, and the list otherwise.
                if (entrustType == 4 || (entrustType == 3 && specialFlag)) {
                    tableGroup.setVisibility(View.VISIBLE);
                } else {
                    listLayout.setVisibility(View.VISIBLE);
                }
                if (compactMode) {
                    buySellTabText.setTextColor(normalTabColor);
                    buySellIndicator.setBackground(null);
                    extraText2.setTextColor(normalTabColor);
                    dividerView2.setBackground(null);
                    buySellContainer.setVisibility(View.GONE);
                    interestFrame.setVisibility(View.GONE);
                }
                footerPanel.setVisibility(View.GONE);
                panelRepay.setVisibility(View.GONE);
                // Leaving tab 1 stops the self-selected quote updates.
                if (emptyStateController != null) {
                    emptyStateController.stop();
                }
                break;
            case 1:
                capitalTabText.setTextColor(normalTabColor);
                bottomView.setBackground(null);
                if (compactMode) {
                    buySellTabText.setTextColor(normalTabColor);
                    buySellIndicator.setBackground(null);
                    extraText2.setTextColor(normalTabColor);
                    dividerView2.setBackground(null);
                    buySellContainer.setVisibility(View.GONE);
                    interestFrame.setVisibility(View.GONE);
                }
                extraText4.setTextColor(blueColor);
                contentView3.setBackgroundColor(blueColor);
                tableGroup.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                // Tab 1 is the lending table only for type 3 under flag 8650.
                if (entrustType != 3 || AppConfig.getFlag() != 8650) {
                    panelRepay.setVisibility(View.VISIBLE);
                    loadSelfStockList();
                } else {
                    footerPanel.setVisibility(View.VISIBLE);
                    initLendingTable();
                }
                break;
            case 2:
                extraText4.setTextColor(normalTabColor);
                contentView3.setBackground(null);
                capitalTabText.setTextColor(normalTabColor);
                bottomView.setBackground(null);
                extraText2.setTextColor(normalTabColor);
                dividerView2.setBackground(null);
                interestFrame.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                footerPanel.setVisibility(View.GONE);
                panelRepay.setVisibility(View.GONE);
                tableGroup.setVisibility(View.GONE);
                buySellTabText.setTextColor(blueColor);
                buySellIndicator.setBackgroundColor(blueColor);
                buySellContainer.setVisibility(View.VISIBLE);
                // Attaches the five-level widget on first use.
                ensureWidgetAttached();
                break;
            case 3:
                extraText4.setTextColor(normalTabColor);
                contentView3.setBackground(null);
                capitalTabText.setTextColor(normalTabColor);
                bottomView.setBackground(null);
                buySellTabText.setTextColor(normalTabColor);
                buySellIndicator.setBackground(null);
                listLayout.setVisibility(View.GONE);
                footerPanel.setVisibility(View.GONE);
                panelRepay.setVisibility(View.GONE);
                buySellContainer.setVisibility(View.GONE);
                tableGroup.setVisibility(View.GONE);
                interestFrame.setVisibility(View.VISIBLE);
                extraText2.setTextColor(blueColor);
                dividerView2.setBackgroundColor(blueColor);
                initMinChart();
                break;
        }
    }


    @Override
    public void readArguments() {
        Bundle args = getArguments();
        // Without arguments, all three keep their defaults: type 0 and both flags false.
        if (args != null) {
            entrustType = args.getInt("type", 0);
            altQueryEnabled = args.getBoolean("CHOICE_TYPE", false);
            specialFlag = args.getBoolean("special_flag", false);
        }
    }


    public void stopPriceHeartbeat() {
        // Clears the stock code and returns to the default tab. It does not touch the heartbeat
        // thread.
        fuzzyQueryView.clearCode();
        refreshModeView();
    }


    /** 重置合约编号 */
    public void resetContract() {
        if (contractButton != null) {
            // Only contract mode restores the placeholder, while the debt text becomes -- in both
            // modes.
            if (isContractMode()) {
                contractButton.setText("选择合约编号");
            }
        }
        contractNameView.setText("--");
        contractName = "";
        contractCode = "";
        assiNeedRepayment = "";
    }


    public String getContractCode() {
        // The placeholder text means no contract yet, so an empty code is sent.
        if (contractButton != null
                && !contractButton.getText().toString().equals("选择合约编号")) {
            return contractCode;
        }
        return "";
    }


    public int getScreenWidth() {
        // Width in pixels of the default display.
        return ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getWidth();
    }


    public int getPriceStep() {
        // Quantity step for the plus and minus buttons. The special market uses 1. A national-debt
        // bond with the unit switch uses 1 for 手, else 10. Without the switch, type 1 uses 1000
        // when marketType is 3, else 10, and other kinds 100. Convertible bonds use 100 for 手,
        // else 1000 with the switch, and 100 without it. Everything else uses 100.
        if (!isSpecialMarket()) {
            if (AppConfig.isSupportNationalDebt() && Functions.isBondMarket(marketType2)) {
                if (TradeUtils.isVolumeUnitEnabled()) {
                    if (TextUtils.equals("手", lastQueryText)) {
                        return 1;
                    }
                    if (TextUtils.equals("张", lastQueryText)) {
                        return 10;
                    }
                    return 10;
                }
                if (entrustType == 1) {
                    if (marketType != null && marketType.equals("3")) {
                        return 1000;
                    }
                    return 10;
                }
                return 100;
            }
            if (Functions.isConvertibleBondMarket(marketType2)) {
                if (TradeUtils.isVolumeUnitEnabled()) {
                    if (TextUtils.equals("手", lastQueryText)) {
                        return 100;
                    }
                    if (TextUtils.equals("张", lastQueryText)) {
                        return 1000;
                    }
                    return 1000;
                }
                return 100;
            }
            return 100;

        } else {
            return 1;
        }
    }


    public void queryContractInfo() {
        // Needs login, a six-character code and both account fields, and asks with 1026=1.
        if (!TradeUtils.isLoggedIn()) return;
        if (stockCode != null && stockCode.length() == 6 && branchCode != null && accountId != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("1021", accountId);
            params.put("1036", stockCode);
            params.put("1026", "1");
            params.put("9006", "");
            params.put("2315", "");
            presenter.queryToday(params);
        }
    }


    public void submitRepay() {
        // Queries the maximum quantity for the current stock. Market orders only go ahead when the
        // config supports counts for market orders.
        if (!TradeUtils.isLoggedIn()) return;
        if (checkAppropriate && !AppConfig.isSupportMarketPriceGetCount() && isPanelVisible()) {
            return;
        }
        // Disarms the heartbeat first, so a pending delayed call is dropped even when the checks
        // below return.
        heartbeatThread.kRefreshEnabled = false;
        if (stockCode == null
                || stockCode.length() != 6
                || branchCode == null
                || accountId == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        if (entrustType == 0) {
            String price = priceEdit.getText().toString();
            String gdmm = null;
            // For a market order, the account-specific price-type code goes in 1213. Outside the
            // special market the price is blanked when that code is non-empty.
            if (AppConfig.isSupportMarketPriceGetCount() && isPanelVisible()) {
                String[] gdmmArr = TradeUtils.getAccountCodes(accountId, marketType);
                gdmm = gdmmArr[contractIndex];
                if (!gdmm.equals("") && !isSpecialMarket()) {
                    price = "";
                }
            }
            params.put("1552", "1");
            params.put("1021", accountId);
            params.put("1019", branchCode);
            params.put("1003", marketType == null ? "0" : marketType);
            params.put("1036", stockCode);
            params.put("1041", price);
            params.put("1078", "0");
            params.put("1247", "0");
            if (gdmm != null) {
                params.put("1213", gdmm);
            }
            presenter.queryByType(entrustType, params);
        } else if (entrustType == 1) {
            // Type 1 asks with fixed paging values and 1026=2, and sends no price.
            params.put("1552", "1");
            params.put("1019", branchCode);
            params.put("1036", stockCode);
            params.put("1206", "0");
            params.put("1277", "1");
            params.put("1026", "2");
            presenter.queryByType(entrustType, params);
        } else if (entrustType == 2 || entrustType == 3) {
            String price = priceEdit.getText().toString();
            String trade = null;
            if (specialFlag) {
                trade = "2";
            }
            // Flag 8650 overrides 6207 for type 3 with the row's flag, or with 2 when there is
            // none.
            if (AppConfig.getFlag() == 8650 && entrustType == 3) {
                if (!TextUtils.isEmpty(extraFlag)) {
                    trade = extraFlag;
                } else {
                    trade = "2";
                }
            }
            String gdmm = null;
            if (AppConfig.isSupportMarketPriceGetCount() && isPanelVisible()) {
                String[] gdmmArr = TradeUtils.getAccountCodes(accountId, marketType);
                gdmm = gdmmArr[contractIndex];
                if (!gdmm.equals("") && !isSpecialMarket()) {
                    price = "";
                }
            }
            params.put("1552", "1");
            params.put("1021", accountId);
            params.put("1019", branchCode);
            params.put("1036", stockCode);
            params.put("1041", price);
            if (entrustType == 2) {
                params.put("1026", "1");
            } else if (entrustType == 3) {
                params.put("1026", "2");
            }
            if (trade != null) {
                params.put("6207", trade);
            }
            if (gdmm != null) {
                params.put("1213", gdmm);
            }
            presenter.queryByType(entrustType, params);
        } else if (entrustType == 5 || entrustType == 4) {
            String price = priceEdit.getText().toString();
            String trade = null;
            if (specialFlag) {
                trade = "2";
            }
            if (AppConfig.getFlag() == 8650 && entrustType == 4) {
                if (!TextUtils.isEmpty(extraFlag)) {
                    trade = extraFlag;
                } else {
                    trade = "2";
                }
            }
            String gdmm = null;
            // Kinds 4 and 5 use the price-type code only under flag 8647.
            if (AppConfig.getFlag() == 8647 && isPanelVisible()) {
                String[] gdmmArr = TradeUtils.getAccountCodes(accountId, marketType);
                gdmm = gdmmArr[contractIndex];
                if (!gdmm.equals("") && !isSpecialMarket()) {
                    price = "";
                }
            }
            params.put("1552", "1");
            params.put("1021", accountId);
            params.put("1019", branchCode);
            params.put("1036", stockCode);
            params.put("1041", price);
            // 1026 is 3 for type 5 and 4 for type 4.
            if (entrustType == 5) {
                params.put("1026", "3");
            } else if (entrustType == 4) {
                params.put("1026", "4");
            }
            if (trade != null) {
                params.put("6207", trade);
            }
            if (gdmm != null) {
                params.put("1213", gdmm);
            }
            presenter.queryByType(entrustType, params);
        }
    }


    public void queryRepayInfo() {
        // Asks for type 5 detail with blank stock filters and a price of 0.
        if (!TradeUtils.isLoggedIn()) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("1019", "");
        params.put("1021", "");
        params.put("1036", "");
        params.put("1041", "0");
        params.put("1026", "5");
        if (specialFlag) {
            params.put("6207", "2");
        }
        if (AppConfig.getFlag() == 8626) {
            // The category position maps to 1558 as 0 to 0, 1 to 2 and 2 to 1, the same mapping
            // sendEntrustRequest uses.
            switch (queryType) {
                case 0:
                    params.put("1558", "0");
                    break;
                case 1:
                    params.put("1558", "2");
                    break;
                case 2:
                    params.put("1558", "1");
                    break;
            }
        }
        presenter.queryDetail(params);
    }


    public void showConfirmDialog() {
        // Lists the order fields, appends warnings to the content text, and on confirm either
        // routes through appropriateness or sends directly.
        DialogModel model = DialogModel.create();
        model.add("股东账号:", this.branchCode);
        model.add("证券代码:", this.stockCode);
        model.add("证券名称:", this.fuzzyQueryView.getStockName());
        if (AppConfig.getFlag() == 8626 && this.entrustType == 5) {
            model.add("还款类别:", this.repayCategoryDropdown.getCurrentItem());
        }
        // When the repay panel is set up, the dialog adds the method and, in contract mode, the
        // contract numbers.
        if (this.initialized) {
            int i = this.entrustType;
            if (i == 5) {
                model.add("还款方式:", this.codeDropDown.getCurrentItem());
            } else if (i == 4) {
                model.add("还券方式:", this.codeDropDown.getCurrentItem());
            }
            if (this.accountTypeFlag == -2) {
                if (this.autoRepayEnabled) {
                    model.add("合  约  号:", this.contractNumbers);
                } else {
                    model.add("合  约  号:", contractName);
                }
            }
        }
        if (this.checkAppropriate && isPanelVisible()) {
            model.add("委托价格:", this.dropSecurity.getCurrentItem());
        } else {
            model.add("委托价格:", this.priceEdit.getText().toString());
        }
        model.add("委托数量:", this.quantityEdit.getText().toString());
        if (AppConfig.getFlag() == 8628 && !TextUtils.isEmpty(debtDueDate)) {
            model.add("负债到期日期:", debtDueDate);
        }
        String str = "";
        // Limit orders get the price and quantity warnings. Market orders get only the
        // special-market checks.
        if (!this.checkAppropriate || !isPanelVisible()) {
            String str2 = "卖出";
            String str3 = "卖出";
            // Example: a limit text of 10.50 and a price of 10.60 add the above-limit warning. A
            // limit of -- or zero skips the check.
            if (!this.availableText.getText().toString().equals("") && !this.availableText.getText().toString().equals("--") && !DataUtils.isZero(DataUtils.parseFloatSafe(this.availableText.getText().toString())) && Functions.toFloat(this.priceEdit.getText().toString()) > Functions.toFloat(this.availableText.getText().toString())) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("");
                if (this.entrustType == 0 || this.entrustType == 2 || this.entrustType == 4) {
                    str3 = "买入";
                }
                sb2.append(str3);
                sb2.append("的价格高于涨停价,交易可能不会成功!\n");
                str = sb2.toString();
            }
            if (!this.holdingText.getText().toString().equals("") && !this.holdingText.getText().toString().equals("--") && !DataUtils.isZero(DataUtils.parseFloatSafe(this.holdingText.getText().toString())) && Functions.toFloat(this.priceEdit.getText().toString()) < Functions.toFloat(this.holdingText.getText().toString())) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append(str);
                if (this.entrustType == 0 || this.entrustType == 2 || this.entrustType == 4) {
                    str2 = "买入";
                }
                sb3.append(str2);
                sb3.append("的价格低于跌停价,交易可能不会成功!\n");
                str = sb3.toString();
            }
            // A quantity above the integer part of the maximum warns, for example 1200 against
            // 1000.5.
            if (this.availableQuantity != null && !this.availableQuantity.equals("") && Functions.toInt(this.quantityEdit.getText().toString()) > ((int) Functions.toFloat(this.availableQuantity))) {
                StringBuilder sb4 = new StringBuilder();
                sb4.append(str);
                sb4.append(this.entrustType == 0 || this.entrustType == 2 || this.entrustType == 4 ? "买入" : "卖出");
                sb4.append("数量大于最大");
                sb4.append(this.entrustType == 0 || this.entrustType == 2 || this.entrustType == 4 ? "可买" : "可卖");
                sb4.append(",交易可能不会成功!\n");
                str = sb4.toString();
            }
            // In the special market, a limit order's quantity must lie between 200 and 100000. For
            // type 1, holdings under 200 must be sold in full.
            if (isSpecialMarket()) {
                BigDecimal bigDecimal = new BigDecimal(this.quantityEdit.getText().toString());
                // Example: type 1 with a maximum of 150 and a quantity of 100 gives the sell-all
                // warning. A maximum of 500 with a quantity of 150 gives the range warning.
                if (this.entrustType != 1 || TextUtils.isEmpty(this.availableQuantity) || DataUtils.parseDoubleSafe(this.availableQuantity) >= 200.0d) {
                    if (bigDecimal.compareTo(new BigDecimal(200)) == -1 || bigDecimal.compareTo(new BigDecimal(100000)) == 1) {
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append(str);
                        sb5.append("超出委托上限/下限!\n");
                        str = sb5.toString();
                    }
                } else if (bigDecimal.compareTo(new BigDecimal(this.availableQuantity)) == -1) {
                    StringBuilder sb6 = new StringBuilder();
                    sb6.append(str);
                    sb6.append("低于200股，需一次性卖出!\n");
                    str = sb6.toString();
                }
            }
        } else if (isSpecialMarket()) {
            // Market orders show the protection price and use 50000 as the upper bound.
            model.add("保护限价:", new BigDecimal(this.priceEdit.getText().toString()).toString());
            BigDecimal bigDecimal2 = new BigDecimal(this.quantityEdit.getText().toString());
            if (this.entrustType != 1 || TextUtils.isEmpty(this.availableQuantity) || DataUtils.parseDoubleSafe(this.availableQuantity) >= 200.0d) {
                if (bigDecimal2.compareTo(new BigDecimal(200)) == -1 || bigDecimal2.compareTo(new BigDecimal(50000)) == 1) {
                    StringBuilder sb9 = new StringBuilder();
                    sb9.append(str);
                    sb9.append("超出委托上限/下限!\n");
                    str = sb9.toString();
                }
            } else if (bigDecimal2.compareTo(new BigDecimal(this.availableQuantity)) == -1) {
                StringBuilder sb10 = new StringBuilder();
                sb10.append(str);
                sb10.append("低于200股，需一次性卖出!\n");
                str = sb10.toString();
            }
        }
        if (isSpecialMarket()) {
            String marketTip = TradeUtils.getRiskNotice(getActivity(), this.entrustType);
            if (!TextUtils.isEmpty(marketTip)) {
                StringBuilder sb11 = new StringBuilder();
                sb11.append(str);
                sb11.append(marketTip);
                sb11.append("\n");
                str = sb11.toString();
            }
        }
        // Bit 19 of the feature flags enables an extra trade tip.
        if (((this.featureFlags >>> 19) & 1) == 1) {
            String extraTip = TradeUtils.getRiskNotice((Context) getActivity(), this.entrustType);
            if (!TextUtils.isEmpty(extraTip)) {
                StringBuilder sb12 = new StringBuilder();
                sb12.append(str);
                sb12.append(extraTip);
                sb12.append("\n");
                str = sb12.toString();
            }
        }
        ConfirmDialog confirmDialog = new ConfirmDialog();
        // Kinds 0 and 2 on a special account: a string notice is appended, and a four-item array
        // becomes a protocol on the dialog.
        if ((this.entrustType == 0 || this.entrustType == 2) && isSpecialAccount()) {
            Object riskNotice = TradeUtils.getRiskNotice(getActivity(), this.entrustType);
            if ((riskNotice instanceof String) && !TextUtils.isEmpty((String) riskNotice)) {
                StringBuilder sb13 = new StringBuilder();
                sb13.append(str);
                sb13.append("\n");
                sb13.append((String) riskNotice);
                sb13.append("\n");
                str = sb13.toString();
            } else if (riskNotice instanceof String[]) {
                String[] strArr = (String[]) riskNotice;
                if (strArr.length == 4) {
                    confirmDialog.setProtocol(strArr[0], strArr[1], strArr[2].equals("1"), strArr[3].equals("1"));
                }
            }
        }
        // Title: repay kinds ask to confirm the order, kinds 0 and 2 ask to confirm a buy, and the
        // rest a sale.
        confirmDialog.setTitle((this.entrustType == 5 || this.entrustType == 4) ? "您确认委托么？" : (this.entrustType == 0 || this.entrustType == 2) ? "您确认买入吗？" : "您确认卖出吗？");
        confirmDialog.setListData(model.getTableList());
        confirmDialog.setContentText(str);
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // The security policy can refuse a send that comes too soon after the previous
                // one.
                if (AppConfig.isSecurityPolicy() && !KeyFileUpdater.getInstance().checkSendInterval()) {
                    return;
                }
                // Appropriateness runs for kinds 0, 2 and 3. Its result comes back through
                // onResult with a password.
                if (AppConfig.isNewAppropriateness() && MarginEntrustScreen.this.entrustType == 0) {
                    AppropriatenessFlow.getInstance().start(MarginEntrustScreen.this.getActivity(), MarginEntrustScreen.this, MarginEntrustScreen.this.stockCode, MarginEntrustScreen.this.accountId, MarginEntrustScreen.this.branchCode, MarginEntrustScreen.this.isSpecialAccount() ? "32" : "22", "1", "0");
                } else if (AppConfig.isNewAppropriateness() && (MarginEntrustScreen.this.entrustType == 2 || MarginEntrustScreen.this.entrustType == 3)) {
                    AppropriatenessFlow.getInstance().start(MarginEntrustScreen.this.getActivity(), MarginEntrustScreen.this, MarginEntrustScreen.this.stockCode, MarginEntrustScreen.this.accountId, MarginEntrustScreen.this.branchCode, "21", MarginEntrustScreen.this.entrustType == 2 ? "10" : "11", "0");
                } else if (AppConfig.getFlag() == 8661 && MarginEntrustScreen.this.entrustType == 5 && MarginEntrustScreen.this.isContractMode()) {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.setTitle(MarginEntrustScreen.this.getResources().getString(R.string.tishixinxi));
                    confirmDialog.setContentText("尊敬的投资者：根据监管规定：“投资者卖出信用账户内融资买入尚未了结合约的证券所得价款，须先偿还该投资者的融资欠款”。您使用卖券还款指定合约方式归还负债后如有剩余资金，请继续使用现金还款方式偿还您的剩余融资负债，切实履行投资者义务。");
                    confirmDialog.setConfirmButton(MarginEntrustScreen.this.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            MarginEntrustScreen.this.sendEntrustRequest(null, null);
                            MarginEntrustScreen.this.fuzzyQueryView.clearCode();
                            if (MarginEntrustScreen.this.isContractMode()) {
                                MarginEntrustScreen.this.resetContract();
                            }
                        }
                    });
                    confirmDialog.setCancelButton(MarginEntrustScreen.this.getString(R.string.cancel), null);
                    confirmDialog.showIn(MarginEntrustScreen.this.getActivity());
                } else {
                    MarginEntrustScreen.this.sendEntrustRequest(null, null);
                    MarginEntrustScreen.this.fuzzyQueryView.clearCode();
                    if (MarginEntrustScreen.this.isContractMode()) {
                        MarginEntrustScreen.this.resetContract();
                    }
                }
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        // The dialog can only be closed with one of its buttons.
        confirmDialog.setCancelable(false);
        confirmDialog.showIn(getActivity());
    }


    /**
     * Codes 0 to 6 map to fixed messages, and any other code shows the submitting message. All
     * toasts are centred (gravity 17).
     */
    public void showValidationToast(int type) {
        if (type == 0) {
            Toast makeText = Toast.makeText(getActivity(), "\u3000\u3000股票代码、价格、数量都必须填写。", 0);
            makeText.setGravity(17, 0, 0);
            makeText.show();
        } else if (type == 1) {
            Toast makeText2 = Toast.makeText(getActivity(), "\u3000\u3000股票代码须为完整 6 位。", 0);
            makeText2.setGravity(17, 0, 0);
            makeText2.show();
        } else if (type == 2) {
            Toast makeText3 = Toast.makeText(getActivity(), "\u3000\u3000没有匹配的股东账号，无法交易。", 0);
            makeText3.setGravity(17, 0, 0);
            makeText3.show();
        } else if (type == 3) {
            Toast makeText4 = Toast.makeText(getActivity(), "\u3000\u3000正在获取数据中，请稍候……", 0);
            makeText4.setGravity(17, 0, 0);
            makeText4.show();
        } else if (type == 4) {
            Toast makeText5 = Toast.makeText(getActivity(), "\u3000\u3000请输入委托数量", 0);
            makeText5.setGravity(17, 0, 0);
            makeText5.show();
        } else if (type == 5) {
            Toast makeText6 = Toast.makeText(getActivity(), "\u3000\u3000流水号不能为空。", 0);
            makeText6.setGravity(17, 0, 0);
            makeText6.show();
        } else if (type == 6) {
            Toast makeText7 = Toast.makeText(getActivity(), "请先填写保护限价， 价格区间大于0小于1万", 0);
            makeText7.setGravity(17, 0, 0);
            makeText7.show();
        } else {
            Toast makeText8 = Toast.makeText(getActivity(), "\u3000\u3000委托请求提交中，请稍候……", 0);
            makeText8.setGravity(17, 0, 0);
            makeText8.show();
        }
    }


    @Override
    public void onCodeCleared() {
        // Clearing the code resets the form and drops any appropriateness state.
        resetFormWithText();
        AppropriatenessFlow.getInstance().reset();
    }


    // Converts the entered quantity into base units according to the quantity unit.
    private BigDecimal convertQuantity(String quantity) {
        BigDecimal decimal = new BigDecimal(quantity);
        // Example: 3 in 手 gives 3000, and 3 in any other unit gives 300, rounded half up to an
        // integer.
        if (this.lastQueryText.equals("手")) {
            return decimal.multiply(new BigDecimal("1000")).setScale(0, 4);
        }
        if (this.lastQueryText.equals("张")) {
            return decimal.multiply(new BigDecimal("100")).setScale(0, 4);
        }
        return decimal.multiply(new BigDecimal("100")).setScale(0, 4);
    }


    private void requestStockAccount(boolean showProgress) {
        TradePacket packet = TradeUtils.createPacket("22054");
        // lendingRequest keeps a reference to the last query sent, so responses can be matched to
        // it.
        packet.setField("2315", "0");
        packet.setField("1022", "");
        packet.setField("1023", "");
        packet.setField("1972", "");
        packet.setField("1206", "");
        packet.setField("1277", "");
        CryptoPacket[] requestItems = {new CryptoPacket(packet.getData())};
        // Registers and sends the 22054 query. The reply fills tableGroup.
        registRequestListener(this.lendingRequest = new TradeRequest(requestItems));
        sendRequest(this.lendingRequest, showProgress);
    }


    // Limits the group's height to 10/17 of its width once it has been laid out.
    private void adjustLayoutHeight(ViewGroup group) {
        group.post(() -> {
            // Example: a width of 340 and a height of 300 give a ratio of 0.88, which is above
            // 10/17, so the height becomes 340 / 17 * 10 = 200.
            if (group.getWidth() > 0 && (float) group.getHeight() / group.getWidth() > 0.5882353F) {
                ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
                layoutParams.height = (int) (group.getWidth() / 17.0F * 10.0F);
                group.setLayoutParams(layoutParams);
            }
        });
    }


    @Override
    public void onQueryCode(String code) {
        // Stores the typed code and, unless skipQuery is set, looks it up.
        this.stockCode = code;
        if (!this.skipQuery) {
            queryStockInfo();
        }
        AppropriatenessFlow.getInstance().reset();
    }


    public void requestPriceQuote(boolean showProgress) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Sends 2939 and 2940 until the header has arrived, then 2940 alone.
        String code = this.stockCode;
        if (code == null) {
            return;
        }
        // The stored prefix is prepended to the code. Without one, Functions.combineCode builds
        // the full code from accountId.
        String fullCode = TextUtils.isEmpty(this.marketPrefix) ? Functions.combineCode(code, this.accountId) : this.marketPrefix + code;
        PacketWriter[] packetWriterArr;
        if (!this.dataLoaded) {
            packetWriterArr = new PacketWriter[2];
            packetWriterArr[0] = new PacketWriter(2939);
            packetWriterArr[0].writeString(fullCode);
            packetWriterArr[1] = new PacketWriter(2940);
            packetWriterArr[1].writeString(fullCode);
        } else {
            packetWriterArr = new PacketWriter[]{new PacketWriter(2940)};
            packetWriterArr[0].writeString(fullCode);
        }
        BatchRequest batchRequest = new BatchRequest(packetWriterArr);
        registRequestListener(batchRequest);
        sendRequest(batchRequest, showProgress);
        // Zeroing the counter restarts the heartbeat's 10-tick wait. While fRefreshEnabled is set,
        // each quote therefore schedules the next one about 5 s later.
        this.heartbeatThread.countCounter = 0;
    }


    private void disableSoftInput(EditText editText) {
        // On API 10 or lower, input type 0 blocks the keyboard.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(0);
            return;
        }
        // Soft input mode 3 keeps the keyboard hidden.
        getActivity().getWindow().setSoftInputMode(3);
        Method method = null;
        try {
            // Looks up the public method first, then an older name. Invoking it with false stops
            // the keyboard from showing on focus.
            method = EditText.class.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
        } catch (Exception unused) {
            try {
                method = EditText.class.getMethod("setSoftInputShownOnFocus", Boolean.TYPE);
            } catch (NoSuchMethodException unused2) {
            }
        }
        if (method != null) {
            method.setAccessible(false);
            try {
                method.invoke(editText, Boolean.valueOf(false));
                return;
            } catch (Exception unused3) {
                // If invoking fails, input type 0 is used instead.
                editText.setInputType(0);
                return;
            }
        }
        editText.setInputType(0);
    }

    @Override
    public void onResult(String password) {//适当性匹配结果的回调
        // Sends the order with the password, which is added as 6225 for kinds 0 to 3, then clears
        // the code and the contract.
        sendEntrustRequest(null, password);
        fuzzyQueryView.clearCode();
        if (isContractMode()){
            resetContract();
        }
    }


    @Override
    public void showDetailResult(NetworkResult netResult){
        this.pendingRequestType = -1;//请求类型  委托
        // Shows the error dialog built from the reply's 6274 text.
        TradeUtils.showErrorDialog(netResult.getDataHolder().getString("6274"), getActivity(), netResult.getDataHolder());
    }


    @Override
    public void showResult(NetworkResult netResult){
        // Redraws the available text from availableQuantity.
        updateAvailableText();
    }


    @Override
    public void showListResult(NetworkResult netResult){
        // Follows with the contract query. Under flag 8628, error code 3 for type 3 may also
        // trigger a margin-info query.
        queryContractInfo();
         if (netResult.getErrorCode() == 3 &&  AppConfig.getFlag() == 8628){
                if (entrustType == 3 && TextUtils.isEmpty(debtDueDate) && !autoSelectFlag){
                    requestMarginInfo();
                }
            }
    }

    @Override
    public  void showExtraResult(NetworkResult netResult){
        autoSelectFlag = true;
    }

    @Override
    public void showCheckResult(NetworkResult netResult){
        // Reloads the holdings and shows the reply message.
        requestTradeInfo(true, true);
        showMessage(netResult.getMessage());
    }

    // An empty query reply leaves the form as it is.
    @Override
    public void showEmpty() {
    }

    @Override
    public void onStockSelected(StockSelection stock,boolean clear){
        // When clear is set, the lighter reset runs and keeps the chosen contract.
        if(clear){
            resetEntrustForm();
        }
        stockCode = Functions.getRealCode(stock.getCode());
        // Codes longer than two characters carry a market prefix.
        if(stock.getCode().length()>2){
            marketPrefix = stock.getCode().substring(0, 2);
        }
        marketType2 = stock.getType();
        queryStockInfo();
        AppropriatenessFlow.getInstance().reset();
    }

    @Override
    public void onCodeTextChanged(CharSequence s){
        if(AppConfig.isTrackEnabled() && !TextUtils.isEmpty(s.toString())){
            KeyFileUpdater.getInstance().onContentChanged(KeyFileUpdater.TouchAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
        }
    }


    // 把整数价格按小数位数转换为文本，0显示为"--"
    public String formatNumber(int value, int decimals){
        if (value == 0){
            return "--";
        }
        // The sign is dropped, and the digits are zero-padded until there is at least one digit
        // before the point.
        String text = String.valueOf(Math.abs(value));
        while (text.length() <= decimals){
            text = "0" + text;
        }
        // Example: 1234 with 2 decimals gives 12.34, and 5 with 3 gives 0.005. Bond or fund prices
        // get three decimals when configured.
        if (isRepayOrReturnType()){
            if (decimals != 0){
                text = text.substring(0, text.length() - decimals) + "." + text.substring(text.length() - decimals);
            }
            if ((Functions.isBondStock(marketType2, marketType) || Functions.isFundStock(marketType2, marketType))
                    && TradeUtils.useThreeDecimals()){
                return Functions.formatDecimal(text, 3);
            }
            return text;
        }
        if (decimals == 0){
            return text;
        }
        return text.substring(0, text.length() - decimals) + "." + text.substring(text.length() - decimals);
    }


    @Override
    public void showBean11102 (Bean11102 bean){
        // Ignored when there is no stock code. Otherwise it sets the name, account and account
        // code, selects the matching account entry, fills the limit texts and possibly the price,
        // then starts quotes.
        if (!TextUtils.isEmpty(bean.getStr1036())){
            String stockNameString = bean.getStr1037();
            if(stockNameString!=null){
                fuzzyQueryView.setStockName(stockNameString);
            }
            marketType = bean.getStr1021();
            boolean selected = false;
            accountId = bean.getStr1021();
            if (TradeUtils.accounts != null){
                // Scans the accounts from the end. A row flagged 1 in column 2 wins at once,
                // otherwise the earliest matching row is kept. Example: unflagged matches at 0 and
                // 2 give row 0's code.
                for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                    if (TradeUtils.accounts[i][0].equals(accountId)){
                        if (TradeUtils.accounts[i][2] != null && TradeUtils.accounts[i][2].equals("1")) {
                            branchCode = TradeUtils.accounts[i][1];
                            selected = true;
                            break;
                        } else {
                            branchCode = TradeUtils.accounts[i][1];
                            selected = true;
                        }
                    }
                }
            }
            // A pending account from a row or hand-off overrides the pick.
            if (pendingLimit != null){
                branchCode = pendingLimit;
            }
            ArrayList<String> list = codeDropDown2.getDataList();
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).contains(branchCode)){
                    codeDropDown2.setDataList(codeDropDown2.getDataList(), j, true);
                    break;
                }
            }
            // In the special market with no match, falls back to accounts whose value is 3, chosen
            // the same way. The dropdown entry must also contain that market's name.
            if (!selected && isSpecialMarket()){
                if (TradeUtils.accounts != null){
                    for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                        if ("3".equals(TradeUtils.accounts[i][0])){
                            if (TradeUtils.accounts[i][2] != null && TradeUtils.accounts[i][2].equals("1")) {
                                branchCode = TradeUtils.accounts[i][1];
                                break;
                            } else {
                                branchCode = TradeUtils.accounts[i][1];
                            }
                        }
                    }
                }
                if (pendingLimit != null){
                    branchCode = pendingLimit;
                }
                list = codeDropDown2.getDataList();
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).contains(branchCode) && list.get(j).contains(TradeUtils.getMarketName("3"))){
                        codeDropDown2.setDataList(codeDropDown2.getDataList(), j, true);
                        break;
                    }
                }
            }
            // Without flag 8661, this reply supplies the limit texts and the price.
            if (!fillSkipped){
                String priceflag = bean.getDataHolder().getString(0, "3801");
                String buyText = TradeUtils.formatPrice(bean.getStr1178(), priceflag);
                String availableQuantityText = TradeUtils.formatPrice(bean.getStr1181(), priceflag);
                String reSellableText = TradeUtils.formatPrice(bean.getStr1172(), priceflag);
                String holdingText = TradeUtils.formatPrice(bean.getStr1173(), priceflag);
                String buyRaText = TradeUtils.formatPrice(bean.getStr1156(), priceflag);
                String sellRaText = TradeUtils.formatPrice(bean.getStr1167(), priceflag);
                if (isRepayOrReturnType()) {
                    if (Functions.isBondStock(marketType2, marketType)
                            || Functions.isFundStock(marketType2, marketType)) {
                        if (TradeUtils.useThreeDecimals()) {
                            buyText = Functions.formatDecimal(buyText, 3);
                            this.buyText = buyText;
                            availableQuantityText = Functions.formatDecimal(
                                    availableQuantityText, 3);
                            reSellableText = Functions.formatDecimal(reSellableText, 3);
                            holdingText = Functions.formatDecimal(holdingText, 3);
                            buyRaText = Functions.formatDecimal(buyRaText, 3);
                            sellRaText = Functions.formatDecimal(sellRaText, 3);
                        }
                    }
                }
                this.availableText.setText(reSellableText);
                this.holdingText.setText(holdingText);
                // A stored defaultPrice fills an empty field once and stops auto-fill.
                if (defaultPrice != null){
                    if(priceEdit.isEnabled() && priceEdit.getText().toString().length()==0){
                        priceEdit.setText(defaultPrice);
                    }
                    defaultPrice = null;
                    this.autoRefresh = false;
                }
                if(this.autoRefresh && (!priceEdit.isEnabled() || priceEdit.getText().toString().length()<=0 || priceEdit.getText().toString().equals("."))){
                    // Types 1 and 5 prefer the 1156 price and the others 1167. After that comes
                    // the 1181 value, then 1178, with the fallbacks skipped under the special
                    // price rule.
                    if(this.entrustType==1 || this.entrustType==5){
                        if((buyRaText==null || buyRaText.equals("") || Functions.parseFloat(buyRaText)==0.0f) && (availableQuantityText==null || availableQuantityText.equals("") || Functions.parseFloat(availableQuantityText)==0.0f)){
                            if(!canTradeAtPrice(marketType2, marketType)){
                                priceEdit.setText(buyText==null?"":buyText);
                            }
                        }else if(buyRaText!=null && !buyRaText.equals("") && Functions.parseFloat(buyRaText)!=0.0f){
                            priceEdit.setText(buyRaText);
                        } else if(!canTradeAtPrice(marketType2, marketType)){
                            priceEdit.setText(availableQuantityText==null?"":availableQuantityText);
                        }
                    }else if((sellRaText==null || sellRaText.equals("") || Functions.parseFloat(sellRaText)==0.0f) && (availableQuantityText==null || availableQuantityText.equals("") || Functions.parseFloat(availableQuantityText)==0.0f)){
                        if(!canTradeAtPrice(marketType2, marketType)){
                            priceEdit.setText(buyText==null?"":buyText);
                        }
                    } else if(sellRaText!=null && !sellRaText.equals("") && Functions.parseFloat(sellRaText)!=0.0f){
                        priceEdit.setText(sellRaText);
                    } else if(!canTradeAtPrice(marketType2, marketType)){
                        priceEdit.setText(availableQuantityText==null?"":availableQuantityText);
                    }
                }
                if(!TextUtils.isEmpty(priceEdit.getText().toString())){
                    this.autoRefresh = false;
                }
            }
            // Arms repeating quotes: the heartbeat re-quotes about every 5 s while fRefreshEnabled
            // stays set.
            requestPriceQuote(false);
            heartbeatThread.countCounter = 0;
            heartbeatThread.fRefreshEnabled = true;
        }
    }

    @Override
    public void onFailure(){
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onError(String errorMsg){
        // Shows the message if there is one, clears the code and drops the contract.
        if(errorMsg!=null){
            showMessage(errorMsg);
        }
        fuzzyQueryView.clearCode();
        if(isContractMode()){
            resetContract();
        }
    }


    private  BigDecimal calcAmount(String price, String quantity){
        int colorStyle;
        // The scale is 2, unless the stock is high-precision with three-decimal pricing, in which
        // case colorStyle is used.
        if(Functions.isHighPrecisionStock(marketType2, marketType) && TradeUtils.useThreeDecimals()){
            colorStyle = this.colorStyle;
        }else{
            colorStyle = 2;
        }
        BigDecimal priceDecimal = new BigDecimal(price);
        BigDecimal quantityDecimal = new BigDecimal(quantity);
        // Example: a price of 10.5 and a quantity of 200 give 2100.00. In 手, a price of 100.123
        // and a quantity of 2 give 2002.46. Callers guard against empty text and a lone dot.
        if (lastQueryText!= null && lastQueryText.equals("手")){
            priceDecimal = priceDecimal.multiply(quantityDecimal).multiply(new BigDecimal("10")).setScale(colorStyle, 4);
        }else {
            priceDecimal = priceDecimal.multiply(quantityDecimal).setScale(colorStyle, 4);
        }
        return priceDecimal;
    }



    private void requestStockInfo(boolean showProgress){
        if (!TradeUtils.isLoggedIn()){
            return;
        }
        TradePacket tradePacket;
        // Special mode or flag 8650 uses 12370 with 6207=2. Otherwise it uses 12028 with blank
        // filters and 1026=0. The reply is matched through minChartRequest.
        if (specialFlag || AppConfig.getFlag() == 8650){
            tradePacket = TradeUtils.createPacket("12370");
            tradePacket.set("6207", "2");
        }else{
            tradePacket = TradeUtils.createPacket("12028");
            tradePacket.set("1019", "");
            tradePacket.set("1036", "");
            tradePacket.set("1026", "0");
        }
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(tradePacket.getData());
        minChartRequest = new TradeRequest(packets);
        registRequestListener(minChartRequest);
        sendRequest(minChartRequest, showProgress);
    }


    @Override
    public void showBean12124(Bean12124 bean){
        // Reloads the holdings first, then keeps the 1568 amount as defaultAmount and shows it
        // outside contract mode.
        requestTradeInfo(true, true);
        if (bean.getDataHolder().getRowCount() == 0){
            return;
        }
        defaultAmount = bean.getStr1568();
        // 正常回报
        if (!isContractMode()){
            contractNameView.setText(defaultAmount == null ? "--" : defaultAmount);
        }
    }


    @Override
    public void showBean12124Detail(Bean12124 bean){
        // The maximum comes from 1061 for kinds 0 and 1, and from 1462 for kinds 2 to 5.
        queryContractInfo();
        if(entrustType == 0 || entrustType == 1){
            availableQuantity = bean.getStr1061();
        }else if(entrustType == 2 || entrustType == 3 || entrustType == 5 || entrustType == 4){
            availableQuantity = bean.getStr1462();
        }
        if (availableQuantity != null && !TextUtils.isEmpty(stockCode)){
            amountView.setVisibility(View.VISIBLE);
            // The special market uses the keyboard's special mode, and the keyboard cap is set to
            // the maximum.
            if (isSpecialMarket()){
                keyboard.setSpecialMode();
            }else{
                keyboard.setNormalMode();
            }
            keyboard.setMaxCount(Functions.toInt(availableQuantity));
            // Sell mode for kinds 1, 4 and 5.
            if (entrustType == 1 || entrustType == 5
                    || entrustType == 4) {
                keyboard.setSellMode(true);
            }else{
                keyboard.setSellMode(false);
            }
            if(entrustType == 5){
                amountView.setText("可卖" + availableQuantity + "股");
            }
            else if(entrustType == 4){
                amountView.setText("可买" + availableQuantity + "股");
            }
        }
        // Type 4 outside contract mode shows the 1463 value.
        if (entrustType == 4 && !isContractMode()){
            String nameString = bean.getStr1463();
            contractNameView.setText(nameString == null ? "--" : nameString);
        }
        if (AppConfig.getFlag() == 8628 ){
            if (entrustType == 3 && TextUtils.isEmpty(debtDueDate) && !autoSelectFlag){
                requestMarginInfo();
            }
        }
    }

    //在UI线程显示提示信息
    private void showMessageOnUi(final String msg){
        // Runs on the UI thread and shows the message only when the activity is in a usable state.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(((BaseActivity)getActivity()).isStateEnable()){
                    showMessage(msg);
                }
            }
        });
    }

    @Override
    public void  onRequestTimeout(){
        getLoadingDialog().dismiss();
        // Same rule as handleTimeout.
        if (pendingRequestType == REQUEST_TYPE_ENTRUST){
            showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        pendingRequestType = -1;
    }

    @Override
    public void showBean22028(Bean22028 bean){
        String contractName = bean.getStr6203();
        // 6203 is the unit text and 6001 the account type, and both are made non-null.
        lastQueryText = Functions.nonNull(contractName);

        accountType = bean.getStr6001();
        accountType = Functions.nonNull(accountType);
        updateAvailableText();
    }



    /**
     * 发送委托请求
     *
     * @param extraParameters
     * 已组装好的请求参数，为null时按当前输入组装
     */
    public void sendEntrustRequest(HashMap<String, String> extraParameters, String verifyCode){
        if (!TradeUtils.isLoggedIn()){
            return;
        }
        // A resend with a prepared map skips the field checks.
        if(extraParameters==null && (stockCode == null || branchCode == null || accountId == null)){
            return;
        }
        // Marks the order as pending, so that timeouts warn.
        pendingRequestType = REQUEST_TYPE_ENTRUST;

        final HashMap<String, String> map;
        boolean saveEntrust = false;

        if (extraParameters != null) {
            map = extraParameters;
            // Resends carry 1396=0 and 1515=1, while first sends carry 1396=1 and 1515=0.
            map.put("1396", "0");
            map.put("1515", "1");
        } else {
            map = new HashMap<String, String>();
            String typeString = "";
            if(entrustType == 0 || entrustType == 1){
                typeString  = (entrustType == 0 ? "0" : "1");
                // Market order: the price-type code from the list goes in 1213, the price is added
                // only for the special market, and saveEntrust becomes true.
                if (checkAppropriate && isPanelVisible()){
                    String verifyValue = TradeUtils.getPriceTypeCodes(accountId, this.marketType)[dropSecurity.getSelectedItemPosition()];
                    map.put("1026", typeString);
                    map.put("1021", accountId);
                    map.put("1019", branchCode);
                    map.put("1003", this.marketType == null ? "0" : this.marketType);
                    map.put("1036", stockCode);
                    map.put("1029", "1");
                    map.put("1040", quantityEdit.getText().toString());
                    map.put("1213", verifyValue);
                    if (isSpecialMarket()){
                        map.put("1041", priceEdit.getText().toString());
                    }
                    saveEntrust = true;
                }else{
                    map.put("1026", typeString);
                    map.put("1021", accountId);
                    map.put("1019", branchCode);
                    map.put("1003", this.marketType == null ? "0" : this.marketType);
                    map.put("1036", stockCode);
                    map.put("1029", "1");
                    map.put("1040", quantityEdit.getText().toString());
                    map.put("1041", priceEdit.getText().toString());
                }
                if (verifyCode != null) {
                    map.put("6225", verifyCode);
                }
            }
            else if(entrustType == 2 || entrustType == 3 || entrustType == 5 || entrustType == 4){
                // 1026 codes: kind 2 sends 1, kind 3 sends 2, kind 5 sends 3 and kind 4 sends 4.
                if(entrustType == 2){
                    typeString = "1";
                }else if(entrustType == 3){
                    typeString = "2";
                }else if(entrustType == 5){//直接还券
                    typeString = "3";
                }else if(entrustType == 4){//归还担保券
                    typeString = "4";
                }
                String extraCode = Functions.nonNull(getContractCode());//合约编号
                // Type 3 always takes the limit path.
                if (checkAppropriate && isPanelVisible() && entrustType != 3){
                    String verifyValue = TradeUtils.getPriceTypeCodes(accountId, this.marketType)[dropSecurity.getSelectedItemPosition()];
                    map.put("1026", typeString);
                    map.put("1021", accountId);
                    map.put("1019", branchCode);
                    map.put("1003", this.marketType == null ? "0" : this.marketType);
                    map.put("1036", stockCode);
                    map.put("1040", quantityEdit.getText().toString());
                    map.put("1213", verifyValue);
                    map.put("1221", extraCode);
                    if (isSpecialMarket()){
                        map.put("1041", priceEdit.getText().toString());
                    }
                    saveEntrust = true;
                }else{
                    map.put("1026", typeString);
                    map.put("1021", accountId);
                    map.put("1019", branchCode);
                    map.put("1003", this.marketType == null ? "0" : this.marketType);
                    map.put("1036", stockCode);
                    map.put("1040", quantityEdit.getText().toString());
                    map.put("1041", priceEdit.getText().toString());
                    map.put("1221", extraCode);
                    // Multi-contract repayment: one contract sends its 1990 value as 1221, and
                    // several send the list with a trailing comma in 1990 and a blank 1221.
                    // Example: A,B becomes A,B,.
                    if (autoRepayEnabled && accountTypeFlag == -2) {
                        if (MarginRepayEntrustFragment.selectedContractData != null) {
                            if (MarginRepayEntrustFragment.selectedContractData.size() == 1){
                                map.put("1221", contractValues);
                            }
                            else if(MarginRepayEntrustFragment.selectedContractData.size() > 1){
                                map.put("1990", contractValues + ",");
                                map.put("1221", "");
                            }
                        }
                    }
                    // The category position maps to 1558 as in queryRepayInfo.
                    if (AppConfig.getFlag() == 8626 && entrustType == 5) {
                        int flag = 0;
                        switch (repayCategoryDropdown.getSelectedItemPosition()) {
                            case 0:
                                flag = 0;
                                break;
                            case 1:
                                flag = 2;
                                break;
                            case 2:
                                flag = 1;
                                break;
                        }
                        map.put("1558", String.valueOf(flag));
                    }
                }
                if (verifyCode != null && (entrustType == 2 || entrustType == 3)) {
                    map.put("6225", verifyCode);
                }
            }
            // The special flag forces 6207=2, and flag 8650 then overrides it for kinds 3 and 4.
            if(specialFlag){
                map.put("6207", "2");
            }
            if (AppConfig.getFlag() == 8650){
                if(entrustType == 3 || entrustType == 4){
                    if(!TextUtils.isEmpty(extraFlag)){
                        map.put("6207", extraFlag);
                    }else{
                        map.put("6207", "2");
                    }
                }
            }
            map.put("1396", "1");
            map.put("1515", "0");
        }


        ((TradeQueryPresenter)presenter).queryByTypeWithFlag(entrustType, saveEntrust, map);
    }


    @Override
    public void showEntrust(EntrustBean entrust) {
        // A reply with 1208 text asks again and resends its extra data. Otherwise it shows the
        // 1042 contract number and reloads the table on confirm.
        this.pendingRequestType = -1;
        final String confirmMessage = entrust.getStr1208();
        if (confirmMessage != null) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("提示信息");
            dialog.setContentText(confirmMessage);
            dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    sendEntrustRequest((HashMap) entrust.getExtraData(), null);
                }
            });
            dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                }
            });
            dialog.setCancelable(false);
            dialog.showIn(getActivity());
            return;
        }
        String contractNo = entrust.getStr1042();
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setContentText("委托请求提交成功。合同号为：" + contractNo);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                stopPriceHeartbeat();
                if (tableAdapter == null) {
                    tableGroup.clearData();
                } else {
                    colorList.removeAllElements();
                    rowData.removeAllElements();
                    extraRowList.removeAllElements();
                    tableAdapter.setData(rowData, colorList);
                }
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


    private void requestTradeInfo(boolean showProgress, boolean refreshQuote) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // 12130 holdings query with blank filters, optionally followed by a fresh quote of the
        // stock.
        TradePacket packet = TradeUtils.createPacket("12130");
        packet.setValue("1019", "");
        String temp = "";
        packet.setValue("1036", temp);
        temp = "";
        packet.setValue("1206", temp);
        String wtstkqryFlag = "";
        packet.setValue("1277", wtstkqryFlag);
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(packet.getData());
        this.entrustRequest = new TradeRequest(packets);
        registRequestListener(this.entrustRequest);
        sendRequest(this.entrustRequest, showProgress);
        if (refreshQuote) {
            requestPriceQuote(false);
        }
    }


    @Override
    public void showBean12154(Bean12154 bean) {
        // Marks margin info as settled, and keeps the 6187 due date when rows exist.
        if (bean.getDataHolder().getRowCount() == 0) {
            autoSelectFlag = true;
            return;
        }
        debtDueDate = bean.getStr6187();
        autoSelectFlag = true;
    }


    private boolean canTradeAtPrice(int market, String code) {
        // True when the special price rule applies, the kind is 0 to 5, and the stock uses
        // three-decimal pricing.
        return TradeUtils.isSpecialPriceRule() && isSupportedType() && Functions.isThreeDecimalPrice(market, code);
    }


    @Override
    public void refreshData() {
        // Tabs 2 and 3 do nothing, and tab 1 restarts its own source.
        if (this.currentTab != 0) {
            if (this.currentTab == 1) {
                if (this.entrustType == 3 && AppConfig.getFlag() == 8650) {
                    requestAccountInfo(true);
                } else {
                    // Relies on tab 1 having already created the updater.
                    this.emptyStateController.start();
                }
            }
            return;
        }
        // pendingRefresh is set once the holdings table has loaded.
        if (!this.pendingRefresh && this.entrustType != 4) {
            return;
        }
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
        // The callback receives chart calls from the quote and row handlers.
        this.entrustHelper = handler;
    }


    /**
     * One listener for all the buttons, dispatched by view id so that both layouts are covered.
     */
    class EntrustButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.btn_entrust || viewId == R.id.btn_entrust_large) {
                // The custom keyboard closes before validation, so it does not cover the dialogs.
                if (keyboard.isShowing()) {
                    keyboard.hide();
                }
                validateAndSubmit();
                if (AppConfig.isSecurityPolicy()) {
                    KeyFileUpdater.getInstance().onPendingFocusDismissed();
                }
            } else if (viewId == R.id.img_price_down || viewId == R.id.img_price_down_large) {
                // Cash and stock kinds together cover 0 to 5, so this first branch serves only
                // other kinds.
                if (!isRepayOrReturnType()) {
                    if (stockCode == null || fuzzyQueryView.getStockName().equals("")) {
                        return;
                    }
                    if (priceEdit.getText().toString() == null || priceEdit.getText().toString().equals("")) {
                        return;
                    }
                    double price = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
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
                    // National-debt bonds step by 0.005 under the special rule. Type 1 steps by
                    // 0.001, or 0.005 when marketType is 3. Otherwise the step follows the
                    // decimals. Example: 100.000 down by 0.005 gives 99.995.
                    if (AppConfig.isSupportNationalDebt() && Functions.isBondMarket(marketType2)) {
                        if (TradeUtils.isSpecialPriceRule()) {
                            if (price > 0.0d) {
                                // A result at or below zero shows 0.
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
                    // An empty price starts from one step.
                    if (priceEdit.getText().toString() == null || priceEdit.getText().toString().equals("")) {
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
                // Tapping the upper limit copies it into the price, unless it is --.
                if (availableText.getText().toString().equals("--")) {
                    return;
                }
                priceEdit.setText(availableText.getText().toString());
            } else if (viewId == R.id.ll_dt || viewId == R.id.ll_dt_large) {
                // Tapping the lower limit copies it in the same way.
                if (holdingText.getText().toString().equals("--")) {
                    return;
                }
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
                // Example: 300 with a step of 100 gives 200, and 50 gives 0. In the special
                // market, anything at or below 200 gives 0.
                double quantity = DrawUtils.parseDoubleSafe(quantityEdit.getText().toString());
                int step = getPriceStep();
                if (quantity > step) {
                    if (isSpecialMarket() && quantity <= 200.0d) {
                        quantityEdit.setText("0");
                    } else {
                        quantityEdit.setText(DrawUtils.formatNumber(quantity - step, "0"));
                    }
                } else {
                    quantityEdit.setText("0");
                }
                quantityEdit.setSelection(quantityEdit.getText().toString().length());
            } else if (viewId == R.id.iv_num_up || viewId == R.id.iv_num_up_large) {
                if (isRepayOrReturnType()) {
                    if (stockCode == null || fuzzyQueryView.getStockName().equals("")) {
                        return;
                    }
                    // An empty quantity starts at 200 in the special market, else at one step.
                    // Below 200 in the special market, the quantity jumps to 200.
                    int step = getPriceStep();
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
                } else if (stockCode == null || fuzzyQueryView.getStockName().equals("")) {
                    return;
                } else {
                    // Non-repay kinds step by 1 in the special market, else by 100.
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
                // Clear resets the code and the tab.
                stopPriceHeartbeat();
            }
        }
    }
}
