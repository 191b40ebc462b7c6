/*
 * Reads a JSON array whose first object's data member maps type names to arrays of dialog entries,
 * and keeps each entry's fields in six parallel arrays that share one index. Util.getType parses
 * the text and builds an instance through the JSONArray constructor. The two getDialogInfo methods
 * then search that instance and copy the matching index into a DialogInfo. Failures are passed to
 * Functions.logException and become a null result instead of an exception.
 */
package com.android.dazhihui.ui.delegate.domain;

import com.android.dazhihui.util.Functions;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GGTOpenDialogTip {
	/**
	 * All six arrays have the length of the source array, and position i in each one comes from
	 * entry i.
	 */
	private String[] flags;
	private String[] values;
	private String[] infos;
	private String[] lbs;
	private String[] rbs;
	private String[] configs;

	/**
	 * DialogInfo is an inner class, so the lookup methods build it through a throwaway outer
	 * instance.
	 */
	public class DialogInfo {
		public String id;
		public String value;
		public String msg;
		public String lbtn;
		public String rbtn;
		public String config;
	}

	public static class Util {
		/**
		 * 获取当前的对象Dialog
		 * 
		 * @param json
		 * @param type
		 * @param flag
		 * @param value
		 * @return 匹配的对话框信息，未找到时为null
		 */
		public static DialogInfo getDialogInfo(String json, String type,
				String flag, String value) {
			// Any exception is caught below and ends in the null return. This includes a null tip
			// from getDialogType when the type is empty or parsing fails.
			try {
				GGTOpenDialogTip tip = Util.getDialogType(json, type);
				String[] flags = tip.getFlags();
				String[] values = tip.getValues();
				int changeIndex = -1;
				// Both flag and value must match, and the first match wins. For example, with
				// entries A/1, B/1 and B/1, a search for B and 1 stops at index 1.
				for (int i = 0; i < flags.length; i++) {
					String dialogFlag = flags[i];
					String dialogvalue = values[i];
					if (dialogFlag.equals(flag)
							&& dialogvalue.equals(value)) {
						changeIndex = i;
						break;
					}
				}
				String[] infos = tip.getInfos();
				String[] lbs = tip.getLbs();
				String[] rbs = tip.getRbs();
				String[] configs = tip.getConfigs();
				// Every field of the result comes from the same index; rbtn and config are null
				// when that entry had no rb or config.
				if (changeIndex != -1) {
					DialogInfo info = new GGTOpenDialogTip().new DialogInfo();
					info.id = flags[changeIndex];
					info.value = values[changeIndex];
					info.msg = infos[changeIndex];
					info.lbtn = lbs[changeIndex];
					info.rbtn = rbs[changeIndex];
					info.config = configs[changeIndex];
					return info;
				}
			} catch (Exception e) {
				Functions.logException(e);
			}
			return null;

		}

		/**
		 * 通过配置文件获取当前所需要的对象
		 * 
		 * @param json
		 * @param type
		 * @return
		 * @throws JSONException
		 * @throws IOException
		 */
		public static GGTOpenDialogTip getDialogType(String json, String type)
				throws JSONException, IOException {
			return Util.getType(json, type);
		}

		public static GGTOpenDialogTip getType(String json, String type)
				throws JSONException, IOException {
			try {
				JSONArray array = new JSONArray(json);
				// Only the first element of the outer array is read.
				JSONObject obj = array.getJSONObject(0).getJSONObject("data");
				// An empty type skips the lookup and yields null. A type missing from data makes
				// getJSONArray throw, which is logged and also yields null.
				if (!("").equals(type)) {
					JSONArray tipArray = obj.getJSONArray(type);
					return new GGTOpenDialogTip(tipArray);
				}
			} catch (Exception e) {
				Functions.logException(e);
			}
			return null;
		}

		/**
		 * 获取当前的对象Dialog
		 * 
		 * @param json
		 * @param type
		 * @param value
		 * @return 匹配的对话框信息，未找到时为null
		 */
		public static DialogInfo getDialogInfo(String json, String type,
				String value) {
			try {
				GGTOpenDialogTip tip = Util.getDialogType(json, type);
				String[] values = tip.getValues();
				int changeIndex = -1;
				// Matching is on value alone, so entries with different flags but the same value
				// are not told apart and the first one is used.
				for (int i = 0; i < values.length; i++) {
					String dialogvalue = values[i];
					if (dialogvalue.equals(value)) {
						changeIndex = i;
						break;
					}
				}
				String[] infos = tip.getInfos();
				String[] lbs = tip.getLbs();
				String[] rbs = tip.getRbs();
				if (changeIndex != -1) {
					// This variant puts the matched value into id and leaves value and config
					// null.
					DialogInfo info = new GGTOpenDialogTip().new DialogInfo();
					info.id = values[changeIndex];
					info.msg = infos[changeIndex];
					info.lbtn = lbs[changeIndex];
					info.rbtn = rbs[changeIndex];
					return info;
				}
			} catch (Exception e) {
				Functions.logException(e);
			}
			return null;
		}

	}

	public String[] getConfigs() {
		return configs;
	}

	public String[] getFlags() {
		return flags;
	}

	public String[] getInfos() {
		return infos;
	}

	public String[] getLbs() {
		return lbs;
	}

	public String[] getRbs() {
		return rbs;
	}

	public String[] getValues() {
		return values;
	}

	public void setConfigs(String[] configs) {
		this.configs = configs;
	}

	public void setFlags(String[] flags) {
		this.flags = flags;
	}

	public void setInfos(String[] infos) {
		this.infos = infos;
	}

	public void setLbs(String[] lbs) {
		this.lbs = lbs;
	}

	public void setRbs(String[] rbs) {
		this.rbs = rbs;
	}

	public void setValues(String[] values) {
		this.values = values;
	}

	public GGTOpenDialogTip() {
		super();
	}

	/**
	 * value, flag, info and lb are required, and getString throws when one is missing, so a single
	 * incomplete entry aborts the whole build. rb and config are optional and stay null when
	 * absent.
	 */
	public GGTOpenDialogTip(JSONArray arr) throws JSONException {
		values = new String[arr.length()];
		flags = new String[values.length];
		infos = new String[values.length];
		lbs = new String[values.length];
		rbs = new String[values.length];
		configs = new String[values.length];
		// 获取内容
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			values[i] = obj.getString("value");
			flags[i] = obj.getString("flag");
			infos[i] = obj.getString("info");
			lbs[i] = obj.getString("lb");
			if (obj.has("rb")) {
				rbs[i] = obj.getString("rb");
			}
			if (obj.has("config")) {
				configs[i] = obj.getString("config");
			}
		}
	}

}
