/*
 * Holds two web views from one layout and shows only one of them for a given URL, chosen by the
 * app's look face. loadUrlForTheme loads into the view that matches the theme and hides the other
 * one. Callers can reach either view through the getters, for example to configure them.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;

//留线动画windowview
public class ShortThreadWebview extends RelativeLayout {

    private MyWebView mShow_wv;
    private MyWebView mShow_wv2;

    public ShortThreadWebview(Context context) {
        super(context);
        init(context);
    }

    public ShortThreadWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShortThreadWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.short_thread_web_view, this, true);
        findViews();

    }

    private void findViews() {
        mShow_wv = findViewById(R.id.show_wv);
        mShow_wv2 = findViewById(R.id.show_wv2);
        // Only the first view gets this listener. On a load error it loads blank text/html content
        // in place of the failed page.
        mShow_wv.setWebViewLoadListener(new MyWebView.WebViewLoadListener() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            }
        });
    }

    public MyWebView getShow_wv() {
        return mShow_wv;
    }

    public MyWebView getShow_wv2() {
        return mShow_wv2;
    }


    public void loadUrlForTheme(String url) {
        // BLACK uses the first view and WHITE uses the second; the other view is hidden, so only
        // one is visible. Any other look face leaves both views unchanged. Each branch turns off
        // the theme-style flag, calls loadUrl and then calls reload on the same view.
        switch (AppConfig.getInstance().getLookFace()) {
            case BLACK:
                mShow_wv.setVisibility(VISIBLE);
                mShow_wv2.setVisibility(GONE);
                mShow_wv.setAddThemeStyleVs(false);
                mShow_wv.loadUrl(url);
                mShow_wv.reload();
                break;
            case WHITE:
                mShow_wv.setVisibility(GONE);
                mShow_wv2.setVisibility(VISIBLE);
                mShow_wv2.setAddThemeStyleVs(false);
                mShow_wv2.loadUrl(url);
                mShow_wv2.reload();
                break;
        }
    }
}
