/*
 * Decodes one trade detail record: key, deal type, time, price and volume come first, then
 * optional groups chosen by bits of property, read in bit order. Bit 0 adds the rate; bit 1 adds
 * period, settlement, order type and direction; bit 2 adds session code, bidding deal type and
 * limit price. Fields of an absent group keep Java defaults.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.network.protocol.PacketReader;

/** 债券成交明细 */
public class BondDealItem {
  private static final int BIT = 0x1;

  public int key;
  /** 交易类型 */
  public byte dealType;
  /** 时间 */
  public int time;
  /** 成交价格 */
  public long price;
  /** 成交量 */
  public long volume;
  /** 收益率 */
  public int rate;
  public long period;
  public int settlement;
  public byte orderType;
  /** 方向 */
  public byte direction;
  /** 价格小数位 */
  public int priceDecimal;
  /** 数据属性 */
  private short property;
  public String sessionCode;
  public int biddingDealType;
  public long limitPrice;

  public static BondDealItem parseBondDealItem(PacketReader reader, short property) {
    BondDealItem item = new BondDealItem();
    // The mask is kept on the item so it records which optional groups were read.
    item.property = property;
    item.key = reader.readInt();
    item.dealType = (byte) reader.readByte();
    item.time = reader.readInt();
    // Price and volume are unsigned 32-bit values widened to long so they stay non-negative.
    item.price = reader.readUnsignedInt();
    item.volume = reader.readUnsignedInt();
    // Groups must be tested in this order because they follow each other on the wire with no
    // length prefix.
    if ((property & BIT) != 0) {
      item.rate = reader.readInt();
    }
    if (((property >> 1) & BIT) != 0) {
      item.period = reader.readUnsignedInt();
      item.settlement = reader.readInt();
      item.orderType = (byte) reader.readByte();
      item.direction = (byte) reader.readByte();
    }
    if (((property >> 2) & BIT) != 0) {
      item.sessionCode = reader.readString();
      item.biddingDealType = reader.readInt();
      item.limitPrice = reader.readUnsignedInt();
    }
    return item;
  }

  @Override
  public String toString() {
    return "BondDealItem{"
        + "key="
        + key
        + ", dealType="
        + dealType
        + ", time="
        + time
        + ", price="
        + price
        + ", volume="
        + volume
        + ", rate="
        + rate
        + ", period="
        + period
        + ", settlement="
        + settlement
        + ", orderType="
        + orderType
        + ", direction="
        + direction
        + '}';
  }
}
