/*
 * Runs a phone-number login screen. The user enters a phone number, a graphical check code and a
 * password, can ask for an SMS, and then logs in through a key-exchange handshake. init sets the
 * layout and then calls findViews, initData and initListeners in that order, because the later
 * steps use the views found first. The button listeners check the input locally and then call
 * requestSmsCode or sendLoginRequest, and each of those registers and sends a TradeRequest.
 * handleResponse tells the two replies apart by identity against smsRequest and loginRequest;
 * after a verified login it sets the session key, saves the credentials, starts the trade login
 * and closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.protocol.CipherUtil;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.Md5;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.RandomCodeView;
import com.android.dazhihui.util.AppConfig;

public class MobileLoginNew extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * Two slots: index 0 holds a prefilled phone number and index 1 a prefilled password, both
     * copied from UserSession.userInfo in initData.
     */
    private Object[] savedInput;
    private EditText phoneEdit;
    private EditText randomCodeEdit;
    private RandomCodeView randomCodeView;
    private Button getCodeButton;
    private TextView hintText;
    private Button loginButton;
    private EditText passwordEdit;
    private DzhHeader header;
    private String title;
    private String getCodeText;
    private Handler handler;
    private Runnable countdownRunnable;
    /**
     * Milliseconds left in the get-code cooldown. Each countdown tick lowers it by countdownStep,
     * and resetGetCodeButton sets it back to 30000.
     */
    private int countdownMillis = 30000;
    private int countdownStep = 1000;
    private TextView tipText;
    /**
     * Market type read from the intent extras and passed to TradeManager after a successful login;
     * it stays 0 when there are no extras.
     */
    private int shSzType;
    /**
     * smsRequest and loginRequest keep the request objects so the response, timeout and exception
     * callbacks can tell by identity which request they belong to.
     */
    private TradeRequest smsRequest = null;
    private TradeRequest loginRequest = null;
    /**
     * Sixteen random bytes created for each login attempt. They are sent in the login request and
     * used again to derive the key when the reply arrives, so they must not change between send
     * and reply.
     */
    private byte[] clientRandom;

    private void findViews() {
        this.header = findViewById(R.id.addTitle);
        this.phoneEdit = findViewById(R.id.et_phone_num);
        this.randomCodeEdit = findViewById(R.id.et_randomcode);
        this.randomCodeView = findViewById(R.id.randomcodeview);
        this.passwordEdit = findViewById(R.id.et_password);
        this.getCodeButton = findViewById(R.id.btn_getyzm);
        this.tipText = findViewById(R.id.tv_tip);
        this.loginButton = findViewById(R.id.btn);
        this.hintText = findViewById(R.id.tv_hint);
    }

    private boolean isNetworkAvailable() {
        return AppContext.getInstance().getConnection() != null;
    }

    private void initData() {
        // The current session is closed before any stored credentials are read for prefilling.
        UserSession.getInstance().close();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.shSzType = extras.getInt("sh_sz_type", 0);
        }
        this.header.setup(this, this);
        // The phone field accepts at most 11 characters, the only length that attemptLogin and
        // requestSmsCodeIfValid accept.
        this.phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        this.savedInput = new Object[2];
        // A stored phone number is prefilled only if it is exactly 11 characters long; otherwise
        // the field stays empty.
        if (UserSession.userInfo != null && UserSession.userInfo.length > 0) {
            if (UserSession.userInfo[0].length() == 11) {
                this.savedInput[0] = UserSession.userInfo[0];
                this.phoneEdit.setText((String) this.savedInput[0]);
                this.phoneEdit.setFocusable(true);
            }
        }
        if (UserSession.userInfo != null && UserSession.userInfo.length > 0) {
            if (UserSession.userInfo[1].length() > 0) {
                this.savedInput[1] = UserSession.userInfo[1];
                this.passwordEdit.setText((String) this.savedInput[1]);
            }
        }
        // The original button label is kept so resetGetCodeButton can restore it after the
        // countdown text.
        this.getCodeText = this.getCodeButton.getText().toString();
        this.handler = new Handler();
        // Each tick shows the remaining seconds, disables the button and schedules itself again.
        // Starting from 30000 with step 1000, the labels run from 30 s down to 1 s; on the next
        // tick countdownMillis is 0, so the button is reset about 30 seconds after the start.
        this.countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (MobileLoginNew.this.countdownMillis > 0) {
                    MobileLoginNew.this.getCodeButton.setBackgroundResource(R.drawable.frame_dark_style);
                    MobileLoginNew.this.getCodeButton.setTextColor(-5658199);
                    MobileLoginNew.this.getCodeButton.setText("请稍候" + (MobileLoginNew.this.countdownMillis / 1000) + "秒");
                    MobileLoginNew.this.getCodeButton.setEnabled(false);
                    // The next tick is scheduled before the decrement, so the text just set
                    // matches the value before this tick is subtracted.
                    MobileLoginNew.this.handler.postDelayed(this, (long) MobileLoginNew.this.countdownStep);
                    MobileLoginNew.this.countdownMillis -= MobileLoginNew.this.countdownStep;
                    return;
                }
                MobileLoginNew.this.resetGetCodeButton();
            }
        };
        // Each of the two config flag values shows one extra hint view; any other value leaves
        // both hidden.
        if (AppConfig.getFlag() == 8662) {
            this.tipText.setVisibility(View.VISIBLE);
        }
        if (AppConfig.getFlag() == 8624) {
            this.hintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the input in a fixed order: both fields filled, phone length exactly 11, then the
     * check code. Only the first failing rule is reported, and the request is sent only when all
     * pass.
     */
    public void attemptLogin() {
        String phone = this.phoneEdit.getText().toString();
        String password = this.passwordEdit.getText().toString();
        if (phone.length() == 0 || password.length() == 0) {
            showShortToast("　　手机号码、通信密码都必须填写。");
        } else if (phone.length() != 11) {
            showShortToast("　　手机号码须为 11 位。");
        } else if (!isRandomCodeValid()) {
            showShortToast("　　图形验证码填写不正确。");
            // A wrong check code refreshes the image, so the next try needs a new code.
            this.randomCodeView.refreshCode();
        } else {
            showShortToast("　　正在验证，请稍候……");
            sendLoginRequest();
        }
    }

    /**
     * Does nothing, and shows no message, unless the phone has 11 characters and a check code has
     * been entered that matches the image. The cooldown starts before the request is sent.
     */
    public void requestSmsCodeIfValid() {
        String phone = this.phoneEdit.getText().toString();
        if (phone.length() != 0) {
            if (phone.length() == 11) {
                if (this.randomCodeEdit.getText().toString().length() != 0) {
                    if (isRandomCodeValid()) {
                        startCountdown();
                        requestSmsCode();
                    }
                }
            }
        }
    }

    /**
     * The comparison ignores case, so "ab3x" matches an image code "AB3X". An empty entry is
     * always rejected.
     */
    private boolean isRandomCodeValid() {
        String enteredCode = this.randomCodeEdit.getText().toString();
        String randomCode = this.randomCodeView.getRandomCode();
        if (enteredCode.length() == 0) {
            return false;
        }
        return enteredCode.toUpperCase().equals(randomCode.toUpperCase());
    }

    private void initListeners() {
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The login button only looks enabled once 11 characters are typed; attemptLogin
                // still checks the length itself.
                if (charSequence.length() < 11) {
                    MobileLoginNew.this.loginButton.setBackgroundResource(R.drawable.btn_gray_1);
                    MobileLoginNew.this.loginButton.setTextColor(-16777216);
                    return;
                }
                MobileLoginNew.this.loginButton.setBackgroundResource(R.drawable.btn_blue_blue);
                MobileLoginNew.this.loginButton.setTextColor(-1);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        this.randomCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The get-code text colour shows whether the entered check code currently matches
                // the image. The same check runs when the image changes (onCodeChanged below) and
                // when the countdown resets.
                if (MobileLoginNew.this.isRandomCodeValid()) {
                    MobileLoginNew.this.getCodeButton.setTextColor(-491696);
                } else {
                    MobileLoginNew.this.getCodeButton.setTextColor(-5658199);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        this.getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MobileLoginNew.this.isNetworkAvailable()) {
                    MobileLoginNew.this.showShortToast("网络不给力请重试！");
                }
                MobileLoginNew.this.requestSmsCodeIfValid();
            }
        });
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) MobileLoginNew.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(MobileLoginNew.this.passwordEdit.getWindowToken(), 0);
                if (!MobileLoginNew.this.isNetworkAvailable()) {
                    MobileLoginNew.this.showShortToast("网络不给力请重试！");
                }
                MobileLoginNew.this.attemptLogin();
            }
        });
        this.randomCodeView.setRandomCodeChanged(new RandomCodeView.OnCodeChangedListener() {
            @Override
            public void onCodeChanged() {
                if (MobileLoginNew.this.isRandomCodeValid()) {
                    MobileLoginNew.this.getCodeButton.setTextColor(-491696);
                } else {
                    MobileLoginNew.this.getCodeButton.setTextColor(-5658199);
                }
            }
        });
    }

    /**
     * Builds a function-numbered trade packet with the phone number and terminal info, wraps it in
     * a type-15 CryptoPacket and sends it. The loading dialog stays open until a reply, timeout or
     * network exception dismisses it.
     */
    private void requestSmsCode() {
        TradePacket smsPacket = new TradePacket("13028");
        smsPacket.put("2002", this.phoneEdit.getText().toString());
        smsPacket.put("1205", "13");
        smsPacket.put("1750", TradeUtils.getTerminalInfo());
        CryptoPacket[] cryptoPacketArr = {new CryptoPacket(15, smsPacket.build())};
        this.smsRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.smsRequest);
        sendRequest(this.smsRequest);
        getLoadingDialog().show();
    }

    /**
     * Starts the handshake on a fresh connection and crypto state. The payload is a 20-byte padded
     * config flag, an int 0, the 20-byte padded phone number, the 16 client random bytes and a
     * random id, sent as a type-13 CryptoPacket.
     */
    private void sendLoginRequest() {
        NetworkManager.getInstance().resetConnection();
        CryptoPacket.reset();
        this.clientRandom = CryptoPacket.randomBytes(16);
        DataBuffer dataBuffer = new DataBuffer();
        dataBuffer.writeBytes(CryptoPacket.toPaddedBytes(AppConfig.getQsFlag(), 20));
        dataBuffer.writeInt(0);
        dataBuffer.writeBytes(CryptoPacket.toPaddedBytes(this.phoneEdit.getText().toString(), 20));
        dataBuffer.writeBytes(this.clientRandom);
        int nextRandomId = CryptoPacket.nextRandomId();
        // Every zero byte of the id is replaced with 1. For example, 258 becomes bytes [2,1,0,0],
        // then [2,1,1,1], which is read back as 16843010.
        try {
            // The id must not contain zero bytes
            byte[] intToBytes = intToBytes(nextRandomId);
            int length = intToBytes.length;
            for (int i3 = 0; i3 < length; i3++) {
                if (intToBytes[i3] == 0) {
                    intToBytes[i3] = 1;
                }
            }
            nextRandomId = bytesToInt(intToBytes);
        } catch (Exception e2) {
            // If the byte conversion throws, a fixed id is used instead.
            nextRandomId = 2139062143;
        }
        dataBuffer.writeInt(nextRandomId);
        CryptoPacket[] cryptoPacketArr = {new CryptoPacket(13, dataBuffer.toByteArray())};
        this.loginRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.loginRequest);
        sendRequest(this.loginRequest);
        getLoadingDialog().show();
    }

    /**
     * Cancels any pending tick so a running countdown stops at once, then restores the 30 s
     * budget, the label and the enabled state.
     */
    public void resetGetCodeButton() {
        this.handler.removeCallbacks(this.countdownRunnable);
        this.countdownMillis = 30000;
        this.getCodeButton.setBackgroundResource(R.drawable.frame_style);
        if (isRandomCodeValid()) {
            this.getCodeButton.setTextColor(-491696);
        } else {
            this.getCodeButton.setTextColor(-5658199);
        }
        this.getCodeButton.setText(this.getCodeText);
        this.getCodeButton.setEnabled(true);
    }

    public void startCountdown() {
        // Posting with no delay makes the first tick, which shows 30 s, run on the next pass of
        // the main looper.
        this.handler.postDelayed(this.countdownRunnable, 0);
    }

    @Override
    public boolean OnChildClick(View view2) {
        // Tag 0 on a header child closes the screen. The method returns false in every case.
        if (((Integer) view2.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refresh();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        this.title = AppConfig.getQsName();
        // Header style 40 with the configured name as the title; this activity also receives the
        // header's child clicks.
        titleConfig.style = 40;
        titleConfig.title = this.title;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
    }

    @Override
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        // The loading dialog is dismissed first, whichever request this reply belongs to.
        getLoadingDialog().dismiss();
        if (netRequest == this.smsRequest) {
            // checkConnected decides whether the payload is processed; if it returns false, this
            // branch does nothing more.
            CryptoPacket tradePack = ((TradeResponse2) netResponse).getTradePack();
            if (CryptoPacket.checkConnected(tradePack, this)) {
                TradePacket parse = TradePacket.parse(tradePack.getPayload());
                // On failure the last stored trade packet is cleared and the server's error text
                // is shown.
                if (!parse.isSuccess()) {
                    TradeUtils.setLastPacket((TradePacket) null);
                    Toast.makeText(this, parse.getErrorMessage(), 1).show();
                    return;
                }
                UserSession instance = UserSession.getInstance();
                String obj = this.phoneEdit.getText().toString();
                // userInfo is recreated if it is missing or shorter than two slots, so the writes
                // at indexes 0 and 1 below stay in range.
                if (UserSession.userInfo == null || UserSession.userInfo.length < 2) {
                    UserSession.userInfo = new String[2];
                }
                UserSession.userInfo[0] = obj;
                // After an SMS request only the phone number is kept; the saved password is
                // blanked.
                UserSession.userInfo[1] = "";
                instance.save(43);
                Toast.makeText(this, "短信已发送,请查收密钥。", 1).show();
                return;
            }
        }
        if (netRequest == this.loginRequest) {
            CryptoPacket tradePack2 = ((TradeResponse2) netResponse).getTradePack();
            if (CryptoPacket.checkConnected(tradePack2, this)) {
                DataBuffer dataBuffer = new DataBuffer(tradePack2.getPayload());
                // Reply layout: a success flag, 16 server bytes, 16 encrypted bytes and an int
                // passed to setSessionKey. All of it is read before the flag is checked.
                boolean readBoolean = dataBuffer.readBoolean();
                byte[] readBytes = dataBuffer.readBytes(16);
                byte[] readBytes2 = dataBuffer.readBytes(16);
                int readInt = dataBuffer.readInt();
                if (readBoolean) {
                    // Key material: server bytes + password + client random
                    byte[] bytes = this.passwordEdit.getText().toString().getBytes();
                    byte[] bArr = new byte[(readBytes.length + bytes.length + this.clientRandom.length)];
                    System.arraycopy(readBytes, 0, bArr, 0, readBytes.length);
                    System.arraycopy(bytes, 0, bArr, readBytes.length, bytes.length);
                    System.arraycopy(this.clientRandom, 0, bArr, readBytes.length + bytes.length, this.clientRandom.length);
                    // The MD5 of server bytes, password and client random is the candidate key.
                    // Only if decrypting the second 16-byte block with it gives back the first
                    // block is the password taken as correct.
                    byte[] digest = Md5.digest(bArr);
                    if (!CryptoPacket.bytesEqual(readBytes, CipherUtil.decryptWithKey(readBytes2, digest))) {
                        Toast makeText = Toast.makeText(this, "　　验证码错误。", Toast.LENGTH_SHORT);
                        makeText.setGravity(17, 0, 0);
                        makeText.show();
                        return;
                    }
                    // The verified digest becomes the session key together with the int from the
                    // reply; only after this are the credentials saved and the trade login
                    // started.
                    CryptoPacket.setSessionKey(digest, readInt);
                    String phone = this.phoneEdit.getText().toString();
                    String password = this.passwordEdit.getText().toString();
                    UserSession instance2 = UserSession.getInstance();
                    if (UserSession.userInfo == null || UserSession.userInfo.length < 2) {
                        UserSession.userInfo = new String[2];
                    }
                    UserSession.userInfo[0] = phone;
                    UserSession.userInfo[1] = password;
                    instance2.save(43);
                    // Both pending flags (here and before finish below) are cleared so other
                    // screens do not wait on this login.
                    TradeLogin.pendingAccountSelect = false;
                    Bundle bundle = new Bundle();
                    bundle.putInt("sh_sz_type", this.shSzType);
                    TradeManager instance3 = TradeManager.getInstance();
                    // The market type is handed to TradeManager before startLogin runs.
                    instance3.setArguments(bundle);
                    TradeUtils.startLogin((Context) this, 0);
                    if (AppConfig.isCustomSelfStockMode()) {
                        SelfSelectedStockManager.getInstance().autoSyncSelectedStks_3003_Union();
                    } else {
                        SelfSelectedStockManager.getInstance().autoSyncSelectedStks_3003_Union();
                    }
                    MobileLogin.loginPending = false;
                    finish();
                    return;
                }
                // A false success flag gives a generic failure message and keeps the screen open.
                Toast makeText2 = Toast.makeText(this, "　　验证失败。", Toast.LENGTH_SHORT);
                makeText2.setGravity(17, 0, 0);
                makeText2.show();
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest netRequest) {
        // Pending trade requests are cancelled only when the login request timed out; an SMS
        // timeout cancels nothing.
        if (netRequest == this.loginRequest) {
            TradeManager.getInstance().cancelAllRequests();
        }
        // The error is shown only while the loading dialog is still open.
        if (getLoadingDialog().isShowing()) {
            showErrorToast(1);
            getLoadingDialog().dismiss();
        }
    }

    // Little-endian int to 4 bytes
    public byte[] intToBytes(int value) {
        // Each byte is masked and shifted down, so 258 gives [2,1,0,0]. The sign bits of the top
        // byte are dropped by the byte cast.
        return new byte[]{(byte) (value & 255), (byte) ((value & 65280) >> 8), (byte) ((value & 16711680) >> 16), (byte) ((value & 0xFF000000) >> 24)};
    }

    // 4 little-endian bytes to int
    public static int bytesToInt(byte[] bArr) {
        // Each byte is masked after shifting, so sign extension from negative bytes cannot spill
        // into other positions; [2,1,1,1] gives 16843010.
        return (bArr[1] << 8 & 65280) | (bArr[0] & 255) | (bArr[2] << 16 & 16711680) | ((bArr[3] << 24) & 0xFF000000);
    }

    /**
     * Type 0 means no data came back, 1 a timeout and 2 a connection error; any other value shows
     * nothing. Each toast is centred (gravity 17).
     */
    public void showErrorToast(int errorType) {
        Toast makeText;
        if (errorType != 0) {
            if (errorType != 1) {
                if (errorType == 2) {
                    makeText = Toast.makeText(this, "  网络连接异常请重试......", Toast.LENGTH_SHORT);
                    makeText.setGravity(17, 0, 0);
                    makeText.show();
                }
            } else {
                makeText = Toast.makeText(this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
                makeText.setGravity(17, 0, 0);
                makeText.show();
            }
        } else {
            makeText = Toast.makeText(this, "未从服务器上取到数据请重试！", Toast.LENGTH_SHORT);
            makeText.setGravity(17, 0, 0);
            makeText.show();
        }
    }

    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.mobilelogin_layout_new);
        findViews();
        initData();
        initListeners();
    }

    @Override
    public void netException(NetRequest netRequest, Exception exc) {
        // Same as the timeout path: login failures cancel pending trade requests, and the error
        // toast appears only while the dialog is showing.
        if (netRequest == this.loginRequest) {
            TradeManager.getInstance().cancelAllRequests();
        }
        if (getLoadingDialog().isShowing()) {
            showErrorToast(2);
            getLoadingDialog().dismiss();
        }
    }

    @Override
    protected void onFinish() {
    }

    @Override
    public boolean onKeyDown(int i2, KeyEvent keyEvent) {
        // Only the back key (code 4) closes the screen. The method returns false for every key,
        // including back.
        if (i2 != 4) {
            return false;
        }
        finish();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // A touch while a view has focus hides the keyboard, and the result of hiding is returned
        // as the event result.
        if (getCurrentFocus() == null) {
            return super.onTouchEvent(motionEvent);
        }
        return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
