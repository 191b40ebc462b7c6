/*
 * Builds the pages of the news tab, one per column of NewsListRight, choosing the fragment type
 * for each from its URL and type. It also tracks which page is primary. setPrimaryItem records the
 * change, and finishUpdate then notifies the pages: the old page gets onFragmentChanged(true) and
 * the new one onFragmentChanged(false).
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.dazhihui.push.NewsRequest;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 资讯页签的各页，一栏一页（NewsListRight 的 navigationNames / navigationTypes / linkUrls）：
 * 栏目无地址时为资讯流 NewsListFragment2（类型 1 为个性化资讯，其余为资讯）；地址是 .json 的为
 * 该地址的新闻列表 NewsListFragment；其余地址（及类型 5 的投顾页）以 BrowserFragment 打开。
 * 当前页变了，旧页收到 onFragmentChanged(true)，新页收到 onFragmentChanged(false)。
 */
public class NewsPagerAdapter extends FragmentPagerAdapter {
	private final NewsListRight owner;
	private Fragment currentFragment;
	/**
	 * Holds the page that was primary before the first change in the current update pass.
	 */
	private Fragment previousFragment;
	/**
	 * Set by setPrimaryItem and cleared in finishUpdate, so the notifications go out once per
	 * pass.
	 */
	private boolean changed;

	public NewsPagerAdapter(NewsListRight owner, FragmentManager fm) {
		// With this behaviour the pager uses setUserVisibleHint on its pages instead of limiting
		// their lifecycle state.
		super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return owner.navigationNames == null ? 0 : owner.navigationNames.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return owner.navigationNames.get(position);
	}

	@Override
	public Fragment getItem(int position) {
		// The three lists are read by the same index, so NewsListRight must keep them the same
		// length and order.
		String name = owner.navigationNames.get(position);
		String url = owner.linkUrls.get(position);
		int type = owner.navigationTypes.get(position);
		if (TextUtils.isEmpty(url)) {
			return NewsListFragment2.newInstance(name, true,
					type == 1 ? NewsRequest.MODE_PERSONALIZED : NewsRequest.MODE_NEWS);
		}
		// For example, a URL ending in ".json" with type 3 gives a native list, but the same URL
		// with type 5 opens in the browser.
		if (type != 5 && url.endsWith(".json")) {
			return NewsListFragment.newInstance(type, url, name, true, false);
		}
		Bundle args = new Bundle();
		args.putString("nexturl", url);
		args.putString("names", name);
		// The browser's own title bar is hidden because the tab strip already shows the column
		// name.
		BrowserFragment browser = (BrowserFragment) BrowserFragment.newInstance(args);
		browser.setTitleVisible(false);
		return browser;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// setPrimaryItem can be called several times in one pass. The changed flag keeps
		// previousFragment pointing at the page from before the first change, not at one that was
		// primary only briefly.
		if (object != currentFragment) {
			if (!changed) {
				previousFragment = currentFragment;
			}
			currentFragment = (Fragment) object;
			changed = true;
		}
	}

	/** 新页在这一轮更新提交后才建好，故切换的通知放在这里发 */
	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		if (changed) {
			changed = false;
			// If the pass switched away and back to the same page, the page is not told it was
			// left.
			if (previousFragment instanceof BaseFragment && previousFragment != currentFragment) {
				((BaseFragment) previousFragment).onFragmentChanged(true);
			}
			if (currentFragment instanceof BaseFragment) {
				((BaseFragment) currentFragment).onFragmentChanged(false);
			}
		}
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	/** 资讯页签回到前台：当前页重新开始其自动请求 */
	public void resumePages() {
		// Only a page that is still attached is resumed.
		if (currentFragment instanceof BaseFragment && currentFragment.isAdded()) {
			((BaseFragment) currentFragment).resumeAutoRequest();
		}
	}
}
