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
}
