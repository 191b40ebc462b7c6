package com.android.dazhihui.core;

/**
 * 应用状态（登录状态）变化的监听，向 AppContext 登记。status 为新的状态。
 */
public interface AppStateListener {
    void onStatusChanged(byte status);

    void onRefreshStatus(byte status);
}
