/*
 * Wraps a repeated response section as a list of Capital entries, each holding two keyed string
 * values. The list field's @ResponseField carries no Key, while the entry fields carry their own.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.mvp.model.bean.ResponseBean;
import com.android.dazhihui.mvp.model.bean.ResponseField;
import com.android.dazhihui.mvp.model.bean.BaseResponse;

import java.util.List;

@ResponseBean
public class Bean11104_12132 extends BaseResponse {
	/**
	 * Null until set; the getter returns this same list object, so changes made through it show in
	 * the bean.
	 */
	@ResponseField
	private List<Capital> capitalList;

	public static class Capital {
		@ResponseField(Key = "1078")
		private String str1078;
		@ResponseField(Key = "1415")
		private String str1415;

		public String getStr1078() {
			return str1078;
		}

		public String getStr1415() {
			return str1415;
		}

		public void setStr1078(String str1078) {
			this.str1078 = str1078;
		}

		public void setStr1415(String str1415) {
			this.str1415 = str1415;
		}
	}

	public List<Capital> getCapitalList() {
		return capitalList;
	}

	public void setCapitalList(List<Capital> capitalList) {
		this.capitalList = capitalList;
	}
}
