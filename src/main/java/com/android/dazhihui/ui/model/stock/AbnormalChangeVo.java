/*
 * Parses a JSON response about abnormal stock moves into public lists. dict holds type-to-label
 * pairs, data holds one entry per move, and each entry holds its related sector stocks in stks.
 * decodeJson fills res, des and date and appends to dict and data but never clears them, so
 * decoding twice into one instance doubles both lists. The inner classes are non-static, so they
 * can only be created through an enclosing AbnormalChangeVo, which is what decodeJson does.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbnormalChangeVo {
	/**
	 * 指标代码说明
	 */
	public class dictItem {
		public int type;
		public String show;
	}

	/**
	 * 异动数据
	 */
	public class dataItem {
		public int type;
		public String code="";
		public String name="";
		public String time;
        /**
         * The annotation is needed because new is a Java keyword and cannot be a field name;
         * decodeJson reads the same key by hand with optInt("new").
         */
        @SerializedName("new")
		public int newPrice;
		public int digit;
        public String chg="";
		public String spd="";
		public ArrayList<stksItem> stks=new ArrayList<stksItem>();
	}
	/**
	 * 股票板块信息
	 */
	public class stksItem {
		public String sc="";
		public String snm="";
		public String schg="";
	}

	public int res;
	public String des;
	public ArrayList<dictItem> dict=new ArrayList<dictItem>();
	public int date;
	public ArrayList<dataItem> data=new ArrayList<dataItem>();
	public void decodeJson(String value)
	{
		JSONObject json;
		try {
			json=new JSONObject(value);
			this.res=json.optInt("res");
			this.des=json.optString("des");
			JSONArray dictArray=json.optJSONArray("dict");
			if (dictArray!=null&&dictArray.length()>0)
			{
				for (int i = 0; i < dictArray.length(); i++)
				{
					JSONObject dictJson=dictArray.optJSONObject(i);
					dictItem itemobj=new dictItem();
					itemobj.type=dictJson.optInt("type");
					itemobj.show=dictJson.optString("show");
					dict.add(itemobj);
				}
			}
			this.date=json.optInt("date");
			JSONArray dataArray=json.optJSONArray("data");
			if (dataArray!=null&&dataArray.length()>0)
			{
				for (int i = 0; i < dataArray.length(); i++)
				{
					dataItem dataobj=new dataItem();
					JSONObject dataJosn=dataArray.optJSONObject(i);
					dataobj.type=dataJosn.optInt("type");
					dataobj.code=dataJosn.optString("code");
					dataobj.name=dataJosn.optString("name");
					dataobj.time=dataJosn.optString("time");
					dataobj.newPrice=dataJosn.optInt("new");
					dataobj.digit=dataJosn.optInt("digit");
                    dataobj.chg=dataJosn.optString("chg");
					dataobj.spd=dataJosn.optString("spd");
					// getJSONArray throws when stks is absent. The outer catch then stops
					// decoding, so items added earlier stay in data but this item and all later
					// ones are dropped.
					JSONArray stksArray= dataJosn.getJSONArray("stks");
					if (stksArray!=null&&stksArray.length()>0)
					{
						for (int j = 0; j < stksArray.length(); j++)
						{
							JSONObject stksJson=stksArray.optJSONObject(j);
							// Entries in stks that are not JSON objects are skipped rather than
							// added as empty items.
							if (stksJson!=null)
							{
								stksItem stksobj=new stksItem();
								stksobj.sc=stksJson.optString("sc");
								stksobj.snm=stksJson.optString("snm");
								stksobj.schg=stksJson.optString("schg");
								dataobj.stks.add(stksobj);
							}
						}
					}
					data.add(dataobj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
