package com.android.dazhihui.trade.net.protocol.zip;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads the zlib-compressed payload of a trade frame.
 */
public class InflateInputStream extends InflaterInputStream {
    public InflateInputStream(InputStream in) {
        super(in);
    }
}
