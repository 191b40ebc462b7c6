/*
 * Shows a tabbed table of bond data: tab 0 lists bidding rows taken from the stock's stored 3374
 * model, and every other tab lists deal rows fetched with protocol 3353 requests. For the deal
 * tab, getRequest builds a page request from the stored 3353 model, and requests go out through a
 * StockRequestAdapter that this view forwards to. Each reply comes back to handleResponse, which
 * merges it into the stock's bond data, asks again while the merged model has a gap, and otherwise
 * redraws the table. Periodic refresh is installed only while the first page is showing, and
 * setStockVo must be called before any tab or request path runs.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.Bond3353;
import com.android.dazhihui.ui.model.stock.bond.BondArrayModel;
import com.android.dazhihui.ui.model.stock.bond.BondBiddingItem;
import com.android.dazhihui.ui.model.stock.bond.BondDealItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.StockRequestAdapter;
import com.android.dazhihui.ui.widget.ColumnOffsetUtil;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TitleIndicator;
import com.android.dazhihui.util.BondFieldFormatter;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.RequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The view is both the response listener of the requests it builds and the IRequestAdapterListener
 * of its own StockRequestAdapter. Each constructor creates that adapter before init, so it exists
 * before any view lookup or request.
 */
public class BondTableLayoutGroup extends FrameLayout implements TitleIndicator.OnTabReselectedListener, ResponseListener, IRequestAdapterListener {
    private static final String TAG = BondTableLayoutGroup.class.getSimpleName();
    private String[] biddingHeaders;
    private String[] dealHeaders;
    private TitleIndicator indicator;
    private final RequestAdapter mRequestAdapter;
    /**
     * This is the page size, read from ConfigManager in initView; getRequest passes it negated as
     * the row count.
     */
    private int requestLength;
    private View rootView;
    private StockVo stockVo;
    private TableLayoutGroup tablelayout;
    private ViewGroup titleLayout;
    private TextView titleLeftTextView;

    /**
     * Timeouts and network exceptions are ignored, so the table keeps its last rows and any
     * periodic request stays installed.
     */
    @Override // ResponseListener
    public void handleTimeout(NetRequest netRequest) {
    }

    @Override // ResponseListener
    public void netException(NetRequest netRequest, Exception exc) {
    }

    /**
     * This sends the page request once. Nothing is sent when getRequest returns null, which
     * happens only when the key at the continuation index is 0.
     */
    private void sendBondRequest(int index) {
        BatchRequest request = getRequest(index);
        if (request == null) {
            return;
        }
        sendRequest(request);
    }

    @Override // ResponseListener
    public void handleResponse(NetRequest request, NetResponse response) {
        // Only protocol 3353 is handled. Any other protocol, or a 3353 reply that fails to parse
        // or has no items, leaves the table untouched.
        ResponsePacket resp = (ResponsePacket) response;
        int type = resp.getPayload().protocol;
        switch (type) {
            case 3353:
                Bond3353 set3353 = Bond3353.parse3353(resp);
                if (set3353 != null && set3353.items != null) {
                    Functions.log(TAG, "3353 数据请求成功" + set3353.items);
                    // The reply is merged into the stock's bond data, and the latest merged model
                    // is rendered rather than this reply alone.
                    stockVo.getBondVo().update3353(set3353);
                    BondArrayModel model = stockVo.getBondVo().getLatestBond3353();
                    // While the merged model reports a gap, another request is sent from its start
                    // position and nothing is drawn, so this path only draws gap-free models.
                    if (model.hasGap()) {
                        sendBondRequest(model.getStartPosition());
                        return;
                    }
                    SparseArray array = model.items;
                    ArrayList<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
                    // SparseArray keeps its keys in ascending order, so walking from the last
                    // index to the first lists rows by descending key. A null value returns at
                    // once and discards every row built so far.
                    for (int i = array.size() - 1; i >= 0; i--) {
                        BondDealItem item = (BondDealItem) array.valueAt(i);
                        if (item == null) {
                            return;
                        }
                        TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                        // Rows are sized by dealHeaders, so those headers must be loaded before a
                        // 3353 reply arrives; onTabReselected does this for non-zero tabs. Colors
                        // are prefilled with -1, so any column the formatter leaves alone keeps
                        // -1.
                        String[] values = new String[dealHeaders.length];
                        int[] colors = new int[dealHeaders.length];
                        Arrays.fill(colors, -1);
                        BondFieldFormatter.fillDealValues(item, dealHeaders, values, colors, stockVo.getCp(), stockVo.getmDecimalLen());
                        row.data = values;
                        row.colors = colors;
                        rows.add(row);
                    }
                    tablelayout.refreshData(rows, 0);
                    return;
                }
                return;
        }
    }

