/*
 * Wraps a code and its detail ticks, recording the indexes of the first and last tick in list
 * order as startIndex and endIndex.
 */
package com.drateto.core.bean;

import java.util.ArrayList;
import java.util.List;

public class TickDetailData {
    public String code;
    public List<TickDetailItem> tickDetailItems;
    public String startIndex;
    public String endIndex;

    /**
     * A null list is replaced with an empty one, and with no items both indexes stay null. The
     * bounds follow list position, not numeric order.
     */
    private TickDetailData(final String code, List<TickDetailItem> t) {
        this.code = code;
        this.tickDetailItems = t == null ? new ArrayList<>() : t;
        if (!tickDetailItems.isEmpty()) {
            startIndex = tickDetailItems.get(0).getIndex();
            endIndex = tickDetailItems.get(tickDetailItems.size() - 1).getIndex();
        }
    }

    public static TickDetailData create(final String code, final List<TickDetailItem> t) {
        return new TickDetailData(code, t);
    }

    @Override
    public String toString() {
        return "TickDetailData{" +
                "code='" + code + '\'' +
                ", tickDetailItems=" + tickDetailItems +
                ", startIndex='" + startIndex + '\'' +
                ", endIndex='" + endIndex + '\'' +
                '}';
    }
}
