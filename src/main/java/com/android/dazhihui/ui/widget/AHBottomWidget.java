/*
 * Shows a bottom bar quoting two fixed index codes and, when either half is tapped, slides up a
 * panel above it with a minute price and volume chart plus high, low, open and previous-close text
 * for that index. initViews builds the whole view tree, seeds one IndexItem2 per code in
 * indexCodes order, then sends a 2955 quote request marked as the auto request with a 4000 ms
 * period. Quote replies update the shared items list and closePrices, then refresh both bar
 * adapters and the panel text. Opening the panel sets selectedIndex, clears the chart state with
 * resetData and starts a handler loop that sends a 2942 request every 5 seconds. handleResponse
 * hands 2942 data for the selected code to parseTrendData, which merges the points into the
 * buffers, fills gaps, derives per-minute volume and a price range, and pushes the arrays to the
 * chart views; collapse or detaching from the window stops the loop.
 */
package com.android.dazhihui.ui.widget;

import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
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
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 跑马灯
 */
public class AHBottomWidget extends RelativeLayout implements View.OnClickListener,
		ResponseListener, IRequestAdapterListener {

	/**
	 * Fixed order matters: position 0 feeds the left flow and position 1 the right. selectedIndex
	 * indexes this array and also items, which initViews seeds in the same order.
	 */
	private static final String[] indexCodes = { "HSAHP", "AHXAH" };
	/**
	 * Only ever 0 or 1, set by the left or right flow click listener before polling starts.
	 */
	private int selectedIndex = 0;

	/**
	 * Same codes as indexCodes, written into the 2955 request body by requestQuotes.
	 */
	private Vector<String> codes = new Vector<String>();
	/**
	 * One entry per code, updated in place by quote replies; a code's index is the order in which
	 * findOrAddItem first saw it.
	 */
	private List<IndexItem2> items = new ArrayList<IndexItem2>();
	/**
	 * Each adapter is pinned to one items position and always reports a single row.
	 */
	private IndexAdapter leftAdapter = new IndexAdapter(0);
	private IndexAdapter rightAdapter = new IndexAdapter(1);

	/**
	 * Replaced on every requestQuotes call; handleResponse only accepts 2955 data from the request
	 * held here.
	 */
	private BatchRequest quoteRequest;// 2955 行情协议，跑马灯
	private BatchRequest detailRequest;// 走势图协议

	/**
	 * Recomputed by each compressed 2942 reply as session minutes divided by the minute step, plus
	 * one. pollRunnable stops reposting once startIndex reaches it.
	 */
	private int totalPoints = 241;// 分钟图一共有多少点
	/**
	 * Number of leading entries in points that hold data. Scans, derived arrays and view lengths
	 * all stop here.
	 */
	private int pointCount;// 目前需要多少点了。这个值需要实时更新且不大于totalPoints。
	/**
	 * Sent as the start position in each 2942 request and overwritten from the header of each
	 * reply.
	 */
	private int startIndex;
	/**
	 * Row in points where the latest 2942 reply began writing; set by the backward time search in
	 * parseTrendData.
	 */
	private int insertStart; // 本次插入或覆盖的开始位置
	/**
	 * Read by pollRunnable on each tick; cleared by stopPolling so a queued tick does nothing.
	 */
	private boolean polling;
	/**
	 * Decimal digit count from the last decoded quote entry, not from the selected one; passed to
	 * the price view.
	 */
	private int decimalLen;

	/** 走势图用来缓存点的数据 */
	private int[][] points;
	/** 走势图用来缓存成交量的数据 */
	private int[] cumVolume;
	/** 辅助指标，走势图上用的时间轴 */
	private int[] times;
	/** 辅助指标，黄线 */
	private int[] averagePrices;
	/** 辅助指标，白线 */
	private int[] prices;
	/** 辅助指标，交易量 */
	private int[] tradeVolumes;
	/** 辅助指标，金额 */
	private int[] amounts;
	/** 昨收 */
	private int closePrice;

	/**
	 * Seeded from the selected item's high and low on each 2942 reply, widened by the point scan,
	 * then made symmetric about closePrice.
	 */
	private int maxValue = Integer.MIN_VALUE;
	private int minValue = Integer.MAX_VALUE;

	/**
	 * Runs pollRunnable on the thread that created the widget.
	 */
	private Handler handler = new Handler();
	private LookFace theme = LookFace.BLACK;

	private Animation enterAnim;
	private Animation hideAnim;
	/**
	 * Transparent full-size view shown only while the panel is open, so a tap outside the panel
	 * collapses it.
	 */
	private View mask;

	private int margin;
	private Context context;

	// 跑马灯
	private LinearLayout bottomBar;
	private ViewFlow leftFlow;
	private ImageView leftArrow;
	private ViewFlow rightFlow;
	private ImageView rightArrow;

	/**
	 * Hidden until a bar half is tapped; its visibility is the open or closed state that onClick,
	 * onAttachedToWindow and collapse check.
	 */
	private RelativeLayout panel; // bottom panel，持有几个主要view
	private RelativeLayout arrowRow;
	private View topDivider;
	private View bottomDivider;
	private View middleDivider;
	private ImageView arrowDown;
	/**
	 * Holds the chart and the text column; a tap here opens the full stock chart for the selected
	 * index.
	 */
	private LinearLayout infoRow;
	private RelativeLayout chartContainer;
	// floatinginfo:chart 1:2
	private LinearLayout textColumn;
	private TextView priceView;
	
	private TextView changeView;
	private TextView highView;
	private TextView lowView;
	private TextView openView;
	private TextView prevCloseView;
	
	/**
	 * Taken from the MinuteControlView built in initViews, not created separately.
	 */
	private MinutePriceWidgetView minutePriceView;
	private MinuteTradeVolumeView tradeVolumeView;

	/**
	 * Every constructor ends in initViews, so building the views and sending the first quote
	 * request happen at construction.
	 */
	public AHBottomWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public AHBottomWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AHBottomWidget(Context context) {
		super(context);
		initViews(context);
	}

	/** 获取走势图最大的黄白线坐标值 */
	private void getMaxAndMinValue() {
		// Builds a vertical range centred on closePrice. It scans price (column 1) and average
		// (column 2) of the first pointCount points, takes the larger distance of either extreme
		// from closePrice, and rounds that half-range up to the next step of 0.5% of closePrice.
		if (points == null)
			return;
		int tempMaxValue = Integer.MIN_VALUE;
		int tempMinValue = Integer.MAX_VALUE;
		for (int i = 0; i < pointCount; i++) {
			if (points[i][1] > tempMaxValue)
				tempMaxValue = points[i][1];
			if (points[i][1] < tempMinValue)
				tempMinValue = points[i][1];

			if (points[i][2] > tempMaxValue)
				tempMaxValue = points[i][2];
			if (points[i][2] < tempMinValue)
				tempMinValue = points[i][2];
		}
		maxValue = Math.max(maxValue, tempMaxValue);
		minValue = Math.min(tempMinValue, minValue);

		// Example: closePrice 1000, max 1037, min 990 gives temp 37. Then 37*200/1000 is 7, plus 1
		// is 8, times 1000 over 200 is 40, so the range is 960 to 1040. An exact multiple such as
		// 40 still moves up one step to 45.
		int temp = Math.max(Math.abs(maxValue - closePrice),
				Math.abs(minValue - closePrice));
		// With both extremes at zero, temp would be the whole close price; a half-range of 28 is
		// used instead.
		if (temp == closePrice && maxValue == 0 && minValue == 0) {
			temp = 28;
		}
		// Zero close price gets a fixed 0..2 range, which also keeps the division below from
		// seeing zero.
		if (closePrice == 0) {
			minValue = 0;
			maxValue = 2;
		} else {
			int value = (int) (((temp * 100 * 2) / closePrice + 1) * closePrice);
			value = value / 200;
			maxValue = closePrice + value;
			minValue = closePrice - value;
		}

		// The volume view gets the close price but no range; only the price view receives maxValue
		// and minValue.
		tradeVolumeView.setClosePrice(closePrice);
		minutePriceView.setClosePrice(closePrice);
		minutePriceView.setPriceRange(maxValue, minValue);
	}

	private void setDataLen(int len) {
		// Rows of points are left null here. parseTrendData fills them by reference with
		// System.arraycopy, and fillMissingData skips rows still null.
		points = new int[len][];
		cumVolume = new int[len];
		averagePrices = new int[len];
		prices = new int[len];
		tradeVolumes = new int[len];
		times = new int[len];
		amounts = new int[len];
		if (minutePriceView != null) {
			minutePriceView.set2942TotalPoint(len);
			tradeVolumeView.set2942TotalPoint(len);
		}
		if (tradeVolumeView != null) {
			tradeVolumeView.set2942TotalPoint(len);
		}

	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// Runs for every reply routed through requestAdapter. Anything that is not a
		// ResponsePacket with a payload and data is dropped silently.
		if (response == null) {
			return;
		}
		if (response instanceof ResponsePacket) {
			ResponsePacket rp = (ResponsePacket) response;
			Payload load = rp.getPayload();
			if (load == null) {
				return;
			}
			try {
				if (load.data == null) {
					return;
				}
				PacketReader reader = new PacketReader(load.data);
				// A 2955 reply starts with four unsigned shorts: code type, name length, one
				// skipped value and the entry count.
				if (load.protocol == 2955) {
					if (load.data != null) {
						int codeType = reader.readUnsignedShort();
						int nameLength = reader.readUnsignedShort();
						reader.readUnsignedShort();
						int len = reader.readUnsignedShort();
						// Replies to an older quote request are ignored so that stale data cannot
						// overwrite newer prices.
						if (quoteRequest == request) {
							// Rebuilt on each reply and indexed by the entry's position in the
							// reply, which the 2942 branch reads by selectedIndex.
							closePrices = new int[len];
							Stock3402Vo result = new Stock3402Vo();
							for (int i = 0; i < len; i++) {
								// One Stock3402Vo is reused for all entries; decode overwrites it,
								// so each field is copied into the item before the next pass.
								result.decode(reader, codeType, nameLength);
								// Codes not yet known are appended to items, after the two seeded
								// codes.
								IndexItem2 item = findOrAddItem(result.code);
								item.name = result.name;
								item.decLen = result.decLen;
								decimalLen = item.decLen;
								item.type = result.type;
								item.prevClose = result.zshou;
								closePrices[i] = item.prevClose;
								item.openPrice = result.kp;
								item.newPrice = result.zx;
								item.highPrice = result.zg;
								item.lowPrice = result.zd;
								item.amount = result.cje;
							}
							// Both bar halves redraw, and the panel text is rebuilt from the
							// selected item.
							leftAdapter.notifyDataSetChanged();
							rightAdapter.notifyDataSetChanged();
							refreshViews();
						}
					}
				} else if (load.protocol == 2942) {
					// The request tag is the index code set in requestDetail. Replies for the code
					// that is no longer selected are dropped, as are all 2942 replies that arrive
					// before the first quote reply fills closePrices.
					String tag = (String) request.getTag();
					if (tag != null && tag.equals(indexCodes[selectedIndex])
							&& closePrices != null && selectedIndex >= 0
							&& selectedIndex < closePrices.length) {
						closePrice = closePrices[selectedIndex];
						for (IndexItem2 item : items) {
							if (item.code.equals(tag)) {
								// The day's high and low become the starting range, which
								// getMaxAndMinValue then widens and centres.
								maxValue = item.highPrice;
								minValue = item.lowPrice;
								break;
							}
						}
						parseTrendData(startIndex, load.data, rp.getCompressed());
					}
				}
				reader.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * No retry happens here; while polling, the next pollRunnable tick sends a new 2942 request.
	 */
	@Override
	public void handleTimeout(NetRequest request) {

	}

	@Override
	public void netException(NetRequest request, Exception e) {

	}


	@Override
	public void onClick(View v) {
		// Both the arrow and the full-size mask close the panel.
		if (v == arrowDown) {
			collapse();
		} else if (v == infoRow) {
			// Every item, in items order, goes into the list, and selectedIndex picks the opening
			// entry. items always has at least the two seeded codes.
			Vector<StockVo> stocks = new Vector<StockVo>();
			for (int i = 0; i < items.size(); ++i) {
				IndexItem2 item = items.get(i);
				stocks.add(new StockVo(item.name, item.code, item.type, false));
			}
			Bundle bundle = new Bundle();
			StockVo stock = stocks.get(selectedIndex);
			bundle.putParcelable("stock_vo", stock);
			StockNavigator.openStockChart(context, stocks, selectedIndex, bundle);
		} else if (v == mask) {
			collapse();
		}
	}

	@Override
	public void registRequestListener(NetRequest request) {
		// Each request delegates to requestAdapter, which calls handleResponse back through its
		// handleResponseEx.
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
	public void setAutoRequestPeriod(long millisecond) {
		requestAdapter.setAutoRequestPeriod(millisecond);
	}

	/**
	 * Bar adapter that always shows exactly one row: the item at its fixed position, whatever
	 * index the flow asks for.
	 */
	private class IndexAdapter extends BaseAdapter {

		int position = 0;

		public IndexAdapter(int position) {
			this.position = position;
		}

		@Override
		public Object getItem(int index) {
			// Returns null until items holds an entry at this position.
			if (items.size() <= position) {
				return null;
			}
			return items.get(position);
		}

		@Override
		public long getItemId(int index) {
			return position;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			int pos = position;
			// Inflates the row layout once and reuses the view after that; with no items, the
			// empty layout is returned.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.stockchart_bottom_index_layout, null);
			}
			if (items.size() == 0) {
				return view;
			}
			// An out-of-range position falls back to the first item.
			if (pos >= items.size()) {
				pos = 0;
			}
			TextView nameView = (TextView) view.findViewById(R.id.name);
			TextView priceView = (TextView) view
					.findViewById(R.id.current_price_view);
			TextView percentView = (TextView) view
					.findViewById(R.id.price_percent_view);
			IndexItem2 item = items.get(pos);
			// The displayed name depends only on position; item.name from the quote reply is not
			// used here.
			if (pos == 0) {
				nameView.setText("恒生AH溢价指数");
			} else if (pos == 1){
				nameView.setText("恒生中国A+H指数");
			}
			if (theme == LookFace.WHITE) {
				nameView.setTextColor(getResources().getColor(
						R.color.theme_white_stock_name));
			} else {
				nameView.setTextColor(getResources().getColor(
						R.color.theme_black_stock_name));
			}
			// Price and percent share one colour, chosen by comparing the latest price with the
			// previous close.
			int textColor = getPriceColor(item, PriceField.NEW);
			priceView.setTextColor(textColor);
			priceView.setText(formatNewPrice(item));
			percentView.setTextColor(textColor);
			percentView.setText(formatChange(item));
			return view;
		}

		@Override
		public int getCount() {
			return 1;
		}
	}

	/**
	 * Per-code quote snapshot. Prices are integers that NumberFormatter scales with decLen.
	 */
	private class IndexItem2 {
		public String code;
		public String name;
		public int newPrice;
		public int prevClose;
		public int openPrice;
		public int highPrice;
		public int lowPrice;
		public int amount;
		public int type;
		public int decLen;
	}

	/**
	 * Selects which price getPriceColor compares with the previous close.
	 */
	private enum PriceField {
		NEW, UP, DOWN, OPEN
	};

	private String formatNewPrice(IndexItem2 item) {
		// When both the latest price and the previous close are zero, a placeholder string is
		// returned.
		if (item.newPrice == 0 && item.prevClose == 0) {
			return "0000.00";
		}
		String price = NumberFormatter.formatPrice(item.newPrice, item.decLen);
		// Long prices lose one decimal: for example "12345.67" is 8 characters with two decimals
		// and becomes "12345.6". Shorter strings are left untouched.
		if (price.contains(".") && price.length() >= 8) {
			String split = price.split("\\.")[1];
			if (split.length() > 1) {
				price = price.substring(0, price.length() - 1);
			}
		}
		return price;
	}

	/**
	 * Like the three methods after it, this returns the placeholder when the field is zero and
	 * otherwise formats with the item's decLen.
	 */
	private String formatOpen(IndexItem2 item) {
		if (item.openPrice != 0) {
			return NumberFormatter.formatPrice(item.openPrice, item.decLen);
		}
		return "0000.00";
	}

	private String formatHigh(IndexItem2 item) {
		if (item.highPrice != 0) {
			return NumberFormatter.formatPrice(item.highPrice, item.decLen);
		}
		return "0000.00";
	}

	private String formatLow(IndexItem2 item) {
		if (item.lowPrice != 0) {
			return NumberFormatter.formatPrice(item.lowPrice, item.decLen);
		}
		return "0000.00";
	}

	private String formatPrevClose(IndexItem2 item) {
		if (item.prevClose != 0) {
			return NumberFormatter.formatPrice(item.prevClose, item.decLen);
		}
		return "0000.00";
	}

	private String formatChange(IndexItem2 item) {
		// Returns the NumberFormatter.formatChangePercent output, with "+" prefixed only when
		// newPrice is above prevClose. "--" appears only when both are zero.
		if (item.newPrice != 0 || item.prevClose != 0) {
			if (item.newPrice > item.prevClose) {
				return "+"
						+ NumberFormatter.formatChangePercent(item.newPrice, item.prevClose);
			} else {
				return NumberFormatter.formatChangePercent(item.newPrice,
						item.prevClose);
			}
		}
		return "--";
	}

	private String formatChangePercent(IndexItem2 item) {
		// Returns the NumberFormatter.formatChange output with the same "+" and "--" rules.
		// updateItemViews shows this value first on the change line.
		if (item.newPrice != 0 || item.prevClose != 0) {
			if (item.newPrice > item.prevClose) {
				return "+"
						+ NumberFormatter.formatChange(item.newPrice,item.prevClose, item.decLen);
			} else {
				return NumberFormatter.formatChange(item.newPrice,item.prevClose, item.decLen);
			}
		}
		
		return "--";
	}

	private int getPriceColor(IndexItem2 item, PriceField field) {
		int value = 0;
		switch (field) {
		case NEW:
			value = item.newPrice;
			break;
		case UP:
			value = item.highPrice;
			break;
		case DOWN:
			value = item.lowPrice;
			break;
		case OPEN:
			value = item.openPrice;
			break;
		default:
			break;
		}
		// 与昨收的差值，任一为0时按平盘处理
		int diff = 0;
		if (value != 0 && item.prevClose != 0) {
			diff = value - item.prevClose;
		}
		int color = 0;
		if (diff == 0) {
			color = 0xff7c8794;
		} else if (diff > 0) {
			color = 0xffe63737;
		} else {
			color = 0xff4ca92a;
		}
		return color;
	}

	private void refreshViews() {
		// onRefresh has an empty body, so this only rebuilds the panel text.
		onRefresh();
		updateItemViews();
	}

	private void onRefresh() {
	}

	/** 轮询走势图数据，每5秒一次 */
	private Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			if (polling) {
				requestDetail();
				if (startIndex < totalPoints) {
					handler.removeCallbacks(pollRunnable);
					handler.postDelayed(pollRunnable, 5000);
				}
			}
		}
	};

	/**
	 * 用选中指数的行情刷新详情面板的文字
	 */
	private void updateItemViews() {
		// Leaves the text as it is when items is still too short for selectedIndex.
		if (items.size() <= selectedIndex) {
			return;
		}
		IndexItem2 item = items.get(selectedIndex);
		int textColor = getPriceColor(item, PriceField.NEW);
		priceView.setTextColor(textColor);
		priceView.setText(formatNewPrice(item));
		
		changeView.setTextColor(textColor);
		// The change line puts the absolute change first, two spaces, then the percent, all in the
		// latest-price colour.
		changeView.setText(formatChangePercent(item)+"  "+formatChange(item));
		// Each stat line draws its value in a rise or fall colour and its label in gray.
		String text = "最高   " + formatHigh(item);
		String label = "最高";
		textColor = getPriceColor(item, PriceField.UP);
		int textColor2 = Color.GRAY;
		SpannableStringBuilder ssb = buildHighlight(text, label, textColor,
				textColor2);
		highView.setText(ssb);
		
		text = "最低   " + formatLow(item);
		label = "最低";
		textColor = getPriceColor(item, PriceField.DOWN);
		ssb = buildHighlight(text, label, textColor,
				Color.GRAY);
		lowView.setText(ssb);
		
		text = "今开   " + formatOpen(item);
		label = "今开";
		textColor = getPriceColor(item, PriceField.OPEN);
		ssb = buildHighlight(text, label, textColor,
				Color.GRAY);
		openView.setText(ssb);
		
		text = "昨收   " + formatPrevClose(item);
		label = "昨收";
		// The previous-close value is not compared with anything; its colour depends only on the
		// theme.
		textColor = (theme == LookFace.WHITE ? 0xff666666 : 0xffffffff);
		ssb = buildHighlight(text, label, textColor,
				Color.GRAY);
		prevCloseView.setText(ssb);
	}

	/**
	 * Colours the whole text, then recolours the first match of label. The label is compiled as a
	 * regular expression; the labels passed in hold no regex metacharacters.
	 */
	private SpannableStringBuilder buildHighlight(String target, String label,
			int color, int color2) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(target);
		ssb.setSpan(new ForegroundColorSpan(color), 0, target.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Pattern pattern = Pattern.compile(label);
		Matcher macher = pattern.matcher(ssb);
		if (macher.find()) {
			int start = macher.start();
			int end = macher.end();
			ssb.setSpan(new ForegroundColorSpan(color2), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	/**
	 * The first tick runs right away. Removing pending callbacks first means that opening the
	 * panel twice cannot start two loops.
	 */
	private void startPolling() {
		polling = true;
		handler.removeCallbacks(pollRunnable);
		handler.post(pollRunnable);
	}

	private void stopPolling() {
		polling = false;
		handler.removeCallbacks(pollRunnable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Polling resumes on reattach only if the panel was left open; onDetachedFromWindow always
		// stops it.
		if (panel != null && panel.getVisibility() == View.VISIBLE) {
			startPolling();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopPolling();
		super.onDetachedFromWindow();
	}

	/**
	 * Clears the chart so the next 2942 reply starts from position 0. Because points is null,
	 * nothing is stored until a compressed reply sizes the buffers. This needs minutePriceView and
	 * tradeVolumeView, so initViews calls it only after building them.
	 */
	private void resetData() {
		startIndex = 0;
		points = null;
		tradeVolumes = null;
		closePrice = -1;
		insertStart = 0;
		pointCount = 0;
		maxValue = Integer.MIN_VALUE;
		minValue = Integer.MAX_VALUE;
		minutePriceView.reset();
		tradeVolumeView.reset();
		minutePriceView.postInvalidate();
		tradeVolumeView.postInvalidate();
	}

	/**
	 * 发出拉取 快速报价 协议
	 */
	private void requestQuotes() {
		// Requests a 2955 quote for every code in codes, with the two leading shorts 106 and 0. A
		// new request replaces quoteRequest each time, at construction and on reconnect.
		PacketWriter writer = new PacketWriter(2955);
		writer.writeShort(106);
		writer.writeShort(0);
		writer.writeStringVector(codes);
		String tag = "2955_106-跑马灯-IndexBottomWidget-" + codes;
		writer.setTag(tag);
		quoteRequest = new BatchRequest(writer, PageType.PROTOCOL_SPECIAL);
		registRequestListener(quoteRequest);
		setAutoRequest(quoteRequest);
		sendRequest(quoteRequest);
		setAutoRequestPeriod(4000);
	}

	/**
	 * 主要是走势图协议，用来进入画走势图
	 */
	private void requestDetail() {
		// Builds one 2942 packet holding the selected code and startIndex. The listener is set
		// directly to requestAdapter, and the tag is the bare code that handleResponse matches
		// against.
		PacketWriter[] ws = new PacketWriter[1];
		ws[0] = new PacketWriter(2942);
		ws[0].writeString(indexCodes[selectedIndex]);
		ws[0].writeShort(startIndex);
		String tag = "AH-跑马灯-IndexBottomWidget-" + indexCodes[selectedIndex];
		ws[0].setTag(tag);
		detailRequest = new BatchRequest(ws);
		detailRequest.setPageType(PageType.PROTOCOL_SPECIAL);
		// 注册监听
		detailRequest.setListener(requestAdapter);
		detailRequest.setTag(indexCodes[selectedIndex]);
		sendRequest(detailRequest);
	}

	/**
	 * 解析走势图数据，并把结果设置到分时图上
	 */
	private void parseTrendData(int start, byte[] data, boolean comp) {
		try {
			// Header: a type byte, two skipped bytes, the start index and the point count. The
			// start argument is not read; startIndex comes from the header instead.
			PacketReader reader = new PacketReader(data);
			int type = reader.readByte();
			reader.readByte();
			reader.readByte();
			startIndex = reader.readUnsignedShort();
			int count = reader.readUnsignedShort();
			if (comp) {
				// Compressed replies carry a minute step and a list of sessions as HHMM start and
				// end pairs. The buffers are sized from these sessions.
				int minu = reader.readByte();
				int segcount = reader.readUnsignedShort();
				int totalMinute = 0;
				for (int i = 0; i < segcount; i++) {
					int vl = reader.readUnsignedShort(); // 起始时间
					int end = reader.readUnsignedShort(); // 结束时间
					int hourVl = getHour(vl);
					int hourEnd = getHour(end);
					int minuteVl = getMinute(vl);
					int minuteEnd = getMinute(end);

					// Example with a step of 1: sessions 930-1130 and 1300-1500 give 120 + 120 =
					// 240 minutes, so totalPoints is 241. A session that crosses midnight, such as
					// 2100-0230, counts 120 + 60 + 150 = 330 minutes.
					if (hourVl <= hourEnd) {
						totalMinute += ((hourEnd - hourVl) * 60 + (minuteEnd - minuteVl))
								/ minu;
					} else {
						totalMinute += ((23 - hourVl) * 60 + (60 - minuteVl) + hourEnd * 60 + minuteEnd)
								/ minu;
					}
				}
				int pointLen = totalMinute <= 0 ? 240 : totalMinute;
				totalPoints = pointLen + 1;
				// count is capped at totalPoints, and the buffers are reallocated only on first
				// use or a size change, so stored points survive repeated polls.
				if (count > totalPoints) {
					count = totalPoints;
				}
				if (points == null) {
					setDataLen(totalPoints);
				} else if (points.length != totalPoints) {
					setDataLen(totalPoints);
				}
			}
			int[][] values = null;
			// Each row holds time, price, average and volume, plus amount when type is 1. Volume
			// is read before the average, so it goes to column 3 and the average to column 2.
			if (type == 1) {// 明细价格中增加第五位：成交金额
				values = new int[count][5];
			} else {
				values = new int[count][4];
			}
			for (int i = 0; i < values.length; i++) {
				values[i][0] = reader.readInt(); // 时间
				values[i][1] = reader.readInt(); // 最新
				values[i][3] = reader.readInt(); // 成交量
				values[i][2] = reader.readInt(); // 均线
				if (type == 1) {
					values[i][4] = reader.readInt(); // 成交金额
				}
				 try {
					 // Cumulative volume goes at i for the first fill; otherwise at pointCount - 1
					 // + i, which means the reply is taken to start by resending the last stored
					 // point. An out-of-range write only skips that element.
					 int pos = 0;
					 if (pointCount == 0) {
					 pos = i;
					 } else {
					 pos = pointCount - 1 + i;
					 }
					 cumVolume[pos] = values[i][3];
					 } catch (Exception e) {
						 e.printStackTrace();
					 }
			}
			reader.close();
			int countValue = values.length;
			// Without a compressed reply, nothing has allocated points, so the data read here is
			// discarded and the views are left unchanged.
			if (points == null) {
				return;
			}
			if (countValue > 0) {
				if (pointCount != 0) {
					// Searches backward for a stored point with the same time as the first new
					// point and overwrites from there; with no match, the new points are appended.
					// Example: pointCount 50 and a match at row 49 with 3 new values gives
					// pointCount 52.
					int time = values[0][0];
					// 找到需要替换点的位置
					insertStart = pointCount;
					for (int i = pointCount - 1; i >= 0; i--) {
						if (points[i][0] == time) {
							insertStart = i;
							break;
						}
					}
					int pointPos = insertStart;
					System.arraycopy(values, 0, points, pointPos, countValue);
					fillMissingData();
					pointCount = pointPos + countValue;
				} else {
					System.arraycopy(values, 0, points, 0, countValue);
					pointCount = countValue;
					fillMissingData();
				}
			}
			// 辅助指标的赋值就放在这了
			for (int i = 0; i < pointCount; i++) {
				times[i] = points[i][0];
				averagePrices[i] = points[i][2];
				prices[i] = points[i][1];
				if (i == 0) {
					tradeVolumes[i] = points[i][3];
				} else {
					tradeVolumes[i] = cumVolume[i] - cumVolume[i - 1];
				}
				if (type == 1) {
					amounts[i] = points[i][4];
				}
			}
			// The range is computed after the derived arrays are filled, and only then are all
			// arrays pushed to the views and redraws posted.
			getMaxAndMinValue();
			minutePriceView.setdecLen(decimalLen);
			minutePriceView.setDataAverage(averagePrices);
			minutePriceView.setData(prices);
			minutePriceView.setDataTimes(times);
			minutePriceView.setTradeData(tradeVolumes);
			minutePriceView.setDataCj(amounts);
			minutePriceView.setDetailstag(type);
			minutePriceView.setLength(pointCount);
			tradeVolumeView.setData(prices);
			tradeVolumeView.setTradeData(tradeVolumes);

			tradeVolumeView.setLength(pointCount);
			minutePriceView.postInvalidate();
			tradeVolumeView.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 第一个点价格为0，价格和均价都取昨收
	// 价格、均价或累计成交量为0的点，先取前一个点的值，再取后一个点的值
	// 仍为0的价格取昨收，每个点的成交量由累计成交量相减得出
	private void fillMissingData() {
		// Each pass sits in its own try, so an exception ends only that pass. The first two passes
		// run over every row of points, not just pointCount rows.
		try {
			if (points[0][1] == 0) {
				points[0][1] = closePrice;
				points[0][2] = closePrice;
			}
			// The forward pass stops before the last row, and any null row is skipped.
			for (int i = 1; i < points.length - 1; i++) {
				if (points[i] == null) {
					continue;
				}
				if (points[i][1] == 0) {
					points[i][1] = points[i - 1][1];
				}
				if (points[i][2] == 0) {
					points[i][2] = points[i - 1][2];
				}
				if (cumVolume[i] == 0) {
					cumVolume[i] = cumVolume[i - 1];
				}
			}
		} catch (Exception e) {}
		try {
			// The backward pass starts at the last row, where a zero value looks one index past
			// the end; the exception then ends this pass.
			for (int i = points.length - 1; i >= 0; i--) {
				if (points[i] == null) {
					continue;
				}
				if (points[i][1] == 0) {
					points[i][1] = points[i + 1][1];
				}
				if (points[i][2] == 0) {
					points[i][2] = points[i + 1][2];
				}
				if (cumVolume[i] == 0) {
					cumVolume[i] = cumVolume[i + 1];
				}
			}
		} catch (Exception e) {

		}
		
		// Here each index has its own try, so a null row or a missing neighbour skips just that
		// index. Row 0's volume is never recomputed from differences.
		for (int i = points.length - 1; i > 0; i--) {
			try {
				if (points[i][1] == 0) {
					points[i][1] = closePrice;
				}
				if (points[i][2] == 0) {
					points[i][2] = closePrice;
				}
				points[i][3] = cumVolume[i] - cumVolume[i - 1];
			} catch (Exception e) {
				continue;
			}
		}
		points[0][3] = points[0][3];
	}

	/**
	 * Times are HHMM integers: 1130 gives hour 11 and minute 30.
	 */
	private int getHour(int time) {
		return (time / 100);
	}

	private int getMinute(int time) {
		return time % 100;
	}
	
	private void initViews(Context c) {
		// Field initializers (items, handler, requestAdapter, pollRunnable) have already run
		// before the constructor calls this. The order inside matters: items are seeded first,
		// views are built next, and resetData and requestQuotes come last.
		context = c;

		Resources resources = context.getResources();
		margin = resources.getDimensionPixelSize(R.dimen.dip5);

		resources.getColor(R.color.theme_black_stock_name);

		// Seeding items here keeps items[i] matched to indexCodes[i] before any quote reply
		// arrives.
		codes.clear();
		for (int i = 0; i < indexCodes.length; i++) {
			codes.add(indexCodes[i]);
			findOrAddItem(indexCodes[i]);
		}

		Context applicationContext = getContext().getApplicationContext();
		enterAnim = AnimationUtils.loadAnimation(applicationContext,
				R.anim.menu_bottom_in);
		hideAnim = AnimationUtils.loadAnimation(applicationContext,
				R.anim.menu_bottom_out);

		// The mask is added first, so the panel and the bar lie above it and take their own taps.
		mask = new View(context);
		mask.setBackgroundColor(0x00000000);
		mask.setVisibility(View.GONE);
		mask.setOnClickListener(this);
		LayoutParams maskParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(mask, maskParams);

		panel = new RelativeLayout(context);
		// hashCode values serve as view ids so that the BELOW and ABOVE rules can refer to these
		// views.
		panel.setId(panel.hashCode());
		panel.setBackgroundColor(c.getResources().getColor(
				R.color.theme_black_main_screen_tab_bg));
		panel.setVisibility(View.GONE);

		topDivider = new View(context);
		topDivider.setId(topDivider.hashCode());
		topDivider.setBackgroundColor(getResources().getColor(
				R.color.theme_black_market_list_label_divider));
		LayoutParams topParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		panel.addView(topDivider, topParams);

		arrowRow = new RelativeLayout(context);
		arrowRow.setId(arrowRow.hashCode());
		arrowRow.setBackgroundColor(0x00000000);
		LayoutParams rowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) getResources().getDimensionPixelSize(R.dimen.dip35));
		rowParams.addRule(RelativeLayout.BELOW, topDivider.getId());
		panel.addView(arrowRow, rowParams);

		arrowDown = new ImageView(context);
		arrowDown
				.setImageResource(R.drawable.theme_black_dp_arrow_down);
		arrowDown.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		arrowDown.setId(arrowDown.hashCode());
		arrowDown.setOnClickListener(this);
		LayoutParams arrowParams = new LayoutParams(
				(int) getResources().getDimensionPixelSize(R.dimen.dip60),
				LayoutParams.MATCH_PARENT);
		arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowRow.addView(arrowDown, arrowParams);

		bottomDivider = new View(context);
		bottomDivider.setId(bottomDivider.hashCode());
		bottomDivider.setBackgroundColor(getResources().getColor(
				R.color.theme_black_market_list_label_divider));
		LayoutParams divParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		divParams.addRule(RelativeLayout.BELOW, arrowRow.getId());
		panel.addView(bottomDivider, divParams);

		infoRow = new LinearLayout(context);
		infoRow.setOrientation(LinearLayout.HORIZONTAL);
		infoRow.setOnClickListener(this);
		LayoutParams chartParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		chartParams.addRule(RelativeLayout.BELOW, bottomDivider.getId());
		panel.addView(infoRow, chartParams);

		chartContainer = new RelativeLayout(context);
		// chart
		LinearLayout.LayoutParams underContainerParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		underContainerParams.weight = 2;
		// The chart takes weight 2 of infoRow; its price and volume panels become the two chart
		// fields used by parseTrendData.
		MinuteControlView minuteView = new MinuteControlView(getContext());
		RelativeLayout.LayoutParams chartpageParmas = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int value = getResources().getDimensionPixelOffset(R.dimen.dip5);
		chartpageParmas.setMargins(value, value, 0, value);
		chartContainer.addView(minuteView, chartpageParmas);
		
		minutePriceView = minuteView.pricePanel;
		tradeVolumeView = minuteView.volumePanel;
		infoRow.addView(chartContainer, underContainerParams);

		textColumn = new LinearLayout(context);
		textColumn.setOrientation(LinearLayout.VERTICAL);
		int leftPadding = getResources().getDimensionPixelSize(R.dimen.dip5);
		textColumn.setPadding(leftPadding, 0, 0, 0);
		LinearLayout.LayoutParams mTextColumnParams = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		mTextColumnParams.weight = 1;
		infoRow.addView(textColumn, mTextColumnParams);

		// The text column stacks six rows: price (weight 1.5), change (1), then high, low, open
		// and previous close (1 each).
		priceView = new TextView(context);
		priceView.setTextSize(22);
		priceView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams HBox0Params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		HBox0Params.weight = 1.5f;
		textColumn.addView(priceView, HBox0Params);

		changeView = new TextView(context);
		changeView.setTextSize(13);
		changeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams HBox1Params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		HBox1Params.weight = 1f;
		textColumn.addView(changeView, HBox1Params);

		highView = new TextView(context);
		highView.setTextSize(14);
		highView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		HBox0Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		HBox0Params.weight = 1;
		textColumn.addView(highView, HBox0Params);

		lowView = new TextView(context);
		lowView.setTextSize(14);
		lowView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		HBox0Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		HBox0Params.weight = 1;
		textColumn.addView(lowView, HBox0Params);

		openView = new TextView(context);
		openView.setTextSize(14);
		openView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		HBox0Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		HBox0Params.weight = 1;
		textColumn.addView(openView, HBox0Params);

		prevCloseView = new TextView(context);
		prevCloseView.setTextSize(14);
		prevCloseView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		HBox0Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		HBox0Params.weight = 1;
		textColumn.addView(prevCloseView, HBox0Params);
		

		bottomBar = new LinearLayout(context);
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setId(bottomBar.hashCode());
		bottomBar
				.setBackgroundResource(R.drawable.theme_black_bottom_widget_bg);

		leftFlow = new ViewFlow(context);
		RelativeLayout leftContainer = new RelativeLayout(context);
		LayoutParams flowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		leftContainer.addView(leftFlow, flowParams);

		leftArrow = new ImageView(context);
		leftArrow
				.setImageResource(R.drawable.kchart_advanceanalysis_triangle_up);
		LayoutParams arrowParams2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		arrowParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		arrowParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		arrowParams2.topMargin = margin;
		leftContainer.addView(leftArrow, arrowParams2);

		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 1);
		bottomBar.addView(leftContainer, frameParams);

		leftFlow.setAdapter(leftAdapter);
		// With the panel closed, a tap on this half shows the mask and panel, flips this arrow,
		// selects index 0, clears the chart and starts polling. With the panel open, a tap on
		// either half only closes it.
		leftFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (panel.getVisibility() != View.VISIBLE) {
					mask.setVisibility(View.VISIBLE);
					panel.startAnimation(enterAnim);
					panel.setVisibility(View.VISIBLE);
					leftArrow
							.setImageResource(R.drawable.kchart_advanceanalysis_triangle_down);
					selectedIndex = 0;
					resetData();
					refreshViews();
					startPolling();
				} else {
					collapse();
				}
			}
		});

		int dividerWidth = getResources().getDimensionPixelOffset(R.dimen.dip1);
		middleDivider = new View(context);
		middleDivider.setBackgroundColor(getResources().getColor(
				R.color.theme_black_stockchart_divider_left));
		// Divider width is half of dip1 in pixels.
		frameParams = new LinearLayout.LayoutParams(dividerWidth / 2,
				LayoutParams.MATCH_PARENT);
		bottomBar.addView(middleDivider, frameParams);

		rightFlow = new ViewFlow(context);
		RelativeLayout rightContainer = new RelativeLayout(context);
		flowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rightContainer.addView(rightFlow, flowParams);

		rightArrow = new ImageView(context);
		rightArrow
				.setImageResource(R.drawable.kchart_advanceanalysis_triangle_up);
		arrowParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		arrowParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		arrowParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		arrowParams2.topMargin = margin;
		rightContainer.addView(rightArrow, arrowParams2);

		frameParams = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1);
		bottomBar.addView(rightContainer, frameParams);

		rightFlow.setAdapter(rightAdapter);
		rightFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (panel.getVisibility() != View.VISIBLE) {
					mask.setVisibility(View.VISIBLE);
					panel.startAnimation(enterAnim);
					panel.setVisibility(View.VISIBLE);
					rightArrow
							.setImageResource(R.drawable.kchart_advanceanalysis_triangle_down);
					selectedIndex = 1;
					resetData();
					refreshViews();
					startPolling();
				} else {
					collapse();
				}
			}
		});

		// The panel has a fixed height and sits directly above the bar, which is pinned to the
		// bottom of the widget.
		LayoutParams panelParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.dip200));
		panelParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());
		addView(panel, panelParams);

		LayoutParams barParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.dip56));
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(bottomBar, barParams);

		resetData();
		requestQuotes();
		// On reconnect, quotes are requested again, and an open chart is cleared and polling
		// restarted so that the points are fetched from the start.
		new NetworkManager.ConnectionListener() {

			@Override
			public void onConnected() {
				requestQuotes();
				if (polling) {
					resetData();
					startPolling();
				}
			}
		};
	}

	/** 辅助指标，昨收 */
	private int[] closePrices;

	/**
	 * Forwards every callback to the widget's own methods. As a field initializer it already
	 * exists when the constructors call initViews.
	 */
	protected RequestAdapter requestAdapter = new RequestAdapter() {
		@Override
		public void handleResponseEx(NetRequest request, NetResponse response) {
			AHBottomWidget.this.handleResponse(request, response);
		}

		@Override
		public void handleTimeoutEx(NetRequest request) {
			AHBottomWidget.this.handleTimeout(request);
		}

		@Override
		public void netExceptionEx(NetRequest request, Exception exception) {
			AHBottomWidget.this.netException(request, exception);
		}
	};

	
	/**
	 * Does nothing when the panel is already hidden. Both arrows are reset because either half may
	 * have opened the panel. Chart data stays in place until the next open calls resetData.
	 */
	public void collapse() {
		if (panel.getVisibility() == View.VISIBLE) {
			panel.startAnimation(hideAnim);
			leftArrow.setImageResource(R.drawable.kchart_advanceanalysis_triangle_up);
			rightArrow.setImageResource(R.drawable.kchart_advanceanalysis_triangle_up);
			panel.setVisibility(View.GONE);
			mask.setVisibility(View.GONE);
			stopPolling();
		}
	}

	/**
	 * Linear search that skips items with an empty code. An unknown code is appended, which fixes
	 * its index for the rest of the widget's life.
	 */
	private IndexItem2 findOrAddItem(String code) {
		for (IndexItem2 item : items) {
			if (!TextUtils.isEmpty(item.code) && item.code.equals(code)) {
				return item;
			}
		}
		IndexItem2 item = new IndexItem2();
		item.code = code;
		items.add(item);
		return item;
	}
}
