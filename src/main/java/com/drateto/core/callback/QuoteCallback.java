/*
 * Delivers one TradeQuoteItem at a time to the listener.
 */
package com.drateto.core.callback;

import com.drateto.core.TradeQuoteItem;

public interface QuoteCallback extends Callback {

    void onBody(TradeQuoteItem item);

}
