/*
 * Generic contract turning an input into a BaseResult subtype, allowed to throw any exception.
 */
package com.android.dazhihui.net;

public interface Parser<T, R extends BaseResult> {
    R parse(T input) throws Exception;
}
