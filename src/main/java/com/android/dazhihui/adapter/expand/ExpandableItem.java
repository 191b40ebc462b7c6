/*
 * Contract for an item that carries an expanded flag, a list of sub-items and a level.
 */
package com.android.dazhihui.adapter.expand;

import java.util.List;

public interface ExpandableItem<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
