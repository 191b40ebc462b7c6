/*
 * Callback contract: onViewEvent reports a View event together with its DataRow, and onItemEvent
 * reports a DataRow together with its position.
 */
package com.android.dazhihui.t.b.listener;

import android.view.View;

import com.android.dazhihui.trade.protocol.DataRow;

public interface ActionListener {
	public void onViewEvent(View view, DataRow item);

	public void onItemEvent(DataRow item, int position);
}
