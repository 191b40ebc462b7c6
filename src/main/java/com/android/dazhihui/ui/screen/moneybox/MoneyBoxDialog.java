/*
 * Builds a styled message dialog with a title, a body and up to two optional buttons. Title and
 * body come from the constructor. Button text and listeners are only stored by the setters until
 * onCreate reads them, so the setters must be called before the dialog is first shown.
 */
package com.android.dazhihui.ui.screen.moneybox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;

public class MoneyBoxDialog extends Dialog {
    String content;
    String title;
    String negativeText;
    String positiveText;
    View.OnClickListener positiveListener;
    View.OnClickListener negativeListener;

    public MoneyBoxDialog(Context context, String title, String content) {
        super(context, R.style.MoneyBoxDialog);
        this.title = title;
        this.content = content;
    }

    /**
     * Only stores the values; a null text leaves the cancel button untouched when the views are
     * built.
     */
    public void setNegativeButton(String negativeText, View.OnClickListener listener) {
        this.negativeText = negativeText;
        this.negativeListener = listener;
    }

    public void setPositiveButton(String positiveText, View.OnClickListener listener) {
        this.positiveText = positiveText;
        this.positiveListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Value 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView
        // installs the layout.
        requestWindowFeature(1);
        setContentView(R.layout.moneybox_dialog);
        TextView tv_title = (TextView) findViewById(R.id.title);
        TextView tv_content = (TextView) findViewById(R.id.content);
        Button button_ok = (Button) findViewById(R.id.button_ok);
        Button button_cancel = (Button) findViewById(R.id.button_cancel);
        tv_title.setText(title + "");
        tv_content.setText(content + "");
        // Each button is filled in and made visible only when its text was given; otherwise it
        // keeps the layout's own visibility and text and gets no listener.
        if (positiveText != null) {
            button_ok.setText(positiveText + "");
            button_ok.setOnClickListener(this.positiveListener);
            button_ok.setVisibility(View.VISIBLE);
        }
        if (negativeText != null) {
            button_cancel.setText(negativeText + "");
            button_cancel.setOnClickListener(this.negativeListener);
            button_cancel.setVisibility(View.VISIBLE);
        }
    }
}
