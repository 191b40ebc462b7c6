package com.android.dazhihui.mvp.view;

/**
 * 基础View层接口，提供默认的UI更新接口
 */
public interface BaseView {


    /**
     * 显示等待加载圈
     */
    void showLoading();

    /**
     * 隐藏等待加载圈
     */
    void hideLoading();

    /**
     * 展示消息提醒
     *
     * @param msg 消息内容
     */
    void showMessage(String msg);

    /**
     * 展示消息提醒
     *
     * @param msgResId 消息内容文字资源ID
     */
    void showMessage(int msgResId);

    /**
     * 显示对话框
     *
     * @param msg 对话框内容
     */
    void displayDialog(String msg);
}
