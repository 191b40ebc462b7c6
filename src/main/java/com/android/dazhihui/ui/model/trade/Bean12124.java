/*
 * Carries four string values from one response, bound by @ResponseField to keys 1061, 1462, 1568
 * and 1463, with plain accessors and null as the unset value.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.mvp.model.bean.ResponseBean;
import com.android.dazhihui.mvp.model.bean.ResponseField;
import com.android.dazhihui.mvp.model.bean.BaseResponse;

@ResponseBean
public class Bean12124 extends BaseResponse {
	/**
	 * These fields have package access rather than private, so code in the same package can read
	 * or write them directly without the accessors.
	 */
	@ResponseField(Key = "1061")
	String str1061;
	@ResponseField(Key = "1462")
	String str1462;
	@ResponseField(Key = "1568")
	String str1568;
	@ResponseField(Key = "1463")
	String str1463;

	public String getStr1061() {
		return str1061;
	}

	public String getStr1462() {
		return str1462;
	}

	public String getStr1463() {
		return str1463;
	}

	public String getStr1568() {
		return str1568;
	}

	public void setStr1061(String str1061) {
		this.str1061 = str1061;
	}

	public void setStr1462(String str1462) {
		this.str1462 = str1462;
	}

	public void setStr1463(String str1463) {
		this.str1463 = str1463;
	}

	public void setStr1568(String str1568) {
		this.str1568 = str1568;
	}
}
