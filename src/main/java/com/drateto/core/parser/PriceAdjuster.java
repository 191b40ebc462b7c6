/*
 * Rewrites the open, high, low, close and average prices of a bar series using per-event factors
 * made of a cash dividend, bonus and transfer ratios, and an allotment price and ratio. Each
 * public method copies every bar into a new list and normalizes the factors through
 * toAdjustFactors. It then passes each price through forwardPrice or reversePrice for every factor
 * whose exDate matches the bar, and rounds once with roundPrices. Bar datetime and factor exDate
 * are compared with Long.valueOf, so both must be numeric strings in the same format.
 */
package com.drateto.core.parser;

import com.drateto.core.OHLCItem;
import com.drateto.core.util.NumberUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PriceAdjuster {

    public PriceAdjuster() {
    }

    // Undoes one adjustment factor: (p - (cash - allotPrice * allotRatio)) / (1 + shareRatio + allotRatio)
    private static String reversePrice(String dPrice, FQItem stAddress, String pricePrecision, String volPrecision) {
        double p, p0, d, d0, n;
        p = NumberUtil.toDouble(dPrice);
        p0 = NumberUtil.toDouble(stAddress.cashDividend);
        d = NumberUtil.toDouble(stAddress.allotmentPrice);
        n = NumberUtil.toDouble(stAddress.allotmentRatio);
        d0 = NumberUtil.toDouble(stAddress.shareRatio);
        // Worked example: price 12.5, cash 0.5, share ratio 0.2 and no allotment give (12.5 - 0.5)
        // / 1.2 = 10, the inverse of forwardPrice.
        p = (p - (p0 - d * n)) / (1 + d0 + n);
        return String.valueOf(p);
    }

    /**
     * Builds one normalized factor per input, in input order, so indexes match the caller's list;
     * a null or empty list yields an empty list. A missing cash dividend or allotment price
     * becomes "0". Bonus and transfer ratios are summed as floats into shareRatio, so 0.5 and 0.25
     * give "0.75". A non-numeric ratio makes Float.parseFloat throw NumberFormatException.
     */
    private static CopyOnWriteArrayList<FQItem> toAdjustFactors(List<FQItem> stTermFactors) {
        CopyOnWriteArrayList<FQItem> stFactors;
        stFactors = new CopyOnWriteArrayList<FQItem>();
        if (stTermFactors == null || stTermFactors.size() == 0)
            return stFactors;
        for (int i = 0; i < stTermFactors.size(); i++) {
            FQItem stFactor = new FQItem();
            stFactor.exDate = stTermFactors.get(i).exDate;
            stFactor.cashDividend = stTermFactors.get(i).cashDividend == null ? "0" : stTermFactors.get(i).cashDividend;
            stFactor.shareRatio = Float.parseFloat(stTermFactors.get(i).bonusRatio == null ? "0" : stTermFactors.get(i).bonusRatio) + Float.parseFloat(stTermFactors.get(i).transferRatio == null ? "0" : stTermFactors.get(i).transferRatio) + "";
            stFactor.allotmentPrice = stTermFactors.get(i).allotmentPrice == null ? "0" : stTermFactors.get(i).allotmentPrice;
            stFactor.allotmentRatio = stTermFactors.get(i).allotmentRatio == null ? "" : stTermFactors.get(i).allotmentRatio;
            stFactors.add(stFactor);
        }
        return stFactors;
    }

    /**
     * Returns new bars in which each bar dated on or after a factor's exDate has its prices raised
     * by forwardPrice for that factor; bars before every exDate change only by rounding. Volume,
     * amount, count, open interest and fp fields are copied unchanged. There is no early return
     * here; an empty bar list yields an empty result.
     */
    public static CopyOnWriteArrayList<OHLCItem> adjustBackward(CopyOnWriteArrayList<OHLCItem> stBar, List<FQItem> stTermFactors, String pricePrecision, String volPrecision) {
        CopyOnWriteArrayList<OHLCItem> stRes = new CopyOnWriteArrayList<>();
        for (int i = 0; i < stBar.size(); i++) {
            OHLCItem stOHLCItem = new OHLCItem();
            stOHLCItem.openPrice = stBar.get(i).openPrice;
            stOHLCItem.highPrice = stBar.get(i).highPrice;
            stOHLCItem.lowPrice = stBar.get(i).lowPrice;
            stOHLCItem.closePrice = stBar.get(i).closePrice;
            stOHLCItem.datetime = stBar.get(i).datetime;//Date
            stOHLCItem.tradeVolume = stBar.get(i).tradeVolume;
            stOHLCItem.tradeAmount = stBar.get(i).tradeAmount;
            stOHLCItem.transactionCount = stBar.get(i).transactionCount;
            stOHLCItem.openInterest = stBar.get(i).openInterest;
            stOHLCItem.averagePrice = stBar.get(i).averagePrice;
            stOHLCItem.fpVolume = stBar.get(i).fpVolume;
            stOHLCItem.fpAmount = stBar.get(i).fpAmount;
            CopyOnWriteArrayList<FQItem> stFactors = toAdjustFactors(stTermFactors);
            // Walks factors from last to first. Each step is an affine map on the price, so the
            // order changes the result when a bar passes several exDates. Indexing stFactors by
            // stTermFactors.size() works because toAdjustFactors returns one entry per input.
            for (int k = stTermFactors.size() - 1; k >= 0; k--) {
                String date = stFactors.get(k).exDate;
                if (Long.valueOf(stOHLCItem.datetime) >= Long.valueOf(date)) {
                    stOHLCItem.openPrice = forwardPrice(stOHLCItem.openPrice, stFactors.get(k), pricePrecision, volPrecision);
                    stOHLCItem.highPrice = forwardPrice(stOHLCItem.highPrice, stFactors.get(k), pricePrecision, volPrecision);
                    stOHLCItem.lowPrice = forwardPrice(stOHLCItem.lowPrice, stFactors.get(k), pricePrecision, volPrecision);
                    stOHLCItem.closePrice = forwardPrice(stOHLCItem.closePrice, stFactors.get(k), pricePrecision, volPrecision);
                    stOHLCItem.averagePrice = forwardPrice(stOHLCItem.averagePrice, stFactors.get(k), pricePrecision, volPrecision);
                }
            }
            // Rounding once after all factors keeps full double precision in the intermediate
            // steps.
            roundPrices(pricePrecision, volPrecision, stOHLCItem);
            stRes.add(stOHLCItem);
        }
        return stRes;
    }

    /**
     * Rounds only the five price fields, to the digit count that NumberUtil.maxDigits derives from
     * both precision strings.
     */
    private static void roundPrices(String pricePrecision, String volPrecision, OHLCItem stOHLCItem) {
        int iPrecision = NumberUtil.maxDigits(pricePrecision, volPrecision);
        stOHLCItem.openPrice = NumberUtil.formatDecimalString(stOHLCItem.openPrice, iPrecision);
        stOHLCItem.lowPrice = NumberUtil.formatDecimalString(stOHLCItem.lowPrice, iPrecision);
        stOHLCItem.highPrice = NumberUtil.formatDecimalString(stOHLCItem.highPrice, iPrecision);
        stOHLCItem.closePrice = NumberUtil.formatDecimalString(stOHLCItem.closePrice, iPrecision);
        stOHLCItem.averagePrice = NumberUtil.formatDecimalString(stOHLCItem.averagePrice, iPrecision);
    }

    // Applies one adjustment factor: p * (1 + shareRatio + allotRatio) + cash - allotPrice * allotRatio
    private static String forwardPrice(String dPrice, FQItem stAddress, String pricePrecision, String volPrecision) {
        double p, p0, d, d0, n;
        p = NumberUtil.toDouble(dPrice);
        p0 = NumberUtil.toDouble(stAddress.cashDividend);
        d = NumberUtil.toDouble(stAddress.allotmentPrice);
        n = NumberUtil.toDouble(stAddress.allotmentRatio);
        d0 = NumberUtil.toDouble(stAddress.shareRatio);
        // Example: price 10, cash 0.5, share ratio 0.2 and no allotment give 10 * 1.2 + 0.5 =
        // 12.5.
        p = p * (1 + d0 + n) + p0 - d * n;
        return String.valueOf(p);
    }

    /**
     * Returns new bars in which each bar gets reversePrice for every factor dated after it but no
     * later than the last bar. With bar times 100, 200 and 300 and a factor at 250, bars 100 and
     * 200 are scaled down and bar 300 is left as is; a factor at 400 touches nothing. A null or
     * empty stBar is returned itself, not copied.
     */
    public static CopyOnWriteArrayList<OHLCItem> adjustForward(CopyOnWriteArrayList<OHLCItem> stBar, List<FQItem> stTermFactors, String pricePrecision, String volPrecision) {
        if (stBar == null || stBar.size() < 1)
            return stBar;
        // Taking the cap from the last element treats the list as sorted oldest first.
        String date2 = stBar.get(stBar.size() - 1).datetime;
        CopyOnWriteArrayList<OHLCItem> stRes = new CopyOnWriteArrayList<>();
        for (int i = 0; i < stBar.size(); i++) {
            OHLCItem stOHLCItem = new OHLCItem();
            stOHLCItem.openPrice = stBar.get(i).openPrice;
            stOHLCItem.highPrice = stBar.get(i).highPrice;
            stOHLCItem.lowPrice = stBar.get(i).lowPrice;
            stOHLCItem.closePrice = stBar.get(i).closePrice;
            stOHLCItem.datetime = stBar.get(i).datetime;//Date
            stOHLCItem.tradeVolume = stBar.get(i).tradeVolume;
            stOHLCItem.tradeAmount = stBar.get(i).tradeAmount;
            stOHLCItem.transactionCount = stBar.get(i).transactionCount;
            stOHLCItem.openInterest = stBar.get(i).openInterest;
            stOHLCItem.averagePrice = stBar.get(i).averagePrice;
            stOHLCItem.fpVolume = stBar.get(i).fpVolume;
            stOHLCItem.fpAmount = stBar.get(i).fpAmount;
            CopyOnWriteArrayList<FQItem> stFactors = toAdjustFactors(stTermFactors);
            // Only factors after this bar and up to the last bar apply
            for (int k = 0; k < stFactors.size(); k++) {
                String date = stFactors.get(k).exDate;
                if (Long.valueOf(stOHLCItem.datetime) < Long.valueOf(date) && Long.valueOf(date2) >= Long.valueOf(date)) {
                    stOHLCItem.openPrice = reversePrice(stOHLCItem.openPrice, stFactors.get(k), pricePrecision, volPrecision);
                    stOHLCItem.highPrice = reversePrice(stOHLCItem.highPrice, stFactors.get(k), pricePrecision, volPrecision);
                    stOHLCItem.lowPrice = reversePrice(stOHLCItem.lowPrice, stFactors.get(k), pricePrecision, volPrecision);
                    stOHLCItem.closePrice = reversePrice(stOHLCItem.closePrice, stFactors.get(k), pricePrecision, volPrecision);
                    stOHLCItem.averagePrice = reversePrice(stOHLCItem.averagePrice, stFactors.get(k), pricePrecision, volPrecision);
                }
            }
            roundPrices(pricePrecision, volPrecision, stOHLCItem);
            stRes.add(stOHLCItem);
        }
        return stRes;
    }
}
