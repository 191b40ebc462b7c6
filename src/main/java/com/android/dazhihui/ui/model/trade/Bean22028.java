/*
 * Carries three string values bound to keys 6203, 1123 and 6001 through @ResponseField, with no
 * @ResponseBean on the class. Each field is null until set, and the accessors pass the reference
 * through without copying or checking it.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.mvp.model.bean.ResponseField;
import com.android.dazhihui.mvp.model.bean.BaseResponse;

public class Bean22028 extends BaseResponse {
	@ResponseField(Key = "6203")
	private String str6203;
	@ResponseField(Key = "1123")
	private String str1123;
	@ResponseField(Key = "6001")
	private String str6001;

	public String getStr1123() {
		return str1123;
	}

	public String getStr6001() {
		return str6001;
	}

	public String getStr6203() {
		return str6203;
	}

	public void setStr1123(String str1123) {
		this.str1123 = str1123;
	}

	public void setStr6001(String str6001) {
		this.str6001 = str6001;
	}

	public void setStr6203(String str6203) {
		this.str6203 = str6203;
	}
}
