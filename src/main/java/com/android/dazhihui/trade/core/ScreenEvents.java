package com.android.dazhihui.trade.core;

/** Callbacks a trade screen offers to the views and prompts it shows. */
public class ScreenEvents {

    /** Loads the screen's data again (after a failed load). */
    public interface ReloadListener {
        void onReload();
    }
}
