/*
 * Builds AlertDialogs from plain strings and listeners. The public overload always passes no icon
 * and no neutral button to the private builder, which adds each optional part only when it is
 * given.
 */
package com.android.dazhihui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public final class DialogBuilder {
    /**
     * Icon 0 and a null neutral button mean neither is added.
     */
    public static AlertDialog createDialog(Context context, String title, String message, String positiveButton, String negativeButton,
                                DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener2,
                                DialogInterface.OnCancelListener onCancelListener) {
        return createDialog(context, title, message, 0, positiveButton, negativeButton, listener, listener2,
                onCancelListener, null, null);
    }

    private static AlertDialog createDialog(Context context, String title, String message, int icon, String positiveButton, String negativeButton,
                                 DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener2,
                                 DialogInterface.OnCancelListener onCancelListener, String neutralButton, DialogInterface.OnClickListener listener3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (icon != 0) {
            builder.setIcon(icon);
        }
        if (onCancelListener != null) {
            builder.setOnCancelListener(onCancelListener);
        }
        if (neutralButton != null) {
            builder.setNeutralButton(neutralButton, listener3);
        }
        // A null or empty message leaves the dialog without a message.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // The title is set in every branch. With no positive text only the negative button is
        // added, with no negative text only the positive one, and otherwise both.
        if (positiveButton == null) {
            builder.setTitle(title).setNegativeButton(negativeButton, listener2);
        } else if (negativeButton == null) {
            builder.setTitle(title).setPositiveButton(positiveButton, listener);
        } else {
            builder.setTitle(title).setPositiveButton(positiveButton, listener).setNegativeButton(negativeButton, listener2);
        }
        return builder.create();
    }
}
