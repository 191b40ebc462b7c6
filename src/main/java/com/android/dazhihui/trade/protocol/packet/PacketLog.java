package com.android.dazhihui.trade.protocol.packet;

import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.util.Functions;

/** Writes a trade reply's message text to the log. */
public class PacketLog {
    public static void print(byte[] data) {
        if (data != null) {
            Functions.log("PacketLog", DataBuffer.decodeString(data));
        }
    }
}
