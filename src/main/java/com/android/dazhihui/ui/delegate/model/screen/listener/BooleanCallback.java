/*
 * Callback interface that passes a single boolean to its listener when something is toggled.
 */
package com.android.dazhihui.ui.delegate.model.screen.listener;

public interface BooleanCallback {
	void onToggle(boolean change);
}
