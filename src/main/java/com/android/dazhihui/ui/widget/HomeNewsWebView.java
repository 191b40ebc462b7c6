/*
 * Home-screen news block that shows a page in a MyWebView and rewrites its URL to match the app's
 * light or dark look. setWebUrl must be called first; refreshTheme then either rewrites the URL
 * for a changed theme and loads it through reload, or loads the stored URL as it stands.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

public class HomeNewsWebView extends RelativeLayout {
    private Context context;
    private LookFace currentTheme;
    private View rootView;
    private String webUrl;
    private MyWebView webView;

    public HomeNewsWebView(Context context) {
        super(context);
        initView(context);
    }

    public HomeNewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.rootView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.homenews_webview, null);
        this.webView = (MyWebView) this.rootView.findViewById(R.id.homeNews_webview);
        // The constructing context must be an Activity, or this cast fails.
        this.webView.setActivity((Activity) this.context);
        this.webView.setBackgroundColor(0);
        this.webView.setLayerType(0, null);
        WebSettings settings = this.webView.getSettings();
        // A wide viewport with overview mode lets the page zoom out to fit the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        addView(this.rootView);
    }

    private void applyThemeToUrl() {
        if (this.currentTheme == LookFace.BLACK) {
            // Under flag 8650 the opposite theme parameter is removed and the matching one
            // appended: for BLACK, "a?x=1&themeStyleVs=1" becomes "a?x=1&themeStyleVs=0". Other
            // flags leave the rewrite to MyWebView.appendThemeStyle.
            if (com.android.dazhihui.util.AppConfig.getFlag() == 8650) {
                this.webUrl = this.webUrl.replace("&themeStyleVs=1", "");
                this.webUrl += "&themeStyleVs=0";
            } else {
                this.webUrl = MyWebView.appendThemeStyle(this.webUrl, this.currentTheme, true);
            }
        } else if (com.android.dazhihui.util.AppConfig.getFlag() == 8650) {
            this.webUrl = this.webUrl.replace("&themeStyleVs=0", "");
            this.webUrl += "&themeStyleVs=1";
        } else {
            this.webUrl = MyWebView.appendThemeStyle(this.webUrl, this.currentTheme, true);
        }
        // The rewritten URL replaces webUrl, so later plain loadUrl calls keep the theme
        // parameter.
        loadUrl();
    }

    public void loadUrl() {
        this.webView.loadUrl(this.webUrl);
    }

    public void reload() {
        applyThemeToUrl();
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void refreshTheme() {
        if (this.currentTheme != AppConfig.getInstance().getLookFace()) {
            this.currentTheme = AppConfig.getInstance().getLookFace();
            reload();
        } else {
            loadUrl();
        }
    }
}
