/*
 * Shows the full declaration history of one bond as a pull-to-refresh list, feeding
 * BondHistoryAdapter from server replies. onCreate reads the bond code, deal type, close price and
 * decimal length from the arguments, onCreateView builds the views and adapter, and onResume sends
 * a full load and registers a periodic auto request. Each request is a batch holding a detail
 * packet and a quote list packet; handleResponse uses protocol 3360 replies to track the market
 * date and merges protocol 3356 replies into bondData. bondData pages backwards through older
 * records and is cleared whenever a full load starts or the market date changes.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.os.Handler;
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
import com.android.dazhihui.ui.model.stock.bond.Bond3356;
import com.android.dazhihui.ui.model.stock.bond.Bond3360;
import com.android.dazhihui.ui.model.stock.bond.BondQuoteItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.LoadMode;
import com.android.dazhihui.util.RequestBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class BondHistoryFragment extends ScreenFragment
        implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private final Handler handler = new Handler();

    private BondHistoryAdapter adapter;
    /**
     * Merged quote records received so far; null means the next 3356 reply replaces the cache
     * instead of merging into it.
     */
    private Bond3356 bondData;
    /**
     * Latest batch built by requestData and latest auto-refresh batch; handleResponse ignores
     * replies to any other request, including batches these fields have since replaced.
     */
    private BatchRequest initRequest;
    private BatchRequest refreshRequest;

    /**
     * Market date from the last 3360 reply carrying a positive date; 0 until one arrives.
     */
    private int marketDate;

    private String code;
    private byte dealType;
    private int closePrice;
    private int decimalLength;

    /**
     * Ends the pull-to-refresh indicator when pulling up finds nothing further to load; built in
     * initViews.
     */
    private Runnable refreshRunnable;

    private View rootView;
    private ListView listView;
    private DzhRefreshListView refreshListView;
    private LinearLayout headerLayout;
    private TextView buyTextView;
    private TextView sellTextView;
    private TextView volumeTextView;
    private TextView timeTextView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle arguments = getBundle();
        if (arguments != null) {
            code = arguments.getString("code");
            // Missing keys fall back to the Bundle defaults: 0 for the numbers and null for the
            // code.
            dealType = arguments.getByte("dealType");
            closePrice = arguments.getInt("closePrice");
            decimalLength = arguments.getInt("decimalLength");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.bond_quote_history_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestData(LoadMode.INIT_DATA);
        // requestLatestHistory reads listView, which exists only after onCreateView, and that
        // always precedes onResume.
        requestLatestHistory();
        // Refresh seconds become milliseconds, e.g. 5 seconds gives a 5000 ms period.
        setAutoRequestPeriod(1000L * ConfigManager.getInstance().getRefreshSeconds());
        reloadRequest();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestData(LoadMode.REFRESH_LATEST);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With no cache, or a cache whose total is 0, pulling up retries the full load; with a
        // non-empty cache at start position 0 the indicator is closed through refreshRunnable and
        // a toast reports the end of the list; any other start position pages in older records.
        int startPosition = bondData == null ? 0 : bondData.getStartPosition();
        if (startPosition == 0) {
            if (bondData == null || bondData.total == 0) {
                requestData(LoadMode.INIT_DATA);
            } else {
                // Removing before posting keeps at most one pending runnable when pulls repeat
                // quickly.
                handler.removeCallbacks(refreshRunnable);
                handler.post(refreshRunnable);
                Toast.makeText(getActivity(), "已经到底了", Toast.LENGTH_SHORT).show();
            }
        } else {
            requestData(LoadMode.FETCH_HISTORY);
        }
    }

    @Override
    public void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // The guard covers calls before onCreateView, when the header and list views are still
        // null.
        if (face == null || getActivity() == null || rootView == null) {
            return;
        }

        int bgColor = 0;
        int textColor = 0;
        switch (face){
            case BLACK:
                // bgColor holds a colour resource id, while textColor is a literal ARGB value
                // applied directly to the header texts.
                bgColor = R.color.theme_black_market_table_layout_group_list_head_bg;
                textColor = 0xffadb6c6;
                headerLayout.setBackgroundResource(bgColor);
                refreshListView.setBackgroundResource(R.color.theme_black_market_list_bg);
                break;
            case WHITE:
                bgColor = R.color.white;
                textColor = 0xff666666;
                headerLayout.setBackgroundResource(bgColor);
                refreshListView.setBackgroundResource(R.color.theme_white_market_list_bg);
                break;
            default:
                break;
        }

        buyTextView.setTextColor(textColor);
        sellTextView.setTextColor(textColor);
        volumeTextView.setTextColor(textColor);
        timeTextView.setTextColor(textColor);

        // Rows are recoloured too, though the adapter redraws only when this face differs from its
        // current one.
        adapter.setTheme(face);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Both batches carry a detail packet and a quote list packet, so each reply is routed
        // below by protocol number.
        if (request != initRequest && request != refreshRequest) {
            return;
        }

        ResponsePacket packet = (ResponsePacket) response;
        if (packet.getPayload().protocol == 3360) {
            Bond3360 data3360 = Bond3360.parse3360(packet);
            int date = 0;
            if (data3360 != null && data3360.item != null) {
                date = data3360.item.getMarketDate();
            }

            if (date > 0) {
                // Only a change from an earlier positive date drops the cache, so the next 3356
                // reply starts a fresh set; the first positive date simply sets marketDate.
                if (marketDate > 0 && date != marketDate) {
                    // Market date changed; drop the cached quotes.
                    bondData = null;
                }
                marketDate = date;
            }
        } else if (packet.getPayload().protocol == 3356) {
            Bond3356 data = Bond3356.parse3356(packet);
            if (data == null) {
                return;
            }

            // A live cache absorbs the new page through update; otherwise the parsed reply becomes
            // the cache.
            if (bondData != null) {
                bondData.update(data);
            } else {
                bondData = data;
            }

            // With a gap, older records are requested first and the list is left as is; the
            // refresh indicator stays open until a later reply passes this check.
            if (bondData.hasGap()) {
                requestData(LoadMode.FETCH_HISTORY);
                return;
            }

            List<BondQuoteItem> items = new ArrayList<>();
            if (bondData.items != null) {
                // Records are copied from the last index to the first, so the record at the
                // highest index becomes the top row.
                for (int i = bondData.items.size() - 1; i >= 0; i--) {
                    items.add(bondData.items.valueAt(i));
                }
            }
            // A new list is built each time, so the adapter never holds bondData's own storage.
            adapter.setItems(items);
            refreshListView.onRefreshComplete();
        }
    }

    private void initViews() {
        FragmentActivity activity = getActivity();
        if (rootView == null || activity == null) {
            return;
        }

        headerLayout = (LinearLayout) rootView.findViewById(R.id.header_layout);
        buyTextView = (TextView) rootView.findViewById(R.id.buy_text_view);
        sellTextView = (TextView) rootView.findViewById(R.id.sell_text_view);
        volumeTextView = (TextView) rootView.findViewById(R.id.volume_text_view);
        timeTextView = (TextView) rootView.findViewById(R.id.time_text_view);

        refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.refresh_list_view);
        // listView is the inner ListView owned by the pull-to-refresh wrapper; the adapter and
        // scroll listener attach to it.
        listView = refreshListView.getRefreshableView();

        // The adapter starts empty and uses the app look face, with the close price and decimal
        // length read in onCreate.
        adapter = new BondHistoryAdapter(getActivity(), new ArrayList<BondQuoteItem>(),
                AppConfig.getInstance().getLookFace(), closePrice, decimalLength);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        // BOTH enables pull-down, which reloads the latest records, and pull-up, which pages older
        // ones.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(this);
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        };

        // Applied only after every view and the adapter exist, since changeLookFace touches all of
        // them.
        changeLookFace(mLookFace);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each time scrolling settles, polling is re-evaluated for the new scroll
                // position.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    requestLatestHistory();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    private void requestData(LoadMode mode) {
        // A new batch replaces initRequest, so a reply to any older batch no longer passes the
        // identity check in handleResponse.
        initRequest = new BatchRequest();
        initRequest.addPacket(RequestBuilder.buildDetailRequest(code));

        // Full loads, and any load with no cache, clear bondData and use the same fixed parameters
        // as the auto refresh; otherwise the request continues from bondData's start position with
        // its request count negated.
        if (mode == LoadMode.REFRESH_LATEST
                || mode == LoadMode.INIT_DATA
                || bondData == null) {
            bondData = null;
            initRequest.addPacket(RequestBuilder.quoteListRequest(
                    dealType, (short) 3, -1, -100, code));
        } else {
            initRequest.addPacket(RequestBuilder.quoteListRequest(
                    dealType, (short) 3,
                    bondData.getStartPosition(), -bondData.getRequestCount(), code));
        }

        initRequest.setTag("全部历史-申报信息");
        registRequestListener(initRequest);
        sendRequest(initRequest);
    }

    private void requestLatestHistory() {
        // Poll for new quotes only while the list is scrolled to the top.
        if (listView.getFirstVisiblePosition() == 0) {
            // Each call builds a fresh poll batch with the fixed-parameter quote list request and
            // registers it as the auto request.
            refreshRequest = new BatchRequest();
            refreshRequest.addPacket(RequestBuilder.buildDetailRequest(code));
            refreshRequest.addPacket(RequestBuilder.quoteListRequest(
                    dealType, (short) 3, -1, -100, code));
            refreshRequest.setTag("全部历史-申报信息-自动刷新");
            registRequestListener(refreshRequest);
            setAutoRequest(refreshRequest);
        } else {
            // Passing null stops polling until the list comes to rest at the top again.
            setAutoRequest(null);
        }
    }

}
