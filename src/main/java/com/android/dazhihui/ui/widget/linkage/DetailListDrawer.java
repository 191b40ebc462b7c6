/*
 * Lays out and paints a scrollable two-column list of name/detail pairs from a DetailDisplayData
 * inside the inherited drawing area. setData supplies the data. exitDrawing then works out the row
 * height, the text size, the total content height and the initial centred scroll offset.
 * drawContent uses those values to paint only the rows that are visible. Each row holds two pairs:
 * even indexes go in the left half and odd ones in the right half, split at the centre with gap
 * between them.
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

import com.android.dazhihui.R;
import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.widget.stockchart.bond.right.BaseScrollDrawer;
import com.android.dazhihui.util.CanvasTextUtil;

public class DetailListDrawer extends BaseScrollDrawer {
	/**
	 * Pixel sizes read once from dimension resources when the drawer is constructed.
	 */
	private static class DetailMetrics {
		final int titleFontSize;
		/** 两列间隔 */
		final int gap;
		/** 名称和详情之间的间隔 */
		final int smallGap;

		public DetailMetrics(Context context) {
			Resources resources = context.getResources();
			titleFontSize = resources.getDimensionPixelSize(R.dimen.font12);
			gap = resources.getDimensionPixelSize(R.dimen.dip5);
			smallGap = resources.getDimensionPixelSize(R.dimen.dip4);
		}
	}

	private final DetailMetrics metrics;
	private int rowHeight;
	private int textSize;
	private DetailDisplayData data;

	public DetailListDrawer(Context context) {
		super(context);
		metrics = new DetailMetrics(context);
	}

	/** 计算文字高度 */
	private int measureTextHeight(Paint paint, int textSize) {
		// Leaves the paint at this size with the bold typeface applied, so callers must reset the
		// typeface before drawing plain text.
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT);
		String temp = "测试";
		// 取中文与加粗数字两者中较高的高度
		int height = CanvasTextUtil.measureTextBounds(paint, temp).height();
		TypefaceManager.getInstance().applyBoldTypeface(paint);
		temp = "12345.67890";
		int height1 = CanvasTextUtil.measureTextBounds(paint, temp).height();
		return Math.max(height, height1);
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

	public void setData(DetailDisplayData data) {
		this.data = data;
	}

	@Override
	protected boolean exitDrawing(Canvas canvas, Paint paint) {
		// Returning true with desireHeight 0 means nothing is laid out; drawContent repeats the
		// same check.
		if(area.isEmpty() || data == null || data.isInvalid()){
			desireHeight = 0;
			return true;
		}
		int areaHeight = area.height();
		int captionHeight = measureTextHeight(paint, metrics.titleFontSize);
		// Rows are at most a quarter of the area high and never taller than the measured caption
		// text.
		rowHeight = Math.min(captionHeight, areaHeight / 4);
		// Two pairs per row, rounded up: 5 names give 3 rows.
		int rows = (data.names.length + 1) / 2;
		// When rows would not fill the area, they are stretched to fill it. Either way the text is
		// shrunk to fit the row height.
		if (rowHeight * rows < areaHeight) {
			// Example: area 100 high, caption 20, 5 names: rowHeight is min(20, 25) = 20, 3 rows
			// fill 60 < 100, so rowHeight becomes 33 and desireHeight 99.
			rowHeight = areaHeight / rows;
		}
		// Must follow the final rowHeight, since fitTextSize measures against it.
		textSize = fitTextSize(paint, metrics.titleFontSize);
		desireHeight = rowHeight * rows;
		// 初始滚动到中间
		scrollY = (rowHeight * rows - areaHeight) / 2f;
		return false;
	}


	/**
	 * 绘制的时候在[0,Height]范围外的不绘制
	 */
	@Override
	protected void drawContent(Canvas canvas, Paint paint) {
		super.drawContent(canvas, paint);
		if (area.isEmpty() || data == null || data.isInvalid()) {
			desireHeight = 0;
			return;
		}
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0);
		drawRows(canvas, paint);
	}

	private void drawRows(Canvas canvas, Paint paint){
		final int pairs = (data.names.length + 1) / 2;
		for (int i = 0; i < pairs; ++i){
			// Row top relative to the scroll; rows wholly above are skipped, and the loop stops at
			// the first row starting below the area bottom.
			float y = rowHeight * i - scrollY;
			if (y + rowHeight < 0) {
				continue;
			} else if (y > area.bottom) {
				break;
			}
			int index = i * 2;
			drawCell(canvas, paint, area.left, area.centerX() - metrics.gap / 2f, y,
					data.names[index], data.details[index], data.nameColor, data.detailColors[index]);
			index++;
			// With an odd count, the last row has only its left cell.
			if (index < data.names.length) {
				drawCell(canvas, paint, area.centerX() + metrics.gap / 2f, area.right, y,
						data.names[index], data.details[index], data.nameColor, data.detailColors[index]);
			}
		}
	}

	private void drawCell(Canvas canvas, Paint paint, float left, float right, float rowTop,
			String name, String detail, int nameColor, int detailColor) {
		// Starts from the layout text size on each call. The name uses two pixels less when it is
		// longer than two characters, but the detail shrink loop starts from the full size.
		int textSize = this.textSize;
		paint.setTextAlign(Align.LEFT);
		if(name.length() > 2){
			paint.setTextSize(textSize - 2);
		}else {
			paint.setTextSize(textSize);
		}
		paint.setColor(nameColor);
		paint.setTypeface(Typeface.DEFAULT);
		Rect rect = CanvasTextUtil.measureTextBounds(paint, name);
		// The baseline centres the measured glyph box in the row: with rowHeight 30, height 12 and
		// rect.top -11 it lands at rowTop + 20.
		canvas.drawText(name, left, (rowHeight - rect.height()) / 2f + rowTop - rect.top, paint);

		float detailLeft = left + (rect.width() + metrics.smallGap);
		paint.setColor(detailColor);
		TypefaceManager.getInstance().applyBoldTypeface(paint);
		rect = CanvasTextUtil.measureTextBounds(paint, detail);
		// Shrinks the bold detail one pixel at a time until it fits between detailLeft and right;
		// if the size reaches zero, the detail is not drawn.
		while(rect.width() > right - detailLeft) {
			textSize--;
			if (textSize <= 0) {
				return;
			}
			paint.setTextSize(textSize);
			rect = CanvasTextUtil.measureTextBounds(paint, detail);
		}
		canvas.drawText(detail, detailLeft, rowTop + (rowHeight - rect.height()) / 2f - rect.top, paint);
	}

	private int fitTextSize(Paint paint, int textSize) {
		// Steps down one pixel until the measured height fits rowHeight, giving up once the size
		// falls below zero.
		while (measureTextHeight(paint, textSize) > rowHeight) {
			textSize--;
			if (textSize < 0) {
				break;
			}
		}
		return textSize;
	}

}
