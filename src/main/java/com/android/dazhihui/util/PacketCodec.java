/*
 * Wraps java.util.zip to inflate zlib reply bodies and to deflate plain bytes. The nested
 * ByteCodec and ResponseCodec only give protocol-specific names to inflate. Each call creates and
 * ends its own Inflater or Deflater, so no state is shared between calls.
 */
package com.android.dazhihui.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compression of the quote replies that may come compressed (flag 2 on 2942, 3358, 2944, 2933,
 * 2985): the body is zlib data of the plain reply body.
 */
public class PacketCodec {

    public static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        // The starting capacity is four times the input plus 64, and the stream grows past that
        // when the output is larger.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4 + 64);
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // If inflate yields nothing while it still wants input or a dictionary, the data
                // stopped before the zlib end. Without this throw the loop would spin forever on
                // that input.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated compressed data");
                }
                out.write(buf, 0, n);
            }
        } finally {
            // Runs even when the loop throws, so the native zlib memory is freed on every path.
            inflater.end();
        }
        return out.toByteArray();
    }

    public static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        // finish must come before the loop; otherwise deflate never reports finished and the loop
        // never ends.
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            // Each pass copies however many bytes deflate produced, which may be zero.
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** zlib bodies inside replies (3001 list data flagged 2, the HK broker book). */
    public static class ByteCodec {
        /**
         * Gives exactly the same result as inflate, including the exception on truncated data.
         */
        public static byte[] decode(byte[] data) throws DataFormatException {
            return inflate(data);
        }

        public static byte[] decompress(byte[] data) throws DataFormatException {
            return inflate(data);
        }
    }

    public static class ResponseCodec {
        public static byte[] decodeProtocol2942(byte[] data) throws DataFormatException {
            return inflate(data);
        }

        public static byte[] decodeProtocol2944(byte[] data) throws DataFormatException {
            return inflate(data);
        }

        public static byte[] decodeProtocol2933(byte[] data) throws DataFormatException {
            return inflate(data);
        }

        public static byte[] decodeProtocol2985(byte[] data) throws DataFormatException {
            return inflate(data);
        }
    }
}
