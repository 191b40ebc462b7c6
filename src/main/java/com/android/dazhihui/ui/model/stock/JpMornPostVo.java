/*
 * Parses a JSON reply into MorningPostTopicVo items: decode keeps the text from the first '[',
 * reads the data array and header error of the first array element, and getDataList returns the
 * list.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JpMornPostVo {
    
    private List<MorningPostTopicVo> dataList;
    private String errorCount;

    public void decode(String jsonString) {
        try {
            // 去除多余字符
            if (null != jsonString && jsonString.length() > 1) {
                // With no '[' this throws before dataList is reset, so the catch leaves the old
                // list, which is null on a first call.
                jsonString = jsonString.substring(jsonString.indexOf("["));
            }
            dataList = new ArrayList<MorningPostTopicVo>();
            JSONArray jsonArray = new JSONArray(jsonString);
            JSONObject jb = jsonArray.getJSONObject(0);
            JSONArray data = jb.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                MorningPostTopicVo postVo = new MorningPostTopicVo();
                postVo.decode(data.getJSONObject(i));
                dataList.add(postVo);
            }
            // The header is read after data, so a missing header still keeps the decoded items.
            JSONObject header = jb.getJSONObject("header");
            errorCount = header.optString("error");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<MorningPostTopicVo> getDataList() {
        return this.dataList;
    }
}
