/*
 * Draws the sub-chart panel under a K-line chart. Depending on the mode, it paints volume or
 * amount bars with their moving-average lines, or the MACD, KDJ, RSI, BIAS, CCI, WR or DMA line
 * series read from the chart holder, plus three right-edge scale labels and a top-left legend. The
 * holder set through setHolder supplies every series, color and the visible window (offset, candle
 * count, candle width). updateChart, reached through redraw, must compute maxVolume or maxAmount
 * and textSize for that window before the bar modes can draw. onDraw then resolves the mode with
 * getPaintMode and dispatches. A click cycles through kParamList and hands the next indicator to
 * the holder.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.chart.ChartDataListener;
import com.android.dazhihui.ui.screen.chart.KChartContainer;
import com.android.dazhihui.ui.widget.kline.KParam;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.TextUtils2;

/**
 * The generic bound ties the view to a holder whose fragment also implements ChartDataListener,
 * which is the only type setHolder accepts as its chart data source.
 */
public class StockBondKChartParamView<F extends Fragment & ChartDataListener> extends BaseStockBondKChartView implements View.OnClickListener {
	/**
	 * Cycle order used by nextKParam when the panel is clicked: VOL, CJE, MACD, KDJ, RSI, BIAS,
	 * CCI, WR, DMA, then back to VOL.
	 */
	private static final KParam[] kParamList = { KParam.VOL, KParam.CJE, KParam.MACD, KParam.KDJ, KParam.RSI, KParam.BIAS, KParam.CCI, KParam.WR, KParam.DMA };

	// 副图的具体样式
	private int mode;
	/**
	 * Horizontal gap in the legend, placed after the title and after each value item; read from
	 * the dip5 dimension.
	 */
	private int labelSpacing;
	/**
	 * Base text size from resources; the legend always starts at this size, and textSize is reset
	 * to it before each fitting pass.
	 */
	private int defaultTextSize;
	/**
	 * Size of the right-edge scale labels; update*Scale shrinks it from defaultTextSize so the
	 * largest value fits into rightDistance.
	 */
	private int textSize;
	/**
	 * Width reserved on the right for scale labels; it is cut from every clip rectangle and from
	 * the dashed midline, and it bounds the label-fitting width.
	 */
	private int rightDistance;
	/**
	 * Refreshed from chartData at the start of each draw method and in updateChart; formatAmount
	 * and the update*Scale methods read it, so those depend on it having been set first.
	 */
	private StockVo currentDataModel;
	/**
	 * Set by updateTextFlag from each legend's combined text before its values are measured and
	 * drawn.
	 */
	private boolean needsTextFit = false; // 为true时图例数值不套用加粗字体
	/**
	 * Largest volume in the visible window, floored at 2 by updateVolumeScale; while it is still
	 * 0, drawVolume returns before drawing any bar.
	 */
	private long maxVolume;
	/**
	 * Largest amount in the visible window, floored at 2 by updateAmountScale; drawAmount stops at
	 * its first bar while it is 0.
	 */
	private long maxAmount;
	/**
	 * One dip in pixels; used as the stroke width, the minimum bar width, the gap taken off each
	 * bar, and the vertical inset of the drawing band.
	 */
	private int textPadding;
	/**
	 * Scratch rectangle reused by every getTextBounds call so text measuring does not allocate
	 * during drawing.
	 */
	private final Rect textBounds = new Rect();
	
	public StockBondKChartParamView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StockBondKChartParamView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StockBondKChartParamView(Context context) {
		super(context);
	}

	/**
	 * 副图右侧的信息(CJL,MACD,KDJ等指标)<br>
	 * 参考drawVolumeLabels方法<br>
	 */
	private void drawRightLabels(int textTop, int textBottom, Canvas canvas, String leftTop, String middle, String leftBottom) {
		// Without a holder there is no label color, so nothing is drawn.
		if (chartData == null) {
			return;
		}

		canvas.save();
		// 绘制画笔属性
		paint.setTextAlign(Align.RIGHT);
		// The typeface is saved by hand because canvas.save/restore does not restore Paint state;
		// the bold face applied next is undone at the end.
		Typeface typeface = paint.getTypeface();
		TypefaceManager.getInstance().applyBoldTypeface(paint);
		paint.setColor(chartData.getLabelTextColor());
		paint.setTextSize(textSize);
		paint.setStyle(Style.FILL);

		float ascent = paint.getFontMetrics().ascent;

		// A fixed digit string gives a text height that does not depend on the label contents, so
		// the three labels stay evenly spaced whatever they say.
		paint.getTextBounds("1234567890", 0, 10, textBounds);
		int textHeight = textBounds.height();
		// Example: height 200 with textTop and textBottom 2 gives an available height of 194; with
		// a text height of 20, gap is (194 - 30) / 2 = 82, so the label tops sit at 3, 85 and 167.
		int availableHeight = getHeight() - 2 - textTop - textBottom;
		int gap = (int) (availableHeight - textHeight * 1.5) / 2;
		int y = textTop + 1;
		// Right alignment at getWidth() - 1 pins the text to the right edge; subtracting the
		// negative ascent turns the top coordinate y into a baseline.
		canvas.drawText(leftTop, getWidth() - 1, y - ascent, paint);
		y += gap;
		canvas.drawText(middle, getWidth() - 1, y - ascent, paint);
		y += gap;
		canvas.drawText(leftBottom, getWidth() - 1, y - ascent, paint);

		paint.setTypeface(typeface);
		canvas.restore();
	}

	/**
	 * 副图右侧的成交量刻度<br>
	 */
	private void drawVolumeLabels(int textTop, int textBottom, Canvas canvas) {
		// Same layout as drawRightLabels, but the three labels come from maxVolume instead of
		// being passed in.
		if (chartData == null) {
			return;
		}
		canvas.save();

		// The typeface is restored by hand at the end, because the canvas restore does not cover
		// the paint.
		Typeface old = paint.getTypeface();
		TypefaceManager.getInstance().applyBoldTypeface(paint);

		// 绘制画笔属性
		paint.setTextAlign(Align.RIGHT);
		paint.setColor(chartData.getLabelTextColor());
		paint.setTextSize(textSize);
		paint.setStyle(Style.FILL);

		float ascent = paint.getFontMetrics().ascent;

		paint.getTextBounds("1234567890", 0, 10, textBounds);
		int textHeight = textBounds.height();
		int availableHeight = getHeight() - 2 - textTop - textBottom;
		int gap = (int) (availableHeight - textHeight * 1.5) / 2;

		int y = textTop + 1;
		// The labels read max, max/2 and 0 from top to bottom; e.g. maxVolume 30000 gives 30000,
		// 15000 and 0, which formatVolume renders as 3 and 1.5 with two decimals plus 万, and then
		// a plain 0.
		for (int i = 0; i < 3; i++) {
			long max = maxVolume;
			String volString = formatVolume(max - i * max / 2);
			canvas.drawText(volString, getWidth() - 1, y - ascent, paint);
			y += gap;
		}
		paint.setTypeface(old);
		canvas.restore();
	}

	/**
	 * Draws one CCI line scaled between the visible minimum and maximum, with the value-range
	 * labels on the right and a CCI legend.
	 */
	private void drawCci(Canvas canvas) {
		if (chartData == null) {
			return;
		}
		canvas.save();

		// The data model supplies the scroll offset; without it there is no visible window to
		// draw.
		currentDataModel = chartData.getDataModel();
		if (currentDataModel == null) {
			canvas.restore();
			return;
		}
		// drawIndex is the first visible K-line index; len caps the window at both the holder's
		// candle count and the series length.
		int drawIndex = currentDataModel.getKLineOffset();
		int[] cci = chartData.getCci();
		if (cci == null) {
			canvas.restore();
			return;
		}
		int kLineNum = chartData.getKLineSize();
		int len = Math.min(drawIndex + kLineNum, cci.length);

		int yMax = 0;
		int yMin = 0;
		boolean isFirst = false;
		// Leading zeros are taken as "not computed yet": yMin is seeded by the first non-zero
		// value, and yMax starts at 0, so the range always reaches 0 or above. Example: 0, 0, 50,
		// -30, 120 gives yMin -30, yMax 120, yHeight 150.
		for (int i = drawIndex; i < len; i++) {
			// 寻找指标序列的真正起点
			if (cci[i] != 0 && !isFirst) {
				yMin = cci[i];
				isFirst = true;
			}

			if (isFirst) {
				yMax = Math.max(cci[i], yMax);
				yMin = Math.min(cci[i], yMin);
			}
		}

		int yHeight = yMax - yMin;
		// A flat or all-zero window would divide by zero when scaling, so nothing is drawn, not
		// even the legend.
		if (yHeight == 0) {
			canvas.restore();
			return;
		}
		String leftTop = NumberFormatter.formatIntScaled(yMax, 1);
		String middle = NumberFormatter.formatIntScaled((yMax + yMin) / 2, 1);
		String leftBottom = NumberFormatter.formatIntScaled(yMin, 1);

		// 绘制左上,左中、左下的文字说明
		drawRightLabels(textPadding, textPadding, canvas, leftTop, middle, leftBottom);

		// 重置绘图剪切区域
		canvas.clipRect(getPaddingLeft(), getPaddingTop() + textPadding - textPadding, getWidth() - rightDistance - getPaddingRight(), getHeight() - getPaddingBottom()
				- textPadding + textPadding);
		// The drawing band is inset by textPadding at the top and the bottom of the padded area.
		int drawHeight = getHeight() - (getPaddingTop() + getPaddingBottom()) - 2 * textPadding;
		int drawTop = getPaddingTop() + textPadding;

		float offset = chartData.getKLineWidth();
		boolean isFlat = false;
		int[] colors = chartData.getPriceColors();
		// The loop stops at len - 1 because each step draws the segment from point i to point i +
		// 1.
		for (int i = drawIndex; i < len - 1; i++) {
			// 指标序列起点之前的0值不绘制
			if (cci[i] != 0) {
				// The flag latches: once the first non-zero value is seen, later zeros are drawn
				// as real values.
				isFlat = true;
			}

			if (isFlat) {
				// 绘制static0
				float x1 = (i - drawIndex) * offset + getPaddingLeft() + offset / 2;
				float x2 = getPaddingLeft() + (i + 1 - drawIndex) * offset + offset / 2;
				// Linear map from value to y. Example: drawTop 1, drawHeight 100, yMin -30,
				// yHeight 150: the value 120 maps to 1 + 100 - 150*100/150 = 1 (top), and -30 maps
				// to 101 (bottom).
				int cci1 = drawTop + drawHeight - (cci[i] - yMin) * drawHeight / yHeight;
				int cci2 = drawTop + drawHeight - (cci[i + 1] - yMin) * drawHeight / yHeight;
				paint.setColor(colors[0]);
				canvas.drawLine(x1, cci1, x2, cci2, paint);
			}
		}

		// 绘制左下角的文字说明
		int screenIndex = chartData.getScreenIndex();
		// A screen index of -1 means no selected candle, so the last value is used; otherwise the
		// selection is relative to the visible window and is clamped to the last element.
		// drawLegend shows the parameter text instead when the index is negative.
		int screenItem = cci.length - 1;
		if (screenIndex != -1) {
			screenItem = screenIndex + drawIndex;
		}
		int index = screenItem > cci.length - 1 ? cci.length - 1 : screenItem;
		drawLegend(canvas, new String[][] { { "CCI:", NumberFormatter.formatIntScaled(cci[index], 1) } }, colors);

		canvas.restore();
	}

