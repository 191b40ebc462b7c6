/*
 * Checks whether the logged-in user has signed an offer-repurchase agreement and opens the
 * matching screen. start keeps the caller's context, sends one trade request and shows the
 * activity's loading dialog. The response, timeout and network-error callbacks dismiss that dialog
 * and drop the context. A reply opens a screen only if it belongs to the request stored in the
 * request field. It opens the main offer-repurchase screen when any item in field "1326" is
 * flagged, and otherwise the agreement-sign screen.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.Functions;

public class OfferRepurchaseAgreementChecker implements ResponseListener {
	private Context context;
	/**
	 * Latest request sent; responses are compared to it by identity, so a reply to an earlier
	 * request opens no screen.
	 */
	private TradeRequest request = null;
	
	/**
	 * Holder idiom: INSTANCE is built the first time getInstance touches this class, and JVM class
	 * initialisation makes that creation happen once.
	 */
	private static class SingletonHolder {
		private static final OfferRepurchaseAgreementChecker INSTANCE = new OfferRepurchaseAgreementChecker();
	}

	private OfferRepurchaseAgreementChecker() {
	}

	public static OfferRepurchaseAgreementChecker getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private void requestCheck() {
		// Not logged in means nothing is sent, so no callback will arrive to dismiss the dialog or
		// clear the context.
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket packet = TradeUtils.createPacket(String.valueOf(12376));
		packet.setField("1026", "3");
		CryptoPacket[] cryptoPackets = { new CryptoPacket(packet.getBytes()) };
		request = new TradeRequest(cryptoPackets);
		// Routing the reply to this singleton is what lets handleResponse, handleTimeout and
		// netException run.
		request.setListener(this);
		NetworkManager.getInstance().sendRequest(request);
	}

	private void showLoading() {
		// Only a BaseActivity owns a loading dialog; any other context shows nothing. The
		// instanceof test alone already rejects null.
		if (context != null && context instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) context;
			Dialog dialog = baseActivity.getLoadingDialog();
			// Showing only when hidden keeps repeated start calls from stacking show calls on the
			// same dialog.
			if (!dialog.isShowing()) {
				dialog.setCancelable(true);
				dialog.show();
			}
		}
	}

	private void dismissLoading() {
		if (context != null && context instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) context;
			Dialog dialog = baseActivity.getLoadingDialog();
			dialog.setCancelable(true);
			dialog.dismiss();
		}
	}
	/**
	 * Keeps the caller's context until the request ends; responses, timeouts and network errors
	 * clear it.
	 */
	public void start(Context context) {
		this.context = context;
		requestCheck();
		showLoading();
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		dismissLoading();
		// Takes a local copy before the field may be cleared, so the rest of this method can still
		// use the caller's context.
		Context context = this.context;
		// Clears the context only for the latest request; a stale reply leaves it in place for the
		// request still pending.
		if (request == this.request) {
			this.context = null;
		}
		// 请求返回
		CryptoPacket cryptoPacket = ((TradeResponse2) response).getPacket();
		if (CryptoPacket.checkConnected(cryptoPacket, context)) {
			TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
			if (request == this.request) {
				if (!tradePacket.isSuccess()) {
					Toast.makeText(context, tradePacket.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					int count = tradePacket.getRowCount();
					// With zero rows neither screen is opened.
					if (count > 0) {
						String configStr = Functions.nonNull(tradePacket.getString(0, "1326"));
						// Example: "a,b,1|c,d,0" splits into "a,b,1" and "c,d,0". The first item's
						// third part is "1", so the main screen opens and the loop stops there.
						String[] configs = configStr.split("\\|");
						for (String item : configs) {
							String[] itemConfig = item.split(",");
							// Items with fewer than three comma parts are skipped, not treated as
							// errors.
							if (itemConfig.length >= 3 && "1".equals(itemConfig[2])) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("name_Mark", context.getString(R.string.TradeMenu_OfferRepurchase));
								intent.setClass(context, OfferRepurchaseMain.class);
								intent.putExtras(bundle);
								context.startActivity(intent);
								return;
							}
						}
						//没有已签署协议的项
						Intent intent = new Intent(context, OfferRepurchaseAgreementSign.class);
						context.startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		dismissLoading();
		context = null;
	}

	@Override
	public void netException(NetRequest request, Exception exception) {
		dismissLoading();
		context = null;
	}
}
