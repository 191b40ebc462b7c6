/*
 * Builds QuoteItem and TradeQuoteItem objects by copying four strings, in order, into id, name,
 * market and subtype; the two methods differ only in the type they create.
 */
package com.drateto.core.handler;

import com.drateto.core.QuoteItem;
import com.drateto.core.TradeQuoteItem;

/**
 * @desc 创建 QuoteItem 和 TradeQuoteItem
 */
public class QuoteFactory {
    public static QuoteItem createQuote(String sm, String bif, String tsv, String vsv) {
        QuoteItem item = new QuoteItem();
        item.id = sm;
        item.name = bif;
        item.market = tsv;
        item.subtype = vsv;
        return item;
    }

    public static TradeQuoteItem createTradeQuote(String sm, String bif, String tsv, String vsv) {
        TradeQuoteItem item = new TradeQuoteItem();
        item.id = sm;
        item.name = bif;
        item.market = tsv;
        item.subtype = vsv;
        return item;
    }

}
