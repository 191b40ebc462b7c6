/*
 * Inflates pushed payloads that are either gzip or zlib streams.
 */
package com.drateto.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * 推送内容的解压：gzip（以 1f 8b 开头）或 zlib 数据。
 */
public class Compress {

    private Compress() {
    }

    /** 解压；数据损坏时返回 null。 */
    public static byte[] getDecompressByByteArray(byte[] compressed) {
        if (compressed == null) {
            return null;
        }
        // The two gzip magic bytes pick the reader; any other input is read as zlib.
        boolean gzip = compressed.length > 1 && (compressed[0] & 0xff) == 0x1f && (compressed[1] & 0xff) == 0x8b;
        try (InputStream in = gzip
                ? new GZIPInputStream(new ByteArrayInputStream(compressed))
                : new InflaterInputStream(new ByteArrayInputStream(compressed))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The 4096-byte reads are collected until end of stream. try-with-resources closes the
            // reader on success and on error.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
