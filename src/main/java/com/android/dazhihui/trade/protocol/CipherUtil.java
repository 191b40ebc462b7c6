package com.android.dazhihui.trade.protocol;

import com.android.dazhihui.packet.secure.SecurePacket;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block cipher of the trade frames. The session key is the 16-byte MD5 of the handshake, and the
 * frames are padded to 16-byte blocks: AES-128/ECB/NoPadding. The nonce variant (nonce mode) uses
 * AES-128/CTR/NoPadding keyed by {@link CryptoPacket#getDerivedKey()}, the nonce as the counter
 * block; the older SecurePacket frames use the same with their own derived key.
 */
public class CipherUtil {

    private static byte[] crypt(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encryptWithKey(byte[] data, byte[] key) {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decryptWithKey(byte[] data, byte[] key) {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    /** The 16-byte counter block of a nonce: the nonce in the last four bytes, big-endian. */
    public static byte[] nonceBlock(int nonce) {
        byte[] iv = new byte[16];
        iv[12] = (byte) (nonce >>> 24);
        iv[13] = (byte) (nonce >>> 16);
        iv[14] = (byte) (nonce >>> 8);
        iv[15] = (byte) nonce;
        return iv;
    }

    public static byte[] cryptWithNonce(byte[] data, byte[] key, int nonce) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"),
                    new IvParameterSpec(nonceBlock(nonce)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encryptWithNonce(byte[] data, int nonce) {
        return cryptWithNonce(data, CryptoPacket.getDerivedKey(), nonce);
    }

    public static byte[] decryptWithNonce(byte[] data, int nonce) {
        return cryptWithNonce(data, CryptoPacket.getDerivedKey(), nonce);
    }

    /** Nonce-mode cipher of the older SecurePacket frames, keyed by its derived key. */
    public static byte[] encrypt(byte[] data, int nonce) {
        return cryptWithNonce(data, SecurePacket.getDerivedKey(), nonce);
    }

    public static byte[] decrypt(byte[] data, int nonce) {
        return cryptWithNonce(data, SecurePacket.getDerivedKey(), nonce);
    }

    /** Nothing is cached between frames; kept for the callers that reset the session. */
    public static void resetState() {
    }
}
