package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow.FlowListener;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustCcAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.MinChartCallback;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockQuoteUpdater;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryView;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener;
import com.android.dazhihui.ui.delegate.view.minchart.TradeMinChartTreadPrice;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.ui.widget.PricePopupPanel;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class MarginEntrustScreen extends DelegateFragment<TradeQueryPresenter>
implements FlowListener,
        TradeStockFuzzyQueryListener,
        TradeQueryView {
    public static String contractName;
    public static String contractCode;
    public static String assiNeedRepayment;
    public static String contractCodeText;
    public static String debtDueDate;
    public static final String[] repayTypeNames =
            new String[] {"自动顺序还款", "指定合约还款"};
    public static final String[] returnTypeNames =
            new String[] {"自动顺序还券", "指定合约还券"};
    public static final String[] repayLabels =
            new String[] {"还款总额", "还款利息"};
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
    private StockVo selectedStock;
    private TextView availableText;
    private Button contractButton;
    private TextView labelView;
    private int blueColor;
    private TextView costText;
    private String accountId;
    private int normalTabColor;
    private TextView amountView;
    private boolean specialFlag;
    private RelativeLayout contentLayout;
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
    private Vector<Integer> colorList;
    private boolean dataLoaded;
    private TextView marginText;
    private Vector<String[]> rowData;
    private View bottomView;
    private Vector<String[]> cachedRecords;
    private TableLayoutGroup lendingTable;
    private Button confirmButton;
    private EntrustCcAdapter tableAdapter;
    private String[] headerNames;
    private Button buySellButton;
    private PriceHeartbeatThread heartbeatThread;
    private String[] columnCodes2;
    private ImageView priceUpImage;
    private int entrustType;
    private String extraFlag;
    private ImageView arrowIcon;
    private boolean repayFlagSet;
    private LinearLayout listLayout;
    public String stockCode;
    private TableLayoutGroup tableGroup;
    private String marketPrefix;
    private ImageView ivCountUp;
    private String codeText;
    private ImageView ivCountDown;
    private int colorStyle;
    private int queryType;
    private Button actionButton;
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
    private String availableQuantity;
    private LinearLayout alsoTypeLayout;
    private String marketType;
    private LinearLayout capitalTabLayout;
    private LinearLayout buttonLayout;
    private String pendingLimit;
    private LinearLayout bottomPanel;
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
    private int marketType2;
    private MinChartCallback entrustHelper;
    private TextView costText2;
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
    private String pendingRateText;
    private BuySellFiveWidget buySellWidget;
    private View dividerView4;
    private String pendingCodeText;
    private TradeMinChartTreadPrice minChart;
    private RecyclerView listView;
    private String pendingNameText;
    private LinearLayout codeLayout;
    private ImageView arrowIcon2;
    private TradeStockFuzzyQueryView fuzzyQueryView;
    private View buySellIndicator;
    private LinearLayout countLayout;
    private SelfStockAdapter orderHelper;
    private boolean checkAppropriate = true;
    private int pendingRequestType = -1;
    private int accountTypeFlag = -1;
    private String queryText = "";
    private String[] columnNames = { "名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本", "现价" };
    private String[] columnCodes = { "1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181" };
    private String[] exchangeCodes = { "1036", "1065", "1019", "1021" };
    private boolean autoRefresh = true;
    private boolean dataLoaded2 = false;
    private String lastCode = null;
    private int currentTab = 0;
    private boolean fillSkipped = false;
    private String contractNumbers = "";
    private String contractValues = "";
    private String pendingRecordKey = "";
    private int contractIndex = 0;
    private boolean autoSubmit = true;
    private boolean debtDataLoaded = false;
    private TradeRequest lendingRequest = null;
    private TradeRequest holdingRequest = null;
    private TradeRequest entrustRequest = null;
    private TradeRequest minChartRequest = null;
    private TradeRequest accountRequest = null;
    private boolean isDestroyed;

    class PriceHeartbeatThread extends Thread {
        public int gesture = 0;
        public boolean flag = false;
        public int quoteCounter = 0;
        public boolean secflag = false;

        /**
         * Loops every 500 ms until isDestroyed is true; the constructor sets isDestroyed to true,
         * so the loop body runs only after something clears it before start().
         */
        public void run() {
            Thread.currentThread().setName("PriceheartThread");
            while (!MarginEntrustScreen.this.isDestroyed) {
                // gesture counts 500 ms ticks and is never reset here, so submitRepay fires only
                // on the tick where gesture is exactly 4 (about 2 s after start) while flag is
                // set; once past 4 it never matches again unless reset elsewhere.
                if ((this.flag) && (this.gesture == 4)) {
                    MarginEntrustScreen.this.submitRepay();
                }
                // Same one-shot rule for quotes: requestPriceQuote(false) runs only on the tick
                // where quoteCounter equals 10, about 5 s in, and only if secflag is set at that
                // moment.
                if ((this.secflag) && (this.quoteCounter == 10)) {
                    MarginEntrustScreen.this.requestPriceQuote(false);
                }
                // An interrupt only logs and the loop continues, so interrupting this thread does
                // not stop it; only isDestroyed ends it.
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException error) {
                    Functions.log("EntrustNew", error.toString());
                }
                this.gesture += 1;
                this.quoteCounter += 1;
            }
        }
    }

    static {
        // This comparator is built and dropped without being stored, so it never orders anything.
        // It would sort descending by index 1, with null or short rows first; the difference is
        // cast to int, so gaps under 1 collapse to 0 (9.8 vs 9.2 gives 0).
        new Comparator<String[]>() {
            public int compare(String[] paramAnonymousArrayOfString1, String[] paramAnonymousArrayOfString2) {
                if ((paramAnonymousArrayOfString1 == null) || (paramAnonymousArrayOfString1.length < 2)) {
                    return -1;
                }
                if ((paramAnonymousArrayOfString2 == null) || (paramAnonymousArrayOfString2.length < 2)) {
                    return 1;
                }
                return (int)(Double.valueOf(paramAnonymousArrayOfString2[1]).doubleValue() - Double.valueOf(paramAnonymousArrayOfString1[1]).doubleValue());
            }
        };
    }

    public MarginEntrustScreen() {
        // Also created and discarded. It orders rows descending by the column at pendingIndex; a
        // length equal to pendingIndex passes the check but indexing it would throw
        // ArrayIndexOutOfBoundsException.
        new Comparator<TableLayoutGroup.TableRow2>() {
            public int compare(TableLayoutGroup.TableRow2 paramAnonymousTableRow21, TableLayoutGroup.TableRow2 paramAnonymousTableRow22) {
                if ((paramAnonymousTableRow21.data != null) && (paramAnonymousTableRow21.data.length >= MarginEntrustScreen.this.pendingIndex)) {
                    if ((paramAnonymousTableRow22.data != null) && (paramAnonymousTableRow22.data.length >= MarginEntrustScreen.this.pendingIndex)) {
                        return (int)(Double.valueOf(paramAnonymousTableRow22.data[MarginEntrustScreen.this.pendingIndex]).doubleValue() - Double.valueOf(paramAnonymousTableRow21.data[MarginEntrustScreen.this.pendingIndex]).doubleValue());
                    }
                    return 1;
                }
                return -1;
            }
        };
        // Starts as destroyed, so PriceHeartbeatThread.run exits at once unless isDestroyed is
        // cleared first.
        this.isDestroyed = true;
    }

    /**
     * Builds the lending table once; the null check makes later calls no-ops apart from nothing,
     * and the account request is sent only on that first build.
     */
    private void initLendingTable() {
        if (this.lendingTable == null) {
            this.lendingTable = ((TableLayoutGroup)this.rootView.findViewById(R.id.lending_table));
            // Row 0 of the lookup gives header names and row 1 the field codes; on null the
            // previous headerNames and columnCodes2 stay, which may still be null.
            String[][] columnTmp = StockRequestFields.lookupCodeLists("12155");
            if (columnTmp != null) {
                this.headerNames = columnTmp[0];
                this.columnCodes2 = columnTmp[1];
            }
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
            // Row height is four fifths of tableGroup's content height, so tableGroup must already
            // be laid out and non-null. Example: 100 gives 100 / 5 * 4 = 80; integer division
            // truncates first, so 99 gives 76.
            this.lendingTable.setContentRowHeight(this.tableGroup.getContentHeight() / 5 * 4);
            this.lendingTable.setLeftPadding(25);
            this.lendingTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            this.lendingTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            this.lendingTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
            this.lendingTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
            this.lendingTable.setFirstColumnColorDifferent(true);
            this.lendingTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
                public void onTablePlateClick(TableLayoutGroup.TableRow2 paramAnonymousTableRow2) {}

                public void onTableColumnClick(TableLayoutGroup.TableRow2 paramAnonymousTableRow2, int paramAnonymousInt1, int paramAnonymousInt2) {}

                public void onTableHeaderClick(int paramAnonymousInt) {}

                public void onTableRowClick(TableLayoutGroup.TableRow2 paramAnonymousTableRow2, int paramAnonymousInt) {
                    // Ignores clicks outside the current data model, for example a stale index
                    // after the model shrank.
                    if ((paramAnonymousInt < 0) || (paramAnonymousInt >= MarginEntrustScreen.this.lendingTable.getDataModel().size())) {
                        return;
                    }
                    // Clears the form before loading the clicked row, so a previously chosen
                    // stock's inputs do not carry over.
                    if (MarginEntrustScreen.this.stockCode != null) {
                        MarginEntrustScreen.this.resetFormWithText();
                    }
                    Hashtable<String, String> rowTmp = MarginEntrustScreen.this.getRowParams(paramAnonymousInt);
                    MarginEntrustScreen.this.extraFlag = Functions.nonNull(rowTmp.get("6207"));
                    // For entrust type 1 the pending limit comes from the column whose code is
                    // 1019; if several columns match, the last one wins.
                    if (MarginEntrustScreen.this.entrustType == 1) {
                        for (int i = 0; i < MarginEntrustScreen.this.columnCodes2.length; i++) {
                            if (MarginEntrustScreen.this.columnCodes2[i].equals("1019")) {
                                MarginEntrustScreen.this.pendingLimit = paramAnonymousTableRow2.data[i];
                            }
                        }
                    }
                    String codeTmp = paramAnonymousTableRow2.code;
                    if (codeTmp != null) {
                        if (MarginEntrustScreen.this.entrustHelper != null) {
                            MarginEntrustScreen.this.entrustHelper.pauseChart();
                        }
                        // Releases the fuzzy query view unless fillSkipped is set, then fills code
                        // and name and moves the cursor to the end of the code.
                        if (!MarginEntrustScreen.this.fillSkipped) {
                            MarginEntrustScreen.this.fuzzyQueryView.release();
                        }
                        MarginEntrustScreen.this.fuzzyQueryView.setStockCode(codeTmp);
                        MarginEntrustScreen.this.fuzzyQueryView.setStockName(paramAnonymousTableRow2.name);
                        MarginEntrustScreen.this.fuzzyQueryView.setEtSelection(codeTmp.length());
                    }
                }
            });
            requestAccountInfo(true);
        }
    }

    private void initMinChart() {
        // Adds the minute chart only while the frame is empty, so repeated calls never add the
        // same view twice.
        if (this.interestFrame.getChildCount() == 0) {
            adjustLayoutHeight(this.interestFrame);
            this.interestFrame.addView(this.minChart);
            setTradeHandler(new com.android.dazhihui.ui.delegate.screen.trade.entrust.MinChartCallback() {
                public void resumeChart() {}

                public void hideChart() {}

                public void setChartStock(StockVo paramAnonymousStockVo) {
                    MarginEntrustScreen.this.minChart.loadMinData(paramAnonymousStockVo);
                }

                public void pauseChart() {
                    MarginEntrustScreen.this.minChart.clear();
                }
            });
            this.minChart.setOnGetMinChartData((loaded, stockVo) -> MarginEntrustScreen.this.minChart.setStockVo(stockVo));
            // Loads the chart at once when a stock is already selected, since the callback only
            // covers later selections.
            if (this.selectedStock != null) {
                MarginEntrustScreen.this.minChart.loadMinData(MarginEntrustScreen.this.selectedStock);
            }
        }
    }

    private void loadSelfStockList() {
        // The quote updater and the adapter are each created once; start() runs on every call.
        if (this.emptyStateController == null) {
            this.emptyStateController = new SelfStockQuoteUpdater(new SelfStockQuoteUpdater.RefreshCallback() {
                public void onQuotesUpdated() {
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
            // The arrow shows only when the self-stock list is empty or null; 8 is View.GONE and 0
            // is View.VISIBLE.
            if ((this.orderHelper.getStocks() != null) && (!this.orderHelper.getStocks().isEmpty())) {
                this.arrowIcon2.setVisibility(8);
            } else {
                this.arrowIcon2.setVisibility(0);
            }
            this.listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            this.listView.setAdapter(this.orderHelper);
            this.orderHelper.setOnItemClickListener((parent, view, i, l) -> {
                SelfStock stock = this.orderHelper.getItem(i);
                resetFormWithText();
                String code = Functions.getStockCode(stock.code);
                // Takes the first two characters of the full code as the market prefix; a code
                // shorter than two characters would throw.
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
     * Fills the price only when the market allows price trading and the field is empty, so a price
     * the user typed is never overwritten.
     */
    private void fillDefaultPrice() {
        if (canTradeAtPrice(this.marketType2, this.marketType) &&
                TextUtils.isEmpty(this.priceEdit.getText().toString()))
        {
            // A real quoted value ("--" means none) wins, formatted to 3 decimals; otherwise the
            // previous close is used when fillSkipped is set, else formattedAmount, and "--"
            // becomes an empty field.
            if ((!TextUtils.isEmpty(this.pendingNameText)) &&
                    (!TextUtils.equals(this.pendingNameText, "--"))) {
                this.priceEdit.setText(Functions.formatDecimal(this.pendingNameText, 3, new int[0]));
            } else {
                String str = "";
                if (this.fillSkipped) {
                    str = formatNumber(this.prevClosePrice, this.colorStyle);
                } else if (this.formattedAmount != null) {
                    str = this.formattedAmount;
                }
                if (!str.equals("--")) {
                    this.priceEdit.setText(str);
                } else {
                    this.priceEdit.setText("");
                }
            }
            // Once a default has been offered, autoRefresh is turned off.
            this.autoRefresh = false;
        }
    }

    private void refreshAmountDisplay() {
        // Works only for credit types 0–3 in net-price mode; otherwise the panels stay as they
        // are.
        if (!isInputModeValid()) {
            return;
        }
        this.amountPanel.setVisibility(View.GONE);
        this.interestRelativeLayout.setVisibility(View.VISIBLE);
        String str = "";
        if (!TextUtils.isEmpty(this.priceEdit.getText().toString())) {
            // With no rate ("" or "--") the total is just the price to 4 places; otherwise the
            // interest is recomputed and added. Example: price 100.5 plus interest 1.2345 gives
            // "101.7345".
            if ((TextUtils.isEmpty(this.pendingRateText)) ||
                    (TextUtils.equals(this.pendingRateText, "--"))) {
                str = DrawUtils.formatNumberString(this.priceEdit.getText().toString(), "0.0000");
            } else {
                this.pendingRateText = calcInterestFee();
                str = Functions.add(this.priceEdit.getText().toString(),
                        this.pendingRateText).toString();
                str = DrawUtils.formatNumberString(str, "0.0000");
            }
        }
        this.labelView.setText(str);
        this.costText.setText(this.pendingRateText);
    }

    private boolean isContractCodeUnset() {
        // -1 is the unset marker for accountTypeFlag; -2 is checked separately in
        // validateAndSubmit.
        return this.accountTypeFlag == -1;
    }

    /**
     * Checks run in order and only the first failure shows a toast; codes 6, 0, 1, 2, 4, 5 pick
     * the message.
     */
    private void validateAndSubmit() {
        if (isSpecialMarket() && this.checkAppropriate &&
                (isPanelVisible()) &&
                (this.priceEdit.getText().length() == 0))
        {
            showValidationToast(6);
        } else if ((this.priceEdit.isEnabled()) && ((
                this.stockCode == null) || (this.priceEdit.getText().toString().length() == 0) || (this.priceEdit.getText().toString().equals(".")) || (this.quantityEdit.getText().toString().length() == 0)))
        {
            showValidationToast(0);
        } else if (this.stockCode == null) {
            showValidationToast(1);
        } else if (this.branchCode == null) {
            showValidationToast(2);
        } else if (this.quantityEdit.getText().length() == 0) {
            showValidationToast(4);
        } else if ((this.accountTypeFlag == -2) &&
                (this.contractButton.getText().toString().equals("选择合约编号"))) {
            showValidationToast(5);
        } else if ((AppConfig.getFlag() == 8639) && (this.entrustType == 5) && ((
                this.contractNameView.getText().toString().equals("0.00")) || (this.contractNameView.getText().toString().equals("0")) || (this.contractNameView.getText().toString().equals("0.000"))))
        {
            ConfirmDialog confirmFrame = new ConfirmDialog();
            confirmFrame.setTitleText(getResources().getString(R.string.warn));
            confirmFrame.setContentText("该客户没有融资负债和现金负债！无需进行卖券还款！\n是否继续？");
            confirmFrame.setNegativeButton(getResources().getString(R.string.cancel), null);
            // Confirm closes this prompt before opening the normal confirm dialog, so the two
            // dialogs never stack.
            confirmFrame.setPositiveButton(getResources().getString(R.string.confirm), () -> {
                        confirmFrame.dismiss();
                        showConfirmDialog();
                    });
            confirmFrame.showDialog(getActivity());
        } else {
            showConfirmDialog();
        }
    }

    private boolean isInputModeValid() {
        return (isCreditType()) && (isNetPriceMode());
    }

    private boolean isPanelVisible() {
        // 0 is View.VISIBLE; INVISIBLE and GONE both count as hidden.
        return this.dropSecurity.getVisibility() == 0;
    }

    private boolean isNetPriceMode() {
        return TextUtils.equals(this.pendingCodeText, "净价");
    }

    /**
     * Types 0–5 are grouped as cash repay (0, 2, 4) and stock return (1, 3, 5); credit types are
     * 0–3.
     */
    private boolean isSupportedType() {
        return (this.entrustType == 0) || (this.entrustType == 1) ||
                (this.entrustType == 2) || (this.entrustType == 3) ||
                (this.entrustType == 4) || (this.entrustType == 5);
    }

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

    private boolean isSpecialMarket() {
        return "22".equals(this.marketType);
    }

    private boolean isSpecialAccount() {
        return (AppConfig.isSupportKcbkzzTip()) && (Functions.nonNull(this.accountType).equals("3"));
    }

    private void formatPriceFields() {
        // Only Shanghai or Shenzhen bonds with three-decimal display switched on are reformatted.
        // Empty or zero values keep their text, so "0" is not turned into "0.000".
        if ((Functions.isShanghaiBond(this.marketType2, this.marketType)) || (Functions.isShenzhenBond(this.marketType2, this.marketType))) {
            if (TradeUtils.isThreeDecimalEnabled()) {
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
        // autoSubmit is cleared on every call, even when no field is reformatted.
        this.autoSubmit = false;
    }
}
