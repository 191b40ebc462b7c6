package com.drateto.core.parser;

/**
 * The adjustment factors of one ex-rights date ({@link AdjustParser}, row types 01 to 05): the
 * reference price, the reference and close ratios and factors, and today's factors; or, for
 * {@link PriceAdjuster}, the ex-rights date with its cash dividend, bonus, transfer and allotment
 * (shareRatio is bonus plus transfer).
 */
public class FQItem {
    public String date;
    public String referencePrice;
    public String referenceRatio;
    public String referenceFactor;
    public String closeRatio;
    public String closeFactor;
    public String todayCloseFactor;
    public String todayReferenceFactor;
    public String exDate;
    public String cashDividend;
    public String bonusRatio;
    public String transferRatio;
    public String shareRatio;
    public String allotmentPrice;
    public String allotmentRatio;
}
