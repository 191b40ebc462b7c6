/*
 * Moves a web page's fullscreen video into videoLayout and back. onShowCustomView stores the video
 * view and its callback, hides nonVideoLayout and reports true to the listener. onHideCustomView
 * reverses each step, tells the WebView through the stored callback and reports false. A non-null
 * customView marks the fullscreen state shared by the two methods.
 */
package com.android.dazhihui.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 让网页里的视频能全屏播放的 WebChromeClient：网页要求全屏（onShowCustomView）时，把视频的 View
 * 放进 videoLayout 并藏起 nonVideoLayout，退出全屏时复原；两种情况都告诉 FullscreenListener。
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private View customView;
    private CustomViewCallback customViewCallback;
    private FullscreenListener fullscreenListener;

    /** webView 是播放视频的网页，这里不用，和调用处保持同一个签名。 */
    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, WebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // With no container the request is declined at once, so the WebView does not stay in a
        // fullscreen state.
        if (videoLayout == null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        if (nonVideoLayout != null) {
            // INVISIBLE keeps the page's layout space, so nothing reflows while the video covers
            // it.
            nonVideoLayout.setVisibility(View.INVISIBLE);
        }
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Nothing is shown, so repeated or stray hide calls return here; customView is only set
        // when videoLayout exists.
        if (customView == null) {
            return;
        }
        videoLayout.removeView(customView);
        videoLayout.setVisibility(View.INVISIBLE);
        if (nonVideoLayout != null) {
            nonVideoLayout.setVisibility(View.VISIBLE);
        }
        if (customViewCallback != null) {
            // Lets the WebView know the custom view is gone so it leaves its fullscreen mode.
            customViewCallback.onCustomViewHidden();
        }
        // Cleared last, so a second hide call takes the early return above.
        customView = null;
        customViewCallback = null;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }
}
