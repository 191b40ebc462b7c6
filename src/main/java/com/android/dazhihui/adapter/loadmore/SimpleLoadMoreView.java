/*
 * Concrete load-more footer using the nim_simple_load_more layout, with one view id each for the
 * loading, load-fail and load-end states. Android resource ids are non-zero, so isEnabled here
 * follows setEnabled.
 */
package com.android.dazhihui.adapter.loadmore;

import com.android.dazhihui.R;

public final class SimpleLoadMoreView extends LoadMoreView {
    public SimpleLoadMoreView() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.nim_simple_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
