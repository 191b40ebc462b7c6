/*
 * Base class for the drawers that switch between bond detail views: it holds the view mode, the
 * owning switch view, the shared size and colour sets, and the last touch position. Subclasses
 * read the bond data through the view's container via getBondVo. They override
 * getRefreshableComponent or getScrollComponent when they own a pull-to-refresh list or a
 * scrolling area; the defaults return null.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.widget.stockchart.bond.BaseBondListDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.BondDetailSwitchView;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.IBondDetailSwitchView;
import com.android.dazhihui.util.InteractionType;

/**
 * 债券信息切换Drawer 父类
 */
public abstract class BaseBondSwitchDrawer<C extends ViewGroup & IBondContainer<C>> extends BaseBondListDrawer {

    /**
     * Only set through setBondDeal; this class keeps the value and does not read it.
     */
    protected InteractionType bondDeal;
    // 按下时x坐标
    protected int downX;
    // 按下时y坐标
    protected int downY;
    // 视图模式
    protected IBondDetailSwitchView.BondDetailSwitchViewMode mode;

    // 皮肤
    protected final BondSwitchDetailColor skin;
    // 尺寸
    protected final BondDetailSwitchViewSize size;
    /**
     * Public and final, so other code can reach the switch view from the drawer; getBondVo reads
     * its container on every call.
     */
    public final BondDetailSwitchView<C> view;

    public BaseBondSwitchDrawer(IBondDetailSwitchView.BondDetailSwitchViewMode mode, BondDetailSwitchView<C> view, BondDetailSwitchViewSize size, BondSwitchDetailColor skin) {
        this.mode = mode;
        this.view = view;
        this.size = size;
        this.skin = skin;
    }

    /**
     * Returns null when the view has no container yet, so callers must handle a missing BondVo.
     */
    public BondVo getBondVo() {
        C container = this.view.getContainer();
        return container != null ? container.getBondData() : null;
    }

    /**
     * Default for drawers without a pull-to-refresh list; subclasses that have one return it here.
     */
    public <V extends View & IBondDetailSwitchView.IRefreshable, Source> BaseRefreshableDrawer<V, Source> getRefreshableComponent() {
        return null;
    }

    public BaseScrollDrawer getScrollComponent() {
        return null;
    }

    public IBondDetailSwitchView.BondDetailSwitchViewMode getMode() {
        return this.mode;
    }

    public void setBondDeal(InteractionType bondDeal) {
        this.bondDeal = bondDeal;
    }
}
