/*
 * Declares calls to attach a WebView and pass event and status integers; each body throws a
 * NullPointerException.
 */
package com.android.dazhihui.web;

import android.app.Activity;
import android.webkit.WebView;

public class JsBridge {
  public void attachWebView(Activity activity, String value, WebView webView) {
    throw null;
  }
  
  public void notifyEvent(int event) {
    throw null;
  }
  
  public void notifyEventPair(int event, int arg) {
    throw null;
  }
  
  public void notifyStatus(int status) {
    throw null;
  }
}
