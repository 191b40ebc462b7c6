/*
 * Routes K-line requests for a quote item by market, handing futures, GI/FE, block and BJ codes to
 * dedicated requests and fetching the rest itself. fetchKLine resolves the permission and host and
 * builds a cache key. It requests either the full series or an increment after the last cached
 * key. On reply, new bars are merged with the cached bars in ChartDataManager before KlineBuilder
 * finishes the response. queryKLine first looks up the latest quote so it has a QuoteItem to pass
 * on.
 */
package com.drateto.core.request;

import android.text.TextUtils;
import android.util.Pair;

import com.drateto.core.DeviceInfo;
import com.drateto.core.OHLCItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.model.ChartDataManager;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.KLineParser2;
import com.drateto.core.request.index.IndexRequest;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.util.KlineBuilder;
import com.drateto.core.util.MarketCodeUtils;
import com.drateto.core.util.PeriodTypes;

import java.util.concurrent.CopyOnWriteArrayList;

public class QuoteRequest2 extends KLineRequest {

    /**
     * Locks on the interned code, and the reply handler takes the same lock. This serializes setup
     * and the cache read-merge-save for one code. Since interned strings are shared across the
     * JVM, any other code locking the same string also contends.
     */
    private void fetchKLine(QuoteItem item, String period, int v, int w, ResponseCallback callback) {

        synchronized (item.code.intern()) {
            Pair<String, String> authState = resolveMarketPermission(item.code);
            String permis = authState.first;
            String host = authState.second;

            if (permis != null) {
                // The literals are uppercased and compared case-sensitively, so only "HKD1" or
                // "HKDZ" qualify. Only minute periods then key the cache by permis as well,
                // keeping HK levels apart.
                boolean usePermissionedCache = "hkd1".toUpperCase().equals(permis) ||
                        "hkdz".toUpperCase().equals(permis);

                String cacheKey = buildCacheKey(item.code, w, null, v);
                if (usePermissionedCache && PeriodTypes.isMinuteK(period)) {
                    cacheKey = buildCacheKey(item.code, w, permis, v);
                }

                final String finalCacheKey = cacheKey;
                // An empty lastKey means a full fetch. A non-empty one makes the request
                // incremental through "Param".
                String lastKey = getLastKey(period, cacheKey);

                ResultHandler handler = new ResultHandler() {
                    @Override
                    public void onMessage(PushMessage msg) {
                        synchronized (item.code.intern()) {
                            CopyOnWriteArrayList<OHLCItem> cached =
                                    ChartDataManager.getInstance().getPeriodItems(period, finalCacheKey);

                            FQListResponse response = KLineParser2.parseKLine(
                                    period, msg.code, item.decimals, item.unit);

                            // If the new parse has no list, the cached bars become the result. If
                            // both exist, mergeKLines combines them. An empty cache leaves the
                            // parsed result unchanged.
                            if (cached != null && cached.size() > 0) {
                                if (response.quotes == null) {
                                    response.quotes = new CopyOnWriteArrayList<>(cached);
                                } else {
                                    mergeKLines(cached, response, period);
                                }
                            }

                            // Guarantees a non-null list before saving and before KlineBuilder
                            // runs.
                            if (response.quotes == null) {
                                response.quotes = new CopyOnWriteArrayList<>();
                            }

                            // The cache receives a copy, so later edits to response.quotes do not
                            // change it.
                            ChartDataManager.getInstance().saveChartItems(
                                    period, finalCacheKey,
                                    new CopyOnWriteArrayList<OHLCItem>(response.quotes));

                            KlineBuilder.processQuoteUpdate(
                                    item, response, period, v, callback);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        dispatchError(callback, error);
                    }
                };

                String symbol = item.code;
                // On a full fetch of a non-"gb" code that isValidCount accepts, the count is
                // appended. For example, "00700.hk" with w 300 becomes "00700.hk,300".
                if (isValidCount(w) && TextUtils.isEmpty(lastKey)
                        && !item.code.endsWith("gb")) {
                    symbol = item.code + "," + w;
                }

                // Incremental requests add a fourth "Param" pair carrying lastKey.
                String[][] params = TextUtils.isEmpty(lastKey) ? new String[][]{
                        {"Token", DeviceInfo.appName},
                        {"Symbol", symbol},
                        {"permis", permis}} : new String[][]{
                        {"Token", DeviceInfo.appName},
                        {"Symbol", symbol},
                        {"permis", permis},
                        {"Param", lastKey}
                };

                String path = buildPeriodPath(v, period);
                request(host, path, params, handler, "v3");

            } else {

                // Without a permission value, A-shares get error 9999 and HK stocks get -8.
                if (MarketCodeUtils.isAShare(item)) {
                    dispatchError(callback, 9999, "No Permission");
                } else if (MarketCodeUtils.isHkStock(item.code)) {
                    dispatchError(callback, -8,
                            "抱歉,您无该股票类型权限");
                }
            }
        }
    }

    public void requestQuote(QuoteItem item, String period, int v, String select, int w, ResponseCallback callback) {
        // A code without a "." market suffix, a null item or an empty period all give error -4.
        if (item == null || TextUtils.isEmpty(item.code) || !item.code.contains(".") || TextUtils.isEmpty(period)) {
            dispatchError(callback, -4, "参数有误");
            return;
        }

        // select中不含#时在末尾追加#
        String processedSelect = select;
        // For example, "a,b" becomes "a,b#". A select that is empty or already has "#" is left
        // unchanged.
        if (!TextUtils.isEmpty(select) && !select.contains("#")) {
            processedSelect = select + "#";
        }

        // The first matching check wins. Only the futures, block and default paths receive w,
        // while the GI/FE and BJ calls pass -1 in its place.
        if (MarketCodeUtils.isFutures(item.code)) {
            KLineFuturesRequest kLineFuturesRequest = new KLineFuturesRequest();
            kLineFuturesRequest.requestKLineWithRange(item, processedSelect, period, w, callback);
        } else if (MarketCodeUtils.isGiFeCode(item.code)) {
            KLineServiceRequest kLineServiceRequest = new KLineServiceRequest();
            kLineServiceRequest.requestKLine(item.code, processedSelect, -1, period, v, callback);
        } else if (MarketCodeUtils.isBlockCode(item.code)) {
            IndexRequest indexRequest = new IndexRequest();
            indexRequest.requestIndex(item.code, period, processedSelect, w, callback);
        } else if (MarketCodeUtils.isBjMarket(item.code)) {
            KLineRequest klineRequest = new KLineRequest();
            klineRequest.requestKline(item, period, -1, v, callback);
        } else {
            fetchKLine(item, period, v, w, callback);
        }
    }

    /**
     * The same as requestQuote with w set to -1.
     */
    public void requestQuoteDefault(QuoteItem item,
                                    String period,
                                    int v,
                                    String select,
                                    ResponseCallback callback) {
        this.requestQuote(item, period, v, select, -1, callback);
    }

    /**
     * GI/FE and block codes are routed at once. Every other code first fetches its latest quote to
     * build the item.
     */
    @Override
    public void queryKLine(String code, String period, int v, String select, int w, ResponseCallback callback) {
        if (TextUtils.isEmpty(code) || !code.contains(".") || TextUtils.isEmpty(period)) {
            dispatchError(callback, -4, "参数有误");
            return;
        }

        // GI/FE代码与板块代码交由对应的请求处理
        if (MarketCodeUtils.isGiFeCode(code)) {
            KLineServiceRequest kLineServiceRequest = new KLineServiceRequest();
            kLineServiceRequest.requestKLine(code, select, -1, period, v, callback);
            return;
        } else if (MarketCodeUtils.isBlockCode(code)) {
            IndexRequest indexRequest = new IndexRequest();
            indexRequest.requestIndex(code, period, select, w, callback);
            return;
        }

        // 获取最新行情，以便设置QuoteItem
        new KLineRequest2().requestQuoteLegacy(code, FIELD_IDS, null, new ResponseCallback2() {
            @Override
            public void onResponse(BaseResponse response) {
                QuoteResponse quoteResponse = (QuoteResponse) response;
                QuoteItem item = null;

                // If the lookup returns no quotes, item stays null and requestQuote answers with
                // -4.
                if (quoteResponse.quotes != null && quoteResponse.quotes.size() > 0) {
                    item = quoteResponse.quotes.get(0);
                }

                requestQuote(item, period, v, select, w, callback);
            }

            @Override
            public void onError(ErrorInfo error) {
                dispatchError(callback, error);
            }
        });
    }
}
