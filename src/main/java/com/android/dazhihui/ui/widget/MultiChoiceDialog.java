/*
 * Builds a ConfirmDialog whose custom view is a message above a RadioGroup, then shows it in an
 * Activity. The setters store the message, values, optional labels and buttons, and show() reads
 * them while building the view, so they must be set before show(). A change of check records the
 * value at the same index, which getSelectedValue returns.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带一组单选项的提示框：message 在上，options 为各项文字（未设时用 values），选中项的值为 values 里同一位置的值。
 */
public class MultiChoiceDialog extends ConfirmDialog {
    private String message;
    private List<String> values = new ArrayList<String>();
    private String[] options;
    /**
     * Starts as "" and changes only in the radio listener; show() does not reset it.
     */
    private String selectedValue = "";

    /** 点按钮后不自动关闭（由按钮的处理自己 dismiss）。 */
    public void setKeepOnClick(boolean keep) {
        setNoAutoDismiss(keep);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValues(List<String> values) {
        // Null becomes an empty list, so show() can call size() and get() without a null check.
        this.values = values == null ? new ArrayList<String>() : values;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public void setPositiveButton(String text, ConfirmListener listener) {
        setConfirmButton(text, listener);
    }

    public void setNegativeButton(String text, ConfirmListener listener) {
        setCancelButton(text, listener);
    }

    /** 选中项的值，未选时为 ""。 */
    public String getSelectedValue() {
        return selectedValue;
    }

    public void show(Activity activity) {
        // Nothing is built or shown for a null or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20, 10, 20, 10);
        TextView messageView = new TextView(activity);
        messageView.setTextColor(Color.BLACK);
        messageView.setText(message);
        layout.addView(messageView);
        RadioGroup group = new RadioGroup(activity);
        // When labels are given, only as many buttons as both arrays allow are made; for example,
        // 3 options and 2 values give 2 buttons.
        int count = options != null ? Math.min(options.length, values.size()) : values.size();
        for (int i = 0; i < count; i++) {
            RadioButton button = new RadioButton(activity);
            // Ids start at 1 because RadioGroup reports -1 when it is cleared. The listener
            // subtracts 1 to get the index back.
            button.setId(i + 1);
            button.setTextColor(Color.BLACK);
            button.setText(options != null ? options[i] : values.get(i));
            group.addView(button);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                int index = checkedId - 1;
                // An index out of range, such as -2 from a cleared group, gives "".
                selectedValue = index >= 0 && index < values.size() ? values.get(index) : "";
            }
        });
        layout.addView(group);
        setCustomView(layout);
        showIn(activity);
    }
}