	/**
	 * Draws the DDD and AMA lines (columns 0 and 1) over their shared range, or a "--" legend when
	 * there is no data or the range is flat.
	 */
	private void drawDma(Canvas canvas) {
		if (chartData == null) {
			return;
		}
		canvas.save();
		currentDataModel = chartData.getDataModel();
		if (currentDataModel == null) {
			canvas.restore();
			return;
		}
		int[][] DDDAMA = chartData.getDma();
		int drawIndex = currentDataModel.getKLineOffset();
		// The placeholder is drawn after the restore, so it is painted on the unclipped canvas.
		if (DDDAMA == null) {
			canvas.restore();
			drawPlaceholder(canvas);
			return;
		}
		int kLineNum = chartData.getKLineSize();
		int len = Math.min(drawIndex + kLineNum, DDDAMA.length);
		// 副图纵坐标的最大最小值
		int yMax = 0;
		// yMax starts at 0 and yMin at Integer.MAX_VALUE, so yMax is never negative, while yMin
		// takes the true minimum of both columns.
		int yMin = Integer.MAX_VALUE;
		for (int i = drawIndex; i < len; i++) {
			if (yMax < DDDAMA[i][0]) {
				yMax = DDDAMA[i][0];
			}
			if (yMax < DDDAMA[i][1]) {
				yMax = DDDAMA[i][1];
			}
			if (yMin > DDDAMA[i][0]) {
				yMin = DDDAMA[i][0];
			}
			if (yMin > DDDAMA[i][1]) {
				yMin = DDDAMA[i][1];
			}
		}

		int yHeight = yMax - yMin;
		if (yHeight == 0) {
			canvas.restore();
			drawPlaceholder(canvas);
			return;
		}
		// Values are stored as integers scaled by 10 to the power of the decimal length; e.g. 1234
		// with a decimal length of 2 shows as 12.34.
		String leftTop = NumberFormatter.formatFloat((float) (yMax / Math.pow(10, currentDataModel.getmDecimalLen())), 2);
		String middle = NumberFormatter.formatFloat((float) ((yMax + yMin) / 2 / Math.pow(10, currentDataModel.getmDecimalLen())), 2);
		String leftBottom = NumberFormatter.formatFloat((float) (yMin / Math.pow(10, currentDataModel.getmDecimalLen())), 2);

		// 绘制左上,左中、左下的文字说明
		drawRightLabels(textPadding, textPadding, canvas, leftTop, middle, leftBottom);

		// 重置绘图剪切区域
		canvas.clipRect(getPaddingLeft(), getPaddingTop() + textPadding - textPadding, getWidth() - rightDistance - getPaddingRight(), getHeight() - getPaddingBottom()
				- textPadding + textPadding);
		// 绘制副图区域的矩形指标区
		int drawHeight = getHeight() - (getPaddingTop() + getPaddingBottom()) - 2 * textPadding;
		int drawTop = getPaddingTop() + textPadding;

		float lineWidth = chartData.getKLineWidth();
		int[] colors = chartData.getPriceColors();

		// The x positions place each point at the centre of its candle slot: slot left edge plus
		// half of the candle width.
		for (int i = drawIndex; i < len - 1; i++) {
			// X轴坐标位置
			float ddd1 = (i - drawIndex) * lineWidth + getPaddingLeft() + lineWidth / 2;
			float ddd2 = getPaddingLeft() + (i + 1 - drawIndex) * lineWidth + lineWidth / 2;
			// Segments starting before absolute index 50 are skipped entirely. The check uses the
			// absolute series index, not the position inside the window.
			if (i < 50) {
				continue;
			}
			// 绘制static0
			int dddy1 = drawTop + drawHeight - (DDDAMA[i][0] - yMin) * drawHeight / yHeight;
			int dddy2 = drawTop + drawHeight - (DDDAMA[i + 1][0] - yMin) * drawHeight / yHeight;
			paint.setColor(colors[0]);
			canvas.drawLine(ddd1, dddy1, ddd2, dddy2, paint);
			// 绘制static1
			if (i < 60) {
				continue;
			}
			// AMA segments begin only from absolute index 60, so between 50 and 59 only the DDD
			// line is drawn.
			int ama1 = drawTop + drawHeight - (DDDAMA[i][1] - yMin) * drawHeight / yHeight;
			int ama2 = drawTop + drawHeight - (DDDAMA[i + 1][1] - yMin) * drawHeight / yHeight;
			paint.setColor(colors[1]);
			canvas.drawLine(ddd1, ama1, ddd2, ama2, paint);
		}

		// 绘制左下角的文字说明
		int screenIndex = chartData.getScreenIndex();
		int screenItem = DDDAMA.length - 1;
		if (screenIndex != -1) {
			screenItem = screenIndex + drawIndex;
		}
		int dddIndex = screenItem > DDDAMA.length - 1 ? (DDDAMA.length - 1) : screenItem;
		String[][] legend = new String[2][];

		legend[0] = new String[] {
				"DDD:", NumberFormatter.formatFloat((float) (DDDAMA[dddIndex][0] / Math.pow(10, currentDataModel.getmDecimalLen())), 2) };
		legend[1] = new String[] {
				"AMA:", NumberFormatter.formatFloat((float) (DDDAMA[dddIndex][1] / Math.pow(10, currentDataModel.getmDecimalLen())), 2) };
		drawLegend(canvas, legend, colors);

		canvas.restore();
	}

	/**
	 * Draws the K, D and J lines (columns 0 to 2), or only the default 0–1000 scale labels when
	 * the holder has no KDJ data.
	 */
	private void drawKdj(Canvas canvas) {
		if (chartData == null) {
			return;
		}
		canvas.save();

		currentDataModel = chartData.getDataModel();
		if (currentDataModel == null) {
			canvas.restore();
			return;
		}
		int drawIndex = currentDataModel.getKLineOffset();
		int[][] KDJ = chartData.getKdj();
		float lineWidth = chartData.getKLineWidth();
		int[] colors = chartData.getPriceColors();
		int kLineNum = chartData.getKLineSize();
		int len = 0;
		int yMax = 0;
		int yMin = 0;
		// With no data the right labels still show a fixed 0–1000 scale, and the method returns
		// after clipping without drawing lines or a legend.
		if (KDJ == null) {
			yMax = 1000;
			yMin = 0;
			String leftTop = NumberFormatter.formatIntScaled(yMax, 1);
			String middle = NumberFormatter.formatIntScaled((yMax + yMin) / 2, 1);
			String leftBottom = NumberFormatter.formatIntDigits(yMin, 1);

			// 绘制左上,左中、左下的文字说明
			drawRightLabels(textPadding, textPadding, canvas, leftTop, middle, leftBottom);
		} else {
			len = Math.min(drawIndex + kLineNum, KDJ.length);
			// The range starts at 0, so it always includes zero, and it is taken over the segment
			// start points drawIndex to len - 2.
			for (int i = drawIndex; i < len - 1; i++) {
				yMax = Math.max(Math.max(Math.max(yMax, KDJ[i][0]), KDJ[i][1]), KDJ[i][2]);
				yMin = Math.min(Math.min(Math.min(yMin, KDJ[i][0]), KDJ[i][1]), KDJ[i][2]);
			}

			// Values are hundredths, shown with one decimal; e.g. 8523 becomes 85.2.
			String leftTop = NumberFormatter.formatFloat((float) yMax / 100.0f, 1);
			String middle = NumberFormatter.formatFloat((float) (yMax + yMin) / 2.0f / 100.0f, 1);
			String leftBottom = NumberFormatter.formatFloat((float) yMin / 100.0f, 1);

			// 绘制左上,左中、左下的文字说明
			drawRightLabels(textPadding, textPadding, canvas, leftTop, middle, leftBottom);
		}

		// 重置绘图剪切区域
		canvas.clipRect(getPaddingLeft(), getPaddingTop() + textPadding - textPadding, getWidth() - rightDistance - getPaddingRight(), getHeight() - getPaddingBottom()
				- textPadding + textPadding);
		// 绘制副图区域的KDJ指标区
		int drawHeight = getHeight() - (getPaddingTop() + getPaddingBottom()) - 2 * textPadding;
		int drawTop = getPaddingTop() + textPadding;

		// This check comes after the labels so the default scale stays visible when there is no
		// data.
		if (KDJ == null) {
			canvas.restore();
			return;
		}

		for (int i = drawIndex; i < len - 1; i++) {
			float kdj1 = (i - drawIndex) * lineWidth + getPaddingLeft() + lineWidth / 2;
			float kdj2 = getPaddingLeft() + (i + 1 - drawIndex) * lineWidth + lineWidth / 2;
			// 绘制static0 K
			int k1 = scaleVolumeToPixel(drawTop, drawHeight, KDJ[i][0], yMax, yMin);
			// scaleVolumeToPixel clamps to the band, so values at or beyond the range edges sit
			// exactly on the top or bottom line.
			int k2 = scaleVolumeToPixel(drawTop, drawHeight, KDJ[i + 1][0], yMax, yMin);
			paint.setColor(colors[0]);
			canvas.drawLine(kdj1, k1, kdj2, k2, paint);
			// 绘制static1 D
			int d1 = scaleVolumeToPixel(drawTop, drawHeight, KDJ[i][1], yMax, yMin);
			int d2 = scaleVolumeToPixel(drawTop, drawHeight, KDJ[i + 1][1], yMax, yMin);
			paint.setColor(colors[1]);
			canvas.drawLine(kdj1, d1, kdj2, d2, paint);
			// 绘制static2 J
			int j1 = scaleVolumeToPixel(drawTop, drawHeight, KDJ[i][2], yMax, yMin);
			int j2 = scaleVolumeToPixel(drawTop, drawHeight, KDJ[i + 1][2], yMax, yMin);
			paint.setColor(colors[2]);
			canvas.drawLine(kdj1, j1, kdj2, j2, paint);
		}

		// 绘制左下角的文字说明
		int screenIndex = chartData.getScreenIndex();
		int screenItem = KDJ.length - 1;
		if (screenIndex != -1) {
			screenItem = screenIndex + drawIndex;
		}
		// Same selection rule as the other indicators: the last element when there is no
		// selection, otherwise the window-relative index clamped to the end.
		int kdjIndex = (screenItem > KDJ.length - 1) ? (KDJ.length - 1) : screenItem;
		String[][] legend = new String[3][];
		legend[0] = new String[] { "K:", NumberFormatter.formatFloat(KDJ[kdjIndex][0] / 100.0f, 1) };
		legend[1] = new String[] { "D:", NumberFormatter.formatFloat(KDJ[kdjIndex][1] / 100.0f, 1) };
		legend[2] = new String[] { "J:", NumberFormatter.formatFloat(KDJ[kdjIndex][2] / 100.0f, 1) };
		drawLegend(canvas, legend, colors);

		canvas.restore();
	}

