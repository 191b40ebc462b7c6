/*
 * Base trade screen whose header shows either a single title or a row of tabs built from titles,
 * with a right-hand button that flips the list display mode. initViews reads the intent and lets
 * the subclass fill its content and titles through initContentViews, then builds the tabs.
 * setupHeader then wires the tab listener, selects the first tab and applies the current mode. Tab
 * changes feed refreshData, and the mode button feeds the inherited fragment.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Collections;

public abstract class TradeBaseNewFragmentActivity extends TradeBaseFragmentActivity implements
        DzhHeader.CheckedChangeListener {
    protected Resources resources;
    protected String[] titles;
    protected int selectedIndex;

    private void updateViewModeIcon() {
        if (viewMode == ViewMode.ORIGINAL) {
            header.setRightImage(getResources().getDrawable(R.drawable.card));
        } else {
            header.setRightImage(getResources().getDrawable(R.drawable.list));
        }
    }

    /**
     * Only a TableListScreen fragment is told about the new mode, but the header icon is updated
     * in every case.
     */
    private void refreshViewMode() {
        if (fragment instanceof TableListScreen) {
            TableListScreen tableListScreen = (TableListScreen) this.fragment;
            tableListScreen.onScreenSelected(viewMode);
        }
        updateViewModeIcon();
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            markName = bundle.getString("name_Mark", "");
        }
        // This runs before initContentViews, so subclasses already see markName, resources and a
        // selectedIndex of 0.
        resources = getResources();
        selectedIndex = 0;
    }

    @Override
    protected void initViews() {
        readIntentExtras();
        // Must come before the tab check below, because subclasses set titles here; with titles
        // still null or empty no tabs are created.
        initContentViews();
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        if (titles != null && titles.length > 0) {
            ArrayList<String> options = new ArrayList<String>(titles.length);
            Collections.addAll(options, titles);
            header.createWithTabs(TradeBaseNewFragmentActivity.this, this, options);
        }
    }

    @Override
    protected void setupHeader() {
        header.setOnCheckedChangeListener(this);
        header.checkTab(0, -1);
        refreshViewMode();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        super.createTitleObj(context, title);
        // 标题栏样式标志位
        if (AppConfig.isSupportListSwitch()) {
            // The style depends on list-switch support and on whether there is more than one
            // title; for example three titles with switching supported give 8392, while a null or
            // one-element array gives 8232.
            if (titles != null && titles.length > 1) {
                title.style = 8392;
            } else {
                title.style = 8232;
            }
        } else {
            if (titles != null && titles.length > 1) {
                title.style = 200;
            } else {
                title.style = 40;
            }
        }
        // Exactly one title is shown as the title text; zero, several or null titles fall back to
        // markName from the intent.
        if (titles != null && titles.length == 1) {
            title.title = titles[0];
        } else {
            title.title = markName;
        }
        if (viewMode == ViewMode.ORIGINAL) {
            title.rightImage = getResources().getDrawable(R.drawable.card);
        } else {
            title.rightImage = getResources().getDrawable(R.drawable.list);
        }

        title.listener = this;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Each clicked child must carry an Integer tag, since a null tag cannot be unboxed.
        int tag = (Integer) v.getTag();
        if (tag == 0) {
            finish();
        } else if (tag == 3) {
            // Flips the stored mode value: 0 gives 1 and 1 gives 0.
            int newMode = 1 - viewMode.getValue();
            com.android.dazhihui.AppConfig.getInstance().setViewMode(newMode);
            // Reads the mode back from com.android.dazhihui.AppConfig so this screen shows exactly what was
            // stored.
            this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
            refreshViewMode();
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, int segment, boolean b) {
        this.selectedIndex = segment;
        refreshData(-1);
    }

    /**
     * 初始化界面显示数据
     */
    protected abstract void initContentViews();
}
