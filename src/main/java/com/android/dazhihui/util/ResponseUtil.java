/*
 * Gives a PacketReader for a reply only when the payload matches the protocol that was asked for.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponsePacket;

/**
 * 从行情应答里取出指定协议号的数据读取器。
 */
public class ResponseUtil {

    /** 应答的协议号是 protocol 且带数据时返回它的读取器，否则返回 null */
    public static PacketReader getReader(ResponsePacket response, int protocol) {
        if (response == null) {
            return null;
        }
        ResponsePacket.Payload payload = response.getPayload();
        // A missing payload, a different protocol number or null data each give null, so callers
        // must null-check before reading.
        if (payload == null || payload.protocol != protocol || payload.data == null) {
            return null;
        }
        return new PacketReader(payload.data);
    }
}
