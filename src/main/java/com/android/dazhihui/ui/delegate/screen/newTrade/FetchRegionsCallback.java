/*
 * Receives the reply to the region-list request that FetchRegionsTask sends, and reports it to the
 * task's AsyncCallback. Every path first dismisses the loading dialog. On success the callback
 * gets the normalised "1208" value of row 0. When the packet check fails, or the server reports
 * failure, the callback is not called. Timeouts and network exceptions are forwarded to the
 * callback unchanged.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.app.Dialog;
import android.content.Context;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.DialogToast;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.base.protocol.async.AsyncCallback;
import com.android.dazhihui.util.Functions;

class FetchRegionsCallback implements ResponseListener {
	final FetchRegionsTask owner;
	final AsyncCallback callback;
	final Dialog dialog;

	FetchRegionsCallback(FetchRegionsTask owner, Dialog dialog, AsyncCallback callback ) {
		this.owner = owner;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
		// Dismissed before any check, so the loading dialog closes even when the reply is
		// rejected.
		dialog.dismiss();
		TradeResponse2 response = (TradeResponse2) aResponse;
		CryptoPacket tPack = response.getTradePack();
		boolean connected = CryptoPacket.checkConnected(tPack, owner.activity);
		if (!connected) {
			return;
		}
		TradePacket regPackage = TradePacket.fromPayload(tPack.getPayload());

		if (!regPackage.isSuccess()) {
			// Only a toast is shown here; the callback receives neither a result nor an error.
			DialogToast.showToast("读取营业部列表失败！", (Context) owner.activity);
		} else {
			String regionText = regPackage.getValue(0, "1208");
			callback.onResult(Functions.normalize(regionText));
		}
	}

	@Override
	public void handleTimeout(NetRequest aRequest) {
		dialog.dismiss();
		callback.handleTimeout(aRequest);
	}

	@Override
	public void netException(NetRequest aRequest, Exception aException) {
		dialog.dismiss();
		callback.netException(aRequest, aException);
	}
}
