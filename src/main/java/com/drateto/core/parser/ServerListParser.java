/*
 * Builds a TableResponse of server addresses from JSON. "ver" becomes the keyword, and each key
 * inside the "quote" object names an array of objects whose "ip" strings are sorted into two
 * lists. Addresses containing "tcp" are stored under "tcp" plus the key, and the rest under the
 * key itself; both entries are put even when empty. Null or empty data returns an empty table.
 */
package com.drateto.core.parser;

import android.text.TextUtils;

import com.drateto.core.response.TableResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerListParser extends BaseParser {

    public static TableResponse parseServerList(String data, ConcurrentHashMap<String, String> paras) throws JSONException {
        TableResponse vr = new TableResponse();

        vr.values = new Hashtable<String, String[]>();
        Hashtable<String, String> value = new Hashtable();
        if ((data == null) || (data.equals("")))
            return vr;

        JSONObject jObj = new JSONObject(data);

        vr.keyword = jObj.optString("ver");

        // optString gives "" when "ver" is absent, but getJSONObject throws JSONException to the
        // caller when "quote" is missing.
        JSONObject ips = jObj.getJSONObject("quote");
        Iterator iter = ips.keys();

        while (iter.hasNext()) {
            String key = (String) iter.next();

            JSONArray ipList = ips.getJSONArray(key);

            List<String> tcp = new ArrayList<String>();
            List<String> common = new ArrayList<String>();

            for (int i = 0; i < ipList.length(); i++) {
                JSONObject ip = ipList.getJSONObject(i);
                String ipValue = ip.optString("ip", "");

                // Entries with a missing or empty "ip" are skipped.
                if (TextUtils.isEmpty(ipValue)) {
                    continue;
                }

                if (ipValue.contains("tcp")) {
                    tcp.add(ipValue);
                } else {
                    common.add(ipValue);
                }
            }

            vr.values.put("tcp" + key, tcp.toArray(new String[tcp.size()]));
            vr.values.put(key, common.toArray(new String[common.size()]));
        }
        return vr;
    }
}
