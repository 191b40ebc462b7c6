/*
 * Tip overlay for the pull-down hint that appears at most once, using a preference flag read in
 * shouldShow and set in onShown.
 */
package com.android.dazhihui.ui.widget.tipsview;

import android.app.Activity;
import android.content.Context;

import com.android.dazhihui.util.AppPreferences;

/**
 * 交易页的“下拉可查看行情”提示，只提示一次。
 */
public class ShowPullDownTipsView extends BaseTipsView {
    private static final String KEY_SHOWN = "SHOW_PULL_DOWN_TIPS_SHOWN";

    public ShowPullDownTipsView(Context context) {
        super(context);
    }

    @Override
    protected String getTipText() {
        return "下拉可查看行情走势";
    }

    @Override
    protected boolean shouldShow(Activity activity) {
        return !AppPreferences.getInstance(activity).getBoolean(KEY_SHOWN, false);
    }

    @Override
    protected void onShown(Activity activity) {
        // Set as soon as the view is added, so a later show is refused even if the user never
        // tapped the confirm button.
        AppPreferences.getInstance(activity).setBoolean(KEY_SHOWN, true);
    }
}
