/*
 * Mutable record pairing a host with its address family and check state.
 */
package com.android.dazhihui.ui.model;

import com.android.dazhihui.AppConfig;

public class DispatchAddr {
	public AppConfig.AddressFamily family;
	public String host;
	public boolean checked = true;
	public long checkedTime;

	/**
	 * Leaves host null until it is assigned.
	 */
	public DispatchAddr(AppConfig.AddressFamily f) {
		this.family = f;
	}

	public DispatchAddr(AppConfig.AddressFamily f, String host) {
		this.family = f;
		this.host = host;
	}
}
