/*
 * Shows a paged, pull-to-load-more list of fund agreements split into unsigned and signed tabs,
 * and sends a tapped row either to a signing request or to a detail screen. init finds the views,
 * then wires the listeners, then loads the data. onResume resets paging and calls requestList, and
 * handleResponse appends the reply's rows to fundList and refreshes CommitmentAdapter. The paging
 * state (startIndex, endIndex, totalCount, hasMore, nextPosition) is shared by the refresh
 * listener, the tab and search handler, and the response handler. When the intent carries an
 * appropriateness code, the row whose fund code matches it is opened directly and this screen
 * finishes. If that row needs signing, the screen finishes only after a successful sign reply.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.core.TradeSession;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serves as its own header config source and header listener, and as the click listener for both
 * tab layouts and the search button.
 */
public class FundsCommitment extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, View.OnClickListener {

    private TextView unsignTab;//未签收
    private TextView signTab;//已签收
    private LinearLayout unsignLayout;
    private LinearLayout signLayout;
    private View unsignView;
    private View signView;
    private Button searchButton;//搜索
    private EditText codeEdit;//搜索框 序号/基金代码
    /**
     * Also sets the row button label in the adapter and decides whether a row click may start
     * signing.
     */
    private int queryType = 1;//查询类型 1代表未签收 2代表已签收
    private CommitmentAdapter adapter;
    private ListView listView;
    private ArrayList<FundCommitmentData> fundList;
    private TradeRequest listRequest;
    private TradeRequest signRequest;
    private String productCode;//产品代码
    /**
     * Cleared on a tab switch and set from the search box, but requestList replaces it with
     * appropriatenessCode whenever that is non-empty.
     */
    private String queryCode;//输入框要查询的代码
    private DzhHeader header;
    private String title;//标题
    private ImageView emptyView;//暂无数据view
    private DzhRefreshListView refreshListView;//下拉刷新view
    /**
     * Rows asked for per request, sent as field 1277.
     */
    public int pageSize = 20;//默认页面总条数
    private int startIndex = 0;//从 startIndex开始查起
    /**
     * Exclusive end of the loaded range; each extra page moves startIndex up to it and adds
     * pageSize, e.g. 0..20, then 20..40.
     */
    int endIndex = pageSize;
    /**
     * -1 means the server gave no total, and then hasMore decides whether another page is fetched;
     * every successful list reply overwrites it.
     */
    protected int totalCount = -1;//总记录数
    /**
     * Only recomputed while totalCount is -1: true when the last page came back exactly full.
     */
    private boolean hasMore;
    private String nextPosition;//下一个位置 保存服务器返回的系统位置索引
    /**
     * 网络上匹配当前界面代码
     */
    private String appropriatenessCode;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.funds_commitment_activity);
        // Order matters: initListeners assigns listView from the refresh view and initData sets
        // the adapter on it, so calling initData first would hit a null listView.
        findViews();
        initListeners();
        initData();
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    private void findViews() {
        unsignView = findViewById(R.id.v_unsign);
        signView = findViewById(R.id.v_sign);
        unsignTab = (TextView) findViewById(R.id.tv_unsign);
        signTab = (TextView) findViewById(R.id.tv_sign);
        unsignLayout = (LinearLayout) findViewById(R.id.lay_unsign);
        signLayout = (LinearLayout) findViewById(R.id.lay_sign);
        header = (DzhHeader) findViewById(R.id.header);
        searchButton = (Button) findViewById(R.id.btn_codesearch);
        codeEdit = (EditText) findViewById(R.id.edit_code);
        refreshListView = (DzhRefreshListView) findViewById(R.id.listView);
        emptyView = (ImageView) findViewById(R.id.norecord);
    }

    /**
     * Extras are optional; without them productCode, title and appropriatenessCode stay null and
     * no product filter is sent.
     */
    private void initData() {
        fundList = new ArrayList<FundCommitmentData>();
        adapter = new CommitmentAdapter(this);
        listView.setAdapter(adapter);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            productCode = bundle.getString("str1026");
            title = bundle.getString("title");
            appropriatenessCode = bundle.getString("approriateness_code_mark");
        }
        header.setup(this, this);
    }


    private void initListeners() {
        signLayout.setOnClickListener(this);
        unsignLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        //下拉刷新
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Only pulling from the end is enabled, so the gesture always means load the next page,
        // never reload from the top.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新 有更多 数据  不为空
                if (totalCount == -1) {
                    // Without a server total, a further page is fetched only if the last reply was
                    // full; with 20 per page, a 20-row reply moves the window to 20..40.
                    if (hasMore) {
                        startIndex = endIndex;
                        endIndex += pageSize;
                        requestList();
                    } else {
                        // No request is sent on this branch, so no reply will reach handleResponse
                        // to stop the spinner; it is stopped here after 100 ms through a new
                        // Handler.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                refreshListView
                                        .onRefreshComplete(true);
                            }
                        }, 100L);
                    }
                } else {
                    // With a known total of, e.g., 45, an endIndex of 40 is below it, so rows
                    // 40..60 are requested; once endIndex is 60 the pull just ends.
                    if (endIndex < totalCount) {
                        startIndex = endIndex;
                        endIndex += pageSize;
                        requestList();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                refreshListView
                                        .onRefreshComplete(true);
                            }
                        }, 100L);
                    }
                }
            }

        });
        // listView is only valid after this line, and initData relies on it.
        listView = refreshListView.getRefreshableView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen discards the loaded rows and any saved position, so the list
        // is fetched fresh instead of appended to.
        startIndex = 0;
        endIndex = pageSize;
        nextPosition = null;
        fundList.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        requestList();
    }

    /**
     * 请求列表数据
     */
    private void requestList() {
        // Builds packet 12382 from the current filter and paging fields; handleResponse matches
        // replies by identity against listRequest, so a reply to an older list request is ignored.
        TradePacket pkg = TradeUtils.createPacket("12382");
        // A non-empty appropriatenessCode takes precedence over the typed or cleared query code on
        // every request.
        if (!TextUtils.isEmpty(appropriatenessCode)) {
            queryCode = appropriatenessCode;
        }
        pkg.putString("6002", queryCode == null ? "" : queryCode);
        pkg.putInt("1863", queryType);
        // startIndex is the row offset and pageSize the row count; nextPosition goes back as 1972
        // when a previous reply supplied one and is empty on the first page.
        pkg.putInt("1206", startIndex);
        pkg.putInt("1277", pageSize);
        pkg.putString("1972", nextPosition != null ? nextPosition : "");
        if (!TextUtils.isEmpty(productCode)) {//产品代码查询
            pkg.putString("1026", productCode);
        }
        CryptoPacket[] reqs = new CryptoPacket[1];
        reqs[0] = new CryptoPacket(pkg.getData());
        listRequest = new TradeRequest(reqs);
        registRequestListener(listRequest);
        sendRequest(listRequest, true);
    }

    @Override
    public void createTitleObj(Context c, DzhHeader.TitleConfig args) {
        args.style = 40;
        // The title comes from the intent extras and may be null.
        args.title = title;
        args.listener = this;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 is handled like the back key; other tags are ignored, and false is returned in
        // every case.
        switch ((Integer) view.getTag()) {
            case 0:
                FundEntrustNew.returnFlag = 1;
                FundEntrustNew.returnFlag = 1;
                finish();
                break;

            default:
                break;
        }
        return false;
    }


    @Override
    public void getTitle(DzhHeader header) {
        // Keeps the header passed in, replacing the one found by id.
        this.header = header;

    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Stops the pull spinner for any reply, list or sign, success or failure, before the early
        // return on a lost connection.
        refreshListView.onRefreshComplete(true);
        CryptoPacket pkg = ((TradeResponse2) response).getPacket();
        if (!CryptoPacket.checkConnected(pkg, this)) {
            return;
        }
        // The two request kinds are told apart by identity with the stored request objects.
        if (request == listRequest) {
            TradePacket tpk = TradePacket.parse(pkg.getPayload());
            if (tpk.isSuccess()) {
                totalCount = tpk.getInt("1289");// 总条数
                int realCount = tpk.getRowCount();
                // hasMore is only recomputed when no total is given: with pageSize 20, a 20-row
                // reply sets it true and a 7-row reply sets it false.
                if (totalCount == -1) {
                    if (realCount == pageSize) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }
                // An empty page shows the empty image and stops, even on a later page, while rows
                // already in fundList stay.
                if (realCount == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    return;
                }
                for (int i = 0; i < realCount; i++) {
                    // Which row's 1972 value is kept depends on AppConfig.isFlagOverride: the last
                    // row's when it returns true, otherwise the first row's.
                    if (AppConfig.isFlagOverride()) {
                        nextPosition = tpk.getString(realCount - 1, "1972");
                    } else {
                        nextPosition = tpk.getString(0, "1972");
                    }
                    // Each row is copied into a FundCommitmentData, and every field is passed
                    // through Functions.nonNull.
                    FundCommitmentData data = new FundCommitmentData();
                    data.setFundCode(Functions.nonNull(tpk.getString(i, "1090")));
                    data.setFundName(Functions.nonNull(tpk.getString(i, "1091")));
                    data.setQsName(Functions.nonNull(tpk.getString(i, "1089")));
                    data.setQsCode(Functions.nonNull(tpk.getString(i, "1115")));
                    data.setQsType(Functions.nonNull(tpk.getString(i, "1261")));
                    data.setAgreementNum(Functions.nonNull(tpk.getString(i, "1866")));
                    data.setRiskLevel(Functions.nonNull(tpk.getString(i, "1336")));
                    data.setTips(Functions.nonNull(tpk.getString(i, "1865")));
                    data.setGeneralInfo(Functions.nonNull(tpk.getString(i, "1867")));
                    data.setCallArg(Functions.nonNull(tpk.getString(i, "1800")));
                    data.setSignStatement(Functions.nonNull(tpk.getString(i, "1010")));
                    fundList.add(data);
                    // For the row whose fund code matches appropriatenessCode, a sign statement of
                    // 1 calls requestSign with fromFundCode true, so the screen closes after the
                    // sign reply; otherwise the agreement opens directly and this screen finishes.
                    if (Functions.nonNull(appropriatenessCode).equals(data.getFundCode())) {//基金代码匹配
                        if ("1".equals(data.getSignStatement())) {//需要签署
                            requestSign(data, true);
                        } else {
                            Bundle bundle = new Bundle();
                            // A count of one agreement goes to the single detail screen; any other
                            // count goes to the multi-agreement screen with the title and tab
                            // type.
                            if (Functions.toInt(data.getAgreementNum()) == 1) {//协议数量只有一份
                                bundle.putSerializable("data", data);
                                startScreen(FundsSingleCommitmentDetail.class, bundle);
                            } else {
                                bundle.putSerializable("data", data);
                                bundle.putString("title", title);
                                bundle.putInt("type", queryType);
                                startScreen(FundsCommitmentDetail.class, bundle);
                            }
                            finish();
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                // A failed list reply shows the empty image and the server's message.
                emptyView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                promptTrade(tpk.getMessage());
            }
        } else if (request == signRequest) {
            TradePacket tpk = TradePacket.parse(pkg.getPayload());
            if (tpk.isSuccess()) {
                // The sign reply must carry a non-empty 1083 value in row 0; without it a prompt
                // is shown and nothing opens.
                String manager = tpk.getString(0, "1083");
                if (TextUtils.isEmpty(manager)) {
                    promptTrade("未获取到经办人信息！");
                    return;
                }
                // The tag set in requestSign holds the row data at index 0 and fromFundCode at
                // index 1; only the auto-open path passes true, which closes this screen.
                Object[] arr = (Object[]) request.getTag();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) arr[0]);
                bundle.putString("title", title);
                bundle.putInt("type", queryType);
                bundle.putString("key_manager", manager);
                startScreen(InvestorStatement.class, bundle);
                if ((Boolean) arr[1]) {
                    finish();
                }
            } else {
                promptTrade(tpk.getMessage());
            }
        }

    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // A timeout only stops the spinner; paging indices already moved forward by the refresh
        // listener are not rolled back.
        refreshListView.onRefreshComplete(true);
    }

    @Override
    public void onBackPressed() {
        // Back sets FundEntrustNew.returnFlag to 1 before finishing, the same as header tag 0.
        FundEntrustNew.returnFlag = 1;
        FundEntrustNew.returnFlag = 1;
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ((queryType == 1 && id == R.id.lay_unsign) || (queryType == 2 && id == R.id.lay_sign)) {//重复点击不刷新
            return;
        }
        // A tab switch changes queryType, clears the query code and swaps the underline and text
        // colours; the search button only reads the box and keeps the current tab.
        if (id == R.id.lay_unsign) {
            queryType = 1;
            queryCode = null;//未签收tab切换时，清空代码
            unsignView.setVisibility(View.VISIBLE);
            signView.setVisibility(View.GONE);
            signTab.setTextColor(Color.parseColor("#666666"));
            unsignTab.setTextColor(Color.parseColor("#1688fd"));
        } else if (id == R.id.lay_sign) {
            queryType = 2;
            queryCode = null;//已签收tab切换时，清空代码
            unsignView.setVisibility(View.GONE);
            signView.setVisibility(View.VISIBLE);
            unsignTab.setTextColor(Color.parseColor("#666666"));
            signTab.setTextColor(Color.parseColor("#1688fd"));
        } else if (id == R.id.btn_codesearch) {
            queryCode = codeEdit.getText().toString();
        }
        // All three paths then restart from the first page; endIndex is set to 20 here, which
        // equals pageSize at its default.
        startIndex = 0;
        endIndex = 20;
        nextPosition = null;
        fundList.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        requestList();
    }

    /**
     * Rows come straight from fundList, so every change to that list must be followed by
     * notifyDataSetChanged, as the handlers here do.
     */
    class CommitmentAdapter extends BaseAdapter {
        Context context;

        public CommitmentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return fundList.size();
        }

        @Override
        public Object getItem(int i) {
            return fundList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CommitmentViewHolder holder = null;
            CommitmentClickListener listener = null;
            // A recycled row keeps its holder in the view tag and its click listener in the button
            // tag, so on reuse only the position is updated and no new listener is attached.
            if (view == null) {
                holder = new CommitmentViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.fund_commitment_item, null);
                holder.fundNameView = (TextView) view.findViewById(R.id.tv_fundName);
                holder.fundCodeView = (TextView) view.findViewById(R.id.tv_fundCode);
                holder.qsNameView = (TextView) view.findViewById(R.id.tv_qsName);
                holder.agreementNumView = (TextView) view.findViewById(R.id.tv_agreementNum);
                holder.riskLevelView = (TextView) view.findViewById(R.id.tv_risklevel);
                holder.qsTypeView = (TextView) view.findViewById(R.id.tv_qsType);
                holder.readButton = (Button) view.findViewById(R.id.btn_read);
                listener = new CommitmentClickListener();
                holder.readButton.setOnClickListener(listener);
                holder.readButton.setTag(listener);
                view.setTag(holder);
            } else {
                holder = (CommitmentViewHolder) view.getTag();
                listener = (CommitmentClickListener) holder.readButton.getTag();
            }

            FundCommitmentData data = fundList.get(i);
            holder.fundNameView.setText(data.getFundName());
            holder.fundCodeView.setText("(" + data.getFundCode() + ")");
            holder.qsNameView.setText(data.getQsName());
            holder.qsTypeView.setText(data.getQsType());
            holder.agreementNumView.setText(data.getAgreementNum());
            holder.riskLevelView.setText(data.getRiskLevel());
            // The button label follows the current tab, not the row.
            if (queryType == 2) {//查看协议
                holder.readButton.setText("查看协议");
            } else {
                holder.readButton.setText("立即签署");
            }
            listener.setPosition(i);
            return view;
        }
    }

    class CommitmentViewHolder {
        TextView fundNameView;
        TextView fundCodeView;
        TextView qsNameView;
        TextView qsTypeView;
        TextView agreementNumView;
        TextView riskLevelView;
        Button readButton;
    }

    /**
     * Reads the row at its stored position from fundList at click time, so it sees the list as it
     * stands then.
     */
    class CommitmentClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            FundCommitmentData data = fundList.get(position);
            // Signing is never started on the signed tab; there, a single agreement also gets
            // isneedsign set to false.
            if (queryType != 2 && "1".equals(data.getSignStatement())) {//需要签署
                requestSign(data, false);
            } else if (Functions.toInt(data.getAgreementNum()) == 1) {//协议数量只有一份
                bundle.putSerializable("data", data);
                if (queryType == 2) {
                    bundle.putBoolean("isneedsign", false);
                }
                startScreen(FundsSingleCommitmentDetail.class, bundle);
            } else {//多份
                bundle.putSerializable("data", data);
                bundle.putString("title", title);
                bundle.putInt("type", queryType);
                startScreen(FundsCommitmentDetail.class, bundle);
            }
        }
    }

    /**
     * Sends request 22036 with a comma-joined 1867 value of user code, fund code, qs code and an
     * empty fourth field; e.g. user U1, fund 000001 and qs code A give U1,000001,A,, and a missing
     * user code leaves the first field empty.
     */
    private void requestSign(FundCommitmentData data, boolean fromFundCode) {
        StringBuilder sb = new StringBuilder();//append 拼接关键参数
        sb.append(TextUtils.isEmpty(TradeSession.userCode) ? "" : TradeSession.userCode).append(",")
                .append(data.getFundCode()).append(",")
                .append(data.getQsCode()).append(",")
                .append("").append(",");
        TradePacket pkg = TradeUtils.createPacket("22036");
        pkg.putString("1026", "1");
        pkg.putString("1867", sb.toString());
        CryptoPacket[] reqs = new CryptoPacket[1];
        reqs[0] = new CryptoPacket(pkg.getData());
        signRequest = new TradeRequest(reqs);
        // The tag lets handleResponse recover which row and which path started this request; a
        // newer call replaces signRequest, so only the latest reply is handled.
        signRequest.setTag(new Object[]{data, fromFundCode});//封装原始数据
        registRequestListener(signRequest);
        sendRequest(signRequest, true);
    }
}
