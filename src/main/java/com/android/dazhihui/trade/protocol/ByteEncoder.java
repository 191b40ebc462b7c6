/*
 * Turns a Base64 string into raw bytes using Apache Commons Codec.
 */
package com.android.dazhihui.trade.protocol;

/**
 * 编码工具
 * 
 */
public class ByteEncoder{
	public static byte[] encode(String buffer) throws Exception{
		return org.apache.commons.codec.binary.Base64.decodeBase64(buffer.getBytes());
	}
}
