/*
 * Confirm handler for SelectPopup. It restores full window alpha if the popup dimmed it, closes
 * the popup, and reports the chosen item half a second later.
 */
package com.android.dazhihui.trade.config;

import android.os.Handler;
import android.view.View;

import java.util.List;

class ConfirmClickListener implements View.OnClickListener {
  final SelectPopup selectPopup;
  final List items;

  ConfirmClickListener(SelectPopup selectPopup, List items) {
    this.selectPopup = selectPopup;
    this.items = items;
  }

  @Override
  public void onClick(View v) {
    if (selectPopup.dimBackground) {
      selectPopup.setWindowAlpha(1.0f);
    }
    selectPopup.popupWindow.dismiss();
    // The item is looked up when the task runs, not at click time, so the index the wheel holds
    // after the delay is the one reported.
    new Handler().postDelayed(new DelayedSelectTask(this), 500);
  }
}
