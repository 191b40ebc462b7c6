/*
 * Parses an intraday (分时) bond response into rows of time, latest price and average price, plus a
 * rate column when tag is 1, with cumulative volume kept in a parallel array. parse3358 reads the
 * header, then the deal time when the packet is compressed, then count rows in wire order. update
 * merges a later packet into an existing one by matching the first new row's time. checkValid then
 * fills zero prices from neighbouring rows or yesterday's close, and derives per-row trade volume
 * from differences of cumulative volume.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.util.ResponseUtil;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.DealTime;
import com.android.dazhihui.util.Functions;

import java.util.Arrays;

/** 分时数据 */
public class Bond3358 {

  /** 分时总次数 */
  public static final int TOTAL = 241;

  /** 分时时间 */
  public static final int INDEX_TIME = 0;
  /** 最新价 */
  public static final int INDEX_LATEST_PRICE = 1;
  /** 平均价 */
  public static final int INDEX_AVERAGE_PRICE = 2;
  /** 收益率 */
  public static final int INDEX_RATE = 3;

  /** 为1表示数据包带收益率分时数据 */
  public byte tag;
  public byte message;
  public byte star;
  /**
   * Start index of this packet's rows; parse3358 derives endPosition from it.
   */
  public short position;
  /** 分时个数 */
  public int count;
  /**
   * Set only for compressed responses; when present its sum replaces TOTAL in getTotalCount.
   */
  public DealTime dealTime;
  /** 分时数据,按 INDEX_* 下标取值 */
  private int[][] data;

  /**
   * Index of the last row held: position + count - 1 after parsing, and the larger of both sides
   * after update; it stays 0 when count is 0.
   */
  private int endPosition;
  /** 累计成交量 */
  public long[] totalVolume;

  /**
   * Filled by checkValid as the difference of consecutive totalVolume values; index 0 is never
   * written, so a freshly allocated array keeps 0 there.
   */
  public long[] tradeVolume;

  /**
   * Fills array with the first start rows of current followed by all of result, so array must hold
   * at least start + result.length elements; e.g. current 5 rows, result 3, start 4 gives rows 0-3
   * from current and then the 3 new rows, length 7.
   */
  private <T> T[] copyArray(T[] current, T[] result, T[] array, int start) {
    System.arraycopy(current, 0, array, 0, start);
    System.arraycopy(result, 0, array, start, result.length);
    return array;
  }

  /**
   * Same layout as copyArray for cumulative volume, keeping each volume at the same index as its
   * data row.
   */
  private long[] copyLongArray(long[] current, long[] result, long[] array, int start) {
    System.arraycopy(current, 0, array, 0, start);
    System.arraycopy(result, 0, array, start, result.length);
    return array;
  }

  /**
   * Reads a 3358 packet: header fields, an optional deal time when the packet is compressed, then
   * count rows. Returns null when ResponseUtil gives no reader.
   */
  public static Bond3358 parse3358(ResponsePacket response) {
    PacketReader reader = ResponseUtil.getReader(response, 3358);
    if (reader != null) {
      Bond3358 bond3358 = new Bond3358();
      bond3358.tag = (byte) reader.readByte();
      bond3358.message = (byte) reader.readByte();
      bond3358.star = (byte) reader.readByte();
      bond3358.position = (short) reader.readUnsignedShort();
      bond3358.count = (short) reader.readUnsignedShort();
      // The deal time sits between the header and the rows only in compressed packets, so it must
      // be read before the rows.
      if (response.getCompressed()) {
        // 获取到成交时间
        bond3358.dealTime = DealTime.parse(reader);
      }
      if (bond3358.count > 0) {
        // Rows hold three ints, or four when tag is 1; haveRate and price(int) depend on the same
        // check.
        boolean containRate = bond3358.tag == 1;
        int[][] data =
            new int[bond3358.count][containRate ? INDEX_RATE + 1 : Bond3358.INDEX_RATE];
        long[] totalVolume = new long[bond3358.count];
        for (int i = 0; i < bond3358.count; i++) {
          data[i][INDEX_TIME] = reader.readInt();// 时间
          data[i][INDEX_LATEST_PRICE] = reader.readInt();// 最新价
          // Cumulative volume is variable length and sits between latest price and average price
          // on the wire, so the read order here must match exactly.
          totalVolume[i] = reader.readVarLong();// 累计成交量
          data[i][INDEX_AVERAGE_PRICE] = reader.readInt();// 平均价
          if (containRate) {
            data[i][INDEX_RATE] = reader.readInt();// 收益率
          }
        }
        bond3358.data = data;
        bond3358.totalVolume = totalVolume;
        Functions.log("BondResponse", Arrays.deepToString(data));
        // Example: position 10 with count 5 gives endPosition 14.
        bond3358.endPosition = bond3358.position + bond3358.count - 1;
      }
      Functions.log("BondResponse", "parse3358:" + bond3358.toString());
      return bond3358;
    }
    return null;
  }

