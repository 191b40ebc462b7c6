/*
 * Keeps one view reference and lazily collects request listeners into a ListenerGroup, which
 * detach stops before it drops both the group and the view. After detach, a later addRequest
 * starts a new group.
 */
package com.android.dazhihui.mvp.presenter;

import com.android.dazhihui.request.base.LifecycleListener;
import com.android.dazhihui.request.base.ListenerGroup;
import com.android.dazhihui.mvp.view.BaseView;

/**
 * 基础的{@link Presenter}实现， 依赖{@link BaseView}接口
 */
public abstract class BasePresenter<T extends BaseView> implements Presenter<T> {

    /**
     * 请求管理器
     */
    protected ListenerGroup requestManager = null;

    /**
     * 该Presenter中负责处理的页面接口对象
     */
    protected T view;

    /**
     * 添加要执行的请求
     *
     * @param request 请求
     */
    protected void addRequest(LifecycleListener request) {
        // The group is created only when the first request is added, so a presenter that never
        // sends requests never allocates one.
        if (requestManager == null) {
            requestManager = new ListenerGroup();
        }
        requestManager.addListener(request);
    }
    @Override
    public void cancelRequests() {
        if (requestManager != null) {
            requestManager.resumeAll();
        }
    }

    /**
     * Presenter拿到View层对象，用于调用View中的方法来更新UI
     *
     * @param view 页面Fragment或Activity的接口
     */
    public void setView(T view) {
        this.view = view;
    }

    @Override
    public void detach() {
        if (requestManager != null) {
            requestManager.stopAll();
            // Nulling the group after stopAll means a presenter reused after detach never touches
            // the stopped group again.
            requestManager = null;
        }
        view = null;
    }
}
