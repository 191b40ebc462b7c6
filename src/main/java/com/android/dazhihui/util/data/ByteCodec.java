/*
 * Static byte-array helpers: compress gzips data and decompress inflates it with
 * java.util.zip.Inflater. compress returns null for null, empty or failing input; decompress
 * returns its input unchanged when inflating throws, and needs a non-null array.
 */
package com.android.dazhihui.util.data;

import com.android.dazhihui.util.Functions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

public class ByteCodec {

    public static byte[] compress(byte[] data) {
        byte[] output = null;
        if (null == data) {
            return output;
        }

        if (data.length <= 0) {
            return output;
        }

        try {
            java.io.ByteArrayOutputStream boutputstream = new ByteArrayOutputStream();
            java.util.zip.GZIPOutputStream goutputstream = new java.util.zip
                    .GZIPOutputStream(boutputstream);
            goutputstream.write(data);
            // Closing the gzip stream writes its trailer into the buffer, so it must come before
            // toByteArray.
            goutputstream.close();
            output = boutputstream.toByteArray();
        } catch (Exception ex) {
            Functions.log("Error in compress:" + ex.getMessage());
        }
        return output;
    }

    public static byte[] decompress(byte[] b) {
        byte[] output;
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(b);
        // The buffer starts at the input length and grows as inflated chunks of up to 1024 bytes
        // are written.
        ByteArrayOutputStream o = new ByteArrayOutputStream(b.length);
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                // A zero-byte inflate that needs more input or a dictionary means the input ended
                // early; the loop stops and keeps what was inflated so far.
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    break;
                }
                o.write(buf, 0, i);
            }
            output = o.toByteArray();
        } catch (Exception e) {
            output = b;
            e.printStackTrace();
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        decompresser.end();
        return output;
    }


}
