/*
 * Finishes a day-bar request once the adjustment-factor list arrives. It applies the chosen price
 * adjustment to the bars held in response, caches the factor list in FqHistoryCache under the
 * owner's symbol, zeroes volumes in the hk case and hands the result to the owner's request for
 * dispatch. Symbol, mode, date range and callback are all read from the owning KlineCallback,
 * which builds this object when no factor list is cached.
 */
package com.drateto.core.request;

import com.drateto.core.FqHistoryCache;
import com.drateto.core.OHLCItem;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.parser.FQItem;
import com.drateto.core.parser.PriceAdjuster;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.GBListResponse;
import com.drateto.core.response.ResponseCallback2;

import java.util.concurrent.CopyOnWriteArrayList;

class FqCallback extends ResponseCallback2 {
    final KlineCallback owner;
    final FQListResponse response;
    /**
     * Only tested for non-null in the hk volume rule; its contents are never read here.
     */
    final FQListResponse tempResponse;

    FqCallback(KlineCallback klineCallback, FQListResponse fqListResponse, FQListResponse originalResponse) {
        this.owner = klineCallback;
        this.response = fqListResponse;
        this.tempResponse = originalResponse;
    }

    @Override // com.drateto.core.response.ResponseCallback2
    public void onError(ErrorInfo errorInfo) {
        this.owner.request.dispatchError(this.owner.callback, errorInfo);
    }

    @Override // com.drateto.core.response.ResponseCallback2
    public void onResponse(BaseResponse baseResponse) {
        // The reply must be a GBListResponse; any other subtype makes this cast throw
        // ClassCastException.
        GBListResponse gbListResponse = (GBListResponse) baseResponse;
        CopyOnWriteArrayList<FQItem> fqItems = gbListResponse.fqItems;
        if (fqItems != null && fqItems.size() > 0) {
            CopyOnWriteArrayList<OHLCItem> adjusted;
            // adjustMode 0 selects adjustForward and 1 selects adjustBackward; any other value
            // leaves the bars as they came.
            if (this.owner.adjustMode == 0) {
                adjusted = PriceAdjuster.adjustForward(this.response.quotes, gbListResponse.fqItems, this.owner.startDate, this.owner.endTime);
                this.response.quotes = adjusted;
            } else if (this.owner.adjustMode == 1) {
                adjusted = PriceAdjuster.adjustBackward(this.response.quotes, gbListResponse.fqItems, this.owner.startDate, this.owner.endTime);
                this.response.quotes = adjusted;
            }
        }
        // The assignment happens before the null test, so the response carries the list even when
        // it is empty. An empty list is cached too, which makes KlineCallback skip the request for
        // that symbol next time.
        if ((this.response.fqItems = gbListResponse.fqItems) != null) {
            FqHistoryCache.getInstance().putList(this.owner.symbol, this.response.fqItems);
        }
        if (this.owner.symbol != null && this.owner.symbol.contains("hk") && this.owner.endTime != null && !this.owner.endTime.equals("") && this.owner.endTime.equals("1400") && this.tempResponse != null && this.response.quotes != null && this.response.quotes.size() > 0) {
            for (int i = 0; i < this.response.quotes.size(); i++) {
                this.response.quotes.get(i).volume = "0";
            }
        }
        this.owner.request.dispatchResponse(this.owner.callback, this.response);
    }
}