	/**
	 * Draws the DIFF and DEA lines (columns 2 and 3) and the MACD histogram (column 4) around a
	 * zero line placed by the range.
	 */
	private void drawMacd(Canvas canvas) {
		if (chartData == null) {
			return;
		}
		canvas.save();
		currentDataModel = chartData.getDataModel();
		if (currentDataModel == null) {
			canvas.restore();
			return;
		}
		int drawIndex = currentDataModel.getKLineOffset();
		// Each row is indexed by columns 2 to 4 only; columns 0 and 1 are not read here.
		int[][] diffDeaMacd = chartData.getMacd();
		if (diffDeaMacd == null) {
			canvas.restore();
			return;
		}

		int kLineNum = chartData.getKLineSize();
		// 确保要绘制的X数量与指标序列保持一致
		int len = Math.min(drawIndex + kLineNum, diffDeaMacd.length);

		// 副图纵坐标的最大最小值
		int yMax = 0;
		int yMin = 0;
		// Both bounds start at 0, so yMax is at least 0 and yMin is at most 0.
		for (int i = drawIndex; i < len; i++) {
			yMax = Math.max(Math.max(Math.max(diffDeaMacd[i][2], diffDeaMacd[i][3]), diffDeaMacd[i][4]), yMax);
			yMin = Math.min(Math.min(Math.min(diffDeaMacd[i][2], diffDeaMacd[i][3]), diffDeaMacd[i][4]), yMin);
		}

		// Because yMax >= 0 >= yMin, the sum of absolute values equals yMax - yMin; zero means
		// every visible value is 0.
		int yHeight = Math.abs(yMax) + Math.abs(yMin);
		if (yHeight == 0) {
			canvas.restore();
			return;
		}
		// MACD values carry one more decimal digit than prices, hence the extra power of ten; e.g.
		// a decimal length of 2 divides by 1000.
		String leftTop = NumberFormatter.formatFloat((float) (yMax / Math.pow(10, currentDataModel.getmDecimalLen() + 1)), 2);
		String middle = NumberFormatter.formatFloat((float) ((yMax + yMin) / 2 / Math.pow(10, currentDataModel.getmDecimalLen() + 1)), 2);
		String leftBottom = NumberFormatter.formatFloat((float) (yMin / Math.pow(10, currentDataModel.getmDecimalLen() + 1)), 2);

		// 绘制左上,左中、左下的文字说明
		drawRightLabels(textPadding, textPadding, canvas, leftTop, middle, leftBottom);

		// 重置绘图剪切区域
		canvas.clipRect(getPaddingLeft(), getPaddingTop() + textPadding - textPadding, getWidth() - rightDistance - getPaddingRight(), getHeight() - getPaddingBottom()
				- textPadding + textPadding);
		int drawHeight = getHeight() - (getPaddingTop() + getPaddingBottom()) - 2 * textPadding;
		int drawTop = getPaddingTop() + textPadding;
		int zore;
		// zore is the zero line's offset from drawTop. yMin >= 0 here only when yMin is 0, so zero
		// sits at the bottom. Example: drawHeight 100, yMax 300, yMin -100 gives yHeight 400 and
		// zore 100 - 25 = 75; the value 300 then maps to 75 - 75 = 0.
		if (yMin >= 0) {
			zore = drawHeight;
		} else {
			zore = (int) (drawHeight - drawHeight * 1.0f * Math.abs(yMin) / yHeight);
		}
		float lineWidth = chartData.getKLineWidth();
		int[] colors = chartData.getPriceColors();

		// This loop runs to len, not len - 1, so every visible candle gets a histogram bar while
		// the two lines stop one point earlier.
		for (int i = drawIndex; i < len; i++) {
			// X轴位置
			float x1 = (i - drawIndex) * lineWidth + getPaddingLeft() + lineWidth / 2;
			float x2 = getPaddingLeft() + (i + 1 - drawIndex) * lineWidth + lineWidth / 2;
			// Line segments need a next point, so they are skipped on the last visible candle.
			if (i < len - 1) {
				// static0
				paint.setColor(colors[0]);
				canvas.drawLine(
						x1,
						(int) (drawTop + zore - (drawHeight * 1.0f * diffDeaMacd[i][2]) / yHeight),
						x2,
						(int) (drawTop + zore - (drawHeight * 1.0f * diffDeaMacd[i + 1][2]) / yHeight),
						paint);
				// static1
				paint.setColor(colors[1]);
				canvas.drawLine(
						x1,
						(int) (drawTop + zore - (drawHeight * 1.0f * diffDeaMacd[i][3]) / yHeight),
						x2,
						(int) (drawTop + zore - (drawHeight * 1.0f * diffDeaMacd[i + 1][3]) / yHeight),
						paint);
			}
			// static2柱状线
			if (diffDeaMacd[i][4] > 0) {
				// Positive histogram values take the up color; zero and negative values take the
				// down color.
				paint.setColor(chartData.getUpColor());
			} else {
				paint.setColor(chartData.getDownColor());
			}
			// A vertical bar from the zero line at the candle's centre; positive values rise above
			// zero and negative values extend below it.
			canvas.drawLine(x1, drawTop + zore, x1, drawTop + zore - (drawHeight * 1.0f * diffDeaMacd[i][4]) / yHeight, paint);
		}

		// 绘制左下角的文字说明
		int screenIndex = chartData.getScreenIndex();
		int screenItem = diffDeaMacd.length - 1;
		if (screenIndex != -1) {
			screenItem = screenIndex + drawIndex;
		}
		// The legend values use the same power-of-ten divisor as the scale labels.
		int macdIndex = screenItem > (diffDeaMacd.length - 1) ? (diffDeaMacd.length - 1) : screenItem;

		String[][] diffDeaMacdArr = new String[3][];
		diffDeaMacdArr[0] = new String[] { "DIFF:", NumberFormatter.formatFloat((float) (diffDeaMacd[macdIndex][2] / Math.pow(10, currentDataModel.getmDecimalLen() + 1)), 2) };
		diffDeaMacdArr[1] = new String[] { "DEA:", NumberFormatter.formatFloat((float) (diffDeaMacd[macdIndex][3] / Math.pow(10, currentDataModel.getmDecimalLen() + 1)), 2) };
		diffDeaMacdArr[2] = new String[] { "MACD:", NumberFormatter.formatFloat((float) (diffDeaMacd[macdIndex][4] / Math.pow(10, currentDataModel.getmDecimalLen() + 1)), 2) };
		drawLegend(canvas, diffDeaMacdArr, colors);

		canvas.restore();
	}

	/**
	 * 模式7需要根据证券所属市场、是否可转债以及屏幕方向换算为实际绘制的模式
	 */
	private int getPaintMode() {
		// If the mode is 7 but there is no holder or data model, 7 is returned unchanged; onDraw
		// has no branch for 7, so nothing indicator-specific is drawn. This method also refreshes
		// currentDataModel as a side effect.
		int mode = getMode();
		if (mode == 7) {
			currentDataModel = chartData != null ? chartData.getDataModel() : null;
			if (currentDataModel != null) {
				// MACD (1) is chosen only in portrait, when the security's type and its code's
				// market disagree and the code is not a convertible bond; every other case
				// resolves to volume (0).
				if (!Functions.isSameMarket(currentDataModel.getType(), Functions.getMarket(currentDataModel.getCode()))
						&& !Functions.isConvertibleBond(currentDataModel.getCode())
						&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					mode = 1;
				} else {
					mode = 0;
				}
			}
		}

		return mode;
	}

