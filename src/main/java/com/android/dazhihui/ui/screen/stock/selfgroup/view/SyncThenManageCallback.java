/*
 * Completes SelfGroupDialog's manage entry after a confirmed sync. Success shows a toast and then
 * starts SelfGroupManage from the stored context; failure only shows a toast.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.stock.selfgroup.RequestCallback;

class SyncThenManageCallback extends RequestCallback {

    final SelfGroupDialog dialog;

    final Context context;

    SyncThenManageCallback(SelfGroupDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onSuccess(Object o) {
        // The result object is ignored; only success versus failure decides whether
        // SelfGroupManage opens.
        Toast.makeText(dialog.getContext(), "同步成功！", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(context, SelfGroupManage.class);
        context.startActivity(intent);
    }

    @Override
    public void onFailure(Object o) {
        Toast.makeText(dialog.getContext(), "网络异常，同步失败！", Toast.LENGTH_LONG).show();
    }
}
