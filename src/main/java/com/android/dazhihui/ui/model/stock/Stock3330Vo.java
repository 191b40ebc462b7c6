package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketWriter;

public class Stock3330Vo extends SanBanFaXing {

	public Stock3330Vo() {
		super(3330);
	}

	/**
	 * Field order in the request is market, code, sign, type, stockType, result; the server reads
	 * them in this order.
	 */
	public static PacketWriter getWrap(int market, int code, int type,
			int stockType, long result, int sign) {
		PacketWriter writer = new PacketWriter(3330);
		writer.writeShort(market);
		writer.writeShort(code);
		writer.writeByte(sign);
		writer.writeByte(type);
		writer.writeByte(stockType);
		writer.writeLong(result);
		return writer;
	}

	/**
	 * Column 0 always shows the short name.
	 */
	public void getData(String[] titles, String[] results, int[] colors) {
		for (int i = 0; i < titles.length; i++) {
			results[i] = getData(i == 0 ? "发行简称" : getFullName(titles[i]));
			colors[i] = getColor(titles[i]);
		}
	}

	@Override
	protected int getColor(String field) {
		// Every field uses the same fixed grey, so values carry no up or down color.
		return 0xff7c8794;
	}

}
