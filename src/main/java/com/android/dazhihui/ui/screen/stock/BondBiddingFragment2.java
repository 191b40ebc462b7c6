/*
 * Shows a bond bidding list in a TableLayoutGroup; the type argument picks the columns and the
 * request kind (3 selects the sell titles and packet kind 4, any other value the answer titles and
 * kind 3). Each page request is a BatchRequest that carries a 3373 bidding packet plus a detail
 * packet for the code, and the index-0 version is also registered as the periodic auto request.
 * 3373 replies are merged into the cached bondData, which is cleared on resume, on pull at the
 * top, and when a 3360 reply reports a different market date. A contiguous cache is rendered with
 * the highest key first; a cache with a gap triggers another page request instead.
 */
package com.android.dazhihui.ui.screen.stock;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.SparseArray;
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
import com.android.dazhihui.ui.model.stock.bond.Bond3360;
import com.android.dazhihui.ui.model.stock.bond.Bond3373;
import com.android.dazhihui.ui.model.stock.bond.BondApiKt;
import com.android.dazhihui.ui.model.stock.bond.BondBiddingItem;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ColumnOffsetUtil;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.BondFieldFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.RequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class BondBiddingFragment2 extends BaseFragment {
    private static final String TAG = BondBiddingFragment2.class.getSimpleName();
    private String code;
    private String[] columnTitles;
    /**
     * closePrice and decimalLength come from the arguments and are only forwarded to the row
     * formatter and to the detail screen.
     */
    private int closePrice;
    private int decimalLength;
    private int decimalPrecision;
    /**
     * Cached, merged 3373 result; while it is null the next 3373 reply replaces it instead of
     * being merged into it.
     */
    private Bond3373 bondData;
    /**
     * Stays 0 until a 3360 reply brings a positive market date.
     */
    private int lastMarketDate;
    private TableLayoutGroup tableLayout;
    private int type;

    /**
     * Arguments are read back in onCreate; an instance created without them keeps a null code and
     * zero for type, closePrice and decimalLength.
     */
    public static BondBiddingFragment2 newInstance(String code, int type, int closePrice, int decimalLen) {
        BondBiddingFragment2 fragment = new BondBiddingFragment2();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("code", code);
        args.putInt("closePrice", closePrice);
        args.putInt("decimalLength", decimalLen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void changeLookFace(LookFace mLookFace) {
        super.changeLookFace(mLookFace);
        TableLayoutGroup tableLayoutGroup = this.tableLayout;
        if (tableLayoutGroup != null) {
            tableLayoutGroup.changeLookFace(mLookFace);
        }
        // For BLACK and WHITE, the header and background colours are set and changeLookFace is
        // called again afterwards; other faces only get the first call.
        if (mLookFace != null && getActivity() != null) {
            switch (mLookFace) {
                case BLACK:
                    if (this.tableLayout != null) {
                        this.tableLayout.setHeaderSeparatorColorRes(0);
                        this.tableLayout.setHeaderResId(R.color.option_black_blue1);
                        this.tableLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_list_bg));
                        this.tableLayout.changeLookFace(mLookFace);
                        return;
                    }
                    return;
                case WHITE:
                    if (this.tableLayout != null) {
                        this.tableLayout.setHeaderSeparatorColorRes(0);
                        this.tableLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_list_bg));
                        this.tableLayout.setHeaderResId(R.color.white);
                        this.tableLayout.changeLookFace(mLookFace);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // tableLayout must be assigned here because initTabGroup, called from onActivityCreated,
        // uses it without a null check.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.market_tablelayout_fragment, container, false);
        this.tableLayout = (TableLayoutGroup) view.findViewById(R.id.table_tableLayout);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.code = args.getString("code");
            this.type = args.getInt("type");
            this.closePrice = args.getInt("closePrice");
            this.decimalLength = args.getInt("decimalLength");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rows get one cell per column title, so columnTitles must be loaded before any 3373 reply
        // is rendered.
        if (this.type == 3) {
            this.columnTitles = getResources().getStringArray(R.array.bond_bidding_sell_title);
        } else {
            this.columnTitles = getResources().getStringArray(R.array.bond_bidding_answer_title);
        }
        // Sent negated in every 3373 packet.
        this.decimalPrecision = ConfigManager.getInstance().getDecimalPrecision();
        initTabGroup();
        // First page is sent here; onResume then clears bondData and sends another.
        requestPage(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the cache makes the next 3373 reply replace it rather than merge.
        this.bondData = null;
        loadData(0, false);
        requestAutoPage(0);
        // This runs after loadData, so the period is set again straight from the config interval,
        // without loadData's 5-second fallback.
        setAutoRequestPeriod(ConfigManager.getInstance().getRefreshInterval() * 1000L);
        reloadRequest();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (this.tableLayout != null) {
            // Reloads from the first visible row; a nonzero position also drops the auto request
            // inside loadData.
            loadData(this.tableLayout.getContentVisibleBeginPosition(), true);
        } else {
            loadData(0, true);
        }
    }

    private void initTabGroup() {
        this.tableLayout.clearData();
        this.tableLayout.setHeaderHaveBottomDividerLine(false);
        this.tableLayout.setFirstColomnMaxWidth(0.4f);
        this.tableLayout.setColumnClickable(new boolean[]{false});
        this.tableLayout.setHeaderColumn(this.columnTitles);
        this.tableLayout.setColumnAlign(Paint.Align.CENTER);
        this.tableLayout.setFirstColumnHeadAlign(Paint.Align.CENTER);
        this.tableLayout.changeLookFace(AppConfig.getInstance().getLookFace());
        this.tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

            @Override
            public void loadingUp() {
                // A pull at the top discards the cache, so the reply for index 0 replaces it.
                BondBiddingFragment2.this.bondData = null;
                BondBiddingFragment2.this.loadMore(0, false);
            }

            @Override
            public void loadingDown(int position) {
                BondBiddingFragment2.this.loadMore(position, false);
            }
        });
        this.tableLayout.setOnContentScrollChangeListener(new TableLayoutGroup.ContentScrollListener() {

            @Override
            public void onScrollYChange(int oldY, int newY) {
                // The auto request survives only while the leading offset for oldY is 0; any
                // positive offset makes requestAutoPage clear it.
                BondBiddingFragment2.this.requestAutoPage(leadingColumnOffset(oldY));
            }

            @Override
            public int leadingColumnOffset(int scrollY) {
                return ColumnOffsetUtil.leadingColumnOffset(this, scrollY);
            }
        });
        this.tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

            @Override
            public void onTableHeaderClick(int column) {
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 columnData) {
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 tableRow, int row, int column) {
                // Column taps are handled the same way as row taps.
                onTableRowClick(tableRow, row);
            }

            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 tableRow, int row) {
                // Only type 3 opens the detail screen, passing the item key that handleResponse
                // stored in extras[0].
                if (BondBiddingFragment2.this.type == 3) {
                    BondBiddingDetailScreen.launch(BondBiddingFragment2.this.getActivity(), BondBiddingFragment2.this.code, (Integer) tableRow.extras[0], BondBiddingFragment2.this.closePrice, BondBiddingFragment2.this.decimalLength);
                }
            }
        });
    }

    /**
     * Unlike loadData, this sends the page without changing the auto-request period or the auto
     * request itself.
     */
    protected void loadMore(int index, boolean showRefreshBar) {
        requestPage(index);
        if (showRefreshBar) {
            onRefreshFinished();
        }
    }

    /**
     * Empty here; it is reached only when showRefreshBar is true, which in this class only refresh
     * passes.
     */
    public void onRefreshFinished() {
    }

    /**
     * The period comes from the config interval in seconds, and 0 or a negative value becomes 5;
     * for example, an interval of 3 gives 3000 ms and an interval of 0 gives 5000 ms.
     */
    protected void loadData(int index, boolean showRefreshBar) {
        int time = ConfigManager.getInstance().getRefreshInterval();
        if (time <= 0) {
            time = 5;
        }
        setAutoRequestPeriod(time * 1000L);
        requestPage(index);
        // Only the top page keeps periodic refresh; any later index removes the auto request.
        if (index == 0) {
            requestAutoPage(index);
        } else {
            setAutoRequest(null);
        }
        if (showRefreshBar) {
            onRefreshFinished();
        }
    }

    /**
     * A null from buildBiddingRequest means no page can start, and nothing is sent; otherwise the
     * detail packet is appended so each batch carries both requests.
     */
    private void requestPage(int index) {
        BatchRequest request = buildBiddingRequest(index);
        if (request != null) {
            request.addPacket(RequestBuilder.buildDetailRequest(this.code));
            registRequestListener(request);
            sendRequest(request);
        }
    }

    private BatchRequest buildBiddingRequest(int index) {
        // The first page uses start 0 and startMa -1.
        int start = 0;
        int startMa = -1;
        BatchRequest req = new BatchRequest();
        // Paging past the first page only happens when a cache exists and index is within its
        // size; otherwise the request is built as a first page.
        if (index > 0 && this.bondData != null && this.bondData.getItems() != null && index <= this.bondData.getItems().size()) {
            // Rows are shown newest first, so a row index maps to the mirrored item position
            start = index <= this.bondData.getItems().size() ? this.bondData.getItems().size() - 1 : index;
            // The guard already ensures index <= size, so start is always size - 1 and keyAt reads
            // position 0, the smallest key because SparseArray keeps keys ascending. For keys {5,
            // 9, 12} and index 2, start is 2 and startMa is 5. A key of 0 makes the method return
            // null.
            startMa = this.bondData.getItems().keyAt((this.bondData.getItems().size() - 1) - start);
            if (startMa == 0) {
                return null;
            }
        }
        // The packet kind is 4 for type 3 and 3 otherwise; the remaining arguments are 7 as a
        // short, startMa, the negated decimal precision and the code.
        req.addPacket(RequestBuilder.buildBiddingPacket((byte) (this.type == 3 ? 4 : 3), (short) 7, startMa, -this.decimalPrecision, this.code));
        // Builds a text label with type, start and startMa.
        StringBuilder sb = new StringBuilder();
        sb.append("债券列表-3373-");
        sb.append("type=");
        sb.append(this.type);
        sb.append(",");
        sb.append("start=");
        sb.append(start);
        sb.append(",");
        sb.append("position:");
        sb.append(startMa);
        req.setTag(sb.toString());
        req.setListener(this);
        // The Integer start is set as a tag after the text label.
        req.setTag(Integer.valueOf(start));
        return req;
    }

    /**
     * A positive index clears the auto request. At 0, the request is rebuilt with the detail
     * packet and registered for periodic sending; if the builder returns null, the existing auto
     * request is left as it is.
     */
    public void requestAutoPage(int index) {
        if (index > 0) {
            setAutoRequest(null);
            return;
        }
        BatchRequest request = buildBiddingRequest(index);
        if (request != null) {
            request.addPacket(RequestBuilder.buildDetailRequest(this.code));
            setAutoRequest(request);
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        ResponsePacket responsePacket = (ResponsePacket) response;
        // The dispatch follows the payload protocol; any other protocol only reaches
        // onDataFinished.
        if (responsePacket.getPayload().protocol == 3360) {
            Bond3360 general3360 = Bond3360.parse3360(responsePacket);
            int marketDate = 0;
            if (!(general3360 == null || general3360.item == null)) {
                marketDate = general3360.item.getMarketDate();
            }
            // A zero or missing date is ignored. The first positive date is only stored; a later,
            // different date clears the cache and empties the table before it is stored.
            if (marketDate > 0) {
                // A new market date invalidates the cached list
                if (this.lastMarketDate > 0 && marketDate != this.lastMarketDate) {
                    this.bondData = null;
                    this.tableLayout.refreshData(new ArrayList<>(), 0);
                }
                this.lastMarketDate = marketDate;
            }
        } else if (responsePacket.getPayload().protocol == 3373) {
            Bond3373 default3373 = BondApiKt.parse3373(responsePacket);
            if (default3373 != null && default3373.getItems() != null) {
                Functions.log(TAG, "3373 数据请求成功:" + default3373);
                // The first reply becomes the cache, and later replies are merged into it through
                // update.
                if (this.bondData == null) {
                    this.bondData = default3373;
                } else {
                    this.bondData.update(default3373);
                }
                SparseArray<BondBiddingItem> itemSparseArray = this.bondData.getItems();
                if (itemSparseArray == null) {
                    return;
                } else if (!this.bondData.hasGap()) {
                    ArrayList<TableLayoutGroup.TableRow2> data = new ArrayList<>();
                    // Walks from the last index to the first, so rows run by descending key; for
                    // keys {5, 9, 12} the rows are 12, 9, 5.
                    for (int i = itemSparseArray.size() - 1; i >= 0; i--) {
                        BondBiddingItem bond3373 = itemSparseArray.valueAt(i);
                        // A null value stops rendering entirely, so the table is not refreshed and
                        // onDataFinished is skipped.
                        if (bond3373 == null) {
                            return;
                        }
                        String[] strings = new String[this.columnTitles.length];
                        int[] colors = new int[this.columnTitles.length];
                        // Every colour starts at -1 before the formatter fills in the cells for
                        // each column title.
                        Arrays.fill(colors, -1);
                        TableLayoutGroup.TableRow2 tableRow2 = new TableLayoutGroup.TableRow2();
                        BondFieldFormatter.fillBiddingDetails(bond3373, this.columnTitles, strings, colors, this.closePrice, this.decimalLength);
                        tableRow2.data = strings;
                        tableRow2.colors = colors;
                        // The key is kept so that a row tap can open the matching detail.
                        tableRow2.extras = new Object[]{bond3373.getKey()};
                        data.add(tableRow2);
                    }
                    // Replaces the whole table content, starting at row 0.
                    this.tableLayout.refreshData(data, 0);
                } else {
                    requestPage(this.bondData.getStartPosition());
                    return;
                }
            }
        }
        onDataFinished();
    }

    /**
     * Empty hook, also called after a network exception or a timeout.
     */
    public void onDataFinished() {
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        super.netException(request, exception);
        onDataFinished();
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        onDataFinished();
    }
}
