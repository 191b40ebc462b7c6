/*
 * Supplies buy and sell quote rows from the latest Bond3356 array. It also writes that array's
 * total into the one right-hand detail field set up in the constructor. Both methods fetch the
 * array from bondVo on each call and accept a null bondVo or a null array.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.util.SparseArray;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;

/**
 * 买卖盘行情数据
 */
public class BottomQuoteData extends BaseBottomData<BondQuoteItem> {
    public BottomQuoteData() {
        this.rightData = new DetailDisplayData(new String[]{"申报笔数: "});
    }

    @Override
    protected SparseArray<BondQuoteItem> getDataArray() {
        BondArrayModel bond3356 = bondVo != null ? bondVo.getLatestBond3356() : null;
        return bond3356 != null ? bond3356.items : null;
    }

    @Override
    public void updateRightDetailData(int offset, int maxX, int currentX) {
        // The detail is reset before it is refilled, so with no Bond3356 array present the field
        // is not given a new total.
        rightData.clear(offset);
        BondArrayModel bond3356 = bondVo != null ? bondVo.getLatestBond3356() : null;
        if (bond3356 != null) {
            rightData.details[0] = String.valueOf(bond3356.total);
        }
    }
}
