/*
 * Callback contract through which the network layer reports a result with its request, or an
 * error.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;

/**
 * 网络层反馈接口
 *
 */
public interface NetListener {

	void onResult(NetRequest request,NetResponse response);

	void onError(NetResponse response);
}
