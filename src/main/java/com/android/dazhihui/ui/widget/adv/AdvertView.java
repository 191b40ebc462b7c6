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

    public AdvertView(Context context) {
        this(context, null);
    }

    public AdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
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
