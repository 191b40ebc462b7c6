/*
 * Drives a fund trading home screen: a collapsible header with balance figures and action buttons
 * above a paged list of fund holdings. On create it picks one of two request chains, depending on
 * whether the new fund interface is supported: either the 12710 summary request followed by the
 * 12696 detail list, or the 11104 asset request followed by the 11906 holdings list. Every reply
 * arrives in handleResponse, which matches the request object by identity and fills the header
 * views. It then hands list packets to handlers that append rows to the adapter and request
 * further pages until loadedCount reaches the server total. The paging counters, the column
 * arrays, the request fields and the assetRequestReady flag are shared by these methods, and
 * resetData puts them back to their start values before a later onResume reissues the chain.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.t.b.listener.ActionListener;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.fund.FundAutoInvestmentMain;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fundauto.FundAutoInvestmentActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundMoreMenu;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundProductInfoActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundSearchMenu;
import com.android.dazhihui.ui.delegate.screen.fundnew.behavior.CustomLinearLayout;
import com.android.dazhihui.ui.delegate.screen.fundnew.behavior.HeaderPagerBehavior;
import com.android.dazhihui.ui.delegate.screen.fundnew.detail.FundQueryAdapter;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Registers itself as the header child-click, title, view-click and header-pager listener, and
 * receives the replies to the trade requests it registers through the inherited handleResponse,
 * handleTimeout and netException callbacks.
 */
