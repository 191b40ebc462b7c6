package com.drateto.core.bean;

import java.util.List;

public class ThousandsQueue {
    public String code;
    public String name;

    /**
     * Only code and name are kept, and the list s is not stored.
     */
    private ThousandsQueue(final String code, final String name, final List<ThousandsQueueItem> s) {
        this.code = code;
        this.name = name;
    }

    public static ThousandsQueue create(final String code, final String name,
                                        final List<ThousandsQueueItem> s) {
        return new ThousandsQueue(code, name, s);
    }

}
