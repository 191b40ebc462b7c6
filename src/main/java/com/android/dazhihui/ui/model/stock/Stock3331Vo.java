/*
 * Requests, decodes and lays out issue details for one stock that passes isSanBanFaXing. decode
 * runs parseHeader and runs parseContent only when the header parsed. getDetailArray chooses a
 * title set by faXingState, behind a feature flag, and getDetailResult and getDetailColor fill
 * arrays that are cached and reused for those titles.
 */
package com.android.dazhihui.ui.model.stock;

import android.content.res.Resources;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class Stock3331Vo extends SanBanFaXing {
	private StockVo stock;
	private String[] result;
	private int[] colors;

	Stock3331Vo(StockVo stock) {
		super(3331);
		this.stock = stock;
	}

	/**
	 * Drops the first title; null arrays and arrays of length 0 or 1 come back unchanged.
	 */
	private String[] removeFirst(String[] sources) {
		if (sources != null && sources.length > 1) {
			String[] trims = new String[sources.length - 1];
			System.arraycopy(sources, 1, trims, 0, trims.length);
			sources = trims;
		}
		return sources;
	}

	public boolean decode(byte[] data) {
		Functions.log("SanBanFaXing", "decode");
		PacketReader reader = new PacketReader(data);
		return parseHeader(reader) && parseContent(reader);
	}

	/**
	 * Returns null when the flag is off or faXingState matches neither of the two states.
	 */
	public String[] getDetailArray(Resources res) {
        if (!AppConfig.isSupportThreemarketStock20200107()){
            return null;
        }
		if (faXingState == '\u0049') {
			return removeFirst(res.getStringArray(R.array.xinsanban_faxing_xunjia));
		}
		if (faXingState == '\u0046') {
			return removeFirst(res.getStringArray(R.array.xinsanban_faxing_shengou));
		}
		return null;
	}

	/**
	 * The same array is returned again and overwritten on later calls while the title count stays
	 * the same.
	 */
	public int[] getDetailColor(String[] titles) {
		if (colors == null || colors.length != titles.length) {
			colors = new int[titles.length];
		}
		for (int i = 0; i < titles.length; i++) {
			colors[i] = getColor(titles[i]);
		}
		return colors;
	}

	/**
	 * Each title passes through getFullName before lookup; the cached array is reused like the
	 * colour array.
	 */
	public String[] getDetailResult(String[] titles) {
		if (result == null || result.length != titles.length) {
			result = new String[titles.length];
		}
		for (int i = 0; i < titles.length; i++) {
			result[i] = getData(getFullName(titles[i]));
		}
		return result;
	}

	@Override
	protected int getColor(String field) {
		return 0xff7c8794;
	}

	/**
	 * Only stocks that pass isSanBanFaXing get a request; otherwise null.
	 */
	public PacketWriter getWrap() {
		if (isSanBanFaXing(stock)) {
			PacketWriter writer = new PacketWriter(3331);
			writer.writeString(stock.getCode());
			writer.writeLong(0x3ffL);
			return writer;
		}
		return null;
	}

	public boolean isValid() {
		return isSanBanFaXing(stock);
	}
}
