/*
 * Creates centered, cancelable loading dialogs whose window theme depends on a ProgressStyle, lets
 * the caller change the text in the layout's dialog_load_info view, and makes dismissal a call
 * that cannot throw. Callers get a dialog from newInstance, may call setLoadInfo, then show and
 * dismiss it.
 */
package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * @ClassName: CustomProgressDialog
 * @Description:自定义ProgressDialog
 * 
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Picks the window theme in newInstance: DEFAULT uses the platform's default dialog theme,
	 * LOTTERY_OVERLAY uses the CustomProgressDialog style, and the other three use
	 * CommProgressDialog.
	 */
	public enum ProgressStyle {
		DEFAULT, LOTTERY_COMMON, COMMON, LOTTERY_OVERLAY, DZH_STYLE
	}

	/**
	 * ProgressDialog初始化方法
	 * 
	 * @param context
	 * @return CustomProgressDialog
	 */
	public static CustomProgressDialog newInstance(Context context, ProgressStyle style) {
		// Switching on a null style throws NullPointerException before any dialog is built. Each
		// branch builds a fresh dialog, so two calls never share an instance.
		switch (style) {
			case DEFAULT:
				CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(context);
				mCustomProgressDialog.setContentView(R.layout.ui_custom_progress);
				mCustomProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
				mCustomProgressDialog.setCancelable(true);
				return mCustomProgressDialog;
			case LOTTERY_COMMON:
				CustomProgressDialog lotteryCommonDialog = new CustomProgressDialog(context, R.style.CommProgressDialog);
				lotteryCommonDialog.setContentView(R.layout.ui_custom_progress);
				lotteryCommonDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
				lotteryCommonDialog.setCancelable(true);
				return lotteryCommonDialog;
			case COMMON:
				CustomProgressDialog commonDialog = new CustomProgressDialog(context, R.style.CommProgressDialog);
				commonDialog.setContentView(R.layout.ui_custom_progress);
				commonDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
				commonDialog.setCancelable(true);
				return commonDialog;
			case LOTTERY_OVERLAY:
				CustomProgressDialog mOverlayDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
				mOverlayDialog.setContentView(R.layout.ui_custom_progress);
				mOverlayDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
				mOverlayDialog.setCancelable(true);
				return mOverlayDialog;
			case DZH_STYLE:
				CustomProgressDialog mCircularProgressDialog = new CustomProgressDialog(context, R.style.CommProgressDialog);
				mCircularProgressDialog.setContentView(R.layout.ui_dzh_circular_progress_dialog);
				mCircularProgressDialog.setContentView(R.layout.ui_custom_progress);
				mCircularProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
				mCircularProgressDialog.setCancelable(true);
				return mCircularProgressDialog;
			// Reached only for a constant not listed above; it builds the same dialog as DEFAULT.
			default:
				CustomProgressDialog mCommonDialog = new CustomProgressDialog(context);
				mCommonDialog.setContentView(R.layout.ui_custom_progress);
				mCommonDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
				mCommonDialog.setCancelable(true);
				return mCommonDialog;
		}
	}

	/**
	 * Looks the view up on every call; if the current layout has no dialog_load_info view, the
	 * text is silently dropped.
	 */
	public void setLoadInfo(String loadInfo) {
		TextView tv_login_info = (TextView) this.findViewById(R.id.dialog_load_info);
		if (tv_login_info != null) {
			tv_login_info.setText(loadInfo);
		}
	}
	
	/**
	 * Any exception from the platform dismiss is printed and swallowed, so callers can dismiss
	 * without guarding the call.
	 */
	public void dismiss(){
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
