/*
 * Keeps the item list behind a stack of cards and builds one card per item on request. updateData
 * replaces the list and notifies every registered observer. CardStackView registers through
 * registerObserver, and on each notice it asks createAndBind for every position. createAndBind
 * calls the subclass's onCreateView with getItemViewType and then bindView. Subclasses supply only
 * those two abstract methods.
 */
package com.android.dazhihui.util.cardstack;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * CardStackView 的数据适配器：子类建卡片视图（onCreateView）并填数据（bindView）。
 */
public abstract class CardStackAdapter<T> {
    protected final Context context;
    private final LayoutInflater layoutInflater;
    private final List<T> data = new ArrayList<T>();
    private final DataSetObservable observable = new DataSetObservable();

    public CardStackAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public Context getContext() {
        return context;
    }

    /** 换成新的数据并刷新卡片 */
    public void updateData(List<T> items) {
        // Clearing first makes the list hold exactly the new items rather than appending to them;
        // a null argument leaves it empty.
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // Observers are notified even when the list became empty, so the view removes all its
        // cards.
        observable.notifyChanged();
    }

    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        // Position must be 0 to getItemCount() - 1, or the list throws IndexOutOfBoundsException.
        return data.get(position);
    }

    public int getItemViewType(int position) {
        // Every position reports type 0 unless a subclass overrides this to vary what onCreateView
        // receives.
        return 0;
    }

    CardStackView.ViewHolder createAndBind(ViewGroup parent, int position) {
        CardStackView.ViewHolder holder = onCreateView(parent, getItemViewType(position));
        // A null holder is returned without binding; the stack view then adds no card for that
        // position.
        if (holder != null) {
            bindView(getItem(position), position, holder);
        }
        return holder;
    }

    void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    protected abstract CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType);

    public abstract void bindView(T data, int position, CardStackView.ViewHolder holder);
}
