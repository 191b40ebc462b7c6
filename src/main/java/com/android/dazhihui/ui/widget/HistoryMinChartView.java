/*
 * A RelativeLayout widget that loads a stock's minute price history over protocol 0xba9 and draws
 * it in a MinutePriceView. setStock resets state and calls requestHistoryData; replies come back
 * through requestAdapter to handleResponse, which drops replies to any request but the latest and
 * passes the payload to parseData. parseData merges rows into dataRows, fills gaps, derives
 * parallel arrays and a price range, and pushes them all to the chart. For page 0, refreshTask
 * asks again every 15 seconds until dataCount reaches totalPoints; hiding, detaching and reset
 * cancel it. Bottom buttons forward to a StockFilter holder.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.StockFilter;
import com.android.dazhihui.util.Functions;

public class HistoryMinChartView extends RelativeLayout implements View.OnClickListener,
		ResponseListener, IRequestAdapterListener {

	private View rootView;
	private TextView nullDataText;
	private ImageView closeImage;
	private TextView bottomMenuButton3;

	private View minutePriceLayout;
	private MinutePriceView minutePriceView;

	private View tabDivider1;
	private View tabDivider2;
	private View bottomDivider;
	private int textColor;
	private int lineColor;

	private StockFilter holder;
	private int[] volumes;
	private int[] times;
	private int[] tradeVolumes;
	private int closePrice;
	private int[] prices;
	private int[] averagePrices;

	private int[] dealData;
	/**
	 * Expected row count for the current layout; 241 until parseData recomputes it from the time
	 * sections, and refreshTask keeps polling while dataCount is below it.
	 */
	private int totalPoints = 241;
	/**
	 * Page type of the last request, or -1 after reset; only 0 enables the periodic refresh.
	 */
	private int requestPosition = -1;
	/**
	 * Rows of [time, price, average, volume, deal]; null after reset so the next response
	 * allocates arrays sized to its point count.
	 */
	private int[][] dataRows;

	private int maxValue = Integer.MIN_VALUE;
	private int minValue = Integer.MAX_VALUE;
	private int decimalLen = 2;
	private int stockType = 1;
	private String stockCode;
	/**
	 * Number of leading dataRows entries holding data; every loop over rows stops here rather than
	 * at dataRows.length.
	 */
	private int dataCount;

	protected RequestAdapter requestAdapter = new RequestAdapter() {
		@Override
		public void handleResponseEx(NetRequest request, NetResponse response) {
			HistoryMinChartView.this.handleResponse(request, response);
		}

		@Override
		public void handleTimeoutEx(NetRequest request) {
			HistoryMinChartView.this.handleTimeout(request);
		}

		@Override
		public void netExceptionEx(NetRequest request, Exception e) {
			HistoryMinChartView.this.netException(request, e);
		}
	};

	/**
	 * Latest request sent; handleResponse compares against it by reference to discard replies to
	 * earlier requests.
	 */
	private BatchRequest request;

	private TextView bottomMenuButton1;

	private TextView bottomMenuButton2;

	private View closeLayout;

	private Handler handler = new Handler();

	/**
	 * Re-requests page 0 and reschedules itself every 15 seconds; removing callbacks first keeps
	 * at most one pending copy in the handler queue. Once the chart is full or the page changes,
	 * it stops without reposting.
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (requestPosition == 0 && dataCount < totalPoints) {
				requestHistoryData(0);
				removeRefresh();
				handler.postDelayed(this, 15000);
			}
		}
	};

	public HistoryMinChartView(Context context) {
		super(context);
		initViews(context);
	}

	public HistoryMinChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public HistoryMinChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Scans the price and average columns of the filled rows, then makes the range symmetric about
	 * closePrice using the larger distance d. For type 0, d is rounded up to the next half-percent
	 * step: closePrice 1000, max 1030, min 990 gives d 30, then (30*200/1000+1)*1000/200 = 35, so
	 * the range is 965 to 1035. Other types keep d but with a floor of 2; an all-zero series (d
	 * equals closePrice, both bounds 0) uses 28.
	 */
	private void getMaxAndMinValue() {
		if (dataRows == null) {
			return;
		}
		int max = Integer.MIN_VALUE;
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < dataCount; i++) {
			if (dataRows[i][1] > max) {
				max = dataRows[i][1];
			}
			if (dataRows[i][1] < min) {
				min = dataRows[i][1];
			}
			if (dataRows[i][2] > max) {
				max = dataRows[i][2];
			}
			if (dataRows[i][2] < min) {
				min = dataRows[i][2];
			}
		}
		maxValue = max;
		minValue = min;
		int d_max = Math.abs(maxValue - closePrice);
		int d_min = Math.abs(minValue - closePrice);
		int d = Math.max(d_max, d_min);
		if (stockType == 0) {
			if (d == closePrice && maxValue == 0 && minValue == 0) {
				d = 28;
			}
			if (closePrice == 0) {
				maxValue = 2;
				minValue = 0;
			} else {
				d = (d * 100 * 2 / closePrice + 1) * closePrice / 200;
				maxValue = closePrice + d;
				minValue = closePrice - d;
			}
		} else {
			if (d >= 2) {
				if (d == this.closePrice && maxValue == 0 && minValue == 0) {
					d = 28;
				}
			} else {
				d = 2;
			}
			maxValue = closePrice + d;
			minValue = closePrice - d;
		}
		minutePriceView.setClosePrice(closePrice);
		minutePriceView.setStockType(stockType);
		minutePriceView.setHistoryMinChartView(true);
		minutePriceView.setPriceRange(maxValue, minValue);
	}

	/**
	 * Allocates every per-row array at the same length so an index is valid across all of them,
	 * and tells the chart the total.
	 */
	private void setDataLen(int totalPoint) {
		dataRows = new int[totalPoint][];
		volumes = new int[totalPoint];
		averagePrices = new int[totalPoint];
		prices = new int[totalPoint];
		tradeVolumes = new int[totalPoint];
		times = new int[totalPoint];
		dealData = new int[totalPoint];
		if (minutePriceView != null) {
			minutePriceView.set2942TotalPoint(totalPoint);
		}
	}

	/**
	 * Only payloads of protocol 0xba9 are handled. An empty body shows the no-data message when
	 * nothing has been loaded yet. Exceptions from parsing are caught and printed, so a bad packet
	 * leaves the previous chart in place.
	 */
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		if (response == null) {
			return;
		}
		if (response instanceof ResponsePacket) {
			ResponsePacket rp = (ResponsePacket) response;
			ResponsePacket.Payload pl = rp.getPayload();
			if (pl != null) {
				try {
					byte[] buff = pl.data;
					if (pl.protocol == 0xba9) {
						if (buff == null || buff.length <= 0) {
							if (dataCount < 1) {
								nullDataText.setVisibility(View.VISIBLE);
								return;
							}
						}
						// Responses to an older request may belong to a previous stock, so only
						// the current request is drawn and schedules the next refresh.
						if (request != this.request) {
							return;
						}
						nullDataText.setVisibility(View.GONE);
						parseData(buff, rp.getCompressed());
						if (request == this.request) {
							// The tag holds the page type set in requestHistoryData; only page 0
							// on an attached view (non-null window token) schedules the next poll.
							int position = ((Integer) request.getTag()).intValue();
							if (position == 0 && getWindowToken() != null) {
								removeRefresh();
								handler.postDelayed(refreshTask, 15000);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {

	}

	@Override
	public void netException(NetRequest request, Exception e) {

	}

	@Override
	public void onClick(View v) {
		if (v == this.bottomMenuButton1) {
			if (holder != null) {
				holder.onFirstMenuClick();
			}
			Functions.countUserAction(stockCode, 22340);
		} else if (v == this.bottomMenuButton2) {
			if (holder != null) {
				holder.onSecondMenuClick();
			}
			Functions.countUserAction(stockCode, 22341);
		} else if (v == this.closeLayout) {
			if (holder != null) {
				holder.setHistoryChartVisibility(View.GONE);
			}
			Functions.countUserAction(stockCode, 22342);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		removeRefresh();
		super.onDetachedFromWindow();
	}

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

	public void setHolder(StockFilter holder) {
		this.holder = holder;
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility != View.VISIBLE) {
			reset();
			nullDataText.setVisibility(View.GONE);
		}
		removeRefresh();
		super.setVisibility(visibility);
	}

	private void initViews(Context context) {
		// reset runs after the view lookups because it clears minutePriceView, and applyTheme uses
		// the buttons without null checks in its switch.
		rootView = LayoutInflater.from(context).inflate(R.layout.history_minchart_layout, this);
		bottomMenuButton1 = (TextView) rootView.findViewById(R.id.bottom_menu_bt_1);
		bottomMenuButton1.setOnClickListener(this);

		bottomMenuButton2 = (TextView) rootView.findViewById(R.id.bottom_menu_bt_2);
		bottomMenuButton2.setOnClickListener(this);

		bottomMenuButton3 = (TextView) rootView.findViewById(R.id.bottom_menu_bt_3);
		closeLayout = rootView.findViewById(R.id.bottom_menu_bt_close_layout);
		closeLayout.setOnClickListener(this);
		closeImage = (ImageView) rootView.findViewById(R.id.bottom_menu_bt_close_image);
		nullDataText = (TextView) rootView.findViewById(R.id.null_data_textview);

		tabDivider1 = rootView.findViewById(R.id.tab_divider_1);
		tabDivider2 = rootView.findViewById(R.id.tab_divider_2);
		bottomDivider = rootView.findViewById(R.id.bottom_divider);

		minutePriceView = (MinutePriceView) rootView.findViewById(R.id.bottom_minute_price_view);
		minutePriceLayout = rootView.findViewById(R.id.bottom_minute_price_view_layout);
		reset();
		applyTheme(AppConfig.getInstance().getLookFace());
	}

	/**
	 * Three passes over dataRows. The forward pass copies a zero price, average or volume from the
	 * previous row, with row 0 taking closePrice when known (not -1). The backward pass fills
	 * leading zeros from the next row. The last pass sets any remaining zero to closePrice and
	 * turns column 3 into the volume difference from the row before: volumes 100, 150, 150 yield
	 * 50 and 0 for rows 1 and 2. The try blocks swallow failures from rows not yet filled.
	 */
	private void fillGaps() {
		try {
			if (dataRows[0][1] == 0 && closePrice != -1) {
				dataRows[0][1] = closePrice;
				dataRows[0][2] = closePrice;
			}
			for (int i = 1; i < dataRows.length; i++) {
				if (dataRows[i] == null) {
					continue;
				}
				if (dataRows[i][1] == 0) {
					dataRows[i][1] = dataRows[i - 1][1];
				}
				if (dataRows[i][2] == 0) {
					dataRows[i][2] = dataRows[i - 1][2];
				}
				if (volumes[i] == 0) {
					volumes[i] = volumes[i - 1];
				}
			}
		} catch (Exception e) {
		}
		try {
			for (int i = dataRows.length - 2; i >= 0; i--) {
				if (dataRows[i] == null) {
					continue;
				}
				if (dataRows[i][1] == 0) {
					dataRows[i][1] = dataRows[i + 1][1];
				}
				if (dataRows[i][2] == 0) {
					dataRows[i][2] = dataRows[i + 1][2];
				}
				if (volumes[i] == 0) {
					volumes[i] = volumes[i + 1];
				}
			}
		} catch (Exception e) {
		}
		for (int i = dataRows.length - 1; i > 0; i--) {
			try {
				if (dataRows[i][1] == 0) {
					dataRows[i][1] = closePrice;
				}
				if (dataRows[i][2] == 0) {
					dataRows[i][2] = closePrice;
				}
				dataRows[i][3] = volumes[i] - volumes[i - 1];
			} catch (Exception e) {
			}
		}
		dataRows[0][3] = dataRows[0][3];
	}

	/**
	 * Times are packed as hour*100 + minute, so 930 gives minute 30 here and hour 9 in getHour.
	 */
	private int getMinute(int time) {
		return time % 100;
	}

	public void setChartHeight(int height) {
		// Only changes the layout params; the new height applies on the next layout pass.
		minutePriceLayout.getLayoutParams().height = height;
	}

	/**
	 * closePrice -1 marks the close as unknown for fillGaps; totalPoints is kept, but setting
	 * dataRows to null makes the next parse reallocate every array.
	 */
	private void reset() {
		this.requestPosition = -1;
		dataRows = null;
		tradeVolumes = null;
		closePrice = -1;
		dataCount = 0;
		maxValue = Integer.MIN_VALUE;
		minValue = Integer.MAX_VALUE;
		stockCode = null;
		decimalLen = 2;
		stockType = 1;
		minutePriceView.clearData();
	}

	public void startAutoRefresh() {
		// Runs only after a page-0 request; posting the task runs it at once, which requests and
		// then reschedules itself.
		if (requestPosition == 0) {
			removeRefresh();
			handler.post(refreshTask);
		}
	}

	public void setStock(int market, StockVo stockVo, int pageType) {
		if (stockVo == null) {
			return;
		}
		reset();
		// In ex-rights mode 1 only a hint is shown and no request is sent.
		if (StockVo.getExRights() == 1) {
			nullDataText.setText("请在前复权和除权状态下查看。");
			nullDataText.setVisibility(View.VISIBLE);
			return;
		}
		nullDataText.setText("无当前日期历史走势，试试最近日期吧！");
		String code = stockVo.getCode();

		decimalLen = stockVo.getmDecimalLen();
		stockCode = code;
		stockType = stockVo.getType();
		requestHistoryData(pageType);
	}

	public void removeRefresh() {
		if (handler != null) {
			handler.removeCallbacks(refreshTask);
		}
	}

	/**
	 * Builds a 0xba9 packet: code, page type, two fixed bytes, then dataCount-1 (floored at 0, so
	 * 10 held rows send 9) and a zero short. Page types above 255 do not fit the byte and show the
	 * no-data message; negatives become 0. The Integer tag is what handleResponse reads back as
	 * the position.
	 */
	public void requestHistoryData(int pageType) {
		if (stockCode == null) {
			return;
		}
		if (pageType < 0) {
			pageType = 0;
		}
		if (pageType > 255) {
			nullDataText.setVisibility(View.VISIBLE);
			return;
		}
		this.requestPosition = pageType;
		PacketWriter writer = new PacketWriter(0xba9);
		writer.writeString(stockCode);
		writer.writeByte(pageType);
		writer.writeByte(0);
		writer.writeByte(0x07);
		int sort = dataCount - 1;
		if (sort < 0) {
			sort = 0;
		}
		writer.writeShort(sort);
		writer.writeShort(0);
		writer.setTag("2985历史分时-" + stockCode + ";position=" + pageType);
		request = new BatchRequest(writer);
		request.setPageType(BatchRequest.PageType.PROTOCOL_SPECIAL);
		request.setListener(requestAdapter);
		request.setTag(Integer.valueOf(pageType));
		sendRequest(request);
	}

	/**
	 * Header is interval, the column bit mask, a skipped short and the row count. Only compressed
	 * payloads are decoded; others are read no further.
	 */
	private void parseData(byte[] buff, boolean compressed) {
		try {
			PacketReader reader = new PacketReader(buff);
			int interval = reader.readByte();
			// bit mask telling which optional columns follow in each row
			int fillId = reader.readByte();
			reader.readUnsignedShort();
			int timeNum = reader.readUnsignedShort();
			if (compressed) {
				boolean hasTimeData = (fillId & 1) != 0;
				int totalPoint = 0;
				if (hasTimeData) {
					int sectionNum = reader.readUnsignedShort();
					for (int i = 0; i < sectionNum; i++) {
						int start = reader.readUnsignedShort();
						int end = reader.readUnsignedShort();
						int startHour = getHour(start);
						int endHour = getHour(end);
						int startMinute = getMinute(start);
						int endMinute = getMinute(end);

						int minute = 0;
						// Minutes in a section, with wrap past midnight: 930 to 1130 gives 120;
						// 2100 to 230 gives 150 + (2*60 + 60) = 330. Sections 930-1130 and
						// 1300-1500 at interval 1 give 240, plus one point, 241.
						if (startHour <= endHour) {
							minute = (endHour - startHour) * 60 + (endMinute - startMinute);
						} else {
							minute = (endHour * 60 + endMinute) + ((23 - startHour) * 60 + (60 - startMinute));
						}
						totalPoint += minute / interval;
					}
				}
				if (totalPoint <= 0) {
					totalPoint = 240;
				}
				totalPoint += 1;
				totalPoints = totalPoint;
				if (timeNum > totalPoint) {
					timeNum = totalPoint;
				}
				// Arrays are sized only by the first response after a reset; a later, larger
				// totalPoint does not grow them, and rows beyond them fail the copy and are
				// dropped by the outer catch.
				if (dataRows == null) {
					setDataLen(totalPoint);
				}
				int[][] data = new int[timeNum][5];
				for (int i = 0; i < data.length; i++) {
					if (hasTimeData) {
						data[i][0] = reader.readInt();
					}
					int price = reader.readInt();
					int volume = 0;
					int avePrice = 0;
					int dealItem = 0;
					if ((fillId & 2) != 0) {
						volume = reader.readInt();
					}
					if ((fillId & 4) != 0) {
						avePrice = reader.readInt();
					}
					if ((fillId & 8) != 0) {
						dealItem = reader.readInt();
					}
					data[i][1] = price;
					data[i][2] = avePrice;
					data[i][3] = volume;
					data[i][4] = dealItem;
					// Volumes for the first batch start at index 0; later batches start at
					// dataCount-1, which lines up with the rows when the batch begins at the last
					// held row. Out-of-range indexes are caught per row.
					try {
						if (dataCount == 0) {
							volumes[i] = data[i][3];
						} else {
							volumes[dataCount - 1 + i] = data[i][3];
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				reader.readInt();
				closePrice = reader.readInt();
				reader.readByte();
				reader.close();
				int len = data.length;
				if (dataRows == null) {
					return;
				}
				// The merge point is the last held row whose time equals the new batch's first
				// time, else the end. With 50 rows and a batch of 3 starting at row 49's time,
				// rows 49 to 51 are replaced and dataCount becomes 52. A batch that would shorten
				// the series is ignored.
				if (len > 0) {
					if (dataCount != 0) {
						int lastDate = data[0][0];
						int preLen = dataCount;
						for (int i = dataCount - 1; i >= 0; i--) {
							if (dataRows[i][0] == lastDate) {
								preLen = i;
								break;
							}
						}
						if (preLen + len >= dataCount) {
							System.arraycopy(data, 0, dataRows, preLen, len);
							fillGaps();
							dataCount = preLen + len;
						}
					} else {
						System.arraycopy(data, 0, dataRows, 0, len);
						dataCount = len;
						fillGaps();
					}
				}
				// Rebuilds the parallel arrays from all rows; trade volume is each running-total
				// volume minus the previous one, and row 0 keeps its own value.
				for (int i = 0; i < dataCount; i++) {
					times[i] = dataRows[i][0];
					averagePrices[i] = dataRows[i][2];
					prices[i] = dataRows[i][1];
					if (i == 0) {
						tradeVolumes[i] = dataRows[i][3];
					} else {
						tradeVolumes[i] = volumes[i] - volumes[i - 1];
					}
					dealData[i] = dataRows[i][4];
				}
				// The range must be set before the data arrays, and setLength after them, so the
				// redraw sees a consistent state.
				getMaxAndMinValue();
				minutePriceView.setdecLen(decimalLen);
				minutePriceView.setDataAverage(averagePrices);
				minutePriceView.setData(prices);
				minutePriceView.setDataTimes(times);
				minutePriceView.setTradeData(tradeVolumes);
				minutePriceView.setDataCj(dealData);
				minutePriceView.setDetailstag(1);
				minutePriceView.setLength(dataCount);
				minutePriceView.postInvalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int getHour(int time) {
		return time / 100;
	}

	/**
	 * Only BLACK and WHITE set colors; any other look keeps the previous text and line colors and
	 * only retheme the chart and dividers.
	 */
	public void applyTheme(LookFace lookFace) {
		if (lookFace != null) {
			switch (lookFace) {
			case BLACK:
				if (rootView != null) {
					rootView.setBackgroundColor(-15262680);
				}
				textColor = -5129267;
				lineColor = -13813937;
				if (nullDataText != null) {
					nullDataText.setTextColor(-1);
					nullDataText.setBackgroundColor(-11839121);
				}
				bottomMenuButton1.setBackgroundResource(R.drawable.history_minchart_bottom_bt_bg_black);
				bottomMenuButton2.setBackgroundResource(R.drawable.history_minchart_bottom_bt_bg_black);
				bottomMenuButton3.setTextColor(-1);
				closeLayout.setBackgroundResource(R.drawable.history_minchart_bottom_bt_bg_black);
				closeImage.setImageResource(R.drawable.history_minchart_close_black);
				break;
			case WHITE:
				if (rootView != null) {
					rootView.setBackgroundColor(-986891);
				}
				textColor = -10066330;
				lineColor = -1710619;
				if (nullDataText != null) {
					nullDataText.setTextColor(-12686651);
					nullDataText.setBackgroundColor(-2697514);
				}
				bottomMenuButton1.setBackgroundResource(R.drawable.history_minchart_bottom_bt_bg_white);
				bottomMenuButton2.setBackgroundResource(R.drawable.history_minchart_bottom_bt_bg_white);
				bottomMenuButton3.setTextColor(-14540254);
				closeLayout.setBackgroundResource(R.drawable.history_minchart_bottom_bt_bg_white);
				closeImage.setImageResource(R.drawable.history_minchart_close_white);
				break;
			default:
				break;
			}
			if (minutePriceView != null) {
				minutePriceView.changeLookFace(lookFace);
			}
			if (bottomMenuButton1 != null) {
				bottomMenuButton1.setTextColor(textColor);
			}
			if (bottomMenuButton2 != null) {
				bottomMenuButton2.setTextColor(textColor);
			}
			if (tabDivider1 != null) {
				tabDivider1.setBackgroundColor(lineColor);
			}
			if (tabDivider2 != null) {
				tabDivider2.setBackgroundColor(lineColor);
			}
			if (bottomDivider != null) {
				bottomDivider.setBackgroundColor(lineColor);
			}
		}
	}
}
