/*
 * Models one row of the bond filter list: itemType picks the title or content layout, and a
 * content row either holds a child itemList of options or is itself an option with id, title and
 * chooseType. Parcelable support writes and reads the fields in one fixed order, with the nested
 * list handled recursively through CREATOR.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/** 债券筛选条件 */
public class BondFilterItem implements MultiItemEntity, Parcelable {
  public static final int TYPE_TITLE = 0;
  public static final int TYPE_CONTENT = 1;

  public static final int INDUSTRY_TYPE = 0;
  public static final int CITY_TYPE = 1;
  public static final int ENTERPRISE_TYPE = 2;
  public static final int BOND_TYPE = 3;
  public static final int SURPLUSVALUE_TYPE = 4;
  public static final int LEVEL_TYPE = 5;
  public static final int BONDLEVEL_TYPE = 6;
  public static final int MUNICIPAL_TYPE = 7;
  public static final int MARKET_TYPE = 8;

  /**
   * Rebuilds items through the Parcel constructor; the same creator also reads each nested
   * itemList.
   */
  public static final Creator<BondFilterItem> CREATOR = new Creator<BondFilterItem>() {
    @Override
    public BondFilterItem createFromParcel(Parcel source) {
      return new BondFilterItem(source);
    }

    @Override
    public BondFilterItem[] newArray(int size) {
      return new BondFilterItem[size];
    }
  };
  /** 0 代表 标题,1代表内容 */
  private int itemType;
  /** 筛选条件的数组 */
  List<BondFilterItem> itemList;
  /**
   * Selection state; no constructor sets it, but it survives parceling.
   */
  private boolean isSelected;

  /** 筛选种类,取值见 INDUSTRY_TYPE 到 MARKET_TYPE */
  private int chooseType;
  /** 具体条件的id */
  int id;
  /** 文字显示 */
  String title;

  /**
   * Used for header and container rows; id and chooseType stay 0, the value of INDUSTRY_TYPE.
   */
  public BondFilterItem(int itemType, String title) {
    this.itemType = itemType;
    this.title = title;
  }

  /**
   * Used for options; chooseType records which category the option belongs to.
   */
  public BondFilterItem(int id, String title, int itemType, int chooseType) {
    this.id = id;
    this.title = title;
    this.itemType = itemType;
    this.chooseType = chooseType;
  }

  /**
   * Read order must match writeToParcel exactly: child list, itemType, id, chooseType, title,
   * selected flag.
   */
  protected BondFilterItem(Parcel in) {
    this.itemList = in.createTypedArrayList(BondFilterItem.CREATOR);
    this.itemType = in.readInt();
    this.id = in.readInt();
    this.chooseType = in.readInt();
    this.title = in.readString();
    this.isSelected = in.readByte() != 0;
  }

  @Override
  public int getItemType() {
    return itemType;
  }

  public void setItemType(int itemType) {
    this.itemType = itemType;
  }

  public int getChooseType() {
    return chooseType;
  }

  public int getId() {
    return id;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  public String getTitle() {
    return title;
  }

  public List<BondFilterItem> getItemList() {
    return itemList;
  }

  public void setItemList(List<BondFilterItem> itemList) {
    this.itemList = itemList;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A null child list is written as such, and createTypedArrayList gives null back for it.
    dest.writeTypedList(this.itemList);
    dest.writeInt(this.itemType);
    dest.writeInt(this.id);
    dest.writeInt(this.chooseType);
    dest.writeString(this.title);
    // The flag is stored as one byte, 1 or 0, and read back as a nonzero test.
    dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
  }
}
