/*
 * Fetches and refreshes quote data for one stock shown in a minute chart or a K-line chart, and
 * decodes the binary replies into the shared StockVo that the view redraws from. setStockVo and
 * onSwitchChanged call requestData, which clears the remembered batches, cancels pending work,
 * then sends the static, dynamic and suspension requests. Static replies in turn send extend,
 * reverse and plate requests, and each dynamic request also sends attribute and bond requests.
 * Every reply arrives through handleResponse and is routed first by comparing the request object
 * with the batch fields, then by the protocol number in its payload. Periodic refresh uses delayed
 * messages on a LinkageRequestHandler; messages 0, 2 and 4 are posted only while the view still
 * has a parent. K-line pages and minute rows are merged into the existing arrays by matching
 * timestamps rather than replacing them.
 */
package com.android.dazhihui.ui.screen.stock.linkage;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.BuySellPriceVolume;
import com.android.dazhihui.ui.model.stock.DealTime;
import com.android.dazhihui.ui.model.stock.Stock3329Vo;
import com.android.dazhihui.ui.model.stock.Stock3344Vo;
import com.android.dazhihui.ui.model.stock.Stock3402Vo;
import com.android.dazhihui.ui.model.stock.Stock3402Wrap;
import com.android.dazhihui.ui.model.stock.Stock3404Vo;
import com.android.dazhihui.ui.model.stock.StockStatic;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.SupportDecision;
import com.android.dazhihui.ui.screen.chart.ChartDataListener;
import com.android.dazhihui.ui.screen.chart.ChartHolder;
import com.android.dazhihui.ui.screen.chart.DetailSwitchListener;
import com.android.dazhihui.ui.screen.chart.IndexSwitchView;
import com.android.dazhihui.ui.screen.chart.KChartContainer;
import com.android.dazhihui.ui.screen.chart.MinChartContainer2;
import com.android.dazhihui.ui.screen.chart.StockDetailListener;
import com.android.dazhihui.ui.screen.chart.StockRightChecker;
import com.android.dazhihui.ui.widget.stockchart.KLineSettings;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.RequestBuilder;

import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * @param <F> Fragment类型，必须实现{@link StockDetailListener}接口
 * @param <V> View类型，必须实现{@link ChartHolder}接口
 */
