/*
 * Mutable holder for a stock's code, name and rate strings plus an int type; the strings start as
 * null and the type starts at 0.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * 沪深类头部股票上涨板块模块
 */
public class UpDownItem {
	/**
	 * code : Code
	 * */
	private String mCode = null;

	/**
	 * name : Name
	 * */
	private String mName = null;

	/**
	 * rate : PriceRate
	 * */
	private String mRate = null;

	private int mType;

	public UpDownItem() {
		super();
	}
	public String getCode() {
		return mCode;
	}

	public String getName() {
		return mName;
	}

	public String getRate() {
		return mRate;
	}

	public int getType() {
		return mType;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setRate(String rate) {
		mRate = rate;
	}

	public void setType(int type) {
		mType = type;
	}


	/**
	 * This constructor fills code, name and rate but leaves the type at its default 0 until
	 * setType is called.
	 */
	public UpDownItem(String code, String name, String rate) {
		super();
		this.mCode = code;
		this.mName = name;
		this.mRate = rate;
	}
}
