/*
 * Base for pages that a tab container shows and hides. show() brings the look and type face in
 * line with AppConfig and then reloads requests; beforeHidden() stops the request adapter.
 * onResume runs the same sync, but only while the page is not hidden, because a hidden page
 * catches up in show(). mLookFace is inherited, while mDzhTypeFace starts from the global setting.
 */
package com.android.dazhihui.ui.screen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.AppConfig;

/**
 * 页签里的页面：容器切换时调用 {@link #show()} / {@link #beforeHidden()}，显示时按周期自动请求、
 * 隐藏前停止；界面风格与字号在显示时与全局设置同步。
 */
public class ScreenFragment extends BaseFragment {
    protected ScreenSize mDzhTypeFace;
    private Bundle bundle;

    public ScreenFragment() {
        // The size is read at construction, so a page starts in the current global size before its
        // first show.
        mDzhTypeFace = AppConfig.getInstance().getTypeFace();
    }

    /**
     * The base only records the value; syncGlobalLook compares against it to decide whether to
     * call again.
     */
    public void changeLookFace(LookFace lookFace) {
        mLookFace = lookFace;
    }

    public void changeDzhTypeFace(ScreenSize screenSize) {
        mDzhTypeFace = screenSize;
    }

    /** 全局的风格或字号与本页不同时切换过去。 */
    protected void syncGlobalLook() {
        LookFace face = AppConfig.getInstance().getLookFace();
        // Null global values are ignored and equal ones are skipped, so the change methods run
        // only on a real change.
        if (face != null && face != mLookFace) {
            changeLookFace(face);
        }
        ScreenSize size = AppConfig.getInstance().getTypeFace();
        if (size != null && size != mDzhTypeFace) {
            changeDzhTypeFace(size);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden page skips the sync here; show() does it when the page comes forward.
        if (!isHidden()) {
            syncGlobalLook();
        }
    }

    /** 全局风格改了之后，让所在的页面也换上。 */
    public void setLookFace() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setLookFace();
        }
    }

    /** 全局字号改了之后，让同一页面里的其它页签也换上。 */
    public void setDzhTypeFace() {
        if (getActivity() == null) {
            return;
        }
        for (androidx.fragment.app.Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
            // Every other ScreenFragment in the activity's fragment manager syncs itself; this
            // page is left out.
            if (f instanceof ScreenFragment && f != this) {
                ((ScreenFragment) f).syncGlobalLook();
            }
        }
    }

    /** 页面被切换到前台。 */
    public void show() {
        // Styles are brought in line before requests reload.
        syncGlobalLook();
        reloadRequest();
    }

    /** 页面将被切走。 */
    public void beforeHidden() {
        requestAdapter.stop();
    }

    public void refresh() {
    }

    public void onBackPressed() {
    }

    /** 交易账号退出登录时调用。 */
    public void hasLoginOut() {
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Dialog getLoadingDialog() {
        return ((BaseActivity) getActivity()).getLoadingDialog();
    }

    public void startScreen(Class<?> cls) {
        startScreen(cls, null);
    }

    /** 打开 cls 页面，bundle 作为 extras（可为 null）。 */
    public void startScreen(Class<?> cls, Bundle bundle) {
        // A detached fragment has no activity to start from, so the call is dropped.
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
