package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.model.stock.StockMinuteMenuVo.MenuItem;
import com.android.dazhihui.ui.screen.ScreenFragment;

/**
 * Holds one minute-screen menu entry: its menu item, an optional fragment instance, the fragment
 * class and the boolean flag ifDeafaule. The fields are public, so the accessors and direct field
 * access read and write the same state.
 */
public class MinuteMenuVo {
	public ScreenFragment fragment;
	public Class<? extends ScreenFragment> fragmentName;
	public MenuItem item;
	public boolean ifDeafaule;

	/**
	 * The flag starts false and changes only through setIfDeafaule or a direct write.
	 */
	public MinuteMenuVo(){
		ifDeafaule = false;
	}

	public ScreenFragment getFragment() {
		return fragment;
	}

	public void setFragment(ScreenFragment fragment) {
		this.fragment = fragment;
	}

	public Class<? extends ScreenFragment> getFragmentName() {
		return fragmentName;
	}

	public void setFragmentName(Class<? extends ScreenFragment> fragmentName) {
		this.fragmentName = fragmentName;
	}

	public MenuItem getItem() {
		return item;
	}

	public void setItem(MenuItem item) {
		this.item = item;
	}

	public boolean isIfDeafaule() {
		return ifDeafaule;
	}

	public void setIfDeafaule(boolean ifDeafaule) {
		this.ifDeafaule = ifDeafaule;
	}
}
