/*
 * Formats deal rows for the right-hand detail list from the latest Bond3353, one column for each
 * entry of LABELS. Each position or count query fetches the latest Bond3353 again and stores it in
 * bond3353. getItemSource calls getItemCount first, so it reads the array that was just fetched.
 * format writes into the result and colors arrays held by the base class.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.BondFieldFormatter;
import com.android.dazhihui.util.InteractionType;

import java.util.Arrays;

public class RightDealDetailData extends BaseRightDetailData<BondDealItem> {
    /**
     * The length of this array is passed to the base class as the column count.
     */
    private static final String[] LABELS = new String[]{"时间", "成交价", "成交量", "交易类型", "成交单"};

    /**
     * 最后使用的数据
     */
    private Bond3353 bond3353;

    public RightDealDetailData(InteractionType interaction, BondVo bondVo) {
        super(interaction, bondVo, LABELS.length);
    }

    @Override
    public int getEndPositionInTotal() {
        bond3353 = bondVo != null ? bondVo.getLatestBond3353() : null;
        // The end is exclusive. For example, position 100 with count 20 gives 120.
        return bond3353 != null ? bond3353.position + bond3353.count : 0;
    }

    @Override
    public int getFirstPositionInTotal() {
        bond3353 = bondVo != null ? bondVo.getLatestBond3353() : null;
        return bond3353 != null ? bond3353.position : 0;
    }

    @Override
    public int getItemCount() {
        bond3353 = bondVo != null ? bondVo.getLatestBond3353() : null;
        return bond3353 != null ? bond3353.count : 0;
    }

    @Override
    public String[] format(BondDealItem item) {
        if (item == null || bondVo == null) {
            // Every column is blanked, while the colors are left as they were.
            Arrays.fill(result, "");
        } else {
            StockVo stockVo = bondVo.stockVo;
            BondFieldFormatter.fillDealValues(item, LABELS, result, colors, stockVo.getCp(), stockVo.getmDecimalLen());
        }
        // The same result array is returned on every call, so its contents change with the next
        // call.
        return result;
    }

    @Override
    public BondDealItem getItemSource(int position) {
        int size = getItemCount();
        if (bondVo == null || size == 0) {
            return null;
        }
        // The position is an index among the loaded items, not a position in the total.
        return bond3353.items.valueAt(position);
    }
}
