/*
 * Quote reply made of separate lists: message handlers, quote items, three order-quantity lists,
 * two broker-info lists and extraList. Each extraList element is a ConcurrentHashMap, which
 * rejects null keys and values, so fill it only with non-null strings. The fields are public and
 * unsynchronized; the lists are plain ArrayLists.
 */
package com.drateto.core.response;

import com.drateto.core.BrokerInfoItem;
import com.drateto.core.MessageHandler;
import com.drateto.core.OrderQuantityItem;
import com.drateto.core.QuoteItem;

import java.util.ArrayList;

public class QuoteResponse extends BaseResponse {
    public ArrayList<MessageHandler> handlers;
    public ArrayList<QuoteItem> quotes;
    public ArrayList<OrderQuantityItem> orderQuantities;
    public ArrayList<OrderQuantityItem> orderQuantities2;
    public ArrayList<OrderQuantityItem> orderQuantities3;
    public ArrayList<BrokerInfoItem> brokerInfos;
    public ArrayList<BrokerInfoItem> brokerInfos2;
    /** Per quote, the values of the extra field ids that were asked for. */
    public ArrayList<java.util.concurrent.ConcurrentHashMap<String, String>> extraList;
}
