/*
 * Pair of callbacks for the user confirming or cancelling an action.
 */
package com.android.dazhihui.ui.widget;

public interface ActionCallback {

	void onConfirm();

	void onCancel();
}
