/*
 * Turns list-diff updates, whose positions count only data items, into adapter notifications whose
 * positions also count header views, by adding getHeaderLayoutCount to each position.
 */
package com.android.dazhihui.adapter.update;

import androidx.recyclerview.widget.ListUpdateCallback;

import com.android.dazhihui.adapter.BaseRecyclerAdapter;

/**
 * Forwards list updates to the adapter, shifting positions past the header views.
 */
public final class HeaderOffsetUpdateCallback implements ListUpdateCallback {
    private final BaseRecyclerAdapter adapter;

    public HeaderOffsetUpdateCallback(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInserted(int position, int count) {
        // Example: with 2 headers, inserting 3 items at data position 0 notifies a range starting
        // at adapter position 2 with count 3; the count itself is never shifted.
        this.adapter.notifyItemRangeInserted(position + this.adapter.getHeaderLayoutCount(), count);
    }

    @Override
    public void onRemoved(int position, int count) {
        this.adapter.notifyItemRangeRemoved(position + this.adapter.getHeaderLayoutCount(), count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        // The header count is read on every callback, so it must already match the headers on
        // screen when the diff result is dispatched.
        this.adapter.notifyItemMoved(fromPosition + this.adapter.getHeaderLayoutCount(), toPosition + this.adapter.getHeaderLayoutCount());
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        this.adapter.notifyItemRangeChanged(position + this.adapter.getHeaderLayoutCount(), count, payload);
    }
}
