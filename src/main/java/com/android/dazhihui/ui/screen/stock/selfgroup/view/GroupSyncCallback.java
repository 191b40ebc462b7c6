/*
 * Toasts the outcome of a group sync started from AddGroupCallback's sync prompt. It uses the
 * owner's GroupOperationDialog activity as the toast context and ignores the result object in both
 * cases.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.widget.Toast;

import com.android.dazhihui.ui.screen.stock.selfgroup.RequestCallback;

class GroupSyncCallback extends RequestCallback {

    final AddGroupCallback owner;

    GroupSyncCallback(AddGroupCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object o) {
        Toast.makeText(owner.dialog, "同步成功！", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(Object o) {
        Toast.makeText(owner.dialog, "网络异常，同步失败！", Toast.LENGTH_LONG).show();
    }
}
