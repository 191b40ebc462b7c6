/*
 * Chooses the DRCX or LSCX menu titles from markName, then gives each tab a MarginContractScreen
 * whose category code depends on the title at selectedIndex. initContentViews has to run first,
 * because createFragment returns null while titles is null or empty. The special_flag and
 * CHOICE_TYPE booleans are forwarded from the activity's arguments and default to false when
 * absent.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

/**
 * 融资融券 查询
 */
public class MarginTabFragmentActivity extends TradeBaseNewFragmentActivity {

	@Override
	protected void initContentViews() {
		// Titles are chosen only when none were supplied; if markName matches neither the
		// daily nor the history query menu, titles stays null and createFragment returns null for
		// every tab.
		if (titles == null) {
			if (markName.equals(resources
					.getString(R.string.MarginCommonQueryMenu_DRCX))) {
				titles = resources.getStringArray(R.array.MarginQueryMenu_DRCX_Menu);
			} else if (markName.equals(resources
					.getString(R.string.MarginCommonQueryMenu_LSCX))) {
				titles = resources.getStringArray(R.array.MarginQueryMenu_LSCX_Menu);
			}
		}
	}

	@Override
	public ScreenFragment createFragment(int position) {
		if (titles == null || titles.length == 0) {
			return null;
		}
		// A title that matches none of the four menus still gets a fragment, just with an empty
		// bundle.
		ScreenFragment fragment = new MarginContractScreen();
		Bundle bundle = new Bundle();
		// The category is keyed on titles[selectedIndex], not on position: DRCJ maps to 12142,
		// DRWT to 12138, LSCJ to 12146 and LSWT to 12144.
		if (this.titles[this.selectedIndex]
				.equals(getString(R.string.MarginCommonQueryMenu_DRCJ))) {
			bundle.putInt("category", 12142);
			// Without activity arguments the bundle carries only the category, and both flags are
			// left unset.
			if (arguments != null) {
				bundle.putBoolean("special_flag",
						arguments.getBoolean("special_flag", false));
				bundle.putBoolean("CHOICE_TYPE",
						arguments.getBoolean("CHOICE_TYPE", false));
			}
		} else if (this.titles[this.selectedIndex]
				.equals(getString(R.string.MarginCommonQueryMenu_DRWT))) {
			bundle.putInt("category", 12138);
			if (arguments != null) {
				bundle.putBoolean("special_flag",
						arguments.getBoolean("special_flag", false));
				bundle.putBoolean("CHOICE_TYPE",
						arguments.getBoolean("CHOICE_TYPE", false));
			}
		} else if (this.titles[this.selectedIndex]
				.equals(getString(R.string.MarginCommonQueryMenu_LSCJ))) {
			bundle.putInt("category", 12146);
			if (arguments != null) {
				bundle.putBoolean("special_flag",
						arguments.getBoolean("special_flag", false));
				bundle.putBoolean("CHOICE_TYPE",
						arguments.getBoolean("CHOICE_TYPE", false));
			}
		} else if (this.titles[this.selectedIndex]
				.equals(getString(R.string.MarginCommonQueryMenu_LSWT))) {
			bundle.putInt("category", 12144);
			if (arguments != null) {
				bundle.putBoolean("special_flag",
						arguments.getBoolean("special_flag", false));
				bundle.putBoolean("CHOICE_TYPE",
						arguments.getBoolean("CHOICE_TYPE", false));
			}
		}
		fragment.setArguments(bundle);
		return fragment;
	}
}
