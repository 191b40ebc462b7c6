package com.android.dazhihui.ui.common;

/**
 * Told when a part of a page's header is tapped.
 */
public interface HeaderEventListener {
    void onHeaderEvent();
}
