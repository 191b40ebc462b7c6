package com.drateto.core.request;

import android.text.TextUtils;
import android.util.Pair;

import com.drateto.core.DeviceInfo;
import com.drateto.core.OHLCItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.bean.status.StatusTuple;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.model.ChartDataManager;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.KLineParser2;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.util.MarketCodeUtils;
import com.drateto.core.util.NumberUtil;
import com.drateto.core.util.PeriodTypes;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class KLineRequest extends ApiRequest {
    private QuoteItem quoteItem;
    protected final int[] FIELD_IDS = new int[]{
            3, 10,
            8, 9,
            7, 11,
            13, 20,
            73, 72, 51
    };

    /**
     * Fails with -4 unless the symbol contains a dot and a period is given; a missing permission
     * fails only for A-shares (9999) and HK stocks (-8), and other markets get no callback.
     */
    private void fetchKLine(final QuoteItem quoteItem, final String period, final int type, final int size, final ResponseCallback callback) {
        boolean b = quoteItem == null || TextUtils.isEmpty(quoteItem.symbol)
                || !quoteItem.symbol.contains(".") || TextUtils.isEmpty(period);
        if (b) {
            dispatchError(callback, -4, "参数有误");
            return;
        }
        // Locking on the interned symbol keeps requests for the same stock from reading and
        // writing its cached bars at once.
        synchronized (quoteItem.symbol.intern()) {
            final Pair<String, String> perPair = resolveMarketPermission(quoteItem.symbol);
            final String permis = perPair.first;
            final String prod = perPair.second;
            if(permis != null) {
                final String origKey = buildCacheKey(quoteItem.symbol, size, null, type);
                // HKD1 and HKDZ minute bars are cached under a key that includes the permission,
                // so the two levels keep separate caches.
                final boolean key1 = "hkd1".toUpperCase().equals(permis) || "hkdz".toUpperCase().equals(permis);
                final String cacheKey = key1 && PeriodTypes.isMinuteK(period) ? buildCacheKey(quoteItem.symbol, size, permis, type) : origKey;
                // The last cached bar's time (plus sequence) is sent as Param, so the server
                // returns only newer bars to merge with the cache.
                final String field = getLastKey(period, cacheKey);
                ResultHandler handler = new ResultHandler() {
                    @Override
                    public void handleResult(PushMessage result) {
                        synchronized (quoteItem.symbol.intern()) {
                            CopyOnWriteArrayList<OHLCItem> lstCache = ChartDataManager.getInstance().getPeriodItems(period, cacheKey);
                            FQListResponse fqListResponse = KLineParser2.parseKLine(period, result.code, quoteItem.decimals, quoteItem.unit);
                            if (lstCache != null && lstCache.size() > 0) {
                                if (fqListResponse.items == null) fqListResponse.items = new CopyOnWriteArrayList<>(lstCache);
                                else mergeKLines(lstCache, fqListResponse, period); //合併資料
                            }
                            if (fqListResponse.items == null) fqListResponse.items = new CopyOnWriteArrayList<>(); //空值
                            CopyOnWriteArrayList<OHLCItem> cp = new CopyOnWriteArrayList<>(fqListResponse.items);
                            ChartDataManager.getInstance().saveChartItems(period, cacheKey, cp);
                            callback.onResponse(fqListResponse);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        dispatchError(callback, errorInfo);
                    }
                };

                // The row count is appended only on a first load with no cached bars, for a count
                // of 1 to 300, and never for symbols ending in "gb".
                final boolean b1 = isValidCount(size) && TextUtils.isEmpty(field) && !quoteItem.symbol.endsWith("gb");
                final String chartSymbol = b1 ? (quoteItem.symbol + "," + size) : quoteItem.symbol;
                final String[][] params = TextUtils.isEmpty(field) ? new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", chartSymbol}, {"permis", permis}}
                        : new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", chartSymbol}, {"permis", permis}, {"Param", field}};
                // Symbols outside sh and sz take their product from the normalized permission; sh
                // and sz always use "pb".
                request(prod, buildPeriodPath(type, period), params, handler, "v3");
            }else {
                if(MarketCodeUtils.isAShare(quoteItem)) {
                    dispatchError(callback, 9999, "No Permission");
                }else if(MarketCodeUtils.isHkStock(quoteItem.symbol)){
                    dispatchError(callback, -8, "抱歉,您无该股票类型权限");
                }
            }
        }
    }

    protected Pair<String, String> resolveMarketPermission(final String symbol){
        final String permis = MarketLevelManager.getInstance().resolveCode(symbol);
        // The product is derived from the permission only for symbols not ending in "sh" or "sz".
        final boolean gbx = !symbol.endsWith("sh") && !symbol.endsWith("sz");

        final String prod = gbx ? MarketLevelManager.getInstance().normalizeCode(permis) : "pb";

        return Pair.create(permis, prod);
    }

    public QuoteItem getQuoteItem() {
        return quoteItem;
    }

    /**
     * Type 0 maps day, week, month and year periods to the "fk" paths, type 1 to the "bk" paths,
     * any other type to the plain paths; minute periods ignore type, and an unknown period yields
     * "/null".
     */
    protected String buildPeriodPath(final int type, final String period){

        String feqPath = null;
        String minPath = null;

        if (type == 0) {
            switch (period) {
                case "dayk":
                    feqPath = "dayfk";
                    break;

                case "weekk":
                    feqPath = "weekfk";
                    break;

                case "monthk":
                    feqPath = "monthfk";
                    break;

                case "yeark":
                    feqPath = "yearfk";
                    break;

                default:
                    break;
            }
        }else if (type == 1) {
            switch (period) {
                case "dayk":
                    feqPath = "daybk";
                    break;

                case "weekk":
                    feqPath = "weekbk";
                    break;

                case "monthk":
                    feqPath = "monthbk";
                    break;

                case "yeark":
                    feqPath = "yearbk";
                    break;

                default:
                    break;
            }
        }else {
            switch (period) {
                case "dayk":
                    feqPath = "dayk";
                    break;

                case "weekk":
                    feqPath = "weekk";
                    break;

                case "monthk":
                    feqPath = "monthk";
                    break;

                case "yeark":
                    feqPath = "yeark";
                    break;

                default:
                    break;
            }
        }

        switch (period) {
            case "m1":
                minPath = "m1";
                break;

            case "m5":
                minPath = "m5";
                break;

            case "m15":
                minPath = "m15";
                break;

            case "m30":
                minPath = "m30";
                break;

            case "m60":
                minPath = "m60";
                break;

            case "m120":
                minPath = "m120";
                break;

            default:
                break;
        }

        return "/" + (!TextUtils.isEmpty(minPath) ? minPath: feqPath);
    }

    /**
     * For example "600000.sh", size 100, permis "HKD1", type 0 gives "600000.sh_100_0_HKD1"; a
     * size outside 1 to 300 is left out.
     */
    protected String buildCacheKey(String symbol, int size, String permis, int type) {
        StringBuilder keyBuilder = new StringBuilder(symbol);
        if(isValidCount(size)) keyBuilder.append("_").append(size);
        keyBuilder.append("_").append(type);
        if(!TextUtils.isEmpty(permis)) keyBuilder.append("_").append(permis);
        return keyBuilder.toString();
    }

    protected String getLastKey(final String period, final String cacheKey) {
        final CopyOnWriteArrayList<OHLCItem> lastItems = ChartDataManager.getInstance().getPeriodItems(period, cacheKey);

        if (lastItems != null && lastItems.size() > 0) {
            final OHLCItem lastItem = lastItems.get(lastItems.size() - 1);
            if (lastItem != null && lastItem.time != null) {
                return lastItem.sequence != null ? lastItem.time + lastItem.sequence : lastItem.time;
            }
        }
        return null;
    }

    public void getKLine(final StatusTuple status, final ResponseCallback callback) {
        // Size -1 means no row count is sent and the cache key has no size part.
        queryKLine(status.getDetail(), status.getLabel(), status.getCode(), null, -1, callback);
    }

    protected void queryKLine(String symbol, final String label, final int type, final String date, final int size, final ResponseCallback callback) {

        if(TextUtils.isEmpty(symbol) || !(symbol.contains(".")) || TextUtils.isEmpty(label)) {
            dispatchError(callback, -4, "参数有误");
            return;
        }
        // The quote is fetched first because the parser needs its decimals and unit; a reply with
        // no items leads fetchKLine to fail with -4.
        new KlineRequest2().requestQuoteLegacy(symbol, FIELD_IDS, null, new ResponseCallback2() {
            @Override
            public void handleResponse(BaseResponse response) {
                QuoteResponse quoteResponse = (QuoteResponse) response;
                ArrayList<QuoteItem> quoteItems = quoteResponse.items;
                QuoteItem quoteItem = (quoteItems != null && quoteItems.size() > 0) ? quoteResponse.items.get(0) : null;
                KLineRequest.this.quoteItem = quoteItem;
                fetchKLine(quoteItem, label, type, size, callback);
            }//end handleResponse

            @Override
            public void onError(ErrorInfo errorInfo) {
                dispatchError(callback, errorInfo);
            }
        });
    }

    /**
     * Joins the cache with the new bars: when the new first bar is older, the cache is kept as is;
     * when it is the same time or newer, the last cached bar is replaced by the new bars, except
     * that a minute bar with a lower sequence at the same time also keeps the cache.
     */
    protected void mergeKLines(final CopyOnWriteArrayList<OHLCItem> lstCache, FQListResponse fqListResponse, final String period) {
        OHLCItem ohlcItem = lstCache.get(lstCache.size() - 1);
        CopyOnWriteArrayList<OHLCItem> newItems = null;
        String dateSrc = "-1";
        String seqSrc = "-1";
        String dateNew = "-1";
        String seqNew = "-1";
        OHLCItem ohlcItemNew = fqListResponse.items.size()>0 ? fqListResponse.items.get(0):null;
        if (ohlcItem != null) dateSrc = ohlcItem.time;
        if( ohlcItemNew != null){
            dateNew = ohlcItemNew.time;
        }

        // 相同的日期时需要比较seq,小于时保留已有数据
        if (PeriodTypes.isMinuteK(period)) {
            if(ohlcItem != null) {
                seqSrc = ohlcItem.sequence;
            }
            if(fqListResponse.items.size()>0 && ohlcItemNew != null) {
                seqNew = ohlcItemNew.sequence;
            }
        }else if(!PeriodTypes.isDayK(period) && !PeriodTypes.isWeekK(period)
                && !PeriodTypes.isMonthK(period) && !PeriodTypes.isYearK(period)){
            // Periods that are neither minute nor day through year bars keep the parsed bars
            // without merging.
            return;
        }

        // Dates are compared as numbers; with "-1" as the default, an empty response dates earlier
        // than any cache and keeps it.
        if (NumberUtil.toLong(dateNew) < NumberUtil.toLong(dateSrc)) {
            newItems = new CopyOnWriteArrayList<>(lstCache);
        } else if (NumberUtil.toLong(dateNew) == NumberUtil.toLong(dateSrc) && PeriodTypes.isMinuteK(period)) {

            if(NumberUtil.toInt(seqNew)< NumberUtil.toInt(seqSrc)){
                newItems = new CopyOnWriteArrayList<>(lstCache);
            }else {
                if (lstCache.size() > 0) {
                    lstCache.remove(lstCache.size() - 1);
                }
                lstCache.addAll(fqListResponse.items);
                newItems = new CopyOnWriteArrayList<>(lstCache);
            }
        }else if(PeriodTypes.isDayK(period) ||
                PeriodTypes.isWeekK(period) || PeriodTypes.isMonthK(period) || PeriodTypes.isYearK(period)){
            if (lstCache.size() > 0) {
                lstCache.remove(lstCache.size() - 1);
            }
            lstCache.addAll(fqListResponse.items);
            newItems = new CopyOnWriteArrayList<>(lstCache);
        }else {
            return;
        }
        fqListResponse.items = newItems;
    }

    protected boolean isValidCount(final int size) {
        return size > 0 && size <= 300;
    }
}
