/*
 * Callback interface whose single method hands a NetRequest back to the listener.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.network.protocol.NetRequest;

/**
 * 网络层反馈接口
 *
 */
public interface ResponseListener {

	void onReply(NetRequest request);
}
