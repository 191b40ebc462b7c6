/*
 * Opens a news article as a web page through BaseWebFragment. newInstance renames the caller's url
 * and title arguments into the keys the web base reads, and webView is exposed for the back-key
 * handling of the hosting screen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.screen.BaseWebFragment;
import com.android.dazhihui.ui.widget.MyWebView;

/**
 * 资讯详情页：以网页打开新闻正文（NewsDetailInfo 的参数 url），标题栏显示栏目名（参数 title）。
 */
public class NewsDetailFragment extends BaseWebFragment {
	/** 正文网页；NewsDetailInfo 的返回键先在其中后退 */
	public MyWebView webView;

	public static NewsDetailFragment newInstance(Bundle args) {
		// The arguments are copied, so the caller's Bundle is not altered. With null args, both
		// nexturl and names end up null.
		Bundle data = args == null ? new Bundle() : new Bundle(args);
		// "url" is copied to "nexturl" and "title" to "names"; the original keys stay in the
		// Bundle as well.
		data.putString("nexturl", data.getString("url"));
		data.putString("names", data.getString("title"));
		NewsDetailFragment fragment = new NewsDetailFragment();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// webView is only set here, after the base class has built the view; before onCreateView
		// it is null.
		webView = getWebView();
		return view;
	}
}
