/*
 * Left-axis data for charts built from an int[][] source, where the price axis is centered on the
 * close price. clear() resets the raw extremes and the display bounds. Once maxPriceValue and
 * minPriceValue hold the extremes, fitClosePrice derives displayMaxPrice and displayMinPrice.
 * getMax and getMin return these bounds for the price axis instead of the raw extremes.
 * updateTexts labels the axis from the display bounds and shows a yield rate only at an end that
 * equals a real extreme.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

import java.util.Arrays;

/**
 * Successive left data for page create layout.
 */
abstract class BaseSuccessiveLeftData extends BaseLeftData {

    /**
     * DEFAULT is the half-range used when both ends are zero; MIN is the smallest half-range
     * allowed, so the axis never collapses to one value.
     */
    protected static final int DEFAULT = 28;
    protected static final int MIN = 2;

    protected int count;
    /**
     * Data source.
     */
    protected int[][] data;
    /**
     * When {@link #fitClosePrice(boolean)} use max price.
     */
    protected long displayMaxPrice;
    /**
     * When {@link #fitClosePrice(boolean)} use min price.
     */
    protected long displayMinPrice;
    /**
     * Has rate or not.
     */
    protected boolean haveRate;

    public BaseSuccessiveLeftData(BondVo vo, InteractionType dealType, QueryScope bondMode, int[] priceType) {
        super(vo, dealType, bondMode, priceType);
    }

    @Override
    protected void clear() {
        super.clear();
        displayMaxPrice = Integer.MIN_VALUE;
        displayMinPrice = Integer.MAX_VALUE;
    }

    /**
     * Centers the display price range on Cp, optionally widened to Up and Dp.
     */
    protected void fitClosePrice(boolean withMaxMin) {

        StockVo vo = this.vo.stockVo;
        // Inverted extremes mean they are still at their clear() sentinels, so the display bounds
        // keep their sentinel values.
        if (maxPriceValue < minPriceValue) return;

        int cp = vo.getCp();
        long min = minPriceValue;
        long max = maxPriceValue;

        if (withMaxMin) {
            // Dp widens the range only when it is positive, so a zero Dp cannot pull the minimum
            // down to 0; Up can only raise max.
            if (vo.getmDp() > 0) {
                min = Math.min(vo.getmDp(), minPriceValue);
            }
            max = Math.max(vo.getmUp(), maxPriceValue);
        }

        // half is the larger distance from cp to either end. For example, cp 100, min 96 and max
        // 103 give half 4 and a range of 96..104.
        long half = Math.max(Math.abs(max - cp), Math.abs(min - cp));

        // When both ends are zero, half equals cp and the range would run from 0 to 2·cp; DEFAULT
        // replaces it, e.g. cp 100 gives 72..128.
        if (max == 0 && min == 0 && half == cp) {
            half = DEFAULT;
        }

        // If every price equals cp, half is 0 and is raised to 2, giving cp-2..cp+2.
        if (half < MIN) {
            half = MIN;
        }
        displayMaxPrice = cp + half;
        displayMinPrice = cp - half;
    }

    @Override
    protected String formatPrice(long priceValue) {
        return BondVo.formatPrice(priceValue, vo.stockVo.getmDecimalLen());
    }

    @Override
    public long getMax(int which) {
        switch (which) {
            case 1: {
                return displayMaxPrice;
            }

            case 2: {
                return maxVolume;
            }

            default: {
                return 0;
            }
        }
    }

    @Override
    public long getMin(int which) {
        switch (which) {
            case 1: {
                return displayMinPrice;
            }

            default: {
                return 0;
            }
        }
    }

    @Override
    protected void updateTexts() {

        if (priceTexts == null) {
            priceTexts = new String[3];
        }

        if (rateTexts == null) {
            rateTexts = new String[3];
        }

        priceTexts[0] = formatPrice(displayMaxPrice);
        priceTexts[1] = formatPrice((displayMaxPrice + displayMinPrice) / 2);
        priceTexts[2] = formatPrice(displayMinPrice);

        // Rates still at their clear() sentinels mean no item gave one, so the labels are blank.
        if (rateMaxPrice == Integer.MIN_VALUE && rateMinPrice == Integer.MAX_VALUE) {
            Arrays.fill(rateTexts, "");
            return;
        }

        // A rate is shown only where the display end is an actual extreme; an end widened by
        // fitClosePrice has no matching item, so it shows "--".
        if (displayMaxPrice == maxPriceValue) {
            rateTexts[0] = BondVo.formatYieldRate(maxPriceValue, rateMaxPrice);
        } else {
            rateTexts[0] = "--";
        }
        rateTexts[1] = "";
        if (displayMinPrice == minPriceValue) {
            rateTexts[2] = BondVo.formatYieldRate(minPriceValue, rateMinPrice);
        } else {
            rateTexts[2] = "--";
        }
    }

    @Override
    protected Object getItem(int index) {
        // Items are not exposed by position here; null is returned for every index.
        return null;
    }
}
