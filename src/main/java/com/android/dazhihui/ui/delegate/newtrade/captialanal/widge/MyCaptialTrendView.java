/*
 * Draws an animated capital trend chart: daily profit and loss (mode 0) or total assets (mode 1)
 * over a date window that ends on the last day of the current month. setData prepends a zero
 * record, fits a rounded value axis and turns each record into a day-offset point. onDraw lays out
 * the axes, then extends the line a few points per frame, then draws the tooltip for the selected
 * point. The shared Handler drives animation frames, the 2 s tooltip timeout and parent-scroll
 * blocking. setPeriodDate and setParentScroll must be called before setData and before any touch.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.CapitalRecord;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyCaptialTrendView extends View {

	/** 动画线的路径 */
	private Path path;
	/** 默认的线的颜色 */
	private int lineColor;
	/**
	 * One Paint is shared by every drawing step, so each step sets its own style, colour and
	 * stroke width before drawing.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 坐标轴长度 */
	private int chartWidth, chartHeight;

	/** 各坐标点像素、实际价格比例 */
	private float yScale = 0, xScale;
	/** 基准线Y坐标 */
	private float baseY = 0;
	/** 选择点的日期序号、索引 */
	private int selectedX = -1, selectedIndex = -1;

	/** 间距 */
	private float padding;
	/** 水平间距 */
	private float horizontalMargin;
	/** 圆半径 */
	private int dotRadius;
	/** 圆的线宽 */
	private int dotStrokeWidth;
	/** 阴影大小 */
	private int dotOuterWidth;
	/** 坐标轴、网格线 */
	private int axisColor, gridColor, markerLineColor;
	/** 左侧文本色值、下方文本色值 */
	private int leftTextColor, bottomTextColor;
	/** 高亮颜色 */
	private int highlightColor;
	/** 黑色 */
	private int blackColor;
	/** 标题颜色 */
	private int titleColor;
	/**
	 * Font size of the two value rows in the tooltip.
	 */
	private int smallFontSize;
	/** 标题字号 */
	private int titleFontSize;
	/** 标尺字号 */
	private int labelFontSize;
	/** 日期文本字号 */
	private int dateFontSize;
	/** 边线宽度 */
	private float trendStrokeWidth, gridStrokeWidth, highlightStrokeWidth;
	/** 边界文本高度 */
	private int textHeight;
	/** 边界纵向文本最大宽度 */
	private int labelWidth;
	/** 底部边距 */
	private int bottomPadding;
	/** 日期刻度线长度 纵坐标文本与绘图区间距 绘图区宽度 */
	private int dateLineLength, axisInset, plotWidth;

	/**
	 * Milliseconds between animation frames: 100 for the first frame after setData, then set per
	 * period by the handler.
	 */
	private int animDelay;
	/**
	 * Number of leading points drawn in the current frame; it grows each frame until it reaches
	 * points.size().
	 */
	private int visibleCount;

	/** 处理动画、超时、点击的消息类 */
	private Handler handler;
	/**
	 * Period selector 0–4, used by initDateRange for the window length and label spacing, and by
	 * the handler for how many points each frame adds.
	 */
	private int periodType;
	/** 当前曲线实际开始、结束日期 */
	private String startDate, endDate;
	/** 纵坐标记录 */
	private float[] tickValues;
	/** 纵坐标计算计数 */
	private int tickCount;
	/** 纵坐标计算间距 */
	private float valueStep;
	/** 日期跨度天数 */
	private int dayCount;

	/** 数据记录 */
	private List<CapitalRecord> data;
	/** 曲线点数组 日期数组 */
	private List<TrendPoint> points;
	/**
	 * X-axis labels built by pushDateAxis, positioned on the same 1-based day scale as
	 * TrendPoint.index.
	 */
	private List<DateLabel> dateLabels;
	/** 日期格式化工具 */
	private SimpleDateFormat dateFormat;

	/**
	 * A chart point: value is the record's value, and index is its day offset from startDate plus
	 * 1, so x = index * xScale from the plot's left edge.
	 */
	class TrendPoint {
		float value;
		int index;

		public TrendPoint(float v, int i) {
			this.value = v;
			this.index = i;
		}
	}
	/**
	 * A date tick: text in "MM-dd" form and index as a 1-based day position.
	 */
	class DateLabel {
		int index;
		String text;

		public DateLabel(String t, int i) {
			this.text = t;
			this.index = i;
		}
	}

	/**
	 * setParentScrollAble dereferences this field, so it must be set before the first touch
	 * reaches the handler or ACTION_UP.
	 */
	private ScrollView parentScroll;

	/** 触摸点纵坐标 */
	private float touchY;

	// mode 模式 0盈亏 1资产
	private int mode = 0;

	/**
	 * Base step of the value axis (10 in mode 0, 500 in mode 1); computeAxisScale multiplies it
	 * until there are no more than five ticks.
	 */
	private int valueUnit = 10;

	/**
	 * 设置是否可以让外部滚动
	 * 
	 * @param able
	 */
	private void setParentScrollAble(boolean able) {
		// able为false时请求parent不要拦截event
		this.parentScroll.requestDisallowInterceptTouchEvent(!able);
	}

	public MyCaptialTrendView(Context context) {
		super(context);
		init(context);
	}

	public MyCaptialTrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		path = new Path();
		lineColor = getResources().getColor(R.color.captial_stock_red);
		blackColor=getResources().getColor(R.color.captial_stock_blue);

		padding = getResources().getDimensionPixelOffset(R.dimen.dip5);
		horizontalMargin = getResources().getDimensionPixelOffset(R.dimen.dip10);
		dotRadius = getResources().getDimensionPixelOffset(R.dimen.dip5);
		dotStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip1);
		dotOuterWidth = getResources().getDimensionPixelOffset(R.dimen.dip4);

		axisColor = getResources().getColor(R.color.captial_trend_buttom_line);
		gridColor = getResources().getColor(R.color.captial_trend_trnder_line);
		markerLineColor = getResources().getColor(R.color.captial_trend_trnder_line);
		leftTextColor = getResources().getColor(R.color.captial_trend_left_text);
		bottomTextColor = getResources().getColor(R.color.captial_trend_buttom_text);
		highlightColor = getResources().getColor(R.color.captial_stock_red);
		
		blackColor = getResources().getColor(R.color.captial_stock_black);
		titleColor = getResources().getColor(R.color.captial_stock_black);

		smallFontSize = getResources().getDimensionPixelSize(R.dimen.font12);
		titleFontSize = getResources().getDimensionPixelSize(R.dimen.font14);
		labelFontSize = getResources().getDimensionPixelSize(R.dimen.font10);
		dateFontSize = getResources().getDimensionPixelSize(R.dimen.font12);
		dateLineLength = getResources().getDimensionPixelSize(R.dimen.dip5);
		axisInset = getResources().getDimensionPixelOffset(R.dimen.dip10);

		trendStrokeWidth = 5.1F;
		gridStrokeWidth = 1.0F;
		highlightStrokeWidth = 2.5F;

		dateLabels = new ArrayList<DateLabel>();
		points = new ArrayList<TrendPoint>();

		dateFormat = new SimpleDateFormat("yyyyMMdd");

		// Every message, whatever its what, advances visibleCount by the period's step (1, 1, 2, 6
		// or 12) and then redraws, so the timeout and scroll messages also move the animation
		// forward. For example, period 4 with 366 points at 12 points every 10 ms takes about 31
		// frames.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (periodType) {
				case 0:
					visibleCount = visibleCount + 1;
					animDelay = 20;
					break;
				case 1:
					visibleCount = visibleCount + 1;
					animDelay = 20;
					break;
				case 2:
					visibleCount = visibleCount + 2;
					animDelay = 20;
					break;
				case 3:
					visibleCount = visibleCount + 6;
					animDelay = 20;
					break;
				case 4:
					visibleCount = visibleCount + 12;
					animDelay = 10;
					break;
				}

				// what 5 is the tooltip timeout from onTouchEvent; what 6 is the long-press delay
				// that stops the ScrollView from stealing the gesture.
				if (5 == msg.what) {
					selectedX = -1;
					selectedIndex = -1;
				} else if (6 == msg.what) {
					setParentScrollAble(false);
				}

				invalidate();
			}

		};
	}

	/**
	 * Order matters: drawAxes computes chartHeight, bottomPadding, textHeight, labelWidth and
	 * xScale, which drawTrendLine and drawTooltip read in the same frame.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawAxes(canvas);
		drawTrendLine(canvas);

		if (selectedX != -1 && selectedIndex != -1) {
			drawTooltip(canvas);
		}
	}

	/**
	 * periodType must already be set, because initDateRange reads it. The caller's list is changed
	 * in place: a zero record is inserted at position 0, so passing the same list again adds
	 * another one.
	 */
	public void setData(List<CapitalRecord> data,int m) {
		this.mode = m;
		if (mode == 0) {
			valueUnit = 10;
		} else if (mode == 1) {
			valueUnit = 500;
		}
		// 刷新前初始化
		selectedX = -1;
		selectedIndex = -1;
		// Drops pending frame messages so an older animation does not keep adding to the restarted
		// count.
		handler.removeMessages(0);

		// 初始化时间轴
		initDateRange();
		this.data = data;
		// The zero record is dated one day before startDate. daysBetween gives -1, so its point
		// index is 0 and the line starts from zero at the axis origin.
		data.add(0, new CapitalRecord(getPreviousDate(startDate), "0", "0"));

		// 設置動畫加載
		this.visibleCount = 0;
		this.animDelay = 100;

		// 初始化Y軸
		computeAxisScale();
		// 生成點集
		buildPoints();
		invalidate();
	}

	/**
	 * 根据手指滑动位置画点显示具体数值
	 * 
	 * @param canvas
	 */
	private void drawTooltip(Canvas canvas) {
		canvas.save();

		// 基线
		float baseX = labelWidth + this.getPaddingLeft() + axisInset;
		// startY is the bottom axis and endY the top grid line, using the same integer step as
		// drawAxes so the marker spans the grid exactly. Example: a plot height of 203 with 5
		// ticks gives a step of 50, so endY = 203 - 200 + textHeight / 2.
		int startY = chartHeight - bottomPadding + textHeight / 2;
		int endY = chartHeight - bottomPadding
				- (chartHeight - bottomPadding) / (tickCount - 1) * (tickCount - 1) + textHeight / 2;
		paint.setStrokeWidth(highlightStrokeWidth);
		paint.setColor(markerLineColor);
		canvas.drawLine(baseX + xScale * selectedX, startY, baseX + xScale * selectedX, endY, paint);

		// 选中数据点
		String date = formatDate(data.get(selectedIndex).date) + " " + getWeekday(formatDate(data.get(selectedIndex).date));
		int titleHeight = DrawUtils.getTextHeight(date, titleFontSize);
		int titleWidth = DrawUtils.getTextWidthAtSize(date, titleFontSize);

		TradeManager.getInstance().getState();
		String valueText = "";
		String profitText = "";
		// Mode 0 shows daily profit from subValue and cumulative profit from value; mode 1 shows
		// total assets from value and stock market value from subValue.
		if (mode == 0) {
			valueText = "当日盈亏：" + data.get(selectedIndex).subValue;
			profitText = "累计盈亏：" + data.get(selectedIndex).value;
		} else if (mode == 1) {
			valueText = "总资产：" + data.get(selectedIndex).value;
			profitText = "股票市值：" + data.get(selectedIndex).subValue;
		}
		int valueHeight = DrawUtils.getTextHeight(valueText, this.smallFontSize);
		int valueWidth = DrawUtils.getTextWidthAtSize(valueText, this.smallFontSize);
		int profitHeight = DrawUtils.getTextHeight(profitText, this.smallFontSize);
		int profitWidth = DrawUtils.getTextWidthAtSize(profitText, this.smallFontSize);

		// Height adds three text rows and four paddings: above, between each pair of rows, and
		// below.
		float tooltipWidth = Math.max(titleWidth, valueWidth) + padding * 2;
		float tooltipHeight = valueHeight + titleHeight + profitHeight + padding * 4;
		TrendPoint point = points.get(selectedIndex);
		float tooltipLeft = 0;
		// The box goes left of the point when there is room; otherwise it is clamped to the right
		// edge if it would overflow, or else placed to the right. Example: xScale 10 and index 30
		// give 300 ≥ 200 + 10 for a 200 px box, so left = baseX + 300 - 10 - 200.
		if (point.index * xScale >= tooltipWidth + horizontalMargin) {
			tooltipLeft = baseX + point.index * xScale - horizontalMargin - tooltipWidth;
		} else if (baseX + point.index * xScale + horizontalMargin + tooltipWidth > chartWidth) {
			tooltipLeft = chartWidth - tooltipWidth;
		} else {
			tooltipLeft = baseX + point.index * xScale + horizontalMargin;
		}
		// The box is centred on the finger's y and clamped between the top of the view and the
		// bottom axis.
		float tooltipTop = touchY < tooltipHeight / 2 ? 0
				: touchY > (chartHeight - bottomPadding) - tooltipHeight / 2 ? (chartHeight - bottomPadding)
				- tooltipHeight : touchY - tooltipHeight / 2;
		float circleXCoord = this.getPaddingLeft() + labelWidth + axisInset + point.index * xScale;
		float circleYCoord = baseY - points.get(selectedIndex).value * yScale;

		// 画点
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(lineColor);
		canvas.drawCircle(circleXCoord, circleYCoord, dotRadius, paint);
		paint.setStrokeWidth(dotStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(circleXCoord, circleYCoord, dotRadius + (dotStrokeWidth / 2), paint);
		paint.setStrokeWidth(dotOuterWidth);
		paint.setColor(getResources().getColor(R.color.captial_stock_red_btm));
		canvas.drawCircle(circleXCoord, circleYCoord, dotRadius + dotStrokeWidth + (dotOuterWidth / 2), paint);

		// 画提示框
		paint.setStrokeWidth(highlightStrokeWidth);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(tooltipLeft, tooltipTop, tooltipLeft + tooltipWidth, tooltipTop + tooltipHeight, paint);

		paint.setColor(this.highlightColor);

		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(tooltipLeft, tooltipTop, tooltipLeft + tooltipWidth, tooltipTop + tooltipHeight, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(this.titleColor);
		paint.setTextSize(this.titleFontSize);
		paint.setFakeBoldText(true);
		// Rows are placed at padding, at titleHeight + 2·padding, and at titleHeight + valueHeight
		// + 3·padding from the box top.
		DrawUtils.drawTextWithPaint(date, (int) (tooltipLeft + padding), (int) (tooltipTop + padding), Paint.Align.LEFT,
				canvas, paint);
		paint.setFakeBoldText(false);
		paint.setTextSize(smallFontSize);
		paint.setColor(blackColor);
		DrawUtils.drawTextWithPaint(valueText, (int) (tooltipLeft + padding), (int) (tooltipTop + titleHeight + padding
				* 2), Paint.Align.LEFT, canvas, paint);
		DrawUtils.drawTextWithPaint(profitText, (int) (tooltipLeft + padding), (int) (tooltipTop + titleHeight
				+ valueHeight + padding * 3), Paint.Align.LEFT, canvas, paint);

	}

	/**
	 * 创建点数组信息
	 */
	private void buildPoints() {
		// Builds one point per record in the same order, so points.get(i) matches data.get(i);
		// drawTrendLine and onTouchEvent act only when the two sizes are equal. Example: a record
		// two days after startDate gets index 3.
		points.clear();
		for (int i = 0; i < data.size(); i++) {
			String cjsl = data.get(i).value;
			int dayOffset = daysBetween(startDate, data.get(i).date);
			TrendPoint point = new TrendPoint(new BigDecimal(cjsl).floatValue(), dayOffset + 1);

			points.add(point);
		}
	}

	/**
	 * Expects "yyyy-MM-dd". If parsing fails, cal keeps the current time, so today's weekday name
	 * is returned.
	 */
	private String getWeekday(String dateText) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		Date day = null;
		try {
			day = format.parse(dateText);
			cal.setTime(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String date = "";
		if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
			date += "星期天";

		}
		if (cal.get(Calendar.DAY_OF_WEEK) == 2) {
			date += "星期一";

		}
		if (cal.get(Calendar.DAY_OF_WEEK) == 3) {
			date += "星期二";

		}
		if (cal.get(Calendar.DAY_OF_WEEK) == 4) {
			date += "星期三";

		}
		if (cal.get(Calendar.DAY_OF_WEEK) == 5) {
			date += "星期四";

		}
		if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
			date += "星期五";

		}
		if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
			date += "星期六";

		}

		return date;

	}

	/**
	 * Setting DATE to day - 1 relies on the lenient Calendar rolling back a month, so day 1
	 * becomes the last day of the previous month.
	 */
	public static String getPreviousDate(String nowdate) {
		Calendar calendar = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyyMMdd").parse(nowdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		calendar.set(Calendar.DATE, day - 1);
		return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
	}

	/**
	 * Finds the largest and smallest values, clamped so that the maximum is ≥ 0 and the minimum is
	 * ≤ 0, which keeps zero on the axis. Each bound is then rounded outward to a multiple of
	 * scale, and scale is raised until the range is at most four steps. Example (unit 10): max 37
	 * and min -12 give 40 and -20, which is 6 steps; with scale 20 they give 40 and -20, which is
	 * 3 steps, so the ticks are -20, 0, 20, 40.
	 */
	private void computeAxisScale() {
		String maxX = "0";
		String minY = "0";

		for (int i = 0; i < data.size(); i++) {
			String cjsl = data.get(i).value;
			if (new BigDecimal(cjsl).floatValue() - new BigDecimal(maxX).floatValue() > 0) {
				maxX = cjsl;
			}
			if (new BigDecimal(cjsl).floatValue() - new BigDecimal(minY).floatValue() < 0) {
				minY = cjsl;
			}
		}
		if (new BigDecimal(maxX).floatValue() < 0) {
			maxX = "0";
		}
		if (new BigDecimal(minY).floatValue() > 0) {
			minY = "0";
		}
		int totalMax = new BigDecimal(maxX).intValue();
		int totalMin = new BigDecimal(minY).intValue();

		int multiple = 1;

		// Flat or small data is widened to ±valueUnit. For example, mode 1 with a maximum of 300
		// and a minimum of 0 gives ticks -500, 0, 500.
		if ((totalMax == 0 && totalMin == 0) || (totalMax == 0 && totalMin >= -valueUnit)
				|| (totalMin == 0 && totalMax <= valueUnit)) {
			totalMax = valueUnit;
			totalMin = -totalMax;
		}
		int scale = multiple * valueUnit;
		int valueFormatMin = totalMin;// 基于0值的负边界
		int valueFormatMax = totalMax;// 基于0值的正边界

		if (totalMax % scale != 0) {
			valueFormatMax = (((totalMax / scale) + 1) * scale);
		}
		// Java division truncates toward zero, so subtracting one step rounds negatives outward:
		// -25/20 = -1, giving -40.
		if (totalMin % scale != 0) {
			valueFormatMin = (((totalMin / scale) - 1) * scale);
		}

		while ((valueFormatMax / scale - valueFormatMin / scale) > 4) {
			multiple++;
			// 计算取值单位，按valueUnit的倍数递增
			scale = multiple * valueUnit;
			valueFormatMax = totalMax;// 基于0值的正边界
			if (totalMax % scale != 0) {
				valueFormatMax = (((totalMax / scale) + 1) * scale);
			}
			valueFormatMin = totalMin;// 基于0值的负边界
			if (totalMin % scale != 0) {
				valueFormatMin = (((totalMin / scale) - 1) * scale);
			}

		}
		valueStep = scale;
		tickCount = (valueFormatMax / scale - valueFormatMin / scale) + 1;
		tickValues = new float[tickCount];
		for (int i = 0; i < tickCount; i++) {
			tickValues[i] = i * scale + valueFormatMin;// 计算纵坐标点
		}
	}

	/**
	 * 处理绘图各类计算
	 * 
	 * @param canvas
	 */
	private void drawTrendLine(Canvas canvas) {
		// Runs only after setData has built points matching data. yScale is the pixel gap between
		// ticks divided by valueStep, to 4 decimals; for example, 50 px per 20 units gives 2.5.
		if (data != null && points.size() == data.size()) {
			yScale = 0;
			baseY = 0;
			// 计算线条各个点的坐标
			for (int i = 0; i < tickValues.length; i++) {
				if (tickValues[i] == 0) {
					// 基线
					yScale = Functions.divide("" + (chartHeight - bottomPadding) / (tickCount - 1), "" + valueStep, 4)
							.floatValue();

					// Grid lines are drawn textHeight/2 below each label's y, so the baseline adds
					// the same offset.
					baseY = chartHeight - bottomPadding - (chartHeight - bottomPadding) / (tickCount - 1) * i + textHeight / 2;

					break;
				}
			}
			// Returning here also skips scheduling further animation frames.
			if (baseY == 0) {
				return;
			}
			canvas.save();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(trendStrokeWidth);
			paint.setAntiAlias(true);
			// 绘线宽偏移为边框计算，默认初始点
			float startAxisX = this.getPaddingLeft() + labelWidth + axisInset;
			// 绘线高偏移为边框计算，且其边距不受padint影响
			float startAxisY = baseY;

			if (visibleCount > points.size()) {
				visibleCount = points.size();
			}
			// 重新划线
			path.reset();
			// The path starts at the origin, where the inserted zero record's point already sits,
			// and then joins each visible point in list order.
			path.moveTo(startAxisX, startAxisY);
			for (int i = 0; i < visibleCount; i++) {
				TrendPoint point = points.get(i);
				float pointX = startAxisX + point.index * xScale;
				float pointY = baseY - point.value * yScale;
				path.lineTo(pointX, pointY);
			}
			paint.setColor(lineColor);
			canvas.drawPath(path, paint);
			canvas.restore();

			// 如果可视化点未达到要求
			if (visibleCount < points.size()) {
				handler.sendEmptyMessageDelayed(0, animDelay);
			}
		}
	}

	/**
	 * 初始化边界信息
	 * 
	 * @param canvas
	 */
	private void drawAxes(Canvas canvas) {
		// Recomputes the layout on every draw. labelWidth is the widest tick label; textHeight is
		// taken from the last label measured. Before setData, tickCount is 0, so no ticks are
		// drawn and xScale stays 0.
		int width = getWidth();
		int height = getHeight();
		int topPadding = getPaddingTop();
		int leftPadding = getPaddingLeft();
		int rightPadding = getPaddingRight();
		chartHeight = height - topPadding - getPaddingBottom();
		chartWidth = width - leftPadding - rightPadding;

		canvas.save();
		paint.setStrokeWidth(gridStrokeWidth);
		paint.setPathEffect(null);
		paint.setAntiAlias(true);

		labelWidth = 0;
		textHeight = 0;
		for (int i = 0; i < tickCount; i++) {
			// 计算纵坐标最大宽高 和线条位置
			String m = "" + tickValues[i];
			int currentWidth = DrawUtils.getTextWidthAtSize(m, labelFontSize);
			textHeight = DrawUtils.getTextHeightAtSize(m, labelFontSize);
			labelWidth = currentWidth > labelWidth ? currentWidth : labelWidth;
		}
		plotWidth = chartWidth - labelWidth - axisInset;
		// Bottom space reserved for the date labels: one text line plus 8 dp.
		bottomPadding = DrawUtils.getTextHeightAtSize("0", dateFontSize)
				+ getResources().getDimensionPixelOffset(R.dimen.dip8);

		paint.setStyle(Paint.Style.FILL);
		// 绘制纵坐标边线
		for (int i = 0; i < tickCount; i++) {
			paint.setTextSize(labelFontSize);
			paint.setColor(leftTextColor);
			// Tick i sits i integer steps above the plot bottom; tick 0 is drawn in the axis
			// colour and the others in the grid colour.
			int y = chartHeight - bottomPadding - (chartHeight - bottomPadding) / (tickCount - 1) * i;
			DrawUtils.drawTextWithPaint(com.android.dazhihui.util.Functions.formatNumber("" + (int) tickValues[i]),
					this.getPaddingLeft() + labelWidth, y, Paint.Align.RIGHT, canvas, paint);
			if (i == 0) {
				paint.setColor(axisColor);
			} else {
				paint.setColor(gridColor);
			}
			canvas.drawLine(this.getPaddingLeft() + labelWidth + axisInset, y + textHeight / 2, this.getPaddingLeft()
					+ chartWidth, y + textHeight / 2, paint);
		}

		canvas.restore();

		// start draw horizontal axis

		canvas.save();
		plotWidth = chartWidth - (labelWidth + axisInset);
		xScale = 0;
		if (dayCount > 0) {
			// Pixels per day. Example: a 300 px plot over 30 days gives 10.
			xScale = Functions.divide("" + plotWidth, "" + dayCount, 4).floatValue();
		}
		// Each label gets a short tick mark below the bottom axis and centred text at the bottom
		// of the view.
		for (DateLabel x : dateLabels) {
			int pixel = x.index;
			String text = x.text;
			paint.setColor(axisColor);
			canvas.drawLine(this.getPaddingLeft() + labelWidth + axisInset + xScale * pixel, chartHeight
					- bottomPadding + textHeight / 2, this.getPaddingLeft() + labelWidth + axisInset + xScale * pixel,
					chartHeight - bottomPadding + textHeight / 2 + dateLineLength, paint);
			paint.setColor(bottomTextColor);
			paint.setTextSize(dateFontSize);
			DrawUtils.drawTextWithPaint(text, (int) (this.getPaddingLeft() + labelWidth + axisInset + xScale * pixel),
					(chartHeight - DrawUtils.getTextHeightAtSize("0", dateFontSize) / 2), Paint.Align.CENTER, canvas,
					paint);
		}
		canvas.restore();
	}

	/**
	 * 根据当期选择日期组件产生记录容器时间轴
	 */
	private void initDateRange() {
		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();
		// The substrings assume getCurrentDate returns yyyyMMdd.
		String date = TradeUtils.getCurrentDate();
		int year = Integer.parseInt(date.substring(0, 4));
		startCalendar.set(Calendar.YEAR, year);
		startCalendar.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
		startCalendar.set(Calendar.DATE, Integer.parseInt(date.substring(6, 8)));
		endCalendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
		endCalendar.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
		endCalendar.set(Calendar.DATE, Integer.parseInt(date.substring(6, 8)));
		int number = 7;

		// A periodType outside 0–4 leaves startDate as it was and keeps the 7-day label spacing.
		switch (periodType) {
		case 0:
			startCalendar.add(Calendar.MONTH, 0);
			startCalendar.set(Calendar.DATE, 1);
			startDate = dateFormat.format(startCalendar.getTime());
			break;

		case 1:
			startCalendar.add(Calendar.MONTH, -1);
			startCalendar.set(Calendar.DATE, 1);
			startDate = dateFormat.format(startCalendar.getTime());
			number = 14;
			break;
		case 2:
			startCalendar.add(Calendar.MONTH, -2);
			startCalendar.set(Calendar.DATE, 1);
			startDate = dateFormat.format(startCalendar.getTime());
			number = 21;
			break;
		case 3:
			startCalendar.add(Calendar.MONTH, -5);
			startCalendar.set(Calendar.DATE, 1);
			startDate = dateFormat.format(startCalendar.getTime());
			number = 60;
			break;
		case 4:
			startCalendar.add(Calendar.MONTH, -11);
			startCalendar.set(Calendar.DATE, 1);
			startDate = dateFormat.format(startCalendar.getTime());
			number = 90;
			break;
		}
		endCalendar.set(Calendar.DATE, endCalendar.getActualMaximum(Calendar.DATE));
		endDate = dateFormat.format(endCalendar.getTime());
		dayCount = daysBetween(startDate, endDate);
		dayCount++;

		pushDateAxis(startDate, endDate, number);
	}

	/**
	 * 压入日期线，计算间隔日期和天数 默认第一天
	 */
	private void pushDateAxis(String start, String end, int n) {
		String currentDate = start;
		int dayOffset = 1;
		dateLabels.clear();
		String displayDate;
		Calendar cal;

		while (Functions.compare(currentDate, end).intValue() <= 0) {
			displayDate = currentDate.substring(4, 6) + "-" + currentDate.substring(6);
			DateLabel dl = new DateLabel(displayDate, dayOffset);
			dateLabels.add(dl);
			dayOffset = dayOffset + n;
			cal = Calendar.getInstance();
			try {
				cal.setTime(dateFormat.parse(start));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			cal.add(Calendar.DATE, dayOffset - 1);
			currentDate = dateFormat.format(cal.getTime());
		}
	}

	/**
	 * Turns yyyyMMdd into yyyy-MM-dd; the input needs at least 8 characters.
	 */
	private String formatDate(String date) {
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
	}

	/**
	 * 计算两个日期相差天数
	 */
	private int daysBetween(String start, String end) {
		long betweenDays = 0;
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(dateFormat.parse(start));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long startTime = cal.getTimeInMillis();
		try {
			cal.setTime(dateFormat.parse(end));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long endTime = cal.getTimeInMillis();
		betweenDays = (endTime - startTime) / (1000 * 60 * 60 * 24);
		return new BigDecimal("" + betweenDays).intValue();
	}

	public void setParentScroll(ScrollView parentScroll) {
		this.parentScroll = parentScroll;
	}

	/**
	 * 当期选择的周期回调
	 * 
	 * @param index
	 */
	public void setPeriodDate(int index) {
		this.periodType = index;
		selectedX = -1;
		invalidate();
	}

	/**
	 * Handles touches only after points exist and xScale is non-zero, and always returns true, so
	 * the view consumes every event. On DOWN it schedules scroll blocking after 180 ms and the
	 * tooltip timeout after 2 s. On UP it cancels the block, frees the parent and restarts the
	 * timeout.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		touchY = event.getY() - event.getFlags();
		if (data != null && points.size() == data.size() && xScale != 0) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 长按时候禁止scrollview滚动
				handler.sendEmptyMessageDelayed(6, 180);
				// 2s后自动消失
				handler.sendEmptyMessageDelayed(5, 2000);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				handler.removeMessages(6);
				setParentScrollAble(true);

				// 2s后自动消失
				handler.removeMessages(5);
				handler.sendEmptyMessageDelayed(5, 2000);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			}

			float baseX = this.getPaddingLeft() + labelWidth + axisInset;
			if (x > baseX && x < this.getPaddingRight() + chartWidth) {
				// Converts the finger's x into a day position on the point index scale, to 2
				// decimals.
				float chooseX = Functions.divide("" + (x - baseX), "" + xScale, 2).floatValue();
				int idx = -1, resultX = -1;

				// Picks the nearest point: the first point if the finger is before it, the last
				// point if the finger is past it, otherwise the nearer neighbour, with ties going
				// left. Example: indexes 3 and 5 with chooseX 4.0 select index 3.
				for (int i = 0; i < points.size(); i++) {
					if (i == 0 && chooseX <= points.get(i).index) {
						idx = i;
						resultX = points.get(i).index;
						break;
					}
					if (i == points.size() - 1 && chooseX >= points.get(i).index) {
						idx = i;
						resultX = points.get(i).index;
						break;
					}
					if (chooseX >= points.get(i).index && chooseX <= points.get(i + 1).index) {
						if ((chooseX - points.get(i).index) <= (points.get(i + 1).index - chooseX)) {
							idx = i;
							resultX = points.get(i).index;
						} else {
							idx = i + 1;
							resultX = points.get(idx).index;
						}
						break;
					}
				}

				selectedX = resultX;
				selectedIndex = idx;
				invalidate();
				return true;
			} else {
				return true;
			}
		} else
			return true;
	}

}
