/*
 * A LinearLayout whose measured height is capped at maxRatio (default 0.6) of the default
 * display's height. Every constructor computes the cap, and configuration changes and setMaxRatio
 * recompute it. onMeasure applies it by shrinking the size in the height spec while keeping the
 * spec's mode.
 */
package com.android.dazhihui.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class MaxHeightLinearLayout extends LinearLayout {

    private float maxRatio = 0.6f;

    /**
     * Cap in pixels, 0 until a constructor computes it; for example, a display height of 1920
     * gives 1152.
     */
    private float maxHeight = 0.0f;

    public MaxHeightLinearLayout(Context context) {
        super(context);
        updateMaxHeight();
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateMaxHeight();
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateMaxHeight();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        updateMaxHeight();
    }

    private void updateMaxHeight() {
        // At construction maxHeight is still 0, so the first branch sets the cap; the else branch
        // can only lower a cap that already exists.
        if (maxHeight <= 0.0f) {
            maxHeight = maxRatio * getScreenHeight(getContext());
        } else {
            maxHeight = Math.min(maxHeight, maxRatio * getScreenHeight(getContext()));
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The display height can change, for example on rotation, so the cap is rebuilt from the
        // ratio; a height of 1080 px gives 648.
        maxHeight = maxRatio * getScreenHeight(getContext());

        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if ((heightMode == MeasureSpec.EXACTLY) && (heightSize > maxHeight)) {
            heightSize = (int) maxHeight;
        }
        if ((heightMode == MeasureSpec.UNSPECIFIED) && (heightSize > maxHeight)) {
            heightSize = (int) maxHeight;
        }
        if ((heightMode == MeasureSpec.AT_MOST) && (heightSize > maxHeight)) {
            heightSize = (int) maxHeight;
        }
        // Only the size is clamped: EXACTLY 1500 with a 1152 cap becomes EXACTLY 1152, and the
        // mode passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, heightMode));
    }

    public void setMaxRatio(float maxRatio) {
        this.maxRatio = maxRatio;
        maxHeight = this.maxRatio * getScreenHeight(getContext());
        requestLayout();
    }

    private int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }
}
