/*
 * A click on the album button installs a fresh PermissionRequester for READ_EXTERNAL_STORAGE on
 * the host activity, starts the request and closes the popup. GalleryPermissionCallback and
 * GalleryUploadCallback read the fields through their outer links, and the activity must be a
 * BrowserActivity because each step casts it.
 */
package com.android.dazhihui.util;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.android.dazhihui.ui.screen.BrowserActivity;

/**
 * 从相册选图按钮的点击监听器。
 *
 * 流程：弹权限申请（READ_EXTERNAL_STORAGE）→ 授权后触发 BrowserUploader 的相册上传；
 * 上传成功后加载返回的地址或刷新页面。
 */
final class GalleryClickListener implements View.OnClickListener {
    final Activity activity;
    final BrowserUploader uploader;
    final String uploadPath;
    final PopupWindow popupWindow;

    GalleryClickListener(Activity activity, BrowserUploader uploader, String uploadPath, PopupWindow popupWindow) {
        this.activity = activity;
        this.uploader = uploader;
        this.uploadPath = uploadPath;
        this.popupWindow = popupWindow;
    }

    /**
     * Storing the requester first matters: on denial, the callback gets it back from the activity
     * to show the rationale dialog. A null popup is ignored.
     */
    @Override
    public void onClick(View view) {
        ((BrowserActivity) activity).setPermissionUtil(new PermissionRequester(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new GalleryPermissionCallback(this)));
        ((BrowserActivity) activity).getPermissionUtil().requestPermissions();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
