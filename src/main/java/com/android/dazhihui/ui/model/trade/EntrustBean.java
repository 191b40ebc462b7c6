/*
 * Holds an entrust response as eight string values, each bound by @ResponseField to a numeric key,
 * under a @ResponseBean class annotation. It only stores values: no conversion, validation or
 * defaulting happens here.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.mvp.model.bean.ResponseBean;
import com.android.dazhihui.mvp.model.bean.ResponseField;
import com.android.dazhihui.mvp.model.bean.BaseResponse;

@ResponseBean
public class EntrustBean extends BaseResponse {
	/**
	 * Every field starts as null, so any key missing from a filled response reads back as null
	 * rather than an empty string.
	 */
	@ResponseField(Key = "1042")
	private String str1042;
	@ResponseField(Key = "1396")
	private String str1396;
	@ResponseField(Key = "1208")
	private String str1208;
	@ResponseField(Key = "1800")
	private String str1800;
	@ResponseField(Key = "1864")
	private String str1864;
	@ResponseField(Key = "6221")
	private String str6221;
	@ResponseField(Key = "6224")
	private String str6224;
	@ResponseField(Key = "6220")
	private String str6220;

	/**
	 * Getters return the stored reference and setters overwrite it; no field depends on another.
	 */
	public String getStr1042() {
		return str1042;
	}

	public String getStr1208() {
		return str1208;
	}

	public String getStr1396() {
		return str1396;
	}

	public String getStr1800() {
		return str1800;
	}

	public String getStr1864() {
		return str1864;
	}

	public String getStr6220() {
		return str6220;
	}

	public String getStr6221() {
		return str6221;
	}

	public String getStr6224() {
		return str6224;
	}

	public void setStr1042(String str1042) {
		this.str1042 = str1042;
	}

	public void setStr1208(String str1208) {
		this.str1208 = str1208;
	}

	public void setStr1396(String str1396) {
		this.str1396 = str1396;
	}

	public void setStr1800(String str1800) {
		this.str1800 = str1800;
	}

	public void setStr1864(String str1864) {
		this.str1864 = str1864;
	}

	public void setStr6220(String str6220) {
		this.str6220 = str6220;
	}

	public void setStr6221(String str6221) {
		this.str6221 = str6221;
	}

	public void setStr6224(String str6224) {
		this.str6224 = str6224;
	}
}
