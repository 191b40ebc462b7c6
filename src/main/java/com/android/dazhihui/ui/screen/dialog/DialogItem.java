/*
 * Holds a dialog's title and message plus positive and negative click listeners, which stay null
 * until assigned.
 */
package com.android.dazhihui.ui.screen.dialog;

import android.view.View;

public class DialogItem {

    public View.OnClickListener positiveListener;

    public View.OnClickListener negativeListener;

    public String title;
    public String message;

    public DialogItem(String t, String m) {
        title = t;
        message = m;
    }

}
