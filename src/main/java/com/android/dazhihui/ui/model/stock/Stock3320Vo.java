/*
 * Keeps one stock's auction series as two lists of six-slot arrays (time, signed price, matched
 * volume, unmatched volume, index from the start time, price colour): history items decoded by
 * parse and live items added by addPushData. parse merges each reply into history and raises
 * lastHistoryIndex. It then drops pushes that history already covers, rescans the price and volume
 * ranges, may clear the push list, and only then stores the position that getWrapRequest sends
 * next. The status checks compare the stock's push time, or the newest push item, against fixed
 * thresholds and fall back to the sign byte from the last packet when neither exists.
 */
package com.android.dazhihui.ui.model.stock;

import android.text.format.DateUtils;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Stock3320Vo {
	private static final String TAG = "Stock3320Vo";
	/**
	 * Stays -1 until parse runs, then holds the packet's status byte; the status checks use it
	 * only when getLastItemPushTime returns -1.
	 */
	private int sign = -1;
	/**
	 * Offset sent by getWrapRequest; parse replaces it only when the reply carried items.
	 */
	private int position;
	private long maxPrice;
	private long minPrice;
	private long maxMatchVol;
	private long maxUnmatchVol;
	private long maxVolume;
	/**
	 * Highest index of any parsed item with a non-zero price; while it is -1, addPushData accepts
	 * every push.
	 */
	private long lastHistoryIndex = -1;
	private List<long[]> historyData;
	private List<long[]> pushData;
	private StockVo stockVo;

	Stock3320Vo(StockVo stockVo) {
		this.stockVo = stockVo;
	}

	/**
	 * Widens the ranges in place; minPrice 0 counts as unset, and a price of 0 never becomes the
	 * minimum.
	 */
	private void compare(long price, long bMatch, long bUnmatch) {
		if (maxPrice < price) {
			maxPrice = price;
		}
		if ((minPrice > price || minPrice == 0) && price != 0) {
			minPrice = price;
		}
		if (maxMatchVol < bMatch) {
			maxMatchVol = bMatch;
		}
		if (maxUnmatchVol < bUnmatch) {
			maxUnmatchVol = bUnmatch;
		}
	}

	/**
	 * Uses the stock's push time when it is above 91500, otherwise the time slot of the last push
	 * item, otherwise -1.
	 */
	private long getLastItemPushTime() {
		int pushTime = stockVo.getPushTime();
		if (pushTime > 91500) {
			return pushTime;
		}
		if (pushData != null && pushData.size() > 0) {
			return pushData.get(pushData.size() - 1)[0];
		}
		return -1;
	}

	/**
	 * Moves the given epoch-seconds time to the HOUR field 9, minute 15, second 0 in GMT+8 and
	 * returns epoch seconds; inputs below 1 give -1.
	 */
	private long getStartTime(long time) {
		if (time < 1) {
			return -1;
		}
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		calendar.setTimeInMillis(time * DateUtils.SECOND_IN_MILLIS);
		calendar.set(Calendar.HOUR, 9);
		calendar.set(Calendar.MINUTE, 15);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis() / DateUtils.SECOND_IN_MILLIS;
	}

	/**
	 * Finds the last push whose index is at or below lastHistoryIndex and drops it with everything
	 * before it. Example: push indexes 10, 20, 30 with lastHistoryIndex 20 leave only the 30 item.
	 * The kept part is a subList view over the old list.
	 */
	private void removeSameData() {
		if (pushData != null && lastHistoryIndex >= 0) {
			int size = pushData.size();
			int toRemoveIndex = -1;
			for (int i = 0; i < size; i++) {
				long value = pushData.get(i)[4];
				if (value <= lastHistoryIndex) {
					toRemoveIndex = i;
				}
			}
			if (toRemoveIndex == -1) {
				return;
			}
			if (toRemoveIndex == size - 1) {
				pushData.clear();
			} else {
				pushData = pushData.subList(toRemoveIndex + 1, size);
			}
		}
	}

	/**
	 * Recomputes the ranges from history and remaining pushes; the volume ceiling is 1.1 times the summed matched
	 * and unmatched peaks, e.g. 100 + 50 gives 165.
	 */
	private void resetMaxAndMin() {
		maxPrice = minPrice = maxVolume = 0;
		if (historyData != null) {
			int size = historyData.size();
			for (int i = 0; i < size; i++) {
				long[] data = historyData.get(i);
				long price = Math.abs(data[1]);
				long bMatch = data[2];
				long bUnmatch = data[3];
				if (i == 0) {
					maxPrice = minPrice = price;
					maxMatchVol = bMatch;
					maxUnmatchVol = bUnmatch;
				} else {
					compare(price, bMatch, bUnmatch);
				}
			}
			// Pushed items are scanned too, so callers drop stale pushes before this runs.
			if (pushData != null) {
				for (long[] push : pushData) {
					compare(Math.abs(push[1]), push[2], push[3]);
				}
			}
			maxVolume = (long) (1.1f * (maxMatchVol + maxUnmatchVol));
		}
	}

	/**
	 * Empties the push list only after a reply for position 0 that carried sign 1.
	 */
	private void resetPushData() {
		if (position == 0 && sign == 1) {
			if (pushData == null) {
				pushData = new ArrayList<long[]>();
			} else {
				pushData.clear();
			}
		}
	}

	/**
	 * Accepts a push only if no history index is known yet or its index is past the last history
	 * one, and widens the ranges one item at a time instead of rescanning both lists.
	 */
	void addPushData(long[] data) {
		if (lastHistoryIndex == -1
				|| (lastHistoryIndex >= 0 && data[4] > lastHistoryIndex)) {
			if (pushData == null) {
				pushData = new ArrayList<long[]>();
			}
			pushData.add(data);
			long price = Math.abs(data[1]);
			long bMatch = data[2];
			long bUnmatch = data[3];
			compare(price, bMatch, bUnmatch);
			maxVolume = (long) (1.1f * (maxMatchVol + maxUnmatchVol));
		}
	}

	/**
	 * More history is requested only for auction-capable stock types and only before the first
	 * parse sets sign.
	 */
	public boolean canRequestMoreData() {
		return Functions.supportsAuctionData(stockVo.getType(), stockVo.getMarketType())
				&& sign == -1;
	}

	public int getHistorySize() {
		return historyData != null ? historyData.size() : 0;
	}

	public long[] getLatestPushItem() {
		long[] result = null;
		if (pushData != null && pushData.size() > 0) {
			result = pushData.get(pushData.size() - 1);
		}
		return result;
	}

	public long getMaxPrice() {
		return maxPrice;
	}

	public long getMaxVolume() {
		return maxVolume;
	}

	public long getMinPrice() {
		return minPrice;
	}

	/**
	 * Builds a new list, history first and then pushes; the item arrays themselves are shared with
	 * this object.
	 */
	public List<long[]> getTotalData() {
		List<long[]> list = new ArrayList<long[]>();
		if (historyData != null) {
			list.addAll(historyData);
		}
		if (pushData != null) {
			list.addAll(pushData);
		}
		return list;
	}

	public int getTotalSize() {
		int size = 0;
		size += historyData != null ? historyData.size() : 0;
		size += pushData != null ? pushData.size() : 0;
		return size;
	}

	public int getTotal() {
		return 601;
	}

	/**
	 * The request carries the stock code and the position returned by the previous reply.
	 */
	public PacketWriter getWrapRequest() {
		PacketWriter writer = new PacketWriter(3320);
		writer.writeString(stockVo.getCode());
		writer.writeShort(position);
		return writer;
	}

	/**
	 * These status checks prefer a known push time; for example, a time of 92600 counts as after
	 * the auction, and with no time, sign 2 or 3 does.
	 */
	public boolean isAfterAggregateAuction() {
		long time = getLastItemPushTime();
		if (time == -1) {
			return sign == 2 || sign == 3;
		}
		return time > 92500;
	}

	public boolean isAggregateAuctionEnd() {
		long time = getLastItemPushTime();
		if (time == -1) {
			return sign == 2;
		}
		return time > 92500 && time < 93000;
	}

	public boolean isDuringAggregateAuction() {
		long time = getLastItemPushTime();
		if (time == -1) {
			return sign == 1;
		}
		return time >= 91500 && time < 92500;
	}

	/**
	 * With no push time, sign values from -1 through 2 all ask for another request.
	 */
	public boolean needRequest() {
		long time = getLastItemPushTime();
		if (time == -1) {
			return sign == -1 || sign == 0 || sign == 1 || sign == 2;
		}
		return time >= 91500 && time <= 93000;
	}

	public boolean needShow() {
		long time = getLastItemPushTime();
		if (time == -1) {
			return sign == 1 || sign == 2;
		}
		return time >= 91500 && time <= 93000;
	}

	/**
	 * Reads a byte sign, an unsigned short position and an unsigned short count, then count items
	 * whose two volumes are 8-byte longs when supportLong is set and packed longs otherwise. Sign
	 * is stored before the count check, so a reply without items still changes the status checks.
	 * Returns true also for an empty reply and false only when reading throws.
	 */
	public boolean parse(byte[] data, boolean supportLong) {
		PacketReader reader = new PacketReader(data);
		try {
			sign = reader.readByte();// 1:集合竞价期间，2:集合竞价结束
			int newPosition = reader.readUnsignedShort();
			int count = reader.readUnsignedShort();
			int cp = stockVo.getCp();
			if (count > 0 && data.length > 5) {
				List<long[]> newDatas = new ArrayList<long[]>(count);
				long openTime = 0;
				for (int i = 0; i < count; i++) {
					long[] itemData = new long[6];
					long time = reader.readInt();
					long price = reader.readSignBitInt();
					long bMatch;
					long bUnmatch;
					if (supportLong) {
						bMatch = reader.readLong();
						bUnmatch = reader.readLong();
					} else {
						bMatch = reader.readPackedLong();
						bUnmatch = reader.readPackedLong();
					}
					// A time of -1 ends the list early; its price and volumes have already been
					// consumed.
					if (time == -1) {
						break;
					}
					// The first item fixes openTime, so each index is the number of seconds after
					// that item's start time.
					if (i == 0) {
						openTime = getStartTime(time);
					}
					long index = time - openTime;
					itemData[0] = time;
					itemData[1] = price;
					itemData[2] = bMatch;
					itemData[3] = bUnmatch;
					itemData[4] = index;
					itemData[5] = NumberFormatter.getPriceColor((int) Math.abs(price), cp);
					newDatas.add(itemData);
					Functions.log(TAG, String.format(Locale.CHINESE,
							"time:%d,price:%d,vol:%d,%d,index:%d", time, price,
							bMatch, bUnmatch, itemData[4]));
					// Zero-price and negative-index items never move lastHistoryIndex, which
					// removeSameData and addPushData both rely on.
					if (price != 0L && index >= 0 && index > lastHistoryIndex) {
						lastHistoryIndex = index;
					}
				}
				// If the first new item's time matches a stored item, history from that item on is
				// replaced; otherwise the new items are appended. Example: stored times A, B, C
				// and a reply starting at B give A followed by the reply.
				if (historyData != null) {
					long firstTime = newDatas.get(0)[0];
					int toAddOldIndex = historyData.size();
					for (int index = 0; index < toAddOldIndex; index++) {
						if (firstTime == historyData.get(index)[0]) {
							toAddOldIndex = index;
							break;
						}
					}
					List<long[]> wrapList = new ArrayList<long[]>();
					if (toAddOldIndex == historyData.size()) {
						wrapList.addAll(historyData);
					} else {
						wrapList.addAll(historyData.subList(0, toAddOldIndex));
					}
					wrapList.addAll(newDatas);
					historyData = wrapList;
				} else {
					historyData = newDatas;
				}
				// Stale pushes must be dropped before the range scan, because resetMaxAndMin also
				// reads the push list.
				removeSameData();
				resetMaxAndMin();
				resetPushData();
				position = newPosition;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			reader.close();
		}
		return false;
	}

}
