package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.OHLCItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.ChartDataManager;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.DateUtil;
import com.drateto.core.util.KlineBuilder;
import com.drateto.core.util.MarketCodeUtils;
import com.drateto.core.util.PeriodTypes;
import com.drateto.core.util.MarketTypeUtil;
import com.drateto.core.util.NumberUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Requests K-line bars for one symbol and period, resuming from the last cached bar so that only
 * newer bars are fetched.
 */
public class KlineRequest extends ApiRequest {
    /**
     * Date of the last cached bar, with its time appended when it has one; it is null when the
     * cache is empty and is then sent as no "Param".
     */
    private String lastDate;

    /**
     * Folds incoming into target and returns target. Open and previous close come from incoming,
     * high and low widen to cover both bars, and the close stays as target's. Volume and amount
     * are summed only when accumulate is true, for example volumes "100" and "50" give "150.0".
     */
    private OHLCItem mergeBar(OHLCItem target, OHLCItem incoming, boolean accumulate) {
        target.openPrice = incoming.openPrice;
        if (NumberUtil.toFloat(incoming.highPrice) > NumberUtil.toFloat(target.highPrice)) {
            target.highPrice = incoming.highPrice;
        }
        if (NumberUtil.toFloat(incoming.lowPrice) < NumberUtil.toFloat(target.lowPrice)) {
            target.lowPrice = incoming.lowPrice;
        }
        target.preClosePrice = incoming.preClosePrice;
        if (accumulate) {
            target.volume = (NumberUtil.toFloat(target.volume) + NumberUtil.toFloat(incoming.volume)) + "";
            target.amount = (NumberUtil.toLong(target.amount) + NumberUtil.toLong(incoming.amount)) + "";
        }
        return target;
    }

    /**
     * Builds code, then "_count" when the count is in range, then "_suffix" when a suffix is
     * given. For example "600000sh" with 120 and no suffix gives "600000sh_120"; with count 0 it
     * gives just "600000sh".
     */
    private String buildCacheKey(String code, int count, String suffix) {
        StringBuilder sb = new StringBuilder(code);
        if (isValidCount(count)) {
            sb.append("_");
            sb.append(count);
        }
        if (!TextUtils.isEmpty(suffix)) {
            sb.append("_");
            sb.append(suffix);
        }
        return sb.toString();
    }

    // Appends the current quote as the latest bar, or merges it into the last cached bar.
    CopyOnWriteArrayList<OHLCItem> appendBars(CopyOnWriteArrayList<OHLCItem> list, String period, QuoteItem quoteItem) {
        // Minute periods are returned unchanged, so only day, week and month bars get the live
        // bar.
        if (PeriodTypes.isMinuteK(period)) {
            return list;
        }
        // The datetime needs at least 8 characters because the first 8 are taken as the date.
        if (quoteItem == null || quoteItem.id == null || quoteItem.id.length() == 0 || quoteItem.datetime == null || quoteItem.datetime.length() < 8 || list == null) {
            return list;
        }
        OHLCItem newItem = new OHLCItem();
        newItem.date = quoteItem.datetime.substring(0, 8);
        // This check always holds after the length guard above, so the time is whatever follows
        // the date and may be empty.
        if (quoteItem.datetime.length() >= 8) {
            newItem.time = quoteItem.datetime.substring(8);
        }
        newItem.openPrice = quoteItem.openPrice;
        newItem.highPrice = quoteItem.highPrice;
        newItem.lowPrice = quoteItem.lowPrice;
        newItem.closePrice = quoteItem.lastPrice;
        newItem.preClosePrice = quoteItem.preClosePrice;
        // Placeholder volumes ("", "-", "--") become "0" so the later float comparisons and sums
        // see a number.
        newItem.volume = (quoteItem.volume == null || quoteItem.volume.equals("") || quoteItem.volume.equals("--") || quoteItem.volume.equals("-")) ? "0" : quoteItem.volume;
        newItem.amount = (quoteItem.amount == null || quoteItem.amount.equals("")) ? "0" : quoteItem.amount;
        // A quote missing any of open, high, low or close gives no bar, and the list comes back
        // unchanged.
        if (!KlineBuilder.allNonEmpty(newItem.openPrice, newItem.highPrice, newItem.lowPrice, newItem.closePrice)) {
            return list;
        }
        if (list.size() > 0) {
            OHLCItem lastItem = list.get(list.size() - 1);
            // The cached last bar is normalized the same way, because its volume is compared
            // below.
            lastItem.volume = (lastItem.volume == null || lastItem.volume.equals("") || lastItem.volume.equals("--") || lastItem.volume.equals("-")) ? "0" : lastItem.volume;
            long newBarDate = NumberUtil.toLong(newItem.date);
            long lastBarDate = NumberUtil.toLong(lastItem.date);
            if (period.equals("dayk")) {
                // On the same trading day the quote replaces the cached bar only when it has more
                // volume. Its own volume wins and the cached bar is not added to it, because the
                // quote already carries the day total.
                if (newBarDate == lastBarDate && NumberUtil.toFloat(newItem.volume) > NumberUtil.toFloat(lastItem.volume)) {
                    list.set(list.size() - 1, mergeBar(newItem, lastItem, false));
                    return list;
                } else if (newBarDate <= lastBarDate) {
                    return list;
                }
            } else if (period.equals("weekk")) {
                // A quote with the same or an older date is dropped, so one snapshot is never
                // counted twice into a week bar.
                if (newBarDate <= lastBarDate) {
                    return list;
                }
                // A later day in the same week is merged into the week bar, adding its volume and
                // amount to the week totals.
                if (DateUtil.isSameWeek(newItem.date, lastItem.date)) {
                    list.set(list.size() - 1, mergeBar(newItem, lastItem, true));
                    return list;
                }
            } else {
                // Any period other than dayk, weekk and monthk ends here. That includes empty
                // lists being skipped, since this branch only runs when the list has items.
                if (!period.equals("monthk") || newBarDate <= lastBarDate) {
                    return list;
                }
                if (DateUtil.isSameMonth(newItem.date, lastItem.date)) {
                    list.set(list.size() - 1, mergeBar(newItem, lastItem, true));
                    return list;
                }
            }
        }
        // Reached for an empty list or a new week, month or day, so the quote starts a new bar.
        list.add(newItem);
        return list;
    }

