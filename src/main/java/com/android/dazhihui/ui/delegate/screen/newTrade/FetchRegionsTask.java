/*
 * Deferred task that, when run, shows a loading dialog and sends trade packet "10004". The packet
 * carries fixed values plus the terminal info, and goes out through the NetworkManager singleton.
 * The reply goes to FetchRegionsCallback, which closes that dialog and completes the callback. The
 * callback also uses the activity for its connection check and toasts.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.app.Activity;
import android.app.Dialog;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.trade.config.DialogToast;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.base.protocol.async.AsyncCallback;
import com.android.dazhihui.trade.base.protocol.async.AsyncTask2;

class FetchRegionsTask implements AsyncTask2.DeferredTask {
	final Activity activity;

	FetchRegionsTask(RegionRepository outer, Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run( AsyncCallback callback ) {
		// Created before sending so the callback can dismiss it on every outcome.
		final Dialog dialog = DialogToast.showLoading(activity);
		TradePacket tpack = new TradePacket("10004");
		tpack.setValue("1205", "13");
		tpack.setValue("1208", "0");
		String query = TradeUtils.getTerminalInfo();
		tpack.setValue("1750", query);
		CryptoPacket[] cryptoPack = new CryptoPacket[] { new CryptoPacket(
				tpack.encode()) };
		final BaseRequest request = new TradeRequest(cryptoPack);
		// Set before sendRequest so no reply can arrive without a listener.
		request.setListener(new FetchRegionsCallback(this, dialog, callback));
		NetworkManager.getInstance().sendRequest(request);
	}

}
