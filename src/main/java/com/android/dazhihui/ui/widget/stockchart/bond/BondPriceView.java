/*
 * Hosts the bond price chart and chooses the drawer that renders it. change builds a PriceDrawer
 * for deal mode with ALL or MATCH, and a MovablePriceDrawer wired to the move manager otherwise.
 * It rebuilds only when mode or deal type differs from the current drawer, and a stock change
 * forces a rebuild by clearing the drawer first. Data updates push the container's deal data into
 * the drawer and turn shadow drawing on only for the white look face. The move view and detail
 * text ask this view for mapped positions and detail strings, which fall back to off-screen values
 * or null until a drawer exists.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.bond.left.BasePriceDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.left.MovablePriceDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.left.PriceDrawer;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

public class BondPriceView<C extends ViewGroup & IBondContainer<C>> extends BaseBondTouchView<C> {
    private BondTimeView bondTimeView;
    private BasePriceDrawer drawer;
    private BondPriceColor priceColor;

    /**
     * Converts a 2.5 dp point radius and a 1.2 dp line stroke to pixels from the given context's
     * display metrics; both are fixed once constructed.
     */
    public static class BondPriceViewSize {
        public final float lineStroke;
        public final float radius;

        public BondPriceViewSize(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            this.radius = TypedValue.applyDimension(1, 2.5f, metrics);
            this.lineStroke = TypedValue.applyDimension(1, 1.2f, metrics);
        }
    }

    public BondPriceView(Context context) {
        super(context);
    }

    public BondPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BondPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Activity getViewAttachedActivity() {
        return super.getViewAttachedActivity();
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Turns on all five frame-line flags inherited from the base view.
        this.centerLine = true;
        this.bottomLine = true;
        this.rightLine = true;
        this.topLine = true;
        this.leftLine = true;
    }

    /**
     * The time view is handed to each drawer only when change creates it, so setting it later
     * reaches the current drawer only after a rebuild.
     */
    public void setBondTimeView(BondTimeView bondTimeView) {
        this.bondTimeView = bondTimeView;
    }

    @Override
    public void onChangeType(InteractionType type) {
        // The new deal type is paired with the container's current mode; the container may hold no
        // bond data yet, in which case change does nothing.
        if (this.container != null) {
            change(((IBondContainer) this.container).getMode(), type);
        }
    }

    @Override
    public void onChangeMode(QueryScope mode) {
        if (this.container != null) {
            change(mode, ((IBondContainer) this.container).getDealType());
        }
    }

    @Override
    public void onChangeStock(StockVo stock) {
        if (this.container != null) {
            // Clearing the drawer makes change rebuild even when mode and type are unchanged. If
            // bond data is still null, the drawer stays null until onDataChanged builds it.
            this.drawer = null;
            change(((IBondContainer) this.container).getMode(), ((IBondContainer) this.container).getDealType());
        }
    }

    @Override
    public void onDataChanged() {
        if (this.container == null) {
            return;
        }
        BondVo bondData = ((IBondContainer) this.container).getBondData();
        if (bondData != null) {
            // Because bond data is non-null here, change always assigns a drawer, so the calls
            // below never see null.
            if (this.drawer == null) {
                change(((IBondContainer) this.container).getMode(), ((IBondContainer) this.container).getDealType());
            }
            this.drawer.setBondDealData(bondData.getDealData());
            this.drawer.setNeedDrawShadow(getDisplayLookFace() == LookFace.WHITE);
            invalidate();
        }
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        // Before the first drawer is built, priceColor is null and look-face changes are ignored.
        // The color object is later created from getDisplayLookFace, so it still starts in the
        // current theme.
        if (this.container != null && this.priceColor != null) {
            this.priceColor.changeLookFace(lookFace);
            if (this.drawer != null) {
                this.drawer.setNeedDrawShadow(lookFace == LookFace.WHITE);
            }
            invalidate();
        }
    }

    /**
     * Returns the drawer's detail string for touch position x, or null when no drawer has been
     * built yet.
     */
    public String update(float x, DetailDisplayData data, int color) {
        if (this.drawer != null) {
            return this.drawer.updateMoveDetail(x, data, color);
        }
        return null;
    }

    public int getMovePositionX(float x) {
        if (this.drawer == null) {
            // Off-screen fallback: a 600 px wide view yields -600, which keeps the move view's
            // vertical line out of sight.
            return -getWidth();
        }
        return this.drawer.getX(x);
    }

    public int getMovePositionY(float x, float y) {
        if (this.drawer == null) {
            return -getHeight();
        }
        return this.drawer.getY(x, y);
    }

    public void clear() {
        if (this.drawer != null) {
            this.drawer.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.drawer != null && this.container != null && ((IBondContainer) this.container).getBondData() != null) {
            if (this.paint == null) {
                this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            if (this.drawer != null) {
                // Drawer bounds are reset on every draw so size changes take effect without
                // rebuilding the drawer.
                this.drawer.set(0, 0, getWidth(), getBottom());
                this.drawer.onDraw(canvas, this.paint);
            }
        }
    }

    private void change(QueryScope mode, InteractionType type) {
        if (this.container != null) {
            BondVo bond = ((IBondContainer) this.container).getBondData();
            if (bond != null) {
                // Rebuilds only when no drawer exists or the drawer's own mode or dealType differs
                // from the requested pair; repeating the same pair keeps the drawer.
                if (this.drawer == null || this.drawer.mode != mode || this.drawer.dealType != type) {
                    if (this.priceColor == null) {
                        // One BondPriceColor is created once and shared by every drawer built
                        // afterwards.
                        this.priceColor = new BondPriceColor(getDisplayLookFace());
                    }
                    // Only deal mode with ALL or MATCH uses the static drawer; everything else is movable.
                    if (mode == QueryScope.DEAL && (type == InteractionType.ALL || type == InteractionType.MATCH)) {
                        this.drawer = new PriceDrawer(getContext(), mode, type, this.bondTimeView, this.priceColor);
                        Functions.log("DebugBondSwitch", "BondPriceView change DealPriceDrawer: dealType=" + type + ",mode=" + mode);
                    } else {
                        MovablePriceDrawer drawer = new MovablePriceDrawer(getContext(), mode, type, this.bondTimeView, this.priceColor);
                        // moveManager is read from the base touch view at build time; if it is
                        // still null then, this drawer keeps null.
                        drawer.setMoveData(this.moveManager);
                        this.drawer = drawer;
                        Functions.log("DebugBondSwitch", "BondPriceView change TickDealPriceDrawer: dealType=" + type + ",mode=" + mode);
                    }
                    // The new drawer is seeded with deal data and the shadow flag right away, so
                    // it can draw before the next onDataChanged.
                    this.drawer.setBondDealData(bond.getDealData());
                    this.drawer.setNeedDrawShadow(getDisplayLookFace() == LookFace.WHITE);
                    invalidate();
                }
            }
        }
    }
}
