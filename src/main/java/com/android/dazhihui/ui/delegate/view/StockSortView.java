/*
 * Lays out one SortItemView per option array in a horizontal row of equal-width columns and tracks
 * which sort key is selected. sortKeys is read by the same index as options, so key i belongs to
 * column i. A click unmarks the column of the old key, stores the clicked column's key, marks that
 * column and reports the key to the OnSelectListener.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class StockSortView extends LinearLayout implements View.OnClickListener {

    private List<String[]> options;
    private String sortPosition;
    private List<String> sortKeys;

    public StockSortView(Context context) {
        super(context);
        init();
    }


    public StockSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StockSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Null or empty options still store the arguments but keep the current columns. The first
     * highlight is posted to run later on the view's message queue rather than at once.
     */
    public void setData(List<String[]> options, List<String> sortKeys, final String sortPosition) {
        this.options = options;
        this.sortPosition = sortPosition;
        this.sortKeys = sortKeys;
        if (options == null || options.isEmpty()) {
            return;
        }
        removeAllViews();
        addItems();
        post(new Runnable() {
            @Override
            public void run() {
                setSortPosition(sortPosition);
            }
        });
    }

    public String getSortPosition() {
        return sortPosition;
    }

    /**
     * Needs sortKeys to be at least as long as the column count. Example: with keys "price" and
     * "change" and "price" selected, tapping the second column resets column 0, stores "change"
     * and marks column 1. The mark shows only if the key also equals one of that column's labels,
     * because SortItemView matches by label text.
     */
    @Override
    public void onClick(View v) {
        int clickPosition = indexOfChild(v);
        // indexOf gives -1 for an unknown key, getChildAt(-1) returns null, and resetItem then
        // skips it.
        resetItem(sortKeys.indexOf(sortPosition));
        sortPosition = sortKeys.get(clickPosition);
        highlightItem(clickPosition);
        if (listener != null) {
            listener.onSelect(sortPosition);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private OnSelectListener listener;

    /**
     * Sets the key without unmarking the previous column and without notifying the listener.
     */
    public void setSortPosition(String sortPosition) {
        this.sortPosition = sortPosition;
        highlightItem(sortKeys.indexOf(sortPosition));
    }

    private void addItems() {
        for (String[] option : options) {
            SortItemView itemView = new SortItemView(getContext());
            // Width 0 with weight 1 splits the row equally among the columns.
            LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            itemView.setLayoutParams(layoutParams);
            itemView.setDate(option);
            itemView.setOnClickListener(this);
            addView(itemView);
        }
    }

    private void highlightItem(int position) {
        SortItemView itemView = (SortItemView) getChildAt(position);
        // A missing key or index is silently skipped here, as in resetItem.
        if (itemView == null) {
            return;
        }
        itemView.setPosition(sortPosition);
    }

    private void resetItem(int position) {
        SortItemView itemView = (SortItemView) getChildAt(position);
        if (itemView == null) {
            return;
        }
        itemView.resetColors();
    }

    public interface OnSelectListener {
        void onSelect(String sortPosition);
    }
}
