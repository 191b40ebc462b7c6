/*
 * Folds a live quote into a cached candlestick list for a chart period. processQuoteUpdate copies
 * the list and builds a bar from the quote. When the caller's record lacks adjustment or
 * share-capital items, it fetches them through XrStockRequest before adjusting and appending;
 * otherwise it adjusts and appends at once. appendBar either replaces the last bar of the same
 * day, week, month or year, merged via mergeBar, or adds a new one. The listener receives the
 * copied list, so the input record's list is left as is.
 */
package com.drateto.core.util;

import android.text.TextUtils;

import com.drateto.core.FqHistoryCache;
import com.drateto.core.GbHistoryCache;
import com.drateto.core.OHLCItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.parser.FQItem;
import com.drateto.core.parser.GBItem;
import com.drateto.core.parser.PriceAdjuster2;
import com.drateto.core.request.XrStockRequest;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.GBListResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.ResponseCallback2;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class KlineBuilder {
    /**
     * Folds oldBar into newBar and returns newBar. Open comes from the old bar, high is the larger
     * and low the smaller of the two, and close falls back to the old value when the new one is
     * empty or "一". With combineVolumes, volume, amount, amount2, buyVolume and sellVolume are
     * summed, so an old volume of 100 and a new one of 50 give 150. Without it, the new bar's
     * totals stand.
     */
    private static OHLCItem mergeBar(OHLCItem newBar, OHLCItem oldBar, boolean combineVolumes) {
        newBar.open = oldBar.open;
        if (NumberUtil.toFloat(oldBar.high) > NumberUtil.toFloat(newBar.high)) {
            newBar.high = oldBar.high;
        }
        if (NumberUtil.toFloat(oldBar.low) < NumberUtil.toFloat(newBar.low)) {
            newBar.low = oldBar.low;
        }
        if (!allNonEmpty(newBar.close)) {
            newBar.close = oldBar.close;
        }
        if (combineVolumes) {
            newBar.volume = NumberUtil.add2(oldBar.volume, newBar.volume);
            newBar.amount = NumberUtil.toFloat(oldBar.amount) + NumberUtil.toFloat(newBar.amount) + "";
            newBar.amount2 = NumberUtil.toLong(oldBar.amount2) + NumberUtil.toLong(newBar.amount2) + "";
            newBar.buyVolume = NumberUtil.toFloat(oldBar.buyVolume) + NumberUtil.toFloat(newBar.buyVolume) + "";
            newBar.sellVolume = NumberUtil.toLong(oldBar.sellVolume) + NumberUtil.toLong(newBar.sellVolume) + "";
        }
        return newBar;
    }

    /**
     * The first eight characters of datetime become date and the rest become time, and close comes
     * from getDisplayPrice. A bar with open, high, low and period all present is returned as is.
     * Otherwise the last cached bar is returned instead, or the incomplete bar when the cache is
     * null or empty.
     */
    private static OHLCItem buildBar(QuoteItem quote, FQListResponse record) {
        OHLCItem bar = new OHLCItem();
        try {
            bar.date = quote.datetime.substring(0, 8);
            bar.open = quote.openPrice;
            bar.high = quote.highPrice2;
            bar.low = quote.lowPrice;
            bar.period = quote.period;
            bar.close = getDisplayPrice(quote);
            bar.buyVolume = quote.buyVolume;
            bar.sellVolume = quote.sellVolume;
            bar.iopv = quote.IOPV;
            bar.time = quote.datetime.substring(8);

            // amount follows the volume check, not its own, so a missing or "一" volume also zeroes
            // amount.
            bar.volume = !TextUtils.isEmpty(quote.volume) && !"一".equals(quote.volume) ? quote.volume : "0";
            bar.amount = !TextUtils.isEmpty(quote.volume) && !"一".equals(quote.volume) ? quote.amount : "0";
            bar.amount2 = !TextUtils.isEmpty(quote.amount2) ? quote.amount2 : "0";
            if (allNonEmpty(bar.open, bar.high, bar.low, bar.period) || record.quotes == null || record.quotes.size() <= 0) {
                return bar;
            }

            return record.quotes.get(record.quotes.size() - 1);
        } catch (Exception e) {
            // Any exception, such as a null datetime or one shorter than eight characters, yields
            // the last cached bar, or null when there is none.
            OHLCItem defaultBar = null;
            CopyOnWriteArrayList<OHLCItem> bars = record.quotes;
            if (bars != null && bars.size() > 0) {
                defaultBar = bars.get(bars.size() - 1);
            }
            return defaultBar;
        }
    }

    /**
     * Sme-board and futures quotes show presetPrice instead of lastPrice. With an empty type,
     * isSmeBoard also matches 11-character .sh and .sz codes.
     */
    public static String getDisplayPrice(QuoteItem quote) {
        return MarketCodeUtils.isSmeBoard(quote.code, quote.type) || MarketCodeUtils.isFutures(quote.code)
                ? quote.presetPrice
                : quote.lastPrice;
    }

    /**
     * Asynchronously requests the adjustment and share-capital items for the code. On a response
     * it adjusts the bar as processQuoteUpdate does, stores both lists on the record and in the
     * two history caches, appends the bar and reports the record. On an error it passes the error
     * code and message on. A null bar returns without any callback to the listener.
     */
    private static void fetchAndMerge(
            QuoteItem quote,
            int cycle,
            FQListResponse record,
            OHLCItem bar,
            String period,
            ResponseCallback listener) {
        if (bar == null) {
            return;
        }

        new XrStockRequest().requestXrStock(quote.code, new ResponseCallback2<GBListResponse>() {
            @Override
            public void onResponse(GBListResponse serverA) {
                OHLCItem current = bar;
                // non-minute periods with cycle 1 get the price adjustment
                if (!PeriodTypes.isMinuteK(period) && cycle == 1) {
                    current = PriceAdjuster2.applyAdjustment(bar, serverA.fqItems, quote);
                }
                if (MarketCodeUtils.isHkSpecial(quote.code, quote.type) && current != null) {
                    current.volume = "0";
                }

                record.fqItems = serverA.fqItems;
                record.gbItems = serverA.gbItems;
                if (record.fqItems != null) {
                    // The cached copies feed result.fqItems and result.gbItems in later
                    // processQuoteUpdate calls for this code.
                    FqHistoryCache.getInstance().putList(quote.code, new CopyOnWriteArrayList<FQItem>(record.fqItems));
                }

                if (record.gbItems != null) {
                    GbHistoryCache.getInstance().putList(quote.code, new ArrayList<GBItem>(record.gbItems));
                }

                appendBar(record.quotes, period, quote, current);
                listener.onResponse(record);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                listener.onError(errorInfo.getErrCode(), errorInfo.getMessage());
            }
        });
    }

    public static void processQuoteUpdate(
            QuoteItem quote,
            FQListResponse record,
            String period,
            int cycle,
            ResponseCallback listener) {

        // Works on a copy of the cached bars; the listener receives this new list.
        FQListResponse result = new FQListResponse();
        result.quotes = new CopyOnWriteArrayList<>(record.quotes);
        OHLCItem bar = buildBar(quote, record);

        // The items come from the caches, but whether to fetch depends on the caller's record.
        // When either list is null there, the fetch path fills and caches them.
        result.fqItems = FqHistoryCache.getInstance().getList(quote.code);
        result.gbItems = GbHistoryCache.getInstance().getList(quote.code);
        if (record.fqItems == null || record.gbItems == null) {
            fetchAndMerge(quote, cycle, result, bar, period, listener);
            return;
        }

        OHLCItem adjustedBar = bar;
        // Only non-minute periods with cycle 1 go through PriceAdjuster2.
        if (!PeriodTypes.isMinuteK(period) && cycle == 1) {
            adjustedBar = PriceAdjuster2.applyAdjustment(bar, result.fqItems, quote);
        }
        if (MarketCodeUtils.isHkSpecial(quote.code, quote.type) && bar != null) {
            bar.volume = "0";
        }

        appendBar(result.quotes, period, quote, adjustedBar);
        listener.onResponse(result);
    }


    /**
     * Requires a quote with a code and a datetime, a list, and a bar with a date; otherwise
     * appendBar skips the update.
     */
    private static boolean isBarValid(QuoteItem quote, CopyOnWriteArrayList<OHLCItem> bars, OHLCItem bar) {
        return quote != null && !TextUtils.isEmpty(quote.code) && quote.datetime != null
                && bars != null && bar != null && bar.date != null;
    }

    /**
     * Returns false as soon as one string is null, empty or the "一" marker; with no arguments it
     * returns true.
     */
    public static boolean allNonEmpty(String... strings) {
        for (String s : strings) {
            if (TextUtils.isEmpty(s) || "一".equals(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Minute periods, invalid input, and bars missing open, high, low or period are dropped. An
     * empty list always takes the bar. Otherwise the bar's date, parsed as a number, is compared
     * with the last bar's date, and the period decides between replacing, appending and ignoring.
     * Unknown periods never append.
     */
    private static void appendBar(
            CopyOnWriteArrayList<OHLCItem> bars, String period, QuoteItem quote, OHLCItem bar) {
        if (PeriodTypes.isMinuteK(period) || !isBarValid(quote, bars, bar) || !allNonEmpty(bar.open, bar.high, bar.low, bar.period))
            return;

        if (bars.size() > 0) {
            OHLCItem lastBar = bars.get(bars.size() - 1);
            long newDate = NumberUtil.toLong(bar.date);
            long lastDate = NumberUtil.toLong(lastBar.date);

            // For dayk, an equal date replaces the last bar only when volume or buyVolume grew, a
            // later date appends, and an earlier date or no growth is ignored. For the other
            // periods, a date not later than the last is ignored; a date in the same week, month
            // or year replaces the last bar with volumes summed; any other date appends.
            switch (period) {
                case "dayk":
                    // Both volumes must be present, not "一", and the new one larger, such as 1200
                    // against 1000; an equal volume on the same date counts as no change.
                    boolean hasNewVolume = bar.volume != null && lastBar.volume != null
                            && !"一".equals(bar.volume) && !"一".equals(lastBar.volume)
                            && NumberUtil.toFloat(bar.volume) > NumberUtil.toFloat(lastBar.volume);
                    boolean hasNewBuyVolume = bar.buyVolume != null && lastBar.buyVolume != null
                            && !"一".equals(bar.buyVolume) && !"一".equals(lastBar.buyVolume)
                            && NumberUtil.toFloat(bar.buyVolume) > NumberUtil.toFloat(lastBar.buyVolume);

                    if (newDate == lastDate && (hasNewVolume || hasNewBuyVolume)) {
                        int i = bars.size() - 1;
                        // Volumes are not summed here, so the replacement keeps the new bar's own
                        // totals, while open and the high and low extremes carry over from the
                        // last bar.
                        mergeBar(bar, lastBar, false);
                        bars.set(i, bar);
                        return;
                    } else if (newDate > lastDate) {
                        break;
                    } else {
                        return;
                    }

                case "weekk":
                    if (newDate <= lastDate)
                        return;
                    if (DateUtil.isSameWeek(bar.date, lastBar.date)) {
                        int i = bars.size() - 1;
                        mergeBar(bar, lastBar, true);
                        bars.set(i, bar);
                        return;
                    }
                    break;

                case "monthk":
                    if (newDate <= lastDate)
                        return;
                    if (DateUtil.isSameMonth(bar.date, lastBar.date)) {
                        int i = bars.size() - 1;
                        mergeBar(bar, lastBar, true);
                        bars.set(i, bar);
                        return;
                    }
                    break;

                case "yeark":
                    if (newDate <= lastDate)
                        return;
                    if (DateUtil.isSameYear(bar.date, lastBar.date)) {
                        int i = bars.size() - 1;
                        mergeBar(bar, lastBar, true);
                        bars.set(i, bar);
                        return;
                    }
                    break;

                default:
                    return;
            }
        }

        bars.add(bar);
    }

}
