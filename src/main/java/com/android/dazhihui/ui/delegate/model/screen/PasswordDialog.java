/*
 * Shows a modal password prompt. onCreate inflates the layout and binds the views, show focuses
 * the input and raises the soft keyboard, and the confirm and cancel buttons report to a
 * PasswordListener. The caller switches to the spinner with showProgress while its request runs.
 * The three ResponseListener callbacks (response, timeout and network error) each switch back to
 * the input field. Nothing in the dialog dismisses it; that is left to the caller or listener.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.widget.ToastMaker;

public class PasswordDialog extends AlertDialog implements ResponseListener {

    private PasswordListener listener;
    private EditText passwordInput;
    private Button orderButton;
    private Button cancelButton;
    private ProgressBar progressBar;
    private Context context;

    public PasswordDialog(Context context) {
        super(context, R.style.margin_passwords_dialog_style);
        this.context = context;
    }

    private void initLayout() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.margin_passwords_dialog, null);
        setContentView(view);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Width is two thirds of the screen width, dividing first in integers: 1080 px gives
        // 1080/3*2 = 720 and 1000 px gives 666.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels / 3 * 2;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(lp);
        bindViews(view);
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public void hideKeyboard() {
        // Uses the Context passed to the constructor rather than getContext(), and closes the
        // keyboard attached to the input's window.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
    }

    /**
     * 显示输入
     */
    public void showInput() {
        // The view fields stay null until onCreate has run, so this call and showProgress do
        // nothing if made before the dialog is first shown.
        if (progressBar != null && passwordInput != null) {
            progressBar.setVisibility(View.GONE);
            passwordInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示进度
     */
    public void showProgress() {
        if (progressBar != null && passwordInput != null) {
            progressBar.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        showInput();
    }

    @Override
    public void handleTimeout(NetRequest request) {
        showInput();
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        showInput();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    @Override
    public void show() {
        super.show();
        // super.show() has already run onCreate, so passwordInput is bound here. Clearing this
        // flag lets the window take input-method focus so the keyboard can appear for the field.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        passwordInput.setFocusable(true);
        passwordInput.setFocusableInTouchMode(true);
        passwordInput.requestFocus();
        // 打开软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void bindViews(View view) {
        passwordInput = (EditText) view.findViewById(R.id.edt_psw);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        orderButton = (Button) view.findViewById(R.id.btnOrder);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does not dismiss the dialog, and with no listener set the button has no
                // effect.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = getPassword();
                // Empty input only shows a toast, and the listener is not told and the keyboard
                // stays open.
                if (TextUtils.isEmpty(password)) {
                    ToastMaker.showCenterToast(getContext(), "请输入密码");
                } else {
                    // The keyboard is hidden before onConfirm runs. Showing progress, clearing the
                    // field or dismissing is left to the listener.
                    hideKeyboard();
                    if (listener != null) {
                        listener.onConfirm(getPassword());
                    }
                }
            }
        });

    }

    public void setListener(PasswordListener l) {
        this.listener = l;
    }

    public interface PasswordListener {
        public void onConfirm(String input);

        public void onCancel();

    }

    public void clearInput() {
        if (passwordInput != null) {
            // Does nothing before onCreate has bound the field.
            passwordInput.setText("");
        }
    }

}
