/*
 * Runs a tabbed margin-trading screen whose pages are built from a title array: an extension page
 * and a contract query page. On first launch, init shows a rules dialog and records in preferences
 * that it has been shown. createTitleObj shapes the header for the current tab. OnChildClick
 * handles header taps by reopening the rules dialog or flipping the app-wide list/card mode, then
 * tells the query page about the new mode.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;

import java.util.ArrayList;

public class MarginContractExtensionMain extends TradeTabBaseActivity {

    public View divideLine;

    /**
     * Cached list/card mode. It is read in createTitleObj only when list switching is supported,
     * and refreshed after each toggle.
     */
    private ViewMode listMode;

    /**
     * Builds a dialog whose text is picked by AppConfig flag, falling back to a default tip for
     * any other flag. The dialog has only a dismiss button and cannot be cancelled, so the user
     * must acknowledge it.
     */
    private void initTabs() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("合约展期结息扣款规则");
        if (AppConfig.getFlag() == 8628) {
            confirmDialog.setContentText(getString(R.string.margin_contract_tip1));
        } else if (AppConfig.getFlag() == 8624) {
            confirmDialog.setContentText(getString(R.string.nanjing_margin_contract_tip1));
        } else if (AppConfig.getFlag() == 8627) {
            confirmDialog.setContentText(getResources().getString(R.string.extension_tips_xiangcai));
        } else {
            confirmDialog.setContentText(getResources().getString(R.string.margin_contract_tip));
        }
        confirmDialog.setConfirmButton("知道了", null);
        confirmDialog.setCancelable(false);
        confirmDialog.showIn(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The indicator mode is chosen before super.init runs.
        if (AppConfig.getFlag() == 8627) {
            setIndicatorMode(0);
        } else {
            setIndicatorMode(1);
        }
        super.init(savedInstanceState);
        // The preference defaults to true, so the rules dialog appears on the first visit. It is
        // then cleared, which means later visits show the dialog only when tag 3 is tapped.
        if (AppPreferences.getInstance(this).getBoolean("ContractExtensionMain", true)) {
            initTabs();
            AppPreferences.getInstance(this).setBoolean("ContractExtensionMain", false);
        }
        this.divideLine = findViewById(R.id.divide_line1);
    }

    @Override
    public int getTitlesResId() {
        return R.array.MarginContractExtensionMenu;
    }

    @Override
    public String getRightTitle() {
        return getResources().getString(R.string.MarginMenuMain_HYZQ);
    }

    @Override
    public void setFragments(ArrayList<Fragment> pages) {
        Resources res = getResources();
        for (String title : getTitles()) {
            if (title.equals(res.getString(R.string.MarginContractExtensionMenu_Extension))) {
                pages.add(new ContractExtensionFragment());
            } else if (title.equals(res.getString(R.string.MarginContractExtensionMenu_Query))) {
                Fragment fragment = new MarginContractScreen();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12958);
                fragment.setArguments(bundle);
                pages.add(fragment);
            }
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        super.createTitleObj(context, titleConfig);
        // The first tab gets a rules-style header. Other tabs get a plain header, or a switchable
        // one whose right icon shows the current list mode.
        if (getCurrentIndex() == 0) {
            titleConfig.style = 16424;
            titleConfig.title = "扣款规则";
        } else if (!AppConfig.isSupportListSwitch()) {
            titleConfig.style = 40;
        } else {
            titleConfig.style = 2088;
            this.listMode = com.android.dazhihui.AppConfig.getInstance().getListMode();
            if (this.listMode == ViewMode.ORIGINAL) {
                titleConfig.rightImage = getResources().getDrawable(R.drawable.card);
            } else if (this.listMode == ViewMode.NEW) {
                titleConfig.rightImage = getResources().getDrawable(R.drawable.list);
            }
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        super.OnChildClick(v);
        Integer s = (Integer) v.getTag();
        // Tag 3 reopens the rules dialog. Tag 2 toggles the list mode.
        if (s.intValue() == 3) {
            initTabs();
        } else if (s.intValue() == 2) {
            // Toggle between the card and list layouts
            com.android.dazhihui.AppConfig.getInstance().setListMode(1 - this.listMode.getValue());
            this.listMode = com.android.dazhihui.AppConfig.getInstance().getListMode();
            if (this.listMode == ViewMode.ORIGINAL) {
                getHeader().setMoreImage(getResources().getDrawable(R.drawable.card));
            } else if (this.listMode == ViewMode.NEW) {
                getHeader().setMoreImage(getResources().getDrawable(R.drawable.list));
            }
            // Only the query page reacts to the mode change, so the extension page is left
            // untouched.
            if (getCurrentFragment() instanceof MarginContractScreen) {
                ((MarginContractScreen) getCurrentFragment()).onScreenSelected(this.listMode);
            }
        }
        return false;
    }

    @Override
    public void onPageChanged() {
        super.onPageChanged();
    }
}
