package com.android.dazhihui.ui.widget.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.dazhihui.ui.model.stock.AdvertVo;

/**
 * 广告位。广告服务不在本机重建，没有广告可显示，所以广告位保持隐藏；suspended 为 true 时
 * 恢复后不主动刷新。
 */
public class AdvertView extends FrameLayout implements AdvertHost {
    public boolean suspended;
    private int advCode;
    private int[] colorRes = new int[3];

    public AdvertView(Context context) {
        this(context, null);
    }

    public AdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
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
