/*
 * Shows one underlying code's quote strip and an expandable option list whose groups are dates and
 * whose children are option rows. init wires the header and list callbacks, sends a 2939/2940
 * batch set as the auto request on refreshInterval, and sends a 3203 request. handleResponse
 * routes each reply by protocol: 2939/2940 fill the quote views, 3203 rebuilds stockIds with one
 * empty child list per date, and 3202 pages are merged into childLists until a date reaches its
 * total. refreshHandler message 222 re-requests every date with the current sort fields and is
 * removed in onPause, onStop and onDestroy.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.AppSession;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.Stock3202Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.TitleConfig;
import com.android.dazhihui.ui.widget.OptionListView;
import com.android.dazhihui.ui.widget.OptionListView.HeaderItem;
import com.android.dazhihui.ui.widget.OptionSetting;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;

public class OptionListNewActivity extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, View.OnClickListener, DzhHeader.OnHeaderButtonClickListener {

    /**
     * Page size of every 3202 request. It is also the signal for paging: only a first page that
     * returns exactly this many rows, with a larger total, leads to requestMorePages.
     */
    private static final int MAX_CHILD_SIZE = 25;

    /**
     * Rebuilt by every requestPriceInfo call and registered as the auto request, so each refresh
     * replaces the repeating quote batch.
     */
    private BatchRequest quoteInfoRequest;
    private BatchRequest optionListRequest;

    private String stockName;
    private String stockCode;
    /**
     * All three stay zero until the first 2939 and 2940 replies are parsed, so the changeLookFace
     * call at the end of init colours the price views from zeros.
     */
    private int latestPrice;
    private int prevSettlePrice;
    private int priceDecimal;
    private TextView stockNameView;
    private TextView stockCodeView;
    private TextView currentPriceView;
    private TextView raiseDownPointView;
    private TextView raiseDownPercentView;
    private ImageView headerIcon;
    private LinearLayout bottomBsLayout;
    private ImageView settingButton;

    private View rootView;
    private View middleLayout;

    private DzhHeader header = null;

    private OptionListView optionListView;
    private ExpandableListView.OnGroupClickListener groupClickListener;
    private OnChildItemClickListener childClickListener;
    private OnHeaderItemClickListener headerClickListener;

    /**
     * Holds only the latest 3202 batch. Replies are matched to a group through their RequestTag
     * date, not through this field.
     */
    private BatchRequest childListRequest;
    /**
     * Parallel to stockIds: entry i collects the rows of date stockIds.get(i) across pages. The
     * 3203 branch resizes it to one empty list per date.
     */
    private List<List<Stock3202Vo>> childLists;
    List<Integer> stockIds; // 期权一级列表(3203)返回的分组日期
    /**
     * Milliseconds used both as the auto-request period and as the delay of message 222.
     */
    private int refreshInterval;

    /**
     * These are the values sent in each 3202 packet. The header click sets them, and
     * resetSortParams restores these starting values.
     */
    private int sortType = 1;
    private int sortOrder = 1;
    private int sortFlag = 0;

    /**
     * Attached to each 3202 batch so the reply knows which date group it fills, and whether it is
     * a first page, which clears the group, or an extra page, which is appended.
     */
    public static class RequestTag {
        public int date = -1;
        public boolean firstPage = false;
    }

    public interface OnHeaderItemClickListener {
        abstract void onHeaderItemClick(HeaderItem headerItem);
    }

    /**
     * isRengou selects the row's buy code and name when true, and its sell code and name
     * otherwise.
     */
    public interface OnChildItemClickListener {
        abstract void onChildItemClick(int groupPosition, int childPosition, boolean isRengou);
    }

    /**
     * Order matters here: the views are looked up before the listeners use them, and
     * loadOptionSettings needs optionListView. refreshInterval must be set before
     * requestPriceInfo, because setAutoRequestPeriod reads it. childLists must exist before any
     * 3203 reply arrives.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.option_new_list_fragment);

        rootView = findViewById(R.id.root_view);
        header = (DzhHeader) findViewById(R.id.title_layout);
        header.setOnHeaderButtonClickListener(this);

        middleLayout = findViewById(R.id.middle_layout);
        settingButton = (ImageView) findViewById(R.id.setting);
        settingButton.setOnClickListener(this);
        middleLayout.setOnClickListener(this);

        stockNameView = (TextView) findViewById(R.id.stock_name_view);
        stockCodeView = (TextView) findViewById(R.id.stock_code_view);
        currentPriceView = (TextView) findViewById(R.id.current_price_view);
        raiseDownPointView = (TextView) findViewById(R.id.raise_down_point_view);
        raiseDownPercentView = (TextView) findViewById(R.id.raise_down_percentage);

        headerIcon = (ImageView) findViewById(R.id.header_iv);
        bottomBsLayout = (LinearLayout) findViewById(R.id.bottom_bs_layout);

        Bundle bundle = getIntent().getExtras();
        int optionType = 0;
        // A parcelled StockVo under "stock_vo" takes precedence over the separate code and name
        // keys. Without extras, stockCode and stockName stay null.
        if (bundle != null) {
            StockVo stock = bundle.getParcelable("stock_vo");
            if (stock != null) {
                stockCode = stock.getCode();
                stockName = stock.getName();
                optionType = stock.getType();
            } else {
                stockCode = bundle.getString("code");
                stockName = bundle.getString("name");
                optionType = bundle.getInt("type");
            }
            optionType = bundle.getInt("option_type");
        }

        // createTitleObj falls back to stockName, which is already assigned above.
        header.setup(this,this);
        optionListView = (OptionListView) findViewById(R.id.option_list_table);
        // Only a group that is not yet expanded triggers a fetch of its first page, and the
        // periodic timer restarts from that moment. Returning false lets the list expand or
        // collapse the group as usual.
        groupClickListener = new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                boolean isExpand = optionListView.getmListView().isGroupExpanded(groupPosition);
                if (!isExpand) {
                    requestStockOptions(stockIds.get(groupPosition), sortType, sortOrder, sortFlag);
                    refreshHandler.removeMessages(222);
                    refreshHandler.sendEmptyMessageDelayed(222, refreshInterval);
                }
                return false;
            }
        };
        optionListView.setOnGroupClickListener(groupClickListener);

        childClickListener = new OnChildItemClickListener() {

            @Override
            public void onChildItemClick(int groupPosition, int childPosition, boolean isRengou) {

                // The row is read from the list view's own child list, not from childLists. The
                // row's type is kept whichever leg is opened.
                int type = optionListView.getChList().get(groupPosition).get(childPosition).type;
                String code;
                String name;
                if (isRengou) {
                    code = optionListView.getChList().get(groupPosition).get(childPosition).code_buy;
                    name = optionListView.getChList().get(groupPosition).get(childPosition).name_buy;
                }
                else {
                    code = optionListView.getChList().get(groupPosition).get(childPosition).code_sell;
                    name = optionListView.getChList().get(groupPosition).get(childPosition).name_sell;
                }

                Bundle bundle = new Bundle();
                bundle.putString("code", code);
                bundle.putString("name", name);
                StockVo stock = new StockVo(name, code, type, false);
                StockNavigator.openStock(OptionListNewActivity.this, stock, bundle);
            }
        };
        optionListView.setOnChrildClickListener(childClickListener);

        headerClickListener = new OnHeaderItemClickListener() {

            @Override
            public void onHeaderItemClick(HeaderItem headerItem) {
                // Header titles map to sortType codes 2, 3, 5, 6, 7, 8 and 9. A title that matches
                // none of them, or a null item, leaves the previous sortType in place.
                if (headerItem != null && headerItem.title.equals("最新价")) {
                    sortType = 2;
                } else if (headerItem != null && headerItem.title.equals("涨跌幅%")) {
                    sortType = 3;
                } else if (headerItem != null && headerItem.title.equals("历史波动率")) {
                    sortType = 5;
                } else if (headerItem != null && headerItem.title.equals("隐波率")) {
                    sortType = 6;
                } else if (headerItem != null && headerItem.title.equals("持仓量")) {
                    sortType = 7;
                } else if (headerItem != null && headerItem.title.equals("成交量")) {
                    sortType = 8;
                } else if (headerItem != null && headerItem.title.equals("成交额")) {
                    sortType = 9;
                }

                // sortState maps to order and flag pairs: 1 gives (0,0), 2 gives (1,0), 3 gives
                // (0,1) and 4 gives (1,1). For example, state 3 sends sortOrder 0 with sortFlag 1.
                // Any other state keeps the previous pair.
                if (headerItem != null) {
                    if (headerItem.sortState == 1) {
                        sortOrder = 0;
                        sortFlag = 0;
                    } else if (headerItem.sortState == 2) {
                        sortOrder = 1;
                        sortFlag = 0;
                    } else if (headerItem.sortState == 3) {
                        sortOrder = 0;
                        sortFlag = 1;
                    } else if (headerItem.sortState == 4) {
                        sortOrder = 1;
                        sortFlag = 1;
                    }
                }

                // Before the first 3203 reply there are no dates to re-request, so the new sort is
                // only stored and is first used by the 3203 reply's fetch.
                if (stockIds == null) {
                    return;
                }

                // Removing pending ticks before sending one immediately means the new sort is
                // requested now for all dates, and only one delayed tick stays queued after it.
                refreshHandler.removeMessages(222);
                refreshHandler.sendEmptyMessage(222);
            }
        };
        optionListView.setmOnHeaderChrildClickListener(headerClickListener);
        loadOptionSettings();

        // A configured 3 seconds becomes 3000 ms. A value of 0 falls back to 5000 ms.
        refreshInterval = ConfigManager.getInstance().getRefreshSeconds() * 1000;
        if (refreshInterval == 0) {
            refreshInterval = 5000;
        }

        childLists = new ArrayList<List<Stock3202Vo>>();

        requestPriceInfo();
        requestOptionList();
        changeLookFace(this.mLookFace);
    }

    public void stopHeaderRefresh() {
        if (header != null) {
            header.stopRefresh();
        }
    }

    /**
     * Builds one HeaderItem per name in getOptionHeaders, taking sortable from the parallel array
     * at the same index, so headerSortable must be at least as long as headerName. visible is set
     * true only when the title appears in the selected list. Otherwise it keeps HeaderItem's
     * default.
     */
    public void loadOptionSettings() {
        String[] headerName = AppSession.getInstance().getOptionHeaders();
        Boolean[] headerSortable = AppSession.getInstance().getOptionHeaderSortable();
        List<String> headers = AppSession.getInstance().getSelectedOptionHeaders();
        List<HeaderItem> items = new ArrayList<HeaderItem>();
        for (int i = 0; i < headerName.length; i++) {
            HeaderItem item = new HeaderItem();
            item.title = headerName[i];
            item.sortable = headerSortable[i];
            for (int j = 0; j < headers.size(); j++) {
                if (item.title.equals(headers.get(j))) {
                    item.visible = true;
                    break;
                }
            }

            items.add(item);
        }
        optionListView.setmHeader(items);
        optionListView.refresh();
    }

    public void updateHeader() {
        if (header != null) {
            header.startRefresh();
        }
    }

    /**
     * Both packets carry the same code and travel in one batch. The batch is made the auto request
     * and then given refreshInterval as its period, so the quote repeats without refreshHandler.
     */
    private void requestPriceInfo() {
        PacketWriter[] writers = new PacketWriter[2];
        writers[0] = new PacketWriter(2939);
        writers[0].writeString(stockCode);
        writers[1] = new PacketWriter(2940);
        writers[1].writeString(stockCode);
        quoteInfoRequest = new BatchRequest(writers);
        quoteInfoRequest.setTag("OptionListNewActivity PROTOCOL_2939、PROTOCOL_2940");
        registRequestListener(quoteInfoRequest);
        setAutoRequest(quoteInfoRequest);
        sendRequest(quoteInfoRequest);
        setAutoRequestPeriod(refreshInterval);
        updateHeader();
    }

    /**
     * Sent once per refresh, not repeated. Its reply rebuilds the date groups and starts fetching
     * the first group.
     */
    private void requestOptionList() {
        PacketWriter[] writers = new PacketWriter[1];
        writers[0] = new PacketWriter(3203);
        writers[0].writeString(stockCode);
        optionListRequest = new BatchRequest(writers);
        optionListRequest.setTag("OptionListNewActivity PROTOCOL_3203");
        registRequestListener(optionListRequest);
        sendRequest(optionListRequest);
        updateHeader();
    }

    /**
     * Requests rows 0 to 24 for one date. Because the tag marks it as a first page, the reply
     * replaces that group's rows instead of appending to them.
     */
    private void requestStockOptions(int date, int sortType, int sortOrder, int sortFlag) {
        PacketWriter[] writers = new PacketWriter[1];
        writers[0] = new PacketWriter(3202);
        writers[0].writeString(stockCode);
        writers[0].writeInt(date); // 日期
        writers[0].writeInt(0xB81085D7); // 排序信息
        writers[0].writeByte(sortType); // 排序类型
        writers[0].writeByte(sortOrder); // 排序方式
        writers[0].writeByte(sortFlag); // 排序类型标记
        writers[0].writeShort(0); // 起始位置
        writers[0].writeShort(MAX_CHILD_SIZE); // 每页股票数目
        childListRequest = new BatchRequest(writers);
        RequestTag tag = new RequestTag();
        tag.date = date;
        tag.firstPage = true;
        childListRequest.setTag(tag);
        registRequestListener(childListRequest);
        sendRequest(childListRequest);

        updateHeader();
    }

    /**
     * pageCount is the number of pages left after the first. For example, totalCount 60 gives
     * (60-1)/25 = 2 pages starting at 25 and 50, while totalCount 25 gives 0 and returns without
     * sending. All pages go in one batch tagged as non-first.
     */
    private void requestMorePages(int date, int sortType, int sortOrder, int sortFlag, int totalCount) {
        int pageCount = (totalCount - 1) / MAX_CHILD_SIZE;
        if (pageCount <= 0) {
            return;
        }
        PacketWriter[] writers = new PacketWriter[pageCount];
        for (int i = 0; i < pageCount; i++) {
            writers[i] = new PacketWriter(3202);
            writers[i].writeString(stockCode);
            writers[i].writeInt(date); // 日期
            writers[i].writeInt(0xB81085D7); // 排序信息
            writers[i].writeByte(sortType); // 排序类型
            writers[i].writeByte(sortOrder); // 排序方式
            writers[i].writeByte(sortFlag); // 排序类型标记
            // The offset starts one page later, so entry 0 begins right after the first page
            // already received.
            writers[i].writeShort((i + 1) * MAX_CHILD_SIZE); // 起始位置
            writers[i].writeShort(MAX_CHILD_SIZE); // 每页股票数目
        }
        childListRequest = new BatchRequest(writers);
        RequestTag tag = new RequestTag();
        tag.date = date;
        tag.firstPage = false;
        childListRequest.setTag(tag);
        registRequestListener(childListRequest);
        sendRequest(childListRequest);

        updateHeader();
    }

    /**
     * Message 222 is the list refresh tick. It requests the first page of every known date, then
     * clears any queued 222 and posts a single new one after refreshInterval, so ticks never pile
     * up.
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 222) {
                if (stockIds != null) {
                    for (int i = 0; i < stockIds.size(); i++) {
                        requestStockOptions(stockIds.get(i), sortType, sortOrder, sortFlag);
                    }
                }
                refreshHandler.removeMessages(222);
                refreshHandler.sendEmptyMessageDelayed(222, refreshInterval);
            }
        }
    };

    /**
     * Header child tags: 0 closes the screen, 2 refreshes, and 3 opens the search screen. Other
     * tags do nothing, but the click is still reported as handled. The cast expects an Integer
     * tag.
     */
    @Override
    public boolean OnChildClick(View v) {
        switch ((Integer) v.getTag()) {
            case 0:
                finish();
                break;
            case 2:
                refresh();
                break;
            case 3:
                Intent intent = new Intent(OptionListNewActivity.this, SearchStockScreen.class);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * Replies to every registered request arrive here. Any non-null packet stops the header
     * spinner before it is parsed.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        ResponsePacket responsePacket = (ResponsePacket) response;
        if (responsePacket == null) {
            return;
        }
        stopHeaderRefresh();
        ResponsePacket.Payload payload = responsePacket.getPayload();
        if (payload != null) {
            if (payload.protocol == 2939) {
                try {
                    byte[] rawData = payload.data;
                    if (rawData != null) {
                        PacketReader reader = new PacketReader(rawData);
                        String code = reader.readString();
                        String name = reader.readString();

                        // A reply for a code other than the current one is dropped before any
                        // field changes.
                        if (!code.equals(stockCode)) {
                            reader.close();
                            return;
                        }
                        stockCode = code;
                        stockName = name;

                        // The server name becomes the title only when createTitleObj left the
                        // title empty.
                        if (TextUtils.isEmpty(header.getTitleObj().title)) {
                            header.getTitleObj().title = stockName;
                            header.setTitle(stockName);
                        }
                        stockNameView.setText(stockName);
                        // A two-letter SH or SZ prefix is stripped for display, so "SH600000"
                        // shows as "600000". Other codes are shown whole.
                        if (stockCode.startsWith("SH") || stockCode.startsWith("SZ")) {
                            stockCodeView.setText(stockCode.substring(2));
                        } else {
                            stockCodeView.setText(stockCode);
                        }

                        int type = reader.readByte();
                        // This byte is the price decimals: prevSettlePrice holds them, and
                        // priceDecimal the previous close read below, as the 2940 branch uses them.
                        prevSettlePrice = reader.readByte();

                        // These reads only move the reader forward to the value that follows.
                        reader.readUnsignedShort();
                        int digit = reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        QuoteFormatter.decodeShiftedLong(reader.readInt());

                        // For example, type 17 with a nonzero newdigit uses that value, while type
                        // 1 keeps the first int whatever newdigit holds.
                        int newdigit = reader.readInt();
                        // 类型 7、8、17 在新值非 0 时使用新值
                        if (type == 7 || type == 8 || type == 17) {
                            if (newdigit != 0) {
                                digit = newdigit;
                            }
                        }
                        reader.close();

                        priceDecimal = digit;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (payload.protocol == 2940) {
                try {
                    byte[] rawData = payload.data;
                    if (rawData != null) {
                        PacketReader reader = new PacketReader(rawData);
                        reader.readByte();
                        // Only the int after the leading byte is kept as the price. The remaining
                        // eight ints are read past.
                        int price = reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.close();
                        latestPrice = price;

                        // The formatPlainNumber text goes to currentPriceView, the formatDiff text
                        // to the point view, and the formatPercentChange text to the percent view.
                        String percentText = QuoteFormatter.formatPlainNumber(latestPrice, prevSettlePrice);
                        String increaseText = QuoteFormatter.formatPercentChange(latestPrice, priceDecimal);
                        String priceText = QuoteFormatter.formatDiff(latestPrice, priceDecimal, prevSettlePrice);

                        currentPriceView.setText(percentText);
                        raiseDownPointView.setText(priceText);
                        raiseDownPercentView.setText(increaseText);
                        // Both themes take the text colour from diffColor on the raw price and
                        // priceDecimal.
                        if (AppConfig.getInstance().getLookFace() == LookFace.BLACK) {
                            int color = QuoteFormatter.diffColor(latestPrice, priceDecimal);
                            currentPriceView.setTextColor(color);
                            raiseDownPointView.setTextColor(color);
                            raiseDownPercentView.setTextColor(color);
                        } else {
                            int color = QuoteFormatter.diffColor(latestPrice, priceDecimal);
                            currentPriceView.setTextColor(color);
                            raiseDownPointView.setTextColor(color);
                            raiseDownPercentView.setTextColor(color);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (payload.protocol == 3203) {// 期权一级列表报文
                byte[] data = payload.data;
                if (data != null) {
                    PacketReader pa = new PacketReader(data);
                    int counts = pa.readUnsignedShort();
                    if (stockIds == null) {
                        stockIds = new ArrayList<Integer>();
                    } else {
                        stockIds.clear();
                    }
                    for (int i = 0; i < counts; i++) {
                        int id = pa.readInt();
                        stockIds.add(id);
                    }
                    pa.close();

                    optionListView.setGroupKeys(stockIds);

                    // An empty date list leaves the old childLists untouched. Otherwise every
                    // group gets a fresh empty list, the first date is fetched, and the tick timer
                    // restarts.
                    if (stockIds.size() > 0) {
                        childLists.clear();
                        for (int i = 0; i < stockIds.size(); i++) {
                            List<Stock3202Vo> chList = new ArrayList<Stock3202Vo>();
                            childLists.add(chList);
                        }

                        requestStockOptions(stockIds.get(0), sortType, sortOrder, sortFlag); // 获取第一组的数据
                        refreshHandler.removeMessages(222);
                        refreshHandler.sendEmptyMessageDelayed(222, refreshInterval);
                    }
                }
            } else if (payload.protocol == 3202) {// 期权二级列表
                byte[] data = payload.data;
                if (data != null) {
                    PacketReader pa = new PacketReader(data);
                    int date = pa.readInt();
                    int totalCount = pa.readUnsignedShort();
                    int currentSize = pa.readUnsignedShort();

                    List<Stock3202Vo> chList = new ArrayList<Stock3202Vo>();
                    for (int i = 0; i < currentSize; i++) {
                        Stock3202Vo stockVo = new Stock3202Vo();
                        stockVo.decode(pa, date);
                        chList.add(stockVo);
                    }
                    pa.close();

                    // Rows are decoded first. A reply whose request lacks a RequestTag is then
                    // discarded.
                    if (request.getTag() == null) {
                        return;
                    }
                    if (!(request.getTag() instanceof RequestTag)) {
                        return;
                    }
                    RequestTag tag = (RequestTag) request.getTag();
                    String logStr = "extra.date = " + tag.date + ";allCount = " + totalCount;

                    // Only a full first page asks for more. For example, 25 rows with a total of
                    // 60 requests two more pages, while a first page of 20 rows means the date is
                    // already complete.
                    if (tag.firstPage && currentSize == MAX_CHILD_SIZE && totalCount > currentSize) {
                        requestMorePages(tag.date, sortType, sortOrder, sortFlag, totalCount);
                    }

                    // The Integer in the list is unboxed, so dates are compared by value. The list
                    // view is updated only once the accumulated rows reach totalCount: for 60 rows
                    // it waits at 25 and 50 and updates at 60. A date not found among the groups
                    // drops its rows.
                    for (int i = 0; i < stockIds.size(); i++) {
                        if (stockIds.get(i) == tag.date) {
                            if (tag.firstPage) {
                                childLists.get(i).clear();
                            }
                            childLists.get(i).addAll(chList);
                            if (childLists.get(i).size() >= totalCount) {
                                optionListView.updateGroupStocks(tag.date, childLists.get(i));
                                logStr = "updateChildListByDate = " + tag.date + ";chListTmp.get(i).size = " + childLists.get(i).size();
                            }
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Restores the same values the fields start with.
     */
    private void resetSortParams() {
        sortType = 1;
        sortOrder = 1;
        sortFlag = 0;
    }

    /**
     * Request code 111 is the settings screen. Headers are reloaded whatever the resultCode, and
     * the sort is reset, so the next tick requests with the default sort.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 111) {
            loadOptionSettings();
            resetSortParams();
        }
    }

    /**
     * The settings button opens OptionSetting under request code 111. The middle strip opens the
     * underlying code with type -1.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting) {
            Intent intent = new Intent(OptionListNewActivity.this, OptionSetting.class);
            startActivityForResult(intent, 111);
        } else if (id == R.id.middle_layout) {
            Bundle bundle = new Bundle();
            bundle.putString("code", stockCode);
            bundle.putString("name", stockName);
            StockVo stock = new StockVo(stockName, stockCode, -1, false);
            StockNavigator.openStock(this, stock, bundle);
        }
    }

    /**
     * Replaces the quote auto request and re-sends 3203. The 3203 reply then restarts the group
     * fetch and the tick timer.
     */
    private void refresh() {
        requestPriceInfo();
        requestOptionList();
        updateHeader();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Removing message 222 stops the list polling while the screen is not visible. refresh in
     * onResume brings it back through the 3203 reply.
     */
    @Override
    protected void onPause() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(222);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(222);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(222);
        }
        super.onDestroy();
    }

    /**
     * Each theme sets fixed background and text colours, and the price views are recoloured from
     * diffColor. The rootView null check guards the whole block, on the premise that the other
     * quote views were found together with it.
     */
    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        if (face != null) {
            switch (face) {
                case BLACK:
                    if (header != null) {
                        header.refreshLookFace();
                    }
                    if (rootView != null) {
                        rootView.setBackgroundColor(0xff202022);
                        stockNameView.setTextColor(0xffd2d2d3);
                        stockCodeView.setTextColor(0xffd2d2d3);
                        headerIcon.setImageResource(R.drawable.hk_queue_more);
                        int color = QuoteFormatter.diffColor(latestPrice, priceDecimal);
                        currentPriceView.setTextColor(color);
                        raiseDownPointView.setTextColor(color);
                        raiseDownPercentView.setTextColor(color);

                        bottomBsLayout.setBackgroundResource(R.drawable.option_rengou_rengu_ll_black);
                        settingButton.setImageResource(R.drawable.set);
                    }
                    if (optionListView != null) {
                        optionListView.applyTheme(face);
                    }
                    break;
                case WHITE:
                    if (header != null) {
                        header.refreshLookFace();
                    }
                    if (rootView != null) {
                        rootView.setBackgroundColor(0xffeeeeee);
                        stockNameView.setTextColor(0xff333333);
                        stockCodeView.setTextColor(0xff333333);
                        headerIcon.setImageResource(R.drawable.arrow_right_hui);
                        int color = QuoteFormatter.diffColor(latestPrice, priceDecimal);
                        currentPriceView.setTextColor(color);
                        raiseDownPointView.setTextColor(color);
                        raiseDownPercentView.setTextColor(color);

                        bottomBsLayout.setBackgroundResource(R.drawable.option_rengou_rengu_ll_white);
                        settingButton.setImageResource(R.drawable.set_option);
                    }
                    if (optionListView != null) {
                        optionListView.applyTheme(face);
                    }
                    break;
            }
        }
    }

    /**
     * The header passed in here replaces the one looked up in init.
     */
    @Override
    public void getTitle(DzhHeader incomingTitle) {
        header = incomingTitle;
    }

    /**
     * The title comes from the BUNDLE_OPTION_TITLE extra when it is non-empty, and otherwise from
     * stockName. Style and enabled are set to fixed values.
     */
    @Override
    public void createTitleObj(Context mContext, TitleConfig title) {
        String mStockName = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mStockName = bundle.getString("BUNDLE_OPTION_TITLE");
        }

        title.title = TextUtils.isEmpty(mStockName) ? stockName : mStockName;
        title.style = 8744;
        title.enabled = false;
    }

}
