/*
 * Configures a shared trade query table for several query categories. readArguments reads category
 * and gotoFlag, and the base screen then calls createConfig to pick the date range, finishRequest
 * to add the per-category request fields, and mapCategory to change the category it uses. Tapping
 * a row acts only in two categories: 12730 asks for confirmation and then opens a financing screen
 * for that product code, while 12738 puts the row's values into static fields of
 * CollateralSupplementScreen and finishes the activity.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import java.util.Hashtable;

public class XwrProductFragment extends TradeQueryScreen {
	/**
	 * Read from the "gotoFlag" argument; it changes only the range type chosen for categories
	 * 12730 and 12738.
	 */
	private boolean gotoFlag = false;

	@Override
	public void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			this.category = bundle.getInt("category", 0);
			this.gotoFlag = bundle.getBoolean("gotoFlag", false);
		}
	}

	// 根据查询类别设置日期范围类型
	@Override
	public QueryConfig createConfig(QueryConfig config) {
		// Categories 12730 and 12738 use range type 3 when gotoFlag is set and 2 otherwise; 12736
		// uses type 8 covering offsets -6 through 0; every other category uses type 2.
		switch (this.category) {
		case 12730:
		case 12738:
			if (this.gotoFlag)
				config.rangeType = 3;
			else
				config.rangeType = 2;
			break;
		case 12732:
			config.rangeType = 4;
			break;
		case 12736:
			config.rangeType = 8;
			config.startOffset = -6;
			config.endOffset = 0;
			break;
		default:
			config.rangeType = 2;
			break;
		}

		// When the app flag is 8661, three preset range labels are set, paired in order with the
		// offsets -6, -15 and -30.
		if (AppConfig.getFlag() == 8661) {
			setRangeLabels("近一周", "近半月", "近一月", -6, -15, -30);
		}
		return config;
	}

	@Override
	public TradePacket finishRequest(TradePacket packet) {
		// Adds the request fields for each category, mostly as empty strings; 12736 and 12738 give
		// field "1955" the values "3" and "1". Categories not listed pass the packet through
		// unchanged.
		switch (this.category) {
		case 12730:
			packet.setField("1878", "");
			break;
		case 12732:
			packet.setField("1021", "");
			packet.setField("2427", "");
			packet.setField("2428", "");
			break;
		case 12734:
			packet.setField("1021", "");
			packet.setField("1036", "");
			packet.setField("1878", "");
			break;
		case 12736:
			packet.setField("1021", "");
			packet.setField("1036", "");
			packet.setField("1382", "");
			packet.setField("1966", "");
			packet.setField("1955", "3");
			break;
		case 12738:
			packet.setField("1021", "");
			packet.setField("1036", "");
			packet.setField("1382", "");
			packet.setField("1966", "");
			packet.setField("1022", "");
			packet.setField("1023", "");
			packet.setField("1955", "1");
			break;
		case 12740:
			packet.setField("1021", "");
			packet.setField("1036", "");
			packet.setField("1771", "");
			packet.setField("1022", "");
			packet.setField("1023", "");
			break;
		}
		return packet;
	}

	@Override
	public void show() {
		super.show();
		// tableLayout is null until the base screen builds its view, so nothing is refreshed
		// before then.
		if (this.tableLayout == null)
			return;
		refreshData();
	};

	@Override
	public int mapCategory(int value) {
		// 12736 is always mapped to 12738. For any other category the base method is still called,
		// but its result is discarded and value is returned as given.
		if (this.category == 12736) {
			return 12738;
		}
		super.mapCategory(value);
		return value;
	}

	@Override
	public void onDetailRow(TableLayoutGroup.TableRow2 row, int position,
			String[] values, String[] listData) {
		super.onDetailRow(row, position, values, listData);
		// The base handling runs first; only 12730 and 12738 add an action.
		switch (this.category) {
		case 12730: {
			showEntrustConfirm(position, values, listData);
			break;
		}
		case 12738: {
			finishWithResult(position, values, listData);
			break;
		}
		}
	}

	/**
	 * Builds the confirmation text from the tapped row's columns. The maturity date is the start
	 * date plus the day count, computed by XwrSignHelper.addDaysToDate in yyyyMMdd form.
	 */
	private void showEntrustConfirm(final int index, String[] values,
			String[] listData) {
		Hashtable<String, String> hashtable = this.getRowData(index);
		final String code = hashtable.get("1878");
		String name = hashtable.get("1879");
		String deadline = hashtable.get("1880");
		String startDate = hashtable.get("2432");
		String repayValue = hashtable.get("1683");
		String preRepayValue = hashtable.get("1684");
		StringBuffer messgaeBuffer = new StringBuffer();
		messgaeBuffer.append("产品代码：" + code + "\n");
		messgaeBuffer.append("产品名称：" + name + "\n");
		messgaeBuffer.append("产品天数：" + deadline + "\n");
		messgaeBuffer.append("到期日期："
				+ XwrSignHelper.addDaysToDate(startDate,
						deadline) + "\n");
		messgaeBuffer.append("到期购回利率：" + repayValue + "\n");
		messgaeBuffer.append("提前购回利率：" + preRepayValue + "\n\t\t是否融资？");
		// Only the confirm button has a listener. It opens XwrFragmentActivity with the product
		// code, id_Mark 12770, mark_type 4001 and a resource title. code is final so the listener
		// can capture it.
		promptTrade("委托确认", messgaeBuffer.toString(), "进行融资", "取消",
				new ConfirmDialog.ConfirmListener() {

					@Override
					public void onListener() {
						Bundle bundle = new Bundle();
						bundle.putString("code", code);
						bundle.putInt("id_Mark", 12770);
						bundle.putInt("mark_type", 4001);
						bundle.putString("name_Mark", getResources().getString(
								R.string.XWRMenu_ZYRZ));
						startScreen(XwrFragmentActivity.class, bundle);
					}
				}, null, null);
	}

	/**
	 * Passes the row's protocol number, stock code and seat through static fields of
	 * CollateralSupplementScreen, which keep their values after this activity finishes.
	 */
	private void finishWithResult(int position, String[] values,
			String[] listData) {
		Hashtable<String, String> hashtable = this.getRowData(position);
		CollateralSupplementScreen.pendingProtocolNo = hashtable.get("1771");
		String code = hashtable.get("1878");

		CollateralSupplementScreen.pendingStockCode = hashtable.get("1021");
		CollateralSupplementScreen.pendingSeat = hashtable.get("1800");
		getActivity().finish();
	}
}
