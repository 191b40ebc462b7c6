/*
 * Reports a sync result as a long toast on the activity held by the owning SelfGroupLimitCallback.
 * Failure and success each show their own fixed message, and the result object is ignored.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.widget.Toast;

import com.android.dazhihui.ui.screen.stock.selfgroup.RequestCallback;

class SyncCallback extends RequestCallback {
    final SelfGroupLimitCallback parent;

    SyncCallback(SelfGroupLimitCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure(Object result) {
        Toast.makeText(this.parent.activity, "网络异常，同步失败！", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(Object result) {
        Toast.makeText(this.parent.activity, "同步成功！", Toast.LENGTH_LONG).show();
    }
}
