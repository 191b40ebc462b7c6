/*
 * Drives the stock chart page. It owns the current StockVo, shows the minute, K-line, more-period
 * or bond view according to the selected tab, and sends the requests that fill the model. start
 * marks the page active and sends the 2939 static request. requestData then either runs minute
 * refresh through MinuteChartController (adding bond chart packets for bonds) or sends a 2944
 * K-line request. stop clears the flag and detaches the pending static and K-line listeners. Every
 * reply reaches handleResponse, which compares the request object with the fields that hold the
 * latest requests, so replies to replaced requests are dropped. The static reply can then trigger
 * the 3329 linkage request and, for a bond, move to the bond tab.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.delegate.view.minchart.MinuteChartController;
import com.android.dazhihui.ui.model.stock.Stock3329Vo;
import com.android.dazhihui.ui.model.stock.StockStatic;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.model.stock.bond.Bond3353;
import com.android.dazhihui.ui.model.stock.bond.Bond3354;
import com.android.dazhihui.ui.model.stock.bond.Bond3356;
import com.android.dazhihui.ui.model.stock.bond.Bond3358;
import com.android.dazhihui.ui.model.stock.bond.Bond3360;
import com.android.dazhihui.ui.model.stock.bond.BondApiKt;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.stock.StockFilter;
import com.android.dazhihui.ui.widget.KChartLineWidgetView;
import com.android.dazhihui.ui.widget.stockchart.bond.BondContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondDetailSwitchView;
import com.android.dazhihui.util.BondChartRequestUtil;
import com.android.dazhihui.ui.widget.StockBottomFastWidget;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.LoadMode;

/**
 * 个股图表容器：静态数据（2939）、分时（2940/2942，由 MinuteChartController 取数并定时刷新）与 K 线（2944）两种图，
 * 按页签切换；“更多”页签下可选分钟周期的 K 线。
 */
