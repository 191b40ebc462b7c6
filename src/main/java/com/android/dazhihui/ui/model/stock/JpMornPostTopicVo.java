/*
 * Parses a morning-post topic reply into a header title, star, summary and error value plus a list
 * of topic entries. decode takes the first object of the JSON array and builds a
 * MorningPostTopicVo from each element of its "data" array. Decoding errors are printed and
 * swallowed, leaving the fields partly updated.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 晨报正文栏目实体
 * 
 */
public class JpMornPostTopicVo {
	private String title;
	private String star;
	private String summary;
	private String errorCount;
	private List<MorningPostTopicVo> dataList;

	public void decode(String str) {
		int index = 0;

		try {
			JSONObject mAllObject = null;
			JSONArray mInfoArray = null;

			String jsonStr = str;
			if (str != null && str.length() > 1) {
				// Skips any text before the first "["; "cb=[{...}]" becomes "[{...}]". With no "["
				// at all, substring(-1) throws before dataList is reset, so every field keeps its
				// old value.
				index = str.indexOf("[");
				jsonStr = str.substring(index);
			}
			// The list is reset before parsing, so a later failure leaves it empty or partly
			// filled while the header fields keep their earlier values.
			dataList = new ArrayList<MorningPostTopicVo>();
			mAllObject = new JSONArray(jsonStr).getJSONObject(0);
			mInfoArray = mAllObject.getJSONArray("data");
			MorningPostTopicVo mMorningPostTopicVo = null;
			for (int i = 0; i < mInfoArray.length(); i++) {
				mMorningPostTopicVo = new MorningPostTopicVo();
				mMorningPostTopicVo.decode(mInfoArray.getJSONObject(i));
				dataList.add(mMorningPostTopicVo);
			}

			JSONObject mdes = mAllObject.getJSONObject("header");
			// optString returns "" for a missing key; note that the summary is read from "Summary"
			// with a capital S.
			errorCount = mdes.optString("error");
			title = mdes.optString("title");
			star = mdes.optString("star");
			summary = mdes.optString("Summary");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public List<MorningPostTopicVo> getDataList() {
		return dataList;
	}

	public String getStar() {
		return star;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
