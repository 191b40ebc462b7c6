/*
 * Adds the key only for a non-null value; null leaves the map unchanged.
 */
package com.drateto.core.util;

import java.util.Map;

public class MapUtils {

    public static  void putIfNotNull(Map param,String key,String value){
        if(value!=null){
            param.put(key,value);
        }
    }
}
