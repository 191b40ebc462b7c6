/*
 * Contract for an entity that reports an integer item type.
 */
package com.android.dazhihui.adapter.expand;

public interface MultiItemEntity {
    int getItemType();
}
