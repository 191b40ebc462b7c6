/*
 * Carries three string values bound to keys 6208, 6001 and 1061 through @ResponseField, with no
 * @ResponseBean on the class itself. The accessors pass values through unchanged, and each field
 * is null until set.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.mvp.model.bean.ResponseField;
import com.android.dazhihui.mvp.model.bean.BaseResponse;

public class Bean11146_12130 extends BaseResponse {
	@ResponseField(Key = "6208")
	private String str6208;
	@ResponseField(Key = "6001")
	private String str6001;
	@ResponseField(Key = "1061")
	private String str1061;

	public String getStr1061() {
		return str1061;
	}

	public String getStr6001() {
		return str6001;
	}

	public String getStr6208() {
		return str6208;
	}

	public void setStr1061(String str1061) {
		this.str1061 = str1061;
	}

	public void setStr6001(String str6001) {
		this.str6001 = str6001;
	}

	public void setStr6208(String str6208) {
		this.str6208 = str6208;
	}
}