public class StockBondRequestManager<F extends Fragment & StockDetailListener, V extends View & ChartHolder<F>>
        extends FragmentRequestController<F> implements SupportDecision {

    /**
     * Chart holder that supplies the current switch type and the minute or K-line containers;
     * request builders read it to decide which packets to add, and handlers call it to redraw.
     */
    private final V view;
    /**
     * Quote model that all reply handlers write into. Request builders return early when it is
     * null, but handlers such as handleApi2940 and handleKLineData assume it is set.
     */
    private StockVo stockVo;

    /**
     * Each field remembers the latest batch of its kind. dispatchResponse matches replies to these
     * fields by identity, so replacing a field or setting it to null makes late replies of the
     * older batch fall through unhandled.
     */
    private BatchRequest auto2940Request;
    private BatchRequest plateRequest;
    private BatchRequest bondRequest;
    private BatchRequest api2990Request;
    private BatchRequest dynamicRequest;
    private BatchRequest level2AutoRequest;
    private BatchRequest minChartAutoRequest;
    private BatchRequest kChartAutoRequest;
    private BatchRequest extendRequest;
    private BatchRequest attrRequest;
    private BatchRequest volumeRatioRequest;
    private BatchRequest level2Request;
    private BatchRequest tradeQueueRequest;
    private BatchRequest minLevelRequest;
    private BatchRequest fiveRangeRequest;
    private BatchRequest staticRequest;
    private BatchRequest minChartRequest;
    private BatchRequest dealRequest;
    private BatchRequest kLineRequest;
    private BatchRequest extraRequest;

    /**
     * Maps a K-line batch to the stock code it asked for, so handleKLineData can drop a reply that
     * arrives after the stock changed. Weak keys let an entry vanish once its batch is no longer
     * referenced.
     */
    private final Map<BatchRequest, String> requestCodes = new WeakHashMap<>();
    private int retryCount = 0;// 动态数据获取重试次数
    /**
     * Read and then cleared by handleStaticData, where together with a KeChuang status it triggers
     * an extra dynamic refresh.
     */
    private boolean pendingExtend = false;

    /**
     * Suspension and quote batches; their fields are nulled on timeout or network failure, and the
     * suspension field also after its reply is handled.
     */
    private BatchRequest stock3344Request;
    private BatchRequest quoteRequest;

    /**
     * Carries the delayed refresh messages. This class uses codes 0, 1, 2, 4, 310 and 403, and
     * usually removes a code before posting it again so only one copy stays pending.
     */
    private final LinkageRequestHandler<F, V> handler;

    // ========== 构造方法 ==========

    public StockBondRequestManager(F fragment, V view) {
        super(fragment);
        this.view = view;
        handler = new LinkageRequestHandler<>(this);
    }

    // ========== 公开方法 ==========

    /**
     * 设置股票数据对象
     */
    public void setStockVo(StockVo stockVo) {
        // Identity check: passing the same object again does not reload. Passing null stores null,
        // and requestData then sends only the suspension request, with a null code.
        if (stockVo != this.stockVo) {
            this.stockVo = stockVo;
            requestData();
        }
    }

    @Override
    protected void requestData() {
        // Dropping these references first means replies to batches built for the previous stock or
        // switch type no longer match any field and are ignored by dispatchResponse.
        staticRequest = extendRequest = dynamicRequest = kLineRequest = level2Request = tradeQueueRequest
                = minLevelRequest = fiveRangeRequest = minChartRequest = dealRequest = level2AutoRequest
                = bondRequest = minChartAutoRequest = attrRequest = kChartAutoRequest = null;

        // Cancels in-flight work and calls the handler's cancelPendingMessages before any new
        // batch is registered, so the new batches are not cancelled with the old ones.
        cancelRequests();
        requestStaticData();
        // The first flag is false whenever stockVo is null; both flags only widen the condition
        // for the full set of minute-chart packets in requestDynamicData.
        requestDynamicData(stockVo != null && Functions.isKeChuang(stockVo.getStockExtendedStatus()),
                Functions.shouldRequestPankou(stockVo));
        requestSuspendData();
        markRequested();
    }

    /**
     * Resends only the dynamic batch with the same flags as requestData; static data, suspension
     * data and the remembered batches are left as they are.
     */
    public void refreshStockStatus() {
        requestDynamicData(stockVo != null && Functions.isKeChuang(stockVo.getStockExtendedStatus()),
                Functions.shouldRequestPankou(stockVo));
    }

    public void onSwitchChanged() {
        ChartHolder.ChartSwitchType switchType = view.getSwitchType();
        // Only the minute and K-line switch types reload; any other switch type leaves requests
        // and messages as they are.
        if (switchType == ChartHolder.ChartSwitchType.MIN_CHART) {
            // The minute-data clean-up applies only to index stocks whose minute container exposes
            // an index switch view; other stocks keep their minute rows across the reload, so
            // parseMinChart merges onto them.
            if (stockVo != null
                    && Functions.isIndexType(stockVo.getType(), stockVo.getMarketType())
                    && view.getMinChartContainer() != null
                    && view.getMinChartContainer().getIndexSwitchView() != null) {
                stockVo.cleanMinData();
            }
            requestData();
        } else if (switchType == ChartHolder.ChartSwitchType.KLINE_CHART) {
            requestData();
        }
    }

    @Override
    public void cancelRequests() {
        // Besides the base cancellation, clears requestManager's queue and asks the handler to
        // drop pending messages, so periodic messages from before this call are not left queued.
        super.cancelRequests();
        requestManager.clearRequest();
        handler.cancelPendingMessages();
    }

    // ========== 网络回调 ==========

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Only ResponsePacket replies carry a payload; other response types are dropped. The
        // request is assumed to be a BatchRequest.
        if (!(response instanceof ResponsePacket)) return;
        dispatchResponse((BatchRequest) request, (ResponsePacket) response);
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // A static timeout resends at once, with no retry limit and no network check.
        if (staticRequest == request) {
            requestStaticData();
        } else if (dynamicRequest == request) {
            Functions.log("StockBondRequestManager", "netException request = mDynamicReq");
            // retryCount is compared before it is incremented, so reloads happen for the values 0
            // to 3: at most four full reloads after dynamic timeouts over the manager's life.
            if (retryCount <= 3) {// 重试次数大于三次不再请求数据
                cancelRequests();
                requestData();
                retryCount++;
            }
        } else if (quoteRequest == request) {
            // Clearing the field makes any late reply for this batch unmatched in
            // dispatchResponse.
            quoteRequest = null;
        } else if (stock3344Request == request) {
            stock3344Request = null;
        }
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        // Unlike the timeout path, a static failure is resent only while NetworkManager reports
        // the network available, and a dynamic failure is not retried here.
        if (staticRequest == request) {
            if (NetworkManager.getInstance().isNetworkAvailable()) {
                requestStaticData();
            }
        } else if (quoteRequest == request) {
            quoteRequest = null;
        } else if (stock3344Request == request) {
            stock3344Request = null;
        }
    }

    @Override
    public boolean support(String title) {
        // Answers the decision source handed to Stock3345Vo through setDecision in
        // requestVolumeRatio; only the exact title 量比 returns true, and null returns false.
        return "量比".equals(title);
    }

    // ========== 响应分发 ==========

    private void dispatchResponse(BatchRequest request, ResponsePacket response) {
        // These batches share one path: a batch may carry several packets, and each reply payload
        // is routed by its protocol number rather than by which of these batches sent it.
        if (request == auto2940Request || request == staticRequest || request == dynamicRequest
                || request == level2Request || request == tradeQueueRequest
                || request == minLevelRequest || request == fiveRangeRequest
                || request == minChartRequest || request == extendRequest
                || request == level2AutoRequest || request == minChartAutoRequest
                || request == kChartAutoRequest || request == dealRequest
                || request == kLineRequest || request == extraRequest) {

            ResponsePacket.Payload payload = response.getPayload();
            if (payload != null && payload.data != null) {
                // Empty payloads are skipped for every batch except the static one, whose handler
                // receives the empty body itself.
                if (payload.data.length == 0 && request != staticRequest) return;

                int protocol = payload.protocol;
                // Payloads whose protocol number is not one of the five below are not handled by
                // this dispatcher, even though the batches also carry packets such as 2204 or
                // 2941.
                if (protocol == 2939) {
                    handleStaticData(payload.data);
                } else if (protocol == 2940) {
                    handleApi2940(payload.data);
                    // Each 2940 reply restarts the countdown for message 4 so only one copy is
                    // pending, and reposts it only while the view is attached. Example: a refresh
                    // interval of 5 gives a delay of 5000 ms.
                    handler.removeMessages(4);
                    if (hasParent()) {
                        handler.sendEmptyMessageDelayed(
                                4,
                                ConfigManager.getInstance().getRefreshInterval() * 1000L);
                    }
                } else if (protocol == 2942) {
                    handleMinChartResponse(payload.data, response);
                } else if (protocol == 2944) {
                    // The request is passed along so handleKLineData can look up the stock code
                    // recorded for it in requestCodes.
                    handleKLineData(request, payload.data);

                } else if (protocol == 2915) {
                    handleTradeQueue(payload.data);
                }
            }

        } else if (request == attrRequest) {
            ResponsePacket.Payload payload = response.getPayload();
            // Attribute replies need a non-empty body, while volume-ratio replies below are passed
            // on even when empty.
            if (payload != null && payload.data != null && payload.data.length > 0) {
                handleApi2955(payload.data);
            }

        } else if (request == volumeRatioRequest) {
            ResponsePacket.Payload payload = response.getPayload();
            if (payload != null && payload.data != null) {
                handleStock3345(payload.data);
            }

        } else if (request == plateRequest) {
            // The whole payload is passed; the null and empty checks happen inside
            // handleStock3404.
            handleStock3404(response.getPayload());

        } else if (request == bondRequest) {
            // The field is cleared only after a non-empty reply, so a second reply to the same
            // batch is no longer matched; an empty reply keeps the batch matched.
            byte[] body = getResponseBody(response);
            if (hasData(body)) {
                handleStock3329(body);
                bondRequest = null;
            }

        } else if (request == stock3344Request) {
            ResponsePacket.Payload payload = response.getPayload();
            // A missing payload still reaches the handler, as null, so the handler runs and clears
            // stock3344Request.
            handleStock3344(payload != null ? payload.data : null);

        } else if (request == api2990Request) {
            ResponsePacket.Payload payload = response.getPayload();
            if (payload != null && payload.data != null && payload.data.length != 0) {
                handleStockDetail(payload.data);
            }
        }
    }

    private void handleStock3345(byte[] data) {
        // The index view is shown only after the volume-ratio data parses; parseMinChart hides it
        // again on each minute reply it processes.
        if (stockVo != null && stockVo.getStock3345Vo().parse(data)) {
            // Either the view or its minute container may be absent, so each step is null-checked
            // before the cast.
            MinChartContainer2 container = view != null ? view.getMinChartContainer() : null;
            IndexSwitchView indexSwitchView = container != null
                    ? (IndexSwitchView) container.getIndexSwitchView()
                    : null;
            if (indexSwitchView != null) {
                indexSwitchView.showIndexView();
            }
        }
    }

    private void handleStock3404(ResponsePacket.Payload payload) {
        if (payload != null && payload.data != null && payload.data.length != 0) {
            // A new Stock3404Vo is built for each reply and replaces the previous one on the model
            // before the holder redraws; the model is assumed non-null here.
            Stock3404Vo vo = new Stock3404Vo();
            vo.parse(payload.data);
            stockVo.setStock3404Vo(vo);
            view.refreshHolder();
        }
    }

    private void handleStock3329(byte[] bytes) {//查询是否为可转债或可转债正股
        // Nothing is reported to the fragment when decoding fails, so a failed reply leaves the
        // linked stock unchanged.
        if (stockVo.getStock3329Vo().decode(bytes)) {
            if (Functions.isConvertibleBond(stockVo)) {
                //当前股票是可转债,获取正股代码
                ((StockDetailListener) fragment).onStockChanged(stockVo, stockVo.getStock3329Vo().getStockCode());
            } else {
                //当前股票是正股,获取可转债代码
                ((StockDetailListener) fragment).onStockSelected(stockVo, stockVo.getStock3329Vo().getBondCode());
            }
        }
    }

    private void handleStock3344(byte[] bytes) {
        // The holder redraws only when parsing succeeds, but the field is cleared either way, so
        // later replies of this batch are no longer matched.
        if (stockVo.getStock3344Vo().parse(bytes)) {
            view.refreshHolder();
        }
        stock3344Request = null;
    }

    //停牌数据请求
    void requestSuspendData() {
        // The field is assigned and registered in one expression; a null model still sends a
        // request, with a null code.
        registRequestListener(stock3344Request = Stock3344Vo.buildRequest(stockVo != null ? stockVo.getCode() : null));
        sendRequest(stock3344Request);
        // Message 310 is reposted only for a temporary suspension, every 5000 ms; for other states
        // any pending 310 is just removed.
        handler.removeMessages(310);
        if (stockVo != null && stockVo.isTemporarySuspension()) {
            handler.sendEmptyMessageDelayed(310, 5000L);
        }
    }

    /**
     * Passes false for both flags, so whether the extra minute packets are sent depends only on
     * the model's own state and market type.
     */
    private void refreshDynamicData() {
        requestDynamicData(false, false);
    }

    public void requestAuto2940() {
        if (stockVo == null) return;
        // In the minute chart nothing is sent here after message 4 is removed; a later 2940 reply
        // from the dynamic or auto minute batch posts message 4 again.
        handler.removeMessages(4);
        if (view.getSwitchType() != ChartHolder.ChartSwitchType.MIN_CHART) {
            (auto2940Request = new BatchRequest()).setPageType(BatchRequest.PageType.NO_SCREEN);
            auto2940Request.setUrl("mAuto2940Req");

            PacketWriter writer = new PacketWriter(2940);
            writer.writeString(stockVo.getCode());
            auto2940Request.addPacket(writer);
            registRequestListener(auto2940Request);
            sendRequest(auto2940Request);
        }
    }

    /**
     * Static data starts the chain: its reply, handled in handleStaticData, fills the model and
     * then sends the extend, reverse and plate requests.
     */
    private void requestStaticData() {
        if (stockVo == null) return;
        (staticRequest = new BatchRequest()).setUrl("2939静态数据-" + stockVo.getCode());

        PacketWriter writer = new PacketWriter(2939);
        writer.writeString(stockVo.getCode());
        staticRequest.addPacket(writer);
        registRequestListener(staticRequest);
        sendRequest(staticRequest);
    }

    /**
     * Passes false for urlSet, so the extend request waits until static data has been stored on
     * the model.
     */
    private void requestExtendData(boolean urlSet) {
        requestExtendInfo(urlSet, false, false);
    }

    private void handleStaticData(byte[] bytes) {
        if (stockVo == null) return;
        if (bytes == null) {
            return;
        }
        // An empty static body returns without touching the model on every branch.
        if (bytes.length == 0) {
            Activity activity = fragment.getActivity();
            View rootView = activity.getWindow().getDecorView();
            if (!activity.isFinishing() && rootView == null) {
                return;
            }
            return;
        }
        PacketReader reader = new PacketReader(bytes);
        StockStatic ss = StockStatic.parse2939(reader);
        // Drops a reply whose code is not the current stock's, which can arrive after setStockVo
        // replaced the model.
        if (!Functions.isCurrentStock(ss.code, stockVo)) {
            reader.close();
            return;
        }
        stockVo.setStockStatic(ss);
        stockVo.setmData2939(ss.data2939);
        // Slot 1 of the static array is the decimal length used to format slots 4 and 5 into the
        // rise and down limit strings; slot 0 is compared with the type below and slot 3 feeds
        // setReallyCp and setCp.
        int decimal = ss.data2939[1];
        stockVo.setmDecimalLen(decimal);
        stockVo.setUnit(ss.unit);
        String up = NumberFormatter.formatPrice(ss.data2939[4], decimal);
        String dp = QuoteFormatter.formatPlainNumber(ss.data2939[5], decimal);
        stockVo.setRiseLimit(up);
        stockVo.setDownLimit(dp);
        stockVo.setmStockStatus(ss.stockStatus);
        stockVo.setStockExtendRank(ss.rankType);
        stockVo.setmRatioAH(ss.ratioAH);
        stockVo.setmCodeAH(ss.codeAH);
        stockVo.setmTraderNumber(ss.traderNumber);
        stockVo.setmTransferType(ss.transferType);
        stockVo.setStockExtendedStatus(ss.stockExtendedStatus);
        stockVo.setDelayMinutes(ss.delay);
        stockVo.setStockDealState(ss.state);// 股票状态
        // A type change alters which packets the dynamic batch carries, so the batch is rebuilt
        // with the new type.
        if (ss.data2939[0] != stockVo.getType()) {// 类型变化时重新请求行情
            stockVo.setType(ss.data2939[0]);
            refreshDynamicData();
        }
        // && binds tighter than ||, so shouldRequestPankou alone also triggers this refresh, while
        // pendingExtend matters only for KeChuang stocks.
        if (pendingExtend && Functions.isKeChuang(ss.stockExtendedStatus) || Functions.shouldRequestPankou(stockVo)) {
            refreshDynamicData();
        }
        // Cleared whether or not it caused a refresh, so it acts on one static reply at most.
        pendingExtend = false;
        boolean rong = ss.rong == 1;
        stockVo.setName(ss.name);
        stockVo.setLoanable(rong);
        int realTimeCp = ss.data2939[3];
        stockVo.setReallyCp(realTimeCp);
        view.refreshHolder();
        // Convertible bonds notify the fragment through ChartDataListener, so the fragment must
        // also implement that interface when a bond is shown.
        if (Functions.isConvertibleBond(stockVo)) {
            ((ChartDataListener) fragment).onDataReady();
        }
        // The minute chart's draw range is built around cp, so a changed cp recomputes it and
        // redraws the price view with postInvalidate.
        if (stockVo.getCp() != realTimeCp) {
            stockVo.setCp(realTimeCp);
            if (view.getSwitchType() == ChartHolder.ChartSwitchType.MIN_CHART) {
                updateDrawRange();
                invalidateView(view.getMinChartContainer().getTreadPriceView());
            }
        }
        // Runs after the static array is stored, so the guard in requestExtendInfo passes without
        // urlSet.
        requestExtendInfo(false, Functions.isKeChuang(stockVo.getStockExtendedStatus()),
                Functions.shouldRequestPankou(stockVo));

        // Type 15 or any stock that isOrdinaryStock rejects also gets the 2990 detail request.
        if (stockVo.getType() == 15 || !Functions.isOrdinaryStock(stockVo.getType(), stockVo.getCode())) {
            requestReverseData();
        }
        // The reader is closed before the plate request, which needs only the code and type
        // already stored on the model.
        reader.close();
        requestPlateData();
    }

    private void requestExtendInfo(boolean urlSet, boolean isKeChuang, boolean forceRequest) {
        // Without static data on the model the extend batch is built only when urlSet is true; a
        // null model sends nothing.
        if (stockVo != null && (stockVo.getmData2939() != null || urlSet)) {
            (extendRequest = new BatchRequest()).setUrl("mReqExtend");
            // This 3214 packet carries the same fields as the one in requestAutoMinChart, so the
            // two must change together.
            if (view.getSwitchType() == ChartHolder.ChartSwitchType.MIN_CHART
                    && Functions.hasExtendedTrend(stockVo.getStockExtendedStatus())) {
                PacketWriter writer = new PacketWriter(3214);
                writer.writeString(stockVo.getCode());
                writer.writeShort(0);
                writer.writeShort(50);
                writer.writeByte(0);
                writer.writeByte(1);
                extendRequest.addPacket(writer);
            }

            if (Functions.hasExtendedTrend(stockVo.getStockExtendedStatus())
                    || Functions.hasLinkedTrend(stockVo)
                    || Functions.isLinkedTrendStatus(stockVo.getStockExtendedStatus())) {
                PacketWriter writer = new PacketWriter(3216);
                writer.writeString(stockVo.getCode());
                extendRequest.addPacket(writer);

                writer = new PacketWriter(3217);
                writer.writeString(stockVo.getCode());
                extendRequest.addPacket(writer);
            }

            // The field is reassigned even when no packet was added; then nothing is sent, and a
            // reply from an earlier extend batch no longer matches.
            if (extendRequest.getPackets().size() > 0) {
                registRequestListener(extendRequest);
                sendRequest(extendRequest);
            }
        }
    }

    void requestReverseData() {
        if (stockVo == null) return;
        // Replies to this batch are routed by identity to handleStockDetail.
        api2990Request = new BatchRequest();

        Vector<String> codes = new Vector<>();
        codes.add(stockVo.getCode());
        // The property mask and label are passed through as given; the code list holds only the
        // current stock.
        PacketWriter writer = Stock3402Wrap.getBrowserStockListWrapBuilder()
                .setProperty(113246208L)
                .setVector(codes)
                .setWhat("分时-逆回购数据2990")
                .buildWrap();
        api2990Request.addPacket(writer);
        registRequestListener(api2990Request);
        sendRequest(api2990Request);
    }

    /**
     * 股票关联板块请求
     */
    void requestPlateData() {
        // Only type 1 stocks request related plates.
        if (stockVo == null || stockVo.getType() != 1) return;

        PacketWriter wrap = Stock3404Vo.getStockRelatedPlateWrap2(stockVo.getCode());
        wrap.setTag("3404-股票关联板块");
        (plateRequest = new BatchRequest(wrap)).setListener(this);
        // This batch is sent straight through NetworkManager with this manager as its listener,
        // instead of through registRequestListener and sendRequest like the other batches.
        NetworkManager.getInstance().sendRequest(plateRequest);

        // Message 403 is reposted after the refresh interval on every call, without the parent
        // check used for messages 0, 2 and 4.
        handler.removeMessages(403);
        handler.sendEmptyMessageDelayed(
                403,
                ConfigManager.getInstance().getRefreshInterval() * 1000L);
    }

    private void handleStockDetail(byte[] bytes) {
        // Header: an unsigned count, a timestamp and two unsigned shorts that are skipped; the
        // count and timestamp are passed to Stock3402Vo.decode, and nothing is stored if decoding
        // fails.
        PacketReader reader = new PacketReader(bytes);
        int count = reader.readUnsignedShort();
        long timestamp = reader.readLong();
        reader.readUnsignedShort();
        reader.readUnsignedShort();
        Stock3402Vo vo = new Stock3402Vo();
        boolean success = vo.decode(reader, count, timestamp);
        if (!success) {
            reader.close();
            return;
        }
        StockVo.Api2990 api2990Data = stockVo.getApi2990Data();
        api2990Data.kyr = vo.kyr;
        api2990Data.kqr = vo.kqr;
        api2990Data.sjzyts = vo.sjzyts;
        api2990Data.jqjj = vo.jqjj;
        api2990Data.jqzs = vo.jqzs;
        api2990Data.jqjjbp = vo.jqjjbp;
        api2990Data.ttmsyl = vo.ttmsyl;
        // Derived as zx scaled down by 10^decLen and then divided by slbsy, or zero when either
        // input is zero. Example: zx 12345, decLen 2 and slbsy 5 give 123.45 / 5 = 24.69.
        api2990Data.jtsyl = vo.slbsy != 0 && vo.zx != 0
                ? vo.zx / (float) Math.pow(10, vo.decLen) / vo.slbsy
                : 0;
        if (Float.isNaN(api2990Data.jtsyl)) {
            api2990Data.jtsyl = 0;
        }
        reader.close();
        // Setting the detail view to the first detail type makes it pick up the values just
        // stored; this runs only after a successful decode.
        DetailSwitchListener container = (DetailSwitchListener) view.getMinChartContainer().getDetailSwitchView();
        container.setDataType(DetailSwitchListener.DetailDataType.STOCK_DETAIL_DATA_ONE);
    }

    private void handleApi2955(byte[] bytes) {
        // A header of unsigned short, long and unsigned short is skipped; the next unsigned short
        // is the row count, and only the first row is read, after two leading strings that are
        // skipped.
        PacketReader reader = new PacketReader(bytes);
        StockVo.Api2955_4416 api2955_4416Data = stockVo.getApi2955_4416Data();
        reader.readUnsignedShort();
        reader.readLong();
        reader.readUnsignedShort();
        if (reader.readUnsignedShort() > 0) {
            // Any exception stops reading; fields assigned before it keep their new values and the
            // rest keep their previous ones.
            try {
                reader.readString();
                reader.readString();
                api2955_4416Data.decLen = reader.readByte();
                api2955_4416Data.type = reader.readByte();
                api2955_4416Data.cp = reader.readInt();
                api2955_4416Data.kp = reader.readInt();
                api2955_4416Data.lp = reader.readInt();
                api2955_4416Data.up = reader.readInt();
                api2955_4416Data.dp = reader.readInt();
                api2955_4416Data.cje = reader.readInt();
                api2955_4416Data.wb = reader.readSignedShort();
                api2955_4416Data.syl = reader.readInt();
                api2955_4416Data.sjl = reader.readInt();
                api2955_4416Data.zjlrDay = reader.readInt();
                api2955_4416Data.zjlcDay = reader.readInt();
                api2955_4416Data.zjlrDay5 = reader.readInt();
                api2955_4416Data.zjlcDay5 = reader.readInt();
                api2955_4416Data.zjcjeDay5 = reader.readInt();
                api2955_4416Data.zjlrDay30 = reader.readInt();
                api2955_4416Data.zjlcDay30 = reader.readInt();
                api2955_4416Data.zjcjeDay30 = reader.readInt();
            } catch (Exception ex) {
            }
        }
        reader.close();
    }

    /**
     * Runs only when the index switch view is in LB mode; the cast assumes the minute container's
     * switch view is an IndexSwitchView.
     */
    public void requestVolumeRatio() {
        //是否开启 量比 标签
        IndexSwitchView.IndexType mode = ((IndexSwitchView) view.getMinChartContainer().getIndexSwitchView()).getMode();
        if (mode != IndexSwitchView.IndexType.LB) {
            return;
        }
        BatchRequest request = null;
        PacketWriter wrap = null;
        if (stockVo != null) {
            // Stock3345Vo builds the packet and receives this manager as its decision source; a
            // null wrap means nothing is sent.
            wrap = stockVo.getStock3345Vo().setDecision(this).getWrap();
        }

        if (wrap != null) {
            request = new BatchRequest(wrap);
            request.setUrl("量比 " + stockVo.getCode());
            registRequestListener(request);
            sendRequest(request);
        }
        // Assigned even when null, so when no request goes out a late reply from an earlier
        // volume-ratio batch is no longer matched.
        volumeRatioRequest = request;
    }

    public void requestKLineData(boolean other) {
        if (stockVo == null || view.getKChartContainer() == null) return;

        // Manual paging request: it starts at the model's KIndexDay, which handleKLineData sets to
        // the earliest bar held, and asks for 150 bars, the size handleKLineData checks before
        // paging further.
        kLineRequest = new BatchRequest();
        PacketWriter writer = new PacketWriter(2944);

        // Recording the code lets handleKLineData reject the reply if the stock changed meanwhile.
        requestCodes.put(kLineRequest, stockVo.getCode());
        writer.writeString(stockVo.getCode());
        writer.writeByte(view.getKChartContainer().getPeriodValue());
        writer.writeInt(stockVo.getKIndexDay());
        writer.writeShort(150);
        // The trailing byte is written only when the K-line is visible. Example: index 1 writes 1,
        // index 0 writes 2, any other index writes 0.
        if (view.getKChartContainer().isKLineVisible()) {
            int kType = view.getKChartContainer().getKlineIndex();
            int kLineTag = kType == 1 ? 1 : (kType == 0 ? 2 : 0);
            writer.writeByte(kLineTag);
        }

        kLineRequest.addPacket(writer);
        registRequestListener(kLineRequest);
        sendRequest(kLineRequest);
    }

    private void handleApi2940(byte[] bytes) {
        // The 2940 body is sequential, so the reads below must keep this order; an empty or null
        // body changes nothing.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        PacketReader reader = new PacketReader(bytes);
        // The first byte is stored as the CC tag and also selects the optional fields: only the
        // value 1 adds three more ints before the deal rows.
        int queryType = reader.readByte();
        stockVo.setCCTag(queryType);

        stockVo.setZxj(reader.readInt());
        stockVo.setmOp(reader.readInt());
        // Limits of zero are skipped so the values already on the model stay in place.
        int up = reader.readInt();
        if (up != 0) {
            stockVo.setmUp(up);
        }
        int dp = reader.readInt();
        if (dp != 0) {
            stockVo.setmDp(dp);
        }
        int vol = reader.readInt();
        // Two volume fields go through NumberFormatter.decodeVolume, while the total amount, the
        // next field and the accumulated field are stored as read.
        stockVo.setmVol(NumberFormatter.decodeVolume(vol));
        int totalAmount = reader.readInt();
        stockVo.setmTotalAmount(totalAmount);
        stockVo.setmNpVol(NumberFormatter.decodeVolume(reader.readInt()));
        stockVo.setmXsVol(reader.readInt());
        int accumulatedOn = reader.readInt();
        stockVo.setmJj(accumulatedOn);
        if (queryType == 1) {
            stockVo.setmJs(reader.readInt());
            stockVo.setmCc(reader.readInt());
            stockVo.setmZc(reader.readInt());
        }
        stockVo.setmLb(reader.readUnsignedShort());
        // An unsigned count n follows, then n price and volume pairs. ringData keeps them flat;
        // currentData adds a third column from getPriceColor against cp. Example: n = 10 gives 20
        // ints and a 10 by 3 table.
        int tradeVolum = reader.readUnsignedShort();
        int[] ringData = new int[tradeVolum * 2];
        int[][] currentData = new int[tradeVolum][3];
        for (int i = 0; i < currentData.length; i++) {
            ringData[i * 2] = reader.readInt();
            ringData[i * 2 + 1] = reader.readInt();
            currentData[i][0] = ringData[i * 2];
            currentData[i][1] = ringData[i * 2 + 1];
            currentData[i][2] = NumberFormatter.getPriceColor(currentData[i][0], stockVo.getCp());
        }
        stockVo.set2940DealsData(ringData, 2940);
        boolean isHS = view != null && view.getSwitchType() == ChartHolder.ChartSwitchType.MIN_CHART;
        // The minute five-range rows are replaced only in the minute chart and only when exactly
        // ten rows arrived.
        if ((isHS) && currentData.length == 10) {
            stockVo.setMinFiveRange(currentData);
        }
        stockVo.resetDetailData(stockVo.getType());
        // The trailing ratio and value fields come last in the packet, so they are read after this
        // refresh.
        if (view != null) {
            view.refreshHolder();
            view.getMinChartContainer().refreshMinChart();
            DetailSwitchListener container = (DetailSwitchListener) view.getMinChartContainer().getDetailSwitchView();
            // The detail type is set twice, trade queue first, leaving STOCK_DETAIL_DATA_ONE as
            // the final type.
            container.setDataType(DetailSwitchListener.DetailDataType.TRADE_QUEUE_DATA);
            container.setDataType(DetailSwitchListener.DetailDataType.STOCK_DETAIL_DATA_ONE);
        }
        int mRatioAH = reader.readInt();
        stockVo.setmRatioAH(mRatioAH);
        stockVo.setTotalMarketValue(reader.readVarLong());
        stockVo.setCirculationValue(reader.readVarLong());
        reader.close();
    }

    private void handleTradeQueue(byte[] data) {
        // Four ints of averages and totals come first, then an unsigned row count with price and
        // volume pairs; each row gets a colour value from getPriceColor against cp.
        PacketReader reader = new PacketReader(data);
        BuySellPriceVolume vo = stockVo.getBuySellPriceVolume();
        vo.setAverageBuyPrice(reader.readInt());
        vo.setTotalBuyVolume(reader.readInt());
        vo.setAverageSellPrice(reader.readInt());
        vo.setTotalSellVolume(reader.readInt());
        int size = reader.readUnsignedShort();
        int[][] mainData = new int[size][3];
        for (int i = 0; i < size; i++) {
            mainData[i][0] = reader.readInt();
            mainData[i][1] = reader.readInt();
            mainData[i][2] = NumberFormatter.getPriceColor(mainData[i][0], stockVo.getCp());
        }
        reader.close();
        // Stored as the level-2 table, after which the detail view is switched to the trade queue
        // type.
        stockVo.setMinLevel2Range(mainData);
        DetailSwitchListener container = (DetailSwitchListener) view.getMinChartContainer().getDetailSwitchView();
        container.setDataType(DetailSwitchListener.DetailDataType.TRADE_QUEUE_DATA);
    }

    void requestAutoKLine() {
        if (stockVo == null) return;
        // For disabled K-line types polling stops here without touching message 2.
        if (Functions.isKLineDisabled(stockVo.getType(), stockVo.getMarketType())) {
            return;
        }
        // Message 2 is removed before the switch type is checked, so outside the K-line chart the
        // polling loop ends.
        handler.removeMessages(2);
        if (view.getSwitchType() == ChartHolder.ChartSwitchType.KLINE_CHART) {
            if (view.getKChartContainer() != null) {
                (kChartAutoRequest = new BatchRequest()).setUrl("mAutoKChartReq");
                // Bond data is requested on each K-line tick as well, as a separate batch.
                requestBondData();
                PacketWriter writer = new PacketWriter(2944);

                requestCodes.put(kChartAutoRequest, stockVo.getCode());
                writer.writeString(stockVo.getCode());
                writer.writeByte(view.getKChartContainer().getPeriodValue());
                // Auto refresh starts from 0 rather than KIndexDay, with the same 150 bar count
                // and trailing byte rule as requestKLineData.
                writer.writeInt(0);
                writer.writeShort(150);
                if (view.getKChartContainer().isKLineVisible()) {
                    int kType = view.getKChartContainer().getKlineIndex();
                    int kLineTag = kType == 1 ? 1 : (kType == 0 ? 2 : 0);
                    writer.writeByte(kLineTag);
                }

                kChartAutoRequest.addPacket(writer);
                registRequestListener(kChartAutoRequest);
                sendRequest(kChartAutoRequest);
                requestAttrData();
            }
            // Reposted with the K-line refresh interval, and only while the view is attached.
            if (hasParent()) {
                handler.sendEmptyMessageDelayed(
                        2,
                        ConfigManager.getInstance().getKLineRefreshInterval() * 1000L);
            }
        }
    }

    public void requestAutoLevel2() {
        if (stockVo == null) return;
        // Outside the minute chart nothing is sent, yet message 1 is still reposted every 2000 ms
        // below, with no parent check.
        if (view.getSwitchType() == ChartHolder.ChartSwitchType.MIN_CHART) {
            (level2AutoRequest = new BatchRequest()).setUrl("mAutoLevel2Req");
            level2AutoRequest.setPageType(BatchRequest.PageType.PROTOCOL_SPECIAL);

            PacketWriter writer = new PacketWriter(2204);
            writer.writeString(stockVo.getCode());
            level2AutoRequest.addPacket(writer);

            // The 2915 packet is added only with market rights; its reply is the one
            // dispatchResponse routes to handleTradeQueue.
            if (StockRightChecker.hasMarketRight(stockVo)) {
                PacketWriter writer2915 = new PacketWriter(2915);
                writer2915.writeString(stockVo.getCode());
                level2AutoRequest.addPacket(writer2915);
            }

            registRequestListener(level2AutoRequest);
            sendRequest(level2AutoRequest);
        }
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(
                1, 2000L);
    }

    void requestAutoMinChart() {
        Functions.log("StockBondRequestManager", "requestAutoMinChartData mStockVo=" + stockVo);
        if (stockVo == null) return;
        // Message 0 is removed first and reposted only in the minute chart while attached, so
        // leaving the minute chart ends this loop.
        handler.removeMessages(0);

        ChartHolder.ChartSwitchType switchType = view.getSwitchType();
        Functions.log("StockBondRequestManager", "requestAutoMinChartData: switchType = " + switchType +
                ", Type=" + stockVo.getType() + ",MarketType=" + stockVo.getMarketType());
        if (switchType == ChartHolder.ChartSwitchType.MIN_CHART) {
            (minChartAutoRequest = new BatchRequest()).setUrl("mAutoMinChartReq");
            requestBondData();
            // The base minute request always goes out; the rest is added only when fewer points
            // than getMinTotalPoint are held, during KeChuang after-hours trading, or when
            // needsFullMinData says so.
            PacketWriter writer = RequestBuilder.buildMinChartRequest(stockVo);
            minChartAutoRequest.addPacket(writer);
            int position = stockVo.getMinIndex();
            Functions.log("StockBondRequestManager", "requestAutoMinChartData: position=" + position +
                    ",getMinTotalPoint:" + stockVo.getMinTotalPoint() +
                    ",isKeChuang:" + Functions.isKeChuang(stockVo.getStockExtendedStatus()) +
                    ",isAfterHoursTrading:" + stockVo.getStock3302Vo().isAfterHoursTrading());
            if (position < stockVo.getMinTotalPoint()
                    || (Functions.isKeChuang(stockVo.getStockExtendedStatus())
                    && stockVo.getStock3302Vo().isAfterHoursTrading())
                    || Functions.needsFullMinData(stockVo)
            ) {
                if (Functions.isKeChuang(stockVo.getType()) || Functions.isFutureStock(stockVo)) {
                    // The 2941 packet asks from 0 with a count of 20, matching the one in
                    // requestDynamicData.
                    PacketWriter writer2941 = new PacketWriter(2941);
                    writer2941.writeString(stockVo.getCode());
                    writer2941.writeInt(0);
                    writer2941.writeShort(20);
                    minChartAutoRequest.addPacket(writer2941);
                    Functions.log("StockBondRequestManager", "requestAutoMinChartData:isFutureStock");
                }

                PacketWriter writer2940 = new PacketWriter(2940);
                writer2940.writeString(stockVo.getCode());
                minChartAutoRequest.addPacket(writer2940);

                if (Functions.isIndexType(stockVo.getType(), stockVo.getMarketType())) {
                    PacketWriter writer2930 = new PacketWriter(2930);
                    writer2930.writeString(stockVo.getCode());
                    minChartAutoRequest.addPacket(writer2930);

                    PacketWriter writer2973 = new PacketWriter(2973);
                    writer2973.writeShort(4);
                    writer2973.writeString(stockVo.getCode());
                    minChartAutoRequest.addPacket(writer2973);
                }

                if (Functions.isNewStock(stockVo.getCode())) {
                    PacketWriter writer2965 = new PacketWriter(2965);
                    writer2965.writeString(stockVo.getCode());
                    // These packets start from the current minIndex rather than from 0 as in
                    // requestDynamicData.
                    writer2965.writeShort(stockVo.getMinIndex());
                    minChartAutoRequest.addPacket(writer2965);
                }

                PacketWriter writer2922 = new PacketWriter(2922);
                writer2922.writeString(stockVo.getCode());
                writer2922.writeInt(stockVo.getMinIndex());
                minChartAutoRequest.addPacket(writer2922);

                PacketWriter writer2923 = new PacketWriter(2923);
                writer2923.writeString(stockVo.getCode());
                writer2923.writeInt(stockVo.getMinIndex());
                minChartAutoRequest.addPacket(writer2923);

                PacketWriter writer2924 = new PacketWriter(2924);
                writer2924.writeString(stockVo.getCode());
                writer2924.writeInt(stockVo.getMinIndex());
                minChartAutoRequest.addPacket(writer2924);

                // Attribute and extend requests go out as separate batches before this batch is
                // sent.
                requestAttrData();
                requestExtendData(false);

                // 3214 is added to this batch too, with the same fields as in requestExtendInfo.
                if (Functions.hasExtendedTrend(stockVo.getStockExtendedStatus())) {
                    PacketWriter writer3214 = new PacketWriter(3214);
                    writer3214.writeString(stockVo.getCode());
                    writer3214.writeShort(0);
                    writer3214.writeShort(50);
                    writer3214.writeByte(0);
                    writer3214.writeByte(1);
                    minChartAutoRequest.addPacket(writer3214);
                }
            }

            registRequestListener(minChartAutoRequest);
            sendRequest(minChartAutoRequest);

            if (hasParent()) {
                handler.sendEmptyMessageDelayed(
                        0,
                        ConfigManager.getInstance().getRefreshInterval() * 1000L);
            }
        }
    }

    public void updateMinData() {
        // Rebuilds three per-minute arrays from the merged minute rows: column 1 into the current
        // price array, column 2 into the average price array, and per-minute volume.
        int[][] data = stockVo.getMinData();
        int[] currentData = stockVo.getmAveragePrice();
        int[] mAirPrice = stockVo.getCurrentData();
        int[] mVolume = stockVo.getTradeVolum();
        if (data != null) {
            // A missing or wrong-size average array reallocates all three arrays; the other two
            // are also checked on their own.
            if (currentData == null || currentData.length != data.length) {
                currentData = new int[data.length];
                mAirPrice = new int[data.length];
                mVolume = new int[data.length];
            }
            if (mAirPrice == null || mAirPrice.length != data.length) {
                mAirPrice = new int[data.length];
            }
            if (mVolume == null || mVolume.length != data.length) {
                mVolume = new int[data.length];
            }
            long[] mVols = stockVo.getMinTradeVolum();
            int maxVol = 0;
            // Iterates only over the valid length set by parseMinChart; later slots keep whatever
            // values they held.
            for (int i = 0; i < stockVo.getMinLength(); i++) {
                mAirPrice[i] = data[i][1];
                currentData[i] = data[i][2];
                // Row 0 takes column 3 directly; later rows use the difference of cumulative
                // volumes. Example: cumulative 500 then 800 gives 300 for row 1.
                if (i == 0) {
                    mVolume[i] = data[i][3];
                } else {
                    mVolume[i] = (int) (mVols[i] - mVols[i - 1]);
                }
                // The largest per-minute volume seen is stored with setmMaxVol.
                if (mVolume[i] > maxVol) {
                    maxVol = mVolume[i];
                }
            }
            stockVo.setCurrentData(mAirPrice);
            stockVo.setmAveragePrice(currentData);
            stockVo.setTradeVolum(mVolume);
            stockVo.setmMaxVol(maxVol);
            view.getMinChartContainer().refreshMinChart();
            view.getMinChartContainer().clearMinChartCursor();

            // The draw range is recomputed after the arrays are stored, since it reads the model's
            // minute rows and limits.
            updateDrawRange();
        }
    }

    public void updateDrawRange() {
        if (stockVo == null) return;
        // Two branches: SanBan market stocks with transfer type C widen the range with reference
        // prices; all others use the minute rows and the up and down limits.
        boolean canDetermineUpAndDown = Functions.isSanBanMarket(stockVo.getMarketType());
        int up = Integer.MIN_VALUE;
        int down = Integer.MAX_VALUE;
        if (canDetermineUpAndDown && stockVo.getmTransferType() == 'C') {
            int baseDown = stockVo.getmDp();
            int baseUp = stockVo.getmUp();
            Map<Integer, Integer> mReferences = stockVo.getSanBanReferencesPriceMap();
            int[][] data = stockVo.getMinData();
            if (data == null) return;
            int position = stockVo.getMinIndex();
            // Scans the first minIndex rows for the extremes of column 1 and of the reference
            // price stored for each row's time; with no minute rows the range is left unchanged.
            for (int i = 0; i < position; i++) {
                if (data[i][1] > up) {
                    up = data[i][1];
                }
                if (data[i][1] < down) {
                    down = data[i][1];
                }
                Integer r = mReferences.get(data[i][0]);
                if (r != null) {
                    if (r > up) {
                        up = r;
                    }
                    if (r < down) {
                        down = r;
                    }
                }
            }
            baseUp = Math.max(baseUp, up);
            baseDown = Math.min(baseDown, down);
            // The half-range is the larger distance from cp to the widened limits, at least 2;
            // when both limits are zero and the distance equals cp, 28 is used. Example: cp 1000,
            // up 1030, down 990 give 30, so the range is 970 to 1030.
            int cp = stockVo.getCp();
            int doubleCpDifference = Math.max(Math.abs(baseUp - cp), Math.abs(baseDown - cp));
            int threePerCentDifference;
            if (doubleCpDifference < 2) {
                threePerCentDifference = 2;
            } else if (doubleCpDifference == cp && baseUp == 0 && baseDown == 0) {
                threePerCentDifference = 28;
            } else {
                threePerCentDifference = doubleCpDifference;
            }
            baseUp = cp + threePerCentDifference;
            baseDown = cp - threePerCentDifference;
            stockVo.setStockDrawMaxMin(baseUp, baseDown);
        } else {
            int[][] data = stockVo.getMinData();
            int position = stockVo.getMinIndex();
            int baseDown = stockVo.getmDp();
            int baseUp = stockVo.getmUp();
            // With no minute points loaded, the model's up and down limits are used unchanged.
            if (position > 0) {
                if (data != null) {
                    // Both price columns widen the range, and the row index of each new column-1
                    // high is stored as dayHight.
                    for (int i = 0; i < position && i <= data.length - 1; i++) {
                        if (data[i][1] > up) {
                            up = data[i][1];
                            stockVo.mApiDoubleVol.dayHight = i;
                        }
                        if (data[i][1] < down) {
                            down = data[i][1];
                        }
                        if (data[i][2] > up) {
                            up = data[i][2];
                        }
                        if (data[i][2] < down) {
                            down = data[i][2];
                        }
                    }
                }
                baseUp = Math.max(baseUp, up);
                // A non-positive down limit is replaced by the lowest row price instead of being
                // combined with it.
                if (baseDown > 0) {
                    baseDown = Math.min(baseDown, down);
                } else {
                    baseDown = down;
                }
            }
            int cp = stockVo.getCp();
            // Type 0 rounds the half-range up to the next step of cp/200. Example: cp 1000 and
            // half-range 53: 53*200/1000 = 10, plus 1 is 11 steps, times 1000/200 gives 55, so the
            // range is 945 to 1055.
            if (stockVo.getType() == 0) {
                int doubleCpDifference = Math.max(Math.abs(baseUp - cp), Math.abs(baseDown - cp));
                int threePerCentDifference;
                if (doubleCpDifference == cp && baseUp == 0 && baseDown == 0) {
                    threePerCentDifference = 28;
                } else {
                    threePerCentDifference = doubleCpDifference;
                }
                // A cp of 0 gets a fixed range of 0 to 2 and skips the division by cp.
                if (cp != 0) {
                    int s = (threePerCentDifference * 100 * 2 / cp + 1) * cp / 200;
                    baseUp = cp + s;
                    baseDown = cp - s;
                } else {
                    baseUp = 2;
                    baseDown = 0;
                }
            } else {
                // Other types use the half-range directly with a minimum of 2. Example: cp 1000,
                // up 1050, down 980 give 50, so the range is 950 to 1050.
                int doubleCpDifference = Math.max(Math.abs(baseUp - cp), Math.abs(baseDown - cp));
                if (baseUp == 0 && baseDown == 0 && doubleCpDifference == cp) {
                    doubleCpDifference = 28;
                }
                if (doubleCpDifference >= 2) {
                    baseUp = doubleCpDifference;
                } else {
                    baseUp = 2;
                }
                baseDown = cp - baseUp;
                baseUp = cp + baseUp;
            }
            stockVo.setStockDrawMaxMin(baseUp, baseDown);
        }
    }

    private void requestBondData() {
        // Stock3329Vo decides whether a bond lookup applies; a null wrap clears the field so no
        // earlier bond reply is matched.
        PacketWriter packetWriter = Stock3329Vo.getWrap(stockVo);
        if (packetWriter != null) {
            (bondRequest = new BatchRequest(packetWriter)).setUrl("3329 可转债或可转债正股数据请求");
            registRequestListener(bondRequest);
            sendRequest(bondRequest);
        } else {
            bondRequest = null;
        }
    }

    /**
     * Builds one batch: 2940 always, 3216 for any of the three trend checks, then packets for the
     * current chart type. alwaysRequestKeChuangPankou and forceRequest only widen the condition
     * for the full minute set.
     */
    private void requestDynamicData(boolean alwaysRequestKeChuangPankou, boolean forceRequest) {
        Functions.log("StockBondRequestManager",
                "requestDynamicData: alwaysRequestKeChuangPankou=" + alwaysRequestKeChuangPankou + ",mStockVo=" + stockVo);
        if (stockVo == null) return;
        (dynamicRequest = new BatchRequest()).setUrl("动态数据");

        PacketWriter writer = new PacketWriter(2940);
        writer.writeString(stockVo.getCode());
        dynamicRequest.addPacket(writer);
        ChartHolder.ChartSwitchType switchType = view.getSwitchType();
        if (Functions.hasExtendedTrend(stockVo.getStockExtendedStatus())
                || Functions.hasLinkedTrend(stockVo)
                || Functions.isLinkedTrendStatus(stockVo.getStockExtendedStatus())) {
            PacketWriter writer3216 = new PacketWriter(3216);
            writer3216.writeString(stockVo.getCode());
            dynamicRequest.addPacket(writer3216);
        }
        Functions.log("StockBondRequestManager", "requestDynamicData: switchType = " + switchType +
                ", Type=" + stockVo.getType() + ",MarketType=" + stockVo.getMarketType());
        // Minute chart: messages 0 and 1 are removed here; 0 is reposted below while attached, and
        // 1 only when market rights add 2917 and 2915.
        if (switchType == ChartHolder.ChartSwitchType.MIN_CHART) {
            int marketType = stockVo.getMarketType();
            handler.removeMessages(0);
            handler.removeMessages(1);
            PacketWriter minWriter = RequestBuilder.buildMinChartRequest(stockVo);
            dynamicRequest.addPacket(minWriter);
            // SanBan markets also send 3212 with the model's SanBan index.
            if (Functions.isSanBanMarket(stockVo.getMarketType())) {
                PacketWriter writer3212 = new PacketWriter(3212);
                writer3212.writeString(stockVo.getCode());
                writer3212.writeShort(stockVo.getSanBanIndex());
                dynamicRequest.addPacket(writer3212);
            }
            int position = stockVo.getMinIndex();
            Functions.log("StockBondRequestManager", "requestDynamicData: position=" + position +
                    ",getMinTotalPoint:" + stockVo.getMinTotalPoint() +
                    ",isKeChuang:" + Functions.isKeChuang(stockVo.getStockExtendedStatus()) +
                    ",isAfterHoursTrading:" + stockVo.getStock3302Vo().isAfterHoursTrading() +
                    ",alwaysRequestKeChuangPankou:" + alwaysRequestKeChuangPankou);
            // The extra packets need both a reason to fetch in full and a market type or type from
            // the listed set. && binds tighter than ||, so the KeChuang status counts only during
            // after-hours trading.
            if ((position < stockVo.getMinTotalPoint()
                    || Functions.isKeChuang(stockVo.getStockExtendedStatus())
                    && stockVo.getStock3302Vo().isAfterHoursTrading()
                    || alwaysRequestKeChuangPankou
                    || Functions.needsFullMinData(stockVo)
                    || forceRequest)
                    && (marketType == 15 || marketType == 16 || marketType == 17
                    || marketType == 11 || marketType == 12 || marketType == 1 || marketType == 0
                    || marketType == 14 || marketType == 13 || stockVo.getType() == 5
                    || Functions.isSanBanType(stockVo.getType(), stockVo.getMarketType()))) {
                PacketWriter writer2204 = new PacketWriter(2204);
                writer2204.writeString(stockVo.getCode());
                dynamicRequest.addPacket(writer2204);
                if (StockRightChecker.hasMarketRight(stockVo)) {
                    PacketWriter writer2917 = new PacketWriter(2917);
                    writer2917.writeString(stockVo.getCode());
                    // 2917 carries the queue id already held on the model.
                    writer2917.writeInt(stockVo.getApi2917Data().queueId);
                    dynamicRequest.addPacket(writer2917);
                    PacketWriter writer2915 = new PacketWriter(2915);
                    writer2915.writeString(stockVo.getCode());
                    dynamicRequest.addPacket(writer2915);
                    handler.sendEmptyMessageDelayed(1, 2000L);
                }
                // Stocks outside SanBan by market and by type send 2941; SanBan ones send 3211
                // instead, both from 0 with a count of 20.
                if (!Functions.isSanBanMarket(stockVo.getMarketType())
                        && !Functions.isSanBanType(stockVo.getType(), stockVo.getMarketType())) {
                    Functions.log("StockBondRequestManager", "requestDynamicData: isShenSanBan=false");
                    PacketWriter writer2941 = new PacketWriter(2941);
                    writer2941.writeString(stockVo.getCode());
                    writer2941.writeInt(0);
                    writer2941.writeShort(20);
                    dynamicRequest.addPacket(writer2941);
                } else {
                    PacketWriter writer3211 = new PacketWriter(3211);
                    writer3211.writeString(stockVo.getCode());
                    writer3211.writeInt(0);
                    writer3211.writeShort(20);
                    dynamicRequest.addPacket(writer3211);
                }
                // 2922, 2923 and 2924 start from 0 here, unlike the auto minute request, which
                // starts from minIndex.
                PacketWriter writer2922 = new PacketWriter(2922);
                writer2922.writeString(stockVo.getCode());
                writer2922.writeInt(0);
                dynamicRequest.addPacket(writer2922);
                PacketWriter writer2923 = new PacketWriter(2923);
                writer2923.writeString(stockVo.getCode());
                writer2923.writeInt(0);
                dynamicRequest.addPacket(writer2923);
                PacketWriter writer2924 = new PacketWriter(2924);
                writer2924.writeString(stockVo.getCode());
                writer2924.writeInt(0);
                dynamicRequest.addPacket(writer2924);
            }
            if (hasParent()) {
                handler.sendEmptyMessageDelayed(
                        0,
                        ConfigManager.getInstance().getRefreshInterval() * 1000L);
            }
        } else if (switchType == ChartHolder.ChartSwitchType.KLINE_CHART) {
            Functions.log("StockBondRequestManager", "requestDynamicData: switchType == SwitchType.KLINE_CHART");
            // K-line chart: 2944 from 0 with 150 bars, recorded in requestCodes like the other
            // K-line batches.
            if (view.getKChartContainer() != null) {
                handler.removeMessages(2);
                PacketWriter writer2944 = new PacketWriter(2944);
                requestCodes.put(dynamicRequest, stockVo.getCode());
                writer2944.writeString(stockVo.getCode());
                writer2944.writeByte(view.getKChartContainer().getPeriodValue());
                writer2944.writeInt(0);
                writer2944.writeShort(150);
                if (view.getKChartContainer().isKLineVisible()) {
                    int kType = view.getKChartContainer().getKlineIndex();
                    writer2944.writeByte(kType == 1 ? 1 : (kType == 0 ? 2 : 0));
                }
                dynamicRequest.addPacket(writer2944);
                // 2958 is added only when the current period supports ex-rights; its byte is 1
                // only when StockVo.getExRights() returns 1.
                if (isKChartReady()) {
                    PacketWriter writer2958 = new PacketWriter(2958);
                    writer2958.writeString(stockVo.getCode());
                    writer2958.writeByte(StockVo.getExRights() != 1 ? 0 : 1);
                    dynamicRequest.addPacket(writer2958);
                }
                // Copies the container's period type onto the model before the reply arrives.
                stockVo.setPeriod(view.getKChartContainer().getPeriodType());
            }
            // Message 2 is reposted with the general refresh interval here, while requestAutoKLine
            // reposts it with the K-line interval.
            if (hasParent()) {
                handler.sendEmptyMessageDelayed(
                        2,
                        ConfigManager.getInstance().getRefreshInterval() * 1000L);
            }
        }
        // Attribute and bond batches are sent after the dynamic batch on every call, even when the
        // chart type matches neither branch.
        registRequestListener(dynamicRequest);
        sendRequest(dynamicRequest);
        requestAttrData();
        requestBondData();
    }

    private void handleKLineData(BatchRequest request, byte[] bytes) {
        // A code recorded for another stock marks the reply as stale; batches with no recorded
        // code are accepted.
        String code = requestCodes.get(request);
        if (code != null && !Functions.isCurrentStock(code, stockVo)) {
            Functions.log("TestKData", "this is not current stock request");
            return;
        }

        PacketReader reader = new PacketReader(bytes);
        // Header: a type byte, then the unsigned bar count. Each bar holds a time, four ints, a
        // shifted volume and amount, and an eighth int only when type is 1.
        int type = reader.readByte();
        int size = reader.readUnsignedShort();
        if (size > 0) {
            boolean first = false;
            int[][] currentData = stockVo.getKData();
            long[] kVolData = stockVo.getKVolData();
            long[] kAmountData = stockVo.getKAmountData();
            int[][] allData = stockVo.getPrototypeKData();
            long[] allVolData = stockVo.getPrototypeKVolData();
            int[][] newKData = new int[size][8];
            long[] newVolData = new long[size];
            long[] newAmountData = new long[size];

            for (int i = 0; i < size; i++) {
                newKData[i][0] = reader.readInt();

                // first is true when the new page starts before the earliest held bar, which
                // selects the prepend branch below.
                if (i == 0 && currentData != null) {
                    first = newKData[i][0] < currentData[0][0];
                }

                // KIndexDay tracks the earliest bar held and is the start of the next manual page;
                // KNowDay is set from the last bar only on the first load.
                if (i == 0 && (first || currentData == null)) {
                    stockVo.setKIndexDay(newKData[i][0]);
                }
                if (currentData == null && i == size - 1) {
                    stockVo.setKNowDay(newKData[i][0]);
                }

                newKData[i][1] = reader.readInt();
                newKData[i][2] = reader.readInt();
                newKData[i][3] = reader.readInt();
                newKData[i][4] = reader.readInt();
                newVolData[i] = QuoteFormatter.decodeShiftedLong(reader.readInt());

                // Column 5 is volume divided by 10000 and column 6 amount divided by 100, both
                // truncated to int; the full values stay in the long arrays.
                newKData[i][5] = (int) (newVolData[i] / 10000L);

                newAmountData[i] = QuoteFormatter.decodeShiftedLong(reader.readInt());

                newKData[i][6] = (int) (newAmountData[i] / 100L);

                if (type == 1) {
                    newKData[i][7] = reader.readInt();
                }
            }

            int price;
            // An optional trailing int is the issue price; when it is absent Integer.MAX_VALUE is
            // stored.
            try {
                price = reader.readIntOrThrow();
            } catch (Exception e) {
                price = Integer.MAX_VALUE;
                e.printStackTrace();
            }
            stockVo.setIssuePrice(price);
            reader.close();
            KChartContainer container = view.getKChartContainer();

            // First load stores the page as is and scrolls to the newest bars. Example: 150 bars
            // with 60 bars on screen give offset 90.
            if (currentData == null) {
                stockVo.setPeriod(container != null ? container.getPeriodType() : KLineSettings.KLinePeriod.PERIOD_DAY);
                stockVo.setKData(newKData);
                stockVo.setKVolData(newVolData);
                stockVo.setKAmountData(newAmountData);
                stockVo.setPrototypeKData(newKData);
                stockVo.setPrototypeKVolData(newVolData);

                if (newKData != null && newKData.length > 0 && container != null) {
                    container.setKLineOffset(Math.max(0, newKData.length - container.getKLineSize()));
                }
            } else if (currentData == null || !first) {
                // Update branch: the newest held bar with the same time as the page's first bar is
                // overwritten from there; with no match the page is appended after all held bars.
                int time = newKData[0][0];
                int oldLength = currentData.length;
                int posOffset = oldLength;
                for (int i = currentData.length - 1; i >= 0; i--) {
                    if (currentData[i][0] == time) {
                        posOffset = i;
                        break;
                    }
                }
                // A page that would leave the series shorter is discarded. Example: a match at 100
                // with 20 bars against 150 held gives 120, so nothing is stored.
                int newlen = posOffset + size;
                if (newlen < oldLength) {
                    return;
                }
                int[][] dst = new int[newlen][];
                System.arraycopy(currentData, 0, dst, 0, posOffset);
                System.arraycopy(newKData, 0, dst, posOffset, size);
                long[] volDst = new long[newlen];
                System.arraycopy(kVolData, 0, volDst, 0, posOffset);
                System.arraycopy(newVolData, 0, volDst, posOffset, size);
                long[] amountDst = new long[newlen];
                System.arraycopy(kAmountData, 0, amountDst, 0, posOffset);
                System.arraycopy(newAmountData, 0, amountDst, posOffset, size);

                int[][] allStock = new int[newlen][];
                System.arraycopy(allData, 0, allStock, 0, posOffset);
                System.arraycopy(newKData, 0, allStock, posOffset, size);
                long[] allVolStock = new long[newlen];
                System.arraycopy(allVolData, 0, allVolStock, 0, posOffset);
                System.arraycopy(newVolData, 0, allVolStock, posOffset, size);

                stockVo.setPeriod(container.getPeriodType());
                stockVo.setKData(dst);
                stockVo.setKVolData(volDst);
                stockVo.setKAmountData(amountDst);
                stockVo.setPrototypeKData(allStock);
                stockVo.setPrototypeKVolData(allVolStock);

                // The view follows new bars only when it was showing the tail. Example: 150 held,
                // 151 after merge, 60 on screen, offset 90: 60 + 90 >= 150, so offset becomes
                // min(91, 91) = 91.
                if (container != null
                        && newlen > oldLength
                        && container.getKLineSize() + stockVo.getKLineOffset() >= oldLength) {
                    int lastOffset = Math.max(0, newlen - container.getKLineSize());
                    int offset = stockVo.getKLineOffset() + newlen - oldLength;
                    offset = Math.min(offset, lastOffset);
                    container.setKLineOffset(offset);
                }
            } else {
                // Prepend branch: the older page goes in front, and the offset grows by its size
                // so the same bars stay on screen. Example: 150 held, 150 prepended, offset 10 and
                // 60 on screen give min(160, 240) = 160.
                int pos = currentData.length;
                int[][] dst = new int[pos + size][];
                System.arraycopy(newKData, 0, dst, 0, size);
                System.arraycopy(currentData, 0, dst, size, pos);
                long[] volDst = new long[pos + size];
                System.arraycopy(newVolData, 0, volDst, 0, size);
                System.arraycopy(kVolData, 0, volDst, size, pos);
                long[] amountDst = new long[pos + size];
                System.arraycopy(newAmountData, 0, amountDst, 0, size);
                System.arraycopy(kAmountData, 0, amountDst, size, pos);

                int allPos = allData.length;
                int[][] allStock = new int[allPos + size][];
                System.arraycopy(newKData, 0, allStock, 0, size);
                System.arraycopy(allData, 0, allStock, size, allPos);
                long[] allVolStock = new long[allPos + size];
                System.arraycopy(newVolData, 0, allVolStock, 0, size);
                System.arraycopy(allVolData, 0, allVolStock, size, allPos);

                stockVo.setPeriod(container.getPeriodType());
                stockVo.setKData(dst);
                stockVo.setKVolData(volDst);
                stockVo.setKAmountData(amountDst);
                stockVo.setPrototypeKData(allStock);
                stockVo.setPrototypeKVolData(allVolStock);

                if (container != null) {
                    int maxOffset = Math.max(0, (pos + size) - container.getKLineSize());
                    int offset = stockVo.getKLineOffset() + size;
                    // If the view sat at offset 0 with fewer bars held than fit on screen, it
                    // jumps to the end instead.
                    if (stockVo.getKLineOffset() == 0 && pos < container.getKLineSize()) {
                        offset = maxOffset;
                    }
                    offset = Math.min(offset, maxOffset);
                    container.setKLineOffset(offset);
                }
            }

            if (container != null) {
                container.resetMoveView();
                // Pages further back while the view is within 50 bars of the oldest bar and the
                // last page was full at 150; a shorter page stops paging.
                if (stockVo.getKLineOffset() < 50 && size == 150) {
                    stockVo.setContinueRequest(true);
                    requestKLineData(stockVo.getKLineOffset() <= 0);
                    container.onDataReady();
                } else {
                    stockVo.setContinueRequest(false);
                    container.onDataReady();
                    container.setDetailVisible(false);
                }
            }

        } else {
            // An empty page changes nothing on the model.
            reader.close();
        }
    }

    // ========== 私有工具方法 ==========
    private boolean hasParent() {
        // Messages 0, 2 and 4 are reposted only while this returns true, so a detached view stops
        // those loops.
        return view.getParent() != null;
    }

    private boolean isKChartReady() {
        KChartContainer container = view != null ? view.getKChartContainer() : null;
        // -1 stands for no container and is passed to supportsExRights as the period value.
        int current = container != null ? container.getPeriodValue() : -1;
        return Functions.supportsExRights(current);
    }

    /**
     * Uses postInvalidate, which may be called off the UI thread; null views are skipped.
     */
    private static void invalidateView(View view) {
        if (view != null) {
            view.postInvalidate();
        }
    }

    private void requestAttrData() {
        if (stockVo == null) return;
        (attrRequest = new BatchRequest()).setUrl("mReq2955Attr");
        // Attribute batches use the NO_SCREEN page type, carry list type 106 with property 4416,
        // and their reply goes to handleApi2955.
        attrRequest.setPageType(BatchRequest.PageType.NO_SCREEN);

        Vector<String> list = new Vector<>();
        list.add(stockVo.getCode());
        PacketWriter w = Stock3402Wrap.getStockListWrapBuilder()
                .setListType(106)
                .setProperty(4416L)
                .setVector(list).buildWrap();
        attrRequest.addPacket(w);
        registRequestListener(attrRequest);
        sendRequest(attrRequest);
    }

    private byte[] getResponseBody(NetResponse response) {
        // Assumes the response is a ResponsePacket, which handleResponse has already checked.
        ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
        if (payload != null && payload.data != null) {
            return payload.data;
        }
        return null;
    }

    private boolean hasData(byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }

    private void handleMinChartResponse(byte[] data, NetResponse response) {
        // The compression flag from the packet selects the layout that parseMinChart reads.
        if (data != null && data.length > 0) {
            ResponsePacket responsePacket = (ResponsePacket) response;
            parseMinChart(data, responsePacket.getCompressed());
        }
    }

    private void parseMinChart(byte[] data, boolean isCompiled) {
        try {
            PacketReader reader = new PacketReader(data);
            // Header: a type byte, two skipped bytes, the point count stored as minIndex, then the
            // row count of this reply.
            int type = reader.readByte();
            reader.readByte();
            reader.readByte();
            int size = reader.readUnsignedShort();
            // Fires only when fewer points arrive than are already held; a first reply of 0 or 1
            // points with nothing held continues normally.
            if ((size == 0 || size == 1)
                    && stockVo.getMinIndex() > size) {// 分时图数据为空;清除分时图数据
                stockVo.cleanMinData();
                view.getMinChartContainer().setDetailVisible(true);
                reader.close();
                return;
            }
            stockVo.setMinIndex(size);
            int len = reader.readUnsignedShort();

            int sum = stockVo.getMinTotalPoint();
            int[][] currentData = stockVo.getMinData();
            int newSum = stockVo.getMinLength(); //分时数据的有效长度
            long[] tradeVolume = stockVo.getMinTradeVolum();
            int[] times = stockVo.getMinTime();
            int cp = stockVo.getCp();
            int offset = stockVo.getMinOffset();

            // Compressed replies carry a DealTime block that sets the slot count to its sum plus
            // one, or 241 when the sum is not positive, and rows past that count are not read.
            // Uncompressed replies reuse the slot count and arrays already on the model.
            if (isCompiled) {// 是否是压缩格式
                stockVo.setDealTime(DealTime.parse(reader));
                int dealSum = stockVo.getDealTime().sum;
                sum = (dealSum <= 0 ? 240 : dealSum) + 1;
                len = Math.min(len, sum);
                // The arrays are reallocated only when missing or of the wrong size. Reallocation
                // drops earlier rows, so newSum is reset and the reply is stored from index 0.
                if (currentData == null || currentData.length != sum) {
                    currentData = new int[sum][];
                    tradeVolume = new long[sum];
                    times = new int[sum];
                    newSum = 0;
                }
            }

            // Rows have 5 columns when type is 1, else 4. The third int read goes to column 3 and
            // the fourth to column 2; column 3 holds the raw cumulative volume until the last pass
            // below replaces it.
            int length = type == 1 ? 5 : 4;
            int[][] minArray = new int[len][length];
            long[] tradeVolum = new long[len];

            for (int count = 0; count < minArray.length; count++) {
                minArray[count][0] = reader.readInt();
                minArray[count][1] = reader.readInt();
                minArray[count][3] = reader.readInt();
                minArray[count][2] = reader.readInt();
                tradeVolum[count] = NumberFormatter.decodeVolume(minArray[count][3]);

                if (type == 1) {
                    minArray[count][4] = reader.readInt();
                }
            }

            if (minArray.length > 0) {
                // Example: 100 valid rows and a reply of 5 rows whose first time matches row 98:
                // rows 98 to 102 are written, the offset becomes 98 and the valid length 103. With
                // no match the reply goes after the valid rows.
                if (newSum != 0) {
                    // 从已有数据中找到与新数据首个时间相同的位置进行追加
                    int lastTime = minArray[0][0];
                    for (int i = newSum - 1; i >= 0; i--) {
                        if (currentData[i][0] == lastTime) {
                            newSum = i;
                            break;
                        }
                    }
                    System.arraycopy(minArray, 0, currentData, newSum, minArray.length);
                    System.arraycopy(tradeVolum, 0, tradeVolume, newSum, tradeVolum.length);
                    offset = newSum;
                    newSum = offset + minArray.length;
                } else {
                    System.arraycopy(minArray, 0, currentData, 0, minArray.length);
                    System.arraycopy(tradeVolum, 0, tradeVolume, 0, tradeVolum.length);
                    newSum = minArray.length;
                }
                try {
                    // Gap filling: zero prices in row 0 take cp; later rows take the previous
                    // row's prices, and cumulative volume is carried forward so it does not
                    // decrease across these rows.
                    if (currentData[0][1] == 0) {
                        currentData[0][1] = cp;
                    }
                    if (currentData[0][2] == 0) {
                        currentData[0][2] = cp;
                    }
                    for (int i = 1; i < currentData.length - 1; i++) {
                        if (currentData[i] != null) {
                            times[i] = currentData[i][0];

                            if (currentData[i][1] == 0) {
                                currentData[i][1] = currentData[i - 1][1];
                            }
                            if (currentData[i][2] == 0) {
                                currentData[i][2] = currentData[i - 1][2];
                            }
                            if (tradeVolume[i] == 0) {
                                tradeVolume[i] = tradeVolume[i - 1];
                            }
                            if (tradeVolume[i] < tradeVolume[i - 1]) {
                                tradeVolume[i] = tradeVolume[i - 1];
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                try {
                    // A second pass from the end fills remaining zero prices from the following
                    // row; an exception ends the whole pass.
                    for (int i = currentData.length - 1; i >= 0; i--) {
                        if (currentData[i] != null) {
                            if (currentData[i][1] == 0) {
                                currentData[i][1] = currentData[i + 1][1];
                            }
                            if (currentData[i][2] == 0) {
                                currentData[i][2] = currentData[i + 1][2];
                            }
                        }

                    }
                } catch (Exception ignored) {
                }

                // Final pass: zero prices become cp, and column 3 becomes the per-minute volume,
                // the difference of consecutive cumulative values. Example: 1200 then 1500 gives
                // 300. A row that throws is skipped.
                for (int i = currentData.length - 1; i > 0; i--) {
                    try {
                        if (currentData[i][1] == 0) {
                            currentData[i][1] = cp;
                        }
                        if (currentData[i][2] == 0) {
                            currentData[i][2] = cp;
                        }

                        currentData[i][3] = (int) (tradeVolume[i] - tradeVolume[i - 1]);
                    } catch (Exception ignored) {
                    }

                }
                // Slot 0 has no earlier minute to subtract, so it takes its decoded cumulative
                // volume.
                currentData[0][3] = (int) tradeVolume[0];
            }
            // The merged arrays, valid length and offset are stored before updateMinData, which
            // reads them back from the model.
            stockVo.setMinTotalPoint(sum);
            stockVo.setMinData(currentData);
            stockVo.setMinLength(newSum);
            stockVo.setMinTradeVolum(tradeVolume);
            stockVo.setMinTime(times);
            stockVo.setMinOffset(offset);
            updateMinData();
            invalidateView(view.getMinChartContainer().getTreadPriceView());
            IndexSwitchView indexSwitchView = (IndexSwitchView) view.getMinChartContainer().getIndexSwitchView();
            // The index view is hidden on every processed minute reply; a parsed volume-ratio
            // reply shows it again through handleStock3345.
            indexSwitchView.hideIndexView();
            reader.close();
            if (indexSwitchView.getMode() == IndexSwitchView.IndexType.LB) {// 发送量比请求
                requestVolumeRatio();
            }
            View indexSwitchView1 = view.getMinChartContainer().getIndexSwitchView();
            // Only a visible switch view is redrawn.
            if (indexSwitchView1.getVisibility() == View.VISIBLE) {
                invalidateView(indexSwitchView1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
