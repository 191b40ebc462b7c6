/*
 * Shows the request's result string as a short toast in the GroupOperationDialog activity,
 * treating success and failure the same way.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import com.android.dazhihui.ui.screen.stock.selfgroup.RequestCallback;

class ShowToastCallback extends RequestCallback<String, String> {

    final GroupOperationDialog dialog;

    ShowToastCallback(GroupOperationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String s) {
        dialog.showShortToast(s);
    }

    @Override
    public void onFailure(String s) {
        dialog.showShortToast(s);
    }
}
