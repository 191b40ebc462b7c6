/*
 * A TextView that shows a four-character code picked from CHARS. It makes a new code when
 * constructed and on each tap, and calls the listener after each change. getRandomCode returns the
 * same text that is displayed.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Random;

/**
 * 图形验证码：显示四位随机字母数字，点击换一组；换码时通知监听者。
 */
public class RandomCodeView extends TextView {
    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    private final Random random = new Random();
    private String randomCode = "";
    private OnCodeChangedListener listener;

    public interface OnCodeChangedListener {
        void onCodeChanged();
    }

    public RandomCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCode();
            }
        });
        // The first code is made before any listener can be set, so this change is never reported.
        refreshCode();
    }

    public String getRandomCode() {
        return randomCode;
    }

    public void refreshCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        randomCode = code.toString();
        setText(randomCode);
        if (listener != null) {
            listener.onCodeChanged();
        }
    }

    public void setRandomCodeChanged(OnCodeChangedListener listener) {
        this.listener = listener;
    }
}
