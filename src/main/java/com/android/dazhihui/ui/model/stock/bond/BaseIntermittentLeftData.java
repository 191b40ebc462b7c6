/*
 * Left-axis data for charts whose items are held in a SparseArray and read by position. Each item
 * goes through checkItemMaxAndMin, which tracks the price extremes, the rate at each extreme and
 * the largest volume, starting from the sentinels set by clear(). updateTexts then builds three
 * price labels (max, midpoint, min) and yield labels for the two extremes only.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.util.SparseArray;

import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

import java.util.Arrays;

/**
 * Intermittent left data for page create layout.
 *
 * @param <Item> Data source type.
 */
abstract class BaseIntermittentLeftData<Item> extends BaseLeftData {

    protected int count;
    protected SparseArray<Item> data;

    public BaseIntermittentLeftData(BondVo vo, InteractionType dealType, QueryScope bondMode, int[] priceType) {
        super(vo, dealType, bondMode, priceType);
    }

    /**
     * A rate is replaced only when its price sets a strictly new extreme, so on equal prices the
     * first item's rate is kept.
     */
    protected void checkItemMaxAndMin(long price, int rate, long volume) {

        if (price > maxPriceValue) {
            maxPriceValue = price;
            rateMaxPrice = rate;
        }

        if (price < minPriceValue) {
            minPriceValue = price;
            rateMinPrice = rate;
        }

        maxVolume = Math.max(volume, maxVolume);
    }

    @Override
    protected Item getItem(int index) {
        // index is a position in the array, not a key, so valueAt is used rather than get.
        if (data != null && index < data.size()) {
            return data.valueAt(index);
        }
        return null;
    }

    @Override
    protected void updateTexts() {

        if (priceTexts == null) {
            priceTexts = new String[3];
        }

        if (rateTexts == null) {
            rateTexts = new String[3];
        }

        priceTexts[0] = formatPrice(maxPriceValue);
        // The midpoint uses integer division, e.g. max 10200 and min 9800 give 10000 before
        // formatting.
        priceTexts[1] = formatPrice((maxPriceValue + minPriceValue) / 2);
        priceTexts[2] = formatPrice(minPriceValue);

        // Both rates still holding their clear() sentinels means no item ever updated an extreme,
        // so all rate labels are blank.
        if (rateMaxPrice == Integer.MIN_VALUE && rateMinPrice == Integer.MAX_VALUE) {
            Arrays.fill(rateTexts, "");
            return;
        }

        rateTexts[0] = BondVo.formatYieldRate(maxPriceValue, rateMaxPrice);
        rateTexts[1] = "";
        rateTexts[2] = BondVo.formatYieldRate(minPriceValue, rateMinPrice);
    }
}