    private boolean isValidCount(int count) {
        // A count is used only when it is between 1 and 300; any other value is left out of the
        // cache key and the symbol.
        return count > 0 && count <= 300;
    }

    @Deprecated
    public void requestKline(QuoteItem quoteItem, String period, int count, int adjustMode, ResponseCallback callback) {
        // The request needs a quote with an id and a period; otherwise the callback gets error -4.
        if (quoteItem != null && !TextUtils.isEmpty(quoteItem.id) && !TextUtils.isEmpty(period)) {
            // Futures and GiFe codes go to their own request classes and skip the cache here.
            if (MarketTypeUtil.isFuturesExchangeCode(quoteItem.id)) {
                new KLineFuturesRequest().requestKLine(quoteItem, period, callback);
                return;
            }
            if (MarketTypeUtil.isGiFeCode(quoteItem.id)) {
                new KLineServiceRequest().requestKLineDefault(quoteItem.id, null, period, adjustMode, callback);
                return;
            }
            String code = quoteItem.id;
            String startDate = quoteItem.startDate;
            String endTime = quoteItem.endTime;
            String permission;
            String server;
            try {
                // A null result means the user has no permission for this market, and callback
                // error -8 is sent.
                permission = MarketLevelManager.getInstance().resolveCode(code);
                if (permission == null) {
                    if (callback != null) {
                        sendError(callback, -8, "\u62b1\u6b49,\u60a8\u65e0\u8be5\u80a1\u7968\u7c7b\u578b\u6743\u9650");
                    }
                    return;
                }
                // Codes ending in sh or sz always use the "pb" server. Other codes use the server
                // derived from their permission.
                server = !code.endsWith("sh") && !code.endsWith("sz") ? MarketLevelManager.getInstance().normalizeCode(permission) : "pb";
            } catch (Exception e) {
                NetLog.logException(e);
                // Unlike the other error paths, this one calls sendError even when callback is
                // null.
                sendError(callback, -4, "\u53c2\u6570\u6709\u8bef");
                return;
            }
            String defaultKey = buildCacheKey(code, count, null);
            // Minute bars under the HKD1 or HKDZ permission get their own cache entry, so they do
            // not mix with bars fetched under other levels.
            String cacheKey = ("hkd1".toUpperCase().equals(permission) || "hkdz".toUpperCase().equals(permission))
                    && PeriodTypes.isMinuteK(period) ? buildCacheKey(code, count, permission) : defaultKey;
            CopyOnWriteArrayList<OHLCItem> list = ChartDataManager.getInstance().getPeriodItems(period, cacheKey);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
            }
            // This is reset on every call so that a previous symbol's resume point never leaks
            // into this request.
            this.lastDate = null;
            if (list != null && list.size() > 0) {
                OHLCItem lastItem = list.get(list.size() - 1);
                if (lastItem != null) {
                    this.lastDate = lastItem.date;
                    if (lastItem.time != null) {
                        this.lastDate = this.lastDate + lastItem.time;
                    }
                }
            }
            // The handler is given the symbol before ",count" is appended, so its fqItem lookups
            // and hk/bj checks use the bare code.
            KlineCallback handler = new KlineCallback(this, period, cacheKey, quoteItem, code, adjustMode, startDate, endTime, callback);
            // The count is sent only on a full fetch. An incremental fetch is bounded by Param
            // instead.
            if (isValidCount(count) && TextUtils.isEmpty(this.lastDate)) {
                code = code + "," + count;
            }
            // An unknown period sends no request, so the callback is never called.
            if (period.equals("dayk")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/dayk", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/dayk",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("weekk")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/weekk", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/weekk",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("monthk")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/monthk", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}},
                            handler, this.apiVersion);
                } else {
                    request(server, "/monthk",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("m5")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/m5", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/m5",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("m15")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/m15", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/m15",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("m30")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/m30", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/m30",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("m60")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/m60", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/m60",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            } else if (period.equals("m120")) {
                String param = this.lastDate;
                if (param == null) {
                    request(server, "/m120", new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"permis", permission}}, handler,
                            this.apiVersion);
                } else {
                    request(server, "/m120",
                            new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}, {"Param", param},
                            {"permis", permission}}, handler, this.apiVersion);
                }
            }
            return;
        }
        if (callback != null) {
            sendError(callback, -4, "\u53c2\u6570\u6709\u8bef");
        }
    }
}
