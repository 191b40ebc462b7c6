/*
 * Query screen for the day's OTC entrustments that lets the user cancel a listed order. For
 * categories 12698 and 12714, tapping a row or list item builds a confirmation dialog from that
 * row's fields and stores its 1800 value. Confirming sends a 12700 or 12716 packet; the reply
 * shows its message, and on success the list reloads. Every query packet built by the base class
 * gets 2315 set to "2". The list also reloads when the screen is shown or when the trading account
 * changes.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * <pre>
 *   功能：OTC模块中“当日委托”的撤单页面。
 * </pre>
 */
public class OtcRevokeFragment extends TradeQueryScreen {


	/** 撤单请求中提交的1800字段 */
	private String contractNo;

	/** 当日委托的撤单请求 */
	private TradeRequest revokeRequest;

	/**
	 * Called on each query packet before it is sent; it adds the 2315 field and returns the same
	 * packet.
	 */
	@Override
	public TradePacket finishRequest(TradePacket tp) {
		tp.setString("2315", "2");
		return tp;
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse responsePacket) {
		// The base class handles the query replies. This override acts only on the revoke reply,
		// matched by identity, so a reply to an earlier revoke request is ignored.
		super.handleResponse(request, responsePacket);

		CryptoPacket crypto2 = ((TradeResponse2) responsePacket).getTradePack();
		boolean logoned = CryptoPacket.checkConnected(crypto2, getContext());
		if (!logoned) {
			return;
		}

		if (request == this.revokeRequest) {
			TradePacket tradePacket = TradePacket.parse(crypto2.getPayload());
			// 当日委托：撤单的返回结果
			if (tradePacket.isSuccess()) {
				String txt_wttk = tradePacket.getString(0, "1208"); // 委托提示
				showMessage(txt_wttk);
				this.refreshData(); // 重新刷新一下撤单页
			}
			else {
				showMessage(tradePacket.getMessage());
			}

		}

	}


	@Override
	public void onResume() {
		super.onResume();
		// Checking the account on resume reloads the list if the user switched accounts while this
		// screen was not in front.
		this.updateAccount(TradeUtils.getAccount());
	}

	@Override
	public void show() {
		super.show();

		// show can run before the fragment's view exists. In that case nothing is refreshed and
		// the account is not recorded.
		if (this.getView() == null) {
			return;
		}
		this.refreshData(); // 重新刷新一下撤单页

		this.updateAccount(TradeUtils.getAccount());
	}

	/** 当前交易账号；换了账号时重新查询撤单页 */
	private String account;

	/**
	 * Records the current account and reloads only when a previously recorded account differs; the
	 * first call just records it. Example: A then A gives no reload, and A then B reloads once. A
	 * null current value after a recorded account also reloads.
	 */
	private void updateAccount(String current) {
		if (this.account != null && !this.account.equals(current)) {
			this.refreshData();
		}
		this.account = current;
	}

	/**
	 * 买入撤单交易
	 */
	private void revokeBuy() {
		if(!TradeUtils.isLoggedIn()) { // 如果不是登录状态
			return;
		}
		TradePacket tp = TradeUtils.createPacket("12700");
		tp.setString("1800", this.contractNo == null ? "" : this.contractNo);

		tp.setString("2315", "2");

		CryptoPacket[] loginSend = new CryptoPacket[1];
		loginSend[0] = new CryptoPacket(tp.getBytes());

		this.revokeRequest = new TradeRequest(loginSend);
		this.registRequestListener(this.revokeRequest);
		sendRequest(this.revokeRequest, true);
	}

	/**
	 * 卖出撤单交易
	 */
	private void revokeSell() {
		// Same packet shape as revokeBuy, under function number 12716.
		TradePacket tp = TradeUtils.createPacket("12716");
		tp.setString("1800", this.contractNo == null ? "" : this.contractNo);

		tp.setString("2315", "2");

		CryptoPacket[] loginSend = new CryptoPacket[1];
		loginSend[0] = new CryptoPacket(tp.getBytes());

		this.revokeRequest = new TradeRequest(loginSend);
		this.registRequestListener(this.revokeRequest);
		sendRequest(this.revokeRequest, true);
	}


