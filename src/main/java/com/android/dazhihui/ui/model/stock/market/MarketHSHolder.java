/*
 * Serializable holder for a map from integer keys to lists of MarketStockVo. The constructor
 * ignores null and keeps its default empty map, and the getter returns the same map object that it
 * holds.
 */
package com.android.dazhihui.ui.model.stock.market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MarketHSHolder implements Serializable {

	private static final long serialVersionUID = -5896596898004333917L;
	
	private HashMap<Integer, ArrayList<MarketStockVo>> mList = new HashMap<Integer, ArrayList<MarketStockVo>>();

	public MarketHSHolder(HashMap<Integer, ArrayList<MarketStockVo>> l) {
		if (l != null) {
			mList = l;
		}
	}

	public HashMap<Integer, ArrayList<MarketStockVo>> getStkInfoList() {
		return mList;
	}

	/**
	 * Null is accepted here and replaces the map.
	 */
	public void setList(HashMap<Integer, ArrayList<MarketStockVo>> list) {
		mList = list;
	}

}
