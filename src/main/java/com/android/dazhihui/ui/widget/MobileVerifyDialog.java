/*
 * Shows a dialog fragment with a title, message text, a password field, up to two buttons and a
 * send-password control, each reporting clicks to a callback the caller supplies. Callers
 * configure it through setTitle, setContent, setConfirm, setCancel and setSendPasswordListener
 * before showing it. onCreateView then inflates the layout, makes visible the parts those setters
 * flagged, wires one shared click router and copies the stored texts into the views. The confirm
 * button is enabled only while the password field holds text, and the outside-touch setting is
 * stored and reapplied in onStart.
 */
package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.dazhihui.R;

public class MobileVerifyDialog extends DialogFragment {
    /**
     * Flags set by setCancel, setConfirm and setTitle; initViews reads them only once, when the
     * view is built, so setting them after that does not change which parts of an existing view
     * are shown.
     */
    private boolean hasCancel;
    private boolean hasConfirm;
    private boolean hasTitle;
    private Button cancelButton;
    private Button confirmButton;
    private EditText passwordEdit;
    private TextView sendPasswordView;
    private TextView titleView;
    private String cancelText;
    private String title;
    private String confirmText;
    private String content;

    /**
     * Set by the text watcher only for non-empty text; emptying the field, including through
     * clearPassword, leaves the previous value in place.
     */
    private String password;
    /**
     * -1 marks "no custom color", in which case applyTexts leaves the cancel button's text color
     * as the layout gives it.
     */
    private int cancelColor = -1;
    private TextView contentView;
    private View divider;
    private View bottomDivider;
    private LinearLayout bottomLayout;

    /**
     * Does nothing before the view exists; setting empty text fires the watcher, which disables
     * the confirm button.
     */
    public void clearPassword() {
        if (passwordEdit != null) {
            passwordEdit.setText("");
        }
    }

    public String getPassword() {
        return password;
    }

    public MobileVerifyDialog() {
        super();
    }

    public void setTitle(String title) {
        this.title = title;
        hasTitle = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested before the inflated view becomes the dialog's content,
        // as Android requires. initViews must run before bindListeners and applyTexts because both
        // use the view fields it assigns.
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.mobileverify_dialog, null);
        initViews(root);
        bindListeners();
        applyTexts();
        return root;
    }

    /**
     * Copies the stored strings even if a setter was never called, so such a view is given null
     * text.
     */
    private void applyTexts() {
        titleView.setText(title);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        contentView.setText(content);

        if (cancelColor != -1) {
            cancelButton.setTextColor(cancelColor);
        }


    }


    /**
     * Must be called before the view is created for the button to appear, since hasConfirm is read
     * only in initViews; the listener itself is looked up at click time, so replacing it later
     * still takes effect.
     */
    public void setConfirm(String str, OnDialogActionListener action) {


        confirmText = str;
        hasConfirm = true;
        confirmListener = action;
    }

    private OnDialogActionListener confirmListener;

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Each view gets its own ButtonClickListener, but all of them route by view id, so adding a
     * clickable view means adding a branch there.
     */
    private void bindListeners() {
        confirmButton.setOnClickListener(new ButtonClickListener());
        cancelButton.setOnClickListener(new ButtonClickListener());
        sendPasswordView.setOnClickListener(new ButtonClickListener());
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text stores the password and enables confirm in one color; empty text
                // disables confirm and switches it to a second color.
                if (s.length() != 0) {
                    password = s.toString();
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(0xFF3D77F0);
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setTextColor(0xFFA9A9A9);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initViews(View root) {

        titleView = (TextView) root.findViewById(R.id.title);
        confirmButton = (Button) root.findViewById(R.id.confirm);
        cancelButton = (Button) root.findViewById(R.id.cancel);

        contentView = (TextView) root.findViewById(R.id.content);
        passwordEdit = (EditText) root.findViewById(R.id.ml_password);
        sendPasswordView = (TextView) root.findViewById(R.id.ml_sendpassword);
        divider = root.findViewById(R.id.divider);
        bottomDivider = root.findViewById(R.id.bottomDivider);
        bottomLayout = (LinearLayout) root.findViewById(R.id.bottom);

        // This only turns parts on; anything whose flag is false keeps the visibility the layout
        // gives it.
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);

        }

        // With both buttons, the divider between them is shown as well; with just one button, only
        // the bottom divider and bottom bar are shown.
        if (hasCancel && hasConfirm) {
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else if (hasCancel) {
            cancelButton.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else if (hasConfirm) {
            confirmButton.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works directly on sendPasswordView, which initViews assigns, so this can only be called
     * after onCreateView has run.
     */
    public void setSendPasswordStyle(int res, int color, boolean enable, String str) {
        sendPasswordView.setBackgroundResource(res);
        sendPasswordView.setTextColor(color);
        sendPasswordView.setEnabled(enable);
        sendPasswordView.setText(str);
    }

    public interface OnDialogActionListener {
        public void onListener();
    }

    /**
     * The click handler only calls the matching listener and does not dismiss the dialog; a null
     * listener makes that click do nothing.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.confirm) {
                if (confirmListener != null) {
                    confirmListener.onListener();
                }

            } else if (v.getId() == R.id.cancel) {
                if (cancelListener != null) {
                    cancelListener.onListener();
                }

            } else if (v.getId() == R.id.ml_sendpassword) {

                if (sendPasswordListener != null) {
                    sendPasswordListener.onListener();
                }


            }
        }
    }


    public void setCancel(String str, OnDialogActionListener action) {
        cancelText = str;
        hasCancel = true;
        cancelListener = action;

    }

    private OnDialogActionListener sendPasswordListener;

    public void setSendPasswordListener(OnDialogActionListener action) {
        sendPasswordListener = action;
    }


    private OnDialogActionListener cancelListener;


    public void show(FragmentActivity activity) {
        // A null or finishing activity skips showing altogether; otherwise the fragment is shown
        // under an empty tag.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        show(activity.getSupportFragmentManager(), "");
    }

    private boolean outsideCancelable = true;

    /** 点对话框外面是否关闭对话框 */
    public void setOutsideCancelable(boolean outsideCancelable) {
        // If the dialog already exists, the setting is applied at once; otherwise onStart applies
        // the stored value.
        this.outsideCancelable = outsideCancelable;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(outsideCancelable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, so a value set before the dialog existed still takes effect.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(outsideCancelable);
        }
    }
}
