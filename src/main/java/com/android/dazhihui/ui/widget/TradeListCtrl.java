/*
 * Draws a two-half quote panel: the top half sums up the best sell level and the bottom half the
 * best buy level, each as label, price, volume, trade count and average volume per trade, followed
 * by up to 24 depth strings in a four-column grid. Each half is drawn only when its quote array is
 * non-null, and it reads fixed indices from the label, quote and colour arrays. onSizeChanged
 * supplies the size that onDraw uses, and onMeasure caps the size against the screen width read in
 * the constructor.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.QuoteFormatter;

public class TradeListCtrl extends View {
	private int viewWidth;
	private int viewHeight;
	private String[] buyLabels;
	private String[] sellLabels;
	private String buyQuote[];
	private String buyDepth[];
	private int buyColors[];
	private String sellQuote[];
	private String sellDepth[];
	private int sellColors[];
	private int titleTextSize = 0;
	private int rowTextSize = 0;
	/**
	 * Screen metrics read once at construction; onMeasure uses only their width.
	 */
	private DisplayMetrics displayMetrics = null;
	/**
	 * Rows that fit in one half, computed again for each half on every draw and used for the row
	 * spacing.
	 */
	private int rowNum = 1;

	public TradeListCtrl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TradeListCtrl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		this.displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(this.displayMetrics);
		Resources res = context.getResources();
		this.titleTextSize = res.getDimensionPixelSize(R.dimen.font_superest);
		this.rowTextSize = res.getDimensionPixelSize(R.dimen.subMenuFontWidth);
	}

	// Average volume per trade with one decimal place, or "-" when not computable
	private String formatRatio(String x, String y) {
		String ret = "-";
		if (x.equals("-") || y.equals("-") || y.equals("0")) {
			return ret;
		} else {
			int imin = 10 * Integer.parseInt(x) / Integer.parseInt(y);
			if (imin > 999) {
				ret = String.valueOf(imin / 10);
			} else if (imin > 9) {
				ret = new StringBuffer().append(imin / 10).append(".")
						.append(imin % 10).toString();
			} else {
				ret = new StringBuffer().append("0.").append(imin).toString();
			}

			return ret;
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		DrawUtils.clipRect(0, 0, this.viewWidth, this.viewHeight, canvas);
		DrawUtils.paint.setColor(0xff262626);

		// Each half leaves out 2 pixels of the height; a 202-pixel view gives halves of 100.
		int handler = this.viewHeight - 2;
		int itemHeight = handler / 2;
		int Y = 0;

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(this.titleTextSize);
		textPaint.setColor(0xff292929);
		textPaint.setFakeBoldText(true);
		int xAxis = 0 + this.viewWidth / 2;
		// Shifting right by 1 halves the spare height so the title sits centred in the top half.
		int yAxis = Y + ((itemHeight - this.titleTextSize) >> 1);
		DrawUtils.drawTextWithPaint("卖 一", xAxis, yAxis, Paint.Align.CENTER, canvas,
				textPaint);
		xAxis = 0 + this.viewWidth / 2;
		yAxis = Y + itemHeight + ((itemHeight - this.rowTextSize) >> 1);
		DrawUtils.drawTextWithPaint("买 一", xAxis, yAxis, Paint.Align.CENTER, canvas,
				textPaint);
		yAxis = Y + itemHeight;
		DrawUtils.linePaint.setColor(0xff676767);
		// Divider between the two halves, stopping 2 pixels short of the right edge.
		DrawUtils.drawLine(0, yAxis, this.viewWidth + 0 - 2, yAxis, canvas);

		textPaint.setTextSize(this.rowTextSize);
		textPaint.setFakeBoldText(false);
		int gapX = 5;
		int gapY = 7;
		String value;
		// Needs sellLabels with at least 20 entries, sellQuote with at least 2 and sellColors with
		// at least 10.
		if (this.sellQuote != null) {
			value = this.formatRatio(this.sellLabels[19], this.sellQuote[1])
					+ "手/笔";
			int item1Width = DrawUtils.getTextWidthAtSize("卖一"
					+ this.sellQuote[0], this.rowTextSize);
			int item2Width = DrawUtils.getTextWidthAtSize(""
					+ this.sellLabels[19], this.rowTextSize);
			int item3Width = DrawUtils.getTextWidthAtSize(this.sellQuote[1]
					+ "笔", this.rowTextSize);
			int item4Width = DrawUtils.getTextWidthAtSize(value,
					this.rowTextSize);
			int startY = 0;

			// largest row count whose gaps and text still fit in half the height
			for (this.rowNum = 1; Y + itemHeight - this.rowNum * gapY
					- gapY * this.rowTextSize >= 0; ++this.rowNum) {
				;
			}

			// Example: itemHeight 100, gapY 7 and rowTextSize 10 keep the loop running while 100 −
			// 7r − 70 ≥ 0, so it stops at 5 and this step leaves 4.
			--this.rowNum;
			int lineHeight = this.rowNum + this.rowTextSize;
			// Four text items leave five equal gaps: a 400-pixel width with items of 100, 50, 60
			// and 90 gives (400 − 300) / 5 = 20.
			gapX = (this.viewWidth - item1Width - item2Width - item3Width - item4Width) / 5;
			// When the items do not fit, a 2-pixel gap is used and the text is drawn 2 pixels
			// smaller, while positions still use the widths measured at full size.
			if (gapX <= 0) {
				gapX = 2;
				textPaint.setTextSize(this.rowTextSize - 2);
			}

			// The sell line sits just above the middle divider.
			yAxis = this.viewHeight / 2 - this.rowTextSize - 5;
			textPaint.setColor(0xffc0c0c0);
			DrawUtils.drawTextWithPaint("卖一", gapX, yAxis, Paint.Align.LEFT, canvas,
					textPaint);
			textPaint.setColor(this.sellColors[9]);
			// The price starts two text sizes right of the gap, past the two-character label.
			DrawUtils.drawTextWithPaint(this.sellQuote[0], gapX + 2
					* this.rowTextSize, yAxis, Paint.Align.LEFT, canvas, textPaint);
			textPaint.setColor(0xffffff52);
			DrawUtils.drawTextWithPaint(this.sellLabels[19], gapX + item1Width
					+ gapX, yAxis, Paint.Align.LEFT, canvas, textPaint);
			textPaint.setColor(0xffc0c0c0);
			DrawUtils.drawTextWithPaint(this.sellQuote[1] + "笔", gapX
					+ item1Width + gapX + item2Width + gapX, yAxis, Paint.Align.LEFT,
					canvas, textPaint);
			textPaint.setColor(0xffc0c0c0);
			DrawUtils.drawTextWithPaint(value, gapX + item1Width + gapX
					+ item2Width + gapX + item3Width + gapX, yAxis,
					Paint.Align.LEFT, canvas, textPaint);
			if (this.sellDepth != null) {
				int index2;
				for (index2 = 0; index2 < 24 && index2 < this.sellDepth.length; ++index2) {
					DrawUtils.textPaint.setColor(0xff00ff00);
					// Entries fill four columns left to right: index 9 lands in column 1 of row 2,
					// at x = 10 + viewWidth / 4.
					xAxis = 10 + index2 % 4
							* (this.viewWidth / 4);
					// Division binds before %, so the row is (index2 / 4) % gapY, stepped by
					// lineHeight.
					yAxis = startY + this.rowNum + index2 / 4
							% gapY * lineHeight;
					QuoteFormatter.drawTextAlignedSimple(canvas,
							this.sellDepth[index2], xAxis, yAxis, 20,
							this.rowTextSize);
				}
			}
		}

		// Needs buyLabels with at least 2 entries, buyQuote with at least 2 and buyColors with at
		// least 1.
		if (this.buyQuote != null) {
			value = this.formatRatio(this.buyLabels[1], this.buyQuote[1])
					+ "手/笔";
			int item1Width = DrawUtils.getTextWidthAtSize("买一"
					+ this.buyQuote[0], this.rowTextSize);
			int item2Width = DrawUtils.getTextWidthAtSize(""
					+ this.buyLabels[1], this.rowTextSize);
			int item3Width = DrawUtils.getTextWidthAtSize(this.buyQuote[1]
					+ "笔", this.rowTextSize);
			int item4Width = DrawUtils.getTextWidthAtSize(value,
					this.rowTextSize);
			// Same fitting as for the sell half, without the Y term, which is 0 there anyway.
			this.rowNum = 1;

			while (itemHeight - this.rowNum * gapY - gapY
					* this.rowTextSize >= 0) {
				++this.rowNum;
			}

			--this.rowNum;
			int lineHeight = this.rowNum + this.rowTextSize;
			gapX = (this.viewWidth - item1Width - item2Width - item3Width - item4Width) / 5;
			if (gapX <= 0) {
				gapX = 2;
				textPaint.setTextSize(this.rowTextSize - 2);
			}

			// The buy line sits just below the middle divider.
			yAxis = this.viewHeight / 2 + 5;
			textPaint.setColor(0xffc0c0c0);
			DrawUtils.drawTextWithPaint("买一", gapX, yAxis, Paint.Align.LEFT, canvas,
					textPaint);
			textPaint.setColor(this.buyColors[0]);
			DrawUtils.drawTextWithPaint(this.buyQuote[0], gapX + 2 * this.rowTextSize,
					yAxis, Paint.Align.LEFT, canvas, textPaint);
			textPaint.setColor(0xffffff52);
			DrawUtils.drawTextWithPaint(this.buyLabels[1], gapX + item1Width + gapX,
					yAxis, Paint.Align.LEFT, canvas, textPaint);
			textPaint.setColor(0xffc0c0c0);
			DrawUtils.drawTextWithPaint(this.buyQuote[1] + "笔", gapX + item1Width + gapX
                    + item2Width + gapX, yAxis, Paint.Align.LEFT, canvas, textPaint);
			textPaint.setColor(0xffc0c0c0);
			DrawUtils.drawTextWithPaint(value, gapX + item1Width + gapX + item2Width + gapX
                    + item3Width + gapX, yAxis, Paint.Align.LEFT, canvas, textPaint);
			if (this.buyDepth != null) {
				int index2;
				for (index2 = 0; index2 < 24 && index2 < this.buyDepth.length; ++index2) {
					DrawUtils.textPaint.setColor(0xffff5252);
					xAxis = 10 + index2 % 4
							* (this.viewWidth / 4);
					// Buy rows start one lineHeight below the top of the lower half.
					yAxis = lineHeight + index2 / 4 % gapY
							* lineHeight + itemHeight;
					QuoteFormatter.drawTextAlignedSimple(canvas,
							this.buyDepth[index2], xAxis, yAxis, 20,
							this.rowTextSize);
				}
			}
		}

	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Unless the mode is EXACTLY, width is capped at 65% of the screen width and
		// height at 60% of the screen width.
		if (widthMode != MeasureSpec.EXACTLY) {
			widthSize = Math.min((int) (0.65D * this.displayMetrics.widthPixels),
					widthSize);
		}

		// Height is capped by the screen width too: a 1080-pixel-wide screen caps width at 702 and
		// height at 648.
		if (heightMode != MeasureSpec.EXACTLY) {
			heightSize = Math.min((int) (0.6D * this.displayMetrics.widthPixels),
					heightSize);
		}

		this.setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * onDraw works only from these stored sizes, which are 0 before the first size change.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
