package com.android.dazhihui.ui.widget.refreshView;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The app's pull-to-refresh list: a PullToRefreshListView whose finished refresh can stamp the
 * time of the update into the header's "last updated" line.
 */
public class DzhRefreshListView extends PullToRefreshListView {

    public DzhRefreshListView(Context context) {
        super(context);
    }

    public DzhRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ends the running refresh; when updated is true the header shows the current time as the
     * last update.
     */
    public void onRefreshComplete(boolean updated) {
        if (updated) {
            getLoadingLayoutProxy().setLastUpdatedLabel("最后更新: "
                    + DateFormat.format("HH:mm:ss", System.currentTimeMillis()));
        }
        onRefreshComplete();
    }
}
