/*
 * Turns a JSON adjustment payload into a GBListResponse holding two lists. The "fq" entries are
 * merged into one FQItem per normalized code, kept in the order each code first appears. The "gb"
 * entries become one GBItem each, sorted by numeric date from highest to lowest. The two arrays
 * are read in separate try blocks: a failure while reading "fq" is logged, the items built so far
 * are kept, and "gb" is still read from the same object if that object was parsed.
 */
package com.drateto.core.parser;

import com.drateto.core.log.NetLog;
import com.drateto.core.response.GBListResponse;
import com.drateto.core.util.NumberUtil;
import com.drateto.core.util.TextNormalizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdjustParser {

    public static GBListResponse parseAdjustInfo(String resultString) {
        GBListResponse rsp = new GBListResponse();

        CopyOnWriteArrayList<FQItem> fqs = new CopyOnWriteArrayList<>();
        ArrayList<GBItem> gbs;
        JSONObject object = null;
        JSONArray array = null;

        JSONArray value;
        String code;
        String date;
        String rate1;
        String rate2;
        String type;
        FQItem item;

        try {
            object = new JSONObject(resultString);
            // An empty object returns here with an empty fq list, before gbItems is assigned.
            if (object.length() == 0) {
                rsp.fqItems = fqs;
                return rsp;
            }

            /*
                fq 每筆資料格式為 [代碼, 比例1, 比例2, 類型]
                同一代碼的資料合併到同一個 FQItem 中
             */

            String fq = object.optString("s", null);

            JSONArray array_fq = object.optJSONArray("fq");
            if (array_fq != null) {

                if (array_fq.length() > 0) {
                    // Keyed by the normalized code, so repeated codes update the same FQItem. A
                    // new code is appended to fqs exactly once, which fixes the list order.
                    Map map = new HashMap<>();
                    for (int i = 0; i < array_fq.length(); i++) {
                        value = array_fq.getJSONArray(i);
                        code = TextNormalizer.firstTokenNoDashes(value.optString(0));

                        type = value.optString(3);
                        rate1 = value.optString(1);
                        rate2 = value.optString(2);
                        item = (FQItem) map.get(code);

                        if (item == null) {
                            item = new FQItem();
                            fqs.add(item);
                        }

                        item.date = code;

                        // The type in element 3 decides which fields take element 1 and element 2.
                        // For example, ["X","1.2","0.3","04"] sets referenceRatio to "1.2" and
                        // referenceFactor to "0.3". Other type values still create or keep the
                        // item but set nothing besides date, and a later entry with the same code
                        // and type overwrites the earlier values.
                        if (type.equals("05")) {
                            item.referencePrice = rate1;
                        } else if (type.equals("04")) {
                            item.referenceRatio = rate1;
                            item.referenceFactor = rate2;
                        } else if (type.equals("03")) {
                            item.closeRatio = rate1;
                            item.closeFactor = rate2;
                        } else if (type.equals("01")) {
                            item.todayCloseFactor = rate2;
                        } else if (type.equals("02")) {
                            item.todayReferenceFactor = rate2;
                        }

                        // Entries with the same code land in the same item because item.date was
                        // just set to that code.
                        map.put(item.date, item);

                    }

                }
            }

        } catch (Exception e) {
            // A non-array element makes getJSONArray throw, which stops the fq loop here; fqs
            // still keeps every item added before it.
            NetLog.logException(e);
        }
        rsp.fqItems = fqs;
        gbs = new ArrayList<>();
        // If the JSON could not be parsed, object stays null, array stays null and gbItems ends up
        // an empty list.
        if (object != null)
            array = object.optJSONArray("gb");

        try {
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        value = array.getJSONArray(i);
                        code = value.optString(0);
                        // Codes are normalized the same way as fq codes, so both lists use
                        // matching code text.
                        code = TextNormalizer.firstTokenNoDashes(code);
                        date = value.optString(1);
                        gbs.add(new GBItem(code, date));
                    }
                    // Sorts on the dates converted by NumberUtil.toLong. With dates 5 and 9,
                    // comparing (5, 9) returns 9 - 5 = 4, so the item dated 9 comes first.
                    Collections.sort(gbs, new Comparator<GBItem>() {
                        @Override
                        public int compare(GBItem m1, GBItem m2) {
                            long l1 = NumberUtil.toLong(m1.date);
                            long l2 = NumberUtil.toLong(m2.date);
                            if (l1 == l2) {
                                return 0;
                            } else {
                                return (int) (l2 - l1);//遞減排序
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
            NetLog.logException(e);
        }
        rsp.gbItems = gbs;
        return rsp;
    }

}
