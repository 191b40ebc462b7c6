/*
 * Turns the read-storage permission result into an action: on grant it starts an album upload to
 * the listener's path, and on denial it asks the stored requester for a rationale dialog.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.ui.screen.BrowserActivity;

import java.util.List;

/**
 * 媒体（读取相册）权限回调：授权后启动相册上传，拒绝时弹出权限说明对话框。
 */
class GalleryPermissionCallback implements PermissionRequester.PermissionCallback {
	final GalleryClickListener outer;

	GalleryPermissionCallback(GalleryClickListener a) {
		this.outer = a;
	}

	@Override
	public void onDenied(List<String> deniedPermission) {
		((BrowserActivity) outer.activity).getPermissionUtil().createRationaleDialog(deniedPermission, true);
	}

	@Override
	public void onGranted(boolean should, int showRationaleIndex) {
		// The result callback receives this so it can reach the activity via outer.outer.
		outer.uploader.uploadFromAlbum(outer.uploadPath, new GalleryUploadCallback(this));
	}
}
