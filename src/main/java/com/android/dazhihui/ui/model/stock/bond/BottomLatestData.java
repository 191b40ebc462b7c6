/*
 * Serves at most five quote items from the bond's Bond3354 list to a bottom panel, and when there
 * are more it picks the newest five. getItemCount fetches the list again from bondVo and caches it
 * in bond3354. getItemData calls getItemCount first, so it always reads the list that was just
 * fetched.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.util.SparseArray;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;

/**
 * 最新档数据
 */
public class BottomLatestData extends BaseBottomData<BondQuoteItem> {
    /**
     * 最后的3354
     */
    private Bond3354 bond3354;

    @Override
    public void clear() {
        super.clear();
        this.bond3354 = null;
    }

    @Override
    public int getItemCount() {
        bond3354 = bondVo != null ? bondVo.getBond3354(false) : null;
        // The count is capped at 5 and is 0 when bondVo or the list is missing.
        return Math.min(bond3354 != null ? bond3354.count : 0, 5);
    }

    @Override
    public BondQuoteItem getItemData(int position) {
        int count = getItemCount();
        if (bond3354 == null || count == 0) {
            return null;
        }
        // This shifts the view to the tail of the list. For example, with count 8, position 0
        // becomes 3, so positions 0 to 4 read items 3 to 7.
        if (bond3354.count > 5) {// 显示5笔
            position += (bond3354.count - 5);
        }
        return bond3354.items.get(position);
    }

    @Override
    protected SparseArray<BondQuoteItem> getDataArray() {
        return null;
    }

    @Override
    public DetailDisplayData getRightDetailData() {
        return null;
    }
}