	/**
	 * 绘制RSI 只有一个矩形区域<br>
	 */
	private void drawRsi(Canvas canvas) {
		// RSI uses a fixed 0–1000 scale whatever the data, so the labels are constants and are
		// drawn before the data check.
		if (chartData == null) {
			return;
		}
		canvas.save();
		currentDataModel = chartData.getDataModel();
		if (currentDataModel == null) {
			canvas.restore();
			return;
		}
		// The scale is fixed, so these labels do not depend on the series.
		String leftTop = NumberFormatter.formatIntScaled(1000, 1);
		String middle = NumberFormatter.formatIntScaled(500, 1);
		String leftBottom = NumberFormatter.formatIntDigits(0, 1);
		// 绘制左上,左中、左下的文字说明
		drawRightLabels(textPadding, textPadding, canvas, leftTop, middle, leftBottom);

		// 重置绘图剪切区域
		canvas.clipRect(getPaddingLeft(), getPaddingTop() + textPadding - textPadding, getWidth() - rightDistance - getPaddingRight(), getHeight() - getPaddingBottom()
				- textPadding + textPadding);
		// 绘制副图区域的RSI指标区
		int drawHeight = getHeight() - (getPaddingTop() + getPaddingBottom()) - 2 * textPadding;
		int drawTop = getPaddingTop() + textPadding;

		int drawIndex = currentDataModel.getKLineOffset();
		int[][] rsi = chartData.getRsi();
		float lineWidth = chartData.getKLineWidth();
		int[] colors = chartData.getPriceColors();

		// A missing series leaves the fixed labels visible but draws no lines or legend.
		if (rsi == null) {
			canvas.restore();
			return;
		}
		int kLineNum = chartData.getKLineSize();
		int len = Math.min(drawIndex + kLineNum, rsi.length);
		// One segment per pair of neighbouring points, for each of the three RSI columns.
		for (int i = drawIndex; i < len - 1; i++) {

			float rsi1 = getPaddingLeft() + (i - drawIndex) * lineWidth + (float) lineWidth / 2;
			float rsi2 = getPaddingLeft() + (i + 1 - drawIndex) * lineWidth + (float) lineWidth / 2;

			// 竖线指标1
			int linerRsi1 = (int) (drawTop + drawHeight - (drawHeight * rsi[i][0]) / 1000);
			// Example: drawHeight 100, drawTop 1, value 700 gives 1 + 100 - 70 = 31. The first two
			// series are not clamped, so values outside 0–1000 can leave the band, where the clip
			// cuts them.
			int linerRsi2 = (int) (drawTop + drawHeight - (drawHeight * rsi[i + 1][0]) / 1000);
			paint.setColor(colors[0]);
			canvas.drawLine(rsi1, linerRsi1, rsi2, linerRsi2, paint);

			// 竖线指标2
			linerRsi1 = (int) (drawTop + drawHeight - (drawHeight * rsi[i][1]) / 1000);
			linerRsi2 = (int) (drawTop + drawHeight - (drawHeight * rsi[i + 1][1]) / 1000);
			paint.setColor(colors[1]);
			canvas.drawLine(rsi1, linerRsi1, rsi2, linerRsi2, paint);

			// 竖线指标3
			linerRsi1 = (int) (drawTop + drawHeight - (drawHeight * rsi[i][2]) / 1000);
			// 超出范围时在边界显示
			if (rsi[i][2] > 1000) {
				// Only the third series is pinned inside the band: above 1000 it sits one pixel
				// below the top, below 0 one pixel above the bottom.
				linerRsi1 = (int) (drawTop + 1);
			} else if (rsi[i][2] < 0) {
				linerRsi1 = (int) (drawTop + drawHeight - 1);
			}
			linerRsi2 = (int) (drawTop + drawHeight - (drawHeight * rsi[i + 1][2]) / 1000);
			if (rsi[i + 1][2] > 1000) {
				linerRsi2 = (int) (drawTop + 1);
			} else if (rsi[i + 1][2] < 0) {
				linerRsi2 = (int) (drawTop + drawHeight - 1);
			}
			paint.setColor(colors[2]);
			canvas.drawLine(rsi1, linerRsi1, rsi2, linerRsi2, paint);
		}

		// 绘制左下角的文字说明
		int screenIndex = chartData.getScreenIndex();
		int screenItem = rsi.length - 1;
		if (screenIndex != -1) {
			screenItem = screenIndex + drawIndex;
		}
		int rsiIndex = (screenItem > rsi.length - 1) ? (rsi.length - 1) : screenItem;
		String[][] legend = new String[3][];
		legend[0] = new String[] { "RSI1:", NumberFormatter.formatIntScaled(rsi[rsiIndex][0], 1) };
		legend[1] = new String[] { "RSI2:", NumberFormatter.formatIntScaled(rsi[rsiIndex][1], 1) };
		legend[2] = new String[] { "RSI3:", NumberFormatter.formatIntScaled(rsi[rsiIndex][2], 1) };
		drawLegend(canvas, legend, colors);

		canvas.restore();
	}

	/**
	 * 绘制副图区域的成交量和均线<br>
	 */
	private void drawVolume(Canvas canvas) {
		// Draws volume bars colored by rise or fall, the volume moving-average lines, and a legend
		// of VOL plus one MA value per configured period.
		if (chartData == null) {
			return;
		}
		canvas.save();
		currentDataModel = chartData.getDataModel();
		if (currentDataModel == null) {
			canvas.restore();
			return;
		}
		// Column 4 of each K-line row drives the rise/fall coloring; a missing K-line array stops
		// drawing before any labels are painted.
		int[][] k = currentDataModel.getKData();// 数据
		if (k == null) {
			canvas.restore();
			return;
		}

		// 绘制左上,左中、左下的文字说明
		drawVolumeLabels(textPadding, textPadding, canvas);

		// 重置绘图剪切区域
		canvas.clipRect(getPaddingLeft(), getPaddingTop() + textPadding - textPadding, getWidth() - rightDistance - getPaddingRight(), getHeight() - getPaddingBottom()
				- textPadding + textPadding);
		// All bar tops and MA points are mapped into this inset band using maxVolume from
		// updateVolumeScale.
		int drawHeight = getHeight() - (getPaddingTop() + getPaddingBottom()) - 2 * textPadding;
		int drawTop = getPaddingTop() + textPadding;

		int kLineNum = chartData.getKLineSize();
		int drawIndex = currentDataModel.getKLineOffset();

		float kLineWidth = chartData.getKLineWidth();
		// 柱体宽度,不小于textPadding
		float lineWidth = (kLineWidth - textPadding);
		// The bar is the candle width minus textPadding, but never narrower than textPadding; e.g.
		// with a padding of 2, a width of 8 gives 6 and a width of 3 gives 1, raised to 2.
		if (lineWidth < textPadding) {
			lineWidth = textPadding;
		}
		// 可绘制的K线终点
		int len = Math.min(drawIndex + kLineNum, k.length);
		// getMode is used here, not getPaintMode, so the raw mode 7 also passes the mode checks
		// below.
		int mode = getMode();
		// 昨收
		int cp = currentDataModel.getCp();

		// 取成交量数据序列
		long[] vols = currentDataModel.getKVolData();
		if (vols == null) {
			canvas.restore();
			return;
		}
		int color = 0;
		paint.setStrokeWidth(textPadding);
		for (int i = drawIndex; i < len; i++) {
			float left = (i - drawIndex) * kLineWidth + getPaddingLeft();
			boolean isRise = false;
			color = chartData.getUpColor();
			isRise = true;
			// A bar counts as rising unless column 4 drops below the previous candle's column 4,
			// or, for the very first candle, below cp; equal values count as rising.
			if (i > 0 && k[i][4] < k[i - 1][4]) {
				color = chartData.getVolumeFallColor();
				isRise = false;
			} else if (i == 0 && k[i][4] < cp) {
				color = chartData.getVolumeFallColor();
				isRise = false;
			}
			// 在绘制前,即使最大成交量为0了,也要把坐标轴指标值显示完整
			long maxValueTmp = maxVolume;
			// Zero only before updateVolumeScale has run, since that method floors the value at 2;
			// the method returns and draws no bars or MA lines.
			if (maxValueTmp == 0) {
				canvas.restore();
				return;
			}
			// The bar top comes from scaleToPixel, and every bar ends at getHeight() -
			// textPadding.
			int barH = (int) scaleToPixel(vols[i], maxValueTmp, drawTop, drawHeight);
			// 涨
			if (isRise) {
				if (mode == 0 || mode == 7) {
					float offset1 = 0.0f;
					float offset2 = 0.0f;
					// Narrow rising bars are filled; wider ones are outlined, inset one pixel on
					// each side. Falling bars below are always filled.
					if (lineWidth <= textPadding) {
						paint.setStyle(Style.FILL);
					} else {
						if (lineWidth - 1.0f > 0.0f) {
							offset1 = 1.0f;
							offset2 = 1.0f;
						}
						paint.setStyle(Style.STROKE);
					}
					paint.setColor(color);
					canvas.drawRect(left + offset1, barH, left + lineWidth - offset2, getHeight() - textPadding, paint);
				} // 跌
			} else {
				if (mode == 0 || mode == 7) {
					paint.setStyle(Style.FILL);
					paint.setColor(color);
					canvas.drawRect(left, barH, left + lineWidth, getHeight() - textPadding, paint);
				}
			}
		}

		// 绘制均量均额
		long[][] avgVol = chartData.getAvgVol();
		int[] colors = chartData.getPriceColors();
		int[] volMaPeriods = chartData.getVolParams();
		if (avgVol == null) {
			canvas.restore();
			return;
		}
		paint.setStyle(Style.FILL);
		// One polyline per MA period; periods longer than the whole K-line history are skipped.
		for (int i = 0; i < volMaPeriods.length; i++) {
			if (k.length < volMaPeriods[i]) {
				continue;
			}
			if (avgVol.length <= drawIndex) {
				continue;
			}
			paint.setColor(colors[i]);
			// 左边第一天的边界起点
			int begin = Math.max(drawIndex, volMaPeriods[i] - 1);
			// 起点x坐标
			float x = (begin - drawIndex) * kLineWidth + getPaddingLeft() + kLineWidth / 2;
			// begin is the first candle where this average exists (period - 1) or the window
			// start, whichever is later; e.g. period 5 with drawIndex 0 gives begin 4.
			if (begin >= avgVol.length || i >= avgVol[begin].length) {
				continue;
			}
			int y = (int) scaleToPixel(avgVol[begin][i], maxVolume, drawTop, drawHeight);
			for (int p = begin; p < len && p < avgVol.length; p++) {
				float x1 = getPaddingLeft() + (p - drawIndex) * kLineWidth + kLineWidth / 2;
				int y1 = (int) scaleToPixel(avgVol[p][i], maxVolume, drawTop, drawHeight);
				// Segments are drawn only where the endpoint is positive, but the pen still moves,
				// so the line resumes after zero gaps.
				if (avgVol[p][i] > 0) {
					canvas.drawLine(x, y, x1, y1, paint);
				}
				x = x1;
				y = y1;
			}
		}
		// Legend index: the last average when there is no selection, otherwise the window-relative
		// selection clamped to both arrays.
		int volIndex = avgVol.length - 1;
		if (chartData.getScreenIndex() != -1) {
			volIndex = chartData.getScreenIndex() + drawIndex;
		}
		volIndex = volIndex > avgVol.length - 1 ? (avgVol.length - 1) : volIndex;
		volIndex = volIndex > vols.length - 1 ? (vols.length - 1) : volIndex;
		String volValue = formatVolume(vols[volIndex]);
		// Row 0 is the volume itself; each later row holds one MA, with only the first label
		// prefixed, giving for example "MA 5:" followed by "10:".
		String[][] legend = new String[volMaPeriods.length + 1][2];
		legend[0][0] = "VOL:";
		legend[0][1] = volValue;
		long[] ma = avgVol[volIndex];
		// Labels use the periods from AppConfig while the values come from the holder's columns;
		// the loop stops at the shorter of the two lists.
		int[] maLengths = AppConfig.getInstance().getVolParams();
		int[] legendColors = new int[colors.length + 1];
		legendColors[0] = colors[0];
		for (int i = 0; i < maLengths.length && i < volMaPeriods.length; i++) {
			if (i == 0) {
				legend[i + 1][0] = "MA " + maLengths[i] + ":";
			} else {
				legend[i + 1][0] = maLengths[i] + ":";
			}

			String maString = formatVolume(ma[i]);
			legend[i + 1][1] = maString;
			legendColors[i + 1] = colors[i];
		}
		drawLegend(canvas, legend, legendColors);
		canvas.restore();
	}

