/*
 * Activity that lists the user's stock groups for deletion and renaming. init binds the views and
 * registers a local receiver for the group-changed action, which calls reloadGroups. It then turns
 * on edit mode and calls reloadGroups itself. reloadGroups inflates one row per group except the
 * first and records each row's delete and edit icons. refreshIcons shows or hides those icons to
 * follow the edit toggle, and reloadGroups calls it so rebuilt rows match the current mode. Delete
 * goes through a confirmation dialog to the group manager, edit opens GroupOperationDialog in
 * rename mode, and onDestroy unregisters the receiver.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupData.SelfGroup;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.TintUtil;

import java.util.List;

public class SelfGroupManage extends BaseActivity implements DzhHeader.ChildClickListener {
    private LinearLayout ll;
    private LinearLayout llMain;
    private DzhHeader title;
    private BroadcastReceiver mReceiver;
    private TextView tvEdit;
    private View v1;
    private View v2;
    private View v3;
    private TextView tvSelf;
    private TextView tvCapital;
    private FrameLayout flHead;
    private TextView tvMy;
    /**
     * Parallel arrays with one slot per listed row: slot j holds the icons for group j + 1. Both
     * are null when no row is listed, which refreshIcons treats as nothing to toggle.
     */
    private ImageView[] deleteIcons = null;
    private ImageView[] editIcons = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.self_group_manage_layout);
        this.llMain = (LinearLayout) findViewById(R.id.llMain);
        this.ll = (LinearLayout) findViewById(R.id.ll);
        this.tvEdit = (TextView) findViewById(R.id.tvEdit);
        this.v1 = findViewById(R.id.v1);
        this.v2 = findViewById(R.id.v2);
        this.v3 = findViewById(R.id.v3);
        this.tvSelf = (TextView) findViewById(R.id.tvSelf);
        this.tvCapital = (TextView) findViewById(R.id.tvCapital);
        this.flHead = (FrameLayout) findViewById(R.id.flHead);
        this.tvMy = (TextView) findViewById(R.id.tvMy);
        this.tvEdit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The selected state of this text view is the edit-mode flag: selected means the
                // icons are shown and the label reads as the finishing action.
                if (SelfGroupManage.this.tvEdit.isSelected()) {
                    SelfGroupManage.this.tvEdit.setSelected(false);
                    SelfGroupManage.this.tvEdit.setText("编辑");
                } else {
                    SelfGroupManage.this.tvEdit.setSelected(true);
                    SelfGroupManage.this.tvEdit.setText("完成");
                }
                // Applies the new mode to the existing rows without rebuilding them.
                SelfGroupManage.this.refreshIcons();
            }
        });
        this.title = (DzhHeader) findViewById(R.id.title);
        // Passes this activity as the header's click listener, whose createTitleObj and getTitle
        // are implemented below.
        this.title.setup(this, this);
        // Rows are rebuilt whenever this action is broadcast locally, so group changes made
        // elsewhere appear while this screen is open.
        IntentFilter filter = new IntentFilter("com.android.dazhihui.action.SELF_GROUP_CHANGED");
        this.mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SelfGroupManage.this.reloadGroups();
            }
        }
        ;
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mReceiver, filter);
        // Starts in edit mode, so the delete and edit icons are visible on first display.
        this.tvEdit.setSelected(true);
        this.tvEdit.setText("完成");
        reloadGroups();
        applyTheme();
    }

    private void applyTheme() {
        // Colors are packed ARGB ints written in signed decimal form; the list rows are themed
        // separately in reloadGroups.
        if (AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
            this.llMain.setBackgroundColor(-526344);
            this.v1.setBackgroundColor(-1118482);
            this.v2.setBackgroundColor(-1118482);
            this.v3.setBackgroundColor(-1118482);
            this.tvSelf.setBackground(new ColorDrawable(-1));
            this.tvSelf.setTextColor(-13421773);
            this.tvCapital.setBackground(new ColorDrawable(-1));
            this.tvCapital.setTextColor(-13421773);
            // The white theme clears the header frame's background, while the dark theme gives it
            // a solid color.
            this.flHead.setBackground(null);
            this.tvMy.setTextColor(-10066330);
            this.tvEdit.setTextColor(getResources().getColorStateList(R.color.option_stock_tab_selector));
            return;
        }
        this.llMain.setBackgroundColor(-14999766);
        this.v1.setBackgroundColor(-16777216);
        this.v2.setBackgroundColor(-16777216);
        this.v3.setBackgroundColor(-16777216);
        this.tvSelf.setBackground(new ColorDrawable(-14999766));
        this.tvSelf.setTextColor(getResources().getColor(R.color.theme_black_home_view_self_group_text_unselected));
        this.tvCapital.setBackground(new ColorDrawable(-14999766));
        this.tvCapital.setTextColor(getResources().getColor(R.color.theme_black_home_view_self_group_text_unselected));
        this.flHead.setBackgroundColor(-14276043);
        this.tvMy.setTextColor(-10066330);
        this.tvEdit.setTextColor(getResources().getColorStateList(R.color.option_stock_tab_selector_black));
    }

    private void reloadGroups() {
        // Old rows are dropped first so that repeated reloads do not duplicate them.
        this.ll.removeAllViews();
        final List<SelfGroup> groups = SelfGroupManager.getInstance().getGroups();
        // The first group is never listed, so with one group or none the list stays empty and both
        // icon arrays become null.
        if (groups.size() > 1) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Arrays are sized groups.size() - 1: for example, 4 groups give 3 rows, with group i
            // stored at slot i - 1.
            this.deleteIcons = new ImageView[(groups.size() - 1)];
            this.editIcons = new ImageView[(groups.size() - 1)];
            for (int i = 1; i < groups.size(); i++) {
                // Inflating with a null parent skips the row root's layout params; addView gives
                // the row the container's defaults.
                View view = inflater.inflate(R.layout.self_group_manage_item_layout, null);
                View v = view.findViewById(R.id.v);
                ImageView iv = (ImageView) view.findViewById(R.id.ivDelete);
                this.deleteIcons[i - 1] = iv;
                iv.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // The group is read from the icon's tag, set further down, so the listener
                        // needs no captured loop index.
                        final SelfGroup group = (SelfGroup) v.getTag();
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle(SelfGroupManage.this.getResources().getString(R.string.warn));
                        dialog.setContentText("删除分组将同时删除分组内自选股，确定要删除该分组？");
                        dialog.setConfirmButton(SelfGroupManage.this.getResources().getString(R.string.confirm),
                                () -> SelfGroupManager.getInstance().deleteGroup(new DeleteGroupCallback(SelfGroupManage.this, group, groups), group));
                        dialog.setCancelButton(SelfGroupManage.this.getResources().getString(R.string.cancel), null);
                        dialog.showIn(SelfGroupManage.this);
                    }
                });
                // The tag may be set after the listener because it is read only when the icon is
                // clicked.
                iv.setTag(groups.get(i));
                TextView tvName = (TextView) view.findViewById(R.id.tvName);
                tvName.setText(groups.get(i).getGroupName());
                ImageView ivEdit = (ImageView) view.findViewById(R.id.ivEdit);
                this.editIcons[i - 1] = ivEdit;
                ivEdit.setOnClickListener(new OnClickListener() {
                    public void onClick(View arg0) {
                        SelfGroup group = (SelfGroup) arg0.getTag();
                        Bundle bundle = new Bundle();
                        // Type 1 puts GroupOperationDialog into rename mode, where it prefills the
                        // current name and sends this group id.
                        bundle.putInt("type", 1);
                        bundle.putLong("groupId", group.getGroupId());
                        bundle.putString("groupName", group.getGroupName());
                        SelfGroupManage.this.startScreen(GroupOperationDialog.class, bundle);
                    }
                });
                ivEdit.setTag(groups.get(i));
                // Per-row colors follow the same light and dark split as applyTheme, including
                // tinting the edit icon in the dark theme.
                if (AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
                    view.setBackgroundColor(-1);
                    v.setBackgroundColor(-1118482);
                    tvName.setTextColor(-13421773);
                    ivEdit.setImageDrawable(TintUtil.clearDrawableTint(this, R.drawable.selfstock_menu_edit_image));
                } else {
                    view.setBackgroundColor(-14999766);
                    v.setBackgroundColor(-16777216);
                    tvName.setTextColor(getResources().getColor(R.color.theme_black_home_view_self_group_text_unselected));
                    ivEdit.setImageDrawable(TintUtil.tintDrawable(this, R.drawable.selfstock_menu_edit_image, getResources().getColor(R.color.theme_black_home_view_self_group_text_unselected)));
                }
                this.ll.addView(view);
            }
        } else {
            this.editIcons = null;
            this.deleteIcons = null;
        }
        // Makes the freshly built icons follow the current edit mode; it does nothing when there
        // are no rows.
        refreshIcons();
    }

    private void refreshIcons() {
        if (this.deleteIcons != null && this.editIcons != null) {
            // 0 is View.VISIBLE and 8 is View.GONE, so leaving edit mode removes the icons from
            // the layout.
            int visibility = this.tvEdit.isSelected() ? 0 : 8;
            // reloadGroups always builds both arrays together at the same length, so one index
            // serves both.
            for (int j = 0; j < this.deleteIcons.length; j++) {
                this.deleteIcons[j].setVisibility(visibility);
                this.editIcons[j].setVisibility(visibility);
            }
        }
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // Only the header is re-themed here; the body and rows keep the colors applied when they
        // were built. A null face runs only the super call.
        if (lookFace != null) {
            switch (lookFace) {
                case WHITE:
                    if (this.title != null) {
                        this.title.changeLookFace(LookFace.WHITE);
                        return;
                    }
                    return;
                case BLACK:
                    if (this.title != null) {
                        this.title.changeLookFace(LookFace.BLACK);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init, so no broadcast reaches this activity after it is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mReceiver);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "自选股分组管理";
        config.listener = view -> {
            // Only a tag of 0 closes the screen; every click, whatever its tag, returns true.
            if (((Integer) view.getTag()).intValue() == 0) {
                SelfGroupManage.this.finish();
            }
            return true;
        };
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Keeps the header passed in, so that later theme changes go to this instance.
        this.title = header;
    }
}
