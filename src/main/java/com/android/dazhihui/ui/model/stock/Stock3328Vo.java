/*
 * Holds one page of convertible-bond rows: decodeHeader reads decimals, sign, total and count,
 * then parseContent clears the inherited data and parses the rows. When the constructor's name is
 * the all-category value, each request for the days field gets the next of three prefixes in turn,
 * and parseContent resets that counter so every parse starts with the first prefix.
 */
package com.android.dazhihui.ui.model.stock;

import android.text.TextUtils;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.util.Functions;

public class Stock3328Vo extends ConvertibleBond {
	public static final String TAG = "Stock3328Vo";
	private int times = 0;
	private String name;
	private int count;
	private int total;

	public Stock3328Vo(String name) {
		super();
		this.name = TextUtils.isEmpty(name) ? null : name;
	}

	private String getFullName(String field) {
		if ("已满足天数".equals(field)) {
			String name = this.name;
			if (name == null) {
				return field;
			}
			if ("全部".equals(name)) {
				// Only the first three requests get a prefix; a fourth keeps the all-category
				// name.
				switch (++times) {
				case 1:
					name = "向下修正";
					break;
				case 2:
					name = "提前回售";
					break;
				case 3:
					name = "提前赎回";
					break;
				}
			}
			return name + "已满足天数";
		}
		return field;
	}

	/**
	 * The reader is closed here only on failure; on success it stays open for parseContent.
	 */
	public boolean decodeHeader(PacketReader reader) {
		try {
			priceDecimal = reader.readByte();// 价格小数点
			rateDecimal = reader.readByte();// 涨跌幅小数点
			sign = reader.readLong();
			total = reader.readUnsignedShort();
			count = reader.readUnsignedShort();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			reader.close();
		}
		return false;
	}

	@Override
	public String getBondCode() {
		return getData("转债代码");
	}

	public int getCount() {
		return count;
	}

	public void getData(String[] titles, String[] results, int[] colors) {
		for (int i = 0; i < titles.length; i++) {
			// Row 0 is read from the bond short-name field whatever its title, while colours use
			// the titles as given.
			results[i] = getData(i == 0 ? "转债简称" : getFullName(titles[i]));
			colors[i] = getColor(titles[i]);
		}

	}

	public int getTotal() {
		return total;
	}

	public void parseContent(PacketReader reader) {
		Functions.log(TAG, "parse 3329 data");
		clear();
		times = 0;
		parseData(reader);
	}

}
