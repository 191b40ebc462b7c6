/*
 * Decodes a flag-driven record that pairs a stock quote with a bond quote and many bond terms,
 * then turns the stored numbers into display text and colours keyed by label strings. The caller
 * sets sign, and the priceDecimal and rateDecimal scales, before calling parseData, which reads
 * only the fields whose bits are set, in ascending bit order. getData and getColor share the
 * decoded fields, and the Name constants supply most of their switch labels. clear() resets the
 * decoded fields between records but leaves sign and both scale counts untouched.
 */
package com.android.dazhihui.ui.model.stock;

import android.text.TextUtils;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConvertibleBond {
	/**
	 * Bitmask of the fields present in the packet, one bit per group from 0x01 up to
	 * 0x10000000000L; parseData reads nothing it does not test here, so it must be set before
	 * parsing.
	 */
	protected long sign;
	protected String stockCode;
	protected String stockName;
	protected long stockPrice;

	protected String bondCode;
	protected String bondName;
	protected long bondPrice;

	protected long zuiXinZhuanGuJia;
	protected long zhuanGuJiaZhi;
	/**
	 * Held as a long but filled by readInt, so its range is that of an int; getColor passes it to
	 * signedColorLong rather than signedColor.
	 */
	protected long zhuanGuYiJiaBiLi;
	protected long chunZhaiJiaZhi;
	protected int taoLiKongJianLiLv;

	protected long daoQiRiQi;
	protected int daoQiShouYiLv;

	protected String zhaiXiangPingJi;
	protected String zhuTiPingJi;
	/**
	 * The value -1, set by clear(), means unknown and is shown as "--"; only 0 and 1 map to the
	 * two answer texts in getData.
	 */
	protected int shiFouBaoHanLiXi;
	protected long daoQiShuHuiJia;
	protected long liuTongYuE;

	protected long xiaYiFuXiRi;
	protected long xiaYiHuiShouRi;
	protected long xiaYiShuHuiRi;

	protected long zhuanGuQiShiRi;
	protected long huiShouQiShiRi;
	protected long shuHuiQiShiRi;
	protected int zhuanGuManZuTianShu;
	protected int huiShouManZuTianShu;
	protected int shuHuiManZuTianShu;
	protected int zhuanGuJiSuanTianShu;
	protected int huiShouJiSuanTianShu;
	protected int shuHuiJiSuanTianShu;

	protected long zhuanGuChuFaJinDu;
	protected long huiShouChuFaJinDu;
	protected long shuHuiChuFaJinDu;

	protected long zhuanGuChuFaJia;
	protected long huiShouChuFaJia;
	protected long shuHuiChuFaJia;

	protected int stockZhangFu;
	protected int bondZhangFu;

	protected int zhuanGuDaBiaoTianShu;
	protected int huiShouDaBiaoTianShu;
	protected int shuHuiDaBiaoTianShu;

	protected int zhuanGuChuaFaBiLi;
	protected int huiShouChuaFaBiLi;
	protected int shuHuiChuaFaBiLi;

	protected int liangBi;
	protected long chengJiaoE;

	/**
	 * Number of implied decimal places in the price fields, passed to formatScaledWithPrecision
	 * for every price, value and trigger price.
	 */
	protected int priceDecimal;
	/**
	 * Number of implied decimal places in the rate fields; the percent, decimal, progress and
	 * trigger-condition formatting all divide by a power of ten built from it.
	 */
	protected int rateDecimal;

	/**
	 * Resets to the values that getData renders as "--" for a missing field, so a record whose
	 * sign lacks a bit cannot keep a value from the previous record; shiFouBaoHanLiXi gets -1
	 * because 0 is a real answer.
	 */
	protected void clear() {
		stockCode = null;
		stockName = null;
		stockPrice = 0;
		bondCode = null;
		bondName = null;
		bondPrice = 0;
		zuiXinZhuanGuJia = 0;
		zhuanGuJiaZhi = 0;
		zhuanGuYiJiaBiLi = 0;
		chunZhaiJiaZhi = 0;
		taoLiKongJianLiLv = 0;
		daoQiRiQi = 0;
		daoQiShouYiLv = 0;
		zhaiXiangPingJi = null;
		zhuTiPingJi = null;
		shiFouBaoHanLiXi = -1;
		daoQiShuHuiJia = 0;
		liuTongYuE = 0;
		xiaYiFuXiRi = 0;
		xiaYiHuiShouRi = 0;
		xiaYiShuHuiRi = 0;
		zhuanGuQiShiRi = 0;
		huiShouQiShiRi = 0;
		shuHuiQiShiRi = 0;
		zhuanGuManZuTianShu = 0;
		huiShouManZuTianShu = 0;
		shuHuiManZuTianShu = 0;
		zhuanGuJiSuanTianShu = 0;
		huiShouJiSuanTianShu = 0;
		shuHuiJiSuanTianShu = 0;
		zhuanGuChuFaJinDu = 0;
		huiShouChuFaJinDu = 0;
		shuHuiChuFaJinDu = 0;
		zhuanGuChuFaJia = 0;
		huiShouChuFaJia = 0;
		shuHuiChuFaJia = 0;
		stockZhangFu = 0;
		bondZhangFu = 0;
		liangBi = 0;
		chengJiaoE = 0;
		zhuanGuDaBiaoTianShu = 0;
		huiShouDaBiaoTianShu = 0;
		shuHuiDaBiaoTianShu = 0;
		zhuanGuChuaFaBiLi = 0;
		huiShouChuaFaBiLi = 0;
		shuHuiChuaFaBiLi = 0;
	}

	public String getBondCode() {
		return bondCode;
	}

	public String getStockCode() {
		return stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	/**
	 * Reads fields in a fixed order that must match the packet layout: each bit test consumes
	 * bytes only when set, so reordering or skipping a branch shifts every later read. Bits 0x80,
	 * 0x4000, 0x10000 and 0x10000000000L each carry two or three fields read back to back.
	 */
	protected void parseData(PacketReader pk) {
		if ((sign & 0x01) != 0) {
			stockCode = pk.readString();
		}

		if ((sign & 0x02) != 0) {
			stockName = pk.readString();
		}

		if ((sign & 0x04) != 0) {
			stockPrice = pk.readPackedLong();
		}

		if ((sign & 0x08) != 0) {
			bondCode = pk.readString();
		}

		if ((sign & 0x10) != 0) {
			bondName = pk.readString();
		}

		if ((sign & 0x20) != 0) {
			bondPrice = pk.readPackedLong();
		}

		if ((sign & 0x40) != 0) {
			zuiXinZhuanGuJia = pk.readPackedLong();
		}

		if ((sign & 0x80) != 0) {
			zhuanGuJiaZhi = pk.readPackedLong();
			zhuanGuYiJiaBiLi = pk.readInt();
		}

		if ((sign & 0x100) != 0) {
			chunZhaiJiaZhi = pk.readPackedLong();
		}

		if ((sign & 0x200) != 0) {
			taoLiKongJianLiLv = pk.readInt();
		}

		if ((sign & 0x400) != 0) {
			daoQiRiQi = pk.readPackedLong();
		}

		if ((sign & 0x800) != 0) {
			daoQiShouYiLv = pk.readInt();
		}

		if ((sign & 0x1000) != 0) {
			zhaiXiangPingJi = pk.readString();
		}

		if ((sign & 0x2000) != 0) {
			zhuTiPingJi = pk.readString();
		}

		if ((sign & 0x4000) != 0) {
			shiFouBaoHanLiXi = pk.readByte();
			daoQiShuHuiJia = pk.readPackedLong();
		}

		if ((sign & 0x8000) != 0) {
			liuTongYuE = pk.readPackedLong();
		}

		if ((sign & 0x10000) != 0) {
			xiaYiFuXiRi = pk.readPackedLong();
			xiaYiHuiShouRi = pk.readPackedLong();
			xiaYiShuHuiRi = pk.readPackedLong();
		}

		if ((sign & 0x20000) != 0) {
			zhuanGuQiShiRi = pk.readPackedLong();
		}

		if ((sign & 0x40000) != 0) {
			huiShouQiShiRi = pk.readPackedLong();
		}

		if ((sign & 0x80000) != 0) {
			shuHuiQiShiRi = pk.readPackedLong();
		}

		// The day counts are read as unsigned shorts, so they range from 0 to 65535 and are never
		// negative.
		if ((sign & 0x100000) != 0) {
			zhuanGuManZuTianShu = pk.readUnsignedShort();
		}

		if ((sign & 0x200000) != 0) {
			huiShouManZuTianShu = pk.readUnsignedShort();
		}

		if ((sign & 0x400000) != 0) {
			shuHuiManZuTianShu = pk.readUnsignedShort();
		}

		if ((sign & 0x800000) != 0) {
			zhuanGuJiSuanTianShu = pk.readUnsignedShort();
		}

		if ((sign & 0x1000000) != 0) {
			huiShouJiSuanTianShu = pk.readUnsignedShort();
		}

		if ((sign & 0x2000000) != 0) {
			shuHuiJiSuanTianShu = pk.readUnsignedShort();
		}

		if ((sign & 0x4000000) != 0) {
			zhuanGuChuFaJinDu = pk.readPackedLong();
		}

		if ((sign & 0x8000000) != 0) {
			huiShouChuFaJinDu = pk.readPackedLong();
		}

		if ((sign & 0x10000000) != 0) {
			shuHuiChuFaJinDu = pk.readPackedLong();
		}

		if ((sign & 0x20000000) != 0) {
			zhuanGuChuFaJia = pk.readPackedLong();
		}

		if ((sign & 0x40000000) != 0) {
			huiShouChuFaJia = pk.readPackedLong();
		}

		// The L suffix matters: the int literal 0x80000000 is negative and would sign-extend to a
		// mask that also tests bits 32 to 63; every higher bit needs a long literal anyway.
		if ((sign & 0x80000000L) != 0) {
			shuHuiChuFaJia = pk.readPackedLong();
		}

		if ((sign & 0x100000000L) != 0) {
			stockZhangFu = pk.readInt();
		}

		if ((sign & 0x200000000L) != 0) {
			bondZhangFu = pk.readInt();
		}

		if ((sign & 0x400000000L) != 0) {
			zhuanGuDaBiaoTianShu = pk.readUnsignedShort();
		}

		if ((sign & 0x800000000L) != 0) {
			huiShouDaBiaoTianShu = pk.readUnsignedShort();
		}

		if ((sign & 0x1000000000L) != 0) {
			shuHuiDaBiaoTianShu = pk.readUnsignedShort();
		}

		if ((sign & 0x2000000000L) != 0) {
			zhuanGuChuaFaBiLi = pk.readInt();
		}

		if ((sign & 0x4000000000L) != 0) {
			huiShouChuaFaBiLi = pk.readInt();
		}

		if ((sign & 0x8000000000L) != 0) {
			shuHuiChuaFaBiLi = pk.readInt();
		}

		if ((sign & 0x10000000000L) != 0) {
			liangBi = pk.readUnsignedShort();
			chengJiaoE = pk.readPackedLong();
		}
	}

	/**
	 * Returns -1 for a null label or any label not listed. Stock price labels follow the sign of
	 * stockZhangFu, bond labels follow bondZhangFu, and the premium and arbitrage labels follow
	 * their own values.
	 */
	public int getColor(String fieldName) {
		int color = -1;
		if (fieldName != null) {
			switch (fieldName) {
				case Name.STOCK_PRICE:
				case Name.STOCK_INFO:
				case Name.STOCK_PRICE2:
				case Name.STOCK_ZHANG_FU:
					color = QuoteFormatter.signedColor(stockZhangFu);
					break;
				case Name.BOND_PRICE:
				case Name.BOND_INFO:
				case Name.BOND_PRICE2:
				case Name.BOND_ZHANG_FU:
				case Name.BOND_ZHANG_FU2:
					color = QuoteFormatter.signedColor(bondZhangFu);
					break;

				case Name.ZHUAN_GU_YI_JIA_BI_LI:
				case Name.ZHUAN_GU_YI_JIA_BI_LI2:
				case Name.ZHUAN_GU_YI_JIA_BI_LI3:
					color = QuoteFormatter.signedColorLong(zhuanGuYiJiaBiLi);
					break;

				case Name.TAO_LI_KONG_JIAN_LI_LV:
				case Name.TAO_LI_KONG_JIAN_LI_LV2:
					color = QuoteFormatter.signedColor(taoLiKongJianLiLv);
					break;

			}
		}
		return color;
	}

	/**
	 * Shortcut that treats zero as missing, so a zero change shows "--" instead of 0.00%.
	 */
	private String getPercent(long value) {
		return getPercent(value, false);
	}

	/**
	 * Divides by 10 to the power rateDecimal minus 2, which yields a percentage directly: with
	 * rateDecimal 4 the divisor is 100, so 1234 becomes 12.34%. Passing isInvalid as true lets a
	 * real zero print as 0.00%.
	 */
	private String getPercent(long value, boolean isInvalid) {
		if (value == 0 && !isInvalid) {
			return "--";
		} else {
			double dValue = value;
			double bottom = Math.pow(10, rateDecimal - 2);
			double rateValue = dValue / bottom;
			String str = QuoteFormatter.formatFloat((float) rateValue, 2);
			return str + "%";
		}
	}

	/**
	 * Differs from getPercent only in dividing by the full 10 to the power rateDecimal: with
	 * rateDecimal 4, 1234 becomes 0.12 and prints as "0.12%".
	 */
	private String getPercent2(long value, boolean isInvalid) {
		if (value == 0 && !isInvalid) {
			return "--";
		} else {
			double dValue = value;
			double bottom = Math.pow(10, rateDecimal);
			double rateValue = dValue / bottom;
			String str = QuoteFormatter.formatFloat((float) rateValue, 2);
			return str + "%";
		}
	}

	/**
	 * Same scaling as getPercent2 but returns a bare number with three decimals and no percent
	 * sign: with rateDecimal 4, 1234 becomes "0.123".
	 */
	private String getDecimal(long value, boolean isInvalid) {
		if (value == 0 && !isInvalid) {
			return "--";
		} else {
			double dValue = value;
			double bottom = Math.pow(10, rateDecimal);
			double rateValue = dValue / bottom;
			return QuoteFormatter.formatFloat((float) rateValue, 3);
		}
	}

	/**
	 * Zero means absent and shows "--"; any other count is printed as it stands.
	 */
	public String getDuaration(long value) {
		if (value == 0) {
			return "--";
		} else {
			return String.valueOf(value);
		}
	}

	// Converts a yyyyMMdd number into yyyy/MM/dd text
	public String getTime(long value) {
		// Zero is the missing-date marker and must be caught before parsing, since "0" does not
		// fit the yyyyMMdd pattern.
		if (value == 0) {
			return "--";
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
			Date date = format.parse(String.valueOf(value));
			// Reuses the same formatter with the output pattern, so the parsed Date is written
			// back out in slash form.
			format.applyLocalizedPattern("yyyy/MM/dd");
			return format.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return String.valueOf(value);
		}
	}

	/**
	 * Null labels give "--", and labels matched by no case give a fixed placeholder text, not
	 * "--". Any null or empty result, such as a stockName never decoded, becomes "--" at the end.
	 */
	public String getData(String fieldName) {
		String result = "--";
		if (fieldName != null) {
			switch (fieldName) {
			case Name.STOCK_INFO:
				// Joins the price and the change percentage with "#" so one label carries both
				// parts; stock prices use two decimals while bond prices use three.
				result = QuoteFormatter.formatScaledWithPrecision(stockPrice, priceDecimal, 2) + "#" + getPercent(stockZhangFu);
				break;
			case Name.STOCK_CODE:
				result = Functions.formatStockCode(stockCode);
				break;
			case Name.STOCK_NAME:
			case Name.STOCK_NAME2:
				result = stockName;
				break;
			case Name.STOCK_PRICE:
			case Name.STOCK_PRICE2:
				result = QuoteFormatter.formatScaledWithPrecision(stockPrice, priceDecimal, 2);
				break;
			case Name.BOND_INFO:
				result = QuoteFormatter.formatScaledWithPrecision(bondPrice, priceDecimal, 3) + "#" + getPercent(bondZhangFu);
				break;
			case Name.BOND_CODE:
				result = bondCode;
				break;
			case Name.BOND_NAME:
				result = bondName;
				break;
			case Name.BOND_PRICE:
			case Name.BOND_PRICE2:
				result = QuoteFormatter.formatScaledWithPrecision(bondPrice, priceDecimal, 3);
				break;
			case Name.BOND_ZHANG_FU:
			case Name.BOND_ZHANG_FU2:
				result = getPercent(bondZhangFu);
				break;
			case Name.ZHUAN_GU_JIA_ZHI:
				result = QuoteFormatter.formatScaledWithPrecision(zhuanGuJiaZhi, priceDecimal, 3);
				break;
			case Name.ZHUAN_GU_YI_JIA_BI_LI:
			case Name.ZHUAN_GU_YI_JIA_BI_LI2:
			case Name.ZHUAN_GU_YI_JIA_BI_LI3:
				// Premium passes isInvalid true, so a zero premium prints as 0.00% rather than
				// "--".
				result = getPercent(zhuanGuYiJiaBiLi, true);
				break;
			case Name.DAO_QI_RI_QI:
			case Name.DAO_QI_RI_QI2:
				result = getTime(daoQiRiQi);
				break;
			case Name.DAO_QI_SHOU_YI_LV:
			case Name.DAO_QI_SHOU_YI_LV2:
			case Name.DAO_QI_SHOU_YI_LV3:
				result = getPercent2(daoQiShouYiLv, true);
				break;
			// Progress beyond the full scale is shown as complete
			case Name.ZHUAN_GU_CHU_FA_JIN_DU:
			case Name.ZHUAN_GU_CHU_FA_JIN_DU2:
				// Compares with 10 to the power rateDecimal, which getPercent would render as
				// exactly 100.00%: with rateDecimal 4, a value of 10000 prints 100.00% through
				// getPercent, and 12000 is capped to the literal.
				if (zhuanGuChuFaJinDu > Math.pow(10, rateDecimal)) {
					result = "100.00%";
				} else {
					result = getPercent(zhuanGuChuFaJinDu);
				}
				break;
			case Name.HUI_SHOU_CHU_FA_JIN_DU:
				if (huiShouChuFaJinDu > Math.pow(10, rateDecimal)) {
					result = "100.00%";
				} else {
					result = getPercent(huiShouChuFaJinDu);
				}
				break;
			case Name.SHU_HUI_CHU_FA_JIN_DU:
				if (shuHuiChuFaJinDu > Math.pow(10, rateDecimal)) {
					result = "100.00%";
				} else {
					result = getPercent(shuHuiChuFaJinDu);
				}
				break;

			case Name.XIA_YI_HUI_SHOU_RI:
				result = getTime(xiaYiHuiShouRi);
				break;

			case Name.XIA_YI_SHU_HUI_RI:
				result = getTime(xiaYiShuHuiRi);
				break;

			case Name.XIA_YI_FU_XI_RI:
				result = getTime(xiaYiFuXiRi);
				break;

			case Name.LIU_TONG_YU_E:
			case Name.LIU_TONG_YU_E2:
			case Name.LIU_TONG_YU_E3:
				if (liuTongYuE == 0) {
					result = "--";
				} else {
					// The balance is multiplied by 10000 before it is passed as text to
					// formatAmountText; zero is caught first so it shows "--" instead of a
					// formatted zero.
					result = Functions.formatAmountText((liuTongYuE * 10000) + "");
				}
				break;

			case Name.CHUN_ZHAI_JIA_ZHI:
				result = QuoteFormatter.formatScaledWithPrecision(chunZhaiJiaZhi, priceDecimal, 3);
				break;
			case Name.DAO_QI_SHU_HUI_JIA:
				result = QuoteFormatter.formatScaledWithPrecision(daoQiShuHuiJia, priceDecimal, 3);
				break;

			case Name.TAO_LI_KONG_JIAN_LI_LV:
			case Name.TAO_LI_KONG_JIAN_LI_LV2:
				result = getDecimal(taoLiKongJianLiLv, true);
				break;

			case Name.STOCK_ZHANG_FU:
				result = getPercent(stockZhangFu);
				break;

			case Name.ZHAI_XIANG_PING_JI:
				if (!TextUtils.isEmpty(zhaiXiangPingJi)) {
					result = zhaiXiangPingJi;
				} else {
					result = "--";
				}
				break;

			case Name.ZHU_TI_PING_JI:
				if (!TextUtils.isEmpty(zhuTiPingJi)) {
					result = zhuTiPingJi;
				} else {
					result = "--";
				}
				break;

			case Name.ZUI_XIN_ZHUAN_GU_JIA:
			case Name.ZUI_XIN_ZHUAN_GU_JIA2:
				result = QuoteFormatter.formatScaledWithPrecision(zuiXinZhuanGuJia, priceDecimal, 3);
				break;

			case Name.SHI_FOU_BAO_HAN_LI_XI:
				if (shiFouBaoHanLiXi == 0) {
					result = "否";
				} else if (shiFouBaoHanLiXi == 1) {
					result = "是";
				} else {
					result = "--";
				}
				break;

			case Name.ZHUAN_GU_CHU_FA_JIA:
			case Name.ZHUAN_GU_CHU_FA_JIA2:
				result = QuoteFormatter.formatScaledWithPrecision(zhuanGuChuFaJia, priceDecimal, 3);
				break;

			case Name.HUI_SHOU_CHU_FA_JIA:
				result = QuoteFormatter.formatScaledWithPrecision(huiShouChuFaJia, priceDecimal, 3);
				break;

			case Name.SHU_HUI_CHU_FA_JIA:
				result = QuoteFormatter.formatScaledWithPrecision(shuHuiChuFaJia, priceDecimal, 3);
				break;

			case Name.HUI_SHOU_QI_SHI_RI:
				result = getTime(huiShouQiShiRi);
				break;

			case Name.ZHUAN_GU_QI_SHI_RI:
				result = getTime(zhuanGuQiShiRi);
				break;

			case Name.HUI_SHOU_JI_SUAN_TIAN_SHU:
				result = getDuaration(huiShouJiSuanTianShu);
				break;

			case Name.ZHUAN_GU_JI_SUAN_TIAN_SHU:
				result = getDuaration(zhuanGuJiSuanTianShu);
				break;

			case Name.HUI_SHOU_MAN_ZU_TIAN_SHU:
				result = getDuaration(huiShouManZuTianShu);
				break;

			case Name.ZHUAN_GU_MAN_ZU_TIAN_SHU:
				result = getDuaration(zhuanGuManZuTianShu);
				break;

			case Name.SHU_HUI_QI_SHI_RI:
				result = getTime(shuHuiQiShiRi);
				break;

			case Name.SHU_HUI_JI_SUA_NTIAN_SHU:
				result = getDuaration(shuHuiJiSuanTianShu);
				break;

			case Name.SHU_HUI_MAN_ZU_TIAN_SHU:
				result = getDuaration(shuHuiManZuTianShu);
				break;

			case Name.BOND_ZHANG_LIANGBI:
				// The ratio is an unsigned short with two implied decimals, so a value of 125 is
				// formatted through formatScaled with scale 2.
				result = NumberFormatter.formatScaled(liangBi, 2);
				break;
			case Name.BOND_ZHANG_CJE:
				// As with the balance, the turnover is multiplied by 10000 before formatting.
				result = Functions.formatAmount(chengJiaoE * 10000);
				break;
			case "到期赎回溢价率":
				// Both prices share the priceDecimal scale, so the scale cancels in the ratio: a
				// redemption price of 110000 over a bond price of 100000 gives 110 minus 100,
				// shown as "10.00%". A zero in either value shows "--", which also prevents
				// division by zero.
				if (daoQiShuHuiJia == 0 || bondPrice == 0) {
					result = "--";
				} else {
					result = QuoteFormatter.formatFloat(daoQiShuHuiJia * 100.0F / bondPrice - 100.0F, 2) + "%";
				}
				break;

			case "达到修正触发价需下跌":
				// Percentage move from the stock price to the trigger price, with stockPrice
				// checked against zero before dividing. A trigger of 9000 over a stock price of
				// 10000 gives 90 minus 100, shown as "-10.00%"; a trigger above the price gives a
				// positive result.
				if (stockPrice != 0) {
					result = QuoteFormatter.formatFloat((zhuanGuChuFaJia * 100.0F / stockPrice) - 100.0F, 2) + "%";
				} else {
					result = "--";
				}
				break;
			case "达到回售触发价需下跌":
				if (stockPrice != 0) {
					result = QuoteFormatter.formatFloat((huiShouChuFaJia * 100.0F / stockPrice) - 100.0F, 2) + "%";
				} else {
					result = "--";
				}
				break;
			case "达到赎回触发价需上涨":
				if (stockPrice != 0) {
					result = QuoteFormatter.formatFloat((shuHuiChuFaJia * 100.0F / stockPrice) - 100.0F, 2) + "%";
				} else {
					result = "--";
				}
				break;

			case "转股价修正触发条件":
				// Builds the condition text as computation days, then the required days in
				// brackets, then "<" and the ratio scaled down by rateDecimal. With 30, 15 and
				// 8500 at rateDecimal 4 this gives "30[15]<0.85". If any of the three values is
				// zero the whole condition shows "--".
				if (zhuanGuJiSuanTianShu != 0 && zhuanGuManZuTianShu != 0 && zhuanGuChuaFaBiLi != 0) {
					result = zhuanGuJiSuanTianShu +"[" + zhuanGuManZuTianShu + "]" + "<" + QuoteFormatter.formatDouble(zhuanGuChuaFaBiLi / Math.pow(10, rateDecimal), 2);
				} else {
					result = "--";
				}
				break;
			case "提前回售触发条件":
				if (huiShouJiSuanTianShu != 0 && huiShouManZuTianShu != 0 && huiShouChuaFaBiLi != 0) {
					result = huiShouJiSuanTianShu + "["+ huiShouManZuTianShu + "]" + "<" + QuoteFormatter.formatDouble(huiShouChuaFaBiLi / Math.pow(10, rateDecimal), 2);
				} else {
					result = "--";
				}
				break;
			case "提前赎回触发条件":
				if (shuHuiJiSuanTianShu != 0 && shuHuiManZuTianShu != 0 && shuHuiChuaFaBiLi != 0) {
					result = shuHuiJiSuanTianShu + "[" + shuHuiManZuTianShu + "]" + "<" + QuoteFormatter.formatDouble(shuHuiChuaFaBiLi / Math.pow(10, rateDecimal), 2);
				} else {
					result = "--";
				}
				break;

			// The days already reached use the same zero-as-missing rule as the other day counts.
			case "向下修正已满足天数":
				result = getDuaration(zhuanGuDaBiaoTianShu);
				break;

			case "提前回售已满足天数":
				result = getDuaration(huiShouDaBiaoTianShu);
				break;

			case "提前赎回已满足天数":
				result = getDuaration(shuHuiDaBiaoTianShu);
				break;
			default:
				result = "没有解析的字段";
				break;
			}
		}
		if (TextUtils.isEmpty(result)) {
			result = "--";
		}
		return result;
	}

	/**
	 * Label constants shared by getData and getColor. Several aliases map to the same field, so
	 * adding a label means adding it to both switches wherever colour applies. As interface String
	 * constants they are compile-time constants, which switch case labels require; some labels in
	 * getData are plain literals with no constant here.
	 */
	public interface Name {
		String STOCK_INFO = "正股报价";
		String STOCK_CODE = "正股代码";
		String STOCK_NAME = "正股简称";
		String STOCK_NAME2 = "正股名称";
		String STOCK_PRICE = "正股价格";
		String STOCK_PRICE2 = "正股价";

		String BOND_INFO = "转债报价";
		String BOND_CODE = "转债代码";
		String BOND_NAME = "转债简称";
		String BOND_PRICE = "转债价格";
		String BOND_PRICE2 = "最新";
		String BOND_ZHANG_FU = "转债涨幅";

		String BOND_ZHANG_FU2 = "涨幅";
		String ZHUAN_GU_JIA_ZHI = "转股价值";
		String ZHUAN_GU_YI_JIA_BI_LI = "转股溢价比例";
		String ZHUAN_GU_YI_JIA_BI_LI2 = "溢价率";

		String ZHUAN_GU_YI_JIA_BI_LI3 = "转股溢价率";
		String DAO_QI_RI_QI = "到期日期";
		String DAO_QI_RI_QI2 = "到期日";
		String DAO_QI_SHOU_YI_LV = "到期收益率";
		String DAO_QI_SHOU_YI_LV2 = "税前收益";
		String DAO_QI_SHOU_YI_LV3 = "到期税前收益";

		String ZHUAN_GU_CHU_FA_JIN_DU = "转股触发进度";
		String ZHUAN_GU_CHU_FA_JIN_DU2 = "修正触发进度";
		String HUI_SHOU_CHU_FA_JIN_DU = "回售触发进度";
		String SHU_HUI_CHU_FA_JIN_DU = "赎回触发进度";

		String LIU_TONG_YU_E = "流通余额";
		String LIU_TONG_YU_E2 = "余额";
		String LIU_TONG_YU_E3 = "债券余额";

		String CHUN_ZHAI_JIA_ZHI = "纯债价值";
		String TAO_LI_KONG_JIAN_LI_LV = "套利空间利率";
		String TAO_LI_KONG_JIAN_LI_LV2 = "套利空间";
		String ZHAI_XIANG_PING_JI = "债项评级";
		String ZHU_TI_PING_JI = "主体评级";

		String SHI_FOU_BAO_HAN_LI_XI = "是否包含利息";
		String DAO_QI_SHU_HUI_JIA = "到期赎回价";

		String XIA_YI_FU_XI_RI = "下一付息日";
		String XIA_YI_HUI_SHOU_RI = "下一回售日";
		String XIA_YI_SHU_HUI_RI = "下一赎回日";

		String ZHUAN_GU_QI_SHI_RI = "转股起始日";
		String HUI_SHOU_QI_SHI_RI = "回售起始日";
		String SHU_HUI_QI_SHI_RI = "赎回起始日";

		String ZHUAN_GU_MAN_ZU_TIAN_SHU = "转股满足天数";
		String HUI_SHOU_MAN_ZU_TIAN_SHU = "回售满足天数";
		String SHU_HUI_MAN_ZU_TIAN_SHU = "赎回满足天数";

		String ZHUAN_GU_JI_SUAN_TIAN_SHU = "转股计算天数";
		String HUI_SHOU_JI_SUAN_TIAN_SHU = "回售计算天数";
		String SHU_HUI_JI_SUA_NTIAN_SHU = "赎回计算天数";

		String ZUI_XIN_ZHUAN_GU_JIA = "最新转股价";
		String ZUI_XIN_ZHUAN_GU_JIA2 = "转股价";

		String ZHUAN_GU_CHU_FA_JIA = "转股触发价";
		String ZHUAN_GU_CHU_FA_JIA2 = "修正触发价";

		String HUI_SHOU_CHU_FA_JIA = "回售触发价";
		String SHU_HUI_CHU_FA_JIA = "赎回触发价";
		String STOCK_ZHANG_FU = "正股涨幅";

		String BOND_ZHANG_CJE = "成交额";
		String BOND_ZHANG_LIANGBI = "量比";

	}
}
