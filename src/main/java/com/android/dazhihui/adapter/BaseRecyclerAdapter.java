/*
 * Base adapter for lists that use a single item layout, built on the library's BaseQuickAdapter,
 * with holders of type BaseViewHolder2. The constructors only pass the layout id, and optional
 * initial data, up to the library.
 */
package com.android.dazhihui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 单一布局的列表适配器（BaseRecyclerViewAdapterHelper 的 BaseQuickAdapter）：子类在 convert 里绑定每一项。
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder2> extends BaseQuickAdapter<T, VH> {
    public BaseRecyclerAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
