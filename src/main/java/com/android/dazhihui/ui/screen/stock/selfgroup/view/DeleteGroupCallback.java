/*
 * Handles the result of deleting a group from the management screen. On failure or success the
 * message is shown as a toast. On success, if the stored selected-group id points at the deleted
 * group, it is first moved to the group at index 0 of the captured list.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import com.android.dazhihui.ui.screen.stock.selfgroup.RequestCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupData.SelfGroup;
import com.android.dazhihui.util.AppPreferences;

import java.util.List;

class DeleteGroupCallback extends RequestCallback<String, String> {
    final SelfGroup group;
    /**
     * The list as loaded when the management rows were built; its first entry is never offered for
     * deletion there, so it serves as the fallback selection.
     */
    final List groups;
    final SelfGroupManage manage;

    DeleteGroupCallback(SelfGroupManage manage, SelfGroup group, List groups) {
        this.manage = manage;
        this.group = group;
        this.groups = groups;
    }

    @Override
    public void onFailure(String result) {
        this.manage.showShortToast(result);
    }

    @Override
    public void onSuccess(String result) {
        // the deleted group was the selected one, so select the first group instead
        if (AppPreferences.getInstance(this.manage).getString("SELF_GROUP_SELECTED_ID_TAG").equals(String.valueOf(this.group.getGroupId()))) {
            AppPreferences.getInstance(this.manage).putString("SELF_GROUP_SELECTED_ID_TAG", String.valueOf(((SelfGroup) this.groups.get(0)).getGroupId()));
        }
        this.manage.showShortToast(result);
    }
}
