/*
 * Tracks horizontal zoom and scroll for a chart of evenly spaced points. progress runs from
 * MIN_PROGRESS (every point fits the width) to MAX_PROGRESS (spacing of width / 4). From progress
 * and width it derives the point spacing, the total content width, the scroll offset and the first
 * visible index. onDataChange must supply the IMovableData first, because every scroll or zoom
 * that shifts the visible range reports the new start and size to it. Pinch input uses
 * onScaleBegin followed by onScale, and drag input uses onScroll.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.left;

import com.android.dazhihui.util.Functions;

public class MoveManager {
	public static final int MIN_PROGRESS = 0;
	public static final int MAX_PROGRESS = 100;
	public static final int MIN_POINT_SIZE = 5;

	private static final String TAG = "MoveManager";
	private float progress;
	private float startScaleItemDistance;
	private IMovableData moveData;
	private int start;
	private float mScrollX;
	private float width;

	private float maxScrollX;

	private float desireWidth;

	private float itemDistance;

	private float maxItemDistance;

	private float minItemDistance;

	private float maxDesireWidth;

	private int dataSize;

	private int displayPoint;

	private boolean pressed;

	public interface ProgressListener {
		public void onProgressChange(int progress);
	}

	public interface IMovableData {
		public int getItemCount();

		public int getTotalCount();

		public void onDisplayRangeChange(int start, int size);
	}

	private final ProgressListener listener;

	public MoveManager(ProgressListener listener) {
		this.progress = 0;
		this.listener = listener;
		init();
	}

	private void init() {
		this.progress = MIN_PROGRESS;
		this.start = 0;
		this.mScrollX = 0;
		this.itemDistance = 0;
		this.desireWidth = 0;
		this.displayPoint = 0;
		this.pressed = false;
	}

	/**
	 * Clamps scroll to 0..desireWidth - width. It then sets start to ceil(scroll / spacing):
	 * scroll 30 with spacing 75 gives start 1. moveData is notified only when the start or end
	 * index actually moved.
	 */
	private void onScrollChange(float scrollX, int oldEndPoint) {
		int oldStart = this.start;
		if (scrollX <= 0) {
			this.mScrollX = 0;
		} else {
			if (scrollX + this.width > this.desireWidth) {
				this.mScrollX = this.desireWidth - this.width;
			} else {
				this.mScrollX = scrollX;
			}
		}

		if (this.itemDistance > 0) this.start = (int) Math.ceil(this.mScrollX / this.itemDistance);
		if (this.start != oldStart || oldEndPoint != Math.min(this.start + displayPoint, dataSize)) {
			if (this.itemDistance == 0) {
				this.start = 0;
			}
			this.moveData.onDisplayRangeChange(this.start, Math.min(this.displayPoint, Math.max((this.dataSize - this.start), 0)));
		}
	}

	public float getDesireWidth() {
		return this.desireWidth;
	}

	public int getDisplayPoint() {
		return this.displayPoint;
	}

	public float getItemDistance() {
		return this.itemDistance;
	}

	public int getProgress() {
		return (int) this.progress;
	}

	public float getScrollX() {
		return this.mScrollX;
	}

	public int getStart() {
		return this.start;
	}

	public void onDataChange(IMovableData moveData) {
		this.moveData = moveData;
		Functions.log("DebugBondUpdate", MoveManager.class.getSimpleName() + " onDataChange: previous dataSize=" +
				this.dataSize + ",start=" + this.start + ",displayPoint=" + this.displayPoint);
		this.dataSize = moveData.getItemCount();
		// At least 5 points are always assumed. With width 400 and 9 items, maxItemDistance is 100
		// and minItemDistance is 400 / 8 = 50.
		this.maxItemDistance = this.width / (MIN_POINT_SIZE - 1);
		this.maxDesireWidth = this.maxItemDistance * (Math.max(this.dataSize, MIN_POINT_SIZE) - 1);
		this.minItemDistance = this.width / (Math.max(this.dataSize, MIN_POINT_SIZE) - 1);
		int oldEndPoint = Math.min(this.start + this.displayPoint, dataSize);
		// When fully zoomed out and not being touched, or before any spacing exists, the layout is
		// rebuilt to fit every point. With 3 items, the spacing is still 400 / 4 = 100. Otherwise
		// the current spacing is kept and only the visible count and content width grow with the
		// new data.
		if ((this.progress == MIN_PROGRESS && !this.pressed) || this.itemDistance == 0) {
			this.displayPoint = Math.max(5, this.dataSize);
			this.itemDistance = this.width / (Math.max(5, this.dataSize) - 1);
			this.desireWidth = this.width;
			this.mScrollX = 0;
		} else {
			this.displayPoint = (int) (this.width / this.itemDistance) + 1;
			this.desireWidth = this.itemDistance * (Math.max(MIN_POINT_SIZE, this.dataSize) - 1);
		}

		onScrollChange(this.mScrollX, oldEndPoint);
		Functions.log("DebugBondUpdate", MoveManager.class.getSimpleName() + " onDataChange: after dataSize=" +
				this.dataSize + ",start=" + this.start + ",displayPoint=" + this.displayPoint);
	}

	/**
	 * Scales the spacing captured at onScaleBegin and maps it linearly onto 0..100. With min 50
	 * and max 100, a target of 75 gives progress 50. Values beyond either bound clamp to that end.
	 */
	public void onScale(float scale) {
		Functions.log(TAG, "onScale: scale=" + scale);
		float destItemDistance = this.startScaleItemDistance * scale;
		float desireProgress;
		if (destItemDistance > this.maxItemDistance) {
			desireProgress = MAX_PROGRESS;
		} else if (destItemDistance < this.minItemDistance) {
			desireProgress = MIN_PROGRESS;
		} else {
			desireProgress = MIN_PROGRESS + ((destItemDistance - this.minItemDistance) * (MAX_PROGRESS - MIN_PROGRESS))
					/ (this.maxItemDistance - this.minItemDistance);
		}
		if (Math.abs(desireProgress - this.progress) > 0) {
			setProgress(desireProgress);
		}
	}

	public void onScaleBegin() {
		this.startScaleItemDistance = this.itemDistance;
	}

	/**
	 * A positive moveX moves the content right, which lowers the scroll offset. It returns false
	 * when clamping leaves nothing to move.
	 */
	public boolean onScroll(float moveX) {
		float destScrollX = this.mScrollX - moveX;
		if (destScrollX < 0) destScrollX = 0;
		else if (this.width + destScrollX > this.desireWidth) destScrollX = this.desireWidth - this.width;

		float dx = this.mScrollX - destScrollX;
		if (dx == 0) return false;
		Functions.log(TAG, "onScroll: destScrollX=" + destScrollX);

		if (this.mScrollX != destScrollX) onScrollChange(destScrollX, Math.min(this.start + this.displayPoint,
				dataSize));
		return true;
	}

	/**
	 * Spacing scales with the width ratio so the zoom level survives a resize, but scroll and
	 * start always return to 0.
	 */
	public void onSizeChange(float width) {
		float oldWidth = this.width;
		this.width = width;
		this.mScrollX = 0;
		this.start = 0;
		if (this.itemDistance > 0 && oldWidth > 0) {
			this.itemDistance = this.itemDistance * width / oldWidth;
			this.desireWidth = (Math.max(this.dataSize, MIN_POINT_SIZE) - 1) * this.itemDistance;
			this.displayPoint = (int) (width / this.itemDistance) + 1;
			this.maxScrollX = Math.max(0f, (Math.max(this.dataSize, MIN_POINT_SIZE) - MIN_POINT_SIZE) * width /
					MIN_POINT_SIZE);
		}
	}

	public void reset() {
		// init has already zeroed itemDistance, so onSizeChange only clears scroll and start here.
		// The next onDataChange then takes the fit-all branch.
		init();
		onSizeChange(this.width);
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public void setProgress(float progress) {
		int oldEndPoint = Math.min(this.start + this.displayPoint, dataSize);
		// The interpolated layout applies only when neither the old nor the new progress is
		// MIN_PROGRESS. If either is, the fit-all layout is used. For example, progress 50 at
		// width 400 with 9 items gives spacing 75, displayPoint 6 and desireWidth 600.
		if (progress != MIN_PROGRESS && this.progress != MIN_PROGRESS) {
			float oerx = this.mScrollX;
			float odr = this.desireWidth;
			this.itemDistance = this.minItemDistance + ((progress - MIN_PROGRESS) * (this.maxItemDistance - this.minItemDistance))
					/ (MAX_PROGRESS - MIN_PROGRESS);
			this.displayPoint = (int) (this.width / this.itemDistance + 1);
			this.desireWidth = this.itemDistance * (Math.max(MIN_POINT_SIZE, this.dataSize) - 1);
			// keep the distance to the right edge proportional to the zoom change
			this.mScrollX = this.desireWidth - this.width - (progress - MIN_PROGRESS) * (odr - oerx - this.width) /
					(this.progress - MIN_PROGRESS);
		} else {
			this.mScrollX = 0;
			this.itemDistance = this.width / (Math.max(this.dataSize, MIN_POINT_SIZE) - 1);
			this.desireWidth = this.width;
			this.displayPoint = Math.max(MIN_POINT_SIZE, this.dataSize);
		}
		int oldProgressInt = (int) this.progress;
		this.progress = progress;
		int progressInt = (int) this.progress;
		// The listener fires only when the integer part of progress changes, so small pinch steps
		// stay silent.
		if (oldProgressInt != progressInt) this.listener.onProgressChange(progressInt);
		onScrollChange(this.mScrollX, oldEndPoint);
	}
}
