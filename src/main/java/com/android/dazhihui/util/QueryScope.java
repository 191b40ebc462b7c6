/*
 * Two constants, DEAL and QUOTE, with no fields or behavior of their own.
 */
package com.android.dazhihui.util;

public enum QueryScope {
    DEAL,
    QUOTE
}
