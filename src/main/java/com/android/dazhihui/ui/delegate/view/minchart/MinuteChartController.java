/*
 * Keeps a StockVo's intraday minute chart current by polling a quote server in batches that hold a
 * detail request (2940) and a minute request (2942). start() sends a batch and arms a Handler
 * message that resends every 5 seconds until pause() or stop() removes it. Replies come back
 * through handleResponse, which parses detail fields or merges the new minute points into the
 * stock's arrays. After each minute reply, updateMinuteData rebuilds the per-point price, average
 * and volume arrays and the Y range, then the listener is notified.
 */
package com.android.dazhihui.ui.delegate.view.minchart;

import android.os.Handler;
import android.os.Message;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;

public class MinuteChartController implements ResponseListener {
  /**
   * Set to true at construction and again in start(); the first minute reply after that is
   * reported with isFirst true, and later ones with false.
   */
  private boolean firstPush;
  /**
   * Starts as true, so handleResponse ignores every reply until start() clears it; pause() and
   * stop() set it again.
   */
  private boolean paused;
  private StockDataListener listener;
  private StockVo stock;
  /**
   * The batch most recently sent; start() detaches its listener so a late reply to it is not
   * handled here.
   */
  private BatchRequest batchRequest;

  /** 定时刷新分时数据 */
  private Handler refreshHandler;
  public interface StockDataListener {
    /**
     * Called only after a 2942 minute reply has been parsed; detail-only replies do not trigger
     * it.
     */
    void onStockData(boolean isFirst, StockVo stock);
  }

