/*
 * Function grid of four columns whose normal adapter shows the items plus a trailing "+" cell. A
 * long press on a real item swaps in a DragGridAdapter over the same items list with this view as
 * its DragGridListener. Delete clicks report the list to the DragReorderListener, and cancel swaps
 * the normal adapter back. A non-null editAdapter is the edit-mode flag that setList, refreshGrid
 * and onCancelEdit all test.
 */
package com.android.dazhihui.ui.widget.dragexpandgrid.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.model.stock.adapter.FunctionsGridAdapter;
import com.android.dazhihui.ui.screen.stock.MoreFunctionFragment;
import com.android.dazhihui.ui.widget.draggrid.DragGridAdapter;
import com.android.dazhihui.ui.widget.dragexpandgrid.listener.DragReorderListener;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 首页功能网格：每行四格，用户的功能之后是一格“+”（更多），点它打开更多功能页。
 * 长按进入编辑：可删除的功能（用户自己加的）显示删除钮，删除后把新列表交给 DragReorderListener；
 * 点任一格结束编辑。
 */
public class CustomGroup extends LinearLayout implements DragGridListener {
    private final GridView gridView;
    private final FunctionsGridAdapter gridAdapter;
    /**
     * Non-null only while editing.
     */
    private DragGridAdapter editAdapter;
    private ArrayList<FunctionItemInfo> items = new ArrayList<FunctionItemInfo>();
    private DragReorderListener dragReorderListener;

    public CustomGroup(Context context) {
        this(context, null);
    }

    public CustomGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gridView = new GridView(context) {
            // Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a
            // MeasureSpec, so AT_MOST with it lets the grid report the height of all its rows.
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // 放在滚动的首页里：高度按全部行算，不自己滚动
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        gridView.setNumColumns(4);
        gridAdapter = new FunctionsGridAdapter(new ArrayList<FunctionItemInfo>(), context);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last adapter position is the "+" cell. With five items the count is six and
                // position 5 opens more; with no items the lone placeholder at 0 does.
                if (position == gridAdapter.getCount() - 1) {
                    openMore();
                } else {
                    openFunction((FunctionItemInfo) gridAdapter.getItem(position));
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The "+" cell, and every cell when there are no items, does not start editing and
                // the press is not consumed.
                if (position >= items.size()) {
                    return false;
                }
                startEdit(position);
                return true;
            }
        });
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDragReorderListener(DragReorderListener listener) {
        this.dragReorderListener = listener;
    }

    /** 显示这些功能（列表为宿主所有，编辑时在其上删除）；null 当作空列表。 */
    public void setList(ArrayList<FunctionItemInfo> list) {
        // A null list is replaced by a fresh list that the host does not hold.
        items = list == null ? new ArrayList<FunctionItemInfo>() : list;
        if (editAdapter != null) {
            // While editing, cancelling restores the normal adapter and shows the new list.
            onCancelEdit();
        } else {
            showItems();
        }
    }

    /** 主题变了：重画各格。 */
    public void refreshGrid() {
        // Notifies whichever adapter is currently installed.
        if (editAdapter != null) {
            editAdapter.notifyDataSetChanged();
        } else {
            gridAdapter.notifyDataSetChanged();
        }
    }

    private void showItems() {
        // 适配器在最后一项有功能号时补一格“+”；没有功能时只放一格无功能号的项，它就画成“+”
        gridAdapter.setList(items.isEmpty()
                ? Collections.singletonList(new FunctionItemInfo()) : items);
    }

    private void startEdit(int position) {
        // The edit adapter gets the same items list object that the host passed in.
        editAdapter = new DragGridAdapter(getContext(), items, this);
        editAdapter.setSelectedPosition(position);
        gridView.setAdapter(editAdapter);
    }

    @Override
    public void onDeleteClick(int position, FunctionItemInfo info) {
        // For a function that cannot be removed, the delete click ends editing instead.
        if (!info.isRemovable()) {
            onCancelEdit();
            return;
        }
        editAdapter.removeItem(position);
        if (dragReorderListener != null) {
            // The host receives this view's own items list, not a copy.
            dragReorderListener.onFunctionsChanged(items);
        }
    }

    @Override
    public void onCancelEdit() {
        // Already out of edit mode, so setList may call this freely.
        if (editAdapter == null) {
            return;
        }
        // Cleared before the swap so later calls see normal mode.
        editAdapter = null;
        gridView.setAdapter(gridAdapter);
        showItems();
    }

    private void openMore() {
        getContext().startActivity(new Intent(getContext(), MoreFunctionFragment.class));
    }

    /** 链接类（BS）的功能在内置浏览器里打开，其余按功能号打开。 */
    private void openFunction(FunctionItemInfo item) {
        if ("BS".equals(item.getLinktype())) {
            String url = item.getLinkurl();
            if (url.indexOf("//") == -1) {
                url = "http://" + url;
            }
            StockNavigator.openUrl(url, getContext(), item.getFunname(), null);
        } else {
            int funId = Functions.parseInt(item.getFunid());
            // When the function id is not handled by openFunction, it falls back to opening by id
            // alone.
            if (!StockNavigator.openFunction(getContext(), funId, item)) {
                StockNavigator.openFunctionById(getContext(), null, funId);
            }
        }
    }
}
