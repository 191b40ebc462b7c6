/*
 * A single eagerly created instance hands out the labelled filter options. Each call builds six
 * items in a fixed order: all, match, click, ask, consult and bidding. Each item's type is the
 * priority of the matching InteractionType constant.
 */
package com.android.dazhihui.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FilterTypes {
	
	private final static FilterTypes instance = new FilterTypes();
	
	private FilterTypes() {
		QueryScope scope = QueryScope.DEAL;
		InteractionType type = InteractionType.ALL;
	}
	
	public static FilterTypes getInstance() {
		return instance;
	}
	
	/**
	 * This is an inner class, not a static one, so each item is tied to an enclosing FilterTypes,
	 * here the singleton.
	 */
	public class FilterItem {
		public FilterItem(String label, int type) {
			this.label = label;
			this.type = type;
		}
		public String label;
		public int type;
	}
	
	public List<FilterItem> getFilterItems() {
		Random random = new Random();
		List<FilterItem> list = new ArrayList<FilterItem>();
		list.add(new FilterItem("全部", InteractionType.ALL.priority));
		list.add(new FilterItem("匹配", InteractionType.MATCH.priority));
		list.add(new FilterItem("点击", InteractionType.CLICK.priority));
		list.add(new FilterItem("询价", InteractionType.ASK.priority));
		list.add(new FilterItem("协商", InteractionType.CONSULT.priority));
		list.add(new FilterItem("竞买", InteractionType.BIDDING.priority));
		
		// A new list is built on each call, so callers may change it without affecting later
		// results.
		return new ArrayList<FilterItem>(list);
	}
	
}
