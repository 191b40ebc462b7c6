/*
 * Runs a short notice or update flow chosen by the screenId extra, then closes itself. Screen id 2
 * starts an app update check whose update callback finishes the activity. Id 3 shows a confirm
 * dialog with the bulletin text from AppConfig, and any other id finishes at once. Every way of
 * closing that dialog goes through finishOrDownload, and onDestroy dismisses any showing
 * AlertDialog and releases the download service for id 2.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.R;
import com.android.dazhihui.service.DownloadService;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.UpdateDialogFragment;
import com.android.dazhihui.util.ApkUpdateManager;

public class BulletScreen extends BaseActivity {
    private AlertDialog dialog;
    private AlertDialog noticeDialog;
    private int screenId;
    private String title;
    private String message;

    /**
     * Starts the update download only when asked and only for screen id 2. If
     * DownloadService.startDownload returns false and a download URL exists, the URL is opened
     * with a VIEW intent instead. The activity finishes in every case.
     */
    private void finishOrDownload(boolean confirmDialog) {
        if (confirmDialog && screenId == 2) {
            if (!DownloadService.startDownload(this, DispatchManager.getInstance().getDownloadUrl(), 
                    false, true, false, 
                    DispatchManager.getInstance().getVersion(), 
                    DispatchManager.getInstance().getUpdateContent()) && 
                    !TextUtils.isEmpty(DispatchManager.getInstance().getDownloadUrl())) {
                Uri uri = Uri.parse(DispatchManager.getInstance().getDownloadUrl());
                startActivity(new Intent("android.intent.action.VIEW", uri));
            }
        }
        finish();
    }

    private void showConfirmDialog() {
        // Dismisses an earlier AlertDialog before the confirm dialog appears; the new
        // ConfirmDialog is not kept in that field.
        if (dialog != null) {
            dialog.dismiss();
        }
        
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(title);
        confirmDialog.setContentText(AppConfig.getInstance().getBulletContent());
        // Confirm, dismiss and back all pass false, so each one only finishes the activity and
        // never downloads.
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                finishOrDownload(false);
            }
        });
        confirmDialog.setDismissListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                finishOrDownload(false);
            }
        });
        confirmDialog.setOnBackListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                finishOrDownload(false);
            }
        });
        confirmDialog.showIn(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.bullet_layout);
        Bundle extras = getIntent().getExtras();
        // There is nothing to show without extras, so the activity closes at once.
        if (extras == null) {
            finish();
            return;
        }
        screenId = extras.getInt("screenId");
        title = extras.getString("title");
        message = extras.getString("message");
        // An empty title falls back to the gonggao string resource and an empty message to an
        // empty string, so neither field stays null.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.gonggao);
        }
        if (TextUtils.isEmpty(message)) {
            message = "";
        }

        // The flow starts only on first creation, so a recreation with saved state does not start
        // the check or the dialog again.
        if (savedInstanceState == null) {
            if (screenId == 2) {
                ApkUpdateManager.getInstance().checkUpdate(false, true, new UpdateDialogFragment.UpdateCallback() {
                    @Override
                    public void onUpdate() {
                        BulletScreen.this.finish();
                    }
                });
            } else if (screenId == 3) {
                showConfirmDialog();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing dialogs that are still showing before the activity is destroyed keeps their
        // windows from leaking.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        // Releases the download service only for screen id 2, the path that checks for updates and
        // can download.
        if (screenId == 2) {
            DownloadService.release(this);
        }
        super.onDestroy();
    }
}
