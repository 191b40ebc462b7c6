/*
 * Adapts the stock's intraday minute series from stockVo for the left chart. calcMaxAndMin caches
 * the rows and a parallel trade-volume array, scans them for price and volume extremes, then fits
 * the close price and refreshes the texts. The getters index straight into those cached arrays, so
 * the scan must run first. getItemCount starts it lazily while calc is false. Row columns used are
 * 0 for time, 1 for price, 2 for average, and 4 for a rate when a row has at least five entries.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.ui.model.stock.DealTime;
import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;
import com.android.dazhihui.util.QuoteFormatter;

/**
 * 左侧全部成交（分时）
 */
class LeftAllDealData extends BaseSuccessiveLeftData {
    /**
     * 成交量
     */
    private int[] tradeVolume;

    public LeftAllDealData(BondVo bondVo, InteractionType interaction) {
        super(bondVo, interaction, QueryScope.DEAL, new int[]{0});
    }

    @Override
    public void calcMaxAndMin(int offset, int maxX) {
        // The scan starts from the base class's cleared state every time.
        clear();
        StockVo stockVo = vo.stockVo;
        count = stockVo.getMinLength();
        data = stockVo.getMinData();
        tradeVolume = stockVo.getTradeVolum();
        if (count > 0) {
            // Whether rates exist is decided from the width of the first row alone.
            haveRate = data[0].length >= 5;
            // Only the first min(count, maxX) rows are scanned, and offset is not used. For
            // example, count 240 with maxX 100 scans rows 0 to 99.
            int endIndex = Math.min(count, maxX);
            for (int i = 0; i < endIndex; ++i) {
                int cp = data[i][1];
                maxVolume = Math.max(maxVolume, tradeVolume[i]);
                // The rate is taken from the row that sets the new price extreme. rateMaxPrice is
                // therefore the rate at the highest price, not the highest rate.
                if (cp > maxPriceValue) {
                    maxPriceValue = cp;
                    if (haveRate) {
                        rateMaxPrice = data[i][4];
                    }
                }
                if (cp < minPriceValue) {
                    minPriceValue = cp;
                    if (haveRate) {
                        rateMinPrice = data[i][4];
                    }
                }
            }
            calc = true;
        } else {
            data = null;
            tradeVolume = null;
            haveRate = false;
        }
        // This runs in both branches, so the close price is fitted and the texts updated even when
        // the series is empty.
        fitClosePrice(true);
        updateTexts();
    }

    @Override
    public int getAverage(int index) {
        return data[index][2];
    }

    @Override
    public DealTime getDealTime() {
        return vo.stockVo.getDealTime();
    }

    @Override
    public int getItemCount() {
        if (!calc) {
            // The lazy scan covers the whole minute length from offset 0.
            calcMaxAndMin(0, vo.stockVo.getMinLength());
        }
        return count;
    }

    @Override
    public long getPrice(int index, int type) {
        return data[index][1];
    }

    @Override
    public long getTime(int index) {
        return data[index][0];
    }

    @Override
    public int getTotalCount() {
        // The full x-range comes from stockVo's total point count, not from count.
        return vo.stockVo.getMinTotalPoint();
    }

    @Override
    public long getVolume(int index) {
        return tradeVolume[index];
    }

    @Override
    public String updateMoveDetail(int index, DetailDisplayData detailData, int type) {
        // With no rows cached, no detail field is touched.
        if (data == null) {
            return null;
        }
        for (int i = 0; i < detailData.names.length; ++i) {
            String name = detailData.names[i];
            // An index out of range skips every label through continue, so all fields keep their
            // earlier values.
            if (index >= count || index < 0) {
                continue;
            }
            switch (name) {
                case "时间":
                    detailData.details[i] = NumberFormatter.formatTime((long) data[index][0]);
                    break;
                case "净价":
                    detailData.details[i] = formatPrice(data[index][1]);
                    detailData.detailColors[i] = QuoteFormatter.diffColorLong(data[index][1], vo.stockVo.getCp());
                    break;
                case "收益率":
                    // The row width is checked per row here, rather than using haveRate.
                    if (data[index].length >= 5) {
                        detailData.details[i] = BondVo.formatYieldRate(data[index][1], data[index][4]);
                        detailData.detailColors[i] = QuoteFormatter.changeColorFromInt(data[index][4]);
                    }
                    break;
                case "均价":
                    detailData.details[i] = formatPrice(data[index][2]);
                    detailData.detailColors[i] = QuoteFormatter.diffColorLong(data[index][2], vo.stockVo.getCp());
                    break;
                case "成交量":
                    detailData.details[i] = String.valueOf(tradeVolume[index]);
                    // The volume is colored by the row's price compared with the close price, not
                    // by the volume itself.
                    detailData.detailColors[i] = QuoteFormatter.diffColorLong(data[index][1], vo.stockVo.getCp());
                    break;
                default:
                    detailData.details[i] = "--";
                    break;
            }
        }
        return null;
    }
}
