/*
 * Decodes one quote entry from a PacketReader into public fields that callers read directly. A
 * fixed header is always read first: key, type, time, then buy and sell price and volume. Up to
 * three optional groups follow in a fixed order, each read only when its bit in property is set:
 * bit 0 holds the yield rates, bit 1 the delegate details for both sides, and bit 2 the revoke and
 * deal volumes. Fields of groups that are not read keep their Java defaults, 0 or null.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.network.protocol.PacketReader;

/**
 * 报价每一项行情数据
 */

public class BondQuoteItem {

	/**
	 * Bit positions within property for the optional groups; the yield-rate group uses position 0,
	 * written as a literal shift in the parser.
	 */
	private static final int SHIFT_DELEGATE = 1;
	private static final int SHIFT_DEAL_REVOKE = 2;
	/**
	 * Mask that keeps only the lowest bit after property has been shifted.
	 */
	private static final int BIT = 1;

	public int priceDecimal;		//全局最新价小数位数
	/**
	 * Flag word supplied by the caller; it alone decides which optional groups are read from the
	 * packet.
	 */
	private short property;			//可选字段标志位
	public int key; 				//申报key值
	public byte declareType;	 	//申报类型
	public int declareTime; 		//申报时间
	public long buyPrice;			//买入价格
	public long buyVolume;			//买入数量
	public long sellPrice;		 	//卖出价格
	public long sellVolume; 		//卖出数量
	public int buyYieldRate; 		//收益率
	public int sellYieldRate;

	/**delegate--委托*/
	public long buyTime; 				//买委托时间
	public long buySettlementPeriod; 	//买结算周期
	public int buySettlementType; 		//买结算方式
	public String buyDeclareMessageId; //买申报编码
	public String buyDealerCode;     //买交易商代码
	public String buyDealSubjectType;  //买标的类型
	public String buySubjectCode;   //买标的代码
	public String buyCustomerServiceName;//买客服名称
	public String buyTraderCode;  	 //买交易员

	public long sellTime; 				//卖委托时间
	public long sellSettlementPeriod; 	//卖结算周期
	public int sellSettlementType; 		//卖结算方式
	public String sellDeclareMessageId; //卖申报编码
	public String sellDealerCode;     //卖交易商代码
	public String sellDealSubjectType;  //卖标的类型
	public String sellSubjectCode;   //卖标的代码
	public String sellCustomerServiceName;//卖客服名称
	public String sellTraderCode;  	 //卖交易员

	/**dealRevoke--撤销 成交*/ 
	public long buyRevokeVolume; 	//买入撤单数量
	public long buyDealVolume;		//买入成交数量
	public long sellRevokeVolume;		 	//卖出撤单数量
	public long sellDealVolume;

