/*
 * Title view that also reports the left, top, right and bottom edges of its content.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

public interface PagerPositionDataProvider extends IPagerTitleView
{
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
