/*
 * Builds a configurable confirmation dialog as a DialogFragment: callers set title, text, buttons,
 * list rows, custom views, colours and listeners through setters, then show it. Most setters only
 * store values, and onCreateView applies them in a fixed order: inflate the layout, look up the
 * child views, attach the shared click listener, then run refreshViews, which decides what is
 * visible and fills it in. The protocol row is added last. Button clicks go through onButtonClick,
 * which calls the matching ConfirmListener and then dismisses unless suppressDismiss or
 * noAutoDismiss says otherwise. Because of this, settings made after the view is created have no
 * effect unless the setter writes to a bound view directly.
 */
package com.android.dazhihui.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.FullScreenDialogActivity;
import com.android.dazhihui.util.AppConfig;

import java.lang.reflect.Field;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ConfirmDialog extends DialogFragment {
    private String title;
    /**
     * Only setTitle sets this, so the title view stays in its layout default state until a title
     * is given, even an empty one.
     */
    private boolean hasTitle;
    private boolean autoLinkMask;
    /**
     * 1 shows the confirm/cancel pair in the bottom layout. Any other value uses the three-button
     * style2 row, where each button shows only if its text is non-empty.
     */
    private int buttonMode = 1;
    private String confirmText, cancelText, confirm2Text;
    /**
     * -1 means unset. When set, refreshViews applies this after the per-button colours, so it
     * overrides confirmTextColor.
     */
    private int defaultConfirmColor = -1;
    private int defaultCancelColor = -1;
    /**
     * 0 means keep the layout colour.
     */
    private int confirmTextColor, cancelTextColor;

    private boolean hasConfirmButton, hasCancelButton;
    protected ConfirmListener confirmListener, cancelListener;
    private ConfirmListener confirm2Listener, dismissListener, searchKeyListener;

    private boolean fullScreen;

    private BaseAdapter listAdapter;
    private String[][] listData;

    private View contentView, customView;
    private String contentText, mainContentText;
    private SpannableStringBuilder contentSpan;
    private int contentTextSize, contentGravity;
    private boolean linkMovable;

    /**
     * A value above 0 picks the max-height layout in createContentView and makes bindViews look up
     * the container that receives this ratio. 0 keeps the plain layout.
     */
    private float maxRatio = 0f;

    private TextView titleView, mainContentView, contentTextView;
    private LinearLayout bottomLayout, bottomStyle2Layout;
    private FrameLayout flContentLayout;
    private Button cancelButton, confirmButton;
    private Button confirm1Button, confirm2Button, cancelStyle2Button;
    private View divider, divider1, divider2, bottomDivider;
    protected LinearLayout contentLayout;
    private MaxHeightLinearLayout containerLayout;
    private ScrollView scrollView;
    private LayoutInflater inflater;
    private NoScrollListView listView;
    private AdapterView.OnItemClickListener listItemClickListener;

    /**
     * 协议相关变量
     */
    public boolean agreed = false;
    /**
     * Starts true so confirm works when there is no protocol. bindProtocolView resets it to false
     * only for a checkable protocol.
     */
    boolean protocolChecked = true;
    String protocolText, protocolUrl;
    boolean protocolOpenFullScreen, protocolCheckable;
    /**
     * When set, refreshViews installs this on the dialog in place of the search-key listener added
     * in onCreateView.
     */
    private DialogInterface.OnKeyListener backKeyListener;
    /**
     * 标识 contentView是否为： 警示框
     */
    private boolean contentWarning = false;
    /**
     * 标识 contentView是否为： 上线提醒框
     */
    private boolean contentOnline = false;
    /**
     * 标识 contentView是否为：提示框
     */
    private boolean contentInfo = false;

    /**
     * 为 true 时点击按钮后不自动关闭对话框
     */
    private boolean noAutoDismiss = false;

    /**
     * 点击事件的时候要不要让窗口缩回去
     */
    protected boolean suppressDismiss = false;

    /** 标题文字颜色，0 为默认 */
    private int titleColor;
    /** 标题前显示成功图标 */
    private boolean successIcon;
    /** 对话框与屏幕同宽 */
    private boolean wideContent;

    /**
     * Also marks the title as present, so refreshViews shows it even when the string is empty.
     */
    public void setTitle(String title) {
        this.title = title;
        hasTitle = true;
    }

    @Override
    public void dismiss() {
        // 未添加到 FragmentManager 时不执行 dismiss
        if (getFragmentManager() != null)
            super.dismiss();
    }

    /**
     * 0 leaves the gravity from the layout, since refreshViews applies only a non-zero value.
     */
    public void setContentGravity(int contentGravity) {
        this.contentGravity = contentGravity;
    }

    /**
     * Before the views are bound, this only stores the size, and refreshViews applies it later by
     * calling this method again. After binding, it changes the text view at once and does not
     * update the stored value.
     */
    public void setContentTextSize(int size) {
        if (contentTextView == null) {
            contentTextSize = size;
            return;
        }
        contentTextView.setTextSize(size);
    }

    private int messageColor;

    /** Colour of the message text (0: the default). */
    public void setMessageColor(int messageColor) {
        this.messageColor = messageColor;
    }

    public void setContentWarning(boolean contentWarning) {
        this.contentWarning = contentWarning;
    }

    /**
     * 设置取消按钮的文字颜色
     */
    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    /**
     * 设置button的模式
     * 默认：1：confirm与cancel
     * 2：底部自定义三个button
     */
    public void setButtonMode(int mode) {
        buttonMode = mode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature must run before the superclass's onActivityCreated, because that is where
        // DialogFragment puts the content into the dialog, and window features cannot be requested
        // after content is added.
        if (fullScreen) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The dismiss listener fires only on cancellation, such as back or an outside touch. A dismiss
     * caused by a button goes through dismiss() and skips this.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dismissListener != null) dismissListener.onListener();
        super.onCancel(dialog);
    }

    /**
     * The dialog style is changed only when AppConfig reports flag 8650. Otherwise the
     * DialogFragment default style is kept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfig.getFlag() == 8650) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.DZH_BaseDialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        /**
         * 搜索键监听
         */
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Returning true consumes every key, back included, so back does nothing unless a
            // backKeyListener replaces this listener in refreshViews.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,

                                 KeyEvent event)

            {

                if (keyCode == KeyEvent.KEYCODE_SEARCH && searchKeyListener != null) searchKeyListener.onListener();
                return true;
            }
        });
        // The order matters: refreshViews reads the fields filled by bindViews, and the click
        // listener must be in place before the title may be made clickable for the agreed case.
        View v = createContentView(inflater);
        bindViews(v);
        bindButtonListeners();
        refreshViews();

        // 协议相关
        if (!TextUtils.isEmpty(protocolText)) {
            bindProtocolView(v);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        clearListeners();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        clearListeners();
        super.onDetach();
    }

    @Override
    public void onStart() {
        // The window size is set after super.onStart, when the dialog window is shown. Full screen
        // fills both dimensions with a transparent background, and wideContent fills only the
        // width.
        super.onStart();
        if (fullScreen) {// 全屏
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        } else if (wideContent && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 用来显示 Fragment 的方法，子类可以重写此方法改变显示逻辑
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        showDialog(manager, tag);
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    }

    /**
     * One shared listener serves every button, and onButtonClick tells them apart by view id. The
     * title becomes clickable only if markAgreed ran before the view was created.
     */
    private void bindButtonListeners() {
        ButtonClickListener listener = new ButtonClickListener();
        if (confirmButton != null) confirmButton.setOnClickListener(listener);
        if (cancelButton != null) cancelButton.setOnClickListener(listener);
        if (confirm1Button != null) confirm1Button.setOnClickListener(listener);
        if (confirm2Button != null) confirm2Button.setOnClickListener(listener);
        if (cancelStyle2Button != null) cancelStyle2Button.setOnClickListener(listener);
        if (agreed && titleView != null) titleView.setOnClickListener(listener);
    }

    /**
     * @param contentSpan the contentSpan to set
     */
    public void setContentSpan(SpannableStringBuilder contentSpan) {
        this.contentSpan = contentSpan;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    /* 只保存文字，不更新 view */
    public void setMainContentText(String contentText) {
        this.mainContentText = contentText;
    }

    /**
     * 设置点击按钮后是否不自动关闭对话框
     */
    public void setNoAutoDismiss(boolean noAutoDismiss) {
        this.noAutoDismiss = noAutoDismiss;
    }

    /**
     * bindViews 查找控件后调用，子类可扩展
     *
     * @param view dialog content
     */
    public void onExtraViewsBound(View view) {

    }

    /**
     * 更新对应的ui
     */
    private void refreshViews() {
        // The title, buttons, content and list are filled only from stored fields. For example, in
        // mode 2 with confirmText "OK", confirm2Text "" and cancelText "Cancel", confirm1 and the
        // cancel button show along with divider1 and divider2, and confirm2 stays hidden.
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            if (titleColor != 0) titleView.setTextColor(titleColor);
            if (successIcon) titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_select, 0, 0, 0);
        }
        if (buttonMode == 1) {
            // In mode 1, visibility follows the flags set by setCancelButton and setConfirmButton,
            // not whether their text is empty. With neither flag set, the bottom layout stays as
            // the layout defines it.
            if (hasCancelButton && hasConfirmButton) {
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                confirmButton.setText(confirmText);
                cancelButton.setText(cancelText);
                if (confirmTextColor != 0) confirmButton.setTextColor(confirmTextColor);
                if (cancelTextColor != 0) cancelButton.setTextColor(cancelTextColor);
            } else if (hasCancelButton) {
                cancelButton.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                cancelButton.setText(cancelText);
                if (cancelTextColor != 0) cancelButton.setTextColor(cancelTextColor);
            } else if (hasConfirmButton) {
                confirmButton.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                confirmButton.setText(confirmText);
                if (confirmTextColor != 0) confirmButton.setTextColor(confirmTextColor);
            }

        } else {
            if (confirmText != null && !confirmText.equals("")) {
                confirm1Button.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                bottomStyle2Layout.setVisibility(View.VISIBLE);
                confirm1Button.setText(confirmText);
            }
            if (confirm2Text != null && !confirm2Text.equals("")) {
                confirm2Button.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                bottomStyle2Layout.setVisibility(View.VISIBLE);
                confirm2Button.setText(confirm2Text);
                divider1.setVisibility(View.VISIBLE);
            }
            if (cancelText != null && !cancelText.equals("")) {
                cancelStyle2Button.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                bottomStyle2Layout.setVisibility(View.VISIBLE);
                cancelStyle2Button.setText(cancelText);
                divider1.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
            }

        }
        // These colours go to the mode-1 buttons even in mode 2, and they are applied after
        // confirmTextColor and cancelTextColor, so they win.
        if (defaultCancelColor != -1) cancelButton.setTextColor(defaultCancelColor);
        if (defaultConfirmColor != -1) confirmButton.setTextColor(defaultConfirmColor);
        // Plain text takes precedence over the span. The span gets LinkMovementMethod so any
        // ClickableSpan in it responds to taps. With neither set, the text view is hidden and the
        // colour block below is skipped.
        if (!TextUtils.isEmpty(contentText)) {
            contentTextView.setText(contentText);
        } else if (!TextUtils.isEmpty(contentSpan)) {
            contentTextView.setText(contentSpan);
            contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else contentTextView.setVisibility(View.GONE);
        if (contentTextSize != 0) setContentTextSize(contentTextSize);
        if (linkMovable) contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        if (contentGravity != 0) contentTextView.setGravity(contentGravity);
        if (contentTextView.getVisibility() == View.VISIBLE) {
            // Colour precedence is warning, then online, then info, then messageColor, and only
            // the first flag that is set applies.
            if (contentWarning) {
                contentTextView.setTextColor(getResources().getColor(R.color.dialog_warn));
            } else if (contentOnline) {
                contentTextView.setTextColor(getResources().getColor(R.color.livebar_item_online_color));
            } else if (contentInfo) {
                contentTextView.setTextColor(getResources().getColor(R.color.color_5893fb));
            } else if (messageColor != 0) {
                contentTextView.setTextColor(messageColor);
            }
        }

        if (mainContentView != null) {
            if (!TextUtils.isEmpty(mainContentText)) {
                mainContentView.setText(mainContentText);
            } else {
                mainContentView.setVisibility(View.GONE);
            }
        }

        // contentView is placed inside the scroll area. customView is used only when there is no
        // contentView, and it replaces the scroll area with the frame layout.
        if (contentView != null) {
            if (scrollView != null && flContentLayout != null) {
                scrollView.setVisibility(View.VISIBLE);
                flContentLayout.setVisibility(View.GONE);
            }
            contentLayout.removeAllViews();
            contentLayout.addView(contentView);
        } else if (customView != null) {
            scrollView.setVisibility(View.GONE);
            flContentLayout.setVisibility(View.VISIBLE);
            flContentLayout.removeAllViews();
            flContentLayout.addView(customView);
        }


        if (backKeyListener != null) getDialog().setOnKeyListener(backKeyListener);

        /*******列表配置开始*******/
        if (listData == null || listData.length == 0) {
            if (listAdapter == null || listAdapter.getCount() == 0) {
                if (listView != null) listView.setVisibility(View.GONE);
            } else {
                inflater = LayoutInflater.from(getActivity());
                bindListAdapter();
            }
        } else {
            inflater = LayoutInflater.from(getActivity());
            bindListAdapter();
        }
        /*******列表配置结束*******/

        if (contentTextSize != 0) setContentTextSize(contentTextSize);
        if (contentView != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(contentView);
        }
        if (backKeyListener != null) getDialog().setOnKeyListener(backKeyListener);

        // containerLayout is non-null only when maxRatio was above 0 at bind time, so both checks
        // hold together.
        if (containerLayout != null && maxRatio > 0) {
            containerLayout.setMaxRatio(maxRatio);
        }

        // Called last, after content, buttons and list are bound, so a subclass override sees the
        // views in their final state.
        onViewsReady();
    }

    /**
     * views 和 adapter 都绑定好后回调此方法
     */
    public void onViewsReady() {

    }

    /**
     * 设置是否为提示窗口
     */
    public void setContentInfo(boolean contentInfo) {
        this.contentInfo = contentInfo;
    }

    /**
     * 设置取消按钮颜色
     */
    public void setCancelColor(int cancelColor) {
        this.defaultCancelColor = cancelColor;
    }

    /**
     * 设置自定义ContentView
     */
    public void setCustomContentView(View customContentView) {
        // This view goes into the scrolling content area and takes precedence over setCustomView.
        contentView = customContentView;
    }

    /**
     * 设置自定义 customView
     */
    public void setCustomView(View customView) {
        // This view replaces the scroll area with a frame layout. It is used only when no custom
        // content view is set.
        this.customView = customView;
    }


    /**
     * This and setConfirmButton must be called before the view is created, because only
     * refreshViews reads the text and the visibility flag. A null listener still shows the button,
     * and its click only dismisses.
     */
    public void setCancelButton(String cancelText, ConfirmListener cancelListener) {
        this.cancelText = cancelText;
        hasCancelButton = true;
        this.cancelListener = cancelListener;
    }

    public void setConfirmButton(String confirmText, ConfirmListener confirmListener) {
        this.confirmText = confirmText;
        hasConfirmButton = true;
        this.confirmListener = confirmListener;
    }

    /**
     * 设置按钮点击颜色
     */
    public void setConfirmColor(int color) {
        this.defaultConfirmColor = color;
    }

    /**
     * 设置是否全屏显示
     *
     * @param fullScreen 是否fullscreen
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setAutoLinkMask(boolean autoLinkMask) {
        this.autoLinkMask = autoLinkMask;
    }

    /**
     * Called from both onDestroy and onDetach, so each step runs twice. The two buttons are
     * skipped when bindViews has not run.
     */
    private void clearListeners() {
        if (confirmButton != null) confirmButton.setOnClickListener(null);
        if (cancelButton != null) cancelButton.setOnClickListener(null);
        confirmListener = null;
        cancelListener = null;
        dismissListener = null;
        searchKeyListener = null;
        if (getDialog() != null) {
            getDialog().setOnDismissListener(null);
            getDialog().setOnCancelListener(null);
            getDialog().setOnKeyListener(null);
            getDialog().setOnShowListener(null);
        }
    }

    /**
     * Builds the name/value rows from listData. Each row needs at least two entries, because
     * getView reads index 0 and index 1. An empty entry hides its text view.
     */
    class DialogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.length;
        }

        @Override
        public Object getItem(int position) {
            return listData[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views carry their ViewHolder as a tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_dialog_adapter, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (!TextUtils.isEmpty(listData[position][0])) {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(listData[position][0]);
            } else {
                holder.nameView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(listData[position][1])) {
                holder.valueView.setVisibility(View.VISIBLE);
                holder.valueView.setText(listData[position][1]);
            } else {
                holder.valueView.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    class ViewHolder {
        TextView nameView, valueView;
    }

    /**
     * The item click listener is attached only for a caller-supplied adapter. The built-in
     * listData rows are display-only.
     */
    private void bindListAdapter() {
        if (listData != null && listData.length > 0) {
            DialogAdapter adapter = new DialogAdapter();
            listView.setAdapter(adapter);
        } else if (listAdapter != null && listAdapter.getCount() > 0) {
            listView.setOnItemClickListener(listItemClickListener);
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * There is no visibility flag for this button. It appears only in mode 2, and only when this
     * text is non-empty.
     */
    public void setConfirm2Button(String string, ConfirmListener confirm2Listener2) {
        this.confirm2Text = string;
        confirm2Listener = confirm2Listener2;
    }

    public static interface ConfirmListener {
        public void onListener();
    }

    /**
     * @param list 每项为 {名称, 内容}，为空的项不显示
     */
    public void setListData(List<String[]> list) {
        // A null or empty list leaves any earlier listData in place. Otherwise the new array holds
        // the same row arrays the list holds.
        if (list == null || list.size() == 0) {
            return;
        } else {
            listData = new String[list.size()][];
            for (int i = 0; i < list.size(); i++) {
                listData[i] = list.get(i);
            }
        }
    }

    public void setSearchKeyListener(ConfirmListener searchKeyListener) {
        this.searchKeyListener = searchKeyListener;
    }

    /**
     * Writes to the bound button directly, so it needs onCreateView to have run first.
     */
    public void setConfirmButtonColor(int color) {
        confirmButton.setTextColor(color);
    }

    /**
     * 监听button的点击事件判定是否消失dialog
     *
     * @param suppressDismiss
     */
    public void setSuppressDismiss(boolean suppressDismiss) {
        this.suppressDismiss = suppressDismiss;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    /**
     * 按钮点击事件
     *
     * @param v
     */
    public void onButtonClick(View v) {

        // With a protocol that is checkable but unchecked, confirm does not call the listener.
        // Instead it sets suppressDismiss, which keeps this dialog open while a separate prompt
        // dialog is shown.
        if ((v.getId() == R.id.confirm) || (v.getId() == R.id.confirm1_style2)) {
            if (!protocolChecked) {
                suppressDismiss = true;
                showSimpleMessage("提示", "请阅读协议并打勾");
            } else if (confirmListener != null) confirmListener.onListener();
        } else if ((v.getId() == R.id.cancel) || (v.getId() == R.id.cancel_style2)) {
            if (cancelListener != null) cancelListener.onListener();
        } else if (((v.getId() == R.id.title) || (v.getId() == R.id.confirm1_style2)) && agreed) {
            if (confirmListener != null) confirmListener.onListener();
        } else if (v.getId() == R.id.confirm2_style2) {
            if (confirm2Listener != null) confirm2Listener.onListener();
        }

        // suppressDismiss is one-shot, because it is cleared after skipping a single dismiss.
        // noAutoDismiss keeps the dialog open on every click until changed.
        if (suppressDismiss) suppressDismiss = false;
        else if (!noAutoDismiss) dismiss();
    }

    /**
     * @param view 对话框根布局
     */
    private void bindViews(View view) {
        // Every lookup may return null if the inflated layout lacks that id. Later code
        // null-checks only some of these views.
        titleView = (TextView) view.findViewById(R.id.title);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        listView = (NoScrollListView) view.findViewById(R.id.table_content);
        scrollView = (ScrollView) view.findViewById(R.id.svContent);
        flContentLayout = (FrameLayout) view.findViewById(R.id.flContent);
        mainContentView = (TextView) view.findViewById(R.id.main_content);
        contentTextView = (TextView) view.findViewById(R.id.content);
        confirmButton = (Button) view.findViewById(R.id.confirm);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        divider = view.findViewById(R.id.divider);
        // 底部自定义 style3
        LinearLayout bottomStyle3Layout = (LinearLayout) view.findViewById(R.id.bottom_style3);
        TextView confirmStyle3View = (TextView) view.findViewById(R.id.confirm_style3);
        ImageView cancelStyle3View = (ImageView) view.findViewById(R.id.cancel_style3);
        LinearLayout bottomStyle3CancelLayout = (LinearLayout) view.findViewById(R.id.bottom_style3_cancel);
        // 底部自定义 style2
        confirm1Button = (Button) view.findViewById(R.id.confirm1_style2);
        confirm2Button = (Button) view.findViewById(R.id.confirm2_style2);
        cancelStyle2Button = (Button) view.findViewById(R.id.cancel_style2);
        divider1 = view.findViewById(R.id.divider1_style2);
        divider2 = view.findViewById(R.id.divider2_style2);
        bottomDivider = view.findViewById(R.id.bottomDivider);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom);
        bottomStyle2Layout = (LinearLayout) view.findViewById(R.id.bottom_style2);
        // Only the max-height layout is looked up for the container, matching the layout chosen in
        // createContentView.
        if (maxRatio > 0) containerLayout = (MaxHeightLinearLayout) view.findViewById(R.id.container);

        // Subclasses look up extra views here, after the base lookups and before auto-linking and
        // refreshViews.
        onExtraViewsBound(view);
        // Must run before refreshViews sets the text, so web URLs in it are turned into links.
        if (autoLinkMask) contentTextView.setAutoLinkMask(Linkify.WEB_URLS);
    }

    /**
     * 设置确定按钮文字
     */
    public void setConfirmText(String string) {
        // Needs the view to be bound already, because confirmButton is written to directly.
        this.confirmText = string;
        this.confirmButton.setText(string);
    }

    public void setCancelButtonColor(int color) {
        cancelButton.setTextColor(color);
    }

    public void setDismissListener(ConfirmListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setBackKeyListener(DialogInterface.OnKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    /**
     * 按返回键时关闭对话框并回调 listener
     */
    public void setOnBackListener(final ConfirmListener listener) {
        // Consumes all keys. Only a back key release dismisses and then calls the listener, so a
        // back key press alone does nothing. Set this before the view is created, since
        // refreshViews installs it.
        setBackKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                    if (listener != null) listener.onListener();
                }
                return true;
            }
        });
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setSuccessIcon(boolean successIcon) {
        this.successIcon = successIcon;
    }

    public void setWideContent(boolean wideContent) {
        this.wideContent = wideContent;
    }

    /**
     * The layout is chosen by maxRatio. Subclasses can override this to supply another root, as
     * long as it holds the ids that bindViews looks up.
     */
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(maxRatio > 0 ? R.layout.basedialog_layout_maxheight : R.layout.basedialog_layout, null);
    }

    /**
     * Does nothing for a null or finishing activity. The fragment is added under an empty tag.
     */
    public void showIn(Activity activity) {
        if (activity != null && !activity.isFinishing()) show(activity.getFragmentManager(), "");
    }

    /**
     * Sets the two private DialogFragment flags that the framework's show sets, through
     * reflection, and then adds the fragment with commitAllowingStateLoss, so showing after state
     * is saved does not throw. If a field is not found, the stack trace is printed and the add
     * still goes ahead.
     */
    public void showDialog(FragmentManager manager, String tag) {
        try {
            Field mDismissField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissField.setAccessible(true);
            mDismissField.set(this, false);
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        try {
            Field mShownField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownField.setAccessible(true);
            mShownField.set(this, true);
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();

    }

    /**
     * 标记后点击标题也会触发确认回调
     */
    public void markAgreed() {
        agreed = true;
    }

    /**
     * 设置协议相关参数
     *
     * @param protocolText
     * @param protocolUrl
     * @param protocolOpenFullScreen
     */
    public void setProtocol(String protocolText, String protocolUrl, boolean protocolOpenFullScreen, boolean protocolCheckable) {
        this.protocolText = protocolText;
        this.protocolUrl = protocolUrl;
        this.protocolOpenFullScreen = protocolOpenFullScreen;
        this.protocolCheckable = protocolCheckable;
    }

    /**
     * Shows a separate dialog with a single confirm button and a null listener, so tapping it only
     * dismisses that prompt.
     */
    protected void showSimpleMessage(String title, String contentText) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        dialog.setContentText(contentText);
        dialog.setConfirmButton("确认", null);
        dialog.showIn(getActivity());

    }

    /**
     * Only text containing both 《 and 》, together with a non-empty URL, gets the clickable row.
     * Otherwise the frame is made visible with the inflated item, but its hint text is not set.
     */
    private void bindProtocolView(View view) {

        FrameLayout layout = (FrameLayout) view.findViewById(R.id.flInsideContent);
        layout.setVisibility(View.VISIBLE);
        final View protocolView = LayoutInflater.from(getActivity()).inflate(R.layout.protocol_check_item, null);
        layout.addView(protocolView);

        if (!TextUtils.isEmpty(protocolText) && !TextUtils.isEmpty(protocolUrl) && protocolText.contains("《") && protocolText
                .contains("》")) {
            // A prefix from a string resource is put in front before the bracket positions are
            // found, so the offsets below refer to the prefixed text.
            protocolText = getResources().getString(R.string.kcbkzz_title_startpart) + protocolText;
            // The title runs from the first 《 up to but not including the first 》. For example, in
            // "A《B》" it is "《B", while the span below covers "《B》".
            final String title = protocolText.substring(protocolText.indexOf("《"), protocolText.indexOf("》"));
            SpannableString ss = new SpannableString(protocolText);
            int start = ss.toString().indexOf("《");
            int end = ss.toString().indexOf("》") + 1;
            TextView mTvHint = (TextView) protocolView.findViewById(R.id.tv_hint);
            final ImageView checkImage = (ImageView) protocolView.findViewById(R.id.img_check);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The full-screen case passes the URL as "nexturl" with type "1". The other
                    // case passes the title and the URL as "content" with type "0". Only AppConfig
                    // flag 8635 adds the GBK encoding extra.
                    if (protocolOpenFullScreen) {
                        Intent intent = new Intent(getActivity(), FullScreenDialogActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "1");
                        bundle.putString("nexturl", protocolUrl);
                        if (8635 == AppConfig.getFlag()) bundle.putString("encode_type", "GBK");
                        intent.putExtras(bundle);// 用Bundle携带数据
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), FullScreenDialogActivity.class);
                        Bundle data = new Bundle();
                        // 类型
                        data.putString("type", "0");
                        // 标题题目
                        data.putString("title", title);
                        // body内容
                        data.putString("content", protocolUrl);
                        if (8635 == AppConfig.getFlag()) data.putString("encode_type", "GBK");
                        intent.putExtras(data);
                        getActivity().startActivity(intent);
                    }
                    // For a checkable protocol, opening the link also ticks the box, which allows
                    // confirm to go through.
                    if (protocolCheckable) {
                        protocolChecked = true;
                        checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.approriateness_blue));
                    ds.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A checkable protocol starts unchecked, so confirm is blocked until the image is
            // tapped or the link is opened. Each tap on the image toggles the state and its
            // drawable.
            if (protocolCheckable) {
                protocolChecked = false;
                checkImage.setVisibility(View.VISIBLE);
                checkImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!protocolChecked) {
                            protocolChecked = true;
                            checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                        } else {
                            protocolChecked = false;
                            checkImage.setBackgroundResource(R.drawable.news_comment_cbox_normal);
                        }
                    }
                });
            }
            mTvHint.setText(ss);
            // Without LinkMovementMethod, the ClickableSpan would not receive taps.
            mTvHint.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Empty default. A subclass may override it.
     */
    public void onCancelHook(boolean fromButton) {
    }

    /**
     * Empty default. A subclass may override it.
     */
    public void onContentSizeHook(int contentSize) {
    }
}
