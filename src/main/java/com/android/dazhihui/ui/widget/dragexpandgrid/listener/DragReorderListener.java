/*
 * Callback that hands the host the function list after an edit so the host can store it.
 */
package com.android.dazhihui.ui.widget.dragexpandgrid.listener;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;

import java.util.List;

/**
 * 首页功能网格编辑后（删除功能之后）告诉宿主新的功能列表，由宿主保存。
 */
public interface DragReorderListener {
    void onFunctionsChanged(List<FunctionItemInfo> items);
}
