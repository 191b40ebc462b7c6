/*
 * Draws a tick-by-tick trade list. Each int[] row given to setData holds a time, price, volume,
 * price color and volume color at indices 0 to 4. setData stores the rows with the decimal places
 * and stock, then posts a redraw, and onDraw lays the rows out as fixed-height lines. Up to 22
 * rows fill the left half of the view. With more, the first 22 fill the left half and the rest
 * start again at the top of the right half. The text size is lowered until the lines fit the view
 * height.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.StockFilter;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.FormatModeManager;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class OneByeOneView extends View {
	private Paint paint;
	private ArrayList<int[]> data;
	private int lineWidth;
	private int padding;
	private int fontWidth;
	private int decimalPlaces;
	private StockVo stock;
	/**
	 * Opaque grey (ARGB) used only for the time column; price and volume colors come from indices
	 * 3 and 4 of each row.
	 */
	private int defaultColor = 0xff595959;

	/**
	 * Reads the pixel sizes once from dimension resources; both constructors call it, so every
	 * size onDraw uses is set before the first draw.
	 */
	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 线宽
		lineWidth = getResources().getDimensionPixelSize(R.dimen.dip1);
		// 页面间隔
		padding = getResources().getDimensionPixelSize(R.dimen.dip10);
		fontWidth = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
	};

	public OneByeOneView(Context context) {
		super(context);
		initPaint();
	}

	public OneByeOneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<int[]> lists = data;
		// Nothing is drawn for a null or empty list; data.size() picks the one- or two-column
		// layout and bounds how many rows the loops read.
		if (lists != null && data != null && data.size() > 0) {
			canvas.save();
			if (data.size() <= 22) {
				int width = getWidth() / 2 ,buyHeight = getHeight();
				int top = getPaddingTop(), left = getPaddingLeft() + lineWidth;
				// 刷子起笔位置
				int x = left + padding;
				paint.setStyle(Style.FILL);
				// The gap spreads the leftover height over 23 spaces, one above each of 22 lines
				// plus one below the last. Example: height 690 and a starting size of 20 give gap
				// (690-440)/23 = 10, so each row is 30 px high.
				int fontWidthHeight = 22;
				int sellHeightSize = fontWidth + 3;
				int gap = (buyHeight - sellHeightSize * fontWidthHeight) / (fontWidthHeight + 1);
				int rowHeight;
				// 缩小字号直到所有行都能放下
				while (true) {
					rowHeight = gap + sellHeightSize;
					// The gap stays fixed and only the text size drops; in the example above, 22
					// rows need 22*30+10 = 670 <= 690, so the loop stops on its first pass.
					if (data.size() * rowHeight + gap <= buyHeight) {
						break;
					}
					sellHeightSize--;
				}
				paint.setTextSize(sellHeightSize);
				int y = top + gap;
				// 用matrics里面的值来计算刷子高度,【但是需加上原来的y】
				int baseline = (int) paint.getFontMetrics().ascent;
				for (int i = 0; i < data.size(); i++) {
					paint.setColor(defaultColor);
					String str = NumberFormatter.formatTime(data.get(i)[0]);
					paint.setTextAlign(Align.LEFT);
					// 4个参数，文本、drawText起始位置的x，drawText起始位置的y，刷子
					canvas.drawText(str, x, y - baseline, paint);
					paint.setColor(data.get(i)[3]);
					str = NumberFormatter.formatPrice(data.get(i)[1], decimalPlaces);
					paint.setTextAlign(Align.CENTER);
					// The price is centred at a quarter of the view width plus padding, and the
					// volume below is right-aligned padding short of the half-width, so the whole
					// column stays in the left half.
					canvas.drawText(str, (width / 2) + padding, y - baseline, paint);
					paint.setColor(data.get(i)[4]);
					paint.setTextAlign(Align.RIGHT);
					str = NumberFormatter.formatVolume(data.get(i)[2]);
					// Volume text is reformatted by FormatModeManager for stocks that need it, or,
					// for lot-volume stocks of market type 0, divided by 100 and kept to one
					// decimal; otherwise the plain formatted volume is shown.
					if (stock != null && Functions.needsFormatMode(stock)) {
						str = FormatModeManager.formatValue(str);
					}else if(StockFilter.isLotVolumeStock(stock)&&stock.getMarketType()==0){
						CharSequence charSlice = Functions.divide(str, "100", 1).toString();
						str = charSlice.toString();
					}
					canvas.drawText(str, width - padding, y - baseline, paint);
					// 换行
					y += rowHeight;
				}
			} else {
				int buyHeight = getHeight();
				int width = getWidth() / 2;
				int top = getPaddingTop(), left = getPaddingLeft() + lineWidth;
				// 刷子起笔位置
				int x = left + padding;
				paint.setStyle(Style.FILL);
				int fontWidthHeight = 22;
				int sellHeightSize = fontWidth + 3;
				// Same sizing as the short case, except the fit check always uses 22 lines,
				// because the left column is filled to 22.
				int gap = (buyHeight - sellHeightSize * fontWidthHeight) / (fontWidthHeight + 1);
				int rowHeight;
				// 缩小字号直到22行都能放下
				while (true) {
					rowHeight = gap + sellHeightSize;
					if (rowHeight * 22 + gap <= buyHeight) {
						break;
					}
					sellHeightSize--;
				}
				paint.setTextSize(sellHeightSize);
				int y = top + gap;
				// 用matrics里面的值来计算刷子高度,【但是需加上原来的y】
				int baseline = (int) paint.getFontMetrics().ascent;
				// tempY walks down the left column, so y still holds the top row position when the
				// right column starts.
				int tempY = y;
				for (int i = 0; i < 22; i++) {
					paint.setColor(defaultColor);
					String str = NumberFormatter.formatTime(data.get(i)[0]);
					paint.setTextAlign(Align.LEFT);
					// 4个参数，文本、drawText起始位置的x，drawText起始位置的y，刷子
					canvas.drawText(str, x, tempY - baseline, paint);
					paint.setColor(data.get(i)[3]);
					str = NumberFormatter.formatPrice(data.get(i)[1], decimalPlaces);
					paint.setTextAlign(Align.CENTER);
					canvas.drawText(str, (width / 2) + padding, tempY - baseline, paint);
					paint.setColor(data.get(i)[4]);
					paint.setTextAlign(Align.RIGHT);
					str = NumberFormatter.formatVolume(data.get(i)[2]);
					if (stock != null && Functions.needsFormatMode(stock)) {
						str = FormatModeManager.formatValue(str);
					}else if(StockFilter.isLotVolumeStock(stock)&&stock.getMarketType()==0){
						CharSequence charSlice = Functions.divide(str, "100", 1).toString();
						str = charSlice.toString();
					}
					canvas.drawText(str, width - padding, tempY - baseline, paint);
					// 换行
					tempY += rowHeight;
				}
				for (int i = 22; i < data.size(); i++) {
					// The right column mirrors the left one shifted by half the width: time from
					// the middle plus padding, price centred at three quarters of the width plus
					// padding, volume right-aligned at the right edge minus padding.
					x = left + width;
					paint.setColor(defaultColor);
					String str = NumberFormatter.formatTime(data.get(i)[0]);
					paint.setTextAlign(Align.LEFT);
					// 4个参数，文本、drawText起始位置的x，drawText起始位置的y，刷子
					canvas.drawText(str, x + padding, y - baseline, paint);
					paint.setColor(data.get(i)[3]);
					str = NumberFormatter.formatPrice(data.get(i)[1], decimalPlaces);
					paint.setTextAlign(Align.CENTER);
					canvas.drawText(str, (getWidth() + width) / 2 + padding, y - baseline, paint);
					paint.setColor(data.get(i)[4]);
					paint.setTextAlign(Align.RIGHT);
					str = NumberFormatter.formatVolume(data.get(i)[2]);
					if (stock != null && Functions.needsFormatMode(stock)) {
						str = FormatModeManager.formatValue(str);
					}else if(StockFilter.isLotVolumeStock(stock)&&stock.getMarketType()==0){
						CharSequence charSlice = Functions.divide(str, "100", 1).toString();
						str = charSlice.toString();
					}
					canvas.drawText(str, getWidth() - padding, y - baseline, paint);
					// 换行
					y += rowHeight;
				}
			}
			canvas.restore();
		}
	}

	/**
	 * Keeps the list reference as given, then uses postInvalidate, so it can be called off the UI
	 * thread.
	 */
	public void setData(ArrayList<int[]> data, int decimalPlaces,StockVo stock) {
		this.data = data;
		this.decimalPlaces = decimalPlaces;
		this.stock = stock;
		postInvalidate();
	}

}
