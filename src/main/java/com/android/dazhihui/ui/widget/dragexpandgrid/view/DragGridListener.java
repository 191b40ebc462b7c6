/*
 * Callbacks from the editing grid adapter: a delete-button click, or a request to end editing.
 */
package com.android.dazhihui.ui.widget.dragexpandgrid.view;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;

/**
 * 编辑中的功能网格（DragGridAdapter）的回调：点了某格的删除钮，或点了格子要结束编辑。
 */
public interface DragGridListener {
    void onDeleteClick(int position, FunctionItemInfo info);

    void onCancelEdit();
}
