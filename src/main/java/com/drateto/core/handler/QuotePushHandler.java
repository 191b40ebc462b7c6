/*
 * Turns pushed level-one tick strings into quote, trade and chart updates for subscribed symbols.
 * handle decodes the parameter string and picks the QuoteItem to update: the cached item under the
 * plain symbol key, then its _line, _line5d or _kLine key, or a new item when a K-line
 * subscription exists for the symbol. Under a lock on the interned symbol it then runs
 * applyQuoteFields and pushKlineUpdate. Ticks with no quote target go to pushTradeQuote.
 * applyQuoteFields sorts tick keys into quote fields, order-book extras, trade fields and two
 * minute bars, sends copies of the quote and trade, and passes the bars to pushLineCharts.
 * pushLineCharts merges the bars into server chart data, or builds the chart from the bars alone.
 * State is shared through the quoteCache and QuotePusher's response map.
 */
package com.drateto.core.handler;

import android.text.TextUtils;

import com.drateto.core.OHLCItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.TradeQuoteItem;
import com.drateto.core.TradeTimeConfig;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.bean.status.StatusTuple;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.QuotePusher;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.SymbolListParser;
import com.drateto.core.parser.ChartDataParser;
import com.drateto.core.parser.EmptyChecks;
import com.drateto.core.parser.L1TickParser;
import com.drateto.core.parser.OrderQuantityParser;
import com.drateto.core.parser.option.DataProcessor;
import com.drateto.core.parser.option.EnricherHelper;
import com.drateto.core.request.ChartRequest;
import com.drateto.core.request.KLineRequest;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.KlineResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.util.KlineBuilder;
import com.drateto.core.util.MarketCodeUtils;
import com.drateto.core.util.NumberUtil;
import com.drateto.util.Base93;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles one message type in a chain of handlers. Messages of any other type, and the
 * "clear=true" command, pass to the next handler unchanged.
 */
public class QuotePushHandler extends BaseTaskHandler {
    private static final String TAG = "h";

    /**
     * type is the message type this handler accepts; handle compares it with each incoming message
     * type.
     */
    public QuotePushHandler(int type) {
        super(type);
    }

