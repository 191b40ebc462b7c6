/*
 * Serializable holder for a period, a show type and a list of pushed stock entries, exposed
 * through getters and setters.
 */
package com.android.dazhihui.ui.model.stock;

import java.io.Serializable;
import java.util.ArrayList;

public class HotVideoVo implements Serializable{
	
	String Period;
	String ShowType;
	
	

	public String getPeriod() {
		return Period;
	}

	public String getShowType() {
		return ShowType;
	}

	/**
	 * Returns the stored list itself, so changes made by a caller affect this object.
	 */
	public ArrayList<HotVideoPushStockVo> getStocklist() {
		return stocklist;
	}

	public void setPeriod(String period) {
		Period = period;
	}

	public void setShowType(String showType) {
		ShowType = showType;
	}

	public void setStocklist(ArrayList<HotVideoPushStockVo> stocklist) {
		this.stocklist = stocklist;
	}

	ArrayList<HotVideoPushStockVo> stocklist;
	
	
}
