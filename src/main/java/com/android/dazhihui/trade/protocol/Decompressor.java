/*
 * Inflates a compressed byte array with InflateInputStream, reading 1024 bytes at a time and
 * returning null instead of throwing on any error.
 */
package com.android.dazhihui.trade.protocol;

import com.android.dazhihui.trade.net.protocol.zip.InflateInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Decompressor {
    public static byte[] decompress(byte[] data, int len) {
        try {
            // Output over twice the expected length is refused: len 1000 allows 2000 bytes, so the
            // read that brings the total to 2048 returns null. Multiplying as long avoids int
            // overflow, and a negative len returns null at once.
            long limit = (long) len * 2;
            if (limit < 0) {
                return null;
            }
            byte[] buf = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            InflateInputStream d = new InflateInputStream(in);
            long total = 0;
            while (true) {
                int n = d.read(buf, 0, buf.length);
                if (n == -1) {
                    break;
                }
                total += n;
                if (total > limit) {
                    d.close();
                    in.close();
                    return null;
                }
                out.write(buf, 0, n);
            }
            byte[] result = out.toByteArray();
            d.close();
            in.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
