/*
 * Holds off loadData until the fragment's view exists and it is visible to the user. Subclasses
 * must call onViewReady once their view is built, and ViewPager visibility changes arrive through
 * setUserVisibleHint.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import com.android.dazhihui.ui.delegate.screen.DelegateFragment;

public abstract class LazyFragment extends DelegateFragment {
    /*当前Fragment的View是否创建完成*/
    private boolean isViewCreated;
    /*当前Fragment是否处于可见状态*/
    private boolean isUserVisible;

    /**
     * 试着加载数据
     */
    private void tryLoad() {
        /*满足一定条件时才加载数据*/
        if (isViewCreated && isUserVisible) {
            // This runs on every change to visible once the view is ready, not only the first, so
            // loadData may run many times.
            loadData();
        }
    }

    /**
     * 当View创建完成后，会调用此方法
     */
    public final void onViewReady() {
        isViewCreated = true;
        tryLoad();
    }

    protected void loadData() {
    }

    /**
     * 当ViewPager中Tab切换时会调用此方法
     *
     * @param isVisibleToUser 当前的Fragment是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isUserVisible = true;
            tryLoad();
        } else {
            isUserVisible = false;
            onUserInvisible();
        }
    }

    /**
     * 当不可见时一般不需要做什么
     */
    private void onUserInvisible() {
    }


}