public class FundActivityNew extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener,
        View.OnClickListener, HeaderPagerBehavior.HeaderPagerListener{
    private View rootView;
    private HeaderPagerBehavior headerBehavior;
    private View headerView;

    private TextView canUsedMoneyView; //可用资金
    private TextView canGetMoneyView;  //可取资金
    private TextView totalBalanceView;     //总盈亏
    private TextView totalBalanceMeView;     //总盈亏
    private TextView totalFundView;    //基金资产
    private TextView totalFundMeView;    //基金资产
    private CustomLinearLayout totalFundButton;  //基金资产
    private RecyclerView recyclerView;

    private NestedScrollView emptyView;
    private TextView gotoProductButton;
    /**
     * Row count of the most recent list packet, read by the paging logic in both list handlers;
     * resetData sets it back to 0.
     */
    protected int rowCount = 0; //基金资产 : 行数
    /**
     * Stays -1 until a list reply sets it from field 1289. While it is -1, the handlers fetch
     * another page only when a full page came back. Otherwise they keep fetching until loadedCount
     * reaches it.
     */
    protected int serverTotal = -1; //基金资产 : 共要获取多少条数据
    /**
     * Serves as the start record (field 1206) of the next page request and as the insertion offset
     * passed to appendData, and grows by rowCount after each page.
     */
    private int loadedCount = 0; //基金资产 : 已经获取到多少条数据 (serverTotal != loadedCount,说明要继续请求)
    /**
     * Negated into the second argument of every sendRequest call here; for the list requests it is
     * also combined with the caller's isNeedLoading flag.
     */
    private boolean silentRequest = false;
    /**
     * Starts at the configured page size for the first page and is switched to 10 once a page
     * arrives; resetData restores the configured value.
     */
    private int pageSize = ConfigManager.getInstance().getPageSize();
    /**
     * initList fills this from the 11907 field list, handleDetailResponse replaces it with the
     * 12697 list, and removeCodePair strips the 1090/1091 pair from it, so its content depends on
     * which list reply came last.
     */
    private String[] columnTitles; //原查询字段
    private String[] columnCodes; //原查询字段
    /**
     * Keeps the 11907 titles and codes for the detail popup. Because removeCodePair builds new
     * arrays instead of editing in place, these stay untouched when the column arrays are trimmed.
     */
    private String[] detailTitles;//详情弹窗，字段
    private String[] detailCodes;//详情弹窗，字段


    private CustomLinearLayout buyButton; //交易:基金,购买
    private CustomLinearLayout redeemButton; //交易:基金,赎回
    private CustomLinearLayout cancelButton; //交易:基金,撤单
    private CustomLinearLayout queryButton; //交易:基金,查询
    private CustomLinearLayout openAccountButton; //交易:基金,开户
    private CustomLinearLayout autoInvestButton; //交易:基金,自动定投
    private CustomLinearLayout moreButton; //交易:基金,更多


    private TextView leftTitle;
    private DzhHeader header;
    private RelativeLayout titleLayout;
    private LinearLayout headerContainer;
    private ImageView backArrow;
    /**
     * Built lazily on the first detail tap and then reused, so its row count is fixed by
     * detailTitles at that moment.
     */
    private SelfPopwindow detailPopup; //资产列表 item详情弹窗
    /**
     * Indexed in step with detailCodes; each entry is the value cell of one popup row.
     */
    private CustomTextView[] detailValueViews; //详情弹窗 详情值

    //基金资产详情
    private TextView[] popupValueViews; //资产详情
    private SelfPopwindow summaryPopup;
    /**
     * Holds the last successful 11104 asset reply; showSummaryPopup reads its selectedIndex row,
     * and the timeout and error paths reuse it to show stale figures.
     */
    private TradePacket holdingsResponse; //资金查询的响应包
    /**
     * Fixed when summaryPopup is first built and used as the loop bound on every later refresh.
     */
    private int popupColumnCount;
    private TextView titleText;
    /**
     * These request fields exist so handleResponse can tell replies apart by comparing the request
     * object by identity.
     */
    private TradeRequest summaryRequest; //市值查询请求包
    private TradeRequest holdingsRequest; //资产列表请求包
    private TradeRequest detailRequest; //资产列表请求包(12696)

    /**
     * Row of the asset reply whose 1415 field is "1", or 0 when no row matches; the summary popup
     * reads its values from this row.
     */
    private int selectedIndex; //资金查询中 1415 为 1 的行
    /**
     * Stops a second asset request from starting while one is in flight. requestAsset clears it,
     * and a reply, timeout, network error or resetData sets it back.
     */
    private boolean assetRequestReady = true; //顶部资金余额,是不是要请求新数据
    /**
     * True only between onCreate and the first onResume, so that resume does not repeat the
     * requests onCreate already sent.
     */
    private boolean firstResume = false;
    private FundQueryAdapter fundAdapter; //资产列表适配器
    /**
     * Its reply is checked for field 6040 in handleResponse to decide between a prompt and opening
     * the entrust screen.
     */
    private TradeRequest entrustCheckRequest = null;//交易确认请求
    /**
     * Built per row in handleHoldingsResponse. Each entry is a column title, a separator and the
     * row's value, followed by "Y" for field 1064 or "N" for any other field.
     */
    public class FundItemInfo {
        public String[] primaryTexts; //当前字段: 名称 + 取值
        public String[] secondaryTexts; //原字段: 名称 + 取值
    }
    @Override
    public void onRefreshLayout() {

    }
    /**
     * Leaves a dip10 gap under every list item and paints each item with the trade tab background
     * colour whenever its offsets are measured.
     */
    public class FundItemDecoration extends RecyclerView.ItemDecoration {
        private int dividerHeight;
        public FundItemDecoration(Context context) {
            dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.dip10);
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the bottom edge gets spacing, so items stack with a gap below each one,
            // including the last.
            outRect.bottom = dividerHeight;
            view.setBackgroundColor(getResources().getColor(R.color.trade_tab_background));
        }
    }

    /**
     * 去掉 1090 和 1091 两个字段
     */
    private void removeCodePair() {
        // Either array may still be null if this runs before initList; in that case nothing is
        // trimmed.
        if (columnTitles == null || columnCodes == null) {
            return;
        }
        // 保存 1090 和 1091 的下标
        int backIndex = -1;
        int backCodeIndex = -1;
        // Records the last index of each code; if either code is absent, the arrays are left as
        // they are.
        for (int i = 0; i < columnCodes.length; i++) {
            if (columnCodes[i].equals("1090")) {
                backIndex = i;
            }
            if (columnCodes[i].equals("1091")) {
                backCodeIndex = i;
            }
        }
        // Both codes must be present, so a second call on already trimmed arrays returns here
        // without change.
        if (backIndex == -1 || backCodeIndex == -1) {
            return;
        }
        List<String> nameList = new ArrayList<>();
        for (String name : columnTitles) {
            nameList.add(name);
        }
        List<String> codeList = new ArrayList<>();
        for (String code : columnCodes) {
            codeList.add(code);
        }
        // Removes the higher index first so the lower index still points at the same element. For
        // example, with 1090 at 0 and 1091 at 1, index 1 goes first and then index 0; removing 0
        // first would shift 1091 down to 0 and remove the wrong entry.
        if (backCodeIndex > backIndex) {
            nameList.remove(backCodeIndex);
            codeList.remove(backCodeIndex);
            nameList.remove(backIndex);
            codeList.remove(backIndex);
        } else {
            nameList.remove(backIndex);
            codeList.remove(backIndex);
            nameList.remove(backCodeIndex);
            codeList.remove(backCodeIndex);
        }
        // New arrays replace the fields, so any other reference to the old arrays, such as the
        // saved copies in handleHoldingsResponse or detailTitles, keeps the untrimmed lists.
        String[] tempDetailTi = new String[nameList.size()];
        this.columnTitles = nameList.toArray(tempDetailTi);

        String[] tempDetailCO = new String[codeList.size()];
        this.columnCodes = codeList.toArray(tempDetailCO);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // Header style 40 with this activity as its listener and the fixed title "基金".
        config.style = 40;
        config.listener = this;
        config.title = "基金";
    }

    /**
     * When the header behaviour reports expanded, back restores the collapsed look: white title
     * bar, dark arrow, hidden header container and centred title, and visible left title. It then
     * resets the behaviour and scrolls the list to the top; otherwise back closes the screen.
     */
    @SuppressLint("ResourceAsColor")
    private void handleBack() {
        if (this.headerBehavior.isExpanded()) {
            this.titleText.setTextColor(R.color.fundholdcolor);
            this.titleLayout.setBackgroundColor(Color.WHITE);
            this.backArrow.setImageResource(R.drawable.xiegang);
            this.headerContainer.setVisibility(View.GONE);
            this.titleText.setVisibility(View.GONE);
            this.leftTitle.setVisibility(View.VISIBLE);
            // The reset comes before the scroll so the list returns to the top under a collapsed
            // header.
            this.headerBehavior.reset();
            this.recyclerView.scrollToPosition(0);
        } else {
            finish();
        }
    }

    private void initList() {
        // 原查询字段
        String[][] columns = StockRequestFields.lookupCodeLists("11907");
        columnTitles = columns[0];
        columnCodes = columns[1];
        detailTitles = columns[0];//详情弹窗
        detailCodes = columns[1];
        // Runs after onCreate has already sent the first request; the list handlers depend on
        // fundAdapter and recyclerView being set by the time a list reply is handled.
        header.setup(this, this);
        fundAdapter = new FundQueryAdapter(this);
        //包含 1250 字段时设置排序字段和图标
        boolean containsCacheFieldCount = false;
        // A 1250 field in the detail codes turns on sorting by that field, the net-value icon and
        // profit display in the adapter.
        for (int i = 0; i < detailCodes.length; ++i) {
            if (detailCodes[i].equals("1250")) {
                containsCacheFieldCount = true;
                break;
            }
        }
        if (containsCacheFieldCount) {
            fundAdapter.setSortKey("1250");
            fundAdapter.setIconRes(R.drawable.net_value);
            fundAdapter.setShowProfit(true);
        }
        fundAdapter.setColumns(columnTitles, columnCodes);
        fundAdapter.setMode(4);
        // Each row's expanded area uses trade_quick_fund_layout, and taps on the two ids listed at
        // the end are routed to onItemEvent with the tapped id as where.
        fundAdapter.setDetailLayout(R.layout.trade_quick_fund_layout, new ActionListener() {
            @Override
            public void onItemEvent(DataRow row, int where) {
                if (where == R.id.tv_hq) {
                    // 行情
                    Bundle bundle = new Bundle();
                    // Opens the redeem screen for the row's 1090 code, with id_Mark 12696 under
                    // the new interface or 11906 otherwise, matching the redeem button in onClick.
                    if (AppConfig.isSupportFundNewInterface()) {
                        bundle.putInt("id_Mark", 12696);
                    } else {
                        bundle.putInt("id_Mark", 11906);
                    }
                    bundle.putInt("mark_type", 18);
                    bundle.putString("name_Mark", "基金赎回");
                    String code = (String) row.getValues().get("1090");
                    bundle.putString("codes", code);
                    startScreen(FundFragmentActivity.class, bundle);
                } else if (where == R.id.tv_detail) {
                    // 详情
                    showDetailPopup(row);
                }
            }
            @Override
            public void onViewEvent(View view, DataRow row) {

            }
        }, R.id.tv_hq, R.id.tv_detail);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Auto-measure lets the list size itself to its content inside the nested scrolling
        // layout.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new FundItemDecoration(this));
        recyclerView.setAdapter(fundAdapter);
    }
    //市值查询  12710
    private void requestSummary() {
        // Sent if either the trade login or the fund login is active.
        if (!TradeUtils.isLoggedIn() && !TradeUtils.hasFundLogin()) {
            return;
        }
        // 12710 packet with 1028 set to "0" and 1234 and 6098 set to "1"; a successful reply with
        // rows fills the header and then calls requestDetails.
        TradePacket tradePacket = TradeUtils.createPacket("12710");
        tradePacket.put("1028", "0");
        tradePacket.put("1234", "1");
        tradePacket.put("6098", "1");
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.toBytes());
        summaryRequest = new TradeRequest(new CryptoPacket[]{cryptoPacket});
        registRequestListener(this.summaryRequest);
        sendRequest(this.summaryRequest, !silentRequest);
    }
    //资产 查询
    private void requestAsset(boolean isBuyClick) {
        // Because && binds tighter than ||, this returns when neither login is active or when an
        // asset request is already in flight.
        if (!TradeUtils.isLoggedIn() && !TradeUtils.hasFundLogin() || !assetRequestReady) {
            return;
        }
        // Cleared before sending so that a repeat tap during the round trip is ignored until a
        // reply, timeout or error sets it back.
        assetRequestReady = false;
        TradePacket tradePacket = TradeUtils.createPacket("11104");
        tradePacket.put("1028", "0");
        tradePacket.put("1234", "1");
        tradePacket.put("6098", "1");
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.toBytes());
        assetRequest = new TradeRequest(new CryptoPacket[]{cryptoPacket});
        // The boolean tag tells the reply, timeout and error paths whether the fund-total tap
        // started this request, which decides if the summary popup is shown.
        assetRequest.setTag(isBuyClick);
        registRequestListener(assetRequest);
        sendRequest(assetRequest, !silentRequest);
    }
    private TradeRequest assetRequest;

    @Override
    public boolean OnChildClick(View v) {
        // The header tags its children with Integer ids; 0 closes the screen and 1 does nothing.
        int data = (Integer) v.getTag();
        switch (data) {
            case 0:
                finish();
                break;
            case 1:

                break;
            default:
                break;
        }
        // Returning false leaves the click unconsumed.
        return false;
    }
    //资产列表 查询
    public void requestHoldings(boolean isNeedLoading) {
        if (!TradeUtils.isLoggedIn() && !TradeUtils.hasFundLogin()) {
            return;
        }
        // 11906 page request starting at record loadedCount with pageSize rows. The asset reply
        // asks for the first page with loading shown, and follow-up pages pass false.
        TradePacket tradePacket = TradeUtils.createPacket("11906");
        tradePacket.put("1206", loadedCount); // 开始记录
        tradePacket.put("1277", pageSize); // 查询条数
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.toBytes());
        holdingsRequest = new TradeRequest(new CryptoPacket[]{cryptoPacket});
        registRequestListener(holdingsRequest);
        sendRequest(holdingsRequest, !silentRequest && isNeedLoading);
    }

    @Override
    protected void changeLookFace(LookFace mode) {
        super.changeLookFace(mode);
        // The header repaints for the new look face after the base class has switched it.
        header.refreshLookFace();
    }

    /**
     * Same paging fields as requestHoldings on the 12696 list, plus 2315 set to "2"; the summary
     * reply requests the first page and handleDetailResponse the rest.
     */
    public void requestDetails(boolean isNeedLoading) {
        if (!TradeUtils.isLoggedIn() && !TradeUtils.hasFundLogin()) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12696");
        tradePacket.put("1206", loadedCount); // 开始记录
        tradePacket.put("1277", pageSize); // 查询条数
        tradePacket.put("2315", "2");
        CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.toBytes());
        detailRequest = new TradeRequest(new CryptoPacket[]{cryptoPacket});
        registRequestListener(detailRequest);
        sendRequest(detailRequest, !silentRequest && isNeedLoading);
    }
    /**
     * Warning dialog that cannot be dismissed by back; confirm starts risk evaluation with
     * argument 2 and cancel only closes it.
     */
    public void showLoginPrompt(String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(message);
        dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                TradeUtils.startRiskEvaluation((Activity) FundActivityNew.this, 2);
            }
        });
        dialog.setCancelButton(getResources().getString(R.string.cancel), null);
        dialog.setCancelable(false);
        dialog.showIn(this);
    }
    @Override
    public void getTitle(DzhHeader header) {
        // Keeps the header handed over by the title callback; bindViews later replaces it with the
        // view found by id.
        this.header = header;
    }
    public void bindViews() {
        // Must run before any reply is handled, because handleResponse writes straight into the
        // views found here.
        header = (DzhHeader) findViewById(R.id.mainmenu_upbarfund);
        header.setVisibility(View.VISIBLE);
        leftTitle = (TextView) findViewById(R.id.left_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        this.emptyView = (NestedScrollView) findViewById(R.id.nsv_nothing);
        this.gotoProductButton = (TextView) findViewById(R.id.goto_product);
        float metrics = getResources().getDisplayMetrics().density;
        this.canUsedMoneyView = (TextView) findViewById(R.id.can_used_money);
        this.canGetMoneyView = (TextView) findViewById(R.id.can_get_money);
        this.totalBalanceView = (TextView) findViewById(R.id.total_balance);
        this.totalBalanceMeView = (TextView) findViewById(R.id.total_balance_me);
        this.totalFundView = (TextView) findViewById(R.id.total_fund);
        this.totalFundMeView = (TextView) findViewById(R.id.total_fund_me);

        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.txt_title);
        headerContainer = findViewById(R.id.cc_header);
        backArrow = findViewById(R.id.img_backward);

        this.buyButton = (CustomLinearLayout) findViewById(R.id.jijingoumai);  //交易:基金,购买
        this.redeemButton = (CustomLinearLayout) findViewById(R.id.shuhui);    //交易:基金,赎回
        this.cancelButton = (CustomLinearLayout) findViewById(R.id.chedan);    //交易:基金,撤单
        this.queryButton = (CustomLinearLayout)findViewById(R.id.chaxun);      //交易:基金,查询
        this.openAccountButton = (CustomLinearLayout)findViewById(R.id.kaihu); //交易:基金,开户
        this.autoInvestButton = (CustomLinearLayout) findViewById(R.id.dingtou);  //交易:基金,自动定投
        this.moreButton = (CustomLinearLayout) findViewById(R.id.more); //交易:基金,更多
        this.buyButton.setOnClickListener(this);
        this.redeemButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.queryButton.setOnClickListener(this);
        this.openAccountButton.setOnClickListener(this);
        this.autoInvestButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.backArrow.setOnClickListener(this);
        this.gotoProductButton.setOnClickListener(this);
        this.totalFundButton = (CustomLinearLayout) findViewById(R.id.fund_total); //基金资产
        this.totalFundButton.setOnClickListener(this);

        //setHeaderView
        this.headerView = this.findViewById(R.id.id_fund_header);
        // The layout must attach a HeaderPagerBehavior to id_fund_header through CoordinatorLayout
        // params, since the cast assumes that type; this activity then becomes its listener.
        this.headerBehavior = (HeaderPagerBehavior) ((CoordinatorLayout.LayoutParams)this.headerView.getLayoutParams()).getBehavior();
        this.headerBehavior.setListener(this);

        // Starts in the collapsed look, the same state handleBack restores.
        titleText.setVisibility(View.GONE);
        leftTitle.setVisibility(View.VISIBLE);
        // When the app flag equals 8646, the auto-invest entry is shown and the open-account entry
        // hidden.
        if (AppConfig.getFlag() == 8646) {
            autoInvestButton.setVisibility(View.VISIBLE);
            openAccountButton.setVisibility(View.GONE);
        }
    }
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The base class handles the reply first; after that, a missing or empty payload ends
        // handling, and no field or view is touched.
        super.handleResponse(request, response);
        CryptoPacket pack = ((TradeResponse2) response).getTradePack();
        if (pack == null || pack.getPayload() == null || pack.getPayload().length == 0) {
            return;
        }
        if (request == assetRequest) {//余额查询 --- 给余额赋值
            // Set back before parsing so that a failed or empty reply still allows a new asset
            // request.
            assetRequestReady = true;
            TradePacket tradePacket = TradePacket.parse(pack.getPayload());
            if (tradePacket.isSuccess() && tradePacket.getRowCount() > 0) {
                int count = tradePacket.getRowCount();
                // A local that shadows the field; the field is updated only once the scan has
                // finished. For rows whose 1415 values are "0", "1", "1", the scan stops at index
                // 1.
                int selectedIndex = 0;
                if (count > 0) {
                    //先找到 1415 为 1 的行，如果没有就默认第一个
                    for (int i = 0; i < count; i++) {
                        String flag = tradePacket.getString(i, "1415");
                        if (flag != null && flag.equals("1")) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    this.holdingsResponse = tradePacket;
                    this.selectedIndex = selectedIndex;
                }
                //可用资金
                String canUsedMoney = tradePacket.getString(selectedIndex, "1078");
                if (!TextUtils.isEmpty(canUsedMoney)) {
                    this.canUsedMoneyView.setText(DataUtils.formatAmountOr(canUsedMoney, ""));
                } else {
                    canUsedMoneyView.setText("--");
                }
                //基金资产
                String fundAssets = tradePacket.getString(selectedIndex, "1266");
                if (!TextUtils.isEmpty(fundAssets)) {
                    this.totalFundView.setText(DataUtils.formatAmountOr(fundAssets, ""));
                    this.totalFundMeView.setText(DataUtils.formatAmountOr(fundAssets, ""));
                }else {
                    this.totalFundView.setText("--");
                    this.totalFundMeView.setText("--");
                }
                //总盈亏
                String balance = tradePacket.getString(selectedIndex, "6099");
                if (!TextUtils.isEmpty(balance)) {
                    this.totalBalanceView.setText(DataUtils.formatAmountOr(balance, ""));
                    this.totalBalanceMeView.setText(DataUtils.formatAmountOr(balance, ""));
                    // A positive total uses the profit colour, while a negative or zero total uses
                    // the loss colour.
                    double balanceNumValue = Functions.parseDouble(balance);
                    if (balanceNumValue > 0.0){
                        this.totalBalanceView.setTextColor(getResources().getColor(R.color.card_item_profit));
                        this.totalBalanceMeView.setTextColor(getResources().getColor(R.color.card_item_profit));
                    } else if(balanceNumValue < 0.0){
                        this.totalBalanceView.setTextColor(getResources().getColor(R.color.card_item_loss));
                        this.totalBalanceMeView.setTextColor(getResources().getColor(R.color.card_item_loss));
                    }else {
                        this.totalBalanceView.setTextColor(getResources().getColor(R.color.card_item_loss));
                        this.totalBalanceMeView.setTextColor(getResources().getColor(R.color.card_item_loss));
                    }
                }else {
                    this.totalBalanceView.setText("--");
                    this.totalBalanceMeView.setText("--");
                }
                //可取资金
                String availableFundAmount = tradePacket.getString(selectedIndex, "1079");
                if (!TextUtils.isEmpty(availableFundAmount)) {
                    this.canGetMoneyView.setText(DataUtils.formatAmountOr(availableFundAmount, ""));
                }else {
                    canGetMoneyView.setText("--");
                }

                // The popup values are refreshed on every successful reply, but it opens only for
                // a fund-total tap; only a non-tap reply goes on to load the holdings list.
                boolean isBuyBtnClick = (boolean)request.getTag();
                showSummaryPopup(this.holdingsResponse, isBuyBtnClick);//基金资金 详情弹窗
                if(!isBuyBtnClick){
                    requestHoldings(true);
                }
            }
        } else if (request == summaryRequest) {
            TradePacket tradePacket = TradePacket.parse(pack.getPayload());
            if (tradePacket.isSuccess() && tradePacket.getRowCount() > 0) {
                int count = tradePacket.getRowCount();
                int selectedIndex = 0;
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        String flag = tradePacket.getString(i, "1415");
                        if (flag != null && flag.equals("1")) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
                String canUsedMoney = tradePacket.getString(selectedIndex, "1078");
                if (!TextUtils.isEmpty(canUsedMoney)) {
                    canUsedMoneyView.setText(canUsedMoney);
                }else {
                    canUsedMoneyView.setText("--");
                }
                String fundAssets = tradePacket.getString(selectedIndex, "1065");
                if (!TextUtils.isEmpty(fundAssets)) {
                    this.totalFundView.setText(fundAssets);
                    this.totalFundMeView.setText(fundAssets);
                }else {
                    this.totalFundView.setText("--");
                    this.totalFundMeView.setText("--");
                }
                String balance = tradePacket.getString(selectedIndex, "1064");
                if (!TextUtils.isEmpty(balance)) {
                    this.totalBalanceView.setText(balance);
                    this.totalBalanceMeView.setText(balance);

                    double balanceNumValue = Functions.parseDouble(balance);
                    if (balanceNumValue > 0.0){
                        this.totalBalanceView.setTextColor(Color.RED);
                        this.totalBalanceMeView.setTextColor(Color.RED);
                    } else if(balanceNumValue < 0.0){
                        this.totalBalanceView.setTextColor(getResources().getColor(R.color.green));
                        this.totalBalanceMeView.setTextColor(getResources().getColor(R.color.green));
                    }else {
                        this.totalBalanceView.setTextColor(Color.BLACK);
                        this.totalBalanceMeView.setTextColor(Color.BLACK);
                    }
                }else {
                    this.totalBalanceView.setText("--");
                    this.totalBalanceMeView.setText("--");
                }
                String availableFundAmount = tradePacket.getString(selectedIndex, "1077");
                if (!TextUtils.isEmpty(availableFundAmount)) {
                    this.canGetMoneyView.setText(availableFundAmount);
                }else {
                    canGetMoneyView.setText("--");
                }
                // The 12696 list is requested only after a successful summary reply with rows.
                requestDetails(true);
            }
        } else if (request == holdingsRequest) {
            handleHoldingsResponse(pack);
        } else if (request == detailRequest) {
            handleDetailResponse(pack);
        } else if (request == entrustCheckRequest) {
            // A failed check shows the server's error message as a centred toast and stops.
            TradePacket tradePacket = TradePacket.parse(pack.getPayload());
            if (!tradePacket.isSuccess()) {
                Toast toast = Toast.makeText(this, tradePacket.getErrorMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            String isCanEntrust = tradePacket.getString(0, "6040");
            // Only an explicit "0" in 6040 shows the 1208 message through showLoginPrompt; an
            // empty or any other value opens the entrust screen with screenId 1.
            if (!TextUtils.isEmpty(isCanEntrust) && isCanEntrust.equals("0")) {
                //6040 为 0 时，提示 1208 的信息
                String msg = tradePacket.getString(0, "1208");
                showLoginPrompt(msg);
            } else {//跳到下单界面
                Bundle bundle = new Bundle();
                bundle.putInt("screenId", 1);
                startScreen(FundEntrustNew.class, bundle);
            }
        }
    }
    private void showDetailPopup(DataRow info) {
        Hashtable<String, String> values = info.getValues();
        // Rows without values open nothing.
        if (values != null && values.size() > 0) {
            int fieldCount = this.detailTitles.length;
            if (this.detailPopup == null) {
                LinearLayout containerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fund_detail_popwin, null);
                TableLayout tableLayout = (TableLayout) containerView.findViewById(R.id.auto_table);
                TableRow[] tableRows = new TableRow[fieldCount];
                CustomTextView[] fundNewCTV = new CustomTextView[fieldCount];
                detailValueViews = new CustomTextView[fieldCount];
                // Each row holds a title cell and a value cell, both zero width with weight 1, so
                // the two cells share the row width equally.
                for (int i = 0; i < detailTitles.length; i++) {
                    tableRows[i] = new TableRow(this);
                    tableRows[i].setGravity(Gravity.CENTER);
                    fundNewCTV[i] = new CustomTextView(this);
                    fundNewCTV[i].setWidth(0);
                    fundNewCTV[i].setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    fundNewCTV[i].setTextColor(0xFF6478B5);
                    fundNewCTV[i].setGravity(Gravity.LEFT);
                    fundNewCTV[i].setMaxSize(50);
                    fundNewCTV[i].setPadding(50, 5, 10, 5);
                    tableRows[i].addView(fundNewCTV[i]);
                    fundNewCTV[i].setText(detailTitles[i]);

                    detailValueViews[i] = new CustomTextView(this);
                    detailValueViews[i].setWidth(0);
                    detailValueViews[i].setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    detailValueViews[i].setTextColor(getResources().getColor(R.color.black));
                    detailValueViews[i].setGravity(Gravity.LEFT);
                    detailValueViews[i].setMaxSize(50);
                    detailValueViews[i].setPadding(50, 5, 50, 5);
                    tableRows[i].addView(detailValueViews[i]);
                    detailValueViews[i].setText("--");
                    tableLayout.addView(tableRows[i]);
                }
                this.detailPopup = new SelfPopwindow(this);
                this.detailPopup.setContent(containerView);
                this.detailPopup.setTitle("详情");
            }

            // Runs on every tap. A value that is missing or only whitespace shows "--"; anything
            // else is formatted by formatValue keyed on its field code.
            for (int i = 0; i < fieldCount; ++i) {
                if (!TextUtils.isEmpty(Functions.nullToEmpty(values.get(detailCodes[i])).trim())) {
                    detailValueViews[i]
                            .setText(TradeUtils.formatValue(
                                    detailCodes[i],
                                    values.get(detailCodes[i])
                            ));
                } else {
                    detailValueViews[i].setText("--");
                }
            }
            // Anchored on the window's decor view.
            this.detailPopup.showAt(getWindow().getDecorView());
        }
    }
    private void handleDetailResponse(CryptoPacket pack) {
        // Switches the list columns to the 12697 field list on every reply, replacing the 11907 or
        // trimmed arrays.
        String[][] columns = StockRequestFields.lookupCodeLists("12697");
        this.columnTitles = columns[0]; // 原查询字段
        this.columnCodes = columns[1];
        TradePacket tradePacket = TradePacket.parse(pack.getPayload());
        if (!tradePacket.isSuccess()){
            promptTrade(tradePacket.getErrorMessage());
        }else {
            // A failed reply only prompts the error, leaving paging state and the list as they
            // were.
            this.rowCount = tradePacket.getRowCount();
            this.serverTotal = tradePacket.getInt("1289"); // 共要获取多少条数据
            if(rowCount == 0){
                // The empty view replaces the list only when nothing was loaded before and the
                // server reports no rows; an empty later page leaves the list in place.
                if (this.loadedCount == 0 && this.rowCount <= 0 && serverTotal <= 0){
                    this.recyclerView.setVisibility(View.GONE);
                    this.emptyView.setVisibility(View.VISIBLE);
                }
            }else{
                this.recyclerView.setVisibility(View.VISIBLE);
                this.emptyView.setVisibility(View.GONE);
                if (this.rowCount > 0) {
                    for (int i = 0; i < this.rowCount; i++) {
                        // Each cell is trimmed, falls back to "-" when reading it throws, and is
                        // then formatted by its field code.
                        String[] entry = new String[this.columnTitles.length];
                        for (int j = 0; j < columnCodes.length; j++) {
                            try {
                                entry[j] = tradePacket.getString(i, columnCodes[j]).trim();
                            } catch (Exception e) {
                                entry[j] = "-";
                            }
                            entry[j] = TradeUtils.formatValue(columnCodes[j], entry[j]);
                            if ("6002".equals(columnCodes[j])) {
                                String value = entry[j];
                            } else if ("2363".equals(columnCodes[j])) {
                                String value = entry[j];
                            } else if ("1065".equals(columnCodes[j])) {
                                String value = entry[j];
                            } else if ("1064".equals(columnCodes[j])) {
                                String value = entry[j];
                            }
                        }
                    }
                    // Rows are inserted at the current loadedCount offset, after which the counter
                    // advances by the page size just received.
                    this.fundAdapter.appendData(tradePacket, loadedCount);
                    this.loadedCount += this.rowCount;
                    // Worked case: with serverTotal 25 and a first page of 20 rows, loadedCount
                    // becomes 20, so 10 more rows are requested from record 20. A reply of 5 rows
                    // brings the count to 25 and paging stops. With no total reported, a full page
                    // asks for another page of 10, and a short page stops.
                    if (this.serverTotal == -1) {
                        if (this.rowCount == this.pageSize) {
                            this.pageSize = 10;
                            requestDetails(false);
                        }
                    } else {
                        this.pageSize = 10;
                        if (this.loadedCount < this.serverTotal) {
                            requestDetails(false);
                        }
                    }
                    this.recyclerView.setVisibility(View.VISIBLE);
                }
                // Only this response notifies the adapter after parsing. Both responses add their
                // rows through appendData.
                this.fundAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 资产列表的响应：先去掉 1090 和 1091 字段，再解析
     */
    private void handleHoldingsResponse(CryptoPacket pack) {
        // Keeps the column arrays from before trimming so secondaryTexts can still hold the
        // 1090/1091 pair. On later pages the arrays are already trimmed, so both sets match.
        String[] titles = this.columnTitles;
        String[] codes = this.columnCodes;
        removeCodePair();
        TradePacket tradePacket = TradePacket.parse(pack.getPayload());
        if (!tradePacket.isSuccess()){
            promptTrade(tradePacket.getErrorMessage());
        }else{
            this.rowCount = tradePacket.getRowCount();
            this.serverTotal = tradePacket.getInt("1289"); // 共要获取多少条数据
            if(rowCount == 0){
                if (this.loadedCount == 0 && this.rowCount <= 0 && serverTotal <= 0){
                    this.recyclerView.setVisibility(View.GONE);
                    this.emptyView.setVisibility(View.VISIBLE);
                }
            }else{
                this.recyclerView.setVisibility(View.VISIBLE);
                this.emptyView.setVisibility(View.GONE);
                if (this.rowCount > 0) {
                    List<FundItemInfo> fundItemInfoList = new ArrayList<FundItemInfo>();
                    for (int i = 0; i < this.rowCount; i++) {
                        FundItemInfo fundItemInfo = new FundItemInfo();
                        String fundCode = Functions.nullToEmpty(tradePacket.getString(i, "1090"));
                        String executeCode = Functions.nullToEmpty(tradePacket.getString(i, "1091"));
                        String fundName = Functions.nullToEmpty(tradePacket.getString(i, "1115"));
                        String fundMarket = Functions.nullToEmpty(tradePacket.getString(i, "1042"));
                        String networkNumber = Functions.nullToEmpty(tradePacket.getString(i, "1038"));
                        // Built from the trimmed columns with dashIfEmpty applied; for example,
                        // field 1064 with title T and value 5 gives "T:  5Y".
                        fundItemInfo.primaryTexts = new String[this.columnCodes.length];
                        for (int n = 0; n < this.columnCodes.length; n++) {
                            if (columnCodes[n].equals("1064")) {
                                fundItemInfo.primaryTexts[n] = this.columnTitles[n] + ":  " + DataUtils.dashIfEmpty(tradePacket.getString(i, columnCodes[n])) + "Y";
                            } else {
                                fundItemInfo.primaryTexts[n] = this.columnTitles[n] + ":  " + DataUtils.dashIfEmpty(tradePacket.getString(i, columnCodes[n])) + "N";
                            }
                        }
                        // Uses the saved untrimmed columns, with no colon and no dash substitution
                        // for empty values.
                        fundItemInfo.secondaryTexts = new String[codes.length];
                        for (int k = 0; k < codes.length; k++) {
                            if (codes[k].equals("1064")) {
                                fundItemInfo.secondaryTexts[k] = titles[k] + "  " + tradePacket.getString(i, codes[k]) + "Y";
                            } else {
                                fundItemInfo.secondaryTexts[k] = titles[k] + "  " + tradePacket.getString(i, codes[k]) + "N";
                            }
                        }
                        fundItemInfoList.add(fundItemInfo);
                    }
                    // Same offset-append and paging rules as handleDetailResponse, with follow-up
                    // pages fetched through requestHoldings without loading shown.
                    this.fundAdapter.appendData(tradePacket, loadedCount);
                    this.loadedCount += this.rowCount;
                    if (this.serverTotal == -1) {
                        if (this.rowCount == this.pageSize) {
                            this.pageSize = 10;
                            requestHoldings(false);
                        }
                    } else {
                        this.pageSize = 10;
                        if (this.loadedCount < this.serverTotal) {
                            requestHoldings(false);
                        }
                    }
                    this.recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Resources r = getResources();
        // Redeem and cancel both open FundFragmentActivity. id_Mark is chosen by the interface
        // (12696 or 11906 for redeem, 12698 or 11908 for cancel), and mark_type is 18 or 19. Only
        // redeem records event 20051.
        if (id == R.id.shuhui) {  //基金赎回
            Bundle bundle = new Bundle();
            if (AppConfig.isSupportFundNewInterface()) {
                bundle.putInt("id_Mark", 12696);
            } else {
                bundle.putInt("id_Mark", 11906);
            }
            bundle.putString("name_Mark", r.getString(R.string.HZ_JJSH));
            bundle.putInt("mark_type", 18);
            startScreen(FundFragmentActivity.class, bundle);
            Functions.recordEvent("", 20051);
        } else if (id == R.id.jijingoumai) {  //基金购买
            // The buy button and the goto_product link on the empty view open the same product
            // screen.
            startScreen(FundProductInfoActivity.class);
        } else if (id == R.id.chedan) {  //基金撤单
            Bundle bundle = new Bundle();
            if (AppConfig.isSupportFundNewInterface()) {
                bundle.putInt("id_Mark", 12698);
            } else {
                bundle.putInt("id_Mark", 11908);
            }
            bundle.putString("name_Mark", r.getString(R.string.HZ_JJCD));
            bundle.putInt("mark_type", 19);
            startScreen(FundFragmentActivity.class, bundle);
        } else if (id == R.id.more) {  //更多
            startScreen(FundMoreMenu.class);
        } else if ( v.getId() == R.id.img_backward) {   //返回
            handleBack();
        } else if (v.getId() == R.id.goto_product) {   //基金产品
            startScreen(FundProductInfoActivity.class);
        } else if (v.getId() == R.id.chaxun) {   //查询
            startScreen(FundSearchMenu.class);
        } else if (v.getId() == R.id.kaihu) {   //基金开户
            Bundle bundle = new Bundle();
            // Open account shows TipActivity with type 6.
            bundle.putInt("type", 6);
            startScreen(TipActivity.class, bundle);
        } else if (v.getId() == R.id.dingtou) {   //基金定投
            // The flag value 8650 selects which auto-invest screen opens.
            if (AppConfig.getFlag() == 8650) {
                startScreen(FundAutoInvestmentActivity.class);
            } else {
                startScreen(FundAutoInvestmentMain.class);
            }

        } else if (v.getId() == R.id.fund_total) {   //基金资产
            // Passing true makes the asset reply open the summary popup and skip reloading the
            // list.
            requestAsset(true);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept as the anchor for the summary popup.
        rootView = getLayoutInflater().inflate(R.layout.fund_tab_fragment_new, null);
        setContentView(rootView);
        bindViews();
        // Chooses the first request chain; under the new interface the header figures come from
        // 12710 and the list from 12696.
        if (AppConfig.isSupportFundNewInterface()) { //新接口用 12710 查询资金余额
            requestSummary();
        } else {
            requestAsset(false); //资金余额
        }
        initList();
        // Marks that the requests have been sent, so the first onResume skips them.
        firstResume = true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through handleBack, which collapses the expanded header before closing, and
        // the event is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        //是否在后台
        if (!this.firstResume && !BackgroundTimer.getInstance(this).isInBackground()) {
            resetData();
            if (TradeUtils.isLoggedIn()) {
                if (AppConfig.isSupportFundNewInterface()) {
                    requestSummary();
                } else {
                    requestAsset(false);
                }
            }
        }
        // Cleared on every resume, so only the first resume after onCreate is skipped.
        firstResume = false;
    }
    public void resetData() {
        // Nulling assetRequest and holdingsRequest means a late reply to those older requests
        // matches no branch in handleResponse.
        assetRequest = null;
        assetRequestReady = true;
        holdingsRequest = null;
        canUsedMoneyView.setText("--");
        canGetMoneyView.setText("--");
        totalBalanceView.setText("--");
        totalBalanceMeView.setText("--");
        totalFundView.setText("--");
        totalFundMeView.setText("--");
        // The paging counters return to their start values so the next list reply is treated as
        // the first page.
        this.rowCount = 0;
        this.serverTotal = -1;
        this.loadedCount = 0;
        this.pageSize = ConfigManager.getInstance().getPageSize();
        this.fundAdapter.clear();
        // The list stays invisible until a list reply with rows makes it visible again.
        this.recyclerView.setVisibility(View.INVISIBLE);
    }
    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        //超时后关闭加载框
        getLoadingDialog().dismiss();
        // Re-enables the asset request. For a fund-total tap it shows the summary popup with the
        // last good figures, building it from the stored packet if none exists yet, which prompts
        // an error when there is no packet.
        if (request == assetRequest) {
            assetRequestReady = true;
            boolean isBuyBtnClick = (boolean)request.getTag();
            if (isBuyBtnClick){
                if (summaryPopup == null){
                    showSummaryPopup(holdingsResponse,true);
                }else{
                    summaryPopup.showAt(rootView);
                }
            }
        }
    }
    @Override
    public void netException(NetRequest request, Exception e) {
        // Same recovery as handleTimeout: the loading dialog closes, asset requests are allowed
        // again, and a tap still opens the popup with previous data.
        super.netException(request, e);
        getLoadingDialog().dismiss();
        if (request == assetRequest) {
            assetRequestReady = true;
            boolean isBuyBtnClick = (boolean)request.getTag();
            if (isBuyBtnClick){
                if (summaryPopup == null){
                    showSummaryPopup(holdingsResponse,true);
                }else{
                    summaryPopup.showAt(rootView);
                }
            }
        }
    }
    @Override
    public void applyHeaderTheme() {
        // Gives the title bar its other look, the counterpart of handleBack's collapse: white
        // title text, a background chosen by look face, the header container shown and the light
        // back arrow.
        leftTitle.setVisibility(View.GONE);
        titleText.setTextColor(Color.WHITE);
        if (mLookFace == LookFace.WHITE) {
            titleLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
        } else {
            titleLayout.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
        }
        headerContainer.setVisibility(View.VISIBLE);
        backArrow.setImageResource(R.drawable.back_arrow);
        titleText.setVisibility(View.VISIBLE);
    }
    /**
     * 基金资产 (详情)
     */
    private void showSummaryPopup(TradePacket holdingsResponse, boolean isBuyClick) {
        // The popup always uses the 11105 field list, whatever the list columns currently hold.
        String[][] columns = StockRequestFields.lookupCodeLists("11105"); //资产详情；
        String[] columnTitles = columns[0];
        String[] columnCodes = columns[1];
        // Without data, an error is prompted only for a user tap; the refresh from an asset reply
        // stays silent.
        if (holdingsResponse == null || holdingsResponse.getRowCount() == 0){
            if(isBuyClick){
                promptTrade("数据异常，请稍候再试...");
            }
        }else {
            // Built once; it assumes the 11105 list keeps the same length and order on later
            // calls, since popupColumnCount and the view indices come from this first build.
            if (this.summaryPopup == null){
                popupColumnCount = columnCodes.length;
                LinearLayout containerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fund_detail_popwin, null);
                TableLayout tableLayout = (TableLayout) containerView.findViewById(R.id.auto_table);
                TableRow[] tableRows = new TableRow[popupColumnCount];
                TextView[] textViews = new TextView[popupColumnCount];
                popupValueViews = new TextView[popupColumnCount];

                for (int i = 0; i < popupColumnCount; i++) {
                    // Only the four fields 1078, 1266, 6099 and 1079 get a row.
                    if(columnCodes[i].equals("1078") || columnCodes[i].equals("1266") || columnCodes[i].equals("6099") || columnCodes[i].equals("1079")){ //只显示 1078、1266、6099、1079
                        tableRows[i] = new TableRow(this);
                        tableRows[i].setGravity(Gravity.CENTER);
                        textViews[i] = new TextView(this);
                        textViews[i].setTextColor(getResources().getColor(R.color.black));
                        textViews[i].setGravity(Gravity.LEFT);
                        textViews[i].setTextSize(16);
                        textViews[i].setPadding(10, 5, 10, 5);
                        tableRows[i].addView(textViews[i]);
                        textViews[i].setText(columnTitles[i]);

                        popupValueViews[i] = new TextView(this);
                        popupValueViews[i].setTextColor(getResources().getColor(R.color.black));
                        popupValueViews[i].setGravity(Gravity.LEFT);
                        popupValueViews[i].setTextSize(16);
                        popupValueViews[i].setPadding(70, 5, 10, 5);
                        tableRows[i].addView(popupValueViews[i]);

                        popupValueViews[i].setText("--");
                        tableLayout.addView(tableRows[i]);
                    }
                }
                this.summaryPopup = new SelfPopwindow(this);
                this.summaryPopup.setContent(containerView);
                this.summaryPopup.setTitle("资金详情");
            }
            for(int i = 0; i < popupColumnCount; i++){
                if(columnCodes[i].equals("1078") || columnCodes[i].equals("1266") || columnCodes[i].equals("6099") || columnCodes[i].equals("1079")){
                    // Values come from the selectedIndex row of the asset packet; an empty value
                    // shows "--".
                    String fundDetailValue = Functions.nullToEmpty(holdingsResponse.getString(this.selectedIndex, columnCodes[i]));
                    if (columnCodes[i].equals("6099")) {//总盈亏
                        setProfitColor(fundDetailValue, popupValueViews[i]);
                    }
                    popupValueViews[i].setText(fundDetailValue.equals("") ? "--" : fundDetailValue);
                }
            }
            // The popup opens only for a fund-total tap; otherwise only its values are refreshed.
            if (isBuyClick) {
                this.summaryPopup.showAt(this.rootView);
            }
        }
    }

    private void setProfitColor(String fundDetailValue, TextView tv) {
        // Red for a positive value, green for a negative one, and black for zero or empty.
        if (!TextUtils.isEmpty(fundDetailValue) && Double.parseDouble(fundDetailValue) > 0) {
            tv.setTextColor(Color.RED);
        } else if (!TextUtils.isEmpty(fundDetailValue) && Double.parseDouble(fundDetailValue) < 0) {
            tv.setTextColor(getResources().getColor(R.color.green));
        } else {
            tv.setTextColor(Color.BLACK);
        }
    }

}
