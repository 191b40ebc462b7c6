/*
 * Adds a switch between two display modes to a trade fragment activity's header. The right header
 * button (tag 3) flips the view mode stored in the app-wide AppConfig singleton and reads it back
 * into viewMode. It then passes the new mode to the hosted fragment when that fragment is a
 * TableListScreen, and swaps the button icon. Tag 0 closes the activity.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public abstract class TradeBaseNormalFragmentActivity extends TradeBaseFragmentActivity {


    /**
     * The icon choice matches createTitleObj: card for ORIGINAL and list for any other mode, so
     * the header stays consistent after each toggle.
     */
    private void updateRightImage() {
        if (viewMode == ViewMode.ORIGINAL)
            header.setRightImage(getResources().getDrawable(R.drawable.card));
        else
            header.setRightImage(getResources().getDrawable(R.drawable.list));
    }

    private void refreshFragmentView() {
        if (fragment instanceof TableListScreen)
            ((TableListScreen) fragment).onScreenSelected(viewMode);
        updateRightImage();
    }

    @Override
    public boolean OnChildClick(View view) {
        int tag = (Integer) view.getTag();
        if (tag == 0) {
            finish();
        } else if (tag == 3) {
            // 在两种显示模式之间切换
            int newValue = 1 - viewMode.getValue();
            // 1 - value turns 0 into 1 and 1 into 0. viewMode is then reread from the singleton so
            // that it matches what was stored.
            com.android.dazhihui.AppConfig.getInstance().setViewMode(newValue);
            viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
            refreshFragmentView();
        }
        return false;
    }


    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig conf) {
        super.createTitleObj(context, conf);
        if (AppConfig.isSupportListSwitch()) {
            // Style 8232 is used only for categories 12098 and 12096, and only when list switching
            // is supported; every other case gets style 40.
            if (category == 12098 || category == 12096){
                conf.style = 8232;
            }else {
                conf.style = 40;
            }
        } else {
            conf.style = 40;
        }
        conf.title = title;
        if (viewMode == ViewMode.ORIGINAL) {
            conf.rightImage = getResources().getDrawable(R.drawable.card);
        } else {
            conf.rightImage = getResources().getDrawable(R.drawable.list);
        }
        conf.listener = this;
    }


}
