/*
 * On the news tab's search button, it opens SearchStockScreen from the fragment.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.view.View;

/** 资讯页签的搜索键：打开股票搜索 */
public class SearchClickListener implements View.OnClickListener {
	private final NewsListRight fragment;

	public SearchClickListener(NewsListRight fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Once the fragment is detached, getActivity is null and the tap is ignored instead of
		// building an intent without a context.
		if (fragment.getActivity() != null) {
			fragment.startActivity(new Intent(fragment.getActivity(), SearchStockScreen.class));
		}
	}
}
