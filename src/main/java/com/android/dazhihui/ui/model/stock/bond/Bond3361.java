/*
 * Parses the bond filter options response: a 64-bit type mask whose bits 0 to 7 each announce one
 * category section, packed back to back in ascending bit order. Each section is an unsigned 16-bit
 * count followed by count pairs of id and string; industry and region use 16-bit ids, and the
 * other six categories use one-byte ids. Every present category adds two entries, a header
 * carrying the Chinese label and a content entry whose child list holds the options, so
 * bondFilterItems ends up with two entries per set bit.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.util.ResponseUtil;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponsePacket;

import java.util.ArrayList;
import java.util.List;

/** 债券筛选条件 */
public class Bond3361 {

  private static final String TAG = "Bond3361" + "==>";
  /**
   * Mask for the lowest bit; each section shifts type right by its own index before testing.
   */
  private static final int BIT = 0x01;

  /**
   * Bit n set means section n follows in the body; unset sections take no bytes.
   */
  public long type;
  public List<BondFilterItem> bondFilterItems = new ArrayList<>();

  public static Bond3361 parse3361(ResponsePacket response) {
    PacketReader reader = ResponseUtil.getReader(response, 3361);
    if (reader == null) {
      return null;
    }
    Bond3361 bond3361 = new Bond3361();
    // Sections carry no length prefix, so they must be read strictly in bit order.
    bond3361.type = reader.readLong();
    int i; // 循环参数
    // 行业
    if ((bond3361.type & BIT) != 0) {
      // 数目
      short count = (short) reader.readUnsignedShort();
      // Header entry; INDUSTRY_TYPE and TYPE_TITLE both equal 0, so this gets the title item type.
      BondFilterItem bondItem0 =
          new BondFilterItem(BondFilterItem.INDUSTRY_TYPE, "行业");
      // 具体条件
      // 第二类布局
      BondFilterItem bondItem1 = new BondFilterItem(BondFilterItem.TYPE_CONTENT, "");
      List<BondFilterItem> bondFilterItemList = new ArrayList<>();
      for (i = 0; i < count; i++) {
        // Arguments are evaluated left to right, so the id is read before the string, matching
        // wire order.
        BondFilterItem item =
            new BondFilterItem(
                reader.readUnsignedShort(),
                reader.readString(),
                BondFilterItem.TYPE_CONTENT,
                BondFilterItem.INDUSTRY_TYPE);
        bondFilterItemList.add(item);
      }
      bondItem1.setItemList(bondFilterItemList);
      // The header is added before its content, so the flat list alternates title and options.
      bond3361.bondFilterItems.add(bondItem0);
      bond3361.bondFilterItems.add(bondItem1);
    }
    // 地区
    if (((bond3361.type >> 1) & BIT) != 0) {
      // 数目
      int count = reader.readUnsignedShort();
      // 布局
      BondFilterItem bondItem0 =
          new BondFilterItem(BondFilterItem.INDUSTRY_TYPE, "地区");
      // 具体条件
      // 第二类布局
      BondFilterItem bondItem1 = new BondFilterItem(BondFilterItem.TYPE_CONTENT, "");
      List<BondFilterItem> bondFilterItemList = new ArrayList<>();
      for (i = 0; i < count; i++) {
        BondFilterItem item =
            new BondFilterItem(
                reader.readUnsignedShort(),
                reader.readString(),
                BondFilterItem.TYPE_CONTENT,
                BondFilterItem.CITY_TYPE);
        bondFilterItemList.add(item);
      }
      bondItem1.setItemList(bondFilterItemList);
      bond3361.bondFilterItems.add(bondItem0);
      bond3361.bondFilterItems.add(bondItem1);
    }
    // 企业性质
    if (((bond3361.type >> 2) & BIT) != 0) {
      // 数目
      int count = reader.readUnsignedShort();
      // 布局
      BondFilterItem bondItem0 =
          new BondFilterItem(BondFilterItem.INDUSTRY_TYPE, "企业性质");
      // 具体条件
      // 第二类布局
      BondFilterItem bondItem1 = new BondFilterItem(BondFilterItem.TYPE_CONTENT, "");
      List<BondFilterItem> bondFilterItemList = new ArrayList<>();
      for (i = 0; i < count; i++) {
        BondFilterItem item =
            new BondFilterItem(
                reader.readByte(),
                reader.readString(),
                BondFilterItem.TYPE_CONTENT,
                BondFilterItem.ENTERPRISE_TYPE);
        bondFilterItemList.add(item);
      }
      bondItem1.setItemList(bondFilterItemList);
      bond3361.bondFilterItems.add(bondItem0);
      bond3361.bondFilterItems.add(bondItem1);
    }
    // 债券类型
    if (((bond3361.type >> 3) & BIT) != 0) {
      // 数目
      int count = reader.readUnsignedShort();
      // 布局
      BondFilterItem bondItem0 =
          new BondFilterItem(BondFilterItem.INDUSTRY_TYPE, "债券类型");
      // 具体条件
      // 第二类布局
      BondFilterItem bondItem1 = new BondFilterItem(BondFilterItem.TYPE_CONTENT, "");
      List<BondFilterItem> bondFilterItemList = new ArrayList<>();
      for (i = 0; i < count; i++) {
        BondFilterItem item =
            new BondFilterItem(
                reader.readByte(),
                reader.readString(),
                BondFilterItem.TYPE_CONTENT,
                BondFilterItem.BOND_TYPE);
        bondFilterItemList.add(item);
      }
      bondItem1.setItemList(bondFilterItemList);
      bond3361.bondFilterItems.add(bondItem0);
      bond3361.bondFilterItems.add(bondItem1);
    }
    // 剩余期限
    if (((bond3361.type >> 4) & BIT) != 0) {
      // 数目
      int count = reader.readUnsignedShort();
      // 布局
      BondFilterItem bondItem0 =
          new BondFilterItem(BondFilterItem.INDUSTRY_TYPE, "剩余期限");
      // 具体条件
      // 第二类布局
      BondFilterItem bondItem1 = new BondFilterItem(BondFilterItem.TYPE_CONTENT, "");
      List<BondFilterItem> bondFilterItemList = new ArrayList<>();
      for (i = 0; i < count; i++) {
        BondFilterItem item =
            new BondFilterItem(
                reader.readByte(),
                reader.readString(),
                BondFilterItem.TYPE_CONTENT,
                BondFilterItem.SURPLUSVALUE_TYPE);
        bondFilterItemList.add(item);
      }
      bondItem1.setItemList(bondFilterItemList);
      bond3361.bondFilterItems.add(bondItem0);
      bond3361.bondFilterItems.add(bondItem1);
    }
    // 主体评级
    if (((bond3361.type >> 5) & BIT) != 0) {
      // 数目
      int count = reader.readUnsignedShort();
      // 布局
      BondFilterItem bondItem0 =
          new BondFilterItem(BondFilterItem.INDUSTRY_TYPE, "主体评级");
      // 具体条件
      // 第二类布局
      BondFilterItem bondItem1 = new BondFilterItem(BondFilterItem.TYPE_CONTENT, "");
      List<BondFilterItem> bondFilterItemList = new ArrayList<>();
      for (i = 0; i < count; i++) {
        BondFilterItem item =
            new BondFilterItem(
                reader.readByte(),
                reader.readString(),
                BondFilterItem.TYPE_CONTENT,
                BondFilterItem.LEVEL_TYPE);
        bondFilterItemList.add(item);
      }
      bondItem1.setItemList(bondFilterItemList);
      bond3361.bondFilterItems.add(bondItem0);
      bond3361.bondFilterItems.add(bondItem1);
    }
    // 债项评级
    if (((bond3361.type >> 6) & BIT) != 0) {
      // 数目
      int count = reader.readUnsignedShort();
      // 布局
      BondFilterItem bondItem0 =
          new BondFilterItem(BondFilterItem.INDUSTRY_TYPE, "债项评级");
      // 具体条件
      // 第二类布局
      BondFilterItem bondItem1 = new BondFilterItem(BondFilterItem.TYPE_CONTENT, "");
      List<BondFilterItem> bondFilterItemList = new ArrayList<>();
      for (i = 0; i < count; i++) {
        BondFilterItem item =
            new BondFilterItem(
                reader.readByte(),
                reader.readString(),
                BondFilterItem.TYPE_CONTENT,
                BondFilterItem.BONDLEVEL_TYPE);
        bondFilterItemList.add(item);
      }
      bondItem1.setItemList(bondFilterItemList);
      bond3361.bondFilterItems.add(bondItem0);
      bond3361.bondFilterItems.add(bondItem1);
    }
    // 是否是城投
    if (((bond3361.type >> 7) & BIT) != 0) {
      // 数目
      int count = reader.readUnsignedShort();
      // 布局
      BondFilterItem bondItem0 =
          new BondFilterItem(BondFilterItem.INDUSTRY_TYPE, "城投");
      // 具体条件
      // 第二类布局
      BondFilterItem bondItem1 = new BondFilterItem(BondFilterItem.TYPE_CONTENT, "");
      List<BondFilterItem> bondFilterItemList = new ArrayList<>();
      for (i = 0; i < count; i++) {
        BondFilterItem item =
            new BondFilterItem(
                reader.readByte(),
                reader.readString(),
                BondFilterItem.TYPE_CONTENT,
                BondFilterItem.MUNICIPAL_TYPE);
        bondFilterItemList.add(item);
      }
      bondItem1.setItemList(bondFilterItemList);
      bond3361.bondFilterItems.add(bondItem0);
      bond3361.bondFilterItems.add(bondItem1);
    }
    // Example: type 0b101 yields four entries: the industry header and options, then the
    // enterprise header and options.
    return bond3361;
  }
}
