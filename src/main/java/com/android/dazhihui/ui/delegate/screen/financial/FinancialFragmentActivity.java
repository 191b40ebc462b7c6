/*
 * Hosts the financial trade pages, building a cancel list or a product entrust fragment by screen
 * id, and keeps the viewMode field in step with the header's right icon. For mark type 1 the title
 * gets a toggle icon. Tapping it flips the stored mode, reads it back, hands it to the current
 * list fragment and then redraws the icon.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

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

public class FinancialFragmentActivity extends TradeBaseFragmentActivity {
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        // Only mark type 1 gets the style change and the right icon; any other mark type keeps the
        // base title unchanged.
        if (markType == 1) {
            super.createTitleObj(context, titleConfig);
            if (AppConfig.useExtendedTitle()) {
                titleConfig.style = 8232;
            } else {
                titleConfig.style = 40;
            }
            // This read seeds viewMode, which OnChildClick and applyViewMode depend on later; a
            // mode other than ORIGINAL or NEW leaves rightImage unset.
            ViewMode mode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
            viewMode = mode;
            if (mode == ViewMode.ORIGINAL) {
                titleConfig.rightImage = getResources().getDrawable(R.drawable.card);
            } else if (mode == ViewMode.NEW) {
                titleConfig.rightImage = getResources().getDrawable(R.drawable.list);
            }
        } else {
            super.createTitleObj(context, titleConfig);
        }
    }

    @Override
    protected void onPageSelected(int type) {
        super.onPageSelected(type);
        // A page switch pushes the current mode to the newly shown fragment, so its layout matches
        // the header icon.
        refreshRightIcon();
    }

    @Override
    public boolean OnChildClick(View view) {
        Integer eventId = (Integer) view.getTag();
        switch (eventId) {
            case 0:
                finish();
                break;
            case 3:
                // Tag 3 is the right icon; 1 minus the value toggles a stored 0 to 1 and a 1 to 0.
                com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - viewMode.getValue());
                // Re-reads the mode from com.android.dazhihui.AppConfig instead of trusting the computed value, so
                // the field always matches what was stored.
                viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                refreshRightIcon();
                break;
        }
        return false;
    }

    @Override
    public ScreenFragment createFragment(int screenId) {
        ScreenFragment screen = null;
        Bundle arguments = new Bundle();
        // Any id other than 1 or 2 returns null; both fragments get the same category argument.
        switch (screenId) {
            case 1:
                screen = new EntrustCancelScreen();
                arguments.putInt("category", category);
                screen.setArguments(arguments);
                break;
            case 2:
                screen = new FinancialProductEntrust();
                arguments.putInt("category", category);
                screen.setArguments(arguments);
                break;
        }
        return screen;
    }

    private void refreshRightIcon() {
        // Only a TableListScreen reacts to the mode; other fragments just see the header icon
        // change.
        if (fragment instanceof TableListScreen) {
            TableListScreen listScreen = (TableListScreen) fragment;
            listScreen.onScreenSelected(viewMode);
        }
        applyViewMode();
    }

    private void applyViewMode() {
        // Any mode other than ORIGINAL shows the list icon here.
        if (viewMode == ViewMode.ORIGINAL) {
            header.setRightImage(getResources().getDrawable(R.drawable.card));
        } else {
            header.setRightImage(getResources().getDrawable(R.drawable.list));
        }
    }

}
