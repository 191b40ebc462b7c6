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

    /** 切换行情页的类别；子类按需重写。 */
    public void changeType(int type) {
    }

    /** 刷新本页；reqFocus 为 true 时子类先回到顶部。 */
    public void refreshScreen(boolean reqFocus) {
    }

    /** 一次加载开始与结束时调用，子类在这里显示或收起刷新提示。 */
    public void onRefreshStarted() {
    }

    public void onRefreshFinished() {
    }
}
