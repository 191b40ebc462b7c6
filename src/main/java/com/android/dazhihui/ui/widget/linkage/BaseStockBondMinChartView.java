/*
 * Maps horizontal touches on a minute chart to a data-point index and hands that index to the
 * MinChartContainer2 holder. Until a holder is set, or while its display model is NORMAL, touches
 * go to the default View handling. Otherwise a press tells the holder's listener that the cursor
 * is on, and each move recomputes the index. Lifting or cancelling tells the listener the cursor
 * is off and schedules hideMoveViewTask 1.5 seconds later; a new move cancels that pending task.
 * Subclasses supply the drawing through the base view's drawContent2.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.chart.ChartDataListener;
import com.android.dazhihui.ui.screen.chart.MinChartContainer2;

public abstract class BaseStockBondMinChartView<F extends Fragment & ChartDataListener> extends BaseStockBondView {

    protected MinChartContainer2<F> holder;

    protected StockVo stockData;

    public int currentPosition = -1;


    /**
     * Runs after the delayed hide that follows a lift or cancel. It hides the holder's move view,
     * resets the index to -1, redraws, and pushes the same -1 to the holder so both sides agree
     * that no point is selected.
     */
    private final Runnable hideMoveViewTask = new Runnable() {
        @Override
        public void run() {
            holder.setMoveViewVisibility(View.GONE);
            currentPosition = -1;
            postInvalidate();
            holder.setScreenIndex(currentPosition);
        }
    };

    public BaseStockBondMinChartView(Context context) {
        super(context);
    }

    private int touchX;

    /**
     * Scales x to an index over the full width, or over the width minus the holder's right margin
     * once the holder reports the chart ready. For example, 240 points, width 480, right distance
     * 80 and x 200 give 240*200/400 = 120. The holder is called only when the index changes, so
     * repeated moves within one point make no calls.
     */
    private void updateIndexFromX(int eventX) {
        this.stockData = holder.getDataModel();
        if (stockData != null) {
            int totalPoint = stockData.getMinTotalPoint();
            int index = totalPoint * eventX / getWidth();
            if (holder.isMinChartReady()) {
                int minDivid = getWidth() - holder.getRightDistance();
                index = totalPoint * eventX / minDivid;
            }
            // A negative x can come from a touch dragged past the left edge; clamp it to the first
            // point. An x in the right margin or at the right edge is clamped to the last point.
            if (index >= totalPoint) {
                index = totalPoint - 1;
            }
            if (index < 0) {
                index = 0;
            }

            if (index != currentPosition) {
                currentPosition = index;
                holder.setScreenIndex(currentPosition);
            }
        }
    }

    /**
     * Uses the same mapping as updateIndexFromX but starts from the last recorded touchX and
     * always pushes the result. It can therefore re-sync the holder with the finger's position
     * after the data model changes.
     */
    public void refreshScreenIndex() {
        this.stockData = holder.getDataModel();
        if (stockData != null) {
            int totalPoint = stockData.getMinTotalPoint();
            currentPosition = totalPoint * touchX / getWidth();
            if (holder.isMinChartReady()) {
                int minDivid = getWidth() - holder.getRightDistance();
                currentPosition = totalPoint * touchX / minDivid;
            }
            if (currentPosition >= totalPoint) {
                currentPosition = totalPoint - 1;
            }
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            holder.setScreenIndex(currentPosition);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded on every event, even in NORMAL mode, so refreshScreenIndex always works from
        // the latest x.
        touchX = (int) event.getX();
        if (holder != null && holder.getDisplayModel() != MinChartContainer2.MinChartMoveMode.NORMAL) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Stops a scrolling parent from taking over the drag while the cursor is
                    // moved.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    ((ChartDataListener) (holder.getHolder()).getHolder()).onCursorChanged(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Cancels a hide still pending from an earlier lift, so the cursor stays
                    // visible when dragging resumes.
                    removeCallbacks(hideMoveViewTask);
                    updateIndexFromX(touchX);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    postDelayed(hideMoveViewTask, 1500);
                    ((ChartDataListener) (holder.getHolder()).getHolder()).onCursorChanged(false);
                    break;
            }

            // Returning true for every event in this mode, including the press, keeps the rest of
            // the gesture coming to this view.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only stores the index and redraws; unlike the touch path, it does not notify the holder.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        postInvalidate();
    }

    public void setHolder(MinChartContainer2<F> holder) {
        this.holder = holder;
    }

    public BaseStockBondMinChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseStockBondMinChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
