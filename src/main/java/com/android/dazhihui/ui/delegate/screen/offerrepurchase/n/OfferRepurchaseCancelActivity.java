/*
 * Shows a pull-up list of repurchase records that can be cancelled, and sends a cancel request for
 * the record the user confirms. init reads the intent title, builds the header and list, and loads
 * the parallel column name and key arrays, then sends the list query. handleResponse fills records
 * from the reply, and CancelAdapter renders each record with a send button. The button opens
 * showConfirmDialog, whose confirm button calls sendCancel; a successful cancel reply shows the
 * returned number and calls reload to query again. queryRequest and cancelRequest are kept so the
 * reply, timeout and exception callbacks can tell which request answered.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 撤单：查询记录列表并发送撤单请求
 */
public class OfferRepurchaseCancelActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private String title;// 名称
    private DzhHeader header;// 标题

    protected DzhRefreshListView refreshListView;
    private ListView listView; // 列表显示数据
    /**
     * Rows asked for per page: 20 at first, then 10 on each pull-up; reload and the header refresh
     * button set it back to 20.
     */
    public int pageSize = 20;
    /**
     * Holds the offset value from before the latest pull-up advanced it.
     */
    private int previousOffset;
    /**
     * Advances by pageSize on each pull-up while it is below totalCount; reload sets it to 20.
     */
    protected int offset = 0;
    /**
     * Read from field "1289" of each successful query reply; pull-up stops asking for data once
     * offset reaches it.
     */
    private int totalCount;  // 总条数


    /**
     * columnNames and columnKeys share indexes: columnNames[i] is the label shown for the value
     * stored under columnKeys[i].
     */
    private String[] columnNames;  // 列头显示指标
    private String[] columnKeys;// 列头显示key
    /**
     * Rows of the latest query reply; each maps every column key to its trimmed, formatted text.
     * It is created in readIntent so the adapter never sees null.
     */
    private ArrayList<Hashtable<String, String>> records;  // 记录集中显示的记录集合

    private CancelAdapter adapter;

    private LayoutInflater inflater;

    // 网络请求
    private TradeRequest queryRequest;
    /**
     * Both requests are kept only so a reply can be matched against them by identity in
     * handleResponse.
     */
    private TradeRequest cancelRequest;

    /**
     * Sets up pull-up loading and attaches CancelAdapter; refreshListView must already be found
     * before this runs.
     */
    private void initListView() {
        // 刷新时允许列表滚动
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // 仅支持上拉加载
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Example: after reload, offset is 20; with totalCount 35 a pull sets offset to 30
                // and queries, the next pull sets it to 40 and queries, and the pull after that
                // finds 40 >= 35 and only closes the indicator.
                if (offset < totalCount) { // 上拉加载时，如果查询偏移量小于总条数，则刷新
                    pageSize = 10;// 之后每次加载10条
                    previousOffset = offset;
                    offset = offset + pageSize;
                    queryList(true);     //刷新列表
                }
                else {
                    // 没有更多数据，稍后结束刷新状态
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete(true);
                        }
                    }, 100);
                }
            }
        });
        listView = (ListView) refreshListView.getRefreshableView();
        adapter = new CancelAdapter();
        listView.setAdapter(adapter);
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        // 表格初始化
        refreshListView = (DzhRefreshListView) findViewById(R.id.cardlist_listview);
        // 初始化控件
        initListView();
    }

    // 读取列头显示的key,要显示的列头文字
    private void loadColumns() {
        // Row 0 of the lookup result holds the display names and row 1 the matching keys.
        String[][] dicNameValues = StockRequestFields.lookupCodeLists(String.valueOf(12287));
        this.columnNames = dicNameValues[0];
        this.columnKeys = dicNameValues[1];
    }

    /**
     * Called after a successful cancel, so the list shows the records that remain.
     */
    private void reload() {
        records.clear();
        pageSize = 20;
        offset = pageSize;
        queryList(true);
    }

    // 读取从Activity传进来的对象
    private void readIntent() {
        // title stays null when there are no extras, and falls back to "" when the extra is
        // missing.
        Bundle parameters = this.getIntent().getExtras();
        if (parameters != null) {
            title = parameters.getString("title", "");
        }
        records = new ArrayList<Hashtable<String, String>>();
    }

    //点击标题栏按钮：返回或刷新当前界面（界面右上角）
    public boolean OnChildClick(View v) {
        // Tag 0 closes the screen and tag 3 clears the list and queries again; any other tag is
        // ignored, and false is always returned.
        int id = (Integer) v.getTag();
        if (id == 0) { // 返回
            finish();
        }
        else if (id == 3) { // 刷新
            // Unlike reload, this path leaves offset where it was.
            records.clear();
            adapter.notifyDataSetChanged();
            pageSize = 20;
            queryList(true);
        }
        return false;
    }

    public void getTitle(DzhHeader mheader) {
        this.header = mheader;
    }

    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.title = title;
        titleConfig.style = 8232;
        titleConfig.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
        titleConfig.listener = this;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        header.refreshLookFace();
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The refresh indicator is closed for every reply, including cancel replies.
        refreshListView.onRefreshComplete(true);
        TradeResponse2 mTradeResponse = (TradeResponse2) response;
        CryptoPacket cryptoPacket = mTradeResponse.getTradePack();
        // The payload is parsed only when the connection check passes; otherwise the reply is
        // dropped.
        if (CryptoPacket.checkConnected(cryptoPacket, this)) {
            TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
            if (request == queryRequest) {
                // On a failed query the server message is shown and the current records are left
                // untouched.
                if (!packet.isSuccess()) {
                    promptTrade(packet.getMessage());
                    return;
                }
                this.totalCount = packet.getInt("1289");
                int count = packet.getRowCount();
                // With zero rows the list is emptied and the empty-state background is shown.
                if (count == 0) {
                    records.clear();
                    adapter.notifyDataSetChanged();
                    listView.setBackgroundResource(R.drawable.norecord);
                    return;
                }
                // Each successful reply replaces the whole list. Every cell is read with "" as the
                // default, trimmed, then formatted for its key.
                records.clear();
                for (int i = 0; i < count; i++) {
                    Hashtable<String, String> value = new Hashtable<String, String>();
                    for (int j = 0; j < columnKeys.length; j++) {
                        String content = packet.getString(i, columnKeys[j], "").trim();
                        content = TradeUtils.formatValue(columnKeys[j], content);
                        value.put(columnKeys[j], content);
                    }
                    records.add(value);
                    adapter.notifyDataSetChanged();
                }
            }
            else if (request == cancelRequest) {
                if (!packet.isSuccess()) {
                    promptTrade(packet.getMessage());
                    return;
                }
                // The success message carries the entrustment number from row 0 under key "1208";
                // reload then re-queries the list.
                promptTrade("赎回成功,委托编号为:" + packet.getString(0, "1208", ""));
                reload();
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // Only the query request owns the refresh indicator, so a cancel timeout leaves it alone.
        if (request == queryRequest) {
            refreshListView.onRefreshComplete(true);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // readIntent must run before initViews, because the adapter reads records. loadColumns
        // must run before queryList, so columnKeys is set when the reply arrives.
        setContentView(R.layout.offerrepurchase_cancel_layout);
        readIntent();
        initViews();
        loadColumns();
        queryList(true);
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        if (request == queryRequest) {
            refreshListView.onRefreshComplete(true);
        }
    }

    private void queryList(boolean fullview) { // 查询记录列表
        // The query packet is built from function number 12286 with no fields set, then wrapped as
        // a single encrypted packet.
        TradePacket in = TradeUtils.createPacket(String.valueOf(12286));
        CryptoPacket inCrypto = new CryptoPacket(in.toBytes());
        CryptoPacket[] outCrypto = {inCrypto};
        queryRequest = new TradeRequest(outCrypto);
        // The listener is registered before sending, so the reply reaches handleResponse.
        registRequestListener(queryRequest);
        sendRequest(queryRequest, fullview);
    }


    // 撤单提示弹窗
    private void showConfirmDialog(final Hashtable<String, String> values) {
        // The dialog lists every column label with its value, passed through formatValue again.
        DialogModel dialogModel = DialogModel.create();
        for (int i = 0; i < this.columnKeys.length; i++) {
            String dataName = this.columnNames[i] + ":";
            String content = TradeUtils.formatValue(columnKeys[i], values.get(columnKeys[i]));
            dialogModel.add(dataName, content);
        }

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("撤单");
        dialog.setListData(dialogModel.getTableList());
        dialog.setContentText("你确认吗？");
        // Only the confirm button leads to sendCancel; the cancel button has no listener and just
        // closes the dialog.
        dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                sendCancel(values);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(this);
    }

    //发送撤单请求
    private void sendCancel(Hashtable<String, String> values) {
        // The cancel request identifies the record by its values under keys "1042" and "1800",
        // copied into the packet under the same keys.
        String date = Functions.safeString(values.get("1042"));
        String entrust = Functions.safeString(values.get("1800"));

        TradePacket pack = TradeUtils.createPacket(String.valueOf(12288));
        pack.setValue("1042", date);
        pack.setValue("1800", entrust);

        CryptoPacket inCrypto = new CryptoPacket(pack.toBytes());
        CryptoPacket[] outCrypto = {inCrypto};
        cancelRequest = new TradeRequest(outCrypto);
        registRequestListener(cancelRequest);
        sendRequest(cancelRequest, true);
    }


    //ListView实体
    class CancelViewHolder {
        /**
         * The show layouts hold the first four columns and the gone layouts hold the rest; each is
         * split between an even-index and an odd-index column.
         */
        LinearLayout showLayout, showLayout1, showLayout2, goneLayout, goneLayout1, goneLayout2;
        Button sendButton;
        TextView titleView, nameViews[], sourceViews[];
        ImageView arrowView;
        /**
         * Expansion state belongs to the row view, not to a record, so it moves with the view when
         * the list recycles it.
         */
        boolean expanded;
    }

    class CancelAdapter extends BaseAdapter {

        /**
         * Both fields are overwritten on every getView call and only stay valid for the row being
         * bound.
         */
        CancelViewHolder holder;
        CancelArrowListener arrowListener;

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled view already carries its holder in the default tag and its arrow listener
            // in the tag keyed by the arrow view's id.
            if (convertView != null) {
                holder = (CancelViewHolder) convertView.getTag();
                arrowListener = (CancelArrowListener) convertView.getTag(holder.arrowView.getId());
            }
            else {
                convertView = inflater.inflate(R.layout.offerrepurchase_cancel_item, null);
                holder = new CancelViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
                //两个固定显示的布局模块（默认显示前4个，当数据过多的时候需要显示更多内容即隐藏布局显示出来）
                holder.showLayout = (LinearLayout) convertView.findViewById(R.id.ll_show);      //包裹两端固定显示布局
                holder.showLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_show1);  //偶数项
                holder.showLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_show2);  //奇数项

                //隐藏布局模块
                holder.goneLayout = (LinearLayout) convertView.findViewById(R.id.ll_gone);      //可隐藏显示布局
                holder.goneLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_gone1);  //偶数项
                holder.goneLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_gone2);   //奇数项

                holder.sendButton = (Button) convertView.findViewById(R.id.send_btn);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv);

                // One name/value view per column. Example with 7 columns: 0 and 2 go to
                // showLayout1, 1 and 3 to showLayout2, 4 and 6 to goneLayout1, and 5 to
                // goneLayout2.
                View[] look = new View[columnNames.length];
                holder.nameViews = new TextView[columnNames.length];
                holder.sourceViews = new TextView[columnNames.length];

                for (int j = 0; j < look.length; j++) {
                    look[j] = inflater.inflate(R.layout.info_query_item, null);
                    holder.nameViews[j] = (TextView) look[j].findViewById(R.id.tv_name);
                    holder.sourceViews[j] = (TextView) look[j].findViewById(R.id.tv_source);
                    if (j < 4) {  //默认显示前四个
                        if (j % 2 == 0) {    //偶数项
                            holder.showLayout1.addView(look[j]);
                        }
                        else {   //奇数项
                            holder.showLayout2.addView(look[j]);
                        }
                    }
                    else {  //其余项
                        if (j % 2 == 0) {    //偶数项
                            holder.goneLayout1.addView(look[j]);
                        }
                        else {   //奇数项
                            holder.goneLayout2.addView(look[j]);
                        }
                    }
                }

                // With four or fewer columns the gone layouts stay empty, so the arrow is hidden.
                if (columnNames.length < 5) {
                    holder.arrowView.setVisibility(View.GONE);
                }
                else {
                    holder.arrowView.setVisibility(View.VISIBLE);
                }

                // One listener is created per row view. It is attached to the arrow and to both
                // layouts, so a tap on any of them toggles the row.
                arrowListener = new CancelArrowListener();

                holder.arrowView.setOnClickListener(arrowListener);
                holder.showLayout.setOnClickListener(arrowListener);
                holder.goneLayout.setOnClickListener(arrowListener);
                convertView.setTag(holder.arrowView.getId(), arrowListener);
                convertView.setTag(holder);
            }

            // Visibility is set again from holder.expanded on each bind, because a recycled view
            // keeps its earlier state.
            if (holder.expanded) {
                holder.arrowView.setImageResource(R.drawable.list_arrow_up_selector);
                holder.goneLayout.setVisibility(View.VISIBLE);
            }
            else {
                holder.arrowView.setImageResource(R.drawable.list_arrow_down_selector);
                holder.goneLayout.setVisibility(View.GONE);
            }
            final Hashtable<String, String> record = records.get(position);
            // The row title joins the values under keys "1037" and "1036" with a space.
            holder.titleView.setText(record.get("1037") + " " + record.get("1036"));
            // k counts the slots filled so far. Because the title columns are skipped, later
            // values shift left into lower slots, and the last slots stay hidden. Example: keys
            // [1037, 1036, A, B] put A in slot 0 and B in slot 1, and hide slots 2 and 3.
            int k = 0;
            for (int j = 0; j < columnNames.length; j++) {
                holder.nameViews[j].setVisibility(View.GONE);
                holder.sourceViews[j].setVisibility(View.GONE);

                // isEmpty on a non-empty literal is false, so this holds exactly when
                // columnKeys[j] is "1037" or "1036", and those columns are not repeated in the
                // body.
                if (!(TextUtils.isEmpty("1037") || !"1037".equals(columnKeys[j])) || !(TextUtils.isEmpty("1036") || !"1036".equals(columnKeys[j]))) {

                }
                else {
                    if (k < columnNames.length) {
                        holder.nameViews[k].setVisibility(View.VISIBLE);
                        holder.sourceViews[k].setVisibility(View.VISIBLE);

                        holder.nameViews[k].setText(columnNames[j] + "：");

                        String value = Functions.safeString(TradeUtils.formatValue(columnKeys[j], record.get(columnKeys[j])));

                        // A blank value is shown as "--" so the row never shows an empty cell.
                        if (value.trim().equals("")) {
                            value = "--";
                        }
                        holder.sourceViews[k].setText(value);
                    }
                    k++;
                }
            }

            // A new listener is set on each bind, so the button confirms the record now bound to
            // this view, not the one it showed before recycling.
            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(record);
                }
            });


            // The listener is pointed at the current holder on every bind; onClick uses only the
            // holder, and position is just stored.
            arrowListener.position = position;
            arrowListener.holder = holder;

            return convertView;
        }
    }

    //点击时展开或收起列表项的隐藏布局
    class CancelArrowListener implements View.OnClickListener {
        int position;
        CancelViewHolder holder;

        @Override
        public void onClick(View view) {
            if (holder.expanded) {
                holder.goneLayout.setVisibility(View.GONE);
                holder.arrowView.setImageResource(R.drawable.list_arrow_down_selector);
                holder.expanded = false;
            }
            else {
                holder.goneLayout.setVisibility(View.VISIBLE);
                holder.arrowView.setImageResource(R.drawable.list_arrow_up_selector);
                holder.expanded = true;
            }
        }
    }

}
