/*
 * Shows a list whose rows can have different layouts: each item's type, read through
 * MultiItemEntity.getItemType, is looked up in a map of layout ids filled by addItemType. The base
 * adapter gets layout 0, then asks getDefItemViewType and onCreateDefViewHolder for the type and
 * holder at each position. For that reason, every item type should be registered before its holder
 * is created. Data helpers pass through to the base adapter's list methods. Click helpers wrap
 * views in listeners that run a callback.
 */
package com.android.dazhihui.adapter;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;

import java.util.List;

public abstract class MultiItemQuickAdapter<T extends MultiItemEntity, K extends com.android.dazhihui.adapter.BaseViewHolder2> extends BaseQuickAdapter<T, K> {
    private static final String TAG = "BaseCommonMultiItemQuickAdapter";
    private SparseIntArray layouts = new SparseIntArray();
    public BaseLoadMoreView loadview;
    protected QuickViewHolder onItemClickListener;
    public boolean isNotifyDataSetChanged = true;

    public MultiItemQuickAdapter(List<T> list) {
        super(0, list);
    }

    public MultiItemQuickAdapter() {
        super(0, null);
    }

    /**
     * A later call with the same type replaces the layout id stored earlier.
     */
    protected void addItemType(int type, int layoutId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getData().get(position).getItemType();
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, getLayoutId(viewType));
    }

    public int getLayoutId(int viewType) {
        // A type never registered comes back as -404 rather than 0.
        return layouts.get(viewType, -404);
    }

    public View getView(ViewGroup parent, int layoutId) {
        // With attachToRoot false, the view picks up the parent's layout params but is not added
        // to it.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public void removeData(T t) {
        List<T> list = getData();
        if (list != null) {
            // indexOf finds the first item equal to t by equals.
            super.removeAt(list.indexOf(t));
        }
    }

    public void removeData(int index) {
        super.removeAt(index);
    }

    public void addData(T data, int index) {
        super.addData(index, data);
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
        // Once any view gets a callback here, isNotifyDataSetChanged stays false; nothing in this
        // class sets it back to true.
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

    public void setLoadMoreView(BaseLoadMoreView loadview) {
        this.loadview = loadview;
    }

    public interface QuickViewHolder<A> {
    }


}
