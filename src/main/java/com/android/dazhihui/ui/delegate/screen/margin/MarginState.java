/*
 * Static, process-wide margin state: an item list, account fields and a flag read by isFirstRun.
 * Each MarginItem field starts from defaultValue, which is read when that item is constructed.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import java.util.ArrayList;

public class MarginState {

	public static ArrayList<MarginItem> itemList;
	public static String accountNo;
	public static String accountType;
	public static String currentFlag;
	public static String defaultValue = "";
	
	/**
	 * A null or empty flag is set to "1" and returns true; after that only "1" returns true and
	 * any other value returns false.
	 */
	public static boolean isFirstRun() {
		if (currentFlag == null || currentFlag.equals("")) {
			currentFlag = "1";
			return true;
		}
		
		if (currentFlag.equals("1")) {
			return true;
		}
		return false;
	}
	
	public static class MarginItem {
		
		public String code = defaultValue;
		public String name = defaultValue;
		public String type = defaultValue;
		public String value = defaultValue;
		public String date = defaultValue;
		public String status = defaultValue;
		public String note = defaultValue;
	}
}
