package com.android.dazhihui.trade.net.protocol.secure;

import com.android.dazhihui.trade.protocol.CipherUtil;

/**
 * The session key of the type-172 frames, set by the key exchange; the frames are ciphered with
 * it as in nonce mode (AES-128/CTR, the nonce as counter block).
 */
public class KeyStore {
    private static byte[] key;

    public static byte[] getKey() {
        return key;
    }

    public static void setKey(byte[] newKey) {
        key = newKey;
    }

    public static byte[] encrypt(byte[] data, int nonce) {
        return CipherUtil.cryptWithNonce(data, key, nonce);
    }

    public static byte[] decrypt(byte[] data, int nonce) {
        return CipherUtil.cryptWithNonce(data, key, nonce);
    }

    public static void reset() {
        key = null;
    }
}
