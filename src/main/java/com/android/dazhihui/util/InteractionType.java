/*
 * Lists interaction kinds, each with a byte code, a separate priority number and a one-character
 * label; symbolOf searches by code, fromCode by priority, and both fall back to ALL.
 */
package com.android.dazhihui.util;

public enum InteractionType {
	ALL(0, 0, ""),
	MATCH(1, 1, "匹"),//撮合交易
	CLICK(2 ,3, "点"),//点价
	ASK(3, 4, "询"),//询价
	CONSULT(4, 2, "协"),//协商交易
	BIDDING(5, 5, "竞"),//竞价
	INTENTION(6, 6, "意");//意向
	/** 请求里写的交易方式。 */
	public final byte value;
	public final byte priority;
	public final String symbol;

	InteractionType(int code, int priority, String symbol) {
		this.value = (byte) code;
		this.priority = (byte) priority;
		this.symbol = symbol;
	}

	/** c 是应答里的交易方式（value）；fromCode 按的是 priority（筛选页签的类型）。 */
	public static String symbolOf(byte c) {
		for (InteractionType type : values()) {
			if (type.value == c) {
				return type.symbol;
			}
		}
		return ALL.symbol;
	}

	/**
	 * Matches on priority, so 2 gives CONSULT and 3 gives CLICK even though their codes are 4 and
	 * 2.
	 */
	public static InteractionType fromCode(int code) {
		switch (code) {
			case 1:
				return MATCH;
			case 2:
				return CONSULT;
			case 3:
				return CLICK;
			case 4:
				return ASK;
			case 5:
				return BIDDING;
			case 6:
				return INTENTION;
			default:
				return ALL;
		}
	}
}
