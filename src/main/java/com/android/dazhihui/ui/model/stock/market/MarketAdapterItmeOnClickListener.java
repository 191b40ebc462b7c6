/*
 * Callback for a click on a market list item, passing the tab position and the item index.
 */
package com.android.dazhihui.ui.model.stock.market;

public interface MarketAdapterItmeOnClickListener {
	public void gotoMinute(int tabPosition, int index);
}
