/*
 * Hosts the new-share screens as child fragments under a row of three title tabs. Each child is
 * created on first use and kept in the child FragmentManager, tagged with its tab index. A tap
 * maps the tapped tab's text to an index. showTab then stops and hides the previous child, adds or
 * shows the new one, restarts its requests and recolours the tab titles. A static pending index,
 * set from elsewhere through setPendingTab, switches to that tab on the next resume when the user
 * is logged in; otherwise a resume only restarts the current child's requests.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockBatchScreen;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.R;

/**
 * 新股申购Fragment
 */
public class NewStockFragmentMain extends DelegateFragment {

	/**
	 * 顶部tab项标题
	 */
	private String[] menuTitles;
	/**
	 * 上一次显示的tab index，用于决定切换动画方向
	 */
	private int lastTabIndex;
	/**
	 * 顶部选中tab index
	 */
	int selectedTab = 0;
	/**
	 * 顶部tab按钮的view数组
	 */
	TextView[] tabViews;
	/**
	 * 当前显示的子碎片
	 */
	private BaseFragment currentFragment;
	/**
	 * Child fragment manager, set in initDefaultTab; while it is null, showTab only updates
	 * selectedTab and the tab titles.
	 */
	private FragmentManager fragmentManager;
	/**
	 * 视图刚创建时为true，跳过下一次onResume()中的刷新
	 */
	private boolean skipResume = false;
	/**
	 * 挂起某个tab，再次进入展示时跳转
	 */
	private static int pendingTabIndex = -1;

	/**
	 * Must run after bindTabViews, because showTab reaches updateTabTitles, which writes to
	 * tabViews; without a matching flag the first tab shown is index 0.
	 */
	private void initDefaultTab() {
		fragmentManager = getChildFragmentManager();
		// 这两个版本默认打开批量申购页
		if (AppConfig.getFlag() == 8617
				|| AppConfig.getFlag() == 8682) {
			selectedTab = 5;
		}
		showTab(selectedTab, false);
	}

