/*
 * Keyword plus a Hashtable mapping each string key to a string array.
 */
package com.drateto.core.response;

import java.util.Hashtable;

public class TableResponse extends BaseResponse {
    public String keyword;
    public Hashtable<String, String[]> values;
}
