/*
 * Shows one adapter page at a time as the only child, and `setSelection` is the single place a
 * page is built, laid out and announced to the `CircleFlowIndicator` and the switch listener. A
 * horizontal fling, or the timer in `autoFlow`, moves to the next or previous page, and both wrap
 * around at the ends. A tap is reported through `performItemClick` with the current index and the
 * adapter's item id. `currentIndex` and `currentView` are shared by the gesture callbacks, the
 * data observer and layout, and all of them run on the main looper.
 */
package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 横向翻页的轮播：一次显示适配器的一页，左右滑动或定时翻到下一页（最后一页之后回到第一页），
 * 点一页按 AdapterView 的 OnItemClickListener 报出。翻页时告诉所设的 CircleFlowIndicator。
 */
public class ViewFlow extends AdapterView<Adapter> {
    /**
     * Set only through `setAdapter`, which also moves the data observer from the old adapter to
     * the new one.
     */
    private Adapter adapter;
    private View currentView;
    /**
     * This can hold a position with no page, such as 0 on an empty adapter, because `setSelection`
     * stores the value before it checks the range.
     */
    private int currentIndex;
    private CircleFlowIndicator indicator;
    /**
     * This is the period used when the runnable re-posts itself, so a new `startAutoFlow` call
     * changes the delay of every later step.
     */
    private int autoFlowMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;

    /**
     * Re-posts itself after every run, even when there are one or zero pages, so the loop keeps
     * going until `stopAutoFlow` or detaching removes it.
     */
    private final Runnable autoFlow = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps past the last page: with 4 pages, index 3 becomes (3+1)%4 = 0.
                setSelection((currentIndex + 1) % adapter.getCount());
            }
            handler.postDelayed(this, autoFlowMillis);
        }
    };

    /**
     * When the adapter data changes, this keeps the current page if it still exists and otherwise
     * falls back to the last page, or to 0 when the adapter is empty.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = adapter.getCount();
            setSelection(count == 0 ? 0 : Math.min(currentIndex, count - 1));
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is required, or the detector would not receive the later
                // events it needs to see a tap or a fling.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (currentView != null) {
                    // `currentView` is non-null only when the adapter had a page at
                    // `currentIndex`, so the adapter is always set here.
                    performItemClick(currentView, currentIndex, adapter.getItemId(currentIndex));
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int count = adapter == null ? 0 : adapter.getCount();
                // Only mostly horizontal flings turn the page, so vertical flings leave the page
                // unchanged.
                if (count > 1 && Math.abs(velocityX) > Math.abs(velocityY)) {
                    // A negative X velocity (swiping left) goes forward. With 5 pages, flinging
                    // right from page 0 gives (0-1+5)%5 = 4.
                    setSelection(velocityX < 0 ? (currentIndex + 1) % count : (currentIndex - 1 + count) % count);
                }
                return true;
            }
        });
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Every adapter change, including setting null, rebuilds the view at page 0.
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        return currentView;
    }

    /** 显示第 position 页（越界时不显示）。 */
    @Override
    public void setSelection(int position) {
        currentIndex = position;
        // The previous page view is passed to `getView` as the convert view, so the adapter may
        // reuse it for the new position.
        View old = currentView;
        // The layout-only remove and add avoid a layout request for each step. The single
        // `requestLayout` at the end covers both.
        removeAllViewsInLayout();
        currentView = null;
        int count = adapter == null ? 0 : adapter.getCount();
        if (position >= 0 && position < count) {
            currentView = adapter.getView(position, old, this);
            LayoutParams params = currentView.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(currentView, 0, params, true);
        }
        if (indicator != null) {
            // The indicator is told even when nothing is shown, for example (0, 0) on an empty
            // adapter.
            indicator.onSwitched(count, currentIndex);
        }
        // The switch listener is only called when a page is actually displayed.
        if (switchListener != null && currentView != null) {
            switchListener.onSwitched(currentView, currentIndex);
        }
        requestLayout();
        invalidate();
    }

    private boolean flogTouch;

    /** 翻到一页时告诉的对象。 */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private ViewSwitchListener switchListener;

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        this.switchListener = listener;
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        // The indicator must be non-null, and it is synced at once with the current count and
        // index.
        indicator.onSwitched(adapter == null ? 0 : adapter.getCount(), currentIndex);
    }

    /** 每 millis 毫秒翻到下一页，直到 stopAutoFlow。 */
    public void startAutoFlow(int millis) {
        // Removing any pending run first keeps exactly one timer loop alive.
        stopAutoFlow();
        autoFlowMillis = millis;
        handler.postDelayed(autoFlow, millis);
    }

    public void stopAutoFlow() {
        handler.removeCallbacks(autoFlow);
    }

    /** 为 true 时，手势期间不让父视图（如所在的列表）截走触摸。 */
    public void setFlogTouch(boolean flogTouch) {
        this.flogTouch = flogTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (flogTouch && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the timer, and attaching again does not restart it, so a later
        // `startAutoFlow` call is needed.
        stopAutoFlow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (currentView != null) {
            // The page is measured at exactly the size of this view.
            currentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (currentView != null) {
            // The page fills the whole view, positioned in local coordinates.
            currentView.layout(0, 0, right - left, bottom - top);
        }
    }
}
