/*
 * Builds one advert action record (time, slot code, count id, action, name, image url) from raw
 * strings or from advert data, and logs it under the AdAction tag as soon as it is created.
 */
package com.android.dazhihui.ui.widget.adv;

import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.util.Functions;

import java.util.Date;

public class AdvertClickStat {
	public long time;
	public int code;
	public int countId;
	public byte action = 0;
	public byte type = 0;
	public String name;
	public String url;

	public AdvertClickStat(int code, String countId, byte action) {
		this.code = code;
		try {
			// A count id that is not a number leaves the field at 0 instead of failing the
			// constructor.
			this.countId = Integer.parseInt(countId);
		} catch (NumberFormatException e) {
		}
		this.action = action;
		this.time = currentTime();
		Functions.log("AdAction", this.toString());
	}

	public AdvertClickStat(String code, String countId, byte action) {
		try {
			this.code = Integer.parseInt(code);
		} catch (NumberFormatException e) {
		}
		try {
			this.countId = Integer.parseInt(countId);
		} catch (NumberFormatException e) {
		}
		this.action = action;
		this.time = currentTime();
		Functions.log("AdAction", this.toString());
	}

	public AdvertClickStat(AdvertVo.AdvertData advert, AdvertVo.AdvItem content) {
		if (advert != null) {
			try {
				code = Integer.parseInt(advert.pcode);
			} catch (Exception e) {
				// Nothing.
			}

			// Action becomes 1 only for the HY_DSY display type; every other advert keeps the
			// default 0.
			if (AdvertVo.DisplayType.HY_DSY == advert.displayType) {
				action = 1;
			}
		}
		time = currentTime();
		if (content != null) {
			String[] urls = content.getMatchImg();
			// Only the first matched image URL is kept.
			if (urls != null)
				url = urls[0];
			name = content.text;
			try {
				countId = Integer.parseInt(content.countid);
			} catch (Exception e) {
				// Nothing.
			}
		}
		Functions.log("AdAction", this.toString());
	}

	public static long currentTime() {
		Date date = new Date();
		// Packs local time into a decimal yyMMddHHmmss number by shifting each field two digits,
		// e.g. hour 14, minute 3, second 9 fill the last six digits as 140309; the year term needs
		// long arithmetic because it passes the int range.
		long t = date.getSeconds() + date.getMinutes() * 100 + date.getHours() * 10000
				+ date.getDate() * 10000 * 100 + (1 + date.getMonth()) * 10000 * 10000
				+ (date.getYear() - 100) * 10000L * 10000L * 100L; // yyMMddHHmmss
		return t;
	}

	@Override
	public String toString() {
		return "AdAction{" +
				"time=" + time +
				", code=" + code +
				", countId=" + countId +
				", action=" + action +
				", type=" + type +
				", name='" + name + '\'' +
				", url='" + url + '\'' +
				'}';
	}
}
