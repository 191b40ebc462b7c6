/*
 * Shows a switch for a per-user boolean preference stored under the key keyboard_ten_speed_name
 * and the current user name, with an image and one of two description texts reflecting its state.
 * Construction inflates the layout, binds its child views, then reads the preference and applies
 * the theme, in that order because both later steps use the bound views. A tap on the switch flips
 * the stored value and updates the views. When a holder chain is set, the tap also starts or stops
 * the ten-speed request on holder.getHolder().getHolder(). refresh re-reads the preference to pick
 * up changes made elsewhere.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.SharedPrefsHelper;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.ui.screen.LookFace;

public class TenSpeedControlView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private TextView titleView;
    private TextView closeDesView;
    private ImageView switchImage;
    /**
     * Optional; without it a tap still flips the preference and the views but sends no request.
     */
    private MinChartContainer holder;
    private TextView openDesView;
    private View headView;

    public void setHolder(MinChartContainer holder) {
        this.holder = holder;
    }

    public TenSpeedControlView(Context context) {
        this(context, null);
    }

    public TenSpeedControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TenSpeedControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The inflated layout fills the width and wraps its height inside this RelativeLayout.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ten_speed_control_view, null);
        this.addView(view, layoutParams);
        bindViews();
        updateSwitch();

        applyTheme(AppConfig.getInstance().getLookFace());
    }

    /**
     * True shows the open image and open description, false shows the closed image and closed
     * description; a missing value reads as false.
     */
    private void updateSwitch() {
        SharedPrefsHelper sharedPrefs = SharedPrefsHelper.getInstance();
        boolean state = sharedPrefs.getBoolean("keyboard_ten_speed_name", UserManager.getInstance().getUserName(), false);
        if (state) {
            switchImage.setImageResource(R.drawable.ten_speed_open);
            openDesView.setVisibility(View.VISIBLE);
            closeDesView.setVisibility(View.GONE);
        } else {
            switchImage.setImageResource(R.drawable.ten_speed_close);
            openDesView.setVisibility(View.GONE);
            closeDesView.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        headView = findViewById(R.id.head);
        titleView = (TextView) findViewById(R.id.title_tv);
        closeDesView = (TextView) findViewById(R.id.close_des);
        openDesView = (TextView) findViewById(R.id.open_des);
        switchImage = (ImageView) findViewById(R.id.switch_iv);
        switchImage.setOnClickListener(this);
    }

    public void refresh() {
        updateSwitch();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_iv:
                // The state is read before writing, so the views, the stored value and the request
                // all follow its inverse; for example, a stored false becomes true and starts the
                // request.
                boolean state = SharedPrefsHelper.getInstance().getBoolean("keyboard_ten_speed_name", UserManager.getInstance().getUserName(), false);
                if (state) {
                    switchImage.setImageResource(R.drawable.ten_speed_close);
                    openDesView.setVisibility(View.GONE);
                    closeDesView.setVisibility(View.VISIBLE);
                } else {
                    switchImage.setImageResource(R.drawable.ten_speed_open);
                    openDesView.setVisibility(View.VISIBLE);
                    closeDesView.setVisibility(View.GONE);
                }
                SharedPrefsHelper.getInstance().putBoolean("keyboard_ten_speed_name", UserManager.getInstance().getUserName(), !state);
                // Each link in the holder chain is checked, so a detached holder skips the request
                // without failing.
                if (holder != null && holder.getHolder() != null
                        && holder.getHolder().getHolder() != null) {
                    if (!state) {
                        holder.getHolder().getHolder().startTenSpeedRequest();// 开启十档发送请求
                    } else {
                        holder.getHolder().getHolder().stopTenSpeedRequest();
                    }
                }
        }
    }

    /**
     * Sets the header background and description colors for the theme, then schedules a redraw.
     */
    public void applyTheme(LookFace style) {
        if (style == LookFace.WHITE) {
            headView.setBackgroundColor(0xfff8f8f8);
            closeDesView.setTextColor(0xff999999);
            openDesView.setTextColor(0xff222222);
        } else {
            headView.setBackgroundColor(0xff1e2024);
            titleView.setTextColor(0xffef3939);
            closeDesView.setTextColor(0xff656b6e);
            openDesView.setTextColor(0xffedf2f6);
        }
        postInvalidate();
    }
}
