/*
 * Wraps javax.crypto AES for three uses: a general cipher call where both the key and the IV are
 * the first 16 bytes of one shared string, zero-filled; an ECB encryption that returns Base64
 * text; and a decryption of Base64 text that cuts the plaintext at its first zero byte.
 * aesDecryptText feeds the decoded bytes to aesCrypt in CBC mode with no padding, so the zero cut
 * stands in for padding removal. The callback interface and setListener hold no state.
 */
package com.android.dazhihui.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesCipher {

	/**
	 * The transformation string picks mode and padding, and key and IV come from the same string:
	 * a key "abcde" gives both as those 5 bytes plus 11 zero bytes. Any exception is printed and a
	 * one-byte zero array is returned, so a failure comes back as ordinary output.
	 */
	public static byte[] aesCrypt(byte[] cleartext, String sharedKey,
			String paddingMod, boolean isEncrypto) {
		try {
			SecretKeySpec keySpec = buildKeySpec(sharedKey);
			byte[] ivArray = padKeyBytes(sharedKey);
			Cipher eCipher = Cipher.getInstance(paddingMod);
			IvParameterSpec iv = new IvParameterSpec(ivArray);
			if (isEncrypto) {
				eCipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
			} else {
				eCipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
			}
			byte[] result = eCipher.doFinal(cleartext);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new byte[1];
	}

	/**
	 * 生成16字节的AES key
	 */
	private static SecretKeySpec buildKeySpec(String keyStr) {
		// Bytes come from the platform default charset; longer keys are cut at 16 bytes and
		// shorter ones zero-filled, so the key is always AES-128.
		byte[] keyArray = keyStr.getBytes();
		byte[] sharedKey = new byte[16];
		for (int i = 0; i < keyArray.length && i < sharedKey.length; i++) {
			sharedKey[i] = keyArray[i];
		}
		SecretKeySpec keySpec = new SecretKeySpec(sharedKey, "AES");
		return keySpec;
	}
	/**
	 * Unlike buildKeySpec, the key bytes are used without padding, so the key string must encode
	 * to 16, 24 or 32 bytes or cipher.init throws.
	 */
	public static String aesEncryptEcb(String value, String keys) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		kgen.init(128); // 192 and 256 bits may not be available

		// Create a cipher by specifying the following parameters
		// algorithm [required]
		// mode [optional]
		// padding scheme [optional]
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); // Different
																	// modes:ECB,
																	// CBC, OFB,
																	// CFB

		SecretKeySpec sks = new SecretKeySpec(keys.getBytes(), "AES");
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));

		return Base64.encodeBase64String(encrypted);
	}
	/**
	 * Same copy-and-zero-fill as buildKeySpec, returned as raw bytes for use as the CBC IV.
	 */
	private static byte[] padKeyBytes(String keyStr) {
		byte[] keyArray = keyStr.getBytes();
		byte[] iv = new byte[16];
		for (int i = 0; i < keyArray.length && i < iv.length; i++) {
			iv[i] = keyArray[i];
		}
		return iv;
	}

	public static String aesDecryptText(String encodeStr, byte[] keyBytes) throws Exception {
		byte[] cleanBytes;
		try {
			// With NoPadding the decoded input length must be a multiple of 16; the key passes
			// through new String and back through getBytes in aesCrypt, both in the default
			// charset.
			cleanBytes = aesCrypt(Base64.decodeBase64(encodeStr), new String(keyBytes), "AES/CBC/NoPadding", false);
		} catch (Exception e) {
			e.printStackTrace();
			cleanBytes = null;
		}
		// 去掉末尾的0填充
		int len = 0;
		// Keeps bytes only up to the first zero, not just trailing zeros: the bytes 'a','b',0,'c'
		// give "ab".
		for (int i = 0; i < cleanBytes.length; i++) {
			if (cleanBytes[i] != 0) {
				len++;
			} else {
				break;
			}
		}
		byte[] tmpBytes = new byte[len];
		for (int i = 0; i < len; i++) {
			tmpBytes[i] = cleanBytes[i];
		}
		String result = new String(tmpBytes);
		return result;
	}

	public interface CipherCallback {
	}

	public static void setListener(CipherCallback listener) {}
}
