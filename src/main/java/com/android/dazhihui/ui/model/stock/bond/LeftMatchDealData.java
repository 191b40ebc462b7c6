/*
 * Adapts matched-deal minute data from Bond3358 for the left chart. calcMaxAndMin caches the rows,
 * the per-row volumes and whether a rate column exists. It then scans every row for the price and
 * volume extremes and fits the close price. The getters index those cached arrays directly, and
 * getItemCount triggers the scan lazily. Row columns used are 0 for time, 1 for price, 2 for
 * average and 3 for the rate.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.ui.model.stock.DealTime;
import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;
import com.android.dazhihui.util.QuoteFormatter;

/**
 * 左侧撮合成交（分时）
 */
class LeftMatchDealData extends BaseSuccessiveLeftData {
    /**
     * 成交量
     */
    private long[] volume;

    public LeftMatchDealData(BondVo bondVo, InteractionType interaction) {
        super(bondVo, interaction, QueryScope.DEAL, new int[]{0});
    }

    @Override
    public void calcMaxAndMin(int offset, int maxX) {
        clear();
        Bond3358 bond3358 = vo.getBond3358();
        count = bond3358 != null ? bond3358.count : 0;
        if (count > 0) {
            data = bond3358.getData();
            volume = bond3358.getTradeVolume();
            haveRate = bond3358.haveRate();
            // All count rows are scanned, and offset and maxX do not limit the scan.
            for (int i = 0; i < count; ++i) {
                int cp = data[i][1];
                maxVolume = Math.max(maxVolume, volume[i]);
                // As with the maximum, the rate stored is the one on the row that set the new
                // price extreme.
                if (cp > maxPriceValue) {
                    maxPriceValue = cp;
                    if (haveRate) {
                        rateMaxPrice = data[i][3];
                    }
                }
                if (cp < minPriceValue) {
                    minPriceValue = cp;
                    if (haveRate) {
                        rateMinPrice = data[i][3];
                    }
                }
            }
            // Close-price fitting, text updates and calc happen only when rows exist. With an
            // empty Bond3358, calc stays false, so each getItemCount call scans again.
            fitClosePrice(false);
            updateTexts();
            calc = true;
        } else {
            data = null;
            volume = null;
            haveRate = false;
        }
    }

    @Override
    public int getAverage(int index) {
        return data[index][2];
    }

    @Override
    public DealTime getDealTime() {
        Bond3358 bond3358 = vo.getBond3358();
        // This is null until a Bond3358 is available.
        return bond3358 != null ? bond3358.dealTime : null;
    }

    @Override
    public int getItemCount() {
        if (!calc) {
            Bond3358 bond3358 = vo.getBond3358();
            calcMaxAndMin(0, bond3358 != null ? bond3358.count : 0);
        }
        return count;
    }

    @Override
    public long getPrice(int index, int column) {
        return data[index][1];
    }

    @Override
    public long getTime(int index) {
        return data[index][0];
    }

    @Override
    public int getTotalCount() {
        Bond3358 bond3358 = vo.getBond3358();
        // With no Bond3358, the x-range falls back to a fixed 241 points.
        return bond3358 != null ? bond3358.getTotalCount() : 241;
    }

    @Override
    public long getVolume(int index) {
        return volume[index];
    }

    @Override
    public String updateMoveDetail(int index, DetailDisplayData detailData, int type) {
        if (data == null) {
            return null;
        }
        for (int i = 0; i < detailData.names.length; ++i) {
            String name = detailData.names[i];
            // An index out of range ends the loop at once through break, leaving every field
            // unchanged.
            if (index >= count || index < 0) {
                break;
            }
            switch (name) {
                case "时间":
                    detailData.details[i] = NumberFormatter.formatTime((long) data[index][0]);
                    break;
                case "净价":
                    detailData.details[i] = formatPrice(data[index][1]);
                    detailData.detailColors[i] = QuoteFormatter.diffColorLong(data[index][1], vo.stockVo.getCp());
                    break;
                case "成交量":
                    detailData.details[i] = String.valueOf(volume[index]);
                    // The volume is colored by the row's price compared with the close price.
                    detailData.detailColors[i] = QuoteFormatter.diffColorLong(data[index][1], vo.stockVo.getCp());
                    break;
                case "均价":
                    detailData.details[i] = formatPrice(data[index][2]);
                    detailData.detailColors[i] = QuoteFormatter.diffColorLong(data[index][2], vo.stockVo.getCp());
                    break;
                case "收益率":
                    // This relies on the haveRate flag set by the last scan, not on the width of
                    // the row.
                    if (haveRate) {
                        detailData.details[i] = BondVo.formatYieldRate(data[index][1], data[index][3]);
                        detailData.detailColors[i] = QuoteFormatter.changeColorFromInt(data[index][3]);
                    }
                    break;
                default:
                    detailData.details[i] = "--";
                    break;
            }
        }
        return null;
    }
}
