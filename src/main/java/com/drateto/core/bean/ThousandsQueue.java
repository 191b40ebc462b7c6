/*
 * Groups a code and a name with a list of queued order entries. The list is kept by reference as
 * given, including null, and instances come only from create.
 */
package com.drateto.core.bean;

import java.util.List;

public class ThousandsQueue {
    public String code;
    public String name;
    public List<ThousandsQueueItem> thousandsQueueItems;

    private ThousandsQueue(final String code, final String name, final List<ThousandsQueueItem> s) {
        this.code = code;
        this.name = name;
        this.thousandsQueueItems = s;
    }

    public static ThousandsQueue create(final String code, final String name,
                                        final List<ThousandsQueueItem> s) {
        return new ThousandsQueue(code, name, s);
    }

}
