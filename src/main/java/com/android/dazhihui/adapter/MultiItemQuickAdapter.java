package com.android.dazhihui.adapter;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.recycler.adapter.entity.MultiItemEntity;
import com.android.dazhihui.recycler.adapter.loadmore.LoadMoreView;

import java.util.List;

/**
 * Keeps its own type-to-layout map beside the one in the base class, so getLayoutId can answer
 * without relying on the parent.
 */
public abstract class MultiItemQuickAdapter<T extends MultiItemEntity, K extends com.android.dazhihui.adapter.BaseViewHolder2> extends BaseQuickAdapter2<T, K> {
    private static final String TAG = "BaseCommonMultiItemQuickAdapter";
    private SparseIntArray layouts = new SparseIntArray();
    public LoadMoreView loadview;
    protected QuickViewHolder onItemClickListener;
    public boolean isNotifyDataSetChanged = true;

    public MultiItemQuickAdapter(List<T> list) {
        super(list);
    }

    public MultiItemQuickAdapter() {
        super(null);
    }

    @Override
    protected void addItemType(int type, int layoutId) {
        super.addItemType(type, layoutId);
        // The field is initialised at declaration, but this guard also covers a call to
        // addItemType made from the superclass constructor, before that initialiser has run.
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutId);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    public int getLayoutId(int viewType) {
        // An unregistered view type yields -404 rather than 0, so callers can tell it apart from a
        // real layout id.
        return layouts.get(viewType, -404);
    }

    public View getView(ViewGroup parent, int layoutId) {
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // adding the view to it yet.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public void removeData(T t) {
        List<T> list = mData;
        if (list != null) {
            // If the item is absent, indexOf returns -1 and that index is passed straight to
            // remove.
            super.remove(list.indexOf(t));
        }
    }

    public void removeData(int index) {
        super.remove(index);
    }

    public void addData(T data, int index) {
        super.add(index, data);
    }

    public void addData(List<T> newData) {
        super.addData(newData);
    }


    protected void setOnClickListener(View view) {
        // Consumes clicks without doing anything.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    protected void setOnClickListener(View view, final OnClickCallback callback) {
        // Once any click callback is attached, this flag stays false; no shown code sets it back
        // to true.
        isNotifyDataSetChanged = false;
        startOnClickListener();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.invoke();
            }
        });
    }

    // Hook for subclasses, called before a click callback is attached.
    protected void startOnClickListener() {

    }

    public interface OnClickCallback {
        public void invoke();
    }

    public List<T> getDatas() {
        return super.getData();
    }

    public T getData(int position) {
        return super.getData().get(position);
    }

    @Override
    public void setNewData(List<T> data) {
        super.setNewData(data);
    }

    @Override
    public void setLoadMoreView(LoadMoreView loadview) {
        super.setLoadMoreView(loadview);
        this.loadview = loadview;
    }

    public interface QuickViewHolder<A> {
    }


}