  public MinuteChartController(StockDataListener listener) {
    refreshHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // Message 3001 drives the polling loop: each delivery sends a batch and queues the next
        // one 5 seconds later, so the loop runs until removeMessages(3001) is called.
        switch (msg.what) {
          case 3001:
            sendRequest();
            refreshHandler.sendEmptyMessageDelayed(3001, 5000);// 设置5秒定时刷新
            break;
          default:
            break;
        }
      }
    };
    firstPush = true;
    paused = true;
    this.listener = listener;
  }

  /**
   * 更新Y轴的最大值和最小值
   */
  private void updateDrawRange() {
    int[][] data = stock.getMinData();
    if (data == null)
      return;

    int dp = stock.getmDp();
    int up = stock.getmUp();
    int max = Integer.MIN_VALUE;
    int min = Integer.MAX_VALUE;
    // Only the first getMinIndex points are scanned. Price (column 1) and average (column 2) share
    // one running max and min. dayHight records the index of the last point whose price raised
    // that running maximum.
    int insertPoint = stock.getMinIndex();
    for (int i = 0; i < insertPoint; i++) {
      if (data[i][1] > max) {
        max = data[i][1];
        stock.mApiDoubleVol.dayHight = i;
      }
      if (data[i][1] < min)
        min = data[i][1];
      if (data[i][2] > max)
        max = data[i][2];
      if (data[i][2] < min)
        min = data[i][2];
    }
    // Values from getmUp and getmDp are folded in, so the range never excludes them even when no
    // minute point reaches them.
    max = Math.max(up, max);
    min = Math.min(dp, min);
    int zx;
    int mMax;
    int mMin;
    zx = stock.getCp();// 昨收
    int d;// 当前价格与分时昨收差值绝对值
    // Here the range is symmetric around the previous close cp, with a half-width of at least 2; a
    // half-width equal to cp is replaced by 28.
    if (stock.getType() != 0) {
      d = Math.max(Math.abs(max - zx), Math.abs(min - zx));
      if (d < 2) {
        d = 2;
      } else if (d == zx) {
        d = 28;
      }
      mMax = zx + d;
      mMin = zx - d;
    } else {// 以昨收为中心，保证分时图昨收上下幅度基本相同
      d = Math.max(Math.abs(max - zx), Math.abs(min - zx));
      if (d == zx) {
        d = 28;
      }

      if (zx != 0) {
        // Rounds the half-width up to the next whole step of zx/200 (0.5% of the close). Example:
        // zx=1000 and d=37 give 7400/1000=7, then (7+1)*1000/200=40, so the range is 960..1040.
        d = (d * 100 * 2 / zx + 1) * zx / 200;
        mMax = zx + d;
        mMin = zx - d;
      } else {
        // With no previous close the ratio cannot be taken, so a fixed range of 0..2 is used.
        mMax = 2;
        mMin = 0;
      }
    }
    stock.setStockDrawMaxMin(mMax, mMin);
  }

  private void sendRequest() {
    PacketWriter pk_digits = new PacketWriter(2940);
    pk_digits.writeString(stock.getCode());
    PacketWriter pk_minute = new PacketWriter(2942);
    pk_minute.writeString(stock.getCode());
    // The minute request carries the stored minIndex. parseMinuteData replaces that index with the
    // one in the reply.
    pk_minute.writeShort(stock.getMinIndex());
    batchRequest = new BatchRequest(new PacketWriter[] { pk_digits, pk_minute });
    batchRequest.setListener(this);
    NetworkManager.getInstance().sendRequest(batchRequest);
  }

  public void pause() {
    paused = true;
    // Removing the queued 3001 message ends the 5-second loop. The stock and listener are kept, so
    // start() can resume.
    refreshHandler.removeMessages(3001);
  }

  @Override
  public void handleTimeout(NetRequest request) {
  }
  @Override
  public void netException(NetRequest request, Exception e) {
  }

  @Override
  public void handleResponse(final NetRequest request, final NetResponse response) {
    // A reply that arrives after pause() or stop() is dropped, so a batch already in flight cannot
    // change the stock.
    if (response == null || paused) {
      return;
    }
    if (response instanceof ResponsePacket) {
      ResponsePacket resp = (ResponsePacket) response;
      ResponsePacket.Payload payload = resp.getPayload();
      if (payload != null && payload.data != null && payload.data.length > 0) {
        switch (payload.protocol) {
        case 2942:
          // Minute data is parsed first, and it also recomputes derived arrays, before the
          // listener sees the stock.
          parseMinuteData(payload.data, resp.getCompressed());
          if (listener != null) {
            if (firstPush) {
              listener.onStockData(true, stock);
              firstPush = false;
            } else {
              listener.onStockData(false, stock);
            }
          }
          break;
        case 2940:
          parseDetailData(payload.data);
          break;
        }
      }
    }
  }

  /**
   * 开始分时走势界面的处理
   */
  public void start(StockVo stock) {
    paused = false;
    this.stock = stock;
    BaseRequest req = batchRequest;
    if (req != null) {
      // The old batch may still be pending; with no listener, its reply never reaches
      // handleResponse.
      req.setListener((ResponseListener) null);
    }
    sendRequest();
    // This is reset after sending, so the reply to this batch is the one reported as the first
    // push.
    firstPush = true;
    refreshHandler.sendEmptyMessageDelayed(3001, 5000);// 设置5秒定时刷新
  }

  public void updateMinuteData() {
    int[][] minData = stock.getMinData();
    int[] averagePrice = stock.getmAveragePrice();
    int[] mCurrentData = stock.getCurrentData();
    int[] mTradeVols = stock.getTradeVolum();
    int mMaxVol = stock.getmMaxVol();
    if (minData == null) {
      return;
    }
    // A missing or wrongly sized average array reallocates all three derived arrays. The other two
    // checks cover each array on its own.
    if (averagePrice == null || averagePrice.length != minData.length) {
      averagePrice = new int[minData.length];
      mCurrentData = new int[minData.length];
      mTradeVols = new int[minData.length];
    }
    if (mCurrentData == null || mCurrentData.length != minData.length) {
      mCurrentData = new int[minData.length];
    }
    if (mTradeVols == null || mTradeVols.length != minData.length) {
      mTradeVols = new int[minData.length];
    }
    long[] minVol = stock.getMinTradeVolum();
    // The stored minVol is cumulative, so per-point volume is the difference between neighbours.
    // Example: cumulative 500 then 820 gives 320 at i=1. Point 0 takes its volume from
    // minData[0][3].
    for (int i = 0; i < stock.getMinLength(); i++) {
      mCurrentData[i] = minData[i][1];
      averagePrice[i] = minData[i][2];
      if (i == 0) {
        mTradeVols[i] = minData[i][3];
      } else {
        mTradeVols[i] = (int) (minVol[i] - minVol[i - 1]);
      }
      if (Functions.hasVolumeUnit(stock)) {// 成交量要乘以单位
        mTradeVols[i] = mTradeVols[i] * stock.getUnit();
      }
      // mMaxVol starts from the stored value, so across refreshes it can only grow.
      if (mTradeVols[i] > mMaxVol) {
        mMaxVol = mTradeVols[i];
      }
    }
    stock.setCurrentData(mCurrentData);
    stock.setmAveragePrice(averagePrice);
    stock.setTradeVolum(mTradeVols);
    stock.setmMaxVol(mMaxVol);
    updateDrawRange();
  }

  public void stop() {
    paused = true;
    refreshHandler.removeMessages(3001);
    // Besides stopping the loop, the listener is dropped, so a later start() delivers no callbacks
    // until a new controller is made.
    this.listener = null;
  }

  private void parseDetailData(byte[] data) {
    if (data == null || data.length == 0) {
      return;
    }
    PacketReader stream = new PacketReader(data);
    int FiveRange[][];
    int point;
    int Range[];

    // Fields are read in a fixed order. When the first byte is 1, three extra ints (Js, Cc, Zc)
    // follow before the unsigned-short fields. A count mismatch would shift every later read.
    int cc = stream.readByte();
    stock.setCCTag(cc);// 是否有持仓
    stock.setZxj(stream.readInt());
    stock.setmOp(stream.readInt());
    stock.setmUp(stream.readInt());
    stock.setmDp(stream.readInt());
    int vol = stream.readInt();
    stock.setmVol(NumberFormatter.decodeLong(vol));
    int totalAmount = stream.readInt();
    stock.setmTotalAmount(totalAmount);
    NumberFormatter.decodeLong(totalAmount);
    int npvol = stream.readInt();
    stock.setmNpVol(NumberFormatter.decodeLong(npvol));
    stock.setmXsVol(stream.readInt());
    int jj = stream.readInt();
    stock.setmJj(jj);

    if (cc == 1) {// 有持仓
      stock.setmJs(stream.readInt());
      stock.setmCc(stream.readInt());
      stock.setmZc(stream.readInt());
    }
    stock.setmLb(stream.readUnsignedShort());
    // point is the number of quote levels. Each level is two ints, stored flat in Range and
    // row-wise in FiveRange, whose third column is getPriceTrend against the previous close.
    point = stream.readUnsignedShort();

    Range = new int[point * 2];
    FiveRange = new int[point][3];
    for (int i = 0; i < point; i++) {
      int index = i * 2;
      Range[index] = stream.readInt();
      Range[++index] = stream.readInt();
      FiveRange[i][0] = Range[index - 1];
      FiveRange[i][1] = Range[index];
      FiveRange[i][2] = NumberFormatter.getPriceTrend(FiveRange[i][0], stock.getCp());
    }
    stock.set2940DealsData(Range);// summary 的五档和两档报价
    stock.setMinFiveRange(FiveRange);// 分时走势的五档和两档报价

    int marketType = stock.getMarketType();
    if (stock.getType() != 0 && marketType != 1 && marketType != 0 && marketType != 11) {
    }
    stock.resetDetailData(stock.getType());
    stream.close();
  }

  public int hourOf(int value) {
    // Times are packed as HHMM, e.g. 930 gives hour 9 and minute 30.
    return value / 100;
  }

  public int minuteOf(int value) {
    return value % 100;
  }

  private void parseMinuteData(byte[] data, boolean compress) {
    try {
      PacketReader stream = new PacketReader(data);
      int alignmentType = stream.readByte();
      stream.readByte();
      stream.readByte();
      int index = stream.readUnsignedShort();
      // When the reply index is 0 or 1 but the stored index is higher, the stored minute data is
      // cleared and the rest of this packet is skipped.
      if (index == 0 || index == 1) {
        if (stock.getMinIndex() > index) {
          stock.cleanMinData();
          stream.close();
          return;
        }
      }
      stock.setMinIndex(index);
      int length = stream.readUnsignedShort();
      int mMinTotalPoint;
      int[][] mMinData;
      long mMinTradeVol[];
      int mMinTime[];
      int mMinLength;
      int mMinOffset;
      mMinTotalPoint = stock.getMinTotalPoint();
      mMinData = stock.getMinData();
      mMinLength = stock.getMinLength();
      mMinTradeVol = stock.getMinTradeVolum();
      mMinTime = stock.getMinTime();
      int cp = stock.getCp();
      mMinOffset = stock.getMinOffset();
      int tlength = length;
      // A compressed reply carries trading segments as HHMM pairs. The total point count is
      // derived from their minute spans divided by interval, plus one.
      if (compress) {
        int interval = stream.readByte();// 每个点的分钟数
        int count = stream.readUnsignedShort();
        int elementCount = 0;
        int latestOpeningHour = 0;
        int eariestClosingHour = 0;
        for (int i = 0; i < count; i++) {
          int openingHour = stream.readUnsignedShort();
          int closingHour = stream.readUnsignedShort();
          int hourFrom = hourOf(openingHour);
          int hourTo = hourOf(closingHour);
          int minuteFrom = minuteOf(openingHour);
          int minuteTo = minuteOf(closingHour);
          if (hourFrom <= hourTo) {
            elementCount += ((hourTo - hourFrom) * 60 + (minuteTo - minuteFrom)) / interval;
          } else {
            // A segment whose start hour exceeds its end hour wraps past midnight. Example: 2100
            // to 0230 with interval 1 gives (2*60+30)+(2*60+60)=330 points.
            elementCount += (((hourTo - 0) * 60 + minuteTo) + ((23 - hourFrom) * 60 + (60 - minuteFrom))) / interval;
          }
          // The first segment's opening time and the last segment's closing time are stored via
          // setMinFirstOpen and setLatestColse.
          if (i == 0) {
            eariestClosingHour = openingHour;
          }
          if (i == count - 1) {
            latestOpeningHour = closingHour;
          }
        }
        stock.setMinFirstOpen(eariestClosingHour);
        stock.setLatestColse(latestOpeningHour);
        // When the segments yield no points, 240 is used, giving 241 slots.
        if (elementCount <= 0) {
          elementCount = 240;
        }
        mMinTotalPoint = elementCount + 1;
        tlength = mMinTotalPoint;
        if (length > tlength) {
          length = tlength;
        }
        // The arrays are reallocated only when their size differs from the slot count, so existing
        // points survive between refreshes.
        if (mMinData == null || mMinData.length != tlength) {
          mMinData = new int[tlength][];
          mMinTradeVol = new long[tlength];
          mMinTime = new int[tlength];
        }
      }
      long[] tMinArray = new long[length];
      int[][] minuteData;
      if (alignmentType == 1) {
        minuteData = new int[length][5];
      } else {
        minuteData = new int[length][4];
      }
      // On the wire, volume precedes average, so column 3 is filled before column 2. The decoded
      // volume is kept as a long in tMinArray.
      for (int i = 0; i < minuteData.length; i++) {
        minuteData[i][0] = stream.readInt(); // 时间
        minuteData[i][1] = stream.readInt(); // 当前价格
        minuteData[i][3] = stream.readInt(); // 成交量
        minuteData[i][2] = stream.readInt(); // 均价
        tMinArray[i] = NumberFormatter.decodeLong(minuteData[i][3]);
        if (alignmentType == 1) {
          minuteData[i][4] = stream.readInt();// 持仓量
        }
        index = minuteData.length - 1;
      }
      int datalength = minuteData.length;
      if (datalength > 0) {
        // New points overwrite from the last stored point with the same time as the first new
        // point, or append when none matches. Example: 100 stored points and a match at index 98
        // with 5 new points give length 103 and offset 98.
        if (mMinLength != 0) {
          int time = minuteData[0][0];
          for (int i = mMinLength - 1; i >= 0; i--) {
            if (mMinData[i][0] == time) {
              mMinLength = i;
              break;
            }
          }
          System.arraycopy(minuteData, 0, mMinData, mMinLength, datalength);
          System.arraycopy(tMinArray, 0, mMinTradeVol, mMinLength, datalength);
          mMinLength += datalength;
          mMinOffset = mMinLength - datalength;
        } else {
          System.arraycopy(minuteData, 0, mMinData, 0, datalength);
          System.arraycopy(tMinArray, 0, mMinTradeVol, 0, datalength);
          mMinLength = datalength;
        }

        try {
          // Point 0 takes the previous close for a zero price or average. Later points copy their
          // time into mMinTime and fill zeros from the point before. Cumulative volume is kept
          // non-decreasing.
          if (mMinData[0][1] == 0) {
            mMinData[0][1] = cp;
          }

          if (mMinData[0][2] == 0) {
            mMinData[0][2] = cp;
          }
          for (int i = 1; i < mMinData.length - 1; i++) {
            if (mMinData[i] == null) {
              continue;
            }
            mMinTime[i] = mMinData[i][0];
            if (mMinData[i][1] == 0) {
              mMinData[i][1] = mMinData[i - 1][1];
            }
            if (mMinData[i][2] == 0) {
              mMinData[i][2] = mMinData[i - 1][2];
            }
            if (mMinTradeVol[i] == 0) {
              mMinTradeVol[i] = mMinTradeVol[i - 1];
            }
            if (mMinTradeVol[i] < mMinTradeVol[i - 1]) {
              mMinTradeVol[i] = mMinTradeVol[i - 1];
            }
          }
        } catch (Exception e) {

        }

        // A backward pass then fills remaining zero prices and averages from the following point.
        try {
          for (int i = mMinData.length - 1; i >= 0; i--) {
            if (mMinData[i] == null) {
              continue;
            }
            if (mMinData[i][1] == 0) {
              mMinData[i][1] = mMinData[i + 1][1];
            }
            if (mMinData[i][2] == 0) {
              mMinData[i][2] = mMinData[i + 1][2];
            }
          }
        } catch (Exception e) {

        }

        // Any price still zero becomes the previous close. Column 3 is rewritten from cumulative
        // to per-point volume.
        for (int i = mMinData.length - 1; i > 0; i--) {
          try {
            if (mMinData[i][1] == 0) {
              mMinData[i][1] = cp;
            }
            if (mMinData[i][2] == 0) {
              mMinData[i][2] = cp;
            }
            mMinData[i][3] = (int) (mMinTradeVol[i] - mMinTradeVol[i - 1]);
          } catch (Exception e) {
          }
        }
        mMinData[0][3] = (int) mMinTradeVol[0];
      }

      // Everything is written back to the stock before updateMinuteData, which reads these arrays
      // through the getters.
      stock.setMinTotalPoint(mMinTotalPoint);
      stock.setMinData(mMinData);
      stock.setMinLength(mMinLength);
      stock.setMinTradeVolum(mMinTradeVol);
      stock.setMinTime(mMinTime);
      stock.setMinOffset(mMinOffset);
      updateMinuteData();
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
