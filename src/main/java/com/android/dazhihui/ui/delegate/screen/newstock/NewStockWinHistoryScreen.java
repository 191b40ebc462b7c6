/*
 * Shows the user's history of won new-stock allotments for a chosen date range, loading it page by
 * page from a trade query. The three range buttons and the custom-date picker set startDate and
 * endDate and call reloadData, which resets paging and calls requestPage; pulling at the list end
 * requests the next page. handleResponse accepts only the reply to the stored request, appends its
 * rows both to a model list shown by NewStockQueryAdapter and to a QueryListAdapter, and updates
 * the paging state. applyDisplayMode picks which adapter the list shows from the view mode, and
 * only the non-original mode opens a detail popup when a row is tapped.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NewStockWinHistoryScreen extends DelegateFragment implements UpdateCallback, ScreenCallback {
    /**
     * Holds the number of rows covered by successful requests so far, not rows received. It starts
     * at the first page size, 20.
     */
    int loadedCount = 20;
    /**
     * Read only when the server reports no total (totalCount is -1). It is set true when the last
     * page came back full, meaning another page may exist.
     */
    private boolean hasMorePages;
    private View rootView;
    private View bottomLayout;
    private DzhHeader header;
    private ListView listView;
    private DzhRefreshListView refreshListView;
    private ImageView dateImage;
    private LinearLayout dateLayout;
    private TextView dateShowText;
    private TextView weekButton;
    private TextView oneMonthButton;
    private TextView threeMonthButton;
    private LinearLayout headerLayout;
    private TextView zqDateText;
    private TextView stockNameCodeText;
    private TextView dealPriceNumText;
    private ImageView emptyImage;
    private TextView tipText;

    /**
     * Both dates hold yyyyMMdd digits. The date-text methods slice them at fixed positions, and
     * the query button compares them as strings, which orders them correctly only because both
     * have the same width.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Filled in initData from the column list. headerNames labels the header row and the detail
     * popup, and fieldKeys holds the packet field keys read for each row, matched by index.
     */
    String[] headerNames;
    String[] fieldKeys;

    /**
     * Shared by reference with queryAdapter through setRecords, so clearing or appending here
     * changes what that adapter shows once it is notified.
     */
    private List<NewStockQueryModel> records = new ArrayList<>();
    public int pageSize = 20;
    /**
     * Row offset sent with the next request: 0 for the first page, then loadedCount for each later
     * page.
     */
    private int pageOffset = 0;
    /**
     * Pixel size of the dip10 dimension. The original mode uses it as the list divider height, and
     * the other mode uses a tenth of it.
     */
    private int dividerHeight;
    /**
     * Which range button is active: -1 for none, 0 for the first, 1 for the middle, 2 for the
     * last. A click on the button that is already active returns early, so the same query is not
     * sent twice.
     */
    int selectedRange = -1;

    /**
     * Holds the last request sent. handleResponse compares against it by identity, so replies to
     * earlier or unrelated requests are ignored.
     */
    private TradeRequest request = null;
    /**
     * Total row count from the last successful reply, or -1 before any reply. A value of -1
     * switches paging to the hasMorePages rule.
     */
    protected int totalCount = -1;
    private NewStockQueryAdapter queryAdapter;
    private QueryListAdapter historyAdapter;
    private SelfPopwindow detailPopup;
    /**
     * Value cells of the detail popup. They are created once with the popup and rewritten on each
     * showDetailPopup call.
     */
    private CustomTextView[] detailValueViews;

    /**
     * Binds the views and sets up loading on pull. It must run before bindDateButtons and
     * initData, which use the views found here.
     */
    private void initViews() {
        header = (DzhHeader) rootView.findViewById(R.id.header);
        if (header != null) {
            header.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.fund_trade_search_layout).setVisibility(View.VISIBLE);
        ((LinearLayout) rootView.findViewById(R.id.ll_main_date)).setVisibility(View.GONE);
        refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.listView);
        // With PULL_FROM_END, only pulling at the bottom of the list triggers onRefresh, so this
        // gesture is used for paging and not for reloading.
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a total count from the server, a full page means more may follow
                if (totalCount == -1) {
                    // Example: the first page asks for 20 rows. If all 20 come back, the next
                    // request uses offset 20 and size 10, and loadedCount becomes 30 once that
                    // page arrives.
                    if (hasMorePages) {
                        pageSize = 10;
                        pageOffset = loadedCount;
                        requestPage();
                    } else {
                        // Nothing more to load, so no request is sent. The refresh indicator is
                        // still closed, through a 100 ms post on a new Handler.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshListView.onRefreshComplete(true);
                            }
                        }, 100L);
                    }
                } else if (loadedCount < totalCount) {
                    // With a known total, paging continues until loadedCount reaches it. Example:
                    // for totalCount 45, loadedCount is 20 after the first page; requests at
                    // offsets 20, 30 and 40 raise it to 30, 40 and 50, and the next pull stops
                    // because 50 is not below 45.
                    pageSize = 10;
                    pageOffset = loadedCount;
                    requestPage();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete(true);
                        }
                    }, 100L);
                }
            }
        });
        listView = refreshListView.getRefreshableView();
        headerLayout = (LinearLayout) rootView.findViewById(R.id.llHeader);
        tipText = (TextView) rootView.findViewById(R.id.phTip);
        // The default range matches the first range button, so the date fields hold valid values
        // before the first click sets them again.
        startDate = TradeUtils.getDate(-6);
        endDate = TradeUtils.getDate(0);
        weekButton = (TextView) rootView.findViewById(R.id.week);
        oneMonthButton = (TextView) rootView.findViewById(R.id.one_month);
        threeMonthButton = (TextView) rootView.findViewById(R.id.three_month);
        dateImage = (ImageView) rootView.findViewById(R.id.img_date);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.ll_date);
        dateShowText = (TextView) rootView.findViewById(R.id.date_show_tv);
        zqDateText = (TextView) rootView.findViewById(R.id.zqDate);
        stockNameCodeText = (TextView) rootView.findViewById(R.id.stockNameAndCode);
        dealPriceNumText = (TextView) rootView.findViewById(R.id.dealPriceAndNum);
        emptyImage = (ImageView) rootView.findViewById(R.id.norecord);
        bottomLayout = rootView.findViewById(R.id.bottomLinear);
    }

    /**
     * Loads the column definitions for the current trade type, labels the header, builds both
     * adapters and shows the tip. It ends by clicking the first range button, which sends the
     * first query because selectedRange is still -1.
     */
    private void initData() {
        String[][] columns;
        // Trade type 1 pairs column list 12523 with request category 12522 in requestPage. Every
        // other type pairs 12025 with 12024.
        if (TradeUtils.tradeType == 1) {
            columns = StockRequestFields.lookupCodeLists("12523");
        } else {
            columns = StockRequestFields.lookupCodeLists("12025");
        }
        // Row 0 holds display names and row 1 holds field keys. Indices 0 to 4 are read here and
        // in handleResponse, so each row needs at least five entries.
        headerNames = columns[0];
        fieldKeys = columns[1];
        zqDateText.setText(headerNames[0]);
        stockNameCodeText.setText(headerNames[1] + "/" + headerNames[2]);
        dealPriceNumText.setText(headerNames[3] + "/" + headerNames[4]);
        dividerHeight = this.getResources().getDimensionPixelSize(R.dimen.dip10);
        queryAdapter = new NewStockQueryAdapter();
        historyAdapter = new QueryListAdapter((BaseActivity) getActivity());
        historyAdapter.setColumns(columns[0], columns[1]);
        String tip = "温馨提示：\n对于中签新股,如果12个月累计出现3次中签后未足缴款,\n6个月内将不允许参与新股申购。";
        SpannableStringBuilder style = new SpannableStringBuilder(tip);
        int limit = tip.indexOf("6个月内将不允许参与新股申购。");
        // Colors the final sentence, which is 15 characters long, from its start to the end of the
        // tip. -65536 is the ARGB int for opaque red (Color.RED), and 34 is
        // Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
        style.setSpan(new ForegroundColorSpan(-65536), limit, limit + 15, 34);
        tipText.setText(style);
        bottomLayout.setVisibility(View.GONE);
        // Stores the mode in viewMode while applying it, so a later onScreenSelected call with the
        // same mode does not apply it again.
        applyDisplayMode(viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode());
        weekButton.performClick();
    }

    /**
     * Starts a new query. This clears both adapters and resets paging to the first page.
     */
    private void reloadData() {
        pageOffset = 0;
        pageSize = 20;
        loadedCount = 20;
        records.clear();
        // Passing the same list instance keeps the adapter and the fragment sharing one list. The
        // call also notifies the adapter, so the list shows empty until the first page arrives.
        queryAdapter.setRecords(records);
        historyAdapter.clear();
        requestPage();
    }

    /**
     * Routes the three range buttons to one listener and the date icon to the custom-date picker.
     * Under flag 8661 the labels change to match the shorter ranges that DateRangeClickListener
     * uses for that flag.
     */
    private void bindDateButtons() {
        DateRangeClickListener dateClickListener = new DateRangeClickListener();
        weekButton.setOnClickListener(dateClickListener);
        oneMonthButton.setOnClickListener(dateClickListener);
        threeMonthButton.setOnClickListener(dateClickListener);
        dateImage.setOnClickListener(queryClickListener);
        if (AppConfig.getFlag() == 8661) {
            weekButton.setText("近一周");
            oneMonthButton.setText("近半月");
            threeMonthButton.setText("近一月");
        }
    }

    /**
     * Sends one query for the current date range and page. When the user is not logged in it
     * returns without sending, so no reply reaches handleResponse.
     */
    private void requestPage() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        String category = TradeUtils.tradeType == 1 ? "12522" : "12024";
        TradePacket tradePacket = TradeUtils.createPacket("" + category);
        tradePacket.setString("1022", startDate);
        tradePacket.setString("1023", endDate);
        // The offset and row count come from pageOffset and pageSize. reloadData or the pull
        // listener sets both before calling here.
        tradePacket.setInt("1206", pageOffset);
        tradePacket.setInt("1277", pageSize);
        tradePacket.setString("1026", "2");
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(tradePacket.getData());
        // Kept in request so that handleResponse can match this request's reply.
        request = new TradeRequest(packets);
        registRequestListener(request);
        sendRequest(request, true);
    }

    /**
     * Shows the range with Chinese year, month and day characters. Integer.parseInt drops leading
     * zeros, so a month slice of 05 shows as 5. Both dates must hold at least eight digits in
     * yyyyMMdd order, or the substring or parse throws.
     */
    private void updateDateText() {
        int fromYear = Integer.parseInt(startDate.substring(0, 4));
        int fromMonth = Integer.parseInt(startDate.substring(4, 6));
        int fromDay = Integer.parseInt(startDate.substring(6, 8));
        int toYear = Integer.parseInt(endDate.substring(0, 4));
        int toMonth = Integer.parseInt(endDate.substring(4, 6));
        int toDay = Integer.parseInt(endDate.substring(6, 8));
        dateShowText.setText(fromYear + "年" + fromMonth + "月" + fromDay + "日——" + toYear + "年" + toMonth + "月" + toDay + "日");
        dateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Used for a custom range from the picker. It shows the dates separated by dashes and removes
     * the highlight from all three range buttons, because the range need not match any of them.
     */
    @SuppressLint("ResourceAsColor")
    private void updateDateTextColored() {
        int fromYear = Integer.parseInt(startDate.substring(0, 4));
        int fromMonth = Integer.parseInt(startDate.substring(4, 6));
        int fromDay = Integer.parseInt(startDate.substring(6, 8));
        int toYear = Integer.parseInt(endDate.substring(0, 4));
        int toMonth = Integer.parseInt(endDate.substring(4, 6));
        int toDay = Integer.parseInt(endDate.substring(6, 8));
        dateShowText.setText(fromYear + "-" + fromMonth + "-" + fromDay + "——" + toYear + "-" + toMonth + "-" + toDay);
        dateLayout.setVisibility(View.VISIBLE);
        weekButton.setBackgroundResource(0);
        weekButton.setTextColor(R.color.fundtxtcolor);
        oneMonthButton.setBackgroundResource(0);
        oneMonthButton.setTextColor(R.color.fundtxtcolor);
        threeMonthButton.setBackgroundResource(0);
        threeMonthButton.setTextColor(R.color.fundtxtcolor);
    }

    /**
     * Handles replies for this screen. It checks the connection state; on failure it shows the
     * server message and the empty image, and on success it updates the paging state and appends
     * the page's rows.
     */
    @Override
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        super.handleResponse(netRequest, netResponse);
        // Runs before any check, so the pull indicator closes for every reply, including null
        // replies and replies to other requests.
        refreshListView.onRefreshComplete(true);
        if (netResponse == null) {
            return;
        }
        if (netRequest == request) {
            CryptoPacket cryptoPacket = ((TradeResponse2) netResponse).getTradePack();
            // Returns when checkConnected rejects the reply, leaving the list, the adapters and
            // the empty image as they were.
            if (!CryptoPacket.checkConnected(cryptoPacket, this.getActivity())) {
                return;
            }
            TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
            // On failure, the rows loaded so far are kept; the adapters are only told to redraw.
            if (!tradePacket.isSuccess()) {
                emptyImage.setVisibility(View.VISIBLE);
                showToast(tradePacket.getMessage());
                queryAdapter.notifyDataSetChanged();
                historyAdapter.notifyDataSetChanged();
                return;
            }
            // Example: a request at offset 20 with size 10 sets 30, whatever number of rows
            // actually arrived.
            loadedCount = pageOffset + pageSize;
            totalCount = tradePacket.getInt("1289");
            int count = tradePacket.getRowCount();
            // Without a total, a full page (count equal to pageSize) is taken as a sign that more
            // rows may exist. A short or empty page ends paging.
            if (totalCount == -1) {
                if (count == pageSize) {
                    hasMorePages = true;
                } else {
                    hasMorePages = false;
                }
            }
            if (count == 0) {
                // 0 is View.VISIBLE, so the empty image shows when this page has no rows. Rows
                // loaded by earlier pages stay in the list.
                emptyImage.setVisibility(0);
                queryAdapter.notifyDataSetChanged();
                historyAdapter.notifyDataSetChanged();
            } else {
                emptyImage.setVisibility(View.GONE);
                for (int i = 0; i < count; i++) {
                    NewStockQueryModel entity = new NewStockQueryModel();
                    // Each column is formatted by its own field key. Positions 0 to 4 are stored
                    // as allotment date, name, code, number and price, in that order.
                    entity.setZqDate(TradeUtils.formatValue(fieldKeys[0], tradePacket.getString(i, fieldKeys[0])));
                    entity.setStockName(TradeUtils.formatValue(fieldKeys[1], tradePacket.getString(i, fieldKeys[1])));
                    entity.setStockCode(TradeUtils.formatValue(fieldKeys[2], tradePacket.getString(i, fieldKeys[2])));
                    entity.setZqNum(TradeUtils.formatValue(fieldKeys[3], tradePacket.getString(i, fieldKeys[3])));
                    entity.setZqPrice(TradeUtils.formatValue(fieldKeys[4], tradePacket.getString(i, fieldKeys[4])));
                    records.add(entity);
                }
                queryAdapter.setRecords(records);
                // Keeps the raw rows, placed by page offset, for showDetailPopup, which reads them
                // back by list position through getRowData.
                saveRowData(tradePacket, pageOffset);
            }
            // Called even for an empty page, so the original-mode adapter is refreshed on every
            // successful reply.
            historyAdapter.appendItems(tradePacket, pageOffset);
        }
    }

    /**
     * Closes the pull indicator on timeout. The paging state is left unchanged, so the next pull
     * asks for the same offset again.
     */
    @Override
    public void handleTimeout(NetRequest netRequest) {
        super.handleTimeout(netRequest);
        refreshListView.onRefreshComplete(true);
    }

    /**
     * Shows the raw fields of one row in a popup and returns without showing when getRowData has
     * nothing for that position. The popup and its rows are built on the first call only, sized by
     * headerNames at that time; later calls only rewrite the value cells.
     */
    public void showDetailPopup(int index) {
        String[] titles = headerNames;
        String[] authKeys = fieldKeys;
        Hashtable<String, String> hashtable = getRowData(index);
        if (hashtable == null || hashtable.size() <= 0) {
            return;
        }
        int count = titles.length;
        if (detailPopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
            TableLayout tl = (TableLayout) view.findViewById(R.id.auto_table);
            TableRow[] tableRows = new TableRow[count];
            CustomTextView[] tvNames = new CustomTextView[count];
            detailValueViews = new CustomTextView[count];
            for (int i = 0; i < titles.length; i++) {
                tableRows[i] = new TableRow(getActivity());
                tableRows[i].setGravity(Gravity.CENTER);
                tvNames[i] = new CustomTextView(getActivity());
                tvNames[i].setWidth(0);
                // -2 is WRAP_CONTENT. With a width of 0 and a weight of 1.0, the name cell and the
                // value cell share each row's width equally.
                tvNames[i].setLayoutParams(new TableRow.LayoutParams(-2, -2, 1.0F));
                tvNames[i].setTextColor(-10192715);
                tvNames[i].setGravity(Gravity.LEFT);
                tvNames[i].setMaxSize(50);
                tvNames[i].setPadding(50, 5, 10, 5);
                tableRows[i].addView(tvNames[i]);
                tvNames[i].setText(titles[i]);
                detailValueViews[i] = new CustomTextView(getActivity());
                detailValueViews[i].setWidth(0);
                detailValueViews[i].setLayoutParams(new TableRow.LayoutParams(-2, -2, 1.0F));
                detailValueViews[i].setTextColor(getActivity().getResources().getColor(R.color.black));
                detailValueViews[i].setGravity(Gravity.LEFT);
                detailValueViews[i].setMaxSize(50);
                detailValueViews[i].setPadding(50, 5, 50, 5);
                tableRows[i].addView(detailValueViews[i]);
                detailValueViews[i].setText("--");
                tl.addView(tableRows[i]);
            }
            detailPopup = new SelfPopwindow(getActivity());
            detailPopup.setContent(view);
            detailPopup.setTitle("详情");
        }
        for (int i = 0; i < count; i++) {
            String value = hashtable.get(authKeys[i]);
            // Values that are blank after trimming show as --. All other values are formatted by
            // their field key.
            if (!TextUtils.isEmpty(Functions.nonNull(value).trim())) {
                detailValueViews[i].setText(TradeUtils.formatValue(authKeys[i], hashtable.get(authKeys[i])));
            } else {
                detailValueViews[i].setText("--");
            }
        }
        detailPopup.showAt(getActivity().getWindow().getDecorView());
    }

    /**
     * Receives the custom range from the date picker. Only result code 1 is handled; the dates are
     * converted with DataUtils.toDateInt, stored, and then reloaded from the first page.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String startDate = bundle.getString("startdate");
                String endDate = bundle.getString("enddate");
                this.startDate = DataUtils.toDateInt(startDate);
                this.endDate = DataUtils.toDateInt(endDate);
                reloadData();
                updateDateTextColored();
            }
        }
    }

    /**
     * Order matters here. initViews finds the views the other two methods use, and initData must
     * come after bindDateButtons because its performClick on the first range button needs the
     * listener attached to send the first query.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_stock_xgzq, null);
        initViews();
        bindDateButtons();
        initData();
        return rootView;
    }

    /**
     * Each time the screen is shown, refreshData reloads from the first page using the current
     * date range.
     */
    @Override
    public void show() {
        super.show();
        refreshData();
    }

    @Override
    public void refresh() {
        reloadData();
    }

    /**
     * Original mode shows the QueryListAdapter with no header and no tap action. Any other mode
     * shows the model list with the header row and opens the detail popup on tap.
     */
    private void applyDisplayMode(ViewMode mode) {
        if (mode == ViewMode.ORIGINAL) {
            listView.setAdapter(historyAdapter);
            headerLayout.setVisibility(View.GONE);
            listView.setOnItemClickListener(null);
            listView.setDividerHeight(dividerHeight);
        } else {
            listView.setAdapter(queryAdapter);
            headerLayout.setVisibility(View.VISIBLE);
            // Integer division: a dividerHeight of 25 px gives 2 px.
            listView.setDividerHeight(dividerHeight / 10);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    showDetailPopup(position);
                }
            });
        }
    }

    /**
     * Applies the display again only when the mode differs from the stored one, then stores the
     * new mode.
     */
    @Override
    public void onScreenSelected(ViewMode mode) {
        if (this.viewMode != mode) {
            applyDisplayMode(mode);
        }
        this.viewMode = mode;
    }

    /**
     * rootView is null until onCreateView has run, and reloadData needs the adapters and views
     * created there.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        if (rootView != null) {
            reloadData();
        }
    }

    /**
     * The date icon opens HistoryDateSelecteActivity with the current range in short form, and the
     * chosen range comes back through onActivityResult.
     */
    private View.OnClickListener queryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_query) {
                // String comparison of equal-width yyyyMMdd values orders them the same way as the
                // calendar dates they hold.
                boolean valid = startDate.compareTo(endDate) <= 0;
                if (!valid) {
                    showMessage("\u3000\u3000起始日期不能比结束日期晚。");
                } else {
                    records.clear();
                    requestPage();
                }
            } else if (id == R.id.img_date) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HistoryDateSelecteActivity.class);
                intent.putExtra("parm_sDate", DataUtils.formatDateShort(startDate));
                intent.putExtra("parm_eDate", DataUtils.formatDateShort(endDate));
                startActivityForResult(intent, 1);
            }
        }
    };

    /**
     * Cached cells of one stock_xgph_item row, stored as that row view's tag so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        TextView zqDateText;
        TextView stockNameText;
        TextView stockCodeText;
        TextView zqPriceText;
        TextView zqNumText;
    }

    class DateRangeClickListener implements View.OnClickListener {
        /**
         * Each button sets startDate to a TradeUtils.getDate offset and endDate to offset 0, shows
         * the range, highlights itself, clears the other two buttons, records its index in
         * selectedRange and reloads from the first page.
         */
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.week) {
                if (selectedRange == 0) {
                    return;
                }
                startDate = TradeUtils.getDate(-6);
                endDate = TradeUtils.getDate(0);
                updateDateText();
                weekButton.setBackgroundResource(R.drawable.card_item_history_date_left);
                weekButton.setTextColor(-1);
                oneMonthButton.setBackgroundResource(0);
                oneMonthButton.setTextColor(R.color.fundtxtcolor);
                threeMonthButton.setBackgroundResource(0);
                threeMonthButton.setTextColor(R.color.fundtxtcolor);
                selectedRange = 0;
                reloadData();
            } else if (id == R.id.one_month) {
                if (selectedRange == 1) {
                    return;
                }
                // Under flag 8661, the middle and last buttons use offsets -15 and -30 instead of
                // -30 and -90, matching the labels set in bindDateButtons.
                if (AppConfig.getFlag() == 8661) {
                    startDate = TradeUtils.getDate(-15);
                } else {
                    startDate = TradeUtils.getDate(-30);
                }
                endDate = TradeUtils.getDate(0);
                updateDateText();
                oneMonthButton.setBackgroundResource(R.drawable.card_item_history_date_selector);
                oneMonthButton.setTextColor(-1);
                weekButton.setBackgroundResource(0);
                weekButton.setTextColor(R.color.fundtxtcolor);
                threeMonthButton.setBackgroundResource(0);
                threeMonthButton.setTextColor(R.color.fundtxtcolor);
                selectedRange = 1;
                reloadData();
            } else if (id == R.id.three_month) {
                if (selectedRange == 2) {
                    return;
                }
                if (AppConfig.getFlag() == 8661) {
                    startDate = TradeUtils.getDate(-30);
                } else {
                    startDate = TradeUtils.getDate(-90);
                }
                endDate = TradeUtils.getDate(0);
                updateDateText();
                threeMonthButton.setBackgroundResource(R.drawable.card_item_history_date_right);
                threeMonthButton.setTextColor(-1);
                weekButton.setBackgroundResource(0);
                weekButton.setTextColor(R.color.fundtxtcolor);
                oneMonthButton.setBackgroundResource(0);
                oneMonthButton.setTextColor(R.color.fundtxtcolor);
                selectedRange = 2;
                reloadData();
            }
        }
    }

    /**
     * List adapter for the non-original mode. It shows one row per NewStockQueryModel and uses the
     * position as the item id.
     */
    class NewStockQueryAdapter extends BaseAdapter {
        /**
         * Replaced by the fragment's records list on the first setRecords call. This empty list is
         * only in use before that call.
         */
        private List<NewStockQueryModel> records = new ArrayList<>();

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

        /**
         * Reuses convertView through its ViewHolder tag. When the position is past the end of the
         * list, the size check leaves a recycled row's old text in place.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflaters = getActivity().getLayoutInflater();
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflaters.inflate(R.layout.stock_xgph_item, null);
                holder = new ViewHolder();
                holder.zqDateText = (TextView) convertView.findViewById(R.id.finishDate);
                holder.stockNameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.stockCodeText = (TextView) convertView.findViewById(R.id.tv_code);
                holder.zqPriceText = (TextView) convertView.findViewById(R.id.beginPh);
                holder.zqNumText = (TextView) convertView.findViewById(R.id.num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (records != null && records.size() > position) {
                NewStockQueryModel entity = records.get(position);
                holder.zqDateText.setText(entity.getZqDate());
                holder.stockNameText.setText(entity.getStockName());
                holder.stockCodeText.setText(entity.getStockCode());
                holder.zqPriceText.setText(entity.getZqNum());
                holder.zqNumText.setText(entity.getZqPrice());
            }
            return convertView;
        }
    }
}
