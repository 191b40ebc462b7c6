/*
 * Shows a confirmation dialog where confirm takes effect only once a tickbox is ticked, optionally
 * above a list of agreement links. setAgreements builds one underlined TextView per agreement and
 * records each as unread in readStates. Tapping an item marks it read and opens it by a route
 * chosen from its tags and the directWeb/directText flags. The tickbox handler consults readStates
 * and onButtonClick consults the tick, so setters and setAgreements must run before the views are
 * bound. Prompts appear in new nested ConfirmDialog instances.
 */
package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.FullScreenDialogActivity;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgreementDialog extends ConfirmDialog {
    protected LinearLayout checkLayout;
    protected ImageView checkImage;
    /**
     * Tick state read by onButtonClick and isChecked; starts false.
     */
    protected boolean checked;
    /**
     * This field hides the inherited cancelListener. It decides only whether nested message
     * dialogs get a cancel button, and those buttons run the inherited listener.
     */
    private ConfirmListener cancelListener;
    protected TextView hintView;
    protected String hintText;
    private TextView tipView;
    private String tipText;
    private String notCheckedTip;
    private String notReadTip;
    /**
     * One TextView per agreement, in order; a view's index here equals the id set in
     * setAgreements, which itemClickListener uses to find it.
     */
    private List<TextView> textViews = new ArrayList();
    /**
     * Read flag per agreement index, false after setAgreements and true once tapped; an empty map
     * counts as all read.
     */
    private Map<Integer, Boolean> readStates = new HashMap();
    /**
     * Stays true until setAgreements accepts a list; while true the tip stays hidden and ticking
     * needs no prior reading.
     */
    private boolean listMode = true;
    /**
     * With false, the tick is granted without looking at readStates.
     */
    private boolean needReadAll = true;
    /**
     * Route for web agreements without a sequence: true shows them in a nested dialog, false opens
     * FullScreenDialogActivity.
     */
    private boolean directWeb = false;
    /**
     * Route for text agreements: true shows them in a simple message, false opens
     * FullScreenDialogActivity.
     */
    private boolean directText = true;
    /**
     * When false the tick row is hidden and confirm no longer requires a tick.
     */
    private boolean checkVisible = true;

    public void setNeedReadAll(boolean readAll) {
        this.needReadAll = readAll;
    }

    public void setCheckVisible(boolean visible) {
        this.checkVisible = visible;
    }

    public void setDirectText(boolean direct) {
        this.directText = direct;
    }

    public void setDirectWeb(boolean web) {
        this.directWeb = web;
    }

    /**
     * Runs on every start, so the width follows the current screen width; the height wraps the
     * content.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Dialog width is 90% of the screen width, e.g. 1080 px gives 972.
            dialog.getWindow().setLayout((int) (((double) dm.widthPixels) * 0.9d), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Confirm runs confirmListener when the tick is hidden or set. Otherwise it flags
     * suppressDismiss to keep the dialog open and explains what to tick, using notCheckedTip or a
     * default text quoting the hint label. Without a confirmListener, confirm simply dismisses.
     */
    @Override
    public void onButtonClick(View view) {
        if (view.getId() == R.id.confirm) {
            if (this.confirmListener != null) {
                if (!this.checkVisible || this.checked) {
                    this.confirmListener.onListener();
                } else {
                    this.suppressDismiss = true;
                    showSimpleMessage("提示", TextUtils.isEmpty(this.notCheckedTip) ? "阅读完以上协议,请打勾\u201c" + this.hintView.getText().toString() + "\u201d" : this.notCheckedTip);
                }
            }
        } else if (view.getId() == R.id.cancel && super.cancelListener != null) {
            super.cancelListener.onListener();
        }
        // suppressDismiss lasts for one click: it is reset here so the next click dismisses
        // normally.
        if (this.suppressDismiss) {
            this.suppressDismiss = false;
        } else {
            dismiss();
        }
    }

    public void setCancelListener(ConfirmListener listener) {
        this.cancelListener = listener;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public void setNotCheckedTip(String notCheckedTip) {
        this.notCheckedTip = notCheckedTip;
    }

    public void setNotReadTip(String notReadTip) {
        this.notReadTip = notReadTip;
    }

    /**
     * Either layout must provide check_ll, imgCheck, tvHint and tvTip, because onExtraViewsBound
     * looks all four up.
     */
    @Override
    protected View createContentView(LayoutInflater inflater) {
        if (AppConfig.isSupportFutureProtocolUiShow()) {
            return inflater.inflate(R.layout.private_agreement_layout_future_ui, null);
        }
        return inflater.inflate(R.layout.basedialog_layout2, null);
    }

    /**
     * Hint, tip, checkVisible and listMode are read once here, so they must be set before the
     * views are bound to take effect.
     */
    @Override
    public void onExtraViewsBound(View view) {
        this.checkLayout = (LinearLayout) view.findViewById(R.id.check_ll);
        this.checkImage = (ImageView) view.findViewById(R.id.imgCheck);
        this.hintView = (TextView) view.findViewById(R.id.tvHint);
        this.tipView = (TextView) view.findViewById(R.id.tvTip);
        // The tip appears only when setAgreements has supplied a list.
        if (!this.listMode) {
            this.tipView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(this.hintText)) {
            this.hintView.setText(this.hintText);
        }
        if (!TextUtils.isEmpty(this.tipText)) {
            this.tipView.setText(this.tipText);
        }
        if (this.checkVisible) {
            this.checkLayout.setVisibility(View.VISIBLE);
        } else {
            this.checkLayout.setVisibility(View.GONE);
        }
        // Unticking always succeeds; ticking follows needReadAll and the read states.
        this.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgreementDialog.this.checked) {
                    AgreementDialog.this.checked = false;
                    AgreementDialog.this.checkImage.setBackgroundResource(R.drawable.news_comment_cbox_normal);
                } else if (AgreementDialog.this.needReadAll) {
                    // Without a list there is nothing to read, so the tick is granted at once.
                    if (AgreementDialog.this.listMode) {
                        AgreementDialog.this.checked = true;
                        AgreementDialog.this.checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                        return;
                    }
                    // Checking is only allowed once every listed agreement has been opened
                    boolean readAll = true;
                    for (Map.Entry<Integer, Boolean> entry : AgreementDialog.this.readStates.entrySet()) {
                        if (!((Boolean) entry.getValue()).booleanValue()) {
                            readAll = false;
                            break;
                        }
                    }
                    // Example: with readStates {0:true, 1:false} the loop stops at index 1, so the
                    // not-read message is shown and the box stays unticked.
                    if (readAll) {
                        AgreementDialog.this.checked = true;
                        AgreementDialog.this.checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                        return;
                    }
                    AgreementDialog.this.showSimpleMessage("提示", TextUtils.isEmpty(AgreementDialog.this.notReadTip) ? "经检测您还未阅读完以上协议,请按顺序依次阅读" : AgreementDialog.this.notReadTip);
                } else {
                    AgreementDialog.this.checked = true;
                    AgreementDialog.this.checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                }
            }
        });
    }

    /**
     * Shows one agreement in a non-cancelable nested ConfirmDialog. Content starting with "http"
     * (which also covers "https") loads into a web view, other non-empty content becomes the
     * dialog text, and empty content leaves the body unset.
     */
    private void showContentDialog(String title, String content) {
        ConfirmDialog dialog = new ConfirmDialog();
        if (!TextUtils.isEmpty(content)) {
            if (content.startsWith("https") || content.startsWith("http")) {
                LinearLayout webLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_webview, null);
                ((MyWebVeiw) webLayout.findViewById(R.id.webview)).loadUrl(content);
                dialog.setCustomView(webLayout);
            } else {
                dialog.setContentText(content);
            }
        }
        dialog.setConfirmButton(getResources().getString(R.string.confirm), null);
        if (this.cancelListener != null) {
            // The presence of cancelListener decides whether a cancel button appears, but that
            // button runs the cancel button's listener.
            dialog.setCancelButton(getResources().getString(R.string.cancel), super.cancelListener);
        }
        dialog.setCancelable(false);
        dialog.showIn(getActivity());
    }

    public void setAgreements(Context context, String[] names, String[] urls, boolean[] isWebUrl) {
        setAgreements(context, names, urls, isWebUrl, false);
    }

    /**
     * Requires names and urls of equal, non-zero length, otherwise nothing changes; isWebUrl needs
     * at least as many entries or indexing fails. Each item keeps its name, URL or text, web flag
     * and the shared hasSequence flag as view tags, which itemClickListener reads back.
     */
    public void setAgreements(Context context, String[] names, String[] urls, boolean[] isWebUrl, boolean hasSequence) {
        if (names.length > 0 && names.length == urls.length) {
            this.listMode = false;
            LinearLayout layout = new LinearLayout(context);
            // 1 is VERTICAL, which stacks the agreements in order.
            layout.setOrientation(1);
            for (int i = 0; i < names.length; i++) {
                TextView tv = new TextView(context);
                // 16 is Gravity.CENTER_VERTICAL.
                tv.setGravity(16);
                // The id is both the index into textViews and the key in readStates; for example
                // the third item gets id 2.
                tv.setId(i);
                tv.setTag(R.id.tag_first, names[i]);
                tv.setTag(R.id.tag_second, urls[i]);
                tv.setTag(R.id.tag_third, Boolean.valueOf(isWebUrl[i]));
                tv.setTag(R.id.tag_fourth, Boolean.valueOf(hasSequence));
                tv.setOnClickListener(this.itemClickListener);
                tv.setTextColor(context.getResources().getColor(R.color.contract_color));
                tv.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dip20), context.getResources().getDimensionPixelOffset(R.dimen.dip10), context.getResources().getDimensionPixelOffset(R.dimen.dip20), context.getResources().getDimensionPixelOffset(R.dimen.dip10));
                // Each entry is underlined, so it is drawn as a link.
                tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tv.getPaint().setAntiAlias(true);
                tv.setClickable(true);
                tv.setText(names[i]);
                this.textViews.add(tv);
                layout.addView(tv);
                // Every agreement starts unread, so with needReadAll the tick is refused until
                // each item has been tapped.
                this.readStates.put(Integer.valueOf(i), Boolean.valueOf(false));
            }
            setCustomView(layout);
        }
    }

    /**
     * Greys the tapped item and marks it read before opening it, so tapping alone counts as
     * reading. Web items open through ACTION_VIEW when hasSequence is set, in a nested dialog when
     * directWeb is set, and otherwise in FullScreenDialogActivity with type "1". Text items use a
     * simple message when directText is set, otherwise FullScreenDialogActivity with type "0" plus
     * title and content.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            ((TextView) AgreementDialog.this.textViews.get(id)).setTextColor(AgreementDialog.this.getResources().getColor(R.color.text_gray));
            AgreementDialog.this.readStates.put(Integer.valueOf(id), Boolean.valueOf(true));
            boolean hasSequence = ((Boolean) v.getTag(R.id.tag_fourth)).booleanValue();
            if (((Boolean) v.getTag(R.id.tag_third)).booleanValue()) {
                Intent intent;
                if (hasSequence) {
                    intent = new Intent();
                    // ACTION_VIEW hands the URL to an app the system selects instead of showing it
                    // inside this dialog.
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(v.getTag(R.id.tag_second).toString()));
                    AgreementDialog.this.getActivity().startActivity(intent);
                } else if (AgreementDialog.this.directWeb) {
                    AgreementDialog.this.showContentDialog(v.getTag(R.id.tag_first).toString(), v.getTag(R.id.tag_second).toString());
                } else {
                    intent = new Intent(AgreementDialog.this.getActivity(), FullScreenDialogActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("type", "1");
                    extras.putString("nexturl", v.getTag(R.id.tag_second).toString());
                    if (8635 == AppConfig.getFlag()) {
                        extras.putString("encode_type", "GBK");
                    }
                    intent.putExtras(extras);
                    AgreementDialog.this.getActivity().startActivity(intent);
                }
            } else if (AgreementDialog.this.directText) {
                AgreementDialog.this.showSimpleMessage(v.getTag(R.id.tag_first).toString(), v.getTag(R.id.tag_second).toString());
            } else {
                Intent myIntent = new Intent(AgreementDialog.this.getActivity(), FullScreenDialogActivity.class);
                Bundle myExtras = new Bundle();
                myExtras.putString("type", "0");
                myExtras.putString("title", v.getTag(R.id.tag_first).toString());
                myExtras.putString("content", v.getTag(R.id.tag_second).toString());
                if (8635 == AppConfig.getFlag()) {
                    myExtras.putString("encode_type", "GBK");
                }
                myIntent.putExtras(myExtras);
                AgreementDialog.this.getActivity().startActivity(myIntent);
            }
        }
    };

    /**
     * Uses a fixed confirm label. A cancel button is added only after setCancelListener received a
     * listener, and that button runs the inherited listener.
     */
    @Override
    protected void showSimpleMessage(String title, String info) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        dialog.setContentText(info);
        dialog.setConfirmButton("确认", null);
        if (this.cancelListener != null) {
            dialog.setCancelButton(getResources().getString(R.string.cancel), super.cancelListener);
        }
        dialog.showIn(getActivity());
    }
}
