/*
 * Stores query rows by their list position. Each page is written at its start index, and a save
 * from index 0 or below empties the list first, so a fresh query replaces every row.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.trade.protocol.TradePacket;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 交易查询结果的行，按在列表里的序号存取；分页的结果存在各自的起始序号处，从 0 开始的一页替换全部。
 */
class TradeRows {
    private final List<Hashtable<String, String>> rows = new ArrayList<>();

    void save(TradePacket packet, int start) {
        save(packet == null ? null : packet.getRows(), start);
    }

    void save(Hashtable<String, String>[] page, int start) {
        if (start <= 0) {
            rows.clear();
            start = 0;
        }
        if (page == null) {
            return;
        }
        // Pads with nulls so that a page can land past the current end. For example, 20 rows plus
        // a 10-row page saved at 30 leaves 20–29 null.
        while (rows.size() < start + page.length) {
            rows.add(null);
        }
        for (int i = 0; i < page.length; i++) {
            rows.set(start + i, page[i]);
        }
    }

    Hashtable<String, String> get(int index) {
        if (index < 0 || index >= rows.size()) {
            return null;
        }
        return rows.get(index);
    }

    void clear() {
        rows.clear();
    }
}
