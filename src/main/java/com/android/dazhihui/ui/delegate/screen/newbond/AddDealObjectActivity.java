/*
 * Lets the user pick counterparties from a paged server list and add the picked ones in one batch.
 * A successful add sets result code 101 for the caller. setupList builds the adapter and sends the
 * first page. The load-more listener then shifts the startIndex/endIndex window and calls
 * requestList again. handleResponse passes list replies to fillDealObjects, which appends rows and
 * updates totalCount, hasMore and continueKey for the next page. The add button sends one
 * requestAdd per picked record, and handleResponse ticks replies off addRequests before showing a
 * single prompt.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.DealObjectAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget.ListDividerDecoration;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddDealObjectActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
        DzhHeader.HeaderListener, View.OnClickListener{
    private DzhHeader mTitle;
    private RecyclerView rvRecyclerView;
    private TextView tvAdd;
    private TradeRequest request = null;
    /**
     * Holds only the most recent add request; replies are matched through addRequests, so
     * handleResponse never reads this field.
     */
    private TradeRequest request1 = null;
    /**
     * Add requests still awaiting a reply. It is cleared before each batch and shrinks as replies
     * arrive in handleResponse, and the batch prompt fires when it becomes empty.
     */
    private List<TradeRequest> addRequests = new ArrayList<>();
    /**
     * Error message of a failed add in the current batch; a later failure overwrites an earlier
     * one, and it is reset to null after the prompt.
     */
    private String addError;
    private DealObjectAdapter mAdapter;
    private List<BondRecord> mDatas;
    /**
     * Row total from the last list reply; it stays 0 until the first reply arrives.
     */
    protected int totalCount = 0;
    /**
     * startIndex and endIndex bound the window of the last page asked for; endIndex starts equal
     * to the first page size of 20.
     */
    private int startIndex = 0;
    /**
     * 20 for the first request only; each load-more sets it to 10, so later pages are half as
     * large.
     */
    public int pageSize = 20;
    /**
     * Paging key copied from a row of the last list reply and sent back with the next request; an
     * empty string is sent before any reply.
     */
    private String continueKey;
    /**
     * Read only while totalCount is -1; true when the last page came back with exactly pageSize
     * rows.
     */
    private boolean hasMore = false;
    private int endIndex = pageSize;

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 0x28;
        titleConfig.title = "交易方管理";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        mTitle = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace x) {
        super.changeLookFace(x);
        mTitle.refreshLookFace();
    }

    @Override
    public boolean OnChildClick(View v) {
        // A header child tagged 0 closes the screen; other tags do nothing here.
        if ((int) v.getTag() == 0) {
            this.finish();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_deal_object);
        mTitle = (DzhHeader) findViewById(R.id.title);
        rvRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tvAdd = findViewById(R.id.tv_add);
        mTitle.setup(this, this);
        mTitle.setOnHeaderButtonClickListener(this);
        tvAdd.setOnClickListener(this);
        setupList();
    }

    private void setupList() {
        mDatas = new ArrayList<>();
        rvRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        rvRecyclerView.addItemDecoration(new ListDividerDecoration(mContext, LinearLayoutManager.VERTICAL));
        // The adapter is built on mDatas itself, so fillDealObjects can append to that list and
        // then just notify.
        mAdapter = new DealObjectAdapter(mDatas, true);
        rvRecyclerView.setAdapter(mAdapter);
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new com.chad.library.adapter.base.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A total of -1 means the server did not report a count
                if (totalCount == -1) {
                    // Without a count, paging continues only while the previous page came back
                    // full. Example: after the first page (start 0, size 20, end 20) the next
                    // request asks for start 20 with size 10, and end becomes 30.
                    if (hasMore) {
                        pageSize = 10;
                        startIndex = endIndex;
                        endIndex = endIndex + pageSize;
                        requestList();
                    } else {
                        // No further page: no request is sent, and the load-more state is ended
                        // after a 100 ms delay.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                        }, 100);
                    }
                } else if (endIndex < totalCount) {
                    pageSize = 10;
                    startIndex = endIndex;
                    endIndex = endIndex + pageSize;
                    requestList();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mAdapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }, 100);
                }
            }
        });
        // Load-more is not triggered when the loaded rows do not fill the screen.
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // The first request goes out with startIndex 0 and pageSize 20.
        requestList();
    }

    @Override
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        super.handleResponse(netRequest, netResponse);
        CryptoPacket cp = ((TradeResponse2) netResponse).getTradePack();
        boolean flag = CryptoPacket.checkConnected(cp, mContext);
        TradePacket pk = TradePacket.parse(cp.getPayload());
        if (flag) {
            // List replies fill the list; each successful add reply sets result code 101, and the
            // outcome is shown once every add reply has arrived.
            if (netRequest == request) {
                // The load-more state is ended for every list reply, successful or not, so the
                // list can ask again.
                mAdapter.getLoadMoreModule().loadMoreComplete();
                if (pk.isSuccess()) {
                    fillDealObjects(pk);
                } else {
                    promptTrade(pk.getErrorMessage());
                }
            } else if (addRequests.remove(netRequest)) {
                if (pk.isSuccess()) {
                    setResult(101);
                } else {
                    addError = pk.getErrorMessage();
                }
                if (addRequests.isEmpty()) {
                    promptTrade(addError == null ? "添加成功" : addError);
                    addError = null;
                }
            }
        }
    }

    /**
     * Builds a 22206 list query from the current window and continueKey and stores it in request,
     * so handleResponse can tell list replies apart; nothing is sent when not logged in.
     */
    private void requestList() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket out22206 = TradeUtils.createPacket("22206");
        out22206.putInt("1206", startIndex);
        out22206.putInt("1277", pageSize);
        out22206.putString("1972", continueKey == null ? "" : continueKey);
        out22206.putString("1021", "2");

        CryptoPacket[] p = new CryptoPacket[1];
        p[0] = new CryptoPacket(out22206.build());
        request = new TradeRequest(p);
        registRequestListener(request);
        sendRequest(request, true);
    }

    /**
     * Opens the screen for a result; after at least one successful add the caller gets result code
     * 101 under the given requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AddDealObjectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add) {
            addSelected();
        }
    }

    /**
     * Sends one 13136 add request with the account, user name and the record's query string,
     * recording it in addRequests before sending so its reply is counted. When not logged in
     * nothing is sent or recorded, so the batch prompt waits only for requests actually sent.
     */
    private void requestAdd(String tradeCode) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket out = TradeUtils.createPacket("13136");
        out.putString("9030", "0");
        out.putString("9031", "0");
        out.putString("9032", TradeUtils.getAccount());
        out.putString("9034", TradeUtils.userName);
        out.putString("9037",  tradeCode);

        CryptoPacket[] p = new CryptoPacket[1];
        p[0] = new CryptoPacket(out.build());
        request1 = new TradeRequest(p);
        addRequests.add(request1);
        registRequestListener(request1);
        sendRequest(request1, true);
    }

    /**
     * Collects records whose success flag is set; an empty selection or more than 10 records is
     * rejected with a toast, otherwise one add is sent per record.
     */
    private void addSelected() {
        List<BondRecord> records = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).success) {
                records.add(mDatas.get(i));
            }
        }
        if (records.isEmpty()) {
            ToastUtils.showShort("未选中任何交易对手");
            return;
        }
        if (records.size() > 10) {
            ToastUtils.showShort("单次添加最多20个");
            return;
        }

        // Requests are sent one after another without waiting for replies; the prompt and result
        // code follow once their replies have arrived.
        addRequests.clear();
        for (int i = 0; i < records.size(); i++) {
            requestAdd(records.get(i).toQueryString("1"));
        }
    }

    /**
     * Appends one page of rows to mDatas without clearing it, so each load-more adds to the end of
     * the list.
     */
    private void fillDealObjects(TradePacket pk) {
        int nCount = pk.getRowCount();
        // The total is refreshed on every reply, so a later page can switch paging between counted
        // and uncounted.
        totalCount = pk.getInt("1289");
        if (totalCount == -1) {
            // Without a total, a full page suggests more rows may follow
            if (nCount == pageSize) {
                hasMore = true;
            } else {
                hasMore = false;
            }
        }
        // An empty page leaves continueKey and the list untouched.
        if (nCount == 0) {
            return;
        }
        // The continuation key comes from the last row when the override flag is set, otherwise
        // from the first row.
        if (AppConfig.isFlagOverride()) {
            continueKey = pk.getString(nCount - 1, "1972");
        } else {
            continueKey = pk.getString(0, "1972");
        }
        for (int i = 0; i < nCount; i++) {
            BondRecord item = new BondRecord();
            item.setDealerCode(pk.getString(i, "6747"));
            item.setTraderCode(pk.getString(i, "1389"));
            item.setMainCode(pk.getString(i, "6748"));
            item.setMainName(pk.getString(i, "1018"));
            item.setMainType(pk.getString(i, "6749"));
            mDatas.add(item);
        }
        mAdapter.notifyDataSetChanged();

    }
}
