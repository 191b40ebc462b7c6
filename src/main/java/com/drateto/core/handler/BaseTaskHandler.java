/*
 * Base for handlers chained through next, each tagged with an int type and implementing
 * handle(host, value, page). Subclasses parse field strings with parseParams and read the shared
 * quote and alias maps from QuotePusher. They report results by posting Android Messages to
 * NetworkManager's pushHandler; the what codes 1, 5, 6 and 7 tell the receiver which payload
 * object travels in obj.
 */
package com.drateto.core.handler;

import android.os.Message;

import com.drateto.core.OrderQuantityItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.TradeQuoteItem;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.network.NetworkManager;
import com.drateto.core.network.QuotePusher;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.KlineResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseTaskHandler {

    private int type;

    private BaseTaskHandler next;

    protected ConcurrentHashMap<String, StockQuote> quoteCache;

    public BaseTaskHandler(int type) {
        this.type = type;
    }

    // 子类实现
    public abstract void handle(String host, String value, int page);

    public int getType() {
        return type;
    }
    /**
     * Fetched from QuotePusher on every call rather than read from the quoteCache field.
     */
    protected ConcurrentHashMap<String, StockQuote> getQuoteCache() {
        return QuotePusher.resubscribeAll().getQuoteCache();
    }

    protected ConcurrentHashMap<String, String> getStringCache() {
        return QuotePusher.resubscribeAll().getAliasMap();
    }

    public BaseTaskHandler getNext() {
        return next;
    }

    public void setNext(BaseTaskHandler next) {
        this.next = next;
    }

    /**
     * Splits the string on the 0x02 control character into key=value pairs, then splits each pair
     * at its first '='. Example: "a=1<0x02>b=x=y<0x02>=z<0x02>c" gives {a=1, b=x=y}. "=z" is
     * dropped because an '=' at index 0 leaves no key, and "c" is dropped because it has no '='. A
     * repeated key keeps its last value, an empty string gives an empty map, and a null string
     * throws NullPointerException.
     */
    protected HashMap<String, String> parseParams(String str) {
        HashMap<String, String> result = new HashMap<>();
        String token = Character.toString((char) 0x02);
        String[] kvStr = str.split(token);
        for (String kv : kvStr) {
            if (kv.indexOf("=") <= 0) {
                continue;
            }
            // 此处仅拆成两个字段, 防止value中存在=的情况
            String[] tmp = kv.split("=", 2);
            if (tmp[0] != null && tmp.length >= 2 && tmp[1] != null) {
                result.put(tmp[0], tmp[1]);
            }
        }
        return result;
    }

    protected void sendMessage(int type, Object body) {
        // Message.obtain reuses a pooled Message; the type parameter here is the message code and
        // shadows the handler's own type field.
        Message message = Message.obtain();
        message.what = type;
        message.obj = body;
        NetworkManager.getInstance().pushHandler.sendMessage(message);
    }

    public void sendQuote(QuoteItem quote, ArrayList<OrderQuantityItem> buyList, ArrayList<OrderQuantityItem> sellList) {
        sendMessage(1, new QuotePusher.QuoteOrderInfo(quote, buyList, sellList));
    }

    protected void sendTrade(TradeQuoteItem item) {
        sendMessage(5, item);
    }

    public void sendResponse(KlineResponse response, String period, String symbol) {
        sendMessage(6, new QuotePusher.ResponseInfo(response, period, symbol));
    }

    public void sendError(FQListResponse response, String symbol, int type, String es) {
        sendMessage(7, new QuotePusher.RequestInfo(response, symbol, type, es));
    }
}
