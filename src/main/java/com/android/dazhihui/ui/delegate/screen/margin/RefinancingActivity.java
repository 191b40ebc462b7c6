/*
 * Hosts three header tabs, each shown through showTab. showTab finds the tab's fragment by its
 * position tag or creates it, hides the previous one and adds or re-shows the new one in one
 * transaction. Position 2 gets MarginQueryMenuFragment with type 1. bindHeader must run before
 * initTabs, and showTab does nothing until fragmentManager is set.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.CheckedChangeListener;
import com.android.dazhihui.ui.widget.DzhHeader.ChildClickListener;
import com.android.dazhihui.ui.widget.DzhHeader.TitleConfig;
import com.android.dazhihui.ui.widget.DzhHeader.TitleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 再融资
 */
public class RefinancingActivity extends DelegateBaseActivity implements CheckedChangeListener, ChildClickListener, TitleListener {

	private DzhHeader header;
	private ScreenFragment currentFragment;           // 当前显示的Fragment
	private FragmentManager fragmentManager;
	/**
	 * The order of this list fixes the positions that createFragment and showTab use.
	 */
	private List<String> tabTitles = new ArrayList<String>();


	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.refinancing_activity_layout);
        bindHeader();
		initTabs();
	}

	/**
	 * 初始化顶部的切换
	 */
	private void initTabs() {
		// 初始化顶部切换
		tabTitles.add("专项合约");
		tabTitles.add("专项交易");
		tabTitles.add("查询");
		header.setOnCheckedChangeListener(this);
		header.createWithTabs(this, this, tabTitles);
		// fragmentManager is assigned only after checkTab, so if checkTab fires a change event,
		// showTab returns early and the explicit showTab(0) below shows the first tab.
		header.checkTab(0, 0);
		fragmentManager = getSupportFragmentManager();
		showTab(0);
	}
	
	private ScreenFragment findOrCreateFragment(FragmentManager manager, int position) {
		// Fragments are tagged with their position as a string, so a tab already added is reused
		// instead of built again.
		ScreenFragment fragment = (ScreenFragment) manager.findFragmentByTag(position + "");
		if (fragment == null) {
			fragment = createFragment(position);
		}
		return fragment;
	}
	
	private ScreenFragment createFragment(int position) {
		DelegateFragment fragment = null;
		// Any position other than 0 to 2 returns null.
		switch(position) {
		case 0:
			fragment = new SpecialContractFragment();
			break;
		case 1:
			fragment = new SpecialTradeFragment();
			break;
		case 2:
			fragment = new MarginQueryMenuFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			fragment.setArguments(bundle);
			break;
		}
		return fragment;
	}

	private void showTab(int position) {
		ScreenFragment oldFragment = currentFragment;
		if (fragmentManager == null) {
			return;
		}
		currentFragment = findOrCreateFragment(fragmentManager, position);
		FragmentTransaction transaction = fragmentManager.beginTransaction(); // 开始事务
		if (oldFragment != null) {
			// The outgoing fragment is told it is being hidden before the hide is queued.
			oldFragment.beforeHidden();
			transaction.hide(oldFragment);
		}
		
		// The first visit adds the fragment under its position tag; later visits only show it
		// again.
		if (!currentFragment.isAdded()) {
			transaction.add(R.id.flContent, currentFragment, "" + position);
		}else {
			transaction.show(currentFragment); // 重新显示
		}
		if (currentFragment != null) {
			currentFragment.show();
		}
		// Allowing state loss lets a tab switch commit even after the activity has saved its
		// state.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void changeLookFace(LookFace mLook) {
		super.changeLookFace(mLook);
		header.refreshLookFace();
	}
	
	@Override
	public boolean OnChildClick(View v) {
		int tag = ((Integer)v.getTag()).intValue();
		if(tag == 0){ //返回
			finish();
		}
		return false;
	}
	
	@Override
	public void createTitleObj(Context context, TitleConfig config) {
		config.style = 200;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, int position, boolean checked) {
		// Only the newly checked tab causes a switch; the unchecked event is ignored.
		if (checked) {
			showTab(position);
		}
	}
	
	private void bindHeader() {
		header = (DzhHeader) findViewById(R.id.dzhHeader);
	}
}
