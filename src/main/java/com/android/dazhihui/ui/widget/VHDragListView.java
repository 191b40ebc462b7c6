package com.android.dazhihui.ui.widget;

/**
 * A stock table list whose rows scroll sideways together: it hands its horizontal offset to
 * its rows' adapter (StockListAdapter) through ScrollListener.
 */
public class VHDragListView {

    public interface ScrollListener {
        void setScrollX(int scrollX);
    }
}
