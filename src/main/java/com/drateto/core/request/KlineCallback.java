/*
 * Handles the reply to a k-line request. It parses the pushed payload into bars, merges them with
 * the bars cached in ChartDataManager for the same period and key, and writes the merged list back
 * to that cache. The request then appends further bars, and day bars get price adjustment from
 * FqHistoryCache before dispatch. When no factor list is cached, adjustment and dispatch move to
 * an FqCallback, so the caller's callback is reached from one class or the other for each reply.
 * Errors go straight to the request's dispatchError.
 */
package com.drateto.core.request;

import com.drateto.core.FqHistoryCache;
import com.drateto.core.OHLCItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.ChartDataManager;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.FQItem;
import com.drateto.core.parser.KLineParser2;
import com.drateto.core.parser.PriceAdjuster;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.NumberUtil;

import java.util.concurrent.CopyOnWriteArrayList;

class KlineCallback extends ResultHandler {
    final ResponseCallback callback;
    final String cacheKey;
    final int adjustMode;
    final String endTime;
    final KLineRequest request;
    final QuoteItem quoteItem;
    final String startDate;
    final String symbol;
    final String type;

    /**
     * adjustMode 0 or 1 later picks adjustForward or adjustBackward. startDate and endTime are
     * only passed on to PriceAdjuster and used in the hk volume rule.
     */
    KlineCallback(KLineRequest klineRequest, String period, String cacheKey, QuoteItem quoteItem, String symbol, int adjustMode, String startDate, String endTime, ResponseCallback responseCallback) {
        this.request = klineRequest;
        this.type = period;
        this.cacheKey = cacheKey;
        this.quoteItem = quoteItem;
        this.symbol = symbol;
        this.adjustMode = adjustMode;
        this.startDate = startDate;
        this.endTime = endTime;
        this.callback = responseCallback;
    }

    @Override // com.drateto.core.network.ResultHandler
    public void handleResult(ErrorInfo errorInfo) {
        this.request.dispatchError(this.callback, errorInfo);
    }

