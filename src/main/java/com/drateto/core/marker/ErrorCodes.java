/*
 * Shares a constant array of two error code strings.
 */
package com.drateto.core.marker;

public interface ErrorCodes {

    String[] codes = new String[]{"9900", "9800"};
}
