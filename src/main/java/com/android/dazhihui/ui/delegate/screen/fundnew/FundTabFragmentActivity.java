/*
 * Picks the tab titles for a fund trade query screen from its title, and for the selected tab
 * creates a FundQueryFragment with a category number in its arguments. initContentViews must fill
 * titles before createFragment runs, or createFragment returns null.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class FundTabFragmentActivity extends TradeBaseNewFragmentActivity {
	@Override
	protected void initContentViews() {
		// Titles already set are kept; a title matching neither resource leaves titles null.
		if (titles == null) {
			if (title.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) {
				titles = resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
			} else if (title.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) {
				titles = resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
			}
		}
	}

	@Override
	public ScreenFragment createFragment(int position) {
		FundQueryFragment fragment = null;
		if (titles != null && titles.length != 0) {

			// The choice follows titles[selectedIndex], not the position argument; each match sets
			// a different category, and no match returns null.
			if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {
					fragment = new FundQueryFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 5);
				fragment.setArguments(bundle);
			} else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {
				fragment = new FundQueryFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 1);
				fragment.setArguments(bundle);
			}else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {
				fragment = new FundQueryFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 11912);
				fragment.setArguments(bundle);
			}else if (titles[selectedIndex].equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {
				fragment = new FundQueryFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 11908);
				fragment.setArguments(bundle);
			}
		}

		return fragment;
	}
}
