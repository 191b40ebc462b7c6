/*
 * Declares a callback with one no-argument, no-result execute method.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.history;

public interface HistoryCallback {
	public abstract void execute();
}
