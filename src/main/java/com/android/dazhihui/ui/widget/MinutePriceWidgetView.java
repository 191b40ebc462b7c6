/*
 * Draws a compact intraday price chart with a dotted grid, a price line, an average-price line,
 * and price and percentage labels at the top, middle and bottom of the range. Callers push the
 * arrays, their used length, the close price, the price range and the decimal count through the
 * setters. onDraw then paints the grid, the chart and the labels in that order from those fields.
 * Vertical positions come from toY, which maps a price offset from priceMin into pixels using the
 * size stored by onSizeChanged. The text paint is static, so every instance shares it, and each
 * drawing step sets its own colour, style and alignment before use.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.QuoteFormatter;

public class MinutePriceWidgetView extends View {
	/**
	 * Static, so it is shared by all instances; the constructor sets its text size, and each draw
	 * method resets colour, style and alignment before drawing.
	 */
	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int stockType = 0;
	private int priceMax;// 最高价
	private int priceMin;// 最低价
	private int maxValue;// 成交量的最大值
	private int closePrice;
	private int decimalLength;// 小数位数
	private int width, height;// 宽高
	private int[] data;
	private int[] dataAverage;
	private int[] tradeData;
	private int gridSpacing;
	private int length;
	/**
	 * Divisor for x spacing: index i lands at (width - 3) * i / totalPoints + 1, so totalPoints
	 * slots span the plot width.
	 */
	private int totalPoints = 241;

	private int lineColor;
	private int jjColor;
	private int xjColor;
	private Path pricePath;
	private Path averagePath;
	private Path fillPath;
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private FontMetrics fontMetrics;
	private int midColor;
	private int fontSize;
	private float strokeWidth;
	private Context context;
	private boolean disBorders = false;// 判断边框是否显示

	public MinutePriceWidgetView(Context context) {
		this(context, null, 0);
	}

	public MinutePriceWidgetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MinutePriceWidgetView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		this.context = context;
		fontSize = context.getResources().getDimensionPixelSize(R.dimen.font10);
		paint.setTextSize(fontSize);
		updateColors();
		strokeWidth = getResources().getDimension(R.dimen.dipOneHalf);
		// Line width steps down with screen width and is a little thinner for any look face other
		// than WHITE; a screen width of 0 keeps the dimension value read above.
		if (AppConfig.getInstance().getScreenWidth() >= 1080) {
			strokeWidth = 4.0f;
			if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
				strokeWidth = 3.2f;
			}
		} else if (AppConfig.getInstance().getScreenWidth() >= 720) {
			strokeWidth = 2.6f;
			if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
				strokeWidth = 2.2f;
			}

		} else if (AppConfig.getInstance().getScreenWidth() != 0) {
			strokeWidth = 1.7f;
			if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
				strokeWidth = 1.55f;
			}
		}
	}

	private void drawLabels(Canvas canvas) {
		if (dataAverage == null || data == null) {
			return;
		}
		if (closePrice == 0) {
			return;
		}
		// Rows 0, 1 and 2 label priceMax, the midpoint and priceMin; for example, max 1100 and min
		// 900 give 1100, 1000 and 900.
		for (int j = 0; j < 3; j++) {
			int cprice = 0;
			cprice = priceMax - (priceMax - priceMin) * j / 2;
			if (cprice < 0) {
				continue;
			}
			// Rows sit at the top, middle and bottom: with height 100 and text size 20, y is 2,
			// then 39.5 truncated to 39, then 77.
			int y = (int) (2 + (height - paint.getTextSize() - 5) * j / 2.0f);

			String price = QuoteFormatter.formatDecimal(cprice, decimalLength);

			// Distance from the close price as an absolute percentage; only the bottom row gets a
			// leading minus sign.
			String percent = String.format("%.1f",
					Math.abs(cprice - closePrice) * 100f / closePrice) + "%";
			if (j == 2)
				percent = "-" + percent;
			// For stockType 0 the decimal point and fraction are cut off, so "10.50" with two
			// decimals becomes "10".
			if (stockType == 0) {
				price = price.substring(0, price.length() - decimalLength - 1);
			}
			if (j < 1) {
				paint.setColor(0xffef3939);
			} else if (j == 1) {
				paint.setColor(midColor);
			} else if (j > 1) {
				paint.setColor(0xff4ca927);
			}
			paint.setTextAlign(Align.LEFT);
			paint.setStyle(Style.FILL);
			fontMetrics = paint.getFontMetrics();
			// Subtracting the ascent, which is negative, moves the baseline down so the top of the
			// text sits at y.
			canvas.drawText(price, 2, y - fontMetrics.ascent, paint);
			if (!(j == 1)) {
				paint.setTextAlign(Align.RIGHT);
				fontMetrics = paint.getFontMetrics();
				canvas.drawText(percent, width - 2, y - fontMetrics.ascent,
						paint);
			}

		}
	}

	public void drawGrid(Canvas canvas) {
		int h;
		paint.setColor(lineColor);
		paint.setStrokeWidth(2f);
		paint.setStyle(Style.STROKE);
		if (!disBorders)
			canvas.drawRect(1, 1, width - 1, height - 1, paint);
		// Solid middle line; the quarter lines at gridSpacing and 3 * gridSpacing below are
		// dotted, drawn as 1-pixel dashes every 6 pixels.
		canvas.drawLine(1, gridSpacing * 2, width - 1, gridSpacing * 2, paint);

		for (h = 1; h < width - 3; h += 6) {
			canvas.drawLine(h, gridSpacing, h, gridSpacing + 1, paint);
		}
		for (h = 1; h < width - 3; h += 6) {
			canvas.drawLine(h, gridSpacing * 3, h, gridSpacing * 3 + 1, paint);
		}
		// Three dotted vertical lines split the width into quarters, with a dash every 9 pixels.
		for (int i = 1; i <= 3; i++) {
			int x = (width - 2) / 4 * i + 1;
			for (int j = 1; j < height + 0 - 1; j += 9) {
				canvas.drawLine(0 + x, j, 0 + x, j + 1, paint);
			}
		}
	}

	public void drawChart(Canvas canvas) {
		if ((dataAverage == null) || (data == null)) {
			return;
		}
		if (priceMax == 0) {
			return;
		}
		resetPaths();
		float x, y, y2, offset;

		// Y of the first price sample, used to open the fill outline at the left edge.
		y = toY(data[0] - priceMin, priceMax - priceMin);

		fillPaint.setShader(new LinearGradient(1, height - 1, 1, 1,
				getResources().getColor(R.color.minute_control_pmd_bg),
				getResources().getColor(R.color.minute_control_pmd_bg),
				Shader.TileMode.MIRROR));
		fillPath.moveTo(1, height - 1);
		fillPath.lineTo(1, y);
		// Only the first length entries are read, so data and dataAverage must hold at least
		// length values; after the first point, each vertex is shifted 2 pixels down.
		for (int i = 0; i < length; i++) {
			x = (width - 2 - 1) * 1.0f * i / totalPoints + 1;
			y = toY(data[i] - priceMin, priceMax - priceMin);
			y2 = toY(dataAverage[i] - priceMin, priceMax - priceMin);
			offset = 0;
			if (i == 0) {
				pricePath.moveTo(x, y);
				averagePath.moveTo(x, y2);
			} else {
				pricePath.lineTo(x, y + offset + 2);
				averagePath.lineTo(x, y2 + offset + 2);
				fillPath.lineTo(x, y + offset + 2);
			}

		}
		// Closes the fill shape down to the bottom edge, at the x just past the last sample.
		fillPath.lineTo((width - 2 - 1) * 1.0f * (length) / totalPoints + 1, height - 1);
		
		fillPath.close();
		// The grid goes down before the two lines so the lines are painted on top of it.
		drawGrid(canvas);

		// Shared line paint from DrawUtils: the current price is drawn in xjColor, then the
		// average in jjColor, both at strokeWidth.
		DrawUtils.linePaint.setAntiAlias(true);
		DrawUtils.linePaint.setStyle(Style.STROKE);
		DrawUtils.linePaint.setColor(xjColor);
		DrawUtils.linePaint.setStrokeWidth(strokeWidth);
		canvas.drawPath(pricePath, DrawUtils.linePaint);
		DrawUtils.linePaint.setColor(jjColor);
		canvas.drawPath(averagePath, DrawUtils.linePaint);
	}

	/**
	 * Keeps the largest tradeData value in maxValue; maxValue is only raised here, so getting a
	 * lower result needs reset first.
	 */
	public void getMaxValue() {
		if (tradeData == null) {
			return;
		}
		if (tradeData.length < 0) {
			return;
		}
		for (int i = 0; i < tradeData.length; i++) {
			if (tradeData[i] > maxValue) {
				maxValue = tradeData[i];
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawGrid(canvas);
		drawChart(canvas);
		drawLabels(canvas);
	}

	@Override
	protected void onMeasure(int w, int h) {
		super.onMeasure(w, h);
	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldW,
			int oldH) {
		super.onSizeChanged(newWidth, newHeight, oldW, oldH);
		width = newWidth;
		height = newHeight;
		// A quarter of the drawable height, used by drawGrid to place the horizontal lines.
		gridSpacing = (height - 1) / 4;
	}

	public void set2942TotalPoint(int len) {
		totalPoints = len;
	}

	public void setClosePrice(int close) {
		closePrice = close;
	}

	public void setData(int[] dm) {
		data = dm;

	}

	public void setDataAverage(int[] d) {
		dataAverage = d;
	}

	public void setDetailstag(int k) {

	}

	public void setDisBorders(boolean disBorders) {
		this.disBorders = disBorders;
	}

	public void setLength(int len) {
		length = len;
	}

	public void setStockType(int stocktype) {
		stockType = stocktype;
	}

	public void setTradeData(int[] p) {
		tradeData = p;
	}

	public void setdecLen(int dec) {
		decimalLength = dec;
	}

	public void setPriceRange(int high, int low) {
		priceMax = high;
		priceMin = low;
	}

	/**
	 * Clears the data and the range, so drawChart and drawLabels draw nothing until new arrays are
	 * set.
	 */
	public void reset() {
		priceMax = 0;
		priceMin = 0;
		maxValue = 0;
		length = 0;
		tradeData = null;
		dataAverage = null;
		data = null;

	}

	private void updateColors() {
		// Only BLACK gets the dark-theme colours; any other look face uses the white set.
		if (AppConfig.getInstance().getLookFace() == LookFace.BLACK) {
			lineColor = getResources().getColor(R.color.minute_bg_line_color);
			midColor = getResources().getColor(R.color.white);
			jjColor = getResources().getColor(R.color.minute_default_jj_color);
			xjColor = getResources().getColor(R.color.minute_default_xj_color);
		} else {
			lineColor = getResources().getColor(
					R.color.minute_bg_line_color_white);
			midColor = getResources().getColor(R.color.black);
			jjColor = getResources().getColor(R.color.minute_white_jj_color);
			xjColor = getResources().getColor(R.color.minute_white_xj_color);
		}
	}

	/**
	 * Colours are reread from the global look face, then a redraw is posted, which works from any
	 * thread.
	 */
	public void setTheme(LookFace theme) {
		updateColors();
		postInvalidate();
	}

	public void resetPaths() {
		if (pricePath == null) {
			pricePath = new Path();
		} else {
			pricePath.reset();
		}
		if (averagePath == null) {
			averagePath = new Path();
		} else {
			averagePath.reset();
		}
		if (fillPath == null) {
			fillPath = new Path();
		} else {
			fillPath.reset();
		}
	}

	/**
	 * Maps a price offset to y, with 0 at priceMin: height 102, range 100 and offset 50 give 100 *
	 * 50 / 100 = 50, so y = 102 - 50 - 2 = 50. Negative offsets clamp to the bottom, and offsets
	 * at or above the range clamp to y 0.
	 */
	private float toY(int value, int max) {
		int tmp = value;
		if (tmp < 0) {
			tmp = 0;
		}
		float ret = tmp * (height - 2) * 1.0f / max;
		if (height - 2 - ret > 0) {
			ret = height - ret - 2;
		} else {
			ret = 0;
		}
		return ret;
	}

	public void setDataCj(int[] dt) {
	}

	public void setDataTimes(int[] dt) {
	}

}
