/*
 * Callbacks for new-stock screens: handle a network request's response and respond to a refresh
 * signal.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;

public interface RefreshListener extends NewStockListener {
	void onResponse(NetRequest request, NetResponse response);

	void onRefresh();
}
