/*
 * Decodes one short-term alert record. decode2977 and decode3205 read the code and name, then hand
 * the same reader to decode2976 for the shared time, type and value tail, so the reads must stay
 * in this order.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;

/**
 * 短线精灵的一条记录：时间、股票、类型（ShortThreadSettings.getLabel 的编号）与量价值。
 * 2977（沪/深全部）和 3205（全部/自选）每条带代码和名称，2976（个股）只有时间、类型和值。
 */
public class ShortThreadVo {
    public String time;
    public String code;
    public String name;
    public int type;
    public int vol;

    /** [str 代码][str 名称][i32 hhmmss][u8 类型][i32 值] */
    public void decode2977(PacketReader reader) {
        code = reader.readString();
        name = reader.readString();
        decode2976(reader);
    }

    public void decode3205(PacketReader reader) {
        decode2977(reader);
    }

    /** [i32 hhmmss][u8 类型][i32 值] */
    public void decode2976(PacketReader reader) {
        int hhmmss = reader.readInt();
        // An hhmmss of 93005 gives 9 and 30, shown as "09:30"; the seconds are dropped.
        time = String.format("%02d:%02d", hhmmss / 10000, hhmmss / 100 % 100);
        type = reader.readByte();
        vol = reader.readInt();
    }
}
