/*
 * Decodes a CDR block, a base-security block and an ADR block, each present only if its code
 * string is non-empty, followed by cdrAdd, and derives display strings from them. The premium
 * methods chain together. getyj and getyjl both parse the strings from getzsj and getZxBase back
 * into floats, and getyjColor calls getyj. So all of them depend on denBase and the CDR fields set
 * by decode.
 */
package com.android.dazhihui.ui.model.stock;

import android.graphics.Color;
import android.text.TextUtils;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.util.QuoteFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Stock3216Vo {

	public static final int UP_COLOR_WHITE = SelfStock.UP_WHITE;
	public static final int DOWN_COLOR_WHITE = SelfStock.DOWN_WHITE;
	// 基础
	public String codeBase;// 标的代码
	public String nameBase;// 标的名称
	public int zxBase;// 最新
	public int zdfBase;// 涨跌幅
	public int denBase;// 小数位

	// CDR
	public String codeCDR;// CDR代码
	public String nameCDR;// CDR标的名称

	public int zdfCDR;// 涨跌幅
	public int zxCDR;// 最新
	public int denCDR;// 小数位
	public int cdrAdd;// cdr增发数量
	public int zlCDR;// 折率
	public int zhjgCDR;// 折合价格
	public int zhblCDR;// 折合比例

	// ADR
	public String codeADR;
	public String nameADR;
	public int zdfADR;
	public int zxADR;
	public int zlADR;// 折率
	public int denADR;// 小数位
	public int zhjgADR;// 折合价格
	public int zhblADR;// 折合比例

	public boolean decode(PacketReader pr) {
		// 无基础证券数据时小数位保持此标记值
		this.denBase = 0x7FFFFFFF;
		try {
			this.codeCDR = pr.readString();
			// An empty code means the sender omitted the rest of that block, so nothing more is
			// read for it. The base and ADR blocks below follow the same rule.
			if (TextUtils.isEmpty(this.codeCDR)) {

			} else {
				this.nameCDR = pr.readString();
				this.zlCDR = pr.readInt();
				this.denCDR = pr.readByte();
				this.zxCDR = pr.readInt();
				this.zdfCDR = pr.readInt();
				this.zhjgCDR = pr.readInt();
				this.zhblCDR = pr.readInt();
			}

			this.codeBase = pr.readString();
			if (TextUtils.isEmpty(this.codeBase)) {

			} else {
				this.nameBase = pr.readString();
				this.denBase = pr.readByte();
				this.zxBase = pr.readInt();
				this.zdfBase = pr.readInt();
			}

			this.codeADR = pr.readString();
			if (TextUtils.isEmpty(this.codeADR)) {

			} else {
				this.nameADR = pr.readString();
				this.zlADR = pr.readInt();
				this.denADR = pr.readByte();
				this.zxADR = pr.readInt();
				this.zdfADR = pr.readInt();
				this.zhjgADR = pr.readInt();
				this.zhblADR = pr.readInt();
			}
			// cdrAdd is read unconditionally, after all three blocks, whichever of them were
			// present.
			this.cdrAdd = pr.readInt();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 兑换折合比例
	 */
	public float getZhblCDR() {
		// Example: zhblCDR = 12345 gives 1.2345f.
		return this.zhblCDR / 10000.0f;
	}

	public String getZxBase() {
		return QuoteFormatter.formatPlainNumber(this.zxBase, this.denBase);
	}

	/**
	 * 折合价
	 */
	public String getzsj() {
		String sb = "";
		if (this.denBase == 0x7FFFFFFF) {
			// zhjgCDR is formatted with the base security's decimal count, not denCDR. Without a
			// base block, 0 is formatted with the marker count instead.
			sb = QuoteFormatter.formatPlainNumber(0, this.denBase);
		} else {
			sb = QuoteFormatter.formatPlainNumber(this.zhjgCDR, this.denBase);
		}
		return sb;
	}

	/**
	 * 折合比例
	 */
	public String getZhuanhuan() {
		// 转换比例
		String stt = "--";
		if (this.zhblCDR == 0) {
			stt = "--";
		} else {
			// Example: 12345 becomes 1.2345, which rounds half-up to two places and gives "1.23".
			stt = String.valueOf(BigDecimal.valueOf(this.zhblCDR * 1.0 / 10000).setScale(2, RoundingMode.HALF_UP));
		}
		return stt;
	}

	/**
	 * 溢价
	 */
	public String getyj() {
		String sb = "--";
		String sj = getzsj();// 折合价格
		String zxj = getZxBase();// 最新
		if (sj.equals("--") || zxj.equals("--")) {

		} else {
			// Example: sj "10.50" and zxj "10.00" pass 0.5 to formatFloat with two decimals.
			Float f = Float.valueOf(sj) - Float.valueOf(zxj);
			sb = "" + QuoteFormatter.formatFloat(f, 2);
		}
		return sb;
	}

	/**
	 * 溢价颜色
	 */
	public int getyjColor() {
		int color = Color.GRAY;
		String string = this.getyj();
		// Missing or exactly "0.00" gives gray; otherwise a leading minus sign in the formatted
		// premium picks the down colour, and anything else the up colour.
		if (string.equals("--") || string.equals("0.00")) {
			color = Color.GRAY;
		} else {
			if (string.startsWith("-") == false) {
				color = UP_COLOR_WHITE;
			} else {
				color = DOWN_COLOR_WHITE;
			}
		}
		return color;
	}

	/**
	 * 溢价率
	 */
	public String getyjl() {
		String sb = "--";
		String sj = getzsj();// 折合价格
		String zxj = getZxBase();// 最新
		if (sj.equals("--") || zxj.equals("--")) {

		} else {
			// Example: sj "10.50" and zxj "10.00" give (0.5 × 100) / 10.00 = 5.0, which is
			// formatted to two places before "%" is appended.
			Float f = (Float.valueOf(sj) - Float.valueOf(zxj)) * 100 / Float.valueOf(zxj);
			sb = QuoteFormatter.formatFloat(f, 2) + "%";
		}
		return sb;
	}

	/**
	 * 增发
	 */
	public String getAdd() {
		String sb = "";
		// The plain decimal integer is returned, so a missing value shows as "0", not "--".
		sb = sb + String.valueOf(this.cdrAdd);
		return sb;
	}
}
