/*
 * Sorting and formatting helpers for portfolio display: a comparator for position records and a
 * formatter that turns a scaled integer into a decimal string.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

import com.android.dazhihui.util.Functions;

import java.util.Comparator;

public class PortfolioUtil {
    public final static Comparator<PositionRecord> TIME_COMPARATOR = new Comparator<PositionRecord>() {
        @Override
        public int compare(PositionRecord o1, PositionRecord o2) {
            // A null record, or one whose currentPrice is null, is ordered before the other.
            if (o1 == null || o1.getCurrentPrice() == null) {
                return -1;
            }
            if (o2 == null || o2.getCurrentPrice() == null) {
                return 1;
            }
            String s1 = o1.getCurrentPrice();
            String s2 = o2.getCurrentPrice();

            // 时间格式 yyyy年MM月dd日 HH:mm:ss
            s1 = s1.replace("年", "").replace("月", "").replaceAll("日", "").replace(":", "");
            s2 = s2.replace("年", "").replace("月", "").replaceAll("日", "").replace(":", "");
            // Both strings are stripped of the date characters and colons, and they are passed as
            // (s2, s1), so the result is the reverse of Functions.compare.
            return Functions.compare(s2, s1).intValue();
        }
    };

    /**
     * 返回精度为几位小数的字符串
     *
     * @param src    目标数字
     * @param digits 精度
     */
    public static String formatAmount(int src, int digits) {
        // Zero is shown as "--" for any digits value.
        if (src == 0) {
            return "--";
        }
        // The sign is dropped and zeros are prepended until at least one digit sits before the
        // point: src -5, digits 2 goes "5", "005", then "0.05".
        String srcStr = Math.abs(src) + "";
        while (srcStr.length() <= digits) {
            srcStr = "0" + srcStr;
        }
        if (digits == 0) {
            return srcStr;
        }
        String intPart = srcStr.substring(0, srcStr.length() - digits);
        String floatPart = srcStr.substring(srcStr.length() - digits);
        return intPart + "." + floatPart;
    }
}