	/**
	 * Draws the two WR lines (columns 0 and 1) over their combined visible range, with the right
	 * labels and a two-item legend.
	 */
	private void drawWr(Canvas canvas) {
		if (chartData == null) {
			return;
		}
		canvas.save();
		currentDataModel = chartData.getDataModel();
		if (currentDataModel == null) {
			canvas.restore();
			return;
		}
		int drawIndex = currentDataModel.getKLineOffset();
		int[][] WR = chartData.getWr();
		if (WR == null) {
			canvas.restore();
			return;
		}
		int kLineNum = chartData.getKLineSize();
		int len = Math.min(drawIndex + kLineNum, WR.length);
		int yMax = 0;
		// Starting yMin at Integer.MAX_VALUE and yMax at 0 gives the true minimum but a maximum of
		// at least 0.
		int yMin = Integer.MAX_VALUE;
		for (int i = drawIndex; i < len; i++) {
			if (yMax < WR[i][0]) {
				yMax = WR[i][0];
			}
			if (yMax < WR[i][1]) {
				yMax = WR[i][1];
			}
			if (yMin > WR[i][0]) {
				yMin = WR[i][0];
			}
			if (yMin > WR[i][1]) {
				yMin = WR[i][1];
			}
		}
		int yHeight = yMax - yMin;
		if (yHeight == 0) {
			canvas.restore();
			return;
		}
		// WR values are formatted with two digits of scaling, unlike the one used by CCI and BIAS.
		String leftTop = NumberFormatter.formatIntScaled(yMax, 2);
		String middle = NumberFormatter.formatIntScaled((yMax + yMin) / 2, 2);
		String leftBottom = NumberFormatter.formatIntDigits(yMin, 2);
		// 绘制左上,左中、左下的文字说明
		drawRightLabels(textPadding, textPadding, canvas, leftTop, middle, leftBottom);
		// 重置绘图剪切区域
		canvas.clipRect(getPaddingLeft(), getPaddingTop() + textPadding - textPadding, getWidth() - rightDistance - getPaddingRight(), getHeight() - getPaddingBottom()
				- textPadding + textPadding);
		// 绘制副图区域的WR指标区
		int drawHeight = getHeight() - (getPaddingTop() + getPaddingBottom()) - 2 * textPadding;
		int drawTop = getPaddingTop() + textPadding;
		float lineWidth = chartData.getKLineWidth();
		int[] colors = chartData.getPriceColors();
		boolean isFlat1 = false;
		boolean isFlat2 = false;
		for (int i = drawIndex; i < len - 1; i++) {
			float x1 = (i - drawIndex) * lineWidth + getPaddingLeft() + lineWidth / 2;
			float x2 = getPaddingLeft() + (i + 1 - drawIndex) * lineWidth + lineWidth / 2;
			// 绘制static0
			paint.setColor(colors[0]);
			// Same linear map as CCI, done in float: drawTop plus drawHeight minus the value's
			// share of the range.
			int y1 = (int) (drawTop + drawHeight * 1.0f - (WR[i][0] - yMin) * drawHeight / yHeight);
			int y2 = (int) (drawTop + drawHeight * 1.0f - (WR[i + 1][0] - yMin) * drawHeight / yHeight);
			// Each series has its own latch, so one line can start drawing before the other when
			// their leading zeros differ.
			if (WR[i][0] != 0) {
				isFlat1 = true;
			}
			if (isFlat1) {
				canvas.drawLine(x1, y1, x2, y2, paint);
			}
			// 绘制static1
			paint.setColor(colors[1]);
			y1 = (int) (drawTop + drawHeight * 1.0f - (WR[i][1] - yMin) * drawHeight / yHeight);
			y2 = (int) (drawTop + drawHeight * 1.0f - (WR[i + 1][1] - yMin) * drawHeight / yHeight);
			if (WR[i][1] != 0) {
				isFlat2 = true;
			}
			if (isFlat2) {
				canvas.drawLine(x1, y1, x2, y2, paint);
			}
		}
		// 绘制左下角的文字说明
		int screenIndex = chartData.getScreenIndex();
		int screenItem = WR.length - 1;
		if (screenIndex != -1) {
			screenItem = screenIndex + drawIndex;
		}
		int wrIndex = screenItem > WR.length - 1 ? (WR.length - 1) : screenItem;
		String[][] legend = new String[2][];
		legend[0] = new String[] { "WR1:", NumberFormatter.formatIntScaled(WR[wrIndex][0], 2) };
		legend[1] = new String[] { "WR2:", NumberFormatter.formatIntScaled(WR[wrIndex][1], 2) };
		drawLegend(canvas, legend, colors);
		canvas.restore();
	}

	/**
	 * 无DMA数据时绘制占位图例
	 */
	private void drawPlaceholder(Canvas canvas) {
		// Shows the DMA item names with "--" values when there is nothing to plot.
		if (chartData == null) {
			return;
		}
		drawLegend(canvas, new String[][] { { "DDD:", "--" },
				{ "AMA:", "--" } }, chartData.getPriceColors());
	}

	/**
	 * Sets up the sizes and paint defaults this view needs on top of the base paint; setDataSource
	 * calls it again, so textSize is reset each time.
	 */
	@Override
	protected void initPaint() {
		super.initPaint();
		Resources res = getResources();
		// Text size, padding and legend spacing are read from dimension resources, so they follow
		// the device density.
		defaultTextSize = res.getDimensionPixelSize(R.dimen.subMenuFontWidth);
		textSize = defaultTextSize;
		textPadding = getResources().getDimensionPixelSize(R.dimen.dip1);
		labelSpacing = getResources().getDimensionPixelOffset(R.dimen.dip5);
		paint.setStrokeWidth(textPadding);
		paint.setStyle(Style.FILL);
		// The whole panel is the click target for cycling indicators.
		setOnClickListener(this);
		formatVolume(AppConfig.getInstance().getVolumeUnit());
	}

