/*
 * Runs the transfer form page of a bank transfer screen: the user picks an account, enters an
 * amount and any required passwords, and the page sends a trade packet and shows the reply.
 * Account lists, per-row cached data and the selected account's extra info live on the host
 * TransferMenuNew activity, and every list here is indexed by the drop-down's selected position.
 * requestBalance sends a bank list query whose reply handleResponse stores in bankTable or
 * bankTableExtended, depending on AppConfig.getFlag(); it then picks the default row and fills the
 * drop-down. Choosing an item runs BankSelectListener, which sets up the password fields and shows
 * the matching balance. Tapping the transfer button validates the input, opens showConfirmDialog,
 * and its confirm button calls doTransfer; the result comes back through handleResponse.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.SoftKeyboard;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment page that also acts as the click listener for its own transfer, transfer-all and
 * phone views; onClick tells them apart by view id.
 */
public class BankTransferPageTwo extends DelegateFragment implements View.OnClickListener {

    /**
     * The drop-down's selected position indexes the host activity's parallel lists (accountCodes,
     * accountTypes, accountNumbers, accountLabels, extraInfos, secondaryInfos) and the rows of its
     * cachedResponse.
     */
    public DropDownEditTextView bankDropDown;
    private EditText moneyEdit;
    private EditText passwordEdit;// 密码框
    private EditText bankPasswordEdit;// 银行密码框
    private EditText accountNameEdit;
    private TextView totalSumText;
    private TextView tipText;
    private LinearLayout accountLayout;
    private View divideLine;
    /**
     * Row count of the last successful bank list reply; it sizes bankTable or bankTableExtended.
     */
    private int bankCount;// 转账银行个数
    /**
     * Created only by initSecureKeyboards, which onCreateView calls only when the flag is 8680;
     * under other flags it stays null and no listener touches it.
     */
    private SoftKeyboard secureKeyboard; // 密码安全键盘
    /**
     * The three TradeRequest fields are kept so that handleResponse can tell which request a reply
     * belongs to, by reference equality; each send replaces the stored instance.
     */
    private TradeRequest bankListRequest;
    private TradeRequest bankInfoRequest;
    private TradeRequest transferRequest;
    /**
     * Parsed reply to the latest transfer request.
     */
    private TradePacket bankResponse;
    /**
     * Rows of {field 1017, field 1079} from the bank list reply, filled only for flags 8647, 8624,
     * 8661, 8662, 8678 and 8650; column 0 is matched against accountCodes and column 1 is shown as
     * the balance.
     */
    private String[][] bankTable;
    /**
     * Rows of {1017, 1028, 1415, 1079} for the second group of flags; column 1 is compared with
     * accountTypes, column 2 with secondaryInfos, and column 3 is shown as the balance.
     */
    private String[][] bankTableExtended;
    private TextView transferAllText;
    private Button transferButton;
    private View rootView;
    private TextView tipTitle;
    private LinearLayout tipLayout;
    private TextView phoneText;
    /**
     * Set by requestPhone; handleResponse checks this reference before treating a reply as raw
     * JSON and not as a trade packet.
     */
    com.android.dazhihui.network.protocol.ParamRequest phoneRequest;
    /**
     * Re-applies the drop-down's own data list at its current selection, passing false as the last
     * argument; onResume and onFragmentChanged post it with a 500 ms delay.
     */
    final Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (bankDropDown != null){
                bankDropDown.setDataList(bankDropDown.getDataList(), bankDropDown.getSelectedItemPosition(), false);
            }
        }
    };

    // 如果上一个页面的银行列表拿取失败，则无法拿到数据
    private boolean hasBankList() {
        // Requires the host activity to be TransferMenuNew, since the cast throws otherwise; a
        // null accountLabels means the activity never loaded the account list.
        TransferMenuNew ac = (TransferMenuNew) getActivity();
        return (ac.accountLabels != null);
    }

    // 清空资金密码和转账金额
    private void clearInputs() {
        // The bank password field is left as it is; updatePasswordFields clears it when the
        // selection changes.
        passwordEdit.setText("");
        moneyEdit.setText("");
    }

    private void initAccountView() {
        // The drop-down is made read-only, so the user can only choose from the list.
        bankDropDown.setEditable(false);
        bankDropDown.initDropDown();
        // accountNameEdit is looked up only under flag 8647 and stays null otherwise;
        // BankSelectListener and doTransfer write or read it only under the same flag.
        if (AppConfig.getFlag() == 8647) {
            accountLayout.setVisibility(View.VISIBLE);
            divideLine.setVisibility(View.VISIBLE);
            accountNameEdit = (EditText) rootView.findViewById(R.id.page_two_accoutname);
            accountNameEdit.setText("资金账号");
            accountNameEdit.setEnabled(false);
        } else {
            accountLayout.setVisibility(View.GONE);
            divideLine.setVisibility(View.GONE);
        }
    }

    private void initSecureKeyboards() {
        // 资金密码安全键盘
        disableSoftInput(passwordEdit);
        // A single SoftKeyboard serves both password fields; each listener re-attaches it to the
        // field being used before typing starts.
        secureKeyboard = new SoftKeyboard(getActivity(), getActivity(), passwordEdit, null);
        secureKeyboard.hide();
        // Returning true consumes the touch, so the EditText never handles it itself; focus and
        // the cursor position taken from the touch x are set by hand instead.
        passwordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                secureKeyboard.show();
                secureKeyboard.attachTo(passwordEdit);
                passwordEdit.requestFocus();
                secureKeyboard.setCursorFromX(event.getX());
                return true;
            }
        });
        // Gaining focus attaches and shows the keyboard, and losing focus hides it; the dismiss
        // listener is set again on every focus gain.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    secureKeyboard.attachTo(passwordEdit);
                    secureKeyboard.show();
                    secureKeyboard.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {
                        @Override
                        public void onDismiss() {
                            secureKeyboard.hide();
                        }
                    });
                } else {
                    secureKeyboard.hide();
                }
            }
        });

        // 银行密码安全键盘
        disableSoftInput(bankPasswordEdit);
        // Same setup as the fund password field above, so moving between the two fields moves the
        // shared keyboard with them.
        bankPasswordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                secureKeyboard.show();
                secureKeyboard.attachTo(bankPasswordEdit);
                bankPasswordEdit.requestFocus();
                secureKeyboard.setCursorFromX(event.getX());
                return true;
            }
        });
        bankPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    secureKeyboard.attachTo(bankPasswordEdit);
                    secureKeyboard.show();
                    secureKeyboard.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {
                        @Override
                        public void onDismiss() {
                            secureKeyboard.hide();
                        }
                    });
                } else {
                    secureKeyboard.hide();
                }
            }
        });
    }

    private void bindListeners() {
        transferAllText.setOnClickListener(this);
        transferButton.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        // Picking a drop-down item runs BankSelectListener.onItemChange with the chosen index.
        BankSelectListener l = new BankSelectListener();
        bankDropDown.setOnItemChangeListener(l);

        // Only under flag 8678 is the amount limited as it is typed: a lone dot is cleared and
        // anything past two decimals is cut off.
        if (AppConfig.getFlag() == 8678) {
            moneyEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    String editable = charSequence.toString().trim();
                    if(editable.substring(0).equals(".")){
                        moneyEdit.setText("");
                        return;
                    }
                    if (charSequence.toString().contains(".")) {
                        // Counts the digits after the dot; for "12.345" that is 6 - 1 - 2 = 3,
                        // which is more than 2, so the text is cut to index 2 + 3 and becomes
                        // "12.34".
                        if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                            charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                            // setText fires this watcher again, but the shortened text has at most
                            // two decimals, so the second pass changes nothing; the cursor is then
                            // moved to the end.
                            moneyEdit.setText(charSequence);
                            moneyEdit.setSelection(charSequence.length());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
    }

    /**
     * 电话号码查询
     */
    private void requestPhone() {
        // Hotline lookup; the request goes to the configured URL and the JSON reply is handled in
        // the phoneRequest branch of handleResponse. It is only sent after a bank list reply under
        // flag 8650.
        phoneRequest = new ParamRequest();
        phoneRequest.setUrl(AppConfig.getFunctionalKfrxUrl());
        registRequestListener(phoneRequest);
        sendRequest(phoneRequest);
    }

    // 转入银行点击事件监听器
    class BankSelectListener implements DropDownEditTextView.OnItemChangeListener {

        @Override
        public void onItemChange(String un, int sel) {
            // The drop-down selection is set again before anything reads it, so the lookups below
            // use the same index the user chose.
            bankDropDown.setSelection(sel, false);
            updatePasswordFields(sel);//每个银行有可能都要填写银行密码，所以要根据选择,更新所有的密码框
            boolean found = false;
            // 资金账号转账，需要同时指定资金账号
            if (AppConfig.getFlag() == 8647) {
                // The account field shows the selected account code, and the balance row is found
                // where bankTable column 0 equals that code.
                accountNameEdit.setText(((TransferMenuNew) getActivity()).accountCodes.get(sel));
                // 同时更新可用余额
                if (bankTable != null) {
                    // A linear scan that stops at the first match; if nothing matches, found stays
                    // false and the fallback below applies.
                    for (int i = 0; i < bankTable.length; ++i) {
                        if (((TransferMenuNew) getActivity()).accountCodes.get(sel) != null
                                && ((TransferMenuNew) getActivity()).accountCodes.get(sel).equals(
                                bankTable[i][0])) {
                            found = true;
                            totalSumText.setText(bankTable[i][1]);
                            break;
                        }
                    }
                }
            } else if (AppConfig.getFlag() == 8624
                    || AppConfig.getFlag() == 8661
                    || AppConfig.getFlag() == 8662
                    || AppConfig.getFlag() == 8678 || AppConfig.getFlag() == 8650) {

                if (bankTable != null) {
                    for (int i = 0; i < bankTable.length; ++i) {
                        // This branch checks for a null code before comparing, as the 8647 branch
                        // above does.
                        if (((TransferMenuNew) getActivity()).accountCodes.get(sel) != null
                                && ((TransferMenuNew) getActivity()).accountCodes.get(sel).equals(
                                bankTable[i][0])) {
                            found = true;
                            totalSumText.setText(bankTable[i][1]);
                            break;
                        }
                    }
                }
            } else if (AppConfig.getFlag() == 8682
                    || AppConfig.getFlag() == 8704
                    || AppConfig.getFlag() == 8617
                    || AppConfig.getFlag() == 8621
                    || AppConfig.getFlag() == 8657
                    || AppConfig.getFlag() == 8627
                    || AppConfig.getFlag() == 8702
                    || AppConfig.getFlag() == 8646) {
                if (bankTableExtended != null) {
                    for (int i = 0; i < bankTableExtended.length; ++i) {
                        // A row matches only when all three agree: the code with column 0, the
                        // secondary info with column 2, and the account type, turned into a
                        // string, with column 1. The balance shown is from column 3.
                        if (((TransferMenuNew) getActivity()).accountCodes.get(sel).equals(
                                bankTableExtended[i][0])
                                && ((TransferMenuNew) getActivity()).secondaryInfos.get(sel).equals(
                                bankTableExtended[i][2])
                                && (("" + ((TransferMenuNew) getActivity()).accountTypes[sel]).equals(bankTableExtended[i][1]))) {
                            found = true;
                            totalSumText.setText(bankTableExtended[i][3]);
                            break;
                        }
                    }
                }
            } else if (AppConfig.getFlag() == 8671
                    || AppConfig.getFlag() == 8677
                    || AppConfig.getFlag() == 8663
                    || AppConfig.getFlag() == 8606) {
                if (bankTableExtended != null) {
                    for (int i = 0; i < bankTableExtended.length; ++i) {
                        // These flags match on account type alone, so the first row whose column 1
                        // equals the selected type supplies the balance.
                        if (("" + ((TransferMenuNew) getActivity()).accountTypes[sel]).equals(bankTableExtended[i][1])) {
                            found = true;
                            totalSumText.setText(bankTableExtended[i][3]);
                            break;
                        }
                    }
                }
            }

            // If no table row matched and the activity holds a non-empty value for this index,
            // that value is shown; otherwise totalSumText keeps whatever it showed before.
            String balance = ((TransferMenuNew) getActivity()).extraInfos.get(sel);
            // 通过本地没有找到余额，则使用请求返回的信息
            if (!found && !TextUtils.isEmpty(balance)) {
                totalSumText.setText(balance);
            }
        }
    }

    // 根据选择动态更新所有的密码框
    private void updatePasswordFields(int mSelected) {
        // Does nothing until the host activity has a cached reply with at least one row; fields
        // 1303, 1339 and 1340 are read from row mSelected of that reply.
        if (((TransferMenuNew) getActivity()).cachedResponse == null) {
            return;
        }

        if(((TransferMenuNew) getActivity()).cachedResponse.getRowCount() == 0){
            return;
        }

        String bankPWField = ((TransferMenuNew) getActivity()).cachedResponse.getString(
                mSelected, "1303");
        String ctrlMode = ((TransferMenuNew) getActivity()).cachedResponse.getString(mSelected,
                "1339");
        String defaultPWField = ((TransferMenuNew) getActivity()).cachedResponse.getString(
                mSelected, "1340");

        if (bankPWField != null && bankPWField.equals("")) {
        }

        // A missing or empty mode falls back to "2", which enables only the fund password.
        if (ctrlMode == null || ctrlMode.equals("")) {
            ctrlMode = "2";
        }

        if (defaultPWField != null && defaultPWField.equals("")) {

        }

        // 银行密码
        if (ctrlMode.equals("0") || ctrlMode.equals("2")) {
            bankPasswordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
            bankPasswordEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            bankPasswordEdit.setText("");
            bankPasswordEdit.setHint("无需填写");
            bankPasswordEdit.setEnabled(false);
        }
        if (ctrlMode.equals("1") || ctrlMode.equals("3")) {
            bankPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
            bankPasswordEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            bankPasswordEdit.setText("");
            bankPasswordEdit.setHint("输入银行密码");
            bankPasswordEdit.setEnabled(true);
        }

        // 资金密码
        if (ctrlMode.equals("0") || ctrlMode.equals("1")) {
            passwordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
            passwordEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            passwordEdit.setText("");
            passwordEdit.setHint("无需填写");
            passwordEdit.setEnabled(false);
        }
        if (ctrlMode.equals("2") || ctrlMode.equals("3")) {
            passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
            passwordEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            passwordEdit.setText("");
            passwordEdit.setHint("输入资金密码");
            passwordEdit.setEnabled(true);

        }
    }

    /**
     * 更新银行余额
     */

    public void refreshBalance() {
        // Queries again for the bank currently selected; the reply re-selects that index because
        // the position is sent as the request tag.
        this.requestBalance(bankDropDown.getSelectedItemPosition());
    }

    /**
     * 执行转账操作
     */

    public void doTransfer() {

        // Without the host's cached reply, the feature is treated as closed and no packet is
        // built.
        if (((TransferMenuNew) getActivity()).cachedResponse == null) {
            showMessage("此功能已经关闭.");
            return;
        }

        // Returns silently when there is no trade login.
        if(!TradeUtils.isLoggedIn()) {
        	return;
        }
        
        String bankPassword = bankPasswordEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String transferMoney = moneyEdit.getText().toString();

        // If the account arrays are missing, only the account reload is started and this transfer
        // is dropped; the user has to confirm again after the accounts arrive.
        if (((TransferMenuNew) getActivity()).accountTypes == null
                || ((TransferMenuNew) getActivity()).accountNumbers == null) {
            ((TransferMenuNew) getActivity()).requestAccounts();
            return;
        }

        // Both values are read at the current drop-down position, so the arrays must have an entry
        // for it.
        int accountType = ((TransferMenuNew) getActivity()).accountTypes[bankDropDown.getSelectedItemPosition()];

        String accountNo = ((TransferMenuNew) getActivity()).accountNumbers[bankDropDown.getSelectedItemPosition()];
        TradePacket tp;
        // Builds the transfer packet: 1193 is set to 1 as the direction, then the account number,
        // the bank password, the fund password, the amount and the account type. Disabled password
        // fields were cleared by updatePasswordFields, so they are sent empty.
        tp = TradeUtils.createPacket("11122");// 转账请求

        tp.setInt("1193", 1);// 转账方向
        tp.setString("1186", accountNo);
        tp.setString("1189", bankPassword);
        tp.setString("1031", password);
        // The amount goes out as the raw typed string, with no parsing or formatting.
        tp.setString("1192", transferMoney);

        tp.setInt("1028", accountType);

        // Under flag 8647 the account field text from BankSelectListener is added as 1017.
        if (AppConfig.getFlag() == 8647) {
            tp.setString("1017", accountNameEdit.getText().toString());
        }

        CryptoPacket[] requests = new CryptoPacket[]{new CryptoPacket(
                tp.build())};
        // Stored before sending so that handleResponse can recognise the reply.
        transferRequest = new TradeRequest(requests);
        registRequestListener(transferRequest);
        sendRequest(transferRequest,true);
    }

    /**
     * 转帐确认提示窗口
     */
    public void showConfirmDialog() {
        // Checks the amount and the enabled passwords first; the dialog is built but never shown
        // if any check fails.
        final Dialog dlg = new Dialog(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View transferInputView = inflater.inflate(R.layout.transfer_dialog, null);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setContentView(transferInputView);
        dlg.setTitle("提示信息");

        final TextView bankNameTV = (TextView) transferInputView.findViewById(R.id.transfer_banker_name);
        final TextView bankNumberTV = (TextView) transferInputView.findViewById(R.id.transfer_banker_number);
        final TextView amountTipsTV = (TextView) transferInputView.findViewById(R.id.transfer_banker_tips);

        String bankPw = bankPasswordEdit.getText().toString();

        String ZJPassword = passwordEdit.getText().toString();

        String amount = "转账金额：" + moneyEdit.getText().toString();
        String moneyType = bankDropDown.getCurrentItem().toString();

        // An empty amount stops with a toast.
        if (moneyEdit.getText().toString().length() == 0) {
            showToast("   请输入转账金额");
            return;
        }
        // `&&` binds tighter than `||`, so this blocks when the fund password field is enabled and
        // empty, or the bank password field is enabled and empty.
        if (passwordEdit.isEnabled() && ZJPassword.equals("")
                || bankPasswordEdit.isEnabled() && bankPw.equals("")) {
            onPasswordMissing(10);
            return;
        }
        bankNumberTV.setText(amount);
        bankNameTV.setText("银行名称：" + moneyType);

        Button negativeButton = (Button) transferInputView.findViewById(R.id.transfer_negativeButton);
        Button positiveButton = (Button) transferInputView.findViewById(R.id.transfer_positiveButton);

        negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // doTransfer only sends the request, so the dialog closes right away and the result comes
        // later through handleResponse.
        positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTransfer();
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The phone branch returns on every path, so the trade packet handling below never sees
        // this reply.
        if (request == phoneRequest) {
            RawResponse rawRespone = (RawResponse) response;
            if (rawRespone == null) {
                return;
            } else {
                try {
                    byte[] data = rawRespone.getData();
                    String result = new String(data, "UTF-8");
                    // Expects a JSON array whose first object has a "phone" array; the first entry
                    // is shown, and the view is made visible only when that entry is non-empty.
                    // Parse errors are only logged.
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    JSONArray typeArray = jsonObject.getJSONArray("phone");
                    String phone = typeArray.getString(0);
                    if (!TextUtils.isEmpty(phone)) {
                        phoneText.setVisibility(View.VISIBLE);
                        phoneText.setText(phone);
                    }
                } catch (UnsupportedEncodingException e) {
                    Functions.logException(e);
                } catch (JSONException e) {
                    Functions.logException(e);
                }
                return;
            }
        }
        // Every reply other than the phone reply is treated as a TradeResponse2.
        TradeResponse2 baseResponse = (TradeResponse2) response;
        CryptoPacket packet = baseResponse.getTradePack();
        if (packet == null) {
            if (request == bankInfoRequest) {
                showMessage("获取可转账银行列表失败，请返回重试。");
            } else if (request == transferRequest) {
                showMessage("　　网络连接异常，未收到转账请求的返回信息。");
            }
        }
        // CryptoPacket.checkConnected decides whether to carry on; when it returns false, the
        // reply is dropped.
        if (!CryptoPacket.checkConnected(packet, getActivity())) {
            return;
        }
        // On success, field 1208 of row 0 is shown, the inputs are cleared, and both the accounts
        // and the balance are reloaded so that the page shows the new amounts.
        if (request == transferRequest) {
            bankResponse = TradePacket.parse(packet.getPayload());
            if (bankResponse.isOk()) {
                // Under flag 8704 an extra line is added to the message, telling the user to check
                // the transfer record query.
                String title = bankResponse.getString(0, "1208")
                        + (AppConfig.getFlag() == 8704 ? "\n请在转账流水查询菜单查询结果。" : "");
                showMessage(title);
                clearInputs();
                ((TransferMenuNew) getActivity()).requestAccounts();
                requestBalance(bankDropDown.getSelectedItemPosition());
            } else {
                // On failure, only flags 8678 and 8661 clear the inputs and reload the balance;
                // the other flags keep the typed values so the user can try again.
                if (AppConfig.getFlag() == 8678 ||
                        AppConfig.getFlag() == 8661) {
                    clearInputs();
                }
                showToast(bankResponse.getMessage());
                if (AppConfig.getFlag() == 8678 ||
                        AppConfig.getFlag() == 8661) {
                    requestBalance(bankDropDown.getSelectedItemPosition());
                }
            }
        }

        // Reply to requestBalance: fills the balance table for the current flag, then selects the
        // right drop-down item.
        if (request == bankListRequest) {
            // Under flag 8650 the hotline lookup is started on every bank list reply, before the
            // reply is checked for success.
            if (AppConfig.getFlag() == 8650) {
                requestPhone();
            }
            TradePacket tp = TradePacket.parse(packet.getPayload());
            // A failed reply shows its message as a centered toast and resets the balance text to
            // "--".
            if (!tp.isOk()) {
                Toast toast = Toast.makeText(getActivity(), tp.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                totalSumText.setText("--");
                return;
            }
            // 银行数
            bankCount = tp.getRowCount();
            if (AppConfig.getFlag() == 8647
                    || AppConfig.getFlag() == 8624
                    || AppConfig.getFlag() == 8661
                    || AppConfig.getFlag() == 8662
                    || AppConfig.getFlag() == 8678
                    || AppConfig.getFlag() == 8650) {
                // The default row is the last row whose 1415 field is "1", since the loop has no
                // break; under flag 8678 the field is not read, so row 0 is the default.
                bankTable = new String[bankCount][2];
                int defaultBankIndex = 0;
                for (int i = 0; i < bankCount; ++i) {
                    bankTable[i] = new String[] { tp.getString(i, "1017"), tp.getString(i, "1079") };
                    if(AppConfig.getFlag() != 8678) {
                        String defaultBank = tp.getString(i, "1415");
                        //默认选中1415=1的银行
                        if (defaultBank != null && defaultBank.equals("1")) {
                            defaultBankIndex = i;
                        }
                    }
                }
                // The tag is the position passed to requestBalance. A non-negative one, such as
                // after a transfer, selects that index directly; -1 means the default row's code
                // is searched for in accountCodes.
                int tag = -1;
                if(request.getTag() != null && request.getTag() instanceof Integer){
                    tag = (int) request.getTag();
                }
                if(tag != -1) {
                    int sel = tag;
                    bankDropDown.setDataList(((TransferMenuNew) getActivity()).accountLabels, sel, true);
                    return;
                }
                // Selects the first account whose code equals column 0 of the default row; if none
                // matches, the drop-down is left unchanged.
                for (int i = 0; i < ((TransferMenuNew) getActivity()).accountCodes.size(); ++i) {
                    String code = ((TransferMenuNew) getActivity()).accountCodes.get(i);
                    if (code != null && code.equals(bankTable[defaultBankIndex][0])) {
                        bankDropDown.setDataList(((TransferMenuNew) getActivity()).accountLabels, i, true);
                        return;
                    }
                }
            } else if (AppConfig.getFlag() == 8682
                    || AppConfig.getFlag() == 8704
                    || AppConfig.getFlag() == 8617
                    || AppConfig.getFlag() == 8621
                    || AppConfig.getFlag() == 8677
                    || AppConfig.getFlag() == 8606
                    || AppConfig.getFlag() == 8663
                    || AppConfig.getFlag() == 8671
                    || AppConfig.getFlag() == 8657
                    || AppConfig.getFlag() == 8627
                    || AppConfig.getFlag() == 8702
                    || AppConfig.getFlag() == 8646) {
                // Unlike the branch above, the default here is the first row whose 1415 field is
                // "1", with row 0 used when none is found.
                bankTableExtended = new String[bankCount][4];
                int defaultBankIndex = -1;
                for (int i = 0; i < bankCount; ++i) {
                    bankTableExtended[i] = new String[] { tp.getString(i, "1017"),
                            tp.getString(i, "1028"), tp.getString(i, "1415"), tp.getString(i, "1079") };
                    if (defaultBankIndex == -1) {
                        String defaultBank = tp.getString(i, "1415");
                        if (defaultBank != null && defaultBank.equals("1")) {
                            defaultBankIndex = i;
                        }
                    }
                }
                if (defaultBankIndex == -1) {
                    defaultBankIndex = 0;
                }
                // Only flag 8704 honours the tag here; the other flags in this group always select
                // by account type.
                if(AppConfig.getFlag() == 8704 && request.getTag() != null &&
                        request.getTag() instanceof Integer && (int)request.getTag() != -1){
                    int sel = (int)request.getTag();
                    bankDropDown.setDataList(((TransferMenuNew) getActivity()).accountLabels,sel,true);
                    return;
                }
                // Selects the first account type equal to the default row's column 1; no match
                // leaves the drop-down unchanged.
                for (int i = 0; i < ((TransferMenuNew) getActivity()).accountTypes.length; ++i) {
                    if (("" + ((TransferMenuNew) getActivity()).accountTypes[i])
                            .equals(bankTableExtended[defaultBankIndex][1])) {
                        bankDropDown.setDataList(((TransferMenuNew) getActivity()).accountLabels, i, true);
                        return;
                    }
                }
            }
            else {
                // For any other flag, nothing is stored: the page shows the 1079 field of the
                // first row marked 1415 = "1", or of row 0, and shows "--" when there are no rows.
                if (bankCount <= 0) {
                    totalSumText.setText("--");
                } else {
                    int defaultBankIndex = 0;
                    for (int i = 0; i < bankCount; ++i) {
                        String defaultBank = tp.getString(i, "1415");
                        if (defaultBank != null && defaultBank.equals("1")) {
                            defaultBankIndex = i;
                            break;
                        }
                    }
                    String info = tp.getString(defaultBankIndex, "1079");
                    totalSumText.setText(info);
                }
            }
            return;
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        Toast.makeText(getActivity(), "请求超时......", Toast.LENGTH_SHORT).show();
    }

    /**
     * 请求银行余额
     *
     * @param position 选中银行的位置，-1 为不指定
     */
    public void requestBalance(int position) {
        if(!TradeUtils.isLoggedIn()) {
        	return;
        }
        // TradeUtils.bankQueryMode picks which function code is used for the query.
        String func = TradeUtils.bankQueryMode == 1 ? "12132"
                : "11104";
        TradePacket tp = TradeUtils.createPacket(func);
        // Defaults first, then flag overrides: 1026 is set to "1" again for the listed flags, and
        // 1028 becomes empty for the second group, overriding the "0" set here.
        tp.setString("1028", "0");
        tp.setString("1026", "1");
        tp.setString("1234", "1");
        if (AppConfig.getFlag() == 8647
                || AppConfig.getFlag() == 8624
                || AppConfig.getFlag() == 8661
                || AppConfig.getFlag() == 8662
                || AppConfig.getFlag() == 8677
                || AppConfig.getFlag() == 8606
                || AppConfig.getFlag() == 8663
                || AppConfig.getFlag() == 8650) {
            tp.setString("1026", "1");
        }
        if (AppConfig.getFlag() == 8682
                || AppConfig.getFlag() == 8704
                || AppConfig.getFlag() == 8617
                || AppConfig.getFlag() == 8621
                || AppConfig.getFlag() == 8647
                || AppConfig.getFlag() == 8677
                || AppConfig.getFlag() == 8606
                || AppConfig.getFlag() == 8663
                || AppConfig.getFlag() == 8671
                || AppConfig.getFlag() == 8657
                || AppConfig.getFlag() == 8627
                || AppConfig.getFlag() == 8702
                || AppConfig.getFlag() == 8646) {
            tp.setString("1028", "");
        }

        CryptoPacket[] requests = new CryptoPacket[]{new CryptoPacket(
                tp.build())};
        // Replaces the stored request, so a reply to an earlier query no longer matches and is
        // ignored.
        bankListRequest = new TradeRequest(requests);
        bankListRequest.setTag(position);
        registRequestListener(bankListRequest);
        sendRequest(bankListRequest, true);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, because this fragment is the shared click listener.
        switch (v.getId()) {
            case R.id.tf_btn_two:
                // Transfer button: the account list check comes first; then an amount that is ".",
                // that parses to 0, or that is empty under flag 8678 is rejected; only then does
                // the confirm dialog open.
                if (!hasBankList()) {
                    Toast toast = Toast.makeText(getActivity(),
                            "　　没能获取可用的银行列表信息，请重试。", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                } else if (AppConfig.getFlag() == 8678
                        && moneyEdit.getText().length() == 0
                        || moneyEdit.getText().toString().equals(".")
                        || DataUtils.parseDoubleSafe(moneyEdit.getText().toString()) == 0) {
                    Toast toast = Toast.makeText(getActivity(),
                            "　　您输入的金额错误，必须大于0", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                } else {
                    showConfirmDialog();
                }
                break;
            case R.id.tv_transferAll:
                // Copies the shown balance text into the amount field as it is, and puts the
                // cursor at the end when the text is non-empty.
                String total = totalSumText.getText().toString();
                moneyEdit.setText(total);
                if (!TextUtils.isEmpty(total)) {
                    moneyEdit.setSelection(total.length());
                }
                break;
            case R.id.tv_phone:
                // Shows the hotline number in a ConfirmDialog; the call button dials whatever
                // phoneText holds at that moment.
                final ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(getResources()
                        .getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
                dialog.setContentText("欢迎拨打" + AppConfig.getBrokerName() + "客服热线 电话:"
                        + phoneText.getText().toString());
                dialog.setConfirmButton("拨打电话", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        callPhone(phoneText.getText().toString());
                    }
                });
                dialog.setCancelButton("取消", null);
                dialog.showIn(getActivity());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up before bindListeners and initAccountView run, because both use
        // these fields straight away.
        rootView = inflater.inflate(R.layout.transfer_layout_two, container, false);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.page_two_ll_accout);
        bankDropDown = (DropDownEditTextView) rootView.findViewById(R.id.page_two_bankname);
        divideLine = rootView.findViewById(R.id.divide_line1);

        moneyEdit = (EditText) rootView.findViewById(R.id.page_two_money);
        passwordEdit = (EditText) rootView.findViewById(R.id.page_two_pw);
        bankPasswordEdit = (EditText) rootView.findViewById(R.id.page_two_pw2);
        totalSumText = (TextView) rootView.findViewById(R.id.total_sum_id);
        transferAllText = (TextView) rootView.findViewById(R.id.tv_transferAll);
        transferButton = (Button) rootView.findViewById(R.id.tf_btn_two);
        tipText = (TextView) rootView.findViewById(R.id.tv_tip);
        tipTitle = (TextView) rootView.findViewById(R.id.tv_tip_title);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.linear_tip);
        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);

        if (AppConfig.getFlag() == 8650) {
            tipText.setVisibility(View.VISIBLE);
            tipTitle.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.VISIBLE);
        }

        bindListeners();
        initAccountView();
        // Custom secure keyboards are set up for the password fields only under flag 8680; other
        // flags keep the normal input method.
        if (AppConfig.getFlag() == 8680) {
            initSecureKeyboards();
        }
        return rootView;
    }

    @Override
    public void onFragmentChanged(boolean isVisibleToUser) {
        super.onFragmentChanged(isVisibleToUser);
        // Callers pass BaseFragment's hidden flag (false for the page shown), so both reloads run
        // when this page is shown. requestBalance(-1) lets the reply pick the default bank.
        if(!isVisibleToUser) {
            // The delayed redraw runs before the two reloads return, so the drop-down is redrawn
            // with its current data and selection first.
            refreshHandler.sendEmptyMessageDelayed(0, 500);
            ((TransferMenuNew) getActivity()).requestAccounts();
            requestBalance(-1);
        }
    }
    @Override
    public void onResume() {
        // A delayed redraw is posted only once the view exists, since the handler works on
        // bankDropDown.
        super.onResume();
        if (bankDropDown != null){
            refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * The requester is kept in permissionUtil so that onDenied can build its rationale dialog.
     * ACTION_CALL dials straight away, which is why CALL_PHONE must be granted first.
     */
    private void callPhone(final String phone) {
        permissionUtil = new PermissionRequester(this, new String[]{Manifest.permission.CALL_PHONE},
                new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        permissionUtil.createRationaleDialog(deniedPermissions, true);
                    }

                    @Override
                    public void onGranted(boolean hasAllPermissions, int permissionStatusArea) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                });
        permissionUtil.requestPermissions();
    }

    // 隐藏软键盘，但是保留光标
    private void disableSoftInput(EditText edittext){
        // The setter is looked up by name through reflection: setShowSoftInputOnFocus on API 16
        // and up, setSoftInputShownOnFocus on API 14 and 15. Older systems fall back to TYPE_NULL.
        String methodName = null;
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            edittext.setInputType(InputType.TYPE_NULL);
        } else {// 4.0以后
            // The window is also set to keep the system keyboard hidden, so only the custom
            // keyboard appears.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Class<EditText> cls = EditText.class;
            Method setSoftInputShownOnFocus;
            try {
                setSoftInputShownOnFocus = cls.getMethod(
                        methodName, boolean.class);
                // Calling the setter with false stops the system keyboard from opening on focus
                // while the cursor stays usable; a reflection failure is only logged, leaving the
                // field as it was.
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(edittext, false);
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
    }

    /** 转账前的提示：10 为已启用的资金密码或银行密码未填 */
    private void onPasswordMissing(int type) {
        // Only code 10 has a message; any other code does nothing.
        if (type == 10) {
            showMessage("请输入密码");
        }
    }
}
