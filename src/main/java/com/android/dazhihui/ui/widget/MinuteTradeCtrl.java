/*
 * Draws the buy/sell queue panel beside an intraday chart: a bordered box with the four caption
 * characters stacked in the centre, sell entries in a grid to their left and buy entries to their
 * right. setQuoteData stores four string arrays that onDraw reads on each pass, and clearData
 * drops the values and posts a redraw. On each draw, suspension is read through the holder chain
 * down to the StockVo. While suspended, values are drawn fitted to their cells, and in format mode
 * one a fifth line with the unit text is added. setTheme and setLine change colours and row count,
 * then post a redraw.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.MinChartContainer;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.FormatModeManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

/**
 * 分时图中的买卖队列视图
 */
public class MinuteTradeCtrl extends View {

	private int bigFontSize = 0;
	private int fontSize = 0;
	private DisplayMetrics displayMetrics = null;
	private int width;
	private int height;
	private MinChartContainer holder;
	/**
	 * Rows in each side's grid; each row holds four cells, and the icon in the last cell appears
	 * only when this is 4.
	 */
	private int lineCount = 4;
	private int lineColor = 0xff676767;
	private int buyColor;
	private int sellColor;
	private int textColor;

	private String[] sellLabels;
	private String[] sellValues;
	private String[] buyLabels;
	private String[] buyValues;
	/**
	 * Updated from the stock status on each draw; it keeps its last value when the holder chain or
	 * the stock is missing.
	 */
	private boolean suspended = false;
	private int padding;
	private Bitmap buyIcon, sellIcon;

	public MinuteTradeCtrl(Context context) {
		this(context, null, 0);
	}

	public void drawBorder(Canvas canvas) {
		DrawUtils.paint.setColor(lineColor);
		// Border inset by 2 pixels at the left, 1 at the top and 2 at the right and bottom, drawn
		// with the shared DrawUtils paint.
		DrawUtils.drawStrokeRect(2, 1, width - 2, height - 2, canvas);
		DrawUtils.linePaint.setColor(0xff676767);
	}

	public boolean isSuspended() {
		return suspended;
	}

