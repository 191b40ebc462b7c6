/*
 * Encrypts and decrypts byte arrays with Triple DES in ECB mode under one fixed key string, which
 * toKeyBytes turns into 24 key bytes. Both methods catch every exception, print its stack trace
 * and return null, so callers must check for null.
 */
package com.drateto.core.util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesEncryptor {
    /**
     * Copies the key's UTF-8 bytes into a 24-byte array. Longer keys are cut at 24 bytes, and
     * shorter ones leave the remaining bytes zero, so a 10-byte key fills indices 0 to 9. A null
     * key throws NullPointerException.
     */
    public byte[] toKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] bytes = new byte[24];
        byte[] temp = key.getBytes("UTF-8");

        int min = 24;
        min = (min > temp.length ? temp.length : min);
        System.arraycopy(temp, 0, bytes, 0, min);
        return bytes;
    }

    public byte[] encrypt(byte[] key) {
        try {
            byte[] bytes = toKeyBytes("DESEDE_KEY_PLACEHOLDER");
            SecretKeySpec sec = new SecretKeySpec(bytes, "DESede/ECB/PKCS7Padding");
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS7Padding");
            c.init(Cipher.ENCRYPT_MODE, sec);
            // Padding always adds at least one byte, so the output is the next multiple of 8: 5
            // input bytes become 8, and 8 become 16.
            return c.doFinal(key);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The reverse of {@link #encrypt}: the same key and cipher. Returns null when it fails. */
    public byte[] decrypt(byte[] data) {
        try {
            byte[] bytes = toKeyBytes("DESEDE_KEY_PLACEHOLDER");
            SecretKeySpec sec = new SecretKeySpec(bytes, "DESede/ECB/PKCS7Padding");
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS7Padding");
            c.init(Cipher.DECRYPT_MODE, sec);
            // The input must be whole 8-byte blocks as produced by encrypt; a wrong length or bad
            // padding makes doFinal throw.
            return c.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
