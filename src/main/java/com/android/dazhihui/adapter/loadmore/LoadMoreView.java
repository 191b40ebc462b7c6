/*
 * Base for a load-more footer: a subclass supplies a layout and the ids of its loading, load-fail
 * and optional load-end views, and convert sets the gone flag of those views on a bound holder
 * according to the current status code. Status starts at 1 and changes only through setStatus, so
 * convert has to run again after a change for the holder to reflect it.
 */
package com.android.dazhihui.adapter.loadmore;

import com.android.dazhihui.recycler.adapter.BaseViewHolder;

public abstract class LoadMoreView {
    /**
     * Status code read by convert; setStatus stores any int without checking it.
     */
    private int status = 1;
    /**
     * Starts false, and isEnabled ignores it whenever getLoadEndViewId returns 0.
     */
    private boolean enabled = false;

    public LoadMoreView() {
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();

    public void convert(BaseViewHolder holder) {
        // Status 1 passes false for all three views; 2, 3 and 4 pass true for the loading, fail
        // and end view respectively and false for the other two. Any other code leaves the holder
        // untouched.
        switch (this.status) {
            case 1:
                this.setLoadingViewGone(holder, false);
                this.setLoadFailViewGone(holder, false);
                this.setLoadEndViewGone(holder, false);
                break;
            case 2:
                this.setLoadingViewGone(holder, true);
                this.setLoadFailViewGone(holder, false);
                this.setLoadEndViewGone(holder, false);
                break;
            case 3:
                this.setLoadingViewGone(holder, false);
                this.setLoadFailViewGone(holder, true);
                this.setLoadEndViewGone(holder, false);
                break;
            case 4:
                this.setLoadingViewGone(holder, false);
                this.setLoadFailViewGone(holder, false);
                this.setLoadEndViewGone(holder, true);
        }

    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    private void setLoadingViewGone(BaseViewHolder holder, boolean gone) {
        holder.setGone(this.getLoadingViewId(), gone);
    }

    private void setLoadFailViewGone(BaseViewHolder holder, boolean gone) {
        holder.setGone(this.getLoadFailViewId(), gone);
    }

    /**
     * Example: with status 4 and an end id of 0, convert flags only the loading and fail views,
     * both with false.
     */
    private void setLoadEndViewGone(BaseViewHolder holder, boolean gone) {
        // The load-end view is optional; an id of 0 means there is none.
        int viewId = this.getLoadEndViewId();
        if (viewId != 0) {
            holder.setGone(viewId, gone);
        }

    }

    // Always true when there is no load-end view.
    public final boolean isEnabled() {
        return this.getLoadEndViewId() == 0 || this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
