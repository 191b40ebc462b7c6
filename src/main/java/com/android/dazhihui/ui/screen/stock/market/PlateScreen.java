package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.AbnormalChangeVo;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock3402Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.screen.stock.PlateAbnormalChangeActivity;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.NoScrollGridView;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.FeatureConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

/**
 * stockListMap, mLookFace, sendRequest, registRequestListener and the auto-request helpers are not
 * declared here, so they come from MarketBaseScreen. Every header and footer tap is routed through
 * this class's onClick, which switches on the view id.
 */
public class PlateScreen extends MarketBaseScreen implements View.OnClickListener {
    /**
     * Indexed by the type argument of buildSortRequest. Each pair is {command, sortKey}, and index
     * = plate tab * 3 + sort tab, so the pair always equals {plateType, sortType}; for example
     * index 4 is {113, 17}. buildListRequest and buildPageRequest pick the index so the request
     * carries the screen's current plate type and sort type.
     */
    private static final int[][] sortParams = {new int[]{105, 1}, new int[]{105, 17}, new int[]{105, 25}, new int[]{113, 1}, new int[]{113, 17}, new int[]{113, 25}, new int[]{114, 1}, new int[]{114, 17}, new int[]{114, 25}};
    /**
     * Eleven light-theme tile backgrounds, one per band in getRiseColor: index 0 is the strongest
     * rise band, index 5 the unchanged band, and index 10 the strongest fall band.
     */
    private static final int[] riseColors = {-4051654, -2540984, -833449, -757636, -616031, -7300427, -7286598, -11227504, -15488906, -15824801, -15568816};
    /**
     * Five light-theme text colors, one per band in getFallColor: index 0 is above +100
     * hundredths, 1 is 1 to 100, 2 is zero, 3 is -1 to -99, and 4 is -100 to -999.
     */
    private static final int[] fallColors = {-1, -3860199, -14540254, -15568816, -1};
    /**
     * Black-theme counterpart of riseColors with the same band indexing. Index 5 here is also
     * getRiseColor's fallback for "--" and out-of-range values, in both themes.
     */
    private static final int[] blackRiseColors = {-10810868, -9497835, -7857635, -6479065, -5099981, -8484961, -16744659, -16750298, -16623070, -16691427, -16694760};
    /**
     * Black-theme counterpart of fallColors with the same band indexing. Index 2 holds the same
     * value as fallColors[2] and is getFallColor's fallback.
     */
    private static final int[] blackFallColors = {-1, -1, -14540254, -1, -1};
    /**
     * Holds the latest 2955 request. handleResponse matches replies by object identity, so once
     * requestAbnormalChange builds a new one, the reply to an older one falls through every branch
     * and is ignored.
     */
    private BatchRequest abnormalRequest;
    protected View rootView = null;
    protected ListView listView;
    protected DzhRefreshListView refreshListView = null;
    protected int displayMode;
    protected String[] headerTitles;
    protected String[] headerKeys;
    protected View headerView = null;
    protected View footerView = null;
    private NoScrollGridView abnormalGrid = null;
    private NoScrollGridView rankingGrid = null;
    private ImageView abnormalMoreIcon = null;
    private TextView abnormalTitle = null;
    private View dividerLine1 = null;
    private View dividerLine2 = null;
    private View abnormalLabel = null;
    private TextView showAllView = null;
    private RelativeLayout plateAllLayout = null;
    private RelativeLayout plateTradeLayout = null;
    private RelativeLayout plateConceptLayout = null;
    private RelativeLayout moreLayout = null;
    private RelativeLayout zfLayout = null;
    private RelativeLayout zjLayout = null;
    private RelativeLayout zsLayout = null;
    private TextView plateAllText = null;
    private TextView plateTradeText = null;
    private TextView conceptText = null;
    private TextView zfText = null;
    private TextView zjText = null;
    private TextView zsText = null;
    private View plateAllLine = null;
    private View plateTradeLine = null;
    private View plateConceptLine = null;
    private LinearLayout sortLabelLayout = null;
    private LinearLayout plateTypeLayout = null;
    private View headerLine = null;
    private TextView orderByText = null;
    private TextView moreText = null;
    private ImageView zfIcon = null;
    private ImageView zjIcon = null;
    private ImageView zsIcon = null;
    private ImageView rightArrowIcon = null;
    private LinearLayout abnormalView = null;
    private RelativeLayout emptyLayout = null;
    private ImageView emptyIcon = null;
    /**
     * The four request fields work the same way as abnormalRequest. handleResponse compares the
     * incoming request against each by identity to choose how to parse the reply, so a rebuilt
     * request makes replies to its predecessor unrecognised.
     */
    private BatchRequest autoRequest = null;
    private BatchRequest refreshRequest = null;
    private BatchRequest pageRequest = null;
    private BatchRequest userInfoRequest = null;
    private PlateRowAdapter plateAdapter = null;
    private PlateItemAdapter abnormalAdapter = null;
    private PlateItemAdapter rankingAdapter = null;
    /**
     * Holds the selected plate tab: 105, 113 or 114, set in onClick. It also chooses the
     * sortParams row, and a 2990 reply whose first field differs from it is discarded.
     */
    private int plateType = 105;
    /**
     * Holds the selected sort tab: 1, 17 or 25. It is written as the sort key of every list
     * request and stored as each request's tag, and it decides which value the adapters show under
     * each plate name.
     */
    private int sortType = 1;
    /**
     * Chooses how list replies are used. When true, the top and bottom lists are requested as a
     * pair; when false, a single list goes to key 0 and the remainder is paged in through message
     * 100. In buildListRequest a false value leaves both packet slots null.
     */
    private boolean autoRefresh = true;
    /**
     * Starts at 16, so the top request asks for 16 records and the bottom one for 17.
     * handleResponse routes only replies with exactly 16 or 17 records. buildPageRequest assigns
     * 50 here and no code in this class sets it back.
     */
    private int pageSize = 16;
    /**
     * resetData builds exactly three lists: 0 holds the top plates, 1 the bottom plates in
     * reversed reply order, and 2 up to four abnormal plates. Handler messages carry either copies
     * of these lists or the same instances.
     */
    private ArrayList<ArrayList<MarketStockVo>> dataLists = new ArrayList<>();
    /**
     * Pages received from requestSinglePage, keyed by pageIndex in arrival order. Message 100
     * clears it before a new paging run starts.
     */
    protected HashMap<Integer, ArrayList<MarketStockVo>> pagedData = new HashMap<>();
    /**
     * The next key into pagedData. Each page reply uses it and then increments it, and message 100
     * resets it to 0. Keys follow arrival order, not the offset the page was requested at.
     */
    private int pageIndex = 0;
    /**
     * buildUserInfoRequest replaces this with a fresh instance on every call, so the date it sends
     * is the day of that request rather than the day the screen was created.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Every adapter update passes through here, keyed by msg.what. 0 and 1 publish list rows, 2
     * and 103 drive the abnormal grid, 100 starts paging, and 102 is the poll tick. Network
     * replies post to it rather than touching adapters directly.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = msg.what;
            if (i == 102) {
                // polls the abnormal plate list every 20 seconds
                removeMessages(102);
                // The removal just above leaves at most one tick queued, even when refresh() posts
                // 102 while a tick is already pending. The tick reschedules itself below, so
                // polling continues until beforeHidden or onPause removes message 102.
                PlateScreen.this.requestUserInfo();
                PlateScreen.this.handler.sendEmptyMessageDelayed(102, 20000L);
            } else if (i == 100) {
                // obj is the total record count from a non-auto list reply. Earlier pages are
                // discarded and numbering restarts at 0 before the remaining records are
                // requested.
                int total = ((Integer) msg.obj).intValue();
                removeMessages(100);
                PlateScreen.this.pagedData.clear();
                PlateScreen.this.pageIndex = 0;
                PlateScreen.this.requestSinglePage(total);
            } else {
                if (i != 0 && i != 1) {
                    // Message 2 follows handleAbnormalPacket. When codes are present, their latest
                    // change rates are fetched, and that reply ends in message 103. When there are
                    // none, the code goes straight to 103 with an empty list so the grid shows
                    // four placeholders.
                    if (i == 2) {
                        if (PlateScreen.this.dataLists.get(2).size() > 0) {
                            PlateScreen.this.requestAbnormalChange();
                            return;
                        }
                        ArrayList<MarketStockVo> datas = new ArrayList<>();
                        Message newMsg = PlateScreen.this.handler.obtainMessage(103, datas);
                        PlateScreen.this.handler.sendMessage(newMsg);
                    } else if (i == 103) {
                        // The padding is applied to the list carried by the message; the senders
                        // pass either a fresh list or a copy, never dataLists[2] itself.
                        ArrayList<MarketStockVo> datas2 = (ArrayList) msg.obj;
                        // Pads the list to four entries. With one entry, nulls are added at 1, 2
                        // and 3, and each null cell renders "--" and ignores clicks. A list that
                        // already has four or more entries is left as is.
                        for (int i2 = datas2.size(); i2 < 4; i2++) {
                            datas2.add(i2, null);
                        }
                        PlateScreen.this.stockListMap.put(2, datas2);
                        PlateScreen.this.abnormalAdapter.notifyDataSetChanged();
                    }
                } else {
                    // msg.what is the stockListMap key: 0 feeds the four-per-row list and 1 feeds
                    // the footer ranking grid.
                    ArrayList<MarketStockVo> datas3 = (ArrayList) msg.obj;
                    PlateScreen.this.stockListMap.put(Integer.valueOf(msg.what), datas3);
                    // The empty state depends only on key 0. With no top plates, the show-all link
                    // is hidden and the empty layout is shown, even when the message being handled
                    // is 1.
                    if (PlateScreen.this.stockListMap.get(0) == null || PlateScreen.this.stockListMap.get(0).size() <= 0) {
                        PlateScreen.this.showAllView.setVisibility(View.GONE);
                        PlateScreen.this.emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        PlateScreen.this.showAllView.setVisibility(View.VISIBLE);
                        PlateScreen.this.emptyLayout.setVisibility(View.GONE);
                    }
                    int i3 = msg.what;
                    if (i3 == 0) {
                        PlateScreen.this.plateAdapter.notifyDataSetChanged();
                    } else if (i3 == 1) {
                        PlateScreen.this.rankingAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Pre-seeds key 2 with four nulls so the abnormal grid shows four "--" cells before the first
     * poll reply arrives. Key 0 and key 1 start absent, and their adapters count them as empty.
     */
    public PlateScreen() {
        this.displayMode = 1;
        this.headerTitles = null;
        this.headerKeys = null;
        ArrayList<MarketStockVo> datas = new ArrayList<>();
        datas.add(null);
        datas.add(null);
        datas.add(null);
        datas.add(null);
        this.stockListMap.put(2, datas);
    }

