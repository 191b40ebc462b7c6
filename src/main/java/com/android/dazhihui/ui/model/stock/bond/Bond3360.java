/*
 * Parses a single bond detail response of type 3360 from the reader ResponseUtil supplies: price
 * and rate decimals, a property mask, then one BondDetailItem read with that mask. Returns null
 * when no reader is available and logs the parsed result otherwise.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.util.ResponseUtil;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.util.Functions;

/** 债券详情 */
public class Bond3360 {

  /** 价格小数 */
  public byte priceDecimal;
  /** 收益小数 */
  public byte rateDecimal;
  /** 属性 */
  public long property;
  public BondDetailItem item;

  public static Bond3360 parse3360(ResponsePacket response) {
    PacketReader reader = ResponseUtil.getReader(response, 3360);
    if (reader == null) {
      return null;
    }
    Bond3360 bond3360 = new Bond3360();
    bond3360.priceDecimal = (byte) reader.readByte();
    bond3360.rateDecimal = (byte) reader.readByte();
    bond3360.property = reader.readLong();
    bond3360.item = BondDetailItem.parseBondItem(reader, bond3360.property);
    // The item gets the packet's rate decimals, while priceDecimal is kept only on this object.
    bond3360.item.rateDecimal = bond3360.rateDecimal;
    Functions.log("BondResponse", "parse3360:" + bond3360.toString());
    return bond3360;
  }

  @Override
  public String toString() {
    return "Bond3360{"
        + "priceDecimal="
        + priceDecimal
        + ", rateDecimal="
        + rateDecimal
        + ", property="
        + property
        + ", item="
        + item
        + '}';
  }
}
