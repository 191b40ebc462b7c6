/*
 * Builds a full-width popup from the self_popwindow layout. The popup holds a title text, a close
 * control that dismisses it, and a frame into which callers put their own view. Callers set the
 * title and content, then call showAt, which anchors the window to the bottom of the given view's
 * window. The popup takes focus and closes on outside touches.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * 从底部弹出的详情窗：标题、关闭键和调用方给的内容。
 */
public class SelfPopwindow extends PopupWindow {
    private final TextView titleView;
    private final FrameLayout contentLayout;

    public SelfPopwindow(Context context) {
        super(context);
        // Inflated with a null parent, so the root's size comes from the width and height set on
        // the popup below, not from a container.
        View root = LayoutInflater.from(context).inflate(R.layout.self_popwindow, null);
        titleView = (TextView) root.findViewById(R.id.pop_title);
        contentLayout = (FrameLayout) root.findViewById(R.id.pop_content);
        root.findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable lets outside touches and the back key dismiss the popup, and a
        // fully transparent one keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleTextSize(float sp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /** 窗里显示的内容（换掉原来的）。 */
    public void setContent(View content) {
        contentLayout.removeAllViews();
        if (content != null) {
            // A view can have only one parent, so the content is first detached from any previous
            // container; otherwise addView throws IllegalStateException.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            contentLayout.addView(content);
        }
    }

    /** 在 parent 所在窗口的底部弹出。 */
    public void showAt(View parent) {
        // Without a window token the parent is not attached yet and showAtLocation cannot show the
        // popup, so the call is dropped.
        if (parent == null || parent.getWindowToken() == null) {
            return;
        }
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
