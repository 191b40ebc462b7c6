/*
 * Carries two string values from one response, bound by @ResponseField to keys 1078 and 1061; each
 * stays null until set, and the accessors neither copy nor check it.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.mvp.model.bean.ResponseBean;
import com.android.dazhihui.mvp.model.bean.ResponseField;
import com.android.dazhihui.mvp.model.bean.BaseResponse;

@ResponseBean
public class Bean11110 extends BaseResponse {
	@ResponseField(Key = "1078")
	private String str1078;
	@ResponseField(Key = "1061")
	private String str1061;

	public String getStr1061() {
		return str1061;
	}

	public String getStr1078() {
		return str1078;
	}

	public void setStr1061(String str1061) {
		this.str1061 = str1061;
	}

	public void setStr1078(String str1078) {
		this.str1078 = str1078;
	}
}