    /**
     * Periodic refresh covers only the first page. A positive index clears the auto request, while
     * zero or below installs a latest-page request (start 0, position -1) that the adapter repeats
     * at the period set in requestData.
     */
    private void setAutoRefresh(int index) {
        if (index > 0) {
            setAutoRequest(null);
            return;
        }
        BatchRequest request = getRequest(index);
        if (request == null) {
            return;
        }
        setAutoRequest(request);
    }

    public BondTableLayoutGroup(Context context) {
        super(context);
        this.mRequestAdapter = new StockRequestAdapter(this);
        init();
    }

    public BondTableLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mRequestAdapter = new StockRequestAdapter(this);
        init();
    }

    public BondTableLayoutGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mRequestAdapter = new StockRequestAdapter(this);
        init();
    }

    @Override // FrameLayout
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init() {
        // The layout is inflated into this view first because initView looks up its children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_table_layout_group, this);
        initView();
    }

    private void initView() {
        this.rootView = findViewById(R.id.rootView);
        this.indicator = (TitleIndicator) findViewById(R.id.indicator);
        this.tablelayout = (TableLayoutGroup) findViewById(R.id.table);
        this.titleLayout = (ViewGroup) findViewById(R.id.header);
        this.titleLeftTextView = (TextView) findViewById(R.id.left_text);
        this.titleLeftTextView.setText("成分股");
        this.requestLength = ConfigManager.getInstance().getRequestCount();
    }

    public void changeLookFace(LookFace lookFace) {
        this.indicator.refreshTheme();
        // Only the BLACK face overrides the indicator background after refreshTheme; the other
        // faces keep what refreshTheme applied.
        if (lookFace == LookFace.BLACK) {
            this.indicator.setBackgroundResource(R.color.transparent);
        }
        this.tablelayout.changeLookFace(lookFace);
    }

    /**
     * Call this before any request or tab change. getRequest, handleResponse and the deal-tab
     * listeners use stockVo without a null check; only refreshTableData checks it.
     */
    public void setStockVo(StockVo stockVo) {
        this.stockVo = stockVo;
    }

    public void setScrollView(ScrollView scrollView) {
        this.tablelayout.setParentScrollView(scrollView);
    }

    /**
     * This builds a deal request that continues after the rows already stored in the stock's 3353
     * model. It returns null only when the continuation key is 0.
     */
    private BatchRequest getRequest(int index) {
        int position;
        int start;
        BatchRequest request = new BatchRequest();
        BondArrayModel set = this.stockVo.getBondVo().getBond3353();
        // A non-positive index, no stored model, or an index past the item count requests the
        // latest page, with start 0 and position -1.
        if (index <= 0 || set == null || set.items == null || index > set.items.size()) {
            start = 0;
            position = -1;
        } else {
            int size = set.getItems().size();
            // When index does not exceed getItems().size(), start becomes size - 1, and the
            // request continues from the key at the last index, which is the largest key. For
            // example, with keys {100, 150, 200} and index 3, start is 2 and position is 200.
            start = index > size ? index : size - 1;
            position = set.items.keyAt(start);
            if (position == 0) {
                return null;
            }
        }
        // The page size is sent negated along with the stock code. The tag carries start, and the
        // URL text only labels the request.
        request.addPacket(RequestBuilder.buildDealRequest((byte) 5, (short) 7, position, -this.requestLength, this.stockVo.getCode()));
        request.setUrl("债券列表-3353- start=" + start + ",position:" + position);
        request.setListener(this);
        request.setTag(Integer.valueOf(start));
        return request;
    }

    protected void sendListRequest(int index, boolean bFirst) {
        sendBondRequest(index);
    }

    protected void requestData(int index, boolean bFirst) {
        // A configured interval of 3 gives a 3000 ms period. Zero or a negative value falls back
        // to 5 s, or 5000 ms.
        int refreshInterval = ConfigManager.getInstance().getRefreshInterval();
        if (refreshInterval <= 0) {
            refreshInterval = 5;
        }
        setAutoRequestPeriod(((long) refreshInterval) * 1000);
        sendBondRequest(index);
        setAutoRefresh(index);
    }

    @Override // TitleIndicator.OnTabReselectedListener
    public void onTabReselected(int tabPosition) {
        // Both tabs share this reset: old rows are dropped, the centered layout is restored, and
        // the first column is made wide enough for the wider of the two sample strings.
        this.tablelayout.clearData();
        this.tablelayout.setHeaderHaveBottomDividerLine(false);
        float size13 = getResources().getDimension(R.dimen.dip17);
        this.tablelayout.setFirstHeaderWidth(Math.max(DrawUtils.getTextWidthFloat("时间", size13), DrawUtils.getTextWidthFloat("00:00", size13)));
        this.tablelayout.setColumnClickable(new boolean[]{false});
        this.tablelayout.setColumnAlign(Paint.Align.CENTER);
        this.tablelayout.setFirstColumnHeadAlign(Paint.Align.CENTER);
        // The bidding tab only redraws from the cached 3374 data. It sends no request, and its
        // loading and scroll listeners do nothing besides computing the column offset.
        if (tabPosition == 0) {
            this.tablelayout.setEmptyDisplayMessage("暂无应价明细数据");
            if (this.biddingHeaders == null) {
                // The headers are loaded once and reused. refreshTableData sizes its rows by them,
                // so they must be set before the refreshTableData call below.
                this.biddingHeaders = getResources().getStringArray(R.array.bond_bidding_answer_title);
            }
            this.tablelayout.setHeaderColumn(this.biddingHeaders);
            this.tablelayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

                @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.LoadingListener
                public void loadingDown(int pagenum) {
                }

                @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.LoadingListener
                public void loadingUp() {
                }
            });
            this.tablelayout.setOnContentScrollChangeListener(new TableLayoutGroup.ContentScrollListener() {

                @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.ContentScrollListener
                public void onScrollYChange(int scrollY, int dy) {
                }

                @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.ContentScrollListener
                public int leadingColumnOffset(int offset) {
                    return ColumnOffsetUtil.leadingColumnOffset(this, offset);
                }
            });
            this.tablelayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

                @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.TableClickListener
                public void onTableHeaderClick(int column) {
                }

                @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.TableClickListener
                public void onTableRowClick(TableLayoutGroup.TableRow2 rowData, int row) {
                }

                @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.TableClickListener
                public void onTableColumnClick(TableLayoutGroup.TableRow2 rowData, int column, int row) {
                    onTableRowClick(rowData, column);
                }

                @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.TableClickListener
                public void onTablePlateClick(TableLayoutGroup.TableRow2 tableRow2) {
                }
            });
            refreshTableData();
            return;
        }
        this.tablelayout.setEmptyDisplayMessage("暂无成交明细数据");
        // The deal headers are set before the first request is sent, because handleResponse sizes
        // every row by them.
        if (this.dealHeaders == null) {
            this.dealHeaders = getResources().getStringArray(R.array.bond_bidding_deal_title);
        }
        this.tablelayout.setHeaderColumn(this.dealHeaders);
        sendBondRequest(0);
        setAutoRefresh(0);
        this.tablelayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

            @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.LoadingListener
            public void loadingDown(int nextPage) {
                // The page number reported by the table is passed straight to getRequest as the
                // continuation index.
                BondTableLayoutGroup.this.sendBondRequest(nextPage);
            }

            @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.LoadingListener
            public void loadingUp() {
                // Clearing the stored 3353 model makes getRequest fall back to start 0 and
                // position -1, so pulling up refetches the latest page from scratch.
                BondTableLayoutGroup.this.stockVo.getBondVo().setBond3353(null);
                BondTableLayoutGroup.this.sendBondRequest(0);
            }
        });
        this.tablelayout.setOnContentScrollChangeListener(new TableLayoutGroup.ContentScrollListener() {

            @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.ContentScrollListener
            public void onScrollYChange(int x, int y) {
                // The ColumnOffsetUtil result drives the periodic request: a value above zero
                // stops it, and zero or below reinstalls the first-page request.
                BondTableLayoutGroup.this.setAutoRefresh(leadingColumnOffset(x));
            }

            @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.ContentScrollListener
            public int leadingColumnOffset(int offset) {
                return ColumnOffsetUtil.leadingColumnOffset(this, offset);
            }
        });
        this.tablelayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

            @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.TableClickListener
            public void onTableHeaderClick(int column) {
            }

            @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.TableClickListener
            public void onTableRowClick(TableLayoutGroup.TableRow2 rowData, int row) {
            }

            @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.TableClickListener
            public void onTableColumnClick(TableLayoutGroup.TableRow2 tableRow2, int column, int row) {
            }

            @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.TableClickListener
            public void onTablePlateClick(TableLayoutGroup.TableRow2 tableRow2) {
            }
        });
    }

    /**
     * This draws the bidding tab from the stock's stored 3374 model. If stockVo, the model or its
     * items are null, nothing is drawn, and the table stays as onTabReselected cleared it.
     */
    public void refreshTableData() {
        if (this.stockVo != null) {
            SparseArray sparseArray = null;
            BondArrayModel model = this.stockVo.getBondVo().getBond3374();
            ArrayList<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
            if (model != null) {
                sparseArray = model.getItems();
            }
            if (sparseArray != null) {
                // Rows go from the last SparseArray index to the first, which is descending key
                // order. A null item returns at once without refreshing the table.
                for (int i = sparseArray.size() - 1; i >= 0; i--) {
                    BondBiddingItem item = (BondBiddingItem) sparseArray.valueAt(i);
                    if (item == null) {
                        return;
                    }
                    TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                    String[] values = new String[this.biddingHeaders.length];
                    int[] colors = new int[this.biddingHeaders.length];
                    Arrays.fill(colors, -1);
                    BondFieldFormatter.fillBiddingDetails(item, this.biddingHeaders, values, colors, this.stockVo.getCp(), this.stockVo.getmDecimalLen());
                    row.data = values;
                    row.colors = colors;
                    // The item's key is kept in extras so click handlers can identify the row.
                    row.extras = new Object[]{item.getKey()};
                    rows.add(row);
                }
                this.tablelayout.refreshData(rows, 0);
            }
        }
    }

    public TitleIndicator getIndicator() {
        return this.indicator;
    }

    public TableLayoutGroup getTablelayout() {
        return this.tablelayout;
    }

    /**
     * These five IRequestAdapterListener methods forward unchanged to mRequestAdapter, which does
     * the sending and the periodic repeating.
     */
    @Override // com.android.dazhihui.ui.model.IRequestAdapterListener
    public void registRequestListener(NetRequest request) {
        this.mRequestAdapter.registRequestListener(request);
    }

    @Override // com.android.dazhihui.ui.model.IRequestAdapterListener
    public void removeRequest(NetRequest request) {
        this.mRequestAdapter.removeRequest(request);
    }

    @Override // com.android.dazhihui.ui.model.IRequestAdapterListener
    public void sendRequest(NetRequest request) {
        this.mRequestAdapter.sendRequest(request);
    }

    @Override // com.android.dazhihui.ui.model.IRequestAdapterListener
    public void setAutoRequest(NetRequest request) {
        this.mRequestAdapter.setAutoRequest(request);
    }

    @Override // com.android.dazhihui.ui.model.IRequestAdapterListener
    public void setAutoRequestPeriod(long Period) {
        this.mRequestAdapter.setAutoRequestPeriod(Period);
    }
}