	/**
	 * The current indicator comes straight from the numeric mode through KParam.fromKIndex.
	 */
	@Override
	public KParam getKParam() {
		return KParam.fromKIndex(getMode());
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Picks the next indicator in kParamList, passes it with this panel's position to the holder,
	 * then recomputes the scale and redraws.
	 */
	@Override
	public void onClick(View v) {
		if (chartData == null) {
			return;
		}

		KParam kParam = nextKParam(getKParam());
		chartData.drawIndicator(kParam, getPosition());
		redraw();
	}

	/**
	 * The superclass draws first; the indicator for the resolved mode is then painted over it
	 * inside its own save/restore.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (chartData == null) {
			return;
		}
		canvas.save();
		// getPaintMode turns mode 7 into volume or MACD before the dispatch below.
		int mode = getPaintMode();
		// Mode 15 is amount. Mode 7 is first resolved to volume or MACD. Other unlisted modes draw
		// nothing here beyond what the superclass draws.
		if (mode == 15) {
			drawAmount(canvas);
		} else if (mode == 0) {
			drawVolume(canvas);
		} else if (mode == 1) {
			drawMacd(canvas);
		} else if (mode == 2) {
			drawKdj(canvas);
		} else if (mode == 3) {
			drawRsi(canvas);
		} else if (mode == 4) {
			drawBias(canvas);
		} else if (mode == 5) {
			drawCci(canvas);
		} else if (mode == 6) {
			drawWr(canvas);
		} else if (mode == 8) {
			drawDma(canvas);
		}
		canvas.restore();
	}

	/**
	 * Every draw method reads from this holder; until it is set, drawing and clicks return early.
	 */
	public void setHolder(KChartContainer<F> holder) {
		chartData = holder;
	}

	@Override
	public void setKParam(KParam kParam) {
		setMode(kParam.getKIndex());
	}

	/**
	 * postInvalidate only schedules a redraw and can be called from a non-UI thread; it does not
	 * recompute maxVolume or maxAmount, which updateChart does.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		postInvalidate();
	}

	/**
	 * The new margin is not redrawn here; it takes effect on the next scale update and draw.
	 */
	public void setRightDistance(int margin) {
		rightDistance = margin;
	}

	/**
	 * Amount version of drawVolume: bars from getKAmountData scaled by maxAmount, with the amount
	 * moving averages and a "成交额" legend.
	 */
	private void drawAmount(Canvas canvas) {
		if (chartData == null) {
			return;
		}
		canvas.save();
		currentDataModel = chartData.getDataModel();
		if (currentDataModel == null) {
			canvas.restore();
			return;
		}
		// 数据
		int[][] k = currentDataModel.getKData();
		if (k == null) {
			canvas.restore();
			return;
		}

		// 绘制左上,左中、左下的文字说明
		drawAmountLabels(textPadding, textPadding, canvas);

		// maxAmount is read once, so the bars and MA lines share one scale for the whole pass.
		long max = maxAmount;

		// 重置绘图剪切区域
		canvas.clipRect(getPaddingLeft(), getPaddingTop() + textPadding - textPadding, getWidth() - rightDistance - getPaddingRight(), getHeight() - getPaddingBottom()
				- textPadding + textPadding);
		int drawHeight = getHeight() - (getPaddingTop() + getPaddingBottom()) - 2 * textPadding;
		int drawTop = getPaddingTop() + textPadding;

		int kLineNum = chartData.getKLineSize();
		int drawIndex = currentDataModel.getKLineOffset();

		float kLineWidth = chartData.getKLineWidth();
		// 柱体宽度,不小于textPadding
		float lineWidth = (kLineWidth - textPadding);
		// Same width rule as the volume bars: the candle width minus padding, never below the
		// padding.
		if (lineWidth < textPadding) {
			lineWidth = textPadding;
		}
		// 可绘制的K线终点
		int len = Math.min(drawIndex + kLineNum, k.length);
		// Bars are drawn only for the raw mode 15; for any other raw mode this loop draws nothing.
		int mode = getMode();
		// 昨收
		int cp = currentDataModel.getCp();
		// 取成交额数据序列
		long[] cjes = currentDataModel.getKAmountData();
		if (cjes == null) {
			canvas.restore();
			return;
		}
		int color = 0;
		paint.setStrokeWidth(textPadding);
		for (int i = drawIndex; i < len; i++) {
			float left = (i - drawIndex) * kLineWidth + getPaddingLeft();
			boolean isRise = false;
			color = chartData.getUpColor();
			isRise = true;
			if (i > 0 && k[i][4] < k[i - 1][4]) {
				color = chartData.getVolumeFallColor();
				isRise = false;
			} else if (i == 0 && k[i][4] < cp) {
				color = chartData.getVolumeFallColor();
				isRise = false;
			}
			// 在绘制前,即使最大成交额为0了,也要把坐标轴指标值显示完整
			if (max == 0) {
				canvas.restore();
				return;
			}
			// Bar tops are scaled against maxAmount, and every bar ends at getHeight() -
			// textPadding.
			int barH = (int) scaleToPixel(cjes[i], max, drawTop, drawHeight);
			// 涨
			if (isRise) {
				if (mode == 15) {
					float offset1 = 0.0f;
					float offset2 = 0.0f;
					if (lineWidth <= textPadding) {
						paint.setStyle(Style.FILL);
					} else {
						if (lineWidth - 1.0f > 0.0f) {
							offset1 = 1.0f;
							offset2 = 1.0f;
						}
						paint.setStyle(Style.STROKE);
					}
					paint.setColor(color);
					canvas.drawRect(left + offset1, barH, left + lineWidth - offset2, getHeight() - textPadding, paint);
				} // 跌
			} else {
				if (mode == 15) {
					paint.setStyle(Style.FILL);
					paint.setColor(color);
					canvas.drawRect(left, barH, left + lineWidth, getHeight() - textPadding, paint);
				}
			}
		}

		// 绘制均量均额
		long[][] avgCje = chartData.getAvgCje();
		int[] colors = chartData.getPriceColors();
		int[] amountMaPeriods = chartData.getCjeParams();
		if (avgCje == null) {
			canvas.restore();
			return;
		}
		paint.setStyle(Style.FILL);
		for (int i = 0; i < amountMaPeriods.length; i++) {
			if (k.length < amountMaPeriods[i]) {
				continue;
			}
			if (avgCje.length <= drawIndex) {
				continue;
			}
			paint.setColor(colors[i]);
			// 左边第一天的边界起点
			int begin = Math.max(drawIndex, amountMaPeriods[i] - 1);
			// Skips any average whose first defined point lies past the end of the series.
			if (begin >= avgCje.length) {
				continue;
			}
			// 先计算第一个x坐标(均线)
			float x = (begin - drawIndex) * kLineWidth + getPaddingLeft() + kLineWidth / 2;
			int y = (int) scaleToPixel(avgCje[begin][i], max, drawTop, drawHeight);
			for (int p = begin; p < len && p < avgCje.length; p++) {
				float x1 = getPaddingLeft() + (p - drawIndex) * kLineWidth + kLineWidth / 2;
				int y1 = (int) scaleToPixel(avgCje[p][i], max, drawTop, drawHeight);
				if (avgCje[p][i] > 0) {
					canvas.drawLine(x, y, x1, y1, paint);
				}
				x = x1;
				y = y1;
			}
		}
		// Same legend index rule as volume: the last entry, or the window-relative selection
		// clamped to both arrays.
		int nMAIndex = avgCje.length - 1;
		if (chartData.getScreenIndex() != -1) {
			nMAIndex = chartData.getScreenIndex() + drawIndex;
		}
		if (nMAIndex > avgCje.length - 1) {
			nMAIndex = avgCje.length - 1;
		}
		if (nMAIndex > cjes.length - 1) {
			nMAIndex = cjes.length - 1;
		}
		// formatAmount applies the unit conversion and the self-index rule to the shown amount.
		String cjeStr = formatAmount(cjes[nMAIndex]);
		String[][] legend = new String[amountMaPeriods.length + 1][2];
		legend[0][0] = "成交额:";
		legend[0][1] = cjeStr;
		long[] ma = avgCje[nMAIndex];
		// MA labels come from AppConfig's amount periods and are paired with the holder's columns
		// up to the shorter list.
		int[] maLengths = AppConfig.getInstance().getCjeParams();
		int[] legendColors = new int[colors.length + 1];
		legendColors[0] = colors[0];
		for (int i = 0; i < maLengths.length && i < amountMaPeriods.length; i++) {
			if (i == 0) {
				legend[i + 1][0] = "MA " + maLengths[i] + ":";
			} else {
				legend[i + 1][0] = maLengths[i] + ":";
			}

			String maString = formatAmount(ma[i]);
			legend[i + 1][1] = maString;
			legendColors[i + 1] = colors[i];
		}
		drawLegend(canvas, legend, legendColors);
		canvas.restore();
	}

	/**
	 * Maps a value in 0..maxValue to a y position from the bottom of the band up to its top; the
	 * integer arithmetic truncates.
	 */
	private long scaleToPixel(long value, long maxValue, int drawTop, int drawHeight) {
		// Example: drawTop 1, drawHeight 101, maxValue 2000, value 500 gives 100 - 25 + 1 = 76.
		return (drawHeight - 1) - (value * (drawHeight - 1)) / maxValue + drawTop;
	}

	/**
	 * Draws the three BIAS lines around a zero line, skipping rows before the first one that has
	 * any non-zero column.
	 */
	private void drawBias(Canvas canvas) {
		if (chartData == null) {
			return;
		}
		canvas.save();

		currentDataModel = chartData.getDataModel();
		if (currentDataModel == null) {
			canvas.restore();
			return;
		}
		int drawIndex = currentDataModel.getKLineOffset();
		int[][] BIAS = chartData.getBias();
		if (BIAS == null) {
			canvas.restore();
			return;
		}
		int kLineNum = chartData.getKLineSize();
		int len = Math.min(drawIndex + kLineNum, BIAS.length);
		int yMax = 0;
		int yMin = 0;
		boolean flag = false;
		// The latch leaves leading all-zero rows out of the range; the range still always includes
		// 0 because both bounds start there.
		for (int i = drawIndex; i < len; i++) {
			if (BIAS[i][0] != 0 || BIAS[i][1] != 0 || BIAS[i][2] != 0) {
				flag = true;
			}
			if (flag) {
				yMax = Math.max(Math.max(Math.max(BIAS[i][0], BIAS[i][1]), BIAS[i][2]), yMax);
				yMin = Math.min(Math.min(Math.min(BIAS[i][0], BIAS[i][1]), BIAS[i][2]), yMin);
			}
		}
		// yMax >= 0 >= yMin, so this is the full range; zero means nothing to plot.
		int yHeight = Math.abs(yMax) + Math.abs(yMin);
		if (yHeight == 0) {
			canvas.restore();
			return;
		}
		String leftTop = NumberFormatter.formatIntScaled(yMax, 1);
		String middle = NumberFormatter.formatIntScaled((yMax + yMin) / 2, 1);
		String leftBottom = NumberFormatter.formatIntScaled(yMin, 1);

		// 绘制左上,左中、左下的文字说明
		drawRightLabels(textPadding, textPadding, canvas, leftTop, middle, leftBottom);
		// 重置绘图剪切区域
		canvas.clipRect(getPaddingLeft(), getPaddingTop() + textPadding - textPadding, getWidth() - rightDistance - getPaddingRight(), getHeight() - getPaddingBottom()
				- textPadding + textPadding);
		int drawHeight = getHeight() - (getPaddingTop() + getPaddingBottom()) - 2 * textPadding;
		int drawTop = getPaddingTop() + textPadding;
		int zore = drawHeight;
		// Zero line offset as in MACD. Example: drawHeight 100, yMax 30, yMin -10 gives yHeight 40
		// and zore 100 - 25 = 75.
		if (yMin < 0) {
			zore = drawHeight - Math.abs(yMin) * drawHeight / yHeight;
		}
		float lineWidth = chartData.getKLineWidth();
		int[] colors = chartData.getPriceColors();
		flag = false;
		// The latch is reset so the drawing loop skips the same leading zero rows that the range
		// scan ignored.
		for (int i = drawIndex; i < len - 1; i++) {
			if (BIAS[i][0] != 0 || BIAS[i][1] != 0 || BIAS[i][2] != 0) {
				flag = true;
			}
			if (!flag) {
				continue;
			}
			float x1 = (i - drawIndex) * lineWidth + getPaddingLeft() + lineWidth / 2;
			float x2 = getPaddingLeft() + (i + 1 - drawIndex) * lineWidth + lineWidth / 2;
			// static0
			int bias1 = drawTop + zore - BIAS[i][0] * drawHeight / yHeight;
			int bias2 = drawTop + zore - BIAS[i + 1][0] * drawHeight / yHeight;
			paint.setColor(colors[0]);
			canvas.drawLine(x1, bias1, x2, bias2, paint);
			// static1
			bias1 = drawTop + zore - BIAS[i][1] * drawHeight / yHeight;
			bias2 = drawTop + zore - BIAS[i + 1][1] * drawHeight / yHeight;
			paint.setColor(colors[1]);
			canvas.drawLine(x1, bias1, x2, bias2, paint);
			// static2
			bias1 = drawTop + zore - BIAS[i][2] * drawHeight / yHeight;
			bias2 = drawTop + zore - BIAS[i + 1][2] * drawHeight / yHeight;
			paint.setColor(colors[2]);
			canvas.drawLine(x1, bias1, x2, bias2, paint);
		}
		// 绘制左下角的文字说明
		int screenIndex = chartData.getScreenIndex();
		int screenItem = BIAS.length - 1;
		if (screenIndex != -1) {
			screenItem = screenIndex + drawIndex;
		}
		int biasIndex = screenItem > BIAS.length - 1 ? (BIAS.length - 1) : screenItem;
		String[][] legend = new String[3][];
		legend[0] = new String[] { "BIAS1:", NumberFormatter.formatIntScaled(BIAS[biasIndex][0], 1) };
		legend[1] = new String[] { "BIAS2:", NumberFormatter.formatIntScaled(BIAS[biasIndex][1], 1) };
		legend[2] = new String[] { "BIAS3:", NumberFormatter.formatIntScaled(BIAS[biasIndex][2], 1) };
		drawLegend(canvas, legend, colors);
		canvas.restore();
	}

	// 绘制副图的外边框和中间的虚线
	@Override
	protected void drawContent2(Canvas canvas) {
		// Draws the left, right and bottom border lines and a dashed horizontal midline in the
		// background line color.
		int width = getWidth();
		int height = getHeight();
		int paddingTop = getPaddingTop();
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();

		canvas.save();
		paint.setColor(bgLineColor);
		paint.setStyle(Style.STROKE);

		// =============绘制左右两边的外边框线
		int startHeight = paddingTop + 1;
		int delHeight = height - paddingBottom - 1;
		// The stroke width is saved and restored by hand, because the canvas restore does not
		// reset the paint.
		float borderWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.stock_chart_line_width));
		canvas.drawLine(paddingLeft + 1, startHeight, paddingLeft + 1, delHeight, paint);
		canvas.drawLine(width - paddingRight - 1, startHeight, width - paddingRight - 1, delHeight, paint);
		// 底部线条
		canvas.drawLine(paddingLeft + 1, delHeight, width - paddingRight - 1, delHeight, paint);

