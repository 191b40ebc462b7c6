package com.android.dazhihui.mvp.presenter;

import com.android.dazhihui.mvp.view.BaseView;

/**
 * 所有Presenter的基类，绑定并管理{@link BaseView}
 */

public interface Presenter<T extends BaseView> {

    /**
     * 取消所有加入到该Presenter中执行的请求
     */
    void cancelRequests();

    /**
     * Presenter与View解除关联，清空相关依赖
     */
    void detach();
}
