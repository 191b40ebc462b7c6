/*
 * Fetches quotes for all self-selected stocks with one batch request and shows them in a sortable
 * list. refreshData builds the request from the manager's codes and registers it for periodic
 * auto-refresh. handleResponse parses the reply into rows, and showRows passes those rows and the
 * current sortMode to the adapter and toggles the empty hint. The sort menu reads and writes
 * sortMode through the getter and setter. show reapplies sortMode to the last rows before it
 * fetches again. Each refresh removes the previous request first, so only one quote request is
 * registered at a time.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.HomeViewAdapter;
import com.android.dazhihui.ui.model.stock.adapter.HomeViewAdapter.SortMode;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.SelfStockSortMenuLayout;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 行情页签里的自选股页：自选股的行情（2955，类别 107，按自选股的顺序），上方的排序条
 * （SelfStockSortMenuLayout）选排序列与方向、进编辑自选；点一行打开那只股票的走势，可在自选股间翻看。
 */
public class SelfStockHomeFragment extends ScreenFragment {
    private SelfStockSortMenuLayout sortMenu;
    private View emptyView;
    private HomeViewAdapter adapter;
    /**
     * Starts unsorted. A new mode set through setSortMode takes effect on the next setRows call,
     * which comes from show or a response.
     */
    private SortMode sortMode = SortMode.SORT_MODE_NONE;
    /**
     * The registered, auto-refreshed request. handleResponse ignores replies to any other request
     * object, so a reply to a replaced request is dropped.
     */
    private BatchRequest quoteRequest;
    /** 最近一次应答的行，自选股的顺序。 */
    private final List<HomeViewAdapter.Row> rows = new ArrayList<HomeViewAdapter.Row>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.selfstock_home_layout, container, false);
        sortMenu = (SelfStockSortMenuLayout) root.findViewById(R.id.selfstock_sort_menu);
        sortMenu.setHomeViewFragment(this);
        emptyView = root.findViewById(R.id.selfstock_empty);
        ListView list = (ListView) root.findViewById(R.id.selfstock_list);
        adapter = new HomeViewAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the list the chart can page through from the adapter's displayed order,
                // so the tapped position matches. For example, tapping row 2 after a sort opens
                // the third displayed stock, and its neighbours follow in the displayed order.
                Vector<StockVo> stocks = new Vector<StockVo>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    HomeViewAdapter.Row row = adapter.getItem(i);
                    stocks.add(new StockVo(row.name, row.code, row.type, false));
                }
                Bundle bundle = new Bundle();
                // The tapped stock goes under "stock_vo", the same key StockFilter.readStock reads
                // first.
                bundle.putParcelable("stock_vo", stocks.get(position));
                StockNavigator.openStockChart(getActivity(), stocks, position, bundle);
            }
        });
        // Applies the current theme and sort indicator when the view is created. Later theme
        // switches arrive through changeLookFace.
        sortMenu.applyTheme(mLookFace);
        sortMenu.updateSortState();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first fetch happens here, after onCreateView has set the adapter and emptyView that
        // showRows needs.
        refreshData();
    }

    public SortMode getSortMode() {
        return sortMode;
    }

    public void setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
    }

    /** 按当前排序重排已有的行，再取一次行情。 */
    @Override
    public void show() {
        super.show();
        // show can run before the view exists, while adapter is still null. In that case only the
        // fetch happens.
        if (adapter != null) {
            adapter.setRows(rows, sortMode);
        }
        refreshData();
    }

    @Override
    public void refresh() {
        super.refresh();
        refreshData();
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (sortMenu != null) {
            sortMenu.applyTheme(lookFace);
        }
    }

    /** 取自选股的行情，并按刷新周期自动更新；没有自选股时清空列表，显示提示。 */
    public void refreshData() {
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        int size = manager.getSelfStockVectorSize();
        // With no stocks, the auto-refresh request is removed and the rows are cleared. This keeps
        // the old quote list from staying on screen after the last stock is deleted.
        if (size == 0) {
            if (quoteRequest != null) {
                removeRequest(quoteRequest);
                quoteRequest = null;
            }
            rows.clear();
            showRows();
            return;
        }
        // Request body: protocol 2955, then the shorts 107 and 0, then the codes at indexes 0 to
        // size-1. For example, size 3 sends indexes 0, 1 and 2.
        PacketWriter writer = new PacketWriter(2955);
        writer.writeShort(107);
        writer.writeShort(0);
        writer.writeStringVector(manager.getRealSelfStockCodeVector(0, size - 1));
        // The old request is removed before the new one is registered, so two requests never
        // auto-refresh at once.
        if (quoteRequest != null) {
            removeRequest(quoteRequest);
        }
        quoteRequest = new BatchRequest(writer);
        registRequestListener(quoteRequest);
        setAutoRequest(quoteRequest);
        // The configured interval is in seconds and is converted to milliseconds here; an interval
        // of 5 gives 5000.
        setAutoRequestPeriod(ConfigManager.getInstance().getRefreshInterval() * 1000L);
        sendRequest(quoteRequest);
    }

    private void showRows() {
        // Guards calls made before onCreateView has created the adapter and emptyView.
        if (adapter == null) {
            return;
        }
        adapter.setRows(rows, sortMode);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (request != quoteRequest || !(response instanceof ResponsePacket)) {
            return;
        }
        ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
        if (payload == null || payload.protocol != 2955 || payload.data == null) {
            return;
        }
        PacketReader reader = new PacketReader(payload.data);
        // The reply header is four unsigned shorts. Only the first (the kind) and the fourth (the
        // row count) are used. The middle two are still read so the reader stays aligned with the
        // data.
        int kind = reader.readUnsignedShort();
        reader.readUnsignedShort();
        reader.readUnsignedShort();
        int count = reader.readUnsignedShort();
        // The kind is checked after the header is read, and the reader is closed on this path as
        // well as at the end.
        if (kind != 107) {
            reader.close();
            return;
        }
        // Rows are cleared only after the kind check, so a reply of another kind keeps the
        // previous rows.
        rows.clear();
        // Each row must be read in the server's order: two strings, two bytes, six ints. Reading
        // one field out of order shifts every field after it.
        for (int i = 0; i < count; i++) {
            HomeViewAdapter.Row row = new HomeViewAdapter.Row();
            row.code = reader.readString();
            row.name = reader.readString();
            row.decl = reader.readByte();
            row.type = reader.readByte();
            row.prevClose = reader.readInt();
            row.open = reader.readInt();
            row.price = reader.readInt();
            row.high = reader.readInt();
            row.low = reader.readInt();
            row.amount = reader.readInt();
            rows.add(row);
        }
        reader.close();
        showRows();
    }
}
