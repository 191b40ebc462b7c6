/*
 * Fund order cancellation screen built on a query fragment. The query is limited to today, and
 * each filled row opens a confirmation dialog listing its titled fields. Confirming builds a
 * cancel packet from the row's FundDetailVo and sends it. handleResponse picks out that reply by
 * reference, shows its result, and refreshes the list on success.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.text.TextUtils;

import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.screen.fundnew.l.FundDetailVo;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

/**
 * 基金撤单
 */
public class RevokeFundActivity extends FundQueryFragment {

	/**
	 * Keeps the latest cancel request so handleResponse can tell its reply apart from other
	 * replies by reference. Each new cancel replaces it.
	 */
	private TradeRequest revokeRequest;

	@Override
	public TradePacket prepareRequest(TradePacket pack) {
		// Start and end fields both get the current date, so the query covers today only.
		pack.set("1022", TradeUtils.getCurrentDate());
		pack.set("1023",  TradeUtils.getCurrentDate());
		pack.set("1214", "1");
		return pack;
	}

	public void handleResponse(NetRequest request, NetResponse response) {
		// The parent handles its own replies first. The cast below assumes every response here is
		// a TradeResponse2.
		super.handleResponse(request, response);
		CryptoPacket result = ((TradeResponse2) response).getPacket();
		if (request == revokeRequest) {
			TradePacket pack = TradePacket.parse(result.getPayload());
			if (pack.isSuccess()) {
				// On success, field 1208 of the first row is shown and the list is reloaded.
				String curTime = Functions.nonNull(pack.getString(0, "1208"));
				showMessage(curTime);
				refresh();
			} else {
				showMessage(pack.getMessage());
			}
		}
	}

	@Override
	public void onRowFilled(final FundDetailVo vo, DataRow row,String[] title,String[] tID) {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("撤单提示");
		DialogModel model = DialogModel.create();
		String code = null;
		Hashtable<String, String> values = row.getValues();
		// title and tID are parallel arrays, read up to title.length. Values that are blank after
		// trimming show as "--".
		for(int i = 0;i != title.length; ++i) {
			code =	!TextUtils.isEmpty(Functions.nonNull(values.get(tID[i])).trim()) ?
				TradeUtils.formatValue(tID[i], values.get(tID[i])):"--";
			model.add(title[i], code);
		}
		dialog.setListData(model.getTableList());
		dialog.setContentText("是否确定撤单?");
		dialog.setCancelable(true);
		dialog.setButtonMode(2);
		dialog.setConfirmButton("撤单", new ConfirmDialog.ConfirmListener() {

			@Override
			public void onListener() {
				// Uses the vo captured from the row that opened the dialog.
				sendRevokeRequest(vo);
			}
		});
		dialog.setCancelButton("取消", null);
		dialog.showIn(getActivity());
	}

	public void sendRevokeRequest(FundDetailVo vo) {
		// Returns silently, with no message, when not logged in.
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		String mkt = Functions.nonNull(vo.id);
		String scode = Functions.nonNull(vo.hint);
		String entrustNO = Functions.nonNull(vo.type);
		String N_KHH = Functions.nonNull(vo.desc);
		TradePacket pack = TradeUtils.createPacket("11902");
		pack.set("1090", mkt);
		pack.set("1092", "0");
		pack.set("1042", scode);
		pack.set("1038", entrustNO);
		pack.set("1800", N_KHH);
		CryptoPacket[] reqArr = { new CryptoPacket(pack.toBytes()) };
		revokeRequest = new TradeRequest(reqArr);
		// Registered before sending so the reply reaches handleResponse.
		registRequestListener(revokeRequest);
		sendRequest(revokeRequest, true);
	}
}
