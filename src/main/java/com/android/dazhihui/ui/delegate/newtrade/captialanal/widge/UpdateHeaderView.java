package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header above the capital analysis that tells how current its data is. A tap asks the
 * listener to load again; three seconds after a new time is shown the listener slides it away.
 */
public class UpdateHeaderView extends LinearLayout {
    private static final long SHOW_TIME = 3000;

    public interface RefreshListener {
        void onRefresh();

        void playHeaderAnimation();
    }

    private final TextView timeView;
    private RefreshListener listener;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.playHeaderAnimation();
            }
        }
    };

    public UpdateHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        timeView = new TextView(context);
        timeView.setTextColor(0xFF333333);
        addView(timeView);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    /** Before the first answer: shown, with no time yet. */
    public void init() {
        removeCallbacks(hide);
        timeView.setText("");
        setVisibility(View.VISIBLE);
    }

    public void setUpdateTime(String text) {
        timeView.setText(text != null ? text : "");
        removeCallbacks(hide);
        postDelayed(hide, SHOW_TIME);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }
}
