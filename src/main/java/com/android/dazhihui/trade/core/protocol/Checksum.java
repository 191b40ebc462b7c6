package com.android.dazhihui.trade.core.protocol;

import java.util.zip.CRC32;

/**
 * The 4-byte checksum at the head of every trade frame (CryptoPacket, SecurePacket): CRC-32 of
 * the bytes after it, as an int.
 */
public class Checksum {
    public static int compute(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        return (int) crc.getValue();
    }
}
