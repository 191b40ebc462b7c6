package com.drateto.core;

/**
 * One bar of a K-line, minute chart or tick series: prices, volumes and amounts as the text the
 * parsers produce; isMinute marks a bar of a minute chart.
 */
public class OHLCItem {
    public String datetime;
    public String date;
    public String time;
    public String period;
    public String openPrice;
    public String highPrice;
    public String lowPrice;
    public String closePrice;
    public String referencePrice;
    public String averagePrice;
    public String preClosePrice;
    public String prevSettlePrice;
    public String open;
    public String high;
    public String low;
    public String close;
    public String change;
    public String changeRate;
    public String volume;
    public String tradeVolume;
    public String originalVolume;
    public String amount;
    public String amount2;
    public String tradeAmount;
    public String buyVolume;
    public String sellVolume;
    public String buyNum;
    public String sellNum;
    public String netBuyNum;
    public String fpVolume;
    public String fpAmount;
    public String iopv;
    public String iopvPre;
    public String openInterest;
    public String transactionCount;
    public String totalOfferVolume;
    public String totalBidVolume;
    public String netVolume;
    public String averageValue;
    public String sequence;
    public boolean isMinute;
    /** The smoothed change a minute chart draws for this bar, or null. */
    private Float smoothDiff;

    public Float getSmoothDiff() {
        return smoothDiff;
    }

    public void setSmoothDiff(Float smoothDiff) {
        this.smoothDiff = smoothDiff;
    }
}
