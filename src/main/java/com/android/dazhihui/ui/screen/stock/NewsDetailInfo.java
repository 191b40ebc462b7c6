/*
 * Opens a news detail page: the static launch methods pack article fields into a Bundle under
 * fixed keys and start this activity. init makes a MyViewPager the whole content view and gives it
 * NewsDetailPagerAdapter, which holds a single page, a NewsDetailFragment built from those same
 * extras. The adapter batches fragment add, attach and detach calls into one transaction committed
 * in finishUpdate, and tracks the primary fragment that onKeyDown uses to send Back into the
 * fragment's web view history first. Time from onResume to onPause is recorded as page stay time
 * when a news id is present.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.util.Functions;

/**
 * 资讯详情
 */
public class NewsDetailInfo extends BaseActivity {
	MyViewPager viewPager;
	NewsDetailPagerAdapter pagerAdapter;
	/**
	 * Set at construction, again in onResume and after each report, so each recorded span runs
	 * from the latest resume or report to the pause.
	 */
	private long startTime = SystemClock.uptimeMillis();
	private String newsId ;

	/**
	 * 
	 * @param context
	 * @param title
	 *            新闻链接
	 * @param newsId
	 *            新闻id
	 * @param newsTitle
	 *            新闻标题
	 * @param randomUrl
	 *            新闻List返回的title字段
	 * @param source
	 *            新闻的来源
	 * @param summary
	 *            新闻摘要
	 * @param stockCodes
	 *            新闻的关联的股票代码s
	 */
	public static void launch(Context context, String title, String newsId, String newsTitle, String randomUrl,
									 String source, String summary, String stockCodes) {
		// Keys do not follow parameter names: the title argument is stored under "url" and
		// randomUrl under "title"; the fragment reads these keys from the extras the adapter
		// passes on.
		Bundle b = new Bundle();
		b.putString("url", title);
		b.putString("title", randomUrl);
		b.putString("source", source);
		b.putString("news_title", newsTitle);
		b.putString("summary", summary);
		b.putString("stock", stockCodes);
		b.putString("newsId", newsId);
		Intent intent = new Intent(context, NewsDetailInfo.class);
		// Starting an activity from a non-Activity context such as a service requires a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtras(b);
		context.startActivity(intent);
	}

