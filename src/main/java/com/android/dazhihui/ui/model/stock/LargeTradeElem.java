/*
 * Mutable holder of a time string, a number string and an int type; the no-argument constructor
 * leaves them null and zero for the setters to fill.
 */
package com.android.dazhihui.ui.model.stock;

public class LargeTradeElem {
	private String mTime;
	private String mNum;
	private int mType;

	public String getNum() {
		return mNum;
	}

	public String getTime() {
		return mTime;
	}

	public int getType() {
		return mType;
	}

	public void setNum(String num) {
		this.mNum = num;
	}

	public void setTime(String time) {
		this.mTime = time;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public LargeTradeElem(String time, String num, int type) {
		this.mTime = time;
		this.mNum = num;
		this.mType = type;
	}

	public LargeTradeElem() {
	}
}
