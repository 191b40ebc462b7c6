/*
 * Hosts fund query screens as fragments chosen by a numeric type. Types 16, 20, 22 and 24 build a
 * FundQueryFragment, and 17, 21, 23 and 25 build a FundCancelScreen. Together they form four pairs
 * split into today (16/17, 22/23) and history (20/21, 24/25). The header tabs move between today
 * and history while keeping the same side of the pair. The header's right button switches between
 * the two members of a pair and saves the view mode in AppConfig. createFragment records the type
 * in currentTab, and the tab handler, the toggle and the right image all read that value.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.fund.FundCancelScreen;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.Arrays;

public class FundNewFragmentActivity extends TradeBaseFragmentActivity
		implements DzhHeader.CheckedChangeListener {
	/**
	 * Type of the fragment last built by createFragment. It stays 0 until the first fragment is
	 * made, and in that state neither the toggle nor the tab switch does anything.
	 */
	int currentTab;
	private String[] queryMenuItems;

	@Override
	protected void setupHeader() {
		header.setOnCheckedChangeListener(this);
		header.checkTab(0, -1);
	}

	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the screen and tag 3 (the right button) switches between the pair.
		int i = (Integer) v.getTag();
		if (i == 0) {
			finish();
		} else if (i == 3) {
			toggleView();
		}
		return false;
	}

	/**
	 * These values are public so other code can set them. They are copied into the arguments only
	 * when a history fragment (20, 21, 24 or 25) is built.
	 */
	public int fundTabPosition = 0;
	public String queryStartDate = "";
	public String queryEndDate = "";

	/**
	 * 点击标题栏右侧按钮后，切换到列表or卡片
	 */
	private void toggleView() {
		// Example: on type 16, a press shows 17 and stores view mode 0. A second press returns to
		// 16 and stores mode 1. Any type outside the pairs, such as 1, is ignored.
		if (currentTab == 16) {
			showFragment(17);
			AppConfig.getInstance().setViewMode(0);
		} else if (currentTab == 17) {
			showFragment(16);
			AppConfig.getInstance().setViewMode(1);
		} else if (currentTab == 20) {
			showFragment(21);
			AppConfig.getInstance().setViewMode(0);
		} else if (currentTab == 21) {
			showFragment(20);
			AppConfig.getInstance().setViewMode(1);
		} else if (currentTab == 22) {
			showFragment(23);
			AppConfig.getInstance().setViewMode(0);
		} else if (currentTab == 23) {
			showFragment(22);
			AppConfig.getInstance().setViewMode(1);
		} else if (currentTab == 24) {
			showFragment(25);
			AppConfig.getInstance().setViewMode(0);
		} else if (currentTab == 25) {
			showFragment(24);
			AppConfig.getInstance().setViewMode(1);
		}
	}

	private void updateRightImage() {
		// FundQueryFragment types show the list image, and every other type, including 0 and 1,
		// shows the card image.
		if (currentTab != 16
				&& currentTab != 20
				&& currentTab != 22
				&& currentTab != 24) {

			Drawable drawable = getResources()
					.getDrawable(R.drawable.card);
			header.setRightImage(drawable);
		} else {
			Resources resources = getResources();
			Drawable rightDrawable = resources
					.getDrawable(R.drawable.list);
			header.setRightImage(rightDrawable);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, int pos, boolean ischecked) {
		// Switching to history maps 16→20, 17→21, 22→24 and 23→25. If a history type is already
		// shown, it returns early, so no fragment is rebuilt.
		if (pos == 1 && ischecked) { // 历史
			if (currentTab == 20 || currentTab == 21
					|| currentTab == 24
					|| currentTab == 25) {
				return;
			}
			if (currentTab == 16) {
				showFragment(20);
			} else if (currentTab == 17) {
				showFragment(21);
			} else if (currentTab == 22) {
				showFragment(24);
			} else if (currentTab == 23) {
				showFragment(25);
			}

		} else if (pos == 0 && ischecked) { // 当日
			// The reverse mapping for the today tab; it returns early when a today type is already
			// shown.
			if (currentTab == 16
					|| currentTab == 17
					|| currentTab == 22
					|| currentTab == 23) {
				return;
			}
			if (currentTab == 20) {
				showFragment(16);
			} else if (currentTab == 21) {
				showFragment(17);
			} else if (currentTab == 24) {
				showFragment(22);
			} else if (currentTab == 25) {
				showFragment(23);
			}
		}
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		// Categories 1 and 5 get a header with the list image on the right and this class as
		// listener. Other categories use the base header.
		if (category == 1
				|| category == 5) {
			config.style = 8392;
			config.title = title;
			Resources resources = getResources();
			Drawable rightDrawable = resources
					.getDrawable(R.drawable.list);
			config.rightImage = rightDrawable;
			config.listener = this;
		} else {
			super.createTitleObj(context, config);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public ScreenFragment createFragment(int fragmentType) {
		DelegateFragment fragment = null;
		// Each case picks the fragment class and the category code it is given. The history cases
		// also pass the saved tab position and date range.
		switch (fragmentType) {
		case 1: {
			fragment = new FundCancelScreen();
			args.putInt("category", category);
			break;
		}
		case 16: { // 当日查询
			fragment = new FundQueryFragment();
			args.putInt("category", 1);
			args.putBoolean("isHistoryQuery", false);
			args.putBoolean("isTodayQuery", true);
			break;
		}
		case 17: {
			fragment = new FundCancelScreen();
			args.putInt("category", 3);
			break;
		}
		case 20: { // 历史查询
			fragment = new FundQueryFragment();
			args.putInt("category", 11908);
			args.putBoolean("isHistoryQuery", true);
			args.putInt("fundtabposition", fundTabPosition);
			args.putString("query_sdate", queryStartDate);
			args.putString("query_edate", queryEndDate);
			break;
		}
		case 21: {
			fragment = new FundCancelScreen();
			args.putInt("category", 4);
			args.putInt("fundtabposition", fundTabPosition);
			args.putString("query_sdate", queryStartDate);
			args.putString("query_edate", queryEndDate);
			break;
		}
		case 22: {
			fragment = new FundQueryFragment();
			args.putInt("category", 5);
			args.putBoolean("isHistoryQuery", false);
			break;
		}
		case 23: {
			fragment = new FundCancelScreen();
			args.putInt("category", 6);
			break;
		}
		case 24: {
			fragment = new FundQueryFragment();
			args.putInt("category", 11912);
			args.putBoolean("isHistoryQuery", true);
			args.putInt("fundtabposition", fundTabPosition);
			args.putString("query_sdate", queryStartDate);
			args.putString("query_edate", queryEndDate);
			break;
		}
		case 25: {
			fragment = new FundCancelScreen();
			args.putInt("category", 7);
			args.putInt("fundtabposition", fundTabPosition);
			args.putString("query_sdate", queryStartDate);
			args.putString("query_edate", queryEndDate);
			break;
		}
		default:
			break;
		}
		// currentTab is set only once the fragment exists, so the right image and later toggles
		// use the new type.
		fragment.setArguments(args);
		currentTab = fragmentType;
		updateRightImage();
		return fragment;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initHeader() {
		// Category 1 builds the tabs from the today query labels and category 5 from the history
		// labels. Any other category falls back to the base header.
		if (this.category == 1) {
			Resources res = getResources();
			queryMenuItems = res.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
			header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
			header.createWithTabs(this, this, Arrays.asList(queryMenuItems));
		} else if (this.category == 5) {
			Resources res = getResources();
			queryMenuItems = res.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
			header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
			header.createWithTabs(this, this, Arrays.asList(queryMenuItems));
		} else {
			super.initHeader();
		}

	}
}
