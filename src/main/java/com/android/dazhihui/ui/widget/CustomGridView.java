/*
 * onMeasure passes a huge AT_MOST height, so the grid measures to the height of all its rows
 * instead of scrolling. dispatchDraw then draws each child's right and bottom edges as dividers on
 * top of the children. The divider color starts with the dark look and follows changeLookFace.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.android.dazhihui.ui.screen.LookFace;

/**
 * 不自己滚动的格子：按全部格子的高度排开（放在列表头或滚动页里），格子之间画分隔线，
 * setNotDrawDivider(true) 时不画；分隔线颜色随界面风格。
 */
public class CustomGridView extends GridView {
    private boolean notDrawDivider;
    private final Paint dividerPaint = new Paint();

    public CustomGridView(Context context) {
        this(context, null);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint.setStrokeWidth(1);
        changeLookFace(LookFace.BLACK);
    }

    public void setNotDrawDivider(boolean notDrawDivider) {
        this.notDrawDivider = notDrawDivider;
        invalidate();
    }

    public void changeLookFace(LookFace lookFace) {
        dividerPaint.setColor(lookFace == LookFace.WHITE ? 0xFFDDDDDD : 0xFF13232C);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
        // bits store the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children keeps the lines above their content.
        super.dispatchDraw(canvas);
        if (notDrawDivider) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only right and bottom edges are drawn, so the outer top and left edges of the grid
            // have no line.
            canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), dividerPaint);
            canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), dividerPaint);
        }
    }
}
