/*
 * Shows a scrollable table of bonds for one publisher and market, fetched in pages with protocol
 * 3364 requests. onCreate reads the publisher code from the arguments and onCreateView inflates
 * the table. onActivityCreated then copies the bond-market header columns, reads the market code,
 * configures the table and sends the first request from position 0. Each request carries its start
 * position as its tag, and handleResponse turns the parsed items into rows that it hands to the
 * table at that position. Scrolling and refresh replace the repeating auto request so it follows
 * the visible rows, and row clicks open the stock chart with the whole list.
 */
package com.android.dazhihui.ui.screen;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.Bond3364;
import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.widget.ColumnOffsetUtil;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.HeaderConfigFactory;
import com.android.dazhihui.util.RequestBuilder;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BondListFragment extends BaseFragment {

    private static final String TAG = BondListFragment.class.getSimpleName();

    /**
     * Assigned in onCreateView and null before that, which is why changeLookFace and refresh check
     * it.
     */
    private TableLayoutGroup tableLayout;
    /**
     * Filled in onActivityCreated; its length sets the number of cells in every row built in
     * handleResponse, and it is passed to BondDetailItem.getData with each item.
     */
    private String[] headerColumns;

    /**
     * Taken from the "publisherCode" argument; it stays 0 when there are no arguments or the key
     * is missing.
     */
    private int publisherCode;
    /**
     * Read from ConfigManager in onActivityCreated, before the first request is built from it.
     */
    private int marketCode;

    /**
     * Must run after onCreateView has set tableLayout and after headerColumns is filled, because
     * the columns are handed to the table here.
     */
    private void initTabGroup() {
        tableLayout.resetScroll();
        tableLayout.setHeaderHaveBottomDividerLine(false);

        tableLayout.setFirstColomnMaxWidth(0.4f);
        tableLayout.setColumnClickable(new boolean[]{
                false
        });

        tableLayout.setHeaderColumn(headerColumns);
        tableLayout.setColumnAlign(Paint.Align.CENTER);
        tableLayout.setFirstColumnHeadAlign(Paint.Align.CENTER);

        tableLayout.changeLookFace(AppConfig.getInstance().getLookFace());

        // Both paging directions send a single request without touching the auto request, and
        // paging up always goes back to position 0.
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingDown(int pageNo) {
                requestPage(pageNo, false);
            }

            @Override
            public void loadingUp() {
                requestPage(0, false);
            }
        });

        tableLayout.setOnContentScrollChangeListener(new TableLayoutGroup.ContentScrollListener() {
            @Override
            public int leadingColumnOffset(int nodeCount) {
                return ColumnOffsetUtil.leadingColumnOffset(this, nodeCount);
            }

            @Override
            public void onScrollYChange(int scrollY, int maxScrollY) {
                // The vertical scroll value goes through leadingColumnOffset to get a start
                // position, and the repeating request is rebuilt from it so later polls fetch the
                // rows now in view.
                int startPos = leadingColumnOffset(scrollY);

                startAutoRequest(startPos);
            }
        });

        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 row2, int statusCode) {

                // Builds a StockVo for every row in table order and records the index of the
                // clicked row, matched by identity, so the chart opens on it while the rest can be
                // paged through. For example, clicking the third of ten rows gives pos 2 and a
                // ten-item list; pos stays 0 if no row matches.
                List<TableLayoutGroup.TableRow2> vec = tableLayout.getDataModel();

                Vector<StockVo> stocks = new Vector<StockVo>();

                int pos = 0;
                int size = vec.size();

                for (int i = 0; i < size; i++) {
                    TableLayoutGroup.TableRow2 r = vec.get(i);
                    if (r == row2) {
                        pos = i;
                    }

                    // data[0] is the first cell's text and extras[0] is the bond code stored in
                    // handleResponse.
                    StockVo s = new StockVo(r.data[0], (String) r.extras[0],
                            r.type, r.unusual);
                    stocks.add(s);
                }

                Bundle bundle = new Bundle();
                StockVo firstStock = stocks.get(pos);
                bundle.putParcelable("stock_vo", firstStock);
                StockNavigator.openStockChart(getActivity(), stocks, pos, bundle);
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 row2) {
                // Unlike a row click, the clicked row goes first with unusual forced to false, and
                // then every table row is appended after it; the chart always opens at index 0.
                Vector<StockVo> stocks = new Vector<StockVo>();
                StockVo s = new StockVo(row2.data[0], (String) row2.extras[0],
                        row2.type, false);
                stocks.add(s);
                List<TableLayoutGroup.TableRow2> vec = tableLayout.getDataModel();
                int size = vec.size();
                for (int i = 0; i < size; ++i) {
                    TableLayoutGroup.TableRow2 r = vec.get(i);
                    s = new StockVo(r.data[0],
                            (String) r.extras[0], r.type, r.unusual);
                    stocks.add(s);
                }

                Bundle bundle = new Bundle();
                StockVo firstStock = stocks.get(0);
                bundle.putParcelable("stock_vo", firstStock);
                StockNavigator.openStockChart(getActivity(), stocks, 0, bundle);
            }

            @Override
            public void onTableHeaderClick(int columnId) {
                // Any header click empties the table and reloads through refresh, which also
                // resets the auto request.
                tableLayout.clearData();
                refresh();
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 row2, int columnId, int statusCode) {

            }
        });
    }

    /**
     * Builds a batch with one 3364 packet that starts at startPos for the current publisher and
     * market code. The fragment is the listener, so the reply arrives in handleResponse,
     * handleTimeout or netException.
     */
    private BatchRequest buildBondRequest(int startPos) {
        final BatchRequest batchRequest = new BatchRequest();
        batchRequest.addPacket(RequestBuilder.buildBondListPacket(0,
                publisherCode, startPos, marketCode, 1023L));
        batchRequest.setUrl("债券列表-3364");
        batchRequest.setListener(this);
        // the start position is read back from the tag when the response arrives
        batchRequest.setTag(startPos);
        return batchRequest;
    }

    /**
     * Sends once and leaves the repeating request as it was.
     */
    private void sendPageRequest(int startPos) {
        sendRequest(buildBondRequest(startPos));
    }

    public void onRequestFinished() {

    }

    public void onLoadFinished() {

    }

    /**
     * The arguments are read in onCreate, where "publisherCode" is taken from them.
     */
    public static BondListFragment newInstance(Bundle args) {
        BondListFragment bondAdjustFragment = new BondListFragment();
        bondAdjustFragment.setArguments(args);
        return bondAdjustFragment;
    }

    /**
     * Sends one request for pageNo; unlike loadPage, it leaves the auto request and its period
     * unchanged.
     */
    protected void requestPage(int pageNo, boolean isRefresh) {
        sendPageRequest(pageNo);
        if (isRefresh) {
            onLoadFinished();
        }
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        // The new look is applied to the table first; for BLACK and WHITE the header and
        // background colors are then set and the look applied again after them.
        super.changeLookFace(lookFace);

        if (null != tableLayout) {
            tableLayout.changeLookFace(lookFace);
        }

        // The colors below come from the activity's resources, so nothing more is done while the
        // fragment is detached.
        if (null == lookFace || getActivity() == null) {
            return;
        }

        switch (lookFace) {
            case BLACK:
                if (null != tableLayout) {
                    tableLayout.setHeaderSeparatorColorRes(0);
                    tableLayout.setHeaderResId(R.color.option_black_blue1);
                    tableLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_list_bg));
                    tableLayout.changeLookFace(lookFace);
                }

                break;
            case WHITE:

                if (null != tableLayout) {
                    tableLayout.setHeaderSeparatorColorRes(0);
                    tableLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_list_bg));
                    tableLayout.setHeaderResId(R.color.white);
                    tableLayout.changeLookFace(lookFace);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The cast assumes every response delivered to this fragment is a ResponsePacket.
        ResponsePacket packet = (ResponsePacket) response;

        if (packet.getPayload().protocol == 3364) {
            Bond3364 bond3364 = Bond3364.parse3364(packet);
            // A null parse result or an empty list leaves the table unchanged, but
            // onRequestFinished still runs below.
            if (bond3364 != null && bond3364.list != null) {
                Functions.log(TAG, "3364 数据请求成功" + bond3364.list);
                List<BondDetailItem> list = bond3364.list;
                if (list != null && list.size() > 0) {
                    ArrayList<TableLayoutGroup.TableRow2> rows = new ArrayList<TableLayoutGroup.TableRow2>();
                    int size = list.size();

                    for (int i = 0; i < size; i++) {
                        TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                        // Each row gets one cell text and one color type per header column, and
                        // getData fills both arrays from the item.
                        String[] resultArray = new String[headerColumns.length];
                        int[] resultTypes = new int[headerColumns.length];
                        BondDetailItem item = list.get(i);
                        BondDetailItem.getData(headerColumns, resultArray, resultTypes, item);

                        row.data = resultArray;
                        row.colors = resultTypes;
                        // The code is also kept in extras[0] so the click handlers can rebuild a
                        // StockVo from the row.
                        row.codeMark = Functions.getCodeMark(item.code);
                        row.type = item.type;
                        row.extras = new Object[]{item.code};
                        rows.add(row);
                    }

                    // The tag set in buildBondRequest gives the start position, so a reply to a
                    // request for position 40 is placed from row 40; a request without a tag puts
                    // its rows at position 0.
                    int targetPage = 0;
                    if (request.getTag() != null) {
                        targetPage = (Integer) request.getTag();
                    }

                    tableLayout.refreshData(rows, targetPage);
                }

            }
        }

        onRequestFinished();
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        onRequestFinished();

    }

    /**
     * Replaces the repeating request with one starting at pageNo; the interval stays whatever
     * loadPage last set.
     */
    public void startAutoRequest(int pageNo) {
        BatchRequest request = buildBondRequest(pageNo);
        setAutoRequest(request);
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        onRequestFinished();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment works on its own copy of the header names.
        HeaderConfigFactory.MarketInfo info = HeaderConfigFactory.getMarketInfo("债券市场");
        if (info != null) {
            String[] columns = info.getHeaderNames();
            headerColumns = new String[columns.length];
            System.arraycopy(columns, 0, headerColumns, 0, columns.length);
        }

        marketCode = ConfigManager.getInstance().getMarketCode();

        // The order matters: marketCode must be set before buildBondRequest reads it, and the
        // table must have its columns before the first reply fills rows.
        initTabGroup();
        sendPageRequest(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getString("bondCode");
            // Bundle.getInt gives 0 when the key is absent.
            publisherCode = bundle.getInt("publisherCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // tableLayout is set here, and every later step that touches the table depends on it.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.market_tablelayout_fragment, container, false);

        tableLayout = (TableLayoutGroup) root.findViewById(R.id.table_tableLayout);
        return root;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (tableLayout != null) {
            // Reloads from the first visible row so the screen keeps its place; before the view
            // exists it starts at 0.
            int pos = tableLayout.getContentVisibleBeginPosition();
            loadPage(pos, true);
        } else {
            loadPage(0, true);
        }
    }

    /**
     * The configured refresh interval is multiplied by 1000 to give the polling period, with 5
     * used when it is zero or negative. For example, 3 gives 3000 and 0 gives 5000. One request is
     * then sent at once, and the repeating request is made to start at the same position.
     */
    protected void loadPage(int pageNo, boolean isRefresh) {
        int period = ConfigManager.getInstance().getRefreshInterval();
        if (period <= 0) {
            period = 5;
        }
        setAutoRequestPeriod(period * 1000L);
        sendPageRequest(pageNo);

        startAutoRequest(pageNo);

        if (isRefresh) {
            onLoadFinished();
        }
    }
}
