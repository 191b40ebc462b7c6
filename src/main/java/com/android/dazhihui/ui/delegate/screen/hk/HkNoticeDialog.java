/*
 * Shows a fixed notice dialog built from string resources, with a title, a message and one confirm
 * button.
 */
package com.android.dazhihui.ui.delegate.screen.hk;

import android.app.AlertDialog;
import android.content.Context;

import com.android.dazhihui.R;

/**
 * 港股行情说明：港股行情为延时行情，交易以港股通交易时间为准。
 */
public class HkNoticeDialog {
    private final Context context;

    public HkNoticeDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // Each call builds a new dialog. The confirm button has no listener, so pressing it just
        // closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.hk_notice_title)
                .setMessage(R.string.hk_notice_content)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }
}
