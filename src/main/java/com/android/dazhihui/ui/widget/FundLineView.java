/*
 * Draws a fund history chart of one or two series and reports the values at a touched point.
 * setData parses a packet into rows of [label, series 1, series 2] and fills zero gaps, and onDraw
 * then computes the value range and draws the grid, lines, axis ticks, edge labels and the
 * selection marker. A touch down or move maps x to a row index through setIndex, which builds the
 * label strings, notifies the listener and posts message 1000 to clear the selection 2000 ms
 * later. setIsCurrency must be called before setData, and a listener must be set before any
 * selection.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.ArrayList;
import java.util.Arrays;

public class FundLineView extends View {
	/**
	 * Each row: [0] x-axis label value, [1] first series value,
	 * [2] second series value (not read for currency funds).
	 */
	private int[][] data;
	private boolean hasInfo;
	private Handler handler;
	private boolean isCurrency;
	private ArrayList<Integer> labelColors;
	private ArrayList<String> labels;
	private int position;

	/**
	 * Decimal places passed to QuoteFormatter when values are formatted.
	 */
	private byte precision;
	/**
	 * Selected row, or -1 when nothing is selected.
	 */
	private int selectedIndex;
	/**
	 * Row count read from the packet; equals data.length after setData.
	 */
	private int dataCount;
	/**
	 * Stays 0 in this class, so the left bottom label is always row 0.
	 */
	private int firstIndex;
	private int viewWidth;
	private int viewHeight;
	private int chartWidth;
	private int chartHeight;
	private int paddingLeft;
	private int paddingTop;

	/**
	 * Recomputed on each draw by computeRange; toY scales values between these two bounds.
	 */
	private int maxValue;
	private int minValue;
	/**
	 * Offset added to drawing coordinates; it stays 0 here.
	 */
	private int originX;
	private int originY;
	private OnDataChangeListener listener;
	private Path path;
	private Paint paint;
	
	private int bgLineColor,xjColor;
	/**
	 * Text size in pixels; two of these are kept free below the chart for the x labels.
	 */
	private int fontWidth;

	public FundLineView(Context context) {
		this(context, null, 0);
	}

	public FundLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FundLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.position = 0;
		this.data = null;
		this.dataCount = 0;
		this.selectedIndex = -1;
		this.maxValue = 0;
		this.minValue = 0;
		this.firstIndex = 0;
		this.labels = new ArrayList<String>();
		this.labelColors = new ArrayList<Integer>();
		this.originX = 0;
		this.originY = 0;
		this.viewWidth = 0;
		this.viewHeight = 0;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.path = new Path();
		// Created on the constructing thread's Looper; message 1000 clears the selection and
		// redraws, which ends the timed highlight.
		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 1000)
				{
					FundLineView.this.setIndex(-1);
					FundLineView.this.invalidate();
				}
			}
		};
		fontWidth = context.getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
		setTheme(AppConfig.getInstance().getLookFace());
	}

	/**
	 * Scans column 1, and column 2 unless currency, for the extremes. Example: column 1 {5, 8} and
	 * column 2 {3, 9} give max 9, min 3.
	 */
	private void computeRange() {
		this.maxValue = Integer.MIN_VALUE;
		this.minValue = Integer.MAX_VALUE;
		for (int i = 0; i < this.dataCount; i++) {
			if (this.data[i][1] > this.maxValue) {
				this.maxValue = this.data[i][1];
			}
			if (this.data[i][1] < this.minValue) {
				this.minValue = this.data[i][1];
			}
			if(!isCurrency){
				if (this.data[i][2] > this.maxValue) {
					this.maxValue = this.data[i][2];
				}
				if (this.data[i][2] < this.minValue) {
					this.minValue = this.data[i][2];
				}
			}
		}
	}
	
	/**
	 * Maps the row to x the same way drawLine does, then draws two adjacent one-pixel lines in two
	 * colors. Example: chartWidth 300, 10 rows, index 4 gives x 120.
	 */
	private void drawSelection(Canvas canvas) {
		if (this.selectedIndex != -1) {
			int x = this.paddingLeft + this.chartWidth * this.selectedIndex / this.data.length;
			DrawUtils.drawColoredLine((float)(this.originX + x), (float)(this.originY + this.paddingTop), (float)(this.originX + x), (float)(this.originY + this.paddingTop + this.chartHeight - 2), 0xFF677E85, canvas);
			DrawUtils.drawColoredLine((float)(this.originX + x + 1), (float)(this.originY + this.paddingTop), (float)(this.originX + x + 1), (float)(this.originY + this.paddingTop + this.chartHeight - 2), 0xFF17394F, canvas);
		}
	}
	
	private void drawYAxis(Canvas canvas) {
		drawYAxisTicks(canvas, this.maxValue, this.minValue, this.precision, true);
	}
	
	/**
	 * A label column of 0 means the row has no date, so dashes are shown. Colors are ARGB ints: -1
	 * is opaque white and -256 opaque yellow. Currency funds get two labels and two colors,
	 * without the second series.
	 */
	private void fillLabels() {
		if (this.selectedIndex != -1) {
			this.labels.clear();
			this.labelColors.clear();
			if (this.data[this.selectedIndex][0] == 0) {
				this.labels.addAll(Arrays.asList(new String[] { "-", "-", "-" }));
				this.labelColors.addAll(Arrays.asList(new Integer[] { -1, -1, -256 }));
			} else {
				this.labels.add(String.valueOf(this.data[this.selectedIndex][0]));
				this.labels.add(QuoteFormatter.formatPlainNumber(this.data[this.selectedIndex][1], this.precision));
				if(!isCurrency)
					this.labels.add(QuoteFormatter.formatPlainNumber(this.data[this.selectedIndex][2], this.precision));
				this.labelColors.add(-1);
				this.labelColors.add(-1);
				if(!isCurrency)
					this.labelColors.add(-256);
			}
		}
	}
	
	/**
	 * Zero in column 1 or 2 means no value. The forward pass copies the previous row into rows 1
	 * to length - 1; the backward pass fills the rows still empty from the next row.
	 */
	private void fillGaps() {
		// Row 0 has no predecessor, so a zero there is left for the backward pass. Example: column
		// 1 values 0, 5, 0 become 0, 5, 5 here and 5, 5, 5 after the backward pass.
		try {
			for (int i = 1; i < this.data.length; i++) {
				if (this.data[i] != null) {
					if (this.data[i][1] == 0)
						this.data[i][1] = this.data[i - 1][1];
					if (this.data[i][2] == 0)
						this.data[i][2] = this.data[i - 1][2];
				}
			}
		} catch (Exception e) {
		}
		try {
			for (int i = this.data.length - 2; i >= 0; i--) {
				if (this.data[i] != null) {
					if (this.data[i][1] == 0)
						this.data[i][1] = this.data[i + 1][1];
					if (this.data[i][2] == 0)
						this.data[i][2] = this.data[i + 1][2];
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Draws the border, three dotted horizontal lines at quarter heights and two dotted vertical
	 * lines at third widths, one pixel every 3 px. Example: chartHeight 160 puts the horizontal
	 * lines at y 40, 80 and 120.
	 */
	private void drawGrid(Canvas canvas) {
		DrawUtils.paint.setColor(this.bgLineColor);
		DrawUtils.linePaint.setColor(this.bgLineColor);
		DrawUtils.drawStrokeRect(this.originX + 1, this.originY + this.paddingTop - 1, this.viewWidth - 2, this.chartHeight, canvas);
		for (int i = 0; i < 3; i++) {
			for (int j = this.originX + this.paddingLeft + 1; j < this.viewWidth - 1; j += 3) {
				DrawUtils.drawLine(j, this.originY + this.paddingTop + this.chartHeight / 4 * (i + 1), j, this.originY + this.paddingTop + this.chartHeight / 4 * (i + 1), canvas);
			}
		}
		for (int k = 0; k < 2; k++) {
			// Stops above the band of 2 * fontWidth reserved for the x labels.
			for (int l = this.originY + this.paddingTop + 1; l < this.viewHeight - this.fontWidth * 2 - 1; l += 3) {
				DrawUtils.drawLine(this.originX + this.paddingLeft + this.chartWidth / 3 * (k + 1), l, this.originX + this.paddingLeft + this.chartWidth / 3 * (k + 1), l, canvas);
			}
		}
	}

	/**
	 * Writes the first and last rows' label values under the chart, at the left and right edges.
	 */
	private void drawLabels(Canvas canvas) {
		DrawUtils.textPaint.setColor(0xffdddddd);
		QuoteFormatter.drawTextAlignedSimple(canvas, String.valueOf(this.data[this.firstIndex][0]), this.originX + this.paddingLeft, this.originY + this.paddingTop + this.viewHeight - 5, 36, fontWidth);
		QuoteFormatter.drawTextAlignedSimple(canvas, String.valueOf(this.data[this.data.length - 1][0]), this.originX + this.viewWidth - 2, this.originY + this.paddingTop + this.viewHeight - 5, 40, fontWidth);
	}

	/**
	 * Connects each row to the one before it, so the i = 0 step draws a zero-length segment at the
	 * start point. Both series use xjColor; the second one is skipped for currency funds.
	 */
	private void drawLine(Canvas canvas) {
		int prevX = this.paddingLeft + 2;
		int prevNAV = this.data[0][1] - this.minValue;
		prevNAV = toY(prevNAV, this.maxValue - this.minValue);
		int prevNAV2 = this.data[0][2] - this.minValue;
		prevNAV2 = toY(prevNAV2, this.maxValue - this.minValue);
		this.path.reset();
		int fillLeft = prevX;
		this.paint.setShader(new LinearGradient(fillLeft, this.paddingTop + this.chartHeight, fillLeft, this.paddingTop, 0x005F4314, 0xEE5F4314, Shader.TileMode.MIRROR));
		this.path.moveTo(fillLeft, this.paddingTop + this.chartHeight);
		this.path.lineTo(this.originX + fillLeft, this.originY + prevNAV2);
		for (int i = 0; i < this.dataCount; i++) {
			// Row i sits at chartWidth * i / data.length plus a 2 px inset, so the last row stops
			// short of the right edge.
			int currX = this.paddingLeft + 2 + this.chartWidth * i / this.data.length;
			int currNAV = this.data[i][1] - this.minValue;
			currNAV = toY(currNAV, this.maxValue - this.minValue);
			int currNAV2 = this.data[i][2] - this.minValue;
			if(!isCurrency){
				currNAV2 = toY(currNAV2, this.maxValue - this.minValue);
				DrawUtils.linePaint.setColor(xjColor);
				DrawUtils.drawLine(this.originX + prevX, this.originY + prevNAV2, this.originX + currX, this.originY + currNAV2, canvas);
			}
			DrawUtils.linePaint.setColor(xjColor);
			DrawUtils.drawLine(this.originX + prevX, this.originY + prevNAV, this.originX + currX, this.originY + currNAV, canvas);
			prevX = currX;
			prevNAV = currNAV;
			prevNAV2 = currNAV2;
		}
	}
	
	/**
	 * Draws five tick values from max down to base in quarter steps; negative values are not
	 * drawn. Example: max 1200 and base 1000 give 1200, 1150, 1100, 1050 and 1000.
	 */
	private void drawYAxisTicks(Canvas canvas, int maxValue, int baseValue, int precision, boolean isLeftAligned) {
		for (int i = 0; i < 5; i++) {
			int value = maxValue - (maxValue - baseValue) * i / 4;
			if (value >= 0) {
				int y = this.paddingTop + 2 + (this.chartHeight - fontWidth - 4) * i / 4;
				String str = QuoteFormatter.formatDecimal(value, precision);
				DrawUtils.textPaint.setColor(0xffff0000);
				QuoteFormatter.drawTextAlignedSimple(canvas, str, this.originX + this.paddingLeft + 3, this.originY + y, 20, fontWidth);
			}
		}
		DrawUtils.textPaint.setColor(0xFFFFFFFF);
		// The last row's first-series value is written in white above the chart.
		QuoteFormatter.drawTextAlignedSimple(canvas, QuoteFormatter.formatDecimal(this.data[this.dataCount - 1][1], precision), this.originX + this.paddingLeft, this.originY + this.paddingTop - 3, 36, fontWidth);
	}

	public boolean getHasInfo() {
		return this.hasInfo;
	}

	/**
	 * Returns the last row's second column, or 0 when there is no data, since index -1 or a null
	 * array throws.
	 */
	public int getLastPositionAvgPrice() {
		try {
			return this.data[this.dataCount - 1][2];
		} catch (Exception e) {
			return 0;
		}
	}

	public int getPosition() {
		return this.position;
	}
	
	/**
	 * The grid is drawn even without data; the rest needs at least one row.
	 */
	protected void onDraw(Canvas canvas) {
		drawGrid(canvas);
		if (this.dataCount == 0) {
			return;
		}
		computeRange();
		drawLine(canvas);
		drawYAxis(canvas);
		drawLabels(canvas);
		drawSelection(canvas);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// Falls back to 200 px of height unless the parent gives an exact height.
		setMeasuredDimension(width, mode != MeasureSpec.EXACTLY ? 200 : height);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		this.paddingLeft = 0;
		this.chartWidth = this.viewWidth - this.paddingLeft;
		this.paddingTop = 0;
		// Leaves 2 * fontWidth at the bottom for the x labels.
		this.chartHeight = this.viewHeight - this.paddingTop - fontWidth * 2;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		switch (event.getAction()) {
			// Actions 0 and 2 are ACTION_DOWN and ACTION_MOVE. Example: x 150, 10 rows, chartWidth
			// 300 gives index 5; past the right edge the index reaches dataCount and setIndex
			// clears the selection.
			case 0:
			case 2:
				if (this.data != null) {
					int index = x * this.data.length / this.chartWidth;
					if (index < 0) {
						index = 0;
					}
					setIndex(index);
					invalidate();
					return true;
				}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Packet layout: an unsigned short row count, then per row three ints, or two for currency
	 * funds, whose second column stays 0.
	 */
	public void setData(byte[] packet, byte precision) {
		PacketReader reader = new PacketReader(packet);
		this.precision = precision;
		this.dataCount = reader.readUnsignedShort();
		this.data = new int[this.dataCount][3];
		for (int i = 0; i < this.data.length; i++) {
			if(isCurrency){
				this.data[i][0] = reader.readInt();
				this.data[i][1] = reader.readInt();
			}else{
				this.data[i][0] = reader.readInt();
				this.data[i][1] = reader.readInt();
				this.data[i][2] = reader.readInt();
			}
		}
		reader.close();
		fillGaps();
	}

	/**
	 * An index below -1 wraps to the last row, and one past the end clears the selection.
	 */
	public void setIndex(int index) {
		if (this.dataCount == 0) {
			return;
		}
		if (index < -1) {
			index = this.dataCount - 1;
		} else if (index >= this.dataCount) {
			index = -1;
		}
		this.selectedIndex = index;
		if (this.selectedIndex != -1) {
			fillLabels();
			this.listener.onDataChanged(this.labels, this.labelColors);
			// Removing pending messages first restarts the 2-second clear timer on every new
			// selection.
			this.handler.removeMessages(1000);
			this.handler.sendMessageDelayed(this.handler.obtainMessage(1000), 2000);
		} else {
			// The listener is called without a null check, so one must be set first.
			this.listener.onDataChanged(null, null);
		}
	}
	
	public void setIsCurrency(boolean b){
		this.isCurrency = b;
	}

	public void setOnChangeListener(OnDataChangeListener l) {
		this.listener = l;
	}

	/**
	 * Maps an offset above minValue to a y coordinate, with larger values higher and a 4 px
	 * margin. Example: chartHeight 164, value 50, range 200 gives 160 - 160 * 50 / 200 = 120. A
	 * zero range returns 0, the top edge.
	 */
	private int toY(int value, int maxValue) {
		if (maxValue == 0) {
			return 0;
		}
		return (this.paddingTop + this.chartHeight - 4) - (((this.chartHeight - 4) * value) / maxValue);
	}
	
	/**
	 * The BLACK theme uses the dark grid and line colors; every other theme uses the white-theme
	 * colors.
	 */
	public void setTheme(LookFace theme) {
		if(theme == LookFace.BLACK){
			bgLineColor = getResources().getColor(R.color.minute_bg_line_color);
			xjColor = getResources().getColor(R.color.minute_default_xj_color);
		}else{
			xjColor = getResources().getColor(R.color.minute_white_xj_color);
			bgLineColor = getResources().getColor(R.color.minute_bg_line_color_white);
		}
	}
	
	/**
	 * Receives the formatted labels and colors for the selected row, or two nulls when the
	 * selection is cleared.
	 */
	public interface OnDataChangeListener {
		public void onDataChanged(ArrayList<String> labels, ArrayList<Integer> labelColors);
	}
}
