/*
 * Hosts the stock-option trade screens and creates the fragment that matches a screen id, from
 * 4097 to 4100. Each fragment gets this activity's category through the shared fragmentArgs
 * bundle.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class StockOptionsQuiryNew extends TradeBaseFragmentActivity {
	@Override
	public ScreenFragment createFragment(int i) {
		TableListScreen fragment = null;
		switch (i) {
			case 4097:
				fragment = new OptionOrderListScreen();
				fragmentArgs.putInt("category", this.category);
				break;
			case 4098:
				fragment = new WarrantOrderScreen();
				fragmentArgs.putInt("category", this.category);
				break;
			case 4099:
				fragment = new StockSearchScreen();
				fragmentArgs.putInt("category", this.category);
				break;
			case 4100:
				fragment = new HoldPositionScreen();
				fragmentArgs.putInt("category", this.category);
				break;
		}
		// Every handled id puts the same category, so the fragments differ only by class.
		fragment.setArguments(fragmentArgs);
		return fragment;
	}
}