  /**
   * Repairs rows in place: the forward pass copies zero prices and zero or falling cumulative
   * volume from the previous row, a backward pass copies remaining zero prices from the next row,
   * and a last pass falls back to yesterdayClosePrice and computes tradeVolume. Example: totals
   * [100, 0, 90, 150] become [100, 100, 100, 150], giving trade volumes 0, 0, 50 for rows 1-3.
   */
  public void checkValid(int yesterdayClosePrice) {
    if (data != null && totalVolume != null) {
      try {
        // Row 0 has no predecessor, so it falls back to yesterday's close.
        if (data[0][INDEX_LATEST_PRICE] == 0) {
          data[0][INDEX_LATEST_PRICE] = yesterdayClosePrice;
        }
        if (data[0][INDEX_AVERAGE_PRICE] == 0) {
          data[0][INDEX_AVERAGE_PRICE] = yesterdayClosePrice;
        }
        // 成交量不应该为0
        for (int i = 1; i < data.length; i++) {
          if (data[i] == null) {
            continue;
          }
          if (data[i][INDEX_LATEST_PRICE] == 0) {
            data[i][INDEX_LATEST_PRICE] = data[i - 1][INDEX_LATEST_PRICE];
          }

          if (data[i][INDEX_AVERAGE_PRICE] == 0) {
            data[i][INDEX_AVERAGE_PRICE] = data[i - 1][INDEX_AVERAGE_PRICE];
          }
          if (totalVolume[i] == 0) {
            totalVolume[i] = totalVolume[i - 1];
          }

          // Keeps cumulative volume non-decreasing, so the differences computed at the end are
          // never negative.
          if (totalVolume[i] < totalVolume[i - 1]) {
            totalVolume[i] = totalVolume[i - 1];
          }
        }
      } catch (Exception e) {
        Functions.logException("Bond3358", e);
      }
      try {
        for (int i = data.length - 1; i >= 0; i--) {
          if (data[i] == null) {
            continue;
          }
          if (data[i][INDEX_LATEST_PRICE] == 0) {
            data[i][INDEX_LATEST_PRICE] = data[i + 1][INDEX_LATEST_PRICE];
          }
          if (data[i][INDEX_AVERAGE_PRICE] == 0) {
            data[i][INDEX_AVERAGE_PRICE] = data[i + 1][INDEX_AVERAGE_PRICE];
          }
        }
      } catch (Exception e) {
        Functions.logException("Bond3358", e);
      }
      // Reallocated only when the row count changed; otherwise the array from an earlier call is
      // overwritten in place.
      if (tradeVolume == null || tradeVolume.length != data.length) {
        tradeVolume = new long[data.length];
      }
      for (int i = data.length - 1; i > 0; i--) {
        try {
          if (data[i][INDEX_LATEST_PRICE] == 0) {
            data[i][INDEX_LATEST_PRICE] = yesterdayClosePrice;
          }
          if (data[i][INDEX_AVERAGE_PRICE] == 0) {
            data[i][INDEX_AVERAGE_PRICE] = yesterdayClosePrice;
          }
          // Example: totals 100 then 150 give a trade volume of 50 for the second row.
          tradeVolume[i] = totalVolume[i] - totalVolume[i - 1];
        } catch (Exception e) {
          Functions.logException("Bond3358", e);
        }
      }
    }
  }

