/*
 * Shows one stock's name, code, latest price, change and percent change above either an intraday
 * price chart or a K-line chart, fed by three binary protocols. Callers choose the stock with
 * setStock and the chart with setMinuteMode, then call start; setStock itself stops all traffic,
 * so start must follow it. A 2955 quote request repeats every 4 s through the request adapter and
 * sets the close price and header, while a Handler loop sends either incremental 2942 trend
 * requests or 2944 K-line requests. Trend replies are merged into minuteData, gap-filled,
 * flattened into parallel arrays and pushed to MinutePriceWidgetView together with a price range
 * built around the close price.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.NetworkManager.ConnectionListener;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.BatchRequest.PageType;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.ResponsePacket.Payload;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.Stock3402Vo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.KLineSettings;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.Vector;

public class StockMinuteWidget extends RelativeLayout implements
		ResponseListener, IRequestAdapterListener {
	/**
	 * Quote snapshot filled from 2955 replies. Prices are scaled integers that QuoteFormatter
	 * renders with decLen decimals, and volume holds the same value that is copied into
	 * closePrice, so the format methods measure change against it.
	 */
	public class StockStruct {
		public int latestPrice;
		public String code;
		public String name;
		public int volume;
		public int openPrice;
		public int highPrice;
		public int lowPrice;
		public int decLen;
		public int type;
		public int turnover;
	}

	// 最小值
	private int minValue = Integer.MAX_VALUE;
	// 最大值
	private int maxValue = Integer.MIN_VALUE;

	// 数据长度
	private int dataCount;
	private String priceStr = "";
	private String percentStr = "";

	/**
	 * Its first character ('+', '-' or other) picks the rise, fall or flat color in applyTheme.
	 */
	private String changeStr = "";
	/**
	 * Holds the current stock code; requestStockInfo sends only when it has exactly one entry.
	 */
	private Vector<String> codes = new Vector<String>();
	/**
	 * Also used as the tag of trend and K-line requests; replies whose tag differs are discarded,
	 * so answers for a previous stock are dropped.
	 */
	private String stockCode = null;
	private StockStruct stock = new StockStruct();

	// 保存分时图数据，包括:时间、价格、均价、总手
	private int[][] minuteData;

	private KChartLineWidgetView klineView;
	private BatchRequest autoRequest;
	private BatchRequest trendRequest;
	private BatchRequest klineRequest;

	/**
	 * Number of minute slots in a session: 241 by default, recomputed from the trading ranges in
	 * each compressed trend reply, and also used to pick the refresh delay in scheduleRefresh.
	 */
	private int maxPoints = 241;

	/**
	 * Parallel per-slot arrays sized by setDataLen and rebuilt from minuteData after every trend
	 * reply; volumes keeps cumulative volume, tradeDiffs the per-slot difference.
	 */
	private int[] times;
	private int[] prices; // 现价数组
	private int[] averages;
	private int[] tradeDiffs;
	private int[] volumes;
	private int[] cjData;
	private TextView nameView, codeView;

	private int decimalLen = 2;

	private TextView priceText, changeText, percentText;

	private View rootView;
	/**
	 * Bound to the looper of the thread that builds the view. Every message runs one refresh tick,
	 * and scheduleRefresh posts the next, so the loop runs until stopRefresh removes pending
	 * messages.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			scheduleRefresh();
		}
	};

	
	/**
	 * The price, change and percent views share one color chosen from changeStr, and the theme is
	 * then passed on to both charts. nameView is used without a null check, so this must run after
	 * findViews.
	 */
	public void applyTheme(LookFace theme) {
		if (theme == null) {
			return;
		}
		switch (theme) {
		case BLACK:
			if (rootView != null) {
				rootView.setBackgroundResource(R.drawable.self_stock_minute_widget_black_bg);
			}
			nameView.setTextColor(-1182986);
			codeView.setTextColor(-10130578);
			if (changeStr.startsWith("+")) {
				priceText.setTextColor(-1369560);
				changeText.setTextColor(-1369560);
				percentText.setTextColor(-1369560);
			} else if (changeStr.startsWith("-")) {
				priceText.setTextColor(-12746202);
				changeText.setTextColor(-12746202);
				percentText.setTextColor(-12746202);
			} else {
				priceText.setTextColor(-10130578);
				changeText.setTextColor(-10130578);
				percentText.setTextColor(-10130578);
			}
			break;
		case WHITE:
			if (rootView != null) {
				rootView.setBackgroundResource(R.drawable.self_stock_minute_widget_white_bg);
			}
			nameView.setTextColor(-14540254);
			codeView.setTextColor(-10066330);
			if (changeStr.startsWith("+")) {
				priceText.setTextColor(-1369560);
				changeText.setTextColor(-1369560);
				percentText.setTextColor(-1369560);
			} else if (changeStr.startsWith("-")) {
				priceText.setTextColor(-12746202);
				changeText.setTextColor(-12746202);
				percentText.setTextColor(-12746202);
			} else {
				priceText.setTextColor(-10066330);
				changeText.setTextColor(-10066330);
				percentText.setTextColor(-10066330);
			}
			break;
		default:
			break;
		}

		if (priceWidget != null) {
			priceWidget.setTheme(theme);
		}

		if (klineView != null) {
			klineView.setTheme(theme);
		}
	}

	private MinutePriceWidgetView priceWidget;

	public StockMinuteWidget(Context context) {
		super(context);
		init(context);
	}

	private void clearKLine() {
		klineView.clearData();
	}

	/**
	 * Treats 0 in price, average or cumulative volume as missing. A forward pass copies missing
	 * values from the previous slot, a backward pass from the next slot, and a last pass sets
	 * still-missing prices to closePrice and turns column 3 into the volume change since the
	 * previous slot. Example: volumes 100, 0, 130 become 100, 100, 130, giving column 3 values 0
	 * and 30 for slots 1 and 2.
	 */
	private void fillGaps() {
		int i;
		// An exception here ends the whole pass, while the last pass below catches per slot.
		try {
			// Seeds the first slot with the close price so the forward pass has a starting value;
			// skipped while closePrice is still -1.
			if (minuteData[0][1] == 0 && closePrice != -1) {
				minuteData[0][1] = closePrice;
				minuteData[0][2] = closePrice;
			}

			for (i = 1; i < minuteData.length; ++i) {
				if (minuteData[i] != null) {
					if (minuteData[i][1] == 0) {
						minuteData[i][1] = minuteData[i - 1][1];
					}
					if (minuteData[i][2] == 0) {
						minuteData[i][2] = minuteData[i - 1][2];
					}
					if (volumes[i] == 0) {
						volumes[i] = volumes[i - 1];
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			for (i = minuteData.length - 2; i >= 0; --i) {
				if (minuteData[i] != null) {
					if (minuteData[i][1] == 0) {
						minuteData[i][1] = minuteData[i + 1][1];
					}
					if (minuteData[i][2] == 0) {
						minuteData[i][2] = minuteData[i + 1][2];
					}
					if (volumes[i] == 0) {
						volumes[i] = volumes[i + 1];
					}
				}
			}
		} catch (Exception e) {
		}

		// Stops at slot 1, so slot 0 keeps its raw column 3 value.
		for (i = minuteData.length - 1; i > 0; --i) {
			try {
				if (minuteData[i][1] == 0) {
					minuteData[i][1] = closePrice;
				}
				if (minuteData[i][2] == 0) {
					minuteData[i][2] = closePrice;
				}
				minuteData[i][3] = volumes[i] - volumes[i - 1];
			} catch (Exception e) {
			}

		}
		minuteData[0][3] = minuteData[0][3];
	}

	// 昨收价格
	private int closePrice = -1;

	/**
	 * Finds the extremes of price and average over the filled slots, widens them by the day's high
	 * and low, then makes the range symmetric about closePrice. Does nothing until both minute
	 * data and a close price exist.
	 */
	private void getMaxAndMinValue() {
		int diff;
		int increase;

		if (minuteData == null) {
			return;
		}

		if (closePrice == -1) {
			return;
		}

		maxValue = Integer.MIN_VALUE;
		minValue = Integer.MAX_VALUE;
		for (int i = 0; i < dataCount; ++i) {
			if (minuteData[i][1] > maxValue) {
				maxValue = (int) minuteData[i][1];
			}
			if (minuteData[i][1] < minValue) {
				minValue = minuteData[i][1];
			}
			if (minuteData[i][2] > maxValue) {
				maxValue = minuteData[i][2];
			}

			if (minuteData[i][2] < minValue) {
				minValue = minuteData[i][2];
			}
		}
		if (stock != null) {
			maxValue = Math.max(maxValue, stock.highPrice);
			minValue = Math.min(minValue, stock.lowPrice);
		}

		// Type 0 rounds the largest deviation up to the next step of 0.5% of the close price: with
		// closePrice 1000 and diff 37, 37*200/1000 = 7, and (7+1)*1000/200 = 40, giving 960..1040.
		// An exact step still moves up: diff 50 gives 55.
		if (stockType == 0) {
			diff = Math.max(Math.abs(maxValue - closePrice),
					Math.abs(minValue - closePrice));
			// All-zero extremes make diff equal to closePrice; a fixed 28 is used instead.
			if (diff == closePrice && maxValue == 0 && minValue == 0) {
				diff = 28;
			}
			if (closePrice == 0) {
				maxValue = 2;
				minValue = 0;
			} else {
				increase = (int) (closePrice * (diff * 100 * 2 / closePrice + 1) / 200);
				maxValue = closePrice + increase;
				minValue = closePrice - increase;
			}
		} else {
			// 最大偏移量
			diff = Math.max(Math.abs(maxValue - closePrice),
					Math.abs(minValue - closePrice));
			// Other types use the raw deviation, at least 2: close 500 with extremes 488..509
			// gives diff 12 and range 488..512.
			if (diff < 2) {
				diff = 2;
			} else if (diff == closePrice && maxValue == 0 && minValue == 0) {
				diff = 28;
			}

			increase = diff;
			maxValue = closePrice + increase;
			minValue = closePrice - increase;
		}
		priceWidget.setClosePrice(closePrice);
		priceWidget.setPriceRange(maxValue, minValue);
		updateTexts();
	}

	/**
	 * Sets lastSeq to 0 so the next 2942 request starts from the beginning. minuteData is rebuilt
	 * only by the compressed branch of handleTrendPacket.
	 */
	private void clearData() {
		this.lastSeq = 0;
		minuteData = null;
		tradeDiffs = null;
		insertIndex = 0;
		dataCount = 0;
		maxValue = Integer.MIN_VALUE;
		minValue = Integer.MAX_VALUE;

		priceWidget.reset();
		priceWidget.postInvalidate();
	}

	private int lastSeq;

	/**
	 * Receives adapter callbacks and forwards them to this widget's handlers.
	 */
	protected RequestAdapter requestAdapter = new RequestAdapter() {
		public void handleResponseEx(NetRequest request, NetResponse response) {
			StockMinuteWidget.this.handleResponse(request, response);
		}

		public void handleTimeoutEx(NetRequest request) {
			StockMinuteWidget.this.handleTimeout(request);
		}

		public void netExceptionEx(NetRequest request, Exception ex) {
			StockMinuteWidget.this.netException(request, ex);
		}
	};

	/**
	 * Must run after findViews, since reset touches both chart views.
	 */
	private void initListeners() {

		reset();

		// On reconnection the quote request is resent, and an active refresh restarts from empty
		// data and sequence 0.
		pushListener = new ConnectionListener() {
			@Override
			public void onConnected() {
				requestStockInfo();
				if (refreshing) {
					reset();
					startRefresh();
				}
			}
		};
	}

	private boolean refreshing;

	private ConnectionListener pushListener;

	private Context context;

	private void findViews() {
		this.rootView = findViewById(R.id.rootView);
		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.header_ll);
		priceWidget = (MinutePriceWidgetView) findViewById(R.id.minute_price);
		klineView = (KChartLineWidgetView) findViewById(R.id.kline_view);
		nameView = (TextView) findViewById(R.id.name);
		codeView = (TextView) findViewById(R.id.code);
		priceText = (TextView) findViewById(R.id.zxj_tv);
		changeText = (TextView) findViewById(R.id.zde_tv);
		percentText = (TextView) findViewById(R.id.zdf_tv);
		// Only computes placeholder texts here, because closePrice is still -1.
		refreshHeader();
	}

	/**
	 * Sends the stock code and lastSeq, the sequence taken from the last trend reply, or 0 after
	 * clearData.
	 */
	private void requestTrend() {
		if (TextUtils.isEmpty(stockCode)) {
			return;
		}
		PacketWriter[] tx = { new PacketWriter(2942) };
		tx[0].writeString(this.stockCode);
		tx[0].writeShort(this.lastSeq);
		tx[0].setTag("2942-跑马灯-StockMinuteWidget-" + this.stockCode);
		trendRequest = new BatchRequest(tx);
		trendRequest.setPageType(PageType.PROTOCOL_SPECIAL);
		this.registRequestListener(trendRequest);
		trendRequest.setTag(stockCode);
		this.sendRequest(trendRequest);
	}

	/**
	 * Asks for bars of the current period, as many as klineView reports it needs.
	 */
	private void requestKLine() {
		if (TextUtils.isEmpty(stockCode)) {
			return;
		}
		klineRequest = new BatchRequest();
		klineRequest.setUrl("m2944Request");
		PacketWriter tx = new PacketWriter(2944);
		tx.writeString(this.stockCode);
		tx.writeByte(period);
		tx.writeInt(0);
		tx.writeShort(klineView.getRequestKDataLen());
		tx.writeByte(0x02);
		klineRequest.addPacket(tx);
		this.registRequestListener(klineRequest);
		klineRequest.setTag(stockCode);
		this.sendRequest(klineRequest);
	}

	/**
	 * Registered as the auto request, so the adapter resends it every 4000 ms until stop; replies
	 * are matched by identity against autoRequest.
	 */
	private void requestStockInfo() {
		if (this.codes.size() != 1) {
			return;
		}
		PacketWriter tx = new PacketWriter(2955);
		tx.writeShort(106);
		tx.writeShort(0);
		tx.writeStringVector(this.codes);
		tx.setTag("2955_106-跑马灯-StockMinuteWidget-" + this.codes);
		autoRequest = new BatchRequest(tx, PageType.PROTOCOL_SPECIAL);
		this.registRequestListener(autoRequest);
		this.setAutoRequest(autoRequest);
		this.sendRequest(autoRequest);
		this.setAutoRequestPeriod(4000);
	}

	/**
	 * One tick of the refresh loop. Minute mode polls every 5 s while lastSeq is below maxPoints
	 * and every 15 s after that; K-line mode uses the configured interval in seconds. Removing
	 * message 0 first keeps a single pending tick, and minuteMode is read on each tick, so
	 * setMinuteMode takes effect on the next one.
	 */
	private void scheduleRefresh() {
		if (!refreshing) {
			return;
		}
		if (minuteMode) {
			requestTrend();
			if (lastSeq < maxPoints) {
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 5000);
			} else {
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 15000);
			}
		} else {
			requestKLine();
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0,
					ConfigManager.getInstance().getRefreshInterval() * 1000);
		}
	}

	private void startRefresh() {
		refreshing = true;
		handler.removeMessages(0);
		scheduleRefresh();
	}

	private void stopRefresh() {
		refreshing = false;
		handler.removeMessages(0);
	}

	/**
	 * Rebuilds the three header strings from stock; callers write them to the views.
	 */
	private void updateTexts() {
		priceStr = formatPrice(stock);
		changeStr = formatChange(stock);
		percentStr = formatPercent(stock);

		if (tradeDiffs == null || tradeDiffs.length < 0) {
			return;
		}
		int totalTradeCount = 0;
		for (int i = 0; i < tradeDiffs.length; i++) {
			if (tradeDiffs[i] > totalTradeCount) {
				totalTradeCount = tradeDiffs[i];
			}
		}

	}

	/**
	 * Texts are written only once a 2955 reply has set closePrice; the theme is reapplied so the
	 * colors follow the new sign of changeStr.
	 */
	private void refreshHeader() {
		updateTexts();
		if (closePrice == -1) {
			return;
		}
		priceText.setText(priceStr);
		changeText.setText(changeStr);
		percentText.setText(percentStr);
		applyTheme(AppConfig.getInstance().getLookFace());
	}

	/**
	 * Allocates every per-slot array with one size, dropping earlier contents, and tells
	 * priceWidget the slot total.
	 */
	private void setDataLen(int dataLen) {
		minuteData = new int[dataLen][];
		volumes = new int[dataLen];
		averages = new int[dataLen];
		prices = new int[dataLen];
		tradeDiffs = new int[dataLen];
		times = new int[dataLen];
		cjData = new int[dataLen];
		if (priceWidget != null) {
			priceWidget.set2942TotalPoint(dataLen);
		}
	}

	public StockStruct getStruct() {
		return stock;
	}

	/**
	 * Dispatches on the payload protocol. 2955 replies are read only for the current auto request
	 * and only if the fourth header short equals 1; 2942 and 2944 replies are used only while the
	 * request tag still equals stockCode. Parse failures are caught and printed.
	 */
	public void handleResponse(NetRequest request, NetResponse response) {
		if (response == null) {
			return;
		}

		if (response instanceof ResponsePacket) {
			ResponsePacket rp = (ResponsePacket) response;
			Payload pl = rp.getPayload();
			if (pl != null) {
				try {
					byte[] data = pl.data;
					if (data == null) {
						return;
					}
					PacketReader in = new PacketReader(data);
					if (pl.protocol == 2955) {
						if(data != null){
							int sz = in.readUnsignedShort();
							int count = in.readUnsignedShort();
							int bsize = in.readUnsignedShort();
							if (in.readUnsignedShort() != 1) {
								return;
							}

							if (autoRequest == request) { 
								Stock3402Vo vo = new Stock3402Vo();
								vo.decode(in, sz, count);
								stock.code = vo.code;
								stock.name = vo.name;
								stock.decLen = vo.decLen;
								decimalLen = stock.decLen;
								stock.type = vo.type;
								stockType = vo.type;
								stock.volume = vo.zshou;
								// The reference price for change and range is the same value
								// stored into stock.volume.
								closePrice = stock.volume;
								stock.openPrice = vo.kp;
								stock.latestPrice = vo.zx;
								stock.highPrice = vo.zg;
								stock.lowPrice = vo.zd;
								stock.turnover = vo.cje;

								if (nameView != null) {
									nameView.setText(stock.name);
									codeView.setText(Functions.formatStockCode(stock.code));
								}
								priceWidget.setStockType(stockType);
								refreshHeader();
							}
						}
					} else if (pl.protocol == 2942) {
						String tag = (String) request.getTag();
						if (tag != null && tag.equals(stockCode)) {
							handleTrendPacket(lastSeq, data,
									rp.getCompressed());
						}
					} else if (pl.protocol == 2944) {
						String tag = (String) request.getTag();
						if (tag != null && tag.equals(stockCode)) {
							handleKLinePacket(data);
						}
					}
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * No recovery here; the handler loop and auto-request period keep sending new requests.
	 */
	public void handleTimeout(NetRequest request) {

	}

	private static enum TrendState {
		NEW, UP, DOWN, OPEN
	}

	private int insertIndex;

	// 数据格式 2：0=时间;1=价格;2=均价;3=总手
	private void handleTrendPacket(int mode, byte[] data, boolean compressed) {
		// Parses a 2942 reply, merges its points into minuteData at the slot matching their first
		// time, fills gaps, and redraws the intraday chart and header.
		try {
			PacketReader in = new PacketReader(data);

			int detailtag = in.readByte();
			int datatype = in.readByte();
			int cycle = in.readByte();

			int seq = in.readUnsignedShort();

			// A sequence of 0 or 1 below the stored one means the series restarted: all data is
			// cleared, this reply is dropped, and the next request starts from 0.
			if (seq == 0 || seq == 1) {
				if (lastSeq > seq) {
					in.close();
					clearData();
					return;
				}
			}
			lastSeq = seq;

			int length = in.readUnsignedShort();

			// Only compressed replies carry the HHMM trading ranges that size the buffers. With
			// everyMins 1, ranges 0930–1130 and 1300–1500 give 120 + 120 = 240 minutes, plus one
			// slot = 241; a range crossing midnight, 2100–0230, counts 150 after and 180 before,
			// 330.
			if (compressed) {
				int everyMins = in.readByte();
				int pointCount = in.readUnsignedShort();
				int minutes = 0;
				for (int i = 0; i < pointCount; i++) {
					int from = in.readUnsignedShort();
					int to = in.readUnsignedShort();
					int fromHour = hourOf(from);
					int toHour = hourOf(to);
					int fromMinute = minuteOf(from);
					int toMinute = minuteOf(to);
					if (fromHour <= toHour) {
						int delta = (toHour - fromHour) * 60
								+ (toMinute - fromMinute);
						minutes += delta / everyMins;
					} else {
						// 跨越午夜的交易时段
						int afterMidnight = toHour * 60 + toMinute;
						int beforeMidnight = (23 - fromHour) * 60 + (60 - fromMinute);
						int delta = afterMidnight + beforeMidnight;
						minutes += delta / everyMins;
					}
				}
				// No usable ranges falls back to 240 minutes, i.e. 241 slots.
				if (minutes <= 0) {
					minutes = 240;
				}
				minutes++;

				maxPoints = minutes;
				// Points beyond the slot count are not read.
				if (length > maxPoints) {
					length = maxPoints;
				}
				if (minuteData == null || minuteData.length != maxPoints) {
					setDataLen(maxPoints);
				}
			}

			int[][] newData;
			if (detailtag == 0x01) {
				newData = new int[length][5];
			} else {
				newData = new int[length][4];
			}
			// The wire order is time, price, cumulative volume, average, so column 3 is filled
			// before column 2 to keep the stored layout. Detail replies add a fifth int.
			for (int i = 0; i < newData.length; i++) {
				newData[i][0] = in.readInt();
				newData[i][1] = in.readInt();
				newData[i][3] = in.readInt();
				newData[i][2] = in.readInt();
				if (detailtag == 0x01) {
					newData[i][4] = in.readInt();
				}

				// Volumes are written from dataCount-1, the last stored slot: with dataCount 10,
				// three points land at 9, 10 and 11. Writes past the array end are caught and
				// printed per point.
				try {
					if (dataCount == 0) {
						volumes[i] = newData[i][3];
					} else {
						volumes[dataCount - 1 + i] = newData[i][3];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			in.close();

			length = newData.length;
			// Without buffers, i.e. before any compressed reply, the parsed points are dropped.
			if (minuteData == null) {
				return;
			}
			if (length > 0) {
				// Merges at the last stored slot whose time equals the first new time, or at
				// dataCount if none does: dataCount 10, a match at 9 and three points give slots
				// 9–11 and dataCount 12. A copy past minuteData's end throws, and the outer catch
				// drops the whole reply.
				if (dataCount != 0) {
					// 获取需要拷贝数据的位置
					int newTime = newData[0][0];
					insertIndex = dataCount;
					for (int i = dataCount - 1; i >= 0; --i) {
						if (minuteData[i][0] == (int) newTime) {
							insertIndex = i;
							break;
						}
					}
					System.arraycopy(newData, 0, minuteData, insertIndex,
							length);
					// 填充维护数据
					fillGaps();
					dataCount = insertIndex + length;

				} else {
					System.arraycopy(newData, 0, minuteData, 0, length);

					dataCount = length;

					fillGaps();
				}
			}

			// tradeDiffs[0] keeps the raw volume of slot 0; later slots get the change in
			// cumulative volume.
			for (int i = 0; i < dataCount; ++i) {

				this.times[i] = (int) this.minuteData[i][0];
				this.averages[i] = this.minuteData[i][2];
				this.prices[i] = this.minuteData[i][1];
				if (i == 0) {
					tradeDiffs[i] = this.minuteData[i][3];
				} else {
					tradeDiffs[i] = this.volumes[i] - this.volumes[i - 1];

				}
				if (detailtag == 0x01) {
					cjData[i] = this.minuteData[i][4];
				}
			}

			// The close price and range reach priceWidget before the arrays are handed over and
			// the chart redrawn.
			getMaxAndMinValue();

			priceWidget.setdecLen(decimalLen);
			priceWidget.setDataAverage(averages);
			priceWidget.setData(prices);
			priceWidget.setDataTimes(times);
			priceWidget.setTradeData(tradeDiffs);
			priceWidget.setDataCj(cjData);
			priceWidget.setDetailstag(detailtag);
			priceWidget.setLength(dataCount);
			priceWidget.postInvalidate();

			refreshHeader();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	int stockType = 1;

	/**
	 * Each bar is five ints, then two ints decoded by QuoteFormatter.decodeShiftedLong and divided
	 * by 10000 and 100, then a detail int when detailtag is 1. Rows always have eight columns, so
	 * the last stays 0 otherwise. A reply with zero bars leaves klineView unchanged.
	 */
	private void handleKLinePacket(byte[] data) {
		PacketReader in = new PacketReader(data);

		int detailtag = in.readByte();
		int length = in.readUnsignedShort();

		int pos;
		if (length > 0) {
			int[][] newData = new int[length][8];
			for (int i = 0; i < length; i++) {
				pos = 0;
				newData[i][pos++] = in.readInt();
				newData[i][pos++] = in.readInt();
				newData[i][pos++] = in.readInt();
				newData[i][pos++] = in.readInt();
				newData[i][pos++] = in.readInt();
				newData[i][pos++] = (int) (QuoteFormatter.decodeShiftedLong(in.readInt()) / 10000L);
				newData[i][pos++] = (int) (QuoteFormatter.decodeShiftedLong(in.readInt()) / 100L);
				if (detailtag == 0x01) {
					newData[i][pos++] = in.readInt();
				}
			}
			in.close();
			klineView.setData(newData, decimalLen);
		} else {
			in.close();
		}
	}

	/**
	 * Both values zero means no quote yet, which gives a placeholder. Only a rise gets a '+'
	 * prefix; other results are used as formatDiff returns them.
	 */
	private String formatChange(StockStruct stock) {
		if (stock.latestPrice == 0 && stock.volume == 0) {
			return "00.00";
		}
		if (stock.latestPrice > stock.volume) {
			return "+"
					+ QuoteFormatter.formatDiff(stock.latestPrice, stock.volume, stock.decLen);
		} else {
			return QuoteFormatter.formatDiff(stock.latestPrice, stock.volume,
					stock.decLen);
		}
	}

	private String formatPercent(StockStruct stock) {
		if (stock.latestPrice == 0 && stock.volume == 0) {
			return "0.00%";
		} else {
			return QuoteFormatter.formatRatioPercent(
					stock.latestPrice, stock.volume);
		}
	}

	/**
	 * Long prices lose one fractional digit: "1234.567" has 8 characters and 3 decimals, so it
	 * becomes "1234.56".
	 */
	private String formatPrice(StockStruct stock) {
		if (stock.latestPrice == 0 && stock.volume == 0) {
			return "0000.00";
		} else {
			String price = QuoteFormatter.formatPlainNumber(stock.latestPrice,
					stock.decLen);
			if (price.contains(".") && price.length() >= 8
					&& price.split("\\.")[1].length() > 1) {
				return price.substring(0, price.length() - 1);
			}
			return price;
		}
	}

	/**
	 * Times are HHMM integers: 1130 gives hour 11 and minute 30.
	 */
	private int hourOf(int val) {
		return val / 100;
	}

	private int minuteOf(int val) {
		return val % 100;
	}

	/**
	 * Restarts the adapter's auto-request timer and listens for reconnects; does not restart the
	 * refresh loop.
	 */
	public void resume() {
		requestAdapter.startAutoRequestPeriod();
		NetworkManager.getInstance().addConnectionListener(pushListener);
	}

	/**
	 * Stopping first keeps the connection listener from being added twice and clears pending ticks
	 * before the quote request and the refresh loop begin.
	 */
	public void start() {
		this.stop();
		this.resume();
		this.requestStockInfo();
		this.startRefresh();
	}

	/**
	 * Forgets the quote and close price and empties both charts; used on stock change and on
	 * reconnect.
	 */
	private void reset() {
		closePrice = -1;
		stock = new StockStruct();
		clearData();
		clearKLine();
	}

	public void stop() {
		NetworkManager.getInstance().removeConnectionListener(pushListener);
		requestAdapter.stop();
		stopRefresh();
	}

	/**
	 * Stops all traffic, clears the state and the header texts, then records the code as the only
	 * entry of codes; nothing is requested until start is called. The name goes into the fresh
	 * StockStruct that reset created.
	 */
	public void setStock(String code, String name, int type) {
		stop();
		stockType = type;
		this.codes.clear();
		reset();
		priceText.setText("");
		changeText.setText("");
		percentText.setText("");
		this.stockCode = code;
		this.codes.add(stockCode);
		stock.name = name;
		if (nameView != null) {
			nameView.setText(stock.name);
			codeView.setText(Functions.formatStockCode(stockCode));
		}
		priceWidget.setStockType(stockType);
	}

	private int period = KLineSettings.KLinePeriod.PERIOD_DAY.getValue();

	private boolean minuteMode = false;

	/**
	 * Only switches chart visibility and the K-line period; the running loop sends the matching
	 * request on its next tick.
	 */
	public void setMinuteMode(boolean minuteMode, int period) {
		this.minuteMode = minuteMode;
		this.period = period;
		if (minuteMode) {
			priceWidget.setVisibility(View.VISIBLE);
			klineView.setVisibility(View.GONE);
		} else {
			priceWidget.setVisibility(View.GONE);
			klineView.setVisibility(View.VISIBLE);
		}
	}

	public StockMinuteWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StockMinuteWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The layout must be inflated before findViews, and findViews must run before initListeners,
	 * because reset inside it uses both chart views.
	 */
	private void init(Context context) {
		this.context = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.stock_minute_layout, this);

		findViews();
		initListeners();
	}

	/**
	 * The IRequestAdapterListener methods forward to requestAdapter, which tracks requests and
	 * runs the auto-request timer.
	 */
	@Override
	public void registRequestListener(NetRequest request) {
		requestAdapter.registRequestListener(request);
	}

	@Override
	public void removeRequest(NetRequest request) {
		requestAdapter.removeRequest(request);
	}

	@Override
	public void sendRequest(NetRequest request) {
		requestAdapter.sendRequest(request);
	}

	@Override
	public void setAutoRequest(NetRequest request) {
		requestAdapter.setAutoRequest(request);
	}

	@Override
	public void setAutoRequestPeriod(long period) {
		requestAdapter.setAutoRequestPeriod(period);
	}

	@Override
	public void netException(NetRequest request, Exception ex) {
		
	}
}