	/**
	 *
	 * @param context
	 * @param title
	 *            新闻链接
	 * @param newsId
	 *            新闻id
	 * @param newsTitle
	 *            新闻标题
	 * @param randomUrl
	 *            新闻List返回的title字段
	 * @param source
	 *            新闻的来源
	 * @param summary
	 *            新闻摘要
	 * @param stockCodes
	 *            新闻的关联的股票代码s
	 * @param advType
	 *            分享推广码
	 */
	public static void launchWithAdvType(Context context, String title, String newsId, String newsTitle, String randomUrl,
									  String source, String summary, String stockCodes, String advType) {
		// Same bundle as launch, plus the share promotion code under advTypeShare.
		Bundle b = new Bundle();
		b.putString("url", title);
		b.putString("title", randomUrl);
		b.putString("source", source);
		b.putString("news_title", newsTitle);
		b.putString("summary", summary);
		b.putString("stock", stockCodes);
		b.putString("newsId", newsId);
		b.putString("advTypeShare",advType);
		Intent intent = new Intent(context, NewsDetailInfo.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtras(b);
		context.startActivity(intent);
	}

	private void reportStayTime() {
		// uptimeMillis is monotonic, so the difference cannot jump with wall-clock changes; e.g.
		// resume at 10000 and pause at 25000 records 15000 ms.
		long usedTime = SystemClock.uptimeMillis() - startTime;
		startTime = SystemClock.uptimeMillis();
		// Nothing is recorded when the page was opened without a newsId, which init then leaves as
		// an empty string.
		if (usedTime > 0 && !TextUtils.isEmpty(newsId)) {
			AppConfig.getStatistics().recordPageTime(AppConfig.StatPage.SCREEN_NEWS_CONTENT, usedTime);
		}
	}

	/**
	 * Fragment-backed pager adapter: instantiateItem and destroyItem share one pending transaction
	 * during an update pass, and finishUpdate commits it and clears it.
	 */
	public static class NewsDetailPagerAdapter extends PagerAdapter {
		private FragmentManager fragmentManager;
		private FragmentTransaction transaction = null;
		private Fragment currentFragment = null;
		private Bundle arguments;

		public NewsDetailPagerAdapter(FragmentManager fm, Bundle args) {
			fragmentManager = fm;
			arguments = args;
		}

		@Override
		public int getCount() {
			// A single page, so position is always 0 and its tag is "dzh:newsDetail:0".
			return 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}
			String pageTag = pageTag(position);
			// Looking up by tag reattaches a fragment already held by the manager instead of
			// adding a duplicate.
			Fragment f = fragmentManager.findFragmentByTag(pageTag);
			if (f != null) {
				transaction.attach(f);
			} else {
				f = createFragment(position);
				if (f != null) {
					// New pages start with their menu and user hint off; setPrimaryItem turns them
					// on for the page that becomes current.
					f.setMenuVisibility(false);
					f.setUserVisibleHint(false);
				}
				transaction.add(container.getId(), f, pageTag);
			}
			return f;
		}

		private String pageTag(int position) {
			return "dzh:newsDetail:" + position;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}
			// Detach keeps the fragment in the manager, so a later instantiateItem finds it again
			// by tag.
			transaction.detach((Fragment) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (transaction != null) {
				transaction.commitAllowingStateLoss();
				transaction = null;
				// Running pending transactions right away creates the fragment views before the
				// pager matches them in isViewFromObject.
				fragmentManager.executePendingTransactions();
			}
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page view belongs to an item only if it is that fragment's own root view.
			return ((Fragment) object).getView() == view;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment) object;
			// Visibility flags are swapped only when the primary page actually changes, turning
			// off the old page before turning on the new one.
			if (fragment != currentFragment) {
				if (currentFragment != null) {
					currentFragment.setMenuVisibility(false);
					currentFragment.setUserVisibleHint(false);
				}
				if (fragment != null) {
					fragment.setMenuVisibility(true);
					fragment.setUserVisibleHint(true);
				}
				currentFragment = fragment;
			}
		}

		public Fragment createFragment(int position) {
			return NewsDetailFragment.newInstance(arguments);
		}

		public Fragment getCurrentFragment() {
			return currentFragment;
		}
	}

	public void refreshCurrent(String newsId) {
		pagerAdapter.getCurrentFragment();
	}

	public void setCurrentPage(int page) {
		viewPager.setCurrentItem(page, true);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		if (getIntent() != null && getIntent().getExtras() != null) {
			newsId = getIntent().getExtras().getString("newsId", "");
		}
		viewPager = new MyViewPager(this);
		// Fragments are added by container id, so the pager needs a runtime id; its hash code
		// supplies one.
		viewPager.setId(viewPager.hashCode());
		setContentView(viewPager);
		// The launch extras become the fragment's arguments unchanged.
		pagerAdapter = new NewsDetailPagerAdapter(getSupportFragmentManager(), getIntent().getExtras());
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				InputMethodManager inputManger = (InputMethodManager) NewsDetailInfo.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard whenever another page is selected.
				inputManger.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
				if (position == 1) {
					Functions.recordEvent("", 20088);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back first walks the web view's history; when the current page is not a
		// NewsDetailFragment it moves to page 0 and consumes the key, and otherwise the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!(pagerAdapter.getCurrentFragment() instanceof NewsDetailFragment)) {
				setCurrentPage(0);
				return true;
			} else {
				NewsDetailFragment fragment = ((NewsDetailFragment) pagerAdapter.getCurrentFragment());
				if (fragment.webView.canGoBack()) {
					fragment.webView.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		reportStayTime();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts timing so time spent paused is not counted in the next report.
		startTime = SystemClock.uptimeMillis();
	}

}
