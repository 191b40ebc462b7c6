/*
 * Feeds a bottom list with at most five items from a SparseArray that each subclass supplies
 * through getDataArray. getItemCount is the only place that refreshes the cached array, so it must
 * run before getItemData. getItemData reads from the end of the array, so the highest key comes
 * first. clear also resets the right detail data.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.util.SparseArray;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.widget.stockchart.bond.BondListViewDrawer;

/**
 * Base for {@link BondListViewDrawer.BondListViewData}.
 *
 * @param <Source> Data source.
 */
public abstract class BaseBottomData<Source> extends
        BondModelData implements BondListViewDrawer.BondListViewData<Source> {
    /**
     * Max display item count.
     */
    public static final int MAX_DISPLAY_COUNT = 5;
    /**
     * Data source
     */
    protected SparseArray<Source> items;
    /**
     * Right detail data
     */
    protected DetailDisplayData rightData;

    @Override
    public void clear() {
        super.clear();
        if (rightData != null) {
            rightData.clear();
        }
    }

    @Override
    public int getItemCount() {
        // This refresh is the only write to items; getItemData reads whatever array was cached by
        // the latest count call.
        items = getDataArray();
        return Math.min(items != null ? items.size() : 0, MAX_DISPLAY_COUNT);
    }

    @Override
    public Source getItemData(int index) {
        int size = items != null ? items.size() : 0;
        if (size == 0) return null;
        // Index 0 maps to the last entry, which has the highest key. For example, with size 8,
        // index 0 reads valueAt(7) and index 4 reads valueAt(3).
        int key = size - 1 - index;
        return items.valueAt(key);
    }

    @Override
    public DetailDisplayData getRightDetailData() {
        return rightData;
    }

    protected abstract SparseArray<Source> getDataArray();
}
