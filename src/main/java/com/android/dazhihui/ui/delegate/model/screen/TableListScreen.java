/*
 * Runs paged trade queries and shows each reply both in a TableLayoutGroup and in a
 * pull-to-refresh list backed by a QueryListAdapter. onCreateView sets things up in a fixed order:
 * it loads the column set for the function id, binds views, runs the subclass hooks (initColumns
 * among them), may move identifying columns to the front of the header, then builds the list. The
 * paging state (pageOffset, pageSize, loadedCount, totalCount, hasMorePages, lastKey) is shared by
 * the table's loading callbacks, the list's pull callback, requestData and handleResponse.
 * Subclasses adjust requests, replies, cell text and rows through overridable hooks.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.listener.ScreenCallback;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must supply onVisible, onRowClick and initColumns. initColumns runs before initTable,
 * so flags it sets (such as isOptionMode or hasSortKey) or sort keys passed to setSortKeys decide
 * how the header is rewritten.
 */
public abstract class TableListScreen extends DelegateFragment implements ScreenCallback {
    protected FrameLayout customTableLayout;
    protected QueryListAdapter adapter;
    private ListView listView;
    public int category;
    /**
     * Holds the last tapped row index and row, written before the bounds check in onTableRowClick.
     */
    private int clickedRow;
    private TableLayoutGroup.TableRow2 clickedItem;
    /**
     * Unmodified column lists from loadColumns; the header rewrite methods replace headerNames and
     * fieldCodes with new arrays, so these keep the lookup order for the adapter and onRowClick.
     */
    protected String[] defaultFieldCodes;
    protected String[] defaultHeaderNames;
    protected TableLayoutGroup tableLayout;
    protected DzhRefreshListView refreshListView;
    /**
     * Starts at 20 for the first page; each "load more" sets it to 10, and requestData sets it to
     * 10000 when a subclass leaves field 1277 empty.
     */
    public int pageSize = 20;
    /**
     * Row offset sent as field 1206 and passed to tableLayout.refreshData and adapter.appendItems,
     * so each reply's rows land at that position.
     */
    private int pageOffset = 0;
    /**
     * List-mode count of rows asked for so far; the pull callback uses it as the next offset and
     * then adds pageSize, e.g. 20 becomes offset 20 and count 30.
     */
    protected int loadedCount = 20;
    /**
     * -1 means the total is unknown. handleResponse sets it from field 1289 and, when that is -1,
     * from the row count of a short page.
     */
    protected int totalCount = -1;
    private FrameLayout topContainer = null;
    protected FrameLayout contentContainer = null;
    protected FrameLayout bottomContainer = null;
    public LayoutInflater layoutInflater = null;
    public View rootView;
    protected String[] headerNames;
    protected String[] fieldCodes;
    /**
     * Used only while totalCount is -1: true when the last reply filled a whole page, so another
     * page can be requested.
     */
    private boolean hasMorePages;
    /**
     * Only replies and failures for this latest request update the views; replies to older
     * requests are dropped in handleResponse.
     */
    private TradeRequest pendingRequest;
    protected boolean useCustomCode = false;
    protected boolean isVarietyMode = false;
    protected boolean isOptionMode = false;
    protected boolean hasSortKey = false;
    protected boolean isSpecialMode = false;
    private String lastKey;
    public int fundTabPosition;
    protected boolean useSecondaryCode = false;
    /**
     * Plays two roles: the value "reverse_sort" reverses the reply rows, and any other non-empty
     * value is the row key rowComparator sorts on.
     */
    protected String sortOrder = "";
    protected String defaultSortKey = "";
    public String queryStartDate = "";
    public String queryEndDate = "";
    protected String sortField = "";
    /**
     * Sorts rows in descending order of the String value under sortOrder. A row that is null or
     * has an empty value compares as smaller, so it goes first. The comparison is by character,
     * not by number: for "10" and "9" it returns "9".compareTo("10"), which is positive, so "9"
     * comes before "10".
     */
    public Comparator<Hashtable> rowComparator = (location, location2) -> {
        if (location == null || TextUtils.isEmpty((String) location.get(sortOrder))) {
            return -1;
        } else if (location2 == null || TextUtils.isEmpty((String) location2.get(sortOrder))) {
            return 1;
        } else {
            return ((String) location2.get(sortOrder)).compareTo((String) location.get(sortOrder));
        }
    };
    /**
     * Set together by setSortKeys. The primary key supplies row.code, the code key becomes the
     * first column, and the name is that column's header.
     */
    private String sortKeyPrimary = null;
    private String sortKeyCode = null;
    private String sortKeyName = null;
    protected boolean showCodeAndName;
    /**
     * Requires header and field arrays of equal length with at least four columns. It removes the
     * primary-key and code-key columns and puts the code key first under sortKeyName. Example:
     * fields [A,B,C,D] with primary B and code C drop indexes 2 then 1, giving [C,A,D]. The higher
     * index is removed first so the lower index still points at the right entry.
     */
    private void replaceSortHeader() {
        if (headerNames == null || fieldCodes == null || headerNames.length != fieldCodes.length || headerNames.length < 4) {
            return;
        }

        int positionSecondKey = -1;
        int positionNameArr = -1;
        for (int i = 0; i < fieldCodes.length; i++) {
            if (fieldCodes[i].equals(sortKeyPrimary)) positionSecondKey = i;
            if (fieldCodes[i].equals(sortKeyCode)) positionNameArr = i;
        }

        List<String> strSample = new ArrayList<>();
        List<String> strFactor = new ArrayList<>();

        for (String headerName : headerNames) {
            strSample.add(headerName);
        }
        for (String fieldCode : fieldCodes) {
            strFactor.add(fieldCode);
        }

        if (positionNameArr > positionSecondKey) {

            strSample.remove(positionNameArr);
            strFactor.remove(positionNameArr);

            if (positionSecondKey > -1) {
                strSample.remove(positionSecondKey);
                strFactor.remove(positionSecondKey);
            }

        } else {
            if (positionSecondKey > -1) {
                strSample.remove(positionSecondKey);
                strFactor.remove(positionSecondKey);
            }

            if (positionNameArr > -1) {
                strSample.remove(positionNameArr);
                strFactor.remove(positionNameArr);
            }
        }

        // Runs even when sortKeyCode was not found, so the column count can stay the same or grow
        // by one.
        strSample.add(0, sortKeyName);
        strFactor.add(0, sortKeyCode);

        headerNames = strSample.toArray(new String[strSample.size()]);
        fieldCodes = strFactor.toArray(new String[strFactor.size()]);
    }

