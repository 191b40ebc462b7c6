/*
 * Holds one response record as nine string values, each tied to a numeric key by @ResponseField,
 * under a @ResponseBean class annotation. It does no parsing or checking itself: values come in
 * through the setters or through code that reads the annotations, and go out unchanged through the
 * getters.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.mvp.model.bean.ResponseBean;
import com.android.dazhihui.mvp.model.bean.ResponseField;
import com.android.dazhihui.mvp.model.bean.BaseResponse;

@ResponseBean
public class Bean11102 extends BaseResponse {
	/**
	 * Every field starts as null and stays null until set, so callers must expect null from any
	 * getter when a key was absent or never filled.
	 */
	@ResponseField(Key = "1036")
	private String str1036;
	@ResponseField(Key = "1037")
	private String str1037;
	@ResponseField(Key = "1172")
	private String str1172;
	@ResponseField(Key = "1167")
	private String str1167;
	@ResponseField(Key = "1173")
	private String str1173;
	@ResponseField(Key = "1178")
	private String str1178;
	@ResponseField(Key = "1021")
	private String str1021;
	@ResponseField(Key = "1156")
	private String str1156;
	@ResponseField(Key = "1181")
	private String str1181;

	/**
	 * Getters and setters pass the reference straight through, with no trimming, defaulting or
	 * null check.
	 */
	public String getStr1021() {
		return str1021;
	}

	public String getStr1036() {
		return str1036;
	}

	public String getStr1037() {
		return str1037;
	}

	public String getStr1156() {
		return str1156;
	}

	public String getStr1167() {
		return str1167;
	}

	public String getStr1172() {
		return str1172;
	}

	public String getStr1173() {
		return str1173;
	}

	public String getStr1178() {
		return str1178;
	}

	public String getStr1181() {
		return str1181;
	}

	public void setStr1021(String str1021) {
		this.str1021 = str1021;
	}

	public void setStr1036(String str1036) {
		this.str1036 = str1036;
	}

	public void setStr1037(String str1037) {
		this.str1037 = str1037;
	}

	public void setStr1156(String str1156) {
		this.str1156 = str1156;
	}

	public void setStr1167(String str1167) {
		this.str1167 = str1167;
	}

	public void setStr1172(String str1172) {
		this.str1172 = str1172;
	}

	public void setStr1173(String str1173) {
		this.str1173 = str1173;
	}

	public void setStr1178(String str1178) {
		this.str1178 = str1178;
	}

	public void setStr1181(String str1181) {
		this.str1181 = str1181;
	}
}
