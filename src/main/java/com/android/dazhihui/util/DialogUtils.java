/*
 * Builds a ConfirmDialog with the fixed title 提示 and a single 确定 button, applies the message,
 * cancelable flag and listener, then shows it in the given activity.
 */
package com.android.dazhihui.util;

import android.app.Activity;

import com.android.dazhihui.ui.widget.ConfirmDialog;

/**
 * Message dialogs with one confirm button.
 */
public class DialogUtils {

    public static void showMessageDialog(Activity activity, boolean cancelable, String msg,
            ConfirmDialog.ConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("提示");
        dialog.setContentText(msg);
        dialog.setCancelable(cancelable);
        dialog.setConfirmButton("确定", listener);
        dialog.showIn(activity);
    }
}
