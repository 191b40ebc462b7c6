/*
 * Reply holding a string-to-string Hashtable, which rejects null keys and values.
 */
package com.drateto.core.response;

import java.util.Hashtable;

public class MapResponse extends BaseResponse {
    public Hashtable<String, String> map;
}
