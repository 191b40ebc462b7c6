/*
 * Completes a quote response held for KlineHttpCallback using a second, full quote of a related
 * security, then delivers it through the outer callback. The held response's first item receives
 * the related quote's last price, symbol, unit and close. It also gets an exercise price formatted
 * from extra "44", and DataProcessor enriches it before delivery.
 */
package com.drateto.core.request;

import com.drateto.core.QuoteItem;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.parser.option.DataProcessor;
import com.drateto.core.parser.option.EnricherHelper;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.util.NumberUtil;

class KlineResponseCallback extends ResponseCallback2 {

    final KlineHttpCallback outer;
    final QuoteResponse response;

    KlineResponseCallback(KlineHttpCallback outer, QuoteResponse response) {
        this.outer = outer;
        this.response = response;
    }

    @Override
    public void onResponse(BaseResponse response) {
        // The parameter shadows the field: host is the related quote, and this.response is the
        // held one. Both need at least one quote, or get(0) throws.
        QuoteResponse host = (QuoteResponse)response;

        QuoteItem item = this.response.quotes.get(0);
        item.stockLast = host.quotes.get(0).lastPrice;
        this.response.quotes.get(0).stockSymbol = host.quotes.get(0).symbol;
        this.response.quotes.get(0).stockType = host.quotes.get(0).unit;
        this.response.quotes.get(0).stockClose = host.quotes.get(0).close;
        // Formats extra "44" using the held item's decimals and unit together with the related
        // quote's unit.
        this.response.quotes.get(0).exePrice = NumberUtil.formatWithPrecisionPair((String) this.response.quotes.get(0).getExtras().get("44"),
                this.response.quotes.get(0).decimals,
                this.response.quotes.get(0).unit,
                host.quotes.get(0).unit);
        new DataProcessor(new EnricherHelper()).enrichOption(this.response.quotes.get(0));
        outer.callback.onResponse(this.response);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Errors from the second request reach the original caller through the owner.
        outer.owner.dispatchError(outer.callback, errorInfo);
    }
}