	private void bindTabClicks() {
		TabClickListener tabListener = new TabClickListener(this);
		// One listener serves all three tabs and tells them apart by their text, not by the view.
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setOnClickListener(tabListener);
		}
	}

	/**
	 * 找FM中的对应子碎片，没有则进行对应的创建
	 *
	 * @param index
	 *            tab按钮项的序号，第N项
	 */
	private BaseFragment findOrCreateFragment(FragmentManager manager, int index) {
		// The tag is the index as decimal text, the same tag add() uses in showTab, so tab 5 is
		// found again under "5" and reused instead of rebuilt.
		String tag = "" + index;
		BaseFragment fragment = (BaseFragment) manager.findFragmentByTag(tag);
		if (fragment == null) {
			// createFragment returns null for indexes 4, 6 and any unknown index, and showTab then
			// fails when it calls isAdded() on the result.
			fragment = createFragment(index);
		}
		return fragment;
	}

	private void showTab(int index, boolean animated) {
		selectedTab = index;
		updateTabTitles();
		BaseFragment previousFragment = currentFragment;
		if (fragmentManager != null) {
			BaseFragment basefragment = findOrCreateFragment(fragmentManager, index);
			currentFragment = basefragment;

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (animated) {
				// The direction comes from the previous index: going from tab 5 to tab 1 (5 > 1)
				// slides right, going from 0 to 5 slides left, and equal indexes also slide left.
				if (lastTabIndex > index) {
					fragmentTransaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
				} else {
					fragmentTransaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
				}
			}
			if (previousFragment != null) {
				// The previous child's requests are stopped before it is hidden in the same
				// transaction as the new child's add or show.
				previousFragment.stopRequests();

				fragmentTransaction.hide(previousFragment);
			}
			// isAdded() decides between a first add into trade_content and showing an existing instance;
			// adding twice would stack duplicates.
			if (!basefragment.isAdded()) {
				fragmentTransaction.add(R.id.trade_content, basefragment, "" + index);
			} else {
				fragmentTransaction.show(basefragment);
			}
			// Recorded here so the next call can pick its slide direction.
			lastTabIndex = index;

			// The child is told to resume before commit(), so it gets the call while its add or
			// show is still pending.
			if (currentFragment != null) {
				currentFragment.resumeAutoRequest();
			}
			fragmentTransaction.commit();
		}
	}

	private void bindTabViews(View view) {
		// Only three tab views exist, so only menuTitles[0..2] are ever shown; higher indexes are
		// reached through the pending index or the default flags.
		tabViews = new TextView[3];
		tabViews[0] = (TextView) view.findViewById(R.id.tv_xgsg);
		tabViews[1] = (TextView) view.findViewById(R.id.tv_zqcx);
		tabViews[2] = (TextView) view.findViewById(R.id.tv_zqfq);

	}

	/**
	 * Text matching none of the titles leaves selectedTab unchanged, and the click then shows the
	 * current tab again.
	 */
	private void selectTabByTitle(TextView tv) {
		String text = tv.getText().toString();
		if (text.equals(getResources().getString(R.string.NewStockMenu_XGSG))) {
			if (selectedTab != 0) {
				selectedTab = 0;

			}
		} else if (text.equals(getResources().getString(R.string.NewStockMenu_ZQCX))) {
			if (selectedTab != 1) {
				selectedTab = 1;

			}
		} else if (text.equals(getResources().getString(R.string.NewStockMenu_PHCX))) {
			if (selectedTab != 2) {
				selectedTab = 2;
			}
		} else if (text.equals(getResources().getString(R.string.NewStockMenu_ZQFQ))) {
			if (selectedTab != 3) {
				selectedTab = 3;
			}
		} else if (text.equals(getResources().getString(R.string.NewStockMenu_RGXX))) {
			if (selectedTab != 4) {
				selectedTab = 4;
			}
		} else if (text.equals(getResources().getString(R.string.NewStockMenu_PLSG))) {
			if (selectedTab != 5) {
				selectedTab = 5;
			}
		} else if (text.equals(getResources().getString(R.string.NewStockMenu_YXJ))) {
			if (selectedTab != 6) {
				selectedTab = 6;
			}
		} else if (text.equals(getResources().getString(R.string.NewStockMenu_Other))) {
			if (selectedTab != 7) {
				selectedTab = 7;
			}
		} else if (text.equals(getResources().getString(R.string.NewStockMenu_PSQYCX))) {
			if (selectedTab != 8) {
				selectedTab = 8;
			}
		}
	}

	/**
	 * 设置下个可见的tab index
	 */
	public static void setPendingTab(int index) {
		// Static, so a value set before this fragment exists is still seen; it is reset to -1 only
		// when a resume switches to it.
		pendingTabIndex = index;
	}

	/**
	 * Returns the first match, or -1 when the title is absent, in which case updateTabTitles
	 * leaves every tab's text and colour as it was.
	 */
	private int indexOfMenuTitle(String title) {
		for (int i = 0; i < menuTitles.length; i++) {
			if (title.equals(menuTitles[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * tradeType 0 picks the first function id of each pair and any other value picks the second;
	 * tabs 5 and 7 take no id.
	 */
	private BaseFragment createFragment(int index) {
		BaseFragment fragment = null;
		switch (index) {
		case 0:
			if (TradeUtils.tradeType == 0) {
				fragment = new NewStockEntrust(12924);
			} else {
				fragment = new NewStockEntrust(12938);
			}
			break;
		case 1:
			if (TradeUtils.tradeType == 0) {
				fragment = new NewStockQueryFragment(12024);
			} else {
				fragment = new NewStockQueryFragment(12522);
			}
			break;
		case 2:
			if (TradeUtils.tradeType == 0) {
				fragment = new NewStockQueryFragment(11148);
			} else {
				fragment = new NewStockQueryFragment(12510);
			}
			break;
		case 3:
      if (TradeUtils.tradeType == 0) {
        fragment = new NewStockGiveup(12924);
    	} else {
    		fragment = new NewStockGiveup(12938);
    	}
			break;
		case 5:
			fragment = new NewStockBatchScreen();
			break;
		case 7:
			fragment = new NewStockMenuFragment();
			break;
    case 8:
      if (TradeUtils.tradeType == 0) {
        fragment = new NewStockQueryFragment(12556);
      } else {
        fragment = new NewStockQueryFragment(12558);
      }
      break;
		default:
			break;
		}
		return fragment;
	}

	/**
	 * 获取tab按钮上的文字
	 *
	 * @param index
	 *            选中tab的index
	 */
	private String getMenuTitle(int index) {
		// Any index outside 0..8 keeps this first title.
		String text = getResources().getString(R.string.NewStockMenu_XGSG);
		switch (index) {
		case 0:
			text = getResources().getString(R.string.NewStockMenu_XGSG);
			break;
		case 1:
			text = getResources().getString(R.string.NewStockMenu_ZQCX);
			break;
		case 2:
			text = getResources().getString(R.string.NewStockMenu_PHCX);
			break;
		case 3:
			text = getResources().getString(R.string.NewStockMenu_ZQFQ);
			break;
		case 4:
			text = getResources().getString(R.string.NewStockMenu_RGXX);
			break;
		case 5:
			text = getResources().getString(R.string.NewStockMenu_PLSG);
			break;
		case 6:
			text = getResources().getString(R.string.NewStockMenu_YXJ);
			break;
		case 7:
			text = getResources().getString(R.string.NewStockMenu_Other);
			break;
    case 8:
      text = getResources().getString(R.string.NewStockMenu_PSQYCX);
      break;
		}
		return text;
	}

	public BaseFragment getCurrentFragment() {
		return currentFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.trade_newstock_layout,
				container, false);

		// bindTabViews must come before the click binding and before initDefaultTab, since both
		// read tabViews.
		bindTabViews(inflate);
		bindTabClicks();

		// 初始化窗口
		initDefaultTab();
		// Set after initDefaultTab so that the first onResume() after creation does not resume the child
		// a second time.
		skipResume = true;
		return inflate;
	}

	public void updateTabTitles() {
		if (TradeUtils.tradeType == 0) {
			// A tradeType other than 0 or 1 keeps the titles loaded earlier.
			menuTitles = getResources().getStringArray(R.array.TradeNewStockMenu);
		} else if (TradeUtils.tradeType == 1) {
			menuTitles = getResources().getStringArray(R.array.MarginNewStockMenu);
		}

		// The selected tab's title is looked up in the menu array and its position is highlighted:
		// selectedTab 1 gives the ZQCX title, and if that is menuTitles[1] the second tab turns
		// blue. A title at position 3 or beyond sets the texts but highlights no tab.
		int selectedIndex = indexOfMenuTitle(getMenuTitle(selectedTab));
		if (selectedIndex != -1) {
			for (int i = 0; i < tabViews.length; i++) {
				// menuTitles needs at least three entries here.
				tabViews[i].setText(menuTitles[i]);
				tabViews[i].setTextColor(Color.BLACK);
				if (selectedIndex == i) {
					tabViews[i].setTextColor(0xff3572f1);
				}
			}
		}
	}

	@Override
	public void resumeAutoRequest() {
		super.resumeAutoRequest();
		if (currentFragment != null) {
			if (TradeUtils.isLoggedIn()) {
				// A pending index equal to the current tab is neither shown nor cleared, so it
				// stays set; pending 5 with tab 0 shown switches to tab 5 and then clears to -1.
				if (pendingTabIndex != -1 && pendingTabIndex != selectedTab) {
					showTab(pendingTabIndex, false);
					pendingTabIndex = -1;
				} else {
					currentFragment.resumeAutoRequest();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment does not refresh; skipResume suppresses
		// the refresh only on the first onResume() after onCreateView.
		if (!isHidden() && !skipResume) {
			if (currentFragment != null) {
				if (TradeUtils.isLoggedIn()) {
					if (pendingTabIndex != -1 && pendingTabIndex != selectedTab) {
						showTab(pendingTabIndex, false);
						pendingTabIndex = -1;
					} else {
						currentFragment.resumeAutoRequest();
					}

				}
			}
		}
		// Cleared on every resume, so only the first resume after onCreateView is skipped.
		skipResume = false;
	}

	/** 点顶部页签：按页签文字定出序号后切过去（带切换动画）。 */
	static class TabClickListener implements View.OnClickListener {
		private final NewStockFragmentMain fragment;

		TabClickListener(NewStockFragmentMain fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// selectTabByTitle must run first, because showTab reads the selectedTab it sets.
			fragment.selectTabByTitle((TextView) v);
			fragment.showTab(fragment.selectedTab, true);
		}
	}


}
