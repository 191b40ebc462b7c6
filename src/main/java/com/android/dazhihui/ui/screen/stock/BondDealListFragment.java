/*
 * Shows a bond's deal list in a TableLayoutGroup, fetched in pages with protocol 3353 and merged
 * into one Bond3353 held in a field. handleResponse handles every reply: a 3360 market-date change
 * resets the list, and a 3353 page either triggers another request while gaps remain or rebuilds
 * all rows from newest to oldest. Polling runs only while the table is scrolled to the top: scroll
 * changes and refreshPage call scheduleAutoRequest, which clears the auto request for any position
 * above zero. onActivityCreated must load headerTitles and precision before the table setup and
 * the first request, because both depend on them.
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
import com.android.dazhihui.ui.model.stock.bond.Bond3353;
import com.android.dazhihui.ui.model.stock.bond.Bond3360;
import com.android.dazhihui.ui.model.stock.bond.BondDealItem;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ColumnOffsetUtil;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.BondFieldFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.RequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class BondDealListFragment extends BaseFragment {
    private static final String TAG = BondDealListFragment.class.getSimpleName();
    private TableLayoutGroup tableLayout;
    private String code;
    private int closePrice;
    private int decimalLength;
    /**
     * The configured list request size; buildDealRequest passes it negated as the page-size
     * argument.
     */
    private int precision;
    private String[] headerTitles;
    /**
     * Deals gathered so far across pages, keyed by position in a SparseArray; setting it to null
     * makes the next page start again from the head.
     */
    private Bond3353 bond3353;
    /**
     * Stays 0 until the first 3360 reply, so the first date received never clears the list.
     */
    private int lastMarketDate;

    private void initTabGroup() {
        tableLayout.clearData();
        tableLayout.setHeaderHaveBottomDividerLine(false);
        tableLayout.setFirstColomnMaxWidth(0.4f);
        tableLayout.setColumnClickable(new boolean[]{false});
        tableLayout.setHeaderColumn(headerTitles);
        tableLayout.setColumnAlign(Paint.Align.CENTER);
        tableLayout.setFirstColumnHeadAlign(Paint.Align.CENTER);
        tableLayout.changeLookFace(AppConfig.getInstance().getLookFace());
        // Pulling down at the bottom loads from that row position; pulling up at the top drops the
        // merged data and reloads from the head.
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingDown(int position) {
                loadPage(position, false);
            }

            @Override
            public void loadingUp() {
                bond3353 = null;
                loadPage(0, false);
            }
        });
        tableLayout.setOnContentScrollChangeListener(new TableLayoutGroup.ContentScrollListener() {
            @Override
            public void onScrollYChange(int l, int t) {
                // The scroll offset becomes the first visible row position, so polling runs only
                // while row 0 is in view.
                int position = this.leadingColumnOffset(l);
                scheduleAutoRequest(position);
            }

            @Override
            public int leadingColumnOffset(int t) {
                return ColumnOffsetUtil.leadingColumnOffset(this, t);
            }
        });
        // All click callbacks are empty; a column click is forwarded to the empty row handler.
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 tableRow) {
            }

            @Override
            public void onTableHeaderClick(int index) {
            }

            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 tableRow, int index) {
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 tableRow, int index, int position) {
                this.onTableRowClick(tableRow, index);
            }
        });
    }

    private BatchRequest buildDealRequest(int start) {
        BatchRequest request = new BatchRequest();
        int offset;
        // For start > 0 with data held and start ≤ size, start is always rewritten to count - 1.
        // For example, with 50 items and start 10, start becomes 49 and the offset is keyAt(50 - 1
        // - 49), which is keyAt(0), the lowest held key. Otherwise the request starts at the head
        // with offset -1.
        if (start > 0 && bond3353 != null && bond3353.items != null && start <= bond3353.items.size()) {
            int count = bond3353.getItems().size();
            if (start <= count) {
                start = count - 1;
            }

            SparseArray<BondDealItem> array = bond3353.items;
            offset = array.keyAt(array.size() - 1 - start);
            // An offset of 0 returns null, and callers then send nothing.
            if (offset == 0) {
                return null;
            }
        } else {
            start = 0;
            offset = -1;
        }
        request.addPacket(RequestBuilder.buildDealRequest((byte)5, (short)7, offset, -precision, code));
        // The URL is only a readable label holding start and offset; the tag keeps start.
        request.setUrl("债券列表-3353- start=" + start + ",position:" + offset);
        registRequestListener(request);
        request.setTag(start);
        return request;
    }

    private void requestDeals(int start) {
        BatchRequest request = buildDealRequest(start);
        if (request != null) {
            // A detail packet is added to every deal request, so each reply also brings a 3360
            // market date.
            request.addPacket(RequestBuilder.buildDetailRequest(code));
            registRequestListener(request);
            this.sendRequest(request);
        }
    }

    protected void loadPage(int index, boolean isTurnPage) {
        requestDeals(index);
        if (isTurnPage) {
            onPageRefreshed();
        }
    }

    @Override
    public void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        if (tableLayout != null) {
            tableLayout.changeLookFace(face);
        }
        // The table is restyled at the start, and again inside each case after the header and
        // background change; theme styling is skipped without an activity.
        if (face == null || getActivity() == null) {
            return;
        }
        switch (face) {
            case BLACK:
                if (tableLayout != null) {
                    tableLayout.setHeaderSeparatorColorRes(0);
                    tableLayout.setHeaderResId(R.color.option_black_blue1);
                    tableLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_list_bg));
                    tableLayout.changeLookFace(face);
                }
                break;
            case WHITE:
                if (tableLayout != null) {
                    tableLayout.setHeaderSeparatorColorRes(0);
                    tableLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_list_bg));
                    tableLayout.setHeaderResId(R.color.white);
                    tableLayout.changeLookFace(face);
                }
                break;
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        ResponsePacket packet = (ResponsePacket) response;
        // Replies are not filtered by request, so responses to polled and one-shot requests are
        // handled the same way.
        if (packet.getPayload().protocol == 3360) {
            Bond3360 bond3360 = Bond3360.parse3360(packet);
            int marketDate = 0;
            if (bond3360 != null && bond3360.item != null) {
                marketDate = bond3360.item.getMarketDate();
            }
            if (marketDate > 0) {
                // The list is cleared only when an earlier date is known and differs from this
                // one.
                if (lastMarketDate > 0 && marketDate != lastMarketDate) {
                    bond3353 = null;
                    tableLayout.refreshData(new ArrayList<>(), 0);
                }
                lastMarketDate = marketDate;
            }
        } else if (packet.getPayload().protocol == 3353) {
            Bond3353 bond3353 = Bond3353.parse3353(packet);
            if (bond3353 != null && bond3353.items != null) {
                Functions.log(TAG, "3353 数据请求成功:" + bond3353);
                // The first page is stored as is; later pages are merged into it, and the local
                // variable is then pointed at the merged object.
                if (this.bond3353 == null) {
                    this.bond3353 = bond3353;
                } else {
                    this.bond3353.update(bond3353);
                }
                bond3353 = this.bond3353;
                SparseArray<BondDealItem> array = bond3353.items;
                // While the merged data has a gap, another page is requested from its start
                // position, and the table is not redrawn until the gap is filled.
                if (bond3353.hasGap()) {
                    requestDeals(this.bond3353.getStartPosition());
                } else {
                    ArrayList<TableLayoutGroup.TableRow2> items = new ArrayList<>();
                    // Iterating from the last SparseArray entry puts the highest key in the first
                    // row, so the newest deal appears at the top.
                    for (int i = array.size() - 1; i >= 0; i--) {
                        BondDealItem item = array.valueAt(i);
                        // A null item ends the whole handler: the table is not refreshed and
                        // onRequestFinished is not called.
                        if (item == null) {
                            return;
                        }
                        TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                        String[] texts = new String[headerTitles.length];
                        int[] colors = new int[headerTitles.length];
                        // -1 is the default colour for any cell the formatter leaves unset.
                        Arrays.fill(colors, -1);
                        BondFieldFormatter.fillDealValues(item, headerTitles, texts, colors, closePrice, decimalLength);
                        row.data = texts;
                        row.colors = colors;
                        // Each row keeps its deal key in extras.
                        row.extras = new Object[]{item.key};
                        items.add(row);
                    }

                    tableLayout.refreshData(items, 0);
                }
            }
        }
        onRequestFinished();
    }

    /**
     * Empty hook, called after a reply, a timeout or a network error.
     */
    public void onRequestFinished() {
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        onRequestFinished();
    }

    /**
     * 根据滑动位置设置轮询
     */
    public void scheduleAutoRequest(int position) {
        // Any position above the top turns polling off. Position 0 or below builds a head request
        // (offset -1) plus a detail packet and makes it the auto request.
        if (position > 0) {
            setAutoRequest(null);
            return;
        }
        BatchRequest request = buildDealRequest(position);
        if (request != null) {
            request.addPacket(RequestBuilder.buildDetailRequest(code));
            setAutoRequest(request);
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        onRequestFinished();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Header titles set both the table's columns and the size of each row's arrays, so they
        // must be loaded before initTabGroup and before any 3353 reply.
        headerTitles = getResources().getStringArray(R.array.bond_bidding_deal_title);
        precision = ConfigManager.getInstance().getListRequestSize();
        initTabGroup();
        requestDeals(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            code = bundle.getString("code");
            closePrice = bundle.getInt("closePrice");
            decimalLength = bundle.getInt("decimalLength");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.market_tablelayout_fragment, container, false);
        tableLayout = (TableLayoutGroup) view.findViewById(R.id.table_tableLayout);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the merged data so the next 3353 reply starts fresh. refreshPage already sets the
        // period with its 5-second fallback and schedules polling; the period set after it, which
        // has no fallback, is the one that remains.
        bond3353 = null;
        refreshPage(0, false);
        scheduleAutoRequest(0);
        setAutoRequestPeriod(ConfigManager.getInstance().getAutoRequestSeconds() * 1000L);
        reloadRequest();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (tableLayout != null) {
            // Reloads from the first visible row and runs the page-refresh hook; polling stays on
            // only when that row is 0.
            refreshPage(tableLayout.getContentVisibleBeginPosition(), true);
        } else {
            refreshPage(0, true);
        }
    }

    public void onPageRefreshed() {
    }

    public static BondDealListFragment newInstance(String code, int closePrice, int decimalLength) {
        BondDealListFragment fragment = new BondDealListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putInt("closePrice", closePrice);
        bundle.putInt("decimalLength", decimalLength);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected void refreshPage(int index, boolean isTurnPage) {
        // A configured period of 0 or less falls back to 5 seconds, so 0 becomes 5000 ms.
        int period = ConfigManager.getInstance().getAutoRequestSeconds();
        if (period <= 0) {
            period = 5;
        }
        setAutoRequestPeriod(period * 1000L);
        requestDeals(index);
        if (index == 0) {
            scheduleAutoRequest(index);
        } else {
            setAutoRequest(null);
        }
        if (isTurnPage) {
            onPageRefreshed();
        }
    }

}
