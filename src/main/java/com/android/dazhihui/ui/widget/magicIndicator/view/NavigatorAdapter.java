/*
 * Base adapter that supplies a navigator's title count, title views, per-title weights and
 * indicator, and tells registered observers when its data changes.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class NavigatorAdapter
{
    private final DataSetObservable observable = new DataSetObservable();
    
    public final void registerDataSetObserver(DataSetObserver observer)
    {
        observable.registerObserver(observer);
    }
    
    public final void unregisterDataSetObserver(DataSetObserver observer)
    {
        observable.unregisterObserver(observer);
    }
    
    /**
     * Calls onChanged on each DataSetObserver registered on the shared observable.
     */
    public final void notifyDataSetChanged()
    {
        observable.notifyChanged();
    }
    
    public abstract IndicatorHandler getIndicator(Context context);
    
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /**
     * Gives every title the same weight of 1.0 unless a subclass overrides it.
     */
    public float getTitleWeight(Context context, int index)
    {
        return 1.0f;
    }
}
