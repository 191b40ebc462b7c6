/*
 * Sets up the tab titles for one menu entry and builds a list fragment for the selected tab; the
 * history tab differs from the current tab only by a History_Mark flag.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class CashBaoTabFragmentActivity extends TradeBaseNewFragmentActivity {

	@Override
	protected void initContentViews() {
		// Titles are set only when the menu name matches; otherwise titles stays null and
		// createFragment returns null.
		if (titles == null) {

			if (markName.equals(resources
					.getString(R.string.CashBaoMenu_XJBWTCX)))
				titles = resources
						.getStringArray(R.array.CashBaoQueryMenu_WTCX_Menu);
		}

	}

	@Override
	public ScreenFragment createFragment(int index) {
		if (titles == null) {
			return null;
		}
		CashBaoAppointScreen mFragment = null;
		Bundle args = null;
		// The fragment is chosen by selectedIndex rather than the index argument, and a title that
		// matches neither tab returns null.
		if (titles[selectedIndex]
				.equals(resources.getString(R.string.CashBaoMenu_XJBDRWTCX))) {
			mFragment =new CashBaoAppointScreen();
			args = new Bundle();
			args.putInt("category",12454);
			args.putString("title", titles[selectedIndex]);
			mFragment.setArguments(args);
		}else if(titles[selectedIndex]
				.equals(resources.getString(R.string.CashBaoMenu_XJBLSWTCX))){
			mFragment =new CashBaoAppointScreen();
			args = new Bundle();
			args.putInt("category",12454);
			args.putString("title", titles[selectedIndex]);
			args.putBoolean("History_Mark", true);
			mFragment.setArguments(args);
		}
		return mFragment;
	}

}
