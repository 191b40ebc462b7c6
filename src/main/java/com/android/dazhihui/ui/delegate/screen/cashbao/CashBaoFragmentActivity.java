/*
 * Hosts a single CashBaoAppointScreen fragment under a header whose right button toggles the view
 * mode. createFragment passes the inherited category and title to the fragment through args and
 * ignores the index. A right-button click flips the stored mode, swaps the header icon and, if the
 * fragment is a TableListScreen, tells it the new mode. createTitleObj picks the same icon for the
 * current mode at setup.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class CashBaoFragmentActivity extends TradeBaseFragmentActivity {

    @Override
    public ScreenFragment createFragment(int index) {
        CashBaoAppointScreen view = new CashBaoAppointScreen();
        args.putInt("category", category);
        args.putString("title",title);
        view.setArguments(args);
        return view;
    }
    @Override
    public boolean OnChildClick(View view) {
        switch ((Integer) view.getTag()) {
            case DzhHeader.TAG_BACK:
                finish();
                break;
            case DzhHeader.TAG_RIGHT: {
                // With values 0 and 1, one minus the current value selects the other mode. The
                // field is then re-read from the config, so the icon and the fragment follow what
                // was stored.
                com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - viewMode.getValue());
                viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                if(viewMode == ViewMode.ORIGINAL) {
                    header.setRightImage(getResources().getDrawable(R.drawable.card));
                } else {
                    header.setRightImage(getResources().getDrawable(R.drawable.list));
                }
                ScreenFragment sf = fragment;
                if (sf != null && sf instanceof TableListScreen) {
                    TableListScreen tableScreen = (TableListScreen) sf;
                    tableScreen.onScreenSelected(viewMode);
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // The title style depends on the config flag. The right image starts as the card icon in
        // ORIGINAL mode and the list icon otherwise, matching OnChildClick.
        if(AppConfig.useAltTitleStyle()) {
            config.style = 8232;
        } else {
            config.style = 40;
        }
        config.title = title;
        if(viewMode == ViewMode.ORIGINAL) {
            config.rightImage = getResources().getDrawable(R.drawable.card);
        } else {
            config.rightImage = getResources().getDrawable(R.drawable.list);
        }
        config.listener = this;
    }

}
