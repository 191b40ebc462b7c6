/*
 * Runs after the confirm delay. It reads SelectPopup's selectedIndex, which is 0 if the wheel
 * never fired, and passes that list item, cast to String, to the select listener.
 */
package com.android.dazhihui.trade.config;

class DelayedSelectTask implements Runnable {
  final ConfirmClickListener owner;

  DelayedSelectTask(ConfirmClickListener owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.selectPopup.selectListener.onSelect((String) owner.items.get(owner.selectPopup.selectedIndex));
  }
}
