/*
 * Parses pushed trade-detail rows for a stock code into TickDetailItem objects. The batch is
 * sorted by decoded index and appended to TickDetailCacheManager under the code found before "_t".
 * Message 4 with the cached data is sent only when the cached list size equals the manager's
 * maximum size. Other commands and the clear marker go on to the next handler.
 */
package com.drateto.core.handler;

import com.drateto.core.QuoteItem;
import com.drateto.core.TickDetailCacheManager;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.bean.TickDetailData;
import com.drateto.core.bean.TickDetailItem;
import com.drateto.core.util.NumberUtil;
import com.drateto.util.Base93;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TradeTickHandler extends BaseTaskHandler {

    public TradeTickHandler(int type) {
        super(type);
    }

    @Override
    public void handle(String topic, String data, int cmdType) {
        if (getType() == cmdType && !"clear=true".equals(data)) {
            quoteCache = getQuoteCache();
            StockQuote stockQuote = quoteCache.get(topic);
            // The quote is checked here because applyFields reads its decimals and unit again
            // without a null check.
            if (stockQuote == null) return;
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
        ArrayList<TickDetailItem> list = new ArrayList<>(mapList.size());
        for (HashMap<String, String> map : mapList) {
            TickDetailItem entity = new TickDetailItem();
            applyFields(topic, map, entity);
            list.add(entity);
        }
        sortList(list);
        // The code is everything before the first "_t"; for example, "ABC_t" gives "ABC".
        String stockCode = topic.substring(0, topic.indexOf("_t"));
        TickDetailCacheManager.getInstance().addTicks(stockCode, list);
        TickDetailData tickDetailData = TickDetailCacheManager.getInstance().getTicks(stockCode);
        // An equality test, so a batch that leaves the list short of the maximum sends no message.
        if (tickDetailData.tickDetailItems.size() == TickDetailCacheManager.getInstance().getMaxSize()) {
            sendMessage(4, tickDetailData);
        }
    }

    private void sortList(List<TickDetailItem> list) {
        if (list == null || list.size() == 0) return;
        Collections.sort(list, new Comparator<TickDetailItem>() {
            @Override
            public int compare(TickDetailItem o1, TickDetailItem o2) {
                // Sorts the batch ascending by decoded trade index before it is appended to the
                // cache.
                return (int) (NumberUtil.toLong(o1.getIndex()) - NumberUtil.toLong(o2.getIndex()));
            }
        });
    }

    private void applyFields(String topic, HashMap<String, String> map, TickDetailItem entity) {
        // Set before the empty-map check, so every item carries its stock code even if its row had
        // no fields.
        entity.setStockCode(topic.substring(0, topic.indexOf("_t")));
        if (map.isEmpty()) return;
        StockQuote stockQuote = (QuoteItem) quoteCache.get(topic);
        for (Map.Entry<String, String> e : map.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            switch (key) {
                case "f":
                    // "f" and "t" both set the transaction time; when a row has both, the one
                    // visited later in HashMap iteration order wins.
                    entity.setTransactionTime(value);
                    break;
                case "p":
                    String priceValue = Base93.getDecodeNumber(value);
                    entity.setTransactionPrice(NumberUtil.formatWithExchangeRules(priceValue, stockQuote.decimals, stockQuote.unit));
                    break;
                case "t":
                    String time = Base93.getDecodeNumber(value);
                    // Zero-pads to eight digits, so a decoded 93000 becomes "00093000"; a decoded
                    // value that is not a whole number makes parseLong throw.
                    entity.setTransactionTime(String.format(Locale.CHINA, "%08d", Long.parseLong(time)));
                    break;
                case "q":
                    String volumeValue = Base93.getDecodeNumber(value);
                    entity.setSingleVolume(NumberUtil.scaleWithField(volumeValue, stockQuote.decimals, stockQuote.unit));
                    break;
                case "i":
                    // Unlike the time-tick handler, the index is always treated as a single
                    // encoded value and decoded.
                    String index = Base93.getDecodeNumber(value);
                    entity.setIndex(index);
                    break;
            }
        }
    }
}
