package com.android.dazhihui.ui.screen.stock.jiuzhou_message.listener;

import androidx.recyclerview.widget.RecyclerView;

/** Decides whether a click on the item at the given position may go on. */
public interface ClickInterceptor {
  /**
   * Returning false stops the click; i is the adapter position of the clicked row.
   */
  boolean intercept(RecyclerView.ViewHolder holder, int i);
}
