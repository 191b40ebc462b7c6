/*
 * Tab host for the OTC query menu. The entry name in markName picks one of four title arrays, and
 * the tab title at selectedIndex is mapped to a TradeNormalQueryFragment with a category number.
 * Titles are chosen once, in initContentViews; createFragment reads them afterwards.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

/**
 * <p>功能: OTC模块里的“当日查询”，“历史查询”，“成交查询”，“委托查询”各标签页。
 */
public class OtcTabFragmentActivity extends TradeBaseNewFragmentActivity {

	@Override
	protected void initContentViews() {
		// 只在标签未设置时初始化
		if (this.titles == null) {
			// If markName matches none of the four names, titles stays null and createFragment
			// returns null for every tab.
			if (this.markName.equals(this.resources
					.getString(R.string.TradeQueryMenu_DRCX))) { // 当日查询
				this.titles = this.resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
			}
			else if (this.markName.equals(this.resources
					.getString(R.string.TradeQueryMenu_LSCX))) { // 历史查询
				this.titles = this.resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
			}
			else if (this.markName.equals(this.resources
					.getString(R.string.TradeQueryMenu_CJCX))) { // 成交查询
				this.titles = this.resources.getStringArray(R.array.TradeQueryMenu_CJCX_Menu);
			}
			else if (this.markName.equals(this.resources
					.getString(R.string.TradeQueryMenu_WTCX))) { // 委托查询
				this.titles = this.resources.getStringArray(R.array.TradeQueryMenu_WTCX_Menu);
			}
		}
	}

	@Override
	public ScreenFragment createFragment(int position) {
		TradeNormalQueryFragment fragment = null;
		Bundle args;
		// Only four titles are mapped; any other title at selectedIndex, or a null or empty titles
		// array, yields null. The choice depends on selectedIndex, so it must point at the wanted
		// tab before this is called.
		if (this.titles != null && this.titles.length != 0) {
			if (this.titles[this.selectedIndex].equals(this.resources
					.getString(R.string.TradeQueryMenu_DRCJ))) { // 当日成交
				fragment = new TradeNormalQueryFragment();
				args = new Bundle();
				// Each branch passes markName as name_Mark; only the category differs: 12704,
				// 12702, 12708 or 12706.
				args.putInt("category", 12704);
				args.putString("name_Mark", this.markName);
				fragment.setArguments(args);
			}
			else if (this.titles[this.selectedIndex].equals(this.resources
					.getString(R.string.TradeQueryMenu_DRWT))) { // 当日委托
				fragment = new TradeNormalQueryFragment();
				args = new Bundle();
				args.putInt("category", 12702);
				args.putString("name_Mark", this.markName);
				fragment.setArguments(args);
			}
			else if (this.titles[this.selectedIndex].equals(this.resources
					.getString(R.string.TradeQueryMenu_LSCJ))) { // 历史成交
				fragment = new TradeNormalQueryFragment();
				args = new Bundle();
				args.putInt("category", 12708);
				args.putString("name_Mark", this.markName);
				fragment.setArguments(args);
			}
			else if (this.titles[this.selectedIndex].equals(this.resources
					.getString(R.string.TradeQueryMenu_LSWT))) { // 历史委托
				fragment = new TradeNormalQueryFragment();
				args = new Bundle();
				args.putInt("category", 12706);
				args.putString("name_Mark", this.markName);
				fragment.setArguments(args);
			}
		}
		return fragment;
	}
}
