/*
 * Turns a bracketed list of brace-wrapped rows of comma-separated key=value pairs into
 * OrderQuantityItem objects. Both methods run the same steps: split on "{", skip the lone "["
 * piece, split each row on ",", then split each field on "=". The key goes to buyQuantities and
 * the value, with a trailing "}" or "}]" removed, goes to sellQuantities. The value is passed
 * through NumberUtil.scaleWithField only when both scale arguments are non-empty. Null or empty
 * input returns null, not an empty list.
 */
package com.drateto.core.parser;

import android.text.TextUtils;

import com.drateto.core.OrderQuantityItem;
import com.drateto.core.util.NumberUtil;

import java.util.ArrayList;

public class OrderQuantityParser {

	/**
	 * 解析檔位資料
	 * 
	 * @param data
	 *            要解析的資料
	 * @param scalePrice
	 *            格式化用的參數
	 * @param scaleQty
	 *            格式化用的參數
	 */
	public static ArrayList<OrderQuantityItem> parseOrderQuantities(
			String data, String scalePrice, String scaleQty) {
		if (data == null || data.length() == 0) {
			return null;
		}

		// For "[{a=1,b=2},{c=3}]" the split gives "[", "a=1,b=2}," and "c=3}]"; the first is
		// skipped and the other two become items. Data starting directly with "{" gives a leading
		// "" piece, which yields no pairs and is dropped.
		String[] rows = data.split("\\{");
		String[] fields;
		ArrayList<OrderQuantityItem> list = new ArrayList<OrderQuantityItem>();

		if (rows.length > 0) {

			for (int i = 0; i < rows.length; i++) {
				if (rows[i].equals("["))
					continue;
				fields = rows[i].split(",");

				OrderQuantityItem item = new OrderQuantityItem();
				item.buyQuantities = new ArrayList<String>(fields.length);
				item.sellQuantities = new ArrayList<String>(fields.length);

				for (int j = 0; j < fields.length; j++) {
					if (fields[j].equals(""))
						continue;
					String[] field = fields[j].split("=");
					// A field without "=" or with nothing after it, such as "a=", splits to one
					// part and is skipped; with two "=" only the text between them is kept.
					if (field.length > 1 && field[1] != null) {
						// Values are appended, so keys and values stay paired even when an
						// earlier field was skipped.
						item.buyQuantities.add(field[0]);
						// "2}" becomes "2"; "3}]" fails this test because it ends in "]", and the
						// next test cuts it to "3".
						if (field[1].endsWith("}")) { // 捨棄尾巴的}
							field[1] = field[1].split("\\}")[0];
						} else if (field[1].endsWith("}]")) {
							field[1] = field[1].split("\\}")[0];
						}
						if (!TextUtils.isEmpty(scalePrice)
								&& !TextUtils.isEmpty(scaleQty))
							item.sellQuantities.add(
									NumberUtil.scaleWithField(field[1],
											scalePrice, scaleQty));
						else
							item.sellQuantities.add(field[1]);
					}
				}

				if (item.buyQuantities != null && item.buyQuantities.size() > 0)
					list.add(item);
			}
		}

		return list;
	}

	/**
	 * 解析委買/委賣量
	 * 
	 * @param data
	 *            要解析的資料
	 * @param scaleItems
	 *            格式化用的參數
	 * @param scaleQty
	 *            格式化用的參數
	 */
	public static ArrayList<OrderQuantityItem> parseOrderQuantityList(
			String data, String scaleItems, String scaleQty) {
		// Same steps as parseOrderQuantities; only the first scale argument's name differs.
		if (data == null || data.length() == 0) {
			return null;
		}

		String[] rows = data.split("\\{");
		String[] fields;
		ArrayList<OrderQuantityItem> list = new ArrayList<OrderQuantityItem>();

		if (rows.length > 0) {

			for (int i = 0; i < rows.length; i++) {
				if (rows[i].equals("["))
					continue;
				fields = rows[i].split(",");

				OrderQuantityItem item = new OrderQuantityItem();
				item.buyQuantities = new ArrayList<String>(fields.length);
				item.sellQuantities = new ArrayList<String>(fields.length);

				for (int j = 0; j < fields.length; j++) {
					if (fields[j].equals(""))
						continue;
					String[] field = fields[j].split("=");
					if (field.length > 1 && field[1] != null) {
						item.buyQuantities.add(field[0]);
						if (field[1].endsWith("}")) { // 捨棄尾巴的}
							field[1] = field[1].split("\\}")[0];
						} else if (field[1].endsWith("}]")) {
							field[1] = field[1].split("\\}")[0];
						}

						if (!TextUtils.isEmpty(scaleItems)
								&& !TextUtils.isEmpty(scaleQty))
							item.sellQuantities.add(
									NumberUtil.scaleWithField(field[1],
											scaleItems, scaleQty));
						else
							item.sellQuantities.add(field[1]);
					}
				}

				if (item.buyQuantities != null && item.buyQuantities.size() > 0)
					list.add(item);
			}
		}

		return list;
	}

}
