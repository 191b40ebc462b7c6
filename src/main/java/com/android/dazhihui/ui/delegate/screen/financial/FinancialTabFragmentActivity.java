/*
 * Hosts a tabbed query screen whose tabs depend on its title, building a fragment for the selected
 * tab. initContentViews fills titles from one of four string arrays chosen by matching title, and
 * leaves titles untouched if it is already set. createFragment then maps titles[selectedIndex] to
 * an EntrustCancelScreen that carries a category code. The fields title, titles, resources and
 * selectedIndex are used here but not declared in this class.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class FinancialTabFragmentActivity extends TradeBaseNewFragmentActivity {

	/**
	 * 如果在Activity内需要初始化，则重写此方法
	 */
	@Override
	protected void initContentViews() {
		// If title matches none of the four resources, titles stays null and createFragment
		// returns null for every tab.
		if (titles == null) {
			if (title.equals(resources.getString(R.string.Financial_DRCX))) {
				titles = resources
						.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
			} else if (title.equals(resources
					.getString(R.string.Financial_LSCX))) {
				titles = resources
						.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
			} else if (title.equals(resources
					.getString(R.string.TradeQueryMenu_CJCX))) {
				titles = resources
						.getStringArray(R.array.TradeQueryMenu_CJCX_Menu);
			} else if (title.equals(resources
					.getString(R.string.TradeQueryMenu_WTCX))) {
				titles = resources
						.getStringArray(R.array.TradeQueryMenu_WTCX_Menu);
			}
		}
	}

	// 创建fragment
	@Override
	public ScreenFragment createFragment(int position) {
		// Stays null when the selected tab label matches none of the four branches below.
		ScreenFragment fragment = null;
		// 数据为空或者长度为0
		if (titles == null || titles.length == 0) {
			return null;
		} else {
			// 当日成交
			if (titles[selectedIndex].equals(resources
					.getString(R.string.TradeQueryMenu_DRCJ))) {
				// All four branches build the same screen type and differ only in "category"; for
				// example the same-day deal tab gets 12624, the id_Mark FinancialSearchMenu uses
				// for that query.
				fragment = new EntrustCancelScreen();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 12624);
				fragment.setArguments(bundle);
				// 当日委托
			} else if (titles[selectedIndex].equals(resources
					.getString(R.string.TradeQueryMenu_DRWT))) {
				fragment = new EntrustCancelScreen();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 12614);
				fragment.setArguments(bundle);
				// 历史成交
			} else if (titles[selectedIndex].equals(resources
					.getString(R.string.TradeQueryMenu_LSCJ))) {
				fragment = new EntrustCancelScreen();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 12626);
				fragment.setArguments(bundle);
				// 历史委托
			} else if (titles[selectedIndex].equals(resources
					.getString(R.string.TradeQueryMenu_LSWT))) {
				fragment = new EntrustCancelScreen();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 12618);
				fragment.setArguments(bundle);
			}
		}
		return fragment;
	}
}
