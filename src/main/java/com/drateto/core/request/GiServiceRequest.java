/*
 * Requests a quote for one symbol from the "/giservice/quote" route and passes the parsed result
 * to a callback. The handler is built first and then handed to sendRequest with the query builder.
 * Each pushed message is parsed into a new response, and errors go through dispatchError.
 */
package com.drateto.core.request;

import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.quote.QuoteResponseParser;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.StockQueryBuilder;

class GiServiceRequest extends ApiRequest {

    public void requestGiService(String symbol, ResponseCallback callback){
        ResultHandler handler = new ResultHandler() {
            @Override
            public void onMessage(PushMessage msg) {

                // With a null callback the pushed message is dropped without being parsed.
                if(callback != null) {

                    QuoteResponseParser quoteParser = new QuoteResponseParser();
                    BaseResponse response = quoteParser.parseResponse(msg.code, msg.groupId);
                    callback.onResponse(response);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                dispatchError(callback, error);
            }
        };

        StockQueryBuilder stockQueryBuilder = new StockQueryBuilder();

        stockQueryBuilder.setSymbol(symbol);
        // The service route travels in the builder's account field, and the symbol alone picks the
        // instrument.
        stockQueryBuilder.setAccount("/giservice/quote");

        sendRequest(stockQueryBuilder, handler);
    }
}
