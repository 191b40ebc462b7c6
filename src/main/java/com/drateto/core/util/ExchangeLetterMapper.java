/*
 * Translates a fixed set of numeric exchange codes to single letters, returning an empty string
 * for "0" and for any code not listed.
 */
package com.drateto.core.util;

public class ExchangeLetterMapper {

    /**
     * A null code throws NullPointerException because equals is called on it.
     */
    public static String mapCodeToLetter(String code) {

        String retCode = "";

        if (code.equals("0")) {
            // "0" maps to no letter
        } else if (code.equals("4")) {
            retCode = "P";
        } else if (code.equals("22")) {
            retCode = "M";
        } else if (code.equals("100")) {
            retCode = "Y";
        } else if (code.equals("101")) {
            retCode = "X";
        } else if (code.equals("102")) {
            retCode = "D";
        } else if (code.equals("103")) {
            retCode = "U";
        }
        return retCode;
    }
}
