/*
 * Encrypts data with an RSA public key given as an X.509-encoded string, using PKCS#1 padding. The
 * input is split into 117-byte pieces, each encrypted separately, and the pieces are concatenated.
 * encryptWithPublicKey takes bytes plus a key that is either Base64 text or converted through
 * ByteEncoder.encode, and it throws on failure. encryptToBase64 takes UTF-8 text and a Base64 key
 * and returns Base64 ciphertext, or null on any of the listed crypto or I/O errors.
 */
package com.android.dazhihui.trade.protocol;

import android.util.Base64;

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

public class RsaCipher {
  public static byte[] encryptWithPublicKey(byte[] buffer, String key, boolean hasBase64) throws Exception {
    // The key is first converted by ByteEncoder.encode; when hasBase64 is set, that result is
    // discarded and the string is Base64-decoded instead.
    byte[] derivedKey = ByteEncoder.encode(key);
    // 把公钥转换为二进制格式
      if (hasBase64) {
          derivedKey= Base64.decode(key,Base64.DEFAULT);
      }
    X509EncodedKeySpec key_spec = new X509EncodedKeySpec(derivedKey);
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    PublicKey publicKey = keyFactory.generatePublic(key_spec);
    final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
    int len = buffer.length;
    // 最大加密字节数,超出最大字节数需要分组加密
    int maxBlock = 117;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int off = 0;
    int i = 0;

    // 对数据分段加密
    while (len - off > 0) {
      byte[] cache;
      if (len - off > maxBlock) {
        cache = cipher.doFinal(buffer, off, maxBlock);
      } else {
        cache = cipher.doFinal(buffer, off, len - off);
      }
      out.write(cache, 0, cache.length);
      i++;
      // The offset is recomputed from the piece count. Example: 250 input bytes give offsets 0,
      // 117 and 234, encrypting 117, 117 and 16 bytes into three ciphertext blocks, each as long
      // as the key modulus.
      off = i * maxBlock;
    }
    byte[] encryptedData = out.toByteArray();
    out.close();
    return encryptedData;
  }


  public static String encryptToBase64(String content, String publicKey) {
    String encryptedBase64 = null;
    try {
      // The key string is decoded from Base64.
      byte[] encodedcontent = org.apache.commons.codec.binary.Base64.decodeBase64(publicKey);
      RSAPublicKey pubkey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedcontent));
      Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
      cipher.init(Cipher.ENCRYPT_MODE, pubkey);
      // Empty content never enters the loop, so no cipher call is made.
      byte[] contentBytes = content.getBytes("UTF-8");

      int inputLength = contentBytes.length;
      int maxEncryptBlock = 117;//最大加密长度
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      int offset = 0;
      byte[] cache;
      int i = 0;

      //分段加密
      while (inputLength - offset > 0) {
        if (inputLength - offset > maxEncryptBlock) {
          cache = cipher.doFinal(contentBytes, offset, maxEncryptBlock);
        } else {
          cache = cipher.doFinal(contentBytes, offset, inputLength - offset);
        }
        bout.write(cache);
        i++;
        // Follows the same piece and offset scheme as encryptWithPublicKey, so the output length
        // is a whole number of modulus-sized blocks.
        offset = i * maxEncryptBlock;
      }
      bout.close();
      byte[] encryptedData = bout.toByteArray();
      encryptedBase64 = org.apache.commons.codec.binary.Base64.encodeBase64String(encryptedData);

    } catch (InvalidKeyException | InvalidKeySpecException | NoSuchAlgorithmException
        | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | IOException e) {
      // 加密失败时返回 null
    }

    return encryptedBase64;
  }



}
