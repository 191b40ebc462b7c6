/*
 * Draws crosshair lines over the bond price chart at the current touch point. changeMovePosition
 * stores the raw touch coordinates, and onDraw asks the container's price view to map them. It
 * draws a horizontal line at the mapped y across the price view's width and a vertical line at the
 * mapped x down this view's height. display shows or hides the view and copies that state into the
 * move manager's pressed flag. A change of type, mode or stock hides the view, while data and
 * look-face changes only redraw it.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.bond.left.MoveManager;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

public class BondMoveView<C extends ViewGroup & IBondContainer<C>> extends BaseBondView<C> {
    private int lineColor;
    private MoveManager moveManager;
    private float strokeWidth;
    private float x;
    private float y;

    public BondMoveView(Context context) {
        super(context);
    }

    public BondMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BondMoveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Fixed packed ARGB color; unlike the price chart, it does not follow the look face.
        this.lineColor = -12686651;
        // Unit 1 is dp, so the stroke is 1 dp converted to pixels for the current screen density.
        this.strokeWidth = TypedValue.applyDimension(1, 1.0f, getResources().getDisplayMetrics());
    }

    /**
     * Nothing is drawn until this manager is set and a container exists.
     */
    void setMoveData(MoveManager moveManager) {
        this.moveManager = moveManager;
    }

    @Override
    public void onChangeType(InteractionType type) {
        setVisibility(GONE);
    }

    @Override
    public void onChangeMode(QueryScope mode) {
        setVisibility(GONE);
    }

    @Override
    public void onChangeStock(StockVo stock) {
        setVisibility(GONE);
    }

    @Override
    public void onDataChanged() {
        invalidate();
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        invalidate();
    }

    /**
     * Coordinates are stored unmapped; mapping happens in onDraw, so the lines follow whichever
     * drawer the price view holds at draw time.
     */
    public void changeMovePosition(float x, float y) {
        this.x = x;
        this.y = y;
        invalidate();
    }

    /**
     * Keeps the move manager's pressed state in step with visibility.
     */
    public void display(boolean isShow) {
        if (this.moveManager != null) {
            this.moveManager.setPressed(isShow);
        }
        setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.moveManager != null && this.container != null) {
            // The paint field comes from the base view and is created once, then reused on later
            // draws.
            if (this.paint == null) {
                this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            this.paint.setStrokeWidth(this.strokeWidth);
            this.paint.setColor(this.lineColor);
            BondPriceView<C> priceView = ((IBondContainer) this.container).getPriceView();
            if (priceView != null) {
                // With no drawer, the price view returns -width for x and -height for y. For a 600
                // px wide view, the vertical line lands at x = -600 and is off-canvas, so nothing
                // visible is drawn.
                int x = priceView.getMovePositionX(this.x);
                // The mapped y depends on the touch x as well as y, because the drawer resolves it
                // from the x position.
                float y = priceView.getMovePositionY(this.x, this.y);
                canvas.drawLine(0.0f, y, (float) priceView.getWidth(), y, this.paint);
                canvas.drawLine((float) x, 0.0f, (float) x, (float) getHeight(), this.paint);
            }
        }
    }
}
