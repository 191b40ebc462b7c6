/*
 * Hosts a BaseWebFragment in a bare FrameLayout to show the topic page from the intent's "url"
 * extra under the fixed title "专题".
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseWebFragment;

/**
 * 资讯专题：以网页打开专题地址（参数 url）。
 */
public class NewsSpecialReportScreen extends BaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		FrameLayout content = new FrameLayout(this);
		// The container needs an id so the fragment transaction can target it and the
		// FragmentManager can restore it by that id.
		content.setId(android.R.id.widget_frame);
		setContentView(content);
		Bundle args = new Bundle();
		// These are the same nexturl/names keys that NewsDetailFragment.newInstance builds; a
		// missing extra gives a null nexturl.
		args.putString("nexturl", getIntent().getStringExtra("url"));
		args.putString("names", "专题");
		// After recreation the FragmentManager restores the existing fragment, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(content.getId(), BaseWebFragment.newInstance(args)).commitAllowingStateLoss();
		}
	}
}
