/*
 * Holds depositary-receipt reference data read in one fixed sequence of strings, ints and floats
 * with no presence flags. It formats the ratio of the two conversion figures as a two-decimal
 * string.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 存托凭证对应的信息
 */
public class Stock3217Vo {

	public String code;// (string) cdr代码
	public String name;// (string) cdr中文名
	public float cdr2base;// (float) cdr兑基础证券折合比例数
	public float base2cdr;// (float) 基础兑cdr折合比例数
	public String nameISIN; // (string) 基础证券英文简称
	public String baseCode; // (string) 基础证券代码
	public String depositoryCode; // (string) 存托机构(托管人)代码
	public String depositoryName; // (string) 存托机构(托管人)中文名
	public int startDate; // (int) cdr兑基础证券比例生效起始日
	public int endDate; // (int) cdr兑基础证券比例生效截止日
	public int listDate; // (int) cdr代码在上海证券交易所的首次上市日
	public float trusteeshipRate; // (float) cdr基础证券托管人年费率
	public float dr2baseRate; // (float) cdr兑基础证券折合比例数
	public float base2drRate; // (float) 基础证券兑cdr折合比例数

	private String getFloatString(float f) {
		// Example: 2.50f becomes "2.5"; trailing zeros are dropped and no exponent form is used.
		return BigDecimal.valueOf(f).stripTrailingZeros().toPlainString();
	}

	/**
	 * 按字段顺序读取存托凭证信息
	 */
	public boolean decode(PacketReader buf) {
		// All fields are always read in this order. An exception is printed and gives false, with
		// the fields read before it left set.
		try {
			this.code = buf.readString();
			this.name = buf.readString();
			this.cdr2base = buf.readFloat();
			this.base2cdr = buf.readFloat();

			this.nameISIN = buf.readString();
			this.baseCode = buf.readString();
			this.depositoryCode = buf.readString();
			this.depositoryName = buf.readString();
			this.startDate = buf.readInt();
			this.endDate = buf.readInt();
			this.listDate = buf.readInt();
			this.trusteeshipRate  = buf.readFloat();
			this.dr2baseRate = buf.readFloat();
			this.base2drRate  = buf.readFloat();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getZh() {
		if (this.base2cdr == 0 || this.cdr2base == 0) {
			return "--";
		}
		// The 1.0 makes the division run in double. Example: cdr2base = 10 and base2cdr = 3 give
		// 3.333…, which rounds half-up to "3.33".
		return new BigDecimal(this.cdr2base * 1.0 / this.base2cdr).setScale(2, RoundingMode.HALF_UP)
				.toString();
	}
}
