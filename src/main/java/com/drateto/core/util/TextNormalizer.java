/*
 * Normalizes text: full-width characters become their half-width ASCII forms, and
 * firstTokenNoDashes keeps the part before the first space with every hyphen removed.
 */
package com.drateto.core.util;

public class TextNormalizer {

    public static String toHalfWidth(String fullWidthStr) {
        char[] charArr = fullWidthStr.toCharArray();
        for (int i = 0; i < charArr.length; i++) {
            if (charArr[i] == 12288) {//全角空格在unicode中作为第一个编码
                charArr[i] = 32;
            }else if (charArr[i] > 65280 && charArr[i] < 65375) {//其他全角字符unicode编码在65281~65374之间
                // Subtracting 65248 maps full-width 'Ａ' (65313) to 'A' (65).
                charArr[i] = (char) (charArr[i] - 65248);
            }
        }
        return new String(charArr);
    }


    private static String removeDashes(String str){
       return str.replaceAll("-","");
    }

    public static String firstTokenNoDashes(String str){
        // "12-34 x" gives "1234"; a string without spaces is used whole.
        return removeDashes(str.split(" ")[0]);
    }

}
