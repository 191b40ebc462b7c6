/*
 * Computes the HMAC-SHA256 of data under key, building a new Mac on each call so calls share no
 * state.
 */
package com.android.dazhihui.trade.net.protocol.secure;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The 32-byte MAC of the type-172 frames: HMAC-SHA256.
 */
public class MacUtil {
    public static byte[] mac(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            // A null key or a missing algorithm surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
