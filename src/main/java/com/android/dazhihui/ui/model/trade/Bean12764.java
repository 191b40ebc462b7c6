/*
 * Carries a single string value bound to key 1739 through @ResponseField; it is null until set and
 * passes through the accessors unchanged.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.mvp.model.bean.ResponseBean;
import com.android.dazhihui.mvp.model.bean.ResponseField;
import com.android.dazhihui.mvp.model.bean.BaseResponse;

@ResponseBean
public class Bean12764 extends BaseResponse {

	@ResponseField(Key = "1739")
	private String str1739;

	public String getStr1739() {
		return str1739;
	}

	public void setStr1739(String str1739) {
		this.str1739 = str1739;
	}
}
