/*
 * Draws a candlestick price chart for a stock or bond, taking its data window, candle width,
 * moving-average arrays, colours and selection index from a KChartContainer holder. updateRange
 * scans the visible candles and averages for the price range and stores it back into the data
 * model. onDraw then maps every price through valueToY with that range, so updateRange has to run
 * after the data or the window changes and before the next draw. drawContent2 draws the frame,
 * dotted grid and date labels. onDraw draws candles (or a close-price line in detail mode),
 * average lines with their legend, and Y-axis labels. In any move mode other than NORMAL, touches
 * become a screen index on the holder. All steps share the inherited paint, so each one sets its
 * own colour, size and style before drawing.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.chart.KChartContainer;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.DateUtils2;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.TextUtils2;

import java.util.Arrays;

/**
 * K线
 * 
 */
public class StockBondKChartLineView extends BaseStockBondView {
	/** 最大值 */
	private long maxValue = Integer.MIN_VALUE;
	/** 最小值 */
	private long minValue = Integer.MAX_VALUE;

	/**
	 * Re-read from the holder in updateRange, onDraw, drawMaLegend and drawAverageLines. drawKLine
	 * and drawYAxisLabels use the copy already set earlier in the same onDraw pass.
	 */
	private StockVo dataModel;
	/**
	 * Must be set through setHolder before updateRange or onDraw run, because both dereference it
	 * without a null check.
	 */
	private KChartContainer holder;

	/**
	 * These two colours are used only for the ex-rights markers. Candle bodies take their colours
	 * from the holder instead.
	 */
	private int upColor;
	private int downColor;
	private int axisTextColor;
	private int highlightColor;
	private LookFace theme;

	/**
	 * Text size for the Y-axis and the high/low price labels. updateRange resets it to
	 * baseFontWidth and may shrink it.
	 */
	private int textSize;

	/**
	 * Last touch X, kept so updateScreenIndex can reapply it after the data window moves.
	 */
	private int touchX;

	/**
	 * Scratch rectangle reused by every text measurement, so a value read from it is valid only
	 * right after getTextBounds.
	 */
	private final Rect textBounds = new Rect();
	/** 最大值最小值的右边距 */
	private int rightDistance;
	/** 覆盖均线的高度 */
	private int averageViewHeight;
	/** 底部最小间距 */
	private int chartGap;
	/** 日期文字大小 */
	private int maxTextSize;
	/** 基础字体大小 */
	private int baseFontWidth;
	/** 图例间距及基础字号 */
	private float labelPadding;
	/** k线线宽 */
	private float lineWidthBase, lineWidthThin, lineWidthThick;
	/**
	 * lineWidthFor picks one of these five widths from the candle width.
	 */
	private float lineWidthMedium, lineWidthThicker;
	/** 虚线轮廓 */
	private PathEffect dashEffect;

	public StockBondKChartLineView(Context context) {
		super(context);
	}

	public StockBondKChartLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StockBondKChartLineView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 绘制日期
	 * 
	 * @param canvas
	 */
	private void drawDateLabels(Canvas canvas) {
		// Draws nothing when the holder, model or K data is missing, or when the offset lies past
		// the data. Columns used here: [0] date.
		if (holder == null) {
			return;
		}
		StockVo stockVo = holder.getDataModel();
		if (stockVo == null) {
			return;
		}
		int[][] kData = stockVo.getKData();
		int kDataLen = holder.getKLineSize();
		// 获得当前分时第一根显示的下标
		int first = stockVo.getKLineOffset();
		if (kData == null || first >= kData.length) {
			return;
		}
		// Baselines sit on the bottom padding. The gap between labels is half the plot width
		// without the right label margin. Example: width 400, paddings 0, rightDistance 60 gives a
		// gap of 170, so labels go at x 0 (left-aligned), 170 (centred) and 340 (right-aligned).
		int clientHeight = getHeight() - getPaddingBottom();
		// 文本显示的间距
		int padding = (getWidth() - getPaddingRight() - rightDistance - getPaddingLeft()) / 2;
		// 第一个点位置
		int left = getPaddingLeft();
		String text = DateUtils2.formatDate(kData[first][0]);
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Starting from maxTextSize, the size drops one pixel at a time until the first date is
		// narrower than the gap, or the size reaches zero. The other two labels are drawn at the
		// size found here.
		int tempSize = maxTextSize;
		// Stroke width and typeface are restored at the end. Text size, style, colour and
		// alignment stay changed for later steps.
		float oldStroke = paint.getStrokeWidth();
		Typeface oldTypeface = paint.getTypeface();
		TypefaceManager.getInstance().applyBoldTypeface(paint);
		paint.setTextSize(tempSize);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0);
		paint.setColor(axisTextColor);
		while (paint.measureText(text) >= padding) {
			// 绘制的数据长度超过一半的宽度，改变字体大小
			if (--tempSize <= 0) {
				break;
			}
			paint.setTextSize(tempSize);
		}
		paint.setTextAlign(Align.LEFT);

