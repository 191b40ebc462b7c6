/*
 * Pages through a list of financial products fetched with trade packet 12604 and shows them in a
 * pull-to-load list. onCreateView binds the views, sets up pull-from-end loading, attaches the
 * adapter and requests 20 records from index 0. Each later pull asks for 10 more records starting
 * at requestCount. It does so while requestCount is below the server total from field 1289; when
 * that total is -1, it does so while the previous page came back full. Replies are parsed by
 * FinancialProductParser and appended to productList, which ProductAdapter renders. Timeouts and
 * network errors roll requestCount back so that the next pull repeats the failed page.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.financial.parser.FinancialProductParser;
import com.android.dazhihui.ui.delegate.screen.financial.model.FinancialProductInfo;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FinancialProductQuery extends DelegateFragment {
    private ProductAdapter adapter;
    private ImageView noRecordImage;
    private View rootView;
    private ListView listView;
    /**
     * Consulted only while totalCount is -1. It is set from whether the last reply filled its
     * page.
     */
    private boolean hasMore;
    private DzhRefreshListView refreshListView;
    /**
     * Only ever appended to, never cleared here, so every loaded page stays in the list.
     */
    private List<FinancialProductInfo> productList = new ArrayList<>();
    private TradeRequest request;
    private LayoutInflater inflater;
    /**
     * Stays at 20 for the first load and becomes 10 from the first pull on.
     */
    public int pageSize = 20;
    /**
     * startIndex is the index sent in field 1206. requestCount is the exclusive end of the records
     * requested so far. For example, the first load covers 0 to 20, the first pull sets startIndex
     * 20 and requestCount 30, and the next pull sets 30 and 40.
     */
    private int startIndex = 0;
    /**
     * Starts at 0 and is overwritten from field 1289 by every successful reply. Before any reply,
     * requestCount 20 is not below 0, so a pull loads nothing.
     */
    protected int totalCount = 0;
    private int requestCount = 20;

    private void bindViews() {
        refreshListView = rootView.findViewById(R.id.listView);
        noRecordImage = rootView.findViewById(R.id.norecordIv);
        noRecordImage = rootView.findViewById(R.id.norecordIv);
    }

    private void initRefreshListView() {
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // PULL_FROM_END means only pulling at the bottom triggers a load; this list never reloads
        // from the top.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A total of -1 means the count is unknown, so hasMore, set from the last page
                // size, decides whether another page is requested.
                if (totalCount == -1) {
                    if (hasMore) {
                        pageSize = 10;
                        startIndex = requestCount;
                        requestCount = requestCount + pageSize;
                        requestProducts(false);
                    } else {
                        // With nothing left to load, the refresh indicator is completed from a
                        // Handler post 100 ms later rather than inside onRefresh itself.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshListView.onRefreshComplete(true);
                            }
                        }, 100);
                    }
                } else {
                    // For example, with totalCount 35 and requestCount 30, this loads from index
                    // 30 with size 10 and sets requestCount to 40. The next pull finds 40 not
                    // below 35 and only completes the refresh.
                    if (requestCount < totalCount) {
                        pageSize = 10;
                        startIndex = requestCount;
                        requestCount = requestCount + pageSize;
                        requestProducts(false);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshListView.onRefreshComplete(true);
                            }
                        }, 100);
                    }
                }
            }
        });
        listView = refreshListView.getRefreshableView();
    }

    private void initAdapter() {
        // The inflater must be set before the adapter renders rows, and listView must already come
        // from initRefreshListView.
        inflater = LayoutInflater.from(getContext());
        adapter = new ProductAdapter();
        listView.setAdapter(adapter);
        requestProducts(false);
    }

    private void requestProducts(boolean isShowDialog) {
        // When not logged in, no request is sent, so no reply callback follows for this call.
        if (!TradeUtils.isLoggedIn())
            return;
        TradePacket pkt = TradeUtils.createPacket("12604");
        pkt.setInt("1206", startIndex); // 开始索引，要翻页就必须填这里
        pkt.setInt("1277", pageSize); // 允许翻页的请求记录数
        pkt.setString("2315", "2");
        CryptoPacket[] cryptoPackets = {new CryptoPacket(pkt.toBytes())};
        // Each call replaces request, so only replies to the latest page request pass the caller
        // check in handleResponse.
        request = new TradeRequest(cryptoPackets);
        request.setTag(isShowDialog);
        registRequestListener(request);
        sendRequest(request, true);
    }

    @Override
    public void handleResponse(NetRequest netCallback, NetResponse response) {//处理返回消息
        super.handleResponse(netCallback, response);
        if (netCallback == request) {
            TradeResponse2 tr = (TradeResponse2) response;
            CryptoPacket cp = tr.getTradePack();
            // When checkConnected rejects the packet, the reply is dropped without touching the
            // list or the refresh indicator.
            if (CryptoPacket.checkConnected(cp, getContext())) {
                TradePacket resp = TradePacket.parse(cp.getPayload());
                if (!resp.isSuccess()) {
                    showToast(resp.getMessage());
                    // A failed reply hides the list only if no page has loaded yet; rows already
                    // shown stay visible.
                    if (productList.isEmpty()) {
                        refreshListView.setVisibility(View.GONE);
                    }
                    refreshListView.onRefreshComplete(true);
                    return;
                }
                int count = resp.getRowCount();
                this.totalCount = resp.getInt("1289");
                // 总数未知时，以本页是否取满判断是否还有更多
                if (this.totalCount == -1) {
                    if (count == pageSize) {
                        // For example, with pageSize 10, a reply of 10 rows sets hasMore to true,
                        // while 7 rows sets it to false. On the first load the page size is 20.
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }

                // An empty page hides the whole list only when no earlier page has filled
                // productList.
                if (count == 0) {
                    if (productList.isEmpty()) {
                        noRecordImage.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }
                    refreshListView.onRefreshComplete(true);
                    return;
                }

                if (AppConfig.isFlagOverride()) {
                    resp.getString(count - 1, "1972");
                } else {
                    resp.getString(0, "1972");
                }
                // Undoes any earlier hiding from an empty or failed first page.
                noRecordImage.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);

                // The adapter is notified even when parsing yields nothing, and the pull indicator
                // is completed in either case.
                List<FinancialProductInfo> products = FinancialProductParser.parseProducts(resp);


                if (products.size() > 0) {
                    productList.addAll(products);
                }
                adapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete(true);
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest netCallback) {
        super.handleTimeout(netCallback);
        if (netCallback == request) {
            // Rolls back the page bump made in onRefresh. For example, if a pull for records 20 to
            // 30 times out, requestCount returns to 20 and the next pull asks for index 20 again.
            // The refresh is completed whichever request timed out.
            requestCount = startIndex;
        }
        refreshListView.onRefreshComplete(true);
    }

    @Override
    public void netException(NetRequest netCallback, Exception exception) {
        super.netException(netCallback, exception);
        // Same rollback as a timeout, so a page that failed with a network error is requested
        // again on the next pull.
        if (netCallback == request) {
            requestCount = startIndex;
        }
        refreshListView.onRefreshComplete(true);
    }

    /**
     * Reads productList directly, which is why handleResponse must call notifyDataSetChanged after
     * appending.
     */
    class ProductAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int i) {
            return productList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated only when none is recycled; a reused view returns its
            // cached ViewHolder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.financial_product_item, parent, false);

                holder.name = convertView.findViewById(R.id.name);
                holder.code = convertView.findViewById(R.id.code);
                holder.yearIncome = convertView.findViewById(R.id.tv_year_income);
                holder.netWorth = convertView.findViewById(R.id.tv_net_worth);
                holder.amount = convertView.findViewById(R.id.tv_amount);
                holder.level = convertView.findViewById(R.id.tv_level);
                holder.status = convertView.findViewById(R.id.tv_status);
                holder.buyButton = convertView.findViewById(R.id.btn_buy_now);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final FinancialProductInfo itemInfo = productList.get(position);


            // The listener is set again on every bind, so a recycled row opens the product at its
            // current position. That item is cast to Parcelable and passed to
            // FinancialProductDetail under "product_detail".
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("product_detail", (Parcelable) productList.get(position));
                    startScreen(FinancialProductDetail.class, bundle);
                }
            });

            holder.name.setText(itemInfo.getProductName());
            holder.code.setText(itemInfo.getProductCode());
            holder.yearIncome.setText(FinancialProductParser.formatPercent(itemInfo.getYearRate()));
            holder.netWorth.setText(FinancialProductParser.formatDecimal(itemInfo.getNetWorth()));
            // An empty minimum amount is shown as 0. intValue drops any fraction, so "1000.50"
            // displays as "1000起购", and a non-numeric string makes BigDecimal throw
            // NumberFormatException.
            String min = TextUtils.isEmpty(itemInfo.getMinAmount()) ? "0" : itemInfo.getMinAmount();
            holder.amount.setText(String.format("%s起购", new BigDecimal(min).intValue()));
            holder.level.setText(itemInfo.getRiskLevel());
            holder.status.setText(itemInfo.getStatus());
            // The button label comes from mapStageName applied to the same status shown in the
            // status field.
            holder.buyButton.setText(FinancialProductParser.mapStageName(itemInfo.getStatus()));

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // With rows disabled, the buy button is the only part of a row that reacts to taps.
            return false;  //Item不能被点击
        }
    }

    /**
     * Caches one row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {

        TextView name;
        TextView code;
        TextView yearIncome;
        TextView netWorth;
        TextView amount;
        TextView level;
        TextView status;
        Button buyButton;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_financial_product_query, container, false);
        // Order matters here: bindViews sets refreshListView, initRefreshListView uses it to
        // obtain listView, and initAdapter attaches to listView and sends the first request.
        bindViews();
        initRefreshListView();
        initAdapter();
        return rootView;
    }
}
