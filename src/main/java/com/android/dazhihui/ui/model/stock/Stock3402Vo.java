/*
 * Holds one security's quote snapshot decoded from a binary packet and turns it into display
 * strings and colours per column. decode() reads a fixed header and then up to 35 optional field
 * groups, each gated by one bit of colMask, filling the public fields in stream order. getData()
 * walks a list of column titles and writes a formatted value and colour for each title into
 * caller-supplied parallel arrays, choosing daily, short-period or 30-day fields by filterType.
 * clean() restores defaults so an instance can be reused between decodes, and resetColor() adjusts
 * a colour array for the active look face.
 */
package com.android.dazhihui.ui.model.stock;

import android.text.TextUtils;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

/**
 * Fields are filled in place by decode() and read directly by callers; most prices are raw
 * integers whose decimal scale comes from decLen.
 */
public class Stock3402Vo {
	public boolean isLoanable;
	/**
	 * Number of price/count pairs read in group 28; it sizes both sellBuyPrice and sellbuyCount.
	 */
	private short recordCount;

	public String code;
	public String name;
	/**
	 * Decimal places for zx, zshou, kp, zg, zd, jsl and the other prices; getDouble divides by
	 * 10^decLen, so 1234 with decLen 2 becomes 12.34.
	 */
	public int decLen;
	/**
	 * Compared with 1, 40 and 41 in getData and passed to Functions.isFuturesType in decode.
	 */
	public int type;
	/**
	 * Previous close, the base for most change ratios and colours; for futures decode may
	 * overwrite it with zrjsl.
	 */
	public int zshou;
	public int kp;
	public int zx;
	public int zg;
	public int zd;
	/**
	 * cje, cjl and the fund-flow ints below are always passed through
	 * QuoteFormatter.decodeShiftedLong in getData before they are formatted or combined.
	 */
	public int cje;
	public int cfg;
	public int cjldw;
	public int cjl;
	public int np;
	public int xs;
	public int lb;
	public int hs;
	public int zsu;
	public int wb;
	public int ggsm;
	public int syl;
	public int sjl;
	public int mybuy;
	public int mysell;
	public int zf7;
	public int hs7;
	public int zf30;
	public int hs30;
	public int ddx;
	public int ddy;
	public int ddz;
	public int ddx60;
	public int ddy60;
	public int red10;
	public int redContinue;
	public int drzjlr;// 当日主力净流入
	public int drzjlc;// 当日主力净流出
	public int zjlr5;
	public int zjlc5;
	public int zjcje5;
	public int zjlr30;
	public int zjlc30;
	public int zjcje30;
	public int zrccl;
	public int zrjsl;
	public int ccl;// 持仓量
	public int jsl;
	public int jgmdsbuy;
	public int jgmdssell;
	public int jgchs;
	public int jgths;
	public int jgchl;
	public int jgthl;;
	public int tgbj;
	public int zqbj;
	public int bkzdjs_up;
	public int bkzdjs_down;
	public int bkzdjs_equal;
	/**
	 * Read as packed longs in group 19 and used as multipliers in the market-value columns.
	 */
	public long bksz_lt;
	public long bksz_all;
	public String up_cfg_code;
	public String up_cfg_name;
	public int up_cfg_decLen;
	public int up_cfg_zx;
	public int up_cfg_zf;
	public String down_cfg_code;
	public String down_cfg_name;
	public int down_cfg_decLen;
	public int down_cfg_zx;
	public int down_cfg_zf;
	/**
	 * -1 marks a value not yet received; getData shows '-' for any value of zero or below.
	 */
	public int kyr = -1; // 可用日期
	public int kqr = -1; // 可取日期
	public int sjzyts = -1; // 实际占用天数
	public int jqjj = -1;
	public int jqzs = -1;
	public int jqjjbp = -1;
	public int bgq; // 报告期
	public float zysr; // 主营收入
	public float zysrtb; // 主营收入同比
	public float jlr; // 净利润
	public float jlrtb; // 净利润同比
	public float mll; // 毛利率
	public float jzcsyl; // 净资产收益率
	public float ttmsyl; // TTM市盈率
	public float slbsy;
	public char zrfs; // 转让方式
	public char fcxx; // 分层信息
	public short zssl; // 做市数量
	public char zrzt;
	public char tpbj;
	/**
	 * Stays null until group 28 is decoded and is nulled again by clean().
	 */
	public int[] sellBuyPrice; // 买卖价
	public int[] sellbuyCount; // 买卖量
	public boolean isKStock; // 是否是K股
	public boolean isChuangYe; // 是否是创业板股票
	public boolean isChuangYeZhuCe;// 是否是创业板注册制股票
	public boolean isCDR; // 是否是CDR
	public boolean gdr; // 是否是GDR
	public boolean cybjj; // 创业板基金
	public char dealState; // 交易状态
	public char resumptionType; // 复牌类型
	public boolean isBJStock; //是否是北交所的股票
	/**
	 * -1 until group 31 supplies a byte.
	 */
	public int status = -1;
	/**
	 * Bit flags from group 29; the boolean flags are derived from this value in decode rather than
	 * read separately.
	 */
	public long stockExtendedStatus;
	public boolean isJiaoYiTuiShiFengXian;
	public int p_zs;
	public int p_zx;
	public long p_cjl;

	public long zjlr10; // 10日主力净流入
	public long zjlc10; // 10日主力净流出
	public long zjcje10; // 10日主力成交额
	public long zjlr20; // 20日主力净流入
	public long zjlc20; // 20日主力净流出
	public long zjcje20; // 20日主力成交额
	public long zjlr60; // 60日主力净流入
	public long zjlc60; // 60日主力净流出
	public long zjcje60; // 60日主力成交额
	public byte ddxRed5Days; // DDX飘红天数
	public byte ddxRed20Days; // DDX飘红天数
	public byte ddxRed30Days; // DDX飘红天数
	public byte ddxRed60Days; // DDX飘红天数

	public int ztCount; // 涨停家数
	public int hasRelate;
	public int isNew;

	public String tradeCode;
	public String tradeName;
	public long tradeCount;
	public long tradeRank;

