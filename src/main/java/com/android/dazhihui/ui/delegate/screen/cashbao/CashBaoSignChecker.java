/*
 * Checks the logged-in account's sign status before entering the CashBao menu. checkSign shows a
 * loading dialog and runs SignStatusLoader through AsyncTask2, whose map step dismisses the dialog
 * when a SignInfo arrives. SignCheckCallback then opens CashBaoMenu if the trade, TA, contract and
 * elec flags are all set; otherwise it offers CashBaoOneKeySignActivity, passing the SignInfo
 * along. Failure, timeout and network errors go to the callback's other three methods, each of
 * which also dismisses the loading dialog.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.DialogToast;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.base.protocol.async.AsyncCallback;
import com.android.dazhihui.trade.base.protocol.async.AsyncTask2;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;

public class CashBaoSignChecker {
    public static CashBaoSignChecker create() {
        return new CashBaoSignChecker();
    }

    /**
     * Each call wraps a new loader, so every check sends its own request.
     */
    public AsyncTask2<SignInfo> createLoader(Activity activity) {
        return AsyncTask2.create(new SignStatusLoader(this, activity));
    }

    public void checkSign(final Activity activity) {
        AsyncTask2<SignInfo> task = createLoader(activity);
        final Dialog dialog = DialogToast.showLoading(activity);
        // The map step dismisses the loading dialog on the result path; the error paths dismiss it
        // in SignCheckCallback instead.
        task.map(new AsyncTask2.DeferredTransformer() {
            @Override
            public Object apply(Object value) {
                SignInfo signInfo = (SignInfo) value;
                dismissDialog(signInfo);
                return signInfo;
            }

            public SignInfo dismissDialog(SignInfo signInfo) {
                dialog.dismiss();
                return signInfo;
            }
        }).setCallback(new SignCheckCallback(this, activity, dialog));
    }

    class SignStatusLoader implements AsyncTask2.DeferredTask<SignInfo> {
        final Activity activity;

        class SignStatusResponseListener implements ResponseListener {
            final SignStatusLoader loader;
            final AsyncCallback<SignInfo> callback;
            final TradeRequest request;

            SignStatusResponseListener(SignStatusLoader loader2, TradeRequest request2, AsyncCallback<SignInfo> asyncCallback) {
                loader = loader2;
                request = request2;
                callback = asyncCallback;
            }

            @Override
            public void handleResponse(NetRequest request2, NetResponse response) {
                CryptoPacket trade = ((TradeResponse2) response).getTradePack();
                if (CryptoPacket.checkConnected(trade, loader.activity) && request2 == request) {
                    TradePacket tradepack = TradePacket.parse(trade.getPayload());
                    if (tradepack.isSuccess()) {
                        if (tradepack.getRowCount() > 0) {
                            // Row 0 gives the strings 1090, 1115 and 1800; each flag is true only
                            // when its field is exactly "1", so a missing or other value gives
                            // false. The flags follow constructor order: 1863 contract, 6040 TA,
                            // 6041 trade, 6154 elec, 6156 elecReady, 1946 last.
                            callback.onResult(new SignInfo(Functions.safeString(tradepack.getString(0, "1090")), Functions.safeString(tradepack.getString(0, "1115")), Functions.safeString(tradepack.getString(0, "1800")), "1".equals(tradepack.getString(0, "1863")), "1".equals(tradepack.getString(0, "6040")), "1".equals(tradepack.getString(0, "6041")), "1".equals(tradepack.getString(0, "6154")), "1".equals(tradepack.getString(0, "6156")), "1".equals(tradepack.getString(0, "1946"))));
                            return;
                        }
                        return;
                    }
                    // After the warning, callback.handleResponse is called, which for
                    // SignCheckCallback dismisses the loading dialog.
                    DialogToast.showWarning(tradepack.getError(), loader.activity);
                    callback.handleResponse(request2, response);
                }
            }

            @Override
            public void handleTimeout(NetRequest request2) {
                callback.handleTimeout(request2);
            }

            @Override
            public void netException(NetRequest request2, Exception e) {
                callback.netException(request2, e);
            }
        }

        SignStatusLoader(CashBaoSignChecker checker, Activity activity2) {
            activity = activity2;
        }

        @Override
        public void run(AsyncCallback<SignInfo> callback) {
            if (TradeUtils.isLoggedIn()) {
                TradePacket tradepack = TradeUtils.createPacket("12796");
                CryptoPacket trade = new CryptoPacket(tradepack.build());
                TradeRequest request = new TradeRequest(new CryptoPacket[]{trade});
                request.setListener(new SignStatusResponseListener(this, request, callback));
                NetworkManager.getInstance().sendRequest(request);
            }
        }
    }

    class SignCheckCallback implements AsyncCallback<SignInfo> {
        final Activity activity;
        final Dialog dialog;

        class OpenSignListener implements ConfirmDialog.ConfirmListener {
            final SignCheckCallback callback;
            final SignInfo signInfo;

            OpenSignListener(SignCheckCallback owner, SignInfo info) {
                callback = owner;
                signInfo = info;
            }

            @Override
            public void onListener() {
                // The SignInfo travels as a Serializable extra under "SignInfo", which is why
                // SignInfo implements Serializable.
                Intent intent = new Intent(callback.activity, CashBaoOneKeySignActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("SignInfo", signInfo);
                intent.putExtras(bundle);
                callback.activity.startActivity(intent);
            }
        }

        SignCheckCallback(CashBaoSignChecker checker, Activity activity2, Dialog dialog2) {
            activity = activity2;
            dialog = dialog2;
        }

        @Override
        public void onResult(SignInfo signInfo) {
            // All four signed flags must be true to open the menu; elecSignReady is not consulted.
            // For example, taSigned false alone leads to the confirm dialog.
            if (signInfo.tradeSigned && signInfo.taSigned && signInfo.contractSigned && signInfo.elecSigned) {
                Intent intent = new Intent();
                intent.setClass(activity, CashBaoMenu.class);
                activity.startActivity(intent);
            } else {
                DialogToast.showConfirm(activity.getString(R.string.warn),
                        "",
                        "", "", new OpenSignListener(this, signInfo), new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                            }
                        }, null, activity);
            }
        }

        @Override
        public void handleResponse(NetRequest request, NetResponse response) {
            // Reached from the loader only when the reply reports failure; the warning has already
            // been shown there, so this only closes the loading dialog.
            dialog.dismiss();
        }

        @Override
        public void handleTimeout(NetRequest request) {
            dialog.dismiss();
            DialogToast.showToast("", (Context) activity);
        }

        @Override
        public void netException(NetRequest request, Exception e) {
            dialog.dismiss();
            DialogToast.showToast("", (Context) activity);
        }
    }
}
