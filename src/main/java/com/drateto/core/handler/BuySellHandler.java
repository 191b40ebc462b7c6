/*
 * Turns a pushed order-book update for one instrument into full, sorted bid and offer lists. When
 * the command type matches and the payload is not the clear marker, the rows are parsed into items
 * keyed by decoded price. Those items are merged into a per-code map held in TickDetailCache and
 * split by side into two price-ordered maps. Both sides are then formatted with the cached quote's
 * decimals and unit and sent as message 8. Any other command, or the clear marker, goes on to the
 * next handler in the chain. The cached map is shared state edited by each push, so the book sent
 * reflects every earlier update for that code.
 */
package com.drateto.core.handler;

import android.util.Pair;

import com.drateto.core.TickDetailCache;
import com.drateto.core.bean.QuoteGroup;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.bean.ThousandsItem;
import com.drateto.core.parser.Separators;
import com.drateto.core.util.NumberUtil;
import com.drateto.util.Base93;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BuySellHandler extends BaseTaskHandler {

    public BuySellHandler(int type) {
        super(type);
    }

    @Override
    public void handle(String topic, String data, int cmdType) {
        // The clear marker is never handled here, even when the type matches; it is forwarded so a
        // later handler in the chain can see it.
        if (getType() == cmdType && !"clear=true".equals(data)) {
            quoteCache = getQuoteCache();
            StockQuote stockQuote = quoteCache.get(topic);
            // A topic with no cached quote is dropped before merging, so its update never reaches
            // the book cache.
            if (stockQuote == null) return;
            handleUpdate(topic, data, stockQuote);
        } else {
            if (getNext() != null) {
                getNext().handle(topic, data, cmdType);
            }
        }
    }

    private void handleUpdate(String topic, String data, StockQuote stockQuote) {
        HashMap<String, ThousandsItem> parsedMap = parseMap(data);
        // The code is everything before the first "_bs"; for example, topic "ABC_bs" yields "ABC".
        String stockCode = topic.substring(0, topic.indexOf("_bs"));
        HashMap<String, ThousandsItem> cache = mergeCache(stockCode, parsedMap);
        Pair<TreeMap<String, ThousandsItem>, TreeMap<String, ThousandsItem>> parts = partitionByFlag(cache);
        // Both lists are built from the whole merged book, not just the rows in this push, so
        // every message carries the complete state.
        ArrayList<ThousandsItem> bids = buildList(parts.first, stockQuote);
        ArrayList<ThousandsItem> offers = buildList(parts.second, stockQuote);
        sendMessage(8, QuoteGroup.create(stockCode, bids, offers));
    }

    private HashMap<String, ThousandsItem> mergeCache(String stockCode, HashMap<String, ThousandsItem> map) {
        // On the first push for a code there is no cached map, so the parsed map itself becomes
        // the cache and its rows are stored whatever their action.
        HashMap<String, ThousandsItem> mergedCache = TickDetailCache.getInstance().getCache(stockCode);
        if (mergedCache != null) {
            // "A" adds or replaces an entry, "R" removes it
            for (Map.Entry<String, ThousandsItem> entry : map.entrySet()) {
                String nameId = entry.getKey();
                ThousandsItem entity = entry.getValue();
                if ("A".equals(entity.action)) {
                    // Entries are keyed by price, so an "A" row at an existing price replaces that
                    // level; actions other than "A" and "R" leave the cache unchanged.
                    mergedCache.put(nameId, entity);
                } else if ("R".equals(entity.action)) {
                    mergedCache.remove(nameId);
                }
            }
        } else {
            mergedCache = map;
        }
        // Stored back even after an in-place edit; this is also what registers the first map for a
        // new code.
        TickDetailCache.getInstance().putCache(stockCode, mergedCache);
        return mergedCache;
    }

    private HashMap<String, ThousandsItem> parseMap(String data) {
        String[] rows = data.split(Separators.recordSeparator);
        // Sizes the map so all rows fit under the default 0.75 load factor without a resize; for
        // example, 6 rows gives (int)(6 / 0.75 + 1) = 9.
        int cap = (int) (rows.length / 0.75f + 1.0f);
        HashMap<String, ThousandsItem> map = new HashMap<>(cap);
        for (String row : rows) {
            String[] cols = row.split(Separators.fieldSeparator);
            if (cols.length > 0) {
                ThousandsItem entity = parseEntry(cols);
                // Rows are keyed by decoded price, so two rows with the same price in one push
                // leave only the later one.
                map.put(entity.price, entity);
            }
        }
        return map;
    }

    private ThousandsItem parseEntry(String[] cols) {
        ThousandsItem entity = new ThousandsItem();
        // Columns are read in the order action, encoded price, side, encoded volume, encoded
        // count; missing trailing columns leave those fields unset.
        if (cols.length > 0) {
            entity.action = cols[0];
        }
        if (cols.length > 1) {
            entity.price = Base93.getDecodeNumber(cols[1]);
        }
        if (cols.length > 2) {
            entity.bs = cols[2];
        }
        if (cols.length > 3) {
            entity.volume = Base93.getDecodeNumber(cols[3]);
        }
        if (cols.length > 4) {
            entity.count = Base93.getDecodeNumber(cols[4]);
        }
        return entity;
    }

    private Pair<TreeMap<String, ThousandsItem>, TreeMap<String, ThousandsItem>> partitionByFlag(HashMap<String, ThousandsItem> cache) {
        // bids sorted by price descending, asks ascending
        TreeMap<String, ThousandsItem> bidMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Double.compare(NumberUtil.toDouble(o2), NumberUtil.toDouble(o1));
            }
        });
        TreeMap<String, ThousandsItem> askMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Double.compare(NumberUtil.toDouble(o1), NumberUtil.toDouble(o2));
            }
        });
        for (Map.Entry<String, ThousandsItem> e : cache.entrySet()) {
            String key = e.getKey();
            ThousandsItem entity = e.getValue();
            // Entries whose side is neither "B" nor "S" appear in neither list.
            if ("B".equals(entity.bs)) {
                bidMap.put(key, entity);
            } else if ("S".equals(entity.bs)) {
                askMap.put(key, entity);
            }
        }
        return Pair.create(bidMap, askMap);
    }

    private ArrayList<ThousandsItem> buildList(TreeMap<String, ThousandsItem> map, StockQuote stockQuote) {
        ArrayList<ThousandsItem> list = new ArrayList<>(map.size());
        for (ThousandsItem entity : map.values()) {
            // Each level is rebuilt with a display price formatted by the quote's decimals and
            // unit, the raw price kept alongside, and the volume scaled the same way; list order
            // follows the tree map.
            ThousandsItem itemEntity = ThousandsItem.create(
                    entity.action,
                    entity.bs,
                    NumberUtil.formatWithExchangeRules(entity.price, stockQuote.decimals, stockQuote.unit),
                    entity.price,
                    NumberUtil.scaleWithField(entity.volume, stockQuote.decimals, stockQuote.unit),
                    entity.count
            );
            list.add(itemEntity);
        }
        return list;
    }
}
