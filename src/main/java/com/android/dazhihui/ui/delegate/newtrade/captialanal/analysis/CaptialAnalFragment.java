/*
 * Drives a capital-analysis page whose server requests run as a chain. onCreateView sends an
 * overview request. Its response, or a summary request that follows it, calls loadPeriodData,
 * which computes startDate and endDate for the selected period. That starts the chain: trend, then
 * one my-capital request chosen by modeType, then stock rank, then operation count. handleResponse
 * tells requests apart by comparing them with the stored request fields, and a Boolean tag on each
 * request decides whether its response moves the chain on. Trend rows are also copied into static
 * lists in CaptialAnalDataCache, so a later load of the same period shows them before the server
 * answers. Scroll position sets headerFixed, which decides whether the hosting
 * CaptialAnalMainScreen gets a date-range string.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.analysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradePackRequest;
import com.android.dazhihui.network.protocol.TradeResponse;
import com.android.dazhihui.packet.secure.SecurePacket;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.CaptialAnalMainScreen;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.EmptyStockActivity;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.CaptialAnalDataCache;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.CaptialAnalItem;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.CaptialStockItem;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.CapitalRecord;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.CaptialAnalPeriodMyCaptial;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.CaptialAnalPeriodOperation;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.CaptialAnalPeriodStock;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.CaptialAnalPeriodTrend;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.CaptialPeriodSelector;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.NormalScrollView;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.UpdateHeaderView;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CaptialAnalFragment extends DelegateFragment implements UpdateHeaderView.RefreshListener,
        CaptialPeriodSelector.PeriodSelectorListener, CaptialAnalPeriodStock.StockRankingTypeListener,
        NormalScrollView.ScrollViewListener, CaptialAnalPeriodStock.StockItemListener,
        CaptialAnalPeriodMyCaptial.ModeSelectedListener {

    /**
     * Moves the header by changing its layout rather than through the transformation matrix. Each
     * frame sets a negative top margin on updateHeader that grows with interpolatedTime, so the
     * views below move up with it. With header height H, time 0.5 gives a margin of -H/2 and time
     * 1 hides the whole header.
     */
    class HeaderSlideAnimation extends TranslateAnimation{
        public HeaderSlideAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        }
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // The header height is read from resources on every frame, so the margin follows
            // R.dimen.cheader_height even if that dimension differs per screen configuration.
            float height = interpolatedTime * getResources().getDimensionPixelOffset(R.dimen.cheader_height);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)updateHeader.getLayoutParams();
            params.setMargins(0, - (int)height, 0, 0);
            updateHeader.setLayoutParams(params);
        }
    }

    /**
     * Period indexes compared with the int passed to onPeriodChanged. loadPeriodData turns each
     * into how far back the start month goes: 0, 1, 2, 5 and 11 months. PERIOD_MONTH_6 therefore
     * covers six calendar months, the current one included.
     */
    private final static int PERIOD_THIS_MONTH = 0;
    private final static int PERIOD_MONTH_1 = 1;
    private final static int PERIOD_MONTH_2 = 2;
    private final static int PERIOD_MONTH_6 = 3;
    private final static int PERIOD_MONTH_12 = 4;

    /**
     * Mode indexes compared with modeType and with the type passed to onModeChanged. Each picks
     * one of the three my-capital requests: summary, cumulative profit/loss (ljyk) or zzc.
     */
    private final static int PERIOD_SUM = 0;
    private final static int PERIOD_LJYK = 1;
    private final static int PERIOD_ZZC = 2;

    private View rootView = null;
    private NormalScrollView scrollView;
    private UpdateHeaderView updateHeader;
    private CaptialPeriodSelector periodSelector;
    private CaptialAnalPeriodTrend trendPeriod;
    private CaptialAnalPeriodMyCaptial myCaptialPeriod;
    private CaptialAnalPeriodStock stockPeriod;
    private CaptialAnalPeriodOperation operationPeriod;
    private TextView emptyStockView;
    /**
     * Sent as a parameter of the stock-rank request; set only by onSortChanged and 0 until then.
     */
    private int sortType; // 股票排名类型

    /**
     * Both dates are null until loadPeriodData runs. notifyMainScreen takes substrings of
     * startDate, so it needs at least eight characters there.
     */
    private String startDate; // 开始日期
    private String endDate; // 结束日期
    private int periodType = PERIOD_THIS_MONTH; // 周期类型，默认本月
    private int modeType = PERIOD_SUM; // 我的资金类型，默认我的资金
    /**
     * periodItems, stockRankList, ljykList and zzcList are filled by handleResponse and cleared at
     * the start of loadPeriodData.
     */
    private List<CaptialAnalItem> periodItems = new ArrayList<CaptialAnalItem>();
    private List<CapitalRecord> ljykList = new ArrayList<CapitalRecord>();
    private List<CapitalRecord> zzcList = new ArrayList<CapitalRecord>();
    private List<CaptialStockItem> stockRankList = new ArrayList<CaptialStockItem>();
    /**
     * Set by onScrollChanged2 and read by notifyMainScreen to choose between sending a date range
     * and sending null.
     */
    private boolean headerFixed = false; // 标题是否固定
    private Animation slideAnimation;

    /**
     * handleResponse matches responses to these fields by reference. Each request method replaces
     * its field, so a late response to an older request of the same kind matches no branch below
     * and is not processed here.
     */
    private TradePackRequest summaryRequest = null; // 获取报单状态
    private TradePackRequest overviewRequest = null; // 新资金概览
    private TradePackRequest trendRequest = null; // 资金流入流出趋势
    private TradePackRequest myCaptialRequest = null; // 我的资金概要
    private TradePackRequest ljykRequest = null; // 累积盈亏
    private TradePackRequest zzcRequest = null; // 证资产
    private TradePackRequest stockRankRequest = null; // 股票排名
    private TradePackRequest operationRequest = null; // 操作次数

    /**
     * Needs rootView to be inflated already. bindListeners and setupViews both use the fields set
     * here, so this must run first.
     */
    private void findViews() {
        scrollView = (NormalScrollView) rootView.findViewById(R.id.scrollView);
        updateHeader = (UpdateHeaderView) rootView.findViewById(R.id.update_header);
        periodSelector = (CaptialPeriodSelector) rootView.findViewById(R.id.period_selector);
        trendPeriod = (CaptialAnalPeriodTrend) rootView.findViewById(R.id.periodtrend);
        myCaptialPeriod = (CaptialAnalPeriodMyCaptial) rootView.findViewById(R.id.periodmycaptial);
        stockPeriod = (CaptialAnalPeriodStock) rootView.findViewById(R.id.periodstock);
        operationPeriod = (CaptialAnalPeriodOperation) rootView.findViewById(R.id.periodoperation);
        emptyStockView = (TextView) rootView.findViewById(R.id.empty_tv);
    }

    /**
     * Passes the current period to the trend and stock widgets. It also builds the 500 ms header
     * animation; setFillAfter keeps its end state after it finishes.
     */
    private void setupViews() {
        emptyStockView.setVisibility(View.GONE);
        trendPeriod.setDataType(periodType);
        stockPeriod.setDataType(periodType);
        slideAnimation = new HeaderSlideAnimation(0f, 0f, 0f, - getResources().getDimensionPixelOffset(R.dimen.cheader_height));
        slideAnimation.setDuration(500);
        slideAnimation.setFillAfter(true);
        // Both widgets get the scroll view as parent, and the scroll view is handed the trend
        // chart view.
        trendPeriod.setParentScroll(scrollView);
        myCaptialPeriod.setParentScroll(scrollView);
        scrollView.setView(trendPeriod.getTrendView());
    }

    /**
     * 添加监听事件
     */
    private void bindListeners() {
        // The fragment itself receives scroll, refresh, period, sort, stock-click and mode events,
        // so every user action returns to one of the overridden methods below.
        scrollView.setScrollViewListener(this);
        updateHeader.setRefreshListener(this);
        periodSelector.setCaptialPeriodSelectorListener(this);
        stockPeriod.setStockRankingTypeListener(this);
        stockPeriod.setGotoStockAnalysisFragmentListenr(this);
        myCaptialPeriod.setMyCaptialModeSelectedListener(this);
        emptyStockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScreen(EmptyStockActivity.class);
            }
        });
    }

    /**
     * Rebuilds the date range for periodType and starts the request chain. Both calendars start at
     * the server date, parsed as year (chars 0-4), month (4-6) and day (6-8). The start moves back
     * N months to day 1; the end moves to the last day of the current month. Example:
     * PERIOD_MONTH_6 in month M gives day 1 of month M-5 through the end of month M. Calendar.add
     * rolls the year back when needed.
     */
    private void loadPeriodData(){
        List<CaptialAnalItem> items = null;
        periodItems.clear();
        stockRankList.clear();
        ljykList.clear();
        zzcList.clear();
        SimpleDateFormat format = new SimpleDateFormat("");
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        // parseInt throws if the server date is shorter than eight characters or not numeric.
        String date = TradeUtils.getServerDate();
        startCalendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
        // Calendar.MONTH is zero-based, hence the -1 applied to the two-digit month.
        startCalendar.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
        startCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6, 8)));
        endCalendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
        endCalendar.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
        endCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6, 8)));
        switch(periodType){
            case PERIOD_THIS_MONTH:
                startCalendar.add(Calendar.MONTH, 0);
                startCalendar.set(Calendar.DAY_OF_MONTH, 1);
                startDate = format.format(startCalendar.getTime());
                items = CaptialAnalDataCache.currentMonth;
                break;
            case PERIOD_MONTH_1:
                startCalendar.add(Calendar.MONTH, -1);
                startCalendar.set(Calendar.DAY_OF_MONTH, 1);
                startDate = format.format(startCalendar.getTime());
                items = CaptialAnalDataCache.lastMonth;
                break;
            case PERIOD_MONTH_2:
                startCalendar.add(Calendar.MONTH, -2);
                startCalendar.set(Calendar.DAY_OF_MONTH, 1);
                startDate = format.format(startCalendar.getTime());
                items = CaptialAnalDataCache.lastTwoMonths;
                break;
            case PERIOD_MONTH_6:
                startCalendar.add(Calendar.MONTH, -5);
                startCalendar.set(Calendar.DAY_OF_MONTH, 1);
                startDate = format.format(startCalendar.getTime());
                items = CaptialAnalDataCache.lastSixMonths;
                break;
            case PERIOD_MONTH_12:
                startCalendar.add(Calendar.MONTH, -11);
                startCalendar.set(Calendar.DAY_OF_MONTH, 1);
                startDate = format.format(startCalendar.getTime());
                items = CaptialAnalDataCache.lastYear;
                break;
        }
        // The end date does not depend on the period: it is always the last day of the server
        // month. getActualMaximum gives 28, 29, 30 or 31 as the month requires.
        endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        endDate = format.format(endCalendar.getTime());
        // requestTrend clears the trend widget, so the cached rows have to be set after it. They
        // then stay on screen until the trend response replaces them.
        notifyMainScreen();
        requestTrend();
        // A cache list is null for any period not yet loaded, since the lists are only filled by
        // the trend response. The rows are copied into a new list so the widget does not hold the
        // cache list itself.
        if(items != null && items.size() > 0){
            List<CaptialAnalItem> newItems = new ArrayList<CaptialAnalItem>();
            for(CaptialAnalItem item : items){
                newItems.add(item);
            }
            trendPeriod.setTrendData(newItems, false);
        }
    }

    /**
     * 更新主页日期范围
     */
    private void notifyMainScreen(){
        // getActivity is cast without a check, so this needs a CaptialAnalMainScreen host. When
        // fixed, the string uses the month and day of startDate and of the current server date, so
        // startDate must hold at least eight characters.
        if(headerFixed){
            String curTime = TradeUtils.getServerDate();
            String sDate = "" + startDate.substring(4, 6) + ""
                    + startDate.substring(6) + "" + curTime.substring(4, 6) + ""
                    + curTime.substring(6) + "";
            ((CaptialAnalMainScreen)getActivity()).updateDateRange("", sDate);
        }else{
            ((CaptialAnalMainScreen)getActivity()).updateDateRange("", null);
        }
    }

    /** 请求资金流入流出 */
    public void requestTrend() {
        // The chart is emptied first so old-period data is not shown while the new request is
        // pending.
        trendPeriod.setTrendData(new ArrayList<CaptialAnalItem>(), false);
        TradePacket tradePacket = TradeUtils.createPacket("");
        tradePacket.addParam("", startDate);
        tradePacket.addParam("", endDate);
        tradePacket.addParam("", "");
        tradePacket.addParam("", "");
        SecurePacket[] packets = { new SecurePacket(tradePacket.toBytes()) };
        trendRequest = new TradePackRequest(packets);
        // Registering routes the response, timeout and network error for this request to
        // handleResponse, handleTimeout and netException.
        registRequestListener(trendRequest);
        sendRequest(trendRequest, false);
    }

    /** 获取报单状态 */
    public void requestSummary(){
        // The response to this request sets TradeUtils.sessionReady and calls loadPeriodData,
        // whether or not the server reports success.
        TradePacket tradePacket = TradeUtils.createPacket("");
        tradePacket.addParam("", TradeConstants.SUMMARY_TYPE);
        SecurePacket[] packets = { new SecurePacket(tradePacket.toBytes()) };
        summaryRequest = new TradePackRequest(packets);
        registRequestListener(summaryRequest);
        sendRequest(summaryRequest, false);
    }

    /** 请求新资金概览 */
    public void requestCaptialOverview() {
        // Sent without parameters, once per onCreateView. A timeout or network error on it falls
        // back to requestSummary.
        TradePacket tradePacket = TradeUtils.createPacket("");
        SecurePacket[] packets = { new SecurePacket(tradePacket.toBytes()) };
        overviewRequest = new TradePackRequest(packets);
        registRequestListener(overviewRequest);
        sendRequest(overviewRequest, false);
    }

    /** 请求操作次数 */
    public void requestOperation(){
        // Reset to zeros so stale counts do not stay visible while the request is pending.
        operationPeriod.setOperationData(0, 0, 0);
        TradePacket tradePacket = TradeUtils.createPacket("");
        tradePacket.addParam("", startDate);
        tradePacket.addParam("", endDate);
        SecurePacket[] packets = { new SecurePacket(tradePacket.toBytes()) };
        operationRequest = new TradePackRequest(packets);
        registRequestListener(operationRequest);
        sendRequest(operationRequest, false);
    }

    /** <br>请求累积盈亏 */
    public void requestLjyk(boolean cascade) {
        // The widget is emptied first. If the response has no rows it stays empty, because the
        // handler only sets data when count > 0.
        myCaptialPeriod.setLjykData(new ArrayList<CapitalRecord>());
        TradePacket tradePacket = TradeUtils.createPacket("");
        tradePacket.addParam("", startDate);
        tradePacket.addParam("", endDate);
        tradePacket.addParam("", "");
        tradePacket.addParam("", "");
        SecurePacket[] packets = { new SecurePacket(tradePacket.toBytes()) };
        ljykRequest = new TradePackRequest(packets);
        registRequestListener(ljykRequest);
        // The tag is read back as a Boolean in handleResponse. When it is true, the response moves
        // the chain on to requestStockRank, on success and on failure. When it is false (a mode
        // switch), only this widget is refreshed.
        ljykRequest.setTag(cascade);
        sendRequest(ljykRequest, false);
    }

    /**
     * <br>我的资金概要接口
     */
    public void requestMyCaptial(boolean cascade) {
        // All six fields are cleared with nulls; a response with zero rows leaves them that way.
        myCaptialPeriod.setMyCaptialData(null, null, null, null, null, null);
        TradePacket tradePacket = TradeUtils.createPacket("");
        tradePacket.addParam("", startDate);
        tradePacket.addParam("", endDate);
        SecurePacket[] packets = { new SecurePacket(tradePacket.toBytes()) };
        myCaptialRequest = new TradePackRequest(packets);
        registRequestListener(myCaptialRequest);
        myCaptialRequest.setTag(cascade);
        sendRequest(myCaptialRequest, false);
    }

    /**
     * <br>请求证资产
     */
    public void requestZzc(boolean cascade) {
        // Same pattern as requestLjyk: clear the widget, send the dates, and carry the cascade
        // flag in the tag.
        myCaptialPeriod.setZzcData(new ArrayList<CapitalRecord>());
        TradePacket tradePacket = TradeUtils.createPacket("");
        tradePacket.addParam("", startDate);
        tradePacket.addParam("", endDate);
        tradePacket.addParam("", "");
        tradePacket.addParam("", "");
        SecurePacket[] packets = { new SecurePacket(tradePacket.toBytes()) };
        zzcRequest = new TradePackRequest(packets);
        registRequestListener(zzcRequest);
        zzcRequest.setTag(cascade);
        sendRequest(zzcRequest, false);
    }

    /** 股票排名 */
    public void requestStockRank(boolean cascade){
        // Cleared with null until the response sets stockRankList.
        stockPeriod.setStockRank(null);
        TradePacket tradePacket = TradeUtils.createPacket("");
        tradePacket.addParam("", startDate);
        tradePacket.addParam("", endDate);
        // sortType, set by onSortChanged, selects the ranking order on the server side.
        tradePacket.addParam("", sortType);
        tradePacket.addParam("", "");
        tradePacket.addParam("", "");
        SecurePacket[] packets = { new SecurePacket(tradePacket.toBytes()) };
        stockRankRequest = new TradePackRequest(packets);
        registRequestListener(stockRankRequest);
        // When the tag is true, the response continues the chain to requestOperation.
        stockRankRequest.setTag(cascade);
        sendRequest(stockRankRequest, false);
    }

    /**
     * Each response is unwrapped only if SecurePacket.checkConnected accepts it. The branches then
     * check the matched request; most show the server error as a toast on failure. Chain branches
     * still move on to the next request when their cascade tag is true, so a single failure does
     * not leave later sections empty.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        SecurePacket sp = ((TradeResponse)response).getPack();
        if (SecurePacket.checkConnected(sp, getActivity())) {
            DataBuffer.decodeGbk(sp.getPayload());
            TradePacket tp = TradePacket.parse(sp.getPayload());
            // Success shows the returned text as the update time and failure shows the error
            // message; both mark the session ready and reload the period data.
            if(request == summaryRequest){
                String errorInfo;
                if(tp.isSuccess()){
                    errorInfo = tp.getString("");
                }else{
                    errorInfo = tp.getErrorMessage();
                }
                TradeUtils.sessionReady = true;
                updateHeader.setUpdateTime(errorInfo);
                loadPeriodData();
            }else if(request == overviewRequest){
                // Unlike a timeout or network error, a server-reported failure here only shows a
                // toast and sends no summary request.
                if(!tp.isSuccess()){
                    showToast(tp.getErrorMessage());
                    return;
                }
                String flag = tp.getString("");
                String errorInfo = tp.getString("");
                // Only this flag value loads data directly. Any other flag goes through
                // requestSummary, whose response then calls loadPeriodData.
                if(flag != null && flag.equals("")){
                    TradeUtils.sessionReady = true;
                    updateHeader.setUpdateTime(errorInfo != null ? errorInfo.trim() : "");
                    loadPeriodData();
                }else if(flag != null && flag.equals("") && errorInfo != null && errorInfo.trim().equals("")){
                    requestSummary();
                    // 弹出对话框
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setContentText("");
                    dialog.setConfirmButton("", null);
                    dialog.showIn(getActivity());
                }else{
                    requestSummary();
                }
            }else if(request == trendRequest){
                // On failure the mode request is skipped and the chain jumps straight to stock
                // rank.
                if(!tp.isSuccess()){
                    showToast(tp.getErrorMessage());
                    requestStockRank(true);
                    return;
                }
                // Rows are appended to periodItems, which loadPeriodData cleared, so one
                // response's rows make up the list.
                int count = tp.getCount();
                for(int i = 0; i < count; i++){
                    CaptialAnalItem item = new CaptialAnalItem();
                    item.date = tp.getString(i, "");
                    item.inflow = tp.getString(i, "");
                    item.outflow = tp.getString(i, "");
                    item.netInflow = tp.getString(i, "");
                    item.ratio = tp.getString(i, "");
                    item.total = tp.getString(i, "");
                    periodItems.add(item);
                }
                boolean isEmptyValue = true;
                // The cache entry for the current period is replaced with a fresh copy of the
                // rows, so the next loadPeriodData for that period shows them before its own
                // response arrives.
                switch(periodType){
                    case PERIOD_THIS_MONTH:
                        isEmptyValue = CaptialAnalDataCache.currentMonth == null;
                        CaptialAnalDataCache.currentMonth = new ArrayList<CaptialAnalItem>();
                        for(CaptialAnalItem item : periodItems){
                            CaptialAnalDataCache.currentMonth.add(item);
                        }
                        break;
                    case PERIOD_MONTH_1:
                        isEmptyValue = CaptialAnalDataCache.lastMonth == null;
                        CaptialAnalDataCache.lastMonth = new ArrayList<CaptialAnalItem>();
                        for(CaptialAnalItem item : periodItems){
                            CaptialAnalDataCache.lastMonth.add(item);
                        }
                        break;
                    case PERIOD_MONTH_2:
                        isEmptyValue = CaptialAnalDataCache.lastTwoMonths == null;
                        CaptialAnalDataCache.lastTwoMonths = new ArrayList<CaptialAnalItem>();
                        for(CaptialAnalItem item : periodItems){
                            CaptialAnalDataCache.lastTwoMonths.add(item);
                        }
                        break;
                    case PERIOD_MONTH_6:
                        isEmptyValue = CaptialAnalDataCache.lastSixMonths == null;
                        CaptialAnalDataCache.lastSixMonths = new ArrayList<CaptialAnalItem>();
                        for(CaptialAnalItem item : periodItems){
                            CaptialAnalDataCache.lastSixMonths.add(item);
                        }
                        break;
                    case PERIOD_MONTH_12:
                        isEmptyValue = CaptialAnalDataCache.lastYear == null;
                        CaptialAnalDataCache.lastYear = new ArrayList<CaptialAnalItem>();
                        for(CaptialAnalItem item : periodItems){
                            CaptialAnalDataCache.lastYear.add(item);
                        }
                        break;
                }
                trendPeriod.setTrendData(periodItems, false);
                // The next step follows the selected mode. A modeType outside the three constants
                // skips the my-capital section and goes to stock rank.
                if(modeType == PERIOD_SUM){
                    requestMyCaptial(true);
                }else if(modeType == PERIOD_LJYK){
                    requestLjyk(true);
                }else if(modeType == PERIOD_ZZC){
                    requestZzc(true);
                }else{
                    requestStockRank(true);
                }
            }else if(request == myCaptialRequest){
                if(!tp.isSuccess()){
                    showToast(tp.getErrorMessage());
                    // Reads the Boolean that the request method stored with setTag.
                    boolean cascade = (Boolean)request.getTag();
                    if(cascade){
                        requestStockRank(true);
                    }
                    return;
                }
                int count = tp.getCount();
                // With zero rows the widget keeps the nulls set by requestMyCaptial.
                if(count > 0){
                    String oldZzc = tp.getString(0, "");
                    String oldJzc = tp.getString(0, "");
                    String oldZsz = tp.getString(0, "");
                    String oldSygl = tp.getString(0, "");
                    String oldZsyk = tp.getString(0, "");
                    String oldZhzc = tp.getString(0, "");
                    // The arguments are passed in a different order from the reads: oldSygl is
                    // third and oldZsz fourth.
                    myCaptialPeriod.setMyCaptialData(oldZzc, oldJzc, oldSygl, oldZsz, oldZhzc, oldZsyk);
                }
                boolean cascade = (Boolean)request.getTag();
                if(cascade){
                    requestStockRank(true);
                }
            }else if(request == ljykRequest){
                if(!tp.isSuccess()){
                    showToast(tp.getErrorMessage());
                    boolean cascade = (Boolean)request.getTag();
                    if(cascade){
                        requestStockRank(true);
                    }
                    return;
                }
                // A mode switch sends this request again without loadPeriodData, so the list is
                // cleared here to avoid appending a second copy of the rows.
                ljykList.clear();
                int count = tp.getCount();
                if(count > 0){
                    for(int i = 0; i < count; i++){
                        CapitalRecord record = new CapitalRecord();
                        record.date = tp.getString(i, "");
                        record.value = tp.getString(i, "");
                        record.subValue = tp.getString(i, "");
                        ljykList.add(record);
                    }
                    // Passes the field list itself; a later response clears and refills that same
                    // list.
                    myCaptialPeriod.setLjykData(ljykList);
                }
                boolean cascade = (Boolean)request.getTag();
                if(cascade){
                    requestStockRank(true);
                }
            }else if(request == zzcRequest){
                if(!tp.isSuccess()){
                    showToast(tp.getErrorMessage());
                    boolean cascade = (Boolean)request.getTag();
                    if(cascade){
                        requestStockRank(true);
                    }
                    return;
                }
                // Cleared for the same reason as ljykList, since onModeChanged can send requestZzc
                // many times within one period.
                zzcList.clear();
                int count = tp.getCount();
                if(count > 0){
                    for(int i = 0; i < count; i++){
                        CapitalRecord record = new CapitalRecord();
                        record.date = tp.getString(i, "");
                        record.value = tp.getString(i, "");
                        record.subValue = tp.getString(i, "");
                        zzcList.add(record);
                    }
                    myCaptialPeriod.setZzcData(zzcList);
                }
                boolean cascade = (Boolean)request.getTag();
                if(cascade){
                    requestStockRank(true);
                }
            }else if(request == stockRankRequest){
                // Failure still moves on to the operation count when cascading, so the last
                // section is requested whatever happens here.
                if(!tp.isSuccess()){
                    showToast(tp.getErrorMessage());
                    boolean cascade = (Boolean)request.getTag();
                    if(cascade){
                        requestOperation();
                    }
                    return;
                }
                // Not cleared here; loadPeriodData and onSortChanged clear it before each new
                // request.
                int count = tp.getCount();
                for(int i = 0; i < count; i++){
                    CaptialStockItem item = new CaptialStockItem();
                    item.code = tp.getString(i, "");
                    // A null name becomes an empty string, so list items never carry a null name.
                    item.name = tp.getString(i, "") == null ? "" : tp.getString(i, "");
                    item.price = tp.getString(i, "");
                    item.changeRate = tp.getString(i, "");
                    // Functions.parseNumber turns the text amount into the numeric field used by
                    // the stock widget.
                    item.amount = Functions.parseNumber(tp.getString(i, ""));
                    stockRankList.add(item);
                }
                stockPeriod.setStockRank(stockRankList);
                boolean cascade = (Boolean)request.getTag();
                if(cascade){
                    requestOperation();
                }
            }else if(request == operationRequest){
                // Last step of the chain: nothing else is requested, on success or on failure.
                if(!tp.isSuccess()){
                    showToast(tp.getErrorMessage());
                    return;
                }
                // Null values become empty strings before Functions.parseRatio converts each count
                // for the widget.
                String buyCount = tp.getString(0, "") == null ? "" : tp.getString(0, "");
                String sellCount = tp.getString(0, "") == null ? "" : tp.getString(0, "");
                String total = tp.getString(0, "") == null ? "" : tp.getString(0, "");
                operationPeriod.setOperationData(Functions.parseRatio(buyCount), Functions.parseRatio(sellCount), Functions.parseRatio(total));
            }
        }
    }

    /**
     * Only the overview request gets a fallback on timeout; the others just get the base class
     * handling.
     */
    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        if(overviewRequest == request){
            requestSummary();
        }
    }

    /**
     * <br>刷新数据
     */
    @Override
    public void onRefresh() {
        // Before the session is marked ready, refreshing sends a summary request, whose response
        // sets sessionReady and loads the data. After that it reloads the period directly.
        if(!TradeUtils.sessionReady){
            requestSummary();
        }else{
            loadPeriodData();
        }
    }

    /**
     * Same fallback as handleTimeout: a failed overview request is followed by a summary request.
     */
    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        if(overviewRequest == request){
            requestSummary();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated again on each call, and the view lookups run before the listeners
        // and setup that use them. The overview request then starts the whole load.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.captial_analsis_layout, container, false);
        findViews();
        bindListeners();
        setupViews();
        updateHeader.init();
        requestCaptialOverview();
        return rootView;
    }

    /**
     * <br>播放头部动画
     */
    @Override
    public void playHeaderAnimation(){
        // Before onCreateView there is no view to animate, so the call is ignored.
        if(rootView != null){
            rootView.startAnimation(slideAnimation);
        }
    }

    @Override
    public void show() {
        super.show();
        // Showing the fragment again sends the current date-range state to the main screen, but
        // only after its views exist.
        if(rootView != null){
            notifyMainScreen();
        }
    }

    @Override
    public void onScrollChanged2(int l, int t, int oldl, int oldt) {
        // A hidden fragment does not change headerFixed or the main screen's date range.
        if(isHidden()){
            return;
        }
        // The header counts as fixed once the vertical offset passes R.dimen.dip200. startDate
        // must hold at least eight characters first, because notifyMainScreen takes substrings of
        // it.
        if (t > getResources().getDimensionPixelOffset(R.dimen.dip200)
                && startDate != null && startDate.length() >= 8) {
            if(getActivity() instanceof CaptialAnalMainScreen){
                headerFixed = true;
                notifyMainScreen();
            }
        } else {
            if(getActivity() instanceof CaptialAnalMainScreen){
                headerFixed = false;
                notifyMainScreen();
            }
        }
    }

    @Override
    public void onPeriodChanged(int periodType) {
        // Choosing the current period again does nothing, so no requests are sent.
        if(this.periodType == periodType){
            return;
        }
        // All three widgets get the new period before loadPeriodData clears the lists and sends
        // the trend request.
        this.periodType = periodType;
        trendPeriod.setDataType(this.periodType);
        stockPeriod.setDataType(this.periodType);
        myCaptialPeriod.setDataType(this.periodType);
        loadPeriodData();
    }

    @Override
    public void onStockItemClicked(CaptialStockItem item, int type) {
        // The parent fragment must implement StockDetailHost; otherwise the cast throws
        // ClassCastException.
        StockDetailHost host = (StockDetailHost)getParentFragment();
        host.openStockDetail(item, type, periodType);
    }

    @Override
    public void onGotoStockAnalysis() {
        StockDetailHost host = (StockDetailHost)getParentFragment();
        // Switches the parent to tab index 1.
        host.showTab(1);
    }

    @Override
    public void onModeChanged(int type) {
        // These requests run with cascade false, so only the my-capital section reloads; stock
        // rank and operation data stay as they are.
        if(type == modeType){
            return;
        }
        modeType = type;
        if(modeType == PERIOD_SUM){
            requestMyCaptial(false);
        }else if(modeType == PERIOD_LJYK){
            requestLjyk(false);
        }else if(modeType == PERIOD_ZZC){
            requestZzc(false);
        }
    }

    @Override
    public void onSortChanged(int type) {
        // The list is cleared because the response handler appends to it. With cascade false, the
        // operation count is not requested again.
        sortType = type;
        stockRankList.clear();
        requestStockRank(false);
    }
}
