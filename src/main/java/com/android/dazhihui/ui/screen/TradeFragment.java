/*
 * Base for trade pages: it opens activities by class, copying an optional bundle into the intent
 * extras, and keeps a single progress dialog.
 */
package com.android.dazhihui.ui.screen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.widget.CustomProgressDialog;

/**
 * 交易fragment基类
 */
public abstract class TradeFragment extends BaseFragment {
	private Dialog dialog;

	/**
	 * 打开指定的activity
	 * 
	 * @param cls
	 */
	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	/**
	 * 打开指定的activity
	 * 
	 * @param cls
	 * @param bundle
	 */
	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public Dialog getCommonDialog() {
		// The dialog is built on the first call, using the current activity, and reused
		// afterwards.
		if (dialog == null) {
			dialog = CustomProgressDialog.newInstance(getActivity(),
					CustomProgressDialog.ProgressStyle.COMMON);
		}
		return dialog;
	}
}
