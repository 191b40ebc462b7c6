/*
 * Keeps a stock's tick-by-tick deal rows as int[5] arrays of time, v, price, price color and
 * direction color. Live rows in pushData are copied lazily from the StockVo. parse puts pages of
 * older rows at the front of historyData and stores the server's paging position. The count
 * methods combine these lists with sizes from the StockVo's Stock3320Vo, depending on whether an
 * aggregate auction is running and whether history has been accepted.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class StockHistoryDealDetailVo {
	public static final String TAG = "MinDetail";
	
	/** 当日成交明细 */
	private List<int[]> pushData;
	
	/** 历史成交明细 */
	private List<int[]> historyData;
	
	private StockVo stockVo;
	private int position;

	/** 本地是否已经有历史分笔数据 */
	private boolean acceptHistoryData;
	
	private LookFace lookFace;
	
	/**
	 * clear must run after both lists exist because it clears them; it also marks the StockVo as
	 * not storing deal data.
	 */
	StockHistoryDealDetailVo(StockVo vo) {
		stockVo = vo;
		pushData = new ArrayList<int[]>();
		historyData = new ArrayList<int[]>();
		lookFace = AppConfig.getInstance().getLookFace();
		clear();
	}
	
	/**
	 * History is requested only once the StockVo holds at least 20 live rows; with 19 or fewer,
	 * the counts use Stock3320Vo sizes instead.
	 */
	private boolean needRequestHistoryData(){
		return stockVo.getMinDealData().size()>=20;
	}
	
	void addMinDealData(int[] row) {
		if (pushData != null) {
			pushData.add(row);
		}
	}
	
	public boolean canRequestMoreData(){
		// A position of -1 means no page has been fetched yet and a positive position means more
		// pages remain. A position of 0 means all history has arrived, which stops further
		// requests unless historyData is empty.
		return needRequestHistoryData() && (position == -1 || historyData.isEmpty() || position > 0);
	}
	
	/**
	 * Rewrites only the price color at index 3 of each row, and returns early when the current
	 * look face equals the stored one.
	 */
	public void changeColor(){
		LookFace face = AppConfig.getInstance().getLookFace();
		
		if (face == lookFace) {
			return;
		}
		
		if (!historyData.isEmpty()) {
			for (int[] data : historyData) {
				data[3] = NumberFormatter.convertColor(face, data[3]);
			}
		}
		
		if (!pushData.isEmpty()) {
			for (int[] data : pushData) {
				data[3] = NumberFormatter.convertColor(face, data[3]);
			}
		}
	}
	
	public void clear(){
		acceptHistoryData = false;
		position = -1;
		historyData.clear();
		pushData.clear();
		stockVo.setStoreMinDealData(false);
	}
	
	/**
	 * Example: outside an auction, with no history and 15 live rows (fewer than 20), the result is
	 * 15 plus the Stock3320Vo total size; with 25 live rows it is just 25.
	 */
	public int getDataCount(){
		Stock3320Vo stock3320Vo = stockVo.getStock3320Vo();
		if (stock3320Vo.isDuringAggregateAuction()) {
			return stock3320Vo.getTotalSize();
		} else if (historyData.isEmpty()) {
			int count = getLatestData().size();
			if (needRequestHistoryData()) {
				return count;
			} else {
				return count + stock3320Vo.getTotalSize();
			}
		} else {
			int count;
			// Once an appended page has been accepted and more pages remain, the Stock3320Vo total
			// is no longer added.
			if (position > 0 && acceptHistoryData) {
				count = historyData.size();
				count += getLatestData().size();
			} else {
				count = stock3320Vo.getTotalSize() + historyData.size();
				count += getLatestData().size();
			}
			return count;
		}
	}
	
	public List<int[]> getHistoryData() {
		return historyData;
	}
	
	public int getHistoryDataCount(){
		Stock3320Vo stock3320Vo = stockVo.getStock3320Vo();
		if (stock3320Vo.isDuringAggregateAuction()) {
			return stock3320Vo.getHistorySize();
		} else if (historyData.isEmpty()) {
			// Called for its side effect of filling pushData.
			getLatestData();
			return needRequestHistoryData() ? 0 : stock3320Vo.getHistorySize();
		} else if (position > 0 && acceptHistoryData) {
			return historyData.size();
		} else {
			return stockVo.getStock3320Vo().getTotalSize() + historyData.size();
		}
	}
	
	public List<int[]> getLatestData(){
		// Refills only while pushData is empty and before any appended history, because parse with
		// append clears pushData for good.
		if (pushData.isEmpty() && !acceptHistoryData) {
			List<int[]> data = stockVo.getMinDealData();
			pushData.addAll(data);
		}
		return pushData;
	}
	
	/**
	 * Returns -1 when no request is needed and 0 for the first page; later calls pass the position
	 * returned by the last reply.
	 */
	public int getNextPosition(){
		if (!needRequestHistoryData())
			return -1;
		if (historyData.isEmpty()) {
			return 0;
		} else {
			return position;
		}
	}
	
	public boolean haveAllHistoryData(){
		// && binds tighter than ||, so this is true for position 0, or for fewer than 20 live rows
		// with a nonzero Stock3320Vo history size.
		return position == 0 || !needRequestHistoryData() && stockVo.getStock3320Vo().getHistorySize()>0;
	}
	
	public boolean haveHistoryData(){
		return (acceptHistoryData && historyData.size() > 0) || (!needRequestHistoryData() && stockVo.getStock3320Vo().getHistorySize()>0);
	}
	
	/**
	 * Each row holds a time, the direction-and-v int and a price, plus one extra int that is
	 * skipped when type is 1. The whole page goes in at the head of historyData in received order,
	 * ahead of the rows already held. Returns true even when reading fails, and in that case
	 * position is left unchanged.
	 */
	public boolean parse(byte[] buffer, boolean append) {
		PacketReader reader = new PacketReader(buffer);
		List<int[]> arr = new ArrayList<int[]>();
		try {
			int type = reader.readByte();
			int newPosition = reader.readInt();
			int num = reader.readUnsignedShort();
			Functions.log(TAG, String.format("position:%d,num:%d,lastPosition:%d", newPosition, num, position));
			for (int i = 0; i < num; i++) {
				int[] data = new int[5];
				int time = reader.readInt();
				int time_t = reader.readInt();
				// highest bit is the deal direction, the rest the price
				int style = time_t >> 31;
				// The shift above is arithmetic, so style is 0 or -1; this mask clears the top bit
				// and leaves a non-negative value.
				int v = time_t & 2147483647;
				int price = reader.readInt();
				if (type == 1) {
					reader.readInt();
				}
				data[0] = time;
				data[1] = v;
				data[2] = price;
				Functions.log(TAG, String.format("time:%d,price:%d,vol:%d", time, v, price));
				data[3] = NumberFormatter.getPriceColor(v, stockVo.getCp());
				// Direction picks one of two fixed colors, and the first is used when the top bit
				// is clear.
				if (style == 0) {
					data[4] = -11753174;
				} else {
					data[4] = -1099463;
				}
				arr.add(data);
			}
			reader.close();
			if (!arr.isEmpty()) {
				historyData.addAll(0, arr);
			}
			// An appended page switches to history mode: live rows are dropped and getLatestData
			// stops refilling them from the StockVo.
			if (append) {
				acceptHistoryData = true;
				stockVo.setStoreMinDealData(true);
				pushData.clear();
			}
			position = newPosition;
		} catch (Exception e) {
			e.printStackTrace();
		}
		lookFace = AppConfig.getInstance().getLookFace();
		return true;
	}
}
