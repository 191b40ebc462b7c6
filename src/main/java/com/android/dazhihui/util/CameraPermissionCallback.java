/*
 * Bridges the permission result to the upload: on grant it starts a camera upload to the
 * listener's path, and on denial it opens the rationale dialog on the requester stored by
 * CameraClickListener.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.ui.screen.BrowserActivity;

import java.util.List;

/**
 * 相机权限回调：拿到相机/存储权限后触发 BrowserUploader 的拍照上传。
 */
class CameraPermissionCallback implements PermissionRequester.PermissionCallback {
	final CameraClickListener outer;

	CameraPermissionCallback(CameraClickListener a) {
		this.outer = a;
	}

	@Override
	public void onDenied(List<String> deniedPermission) {
		((BrowserActivity) outer.activity).getPermissionUtil().createRationaleDialog(deniedPermission, true);
	}

	@Override
	public void onGranted(boolean should, int showRationaleIndex) {
		// Passing this lets the result callback reach the activity through outer.outer.
		outer.uploader.uploadFromCamera(outer.uploadPath, new CameraUploadCallback(this));
	}
}
