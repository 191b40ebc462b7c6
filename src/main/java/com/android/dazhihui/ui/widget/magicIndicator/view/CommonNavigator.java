/*
 * Builds a horizontally scrolling strip inside a scroll view. The indicator layer sits in the same
 * frame underneath a row of title views supplied by the `NavigatorAdapter`. The strip is thrown
 * away and rebuilt by `init` whenever the adapter changes, its data changes, or `onAttach` is
 * called. After each layout pass, `onLayout` records every title's outer and text bounds and hands
 * them to the indicator. Page callbacks then update title colours and move the indicator.
 * `currentIndex` survives rebuilds, so the selection is re-applied to the new views.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.widget.indicator.model.PagerTitleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向可滚动的标题导航：标题由 NavigatorAdapter 给出，指示器画在标题下方。
 */
public class CommonNavigator extends FrameLayout implements Navigator
{
    private NavigatorAdapter adapter;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private IndicatorHandler indicator;
    /**
     * The same list instance is cleared and refilled on each layout. An indicator that keeps the
     * reference, as `LineIndicator` does, always sees the latest geometry.
     */
    private final List<PagerTitleItem> positions = new ArrayList<PagerTitleItem>();
    private int currentIndex;

    private final DataSetObserver observer = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            init();
        }
    };

    public CommonNavigator(Context context)
    {
        super(context);
    }

    public NavigatorAdapter getAdapter()
    {
        return adapter;
    }

    public void setAdapter(NavigatorAdapter adapter)
    {
        // Setting the same adapter again returns early, which avoids registering the observer
        // twice and rebuilding without need.
        if (this.adapter == adapter)
        {
            return;
        }
        if (this.adapter != null)
        {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null)
        {
            adapter.registerDataSetObserver(observer);
        }
        init();
    }

    private void init()
    {
        // All earlier children are discarded, so title and indicator views are requested from the
        // adapter again on every rebuild.
        removeAllViews();
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        FrameLayout content = new FrameLayout(getContext());
        indicatorContainer = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The indicator container is added before the titles, so it is drawn beneath them.
        content.addView(indicatorContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Stretches the content to the viewport width when the titles together are narrower than
        // the screen.
        scrollView.setFillViewport(true);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Cleared so that without an adapter no indicator receives callbacks from the previous
        // strip.
        indicator = null;
        if (adapter == null)
        {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++)
        {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            // Titles that are not Views are skipped. A child's index in `titleContainer` then
            // matches the adapter position only when every title is a View.
            if (title instanceof View)
            {
                titleContainer.addView((View) title, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View)
        {
            indicatorContainer.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Re-applies the remembered selection to the freshly created titles.
        selectTitles(currentIndex);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Positions are only known after layout, so the list is rebuilt here on every pass.
        positions.clear();
        if (titleContainer == null)
        {
            return;
        }
        for (int i = 0; i < titleContainer.getChildCount(); i++)
        {
            View v = titleContainer.getChildAt(i);
            PagerTitleItem item = new PagerTitleItem();
            item.left = v.getLeft();
            item.top = v.getTop();
            item.right = v.getRight();
            item.bottom = v.getBottom();
            // Titles that provide content bounds supply the text edges, which are relative to
            // `titleContainer` just like `getLeft`. Other titles use their whole bounds.
            if (v instanceof PagerPositionDataProvider)
            {
                PagerPositionDataProvider p = (PagerPositionDataProvider) v;
                item.contentLeft = p.getContentLeft();
                item.contentTop = p.getContentTop();
                item.contentRight = p.getContentRight();
                item.contentBottom = p.getContentBottom();
            }
            else
            {
                item.contentLeft = item.left;
                item.contentTop = item.top;
                item.contentRight = item.right;
                item.contentBottom = item.bottom;
            }
            positions.add(item);
        }
        if (indicator != null)
        {
            indicator.onDataChanged(positions);
            // Re-sends the selection so the indicator is drawn at the current page once the new
            // geometry exists.
            indicator.onPageSelected(currentIndex);
        }
    }

    /**
     * Colours each title by whether it is the selected one. An index outside the range leaves
     * every title deselected.
     */
    private void selectTitles(int index)
    {
        if (titleContainer == null)
        {
            return;
        }
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View v = titleContainer.getChildAt(i);
            if (v instanceof IPagerTitleView)
            {
                if (i == index)
                {
                    ((IPagerTitleView) v).onSelected(i, count);
                }
                else
                {
                    ((IPagerTitleView) v).onDeselected(i, count);
                }
            }
        }
    }

    @Override
    public void onAttach()
    {
        init();
    }

    @Override
    public void onDetach()
    {
    }

    @Override
    public void onPageSelected(int index)
    {
        // Stored before anything else so that a later rebuild or layout re-selects this page.
        currentIndex = index;
        selectTitles(index);
        if (indicator != null)
        {
            indicator.onPageSelected(index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (indicator != null)
        {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }
}
