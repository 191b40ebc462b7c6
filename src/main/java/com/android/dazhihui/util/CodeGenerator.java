/*
 * Produces random strings: a four-digit code through DataUtils.randomDigits, and a 16-character
 * nonce drawn from digits and lower-case letters with one shared SecureRandom.
 */
package com.android.dazhihui.util;

import java.security.SecureRandom;

/**
 * 随机码：登录页显示的 4 位验证码，请求签名用的随机串 nonce。
 */
public class CodeGenerator {
    private static final String NONCE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 4 位数字验证码 */
    public static String generate() {
        return DataUtils.randomDigits(4);
    }

    /** 16 位字母数字随机串 */
    public static String createNonce() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Each character is picked uniformly from the 36 symbols, so there are 36^16 possible
            // nonces.
            sb.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return sb.toString();
    }
}
