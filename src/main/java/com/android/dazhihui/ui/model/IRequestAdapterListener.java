/*
 * Callback contract through which a component sends, removes, schedules periodic and registers
 * listeners for network requests.
 */
package com.android.dazhihui.ui.model;

import com.android.dazhihui.network.protocol.NetRequest;

public interface IRequestAdapterListener {
	public void sendRequest(NetRequest request);

	public void removeRequest(NetRequest request);

	public void setAutoRequest(NetRequest request);

	public void setAutoRequestPeriod(long interval);

	public void registRequestListener(NetRequest request);
}
