/*
 * Base for one region drawn inside a host view: the host gives the region in host coordinates
 * through set before each draw, then calls onDraw with its canvas and paint, and passes clicks to
 * handleClick. set calls onDrawAreaChange only when an edge differs, so subclasses can recompute
 * their layout there rather than on every frame.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.android.dazhihui.ui.model.stock.bond.BondVo;

/**
 * 债券图里画在宿主 View 上的一块区域：宿主每次绘制前用 {@link #set} 给出区域，再调 {@link #onDraw}；
 * 点击落在区域内时交给 {@link #handleClick}。
 */
public abstract class BaseBondDrawer {

    /** 绘制区域（宿主坐标）。 */
    protected final Rect area = new Rect();

    private View.OnClickListener clickListener;

    /** 区域有变化时调 {@link #onDrawAreaChange}。 */
    public void set(int left, int top, int right, int bottom) {
        // Comparing edge by edge means repeated identical bounds do nothing; set(0, 0, 100, 40)
        // called twice triggers onDrawAreaChange once.
        if (area.left != left || area.top != top || area.right != right || area.bottom != bottom) {
            area.set(left, top, right, bottom);
            onDrawAreaChange();
        }
    }

    protected void onDrawAreaChange() {
    }

    public boolean contains(int x, int y) {
        return area.contains(x, y);
    }

    public void setEmpty() {
        area.setEmpty();
    }

    public void clear() {
        // clear only empties the area, so contains is false for every point until set is called
        // again.
        setEmpty();
    }

    /** 点击落在区域内时由 {@link #handleClick} 通知。 */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** 画完后所占的高度。 */
    public int getHeight() {
        return area.height();
    }

    /** 换了数据（可为 null）。 */
    public void updateDate(BondVo bondVo) {
    }

    /**
     * Fires the listener whatever x and y are and reports the click as handled; returns false only
     * when no listener has been set.
     */
    public boolean handleClick(View view, int x, int y) {
        if (clickListener != null) {
            clickListener.onClick(view);
            return true;
        }
        return false;
    }

    public boolean handleLongClick(View view, int x, int y) {
        return false;
    }

    public abstract void onDraw(Canvas canvas, Paint paint);
}
