/*
 * Reports the result of an add-group request made from the GroupOperationDialog activity. Success
 * shows a fixed toast. A failure string is parsed as an integer code: code 5 opens a confirm
 * dialog that offers a cloud sync through SelfGroupManager, and GroupSyncCallback reports that
 * sync's outcome. Any other code shows the failure string itself as a toast.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.RequestCallback;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.DataUtils;

class AddGroupCallback extends RequestCallback<String, String> {

    final GroupOperationDialog dialog;

    AddGroupCallback(GroupOperationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String s) {
        dialog.showShortToast("添加自选股分组成功！");
    }

    @Override
    public void onFailure(String s) {
        // Only code 5 leads to the sync prompt. Every other parsed value falls through to the
        // toast branch, which shows the raw string rather than the number.
        int errorCode = DataUtils.parseIntSafe(s);
        if (errorCode == 5) {
            // This local ConfirmDialog shadows the field of the same name, so the calls below must
            // use this.dialog to reach the activity for resources, strings and the toast context.
            final ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(this.dialog.getResources().getString(R.string.warn));
            dialog.setContentText("云端自选分组超上限，请先同步云端，再进行自选增减操作!");
            dialog.setConfirmButton("同步", () -> {
                Toast.makeText(this.dialog, "自选股分组同步中，请稍候！", Toast.LENGTH_LONG).show();
                SelfGroupManager.getInstance().syncGroups(new GroupSyncCallback(this));
            });
            dialog.setCancelButton(this.dialog.getString(R.string.cancel), null);
            dialog.showIn(AppContext.getInstance().getCurrentActivity());
        } else {
            this.dialog.showShortToast(s);
        }
    }
}
