/*
 * Maps one-character status codes to display labels, with a static lookup table built once when
 * the enum initialises.
 */
package com.android.dazhihui.status;

import java.util.HashMap;
import java.util.Map;

public enum TradeStatus {
    S('S', "开市前"),  O('O', "开盘集合竞价"), T('T', "连续交易"),  C('C', "收盘集合竞价"), R('R', "熔断"),  K('K', "熔断(至闭市)"), F('F', "竞价交易结束"),
    E('E', "闭市"),    B('B', "盘中休市"),    A('A', "盘后交易"),   V('V', "波动性中断"),    H('H', "临停"),        U('U', "停牌"),                P('P', "停牌");

    /**
     * Filled from values() in the static block; the fourteen codes are distinct, so no entry
     * overwrites another.
     */
    private static final Map<Character, TradeStatus> codeMap;

    static {
        codeMap = new HashMap<Character, TradeStatus>();
        TradeStatus[] values = TradeStatus.values();
        for (TradeStatus value : values) {
            codeMap.put(value.code, value);
        }
    }

    TradeStatus(char code, String description) {
        this.code = code;
        this.description = description;
    }

    char code;
    String description;

    /**
     * Codes not in the table, lower-case letters included, return "--". U and P map to the same
     * label.
     */
    public static String getDescription(char code) {
        TradeStatus ret = codeMap.get(code);
        if (ret != null) {
            return codeMap.get(code).description;
        } else {
            return "--";
        }
    }
}
