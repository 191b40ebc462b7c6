/*
 * Holds a label for a group of quote rows. Instances come only from the static create factory,
 * because the constructor is private.
 */
package com.drateto.core.bean;

import java.util.List;

public class QuoteGroup {
    public String label;

    private QuoteGroup(final String label, final List<ThousandsItem> s5s4,
                       final List<ThousandsItem> b5b4) {
        this.label = label;
    }

    public static QuoteGroup create(final String label, final List<ThousandsItem> s5s4,
                                    final List<ThousandsItem> b5b4) {
        return new QuoteGroup(label, s5s4, b5b4);
    }

}
