/*
 * Stacks four drawers vertically: the status strip, a quote block reaching 135 dp from the top, a
 * 25 dp two-tab menu, and a bottom detail list filling the rest. The bottom list shows quote or
 * deal detail, chosen by mode (tab 0 or 1) and rebuilt on each change. setBondDeal refreshes the
 * status and quote data and rebuilds the bottom, once both the deal type and the bond data exist.
 * updateDate forwards new bond data to the quote block, the menu and the bottom list.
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
import com.android.dazhihui.ui.model.stock.bond.RightLatestQuoteData;
import com.android.dazhihui.ui.model.stock.bond.RightLatestStateData;
import com.android.dazhihui.ui.model.stock.bond.RightQuoteDetailData;
import com.android.dazhihui.ui.widget.stockchart.bond.BondDetailSwitchView;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondDetailSwitchView.BondDetailSwitchViewMode;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondDetailSwitchView.IRefreshable;
import com.android.dazhihui.ui.widget.stockchart.bond.right.TitleMenuDrawer.MenuSelection;
import com.android.dazhihui.util.InteractionType;

public class OtherDetailSwitchDrawer<C extends ViewGroup & IBondContainer<C>> extends BaseBondSwitchDrawer<C> implements MenuSelection {
    /**
     * Replaced with a new drawer on every mode change.
     */
    private BaseScrollDrawer bottom;
    private final int centerHeight;
    /**
     * The hosting view, used to build the bottom drawers and to request redraws.
     */
    private final BondDetailSwitchView<C> layoutView;
    private final TitleMenuDrawer center;
    private final LatestQuoteDrawer<C> topQuote;
    private final LatestStateDrawer topState;
    private final int topHeight;

    public OtherDetailSwitchDrawer(BondDetailSwitchView<C> view, BondDetailSwitchViewSize data, BondSwitchDetailColor skin) {
        super(BondDetailSwitchViewMode.QUOTE, view, data, skin);
        this.layoutView = view;
        this.topState = new LatestStateDrawer(data, skin);
        this.topQuote = new LatestQuoteDrawer<>(view, data, skin);
        // Titles at index 0 and 1 correspond to QUOTE and DEAL in getMode.
        this.center = new TitleMenuDrawer(new String[]{"\u7533\u62a5", "\u6210\u4ea4"}, this, data, skin);
        // Built at construction from whatever deal type and bond data exist then; changeContent
        // rebuilds it once both are set.
        this.bottom = getBottomComponent(BondDetailSwitchViewMode.QUOTE);
        // Unit 1 is COMPLEX_UNIT_DIP. 135 dp spans the status strip plus the quote block, so at
        // density 2 the menu starts 270 px below the area top.
        this.topHeight = (int) TypedValue.applyDimension(1, 135.0f, view.getResources().getDisplayMetrics());
        this.centerHeight = (int) TypedValue.applyDimension(1, 25.0f, view.getResources().getDisplayMetrics());
    }

    private void changeContent() {
        BondVo vo = getBondVo();
        if (this.bondDeal != null && vo != null) {
            // The status strip receives a fresh data object each time the deal type changes.
            this.topState.setLatestPriceData(new RightLatestStateData(this.bondDeal, vo));
            this.topQuote.setData(new RightLatestQuoteData(vo));
            this.bottom = getBottomComponent(this.mode);
        }
    }

    /**
     * Any mode other than QUOTE yields the deal drawer.
     */
    private BaseScrollDrawer getBottomComponent(BondDetailSwitchViewMode mode) {
        switch (mode) {
            case QUOTE:
                return new QuoteDetailDrawer(this.layoutView, new RightQuoteDetailData(this.bondDeal, getBondVo()), this.size, this.skin, 7);
            default:
                return new DealDetailDrawer(this.layoutView, new RightDealDetailData(this.bondDeal, getBondVo()), this.size, this.skin);
        }
    }

    private BondDetailSwitchViewMode getMode(int index) {
        switch (index) {
            case 0:
                return BondDetailSwitchViewMode.QUOTE;
            case 1:
                return BondDetailSwitchViewMode.DEAL;
            default:
                throw new RuntimeException("getMode index:" + index);
        }
    }

    /**
     * Toggles between the two tabs; any mode other than QUOTE maps to QUOTE.
     */
    private BondDetailSwitchViewMode getNextMode(BondDetailSwitchViewMode mode) {
        switch (mode) {
            case QUOTE:
                return BondDetailSwitchViewMode.DEAL;
            default:
                return BondDetailSwitchViewMode.QUOTE;
        }
    }

    @Override
    public void clear() {
        this.topQuote.clear();
        this.center.clear();
        this.bottom.clear();
    }

    @Override
    public <V extends View & IRefreshable, Source> BaseRefreshableDrawer<V, Source> getRefreshableComponent() {
        if (this.bottom instanceof BaseRefreshableDrawer) {
            return (BaseRefreshableDrawer) this.bottom;
        }
        return null;
    }

    @Override
    public BaseScrollDrawer getScrollComponent() {
        return this.bottom;
    }

    @Override
    public int getSelectIndex() {
        // Mirrors getMode: DEAL is tab 1 and everything else is tab 0.
        return this.mode == BondDetailSwitchViewMode.DEAL ? 1 : 0;
    }

    @Override
    public boolean handleClick(View view, int x, int y) {
        // Drawers are tried top to bottom and the first one to consume the click wins. A click
        // reaching the bottom list toggles the mode, and a click outside every drawer returns
        // false.
        if (this.topState.contains(x, y) && this.topState.handleClick(view, x, y)) {
            return true;
        }
        if (this.topQuote.contains(x, y) && this.topQuote.handleClick(view, x, y)) {
            return true;
        }
        if (this.center.contains(x, y) && this.center.handleClick(view, x, y)) {
            return true;
        }
        if (!this.bottom.contains(x, y)) {
            return false;
        }
        this.mode = getNextMode(this.mode);
        this.bottom = getBottomComponent(this.mode);
        this.layoutView.invalidate();
        return true;
    }

    @Override
    public boolean handleLongClick(View view, int x, int y) {
        if (this.bottom.contains(x, y)) {
            // A long press inside the bottom list is forwarded as a plain click to that drawer.
            return this.bottom.handleClick(view, x, y);
        }
        return false;
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        if (!this.area.isEmpty()) {
            // With top 0, menuHeight 40, topHeight 270 and centerHeight 50, the rows span 0-40,
            // 40-270, 270-320 and 320 to the area bottom.
            this.topState.set(this.area.left, this.area.top, this.area.right, this.area.top + this.size.menuHeight);
            this.topQuote.set(this.area.left, this.area.top + this.size.menuHeight, this.area.right, this.area.top + this.topHeight);
            this.center.set(this.area.left, this.area.top + this.topHeight, this.area.right, (this.area.top + this.topHeight) + this.centerHeight);
            this.bottom.set(this.area.left, (this.area.top + this.topHeight) + this.centerHeight, this.area.right, this.area.bottom);
            this.topState.onDraw(canvas, paint);
            this.topQuote.onDraw(canvas, paint);
            this.center.onDraw(canvas, paint);
            this.bottom.onDraw(canvas, paint);
        }
    }

    @Override
    public void onSelected(int index) {
        this.mode = getMode(index);
        this.bottom = getBottomComponent(this.mode);
        this.layoutView.invalidate();
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch event goes to the bottom list without a hit test.
        return this.bottom.onTouch(view, event);
    }

    @Override
    public void setBondDeal(InteractionType bondDeal) {
        super.setBondDeal(bondDeal);
        // Refreshes the top drawers' data and rebuilds the bottom list now that the deal type is
        // known.
        changeContent();
    }

    @Override
    public void updateDate(BondVo vo) {
        super.updateDate(vo);
        // The status strip is not updated here; it gets its data only through changeContent.
        this.topQuote.updateDate(vo);
        this.center.updateDate(vo);
        this.bottom.updateDate(vo);
    }
}
