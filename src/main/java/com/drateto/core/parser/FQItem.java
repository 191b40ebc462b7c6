package com.drateto.core.parser;

/**
 * The adjustment factors of one ex-rights date ({@link AdjustParser}, row types 01 to 05): the
 * reference price, the reference and close ratios and factors, and today's factors.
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
}
