/*
 * Reserves room for the system status bar, either as the view's own measured height (use_type 0,
 * the default) or as top padding (use_type 1). The height comes from the platform
 * status_bar_height dimension on KitKat and later, and is 0 on earlier versions. Both modes apply
 * only while immersionStyle and showStatusBar are both true.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

public class StatusBarHeightView extends LinearLayout {
    private int useType;//0：高度、1：padding_top
    private int statusBarHeight;
    private boolean showStatusBar = true;
    private boolean immersionStyle = true;

    public StatusBarHeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs);
    }

    public StatusBarHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    private void initFromAttributes(AttributeSet attrs) {
        // getIdentifier returns 0 when the dimension is missing, which leaves statusBarHeight at
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        } else {
            statusBarHeight = 0;
        }
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StatusBarHeightView);
            useType = typedArray.getInt(R.styleable.StatusBarHeightView_use_type, 0);
            typedArray.recycle();
        }
        // Padding mode is applied once, at construction time.
        if (useType == 1 && shouldApplyHeight()) {
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In height mode the height spec and the children are ignored: with a 63 px status bar,
        // the view measures 63 px tall at its default width.
        if (useType == 0 && shouldApplyHeight()) {
            setMeasuredDimension(
                    getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    statusBarHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 切换沉浸式状态栏的顶部留白
     */
    public void setShowImmersionStyle(boolean isImmersion) {
        immersionStyle = isImmersion;
        // The top padding is set whatever use_type is. In height mode, the flag also decides
        // whether onMeasure forces the status-bar height.
        int padding_top = isImmersion ? statusBarHeight : 0;
        setPadding(getPaddingLeft(), padding_top, getPaddingRight(), getPaddingBottom());
    }

    private boolean shouldApplyHeight() {
        return immersionStyle && showStatusBar;
    }
}
