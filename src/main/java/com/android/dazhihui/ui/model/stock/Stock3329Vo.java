/*
 * Decodes the convertible-bond quote linked to one stock and shows it from that stock's side.
 * getWrap builds a request only for a bond or a bond's underlying stock, each with its own mask.
 * decode clears the inherited fields, reads decimals and sign, then the content. The getters then
 * return the underlying-stock fields when the held stock is a bond and the bond fields otherwise.
 */
package com.android.dazhihui.ui.model.stock;

import android.text.TextUtils;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.util.Functions;

public class Stock3329Vo extends ConvertibleBond {
	public static final boolean PUBLISH = true;
	public static final String TAG = "Stock3329Vo";
	private StockVo stock;

	Stock3329Vo(StockVo stockVo) {
		this.stock = stockVo;
	}

	private void decodeHeader(PacketReader reader) {
		priceDecimal = reader.readByte();// 价格小数点
		rateDecimal = reader.readByte();// 涨跌幅小数点

		sign = reader.readLong();
	}

	/**
	 * Returns null for a null stock or one that is neither a bond nor a bond's underlying stock;
	 * the bond check runs first.
	 */
	public static PacketWriter getWrap(StockVo stock) {
		if (stock != null) {
			long sign = 0;
			boolean isBond = isBond(stock);
			boolean isStock = false;
			String name = "";
			if (isBond) {
				Functions.log(TAG, "stock  is bond,3329 wrap is not null");
				sign = 8523005383L;
				name = "3329 " + "可转债盘口请求";
			} else {
				isStock = isStock(stock);
				if (isStock) {
					Functions.log(TAG, "stock is  stock");
					sign = 8589934648L;
					name = "3329 " + "可转债正股盘口请求";
				}
			}
			if (isStock || isBond) {
				PacketWriter writer = new PacketWriter(3329);
				writer.writeString(stock.getCode());
				writer.writeLong(sign);
				writer.setTag(name);
				return writer;
			}
		}
		Functions.log(TAG, "3329 wrap is  null");
		return null;
	}

	public static boolean isBond(StockVo stock) {
		return Functions.isConvertibleBond(stock);
	}

	private static boolean isStock(StockVo stock) {
		return Functions.isConvertibleBondStock(stock.getType(), stock.getMarketType());
	}

	private void parseContent(PacketReader reader) {
		Functions.log(TAG, "parse 3329 data");
		parseData(reader);
	}

	/**
	 * The reader is closed after the try whether decoding succeeded or threw.
	 */
	public boolean decode(byte[] data) {
		Functions.log(TAG, "data length = " + data.length);
		PacketReader reader = new PacketReader(data);
		boolean result = false;
		try {
			clear();
			decodeHeader(reader);
			parseContent(reader);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		reader.close();
		return result;
	}

	public String getName() {
		return getData(isBond(stock) ? "正股简称" : "转债简称");
	}

	public String getPrice() {
		return getData(isBond(stock) ? "正股价格" : "转债价格");
	}

	/**
	 * The fields of the other side of the pair go into a new StockVo: the bond for an underlying
	 * stock, otherwise the stock.
	 */
	public StockVo getRelatedStock() {
		return isStock(stock) ? new StockVo(bondName, bondCode, 12, false)
				: new StockVo(stockName, stockCode, 1, false);
	}

	public int getZhangFu() {
		return isBond(stock) ? stockZhangFu : bondZhangFu;
	}

	public String getZhangFuPercent() {
		return getData(isBond(stock) ? "正股涨幅" : "转债涨幅");
	}

	/**
	 * Valid only when the other side's name arrived; a stock that is neither kind stays invalid.
	 */
	public boolean isValid() {
		boolean valid = false;
		if (isStock(stock)) {
			valid = !TextUtils.isEmpty(bondName);
		} else if (isBond(stock)) {
			valid = !TextUtils.isEmpty(stockName);
		}
		return valid;
	}

	public boolean support() {
		return isStock(stock) || isBond(stock);
	}

}
