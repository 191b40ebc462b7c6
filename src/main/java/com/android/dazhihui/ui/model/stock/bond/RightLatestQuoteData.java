/*
 * Supplies at most five latest quote items from the Bond3354 list to LatestQuoteDrawer.
 * getItemCount fetches the list again and caches it in items. getItemData reads only that cache,
 * so getItemCount must run before it.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.ui.widget.stockchart.bond.right.LatestQuoteDrawer;

import java.util.List;

/**
 * 最新行情数据的实现
 */
public class RightLatestQuoteData extends BondModelData implements LatestQuoteDrawer.ILatestQuoteData {
    protected List<BondQuoteItem> items;

    public RightLatestQuoteData(BondVo bondVo) {
        this.bondVo = bondVo;
    }

    @Override
    public void clear() {
        super.clear();
        this.items = null;
    }

    @Override
    public int getItemCount() {
        Bond3354 bond3354 = bondVo != null ? bondVo.getBond3354(false) : null;
        items = bond3354 != null ? bond3354.items : null;
        // The count is capped at five. getItemData applies no offset, so positions 0 to 4 read the
        // first five items, whereas BottomLatestData reads the last five.
        return Math.min(items != null ? items.size() : 0, 5);
    }

    @Override
    public BondQuoteItem getItemData(int index) {
        // A null cache returns null.
        int size = items != null ? items.size() : 0;
        if (size == 0) {
            return null;
        }
        return items.get(index);
    }
}
