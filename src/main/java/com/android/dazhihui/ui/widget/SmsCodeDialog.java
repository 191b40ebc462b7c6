/*
 * Shows a dialog whose button asks the server for a voice verification code for the number given
 * to setPhoneNumber, then locks the button under a one-minute countdown. On a click,
 * isRequestAllowed first checks a per-number frequency record kept in AppPreferences.
 * sendSmsRequest then updates that record and sends a trade packet through NetworkManager, and
 * startCountdown begins ticking on a Handler. The reply arrives in handleResponse, which shows the
 * server's error or saves the number into UserSession. setPhoneNumber must be called before a
 * click, because both the preference key and the packet use the number.
 */
package com.android.dazhihui.ui.widget;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsCodeDialog extends DialogFragment implements ResponseListener {
    private ImageView close;
    /**
     * Remaining countdown in milliseconds; the runnable lowers it by time on each tick, and
     * stopCountdown resets it to 60000.
     */
    private int count = 60000;
    private Handler handler;
    private String hintText;
    private Button mobile_Verification_button;
    private String phoneNumber;
    private Runnable r;
    /**
     * Kept so handleResponse can match the reply by identity and ignore responses to other
     * requests.
     */
    private TradeRequest smsRequest = null;
    /**
     * Tick interval in milliseconds, also the amount subtracted from count on each tick.
     */
    private int time = 1000;

    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.jz_custom_dialog, null);
    }

    private void bindViews(View view) {
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        this.close = (ImageView) view.findViewById(R.id.img_close);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        this.mobile_Verification_button = (Button) view.findViewById(R.id.btn_get);
    }

    private void bindClickListeners() {
        this.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmsCodeDialog.this.dismiss();
            }
        });
        this.mobile_Verification_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SmsCodeDialog.this.isRequestAllowed()) {
                    SmsCodeDialog.this.sendSmsRequest();
                    SmsCodeDialog.this.startCountdown();
                }
            }
        });
    }

    // Stored record is "phone,count,time"; the request is refused once the count would reach 5 within the window.
    private boolean isRequestAllowed() {
        // Uses the same yyyyMMddHHmmss format that recordRequestTime stores, so getTimeDiff
        // compares like with like.
        String strCurrentTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        String strPhoneInfo = AppPreferences.getInstance(AppContext.getInstance().getCurrentActivity()).getString(this.phoneNumber);
        if (!TextUtils.isEmpty(strPhoneInfo)) {
            String[] arrPhoneInfo = strPhoneInfo.split(",");
            // Example: the record holds count 4 and is inside the window, so 4 + 1 == 5 and the
            // click is refused with the frequent-operation dialog.
            if (Functions.getTimeDiff(strCurrentTime, arrPhoneInfo[2]).longValue() < 2000 && Functions.parseInt(arrPhoneInfo[1]) + 1 == 5) {
                showFrequentDialog();
                return false;
            }
        }
        return true;
    }

    private void sendSmsRequest() {
        // The attempt is recorded before the packet is built, so it counts toward the limit
        // whatever the server replies.
        recordRequestTime();
        TradePacket sms = new TradePacket("13028");
        sms.set("2002", this.phoneNumber);
        sms.set("1026", "2");
        sms.set("1205", "13");
        sms.set("1750", TradeUtils.getTerminalInfo());
        this.smsRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(172, sms.getData())});
        // The listener is attached before sending, so the reply is routed to handleResponse.
        this.smsRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(this.smsRequest);
    }

    private void recordRequestTime() {
        String strCurrentTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        int times = 1;
        String strPhoneInfo = AppPreferences.getInstance(AppContext.getInstance().getCurrentActivity()).getString(this.phoneNumber);
        if (!TextUtils.isEmpty(strPhoneInfo)) {
            String[] arrPhoneInfo = strPhoneInfo.split(",");
            // The stored count carries on only when the last attempt is inside the window and is
            // for the same number; otherwise times stays 1 and the count restarts.
            if (Functions.getTimeDiff(strCurrentTime, arrPhoneInfo[2]).longValue() < 2000 && this.phoneNumber.equals(arrPhoneInfo[0])) {
                times = Functions.parseInt(arrPhoneInfo[1]) + 1;
            }
        }
        // The key is the phone number itself, so each number keeps its own "phone,count,time"
        // record, overwritten on every attempt.
        AppPreferences.getInstance(AppContext.getInstance().getCurrentActivity()).putString(this.phoneNumber, this.phoneNumber + "," + times + "," + strCurrentTime);
    }

    private void showFrequentDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setContentText("您的操作太频繁，如需帮助，请拨打客服电话： 400-000-0000 .");
        confirmDialog.setConfirmButton("确定", null);
        confirmDialog.showIn(AppContext.getInstance().getCurrentActivity());
    }

    private void initCountdown() {
        // Reads the button's layout text so stopCountdown can restore it; this needs bindViews to
        // have run first.
        this.hintText = this.mobile_Verification_button.getText().toString();
        this.handler = new Handler();
        this.r = new Runnable() {
            @Override
            public void run() {
                // Trace: the first run shows 60 and leaves count at 59000. The runs then show 60
                // down to 1 a second apart, and the run after count reaches 0 ends the countdown.
                if (SmsCodeDialog.this.count > 0) {
                    SmsCodeDialog.this.mobile_Verification_button.setBackgroundResource(R.drawable.dialog_shape_jz);
                    SmsCodeDialog.this.mobile_Verification_button.setTextColor(-10066330);
                    SmsCodeDialog.this.mobile_Verification_button.setText("等待接通（" + (SmsCodeDialog.this.count / 1000) + "）秒");
                    SmsCodeDialog.this.mobile_Verification_button.setEnabled(false);
                    // The next tick is posted before count is lowered, and the label has already
                    // used the old value.
                    SmsCodeDialog.this.handler.postDelayed(this, SmsCodeDialog.this.time);
                    int current = SmsCodeDialog.this.count;
                    SmsCodeDialog.this.count = current - SmsCodeDialog.this.time;
                    return;
                }
                SmsCodeDialog.this.stopCountdown();
            }
        };
    }

    public void startCountdown() {
        // Needs the handler and runnable from initCountdown, which onCreateView sets up before any
        // click can happen.
        this.handler.postDelayed(this.r, 0);
    }

    public void stopCountdown() {
        this.handler.removeCallbacks(this.r);
        // Restoring the full minute here lets the next click start a fresh countdown.
        this.count = 60000;
        this.mobile_Verification_button.setBackgroundResource(R.drawable.btn_mobile_jz);
        this.mobile_Verification_button.setTextColor(getResources().getColor(R.color.white));
        this.mobile_Verification_button.setText(this.hintText);
        this.mobile_Verification_button.setEnabled(true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The getActivity() check skips replies that arrive after the fragment has lost its
        // activity, since the toasts below need it.
        if (request == this.smsRequest && getActivity() != null) {
            CryptoPacket tradePacket = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(tradePacket, getActivity())) {
                TradePacket packet = TradePacket.parse(tradePacket.getPayload());
                if (!packet.isSuccess()) {
                    // On a server error, the shared last packet is cleared and the server's
                    // message is shown.
                    TradeUtils.setLastPacket((TradePacket) null);
                    Toast.makeText(getActivity(), packet.getErrorMessage(), 1).show();
                    return;
                }
                UserSession session = UserSession.getInstance();
                String[] args = UserSession.userInfo;
                // userInfo is replaced with a two-slot array when it is missing or too short, so
                // the writes to indexes 0 and 1 stay in range.
                if (args == null || args.length < 2) {
                    UserSession.userInfo = new String[2];
                }
                String[] target = UserSession.userInfo;
                target[0] = this.phoneNumber;
                target[1] = "";
                // Saves the session with the number just stored in userInfo[0] and an empty second
                // slot.
                session.save(43);
                Toast.makeText(getActivity(), "语音短信已发送,请查收密钥。", 1).show();
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
    }

    @Override
    public void netException(NetRequest request, Exception e) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature is requested before the content view is created, because
        // requestWindowFeature must come before content is added.
        getDialog().requestWindowFeature(1);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = createContentView(inflater);
        bindViews(view);
        bindClickListeners();
        // This runs after bindViews, because initCountdown reads the bound button.
        initCountdown();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes pending ticks so the runnable never touches the button after the fragment
        // detaches.
        this.handler.removeCallbacks(this.r);
        this.handler = null;
        this.r = null;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void show2(FragmentActivity act) {
        // A missing or finishing activity is skipped, so no dialog is shown for it.
        if (act != null && !act.isFinishing()) {
            FragmentManager supportFragmentManager = act.getSupportFragmentManager();
            show(supportFragmentManager, "");
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String text) {
        try {
            super.show(fragmentManager, text);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this, text);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Kept so onStart can apply it when the dialog did not yet exist at the time
     * setOutsideCancelable was called.
     */
    private boolean outsideCancelable = true;

    /** 点对话框外面是否关闭对话框 */
    public void setOutsideCancelable(boolean outsideCancelable) {
        this.outsideCancelable = outsideCancelable;
        // Before onCreateView runs there is no dialog yet, so only the field is stored and onStart
        // applies it later.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(outsideCancelable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(outsideCancelable);
        }
    }
}
