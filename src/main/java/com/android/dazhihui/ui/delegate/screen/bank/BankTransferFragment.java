/*
 * Drives a bank transfer form with a bank drop-down, an amount field and two password fields. The
 * bank lists and per-bank settings all live in the host TransferMenuNew activity. A tap on the
 * confirm button passes through onClick and then showConfirmDialog, which validate the input. The
 * dialog's confirm button calls submitTransfer, which builds a "11122" trade packet, keeps it as
 * pendingRequest and sends it; handleResponse then reports the outcome and clears the inputs on
 * success. Choosing a bank runs updateFieldStates, which enables or disables each password field
 * from that bank's row in the cached reply. Several steps change with AppConfig.getFlag(),
 * including an extra account row, an amount input filter and a custom password keyboard.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.app.Dialog;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.SoftKeyboard;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;

public class BankTransferFragment extends DelegateFragment implements OnClickListener {
    private TradeRequest bankListRequest;
    /**
     * The transfer request in flight. handleResponse compares replies against it by identity, so
     * only the reply to the latest submission is treated as a transfer result.
     */
    private TradeRequest pendingRequest;
    private TradePacket responseData;
    private SoftKeyboard keyboard;
    private View rootView;
    private LinearLayout accountRow;
    public DropDownEditTextView bankSpinner;
    private EditText moneyEdit, passwordEdit, password2Edit, accountNameEdit;
    private TextView balanceLink;
    private Button confirmButton;
    /**
     * Re-applies the drop-down's own data list and current selection. onResume posts this after
     * 1000 ms, and onFragmentChanged posts it after 500 ms whenever the fragment becomes visible.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (bankSpinner != null)
                bankSpinner.setDataList(bankSpinner.getDataList(), bankSpinner.getSelectedItemPosition(), false);
        }
    };

    /**
     * The cast assumes the host activity is TransferMenuNew and throws ClassCastException
     * otherwise; the same holds for every other getActivity() cast here.
     */
    private boolean hasBankList() {
        return ((TransferMenuNew) getActivity()).accountLabels != null;
    }

    /**
     * Clears the amount and both passwords but keeps the selected bank and the account name row.
     */
    private void clearInputs() {
        moneyEdit.setText("");
        passwordEdit.setText("");
        password2Edit.setText("");
    }

    private void initAccountRow() {
        this.bankSpinner.setEditable(false);
        this.bankSpinner.initDropDown();
        // Only under this flag is accountNameEdit looked up; otherwise it stays null, which is why
        // submitTransfer and BankChangeListener read it behind the same flag test.
        if (AppConfig.getFlag() == 8647) {
            this.accountRow.setVisibility(View.VISIBLE);
            this.accountNameEdit = (EditText) this.rootView.findViewById(R.id.page_one_accoutname);
            this.accountNameEdit.setText("\u8d44\u91d1\u8d26\u53f7");
            this.accountNameEdit.setEnabled(false);
        } else {
            this.accountRow.setVisibility(View.GONE);
        }
    }

    /**
     * Used only under flag 8680. One SoftKeyboard serves both password fields and is re-attached
     * to whichever field is touched or focused, while disableSoftInput suppresses the system
     * keyboard.
     */
    private void setupCustomKeyboard() {
        disableSoftInput(this.passwordEdit);
        this.keyboard = new SoftKeyboard(getActivity(), getActivity(), this.passwordEdit, null);
        this.keyboard.hide();
        this.passwordEdit.setOnTouchListener(new OnTouchListener() {

            // Returning true consumes the touch, so the field's own touch handling does not run;
            // the cursor is placed from the touch's x position instead.
            public boolean onTouch(View view, MotionEvent motionEvent) {
                BankTransferFragment.this.keyboard.show();
                BankTransferFragment.this.keyboard.attachTo(BankTransferFragment.this.passwordEdit);
                BankTransferFragment.this.passwordEdit.requestFocus();
                BankTransferFragment.this.keyboard.setCursorFromX(motionEvent.getX());
                return true;
            }
        });
        this.passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            // Losing focus hides the shared keyboard. Gaining focus re-attaches it and sets a
            // dismiss listener that hides it again.
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    BankTransferFragment.this.keyboard.attachTo(BankTransferFragment.this.passwordEdit);
                    BankTransferFragment.this.keyboard.show();
                    BankTransferFragment.this.keyboard.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {
                        @Override
                        public void onDismiss() {
                            BankTransferFragment.this.keyboard.hide();
                        }
                    });
                    return;
                }
                BankTransferFragment.this.keyboard.hide();
            }
        });
        disableSoftInput(this.password2Edit);
        // Same handling as the first password field, aimed at password2Edit.
        this.password2Edit.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View view, MotionEvent motionEvent) {
                BankTransferFragment.this.keyboard.show();
                BankTransferFragment.this.keyboard.attachTo(BankTransferFragment.this.password2Edit);
                BankTransferFragment.this.password2Edit.requestFocus();
                BankTransferFragment.this.keyboard.setCursorFromX(motionEvent.getX());
                return true;
            }
        });
        this.password2Edit.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    BankTransferFragment.this.keyboard.attachTo(BankTransferFragment.this.password2Edit);
                    BankTransferFragment.this.keyboard.show();
                    BankTransferFragment.this.keyboard.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {
                        @Override
                        public void onDismiss() {
                            BankTransferFragment.this.keyboard.hide();
                        }
                    });
                    return;
                }
                BankTransferFragment.this.keyboard.hide();
            }
        });
    }

    private void bindListeners() {
        this.balanceLink.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        BankChangeListener bankChangeListener = new BankChangeListener();
        this.bankSpinner.setOnItemChangeListener(bankChangeListener);
        // Under flag 8678 the amount is filtered as it is typed: a lone "." is cleared, and more
        // than two decimals are cut back to two. Example: "12.345" has its point at index 2 and 6
        // - 1 - 2 = 3 digits after it, so it becomes "12.34" with the cursor at the end.
        if (AppConfig.getFlag() == 8678) {
            this.moneyEdit.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().trim().substring(0).equals(".")) {
                        BankTransferFragment.this.moneyEdit.setText("");
                        return;
                    } else if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
                        // keep at most two decimal places
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        // setText fires this watcher again, but the shortened text now has two
                        // decimals and falls into the last branch, so the recursion stops after
                        // one pass.
                        BankTransferFragment.this.moneyEdit.setText(s);
                        BankTransferFragment.this.moneyEdit.setSelection(s.length());
                        return;
                    } else {
                        return;
                    }
                }
            });
        }
    }

    /**
     * Sets both password fields from field "1303" of the given row in the cached reply, treating
     * an empty or missing value as "1". The codes map as follows: "0" disables both fields, "1"
     * enables only the first, "2" enables only the second, and "3" enables both. Each change also
     * clears the field and sets its hint and masking. Any other code leaves both fields as they
     * were, and so does an empty or missing cached reply.
     */
    private void updateFieldStates(int position) {
        boolean canTransfer = true;
        if (((TransferMenuNew) getActivity()).cachedResponse == null || ((TransferMenuNew) getActivity()).cachedResponse.getRowCount() == 0) {
            canTransfer = false;
        }
        if (canTransfer) {
            String transFlag = ((TransferMenuNew) getActivity()).cachedResponse.getValue(position, "1303");
            String tag1339 = ((TransferMenuNew) getActivity()).cachedResponse.getValue(position, "1339");
            String tag1340 = ((TransferMenuNew) getActivity()).cachedResponse.getValue(position, "1340");

            String fundPwdFlag = transFlag;
            if (fundPwdFlag == null || fundPwdFlag.equals("")) {
                fundPwdFlag = "1";
            }
            if (tag1339 == null || tag1339.equals("")) {
                tag1339 = "";
            }
            if (tag1340 == null || tag1340.equals("")) {
                tag1340 = "";
            }
            if (fundPwdFlag.equals("0") || fundPwdFlag.equals("2")) {
                this.passwordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
                // Raw input type 2 is InputType.TYPE_CLASS_NUMBER, so the fields take digits.
                this.passwordEdit.setRawInputType(2);
                this.passwordEdit.setText("");
                this.passwordEdit.setHint("\u65e0\u9700\u586b\u5199");
                this.passwordEdit.setEnabled(false);
            }
            if (fundPwdFlag.equals("1") || fundPwdFlag.equals("3")) {
                this.passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                this.passwordEdit.setRawInputType(2);
                this.passwordEdit.setText("");
                this.passwordEdit.setHint("\u8f93\u5165\u94f6\u884c\u5bc6\u7801");
                this.passwordEdit.setEnabled(true);
            }
            if (fundPwdFlag.equals("0") || fundPwdFlag.equals("1")) {
                this.password2Edit.setTransformationMethod(new HideReturnsTransformationMethod());
                this.password2Edit.setRawInputType(2);
                this.password2Edit.setText("");
                this.password2Edit.setHint("\u65e0\u9700\u586b\u5199");
                this.password2Edit.setEnabled(false);
            }
            if (fundPwdFlag.equals("2") || fundPwdFlag.equals("3")) {
                this.password2Edit.setTransformationMethod(new PasswordTransformationMethod());
                this.password2Edit.setRawInputType(2);
                this.password2Edit.setText("");
                this.password2Edit.setHint("\u8f93\u5165\u8d44\u91d1\u5bc6\u7801");
                this.password2Edit.setEnabled(true);
            }
        }
    }


    /**
     * Does nothing when TradeUtils.isLoggedIn() is false, and shows a message without sending when
     * the cached reply is missing. If the account type or number arrays are not loaded yet, it
     * asks the activity to request them instead of sending.
     */
    public void submitTransfer() {
        if (((TransferMenuNew) getActivity()).cachedResponse == null) {
            showMessage("\u6b64\u529f\u80fd\u5df2\u7ecf\u5173\u95ed.");
        } else if (TradeUtils.isLoggedIn()) {
            String capitalPassword = this.passwordEdit.getText().toString();
            String bankPassword = this.password2Edit.getText().toString();
            String amount = this.moneyEdit.getText().toString();
            if (!(((TransferMenuNew) getActivity()).accountTypes == null || ((TransferMenuNew) getActivity()).accountNumbers == null)) {
                // The drop-down position indexes accountTypes and accountNumbers, so both arrays
                // must follow the drop-down's order; the type goes out as field "1028".
                int transdir = (((TransferMenuNew) getActivity()).accountTypes)[this.bankSpinner.getSelectedItemPosition()];
                String bankAccountId = (((TransferMenuNew) getActivity()).accountNumbers)[this.bankSpinner.getSelectedItemPosition()];

                TradePacket transferPacket = TradeUtils.createPacket("11122");
                transferPacket.putInt("1193", 0);
                transferPacket.putString("1186", bankAccountId);
                // passwordEdit's text goes out as "1189" and password2Edit's as "1031". A disabled
                // field sends the empty text that updateFieldStates left in it, and the amount is
                // sent exactly as typed.
                transferPacket.putString("1189", capitalPassword);
                transferPacket.putString("1031", bankPassword);
                transferPacket.putString("1192", amount);
                transferPacket.putInt("1028", transdir);
                if (AppConfig.getFlag() == 8647) {
                    transferPacket.putString("1017", this.accountNameEdit.getText().toString());
                }

                CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(transferPacket.build())};
                this.pendingRequest = new TradeRequest(packets);
                // The listener is registered before sending so that the reply reaches
                // handleResponse, where it is matched against pendingRequest.
                registRequestListener(this.pendingRequest);
                sendRequest(this.pendingRequest, true);
            } else {
                ((TransferMenuNew) getActivity()).requestAccounts();
            }
        }
    }

    /**
     * Validation happens here after the dialog is built, and a failed check returns without
     * showing it. The password check reads as (first field enabled and empty) or (second field
     * enabled and empty), so a disabled field is never required.
     */
    public void showConfirmDialog() {
        final Dialog dialog = new Dialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.transfer_dialog, null);
        // Feature 1 is Window.FEATURE_NO_TITLE.
        dialog.requestWindowFeature(1);
        dialog.getWindow().setContentView(view);
        dialog.setTitle("\u63d0\u793a\u4fe1\u606f");
        TextView bankNameText = (TextView) view.findViewById(R.id.transfer_banker_name);
        TextView moneyText = (TextView) view.findViewById(R.id.transfer_banker_number);
        TextView messageText = (TextView) view.findViewById(R.id.transfer_banker_tips);
        String capitalPassword = this.passwordEdit.getText().toString();
        String bankPassword = this.password2Edit.getText().toString();
        String amount = "\u8f6c\u8d26\u91d1\u989d\uff1a"+this.moneyEdit.getText().toString();
        String bankName =  this.bankSpinner.getCurrentItem().toString();
        if (this.moneyEdit.getText().toString().length() == 0) {
            showToast("   \u8bf7\u8f93\u5165\u8f6c\u8d26\u91d1\u989d");
            return;
        }
        if (this.passwordEdit.isEnabled() && capitalPassword.equals("") || this.password2Edit.isEnabled() && bankPassword.equals("")) {
            showPromptDialog(10);
            return;
        }
        moneyText.setText(amount);
        bankNameText.setText("\u94f6\u884c\u540d\u79f0\uff1a" + bankName);
        Button cancelButton = (Button) view.findViewById(R.id.transfer_negativeButton);
        Button confirmButton = (Button) view.findViewById(R.id.transfer_positiveButton);
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog closes as soon as submitTransfer returns, without waiting for the reply; the
        // result appears later through handleResponse.
        confirmButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                BankTransferFragment.this.submitTransfer();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A null packet shows an error chosen by which request it answers. A reply to pendingRequest
     * that passes checkConnected shows field "1208" of row 0 on success, with an extra line under
     * flag 8704, and then clears the inputs. A failure shows the packet's message, and clears the
     * inputs first only under flags 8678 and 8661.
     */
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket pack = ((TradeResponse2) response).getTradePack();
        if (pack == null) {
            if (request == this.bankListRequest) {
                showMessage("\u83b7\u53d6\u53ef\u8f6c\u8d26\u94f6\u884c\u5217\u8868\u5931\u8d25\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5\u3002");
            } else if (request == this.pendingRequest) {
                showMessage("\u3000\u3000\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u672a\u6536\u5230\u8f6c\u8d26\u8bf7\u6c42\u7684\u8fd4\u56de\u4fe1\u606f\u3002");
            }
        }
        if (CryptoPacket.checkConnected(pack, getActivity()) && request == this.pendingRequest) {
            this.responseData = TradePacket.parse(pack.getPayload());
            if (this.responseData.isSuccess()) {
                showMessage(this.responseData.getValue(0, "1208") + (AppConfig.getFlag() == 8704 ? "\n\u8bf7\u5728\u8f6c\u8d26\u6d41\u6c34\u67e5\u8be2\u83dc\u5355\u67e5\u8be2\u7ed3\u679c\u3002" : ""));
                clearInputs();
                return;
            }
            if (AppConfig.getFlag() == 8678 || AppConfig.getFlag() == 8661) {
                clearInputs();
            }
            showToast(this.responseData.getMessage());
        }
    }

    /**
     * Only shows a toast after the base handling; the form keeps its inputs.
     */
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        Toast.makeText(getActivity(), "\u8bf7\u6c42\u8d85\u65f6......", Toast.LENGTH_SHORT).show();
    }



    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tf_btn_one) {
            if (!hasBankList()) {
                Toast TransferMessage = Toast.makeText(getActivity(), "　　没能获取可用的银行列表信息，请重试。", Toast.LENGTH_SHORT);
                TransferMessage.setGravity(Gravity.CENTER, 0, 0);
                TransferMessage.show();
                return;
            }
            // && binds tighter than ||, so the flag 8678 test applies only to the empty check. A
            // lone "." and any amount that parses to zero, such as "0.00", are rejected under
            // every flag. An empty amount that gets past this test is still stopped by
            // showConfirmDialog's length check.
            if (AppConfig.getFlag() == 8678 && this.moneyEdit.getText().length() == 0 || this.moneyEdit.getText().toString().equals(".") || DataUtils.parseDoubleSafe(this.moneyEdit.getText().toString()) == 0.0d) {
                Toast TransferMessage1 = Toast.makeText(getActivity(), "　　您输入的金额错误，必须大于0", Toast.LENGTH_SHORT);
                TransferMessage1.setGravity(Gravity.CENTER, 0, 0);
                TransferMessage1.show();
                return;
            }
            showConfirmDialog();
        } else if (id == R.id.tv_inquiryBalance) {
            startScreen(BalanceInquire.class);
        }
    }

    /**
     * bindListeners runs before initAccountRow and the keyboard setup, and all three use the views
     * found above, so the lookups must come first.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.transfer_layout_one, container, false);
        this.accountRow = (LinearLayout) this.rootView.findViewById(R.id.page_one_ll_accout);
        this.bankSpinner = (DropDownEditTextView) this.rootView.findViewById(R.id.page_one_bankname);
        this.moneyEdit = (EditText) this.rootView.findViewById(R.id.page_one_money);
        this.passwordEdit = (EditText) this.rootView.findViewById(R.id.page_one_pw);
        this.password2Edit = (EditText) this.rootView.findViewById(R.id.page_one_pw2);
        this.balanceLink = (TextView) this.rootView.findViewById(R.id.tv_inquiryBalance);
        this.confirmButton = (Button) this.rootView.findViewById(R.id.tf_btn_one);
        bindListeners();
        initAccountRow();
        if (AppConfig.getFlag() == 8680) {
            setupCustomKeyboard();
        }
        return this.rootView;
    }

    /**
     * Schedules the drop-down refresh through handler each time the fragment is shown again.
     */
    public void onFragmentChanged(boolean hidden) {
        super.onFragmentChanged(hidden);
        if (!hidden) {
            this.handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    public void onResume() {
        super.onResume();
        this.handler.sendEmptyMessageDelayed(0, 1000);
    }

    // Stops the system soft keyboard from showing when the field gets focus
    private void disableSoftInput(EditText editText) {
        String methodName = null;
        // On API 16 and later the setter is setShowSoftInputOnFocus, and on API 14 to 15 it is
        // setSoftInputShownOnFocus; both are called by name. Older versions fall back to input
        // type 0, which stops keyboard input on the field.
        if (VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            editText.setInputType(0);
            return;
        }
        // A reflection failure is only logged, and the field keeps its default focus behaviour.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            Method method = EditText.class.getMethod(methodName, new Class[]{Boolean.TYPE});
            method.setAccessible(true);
            method.invoke(editText, new Object[]{Boolean.valueOf(false)});
        } catch (Exception e) {
            Functions.logException(e);
        }
    }

    class BankChangeListener implements DropDownEditTextView.OnItemChangeListener {
        BankChangeListener() {
        }

        @Override
        public void onItemChange(String src, int position) {
            // The position indexes cachedResponse rows, accountCodes, accountTypes and
            // accountNumbers alike, so all of them must follow the drop-down's order.
            BankTransferFragment.this.bankSpinner.setSelection(position, false);
            BankTransferFragment.this.updateFieldStates(position);
            if (AppConfig.getFlag() == 8647) {
                // accountNameEdit exists only under this flag; see initAccountRow.
                BankTransferFragment.this.accountNameEdit.setText((CharSequence) ((TransferMenuNew) BankTransferFragment.this.getActivity()).accountCodes.get(position));
            }
        }
    }

    /** 转账前的提示：10 为已启用的资金密码或银行密码未填 */
    private void showPromptDialog(int type) {
        // Any type other than 10 shows nothing.
        if (type == 10) {
            showMessage("请输入密码");
        }
    }
}
