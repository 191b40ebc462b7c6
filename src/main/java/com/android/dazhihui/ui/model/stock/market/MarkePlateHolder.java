/*
 * Serializable wrapper around a map from integer keys to lists of MarketStockVo. The constructor
 * keeps its own empty map when handed null. The getter returns the live map rather than a copy.
 */
package com.android.dazhihui.ui.model.stock.market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MarkePlateHolder implements Serializable {

	private static final long serialVersionUID = -7633030213189060253L;
	
	protected HashMap<Integer, ArrayList<MarketStockVo>> mList = new HashMap<Integer, ArrayList<MarketStockVo>>();

	public MarkePlateHolder(HashMap<Integer, ArrayList<MarketStockVo>> l) {
		if (l != null) {
			mList = l;
		}
	}

	public HashMap<Integer, ArrayList<MarketStockVo>> getStkInfoList() {
		return mList;
	}

	/**
	 * Unlike the constructor, this stores null as given.
	 */
	public void setList(HashMap<Integer, ArrayList<MarketStockVo>> list) {
		mList = list;
	}

}
