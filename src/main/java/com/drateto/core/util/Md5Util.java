/*
 * Computes MD5 digests as 32-character lowercase hex strings, from a UTF-8 string or from raw
 * bytes. Failures are logged through NetLog and yield null, as does a null string.
 */
package com.drateto.core.util;

import com.drateto.core.log.NetLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Md5Util {
    public static String md5String(String info) {
        if (info == null) {
            return null;
        }
        try {
            return md5Bytes(info.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            NetLog.logException(e);
            return null;
        }

    }


    public static String md5Bytes(byte[] bytes) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] bytesMd5 = md5.digest();
            StringBuffer stringBuffer = new StringBuffer("");
            int temp;
            for (int i = 0; i < bytesMd5.length; i++) {
                // Bytes are signed, so adding 256 maps -1 to 255 before hex conversion. Values
                // below 16 get a leading zero so that each byte yields exactly two digits, and 10
                // becomes "0a".
                temp = bytesMd5[i];
                if (temp < 0) {
                    temp += 256;
                }
                if (temp < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(temp));
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            NetLog.logException(e);
            return null;
        }
    }

}
