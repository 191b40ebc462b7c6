/*
 * Single callback that hands over a chosen CancelQuery.CancelInfo entry.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

public interface SelectionListener {
	void onSelect(CancelQuery.CancelInfo cancelInfo);
}
