/*
 * Browser screen for trade pages that takes its address from the "B_URL" extra. init copies that
 * address to "nexturl" when that extra is absent, then lets BrowserActivity initialise. open and
 * openUrl start the screen with a URL.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.screen.BrowserActivity;

/**
 * 交易里的网页（协议、公告、产品说明）：与 BrowserActivity 同一页面，地址在 extras 的 "B_URL"。
 */
public class TradeBrowser extends BrowserActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("B_URL");
        // An existing "nexturl" is kept; the copy happens before super.init so the extra is
        // already present when the base init runs.
        if (url != null && getIntent().getStringExtra("nexturl") == null) {
            getIntent().putExtra("nexturl", url);
        }
        super.init(savedInstanceState);
    }

    public static void open(Activity activity, String url) {
        // A null activity or URL starts nothing and reports nothing.
        if (activity == null || url == null) {
            return;
        }
        Intent intent = new Intent(activity, TradeBrowser.class);
        intent.putExtra("B_URL", url);
        activity.startActivity(intent);
    }

    public static void openUrl(Activity activity, String url) {
        open(activity, url);
    }
}
