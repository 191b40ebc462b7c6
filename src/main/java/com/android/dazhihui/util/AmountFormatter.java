/*
 * Turns integer amounts, most of them scaled by 100 (two implied decimals), into short display
 * strings with 万, 亿 or 万亿 units. formatVolume and formatVolumeLimit work on digit strings: they
 * pick the unit and the number of decimals from the digit count, and can round by adding 5 at the
 * first dropped digit before cutting. formatAmount makes the same kind of split on a long through
 * QuoteFormatter.formatDouble, and formatPrice, formatWan and formatWanYi cover prices and plain
 * counts. trimZeros is the shared helper that strips trailing fractional zeros, and
 * oneDecimalFormat is the only shared state.
 */
package com.android.dazhihui.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 成交量/额 & 通用金额格式化工具。
 *
 * package-private：不应被包外直接使用。
 */
class AmountFormatter {

    /** 复用的 "0.0" DecimalFormat 实例。 */
    private static final DecimalFormat oneDecimalFormat =
            new DecimalFormat("0.0");

    /**
     * 格式化量。
     *
     * @param str          不含小数点的数值字符串
     * @param trueOrfalse  true 去掉尾部无意义的 0；false 不去
     * @param trueOrfalse2 true 四舍五入；false 不进行四舍五入
     */
    static String formatVolume(String str, boolean trueOrfalse,
                               boolean trueOrfalse2) {
        // A lone zero comes back untouched and skips parsing and scaling.
        if ("0".equals(str)) {
            return str;
        }
        String df;
        int length = str.length();
        long intdf = 0;
        // Text that is not a number, or is too long for a long, is printed and returned as it came
        // in, so callers get the raw input rather than an exception.
        try {
            intdf = Long.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return str;
        }
        // When trueOrfalse2 is set, each branch adds 5 times ten to the power of the digits it
        // finally discards (5 when one goes, 50 when two go, 5000 when four go), so cutting
        // afterwards rounds half up.
        int add = 5; // 加四舍五入的 5
        // Below five digits the value is only divided by 100 and shown with two decimals: 1234
        // gives 12.34, and 1200 gives 12.00, or 12 when trueOrfalse trims. trueOrfalse2 has no
        // effect here.
        if (length < 5) {
            DecimalFormat decimalFormat1 = new DecimalFormat();
            decimalFormat1.applyPattern("0.00");
            decimalFormat1.setRoundingMode(RoundingMode.HALF_UP);
            df = decimalFormat1.format((double) intdf * 1.0 / 100.0);
            if (trueOrfalse) {
                df = trimZeros(df);
            }
        } else if (length == 5) { // 万级
            df = String.valueOf(intdf + (trueOrfalse2 ? add : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(df.length() - 2, df.length());
            int newLength = sb.length();
            sb.append(".").append(df.substring(newLength, newLength + 1));
            if (trueOrfalse) {
                df = trimZeros(sb.toString());
                return df;
            }
            return sb.toString();
        } else if (length == 6) { // 十万级
            df = String.valueOf(intdf + (trueOrfalse2 ? add * 10 : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(df.length() - 2, df.length());
            return sb.toString();
        } else if (length <= 8) { // 百万级
            df = String.valueOf(intdf + (trueOrfalse2 ? add * 1000 : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(df.length() - 6, df.length());
            int newLength = sb.length();
            sb.append(".");
            sb.append(df.substring(newLength, newLength + 2));
            sb.append("万");
            return sb.toString();
        } else if (length == 9) {
            df = String.valueOf(intdf + (trueOrfalse2 ? add * 10000 : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(df.length() - 6, df.length());
            int newLength = sb.length();
            sb.append(".");
            sb.append(df.substring(newLength, newLength + 1));
            sb.append("万");
            return sb.toString();
        } else if (length == 10) {
            df = String.valueOf(intdf + (trueOrfalse2 ? add * 100000 : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(df.length() - 6, df.length());
            sb.append("万");
            return sb.toString();
        } else if (length <= 12) {
            df = String
                    .valueOf(intdf + (trueOrfalse2 ? add * 10000000 : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(df.length() - 10, df.length());
            int newLength = sb.length();
            sb.append(".");
            sb.append(df.substring(newLength, newLength + 2));
            sb.append("亿");
            return sb.toString();
        } else if (length == 13) {
            df = String.valueOf(intdf
                    + (trueOrfalse2 ? add * 100000000 : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(df.length() - 10, df.length());
            int newLength = sb.length();
            sb.append(".");
            sb.append(df.substring(newLength, newLength + 1));
            sb.append("亿");
            return sb.toString();
        } else if (length == 14) {
            df = String.valueOf(intdf
                    + (trueOrfalse2 ? add * 1000000000L : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(df.length() - 10, df.length());
            sb.append("亿");
            return sb.toString();
        } else {
            df = String.valueOf(intdf
                    + (trueOrfalse2 ? add * 100000000000L : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(df.length() - 14, df.length());
            int newLength = sb.length();
            sb.append(".");
            sb.append(df.substring(newLength, newLength + 2));
            sb.append("万亿");
            return sb.toString();
        }
        // Reached only from the under-five-digit branch; every other branch returns directly.
        return df;
    }

    /**
     * 万以上显示“万”为单位，亿以上显示“亿”为单位
     */
    static String formatWanYi(String str) {
        String result = str;
        try {
            // This input is not scaled by 100. Values from 10,000 to 99,999,999 become one decimal
            // of 万 (123456 → 12.3万), values of 100,000,000 and up become whole 亿 by integer
            // division (250000000 → 2亿), and smaller, negative or unparsable input is returned as
            // given.
            long temp = Long.parseLong(str);
            if (temp >= 10000 && temp < 100000000) {
                // temp*1f converts to float before dividing, so the fraction survives the
                // division.
                String tmp = "" + oneDecimalFormat.format((temp * 1f / 10000));
                result = tmp + "万";
            } else if (temp >= 100000000) {
                String tmp = "" + (temp / 100000000);
                result = tmp + "亿";
            }
        } catch (Exception e) {
            // 不做处理
        }

        return result;
    }


    /**
     * 格式化金额，小于1万的金额不做换算缩进；大于1万的，按照万为基准单位进行缩进；大于1亿的按照亿为基准单位进行缩进。
     *
     * @param amount 金额的数值
     */
    static String formatAmount(long amount) {
        // The amount carries two implied decimals. Each band divides by 100 first and then by 10^4
        // for 万 or 10^8 for 亿, showing fewer decimals as the band grows.
        double tempNum = (double) amount;
        String result;     // 结果
        String amountStr = String.valueOf(amount); // 将金额字符串化
        // E.g. 1234 → 12.34, and 1200 → 12 after trimZeros; no other band trims.
        if (tempNum < 10000) {
            result = trimZeros(QuoteFormatter.formatDouble(tempNum / 100, 2));
        } else if (tempNum < 100000) {
            result = QuoteFormatter.formatDouble(tempNum / 100, 1);
        } else if (tempNum < 1000000) {
            result = QuoteFormatter.formatDouble(tempNum / 100, 0);
        } else if (tempNum < 100000000) {
            // E.g. 12,345,678 → 12.345678, shown with two decimals and 万.
            result = QuoteFormatter.formatDouble((tempNum / 10000 / 100), 2) + "万";
        } else if (tempNum < 1000000000) {
            result = QuoteFormatter.formatDouble((tempNum / 10000 / 100), 1) + "万";
        } else if (tempNum < 10000000000.0) {
            result = QuoteFormatter.formatDouble((tempNum / 10000 / 100), 0) + "万";
        } else {
            // From 10^10 upward the decimals follow the digit count: 11–12 digits keep two, 13
            // keep one, and 14 or more keep none.
            if (amountStr.length() < 13) {
                result = QuoteFormatter.formatDouble((tempNum / 10000 / 10000 / 100), 2) + "亿";
            } else if (amountStr.length() == 13) {
                result = QuoteFormatter.formatDouble((tempNum / 10000 / 10000 / 100), 1) + "亿";
            } else {
                result = QuoteFormatter.formatDouble((tempNum / 10000 / 10000 / 100), 0) + "亿";
            }
        }
        return result;
    }

    /**
     * 将放大 100 倍的整数价格格式化为小数，去掉无意义的 0；为 0 时返回 "-"
     */
    static String formatPrice(long cp) {
        // Zero reads as no price.
        if (cp == 0) {
            return "-";
        }
        // From 100000 (1000.00) up, the fraction is dropped by integer division, which truncates:
        // 123456 → 1234.
        if (cp >= 100000) {
            return String.valueOf(cp / 100);
        }
        DecimalFormat df = new DecimalFormat();//格式化小数
        df.applyPattern("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        // E.g. 1050 → 10.50 → 10.5, and 1000 → 10.00 → 10.
        String s = df.format((double) cp * 1.0 / 100);//返回的是String类型
        return trimZeros(s);
    }

    /**
     * 为了使用显示值比较简洁，去除无意义0
     */
    private static String trimZeros(String result) {
        // Only strings with a dot after the first character are touched, so an integer such as 100
        // keeps its zeros. The first regex strips every trailing zero and the second a dot left at
        // the end: 12.50 → 12.5, and 12.00 → 12. → 12.
        if (result != null && result.indexOf(".") > 0) {
            result = result.replaceAll("0+?$", "");
            result = result.replaceAll("[.]$", "");
        }
        return result;
    }

    /**
     * 格式化数字至“万”单位
     */
    static String formatWan(long wan) {
        // Zero gives -, 100000 and up becomes whole 万 by integer division (123456 → 12万), and
        // smaller values print as they are, so 50000 stays 50000.
        String result = "";
        if (wan == 0) {
            result = "-";
        } else if (wan >= 100000) {
            wan = wan / 10000;
            result = wan + "万";
        } else {
            result = String.valueOf(wan);
        }
        return result;
    }

    /**
     * 格式化量，长度不超过 limit 时按两位小数显示。
     *
     * @param str 原始数据(不带点)
     */
    static String formatVolumeLimit(String str, boolean trueOrfalse,
                                    boolean trueOrfalse2, int limit) {
        if ("0".equals(str)) {
            return str;
        }
        String df;
        int length = str.length();
        long intdf = 0;
        try {
            intdf = Long.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return str;
        }
        int add = 5; // 加四舍五入的 5
        // limit replaces the fixed five-digit threshold, so inputs no longer than limit get the
        // two-decimal form. With limit 4, five- and six-digit inputs both reach the next branch
        // and lose two digits (12345 + 50 = 12395 → 123); with limit 6 or more that branch is
        // never taken.
        if (length <= limit) {
            DecimalFormat decimalFormat1 = new DecimalFormat();
            decimalFormat1.applyPattern("0.00");
            decimalFormat1.setRoundingMode(RoundingMode.HALF_UP);
            df = decimalFormat1.format((double) intdf * 1.0 / 100.0);
            if (trueOrfalse) {
                df = trimZeros(df);
            }
        } else if (length <= 6) { // 十万级
            df = String.valueOf(intdf + (trueOrfalse2 ? add * 10 : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(length - 2, length);
            return sb.toString();
        } else if (length <= 8) { // 百万级
            df = String.valueOf(intdf + (trueOrfalse2 ? add * 1000 : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(length - 6, length);
            int newLength = sb.length();
            sb.append(".");
            sb.append(df.substring(newLength, newLength + 2));
            sb.append("万");
            return sb.toString();
        } else if (length == 9) {
            df = String.valueOf(intdf + (trueOrfalse2 ? add * 10000 : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(length - 6, length);
            int newLength = sb.length();
            sb.append(".");
            sb.append(df.substring(newLength, newLength + 1));
            sb.append("万");
            return sb.toString();
        } else if (length == 10) {
            df = String.valueOf(intdf + (trueOrfalse2 ? add * 100000 : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(length - 6, length);
            sb.append("万");
            return sb.toString();
        } else if (length <= 12) {
            df = String
                    .valueOf(intdf + (trueOrfalse2 ? add * 10000000 : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(length - 10, length);
            int newLength = sb.length();
            sb.append(".");
            sb.append(df.substring(newLength, newLength + 2));
            sb.append("亿");
            return sb.toString();
        } else if (length == 13) {
            df = String.valueOf(intdf
                    + (trueOrfalse2 ? add * 100000000 : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(length - 10, length);
            int newLength = sb.length();
            sb.append(".");
            sb.append(df.substring(newLength, newLength + 1));
            sb.append("亿");
            return sb.toString();
        } else if (length == 14) {
            df = String.valueOf(intdf
                    + (trueOrfalse2 ? add * 1000000000L : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(length - 10, length);
            sb.append("亿");
            return sb.toString();
        } else {
            df = String.valueOf(intdf + (trueOrfalse2 ? add * 100000000000L : 0));
            StringBuffer sb = new StringBuffer(df);
            sb.delete(length - 14, length);
            int newLength = sb.length();
            sb.append(".");
            sb.append(df.substring(newLength, newLength + 2));
            sb.append("万亿");
            return sb.toString();
        }
        // Reached only from the first branch; all the others return directly.
        return df;

    }
}
