/*
 * Supplies the bottom list with the bid items of the buy-side 3373 packet (type 3) held by the
 * bond view object, with a single blank right-hand detail.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.util.SparseArray;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;

public class BottomAnswerData extends BaseBottomData<BondBiddingItem> {
    @Override
    protected SparseArray<BondBiddingItem> getDataArray() {
        Bond3373 bond3373 = null;
        // Returns null when no bond view object is attached or no buy packet has arrived.
        if (this.bondVo != null) {
            bond3373 = this.bondVo.getBuy3373();
        }
        if (bond3373 != null) {
            return bond3373.getItems();
        }
        return null;
    }

    public BottomAnswerData() {
        this.rightData = new DetailDisplayData(new String[]{""});
    }
}
