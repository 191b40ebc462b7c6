/*
 * Base fragment for presenter-typed screens that adds a lazily created loading dialog and helpers
 * for starting activities.
 */
package com.android.dazhihui.ui.screen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.mvp.presenter.Presenter;
import com.android.dazhihui.ui.widget.CustomProgressDialog;

public abstract class DialogScreen<P extends Presenter> extends BaseFragment {

    private Dialog loadingDialog;

    /**
     * Created on the first call with the current activity and then reused, so it needs the
     * fragment to be attached then.
     */
    public Dialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = CustomProgressDialog.newInstance(getActivity(), CustomProgressDialog.ProgressStyle.LOTTERY_COMMON);
        }
        return loadingDialog;
    }

    public void openActivity(Class<?> activityClass) {
        openActivity(activityClass, null);
    }

    /**
     * Extras are added only when a bundle is given; the one-argument form passes null.
     */
    public void openActivity(Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), activityClass);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }
}
