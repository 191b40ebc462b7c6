/*
 * Builds the request string for a paged news feed and turns the server's JSON reply into this
 * object tree with Gson, where header carries paging and status fields and data holds the news
 * items.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.gson.Gson;

import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class KxNewsVo {
	public Header header = new Header();
	public ArrayList<KxItem> data = new ArrayList<>();

	public static class Header {
		public String key;// 页码
		public String prev;// 上一页
		public String next;// 下一页
		public String service;// 服务号
		public String serverTime;// 服务器时间
		public String error;// 错误号
		public ArrayList<KxItem> bigImgNews = new ArrayList<>();
	}

	public static class KxItem {
		public String id;// 文章ID
		public int countid;// 文章countID
		public String type;// 类型
		public String resType;// 资源类型
		public String source;// 来源
		public String[] imgs;// 大图数组
		public String[] imgpx;// 大图图大小
		public String img;// 缩略图地址
		public String title;// 新闻标题
		public String summary;// 新闻摘要
		public ArrayList<NewsStock> stock;// 相关股票
		public String url;// 原文地址
		public String views;
		public String advTypeShare;// 分享的文案
		public String otime;// 时间
		public AdvertVo.AdvertData advertData;// 广告数据
		public ArrayList<ImageUrl> imgList;// 图片地址集合
		public int imageType;//显示类型
		public boolean isAdvert = false;
	}
	public static class NewsStock {
		public String code;// 股票代码
		public String name;// 股票名称
	}
	public class ImageUrl {
		public String imgurl;// 图片地址

	}
	/**
	 * Wraps one request object in a JSON array; the dealer value comes from AppConfig.getFlag()
	 * and the caller's key follows a fixed prefix.
	 */
	public static String getRequest(String key) {
		return "[{\"header\":{\"service\":\"110\",\"dealer\":\"" + AppConfig.getFlag() +"\"},\"data\":{\"key\":\"1100002/" + key +"\"}}]";
	}

	public static KxNewsVo decode(String str) {
		// A reply starting with "[" loses its first and last characters, so "[{...}]" becomes
		// "{...}" and is parsed as a single object; a null str throws here.
		if(str.startsWith("[")){
			str = str.substring(1, str.length()-1);
		}
		return new Gson().fromJson(str, KxNewsVo.class);
	}
}
