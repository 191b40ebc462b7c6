/*
 * Builds the request string for a hot-news lookup and parses its reply. getRequest wraps a service
 * "114", type "11" request in a one-element JSON array, and decode strips such brackets before
 * Gson maps the reply's header and view, good and reply counts.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.gson.Gson;

import com.android.dazhihui.util.AppConfig;

import java.net.URLEncoder;

public class HotNewsVo {
	

	
	public static class NewsRequestHot{
		public HotHeader header;
		public HotData data;
		
		public NewsRequestHot(String url,String title,String source){
			data = new HotData();
			data.url = url;
			data.title = title;
			data.source = source;
			header = new HotHeader();
			
		}
	}
	
	
	public static class HotHeader{
		public String service = "114";
		public String dealer = String.valueOf(AppConfig.getFlag());
		
	}
	
	
	public static class HotData{
		public String url;
		public String title;
		public String type = "11";
		public String source;
	}
	
	public Header header;
	public Data   data;		

	public static HotNewsVo decode(String str) {
		String s = str;
		// Removes the first and last characters without checking the last one; "[{...}]" becomes
		// "{...}". str must not be null.
		if (s.startsWith("[")) {
			s = s.substring(1, s.length() - 1);
		}
		Gson json = new Gson();
		return json.fromJson(s, HotNewsVo.class);
	}	
	
	public static String getRequest(String url,String title,String source){
		String tstr = title;
		try {
			// The title is URL-encoded as UTF-8, so "a b" becomes "a+b"; if encoding throws, the
			// raw title is sent.
			tstr = URLEncoder.encode(title, "utf-8");
		} catch (Exception e) {
		}
		NewsRequestHot reqHot = new NewsRequestHot(url,tstr,source);
		
		Gson json = new Gson();
		// Gson leaves out null fields by default, so a null source does not appear in the output.
		String st = json.toJson(reqHot);
		
		// The brackets make the object a one-element JSON array, the same form that decode
		// accepts.
		String ss = "[" + st + "]";
		
		return ss;
		
	}
	
	public static class Header{
		public String type;
		public String service;
		public String error;
	}
	
	public static class Data{
		public int view;
		public int good;
		public int reply;
		public String id;
	}
	
	
	
}