	public MinChartContainer getHolder() {
		return holder;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Clips drawing to the view bounds.
		DrawUtils.clipRect(0, 0, width, height, canvas);
		drawBorder(canvas);
		DrawUtils.paint.setColor(0xff262626);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(bigFontSize);
		paint.setColor(0xff292929);
		paint.setFakeBoldText(true);
		paint.setTextSize(fontSize);
		paint.setFakeBoldText(false);
		StockVo stock = null;
		// 停牌时按显示模式决定是否多显示一行单位
		boolean showUnitLine = false;
		// The stock comes through three levels of holders; any null link leaves stock null and
		// suspended unchanged.
		if (holder != null && holder.getHolder() != null
				&& holder.getHolder().getHolder() != null) {
			stock = holder.getHolder().getHolder().getStockVo();
			if (stock != null) {
				suspended = Functions.isSuspendedStatus(stock
						.getStockExtendedStatus());
			}
			if (suspended) {
				showUnitLine = FormatModeManager.isModeOne();
			}
		}
		// For example, height 200, fontSize 20 and 4 lines give space (200 - 80) / 5 = 24, so the
		// caption characters sit at y 24, 68, 112 and 156.
		int line = showUnitLine ? 5 : 4;
		int space = (height - (fontSize * line)) / (line + 1);
		DrawUtils.textPaint.setTextSize(fontSize);
		DrawUtils.textPaint.setColor(textColor);
		int y = 0;
		int centerX = width / 2;
		y = space;
		// 绘制中间的“买卖队列”字样
		DrawUtils.drawTextWithPaint("买", width / 2, y, Align.CENTER, canvas,
				DrawUtils.textPaint);
		DrawUtils.drawTextWithPaint("卖", width / 2, space * 2 + fontSize,
				Align.CENTER, canvas, DrawUtils.textPaint);
		DrawUtils.drawTextWithPaint("队", width / 2, space * 3 + fontSize * 2,
				Align.CENTER, canvas, DrawUtils.textPaint);
		DrawUtils.drawTextWithPaint("列", width / 2, space * 4 + fontSize * 3,
				Align.CENTER, canvas, DrawUtils.textPaint);
		// The unit text is always fetched but only drawn as the fifth line.
		String str = Functions.getUnitText("(股)", stock);
		if (showUnitLine) {
			DrawUtils.drawTextWithPaint(str, width / 2, 5 * space + 4
					* fontSize, Align.CENTER, canvas, DrawUtils.textPaint);
		}
		// Without values, only the border and the caption are drawn.
		if (sellValues == null && buyValues == null) {
			return;
		}
		/* 中间字样宽度的一半 */
		int halfLabelWidth = DrawUtils.getTextWidthWithPaint(showUnitLine ? str
				: "买", DrawUtils.textPaint)
				/ 2;
		// Each side gets half the width, less half the caption width and two paddings, split into
		// four columns: width 400, half caption 10 and padding 10 give 170 and a wwidth of 42.
		int labelWidth = centerX - halfLabelWidth - padding * 2;// 空出2个padding的位置。
		int wwidth = labelWidth / 4;
		// Row pitch: height 200, padding 10 and 4 rows give 45.
		int wspace = (this.height - 2 * padding) / lineCount;
		int index = 0;
		int each = 4;
		// 卖盘未绘制时，买盘不留上边距
		int top = padding;
		if (sellLabels != null && sellValues != null) {
			// The cell index runs row by row, four cells per row: the column is index % 4 and the
			// row is index / 4. Cell 0 holds the label, cell k holds sellValues[k - 1], and the
			// loop stops once that would pass the end of the array.
			for (index = 0; index < lineCount * each; index++) {
				if (index - 1 >= sellValues.length) {
					break;
				}
				DrawUtils.textPaint.setColor(sellColor);
				// Sell column x is padding + wwidth + column * wwidth, so with the numbers above
				// the columns land at 52, 94, 136 and 178.
				if (index == 0) {
					QuoteFormatter.drawTextAlignedSimple(
							canvas,
							"卖一",
							padding + wwidth + index % each * wwidth,
							padding + 0 + (index / each) % lineCount
									* wspace, 8, fontSize);
				} else {// 最后一个
					// With 4 rows, the final cell (index 15) shows the sell icon, ending at that
					// column's x, instead of a value.
					if (lineCount == 4 && (index == (lineCount * each) - 1)) {
						canvas.drawBitmap(sellIcon, padding + wwidth + index
								% each * wwidth - sellIcon.getWidth(),
								padding + 0 + (index / each) % lineCount
										* wspace, DrawUtils.textPaint);
					} else {
						// While suspended, values are drawn fitted to the column width.
						if (suspended) {
							QuoteFormatter.drawTextFitted(canvas,
									sellValues[index - 1],
									padding + wwidth + index % each
											* wwidth, padding + 0
											+ (index / each) % lineCount
											* wspace, 8,
									fontSize, wwidth);
						} else {
							QuoteFormatter.drawTextAlignedSimple(
									canvas,
									sellValues[index - 1],
									padding + wwidth + index % each
											* wwidth, padding + 0
											+ (index / each) % lineCount
											* wspace, 8,
									fontSize);
						}
					}

				}

			}
		} else {
			// With no sell grid, the buy grid starts at the very top.
			top = 0;
		}
		// 显示买一 ，买二，买三，买四 列表
		if (buyLabels != null) {
			// Buy columns start right of the caption: width 400, half caption 10 and padding 10
			// put rlstart at 220 and the columns at 220, 262, 304 and 346.
			index = 0;
			// 水平起始
			int rlstart = width / 2 + halfLabelWidth + padding;
			// Labels without values end the draw here.
			if (buyValues == null) {
				return;
			}
			for (index = 0; index < lineCount * each; index++) {
				if (index - 1 >= buyValues.length) {
					break;
				}
				DrawUtils.textPaint.setColor(buyColor);
				if (index == 0) {
					QuoteFormatter.drawTextAlignedSimple(
							canvas,
							"买一",
							rlstart + index % each * wwidth,
							top + 0 + (index / each) % lineCount * wspace,
							4, fontSize);
				} else {// 最后一个
					// Same last-cell rule as the sell side, but the buy icon starts at the column
					// x instead of ending there.
					if (lineCount == 4 && index == (4 * lineCount) - 1) {
						canvas.drawBitmap(buyIcon, rlstart + index % each
								* wwidth, top + 0 + (index / each)
								% lineCount * wspace, DrawUtils.textPaint);
					} else {
						if (suspended) {
							QuoteFormatter.drawTextFitted(canvas,
									buyValues[index - 1], rlstart + index % each
											* wwidth, top + 0
											+ (index / each) % lineCount
											* wspace, 4, fontSize,
									wwidth);
						} else {
							QuoteFormatter.drawTextAlignedSimple(
									canvas,
									buyValues[index - 1],
									rlstart + index % each * wwidth,
									top + 0 + (index / each) % lineCount
											* wspace, 4, fontSize);
						}

					}

				}

			}

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Unless the size is exact, width is capped at 65% and height at 60% of the screen width,
		// both taken from the display metrics read in the constructor.
		if (widthMode != MeasureSpec.EXACTLY) {
			widthSize = Math
					.min((int) (displayMetrics.widthPixels * 0.65), widthSize);
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			heightSize = Math.min(
					(int) (displayMetrics.widthPixels * 0.60), heightSize);
		}
		setMeasuredDimension(widthSize, heightSize);

	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldW, int oldH) {
		super.onSizeChanged(newWidth, newHeight, oldW, oldH);
		width = newWidth;
		height = newHeight;
	}

	public void setHolder(MinChartContainer p) {
		holder = p;
	}

	public MinuteTradeCtrl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MinuteTradeCtrl(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		// Screen metrics are read once here, for use in onMeasure.
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		Resources res = context.getResources();
		bigFontSize = res.getDimensionPixelSize(R.dimen.font_superest);
		fontSize = res.getDimensionPixelSize(R.dimen.subMenuFontWidth);
		padding = res.getDimensionPixelSize(R.dimen.dip5);
		lineColor = getResources().getColor(R.color.minute_bg_line_color);
		// The icons are decoded once and reused on every draw of the last queue cell.
		buyIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.minte_trade_open_buy);
		sellIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.minte_trade_open_sell);
		// Colours follow the app's current look face at construction.
		setTheme(AppConfig.getInstance().getLookFace());

	}

	public void setQuoteData(String[] sellLb, String[] sellVs, String[] buyLb,
			String[] buyVs) {
		sellLabels = sellLb;
		sellValues = sellVs;
		buyLabels = buyLb;
		buyValues = buyVs;
	}

	/**
	 * Labels are kept and only the values are dropped, so onDraw stops after the caption.
	 */
	public void clearData() {
		sellValues = null;
		buyValues = null;
		postInvalidate();
	}

	public void setTheme(LookFace theme) {
		// Only BLACK uses white text and darker lines; every other face uses the light set, and
		// the sell colour is the same in both.
		if (theme == LookFace.BLACK) {
			textColor = getResources().getColor(R.color.white);
			lineColor = 0xff676767;
			buyColor = 0xffeb1a28;
			sellColor = 0xff4ca92a;
		} else {
			textColor = 0xff222222;
			lineColor = 0xffd6d6d6;
			buyColor = 0xffef3939;
			sellColor = 0xff4ca92a;
		}
		postInvalidate();
	}

	/**
	 * Row count for each side; with any value other than 4, no icon is drawn.
	 */
	public void setLine(int line) {
		lineCount = line;
		postInvalidate();
	}

}
