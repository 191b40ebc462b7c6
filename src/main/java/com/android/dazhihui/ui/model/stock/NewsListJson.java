/*
 * Holds a news list response: a header with a vs string, a config that wraps the list of news
 * title items, and a timestamp that isWithinSixHours compares with the current clock. Header and
 * Config are inner classes, not static ones, so creating either one needs an enclosing
 * NewsListJson instance.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.model.stock.NewsTitleVo.NewsTitleItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NewsListJson {

	public Header header;
	public long time;
	public Config config;
	
	/**
	 * Only checks whether time is within 6 hours of now, in either direction. The formatted dates
	 * are not compared.
	 */
	public boolean isWithinSixHours() {
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String DateA = sdf.format(time);
		String DateB = sdf.format(currentTime);
		// time must be in epoch milliseconds, like System.currentTimeMillis. The limit is
		// 6*60*60*1000 = 21,600,000 ms, and a difference exactly equal to it still passes.
		long diff = Math.abs(time - currentTime); 
		int limit = 6 * 60 * 60 * 1000;
		return diff <= limit;
	}


	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public class Header {
		public String vs;
	}
	public class Config{
		
		
		private List<NewsTitleItem> nodelist;

		public List<NewsTitleItem> getNewsTitleList() {
			return nodelist;
		}

		public void setNewsTitleList(List<NewsTitleItem> list) {
			nodelist = list;
		}
		
		
	}
	
}