	/**
	 * Reads fields in exactly the order they sit on the wire, so reordering any read, or passing a
	 * property that does not match the packet, misaligns every later read from reader. For
	 * example, property 5 (binary 101) reads the header, then the yield rates, then the revoke and
	 * deal volumes, and skips the delegate group.
	 */
	public static BondQuoteItem parseBondDeclareItem(PacketReader reader, short property) {
		BondQuoteItem bondDeclareItem = new BondQuoteItem();
		bondDeclareItem.property = property;
		bondDeclareItem.key = reader.readInt();
		bondDeclareItem.declareType = (byte) reader.readByte();
		bondDeclareItem.declareTime = reader.readInt();
		bondDeclareItem.buyPrice = reader.readUnsignedInt();
		bondDeclareItem.buyVolume = reader.readUnsignedInt();
		bondDeclareItem.sellPrice = reader.readUnsignedInt();
		bondDeclareItem.sellVolume = reader.readUnsignedInt();
		// Bit 0: the buy yield rate comes before the sell yield rate.
		if (((property >> 0) & BIT) != 0) {
			bondDeclareItem.buyYieldRate = reader.readInt();
			bondDeclareItem.sellYieldRate = reader.readInt();
		}
		// Bit 1: all nine buy-side delegate fields come before the nine sell-side fields, in the
		// same order on each side.
		if (((property >> SHIFT_DELEGATE) & BIT) != 0) {
			bondDeclareItem.buyTime = reader.readUnsignedInt();
			bondDeclareItem.buySettlementPeriod = reader.readUnsignedInt();
			bondDeclareItem.buySettlementType = reader.readInt();
			bondDeclareItem.buyDeclareMessageId = reader.readString();
			bondDeclareItem.buyDealerCode = reader.readString();
			bondDeclareItem.buyDealSubjectType = reader.readString();
			bondDeclareItem.buySubjectCode = reader.readString();
			bondDeclareItem.buyCustomerServiceName = reader.readString();
			bondDeclareItem.buyTraderCode = reader.readString();

			bondDeclareItem.sellTime = reader.readUnsignedInt();
			bondDeclareItem.sellSettlementPeriod = reader.readUnsignedInt();
			bondDeclareItem.sellSettlementType = reader.readInt();
			bondDeclareItem.sellDeclareMessageId = reader.readString();
			bondDeclareItem.sellDealerCode = reader.readString();
			bondDeclareItem.sellDealSubjectType = reader.readString();
			bondDeclareItem.sellSubjectCode = reader.readString();
			bondDeclareItem.sellCustomerServiceName = reader.readString();
			bondDeclareItem.sellTraderCode = reader.readString();
		}
		// Bit 2: the buy revoke and deal volumes come first, then the matching sell pair.
		if (((property >> SHIFT_DEAL_REVOKE) & BIT) != 0) {
			bondDeclareItem.buyRevokeVolume = reader.readUnsignedInt();
			bondDeclareItem.buyDealVolume = reader.readUnsignedInt();

			bondDeclareItem.sellRevokeVolume = reader.readUnsignedInt();
			bondDeclareItem.sellDealVolume = reader.readUnsignedInt();
		}
		// priceDecimal is not read here, so it stays 0 unless a caller sets it.
		return bondDeclareItem;
	}

	@Override
	public String toString() {
		// Lists every field, including optional ones that were not read; those show 0 or null.
		return "BondQuoteItem{" +
				"priceDecimal=" + priceDecimal +
				", property=" + property +
				", key=" + key +
				", declareType=" + declareType +
				", declareTime=" + declareTime +
				", buyPrice=" + buyPrice +
				", buyVolume=" + buyVolume +
				", sellPrice=" + sellPrice +
				", sellVolume=" + sellVolume +
				", buyYieldRate=" + buyYieldRate +
				", sellYieldRate=" + sellYieldRate +
				", buyTime=" + buyTime +
				", buySettlementPeriod=" + buySettlementPeriod +
				", buySettlementType=" + buySettlementType +
				", buyDeclareMessageId='" + buyDeclareMessageId + '\'' +
				", buyDealerCode='" + buyDealerCode + '\'' +
				", buyDealSubjectType=" + buyDealSubjectType +
				", buySubjectCode='" + buySubjectCode + '\'' +
				", buyCustomerServiceName='" + buyCustomerServiceName + '\'' +
				", buyTraderCode='" + buyTraderCode + '\'' +
				", sellTime=" + sellTime +
				", sellSettlementPeriod=" + sellSettlementPeriod +
				", sellSettlementType=" + sellSettlementType +
				", sellDeclareMessageId='" + sellDeclareMessageId + '\'' +
				", sellDealerCode='" + sellDealerCode + '\'' +
				", sellDealSubjectType=" + sellDealSubjectType +
				", sellSubjectCode='" + sellSubjectCode + '\'' +
				", sellCustomerServiceName='" + sellCustomerServiceName + '\'' +
				", sellTraderCode='" + sellTraderCode + '\'' +
				", buyRevokeVolume=" + buyRevokeVolume +
				", buyDealVolume=" + buyDealVolume +
				", sellRevokeVolume=" + sellRevokeVolume +
				", sellDealVolume=" + sellDealVolume +
				'}';
	}
}
