/*
 * Base for the views of the bond chart: keeps the owning container, which supplies the activity
 * and colour theme, and a lazily created paint. The mode, type, stock and data notifications each
 * schedule a redraw with postInvalidate, while a theme change calls invalidate directly. onDraw
 * strokes a one-pixel line on each edge whose flag is set, plus a horizontal middle line, and
 * leaves the paint in FILL style for subclasses.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

/**
 * 债券图各块视图的基类：持有所属容器与画笔，按 leftLine/topLine/rightLine/bottomLine/centerLine
 * 画出边框与中线；模式、类型、证券或数据变化时重画。
 */
public abstract class BaseBondView<C extends ViewGroup & IBondContainer<C>> extends View implements IBondView<C> {
    /**
     * Null until setContainer; while unset, the getters fall back to no activity and the app-wide
     * theme.
     */
    protected C container;
    protected Paint paint;
    /**
     * All five flags start false; with none set, onDraw skips the frame and never creates the
     * paint.
     */
    protected boolean leftLine;
    protected boolean topLine;
    protected boolean rightLine;
    protected boolean bottomLine;
    protected boolean centerLine;

    public BaseBondView(Context context) {
        super(context);
        init(context);
    }

    public BaseBondView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseBondView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BaseBondView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Runs from every constructor, inside the superclass constructor chain, so a subclass's own
     * field initialisers have not run yet when it is called.
     */
    protected void init(Context context) {
    }

    @Override
    public C getContainer() {
        return container;
    }

    @Override
    public void setContainer(C container) {
        this.container = container;
    }

    @Override
    public Activity getViewAttachedActivity() {
        return container != null ? container.getViewAttachedActivity() : null;
    }

    @Override
    public LookFace getDisplayLookFace() {
        return container != null ? container.getDisplayLookFace() : AppConfig.getInstance().getLookFace();
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        invalidate();
    }

    @Override
    public void onChangeType(QueryScope mode, InteractionType dealType) {
        // Mode first, then type; each posts its own redraw.
        onChangeMode(mode);
        onChangeType(dealType);
    }

    @Override
    public void onChangeMode(QueryScope mode) {
        postInvalidate();
    }

    @Override
    public void onChangeType(InteractionType dealType) {
        postInvalidate();
    }

    @Override
    public void onChangeStock(StockVo stockVo) {
        postInvalidate();
    }

    @Override
    public void onDataChanged() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!(leftLine || topLine || rightLine || bottomLine || centerLine)) {
            return;
        }
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // Light grey on the WHITE theme, dark grey on any other.
        paint.setColor(getDisplayLookFace() == LookFace.WHITE ? 0xffdddddd : 0xff2b2b2b);
        // Using width-1 and height-1 keeps the right and bottom strokes inside the view; for a
        // 200x100 view they sit at x=199 and y=99, and the middle line at y=49.5.
        float r = getWidth() - 1;
        float b = getHeight() - 1;
        if (leftLine) {
            canvas.drawLine(0, 0, 0, b, paint);
        }
        if (topLine) {
            canvas.drawLine(0, 0, r, 0, paint);
        }
        if (rightLine) {
            canvas.drawLine(r, 0, r, b, paint);
        }
        if (bottomLine) {
            canvas.drawLine(0, b, r, b, paint);
        }
        if (centerLine) {
            canvas.drawLine(0, b / 2, r, b / 2, paint);
        }
        // Switched back to FILL for subclasses that reuse this paint after super.onDraw; the
        // colour and stroke width set above stay as they are.
        paint.setStyle(Paint.Style.FILL);
    }
}
