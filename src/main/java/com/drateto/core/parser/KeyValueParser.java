/*
 * Splits a delimited string into a Hashtable. Each record's first field may hold several keys
 * joined by "_", and every one of them is mapped to the record's second field. Later records
 * overwrite earlier keys.
 */
package com.drateto.core.parser;

import android.text.TextUtils;

import com.drateto.core.log.NetLog;
import com.drateto.core.response.MapResponse;

import java.util.Hashtable;

/**
 * 解析  以key value 形式的資料
 */

public class KeyValueParser {

    public static MapResponse parseKeyValues(String resStr) {
        MapResponse rsp = new MapResponse();
        try {
            // For null or empty input the map is not assigned here.
            if (!TextUtils.isEmpty(resStr)) {
                String key = null;
                Hashtable kvMap = new Hashtable<>();
                rsp.map = kvMap;
                String[] orgArray = resStr.split(Separators.recordSeparator);
                for (int c = 0; c < orgArray.length; c++) {
                    String[] tmpData = orgArray[c].split(Separators.fieldSeparator);
                    if (tmpData == null || tmpData.length == 0) {
                        continue;
                    }

                    // For example, "A_B" with value "7" maps both A and B to "7".
                    String[] codes = tmpData[0].split("_");
                    if (codes == null || codes.length == 0) {
                        continue;
                    }

                    for (int i = 0; i < codes.length; i++) {
                        key = codes[i];
                        try {
                            // A record with only one field throws here; the exception is logged
                            // and parsing goes on with the next key.
                            kvMap.put(key, tmpData[1]);
                        } catch (Exception e) {
                            NetLog.logException(e);
                        }
                    }

                }
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
        return rsp;
    }

}