  public int[][] getData() {
    return data;
  }

  /** 需要和tag结合使用 */
  public boolean haveRate() {
    return tag == 1;
  }

  /**
   * Returns the rate column, which exists only when tag is 1; on three-column rows index 3 is out
   * of range and throws.
   */
  public int price(int i) {
    return data[i][INDEX_RATE];
  }

  public int getEndPosition() {
    return endPosition;
  }

  /**
   * Expected row count for the session: the deal time's sum when a compressed packet supplied one,
   * else 241.
   */
  public int getTotalCount() {
    if (dealTime != null) {
      return dealTime.sum;
    }
    return TOTAL;
  }

  /** 成交量 */
  public long[] getTradeVolume() {
    return tradeVolume;
  }

  @Override
  public String toString() {
    return "Bond3358{"
        + "tag="
        + tag
        + ", message="
        + message
        + ", star="
        + star
        + ", position="
        + position
        + ", count="
        + count
        + ", dealTime="
        + dealTime
        + ", data="
        + Arrays.deepToString(data)
        + ", totalVolume="
        + Arrays.toString(totalVolume)
        + ", tradeVolume="
        + Arrays.toString(tradeVolume)
        + '}';
  }

  /**
   * Takes tag, message and star from the newer packet, then overwrites rows from the existing row
   * whose time equals the new first time, appending when none matches. Example: 10 rows held and 4
   * new rows starting at row 8's time give insertPosition 8, arrays grown to 12 and count 12. In
   * the merge branch tradeVolume is left as is; checkValid reallocates it when its length differs
   * from data.
   */
  public void update(Bond3358 bond3358) {
    this.tag = bond3358.tag;
    this.message = bond3358.message;
    this.star = bond3358.star;
    if (bond3358.data != null) {
      int insertPosition;
      if (this.data == null || this.data.length == 0) {
        this.data = bond3358.data;
        this.count = bond3358.count;
        this.totalVolume = bond3358.totalVolume;
        this.tradeVolume = bond3358.tradeVolume;
      } else {
        int startTime = bond3358.data[0][0];
        insertPosition = this.data.length;
        // Scanning from the end picks the last row with that time; with no match insertPosition
        // stays data.length and the new rows append.
        for (int i = this.data.length - 1; i >= 0; i--) {
          if (this.data[i][0] == startTime) {
            insertPosition = i;
            break;
          }
        }
        // Grows only when new rows run past the current end; otherwise the copies overwrite in
        // place and the length is unchanged.
        if (Math.max(this.data.length, insertPosition + bond3358.data.length)
            > this.data.length) {
          this.data =
              this.copyArray(
                  this.data,
                  bond3358.data,
                  new int[Math.max(this.data.length, insertPosition + bond3358.data.length)][
                      bond3358.data[0].length],
                  insertPosition);
          this.totalVolume =
              this.copyLongArray(
                  this.totalVolume,
                  bond3358.totalVolume,
                  new long[Math.max(this.data.length, insertPosition + bond3358.data.length)],
                  insertPosition);
        } else {
          System.arraycopy(bond3358.data, 0, this.data, insertPosition, bond3358.data.length);
          System.arraycopy(
              bond3358.totalVolume, 0, this.totalVolume, insertPosition, bond3358.totalVolume.length);
        }
        // In the in-place branch count can be below data.length, marking the end of the merged
        // rows while later rows keep their old values.
        count = Math.min(this.data.length, insertPosition + bond3358.data.length);
      }
      this.endPosition = Math.max(this.endPosition, bond3358.endPosition);
    }
  }
}