public class StockChartContainer extends LinearLayout implements View.OnClickListener,
        MinuteChartController.StockDataListener, ResponseListener {

    /** 图表页签。 */
    public enum ChartTab {
        MIN_CHART, KLINE_CHART, MORE,
        /** 债券的成交走势与报价走势（BondContainer）；债券的“分时”页签即成交走势。 */
        BOND_DEAL, BOND_QUOTE
    }

    /** 2944 的周期字节。 */
    public static final int PERIOD_MIN5 = 2;
    public static final int PERIOD_MIN15 = 3;
    public static final int PERIOD_MIN30 = 4;
    public static final int PERIOD_MIN60 = 5;
    public static final int PERIOD_DAY = 7;
    public static final int PERIOD_WEEK = 8;
    public static final int PERIOD_MONTH = 9;

    private StockFilter holder;
    private StockVo stockVo;
    /**
     * The current tab. showTab rewrites MIN_CHART to BOND_DEAL for a bond, so read this after
     * showTab has run.
     */
    private ChartTab switchType = ChartTab.MIN_CHART;
    /**
     * The K-line period byte sent in 2944. It survives tab switches, except that switchTab to
     * KLINE_CHART from MORE resets it to PERIOD_DAY.
     */
    private int period = PERIOD_DAY;
    /**
     * Set by start and cleared by stop. While it is false, requestData and requestBondChart send
     * nothing, and setStock fetches again only while it is true.
     */
    private boolean started;

    private MinChartContainer minChartContainer;
    private StockChartPriceView priceView;
    private StockChartDetaisView detailsView;
    /** 点头部详情区（盘口按钮）展开的详情字段。 */
    private StockChartDetailPopView detailPopView;
    /** 底部栏：大盘指数、买卖、自选、更多（预警、参数设置）。 */
    private StockBottomFastWidget bottomWidget;
    private KChartLineWidgetView kLineView;
    /** K 线、十字光标与光标处明细。 */
    private KChartContainer kChartContainer;
    private View morePeriodView;
    private TextView[] tabViews;
    private TextView[] morePeriodViews;
    private MinuteChartController minuteController;
    /**
     * handleResponse matches replies by identity against these fields, so replacing or nulling one
     * discards replies to the older request.
     */
    private BatchRequest kLineRequest;
    private BatchRequest staticRequest;
    /** 可转债与正股的联动条（3329）。 */
    private BondLinkageView bondLinkageView;
    private BatchRequest bondRequest;
    /** 债券图（3360 盘口、成交 / 报价明细、各交易方式的最新申报、竞买）与发行人条。 */
    private BondContainer bondContainer;
    private BondPublisherView bondPublisherView;
    private BatchRequest bondChartRequest;
    private BatchRequest bondHistoryRequest;
    private IBondDetailSwitchView.IRefreshable bondHistoryView;

    /** 最近一次请求主力成本的分钟时点与页签。 */
    private int costTime = -1;
    private ChartTab costTab;

    public StockChartContainer(Context context) {
        this(context, null);
    }

    public StockChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The controller is created with this container as its StockDataListener, which is why
        // onStockData is implemented here.
        minuteController = new MinuteChartController(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        minChartContainer = (MinChartContainer) findViewById(R.id.min_chart_container);
        // Unlike in MinChartContainer, these lookups are not null-checked, so the layout must
        // contain every id used here.
        minChartContainer.setHolder(this);
        priceView = (StockChartPriceView) findViewById(R.id.stock_chart_price_view);
        priceView.setHolder(this);
        detailsView = (StockChartDetaisView) findViewById(R.id.stock_chart_details_view);
        detailsView.setHolder(this);
        detailPopView = (StockChartDetailPopView) findViewById(R.id.stock_chart_detail_pop);
        detailPopView.setHolder(this);
        detailsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                detailPopView.toggle(detailsView);
            }
        });
        bottomWidget = (StockBottomFastWidget) findViewById(R.id.stock_bottom_widget);
        // The bottom bar receives order-book taps, so picking a level fills its order form.
        minChartContainer.getDetailSwitchView().setMinChartSwitchListener(bottomWidget);
        bottomWidget.setRefreshListener(new StockBottomFastWidget.ActionListener() {
            @Override
            public void onAction() {
                // The bottom bar's refresh action restarts all fetching through start.
                start();
            }
        });
        kChartContainer = (KChartContainer) findViewById(R.id.kline_container);
        kChartContainer.setHolder(this);
        kLineView = kChartContainer.getLineView();
        morePeriodView = findViewById(R.id.chart_more_periods);
        tabViews = new TextView[]{
                (TextView) findViewById(R.id.chart_tab_min),
                (TextView) findViewById(R.id.chart_tab_day),
                (TextView) findViewById(R.id.chart_tab_week),
                (TextView) findViewById(R.id.chart_tab_month),
                (TextView) findViewById(R.id.chart_tab_more)};
        morePeriodViews = new TextView[]{
                (TextView) findViewById(R.id.chart_period_min5),
                (TextView) findViewById(R.id.chart_period_min15),
                (TextView) findViewById(R.id.chart_period_min30),
                (TextView) findViewById(R.id.chart_period_min60)};
        for (TextView v : tabViews) {
            v.setOnClickListener(this);
        }
        for (TextView v : morePeriodViews) {
            v.setOnClickListener(this);
        }
        // The bond views are built in code. The linkage bar is appended at the end. The bond
        // container is inserted at the minute chart's position with zero height and weight 1, so
        // it takes the remaining space. The publisher bar goes just above the bond container.
        bondLinkageView = new BondLinkageView(getContext(), this);
        addView(bondLinkageView);
        bondLinkageView.refreshVisibility();
        bondContainer = new BondContainer(getContext());
        addView(bondContainer, indexOfChild(minChartContainer), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        bondContainer.setVisibility(GONE);
        LookFace face = AppConfig.getInstance().getLookFace();
        // A null look face falls back to BLACK.
        bondContainer.changeLookFace(face != null ? face : LookFace.BLACK);
        bondPublisherView = new BondPublisherView(getContext(), this);
        addView(bondPublisherView, indexOfChild(bondContainer));
        bondPublisherView.refreshVisibility();
        // The first tab layout is applied here, once every view exists; showTab returns early
        // while minChartContainer is unset.
        showTab();
    }

    public void setHolder(StockFilter holder) {
        this.holder = holder;
        // The bond container also gets this container as its holder, so setHolder must follow
        // inflation or bondContainer is still null.
        bondContainer.setHolder(this);
    }

    public BondContainer getBondContainer() {
        return bondContainer;
    }

    public StockFilter getHolder() {
        return holder;
    }

    public KChartContainer getKChartContainer() {
        return kChartContainer;
    }

    public StockBottomFastWidget getBottomWidget() {
        return bottomWidget;
    }

    /** 指数分时的“指数贡献”：在本页之上打开该指数的贡献榜（ContributeFragment）。 */
    public void openIndexContribution() {
        // Needs a holder attached to an activity and a current stock; otherwise nothing happens.
        if (holder == null || stockVo == null || holder.getActivity() == null) {
            return;
        }
        android.os.Bundle args = new android.os.Bundle();
        args.putString("code", stockVo.getCode());
        args.putString("name", stockVo.getName());
        com.android.dazhihui.ui.screen.stock.ContributeFragment page = new com.android.dazhihui.ui.screen.stock.ContributeFragment();
        page.setArgs(args);
        // The page is added over the content root and pushed on the back stack, so Back closes it.
        holder.getActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).addToBackStack(null).commit();
    }

    /** 筹码视图的尺寸变了（如横竖屏切换）：重新布局图表。 */
    public void updateLayout() {
        requestLayout();
    }

    /** 图表页外层的滚动视图（没有时为 null）：短线精灵展开时向下滚动。 */
    public android.widget.ScrollView getScroolView() {
        // Walks every ancestor and returns the nearest ScrollView.
        for (android.view.ViewParent p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof android.widget.ScrollView) {
                return (android.widget.ScrollView) p;
            }
        }
        return null;
    }

    public MinChartContainer getMinChartContainer() {
        return minChartContainer;
    }

    public StockVo getDataModel() {
        return stockVo;
    }

    /** 同 {@link #getDataModel()}。 */
    public StockVo getStockVo() {
        return stockVo;
    }

    /** 同 {@link #getDataModel()}。 */
    public StockVo getCurrentStockVo() {
        return stockVo;
    }

    /** 换一只证券：清掉上一只的图，回到分时，重新取数。 */
    public void setStock(StockVo vo) {
        this.stockVo = vo;
        // Old K-line data is cleared first. Static and K-line replies are not detached here; they
        // are filtered by code in applyStatic and by the request tag in handleResponse.
        if (kLineView != null) {
            kLineView.clearData();
        }
        // Every new stock starts on the minute tab; showTab turns that into BOND_DEAL when the
        // stock is a bond.
        switchType = ChartTab.MIN_CHART;
        showTab();
        // 上一只的 3329 回包不再认领
        bondRequest = null;
        // The bond chart and history requests are dropped too, so only replies to requests made
        // for the new stock are applied.
        bondChartRequest = null;
        bondHistoryRequest = null;
        // The bond views are created together, so one null check covers all three.
        if (bondLinkageView != null) {
            bondLinkageView.refreshVisibility();
            bondContainer.resetView();
            bondPublisherView.refreshVisibility();
        }
        if (bottomWidget != null) {
            bottomWidget.setStockVo(vo);
        }
        if (started) {
            start();
        }
    }

    /** 按证券类别的版式：沪深个股 NONE，港股 STOCKH，其他 OTHERS。 */
    public StockFilter.ScrollType getStockType() {
        // A Hong Kong stock is checked first. After that, only the plain stock type in the SH or
        // SZ market gets NONE, and any other type or market falls to OTHERS.
        if (stockVo == null) {
            return StockFilter.ScrollType.NONE;
        }
        if (Functions.isHkStock(stockVo)) {
            return StockFilter.ScrollType.STOCKH;
        }
        int market = stockVo.getMarketType();
        if (stockVo.getType() == Functions.TYPE_STOCK
                && (market == Functions.MARKET_SH || market == Functions.MARKET_SZ)) {
            return StockFilter.ScrollType.NONE;
        }
        return StockFilter.ScrollType.OTHERS;
    }

    public ChartTab getSwitchType() {
        return switchType;
    }

    public int getPeriod() {
        return period;
    }

    public void switchTab(ChartTab tab) {
        // Leaving MORE for the K-line tab resets the period to daily, so the K-line tab does not
        // keep a minute period chosen under MORE.
        if (tab == ChartTab.KLINE_CHART && switchType == ChartTab.MORE) {
            period = PERIOD_DAY;
        }
        switchType = tab;
        showTab();
        // Unlike switchPeriod, this does not clear the K-line data first.
        requestData();
    }

    /** 切换 K 线周期：日、周、月留在 K 线页签，分钟周期在“更多”页签。 */
    public void switchPeriod(int period) {
        this.period = period;
        if (kLineView != null) {
            kLineView.clearData();
        }
        // Any period other than day, week or month counts as minutes; for example, PERIOD_MIN15
        // (3) selects the MORE tab.
        boolean minutes = period != PERIOD_DAY && period != PERIOD_WEEK && period != PERIOD_MONTH;
        switchType = minutes ? ChartTab.MORE : ChartTab.KLINE_CHART;
        showTab();
        requestData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chart_tab_min) {
            switchTab(ChartTab.MIN_CHART);
        } else if (id == R.id.chart_tab_day) {
            switchPeriod(PERIOD_DAY);
        } else if (id == R.id.chart_tab_week) {
            switchPeriod(PERIOD_WEEK);
        } else if (id == R.id.chart_tab_month) {
            switchPeriod(PERIOD_MONTH);
        } else if (id == R.id.chart_tab_more) {
            // The MORE tab itself opens on the 5-minute period.
            switchPeriod(PERIOD_MIN5);
        } else if (id == R.id.chart_period_min5) {
            switchPeriod(PERIOD_MIN5);
        } else if (id == R.id.chart_period_min15) {
            switchPeriod(PERIOD_MIN15);
        } else if (id == R.id.chart_period_min30) {
            switchPeriod(PERIOD_MIN30);
        } else if (id == R.id.chart_period_min60) {
            switchPeriod(PERIOD_MIN60);
        }
    }

    private void showTab() {
        if (minChartContainer == null) {
            return;
        }
        // This runs on every showTab, so a stock recognised as a bond only after the 2939 reply is
        // also moved to BOND_DEAL.
        if (switchType == ChartTab.MIN_CHART && Functions.isBondStock(stockVo)) {
            switchType = ChartTab.BOND_DEAL;
        }
        boolean bond = switchType == ChartTab.BOND_DEAL || switchType == ChartTab.BOND_QUOTE;
        boolean min = switchType == ChartTab.MIN_CHART || bond;
        // On bond tabs both min and bond are true, so the minute chart and the K-line chart are
        // both GONE.
        minChartContainer.setVisibility(min && !bond ? VISIBLE : GONE);
        kChartContainer.setVisibility(min ? GONE : VISIBLE);
        bondContainer.onTabSelected(switchType);
        morePeriodView.setVisibility(switchType == ChartTab.MORE ? VISIBLE : GONE);
        int selected;
        // Selected tab index: 0 for minute and bond tabs, 4 for MORE, and otherwise 2 for week, 3
        // for month and 1 for day or any other period.
        if (min) {
            selected = 0;
        } else if (switchType == ChartTab.MORE) {
            selected = 4;
        } else {
            selected = period == PERIOD_WEEK ? 2 : (period == PERIOD_MONTH ? 3 : 1);
        }
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == selected);
        }
        int[] minutePeriods = {PERIOD_MIN5, PERIOD_MIN15, PERIOD_MIN30, PERIOD_MIN60};
        for (int i = 0; i < morePeriodViews.length; i++) {
            // The minute-period buttons light up only on the MORE tab, and their order must match
            // minutePeriods.
            morePeriodViews[i].setSelected(switchType == ChartTab.MORE && period == minutePeriods[i]);
        }
    }

    /** 页面可见时开始取数。 */
    public void start() {
        started = true;
        // The bottom bar is shown and resumed only when a stock is set.
        if (bottomWidget != null && stockVo != null) {
            bottomWidget.onShow();
            bottomWidget.onResume();
        }
        requestStatic();
        requestData();
    }

    /** 页面离开时停止分时刷新，丢弃未回的 K 线请求。 */
    public void stop() {
        started = false;
        // There is no null check here, so stop must not run before inflation.
        minChartContainer.onPause();
        if (bottomWidget != null) {
            bottomWidget.dismissPopups();
        }
        minuteController.pause();
        if (staticRequest != null) {
            // Detaching the listener and nulling the field mean a reply that still arrives is not
            // applied.
            staticRequest.setListener((ResponseListener) null);
            staticRequest = null;
        }
        if (kLineRequest != null) {
            kLineRequest.setListener((ResponseListener) null);
            kLineRequest = null;
        }
    }

    private void requestData() {
        if (stockVo == null || !started) {
            return;
        }
        if (switchType == ChartTab.MIN_CHART || switchType == ChartTab.BOND_DEAL || switchType == ChartTab.BOND_QUOTE) {
            // The minute tab and both bond tabs share this path. The controller is paused and
            // started again for the current stock, and bond chart packets are sent;
            // requestBondChart itself skips non-bonds.
            minuteController.pause();
            minuteController.start(stockVo);
            requestBondChart();
            minChartContainer.onResume();
        } else {
            // The K-line path stops minute refresh and the short-line list before sending 2944.
            minuteController.pause();
            minChartContainer.onPause();
            requestKLine();
        }
    }

    /** 2939 静态数据：名称、类别、小数位、昨收、涨跌停价。 */
    private void requestStatic() {
        if (stockVo == null) {
            return;
        }
        PacketWriter writer = new PacketWriter(2939);
        writer.writeString(stockVo.getCode());
        // A new static request replaces the field, so a reply to any earlier one no longer
        // matches.
        staticRequest = new BatchRequest(writer);
        staticRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(staticRequest);
    }

    private void applyStatic(byte[] data) {
        PacketReader in = new PacketReader(data);
        StockStatic ss = StockStatic.parse2939(in);
        in.close();
        // A reply for another code, such as one that arrives after setStock, is ignored.
        if (!stockVo.getCode().equals(ss.code)) {
            return;
        }
        stockVo.setStockStatic(ss);
        stockVo.setmData2939(ss.data2939);
        stockVo.setName(ss.name);
        // data2939 is read by position: 0 is the type, 1 the decimal places and 3 the previous
        // close. Positions 4 and 5 are formatted with position 1 as the decimal count.
        stockVo.setType(ss.data2939[0]);
        stockVo.setmDecimalLen(ss.data2939[1]);
        stockVo.setCp(ss.data2939[3]);
        stockVo.setUnit(ss.unit);
        // 涨停、跌停价（分时图左侧的 MinChartTRView 显示）
        stockVo.setRiseLimit(NumberFormatter.formatPrice(ss.data2939[4], ss.data2939[1]));
        stockVo.setDownLimit(NumberFormatter.formatPrice(ss.data2939[5], ss.data2939[1]));
        // 证券类别由 2939 得知，底部栏按类别换按钮
        bottomWidget.updateTypeByStock();
        refreshHeader();
        // The 3329 request depends on the type just stored, so it can only be sent after the
        // static data is applied.
        requestBond();
        // A bond is known only at this point, so its model, stock and tab are set here, and data
        // is requested again, which now sends the bond chart packets.
        if (Functions.isBondStock(stockVo)) {
            bondContainer.onSetDataModel();
            bondContainer.onChangeStock(stockVo);
            showTab();
            requestData();
        }
    }

    /**
     * 债券图的取数：3360 盘口与按当前交易方式、明细页的明细（BondChartRequestUtil）；非债券不发。
     */
    public void requestBondChart() {
        // Needs a stock, the started flag and a bond; otherwise nothing is sent.
        if (stockVo == null || !started || !Functions.isBondStock(stockVo)) {
            return;
        }
        BatchRequest request = BondChartRequestUtil.createBondDetailData(stockVo.getCode());
        for (PacketWriter writer : BondChartRequestUtil.createBondRightDetailRequests(this, stockVo, LoadMode.INIT_DATA)) {
            request.addPacket(writer);
        }
        PacketWriter minute = BondChartRequestUtil.getBondMinuteDealRequest(this, stockVo);
        if (minute != null) {
            request.addPacket(minute);
        }
        // The field is stored before sending, so handleResponse can match every packet of this
        // batch.
        bondChartRequest = request;
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    /** 明细列表下拉：按当前明细页取更早的一页，回包后通知 view 刷新完成。 */
    public void requestBondHistory(IBondDetailSwitchView.IRefreshable view) {
        // Uses the bond container's current mode. If no packets result, the view is completed at
        // once so it is not left waiting.
        BatchRequest request = new BatchRequest();
        for (PacketWriter writer : BondChartRequestUtil.createBondRightDetailRequests(this, stockVo, LoadMode.FETCH_HISTORY,
                bondContainer.getMode())) {
            request.addPacket(writer);
        }
        // Only one history view is tracked at a time; a later call replaces it.
        bondHistoryView = view;
        if (request.getPackets().isEmpty()) {
            view.onRefreshComplete();
            return;
        }
        bondHistoryRequest = request;
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    /** 债券图的回包记入 BondVo，再通知各块重画。 */
    private void applyBondReply(ResponsePacket packet) {
        // Each packet updates one part of BondVo, and unknown protocols return before any redraw.
        // 3354 is parsed with the container's current deal type, and 3358 with the previous close.
        BondVo bondVo = stockVo.getBondVo();
        switch (packet.getPayload().protocol) {
            case 3360:
                bondVo.update3360(Bond3360.parse3360(packet));
                bondPublisherView.refreshVisibility();
                break;
            case 3353:
                bondVo.update3353(Bond3353.parse3353(packet));
                break;
            case 3354:
                bondVo.update3354(Bond3354.parse3354(packet), bondContainer.getDealType(), false);
                break;
            case 3356:
                bondVo.update3356(Bond3356.parse3356(packet));
                break;
            case 3358:
                bondVo.update3358(Bond3358.parse3358(packet), stockVo.getCp());
                break;
            case 3373:
                bondVo.update3373(BondApiKt.parse3373(packet));
                break;
            default:
                return;
        }
        // All three bond areas are redrawn after any known packet, not only the area that packet
        // fed.
        bondContainer.onMinuteDealDataChange();
        bondContainer.onSwitchDetailDataChange();
        bondContainer.onBottomListDataChange();
    }

    /** 可转债或其正股（类别由 2939 得知）：请求 3329 取联动的另一方。 */
    private void requestBond() {
        // getWrap returns null when no linkage request applies, and then nothing is sent.
        PacketWriter writer = Stock3329Vo.getWrap(stockVo);
        if (writer == null) {
            return;
        }
        bondRequest = new BatchRequest(writer);
        bondRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(bondRequest);
    }

    /** 名称价格、详情字段与分时图随 2939/2940/2942 的回包（及十字光标的进出）重画。 */
    public void refreshHeader() {
        // Everything is skipped until inflation has set minChartContainer.
        if (minChartContainer != null) {
            minChartContainer.refreshMinChart();
            priceView.postInvalidate();
            detailsView.postInvalidate();
            detailPopView.refresh();
        }
    }

    private void requestKLine() {
        // The previous K-line request is detached so only the newest reply is applied. Its tag
        // holds the code, which lets handleResponse drop a reply meant for an earlier stock.
        if (kLineRequest != null) {
            kLineRequest.setListener((ResponseListener) null);
        }
        PacketWriter writer = new PacketWriter(2944);
        writer.writeString(stockVo.getCode());
        // Fields are written in this order: code, period byte, a zero int, the number of bars the
        // chart asks for, and a 0x02 byte. The reply parsing in handleResponse must match them.
        writer.writeByte(period);
        writer.writeInt(0);
        writer.writeShort(kLineView.getRequestKDataLen());
        writer.writeByte(0x02);
        kLineRequest = new BatchRequest(writer);
        kLineRequest.setTag(stockVo.getCode());
        kLineRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(kLineRequest);
    }

    /**
     * 十字光标停在某分钟时请求该时点的主力成本。本工程中没有主力成本的协议，这里只记下所请求的
     * 时点与页签。
     */
    public void requestStockCost(int type, int time, int index, ChartTab tab) {
        this.costTime = time;
        this.costTab = tab;
    }

    public int getCostTime() {
        return costTime;
    }

    /** 页面销毁时注销底部栏的广播与网络监听。 */
    public void release() {
        if (bottomWidget != null) {
            bottomWidget.release();
        }
    }

    @Override
    public void onStockData(boolean isFirst, StockVo stock) {
        // Only updates for the current model object count. Identity is compared, not code, so data
        // for a replaced StockVo is ignored.
        if (stock == stockVo) {
            refreshHeader();
            if (minChartContainer != null && Functions.isBondStock(stockVo)) {
                bondContainer.on2942DataReceived();
            }
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Bond packets are checked first. Any reply to the current bond chart or history batch is
        // applied, and the history view is completed only for the history batch.
        if ((request == bondChartRequest || request == bondHistoryRequest) && stockVo != null
                && response instanceof ResponsePacket && ((ResponsePacket) response).getPayload() != null) {
            applyBondReply((ResponsePacket) response);
            if (request == bondHistoryRequest && bondHistoryView != null) {
                bondHistoryView.onRefreshComplete();
                bondHistoryView = null;
            }
            return;
        }
        if (request == bondRequest && stockVo != null && response instanceof ResponsePacket) {
            ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
            if (payload != null && payload.protocol == 3329 && payload.data != null && payload.data.length > 0
                    && stockVo.getStock3329Vo().decode(payload.data)) {
                bondLinkageView.refreshVisibility();
            }
            return;
        }
        if (request == staticRequest && stockVo != null && response instanceof ResponsePacket) {
            ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
            if (payload != null && payload.protocol == 2939 && payload.data != null && payload.data.length > 0) {
                applyStatic(payload.data);
            }
            return;
        }
        // Anything that is not the current K-line request ends here, including replies to replaced
        // requests.
        if (request != kLineRequest || !(response instanceof ResponsePacket) || stockVo == null) {
            return;
        }
        ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
        if (payload == null || payload.protocol != 2944 || payload.data == null
                || !stockVo.getCode().equals(request.getTag())) {
            return;
        }
        PacketReader in = new PacketReader(payload.data);
        // When detailTag is 1, each bar carries an extra int in slot 7; otherwise slot 7 stays 0.
        int detailTag = in.readByte();
        int length = in.readUnsignedShort();
        // 每根 K 线：[日期, 开, 高, 低, 收, 量/10000, 额/100, (持仓)]
        int[][] kData = new int[length][8];
        long[] volData = new long[length];
        long[] amountData = new long[length];
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < 5; j++) {
                kData[i][j] = in.readInt();
            }
            volData[i] = NumberFormatter.decodeLong(in.readInt());
            amountData[i] = NumberFormatter.decodeLong(in.readInt());
            // Slots 5 and 6 hold scaled-down copies as ints; for example, a decoded volume of
            // 1250000 becomes 125 and an amount of 98765 becomes 987. The full long values go into
            // the separate arrays.
            kData[i][5] = (int) (volData[i] / 10000L);
            kData[i][6] = (int) (amountData[i] / 100L);
            if (detailTag == 1) {
                kData[i][7] = in.readInt();
            }
        }
        in.close();
        stockVo.setKData(kData);
        stockVo.setKVolData(volData);
        stockVo.setKAmountData(amountData);
        // The chart gets the bars together with the stock's decimal count, and then the K-line
        // container is told the data changed.
        kLineView.setData(kData, stockVo.getmDecimalLen());
        kChartContainer.onDataChanged();
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Timeouts and network errors are acted on only for history loads, whose view is completed
        // so it stops waiting.
        finishBondHistory(request);
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        finishBondHistory(request);
    }

    private void finishBondHistory(NetRequest request) {
        if (request == bondHistoryRequest && bondHistoryView != null) {
            bondHistoryView.onRefreshComplete();
            // Nulling the view means a reply to the same batch that arrives later does not
            // complete it a second time.
            bondHistoryView = null;
        }
    }
}
