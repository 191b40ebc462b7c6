/*
 * Shows quote items from Bond3356 on the left chart as two columns, 1 for buy and 2 for sell. The
 * scan folds both sides of each item in the window into the shared extremes, so the price range
 * covers both. getPrice and updateMoveDetail pick the side by column. updateMoveDetail returns the
 * formatted declare time.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.util.BondFieldFormatter;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

/**
 * 左侧买卖盘行情数据
 */
class LeftQuoteData extends BaseIntermittentLeftData<BondQuoteItem> {
    /**
     * These label pairs are passed in place of detailData.names. The formatter then writes buy or
     * sell fields into the same two detail slots.
     */
    private static final String[] LABEL_BUY = new String[]{"报买价", "买量"};
    private static final String[] LABEL_SELL = new String[]{"报卖价", "卖量"};

    public LeftQuoteData(BondVo bondVo, InteractionType interaction) {
        super(bondVo, interaction, QueryScope.QUOTE, new int[]{1, 2});
    }

    @Override
    public void calcMaxAndMin(int offset, int maxX) {
        clear();
        BondArrayModel bond3356 = vo.getBond3356();
        if (bond3356 != null) {
            // The window is bounded by count, the number of loaded items.
            int endIndex = Math.min(bond3356.count, offset + maxX);
            this.data = bond3356.items;
            this.count = bond3356.count;
            // An empty window skips updateTexts, but calc is still set.
            if (endIndex > 0) {
                for (int i = offset; i < endIndex; ++i) {
                    BondQuoteItem item = data.valueAt(i);
                    // Both sides of each item count toward the extremes. For example, a buy price
                    // of 99.5 and a sell price of 100.2 make the range span at least 99.5 to
                    // 100.2.
                    checkItemMaxAndMin(item.buyPrice, item.buyYieldRate, item.buyVolume);
                    checkItemMaxAndMin(item.sellPrice, item.sellYieldRate, item.sellVolume);
                }
                updateTexts();
            }
            calc = true;
        } else {
            this.data = null;
            this.count = 0;
        }
    }

    @Override
    protected String formatPrice(long price) {
        Bond3356 bond3356 = vo.getBond3356();
        if (bond3356 != null) {
            // The price decimal count comes from Bond3356. Without it the text is "--".
            return BondVo.formatPrice(price, bond3356.decimal);
        }
        return "--";
    }

    @Override
    public int getItemCount() {
        if (!calc) {
            BondArrayModel bond3356 = vo.getBond3356();
            calcMaxAndMin(0, bond3356 != null ? bond3356.count : 0);
        }
        return count;
    }

    @Override
    public long getPrice(int index, int column) {
        BondQuoteItem item = getItem(index);
        if (item == null) {
            return 0;
        }
        // Column 1 reads the buy side and column 2 the sell side. Any other column, like a missing
        // item, gives 0.
        switch (column) {
            case 1:// 买
                return item.buyPrice;
            case 2:// 卖
                return item.sellPrice;
            default:
                break;//不是买卖盘
        }
        return 0;
    }

    @Override
    public long getTime(int index) {
        // This does not check for null, so index must be below count.
        return data.valueAt(index).declareTime;
    }

    @Override
    public int getTotalCount() {
        BondArrayModel bond3356 = vo.getBond3356();
        return bond3356 != null ? bond3356.total : 0;
    }

    @Override
    public String updateMoveDetail(int index, DetailDisplayData detailData, int type) {
        BondQuoteItem item = getItem(index);
        if (item == null) {
            return null;
        }
        // Any other type fills no fields, but the declare time is still returned.
        switch (type) {
            case 1:// 买盘
                BondFieldFormatter.fillQuoteDetails(item, LABEL_BUY, detailData.details, detailData.detailColors, vo.stockVo.getCp(), vo.stockVo.getmDecimalLen());
                break;
            case 2:// 卖盘
                BondFieldFormatter.fillQuoteDetails(item, LABEL_SELL, detailData.details, detailData.detailColors, vo.stockVo.getCp(), vo.stockVo.getmDecimalLen());
                break;
        }
        return BondVo.formatTime(item.declareTime);
    }
}