	/** 点击表格行的处理 */
	@Override
	public void onDetailRow(TableLayoutGroup.TableRow2 row, int index, String[] labels, String[] values) {
		super.onDetailRow(row, index, labels, values);
		// Only the two revoke-capable categories open the dialog; other categories get just the
		// base row handling.
		if(category == 12698 || category == 12714) {
			// 当日委托、预约委托，点击行后弹出撤单确认框
			Hashtable<String, String> rowData = this.getRowData(index);
			this.showRevokeDetail(rowData, labels, values);
		}
	}

	/**
	 * 查询配置
	 */
	@Override
	public QueryConfig createConfig(QueryConfig config) {
		// When AppConfig.getFlag() returns 8661, the range choices become one week, half a month
		// and one month, with day offsets -6, -15 and -30.
		config.rangeType = 3;
		if (com.android.dazhihui.util.AppConfig.getFlag() == 8661) {
			this.setRangeLabels("近一周", "近半月", "近一月",
					-6,
					-15,
					-30);
		}
		return config;
	}

	@Override
	public void onAdapterReady(QueryListAdapter adapter) {
		super.onAdapterReady(adapter);
		adapter.setHighlightEnabled(true);
		switch (category) {
		case 12698:
		case 12714:
			// A tap on an entry opens the same revoke dialog as a row tap.
			adapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener() {
				@Override
				public void onItemClick(DataRow data, String[] labels, String[] values) {
					// The item's DataRow is copied into a Hashtable, so showRevokeDetail reads the
					// same field keys as it does for a table row tap.
					showRevokeDetail(new Hashtable<String, String>(data.toMap()), labels, values);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * OTC当日委托的表格点击事件，弹出撤单的确认框
	 *
	 * @param dataMap 行数据
	 * @param labels
	 * @param values
	 */
	private void showRevokeDetail(Hashtable<String, String> dataMap, String[] labels, String[] values) {
		// Each field is read by key from the row map and passed through nullToEmpty before it goes
		// into the dialog table.
		String date = Functions.nullToEmpty(dataMap.get("1039")); // 委托时间
		String code = Functions.nullToEmpty(dataMap.get("6002")); // 证券代码
		String name = Functions.nullToEmpty(dataMap.get("2363")); // 证券名称
		String amount = Functions.nullToEmpty(dataMap.get("1040"));
		String remainNum = Functions.nullToEmpty(dataMap.get("1041"));
		String contractNo = Functions.nullToEmpty(dataMap.get("1042")); // 合同号
		String buySellTxt = Functions.nullToEmpty(dataMap.get("1027")); // 买卖说明

		DialogModel model = DialogModel.create();
		model.add("合同号:", contractNo);
		model.add("委托时间:", date);
		model.add("证券代码:", code);
		model.add("证券名称:", name);
		model.add("买卖说明:", buySellTxt);
		model.add("委托价格:", remainNum);
		model.add("委托数量:", amount);
		ArrayList<String[]> tableList = model.getTableList();
		// The full map is passed on because the revoke sends the 1800 field, not the 1042 contract
		// number shown in the dialog.
		this.showRevokeConfirm(tableList, dataMap);
	}

	/**
	 * 点击后的确认弹框
	 * @param tableList 表格
	 * @param dataMap 数据，取其中的1800字段
	 */
	private void showRevokeConfirm(final ArrayList<String[]> tableList, final Hashtable<String, String> dataMap) {
		// Stored before the dialog opens, so confirming sends the value from the last tapped row.
		// Cancelling clears it. A missing 1800 key leaves it null, and the revoke methods then
		// send an empty string.
		this.contractNo = dataMap.get("1800");
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("您确认撤单么？");
		dialog.setListData(tableList);
		dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				// 不同类别的查询，撤单的接口不一样
				switch (category) {
				case 12698:
					revokeBuy(); // OTC买入撤单的请求
					break;
				case 12714:
					revokeSell(); // OTC卖出撤单的请求
					break;
				default:
					break;
				}
			}
		});

		dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				contractNo = null;
			}
		});
		dialog.showIn(getActivity());
	}
}