		int offset = 0;
		for (int i = 0; i <= 2; i++) {
			int index = first;
			if (i == 0) {
				paint.setTextAlign(Align.LEFT);
			} else if (i == 2) {
				// The right label shows the last candle of the window.
				index = first + kDataLen - 1;
				paint.setTextAlign(Align.RIGHT);
			} else if (i == 1) {
				// The middle index rounds half up for odd counts. Size 5 gives (1+5)/2 = 3; size 6
				// gives (0+6)/2 = 3.
				index = first + ((kDataLen & 1) + kDataLen) / 2;
				paint.setTextAlign(Align.CENTER);
			}
			// Stops at the first index past the data, so a window that is not full may lose its
			// middle and right labels.
			if (index >= kData.length) {
				break;
			}
			offset = padding * i;
		    canvas.drawText(DateUtils2.formatDate(kData[index][0]), left + offset, clientHeight - paint.descent(),paint);
		}
		paint.setStrokeWidth(oldStroke);
		paint.setTypeface(oldTypeface);
	}

	/**
	 * 绘制背景线
	 * 
	 * @param canvas
	 */
	@Override
	protected void drawContent2(Canvas canvas) {
		// Draws the frame and the dotted grid below the averageViewHeight strip that holds the MA
		// legend, then the date labels, all inside one save/restore.
		int clientWidth = getWidth();
		int clientHeight = getHeight();
		int tp = getPaddingTop();
		int lf = getPaddingLeft();
		int rt = getPaddingRight();
		int bt = getPaddingBottom();
		int columnCount = 4;

		canvas.save();

		paint.setColor(bgLineColor);
		paint.setStyle(Style.STROKE);
		float oldW = paint.getStrokeWidth();
		paint.setStrokeWidth(getResources().getDimensionPixelOffset(
				R.dimen.stock_chart_line_width));
		// The top border is pushed down by averageViewHeight so the grid starts below the legend
		// strip.
		int top = (int) (tp - paint.getStrokeWidth() + averageViewHeight);
		int bottom = clientHeight - bt;
		int right = clientWidth - rt;
		canvas.drawLine(lf + 1, top, lf + 1, bottom - 1, paint);
		canvas.drawLine(right - 1, top, right - 1, bottom - 1, paint);
		// Only the top border changes colour with the theme. The side borders and the grid use
		// bgLineColor.
		if (theme == LookFace.WHITE) {
			paint.setColor(ResourcesCompat.getColor(getResources(), R.color.white_style_gray6, null));
		} else {
			paint.setColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
		}
		canvas.drawLine(lf + 1, top, right - 1, top, paint);
		paint.setColor(bgLineColor);
		paint.setStrokeWidth(getResources()
				.getDimensionPixelSize(R.dimen.dip1));
		// The plot height, less chartGap, is split into four bands, with a dashed line at each of
		// the three inner bounds. Example: height 300, averageViewHeight 30, chartGap 10, paddings
		// 0 gives rows 75 and lines at y 105, 180 and 255.
		int rows = (clientHeight - averageViewHeight - chartGap - tp - bt) / 4;

		// The dash effect is created once and reused. It is cleared after the grid so later
		// strokes are solid.
		if (dashEffect == null) {
			dashEffect = new DashPathEffect(new float[] { 2, 4 }, 0);
		}
		paint.setPathEffect(dashEffect);
		// 横向
		for (int i = 1; i <= 3; i++) {
			top = averageViewHeight + tp + rows * i;
			canvas.drawLine(lf + 6, top, right - rightDistance, top, paint);
		}
		// 纵向
		columnCount = (right - rightDistance - lf) / columnCount;
		// columnCount now holds a column width: the plot width without rightDistance, divided by
		// four. The fourth vertical line falls on the edge of the label margin.
		for (int i = 1; i <= 4; i++) {
			int left = lf + columnCount * i;
			top = averageViewHeight + tp;
			canvas.drawLine(left, top, left, bottom, paint);
		}
		paint.setStrokeWidth(oldW);
		paint.setPathEffect(null);

		drawDateLabels(canvas);

		canvas.restore();
	}

	/**
	 * 初始化画笔
	 */
	@Override
	protected void initPaint() {
		// Resolves text sizes and line widths into pixels and reloads theme colours from
		// AppConfig. setTheme calls this again.
		super.initPaint();
		applyTheme(AppConfig.getInstance().getLookFace());
		Resources res = getResources();
		chartGap = res.getDimensionPixelSize(R.dimen.dip5);
		textSize = baseFontWidth = res
				.getDimensionPixelSize(R.dimen.subMenuFontWidth);
		maxTextSize = res.getDimensionPixelSize(R.dimen.font10);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		DisplayMetrics dm = res.getDisplayMetrics();
		// labelPadding serves both as the gap between MA legend entries and as the base size in
		// adjustTextSize.
		labelPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
		lineWidthThin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		lineWidthBase = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		lineWidthMedium = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.2f, dm);
		lineWidthThick = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.4f, dm);
		lineWidthThicker = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.6f, dm);
	}

	/**
	 * In NORMAL mode with a holder, scrollability comes from holder.isIndexVisible with the
	 * direction sign flipped. In any other mode the default View answer is used.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (holder == null || holder.getDisplayModel() != KChartContainer.KChartMoveMode.NORMAL) {
			return super.canScrollHorizontally(direction);
		}
		return holder.isIndexVisible(-direction);
	}

	/**
	 * 计算上下限
	 */
	public void updateRange() {
		// 获得上下限
		maxValue = Integer.MIN_VALUE;
		// The bounds start at the int extremes so the first visible candle replaces both. With no
		// model or no data they stay there and the view just redraws.
		minValue = Integer.MAX_VALUE;
		// Requires setHolder first, since holder is not null-checked here.
		dataModel = holder.getDataModel();
		if (dataModel == null) {
			invalidate();
			return;
		}
		int kLineSize = holder.getKLineSize();
		// 当前分时第一根显示的下标
		int first = dataModel.getKLineOffset();
		int[][] kData = dataModel.getKData();
		if (kData == null) {
			invalidate();
			return;
		}
		// 当前分时最后一根显示的下标
		int last = Math.min(kLineSize + first, kData.length);
		long[][] avgArray = holder.getAvgPrice();
		boolean avaialable = avgArray != null;
		// The window runs from the offset for getKLineSize candles and is clamped to the data
		// length. Columns: [1] open, [2] high, [3] low, [4] close.
		for (int i = first; i < last; i++) {
			if (kData[i][2] > maxValue) {
				// 最高
				maxValue = kData[i][2];
			}
			if (kData[i][3] < minValue) {
				// 最低
				minValue = kData[i][3];
			}
			// A zero high is replaced by the close in the shared array, but only after it has been
			// compared. The range still sees zero, while later draws see the close.
			if (kData[i][2] == 0) {
				// 如果最高值为0,取收盘值
				kData[i][2] = kData[i][4];
			}
			// Average values are kept at ten times the candle scale, so they are divided by 10
			// before comparing. Zero averages are ignored for the minimum so missing values do not
			// pull the floor to zero. Every row is read with the column count of row 0.
			if (avaialable && i < avgArray.length) {
				// 取均价线最大最小值
				for (int j = 0; j < avgArray[0].length; j++) {
					// 取最大值
					if (maxValue < (avgArray[i][j] / 10)) {
						maxValue = avgArray[i][j] / 10;
					}
					// 取最小值
					if (minValue > (avgArray[i][j] / 10)) {
						if (avgArray[i][j] != 0) {
							minValue = avgArray[i][j] / 10;
						}
					}
				}
			}
		}
		// 处理最大最小值相等的情况，避免出现除数为零的情况
		if((maxValue - minValue) < 4) {
			// Forces a spread of at least 4 so valueToY never divides by zero. Example: max = min
			// = 1000 gives min 996.
			minValue = maxValue - 4;
		}
		// Publishes the range to the data model, narrowed to int.
		dataModel.setKChartStockDrawMaxMin((int)maxValue, (int)minValue);
		// Shrinks the axis text one pixel at a time until the raw max value fits in rightDistance
		// minus half a candle, stopping just below two thirds of the base. With base 30, the
		// smallest size is 19.
		textSize = baseFontWidth;
		int value = (int) (rightDistance - holder.getKLineWidth() / 2);
		while (DrawUtils.getTextWidthWithFont(String.valueOf(maxValue),
				textSize, true) > value) {
			if (--textSize < baseFontWidth * 2 / 3) {
				break;
			}		
		}
		invalidate();
	}

	/**
	 * 更新屏幕中心位置指标
	 */
	public void updateScreenIndex() {
		// Reapplies the last touch position so the selection follows the candle under the finger
		// after a scroll or zoom.
		setScreenIndexFromX(touchX);
	}

	public long getMaxValue() {
		return maxValue;
	}

	public long getMinValue() {
		return minValue;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Needs a holder. Everything below reads the freshly taken model.
		dataModel = holder.getDataModel();
		if (dataModel == null) {
			canvas.restore();
			return;
		}
		int[][] kData = dataModel.getKData();
		if (kData == null || kData.length <= 0) {
			canvas.restore();
			return;
		}
		// 获得左右两侧间距离部分大小
		int clientWidth = getWidth();
		int clientHeight = getHeight();
		int tp = getPaddingTop();
		int lf = getPaddingLeft();
		int rt = getPaddingRight();
		int bt = getPaddingBottom();
		// Clips to the padded area, with one base line width of slack above and below so strokes
		// on the edges are not cut.
		canvas.clipRect(lf, tp - lineWidthBase, clientWidth
				- rt, clientHeight - bt + lineWidthBase);
		// These right and bottom values are margins, not coordinates. The bottom margin is the
		// larger of chartGap and the date text size, leaving room for date labels. Averages are
		// drawn after candles so they sit on top.
		int top = getPaddingTop() + averageViewHeight;
		int right = getPaddingRight() + rightDistance;
		int bottom = getPaddingBottom() + Math.max(chartGap, maxTextSize);
		// 绘制K线
		drawKLine(lf, top, right, bottom, canvas);
		// 绘制均线
		drawAverageLines(lf, top, right, bottom, canvas);
		// 绘制纵坐标
		drawYAxisLabels(top, bottom, canvas);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only a change to a new, non-zero width makes the holder call updateKLineView.
		// Height-only changes are ignored.
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || w == oldw) {
			return;
		}
		if (null != holder) {
			holder.updateKLineView();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// X is recorded before the mode check so updateScreenIndex can reuse it in NORMAL mode
		// too.
		touchX = (int) event.getX();
		// In NORMAL mode, or with no holder, the default handling applies. In every other mode all
		// events are consumed.
		if (holder == null || holder.getDisplayModel() == KChartContainer.KChartMoveMode.NORMAL) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Stops the parent from intercepting, so a drag moves the selection instead of
			// scrolling the parent.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (holder != null) {
				// 手指按住弹出界面，取消隐藏的定时任务
				holder.cancelHideMoveView();
			}
			setScreenIndexFromX(touchX);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (holder != null) {
				// 手指抬起，延迟隐藏弹出界面
				holder.delayHideMoveView();
			}
			setScreenIndexFromX(touchX);
			break;
		default:
			setScreenIndexFromX(touchX);
			break;
		}
		return true;
	}

	/**
	 * 把X坐标分割成一个一个的K线格子，并设置对应的屏幕下标
	 * 
	 * @param x 触摸点X坐标
	 */
	private void setScreenIndexFromX(int x) {
		int screenIndex;
		// Truncates the offset from the left padding into a candle slot. Example: x 95, padding 5,
		// width 10 gives slot 9. Negative slots become 0, and indexes past the last candle are
		// passed on as they are; drawMaLegend clamps the index it derives.
		screenIndex = (int) ((x - getPaddingLeft()) / holder.getKLineWidth());
		if (screenIndex < 0) {
			screenIndex = 0;
		}
		holder.setScreenIndex(screenIndex);
	}

	/**
	 * Height of the legend strip above the plot, used by both the grid and the candle area.
	 */
	public void setAverageViewHeight(int averageViewHeight) {
		this.averageViewHeight = averageViewHeight;
	}

	public void setHolder(KChartContainer holder) {
		this.holder = holder;
	}

	/**
	 * Right margin kept free of candles for the Y-axis labels.
	 */
	public void setRightDistance(int rightDistance) {
		this.rightDistance = rightDistance;
	}

	/**
	 * 调整显示文字大小
	 * 
	 * @param kLineWidth k线宽度
	 * 
	 * @param defaultWidth 默认k线宽度
	 */
	private void adjustTextSize(float kLineWidth, int defaultWidth) {
		// Maps the candle width, relative to the default width, to a text size in bands. With
		// default 10: width ≤7 gives the base size, exactly 10 gives +4, 8 to 14 otherwise gives
		// +8, up to 22 gives +14, and above that +16. Example: width 8 is not ≤7 and not 10, so it
		// gets +8.
		int padding = (int) labelPadding;
		if (kLineWidth <= defaultWidth - 3) {
			paint.setTextSize(padding);
		} else if (kLineWidth == defaultWidth) {
			paint.setTextSize(padding + 4);
		} else if (kLineWidth <= defaultWidth + 4) {
			paint.setTextSize(padding + 8);
		} else if (kLineWidth <= defaultWidth + 12) {
			paint.setTextSize(padding + 14);
		} else {
			paint.setTextSize(padding + 16);
		}
	}

	/**
	 * 根据主题设置颜色
	 * 
	 * @param t
	 */
	private void applyTheme(LookFace t) {
		// Any theme other than WHITE gets the second palette. highlightColor is used for the
		// high/low labels, the other two for ex-rights markers.
		theme = t;
		if (theme == LookFace.WHITE) {
			highlightColor = 0xffff8800;
			downColor = 0xff9aa4ad;
			upColor = 0xff9aa4ad;
			axisTextColor = ResourcesCompat.getColor(getResources(), R.color.white_style_text_black2, null);
		} else {
			highlightColor = 0xfff9c201;
			downColor = 0xffff00ff;
			upColor = 0xff777777;
			axisTextColor = ResourcesCompat.getColor(getResources(), R.color.black_style_text_gray3, null);
		}
	}

	/**
	 * 均线周期是否与前面的重复
	 */
	private boolean isDuplicateValue(int[] amArray, int i) {
		// Linear scan of earlier periods. For example [5, 10, 5] at i = 2 returns true, so
		// drawAverageLines draws each distinct period once.
		if (i <= 0) {
			return false;
		}
		for (int j = 0; j < i; j++) {
			if (amArray[j] == amArray[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 画坐标点的值
	 * 
	 * @param canvas
	 */
	private void drawYAxisLabels(int mm, int nn, Canvas canvas) {
		// mm and nn are the top and bottom margins from onDraw. Five right-aligned labels run at
		// getWidth() - 1, and y - ascent turns each top edge into a baseline.
		canvas.save();
		paint.setTextAlign(Align.RIGHT);
		Typeface oldFace = paint.getTypeface();
		TypefaceManager.getInstance().applyBoldTypeface(paint);
		paint.setColor(axisTextColor);
		paint.setTextSize(textSize);
		paint.setStyle(Style.FILL);
		float dy = paint.getFontMetrics().ascent;
		int tSize = textSize;
		String value = "";
		int height = ((getHeight() - 2 - mm - nn) / 4);
		int y = 0;
		for (int i = 0; i < 5; i++) {
			// Steps from max down to min in quarters, with long arithmetic before the division.
			// Max 1000 and min 600 give 1000, 900, 800, 700, 600.
			value = NumberFormatter.formatPrice((int)(maxValue - ((maxValue - minValue) * i / 4)), dataModel.getmDecimalLen());
			// The top label sits at the plot top, the bottom label is raised by the text size to
			// stay above the bottom margin, and the middle labels are centred on the grid bands.
			if (i == 0) {
				y = mm + 1;
			} else if (i == 4) {
				y = getHeight() - nn - tSize - 1;
			} else {
				y = height * i + mm - tSize / 2;
			}
			canvas.drawText(value, getWidth() - 1, y - dy, paint);
		}
		paint.setTypeface(oldFace);
		canvas.restore();
	}

	/**
	 * 画MA指标的NDay值
	 * 
	 * @param canvas
	 */
	private void drawMaLegend(Canvas canvas) {
		// No legend without a holder, averages or model.
		if (holder == null) {
			return;
		}
		paint.setTextAlign(Align.LEFT);
		long[][] avgArray = holder.getAvgPrice();
		int[] maColors = holder.getPriceColors();
		int[] mdays = holder.getMaParams();
		dataModel = holder.getDataModel();
		if (avgArray == null || avgArray.length == 0 || dataModel == null) {
			return;
		}
		// 数据索引
		int index = avgArray.length - 1;
		// The index defaults to the last row. With a selection (screen index not -1) it becomes
		// offset plus screen index, then is clamped into the average rows. Example: offset 100 and
		// screen 7 give 107.
		if (holder.getScreenIndex() != -1) {
			index = holder.getScreenIndex() + dataModel.getKLineOffset();
		}
		if (index > avgArray.length - 1) {
			index = avgArray.length - 1;
		} else if (index < 0) {
			index = 0;
		}
		// 把均价线显示成图例放在最上面
		int tempSize = textSize;
		long[] root = avgArray[index];
		Typeface oldTypeface = paint.getTypeface();
		int screenWidth = getWidth();
		int column = mdays.length;
		long max = root[0];

		paint.getTextBounds("MA", 0, 2, textBounds);
		int maWidth = textBounds.width();
		
		StringBuilder strLabel = new StringBuilder();
		int maxDay = 1;
		// 找出最大值
		for (int i = 0; i < root.length; i++) {
			// Builds a worst-case label from the largest value and largest period. This reads
			// mdays[i] for each column of the row, so mdays must be at least as long as every
			// average row.
			if (max < root[i]) {
				max = root[i];
			}
			if (maxDay < mdays[i]) {
				maxDay = mdays[i];
			}
		}
		strLabel.append(maxDay).append(":").append(NumberFormatter.formatPrice((int)QuoteFormatter.roundByTenth(max), dataModel.getmDecimalLen()));
		// Whether the legend values are bold is decided once here from "MA" and then applied by
		// setupTypeface.
		updateBoldState("MA");
		setupTypeface();
		paint.setFakeBoldText(false);
		paint.setTextSize(tempSize);
		paint.getTextBounds(strLabel.toString(), 0, strLabel.length(), textBounds);
		int singleWidth = textBounds.width();
		int cellWidth = (int) labelPadding;
		// Shrinks the size by 2 until column worst-case labels plus gaps fit in the width without
		// "MA". Every entry is then drawn at that one size.
		while ((singleWidth + cellWidth) * column >= screenWidth - maWidth) {
			tempSize -= 2;
			if (tempSize < 0) {
				break;
			}
			paint.setTextSize(tempSize);
			paint.getTextBounds(strLabel.toString(), 0, strLabel.length(), textBounds);
			singleWidth = textBounds.width();
		}
		int color = 0;
		paint.setTextAlign(Align.LEFT);
		color = maColors[0];
		paint.setColor(color);
		// "MA" uses the first period's colour. Each entry then advances x by its measured width
		// plus labelPadding.
		int x = getPaddingLeft() + 1;
		int y = getPaddingTop() + 1;
		paint.setTypeface(oldTypeface);
		canvas.drawText("MA", x, y - paint.getFontMetrics().ascent, paint);
		x = x + maWidth + cellWidth;
		setupTypeface();
		for (int i = 0; i < column; i++) {
			String text = buildMaText(root, mdays, index, i);
			color = maColors[i];
			paint.setColor(color);
			canvas.drawText(text, x, y - paint.getFontMetrics().ascent, paint);
			paint.getTextBounds(text, 0, text.length(), textBounds);
			x = x + textBounds.width() + cellWidth;
		}
		paint.setTypeface(oldTypeface);
	}

	/**
	 * 绘制均线
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param canvas
	 */
	private void drawAverageLines(int left, int top, int right, int bottom,
			Canvas canvas) {
		dataModel = holder.getDataModel();
		int kLineSize = holder.getKLineSize();
		int first = dataModel.getKLineOffset();
		float kLineWidth = holder.getKLineWidth();
		int[][] kData = dataModel.getKData();
		int[] mdays = holder.getMaParams();
		long[][] avgArray = holder.getAvgPrice();
		int[] maColors = holder.getPriceColors();
		long value;
		int py = 0, endy = 0;
		float endx = 0;
		// Height of the plot between the top and bottom margins, the same as drawKLine uses.
		int height = getHeight() - top - bottom;
		// Without average data only the legend is attempted, and it returns early as well.
		if (avgArray == null) {
			drawMaLegend(canvas);
			return;
		}
		canvas.save();
		canvas.clipRect(left, top - lineWidthBase, getWidth() - right, getHeight() - bottom
				+ lineWidthBase);
		paint.setStrokeWidth(lineWidthBase);
		paint.setStyle(Style.FILL);
		boolean isDetail = holder.isDetailShown();
		// In detail mode every line is skipped and only the legend is drawn. Periods longer than
		// the data, and repeated periods, are skipped too.
		for (int i = 0; i < mdays.length; i++) {
			if (isDetail || (kData.length < mdays[i])) {
				continue;
			}
			if (isDuplicateValue(mdays, i)) {
				continue;
			}
			paint.setColor(maColors[i]);
			// 画均线图开始点
			int j = Math.max(first, mdays[i] - 1);
			// An N-period average starts at candle N-1, so drawing begins at max(offset, N-1);
			// offset 0 and period 5 start at 4. break rather than continue means the later periods
			// are dropped as well.
			if (j >= avgArray.length) {
				break;
			}
			float startx = (j - first) * kLineWidth + kLineWidth / 2.0f + left;
			// Averages are at ten times scale, so the minimum and the range are scaled by 10 as
			// well. Min 1000, max 1100 and average 10500 give 500 of 1000, which is mid-height.
			value = avgArray[j][i] - minValue * 10;
			py = valueToY(value, (maxValue - minValue) * 10, top, height);
			int max = Math.min(kLineSize + first, kData.length);
			// Points sit at candle centres. The first pass draws a zero-length segment at the
			// start point, and each later pass joins it to the previous point.
			for (endx = (j - first) * kLineWidth + kLineWidth / 2.0f + left; j < max; j++) {
				if (j >= avgArray.length) {
					break;
				}
				endx = (j - first) * kLineWidth + kLineWidth / 2.0f + left;
				value = avgArray[j][i] - minValue * 10;
				endy = valueToY(value, (maxValue - minValue) * 10, top, height);
				canvas.drawLine(startx, py, endx, endy, paint);
				py = endy;
				startx = endx;
			}
		}
		canvas.restore();
		// 绘制均线图例
		drawMaLegend(canvas);
	}

	/**
	 * 绘制K线（或详情模式下的收盘价折线）及最低、最高价标注
	 */
	private void drawKLine(int left, int top, int right, int bottom,
			Canvas canvas) {
		Functions.log("KChartLineView", "paintKline");
		canvas.save();
		int height;
		// The plot width is measured without the left and right margins, while candle x values
		// include the left margin.
		height = getHeight() - top - bottom;
		// 绘图区域的宽度
		float width = getWidth() - left - right;
		float widthTemp = 0;
		// k线的根数
		int kLineSize = holder.getKLineSize();
		// 根据偏移量取第一个k的下标
		int first = dataModel.getKLineOffset();
		dataModel.getBsTag();
		int[][] mKData = dataModel.getKData();
		int lastIndex = 0;
		float kLineWidth = holder.getKLineWidth();
		int[] exRightsId = dataModel.getExRightsId();
		int exRights = StockVo.getExRights();
		float separatorWidth = lineWidthBase;
		// The body is the slot minus a separator, but never narrower than the separator. dx is
		// half the body, the wick offset.
		widthTemp = kLineWidth - separatorWidth;
		// 柱体宽度不小于分隔线宽
		if (widthTemp < separatorWidth) {
			widthTemp = separatorWidth;
		}
		float dx = 0;
		dx = widthTemp / 2;
		int defaultKLineWidth = holder.getDefaultKLineWidth();
		canvas.clipRect(left, top-lineWidthBase, getWidth() - right, getHeight() - bottom
				+ lineWidthBase);
		lastIndex = Math.min(kLineSize + first, mKData.length);
		// Row 0 holds the lowest candle and row 1 the highest, each as [price, x, y]. A price of 0
		// means not yet set.
		for (int[] row : highLowPoints) {
			Arrays.fill(row, 0);
		}
		adjustTextSize(kLineWidth, defaultKLineWidth);
		paint.setTextAlign(Align.CENTER);
		boolean isDetail = holder.isDetailShown();
		// Detail mode traces closes at each slot's left edge instead of drawing candles.
		if (isDetail) {
			avgPath.reset();
		}
		float startx;
		for (int i = first; i < lastIndex; i++) {
			int start = mKData[i][1];
			boolean rise = false;
			int color = 0;
			int[] datas;
			datas = mKData[i];
			startx = (i - first) * kLineWidth + left;
			// A candle rises when open < close. When open == close and a previous candle exists,
			// it rises if the close is at least the previous close.
			if (start < datas[4]) {
				// 开盘小于收盘时为涨，使用涨的颜色
		    	rise = true;
			} else {
				rise = false;
			}
			// 开盘等于收盘时，与前一天的收盘比较判断涨跌
		    if (i > 0) { 
		  	    if (mKData[i][1] == mKData[i][4]) {
		  		    if ((mKData[i][1] == mKData[i][4])
		  				&& (mKData[i][4] >= mKData[i - 1][4])) {
		  			    rise = true;
		  		    } else {
		  			    rise = false;
		  		        }
		            }
             }
			color = rise ? holder.getUpColor() : holder.getDownColor();
			paint.setColor(color);
			float xx = 0;
			int[] ys = new int[4];
			// ys[0..3] are the Y values of open, high, low and close. A higher price gives a
			// smaller Y.
			for (int j = 0; j < ys.length; j++) {
				long value = mKData[i][j + 1] - minValue;
				ys[j] = valueToY(value, (maxValue - minValue), top, height);
			}
			// Ties use >= and <=, so the rightmost candle with the extreme price gets the label.
			if (highLowPoints[0][0] == 0
					|| highLowPoints[0][0] >= mKData[i][3]) {
				// 最低价
				highLowPoints[0][0] = mKData[i][3];
				highLowPoints[0][1] = (int) (startx + dx);
				highLowPoints[0][2] = ys[2];
			}
			if (highLowPoints[1][0] == 0
					|| highLowPoints[1][0] <= mKData[i][2]) {
				// 最高价
				highLowPoints[1][0] = mKData[i][2];
				highLowPoints[1][1] = (int) (startx + dx);
				highLowPoints[1][2] = ys[1];
			}
			// moveTo and then lineTo on the same point leaves a zero-length start, so the path
			// begins at the first close.
			if (isDetail) {
				if (i == first) {
					avgPath.moveTo(startx, ys[3]);
				}
				avgPath.lineTo(startx, ys[3]);
			}
			// Candles with a zero open get no wick. The wick is drawn open-to-low and
			// high-to-close, and the body covers the overlap.
			if (mKData[i][1] != 0 && !isDetail) {
				float strokeWidth = lineWidthFor(kLineWidth, defaultKLineWidth);
				paint.setStrokeWidth(strokeWidth);
				// 刻画最高最低价格滑线
				xx = startx + dx;
				canvas.drawLine(xx, ys[0], xx, ys[2], paint);
				canvas.drawLine(xx, ys[1], xx, ys[3], paint);
				paint.setStrokeWidth(lineWidthBase);
			}
			// 开盘收盘价格
			if (rise && !isDetail) {
				//涨
				int minLen = ys[0] - ys[3];
				// A rising body spans from close Y to open Y, at least 1 px tall. It is hollow
				// with 1 px insets when wider than the separator, and filled otherwise. A falling
				// body is filled from open Y to close Y + 1.
				if (minLen == 0) {
					minLen = 1;
				}
				paint.setColor(color);
				float insetLeft = 0;
				float insetRight = 0;
				// 判断是否实心
				if (widthTemp <= separatorWidth) {
					paint.setStyle(Style.FILL);
				} else {
					if (widthTemp - 1 > 0) {
						insetLeft = 1;
						insetRight = 1;
					} else {
						insetLeft = 0;
						insetRight = 0;
					}
					paint.setStyle(Style.STROKE);
				}
				canvas.drawRect(startx + insetLeft, ys[3], startx + widthTemp - insetRight,
						ys[3] + minLen, paint);
				paint.setStyle(Style.FILL);
			} else if (!isDetail) {
				//跌
				paint.setColor(color);
				paint.setStyle(Style.FILL);
				canvas.drawRect(startx, ys[0], startx + widthTemp, ys[3] + 1,
						paint);
			}
			// Marks candles flagged 1 with a small triangle resting on the plot bottom. Size is
			// default width + 5; default 10 gives size 15 and half 7.
			if (exRightsId != null && i < exRightsId.length) {
				paint.setStyle(Style.FILL);
				if (exRightsId[i] == 1) {
					int size = defaultKLineWidth + 5;
					int half = size >> 1;
					float Xx = startx + half;
					int yy = height + 1 + top;
					markPath.reset();
					// The shape depends on the global ex-rights mode: 2 gives an upward triangle,
					// 0 one pointing left, and any other value one pointing right.
					if (exRights == 2) {
						paint.setColor(upColor);
						markPath.moveTo(Xx, yy - size);
						markPath.lineTo(Xx - half, yy);
						markPath.lineTo(Xx + half, yy);
						markPath.lineTo(Xx, yy - size);
						canvas.drawPath(markPath, paint);
					} else if (exRights == 0) {
						paint.setColor(downColor);
						markPath.moveTo(Xx - half, yy - half);
						markPath.lineTo(Xx + half, yy - size);
						markPath.lineTo(Xx + half, yy);
						markPath.lineTo(Xx - half, yy - half);
						canvas.drawPath(markPath, paint);
					} else {
						paint.setColor(downColor);
						markPath.moveTo(Xx + half, yy - half);
						markPath.lineTo(Xx - half, yy - size);
						markPath.lineTo(Xx - half, yy);
						markPath.lineTo(Xx + half, yy - half);
						canvas.drawPath(markPath, paint);
					}
				}
			}
		}
		// The close-price path is stroked in the first average colour, at the width chosen from
		// the candle width.
		if(isDetail) {
			paint.setStyle(Style.STROKE);
			float strokeWidth = lineWidthFor(kLineWidth, defaultKLineWidth);
			paint.setStrokeWidth(strokeWidth);
			int[] maColors = holder.getPriceColors();
			paint.setColor(maColors[0]);
			canvas.drawPath(avgPath, paint);
		}
		paint.setStyle(Style.FILL);
		Typeface oldTypeface = paint.getTypeface();
		TypefaceManager.getInstance().applyBoldTypeface(paint);
		// Length of the leader line from a price point to its label.
		int maySpace = (int) getResources().getDimension(R.dimen.dip15);
		String strLowValue = NumberFormatter.formatPrice(highLowPoints[0][0], dataModel.getmDecimalLen());

		// 绘制最高$最低值
		paint.setTextSize(textSize);
		paint.getTextBounds(strLowValue, 0, strLowValue.length(), textBounds);
		int w = textBounds.width();
		paint.setColor(highlightColor);
		// The label goes to the right of the point when it fits inside the plot width; otherwise
		// it is mirrored to the left.
		if (w + maySpace + highLowPoints[0][1] < width) {
			// The low label's leader rises by half the text size, with the text above the point.
			// The high label's leader drops, with the text below, so both stay inside the plot.
			canvas.drawLine(highLowPoints[0][1], highLowPoints[0][2],
					highLowPoints[0][1] + maySpace, highLowPoints[0][2]
							- textSize / 2.0f, paint);
			paint.setTextAlign(Align.LEFT);
			canvas.drawText(strLowValue, highLowPoints[0][1] + maySpace,
					highLowPoints[0][2] - textSize * 1.5f - paint.getFontMetrics().ascent,
					paint);
		} else {

			canvas.drawLine(highLowPoints[0][1], highLowPoints[0][2],
					highLowPoints[0][1] - maySpace, highLowPoints[0][2]
							- textSize / 2.0f, paint);
			paint.setTextAlign(Align.RIGHT);
			canvas.drawText(strLowValue, highLowPoints[0][1] - maySpace,
					highLowPoints[0][2] - textSize * 1.5f
							- paint.getFontMetrics().ascent, paint);
		}
		String strHighValue = NumberFormatter.formatPrice(highLowPoints[1][0], dataModel.getmDecimalLen());
		paint.getTextBounds(strHighValue, 0, strHighValue.length(), textBounds);
		w = textBounds.width();

		// Same right-or-left placement as for the low label.
		if (w + maySpace + highLowPoints[1][1] < width) {
			canvas.drawLine(highLowPoints[1][1], highLowPoints[1][2],
					highLowPoints[1][1] + maySpace, highLowPoints[1][2]
							+ textSize * 1.5f, paint);
			paint.setTextAlign(Align.LEFT);
			canvas.drawText(strHighValue, maySpace + highLowPoints[1][1],
					highLowPoints[1][2] + 1 + textSize
							- paint.getFontMetrics().ascent, paint);
		} else {
			canvas.drawLine(highLowPoints[1][1], highLowPoints[1][2],
					highLowPoints[1][1] - maySpace, highLowPoints[1][2]
							+ textSize * 1.5f, paint);
			paint.setTextAlign(Align.RIGHT);
			canvas.drawText(strHighValue, highLowPoints[1][1] - maySpace,
					highLowPoints[1][2] + 1 + textSize
							- paint.getFontMetrics().ascent, paint);
		}
		paint.setTypeface(oldTypeface);
		canvas.restore();
	}

	/**
	 * 根据图标大小计算画笔线宽
	 * 
	 * @param kLineWidth
	 * @param defaultWidth
	 * @return
	 */
	private float lineWidthFor(float kLineWidth, int defaultWidth) {
		// With default 10: width ≤7 gives thin, ≤14 base, ≤18 medium, ≤20 thick, and anything
		// wider thicker.
		if (kLineWidth <= defaultWidth - 3) {
			return lineWidthThin;
		} else if (kLineWidth <= defaultWidth + 4) {
			return lineWidthBase;
		} else if (kLineWidth <= defaultWidth + 8) {
			return lineWidthMedium;
		} else if (kLineWidth <= defaultWidth + 10) {
			return lineWidthThick;
		}
		return lineWidthThicker;
	}

	/**
	 * Maps value in [0, max] linearly onto [top + height - 1, top], working in long so value *
	 * (height - 1) does not overflow int. max must be non-zero. Example: value 250, max 1000,
	 * height 401, top 10 gives 400 - 100 + 10 = 310.
	 */
	public static int valueToY(long value, long max, int top, int height) {
		long denominator = height - 1;
		return (int) (denominator - value * denominator / max) + top;
	}

	/**
	 * Reloads colours and dimensions, then redraws.
	 */
	public void setTheme(LookFace theme) {
		applyTheme(theme);
		initPaint();
		invalidate();
	}

	/**
	 * Set by updateBoldState and read by setupTypeface.
	 */
	private boolean noBold = false;
	/**
	 * Both paths are reset before each use: markPath per ex-rights marker, avgPath per detail-mode
	 * draw.
	 */
	private final Path markPath = new Path();
	private final Path avgPath = new Path();
	private final int[][] highLowPoints = new int[2][3];

	private void updateBoldState(String text) {
		noBold = TextUtils2.containsLetter(text);
	}

	private void setupTypeface() {
		if (!noBold) {
			TypefaceManager.getInstance().applyBoldTypeface(paint);
		}
	}

	/**
	 * Shows "--" while fewer candles than the period exist up to index. Period 10 at index 5 gives
	 * "10:--". Otherwise it shows the formatted average for that period.
	 */
	private String buildMaText(long[] root, int[] mdays, int index, int i) {
		StringBuffer sb = new StringBuffer();
		if (index + 1 < mdays[i]) {
			sb.append(mdays[i]).append(":").append("--");
		} else {
			sb.append(mdays[i])
					.append(":")
					.append(NumberFormatter.formatPrice((int)QuoteFormatter.roundByTenth(root[i]), dataModel.getmDecimalLen()));
		}
		return sb.toString();
	}
}
