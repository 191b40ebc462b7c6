/*
 * Item view holder built on the library's BaseViewHolder; it adds nothing and only passes the item
 * view up.
 */
package com.android.dazhihui.adapter;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * 列表项的 ViewHolder（BaseRecyclerViewAdapterHelper 的 BaseViewHolder）。
 */
public class BaseViewHolder2 extends BaseViewHolder {
    public BaseViewHolder2(View view) {
        super(view);
    }
}
