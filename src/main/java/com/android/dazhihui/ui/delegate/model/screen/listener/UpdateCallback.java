/*
 * Callback interface with a single refresh method that takes no arguments.
 */
package com.android.dazhihui.ui.delegate.model.screen.listener;

public interface UpdateCallback {
	void refresh();
}
