package com.android.dazhihui.ui.delegate.view;

/**
 * Told when the back arrow of the {@link TradeHeader} is tapped; returns whether it was handled.
 */
public interface TradeHeaderBackListener {
    boolean restoreBottomIndex();
}
