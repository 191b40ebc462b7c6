/*
 * Parses pushed time-and-sales rows for a stock code into TickItem objects. The items are appended
 * to TickPushCacheManager under the code found before "_ti". Message 2 with the cached data is
 * sent only when the cached list size equals the manager's maximum size. The batch is appended in
 * arrival order without sorting, and its "i" field may carry an index range instead of a single
 * index. Other commands and the clear marker pass along the chain.
 */
package com.drateto.core.handler;

import android.text.TextUtils;

import com.drateto.core.QuoteItem;
import com.drateto.core.TickPushCacheManager;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.bean.TickData;
import com.drateto.core.bean.TickItem;
import com.drateto.core.util.NumberUtil;
import com.drateto.util.Base93;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimeTickHandler extends BaseTaskHandler {

    public TimeTickHandler(int type) {
        super(type);
    }

    @Override
    public void handle(String topic, String data, int cmdType) {
        if (getType() == cmdType && !"clear=true".equals(data)) {
            quoteCache = getQuoteCache();
            StockQuote stockQuote = quoteCache.get(topic);
            if (stockQuote == null) return;
            // The quote is checked here because applyFields fetches it again and uses its decimals
            // and unit without a check.
            parseAndStore(topic, data);
        } else {
            if (getNext() != null) {
                getNext().handle(topic, data, cmdType);
            }
        }
    }

    public void parseAndStore(String topic, String data) {
        String[] rows = data.split(",");
        ArrayList<HashMap<String, String>> mapList = new ArrayList<>(rows.length);
        for (String row : rows) {
            mapList.add(parseParams(row));
        }
        ArrayList<TickItem> list = new ArrayList<>(mapList.size());
        for (HashMap<String, String> map : mapList) {
            TickItem entity = new TickItem();
            applyFields(topic, map, entity);
            list.add(entity);
        }
        // The code is everything before the first "_ti"; for example, "ABC_ti" gives "ABC".
        String stockCode = topic.substring(0, topic.indexOf("_ti"));
        TickPushCacheManager.getInstance().addOrders(stockCode, list);
        TickData tickData = TickPushCacheManager.getInstance().getOrders(stockCode);
        // Only a cached list whose size exactly equals the maximum triggers the message.
        if (tickData.tickItems.size() == TickPushCacheManager.getInstance().getMaxSize()) {
            sendMessage(2, tickData);
        }
    }

    private void applyFields(String topic, HashMap<String, String> map, TickItem entity) {
        // Set before the empty-map check, so even a row with no fields carries its stock code.
        entity.setStockCode(topic.substring(0, topic.indexOf("_ti")));
        if (map.isEmpty()) return;
        StockQuote stockQuote = (QuoteItem) quoteCache.get(topic);
        for (Map.Entry<String, String> e : map.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            switch (key) {
                case "f":
                    // Both "f" and "t" write the transaction time, so when a row has both, the one
                    // visited later in HashMap iteration order is kept.
                    entity.setTransactionTime(value);
                    break;
                case "p":
                    String price = Base93.getDecodeNumber(value);
                    entity.setTransactionPrice(NumberUtil.formatWithExchangeRules(price, stockQuote.decimals, stockQuote.unit));
                    break;
                case "t":
                    String time = Base93.getDecodeNumber(value);
                    // Zero-pads the decoded time to eight digits, so 93000 becomes "00093000"; a
                    // decoded value that is not a whole number makes parseLong throw.
                    entity.setTransactionTime(String.format(Locale.CHINA, "%08d", Long.parseLong(time)));
                    break;
                case "q":
                    String vol = Base93.getDecodeNumber(value);
                    entity.setSingleVolume(NumberUtil.scaleWithField(vol, stockQuote.decimals, stockQuote.unit));
                    break;
                case "i":
                    // either a plain encoded index or a "min|max" index range
                    String indexValue;
                    // Range parts are stored as received, without decoding, and the max becomes
                    // the index; for example, "5|9" sets min "5", max "9" and index "9". A value
                    // with more than one "|" sets nothing.
                    if (!TextUtils.isEmpty(value) && value.contains("|")) {
                        String[] arr = value.split("\\|");
                        if (arr.length == 2) {
                            entity.setMinIndexValue(arr[0]);
                            entity.setMaxIndexValue(arr[1]);
                            indexValue = arr[1];
                        } else {
                            break;
                        }
                    } else {
                        // A value without "|" is a single encoded index and is decoded before
                        // being stored.
                        indexValue = Base93.getDecodeNumber(value);
                    }
                    entity.setIndex(indexValue);
                    break;
            }
        }
    }
}
