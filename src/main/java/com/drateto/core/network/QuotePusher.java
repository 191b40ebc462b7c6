/*
 * A lazily created singleton that turns quote, tick, trade, chart and symbol requests into
 * subscriptions on the inherited TCP manager by appending a suffix for each kind of data. Single
 * items go through subscribeQuote, and symbol arrays go through connectCodes or subscribe. The
 * instance is registered with the default EventBus once, when it is first created.
 */
package com.drateto.core.network;

import android.text.TextUtils;

import com.drateto.core.OrderQuantityItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.eventbus.EventBus;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.KlineResponse;

import java.util.ArrayList;

public class QuotePusher extends BaseTcpManager {
    private QuotePusher() {
    }

    private static QuotePusher instance = null;
    /**
     * The outer check skips the lock once the instance is built; the inner check stops two racing
     * callers from each creating and registering an instance.
     */
    public static QuotePusher resubscribeAll() {
        if (instance == null) {
            synchronized (QuotePusher.class) {
                if (instance == null) {
                    instance = new QuotePusher();
                    EventBus.getDefault().register(instance);
                }
            }
        }
        return instance;
    }

    /**
     * 以"_ti"后缀订阅该quoteItem
     */
    public void pushTicks(QuoteItem quoteItem) {
        subscribeQuote(quoteItem, "_ti");
    }

    public void pushChart(QuoteItem quoteItem, String chartType) {
        String suffix = "";
        // Only the one-day and five-day chart types map to a suffix; any other value, including
        // null, returns without subscribing.
        if ("ChartTypeOneDay".equals(chartType)) {
            suffix = "_line";
        } else if ("ChartTypeFiveDay".equals(chartType)) {
            suffix = "_line5d";
        } else return;

        subscribeQuote(quoteItem, suffix);
    }

    public void pushSymbols(String[] symbols) {
        subscribe(symbols, "_");
    }
    public void pushTrade(QuoteItem quoteItem) {
        if (quoteItem != null) {
            // Null items are ignored, and trade data is subscribed only when MarketLevelManager
            // reports the item's market as enabled.
            if (MarketLevelManager.getInstance().isCodeEnabled(quoteItem.market)) {
                subscribeQuote(quoteItem, "_t");
            }
        }
    }


    public void addSymbols(String[] symbols) {
        connectCodes(symbols, "_");
    }

    /**
     * 按逗号拆分代码后订阅
     *
     * @param code a string for a stock
     */
    public void getLineItem(String code) {
        // Empty or null input is ignored; "A,B" becomes two symbols, each subscribed with the "_"
        // suffix.
        if (TextUtils.isEmpty(code))
            return;

        pushSymbols(code.split(","));
    }

    public void pushTickSymbols(String[] symbols) {
        connectCodes(symbols, "_ti");
    }

    public void pushTradeSymbols(String[] symbols) {
        connectCodes(symbols, "_t");
    }

    public void pushChartSymbols(String[] symbols, String chartType) {
        String suffix = "";
        // Uses the same chart-type mapping as pushChart, applied to a whole symbol array through
        // connectCodes.
        if ("ChartTypeOneDay".equals(chartType)) {
            suffix = "_line";
        } else if ("ChartTypeFiveDay".equals(chartType)) {
            suffix = "_line5d";
        } else return;

        connectCodes(symbols, suffix);
    }

    /**
     * Holds a quote together with its buy and sell order lists in package-visible fields.
     */
    public static class QuoteOrderInfo {
        QuoteItem quote;
        ArrayList<OrderQuantityItem> buyOrders;
        ArrayList<OrderQuantityItem> sellOrders;

        public QuoteOrderInfo(QuoteItem q,
                               ArrayList<OrderQuantityItem> b,
                               ArrayList<OrderQuantityItem> s) {
            quote = q;
            buyOrders = b;
            sellOrders = s;
        }
    }


    /**
     * Groups an FQListResponse with its key, numeric type and market.
     */
    public static class RequestInfo {
        FQListResponse response;
        String key;
        int type;
        String market;

        public RequestInfo(FQListResponse response, String key, int type, String market) {
            this.response = response;
            this.key = key;
            this.type = type;
            this.market = market;
        }
    }

    public static class ResponseInfo {
        KlineResponse response;
        String key;
        String extra;

        public ResponseInfo(KlineResponse response, String key, String extra) {
            this.response = response;
            this.key = key;
            this.extra = extra;
        }
    }
}
