/*
 * Shows a paged history of new-stock records for a chosen date range, fetched from the trade
 * server in pages. onCreateView finds the views, binds the date tabs, reads the five column
 * headers and keys from StockRequestFields, then sends the first page. Date tabs, the date-picker
 * result and refresh() all go through resetAndQuery, which clears both adapters and the paging
 * state before calling requestPage; each pull-from-end gesture requests another 10 rows.
 * handleResponse accepts only the latest request and fills two adapters, the records list shared
 * with RecordAdapter and the QueryListAdapter. viewMode decides which adapter the list shows.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.listener.ScreenCallback;
import com.android.dazhihui.ui.delegate.model.screen.listener.UpdateCallback;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.model.NewStockQueryModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 新股历史查询Fragment
 */
public class NewStockHistoryFragment extends DelegateFragment implements UpdateCallback, ScreenCallback {
    private DzhRefreshListView refreshListView;
    private ListView listView;
    private LinearLayout headerLayout;
    private TextView tipText;
    /**
     * showDateRange reads both strings as a four-digit year, a two-digit month and a two-digit
     * day, so each must hold at least eight digits in that order.
     */
    private String startDate = "", endDate = "";
    private TextView weekButton, oneMonthButton, threeMonthButton, dateRangeText;
    private LinearLayout dateRangeLayout;
    private ImageView dateButton, noRecordImage;
    /**
     * RecordAdapter.setRecords keeps this same list reference, so rows appended in handleResponse
     * appear once the adapter is notified. resetAndQuery clears the list in place rather than
     * replacing it.
     */
    private List<NewStockQueryModel> records = new ArrayList<>();
    private RecordAdapter recordAdapter;
    private QueryListAdapter queryAdapter;
    /**
     * Set to 20 for the first page and 10 for each pull-up page. handleResponse compares the
     * returned row count against it to decide whether more rows may follow.
     */
    public int pageSize = 20;
    /**
     * Row offset sent with each request and also passed to queryAdapter.appendItems.
     */
    private int startIndex = 0;
    /**
     * Only decides paging while totalCount is -1, meaning the server sent no total; it is true
     * when the last page came back full.
     */
    private boolean hasMore;
    String[] headers, columnKeys;
    private TextView dealDateText;
    private TextView stockNameAndCodeText;
    private TextView startAndNumText;
    protected int totalCount = -1;
    /**
     * Counts rows requested so far, not rows received. It starts at 20 to match the first page; a
     * pull then sets startIndex to 20 and loadedCount to 30.
     */
    int loadedCount = 20;
    /**
     * Read from the "filter" argument; when true, requestPage adds one extra empty field to every
     * request.
     */
    private boolean filterMode = false;
    /**
     * Pixel size of dip10. NEW view mode uses a tenth of it as the divider height and ORIGINAL
     * mode uses it in full.
     */
    private int dividerBase;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before bindDateTabs and initData because both use the views it finds.
        // It also sets the default range that the first requestPage sends.
        rootView = inflater.inflate(R.layout.trade_stock_xgph, container, false);
        initViews();
        bindDateTabs();
        initData();
        requestPage();
        return rootView;
    }

    private void initViews() {
        refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.listView);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no server total, continuation depends only on hasMore, that is, on whether
                // the previous page was full.
                if (totalCount == -1) {
                    if (hasMore) {
                        pageSize = 10;
                        startIndex = loadedCount;
                        loadedCount = loadedCount + pageSize;
                        requestPage();
                    } else {
                        // Nothing left to load, so the refresh indicator is completed 100 ms later
                        // through a Handler post rather than inside onRefresh.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshListView.onRefreshComplete(true);
                            }
                        }, 100);
                    }
                } else {
                    // With a known total, a pull requests more only while loadedCount <
                    // totalCount. For a total of 35: loaded 20 requests rows from 20 and becomes
                    // 30; 30 < 35 requests again and becomes 40; 40 is not below 35, so the next
                    // pull only completes.
                    if (loadedCount < totalCount) {
                        pageSize = 10;
                        startIndex = loadedCount;
                        loadedCount = loadedCount + pageSize;
                        requestPage();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshListView.onRefreshComplete(true);
                            }
                        }, 100);
                    }
                }
            }
        });
        listView = refreshListView.getRefreshableView();
        headerLayout = (LinearLayout) rootView.findViewById(R.id.llHeader);
        tipText = (TextView) rootView.findViewById(R.id.phTip);
        // Default range uses offsets -6 and 0 from TradeUtils.getDate, the same values the week
        // tab sets.
        startDate = TradeUtils.getDate(-6);
        endDate = TradeUtils.getDate(0);
        weekButton = (TextView) rootView.findViewById(R.id.week);
        oneMonthButton = (TextView) rootView.findViewById(R.id.one_month);
        threeMonthButton = (TextView) rootView.findViewById(R.id.three_month);
        dateButton = (ImageView) rootView.findViewById(R.id.img_date);
        dateRangeLayout = (LinearLayout) rootView.findViewById(R.id.ll_date);
        dateRangeText = (TextView) rootView.findViewById(R.id.date_show_tv);
        dealDateText = (TextView) rootView.findViewById(R.id.dealDate);
        stockNameAndCodeText = (TextView) rootView.findViewById(R.id.stockNameAndCode);
        startAndNumText = (TextView) rootView.findViewById(R.id.startAndNum);
        noRecordImage = (ImageView) rootView.findViewById(R.id.norecord);
        // Under this flag the tabs are relabelled, and DateTabClickListener uses the offsets -15
        // and -30 for the second and third tabs instead of -30 and -90.
        if (AppConfig.getFlag() == 8661) {
            weekButton.setText("近一周");
            oneMonthButton.setText("近半月");
            threeMonthButton.setText("近一月");
        }
        // The week tab starts highlighted, but selectedRange stays -1, so a first tap on it still
        // runs a new query.
        weekButton.setBackgroundResource(R.drawable.card_item_history_date_left);
        weekButton.setTextColor(Color.WHITE);
        showDateRange();
    }

    private void initData() {
        final Bundle args = getArguments();
        if (args != null) {
            filterMode = args.getBoolean("filter", false);
        }
        String[][] lookupResult;
        // The column set is chosen by tradeType, matching the function code requestPage picks
        // (12511 with 12510, 11149 with 11148). headers needs at least five entries for the labels
        // set below, and handleResponse reads columnKeys in the same order.
        if (TradeUtils.tradeType == 1) {
            lookupResult = StockRequestFields.lookupCodeLists("12511");
        } else {
            lookupResult = StockRequestFields.lookupCodeLists("11149");
        }
        headers = lookupResult[0];
        columnKeys = lookupResult[1];
        dealDateText.setText(headers[0]);
        stockNameAndCodeText.setText(headers[1] + "/" + headers[2]);
        startAndNumText.setText(headers[3] + "/" + headers[4]);
        dividerBase = getResources().getDimensionPixelSize(R.dimen.dip10);
        recordAdapter = new RecordAdapter();
        queryAdapter = new QueryListAdapter((BaseActivity) getActivity());
        queryAdapter.setColumns(lookupResult[0], lookupResult[1]);
        // Fully qualified because it is a different AppConfig class from the imported one that
        // supplies getFlag and isFlagOverride. The inherited viewMode it sets is later compared in
        // onScreenSelected.
        viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
        if (viewMode == ViewMode.NEW) {
            listView.setAdapter(recordAdapter);
            headerLayout.setVisibility(View.VISIBLE);
            listView.setDividerHeight(dividerBase / 10);
        } else {
            listView.setAdapter(queryAdapter);
            headerLayout.setVisibility(View.GONE);
            listView.setDividerHeight(dividerBase);
        }
        String tipContent = "温馨提示：\n对于中签新股,如果12个月累计出现3次中签后未足缴款,\n6个月内将不允许参与新股申购。";
        final String redText = "6个月内将不允许参与新股申购。";
        SpannableStringBuilder style = new SpannableStringBuilder(tipContent);
        // redText is the tail of tipContent, so the red span runs from its index to the end of the
        // string.
        int start = tipContent.indexOf(redText);
        int end = start + redText.length();
        style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tipText.setText(style);
    }

    /**
     * 0, 1 and 2 mark the week, one-month and three-month tabs; -1 means none is selected, as
     * after a custom range. Tapping the tab already marked returns early without requerying.
     */
    int selectedRange = -1;

    /**
     * This starts a fresh query from the first page. It clears both adapters, restores a page size
     * of 20 and drops the continuation key so the server does not resume an earlier result set.
     * loadedCount and totalCount are reset here as well.
     */
    private void resetAndQuery() {
        records.clear();
        recordAdapter.setRecords(records);
        queryAdapter.clear();
        startIndex = 0;
        pageSize = 20;
        loadedCount = 20;
        totalCount = -1;
        nextKey = null;
        // hasMore must be false before the new first page arrives. Otherwise an empty first page
        // would hit the "no more data" branch in handleResponse instead of showing the no-record
        // image.
        hasMore = false;
        requestPage();
    }

    /**
     * 绑定日期标签的点击事件
     */
    private void bindDateTabs() {
        // Each tab gets its own listener instance; DateTabClickListener tells them apart by view
        // id.
        weekButton.setOnClickListener(new DateTabClickListener());
        oneMonthButton.setOnClickListener(new DateTabClickListener());
        threeMonthButton.setOnClickListener(new DateTabClickListener());
        dateButton.setOnClickListener(dateClickListener);
    }

    /**
     * Each branch sets the dates, refreshes the range label, highlights its own tab, clears the
     * other two, records selectedRange and only then calls resetAndQuery, so the new dates are
     * already in place for requestPage.
     */
    class DateTabClickListener implements View.OnClickListener {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.week) {
                if (selectedRange == 0) return;
                startDate = TradeUtils.getDate(-6);
                endDate = TradeUtils.getDate(0);
                showDateRange();
                weekButton.setBackgroundResource(R.drawable.card_item_history_date_left);
                weekButton.setTextColor(Color.WHITE);
                oneMonthButton.setBackgroundResource(0);
                oneMonthButton.setTextColor(R.color.fundtxtcolor);
                threeMonthButton.setBackgroundResource(0);
                threeMonthButton.setTextColor(R.color.fundtxtcolor);
                selectedRange = 0;
                resetAndQuery();
            } else if (id == R.id.one_month) {
                if (selectedRange == 1) return;

                // The second tab reaches back 15 or 30 by the same flag check used when labelling
                // the tabs in initViews.
                if (AppConfig.getFlag() == 8661) {
                    startDate = TradeUtils.getDate(-15);
                } else {
                    startDate = TradeUtils.getDate(-30);
                }
                endDate = TradeUtils.getDate(0);
                showDateRange();
                oneMonthButton.setBackgroundResource(R.drawable.card_item_history_date_selector);
                oneMonthButton.setTextColor(Color.WHITE);
                weekButton.setBackgroundResource(0);
                weekButton.setTextColor(R.color.fundtxtcolor);
                threeMonthButton.setBackgroundResource(0);
                threeMonthButton.setTextColor(R.color.fundtxtcolor);
                selectedRange = 1;
                resetAndQuery();
            } else if (id == R.id.three_month) {
                if (selectedRange == 2) return;
                // The third tab reaches back 30 or 90, again chosen by the flag.
                if (AppConfig.getFlag() == 8661) {
                    startDate = TradeUtils.getDate(-30);
                } else {
                    startDate = TradeUtils.getDate(-90);
                }
                endDate = TradeUtils.getDate(0);
                showDateRange();
                threeMonthButton.setBackgroundResource(R.drawable.card_item_history_date_right);
                threeMonthButton.setTextColor(Color.WHITE);
                weekButton.setBackgroundResource(0);
                weekButton.setTextColor(R.color.fundtxtcolor);
                oneMonthButton.setBackgroundResource(0);
                oneMonthButton.setTextColor(R.color.fundtxtcolor);
                selectedRange = 2;
                resetAndQuery();
            }
        }
    }

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_query) {
                if (startDate.compareTo(endDate) > 0) {
                    showMessage("　　起始日期不能比结束日期晚。");
                    return;
                }
                resetAndQuery();
            } else if (id == R.id.img_date) {
                // Opens the date picker with both current dates reformatted by formatDateShort.
                // onActivityResult then acts on a resultCode of 1; it does not check the request
                // code.
                Intent intent = new Intent();
                intent.setClass(getActivity(), HistoryDateSelecteActivity.class);
                intent.putExtra("parm_sDate", DataUtils.formatDateShort(startDate));
                intent.putExtra("parm_eDate", DataUtils.formatDateShort(endDate));
                startActivityForResult(intent, 1);
            }
        }
    };

    private void showDateRange() {
        // parseInt drops leading zeros, so a month part of 05 prints as 5. A string shorter than
        // eight characters throws from substring.
        int sYear = Integer.parseInt(startDate.substring(0, 4));
        int sMonth = Integer.parseInt(startDate.substring(4, 6));
        int sDay = Integer.parseInt(startDate.substring(6, 8));
        int eYear = Integer.parseInt(endDate.substring(0, 4));
        int eMonth = Integer.parseInt(endDate.substring(4, 6));
        int eDay = Integer.parseInt(endDate.substring(6, 8));
        dateRangeText.setText(sYear + "年" + sMonth + "月" + sDay + "日——" + eYear + "年" + eMonth + "月" + eDay + "日");
        dateRangeLayout.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceAsColor")
    private void showDateRangeAndResetTabs() {
        int sYear = Integer.parseInt(startDate.substring(0, 4));
        int sMonth = Integer.parseInt(startDate.substring(4, 6));
        int sDay = Integer.parseInt(startDate.substring(6, 8));
        int eYear = Integer.parseInt(endDate.substring(0, 4));
        int eMonth = Integer.parseInt(endDate.substring(4, 6));
        int eDay = Integer.parseInt(endDate.substring(6, 8));
        dateRangeText.setText(sYear + "-" + sMonth + "-" + sDay + "——" + eYear + "-" + eMonth + "-" + eDay);
        dateRangeLayout.setVisibility(View.VISIBLE);

        weekButton.setBackgroundResource(0);
        weekButton.setTextColor(R.color.fundtxtcolor);
        oneMonthButton.setBackgroundResource(0);
        oneMonthButton.setTextColor(R.color.fundtxtcolor);
        threeMonthButton.setBackgroundResource(0);
        threeMonthButton.setTextColor(R.color.fundtxtcolor);

        selectedRange = -1;
    }

    /**
     * Continuation key copied from the last response and sent with the next request; it is sent as
     * an empty string while null.
     */
    private String nextKey;
    /**
     * handleResponse compares by identity against this field, so only the most recently sent
     * request is processed.
     */
    private TradeRequest pendingRequest = null;

    private void requestPage() {
        // Does nothing unless the user is logged in.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket requestPack = TradeUtils.createPacket("" + (TradeUtils.tradeType == 1 ? "12510" : "11148"));
        requestPack.setString("1022", startDate);
        requestPack.setString("1023", endDate);
        requestPack.setInt("1206", startIndex);
        requestPack.setInt("1277", pageSize);
        requestPack.setString("1972", nextKey == null ? "" : nextKey);
        if (filterMode) {
            requestPack.setString("1026", "");
        }
        // The packet bytes are wrapped in a single CryptoPacket. The listener is registered before
        // sending so the reply reaches handleResponse.
        CryptoPacket[] packets = {new CryptoPacket(requestPack.getBytes())};
        pendingRequest = new TradeRequest(packets);
        registRequestListener(pendingRequest);
        sendRequest(pendingRequest, true);
    }

    @Override
    public void handleResponse(final NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The refresh indicator is completed for every response, including those the identity
        // check below ignores.
        refreshListView.onRefreshComplete(true);
        if (response == null) return;
        if (request == pendingRequest) {
            CryptoPacket pack = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(pack, getActivity())) {
                TradePacket responsePack = TradePacket.parse(pack.getPayload());
                // On a server failure the no-record image is shown and the server's message is
                // displayed in a centered toast. Rows already in the adapters are kept.
                if (!responsePack.isSuccess()) {
                    noRecordImage.setVisibility(View.VISIBLE);
                    recordAdapter.notifyDataSetChanged();
                    Toast toast = Toast.makeText(getActivity(), responsePack.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    recordAdapter.notifyDataSetChanged();
                    queryAdapter.notifyDataSetChanged();
                    return;
                } else {
                    int len = responsePack.getRowCount();
                    // A pull-up page came back empty after a full page, so paging stops and no
                    // other state changes.
                    if (hasMore && len == 0) {
                        hasMore = false;
                        showToast("没有更多数据了");
                        return;
                    }
                    // Overwritten on every response. When it is -1, a full page implies more rows
                    // may exist: with pageSize 10, a page of 10 rows sets hasMore true and a page
                    // of 7 sets it false.
                    totalCount = responsePack.getInt("1289");
                    if (totalCount == -1) {
                        if (len == pageSize) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    }
                    if (len == 0) {
                        noRecordImage.setVisibility(View.VISIBLE);
                        recordAdapter.notifyDataSetChanged();
                        queryAdapter.notifyDataSetChanged();
                    } else {
                        // The continuation key is taken from the last row when the override flag
                        // is set, and from the first row otherwise.
                        if (AppConfig.isFlagOverride()) {
                            nextKey = responsePack.getString(len - 1, "1972");
                        } else {
                            nextKey = responsePack.getString(0, "1972");
                        }
                        noRecordImage.setVisibility(View.GONE);
                        // columnKeys indexes 0 to 4 map to the finish date, name, code, start and
                        // num fields in the same order as the headers set in initData.
                        for (int i = 0; i < len; i++) {
                            NewStockQueryModel newStockQueryModel = new NewStockQueryModel();
                            newStockQueryModel.setFinishDate(responsePack.getString(i, columnKeys[0]));
                            newStockQueryModel.setStockName(responsePack.getString(i, columnKeys[1]));
                            newStockQueryModel.setStockCode(responsePack.getString(i, columnKeys[2]));
                            newStockQueryModel.setBeginPh(responsePack.getString(i, columnKeys[3]));
                            newStockQueryModel.setPhNum(responsePack.getString(i, columnKeys[4]));
                            records.add(newStockQueryModel);
                        }
                        recordAdapter.setRecords(records);
                    }
                    // Runs whether or not rows came back, so the QueryListAdapter is updated in
                    // both branches above.
                    queryAdapter.appendItems(responsePack, startIndex);
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        refreshListView.onRefreshComplete(true);
    }

    private class ViewHolder {
        TextView finishDateText;
        TextView stockNameText;
        TextView stockCodeText;
        TextView beginPhText;
        TextView phNumText;
    }

    /**
     * Holds the same list object as the fragment after setRecords, so it has no copy of its own to
     * clear.
     */
    class RecordAdapter extends BaseAdapter {
        private List<NewStockQueryModel> records = new ArrayList<NewStockQueryModel>();

        public void setRecords(List<NewStockQueryModel> records) {
            this.records = records;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ViewHolder holder = null;
            // Rows are inflated once and then reused through the tag-stored ViewHolder. The bounds
            // check below keeps a reused row unchanged if the list has shrunk.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stock_xgph_item, null);
                holder = new ViewHolder();
                holder.finishDateText = (TextView) convertView.findViewById(R.id.finishDate);
                holder.stockNameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.stockCodeText = (TextView) convertView.findViewById(R.id.tv_code);
                holder.beginPhText = (TextView) convertView.findViewById(R.id.beginPh);
                holder.phNumText = (TextView) convertView.findViewById(R.id.num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (records != null && records.size() > position) {
                NewStockQueryModel record = records.get(position);
                holder.finishDateText.setText(record.getFinishDate());
                holder.stockNameText.setText(record.getStockName());
                holder.stockCodeText.setText(record.getStockCode());
                holder.beginPhText.setText(record.getBeginPh());
                holder.phNumText.setText(record.getPhNum());
            }
            return convertView;
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                String sDateTime = bundle.getString("startdate");
                String eDateTime = bundle.getString("enddate");
                startDate = DataUtils.toDateInt(sDateTime);
                endDate = DataUtils.toDateInt(eDateTime);
                resetAndQuery();
                showDateRangeAndResetTabs();
            }
        }
    }

    @Override
    public void refresh() {
        resetAndQuery();
    }

    @Override
    public void onScreenSelected(ViewMode viewMode) {
        if (this.viewMode != viewMode) {
            if (viewMode == ViewMode.ORIGINAL) {
                listView.setAdapter(queryAdapter);
                headerLayout.setVisibility(View.GONE);
                listView.setDividerHeight(dividerBase);
            } else {
                listView.setAdapter(recordAdapter);
                headerLayout.setVisibility(View.VISIBLE);
                listView.setDividerHeight(dividerBase / 10);
            }
        }
        this.viewMode = viewMode;
    }
}
