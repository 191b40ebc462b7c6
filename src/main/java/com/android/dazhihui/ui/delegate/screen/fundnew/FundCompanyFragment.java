/*
 * Shows a paged list of fund accounts fetched from the trade server, with pull-from-end to load
 * the next page. onCreateView binds views, wires the pull listener and list view, then sends the
 * first request; show() resets paging and sends a reload. requestData packs offset and pageSize
 * into a trade packet, and handleResponse parses the reply rows into FundAccount beans, appending
 * them to items or replacing items on a reload, before the adapter redraws. Paging state (offset,
 * pageSize, requestEnd, totalCount, hasMore) is shared between the pull listener, show and
 * handleResponse.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class FundCompanyFragment extends DelegateFragment {
    private DzhRefreshListView refreshView;
    private ImageView emptyView;
    private List<FundAccount> items = new ArrayList<FundAccount>();
    private FundAccountAdapter adapter;
    private LayoutInflater inflater;
    public View rootView;
    private ListView listView;
    /**
     * Set only when the server reports no total: true when the last page came back full.
     */
    private boolean hasMore;
    public String[] columnTitles;
    public String[] columnKeys;

    public int pageSize = 20;
    /**
     * offset is the first row of the next request and requestEnd the row after its last; e.g. 0
     * and 20 at start, then 20 and 30 after one pull.
     */
    private int offset = 0;

    /**
     * Stays -1 until a response fills it from field 1289; a reply value of -1 switches paging to
     * hasMore.
     */
    protected int totalCount = -1;

    private TradeRequest request;
    private int requestEnd = pageSize;

    private void bindViews() {
        refreshView = (DzhRefreshListView) rootView.findViewById(R.id.listView);
        emptyView = (ImageView) rootView.findViewById(R.id.norecordIv);
    }

    private void initData() {
        inflater = LayoutInflater.from(getActivity());
        adapter = new FundAccountAdapter();
        listView.setAdapter(adapter);

        // columns[0] supplies titles and columns[1] keys; handleResponse walks both with
        // columnKeys.length, so the title array must be at least that long.
        String[][] columns = StockRequestFields.lookupCodeLists("11927");
        columnTitles = columns[0];
        columnKeys = columns[1];

        // The initial load runs with isTag false, so rows are appended to the still-empty items.
        requestData(false);
    }

    private void setupListeners() {
        refreshView.setScrollingWhileRefreshingEnabled(true);
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshBase) {
                // totalCount of -1 means the server sent no total, so paging relies on hasMore
                if (totalCount == -1) {
                    // Later pages use pageSize 10: with requestEnd 20 this sets offset 20 and
                    // requestEnd 30, then asks for rows 20 to 29.
                    if (hasMore) {
                        pageSize = 10;
                        offset = requestEnd;
                        requestEnd += pageSize;
                        requestData(false);
                    } else {
                        // 刷新完成
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshView.onRefreshComplete(true);
                            }
                        }, 100);
                    }
                } else {
                    // With a known total, loading continues while requestEnd is below it; e.g. a
                    // total of 35 allows the pull that moves requestEnd from 30 to 40, after which
                    // 40 < 35 fails and pulls only complete.
                    if (requestEnd < totalCount) {
                        pageSize = 10;
                        offset = requestEnd;
                        requestEnd += pageSize;
                        requestData(false);
                    } else {
                        // 刷新完成
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshView.onRefreshComplete(true);
                            }
                        }, 100);
                    }
                }
            }
        });

        // listView is assigned here and initData needs it for setAdapter, so onCreateView must
        // call setupListeners before initData.
        listView = (ListView) refreshView.getRefreshableView();
        listView.setDividerHeight(20);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void requestData(boolean isTag) {
        // Without a login nothing is sent, so no response arrives to complete a pending pull.
        if (!TradeUtils.isLoggedIn()) return;
        TradePacket tp = TradeUtils.createPacket(String.valueOf(11926));
        tp.putInt("1206", offset);
        tp.putInt("1277", pageSize);
        tp.putString("1972", "");
        CryptoPacket[] rpacks = new CryptoPacket[]{new CryptoPacket(tp.build())};
        request = new TradeRequest(rpacks);
        // The tag carries isTag to handleResponse, which casts it back to boolean to tell a reload
        // from an append.
        request.setTag(isTag);
        registRequestListener(request);
        sendRequest(request, true);
    }

    @Override
    public void readArguments() {
        Bundle bd = getArguments();
        if (bd != null) {
            int category = bd.getInt("category", 0);
            boolean isNeedJump = bd.getBoolean("isNeedJump", false);
            String stockCode6225 = bd.getString("str6225", "");
        }
    }

    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        super.handleResponse(aRequest, aResponse);
        // The pull indicator is closed on every response, including null replies and replies to
        // other requests.
        refreshView.onRefreshComplete(true);
        if (aResponse == null) return;
        // Only the reply to the latest request is processed; a reply to an earlier, replaced
        // request is ignored.
        if (aRequest == request) {
            CryptoPacket rList = ((TradeResponse2) aResponse).getTradePack();
            if (CryptoPacket.checkConnected(rList, getActivity())) {
                TradePacket tp = TradePacket.parse(rList.getPayload());
                if (!tp.isSuccess()) {
                    this.showToast(tp.getMessage());
                    // A failed reply shows the server message and hides the list, leaving items
                    // unchanged.
                    refreshView.setVisibility(View.GONE);
                    return;
                }

                int count = tp.getRowCount();

                totalCount = tp.getInt("1289");
                if (totalCount == -1) {
                    // A full page means more may follow: 20 rows on the first request or 10 on a
                    // later one sets hasMore, and fewer clears it.
                    if (count == pageSize)
                        hasMore = true;
                    else
                        hasMore = false;
                }

                // An empty page hides the list when nothing was loaded before or on a reload, and
                // the return skips clearing items on a reload.
                if (count == 0 && (items.isEmpty() || (boolean) aRequest.getTag())) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshView.setVisibility(View.GONE);
                    return;
                } else {
                    // An empty page while appending to existing items lands here, adds nothing and
                    // keeps the list shown.
                    emptyView.setVisibility(View.GONE);
                    refreshView.setVisibility(View.VISIBLE);
                }

                List<FundAccount> list = new ArrayList<>();
                for (int i = 0; i < count; ++i) {
                    FundAccount bean = new FundAccount();
                    bean.openDate = Functions.formatValue(tp.getString(i, "1288").trim());
                    String fundNumber = Functions.formatValue(tp.getString(i, "1114").trim());
                    // A blank account number is shown as "--".
                    if (fundNumber.equals("")) fundNumber = "--";
                    bean.fundAccount = fundNumber;
                    bean.name = Functions.formatValue(tp.getString(i, "1089").trim());
                    bean.code = Functions.formatValue(tp.getString(i, "1115").trim());
                    bean.status = Functions.formatValue(tp.getString(i, "1043").trim());
                    bean.values = new String[columnKeys.length];
                    for (int j = 0; j < columnKeys.length; ++j) {
                        // Each extra column becomes its title, five spaces and the raw reply value
                        // for that row.
                        bean.values[j] = columnTitles[j] + "     "
                                + tp.getString(i, columnKeys[j]);
                    }
                    list.add(bean);
                }
                // On a reload the list scrolls to the top and old rows are dropped before the new
                // page is added.
                if ((boolean) aRequest.getTag()) {
                    listView.setSelection(0);
                    items.clear();
                }
                if (list.size() > 0) {
                    items.addAll(list);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest aRequest) {
        super.handleTimeout(aRequest);
        // Timeouts close the pull indicator so the user can pull again.
        refreshView.onRefreshComplete(true);
    }

    @Override
    public void netException(NetRequest aRequest, Exception aException) {
        super.netException(aRequest, aException);
        // Network errors likewise close the pull indicator.
        refreshView.onRefreshComplete(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fund_company_layout, container, false);

        bindViews();
        setupListeners();
        initData();

        return rootView;
    }

    /**
     * Each show reloads with isTag true, replacing items, and resets offset, pageSize and
     * requestEnd so the reload asks for the first page again.
     */
    @Override
    public void show() {
        // Restores the first-page values that the pull listener later advances from.
        pageSize = 20;
        offset = 0;
        requestEnd = pageSize;
        requestData(true);
    }

    class FundAccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated and its holder stored in the tag only when
            // convertView is null; otherwise the holder is read back from the tag.
            FundAccountViewHolder holder = null;
            if (convertView == null) {
                holder = new FundAccountViewHolder();
                convertView = inflater.inflate(R.layout.fund_account_item,
                        null);

                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.codeView = (TextView) convertView.findViewById(R.id.code);
                holder.openDateView = (TextView) convertView.findViewById(R.id.open_date);
                holder.gotoDetailView = (ImageView) convertView.findViewById(R.id.goto_detail);
                holder.fundAccountView = (TextView) convertView.findViewById(R.id.fund_account);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (FundAccountViewHolder) convertView.getTag();
            }

            FundAccount bean = items.get(position);
            holder.nameView.setText(bean.name);
            holder.codeView.setText(bean.code);
            holder.fundAccountView.setText(bean.fundAccount);
            holder.openDateView.setText(bean.openDate);
            holder.statusView.setText(bean.status);
            // The detail arrow is hidden on every row.
            holder.gotoDetailView.setVisibility(View.GONE);

            return convertView;
        }
    }

    class FundAccountViewHolder {
        TextView nameView;
        TextView codeView;
        TextView statusView;
        TextView openDateView;
        TextView fundAccountView;
        ImageView gotoDetailView;
    }

    /**
     * One parsed reply row; values holds the formatted extra columns built in handleResponse.
     */
    class FundAccount {
        String name;
        String code;
        String openDate;
        String status;
        String fundAccount;
        String[] values;
    }

}
