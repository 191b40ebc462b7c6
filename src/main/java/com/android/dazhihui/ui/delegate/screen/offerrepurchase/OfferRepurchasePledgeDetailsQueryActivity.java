/*
 * Shows the rows of a trade query as cards in a list that loads more on pull-up, with a header
 * whose back tap closes the screen. init reads the title, builds the header, list and adapter,
 * loads the column set with keys 1036 and 1037 removed, then sends the query. handleResponse turns
 * each returned row into a Hashtable, appends it to records and refreshes the adapter, which draws
 * one card per row. A pull-up sends the query again only while currentOffset is below the
 * totalCount from the last reply. The column arrays, records and the current request are shared by
 * all these steps.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 质押明细查询
 */
public class OfferRepurchasePledgeDetailsQueryActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private String title;
    private DzhHeader header;
    private LayoutInflater inflater;
    protected DzhRefreshListView refreshListView;
    private ListView listView;

    private String[] columnTitles;// 字段名称
    private String[] columnKeys;// 字段代码

    private OfferRepurchasePledgeDetailsQueryActivity.RecordAdapter adapter;

    private ArrayList<Hashtable<String, String>> records;

    private TradeRequest request;

    /**
     * Starts at 20 and becomes 10 from the first pull-up on, which is the step added to
     * currentOffset.
     */
    public int pageSize = 20;

    protected int currentOffset = 0;

    /**
     * Holds the offset from before the latest pull-up step. It is written here but not read in
     * this class.
     */
    private int previousOffset;

    /**
     * Set from field 1289 of each successful reply and stays 0 until then, so a pull-up before any
     * reply only ends the refresh.
     */
    private int totalCount;

    /**
     * The order matters: records must exist before the adapter counts rows, and the column arrays
     * must be loaded before any card is drawn or any reply is stored.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_cancel_layout);
        initData();
        initViews();
        loadColumnConfig();
        requestData(true);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        inflater = LayoutInflater.from(this);

        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        refreshListView = (DzhRefreshListView) findViewById(R.id.cardlist_listview);
        initRefreshList();

    }


    /**
     * 初始化刷新
     */
    private void initRefreshList() {
        refreshListView.setScrollingWhileRefreshingEnabled(true);// 刷新时允许滚动
        // 仅支持上拉加载
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 设置刷新的监听器
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with currentOffset 0 and totalCount 25, pageSize becomes 10,
                // previousOffset 0, currentOffset 10, and the query is sent again. Rows from the
                // reply are appended to the existing records.
                if (currentOffset < totalCount) {
                    pageSize = 10;
                    previousOffset = currentOffset;
                    currentOffset += pageSize;
                    requestData(true);
                } else {
                    // When no rows remain, the pull indicator is reset after a 100 ms delay
                    // instead of inside this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete(true);
                        }
                    }, 100);
                }
            }
        });
        listView = refreshListView.getRefreshableView();
        adapter = new OfferRepurchasePledgeDetailsQueryActivity.RecordAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 加载列的配置
     */
    private void loadColumnConfig() {
        String[][] columns = StockRequestFields.lookupCodeLists(String.valueOf(22033)
        );
        // Row 0 of the looked-up table holds the display titles and row 1 the matching field keys,
        // so index i in one array pairs with index i in the other.
        columnTitles = columns[0];
        columnKeys = columns[1];

        // These two keys are shown together in each card's title line, so they are removed from
        // the name/value grid.
        removeColumn("1036");
        removeColumn("1037");
    }

    /**
     * 删除列
     */
    private void removeColumn(String columnKey) {
        // Does nothing when the columns were never loaded or when the key is not present.
        if (columnTitles == null || columnKeys == null)
            return;
        int index = -1;
        for (int i = 0; i < columnKeys.length; i++) {
            if (columnKeys[i].equals(columnKey)) {
                index = i;
                break;
            }
        }
        if (index == -1)
            return;
        List<String> tmpTitles = new ArrayList<String>();
        for (String c : columnTitles) {
            tmpTitles.add(c);
        }
        List<String> tmpKeys = new ArrayList<String>();
        for (String c : columnKeys) {
            tmpKeys.add(c);
        }
        // Removing the same index from both lists keeps titles and keys paired. Example: keys [a,
        // 1036, b] gives index 1 and leaves [a, b]. Only the first match is removed.
        tmpTitles.remove(index);
        tmpKeys.remove(index);
        columnTitles = tmpTitles.toArray(new String[tmpTitles.size()]);
        columnKeys = tmpKeys.toArray(new String[tmpKeys.size()]);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The title is "" when the extra is missing, and stays null when the intent has no
            // extras at all.
            title = bundle.getString("name_Mark", "");
        }

        records = new ArrayList<Hashtable<String, String>>();
    }

    @Override
    public boolean OnChildClick(View view) {
        // Only the header item tagged 0 closes the screen. Other taps, including the refresh icon,
        // do nothing here.
        if ((Integer) view.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }

    class RecordAdapter extends BaseAdapter {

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

        /**
         * A new card holds one name/value pair per column, with even indexes in the left layout
         * and odd ones in the right. Example: 5 columns put 0, 2 and 4 on the left and 1 and 3 on
         * the right. A recycled card reuses these views, so this depends on the column count
         * staying the same after the first card is built.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OfferRepurchasePledgeDetailsQueryActivity.ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.offerrepurchase_cancel_item, null);
                holder = new OfferRepurchasePledgeDetailsQueryActivity.ViewHolder();
                holder.titleView = convertView.findViewById(R.id.title_tv);
                holder.leftLayout = convertView.findViewById(R.id.ll_show1);
                holder.rightLayout = convertView.findViewById(R.id.ll_show2);
                holder.sendButton = convertView.findViewById(R.id.send_btn);
                holder.titleView.setGravity(Gravity.LEFT);
                holder.sendButton.setVisibility(View.GONE);
                int count = columnTitles.length;
                View[] view = new View[count];
                holder.nameViews = new TextView[count];
                holder.sourceViews = new TextView[count];
                for (int i = 0; i < count; i++) {
                    view[i] = inflater.inflate(R.layout.info_query_item, null);
                    holder.nameViews[i] = view[i].findViewById(R.id.tv_name);
                    holder.sourceViews[i] = view[i].findViewById(R.id.tv_source);
                    if (i % 2 == 0) {
                        holder.leftLayout.addView(view[i]);
                    } else {
                        holder.rightLayout.addView(view[i]);
                    }
                }
                convertView.setTag(holder);
            } else {
                holder = (OfferRepurchasePledgeDetailsQueryActivity.ViewHolder) convertView.getTag();
            }

            Hashtable<String, String> content = records.get(position);
            // 处理标题
            holder.titleView.setGravity(Gravity.LEFT);
            // The title is the 1037 value, then a space, then the 1036 value. handleResponse
            // stores both keys for every row.
            holder.titleView.setText(content.get("1037") + " " + content.get("1036"));
            for (int k = 0; k < columnTitles.length; k++) {
                holder.nameViews[k].setText(columnTitles[k] + "：");
                holder.sourceViews[k].setText(content.get(columnKeys[k]));
            }
            return convertView;
        }
    }

    /**
     * Caches a card's views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView titleView;
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        TextView[] nameViews;
        TextView[] sourceViews;
        Button sendButton;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig cfg) {
        cfg.title = title;
        cfg.style = 8232;
        // A refresh icon is shown on the right, but OnChildClick gives it no action.
        cfg.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
        cfg.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void netException(NetRequest errRequest, Exception error) {
        super.netException(errRequest, error);
        // Only a failure of the current query stops the pull indicator, so failures of other
        // requests leave it running.
        if (errRequest == request)
            refreshListView.onRefreshComplete(true);
    }

    @Override
    public void handleResponse(NetRequest response, NetResponse result) {
        super.handleResponse(response, result);
        // The indicator stops for every response, before the check that the response belongs to
        // the current query.
        refreshListView.onRefreshComplete(true);
        CryptoPacket trade = ((TradeResponse2) result).getTradePack();
        if (CryptoPacket.checkConnected(trade, this)) {
            if (response == request) {
                TradePacket tpacket = TradePacket.parse(trade.getPayload());
                // On a failed reply the message is shown and the rows already in the list stay
                // unchanged.
                if (!tpacket.isSuccess()) {
                    promptTrade(tpacket.getMessage());
                    return;
                }
                totalCount = tpacket.getInt("1289");
                int count = tpacket.getRowCount();
                // An empty page sets the no-record background but keeps any rows loaded earlier.
                if (count == 0) {
                    // 无数据时显示空记录背景
                    listView.setBackgroundResource(R.drawable.norecord);
                    return;
                }
                listView.setBackgroundColor(getResources().getColor(R.color.white));
                Hashtable<String, String> oldData;
                for (int i = 0; i < count; i++) {
                    oldData = new Hashtable<String, String>();// 每条记录单独保存
                    for (int j = 0; j < columnTitles.length; j++) {
                        // Values are stored under the configured keys after formatting and
                        // trimming, so the adapter reads them with the same keys.
                        oldData.put(columnKeys[j], Functions.formatValue(tpacket.getString(i, columnKeys[j])).trim());
                    }
                    // 1036 and 1037 were removed from columnKeys, so they are fetched here by name
                    // to fill the card title.
                    oldData.put("1036", Functions.formatValue(tpacket.getString(i, "1036")).trim());
                    oldData.put("1037", Functions.formatValue(tpacket.getString(i, "1037")).trim());
                    records.add(oldData);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest response) {
        super.handleTimeout(response);
        if (response == request) {
            refreshListView.onRefreshComplete(true);
        }
    }

    /**
     * The new request is kept in the field so that response, timeout and error callbacks can match
     * it by identity. It is registered for callbacks before it is sent, and the packet it sends
     * carries no offset.
     */
    private void requestData(boolean isWaiting) {
        //质押明细查询
        TradePacket tp = TradeUtils.createPacket(String.valueOf(12210));
        CryptoPacket[] pack = new CryptoPacket[1];
        pack[0] = new CryptoPacket(tp.toBytes());
        request = new TradeRequest(pack);
        registRequestListener(request);
        sendRequest(request, isWaiting);
    }

}
