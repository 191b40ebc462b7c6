/*
 * Tailors a generic trade query screen to bank-transfer queries by category code. It sets the date
 * range, adds one request field, and for one category enables coloured rows with an extra column.
 * Tapped rows open a detail popup, and the view mode is read again whenever the screen resumes or
 * is shown.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

public class BankQueryFragment extends TradeQueryScreen {

	@Override
	public QueryConfig createConfig(QueryConfig config) {
		// Category 12096 gets rangeType 16 running from startOffset -6 to endOffset 0. Categories
		// 12098 and 12092 get rangeType 2. Any other category returns the config unchanged.
		switch (category) {
		case 12096:
			config.rangeType = 16;
			config.startOffset = -6;
			config.endOffset = 0;
			break;
		case 12098:
			config.rangeType = 2;
			break;
		case 12092:
			config.rangeType = 2;
			break;
		}
		// Only under flag 8661 are the range choices replaced by three labels. These pair
		// positionally with the offsets -6, -15 and -30.
		if (com.android.dazhihui.util.AppConfig.getFlag() == 8661) {
			setRangeLabels("近一周", "近半月", "近一月", -6, -15, -30);
		}
		return config;
	}

	@Override
	public TradePacket finishRequest(TradePacket packet) {
		// Field "1028" is sent as int 9 for 12096 and as an empty string for 12098. Other
		// categories pass the packet through untouched.
		switch (category) {
		case 12096:
			packet.setInt("1028", 9);
			break;
		case 12098:
			packet.setString("1028", "");
			break;
		}
		return packet;
	}

	@Override
	public void onAdapterReady(QueryListAdapter adapter) {
		// The adapter is configured before super.onAdapterReady receives it, and only for 12098.
		// Colouring is switched on and key "1046" is set as the extra key.
		if (category == 12098) {
			adapter.setColorEnabled(true);
			adapter.setExtraKey("1046");
		}
		super.onAdapterReady(adapter);
	}

	@Override
	public void onDetailRow(TableLayoutGroup.TableRow2 row, int pos, String[] titles, String[] extra) {
		showDetailPopup(row, pos, titles, extra);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view mode is taken again on each resume and show, since another screen may have
		// changed it in between.
		onScreenSelected(this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode());
	}

	@Override
	public void show() {
		super.show();
		onScreenSelected(this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode());
	}

}
