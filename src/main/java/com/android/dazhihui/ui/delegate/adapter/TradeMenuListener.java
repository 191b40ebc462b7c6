package com.android.dazhihui.ui.delegate.adapter;

/**
 * The menu page behind a {@link TradeMenuExpandAdapter}: whether an entry (by id) is shown selected.
 */
public interface TradeMenuListener {
    boolean isSelected(int index);
}
