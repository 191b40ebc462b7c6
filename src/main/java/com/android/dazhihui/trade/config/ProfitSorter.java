/*
 * Keeps the user's holdings sort choice and sorts a TradePacket's rows by the matching field,
 * largest first. Four display labels map to field keys. The chosen label is saved under
 * stock_sort_type, and getSortType checks it against the map. getSortField turns it into the key
 * that sort puts in the static sortKey, which profitComparator reads. The header helpers return
 * the same labels in a fixed order for list and detail layouts.
 */
package com.android.dazhihui.trade.config;

import android.text.TextUtils;
import android.util.Pair;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.blankj.utilcode.util.MapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ProfitSorter {
    /**
     * Which wording is used depends on AppConfig's flag. This field must stay declared before
     * sortOptions, which uses it as a key during static initialisation.
     */
    public static String profitLabel = AppConfig.getFlag() == 8639 ? "参考盈亏" : "盈亏";
    private static final HashMap<String, String> sortOptions = MapUtils.newHashMap(
            Pair.create("市值", "1065"),
            Pair.create(profitLabel, "1064"),
            Pair.create("持仓", "1060"),
            Pair.create("成本", "1062")
    );

    private static String sortKey;

    /**
     * Same order as getSortHeaders. Each call builds a new fixed-size list.
     */
    public static List<String> getSortLabels() {
        return Arrays.asList("市值", profitLabel, "持仓", "成本");
    }

    public static List<String> getSortLabelsCopy() {
        return Arrays.asList("市值", profitLabel, "持仓", "成本");
    }

    public static List<String[]> getSortHeaders() {
        List<String[]> list = new ArrayList<>();
        list.add(new String[]{"市值"});
        list.add(new String[]{profitLabel});
        list.add(new String[]{"持仓"});
        list.add(new String[]{"成本"});
        return list;
    }

    public static List<String[]> getDetailHeaders() {
        List<String[]> list = new ArrayList<>();
        list.add(new String[]{"名称", "市值"});
        list.add(new String[]{profitLabel, "收益率"});
        list.add(new String[]{"持仓", "可用"});
        list.add(new String[]{"成本", "现价"});
        return list;
    }

    /**
     * Missing or unknown stored values fall back to 市值, so getSortField always finds a key in the
     * map.
     */
    public static String getSortType() {
        String sortType = DzhDatabase.getInstance().getStringValue("stock_sort_type");
        if (!TextUtils.isEmpty(sortType) && sortOptions.containsKey(sortType)) return sortType;
        return "市值";
    }

    /**
     * Stores the value unchecked, and getSortType filters it when reading.
     */
    public static void saveSortType(String v) {
        DzhDatabase.getInstance().saveStringValue("stock_sort_type", v);
    }

    public static String getSortField() {
        return sortOptions.get(getSortType());
    }

    private static double parsePercent(String value) {
        if (value == null || value.equals("--")) {
            value = "0";
        }
        return DataUtils.parseDoubleSafe(value.contains("%") ? value.replace("%", "") : value);
    }


    /**
     * Descending, like PercentSorter's: rows whose field is empty come first, then larger values
     * before smaller ones.
     */
    public static final Comparator<Hashtable<String, String>> profitComparator = new Comparator<Hashtable<String, String>>() {
        @Override
        public int compare(final Hashtable<String, String> a, final Hashtable<String, String> b) {
            final boolean aEmpty = a == null || TextUtils.isEmpty(a.get(sortKey));
            final boolean bEmpty = b == null || TextUtils.isEmpty(b.get(sortKey));
            if (aEmpty || bEmpty) return aEmpty == bEmpty ? 0 : (aEmpty ? -1 : 1);
            // Example: a is 1200 and b is 35.5, so ret = 35.5 - 1200 < 0 and row a sorts first.
            final double ret = parsePercent(b.get(sortKey)) - parsePercent(a.get(sortKey));
            if (ret > 0) return 1;
            else if (ret < 0) return -1;
            else return 0;
        }
    };


    /**
     * Null rows leave the packet untouched. The field comes from the saved sort type on each call.
     */
    public static void sort(final TradePacket packet) {
        Hashtable[] arr = packet.getRows();
        if (arr == null) return;
        if (TextUtils.isEmpty(getSortField())) return;
        sortKey = getSortField();
        // Rows are copied into a Vector and sorted with Collections.sort, which is stable, so
        // equal values keep their order. The result is written back through setRows as a new
        // array.
        Vector v = new Vector<>();
        for (int i = 0; i < arr.length; i++) v.add(arr[i]);
        Collections.sort(v, profitComparator);
        packet.setRows((Hashtable[]) v.toArray(new Hashtable[0]));
    }
}
