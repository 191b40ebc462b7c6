/*
 * Feeds call-auction items from the bond's Bond3374 sparse array to the left chart. calcMaxAndMin
 * caches the array and its loaded count, then folds the price, rate and amount of each item in the
 * window into the shared extremes. The getters reach items by position through valueAt. Detail
 * text for column 3 is filled by BondFieldFormatter, and updateMoveDetail returns the item's
 * formatted time.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.util.BondFieldFormatter;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

/**
 * 左侧集合竞价数据
 */
class LeftBiddingData extends BaseIntermittentLeftData<BondBiddingItem> {
    public LeftBiddingData(BondVo bondVo) {
        super(bondVo, InteractionType.BIDDING, QueryScope.DEAL, new int[]{3});
    }

    @Override
    public void calcMaxAndMin(int offset, int maxX) {
        clear();
        BondArrayModel bond3374 = vo.getBond3374();
        if (bond3374 != null) {
            // The scan window is [offset, min(count, offset + maxX)), count being the items loaded
            // so far. For example, offset 10, maxX 50 and count 40 scan positions 10 to 39.
            int endIndex = Math.min(bond3374.getCount(), offset + maxX);
            this.data = bond3374.getItems();
            this.count = bond3374.getCount();
            // An empty window skips the loop and updateTexts, but calc is still set, so
            // getItemCount does not rescan on every call.
            if (endIndex > 0) {
                for (int i = offset; i < endIndex; ++i) {
                    BondBiddingItem item = data.valueAt(i);
                    checkItemMaxAndMin(item.getPrice(), item.getRate(), item.getAmount());
                }
                updateTexts();
            }
            calc = true;
        } else {
            data = null;
            count = 0;
        }
    }

    @Override
    protected String formatPrice(long price) {
        Bond3374 bond3374 = vo.getBond3374();
        if (bond3374 != null) {
            // Prices are formatted with the decimal count carried by Bond3374. Without it the text
            // is "--".
            return BondVo.formatPrice(price, bond3374.getDecimal());
        }
        return "--";
    }

    @Override
    public int getItemCount() {
        if (!calc) {
            BondArrayModel bond3374 = vo.getBond3374();
            calcMaxAndMin(0, bond3374 != null ? bond3374.getCount() : 0);
        }
        return count;
    }

    @Override
    public long getPrice(int index, int column) {
        BondBiddingItem item = data.valueAt(index);
        // A missing item gives 0 here, while getTime dereferences the item directly.
        return item == null ? 0 : item.getPrice();
    }

    @Override
    public long getTime(int index) {
        return data.valueAt(index).getTime();
    }

    @Override
    public int getTotalCount() {
        BondArrayModel bond3374 = vo.getBond3374();
        // This is the array's reported total, kept separate from count, the number of items
        // loaded.
        return bond3374 != null ? bond3374.getTotal() : 0;
    }

    @Override
    public String updateMoveDetail(int index, DetailDisplayData detail, int column) {
        BondBiddingItem item = getItem(index);
        if (item == null) {
            return null;
        }
        // Only column 3, the one given to the constructor, fills details. For any other column the
        // fields are left untouched, but the item's time is still returned.
        switch (column) {
            case 3:
                BondFieldFormatter.fillBiddingDetails(item, detail.names, detail.details, detail.detailColors, vo.stockVo.getCp(), vo.stockVo.getmDecimalLen());
                break;
        }
        return BondVo.formatTime(item.getTime());
    }
}
