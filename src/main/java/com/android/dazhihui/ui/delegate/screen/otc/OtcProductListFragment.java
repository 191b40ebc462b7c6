/*
 * Configures an inherited query table from the category and filter passed in the arguments.
 * Categories 12702, 12704, 12706 and 12708 get reverse sorting, option mode, extra request fields,
 * a refresh each time the screen is shown and a range type. Any other category runs in future
 * mode, and its request is left as built. Every resume or show reapplies the app's current view
 * mode.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.os.Bundle;

import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

/**
 * 
 * <p>
 * 场外查询类界面
 * </p>
 */
public class OtcProductListFragment extends TradeQueryScreen {

	@Override
	public void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			category = args.getInt("category", 0);
			sortField = args.getString("filter");
			args.getString("title", "");
		}
	}

	@Override
	public void onSetup() {
		if (category == 12702 || category == 12704 || category == 12708
				|| category == 12706) {
			sortOrder = "reverse_sort";
		}
	}

	@Override
	public void onSetupViews() {
		if (category == 12702 || category == 12704 || category == 12708
				|| category == 12706) {
			isOptionMode = true;
		} else {
			isFutureMode = true;
		}
	}

	@Override
	public void onAdapterReady(QueryListAdapter adapter) {
		super.onAdapterReady(adapter);
		adapter.setShowIcons(true);
		adapter.setQueryType(8);
	}

	@Override
	public TradePacket finishRequest(TradePacket tradePack) {
		// All four categories ask for 10000 rows under 1277 and set 2315 to 2; only 12702 and
		// 12706 also send 1214 as 0.
		if (category == 12702) {
			tradePack.put("1214", "0");
			tradePack.put("1277", "10000");
			tradePack.put("2315", "2");
		} else if (category == 12704) {
			tradePack.put("2315", "2");
			tradePack.put("1277", "10000");
		} else if (category == 12706) {
			tradePack.put("1214", "0");
			tradePack.put("2315", "2");
			tradePack.put("1277", "10000");
		} else if (category == 12708) {
			tradePack.put("2315", "2");
			tradePack.put("1277", "10000");
		}
		return tradePack;
	}

	@Override
	public void onResume() {
		super.onResume();
		onScreenSelected(com.android.dazhihui.AppConfig.getInstance().getViewMode());
	}

	@Override
	public void show() {
		super.show();
		// Returns before refreshing when the view has not been created yet, so no refresh or
		// view-mode change happens without a view.
		if (rootView == null) {
			return;
		}
		if (category == 12702 || category == 12704 || category == 12708
				|| category == 12706) {
			refreshData();
		}
		onScreenSelected(com.android.dazhihui.AppConfig.getInstance().getViewMode());
	}

	@Override
	public QueryConfig createConfig(QueryConfig config) {
		if (category == 12702 || category == 12704) {
			config.rangeType = 2;
		} else if (category == 12706 || category == 12708) {
			config.rangeType = 16;
		}
		// Under flag 8661, the range choices become three labelled ranges with offsets -6, -15 and
		// -30.
		if (AppConfig.getFlag() == 8661) {
			setRangeLabels("近一周", "近半月", "近一月", -6, -15, -30);
		}
		return config;
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 tableRow, int position, String[] nums,
			String[] contents) {
		showDetailPopup(tableRow, position, nums, contents);
	}

}
