package com.drateto.core.parser;

import android.text.TextUtils;

import com.drateto.core.util.NumberUtil;

/**
 * Checks on the raw quote fields the server sends as text: an empty value, the scale of a raw
 * price (10 to the power of its decimals) and the call/put flag of an option.
 */
public class EmptyChecks {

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
}
