/*
 * Draws volume bars for the same scrollable window used by the price chart, reading start, scroll
 * and spacing from the MoveManager set through setMoveData. Each bar runs from its scaled volume
 * down to the bottom of the area and is coloured up or down by price change.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.left;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.dazhihui.ui.model.stock.bond.BaseLeftData;
import com.android.dazhihui.ui.widget.stockchart.bond.BondPriceView;
import com.android.dazhihui.ui.widget.stockchart.bond.VolumeColor;
import com.android.dazhihui.util.CanvasTextUtil;

public class MovableVolumeDrawer extends VolumeDrawer {
	private MoveManager moveManager;

	private final BondPriceView.BondPriceViewSize size;

	public MovableVolumeDrawer(Context context, VolumeColor skin) {
		super(context, skin);
		this.size = new BondPriceView.BondPriceViewSize(context);
	}

	@Override
	public void onDraw(Canvas canvas, Paint paint) {
		if (this.bondVo == null || this.moveManager == null) return;

		BaseLeftData dealData = this.bondVo.getDealData();
		// Nothing is drawn without a manager, without deal data, or when the data has no items or
		// a zero total.
		if (dealData == null || dealData.getItemCount() == 0 || dealData.getTotalCount() == 0) return;
		long maxValue = dealData.getMax(2);
		long minValue = dealData.getMin(2);
		if (maxValue < minValue) return;

		int count = dealData.getItemCount();
		int start = this.moveManager.getStart();
		// The range is the same as the price drawer's: one extra item on each side, with
		// out-of-range indices skipped in the loop.
		int stop = Math.min(start + this.moveManager.getDisplayPoint() + 1, dealData.getItemCount());

		float scrollX = this.moveManager.getScrollX();
		float itemDistance = this.moveManager.getItemDistance();
		// The 3-pixel inset is measured from 0 using the area's height and a left origin of 3, not
		// from area.top or area.left.
		float bottom = this.area.height() - 3;
		float x;

		paint.setStrokeWidth(this.size.lineStroke);
		float volume;
		int color;
		int cp = this.bondVo.stockVo.getCp();
		for (int i = start - 1; i <= stop; ++i) {
			x = CanvasTextUtil.computeOffset(i, 3, scrollX, itemDistance);
			if (i < 0 || i >= count) continue;
			volume = CanvasTextUtil.interpolate(dealData.getVolume(i), maxValue, minValue, 3, bottom);

			// the first bar compares against the previous close, the others against the preceding deal
			if (i == 0) {
				// An unchanged price counts as up, because the difference is compared with >= 0.
				color = dealData.getPrice(0, 0) - cp >= 0 ? this.skin.getUpColor() : this.skin.getLowColor();
			} else {
				color = dealData.getPrice(i, 0) - dealData.getPrice(i - 1, 0) >= 0 ? this.skin.getUpColor() : this.skin.getLowColor();
			}
			float strokeWidth = paint.getStrokeWidth();
			paint.setColor(color);
			// Bars are always 3 pixels wide. The paint's previous width (lineStroke) is restored
			// after each bar.
			paint.setStrokeWidth(3);
			canvas.drawLine(x, volume, x, bottom, paint);
			paint.setStrokeWidth(strokeWidth);
		}
	}

	public void setMoveData(MoveManager moveManager) {
		this.moveManager = moveManager;
	}
}
