/*
 * Full-screen tip overlay built in code: a dimmed backdrop with a centred column holding the tip
 * text and a confirm button. show attaches it to the activity's decor view once shouldShow agrees,
 * then calls onShown; dismiss detaches it. The button only notifies the OnSureListener, so
 * dismissing after a tap is up to that listener.
 */
package com.android.dazhihui.ui.widget.tipsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 盖在界面上的操作提示：半透明底、一句提示和“知道了”按钮；点按钮回调 OnSureListener。
 */
public abstract class BaseTipsView extends FrameLayout {

    public interface OnSureListener {
        void onSure(BaseTipsView view);
    }

    private OnSureListener onSureListener;

    public BaseTipsView(Context context) {
        super(context);
        // Alpha 0xB3 is about 70% opaque black; being clickable, the overlay consumes taps so
        // views beneath it don't receive them.
        setBackgroundColor(0xB3000000);
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView text = new TextView(context);
        // getTipText runs here inside the superclass constructor, so a subclass's version must not
        // rely on its own fields, which are not yet assigned.
        text.setText(getTipText());
        text.setTextColor(Color.WHITE);
        // The single-argument setTextSize takes sp.
        text.setTextSize(16);
        text.setGravity(Gravity.CENTER);
        Button sure = new Button(context);
        sure.setText("知道了");
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSureListener != null) {
                    onSureListener.onSure(BaseTipsView.this);
                }
            }
        });
        box.addView(text);
        box.addView(sure);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** 提示文字 */
    protected abstract String getTipText();

    /** 是否还要显示（比如只提示一次） */
    protected boolean shouldShow(Activity activity) {
        return true;
    }

    /** 显示后调用 */
    protected void onShown(Activity activity) {
    }

    public void setOnSureListener(OnSureListener listener) {
        this.onSureListener = listener;
    }

    public void show(Activity activity) {
        // An already attached view returns early, so repeat calls never add it twice; shouldShow
        // is asked only for an unattached view with an activity.
        if (activity == null || getParent() != null || !shouldShow(activity)) {
            return;
        }
        // The decor view is the window's top-level view, so MATCH_PARENT here covers the whole
        // window.
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        onShown(activity);
    }

    public void dismiss(Activity activity) {
        // Removes the view from whichever parent holds it; nothing happens when it is not
        // attached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
