/*
 * Shows a paged list of action and declaration records for one stock account, with four radio tabs
 * that each select a business code. Tab H63 queries through requestHistoryList (packet 12816); the
 * other tabs query through requestDeclareList (packet 12818, which also carries the code).
 * handleResponse keeps a reply only if its tag equals the current businessCode, then writes the
 * rows into both the table and the card list at pageOffset. resetPaging, the table's loadingDown,
 * the list's pull-up and handleResponse share pageOffset, pageSize, loadedCount, totalRecords and
 * hasMoreRecords. The first load waits for the first pre-draw, which reads the account from the
 * intent. A row's action button either opens a declare screen or returns the row with result code
 * 100.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.ggtnew.BehaviorDeclareNew;
import com.android.dazhihui.ui.delegate.screen.ggtnew.FieldMap;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Serves as its own header's click and title callback, so DzhHeader calls OnChildClick,
 * createTitleObj and getTitle on this activity.
 */
public class BehaviorInfo extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Parallel to fieldKeys: header i is shown for the value stored under fieldKeys[i]. Both are
     * replaced together by loadHistoryColumns or loadDeclareColumns.
     */
    private String[] headers;
    private String[] fieldKeys;
    private EditText codeInput; //股票代码
    private TableLayoutGroup table;
    private QueryListAdapter adapter;
    private ListView listView;

    private RadioButton tabButton1, tabButton2;
    private RadioButton tabButton3, tabButton4;

    private LinearLayout timePickerLayout;
    private View dividerLine;

    /**
     * 20 for a fresh first page and 10 for each later page. It is sent as the row count of the
     * next request and compared with the returned row count to guess whether more pages exist.
     */
    private int pageSize = 20;
    /**
     * The offset where the card list's next pull-up page starts, kept apart from the table's own
     * offset. resetPaging sets it back to 20 to match the first page size.
     */
    protected int loadedCount = 20;
    /**
     * The start offset of the request in flight. handleResponse also uses it as the position where
     * the returned rows are inserted.
     */
    private int pageOffset = 0;

    private String stockCode; //股票代码
    private int marketType;
    private String accountType;
    private String accountCode;
    private String businessCode;

    private String startDate = "";
    private String endDate = "";

    /**
     * Set to -1 until a response reports a total in field 1289. While it is -1, paging relies on
     * hasMoreRecords; otherwise it compares offsets against this total.
     */
    protected int totalRecords = -1;
    protected int rowCount = 0;
    /**
     * Makes the pre-draw listener run readIntentExtras only once, although that listener fires
     * before every frame.
     */
    private boolean initialized = false;

    private ViewMode viewMode = ViewMode.ORIGINAL;
    private DzhHeader header;

    private DzhRefreshListView refreshList;

    private boolean hasMoreRecords;
    private TradeRequest historyRequest;

    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private TextView startDateText;
    private TextView endDateText;
    private Button queryButton;
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    /**
     * Set by the table's row click listener.
     */
    private TableLayoutGroup.TableRow2 selectedRow;
    private int selectedRowIndex;
    private TradeRequest declareRequest;

    //处理标签切换
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                return;
            }
            // Clears rows from the previous tab before the new columns and query, so pages from
            // different business codes never mix. loadDeclareColumns runs for every tab, and the
            // H63 branch then overrides it with the history columns.
            resetPaging();
            loadDeclareColumns();
            int id = buttonView.getId();
            if (id == R.id.behavior_bt1) {
                // businessCode must be set before the request, because the request is tagged with
                // it and handleResponse drops any reply whose tag differs.
                businessCode = "H66";
                requestDeclareList();
            } else if (id == R.id.behavior_bt2) {
                businessCode = "H63"; //申报历史
                loadHistoryColumns();
                requestHistoryList();
            } else if (id == R.id.behavior_bt3) {
                businessCode = "H65";
                requestDeclareList();
            } else if (id == R.id.behavior_bt4) {
                businessCode = "H64";
                requestDeclareList();
            }
        }
    };

    /**
     * Runs after initViews because the tab buttons are only looked up there. The five-character
     * limit matches the length at which the text watcher starts a query.
     */
    private void setupCodeInputAndTabs() {
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        codeInput.setHint("请输入证券代码");
        codeInput.setHintTextColor(Color.GRAY);
        tabButton1.setOnCheckedChangeListener(checkedListener);
        tabButton2.setOnCheckedChangeListener(checkedListener);
        tabButton3.setOnCheckedChangeListener(checkedListener);
        tabButton4.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Empties both the table and the card adapter and restores first-page sizes. totalRecords and
     * hasMoreRecords are left for the next response to overwrite.
     */
    private void resetPaging() {
        adapter.clear();
        table.clearData();
        pageOffset = 0;
        pageSize = 20;
        loadedCount = 20;
        table.postInvalidate();
    }

    //请求历史行为信息列表
    private void requestHistoryList() {
        // A missing account ends the query with a toast. When AppConfig.getFlag() is 8653, the
        // query goes ahead with empty strings instead, which also keeps accountType.equals("21")
        // below from running on null.
        if (accountType == null || accountCode == null) {
            if (8653 != AppConfig.getFlag()) {
                showShortToast("没有股东账号，无法完成搜索。");
                return;
            }
            accountType = (accountType == null ? "" : accountType);
            accountCode = (accountCode == null ? "" : accountCode);
        }
        // Only checked when the date strip is shown; without it both dates stay "" and are sent
        // empty. Both dates are eight-digit yyyymmdd strings, so string order matches date order
        // and compareTo is enough.
        if (timePickerLayout.getVisibility() == View.VISIBLE) {
            if (startDate.compareTo(endDate) > 0) {
                promptTrade("　　起始日期不能比结束日期晚。");
                return;
            }
        }
        // Any code that is not exactly five characters is sent as "", so a partly typed code
        // returns records for all codes.
        stockCode = codeInput.getText().toString();
        if (stockCode == null || stockCode.length() != 5) {
            stockCode = "";
        }
        TradePacket tp = TradeUtils.createPacket("12816");
        tp.setString("1021", accountType);
        tp.setString("1019", accountCode);

        tp.setString("1036", stockCode);
        // pageOffset and pageSize come from resetPaging for a fresh query, or from a paging
        // callback for a follow-on page.
        tp.setInt("1206", pageOffset); //偏移起始位置
        tp.setInt("1277", pageSize); //数据条数
        tp.setString("1022", startDate);
        tp.setString("1023", endDate);
        tp.setString("2315", "3");

        // Sends 1 when accountType is "21" and 0 for every other type, including the "" fallback.
        applyAccountFlag(accountType.equals("21") ? 1 : 0, tp);
        CryptoPacket[] rps = new CryptoPacket[]{new CryptoPacket(tp.toBytes())};
        // Kept in a field so handleResponse, handleTimeout and netException can tell this screen's
        // replies apart. The "H63" tag is matched against businessCode when the reply arrives.
        historyRequest = new TradeRequest(rps);
        historyRequest.setTag("H63");
        registRequestListener(historyRequest);
        sendRequest(historyRequest);
    }

    //证券行为和其他申报
    private void requestDeclareList() {
        // Same checks and paging fields as requestHistoryList, but uses packet 12818 and adds
        // businessCode as field 1738.
        if (accountType == null || accountCode == null) {
            if (8653 != AppConfig.getFlag()) {
                showShortToast("没有股东账号，无法完成搜索。");
                return;
            }
            accountType = (accountType == null ? "" : accountType);
            accountCode = (accountCode == null ? "" : accountCode);
        }
        if (timePickerLayout.getVisibility() == View.VISIBLE) {
            if (startDate.compareTo(endDate) > 0) {
                promptTrade("　　起始日期不能比结束日期晚。");
                return;
            }
        }
        stockCode = codeInput.getText().toString();
        if (stockCode == null || stockCode.length() != 5) {
            stockCode = "";
        }
        TradePacket tp = TradeUtils.createPacket("12818");
        tp.setString("1021", accountType);
        tp.setString("1019", accountCode);

        tp.setString("1036", stockCode);
        tp.setInt("1206", pageOffset); //偏移起始位置
        tp.setInt("1277", pageSize); //数据条数
        tp.setString("1022", startDate);
        tp.setString("1023", endDate);

        tp.setString("1738", businessCode);
        tp.setString("2315", "3");

        applyAccountFlag(accountType.equals("21") ? 1 : 0, tp);
        CryptoPacket[] rps = new CryptoPacket[]{new CryptoPacket(tp.toBytes())};
        declareRequest = new TradeRequest(rps);
        // Tagged with the business code at send time, so a reply that arrives after the user
        // switched tabs no longer matches businessCode and is dropped.
        declareRequest.setTag(businessCode);
        registRequestListener(declareRequest);
        sendTradeRequest(declareRequest, true);
    }

    //----------------------------日期选择相关---------------------------------------
    //设置日期范围显示的文本
    private void updateDateRangeText() {
        // Needs startDate and endDate as eight-character yyyymmdd strings. Each part goes through
        // parseInt, so a month "05" is shown as 5, without the leading zero.
        dateRangeLayout.setVisibility(View.VISIBLE);
        int startYear = Integer.parseInt(startDate.substring(0, 4));
        int startMonth = Integer.parseInt(startDate.substring(4, 6));
        int startDay = Integer.parseInt(startDate.substring(6, 8));

        int endYear = Integer.parseInt(endDate.substring(0, 4));
        int endMonth = Integer.parseInt(endDate.substring(4, 6));
        int endDay = Integer.parseInt(endDate.substring(6, 8));
        dateRangeText.setText(startYear + "年" + startMonth + "月" + startDay + "日——" + endYear + "年" + endMonth + "月" + endDay + "日");
    }

    @SuppressLint("ResourceAsColor")
    private void updateDateRangeView() {
        int startYear1 = Integer.parseInt(startDate.substring(0, 4));
        int startMonth1 = Integer.parseInt(startDate.substring(4, 6));
        int startDay1 = Integer.parseInt(startDate.substring(6, 8));

        int endYear1 = Integer.parseInt(endDate.substring(0, 4));
        int endMonth1 = Integer.parseInt(endDate.substring(4, 6));
        int endDay1 = Integer.parseInt(endDate.substring(6, 8));

        dateRangeText.setText(startYear1 + "年" + startMonth1 + "月" + startDay1 + "日——" + endYear1 + "年" + endMonth1 + "月" + endDay1 + "日");
        dateRangeLayout.setVisibility(View.VISIBLE);
        weekTab.setBackgroundResource(0);
        weekTab.setTextColor(R.color.fundtxtcolor);
        oneMonthTab.setBackgroundResource(0);
        oneMonthTab.setTextColor(R.color.fundtxtcolor);
        threeMonthTab.setBackgroundResource(0);
        threeMonthTab.setTextColor(R.color.fundtxtcolor);
    }

    //加载历史请求可用栏位
    private void loadHistoryColumns() {
        // lookupCodeLists returns headers in row 0 and field keys in row 1. The adapter is rebuilt
        // because it holds its own copy of the columns.
        String[][] columns = StockRequestFields.lookupCodeLists("12817");
        headers = columns[0];
        fieldKeys = columns[1];
        table.setHeaderColumn(headers);
        table.postInvalidate();
        setupAdapter();
    }

    /**
     * Column set for every tab other than H63. The adapter is rebuilt here too, which drops any
     * cards already shown.
     */
    private void loadDeclareColumns() {
        String[][] columns = StockRequestFields.lookupCodeLists("12819");
        headers = columns[0];
        fieldKeys = columns[1];
        table.setHeaderColumn(headers);
        table.postInvalidate();
        setupAdapter();
    }

    @Override
    public boolean OnChildClick(View v) {
        // The header tags its buttons: 0 closes the screen and 2 toggles the layout. 1 minus the
        // current value flips 0 to 1 and 1 to 0. The mode is then read back from the config, and
        // the icon is chosen to show the other layout.
        int id = (int) v.getTag();
        if (id == 0) {
            finish();
        } else if (id == 2) {
            com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - viewMode.getValue());
            viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
            if (viewMode == ViewMode.ORIGINAL) {
                header.setMoreImage(this.getResources().getDrawable(R.drawable.card));
            } else {
                header.setMoreImage(this.getResources().getDrawable(R.drawable.list));
            }
            applyViewMode(viewMode);
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // Flag 8615 gets a different title text; every other flag uses the same one.
        String title = (AppConfig.getFlag() == 8615 ? "公司通知信息" : "公司行为信息");
        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket tp = ((TradeResponse2) response).getTradePack();
        refreshList.onRefreshComplete(true);
        if (CryptoPacket.checkConnected(tp, this)) {
            if (request != historyRequest && request != declareRequest) {
                return;
            }

            TradePacket inpacket = TradePacket.parse(tp.getPayload());

            if (!inpacket.isSuccess()) {
                promptTrade(inpacket.getMessage());
                return;
            }

            if (request.getTag().toString().equals(businessCode)) {

                // A page with no rows clears hasMoreRecords, so later pull-ups and table loading
                // stop asking.
                this.rowCount = inpacket.getRowCount();
                if (rowCount == 0) {
                    hasMoreRecords = false;
                }
                // The empty-record background is shown only when nothing has been loaded at all.
                // An empty later page leaves the rows already shown in place.
                if (rowCount == 0 && table.getDataModel().size() <= 0) {
                    table.setBackgroundResource(R.drawable.norecord);
                    listView.setBackgroundResource(R.drawable.norecord);
                    return;
                } else {
                    table.setBackgroundResource(R.drawable.white_shadow_bg);
                    listView.setBackgroundColor(getResources().getColor(R.color.white));
                }

                List<TableLayoutGroup.TableRow2> rows = new ArrayList<TableLayoutGroup.TableRow2>();
                // Holds one color array per returned row and is handed to the card adapter, so
                // both views color each row alike.
                int[][] colorChart = new int[this.rowCount][];

                int columnIndex;
                if (this.rowCount > 0) {
                    // If the server gives no total (-1), a full page implies more records may
                    // follow. For example, a first page asked for with pageSize 20 that returns 20
                    // rows sets hasMoreRecords; one that returns 7 clears it.
                    totalRecords = inpacket.getInt("1289");
                    if (totalRecords == -1) {
                        if (rowCount == pageSize) { //有可能有更多记录，等待下次刷新
                            hasMoreRecords = true;
                        } else { //当前最后一页
                            hasMoreRecords = false;
                        }
                    }
                    // Each cell is read by its field key and trimmed. A read that throws becomes
                    // "-", and every value, "-" included, then goes through
                    // TradeUtils.formatValue.
                    for (int i = 0; i < this.rowCount; i++) {
                        TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                        String[] rowData = new String[headers.length];
                        int[] colors = new int[headers.length];

                        for (columnIndex = 0; columnIndex < headers.length; columnIndex++) {
                            try {
                                rowData[columnIndex] = inpacket.getString(i, this.fieldKeys[columnIndex]).trim();
                            } catch (Exception e) {
                                rowData[columnIndex] = "-";
                            }
                            rowData[columnIndex] = TradeUtils.formatValue(fieldKeys[columnIndex], rowData[columnIndex]);
                            colors[columnIndex] = this.getResources().getColor(R.color.list_header_text_color);

                        }
                        row.data = rowData;
                        row.colors = colors;
                        rows.add(row);
                        colorChart[i] = colors;
                    }

                    // The same pageOffset places the rows in the saved data, the table and the
                    // card adapter, so all three stay in line as pages are appended.
                    saveRowData(inpacket, pageOffset);
                    table.refreshData(rows, pageOffset);
                    adapter.setRowColors(colorChart);
                    adapter.appendItems(inpacket, pageOffset);
                }
            }
        }
    }

    /**
     * Only this screen's two requests end the pull-up spinner here; other timeouts are left to the
     * base class.
     */
    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        if (request == historyRequest || request == declareRequest) {
            refreshList.onRefreshComplete(true);
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.hgt_behaviorinfo_layout); //行为信息页面
        initViews();
        setupCodeInputAndTabs();
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        super.netException(request, exception);
        if (request == historyRequest || request == declareRequest) {
            refreshList.onRefreshComplete(true);
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 comes from the date selection screen started with request code 1 by the
        // calendar icon. Its dash-separated dates are turned into yyyymmdd before the new range is
        // shown and queried.
        if (resultCode == 1) { // 返回日期范围
            rangeIndex = -1;

            Bundle bd = data.getExtras();
            if (bd != null) {
                String sDate = bd.getString("startdate");
                String eDate = bd.getString("enddate");
                startDate = toCompactDate(sDate);
                endDate = toCompactDate(eDate);
                updateDateRangeView();
                reloadData();
            }
        }
    }

    /**
     * Hides the keyboard and restarts paging from offset 0, then queries for whichever tab is
     * active. The columns are left as they are.
     */
    private void submitQuery() {
        stockCode = codeInput.getText().toString();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        resetPaging();
        if (businessCode.equals("H63")) { //历史申报
            requestHistoryList();
        } else {
            requestDeclareList();
        }
    }


    //初始化页面控件
    private void initViews() {
        header = (DzhHeader) this.findViewById(R.id.behaviorInfo_mainmenu_upbar);
        header.setup(this, this);
        tabButton1 = (RadioButton) findViewById(R.id.behavior_bt1);
        tabButton2 = (RadioButton) findViewById(R.id.behavior_bt2);
        tabButton3 = (RadioButton) findViewById(R.id.behavior_bt3);
        tabButton4 = (RadioButton) findViewById(R.id.behavior_bt4);
        dividerLine = findViewById(R.id.behaviorInfo_line);
        dividerLine.setVisibility(View.VISIBLE);
        codeInput = (EditText) findViewById(R.id.behaviorInfo_inputCodeEdt);
        timePickerLayout = (LinearLayout) findViewById(R.id.timePickerLayout);
        if (AppConfig.getFlag() == 8661) {
            timePickerLayout.setVisibility(View.VISIBLE);
            setupQuickDateTabs();
        } else if (AppConfig.getFlag() == 8615) {
            //公司通知信息
            timePickerLayout.setVisibility(View.VISIBLE);
            setupDatePickerLayout();
            // queryButton exists only after setupDatePickerLayout has inflated it, so this line
            // must follow that call.
            queryButton.setVisibility(View.GONE);
        } else if (AppConfig.getFlag() == 8677 || AppConfig.getFlag() == 8606 || AppConfig.getFlag() == 8646) {
            timePickerLayout.setVisibility(View.VISIBLE);
            setupQuickDateTabs();
        }

        table = (TableLayoutGroup) findViewById(R.id.behaviorInfo_framelayout);
        refreshList = (DzhRefreshListView) findViewById(R.id.cardlist_listview);
        table.setHeaderColumn(headers);
        table.setPullDownLoading(false);
        table.setColumnClickable(null);
        table.setContinuousLoading(true);
        table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        table.setDrawHeaderSeparateLine(false);
        table.setHeaderTextColor(getResources().getColor(R.color.gray));
        table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        table.setLeftPadding(25);
        table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        // offset is the number of rows the table already holds, and each later page asks for 10.
        // With a total of 35, offset 20 requests rows 20 to 29, and offset 40 (at or above 35)
        // just ends loading.
        table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingDown(int offset) {
                if (totalRecords == -1) {
                    if (hasMoreRecords) { //如果有记录但是没有结束
                        pageSize = 10;
                        pageOffset = offset;
                        if (businessCode.equals("H63")) {
                            requestHistoryList();
                        } else {
                            requestDeclareList();
                        }
                    } else {
                        table.finishLoading(); //已经是最后一页
                    }
                } else {
                    if (offset >= totalRecords) {
                        table.finishLoading(); //完成数据加载
                    } else {
                        pageSize = 10;
                        pageOffset = offset;
                        if (businessCode.equals("H63")) {
                            requestHistoryList();
                        } else {
                            requestDeclareList();
                        }
                    }
                }
            }

            @Override
            public void loadingUp() {
                // Pulling down on the table reloads the first 20 rows from offset 0 for the active
                // tab.
                pageSize = 20;
                pageOffset = 0;
                if (businessCode.equals("H63")) {
                    requestHistoryList();
                } else {
                    requestDeclareList();
                }
            }
        });

        table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int columnIndex, int headerIndex) {

            }

            @Override
            public void onTableHeaderClick(int headerIndex) {

            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {

            }

            // Only records the clicked row and its index; opening a record goes through the card
            // list's action button in setupAdapter.
            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 row, int rowIndex) {
                selectedRowIndex = rowIndex;
                selectedRow = row;
            }
        });

        // Defers readIntentExtras until the first frame is about to be drawn. The listener stays
        // registered, but the initialized flag makes its body run once. Returning true lets every
        // frame draw.
        dividerLine.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (!initialized) {
                            pageSize = 20;
                            initialized = true;
                            readIntentExtras();
                        }
                        return true;
                    }
                });
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The keyboard's search key runs the same query as the query button. Returning
                // false leaves the key to the default editor handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitQuery();
                }
                return false;
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reaching exactly five characters starts a query, with the columns reloaded for
                // the active tab. It also fires when readIntentExtras fills in a five-character
                // code, which is why businessCode must already be set there.
                if (s.length() == 5) {
                    stockCode = s.toString();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                    resetPaging();
                    if (businessCode.equals("H63")) { //历史申报
                        loadHistoryColumns();
                        requestHistoryList();
                    } else {
                        loadDeclareColumns();
                        requestDeclareList();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Reads the market, account and code passed by the caller. Market 1 relabels the tabs, and
     * hides tab 3 unless AppConfig.getGtFlag() is 10 or 11.
     */
    private void readIntentExtras() {
        Bundle bd = this.getIntent().getExtras();
        marketType = bd.getInt("sh_sz_type");
        accountType = bd.getString("AccountType");
        accountCode = bd.getString("AccountCode");
        if (marketType == 1) { //沪
            if ((AppConfig.getGtFlag() == 10) || (AppConfig.getGtFlag() == 11)) {
                tabButton1.setText("红利选择权");
                tabButton2.setText("收购保管");
                tabButton3.setText("供股申报");
                tabButton4.setText("公开配售");

            } else {
                tabButton3.setVisibility(View.GONE);
                tabButton1.setText("红利选择权");
                tabButton2.setText("收购保管");
                tabButton4.setText("配股认购");
            }
        }

        // Set before setText below, because the text watcher that setText fires reads businessCode
        // to pick the query.
        businessCode = "H66";
        stockCode = bd.getString("code"); //股票代码
        // Must run before loadDeclareColumns, because setupAdapter binds to the listView that
        // setupRefreshList looks up.
        setupRefreshList();
        applyViewMode(ViewMode.ORIGINAL);
        loadDeclareColumns();
        // A five-character code is put in the box, and its text watcher sends the first query. The
        // block below queries directly only when the code is missing or shorter, so the first page
        // is not requested twice.
        if (stockCode != null && stockCode.length() == 5) {
            codeInput.setText(stockCode);
            codeInput.setSelection(codeInput.getText().length());
        }

        if (stockCode == null || stockCode.length() < 5) {
            if (businessCode.equals("H63")) { //历史申报
                loadHistoryColumns();
                requestHistoryList();
            } else {
                loadDeclareColumns();
                requestDeclareList();
            }
        }
    }

    /**
     * Builds a new card adapter for the current headers and fieldKeys and binds it to the list.
     * Each card's action button opens the record through openRecordDetail.
     */
    private void setupAdapter() {
        adapter = new QueryListAdapter(this);
        adapter.setColumns(headers, fieldKeys);
        adapter.setQueryType(10);
        adapter.setIconResId(R.drawable.btn_shenbao);
        listView.setAdapter(adapter);
        adapter.setOnActionClickListener(new QueryListAdapter.ActionClickListener() {
            @Override
            public void onActionClick(DataRow dataRow, String[] headers,
                                      String[] keys) {
                openRecordDetail(dataRow);
            }
        });
    }

    /**
     * Pull-up paging for the card list uses loadedCount rather than an offset from the view. After
     * a 20-row first page, a pull asks for offset 20 and moves loadedCount to 30. When nothing
     * more is expected, the spinner is stopped after 100 ms without sending a request.
     */
    private void setupRefreshList() {
        refreshList.setScrollingWhileRefreshingEnabled(true);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (totalRecords == -1) {
                    if (hasMoreRecords) { //如果有记录但是没有结束
                        pageSize = 10;
                        pageOffset = loadedCount;
                        loadedCount = loadedCount + pageSize;
                        if (businessCode.equals("H63")) {
                            requestHistoryList();
                        } else {
                            requestDeclareList();
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                refreshList.onRefreshComplete(true);
                            }
                        }, 100);
                    }
                } else {
                    if (loadedCount < totalRecords) {
                        pageSize = 10;
                        pageOffset = loadedCount;
                        loadedCount = loadedCount + pageSize;
                        if (businessCode.equals("H63")) {
                            requestHistoryList();
                        } else {
                            requestDeclareList();
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                refreshList.onRefreshComplete(true);
                            }
                        }, 100);
                    }
                }
            }
        });
        // listView is the list inside the pull-to-refresh view and is the one every adapter is
        // bound to.
        listView = (ListView) refreshList.getRefreshableView();
    }

    /**
     * 公司通知信息的日期选择
     */

    private void setupDatePickerLayout() {
        View dateLayout = LayoutInflater.from(this)
                .inflate(R.layout.trade_base_history_query_layout, timePickerLayout);
        startDateLayout = (LinearLayout) dateLayout.findViewById(R.id.ll_start_date);
        endDateLayout = (LinearLayout) dateLayout.findViewById(R.id.ll_end_date);
        startDateText = (TextView) dateLayout.findViewById(R.id.tv_start_date);
        endDateText = (TextView) dateLayout.findViewById(R.id.tv_end_date);
        queryButton = (Button) dateLayout.findViewById(R.id.btn_query);
        startDate = TradeUtils.getDate(-6);
        startYear = Integer.parseInt(startDate.substring(0, 4));
        startMonth = Integer.parseInt(startDate.substring(4, 6));
        startDay = Integer.parseInt(startDate.substring(6, 8));
        startDateText.setText(startYear + "-" + startMonth + "-" + startDay);
        endDate = TradeUtils.getDate(0);
        endYear = Integer.parseInt(endDate.substring(0, 4));
        endMonth = Integer.parseInt(endDate.substring(4, 6));
        endDay = Integer.parseInt(endDate.substring(6, 8));
        endDateText.setText(endYear + "-" + endMonth + "-" + endDay);
        queryButton.setOnClickListener(clickListener);
        startDateLayout.setOnClickListener(clickListener);
        endDateLayout.setOnClickListener(clickListener);
    }

    private TextView weekTab;
    private TextView oneMonthTab;
    private TextView threeMonthTab;

    private LinearLayout dateRangeLayout;
    private TextView dateRangeText;
    /**
     * 0, 1 or 2 for the highlighted quick tab (week, one month, three months) and -1 when a custom
     * range is in use. Tapping the tab that is already selected does nothing.
     */
    int rangeIndex = -1;

    private ImageView calendarButton;

    private void setupQuickDateTabs() {
        View dateLayout = LayoutInflater.from(this).inflate(R.layout.fund_trade_search_layout, timePickerLayout);
        weekTab = (TextView) dateLayout.findViewById(R.id.week);
        oneMonthTab = (TextView) dateLayout.findViewById(R.id.one_month);
        threeMonthTab = (TextView) dateLayout.findViewById(R.id.three_month);
        DateRangeClickListener dateRangeClickListener = new DateRangeClickListener();
        weekTab.setOnClickListener(dateRangeClickListener);
        oneMonthTab.setOnClickListener(dateRangeClickListener);
        threeMonthTab.setOnClickListener(dateRangeClickListener);
        calendarButton = (ImageView) dateLayout.findViewById(R.id.img_date);
        calendarButton.setOnClickListener(clickListener);
        dateRangeLayout = (LinearLayout) dateLayout.findViewById(R.id.ll_date);
        dateRangeText = (TextView) dateLayout.findViewById(R.id.date_show_tv);
        startDate = TradeUtils.getDate(-6);
        endDate = TradeUtils.getDate(0);
        rangeIndex = 0;
        weekTab.setBackgroundResource(R.drawable.card_item_history_date_left);
        weekTab.setTextColor(Color.WHITE);
        updateDateRangeText();
    }

    /**
     * A nonzero value replaces the default day offset (-6, -30 or -90) passed to
     * TradeUtils.getDate for that tab.
     */
    private int weekOffset = 0;
    private int monthOffset = 0;
    private int threeMonthOffset = 0;

    /**
     * Each quick tab sets startDate from its offset and endDate from getDate(0), then moves the
     * highlight and re-queries. Setting rangeIndex before reloadData lets a second tap on the same
     * tab return early.
     */
    class DateRangeClickListener implements View.OnClickListener {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.week:
                    if (rangeIndex == 0) {
                        return;
                    }
                    if (weekOffset != 0) {
                        startDate = TradeUtils.getDate(weekOffset);
                    } else {
                        startDate = TradeUtils.getDate(-6);
                    }
                    endDate = TradeUtils.getDate(0);
                    updateDateRangeText();
                    weekTab.setBackgroundResource(R.drawable.card_item_history_date_left);
                    weekTab.setTextColor(Color.WHITE);
                    oneMonthTab.setBackgroundResource(0);
                    oneMonthTab.setTextColor(R.color.card_item_date_bg);
                    threeMonthTab.setBackgroundResource(0);
                    threeMonthTab.setTextColor(R.color.card_item_date_bg);
                    rangeIndex = 0;
                    reloadData();
                    return;
                case R.id.one_month:
                    if (rangeIndex == 1) {
                        return;
                    }
                    if (monthOffset != 0) {
                        startDate = TradeUtils.getDate(monthOffset);
                    } else {
                        startDate = TradeUtils.getDate(-30);
                    }
                    endDate = TradeUtils.getDate(0);
                    updateDateRangeText();
                    oneMonthTab.setBackgroundResource(R.drawable.card_item_history_date_selector);
                    oneMonthTab.setTextColor(Color.WHITE);
                    weekTab.setBackgroundResource(0);
                    weekTab.setTextColor(R.color.card_item_date_bg);
                    threeMonthTab.setBackgroundResource(0);
                    threeMonthTab.setTextColor(R.color.card_item_date_bg);
                    rangeIndex = 1;
                    reloadData();
                    return;
                case R.id.three_month:
                    if (rangeIndex == 2) {
                        return;
                    }
                    if (threeMonthOffset != 0) {
                        startDate = TradeUtils.getDate(threeMonthOffset);
                    } else {
                        startDate = TradeUtils.getDate(-90);
                    }
                    endDate = TradeUtils.getDate(0);
                    updateDateRangeText();
                    threeMonthTab.setBackgroundResource(R.drawable.card_item_history_date_right);
                    threeMonthTab.setTextColor(Color.WHITE);
                    weekTab.setBackgroundResource(0);
                    weekTab.setTextColor(R.color.card_item_date_bg);
                    oneMonthTab.setBackgroundResource(0);
                    oneMonthTab.setTextColor(R.color.card_item_date_bg);
                    rangeIndex = 2;
                    reloadData();
                    return;
            }
        }
    }

    /**
     * Public entry that re-runs the current query from the first page.
     */
    public void reloadData() {
        submitQuery();
    }

    /**
     * 将日期转换为请求需要的格式
     *
     * @param datetime 日期
     * @return 形为yyyymmdd的字符串
     */
    private String toCompactDate(String datetime) {
        String[] dateArray = datetime.split("-");
        int date = Functions.toInt(dateArray[0]) * 10000 + Functions.toInt(dateArray[1]) * 100 + Functions.toInt(dateArray[2]);
        return String.valueOf(date);
    }

    //-------------------------日期选择相关结束-----------------------------------------

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_query:
                    BehaviorInfo.this.submitQuery();
                    break;
                case R.id.ll_start_date:
                    new DatePickerDialog(BehaviorInfo.this, 3, startDateListener, startYear, startMonth - 1, startDay).show();
                    break;
                case R.id.ll_end_date:
                    new DatePickerDialog(BehaviorInfo.this, 3, endDateListener, endYear, endMonth - 1, endDay).show();
                    break;
                case R.id.img_date:
                    // The selected range comes back through onActivityResult with result code 1,
                    // where it is converted back to yyyymmdd.
                    Intent it = new Intent();
                    it.setClass(BehaviorInfo.this, HistoryDateSelecteActivity.class);
                    it.putExtra("parm_sDate", DataUtils.formatDateShort(startDate));
                    it.putExtra("parm_eDate", DataUtils.formatDateShort(endDate));
                    BehaviorInfo.this.startActivityForResult(it, 1);
                    break;
            }
        }
    };

    /**
     * Turns the picker's zero-based month into one-based and rebuilds startDate as y*10000 + m*100
     * + d. It does not query; the new date is used by the next query.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int y, int m, int d) {
            startYear = y;
            startMonth = m + 1;
            startDay = d;
            startDateText.setText(startYear + "-" + startMonth + "-" + startDay);
            startDate = (startYear * 10000 + startMonth * 100 + startDay) + "";
        }
    };

    /**
     * Same conversion as startDateListener, for endDate.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int y, int m, int d) {
            endYear = y;
            endMonth = m + 1;
            endDay = d;
            endDateText.setText(endYear + "-" + endMonth + "-" + endDay);
            endDate = (endYear * 10000 + endMonth * 100 + endDay) + "";
        }
    };

    /**
     * Reads code, name, action code and business type from the record's field table. A row with no
     * business type falls back to the active tab's businessCode.
     */
    public void openRecordDetail(DataRow record) {
        Hashtable<String, String> h = record.getData();

        String stockCode = Functions.nonNull(h.get("1036")); //证券代码
        String stockName = Functions.nonNull(h.get("1037")); //证券名称
        String behaviorCode = Functions.nonNull(h.get("6034")); //行为代码
        String bussType = Functions.nonNull(h.get("1738")); //业务类型
        if (bussType.equals("")) {
            bussType = businessCode;
        }
        // When the new declare flow is on, every field of the row plus the current column arrays
        // go to BehaviorDeclareNew. Otherwise code, action code and business type go back to the
        // caller with result code 100, and this screen closes.
        if (AppConfig.isNewDeclareEnabled()) {
            Bundle bd = new Bundle();
            bd.putInt("sh_sz_type", marketType);
            bd.putString("code", stockCode); //股票代码
            bd.putString("name", stockName); //股票名称
            bd.putString("behaviorCode", behaviorCode); //行为代码
            bd.putString("bussType", bussType); //业务类型

            FieldMap fm = new FieldMap();
            fm.setFields(h);
            bd.putSerializable("keymap", fm);

            bd.putStringArray("headers", headers);
            bd.putStringArray("fields", fieldKeys);
            startScreen(BehaviorDeclareNew.class, bd);
        } else {
            Intent it = new Intent();
            it.putExtra("code", stockCode);
            it.putExtra("behaviorCode", behaviorCode);
            it.putExtra("bussType", bussType);
            setResult(100, it);
            finish();
        }
    }

    /**
     * ORIGINAL shows the card list and hides the table; any other mode does the reverse. The null
     * checks allow calls before the views are looked up.
     */
    public void applyViewMode(ViewMode viewMode) {
        if (viewMode == ViewMode.ORIGINAL) {
            if (table != null) {// 设置表格
                table.setVisibility(View.GONE);
            }
            if (refreshList != null) {
                refreshList.setVisibility(View.VISIBLE);
            }
        } else {
            if (table != null) {// 设置表格
                table.setVisibility(View.VISIBLE);
            }
            if (refreshList != null) {
                refreshList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onOptionMenuSelect(int index) {

    }

    /**
     * Returns true so touches that no child view handles are consumed by the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /** 字段6738：沪港通为0，深港通为1 */
    private void applyAccountFlag(int type, TradePacket packet) {
        packet.putInt("6738", type);
    }
}
