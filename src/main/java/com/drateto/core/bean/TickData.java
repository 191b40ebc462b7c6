/*
 * Holds a code, a list of ticks and the left and right bounds of the index range they cover.
 */
package com.drateto.core.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TickData {
    public String code;
    public String left;
    public String right;
    public List<TickItem> tickItems;



    /**
     * A non-empty range sets the bounds: "100,200" gives left "100" and right "200", and a single
     * value sets only left. An empty range falls back to the first and last tick indexes. A null
     * list becomes an empty one, and if it is empty the bounds keep their earlier values.
     */
    public void load(final String codePart, final List<TickItem> t, final String range) {
        code = codePart;
        tickItems = t == null ? new ArrayList<>() : t;
        if (!TextUtils.isEmpty(range)) {
            String[] ss = range.split(",");
            if (ss.length > 0) {
                left = ss[0];
            }
            if (ss.length > 1) {
                right = ss[1];
            }
        } else if (!tickItems.isEmpty()) {
            left = tickItems.get(0).getIndex();
            right = tickItems.get(tickItems.size() - 1).getIndex();
        }
    }

    @Override
    public String toString() {
        return "TickData{" +
                "code='" + code + '\'' +
                ", left='" + left + '\'' +
                ", right='" + right + '\'' +
                ", tickItems=" + tickItems +
                '}';
    }
}
