/*
 * Reports the album upload result to the originating BrowserActivity: success loads the returned
 * address, or refreshes if it is null or empty, and failure shows a long toast.
 */
package com.android.dazhihui.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.BrowserActivity;

/**
 * 相册上传结果回调：上传成功后加载返回的地址或刷新页面，失败时提示上传失败。
 */
class GalleryUploadCallback implements BrowserUploader.UploadCallback {
	final GalleryPermissionCallback outer;

	GalleryUploadCallback(GalleryPermissionCallback a) {
		this.outer = a;
	}

	@Override
	public void onUploadResult(boolean is_ok, String callback) {
		if (is_ok) {
			if (!TextUtils.isEmpty(callback)) {
				((BrowserActivity) outer.outer.activity).loadUrl(callback);
			} else {
				((BrowserActivity) outer.outer.activity).refresh();
			}
		} else {
			Toast.makeText(outer.outer.activity, "图片上传失败!",
					Toast.LENGTH_LONG).show();
		}
	}
}
