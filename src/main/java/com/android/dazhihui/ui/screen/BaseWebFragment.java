/*
 * Shows one web page under an optional header. onCreateView reads the url and title from
 * arguments, sets up the header and starts loading. The header's back button goes back in the web
 * history and finishes the host activity only when there is no history left. titleVisible and
 * titleBgColorRes may be set before the view exists: visibility is applied in onCreateView and the
 * background in createTitleObj. The web view is destroyed with the fragment's view, after which
 * getWebView returns null.
 */
package com.android.dazhihui.ui.screen;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebView;

/**
 * 网页页签：arguments 的 nexturl 为地址，names 为标题栏文字；setTitleVisible(false) 时不显示标题栏。
 */
public class BaseWebFragment extends ScreenFragment implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;
    private MyWebView webView;
    /**
     * Empty rather than null so TextUtils.isEmpty and the header title work when no arguments are
     * given.
     */
    private String url = "";
    private String title = "";
    private boolean titleVisible = true;
    private int titleBgColorRes;

    public static BaseWebFragment newInstance(Bundle data) {
        BaseWebFragment fragment = new BaseWebFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_web_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys fall back to empty strings, and an empty url loads nothing.
            url = args.getString("nexturl", "");
            title = args.getString("names", "");
        }
        header = (DzhHeader) view.findViewById(R.id.web_header);
        header.setup(getActivity(), this);
        header.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        webView = (MyWebView) view.findViewById(R.id.web_view);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return view;
    }

    /** 是否显示标题栏；在页面建立前后调用都有效 */
    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
        if (header != null) {
            header.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 标题栏的字色与底色（颜色资源）；DzhHeader 的标题字在各风格下都是白色，故只需换底色时传 white_color。
     * 在页面建立前调用。
     */
    public void setTitleColors(int titleColorRes, int backgroundColorRes) {
        titleBgColorRes = backgroundColorRes;
    }

    public MyWebView getWebView() {
        return webView;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = title;
        config.listener = this;
        // Zero means no background was chosen, so the header keeps its default.
        if (titleBgColorRes != 0) {
            config.background = new ColorDrawable(context.getResources().getColor(titleBgColorRes));
        }
    }

    @Override
    public void getTitle(DzhHeader header) {
        // The header passed to this callback replaces the field, so later visibility and look
        // changes go to it.
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only the back button is handled; returning false leaves other clicks to the header.
        if (v.getTag() instanceof Integer && (Integer) v.getTag() == DzhHeader.TAG_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // The look can change before the view is built, while header is still null.
        if (header != null) {
            header.changeLookFace(lookFace);
        }
    }

    @Override
    public void onDestroyView() {
        // Destroyed before super and set to null so refresh and back handling skip a released
        // view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
