/*
 * decode fills the record from one JSON object. optString turns a missing key into an empty
 * string, so the getters return null only before decode has run.
 */
package com.android.dazhihui.ui.model.stock;

import org.json.JSONObject;

/**
 * 晨报异动主题下的一条：相关股票（名称、代码）与入选理由。
 */
public class MorningPostTopicVo {
	private String name;
	private String code;
	private String reason;

	public void decode(JSONObject object) {
		name = object.optString("name");
		code = object.optString("code");
		reason = object.optString("reason");
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getReason() {
		return reason;
	}
}
