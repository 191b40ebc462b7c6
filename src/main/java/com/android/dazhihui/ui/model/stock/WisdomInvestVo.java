/*
 * Plain public-field classes that Gson fills from two JSON shapes, each root wrapping a data
 * object that holds lists. There are no methods, and any key missing from the JSON leaves its
 * field null.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * 投顾跟踪（Gson 读入）：InvestUser 为用户关注的投顾及状态版本，InvestList 为股票池里各投顾的数据。
 */
public class WisdomInvestVo {

	public static class InvestUser {
		public UserData data;
	}

	public static class UserData {
		public List<StateItem> state;
		public List<TouguItem> tgArr;
	}

	public static class StateItem {
		public String value;
	}

	public static class TouguItem {
		public String tgid;
	}

	public static class InvestList {
		public ListData data;
	}

	public static class ListData {
		public List<ListItem> tougu;
	}

	/** i 投顾 id，s 其股票数据 */
	public static class ListItem {
		public String i;
		public String s;
	}
}
