/*
 * Transparent overlay on the K-line chart that lets the user pick a range of visible bars by
 * dragging two handles. drawContent creates the handle rectangles lazily on a draw that finds
 * either missing; it then sets the default range to the last ten visible bars and notifies the
 * listener. It clamps the handles vertically, centres them on their bars, and draws two lines, a
 * translucent fill between them and the handle bitmaps. In STATS display mode, onTouchEvent finds
 * the handle under the finger, and moveHandle turns x into a bar index, keeps start before end
 * within the visible bars and reports changes. Resizing, hiding or clearHandles discards the
 * rectangles, so the next draw resets the range.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

public class KChartPhaseStatsView extends View {
    private KChartContainer container;
    protected Paint paint;
    private StockVo dataModel;
    private int averageViewHeight;
    private int bottomOffset;
    private int handleSize;
    private int verticalExtra;
    private Rect startHandleRect;
    private Rect endHandleRect;
    /**
     * Refers to whichever handle is being dragged, so moveHandle can tell the handles apart by
     * reference comparison; null when no drag is active.
     */
    private Rect activeRect;
    private int touchX;
    private int touchY;
    private OnPhaseStatsChangeListener changeListener;
    private Bitmap handleBitmap;
    private int handleInset;
    /**
     * Both indices count bars from the left padding edge; moveHandle keeps startIndex below
     * endIndex.
     */
    private int startIndex;
    private int endIndex;
    private int lineColor;
    private int fillColor;
    private int touchSlop;

    /**
     * Receives window-relative bar indices, called only when an index actually changes or when the
     * handles are recreated.
     */
    interface OnPhaseStatsChangeListener {
        void onRangeChanged(int startIndex, int endIndex);
    }

    public KChartPhaseStatsView(Context c) {
        super(c);
        init();
    }

    public KChartPhaseStatsView(Context c, AttributeSet attrs) {
        super(c, attrs);
        init();
    }

    public void redraw() {
        invalidate();
    }

    public KChartPhaseStatsView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        init();
    }

    /**
     * Both hit areas widen by touchSlop at top and bottom, but the start handle widens only on its
     * left and the end handle only on its right, so overlapping handles stay distinguishable.
     */
    private boolean isInStartHandle(int x, int y) {
        if (this.startHandleRect == null || x <= this.startHandleRect.left - this.touchSlop || x >= this.startHandleRect.right || y <= this.startHandleRect.top - this.touchSlop || y >= this.startHandleRect.bottom + this.touchSlop) {
            return false;
        }
        return true;
    }

    private boolean isInEndHandle(int x, int y) {
        if (this.endHandleRect == null || x <= this.endHandleRect.left || x >= this.endHandleRect.right + this.touchSlop || y <= this.endHandleRect.top - this.touchSlop || y >= this.endHandleRect.bottom + this.touchSlop) {
            return false;
        }
        return true;
    }

    /**
     * A 2-pixel stroke is used for the range lines; the background is set to a zero colour value,
     * which is fully transparent.
     */
    protected void init() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(-1);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(2.0f);
        this.averageViewHeight = getResources().getDimensionPixelSize(R.dimen.dip20);
        this.handleInset = getResources().getDimensionPixelSize(R.dimen.dip5);
        this.touchSlop = getResources().getDimensionPixelSize(R.dimen.dip5);
        this.bottomOffset = this.handleInset;
        this.verticalExtra = getResources().getDimensionPixelSize(R.dimen.dip10);
        this.handleSize = getResources().getDimensionPixelSize(R.dimen.dip20);
        setBackgroundColor(0);
        applyTheme(AppConfig.getInstance().getLookFace());
    }

    /**
     * A new size makes the old handle positions meaningless, so they are dropped and rebuilt on
     * the next draw.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clearHandles();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.container != null) {
            this.dataModel = this.container.getDataModel();
            if (this.dataModel != null) {
                int[][] kData = this.dataModel.getKData();
                // At least two bars are needed because the range always spans a start strictly
                // before the end.
                if (kData != null && kData.length > 1) {
                    canvas.save();
                    int paddingLeft = getPaddingLeft();
                    int paddingRight = getPaddingRight();
                    int paddingTop = getPaddingTop() + this.averageViewHeight;
                    int paddingBottom = getPaddingBottom() + this.bottomOffset;
                    // When extra spacing is required, verticalExtra is added to both the top and
                    // the bottom insets.
                    if (AppConfig.getInstance().needsExtraSpacing()) {
                        paddingTop = (getPaddingTop() + this.averageViewHeight) + this.verticalExtra;
                        paddingBottom = (getPaddingBottom() + this.bottomOffset) + this.verticalExtra;
                    }
                    this.paint.setStyle(Paint.Style.FILL);
                    drawContent(paddingLeft, paddingTop, paddingRight, paddingBottom, canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Outside STATS mode the default handling applies; in STATS mode every event is consumed. The
     * masked action codes are MotionEvent's DOWN 0, UP 1, MOVE 2 and CANCEL 3.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.container.getDisplayModel() != KChartContainer.DisplayMode.STATS) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        this.touchX = (int) ev.getX();
        this.touchY = (int) ev.getY();
        switch (action & 255) {
            case 0:
                if (isInStartHandle(this.touchX, this.touchY)) {
                    this.activeRect = this.startHandleRect;
                } else if (isInEndHandle(this.touchX, this.touchY)) {
                    this.activeRect = this.endHandleRect;
                } else {
                    this.activeRect = null;
                }
                if (this.activeRect != null) {
                    // Stops the parent from taking over the gesture as a scroll while a handle is
                    // held.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    moveHandle(this.touchX, this.touchY);
                    break;
                }
                break;
            case 1:
            case 3:
                this.activeRect = null;
                break;
            case 2:
                if (this.activeRect != null) {
                    moveHandle(this.touchX, this.touchY);
                    break;
                }
                break;
        }
        return true;
    }

    private void moveHandle(int x, int y) {
        boolean changed = false;
        // The finger's x maps to a bar, e.g. lineWidth 10 and padding 0 turn x = 57 into bar 5.
        int index = (x - getPaddingLeft()) / this.container.getKLineWidth();
        if (this.activeRect == this.startHandleRect) {
            int oldStartIndex = this.startIndex;
            if (index < this.endIndex) {
                this.startIndex = index;
            } else {
                this.startIndex = this.endIndex - 1;
            }
            if (this.startIndex < 0) {
                this.startIndex = 0;
            }
            if (oldStartIndex != this.startIndex) {
                changed = true;
            }
        } else if (this.activeRect == this.endHandleRect) {
            int oldEndIndex = this.endIndex;
            if (index > this.startIndex) {
                this.endIndex = index;
            } else {
                this.endIndex = this.startIndex + 1;
            }
            // The end index is capped at the last visible bar, i.e. the smaller of the bar count
            // and the display size, minus one; 200 bars with 60 shown give 59.
            int displaySize = this.container.getKLineSize();
            int size = this.dataModel.getKData().length;
            if (size > displaySize) {
                size = displaySize - 1;
            } else {
                size--;
            }
            if (this.endIndex > size) {
                this.endIndex = size;
            }
            if (oldEndIndex != this.endIndex) {
                changed = true;
            }
        }
        if (changed && this.changeListener != null) {
            this.changeListener.onRangeChanged(this.startIndex, this.endIndex);
        }
        // The handle follows the finger vertically even when its index is unchanged; drawContent
        // clamps this top and recomputes the bottom.
        this.activeRect.top = y - (this.handleSize / 2);
        invalidate();
    }

    /**
     * BLACK uses the light palette and every other look uses the other; the handle bitmap is
     * decoded again on every call.
     */
    public void applyTheme(LookFace look) {
        if (look == LookFace.BLACK) {
            this.lineColor = -1;
            this.fillColor = 436207615;
            this.handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.phasestats_move_black);
        } else {
            this.lineColor = -9390104;
            this.fillColor = 426817512;
            this.handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.phasestats_move_white);
        }
        postInvalidate();
    }

    /**
     * The local endIndex is the last visible bar and is used only to seed defaults when a handle
     * is missing.
     */
    private void drawContent(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, Canvas canvas) {
        int endIndex;
        int displaySize = this.container.getKLineSize();
        int size = this.dataModel.getKData().length;
        if (size > displaySize) {
            endIndex = displaySize - 1;
        } else {
            endIndex = size - 1;
        }
        int lineWidth = this.container.getKLineWidth();
        if (this.startHandleRect == null || this.endHandleRect == null) {
            if (this.startHandleRect == null) {
                // The default start is nine bars earlier, giving ten bars inclusive, e.g. 50 to
                // 59, and never below 0.
                this.startIndex = endIndex - 9;
                if (this.startIndex < 0) {
                    this.startIndex = 0;
                }
                this.startHandleRect = new Rect();
                // New handles are centred vertically in the area below paddingTop.
                this.startHandleRect.top = ((getHeight() + paddingTop) / 2) - (this.handleSize / 2);
            }
            if (this.endHandleRect == null) {
                this.endIndex = endIndex;
                this.endHandleRect = new Rect();
                this.endHandleRect.top = ((getHeight() + paddingTop) / 2) - (this.handleSize / 2);
            }
            if (this.changeListener != null) {
                this.changeListener.onRangeChanged(this.startIndex, this.endIndex);
            }
        }
        // Dragged tops are pulled back into the chart area; the end handle's lower limit also
        // subtracts paddingBottom.
        if (this.startHandleRect.top < paddingTop) {
            this.startHandleRect.top = paddingTop;
        } else if (this.startHandleRect.top > getHeight() - this.handleSize) {
            this.startHandleRect.top = getHeight() - this.handleSize;
        }
        if (this.endHandleRect.top < paddingTop) {
            this.endHandleRect.top = paddingTop;
        } else if (this.endHandleRect.top > (getHeight() - paddingBottom) - this.handleSize) {
            this.endHandleRect.top = (getHeight() - paddingBottom) - this.handleSize;
        }
        this.startHandleRect.bottom = this.startHandleRect.top + this.handleSize;
        Rect rect = this.startHandleRect;
        // Each handle is centred on the middle of its bar, e.g. index 5, lineWidth 10, padding 0
        // and handleSize 40 give left = 50 - 20 + 5 = 35 and centre 55.
        rect.left = ((this.startIndex * lineWidth) + paddingLeft) - (this.handleSize / 2);
        rect = this.startHandleRect;
        rect.left += lineWidth / 2;
        this.startHandleRect.right = this.startHandleRect.left + this.handleSize;
        this.endHandleRect.bottom = this.endHandleRect.top + this.handleSize;
        rect = this.endHandleRect;
        rect.left = ((this.endIndex * lineWidth) + paddingLeft) - (this.handleSize / 2);
        rect = this.endHandleRect;
        rect.left += lineWidth / 2;
        this.endHandleRect.right = this.endHandleRect.left + this.handleSize;
        // Lines are drawn first, then the fill, then the bitmaps, so the handles paint over the
        // lines and the shaded range.
        this.paint.setColor(this.lineColor);
        canvas.drawLine((float) (this.startHandleRect.left + this.handleSize / 2), (float) paddingTop, (float) (this.startHandleRect.left + this.handleSize / 2), (float) (getHeight() - paddingBottom), this.paint);
        canvas.drawLine((float) (this.endHandleRect.left + this.handleSize / 2), (float) paddingTop, (float) (this.endHandleRect.left + this.handleSize / 2), (float) (getHeight() - paddingBottom), this.paint);
        this.paint.setColor(this.fillColor);
        canvas.drawRect((float) (this.startHandleRect.left + this.handleSize / 2), (float) paddingTop, (float) (this.endHandleRect.left + this.handleSize / 2), (float) (getHeight() - paddingBottom), this.paint);
        this.paint.setColor(this.lineColor);
        Bitmap b = this.handleBitmap;
        Rect rect2 = this.startHandleRect;
        // A null source rectangle scales the whole bitmap into the handle rectangle.
        canvas.drawBitmap(b, null, rect2, this.paint);
        b = this.handleBitmap;
        rect2 = this.endHandleRect;
        canvas.drawBitmap(b, null, rect2, this.paint);
    }

    public void setHolder(KChartContainer container) {
        this.container = container;
    }

    /**
     * The reserved top height is added to the top inset on each draw.
     */
    public void setAverageViewHeight(int height) {
        this.averageViewHeight = height;
    }

    public void setOnPhaseStatsChangeListener(OnPhaseStatsChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Any state other than VISIBLE discards both handles so the range resets when shown again;
     * unlike clearHandles, no redraw is requested here.
     */
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != 0) {
            this.startHandleRect = null;
            this.endHandleRect = null;
        }
    }

    public void clearHandles() {
        this.startHandleRect = null;
        this.endHandleRect = null;
        invalidate();
    }
}
