/*
 * Builds a centred vertical pair of spinner and text, hidden until showLoading or showError, and
 * dismiss hides it again. Each show call resets the spinner, text and click handling, so the
 * latest call decides the whole state.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面加载提示：加载中显示转圈和“正在加载”，失败时显示提示文字，点击可重新加载。
 */
public class PageLoadTip extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView tipText;

    public PageLoadTip(Context context) {
        this(context, null);
    }

    public PageLoadTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        tipText = new TextView(context);
        tipText.setGravity(Gravity.CENTER);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tipText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts GONE, so it takes no space until a show call.
        setVisibility(GONE);
    }

    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        tipText.setText("正在加载");
        // Clears any retry listener left by an earlier error, so a tap during loading does
        // nothing.
        setOnClickListener(null);
        setClickable(false);
        setVisibility(VISIBLE);
    }

    /** 显示失败提示；listener 不为空时点击提示重新加载 */
    public void showError(String tip, View.OnClickListener listener) {
        progressBar.setVisibility(GONE);
        tipText.setText(tip);
        setOnClickListener(listener);
        // setOnClickListener makes the view clickable, so clickability is set afterwards to match
        // whether a listener exists.
        setClickable(listener != null);
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
