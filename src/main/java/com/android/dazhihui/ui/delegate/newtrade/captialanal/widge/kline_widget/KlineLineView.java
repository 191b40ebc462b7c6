/*
 * Draws the candlestick pane of a K-line chart: right-hand price labels, candles with callouts for
 * the lowest and highest price, moving-average lines, a shaded date-range selection and trade flag
 * bitmaps. All data, offsets, bar widths and colors come from a KlineView holder set through
 * setHolder. updateValueRange must run before drawing, because every y coordinate is scaled
 * through valueToY against the visible minValue and maxValue it computes. onDraw calls the drawing
 * steps in a fixed order, so the flags end up on top. Touches move the holder's screen index by
 * bar column, and short taps hit-test the flags, toggle their selection in the holder's flag list
 * and report the result through OnBtsChangedListener.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;

import java.util.ArrayList;
import java.util.Iterator;

public class KlineLineView extends KlineStockChartBaseView {
	/**
	 * This height is reserved at the top for the average-line text; candles, MA lines and the
	 * selection all start below it.
	 */
	private int averageViewHeight; // 均线文字部分的高度

	/**
	 * Extra bottom margin added to the bottom padding in onDraw and handleFlagClick, so the lowest
	 * prices do not touch the border.
	 */
	private int bottomOffset;

	/**
	 * Source of all data, widths, colors and selection offsets, and the receiver of screen-index
	 * changes; every drawing and touch path dereferences it, so setHolder must be called before
	 * the view is drawn or touched.
	 */
	private KlineView holder;

	/**
	 * Start at the opposite extremes so that the first visible bar in updateValueRange replaces
	 * both; they hold raw K data prices, not pixels.
	 */
	private long maxValue = Integer.MIN_VALUE;
	private long minValue = Integer.MAX_VALUE;
	private StockVo dataModel;

	/**
	 * Last touch x, kept so refreshScreenIndex can re-apply the same column after the data or the
	 * offset changes.
	 */
	private int touchX; // 触摸点的x坐标

	/**
	 * Width kept free on the right for the price labels; onDraw adds it to the right padding
	 * before drawing candles, MA lines and flags.
	 */
	private int rightDistance;
	private int labelTextSize;
	private int priceLabelColor;
	private int exRightsLowColor;
	private int exRightsHighColor;
	private float thinLineWidth;
	private float candleBodyWidth;
	private float lineWidthMedium;
	private float lineWidthLarge;
	private float lineWidthXLarge;
	private float baseTextSize;

	/**
	 * Reused by each text measurement, so drawing allocates no Rect per frame.
	 */
	private Rect textBounds = new Rect();
	private Path path = new Path();

	/**
	 * Flag bitmaps are loaded lazily and scaled once, 0.4 for unselected and 0.5 for selected;
	 * drawTradeFlags and handleFlagClick share them so both measure the same sizes.
	 */
	private Bitmap bitmapBuyUnselected;
	private Bitmap bitmapBuySelected;
	private Bitmap bitmapSellUnselected;
	private Bitmap bitmapSellSelected;
	private Bitmap bitmapTUnselected;
	private Bitmap bitmapTSelected;
	private Bitmap bitmapQUnselected;
	private Bitmap bitmapQSelected;
	private int[] barColors = new int[] { -409087, -829460 };

	/**
	 * Called after a flag tap with the first and second fields of the first selected flag in the
	 * holder's list, or with two nulls when no flag is left selected.
	 */
	public interface OnBtsChangedListener {
		void onBtsChanged(String tradeDate, String tradeSignalType);
	}

	private OnBtsChangedListener btsChangedListener;

	public KlineLineView(Context context) {
		super(context);
	}

	public KlineLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KlineLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 画选择的行情周期
	private void drawSelection(Canvas canvas) {
		canvas.save();
		int startIndex = holder.getDataModel().getKLineOffset();
		int kLineWidth = holder.getKLineWidth();
		int startSelectOffset = holder.getStartDateOffset();
		int endSelectOffset = holder.getEndDateOffset();
		int paddingLeft = getPaddingLeft();
		// Nothing is drawn when the range ends before the first visible bar or has no end.
		if (endSelectOffset == -1 || endSelectOffset < startIndex) {
			canvas.restore();
			return;
		}
		paint.setColor(0xAAC0C4A8);
		int top = averageViewHeight;
		int bottom = holder.getKLineViewHeight();
		// The end line sits on the right edge of the end bar and is drawn only while that bar is
		// on screen.
		if (endSelectOffset < holder.getKLineSize() + startIndex) {
			float endX = paddingLeft + (endSelectOffset - startIndex)
					* kLineWidth + kLineWidth;
			canvas.drawLine(endX, top, endX, bottom, paint);
		}
		if (startSelectOffset != -1 && startSelectOffset >= startIndex
				&& startSelectOffset <= holder.getKLineSize() + startIndex) {
			float startX = paddingLeft + (startSelectOffset - startIndex)
					* kLineWidth;
			canvas.drawLine(startX, top, startX, bottom, paint);
		}
		paint.setColor(0x55E5E5E5);
		// When the start is unset or scrolled off to the left, the shading starts at the left
		// padding.
		float startX = paddingLeft;
		if (startSelectOffset != -1 && startSelectOffset >= startIndex) {
			startX = (startSelectOffset - startIndex) * kLineWidth
					+ paddingLeft;
		}
		float endX = (endSelectOffset - startIndex) * kLineWidth + paddingLeft
				+ kLineWidth;
		// Clamp so that an end beyond the last visible bar shades only up to the right edge of the
		// visible bars.
		endX = Math.min(endX,
				paddingLeft + holder.getKLineSize() * kLineWidth);
		canvas.drawRect(startX, top, endX, bottom, paint);
		canvas.restore();
	}

	/**
	 * Recomputes the screen index from the last touch x, for example after new data or a new
	 * offset.
	 */
	public void refreshScreenIndex() {
		scrollToX(touchX);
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
		dataModel = holder.getDataModel();
		if (dataModel != null) {

			if (dataModel.getKData() == null || dataModel.getKData().length <= 0) {
				canvas.restore();
				return;
			}
			int width = getWidth();
			int height = getHeight();
			int top = getPaddingTop();
			int left = getPaddingLeft();
			int right = getPaddingRight();
			int bottom = getPaddingBottom();
			// Clip to the padded area first; the price axis then draws in the strip that the
			// enlarged right margin leaves free.
			canvas.clipRect(left, top, width - right, height - bottom);
			int k_top = top + averageViewHeight;
			// From here on, right and bottom are margins rather than padding: the price label
			// strip and the bottom offset are added.
			right = rightDistance + right;
			bottom += bottomOffset;
			drawPriceAxis(k_top, bottom, canvas);
			drawCandles(left, k_top, right, bottom, canvas);
			drawMaLines(left, k_top, right, bottom, canvas);
			drawSelection(canvas);
			// Flags come last so that they cover candles, lines and the selection.
			drawTradeFlags(left, k_top, right, bottom, canvas);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Recorded on every event, whatever the mode, so refreshScreenIndex always has the latest
		// x.
		touchX = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getX();
			upY = event.getY();
			// A press and release within 5 px on both axes counts as a tap and is hit-tested
			// against the flags.
			if (Math.abs(upX - downX) < 5 && Math.abs(upY - downY) < 5) {
				handleFlagClick(upX, upY);
			}
			break;
		}

		// In the normal display mode the base class handles the gesture and the screen index is
		// not moved.
		if (holder.getDisplayModel() == KlineView.DisplayMode.NORMAL) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Stops the parent from stealing the drag so that the crosshair can follow the finger,
			// and cancels any pending hide of the move view.
			getParent().requestDisallowInterceptTouchEvent(true);
			removeCallbacks(hideMoveViewTask);
			break;
		case MotionEvent.ACTION_UP:
			// The move view is hidden 1.5 seconds after the finger lifts, unless a new touch
			// cancels the task first.
			postDelayed(hideMoveViewTask, 1500);
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			removeCallbacks(hideMoveViewTask);
			break;
		case MotionEvent.ACTION_CANCEL:
			postDelayed(hideMoveViewTask, 1500);
			break;
		}
		// Every event in this mode moves the index, and returning true keeps the rest of the
		// gesture here.
		scrollToX(touchX);
		return true;
	}

	/**
	 * Maps an x coordinate to a bar column by integer division. Example: x 125, left padding 5 and
	 * bar width 12 give index 10. The holder stores it and redraws.
	 */
	private void scrollToX(int startX) {
		int kLineWidth = holder.getKLineWidth();
		int screenIndex = (startX - getPaddingLeft()) / kLineWidth;
		holder.setScreenIndex(screenIndex);
		holder.refreshView();
	}

	public void setAverageViewHeight(int averageViewHeight) {
		this.averageViewHeight = averageViewHeight;
	}

	public void setHolder(KlineView holder) {
		this.holder = holder;
	}

	public void setKlineBTSChangedListener(OnBtsChangedListener listener) {
		this.btsChangedListener = listener;
	}

	public void setRightDistance(int rightDistance) {
		this.rightDistance = rightDistance;
	}

	// 画右侧价格刻度
	private void drawPriceAxis(int top, int bottom, Canvas canvas) {
		canvas.save();
		paint.setTextAlign(Align.RIGHT);
		paint.setColor(holder.getKlineRightPartColor());
		paint.setTextSize(labelTextSize);
		paint.setStyle(Style.FILL);
		float ascent = paint.getFontMetrics().ascent;
		// The height of the digits sets aside room for two lines of text before the remaining
		// height is split into four rows.
		paint.getTextBounds("1234567890", 0, 10, textBounds);
		int textHeight = textBounds.height();
		// top here is the candle top, and bottom is the padding plus bottomOffset.
		int rowHeight = (getHeight() - 2 - top - bottom - textHeight * 2) / 4;
		int y = top + 1;
		for (int i = 0; i < 5; i++) {
			int value = (int) (maxValue - (maxValue - minValue) * i / 4);
			if (value < 0) {
				return;
			}
			canvas.drawText(NumberFormatter.format(value, dataModel.getmDecimalLen()),
					getWidth() - 1, y - ascent, paint);
			y += rowHeight;
		}
		canvas.restore();
	}

	/**
	 * Draws one polyline per moving-average period from the holder's precomputed averages, but
	 * only when the index model is not 7 and averages exist. The averages are compared against ten
	 * times the price range and minimum, so they are expected in units ten times those of the K
	 * data.
	 */
	private void drawMaLines(int left, int top, int right, int bottom,
			Canvas canvas) {
		int indexModel = holder.getIndexModel();
		dataModel = holder.getDataModel();
		int kLineSize = holder.getKLineSize();
		int startIndex = dataModel.getKLineOffset();
		int kLineWidth = holder.getKLineWidth();
		int[][] mData = dataModel.getKData();
		int[] ma = holder.getMAs();
		long[][] avps = holder.getAvgPrice();
		int[] colors = holder.getAvgsColors();
		int h = getHeight() - top - bottom;
		if (indexModel != 7) {
			if (avps == null) {
				return;
			}
			// 设置裁剪区域
			canvas.save();
			canvas.clipRect(left, top, getWidth() - right, getHeight()
					- bottom);
			for (int count = 0; count < ma.length; count++) {
				// A period longer than the whole data set is skipped.
				if (mData.length >= ma[count]) {
					paint.setColor(colors[count]);
					int start = startIndex;
					// An average first exists at index period minus one, so the line starts there
					// when that lies after the first visible bar. Example: period 20 and first
					// index 5 start at index 19.
					if (ma[count] - 1 > startIndex) {
						start = ma[count] - 1;
					}
					// Leaves the loop over all periods, not just this one, once the start lies
					// beyond the averages array.
					if (start >= avps.length)
						break;
					int bodyStartBias = kLineWidth / 2;
					long yValueUnit = 10
							* (maxValue - minValue);
					long yMinValue = 10 * minValue;
					// Points sit at the horizontal centre of each bar column. On the first pass
					// the segment runs from the start point to itself.
					float stopX = (start - startIndex) * kLineWidth
							+ bodyStartBias + left;
					int endY = valueToY(avps[start][count]
							- yMinValue, yValueUnit, top, h);
					int stopIndex = startIndex + kLineSize;
					if (stopIndex > mData.length) {
						stopIndex = mData.length;
					}
					for (int i = start; i < stopIndex; i++) {
						float startX = stopX;
						int startY = endY;
						stopX = (i - startIndex) * kLineWidth + bodyStartBias
								+ left;
						endY = valueToY(avps[i][count]
								- yMinValue, yValueUnit, top, h);
						// A segment is drawn only when its end average is positive, so zero
						// entries leave gaps instead of dropping to the bottom.
						if (avps[i][count] > 0) {
							canvas.drawLine(startX, startY, stopX, endY, paint);
						}
					}
				}
			}
			canvas.restore();
		}
	}

	/**
	 * Hides the holder's move view; it is posted 1.5 seconds after a touch ends and removed when a
	 * new touch starts.
	 */
	private Runnable hideMoveViewTask = new Runnable() {
		@Override
		public void run() {
			holder.setMoveViewVisibility(GONE);
		}
	};

	@Override
	protected void initPaint() {
		super.initPaint();
		applyTheme(AppConfig.getInstance().getLookFace());
		Resources res = getResources();
		averageViewHeight = res.getDimensionPixelSize(R.dimen.dip20);
		bottomOffset = res.getDimensionPixelSize(R.dimen.dip5);
		rightDistance = res.getDimensionPixelSize(R.dimen.dip80);
		labelTextSize = res.getDimensionPixelSize(R.dimen.subMenuFontWidth);
		DisplayMetrics displayMetrics = res.getDisplayMetrics();
		baseTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, displayMetrics);
		thinLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
		candleBodyWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
		lineWidthMedium = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.2f, displayMetrics);
		lineWidthLarge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.4f, displayMetrics);
		lineWidthXLarge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.6f, displayMetrics);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int top = getPaddingTop();
		int left = getPaddingLeft();
		int right = getPaddingRight();
		int bottom = getPaddingBottom();
		canvas.save();
		paint.setColor(backgroundColor);
		paint.setStyle(Style.STROKE);
		float lineWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			canvas.drawLine(left, (height - bottom), (width - right),
					(height - bottom), paint);
		} else {
			canvas.drawRect(left, top, width - right, height - bottom, paint);
		}
		// Example: height 400, average band 40, bottomOffset 10 and no padding give rows of 87,
		// with lines at y 127, 214 and 301.
		int rowHeight = (height - averageViewHeight - bottomOffset - top - bottom) / 4;
		for (int i = 1; i <= 3; i++) {
			// 横向的虚线
			int baseY = top + averageViewHeight + rowHeight * i;
			// Each dash is 1 px long, repeating every 6 px, and stops before the price label
			// strip.
			for (int j = left + 6; j < width - right - rightDistance; j += 6) {
				canvas.drawLine(j, baseY, j + 1, baseY, paint);
			}
		}
		// Restores the stroke width that was read before, because the paint is shared with the
		// other drawing steps.
		paint.setStrokeWidth(lineWidth);
		canvas.restore();
	}

	// 画蜡烛线
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void drawCandles(int left, int top, int right, int bottom,
			Canvas canvas) {
		canvas.save();
		int w = getWidth() - left - right;
		int h = getHeight() - top - bottom;
		int kLineSize = holder.getKLineSize();
		int startIndex = dataModel.getKLineOffset();
		dataModel.getBsTag();
		int[][] visibleData = dataModel.getKData();
		int kLineWidth = holder.getKLineWidth();
		int[] exRights = dataModel.getExRightsId();
		int rightMode = StockVo.getExRights();
		// The body fills the column minus one line width whenever that still leaves at least one
		// line width. Example: density 2 and column 10 give a body of 8 and a centre offset of 4.
		float bodyWidth = candleBodyWidth;
		if (kLineWidth - bodyWidth >= bodyWidth)
			bodyWidth = kLineWidth - bodyWidth;

		float bodyStartBias = bodyWidth / 2;
		int size = kLineWidth;
		int defSize = holder.getDefaultKLineWidth();
		// 设置裁剪区域
		canvas.clipRect(left, top, getWidth() - right, getHeight() - bottom);
		// Never read past the data, even when fewer bars remain than the screen holds.
		int stopIndex = startIndex + kLineSize;
		if (stopIndex > visibleData.length) {
			stopIndex = visibleData.length;
		}
		// Row 0 holds the lowest low with its x and y, row 1 the highest high; a zero value means
		// not yet set.
		int[][] temp = new int[2][3]; // 用于存储极限值
		int textSize = (int) baseTextSize;
		// The text size steps up with the zoom, measured against the holder's default bar width.
		if (size <= defSize - 3) {
			paint.setTextSize(textSize);
		} else if (size == defSize) {
			paint.setTextSize(textSize + 4);
		} else if (size <= defSize + 4) {
			paint.setTextSize(textSize + 8);
		} else if (size <= defSize + 12) {
			paint.setTextSize(textSize + 14);
		} else {
			paint.setTextSize(textSize + 18);
		}
		paint.setTextAlign(Align.CENTER);

		for (int i = startIndex; i < stopIndex; i++) {
			int x = (i - startIndex) * size + left;
			boolean up;
			if (visibleData[i][1] < visibleData[i][4]) {
				up = true;
			} else {
				up = false;
			}
			// A bar with open equal to close takes its color from the close of the previous bar:
			// up when the close is at or above it. The first bar stays down.
			if (i > 0 && visibleData[i][1] == visibleData[i][4]) {
				up = visibleData[i][4] >= visibleData[i - 1][4];
			}

			int color = up ? holder.getUpColor() : holder.getDownColor();
			paint.setColor(color);
			int y[] = new int[4]; // y值数组包含值为k线的 开,高,低,关
			for (int j = 0; j < 4; ++j) {
				y[j] = valueToY(visibleData[i][j + 1] - minValue, maxValue - minValue,
						top, h);
			}
			// 开盘价不为0时画上下影线
			if (visibleData[i][1] != 0) {
				float tmpBodyWidth;
				// The wick grows thicker as the bars are zoomed wider than the default width.
				if (size <= defSize - 3) {
					tmpBodyWidth = thinLineWidth;
				} else if (size <= defSize + 4) {
					tmpBodyWidth = this.candleBodyWidth;
				} else if (size <= defSize + 8) {
					tmpBodyWidth = lineWidthMedium;
				} else if (size == defSize + 10) {
					tmpBodyWidth = lineWidthLarge;
				} else {
					tmpBodyWidth = lineWidthXLarge;
				}
				paint.setStrokeWidth(tmpBodyWidth);
				// 画上影线,下影线
				canvas.drawLine(x + bodyStartBias, y[0], x + bodyStartBias,
						y[2], paint);
				canvas.drawLine(x + bodyStartBias, y[1], x + bodyStartBias,
						y[3], paint);
				paint.setStrokeWidth(candleBodyWidth);
			}

			// Ties use >= and <=, so the later, rightmost bar wins. These are recorded before the
			// zero-open skip, so such bars still count.
			if (temp[0][0] == 0 || temp[0][0] >= visibleData[i][3]) {
				temp[0][0] = visibleData[i][3];
				temp[0][1] = (int) (x + bodyStartBias);
				temp[0][2] = y[2];
			}
			if (temp[1][0] == 0 || temp[1][0] <= visibleData[i][2]) {
				temp[1][0] = visibleData[i][2];
				temp[1][1] = (int) (x + bodyStartBias);
				temp[1][2] = y[1];
			}
			if (up) {
				if (visibleData[i][1] != 0) {
					// 画阳线实体
					int a = y[0] - y[3];
					if (a == 0) {
						a = 1;
					}
					paint.setColor(color);
					float offset1 = 0;
					float offset2 = 0;
					// Narrow bodies are filled; wider up bodies are drawn hollow, inset by 1 px on
					// each side.
					if (bodyWidth <= candleBodyWidth) {
						paint.setStyle(Style.FILL);
					} else {
						if (bodyWidth - 1 > 0) {
							offset1 = 1;
							offset2 = 1;
						}
						paint.setStyle(Style.STROKE);
					}
					canvas.drawRect(x + offset1, y[3], x + bodyWidth - offset2,
							y[3] + a, paint);
					paint.setStyle(Style.FILL);
					paint.setTypeface(Typeface.DEFAULT);
				} else {
					// Bars with an open of zero get neither a body nor an ex-rights marker.
					continue;
				}
			} else {
				if (visibleData[i][1] != 0) {
					paint.setColor(color);
					paint.setStyle(Style.FILL);
					// The down body is filled from the open y to 1 px below the close y.
					canvas.drawRect(x, y[0], x + bodyWidth, y[3] + 1, paint);
				} else {
					continue;
				}
			}
			// 画除权信息
			if (exRights != null && i < exRights.length && exRights[i] == 1) {
				// 定义边长为Size的等腰三角形
				int Size = defSize + 5;
				// The marker sits in a box of side defSize + 5 that rests on the bottom of the
				// candle area. Mode 2 draws an upward triangle; mode 0 draws one pointing left,
				// with its vertical edge on the right; any other mode draws one pointing right.
				int x0 = x + (Size >> 1);
				int y0 = top + h + 1;
				path.reset();
				if (rightMode == 2) {
					paint.setColor(exRightsHighColor);
					paint.setStyle(Style.FILL);
					path.moveTo(x0, y0 - Size);
					path.lineTo(x0 - (Size >> 1), y0);
					path.lineTo(x0 + (Size >> 1), y0);
					path.lineTo(x0, y0 - Size);
					canvas.drawPath(path, paint);
				} else if (rightMode == 0) {
					paint.setColor(exRightsLowColor);
					paint.setStyle(Style.FILL);
					path.moveTo(x0 - (Size >> 1), y0 - (Size >> 1));
					path.lineTo(x0 + (Size >> 1), y0 - Size);
					path.lineTo(x0 + (Size >> 1), y0);
					path.lineTo(x0 - (Size >> 1), y0 - (Size >> 1));
					canvas.drawPath(path, paint);
				} else {
					paint.setColor(exRightsLowColor);
					paint.setStyle(Style.FILL);
					path.moveTo(x0 + (Size >> 1), y0 - (Size >> 1));
					path.lineTo(x0 - (Size >> 1), y0 - Size);
					path.lineTo(x0 - (Size >> 1), y0);
					path.lineTo(x0 + (Size >> 1), y0 - (Size >> 1));
					canvas.drawPath(path, paint);
				}
			}

		}
		// 画极限线
		paint.setStyle(Style.FILL);
		int lineLen = (int) getResources().getDimension(R.dimen.dip15);
		// 标注最低价
		String text = NumberFormatter.format(temp[0][0],dataModel.getmDecimalLen());
		paint.setTextSize(labelTextSize);
		paint.getTextBounds(text, 0, text.length(), textBounds);
		int w0 = textBounds.width();
		paint.setColor(priceLabelColor);
		// The low label goes above the lowest point and the high label below the highest point, so
		// both stay inside the price range.
		int yOffset = labelTextSize;
		// The leader line and text go to the right when they fit within the width w; otherwise
		// they mirror to the left with right-aligned text.
		if (w0 + lineLen + temp[0][1] < w) {
			canvas.drawLine(temp[0][1], temp[0][2], temp[0][1] + lineLen, temp[0][2]
					- yOffset / 2, paint);
			paint.setTextAlign(Align.LEFT);
			canvas.drawText(text, temp[0][1] + lineLen, temp[0][2]
					- yOffset - paint.getFontMetrics().ascent, paint);
		} else {
			canvas.drawLine(temp[0][1], temp[0][2], temp[0][1] - lineLen, temp[0][2]
					- yOffset / 2, paint);
			paint.setTextAlign(Align.RIGHT);
			canvas.drawText(text, temp[0][1] - lineLen, temp[0][2]
					- yOffset - paint.getFontMetrics().ascent, paint);
		}
		// 标注最高价
		text = NumberFormatter.format(temp[1][0],dataModel.getmDecimalLen());
		paint.getTextBounds(text, 0, text.length(), textBounds);
		w0 = textBounds.width();
		if (w0 + lineLen + temp[1][1] < w) {
			canvas.drawLine(temp[1][1], temp[1][2], temp[1][1] + lineLen, temp[1][2]
					+ yOffset / 2, paint);
			paint.setTextAlign(Align.LEFT);
			canvas.drawText(text, temp[1][1] + lineLen, temp[1][2] + 1
					- paint.getFontMetrics().ascent, paint);
		} else {
			canvas.drawLine(temp[1][1], temp[1][2], temp[1][1] - lineLen, temp[1][2]
					+ yOffset / 2, paint);
			paint.setTextAlign(Align.RIGHT);
			canvas.drawText(text, temp[1][1] - lineLen, temp[1][2] + 1
					- paint.getFontMetrics().ascent, paint);
		}

		canvas.restore();
	}

	/**
	 * Sets the fixed label and ex-rights colors and the two bar colors; the theme argument is not
	 * read.
	 */
	private void applyTheme(LookFace theme) {
		if (barColors == null) {
			barColors = new int[2];
		}
		priceLabelColor = 0xffff8800;
		exRightsLowColor = 0xff9aa4ad;
		exRightsHighColor = 0xff9aa4ad;
		barColors[0] = 0xffd03fff;
		barColors[1] = 0xff3e6ac5;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.kline_dsignal_d_white);
		BitmapFactory.decodeResource(getResources(),
				R.drawable.kline_dsignal_s_white);
	}

	// 画交易标志
	private void drawTradeFlags(int left, int top, int right, int bottom,
	                            Canvas canvas) {
		canvas.save();
		int h = getHeight() - top - bottom;
		int kLineSize = holder.getKLineSize();
		int startIndex = dataModel.getKLineOffset();
		int[][] visibleData = dataModel.getKData();
		int bodyWidth = holder.getKLineWidth();
		// This value is the body width, the same value that drawCandles calls bodyWidth, so half
		// of it is the centre of the body used to centre each bitmap.
		float bodyStartBias = candleBodyWidth;
		if (bodyWidth - bodyStartBias >= bodyStartBias)
			bodyStartBias = bodyWidth - bodyStartBias;
		canvas.clipRect(left, top, getWidth() - right, getHeight() - bottom);
		int stopIndex = startIndex + kLineSize;
		if (stopIndex > visibleData.length) {
			stopIndex = visibleData.length;
		}
		paint.setTextAlign(Align.CENTER);
		paint.setAlpha(255);
		ArrayList<String[]> wtFlagData;
		// 先画未选中的标志
		for (int i = startIndex; i < stopIndex; i++) {
			int x = (i - startIndex) * bodyWidth + left;
			if (i > 0) {
				int open = visibleData[i][1];
				int close = visibleData[i][4];
			}
			int y[] = new int[4];
			for (int j = 0; j < 4; ++j) {
				y[j] = valueToY(visibleData[i][j + 1] - minValue, maxValue - minValue,
						top, h);
			}
			wtFlagData = holder.getWtFlagData();
			if (wtFlagData != null && wtFlagData.size() > 0) {
				for (String[] flag : wtFlagData) {
					if (flag[0].trim().equals("" + dataModel.getKData()[i][0])) {
						// Flags typed "1" and "3" hang below the bar's low, pushed up so that the
						// bitmap ends above the bottom margin. Flags typed "2" and "0" sit above
						// the high, clamped to the top. Any other type is not drawn.
						if (flag[1].equals("1")) {
							float baseY = y[2];
							if (flag[2].equals("0")) {
								if (bitmapBuyUnselected == null) {
									bitmapBuyUnselected = ((BitmapDrawable) getResources()
											.getDrawable(R.drawable.captial_analysis_kline_buy_unselected))
											.getBitmap();
									bitmapBuyUnselected = scaleBitmap(bitmapBuyUnselected, 0.4f, 0.4f);
								}
								if (baseY > getHeight() - bottom
										- bitmapBuyUnselected.getHeight()) {
									baseY = getHeight() - bottom
											- bitmapBuyUnselected.getHeight();
								}
								canvas.drawBitmap(bitmapBuyUnselected, x
										+ bodyStartBias / 2.0f
										- bitmapBuyUnselected.getWidth() / 2, baseY,
										paint);
							}
						} else if (flag[1].equals("3")) {
							float baseY = y[2];
							if (flag[2].equals("0")) {
								if (bitmapQUnselected == null) {
									bitmapQUnselected = ((BitmapDrawable) getResources()
											.getDrawable(R.drawable.captial_analysis_kline_q_unselected))
											.getBitmap();
									bitmapQUnselected = scaleBitmap(bitmapQUnselected, 0.4f, 0.4f);
								}
								if (baseY > getHeight() - bottom
										- bitmapQUnselected.getHeight()) {
									baseY = getHeight() - bottom
											- bitmapQUnselected.getHeight();
								}
								canvas.drawBitmap(bitmapQUnselected, x
										+ bodyStartBias / 2.0f
										- bitmapQUnselected.getWidth() / 2, baseY,
										paint);
							}
						} else if (flag[1].equals("2")) {
							if (flag[2].equals("0")) {
								if (bitmapSellUnselected == null) {
									bitmapSellUnselected = ((BitmapDrawable) getResources()
											.getDrawable(R.drawable.captial_analysis_kline_sell_unselected))
											.getBitmap();
									bitmapSellUnselected = scaleBitmap(bitmapSellUnselected, 0.4f, 0.4f);
								}
								float baseY = y[1]
										- bitmapSellUnselected.getHeight();
								if (baseY < top) {
									baseY = top;
								}
								canvas.drawBitmap(bitmapSellUnselected,
										x + bodyStartBias / 2.0f
												- bitmapSellUnselected.getWidth() / 2,
										baseY, paint);
							}
						} else {
							if (flag[1].equals("0")) {
								if (flag[2].equals("0")) {
									if (bitmapTUnselected == null) {
										bitmapTUnselected = ((BitmapDrawable) getResources()
												.getDrawable(R.drawable.captial_analysis_kline_t_unselected))
												.getBitmap();
										bitmapTUnselected = scaleBitmap(bitmapTUnselected, 0.4f, 0.4f);
									}
									float baseY = y[1]
											- bitmapTUnselected.getHeight();
									if (baseY < top) {
										baseY = top;
									}
									canvas.drawBitmap(bitmapTUnselected,
											x + bodyStartBias / 2.0f
													- bitmapTUnselected.getWidth() / 2,
											baseY, paint);
								}
							}
						}
					}
				}
			}
		}

		// 再画第一个选中的标志,画完即返回
		for (int i = startIndex; i < stopIndex; i++) {
			int x = (i - startIndex) * bodyWidth + left;
			if (i > 0) {
				int open = visibleData[i][1];
				int close = visibleData[i][4];
			}
			int y[] = new int[4];
			for (int j = 0; j < 4; ++j) {
				y[j] = valueToY(visibleData[i][j + 1] - minValue, maxValue - minValue,
						top, h);
			}
			wtFlagData = holder.getWtFlagData();
			if (wtFlagData != null && wtFlagData.size() > 0) {
				for (String[] flag : wtFlagData) {
					if (flag[0].trim().equals("" + dataModel.getKData()[i][0])) {
						if (flag[1].equals("1")) {
							float baseY = y[2];
							if (flag[2].equals("1")) {
								if (bitmapBuySelected == null) {
									bitmapBuySelected = ((BitmapDrawable) getResources()
											.getDrawable(R.drawable.captial_analysis_kline_buy_selected))
											.getBitmap();
									bitmapBuySelected = scaleBitmap(bitmapBuySelected, 0.5f, 0.5f);
								}
								if (baseY > getHeight() - bottom
										- bitmapBuySelected.getHeight()) {
									baseY = getHeight() - bottom
											- bitmapBuySelected.getHeight();
								}
								canvas.drawBitmap(bitmapBuySelected, x
										+ bodyStartBias / 2.0f
										- bitmapBuySelected.getWidth() / 2, baseY,
										paint);
								return;
							}
						} else if (flag[1].equals("3")) {
							float baseY = y[2];
							if (flag[2].equals("1")) {
								if (bitmapQSelected == null) {
									bitmapQSelected = ((BitmapDrawable) getResources()
											.getDrawable(R.drawable.captial_analysis_kline_q_selected))
											.getBitmap();
									bitmapQSelected = scaleBitmap(bitmapQSelected, 0.5f, 0.5f);
								}
								if (baseY > getHeight() - bottom
										- bitmapQSelected.getHeight()) {
									baseY = getHeight() - bottom
											- bitmapQSelected.getHeight();
								}
								canvas.drawBitmap(bitmapQSelected, x
										+ bodyStartBias / 2.0f
										- bitmapQSelected.getWidth() / 2, baseY,
										paint);
								return;
							}
						} else if (flag[1].equals("2")) {
							if (flag[2].equals("1")) {
								if (bitmapSellSelected == null) {
									bitmapSellSelected = ((BitmapDrawable) getResources()
											.getDrawable(R.drawable.captial_analysis_kline_sell_selected))
											.getBitmap();
									bitmapSellSelected = scaleBitmap(bitmapSellSelected, 0.5f, 0.5f);
								}
								float baseY = y[1]
										- bitmapSellSelected.getHeight();
								if (baseY < top) {
									baseY = top;
								}
								canvas.drawBitmap(bitmapSellSelected,
										x + bodyStartBias / 2.0f
												- bitmapSellSelected.getWidth() / 2,
										baseY, paint);
								return;
							}
						} else {
							if (flag[1].equals("0")) {
								if (flag[2].equals("1")) {
									if (bitmapTSelected == null) {
										bitmapTSelected = ((BitmapDrawable) getResources()
												.getDrawable(R.drawable.captial_analysis_kline_t_selected))
												.getBitmap();
										bitmapTSelected = scaleBitmap(bitmapTSelected, 0.5f, 0.5f);
									}
									float baseY = y[1]
											- bitmapTSelected.getHeight();
									if (baseY < top) {
										baseY = top;
									}
									canvas.drawBitmap(bitmapTSelected,
											x + bodyStartBias / 2.0f
													- bitmapTSelected.getWidth() / 2,
											baseY, paint);
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	private float downX = -1;
	private float downY = -1;
	private float upY = -1;
	private float upX = -1;

	/**
	 * ev is the tap's y. The bars are scanned from right to left, and for the first flag whose box
	 * the tap hits, its selection is toggled in the holder's list and the new state is reported.
	 * It relies on the dataModel and value range cached by the last draw.
	 */
	private void handleFlagClick(float x, float ev) {
		int top = getPaddingTop() + averageViewHeight;
		int left = getPaddingLeft();
		getPaddingRight();
		int bottom = getPaddingBottom() + bottomOffset;
		int h = getHeight() - top - bottom;
		int kLineSize = holder.getKLineSize();
		int startIndex = dataModel.getKLineOffset();
		int[][] visibleData = dataModel.getKData();
		int bodyWidth = holder.getKLineWidth();
		float bodyStartBias = candleBodyWidth;
		if (bodyWidth - bodyStartBias >= bodyStartBias)
			bodyStartBias = bodyWidth - bodyStartBias;
		int stopIndex = startIndex + kLineSize;
		if (stopIndex > visibleData.length) {
			stopIndex = visibleData.length;
		}
		paint.setTextAlign(Align.CENTER);
		ArrayList<String[]> wtFlagData;
		// Right-to-left order lets bars drawn later, which lie on top, win when two hit areas
		// overlap.
		for (int i = stopIndex - 1; i >= startIndex; i--) {
			int x1 = (i - startIndex) * bodyWidth + left;
			int y[] = new int[4];
			for (int j = 0; j < 4; ++j) {
				y[j] = valueToY(visibleData[i][j + 1] - minValue, maxValue - minValue,
						top, h);
			}
			// The horizontal hit area is the column's body plus 10 px on each side.
			if (!(x > x1 - 10 && x <= x1 + bodyStartBias + 10)) {
				continue;
			}
			wtFlagData = holder.getWtFlagData();
			if (wtFlagData != null && wtFlagData.size() > 0) {
				for (int p = 0; p < wtFlagData.size(); p++) {
					String[] flag = wtFlagData.get(p);
					if (flag[0].trim().equals("" + dataModel.getKData()[i][0])) {
						float baseY = 0;
						float baseYMax = 0;
						if (flag[1].equals("1")) {
							baseY = y[2];
							if (flag[2].equals("0")) {
								if (bitmapBuyUnselected == null) {
									bitmapBuyUnselected = ((BitmapDrawable) getResources()
											.getDrawable(R.drawable.captial_analysis_kline_buy_unselected))
											.getBitmap();
									bitmapBuyUnselected = scaleBitmap(bitmapBuyUnselected, 0.4f, 0.4f);
								}
								// Each vertical box repeats the placement used by drawTradeFlags,
								// with the bitmap height multiplied by the app's scale factor.
								if (baseY > getHeight() - bottom
										- bitmapBuyUnselected.getHeight() * AppConfig.getInstance().getScale()) {
									baseY = getHeight() - bottom
											- bitmapBuyUnselected.getHeight() * AppConfig.getInstance().getScale();
								}
								baseYMax = baseY + bitmapBuyUnselected.getHeight() * AppConfig.getInstance().getScale();
							} else {
								if (bitmapBuySelected == null) {
									bitmapBuySelected = ((BitmapDrawable) getResources()
											.getDrawable(R.drawable.captial_analysis_kline_buy_selected))
											.getBitmap();
									bitmapBuySelected = scaleBitmap(bitmapBuySelected, 0.5f, 0.5f);

								}
								if (baseY > getHeight() - bottom
										- bitmapBuySelected.getHeight() * AppConfig.getInstance().getScale()) {
									baseY = getHeight() - bottom
											- bitmapBuySelected.getHeight() * AppConfig.getInstance().getScale();
								}
								baseYMax = baseY + bitmapBuySelected.getHeight() * AppConfig.getInstance().getScale();
							}
						} else if (flag[1].equals("3")) {
							baseY = y[2];
							if (flag[2].equals("0")) {
								if (bitmapQUnselected == null) {
									bitmapQUnselected = ((BitmapDrawable) getResources()
											.getDrawable(R.drawable.captial_analysis_kline_q_unselected))
											.getBitmap();
									bitmapQUnselected = scaleBitmap(bitmapQUnselected, 0.4f, 0.4f);
								}
								if (baseY > getHeight() - bottom
										- bitmapQUnselected.getHeight() * AppConfig.getInstance().getScale()) {
									baseY = getHeight() - bottom
											- bitmapQUnselected.getHeight() * AppConfig.getInstance().getScale();
								}
								baseYMax = baseY + bitmapQUnselected.getHeight() * AppConfig.getInstance().getScale();
							} else {
								if (bitmapQSelected == null) {
									bitmapQSelected = ((BitmapDrawable) getResources()
											.getDrawable(R.drawable.captial_analysis_kline_q_selected))
											.getBitmap();
									bitmapQSelected = scaleBitmap(bitmapQSelected, 0.5f, 0.5f);
								}
								if (baseY > getHeight() - bottom
										- bitmapQSelected.getHeight() * AppConfig.getInstance().getScale()) {
									baseY = getHeight() - bottom
											- bitmapQSelected.getHeight() * AppConfig.getInstance().getScale();
								}
								baseYMax = baseY + bitmapQSelected.getHeight() * AppConfig.getInstance().getScale();
							}
						} else if (flag[1].equals("2")) {
							if (flag[2].equals("0")) {
								if (bitmapSellUnselected == null) {
									bitmapSellUnselected = ((BitmapDrawable) getResources()
											.getDrawable(R.drawable.captial_analysis_kline_sell_unselected))
											.getBitmap();
									bitmapSellUnselected = scaleBitmap(bitmapSellUnselected, 0.4f, 0.4f);
								}
								float baseY2 = y[1]
										- bitmapSellUnselected.getHeight() * AppConfig.getInstance().getScale();
								if (baseY2 < top) {
									baseY2 = top;
								}
								baseY = baseY2;
								baseYMax = baseY2
										+ bitmapSellUnselected.getHeight() * AppConfig.getInstance().getScale();
							} else {
								if (bitmapSellSelected == null) {
									bitmapSellSelected = ((BitmapDrawable) getResources()
											.getDrawable(R.drawable.captial_analysis_kline_sell_selected))
											.getBitmap();
									bitmapSellSelected = scaleBitmap(bitmapSellSelected, 0.5f, 0.5f);
								}
								float baseY2 = y[1]
										- bitmapSellSelected.getHeight() * AppConfig.getInstance().getScale();
								if (baseY2 < top) {
									baseY2 = top;
								}
								baseY = baseY2;
								baseYMax = baseY2
										+ bitmapSellSelected.getHeight() * AppConfig.getInstance().getScale();
							}
						} else {
							if (flag[1].equals("0")) {
								if (flag[2].equals("0")) {
									if (bitmapTUnselected == null) {
										bitmapTUnselected = ((BitmapDrawable) getResources()
												.getDrawable(R.drawable.captial_analysis_kline_t_unselected))
												.getBitmap();
										bitmapTUnselected = scaleBitmap(bitmapTUnselected, 0.4f, 0.4f);
									}
									float baseY2 = y[1]
											- bitmapTUnselected.getHeight() * AppConfig.getInstance().getScale();
									if (baseY2 < top) {
										baseY2 = top;
									}
									baseY = baseY2;
									baseYMax = baseY2
											+ bitmapTUnselected.getHeight() * AppConfig.getInstance().getScale();
								} else {
									if (bitmapTSelected == null) {
										bitmapTSelected = ((BitmapDrawable) getResources()
												.getDrawable(R.drawable.captial_analysis_kline_t_selected))
												.getBitmap();
										bitmapTSelected = scaleBitmap(bitmapTSelected, 0.5f, 0.5f);
									}
									float baseY2 = y[1]
											- bitmapTSelected.getHeight() * AppConfig.getInstance().getScale();
									if (baseY2 < top) {
										baseY2 = top;
									}
									baseY = baseY2;
									baseYMax = baseY2
											+ bitmapTSelected.getHeight() * AppConfig.getInstance().getScale();
								}
							}
						}
						// A 10 px tolerance above and below the box makes small flags easier to
						// hit.
						if (ev <= baseYMax + 10 && ev >= baseY - 10) {
							// Selecting a flag clears the selection of every other flag, so that
							// at most one stays selected; tapping a selected flag only clears it.
							if (flag[2].equals("0")) {
								flag[2] = "1";
								for (int n = 0; n < wtFlagData.size(); n++) {
									if (n != p) {
										wtFlagData.get(n)[2] = "0";
									}
								}
							} else {
								flag[2] = "0";
							}
							if (btsChangedListener != null) {
								Iterator<String[]> iterator = wtFlagData
										.iterator();
								String date = null;
								String type = null;
								// Reports the first selected flag in list order, or nulls when the
								// tap has just cleared the selection.
								while (iterator.hasNext()) {
									String[] sss = iterator.next();
									if (sss[2].equals("1")) {
										date = sss[0];
										type = sss[1];
										break;
									}
								}
								btsChangedListener.onBtsChanged(date, type);
							}
							invalidate();
							return;
						}
					}
				}
			}
		}
	}

	// 计算可见区域内的最高价和最低价
	public void updateValueRange() {
		maxValue = Integer.MIN_VALUE;
		minValue = Integer.MAX_VALUE;
		dataModel = holder.getDataModel();
		if (dataModel == null) {
			return;
		}
		int kLineSize = holder.getKLineSize();
		int startIndex = dataModel.getKLineOffset();
		int[][] visibleData = dataModel.getKData();
		if (visibleData == null) {
			return;
		}
		holder.getIndexModel();
		int stopIndex = startIndex + kLineSize;
		if (stopIndex > visibleData.length) {
			stopIndex = visibleData.length;
		}
		for (int i = startIndex; i < stopIndex; ++i) {
			if (visibleData[i][2] > maxValue) {
				maxValue = visibleData[i][2];
			}
			if (visibleData[i][3] < minValue) {
				minValue = visibleData[i][3];
			}
			// A zero high is replaced by the close only after this bar's comparison, so the fix
			// affects later drawing, not this range.
			if (visibleData[i][2] == 0) {
				visibleData[i][2] = visibleData[i][4];
			}
		}
		// Enforces a span of at least 4 so that valueToY never divides by zero. Example: max and
		// min both 1000 become 1000 and 996.
		if (maxValue - minValue < 4) {
			minValue = maxValue - 4;
		}
		invalidate();
	}

	/**
	 * Maps value as an offset from the minimum, with unit as the full range, so the maximum lands
	 * on padTop and the minimum on padTop + viewHeight - 1. Example: height 101, min 1000, max
	 * 1200 and price 1100 give value 100, unit 200 and y = padTop + 50.
	 */
	private int valueToY(long value, long unit, int padTop, int viewHeight) {
		return (int) ((viewHeight - 1) - ((viewHeight - 1) * value) / unit)
				+ padTop;
	}

	/**
	 * Returns a new bitmap scaled by the given factors with filtering.
	 */
	private Bitmap scaleBitmap(Bitmap source, float horizontal, float vertical){
		Matrix matrix = new Matrix();
		matrix.postScale(horizontal, vertical);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
}
