/*
 * Paints a scrollable order-book ladder from a RangeDisplayData. Each label gets one row, with the
 * label at the left, the price centred and the volume right-aligned; a divider sits above the
 * middle row and an outline marks the selected row. exitDrawing sizes the rows and text before
 * drawContent paints them. getIndex maps a touch to a row, and onItemClick marks that row selected
 * and reports its price and on-screen top to the OnPriceClickListener given at construction.
 * data.selectIndex holds the shared selection state, and clearLongClick resets it to -1.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.ui.model.stock.RangeDisplayData;
import com.android.dazhihui.ui.screen.stock.linkage.LinkageColorStyle;
import com.android.dazhihui.ui.widget.stockchart.bond.right.BaseScrollDrawer;
import com.android.dazhihui.util.CanvasTextUtil;

public class OrderBookDrawer extends BaseScrollDrawer {
	/**
	 * Called from onItemClick after the tapped row has been marked selected.
	 */
	public interface OnPriceClickListener {
		/**
		 * @param price 点击的价格
		 * @param rowTop 该价格行的顶部Y坐标，相对于区域顶部
		 */
		void onPriceClick(String price, int rowTop);
	}

	/**
	 * Pixel sizes read once from dimension resources: padding keeps the centred price clear of its
	 * neighbours, and textSize is the largest text size used.
	 */
	private static class OrderBookMetrics {
		final int padding;
		final int textSize;

		private OrderBookMetrics(Context context) {
			Resources resources = context.getResources();
			padding = resources.getDimensionPixelSize(R.dimen.dip10);
			textSize = resources.getDimensionPixelSize(R.dimen.font14);
		}
	}
	private RangeDisplayData data;
	private final OrderBookMetrics metrics;

	private int rowHeight;
	private int textSize;
	private final OnPriceClickListener listener;

	public OrderBookDrawer(Context context, OnPriceClickListener listener) {
		super(context);
		metrics = new OrderBookMetrics(context);
		this.listener = listener;
	}

	/** 计算文字高度 */
	private int measureTextHeight(Paint paint, int textSize) {
		// Leaves the paint at this size with the bold typeface applied.
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT);
		String temp = "买卖一二三四五六七八九十万亿";
		// 取中文与加粗数字两者中较高的高度
		int height = CanvasTextUtil.measureTextBounds(paint, temp).height();
		TypefaceManager.getInstance().applyBoldTypeface(paint);
		temp = "12345.67890";
		int height1 = CanvasTextUtil.measureTextBounds(paint, temp).height();
		// 多留一点余量
		return Math.max(height, height1) + 0x2;
	}

	@Override
	protected float initFixedHeight() {
		// 不需要固定高度，根据行数计算
		return 0;
	}

	@Override
	protected float calcDesireHeight() {
		return desireHeight;
	}

	public void setData(RangeDisplayData data) {
		this.data = data;
	}

	/**
	 * 清除长按选中状态
	 */
	public void clearLongClick(){
		if (data != null) {
			data.selectIndex = -1;
		}
	}

	@Override
	protected boolean exitDrawing(Canvas canvas, Paint paint) {
		if (area.isEmpty() || data == null || data.isInvalid()) {
			desireHeight = 0;
			return true;
		}
		int textHeight = measureTextHeight(paint, metrics.textSize);
		// Keeps the previous row height so the scroll is recentred only when the layout changes,
		// which preserves the current scroll across redraws.
		int rowHeight = this.rowHeight;
		int areaHeight = area.height();
		// Rows are capped at a quarter of the area and at the text height.
		this.rowHeight = Math.min(textHeight, areaHeight / 4);
		int dataLen = data.labels.length;
		// Only when the rows cannot fill the area are they stretched to fill it, and the text is
		// then shrunk to the new row height; otherwise the full text size is used. Example: area
		// 100, text height 20, 3 labels: rowHeight min(20, 25) = 20, and 60 < 100, so rowHeight
		// becomes 33.
		if (this.rowHeight * dataLen < areaHeight) {
			this.rowHeight = areaHeight / dataLen;
			textSize = shrinkTextSize(paint, metrics.textSize);
		} else {
			textSize = metrics.textSize;
		}
		desireHeight = this.rowHeight * dataLen;
		if(rowHeight != this.rowHeight) {
			// 初始滚动到中间
			scrollY = (this.rowHeight * dataLen - areaHeight) / 2f;
		}
		return false;
	}

	@Override
	public boolean onItemClick(View view, int position) {
		if(listener != null){
			// Selecting before the callback means the next draw outlines this row.
			data.selectIndex = position;
			listener.onPriceClick(data.prices[position],
					(int) (rowHeight * position - scrollY));
			return true;
		}
		return false;
	}

	@Override
	public int getIndex(int x, int y) {
		// area.top cancels out, so this is (y + scrollY) / rowHeight: y 45, scrollY 15 and
		// rowHeight 20 give row 3.
		return (int) ((y + area.top + scrollY - area.top) / rowHeight);
	}

	@Override
	protected void drawContent(Canvas canvas, Paint paint) {
		super.drawContent(canvas, paint);
		if (area.isEmpty() || data == null || data.isInvalid()) {
			desireHeight = 0;
			return;
		}
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0);
		for (int i = 0; i < data.labels.length; ++i) {
			// Rows wholly above the top edge are skipped, and the loop stops at the first row
			// starting below the area bottom.
			float rowTop = area.top + rowHeight * i - scrollY;
			if (rowTop + rowHeight < 0) {
				continue;
			} else if (rowTop > area.bottom) {
				break;
			}
			// The divider sits on the top edge of the middle row: with 10 labels, above row 5.
			if(i == data.labels.length/ 2){
				drawDividerLine(canvas, paint, rowTop);
			}
			drawRow(canvas, paint, area.left, rowTop, data.labels[i], data.prices[i],
					data.volumes[i], data.textColor, data.priceColors[i]);
		}
		// Drawn after all rows so the outline lies on top of them.
		if(data.selectIndex >= 0){
			float y = area.top + rowHeight * data.selectIndex - scrollY;
			drawSelectedRect(canvas, paint, y);
		}
	}

	private void drawDividerLine(Canvas canvas, Paint paint, float rowTop) {
		paint.setStrokeWidth(2);
		paint.setColor(LinkageColorStyle.getInstance().getMinuteLineColor());
		canvas.drawLine(area.left, rowTop, area.right, rowTop, paint);
	}

	private void drawSelectedRect(Canvas canvas, Paint paint, float rowTop) {
		paint.setStrokeWidth(2);
		paint.setStyle(Style.STROKE);
		paint.setColor(LinkageColorStyle.getInstance().getMinuteBgColor());
		float left = area.left;
		float right = area.right;
		canvas.drawRect(left, rowTop, right, rowTop + rowHeight, paint);
	}

	private void drawRow(Canvas canvas, Paint paint, int left, float rowTop,
			String label, String price, String volume, int textColor, int priceColor) {
		int textSize = this.textSize;
		paint.setStrokeWidth(0);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setTextSize(textSize);
		paint.setTextAlign(Align.LEFT);
		paint.setColor(textColor);
		paint.setTypeface(Typeface.DEFAULT);
		Rect rect = CanvasTextUtil.measureTextBounds(paint, label);
		// The baseline centres the label's glyph box vertically in the row.
		canvas.drawText(label, left, rowTop + (rowHeight - rect.height()) / 2f - rect.top, paint);

		// Empty volumes show as a placeholder, and fitTextSize measures that placeholder.
		if(TextUtils.isEmpty(volume)){
			volume = "--";
		}
		paint.setColor(textColor);
		// Passing the label width keeps the centred price clear of the label.
		textSize = fitTextSize(paint, textSize, rect.width(), area.right - left, price, volume,
				metrics.padding);

		paint.setTextAlign(Align.RIGHT);
		paint.setTextSize(textSize);
		// Uses the text size as the text height, so the baseline comes from the paint's ascent
		// rather than from measured bounds.
		float rightTextY = rowTop + (rowHeight - textSize) / 2f - paint.ascent();
		// The volume goes through drawPrice, so a decimal volume gets a smaller fractional part.
		drawPrice(canvas, paint, volume, textSize, isDecimalPrice(volume), area.right, rightTextY);

		// Unlike the volume, the price placeholder is applied after fitting, so an empty price is
		// measured as empty.
		if (TextUtils.isEmpty(price)) {
			price = "--";
		}
		paint.setTextSize(textSize);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(priceColor);
		rect = CanvasTextUtil.measureTextBounds(paint, price);
		canvas.drawText(price, area.centerX(),
				rowTop + (rowHeight - rect.height()) / 2f - rect.top, paint);
	}

	private void drawPrice(Canvas canvas, Paint paint, String price, float textSize, boolean isDecimal,
			float right, float y) {
		// Saves the caller's typeface so the bold one applied here is undone at the end.
		Typeface typeface = paint.getTypeface();
		TypefaceManager.getInstance().applyBoldTypeface(paint);
		int dotPosition;
		// Draws right to left: the part from the dot onward, at three quarters size, ends at
		// right, and the integer part is then right-aligned to where that part begins. For 12.34,
		// the small .34 is drawn first, then 12 at full size.
		if (isDecimal) {
			paint.setTextSize(textSize * 0.75f);
			dotPosition = price.indexOf(".");
			String value = price.substring(dotPosition);
			canvas.drawText(value, right, y, paint);
			right -= paint.measureText(value);
			paint.setTextSize(textSize);
			canvas.drawText(price.substring(0, dotPosition), right, y, paint);
		} else {
			canvas.drawText(price, right, y, paint);
		}
		paint.setTypeface(typeface);
	}

	public int fitTextSize(Paint paint, int textSize, int left, int width,
			String price, String volume, int padding) {
		// First loop: half the width must hold the label width (left), half the price and the
		// padding, so the centred price does not reach the label.
		paint.setTextSize(textSize);
		while (textSize > 1
				&& (width / 2f) < (left + paint.measureText(price) / 2f + padding)) {
			textSize--;
			paint.setTextSize(textSize);
		}
		// Second loop: half the width must hold half the price, the full volume and the padding,
		// so the right-aligned volume stays clear of the price. A decimal volume is allowed a
		// quarter of two digits' width less, matching its smaller fraction.
		if(isDecimalPrice(volume)){
			while (width / 2f < paint.measureText(price) / 2f + paint.measureText(volume)
					- paint.measureText("00") * 0.25f + padding) {
				textSize -= 1;
				paint.setTextSize(textSize);
			}
		}else {
			while (width / 2f < paint.measureText(price) / 2f + paint.measureText(volume)
					+ padding) {
				textSize -= 1;
				paint.setTextSize(textSize);
			}
		}
		return textSize;
	}

	/**
	 * 是否是小数点格式的价格，先根据属性值判断，然后判断是不是有点
	 */
	private boolean isDecimalPrice(String value) {
		// All three tests must hold, so drawPrice always finds a dot, and a value ending in a
		// non-digit is drawn whole. The dot test runs before charAt, so an empty string never
		// reaches charAt.
		return data.decimalStyle
				&& value.contains(".")
				&& Character.isDigit(value.charAt(value.length() - 1));
	}

	private int shrinkTextSize(Paint paint, int textSize) {
		// Steps down one pixel until the measured height fits rowHeight, giving up once the size
		// falls below zero.
		while (measureTextHeight(paint, textSize) > rowHeight) {
			textSize--;
			if (textSize < 0) {
				break;
			} else {
				paint.setTextSize(textSize);
			}
		}
		return textSize;
	}
}
