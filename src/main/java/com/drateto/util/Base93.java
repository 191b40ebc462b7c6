/*
 * Decodes base-93 quote numbers into plain decimal integer strings.
 */
package com.drateto.util;

/**
 * 行情数字字段的 Base93 编码：以 ASCII '!'（33）到 '}'（125）这 93 个字符为数位，高位在前；
 * 首字符为 '~' 时表示负数。解码结果为十进制整数串，由解析器再按小数位换算。
 */
public class Base93 {

    private static final int BASE = 93;
    private static final char FIRST = '!';
    private static final char NEGATIVE = '~';

    private Base93() {
    }

    /** 解码为十进制整数串；空串原样返回，含非法字符时返回原串。 */
    public static String getDecodeNumber(String encoded) {
        if (encoded == null || encoded.length() == 0) {
            return encoded;
        }
        boolean negative = encoded.charAt(0) == NEGATIVE;
        long value = 0L;
        for (int i = negative ? 1 : 0; i < encoded.length(); i++) {
            // Each character stands for its code minus '!': '"' and '#' read as 1 and 2, so "\"#"
            // gives 1*93+2 = 95. A lone '~' gives "0".
            int digit = encoded.charAt(i) - FIRST;
            if (digit < 0 || digit >= BASE) {
                return encoded;
            }
            value = value * BASE + digit;
        }
        return String.valueOf(negative ? -value : value);
    }
}
