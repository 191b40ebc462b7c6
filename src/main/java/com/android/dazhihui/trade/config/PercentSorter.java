/*
 * Sorts a TradePacket's rows, each a Hashtable of string fields, by the numeric value of one
 * percent-formatted field. sort first stores the field name in the static sortKey, which both
 * comparators read. It then sorts the array returned by getRows in place with the comparator for
 * the requested order.
 */
package com.android.dazhihui.trade.config;

import android.text.TextUtils;

import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.util.DataUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

public class PercentSorter {

    /**
     * Shared by both comparators and only meaningful during a sort call, which sets it before
     * sorting.
     */
    private static String sortKey;

    public static enum SortOrder {
        DOWN, UP, NORMAL
    }


    /**
     * Null and "--" count as 0, and a percent sign is stripped, so "-3.2%" is passed on as "-3.2".
     */
    private static double parsePercent(String value) {
        if (value == null || value.equals("--")) {
            value = "0";
        }
        return DataUtils.parseDoubleSafe(value.contains("%") ? value.replace("%", "") : value);
    }


    public static final Comparator<Hashtable> descendingComparator = new Comparator<Hashtable>() {
        @Override
        public int compare(final Hashtable a, final Hashtable b) {
            // A null row or empty value sorts toward the front in both orders. When both sides are
            // empty they compare as equal.
            final boolean aEmpty = a == null || TextUtils.isEmpty((String) a.get(sortKey));
            final boolean bEmpty = b == null || TextUtils.isEmpty((String) b.get(sortKey));
            if (aEmpty || bEmpty) return aEmpty == bEmpty ? 0 : (aEmpty ? -1 : 1);
            // b minus a: for 12.5% and 3% this gives 3 - 12.5 < 0, so the 12.5% row comes first,
            // which is descending order.
            final double ret = parsePercent((String) b.get(sortKey)) - parsePercent((String) a.get(sortKey));
            if (ret > 0) return 1;
            else if (ret < 0) return -1;
            else return 0;
        }
    };


    public static final Comparator<Hashtable> ascendingComparator = new Comparator<Hashtable>() {
        @Override
        public int compare(final Hashtable a, final Hashtable b) {
            final boolean aEmpty = a == null || TextUtils.isEmpty((String) a.get(sortKey));
            final boolean bEmpty = b == null || TextUtils.isEmpty((String) b.get(sortKey));
            if (aEmpty || bEmpty) return aEmpty == bEmpty ? 0 : (aEmpty ? -1 : 1);
            final double ret = parsePercent((String) b.get(sortKey)) - parsePercent((String) a.get(sortKey));
            // Same difference with the result flipped: 12.5% against 3% returns 1, which puts the
            // 3% row first.
            if (ret < 0) return 1;
            else if (ret > 0) return -1;
            else return 0;
        }
    };


    /**
     * Null rows or an empty field name leave the packet as it is.
     */
    public static void sort(final TradePacket packet, String field, SortOrder order) {
        if (packet.getRows() == null) return;
        if (TextUtils.isEmpty(field)) return;

        sortKey = field;

        // NORMAL matches neither branch, so the rows keep their current order.
        if (order == SortOrder.DOWN) {
            Arrays.sort(packet.getRows(), descendingComparator);
        } else if (order == SortOrder.UP) {
            Arrays.sort(packet.getRows(), ascendingComparator);
        }

    }
}
