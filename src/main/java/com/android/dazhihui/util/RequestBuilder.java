package com.android.dazhihui.util;

import com.android.dazhihui.network.protocol.PacketWriter;

/**
 * 行情请求包的构造。
 */
public class RequestBuilder {

    /**
     * 债券盘口明细 3360：代码与字段掩码（掩码的各位选定 BondDetailItem 读取的字段，回包见
     * Bond3360.parse3360）。
     */
    public static PacketWriter buildRequest(String code, long property) {
        PacketWriter writer = new PacketWriter(3360);
        writer.writeString(code);
        writer.writeLong(property);
        return writer;
    }

    /**
     * 债券列表 3359：市场、起始位置、条数、列表类别、排序列、排序方向（0 升 1 降）与字段掩码，按此次序写入
     * （回包见 Bond3359.parse3359）。
     */
    public static PacketWriter build3359Request(short market, int begin, int count, byte listType, byte sortId,
            byte sortType, long property) {
        PacketWriter writer = new PacketWriter(3359);
        writer.writeShort(market);
        writer.writeInt(begin);
        writer.writeInt(count);
        writer.writeByte(listType);
        writer.writeByte(sortId);
        writer.writeByte(sortType);
        writer.writeLong(property);
        return writer;
    }
}
