package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;

/**
 * 股票的一些静态信息的封装类
 */
public class StockStatic {
	/** 股票代码 */
	public String code;
	/** 股票名称 */
	public String name;
	/**
	 * 0x70 [8] 一些数据的组合 data2939[0] 小数位数 -- [1] 的高四位 dm [1] DM+LEV1+LEV2+SYL1 -- [1]
	 * 的低四位 dm data2939[2] 昨收 data2939[3] 今开 data2939[4] 最高 data2939[5]
	 * 最低 data2939[6] 委买价 data2939[7] 委卖价
	 */
	public int data2939[];
	/** 委比 */
	public int rong;
	/** 最小单位 unit ＝1 时，表示 10 股 */
	public int unit;
	/** 5 档分笔数据 类型(买) */
	public int rankType;
	/** 股票状态 */
	public int stockStatus;
	/** A/H 股比价 */
	public int ratioAH;
	/** 对应 AH 股股票代码 */
	public String codeAH;
	/** 买入档委托笔数 */
	public short traderNumber;
	/** 档位成交数量[不能为 0] */
	public char transferType;
	/** 扩展的证券状态 */
	public long stockExtendedStatus;
	/** 延时 */
	public short delay;
	/** 状态(T=可交易) */
	public char state;

	/** 每股净资产 PBR= 股价/每股净资产 data2939_add [4] */
	public int meiGuJingZhiChan;
	/** 静态市盈率 [业绩预告里需要,以及行情页面里排行榜。期权,不用] data2939_add [4] */
	public int jingTaiMeiGuShouYi;
	/** 动态市盈率 data2939_add [4] */
	public int dongTaiMeiGuShouYi;
	/** ttm 市盈率 data2939_add [4] */
	public int ttmMeiGuShouYi;
	/** 股息 TTM data2939_add [4] */
	public int guXiTTM;
	/** 总市值 data2939_add [8] */
	public long zongShiZhi;
	/** 流通市值 data2939_add [8] */
	public long liuTongShiZhi;
	/** 换手率 (例如 原值是 0.53% ， 取出后为 53) data2939_add [4] */
	public int huiLv;
	//以下为沪深股通扩展字段
	/** 标记是否收到沪深股通属性数据*/
	public boolean receivedJSBAttr;
	/**沪深股通属性，0x00 普通股票，0x01 沪股通，0x02 深股通*/
	public byte JSBAttr;

	StockStatic() {
	}

	/**
	 * 解析 2939 数据
	 */
	public static StockStatic parse2939(PacketReader in) {
		// Fields are read in wire order, so every read below must stay in this exact sequence;
		// moving or dropping one shifts every later field.
		StockStatic data = new StockStatic();
		// 先解析前面部分
		data.code = in.readString();
		data.name = in.readString();

		// Eight slots: [0] and [1] are single bytes, [2] is an unsigned short, [3]..[7] are
		// four-byte ints.
		data.data2939 = new int[8];
		data.data2939[0] = in.readByte();
		data.data2939[1] = in.readByte();
		data.data2939[2] = in.readUnsignedShort();
		data.data2939[3] = in.readInt();
		data.data2939[4] = in.readInt();
		data.data2939[5] = in.readInt();
		data.data2939[6] = in.readInt();
		data.data2939[7] = in.readInt();

		data.rong = in.readByte();
		data.unit = in.readInt();
		data.rankType = in.readByte();
		data.stockStatus = in.readUnsignedShort();
		data.ratioAH = in.readInt();
		data.codeAH = in.readString();
		// An unsigned short above 32767 wraps negative when cast to short, e.g. 40000 becomes
		// -25536.
		data.traderNumber = (short) in.readUnsignedShort();
		data.transferType = (char) in.readByte();
		data.stockExtendedStatus = in.readLong();
		data.delay = (short) in.readUnsignedShort();
		data.state = (char) in.readByte();

		// The tail is split out so the same trailing block can be re-read into an existing
		// instance without re-parsing the head.
		data.parse2939EndPart(in);
		return data;
	}

	/**
	 * Resets the tail ratios and market values but leaves huiLv and the JSBAttr fields as they
	 * were.
	 */
	public void clean() {
		meiGuJingZhiChan = 0;
		jingTaiMeiGuShouYi = 0;
		dongTaiMeiGuShouYi = 0;
		ttmMeiGuShouYi = 0;
		guXiTTM = 0;
		zongShiZhi = 0;
		liuTongShiZhi = 0;
	}

	public void parse2939EndPart(PacketReader in) {
		meiGuJingZhiChan = in.readInt();
		
		jingTaiMeiGuShouYi = in.readInt();
		dongTaiMeiGuShouYi = in.readInt();
		ttmMeiGuShouYi = in.readInt();
		
		guXiTTM = in.readInt();
		// The two market values use the packed long encoding, not a fixed eight-byte read.
		zongShiZhi = in.readPackedLong();
		liuTongShiZhi = in.readPackedLong();
		huiLv = in.readInt();
		
		//以下为沪深股通扩展字段
		if (in.available() > 0){
			// 沪深股通属性
			try{
				JSBAttr = (byte)in.readByte();
				receivedJSBAttr = true;
			} catch (Exception e){
				e.printStackTrace();
				JSBAttr = 0;
				receivedJSBAttr = false;
			}
		} else {
			receivedJSBAttr = false;
		}
	}
}
