/*
 * RSA helpers over Base64 X.509 public keys with PKCS#1 padding, splitting data into blocks
 * because each RSA operation handles a single key-sized block. encryptRsa turns a UTF-8 string
 * into Base64 ciphertext and returns null on checked crypto failures. decryptRsa reverses
 * block-wise data with the public key and throws on failure.
 */
package com.android.dazhihui.util;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtil {
    public static String encryptRsa(String str, String publicKey) {
        byte[] buf = null;
        try {
            byte[] keybuf = Base64.decodeBase64(publicKey);
            RSAPublicKey k = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keybuf));
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, k);
            // Example: a 300-byte string is split into 117, 117 and 66 bytes; each chunk becomes
            // its own ciphertext block, and the blocks are joined before Base64 encoding.
            byte[] srcBytes = str.getBytes("UTF-8");
            // blockLen is the number of bytes still left; an empty string skips the loop and
            // encodes to an empty string.
            int blockLen = srcBytes.length;
            int i = 0;
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // PKCS#1 padding with a 1024-bit key allows at most 117 plaintext bytes per block
            while (blockLen > 0) {
                if (blockLen > 117) {
                    buf = cipher.doFinal(srcBytes, 117 * i, 117);
                } else {
                    buf = cipher.doFinal(srcBytes, 117 * i, blockLen);
                }
                bout.write(buf);
                i++;
                blockLen = srcBytes.length - (i * 117);
            }
            bout.close();
            return Base64.encodeBase64String(bout.toByteArray());
        } catch (InvalidKeyException e) {
            // Checked crypto and I/O failures return null; unchecked exceptions, such as from a
            // null str, reach the caller.
            return null;
        } catch (InvalidKeySpecException e2) {
            return null;
        } catch (NoSuchAlgorithmException e3) {
            return null;
        } catch (NoSuchPaddingException e4) {
            return null;
        } catch (IllegalBlockSizeException e5) {
            return null;
        } catch (BadPaddingException e6) {
            return null;
        } catch (IOException e7) {
            return null;
        }
    }

    public static String decryptRsa(byte[] src, String pubkeyString) throws Exception {
        byte[] buf = null;
        byte[] keybuf = Base64.decodeBase64(pubkeyString);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicK = keyFactory.generatePublic(new X509EncodedKeySpec(keybuf));
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        // Mode 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, publicK);
        // src carries Base64 text, so it is decoded to the raw ciphertext first.
        byte[] date = Base64.decodeBase64(src);
        int blockLen = date.length;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int j = 0;
        while (blockLen > 0) {
            // Ciphertext is taken in 128-byte blocks, the block size of a 1024-bit key; for
            // example, 256 bytes decode as two blocks whose plaintexts are joined.
            if (blockLen > 128) {
                buf = cipher.doFinal(date, 128 * j, 128);
            } else {
                buf = cipher.doFinal(date, 128 * j, blockLen);
            }
            baos.write(buf);
            j++;
            blockLen = date.length - (j * 128);
        }
        baos.close();
        // The joined plaintext is read as UTF-8.
        return new String(baos.toByteArray(), "UTF-8");
    }
}
