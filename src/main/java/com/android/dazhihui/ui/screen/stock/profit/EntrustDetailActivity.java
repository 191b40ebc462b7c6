/*
 * Shows one offline-capital entrust as a table of stocks sorted by market value, with summary
 * cards for total assets, market value, holding profit, available funds and today's profit. Stocks
 * come from local storage, keyed by entrust name. A name with "_" marks an entrust synced from a
 * trade account; any other name is a manual entrust whose stocks can be added and edited. Quote
 * packets of protocol 2955 are merged into stockList by stock code, and refreshSummary then
 * recomputes the cards and rebuilds the table. For synced entrusts, the header menu can request
 * account info and then holdings from the trade server, rewrite the stored records and reload the
 * screen.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineAccountManager;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapital;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapitalEntrust;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Serves as the click listener for the header and bottom views, as the row click receiver and as
 * the cell painter for its own TableLayoutGroup. setupTable connects all three roles.
 */
public class EntrustDetailActivity extends BaseActivity
        implements View.OnClickListener,
        TableLayoutGroup.TableClickListener,
        TableLayoutGroup.OnDrawCellCallBack {

    // ---- Stock list ----
    private ArrayList<OfflineCapital> stockList;

    // ---- Header views ----
    private RelativeLayout headerLayout;
    private View headMenuLeft;
    private View headMenuRight;
    private TextView titleText;

    // ---- Stock table ----
    private TableLayoutGroup stockTable;
    /**
     * One title per drawn column, handed to the table header in setupTable. A holdings response on
     * the new protocol reassigns this field to the titles looked up for "11147". That reassignment
     * is not passed back to the table.
     */
    private String[] headerTitles = {"名称/市值", "盈亏/收益率", "当日盈亏", "持仓/可用", "成本/现价"};
    /**
     * Trade field codes the old-protocol holdings parser walks through for each row. Each code it
     * recognises fills one of the trade data fields further down. The new protocol replaces this
     * list together with headerTitles.
     */
    private String[] fieldCodes = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181", "1036", "1019", "1021"};
    /**
     * Row height in pixels (65dp). drawCell uses it to centre the two text lines of a cell
     * vertically, and it matches the content row height given to the table.
     */
    private float rowHeight;
    /**
     * Vertical gap in pixels (8dp) between the main line and the sub line of a cell. drawCell also
     * subtracts it when centring both lines.
     */
    private float smallTextSize;
    /**
     * Sub-line text size (12dp) for every column except column 4, which uses the large size on
     * both lines.
     */
    private float mediumTextSize;
    /**
     * Main-line text size (15dp). It is also the left inset of the name column and the value
     * passed to setScrollLoading.
     */
    private float largeTextSize;
    /**
     * Right inset (20dp) for right-aligned cell text. It is also the table's left padding.
     */
    private float paddingLeft;
    /**
     * One flag per column for setColumnDrawable. All five columns are drawn.
     */
    private boolean[] columnVisible = {true, true, true, true, true};
    /**
     * Main-line colour for the name column and for the cost column.
     */
    private int nameColor;
    /**
     * Sub-line colour for the name and cost columns. profitColor also returns it as the neutral
     * colour for empty, "--" or zero values.
     */
    private int marketValueColor;
    /**
     * Returned by profitColor for text starting with "+" or for a value greater than zero.
     */
    private int gainColor;
    /**
     * Returned by profitColor for text starting with "-" or for a value below zero.
     */
    private int lossColor;
    /**
     * Used for both lines of the holdings/available column.
     */
    private int availableColor;

    // ---- Summary text views ----
    private TextView todayProfitText;
    /**
     * Despite its name, this view shows total assets from totalAssets(): available funds plus
     * market value plus any stored correction.
     */
    private TextView totalCostText;
    /**
     * Shows the summed market value of all stocks, plus the stored market value correction for
     * synced entrusts.
     */
    private TextView marketValueText;
    /**
     * Shows the sum of every stock's profit amount, prefixed with "+" when the sum is positive.
     */
    private TextView totalProfitText;
    /**
     * Shows the available funds. refreshEntrustInfo first writes the raw stored text here, and
     * refreshSummary then replaces it with a two-decimal value.
     */
    private TextView availableBalanceText;
    /**
     * Label set by refreshEntrustInfo. Its wording differs between manual entrusts (created) and
     * synced entrusts (synced).
     */
    private TextView timeLabel;
    /**
     * Shows the time stored on the entrust record, via getTongbuTime.
     */
    private TextView timeValue;

    // ---- Summary layout ----
    private RelativeLayout todayProfitLayout;
    /**
     * Gets the same background colour as the today-profit block and the header. refreshSummary
     * picks that colour from the sign of today's profit.
     */
    private LinearLayout profitDetailLayout;
    /**
     * Opens the explanation dialog when tapped. It is tinted white only while today's profit is
     * positive.
     */
    private ImageView questionImage;

    // ---- Bottom (manually created entrusts only) ----
    private LinearLayout bottomLayout;
    /**
     * Click target for adding a stock. It gets a listener only for manual entrusts, and its bottom
     * bar is hidden for synced ones.
     */
    private TextView addStockText;

    // ---- Empty state ----
    private ImageView emptyImage;

    // ---- Dialogs ----
    private AlertDialog deleteDialog;
    /**
     * Kept in a field so the dialog's own button listener can cancel it. A new dialog is built on
     * every showQuestionDialog call.
     */
    private AlertDialog questionDialog;

    // ---- Popup ----
    private PopupWindow menuPopup;
    /**
     * Built on the first row click of a manual entrust and reused after that. Its dismiss listener
     * scrolls back any shift made to fit it on screen.
     */
    private PopupWindow rowPopup;
    /**
     * Gives the header menu its items from popupItemsEdit or popupItemsNormal, according to
     * isAccountEntrust.
     */
    private EntrustPopupAdapter popupAdapter;
    /**
     * Header menu items for synced entrusts. Their order must match the switch in initPopup: 0
     * syncs holdings, 1 cancels the sync, 2 opens the FAQ, 3 adds another account. The field is
     * static, so every instance shares the same array.
     */
    public static String[] popupItemsNormal = new String[]{"同步持仓股", "取消同步当前账户", "常见问题", "再添加一个账户"};
    /**
     * Header menu items for manual entrusts: 0 edits the entrust, 1 adds another account, 2 opens
     * the FAQ. The adapter's count is this array's length. final fixes only the reference, not the
     * elements.
     */
    public final String[] popupItemsEdit = new String[]{"编辑当前账户", "再添加一个账户", "常见问题"};

    // ---- Intent data ----
    private String entrustName;
    /**
     * The full "name_account" key, set only when the intent name contains "_". It is the database
     * key for synced entrusts. entrustName then keeps only the part before "_", which is used for
     * the title and the stored correction keys.
     */
    private String fullEntrustName;
    /**
     * Available funds as text. It starts from the intent extra and is then replaced by the stored
     * value in refreshEntrustInfo. refreshSummary and totalAssets parse it as a double.
     */
    private String entrustAmount;
    /**
     * Account number of the current trade account. It is filled during a sync and joined after
     * accountHolder with "_" to form the synced entrust key.
     */
    private String accountNo;
    /**
     * String form of the current trade account's type. It forms the part before "_" in the synced
     * entrust key.
     */
    private String accountHolder;

    // ---- Modes ----
    private boolean isAccountEntrust;          // manually created entrust (name without account suffix)
    /**
     * Set to false in readIntent whenever the intent names a synced entrust.
     */
    private boolean editMode;                  // edit mode toggle
    /**
     * While true, a successful account-info response also requests holdings. It starts true, so
     * the account request sent on open (with isRequest) also fetches holdings. The first account
     * response clears it, and the menu sync action sets it again.
     */
    private boolean firstSync = true;          // first sync flag
    /**
     * Read from the "isRequest" extra. Together with a logged-in trade session, it makes
     * updateSyncState request account info when the screen opens.
     */
    private boolean requestFlag;               // request account info on open when logged in

    // ---- Network ----
    private BatchRequest stockRequest;
    /**
     * Kept so handleResponse can match a response to its request by reference. Each send creates a
     * new request object, so a late response to an earlier request matches neither branch.
     */
    private TradeRequest accountRequest;
    /**
     * Matched by reference in handleResponse, like accountRequest. It is replaced on every
     * requestHoldings call.
     */
    private TradeRequest holdingRequest;

    // ---- Current selected row index ----
    private int selectedRow;

    // ---- Scroll offset for row popup ----
    private int scrollOffset = 0;

    // ---- Holdings count from sync ----
    private int entrustCount;

    // ---- Local store ----
    private DzhDatabase localStore;

    // ---- Sort by market value, descending ----
    public Comparator<OfflineCapital> stockComparator = new Comparator<OfflineCapital>() {
        // Orders stocks for refreshSummary. Stocks without a usable market value move to the
        // front, and the rest follow from largest to smallest value.
        @Override
        public int compare(OfflineCapital lhs, OfflineCapital rhs) {
            // A left stock whose market value is empty or "--" ranks first, before the right stock
            // is even checked. When both lack a value, the left one still ranks first.
            if (TextUtils.isEmpty(lhs.getMarketValue()) || lhs.getMarketValue().equals("--")) {
                return -1;
            } else if (TextUtils.isEmpty(rhs.getMarketValue()) || rhs.getMarketValue().equals("--")) {
                // Only reached when the left stock has a value, so the right stock without one
                // ranks first. For values "300" and "120.5", the final compare gives a positive
                // result, which puts the 300 holding ahead.
                return 1;
            }
            // Descending order by market value: a positive result when rhs is larger puts the
            // bigger holding first.
            return Double.compare(Double.valueOf(rhs.getMarketValue()), Double.valueOf(lhs.getMarketValue()));
        }
    };

    // ---- Trade data fields ----
    private Double deviation = 0.0;
    /**
     * Market type of the current holdings row. When it is empty, it falls back to field "1004".
     * Together with stockCode, it yields marketCode through Functions.getMarketCode.
     */
    private String marketType;
    /**
     * Holding quantity text of the current row. The new protocol prefers "1461" and falls back to
     * "1060". It is parsed with Float.valueOf and then truncated to an int.
     */
    private String entrustQuantity;
    /**
     * Price text of the current row. It is stored on the new OfflineCapital and passed to
     * calculateProfit.
     */
    private String entrustPrice;
    /**
     * Available quantity text. Like the quantity, it is parsed as a float and truncated, so
     * "200.00" becomes 200.
     */
    private String availableAmount;
    /**
     * Profit or loss text of the row. It is stored on the record and passed to
     * OfflineAccountManager.calculateProfit.
     */
    private String profitOrLoss;
    /**
     * Taken from the chosen account-info row. It is passed to OfflineAccountManager.saveCapital
     * and written into the synced entrust record.
     */
    private String entrustAccountNo;
    /**
     * Taken from the chosen account-info row and passed as the first argument of saveCapital.
     */
    private String entrustBranch;
    /**
     * Taken from the chosen account-info row. It is passed to saveCapital in saveSyncedEntrust
     * and, as text, to saveFundDetails.
     */
    private String entrustMarketCode;
    /**
     * The per-row fields stockCode through dealTime are shared across all loop passes. In the
     * old-protocol path, a code missing from fieldCodes keeps the previous row's value.
     */
    private String stockCode;
    /**
     * Name of the current holdings row. The old-protocol path turns a null field into "".
     */
    private String stockName;
    /**
     * Built from stockCode and marketType for each row before the record is created.
     */
    private String marketCode;
    /**
     * Read from the row and passed to calculateProfit along with price, profit and quantity.
     */
    private String dealTime;
    /**
     * The current trade account, fetched again at each handleResponse and each menu sync. It
     * supplies the type and number that form the synced entrust key.
     */
    private TradeAccount account;
    /**
     * Row count of the last successful account-info response. Only a positive count selects an
     * account row.
     */
    private int accountCount;
    /**
     * The record most recently built from a holdings row and inserted into local storage.
     */
    private OfflineCapital lastStock;
    /**
     * Reloaded after a delete or a sync cancel. Only its size is used, to choose the next screen.
     */
    private ArrayList<OfflineCapitalEntrust> entrustList;
    /**
     * The stored record of the current entrust, found by entrustName for manual entrusts and by
     * fullEntrustName for synced ones. For a synced key it can be null, and refreshEntrustInfo and
     * onActivityResult both check for that.
     */
    private OfflineCapitalEntrust entrustInfo;
    /**
     * Result of splitting fullEntrustName on "_" when the menu sync is chosen.
     */
    private String[] nameParts;
    /**
     * The part of the entrust key before "_". It is compared with the current account's type.
     */
    private String syncName;
    /**
     * The part of the entrust key after "_". It is compared with the current account's number, so
     * a direct sync only runs for the matching logged-in account.
     */
    private String syncAccount;

    // =========================================================================
    //  Lifecycle
    // =========================================================================

    @Override
    protected void init(Bundle savedInstanceState) {
        // Must come first, because initViews and every later step look up or write views of this
        // layout.
        setContentView(R.layout.activity_entrust_detail);
        LayoutInflater.from(this);

        // 1. Read intent
        readIntent();

        // 2. Load data from database
        loadEntrustData();

        // 3. Init views
        initViews();

        // 4. Setup table
        setupTable();

        // 5. Update sync state
        updateSyncState();

        // 6. Enable sync
        OfflineAccountManager.getInstance().syncEnabled = true;

        // 7. Reload and refresh
        reloadStocks();
        // Runs after initViews because it writes the title, time and balance views. It also
        // replaces the intent's entrustAmount with the stored funds before refreshSummary reads
        // them.
        refreshEntrustInfo();

        // 8. Show empty state, set labels and bg, then refresh
        showEmptySummary();
        // showEmptySummary has just zeroed the cards, and this call fills them from stockList.
        // Quote fields may still be missing until the 2955 response merges them and triggers
        // another refresh.
        refreshSummary();

        // 9. Request realtime quotes
        requestOfflinePositions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Table colours are applied here, not in setupTable, so every return to the screen applies
        // them again.
        setTableColors();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 and 1001 come back from AddEditStockActivity after adding or editing a stock. 1002
        // comes back from the entrust editor.
        if (requestCode == 1001 || requestCode == 1000) {
            // Re-load stocks
            Vector<OfflineCapital> stocks;
            // Manual entrusts are keyed by the short name, synced ones by the full "name_account"
            // key. The same choice appears in every loader of this class.
            if (isAccountEntrust) {
                entrustInfo = EntrustUtils.findEntrust(entrustName);
                stocks = ProfitUtil.loadRecords(entrustName);
            } else {
                entrustInfo = EntrustUtils.findEntrust(fullEntrustName);
                stocks = ProfitUtil.loadRecords(fullEntrustName);
            }
            // Clearing and refilling keeps the same list object, so the sort and table refresh in
            // refreshSummary see the new records.
            stockList.clear();
            stockList.addAll(stocks);
            refreshSummary();
        } else if (requestCode == 1002) {
            if (isAccountEntrust) {
                entrustInfo = EntrustUtils.findEntrust(entrustName);
            } else {
                entrustInfo = EntrustUtils.findEntrust(fullEntrustName);
            }
            // A null record here means the entrust was deleted in the editor. The screen then
            // moves to the init screen when no entrusts remain, or to the entrust list otherwise.
            if (entrustInfo == null) {
                // Navigate to entrust list
                ArrayList<OfflineCapitalEntrust> entrusts = EntrustUtils.loadEntrusts();
                Intent intent = new Intent();
                if (entrusts.size() == 0) {
                    intent.setClass(EntrustDetailActivity.this, CapitalInitActivity.class);
                } else {
                    intent.setClass(EntrustDetailActivity.this, EntrustListActivity.class);
                }
                startActivity(intent);
                // Finishing and returning skips the quote request below, which would otherwise run
                // for an entrust that no longer exists.
                finish();
                return;
            } else {
                // The entrust still exists, so only its title, funds and time are reloaded. Its
                // stock list stays as it was.
                refreshEntrustInfo();
            }
        }
        // Reached for every request code except the deleted-entrust case. It re-sends, or clears,
        // the quote request for the current stock list.
        requestOfflinePositions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses the running screen for a new entrust. readIntent reads getIntent(), so the new
        // intent is set as the current one first.
        setIntent(intent);
        // readIntent reads getIntent(), so it sees the new extras only because setIntent ran
        // first.
        readIntent();
        // Repeats the load-and-refresh sequence of init for the new entrust. It skips view setup,
        // which already happened.
        reloadStocks();
        refreshEntrustInfo();
        showEmptySummary();
        refreshSummary();
        requestOfflinePositions();
        if (AppConfig.getInstance().isDebug()) {
            System.out.println("onNewIntent --EntrustDetailActivity");
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_menu_left) {
            // Clears the session's from-offline flag before leaving, so later trade screens do not
            // treat the flow as an offline one.
            CapitalSession.getInstance().setFromOffline(false);
            finish();
        } else if (id == R.id.tv_add_stock) {
            Intent intent = new Intent(EntrustDetailActivity.this, AddEditStockActivity.class);
            intent.putExtra("entrustName", entrustName);
            // Opened for result 1000, so onActivityResult reloads the stocks and summary on
            // return.
            startActivityForResult(intent, 1000);
        } else if (id == R.id.head_menu_right) {
            // The menu popup is built on first use, after isAccountEntrust is known, because its
            // items depend on it.
            if (menuPopup == null) {
                initPopup();
            }
            // The popup drops down below the tapped header view.
            menuPopup.showAsDropDown(v);
        } else if (id == R.id.question_dryk_iv) {
            // Opens the today-profit explanation dialog.
            showQuestionDialog(this);
        }
    }

    @Override
    public void onTableRowClick(TableLayoutGroup.TableRow2 row, int nIndexRow) {
        // Stored for startEditStock and openStockDetail, which the row popup calls later. The
        // index matches stockList because refreshTable builds rows in sorted list order.
        selectedRow = nIndexRow;
        // Manual entrusts get a popup offering edit or view. Synced entrusts go straight to the
        // stock's detail screen.
        if (isAccountEntrust) {
            showRowPopup(nIndexRow);
        } else {
            openStockDetail();
        }
    }

    @Override
    public void onTablePlateClick(TableLayoutGroup.TableRow2 plateFeildTable) {
    }

    @Override
    public void onTableHeaderClick(int nFieldID) {
    }

    @Override
    public void onTableColumnClick(TableLayoutGroup.TableRow2 stock, int nRowIndex, int col) {
    }

    // =========================================================================
    //  Init sub-methods
    // =========================================================================

    private void readIntent() {
        Intent intent = getIntent();
        // Fails if the "entrustName" extra is absent, since contains is called on it below.
        entrustName = intent.getStringExtra("entrustName");
        intent.getStringExtra("entrustAccount");
        entrustAmount = intent.getStringExtra("entrustAmount");

        // A "_" marks a synced entrust. For "ABC_12345", fullEntrustName keeps "ABC_12345" and
        // entrustName becomes "ABC".
        if (entrustName.contains("_")) {
            fullEntrustName = entrustName;
            String[] s = fullEntrustName.split("_");
            // Only the part before the first "_" is kept as the display name.
            entrustName = s[0];
            String accountPart = s[1];
            isAccountEntrust = false;
            editMode = false;
        } else {
            // For a name without "_", fullEntrustName is not assigned here and keeps any earlier
            // value.
            isAccountEntrust = true;
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Bundle.getBoolean returns false when the extra is absent, so account info is
            // requested on open only when the caller asks.
            requestFlag = extras.getBoolean("isRequest");
        }
    }

    /**
     * Loads all stocks of the current entrust.
     */
    private void loadEntrustData() {
        // The instance fetched here stays in localStore, and totalAssets, saveSyncedEntrust and
        // handleResponse use it later without fetching it again.
        localStore = DzhDatabase.getInstance();
        localStore.getStringValue("offline_capital_my_show_quanshang");

        Vector<OfflineCapital> stocks;
        if (isAccountEntrust) {
            entrustInfo = EntrustUtils.findEntrust(entrustName);
            // Returns the stored stock records of this entrust, with no quote data yet.
            stocks = ProfitUtil.loadRecords(entrustName);
        } else {
            entrustInfo = EntrustUtils.findEntrust(fullEntrustName);
            stocks = ProfitUtil.loadRecords(fullEntrustName);
        }

        // Load ALL stocks into stockList
        if (stockList == null) {
            // Either creates the list or clears it in place, then fills it with every stored
            // stock.
            stockList = new ArrayList<OfflineCapital>();
        } else {
            stockList.clear();
        }
        stockList.addAll(stocks);

        // localStore calls are followed by releaseResources throughout this class.
        localStore.releaseResources();

        if (!isAccountEntrust && entrustInfo != null) {
            String isFromSync = entrustInfo.getStateTongbu();
            if ("1".equals(isFromSync)) {
                // synced entrust
            }
        }
    }

    private void startEditStock() {
        // Guards against a row index left over from a longer list, for example after stocks were
        // removed.
        if (selectedRow >= stockList.size()) {
            return;
        }

        OfflineCapital stock = stockList.get(selectedRow);
        Intent intent = new Intent(EntrustDetailActivity.this, AddEditStockActivity.class);
        // The amount is sent as text. The other values are sent as the stock provides them.
        intent.putExtra("stockAmount", stock.getAmount() + "");
        intent.putExtra("stockCode", stock.getCode());
        intent.putExtra("stockCost", stock.getCost());
        intent.putExtra("stockName", stock.getName());
        // Uses the entrust name stored on the stock, not the screen's entrustName.
        intent.putExtra("entrustName", stock.getQuanshangName());

        // Request code 1001 makes onActivityResult reload the list when the editor returns.
        startActivityForResult(intent, 1001);
    }

    private void openStockDetail() {
        if (selectedRow >= stockList.size()) {
            return;
        }

        Bundle bundle = new Bundle();
        OfflineCapital stock = stockList.get(selectedRow);
        String code = stock.getCode();
        String name = stock.getName();

        // A stock without a code cannot be opened, so the click does nothing.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        StockVo stockVo = new StockVo(name, code, 1, false);

        bundle.putParcelable("stock_vo", stockVo);
        // The StockVo goes both as the direct argument and inside the bundle under "stock_vo".
        StockNavigator.openStock(EntrustDetailActivity.this, stockVo, bundle);
    }

    private void updateSyncState() {
        // Account info is requested on open only for a logged-in session and when the caller set
        // isRequest.
        if (TradeUtils.isLoggedIn() && requestFlag) {
            requestAccountInfo();
        }

        // Only synced entrusts touch the stored "shown" name.
        if (!isAccountEntrust) {
            localStore = DzhDatabase.getInstance();
            String isExist = localStore.getStringValue("offline_capital_my_show_quanshang_is_set");
            // The first synced entrust opened is recorded as the shown name, and a flag "1" stops
            // later opens from overwriting it.
            if (entrustName != null && (isExist == null || !isExist.equals("1"))) {
                localStore.saveStringValue("offline_capital_my_show_quanshang", entrustName);
                localStore.releaseResources();
                localStore.saveStringValue("offline_capital_my_show_quanshang_is_set", "1");
                localStore.releaseResources();
            } else {
                localStore.getStringValue("offline_capital_my_show_quanshang");
                localStore.releaseResources();
            }
        }
    }

    /**
     * Builds the header menu popup; its items depend on whether the entrust is synced.
     */
    private void initPopup() {
        View convertContentView;
        // Chooses the popup layout that matches the white or the other look.
        if (mLookFace == LookFace.WHITE) {
            convertContentView = LayoutInflater.from(this).inflate(
                    R.layout.offline_capital_popup_white_style, null);
        } else {
            convertContentView = LayoutInflater.from(this).inflate(
                    R.layout.offline_capital_popup, null);
        }
        GridView gridView = (GridView) convertContentView.findViewById(R.id.kline_popup);
        LinearLayout layout = (LinearLayout) convertContentView.findViewById(R.id.kline_pop_period);
        popupAdapter = new EntrustPopupAdapter();
        layout.requestLayout();

        // A single-column grid lists the menu items as a vertical list.
        gridView.setNumColumns(1);
        gridView.setAdapter(popupAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before any action, including actions that finish this
                // screen.
                menuPopup.dismiss();
                if (isAccountEntrust) {
                    switch (position) {
                        case 0:
                            // 编辑当前账户
                            Intent intent = new Intent(EntrustDetailActivity.this, AddEditEntrustActivity.class);
                            // Session flags tell the editor it is editing an existing entrust
                            // rather than adding an account.
                            CapitalSession.getInstance().setAddAccount(false).setEditEntrust(true);
                            intent.putExtra("entrustName", entrustName);
                            // Request code 1002 makes onActivityResult reload the entrust, or
                            // leave the screen if the entrust was deleted.
                            startActivityForResult(intent, 1002);
                            break;
                        case 1:
                            // 再添加一个账户
                            Intent entrustIntent = new Intent(EntrustDetailActivity.this, TradeLogin.class);
                            // Marks the session as coming from offline capital in add-account
                            // mode. It stores the entrust key, then opens the trade login on top
                            // of a cleared stack and closes this screen.
                            CapitalSession.getInstance().setFromOffline(true).setAddAccount(true).setDetailMode(false);
                            CapitalSession.setEntrustKey(entrustName);
                            entrustIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(entrustIntent);
                            finish();
                            break;
                        case 2:
                            // 常见问题
                            openFaqPage();
                            break;
                        case 3:
                            // toggle edit mode
                            if (editMode) {
                                popupItemsEdit[3] = "进入编辑模式";
                                editMode = false;
                            } else {
                                popupItemsEdit[3] = "退出编辑模式";
                                editMode = true;
                            }
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            // 同步持仓股
                            Functions.statisticsUserAction("", 20118);
                            account = TradeManager.getInstance().getCurrentAccount();
                            if (fullEntrustName.contains("_")) {
                                nameParts = fullEntrustName.split("_");
                                syncName = nameParts[0];
                                syncAccount = nameParts[1];
                            }
                            // A direct sync needs a logged-in session whose account type and
                            // number match the two halves of the entrust key. Setting firstSync
                            // makes the account response go on to request holdings.
                            if (TradeUtils.isLoggedIn() && account != null
                                    && syncName.equals(String.valueOf(account.getAccountType()))
                                    && syncAccount.equals(account.getAccount())) {
                                firstSync = true;
                                requestAccountInfo();
                            } else {
                                // Otherwise the sync goes through the trade screens. The session
                                // flags and TradeUtils.isFromSynchronous mark this flow, and
                                // syncName is passed along before MainScreen opens with the given
                                // tab and fragment extras.
                                CapitalSession.getInstance().setFromOffline(true).setEntrustName(entrustName).setAddAccount(false).setDetailMode(false);
                                CapitalSession.setEntrustKey(fullEntrustName);
                                TradeUtils.isFromSynchronous = true;
                                TradeUtils.fromSynchronousName = syncName;
                                System.out.println("TradeHelper.isFromSynchronous = true;    TradeHelper.fromSynchronousName = " + syncName);
                                TradeUtils.enterTradeSession();
                                Intent intent10 = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("TAB_ID", 805306368);
                                bundle.putInt("fragment_index", 0);
                                intent10.setClass(getApplicationContext(), MainScreen.class);
                                intent10.putExtras(bundle);
                                intent10.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent10);
                            }
                            break;
                        case 1:
                            // 取消同步当前账户
                            showDeleteDialog(EntrustDetailActivity.this);
                            break;
                        case 2:
                            // 常见问题
                            openFaqPage();
                            break;
                        case 3:
                            // 再添加一个账户
                            Intent entrustIntent = new Intent(EntrustDetailActivity.this, TradeLogin.class);
                            CapitalSession.getInstance().setFromOffline(true).setAddAccount(true).setDetailMode(false);
                            CapitalSession.setEntrustKey(fullEntrustName);
                            // Same add-account flow as for manual entrusts, except the session key
                            // is the full synced key.
                            entrustIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(entrustIntent);
                            finish();
                            break;
                    }
                }
            }
        });

        menuPopup = new PopupWindow(convertContentView);
        // Together with focus and a background drawable, this lets a tap outside the popup close
        // it.
        menuPopup.setOutsideTouchable(true);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        menuPopup.setFocusable(true);
        // Gives the popup a fully transparent background.
        menuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Width is a third of the screen width, using integer division, times 1.3. For example,
        // 1080 px gives 360 and then 468 px.
        menuPopup.setWidth((int) ((double) (AppConfig.getInstance().getScreenWidth() / 3) * 1.3));
        menuPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void refreshSummary() {
        // Sorting first makes both the table rows and the row indices used by clicks follow the
        // market value order.
        Collections.sort(stockList, stockComparator);
        if (stockList.size() <= 0) {
            emptyImage.setVisibility(View.VISIBLE);
            stockTable.setVisibility(View.GONE);
        } else {
            stockTable.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }

        // 1. 总资产
        String totalZcStr = formatMoney(totalAssets());
        // A bare ".00" is rewritten as "0.00" before display. The same guard follows each
        // formatted amount below.
        if (totalZcStr.equals(".00")) {
            totalZcStr = "0.00";
        }
        totalCostText.setText(totalZcStr);

        // 2. 总市值
        Double res = 0.0;
        // Synced entrusts add a stored market value correction, keyed by "zszdev" plus the short
        // name. It counts only when the stored text is not empty.
        if (!isAccountEntrust) {
            localStore = DzhDatabase.getInstance();
            String mvDev = localStore.getStringValue("zszdev" + entrustName);
            localStore.releaseResources();
            if (!TextUtils.isEmpty(mvDev)) {
                res = Double.valueOf(mvDev);
            }
        }
        System.out.println("zszdev = " + res);
        // For example, stocks worth 1000 and 250.5 with a correction of 10 show "1260.50".
        String sumZszStr = formatMoney(Double.valueOf((sumMarketValue() + res)));
        if (sumZszStr.equals(".00")) {
            sumZszStr = "0.00";
        }
        marketValueText.setText(sumZszStr);

        // 3. 持仓盈亏(总盈亏)
        String sumDryk = formatMoney(sumTodayProfit());
        if (sumDryk.equals(".00")) {
            sumDryk = "0.00";
        }
        // A "+" is added only when the sum is above zero. A negative value already carries "-"
        // from formatting.
        if (sumTodayProfit() > 0) {
            sumDryk = "+" + sumDryk;
        }
        totalProfitText.setText(sumDryk);

        // 4. 可用资金
        String availableCapitalStr;
        // An entrustAmount that is null or not a number ends up here and shows as "0.00".
        try {
            availableCapitalStr = formatMoney(Double.valueOf(entrustAmount));
        } catch (Exception e) {
            e.printStackTrace();
            availableCapitalStr = "0.00";
        }
        if (availableCapitalStr.equals(".00")) {
            availableCapitalStr = "0.00";
        }
        availableBalanceText.setText(availableCapitalStr);

        // 5. 当日盈亏 (today's profit)
        String todayProfitStr = "0.00";
        // Today's profit is the price-change profit of all stocks plus the synced-account
        // deviation. See calculateProfitDeviation.
        Double todayProfit = calculateProfitDeviation();
        // Zero counts as not positive, so an unchanged day uses the loss colour resource.
        boolean positive = todayProfit > 0;
        int color = getResources().getColor(
                positive ? R.color.profit_zhang_bg : R.color.profit_die_bg);
        todayProfitLayout.setBackgroundColor(color);
        profitDetailLayout.setBackgroundColor(color);
        if (positive) {
            questionImage.setColorFilter(0xffffffff);
        } else {
            questionImage.clearColorFilter();
        }
        headerLayout.setBackgroundColor(color);
        todayProfitStr = formatMoney(todayProfit);
        // For example, 12.5 becomes "+12.50", -3 stays "-3.00", and 0 stays "0.00" without a sign.
        if (!todayProfitStr.startsWith("-") && !todayProfitStr.equals("0.00")) {
            todayProfitStr = "+" + todayProfitStr;
        }
        if (todayProfitStr.equals("+.00")) {
            todayProfitStr = "0.00";
        }
        todayProfitText.setText(todayProfitStr);

        // Refresh table
        refreshTable();
    }

    private void openFaqPage() {
        // Opens the in-app browser on the FAQ page, passing the page title under "names".
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("nexturl", "https://help.example/wap/style/other/qa/problemQa.html");
        bundle.putString("names", "常见问题");
        intent.putExtras(bundle);
        intent.setClass(this, BrowserActivity.class);
        startActivity(intent);
    }

    /**
     * Resets the summary to zeros before the data is calculated.
     */
    private void showEmptySummary() {
        // Shows the empty image or the table according to the list size, before any amounts are
        // computed.
        if (stockList.size() <= 0) {
            emptyImage.setVisibility(View.VISIBLE);
            stockTable.setVisibility(View.GONE);
        } else {
            stockTable.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }

        // Initialize with zeros
        totalCostText.setText("0.00");
        marketValueText.setText("0.00");
        totalProfitText.setText("0.00");
        availableBalanceText.setText("0.00");
        todayProfitText.setText("0.00");
        // The background starts with the loss colour until refreshSummary recolours it by sign.
        // The header background is not reset here.
        todayProfitLayout.setBackgroundColor(getResources().getColor(R.color.profit_die_bg));
        profitDetailLayout.setBackgroundColor(getResources().getColor(R.color.profit_die_bg));
    }

    private void setupTable() {
        // Initialize dimensions
        initDimens();

        // Setup listeners
        questionImage.setOnClickListener(this);
        headMenuLeft.setOnClickListener(this);
        headMenuRight.setOnClickListener(this);

        // Only manually created entrusts can add stocks
        if (isAccountEntrust) {
            // Only manual entrusts show the bottom bar and can add stocks from this screen.
            bottomLayout.setVisibility(View.VISIBLE);
            addStockText.setOnClickListener(this);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        // The table is drawn on a software layer.
        stockTable.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Header
        stockTable.setHeaderColumn(headerTitles);
        stockTable.setColumnAlign(Paint.Align.CENTER);
        stockTable.setFirstColumnHeadAlign(Paint.Align.CENTER);
        stockTable.setLoadingDown(false);
        stockTable.setPullDownLoading(false);
        stockTable.setContinuousLoading(false);
        // Sizes are given in dp and converted to pixels. The 65dp row height matches rowHeight
        // used in drawCell.
        stockTable.setHeaderHeight(Functions.dip2px(this, 35.0f));
        stockTable.setHeaderFontSize(Functions.dip2px(this, 12.0f));
        stockTable.setContentRowHeight(Functions.dip2px(this, 65.0f));
        stockTable.setColumnDrawable(columnVisible);

        // Cell rendering
        stockTable.setOnDrawContentCellCallBack(this);
        stockTable.setDrawHeaderSeparateLine(false);
        stockTable.setDrawContentFirstColumn(true);
        stockTable.setLeftPadding((int) paddingLeft);
        stockTable.setOnTableLayoutClickListener(this);
        // Rows show a right arrow and report clicks to onTableRowClick.
        stockTable.setDrawRightArrow(true);
        stockTable.setScrollLoading(true, largeTextSize);
    }

    private void initViews() {
        // This method only looks up views. It runs after setContentView and before any method that
        // writes to these views.
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        headMenuLeft = findViewById(R.id.head_menu_left);
        headMenuRight = findViewById(R.id.head_menu_right);
        titleText = (TextView) findViewById(R.id.activity_title);

        todayProfitText = (TextView) findViewById(R.id.dryk_value);
        totalCostText = (TextView) findViewById(R.id.tv_zzc);
        marketValueText = (TextView) findViewById(R.id.tv_zsz);
        totalProfitText = (TextView) findViewById(R.id.tv_zfdyk);
        availableBalanceText = (TextView) findViewById(R.id.tv_kyye);

        stockTable = (TableLayoutGroup) findViewById(R.id.tlg_stock);
        emptyImage = (ImageView) findViewById(R.id.img_nothing);

        questionImage = (ImageView) findViewById(R.id.question_dryk_iv);

        todayProfitLayout = (RelativeLayout) findViewById(R.id.rl_today_profit);
        profitDetailLayout = (LinearLayout) findViewById(R.id.ll_profit_detail);

        addStockText = (TextView) findViewById(R.id.tv_add_stock);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        LinearLayout llBottomAdd = (LinearLayout) findViewById(R.id.ll_bottom_add);
        LinearLayout llBottomSync = (LinearLayout) findViewById(R.id.ll_botton_synchron);
        ImageView ivBottomSync = (ImageView) findViewById(R.id.iv_synchron);
        TextView tvBottomSync = (TextView) findViewById(R.id.tv_synchron);

        timeLabel = (TextView) findViewById(R.id.time_tv);
        timeValue = (TextView) findViewById(R.id.time_value);
    }

    private void initDimens() {
        // Colours and pixel sizes are read once here and reused by drawCell and profitColor for
        // every cell.
        nameColor = getResources().getColor(R.color.profit_stock_name_text);
        marketValueColor = getResources().getColor(R.color.profit_stock_shizhi_text);
        gainColor = getResources().getColor(R.color.profit_stock_zhang_text);
        lossColor = getResources().getColor(R.color.profit_stock_die_text);
        availableColor = getResources().getColor(R.color.profit_stock_keyong_text);

        smallTextSize = Functions.dip2px(this, 8.0f);
        mediumTextSize = Functions.dip2px(this, 12.0f);
        largeTextSize = Functions.dip2px(this, 15.0f);
        paddingLeft = Functions.dip2px(this, 20.0f);
        rowHeight = Functions.dip2px(this, 65.0f);
    }

    // =========================================================================
    //  Table refresh
    // =========================================================================

    private void refreshTable() {
        List<TableLayoutGroup.TableRow2> tableRowList = new ArrayList<TableLayoutGroup.TableRow2>();

        // Builds one row per stock, in the current list order.
        Iterator<OfflineCapital> iterator = stockList.iterator();
        while (iterator.hasNext()) {
            OfflineCapital stock = iterator.next();
            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
            fillRow(stock, row);
            tableRowList.add(row);
        }

        // With no stocks, the table is hidden and its data model is left as it was.
        if (stockList.size() == 0) {
            emptyImage.setVisibility(View.VISIBLE);
            stockTable.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.GONE);
            stockTable.setVisibility(View.VISIBLE);
            // The data model is cleared before the new rows are handed over.
            stockTable.getDataModel().clear();
            stockTable.refreshData(tableRowList, 0);
        }
    }

    private void setTableColors() {
        stockTable.setHeaderBackgroundColor(getResources().getColor(R.color.profit_stock_list_header_bg));
        stockTable.setHeaderTextColor(getResources().getColor(R.color.profit_stock_list_header_text));
        // The highlight drawable's alpha byte is zero, so it is fully transparent.
        stockTable.setRowHighLightBackgroudDrawable(new ColorDrawable(0x000f2f2f));
        stockTable.setRowHighLightId(R.color.profit_stock_list_header_bg);
        stockTable.setBackgroundColor(0xf2f2f2);
        // A ColorDrawable of 0 is transparent, so the rows have no visible divider.
        stockTable.setListDivideDrawable(new ColorDrawable(0));
    }

    /**
     * Draws a cell whose text has the form "main#column#sub".
     */
    @Override
    public void drawCell(Canvas canvas, Paint paint, Rect rect, String text, int color) {
        // Each cell holds "main#column#sub". The middle part picks colours, sizes and alignment,
        // the first part is drawn on the upper line and the last part on the lower line.
        int textColor = 0;
        int subTextColor = 0;
        float mainTextSize = 0;
        float subTextSize = 0;
        Align textAlign = Align.RIGHT;
        // Right-aligned text ends 20dp inside the cell's right edge. Only the name column switches
        // to left alignment.
        int x = (int) (rect.right - paddingLeft);
        // Text without "#" is not drawn at all.
        if (!text.contains("#")) {
            return;
        }
        String[] items = text.split("#");
        // split drops trailing empty strings, so "ABC#1#" gives two parts and the cell is skipped,
        // just like any text without exactly three parts.
        if (items.length != 3) {
            return;
        }
        switch (items[1]) {
            case "1":
                textColor = nameColor;
                subTextColor = marketValueColor;
                mainTextSize = largeTextSize;
                subTextSize = mediumTextSize;
                textAlign = Align.LEFT;
                // Name column: left-aligned, starting 15dp inside the cell.
                x = (int) (rect.left + largeTextSize);
                break;
            case "2":
                // Profit columns colour each line by its own sign, so the amount and the rate can
                // differ in colour.
                textColor = profitColor(items[0]);
                subTextColor = profitColor(items[2]);
                mainTextSize = largeTextSize;
                subTextSize = mediumTextSize;
                break;
            case "3":
                textColor = profitColor(items[0]);
                subTextColor = profitColor(items[2]);
                mainTextSize = largeTextSize;
                subTextSize = mediumTextSize;
                break;
            case "4":
                // The holdings/available column draws both lines in the large size and the same
                // colour.
                textColor = availableColor;
                mainTextSize = largeTextSize;
                subTextColor = availableColor;
                subTextSize = largeTextSize;
                break;
            case "5":
                mainTextSize = largeTextSize;
                subTextSize = mediumTextSize;
                textColor = nameColor;
                subTextColor = marketValueColor;
                break;
            // Any other marker falls back to black 10 px text.
            default:
                textColor = 0xff000000;
                subTextColor = 0xff000000;
                mainTextSize = 10.0f;
                subTextSize = 10.0f;
                break;
        }
        paint.setColor(0xffffffff);
        // Paints the cell white but leaves its bottom pixel row unpainted.
        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom - 1, paint);
        // Centres both lines in the row. With density 2 (row 130, main 30, sub 24, gap 16 px), the
        // first line starts 30 px below the top and the second at 30+30+16 = 76 px.
        int firstRowY = (int) (rect.top + (rowHeight - mainTextSize - subTextSize - smallTextSize) / 2);
        int secondRowY = (int) (firstRowY + mainTextSize + smallTextSize);
        paint.setColor(textColor);
        paint.setTextSize(mainTextSize);
        // Only the name column is shortened. A name wider than the cell keeps its first four
        // characters and gains "...".
        if (paint.measureText(items[0]) > rect.width() && items[1].equals("1")) {
            items[0] = items[0].substring(0, 4) + "...";
        }
        drawCellText(items[0], x, firstRowY, textAlign, canvas, paint);
        paint.setColor(subTextColor);
        paint.setTextSize(subTextSize);
        drawCellText(items[2], x, secondRowY, textAlign, canvas, paint);
    }

    public void drawCellText(String str, int x, int y, Align align, Canvas canvas, Paint paint) {
        paint.setTextAlign(align);
        // A null part draws "--", and the literal text "null" draws nothing.
        if (str == null) {
            str = "--";
        }
        if (str.equals("null")) {
            str = "";
        }
        // The ascent is negative, so subtracting it moves the baseline down until the top of the
        // text sits at y.
        canvas.drawText(str, x, y - paint.getFontMetrics().ascent, paint);
    }

    private void fillRow(OfflineCapital stock, TableLayoutGroup.TableRow2 row) {
        String stockName = stock.getName();
        String stockShiZhi = stock.getMarketValue();
        String tempProfitText = stock.getProfitAmountText();
        String newdryk = "--";
        // A stock with "--" profit text shows "0.00" as its profit amount. Any other stock shows
        // its raw profit amount.
        if (tempProfitText.equals("--")) {
            newdryk = "0.00";
        } else {
            newdryk = stock.getProfitAmount();
        }
        String profitRate = stock.getProfitPercentText();
        String amountText = stock.getAmount() + "";
        // Manual entrusts have no available quantity, so "--" is shown instead.
        String availableText = isAccountEntrust ? "--" : stock.getAvailableAmount() + "";
        String value = stock.getCost();
        if (value == null) {
            value = "--";
        }
        String todayProfit = ProfitUtil.getTodayProfitText(stock);
        String todayProfitRate = ProfitUtil.getTodayProfitRate(stock);
        // A leading dot gets a zero, so ".85" is shown as "0.85".
        if (value.startsWith(".")) {
            value = "0" + value;
        }

        String profitText = stock.getProfitAmountText();
        // Each entry encodes one column for drawCell. For example, a stock "ABC" worth "1200.00"
        // becomes "ABC#1#1200.00".
        row.data = new String[]{
                stockName + "#1#" + stockShiZhi,
                newdryk + "#2#" + profitRate,
                todayProfit + "#3#" + todayProfitRate,
                amountText + "#4#" + availableText,
                value + "#5#" + profitText,
        };
        int color = stock.getRowColor();
        // The row's single colour fills every colour slot.
        row.colors = new int[]{color, color, color, color, color, color, color, color};
    }

    private void showRowPopup(int nIndexRow) {
        LinearLayout popLinear = null;
        // On first use the popup is sized to the table width and one row height plus 30 px, and is
        // dismissed by a tap outside it.
        if (rowPopup == null) {
            rowPopup = new PopupWindow(this);
            popLinear = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.entrust_detail_popup_layout, null);
            rowPopup.setContentView(popLinear);
            rowPopup.setBackgroundDrawable(new BitmapDrawable());
            rowPopup.setWidth(stockTable.getWidth());
            rowPopup.setHeight(stockTable.getContentHeight() + 30);
            rowPopup.setOutsideTouchable(true);
            rowPopup.setFocusable(true);
            rowPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the scroll that showRowPopup applied to fit the popup below the last
                    // row, then redraws the table.
                    if (scrollOffset != 0) {
                        stockTable.setScrollOffset(0, -scrollOffset);
                        scrollOffset = 0;
                    }
                    stockTable.invalidate();
                }
            });
        } else {
            popLinear = (LinearLayout) rowPopup.getContentView();
        }

        LinearLayout tvfestbuy = (LinearLayout) popLinear.findViewById(R.id.tv_festbuy);
        LinearLayout tvfestsell = (LinearLayout) popLinear.findViewById(R.id.tv_festsell);

        ImageView ivHq = (ImageView) popLinear.findViewById(R.id.iv_hq);
        // The quote icon is tinted grey every time the popup is shown.
        ivHq.setColorFilter(0xff888888);

        // The first entry opens the stock editor for the selected row, the second opens the stock
        // detail screen. The popup is dismissed either way.
        View.OnClickListener ll = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_festbuy) {
                    startEditStock();
                } else if (id == R.id.tv_festsell) {
                    openStockDetail();
                }
                if (rowPopup != null) {
                    rowPopup.dismiss();
                }
            }
        };

        tvfestbuy.setOnClickListener(ll);
        tvfestsell.setOnClickListener(ll);
        // Space left in the table below the clicked row: table height minus header minus the row's
        // bottom edge (row height times index+1, plus scroll Y). For example, 800-70-(130×5+0) =
        // 80 px.
        int maxPopWindowHeight = stockTable.getHeight() - stockTable.getHeaderHeight() - (stockTable.getContentHeight() * (nIndexRow + 1) + stockTable.getScrllY());
        // When less than one row of space is left, the table scrolls by the shortfall (80-130 =
        // -50 px) and the popup gets one full row of space.
        if (maxPopWindowHeight < stockTable.getContentHeight()) {
            // The offset is remembered only for the last row, so the dismiss listener scrolls back
            // just in that case.
            if (nIndexRow == stockTable.getDataModel().size() - 1) {
                scrollOffset = maxPopWindowHeight - stockTable.getContentHeight();
            }
            stockTable.setScrollOffset(0, maxPopWindowHeight - stockTable.getContentHeight());
            stockTable.invalidate();
            maxPopWindowHeight = stockTable.getContentHeight();
        }
        // Anchored to the table and moved up by the space below the row plus 30 px, so the popup
        // opens over the clicked row's lower edge.
        rowPopup.showAsDropDown(stockTable, 0, -maxPopWindowHeight - 30);
    }

    // =========================================================================
    //  Helper methods
    // =========================================================================

    private int profitColor(String item) {
        int textColor;
        // Empty or "--" values use the neutral colour.
        if (TextUtils.isEmpty(item) || item.equals("--")) {
            textColor = marketValueColor;
        } else {
            // An explicit sign decides the colour without parsing the number.
            if (item.startsWith("+")) {
                textColor = gainColor;
            } else if (item.startsWith("-")) {
                textColor = lossColor;
            } else {
                float result = 0;
                try {
                    // Percent text is parsed from the part before "%", so "3.2%" gives 3.2 and the
                    // gain colour. Unparsable text leaves 0 and the neutral colour.
                    if (item.contains("%")) {
                        String[] splits = item.split("%");
                        result = Float.parseFloat(splits[0]);
                    } else {
                        result = Float.parseFloat(item);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (result > 0) {
                    textColor = gainColor;
                } else if (result < 0) {
                    textColor = lossColor;
                } else {
                    textColor = marketValueColor;
                }
            }
        }
        return textColor;
    }

    /**
     * Adds every stock's market value, parsed as a double. An empty list gives 0.0.
     */
    public Double sumMarketValue() {
        Double totalMarketValue = 0.0;
        Iterator<OfflineCapital> iterator = stockList.iterator();
        while (iterator.hasNext()) {
            OfflineCapital stock = iterator.next();
            totalMarketValue += Double.valueOf(stock.getMarketValue());
        }
        return totalMarketValue;
    }

    /**
     * Adds every stock's profit amount parsed as a double. refreshSummary shows this sum as the
     * holding profit card.
     */
    public Double sumTodayProfit() {
        Double totalTodayProfit = 0.0;
        Iterator<OfflineCapital> iterator = stockList.iterator();
        while (iterator.hasNext()) {
            OfflineCapital stock = iterator.next();
            totalTodayProfit += Double.valueOf(stock.getProfitAmount());
        }
        return totalTodayProfit;
    }

    public Double totalAssets() {
        Double assetCorrection = 0.0;
        if (!isAccountEntrust) {
            // Synced entrusts add a stored total-asset correction, keyed by "zzcdev" plus the
            // short name.
            String zzcDev = localStore.getStringValue("zzcdev" + entrustName);
            localStore.releaseResources();
            if (!TextUtils.isEmpty(zzcDev)) {
                assetCorrection = Double.valueOf(zzcDev);
            }
        }
        System.out.println("zzcdev = " + assetCorrection);
        if (TextUtils.isEmpty(entrustAmount)) {
            // Writes "0" back into the field, so later readers see "0" instead of an empty amount.
            entrustAmount = "0";
        }
        // Total assets = available funds + market value of all stocks + the stored correction
        // (synced entrusts only). An amount that is empty or not a number counts as 0, as the
        // available funds card in refreshSummary shows it.
        return (Functions.parseDouble(entrustAmount) + sumMarketValue() + assetCorrection);
    }

    public Double calculateProfitDeviation() {
        Double priceDiff = 0.0;
        Double todayProfit = 0.0;
        Iterator<OfflineCapital> iterator = stockList.iterator();
        while (iterator.hasNext()) {
            OfflineCapital stock = iterator.next();
            // Stocks whose current price equals the previous close add nothing.
            if (stock.getCurrentPrice() - stock.getClosePrice() != 0) {
                System.out.println("itm.getLatestPrice() = " + stock.getCurrentPrice());
                System.out.println("itm.getClosePrice() = " + stock.getClosePrice());
                // The price difference is rounded to the stock's decimal digits before being
                // multiplied by the amount. For example, 10.53 - 10.40 at 2 digits gives 0.13, and
                // with 500 shares that is 65.0.
                String priceDiffText = QuoteFormatter.formatDecimal(
                        (stock.getCurrentPrice() - stock.getClosePrice()),
                        stock.getDecimalDigits());
                System.out.println("chajia_tmp = " + priceDiffText);
                priceDiff = Double.valueOf(priceDiffText);
                todayProfit = todayProfit + priceDiff * stock.getAmount();
            }
        }
        // Manual entrusts have no deviation. Synced ones get it from OfflineAccountManager, which
        // also receives the previous deviation value.
        if (isAccountEntrust) {
            deviation = 0.0;
        } else {
            deviation = OfflineAccountManager.getInstance().getTodayProfitDeviation(entrustName, stockList, deviation);
        }
        System.out.println("---DRYKDeviation = " + deviation);
        return todayProfit + deviation;
    }

    public String formatMoney(Double money) {
        // The "0.00" pattern uses no grouping and rounds half-even, so 1234.5 becomes "1234.50".
        DecimalFormat df = new DecimalFormat("0.00");
        return String.valueOf(df.format(money).toString());
    }

    // =========================================================================
    //  Adapter
    // =========================================================================

    class EntrustPopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The item count follows the same edit-or-normal choice as getItem and getView.
            if (isAccountEntrust) {
                return popupItemsEdit.length;
            }
            return popupItemsNormal.length;
        }

        @Override
        public Object getItem(int pos) {
            if (isAccountEntrust) {
                return popupItemsEdit[pos];
            }
            return popupItemsNormal[pos];
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The recycled item view is reused when the grid supplies one.
            if (view == null) {
                view = LayoutInflater.from(EntrustDetailActivity.this).inflate(
                        R.layout.offline_capilal_pop_item, null);
            }
            TextView tv = (TextView) view.findViewById(R.id.item_tv);
            if (isAccountEntrust) {
                tv.setText(popupItemsEdit[position]);
            } else {
                tv.setText(popupItemsNormal[position]);
            }
            // Item text colour follows the white or the other look.
            if (mLookFace == LookFace.WHITE) {
                tv.setTextColor(0xff222222);
            } else {
                tv.setTextColor(0xffadadad);
            }
            return view;
        }
    }

    // =========================================================================
    //  Dialogs
    // =========================================================================

    private void showDeleteDialog(final Context context) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.offline_capital_delete_dialog, null);
        TextView text = (TextView) contentView.findViewById(R.id.text);
        // The message depends on whether a manual entrust is being deleted or a synced one is
        // having its sync cancelled.
        if (isAccountEntrust) {
            text.setText("你的数据会被删除，是否确定要删除该资产？");
        } else {
            text.setText("确定取消该同步数据？");
        }
        Button cancel, delete;
        cancel = (Button) contentView.findViewById(R.id.cancel);
        delete = (Button) contentView.findViewById(R.id.delete);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cancel) {
                    deleteDialog.cancel();
                    return;
                }
                if (v.getId() == R.id.delete) {
                    deleteDialog.cancel();
                    // A manual entrust record is deleted. A synced one is rewritten with "0" in
                    // the flags where a sync writes "1", with the current date and the account
                    // part of the key.
                    if (isAccountEntrust) {
                        EntrustUtils.deleteEntrustByKey(entrustName);
                    } else {
                        String currentDate = OfflineAccountManager.getInstance().getCurrentDate();
                        EntrustUtils.updateEntrust(new OfflineCapitalEntrust(fullEntrustName, "0", currentDate, fullEntrustName.split("_")[1], "0", "0", "0"));
                    }
                    entrustList = EntrustUtils.loadEntrusts();
                    Intent intent = new Intent();
                    // With more than one entrust stored, the list screen opens. Otherwise the init
                    // screen opens. This screen then closes.
                    if (entrustList.size() > 1) {
                        intent.setClass(EntrustDetailActivity.this,
                                EntrustListActivity.class);
                    } else {
                        intent.setClass(EntrustDetailActivity.this,
                                CapitalInitActivity.class);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        };
        cancel.setOnClickListener(onClickListener);
        delete.setOnClickListener(onClickListener);
        // The dialog is built on a transparent dialog theme around the inflated layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.Theme_dialog_Transparent));
        builder.setView(contentView);
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    public void showQuestionDialog(Context context) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_offline_question_dryk, null);
        Button btn;
        btn = (Button) contentView.findViewById(R.id.cancel);
        // The button only closes the dialog. The field lets the listener reach it.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionDialog.cancel();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.Theme_dialog_Transparent));
        builder.setView(contentView);
        questionDialog = builder.create();
        questionDialog.show();
    }

    // =========================================================================
    //  Network - Realtime quotes
    // =========================================================================

    private void requestOfflinePositions() {
        // Builds the quote request from the stocks' names. An empty list stops any automatic quote
        // request.
        Vector stocks = ProfitUtil.extractNames(stockList);
        if (stocks.size() > 0) {
            PacketWriter[] out = new PacketWriter[1];
            // A single 2955 packet carries both shorts and the stock list. handleResponse reads
            // type 107 back from the reply.
            out[0] = new PacketWriter(2955);
            out[0].writeShort(107);
            out[0].writeShort(32897);
            out[0].writeStringVector(stocks);
            out[0].setTag("2955-107-离线持仓-" + stocks);
            // The request object is created and registered once, then only its packets are
            // replaced on later calls.
            if (stockRequest == null) {
                stockRequest = new BatchRequest(out);
                stockRequest.setUrl("2955--离线持仓--自动包 NioRequest");
                registRequestListener(stockRequest);
            } else {
                stockRequest.setPacketArray(out);
            }
            // Set as the screen's auto request and sent right away.
            setAutoRequest(stockRequest);
            sendRequest(stockRequest);
        } else {
            // Dropping the request here means the next non-empty call creates and registers a new
            // one.
            stockRequest = null;
            setAutoRequest(null);
        }
    }

    // =========================================================================
    //  Network - Account info and holdings
    // =========================================================================

    public void requestAccountInfo() {
        // Does nothing without a logged-in trade session.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Builds a "11104" trade packet with the fields shown, wrapped in an encrypted packet.
        TradePacket in = TradeUtils.createPacket("11104");
        in.setField("1028", "");
        in.setField("1234", "1");

        CryptoPacket[] parcels = new CryptoPacket[]{
                new CryptoPacket(in.getBytes())
        };

        // A new request each time. Its reference is what handleResponse compares against.
        accountRequest = new TradeRequest(parcels);
        registRequestListener(accountRequest);
        sendRequest(accountRequest);
    }

    public void requestHoldings() {
        // Does nothing without a logged-in trade session, the same as requestAccountInfo.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Builds a "11146" trade packet. Its reply is parsed row by row in handleResponse.
        TradePacket in = TradeUtils.createPacket("11146");
        in.setField("1019", "");
        in.setField("1036", "");
        in.setField("1206", "0");
        in.setField("1277", "0");

        CryptoPacket[] parcels = new CryptoPacket[]{
                new CryptoPacket(in.getBytes())
        };

        holdingRequest = new TradeRequest(parcels);
        registRequestListener(holdingRequest);
        sendRequest(holdingRequest);
    }

    public void onAccountsSyncDone() {
        // Clears the manager's capital data, shows a completion toast and reloads the stored
        // stocks and entrust info.
        OfflineAccountManager.getInstance().clearCapitals();
        android.widget.Toast.makeText(EntrustDetailActivity.this, "同步更新完毕", android.widget.Toast.LENGTH_LONG).show();
        reloadEntrustStocks();
        refreshEntrustInfo();
        // reloadEntrustStocks has just cleared dataLoaded, so this only redraws when the holdings
        // reply had no rows. Otherwise the redraw waits for the quote reply requested next.
        if (dataLoaded || entrustCount == 0) {
            refreshSummary();
        }
        requestOfflinePositions();
    }

    /**
     * Refills the existing list in place and marks quote data as not yet loaded.
     */
    public void reloadEntrustStocks() {
        Vector<OfflineCapital> stocks;
        if (isAccountEntrust) {
            stocks = ProfitUtil.loadRecords(entrustName);
        } else {
            stocks = ProfitUtil.loadRecords(fullEntrustName);
        }
        stockList.clear();
        stockList.addAll(stocks);
        dataLoaded = false;
    }

    public void reloadStocks() {
        // Unlike reloadEntrustStocks, this replaces the list object itself with a new one.
        stockList = new ArrayList<OfflineCapital>();
        Vector<OfflineCapital> stocks;
        if (isAccountEntrust) {
            stocks = ProfitUtil.loadRecords(entrustName);
        } else {
            stocks = ProfitUtil.loadRecords(fullEntrustName);
        }
        stockList.addAll(stocks);
        EntrustUtils.logList(stockList, "mOfflineCapitalStocks");
    }

    public void saveSyncedEntrust() {
        // The synced key is built from the current account. Without one, it uses whatever
        // accountHolder and accountNo held before.
        if (account != null) {
            accountHolder = String.valueOf(account.getAccountType());
            accountNo = account.getAccount();
        }
        String entrustName = accountHolder + "_" + accountNo;
        // Stores the account fields from the chosen account-info row.
        OfflineAccountManager.getInstance().saveCapital(entrustBranch, entrustAccountNo, entrustMarketCode);
        // The record is marked with "1" flags and today's date.
        entrustInfo = new OfflineCapitalEntrust(entrustName, "1", OfflineAccountManager.getInstance().getCurrentDate(), accountNo, entrustAccountNo, "0", "1");
        // Saves a new record or updates an existing one with the same key, so repeat syncs do not
        // duplicate it.
        if (EntrustUtils.findEntrust(entrustName) == null) {
            EntrustUtils.saveEntrust(entrustInfo);
        } else {
            EntrustUtils.updateEntrust(entrustInfo);
        }
        // Records which entrust was synced and sets the stored offline state to 2.
        localStore.saveStringValue("hadTongbu_entrust_name", entrustName);
        localStore.releaseResources();
        localStore.saveIntValue("offline_capital_state", 2);
        localStore.releaseResources();
    }

    public void refreshEntrustInfo() {
        titleText.setText(entrustName);
        if (isAccountEntrust) {
            timeLabel.setText("持仓股创建于");
            entrustInfo = EntrustUtils.findEntrust(entrustName);
            // Manual entrusts take their available funds from the stored record.
            entrustAmount = entrustInfo.getKeyongzijin();
        } else {
            entrustInfo = EntrustUtils.findEntrust(fullEntrustName);
            // A synced key with no stored record logs and returns, leaving the title as the only
            // updated view.
            if (entrustInfo == null) {
                System.out.println("数据库获取当前券商失败");
                return;
            }

            timeLabel.setText("持仓股同步于");
            entrustAmount = entrustInfo.getKeyongzijin();
            // A synced record without funds shows "0.00".
            if (entrustAmount == null) {
                entrustAmount = "0.00";
            }
        }
        // The raw stored text is shown here. refreshSummary later replaces it with a formatted
        // value.
        availableBalanceText.setText(entrustAmount);
        timeValue.setText(entrustInfo.getTongbuTime());
    }

    // =========================================================================
    //  Response handling
    // =========================================================================

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (response == null) {
            return;
        }

        // Handle realtime quotes response
        if (response instanceof ResponsePacket) {
            ResponsePacket packet = (ResponsePacket) response;
            ResponsePacket.Payload payloadItem = packet.getPayload();
            // Only protocol 2955 replies carry quotes.
            if (payloadItem != null && payloadItem.protocol == 2955) {
                byte[] data = payloadItem.data;
                if (data != null) {
                    PacketReader in = new PacketReader(data);
                    // Reads the sub-type, skips two shorts and reads the record count.
                    int type = in.readUnsignedShort();
                    in.readUnsignedShort();
                    in.readUnsignedShort();
                    int fareLen = in.readUnsignedShort();
                    // Only type 107 records are parsed. Any other type still marks data as loaded
                    // and refreshes the summary.
                    if (type == 107) {
                        for (int i = 0; i < fareLen; ++i) {
                            OfflineCapital stock = new OfflineCapital();
                            // Each readFrom consumes one record from the reader. The parsed quote
                            // is merged into the matching stock.
                            stock.readFrom(in);
                            updateStock(stock);
                        }
                    }
                    in.close();
                    dataLoaded = true;
                    refreshSummary();
                }
            }
        }

        // Get current trade account
        account = TradeManager.getInstance().getCurrentAccount();

        // Handle account info response
        if (request == accountRequest) {
            TradeResponse2 r = (TradeResponse2) response;
            CryptoPacket tradePackage = r.getTradePack();
            // The rest runs only when the trade packet passes checkConnected.
            if (CryptoPacket.checkConnected(tradePackage, this)) {
                // Holdings are requested before this reply is parsed, and only while firstSync is
                // set.
                if (firstSync) {
                    requestHoldings();
                }
                firstSync = false;

                TradePacket tPk = TradePacket.parse(tradePackage.getPayload());
                boolean succeed = tPk.isSuccess();
                if (succeed) {
                    accountCount = tPk.getRowCount();
                } else {
                    String errorMsg = tPk.getErrorMessage();
                    Toast toast = Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // Picks the first row whose field "1415" is "1". With no such row, the loop ends
                // with i equal to the count.
                if (accountCount > 0) {
                    int i;
                    for (i = 0; i < accountCount; i++) {
                        String mainAccount = tPk.getField(i, "1415");
                        if (mainAccount != null) {
                            if (mainAccount.equals("1")) {
                                break;
                            }
                        }
                    }
                    // Fall back to the first row when no main account is marked
                    if (i >= accountCount) {
                        i = 0;
                    }
                    entrustAccountNo = tPk.getField(i, "1078");
                    entrustBranch = tPk.getField(i, "1087");
                    entrustMarketCode = tPk.getField(i, "1065");
                }
                // Runs even when the reply has no rows. The account fields then keep their earlier
                // values.
                saveSyncedEntrust();
            }
        }

        // Handle holdings response
        if (request == holdingRequest) {
            TradeResponse2 r = (TradeResponse2) response;
            CryptoPacket tradePackage = r.getTradePack();
            // A reply that fails checkConnected is dropped without a message.
            if (!CryptoPacket.checkConnected(tradePackage, this)) {
                return;
            }
            TradePacket tPk = TradePacket.parse(tradePackage.getPayload());
            boolean succeed = tPk.isSuccess();
            if (succeed) {
                entrustCount = tPk.getRowCount();
            } else {
                String errorMsg = tPk.getErrorMessage();
                Toast toast = Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            // The new protocol reads fixed field codes. The old one scans fieldCodes for each row.
            if (TradeUtils.isNewProtocol()) {
                String[][] fields = StockRequestFields.lookupCodeLists("11147");
                headerTitles = fields[0];
                fieldCodes = fields[1];
                // A missing code list is replaced by single empty entries.
                if (headerTitles == null || fieldCodes == null) {
                    headerTitles = new String[]{""};
                    fieldCodes = new String[]{""};
                }
                if (account != null) {
                    accountHolder = String.valueOf(account.getAccountType());
                    accountNo = account.getAccount();
                }
                String entrustName = accountHolder + "_" + accountNo;
                // Stored records for this key are deleted before inserting, so a sync replaces the
                // holdings instead of appending them.
                localStore.deleteOfflineCapitalByQuanshang(entrustName);
                localStore.releaseResources();

                if (entrustCount > 0) {
                    for (int j = 0; j < entrustCount; j++) {
                        stockCode = tPk.getField(j, "1036");
                        stockName = tPk.getField(j, "1037");
                        entrustPrice = tPk.getField(j, "1062");
                        marketType = tPk.getField(j, "1021");
                        availableAmount = tPk.getField(j, "1061");
                        profitOrLoss = tPk.getField(j, "1064");
                        entrustQuantity = tPk.getField(j, "1461");
                        // Quantity falls back to "1060" when "1461" is empty.
                        if (entrustQuantity == null || entrustQuantity.equals("")) {
                            entrustQuantity = tPk.getField(j, "1060");
                        }
                        if (marketType == null || marketType.equals("")) {
                            marketType = tPk.getField(j, "1004");
                        }
                        marketCode = Functions.getMarketCode(stockCode, marketType);
                        dealTime = tPk.getField(j, "1181");
                        String profit = OfflineAccountManager.getInstance().calculateProfit(profitOrLoss, entrustPrice, dealTime, entrustQuantity);
                        // Quantity and available quantity are parsed as floats and truncated. For
                        // example, "300.00" becomes 300.
                        lastStock = new OfflineCapital(entrustName, stockName, marketCode, entrustPrice, Float.valueOf(entrustQuantity).intValue(), Float.valueOf(availableAmount).intValue(), 1, profitOrLoss, profit);
                        localStore.insertOfflineCapital(lastStock);
                        localStore.saveIntValue("offline_capital_state", 2);
                    }
                    localStore.releaseResources();
                    // For one specific account holder name, available funds are computed from the
                    // reply and stored along with the fund details.
                    if (accountHolder.contains("湘财证券")) {
                        Double entrustAmount = OfflineAccountManager.getInstance().calculateAvailableFunds(tPk);
                        OfflineAccountManager.getInstance().saveCapital(entrustBranch, entrustAccountNo, String.valueOf(entrustAmount));
                        OfflineAccountManager.getInstance().saveFundDetails(String.valueOf(entrustMarketCode), tPk);
                    }
                }
                // Called even with zero rows, so a sync that returns nothing still ends with the
                // stored records for this key deleted and the screen reloaded.
                onAccountsSyncDone();
            } else {
                // On the old protocol, a reply with no rows leaves the stored records untouched.
                if (entrustCount > 0) {
                    int count = 0;
                    if (account != null) {
                        accountHolder = String.valueOf(account.getAccountType());
                        accountNo = account.getAccount();
                    }
                    String entrustName = accountHolder + "_" + accountNo;
                    localStore.deleteOfflineCapitalByQuanshang(entrustName);
                    localStore.releaseResources();

                    for (int j = 0; j < entrustCount; j++) {
                        // Each field code recognised in fieldCodes copies its value for row j,
                        // with null turned into "".
                        for (int i = 0; i < fieldCodes.length; i++) {
                            if (fieldCodes[i].equals("1036")) {
                                stockCode = tPk.getField(j, fieldCodes[i]) == null ? "" : tPk.getField(j, fieldCodes[i]);
                            }
                            if (fieldCodes[i].equals("1037")) {
                                stockName = tPk.getField(j, fieldCodes[i]) == null ? "" : tPk.getField(j, fieldCodes[i]);
                            }
                            if (fieldCodes[i].equals("1060")) {
                                entrustQuantity = tPk.getField(j, fieldCodes[i]) == null ? "" : tPk.getField(j, fieldCodes[i]);
                            }
                            if (fieldCodes[i].equals("1062")) {
                                entrustPrice = tPk.getField(j, fieldCodes[i]) == null ? "" : tPk.getField(j, fieldCodes[i]);
                            }
                            if (fieldCodes[i].equals("1021")) {
                                marketType = tPk.getField(j, fieldCodes[i]) == null ? "" : tPk.getField(j, fieldCodes[i]);
                                System.out.println("marketType   " + marketType);
                            }
                            if (fieldCodes[i].equals("1061")) {
                                availableAmount = tPk.getField(j, fieldCodes[i]) == null ? "" : tPk.getField(j, fieldCodes[i]);
                            }
                            if (fieldCodes[i].equals("1064")) {
                                profitOrLoss = tPk.getField(j, fieldCodes[i]) == null ? "" : tPk.getField(j, fieldCodes[i]);
                            }
                            if (fieldCodes[i].equals("1064")) {
                                profitOrLoss = tPk.getField(j, fieldCodes[i]) == null ? "" : tPk.getField(j, fieldCodes[i]);
                            }
                            if (fieldCodes[i].equals("1181")) {
                                dealTime = tPk.getField(j, fieldCodes[i]) == null ? "" : tPk.getField(j, fieldCodes[i]);
                            }
                            // The market type fallback to "1004" is checked on every pass of the
                            // inner loop.
                            if (marketType == null || marketType.equals("")) {
                                marketType = tPk.getField(j, "1004");
                            }
                        }
                        count++;
                        System.out.println("codeName = " + stockName + "count = " + count + "profitOrLoss = " + profitOrLoss);
                        // Builds, stores and counts one record per row, in the same way as the
                        // new-protocol path.
                        marketCode = Functions.getMarketCode(stockCode, marketType);
                        String profit = OfflineAccountManager.getInstance().calculateProfit(profitOrLoss, entrustPrice, dealTime, entrustQuantity);
                        lastStock = new OfflineCapital(entrustName, stockName, marketCode, entrustPrice, Float.valueOf(entrustQuantity).intValue(), Float.valueOf(availableAmount).intValue(), 1, profitOrLoss, profit);
                        localStore.insertOfflineCapital(lastStock);
                        localStore.saveIntValue("offline_capital_state", 2);
                        System.out.println(entrustName + "  持仓返回被插入数据库  " + stockName);
                    }
                    localStore.releaseResources();

                    if (accountHolder.contains("湘财证券")) {
                        Double entrustAmount = OfflineAccountManager.getInstance().calculateAvailableFunds(tPk);
                        OfflineAccountManager.getInstance().saveCapital(entrustBranch, entrustAccountNo, String.valueOf(entrustAmount));
                        OfflineAccountManager.getInstance().saveFundDetails(String.valueOf(entrustMarketCode), tPk);
                    }
                }
                // Reloads the screen after the old-protocol sync, whether or not any rows were
                // stored.
                onAccountsSyncDone();
            }
        }
    }

    /**
     * Set after a quote reply has been parsed and cleared by reloadEntrustStocks.
     * onAccountsSyncDone reads it.
     */
    private boolean dataLoaded = false;

    public void updateStock(OfflineCapital stock) {
        // A null quote is ignored.
        if (stock != null) {
            for (int i = 0; i < stockList.size(); i++) {
                OfflineCapital localStock = stockList.get(i);
                // Quote data is merged into the first stock with the same code. A quote for a code
                // not in the list is dropped.
                if (localStock.getCode().equals(stock.getCode())) {
                    localStock.merge(stock);
                    break;
                }
            }
        } else {
            return;
        }
    }

}
