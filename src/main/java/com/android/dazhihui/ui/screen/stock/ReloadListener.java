/*
 * On the retry view shown when column settings fail to load, a tap calls NewsListRight.initData
 * again.
 */
package com.android.dazhihui.ui.screen.stock;

import android.view.View;

/** 栏目配置取失败时的"点击重试" */
public class ReloadListener implements View.OnClickListener {
	private final NewsListRight fragment;

	public ReloadListener(NewsListRight fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.initData();
	}
}
