/*
 * Holds a window of items keyed by position in a SparseArray and merges further pages into it.
 * update adopts the first non-empty page, parks a newer page that does not touch the stored end in
 * latestHistory until it does, and merges an older page only when it reaches the stored start.
 * getStartPosition and getRequestCount report the parked page's start and count when one exists,
 * otherwise position and 100.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.util.SparseArray;

import com.android.dazhihui.ui.model.stock.LatestHistory;
import com.android.dazhihui.util.Functions;

public class BondArrayModel<E> {
  protected BondVo bond;
  public static final int DEFAULT_REQUEST_SIZE = 100;

  /** 明细数据 */
  public SparseArray<E> items;
  /** 返回的数量 */
  public int count;
  /** 总数量 */
  public int total;
  /** 起始 */
  protected int position = -1;
  /** 与现有数据不连续的新数据 */
  protected LatestHistory<E> latestHistory;

  public int getCount() {
    return count;
  }

  public SparseArray<E> getItems() {
    return items;
  }

  public int getTotal() {
    return total;
  }

  public int getRequestCount() {
    return latestHistory != null ? latestHistory.getCount() : DEFAULT_REQUEST_SIZE;
  }

  public int getStartPosition() {
    return latestHistory != null ? latestHistory.getStart() : position;
  }

  public boolean hasGap() {
    return latestHistory != null;
  }

  /**
   * Merges by key only into non-empty items; SparseArray keeps keys sorted, so keyAt(0) is the
   * lowest position afterwards.
   */
  protected void insertData(SparseArray<E> array) {
    if (items != null && items.size() != 0) {
      for (int i = 0; i < array.size(); i++) {
        items.put(array.keyAt(i), array.valueAt(i));
      }
      position = items.keyAt(0);
      count = items.size();
    }
  }

  public void setBond(BondVo bond) {
    this.bond = bond;
  }

  /** 更新 */
  protected void update(BondArrayModel<E> model) {
    Functions.log(
        "DebugBondUpdate",
        getClass().getSimpleName()
            + " update: old position:"
            + position
            + ",count:"
            + (items != null ? items.size() : 0)
            + ",new position:"
            + model.position
            + ",count:"
            + (model.items != null ? model.items.size() : 0));
    // 如果第一条返回为空，那还是不动吧
    if (model.items == null || model.items.size() == 0) {
      return;
    }
    // A total smaller than the stored one clears the bond's minute data through cleanMinData and
    // drops this page.
    if (total > model.total && bond != null) {
      bond.cleanMinData();
      return;
    }
    // 原来没有数据时直接使用新数据
    if (position == -1 || items == null || items.size() == 0) {
      this.position = model.position;
      this.items = model.items;
      total = model.total;
      return;
    }
    if (model.position >= this.position) {
      // The first newer page sets total; later ones only extend the parked data.
      if (this.latestHistory == null) {
        this.latestHistory = new LatestHistory<>(model.items);
        total = model.total;
      } else {
        this.latestHistory.update(model.items);
      }
      int siz = getEnd();
      // 当前历史数据的启始位置在上一个数据的末尾,则重新存储数据
      if (latestHistory.getStart() <= siz + 1) {
        insertData(latestHistory.getArray());
        latestHistory = null;
      }
    } else {
      // Older data is merged only when its end reaches the stored start minus one.
      if (model.getEnd() + 1 >= this.position) {
        insertData(model.items);
      }
    }
  }

  /**
   * Highest stored key, or -1 when nothing is held.
   */
  protected int getEnd() {
    int size;
    if (this.items != null && this.items.size() > 0) {
      size = items.keyAt(items.size() - 1);
    } else {
      size = -1;
    }
    return size;
  }
}
