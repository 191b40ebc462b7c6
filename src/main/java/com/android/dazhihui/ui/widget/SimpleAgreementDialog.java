/*
 * Narrows the agreement dialog to a single tickbox, toggled by the tick image itself, under an
 * HTML hint, without the agreement list or read tracking. Confirm needs the tick unless
 * setCheckOptional(true) was called. setConfirmLocked(true) makes confirm taps do nothing, not
 * even dismiss. Cancel runs the inherited listener and dismisses.
 */
package com.android.dazhihui.ui.widget;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;

public class SimpleAgreementDialog extends AgreementDialog {
    /**
     * When true, confirm works without the tick.
     */
    private boolean checkOptional = false;
    /** 倒计时未到时确认按钮不起作用 */
    private boolean confirmLocked = false;

    /**
     * Replaces the parent binding without calling it, so checkLayout and tipView stay unbound and
     * the list and read-all rules do not apply here.
     */
    @Override
    public void onExtraViewsBound(View view) {
        this.checkImage = (ImageView) view.findViewById(R.id.imgCheck);
        this.hintView = (TextView) view.findViewById(R.id.tvHint);
        if (!TextUtils.isEmpty(this.hintText)) {
            // The hint is parsed as HTML, so hintText may carry markup.
            this.hintView.setText(Html.fromHtml(this.hintText));
        }
        this.checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SimpleAgreementDialog.this.checked) {
                    SimpleAgreementDialog.this.checkImage.setBackgroundResource(R.drawable.news_comment_cbox_normal);
                    SimpleAgreementDialog.this.checked = false;
                    return;
                }
                SimpleAgreementDialog.this.checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                SimpleAgreementDialog.this.checked = true;
            }
        });
    }

    @Override
    public void onButtonClick(View view) {
        // Returning before the dismissal step keeps the dialog open and skips the listener.
        if (view.getId() == R.id.confirm && this.confirmLocked) {
            return;
        }
        if (view.getId() == R.id.confirm) {
            if (this.confirmListener != null) {
                if (this.checked || this.checkOptional) {
                    this.confirmListener.onListener();
                } else {
                    this.suppressDismiss = true;
                    // This prompt ignores notCheckedTip and uses this default text every time.
                    showSimpleMessage("提示", "阅读完以上协议,请打钩\u201c" + this.hintView.getText().toString() + "\u201d");
                }
            }
        } else if (view.getId() == R.id.cancel && ((ConfirmDialog) this).cancelListener != null) {
            ((ConfirmDialog) this).cancelListener.onListener();
        }
        // Same one-click suppressDismiss handling as the parent.
        if (this.suppressDismiss) {
            this.suppressDismiss = false;
        } else {
            dismiss();
        }
    }

    public void setCheckOptional(boolean checkOptional) {
        this.checkOptional = checkOptional;
    }

    /**
     * While locked, confirm taps are ignored until this is called again with false.
     */
    public void setConfirmLocked(boolean confirmLocked) {
        this.confirmLocked = confirmLocked;
    }
}
