/*
 * Forwards page selection in the news tab to NewsListRight.onPageEvent. The scroll callbacks are
 * left empty because only the final selected position matters.
 */
package com.android.dazhihui.ui.screen.stock;

import androidx.viewpager.widget.ViewPager;

/** 资讯页签翻页：交给 NewsListRight.onPageEvent（统计所到栏目、同步页签） */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
	private final NewsListRight fragment;

	public PageChangeListener(NewsListRight fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Called once for each settled selection; dragging that returns to the same page does not
		// reach here.
		fragment.onPageEvent(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
