/*
 * Shows the user's new-stock allotment records for a chosen date range, fetched page by page from
 * the trade server and listed either through the local StockQueryAdapter (with a header row and a
 * tap-for-details popup) or through a QueryListAdapter, depending on the view mode. onCreateView
 * builds the views, binds the date tabs, reads the column layout and sends the first request. Date
 * tabs, the date picker and refresh() all go through resetList, which clears the paging state and
 * requests again from offset 0. handleResponse parses each reply into both adapters, so switching
 * view mode in onScreenSelected needs no new request. Pull-up at the list end asks for ten more
 * rows at a time.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.listener.ScreenCallback;
import com.android.dazhihui.ui.delegate.model.screen.listener.UpdateCallback;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.model.NewStockQueryModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 新股中签查询
 */

public class NewStockHistoryFragment2 extends DelegateFragment implements UpdateCallback,
        ScreenCallback {

    /**
     * Column labels; index i pairs with columnKeys[i]. Both come from the same
     * StockRequestFields.lookupCodeLists row pair.
     */
    String[] headerTitles;
    /**
     * Protocol field keys read from each response row; columnKeys[0..4] fill date, name, code and
     * the two number columns, so both arrays need at least five entries.
     */
    String[] columnKeys;
    /**
     * Taken from R.dimen.dip10; the new view mode uses one tenth of it as the divider height, the
     * original mode uses it whole.
     */
    private int dividerHeightPx;
    /**
     * Value of field 1972 from the previous response, sent back with the next page request; null
     * (sent as "") after resetList.
     */
    private String lastPosition;

    // 初始化View
    private View rootView;
    private LinearLayout headerLayout;
    private DzhRefreshListView refreshList;
    private ListView listView;
    private StockQueryAdapter stockAdapter;
    private QueryListAdapter historyAdapter;
    private TextView tipText;
    // 列头
    private TextView zqDateText, stockNameCodeText, dealPriceNumText;
    private ImageView noRecordView;
    /**
     * Only used when the server reports no total (totalCount == -1): true when the last page came
     * back full, so another pull may still find rows.
     */
    private boolean hasMore;

    private SelfPopwindow detailPopup;
    private CustomTextView[] detailValueViews;

    // 时间选择
    private TextView weekTab;
    private TextView oneMonthTab;
    private TextView threeMonthTab;
    private ImageView dateImage;
    private LinearLayout dateLayout;
    private TextView dateShowText;//以下时间用于查询与初始化listview
    private String startDate = "";
    private String endDate = "";

    // 初始化列表变量
    private List<NewStockQueryModel> stockList = new ArrayList<NewStockQueryModel>();
    /**
     * Rows asked for per request: 20 for the first page after resetList, then 10 for each pull-up
     * page.
     */
    public int pageSize = 20;
    /**
     * Start row sent as field 1206; 0 on a fresh query, then the previous loadedCount on each
     * pull-up.
     */
    private int offset = 0;
    /**
     * Row total from response field 1289; -1 means the server gave no total and paging falls back
     * to hasMore.
     */
    protected int totalCount = -1;
    /**
     * Example: after resetList it is 20; the first pull sets offset 20 and makes it 30, the next
     * sets offset 30 and makes it 40. With totalCount 45, a pull at 40 still asks offset 40, and
     * the one after stops because 50 is not below 45.
     */
    int loadedCount = pageSize;// 查询请求后应该加载的数据总量，动态变化
    /**
     * Set from the "filter" fragment argument; when true each request carries an empty field 1026.
     */
    private boolean filterOnly = false;

    /**
     * Handles the date picker icon (request code 1, result read in onActivityResult) and a query
     * button that rejects a start later than the end; plain string comparison works because both
     * dates are yyyyMMdd digits.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_query:
                    // Same-length digit strings compare in date order, so a greater start string
                    // means a later start date.
                    if (startDate.compareTo(endDate) > 0) {
                        showMessage("　　起始日期不能比结束日期晚。");
                    } else {
                        stockList.clear();
                        requestHistory();
                    }
                    break;

                case R.id.img_date:
                    Intent i = new Intent();
                    i.setClass(getActivity(), HistoryDateSelecteActivity.class);
                    i.putExtra("parm_sDate", DataUtils.formatDate(startDate));
                    i.putExtra("parm_eDate", DataUtils.formatDate(endDate));
                    startActivityForResult(i, 1);
                    break;
            }
        }
    };
    /**
     * Which date tab is highlighted: 0 week, 1 month, 2 three-month, -1 none (after a custom date
     * pick); a tap on the already selected tab is ignored.
     */
    int selectedRange = -1;
    /**
     * Only the response whose request is this exact object is parsed; replies to older requests
     * are dropped by handleResponse.
     */
    private TradeRequest pendingRequest = null;

    /**
     * Finds the views, sets up pull-from-end paging and the default one-week range; must run
     * before initData, which writes into the header views found here.
     */
    private void initViews() {
        View v = rootView;
        v.findViewById(R.id.fund_trade_search_layout).setVisibility(View.VISIBLE);
        LinearLayout llMainDate = (LinearLayout) v.findViewById(R.id.ll_main_date);
        llMainDate.setVisibility(View.GONE);// 查询页面的之前的列头的日期
        v.findViewById(R.id.divide_line).setVisibility(View.GONE);// 查询页面的之前的列头的日期下面的那条横线

        refreshList = (DzhRefreshListView) v.findViewById(R.id.listView);
        refreshList.setScrollingWhileRefreshingEnabled(true);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Two paging paths: with no server total, continue only while the last page was
                // full; with a total, continue while fewer rows were asked for than the total.
                if (totalCount == -1) {
                    if (hasMore) {
                        pageSize = 10;
                        offset = loadedCount;
                        loadedCount += pageSize;
                        requestHistory();
                    } else {
                        // Nothing left to load, so the refresh spinner is closed after 100 ms
                        // instead of sending a request.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshList.onRefreshComplete(true);
                            }
                        }, 100);

                    }
                } else {
                    // 查询的数量小于总量，就可查询
                    if (loadedCount < totalCount) {
                        pageSize = 10;
                        offset = loadedCount;
                        loadedCount += pageSize;
                        requestHistory();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshList.onRefreshComplete(true);
                            }
                        }, 100);

                    }
                }

            }
        });

        listView = refreshList.getRefreshableView();
        headerLayout = (LinearLayout) v.findViewById(R.id.llHeader);
        tipText = (TextView) v.findViewById(R.id.phTip);

        // Default range matches the week tab, which is drawn selected below, though selectedRange
        // stays -1 so a first tap on the week tab still reloads.
        startDate = TradeUtils.getDate(-6);// 起始日期
        endDate = TradeUtils.getDate(0);// 结束日期

        weekTab = (TextView) v.findViewById(R.id.week);
        oneMonthTab = (TextView) v.findViewById(R.id.one_month);
        threeMonthTab = (TextView) v.findViewById(R.id.three_month);
        dateImage = (ImageView) v.findViewById(R.id.img_date);
        dateLayout = (LinearLayout) v.findViewById(R.id.ll_date);
        dateShowText = (TextView) v.findViewById(R.id.date_show_tv);
        zqDateText = (TextView) v.findViewById(R.id.zqDate);
        stockNameCodeText = (TextView) v.findViewById(R.id.stockNameAndCode);
        dealPriceNumText = (TextView) v.findViewById(R.id.dealPriceAndNum);
        // 暂无记录的展示图
        noRecordView = (ImageView) v.findViewById(R.id.norecord);

        // With flag 8661 the three tabs cover shorter spans (see DateTabClickListener), so their
        // labels change to match.
        if (com.android.dazhihui.util.AppConfig.getFlag() == 8661) {//8661的话要修改一下，名称与日期
            weekTab.setText("近一周");
            oneMonthTab.setText("近半月");
            threeMonthTab.setText("近一月");

        }

        // 默认近一周背景
        weekTab.setBackgroundResource(R.drawable.card_item_history_date_left);
        weekTab.setTextColor(Color.WHITE);

        /*-----以下用于进行时间段的设置*/
        showDateRange();

    }

    /**
     * Reads the column titles and keys for the current trade type, fills the header labels,
     * creates both adapters and attaches the one matching the current view mode, then builds the
     * red-highlighted tip text.
     */
    private void initData() {
        // 界面参数初始化
        Bundle bundle = getArguments();
        if (bundle != null) {
            filterOnly = bundle.getBoolean("filter", false);
        }

        String[][] headerModels = null;

        if (TradeUtils.tradeType == 1) {
            headerModels = StockRequestFields.lookupCodeLists("12523");
        } else {
            headerModels = StockRequestFields.lookupCodeLists("12025");
        }

        // Row 0 of the lookup is the display titles and row 1 the field keys; both adapters and
        // the detail popup share these arrays.
        headerTitles = headerModels[0];
        columnKeys = headerModels[1];

        zqDateText.setText(headerTitles[0]);
        stockNameCodeText.setText(headerTitles[1] + "/" + headerTitles[2]);
        dealPriceNumText.setText(headerTitles[3] + "/" + headerTitles[4]);
        dividerHeightPx = getResources().getDimensionPixelSize(R.dimen.dip10);
        stockAdapter = new StockQueryAdapter();
        // 数据
        historyAdapter = new QueryListAdapter((BaseActivity) getActivity());
        historyAdapter.setColumns(headerModels[0], headerModels[1]);

        viewMode = AppConfig.getInstance().getViewMode();
        if (viewMode == ViewMode.NEW) {
            listView.setAdapter(stockAdapter);
            headerLayout.setVisibility(View.VISIBLE);
            listView.setDividerHeight(dividerHeightPx / 10);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    showDetailPopup((int) l);
                }
            });
        } else {
            listView.setAdapter(historyAdapter);
            headerLayout.setVisibility(View.GONE);
            listView.setDividerHeight(dividerHeightPx);
            listView.setOnItemClickListener(null);
        }

        String importantTips = "温馨提示：\n对于中签新股,如果12个月累计出现3次中签后未足缴款,\n6个月内将不允许参与新股申购。";
        if (com.android.dazhihui.util.AppConfig.getFlag() == 8702) {
            importantTips = "温馨提示：\n本页面提供中签、缴款时间查询，请在中签后及时缴款。对于中签新股，如果12个月累计出现3次中签后未足缴款，\n6个月内将不允许参与新股申购。";
        }
        SpannableStringBuilder span = new SpannableStringBuilder(importantTips);
        // The span covers exactly the 15 characters of the closing sentence, 6, 个, 月, 内, 将, 不, 允,
        // 许, 参, 与, 新, 股, 申, 购, 。, and both tip variants contain it, so indexOf does not return -1.
        int rl = importantTips.indexOf("6个月内将不允许参与新股申购。");
        span.setSpan(new ForegroundColorSpan(Color.RED), rl, rl + 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tipText.setText(span);
    }

    /**
     * Clears both adapters and all paging state before requesting page one. stockAdapter holds the
     * same list object as stockList, so clearing stockList empties what it shows.
     */
    private void resetList() {
        stockList.clear();
        stockAdapter.setData(stockList);
        historyAdapter.clear();
        offset = 0;
        pageSize = 20;
        loadedCount = pageSize;
        lastPosition = null;
        hasMore = false;
        requestHistory();
    }

    private void bindTabListeners() {
        DateTabClickListener dateTabListener = new DateTabClickListener();
        weekTab.setOnClickListener(dateTabListener);
        oneMonthTab.setOnClickListener(dateTabListener);
        threeMonthTab.setOnClickListener(dateTabListener);

        dateImage.setOnClickListener(dateClickListener);
    }

    /*发出请求*/
    private void requestHistory() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // The function code follows the trade type the same way the column lookup in initData does
        // (12522 with 12523, 12024 with 12025), so the reply fields match columnKeys.
        TradePacket tradePacket = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "12522" : "12024" + "");
        tradePacket.setString("1022", startDate);//起始时间
        tradePacket.setString("1023", endDate);//结束时间
        tradePacket.setInt("1206", offset);//起始行
        tradePacket.setInt("1277", pageSize);//请求个数
        tradePacket.setString("1972", lastPosition == null ? "" : lastPosition);
        if (filterOnly) {
            tradePacket.setString("1026", "");
        }
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(tradePacket.getBytes());
        pendingRequest = new TradeRequest(packets);
        registRequestListener(pendingRequest);
        sendRequest(pendingRequest, true);
    }

    // 时间段显示
    private void showDateRange() {
        // Dates are yyyyMMdd strings: characters 0-4 are the year, 4-6 the month, 6-8 the day;
        // parseInt drops leading zeros, so a month "05" shows as 5.
        int year1 = Integer.parseInt(startDate.substring(0, 4));
        int month1 = Integer.parseInt(startDate.substring(4, 6));
        int days1 = Integer.parseInt(startDate.substring(6, 8));
        int year2 = Integer.parseInt(endDate.substring(0, 4));
        int month2 = Integer.parseInt(endDate.substring(4, 6));
        int days2 = Integer.parseInt(endDate.substring(6, 8));

        dateShowText.setText((year1 + "年" + month1 + "月" + days1 + "日") + "——" + (year2 + "年"
                + month2 + "月" + days2 + "日"));
        dateLayout.setVisibility(View.VISIBLE);
    }

    //显示时间段，恢复标题背景
    @SuppressLint("ResourceAsColor")
    private void showDateRangeAndResetTabs() {
        int year1 = Integer.parseInt(startDate.substring(0, 4));
        int month1 = Integer.parseInt(startDate.substring(4, 6));
        int days1 = Integer.parseInt(startDate.substring(6, 8));
        int year2 = Integer.parseInt(endDate.substring(0, 4));
        int month2 = Integer.parseInt(endDate.substring(4, 6));
        int days2 = Integer.parseInt(endDate.substring(6, 8));

        dateShowText.setText(year1 + "-" + month1 + "-" + days1 + "——" + year2 + "-" + month2
                + "-" + days2);
        dateLayout.setVisibility(View.VISIBLE);

        weekTab.setBackgroundResource(0);
        weekTab.setTextColor(R.color.fundtxtcolor);
        oneMonthTab.setBackgroundResource(0);
        oneMonthTab.setTextColor(R.color.fundtxtcolor);
        threeMonthTab.setBackgroundResource(0);
        threeMonthTab.setTextColor(R.color.fundtxtcolor);
        selectedRange = -1;
    }

    /*响应请求*/
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);

        // The spinner is closed for every reply, including null and replies to other requests, so
        // a pull never stays stuck.
        refreshList.onRefreshComplete(true);
        if (response == null) {
            return;
        }

        if (request == pendingRequest) {
            TradeResponse2 trade = (TradeResponse2) response;
            CryptoPacket pack = trade.getTradePack();
            if (CryptoPacket.checkConnected(pack, getActivity())) {
                TradePacket tradePack = TradePacket.parse(pack.getPayload());
                if (tradePack.isSuccess()) {
                    // 查询成功，更新界面

                    totalCount = tradePack.getInt("1289");//返回个数
                    int count = tradePack.getRowCount();
                    // A pull-up that returns no rows ends paging with a toast and leaves the list
                    // and no-record image as they were.
                    if (hasMore && count == 0) {
                        hasMore = false;
                        showToast("没有更多数据了");
                        return;
                    }
                    if (totalCount == -1) {// 服务器端不计算返回的总数据量
                        if (count == pageSize) {//这一次的数量等于请求的个数
                            hasMore = true;//还有更多数据
                        } else {
                            hasMore = false;
                        }
                    }
                    if (count == 0) {
                        noRecordView.setVisibility(View.VISIBLE);
                        stockAdapter.notifyDataSetChanged();
                        historyAdapter.notifyDataSetChanged();
                    } else {

                        // The marker for the next request comes from the last row when
                        // isFlagOverride is set, otherwise from the first row.
                        if (com.android.dazhihui.util.AppConfig.isFlagOverride()) {
                            lastPosition = tradePack.getString(count - 1, "1972");
                        } else {
                            lastPosition = tradePack.getString(0, "1972");
                        }

                        noRecordView.setVisibility(View.GONE);
                        // Rows are appended to stockList, so pull-up pages add to the earlier
                        // ones; resetList is what starts a new list.
                        for (int i = 0; i < count; i++) {
                            NewStockQueryModel model = new NewStockQueryModel();
                            model.setZqDate(tradePack.getString(i, columnKeys[0]));
                            model.setStockName(tradePack.getString(i, columnKeys[1]));
                            model.setStockCode(tradePack.getString(i, columnKeys[2]));
                            model.setZqNum(tradePack.getString(i, columnKeys[3]));
                            model.setZqPrice(tradePack.getString(i, columnKeys[4]));
                            stockList.add(model);
                        }

                        stockAdapter.setData(stockList);
                        // Stores the raw rows from this page's start offset so that
                        // showDetailPopup can later read them back by list index through
                        // getRowData.
                        saveRowData(tradePack, offset);
                    }
                    // Runs even for an empty page, keeping the original-mode adapter in step with
                    // the same offsets.
                    historyAdapter.appendItems(tradePack, offset);
                } else {
                    noRecordView.setVisibility(View.VISIBLE);
                    stockAdapter.notifyDataSetChanged();
                    Toast toast = Toast.makeText(getActivity(), tradePack.getMessage(),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    stockAdapter.notifyDataSetChanged();
                    historyAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        refreshList.onRefreshComplete(true);

    }

    /*显示详情弹窗*/
    public void showDetailPopup(int position) {
        String[] labels = headerTitles;
        String[] fieldKeys = columnKeys;
        Hashtable<String, String> detailHt = getRowData(position);

        if (detailHt == null || detailHt.size() <= 0) {
            return;
        }
        int length = labels.length;
        if (detailPopup == null) {

            LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.fund_detail_popwin, null);
            TableLayout autoTableLayout = (TableLayout) layout.findViewById(R.id.auto_table);
            TableRow keyRow[] = new TableRow[length];
            CustomTextView tv_key[] = new CustomTextView[length];
            detailValueViews = new CustomTextView[length];
            for (int i = 0; i < labels.length; i++) {
                keyRow[i] = new TableRow(getActivity());
                keyRow[i].setGravity(Gravity.CENTER);

                tv_key[i] = new CustomTextView(getActivity());
                tv_key[i].setWidth(0);
                tv_key[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                tv_key[i].setTextColor(0xff6478b5);
                tv_key[i].setGravity(Gravity.LEFT);
                tv_key[i].setMaxSize(50);//设置最大字符数为50
                tv_key[i].setPadding(50, 5, 10, 5);

                keyRow[i].addView(tv_key[i]);
                tv_key[i].setText(labels[i]);


                detailValueViews[i] = new CustomTextView(getActivity());
                detailValueViews[i].setWidth(0);
                detailValueViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                detailValueViews[i].setTextColor(this.getActivity().getResources().getColor(R.color.black));
                detailValueViews[i].setGravity(Gravity.LEFT);
                detailValueViews[i].setMaxSize(50);//设置最大字符数为50
                detailValueViews[i].setPadding(50, 5, 50, 5);
                keyRow[i].addView(detailValueViews[i]);
                detailValueViews[i].setText("--");
                autoTableLayout.addView(keyRow[i]);
            }

            detailPopup = new SelfPopwindow(getActivity());
            detailPopup.setContent(layout);
            detailPopup.setTitle("详情");
        }
        for (int i = 0; i < length; i++) {
            // nullToEmpty and trim make absent, null and whitespace-only values all fall through
            // to "--".
            if (!TextUtils.isEmpty(Functions.nullToEmpty(detailHt.get(fieldKeys[i])).trim())) {
                detailValueViews[i].setText(TradeUtils.formatValue(fieldKeys[i], detailHt.get(fieldKeys[i])));
            } else {
                detailValueViews[i].setText("--");
            }
        }
        detailPopup.showAt(getActivity().getWindow().getDecorView());
    }

    /*查询日期选择*/
    @SuppressLint("ResourceAsColor")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String sDate = bundle.getString("startdate");
                String eDate = bundle.getString("enddate");
                startDate = DataUtils.toDateInt(sDate);
                endDate = DataUtils.toDateInt(eDate);
                resetList();
                showDateRangeAndResetTabs();
            }
        }
    }

    /*view创建*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_stock_xgzq, container, false);
        initViews();
        bindTabListeners();
        initData();
        requestHistory();
        return rootView;
    }

    /**
     * 刷新
     */
    @Override
    public void refresh() {
        resetList();
    }


    private class ViewHolder {
        TextView dateText;
        TextView nameText;
        TextView codeText;
        TextView priceText;
        TextView numText;
    }

    /**
     * Holds a reference to the list passed to setData rather than a copy, so it always shows the
     * current content of stockList.
     */
    class StockQueryAdapter extends BaseAdapter {
        private List<NewStockQueryModel> stockItems = new ArrayList<NewStockQueryModel>();

        public void setData(List<NewStockQueryModel> data) {
            this.stockItems = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return stockItems.size();
        }

        @Override
        public Object getItem(int i) {
            return stockItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id equals the adapter index, and the item click handlers use it rather than the
            // view position, which stays correct even if the list adds header views.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Activity.这里是一个显示list的方法不可用this
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.stock_xgph_item, null);
                holder = new ViewHolder();
                holder.dateText = (TextView) view.findViewById(R.id.finishDate);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.codeText = (TextView) view.findViewById(R.id.tv_code);
                holder.priceText = (TextView) view.findViewById(R.id.beginPh);
                holder.numText = (TextView) view.findViewById(R.id.num);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();// 相当于viewholder的得到view;
            }

            // The bounds check skips filling a recycled row if the list shrank before this row was
            // drawn.
            if (stockItems != null && stockItems.size() > i) {
                NewStockQueryModel indeedModel = stockItems.get(i);
                holder.dateText.setText(indeedModel.getZqDate());
                holder.nameText.setText(indeedModel.getStockName());
                holder.codeText.setText(indeedModel.getStockCode());
                holder.priceText.setText(indeedModel.getZqNum());
                holder.numText.setText(indeedModel.getZqPrice());
            }

            return view;
        }
    }

    /*时间选择函数*/
    class DateTabClickListener implements View.OnClickListener {

        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.week://一周的时间
                    if (selectedRange == 0) {
                        return;
                    }
                    startDate = TradeUtils.getDate(-6);
                    endDate = TradeUtils.getDate(0);

                    showDateRange();
                    weekTab.setBackgroundResource(R.drawable.card_item_history_date_left);
                    weekTab.setTextColor(Color.WHITE);
                    oneMonthTab.setBackgroundResource(0);
                    oneMonthTab.setTextColor(R.color.fundtxtcolor);
                    threeMonthTab.setBackgroundResource(0);
                    threeMonthTab.setTextColor(R.color.fundtxtcolor);

                    selectedRange = 0;
                    resetList();
                    break;

                // With flag 8661 this tab covers 15 days, otherwise 30.
                case R.id.one_month://一个月的时间，8661为半月
                    if (selectedRange == 1) {
                        return;
                    }
                    if (com.android.dazhihui.util.AppConfig.getFlag() == 8661) {
                        startDate = TradeUtils.getDate(-15);
                    } else {
                        startDate = TradeUtils.getDate(-30);
                    }

                    endDate = TradeUtils.getDate(0);

                    showDateRange();
                    oneMonthTab.setBackgroundResource(R.drawable.card_item_history_date_selector);
                    oneMonthTab.setTextColor(Color.WHITE);
                    weekTab.setBackgroundResource(0);
                    weekTab.setTextColor(R.color.fundtxtcolor);
                    threeMonthTab.setBackgroundResource(0);
                    threeMonthTab.setTextColor(R.color.fundtxtcolor);

                    selectedRange = 1;
                    resetList();
                    break;

                // With flag 8661 this tab covers 30 days, otherwise 90.
                case R.id.three_month://三个月的时间，8661为一个月
                    if (selectedRange == 2) {
                        return;
                    }
                    if (com.android.dazhihui.util.AppConfig.getFlag() == 8661) {
                        startDate = TradeUtils.getDate(-30);
                    } else {
                        startDate = TradeUtils.getDate(-90);
                    }
                    endDate = TradeUtils.getDate(0);

                    showDateRange();
                    threeMonthTab.setBackgroundResource(R.drawable.card_item_history_date_right);
                    threeMonthTab.setTextColor(Color.WHITE);
                    weekTab.setBackgroundResource(0);
                    weekTab.setTextColor(R.color.fundtxtcolor);
                    oneMonthTab.setBackgroundResource(0);
                    oneMonthTab.setTextColor(R.color.fundtxtcolor);

                    selectedRange = 2;

                    resetList();
                    break;
            }
        }
    }

    @Override
    public void onScreenSelected(ViewMode newMode) {
        if (viewMode != newMode) {
            if (newMode == ViewMode.ORIGINAL) {
                listView.setAdapter(historyAdapter);
                headerLayout.setVisibility(View.GONE);
                listView.setDividerHeight(dividerHeightPx);
                listView.setOnItemClickListener(null);
            } else {
                listView.setAdapter(stockAdapter);
                headerLayout.setVisibility(View.VISIBLE);
                listView.setDividerHeight(dividerHeightPx / 10);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        showDetailPopup((int) l);
                    }
                });
            }
        }
        viewMode = newMode;
    }
}