    /**
     * Rebuilds today's K-line bar from the tick quote and the cached list for one subscription
     * tuple; errors are only logged under "KlinePush".
     */
    private void mendTodayKline(QuoteItem quoteItem, final StatusTuple statusTuple, FQListResponse fQListResponse) {
        KlineBuilder.processQuoteUpdate(quoteItem, fQListResponse, statusTuple.getLabel(), statusTuple.getCode(), new ResponseCallback2() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                NetLog.notifyIfAllowed("KlinePush", "mendTodayK: " + errorInfo.toString());
            }

            @Override
            public void onResponse(BaseResponse baseResponse) {
                // The updated list is passed on through sendError together with the tuple's
                // detail, code and label.
                QuotePushHandler.this.sendError((FQListResponse) baseResponse, statusTuple.getDetail(), statusTuple.getCode(), statusTuple.getLabel());
            }
        });
    }

    /**
     * Only reached from pushLineCharts for special indexes during trading time. If the market is
     * closed at this bar time, the shared scheduler is stopped. Otherwise it is started and a
     * one-day ChartTask is queued, whose result is sent under the item's symbol.
     */
    private void handleAfterHoursChart(final QuoteItem quoteItem, String str) {
        if (TradeTimeConfig.isClosed(str, quoteItem.market, quoteItem.type)) {
            TaskScheduler.INSTANCE.stop();
        } else {
            TaskScheduler.INSTANCE.start();
            TaskScheduler.INSTANCE.addTask(new ChartTask(quoteItem, new ResponseCallback() {
                @Override
                public void onError(int i, String str2) {
                    NetLog.dispatchIfAllowed(TAG + "[handleAfterHoursChart]", "ErrorInfo[code=" + i + ",msg=" + str2 + "]");
                }

                @Override
                public void onResponse(BaseResponse baseResponse) {
                    QuotePushHandler.this.sendResponse((KlineResponse) baseResponse, quoteItem.symbol, "ChartTypeOneDay");
                }
            }));
        }
    }

    /**
     * Updates every K-line subscription whose tuple detail equals the tick's symbol; several
     * tuples, one per label or code, can match one symbol.
     */
    private void pushKlineUpdate(String str, QuoteItem quoteItem) {
        final ConcurrentHashMap<StatusTuple, FQListResponse> responseMap = QuotePusher.resubscribeAll().getResponseMap();
        Iterator<Map.Entry<StatusTuple, FQListResponse>> itEntrySet = responseMap.entrySet().iterator();
        while (itEntrySet.hasNext()) {
            Map.Entry<StatusTuple, FQListResponse> next = itEntrySet.next();
            final StatusTuple key = next.getKey();
            FQListResponse value = next.getValue();
            if (key.getDetail().equals(str)) {
                // Caches the quote under the _kLine key so that handle finds a target for later
                // ticks even when no quote or line subscription exists.
                this.quoteCache.put(str + "_kLine", quoteItem);
                // No bars loaded yet for this tuple: the full K-line is fetched first and written
                // back into the shared map, so the next tick takes the else branch and mends the
                // cached list directly.
                if (value.quotes == null) {
                    final KLineRequest kLineRequest = new KLineRequest();
                    kLineRequest.getKLine(key, new ResponseCallback2() {
                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            NetLog.notifyIfAllowed("KlinePush", errorInfo.toString());
                        }

                        @Override
                        public void onResponse(BaseResponse baseResponse) {
                            FQListResponse fQListResponse = (FQListResponse) baseResponse;
                            responseMap.put(key, fQListResponse);
                            // Mends with the request's own quote item, not the tick quote from
                            // this call.
                            QuotePushHandler.this.mendTodayKline(kLineRequest.getQuoteItem(), key, fQListResponse);
                        }
                    });
                } else {
                    mendTodayKline(quoteItem, key, value);
                }
            }
        }
    }

    /**
     * Exact, case-sensitive linear search over EmptyChecks.controlKeys; a matching key is applied
     * through EmptyChecks instead of the field branches below.
     */
    private boolean isControlKey(String str) {
        for (int i = 0; i < EmptyChecks.controlKeys.length; i++) {
            if (EmptyChecks.controlKeys[i].equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same search over EmptyChecks.metaKeys. In applyQuoteFields, meta keys are treated exactly
     * like control keys.
     */
    private boolean isMetaKey(String str) {
        for (int i = 0; i < EmptyChecks.metaKeys.length; i++) {
            if (EmptyChecks.metaKeys[i].equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies one tick in three passes. The first routes raw keys into the quote, the order
     * extras, a local trade item and two bar maps. The second formats the bar fields, and the
     * third formats the order-book fields. The results are then pushed to the quote, trade and
     * chart listeners that are cached for the symbol.
     */
    protected void applyQuoteFields(QuoteItem quoteItem, String str, L1TickParser.TickData tickData) {
        TradeQuoteItem tradeQuoteItem = new TradeQuoteItem();
        OHLCItem currentBar = new OHLCItem();
        OHLCItem previousBar = new OHLCItem();
        // Order-book values are written into the map returned by getExtras and read back from that
        // map in the third loop.
        ConcurrentHashMap<String, String> orderFields = quoteItem.getExtras();
        ConcurrentHashMap<String, String> previousBarFields = new ConcurrentHashMap<>();
        // Set from the "sb" key; while null, no bars are built and pushLineCharts gets an empty
        // list.
        String barTime = null;
        for (Map.Entry<String, String> entry : tickData.values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // Control and meta keys go straight to EmptyChecks.applyQuoteValue, which may write
            // into the quote or into orderFields.
            if (!isControlKey(key) && !isMetaKey(key)) {
                // These four values arrive Base93-encoded and are stored decoded, to be formatted
                // as totals and average prices in the third loop.
                if (key.equals("toq") || key.equals("tbq") || key.equals("abp") || key.equals("aop")) {
                    EmptyChecks.putValue(orderFields, key, Base93.getDecodeNumber(value));
                } else if (key.equals("bs") || key.equals("os")) {
                    EmptyChecks.putValue(orderFields, key, value);
                } else if (key.equals("down")) {
                    quoteItem.downCount = value;
                } else if (key.equals("equal")) {
                    quoteItem.equalCount = value;
                } else if (key.equals("up")) {
                    quoteItem.upCount = value;
                } else if (!key.equals("stc") && !key.equals("pt") && !key.equals("qty")) {
                    if (key.equals("mkey")) {
                        currentBar.datetime = Base93.getDecodeNumber(value);
                    } else if (key.equals("okey")) {
                        previousBar.datetime = Base93.getDecodeNumber(value);
                    } else {
                        // ovol, o18, o7, oir and oic skip this block and are stored decoded below.
                        // sb and mvol are handled inside it, and otooq and otboq fall through to
                        // the same store. Every other key is ignored.
                        if (!key.equals("ovol") && !key.equals("o18") && !key.equals("o7") && !key.equals("oir")
                                && !key.equals("oic")) {
                            if (key.equals("sb")) {
                                barTime = value;
                                continue;
                            }
                            // Stored with a plain put rather than putValue. In the second loop it
                            // becomes the current bar's volume, even though it sits in the
                            // previous-bar map.
                            if (key.equals("mvol")) {
                                previousBarFields.put(key, Base93.getDecodeNumber(value));
                                continue;
                            }
                            if (!"otooq".equals(key) && !"otboq".equals(key)) {
                                continue;
                            }
                        }
                        EmptyChecks.putValue(previousBarFields, key, Base93.getDecodeNumber(value));
                    }
                } else {
                    applyTradeField(tradeQuoteItem, key, value);
                }
            } else {
                EmptyChecks.applyQuoteValue(key, quoteItem, value, orderFields);
            }
        }
        // Derived fields are refreshed before the buy/sell ratio is computed; type "3002" gets one
        // more refresh after the ratio is set.
        quoteItem.refreshDerivedFields();
        quoteItem.formatFields2();
        quoteItem.orderRatio = quoteItem.calcBuySellRatio();
        if ("3002".equals(quoteItem.type)) {
            quoteItem.refreshDerivedFields();
        }
        quoteItem.trimDepthLists();
        long currentBarTime = 0L;
        long previousBidVolume = 0L;
        long previousOfferVolume = 0L;
        String currentVolume = null;
        // Converts the collected previous-bar values using the quote's market and type; each key
        // fills one OHLCItem field.
        for (Map.Entry<String, String> entry : previousBarFields.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.equals("ovol")) {
                previousBar.tradeVolume = ChartDataParser.convertPrice(value, quoteItem.market, quoteItem.type);
            } else if (key.equals("o18")) {
                previousBar.amount = NumberUtil.formatAmount(value, quoteItem.market, quoteItem.type);
            } else if (key.equals("o7")) {
                previousBar.closePrice = NumberUtil.formatPrice(value, quoteItem.market, quoteItem.type);
            } else if (key.equals("oir")) {
                previousBar.changeRate = NumberUtil.formatPrice(value, quoteItem.market, quoteItem.type);
            } else if (key.equals("oic")) {
                previousBar.change = NumberUtil.formatPrice(value, quoteItem.market, quoteItem.type);
            } else if (key.equals("mvol")) {
                currentVolume = ChartDataParser.convertPrice(value, quoteItem.market, quoteItem.type);
            } else if ("otooq".equals(key)) {
                // The raw long is kept for the net volume below; the formatted string goes on the
                // bar.
                previousOfferVolume = NumberUtil.parseLong(value);
                previousBar.totalOfferVolume = ChartDataParser.convertPrice(value, quoteItem.market, quoteItem.type);
            } else if ("otboq".equals(key)) {
                previousBidVolume = NumberUtil.parseLong(value);
                previousBar.totalBidVolume = ChartDataParser.convertPrice(value, quoteItem.market, quoteItem.type);
            }
        }
        // Net volume is bid minus offer, and a side absent from this tick counts as 0; for
        // example, otboq 500 and otooq 300 give 200.
        previousBar.netVolume = ChartDataParser.formatLongValue(previousBidVolume - previousOfferVolume, quoteItem.market, quoteItem.type);
        long totalOfferVolume = 0L;
        long totalBidVolume = 0L;
        // Reads the order-book values back out of the extras and formats them onto the quote.
        for (Map.Entry<String, String> entry : orderFields.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            switch (key) {
                case "toq":
                    totalOfferVolume = NumberUtil.parseLong(value);
                    quoteItem.totalOfferVolume = NumberUtil.formatQuantity(value, quoteItem.market, quoteItem.type);
                    break;
                case "tbq":
                    totalBidVolume = NumberUtil.parseLong(value);
                    quoteItem.totalBidVolume = NumberUtil.formatQuantity(value, quoteItem.market, quoteItem.type);
                    break;
                case "abp":
                    quoteItem.averageBidPrice = NumberUtil.formatPrice(value, quoteItem.market, quoteItem.type);
                    break;
                case "aop":
                    quoteItem.averageOfferPrice = NumberUtil.formatPrice(value, quoteItem.market, quoteItem.type);
                    break;
                case "bs":
                    // A tick code ending in "hk" selects SymbolListParser; any other code is
                    // parsed as order quantities for the market and type.
                    quoteItem.orderBuyQuantities = tickData.code.endsWith("hk") ? SymbolListParser.parseSymbols(value)
                            : OrderQuantityParser.parseOrderQuantities(value, quoteItem.market, quoteItem.type);
                    break;
                case "os":
                    quoteItem.orderSellQuantities = tickData.code.endsWith("hk") ? SymbolListParser.parseSymbols(value)
                            : OrderQuantityParser.parseOrderQuantities(value, quoteItem.market, quoteItem.type);
                    break;
                default:
                    break;
            }
        }
        // Only a plain-symbol subscription in the cache gets a quote push; line-only or
        // K-line-only targets skip it.
        if (this.quoteCache.get(str) != null) {
            // Option enrichment runs only when this tick carries key "54" or "7".
            if (tickData.values.containsKey("54") || tickData.values.containsKey("7")) {
                new DataProcessor(new EnricherHelper()).enrichOption(quoteItem);
            }
            // The clone is what gets trimmed and sent below.
            QuoteItem quoteCopy = (QuoteItem) quoteItem.clone();
            if (!TextUtils.isEmpty(quoteCopy.symbol) && quoteCopy.symbol.endsWith("hk")) {
                try {
                    // HK queues are only kept when the subscribed level ends with "10"
                    String level = (String) QuotePusher.resubscribeAll().getAliasMap().get(quoteCopy.symbol);
                    // A missing alias also counts as a level without "10". If the lookup throws,
                    // the exception is logged and the copy is still sent.
                    if (level == null || !level.endsWith("10")) {
                        if (quoteCopy.orderSellQuantities != null) {
                            quoteCopy.orderSellQuantities.clear();
                        }
                        if (quoteCopy.orderBuyQuantities != null) {
                            quoteCopy.orderBuyQuantities.clear();
                        }
                    }
                } catch (Exception e) {
                    NetLog.logException(e);
                }
            }
            sendQuote(quoteCopy, quoteCopy.orderSellQuantities, quoteCopy.orderBuyQuantities);
        }
        // A cached trade subscription takes every quote field through copyFrom. The trade-only
        // fields from this tick then overwrite it, each only when it was present, so values from
        // earlier ticks survive.
        TradeQuoteItem cachedTrade = (TradeQuoteItem) this.quoteCache.get(str + "_trade");
        if (cachedTrade != null) {
            cachedTrade.copyFrom(quoteItem);
            String stopCode = tradeQuoteItem.stopCode;
            if (stopCode != null) {
                cachedTrade.stopCode = stopCode;
            }
            String quoteDate = tradeQuoteItem.quoteDate;
            if (quoteDate != null) {
                cachedTrade.quoteDate = quoteDate;
            }
            String bidPrices = tradeQuoteItem.bidPrices;
            if (bidPrices != null) {
                cachedTrade.bidPrices = bidPrices;
            }
            String askPrices = tradeQuoteItem.askPrices;
            if (askPrices != null) {
                cachedTrade.askPrices = askPrices;
            }
            sendTrade((TradeQuoteItem) cachedTrade.clone());
        }
        // Holds at most the previous and current minute bars, in that order, and stays empty
        // unless both pass the checks below.
        CopyOnWriteArrayList<OHLCItem> bars = new CopyOnWriteArrayList<>();
        // barTime needs at least 12 characters: the first 8 are compared as the trading day, and
        // the next 4 as hours and minutes.
        if (barTime != null && barTime.length() >= 12) {
            // The current bar copies the live quote's price, change and pre-close, and its volume
            // comes from mvol.
            currentBar.closePrice = quoteItem.lastPrice;
            currentBar.amount = NumberUtil.formatAmount(quoteItem.amount, quoteItem.market, quoteItem.type);
            currentBar.preClosePrice = quoteItem.preClosePrice;
            currentBar.tradeVolume = currentVolume;
            currentBar.change = quoteItem.change;
            currentBar.changeRate = quoteItem.changeRate;
            currentBar.totalOfferVolume = ChartDataParser.formatLongValue(totalOfferVolume, quoteItem.market, quoteItem.type);
            currentBar.totalBidVolume = ChartDataParser.formatLongValue(totalBidVolume, quoteItem.market, quoteItem.type);
            currentBar.netVolume = ChartDataParser.formatLongValue(totalBidVolume - totalOfferVolume, quoteItem.market, quoteItem.type);
            previousBar.preClosePrice = quoteItem.preClosePrice;
            String previousDatetime = previousBar.datetime;
            long previousBarTime;
            // The previous bar is kept only when its datetime has the same day prefix as barTime;
            // its time is the first 12 characters read as a long. Otherwise its time stays 0.
            if (previousDatetime != null && previousDatetime.length() >= 12 && barTime.substring(0, 8).equals(previousBar.datetime.substring(0, 8))) {
                previousBarTime = NumberUtil.parseLong(previousBar.datetime.substring(0, 12));
                bars.add(previousBar);
            } else {
                previousBarTime = 0L;
            }
            String currentDatetime = currentBar.datetime;
            // The same day check applies to the current bar; if it fails, currentBarTime stays 0.
            if (currentDatetime != null && currentDatetime.length() >= 12 && barTime.substring(0, 8).equals(currentBar.datetime.substring(0, 8))) {
                currentBarTime = NumberUtil.parseLong(currentBar.datetime.substring(0, 12));
                bars.add(currentBar);
            }
            // HHmm parts; the bars are only used when they are exactly one minute apart
            long currentMinutes = currentBarTime % 10000L;
            long previousMinutes = previousBarTime % 10000L;
            // Subtracts 40 per hour boundary crossed, because 60 minutes span 100 in HHmm. For
            // example, 0959 to 1000 gives 41 - 40 = 1, so the bars are kept, while 1000 to 1002
            // gives 2 and they are cleared. A missing previous bar with a current bar at 1000
            // gives 1000 - 400 = 600, so they are cleared as well.
            if (currentMinutes - previousMinutes - (currentMinutes / 100L - previousMinutes / 100L) * 40L != 1L) {
                bars.clear();
            }
        }
        // Charts are refreshed on every tick with a symbol, even when bars is empty.
        if (quoteItem != null && !TextUtils.isEmpty(quoteItem.symbol)) {
            pushLineCharts(quoteItem, bars, str, barTime);
        }
    }

    /**
     * Updates the one-day chart when a _line entry is cached, and the five-day chart when a
     * _line5d entry is cached; both can run for one tick. The two special-index branches use the
     * cached line item rather than the tick quote.
     */
    protected void pushLineCharts(final QuoteItem quoteItem, CopyOnWriteArrayList<OHLCItem> copyOnWriteArrayList, String stockId, String barTime) {
        final QuoteItem quoteItem2 = (QuoteItem) this.quoteCache.get(stockId + "_line");
        if (quoteItem2 != null) {
            // A special index in trading time is refreshed through the scheduled ChartTask rather
            // than merged with the pushed bars.
            if (MarketCodeUtils.isSpecialIndex(quoteItem2.type) && TradeTimeConfig.isTradingTime(barTime, quoteItem.market, quoteItem.type)) {
                handleAfterHoursChart(quoteItem2, barTime);
            } else if (MarketCodeUtils.isSpecialIndex(quoteItem2.type) && TradeTimeConfig.isClosed(barTime, quoteItem.market, quoteItem.type)) {
                TaskScheduler.INSTANCE.stop();
                // Once a special index is closed, the scheduler stops and one full one-day load is
                // made instead.
                new ChartRequest().loadQuoteBars(quoteItem2, "ChartTypeOneDay", new ResponseCallback() {
                    @Override
                    public void onError(int i, String str3) {
                        NetLog.notifyIfAllowed(QuotePushHandler.TAG + "[parseTCPLine]", "ErrorInfo[code=" + i + ",msg=" + str3 + "]");
                    }

                    @Override
                    public void onResponse(BaseResponse baseResponse) {
                        QuotePushHandler.this.sendResponse((KlineResponse) baseResponse, quoteItem2.symbol, "ChartTypeOneDay");
                    }
                }, true);
            } else {
                // All other instruments fetch the one-day chart from the server and merge in this
                // tick's bars.
                requestChartFromServer("ChartTypeOneDay", quoteItem, copyOnWriteArrayList, new ResponseCallback2() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                    }

                    @Override
                    public void onResponse(BaseResponse baseResponse) {
                        QuotePushHandler.this.sendResponse((KlineResponse) baseResponse, quoteItem.symbol, "ChartTypeOneDay");
                    }
                }, barTime);
            }
        }
        if (((QuoteItem) this.quoteCache.get(stockId + "_line5d")) != null) {
            // The five-day chart uses the same bars and barTime, under the ChartTypeFiveDay type.
            requestChartFromServer("ChartTypeFiveDay", quoteItem, copyOnWriteArrayList, new ResponseCallback2() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                }

                @Override
                public void onResponse(BaseResponse baseResponse) {
                    QuotePushHandler.this.sendResponse((KlineResponse) baseResponse, quoteItem.symbol, "ChartTypeFiveDay");
                }
            }, barTime);
        }
    }

    /**
     * Sets one trade field by key; keys not listed here leave the item unchanged.
     */
    protected void applyTradeField(TradeQuoteItem tradeQuoteItem, String key, String value) {
        if (key.equals("stc")) {
            tradeQuoteItem.stopCode = value;
            return;
        }
        if (key.equals("pt")) {
            tradeQuoteItem.quoteDate = value;
            return;
        }
        if (key.equals("qty")) {
            // "a|b" sets ask to a and bid to b, while a single part sets both. Any other number of
            // parts, such as "a|b|c", changes nothing.
            String[] strArrSplit = value.split("\\|");
            if (strArrSplit.length == 2) {
                tradeQuoteItem.askPrices = strArrSplit[0];
                tradeQuoteItem.bidPrices = strArrSplit[1];
                return;
            } else {
                if (strArrSplit.length == 1) {
                    tradeQuoteItem.bidPrices = strArrSplit[0];
                    tradeQuoteItem.askPrices = strArrSplit[0];
                    return;
                }
                return;
            }
        }
        // Queue volumes are stored as raw strings without decoding.
        if ("abqul".equals(key)) {
            tradeQuoteItem.bidQueueVolume = value;
            return;
        }
        if ("asqul".equals(key)) {
            tradeQuoteItem.askQueueVolume = value;
            return;
        }
        if ("mqty".equals(key)) {
            tradeQuoteItem.setHighLowPrices(value);
        } else if ("aqty".equals(key)) {
            tradeQuoteItem.setLastPrices(value);
        }
    }

    /**
     * Builds the chart from the given bars alone, filtered by chart type and time. The response's
     * code is set to str2, which callers pass as the bar time. i is handed to fillChart, and every
     * caller passes 1.
     */
    protected void buildChartLocally(String str, QuoteItem quoteItem, CopyOnWriteArrayList<OHLCItem> copyOnWriteArrayList, int i, String str2, ResponseCallback2 responseCallback2) {
        // Java monitors are reentrant, so this lock is taken again without blocking when called
        // from requestChartFromServer on the same thread.
        synchronized (quoteItem.symbol.intern()) {
            KlineResponse klineResponseFilterChartByTime = ChartDataParser.filterChartByTime(copyOnWriteArrayList, quoteItem.market, quoteItem.type, str, quoteItem.symbol);
            klineResponseFilterChartByTime.code = str2;
            ChartDataParser.fillChart(str, quoteItem, klineResponseFilterChartByTime, i, true);
            responseCallback2.onResponse(klineResponseFilterChartByTime);
        }
    }

    /**
     * Fetches the chart from the server and merges the server bars with the local ones. Either
     * fetch error callback falls back to buildChartLocally with the local bars.
     */
    protected void requestChartFromServer(final String str, final QuoteItem quoteItem, final CopyOnWriteArrayList<OHLCItem> copyOnWriteArrayList, final ResponseCallback2 responseCallback2, final String str2) {
        synchronized (quoteItem.symbol.intern()) {
            // An array so the callbacks can clear the flag; it starts false when there are no
            // local bars, which disables the local build below.
            final boolean[] zArr = {true};
            if (copyOnWriteArrayList == null || copyOnWriteArrayList.size() == 0) {
                zArr[0] = false;
            }
            if (new ChartRequest().fetchChartData(quoteItem.symbol, str, new ResultHandler() {
                @Override
                public void handleResult(PushMessage pushMessage) {
                    synchronized (quoteItem.symbol.intern()) {
                        // Parses the pushed message, merges the local bars into the server bars,
                        // and sets code to the bar time when one was given.
                        KlineResponse klineResponseParseChartResponse = ChartDataParser.parseChartResponse(pushMessage, quoteItem.symbol, str, quoteItem.market, quoteItem.type);
                        klineResponseParseChartResponse.quotes = ChartDataParser.mergeChartItems(klineResponseParseChartResponse.quotes, copyOnWriteArrayList);
                        if (!TextUtils.isEmpty(str2)) {
                            klineResponseParseChartResponse.code = str2;
                        }
                        ChartDataParser.fillChart(str, quoteItem, klineResponseParseChartResponse, 1, true);
                        responseCallback2.onResponse(klineResponseParseChartResponse);
                    }
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    NetLog.dispatchIfAllowed("TCPManager", errorInfo.toString());
                    QuotePushHandler.this.buildChartLocally(str, quoteItem, copyOnWriteArrayList, 1, str2, responseCallback2);
                }
            }, new ResponseCallback2() {
                @Override
                public void onResponse(BaseResponse baseResponse) {
                    // A response that arrives before fetchChartData returns clears the flag, so
                    // the local build below is skipped.
                    zArr[0] = false;
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    NetLog.dispatchIfAllowed("TCPManager", errorInfo.toString());
                    QuotePushHandler.this.buildChartLocally(str, quoteItem, copyOnWriteArrayList, 1, str2, responseCallback2);
                }
            }, zArr[0], str2) != null && zArr[0]) {
                // Local build runs only when the fetch returned a non-null handle, there were
                // local bars, and no response has cleared the flag yet.
                buildChartLocally(str, quoteItem, copyOnWriteArrayList, 1, str2, responseCallback2);
            }
        }
    }

    /**
     * Fallback for ticks with no quote target: updates only a cached trade subscription and does
     * nothing if none exists.
     */
    protected void pushTradeQuote(String str, L1TickParser.TickData tickData) {
        NetLog.notifyIfAllowed("BaseTcpManager", "pushTradeQuoteItem3333= ");
        TradeQuoteItem tradeQuoteItem = (TradeQuoteItem) this.quoteCache.get(str + "_trade");
        if (tradeQuoteItem == null) {
            return;
        }
        synchronized (tradeQuoteItem.symbol.intern()) {
            if (tickData.values != null && tickData.values.size() > 0) {
                for (Map.Entry<String, String> entry : tickData.values.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key)) {
                        // Control keys go through EmptyChecks.applyTradeValue. Every other key,
                        // meta keys included, goes to applyTradeField, which ignores keys it does
                        // not know.
                        if (isControlKey(key)) {
                            EmptyChecks.applyTradeValue(key, tradeQuoteItem, value);
                        } else {
                            applyTradeField(tradeQuoteItem, key, value);
                        }
                    }
                }
                // Precision is applied once after all keys are set; then a clone is sent.
                tradeQuoteItem.applyPrecision();
                sendTrade((TradeQuoteItem) tradeQuoteItem.clone());
            }
        }
    }

    @Override
    public void handle(String str, String str2, int i) {
        // Type mismatch or a clear command goes down the chain; the last handler simply drops it.
        if (getType() != i || "clear=true".equals(str2)) {
            if (getNext() != null) {
                getNext().handle(str, str2, i);
            }
            return;
        }
        // The cache is re-read on each call so the lookups below use the current one.
        this.quoteCache = getQuoteCache();
        if (str2 == null || str2.isEmpty()) {
            return;
        }
        L1TickParser.TickData tickData = new L1TickParser.TickData();
        // Raw parameters are decoded into the values map first; L1TickParser.parse then fills in
        // the tick from the symbol.
        tickData.values = parseParams(str2);
        L1TickParser.parse(str, tickData);
        HashMap<String, String> map = tickData.values;
        if (map != null && map.size() > 0) {
            QuoteItem quoteItem = (QuoteItem) this.quoteCache.get(str);
            QuoteItem quoteItem2 = (QuoteItem) this.quoteCache.get(str + "_line");
            QuoteItem quoteItem3 = (QuoteItem) this.quoteCache.get(str + "_line5d");
            // Target priority is the plain quote, then the one-day line, then the five-day line,
            // then the K-line entry.
            QuoteItem quoteItem4 = quoteItem == null ? quoteItem2 == null ? quoteItem3 : quoteItem2 : quoteItem;
            if (quoteItem4 == null) {
                quoteItem4 = (QuoteItem) this.quoteCache.get(str + "_kLine");
            }
            if (quoteItem4 == null) {
                // With no cached target, a K-line tuple whose detail matches the symbol gets a
                // fresh QuoteItem holding only the symbol, so its bars can still be mended.
                Iterator<Map.Entry<StatusTuple, FQListResponse>> it = QuotePusher.resubscribeAll().getResponseMap().entrySet().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (it.next().getKey().getDetail().equals(str)) {
                        quoteItem4 = new QuoteItem();
                        quoteItem4.symbol = str;
                        break;
                    }
                }
            }
            if (quoteItem4 == null) {
                pushTradeQuote(str, tickData);
                return;
            }
            // The lock on the interned symbol serialises quote, trade and chart work for one
            // symbol across threads.
            synchronized (quoteItem4.symbol.intern()) {
                applyQuoteFields(quoteItem4, str, tickData);
                pushKlineUpdate(str, quoteItem4);
            }
        }
    }
}
