/*
 * Shows an intraday minute chart for one fixed code next to a scrolling list of abnormal-change
 * events for a chosen date, and keeps both updated over the network. A Handler runs three polling
 * loops keyed by message code: 0 loads static data once and then minute data every 5 s, 1 loads
 * the event list every 60 s, and 2 loads quotes for the listed stocks every 15 s. Every response
 * arrives in handleResponse, which dispatches on protocol number to parsers that fill chartData
 * and pointCount for the chart view, and dataItems, itemsByTime and typeLabels for the list.
 * Becoming visible or picking a date calls setDate, which clears all state and restarts loop 0;
 * the first minute response starts loop 1 when no list is loaded, and each non-empty list rebuild
 * starts loop 2. stopRefreshing, run on hide or detach, cancels all three loops and the reconnect
 * listener.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.model.stock.AbnormalChangeVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.FixedPopupWindow;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PacketCodec.ByteCodec;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PlateAbnormalChangeView extends FrameLayout implements ResponseListener,
		View.OnClickListener {
	// 绘图
	private int[][] chartData;
	/**
	 * Row capacity of the chart. Replaced in parseMinuteData by the number of minutes in the
	 * reported trading ranges plus one.
	 */
	private int maxPoints = 241;
	/**
	 * Last sequence value read from a minute packet; a later value of 0 or 1 below it makes
	 * parseMinuteData clear the chart.
	 */
	private int sequence;
	/**
	 * Count of valid rows in chartData. Also sets the resume position of the next minute request.
	 */
	private int pointCount;
	/**
	 * Days between the selected date and today. Only 0 keeps minute polling running; any other
	 * value gets one minute load.
	 */
	private int dayOffset = 0;
	/**
	 * -1 means static data is not loaded yet, which makes scheduleMinuteRequest fetch it before
	 * any minute data.
	 */
	private int prevClose = -1;
	/**
	 * Price precision read from static data and passed to the chart.
	 */
	private int decimals = 2;
	/**
	 * Created without a Looper, so it binds to the thread that builds the view; the three message
	 * codes are the polling loops and each request method reschedules its own code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				scheduleMinuteRequest();// 请求图形分时数据
				break;
			case 1:
				requestAbnormalList();// 请求异动列表数据
				break;
			case 2:
				requestStockQuotes();// 请求股票行情数据
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Key of the highlighted event, built as time + "+" + code, the same form as the keys of
	 * timeViews.
	 */
	private String selectedChangeTime;
	// 界面
	private PlateAbnormalChangeChartView chartView;
	private TextView dateText;
	private FrameLayout changeListLayout;
	private TextView abnormalChangeText;
	private View noChangeLayout;
	private ImageView noChangeImage;
	private TextView noChangeText;
	private View line1View;
	private View line2View;
	FixedPopupWindow calendarPopup;
	MaterialCalendarView calendarView;
	// 网络请求
	private NetworkManager.ConnectionListener refreshListener;
	/**
	 * Batch for the static-data request; its response is parsed by parseStaticData.
	 */
	BatchRequest staticDataRequest;
	private BatchRequest minuteRequest;
	// 数据
	public String getSelectedChangeTime() {
		return selectedChangeTime;
	}

	/**
	 * Null until an event list is parsed; handleResponse requests the list when this is still null
	 * after minute data arrives.
	 */
	private List<AbnormalChangeVo.dataItem> dataItems;
	/**
	 * Pixel size of one dip from resources; every list dimension below is a multiple of it.
	 */
	private int unitPx;
	/**
	 * Set by setDate and read by showCalendar, so setDate must run before the calendar is first
	 * shown.
	 */
	private Calendar selectedDate;

	/**
	 * Events grouped by their time with colons removed, so "09:35" is stored under "0935".
	 */
	private Map<String, List<AbnormalChangeVo.dataItem>> itemsByTime = new HashMap<String, List<AbnormalChangeVo.dataItem>>();
	/**
	 * Type code to display text from the response dictionary. It is merged into, not cleared, on
	 * each list load.
	 */
	private Map<Integer, String> typeLabels = new HashMap<Integer, String>();
	/**
	 * Holds each schg value of the listed stocks as a key with an empty value; cleared on each
	 * list load.
	 */
	private Map<String, String> changeSchemes = new HashMap<String, String>();

	/**
	 * Colors used when list rows are created; applyTheme overwrites all of them, and rows built
	 * earlier keep their old colors until rebuilt.
	 */
	private int maskColor = 0xFF979797;
	private int normalTextColor = 0xFFB1C0D6;
	private int nameTextColor = 0xFFFFFFFF;
	private int headerTextColor = 0xFF7C87A1;
	private int stockTextColor = 0xFFE5E5E5;
	private int rowBgColor = 0xFF1F222D;
	private int alertTextColor = 0xFFEF3939;
	private int defaultTextColor = 0xFFEF3939;

	/**
	 * Drawable for the dot beside each event time; it is 0 until applyTheme sets it.
	 */
	private int roundImageRes;
	/**
	 * Percent-change labels per stock code; a list, because one code can appear in several event
	 * rows and all of them are updated by parseQuotes.
	 */
	private Map<String, List<TextView>> textViewsByCode = new HashMap<String, List<TextView>>();
	/**
	 * Time labels keyed like selectedChangeTime, so setSelectedChangeTime can recolor rows without
	 * rebuilding.
	 */
	private Map<String, TextView> timeViews = new HashMap<String, TextView>();
	/**
	 * Codes polled by requestStockQuotes. Only rebuildChangeList adds to it and nothing here
	 * removes entries, so codes build up across reloads.
	 */
	private Vector<String> stockCodes = new Vector<String>();

	public PlateAbnormalChangeView(Context context) {
		this(context, null, 0);
	}

	public PlateAbnormalChangeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * initViews must run before initRefreshListener, because its first refresh resets chartView
	 * and rebuilds changeListLayout.
	 */
	public PlateAbnormalChangeView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		initRefreshListener();
	}

	private void clearDataItems() {
		dataItems = null;
	}

	/**
	 * Clears the chart state; setting prevClose back to -1 forces static data to be fetched again
	 * on the next message 0.
	 */
	private void reset() {
		prevClose = -1;
		chartData = null;
		sequence = 0;
		pointCount = 0;
		chartView.reset();
	}
	/**
	 * Clears the view at once. The listener, registered only in startRefreshing, clears again and
	 * restarts loop 0 whenever the connection comes back.
	 */
	private void initRefreshListener() {
		refresh();
		refreshListener = new NetworkManager.ConnectionListener() {

			@Override
			public void onConnected() {
				refresh();
				handler.sendEmptyMessage(0);
			}

		};
	}

	/**
	 * Built lazily on the first calendar open. A tap on the popup's root view dismisses it, and
	 * choosing a day goes through setDate, which reloads everything for that day.
	 */
	private void initCalendar() {
		calendarPopup = new FixedPopupWindow();
		calendarPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		calendarPopup.setFocusable(true);
		calendarPopup.setOutsideTouchable(true);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.calendar_pop_layout, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarPopup.dismiss();
			}
		});
		calendarView = view.findViewById(R.id.calender_view);
		calendarView
				.setOnDateChangedListener(new OnDateSelectedListener() {
					@Override
					public void onDateSelected(
							MaterialCalendarView widget, CalendarDay date, boolean selected) {
						setDate(date.getDate());
						calendarPopup.dismiss();
					}
				});
		calendarView.setShowOtherDates(6);
		calendarView.setArrowColor(0xFF0093FF);
		calendarView.setLeftArrowMask(getResources().getDrawable(
				R.drawable.tbl_arrow_left));
		calendarView.setRightArrowMask(getResources().getDrawable(
				R.drawable.tbl_arrow_right));
		calendarView.setSelectionColor(getResources().getColor(R.color.red));
		calendarView.setHeaderTextAppearance(R.style.TextAppearance_AppCompat_Medium);
		calendarView.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Medium);
		calendarView.setDateTextAppearance(R.style.CustomDayTextAppearance);
		calendarView.setTitleFormatter(new com.prolificinteractive.materialcalendarview.format.MonthArrayTitleFormatter(getResources().getTextArray(
				R.array.custom_months)));
		calendarView.setWeekDayFormatter(new com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter(getResources().getTextArray(
				R.array.custom_weekdays)));
		calendarView.setTileSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics()));
		calendarView.setTitleAnimationOrientation(0);
		calendarPopup.setAnimationStyle(R.style.AnimPopwindow);
		calendarPopup.setContentView(view);
		calendarPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		calendarPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// This call replaces the transparent background set above, so the popup shows a
		// half-transparent backdrop.
		calendarPopup
				.setBackgroundDrawable(new ColorDrawable(getResources()
						.getColor(R.color.transparent_half)));
	}

	/**
	 * Protocol 2939 for the fixed code; parseStaticData handles the reply and then starts minute
	 * polling.
	 */
	private void requestStaticData() {
		staticDataRequest = new BatchRequest();
		staticDataRequest.setUrl("2939静态数据");
		PacketWriter packet = new PacketWriter(2939);
		packet.writeString("SH000001");
		staticDataRequest.addPacket(packet);
		staticDataRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(staticDataRequest);
	}

	/**
	 * Splits the codes into packets of at most 50. For 120 codes, groupCount is (120 + 50) / 50 =
	 * 3, covering indices 0-49, 50-99 and 100-119.
	 */
	private void requestStockQuotes() {
		if (stockCodes != null && stockCodes.size() > 0) {
			BatchRequest batchRequest = new BatchRequest();
			int groupCount = (stockCodes.size() + 50) / 50;
			for (int i = 0; i < groupCount; ++i) {
				Vector<String> codeList = new Vector<String>();
				for (int j = (50 * i); (j < ((50 * i) + 50))
						&& (j < stockCodes.size()); ++j) {
					codeList.add(stockCodes.get(j));
				}
				PacketWriter packet = new PacketWriter(2955);
				packet.writeShort(106);
				packet.writeShort(0);
				packet.writeStringVector(codeList);
				batchRequest.addPacket(packet);
			}
			batchRequest.setListener(this);
			NetworkManager.getInstance().sendRequest(batchRequest);

			// Removing before sending keeps only one pending quote message, even when
			// rebuildChangeList triggers an extra poll.
			handler.removeMessages(2);
			// Quotes poll every 15 s after the first list build, and stopRefreshing cancels
			// this message.
			handler.sendEmptyMessageDelayed(2, 15000);
		}
	}

	/**
	 * Protocol 3001 wraps an inner 401 packet carrying the user name, token, client type, version
	 * name, the constant 3 and the target date as an eight-digit yyyyMMdd integer.
	 */
	private void requestAbnormalList() {
		PacketWriter packet = new PacketWriter(3001);
		packet.writeByte(2);
		PacketWriter p = new PacketWriter(401);
		p.writeString(UserManager.getInstance().getUserName());
		p.writeString(UserManager.getInstance().getToken());
		p.writeByte(AppConfig.getInstance().getClientType());
		p.writeString(AppConfig.getInstance().getVersionName());
		p.writeInt(3);
		Calendar currentDate = Calendar.getInstance();
		// dayOffset counts days back from today. It is set by setDate from the date picked in the
		// calendar.
		currentDate.set(Calendar.DATE,currentDate.get(Calendar.DATE)-dayOffset);
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		p.writeInt(Integer.valueOf(df.format(currentDate.getTime())));
		// Sends the sequence id held by ConfigManager; parseChangeList stores the id from each
		// reply for the next request.
		packet.wrapPacketWithExtra(p, 1, ConfigManager.getInstance().getSequenceId());
		BaseRequest batchRequest = new BatchRequest(packet);
		batchRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(batchRequest);
		// The list is polled every 60 s whatever the date, unlike minute data, which stops for
		// past days.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 60000);
	}

	/**
	 * Picks today, or the Friday before when today is Saturday (DAY_OF_WEEK 7, back one day) or
	 * Sunday (1, back two days), then lets setDate reset and start loop 0.
	 */
	public void startRefreshing() {
		handler.removeMessages(0);
		handler.removeMessages(1);
		Calendar calendar = Calendar.getInstance();
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		if(calendar.get(Calendar.DAY_OF_WEEK)==7){
			calendar.set(Calendar.DAY_OF_MONTH,currentDay-1);
		}else if(calendar.get(Calendar.DAY_OF_WEEK)==1){
			calendar.set(Calendar.DAY_OF_MONTH,currentDay-2);
		}
		setDate(calendar.getTime());
		NetworkManager.getInstance().addConnectionListener(refreshListener);
	}

	/**
	 * Cancels all three loops; requests already sent can still deliver responses to
	 * handleResponse.
	 */
	public void stopRefreshing() {
		NetworkManager.getInstance().removeConnectionListener(refreshListener);
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler.removeMessages(2);
	}

	/**
	 * With no static data yet, it fetches that and returns, and parseStaticData continues the
	 * loop. Otherwise it polls every 5 s only for today until the chart holds maxPoints rows.
	 */
	private void scheduleMinuteRequest() {
		if (prevClose != -1) {
			if (dayOffset == 0 && pointCount < maxPoints) {
				requestMinuteData();
			} else {
				return;
			}
		} else {
			requestStaticData();
			return;
		}
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 5000);
	}

	private void requestMinuteData() {
		PacketWriter packet = new PacketWriter(2985);
		packet.writeString("SH000001");
		packet.writeByte(dayOffset);
		packet.writeByte(0);
		packet.writeByte(1);
		// Asks from position pointCount - 1, never below 0; parseMinuteData finds the first
		// returned time key among the existing rows and overwrites from there, so an overlapping
		// point is merged rather than duplicated.
		packet.writeShort(Math.max(0, pointCount - 1));
		packet.writeShort(0);
		packet.setTag("2985历史分时-SH000001;position=" + dayOffset);
		minuteRequest = new BatchRequest(packet);
		minuteRequest.setPageType(BatchRequest.PageType.PROTOCOL_SPECIAL);
		// Tags the batch with the day offset it was built for.
		minuteRequest.setTag(dayOffset);
		minuteRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(minuteRequest);
	}

	/**
	 * Stops polling and closes the calendar so no handler message or popup outlives the view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		stopRefreshing();
		if (calendarPopup != null && calendarPopup.isShowing()) {
			calendarPopup.dismiss();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Inflates the layout into this view and caches child views; the chart gets this view as its
	 * holder.
	 */
	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.plate_abnormal_change_layout, this, true);
		chartView = (PlateAbnormalChangeChartView) findViewById(R.id.chart_view);
		chartView.setHolder(this);
		dateText = (TextView) findViewById(R.id.date_tv);
		dateText.setOnClickListener(this);
		changeListLayout = (FrameLayout) findViewById(R.id.change_list_layout);
		abnormalChangeText = (TextView) findViewById(R.id.abnormal_change_text);
		noChangeLayout = findViewById(R.id.no_change_layout);
		noChangeImage = (ImageView) findViewById(R.id.no_change_iv);
		noChangeText = (TextView) findViewById(R.id.no_change_tv);
		line1View = findViewById(R.id.line_1);
		line2View = findViewById(R.id.line_2);
		unitPx = getResources().getDimensionPixelOffset(R.dimen.dip1);
	}

	/**
	 * Routes each reply by protocol number. Parser exceptions are printed and dropped, so a
	 * malformed reply leaves the current state as it was.
	 */
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		if (response == null) {
			return;
		}
		try {
			if (response instanceof ResponsePacket) {
				ResponsePacket responsePacket = (ResponsePacket) response;
				ResponsePacket.Payload payload = responsePacket
						.getPayload();
				if (payload == null) {
					return;
				}
				byte[] content = payload.data;
				if (content == null)
					return;

				if (payload.protocol == 2985) {
					parseMinuteData(content, responsePacket.getCompressed());
					// 异动列表尚未加载时立即请求
					if(dataItems==null){
						handler.sendEmptyMessage(1);
					}
				} else if (payload.protocol == 2939) {
					parseStaticData(content);
				} else if (payload.protocol == 3001) {
					parseChangeList(content);
				} else if (payload.protocol == 2955) {
					parseQuotes(content);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the minute packet header (interval, flags, sequence, count). When the second argument
	 * is true it then reads the trading ranges, the points and the previous close, and merges the
	 * points into chartData; when false, only sequence is updated. Flag bit 1 adds ranges and
	 * per-point time keys; bits 2, 4 and 8 add extra per-point ints that are read only to skip
	 * them.
	 */
	private void parseMinuteData(final byte[] response, final boolean syncTime) {
		try {
			PacketReader reader = new PacketReader(response);
			int timeKey = 0;
			int interval = reader.readByte();
			int flags = reader.readByte();
			int newSequence = reader.readShort();
			// A sequence back at 0 or 1 below the stored one clears the chart and drops this
			// packet, so the next poll starts from position 0.
			if (newSequence == 0 || newSequence == 1) {
				if (sequence > newSequence) {
					reset();
					chartView.postInvalidate();
					reader.close();
					return;
				}
			}
			sequence = newSequence;
			int actualCount = reader.readShort();
			if (syncTime) {
				int actualLimit = 0;
				if ((flags & 0x01) != 0) {
					int rangeCount = reader.readShort();
					for (int i = 0; i < rangeCount; ++i) {
						int startTime = reader.readShort();
						int endTime = reader.readShort();
						int startHours = hourOf(startTime);
						int endHours = hourOf(endTime);
						int startMinutes = minuteOf(startTime);
						int endMinutes = minuteOf(endTime);
						// Ranges are HHMM values. With interval 1, 930-1130 gives 690 - 570 = 120
						// and 1300-1500 gives 120, so the limit becomes 241.
						if (startHours <= endHours) {
							actualLimit += ((endHours * 60 + endMinutes)
									- (startHours * 60 + startMinutes)) / interval;
						} else {
							// A range that crosses midnight adds the minutes after the start hour:
							// 2100-0230 gives 150 + (2 * 60 + 60) = 330.
							actualLimit += ((endHours * 60 + endMinutes)
									+ ((23 - startHours) * 60 + (60 - startMinutes))) / interval;
						}
					}
				}
				// Falls back to 240 when no ranges were sent; the + 1 below counts both end
				// points.
				if (actualLimit <= 0) {
					actualLimit = 240;
				}
				actualLimit += 1;
				maxPoints = actualLimit;
				if (actualCount > maxPoints) {
					actualCount = maxPoints;
				}
				// Sized only when still null, so the row count is fixed by the first response
				// after a reset.
				if (chartData == null) {
					chartData = new int[maxPoints][2];
				}
				int[][] values = new int[actualCount][2];
				for (int i = 0; i < values.length; ++i) {
					if ((flags & 0x01) != 0) {
						timeKey = reader.readInt();
					}
					int close = reader.readInt();
					if ((flags & 0x02) != 0) {
						int highDelta = reader.readInt();
					}
					if ((flags & 0x04) != 0) {
						int lowDelta = reader.readInt();
					}
					if ((flags & 0x08) != 0) {
						int volume = reader.readInt();
					}
					values[i][0] = timeKey;
					values[i][1] = close;
				}
				// The point list is followed by two ints; the second becomes prevClose for the
				// chart and the gap filling.
				int prevClosePart = reader.readInt();
				prevClose = reader.readInt();
				int channelId = reader.readByte();
				reader.close();
				if (chartData == null) {
					return;
				}
				int count = values.length;
				if (count > 0) {
					if (pointCount == 0) {
						System.arraycopy(values, 0, chartData, 0, count);
						pointCount = count;
					} else {
						// Example: pointCount 10, the first new key matches row 9 and 3 points
						// arrive, so rows 9-11 are written and pointCount becomes 12. With no
						// match, insertIndex stays at pointCount and the points are appended.
						int startIndex = values[0][0];
						int insertIndex = pointCount;
						for (int i = pointCount - 1; i >= 0; --i) {
							if (chartData[i][0] == startIndex) {
								insertIndex = i;
								break;
							}
						}
						// A batch that ends before the current last row adds nothing new, so it is
						// skipped.
						if (insertIndex + count < pointCount) {
							// values中的数据在chartData中已经存在
							;
						} else {
							System.arraycopy(values, 0, chartData, insertIndex,
									count);
							pointCount = insertIndex + count;
						}
					}
					fillChartGaps();
				}
				chartView.setData(chartData, pointCount, prevClose, decimals);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Treats a close of 0 as missing: the first row takes prevClose, later rows take the previous
	 * close, then a backward pass and a final prevClose pass handle what is left. Each pass
	 * catches and ignores its exceptions, so an out-of-range index ends only that pass.
	 */
	private void fillChartGaps() {
		// 第一个点缺乏参考值时
		try {
			if (chartData[0][1] == 0) {
				chartData[0][1] = prevClose;
			}
			for (int i = 1; i < chartData.length - 1; ++i) {
				if (chartData[i] != null) {
					if (chartData[i][1] == 0) {
						chartData[i][1] = chartData[i - 1][1];
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			for (int i = chartData.length - 1; i >= 0; i--) {
				if (chartData[i] != null) {
					if (chartData[i][1] == 0) {
						chartData[i][1] = chartData[i + 1][1];
					}
				}
			}
		} catch (Exception e) {
		}
		for (int i = chartData.length - 1; i > 0; --i) {
			try {
				if (chartData[i][1] == 0) {
					chartData[i][1] = prevClose;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Time is an HHMM integer, so 1130 gives 11.
	 */
	private int hourOf(int time) {
		return time / 100;
	}

	/**
	 * Minutes of an HHMM integer: 1130 gives 30.
	 */
	private int minuteOf(int time) {
		return time % 100;
	}

	/**
	 * Expects a count byte of 2, then an action and a size; a size of 2 ends parsing. The next int
	 * is the new sequence id. For action 401 the JSON comes either ByteCodec-decoded from a
	 * length-prefixed block (flag bit 2) or as a plain string; a decode failure leaves data null
	 * and changes nothing.
	 */
	private void parseChangeList(byte[] content) {
		if (content == null)
			return;
		if (content.length == 0)
			return;
		PacketReader reader = new PacketReader(content);
		int count = reader.readByte();
		if (count == 2) {
			int action = reader.readShort();
			int size = reader.readShort();
			if (size == 2) {
				reader.close();
				return;
			}
			size = reader.readShort();
			int newSequence = reader.readInt();
			// Stored before the action check, so the next list request carries it even if this
			// reply has no usable data.
			ConfigManager.getInstance().setSequenceId(newSequence);
			if (action == 401) {
				int flag = reader.readInt();
				int id = reader.readInt();
				String data = null;
				if ((flag & 2) == 2) {
					try {
						size = reader.readShort();
						byte[] bytes = reader.readBytes(size);
						data = new String(ByteCodec.decode(bytes), "UTF-8");
					} catch (Exception e) {
						data = null;
					}
				} else {
					data = reader.readString();
				}

				if (!TextUtils.isEmpty(data)) {
					// data:业务数据
					AbnormalChangeVo vo = new AbnormalChangeVo();
					vo.decodeJson(data);
					applyChangeData(vo);
					chartView.postInvalidate();
					rebuildChangeList();
				}
			}
		}
		reader.close();
	}

	/**
	 * Rebuilds the whole list from dataItems, walking backwards so the last item shows first. Each
	 * event gets a header row and then a two-column stock grid, whose first cell is the event's
	 * own code followed by its stks. With 3 stks, count is 4: row j = 0 holds the event and
	 * stks[0], row j = 2 holds stks[1] and stks[2]. With 2 stks the second row's right cell is
	 * left empty at height 0 but keeps its weight, so the left cell stays half width.
	 */
	private void rebuildChangeList() {
		changeListLayout.removeAllViews();
		timeViews.clear();
		textViewsByCode.clear();
		if (dataItems != null && dataItems.size() > 0) {
			// Thin vertical divider placed 57 dip from the left, behind the row dots.
			View line = new View(getContext());
			line.setBackgroundColor(maskColor);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					unitPx / 2, FrameLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = 57 * unitPx;
			changeListLayout.addView(line, params);

			LinearLayout listLayout = new LinearLayout(getContext());
			listLayout.setOrientation(LinearLayout.VERTICAL);

			for (int i = dataItems.size() - 1; i >= 0; --i) {
				LinearLayout layout = new LinearLayout(getContext());
				layout.setOrientation(LinearLayout.VERTICAL);

				LinearLayout timeLayout = new LinearLayout(getContext());
				timeLayout.setOrientation(LinearLayout.HORIZONTAL);

				TextView timeText = new TextView(getContext());
				timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				// Restores the highlight of the selected event after a rebuild, by the same time +
				// "+" + code key.
				if ((dataItems.get(i).time+"+"+dataItems.get(i).code).equals(selectedChangeTime)) {
					timeText.setTextColor(Color.WHITE);
					timeText.setBackgroundColor(0xFFEF3939);
				} else {
					timeText.setTextColor(normalTextColor);
				}
				timeText.setText(dataItems.get(i).time);
				timeText.setMaxLines(1);
				timeText.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						37 * unitPx, LinearLayout.LayoutParams.WRAP_CONTENT);
				lParams.gravity = Gravity.CENTER_VERTICAL;
				timeLayout.addView(timeText, lParams);
				timeViews.put(dataItems.get(i).time+"+"+dataItems.get(i).code, timeText);

				ImageView roundView = new ImageView(getContext());
				roundView.setImageResource(roundImageRes);
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
						10 * unitPx, 10 * unitPx);
				imageParams.leftMargin = 5 * unitPx;
				imageParams.gravity = Gravity.CENTER_VERTICAL;
				timeLayout.addView(roundView, imageParams);

				TextView nameText = new TextView(getContext());
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				nameText.setTextColor(nameTextColor);
				nameText.setText(dataItems.get(i).name);
				LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				nameParams.leftMargin = 5 * unitPx;
				nameParams.gravity = Gravity.CENTER_VERTICAL;
				timeLayout.addView(nameText, nameParams);

				TextView typeText = new TextView(getContext());
				typeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				// Types 6 and 8 use alertTextColor, the same types isAlertType reports.
				if (dataItems.get(i).type == 6 || dataItems.get(i).type == 8) {
					typeText.setTextColor(alertTextColor);
				} else {
					typeText.setTextColor(defaultTextColor);
				}
				typeText.setText(getTypeLabel(dataItems.get(i).type));
				LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				typeParams.leftMargin = 2 * unitPx;
				typeParams.gravity = Gravity.CENTER_VERTICAL;
				timeLayout.addView(typeText, typeParams);

				layout.addView(timeLayout);

				int count = 1;
				if (dataItems.get(i).stks != null
						&& dataItems.get(i).stks.size() > 0) {
					count = dataItems.get(i).stks.size() + 1;
				}
				for (int j = 0; j < count; j += 2) {
					LinearLayout stockLayout = new LinearLayout(getContext());
					stockLayout.setOrientation(LinearLayout.HORIZONTAL);

					RelativeLayout leftLayout = new RelativeLayout(getContext());
					leftLayout.setPadding(2 * unitPx, 2 * unitPx, 2 * unitPx,
							2 * unitPx);
					leftLayout.setBackgroundColor(rowBgColor);
					int height = 0;
					if (j < count) {
						TextView leftNameText = new TextView(getContext());
						leftNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						String stockName;
						String stockCode;
						if (j == 0) {
							leftNameText.setTextColor(headerTextColor);
							stockName = dataItems.get(i).name;
							stockCode = dataItems.get(i).code;
						} else {
							leftNameText.setTextColor(stockTextColor);
							stockName = dataItems.get(i).stks.get(j - 1).snm;
							stockCode = dataItems.get(i).stks.get(j - 1).sc;
						}
						leftNameText.setText(stockName);
						RelativeLayout.LayoutParams leftNameParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						leftNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						leftNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
						leftNameParams.leftMargin = 5 * unitPx;
						leftLayout.addView(leftNameText, leftNameParams);

						TextView leftChangeText = new TextView(getContext());
						leftChangeText
								.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						leftChangeText.setTextColor(alertTextColor);
						// Shows "--" until parseQuotes fills in the percent change for this code.
						leftChangeText.setText("--");
						RelativeLayout.LayoutParams leftChangeParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						leftChangeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						leftChangeParams.addRule(RelativeLayout.CENTER_VERTICAL);
						leftChangeParams.rightMargin = 5 * unitPx;
						leftLayout.addView(leftChangeText, leftChangeParams);

						if (!stockCodes.contains(stockCode)) {
							stockCodes.add(stockCode);
						}
						List<TextView> list = textViewsByCode.get(stockCode);
						if (list == null) {
							list = new ArrayList<TextView>();
						}
						list.add(leftChangeText);
						// The code and name tags are what onClick uses to open the stock; cells
						// without tags do nothing when tapped.
						leftLayout.setTag(R.id.tag_code, stockCode);
						leftLayout.setTag(R.id.tag_name, stockName);
						textViewsByCode.put(stockCode, list);

						height = LinearLayout.LayoutParams.WRAP_CONTENT;
					}

					LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
							0, height, 1);
					leftParams.rightMargin = 5 * unitPx;
					stockLayout.addView(leftLayout, leftParams);
					leftLayout.setOnClickListener(this);

					RelativeLayout rightLayout = new RelativeLayout(getContext());
					rightLayout.setPadding(2 * unitPx, 2 * unitPx, 2 * unitPx,
							2 * unitPx);
					rightLayout.setBackgroundColor(rowBgColor);
					height = 0;
					if (j + 1 < count) {
						TextView rightNameText = new TextView(getContext());
						rightNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
								14);
						rightNameText.setTextColor(stockTextColor);
						String stockName2 = dataItems.get(i).stks.get(j).snm;
						rightNameText.setText(stockName2);
						String stockCode2 = dataItems.get(i).stks.get(j).sc;
						RelativeLayout.LayoutParams rightNameParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						rightNameParams
								.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						rightNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
						rightNameParams.leftMargin = 5 * unitPx;
						rightLayout.addView(rightNameText, rightNameParams);

						TextView rightChangeText = new TextView(getContext());
						rightChangeText.setTextSize(
								TypedValue.COMPLEX_UNIT_SP, 14);
						rightChangeText.setTextColor(alertTextColor);
						rightChangeText.setText("--");
						RelativeLayout.LayoutParams rightChangeParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						rightChangeParams
								.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						rightChangeParams
								.addRule(RelativeLayout.CENTER_VERTICAL);
						rightChangeParams.rightMargin = 5 * unitPx;
						rightLayout.addView(rightChangeText, rightChangeParams);
						if (!stockCodes.contains(stockCode2)) {
							stockCodes.add(stockCode2);
						}
						List<TextView> list = textViewsByCode.get(stockCode2);
						if (list == null) {
							list = new ArrayList<TextView>();
						}
						list.add(rightChangeText);
						textViewsByCode.put(stockCode2, list);

						rightLayout.setTag(R.id.tag_code, stockCode2);
						rightLayout.setTag(R.id.tag_name, stockName2);

						height = LinearLayout.LayoutParams.WRAP_CONTENT;
					}
					LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
							0, height, 1);
					rightParams.leftMargin = getResources()
							.getDimensionPixelOffset(R.dimen.dip5);
					stockLayout.addView(rightLayout, rightParams);
					rightLayout.setOnClickListener(this);

					LinearLayout.LayoutParams stocksParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					stocksParams.leftMargin = 50 * unitPx;
					stocksParams.rightMargin = 20 * unitPx;
					stocksParams.topMargin = 10 * unitPx;
					layout.addView(stockLayout, stocksParams);
				}

				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params2.topMargin = 5 * unitPx;
				listLayout.addView(layout, params2);
			}
			FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			listParams.leftMargin = 10 * unitPx;
			changeListLayout.addView(listLayout, listParams);

			noChangeLayout.setVisibility(View.GONE);
			// Starts quote polling at once; requestStockQuotes then reschedules itself every 15 s.
			handler.sendEmptyMessage(2);
		} else {
			// An empty or null list shows the no-change placeholder; refresh always ends here,
			// because it clears dataItems first.
			noChangeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the event list only when the reply has data, and regroups it by colon-free time;
	 * dictionary entries are merged into typeLabels.
	 */
	private void applyChangeData(AbnormalChangeVo vo) {
		if (vo == null)
			return;
		if (vo.data != null) {
			dataItems = vo.data;
			itemsByTime.clear();
			changeSchemes.clear();
			for (AbnormalChangeVo.dataItem item : vo.data) {
				List<AbnormalChangeVo.dataItem> items = itemsByTime.get(item.time.replace(":", ""));
				if (items == null) {
					items = new ArrayList<AbnormalChangeVo.dataItem>();
				}
				items.add(item);
				itemsByTime.put(item.time.replace(":", ""), items);

				if (item.stks != null && item.stks.size() > 0) {
					for (AbnormalChangeVo.stksItem stk : item.stks) {
						changeSchemes.put(stk.schg, "");
					}
				}
			}
		}
		if (vo.dict != null) {
			for (AbnormalChangeVo.dictItem dict : vo.dict) {
				typeLabels.put(dict.type, dict.show);
			}
		}
	}

	/**
	 * True for types 6 and 8, the types drawn in alertTextColor in the list.
	 */
	public boolean isAlertType(AbnormalChangeVo.dataItem item) {
		if(item.type==8||item.type==6){
			return true;
		}
		return false;
	}

	/**
	 * Pads a three-digit time with one zero to match the keys of itemsByTime: 935 becomes "0935".
	 * Returns null when no event has that time; the argument must not be null.
	 */
	public List<AbnormalChangeVo.dataItem> getItemsByTime(String time) {
		if(time.length()<4){
			time = "0"+time;
		}
		return itemsByTime.get(time);
	}

	/**
	 * Returns null for a type the dictionary has not supplied.
	 */
	public String getTypeLabel(int type) {
		return typeLabels.get(type);
	}

	/**
	 * Clears the chart and the events and shows the empty list; the caller restarts polling.
	 */
	public void refresh() {
		reset();
		clearDataItems();
		rebuildChangeList();
	}

	/**
	 * Reads name, code and eight numeric fields in wire order; array initializers evaluate left to
	 * right, so fields[i] is the i-th value read. prevClose comes from fields[3], or from
	 * fields[7] when fields[0] is 5, 7, 8 or 17 and fields[7] is nonzero.
	 */
	private void parseStaticData(byte[] content) {
		if (content == null)
			return;
		if (content.length == 0)
			return;
		PacketReader reader = new PacketReader(content);
		String stockName = reader.readString();
		String stockCode = reader.readString();

		int[] fields = { reader.readByte(), reader.readByte(), reader.readShort(),
				reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(),
				reader.readInt() };
		decimals = fields[1];

		int unit = reader.readByte();
		int t1 = reader.readInt();
		int t2 = reader.readByte();
		int t3 = reader.readShort();
		NumberFormatter.format(fields[4], fields[1]);
		QuoteFormatter.formatDecimal(fields[5], fields[1]);
		prevClose = fields[3];
		if ((fields[0] == 7 || fields[0] == 8 || fields[0] == 17 || fields[0] == 5)&& fields[7] != 0) {
			prevClose = fields[7];
		}
		int returnCode = reader.readInt();
		String statusCode = reader.readString();

		int nStockTime = reader.readShort();
		int n5TimePrice = reader.readByte();
		reader.close();

		// This is the only place loop 0 continues after a static fetch, so a failed static request
		// leaves minute polling stopped until reconnection or a new date.
		requestMinuteData();
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * Stores the picked date, computes dayOffset by passing it and today as yyyy-MM-dd strings to
	 * Functions.daysBetween, shows it, clears all data and restarts loop 0; the list follows the
	 * first minute reply.
	 */
	private void setDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		selectedDate = calendar;
		DateFormat fomatter = new SimpleDateFormat("yyyy-MM-dd");
		dayOffset = Functions.daysBetween(fomatter.format(date), fomatter.format(new Date()));
		dateText.setText(fomatter.format(calendar.getTime()));
		refresh();
		handler.sendEmptyMessage(0);
	}

	/**
	 * List cells carry code and name tags and open that stock; the date text opens the calendar.
	 */
	@Override
	public void onClick(View v) {
		if(v.getTag(R.id.tag_code)!=null){
			String code = (String) v.getTag(R.id.tag_code);
			String name = (String) v.getTag(R.id.tag_name);

			Bundle bundle = new Bundle();
			bundle.putString("code", code);
			bundle.putString("name", name);
			
			StockVo stock = new StockVo(name, code, 1, false);
			StockNavigator.openStock(getRootView().getContext(), stock,bundle);
		}else{
			if(v.getId()==R.id.date_tv){
				showCalendar();
			}
		}
	}

	/**
	 * Opens the calendar on the selected date and limits choices from 1989 to today. The popup is
	 * anchored to the current activity's window, not to this view.
	 */
	private void showCalendar() {
		if (calendarPopup == null) {
			initCalendar();
		}
		CalendarDay day = CalendarDay.from(selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE));
		calendarView.setCurrentDate(day);
		calendarView.setSelectedDate(day);
		Calendar calendar2 = Calendar.getInstance();
		MaterialCalendarView.StateBuilder mcvb = calendarView.state().edit();
		mcvb.setFirstDayOfWeek(1);
		mcvb.setMinimumDate(CalendarDay.from(1989,1,1));
		mcvb.setMaximumDate(CalendarDay.from(calendar2.get(Calendar.YEAR),
				calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DATE)));
		mcvb.setCalendarDisplayMode(com.prolificinteractive.materialcalendarview.CalendarMode.MONTHS);
		mcvb.commit();

        calendarPopup.showAtLocation(AppContext.getInstance().getCurrentActivity().getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
		calendarPopup.update();
	}

	/**
	 * Ignores null or the key that is already selected; otherwise it moves the red highlight from
	 * the old time label to the new one and redraws the chart.
	 */
	public void setSelectedChangeTime(String selectedChangeTime) {
		if (selectedChangeTime != null
				&& !selectedChangeTime.equals(this.selectedChangeTime)) {
			String oldChangeTime = this.selectedChangeTime;

			TextView oldView = timeViews.get(oldChangeTime);
			if (oldView != null) {
				oldView.setTextColor(normalTextColor);
				oldView.setBackgroundColor(0x00000000);
			}
			TextView newView = timeViews.get(selectedChangeTime);
			if (newView != null) {
				newView.setTextColor(0xffffffff);
				newView.setBackgroundColor(0xFFEF3939);
			}
			this.selectedChangeTime = selectedChangeTime;
			chartView.postInvalidate();
		}
	}

	/**
	 * Reads a header of four shorts and then one fixed-layout row per stock, recoloring and
	 * relabeling every TextView listed for that code. A read error ends the loop silently, and
	 * rows already applied keep their update.
	 */
	private void parseQuotes(byte[] response) {
		if (response == null)
			return;
		if (response.length == 0)
			return;
		PacketReader reader = new PacketReader(response);
		int bitMap = reader.readShort();
		int unitCode = reader.readShort();
		int columnSize = reader.readShort();
		int rowCount = reader.readShort();
		try {
			if (rowCount > 0) {
				for (int i = 0; i < rowCount; ++i) {
					String code = reader.readString();
					String shortName = reader.readString();
					int decimal = reader.readByte();
					int statusCode = reader.readByte();
					// This local shadows the field, so the chart's previous close is untouched by
					// quote replies.
					int prevClose = reader.readInt();
					int open = reader.readInt();
					int price = reader.readInt();
					int high = reader.readInt();
					int low = reader.readInt();
					int volume = reader.readInt();

					String changeText = QuoteFormatter.formatPercentChange(price, prevClose);
					List<TextView> list = textViewsByCode.get(code);
					if (list != null && list.size() > 0) {
						for (TextView textView : list) {
							textView.setTextColor(QuoteFormatter.diffColor(price, prevClose));
							textView.setText(changeText);
						}
					}
				}
			}
		} catch (Exception ex) {
			;
		}
		reader.close();
	}

	/**
	 * Sets the palette for the theme and restyles the fixed views; rows built earlier keep their
	 * old colors, hence the rebuild at the end.
	 */
	public void applyTheme(LookFace color) {
		if (color == LookFace.BLACK) {
			maskColor = 0xFF979797;
			normalTextColor = 0xFFB1C0D6;
			nameTextColor = 0xFFFFFFFF;
			headerTextColor = 0xFF7C87A1;
			stockTextColor = 0xFFE5E5E5;
			rowBgColor = 0xFF1F222D;
			alertTextColor = 0xFFEF3939;
			defaultTextColor = 0xFF01AA3B;
			
			abnormalChangeText.setTextColor(0xffffffff);
			noChangeImage.setImageResource(R.drawable.no_change_image_black);
			noChangeText.setTextColor(0xff666666);
			roundImageRes = R.drawable.no_change_round_image_black;
			line1View.setBackgroundColor(getResources().getColor(
					R.color.minute_bg_line_color));
			line2View.setBackgroundColor(getResources().getColor(
					R.color.minute_bg_line_color));
		} else {
			maskColor = 0xFF979797;
			normalTextColor = 0xFF222222;
			nameTextColor = 0xFF222222;
			headerTextColor = 0xFF666666;
			stockTextColor = 0xFF222222;
			rowBgColor = 0xFFF0F0F5;
			alertTextColor = 0xFFEF3939;
			defaultTextColor = 0xFF01AA3B;
			
			abnormalChangeText.setTextColor(0xFF222222);
			noChangeImage.setImageResource(R.drawable.no_change_image_white);
			noChangeText.setTextColor(0xff666666);
			roundImageRes = R.drawable.no_change_round_image_white;
			line1View.setBackgroundColor(getResources().getColor(
					R.color.minute_bg_line_color_white));
			line2View.setBackgroundColor(getResources().getColor(
					R.color.minute_bg_line_color_white));
		}
		chartView.applyTheme(color);
		rebuildChangeList();
	}

	/**
	 * Timeouts are ignored; loops 1 and 2 already rescheduled themselves when their requests were
	 * sent.
	 */
	@Override
	public void handleTimeout(NetRequest request) {
	}

	@Override
	public void netException(NetRequest request,
			Exception e) {
	}

	/**
	 * Showing the view starts polling and hiding it stops polling; each show also registers the
	 * reconnect listener again.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			startRefreshing();
		} else {
			stopRefreshing();
		}
	}

}
