/*
 * Shows a "more news" list screen whose body is picked from intent extras: screenType 0 adds a
 * NewsListFragment built from the type, url, title and all-tab flag into the myFragment container,
 * and screenType 1 adds a NoticeFragment there. After the fragment transaction, init sets up the
 * DzhHeader title bar, whose back, refresh and search clicks finish the screen, call refresh() or
 * open SearchStockScreen. onResume and onPause compare the page title with the current self-stock
 * news title and, on a match, notify router pair 2001 with 1 on resume and 2 on pause.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.util.AppConfig;

/**
 * 查看更多新闻列表界面
 */
public class MoreNewsListScreen extends BaseActivity {
	private DzhHeader header;
	private String pageTitle;
	private int newsType;
	private int screenType;
	private String newsUrl;
	private NewsListFragment newsListFragment;
	private NoticeFragment selfNewsFragment;
	private boolean selfNewsAll;

	/**
	 * Forwards the header's refresh click to the list fragment, which init assigns only in its
	 * screenType 0 branch.
	 */
	private void refresh() {
		newsListFragment.refresh();
	}

	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		// Only the header follows theme changes here: WHITE and BLACK both pass the theme on,
		// while null and any other value change nothing beyond the base class.
		if (lookface != null) {
			switch (lookface) {
			case WHITE:
				if (header != null) {
					header.changeLookFace(lookface);
				}
				break;
			case BLACK:
				if (header != null) {
					header.changeLookFace(lookface);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The self-news title depends on grouping: with self grouping on it is the selected
		// group's name plus "新闻" (a group named 科技 gives 科技新闻), otherwise it is the
		// stock_self_news string.
		boolean selfMenu = AppConfig.isSelfGrouping();
		String selfNews = getResources().getString(R.string.stock_self_news);
		if (selfMenu) {
			selfNews = SelfGroupManager.getInstance().getSelectedGroupName() + "新闻";
		}
		// Only a page opened with exactly that title notifies the router; the 2 sent on pause
		// pairs with the 1 sent in onResume.
		if (!TextUtils.isEmpty(pageTitle) && pageTitle.equals(selfNews)) {
			DzhApplication.getInstance().notifyRouterPair(2001, 2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean selfMenu = AppConfig.isSelfGrouping();
		String selfNews = getResources().getString(R.string.stock_self_news);
		if (selfMenu) {
			selfNews = SelfGroupManager.getInstance().getSelectedGroupName() + "新闻";
		}
		if (!TextUtils.isEmpty(pageTitle) && pageTitle.equals(selfNews)) {
			DzhApplication.getInstance().notifyRouterPair(2001, 1);
		}
	}

	// 初始化界面及标题栏
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.more_news_list_layout);
		Intent intent = getIntent();
		// Missing extras fall back to type 1, screenType 0, a false all-tab flag and null name and
		// url.
		pageTitle = intent.getStringExtra("name");
		newsType = intent.getIntExtra("type", 1);
		screenType = intent.getIntExtra("screenType", 0);
		newsUrl = intent.getStringExtra("url");
		header = (DzhHeader) findViewById(R.id.customHeader);
		// 自选更多列表全部tab
		selfNewsAll = intent.getBooleanExtra("self_news_all", false);
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction transaction = fManager.beginTransaction();
		// A screenType other than 0 or 1 adds no fragment, so the container stays empty.
		if (screenType == 0) {
			newsListFragment = NewsListFragment.newInstance(newsType, newsUrl, pageTitle, false, selfNewsAll);
			transaction.add(R.id.myFragment, newsListFragment);
		} else if (screenType == 1) {
			selfNewsFragment = new NoticeFragment();
			transaction.add(R.id.myFragment, selfNewsFragment);
		}
		// Allowing state loss lets the commit go through even if the activity state has already
		// been saved.
		transaction.commitAllowingStateLoss();
		header.setup(this, new DzhHeader.ChildClickListener() {
			@Override
			public void getTitle(DzhHeader header) {
			}

			@Override
			public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
				// The header style follows the same screenType choice as the fragment; the title
				// shown is the name extra.
				if (screenType == 0) {
					titleConfig.style = 8744;
				} else if (screenType == 1) {
					titleConfig.style = 8232;
				}
				titleConfig.title = pageTitle;
				titleConfig.rightImage = context.getResources().getDrawable(R.drawable.icon_refresh);
				titleConfig.listener = new DzhHeader.TitleListener() {
					@Override
					public boolean OnChildClick(View v) {
						// Each header child carries an integer tag that selects the action below.
						int type = (Integer) v.getTag();
						// 0: 返回, 2: 刷新, 3: 搜索股票
						switch (type) {
						case 0:
							finish();
							break;
						case 2:
							refresh();
							break;
						case 3:
							Intent intent = new Intent(getApplicationContext(), SearchStockScreen.class);
							startActivity(intent);
							break;
						default:
							break;
						}

						return true;
					}
				};
			};
		});
		// Applied after setup so the header already exists when it receives the current theme.
		changeLookFace(mLookFace);
	}

}
