/*
 * Holds a left-menu configuration: a header with several menu lists and display settings, a data
 * list of menu items, and a time stamp string. isSameDay() formats the current local date as
 * yyyyMMdd and compares it with that stamp, so a config's stamp can be checked against today.
 */
package com.android.dazhihui.ui.model.stock.market;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LeftMenuConfigVo implements Serializable {
	public Header header;
	public Data data;
	public String time;

	public static class LeftMenuItem {
		public String menuname;
		public String callurl;
		public String imagepath;
		public String style;
		public int countid;
		public boolean isShowRed;// 是否显示红点
		public String redStyle;

	}

	public static class Header {
		public List<LeftMenuItem> leftTop;
		public List<LeftMenuItem> hsMarket;
		public List<LeftMenuItem> indexMenu;
		public String vs;
		public int isTable = 0;
		public int backMinute = 0;
		public int showTable = 0;
		public String showUrl = "";
		public int period = 0;
		public int iskcbshou = 1;
	}

	public static class Data {
		public List<LeftMenuItem> config;
	}

	public boolean isSameDay() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String currentTime = format.format(new Date(System.currentTimeMillis()));
		// A null time, or one in any other format, never matches.
		return currentTime.equals(time);
	}
}