    @Override // com.drateto.core.network.ResultHandler
    public void onMessage(PushMessage message) {
        CopyOnWriteArrayList<OHLCItem> cached = ChartDataManager.getInstance().getPeriodItems(this.type, this.cacheKey);
        // Working on a copy lets the merge below remove and append without altering the list
        // returned by getPeriodItems.
        CopyOnWriteArrayList<OHLCItem> cachedItems = cached != null ? new CopyOnWriteArrayList<>(cached) : new CopyOnWriteArrayList<>();
        StockQuote stockQuote = this.quoteItem;
        FQListResponse response = KLineParser2.parseKLine(this.type, message.code, stockQuote.decimals, stockQuote.unit);
        // With no cached bars the parsed bars are used unchanged; with cached bars but a null
        // parse result, the cache alone is used.
        if (cachedItems.size() > 0) {
            if (response.quotes == null) {
                response.quotes = new CopyOnWriteArrayList<>(cachedItems);
            } else {
                OHLCItem lastCachedItem = cachedItems.size() > 0 ? cachedItems.get(cachedItems.size() - 1) : null;
                OHLCItem firstNewItem = response.quotes.size() > 0 ? response.quotes.get(0) : null;
                String lastCachedDate = (cachedItems.size() <= 0 || lastCachedItem == null) ? "-1" : lastCachedItem.date;
                String firstNewDate = (response.quotes.size() <= 0 || firstNewItem == null) ? "-1" : firstNewItem.date;
                // Intraday periods compare date, then time. A new series starting before the last
                // cached bar is dropped in favour of the cache; otherwise it is appended. On an
                // equal date, the last cached bar is first removed. Example: the cached last bar
                // and the first new bar share a date and both have time 1030; 1030 is not less
                // than 1030, so the cached 1030 bar is removed and the new bars follow.
                if (this.type.equals("m5") || this.type.equals("m15") || this.type.equals("m30") || this.type.equals("m60") || this.type.equals("m120")) {
                    String lastCachedTime = (cachedItems.size() <= 0 || lastCachedItem == null) ? "-1" : lastCachedItem.time;
                    String firstNewTime = (response.quotes.size() <= 0 || firstNewItem == null) ? "-1" : firstNewItem.time;
                    if (NumberUtil.toLong(firstNewDate) < NumberUtil.toLong(lastCachedDate)) {
                        response.quotes = new CopyOnWriteArrayList<>(cachedItems);
                    } else if (NumberUtil.toLong(firstNewDate) == NumberUtil.toLong(lastCachedDate)) {
                        if (NumberUtil.toInt(firstNewTime) < NumberUtil.toInt(lastCachedTime)) {
                            response.quotes = new CopyOnWriteArrayList<>(cachedItems);
                        } else {
                            try {
                                // A failed removal is only logged, and the append still runs.
                                cachedItems.remove(cachedItems.size() - 1);
                            } catch (Exception e) {
                                NetLog.logException(e);
                            }
                            cachedItems.addAll(response.quotes);
                            response.quotes = new CopyOnWriteArrayList<>(cachedItems);
                        }
                    } else {
                        cachedItems.addAll(response.quotes);
                        response.quotes = new CopyOnWriteArrayList<>(cachedItems);
                    }
                } else if (this.type.equals("dayk") || this.type.equals("weekk") || this.type.equals("monthk")) {
                    if (NumberUtil.toLong(firstNewDate) < NumberUtil.toLong(lastCachedDate)) {
                        response.quotes = new CopyOnWriteArrayList<>(cachedItems);
                    } else {
                        try {
                            cachedItems.remove(cachedItems.size() - 1);
                        } catch (Exception e2) {
                            NetLog.logException(e2);
                        }
                        cachedItems.addAll(response.quotes);
                        response.quotes = new CopyOnWriteArrayList<>(cachedItems);
                    }
                }
            }
        }
        // The cache receives the merged bars before appendBars runs, so the bars appendBars adds
        // are not stored in ChartDataManager.
        CopyOnWriteArrayList<OHLCItem> snapshot = new CopyOnWriteArrayList<>();
        if (response.quotes != null) {
            snapshot.addAll(response.quotes);
        }
        ChartDataManager.getInstance().saveChartItems(this.type, this.cacheKey, snapshot);
        response.quotes = this.request.appendBars(response.quotes, this.type, this.quoteItem);
        // Price adjustment applies only to day bars of symbols not ending in "bj"; every other
        // case only gets the hk volume rule.
        if (this.type.equals("dayk") && !this.symbol.endsWith("bj")) {
            CopyOnWriteArrayList<FQItem> fqItems = FqHistoryCache.getInstance().getList(this.symbol);
            response.fqItems = fqItems;
            if (fqItems == null) {
                // The new response shares the same quote list, and the original is passed along as
                // tempResponse. Returning here leaves dispatch to FqCallback, so the caller is not
                // answered twice.
                FQListResponse adjustedResponse = new FQListResponse();
                adjustedResponse.quotes = response.quotes;
                new XrStockRequest().requestXrStock(this.symbol, new FqCallback(this, adjustedResponse, response));
                return;
            }
            // An empty cached factor list means no adjustment and no new request.
            if (fqItems.size() > 0) {
                if (this.adjustMode == 0) {
                    response.quotes = PriceAdjuster.adjustForward(response.quotes, response.fqItems, this.startDate, this.endTime);
                } else if (this.adjustMode == 1) {
                    response.quotes = PriceAdjuster.adjustBackward(response.quotes, response.fqItems, this.startDate, this.endTime);
                }
            }
            // For hk symbols with endTime "1400", every bar's volume is set to "0" after
            // adjustment.
            if (this.symbol != null && this.symbol.contains("hk") && this.endTime != null && !this.endTime.equals("") && this.endTime.equals("1400") && response != null && response.quotes != null && response.quotes.size() > 0) {
                for (int i = 0; i < response.quotes.size(); i++) {
                    response.quotes.get(i).volume = "0";
                }
            }
        } else {
            if (this.symbol != null && this.symbol.contains("hk") && this.endTime != null && !this.endTime.equals("") && this.endTime.equals("1400") && response != null && response.quotes != null && response.quotes.size() > 0) {
                for (int i = 0; i < response.quotes.size(); i++) {
                    response.quotes.get(i).volume = "0";
                }
            }
        }
        this.request.dispatchResponse(this.callback, response);
    }
}
