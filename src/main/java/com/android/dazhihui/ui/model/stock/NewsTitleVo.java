/*
 * decode builds the header and config from one JSON text and stamps the current time. getVersion
 * and getNewsTitleList read them back and give an empty string or null when no header or config
 * has been set.
 */
package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯栏目配置：{"header":{"vs":版本},"config":{"nodelist":[{navigationname, navigationtype, linkurl,
 * countid, menuflag}]}}；decode 时记下取到的时间（isWithinSixHours 以它判断是否过期）。
 */
public class NewsTitleVo extends NewsListJson {

	public void decode(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		// A fresh Header is built on each call and assigned before the node list is read, so a
		// later failure leaves the new version paired with the previous config.
		header = new Header();
		header.vs = root.getJSONObject("header").optString("vs");
		JSONArray nodes = root.getJSONObject("config").getJSONArray("nodelist");
		List<NewsTitleItem> items = new ArrayList<NewsTitleItem>();
		for (int i = 0; i < nodes.length(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			NewsTitleItem item = new NewsTitleItem();
			// navigationname uses getString, so a node without it throws and aborts the whole
			// decode. The other keys use opt and default to 0 or an empty string.
			item.setNavigationname(node.getString("navigationname"));
			item.setNavigationtype(node.optInt("navigationtype"));
			item.setLinkurl(node.optString("linkurl"));
			// countid and menuflag are assigned directly because the nested class has no setters
			// for them.
			item.countid = node.optInt("countid");
			item.menuflag = node.optInt("menuflag");
			items.add(item);
		}
		config = new Config();
		config.setNewsTitleList(items);
		// time is set only after a complete parse, so a failed decode keeps the previous
		// timestamp.
		time = System.currentTimeMillis();
	}

	public String getVersion() {
		return header == null ? "" : header.vs;
	}

	public List<NewsTitleItem> getNewsTitleList() {
		return config == null ? null : config.getNewsTitleList();
	}

	public static class NewsTitleItem {
		private String navigationname;
		private int navigationtype;
		private String linkurl;
		private int countid;
		private int menuflag;

		public String getNavigationname() {
			return navigationname;
		}

		public void setNavigationname(String navigationname) {
			this.navigationname = navigationname;
		}

		public int getNavigationtype() {
			return navigationtype;
		}

		public void setNavigationtype(int navigationtype) {
			this.navigationtype = navigationtype;
		}

		public String getLinkurl() {
			return linkurl;
		}

		public void setLinkurl(String linkurl) {
			this.linkurl = linkurl;
		}

		public int getCountid() {
			return countid;
		}

		public int getMenuflag() {
			return menuflag;
		}
	}
}
