/*
 * Lists one market's stocks. onCreate reads the market id, name and menu name from the arguments.
 * refresh sends the packet from listPacket as the registered auto request, and handleResponse
 * decodes the 2955 reply into MarketStockVo rows. Those rows fill both the local list behind
 * MarketHSListAdapter and key 0 of stockListMap, which the inherited click handling reads.
 * switchChild, show and onActivityCreated all call refresh.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.MarketMenuVo.MenuItem;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情菜单里一个市场的列表页（参数 "market_id"、"market_name"）：用 2955 按涨幅由高到低取前
 * MarketListScreenActivity.PAGE_SIZE 条，显示时按刷新周期自动更新。
 */
public class MarketListFragment extends MarketBaseScreen {
    /**
     * Market 1 is used when no argument supplies market_id; onCreate and switchChild overwrite it.
     */
    private int marketId = 1;
    private String marketName = "";
    private String menuName;
    private BatchRequest listRequest;
    private MarketHSListAdapter adapter;
    private final List<MarketStockVo> rows = new ArrayList<>();

    /** 菜单项给出市场号与名称；没有菜单项时为沪深 A 股。 */
    public static MarketListFragment newInstance(MenuItem item) {
        MarketListFragment fragment = new MarketListFragment();
        Bundle args = new Bundle();
        if (item != null) {
            // Without an item, the bundle stays empty and marketName keeps its empty default.
            args.putInt("market_id", item.getId());
            args.putString("market_name", item.getName());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /** 参数里 "market_vo" 给出市场号与名称（港股通等页签这样打开列表）。 */
    public static MarketListFragment newInstance(Bundle bundle) {
        MarketListFragment fragment = new MarketListFragment();
        // The caller's bundle is copied, so the keys written below do not change it.
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        MarketVo market = args.getParcelable("market_vo");
        if (market != null) {
            // 没有编号的市场（-100，如“沪深A股”页签）按名称取市场表里的编号
            MarketVo known = market.getId() < 0 ? MarketManager.get().getMarketVo(market.getName()) : null;
            // If the name is not found in the market table, the id is kept as given, even when
            // negative.
            args.putInt("market_id", known != null ? known.getId() : market.getId());
            args.putString("market_name", market.getName());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys keep the current values; menu_name has no default and stays null when
            // absent.
            marketId = args.getInt("market_id", marketId);
            marketName = args.getString("market_name", marketName);
            menuName = args.getString("menu_name");
        }
    }

    /** 菜单市场的页签换了子市场：改列这个子市场。 */
    @Override
    public void switchChild(int index) {
        // A null menuName looks up children under the empty name, and an index outside the child
        // list is ignored without a refresh.
        ArrayList<MarketVo> children = MarketManager.get().getChildList(menuName == null ? "" : menuName);
        if (index < 0 || index >= children.size()) {
            return;
        }
        marketId = children.get(index).getId();
        marketName = children.get(index).getName();
        refresh();
    }

    public String getMarketName() {
        return marketName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.market_list_fragment, container, false);
        ListView list = (ListView) root.findViewById(R.id.market_list);
        // 底色同行的名称一样随风格（MarketHSListAdapter 在白色之外都用浅色的名称）
        list.setBackgroundColor(getResources().getColor(getLookFace() == LookFace.WHITE
                ? R.color.theme_white_market_bg : R.color.theme_black_market_bg_color));
        // The adapter shares the rows list that handleResponse refills. Tab position 0 matches the
        // stockListMap key used for clicks.
        adapter = new MarketHSListAdapter(rows, 0, getActivity(), itemClickListener, 0).setmMarketBaseFragment(this);
        adapter.setTabPosition(0);
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        PacketWriter packet = listPacket();
        // With no packet, the auto request is cleared and the list emptied, so rows from the
        // previous market do not remain.
        if (packet == null) {
            listRequest = null;
            setAutoRequest(null);
            rows.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // Replacing listRequest makes replies to the previous request fail the identity check in
        // handleResponse.
        listRequest = new BatchRequest(packet);
        registRequestListener(listRequest);
        setAutoRequest(listRequest);
        sendRequest(listRequest);
    }

    /** 本页的列表包：所列市场的 2955 排行；没有可请求的时为 null。 */
    protected PacketWriter listPacket() {
        // Subclasses may override this to build another packet, or return null to empty the list.
        return MarketListScreenActivity.buildListPacket(marketId, 1, 0, 0, MarketListScreenActivity.PAGE_SIZE);
    }

    @Override
    public void show() {
        super.show();
        refresh();
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (request != listRequest || !(response instanceof ResponsePacket)) {
            return;
        }
        ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
        if (payload == null || payload.protocol != 2955) {
            return;
        }
        PacketReader reader = new PacketReader(payload.data);
        // The reply starts with four unsigned shorts: the kind and mask passed to each row's
        // decode, one value that is skipped, and the row count.
        int kind = reader.readUnsignedShort();
        int mask = reader.readUnsignedShort();
        reader.readUnsignedShort();
        int size = reader.readUnsignedShort();
        ArrayList<MarketStockVo> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            MarketStockVo vo = new MarketStockVo();
            // A row that fails to decode stops the loop, keeping only the rows before it. With
            // size 20 and row 7 failing, 7 rows are shown.
            if (!vo.decode(reader, kind, mask)) {
                break;
            }
            list.add(vo);
        }
        reader.close();
        // Storing the list under key 0 lets onChildItemClick find these rows when
        // itemClickListener reports tab position 0.
        stockListMap.put(0, list);
        rows.clear();
        rows.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // onStockListUpdated only notifies listAdapter, which this class never assigns, since its
        // own onCreateView builds a plain list.
        onStockListUpdated();
    }
}
