/*
 * Browser page whose header callbacks are left empty and which reloads its content each time
 * automatic requests resume.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;

import com.android.dazhihui.ui.widget.DzhHeader;

public class MarketBrowserFragment extends BrowserFragment implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Stores args as fragment arguments for the browser base to read.
     */
    public static BrowserFragment newInstance(Bundle args) {
        BrowserFragment frag = new MarketBrowserFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig dzhHeader) {

    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {

    }

    @Override
    public void resumeAutoRequest() {
        // Resuming also forces a refresh, so a page shown again reloads instead of keeping stale
        // content.
        super.resumeAutoRequest();
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }
}
