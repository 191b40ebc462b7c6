/*
 * Frame layout for an advert slot that starts hidden and holds a close button at its right edge.
 * Closing and reload both hide the view and report state 2 to the AdvertStateListener. The setters
 * for code, colours and style only store values, and the AdvertHost lifecycle hooks have empty
 * bodies.
 */
package com.android.dazhihui.ui.widget.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * 广告位。广告服务不在本机重建，没有广告可显示，所以广告位保持隐藏；suspended 为 true 时
 * 恢复后不主动刷新。
 */
public class AdvertView extends FrameLayout implements AdvertHost {
    /** 广告有（1）无（2）的变化。 */
    public interface AdvertStateListener {
        void onAdvertState(int state);
    }

    /** 文字广告的样式由宿主定。 */
    public interface CustomStyleListener {
        void applyStyle(TextView textView, LookFace theme);
    }

    public boolean suspended;
    /** 宿主允许显示广告。 */
    public boolean advertVisible;
    private int advCode;
    /**
     * Three colour resource slots, filled in order by setColors.
     */
    private int[] colorRes = new int[3];
    private ImageButton closeButton;
    private AdvertStateListener stateListener;
    private CustomStyleListener textStyle;

    public AdvertView(Context context) {
        this(context, null);
    }

    public AdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from the start; nothing shown here makes it visible again.
        setVisibility(GONE);
        closeButton = new ImageButton(context);
        // Right edge, vertically centred, sized to its own content.
        addView(closeButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Closing only hides the view and reports state 2; stored code and colours are
                // kept.
                setVisibility(GONE);
                if (stateListener != null) {
                    stateListener.onAdvertState(2);
                }
            }
        });
    }

    /** 关闭按钮（右侧）。 */
    public ImageButton getAdvCloseButton() {
        return closeButton;
    }

    public void setOnAdvertStateChangeListener(AdvertStateListener listener) {
        stateListener = listener;
    }

    public void setCustomTextAdStyle(CustomStyleListener listener) {
        textStyle = listener;
    }

    /** 重取广告：本机没有广告数据，告诉宿主没有广告（2）。 */
    public void reload() {
        setVisibility(GONE);
        if (stateListener != null) {
            stateListener.onAdvertState(2);
        }
    }

    /** 广告位编号（服务端按它下发该位置的广告）。 */
    public void setAdvCode(int advCode) {
        this.advCode = advCode;
    }

    /** 广告位所用的三个颜色（资源 id，0 为不用）。 */
    public void setColors(int color1, int color2, int color3) {
        colorRes[0] = color1;
        colorRes[1] = color2;
        colorRes[2] = color3;
    }

    /**
     * These AdvertHost hooks have empty bodies, so calling them in any order has no effect on the
     * view.
     */
    @Override
    public void attach() {
    }

    @Override
    public void detach() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onAdvertShown(AdvertVo.AdvertData content) {
    }

    @Override
    public void onAdvertChanged(AdvertVo.AdvertData content) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {
    }
}
