/*
 * Shows a centred dialog where the user enters a counterparty code and name, a trader code and
 * name and a main-part code and name, and picks a business type, then submits them as one trade
 * request. The confirm button runs validateInput. buildSubmitParams then folds the fields into one
 * string through BondRecordStore.buildQuery, and submitDeal wraps that string in a TradePacket and
 * sends it through NetworkManager. On a successful reply the dialog shows the server message,
 * calls the registered DismissCallback and closes itself. A failed reply only shows the error
 * text. The last request is kept so that onDestroy can clear its packets.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;

import java.util.ArrayList;

/**
 * 添加数据弹窗
 * 添加交易对象编辑
 */
public class AddDealObjectDialog extends DialogFragment {
    private TextView cancelView;
    private TextView confirmView;
    private DropDownEditTextView typeSpinner;
    private EditText counterpartyCodeEdit;
    private EditText counterpartyNameEdit;
    private EditText traderCodeEdit;
    private EditText traderNameEdit;
    private EditText mainPartCodeEdit;
    private EditText mainPartNameEdit;
    private DismissCallback dismissCallback;
    /**
     * Holds the request most recently built by submitDeal. It is null until the first submission
     * and is read again only in onDestroy.
     */
    private TradeRequest submitRequest = null;

    public AddDealObjectDialog() {
        // setStyle only takes effect before the dialog is created, so it is applied in the
        // constructor.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.real_name_dialog);
    }

    public static AddDealObjectDialog newInstance() {

        return new AddDealObjectDialog();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // requestFeature must run before the window content is set, and super.onActivityCreated is
        // where DialogFragment sets that content, so the no-title request comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(bundle);
        // Touches outside the dialog are ignored, so the dialog closes through cancel or a
        // successful submit.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        // With the decor padding removed, the width set below is the width the dialog content
        // actually gets.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog width is three quarters of the value from ScreenUtils.getScreenWidth(). Integer maths: 1080 gives
        // 810.
        lp.width = ScreenUtils.getScreenWidth() * 3 / 4;
        window.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_deal_object, container, false);
        counterpartyCodeEdit = view.findViewById(R.id.edt_business_code);
        counterpartyNameEdit = view.findViewById(R.id.edt_business_name);
        traderCodeEdit = view.findViewById(R.id.edt_man_code);
        traderNameEdit = view.findViewById(R.id.edt_man_name);
        mainPartCodeEdit = view.findViewById(R.id.edt_main_part_code);
        mainPartNameEdit = view.findViewById(R.id.edt_main_part_name);
        typeSpinner = view.findViewById(R.id.spinner_select_type);
        cancelView = view.findViewById(R.id.tv_cancel);
        confirmView = view.findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless all three code fields are non-empty; the three name
                // fields may be left blank.
                if (validateInput()) {
                    String params = buildSubmitParams();
                    submitDeal(params);
                }
            }
        });
        // The type can only be picked from the list, not typed in.
        typeSpinner.setEditable(false);
        // The choices are the keys of BondDictionary.businessTypes, in the iteration order that
        // map gives.
        ArrayList<String> typeList = new ArrayList<>(BondDictionary.businessTypes.keySet());
        typeSpinner.setDataList(typeList, 0, true);
        return view;
    }

    /**
     * Checks the required codes in the order counterparty, trader, main part, toasts a prompt for
     * the first empty one and returns false. Text made only of spaces counts as filled, because
     * TextUtils.isEmpty checks length only.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(counterpartyCodeEdit.getText().toString())) {
            ToastUtils.showShort("请输入对方交易商代码");
            return false;
        }
        if (TextUtils.isEmpty(traderCodeEdit.getText().toString())) {
            ToastUtils.showShort("请输入交易员代码");
            return false;
        }
        if (TextUtils.isEmpty(mainPartCodeEdit.getText().toString())) {
            ToastUtils.showShort("请输入交易主体代码");
            return false;
        }
        return true;
    }

    /**
     * Passes "1" first, then the six fields with each code before its name (counterparty, trader,
     * main part), then the selected type text. The layout of the resulting string is decided by
     * BondRecordStore.buildQuery.
     */
    private String buildSubmitParams() {
        return BondRecordStore.buildQuery("1",
                counterpartyCodeEdit.getText().toString(),
                counterpartyNameEdit.getText().toString(),
                traderCodeEdit.getText().toString(),
                traderNameEdit.getText().toString(),
                mainPartCodeEdit.getText().toString(),
                mainPartNameEdit.getText().toString(),
                typeSpinner.getCurrentItem());
    }


    private void submitDeal(String params) {
        // When the user is not logged in, nothing is sent and no message is shown, so the dialog
        // stays open.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket trade = TradeUtils.createPacket("13136");
        trade.putField("9030", "0");
        trade.putField("9031", "0");
        trade.putField("9032", TradeUtils.getAccount());
        trade.putField("9034", TradeUtils.userName);
        // The whole string from buildSubmitParams travels as this single field; the fields before
        // it carry the account and user name from TradeUtils.
        trade.putField("9037", params);
        // The packet is serialised into one CryptoPacket, and the request holds it until onDestroy
        // clears it.
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(trade.toBytes())};
        submitRequest = new TradeRequest(packets);
        submitRequest.setListener(new ResponseListener() {
            @Override
            public void handleResponse(NetRequest request, NetResponse response) {
                CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
                boolean connectSuccess = CryptoPacket.checkConnected(cryptoPacket, getContext());
                // The payload is parsed only after the connection check passes.
                if (connectSuccess) {
                    TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
                    // On success the message shown is the reply's field "1208", and the callback
                    // runs before dismiss is called.
                    if (tradePacket.isSuccess()) {
                        showMessage(tradePacket.getField("1208"));
                        if (dismissCallback != null) {
                            dismissCallback.onDismiss();
                        }
                        dismiss();
                    } else {
                        showMessage(tradePacket.getErrorMessage());
                    }
                }
            }

            @Override
            public void handleTimeout(NetRequest request) {

            }

            @Override
            public void netException(NetRequest request, Exception e) {

            }
        });
        NetworkManager.getInstance().sendRequest(submitRequest);
    }

    /**
     * Shows the text in a ConfirmDialog on the host activity, with a warning title and one confirm
     * button that has no action. The fragment must still be attached, because getResources and
     * getActivity are used.
     */
    public void showMessage(String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getResources().getString(R.string.warn));
        dialog.setContentText(message);
        dialog.setConfirmButton(getResources().getString(R.string.confirm), null);
        dialog.showIn(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the packets of the last submitted request, if any request was sent.
        if (submitRequest != null) {
            submitRequest.clearPackets();
        }
    }


    /**
     * With no callback set, a successful submit still shows the message and closes the dialog.
     */
    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Called once after a successful server reply, just before the dialog dismisses itself.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
