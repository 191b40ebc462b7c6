/*
 * Shows a dialog listing strings as underlined, clickable text above a confirm button and a cancel
 * button, all reporting to one DialogActionListener. Construction only stores the texts. onCreate
 * inflates the layout, and initViews then fills the buttons, adds one item view per string and
 * widens the window. The listener must be set through setListener before any tap, since every
 * click calls it directly.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;

public class ProtocolConfirmDialog extends Dialog {

    private String[] items;
    private String confirmText;
    private String cancelText;
    private LinearLayout protocolLayout;
    private TextView confirmButton;
    private TextView cancelButton;

    private DialogActionListener listener;

    public ProtocolConfirmDialog(Context context, String[] items, String positiveButtonText, String negativeButtonText) {
        super(context);
        this.items = items;
        confirmText = positiveButtonText;
        cancelText = negativeButtonText;
    }

    /**
     * Adds one underlined TextView per entry of items, in order, each reporting its own index. A
     * null items array adds nothing, and protocolLayout must already be found, so this runs from
     * initViews.
     */
    public void addItemViews() {
        if (items != null) {
            int counts = items.length;
            for (int index = 0; index < counts; index++) {
                TextView itemText = new TextView(getContext());
                itemText.setTextSize(18f);
                itemText.setTextColor(getContext().getResources().getColor(R.color.contract_color));
                // 设置下划线
                itemText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
                itemText.getPaint().setAntiAlias(true);// 抗锯齿
                itemText.setText(items[index]);
                itemText.setClickable(true);
                // A final copy of the loop index, so each click reports the index of its own
                // entry.
                final int finalIndex = index;
                itemText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(finalIndex);
                    }
                });
                itemText.setPadding(20, 10, 20, 0);
                protocolLayout.addView(itemText);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_earning_dialog_layout);
        initViews();
    }

    public void initViews() {
        // Views exist only after setContentView in onCreate, so this must not run earlier.
        protocolLayout = findViewById(R.id.protocol_layout);
        confirmButton = findViewById(R.id.confirm_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        confirmButton.setOnClickListener(new ButtonClickListener());
        cancelButton.setOnClickListener(new ButtonClickListener());
        addItemViews();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
        // The window is 90 percent of the screen width from AppConfig, for example 972 pixels on a
        // 1080-pixel-wide screen.
        wlp.width = (int) (AppConfig.getInstance().getScreenWidth() * 0.9);
        dialogWindow.setAttributes(wlp);
        dialogWindow.setBackgroundDrawableResource(R.color.white_color);
    }

    void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

    /**
     * One click handler serves both buttons and tells them apart by view id.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.confirm_btn) {
                listener.onConfirm();

            } else if (id == R.id.cancel_btn) {
                listener.onCancel();

            }
        }
    }

    public interface DialogActionListener {

        void onCancel();

        void onConfirm();

        void onItemClick(int index);

    }

}
