/*
 * Keeps, for each topic, a queue of individual orders on one side and sends the whole queue on
 * every push. Rows are parsed into items keyed by decoded sequence number and merged into a map
 * held in TickEntrustCache under the full topic. The merged map is reordered by sequence number
 * and its volumes are scaled with the quote's decimals and unit. The result is sent as message 9
 * together with the code and side parsed from the topic. Other commands and the clear marker go on
 * to the next handler.
 */
package com.drateto.core.handler;

import com.drateto.core.TickEntrustCache;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.bean.ThousandsQueue;
import com.drateto.core.bean.ThousandsQueueItem;
import com.drateto.core.parser.Separators;
import com.drateto.core.util.NumberUtil;
import com.drateto.util.Base93;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class OrderDetailHandler extends BaseTaskHandler {

    public OrderDetailHandler(int type) {
        super(type);
    }

    @Override
    public void handle(String topic, String data, int cmdType) {
        if (getType() == cmdType && !"clear=true".equals(data)) {
            quoteCache = getQuoteCache();
            StockQuote stockQuote = quoteCache.get(topic);
            // A topic without a cached quote is dropped before its rows are merged.
            if (stockQuote == null) return;
            handleUpdate(topic, data, stockQuote);
        } else {
            if (getNext() != null) {
                getNext().handle(topic, data, cmdType);
            }
        }
    }

    private void handleUpdate(String topic, String data, StockQuote stockQuote) {
        HashMap<String, ThousandsQueueItem> parsedMap = parseMap(data);
        // topic has the form <code>$<side>_bs
        String stockCode = topic.substring(0, topic.indexOf("$"));
        // For example, topic "ABC$B_bs" gives code "ABC" and side "B".
        String bsType = topic.substring(topic.indexOf("$") + 1, topic.indexOf("_bs"));
        // The cache is keyed by the full topic, not the code, so each side of a code keeps its own
        // map even though the parameter is named stockCode.
        HashMap<String, ThousandsQueueItem> cache = mergeCache(topic, parsedMap);
        TreeMap<String, ThousandsQueueItem> sortMap = sortByTime(cache);
        ArrayList<ThousandsQueueItem> items = buildList(sortMap, stockQuote);
        sendMessage(9, ThousandsQueue.create(stockCode, bsType, items));
    }

    private HashMap<String, ThousandsQueueItem> mergeCache(String stockCode, HashMap<String, ThousandsQueueItem> map) {
        // On a topic's first push the parsed map is stored as it is, whatever the actions of its
        // rows.
        HashMap<String, ThousandsQueueItem> mergedCache = TickEntrustCache.getInstance().getCache(stockCode);
        if (mergedCache != null) {
            // "A" adds or replaces an entry, "R" removes it
            for (Map.Entry<String, ThousandsQueueItem> entry : map.entrySet()) {
                String sn = entry.getKey();
                ThousandsQueueItem entity = entry.getValue();
                if ("A".equals(entity.action)) {
                    // An "A" row with a sequence number already present replaces that order;
                    // actions other than "A" and "R" change nothing.
                    mergedCache.put(sn, entity);
                } else if ("R".equals(entity.action)) {
                    mergedCache.remove(sn);
                }
            }
        } else {
            mergedCache = map;
        }
        TickEntrustCache.getInstance().putCache(stockCode, mergedCache);
        return mergedCache;
    }

    private HashMap<String, ThousandsQueueItem> parseMap(String data) {
        String[] rows = data.split(Separators.recordSeparator);
        // Capacity is chosen so the rows fit under the 0.75 load factor; for example, 3 rows gives
        // (int)(3 / 0.75 + 1) = 5.
        int cap = (int) (rows.length / 0.75f + 1.0f);
        HashMap<String, ThousandsQueueItem> map = new HashMap<>(cap);
        for (String row : rows) {
            String[] cols = row.split(Separators.fieldSeparator);
            if (cols.length > 0) {
                ThousandsQueueItem entity = parseEntry(cols);
                // Rows are keyed by sequence number, so a repeated number in one push keeps only
                // the later row.
                map.put(entity.sn, entity);
            }
        }
        return map;
    }

    private TreeMap<String, ThousandsQueueItem> sortByTime(HashMap<String, ThousandsQueueItem> map) {
        TreeMap<String, ThousandsQueueItem> sortedMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Orders keys ascending by their numeric value rather than as strings, so "9"
                // comes before "10"; keys that compare equal share one entry in the tree.
                return (int) (NumberUtil.toLong(o1) - NumberUtil.toLong(o2));
            }
        });
        for (Map.Entry<String, ThousandsQueueItem> entry : map.entrySet()) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    private ArrayList<ThousandsQueueItem> buildList(TreeMap<String, ThousandsQueueItem> map, StockQuote stockQuote) {
        ArrayList<ThousandsQueueItem> list = new ArrayList<>(map.size());
        for (ThousandsQueueItem entity : map.values()) {
            // Action, sequence number and side are carried over unchanged; only the volume is
            // scaled for display.
            ThousandsQueueItem itemEntity = ThousandsQueueItem.create(
                    entity.action,
                    entity.sn,
                    entity.bs,
                    NumberUtil.scaleWithField(entity.volume, stockQuote.decimals, stockQuote.unit)
            );
            list.add(itemEntity);
        }
        return list;
    }

    private ThousandsQueueItem parseEntry(String[] cols) {
        ThousandsQueueItem entity = new ThousandsQueueItem();
        // Columns are read in the order action, encoded sequence number, side, encoded volume;
        // missing trailing columns leave those fields unset.
        if (cols.length > 0) {
            entity.action = cols[0];
        }
        if (cols.length > 1) {
            entity.sn = Base93.getDecodeNumber(cols[1]);
        }
        if (cols.length > 2) {
            entity.bs = cols[2];
        }
        if (cols.length > 3) {
            entity.volume = Base93.getDecodeNumber(cols[3]);
        }
        return entity;
    }
}
