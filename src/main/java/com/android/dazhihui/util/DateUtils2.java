/*
 * Turns an integer holding yyyyMMdd digits into a yyyy/MM/dd string, and returns an empty string
 * when the digits cannot be parsed.
 */
package com.android.dazhihui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {
	static {
		new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
	}

	public static String formatDate(int date) {
		String plainStrDate = String.valueOf(date);
		String strDate = "";
		try {
			SimpleDateFormat sdfSource = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE); //将字符串转为时间日期格式
			Date dtime = sdfSource.parse(plainStrDate);
			// The same formatter is switched to the slash pattern only after parsing, so input is
			// read without separators and output is written with them; parsing is lenient by
			// default, so out-of-range fields roll over.
			sdfSource.applyPattern("yyyy/MM/dd");
			strDate = sdfSource.format(dtime);
		} catch (ParseException e) {
		}
		return strDate;
	}
}
