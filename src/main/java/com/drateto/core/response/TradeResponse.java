package com.drateto.core.response;

import com.drateto.core.TradeQuoteItem;

import java.util.ArrayList;

/**
 * A futures trade snapshot ({@link com.drateto.core.parser.SnapQuoteParser#parseTradeSnapshot}).
 */
public class TradeResponse extends BaseResponse {
    public ArrayList<TradeQuoteItem> quotes;
}
