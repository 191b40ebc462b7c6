/*
 * Splits and formats security symbols: it extracts the code part before a dot or after an
 * underscore, extracts the exchange suffix of futures codes, and formats epoch seconds as text.
 */
package com.drateto.core.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SymbolUtils {
    /**
     * 获取类似 600118.SH 的股票代码的前半部分数字
     */
    public static String getSymbolPart(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return null;
        }
        // Without a dot, one or two underscore parts give the last part, so "sh_600000" gives
        // "600000" and "abc" stays "abc". Three or more parts keep everything after the first
        // underscore, so "a_b_c" gives "b_c".
        String s = null;
        if (symbol.contains(".")) {
            String[] a = symbol.split("\\.");
            s = a[0];

        } else {
            String[] a = symbol.split("_");
            if (a.length <= 2) {
                s = a[a.length - 1];

            } else {
                s = symbol.substring(symbol.indexOf("_") + 1);
            }
        }

        return s;
    }

    /**
     * 通过时间戳生成指定格式的时间戳
     */
    public static String formatTimestamp(String date, String format) {
        date += "000"; // 补上毫秒的单位
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // Non-numeric input throws NumberFormatException here, and the default time zone and
        // locale apply.
        return dateFormat.format(new Date(Long.parseLong(date)));
    }

    /**
     * 获取证券代码结尾的市场缩写
     */
    public static String getMarketSuffix(String symbol) {
        // Non-futures symbols give "". Dotted futures codes give their text after the last dot,
        // and other futures codes give their lower-cased first underscore part, so "SHFE_cu" gives
        // "shfe".
        if (TextUtils.isEmpty(symbol) || !MarketCodeUtils.isFutures(symbol)) {
            return "";
        }
        if (symbol.contains(".")) {
            return symbol.substring(symbol.lastIndexOf(".") + 1);
        } else {
            return symbol.split("_")[0].toLowerCase();
        }
    }
}
