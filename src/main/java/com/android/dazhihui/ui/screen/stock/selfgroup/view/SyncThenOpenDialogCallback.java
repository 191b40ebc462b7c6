/*
 * Completes SelfGroupDialog's add entry after a confirmed sync. Success shows a toast and starts
 * GroupOperationDialog with the same "type" 0 extra the dialog sends when groups already exist;
 * failure only shows a toast.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.stock.selfgroup.RequestCallback;

class SyncThenOpenDialogCallback extends RequestCallback {

    final SelfGroupDialog dialog;
    final Context context;

    SyncThenOpenDialogCallback(SelfGroupDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onSuccess(Object o) {
        Toast.makeText(dialog.getContext(), "同步成功！", Toast.LENGTH_LONG).show();
        Bundle b = new Bundle();
        b.putInt("type", 0);
        // Started from the context given at construction, while the toast above uses the dialog's
        // own context.
        Intent it = new Intent(context, GroupOperationDialog.class);
        it.putExtras(b);
        context.startActivity(it);
    }

    @Override
    public void onFailure(Object o) {
        // The failure object is not read, so the toast text is the same whatever the cause.
        Toast.makeText(dialog.getContext(), "网络异常，同步失败！", Toast.LENGTH_LONG).show();
    }
}
