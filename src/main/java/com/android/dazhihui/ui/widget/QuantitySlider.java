/*
 * Creates a SeekBar in code, appends it to the entrust layout when that layout is a ViewGroup, and
 * writes the dragged amount into the quantity field. setMax sets the range and allows dragging
 * only for a positive maximum.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

/**
 * 委托数量的滑动条：放在委托区的末尾，从 0 到最大可买（卖）量，拖动时把整百的数量填进数量框。
 */
public class QuantitySlider {
    private final SeekBar seekBar;
    private final EditText quantityInput;

    public QuantitySlider(View rootView, Activity activity, EditText quantityInput, View entrustLayout) {
        this.quantityInput = quantityInput;
        seekBar = new SeekBar(activity);
        // The range starts at 0, so the bar does nothing until setMax is called.
        seekBar.setMax(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags write the field, so progress changes made from code leave the
                // typed quantity alone.
                if (fromUser) {
                    // Integer division rounds down to whole hundreds; for example, 1257 becomes
                    // 1200, and anything under 100 becomes 0.
                    QuantitySlider.this.quantityInput.setText(String.valueOf(progress / 100 * 100));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        if (entrustLayout instanceof ViewGroup) {
            ((ViewGroup) entrustLayout).addView(seekBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** 最大可委托数量；0 时不能拖动。 */
    public void setMax(int max) {
        seekBar.setMax(Math.max(max, 0));
        seekBar.setEnabled(max > 0);
    }
}
