package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.widget.stockchart.bond.BaseBondTouchView;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

/**
 * Base left data for this page.
 */
public abstract class BaseLeftData implements BaseBondTouchView.IBondDealData {

    /**
     * Vo.
     */
    protected final BondVo vo;
    /**
     * Max price.
     */
    protected long maxPriceValue;
    /**
     * Max Rate price.
     */
    protected int rateMaxPrice;
    /**
     * Min price.
     */
    protected long minPriceValue;
    /**
     * Min Rate price.
     */
    protected int rateMinPrice;
    /**
     * Max volume.
     */
    protected long maxVolume;
    /**
     * Deal type.
     */
    protected final InteractionType dealType;
    /**
     * Query scope.
     */
    protected final QueryScope bondMode;
    /**
     * Left price and volume text.
     */
    protected String[] priceTexts;
    /**
     * Left rate text.
     */
    protected String[] rateTexts;
    /**
     * Calculate data maybe initialized.
     */
    protected boolean calc;
    /**
     * Parameter array for writing item data.
     */
    protected final int[] priceType;

    public BaseLeftData(BondVo vo, InteractionType dealType, QueryScope bondMode, int[] priceType) {
        this.vo = vo;
        this.dealType = dealType;
        this.bondMode = bondMode;
        this.priceType = priceType;
    }

    /**
     * Create left data.
     */
    public static BaseLeftData getDealData(
            QueryScope bondMode, InteractionType dealType, BondVo bondVo) {

        // Bidding takes precedence over the query scope; any other type outside DEAL scope becomes
        // quote data.
        if (dealType == InteractionType.BIDDING) {
            return new LeftBiddingData(bondVo);
        } else if (bondMode == QueryScope.DEAL) {

            if (dealType == InteractionType.ALL) {
                return new LeftAllDealData(bondVo, dealType);
            } else if (dealType == InteractionType.MATCH) {
                return new LeftMatchDealData(bondVo, dealType);
            } else {
                return new LeftOtherDealData(bondVo, dealType);
            }
        } else {
            return new LeftQuoteData(bondVo, dealType);
        }
    }

    /**
     * New data need to clear.
     */
    protected void clear() {
        // Sentinels are inverted so the first checked item sets both max and min; until then
        // maxPriceValue < minPriceValue, which callers treat as no data.
        maxPriceValue = Integer.MIN_VALUE;
        rateMaxPrice = Integer.MIN_VALUE;
        minPriceValue = Integer.MAX_VALUE;
        rateMinPrice = Integer.MAX_VALUE;
        // Zero is the floor for volume, so the volume axis never goes below 0.
        maxVolume = 0;
        calc = false;
    }

    /**
     * Calculate and return maximum.
     *
     * @param which 1 for price, 2 for volume
     */
    @Override
    public long getMax(int which) {
        // Any selector other than 1 or 2 returns 0.
        switch (which) {
            case 1: {
                return maxPriceValue;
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
        // Only price (1) has a minimum; volume and any other selector return 0.
        switch (which) {
            case 1: {
                return minPriceValue;
            }

            default: {
                return 0;
            }
        }
    }

    /**
     * Data source for display.
     *
     * @param detailData Detail data for possible update.
     * @param position   Data index for display.
     */
    public abstract String updateMoveDetail(int action, DetailDisplayData detailData, int position);

    /**
     * Update left texts.
     */
    protected abstract void updateTexts();

    /**
     * Format price value to String for display.
     */
    protected abstract String formatPrice(long priceValue);

    /**
     * Price texts for the left side.
     */
    public String[] getPriceTexts() {
        return priceTexts;
    }

    /**
     * Rate texts for the left side.
     */
    public String[] getRateTexts() {
        return rateTexts;
    }

    public int[] getPriceType() {
        return priceType;
    }

    protected abstract Object getItem(int index);
}