    /**
     * Only acts when both 1090 and 1091 are present. It removes both and puts a single fixed-label
     * 1091 column first, so the header loses one column.
     */
    private void applyNameHeader() {
        if (headerNames == null || fieldCodes == null) {
            return;
        }

        int id2 = -1;
        int id4 = -1;
        for (int i = 0; i < fieldCodes.length; i++) {
            if (fieldCodes[i].equals("1090"))
                id2 = i;
            if (fieldCodes[i].equals("1091"))
                id4 = i;
        }

        if (id4 == -1 || id2 == -1) {
            return;
        }
        List<String> strSample = new ArrayList<>();
        for (String headerName : headerNames) {
            strSample.add(headerName);
        }
        List<String> strFactor = new ArrayList<>();
        for (String fieldCode : fieldCodes) {
            strFactor.add(fieldCode);
        }
        // The larger index is removed first so the smaller one stays valid after the list shifts.
        if (id4 > id2) {
            strSample.remove(id4);
            strFactor.remove(id4);

            strSample.remove(id2);
            strFactor.remove(id2);
        } else {
            strSample.remove(id2);
            strFactor.remove(id2);

            strSample.remove(id4);
            strFactor.remove(id4);
        }
        strSample.add(0, "名称");
        strFactor.add(0, "1091");

        headerNames = strSample.toArray(new String[strSample.size()]);
        fieldCodes = strFactor.toArray(new String[strFactor.size()]);
    }

    /**
     * showNameCode is set by applyCodeNameHeader when the merged 1037 column is put first;
     * handleResponse then takes row.code from 1036 in future or variety mode.
     */
    protected boolean isFutureMode = false, hasVariety = false;
    protected boolean showNameCode;

