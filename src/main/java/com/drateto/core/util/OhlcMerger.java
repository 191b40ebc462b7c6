/*
 * Merges incremental chart bars into an existing list and derives a price band for chart scaling.
 * mergeOhlc changes and returns the old list, replacing any tail that overlaps the first new bar's
 * time. computeRange scans the bars for the largest price and volume and the smallest positive
 * price, then centres a symmetric band on a reference value.
 */
package com.drateto.core.util;

import android.text.TextUtils;

import com.drateto.core.OHLCItem;
import com.drateto.core.log.NetLog;

import java.util.concurrent.CopyOnWriteArrayList;

public class OhlcMerger {
    /**
     * Old bars must be sorted by datetime, which is compared as a number through
     * NumberUtil.toLong. If old bars are 0930, 0931, 0932 and new bars start at 0931, the loop
     * drops 0932 and 0931 and appends all new bars after 0930. New bars without a datetime are
     * simply appended.
     */
    public static CopyOnWriteArrayList<com.drateto.core.OHLCItem> mergeOhlc(CopyOnWriteArrayList<com.drateto.core.OHLCItem> oldQuotes, CopyOnWriteArrayList<com.drateto.core.OHLCItem> newQuotes) {
        if (oldQuotes.isEmpty()) {
            oldQuotes.addAll(newQuotes);
            return oldQuotes;
        }
        if(newQuotes==null || newQuotes.isEmpty()){
            return  oldQuotes;
        }
        OHLCItem newItem = newQuotes.get(0);
        if (TextUtils.isEmpty(newItem.datetime)){
            oldQuotes.addAll(newQuotes);
            return oldQuotes;
        }
        //从后往前循环,经过删除后,位置会变动的
        for (int i = oldQuotes.size() - 1; i >= 0; i--) {
            OHLCItem old = oldQuotes.get(i);
            //删除时间不早于新数据首条的旧数据,遇到更早的即跳出循环
            if (NumberUtil.toLong(old.datetime) >= NumberUtil.toLong(newItem.datetime)) {
                // Each removal copies the CopyOnWriteArrayList's backing array.
                oldQuotes.remove(old);
            } else {
                break;
            }
        }
        oldQuotes.addAll(newQuotes);
        return oldQuotes;
    }

    public static float[]  computeRange(CopyOnWriteArrayList<OHLCItem> quotes,float lastValue){
       return computeRange(quotes,lastValue,true);
    }


    /**
     * Slot 0 holds the upper bound, slot 1 the lower bound, slot 2 the half-width and slot 3 the
     * largest volume; a null bar returns null. needOHigh lets highPrice take part in both
     * extremes.
     */
    public static float[]  computeRange(CopyOnWriteArrayList<OHLCItem> quotes,float lastValue,boolean needOHigh){
        float close =0;
        float low = 9223372036854775807.0f;
        float open = 0;
        boolean hasNoZero = false;
        float[] ret = new float[4];
        if (quotes == null || quotes.size() == 0) {
            open = low = lastValue;
        } else {
            for (int i = 0; i < quotes.size(); i++) {
                if(quotes.get(i)==null){
                    NetLog.logWarning("数据错误");
                    return  null;
                }
                float gValue = NumberUtil.toFloat(quotes.get(i).volume);
                // close tracks the largest volume, open the largest price, and low the smallest
                // positive price.
                if (gValue >= close) {
                    close = gValue;
                }

                float fValue = NumberUtil.toFloat(quotes.get(i).closePrice);
                float hValue = NumberUtil.toFloat(quotes.get(i).averagePrice);

                if (fValue >= open) {
                    open = fValue;
                }

                if (hValue >= open) {
                    open = hValue;
                }

                if ((hValue > 0) && low >= hValue) {

                    low = hValue;
                    hasNoZero = true;
                }

                if(needOHigh){
                    float oValue = NumberUtil.toFloat(quotes.get(i).highPrice);
                    if (oValue >= open) {
                        open = oValue;
                    }

                    if ((oValue > 0) && low >= oValue) {
                        low = oValue;
                        hasNoZero = true;
                    }
                }


                if ((fValue > 0) && low >= fValue) {
                    low = fValue;
                    hasNoZero = true;
                }

            }
        }

        if (!hasNoZero) {
            low = lastValue;
        }
        float differenceClose = Math.abs(open - lastValue);
        float differenceLow = Math.abs(lastValue - low);
        // 以参考值为中心,取最大偏离作为上下对称区间;区间为空时取参考值的 1%
        float difference = differenceClose >= differenceLow ? differenceClose : differenceLow;
        // For a reference of 10 with prices from 9.8 to 10.5, the deviations are 0.5 and 0.2, so
        // the band runs from 9.5 to 10.5 with half-width 0.5.
        open = lastValue + difference;
        low = lastValue - difference;

        // With no bars, a reference of 10 gives 9.9 to 10.1 while slot 2 stays 0; a reference of 0
        // stays 0 at both ends.
        if (open == low) {
            double num = ((double)lastValue) * 0.01;
            low = (float) (lastValue - num);
            open = (float) (lastValue + num);
        }
        ret[0] = open;
        ret[1] = low;
        ret[2] = difference;
        ret[3] = close;
        return ret;
    }


}
