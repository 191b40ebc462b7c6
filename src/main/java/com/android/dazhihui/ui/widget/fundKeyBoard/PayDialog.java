/*
 * Builds a full-width dialog anchored to the bottom, shows it at once, and puts the pay keypad
 * layout in its window. The screen behind is dimmed to 40%, and the dialog closes on back press
 * but not on outside touches. getPayView finds the PayPassView in that content so callers can wire
 * its listener. dismiss closes the dialog and drops it, so a second call does nothing and the same
 * object cannot be shown again.
 */
package com.android.dazhihui.ui.widget.fundKeyBoard;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.dazhihui.R;

public class PayDialog {

    private Context context;
    private AlertDialog dialog;
    private int themeRes;
    private View contentView;
    private Window window;

    public PayDialog(Context context) {
        this.context = context;
        this.themeRes = R.style.dialog_pay_theme;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_paypass_dialog, null);
        dialog = new AlertDialog.Builder(this.context, themeRes).create();
        dialog.setCancelable(true);
        // The window is configured after show(), so the dim, size, content, animation and gravity
        // apply to the live window.
        dialog.show();
        //控制阴影
        dialog.getWindow().setDimAmount(0.4f);
        window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.dialogOpenAnimation);
        window.setGravity(Gravity.BOTTOM);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            window = null;
        }
    }

    public PayPassView getPayView() {
        return (PayPassView) contentView.findViewById(R.id.pay_View);
    }
}
