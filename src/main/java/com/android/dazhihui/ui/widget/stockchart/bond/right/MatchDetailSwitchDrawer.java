/*
 * Shows a 25 dp title menu with three tabs above a detail area that displays one of three drawers:
 * delegate, quote or deal. Tab indexes 0, 1 and 2 map to DELEGATE, QUOTE and DEAL in getMode and
 * in getSelectIndex. Picking a tab calls onSelected; a click that the header does not consume
 * advances the mode in that same order. Each mode change builds a new content drawer and
 * invalidates the view, and setting the deal type rebuilds the content for the current mode.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.model.stock.bond.RightDealDetailData;
import com.android.dazhihui.ui.model.stock.bond.RightQuoteDetailData;
import com.android.dazhihui.ui.widget.stockchart.bond.BaseBondDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.BondDetailSwitchView;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondDetailSwitchView.BondDetailSwitchViewMode;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondDetailSwitchView.IRefreshable;
import com.android.dazhihui.ui.widget.stockchart.bond.right.TitleMenuDrawer.MenuSelection;
import com.android.dazhihui.util.InteractionType;

public class MatchDetailSwitchDrawer<C extends ViewGroup & IBondContainer<C>> extends BaseBondSwitchDrawer<C> implements MenuSelection {
    /**
     * The header is fixed, while content is replaced on every mode change rather than updated in
     * place.
     */
    private final BaseBondDrawer header;
    private BaseScrollDrawer content;
    /**
     * Header height in pixels; content is laid out starting at y = topHeight.
     */
    private final int topHeight;

    public MatchDetailSwitchDrawer(BondDetailSwitchView<C> view, BondDetailSwitchViewSize size, BondSwitchDetailColor skin) {
        super(BondDetailSwitchViewMode.DELEGATE, view, size, skin);
        // The title order matches the tab indexes, and passing this registers onSelected as the
        // menu callback.
        this.header = new TitleMenuDrawer(new String[]{"\u59d4\u6258", "\u7533\u62a5", "\u6210\u4ea4"}, this, size, skin);
        // Built for the mode passed to the super call, DELEGATE, before any deal type has been
        // set.
        this.content = getContentComponent(this.mode);
        // 25 dp header height converted to pixels.
        this.topHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, view.getResources().getDisplayMetrics());
    }

    /**
     * The content is rebuilt only once both the deal type and the bond data exist; otherwise the
     * current drawer is kept.
     */
    private void changeContent() {
        if (this.bondDeal != null && getBondVo() != null) {
            this.content = getContentComponent(this.mode);
        }
    }

    /**
     * The deal drawer is always built with InteractionType.MATCH, whereas the quote drawer uses
     * the current bondDeal.
     */
    private BaseScrollDrawer getContentComponent(BondDetailSwitchViewMode mode) {
        BondVo vo = getBondVo();
        BaseScrollDrawer baseScrollDrawer = null;
        switch (mode) {
            case DELEGATE:
                return new TenRangeDetailDrawer(this.view.getContext(), vo, this.size, this.skin, null);
            case DEAL:
                return new DealDetailDrawer(this.view, new RightDealDetailData(InteractionType.MATCH, vo), this.size, this.skin);
            case QUOTE:
                return new QuoteDetailDrawer(this.view, new RightQuoteDetailData(this.bondDeal, vo), this.size, this.skin, 9);
            default:
                return baseScrollDrawer;
        }
    }

    /**
     * Inverse of getSelectIndex; any index outside 0..2 throws.
     */
    private BondDetailSwitchViewMode getMode(int index) {
        switch (index) {
            case 0:
                return BondDetailSwitchViewMode.DELEGATE;
            case 1:
                return BondDetailSwitchViewMode.QUOTE;
            case 2:
                return BondDetailSwitchViewMode.DEAL;
            default:
                throw new RuntimeException("getMode index:" + index);
        }
    }

    /**
     * Cycles DELEGATE to QUOTE to DEAL and back to DELEGATE, the same order as the tabs, so each
     * plain tap moves to the next tab.
     */
    private BondDetailSwitchViewMode getNextMode(BondDetailSwitchViewMode mode) {
        switch (mode) {
            case DELEGATE:
                return BondDetailSwitchViewMode.QUOTE;
            case QUOTE:
                return BondDetailSwitchViewMode.DEAL;
            case DEAL:
                return BondDetailSwitchViewMode.DELEGATE;
            default:
                throw new RuntimeException("getNextMode mode=" + mode);
        }
    }

    @Override
    public <V extends View & IRefreshable, Source> BaseRefreshableDrawer<V, Source> getRefreshableComponent() {
        if (this.content instanceof BaseRefreshableDrawer) {
            return (BaseRefreshableDrawer) this.content;
        }
        return null;
    }

    @Override
    public BaseScrollDrawer getScrollComponent() {
        return this.content;
    }

    @Override
    public int getSelectIndex() {
        switch (this.mode) {
            case DELEGATE:
                return 0;
            case QUOTE:
                return 1;
            case DEAL:
                return 2;
            default:
                throw new RuntimeException("getSelectIndex mode=" + this.mode);
        }
    }

    @Override
    public boolean handleClick(View view, int x, int y) {
        // The header gets the first chance at a click. If it does not consume the click, any tap
        // anywhere advances the mode; in DEAL, for example, a tap on the content switches to
        // DELEGATE.
        if (this.header.contains(x, y) && this.header.handleClick(view, x, y)) {
            return true;
        }
        this.mode = getNextMode(this.mode);
        this.content = getContentComponent(this.mode);
        this.view.invalidate();
        return true;
    }

    @Override
    public boolean handleLongClick(View view, int x, int y) {
        // A long press reaches the content only when it lands inside the content's bounds.
        return this.content.contains(x, y) && this.content.handleLongClick(view, x, y);
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        // Bounds are reassigned before every draw, so the contains() checks use the layout from
        // the last draw.
        if (!this.area.isEmpty()) {
            this.header.set(this.area.left, this.area.top, this.area.right, this.topHeight);
            this.content.set(this.area.left, this.topHeight, this.area.right, this.area.bottom);
            this.header.onDraw(canvas, paint);
            this.content.onDraw(canvas, paint);
        }
    }

    @Override
    public void onSelected(int index) {
        // The index comes from the header menu; the mode and content change together, followed by
        // a redraw.
        this.mode = getMode(index);
        this.content = getContentComponent(this.mode);
        this.view.invalidate();
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View view, MotionEvent event) {
        // The down position decides, for the whole gesture, whether later events are forwarded
        // to the content.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The down position is kept across the gesture, so later move and up events are routed
            // by where the finger first touched.
            this.downX = (int) event.getX();
            this.downY = (int) event.getY();
        }
        if (this.content.contains(this.downX, this.downY)) {
            this.content.onTouch(view, event);
        }
        // Touch events are always consumed, even when none reach the content.
        return true;
    }

    @Override
    public void setBondDeal(InteractionType bondDeal) {
        // The content is rebuilt after the super call records the deal type, because the quote
        // drawer depends on it.
        super.setBondDeal(bondDeal);
        changeContent();
    }
}
