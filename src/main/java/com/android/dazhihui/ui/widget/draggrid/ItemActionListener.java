/*
 * Callbacks for selecting, moving and deleting a grid item by position.
 */
package com.android.dazhihui.ui.widget.draggrid;

public interface ItemActionListener {

    void onItemSelected(int position);

    void onItemMove(int fromPosition, int toPosition);

    void onItemDelete(int position);
}
