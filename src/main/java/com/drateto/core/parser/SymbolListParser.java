/*
 * Splits a comma-separated code list and pairs each code with a name from the ResponseHolder map,
 * loading that map from SettingsStore when none is held. The result is a list with one item whose
 * buy and sell lists are index-aligned, code and name.
 */
package com.drateto.core.parser;

import com.drateto.core.OrderQuantityItem;
import com.drateto.core.ResponseHolder;
import com.drateto.core.model.SettingsStore;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 解析以逗號分隔的代碼字串，並由 {@link ResponseHolder} 的對照表補上名稱。
 *
 * <p>null/空輸入 → null。
 */
public class SymbolListParser {

    /**
     * 回傳只含一個 {@link OrderQuantityItem} 的 list：buyQuantities 放代碼、sellQuantities 放對應名稱
     * （查無時為空字串）。
     */
    public static ArrayList<OrderQuantityItem> parseSymbols(String body) {
        if (body == null || body.length() == 0) return null;
        // The body and each code are trimmed, and empty segments are kept, so "a,,b" gives three
        // codes, the middle one empty.
        String[] segs = body.trim().split(",");
        ArrayList<OrderQuantityItem> list = new ArrayList<>();
        OrderQuantityItem item = new OrderQuantityItem();
        item.sellQuantities = new ArrayList<>(segs.length);
        item.buyQuantities = new ArrayList<>(segs.length);
        // The map is loaded only when no response is held yet.
        if (ResponseHolder.getResponse() == null) {
            ResponseHolder.loadResponse(SettingsStore.getInstance().getAllHkParticipant());
        }
        Hashtable<String, String> nameMap = ResponseHolder.getResponse().map;
        for (int i = 0, size = segs.length; i < size; i++) {
            item.buyQuantities.add(i, segs[i].trim());
            String name = "";
            if (nameMap != null && nameMap.get(segs[i].trim()) != null) {
                name = nameMap.get(segs[i].trim());
            }
            item.sellQuantities.add(i, name);
        }
        list.add(item);
        return list;
    }
}
