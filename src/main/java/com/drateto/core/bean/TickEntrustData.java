package com.drateto.core.bean;

import java.util.ArrayList;
import java.util.List;

public class TickEntrustData {
    public String code;
    public List<TickEntrustItem> tickEntrustItems;
    public String startIndex;
    public String endIndex;

    /**
     * startIndex and endIndex are the serial numbers (sn) of the first and last items in list
     * order. They stay null when the list is null or empty.
     */
    private TickEntrustData(final String code,
                           final List<TickEntrustItem> t) {
        this.code = code;
        this.tickEntrustItems = t == null ? new ArrayList<>() : t;
        if (!tickEntrustItems.isEmpty()) {
            startIndex = tickEntrustItems.get(0).sn;
            endIndex = tickEntrustItems.get(tickEntrustItems.size() - 1).sn;
        }
    }

    public static TickEntrustData create(final String code, final List<TickEntrustItem> t) {
        return new TickEntrustData(code, t);
    }

    @Override
    public String toString() {
        return "TickEntrustData{" +
                "code='" + code + '\'' +
                ", tickEntrustItems=" + tickEntrustItems +
                ", startIndex='" + startIndex + '\'' +
                ", endIndex='" + endIndex + '\'' +
                '}';
    }
}
