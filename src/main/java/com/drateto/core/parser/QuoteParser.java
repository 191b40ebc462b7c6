package com.drateto.core.parser;

import com.drateto.core.QuoteItem;
import com.drateto.core.response.QuoteResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads a quote reply requested by field ids (/quotentrd5, /quotentrd10): the fields are named
 * from their ids as for a snapshot, and the values of the extra ids are gathered per quote.
 */
public class QuoteParser {

    /** Fields named by the detail list (mergeType 0). */
    public static QuoteResponse parseQuotes(int[] indices, String data) {
        return new SnapQuoteParser().parseSnapshot(data, null, SnapQuoteParser.getFieldNames(indices, 0));
    }

    /** Fields named by the brief list (mergeType 1). */
    public static QuoteResponse parseQuotesAlt(int[] indices, String data) {
        return new SnapQuoteParser().parseSnapshot(data, null, SnapQuoteParser.getFieldNames(indices, 1));
    }

    /** For each quote, the values its extras hold for the given ids (keyed by the id). */
    public static ArrayList<ConcurrentHashMap<String, String>> parseExtraList(int[] extraIds, List<QuoteItem> quotes) {
        ArrayList<ConcurrentHashMap<String, String>> list = new ArrayList<>();
        if (quotes == null) {
            return list;
        }
        for (QuoteItem quote : quotes) {
            ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();
            if (quote != null && quote.extras != null && extraIds != null) {
                for (int id : extraIds) {
                    String value = quote.extras.get(String.valueOf(id));
                    if (value != null) {
                        values.put(String.valueOf(id), value);
                    }
                }
            }
            list.add(values);
        }
        return list;
    }
}
