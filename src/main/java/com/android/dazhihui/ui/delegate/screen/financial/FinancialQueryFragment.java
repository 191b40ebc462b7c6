/*
 * A query table for a family of trade function ids that adjusts both the screen parameters and the
 * outgoing request for each id. For function 12616, tapping a row opens a confirm dialog that
 * shows the row's order fields. On confirm, the dialog sends a 12608 cancel request built from
 * that row's 1800 field. handleResponse tells this cancel reply apart by comparing its identity
 * with the stored queryRequest. It then shows the result message and reloads the table on success,
 * or shows the error text otherwise.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.annotation.SuppressLint;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.QueryParams;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.R;

import java.util.Hashtable;

public class FinancialQueryFragment extends TradeNormalQueryFragment {

	@SuppressLint("ValidFragment")
	public FinancialQueryFragment(int pageId) {
		super(pageId);
	}

	public FinancialQueryFragment() {
		super();
	}
	@Override
	public QueryParams resolveScreenParams(QueryParams params) {
		// Only the listed ids change params, and any other id reaches the superclass unchanged.
		// For example, 12610 sets type 2, and 12616 sets type 3.
		switch (this.functionId) {
		case 12614:
		case 12610:
		case 12624:
			params.type = 2;
			break;
		case 12618:
		case 12620:
		case 12626:
			params.type = 1;
			// For 12618, 12620 and 12626 the type is 1 and the range runs from start -30 to end 0
			// before the superclass resolves it.
			params.start = -30;
			params.end = 0;
			break;
		case 12616:
			params.type = 3;
			break;
		
		}
		return super.resolveScreenParams(params);
	}

	@Override
	public TradePacket decorateRequest(TradePacket request) {
		// Every request carries 2315=2. The switch adds 1026=2 for five ids, and adds 1214=0 plus
		// 1026=2 for 12616. Any other id, including 12610, is sent with 2315 alone.
		request.setParam("2315", "2");

		switch (this.functionId) {
			case 12618:
			case 12620:
			case 12624:
			case 12626:
			case 12614:
				request.setParam("1026", "2");
				break;
			case 12616:
				request.setParam("1214", "0").setParam("1026", "2");
				break;

			}
		return request;
	}

    @Override
	public void onRowClicked(QueryTable table, int row, String[] key,
			String[] value) {
		super.onRowClicked(table, row, key, value);
		// Superclass row handling always runs first, and only function 12616 goes on to the cancel
		// detail.
		switch (this.functionId) {
		case 12616:
			showOrderDetail(row, key, value);
			break;
		}
	}

	/**
	 * Holds the most recent cancel request so that handleResponse can recognise its reply by
	 * reference; each new cancel replaces it.
	 */
	private TradeRequest queryRequest;
	
	/**
	 * 显示可撤单明细
	 */
	private void showOrderDetail(int row, String[] key, String[] value) {
		// This row Hashtable is passed on unchanged to the dialog listener and then to
		// sendCancelRequest, so the cancel uses the values of the row that was tapped.
		Hashtable<String, String> data = getRowData(row);
		StringBuffer msg = new StringBuffer();
		// Each field is passed through Functions.format before display; Hashtable.get gives null
		// for a key the row lacks.
		String time = Functions.format(data.get("1039"));
		String code = Functions.format(data.get("6002"));
		String name = Functions.format(data.get("2363"));
		String amount = Functions.format(data.get("1040"));
		String price = Functions.format(data.get("1041"));
		String contract = Functions.format(data.get("1042"));
		String desp = Functions.format(data.get("1027"));
		msg.append("合同号：" + contract).append("\n委托时间：" + time).append("\n证券代码：" + code)
				.append("\n证券名称：" + name).append("\n买卖说明：" + desp)
				.append("\n委托价格：" + price).append("\n委托数量：" + amount);
		showConfirmDialog(msg.toString(), data);
	}

	/**
	 * 显示确认撤单对话框
	 */
	private void showConfirmDialog(String msg, Hashtable<String, String> data) {

		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(getString(R.string.ifwantcancel));
		dialog.setContentText(msg);

		dialog.setConfirmButton(getString(R.string.confirm),
				new CancelConfirmListener(this, data));
		dialog.setCancelButton(getString(R.string.cancel), null);
		dialog.showIn(getActivity());
	}

	/**
	 * 发送撤单请求
	 */
	private void sendCancelRequest(Hashtable<String, String> data) {
		// The request wraps the packet in a single CryptoPacket and registers the listener before
		// sending, so the reply is routed back into handleResponse.
		TradePacket request = TradeUtils
				.createPacket("12608");

		request.setParam("1800",
				Functions.format(data.get("1800")))
				.setParam("2315", "2");
		CryptoPacket[] packets = new CryptoPacket[] { new CryptoPacket(
				request.build()) };
		queryRequest = new TradeRequest(
				packets);
		registRequestListener(queryRequest);
		this.sendRequestWithDialog(queryRequest, true);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// Assumes every response delivered here is a TradeResponse2, including replies to the
		// table's own queries, which the superclass has already handled above.
		TradeResponse2 packet = (TradeResponse2) response;
		CryptoPacket req = packet.getPacket();
		if (request == queryRequest) {
			TradePacket treq = TradePacket.parse(req.getPayload());
			if (treq.isSuccess()) {
				// On success, shows field 1208 from the first result row, then reloads the query
				// so the table reflects the cancellation.
				String msg = treq.getValue(0, "1208");
				this.showMessage(msg);
				// 重新加载可撤单
				reload();
			} else {
				showMessage(treq.getErrorMessage());
			}
		}
	}

	/** 确认撤单：以该行的委托编号发撤单请求 */
	static class CancelConfirmListener implements ConfirmDialog.ConfirmListener {
		/**
		 * Keeps the fragment and the tapped row's data until the user confirms, so the cancel is
		 * sent for that row even if the table changes in the meantime.
		 */
		private final FinancialQueryFragment fragment;
		private final Hashtable<String, String> data;

		CancelConfirmListener(FinancialQueryFragment fragment, Hashtable<String, String> data) {
			this.fragment = fragment;
			this.data = data;
		}

		@Override
		public void onListener() {
			fragment.sendCancelRequest(data);
		}
	}
}
