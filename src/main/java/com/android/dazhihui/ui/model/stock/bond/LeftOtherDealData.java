/*
 * Exposes other-deal items from the Bond3353 sparse array to the left chart. calcMaxAndMin caches
 * the array and its loaded count, then scans the window [offset, min(count, offset + maxX)) and
 * folds each item's price, rate and volume into the shared extremes. The getters read items by
 * position through valueAt. Detail fields are filled by BondFieldFormatter.fillDealValues.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.util.BondFieldFormatter;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

/**
 * 左侧其他成交
 */
class LeftOtherDealData extends BaseIntermittentLeftData<BondDealItem> {
    public LeftOtherDealData(BondVo bondVo, InteractionType interaction) {
        super(bondVo, interaction, QueryScope.DEAL, new int[]{0});
    }

    @Override
    public void calcMaxAndMin(int offset, int maxX) {
        clear();
        BondArrayModel bond3353 = vo.getBond3353();
        if (bond3353 != null) {
            // For example, offset 20 with maxX 30 and count 35 scans positions 20 to 34.
            int endIndex = Math.min(bond3353.count, offset + maxX);
            data = bond3353.items;
            count = bond3353.count;
            if (endIndex > 0) {
                for (int i = offset; i < endIndex; ++i) {
                    BondDealItem item = data.valueAt(i);
                    checkItemMaxAndMin(item.price, item.rate, item.volume);
                }
            }
            // Unlike the bidding and quote variants, this refreshes the texts even when the window
            // is empty.
            updateTexts();
            calc = true;
        } else {
            data = null;
            count = 0;
        }
    }

    @Override
    protected String formatPrice(long price) {
        Bond3353 bond3353 = vo.getBond3353();
        if (bond3353 != null) {
            // The price decimal count comes from Bond3353. Without it the text is "--".
            return BondVo.formatPrice(price, bond3353.getPriceDecimal());
        }
        return "--";
    }

    @Override
    public int getItemCount() {
        if (!calc) {
            BondArrayModel bond3353 = vo.getBond3353();
            calcMaxAndMin(0, bond3353 != null ? bond3353.count : 0);
        }
        return count;
    }

    @Override
    public long getPrice(int index, int column) {
        // These getters do not check for null, so index must be below count.
        return data.valueAt(index).price;
    }

    @Override
    public long getTime(int index) {
        return data.valueAt(index).time;
    }

    @Override
    public int getTotalCount() {
        BondArrayModel bond3353 = vo.getBond3353();
        return bond3353 != null ? bond3353.total : 0;
    }

    @Override
    public long getVolume(int index) {
        return data.valueAt(index).volume;
    }

    @Override
    public String updateMoveDetail(int index, DetailDisplayData detailData, int type) {
        BondDealItem item = getItem(index);
        if (item == null) {
            return null;
        }
        for (int i = 0; i < detailData.names.length; ++i) {
            // The formatter is handed the whole label array together with the close price and
            // decimal length from stockVo. It writes the details and colors for the labels in one
            // call.
            BondFieldFormatter.fillDealValues(item, detailData.names, detailData.details, detailData.detailColors, vo.stockVo.getCp(), vo.stockVo.getmDecimalLen());
        }
        // No time string is returned for this data, unlike the bidding and quote variants.
        return null;
    }
}