	/**
	 * Sets the flags and the pre/after-hours fields explicitly; the -1 sentinels come from the
	 * field initialisers.
	 */
	public Stock3402Vo() {
		isLoanable = false;
		isKStock = false;
		isChuangYe = false; // 是否是创业板股票
		isChuangYeZhuCe = false;// 是否是创业板注册制股票
		isCDR = false;
		gdr = false;
		cybjj = false;
		isJiaoYiTuiShiFengXian = false;
		p_zs = 0;
		p_zx = 0;
		p_cjl = 0;
	}

	/**
	 * Decides whether decode reads an extra unsigned short cfg right after cje; this list has to
	 * match the stream layout, since one extra or missing read shifts every later field.
	 */
	public static boolean hasCfg(int marketID) {
		return marketID == 105 || marketID == 113 || marketID == 114 || marketID == 115 || marketID == 116 || marketID == 117 || marketID == 118 || marketID == 119
				|| marketID == 145;
	}

	/**
	 * Adjusts colours in place for columns 1 to n-1 by title, leaving column 0 untouched; color
	 * must be at least as long as title.
	 */
	public static void resetColor(String[] title, int[] color) {
		int cor1 = -16777216;// 黑
		int cor2 = -1;// 白
		int cor3 = -10066330;// 灰
		int cor4 = -256;// 黄
		int cor5 = -4144960;// DDX
		boolean yanseqiehuan;
		// True under the black look face; every branch below keys off this flag.
		if (AppConfig.getInstance().getLookFace() == LookFace.BLACK) {
			yanseqiehuan = true;
		} else {
			yanseqiehuan = false;
		}
		for (int i = 1; i < title.length; i++) {
			// toUpperCase lets a lowercase 'ddx' title match the DDX case; the Chinese titles are
			// unaffected.
			switch (title[i].toUpperCase()) {
				case "昨收":
				case "量比":
					// Resolves to white under the black face and to black otherwise.
					color[i] = (yanseqiehuan == false) ? yanseqiehuan ? cor4 : cor1 : cor2;
					break;
				case "DDX":
					// DDX gets the same colour under both faces.
					color[i] = yanseqiehuan ? cor5 : cor5;
					break;
				case "换手":
					color[i] = yanseqiehuan ? cor4 : cor3;
					break;

				// Other columns keep their colour, except that black and white are swapped to the
				// face's text colour, e.g. black becomes white on the black face.
				default:
					if (yanseqiehuan) {
						if (color[i] == cor1) {
							color[i] = cor2;
						}
					} else if (color[i] == cor2) {
						color[i] = cor1;
					}
					break;
			}
		}
	}

	/**
	 * Restores the fields listed here to their initial values, including the -1 sentinels and null
	 * arrays, so a reused instance shows no values from a previous record when the next decode
	 * skips a group.
	 */
	public void clean() {
		code = null;
		name = null;
		decLen = 0;
		type = 0;
		zshou = 0;
		kp = 0;
		zx = 0;
		zg = 0;
		zd = 0;
		cje = 0;
		cfg = 0;
		cjldw = 0;
		cjl = 0;
		np = 0;
		xs = 0;
		lb = 0;
		hs = 0;
		zsu = 0;
		wb = 0;
		ggsm = 0;
		syl = 0;
		sjl = 0;
		mybuy = 0;
		mysell = 0;
		zf7 = 0;
		hs7 = 0;
		zf30 = 0;
		hs30 = 0;
		ddx = 0;
		ddy = 0;
		ddz = 0;
		ddx60 = 0;
		ddy60 = 0;
		red10 = 0;
		redContinue = 0;
		drzjlr = 0;
		drzjlc = 0;
		zjlr5 = 0;
		zjlc5 = 0;
		zjcje5 = 0;
		zjlr30 = 0;
		zjlc30 = 0;
		zjcje30 = 0;
		zrccl = 0;
		zrjsl = 0;
		ccl = 0;
		jsl = 0;
		jgmdsbuy = 0;
		jgmdssell = 0;
		jgchs = 0;
		jgths = 0;
		jgchl = 0;
		jgthl = 0;
		isLoanable = false;
		tgbj = 0;
		zqbj = 0;
		bkzdjs_up = 0;
		bkzdjs_down = 0;
		bkzdjs_equal = 0;
		bksz_lt = 0L;
		bksz_all = 0L;
		up_cfg_code = null;
		up_cfg_name = null;
		up_cfg_decLen = 0;
		up_cfg_zx = 0;
		up_cfg_zf = 0;
		down_cfg_code = null;
		down_cfg_name = null;
		down_cfg_decLen = 0;
		down_cfg_zx = 0;
		down_cfg_zf = 0;
		kyr = -1;
		kqr = -1;
		sjzyts = -1;
		jqjj = -1;
		jqzs = -1;
		jqjjbp = -1;
		bgq = 0;
		zysr = 0f;
		zysrtb = 0f;
		jlr = 0f;
		jlrtb = 0f;
		mll = 0f;
		jzcsyl = 0f;
		ttmsyl = 0f;
		slbsy = 0f;
		zrfs = '\0';
		fcxx = '\0';
		zssl = 0;
		zrzt = '\0';
		tpbj = '\0';
		// Reset together with the two arrays it sizes.
		recordCount = 0;
		sellBuyPrice = null;
		sellbuyCount = null;
		stockExtendedStatus = 0L;
		isKStock = false;
		isChuangYe = false;
		isChuangYeZhuCe = false;
		isCDR = false;
		gdr = false;
		cybjj = false;
		isJiaoYiTuiShiFengXian = false;
		dealState = '\0';
		resumptionType = '\0';
		status = -1;
		p_zs = 0;
		p_zx = 0;
		p_zx = 0;
		p_cjl = 0L;
		zjlr10 = 0L;
		zjlc10 = 0L;
		zjcje10 = 0L;
		zjlr20 = 0L;
		zjlc20 = 0L;
		zjcje20 = 0L;
		zjlr60 = 0L;
		zjlc60 = 0L;
		zjcje60 = 0L;
		ddxRed5Days = 0;
		ddxRed20Days = 0;
		ddxRed30Days = 0;
		ddxRed60Days = 0;
	}

