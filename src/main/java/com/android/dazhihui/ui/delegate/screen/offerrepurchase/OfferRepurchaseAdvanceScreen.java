/*
 * Hosts a single early repurchase screen under a header. init sets the layout, finds the header,
 * sets it up and shows position 0, which creates an OfferRepurchaseScreen with a category
 * argument. Fragments are looked up by their position as a tag, so one already added is shown
 * again instead of being created twice. A header click with tag 0 closes the activity.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class OfferRepurchaseAdvanceScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {

	public DzhHeader header;
	private ScreenFragment currentFragment;
	private FragmentManager fragmentManager;
	private int currentIndex	;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initCurrentComponent();
	}

	private void initCurrentComponent() {
		setContentView(R.layout.trade_advance_repurchases_screen);
		findViews();
		initContent();
	}

	private void findViews() {
		header = (DzhHeader) findViewById(R.id.trade_header);
	}

	private void initContent() {
		header.setup(this, this);
		fragmentManager = getSupportFragmentManager();
		switchFragment(0, false);
	}

	/**
	 * Sets the fixed title, then in one transaction hides the old fragment, adds or shows the new
	 * one and commits while allowing state loss. The animation runs only when isSwitch is set, and
	 * moving to a lower index slides right: going from 1 to 0 uses the right-slide pair.
	 */
	private void switchFragment(int position, boolean isSwitch) {
		String title = "提前购回";
		header.setTitle(title);
		ScreenFragment oldFragment = currentFragment;
		if (fragmentManager == null) {
			return;
		}
		ScreenFragment newFragment = findOrCreateFragment(fragmentManager, position);
		currentFragment = newFragment;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if(isSwitch){
			if(currentIndex > position){
				transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
			}else{
				transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
			}
		}
		if (oldFragment != null) {
			oldFragment.beforeHidden();
			transaction.hide(oldFragment);
		}
		if (!newFragment.isAdded()) {
			transaction.add(R.id.trade_content, newFragment, position + "");
		} else {
			transaction.show(newFragment);
		}
		currentIndex = position;
		if (currentFragment != null) {
			currentFragment.show();
		}
		transaction.commitAllowingStateLoss();
	}

	private ScreenFragment findOrCreateFragment(FragmentManager fm, int pos) {
		// The tag is the position as text, matching the tag given in transaction.add, e.g. "0".
		ScreenFragment fragment = (ScreenFragment) fm.findFragmentByTag(pos + "");
		if (fragment == null) {
			fragment = createFragment(pos);
		}
		return fragment;
	}

	private ScreenFragment createFragment(int pos) {
		OfferRepurchaseScreen screen = null;
		// Only position 0 produces a fragment; any other position returns null.
		switch (pos) {
			case 0:
				screen = new OfferRepurchaseScreen();
				Bundle args0 = new Bundle();
				args0.putInt("category", 0X2fa6);
				screen.setArguments(args0);
				break;
		}
		return screen;
	}

	@Override
	public boolean OnChildClick(View v) {
		// The clicked child's tag must be an Integer. Tag 0 closes the screen, and every click
		// reports itself handled.
		int position = (Integer) v.getTag();
		switch (position) {
			case 0:
				finish();
				break;
		}
		return true;
	}

	//初始化标题
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		String title = getResources().getString(R.string.OfferRepurchaseMenu_TQGH);
		titleConfig.title = title;
		titleConfig.style = 40;
		titleConfig.listener = this;
	}

	@Override
	public void getTitle(DzhHeader title) {
		this.header = title;
	}

	@Override
	protected void changeLookFace(LookFace look) {
		super.changeLookFace(look);
		header.refreshLookFace();
	}

}
