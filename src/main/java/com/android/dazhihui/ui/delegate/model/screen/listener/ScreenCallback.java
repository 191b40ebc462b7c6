/*
 * Callback interface that hands the selected ViewMode to its listener.
 */
package com.android.dazhihui.ui.delegate.model.screen.listener;

import com.android.dazhihui.ui.screen.ViewMode;

public interface ScreenCallback {
	void onScreenSelected(ViewMode viewMode);
}