	/**
	 * Reads fields in the exact order the stream carries them: a header from code through cje, an
	 * optional cfg for markets accepted by hasCfg, then groups chosen by colMask bits 0 to 34 in
	 * ascending order. Any exception is caught and reported as false, with the fields already
	 * assigned left in place. Groups whose bit is clear leave their fields untouched, so callers
	 * reusing an instance should call clean() first.
	 */
	public boolean decode(PacketReader packetReader, int marketID,
						  long colMask) {
		try {
			code = packetReader.readString();
			name = packetReader.readString();
			decLen = packetReader.readByte();
			type = packetReader.readByte();
			zshou = packetReader.readInt();
			kp = packetReader.readInt();
			zx = packetReader.readInt();
			zg = packetReader.readInt();
			zd = packetReader.readInt();
			cje = packetReader.readInt();
			if (hasCfg(marketID)) {
				cfg = packetReader.readUnsignedShort();
			}
			// Bit n is tested by shifting right n places; the & 0x3f keeps the shift within 0..63
			// and does not change n here. Example: colMask 0b101 reads group 0 (cjldw, cjl) and
			// group 2 (xs) and skips np.
			if (((colMask >>> (0 & 0x3f)) & 1L) != 0) {
				cjldw = packetReader.readUnsignedShort();
				cjl = packetReader.readInt();
			}
			if (((colMask >>> (1 & 0x3f)) & 1L) != 0) {
				np = packetReader.readInt();
			}
			if (((colMask >>> (2 & 0x3f)) & 1L) != 0) {
				xs = packetReader.readInt();
			}
			if (((colMask >>> (3 & 0x3f)) & 1L) != 0) {
				lb = packetReader.readUnsignedShort();
			}
			if (((colMask >>> (4 & 0x3f)) & 1L) != 0) {
				hs = packetReader.readUnsignedShort();
			}
			if (((colMask >>> (5 & 0x3f)) & 1L) != 0) {
				zsu = packetReader.readSignedShort();
			}
			if (((colMask >>> (6 & 0x3f)) & 1L) != 0) {
				wb = packetReader.readSignedShort();
			}
			// Reset before the optional read so a record without bit 7 gets 0, which getData
			// treats as not 1 and colours the name orange.
			ggsm = 0;
			if (((colMask >>> (7 & 0x3f)) & 1L) != 0) {
				ggsm = packetReader.readByte();
			}
			if (((colMask >>> (8 & 0x3f)) & 1L) != 0) {
				syl = packetReader.readSignedInt();
				sjl = packetReader.readSignedInt();
			}
			if (((colMask >>> (9 & 0x3f)) & 1L) != 0) {
				// Sell is read before buy; swapping these lines would swap the two quotes.
				mysell = packetReader.readInt();
				mybuy = packetReader.readInt();
			}
			if (((colMask >>> (10 & 0x3f)) & 1L) != 0) {
				zf7 = packetReader.readSignedInt();
				hs7 = packetReader.readInt();
				zf30 = packetReader.readSignedInt();
				hs30 = packetReader.readInt();
			}
			if (((colMask >>> (11 & 0x3f)) & 1L) != 0) {
				ddx = packetReader.readSignedShort();
				ddy = packetReader.readSignedShort();
				ddz = packetReader.readSignedInt();
				ddx60 = packetReader.readSignedInt();
				ddy60 = packetReader.readSignedInt();
				red10 = packetReader.readByte();
				redContinue = packetReader.readByte();
			}
			if (((colMask >>> (12 & 0x3f)) & 1L) != 0) {
				drzjlr = packetReader.readInt();
				drzjlc = packetReader.readInt();
				zjlr5 = packetReader.readInt();
				zjlc5 = packetReader.readInt();
				zjcje5 = packetReader.readInt();
				zjlr30 = packetReader.readInt();
				zjlc30 = packetReader.readInt();
				zjcje30 = packetReader.readInt();
			}
			if (((colMask >>> (13 & 0x3f)) & 1L) != 0) {
				zrccl = packetReader.readInt();
				zrjsl = packetReader.readInt();
				ccl = packetReader.readInt();
				jsl = packetReader.readInt();
				// For futures a nonzero previous settlement replaces zshou, so every change and
				// colour in getData that uses zshou is measured against settlement; a zero
				// settlement keeps the header value.
				if (Functions.isFuturesType(type)) {
					if (zrjsl != 0) {
						zshou = zrjsl;
					}
				}
			}
			if (((colMask >>> (14 & 0x3f)) & 1L) != 0) {
				jgmdsbuy = packetReader.readUnsignedShort();
				jgmdssell = packetReader.readUnsignedShort();
				jgchs = packetReader.readUnsignedShort();
				jgths = packetReader.readUnsignedShort();
				jgchl = packetReader.readUnsignedShort();
				jgthl = packetReader.readUnsignedShort();
			}
			// Reset first so a record without bit 15 reports false; only the lowest bit of the
			// byte counts, so 0x03 gives true and 0x02 gives false.
			isLoanable = false;
			if (((colMask >>> (15 & 0x3f)) & 1L) != 0) {
				isLoanable = (packetReader.readByte() & 0x01) == 0x01;
			}
			if (((colMask >>> (16 & 0x3f)) & 1L) != 0) {
				tgbj = packetReader.readUnsignedShort();
			}
			if (((colMask >>> (17 & 0x3f)) & 1L) != 0) {
				zqbj = packetReader.readUnsignedShort();
			}
			if (((colMask >>> (18 & 0x3f)) & 1L) != 0) {
				bkzdjs_up = packetReader.readUnsignedShort();
				bkzdjs_down = packetReader.readUnsignedShort();
				bkzdjs_equal = packetReader.readUnsignedShort();
			}
			if (((colMask >>> (19 & 0x3f)) & 1L) != 0) {
				bksz_lt = packetReader.readPackedLong();
				bksz_all = packetReader.readPackedLong();
			}
			if (((colMask >>> (20 & 0x3f)) & 1L) != 0) {
				up_cfg_code = packetReader.readString();
				up_cfg_name = packetReader.readString();
				// Empty code or name becomes '--', so the 领涨股 column shows a placeholder rather
				// than an empty name when this group is present.
				if (TextUtils.isEmpty(up_cfg_code)) {
					up_cfg_code = "--";
				}
				if (TextUtils.isEmpty(up_cfg_name)) {
					up_cfg_name = "--";
				}
				up_cfg_decLen = packetReader.readByte();
				up_cfg_zx = packetReader.readInt();
				up_cfg_zf = packetReader.readInt();
			}
			if (((colMask >>> (21 & 0x3f)) & 1L) != 0) {
				down_cfg_code = packetReader.readString();
				down_cfg_name = packetReader.readString();
				if (TextUtils.isEmpty(down_cfg_code)) {
					down_cfg_code = "--";
				}
				if (TextUtils.isEmpty(down_cfg_name)) {
					down_cfg_name = "--";
				}
				down_cfg_decLen = packetReader.readByte();
				down_cfg_zx = packetReader.readInt();
				down_cfg_zf = packetReader.readInt();
			}
			if (((colMask >>> (22 & 0x3f)) & 1L) != 0) {
				kyr = packetReader.readInt();
				kqr = packetReader.readInt();
				sjzyts = packetReader.readUnsignedShort();
			}
			if (((colMask >>> (23 & 0x3f)) & 1L) != 0) {
				jqjj = packetReader.readInt();
				jqzs = packetReader.readInt();
				jqjjbp = packetReader.readInt();
			}
			// Five values are read and discarded to keep the reader aligned with the groups that
			// follow.
			if (((colMask >>> (24 & 0x3f)) & 1L) != 0) {
				packetReader.readInt();
				packetReader.readInt();
				packetReader.readInt();
				packetReader.readByte();
				packetReader.readInt();
			}
			if (((colMask >>> (25 & 0x3f)) & 1L) != 0) {
				bgq = packetReader.readInt();
				zysr = packetReader.readFloat();
				zysrtb = packetReader.readFloat();
				jlr = packetReader.readFloat();
				jlrtb = packetReader.readFloat();
				mll = packetReader.readFloat();
				jzcsyl = packetReader.readFloat();
				ttmsyl = packetReader.readFloat();
			}
			if (((colMask >>> (26 & 0x3f)) & 1L) != 0) {
				slbsy = packetReader.readFloat();
			}
			if (((colMask >>> (27 & 0x3f)) & 1L) != 0) {
				zrfs = (char) packetReader.readByte();
				fcxx = (char) packetReader.readByte();
				zssl = (short) packetReader.readUnsignedShort();
			}
			if (((colMask >>> (28 & 0x3f)) & 1L) != 0) {
				// The count is read as unsigned and sizes both arrays; each entry is a price
				// followed by its count, e.g. two records read p0, c0, p1, c1.
				recordCount = (short) packetReader.readUnsignedShort();
				sellBuyPrice = new int[recordCount];
				sellbuyCount = new int[recordCount];
				for (int i = 0; i < recordCount; i++) {
					sellBuyPrice[i] = packetReader.readInt();
					sellbuyCount[i] = packetReader.readInt();
				}
			}
			if (((colMask >>> (29 & 0x3f)) & 1L) != 0) {
				// The flags below change only when this group is present; isBJStock is true if
				// either of the two exchange tests passes.
				stockExtendedStatus = packetReader.readLong();
				isKStock = Functions
						.isKStock(stockExtendedStatus);
				isChuangYe = Functions
						.isChuangYe(stockExtendedStatus); // 是否是创业板股票
				isChuangYeZhuCe = Functions
						.isChuangYeZhuCe(stockExtendedStatus);// 是否是创业板注册制股票
				isCDR = Functions
						.isCDR(stockExtendedStatus);
				gdr = Functions
						.isGDR(stockExtendedStatus);
				cybjj = Functions.isCybjj(stockExtendedStatus);
				isJiaoYiTuiShiFengXian = Functions
						.isJiaoYiTuiShiFengXian(stockExtendedStatus);
				isBJStock = Functions
						.isBJStock(stockExtendedStatus) || Functions
						.isBJRelatedStock(stockExtendedStatus);
			}
			if (((colMask >>> (30 & 0x3f)) & 1L) != 0) {
				dealState = (char) packetReader.readByte();
				resumptionType = (char) packetReader.readByte();
			}
			if (((colMask >>> (31 & 0x3f)) & 1L) != 0) {
				// Status, pre/after-hours close and latest price, and their volume, all gated by
				// bit 31.
				status = packetReader.readByte();
				p_zs = packetReader.readInt();
				p_zx = packetReader.readInt();
				p_cjl = packetReader.readPackedLong();
			}
			if (((colMask >>> (32 & 0x3f)) & 1L) != 0) {
				// Stored in long fields, unlike the int fund-flow fields of group 12.
				zjlr10 = packetReader.readVarLong(); // 10日主力净流入
				zjlc10 = packetReader.readVarLong(); // 10日主力净流出
				zjcje10 = packetReader.readVarLong(); // 10日主力成交额
				zjlr20 = packetReader.readVarLong(); // 20日主力净流入
				zjlc20 = packetReader.readVarLong(); // 20日主力净流出
				zjcje20 = packetReader.readVarLong(); // 20日主力成交额
				zjlr60 = packetReader.readVarLong(); // 60日主力净流入
				zjlc60 = packetReader.readVarLong(); // 60日主力净流出
				zjcje60 = packetReader.readVarLong(); // 60日主力成交额
				ddxRed5Days = (byte) packetReader.readByte(); // DDX飘红天数
				ddxRed20Days = (byte) packetReader.readByte(); // DDX飘红天数
				ddxRed30Days = (byte) packetReader.readByte(); // DDX飘红天数
				ddxRed60Days = (byte) packetReader.readByte(); // DDX飘红天数
			}
			if (((colMask >>> (33 & 0x3f)) & 1L) != 0) {
				ztCount = packetReader.readUnsignedShort();
				hasRelate = packetReader.readByte();
				isNew = packetReader.readByte();
			}
			if (((colMask >>> (34 & 0x3f)) & 1L) != 0) {
				tradeCode = packetReader.readString();
				tradeName = packetReader.readString();
				tradeCount = packetReader.readUnsignedShort();
				tradeRank = packetReader.readUnsignedShort();
			}
			// Reached only when every selected group was read without an exception.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean getIsLoanable() {
		return isLoanable;
	}

	/**
	 * For types 40 and 41 the transfer-status and halt columns show '--'.
	 */
	private boolean isSanBanFaXingOrSanBanYaoYue() {
		return type == 40 || type == 41;
	}

	/**
	 * Fills data[i] and color[i] for each menuList[i]; both output arrays must be at least
	 * menuList.length long, and column 0 is always the name whatever its title. filterType 1
	 * switches period-sensitive columns to the zf7, hs7, zjlr5, zjlc5 and zjcje5 fields, 2
	 * switches them to the 30-day fields, and any other value keeps the daily ones.
	 */
	public void getData(String[] menuList, String[] data, int color[], int filterType) {
		int cor1 = -30720;// 橙
		int cor3 = -16711681;// 浅蓝
		int cor4 = -11753174;// 绿
		int cor7 = -256;// 黄
		int cor8 = -1;// 白
		int cor9 = -65536;// 红

		for (int i = 0; i < menuList.length; i++) {
            if (i == 0) {
				data[i] = name;
                // ggsm is 1 only when group 7 supplied it; otherwise the name is orange.
                if (ggsm == 1) {
                    color[i] = cor8;
                } else {
                    color[i] = cor1;
                }
            } else if (menuList[i].equals("细分类")) {
				data[i] = "--";
				color[i] = cor8;
			} else if (menuList[i].equals("最新")) {
				int val_t = zx;
				int zdf_t = zshou;
				// With no latest price but a previous close, the close is shown instead and the
				// colour compares it with itself. Example: zx 0 and zshou 1234 show 1234 at decLen
				// places, coloured as diffColor(1234, 1234).
				if (val_t == 0 && zdf_t != 0) {
					val_t = zdf_t;
				}
				data[i] = QuoteFormatter.formatPlainNumber(val_t, decLen);
				color[i] = QuoteFormatter
						.diffColor(val_t, zshou);
			} else if (menuList[i].equals("涨幅%") || menuList[i].equals("结算涨幅%")) {
				int valBase = zx;
				int zdf_t = zshou;
				// Period modes compare a stored change against a fixed base of 10000: zf7 523
				// gives formatRatio(10523, 10000), the same form as zx against zshou.
				if (filterType == 1) {
					valBase = zf7 + 10000;
					zdf_t = 10000;
				} else if (filterType == 2) {
					valBase = zf30 + 10000;
					zdf_t = 10000;
				}
				data[i] = " " + QuoteFormatter.formatRatio(valBase, zdf_t) + " ";
				color[i] = QuoteFormatter
						.diffColor(valBase, zdf_t);
			} else if (menuList[i].equals("涨跌")) {
				data[i] = QuoteFormatter.formatNonZeroDiff(zx, zshou, decLen);
				color[i] = QuoteFormatter
						.diffColor(zx, zshou);
				// A non-null deal-state text, built from dealState and resumptionType, replaces
				// the change and takes the colour diffColor gives for equal inputs.
				String dealStateStr = Functions.getDealStateText(dealState,
						resumptionType);
				if (dealStateStr != null) {
					data[i] = dealStateStr;
					color[i] = QuoteFormatter.diffColor(0, 0);
				}
			} else if (menuList[i].equals("昨收")) {
				data[i] = QuoteFormatter.formatPlainNumber(zshou, decLen);
				color[i] = cor8;
			} else if (menuList[i].equals("成交量")) {
				data[i] = Functions.formatVolume(
						QuoteFormatter.decodeShiftedLong(cjl));
				// K stocks replace the text with the K-stock formatter applied to the same decoded
				// volume.
				if (isKStock) {
					data[i] = Functions.formatKStockVolume(
							QuoteFormatter.decodeShiftedLong(cjl));
				}
				color[i] = cor7;

			} else if (menuList[i].equals("成交额") || menuList[i].equals("总额")) {
				int cje_t = cje;
				if (filterType == 1) {
					cje_t = zjcje5;
				} else if (filterType == 2) {
					cje_t = zjcje30;
				}
				// The decoded amount is multiplied by 10000 before formatting, so a decoded 5 is
				// passed as 50000.
				data[i] = Functions.formatVolume(
						QuoteFormatter.decodeShiftedLong(cje_t) * 10000L);
				color[i] = cor3;
			} else if (menuList[i].equals("最高")) {
				data[i] = QuoteFormatter.formatPlainNumber(zg, decLen);
				color[i] = QuoteFormatter.diffColor(
						zg, zshou);
			} else if (menuList[i].equals("最低")) {
				data[i] = QuoteFormatter.formatPlainNumber(zd, decLen);
				color[i] = QuoteFormatter.diffColor(
						zd, zshou);
			} else if (menuList[i].equals("振幅%")) {
				// Amplitude is the high-low range over the previous close.
				data[i] = QuoteFormatter.formatRateWithBase(zg - zd, zshou);
				color[i] = cor8;
			} else if (menuList[i].equals("涨速%")) {
				data[i] = QuoteFormatter.formatRateString(zsu,
						QuoteFormatter.formatPlainNumber(zx, decLen));
				// Adding 10000 to both sides makes diffColor compare zsu with zero: zsu -15 gives
				// 9985 against 10000.
				color[i] = QuoteFormatter.diffColor(zsu + 10000, 10000);
			} else if (menuList[i].equals("五分钟涨%")) {
				data[i] = QuoteFormatter.formatRateString(zsu,
						QuoteFormatter.formatPlainNumber(zx, decLen));
				color[i] = QuoteFormatter.diffColor(zsu + 10000, 10000);
			} else if (menuList[i].equals("7日涨幅%")) {
				data[i] = QuoteFormatter.formatRatio(zf7 + 10000, 10000);
			color[i] = QuoteFormatter.diffColor(zf7 + 10000,
					10000);
			} else if (menuList[i].equals("7日换手%")) {
				data[i] = QuoteFormatter.formatRatio(hs7 + 10000, 10000);
				color[i] = cor3;
			} else if (menuList[i].equals("30日涨幅%")) {
				data[i] = QuoteFormatter.formatRatio(zf30 + 10000, 10000);
			color[i] = QuoteFormatter.diffColor(zf30 + 10000,
					10000);
			} else if (menuList[i].equals("30日换手%")) {
				data[i] = QuoteFormatter.formatRatio(hs30 + 10000, 10000);
				color[i] = cor3;
			} else if (menuList[i].equals("五日涨幅%") || menuList[i].equals("5日涨幅%")) {
				data[i] = QuoteFormatter.formatRatio(zf7 + 10000, 10000);
			// Both titles read zf7, and the colour comes from its sign alone.
			color[i] = QuoteFormatter.signedColor(zf7);
			} else if (menuList[i].equals("量比")) {
				data[i] = QuoteFormatter.formatPlainNumber(lb, 2);
				color[i] = cor8;
			} else if (menuList[i].equals("委比%")) {
				// wb is divided by 100 before formatting with two decimals, e.g. 1234 becomes
				// 12.34.
				data[i] = QuoteFormatter.formatFloat(wb / 100f, 2);
				color[i] = QuoteFormatter.signedColor(wb);
			} else if (menuList[i].equals("换手%") || menuList[i].equals("换手") || menuList[i].equals("换手率")) {
				// The daily turnover is set first and replaced by the 7-day or 30-day value when
				// filterType is 1 or 2.
				data[i] = QuoteFormatter.formatRateOrDash(hs);
				color[i] = cor7;
				if (filterType == 1) {
					data[i] = QuoteFormatter.formatRatio(hs7 + 10000, 10000);
					color[i] = cor7;
				} else if (filterType == 2) {
					data[i] = QuoteFormatter.formatRatio(hs30 + 10000, 10000);
					color[i] = cor7;
				}
			} else if (menuList[i].equals("市盈") || menuList[i].equals("市盈率")) {
				data[i] = QuoteFormatter.formatRateOrDash(syl);
				color[i] = cor7;
			} else if (menuList[i].equals("市净") || menuList[i].equals("市净率")) {
				data[i] = QuoteFormatter.formatRateOrDash(sjl);
				color[i] = cor8;
			} else if (menuList[i].equals("代码")) {
				data[i] = code;
				color[i] = cor3;
			} else if (menuList[i].equals("当日ddx") || menuList[i].equalsIgnoreCase("DDX")) {
				data[i] = QuoteFormatter.formatPlainNumber(ddx, 3);
				color[i] = cor8;
			} else if (menuList[i].equals("当日ddy")) {
				data[i] = QuoteFormatter.formatPlainNumber(ddy, 3);
				color[i] = cor8;
			} else if (menuList[i].equals("当日ddz")) {
				data[i] = QuoteFormatter.formatPlainNumber(ddz, 3);
				color[i] = cor8;
			} else if (menuList[i].equals("60日ddx")) {
				data[i] = QuoteFormatter.formatPlainNumber(ddx60, 3);
				color[i] = cor8;
			} else if (menuList[i].equals("60日ddy")) {
				data[i] = QuoteFormatter.formatPlainNumber(ddy60, 3);
				color[i] = cor8;
			} else if (menuList[i].equals("10日飘红")) {
				data[i] = QuoteFormatter.formatPlainNumber(red10, 0);
				color[i] = cor8;
			} else if (menuList[i].equals("连续飘红")) {
				data[i] = QuoteFormatter.formatPlainNumber(redContinue, 0);
				color[i] = cor8;
			} else if (menuList[i].equals("净额") || menuList[i].equals("大资金净额") || menuList[i].equals("资金净额")) {
				// Net flow is decoded inflow minus decoded outflow; filterType picks the period
				// and the sign picks the colour.
				long zjlr_t = QuoteFormatter.decodeShiftedLong(drzjlr);
				long zjlc_t = QuoteFormatter.decodeShiftedLong(drzjlc);
				if (filterType == 1) {
					zjlr_t = QuoteFormatter.decodeShiftedLong(zjlr5);
					zjlc_t = QuoteFormatter.decodeShiftedLong(zjlc5);
				} else if (filterType == 2) {
					zjlr_t = QuoteFormatter.decodeShiftedLong(zjlr30);
					zjlc_t = QuoteFormatter.decodeShiftedLong(zjlc30);
				}
				data[i] = Functions.formatFundFlow(zjlr_t - zjlc_t);
				color[i] = QuoteFormatter.signedColorLong(zjlr_t - zjlc_t);
			} else if (menuList[i].equals("占成交额%")) {
				long zjlr_t = QuoteFormatter.decodeShiftedLong(drzjlr);
				long zjlc_t = QuoteFormatter.decodeShiftedLong(drzjlc);
				int cje_t = cje;
				if (filterType == 1) {
					zjlr_t = QuoteFormatter.decodeShiftedLong(zjlr5);
					zjlc_t = QuoteFormatter.decodeShiftedLong(zjlc5);
					cje_t = zjcje5;
				} else if (filterType == 2) {
					zjlr_t = QuoteFormatter.decodeShiftedLong(zjlr30);
					zjlc_t = QuoteFormatter.decodeShiftedLong(zjlc30);
					cje_t = zjcje30;
				}
				// Passes |net| + total over total, the same (x + base, base) form as formatRatio
				// above; e.g. net -200 and total 1000 become formatRatioLong(1200, 1000).
				data[i] = QuoteFormatter.formatRatioLong(
						Math.abs(zjlr_t - zjlc_t) + QuoteFormatter.decodeShiftedLong(cje_t),
						QuoteFormatter.decodeShiftedLong(cje_t));
				color[i] = QuoteFormatter
						.signedColorLong(zjlr_t - zjlc_t);
			} else if (menuList[i].equals("流入") || menuList[i].equals("大资金流入")) {
				int drzjlr_t = drzjlr;
				if (filterType == 1) {
					drzjlr_t = zjlr5;
				} else if (filterType == 2) {
					drzjlr_t = zjlr30;
				}
				data[i] = Functions.formatFundFlow(
						QuoteFormatter.decodeShiftedLong(drzjlr_t));
				color[i] = cor9;
			} else if (menuList[i].equals("流出") || menuList[i].equals("大资金流出")) {
				int drzjlc_t = drzjlc;
				if (filterType == 1) {
					drzjlc_t = zjlc5;
				} else if (filterType == 2) {
					drzjlc_t = zjlc30;
				}
				data[i] = Functions.formatFundFlow(
						QuoteFormatter.decodeShiftedLong(drzjlc_t));
				color[i] = cor4;
			} else if (menuList[i].equals("日增")) {
				// Daily position change is ccl - zrccl, coloured by comparing the two.
				data[i] = QuoteFormatter.formatDecimal(ccl - zrccl, 0);
				color[i] = QuoteFormatter.diffColor(
						ccl, zrccl);
			} else if (menuList[i].equals("总手")) {
				data[i] = Functions.formatTotalHands(
						QuoteFormatter.decodeShiftedLong(cjl));
				color[i] = cor7;
			} else if (menuList[i].equals("持仓") || menuList[i].equals("持仓量")) {
				data[i] = Functions.formatPosition(String.valueOf(ccl));
				color[i] = cor7;
			} else if (menuList[i].equals("结算") || menuList[i].equals("结算价")) {
				data[i] = QuoteFormatter.formatPlainNumber(jsl, decLen);
				color[i] = QuoteFormatter.diffColor(
						jsl, zrjsl);
			} else if (menuList[i].equals("昨结算")) {
				data[i] = QuoteFormatter.formatPlainNumber(zrjsl, decLen);
				color[i] = cor7;
			} else if (menuList[i].equals("买一") || menuList[i].equals("委买价")) {
				data[i] = QuoteFormatter.formatPlainNumber(mybuy, decLen);
				color[i] = cor7;
			} else if (menuList[i].equals("卖一") || menuList[i].equals("委卖价")) {
				data[i] = QuoteFormatter.formatPlainNumber(mysell, decLen);
				color[i] = cor7;
			} else if (menuList[i].equals("今开")) {
				data[i] = QuoteFormatter.formatPlainNumber(kp, decLen);
				color[i] = QuoteFormatter.diffColor(
						kp, zshou);
			} else if (menuList[i].equals("流通市值")) {
				// For type 1 the value is bksz_lt times cjldw (skipped for K stocks) times zx
				// scaled by getDouble; e.g. bksz_lt 1000, cjldw 100, zx 1234 and decLen 2 give
				// 1000 * 100 * 12.34 = 1234000. '--' is shown when bksz_all or zx is zero.
				if (type == 1) {
					if (bksz_all == 0)
						data[i] = "--";
					else if (zx == 0)
						data[i] = "--";
					else {
						if (isKStock)
							data[i] = Functions.formatMarketValue((long) (bksz_lt * getDouble(zx, decLen)));
						else
							data[i] = Functions.formatMarketValue((long) (bksz_lt * cjldw * getDouble(zx, decLen)));
					}
					color[i] = cor8;
				} else {
					// Other types show a value only for plate codes, scaling bksz_lt by 10000.
					if (Functions.isPlateCode(code)) {
						data[i] = Functions.formatMarketValue(bksz_lt * 10000);
						color[i] = cor8;
					} else {
						data[i] = "--";
						color[i] = cor8;
					}
				}
			} else if (menuList[i].equals("总市值")) {
				if (type == 1) {
					// Code type 15 builds the total from bksz_lt with cjldw; other type-1 codes
					// use bksz_all and drop cjldw for K stocks.
					if (Functions.getCodeType(code) == 15) {
						if (bksz_lt == 0)
							data[i] = "--";
						else if (zx == 0)
							data[i] = "--";
						else
							data[i] = Functions.formatMarketValue((long) (bksz_lt * cjldw * getDouble(zx, decLen)));
					} else {
						if (bksz_all == 0)
							data[i] = "--";
						else if (zx == 0)
							data[i] = "--";
						else {
							data[i] = "--";
							if (isKStock)
								data[i] = Functions.formatMarketValue((long) (bksz_all * getDouble(zx, decLen)));
							else
								data[i] = Functions.formatMarketValue((long) (bksz_all * cjldw * getDouble(zx, decLen)));
						}
					}
					color[i] = cor8;
				} else {
					if (Functions.isPlateCode(code)) {
						data[i] = Functions.formatMarketValue(bksz_all * 10000);
						color[i] = cor8;
					} else {
						data[i] = "--";
						color[i] = cor8;
					}
				}

			} else if (menuList[i].equals("涨跌家数")) {
				// Shown as up/equal/down, while 涨跌分布 below uses up-down-ztCount.
				data[i] = String.valueOf(bkzdjs_up) + "/" + String.valueOf(bkzdjs_equal) + "/" + String.valueOf(bkzdjs_down);
				color[i] = cor8;
			} else if (menuList[i].equals("涨跌分布")) {
				data[i] = String.valueOf(bkzdjs_up) + "-" + String.valueOf(bkzdjs_down) + "-" + String.valueOf(ztCount);
				color[i] = cor8;
			} else if (menuList[i].equals("领涨股")) {
				// Name, price and change are joined by '#' into one string.
				data[i] = up_cfg_name + "#"
						+ QuoteFormatter.formatPlainNumber(up_cfg_zx, up_cfg_decLen)
						+ "#"
						+ QuoteFormatter.formatPercentOrDash(up_cfg_zf);
				color[i] = cor8;
			} else if (menuList[i].equals("可用日")) {
				// Zero or the -1 default means no date and shows '-'.
				if (kyr <= 0) {
					data[i] = "-";
				} else {
					data[i] = kyr + "";
				}
				color[i] = cor8;
			} else if (menuList[i].equals("可取日")) {
				if (kqr <= 0) {
					data[i] = "-";
				} else {
					data[i] = kqr + "";
				}
				color[i] = cor8;
			} else if (menuList[i].equals("实际占用天数")) {
				if (sjzyts <= 0) {
					data[i] = "-";
				} else {
					data[i] = sjzyts + "";
				}
				color[i] = cor8;
			} else if (menuList[i].equals("报告期")) {
				// Zero or below shows '--'; otherwise the raw int is printed.
				if (bgq <= 0) {
					data[i] = "--";
				} else {
					data[i] = bgq + "";
				}
				color[i] = cor8;
			} else if (menuList[i].equals("TTM市盈率")) {
				// Rounds to two decimals: 12.3456 gives Math.round(1234.56) = 1235, divided by
				// 100f is 12.35.
				data[i] = (Math.round(ttmsyl * 100) / 100f) + "";
				color[i] = cor8;
			} else if (menuList[i].equals("主营收入")) {
				// Amounts are multiplied by 1000 and truncated to long before formatting.
				data[i] = Functions.formatMarketValue((long) (zysr * 1000));
				color[i] = cor8;
			} else if (menuList[i].equals("主营收入同比")) {
				data[i] = (Math.round(zysrtb * 100) / 100f) + "%";
				color[i] = cor8;
			} else if (menuList[i].equals("净利润")) {
				data[i] = Functions.formatMarketValue((long) (jlr * 1000));
				color[i] = cor8;
			} else if (menuList[i].equals("净利润同比")) {
				data[i] = (Math.round(jlrtb * 100) / 100f) + "%";
				color[i] = cor8;
			} else if (menuList[i].equals("毛利率")) {
				data[i] = (Math.round(mll * 100) / 100f) + "%";
				color[i] = cor8;
			} else if (menuList[i].equals("净资产收益率")) {
				data[i] = (Math.round(jzcsyl * 100) / 100f) + "%";
				color[i] = cor8;
			} else if (menuList[i].equals("转让方式") || menuList[i].equals("交易类型")) {
				data[i] = QuoteFormatter.formatTradeMode(zrfs);
				color[i] = cor8;
			} else if (menuList[i].equals("参考价") && sellBuyPrice != null) {
				data[i] = QuoteFormatter.formatMatchedValue(
						zrfs, sellBuyPrice[0], sellBuyPrice[5], decLen);
				color[i] = cor8;
			} else if (menuList[i].equals("匹配量") && sellBuyPrice != null && sellbuyCount != null) {
				data[i] = QuoteFormatter.formatMarketCategory(zrfs,
						sellBuyPrice[0], sellBuyPrice[5], sellbuyCount[0], sellbuyCount[5]);
				color[i] = cor8;
			} else if (menuList[i].equals("未匹配量") && sellBuyPrice != null && sellbuyCount != null) {
				data[i] = QuoteFormatter.formatMarketCategoryB(zrfs,
						sellBuyPrice[0], sellBuyPrice[5], sellbuyCount[1], sellbuyCount[6]);
				color[i] = cor8;
			} else if (menuList[i].equals("最优买") && sellBuyPrice != null) {
				data[i] = QuoteFormatter.formatCharCategoryAlt(zrfs,
						sellBuyPrice[0], sellBuyPrice[5], decLen, sellBuyPrice[7]);
				color[i] = cor8;
			} else if (menuList[i].equals("最优卖") && sellBuyPrice != null) {
				data[i] = QuoteFormatter.formatTradeType(zrfs,
						sellBuyPrice[0], sellBuyPrice[5], decLen, sellBuyPrice[2]);
				color[i] = cor8;
			} else if (menuList[i].equals("分层信息")) {
				data[i] = QuoteFormatter.formatLayerName(fcxx);
				color[i] = cor8;
			} else if (menuList[i].equals("做市数量")) {
				data[i] = "" + zssl;
				color[i] = cor8;
			} else if (menuList[i].equals("转让状态") || menuList[i].equals("交易状态")) {
				// Both status columns are formatted from zqbj.
				if (isSanBanFaXingOrSanBanYaoYue()) {
					data[i] = "--";
				} else {
					data[i] = QuoteFormatter.formatTradeStatus(zqbj);
				}
				color[i] = cor8;
			} else if (menuList[i].equals("停牌标记")) {
				if (isSanBanFaXingOrSanBanYaoYue()) {
					data[i] = "--";
				} else {
					data[i] = QuoteFormatter.formatListingStatus(zqbj);
				}
				color[i] = cor8;
			} else if (menuList[i].equals("盘前涨幅") || menuList[i].equals("盘后涨幅")) {
				// Pre- and after-hours columns compare p_zx with p_zs from group 31.
				data[i] = QuoteFormatter.formatRatio(p_zx,
						p_zs);
				color[i] = QuoteFormatter.diffColor(
						p_zx, p_zs);
			} else if (menuList[i].equals("盘前涨跌") || menuList[i].equals("盘后涨跌")) {
				data[i] = QuoteFormatter.formatNonZeroDiff(p_zx,
						p_zs, decLen);
				color[i] = QuoteFormatter.diffColor(
						p_zx, p_zs);
			} else if (menuList[i].equals("涨幅%")) {
				data[i] = QuoteFormatter.formatPercentOrDash(up_cfg_zf);
				color[i] = QuoteFormatter.signedColor(up_cfg_zf);
			} else if (menuList[i].equals("最新价")) {
				// Uses the leading-stock price and its own decLen, coloured by the sign of its
				// change.
				data[i] = QuoteFormatter.formatPlainNumber(up_cfg_zx, up_cfg_decLen);
				color[i] = QuoteFormatter.signedColor(up_cfg_zf);
			} else {
				// Titles with no branch get a fixed placeholder text and colour -1.
				data[i] = "没有解析的字段";
				color[i] = -1;
			}
		}
	}

	/**
	 * Change ratio of the latest price over the previous close, using the same formatter as the
	 * 涨幅% column.
	 */
	public String getCzfStr() {
		return QuoteFormatter.formatRatio(zx, zshou);
	}

	/**
	 * Converts a scaled integer to a double: 1234 with decLen 2 gives 12.34, a decLen of zero or
	 * less divides by 1, and num 0 returns 0 at once. The parameter shadows the decLen field, so
	 * callers pass the scale explicitly.
	 */
	public double getDouble(int num, int decLen) {
		if (num == 0)
			return 0;
		double dec = decLen <= 0 ? 1 : Math.pow(10, decLen);
		return num / dec;
	}
}
