/*
 * Lets a user change the phone number bound to the trading account. The user enters a new 11-digit
 * number, asks for an SMS verification code, and submits the number and code after confirming a
 * dialog. Requests go out through sendRequest and come back in handleResponse, which tells them
 * apart by comparing the request with the cmd, cmdYzm and cmdModify fields. Under
 * AppConfig.isFlagOverride() the submit is a plain trade packet, sent after ensureLoggedIn may
 * connect first; otherwise it is an encrypted exchange whose reply, keyed by the code and a stored
 * random, yields a new session key. A Handler-driven countdown disables the code button between
 * sends, and the success dialog resets the trade session and resyncs stocks before closing.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.CipherUtil;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.Md5;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.net.protocol.secure.KeyStore;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.RequestCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class MobileModifyScreen extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * The code button is recoloured, relabelled and disabled by the countdown task, and restored
     * by stopCountdown.
     */
    private Button btnGetYzm;
    private Button btnSubmit;
    private EditText etMobile;
    private EditText etYzm;
    private DzhHeader header;
    private ImageView imgClear;
    /**
     * Sixteen random bytes made by requestModifyEncrypted and kept until its reply arrives,
     * because handleResponse mixes them into the MD5 key. A second encrypted submit overwrites
     * them, so only the latest request's reply can verify.
     */
    private byte[] random;
    /**
     * The send-code request. handleResponse matches replies by reference to this field, so each
     * new send replaces the one it recognises.
     */
    private TradeRequest cmd = null;
    /**
     * The plain-packet modify request used under the flag override; its tag holds the verification
     * code that was sent.
     */
    private TradeRequest cmdYzm = null;
    /**
     * The encrypted modify request, whose reply carries tokens and a stamp instead of a plain
     * result.
     */
    private TradeRequest cmdModify = null;
    private Handler handler = null;
    private Runnable task = null;
    /**
     * Countdown length in milliseconds: 60000 for two specific AppConfig flags, 30000 for every
     * other flag.
     */
    private final int maxCountdown = (AppConfig.getFlag() == 8618 || AppConfig.getFlag() == 8639) ? 60000 : 30000;
    /**
     * Milliseconds left before the code button is re-enabled. stopCountdown resets it to
     * maxCountdown so the next send starts from full.
     */
    private int countdown = this.maxCountdown;
    /**
     * Tick interval in milliseconds; each tick subtracts it from countdown.
     */
    private int timeCount = 1000;

    /**
     * Also wires the header to this activity, so init must call it after findViews has found the
     * header.
     */
    private void initCountdown() {
        this.header.setup(this, this);
        this.handler = new Handler();
        this.task = new Runnable() {
            @Override
            public void run() {
                // Each tick shows whole seconds left, then reschedules itself. With 30000 the
                // label reads 30, 29 and so on down to 1; on the tick where countdown reaches 0,
                // stopCountdown runs instead, so the button stays disabled for about 30 seconds.
                if (MobileModifyScreen.this.countdown > 0) {
                    MobileModifyScreen.this.btnGetYzm.setBackgroundResource(R.drawable.btn_gray_gray);
                    MobileModifyScreen.this.btnGetYzm.setTextColor(-5658199);
                    MobileModifyScreen.this.btnGetYzm.setText((MobileModifyScreen.this.countdown / 1000) + "秒后重发");
                    MobileModifyScreen.this.btnGetYzm.setEnabled(false);
                    MobileModifyScreen.this.handler.postDelayed(this, MobileModifyScreen.this.timeCount);
                    MobileModifyScreen.this.countdown -= MobileModifyScreen.this.timeCount;
                    return;
                }
                MobileModifyScreen.this.stopCountdown();
            }
        };
    }

    private void bindListeners() {
        this.etYzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the code field has text.
                if (s.toString().length() > 0) {
                    MobileModifyScreen.this.imgClear.setVisibility(View.VISIBLE);
                } else {
                    MobileModifyScreen.this.imgClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileModifyScreen.this.etYzm.setText("");
            }
        });
        this.btnGetYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least 11 characters are needed here, while submit insists on exactly 11.
                if (MobileModifyScreen.this.etMobile.getText().toString().length() >= 11) {
                    String[] pwd = UserSession.userInfo;
                    // Sending is allowed unless a saved login exists, meaning an 11-character
                    // number and a non-empty second entry, and that number equals the entered one.
                    // A match means the number has not changed, so the user is asked for a new
                    // one.
                    if (pwd == null || pwd.length < 2 || pwd[0].length() != 11 || UserSession.userInfo[1].length() <= 0 || !UserSession.userInfo[0].equals(MobileModifyScreen.this.etMobile.getText().toString())) {
                        if (AppConfig.isFlagOverride()) {
                            // When ensureLoggedIn returns true, no key exists yet; the countdown
                            // and send then wait for its connect callback with cmd 0 instead of
                            // running here.
                            if (!MobileModifyScreen.this.ensureLoggedIn(0)) {
                                MobileModifyScreen.this.startCountdown();
                                MobileModifyScreen.this.requestSendCode();
                                return;
                            }
                            return;
                        }
                        // Without the override, the request is sent directly with no login check.
                        MobileModifyScreen.this.startCountdown();
                        MobileModifyScreen.this.requestSendCode();
                        return;
                    }
                    MobileModifyScreen.this.showShortToast("　　请输入新手机号！");
                    return;
                }
                MobileModifyScreen.this.showShortToast("　　请输入11位手机号！");
            }
        });
        this.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileCode = MobileModifyScreen.this.etMobile.getText().toString();
                String mobileVerifyCode = MobileModifyScreen.this.etYzm.getText().toString();
                // Empty fields are checked first, then the exact length of 11, then the same
                // "number unchanged" rule used by the code button; only input that passes all
                // three reaches the confirm dialog.
                if (mobileCode.length() == 0 || mobileVerifyCode.length() == 0) {
                    MobileModifyScreen.this.showShortToast("　　手机号码、通信密码都必须填写。");
                } else if (mobileCode.length() != 11) {
                    MobileModifyScreen.this.showShortToast("　　请输入11位手机号！");
                } else {
                    String[] pwd = UserSession.userInfo;
                    if (pwd == null || pwd.length < 2 || pwd[0].length() != 11 || UserSession.userInfo[1].length() <= 0 || !UserSession.userInfo[0].equals(MobileModifyScreen.this.etMobile.getText().toString())) {
                        MobileModifyScreen.this.showConfirmDialog();
                    } else {
                        MobileModifyScreen.this.showShortToast("　　请输入新手机号！");
                    }
                }
            }
        });
    }

    /**
     * Posting with zero delay runs the first tick at once, so the button is disabled before the
     * reply arrives.
     */
    public void startCountdown() {
        this.handler.postDelayed(this.task, 0L);
    }

    public void stopCountdown() {
        // Removing the pending callback stops a countdown that is still running, so a later
        // startCountdown cannot run two loops at once.
        this.handler.removeCallbacks(this.task);
        this.countdown = this.maxCountdown;
        this.btnGetYzm.setBackgroundResource(R.drawable.yzm_frame);
        this.btnGetYzm.setTextColor(-12563843);
        this.btnGetYzm.setText("获取验证码");
        this.btnGetYzm.setEnabled(true);
    }

    /**
     * cmd selects the work to resume after connecting: 0 starts the countdown and sends the code
     * request, 1 submits the modify request. The return value tells whether the key was still
     * absent when this method returned; callers act directly only on false.
     */
    private boolean ensureLoggedIn(final int cmd) {
        if (KeyStore.getKey() == null) {
            getLoadingDialog().show();
            // The loading dialog shown before connecting is dismissed in both callbacks, after any
            // follow-up request has been started.
            TradeManager.getInstance().connect(new TradeManager.AccountCallback() {
                @Override
                public void onSuccess() {
                    int i = cmd;
                    if (i == 0) {
                        MobileModifyScreen.this.startCountdown();
                        MobileModifyScreen.this.requestSendCode();
                    } else if (i == 1) {
                        MobileModifyScreen.this.requestModifyWithCode();
                    }
                    MobileModifyScreen.this.getLoadingDialog().dismiss();
                }

                @Override
                public void onFailure() {
                    MobileModifyScreen.this.getLoadingDialog().dismiss();
                }
            }, false);
        }
        return KeyStore.getKey() == null;
    }

    private void requestSendCode() {
        // The crypto function number depends on the override flag: 172 with it, 15 without.
        int funcNo = AppConfig.isFlagOverride() ? 172 : 15;
        String mobileCode = this.etMobile.getText().toString();
        // Field keys and the packet id are protocol codes passed through unchanged; the terminal
        // info rides along with the number.
        TradePacket outPacket = new TradePacket("13028");
        outPacket.put("2002", mobileCode);
        outPacket.put("1205", "13");
        outPacket.put("1750", TradeUtils.getTerminalInfo());
        CryptoPacket[] packets = {new CryptoPacket(funcNo, outPacket.build())};
        this.cmd = new TradeRequest(packets);
        // Registering before sending lets this activity's handleResponse receive the reply.
        registRequestListener(this.cmd);
        sendRequest(this.cmd);
        getLoadingDialog().show();
    }

    private void requestModifyWithCode() {
        String mobileCode = this.etMobile.getText().toString();
        String mobileVerifyCode = this.etYzm.getText().toString();
        TradePacket outPacket = new TradePacket("13016");
        outPacket.put("2002", mobileCode);
        outPacket.put("2007", mobileVerifyCode);
        outPacket.put("1750", TradeUtils.getTerminalInfo());
        CryptoPacket cp = new CryptoPacket(172, outPacket.build());
        CryptoPacket[] packets = {cp};
        this.cmdYzm = new TradeRequest(packets);
        // The tag keeps the code exactly as sent, so the reply handler stores that value even if
        // the field is edited while waiting.
        this.cmdYzm.setTag(mobileVerifyCode);
        registRequestListener(this.cmdYzm);
        sendRequest(this.cmdYzm);
        getLoadingDialog().show();
    }

    private void requestModifyEncrypted() {
        // The old trade session is cleared because a successful reply installs a new session key
        // derived here.
        TradeUtils.clearSession();
        this.random = CryptoPacket.randomBytes(16);
        DataBuffer out = new DataBuffer();
        String qsFlag = AppConfig.getQsFlag();
        // Binary layout: flag padded to 20 bytes, an int 0, number padded to 20 bytes, 16 random
        // bytes, then the stamp.
        out.writeBytes(CryptoPacket.toPaddedBytes(qsFlag, 20));
        out.writeInt(0);
        String mobileCode = this.etMobile.getText().toString();
        out.writeBytes(CryptoPacket.toPaddedBytes(mobileCode, 20));
        out.writeBytes(this.random);
        int stamp = CryptoPacket.nextRandomId();
        try {
            // zero bytes are not allowed in the stamp
            byte[] bytes = intToBytes(stamp);
            // Zero bytes become 1. intToBytes is little-endian, so 0x34001200 gives bytes 00 12 00
            // 34, which become 01 12 01 34, and bytesToInt yields 0x34011201.
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == 0) {
                    bytes[i] = 1;
                }
            }
            stamp = bytesToInt(bytes);
        } catch (Exception e) {
            // If the conversion throws, a fixed stamp is used.
            stamp = 2139062143;
        }
        out.writeInt(stamp);
        CryptoPacket[] packets = {new CryptoPacket(13, out.toByteArray())};
        this.cmdModify = new TradeRequest(packets);
        registRequestListener(this.cmdModify);
        sendRequest(this.cmdModify);
        getLoadingDialog().show();
    }

    private void showConfirmDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("温馨提示");
        dialog.setContentText("确认修改手机号吗？");
        dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // With the override, confirming sends the plain code packet, or waits for the
                // connect callback with cmd 1; without it, the encrypted request is used.
                if (AppConfig.isFlagOverride()) {
                    if (!MobileModifyScreen.this.ensureLoggedIn(1)) {
                        MobileModifyScreen.this.requestModifyWithCode();
                        return;
                    }
                    return;
                }
                MobileModifyScreen.this.requestModifyEncrypted();
            }
        });
        dialog.setCancelButton(getResources().getString(R.string.cancel), null);
        dialog.setCancelable(false);
        dialog.showIn(this);
    }

    private void showSuccessDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("温馨提示");
        dialog.setContentText("修改手机号成功");
        dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // One specific flag also starts two redirect services before the session is torn
                // down.
                if (AppConfig.getFlag() == 8653) {
                    RedirectServiceData redirectServiceData = new RedirectServiceData(MobileModifyScreen.this, null, 5018);
                    RedirectUtil.resolveIntent(redirectServiceData);
                    RedirectServiceData redirectServiceData2 = new RedirectServiceData(MobileModifyScreen.this, null, 5033);
                    RedirectUtil.resolveIntent(redirectServiceData2);
                }
                // The user is logged out of trading and the session is saved, so the next trade
                // action needs a fresh login under the new number.
                TradeUtils.clearSession();
                TradeManager.getInstance().reset();
                TradeManager.getInstance().refreshState();
                UserSession.loginType = 0;
                UserSession.getInstance().save(48);
                // Self-selected stocks are refreshed by exactly one of three paths, chosen by
                // AppConfig mode, before the screen closes.
                if (AppConfig.isCustomSelfStockMode()) {
                    DzhApplication.getInstance().resetState();
                } else if (AppConfig.isSelfGrouping()) {
                    SelfGroupManager.getInstance().syncGroups((RequestCallback) null);
                } else {
                    SelfSelectedStockManager.getInstance().autoSyncSelectedStks_3003_Union();
                }
                MobileModifyScreen.this.finish();
            }
        });
        dialog.setCancelable(false);
        dialog.showIn(this);
    }

    private void findViews() {
        this.header = (DzhHeader) findViewById(R.id.header);
        this.etMobile = (EditText) findViewById(R.id.et_mobile);
        this.etYzm = (EditText) findViewById(R.id.et_yzm);
        this.imgClear = (ImageView) findViewById(R.id.img_clear);
        this.btnGetYzm = (Button) findViewById(R.id.btn_get_yzm);
        this.btnSubmit = (Button) findViewById(R.id.btn);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.mobile_modify_layout);
        findViews();
        bindListeners();
        initCountdown();
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refresh();
    }

    @Override
    public boolean OnChildClick(View v) {
        // Tag 0 on a header child closes the screen; every click returns false.
        int id = ((Integer) v.getTag()).intValue();
        if (id == 0) {
            finish();
            return false;
        }
        return false;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig titleItem) {
        titleItem.title = "修改手机号";
        titleItem.style = 40;
        titleItem.listener = this;
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        // The dialog is dismissed only when showing, because a failure can arrive after another
        // path has already closed it.
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        CryptoPacket cp;
        // The loading dialog is dismissed for every reply, including ones matching none of the
        // three requests.
        getLoadingDialog().dismiss();
        if (request == this.cmd) {
            CryptoPacket cp2 = ((TradeResponse2) response).getTradePack();
            // When checkConnected reports failure, processing stops here and that call deals with
            // the failure.
            if (!CryptoPacket.checkConnected(cp2, this)) {
                return;
            }
            TradePacket inPacket = TradePacket.parse(cp2.getPayload());
            if (inPacket.isSuccess()) {
                showShortToast("短信已发送,请查收密钥。");
            } else {
                // The last packet is cleared when the send fails, before the server's error text
                // is shown as a long toast.
                TradeUtils.setLastPacket(null);
                Toast.makeText(this, inPacket.getErrorMessage(), 1).show();
            }
        } else if (request == this.cmdModify) {
            CryptoPacket cp3 = ((TradeResponse2) response).getTradePack();
            if (!CryptoPacket.checkConnected(cp3, this)) {
                return;
            }
            // The same payload is read two ways: as a raw buffer for the flag, two 16-byte tokens
            // and a stamp, and as a TradePacket only for an error message.
            DataBuffer in = new DataBuffer(cp3.getPayload());
            TradePacket inPacket2 = TradePacket.parse(cp3.getPayload());
            boolean success = in.readBoolean();
            byte[] tokenA = in.readBytes(16);
            byte[] tokenB = in.readBytes(16);
            int stamp = in.readInt();
            if (!success) {
                showShortToast((inPacket2 == null || TextUtils.isEmpty(inPacket2.getErrorMessage())) ? "　　修改失败。" : inPacket2.getErrorMessage());
            } else {
                // The key is MD5 over tokenA, the entered code's bytes in the default charset and
                // the stored random. A 6-digit code gives 16 + 6 + 16 = 38 bytes. Decrypting
                // tokenB with it must give tokenA back, which only happens when client and server
                // used the same code.
                byte[] verifyCode = this.etYzm.getText().toString().getBytes();
                byte[] all = new byte[tokenA.length + verifyCode.length + this.random.length];
                System.arraycopy(tokenA, 0, all, 0, tokenA.length);
                System.arraycopy(verifyCode, 0, all, tokenA.length, verifyCode.length);
                System.arraycopy(this.random, 0, all, tokenA.length + verifyCode.length, this.random.length);
                byte[] key = Md5.digest(all);
                byte[] sessionB = CipherUtil.decryptWithKey(tokenB, key);
                if (!CryptoPacket.bytesEqual(tokenA, sessionB)) {
                    showShortToast("　　验证码错误。");
                } else {
                    UserSession.getInstance().clear();
                    // The derived key and returned stamp become the session key for later
                    // encrypted traffic.
                    CryptoPacket.setSessionKey(key, stamp);
                    String mobileString = this.etMobile.getText().toString();
                    String passwordString = this.etYzm.getText().toString();
                    UserSession.getInstance();
                    // The session array is created only when absent or too short; the new number
                    // and code then overwrite its first two entries.
                    if (UserSession.userInfo == null || UserSession.userInfo.length < 2) {
                        UserSession.userInfo = new String[2];
                    }
                    UserSession.userInfo[0] = mobileString;
                    UserSession.userInfo[1] = passwordString;
                    UserSession.getInstance().save(43);
                    showSuccessDialog();
                    return;
                }
            }
        } else if (request == this.cmdYzm && CryptoPacket.checkConnected(cp = ((TradeResponse2) response).getTradePack(), this)) {
            TradePacket packet = TradePacket.parse(cp.getPayload());
            if (!packet.isSuccess()) {
                TradeUtils.setLastPacket(null);
                showShortToast("验证失败！");
                return;
            }
            UserSession.getInstance().clear();
            // The code comes from the request tag, not the field, so it matches what the server
            // verified.
            String yzm = (String) request.getTag();
            String mobileString2 = this.etMobile.getText().toString();
            UserSession.getInstance();
            if (UserSession.userInfo == null || UserSession.userInfo.length < 2) {
                UserSession.userInfo = new String[2];
            }
            UserSession.userInfo[0] = mobileString2;
            UserSession.userInfo[1] = yzm;
            UserSession.getInstance().save(43);
            showSuccessDialog();
        }
    }

    /**
     * Rebuilds an int from four little-endian bytes. Each byte is masked after shifting, because
     * Java bytes are signed and would otherwise fill the high bits with ones.
     */
    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 255) | ((bytes[1] << 8) & 65280) | ((bytes[2] << 16) & 16711680) | ((bytes[3] << 24) & (-16777216));
    }

    /**
     * Splits an int into four bytes, least significant first. The arithmetic shift on the top byte
     * is harmless, because the byte cast keeps only the low 8 bits.
     */
    public byte[] intToBytes(int b) {
        byte[] bytes2 = {(byte) (b & 255), (byte) ((b & 65280) >> 8), (byte) ((b & 16711680) >> 16), (byte) ((b & (-16777216)) >> 24)};
        return bytes2;
    }
}
