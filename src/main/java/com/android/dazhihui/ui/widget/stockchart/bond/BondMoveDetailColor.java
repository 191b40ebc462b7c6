/*
 * Holds six theme-dependent colors for the bond move-detail display, loaded from app resources as
 * a white set for the WHITE look face and a black set for every other look face. One shared
 * instance is kept: getInstance creates it on first use and reloads all six colors whenever it is
 * asked for a look face other than the one last loaded, so callers get colors for the theme they
 * pass. The getters only return the cached values and do no lookups.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * Package-private, so only code in the bond package can reach the shared color set.
 */
class BondMoveDetailColor {
    private static BondMoveDetailColor instance;
    private int buyBackgroundColor;
    private int buyTextColor;
    private int detailColor;
    private LookFace lookFace;
    private int moveBackgroundColor;
    private int sellBackgroundColor;
    private int sellTextColor;

    // Shared instance; its colors are reloaded whenever a different look face is requested.
    public static BondMoveDetailColor getInstance(LookFace lookFace) {
        if (instance == null) {
            instance = new BondMoveDetailColor(lookFace);
        }
        // Reference comparison: asking again with the same look face skips all six resource
        // lookups.
        if (instance.lookFace != lookFace) {
            instance.changeLookFace(lookFace);
        }
        return instance;
    }

    private BondMoveDetailColor(LookFace lookFace) {
        changeLookFace(lookFace);
    }

    /**
     * Any look face other than WHITE, including null, falls through to the black colors. Every
     * field is overwritten on each call, so no color from the previous theme survives.
     */
    public void changeLookFace(LookFace lookFace) {
        this.lookFace = lookFace;
        // Colors come from the application's Resources, so loading does not depend on any view or
        // activity.
        Resources resources = DzhApplication.getInstance().getResources();
        if (lookFace == LookFace.WHITE) {
            // A null theme is passed, so the colors are resolved without any theme attributes.
            this.detailColor = ResourcesCompat.getColor(resources, R.color.bond_detail_text_white, null);
            this.buyTextColor = ResourcesCompat.getColor(resources, R.color.bond_detail_buy_white, null);
            this.sellTextColor = ResourcesCompat.getColor(resources, R.color.bond_detail_sell_white, null);
            this.buyBackgroundColor = ResourcesCompat.getColor(resources, R.color.bond_move_buy_background_white, null);
            this.sellBackgroundColor = ResourcesCompat.getColor(resources, R.color.bond_move_sell_background_white, null);
            this.moveBackgroundColor = ResourcesCompat.getColor(resources, R.color.bond_move_background_white, null);
            return;
        }
        this.detailColor = ResourcesCompat.getColor(resources, R.color.bond_detail_text_black, null);
        this.buyTextColor = ResourcesCompat.getColor(resources, R.color.bond_detail_buy_black, null);
        this.sellTextColor = ResourcesCompat.getColor(resources, R.color.bond_detail_sell_black, null);
        this.buyBackgroundColor = ResourcesCompat.getColor(resources, R.color.bond_move_buy_background_black, null);
        this.sellBackgroundColor = ResourcesCompat.getColor(resources, R.color.bond_move_sell_background_black, null);
        this.moveBackgroundColor = ResourcesCompat.getColor(resources, R.color.bond_move_background_black, null);
    }

    public int getDetailColor() {
        return this.detailColor;
    }

    public int getBuyTextColor() {
        return this.buyTextColor;
    }

    public int getSellTextColor() {
        return this.sellTextColor;
    }

    public int getBuyBackgroundColor() {
        return this.buyBackgroundColor;
    }

    public int getSellBackgroundColor() {
        return this.sellBackgroundColor;
    }

    public int getMoveBackgroundColor() {
        return this.moveBackgroundColor;
    }
}
