/*
 * A click on the photo button installs a fresh PermissionRequester for CAMERA and
 * WRITE_EXTERNAL_STORAGE on the host activity, starts the request and closes the popup. The fields
 * stay readable by CameraPermissionCallback and CameraUploadCallback, which reach the activity
 * through their outer chain; the activity must be a BrowserActivity.
 */
package com.android.dazhihui.util;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.android.dazhihui.ui.screen.BrowserActivity;

/**
 * 拍照按钮的点击监听器。
 *
 * 流程：弹权限申请（CAMERA + WRITE_EXTERNAL_STORAGE）→ 授权后触发 BrowserUploader 的拍照上传→
 * 上传结束通过 UploadCallback 回调（成功则加载返回的地址或刷新页面，失败提示上传失败）。
 */
final class CameraClickListener implements View.OnClickListener {
	final Activity activity;
	final BrowserUploader uploader;
	final String uploadPath;
	final PopupWindow popupWindow;

	CameraClickListener(Activity activity, BrowserUploader uploader, String uploadPath, PopupWindow popupWindow) {
		this.activity = activity;
		this.uploader = uploader;
		this.uploadPath = uploadPath;
		this.popupWindow = popupWindow;
	}

	/**
	 * The requester is stored on the activity before requestPermissions, because onDenied fetches
	 * the same instance back through getPermissionUtil. A null popup is skipped.
	 */
	@Override
	public void onClick(View view) {
		((BrowserActivity) activity).setPermissionUtil(new PermissionRequester(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new CameraPermissionCallback(this)));
		((BrowserActivity) activity).getPermissionUtil().requestPermissions();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
