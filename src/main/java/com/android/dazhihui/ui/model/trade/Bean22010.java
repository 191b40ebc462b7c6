/*
 * Holds one string bound to key 6225, with no @ResponseBean on the class; the value stays null
 * until set.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.mvp.model.bean.ResponseField;
import com.android.dazhihui.mvp.model.bean.BaseResponse;

public class Bean22010 extends BaseResponse {
	@ResponseField(Key = "6225")
	private String str6225;

	public String getStr6225() {
		return str6225;
	}

	public void setStr6225(String str6225) {
		this.str6225 = str6225;
	}
}
