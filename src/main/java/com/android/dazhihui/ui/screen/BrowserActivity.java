/*
 * Opens a URL in a full-screen WebView with JavaScript and DOM storage enabled, all set up in
 * init, which BaseActivity calls from onCreate. The url and the title each come from the first
 * non-empty of two extras. When no title was given, the page's own title fills the header once it
 * arrives. The header's back button always closes the screen.
 */
package com.android.dazhihui.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 应用内网页：extras 的 nexturl 为地址，names（或 title）为标题，ISSHOWTITLE 为 false 时不显示标题栏。
 * 网页里的链接在本页打开；返回键先在网页里后退。
 */
public class BrowserActivity extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;
    private WebView webView;
    private String url = "";
    private String title = "";

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.browser_activity);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = firstNonEmpty(extras.getString("nexturl"), extras.getString("HTML5_ACCOUNT_URL"));
            title = firstNonEmpty(extras.getString("names"), extras.getString("title"));
        }
        header = (DzhHeader) findViewById(R.id.browser_header);
        header.setup(this, this);
        // Defaults to true, so the header is hidden only when ISSHOWTITLE is present and false.
        if (extras != null && !extras.getBoolean("ISSHOWTITLE", true)) {
            header.setVisibility(View.GONE);
        }
        webView = (WebView) findViewById(R.id.browser_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                // Loading the new URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(newUrl);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A title given in the extras is never replaced by the page's title.
                if (TextUtils.isEmpty(title) && pageTitle != null) {
                    header.setTitle(pageTitle);
                }
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private static String firstNonEmpty(String a, String b) {
        // a wins when it has text; otherwise b, with null turned into "", so firstNonEmpty("",
        // null) gives "".
        return !TextUtils.isEmpty(a) ? a : (b == null ? "" : b);
    }

    public String getUrl() {
        return url;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        if (v.getTag() instanceof Integer && (Integer) v.getTag() == DzhHeader.TAG_BACK) {
            // Unlike the back key, this ignores web history and closes at once.
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // The first call comes from BaseActivity.onPostCreate, after init has set header.
        if (header != null) {
            header.changeLookFace(lookFace);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the base class stops requests and closes dialogs.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
