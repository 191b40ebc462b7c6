/*
 * Parses an issuer's bond list response of type 3364: issuer code, rate decimals, a property mask,
 * total and count, then count detail items read with that mask and given the packet's rate
 * decimals. Returns null when ResponseUtil supplies no reader and logs a summary otherwise.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.util.ResponseUtil;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/** 发行人债券列表 */
public class Bond3364 {
  public int publisherCode;
  public byte rateDecimal;
  public long property;
  public int total;
  public int count;
  /**
   * Always non-null after parse3364; it is empty when count is zero or negative, because the loop
   * then never runs.
   */
  public List<BondDetailItem> list;

  public static Bond3364 parse3364(ResponsePacket response) {
    PacketReader reader = ResponseUtil.getReader(response, 3364);
    if (reader == null) {
      return null;
    }
    Bond3364 bond3364 = new Bond3364();
    bond3364.publisherCode = reader.readInt();
    bond3364.rateDecimal = (byte) reader.readByte();
    bond3364.property = reader.readLong();
    bond3364.total = reader.readInt();
    bond3364.count = reader.readInt();
    bond3364.list = new ArrayList<>();
    // Each item continues reading where the previous one stopped in the same reader, so items must
    // be consumed in order.
    for (int i = 0; i < bond3364.count; i++) {
      BondDetailItem item = BondDetailItem.parseBondItem(reader, bond3364.property);
      item.rateDecimal = bond3364.rateDecimal;
      bond3364.list.add(item);
    }
    Functions.log("BondResponse", "parse3364:" + bond3364.toString());
    return bond3364;
  }

  @Override
  public String toString() {
    return "Bond3364{"
        + "publisherCode="
        + publisherCode
        + ", rateDecimal="
        + rateDecimal
        + ", property="
        + property
        + ", total="
        + total
        + ", count="
        + count
        + ", list size="
        + (list != null ? list.size() : 0)
        + '}';
  }
}
