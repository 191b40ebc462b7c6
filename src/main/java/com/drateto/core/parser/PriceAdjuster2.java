/*
 * Produces an adjusted copy of one K-line bar. buildAdjustFactors turns each FQItem into a
 * ServerAddress that serves only as a holder of five numeric strings. applyAdjustment walks those
 * holders from last to first and rescales the open, high, low, close and reference prices of any
 * bar dated on or after a holder's date. roundPrices finally formats those five prices to the
 * digit count taken from the quote's rules.
 */
package com.drateto.core.parser;

import com.drateto.core.OHLCItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.response.ServerAddress;
import com.drateto.core.util.NumberUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PriceAdjuster2 {

    /**
     * 進行價格復權計算
     *
     * @param kLine OHLCItem 原始 K 棒
     * @param fqs   List FQ 權息資料
     * @param quote QuoteItem 用來決定小數位數
     * @return OHLCItem 復權後 K 棒
     */
    public static OHLCItem applyAdjustment(OHLCItem kLine, List<FQItem> fqs, QuoteItem quote) {
        // Without a bar or its datetime there is nothing to compare against, so null is returned.
        // quote is dereferenced in roundPrices and must not be null.
        if (kLine == null || kLine.datetime == null) {
            return null;
        }

        // A new item is filled so the caller's bar is not changed; fields not copied here keep the
        // OHLCItem defaults.
        OHLCItem result = new OHLCItem();
        //把值先放進去
        result.openPrice = kLine.openPrice;
        result.highPrice = kLine.highPrice;
        result.lowPrice = kLine.lowPrice;
        result.closePrice = kLine.closePrice;
        result.iopv = kLine.iopv;

        result.datetime = kLine.datetime;
        result.tradeVolume = kLine.tradeVolume;
        result.originalVolume = kLine.originalVolume;
        result.averagePrice = kLine.averagePrice;
        result.change = kLine.change;
        result.changeRate = kLine.changeRate;
        result.referencePrice = kLine.referencePrice;
        result.amount = kLine.amount;
        result.time = kLine.time;
        result.fpVolume = kLine.fpVolume;
        result.fpAmount = kLine.fpAmount;


        CopyOnWriteArrayList<ServerAddress> adjustInfos = buildAdjustFactors(fqs);

        ServerAddress temp;
        String stamp;
        for (int i = adjustInfos.size() - 1; i >= 0; i--) {

            temp = adjustInfos.get(i);

            stamp = temp.host;//日期
            //當此row的日期 大於等於 復權因數中的日期
            if (Long.valueOf(result.datetime) >= Long.valueOf(stamp)) {//還原
                result.openPrice = adjustPrice(result.openPrice, temp, quote);
                result.highPrice = adjustPrice(result.highPrice, temp, quote);
                result.lowPrice = adjustPrice(result.lowPrice, temp, quote);
                result.closePrice = adjustPrice(result.closePrice, temp, quote);
                result.referencePrice = adjustPrice(result.referencePrice, temp, quote);
            }

        }

        // Rounding happens once, after all adjustments, so intermediate prices keep full double
        // precision.
        roundPrices(quote, result);//依小數點位數格式化

        return result;
    }

    private static void roundPrices(QuoteItem quoteItem, OHLCItem kLineItem) {
        int rat1 = NumberUtil.maxDigits(quoteItem.priceRule, quoteItem.volumeRule);
        kLineItem.openPrice = NumberUtil.formatDecimalString(kLineItem.openPrice, rat1);
        kLineItem.lowPrice = NumberUtil.formatDecimalString(kLineItem.lowPrice, rat1);
        kLineItem.highPrice = NumberUtil.formatDecimalString(kLineItem.highPrice, rat1);
        kLineItem.closePrice = NumberUtil.formatDecimalString(kLineItem.closePrice, rat1);
        kLineItem.referencePrice = NumberUtil.formatDecimalString(kLineItem.referencePrice, rat1);
    }

    /*
        輸入原始的 fq 資料產生復權因數
     */
    private static CopyOnWriteArrayList<ServerAddress> buildAdjustFactors(List<FQItem> fqItem) {
        CopyOnWriteArrayList<ServerAddress> adj = new CopyOnWriteArrayList<>();

        if (fqItem == null || fqItem.size() == 0) {
            return adj;
        } else {

            for (int i = 0; i < fqItem.size(); i++) {
                ServerAddress temp = new ServerAddress();
                // host carries the FQItem date (AdjustParser fills it from each fq entry's first
                // element), port the reference price, path the sum of the two today factors,
                // protocol the reference ratio and description the reference factor. A missing
                // value counts as "0".
                temp.host = fqItem.get(i).date;    //日期
                temp.port = fqItem.get(i).referencePrice == null ? "0" : fqItem.get(i).referencePrice;

                // The two factors are added as floats and turned back into text; for example,
                // "0.5" and "0.25" give "0.75". A non-numeric value throws NumberFormatException.
                temp.path = (Float.parseFloat(fqItem.get(i).todayCloseFactor == null ? "0" : fqItem.get(i).todayCloseFactor) + Float.parseFloat(fqItem.get(i).todayReferenceFactor == null ? "0" : fqItem.get(i).todayReferenceFactor)) + "";
                temp.protocol = fqItem.get(i).referenceRatio == null ? "0" : fqItem.get(i).referenceRatio;
                temp.description = fqItem.get(i).referenceFactor == null ? "0" : fqItem.get(i).referenceFactor;

                adj.add(temp);
            }
        }

        return adj;
    }

    private static String adjustPrice(String originPrice, ServerAddress ser, QuoteItem quoteItem) {

        double sourcePrice = NumberUtil.toDouble(originPrice);
        double addStock = NumberUtil.toDouble(ser.port);
        double newStock = NumberUtil.toDouble(ser.path);
        double oldStock = NumberUtil.toDouble(ser.protocol);
        double quitAdj = NumberUtil.toDouble(ser.description);
        // With price 10, port 1, path 0.5, protocol 2 and description 0.25, the result is (1 + 0.5
        // + 0.25) * 10 + (1 - 2 * 0.25) = 17.5 + 0.5 = 18.0, left unrounded here.
        double priceAdj = ((1 + newStock + quitAdj) * sourcePrice) + (addStock - oldStock * quitAdj);
        return String.valueOf(priceAdj);

    }


}
