/*
 * Holds a list of strings, and its position is the selected index `currentItem` plus a pixel drag
 * offset `offsetY`. Dragging adds to `offsetY`, and whenever it passes half a row the index steps
 * by one and the offset is reduced by one row height. Releasing snaps the offset to 0 and reports
 * the index. Row height is the view height divided by `VISIBLE_ITEMS`, so measuring decides how
 * rows are spaced.
 */
package com.android.dazhihui.ui.widget.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖向拖动选择一项，中间一行为选中项，松手后停在最近的一项上并回调。
 */
public class LoopView extends View {
    /**
     * The number of rows that fit in the height. It sets both the default height and the row
     * height.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<String> items = new ArrayList<String>();
    private OnItemSelectedListener listener;
    private int currentItem;
    private float offsetY;
    private float lastY;
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        normalPaint.setTextSize(16 * density);
        normalPaint.setColor(Color.GRAY);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(18 * density);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
    }

    public void setList(List<String> list) {
        // A null list becomes empty. The given list is kept by reference, so later changes to it
        // show on the next redraw.
        items = list == null ? new ArrayList<String>() : list;
        if (currentItem >= items.size()) {
            // Clamps the selection into the new list. An empty list leaves it at 0.
            currentItem = Math.max(0, items.size() - 1);
        }
    }

    /** 数据设好后准备显示 */
    public void prepare() {
        // Drops any leftover drag offset without changing the selected index.
        offsetY = 0;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public void setCurrentItem(int index) {
        // Out-of-range indices are ignored, and the previous selection stays.
        if (index >= 0 && index < items.size()) {
            currentItem = index;
            offsetY = 0;
            invalidate();
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        int h = getHeight();
        // Before layout the height is 0, so twice the selected text size is used as a fallback row
        // height.
        return h > 0 ? (float) h / VISIBLE_ITEMS : selectedPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The default is five rows of twice the selected text size. Only an EXACTLY height spec
        // overrides it, and the width always takes the spec size.
        int height = (int) (selectedPaint.getTextSize() * 2 * VISIBLE_ITEMS);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        // The two lines frame the middle row, one row high around the vertical center.
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
        for (int i = 0; i < items.size(); i++) {
            // Row i sits (i - currentItem) rows from the center. With center 250, row height 100,
            // `currentItem` 3, i = 5 and offset -30, y = 250+200-30 = 420.
            float y = centerY + (i - currentItem) * h + offsetY;
            // Rows lying more than one row height beyond the top or bottom edge are not drawn.
            if (y < -h || y > getHeight() + h) {
                continue;
            }
            // The larger black paint is used only for the selected row while the drag offset is
            // under half a row.
            Paint paint = i == currentItem && Math.abs(offsetY) < h / 2 ? selectedPaint : normalPaint;
            // Shifts the baseline so the text is vertically centered on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(items.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                float h = itemHeight();
                // Example with row height 100: an offset of 130 moves one item up and leaves an
                // offset of 30. At either end the loop stops, so the offset keeps growing until
                // release.
                while (offsetY > h / 2 && currentItem > 0) {
                    currentItem--;
                    offsetY -= h;
                }
                while (offsetY < -h / 2 && currentItem < items.size() - 1) {
                    currentItem++;
                    offsetY += h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel the wheel snaps onto `currentItem`. The listener is called
                // even if the index did not change.
                offsetY = 0;
                invalidate();
                if (listener != null && !items.isEmpty()) {
                    listener.onItemSelected(currentItem);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
