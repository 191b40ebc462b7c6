/*
 * Runs an SMS verification dialog. showDialog builds a MobileVerifyDialog, starts a 60-second
 * resend countdown and asks the server to send a code (state "1"); the confirm button submits the
 * typed code (state "2"). Both requests go through sendVerifyRequest, which tags each one so
 * handleResponse can tell them apart. A send reply stores expectedCode and token; a successful
 * submit passes them to onCodeSent; a failed reply of either kind dismisses the dialog and calls
 * onFailed. initCountdown creates the shared handler and runnable and must run before
 * startCountdown.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.config.DialogToast;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.widget.MobileVerifyDialog;
import com.android.dazhihui.util.Functions;

public class SmsVerifyController implements ResponseListener {
    /**
     * Filled from a send reply and cleared whenever a new code is requested.
     */
    private String expectedCode;
    private Handler handler;
    MobileVerifyDialog dialog;
    private SmsVerifyCallback listener;
    private String mobile;
    private Runnable countdownTask;
    /**
     * Countdown budget, reset to 60000 by initCountdown and by onCountdownEnd.
     */
    private int remainingMillis = 60000;
    private int intervalMillis = 1000;
    private String token;
    private String presetPhone;
    private String productId;
    private String contractNo;
    /**
     * Only replies to this latest request are handled.
     */
    private TradeRequest request = null;

    public void setListener(SmsVerifyCallback cb) {
        this.listener = cb;
    }

    /**
     * Keeps only mobile; expectedCode starts null and is set from the server's reply to a send
     * request.
     */
    public SmsVerifyController(String expectedCode, String mobile) {
        this.mobile = mobile;
    }

    public SmsVerifyController() {
    }

    private boolean hasSession() {
        return AppContext.getInstance().getConnection() != null;
    }

    /**
     * The no-argument Handler binds to the calling thread's looper. Removing pending ticks and
     * resetting the budget lets a reopened dialog start a fresh countdown.
     */
    private void initCountdown() {
        if (this.handler == null) {
            this.handler = new Handler();
        }
        if (this.countdownTask == null) {
            this.countdownTask = new Runnable() {
                @Override
                public void run() {
                    // Each tick shows the remaining seconds, then subtracts one interval. From
                    // 60000 the labels run 60 down to 1 over 60 ticks; the tick that finds 0 ends
                    // the countdown.
                    if (SmsVerifyController.this.remainingMillis > 0) {
                        SmsVerifyController.this.dialog.setSendPasswordStyle(R.drawable.btn_gray_gray, -5658199, false, "请稍候" + SmsVerifyController.this.remainingMillis / 1000 + "'");
                        SmsVerifyController.this.handler.postDelayed(this, SmsVerifyController.this.intervalMillis);
                        SmsVerifyController.this.remainingMillis -= SmsVerifyController.this.intervalMillis;
                        return;
                    }
                    SmsVerifyController.this.onCountdownEnd();
                }
            };
        }
        this.handler.removeCallbacks(this.countdownTask);
        this.remainingMillis = 60000;
    }

    /**
     * The first tick runs immediately; the handler is null unless initCountdown ran first.
     */
    public void startCountdown() {
        this.handler.postDelayed(this.countdownTask, 0);
    }

    public void setPresetPhone(String phone) {
        this.presetPhone = phone;
    }

    /** 待签约产品的代码 */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /** 待签约产品的合同号 */
    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    // state "1" requests a new code, "2" submits the entered code
    private void sendVerifyRequest(String state) {
        if ("1".equals(state)) {
            // Clearing these means a code or token from an earlier send cannot be matched or
            // reported after a new request.
            this.expectedCode = null;
            this.token = null;
        }
        TradePacket packet = TradeUtils.createPacket("22014");
        packet.setField("1026", state);
        packet.setField("2315", "0");
        packet.setField("9006", "");
        packet.setField("1800", Functions.nullToEmpty(this.mobile));
        boolean isVerifyMsg = false;
        if (state.equals("2")) {
            isVerifyMsg = true;
            // A submit also carries the code typed into the dialog.
            packet.setField("6225", this.dialog.getPassword());
        }
        CryptoPacket[] cp = new CryptoPacket[]{new CryptoPacket(packet.getBytes())};
        this.request = new TradeRequest(cp);
        // The tag records send versus submit; handleResponse reads it back from the matching
        // request.
        this.request.setTag(Boolean.valueOf(isVerifyMsg));
        this.request.setListener(this);
        NetworkManager.getInstance().sendRequest(this.request);
        // A loading dialog is shown; each listener method dismisses it.
        AppContext.getInstance().getCurrentActivity().getLoadingDialog().show();
    }

    /**
     * Stops ticking, resets the budget and restores the send button's "resend" style.
     */
    public void onCountdownEnd() {
        this.handler.removeCallbacks(this.countdownTask);
        this.remainingMillis = 60000;
        this.dialog.setSendPasswordStyle(R.drawable.btn_white_white, -12563843, true, "重新发送");
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse result) {
        TradePacket tp;
        boolean isVerifyMsg;
        if (AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
            AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
        }
        CryptoPacket tradePacket = ((TradeResponse2) result).getTradePack();
        if (CryptoPacket.checkConnected(tradePacket, AppContext.getInstance().getCurrentActivity())) {
            tp = TradePacket.parse(tradePacket.getPayload());
            if (request == this.request) {
                isVerifyMsg = ((Boolean) request.getTag()).booleanValue();
                // On failure the dialog is dismissed and onFailed called only when a listener is
                // set; without one, the failure is ignored.
                if (!tp.isSuccess()) {
                    if (this.listener != null) {
                        if (this.dialog != null) {
                            this.dialog.dismiss();
                        }
                        this.listener.onFailed(tp.getMessage());
                        return;
                    }
                    return;
                } else if (isVerifyMsg) {
                    if (this.listener != null) {
                        // Reports the code and token kept from the earlier send reply, or nulls if
                        // none arrived.
                        this.listener.onCodeSent(this.expectedCode, this.token);
                        return;
                    }
                    return;
                } else {
                    // Shows the server's message from field 1208, or a default text when it is
                    // empty.
                    if (TextUtils.isEmpty(Functions.nullToEmpty(tp.getString(0, "1208")))) {
                        AppContext.getInstance().getCurrentActivity().showShortToast("验证码已发指定手机");
                    } else {
                        AppContext.getInstance().getCurrentActivity().showShortToast(Functions.nullToEmpty(tp.getString(0, "1208")));
                    }
                    this.expectedCode = tp.getString(0, "6225");
                    this.token = tp.getString(0, "1273");
                    return;
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        if (AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
            AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        if (AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
            AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
        }
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void onInput(String code) {
    }

    /**
     * Every call builds a new dialog and restarts the countdown, then sends the first code request
     * itself.
     */
    public void showDialog() {
        initCountdown();
        this.dialog = new MobileVerifyDialog();
        this.dialog.setTitle("手机号验证");
        // For one build flag value, the dialog shows the preset phone text, or a default notice
        // when that is empty. Otherwise it shows the bound number from
        // ApproriatenessTest.sharedTip, formatted, when present.
        if (com.android.dazhihui.util.AppConfig.getFlag() == 8635) {
            if (this.presetPhone == null || this.presetPhone.length() == 0) {
                this.dialog.setContent("短信验证码将发送至您开户时预留的手机号，请及时查收。");
            } else {
                this.dialog.setContent(this.presetPhone);
            }
        } else if (TextUtils.isEmpty(ApproriatenessTest.sharedTip)) {
            this.dialog.setContent("您当前绑定的手机号码");
        } else {
            this.dialog.setContent("您当前绑定的手机号码为：" + Functions.formatPhoneNumber(ApproriatenessTest.sharedTip));
        }
        this.dialog.setSendPasswordListener(new MobileVerifyDialog.OnDialogActionListener() {
            @Override
            public void onListener() {
                // The toast only warns; the countdown and request still go ahead.
                if (!SmsVerifyController.this.hasSession()) {
                    Toast.makeText(AppContext.getInstance().getCurrentActivity(), "网络不给力请重试！", 1).show();
                }
                SmsVerifyController.this.startCountdown();
                SmsVerifyController.this.sendVerifyRequest("1");
            }
        });
        this.dialog.setConfirm("确认", new MobileVerifyDialog.OnDialogActionListener() {
            @Override
            public void onListener() {
                // For this flag value, the typed code is first compared with the code from the
                // send reply; a mismatch clears the field and shows a toast instead of submitting.
                if (com.android.dazhihui.util.AppConfig.getFlag() == 8657) {
                    if (SmsVerifyController.this.dialog.getPassword() == null || !SmsVerifyController.this.dialog.getPassword().equals(SmsVerifyController.this.expectedCode)) {
                        SmsVerifyController.this.dialog.clearPassword();
                        DialogToast.showToast("请输入正确的短信验证码。", AppContext.getInstance().getCurrentActivity());
                        return;
                    }
                    SmsVerifyController.this.sendVerifyRequest("2");
                    // The dialog closes right after submitting; the outcome arrives through the
                    // listener.
                    SmsVerifyController.this.dialog.dismiss();
                    return;
                }
                SmsVerifyController.this.sendVerifyRequest("2");
                SmsVerifyController.this.dialog.dismiss();
            }
        });
        this.dialog.setCancel("取消", new MobileVerifyDialog.OnDialogActionListener() {
            @Override
            public void onListener() {
                // A listener must be set before cancelling; it receives a null message.
                SmsVerifyController.this.listener.onFailed(null);
                SmsVerifyController.this.dialog.dismiss();
            }
        });
        // Taps outside the dialog do not close it.
        this.dialog.setOutsideCancelable(false);
        this.dialog.show(AppContext.getInstance().getCurrentActivity());
        startCountdown();
        sendVerifyRequest("1");
    }


    /**
     * onCodeSent fires after a submitted code is accepted. onFailed receives the server's message,
     * or null when the user cancels.
     */
    public interface SmsVerifyCallback {
        void onCodeSent(String code, String token);

        void onFailed(String message);
    }
}
