/*
 * Collects pushed per-order entrust records for a stock code. Each comma-separated row is split
 * into key/value pairs by the base class's parseParams and mapped onto a TickEntrustItem. The
 * batch is sorted by sequence number and appended to TickEntrustCacheManager under the code found
 * before "_e". Message 10 with the cached data is sent only when the cached list's size equals the
 * manager's maximum size. Other commands and the clear marker pass along the chain.
 */
package com.drateto.core.handler;

import com.drateto.core.QuoteItem;
import com.drateto.core.TickEntrustCacheManager;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.bean.TickEntrustData;
import com.drateto.core.bean.TickEntrustItem;
import com.drateto.core.util.NumberUtil;
import com.drateto.util.Base93;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExtendedTickHandler extends BaseTaskHandler {

    public ExtendedTickHandler(int type) {
        super(type);
    }

    @Override
    public void handle(String topic, String data, int cmdType) {
        if (getType() == cmdType && !"clear=true".equals(data)) {
            quoteCache = getQuoteCache();
            StockQuote stockQuote = quoteCache.get(topic);
            if (stockQuote == null) return;
            // The quote is checked for null here because applyFields fetches it again and reads
            // its decimals and unit without a check.
            parseAndStore(topic, data);
        } else {
            if (getNext() != null) {
                getNext().handle(topic, data, cmdType);
            }
        }
    }

    public void parseAndStore(String topic, String data) {
        // Rows are separated by commas; the fields inside a row are split by parseParams.
        String[] rows = data.split(",");
        ArrayList<HashMap<String, String>> mapList = new ArrayList<>(rows.length);
        for (String row : rows) {
            mapList.add(parseParams(row));
        }
        ArrayList<TickEntrustItem> list = new ArrayList<>(mapList.size());
        for (HashMap<String, String> map : mapList) {
            TickEntrustItem entity = new TickEntrustItem();
            applyFields(topic, map, entity);
            list.add(entity);
        }
        sortList(list);
        // The code is everything before the first "_e"; for example, "XYZ_e" yields "XYZ".
        String stockCode = topic.substring(0, topic.indexOf("_e"));
        TickEntrustCacheManager.getInstance().addEntrusts(stockCode, list);
        TickEntrustData tickEntrustData = TickEntrustCacheManager.getInstance().getEntrusts(stockCode);
        // This is an equality test, so a batch that leaves the cached list below the maximum size
        // sends nothing.
        if (tickEntrustData.tickEntrustItems.size() == TickEntrustCacheManager.getInstance().getMaxSize()) {
            sendMessage(10, tickEntrustData);
        }
    }

    private void sortList(List<TickEntrustItem> list) {
        if (list == null || list.size() == 0) return;
        Collections.sort(list, new Comparator<TickEntrustItem>() {
            @Override
            public int compare(TickEntrustItem o1, TickEntrustItem o2) {
                // Sorts ascending by decoded sequence number, so the batch reaches the cache in
                // sequence order.
                return (int) (NumberUtil.toLong(o1.sn) - NumberUtil.toLong(o2.sn));
            }
        });
    }

    private void applyFields(String topic, HashMap<String, String> map, TickEntrustItem entity) {
        // A row with no fields still produces an item with all defaults, and parseAndStore adds it
        // to the list.
        if (map.isEmpty()) return;
        StockQuote stockQuote = (QuoteItem) quoteCache.get(topic);
        for (Map.Entry<String, String> e : map.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            // Keys other than sn, p, f, t and q are ignored.
            switch (key) {
                case "sn":
                    entity.sn = Base93.getDecodeNumber(value);
                    break;
                case "p":
                    entity.price = NumberUtil.formatWithExchangeRules(
                            Base93.getDecodeNumber(value),
                            stockQuote.decimals,
                            stockQuote.unit);
                    break;
                case "f":
                    // The raw "f" value goes into time, while the decoded "t" value goes into the
                    // separate timeText field.
                    entity.time = value;
                    break;
                case "t":
                    String timeValue = Base93.getDecodeNumber(value);
                    // Zero-pads to eight digits, so a decoded 93000 becomes "00093000"; a decoded
                    // value that is not a whole number makes parseLong throw.
                    entity.timeText = String.format(Locale.CHINA, "%08d", Long.parseLong(timeValue));
                    break;
                case "q":
                    entity.volume = NumberUtil.scaleWithField(
                            Base93.getDecodeNumber(value),
                            stockQuote.decimals,
                            stockQuote.unit);
                    break;
            }
        }
    }
}
