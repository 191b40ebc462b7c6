/*
 * Hosts a BaseWebFragment, built from the launching intent's extras, inside a FrameLayout created
 * in code, with the fragment's own title bar hidden. The Back key steps back through the web
 * view's history before the activity's default handling runs. File-chooser results for request
 * code 2456 go to the web view's pending upload callback. The "isToMain" extra, true by default,
 * decides whether the base onFinish runs.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseWebFragment;
import com.android.dazhihui.ui.widget.MyWebView;
import com.android.dazhihui.util.Functions;

public class NewStockBrowerActivity extends BaseActivity {
    FrameLayout container;
    private BaseWebFragment browserFragment;
    Boolean isToMain;

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.container = new FrameLayout(this);
        // The container's hash code serves as its view id, giving the fragment transaction a
        // container id without a layout resource.
        int id = this.container.hashCode();
        this.container.setId(id);
        setContentView(this.container);
        Bundle bundle = getIntent().getExtras();
        this.isToMain = Boolean.valueOf(bundle.getBoolean("isToMain", true));
        this.browserFragment = BaseWebFragment.newInstance(bundle);
        this.browserFragment.setTitleVisible(false);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(id, this.browserFragment, "browserFragment");
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.browserFragment != null && this.browserFragment.getWebView() != null) {
            WebView mWebView = this.browserFragment.getWebView();
            // Key code 4 is KEYCODE_BACK. It is consumed only when the page has history to go back
            // to; otherwise the base class handles it.
            if (keyCode == 4 && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.container.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Without a fragment or web view, every result goes to the base class.
        if (this.browserFragment == null || this.browserFragment.getWebView() == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        MyWebView mWebView = this.browserFragment.getWebView();
        switch (requestCode) {
            // result of the web view's file chooser
            case 2456:
                if (mWebView != null && mWebView.uploadMessage != null) {
                    // Result code -1 is RESULT_OK, so a cancelled or failed pick gives null.
                    Uri result = (intent == null || resultCode != -1) ? null : intent.getData();
                    // A camera capture returns no data, so the URI saved before the capture is
                    // used instead.
                    if (result == null && resultCode == -1 && mWebView.captureUri != null) {
                        result = mWebView.captureUri;
                    }
                    Functions.log("GUH", "MyWebVeiw FILECHOOSER_RESULTCODE result=" + result);
                    // The callback is called even with null, so a cancel still completes the
                    // page's pending chooser. Both fields are then cleared so the next pick starts
                    // fresh.
                    mWebView.uploadMessage.onReceiveValue(result);
                    mWebView.uploadMessage = null;
                    mWebView.captureUri = null;
                    return;
                }
                // With no upload pending, the result is dropped and not passed to the base class.
                return;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                return;
        }
    }

    @Override
    protected void onFinish() {
        // When "isToMain" is false, the base onFinish step is skipped.
        if (this.isToMain.booleanValue()) {
            super.onFinish();
        }
    }
}
