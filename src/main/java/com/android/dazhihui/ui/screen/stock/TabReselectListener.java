/*
 * Refreshes the current page of the given NewsListRight when the already selected tab is tapped
 * again; the tab position is ignored.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.widget.TabPageIndicator;

/** 再点当前资讯栏目：刷新该页 */
public class TabReselectListener implements TabPageIndicator.OnTabReselectedListener {
	private final NewsListRight fragment;

	public TabReselectListener(NewsListRight fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTabReselected(int position) {
		fragment.refreshCurrentPage();
	}
}
