/*
 * Gives web page JavaScript a closeSJKH call that finishes the held activity, and does nothing
 * when that activity is null or a MainScreen.
 */
package com.android.dazhihui.ui.model.stock;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.android.dazhihui.ui.screen.stock.MainScreen;

public class ExitHandle {
	
	private Activity mActivity;

	public ExitHandle(Activity activity) {
		this.mActivity = activity;
	}

	@JavascriptInterface
	public void closeSJKH() {
		if (mActivity != null)
		{
			if (!(mActivity instanceof MainScreen))
			{
				mActivity.finish();
			}
		}
	}

}
