/*
 * Shows a tabbed list of ShortThreadVo rows fetched from the server, with tabs for all stocks,
 * self-selected stocks, one stock passed in the intent, and the SH or SZ market. refreshData
 * builds the first-page packet for the current listType as autoRequest; the app resends it on a
 * period, and each response replaces threadList. Scrolling to the bottom posts a delayed handler
 * message that runs loadMore, and its responses are appended to the list. handleResponse tells the
 * two apart only by request identity and decodes the body by protocol number. lastIndex, read from
 * each response, is the paging cursor, and loading stops page loads from overlapping; tab clicks
 * reset both before refreshing.
 */
package com.android.dazhihui.ui.screen.stock;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ShortThreadSettings;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.ShortThreadListAdapter;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ShortThreadListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the latest load-more request; handleResponse compares by identity, so replies to older
     * request objects are ignored.
     */
    private BatchRequest request;
    /**
     * Holds the latest first-page request that is resent periodically; each new refreshData
     * replaces it, so replies to the previous tab's request no longer match.
     */
    private BatchRequest autoRequest;
    private View rootView;
    private RelativeLayout header;
    private View leftMenuView;
    private View setMenuView;

    private View tabLayout;
    private TextView stockTab;
    private TextView allTab;
    private TextView selfStockTab;
    private TextView huTab;
    private TextView shenTab;

    private ListView listView;
    private TextView emptyView;
    private ShortThreadListAdapter adapter;

    private String stockName;
    private String stockCode;

    /**
     * Passed to setAutoRequestPeriod before every first-page send.
     */
    private int autoRequestPeriod = 5000;
    /**
     * First-page row count; load-more pages ask for 50 rows instead.
     */
    private int pageSize = 100;
    private List<ShortThreadVo> threadList = new ArrayList<ShortThreadVo>();
    private int listType = 0; // 0： 全部    1：自选   2：个股   3：沪股  4：深股
    /**
     * Number of visible tabs; the screen width is divided by it to size every tab.
     */
    private int tabCount = 4;
    /**
     * Paging cursor read from the first int (after any header) of each list response; -1 after
     * resetList means nothing has loaded yet, which also blocks scroll loading.
     */
    private int lastIndex = -1;
    /**
     * Set before each request and cleared on every response, error or timeout, so only one load
     * runs at a time.
     */
    private boolean loading = false;

    List<SelfStock> selfStocks;
    /**
     * Codes of self-selected stocks whose type is 1; sent as a string vector in every self-stock
     * (listType 1) request.
     */
    Vector<String> selfCodes = new Vector<String>();

    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.short_thread_list_activity);
        rootView = findViewById(R.id.root_view);
        header = (RelativeLayout) findViewById(R.id.header);

        leftMenuView = findViewById(R.id.head_menu_left);
        setMenuView = findViewById(R.id.head_menu_set);
        leftMenuView.setOnClickListener(this);
        setMenuView.setOnClickListener(this);

        tabLayout = findViewById(R.id.tab_ll);
        stockTab = (TextView) findViewById(R.id.tab_stock);
        allTab = (TextView) findViewById(R.id.tab_all);
        selfStockTab = (TextView) findViewById(R.id.tab_self_stock);
        huTab = (TextView) findViewById(R.id.tab_hu_all);
        shenTab = (TextView) findViewById(R.id.tab_shen_all);
        listView = (ListView) findViewById(R.id.listView);
        emptyView = (TextView) findViewById(R.id.empty_tv);
        listView.setEmptyView(emptyView);

        stockTab.setOnClickListener(this);
        allTab.setOnClickListener(this);
        selfStockTab.setOnClickListener(this);
        huTab.setOnClickListener(this);
        shenTab.setOnClickListener(this);

        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            stockName = this.getIntent().getExtras().getString("name");
            stockCode = this.getIntent().getExtras().getString("code");
        }
        // Both values are required because the stock tab shows the name and the 2976 packet sends
        // the code.
        if (stockCode != null && stockName != null) {
            listType = 2;
            stockTab.setText(stockName);
            stockTab.setVisibility(View.VISIBLE);
            tabCount = 5;
        } else {
            stockTab.setVisibility(View.GONE);
            tabCount = 4;
        }
        // Each tab gets screen width / tabCount with integer division: on a 1080-pixel screen that
        // is 1080 / 5 = 216 with the stock tab and 1080 / 4 = 270 without. The hidden tab is sized
        // too but takes no space while GONE.
        ViewGroup.LayoutParams stockLayoutParams = stockTab.getLayoutParams();
        if(stockLayoutParams != null){
            stockLayoutParams.width = AppConfig.getInstance().getScreenWidth() / tabCount;
        }
        ViewGroup.LayoutParams layoutParams = allTab.getLayoutParams();
        if(layoutParams != null){
            layoutParams.width = AppConfig.getInstance().getScreenWidth() / tabCount;
        }
        ViewGroup.LayoutParams selfStockLayoutParams = selfStockTab.getLayoutParams();
        if(selfStockLayoutParams != null){
            selfStockLayoutParams.width = AppConfig.getInstance().getScreenWidth() / tabCount;
        }
        ViewGroup.LayoutParams huTabLayoutParams = huTab.getLayoutParams();
        if(huTabLayoutParams != null){
            huTabLayoutParams.width = AppConfig.getInstance().getScreenWidth() / tabCount;
        }
        ViewGroup.LayoutParams shenTabLayoutParams = shenTab.getLayoutParams();
        if(shenTabLayoutParams != null){
            shenTabLayoutParams.width = AppConfig.getInstance().getScreenWidth() / tabCount;
        }

        // Only entries with type 1 become codes; other self stocks are left out of the self-stock
        // request.
        selfStocks = SelfSelectedStockManager.getInstance().getSelfStockVec();
        for (int i = 0; i < selfStocks.size(); i++) {
            if (selfStocks.get(i).type == 1) {
                selfCodes.add(selfStocks.get(i).getStockCode());
            }
        }

        // threadList is handed to the adapter once; later code only changes threadList and then
        // calls adapter.refresh, so the list instance must not be replaced.
        adapter = new ShortThreadListAdapter(this);
        adapter.setListDatas(threadList);
        listView.setAdapter(adapter);

        // The tab highlight is set and the list cleared before the first request, so the first
        // response lands in an empty list with lastIndex at -1.
        updateTabs();
        resetList();
        refreshData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listType != 2) {//个股点击详情无效

                    // Guards against a position past the list's end, for example after a response
                    // has just shrunk the list.
                    if (position < threadList.size()) {
                        // Only the row's code is known here, so the StockVo gets an empty name.
                        StockVo stockVo = new StockVo("", threadList.get(position).code, 1, false);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("stock_vo", stockVo);
                        StockNavigator.openStock(ShortThreadListActivity.this, stockVo, bundle);
                    }
                }
            }

        });
        listView.setOnScrollListener(new ScrollListener());
        // Applied last because the theme code touches views that are looked up earlier in init.
        changeLookFace(mLookFace);
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if(lookFace != null){
            switch (lookFace) {
                case BLACK:
                    rootView.setBackgroundColor(0xff11141a);
                    header.setBackgroundColor(getResources().getColor(R.color.menutem_bg_color));
                    tabLayout.setBackgroundColor(0xff1e2024);
                    // Color state lists are used so that a tab's selected state, set in
                    // updateTabs, changes its text color.
                    selfStockTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_black));
                    selfStockTab.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
                    allTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_black));
                    allTab.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
                    stockTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_black));
                    stockTab.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
                    huTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_black));
                    huTab.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
                    shenTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_black));
                    shenTab.setBackgroundResource(R.drawable.short_thread_tab_bg_black);

                    listView.setBackgroundColor(0xff11141a);
                    // Divider height is set again after the divider, because setting a new divider
                    // drawable can reset it to the drawable's own height.
                    listView.setDivider(new ColorDrawable(0xff1d2029));
                    listView.setDividerHeight(1);
                    emptyView.setTextColor(0xff7c8794);
                    break;
                case WHITE:
                    rootView.setBackgroundColor(0xffffffff);
                    header.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                    tabLayout.setBackgroundColor(0xfff0f0f5);
                    allTab.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
                    allTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_white));
                    selfStockTab.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
                    selfStockTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_white));
                    stockTab.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
                    stockTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_white));
                    huTab.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
                    huTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_white));
                    shenTab.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
                    shenTab.setTextColor(getResources().getColorStateList(R.drawable.short_thread_tab_text_color_white));

                    listView.setBackgroundColor(0xffffffff);
                    listView.setDivider(new ColorDrawable(0xffe5e5e5));
                    listView.setDividerHeight(1);
                    emptyView.setTextColor(0xff666666);
                    break;
            }
        }
    }

    /**
     * Starts a load-more when the last row becomes visible, with a cap of 200 rows on every tab
     * except the single-stock one.
     */
    private final class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // This local lastIndex is the last visible row position and hides the field of the
            // same name; the field is reached later as ShortThreadListActivity.this.lastIndex.
            int lastIndex = listView.getLastVisiblePosition();
            // With 200 rows loaded, no more pages are requested; the toast appears only when the
            // bottom row is visible, for example 199 + 1 == 200.
            if (listType != 2 && totalItemCount >= 200) {
                if (lastIndex + 1 == totalItemCount) {
                    ToastMaker.showCenterToast(ShortThreadListActivity.this, "最多显示200条数据！");
                }
                return;
            }
            // Needs the bottom row visible, a server cursor above 0 (so nothing loads before the
            // first response or after resetList), and no load in flight.
            if (lastIndex + 1 == totalItemCount && ShortThreadListActivity.this.lastIndex > 0
                    && !loading) {
                // Set here on the UI thread before the thread starts, because onScroll fires many
                // times while the list moves and would otherwise start several loads.
                loading = true;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Waits half a second before asking for the next page; an interrupt
                            // only skips the wait.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The request is built on the UI thread through the handler, not on this
                        // worker thread.
                        handler.sendEmptyMessage(111);
                    }
                }).start();

            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    /**
     * Built in a field initializer, so it binds to the looper of the thread that creates the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                // Drops any queued duplicate of message 111, so the pending messages lead to a
                // single loadMore.
                handler.removeMessages(111);
                loadMore();
            }
        }
    };

    /**
     * Builds the next-page packet for the current listType, starting from lastIndex - 1 (a cursor
     * of 120 sends 119) and asking for 50 rows, with sort flags read fresh from
     * ShortThreadSettings. The packet layouts match refreshData except for the start index and the
     * count.
     */
    private void loadMore() {
        loading = true;
        int sortStyle = ShortThreadSettings.getInstance().computeFlags(false);
        // The single-stock packet carries the stock code; 3205 with a leading 0 byte carries the
        // self codes; 2977 carries a market string; 3205 with a leading 3 byte is used for the
        // all-stocks tab.
        if (listType == 2) {
            PacketWriter writer = new PacketWriter(2976);
            writer.writeString(stockCode);
            writer.writeInt(lastIndex - 1);
            writer.writeShort(50);
            writer.writeInt(ShortThreadSettings.getInstance().computeFlags(false));
            request = new BatchRequest(writer);
        } else if (listType == 1) {
            PacketWriter writer = new PacketWriter(3205);
            writer.writeByte(0);
            writer.writeInt(lastIndex - 1);
            writer.writeShort(50);
            writer.writeInt(sortStyle);
            writer.writeStringVector(selfCodes);
            request = new BatchRequest(writer);
        } else if (listType == 3 || listType == 4) {
            // listType 4 maps to "SZ" and listType 3 maps to "SH".
            String market = listType == 4 ? "SZ" : "SH";
            PacketWriter writer = new PacketWriter(2977);
            writer.writeString(market);
            writer.writeInt(lastIndex - 1);
            writer.writeShort(50);
            writer.writeInt(sortStyle);
            request = new BatchRequest(writer);
        } else {
            PacketWriter writer = new PacketWriter(3205);
            writer.writeByte(3);
            writer.writeInt(lastIndex - 1);
            writer.writeShort(50);
            writer.writeInt(sortStyle);
            request = new BatchRequest(writer);
        }

        // The URL is only a label on this request; it is never resent automatically, unlike
        // autoRequest.
        request.setUrl("3205 or 2976----非自动包  mReq");
        registRequestListener(request);
        sendRequest(request);

    }

    /**
     * Returns to the state before the first load: the cursor is -1, no load is in flight and the
     * list is empty. It does not refresh the adapter.
     */
    private void resetList() {
        lastIndex = -1;
        loading = false;
        if (threadList != null) {
            threadList.clear();
        }
    }

    /**
     * Sends the first page (start index -1, pageSize rows) for the current listType as
     * autoRequest. Each reply to it clears threadList, so a periodic refresh also drops any pages
     * added by load-more.
     */
    private void refreshData() {
        loading = true;
        int sortStyle = ShortThreadSettings.getInstance().computeFlags(false);
        if (listType == 2) {

            PacketWriter writer = new PacketWriter(2976);
            writer.writeString(stockCode);
            writer.writeInt(-1);
            writer.writeShort(pageSize);
            writer.writeInt(ShortThreadSettings.getInstance().computeFlags(false));
            autoRequest = new BatchRequest(writer);
        } else if (listType == 1) {
            PacketWriter writer = new PacketWriter(3205);
            writer.writeByte(0);
            writer.writeInt(-1);
            writer.writeShort(pageSize);
            writer.writeInt(sortStyle);
            writer.writeStringVector(selfCodes);
            autoRequest = new BatchRequest(writer);
        } else if (listType == 3 || listType == 4) {
            String market = listType == 4 ? "SZ" : "SH";
            PacketWriter writer = new PacketWriter(2977);
            writer.writeString(market);
            writer.writeInt(-1);
            writer.writeShort(pageSize);
            writer.writeInt(sortStyle);
            autoRequest = new BatchRequest(writer);
        } else {
            PacketWriter writer = new PacketWriter(3205);
            writer.writeByte(3);
            writer.writeInt(-1);
            writer.writeShort(pageSize);
            writer.writeInt(sortStyle);
            autoRequest = new BatchRequest(writer);
        }

        autoRequest.setUrl("3205 or 2976----自动包  mAutoRequest");
        registRequestListener(autoRequest);
        // The period is set before the send; on SDK levels below 15 the request is also registered
        // with setAutoRequest, and only there.
        setAutoRequestPeriod(autoRequestPeriod);
        sendRequest(autoRequest);
        if (Functions.getSdkVersion() < 15) {
            setAutoRequest(autoRequest);
        }

    }

    @Override
    public void handleResponse(NetRequest mRequest, NetResponse mResponse) {
        if (mRequest == autoRequest) {
            ResponsePacket response = (ResponsePacket) mResponse;
            // A null response only clears loading, so the list keeps its current rows.
            if (response == null) {
                loading = false;
                return;
            }
            ResponsePacket.Payload payload = response.getPayload();
            int protocol = payload.protocol;
            if (protocol == 2977) {
                byte[] array = payload.data;

                // Cleared before the length check, so an empty or null body leaves the list empty.
                threadList.clear();
                if (array != null && array.length != 0) {
                    PacketReader reader = new PacketReader(array);
                    try {
                        // 2977 body: int cursor, an int that is skipped, unsigned-short row count,
                        // then the rows.
                        lastIndex = reader.readInt();
                        reader.readInt();
                        int count = reader.readUnsignedShort();

                        for (int i = 0; i < count; i++) {
                            ShortThreadVo vo = new ShortThreadVo();
                            vo.decode2977(reader);
                            // Inserting each row at index 0 reverses the server order: rows A, B,
                            // C end up as C, B, A.
                            threadList.add(0, vo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reader.close();
                }
                adapter.refresh();
            } else if (protocol == 3205) {
                byte[] array = payload.data;

                threadList.clear();
                if (array != null && array.length != 0) {
                    PacketReader reader = new PacketReader(array);
                    try {
                        // 3205 body: the same layout as 2977 after one leading byte that is
                        // skipped.
                        reader.readByte();
                        lastIndex = reader.readInt();
                        reader.readInt();
                        int count = reader.readUnsignedShort();
                        for (int i = 0; i < count; i++) {
                            ShortThreadVo vo = new ShortThreadVo();
                            vo.decode3205(reader);
                            threadList.add(0, vo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reader.close();
                }
                adapter.refresh();
            } else if (protocol == 2976) {
                byte[] array = payload.data;

                threadList.clear();
                // Unlike the other protocols, this branch checks only for null, not for an empty
                // array.
                if (array != null) {
                    PacketReader reader = new PacketReader(array);
                    try {
                        // 2976 body starts with fourteen unsigned shorts that are read and
                        // discarded before the cursor, skipped int and row count.
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        lastIndex = reader.readInt();
                        reader.readInt();
                        int count = reader.readUnsignedShort();
                        for (int i = 0; i < count; i++) {
                            ShortThreadVo vo = new ShortThreadVo();
                            vo.decode2976(reader);
                            // Every row on the single-stock tab takes this screen's stockCode and
                            // stockName.
                            vo.code = stockCode;
                            vo.name = stockName;
                            threadList.add(0, vo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reader.close();
                }
                adapter.refresh();
            }
            // Cleared for every autoRequest reply that reaches here, whatever the protocol, so
            // scrolling can load again.
            loading = false;

        } else if (mRequest == request) {
            ResponsePacket response = (ResponsePacket) mResponse;
            if (response == null) {
                loading = false;
                return;
            }
            ResponsePacket.Payload payload = response.getPayload();
            int protocol = payload.protocol;
            if (protocol == 2977) {
                byte[] array = payload.data;

                if (array != null && array.length != 0) {
                    PacketReader reader = new PacketReader(array);
                    try {
                        lastIndex = reader.readInt();
                        reader.readInt();
                        int count = reader.readUnsignedShort();
                        // New rows all go in at the index the list had before this page, so each
                        // row is placed ahead of the previous one: appending A, B, C to [X] gives
                        // [X, C, B, A], reversed in the same way as the first page.
                        int size = threadList.size();
                        for (int i = 0; i < count; i++) {
                            ShortThreadVo vo = new ShortThreadVo();
                            vo.decode2977(reader);
                            threadList.add(size, vo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reader.close();
                }
                adapter.refresh();
            } else if (protocol == 3205) {
                byte[] array = payload.data;
                if (array != null && array.length != 0) {
                    PacketReader reader = new PacketReader(array);
                    try {
                        reader.readByte();
                        lastIndex = reader.readInt();
                        reader.readInt();
                        int count = reader.readUnsignedShort();
                        int size = threadList.size();
                        for (int i = 0; i < count; i++) {
                            ShortThreadVo vo = new ShortThreadVo();
                            vo.decode3205(reader);
                            threadList.add(size, vo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reader.close();
                }
                adapter.refresh();
            } else if (protocol == 2976) {
                byte[] array = payload.data;

                // As in the first-page branch, only a null 2976 body is skipped.
                if (array != null) {
                    PacketReader reader = new PacketReader(array);
                    try {
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        reader.readUnsignedShort();
                        lastIndex = reader.readInt();
                        reader.readInt();
                        int count = reader.readUnsignedShort();
                        int size = threadList.size();
                        for (int i = 0; i < count; i++) {
                            ShortThreadVo vo = new ShortThreadVo();
                            vo.decode2976(reader);
                            vo.code = stockCode;
                            vo.name = stockName;
                            threadList.add(size, vo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reader.close();
                }
                adapter.refresh();
            }
            loading = false;
        }
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        // Without clearing loading here, a failed request would block scroll loading for the life
        // of the screen.
        loading = false;
        super.netException(request, exception);
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Timeouts clear loading for the same reason as network errors, before the base class
        // handles them.
        loading = false;
        super.handleTimeout(request);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_menu_left) {
            finish();
        } else if (id == R.id.head_menu_set) {
            // Logs the numeric user action before opening settings.
            Functions.logUserAction("", 20376);
            startActivity(new android.content.Intent(this, ShortThreadSettingActivity.class));
        } else if (id == R.id.tab_stock) {
            if (listType != 2) {
                listType = 2;
                updateTabs();
                // The list is cleared and the adapter redrawn before the new request, so the old
                // tab's rows disappear at once instead of waiting for the reply.
                resetList();
                adapter.refresh();
                refreshData();
            }
        } else if (id == R.id.tab_all) {
            if (listType != 0) {
                listType = 0;
                updateTabs();
                resetList();
                adapter.refresh();
                refreshData();
            }
        } else if (id == R.id.tab_self_stock) {
            if (listType != 1) {
                listType = 1;
                updateTabs();
                resetList();
                adapter.refresh();
                refreshData();
            }
        } else if (id == R.id.tab_hu_all) {
            if (listType != 3) {
                listType = 3;
                updateTabs();
                resetList();
                adapter.refresh();
                refreshData();
            }
        } else if (id == R.id.tab_shen_all) {
            if (listType != 4) {
                listType = 4;
                updateTabs();
                resetList();
                adapter.refresh();
                refreshData();
            }
        }
    }

    /**
     * Selects exactly one tab for listType 0 to 4, which switches its selector colors; any other
     * value leaves the current selection as it is.
     */
    public void updateTabs() {
        if (listType == 0) {
            allTab.setSelected(true);
            selfStockTab.setSelected(false);
            stockTab.setSelected(false);
            huTab.setSelected(false);
            shenTab.setSelected(false);
        } else if (listType == 1) {
            allTab.setSelected(false);
            selfStockTab.setSelected(true);
            stockTab.setSelected(false);
            huTab.setSelected(false);
            shenTab.setSelected(false);
        } else if (listType == 2) {
            allTab.setSelected(false);
            selfStockTab.setSelected(false);
            stockTab.setSelected(true);
            huTab.setSelected(false);
            shenTab.setSelected(false);
        } else if (listType == 3) {
            allTab.setSelected(false);
            selfStockTab.setSelected(false);
            stockTab.setSelected(false);
            huTab.setSelected(true);
            shenTab.setSelected(false);
        } else if (listType == 4) {
            allTab.setSelected(false);
            selfStockTab.setSelected(false);
            stockTab.setSelected(false);
            huTab.setSelected(false);
            shenTab.setSelected(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

}
