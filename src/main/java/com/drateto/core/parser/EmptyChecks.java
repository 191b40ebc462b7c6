package com.drateto.core.parser;

import android.text.TextUtils;

import com.drateto.core.QuoteItem;
import com.drateto.core.TradeQuoteItem;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.util.NumberUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Checks on the raw quote fields the server sends as text (an empty value, the scale of a raw
 * price, the call/put flag of an option), and the writing of pushed fields into a quote: a push
 * carries quote fields under their field ids (controlKeys) and the quote's time and date under
 * "time" and "date" (metaKeys).
 */
public class EmptyChecks {

    /** One slot per quote field id, 0 to 138 (the ids SnapQuoteParser names); a larger id is unknown. */
    public static final String[] values = new String[139];

    /** Null, blank or "-" (the server's placeholder for no value). */
    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim()) || "-".equals(value.trim());
    }

    /** The factor a raw price was multiplied by: 10^decimals; for example "2" gives 100. */
    public static double priceScale(String decimals, String unit) {
        return Math.pow(10, isEmpty(decimals) ? 0 : NumberUtil.toInt(decimals));
    }

    /** "C" for a call and "P" for a put, from the server's flag (C/P, or 1 for call, 2 for put). */
    public static String toCallOrPut(String value) {
        if (isEmpty(value)) {
            return value;
        }
        String v = value.trim().toUpperCase();
        if (v.startsWith("C") || "1".equals(v)) {
            return "C";
        }
        if (v.startsWith("P") || "2".equals(v)) {
            return "P";
        }
        return value;
    }

    /** The quote field ids a push may carry, "0" to "138". */
    public static final String[] controlKeys = new String[values.length];

    static {
        for (int i = 0; i < controlKeys.length; i++) {
            controlKeys[i] = String.valueOf(i);
        }
    }

    /** The quote's own time and date, pushed by name. */
    public static final String[] metaKeys = {"time", "date"};

    /** Keeps a value only when it holds one; an empty value leaves the previous one. */
    public static void putValue(ConcurrentHashMap<String, String> map, String key, String value) {
        if (!isEmpty(value)) {
            map.put(key, value);
        }
    }

    /** Writes a pushed control or meta value into the quote; other ids are kept in orderFields. */
    public static void applyQuoteValue(String key, QuoteItem quote, String value, ConcurrentHashMap<String, String> orderFields) {
        if (applyMeta(key, quote, value)) {
            return;
        }
        if (!new SnapQuoteParser().applyPushedField(quote, key, value)) {
            putValue(orderFields, key, value);
        }
    }

    /** Writes a pushed control or meta value into a trade quote. */
    public static void applyTradeValue(String key, TradeQuoteItem quote, String value) {
        if (!applyMeta(key, quote, value)) {
            new SnapQuoteParser().applyPushedField(quote, key, value);
        }
    }

    private static boolean applyMeta(String key, StockQuote quote, String value) {
        if ("time".equals(key)) {
            quote.setTimeText(value);
            return true;
        }
        if ("date".equals(key)) {
            quote.setDateText(value);
            return true;
        }
        return false;
    }
}
