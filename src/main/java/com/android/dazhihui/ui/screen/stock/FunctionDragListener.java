/*
 * Writes the reordered function list under USER_SELF_DATE whenever the grid reports a change. If
 * the fragment has no activity at that moment, the change is not saved.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.widget.dragexpandgrid.listener.DragReorderListener;
import com.android.dazhihui.util.AppPreferences;

import java.util.List;

/**
 * 首页功能网格编辑后保存用户功能列表（USER_SELF_DATE，更多功能页读写的同一份）。
 */
class FunctionDragListener implements DragReorderListener {
    private final HomeFragment fragment;

    FunctionDragListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFunctionsChanged(List<FunctionItemInfo> items) {
        if (fragment.getActivity() != null) {
            AppPreferences.getInstance(fragment.getActivity()).putList("USER_SELF_DATE", items);
        }
    }
}
