/*
 * Keeps its own checked flag and exposes it both as state_checked and as selected, so a selector
 * drawable can react to either.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * 可勾选的图片：勾选状态映射到 state_checked / selected，由图片的选择器显示。
 */
public class CustomImgview extends ImageView implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean checked;

    public CustomImgview(Context context) {
        super(context);
    }

    public CustomImgview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change updates selected and refreshes the drawable state.
        if (this.checked != checked) {
            this.checked = checked;
            setSelected(checked);
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked, so mergeDrawableStates has room to add it.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
