/*
 * Feeds the bottom list from the latest, possibly partial, 3353 deal list, and shows that list's
 * expected total deal count as the single right-hand detail.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.util.SparseArray;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;

public class BottomDealData extends BaseBottomData<BondDealItem> {
    @Override
    protected SparseArray<BondDealItem> getDataArray() {
        BondArrayModel items = null;
        if (this.bondVo != null) {
            items = this.bondVo.getLatestBond3353();
        }
        if (items != null) {
            return items.items;
        }
        return null;
    }

    public BottomDealData() {
        this.rightData = new DetailDisplayData(new String[]{"成交笔数: "});
    }

    /**
     * Clears the detail for the scope first, so it stays cleared when no deal list is held. It
     * then writes the server total rather than the items received so far, so the count is shown
     * before every page has loaded.
     */
    @Override
    public void updateRightDetailData(int queryScope, int mainTag, int subTag) {
        this.rightData.clear(queryScope);
        BondArrayModel array = null;
        if (this.bondVo != null) {
            array = this.bondVo.getLatestBond3353();
        }
        if (array != null) {
            this.rightData.details[0] = String.valueOf(array.total);
        }
    }
}
