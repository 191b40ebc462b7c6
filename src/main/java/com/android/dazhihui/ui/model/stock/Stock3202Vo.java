/*
 * Holds a buy-side and a sell-side quote, each with its own code, name and numeric fields, filled
 * from a binary packet and then turned into display strings. decode reads the four code and name
 * strings, then a block of values for each set bit of flag, from the lowest bit upward. getData
 * walks a list of row labels and writes formatted text into an output array, four slots per label.
 * Prices are kept as scaled integers whose decimal count sits in a matching decLen field, so
 * decode must run before getData or getXqj for the strings to reflect packet data.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

public class Stock3202Vo {
	public String code_buy;
	public String name_buy;
	public String code_sell;
	public String name_sell;

	public int zshou_buy;
	public int cjdw_buy;
	public int zshou_sell;
	public int cjdw_sell;

	public int zx_buy;
	public int zd_buy;
	public int zg_buy;
	public int kp_buy;

	public int zx_sell;
	public int zd_sell;
	public int zg_sell;
	public int kp_sell;

	public int cje_buy;
	public int cjl_buy;

	public int cje_sell;
	public int cjl_sell;

	public int zjsj_buy;
	public int jsj_buy;
	public int msdj_buy;
	public int yhbdl_buy;

	public int zjsj_sell;
	public int jsj_sell;
	public int msdj_sell;
	public int yhbdl_sell;

	/**
	 * Decimal counts for the buy and sell legs, set under bit 0. getData uses them for the price
	 * rows (latest, buy and sell prices, change, previous settlement, high, low); every other
	 * indicator carries its own *_decLen field.
	 */
	public int decLen_buy;
	public int decLen_sell;
	public int msdj_decLen_buy;
	public int yhbdl_decLen_buy;
	public int msdj_decLen_sell;
	public int yhbdl_decLen_sell;

	public int jgmgx_buy;

	public int jgmgx_decLen_buy;

	public int jgecmgx_buy;

	public int sjmgx_buy;

	public int bdlmgx_buy;

	public int wfxllmgx_buy;

	public int jgecmgx_decLen_buy;
	public int sjmgx_decLen_buy;
	public int bdlmgx_decLen_buy;
	public int wfxllmgx_decLen_buy;

	public int jgmgx_sell;

	public int jgmgx_decLen_sell;

	public int jgecmgx_sell;

	public int sjmgx_sell;

	public int bdlmgx_sell;

	public int wfxllmgx_sell;

	public int jgecmgx_decLen_sell;
	public int sjmgx_decLen_sell;
	public int bdlmgx_decLen_sell;
	public int wfxllmgx_decLen_sell;

	public int type;

	// 行权价
	public int xqj;
	/**
	 * The strike and its decimal count are single values rather than per-leg pairs. They are read
	 * under bit 20 and formatted by getXqj.
	 */
	public int xqj_decLen;
	// 买入持仓量
	public int ccl_buy;
	// 卖出持仓量
	public int ccl_sell;
	// 结算价
	// 结算价
	public int bc_buy;
	public int bc_sell;
	/**
	 * In these names the prefix tells the price row (buy_ or sell_) and the suffix tells the leg.
	 * Bit 27 fills the four yj values in the order buy_yj_buy, sell_yj_buy, buy_yj_sell,
	 * sell_yj_sell; bit 28 fills the yl values in the same order.
	 */
	public int buy_yj_buy;
	public int sell_yj_buy;
	public int buy_yl_buy;
	public int sell_yl_buy;

	public int buy_yj_sell;
	public int sell_yj_sell;
	public int buy_yl_sell;
	public int sell_yl_sell;

	public int nzjz_buy;
	public int nzjz_decLen_buy;

	public int sjjz_buy;
	public int sjjz_decLen_buy;

	public int yjl_buy;
	public int yjl_decLen_buy;

	public int sjggl_buy;

	public int ggl_buy;
	public int sjggl_decLen_buy;
	public int ggl_decLen_buy;

	public int lsbdl_buy;
	public int lsbdl_decLen_buy;

	public int wfxll_buy;
	public int nhdqsjl_buy;
	public int wfxll_decLen_buy;
	public int nhdqsjl_decLen_buy;

	public int xsjtz_buy;
	public int xsjtz_type_buy;
	public int xsjtz_decLen_buy;

	public int sjzhs_buy;
	public int sjzhs_decLen_buy;

	public int nzjz_sell;
	public int nzjz_decLen_sell;
	public int sjjz_sell;
	public int sjjz_decLen_sell;
	public int yjl_sell;
	public int yjl_decLen_sell;
	public int sjggl_sell;

	public int ggl_sell;
	public int sjggl_decLen_sell;
	public int ggl_decLen_sell;

	public int lsbdl_sell;
	public int wfxll_sell;
	public int wfxll_decLen_sell;
	public int nhdqsjl_sell;
	public int lsbdl_decLen_sell;
	public int nhdqsjl_decLen_sell;

	public int sjzhs_sell;
	public int xsjtz_sell;
	public int xsjtz_decLen_sell;
	public int sjzhs_decLen_sell;

	public int xsjtz_type_sell;

	public int fxsyl_buy;
	public int fxsyl_sell;
	public int fxsyl_decLen_buy;
	public int fxsyl_decLen_sell;

	/**
	 * Reads fields strictly in wire order, so the bit tests and the reads inside each block must
	 * stay in the sender's order. A field whose bit is clear is skipped and keeps its previous
	 * value, which is zero on a new object. Any exception, such as running out of data, is caught
	 * and printed. The fields read before it stay set, the rest are unchanged, and the caller is
	 * not told.
	 */
	public void decode(PacketReader pr, int flag) {
		try {
			code_buy = pr.readString();
			name_buy = pr.readString();

			code_sell = pr.readString();
			name_sell = pr.readString();
			// Bit 0 brings type, then the decimal count, cjdw and zshou for the buy leg, then for
			// the sell leg. As in the paired blocks below, the buy leg's values come before the
			// sell leg's.
			if (((flag >>> 0) & 0x01) != 0) {
				type = pr.readByte();
				decLen_buy = pr.readByte();
				// Read as an unsigned short, so cjdw ranges from 0 to 65535 and is never negative.
				cjdw_buy = pr.readUnsignedShort();
				zshou_buy = pr.readInt();

				decLen_sell = pr.readByte();
				cjdw_sell = pr.readUnsignedShort();
				zshou_sell = pr.readInt();
			}

			// Example: flag = 0x06 sets bits 1 and 2. That reads zx_buy and zx_sell, then kp, zg
			// and zd for the buy leg, then the same three for the sell leg: eight ints in all.
			if (((flag >>> 1) & 0x01) != 0) {
				zx_buy = pr.readInt();

				zx_sell = pr.readInt();
			}

			if (((flag >>> 2) & 0x01) != 0) {
				// The wire order here is kp, zg, zd, which differs from the field declaration
				// order; the reads must keep this order.
				kp_buy = pr.readInt();
				zg_buy = pr.readInt();
				zd_buy = pr.readInt();

				kp_sell = pr.readInt();
				zg_sell = pr.readInt();
				zd_sell = pr.readInt();
			}

			if (((flag >>> 3) & 0x01) != 0) {
				cje_buy = pr.readInt();

				cje_sell = pr.readInt();
			}

			if (((flag >>> 4) & 0x01) != 0) {
				cjl_buy = pr.readInt();

				cjl_sell = pr.readInt();
			}

			if (((flag >>> 5) & 0x01) != 0) {
				// Each indicator block from bit 5 to bit 23, except bit 20, is an int value
				// followed by a readByte decimal count, once for the buy leg and once for the sell
				// leg.
				msdj_buy = pr.readInt();
				msdj_decLen_buy = pr.readByte();

				msdj_sell = pr.readInt();
				msdj_decLen_sell = pr.readByte();
			}

			if (((flag >>> 6) & 0x01) != 0) {
				yhbdl_buy = pr.readInt();
				yhbdl_decLen_buy = pr.readByte();

				yhbdl_sell = pr.readInt();
				yhbdl_decLen_sell = pr.readByte();
			}

			if (((flag >>> 7) & 0x01) != 0) {
				jgmgx_buy = pr.readInt();
				jgmgx_decLen_buy = pr.readByte();

				jgmgx_sell = pr.readInt();
				jgmgx_decLen_sell = pr.readByte();
			}

			if (((flag >>> 8) & 0x01) != 0) {
				jgecmgx_buy = pr.readInt();
				jgecmgx_decLen_buy = pr.readByte();

				jgecmgx_sell = pr.readInt();
				jgecmgx_decLen_sell = pr.readByte();
			}

			if (((flag >>> 9) & 0x01) != 0) {
				sjmgx_buy = pr.readInt();
				sjmgx_decLen_buy = pr.readByte();

				sjmgx_sell = pr.readInt();
				sjmgx_decLen_sell = pr.readByte();
			}

			if (((flag >>> 10) & 0x01) != 0) {
				bdlmgx_buy = pr.readInt();
				bdlmgx_decLen_buy = pr.readByte();

				bdlmgx_sell = pr.readInt();
				bdlmgx_decLen_sell = pr.readByte();
			}

			if (((flag >>> 11) & 0x01) != 0) {
				wfxllmgx_buy = pr.readInt();
				wfxllmgx_decLen_buy = pr.readByte();

				wfxllmgx_sell = pr.readInt();
				wfxllmgx_decLen_sell = pr.readByte();
			}

			if (((flag >>> 12) & 0x01) != 0) {
				// Bit 12 carries ggl and bit 13 carries sjggl, although the fields are declared
				// the other way round.
				ggl_buy = pr.readInt();
				ggl_decLen_buy = pr.readByte();

				ggl_sell = pr.readInt();
				ggl_decLen_sell = pr.readByte();
			}

			if (((flag >>> 13) & 0x01) != 0) {
				sjggl_buy = pr.readInt();
				sjggl_decLen_buy = pr.readByte();

				sjggl_sell = pr.readInt();
				sjggl_decLen_sell = pr.readByte();
			}

			if (((flag >>> 14) & 0x01) != 0) {
				yjl_buy = pr.readInt();
				yjl_decLen_buy = pr.readByte();

				yjl_sell = pr.readInt();
				yjl_decLen_sell = pr.readByte();
			}

			if (((flag >>> 15) & 0x01) != 0) {
				sjjz_buy = pr.readInt();
				sjjz_decLen_buy = pr.readByte();

				sjjz_sell = pr.readInt();
				sjjz_decLen_sell = pr.readByte();
			}

			if (((flag >>> 16) & 0x01) != 0) {
				nzjz_buy = pr.readInt();
				nzjz_decLen_buy = pr.readByte();

				nzjz_sell = pr.readInt();
				nzjz_decLen_sell = pr.readByte();
			}

			if (((flag >>> 17) & 0x01) != 0) {
				sjzhs_buy = pr.readInt();
				sjzhs_decLen_buy = pr.readByte();

				sjzhs_sell = pr.readInt();
				sjzhs_decLen_sell = pr.readByte();
			}

			if (((flag >>> 18) & 0x01) != 0) {
				// Bit 18 differs from the other indicator blocks: a type byte precedes the value
				// and its decimal count on each leg.
				xsjtz_type_buy = pr.readByte();
				xsjtz_buy = pr.readInt();
				xsjtz_decLen_buy = pr.readByte();

				xsjtz_type_sell = pr.readByte();
				xsjtz_sell = pr.readInt();
				xsjtz_decLen_sell = pr.readByte();
			}

			if (((flag >>> 19) & 0x01) != 0) {
				nhdqsjl_buy = pr.readInt();
				nhdqsjl_decLen_buy = pr.readByte();

				nhdqsjl_sell = pr.readInt();
				nhdqsjl_decLen_sell = pr.readByte();
			}

			if (((flag >>> 20) & 0x01) != 0) {
				// Only one value and one decimal count are read here, not a buy/sell pair.
				xqj = pr.readInt();
				xqj_decLen = pr.readByte();
			}

			if (((flag >>> 21) & 0x01) != 0) {
				wfxll_buy = pr.readInt();
				wfxll_decLen_buy = pr.readByte();

				wfxll_sell = pr.readInt();
				wfxll_decLen_sell = pr.readByte();
			}

			if (((flag >>> 22) & 0x01) != 0) {
				lsbdl_buy = pr.readInt();
				lsbdl_decLen_buy = pr.readByte();

				lsbdl_sell = pr.readInt();
				lsbdl_decLen_sell = pr.readByte();
			}

			if (((flag >>> 23) & 0x01) != 0) {
				fxsyl_buy = pr.readInt();
				fxsyl_decLen_buy = pr.readByte();

				fxsyl_sell = pr.readInt();
				fxsyl_decLen_sell = pr.readByte();
			}

			if (((flag >>> 24) & 0x01) != 0) {
				// The bc values are read as single bytes, not ints.
				bc_buy = pr.readByte();
				bc_sell = pr.readByte();
			}

			// No block is read for bits 25 and 26. Bit 27 carries four ints, both yj prices of the
			// buy leg, then both of the sell leg.
			if (((flag >>> 27) & 0x01) != 0) {
				buy_yj_buy = pr.readInt();
				sell_yj_buy = pr.readInt();
				buy_yj_sell = pr.readInt();
				sell_yj_sell = pr.readInt();
			}

			if (((flag >>> 28) & 0x01) != 0) {
				buy_yl_buy = pr.readInt();
				sell_yl_buy = pr.readInt();
				buy_yl_sell = pr.readInt();
				sell_yl_sell = pr.readInt();
			}

			if (((flag >>> 29) & 0x01) != 0) {
				ccl_buy = pr.readInt();
				ccl_sell = pr.readInt();
			}

			if (((flag >>> 30) & 0x01) != 0) {
				jsj_buy = pr.readInt();
				jsj_sell = pr.readInt();
			}

			// flag >>> 31 is an unsigned shift, so this test sees bit 31 even when flag is
			// negative as an int.
			if (((flag >>> 31) & 0x01) != 0) {
				zjsj_buy = pr.readInt();
				zjsj_sell = pr.readInt();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置买入和卖出的内容，每个字段在输出数组中占4个位置
	 */
	public void getData(String[] buy_sell_name, String[] b, int[] s) {
		for (int i = 0; i < buy_sell_name.length; i++) {
			if (buy_sell_name[i].equals("买价")) {
				b[i * 4] = QuoteFormatter.formatPlainNumber(buy_yj_buy,
						decLen_buy);
				b[i * 4 + 1] = Functions.formatWithUnit(buy_yl_buy);

				b[i * 4 + 2] = QuoteFormatter.formatPlainNumber(buy_yj_sell,
						decLen_sell);
				b[i * 4 + 3] = Functions.formatWithUnit(buy_yl_sell);
			} else if (buy_sell_name[i].equals("卖价")) {
				b[i * 4] = QuoteFormatter.formatPlainNumber(sell_yj_buy,
						decLen_buy);
				b[i * 4 + 1] = Functions.formatWithUnit(sell_yl_buy);

				b[i * 4 + 2] = QuoteFormatter.formatPlainNumber(sell_yj_sell,
						decLen_sell);
				b[i * 4 + 3] = Functions.formatWithUnit(sell_yl_sell);
			} else if (buy_sell_name[i].equals("最新价")) {

				b[i * 4 + 0] = QuoteFormatter.formatPlainNumber(zx_buy,
						decLen_buy);
				b[i * 4 + 1] = QuoteFormatter.formatPlainNumber(zx_sell,
						decLen_sell);
			} else if (buy_sell_name[i].equals("成交量")) {
				b[i * 4 + 0] = Functions.formatWithUnit(cjl_buy);
				b[i * 4 + 1] = Functions.formatWithUnit(cjl_sell);
			} else if (buy_sell_name[i].equals("涨跌")) {
				// A zero latest or previous-settlement value is treated as missing and shown as
				// "--". Example: zx_buy = 1250 and zjsj_buy = 1200 pass the difference 50 to the
				// formatter with decLen_buy.
				if (zx_buy == 0 || zjsj_buy == 0) {
					b[i * 4] = "--";
				} else {
					b[i * 4] = QuoteFormatter.formatPlainNumber(zx_buy
							- zjsj_buy, decLen_buy);
				}
				if (zx_sell == 0 || zjsj_sell == 0) {
					b[i * 4 + 1] = "--";
				} else {
					b[i * 4 + 1] = QuoteFormatter.formatPlainNumber(zx_sell
							- zjsj_sell, decLen_sell);
				}
			} else if (buy_sell_name[i].equals("涨跌幅%")) {
				// The raw latest and previous-settlement integers go straight to formatRatio, with
				// no zero check here, unlike the change row above.
				b[i * 4 + 0] = QuoteFormatter.formatRatio(zx_buy, zjsj_buy);
				b[i * 4 + 1] = QuoteFormatter.formatRatio(zx_sell, zjsj_sell);
			} else if (buy_sell_name[i].equals("买量")) {
				// Labels that have no source field in this class get "--" in both leg slots.
				b[i * 4 + 0] = "--";
				b[i * 4 + 1] = "--";
			} else if (buy_sell_name[i].equals("卖量")) {
				b[i * 4 + 0] = "--";
				b[i * 4 + 1] = "--";
			} else if (buy_sell_name[i].equals("持仓量")) {
				b[i * 4 + 0] = Functions.formatWithUnit(ccl_buy);
				b[i * 4 + 1] = Functions.formatWithUnit(ccl_sell);
			} else if (buy_sell_name[i].equals("现量")) {
				b[i * 4 + 0] = "--";
				b[i * 4 + 1] = "--";
			} else if (buy_sell_name[i].equals("隐波率")) {
				// Each indicator row is formatted with its own decimal count rather than the leg's
				// price decLen.
				b[i * 4 + 0] = QuoteFormatter.formatPlainNumber(yhbdl_buy,
						yhbdl_decLen_buy);
				b[i * 4 + 1] = QuoteFormatter.formatPlainNumber(yhbdl_sell,
						yhbdl_decLen_sell);
			} else if (buy_sell_name[i].equals("Delta")) {
				b[i * 4 + 0] = QuoteFormatter.formatPlainNumber(jgmgx_buy,
						jgmgx_decLen_buy);
				b[i * 4 + 1] = QuoteFormatter.formatPlainNumber(jgmgx_sell,
						jgmgx_decLen_sell);
			} else if (buy_sell_name[i].equals("Gamma")) {
				b[i * 4 + 0] = QuoteFormatter.formatPlainNumber(jgecmgx_buy,
						jgecmgx_decLen_buy);
				b[i * 4 + 1] = QuoteFormatter.formatPlainNumber(jgecmgx_sell,
						jgecmgx_decLen_sell);
			} else if (buy_sell_name[i].equals("Vega")) {
				b[i * 4 + 0] = QuoteFormatter.formatPlainNumber(bdlmgx_buy,
						bdlmgx_decLen_buy);
				b[i * 4 + 1] = QuoteFormatter.formatPlainNumber(bdlmgx_sell,
						bdlmgx_decLen_sell);
			} else if (buy_sell_name[i].equals("理论价")) {
				b[i * 4 + 0] = "--";
				b[i * 4 + 1] = "--";
			} else if (buy_sell_name[i].equals("时间价值")) {
				b[i * 4 + 0] = QuoteFormatter.formatPlainNumber(sjjz_buy,
						sjjz_decLen_buy);
				b[i * 4 + 1] = QuoteFormatter.formatPlainNumber(sjjz_sell,
						sjjz_decLen_sell);
			} else if (buy_sell_name[i].equals("更新时间")) {
				b[i * 4 + 0] = "--";
				b[i * 4 + 1] = "--";
			} else if (buy_sell_name[i].equals("昨结算")) {
				b[i * 4 + 0] = QuoteFormatter.formatPlainNumber(zjsj_buy,
						decLen_buy);
				b[i * 4 + 1] = QuoteFormatter.formatPlainNumber(zjsj_sell,
						decLen_sell);
			} else if (buy_sell_name[i].equals("最高价")) {
				b[i * 4 + 0] = QuoteFormatter.formatPlainNumber(zg_buy,
						decLen_buy);
				b[i * 4 + 1] = QuoteFormatter.formatPlainNumber(zg_sell,
						decLen_sell);
			} else if (buy_sell_name[i].equals("最低价")) {
				b[i * 4 + 0] = QuoteFormatter.formatPlainNumber(zd_buy,
						decLen_buy);
				b[i * 4 + 1] = QuoteFormatter.formatPlainNumber(zd_sell,
						decLen_sell);
			} else if (buy_sell_name[i].equals("涨停价")) {
				b[i * 4 + 0] = "--";
				b[i * 4 + 1] = "--";
			} else if (buy_sell_name[i].equals("跌停价")) {
				b[i * 4 + 0] = "--";
				b[i * 4 + 1] = "--";
			} else if (buy_sell_name[i].equals("昨持仓")) {
				b[i * 4 + 0] = "--";
				b[i * 4 + 1] = "--";
			} else {
				// Any label not matched above gets this placeholder text in both slots instead of
				// failing.
				b[i * 4 + 0] = "没有解析的字段";
				b[i * 4 + 1] = "没有解析的字段";
			}

		}

	}

	// 行权价
	public String getXqj() {
		// Both xqj and xqj_decLen stay 0 unless decode saw bit 20.
		return QuoteFormatter.formatPlainNumber(this.xqj, this.xqj_decLen);
	}

}
