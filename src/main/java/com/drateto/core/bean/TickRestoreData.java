/*
 * Wraps a code and a list of restored detail ticks, recording the indexes of the first and last
 * tick as startIndex and endIndex.
 */
package com.drateto.core.bean;

import java.util.ArrayList;
import java.util.List;

public class TickRestoreData {
    public String code;
    public List<TickDetailItem> tickDetailItems;
    public String startIndex;
    public String endIndex;

    /**
     * A null list becomes an empty list, and then both bounds stay null. A one-item list gives
     * equal start and end indexes.
     */
    private TickRestoreData(final String code,
                            final List<TickDetailItem> t) {
        this.code = code;
        this.tickDetailItems = t == null ? new ArrayList<>() : t;
        if (!tickDetailItems.isEmpty()) {
            startIndex = tickDetailItems.get(0).getIndex();
            endIndex = tickDetailItems.get(tickDetailItems.size() - 1).getIndex();
        }
    }

    public static TickRestoreData create(final String code, final List<TickDetailItem> t) {
        return new TickRestoreData(code, t);
    }

    @Override
    public String toString() {
        return "TickRestoreData{" +
                "code='" + code + '\'' +
                ", tickDetailItems=" + tickDetailItems +
                ", startIndex='" + startIndex + '\'' +
                ", endIndex='" + endIndex + '\'' +
                '}';
    }
}
