/*
 * Hosts one offer-repurchase list or hold screen, chosen by the menu name in markName, and lets
 * the user switch the table display mode from the header. createFragment maps each known menu
 * string to a fragment and puts a category number in its arguments; a name that matches none of
 * them yields null. The right header icon reflects the current viewMode and is refreshed by
 * createTitleObj, by a tag-3 click and on each page change. The hold screen and setups without
 * list switching get no icon.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class OfferRepurchaseFragmentActivity extends TradeBaseFragmentActivity {
    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 closes the screen. Tag 3 stores 1 minus the current view-mode value in the
        // com.android.dazhihui.AppConfig instance, so 0 becomes 1 and 1 becomes 0, and then reads
        // the mode back.
        int tag = ((Integer) view.getTag()).intValue();
        if (tag == 0) {
            finish();
        } else if (tag == 3) {
            com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - viewMode.getValue());
            viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
            if (viewMode == ViewMode.ORIGINAL) {
                header.setRightImage(getResources().getDrawable(R.drawable.card));
            } else {
                header.setRightImage(getResources().getDrawable(R.drawable.list));
            }
            // Only a TableListScreen fragment is told about the new mode; a null fragment is
            // skipped.
            if (fragment != null && (fragment instanceof TableListScreen)) {
                ((TableListScreen) fragment).onScreenSelected(viewMode);
            }
        }
        return false;
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig config) {
        // Style 40 without an icon is used when list switching is off or for the hold menu name.
        // Otherwise style 8232 carries the icon that matches the current mode.
        if (!AppConfig.isSupportListSwitch() || this.markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_CC))) {
            config.style = 40;
        } else {
            config.style = 8232;
            if (viewMode == ViewMode.ORIGINAL) {
                config.rightImage = getResources().getDrawable(R.drawable.card);
            } else {
                config.rightImage = getResources().getDrawable(R.drawable.list);
            }
        }
        config.title = this.markName;
        config.listener = this;
    }

    @Override
    protected void onPageSelected(int index) {
        super.onPageSelected(index);
        if (AppConfig.isSupportListSwitch()) {
            // The hold fragment gets no right icon, which matches how createTitleObj treats the
            // hold menu name.
            if (fragment instanceof OfferRepurchaseHoldFragment) {
                header.setRightImage(null);
            } else if (viewMode == ViewMode.ORIGINAL) {
                header.setRightImage(getResources().getDrawable(R.drawable.card));
            } else {
                header.setRightImage(getResources().getDrawable(R.drawable.list));
            }
        }
    }

    @Override
    public ScreenFragment createFragment(int type) {
        TableListScreen fragment = null;
        Bundle bundle = new Bundle();
        // Each branch compares markName with a menu string resource. Only the hold name builds
        // OfferRepurchaseHoldFragment; the other names build RepurchaseMenuScreen.
        if (this.markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_CC))) {
            fragment = new OfferRepurchaseHoldFragment();
            bundle.putInt("category", 12410);
            fragment.setArguments(bundle);
        } else if (this.markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_CD))) {
            fragment = new RepurchaseMenuScreen();
            bundle.putInt("category", 12286);
            fragment.setArguments(bundle);
        } else if (this.markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_ZYQMXCX))) {
            fragment = new RepurchaseMenuScreen();
            bundle.putInt("category", 12210);
            fragment.setArguments(bundle);
        } else if (this.markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_ZDZQHYCX))) {
            fragment = new RepurchaseMenuScreen();
            bundle.putInt("category", 12194);
            fragment.setArguments(bundle);
        } else if (this.markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_YYTQZZCX))) {
            fragment = new RepurchaseMenuScreen();
            bundle.putInt("category", 12418);
            fragment.setArguments(bundle);
        } else if (this.markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCX))) {
            fragment = new RepurchaseMenuScreen();
            bundle.putInt("category", 12340);
            fragment.setArguments(bundle);
        } else if (this.markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCX))) {
            fragment = new RepurchaseMenuScreen();
            bundle.putInt("category", 12290);
            bundle.putString("name_Mark", this.markName);
            fragment.setArguments(bundle);
        } else if (this.markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCJ))) {
            fragment = new RepurchaseMenuScreen();
            bundle.putInt("category", 12290);
            bundle.putString("name_Mark", this.markName);
            fragment.setArguments(bundle);
        }
        // Null when markName matched none of the names above.
        return fragment;
    }
}
