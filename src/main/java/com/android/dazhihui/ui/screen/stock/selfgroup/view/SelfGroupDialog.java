/*
 * Drop-down dialog that lists the self-selected stock groups under an anchor view, with entries to
 * add and to manage groups. Groups come from SelfGroupManager.loadGroupsOrDefault into a
 * GroupAdapter, which highlights the row whose id matches the selected id. Picking a row stores
 * its id in AppPreferences, closes the dialog and calls the GroupSelectListener. Both add and
 * manage need a login and a non-empty group list; otherwise they prompt to log in or to sync
 * first, and the sync callbacks then open GroupOperationDialog or SelfGroupManage. Once the add
 * entry opens GroupOperationDialog, a GroupChangedReceiver reloads the list on each group-changed
 * broadcast until this dialog closes.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupData;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.AppPreferences;

import java.util.List;

public class SelfGroupDialog extends Dialog {

    //region Nested type declaration
    private static class ViewHolder {

        /**
         * Each row view carries one of these in its tag, so reused rows skip findViewById.
         * rootView is the row itself and takes the background color; lineView takes the line
         * color.
         */
        private View rootView, lineView;

        private TextView nameView;
    }

    /**
     * Adapter over the group list, held by reference. The selection is kept as a string id and
     * compared with String.valueOf of each group's id.
     */
    private static class GroupAdapter extends BaseAdapter {

        /**
         * Until setSelectedId is called, the row whose group id is 0 is drawn as selected, because
         * String.valueOf(0) equals "0".
         */
        private String selectedId = "0";

        private List<SelfGroupData.SelfGroup> groups;

        private LayoutInflater inflater;

        /**
         * Resolved once in the constructor from the look face at that moment. A theme change needs
         * a new adapter, which loadGroups builds on each call.
         */
        private int selectedTextColor, unselectedTextColor, selectedBgColor, unselectedBgColor, selectedLineColor, unselectedLineColor;

        /**
         * Shared across getView calls and reassigned on each one, so it only ever holds the row
         * currently being bound.
         */
        ViewHolder holder;

        /**
         * Unselected line and background are transparent in both themes; only the selected colors
         * and the unselected text color depend on the white or black look face.
         */
        public GroupAdapter(Context context, List<SelfGroupData.SelfGroup> groups) {
            this.groups = groups;
            inflater = LayoutInflater.from(context);
            unselectedLineColor = context.getResources().getColor(R.color.transparent);
            unselectedBgColor = context.getResources().getColor(R.color.transparent);
            if (AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
                selectedLineColor = context.getResources().getColor(R.color.theme_white_home_view_self_group_selected);
                selectedBgColor = context.getResources().getColor(R.color.theme_white_home_view_self_group_item_bg_selected);
                selectedTextColor = context.getResources().getColor(R.color.theme_white_home_view_self_group_selected);
                unselectedTextColor = context.getResources().getColor(R.color.theme_white_stock_bottom_account_name_text);
            } else {
                selectedLineColor = context.getResources().getColor(R.color.theme_black_home_view_self_group_selected);
                selectedBgColor = context.getResources().getColor(R.color.theme_black_self_group_selected);
                selectedTextColor = context.getResources().getColor(R.color.theme_black_home_view_self_group_selected);
                unselectedTextColor = context.getResources().getColor(R.color.theme_black_home_view_self_group_text_unselected);
            }
        }

        /**
         * The id must be non-null, since getView calls equals on it. notifyDataSetChanged redraws
         * every row with the new highlight.
         */
        public void setSelectedId(String id) {
            selectedId = id;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means there is no row to reuse, so one is inflated and given a
            // new holder as its tag; otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_self_group_item, null);
                holder = new ViewHolder();
                holder.rootView = convertView;
                holder.lineView = convertView.findViewById(R.id.vLine);
                holder.nameView = (TextView) convertView.findViewById(R.id.tvGroupName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(groups.get(position).getGroupName());
            // Example: with selectedId "12", a group with id 12 gets the selected text, background
            // and line colors. Every other row gets the unselected set, which also clears colors
            // left over on a reused row.
            if (selectedId.equals(String.valueOf(groups.get(position).getGroupId()))) {
                holder.nameView.setTextColor(selectedTextColor);
                holder.rootView.setBackgroundColor(selectedBgColor);
                holder.lineView.setBackgroundColor(selectedLineColor);
            } else {
                holder.nameView.setTextColor(unselectedTextColor);
                holder.rootView.setBackgroundColor(unselectedBgColor);
                holder.lineView.setBackgroundColor(unselectedLineColor);
            }
            return convertView;
        }
    }

    /**
     * Called after a group is picked, its id written to AppPreferences and the dialog dismissed.
     * It takes no arguments, so the new id is only available from the preference key written
     * before the call.
     */
    public interface GroupSelectListener {

        void onSelected();
    }
    //endregion

    private LookFace theme;

    //region Private field declaration
    private List<SelfGroupData.SelfGroup> groups;

    private ListView listView;

    private GroupAdapter adapter;

    private LinearLayout addGroupLayout, manageGroupLayout;

    private ImageView addGroupIcon, manageGroupIcon;

    private TextView addGroupText, manageGroupText;

    private GroupSelectListener listener;

    /**
     * Mirrors the adapter's selectedId; loadGroups reapplies it to each new adapter when it is
     * non-empty.
     */
    private String selectedGroupId;

    /**
     * When set, show() places the window just below this view; when null, the dialog keeps its
     * default placement.
     */
    private View anchorView;
    //endregion

    //region Type specific method declaration
    public SelfGroupDialog(Context context) {
        super(context);
        // setupViews must run here because it builds the adapter through loadGroups, and
        // setSelectedGroupId relies on that adapter.
        setupViews(context);
    }

    /**
     * Non-null only between an add-entry tap that opened GroupOperationDialog and the next
     * dismiss.
     */
    private BroadcastReceiver receiver = null;

    private void setupViews(final Context context) {
        // Must come before setContentView, since Android requires window features to be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Read once here for show() and applyTheme, while GroupAdapter reads the look face again
        // each time loadGroups builds one.
        theme = AppConfig.getInstance().getLookFace();
        View rootView = LayoutInflater.from(context).inflate(R.layout.home_group_dialog_layout, null);
        setContentView(rootView);
        /* bind view by id */
        listView = (ListView) rootView.findViewById(R.id.lvGroup);
        addGroupLayout = (LinearLayout) rootView.findViewById(R.id.llAddGroup);
        addGroupIcon = (ImageView) rootView.findViewById(R.id.ivAddGroup);
        manageGroupIcon = (ImageView) rootView.findViewById(R.id.ivGroupManage);
        addGroupText = (TextView) rootView.findViewById(R.id.tvAddGroup);
        manageGroupText = (TextView) rootView.findViewById(R.id.tvGroupManage);
        /* set onClick event */
        addGroupLayout.setOnClickListener(v -> {
            /**判断是否到达分组上限*/
            if (SelfGroupManager.getInstance().getGroups() != null && SelfGroupManager.getInstance().getGroups().size() >= 8) {
                // Reached with 8 or more groups in SelfGroupManager. With 7 groups, or with no
                // list loaded, the tap goes on to the login check.
                Toast.makeText(context, "超分组上限！", Toast.LENGTH_LONG).show();
            } else {
                // checkLoggedIn is passed null. When it returns false, the login prompt is shown
                // and this dialog is dismissed.
                if (SelfGroupManager.getInstance().checkLoggedIn(null)) {
                    // A null or empty list leads to a prompt asking for a sync first. On confirm,
                    // SyncThenOpenDialogCallback opens the add screen only if the sync succeeds.
                    if (SelfGroupManager.getInstance().getGroups() == null || SelfGroupManager.getInstance().getGroups().isEmpty()) {
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle(getContext().getResources().getString(R.string.warn));
                        dialog.setContentText("添加分组前至少需要先进行一次自选股分组同步，是否同步？");
                        dialog.setConfirmButton(getContext().getResources().getString(R.string.confirm), () -> {
                            Toast.makeText(getContext(), "自选股分组同步中，请稍候！", Toast.LENGTH_LONG).show();
                            SelfGroupManager.getInstance().syncGroups(new SyncThenOpenDialogCallback(SelfGroupDialog.this, context));
                        });
                        dialog.setCancelButton(getContext().getString(R.string.cancel), null);
                        // Shown in AppContext's current activity rather than through this dialog's
                        // context.
                        dialog.showIn(AppContext.getInstance().getCurrentActivity());
                    } else {
                        Bundle b = new Bundle();
                        // "type" 0 is the extra GroupOperationDialog receives for this entry;
                        // SyncThenOpenDialogCallback sends the same bundle.
                        b.putInt("type", 0);
                        Intent it = new Intent(context, GroupOperationDialog.class);
                        it.putExtras(b);
                        context.startActivity(it);
                        // The receiver is registered only on this path; it is unregistered when
                        // the dialog closes, and one left from an earlier tap is replaced.
                        if (receiver != null) {
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                        }
                        receiver = new GroupChangedReceiver(SelfGroupDialog.this);
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.android.dazhihui.action.SELF_GROUP_CHANGED");
                        // Registration goes through LocalBroadcastManager with the dialog's context and the
                        // group-changed action.
                        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
                    }
                } else {
                    showLoginPrompt();
                    dismiss();
                }
            }

        });
        manageGroupLayout = (LinearLayout) rootView.findViewById(R.id.llGroupManage);
        manageGroupLayout.setOnClickListener(v -> {
            // Unlike the add entry, this path dismisses first every time, so the sync prompt, the
            // login prompt and SelfGroupManage all open with this dialog already closed.
            dismiss();
            if (SelfGroupManager.getInstance().checkLoggedIn(null)) {
                // Same empty-list rule as adding. After a confirmed sync, SyncThenManageCallback
                // starts SelfGroupManage only on success.
                if (SelfGroupManager.getInstance().getGroups() == null || SelfGroupManager.getInstance().getGroups().isEmpty()) {
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitle(getContext().getResources().getString(R.string.warn));
                    dialog.setContentText("管理分组前至少需要先进行一次自选股分组同步，是否同步？");
                    dialog.setConfirmButton(getContext().getResources().getString(R.string.confirm), () -> {
                        Toast.makeText(getContext(), "自选股分组同步中，请稍候！", Toast.LENGTH_LONG).show();
                        SelfGroupManager.getInstance().syncGroups(new SyncThenManageCallback(SelfGroupDialog.this, context));
                    });
                    dialog.setCancelButton(getContext().getString(R.string.cancel), null);
                    dialog.showIn(AppContext.getInstance().getCurrentActivity());
                } else {
                    Intent intent = new Intent(context, SelfGroupManage.class);
                    context.startActivity(intent);
                }
            } else {
                showLoginPrompt();
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!selectedGroupId.equals(groups.get(position).getGroupId())) {
                // Saves the picked group's id as a string under SELF_GROUP_SELECTED_ID_TAG, then
                // dismisses, so the receiver is released before the listener runs.
                AppPreferences.getInstance(context).putString("SELF_GROUP_SELECTED_ID_TAG", String.valueOf(groups.get(position).getGroupId()));
                dismiss();
                if (listener != null) {
                    listener.onSelected();
                }
            }
        });
        // Every close unregisters the receiver: a cancel, and the dismiss() of a picked group or
        // of the manage entry.
        setOnDismissListener(dialog -> {
            if (receiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                receiver = null;
            }
        });
        // applyTheme needs the views bound above and loadGroups needs listView, so both calls come
        // last.
        applyTheme();
        loadGroups();
    }

    /**
     * Offers a jump to TradeUtils.startLogin with 0, shown in the current activity; cancel only
     * closes the prompt.
     */
    private void showLoginPrompt() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getContext().getResources().getString(R.string.warn));
        dialog.setContentText("请先登录手机号！");
        dialog.setCancelButton(getContext().getResources().getString(R.string.cancel), null);
        dialog.setConfirmButton("去登录", () -> TradeUtils.startLogin(getContext(), 0));
        dialog.showIn(AppContext.getInstance().getCurrentActivity());
    }

    @Override
    public void show() {
        // Without an anchor, the window keeps its default attributes and position.
        if (anchorView != null) {
            adapter.notifyDataSetChanged();
            Window w = getWindow();
            if (w != null)
                w.getDecorView().setPadding(0, 0, 0, 0);
            if (theme == LookFace.WHITE) {
                w.setBackgroundDrawable(new ColorDrawable(0xfff0f0f0));
            } else {
                w.setBackgroundDrawable(new ColorDrawable(0xff222931));
            }
            // With LEFT|TOP gravity, lp.x and lp.y become offsets from the top-left corner of the
            // area the window is laid out in.
            w.setGravity(Gravity.LEFT | Gravity.TOP);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.dimAmount = 0.0f;
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            Rect rect = new Rect();
            anchorView.getWindowVisibleDisplayFrame(rect);
            lp.x = rect.left;
            // Example: anchor top at screen y 300, height 100 and visible frame top 60 give lp.y =
            // 300 + 100 - 60 = 340. That is the anchor's bottom edge measured from the top of the
            // visible frame; lp.x is the frame's left edge, not the anchor's.
            lp.y = location[1] + anchorView.getHeight() - rect.top;
            // Width is 1.2 times the anchor, truncated: a 500 px anchor gives 600. Height is three
            // quarters of AppConfig's screen height, so 1920 gives 1440.
            lp.width = (int) (anchorView.getWidth() * 1.2);
            lp.height = (int) (AppConfig.getInstance().getScreenHeight() * 0.75);
            w.setAttributes(lp);
            super.show();
        } else {
            super.show();
        }
    }

    /**
     * Replaces both the list and the adapter on every call, which is how GroupChangedReceiver
     * refreshes the rows. An empty selectedGroupId leaves the new adapter at its default "0".
     */
    final void loadGroups() {
        groups = SelfGroupManager.getInstance().loadGroupsOrDefault();
        adapter = new GroupAdapter(getContext(), groups);
        if (!TextUtils.isEmpty(selectedGroupId)) {
            adapter.setSelectedId(selectedGroupId);
        }
        listView.setAdapter(adapter);
    }

    public void setGroupSelectListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedGroupId(String selectedGroupId) {
        // Kept in the field so later reloads through loadGroups carry the same selection forward.
        this.selectedGroupId = selectedGroupId;
        adapter.setSelectedId(selectedGroupId);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }
    //endregion

    private void applyTheme() {
        // Colors the divider and the add and manage entries from the theme captured in setupViews.
        if (theme == LookFace.WHITE) {
            listView.setDivider(new ColorDrawable(0xffe0e0e0));
            manageGroupIcon.setImageResource(R.drawable.home_group_manage);
            manageGroupText.setTextColor(getContext().getResources().getColor(R.color.theme_white_home_view_self_group_selected));
            addGroupIcon.setImageResource(R.drawable.home_add_group);
            addGroupText.setTextColor(getContext().getResources().getColor(R.color.theme_white_home_view_self_group_selected));
        } else {
            listView.setDivider(new ColorDrawable(0xff14161d));
            manageGroupIcon.setImageResource(R.drawable.home_group_manage_black);
            manageGroupText.setTextColor(getContext().getResources().getColor(R.color.theme_black_home_view_self_group_selected));
            addGroupIcon.setImageResource(R.drawable.home_group_add_black);
            addGroupText.setTextColor(getContext().getResources().getColor(R.color.theme_black_home_view_self_group_selected));
        }
    }
}
