/*
 * Decodes a bond list straight from the payload bytes: list type, rate decimals, a property mask,
 * total and count, then count items each parsed with that mask and given the list's rate decimals.
 * Returns null when the payload or its data is missing or empty.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponsePacket;

import java.util.ArrayList;
import java.util.List;

/** 债券列表 */
public class Bond3359 {

  /** 列表类型 */
  public byte listType;
  /** 收益率小数位 */
  public byte rateDecimal;
  /** 属性 */
  public long property;
  /** 总数量 */
  public int total;
  public int count;
  public List<BondDetailItem> items = new ArrayList<>();

  public static Bond3359 parse3359(ResponsePacket response) {
    ResponsePacket.Payload payload = response.getPayload();
    if (payload != null && payload.data != null && payload.data.length != 0) {
      PacketReader reader = new PacketReader(payload.data);
      Bond3359 bondList = new Bond3359();
      bondList.listType = (byte) reader.readByte();
      bondList.rateDecimal = (byte) reader.readByte();
      bondList.property = reader.readLong();
      bondList.total = reader.readInt();
      bondList.count = reader.readInt();
      BondDetailItem item;
      bondList.items.clear();
      if (bondList.count > 0) {
        for (int i = 0; i < bondList.count; i++) {
          // The shared property mask is passed to every item, so all items in one list are read
          // with the same layout.
          item = BondDetailItem.parseBondItem(reader, bondList.property);
          item.rateDecimal = bondList.rateDecimal;
          bondList.items.add(item);
        }
      }

      return bondList;
    }
    return null;
  }
}