		int lineHight = height - paddingTop - paddingBottom;
		// The dashes stop before the right label area; each is 2 px long and they repeat every 6
		// px, starting 6 px from the left padding.
		int lineSize = width - paddingRight - rightDistance;
		// 中间的虚线
		int midHeight = paddingTop + lineHight / 2;
		paddingLeft = paddingLeft + 6;
		while (paddingLeft < lineSize) {
			canvas.drawLine(paddingLeft, midHeight, paddingLeft + 2, midHeight, paint);
			paddingLeft = paddingLeft + 6;
		}
		paint.setStrokeWidth(borderWidth);
		canvas.restore();
	}

	/**
	 * 副图最大成交额<br>
	 * 还需要考虑没有成交量的情况<br>
	 */
	private void updateAmountScale(long[] amounts, int[][] klinedata) {
		// Needs currentDataModel to be set, which updateChart does before calling this.
		if (chartData == null) {
			return;
		}
		// The maximum is taken over the visible window only, so scrolling changes the scale.
		maxAmount = 0;
		int kLineNum = chartData.getKLineSize();
		int drawIndex = currentDataModel.getKLineOffset();
		int len = Math.min(drawIndex + kLineNum, klinedata.length);
		for (int i = drawIndex; i < len; i++) {
			if ((amounts[i] + 0) > maxAmount) {
				maxAmount = amounts[i] + 0;
			}
		}
		for (int i = drawIndex; i < len; i++) {
			if ((amounts[i] + 0) > maxAmount) {
				maxAmount = amounts[i] + 0;
			}
		}
		// The floor of 2 keeps the later divisions non-zero and the half-scale label whole.
		if (maxAmount < 2) {
			maxAmount = 2;
		}

		// 交易量比较大的,要调整字体大小,保证副图右侧坐标字体能有放的下
		textSize = defaultTextSize;
		// The labels must fit in the reserved right margin minus half a candle.
		float boundsWidth = rightDistance - chartData.getKLineWidth() / 2.0f;
		float volumeWidth = DrawUtils.getTextWidthWithFont(String.valueOf(maxVolume), textSize, true);
		// The same fitting loop as updateVolumeScale: shrink by one until the text fits, stopping
		// once it drops below two thirds of the default size. With a default of 30 the loop can
		// end at 19.
		while ((volumeWidth > boundsWidth) && (--textSize >= defaultTextSize * 2 / 3)) {
			volumeWidth = DrawUtils.getTextWidthWithFont(String.valueOf(maxVolume), textSize, true);
		}
	}

	/**
	 * Public entry point for a recompute plus redraw.
	 */
	public void redraw() {
		updateChart();
	}

	/**
	 * Bold is applied only when updateTextFlag has left needsTextFit false; otherwise the current
	 * typeface is kept.
	 */
	private void applyChartFont() {
		if (!needsTextFit) {
			TypefaceManager.getInstance().applyBoldTypeface(paint);
		}
	}

	/**
	 * 重算当前屏幕内的最大成交量或成交额后重绘<br>
	 * 数据缺失时同样重绘
	 */
	public void updateChart() {
		// Refreshes the data model, recomputes the visible maximum for the volume (0) or amount
		// (15) modes, then invalidates. Missing data still invalidates so stale bars get redrawn.
		if (chartData == null) {
			return;
		}

		currentDataModel = chartData.getDataModel();
		if (currentDataModel == null) {
			invalidate();
			return;
		}

		long[] volumes = currentDataModel.getKVolData();
		long[] amounts = currentDataModel.getKAmountData();
		int[][] klinedata = currentDataModel.getKData();
		// The resolved mode is used, so a mode 7 that resolves to volume also gets its volume
		// scale.
		int paintMode = getPaintMode();
		// 计算区间最大成交量
		if (paintMode == 0) {
			if (volumes == null) {
				invalidate();
				return;
			}
			updateVolumeScale(volumes, klinedata);
		} else if (paintMode == 15) {
			if (amounts == null) {
				invalidate();
				return;
			}
			updateAmountScale(amounts, klinedata);
		}

		invalidate();
	}

	/**
	 * Re-runs initPaint, which resets the text sizes and re-registers the click listener, before
	 * redrawing.
	 */
	public void setDataSource(LookFace lookFace) {
		initPaint();
		applyDataSource(lookFace);
		invalidate();
	}

	private void applyDataSource(LookFace lookFace) {
	}

	// 取循环列表中的下一个指标,找不到时回到第一个
	private KParam nextKParam(KParam kParam) {
		// Example: MACD at index 2 yields KDJ, DMA at index 8 wraps to VOL, and a parameter not in
		// the list also yields VOL.
		int kParamIndex = -1;
		for (int index = 0; index < kParamList.length; index++) {
			if (kParam == kParamList[index]) {
				kParamIndex = index;
				break;
			}
		}

		int nextIndex = 0;
		if (kParamIndex >= 0 && kParamIndex + 1 < kParamList.length) {
			nextIndex = kParamIndex + 1;
		}

		return kParamList[nextIndex];
	}

	// 绘制副图右侧成交额
	private void drawAmountLabels(int textTop, int textBottom, Canvas canvas) {

		// Amount version of drawVolumeLabels: maxAmount, half of it, and 0, each passed through
		// formatAmount.
		if (chartData == null) {
			return;
		}
		canvas.save();
		long amount = maxAmount;

		Typeface old = paint.getTypeface();
		TypefaceManager.getInstance().applyBoldTypeface(paint);
		// 绘制画笔属性
		paint.setTextAlign(Align.RIGHT);
		paint.setColor(chartData.getLabelTextColor());
		paint.setTextSize(textSize);
		paint.setStyle(Style.FILL);

		float ascent = paint.getFontMetrics().ascent;
		paint.getTextBounds("1234567890", 0, 10, textBounds);
		int textHeight = textBounds.height();
		int availableHeight = getHeight() - 2 - textTop - textBottom;
		int gap = (int) (availableHeight - textHeight * 1.5) / 2;

		int y = textTop + 1;
		for (int i = 0; i < 3; i++) {
			long max = amount;
			// The integer halving truncates; e.g. a maximum of 5 gives 5, 3 (5 - 2) and 0.
			String amountString = formatAmount(max - i * max / 2);
			canvas.drawText(amountString, getWidth() - 1, y - ascent, paint);
			y += gap;
		}
		paint.setTypeface(old);
		canvas.restore();
	}

	/**
	 * 成交量,最大值<br>
	 * 还需要考虑没有成交量的情况<br>
	 */
	private void updateVolumeScale(long[] volume, int[][] klinedata) {
		// Needs currentDataModel, which updateChart sets before calling this.
		if (chartData == null) {
			return;
		}
		maxVolume = 0;
		int kLineNum = chartData.getKLineSize();
		int drawIndex = currentDataModel.getKLineOffset();
		// The window is bounded by the K-line array length, and volume is indexed with the same
		// positions.
		int len = Math.min(drawIndex + kLineNum, klinedata.length);
		for (int i = drawIndex; i < len; i++) {
			if ((volume[i] + 0) > maxVolume) {
				maxVolume = volume[i] + 0;
			}
		}
		for (int i = drawIndex; i < len; i++) {
			if ((volume[i] + 0) > maxVolume) {
				maxVolume = volume[i] + 0;
			}
		}
		// The floor keeps scaleToPixel's divisor non-zero and gives the labels at least a 2/1/0
		// scale.
		if (maxVolume < 2) {
			maxVolume = 2;
		}

		// 交易量比较大的,要调整字体大小,保证副图右侧坐标字体能有放的下
		textSize = defaultTextSize;
		// The available label width is the right margin minus half a candle width.
		float boundsWidth = rightDistance - chartData.getKLineWidth() / 2.0f;
		float volumeWidth = DrawUtils.getTextWidthWithFont(String.valueOf(maxVolume), textSize, true);
		// Shrinks textSize by one while the bold digits of maxVolume are too wide; the
		// pre-decrement lets it end one step below two thirds of the default.
		while ((volumeWidth > boundsWidth) && (--textSize >= defaultTextSize * 2 / 3)) {
			volumeWidth = DrawUtils.getTextWidthWithFont(String.valueOf(maxVolume), textSize, true);
		}
	}

	/**
	 * 成交额格式化
	 */
	private String formatAmount(long amount) {
		// Zero short-circuits to "0" without any unit formatting.
		if (amount == 0) {
			return "0";
		}
		if (currentDataModel != null && currentDataModel.isSelfIndex()) {
			// 在自定指标下，成交额不能乘以10000
			return Functions.formatUnitAmount(String.valueOf(amount));
		}
		// Outside the self-index case, the amount is stored in units of ten thousand, so four
		// zeros are appended as text; e.g. 123 becomes "1230000" before unit formatting.
		return Functions.formatUnitAmount(amount + "0000");
	}

	/**
	 * 绘制副图左上角的指标名称及各项数值<br>
	 * legend为空或未选中K线时,显示指标名称和参数说明
	 */
	private void drawLegend(Canvas canvas, String[][] legend, int[] colors) {
		// Without a selected candle, or with a null legend, it draws the title and the parameter
		// text; otherwise it draws the title followed by colored name/value pairs, shrinking the
		// font until they fit.
		if (chartData == null) {
			return;
		}

		paint.setTextAlign(Align.LEFT);
		KParam kParam = getKParam();

		// A negative screen index means no candle is selected, so the per-item values are replaced
		// by the parameter description.
		if (legend == null || chartData.getScreenIndex() < 0) {
			// 参数与参数说明都显示在左上角
			String title = kParam.label;
			String value = chartData.formatParamsFor(kParam);
			String text = title + " " + value;
			paint.setTextSize(defaultTextSize);
			paint.setColor(chartData.getLabelTextColor());
			canvas.drawText(text, getPaddingLeft(), getPaddingTop() - paint.ascent(), paint);
			return;
		}
		String title = kParam.label;
		int top = getPaddingTop() + 1;
		int textSize = defaultTextSize;
		paint.setTextSize(textSize);
		paint.setColor(chartData.getLabelTextColor());
		// VOL,CJE,AMA等指标名称显示
		canvas.drawText(title, getPaddingLeft(), top - paint.ascent(), paint);

		// 第一组说明绘制
		float x = paint.measureText(title) + labelSpacing;

		// These strings are built only to measure widths. Example: {{"K:","85.2"},{"D:","60.1"}}
		// gives names "K:-D:-" and values "-85.2-60.1".
		StringBuilder nameText = new StringBuilder();
		StringBuilder valueText = new StringBuilder();
		for (String[] str : legend) {
			nameText.append(str[0]);
			if (!TextUtils.isEmpty(str[1])) {
				nameText.append("-");
				valueText.append("-");
			}
			valueText.append(str[1]);
		}
		// 指标名称与指标参数
		updateTextFlag(nameText.toString() + valueText.toString());

		// Names are measured and drawn in this typeface, values possibly in bold, so widths are
		// taken in each face separately.
		Typeface old = paint.getTypeface();
		paint.setTypeface(old);

		String nameString = nameText.toString();
		paint.getTextBounds(nameString, 0, nameString.length(), textBounds);
		int nameWidth = textBounds.width();
		applyChartFont();

		String valueString = valueText.toString();
		paint.getTextBounds(valueString, 0, valueString.length(), textBounds);
		// Total width is the names plus the values plus one labelSpacing between items; it must
		// fit in the space right of the title.
		int totalWidth = nameWidth + textBounds.width() + labelSpacing * (legend.length - 1);

		// 放不下时逐步缩小字号
		while ((totalWidth >= (getWidth() - x)) && (--textSize > 0)) {
			// The local textSize shadows the field and shrinks by one per pass until the legend
			// fits or the size reaches zero.
			paint.setTextSize(textSize);
			paint.setTypeface(old);
			paint.getTextBounds(nameString, 0, nameString.length(), textBounds);
			nameWidth = textBounds.width();
			applyChartFont();

			paint.getTextBounds(valueString, 0, valueString.length(), textBounds);
			totalWidth = nameWidth + textBounds.width() + labelSpacing * (legend.length - 1);
		}

		// colors[i] colors both the name and the value of item i, so colors needs at least as many
		// entries as legend has.
		for (int i = 0; i < legend.length; i++) {
			paint.setColor(colors[i]);
			// 依次为各项指标描述配置颜色
			String labelString = legend[i][0] + " ";
			// The trailing "-" is measured instead of the drawn space, because getTextBounds
			// reports glyph bounds and a trailing space adds no width.
			String nameText1 = legend[i][0] + "-";
			paint.setTypeface(old);
			canvas.drawText(labelString, x, top - paint.getFontMetrics().ascent, paint);
			paint.getTextBounds(nameText1, 0, nameText1.length(), textBounds);
			x += textBounds.width();

			// An empty value draws only the name and adds no labelSpacing after it.
			if (TextUtils.isEmpty(legend[i][1])) {
				continue;
			}
			String valueText1 = legend[i][1] + " ";
			String semicolonText = legend[i][1] + "-";
			applyChartFont();
			canvas.drawText(valueText1, x, top - paint.getFontMetrics().ascent, paint);
			paint.getTextBounds(semicolonText, 0, semicolonText.length(), textBounds);
			x += textBounds.width() + labelSpacing;
		}
		// 重置字体
		paint.setTypeface(old);
	}

	/**
	 * 副图格式化成交量,按数量级使用万、亿为单位<br>
	 */
	public static String formatVolume(long vol) {
		// Picks the unit and decimals by magnitude; negative values fall into the first branch.
		String result = "";
		String str = String.valueOf(vol);
		// Tiers: below 10^4 a plain integer; below 10^6 two decimals in 万; below 10^7 one decimal;
		// below 10^8 none.
		if (vol < 10000) {
			result = QuoteFormatter.formatDouble(vol, 0);
		} else if (vol < 1000000) {
			double d = vol;
			result = QuoteFormatter.formatDouble((d / 10000), 2) + "万";
		} else if (vol < 10000000) {
			double d = vol;
			result = QuoteFormatter.formatDouble((d / 10000), 1) + "万";
		} else if (vol < 100000000) {
			double d = vol;
			result = QuoteFormatter.formatDouble((d / 10000), 0) + "万";
		} else if (str.length() < 11) {
			double d = vol;
			result = QuoteFormatter.formatDouble((d / 100000000), 2) + "亿";
		} else if (str.length() == 11) {
			double d = vol;
			result = QuoteFormatter.formatDouble((d / 100000000), 1) + "亿";
		} else {
			double d = vol;
			result = QuoteFormatter.formatDouble((d / 100000000), 0) + "亿";
		}

		return result;
	}

	/**
	 * 根据图例文字决定数值部分是否套用加粗字体
	 * @param text
	 *            当前指标图例的全部文字
	 */
	private void updateTextFlag(String text) {
		// The flag is decided from all legend names and values together, then read by
		// applyChartFont when values are measured and drawn.
		needsTextFit = TextUtils2.containsLetter(text);
	}

	// 将数值按最大最小值换算为纵坐标像素
	private int scaleVolumeToPixel(int top, int drawHeight, long volume, int maxValue, int minValue) {
		// Values at or above the maximum pin to the top and values at or below the minimum pin to
		// the bottom, so an equal max and min never reaches the division.
		if (volume >= maxValue) {
			return top;
		}
		if (volume <= minValue) {
			return top + drawHeight;
		}
		if (maxValue == minValue) {
			return top + drawHeight;
		}
		// Example: top 0, drawHeight 100, max 1000, min 0, value 250 gives (1000 - 250) * 100 /
		// 1000 = 75.
		return (int) (top + ((maxValue - volume) * 1.0f * drawHeight / (maxValue - minValue)));
	}

}
