package com.android.dazhihui.ui.delegate.view;

import com.android.dazhihui.ui.common.HeaderEventListener;

/**
 * Told when the title of the {@link TradeHeader} is tapped.
 */
public interface TradeHeaderChildListener extends HeaderEventListener {
}
