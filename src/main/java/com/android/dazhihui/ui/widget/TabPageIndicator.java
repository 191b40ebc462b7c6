/*
 * Builds one TextView tab per ViewPager page inside a horizontally scrolling row, each tab being
 * the screen width divided by the display number. It registers itself as the pager's page-change
 * listener. When a page is selected, it restyles the tabs, scrolls the selected tab toward the
 * center and forwards the event to an optional outside listener. Labels live in each tab's tag, so
 * refreshTheme can rebuild the text with a badge suffix without asking the adapter again.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 的页签条：每页一个页签（标题取自 adapter 的 getPageTitle），一屏显示
 * setTabDisplayNumber 个；点页签翻到该页，点当前页签回调 OnTabReselectedListener；
 * 页签可带角标（1 红点，2 热，3 新）。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	private static final int COLOR_NORMAL = 0xff666666;
	private static final int COLOR_SELECTED = 0xff3d7ddd;

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageListener;
	private OnTabReselectedListener reselectedListener;
	/**
	 * Tabs per screen width; the setter keeps it positive, and notifyDataSetChanged divides by it.
	 */
	private int displayNumber = 4;
	private boolean changeSelectedTextSize = true;
	private boolean scrollSmooth = true;
	private int selectedIndex;
	/**
	 * Badge type per tab index; entries survive notifyDataSetChanged and stay on whichever tab
	 * later has that index.
	 */
	private final SparseIntArray badges = new SparseIntArray();

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTabDisplayNumber(int number) {
		if (number > 0) {
			displayNumber = number;
		}
	}

	/** 点页签翻页时是否平滑滚动 */
	public void setViewPagerScrollSmooth(boolean smooth) {
		scrollSmooth = smooth;
	}

	public void setChangeSelectedTextSize(boolean change) {
		changeSelectedTextSize = change;
	}

	public void setViewPager(ViewPager pager) {
		if (viewPager == pager) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		viewPager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		reselectedListener = listener;
	}

	/** 按 adapter 重建页签 */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Example: a 1080-pixel-wide display with displayNumber 4 gives 270-pixel tabs; with more
		// pages the row is wider than the screen and scrolls.
		int width = getResources().getDisplayMetrics().widthPixels / displayNumber;
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			// The raw title goes into the tag, and refreshTheme sets the shown text by appending
			// the badge mark.
			tab.setTag(title == null ? "" : title.toString());
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked at click time, so a tap on the page already showing reports a
					// reselect instead of paging.
					if (viewPager.getCurrentItem() == index) {
						if (reselectedListener != null) {
							reselectedListener.onTabReselected(index);
						}
					} else {
						viewPager.setCurrentItem(index, scrollSmooth);
					}
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
		}
		if (viewPager != null) {
			selectedIndex = viewPager.getCurrentItem();
		}
		refreshTheme();
	}

	public void setCurrentItem(int item) {
		if (viewPager == null) {
			return;
		}
		viewPager.setCurrentItem(item);
		selectedIndex = item;
		refreshTheme();
	}

	/** 页签 index 显示角标 type（1 红点，2 热，3 新） */
	public void setTabBadge(int index, int type) {
		badges.put(index, type);
		refreshTheme();
	}

	public void clearTabBadge(int index) {
		badges.delete(index);
		refreshTheme();
	}

	/** 重画各页签的文字、颜色与角标 */
	public void refreshTheme() {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			int badge = badges.get(i, 0);
			// Type 1 appends a dot, 2 the character 热, 3 the character 新; any other value,
			// including the default 0, appends nothing.
			String mark = badge == 1 ? "●" : badge == 2 ? "热" : badge == 3 ? "新" : "";
			tab.setText(tab.getTag() + mark);
			boolean selected = i == selectedIndex;
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected && changeSelectedTextSize ? 17 : 15);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectedIndex = position;
		refreshTheme();
		View tab = tabLayout.getChildAt(position);
		if (tab != null) {
			// Centers the tab. Example: tab left 810, width 270, strip width 1080 gives 810 - 405
			// = 405, and HorizontalScrollView clamps targets outside its range.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}
}
