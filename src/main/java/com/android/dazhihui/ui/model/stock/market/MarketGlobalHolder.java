/*
 * Serializable holder for a map from integer keys to lists of MarketStockVo. A null map passed to
 * the constructor leaves the default empty map in place. The getter hands out the stored map
 * itself.
 */
package com.android.dazhihui.ui.model.stock.market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MarketGlobalHolder implements Serializable {

	private static final long serialVersionUID = -3248265285417984073L;
	
	private HashMap<Integer, ArrayList<MarketStockVo>> mList = new HashMap<Integer, ArrayList<MarketStockVo>>();

	public MarketGlobalHolder(HashMap<Integer, ArrayList<MarketStockVo>> l) {
		if (l != null) {
			mList = l;
		}
	}

	public HashMap<Integer, ArrayList<MarketStockVo>> getStkInfoList() {
		return mList;
	}

	/**
	 * No null check here, so a null list leaves the holder without a map.
	 */
	public void setList(HashMap<Integer, ArrayList<MarketStockVo>> list) {
		mList = list;
	}

}
