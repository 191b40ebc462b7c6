/*
 * Holdings query page built on TradeNormalQueryFragment, using function 11146 unless the arguments
 * give another. The view-mode and refresh calls all lead to reload, but only after tableLayout
 * exists.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.screen.ViewMode;

/**
 * 持仓页：股份查询（默认功能号 11146，参数 "category" 可换成别的持仓查询，如港股通），
 * 结果显示在查询表里。
 */
public class GgtRecordFragment extends TradeNormalQueryFragment {
    private ViewMode viewMode;

    public GgtRecordFragment() {
        super(11146);
    }

    @Override
    public void readArguments() {
        super.readArguments();
        // If functionId is still 0 after the arguments are read, it falls back to 11146.
        if (functionId == 0) {
            functionId = 11146;
        }
    }

    /** 列表/卡片模式切换：记下模式并重查（本页只有列表形式）。 */
    public void changeViewMode(ViewMode mode) {
        viewMode = mode;
        // Before the table exists, the mode is only stored.
        if (tableLayout != null) {
            reload();
        }
    }

    public void applyViewMode(ViewMode mode) {
        changeViewMode(mode);
    }

    public void onViewModeChanged(ViewMode mode) {
        changeViewMode(mode);
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /** 从第一页重查持仓。 */
    public void requestData(boolean showLoading) {
        // Does nothing until the table layout exists.
        if (tableLayout != null) {
            reload();
        }
    }

    public void refresh(boolean showLoading) {
        requestData(showLoading);
    }
}
