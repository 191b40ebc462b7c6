package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

import com.android.dazhihui.ui.screen.ScreenFragment;

/**
 * 行情列表页的基类：fragmentType 标明是哪一类行情页；嵌在另一个行情页里时 embedded 为 true，
 * 并共用外层页给的 sharedData。
 */
public class MarketBaseScreen extends ScreenFragment {
    protected int fragmentType;
    protected boolean embedded;
    protected Bundle sharedData;

    public int getFragmentType() {
        return fragmentType;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public void setSharedData(Bundle sharedData) {
        this.sharedData = sharedData;
    }
}
