/*
 * Carries a single string value bound to key 6187 through @ResponseField; it is null until set and
 * passes through the accessors unchanged.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.mvp.model.bean.ResponseBean;
import com.android.dazhihui.mvp.model.bean.ResponseField;
import com.android.dazhihui.mvp.model.bean.BaseResponse;

@ResponseBean
public class Bean12154 extends BaseResponse {
	@ResponseField(Key = "6187")
	private String str6187;

	public String getStr6187() {
		return str6187;
	}

	public void setStr6187(String str6187) {
		this.str6187 = str6187;
	}
}