    /**
     * Merges columns 1036 and 1037 into one leading column. Option mode needs both; future or
     * special mode needs at least one. With none of those three flags set, no early check applies,
     * so when neither column is found the method falls back to applyBusinessNameHeader.
     */
    private void applyCodeNameHeader() {
        if (headerNames == null || fieldCodes == null) {
            return;
        }

        int id2 = -1;
        int id4 = -1;
        for (int i = 0; i < fieldCodes.length; i++) {
            if (fieldCodes[i].equals("1036"))
                id2 = i;
            if (fieldCodes[i].equals("1037"))
                id4 = i;
        }

        if (isOptionMode) {
            if (id4 == -1 || id2 == -1) {
                return;
            }
        } else if (isFutureMode || isSpecialMode) {
            if (id4 == -1 && id2 == -1) {
                return;
            }
        }
        List<String> strSample = new ArrayList<>();
        for (String headerName : headerNames) {
            strSample.add(headerName);
        }
        List<String> strFactor = new ArrayList<>();
        for (String fieldCode : fieldCodes) {
            strFactor.add(fieldCode);
        }
        if (id4 > id2) {
            strSample.remove(id4);
            strFactor.remove(id4);

            if (id2 > -1) {
                strSample.remove(id2);
                strFactor.remove(id2);
            }
        } else {
            if (id2 > -1) {
                strSample.remove(id2);
                strFactor.remove(id2);
            }
            if (id4 > -1) {
                strSample.remove(id4);
                strFactor.remove(id4);
            }
        }
        // The first match wins: 1037 gets the combined label and sets showNameCode, 1036 alone
        // gets its own label, and with neither the business-name rewrite takes over and this
        // method's lists are thrown away.
        if (id4 > -1) {
            strSample.add(0, "名称/代码");
            strFactor.add(0, "1037");
            showNameCode = true;
        } else if (id2 > -1) {
            strSample.add(0, "代码");
            strFactor.add(0, "1036");
        } else {
            applyBusinessNameHeader();
            return;
        }

        headerNames = strSample.toArray(new String[strSample.size()]);
        fieldCodes = strFactor.toArray(new String[strFactor.size()]);
    }

    /**
     * Like applyCodeNameHeader, but it needs equal-length arrays of at least four columns. It
     * always puts a fixed-label 1037 column first, even when neither 1036 nor 1037 was present, in
     * which case the header grows by one column.
     */
    private void applyVarietyNameHeader() {
        if (headerNames == null || fieldCodes == null || headerNames.length != fieldCodes.length || headerNames.length < 4) {
            return;
        }
        int id2 = -1;
        int id4 = -1;
        for (int i = 0; i < fieldCodes.length; i++) {
            if (fieldCodes[i].equals("1036"))
                id2 = i;
            if (fieldCodes[i].equals("1037"))
                id4 = i;
        }

        List<String> strSample = new ArrayList<>();
        List<String> strFactor = new ArrayList<>();

        for (String headerName : headerNames) {
            strSample.add(headerName);
        }
        for (String fieldCode : fieldCodes) {
            strFactor.add(fieldCode);
        }

        if (id4 > id2) {
            strSample.remove(id4);
            strFactor.remove(id4);

            if (id2 > -1) {
                strSample.remove(id2);
                strFactor.remove(id2);
            }
        } else {
            if (id2 > -1) {
                strSample.remove(id2);
                strFactor.remove(id2);
            }

            if(id4 > -1) {
                strSample.remove(id4);
                strFactor.remove(id4);
            }
        }

        strSample.add(0, "品种");
        strFactor.add(0, "1037");

        headerNames = strSample.toArray(new String[strSample.size()]);
        fieldCodes = strFactor.toArray(new String[strFactor.size()]);
    }

    /**
     * Moves the last column whose code is 1083 to the front under a fixed label, leaving the
     * column count unchanged; it does nothing when 1083 is absent.
     */
    private void applyBusinessNameHeader() {
        if (headerNames == null || fieldCodes == null) {
            return;
        }

        int id2083 = -1;
        for (int i = 0; i < fieldCodes.length; i++) {
            if (fieldCodes[i].equals("1083"))
                id2083 = i;
        }

        if (id2083 == -1) {
            return;
        }
        List<String> strSample = new ArrayList<>();
        for (String headerName : headerNames) {
            strSample.add(headerName);
        }
        List<String> strFactor = new ArrayList<>();
        for (String fieldCode : fieldCodes) {
            strFactor.add(fieldCode);
        }

        strSample.remove(id2083);
        strFactor.remove(id2083);

        strSample.add(0, "业务名称");
        strFactor.add(0, "1083");

        headerNames = strSample.toArray(new String[strSample.size()]);
        fieldCodes = strFactor.toArray(new String[strFactor.size()]);
    }

    /**
     * Identity mapping by default. Subclasses can override it to turn the category argument into
     * the function id used for the column lookup and the request packet.
     */
    public int mapCategory(int category) {
        return category;
    }

    protected int funcType;

    /**
     * Must run before initColumns and initTable, because those work on the headerNames and
     * fieldCodes that loadColumns fills.
     */
    private void loadScreenConfig() {
        funcType = mapCategory(category);
        loadColumns(funcType);
    }

