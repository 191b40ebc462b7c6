/*
 * Shows the deal records of one bond in a pull-to-refresh list and keeps that list current. Each
 * request batches a detail packet, answered as protocol 3360 with the market date, and a deal
 * packet, answered as 3353. Deal replies are merged into one Bond3353. While that data reports a
 * gap, further pages are requested, and only a gap-free set is flattened into the adapter. Pulling
 * down restarts from the newest page and pulling up fetches older pages. A periodic auto request
 * polls the newest page only while the list is scrolled to its top.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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
import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.LoadMode;
import com.android.dazhihui.util.RequestBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered in initViews as the list's refresh listener, so both pull directions call back into
 * this fragment.
 */
public class BondDealHistoryFragment extends ScreenFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Deal data accumulated for the current market date. Null means the next 3353 reply starts a
     * new set instead of being merged into an old one.
     */
    private Bond3353 bondData;
    private int closePrice;
    private int decimalLength;
    private DzhRefreshListView refreshListView;
    private ListView listView;
    private BatchRequest dataRequest;
    private BatchRequest autoRequest;
    /**
     * Market date from the latest 3360 reply with a positive date, and 0 until one arrives. When
     * the date changes, handleResponse clears bondData.
     */
    private int marketDate;
    private byte dealType;
    private BondDealAdapter adapter;
    private LinearLayout headerLayout;
    private TextView priceView, rateView, valueView, timeView;
    private final Handler handler = new Handler();
    /**
     * Ends the refresh animation. onPullUpToRefresh posts it through the handler rather than
     * calling it inline, so the completion runs on a later pass of the main loop.
     */
    private Runnable refreshRunnable;
    private String stockCode;
    private View rootView;

    /**
     * Polling is set up only while row 0 is the first visible row, so new deals do not disturb
     * someone reading older rows. Any other position passes null and clears the auto request until
     * the list is back at the top.
     */
    private void updateAutoRequest() {
        if (listView.getFirstVisiblePosition() == 0) {
            autoRequest = new BatchRequest();
            autoRequest.addPacket(RequestBuilder.buildDetailRequest(stockCode));
            // Uses the same deal arguments as an initial or refresh-latest load in requestData, so
            // each poll fetches the newest page, which handleResponse then merges into bondData.
            autoRequest.addPacket(RequestBuilder.buildDealRequest(dealType, (short) 3, -1, -100, stockCode));
            autoRequest.setUrl("\u5168\u90e8\u5386\u53f2-\u6210\u4ea4\u4fe1\u606f");
            registRequestListener(autoRequest);
            setAutoRequest(autoRequest);
        } else {
            setAutoRequest(null);
        }
    }

    /**
     * Finds the header, its four caption views and the refresh list, then wires up the adapter,
     * pulling in both directions and scroll tracking. It does nothing if rootView is not set yet
     * or the fragment has no activity.
     */
    public void initViews() {
        FragmentActivity activity = getActivity();
        View view = rootView;
        if (view == null || activity == null) {
            return;
        }
        this.headerLayout = view.findViewById(R.id.header_layout);
        this.priceView = (TextView) this.rootView.findViewById(R.id.price_text_view);
        this.rateView = (TextView) this.rootView.findViewById(R.id.rate_text_view);
        this.valueView = (TextView) this.rootView.findViewById(R.id.value_text_view);
        this.timeView = (TextView) this.rootView.findViewById(R.id.time_text_view);
        this.refreshListView = this.rootView.findViewById(R.id.refresh_list_view);
        this.listView = refreshListView.getRefreshableView();
        // closePrice and decimalLength were read from the bundle in onCreate, which runs before
        // onCreateView, so they are already set here.
        adapter = new BondDealAdapter(getActivity(), this.closePrice, this.decimalLength, AppConfig.getInstance().getLookFace());
        this.listView.setAdapter(this.adapter);
        this.listView.setDivider(null);
        // BOTH routes pull-down to onPullDownToRefresh and pull-up to onPullUpToRefresh.
        this.refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        this.refreshListView.setOnRefreshListener(this);
        refreshRunnable = () -> refreshListView.onRefreshComplete();
        // The theme is applied only after every view exists, because changeLookFace uses the
        // header, the list, the captions and the adapter.
        changeLookFace(mLookFace);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when scrolling stops. Reaching the top turns polling back on, and
                // leaving it turns polling off.
                if (scrollState == SCROLL_STATE_IDLE) {
                    updateAutoRequest();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestData(LoadMode.REFRESH_LATEST);
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // Returning while rootView is null keeps the view fields, which are unset before
        // onCreateView, from being used.
        if (lookFace == null || getActivity() == null || this.rootView == null) {
            return;
        }
        // For a theme other than BLACK or WHITE, the backgrounds stay as they are and the caption
        // color stays 0.
        int color = 0;
        switch (lookFace) {
            case BLACK:
                this.headerLayout.setBackgroundResource(R.color.theme_black_market_table_layout_group_list_head_bg);
                this.refreshListView.setBackgroundResource(R.color.theme_black_market_list_bg);
                color = 0xFFADB6C6;
                break;
            case WHITE:
                this.headerLayout.setBackgroundResource(R.color.white);
                this.refreshListView.setBackgroundResource(R.color.theme_white_market_list_bg);
                color = 0xFF666666;
                break;
            default:
                break;
        }
        this.priceView.setTextColor(color);
        this.rateView.setTextColor(color);
        this.valueView.setTextColor(color);
        this.timeView.setTextColor(color);
        adapter.changeLookFace(lookFace);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Requests are compared by reference. requestData and updateAutoRequest replace both
        // fields with new objects, so replies to superseded requests are dropped.
        if (request == dataRequest || request == autoRequest) {
            ResponsePacket packet = (ResponsePacket) response;
            switch (packet.getPayload().protocol) {
                case 3360:
                    Bond3360 bond = Bond3360.parse3360(packet);
                    BondDetailItem item;
                    // A missing parse result or item gives 0, which leaves both marketDate and
                    // bondData untouched.
                    int newMarketDate = bond != null && ((item = bond.item) != null) ? item.getMarketDate() : 0;
                    if (newMarketDate > 0) {
                        // 交易日变化时丢弃旧数据
                        if (marketDate > 0 && newMarketDate != marketDate)
                            bondData = null;
                        // Example: with date D stored and a reply carrying date E, bondData is
                        // cleared and E is kept, so the next deal reply builds a new set.
                        marketDate = newMarketDate;
                    }
                    break;
                case 3353:
                    Bond3353 bond3353 = Bond3353.parse3353(packet);
                    if (bond3353 == null) {
                        return;
                    }
                    // Pages fetched one after another are merged into one set. When bondData was
                    // cleared, this reply becomes the new base.
                    if (bondData != null) {
                        bondData.update(bond3353);
                    } else {
                        bondData = bond3353;
                    }
                    // While a gap remains, the next older page is requested at once and the
                    // adapter is not updated. The pull indicator keeps running until a gap-free
                    // set arrives.
                    if (bondData.hasGap()) {
                        requestData(LoadMode.FETCH_HISTORY);
                    } else {
                        List<BondDealItem> items = new ArrayList<>();
                        SparseArray<BondDealItem> itemSparseArray = bondData.items;
                        if (itemSparseArray != null) {
                            // The sparse array is walked from its last index down, so the list
                            // shows the item with the highest key first.
                            for (int i = itemSparseArray.size() - 1; i >= 0; i--) {
                                items.add(bondData.items.valueAt(i));
                            }
                        }
                        adapter.setData(items);
                        refreshListView.onRefreshComplete();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getBundle();
        if (bundle != null) {
            stockCode = bundle.getString("code");
            dealType = bundle.getByte("dealType");
            closePrice = bundle.getInt("closePrice");
            decimalLength = bundle.getInt("decimalLength");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bond_deal_history_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the newest page, which discards earlier pages, and then decides
        // on polling from the current scroll position.
        requestData(LoadMode.INIT_DATA);
        updateAutoRequest();
        // The configured refresh interval is multiplied by 1000, so a setting of 5 gives a period
        // of 5000.
        setAutoRequestPeriod((long) ConfigManager.getInstance().getRefreshInterval() * 1000);
        reloadRequest();
    }

    private void requestData(LoadMode mode) {
        // A new object is created each time, so replies to any earlier dataRequest no longer pass
        // the reference check in handleResponse.
        dataRequest = new BatchRequest();
        dataRequest.addPacket(RequestBuilder.buildDetailRequest(stockCode));
        // 初始化或刷新最新时从头请求，否则继续请求更早的记录
        if (mode == LoadMode.REFRESH_LATEST || mode == LoadMode.INIT_DATA || bondData == null) {
            // Clearing bondData makes the reply replace the data instead of merging into it. A
            // null bondData also forces this branch for FETCH_HISTORY, since there is no position
            // to continue from.
            bondData = null;
            dataRequest.addPacket(RequestBuilder.buildDealRequest(dealType, (short) 3, -1, -100, stockCode));
        } else {
            // Continues from bondData's start position, with the request count passed negated in
            // the same way the newest-page request passes -100.
            dataRequest.addPacket(RequestBuilder.buildDealRequest(dealType, (short) 3, bondData.getStartPosition(),
                    -bondData.getRequestCount(), stockCode));
        }
        dataRequest.setUrl("\u5168\u90e8\u5386\u53f2-\u6210\u4ea4\u4fe1\u606f-\u81ea\u52a8\u5237\u65b0");
        registRequestListener(dataRequest);
        sendRequest(dataRequest);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // At start position 0 no older page is requested. With total 0 the load restarts;
        // otherwise the animation is ended and a toast is shown.
        if (bondData != null && bondData.getStartPosition() == 0) {
            if (bondData.total == 0) {
                requestData(LoadMode.INIT_DATA);
            } else {
                // Removing any pending copy first keeps repeated pulls from queuing several
                // completions.
                handler.removeCallbacks(refreshRunnable);
                handler.post(refreshRunnable);
                Toast.makeText(getActivity(), "\u5df2\u7ecf\u5230\u5e95\u4e86", Toast.LENGTH_SHORT).show();
            }
        } else {
            // This branch also covers a null bondData, where requestData falls back to a
            // newest-page load.
            requestData(LoadMode.FETCH_HISTORY);
        }
    }

}
