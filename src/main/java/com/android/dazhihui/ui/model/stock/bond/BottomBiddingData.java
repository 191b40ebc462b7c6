/*
 * Supplies the bottom list with the items of the sell-side 3373 packet (types 0 to 2) held by the
 * bond view object, with a single blank right-hand detail.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.util.SparseArray;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;

public class BottomBiddingData extends BaseBottomData<BondBiddingItem> {
    @Override
    protected SparseArray<BondBiddingItem> getDataArray() {
        Bond3373 sellItems = null;
        // Returns null when no bond view object is attached or no sell packet has arrived.
        if (this.bondVo != null) {
            sellItems = this.bondVo.getSell3373();
        }
        if (sellItems != null) {
            return sellItems.getItems();
        }
        return null;
    }

    public BottomBiddingData() {
        this.rightData = new DetailDisplayData(new String[]{""});
    }
}
