/*
 * Hosts one trade screen picked by an integer mark. readArguments keeps gotoFlag and code from the
 * launch bundle, and createFragment later builds the matching fragment with a new arguments
 * bundle. That bundle carries the inherited category, plus code for mark 4001 or gotoFlag for mark
 * 1.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class XwrFragmentActivity extends TradeBaseFragmentActivity{
	private boolean gotoFlag = false;

	private String code;

	//初始化数据
	@Override
	public void readArguments(Bundle bundle) {
		// Defaults to false when the launcher omitted the key, as every menu entry except one
		// does.
		gotoFlag = bundle.getBoolean("gotoFlag", false);
		code=bundle.getString("code");
	}

	@Override
	public ScreenFragment createFragment(int mark) {
		// Stays null for any mark not listed below, so an unknown mark yields no fragment.
		DelegateFragment fragment = null;
		Bundle bundle = null;
		switch (mark){
		case 4001:
			fragment = new MarginBuyScreen();
			bundle = new Bundle();
			bundle.putInt( "category" , category);
			// Only this case forwards the stored code; the other cases drop it.
			bundle.putString( "code" , code);
			fragment.setArguments(bundle);
			break;
		case 1:
			fragment = new XwrProductFragment();
			bundle = new Bundle();
			bundle.putInt("category", category);
			// Only mark 1 receives gotoFlag, so the flag read in readArguments matters only for
			// that mark.
			bundle.putBoolean("gotoFlag", gotoFlag);
			fragment.setArguments(bundle);
			break;
		case 4003: //归还申请
			fragment = new RepurchaseApplyScreen();
			bundle = new Bundle();
			bundle.putInt( "category" , category);
			fragment.setArguments(bundle);
			break;
		case 4002: //补充担保品
			fragment = new CollateralSupplementScreen();
			bundle = new Bundle();
			bundle.putInt( "category" , category);
			fragment.setArguments(bundle);
			break;
		case 4007: // 额度信息查询
			fragment = new CreditLimitFragment();
			bundle = new Bundle();
			bundle.putInt( "category" , category);
			fragment.setArguments(bundle);
			break;
		}
		return fragment;
	}
}
