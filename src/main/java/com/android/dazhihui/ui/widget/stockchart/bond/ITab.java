/*
 * Read-only tab data: title, sort key and selection state.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

/**
 * tab attributes
 */
public interface ITab {

  String getTitle();

  int getSort();

  boolean isSelected();

}
