/*
 * Draws a horizontally scrollable and zoomable price chart for bond deal data, with one polyline
 * per price field and optional dots at each point. A shared MoveManager supplies the first visible
 * index, scroll offset and point spacing. setBondDealData and setMoveData both run calc, which
 * feeds the data to the manager and recomputes the visible max and min. onDraw then plots the
 * visible range and pushes the first and last visible times to the BondTimeView. getX, getY and
 * updateMoveDetail map a touch x to the nearest item using the same spacing.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.left;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.model.stock.bond.BaseLeftData;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.widget.stockchart.bond.BondPriceView;
import com.android.dazhihui.ui.widget.stockchart.bond.BondTimeView;
import com.android.dazhihui.ui.widget.stockchart.bond.PriceColor;
import com.android.dazhihui.util.CanvasTextUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

public class MovablePriceDrawer extends BasePriceDrawer {
	protected MoveManager moveManager;
	private Path[] paths;
	private float[] y;
	private BondTimeView.DisplayItem[] timeDisplayItems;

	private final BondPriceView.BondPriceViewSize size;

	public MovablePriceDrawer(Context context, QueryScope scope, InteractionType type,
							  BondTimeView bondTimeView, PriceColor skin) {
		super(context, scope, type, bondTimeView, skin);
		this.size = new BondPriceView.BondPriceViewSize(context);
	}

	/**
	 * Runs only once both data and manager are set. The item count passed is clipped to what
	 * remains after start: 20 items, start 17 and displayPoint 6 give min(3, 6) = 3.
	 */
	private void calc() {
		if (this.leftData != null && this.moveManager != null) {
			this.moveManager.onDataChange(this.leftData);
			this.leftData.calcMaxAndMin(this.moveManager.getStart(),
					Math.min(this.leftData.getItemCount() - this.moveManager.getStart(), this.moveManager.getDisplayPoint()));
		}
	}

	/**
	 * Builds two axis labels, a left-aligned one at the first visible item and a right-aligned one
	 * at the last. The two DisplayItem objects are created once and reused on later calls.
	 */
	private void updateTimeView(MoveManager moveManager, BaseLeftData bondLeftData) {
		if (this.bondTimeView == null) return;
		int start = moveManager.getStart();
		int maxi = bondLeftData.getItemCount();
		float scrollX = moveManager.getScrollX();
		float itemDistance = moveManager.getItemDistance();
		if (this.timeDisplayItems == null) {
			this.timeDisplayItems = new BondTimeView.DisplayItem[2];
			this.timeDisplayItems[0] = new BondTimeView.DisplayItem();
			this.timeDisplayItems[1] = new BondTimeView.DisplayItem();
		}
		BondTimeView.DisplayItem item = this.timeDisplayItems[0];
		item.align = Paint.Align.LEFT;
		item.x = CanvasTextUtil.computeOffset(start, this.area.left + this.size.radius, scrollX, itemDistance);
		// After scrolling, item start can sit partly past the left edge, so the label moves to the
		// next item to stay inside the area.
		if (item.x < this.area.left) {
			start += 1;
			item.x = CanvasTextUtil.computeOffset(start, this.area.left + this.size.radius, scrollX, itemDistance);
		}
		item.text = BondVo.formatTime(bondLeftData.getTime(start));

		// maxi becomes the last displayed index. For example, start 3, displayPoint 6 and 20 items
		// give min(9, 20) - 1 = 8.
		maxi = Math.min(moveManager.getDisplayPoint() + start, maxi) - 1;
		BondTimeView.DisplayItem item1 = this.timeDisplayItems[1];
		if (maxi < 0) {
			this.timeDisplayItems[1] = item;
		} else if (maxi == start || bondLeftData.getTotalCount() < 5) {
			item1.align = item.align;
			item1.text = item.text;
			item1.x = item.x;
		} else {
			item1.align = Paint.Align.RIGHT;
			item1.x = CanvasTextUtil.computeOffset(maxi, this.area.left + this.size.radius,
					scrollX, itemDistance);
			// This is the mirror of the left-edge check: a last item past the right edge steps
			// back one index.
			if (item1.x > this.area.right) {
				maxi -= 1;
				item1.x = CanvasTextUtil.computeOffset(maxi, this.area.left + this.size.radius,
						scrollX, itemDistance);
			}
			item1.text = BondVo.formatTime(bondLeftData.getTime(maxi));
			item1.x = CanvasTextUtil.computeOffset(maxi, this.area.left + this.size.radius,
					scrollX, itemDistance);
		}
		this.bondTimeView.setDisplay(this.timeDisplayItems);
	}

	@Override
	public int getX(float dest) {
		if (this.moveManager == null || this.moveManager.getItemDistance() == 0.0F ||
				this.leftData == null || this.leftData.getItemCount() == 0) return -this.area.width();
		float itemDistance = this.moveManager.getItemDistance();
		float scrollX = this.moveManager.getScrollX();
		int offset = (int) ((dest + scrollX + itemDistance / 2.0F) / itemDistance);
		if (offset < 0) offset = 0;
		offset = offset < this.leftData.getItemCount() ? offset : this.leftData.getItemCount() - 1;
		int dx = (int) CanvasTextUtil.computeOffset(offset, this.area.left + this.size.radius, scrollX, itemDistance);
		return dx;
	}

	@Override
	public int getY(float dest, float dest1) {
		if (this.moveManager == null || this.moveManager.getItemDistance() == 0.0F ||
				this.leftData == null || this.leftData.getItemCount() == 0) return -this.area.height();
		float itemDistance = this.moveManager.getItemDistance();
		float scrollX = this.moveManager.getScrollX();
		int offsetX = (int) ((dest + scrollX + itemDistance / 2.0F) / itemDistance);
		if (offsetX < 0) offsetX = 0;
		offsetX = offsetX < this.leftData.getItemCount() ? offsetX : this.leftData.getItemCount() - 1;
		long max = this.leftData.getMax(1);
		long min = this.leftData.getMin(1);
		float top = this.area.bottom - this.size.radius;
		int y = (int) CanvasTextUtil.interpolate(this.leftData.getPrice(offsetX, 0),
				max, min, this.area.top + this.size.radius, top);
		return y;
	}

	@Override
	public void onDraw(Canvas canvas, Paint paint) {
		if (this.area.isEmpty()) return;
		if (this.leftData == null || this.leftData.getItemCount() == 0) return;

		if (this.moveManager == null) return;
		long maxValue = this.leftData.getMax(1);
		long minValue = this.leftData.getMin(1);
		if (maxValue < minValue) return;
		Functions.log("DebugBondSpeed", "BondPriceView onDraw start");

		paint.setStyle(Paint.Style.FILL);

		int[] priceFields = this.leftData.getPriceType();
		if (this.paths == null || this.paths.length != priceFields.length) {
			this.paths = new Path[priceFields.length];
			for (int i = 0; i < this.paths.length; i++) this.paths[i] = new Path();
		} else {
			for (Path path : this.paths) path.reset();
		}
		if (this.y == null || this.y.length != priceFields.length) this.y = new float[this.paths.length];

		int count = this.leftData.getItemCount();
		int start = this.moveManager.getStart();
		// The loop runs from start - 1 through stop, so one item beyond each edge is included. The
		// line segments then reach the edges even when those points are clipped. Indices outside
		// 0..count-1 still get an x but are skipped.
		int stop = Math.min(start + this.moveManager.getDisplayPoint() + 1, count);

		float scrollX = this.moveManager.getScrollX();
		float itemDistance = this.moveManager.getItemDistance();
		float bottom = this.area.bottom - this.size.radius;
		float x;
		boolean first = true;
		// points are only drawn when they are far enough apart not to overlap
		boolean drawCircle = itemDistance > 3 * this.size.radius;
		for (int i = start - 1; i <= stop; ++i) {
			x = CanvasTextUtil.computeOffset(i, this.area.left + this.size.radius, scrollX, itemDistance);
			if (i < 0 || i >= count) continue;
			for (int j = 0; j < priceFields.length; ++j) {
				this.y[j] = CanvasTextUtil.interpolate(this.leftData.getPrice(i, priceFields[j]), maxValue, minValue,
						this.area.top + size.radius, bottom);
				// The first drawn index starts each path. Every later index extends it, so each
				// price field forms one continuous line.
				if (first) this.paths[j].moveTo(x, this.y[j]);
				else this.paths[j].lineTo(x, this.y[j]);
				if (drawCircle) {
					paint.setColor(this.skin.getPriceColor(priceFields[j]));
					canvas.drawCircle(x, this.y[j], this.size.radius, paint);
				}
			}
			first = false;
		}
		Functions.log("DebugBondSpeed", "BondPriceView onDraw after draw circle");

		// Dots are filled inside the loop. The lines are stroked afterwards, so they sit on top of
		// the dots.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(this.size.lineStroke);
		for (int i = 0; i < priceFields.length; ++i) {
			paint.setColor(this.skin.getPriceColor(priceFields[i]));
			canvas.drawPath(this.paths[i], paint);
		}

		Functions.log("DebugBondSpeed", "BondPriceView onDraw end");

		drawText(canvas, paint, this.leftData);
		updateTimeView(moveManager, this.leftData);
	}

	@Override
	public void setBondDealData(BaseLeftData bondLeftData) {
		super.setBondDealData(bondLeftData);
		calc();
	}

	public void setMoveData(MoveManager moveManager) {
		this.moveManager = moveManager;
		calc();
	}

	@Override
	public String updateMoveDetail(float dest, DetailDisplayData display, int bondLeftType) {
		if (this.moveManager == null || this.leftData == null) return null;
		float itemDistance = this.moveManager.getItemDistance();
		float scrollX = this.moveManager.getScrollX();
		int offset = (int) ((dest + scrollX + itemDistance / 2.0F) / itemDistance);
		if (offset < 0) offset = 0;
		offset = offset < this.leftData.getItemCount() ? offset : this.leftData.getItemCount() - 1;
		return this.leftData.updateMoveDetail(offset, display, bondLeftType);
	}
}
