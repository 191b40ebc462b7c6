package com.android.dazhihui.ui.delegate.data;

import com.android.dazhihui.ui.delegate.view.TradeHeader;

/**
 * A page of the trade tab by its id, the screen that serves it and the tab's header.
 */
public class FragmentRoute {
    final int id;
    final Class<?> target;
    final TradeHeader header;

    public FragmentRoute(int id, Class<?> target, TradeHeader header) {
        this.id = id;
        this.target = target;
        this.header = header;
    }
}
