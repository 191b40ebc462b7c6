/*
 * Base click handler for menu rows that closes the owning menu, when it is visible, before passing
 * the view and its bound MenuItem to the subclass's handleClick.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.m;

import android.view.View;

public abstract class MenuItemClickListener implements View.OnClickListener {

    private ChargeTypeMenu fragment;
    private MenuItem item;

    public MenuItemClickListener(ChargeTypeMenu menu, MenuItem item) {
        this.fragment = menu;
        this.item = item;
    }

    /**
     * Subclasses do the item's work here; the item is the one given to the constructor.
     */
    public abstract void handleClick(View v, MenuItem item);

    @Override
    public void onClick(View v) {
        // close the menu if it is showing
        if ( (fragment != null)&&(fragment.isVisible()) ) {
            fragment.closeMenu();
        }

        handleClick(v, item);
    }

}