    /**
     * Chooses the sortParams index: plate 113 gives 3 to 5, plate 114 gives 6 to 8, and any other
     * plate type gives 0 to 2. Sort 17 adds 1, sort 25 adds 2, and any other sort adds 0. Both
     * packets start at offset 0. Direction 0 asks for pageSize records and direction 1 for
     * pageSize + 1, and handleResponse relies on that difference to tell the replies apart.
     */
    private BatchRequest buildListRequest() {
        PacketWriter[] packets = new PacketWriter[2];
        if (this.autoRefresh) {
            int newType = this.plateType;
            if (newType == 113) {
                int newType2 = this.sortType;
                if (newType2 == 17) {
                    // Each tag appends pageSize to its label, for example the label followed by
                    // 16.
                    packets[0] = buildSortRequest(0, 4, this.pageSize, 0);
                    packets[0].setTag("板块市场-行业-资金高" + this.pageSize);
                    packets[1] = buildSortRequest(1, 4, this.pageSize + 1, 0);
                    packets[1].setTag("板块市场-行业-资金低" + this.pageSize);
                } else if (newType2 == 25) {
                    packets[0] = buildSortRequest(0, 5, this.pageSize, 0);
                    packets[0].setTag("板块市场-行业-涨速前" + this.pageSize);
                    packets[1] = buildSortRequest(1, 5, this.pageSize + 1, 0);
                    packets[1].setTag("板块市场-行业-跌速前" + this.pageSize);
                } else {
                    packets[0] = buildSortRequest(0, 3, this.pageSize, 0);
                    packets[0].setTag("板块市场-行业-涨幅前" + this.pageSize);
                    packets[1] = buildSortRequest(1, 3, this.pageSize + 1, 0);
                    packets[1].setTag("板块市场-行业-跌幅前" + this.pageSize);
                }
            } else if (newType == 114) {
                int newType3 = this.sortType;
                if (newType3 == 17) {
                    packets[0] = buildSortRequest(0, 7, this.pageSize, 0);
                    packets[0].setTag("板块市场-概念-资金高" + this.pageSize);
                    packets[1] = buildSortRequest(1, 7, this.pageSize + 1, 0);
                    packets[1].setTag("板块市场-概念-资金低" + this.pageSize);
                } else if (newType3 == 25) {
                    packets[0] = buildSortRequest(0, 8, this.pageSize, 0);
                    packets[0].setTag("板块市场-概念-涨速前" + this.pageSize);
                    packets[1] = buildSortRequest(1, 8, this.pageSize + 1, 0);
                    packets[1].setTag("板块市场-概念-跌速前" + this.pageSize);
                } else {
                    packets[0] = buildSortRequest(0, 6, this.pageSize, 0);
                    packets[0].setTag("板块市场-概念-涨幅前" + this.pageSize);
                    packets[1] = buildSortRequest(1, 6, this.pageSize + 1, 0);
                    packets[1].setTag("板块市场-概念-跌幅前" + this.pageSize);
                }
            } else {
                int newType4 = this.sortType;
                if (newType4 == 17) {
                    packets[0] = buildSortRequest(0, 1, this.pageSize, 0);
                    packets[0].setTag("板块市场-综合-资金高" + this.pageSize);
                    packets[1] = buildSortRequest(1, 1, this.pageSize + 1, 0);
                    packets[1].setTag("板块市场-综合-资金低" + this.pageSize);
                } else if (newType4 == 25) {
                    packets[0] = buildSortRequest(0, 2, this.pageSize, 0);
                    packets[0].setTag("板块市场-综合-涨速前" + this.pageSize);
                    packets[1] = buildSortRequest(1, 2, this.pageSize + 1, 0);
                    packets[1].setTag("板块市场-综合-跌速前" + this.pageSize);
                } else {
                    packets[0] = buildSortRequest(0, 0, this.pageSize, 0);
                    packets[0].setTag("板块市场-综合-涨幅前" + this.pageSize);
                    packets[1] = buildSortRequest(1, 0, this.pageSize + 1, 0);
                    packets[1].setTag("板块市场-综合-跌幅前" + this.pageSize);
                }
            }
        }
        // Both packets travel in one batch, but each answers separately through handleResponse,
        // which routes it by its record count.
        return new BatchRequest(packets);
    }

    /**
     * Asks for the latest quotes of the current abnormal plate codes. The reply handler accepts
     * the reply only when its first field is 107, matching the first short written here. With no
     * codes the vector is empty, but message 2 only calls this when dataLists[2] is non-empty.
     */
    private BatchRequest buildAbnormalRequest() {
        PacketWriter packet = new PacketWriter(2955);
        packet.writeShort(107);
        packet.writeShort(0);
        packet.writeStringVector(getTopCodes());
        packet.setTag("2955-107-板块-异动板块");
        return new BatchRequest(packet);
    }

