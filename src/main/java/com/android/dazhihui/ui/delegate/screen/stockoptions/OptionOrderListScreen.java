/*
 * Lists option orders for the query category passed in the arguments, and for category 12574 turns
 * a tapped row into a follow-up request. readArguments reads the category and a filter value.
 * createConfig and finishRequest shape the date range and the request fields for each category,
 * and filterRows can narrow the rows that come back. For category 12574, onDetailRow builds a
 * confirmation dialog from the row and stores the row's 1800 value in contractcode. Confirming
 * sends a 12564 request through queryContract, and handleResponse shows its result and reloads the
 * list.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.os.Bundle;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 期权委托单查询
 *
 */
public class OptionOrderListScreen extends TradeQueryScreen {
	/**
	 * Holds the last 12564 request so handleResponse can tell its answer apart from responses that
	 * only the base screen handles.
	 */
	private TradeRequest queryRequest;
	private String contractcode;// 选中行的 1800 字段
	@Override
	public void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The category defaults to 0 when the argument is missing, and 0 matches none of the
			// categories checked in this class.
			category = bundle.getInt("category", 0);
			// sortField keeps the filter argument, which filterRows compares with each response
			// row's 6013 value.
			sortField = bundle.getString("filter");
		}
	}


	@Override
	public void onSetupData() {
		useSecondaryCode = true;
	}

	@Override
	public void onSetup() {
	}

	@Override
	public TradeQueryScreen.QueryConfig createConfig(QueryConfig config) {
		// Categories not listed here keep the config they were passed in unchanged.
		switch (category) {
		case 12572:
			config.rangeType = 2;
			break;
		case 12574:
			config.rangeType = 3;
			break;
		case 12576:
			config.rangeType = 2;
			break;
		case 12588:
		case 12590:
			config.rangeType = 16;
			// Categories 12588 and 12590 get a start offset of -6 and an end offset of 0, the same
			// -6 given to the first range label below.
			config.startOffset = -6;
			config.endOffset = 0;
			break;
		}
		// The three range labels are installed only when the app flag equals 8661, with offsets
		// -6, -15 and -30 paired in order with the labels.
		if (com.android.dazhihui.util.AppConfig.getFlag() == 8661) {
			setRangeLabels("近一周", "近半月", "近一月", -6, -15, -30);
		}
		return config;
	}

	@Override
	public TradePacket finishRequest(TradePacket tp) {
		// 添加请求参数
		switch (category) {
		case 12574:
			tp.put("2285", "");
			tp.put("2287", "");
			tp.put("1026", "");
			tp.put("1042", "");
			break;
		case 12576:
			tp.put("2285", "");
			tp.put("2287", "");
			tp.put("1026", "");
			tp.put("1042", "");
			break;
		case 12572:
			tp.put("1214", "0");
			tp.put("2285", "");
			tp.put("2287", "");
			tp.put("1026", "");
			tp.put("1042", "");
			break;
		}
		return tp;
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// The base class handles every response first, and only the answer to queryRequest is
		// handled here.
		super.handleResponse(request, response);
		CryptoPacket tradePack = ((TradeResponse2) response).getTradePack();
		if (request == queryRequest) {
			TradePacket tPack = TradePacket.parse(tradePack.getPayload());
			if (tPack.isSuccess()) {
				// On success the first row's 1208 value is shown, and the list is reloaded so it
				// reflects the request.
				showMessage(tPack.getValue(0, "1208"));
				refreshData();
			} else {
				showMessage(tPack.getErrorMessage());
			}
		} 
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// 获得页面模式
		viewMode = AppConfig.getInstance().getViewMode();
		// Category 12574 always uses ViewMode.NEW whatever the global view mode is, and show makes
		// the same choice.
		if (category == 12574) {
			viewMode = ViewMode.NEW;
		}
		// 选择当前显示模式
		onScreenSelected(viewMode);
	}

	@Override
	public void show() {
		super.show();
		// Without a table there is nothing to refresh or switch modes on, so show stops after the
		// base class.
		if (tableLayout == null) {
			return;
		}
		refreshData();

		// 获得页面模式
		viewMode = AppConfig.getInstance().getViewMode();
		if (category == 12574) {
			viewMode = ViewMode.NEW;
		}
		// 选择当前显示模式
		onScreenSelected(viewMode);

	}
	
	/**
	 * 以选中行的 1800 字段发送 12564 请求
	 * @param parms 选中行的数据
	 */
	public void queryContract(Hashtable<String, String> parms){
		// Nothing is sent unless the user is logged in and showRowDetail has stored a 1800 value.
		if (!TradeUtils.isLoggedIn()){
			return;
		}
		if (contractcode == null){
			return;
		}
		TradePacket tradePacket = TradeUtils.createPacket("12564");
		tradePacket.put("1800",contractcode);
		CryptoPacket[] pack = new CryptoPacket[1];
		pack[0] = new CryptoPacket(tradePacket.toBytes());
		queryRequest = new TradeRequest(pack);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}
	
	@Override
	public void onDetailRow(TableLayoutGroup.TableRow2 row, int position, String[] titles, String[] ids) {
		super.onDetailRow(row, position, titles, ids);
		// Category 12574 gets the confirmation dialog that can send a request, and the others get
		// the base detail popup.
		if (category != 12574) {
			showDetailPopup(row, position, titles, ids);
		} else {
			showRowDetail(position, titles, ids);
		}
	}
	
	private void showRowDetail(int position, String[] titles, String[] ids) {
		Hashtable<String, String> data = getRowData(position);
		DialogModel model = DialogModel.create();
		for (int i = 0; i < ids.length; i++) {
			// contractcode is overwritten only when the columns include 1800, so otherwise it
			// keeps the value from an earlier row.
			if (ids[i].equals("1800")) {
				contractcode = data.get("1800");
			}
			// A missing value is shown as an empty string and is not passed to formatValue.
			String value = data.get(ids[i]) == null ? "" : TradeUtils.formatValue(ids[i], data.get(ids[i]));
			model.add(titles[i] + ":", value);
		}

		showConfirmDialog(model.getTableList(), data);
	}
	
	private void showConfirmDialog(ArrayList<String[]> tableData, final Hashtable<String, String> parms) {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(getString(R.string.ifwantcancel));
		dialog.setListData(tableData);
		// Confirming sends the 12564 request for the stored contractcode, and cancel closes the
		// dialog with no listener.
		dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
			
			@Override
			public void onListener() {
				queryContract(parms);

			}
		});
		dialog.setCancelButton(getString(R.string.cancel), null);
		dialog.showIn(getActivity());
	}
	/**
	 * 特定券商的 12692 页面中，只保留 6013 字段与传入过滤值相同的行。
	 * @param tableData 表格行
	 * @param tp 应答数据
	 * @return 过滤后的行
	 */
	@Override
	public List<TableLayoutGroup.TableRow2> filterRows(List<TableLayoutGroup.TableRow2> tableData, TradePacket tp) {
		// Other brokers and categories get their rows back as they came.
		if (com.android.dazhihui.util.AppConfig.isSpecialBroker() && category == 12692) {
			List<TableLayoutGroup.TableRow2> finalList = new ArrayList<TableLayoutGroup.TableRow2>();
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < tp.getCount() ; i++) {
				// Collects the response row indices whose 6013 value matches. For example,
				// sortField "A" against the values B, A, C, A gives indices 1 and 3.
				if (sortField.equals(tp.getValue(i, "6013"))) {
					list.add(i);
				}
			}
			// With no match, the table shows the no-record background and an empty list is
			// returned.
			if (list.isEmpty()) {
				tableLayout.setBackgroundResource(R.drawable.norecord);
			} else {
				// Table row i is taken as response row i, and the outer loop walks tableData in
				// order, so indices 1 and 3 keep rows 1 and 3 in their original order.
				for (int i = 0; i < tableData.size(); i++) {
					for (int j = 0; j < list.size(); j++) {
						if (list.get(j) == i) {
							finalList.add(tableData.get(i));
						}
					}
				}
			}
			return finalList;
		} 
		
		return tableData;
	}
	
	
}
