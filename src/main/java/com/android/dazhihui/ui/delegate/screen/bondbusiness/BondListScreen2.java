/*
 * A trade query screen whose category comes from the "category" argument and defaults to 0, with a
 * fixed range type.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;

import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

public class BondListScreen2 extends TradeQueryScreen {

	@Override
	public void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			category = bundle.getInt("category", 0);
		}
	}

	@Override
	public QueryConfig createConfig(QueryConfig config) {
		// The range type is 2 for any category.
		if (category != 4) {
			config.rangeType = 2;
		} else {
			config.rangeType = 2;
		}
		return config;
	}

	@Override
	public void onDetailRow(
			TableLayoutGroup.TableRow2 row,
			int position, String[] hexeys, String[] values) {
		super.onDetailRow(row, position, hexeys, values);
	}

	/**
	 * The request packet is returned unchanged, adding no fields.
	 */
	@Override
	public TradePacket finishRequest(TradePacket message) {
		return message;
	}

}
