/*
 * Draws a landscape quote header for one stock. The left block holds the name and code, with an
 * optional arrow bitmap and a square "R" badge. A large price with its change and change ratio
 * follows, then a grid of labelled fields. Each onDraw pulls the data model from the
 * StockChartContainer given to setHolder, rebuilds values and valueColors in updateValues, then
 * paints them in drawContent, so setHolder must run before the first draw. Values come from the
 * cursor's K-line bar when one is shown and valid, otherwise from the live quote; setTheme picks
 * the palette and touches on the left block reach the OnClickCallback.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3303Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.FormatHelper;
import com.android.dazhihui.util.FormatModeManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.Arrays;

public class StockLandTitle extends View {
	/**
	 * Single letter painted inside the filled square badge that drawContent draws next to the code
	 * when hasRong is true.
	 */
	private static final String RONGQUAN_FLAG = "R";
	private LookFace theme;
	private String code = "";
	private String name = "";
	private int nameTextSize;
	private int codeTextSize;
	private int maxNameWidth;
	private int minHeight;
	private int minWidth;
	/**
	 * Chooses the code layout: true draws the code left-aligned followed by the badge, false
	 * centres the code in the left block.
	 */
	private boolean hasRong;
	private int rongBgColor = 0xffd48700;
	private int normalColor = 0xffedf2f6;
	private Rect textBounds;
	private int rongTextSize;
	private Bitmap downBitmap = null;
	private Bitmap upBitmap = null;
	/**
	 * 0 draws no arrow and sizes the left block to the wider of name and code; 1 draws downBitmap
	 * and 2 draws upBitmap after the name; any other nonzero value widens the block for an arrow
	 * but draws none.
	 */
	private int arrowType = 0;

	/**
	 * Copied from onSizeChanged; drawContent uses it for the name and code rows, so it is 0 until
	 * the first size change.
	 */
	private int height;
	private int defaultWidth;
	/**
	 * Recomputed on each draw as the larger of defaultWidth and the left block width; onTouchEvent
	 * reuses it for its hit area, so the touch area follows the last drawn layout.
	 */
	private int labelWidth;
	/**
	 * Label sets: ccLabels replaces normalLabels when the stock's CC tag is 1, and extLabels names
	 * the two extra fields at indexes 10 and 11.
	 */
	private String[] normalLabels;
	private String[] ccLabels;
	private String[] extLabels;
	private int labelTextSize;
	private int valueTextSize;
	private int padding;
	private int gap;
	/**
	 * Shrunk in place by drawContent's fitting loop and never restored, so the price size only
	 * falls between draws.
	 */
	private int titleTextSize;
	private int lastPrice = 0;
	private int prevClose = 0;

	/**
	 * Rebuilt by every updateValues call; values and valueColors are parallel arrays of length 10
	 * or 12, and labels covers indexes from 4 on.
	 */
	private String[] labels;
	private String[] values;
	private int[] valueColors;
	private StockChartContainer chartContainer;
	private int dateColor = 0xfff9c201;
	private int nameColor;
	private StockVo stock;
	/**
	 * Equal vertical gap around the name and code rows, recomputed on each draw.
	 */
	private int rowY = 10;
	/**
	 * One Paint shared by all drawing steps; each step sets its own size, colour and alignment
	 * before use.
	 */
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnClickCallback callback = null;

	public interface OnClickCallback {
		void onClick();
	}

	public StockLandTitle(Context context) {
		this(context, null, 0);
	}

	public StockLandTitle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Loads all sizes from dimension resources, scales both triangle drawables to dip10 by dip5
	 * without filtering, reads the three label arrays and applies the app's current theme, which
	 * overwrites the colour field defaults.
	 */
	public StockLandTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = context.getResources();
		nameTextSize = res.getDimensionPixelSize(R.dimen.tlineName);
		maxNameWidth = res.getDimensionPixelSize(R.dimen.tlineMaxNameWidth);
		codeTextSize = res.getDimensionPixelSize(R.dimen.tlineInc);
		minHeight = res.getDimensionPixelSize(R.dimen.tlineMinHeight);
		minWidth = res.getDimensionPixelSize(R.dimen.tlineMinWidth);
		textBounds = new Rect();
		rongTextSize = res.getDimensionPixelSize(R.dimen.font10);
		Bitmap source = BitmapFactory.decodeResource(res, R.drawable.kchart_advanceanalysis_triangle_down);
		downBitmap = Bitmap.createScaledBitmap(source, getResources().getDimensionPixelOffset(R.dimen.dip10), getResources()
				.getDimensionPixelOffset(R.dimen.dip5), false);
		source = BitmapFactory.decodeResource(res, R.drawable.kchart_advanceanalysis_triangle_up);
		upBitmap = Bitmap.createScaledBitmap(source, getResources().getDimensionPixelOffset(R.dimen.dip10), getResources()
				.getDimensionPixelOffset(R.dimen.dip5), false);

		defaultWidth = getResources().getDimensionPixelOffset(R.dimen.dip60);
		labelWidth = defaultWidth;
		normalLabels = getResources().getStringArray(R.array.klinectrl_label1);
		ccLabels = getResources().getStringArray(R.array.klinectrl_label2);
		extLabels = getResources().getStringArray(R.array.klinectrl_label_kc_ext);
		labelTextSize = getResources().getDimensionPixelSize(R.dimen.font14);
		valueTextSize = getResources().getDimensionPixelSize(R.dimen.font14);
		padding = getResources().getDimensionPixelSize(R.dimen.dip10);
		gap = getResources().getDimensionPixelSize(R.dimen.dip10);
		titleTextSize = getResources().getDimensionPixelSize(R.dimen.font24);
		setTheme(AppConfig.getInstance().getLookFace());
	}

	public void setOnClickCallback(OnClickCallback callback) {
		this.callback = callback;
	}

	/**
	 * Stores the arrow mode (see arrowType) and redraws.
	 */
	public void setmExistList(int t) {
		arrowType = t;
		invalidate();
	}

	/**
	 * Width follows the height's measure mode: under EXACTLY both spec sizes are used, otherwise
	 * each dimension is its minimum resource size capped by the spec size; e.g. AT_MOST 200 with
	 * minHeight 120 gives 120.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = 0, height = 0;

		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// 宽度同样依据高度的测量模式取值
		if (heightSpecMode == MeasureSpec.EXACTLY) {
			height = heightSpecSize;
			width = widthSpecSize;
		} else {
			height = Math.min(minHeight, heightSpecSize);
			width = Math.min(minWidth, widthSpecSize);
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		height = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// chartContainer must already be set by setHolder; a null data model skips the draw and
		// leaves the view blank.
		stock = chartContainer.getDataModel();
		if (stock == null) {
			return;
		}
		updateValues();
		drawContent(canvas);
	}

	/**
	 * Paints the left block, the price cell and the field grid in that order; layout values
	 * computed early (codeWidth, labelWidth, rowY) feed the later steps, and the canvas state is
	 * saved and restored around all of it.
	 */
	public void drawContent(Canvas canvas) {
		canvas.save();

		int fontSize = nameTextSize;
		int nameWidth = DrawUtils.getTextWidthAtSize(name, fontSize);
		int codeWidth = 0;

		// Shrinks the name font by 2 until it fits maxNameWidth, stopping after at most 21
		// reductions, when loopCount drops below 0.
		int loopCount = 20;
		while (nameWidth > maxNameWidth) {
			fontSize -= 2;
			nameWidth = DrawUtils.getTextWidthAtSize(name, fontSize);

			if (--loopCount < 0) {
				break;
			}
		}

		codeWidth = DrawUtils.getTextWidthAtSize(code, codeTextSize);

		paint.setTextSize(fontSize);
		paint.setColor(normalColor);
		paint.setFakeBoldText(false);
		// Splits the height left after the name and code font sizes into three equal gaps; e.g.
		// height 90, font 30 and code size 24 give rowY 12, and the code row's y is 90 - 24 - 12 =
		// 54.
		rowY = (height - fontSize - codeTextSize) / 3;
		// codeWidth becomes the left block width: with an arrow it is at least name width + 10 +
		// arrow width, otherwise the wider of name and code; both texts are centred at codeWidth /
		// 2 + 10.
		if (arrowType != 0) {
			int w4code = 0;
			int w4name = 0;
			w4name = nameWidth + 10;
			if (downBitmap.getWidth() + w4name > codeWidth) {
				w4code = downBitmap.getWidth() + w4name;
				codeWidth = w4code;
			}
		} else {
			if (nameWidth > codeWidth) {
				codeWidth = nameWidth;
			}
		}
		DrawUtils.drawTextWithPaint(name, codeWidth / 2 + 10, rowY, Align.CENTER, canvas, paint);
		if (arrowType == 1) {
			// This x equals 10 + codeWidth / 2 + nameWidth / 2, the right edge of the centred
			// name, and the y centres the arrow within the name's font size.
			DrawUtils.drawBitmap(downBitmap, codeWidth + 10 - (codeWidth - nameWidth) / 2, rowY + (fontSize - downBitmap.getHeight()) / 2,
					canvas);
		} else if (arrowType == 2) {
			DrawUtils.drawBitmap(upBitmap, codeWidth + 10 - (codeWidth - nameWidth) / 2, rowY + (fontSize - upBitmap.getHeight()) / 2, canvas);
		}

		labelWidth = defaultWidth;
		if (labelWidth < codeWidth) {
			labelWidth = codeWidth;
		}

		if (hasRong) {
			paint.setTextSize(codeTextSize);
			paint.getTextBounds(code, 0, code.length(), textBounds);
			paint.setTextAlign(Align.LEFT);
			paint.setColor(nameColor);
			// The badge is a square whose side is rongBottom - rongTop, derived from the code font
			// metrics with 1px added at each end.
			int rongTop = (int) (rowY * 2 + fontSize + paint.getFontMetrics().descent) - 1;
			int rongBottom = (int) (rowY * 2 + fontSize - paint.getFontMetrics().ascent) + 1;
			// Centres the code text plus one badge side inside the block; the 5px gap before the
			// badge is not part of the centring.
			int codeStartX = 10 + (codeWidth - textBounds.width() - (rongBottom - rongTop)) / 2;
			DrawUtils.drawTextWithPaint(code, codeStartX, height - codeTextSize - rowY, Align.LEFT, canvas, paint);

			int rongStart = codeStartX + textBounds.width() + 5;
			int rongEnd = rongStart + (rongBottom - rongTop);
			int rectSize = rongBottom - rongTop;
			DrawUtils.fillRect(rongStart, rongTop, rectSize, rectSize, rongBgColor, canvas);
			// The badge letter is white on the WHITE theme and black otherwise, drawn on top of
			// rongBgColor.
			if (theme == LookFace.WHITE) {
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(Color.BLACK);
			}

			paint.setTextSize(rongTextSize);
			paint.setTextAlign(Align.CENTER);
			// Each end is halved before adding, so the centre x can be 1px left of the exact
			// midpoint when both ends are odd.
			canvas.drawText(RONGQUAN_FLAG, (rongStart / 2 + rongEnd / 2), rongBottom - paint.descent() / 2, paint);
		} else {
			paint.setTextSize(codeTextSize);
			paint.setColor(nameColor);
			DrawUtils.drawTextWithPaint(code, codeWidth / 2 + 10, height - codeTextSize - rowY, Align.CENTER, canvas, paint);
		}

		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

		// Twelve values need a fourth grid column; itemWidth splits the room right of the left
		// block into column + 1 equal cells, the first holding the price; e.g. width 800, no
		// padding, gap 10, labelWidth 120 and 3 columns give (800 - 10 - 120 - 5) / 4 = 166.
		int column = values.length == 12 ? 4 : 3;
		int itemWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - gap - labelWidth - 5) / (column + 1);

		int labelStartX = getPaddingLeft() + labelWidth + gap;
		// Height left after two label rows, split into three gaps; labelOffset, half a gap, lifts
		// the change row off the bottom.
		int labelHeight = (getHeight() - labelTextSize * 2) / 3;
		int labelOffset = labelHeight / 2;
		paint.setTextAlign(Align.LEFT);

		paint.setTextSize(valueTextSize);
		// Change and ratio are laid out as one pair centred in the price cell, separated by
		// valueTextSize: the ratio starts at the change's x + width2 + valueTextSize, which
		// simplifies to the expression used for values[3].
		paint.getTextBounds(values[2], 0, values[2].length(), textBounds);
		int width2 = textBounds.width();
		paint.getTextBounds(values[3], 0, values[3].length(), textBounds);
		int width3 = textBounds.width();
		paint.setColor(valueColors[2]);
		canvas.drawText(values[2], labelStartX + itemWidth / 2 - (width2 + width3 + valueTextSize) / 2, getHeight() - getPaddingBottom()
				- valueTextSize - labelOffset - paint.getFontMetrics().ascent, paint);
		paint.setColor(valueColors[3]);
		canvas.drawText(values[3], labelStartX + itemWidth / 2 + (width2 - width3 + valueTextSize) / 2, getHeight() - getPaddingBottom()
				- valueTextSize - labelOffset - paint.getFontMetrics().ascent, paint);

		paint.setTextSize(titleTextSize);
		paint.getTextBounds(values[1], 0, values[1].length(), textBounds);
		// Shrink the title size, no lower than 1px, until the price fits the height left after the
		// change row and stays narrower than the item less both paddings. The reduced titleTextSize
		// is kept in the field, so the size only ever falls across redraws.
		while (titleTextSize > 1 && (contentHeight - labelOffset * 2 - valueTextSize + labelHeight < textBounds.height() || textBounds.width() >= itemWidth - padding
				* 2)) {
			paint.setTextSize(--titleTextSize);
			paint.getTextBounds(values[1], 0, values[1].length(), textBounds);
		}

		paint.setColor(valueColors[1]);
		// Centres the price horizontally in its cell, and vertically above the change row using
		// the possibly reduced titleTextSize.
		canvas.drawText(values[1], labelStartX + itemWidth / 2 - textBounds.width() / 2, getPaddingTop() + contentHeight / 2 - titleTextSize
				/ 2 - valueTextSize / 2 - labelOffset - paint.getFontMetrics().ascent, paint);

		// The grid starts in the second cell; values fill it in pairs, two rows per column:
		// indexes 4 and 5 in the first column, 6 and 7 in the next, then 8 and 9, and 10 and 11
		// only when there are twelve values.
		labelStartX += itemWidth;
		int labelStartY = getPaddingTop() + labelHeight;
		paint.setTextSize(labelTextSize);
		for (int i = 4; i < values.length; i++) {
			if (values[i] == null) {
				values[i] = "";
			}
			// Every even offset after the first starts a new column and resets to the top row.
			if (((i - 4) > 0) && ((i - 4) % 2) == 0) {
				labelStartX += itemWidth;
				labelStartY = getPaddingTop() + labelHeight;
			}

			paint.setColor(normalColor);

			String label = null;
			// Indexes past the active label set come from extLabels offset by 10, so index 10
			// reads extLabels[0].
			if (i >= 4 + labels.length) {
				label = extLabels[i - (10)];
			} else {
				label = labels[i - 4];
			}
			label += ":";
			canvas.drawText(label, labelStartX, labelStartY - paint.getFontMetrics().ascent, paint);

			paint.getTextBounds(label, 0, label.length(), textBounds);
			paint.setColor(valueColors[i]);
			// Each value starts 5px after the measured width of its label with the colon.
			canvas.drawText(values[i], labelStartX + textBounds.width() + 5, labelStartY - paint.getFontMetrics().ascent, paint);

			// Next row moves down by one text size plus one gap, matching the two-row grid in
			// labelHeight.
			labelStartY += labelTextSize + labelHeight;
		}

		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Claims the gesture from the parent only when it starts in the hit area and a
			// callback is set; returning true on DOWN keeps the later events coming here.
			if (x >= 0 && x <= labelWidth + 4 + 15 + labelWidth / 2 && callback != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
		// CANCEL is handled the same as UP, so a cancelled gesture ending inside the hit area also
		// fires the callback; the parent may intercept again afterwards.
		case MotionEvent.ACTION_UP:
			if (x >= 0 && x <= labelWidth + 4 + 15 + labelWidth / 2) {
				if (callback != null) {
					callback.onClick();
				}
			}
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}

		return super.onTouchEvent(event);

	}

	/**
	 * Switches between the centred code and the code-plus-badge layout, then redraws.
	 */
	public void setHasRong(boolean hasRong) {
		this.hasRong = hasRong;
		invalidate();
	}

	/**
	 * 设置控件持有的StockChartContainer对象
	 * 
	 * @param container
	 */
	public void setHolder(StockChartContainer container) {
		chartContainer = container;
	}

	/**
	 * 更新title控件上所有的值
	 */
	private void updateValues() {
		// Twelve slots are used for stocks that Functions reports as extended status or Xsb, ten
		// otherwise; filling every slot with "--" and normalColor first means each early return
		// below leaves placeholders, though code and name may already be updated.
		labels = normalLabels;
		boolean isExt = stock != null && Functions.isKcExtendedStatus(stock.getStockExtendedStatus());
		boolean isXsb = Functions.isXsbStock(stock);
		values = new String[isExt || isXsb ? 12 : 10];
		valueColors = new int[isExt || isXsb ? 12 : 10];

		Arrays.fill(values, "--");
		Arrays.fill(valueColors, normalColor);

		if (stock == null) {
			return;
		}
		code = stock.getCode();
		name = stock.getName();
		if (TextUtils.isEmpty(name)) {
			name = "--";
		}
		if (TextUtils.isEmpty(code)) {
			code = "--";
		}
		lastPrice = stock.getZxj();
		prevClose = stock.getCp();

		int ccMode = stock.getCCTag();
		int klineCount = stock.getKLineOffset();
		int[][] klineData = stock.getKData();
		long[] volData = stock.getKVolData();
		long[] amountData = stock.getKAmountData();
		int klineDecLen = stock.getmDecimalLen();
		labels = normalLabels;
		// CC mode 1 swaps in ccLabels; in both branches it also makes slot 5 a previous price and
		// slot 9 a holding figure instead of an inner-volume ratio and an amount.
		if (ccMode == 1) {
			labels = ccLabels;
		}
		long[][] avgPrices = chartContainer.getKChartContainer().getAvgPrice();
		int screenIndex = chartContainer.getKChartContainer().getScreenIndex();
		// Falls back to the live quote when the cursor is hidden, no screen index is set, or
		// average prices or K-line data are missing.
		if (!chartContainer.getKChartContainer().isCursorShown() || (screenIndex == -1) || (avgPrices == null) || klineData == null) {
			values[0] = "--";
			valueColors[0] = dateColor;
			values[1] = NumberFormatter.formatPrice(lastPrice, klineDecLen);
			valueColors[1] = QuoteFormatter.diffColor(lastPrice, prevClose);
			values[2] = NumberFormatter.formatPriceDiff(lastPrice, prevClose, klineDecLen);
			valueColors[2] = QuoteFormatter.diffColor(lastPrice, prevClose);
			values[3] = QuoteFormatter.formatRatioPercent(lastPrice, prevClose);
			valueColors[3] = QuoteFormatter.diffColor(lastPrice, prevClose);
			values[4] = NumberFormatter.formatPrice(stock.getmOp(), klineDecLen);
			valueColors[4] = QuoteFormatter.diffColor(stock.getmOp(), prevClose);
			if (ccMode == 1) {
				values[5] = NumberFormatter.formatPrice(prevClose, klineDecLen);
				valueColors[5] = normalColor;
				values[9] = QuoteFormatter.formatIntOrDash(stock.getmCc());
				valueColors[9] = normalColor;
			} else {
				long inVolume = 0;
				// Without the data array, inVolume stays 0 and slot 5 shows "--".
				if (stock.getmData2939() == null) {
					inVolume = 0;
				} else {
					inVolume = NumberFormatter.unpackLong(stock.getmData2939()[6]);
				}
				if (inVolume != 0) {
					values[5] = NumberFormatter.formatChange(stock.getmVol() + inVolume, inVolume);
					valueColors[5] = normalColor;
				} else {
					values[5] = "--";
					valueColors[5] = normalColor;
				}
				if (0 != stock.getmTotalAmount()) {
					// The unpacked amount is scaled by 10000 before formatting; the K-line path
					// gets the same scale by appending "0000" to the digit string.
					values[9] = Functions.formatLargeNumber(NumberFormatter.longToString(NumberFormatter.unpackLong(stock.getmTotalAmount()) * 10000L));
				} else {
					values[9] = "--";
				}
				valueColors[9] = normalColor;
			}
			values[6] = NumberFormatter.formatPrice(stock.getmUp(), klineDecLen);
			valueColors[6] = QuoteFormatter.diffColor(stock.getmUp(), prevClose);
			values[7] = NumberFormatter.formatPrice(stock.getmDp(), klineDecLen);
			valueColors[7] = QuoteFormatter.diffColor(stock.getmDp(), prevClose);
			values[8] = Functions.formatLargeNumber(NumberFormatter.longToString(stock.getmVol()));
			// Volume text is formatted per stock kind: FormatModeManager for extended status,
			// FormatHelper for Xsb, Functions otherwise.
			if (isExt) {
				values[8] = FormatModeManager.formatVolume(String.valueOf(stock.getmVol()), true);
			} else if (isXsb) {
				values[8] = FormatHelper.formatCode(String.valueOf(stock.getmVol()), true);
			}
			valueColors[8] = normalColor;
			if (isExt) {
				long outVolume = stock.getStock3302Vo().getVolume();
				values[10] = outVolume == 0 ? "--" : FormatModeManager.formatVolume(String.valueOf(outVolume), true);
				valueColors[10] = normalColor;
				long outAmount = stock.getStock3302Vo().getAmount();
				values[11] = outAmount == 0 ? "--" : Functions.formatLargeNumber(String.valueOf(outAmount));
				valueColors[11] = normalColor;
			} else if (isXsb) {
				long outVolume = stock.getStock3312Vo().getVolume();
				values[10] = outVolume == 0 ? "--" : FormatHelper.formatCode(String.valueOf(outVolume), true);
				valueColors[10] = normalColor;
				long outAmount = stock.getStock3312Vo().getAmount();
				values[11] = outAmount == 0 ? "--" : Functions.formatLargeNumber(String.valueOf(outAmount));
				valueColors[11] = normalColor;
			}
		} else {// for kline
			// Clamps the offset so the bar index stays within avgPrices; e.g. 100 averages,
			// screenIndex 95 and offset 10 give offset 4 and bar 99, which is then checked against
			// klineData before use.
			if (klineCount + screenIndex > avgPrices.length - 1) {
				klineCount = avgPrices.length - 1 - screenIndex;
			}
			if ((screenIndex + klineCount >= klineData.length) || screenIndex + klineCount < 0) {
				return;
			}
			// Column 0 holds the bar's date number: two digits or fewer abandons the update, and
			// eight digits get dashes inserted, e.g. 12345678 becomes "1234-56-78".
			String tmp = String.valueOf(klineData[screenIndex + klineCount][0]);
			if (tmp.length() <= 2) {
				return;
			}
			if (tmp.length() == 8) {
				tmp = new StringBuffer().append(tmp.substring(0, 4)).append("-").append(tmp.substring(4, 6)).append("-")
						.append(tmp.substring(6, tmp.length())).toString();
			}
			values[0] = tmp;
			// Periods with value 5 or lower use formatKLineDateTime instead, and a result of nine
			// characters or fewer abandons the update.
			if (chartContainer.getKChartContainer().getKLinePeriodValue() <= 5) {
				values[0] = Functions.formatKLineDateTime(klineData[screenIndex + klineCount][0]);
				if (values[0].length() <= 9) {
					return;
				}
			}
			valueColors[0] = dateColor;
			values[1] = NumberFormatter.formatPrice(klineData[screenIndex + klineCount][4], klineDecLen);
			valueColors[1] = getChangeColor(screenIndex + klineCount, 4);
			// Change and ratio compare column 4 with the previous bar's column 4; the first bar
			// has none, so it shows "--" with colour 0, which is fully transparent as an Android
			// ARGB int.
			if ((screenIndex + klineCount) > 0) {
				values[2] = NumberFormatter.formatPriceDiff(klineData[screenIndex + klineCount][4], klineData[screenIndex + klineCount - 1][4],
						klineDecLen);
				valueColors[2] = QuoteFormatter.diffColor(klineData[screenIndex + klineCount][4],
						klineData[screenIndex + klineCount - 1][4]);
			} else {
				values[2] = "--";
				valueColors[2] = 0;
			}
			if ((screenIndex + klineCount) > 0) {
				values[3] = QuoteFormatter.formatRatioPercent(klineData[screenIndex + klineCount][4],
						klineData[screenIndex + klineCount - 1][4]);
				valueColors[3] = QuoteFormatter.diffColor(klineData[screenIndex + klineCount][4],
						klineData[screenIndex + klineCount - 1][4]);
			} else {
				values[3] = "--";
				valueColors[3] = 0;
			}
			values[4] = NumberFormatter.formatPrice(klineData[screenIndex + klineCount][1], klineDecLen);
			valueColors[4] = getChangeColor(screenIndex + klineCount, 1);
			if (ccMode == 1) {
				// In CC mode slot 5 shows the previous bar's column 4 and slot 9 formats column 7
				// of the current bar.
				if ((screenIndex + klineCount) > 0) {
					values[5] = NumberFormatter.formatPrice(klineData[screenIndex + klineCount - 1][4], klineDecLen);
				} else {
					values[5] = "--";
				}
				valueColors[5] = normalColor;
				values[9] = Functions.formatHolding(String.valueOf(klineData[screenIndex + klineCount][7]));
				valueColors[9] = normalColor;
			} else {
				long inVolume = 0;
				if (stock.getmData2939() == null) {
					inVolume = 0;
				} else {
					inVolume = NumberFormatter.unpackLong(stock.getmData2939()[6]);
				}
				if (inVolume != 0) {
					values[5] = NumberFormatter.formatChange(volData[screenIndex + klineCount] + inVolume, inVolume);
					valueColors[5] = normalColor;
				} else {
					values[5] = "--";
					valueColors[5] = normalColor;
				}
				// A missing amount array or a zero amount shows "--".
				if (null != amountData && 0 != amountData[screenIndex + klineCount]) {
					values[9] = Functions.formatLargeNumber(String.valueOf(amountData[screenIndex + klineCount]) + "0000");
				} else {
					values[9] = "--";
				}
				valueColors[9] = normalColor;
			}

			values[6] = NumberFormatter.formatPrice(klineData[screenIndex + klineCount][2], klineDecLen);
			valueColors[6] = getChangeColor(screenIndex + klineCount, 2);
			values[7] = NumberFormatter.formatPrice(klineData[screenIndex + klineCount][3], klineDecLen);
			valueColors[7] = getChangeColor(screenIndex + klineCount, 3);
			values[8] = Functions.formatLargeNumber(String.valueOf(volData[screenIndex + klineCount]));
			if (isExt) {
				values[8] = FormatModeManager.formatVolume(String.valueOf(volData[screenIndex + klineCount]), true);
			} else if (isXsb) {
				values[8] = FormatHelper.formatCode(String.valueOf(volData[screenIndex + klineCount]), true);
			}
			valueColors[8] = normalColor;
			if (isExt) {
				// The extra volume and amount come from the item at the same bar index, read from
				// the extended-status or Xsb data object.
				Stock3303Vo.Item item = stock.getStock3303Vo().getItem(screenIndex + klineCount);
				values[10] = FormatModeManager.formatVolume(String.valueOf(item.getVolume()), true);
				valueColors[10] = normalColor;
				values[11] = Functions.formatLargeNumber(String.valueOf(item.getAmount()));
				valueColors[11] = normalColor;
			} else if (isXsb) {
				Stock3303Vo.Item item = stock.getStock3313Vo().getItem(screenIndex + klineCount);
				values[10] = FormatHelper.formatCode(String.valueOf(item.getVolume()), true);
				valueColors[10] = normalColor;
				values[11] = Functions.formatLargeNumber(String.valueOf(item.getAmount()));
				valueColors[11] = normalColor;
			}
		}
	}

	/**
	 * 获取价格类字段的颜色，首根K线与当根开盘价比较，其余与上一根收盘价比较
	 * 
	 * @param curPosition
	 *                当前K线索引
	 * @param column
	 *                需要查询字段在K线数据数组中的索引
	 * @return 返回颜色int值
	 */
	private int getChangeColor(int curPosition, int column) {
		// Reads the data model again from chartContainer rather than the stock field, so the index
		// must be valid for that model's K-line data.
		int[][] klineData = chartContainer.getDataModel().getKData();
		if (curPosition == 0) {
			return QuoteFormatter.diffColor(klineData[curPosition][column], klineData[curPosition][1]);
		} else {
			return QuoteFormatter.diffColor(klineData[curPosition][column], klineData[curPosition - 1][4]);
		}
	}

	/**
	 * BLACK selects the dark palette and any other theme the light one; postInvalidate lets this
	 * run from the constructor or a non-UI thread.
	 */
	public void setTheme(LookFace theme) {
		this.theme = theme;
		if (theme == LookFace.BLACK) {
			normalColor = 0xffedf2f6;
			nameColor = 0xff7c8794;
			rongBgColor = 0xffd48700;
			dateColor = 0xfff9c201;
		} else {
			normalColor = 0xff222222;
			nameColor = 0xff9aa4ad;
			rongBgColor = 0xffff8800;
			dateColor = 0xff3e6ac5;
		}
		postInvalidate();
	}
}
