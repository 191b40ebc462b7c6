/*
 * Sends one list request per screen. init picks the market and sort from extras, wires the header
 * and a MarketHSListAdapter over rows, then requestList builds a 2955 packet for the first
 * PAGE_SIZE rows, registers it and sets it to re-request. handleResponse takes only replies to
 * that request and decodes rows with the kind and field mask the reply carries. It then refills
 * rows in place and notifies the adapter. Tapping a row opens the chart with every current row and
 * the tapped index.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketAdapterItmeOnClickListener;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个市场的完整行情列表（"market_vo"）：菜单市场取 "child_index"（或它的当前子项）那个子市场；
 * 按 "sequenceID" 排序（默认 1 涨幅），"SortType" 0 由高到低、1 由低到高，用 2955 取前 PAGE_SIZE 条。
 */
public class MarketListScreenActivity extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    public static final int PAGE_SIZE = 50;
    private DzhHeader header;
    private MarketVo marketVo;
    /**
     * Sort column; 1 when the extras carry none.
     */
    private int sortKey = 1;
    private int sortType = 0;
    private BatchRequest listRequest;
    private MarketHSListAdapter adapter;
    /**
     * Final and refilled in place; gotoMinute reads the same list when a row is tapped.
     */
    private final List<MarketStockVo> rows = new ArrayList<>();

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.market_list_screen);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            marketVo = extras.getParcelable("market_vo");
            sortKey = extras.getInt("sequenceID", 1);
            // Read as a byte, so SortType must be put as a byte extra; under any other type, 0
            // applies.
            sortType = extras.getByte("SortType", (byte) 0);
            if (marketVo != null && marketVo.isMenu()) {
                ArrayList<MarketVo> list = MarketManager.get().getChildList(marketVo.getName());
                // Without child_index the menu's current child is used; an index outside the child
                // list keeps the menu market itself.
                int child = extras.getInt("child_index", marketVo.getCurrentChild());
                if (child >= 0 && child < list.size()) {
                    marketVo = list.get(child);
                }
            }
        }
        header = (DzhHeader) findViewById(R.id.main_header);
        header.setup(this, this);
        ListView listView = (ListView) findViewById(R.id.market_list);
        adapter = new MarketHSListAdapter(rows, 0, this, new MarketAdapterItmeOnClickListener() {
            @Override
            public void gotoMinute(int tabPosition, int index) {
                // Rebuilt from rows at tap time, so the chart gets the list as last refreshed.
                List<StockVo> stocks = new ArrayList<>();
                for (MarketStockVo row : rows) {
                    stocks.add(new StockVo(row.getStockName(), row.getStockCode(), row.getType(), row.isLoanable()));
                }
                StockNavigator.openStockChart(MarketListScreenActivity.this, stocks, index, null);
            }
        }, 0);
        listView.setAdapter(adapter);
        requestList();
    }

    /** 2955：[u16 市场类别][u16 字段位][u8 排序列][u8 方向][u16 起始][u16 条数]。 */
    public static PacketWriter buildListPacket(int marketId, int sortKey, int sortType, int begin, int count) {
        // Example: market 1, sort 1 high to low, first 50 rows writes 1, 0, 1, 0, 0, 50.
        PacketWriter writer = new PacketWriter(2955);
        writer.writeShort(marketId);
        writer.writeShort(0);
        writer.writeByte(sortKey);
        writer.writeByte(sortType);
        writer.writeShort(begin);
        writer.writeShort(count);
        return writer;
    }

    private void requestList() {
        // With no market given, market 1 is requested.
        int marketId = marketVo == null ? 1 : marketVo.getId();
        // 没有编号的市场（-100，如板块页的“行业板块”）按名称取市场表里的编号，同 MarketListFragment
        MarketVo known = marketId < 0 ? MarketManager.get().getMarketVo(marketVo.getName()) : null;
        marketId = known != null ? known.getId() : marketId;
        // A negative id with no match by name falls back to 1; for example, -100 for a board
        // missing from the table becomes 1.
        listRequest = new BatchRequest(buildListPacket(marketId < 0 ? 1 : marketId, sortKey, sortType, 0, PAGE_SIZE));
        // The request is registered before sending so its reply reaches handleResponse;
        // setAutoRequest hands it to the screen's automatic re-request.
        registRequestListener(listRequest);
        setAutoRequest(listRequest);
        sendRequest(listRequest);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Replies to other requests, or of another response type, are ignored.
        if (request != listRequest || !(response instanceof ResponsePacket)) {
            return;
        }
        ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
        if (payload == null || payload.protocol != 2955) {
            return;
        }
        PacketReader reader = new PacketReader(payload.data);
        // The reply header holds the market kind and field mask, both passed to each row's decode,
        // then one skipped short, then the row count.
        int kind = reader.readUnsignedShort();
        int mask = reader.readUnsignedShort();
        reader.readUnsignedShort();
        int size = reader.readUnsignedShort();
        List<MarketStockVo> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            MarketStockVo vo = new MarketStockVo();
            // A row that fails to decode ends the loop; the rows read before it are kept.
            if (!vo.decode(reader, kind, mask)) {
                break;
            }
            list.add(vo);
        }
        reader.close();
        // Rows are swapped only after parsing ends, so the list never shows a half-built set.
        rows.clear();
        rows.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        // The title is the resolved market's name, so a menu market shows its child's name.
        config.title = marketVo == null ? "" : marketVo.getName();
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only the back tag finishes the screen; every click is reported as handled.
        if (((Integer) v.getTag()).intValue() == DzhHeader.TAG_BACK) {
            finish();
        }
        return true;
    }
}
