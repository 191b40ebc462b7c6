/*
 * Static shortcuts for the feedback trade screens show: a progress dialog, long toasts, and
 * ConfirmDialog-based warning and confirm boxes. Each call builds a fresh dialog or toast and
 * keeps no state between calls.
 */
package com.android.dazhihui.trade.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomProgressDialog;

public final class DialogToast {

    public static Dialog showLoading(Activity activity) {
        return showLoadingDialog(true, activity);
    }

    /**
     * The dialog is always created and returned but shown only while the activity is not
     * finishing, so a finishing activity gets back a dialog that never appeared. The caller owns
     * the returned dialog and must dismiss it.
     */
    public static Dialog showLoadingDialog(boolean isCancelable, Activity activity) {
        Dialog m_proDialog = CustomProgressDialog
                .newInstance(activity, CustomProgressDialog.ProgressStyle.COMMON);
        m_proDialog.setCancelable(isCancelable);
        if (!activity.isFinishing()) {
            m_proDialog.show();
        }
        return m_proDialog;
    }

    public static void showToast(String text, Context context) {
        // Gravity 0 is Gravity.NO_GRAVITY, used here with zero offsets.
        showToastAt(text, 0, context);
    }

    public static void showToastAt(String text, int gravity, Context context) {
        // Always uses LENGTH_LONG; the text is passed unchanged to Toast.makeText.
        Toast t = Toast.makeText(context, text, Toast.LENGTH_LONG);
        t.setGravity(gravity, 0, 0);
        t.show();
    }


    /**
     * 一个具有同意按钮的警告框
     */
    public static void showWarning(final String msg, Activity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(activity.getResources().getString(R.string.warn));
        confirmDialog.setContentText(msg);
        // A null listener is passed, so the confirm button carries no callback of its own.
        confirmDialog.setConfirmButton(activity.getResources().getString(R.string.confirm), null);
        confirmDialog.showIn(activity);
    }

    /**
     * 带确认和取消按钮的确认框
     */
    public static void showConfirm(final String title, final String msg, final String confirm,
                                   final String cancel, final ConfirmDialog.ConfirmListener confirmListener,
                                   final ConfirmDialog.ConfirmListener cancelListener, final ConfirmDialog.ConfirmListener dismissListener, final Activity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        // An empty or null title, confirm text or cancel text leaves that part unset, so an empty
        // cancel text gives a one-button box. msg is always set.
        if (!TextUtils.isEmpty(title)) {
            confirmDialog.setTitle(title);
        }
        confirmDialog.setContentText(msg);
        if (!TextUtils.isEmpty(confirm)) {
            confirmDialog.setConfirmButton(confirm, confirmListener);
        }
        if (!TextUtils.isEmpty(cancel)) {
            confirmDialog.setCancelButton(cancel, cancelListener);
        }
        // The dismiss listener is registered only when one is given.
        if (dismissListener != null) {
            confirmDialog.setDismissListener(dismissListener);
        }
        confirmDialog.showIn(activity);
    }
}
