/*
 * Builds 3332 requests and fills display rows from the inherited offer data, taking row 0 from a
 * fixed short-name field.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketWriter;

public class Stock3332Vo extends SanBanYaoYue {

	public Stock3332Vo() {
		super(3332);
	}

	/**
	 * Field order is market, code, sign, type, stock type, then the result mask.
	 */
	public static PacketWriter getWrap(int market, int code, int type,
			int stockType, long result, int sign) {
		PacketWriter writer = new PacketWriter(3332);
		writer.writeShort(market);
		writer.writeShort(code);
		writer.writeByte(sign);
		writer.writeByte(type);
		writer.writeByte(stockType);
		writer.writeLong(result);
		return writer;
	}

	public void getData(String[] titles, String[] results, int[] colors) {
		for (int i = 0; i < titles.length; i++) {
			results[i] = getData(i == 0 ? "要约简称" : getFullName(titles[i]));
			colors[i] = getColor(titles[i]);
		}
	}

}
