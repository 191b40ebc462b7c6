/*
 * Keeps a flag that is true from afterCreateView until onDestroyView, so show calls refresh only
 * while the page's views exist; the flag is cleared before super.onDestroyView, so a show during
 * teardown skips the refresh.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import com.android.dazhihui.ui.delegate.screen.DelegateFragment;

/**
 * 交易页签里的一页：子类在 onCreateView 建好控件后调用 {@link #afterCreateView()}，
 * 之后页签切到这一页时 {@link #show()} 才重新取数。
 */
public class TradeTabViewBaseFragment extends DelegateFragment {
    private boolean viewReady;

    /** 控件已建好。 */
    protected void afterCreateView() {
        viewReady = true;
    }

    public boolean isViewReady() {
        return viewReady;
    }

    @Override
    public void show() {
        super.show();
        if (viewReady) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        super.onDestroyView();
    }
}
