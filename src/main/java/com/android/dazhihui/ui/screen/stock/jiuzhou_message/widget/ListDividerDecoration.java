/*
 * Draws dividers between RecyclerView items. getItemOffsets reserves dividerSize pixels after each
 * child, below it for a VERTICAL list or to its right for a HORIZONTAL one. onDraw paints that
 * space with the theme's list divider drawable and, when a colour was given, a filled rectangle.
 * Both constructors load the drawable, but only the four-argument one creates the paint; when both
 * exist the colour is painted over the drawable.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 主要用来给RecyclerView的item设置自定义的边界线（包括纯色的边界线和图片的边界线）
 */

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Resolved in the constructor to the theme's default divider drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * Current orientation. Either {@link LinearLayoutManager#HORIZONTAL} or
     * {@link LinearLayoutManager#VERTICAL}.
     */
    private int orientation;

    /**
     * Null when the theme defines no listDivider; only the paint, if any, is drawn then.
     */
    private Drawable divider;

    //分割线的尺寸
    private int dividerSize = 2;

    //分割线的画笔
    private Paint dividerPaint;

    /**
     * 带图片的边界线
     *
     * @param context
     * @param orientation 指定方向
     */
    public ListDividerDecoration(Context context, int orientation) {
        // Any value other than the two LinearLayoutManager orientations is rejected.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }

        this.orientation = orientation;

        //获取默认的Divider
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * 带颜色的边界线
     *
     * @param context
     * @param orientation 指定方向
     * @param dividerSize 分割线的宽／高
     * @param color       分割线的颜色
     */
    public ListDividerDecoration(Context context, int orientation, int dividerSize, int color) {
        this(context, orientation);
        this.dividerSize = dividerSize;
        // The paint exists only with this constructor; with the two-argument one, lines come from
        // the drawable alone, 2 pixels thick regardless of its own size.
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Spans the parent's width inside its padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        // Each attached child gets a line, including the last visible item.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts after the child's bottom margin: bottom 120, margin 0 and size 2 give the
            // strip 120 to 122.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        // Spans the parent's height inside its padding.
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line goes to the right of each child and fills the offset reserved in
            // getItemOffsets.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //设置边界的大小
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every item gets the same offset, matching the line drawn after each child.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // A VERTICAL list draws horizontal lines with drawHorizontal, and a HORIZONTAL list draws
        // vertical lines.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }
}
