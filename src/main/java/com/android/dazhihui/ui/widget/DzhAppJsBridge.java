/*
 * Holds a WebView and a title view given by callers. It also builds, on demand, a JSON text of the
 * current user's login state and details from the UserManager singleton.
 */
package com.android.dazhihui.ui.widget;

import android.view.View;
import android.webkit.WebView;

import com.android.dazhihui.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyWebView 以 "DzhAppJs" 之名交给网页的对象；网页加载完后由 MyWebView 调 setUser(...)，
 * 把当前登录用户的信息（getUseruserInfoJson）交给网页。
 */
public class DzhAppJsBridge {
    private WebView webView;
    private View titleView;

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /** 页面所在界面的标题栏，网页改标题时用。 */
    public void setTitle(View titleView) {
        this.titleView = titleView;
    }

    /** 当前用户：是否已登录、用户名、手机号、令牌。 */
    public static String getUseruserInfoJson() {
        // The singleton is read on each call, so the JSON reflects the login state at that moment.
        UserManager user = UserManager.getInstance();
        JSONObject json = new JSONObject();
        try {
            json.put("isLogin", user.isLogin());
            // Nulls become "" because JSONObject.put with a null value removes the key; this way
            // all four keys are always present.
            json.put("userName", user.getUserName() == null ? "" : user.getUserName());
            json.put("phone", user.getPhoneNumber() == null ? "" : user.getPhoneNumber());
            json.put("token", user.getToken() == null ? "" : user.getToken());
        } catch (JSONException e) {
            // put 只在键为 null 或值为非有限数时抛出，这里不会发生
        }
        // E.g. a logged-out user with no details gives
        // {"isLogin":false,"userName":"","phone":"","token":""}.
        return json.toString();
    }
}
