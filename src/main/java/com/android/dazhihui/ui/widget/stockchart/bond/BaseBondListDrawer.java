/*
 * Turns the drawer into a list area: a click inside the area is mapped to a row by getIndex and
 * then given to the item listener, and touch events go to whatever listener getOnTouchListener
 * returns. By default getIndex returns -1 and there is no touch listener, so rows and scrolling
 * work only in subclasses that override them.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 绘制在宿主 View 上的一块列表区域：宿主每次绘制前用 {@link #set} 给出区域，点击与触摸事件落在
 * 区域内时交给它处理。
 */
public abstract class BaseBondListDrawer extends BaseBondDrawer {

    /** 列表某一行被点击；返回 true 表示已处理。 */
    public interface ListItemClickListener {
        boolean onItemClick(View view, int index);
    }

    private ListItemClickListener itemClickListener;

    public void setItemClickListener(ListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** 区域的触摸处理（如滑动）；没有时为 null。 */
    protected View.OnTouchListener getOnTouchListener(Context context) {
        return null;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // The listener is fetched again on every event, using the context of the view that
        // received it.
        View.OnTouchListener listener = getOnTouchListener(view.getContext());
        return listener != null && listener.onTouch(view, event);
    }

    /** (x, y) 所在的行，宿主坐标；不在任何行上为 -1。 */
    public int getIndex(int x, int y) {
        return -1;
    }

    public boolean onItemClick(View view, int index) {
        // False when no item listener is set, so the click counts as unhandled.
        return itemClickListener != null && itemClickListener.onItemClick(view, index);
    }

    /** 点击落在区域内的某一行时交给 {@link #onItemClick}。 */
    @Override
    public boolean handleClick(View view, int x, int y) {
        if (!contains(x, y)) {
            return false;
        }
        int index = getIndex(x, y);
        // A miss (-1) returns false without calling the listener, and since super is not called,
        // the plain click listener from BaseBondDrawer is never fired by list drawers.
        return index >= 0 && onItemClick(view, index);
    }
}