    /**
     * Builds an inner 401 block: user name, token, user id, device id, the int 4, and the current
     * day as yyyyMMdd digits parsed to an int. It is wrapped in a 3001 packet that starts with the
     * byte 2. handleAbnormalPacket in turn expects a version byte of 2 and a type of 401 in the
     * reply.
     */
    private PacketWriter buildUserInfoRequest() {
        PacketWriter userwriter = new PacketWriter(3001);
        userwriter.writeByte(2);
        PacketWriter groupData = new PacketWriter(401);
        groupData.writeString(UserManager.getInstance().getUserName());
        groupData.writeString(UserManager.getInstance().getToken());
        groupData.writeLong(AppConfig.getInstance().getUserId());
        groupData.writeString(AppConfig.getInstance().getDeviceId());
        groupData.writeInt(4);
        this.calendar = Calendar.getInstance();
        // The pattern yields eight digits, so Integer.valueOf always parses the result and the
        // value fits in an int.
        groupData.writeInt(Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(this.calendar.getTime())).intValue());
        userwriter.wrapPacketWithExtra(groupData, 1, ConfigManager.getInstance().getRequestFlag());
        return userwriter;
    }

    /**
     * Must run after footerView is inflated. It binds the footer grid to stockListMap key 1, which
     * message 1 fills with up to 16 bottom plates.
     */
    private void bindBottomViews() {
        this.rankingGrid = (NoScrollGridView) this.footerView.findViewById(R.id.ranking_gridview_two);
        this.showAllView = (TextView) this.footerView.findViewById(R.id.show_all);
        this.emptyLayout = (RelativeLayout) this.footerView.findViewById(R.id.rl_empty);
        this.emptyIcon = (ImageView) this.footerView.findViewById(R.id.iv_empty);
        // This adapter's dataKey is 1, so it uses the ranking cell layout and expects every entry
        // to be non-null.
        this.rankingAdapter = new PlateItemAdapter(1);
        this.rankingGrid.setAdapter(this.rankingAdapter);
        // Positions map straight into stockListMap key 1. This assumes the ranking grid has no header
        // cells.
        this.rankingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MarketStockVo vo = PlateScreen.this.stockListMap.get(1).get(position);
                Vector<StockVo> list = new Vector<>();
                list.add(new StockVo(vo.getStockName(), vo.getStockCode(), vo.getType(), false));
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", list.get(0));
                StockNavigator.openStockChart(PlateScreen.this.getActivity(), list, 0, bundle);
            }
        });
        // The show-all link goes through onClick to openMoreScreen(0), which opens the full list
        // for the current plate type and sort type.
        this.showAllView.setOnClickListener(this);
    }

    /**
     * Must run right after headerView is inflated. refreshTabStyles and changeLookFace dereference
     * these fields without null checks, relying only on headerView or plateAllLayout having been
     * set.
     */
    private void bindHeaderViews() {
        this.abnormalGrid = (NoScrollGridView) this.headerView.findViewById(R.id.abnormal_gridview);
        this.abnormalMoreIcon = (ImageView) this.headerView.findViewById(R.id.abnormal_moreTv);
        this.abnormalTitle = (TextView) this.headerView.findViewById(R.id.abnormal_label_title);
        this.dividerLine1 = this.headerView.findViewById(R.id.div_line1);
        this.dividerLine2 = this.headerView.findViewById(R.id.div_line2);
        this.abnormalLabel = this.headerView.findViewById(R.id.abnormal_label);
        this.plateAllLayout = (RelativeLayout) this.headerView.findViewById(R.id.rl_plate_all);
        this.plateAllLine = this.headerView.findViewById(R.id.view_line_all);
        this.plateTradeLayout = (RelativeLayout) this.headerView.findViewById(R.id.rl_plate_trade);
        this.plateTradeLine = this.headerView.findViewById(R.id.view_line_trade);
        this.plateConceptLayout = (RelativeLayout) this.headerView.findViewById(R.id.rl_plate_concept);
        this.plateConceptLine = this.headerView.findViewById(R.id.view_line_concept);
        this.conceptText = (TextView) this.headerView.findViewById(R.id.tv_concept);
        this.zfText = (TextView) this.headerView.findViewById(R.id.tv_zf);
        this.zfIcon = (ImageView) this.headerView.findViewById(R.id.iv_zf);
        this.zjText = (TextView) this.headerView.findViewById(R.id.tv_zj);
        this.zjIcon = (ImageView) this.headerView.findViewById(R.id.iv_zj);
        this.zsText = (TextView) this.headerView.findViewById(R.id.tv_zs);
        this.zsIcon = (ImageView) this.headerView.findViewById(R.id.iv_zs);
        this.moreLayout = (RelativeLayout) this.headerView.findViewById(R.id.rl_more);
        this.plateAllText = (TextView) this.headerView.findViewById(R.id.tv_plate_all);
        this.plateTradeText = (TextView) this.headerView.findViewById(R.id.tv_plate_trade);
        this.zfLayout = (RelativeLayout) this.headerView.findViewById(R.id.rl_zf);
        this.zjLayout = (RelativeLayout) this.headerView.findViewById(R.id.rl_zj);
        this.zsLayout = (RelativeLayout) this.headerView.findViewById(R.id.rl_zs);
        this.sortLabelLayout = (LinearLayout) this.headerView.findViewById(R.id.ll_sort_label);
        this.plateTypeLayout = (LinearLayout) this.headerView.findViewById(R.id.ll_plate_type);
        this.headerLine = this.headerView.findViewById(R.id.view_line1);
        this.orderByText = (TextView) this.headerView.findViewById(R.id.tv_order_by);
        this.moreText = (TextView) this.headerView.findViewById(R.id.tv_more);
        this.rightArrowIcon = (ImageView) this.headerView.findViewById(R.id.iv_right_arrow);
        this.abnormalView = (LinearLayout) this.headerView.findViewById(R.id.abnormal_view);
        // The feature flag only hides the abnormal section and its divider. refresh() still posts
        // message 102, so the 3001 and 2955 requests are sent whether or not the section is
        // visible.
        if (FeatureConfig.isPlateAbnormalEnabled()) {
            this.abnormalView.setVisibility(View.VISIBLE);
            this.headerLine.setVisibility(View.VISIBLE);
        } else {
            this.abnormalView.setVisibility(View.GONE);
            this.headerLine.setVisibility(View.GONE);
        }
        // dataKey 2 selects the abnormal cell layout, which renders null entries as "--".
        this.abnormalAdapter = new PlateItemAdapter(2);
        this.abnormalGrid.setAdapter(this.abnormalAdapter);
        this.abnormalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the placeholder nulls added by the constructor or by message 103, so
                // tapping an empty cell does nothing.
                if (PlateScreen.this.stockListMap.get(2).get(position) != null) {
                    MarketStockVo vo = PlateScreen.this.stockListMap.get(2).get(position);
                    Vector<StockVo> list = new Vector<>();
                    list.add(new StockVo(vo.getStockName(), vo.getStockCode(), vo.getType(), false));
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("stock_vo", list.get(0));
                    StockNavigator.openStockChart(PlateScreen.this.getActivity(), list, 0, bundle);
                }
            }
        });
        this.abnormalMoreIcon.setOnClickListener(this);
        this.plateAllLayout.setOnClickListener(this);
        this.plateTradeLayout.setOnClickListener(this);
        this.plateConceptLayout.setOnClickListener(this);
        this.moreLayout.setOnClickListener(this);
        this.zfLayout.setOnClickListener(this);
        this.zjLayout.setOnClickListener(this);
        this.zsLayout.setOnClickListener(this);
    }

    /**
     * Builds a fresh request on every poll tick. Because replies are matched by identity, a late
     * reply from an earlier tick is ignored. The sortType tag set here is not checked in the
     * userInfoRequest reply path.
     */
    private void requestUserInfo() {
        this.userInfoRequest = new BatchRequest(buildUserInfoRequest());
        this.userInfoRequest.setUrl("板块市场----异动板块 3001数据 NioRequest");
        this.userInfoRequest.setTag(Integer.valueOf(this.sortType));
        registRequestListener(this.userInfoRequest);
        sendRequest(this.userInfoRequest);
    }

    /**
     * Sends the current abnormal codes from getTopCodes. Its reply refreshes only the bkZf text of
     * matching entries in dataLists[2] and then posts message 103.
     */
    private void requestAbnormalChange() {
        this.abnormalRequest = buildAbnormalRequest();
        this.abnormalRequest.setUrl("板块市场----异动板块最新涨幅 NioRequest");
        this.abnormalRequest.setTag(Integer.valueOf(this.sortType));
        registRequestListener(this.abnormalRequest);
        sendRequest(this.abnormalRequest);
    }

    /**
     * Returns early when the header has not been bound yet, because every later line dereferences
     * header views. The three plate tabs are first made transparent so that only the selected one
     * gets a background below.
     */
    private void refreshTabStyles() {
        RelativeLayout allLayout = this.plateAllLayout;
        if (allLayout == null) {
            return;
        }
        allLayout.setBackgroundResource(R.color.transparent);
        this.plateConceptLayout.setBackgroundResource(R.color.transparent);
        this.plateTradeLayout.setBackgroundResource(R.color.transparent);
        // The selected plate tab gets a background, blue text and a visible underline. The other
        // two keep the neutral text color, and their underlines are INVISIBLE so the tab widths
        // stay the same. A plateType outside 105, 113 and 114 leaves all three transparent with
        // the previous text colors.
        if (this.plateType == 105) {
            if (this.mLookFace == LookFace.BLACK) {
                this.plateAllLayout.setBackgroundColor(-15789799);
                this.plateAllText.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
                this.plateTradeText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                this.conceptText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
            } else {
                this.plateAllLayout.setBackgroundResource(R.color.white);
                this.plateAllText.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
                this.plateTradeText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                this.conceptText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
            }
            this.plateAllLine.setVisibility(View.VISIBLE);
            this.plateTradeLine.setVisibility(View.INVISIBLE);
            this.plateConceptLine.setVisibility(View.INVISIBLE);
        } else if (this.plateType == 113) {
            if (this.mLookFace == LookFace.BLACK) {
                this.plateTradeLayout.setBackgroundColor(-15789799);
                this.plateAllText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                this.plateTradeText.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
                this.conceptText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
            } else {
                this.plateTradeLayout.setBackgroundResource(R.color.white);
                this.plateAllText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                this.plateTradeText.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
                this.conceptText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
            }
            this.plateAllLine.setVisibility(View.INVISIBLE);
            this.plateTradeLine.setVisibility(View.VISIBLE);
            this.plateConceptLine.setVisibility(View.INVISIBLE);
        } else if (this.plateType == 114) {
            if (this.mLookFace == LookFace.BLACK) {
                this.plateConceptLayout.setBackgroundColor(-15789799);
                this.plateAllText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                this.plateTradeText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                this.conceptText.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
            } else {
                this.plateConceptLayout.setBackgroundResource(R.color.white);
                this.plateAllText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                this.plateTradeText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                this.conceptText.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
            }
            this.plateAllLine.setVisibility(View.INVISIBLE);
            this.plateTradeLine.setVisibility(View.INVISIBLE);
            this.plateConceptLine.setVisibility(View.VISIBLE);
        }
        // The selected sort tab gets blue text and the selected triangle icon, and the other two
        // get neutral text and the normal icon. A sortType outside 1, 17 and 25 leaves the
        // previous sort styling in place.
        if (this.sortType == 1) {
            if (this.mLookFace == LookFace.BLACK) {
                this.zfText.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
                this.zjText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                this.zsText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
            } else {
                this.zfText.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
                this.zjText.setTextColor(getResources().getColor(R.color.theme_white_black_1));
                this.zsText.setTextColor(getResources().getColor(R.color.theme_white_black_1));
            }
            this.zfIcon.setImageResource(R.drawable.plate_lower_triangle_selected);
            this.zjIcon.setImageResource(R.drawable.plate_lower_triangle_normal);
            this.zsIcon.setImageResource(R.drawable.plate_lower_triangle_normal);
        } else if (this.sortType == 17) {
            if (this.mLookFace == LookFace.BLACK) {
                this.zfText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                this.zjText.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
                this.zsText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
            } else {
                this.zfText.setTextColor(getResources().getColor(R.color.theme_white_black_1));
                this.zjText.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
                this.zsText.setTextColor(getResources().getColor(R.color.theme_white_black_1));
            }
            this.zfIcon.setImageResource(R.drawable.plate_lower_triangle_normal);
            this.zjIcon.setImageResource(R.drawable.plate_lower_triangle_selected);
            this.zsIcon.setImageResource(R.drawable.plate_lower_triangle_normal);
        } else if (this.sortType == 25) {
            if (this.mLookFace == LookFace.BLACK) {
                this.zfText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                this.zjText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                this.zsText.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
            } else {
                this.zfText.setTextColor(getResources().getColor(R.color.theme_white_black_1));
                this.zjText.setTextColor(getResources().getColor(R.color.theme_white_black_1));
                this.zsText.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
            }
            this.zfIcon.setImageResource(R.drawable.plate_lower_triangle_normal);
            this.zjIcon.setImageResource(R.drawable.plate_lower_triangle_normal);
            this.zsIcon.setImageResource(R.drawable.plate_lower_triangle_selected);
        }
    }

    /**
     * Grid adapter over stockListMap[dataKey]. Key 2 uses the abnormal cell layout and tolerates null
     * entries. Other keys use the ranking layout and expect non-null entries.
     */
    class PlateItemAdapter extends BaseAdapter {
        /**
         * Fixed at construction. It picks both the stockListMap key and the cell layout, so
         * recycled views always carry a holder whose fields match this adapter's layout.
         */
        int dataKey = -1;

        PlateItemAdapter(int dataKey) {
            this.dataKey = dataKey;
        }

        /**
         * Only rebinds. getView reads mLookFace on every bind, so the new theme's colors are
         * applied without keeping any theme state here.
         */
        public void refreshTheme(LookFace lookFace) {
            notifyDataSetChanged();
        }

        /**
         * getCount reports the size of this key's list, or 0 while the key is absent. For key 2
         * that is four from the start, because the constructor and message 103 keep it padded.
         */
        @Override
        public int getCount() {
            if (PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)) != null) {
                return PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).size();
            }
            return 0;
        }

        /**
         * getItem and getItemId return placeholders. Click listeners index stockListMap by
         * position directly instead of going through the adapter.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlateItemHolder holder;
            View view;
            // Inflates the layout for this adapter's key only when there is no view to recycle,
            // and stores the holder in the view's tag so later binds skip the findViewById calls.
            if (convertView == null) {
                holder = new PlateItemHolder();
                if (this.dataKey == 2) {
                    view = LayoutInflater.from(PlateScreen.this.getActivity()).inflate(R.layout.market_plate_abnormal_grid, null);
                    holder.contentLayout = (LinearLayout) view.findViewById(R.id.content_ll);
                    holder.nameView = (CustomTextView) view.findViewById(R.id.plate_name);
                    holder.valueView = (TextView) view.findViewById(R.id.plate_value);
                    holder.timeView = (TextView) view.findViewById(R.id.time_value);
                } else {
                    view = LayoutInflater.from(PlateScreen.this.getActivity()).inflate(R.layout.market_plate_grid, null);
                    holder.itemLayout = (LinearLayout) view.findViewById(R.id.plate_item);
                    holder.nameView = (CustomTextView) view.findViewById(R.id.plate_name);
                    holder.valueView = (TextView) view.findViewById(R.id.plate_value);
                    holder.stockNameView = (TextView) view.findViewById(R.id.stock_name);
                    holder.stockValueView = (TextView) view.findViewById(R.id.stock_value);
                }
                view.setTag(holder);
            } else {
                holder = (PlateItemHolder) convertView.getTag();
                view = convertView;
            }
            // The tile background comes from bkZfColor, the price-change percent string, through
            // getRiseColor, and the text color comes from getFallColor. The tile therefore always
            // shows the price move, even when the list is sorted by another key.
            if (this.dataKey != 2) {
                holder.itemLayout.setBackgroundColor(PlateScreen.this.getRiseColor(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).bkZfColor));
                // With sort type 1, the cell shows the plate's change and the name and change of
                // the stock stored in cfgName and cfgZf.
                if (PlateScreen.this.sortType == 1) {
                    holder.nameView.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).name);
                    holder.valueView.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).getBkZf());
                    holder.stockNameView.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).getCfgName());
                    holder.stockValueView.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).getCfgZf());
                } else if (PlateScreen.this.sortType == 17) {
                    holder.nameView.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).name);
                    holder.valueView.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).bkZfColor);
                    holder.stockNameView.setText("主力净买");
                    holder.stockValueView.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).getBkZf());
                } else {
                    holder.nameView.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).name);
                    holder.valueView.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).bkZfColor);
                    holder.stockNameView.setText("5分钟涨速");
                    holder.stockValueView.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).getBkZf());
                }
                int fallColor = PlateScreen.this.getFallColor(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).bkZfColor);
                holder.nameView.setTextColor(fallColor);
                holder.valueView.setTextColor(fallColor);
                holder.stockNameView.setTextColor(fallColor);
                holder.stockValueView.setTextColor(fallColor);
            } else {
                // Null entries are the placeholders added to reach four cells. They render as "--"
                // in every field.
                if (PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position) != null) {
                    holder.nameView.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).name);
                    holder.valueView.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).getBkZf());
                    holder.timeView.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get(position).yd_time);
                } else {
                    holder.nameView.setText("--");
                    holder.valueView.setText("--");
                    holder.timeView.setText("--");
                }
                // The cell's value color is chosen from the text just bound to it, not from the
                // data object, so placeholder and real values share one rule.
                if (PlateScreen.this.mLookFace == LookFace.WHITE) {
                    holder.contentLayout.setBackgroundResource(R.drawable.theme_white_plate_abnormal_grid_item_bg);
                    holder.nameView.setTextColor(-14540254);
                    // "--" is tested first because it also starts with "-". For example "-1.20%"
                    // gets the falling color, "2.05%" the rising color, and "--" the neutral name
                    // color.
                    if (holder.valueView.getText().toString().startsWith("--")) {
                        holder.valueView.setTextColor(-14540254);
                    } else if (holder.valueView.getText().toString().startsWith("-")) {
                        holder.valueView.setTextColor(-16668101);
                    } else {
                        holder.valueView.setTextColor(-1099463);
                    }
                } else {
                    holder.contentLayout.setBackgroundResource(R.drawable.theme_black_plate_abnormal_grid_item_bg);
                    holder.nameView.setTextColor(-1);
                    if (holder.valueView.getText().toString().startsWith("--")) {
                        holder.valueView.setTextColor(-1);
                    } else if (holder.valueView.getText().toString().startsWith("-")) {
                        holder.valueView.setTextColor(-16668101);
                    } else {
                        holder.valueView.setTextColor(-1099463);
                    }
                }
            }
            return view;
        }

        /**
         * Holds the cell views for one recycled cell. The fields used depend on the layout:
         * contentLayout and timeView exist only for key 2, and itemLayout and the stock fields
         * only for the other keys.
         */
        class PlateItemHolder {
            CustomTextView nameView;
            LinearLayout contentLayout;
            LinearLayout itemLayout;
            TextView stockNameView;
            TextView stockValueView;
            TextView timeView;
            TextView valueView;

            PlateItemHolder() {
            }
        }
    }

    /**
     * List adapter that lays four plates per row over stockListMap[dataKey]. Clicks map the cell tag
     * back to an index in stockListMap key 0.
     */
    class PlateRowAdapter extends BaseAdapter {
        /**
         * Always 0 as constructed in resetData, matching the key its click listener reads.
         */
        int dataKey = -1;
        /**
         * One listener is shared by every cell in every row. It reads the absolute list index that
         * getView stores in the cell's tag and opens that plate's chart as a one-item list.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = ((Integer) v.getTag()).intValue();
                MarketStockVo vo = PlateScreen.this.stockListMap.get(0).get(position);
                Vector<StockVo> list = new Vector<>();
                list.add(new StockVo(vo.getStockName(), vo.getStockCode(), vo.getType(), false));
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", list.get(0));
                StockNavigator.openStockChart(PlateScreen.this.getActivity(), list, 0, bundle);
            }
        };

        PlateRowAdapter(int dataKey) {
            this.dataKey = dataKey;
        }

        /**
         * Only rebinds. Cell colors are recomputed from mLookFace through getRiseColor and
         * getFallColor on every bind.
         */
        public void refreshTheme(LookFace lookFace) {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The row count rounds up: 10 plates give (10 + 3) / 4 = 3 rows, and 16 give 19 / 4 =
            // 4 rows. An absent or empty key yields 0 rows.
            if (PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)) == null || PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).size() <= 0) {
                return 0;
            }
            // four plates per row
            return (PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).size() + 3) / 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Row p covers list indexes 4p to 4p + 3. For example, with 10 plates, row 2 shows indexes
         * 8 and 9 and hides cells 3 and 4.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlateRowHolder holder;
            View view;
            // Recycles row views through the holder stored in the view's tag, so every cell's
            // text, tag, visibility and colors must be set on each bind.
            if (convertView == null) {
                holder = new PlateRowHolder();
                view = LayoutInflater.from(PlateScreen.this.getActivity()).inflate(R.layout.market_plate_new_list_item_view, null);
                holder.item1 = view.findViewById(R.id.plate_item1);
                holder.name1 = (TextView) view.findViewById(R.id.plate_name1);
                holder.value1 = (TextView) view.findViewById(R.id.plate_value1);
                holder.stockName1 = (TextView) view.findViewById(R.id.stock_name1);
                holder.stockValue1 = (TextView) view.findViewById(R.id.stock_value1);
                holder.item2 = view.findViewById(R.id.plate_item2);
                holder.name2 = (TextView) view.findViewById(R.id.plate_name2);
                holder.value2 = (TextView) view.findViewById(R.id.plate_value2);
                holder.stockName2 = (TextView) view.findViewById(R.id.stock_name2);
                holder.stockValue2 = (TextView) view.findViewById(R.id.stock_value2);
                holder.item3 = view.findViewById(R.id.plate_item3);
                holder.name3 = (TextView) view.findViewById(R.id.plate_name3);
                holder.value3 = (TextView) view.findViewById(R.id.plate_value3);
                holder.stockName3 = (TextView) view.findViewById(R.id.stock_name3);
                holder.stockValue3 = (TextView) view.findViewById(R.id.stock_value3);
                holder.item4 = view.findViewById(R.id.plate_item4);
                holder.name4 = (TextView) view.findViewById(R.id.plate_name4);
                holder.value4 = (TextView) view.findViewById(R.id.plate_value4);
                holder.stockName4 = (TextView) view.findViewById(R.id.stock_name4);
                holder.stockValue4 = (TextView) view.findViewById(R.id.stock_value4);
                view.setTag(holder);
            } else {
                PlateRowHolder holder2 = (PlateRowHolder) convertView.getTag();
                view = convertView;
                holder = holder2;
            }
            // The first cell needs no bounds check, because a row exists only when 4p is below the
            // list size.
            if (PlateScreen.this.sortType == 1) {
                holder.name1.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 0).name);
                holder.value1.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 0).getBkZf());
                holder.stockName1.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 0).getCfgName());
                holder.stockValue1.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 0).getCfgZf());
            } else if (PlateScreen.this.sortType == 17) {
                holder.name1.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 0).name);
                holder.value1.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 0).bkZfColor);
                holder.stockName1.setText("主力净买");
                holder.stockValue1.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 0).getBkZf());
            } else {
                holder.name1.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 0).name);
                holder.value1.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 0).bkZfColor);
                holder.stockName1.setText("5分钟涨速");
                holder.stockValue1.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 0).getBkZf());
            }
            // The tag is the absolute index into key 0, which is what itemClickListener reads
            // back. The cell is made VISIBLE again here because a recycled row may have hidden it.
            holder.item1.setTag(Integer.valueOf((position * 4) + 0));
            holder.item1.setOnClickListener(this.itemClickListener);
            holder.item1.setVisibility(View.VISIBLE);
            // As in the grid adapter, the background follows the price-change percent in bkZfColor
            // regardless of the sort type.
            holder.item1.setBackgroundColor(PlateScreen.this.getRiseColor(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 0).bkZfColor));
            int fallColor = PlateScreen.this.getFallColor(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 0).bkZfColor);
            holder.name1.setTextColor(fallColor);
            holder.value1.setTextColor(fallColor);
            holder.stockName1.setTextColor(fallColor);
            holder.stockValue1.setTextColor(fallColor);
            // Cells 2 to 4 are filled only when the list reaches their index. Otherwise they
            // become INVISIBLE rather than GONE, so the remaining cells keep their column
            // positions.
            if (PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).size() > (position * 4) + 1) {
                if (PlateScreen.this.sortType == 1) {
                    holder.name2.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 1).name);
                    holder.value2.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 1).getBkZf());
                    holder.stockName2.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 1).getCfgName());
                    holder.stockValue2.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 1).getCfgZf());
                } else if (PlateScreen.this.sortType == 17) {
                    holder.name2.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 1).name);
                    holder.value2.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 1).bkZfColor);
                    holder.stockName2.setText("主力净买");
                    holder.stockValue2.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 1).getBkZf());
                } else {
                    holder.name2.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 1).name);
                    holder.value2.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 1).bkZfColor);
                    holder.stockName2.setText("5分钟涨速");
                    holder.stockValue2.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 1).getBkZf());
                }
                holder.item2.setTag(Integer.valueOf((position * 4) + 1));
                holder.item2.setOnClickListener(this.itemClickListener);
                holder.item2.setBackgroundColor(PlateScreen.this.getRiseColor(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 1).bkZfColor));
                holder.item2.setVisibility(View.VISIBLE);
                int fallColor2 = PlateScreen.this.getFallColor(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 1).bkZfColor);
                holder.name2.setTextColor(fallColor2);
                holder.value2.setTextColor(fallColor2);
                holder.stockName2.setTextColor(fallColor2);
                holder.stockValue2.setTextColor(fallColor2);
            } else {
                // A recycled row may carry stale text in this hidden cell, but it is not visible,
                // and it is overwritten when the cell is next shown.
                holder.item2.setVisibility(View.INVISIBLE);
            }
            if (PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).size() > (position * 4) + 2) {
                if (PlateScreen.this.sortType == 1) {
                    holder.name3.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 2).name);
                    holder.value3.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 2).getBkZf());
                    holder.stockName3.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 2).getCfgName());
                    holder.stockValue3.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 2).getCfgZf());
                } else if (PlateScreen.this.sortType == 17) {
                    holder.name3.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 2).name);
                    holder.value3.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 2).bkZfColor);
                    holder.stockName3.setText("主力净买");
                    holder.stockValue3.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 2).getBkZf());
                } else {
                    holder.name3.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 2).name);
                    holder.value3.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 2).bkZfColor);
                    holder.stockName3.setText("5分钟涨速");
                    holder.stockValue3.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 2).getBkZf());
                }
                holder.item3.setTag(Integer.valueOf((position * 4) + 2));
                holder.item3.setOnClickListener(this.itemClickListener);
                holder.item3.setVisibility(View.VISIBLE);
                holder.item3.setBackgroundColor(PlateScreen.this.getRiseColor(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 2).bkZfColor));
                int fallColor3 = PlateScreen.this.getFallColor(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 2).bkZfColor);
                holder.name3.setTextColor(fallColor3);
                holder.value3.setTextColor(fallColor3);
                holder.stockName3.setTextColor(fallColor3);
                holder.stockValue3.setTextColor(fallColor3);
            } else {
                holder.item3.setVisibility(View.INVISIBLE);
            }
            if (PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).size() > (position * 4) + 3) {
                if (PlateScreen.this.sortType == 1) {
                    holder.name4.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 3).name);
                    holder.value4.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 3).getBkZf());
                    holder.stockName4.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 3).getCfgName());
                    holder.stockValue4.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 3).getCfgZf());
                } else if (PlateScreen.this.sortType == 17) {
                    holder.name4.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 3).name);
                    holder.value4.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 3).bkZfColor);
                    holder.stockName4.setText("主力净买");
                    holder.stockValue4.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 3).getBkZf());
                } else {
                    holder.name4.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 3).name);
                    holder.value4.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 3).bkZfColor);
                    holder.stockName4.setText("5分钟涨速");
                    holder.stockValue4.setText(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 3).getBkZf());
                }
                holder.item4.setTag(Integer.valueOf((position * 4) + 3));
                holder.item4.setOnClickListener(this.itemClickListener);
                holder.item4.setVisibility(View.VISIBLE);
                holder.item4.setBackgroundColor(PlateScreen.this.getRiseColor(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 3).bkZfColor));
                int fallColor4 = PlateScreen.this.getFallColor(PlateScreen.this.stockListMap.get(Integer.valueOf(this.dataKey)).get((position * 4) + 3).bkZfColor);
                holder.name4.setTextColor(fallColor4);
                holder.value4.setTextColor(fallColor4);
                holder.stockName4.setTextColor(fallColor4);
                holder.stockValue4.setTextColor(fallColor4);
            } else {
                holder.item4.setVisibility(View.INVISIBLE);
            }
            if (PlateScreen.this.mLookFace == LookFace.WHITE) {
            }
            return view;
        }

        /**
         * Holds the four cells' views, numbered in column order to match the plate_item1 to
         * plate_item4 ids in the row layout.
         */
        class PlateRowHolder {
            View item1;
            View item2;
            View item3;
            View item4;
            TextView name1;
            TextView name2;
            TextView name3;
            TextView name4;
            TextView stockName1;
            TextView stockName2;
            TextView stockName3;
            TextView stockName4;
            TextView stockValue1;
            TextView stockValue2;
            TextView stockValue3;
            TextView stockValue4;
            TextView value1;
            TextView value2;
            TextView value3;
            TextView value4;

            PlateRowHolder() {
            }
        }
    }

    /**
     * Stops the pull-to-refresh spinner. handleResponse calls it after parsing a 2990 list reply,
     * but the early returns for a stale tag, plate type mismatch or decode failure skip it.
     */
    @Override
    public void onRefreshFinished() {
        if (this.refreshListView != null) {
            this.refreshListView.onRefreshComplete();
        }
    }

    /**
     * Pulling the list down runs refresh(). The header and footer are inflated, attached and then
     * bound, and the adapter is attached later by resetData.
     */
    protected void initListView() {
        this.refreshListView = (DzhRefreshListView) this.rootView.findViewById(R.id.dzh_listview);
        this.refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Scrolling stays enabled while the refresh spinner is showing.
        this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                PlateScreen.this.refresh();
            }
        });
        this.listView = this.refreshListView.getRefreshableView();
        // Each view is inflated without a parent and then added as a list header or footer, so the
        // list scrolls the header and footer together with the rows.
        this.headerView = LayoutInflater.from(getActivity()).inflate(R.layout.market_plate_list_header_layout, null);
        this.listView.addHeaderView(this.headerView);
        bindHeaderViews();
        this.footerView = LayoutInflater.from(getActivity()).inflate(R.layout.market_plate_list_bottom_layout, null);
        this.listView.addFooterView(this.footerView);
        bindBottomViews();
    }

    /**
     * Collects up to four codes from dataLists[2] and stops at the first null. For example, [A, B,
     * null, C] gives [A, B]. It requires resetData to have created index 2.
     */
    public Vector<String> getTopCodes() {
        Vector<String> mCodeList = new Vector<>();
        for (int i = 0; i < 4 && i < this.dataLists.get(2).size() && this.dataLists.get(2).get(i) != null; i++) {
            mCodeList.add(this.dataLists.get(2).get(i).getStockCode());
        }
        return mCodeList;
    }

    /**
     * Attaches a fresh row adapter over key 0 and rebuilds the three dataLists. stockListMap is
     * not cleared, so rows already shown stay until the next message 0 or 1 replaces them.
     */
    protected void resetData() {
        this.plateAdapter = new PlateRowAdapter(0);
        this.listView.setAdapter(this.plateAdapter);
        this.dataLists.clear();
        for (int i = 0; i < 3; i++) {
            ArrayList<MarketStockVo> datas = new ArrayList<>();
            this.dataLists.add(datas);
        }
        // Restyles the tabs for the current plateType and sortType. The early return in
        // refreshTabStyles covers a call made before the header is bound.
        refreshTabStyles();
    }

    /**
     * Stops the 20-second abnormal poll before the base class hides the screen. refresh() starts
     * it again.
     */
    @Override
    public void beforeHidden() {
        if (this.handler != null) {
            this.handler.removeMessages(102);
        }
        super.beforeHidden();
        // Sends the 2 counterpart of the (3003, 1) pair sent by onResume and show, but only when
        // the screen is still resumed and visible.
        if (isResumed() && !isHidden()) {
            DzhApplication.getInstance().notifyRouterPair(3003, 2);
        }
    }

    /**
     * Re-setting each grid's existing adapter makes the grid rebuild its cells rather than reuse
     * recycled ones, and then all three adapters rebind with the new theme. refreshTabStyles runs
     * before the per-theme colors below.
     */
    @Override
    public void changeLookFace(LookFace newLF) {
        super.changeLookFace(newLF);
        if (newLF != null && getActivity() != null) {
            if (this.abnormalAdapter != null) {
                this.abnormalGrid.setAdapter(this.abnormalAdapter);
                this.abnormalAdapter.refreshTheme(newLF);
            }
            if (this.plateAdapter != null) {
                this.plateAdapter.refreshTheme(newLF);
            }
            if (this.rankingAdapter != null) {
                this.rankingGrid.setAdapter(this.rankingAdapter);
                this.rankingAdapter.refreshTheme(newLF);
            }
            // The tab highlight is applied first. The per-theme branch below then sets the text
            // colors of all three plate tabs again.
            refreshTabStyles();
            switch (newLF) {
                case WHITE:
                    if (this.rootView != null) {
                        this.rootView.setBackgroundColor(-1710619);
                    }
                    // headerView and all of the header fields are set together in initListView, so
                    // a non-null headerView means these fields are bound. The footer check below
                    // relies on the same pairing.
                    if (this.headerView != null) {
                        this.abnormalView.setBackgroundColor(-1);
                        this.abnormalLabel.setBackgroundResource(R.drawable.theme_white_market_label_bg_2);
                        this.sortLabelLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_gray_5));
                        this.plateTypeLayout.setBackgroundColor(-1051138);
                        this.headerLine.setBackgroundColor(-2697514);
                        this.orderByText.setTextColor(-14540254);
                        this.moreText.setTextColor(-13408564);
                        this.plateAllText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                        this.plateTradeText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                        this.conceptText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                        this.rightArrowIcon.setImageResource(R.drawable.plate_white_right_arrow);
                        this.abnormalMoreIcon.setColorFilter(getResources().getColor(R.color.theme_white_more_filter));
                        this.abnormalTitle.setTextColor(-13421773);
                        this.dividerLine1.setBackgroundResource(R.color.theme_white_market_divider_block);
                        this.dividerLine2.setBackgroundResource(R.color.theme_white_market_divider_block);
                    }
                    if (this.footerView != null) {
                        this.showAllView.setBackgroundColor(-657931);
                        this.showAllView.setTextColor(-10066330);
                        this.emptyIcon.setImageResource(R.drawable.plate_white_empty);
                    }
                    if (this.listView != null) {
                        this.listView.setDivider(null);
                        this.listView.setDividerHeight(0);
                        this.listView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                        break;
                    }
                    break;
                case BLACK:
                    if (this.rootView != null) {
                        this.rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg_color));
                    }
                    if (this.headerView != null) {
                        this.abnormalView.setBackgroundColor(-15197404);
                        this.abnormalLabel.setBackgroundResource(R.drawable.theme_black_market_label_bg_2);
                        this.sortLabelLayout.setBackgroundColor(-15394008);
                        this.plateTypeLayout.setBackgroundColor(-15130837);
                        this.headerLine.setBackgroundColor(-13879735);
                        this.orderByText.setTextColor(-1);
                        this.moreText.setTextColor(-12153345);
                        this.plateAllText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                        this.plateTradeText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                        this.conceptText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                        this.rightArrowIcon.setImageResource(R.drawable.plate_right_arrow);
                        this.abnormalMoreIcon.setColorFilter(getResources().getColor(R.color.theme_black_more_filter));
                        this.abnormalTitle.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_label_name));
                        this.dividerLine1.setBackgroundResource(R.color.theme_black_market_divider_block);
                        this.dividerLine2.setBackgroundResource(R.color.theme_black_market_divider_block);
                    }
                    if (this.footerView != null) {
                        this.showAllView.setBackgroundColor(-14736851);
                        this.showAllView.setTextColor(-8616031);
                        this.emptyIcon.setImageResource(R.drawable.plate_black_empty);
                    }
                    if (this.listView != null) {
                        this.listView.setDivider(null);
                        this.listView.setDividerHeight(0);
                        this.listView.setBackgroundColor(-15789799);
                    }
                    this.plateAllText.setTextColor(getResources().getColorStateList(R.color.theme_black_white_3));
                    this.plateTradeText.setTextColor(getResources().getColorStateList(R.color.theme_black_white_3));
                    this.conceptText.setTextColor(getResources().getColorStateList(R.color.theme_black_white_3));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes a reply by which request object it answers: page, user info, abnormal, or
     * auto/refresh list. Every parse runs inside one try, so a malformed packet, a cast failure or
     * bad JSON aborts that reply and only prints the stack trace.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        try {
            // Page, user-info and abnormal replies are handled first. Auto and refresh replies
            // share the final branch, because both requests are built the same way.
            if (request != this.autoRequest && request != this.refreshRequest) {
                if (request == this.pageRequest) {
                    ResponsePacket mPacket = (ResponsePacket) response;
                    if (mPacket != null) {
                        ResponsePacket.Payload payload = mPacket.getPayload();
                        // The tag records sortType at send time. A reply for an earlier sort tab
                        // is dropped, so switching tabs never shows old data.
                        int tmpKey = ((Integer) request.getTag()).intValue();
                        if (this.sortType != tmpKey) {
                            return;
                        }
                        if (payload != null && payload.protocol == 2990) {
                            ArrayList<MarketStockVo> datas = new ArrayList<>();
                            PacketReader reader = new PacketReader(payload.data);
                            Stock3402Vo stock = new Stock3402Vo();
                            // The 2990 reply header is a record type (unsigned short), an mtype
                            // int, the total count and the count in this packet. All four must be
                            // read in this order before the records can be decoded.
                            int recordtype = reader.readUnsignedShort();
                            int mtype = reader.readInt();
                            int total = reader.readUnsignedShort();
                            int count = reader.readUnsignedShort();
                            // The tag carries only sortType, so this comparison against plateType
                            // is what discards a reply left over from a previous plate tab.
                            if (this.plateType != recordtype) {
                                return;
                            }
                            // At most 50 records are decoded per page, matching the page size that
                            // buildPageRequest asks for. A failed decode discards the whole page.
                            for (int i = 0; i < count && i < 50; i++) {
                                MarketStockVo vo = new MarketStockVo();
                                // A single Stock3402Vo is decoded into repeatedly. Its values are
                                // copied into a new MarketStockVo on each pass, so reusing it does
                                // not alias records.
                                if (!stock.decode(reader, recordtype, mtype)) {
                                    return;
                                }
                                vo.setModuleCode(stock.code);
                                vo.code = stock.code;
                                vo.checkIsSelfStock();
                                vo.setStockName(stock.name);
                                vo.name = stock.name;
                                // Sort 25 shows a rate built from zsu and the formatted price,
                                // with "%" appended unless the formatter returned "--".
                                if (this.sortType == 25) {
                                    String zf = QuoteFormatter.formatRateString(stock.zsu, QuoteFormatter.formatPlainNumber(stock.zx, stock.decLen));
                                    if (!"--".equals(zf)) {
                                        zf = zf + "%";
                                    }
                                    vo.setBkZf(zf);
                                    // zsu + 10000 and 10000 differ by exactly zsu, so the color is
                                    // picked as if comparing zsu with zero. For example, zsu = -35
                                    // compares 9965 with 10000.
                                    vo.setBkColor(QuoteFormatter.diffColor(stock.zsu + 10000, 10000));
                                } else if (this.sortType == 17) {
                                    // Sort 17 shows the difference of drzjlr and drzjlc as an
                                    // amount, colored by its sign.
                                    int zx = stock.drzjlr - stock.drzjlc;
                                    vo.setBkZf(Functions.formatAmount((long) zx));
                                    vo.setBkColor(QuoteFormatter.signColorInt(zx));
                                } else {
                                    // Any other sort type shows the percent change of zx against
                                    // zshou.
                                    vo.setBkZf(QuoteFormatter.formatPercentChange(stock.zx, stock.zshou));
                                    vo.setBkColor(QuoteFormatter.diffColor(stock.zx, stock.zshou));
                                }
                                // bkZfColor is always the price-change percent, whatever the sort
                                // type. The adapters use it for tile colors and, for sorts 17 and
                                // 25, as the text under the name.
                                vo.bkZfColor = QuoteFormatter.formatPercentChange(stock.zx, stock.zshou);
                                // The cfg fields describe the stock shown beneath the plate name
                                // when the sort type is 1.
                                vo.setModule_id(stock.cfg);
                                vo.setCfgName(stock.up_cfg_name);
                                vo.setCfgZx(QuoteFormatter.formatPlainNumber(stock.up_cfg_zx, stock.up_cfg_decLen));
                                vo.setCfgZf(QuoteFormatter.formatRateOrDash(stock.up_cfg_zf));
                                datas.add(vo);
                            }
                            reader.close();
                            // Stores the page under its arrival number and advances the counter.
                            this.pagedData.put(Integer.valueOf(this.pageIndex), datas);
                            this.pageIndex++;
                            // Completion fires on a short page or once every expected page has
                            // arrived. For total 130, (130 + 49 - 50) / 50 = 2 pages are expected
                            // at offsets 50 and 100, and the second returns 30 records, so both
                            // conditions hold. Any pending 101 is removed first so only one is
                            // queued.
                            if (count < 50 || this.pagedData.size() == (total + 50 - 1 - 50) / 50) {
                                this.handler.removeMessages(101);
                                this.handler.sendEmptyMessage(101);
                            }
                        }
                    }
                } else if (request == this.userInfoRequest) {
                    // A 3001 reply carries the abnormal-plate JSON. A null response returns
                    // without any parsing.
                    ResponsePacket mPacket2 = (ResponsePacket) response;
                    if (mPacket2 != null) {
                        ResponsePacket.Payload payload2 = mPacket2.getPayload();
                        if (payload2 != null && payload2.protocol == 3001) {
                            byte[] mData = payload2.data;
                            handleAbnormalPacket(mData);
                        }
                    } else {
                        return;
                    }
                } else if (request == this.abnormalRequest) {
                    // Handles the 2955 reply that carries the latest quotes for the abnormal codes
                    // sent in buildAbnormalRequest.
                    ResponsePacket mPacket3 = (ResponsePacket) response;
                    ResponsePacket.Payload mPayload = mPacket3.getPayload();
                    if (mPayload != null) {
                        byte[] mData2 = mPayload.data;
                        int mFuncType = mPayload.protocol;
                        if (mFuncType == 2955 && mData2 != null) {
                            PacketReader reader2 = new PacketReader(mData2);
                            // This local sortType shadows the field. It is the reply's first field
                            // and is compared with the 107 written in buildAbnormalRequest, not
                            // with the screen's sort tab.
                            int sortType = reader2.readUnsignedShort();
                            int count2 = reader2.readUnsignedShort();
                            reader2.readUnsignedShort();
                            int size = reader2.readUnsignedShort();
                            if (sortType == 107) {
                                AppConfig.getInstance().updateMarketTime();
                                // One MarketStockVo is decoded into for each record. Only its bkZf
                                // string is copied out, by updateTopZf, so reusing it is enough.
                                MarketStockVo vo2 = new MarketStockVo();
                                for (int i2 = 0; i2 < size; i2++) {
                                    if (vo2.decode(reader2, sortType, count2)) {
                                        // The change shown in the abnormal grid is the percent
                                        // change of the latest price against the close price.
                                        vo2.bkZf = QuoteFormatter.formatPercentChange(vo2.getLatestPrice(), vo2.getClosePrice());
                                        updateTopZf(vo2);
                                    }
                                }
                                // Posts a copy because message 103 pads with nulls. Without the
                                // copy, those nulls would enter dataLists[2], which getTopCodes
                                // and updateTopZf read.
                                ArrayList<MarketStockVo> datas2 = new ArrayList<>();
                                datas2.addAll(this.dataLists.get(2));
                                Message newMsg = this.handler.obtainMessage(103, datas2);
                                this.handler.sendMessage(newMsg);
                            }
                            reader2.close();
                        }
                    } else {
                        return;
                    }
                }
            } else {
                // Handles replies to both the one-off refreshRequest and the periodic autoRequest,
                // which are built from the same state.
                ResponsePacket mPacket4 = (ResponsePacket) response;
                if (mPacket4 != null) {
                    ResponsePacket.Payload mPayload2 = mPacket4.getPayload();
                    // Like the page path, a reply whose tag differs from the current sortType is
                    // dropped before any parsing.
                    int tmpKey2 = ((Integer) request.getTag()).intValue();
                    if (this.sortType != tmpKey2) {
                        return;
                    }
                    if (mPayload2 != null) {
                        byte[] mData3 = mPayload2.data;
                        int mFuncType2 = mPayload2.protocol;
                        // Only 2990 lists are parsed here. A 3001 payload goes to
                        // handleAbnormalPacket, and any other protocol is ignored without ending
                        // the refresh spinner.
                        if (mFuncType2 != 2990) {
                            if (mFuncType2 == 3001) {
                                handleAbnormalPacket(mData3);
                                return;
                            }
                            return;
                        }
                        ArrayList<MarketStockVo> datas3 = new ArrayList<>();
                        PacketReader reader3 = new PacketReader(mData3);
                        Stock3402Vo stock2 = new Stock3402Vo();
                        int recordtype2 = reader3.readUnsignedShort();
                        int mtype2 = reader3.readInt();
                        int total2 = reader3.readUnsignedShort();
                        int count3 = reader3.readUnsignedShort();
                        // A reply for a plate tab that has since been switched away from is
                        // dropped.
                        if (this.plateType != recordtype2) {
                            return;
                        }
                        // Decoding is capped at pageSize. With pageSize 16, the 17-record bottom
                        // reply keeps only its first 16 records, while count3 stays 17 for the
                        // routing below.
                        for (int i3 = 0; i3 < count3 && i3 < this.pageSize; i3++) {
                            MarketStockVo vo3 = new MarketStockVo();
                            if (!stock2.decode(reader3, recordtype2, mtype2)) {
                                return;
                            }
                            vo3.setModuleCode(stock2.code);
                            vo3.code = stock2.code;
                            vo3.checkIsSelfStock();
                            vo3.setStockName(stock2.name);
                            vo3.name = stock2.name;
                            if (this.sortType == 25) {
                                String zf2 = QuoteFormatter.formatRateString(stock2.zsu, QuoteFormatter.formatPlainNumber(stock2.zx, stock2.decLen));
                                if (!"--".equals(zf2)) {
                                    zf2 = zf2 + "%";
                                }
                                vo3.setBkZf(zf2);
                                vo3.setBkColor(QuoteFormatter.diffColor(stock2.zsu + 10000, 10000));
                            } else if (this.sortType == 17) {
                                int zx2 = stock2.drzjlr - stock2.drzjlc;
                                vo3.setBkZf(Functions.formatAmount((long) zx2));
                                vo3.setBkColor(QuoteFormatter.signColorInt(zx2));
                            } else {
                                vo3.setBkZf(QuoteFormatter.formatPercentChange(stock2.zx, stock2.zshou));
                                vo3.setBkColor(QuoteFormatter.diffColor(stock2.zx, stock2.zshou));
                            }
                            vo3.bkZfColor = QuoteFormatter.formatPercentChange(stock2.zx, stock2.zshou);
                            vo3.setModule_id(stock2.cfg);
                            vo3.setCfgName(stock2.up_cfg_name);
                            vo3.setCfgZx(QuoteFormatter.formatPlainNumber(stock2.up_cfg_zx, stock2.up_cfg_decLen));
                            vo3.setCfgZf(QuoteFormatter.formatRateOrDash(stock2.up_cfg_zf));
                            datas3.add(vo3);
                        }
                        reader3.close();
                        // In auto mode each reply goes to its own list. Otherwise the single list
                        // fills key 0 and starts paging when more records exist.
                        if (this.autoRefresh) {
                            // 16 records answer the top request, 17 the bottom one
                            int pageIndex = -1;
                            // Any other record count leaves pageIndex at -1. The records are
                            // parsed but nothing is posted, and onRefreshFinished still runs.
                            switch (count3) {
                                case 16:
                                    pageIndex = 0;
                                    ArrayList<MarketStockVo> d = this.dataLists.get(0);
                                    d.clear();
                                    d.addAll(datas3);
                                    break;
                                case 17:
                                    pageIndex = 1;
                                    ArrayList<MarketStockVo> d2 = this.dataLists.get(1);
                                    d2.clear();
                                    // The bottom list is reversed before it is stored, so its last
                                    // decoded record is shown first.
                                    Collections.reverse(datas3);
                                    d2.addAll(datas3);
                                    break;
                            }
                            // This local pageIndex shadows the field and serves only as the
                            // handler message code, 0 or 1.
                            if (pageIndex != -1) {
                                // Posts a fresh list of at most 16 records, so the handler's
                                // stockListMap entry is separate from dataLists.
                                ArrayList<MarketStockVo> datas4 = new ArrayList<>();
                                for (int i4 = 0; i4 < datas3.size() && i4 < 16; i4++) {
                                    datas4.add(i4, datas3.get(i4));
                                }
                                Message newMsg2 = this.handler.obtainMessage(pageIndex, datas4);
                                this.handler.sendMessage(newMsg2);
                            }
                        } else {
                            // Non-auto mode posts the shared dataLists[0] instance itself rather
                            // than a copy.
                            ArrayList<MarketStockVo> d3 = this.dataLists.get(0);
                            d3.clear();
                            d3.addAll(datas3);
                            Message newMsg3 = this.handler.obtainMessage(0, d3);
                            this.handler.sendMessage(newMsg3);
                            // When the server reports more records than it returned, message 100
                            // carries the total so the remainder is paged in. A pending 100 is
                            // removed first so only one run starts.
                            if (total2 > count3) {
                                this.handler.removeMessages(100);
                                Message newMsg4 = this.handler.obtainMessage(100, Integer.valueOf(total2));
                                this.handler.sendMessage(newMsg4);
                            }
                        }
                        onRefreshFinished();
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only printed. The adapters keep their previous data, and the refresh
            // spinner is not stopped for this reply.
            e.printStackTrace();
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
    }

    /**
     * Type 2 opens the abnormal-change screen. Type 0 opens the full plate list for the current
     * plate type and sort type. Other types do nothing.
     */
    public void openMoreScreen(int type) {
        if (type == 2) {
            startActivity(new Intent(getActivity(), PlateAbnormalChangeActivity.class));
        } else if (type == 0) {
            Bundle bundle = new Bundle();
            // A plateType outside 105, 113 and 114 adds no market_vo, but the sort sequence extra
            // is still added.
            if (this.plateType == 105) {
                bundle.putParcelable("market_vo", new MarketVo("板块综合", false, false, -100));
            } else if (this.plateType == 113) {
                bundle.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
            } else if (this.plateType == 114) {
                bundle.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
            }
            // The list screen receives the current sort type, so the full list opens in the same
            // order as this page.
            bundle.putInt("plate_list_sequence", this.sortType);
            Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
    }

    /**
     * Each branch first records an event through Functions.countEvent. Tab taps then update
     * plateType or sortType, restyle the tabs and call refresh(), which rebuilds the requests with
     * the new values.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.abnormal_moreTv) {
            Functions.countEvent("", 20457);
            openMoreScreen(2);
        } else if (id == R.id.show_all) {
            Functions.countEvent("", 20462);
            openMoreScreen(0);
        } else if (id == R.id.rl_plate_all) {
            Functions.countEvent("", 20458);
            this.plateType = 105;
            refreshTabStyles();
            refresh();
        } else if (id == R.id.rl_plate_trade) {
            Functions.countEvent("", 20459);
            this.plateType = 113;
            refreshTabStyles();
            refresh();
        } else if (id == R.id.rl_plate_concept) {
            Functions.countEvent("", 20460);
            this.plateType = 114;
            refreshTabStyles();
            refresh();
        } else if (id == R.id.rl_zf) {
            Functions.countEvent("", 20475);
            this.sortType = 1;
            refreshTabStyles();
            refresh();
        } else if (id == R.id.rl_zj) {
            Functions.countEvent("", 20476);
            this.sortType = 17;
            refreshTabStyles();
            refresh();
        } else if (id == R.id.rl_zs) {
            Functions.countEvent("", 20477);
            this.sortType = 25;
            refreshTabStyles();
            refresh();
        } else if (id == R.id.rl_more) {
            Functions.countEvent("", 20461);
            openMoreScreen(0);
        }
    }

    /**
     * The order matters. initListView binds the header and footer, resetData needs the list view
     * and creates dataLists, and changeLookFace needs all the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.market_plate_new_layout, null);
        initListView();
        resetData();
        changeLookFace(this.mLookFace);
        return this.rootView;
    }

    /**
     * Stops the abnormal poll. The base pause and the router notification follow only when the
     * screen was actually visible on the market page.
     */
    @Override
    public void onPause() {
        if (this.handler != null) {
            this.handler.removeMessages(102);
        }
        super.onPause();
        if (getUserVisibleHint() && !isHidden() && isMarketPageShown()) {
            DzhApplication.getInstance().notifyRouterPair(3003, 2);
        }
    }

    /**
     * Sends the 1 half of the (3003, 1) and (3003, 2) pair under the same visibility conditions
     * that onPause checks.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden() && isMarketPageShown()) {
            DzhApplication.getInstance().notifyRouterPair(3003, 1);
        }
    }

    /**
     * buildPageRequest is told 50 records are already loaded, so the pages start at offset 50. The
     * request is tagged with sortType so a reply after a sort switch is dropped.
     */
    public void requestSinglePage(int total) {
        this.pageRequest = buildPageRequest(50, total);
        this.pageRequest.setUrl("板块市场----单次包 NioRequest");
        this.pageRequest.setTag(Integer.valueOf(this.sortType));
        registRequestListener(this.pageRequest);
        sendRequest(this.pageRequest);
    }

    /**
     * Sends a one-off list request at once, then registers a second identical request as the
     * periodic auto request. Both replies are handled alike, and the method ends by starting the
     * abnormal poll.
     */
    @Override
    public void refresh() {
        super.refresh();
        this.refreshRequest = buildListRequest();
        this.refreshRequest.setUrl("板块市场----单次包 NioRequest");
        this.refreshRequest.setTag(Integer.valueOf(this.sortType));
        registRequestListener(this.refreshRequest);
        sendRequest(this.refreshRequest);
        // The refresh speed is in seconds, and 0 falls back to 10. For example, a speed of 5 gives
        // a 5000 ms auto-request period.
        int refreshSpeed = ConfigManager.getInstance().getRefreshSpeed();
        if (refreshSpeed == 0) {
            refreshSpeed = 10;
        }
        // The period is set before the new auto request is registered and reloaded.
        setAutoRequestPeriod(refreshSpeed * 1000);
        this.autoRequest = buildListRequest();
        this.autoRequest.setUrl("板块市场----自动包  NioRequest");
        this.autoRequest.setTag(Integer.valueOf(this.sortType));
        registRequestListener(this.autoRequest);
        setAutoRequest(this.autoRequest);
        reloadRequest();
        onRefreshStarted();
        // Posting 102 sends the user-info request immediately. The handler removes any pending
        // tick first, so repeated refreshes do not stack polls.
        this.handler.sendEmptyMessage(102);
    }

    /**
     * Every time the screen is shown, the data is refreshed and the poll is restarted, and the
     * router is notified when the screen is resumed and not hidden.
     */
    @Override
    public void show() {
        super.show();
        refresh();
        if (isResumed() && !isHidden()) {
            DzhApplication.getInstance().notifyRouterPair(3003, 1);
        }
    }

    /**
     * Writes a 2990 request: the command and sort key from sortParams[type], then direction,
     * offset and record count. A type outside 0 to 8 throws ArrayIndexOutOfBoundsException.
     */
    private PacketWriter buildSortRequest(int direction, int type, int requestSize, int offset) {
        int command = sortParams[type][0];
        byte sortKey = (byte) sortParams[type][1];
        PacketWriter writer = new PacketWriter(2990);
        writer.writeShort(command);
        writer.writeInt(1085945);
        writer.writeByte(sortKey);
        writer.writeByte(direction);
        // Offset comes before the count. List requests use offset 0, and page requests use
        // multiples of 50.
        writer.writeShort(offset);
        writer.writeShort(requestSize);
        return writer;
    }

    /**
     * Reads the percent string as hundredths by removing "." and "%". The bands step by 100, or
     * one percent, and the sign decides rise or fall. A string other than "--" that is not numeric
     * after this stripping makes Integer.valueOf throw.
     */
    public int getRiseColor(String zf) {
        // The fallback covers "--" and values at or below -1000, and it uses the black-theme entry
        // even in the white theme.
        int cl = blackRiseColors[5];
        if (!zf.equals("--")) {
            // Assumes two decimals. For example "3.25%" becomes 325, which is band 1, and "-0.50%"
            // becomes -50, which is band 6. A one-decimal string such as "3.2%" becomes 32 and
            // lands in band 4.
            int mZFud = Integer.valueOf(zf.replace(".", "").replace("%", ""));
            if (mZFud > 400) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackRiseColors[0];
                } else {
                    cl = riseColors[0];
                }
            } else if (mZFud > 300) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackRiseColors[1];
                } else {
                    cl = riseColors[1];
                }
            } else if (mZFud > 200) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackRiseColors[2];
                } else {
                    cl = riseColors[2];
                }
            } else if (mZFud > 100) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackRiseColors[3];
                } else {
                    cl = riseColors[3];
                }
            } else if (mZFud > 0) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackRiseColors[4];
                } else {
                    cl = riseColors[4];
                }
            } else if (mZFud == 0) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackRiseColors[5];
                } else {
                    cl = riseColors[5];
                }
            } else if (mZFud > -100) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackRiseColors[6];
                } else {
                    cl = riseColors[6];
                }
            } else if (mZFud > -200) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackRiseColors[7];
                } else {
                    cl = riseColors[7];
                }
            } else if (mZFud > -300) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackRiseColors[8];
                } else {
                    cl = riseColors[8];
                }
            } else if (mZFud > -400) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackRiseColors[9];
                } else {
                    cl = riseColors[9];
                }
            } else if (mZFud > -1000) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackRiseColors[10];
                } else {
                    cl = riseColors[10];
                }
            }
        }
        return cl;
    }

    /**
     * Picks the text color for a tile from the same stripped-integer reading as getRiseColor, but
     * with only five bands. For example, "1.50%" gives 150, which is band 0, and "-0.20%" gives
     * -20, which is band 3.
     */
    public int getFallColor(String zf) {
        // This fallback, used for "--" and values at or below -1000, equals the zero-band color in
        // both themes.
        int cl = blackFallColors[2];
        if (!zf.equals("--")) {
            int mZFud = Integer.valueOf(zf.replace(".", "").replace("%", ""));
            if (mZFud > 100) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackFallColors[0];
                } else {
                    cl = fallColors[0];
                }
            } else if (mZFud > 0) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackFallColors[1];
                } else {
                    cl = fallColors[1];
                }
            } else if (mZFud == 0) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackFallColors[2];
                } else {
                    cl = fallColors[2];
                }
            } else if (mZFud > -100) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackFallColors[3];
                } else {
                    cl = fallColors[3];
                }
            } else if (mZFud > -1000) {
                if (this.mLookFace == LookFace.BLACK) {
                    cl = blackFallColors[4];
                } else {
                    cl = fallColors[4];
                }
            }
        }
        return cl;
    }

    /**
     * Copies the fresh bkZf onto every entry among the first four of dataLists[2] whose code
     * matches, so duplicate codes all get updated. Entries with no matching record keep "--".
     */
    public void updateTopZf(MarketStockVo vo) {
        for (int i = 0; i < 4 && i < this.dataLists.get(2).size(); i++) {
            // Null entries are skipped. The list is compared by code, so its order and its yd_time
            // values are kept.
            if (this.dataLists.get(2).get(i) != null && this.dataLists.get(2).get(i).code.equals(vo.getStockCode())) {
                this.dataLists.get(2).get(i).bkZf = vo.getBkZf();
            }
        }
    }

    /**
     * Requests pages of 50 starting at offset 50. For total 130 and currentCount 50, (130 + 49 -
     * 50) / 50 = 2 pages are built, at offsets 50 and 100. A total of 50 or less yields an empty
     * batch.
     */
    private BatchRequest buildPageRequest(int currentCount, int total) {
        // pages of 50 after the records already loaded
        int pagesCount = (total + 50 - 1 - currentCount) / 50;
        // The batch has exactly pagesCount packets, all in direction 0, so every page follows the
        // top-down order.
        PacketWriter[] packets = new PacketWriter[pagesCount];
        // The assignment persists, so later calls to buildListRequest and the auto/refresh parse
        // use 50 as well.
        this.pageSize = 50;
        if (this.plateType == 113) {
            if (this.sortType == 17) {
                for (int i = 0; i < pagesCount; i++) {
                    // Offsets are (i + 1) * 50, which line up with the pagesCount formula only
                    // when currentCount is 50, the value requestSinglePage passes.
                    packets[i] = buildSortRequest(0, 4, this.pageSize, (i + 1) * 50);
                    packets[i].setTag("板块市场-行业-资金-全部" + i);
                }
            } else if (this.sortType == 25) {
                for (int i = 0; i < pagesCount; i++) {
                    packets[i] = buildSortRequest(0, 5, this.pageSize, (i + 1) * 50);
                    packets[i].setTag("板块市场-行业-涨速-全部" + i);
                }
            } else {
                for (int i = 0; i < pagesCount; i++) {
                    packets[i] = buildSortRequest(0, 3, this.pageSize, (i + 1) * 50);
                    packets[i].setTag("板块市场-行业-涨幅-全部" + i);
                }
            }
        } else if (this.plateType == 114) {
            if (this.sortType == 17) {
                for (int i = 0; i < pagesCount; i++) {
                    packets[i] = buildSortRequest(0, 7, this.pageSize, (i + 1) * 50);
                    packets[i].setTag("板块市场-概念-资金-全部" + i);
                }
            } else if (this.sortType == 25) {
                for (int i = 0; i < pagesCount; i++) {
                    packets[i] = buildSortRequest(0, 8, this.pageSize, (i + 1) * 50);
                    packets[i].setTag("板块市场-概念-涨速-全部" + i);
                }
            } else {
                for (int i = 0; i < pagesCount; i++) {
                    packets[i] = buildSortRequest(0, 6, this.pageSize, (i + 1) * 50);
                    packets[i].setTag("板块市场-概念-涨幅-全部" + i);
                }
            }
        } else {
            if (this.sortType == 17) {
                for (int i = 0; i < pagesCount; i++) {
                    packets[i] = buildSortRequest(0, 1, this.pageSize, (i + 1) * 50);
                    packets[i].setTag("板块市场-综合-资金-全部" + i);
                }
            } else if (this.sortType == 25) {
                for (int i = 0; i < pagesCount; i++) {
                    packets[i] = buildSortRequest(0, 2, this.pageSize, (i + 1) * 50);
                    packets[i].setTag("板块市场-综合-涨速-全部" + i);
                }
            } else {
                for (int i = 0; i < pagesCount; i++) {
                    packets[i] = buildSortRequest(0, 0, this.pageSize, (i + 1) * 50);
                    packets[i].setTag("板块市场-综合-涨幅-全部" + i);
                }
            }
        }
        return new BatchRequest(packets);
    }

    /**
     * Parses the 3001 reply: version byte, type, error, a skipped short and a sequence id, then
     * for type 401 a flags int, a skipped int and a JSON body. Up to four abnormal plates are
     * written into dataLists[2], and message 2 is posted. Null or empty data is ignored.
     */
    private void handleAbnormalPacket(byte[] data) {
        if (data != null && data.length != 0) {
            PacketReader reader = new PacketReader(data);
            // A version other than 2 skips all parsing, and the reader is closed at the end.
            int version = reader.readByte();
            if (version == 2) {
                int type = reader.readUnsignedShort();
                int error = reader.readUnsignedShort();
                // Error 2 stops here, closing the reader early and leaving dataLists[2] unchanged.
                if (error == 2) {
                    reader.close();
                    return;
                }
                reader.readUnsignedShort();
                // The sequence id is stored in ConfigManager for every version-2 reply without
                // error 2, whatever its type.
                int infoChgSeqid = reader.readInt();
                ConfigManager.getInstance().setInfoChangeSeqId(infoChgSeqid);
                // Only type 401, the inner block built in buildUserInfoRequest, carries the
                // abnormal list.
                if (type == 401) {
                    int flag = reader.readInt();
                    reader.readInt();
                    String titleStr = null;
                    // flag bit 2 marks a compressed body
                    if ((flag & 2) == 2) {
                        // If reading or inflating fails, titleStr stays null and the blank check
                        // below skips the update.
                        try {
                            int length = reader.readUnsignedShort();
                            byte[] bs = reader.readFixedBytes(length);
                            byte[] result = com.android.dazhihui.util.PacketCodec.inflate(bs);
                            titleStr = new String(result, "UTF-8");
                        } catch (Exception e) {
                        }
                    } else {
                        // Without the compression flag, the body is read as a plain string.
                        titleStr = reader.readString();
                    }
                    // A blank body leaves dataLists[2] and the grid untouched, and no message 2 is
                    // posted.
                    if (!TextUtils.isEmpty(titleStr)) {
                        // Invalid JSON makes Gson throw. The exception reaches the catch in
                        // handleResponse, so dataLists[2] is not cleared.
                        AbnormalChangeVo abnormalChangeVo = new com.google.gson.Gson().fromJson(titleStr.trim(), AbnormalChangeVo.class);
                        // The shared list is cleared and refilled in place, so code holding
                        // dataLists[2] sees the new entries.
                        ArrayList<MarketStockVo> datas = this.dataLists.get(2);
                        datas.clear();
                        // When the JSON has no data array, the list stays empty, and message 2
                        // then posts 103 with no entries, showing four placeholders.
                        if (abnormalChangeVo == null || abnormalChangeVo.data == null) {
                            Message newMsg = this.handler.obtainMessage(2, datas);
                            this.handler.sendMessage(newMsg);
                        } else {
                            int i = 0;
                            // At most four plates are kept, matching the four grid cells and the
                            // four codes that getTopCodes sends.
                            while (i < abnormalChangeVo.data.size() && i < 4) {
                                MarketStockVo vo = new MarketStockVo();
                                vo.setModuleCode(abnormalChangeVo.data.get(i).code);
                                vo.code = abnormalChangeVo.data.get(i).code;
                                vo.setStockName(abnormalChangeVo.data.get(i).name);
                                vo.name = abnormalChangeVo.data.get(i).name;
                                // The change rate starts as "--". The 2955 reply that message 2
                                // triggers replaces it through updateTopZf.
                                vo.setBkZf("--");
                                vo.yd_time = abnormalChangeVo.data.get(i).time;
                                datas.add(vo);
                                i++;
                            }
                            // Message 2 decides whether to fetch quotes for these codes or to show
                            // placeholders.
                            Message newMsg2 = this.handler.obtainMessage(2, datas);
                            this.handler.sendMessage(newMsg2);
                        }
                    }
                }
            }
            // Reached for any reply other than error 2, including versions other than 2 and types
            // other than 401.
            reader.close();
        }
    }
}
