/*
 * DiffUtil callback that also lets a caller read its new list and set its old list.
 */
package com.android.dazhihui.adapter.update;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public abstract class ListDiffCallback<T> extends DiffUtil.Callback {
    public abstract List<T> getNewList();

    public abstract void setOldList(List<T> oldList);
}
