/*
 * Runs a one-tap phone registration: a button sends trade request 13048, whose reply supplies a
 * phone value and a comma-separated carrier list. The screen then texts a generated code to the
 * chosen carrier number and, once the send is reported, polls with request 13050 after a
 * three-second delay. A successful 13050 reply is decoded with the same code, saved to the user
 * session and leads into trade login. Send and delivery broadcasts, timeouts and network errors
 * share the retryState and smsAttempts counters, which decide between retrying once and handing
 * over to the MobileLogin screen.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomProgressDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the listener for both trade requests it sends, so handleResponse tells them
 * apart by comparing against queryRequest and timeoutRequest.
 */
public class OneKeyMobileLogin extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * Used both for the send PendingIntent and for the filter of sendReceiver; the two must stay
     * equal or send results are never received.
     */
    private static String sendAction = "com.haitongzq.send";
    /**
     * Same pairing as sendAction, for delivery reports.
     */
    private static String deliveryAction = "com.haitongzq.delivery";
    private CustomProgressDialog loadingDialog;
    private Button oneKeyButton = null;
    private String phoneNumber = "";
    private String randomCode = "";
    /**
     * Rows of {name, number} filled from the 13048 reply; column 1 is the SMS destination.
     */
    private String[][] carriers = null;
    private Handler handler = new Handler();
    private DzhHeader header;
    private SmsResultReceiver sendReceiver;
    private SmsResultReceiver deliveryReceiver;
    private TradeRequest queryRequest;
    private TradeRequest timeoutRequest;
    private int shSzType;

    /**
     * requestType holds requestTypeSms from requestLogin until the 13050 reply arrives, which
     * tells the timeout and error handlers that a failure belongs to the polling step.
     */
    private int requestTypeNone = -1;
    private int requestTypeSms = 1;
    private int requestType = -1;
    /**
     * Counts SMS sends; fallbackToMobileLogin switches screens only once this reaches 2.
     */
    private int smsAttempts = 0;

    private int selectedCarrier = 0;
    /**
     * 0 before any SMS is sent, 1 once a send succeeded and a poll is scheduled, 2 after one poll
     * failed and a second was scheduled; a failure in state 2 ends on MobileLogin.
     */
    private int retryState = 0;

    private void countSmsAttempt() {
        smsAttempts++;
    }

    /**
     * Returns true and leaves for MobileLogin, clearing the last trade packet, only after at least
     * two SMS attempts; otherwise it does nothing and returns false so callers can keep the user
     * here.
     */
    private boolean fallbackToMobileLogin() {
        if (smsAttempts >= 2) {
            getLoadingDialog().dismiss();
            TradeUtils.setLastPacket((TradePacket) null);
            this.startActivity(MobileLogin.class);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Every post of this runnable has a 3000 ms delay and is preceded by removeCallbacks, so at
     * most one poll is pending at a time.
     */
    private Runnable retryRunnable = new Runnable() {
        public void run() {
            requestLogin();
        }
    };

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        if (header != null)
            header.refreshLookFace();
    }

    @Override
    public boolean OnChildClick(View child) {
        // A child tagged 0 closes the screen; false is returned in every case.
        if ((Integer) child.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "手机注册";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    /**
     * One instance is registered per action; the action check picks the branch because both
     * instances run this same code.
     */
    class SmsResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int rc = getResultCode();

            if (action.equals(sendAction)) {
                switch (rc) {
                    case Activity.RESULT_OK:
                        // A successful send schedules the first poll of request 13050 three
                        // seconds later; result codes not listed here are ignored.
                        handler.removeCallbacks(retryRunnable);
                        handler.postDelayed(retryRunnable, 3000);
                        retryState = 1;
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        getLoadingDialog().dismiss();
                        showToast("短信发送失败!");
                        fallbackToMobileLogin();
                        break;
                }
            } else if (action.equals(deliveryAction)) {
                switch (rc) {
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        getLoadingDialog().dismiss();
                        showToast("短信发送失败，请稍候再试。");
                        fallbackToMobileLogin();
                        break;
                }
            }
        }

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_one_key_mobile_login);
        initViews();
    }

    private void initViews() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Defaults to 0 when absent; the value is passed on to MobileLogin and to trade login.
            shSzType = b.getInt("sh_sz_type", 0);
        }
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);

        oneKeyButton = (Button) findViewById(R.id.btn_one_key);
        oneKeyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getLoadingDialog().show();
                requestSmsCode();
            }
        });
        // Both receivers are registered here and unregistered in onDestroy.
        sendReceiver = new SmsResultReceiver();
        IntentFilter sendFilter = new IntentFilter(sendAction);
        registerReceiver(sendReceiver, sendFilter);

        deliveryReceiver = new SmsResultReceiver();
        IntentFilter deliveryFilter = new IntentFilter(deliveryAction);
        registerReceiver(deliveryReceiver, deliveryFilter);
    }

    @Override
    public Dialog getLoadingDialog() {
        // Created lazily on first use so every caller shares one dialog.
        if (loadingDialog == null) {
            loadingDialog = CustomProgressDialog.newInstance(this,
                    CustomProgressDialog.ProgressStyle.COMMON);
            loadingDialog.setLoadInfo("正在注册，请稍等...");
        }

        return loadingDialog;
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it keeps super.onDestroy reachable.
        try {
            unregisterReceiver(sendReceiver);
            unregisterReceiver(deliveryReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * The SMS is sent only from the permission callback; an exception from sendTextMessage, or a
     * denial, dismisses the loading dialog and may fall back to MobileLogin, and a denial that
     * does not fall back shows the rationale dialog instead.
     */
    private void sendSms(final String carrier, final String body) {
        String[] permissions = new String[]{Manifest.permission.SEND_SMS};
        permissionUtil = new PermissionRequester(this, permissions, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted(boolean is_all_granted, int request_code) {
                SmsManager smsManager = SmsManager.getDefault();

                Intent sendIntent = new Intent(sendAction);
                PendingIntent sendPI = PendingIntent.getBroadcast(OneKeyMobileLogin.this, 0, sendIntent, 0);

                Intent deliveryIntent = new Intent(deliveryAction);
                PendingIntent deliveryPI = PendingIntent.getBroadcast(OneKeyMobileLogin.this, 0,
                        deliveryIntent, 0);

                try {
                    smsManager.sendTextMessage(carrier, null, body, sendPI, deliveryPI);
                } catch (Exception ex) {
                    getLoadingDialog().dismiss();
                    fallbackToMobileLogin();
                }
            }

            @Override
            public void onDenied(List<String> deny_list) {
                getLoadingDialog().dismiss();
                if (!fallbackToMobileLogin()) {
                    permissionUtil.createRationaleDialog(deny_list, true);
                }
            }
        });
        permissionUtil.requestPermissions();
    }

    private String buildSmsBody() {
        StringBuffer sb = new StringBuffer();
        // A fresh code replaces randomCode on every call, so the later decode uses the code of the
        // latest SMS.
        randomCode = DataUtils.randomDigits(6);
        // The body joins five hyphen-separated parts: a fixed prefix, AppConfig.getFlag(), "0",
        // phoneNumber and the code.
        sb.append("dzh").append("-").append(AppConfig.getFlag()).append("-").append("0").append("-").append(phoneNumber)
                .append("-").append(randomCode);
        return sb.toString();
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        CryptoPacket pack = ((TradeResponse2) response)
                .getTradePack();
        // A reply without a trade pack is dropped silently and the loading dialog is left as it
        // is.
        if (pack == null) {
            return;
        }
        TradePacket inPack = TradePacket
                .parse(pack.getPayload());

        if (request == queryRequest) {
            // A rejected 13048 reply ends the flow here with the server message; no SMS is sent.
            if (!inPack.isOk()) {
                getLoadingDialog().dismiss();
                TradeUtils.setLastPacket((TradePacket) null);
                Toast.makeText(this, inPack.getMessage(),
                        Toast.LENGTH_LONG).show();
                return;
            }
            String fundAccount = inPack.getString("1208");
            phoneNumber = Functions.safeString(fundAccount);
            String carrierInfo = Functions.safeString(inPack
                    .getString("2007"));
            ArrayList<String> cList = Functions.splitToList(
                    carrierInfo, ",");

            // Entries pair up as name then number, so "A,100,B,200" gives two rows; three entries
            // give one row and the last entry is unused, and a single entry counts as one row.
            int carrierNum = cList.size() / 2;
            if (carrierNum == 0 && cList.size() == 1)
                carrierNum = 1;

            carriers = new String[carrierNum][2];
            // A lone entry serves as both name and number and is texted at once without asking the
            // user.
            if (carrierNum == 1 && cList.size() == 1) {
                carriers[0][0] = cList.get(0);
                carriers[0][1] = cList.get(0);
                sendSms(carriers[0][1], buildSmsBody());
                countSmsAttempt();
            } else {
                // Labels for the choice dialog are each carrier name with a suffix appended; the
                // loading dialog is hidden while the user chooses and shown again on confirm.
                String[] cArr = new String[cList.size() / 2];
                for (int i = 0; i < carriers.length; i++) {
                    carriers[i][0] = cList.get(i * 2);
                    carriers[i][1] = cList.get(i * 2 + 1);
                    cArr[i] = cList.get(i * 2) + "用户";
                }
                getLoadingDialog().dismiss();
                // Reset so the preselected first item matches what confirm uses if the user
                // changes nothing.
                selectedCarrier = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请确认你的运营商");

                builder.setSingleChoiceItems(cArr, selectedCarrier, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedCarrier = which;
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getLoadingDialog().show();
                        sendSms(carriers[selectedCarrier][1], buildSmsBody());
                        countSmsAttempt();
                    }
                });

                builder.create().show();
            }
        } else if (request == timeoutRequest) {
            // Cleared first so later timeouts of other requests take the generic branch.
            requestType = requestTypeNone;
            if (!inPack.isOk()) {
                // A rejected poll in state 1 schedules one more poll; in state 2 it gives up and
                // opens MobileLogin with sh_sz_type; in state 0 nothing happens.
                if (retryState == 1) {
                    handler.removeCallbacks(retryRunnable);
                    handler.postDelayed(retryRunnable, 3000);
                    retryState = 2;
                } else if (retryState == 2) {
                    getLoadingDialog().dismiss();
                    TradeUtils.setLastPacket((TradePacket) null);
                    Bundle bundle = new Bundle();
                    bundle.putInt("sh_sz_type", shSzType);
                    OneKeyMobileLogin.this.startScreen(
                            MobileLogin.class, bundle);
                    finish();
                }
                return;
            }
            String fundAccount = Functions
                    .safeString(inPack.getString("2007"));
            String agreement = inPack.getString("2002");

            // Field 2007 is unscrambled with the code sent in the SMS; field 2002 is stored beside
            // it as the pair in mobileLoginInfo before save(19).
            String accountId = decodeCode(fundAccount.trim(), randomCode);
            UserSession mUserSession = UserSession.getInstance();
            UserSession.mobileLoginInfo = new String[]{agreement,
                    accountId};
            mUserSession.save(19);

            promptTrade(
                    "注册成功",
                    "恭喜您，注册成功！快登录" + OneKeyMobileLogin.this.getResources().getString(R.string.app_name) + "，进行交易吧！",
                    "立即登录", null, new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onListener() {
                            // Confirming clears the pending flags of TradeLogin and MobileLogin,
                            // hands sh_sz_type to TradeManager, starts trade login, triggers the
                            // self-selected stock sync and closes this screen.
                            TradeLogin.pendingAccountSelect = false;
                            Bundle bundle = new Bundle();
                            bundle.putInt("sh_sz_type", shSzType);
                            TradeManager.getInstance().setArguments(bundle);
                            TradeUtils.startLogin((Context) OneKeyMobileLogin.this, 0);
                            SelfSelectedStockManager.getInstance().autoSyncSelectedStks_3003_Union();
                            MobileLogin.loginPending = false;
                            finish();
                        }
                    }, null, null);
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Same retry ladder as a rejected 13050 reply; any other request just reports the timeout
        // and hides the dialog.
        if (requestType == requestTypeSms) {
            if (retryState == 1) {
                handler.removeCallbacks(retryRunnable);
                handler.postDelayed(retryRunnable, 3000);
                retryState = 2;
            } else if (retryState == 2) {
                getLoadingDialog().dismiss();
                TradeUtils.setLastPacket((TradePacket) null);
                this.startActivity(MobileLogin.class);
                finish();
            }
        } else {
            showToast("网络请求超时！");
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        // Mirrors handleTimeout for network exceptions.
        if (requestType == requestTypeSms) {
            if (retryState == 1) {
                handler.removeCallbacks(retryRunnable);
                handler.postDelayed(retryRunnable, 3000);
                retryState = 2;
            } else if (retryState == 2) {
                getLoadingDialog().dismiss();
                TradeUtils.setLastPacket((TradePacket) null);
                this.startActivity(MobileLogin.class);
                finish();
            }
        } else {
            showToast("网络请求异常！");
            getLoadingDialog().dismiss();
        }
    }

    /**
     * Sends the phone value from the 13048 reply plus terminal info; the 7000 ms timeout routes a
     * slow reply into handleTimeout's retry ladder.
     */
    private void requestLogin() {
        requestType = requestTypeSms;
        TradePacket inPack = new TradePacket("13050");

        inPack.setString("1208", phoneNumber);
        inPack.setString(
                "1750",
                TradeUtils.getTerminalInfo());
        CryptoPacket[] cryptoPackets = {new CryptoPacket(15, inPack.getData())};
        timeoutRequest = new TradeRequest(cryptoPackets);
        timeoutRequest.setTimeout(7000L);
        this.registRequestListener(timeoutRequest);
        this.sendRequest(timeoutRequest);
    }

    /**
     * No explicit timeout is set here, unlike requestLogin.
     */
    private void requestSmsCode() {
        TradePacket inPack = new TradePacket("13048");
        inPack.setString(
                "1750",
                TradeUtils.getTerminalInfo());
        CryptoPacket[] cryptoPackets = {new CryptoPacket(15, inPack.getData())};
        queryRequest = new TradeRequest(cryptoPackets);
        this.registRequestListener(queryRequest);
        this.sendRequest(queryRequest);
    }

    /**
     * 解密
     */
    private String decodeCode(String in, String random) {
        // Reads in as two-digit hex values and XORs each with one decimal digit of random,
        // repeated to cover them all, appending each result in decimal. Example: in "3234" and
        // random "123456" give values 50 and 52 and digits 1 and 2, so 1^50=51 and 2^52=54 yield
        // "5154". Empty input returns "".
        String rtn = "";
        if (TextUtils.isEmpty(in) || TextUtils.isEmpty(random)) {
            return rtn;
        }

        try {
            // An odd-length in makes the last substring throw; the catch then returns "" because
            // nothing has been appended yet.
            String[] s = new String[in.length() / 2];
            for (int i = 0; i < in.length(); i += 2) {
                s[i / 2] = parseNumber(in.substring(i, i + 2), 16) + "";
            }

            // Repeats random until it is at least as long as the number of values, then cuts it to
            // exactly that length.
            String r = random;
            while (r.length() < in.length() / 2) {
                r += random;
            }
            r = r.substring(0, in.length() / 2);

            for (int i = 0; i < in.length() / 2; i++) {
                // A character of random that is not a digit parses as 0, so its value passes
                // through unchanged.
                rtn += parseNumber(r.substring(i, i + 1), 0)
                        ^ parseNumber(s[i], 0);
            }
        } catch (Exception e) {
            Functions.printException(e);
        }
        return rtn;
    }

    private long parseNumber(String str, int radix) {
        long number = 0;
        try {
            // Radix 0 selects plain decimal parsing; unparsable text is logged and yields 0
            // instead of throwing.
            if (radix == 0) {
                number = Long.parseLong(str);
            } else {
                number = Long.parseLong(str, radix);
            }
        } catch (Exception e) {
            Functions.printException(e);
        }
        return number;
    }

    public void showToast(String message) {
        // Short toast centred on screen.
        Toast t = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
}