    /**
     * Looks up the containers that setTopView, setBottomView and setContentViewWithParams fill,
     * plus the table and the refresh list. It must run before any method that touches tableLayout
     * or refreshListView.
     */
    private void bindViews() {
        contentContainer = rootView.findViewById(R.id.flContent);
        topContainer = rootView.findViewById(R.id.flTop);
        FrameLayout bottomLayout = rootView.findViewById(R.id.flBottom);
        bottomContainer = rootView.findViewById(R.id.flParentBottom);
        tableLayout = rootView.findViewById(R.id.tableLayout);
        refreshListView = rootView.findViewById(R.id.cardlist_listview);
    }

    /**
     * Sets up the list view used in ViewMode.ORIGINAL. Pulling from the end loads the next 10 rows
     * after loadedCount while more rows are known or assumed to exist. Otherwise it only closes
     * the pull indicator.
     */
    private void initRefreshList() {
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(totalCount==-1){
                    if(hasMorePages){
                            pageSize = 10;
                            pageOffset = loadedCount;
                            loadedCount += pageSize;
                            requestData(true);
                        }else{
                            // Closes the indicator 100 ms later through a Handler on the calling
                            // thread's looper, instead of inside the refresh callback.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    refreshListView.onRefreshComplete(true);
                                }
                            }, 100);
                        }

                }else {
                    if (loadedCount < totalCount) {
                        pageSize = 10;
                        pageOffset = loadedCount;
                        loadedCount += pageSize;
                        requestData(true);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                refreshListView.onRefreshComplete(true);
                            }
                        }, 100);
                    }
                }
            }
        });
        listView = (ListView) refreshListView.getRefreshableView();
        // The adapter gets the default, un-rewritten columns. onAdapterReady lets a subclass
        // configure it before the columns are set and it is attached.
        adapter = new QueryListAdapter((BaseActivity) getActivity());
        onAdapterReady(adapter);
        adapter.setColumns(defaultHeaderNames, defaultFieldCodes);
        listView.setAdapter(adapter);
    }

    /**
     * Picks at most one header rewrite in a fixed order of precedence: code/name modes, custom
     * code, secondary code (which rewrites nothing), explicit sort keys, a default sort column,
     * then variety. The result is shown by setHeaderColumn.
     */
    private void initTable() {
        if (isOptionMode || isFutureMode || isVarietyMode || isSpecialMode) {
            applyCodeNameHeader();
        } else if (useCustomCode) {
            applyNameHeader();
        } else if (useSecondaryCode) {

        } else if (!TextUtils.isEmpty(sortKeyPrimary) && !TextUtils.isEmpty(sortKeyCode) && !TextUtils.isEmpty(sortKeyName)) {
            replaceSortHeader();
        } else if (hasSortKey) {
            applySortColumn(defaultSortKey);
        } else if (hasVariety) {
            applyVarietyNameHeader();
        }
        // onTableReady runs before the header and styling are applied, and onTableAttached runs
        // after styling but before the listeners, so each hook sees a different stage.
        onTableReady(tableLayout);
        tableLayout.setHeaderColumn(headerNames);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(
                R.color.list_background_gray));
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
                R.drawable.list_trade_division));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(
                R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(
                R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setListDivideDrawable(getResources().getDrawable(
                R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources()
                .getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setFirstColumnColorDifferent(true);
        onTableAttached(tableLayout);
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

            @Override
            public void loadingUp() {
                // Reloading from the top goes back to the first page of 20 rows at offset 0.
                pageSize = 20;
                pageOffset = 0;
                requestData(false);
            }

            // counter is used directly as the next offset. With a known total, loading stops once
            // counter reaches totalCount. Unlike the list's pull callback, loadedCount is not
            // changed here.
            @Override
            public void loadingDown(int counter) {
                if(totalCount==-1){
                    if(hasMorePages){
                        pageSize = 10;
                        pageOffset = counter;
                        requestData(false);
                    }else{
                        tableLayout.finishLoading();
                    }

                }else {
                    if (counter >= totalCount) {
                        tableLayout.finishLoading();
                    } else {
                        pageSize = 10;
                        pageOffset = counter;
                        requestData(false);
                    }
                }

            }
        });

        tableLayout
                .setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
                    @Override
                    public void onTableHeaderClick(int column) {

                    }

                    @Override
                    public void onTablePlateClick(TableLayoutGroup.TableRow2 tr) {

                    }

                    // Ignores taps outside the table's current data. The subclass gets the
                    // default, unreordered header and field arrays, not the rewritten ones.
                    @Override
                    public void onTableRowClick(TableLayoutGroup.TableRow2 tableRow, int row) {
                        clickedRow = row;
                        clickedItem = tableRow;
                        if (clickedRow < 0 || clickedRow > tableLayout.getDataModel().size() - 1)
                            return;
                        onRowClick(clickedItem, row, defaultHeaderNames, defaultFieldCodes);
                    }

                    @Override
                    public void onTableColumnClick(TableLayoutGroup.TableRow2 tableRow, int column, int row) {

                    }
                });
    }

    /**
     * 把要排序的列替换表头
     */
    private void applySortColumn(String column) {
        // If either 1036 or 1037 is missing, it moves the column whose code is column (or the
        // first column when column is empty) to the front under its own header, and does nothing
        // if that code is absent. If both are present, it merges them into one leading 1037 column
        // and sets showCodeAndName, which later makes row.code come from 1036.
        if (headerNames == null || fieldCodes == null) {
            return;
        }

        int id2 = -1, id4 = -1;
        for (int i = 0; i < fieldCodes.length; i++) {
            if (fieldCodes[i].equals("1036"))
                id2 = i;
            if (fieldCodes[i].equals("1037"))
                id4 = i;
        }

        List<String> strSample = new ArrayList<>();
        List<String> strFactor = new ArrayList<>();
        for (String headerName : headerNames) {
            strSample.add(headerName);
        }
        for (String fieldCode : fieldCodes) {
            strFactor.add(fieldCode);
        }
        if (id4 == -1 || id2 == -1) {
            if (TextUtils.isEmpty(column)) {
                column = fieldCodes[0];
            }
            int id = -1;
            // If several columns share the code, the last match is moved.
            for (int i = 0; i < fieldCodes.length; i++) {
                if (fieldCodes[i].equals(column))
                    id = i;
            }

            if (id == -1)
                return;
            String itemName = headerNames[id];

            strSample.remove(id);
            strFactor.remove(id);

            strSample.add(0, itemName);
            strFactor.add(0, column);
        } else {
            showCodeAndName = true;
            if (id4 > id2) {
                strSample.remove(id4);
                strFactor.remove(id4);

                strSample.remove(id2);
                strFactor.remove(id2);
            } else {
                strSample.remove(id2);
                strFactor.remove(id2);
                strSample.remove(id4);
                strFactor.remove(id4);
            }
            strSample.add(0, "名称/代码");
            strFactor.add(0, "1037");
        }

        headerNames = strSample.toArray(new String[strSample.size()]);
        fieldCodes = strFactor.toArray(new String[strFactor.size()]);
    }

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            category = args.getInt("category", 0);
            fundTabPosition = args.getInt("fundtabposition", 0); //基金模块Tab标识
            queryStartDate = args.getString("query_sdate", "");
            queryEndDate = args.getString("query_edate", "");
        }
    }
    public void onPreRequest() {
    }

    /**
     * Clears both views and resets paging to offset 0 and size 20. lastKey is cleared so the next
     * request sends an empty 1972. totalCount and hasMorePages are left as they are until the next
     * reply sets them.
     */
    public void resetList() {
        tableLayout.clearData();
        adapter.clear();
        pageOffset = 0;
        pageSize = 20;
        loadedCount = 20;
        lastKey = null;
        tableLayout.finishLoading();
    }
    /** 列表是否自动锁定（设置里读出，见 AppConfig.isAutoLockEnabled）。 */
    protected boolean autoLockEnabled;

    public void setAutoLockEnable(boolean enable) {
        autoLockEnabled = enable;
    }

    /**
     * onPreRequest runs before the reset, then the first page is requested with the loading
     * indicator shown.
     */
    public void refreshData() {
        onPreRequest();
        resetList();
        requestData(true);
    }

    public void addContentView(View contentView) {
        if (contentView == null)
            return;
        setContentViewWithParams(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    /**
     * Does nothing when not logged in. The packet carries offset 1206, page size 1277 and
     * continuation key 1972, then passes through addRequestParams. The request is stored in
     * pendingRequest so that later replies can be matched against it.
     */
    public void requestData(boolean showLoading) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket requestPacket = TradeUtils.createPacket(String.valueOf(funcType));
        requestPacket.setInt("1206", pageOffset);
        requestPacket.setInt("1277", pageSize);
        requestPacket.setString("1972", lastKey == null ? "" : lastKey);
        requestPacket = addRequestParams(requestPacket);
        // An empty 1277 after the subclass hook means no paging. Setting pageSize to 10000 makes
        // the full-page check in handleResponse treat the reply as the only page unless it returns
        // exactly 10000 rows.
        if (TextUtils.isEmpty(requestPacket.getString("1277"))) {
            loadedCount = 10000;
            pageSize = 10000;
        }
        CryptoPacket[] cryptoPackets = new CryptoPacket[1];
        cryptoPackets[0] = new CryptoPacket(requestPacket.getBytes());
        pendingRequest = new TradeRequest(cryptoPackets);
        pendingRequest.setTag(getRequestParam());
        registRequestListener(pendingRequest);
        sendRequest(pendingRequest, showLoading);
    }

    public abstract void onVisible();

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        refreshListView.onRefreshComplete(true);
        if (!(request instanceof TradeRequest)) {
            return;
        }
        CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
        if (cryptoPacket == null || cryptoPacket.getPayload() == null || cryptoPacket.getPayload().length == 0) {
            Toast toast = Toast.makeText(getActivity(), "\u3000\u3000连接失败，请重试!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if (!CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
            return;
        }
        if (request != pendingRequest) {
            return;
        }


        TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
        onResponseReceived(tradePacket, request);
        TradePacket resultPacket = filterResponse(tradePacket);
        if (resultPacket == null) {
            return;
        }
        if (!resultPacket.isOk()) {
            showMessage(resultPacket.getMessage());
            return;
        }
        totalCount = resultPacket.getInt("1289");
        int rowCount = resultPacket.getRowCount();
        // A first page with no rows shows the no-record background. The list is stretched to fill
        // its parent so the background is visible, and lastKey stays unchanged.
        if (rowCount == 0 && tableLayout.getDataModel().size() <= 0) {
            tableLayout.setBackgroundResource(R.drawable.norecord);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
            if (layoutParams.height == FrameLayout.LayoutParams.WRAP_CONTENT) {
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                listView.setLayoutParams(layoutParams);
            }
            listView.setBackgroundResource(R.drawable.norecord);
            return;
        }
        if (isAdded()) {
            tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
            listView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // When the reply gives no total, a full page (one that is not a single row) is taken to
        // mean more may follow. Example: pageSize 20 and 20 rows sets hasMorePages; 7 rows sets
        // totalCount to 7.
        if (totalCount==-1) {
           if(rowCount == pageSize&&rowCount!=1){
                hasMorePages = true;
            }else{
                totalCount = rowCount;
                hasMorePages = false;
            }
        }
        List<TableLayoutGroup.TableRow2> rows = new ArrayList<TableLayoutGroup.TableRow2>();
        if (rowCount > 0) {
            // Chooses which row's 1972 value becomes the continuation key for the next request:
            // the last row when AppConfig.isFlagOverride is set, otherwise the first.
            if (AppConfig.isFlagOverride()) {
                lastKey = resultPacket.getValue(rowCount - 1, "1972");
            } else {
                lastKey = resultPacket.getValue(0, "1972");
            }

            if (!TextUtils.isEmpty(sortOrder)) {
                if (TextUtils.equals(sortOrder, "reverse_sort")) {
                    // Reorders, in place through an Arrays.asList view, the array that getRows
                    // returns, before the cells are read by index.
                    Collections.reverse(Arrays.asList(resultPacket.getRows()));
                } else {
                    Collections.sort(Arrays.asList(resultPacket.getRows()), rowComparator);
                }
            }

            onColumnsReady(resultPacket, fieldCodes, rowCount);
            int[][] rowColors = new int[rowCount][];
            ArrayList<Map<String, String>> extras = new ArrayList<Map<String, String>>(rowCount);
            for (int i = 0; i < rowCount; ++i) {
                TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                String[] cells = new String[headerNames.length];
                int[] cellColors = new int[headerNames.length];
                HashMap<String, String> extra = new HashMap<String, String>();
                // Builds one cell for each header column. A read that throws shows "-". Text from
                // formatCell overrides TradeUtils.formatValue and is also collected in a per-row
                // map for the adapter.
                for (int k = 0; k < headerNames.length; ++k) {
                    try {
                        cells[k] = Functions.safeString(resultPacket.getValue(i, fieldCodes[k])).trim();
                    } catch (Exception e) {
                        cells[k] = "-";
                    }
                    if (formatCell(fieldCodes[k], cells[k]) != null) {
                        cells[k] = formatCell(fieldCodes[k], cells[k]);
                        extra.put(fieldCodes[k], cells[k]);
                    } else {
                        cells[k] = TradeUtils.formatValue(fieldCodes[k], cells[k]);
                    }
                    // Colors are only resolved while the fragment is attached, since they use
                    // getResources; otherwise a cell color stays 0. Option mode replies from the
                    // listed function ids color by change, all others by buy/sell flag.
                    if (isAdded()) {
                        if (isOptionMode && (resultPacket.getFuncId().equals("11147") || resultPacket.getFuncId().equals("12131") || resultPacket.getFuncId().equals("12351") || resultPacket.getFuncId().equals("22033"))) {
                            cellColors[k] = getChangeColor(resultPacket, i, k);
                        } else {
                            cellColors[k] = getBuySellColor(resultPacket, i,
                                    k);
                        }
                    }
                }
                // Only rows with at least one formatCell value add a map, and the adapter receives
                // the growing list after each one.
                if (extra.size() > 0) {
                    extras.add(extra);
                    adapter.setExtraRows(extras);
                }
                // Because && binds tighter than ||, this reads: option mode, or future mode with
                // showNameCode, or hasSortKey with showCodeAndName, or hasVariety, or variety mode
                // with showNameCode. Any of these takes the code from 1036.
                if (isOptionMode || isFutureMode && showNameCode || (hasSortKey && showCodeAndName) || hasVariety || isVarietyMode && showNameCode) {
                    row.code = resultPacket.getValue(i, "1036");
                } else {
                    if (useCustomCode) {
                        row.code = resultPacket.getValue(i, "1090");
                    } else if (useSecondaryCode) {
                        // In secondary-code mode, 2285 is used and 2287 is the fallback when 2285
                        // is empty.
                        String c = resultPacket.getValue(i, "2285");  //标准codeField
                        if (TextUtils.isEmpty(c)) {
                            c = resultPacket.getValue(i, "2287");      //次级codeField
                        }
                        row.code = c;
                    } else if (!TextUtils.isEmpty(sortKeyPrimary)) {
                        row.code = Functions.safeString(resultPacket.getValue(i, sortKeyPrimary));
                    }
                }
                row.data = cells;
                row.colors = cellColors;
                rows.add(row);
                rowColors[i] = cellColors;
            }
            // filterRows can replace the built rows. The table and adapter then both place this
            // page at pageOffset, and the list height goes back to WRAP_CONTENT after any earlier
            // empty state.
            rows = filterRows(rows, resultPacket);
            saveRowData(resultPacket, pageOffset);
            tableLayout.refreshData(rows, pageOffset);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
            if (layoutParams.height != FrameLayout.LayoutParams.WRAP_CONTENT) {
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                listView.setLayoutParams(layoutParams);
            }
            adapter.setRowColors(rowColors);
            adapter.appendItems(resultPacket, pageOffset);
        }
    }

    public TradePacket addRequestParams(TradePacket packet) {
        return packet;
    }

    public TradePacket filterResponse(TradePacket packet) {
        return packet;
    }

    public List<TableLayoutGroup.TableRow2> filterRows(
            List<TableLayoutGroup.TableRow2> rows, TradePacket packet) {
        return rows;
    }

    public void onResponseReceived(TradePacket packet, NetRequest request) {
    }

    public void onColumnsReady(TradePacket packet, String[] columnCodes, int rowCount) {
    }

    public void onAdapterReady(QueryListAdapter listAdapter) {
    }

    public abstract void onRowClick(TableLayoutGroup.TableRow2 rowData, int itemIndex, String[] headerNames, String[] fieldCodes);

    public void onTableReady(TableLayoutGroup table) {
    }

    public void onTableAttached(TableLayoutGroup table) {
    }

    /**
     * Stops the loading indicators only for the latest request, but shows the error prompt for any
     * timed-out request while this fragment's activity is in front.
     */
    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        if (request == pendingRequest) {
            tableLayout.finishLoading();
            refreshListView.onRefreshComplete(true);
        }
        if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(1);
        }
    }

    /**
     * The column lists are looked up under functionId + 1 as a string, e.g. 12000 looks up
     * "12001": index 0 holds headers and index 1 holds field codes. The default arrays share these
     * same arrays until a header rewrite assigns new ones.
     */
    public void loadColumns(int functionId) {
        funcType = functionId;
        String[][] columnLists = StockRequestFields.lookupCodeLists(String.valueOf(functionId + 1));
        headerNames = columnLists[0];
        fieldCodes = columnLists[1];
        defaultHeaderNames = headerNames;
        defaultFieldCodes = fieldCodes;
    }

    /**
     * Returning non-null replaces the standard formatting for that field and puts the value into
     * the adapter's extra row data.
     */
    public String formatCell(String fieldCode, String value) {
        return null;
    }

    @Override
    public void netException(NetRequest request, Exception ex) {
        super.netException(request, ex);
        if (request == pendingRequest) {
            tableLayout.finishLoading();
            refreshListView.onRefreshComplete(true);
        }
        if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(9);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.trade_base_table_layout, viewGroup, false);
        this.layoutInflater = layoutInflater;
        loadScreenConfig();
        bindViews();
        onScreenSelected(ViewMode.NEW);
        initColumns();
        onSetupViews();
        onSetupData();
        onSetup();
        initTable();
        initRefreshList();
        if (getUserVisibleHint()) {
            onVisible();
        }
        return rootView;
    }

    //Table以上的视图
    public void setTopView(View updateView) {
        if (updateView == null)
            return;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topContainer.removeAllViews();
        topContainer.addView(updateView, layoutParams);

    }

    //Table以下的视图
    public void setBottomView(View updateView) {
        if (updateView == null)
            return;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomContainer.removeAllViews();
        bottomContainer.addView(updateView, layoutParams);
    }

    /**
     * Both arguments must be non-null; the content container keeps only the new view.
     */
    public void setContentViewWithParams(View contentView, ViewGroup.LayoutParams layoutParams) {
        if (contentView == null || layoutParams == null)
            return;
        contentContainer.removeAllViews();
        contentContainer.addView(contentView, layoutParams);
    }

    //添加自定义的Table
    public void setCustomTableView(View updateView) {
        if (updateView == null)
            return;
        customTableLayout = rootView.findViewById(R.id.customtableLayout);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        customTableLayout.removeAllViews();
        customTableLayout.addView(updateView, layoutParams);
    }

    protected void setSortKeys(String key1, String key2, String key3) {
        sortKeyPrimary = key1;
        sortKeyCode = key2;
        sortKeyName = key3;
    }

    /**
     * Uses field 1064 of row i. An empty value or "--" counts as 0; a positive number gets the buy
     * color, a negative one the down color, and zero gets black.
     */
    public int getChangeColor(TradePacket packet, int i, int j) {
        String lastStr = packet.getValue(i, "1064");
        if ((TextUtils.isEmpty(lastStr)) || lastStr.equals("--")) {
            lastStr = "0";
        }
        double newPrice = DataUtils.parseDoubleSafe(lastStr);
        if (newPrice > 0) {
            return getResources().getColor(R.color.list_item_buy_color);
        } else if (newPrice < 0) {
            return getResources().getColor(R.color.market_down_color);
        }
        return Color.BLACK;

    }

    /**
     * Uses field 1026 of row i: "0" or "109" gets the buy color, "1" or "110" the sell color, and
     * any other value or null gets black.
     */
    public int getBuySellColor(TradePacket packet, int i, int j) {
        int nRet = Color.BLACK;
        String buyStr = packet.getValue(i, "1026");
        if (buyStr != null) {
            if (buyStr.equals("0") || "109".equals(buyStr)) {
                nRet = getResources().getColor(R.color.list_item_buy_color);
            } else if (buyStr.equals("1") || "110".equals(buyStr)) {
                nRet = getResources().getColor(R.color.list_item_sell_color);
            }
        }
        return nRet;
    }

    /**
     * Attached as the tag of every outgoing request; null unless a subclass overrides it.
     */
    public Object getRequestParam() {
        return null;
    }

    public abstract void initColumns();

    @Override
    public void onScreenSelected(ViewMode mode) {
        if (mode == ViewMode.ORIGINAL) {
            if (tableLayout != null) {
                tableLayout.setVisibility(View.GONE);
            }
            if (refreshListView != null) {
                refreshListView.setVisibility(View.VISIBLE);
            }
        } else {
            if (tableLayout != null) {
                tableLayout.setVisibility(View.VISIBLE);
                if (tableLayout.getDataModel() != null && !tableLayout.getDataModel().isEmpty()) {
                    tableLayout.post(() -> tableLayout.refreshData(tableLayout.getDataModel(), 0));
                }
            }
            if (refreshListView != null) {
                refreshListView.setVisibility(View.GONE);
            }
        }
    }

    public void onSetup() {
    }

    public void onSetupData() {
    }

    public void onSetupViews() {
    }
}
