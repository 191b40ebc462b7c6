/*
 * Parses a stock search reply into SearchResultItem objects. Records are split on recordSeparator
 * and columns on fieldSeparator, and column j is handed to setSearchField under fieldNames[j];
 * extra columns are ignored. A filled record is dropped if its "st" value contains any excluded
 * string; otherwise its market is taken from stockId and it is added. Null or empty data returns a
 * response with an empty, non-null results list.
 */
package com.drateto.core.parser;

import android.text.TextUtils;

import com.drateto.core.SearchResultItem;
import com.drateto.core.log.NetLog;
import com.drateto.core.response.SearchResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜尋股票
 */
public class SearchResultParser {

    /**
     * Column order matters: "stockID" comes before "st" and "hktype", so the market is known when
     * those columns check it, and "subtype" comes before "hktype", so a "cff" hktype value can
     * replace it.
     */
    private final static String[] fieldNames = { "stockID", "name", "pinyin",
            "subtype", "hktype", "st" };

    /**
     * 股票搜尋收到那来的資料回应
     * 
     * @param data
     *            要解析的資料
     * @param excludes
     *            排除的資料型態
     */
    public static SearchResponse parseSearchResults(String data,
            String[] excludes) {

        SearchResponse response = new SearchResponse();
        response.results = new ArrayList<SearchResultItem>();

        if (data == null || data.length() == 0) {
            return response;
        }

        String[] rows = data.split(Separators.recordSeparator);

        if (rows.length > 0) {

            List<String> excludeList = null;
            String row;
            String[] fields;
            SearchResultItem item;

            //如果市场过滤有东西, 则建立过滤列表
            if (excludes != null && excludes.length > 0) {
                excludeList = Arrays.asList(excludes);
            }

            for (int i = 0; i < rows.length; i++) {
                row = rows[i];
                item = new SearchResultItem();
                fields = row.split(Separators.fieldSeparator);

                for (int j = 0; j < fields.length; j++) {

                    if (j < fieldNames.length) {

                        try {
                            // A failing column is logged, and the record keeps its other fields.
                            setSearchField(fieldNames[j], item, fields[j]);
                        } catch (Exception ex) {
                            NetLog.logException(ex);
                        }
                    }
                }

                // Matching is a case-sensitive substring test, and items with no "st" value are
                // never excluded. The ",BK.." tag appended for "bk" ids is part of st, so it can
                // match as well.
                if (excludeList != null && item.st != null && isExclude(excludeList, item.st))
                    continue;

                // When stockId contains ".", market is the text after the first one; otherwise the
                // market set by setSearchField is kept.
                if (item.stockId != null) {
                    // For "a.b.c", setSearchField first sets market "b.c", and this split then
                    // narrows it to "b".
                    String[] temp = item.stockId.split("\\.");
                    if (temp.length > 1)
                        item.market = temp[1];
                }
                response.results.add(item);
            }
        }

        return response;
    }

    //value包含任一排除項目時回傳true
    private static boolean isExclude(List<String> excludeList, String value){
        for (int i = 0; i < excludeList.size(); i++){
            if (value.contains(excludeList.get(i)))
                return true;
        }
        return false;
    }

    private static void setSearchField(String key, SearchResultItem item,
            String value) {

        switch (key) {

        case "stockID":

            item.stockId = value;

            if (TextUtils.isEmpty(item.stockId))
                break;

            // indexOf returns -1 when there is no ".", so the whole id becomes the market:
            // "0700.hk" gives "hk" and "ABC" gives "ABC".
            String market = item.stockId.substring(
                    item.stockId.indexOf(".") + 1, item.stockId.length());
            item.market = market;

            switch (market) {

            case "hk":
                item.stockType = "hk";
                // hkType "0" is a default that a later "hktype" column may replace.
                item.hkType = "0";
                break;
            default:
                item.stockType = market;
                break;
            }

            break;

        case "name":
            item.name = value;
            break;

        case "pinyin":
            item.pinyin = value;
            break;

        case "st":
            item.st = value;
            if ("bk".equals(item.market)){
                // With market "bk", id "12345.bk" and st "x", st becomes "x,BK12".
                if (item.stockId != null && item.stockId.length() >= 2){
                    String id = item.stockId.substring(0, 2);
                    item.st += "," + "bk".toUpperCase() + id;
                }
            }
            break;

        case "subtype":
            item.subtype = value;

            break;

        case "hktype":

            // With two parts, a first "1" sets "1"; a second "1" then gives "3" if hkType is "1"
            // and "2" otherwise. So "1,1" gives "3", "0,1" gives "2", and "0,0" leaves hkType
            // unchanged. Split drops trailing empties, so "1," is handled as the single value "1".
            String[] vals = value.split(",");

            if (vals.length > 1) {

                if ("1".equals(vals[0]))
                    item.hkType = "1";

                if ("1".equals(vals[1])) {

                    if (!"1".equals(item.hkType)) {
                        item.hkType = "2";
                    } else {
                        item.hkType = "3";
                    }
                }

            } else {

                if ("HH".equals(vals[0])) {
                    item.stockType = "hh";
                    item.hkType = "1";
                } else if ("HZ".equals(vals[0])) {
                    item.stockType = "hz";
                    item.hkType = "2";
                } else if ("cff".equals(item.market)) {
                    item.subtype = vals[0];
                }
            }

            break;
        }
    }
}
