/*
 * Runs the client's login session against the quote servers: it picks market addresses from a list
 * of dispatch hosts, exchanges RSA keys, sends level1 and level2 login packets, and keeps the
 * resulting rights, token and credentials. Public entry points such as login() and init() post
 * delayed messages to a main-looper Handler. The handler then calls onLogin, loginRequest or
 * sendLevel2Login, which build BatchRequests with this object as listener. Replies, timeouts and
 * errors come back to handleResponse, handleTimeout and netException, which find the request by
 * comparing it with the stored request fields. They then update login state, retry, or notify
 * registered login and logout listeners.
 */
package com.android.dazhihui;

import com.android.dazhihui.util.ForegroundMonitor;
import com.android.dazhihui.util.AppConfig;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.RequestHandler;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.model.DispatchAddr;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.AesCipher;
import com.android.dazhihui.util.FileLogger;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.RangeLabel;
import com.android.dazhihui.util.RsaHelper;
import com.drateto.core.util.Md5Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that acts as ResponseListener for every request it builds, so all replies pass through
 * one dispatch method that must tell them apart by identity.
 */
public class UserManager implements ResponseListener {
    /**
     * Debounce delay in milliseconds for login(), level2Login() and quick repeated auto-retries; a
     * second call inside this window replaces the pending one.
     */
    private static final long LOGIN_DELAYED_TIME = 1200;
    private static final long STATISTIC_PERIOD = 60 * 1000;
    private static final int STATISTIC_MSG = 0;
    private static final int SYNC_SELF_STOCK_MSG = 1;
    /**
     * Values for Message.what that route posted work to the matching case in
     * mHandler.handleMessage.
     */
    private static final int USERLOGIN_MSG = 2;
    private static final int USERLOGIN_LEVEL2_MSG = 3;
    private static final int DISPATCH_MSG = 4;
    private static final int USERLOGIN_AGAIN_MSG = 5;

    public String activity_url = "";
    private String vuserinfo = "";
    private boolean vuser = false;

    public int isFirstThirdLogin;
    private String securityCaptcha;
    /**
     * Rights bit mask read from a successful level1 reply; bit 7 is tested to decide whether to
     * start level2 quotes, and bits 7 and 8 are logged.
     */
    private long mLimitRight = 0;

    /**
     * Market host and port taken from the first address in a protocol 1000/10001 reply, also
     * copied into AppConfig before reconnecting.
     */
    private String mMarketSzAddr;
    private int mMarketSzPort;

    /**
     * Both limit times count as active only while greater than zero (isBirdVip, isYTTDVip);
     * cleanLimit and exceptionLogout reset them to zero.
     */
    private int mbirdVipLimitTime = 0;

    private int myttdLimitTime = 0;

    private int isVip = 0;

    private String userName = "", nickName = "";

    private String userMD5Pwd = "";

    private String userId = "";

    private String userImgUrl;

    /**
     * Login result codes; setLogin(int) stores the server's result byte as is, so isLogin can also
     * hold codes outside these four, such as 3.
     */
    public static final int NOT_LOGIN = -1;// 未登陆

    public static final int LOGIN_SUCCESS = 0;// 登陆成功

    public static final int LOGIN_MISTAKE = 1;// 用户名或者密码错误

    public static final int LOGIN_FAIL = 2;// 登陆失败

    /**
     * 验证码登陆
     */
    public static final int MOBILE_LOGIN = 0;

    /**
     * 免密登陆
     */
    public static final int ONE_CLICK_LOGIN = 1;

    /**
     * 普通密码登陆
     */
    public static final int PASSWORD_LOGIN = 2;

    private static UserManager s_Instance = null;

    public static final int TOKEN_VALID_TIME = 86400;
    /**
     * Token lifetime in milliseconds with a ten-minute margin: (86400 - 600) * 1000 = 85,800,000
     * ms, which is 23 h 50 min.
     */
    public static final long TOKEN_END_TIME = (TOKEN_VALID_TIME - 10 * 60) * 1000L;

    //已登陆的手机号
    private String phoneNumber = null;

    /**
     * Rebuilt by setDispatchAddress, and null until that first runs; processRequestDispatchAddress
     * reads its size, so getDispatchAddress must have been called before any dispatch round.
     */
    private List<DispatchAddr> mDispatchAdds;

    private int userScore = 0;

    private int userGrade = 0;

    /**
     * Level1 login result; only LOGIN_SUCCESS makes isLogin() true.
     */
    private int isLogin = NOT_LOGIN;

    String deviceId;

    /**
     * Current progress of the login flow; changeLoginStatus writes it and notifies listeners, and
     * addLoginListener replays it to new listeners.
     */
    private LoginStateListener.LoginState loginStatus = LoginStateListener.LoginState.END_LOGIN;
    /**
     * Listeners are notified in insertion order; login listeners receive LoginState changes,
     * logout callbacks receive true for an exception logout and false for a normal one.
     */
    private List<LoginStateListener> mLoginListenerList = new ArrayList<LoginStateListener>();
    private List<ResultCallback> mLogoutListenerList = new ArrayList<>();

    /**
     * AES key used to decrypt the password and phone fields of a captcha or one-key login reply;
     * it must be set through setKeyVals before such a reply arrives.
     */
    private byte[] keyVals;

    /**
     * The request fields below let handleResponse, handleTimeout and netException match replies by
     * reference; replacing a field makes late replies for the old request fall through to no
     * branch.
     */
    private BatchRequest mEncrytRequest = null;

    private BatchRequest mLoginRequest = null;

    private BatchRequest mLoginL2Request = null;

    private BatchRequest mLoginRequestAgain = null;

    private String token = "";

    private long tokenTime;

    private BatchRequest mTokenRequest = null;

    /**
     * Byte counters for the usage statistic; the synchronized increase methods add to them and
     * sendUserActionStatistic sends their sum and resets both to zero.
     */
    private int mRequestDataLen = 0;

    private int mResponseDataLen = 0;

    private int[] mLimitTime;

    private int userLevel = 0;

    private String mUserMoney = "0.0";

    private long lastTime = 0;

    private com.android.dazhihui.AppConfig mSettingMgr = com.android.dazhihui.AppConfig.getInstance();

    /**
     * Recent user names, most recent first and capped at five by syncUserInfo; persisted as one
     * space-separated string.
     */
    private List<String> mUserList = new ArrayList<String>();
    private String lotteryUser;
    private int lotteryUserId;
    /**
     * Page opened through redirect 5009 after a successful level1 login when it is non-empty and
     * an activity is showing.
     */
    private String manageUrl = "";

    private String mVerifyCode;
    private String mOneKeyToken;
    private String mOneKeyCarrier;
    private String mAuthCode;

    /**
     * Selects which credential genLoginRequest checks and sends; login() sets it, and the level2
     * start-up path forces PASSWORD_LOGIN.
     */
    private int mLoginType = PASSWORD_LOGIN;

    /**
     * Dispatch attempts made in the current round, compared with the number of dispatch addresses;
     * it is reset when the round ends and when an address is received.
     */
    private int mRequestDispatchAddressCount = 0;
    /**
     * Counts timeouts and errors of requests tagged with a List; when it reaches the address
     * count, reSendDispatchAddress starts the next attempt. It is atomic because it is updated
     * from the listener callbacks.
     */
    private AtomicInteger mDispathErrorCount = new AtomicInteger(0);

    /**
     * Runs all posted login and dispatch work on the main thread; removeMessages before each
     * delayed send makes repeated requests collapse into one.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DISPATCH_MSG:
                    // A dispatch message that arrives while offline is dropped and not rescheduled
                    // here.
                    if (NetworkManager.getInstance().isConnected()) {
                        NetworkManager.getInstance().requestDispatchAddress();
                    }
                    break;
                case USERLOGIN_MSG:
                    // arg1 carries the silent flag: 1 for a background token check, 0 for a
                    // user-visible login. A visible login first resets the self-selected stock
                    // version to 0.
                    boolean silent = msg.arg1 == 1;
                    if (!silent) {
                        SelfSelectedStockManager.getInstance().setSelfStockVersion(0);
                    }
                    onLogin(silent);
                    break;
                case USERLOGIN_LEVEL2_MSG:
                    boolean s = msg.arg1 == 1;
                    sendLevel2Login(s);
                    break;
                case USERLOGIN_AGAIN_MSG:
                    loginAgain();
                    break;
            }
        }

    };

    private UserManager() {
    }

    /**
     * Creates the single instance lazily on first call and returns the same object afterwards.
     */
    public static UserManager getInstance() {
        if (s_Instance == null) {
            s_Instance = new UserManager();
        }
        return s_Instance;
    }

    public void login(boolean justCheckToken, String manageUrl, int type) {
        // Cancels any pending login, so calls at t=0 and t=500 ms give one attempt at about t=1700
        // ms using the arguments of the later call.
        mHandler.removeMessages(USERLOGIN_MSG);
        Message message = mHandler.obtainMessage(USERLOGIN_MSG);
        message.arg1 = justCheckToken ? 1 : 0;
        this.manageUrl = manageUrl;
        mLoginType = type;
        mHandler.sendMessageDelayed(message, LOGIN_DELAYED_TIME);
    }

    public void init() {
        // Restarting while a dispatch message is queued also resets the attempt count, so a new
        // round begins; the first request then goes out with no delay.
        if (mHandler.hasMessages(DISPATCH_MSG)) {
            mRequestDispatchAddressCount = 0;
            mHandler.removeMessages(DISPATCH_MSG);
        }
        mHandler.sendEmptyMessage(DISPATCH_MSG);
    }

    private void processRequestDispatchAddress() {
        // Each call uses up one attempt. With three addresses, the fourth call ends the round,
        // resets the count and retries after 3 s in the foreground or 5 min in the background.
        if (++mRequestDispatchAddressCount > mDispatchAdds.size()) {
            // 所有调度地址都已尝试过，稍后重新开始
            mRequestDispatchAddressCount = 0;
            if (!ForegroundMonitor.getInstance().isBackground()) {
                mHandler.sendEmptyMessageDelayed(DISPATCH_MSG, 3000);
            } else {
                mHandler.sendEmptyMessageDelayed(DISPATCH_MSG, 300000);
            }
            AppContext.getInstance().getCurrentActivity();
        } else if (!mHandler.hasMessages(DISPATCH_MSG)) {
            mHandler.sendEmptyMessage(DISPATCH_MSG);
            if (AppContext.getInstance().getCurrentActivity() != null
                    && Functions.isActivityActive(AppContext.getInstance().getCurrentActivity())) {
                NetworkManager.getInstance().isConnected();
            }
        }
    }

    private void reSendDispatchAddress() {
        // Clears the failure count first, so the next full set of failures again triggers exactly
        // one advance.
        mDispathErrorCount.set(0);
        processRequestDispatchAddress();
    }

    /**
     * level2login
     *
     * @param justCheckToken
     */
    public void level2Login(boolean justCheckToken) {
        // Same debouncing as login(), but the login type and manageUrl are left unchanged, so the
        // level2 attempt uses the current mLoginType.
        mHandler.removeMessages(USERLOGIN_LEVEL2_MSG);
        Message message = mHandler.obtainMessage(USERLOGIN_LEVEL2_MSG);
        message.arg1 = justCheckToken ? 1 : 0;
        mHandler.sendMessageDelayed(message, LOGIN_DELAYED_TIME);
    }

    private void sendLevel2Login(boolean justCheckToken) {
        // Sends the same login packet as level1, marked SZMARKET so replies take the level2
        // branches. It returns quietly when genLoginRequest finds the credentials incomplete.
        FileLogger.writeLoginMessage("UserManager---->2972_1300  发送level2请求");
        mLoginL2Request = genLoginRequest(justCheckToken);
        if (mLoginL2Request == null) {
            return;
        }
        // Level2 server time is cleared so that only the 2986 reply to this attempt can set it
        // again.
        NetworkManager.getInstance().setLevel2ServerTime(0);
        mLoginL2Request.setType(BaseRequest.RequestType.SZMARKET);
        mLoginL2Request.setNextHandler(new RequestHandler(this) {
            @Override
            public void invokeNextHandle(Object response) {
            }
        });
        NetworkManager.getInstance().sendRequest(mLoginL2Request);
    }

    public void requestSetUserDeviceBindOrNot(boolean bind) {
        // Builds a 3001 packet whose 517 child is encrypted with the session key; the last byte is
        // 1 to bind the device and 2 to unbind. The reply is read in the protocol 3001 branch of
        // handleResponse.
        PacketWriter pv = new PacketWriter(3001);
        pv.writeByte(2);
        PacketWriter data = new PacketWriter(517);
        data.writeString(getUserName());
        data.writeString(mSettingMgr.getDeviceId());
        data.writeByte(mSettingMgr.getPlatformType());

        data.writeString(mSettingMgr.getPlatformName());
        if (bind) {
            data.writeByte(1);
        } else {
            data.writeByte(2);
        }
        pv.addSecureChild(data, 1, ConfigManager.getInstance().getSessionKey());
        BaseRequest request = new BatchRequest(pv, BatchRequest.PageType.BEFRORE_LOGIN);
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * 登录请求的方法
     */
    private BatchRequest genLoginRequest(boolean silent) {
        // Only when the build flag equals 8646 is an empty phone number reloaded from the
        // database; a stored value shorter than 11 characters is discarded.
        if (TextUtils.isEmpty(phoneNumber) && AppConfig.getFlag() == 8646) {
            DzhDatabase database = DzhDatabase.getInstance();
            phoneNumber = database.getStringValue("PHONE_NUMBER");
            database.releaseResources();
            if (phoneNumber == null || phoneNumber.length() < 11) {
                phoneNumber = "";
            }
        }

        // Clears the level1 server time before each attempt; the 2986 reply sets it again only
        // when the login succeeded.
        NetworkManager.getInstance().setServerTime(0);

        // Packet layout: outer 2972 with header byte 2, then a 130 child holding phone number,
        // credential bytes, a zero byte and a JSON string. handleResponse reads replies with
        // encryptMethod 2 accordingly.
        PacketWriter pv = new PacketWriter(2972);
        pv.writeByte(2);
        PacketWriter tmpData = new PacketWriter(130);

        tmpData.writeString(phoneNumber);

        String password = getUserMD5Pwd();
        String verify = getmVerifyCode();
        // Returns null when the chosen login type lacks its input: password needs phone and
        // password, captcha needs phone and code, one-key needs its token. Every caller checks for
        // null and sends nothing.
        if ((mLoginType == PASSWORD_LOGIN && (TextUtils.isEmpty(phoneNumber)
                || TextUtils.isEmpty(password))) || (mLoginType == MOBILE_LOGIN &&
                (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(verify)))
                || (mLoginType == ONE_CLICK_LOGIN && TextUtils.isEmpty(mOneKeyToken))) {
            return null;
        }

        RsaHelper rsa = new RsaHelper(); // rsa密钥对
        // Credential bytes: captcha logins send the RSA-encrypted code, password logins the
        // RSA-encrypted stored MD5 password, and one-key logins an empty array because their token
        // travels in the JSON.
        if (mLoginType == MOBILE_LOGIN) {
            tmpData.writeBytes(rsa.encrypt(verify.getBytes()), 0);
        } else if (mLoginType == PASSWORD_LOGIN) {
            tmpData.writeBytes(getUserRsaPwd(), 0);
        } else if (mLoginType == ONE_CLICK_LOGIN) {
            tmpData.writeBytes(new byte[0], 0);
        }
        tmpData.writeByte(0);
        String value = "";
        try {
            JSONObject json = new JSONObject();

            if (silent) {
                json.put("", "");
            } else {
                json.put("", "unknown");
            }

            json.put("platform", "android");

            // login_type tells the server which credential to check; captcha and one-key logins
            // also send key_id, and one-key logins add token, carrier and an optional auth code.
            if (mLoginType == MOBILE_LOGIN) {
                json.put("login_type", "captcha");
                json.put("key_id", com.android.dazhihui.trade.protocol.CryptoPacket.getUserId());
            } else if (mLoginType == PASSWORD_LOGIN) {
                json.put("login_type", "password");
            } else if (mLoginType == ONE_CLICK_LOGIN) {
                json.put("login_type", "onekey");
                json.put("key_id", com.android.dazhihui.trade.protocol.CryptoPacket.getUserId());
                json.put("onekey_appid", "");
                json.put("onekey_token", mOneKeyToken);
                json.put("carrier", mOneKeyCarrier);
                if (!TextUtils.isEmpty(mAuthCode)) {
                    json.put("auth_code", mAuthCode);
                }
            }

            json.put("device_id", getDeviceId());

            value = json.toString();
        } catch (Exception e) {
            Functions.printException(e);
        }

        tmpData.writeString(value);
        pv.addChild(tmpData);

        // A 2986 packet with int 1 is batched with the login; its reply carries the server time
        // handled in the protocol 2986 branch.
        PacketWriter timePW = new PacketWriter(2986);
        timePW.writeInt(1);
        BatchRequest request = new BatchRequest(new PacketWriter[]{pv, timePW});
        request.setPageType(BatchRequest.PageType.BEFRORE_LOGIN);
        request.setListener(this);
        // The tag stores the silent flag; the reply, timeout and error handlers turn it back into
        // a boolean with Boolean.parseBoolean(getTag().toString()).
        request.setTag(silent);
        return request;
    }

    public void specialLogin() {
        // Sends a password login keyed by userName instead of phoneNumber, with Gson-built JSON
        // wrapped in a one-element array. There is no 2986 packet and no next handler, and the tag
        // is fixed to true, so failures are handled as silent.
        PacketWriter pv = new PacketWriter(2972);
        pv.writeByte(2);
        PacketWriter tmpData = new PacketWriter(130);
        tmpData.writeString(userName);
        tmpData.writeBytes(getUserRsaPwd(), 0);
        tmpData.writeByte(0);
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();// 禁止转义html标签
        Gson gson = builder.create();
        Map<String, String> login = new LinkedHashMap<String, String>();
        login.put("", "");
        List<Map<String, String>> list = new ArrayList<Map<String, String>>(1);
        list.add(login);
        java.lang.reflect.Type loginType = new TypeToken<ArrayList<Map<String, String>>>() {
        }.getType();
        String value = gson.toJson(list, loginType);
        tmpData.writeString(value);
        pv.addChild(tmpData);

        mLoginRequest = new BatchRequest(pv);
        mLoginRequest.setPageType(BatchRequest.PageType.BEFRORE_LOGIN);
        mLoginRequest.setListener(this);
        mLoginRequest.setTag(true);
        NetworkManager.getInstance().sendRequest(mLoginRequest);
    }

    /**
     * Unlike changeLoginStatus, this sets END_LOGIN without notifying listeners.
     */
    public void resetLoginStatus() {
        loginStatus = LoginStateListener.LoginState.END_LOGIN;
    }

    public BatchRequest getProtocol1000Request(DispatchAddr addr) {
        // Request for a market address, sent to a dispatch host: platform name, version, channel,
        // VIP byte and an address-family byte (0 for IPv4, 1 otherwise). It times out after 6 s,
        // and its reply is parsed in the 1000/10001 branch of handleResponse.
        PacketWriter sendData = new PacketWriter(1000);
        sendData.writeString(com.android.dazhihui.AppConfig.getInstance().getPlatformName());
        sendData.writeString(com.android.dazhihui.AppConfig.getInstance().getVersionName());
        sendData.writeString(com.android.dazhihui.AppConfig.getInstance().getChannel());
        sendData.writeByte(getInstance().isVip());
        sendData.writeByte(addr.family == com.android.dazhihui.AppConfig.AddressFamily.IPV4 ? 0 : 1);
        BatchRequest request = new BatchRequest(sendData, BatchRequest.PageType.BEFRORE_LOGIN);
        request.setTimeout(6000);
        request.setListener(this);
        return request;
    }

    private void sendUserActionStatistic() {
        // Sends nothing when no user actions were recorded; the counters then keep growing until a
        // later call.
        List<RangeLabel> actionList = ConfigManager.getInstance().getUserActions();
        if (actionList.size() <= 0) {
            return;
        }
        PacketWriter pv = new PacketWriter(3000);
        pv.writeByte(1);

        PacketWriter tmpData = new PacketWriter(103);
        if (TextUtils.isEmpty(userName)) {
            tmpData.writeString("");
        } else {
            tmpData.writeString(userName);
        }

        // Phone numbers shorter than 11 characters are sent as blank, like an unset user name.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
            tmpData.writeString("");
        } else {
            tmpData.writeString(phoneNumber);
        }

        tmpData.writeString(mSettingMgr.getVersionName());
        // Time of day comes from the device clock, while year, month and day come from
        // ConfigManager.
        Date date = new Date();
        int hours = date.getHours();
        int minute = date.getMinutes();
        int second = date.getSeconds();
        tmpData.writeString(QuoteFormatter.formatDateTime(ConfigManager.getInstance().getYear(), ConfigManager.getInstance().getMonth(), ConfigManager.getInstance().getDay(), hours, minute, second));
        // Total traffic since the last report, request and response bytes added together.
        tmpData.writeInt(mRequestDataLen + mResponseDataLen);
        for (RangeLabel rangeLabel : actionList) {
            int count = rangeLabel.count;
            String label = rangeLabel.label;
            int start = rangeLabel.start;
            int end = rangeLabel.end;
            // Each action is written as count, label, start and end, in the order the list holds
            // them.
            tmpData.writeInt(count);
            tmpData.writeString(label);
            tmpData.writeShort(start);
            tmpData.writeShort(end);
        }
        pv.addChild(tmpData);

        BatchRequest request = new BatchRequest(pv, BatchRequest.PageType.BEFRORE_LOGIN);
        // Auto-resume is turned off, so this report is sent once and not replayed.
        request.setAutoResume(false);
        NetworkManager.getInstance().sendRequest(request);

        // Clearing after sending means each action and byte is reported only once.
        actionList.clear();
        mRequestDataLen = 0;
        mResponseDataLen = 0;
    }

    /**
     * Routes each reply by request identity: key-exchange/token replies, then level1/level2 login
     * replies, then by protocol number for device binding and address dispatch. Any exception
     * during parsing is caught at the end and printed.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        ResponsePacket pk = (ResponsePacket) response;
        ResponsePacket.Payload payload = pk.getPayload();
        if (payload == null) {
            return;
        }
        try {
            // Replies in this group have a header of encrypt-method byte, command short, sequence
            // short and count short before the command body.
            if (request == mEncrytRequest || request == mTokenRequest) {
                if (payload.protocol == 2972) {
                    PacketReader aPacket = new PacketReader(payload.data);
                    int encryptMethod = aPacket.readByte();
                    int commandId = aPacket.readShort();
                    int seqId = aPacket.readShort();
                    int count = aPacket.readShort();
                    // For command 125, a nonzero error number means the following string is the
                    // server key, which is handed to RsaHelper. passToNext then runs the follow-up
                    // set by the caller, either loginRequest or sendLevel2Login. Any encrypt
                    // method other than 2 ends the login.
                    if (commandId == 125) {
                        if (encryptMethod == 2) {
                            int errorNo = aPacket.readInt();
                            if (errorNo != 0) {
                                String errorInfo = aPacket.readString();
                                new RsaHelper().setServerKey(errorInfo, String.valueOf(errorNo));
                            }
                            request.passToNext(null);
                        } else {
                            changeLoginStatus(LoginStateListener.LoginState.END_LOGIN);
                        }
                    } else if (commandId == 151) {
                        if (encryptMethod == 2) {
                            int responseCode = aPacket.readByte();
                            if (responseCode == 0) {
                                String response1 = aPacket.readString();
                                if (!TextUtils.isEmpty(response1)) {
                                    try {
                                        JSONObject jObject = new JSONObject(response1);
                                        setToken(jObject.optString("token"));
                                        request.passToNext(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (responseCode == 1) {
                                if (request.getNextHandler().getRequestListener() != null) {
                                    request.getNextHandler().getRequestListener().netException(request, new Exception("User name or password exception!"));
                                }
                            } else if (responseCode == 2) {
                                if (request.getNextHandler().getRequestListener() != null) {
                                    request.getNextHandler().getRequestListener().netException(request, new Exception("Unknow Exception"));
                                }
                            }
                        } else {
                            if (request.getNextHandler().getRequestListener() != null) {
                                request.getNextHandler().getRequestListener().netException(request, new Exception("Unknow Exception"));
                            }
                        }
                    }
                    aPacket.close();
                }
            } else if (request == mLoginRequest || request == mLoginL2Request || request == mLoginRequestAgain) {
                // The silent flag was stored in the tag by genLoginRequest or specialLogin.
                final boolean silent = Boolean.parseBoolean(request.getTag().toString());
                if (payload.protocol == 2972) {
                    if (AppContext.getInstance().getCurrentActivity() != null && AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
                        AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
                    }
                    PacketReader aPacket = new PacketReader(payload.data);
                    try {
                        int encryptMethod = aPacket.readByte();
                        int commandId = aPacket.readShort();
                        int seqId = aPacket.readShort();
                        int count = aPacket.readShort();
                        if (commandId == 130) {
                            if (encryptMethod == 2) {
                                int resultCode = aPacket.readByte();
                                // Only level1 replies update isLogin; a level2 (SZMARKET) result
                                // never changes the level1 login state.
                                if (((BatchRequest) request).getType() != BaseRequest.RequestType.SZMARKET) {
                                    setLogin(resultCode);
                                }
                                // Results: 0 success, 1 bad credentials, 2 and others failure, 3
                                // means the key must be renewed. Level2 messages are always
                                // toasted, level1 ones only when not silent.
                                if (resultCode == 0) {
                                    userScore = 0;
                                    userGrade = 0;
                                } else if (resultCode == 1) {
                                    if (((BatchRequest) request).getType() == BaseRequest.RequestType.SZMARKET) {
                                        showShortToast("[130-1]深圳行情用户名或密码错误。");
                                    } else if (!silent) {
                                        showShortToast("");
                                    }
                                } else if (resultCode == 2) {
                                    if (((BatchRequest) request).getType() == BaseRequest.RequestType.SZMARKET) {
                                        showShortToast("");
                                    } else if (!silent) {
                                        showShortToast("");
                                    }
                                } else if (resultCode == 3) {
                                    // Result 3 renews the RSA key through encryptRequestLogin and
                                    // retries at the same level. The early return skips END_LOGIN,
                                    // so listeners stay in START_LOGIN during the retry.
                                    if (((BatchRequest) request).getType() == BaseRequest.RequestType.SZMARKET) {
                                        encryptRequestLogin(silent, true);
                                    } else {
                                        encryptRequestLogin(silent, false);
                                    }
                                    return;
                                } else {
                                    if (((BatchRequest) request).getType() == BaseRequest.RequestType.SZMARKET) {
                                        showShortToast("");
                                    } else if (!silent) {
                                        showShortToast("");
                                    }
                                }
                                if (resultCode == 0) {
                                    // A level2 success returns here, before rights parsing and
                                    // before changeLoginStatus is called.
                                    if (((BatchRequest) request).getType() == BaseRequest.RequestType.SZMARKET) {
                                        FileLogger.writeLoginMessage("UserManager---->2972_1300  level2登录成功");
                                        return;
                                    }
                                    FileLogger.writeLoginMessage("UserManager---->2972_1300  level1登录成功");
                                    // The order of reads must match the reply layout: rights long,
                                    // limit-time int array, then the user JSON string.
                                    mLimitRight = aPacket.readLong();
                                    Functions.log("mLimitRight", mLimitRight + "");

                                    mLimitTime = aPacket.readIntArray();
                                    StringBuilder sb = new StringBuilder();
                                    // The values are concatenated and logged once, at the last
                                    // index; an empty array logs nothing.
                                    for (int i = 0; i < mLimitTime.length; i++) {
                                        sb.append(mLimitTime[i]);
                                        if (i == mLimitTime.length - 1) {
                                            Functions.log("mLimitTime", sb.toString());
                                        }
                                    }
                                    setLimitRight(mLimitRight);
                                    // Example: mLimitRight 384 is binary 1 1000 0000, so bits 7
                                    // and 8 are both 1 and both lines log true.
                                    Functions.log("login mLimitRight0", "" + ((mLimitRight >>> 7 & 1) == 1));
                                    Functions.log("login mLimitRight1", "" + ((mLimitRight >>> 8 & 1) == 1));
                                    setmLimitTime(mLimitTime);

                                    String utf8UserStr = aPacket.readString();
                                    DzhDatabase database = DzhDatabase.getInstance();
                                    database.saveLongValue("LIMITS", mLimitRight);
                                    // An empty user JSON clears the phone number, leaving the
                                    // other user fields as they were.
                                    if (TextUtils.isEmpty(utf8UserStr)) {
                                        phoneNumber = "";
                                    } else {
                                        try {
                                            JSONObject jObject = new JSONObject(utf8UserStr);
                                            userName = jObject.optString("realuname");
                                            setToken(jObject.optString("sse_cloud_token"));
                                            securityCaptcha = jObject.optString("security_captcha");
                                            // Captcha and one-key replies carry the password
                                            // AES-encrypted with keyVals; one-key replies also
                                            // carry the phone number encrypted the same way.
                                            if (mLoginType == MOBILE_LOGIN) {
                                                userMD5Pwd = AesCipher.aesDecryptText(jObject.optString("password"), getKeyVals());
                                            } else if (mLoginType == ONE_CLICK_LOGIN) {
                                                userMD5Pwd = AesCipher.aesDecryptText(jObject.optString("password"), getKeyVals());
                                                phoneNumber = AesCipher.aesDecryptText(jObject.optString(""), getKeyVals());
                                            }
                                            // The decoded user data is passed on in a Bundle
                                            // through redirect 5008.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("realuname", userName);
                                            bundle.putString("phoneNumber", phoneNumber);
                                            bundle.putString("security_captcha", securityCaptcha);
                                            bundle.putString("", userMD5Pwd);
                                            RedirectUtil.resolveIntent(new RedirectServiceData(null, null, bundle, 0, 5008));
                                            BaseActivity dzhMainActivity = AppContext.getInstance().getCurrentActivity();
                                            if (dzhMainActivity != null && !TextUtils.isEmpty(manageUrl)) {
                                                RedirectUtil.resolveIntent(new RedirectServiceData(5009, null, dzhMainActivity, manageUrl));
                                            }
                                        } catch (JSONException e) {
                                            // 用户信息格式错误时忽略，继续完成登录
                                        }
                                    }
                                    request.passToNext(null);
                                    database.releaseResources();
                                }
                            }
                            // Reached for every command-130 result except result 3 and a level2
                            // success, so those two leave the status at START_LOGIN.
                            changeLoginStatus(LoginStateListener.LoginState.END_LOGIN);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    aPacket.close();
                } else if (payload.protocol == 2986) {
                    // Server time is stored only while level1 is logged in; otherwise the level1
                    // or level2 time is cleared to 0.
                    if (isLogin()) {
                        PacketReader aPacket = new PacketReader(payload.data);
                        aPacket.readInt();
                        long curtime = aPacket.readLong();
                        if (((BatchRequest) request).getType() == BaseRequest.RequestType.SZMARKET) {
                            NetworkManager.getInstance().setLevel2ServerTime(curtime);
                        } else {
                            NetworkManager.getInstance().setServerTime(curtime);
                        }
                        aPacket.close();
                    } else {
                        if (((BatchRequest) request).getType() == BaseRequest.RequestType.SZMARKET) {
                            NetworkManager.getInstance().setLevel2ServerTime(0);
                        } else {
                            NetworkManager.getInstance().setServerTime(0);
                        }
                    }

                    // 有level2权限时初始化level2行情
                    boolean isLevel2Right = ((int) ((mLimitRight >>> 7) & 1) == 1);
                    // Starts level2 only from a level1 reply, with flag 8646, when level2 is off
                    // or has no server time yet. It switches to password login and restarts
                    // address dispatch.
                    if (isLevel2Right && (AppConfig.getFlag() == 8646)
                            && (((BatchRequest) request).getType() != BaseRequest.RequestType.SZMARKET
                            && (!NetworkManager.getInstance().isLevel2Enabled() || NetworkManager.getInstance().getLevel2ServerTime() == 0))) {
                        FileLogger.writeLoginMessage("UserManager---->2972_1300  初始化level2行情");
                        NetworkManager.getInstance().setLevel2Enabled(true);
                        mLoginType = PASSWORD_LOGIN;
                        init();
                    }
                } else if (payload.protocol == 3000) {
                    PacketReader aPacket = new PacketReader(payload.data);
                    int encryptMethod = aPacket.readByte();
                    int commandId = aPacket.readShort();
                    int seqId = aPacket.readShort();
                    int count = aPacket.readShort();
                    // Command 104 sets auto-login: 1 turns it on and valid, 2 on but invalid, any
                    // other value turns it off.
                    if (commandId == 104) {
                        if (encryptMethod == 2) {
                            int autoLoginResult = aPacket.readByte();
                            if (autoLoginResult == 1) {
                                mSettingMgr.setAutoLogin(true);
                                mSettingMgr.setAutoLoginValid(true);
                            } else if (autoLoginResult == 2) {//自动登陆验证失败
                                mSettingMgr.setAutoLogin(true);
                                mSettingMgr.setAutoLoginValid(false);
                            } else {//不自动登陆
                                mSettingMgr.setAutoLogin(false);
                                mSettingMgr.setAutoLoginValid(false);
                            }
                        }
                    }
                    aPacket.close();
                }
                return;
            } else if (payload.protocol == 3001) {
                PacketReader aPacket = new PacketReader(payload.data);
                if (aPacket.readByte() == 2) {
                    int commandId = aPacket.readShort();
                    int seqId = aPacket.readShort();
                    int count = aPacket.readShort();
                    if (commandId == 517) {
                        if (aPacket.readByte() == 0) {
                            String user = aPacket.readString();
                            System.out.println(user);
                        } else {
                            int errNo = aPacket.readInt();
                            String errorStr = aPacket.readString();
                            System.out.println("error code:   " + errNo + "     message:    " + errorStr);
                        }
                    }
                }
                aPacket.close();
                return;
            } else if (payload.protocol == 1000
                    || payload.protocol == 10001) {
                PacketReader reader = new PacketReader(payload.data);
                // Takes only the first address in the array; splitAddress must give host at index
                // 0 and port at index 1. A bad port throws NumberFormatException, which the outer
                // catch prints.
                String[] addrParts = Functions.splitAddress(reader.readStringArray()[0]);
                String host = addrParts[0];
                int port = Integer.parseInt(addrParts[1]);
                mMarketSzAddr = host;
                mMarketSzPort = port;
                com.android.dazhihui.AppConfig.getInstance().setMarketSzAddr(host);
                com.android.dazhihui.AppConfig.getInstance().setMarketSzPort(port);
                // A received address ends the dispatch round, so both counters are reset and
                // level2 is switched off before reconnecting to the new host.
                mDispathErrorCount.set(0);
                mRequestDispatchAddressCount = 0;
                NetworkManager.getInstance().setLevel2ServerTime(0);
                NetworkManager.getInstance().setLevel2Enabled(false);
                ResponsePacket.clearPendingBytesAlt();
                NetworkManager.getInstance().reconnect();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginRequestAutoAgain() {
        // Retries only while connected and the server is reachable. A retry scheduled within 1200
        // ms of the previous one waits 1200 ms, otherwise it runs after 10 ms.
        if (isLoginAble()) {
            mHandler.removeMessages(USERLOGIN_AGAIN_MSG);
            Message message = mHandler.obtainMessage(USERLOGIN_AGAIN_MSG);
            if ((System.currentTimeMillis() - lastTime) < LOGIN_DELAYED_TIME) {
                mHandler.sendMessageDelayed(message, LOGIN_DELAYED_TIME);
            } else {
                mHandler.sendMessageDelayed(message, 10);
            }
            lastTime = System.currentTimeMillis();
        } else {//不可连接时只记录日志
            FileLogger.writeLoginMessage("UserManager---->2972_1300  不可连接状态  mLoginRequestAgain" + NetworkManager.getInstance()
                    .isConnected() + NetworkManager.getInstance().isServerReachable());
        }
    }

    private void loginAgain() {
        // Clears mLoginRequest so late timeouts or errors of the earlier attempt no longer match
        // and cannot start another retry. The new request is always silent.
        FileLogger.writeLoginMessage("UserManager---->2972_1300  登陆请求  mLoginRequestAgain");
        changeLoginStatus(LoginStateListener.LoginState.START_LOGIN);
        mLoginRequest = null;
        mLoginRequestAgain = genLoginRequest(true);
        if (mLoginRequestAgain == null) {
            return;
        }
        mLoginRequestAgain.setNextHandler(new RequestHandler(this) {
            @Override
            public void invokeNextHandle(Object response) {
            }
        });
        NetworkManager.getInstance().sendRequest(mLoginRequestAgain);
    }

    public void encryptRequestLogin(boolean silent, boolean bool) {
        // When bool is true, the key exchange is marked SZMARKET and is followed by
        // sendLevel2Login. When false, level1 is marked logged out first and loginRequest follows;
        // both keep the caller's silent flag.
        changeLoginStatus(LoginStateListener.LoginState.START_LOGIN);
        genEncryptRequest();
        if (bool) //是否是指定级别的行情服务器登录操作
        {
            mEncrytRequest.setType(BaseRequest.RequestType.SZMARKET);
        } else {
            isLogin = NOT_LOGIN; // 一级行情
        }
        mEncrytRequest.setNextHandler(new RequestHandler(this) {
            @Override
            public void invokeNextHandle(Object response) {
                if (bool) // 是否是指定级别的行情服务器登录操作
                {
                    sendLevel2Login(silent);
                } else {
                    loginRequest(silent);
                }
            }
        });
        NetworkManager.getInstance().sendRequest(mEncrytRequest);
    }

    public void loginRequest(boolean forgroundThread) {
        // Keeps only one level1 request field live; the flag is passed to genLoginRequest as its
        // silent flag.
        mLoginRequestAgain = null;
        mLoginRequest = genLoginRequest(forgroundThread);
        if (mLoginRequest == null) {
            return;
        }
        FileLogger.writeLoginMessage("UserManager---->2972_1300  level1登录请求");
        NetworkManager.getInstance().setServerTime(0);
        mLoginRequest.setNextHandler(new RequestHandler(this) {
            @Override
            public void invokeNextHandle(Object response) {
            }
        });
        NetworkManager.getInstance().sendRequest(mLoginRequest);
    }

    public BatchRequest getL2LoginRequest() {
        return mLoginL2Request;
    }

    /**
     * Listeners are called synchronously, on the caller's thread, after the new state is stored.
     */
    public void changeLoginStatus(LoginStateListener.LoginState loginState) {
        loginStatus = loginState;
        for (LoginStateListener listener : mLoginListenerList) {
            if (listener != null) {
                listener.onStateChanged(loginState);
            }
        }
    }

    /**
     * Adds without a duplicate check and without replaying the current state, so a listener added
     * twice is notified twice.
     */
    public void addLoginListenerNoFirst(LoginStateListener loginListener) {
        if (loginListener != null) {
            mLoginListenerList.add(loginListener);
        }
    }

    /**
     * A listener is added only once and gets the current state at once, so it does not miss a
     * login already in progress.
     */
    public void addLoginListener(LoginStateListener loginListener) {
        if (loginListener != null) {
            if (!mLoginListenerList.contains(loginListener)) {
                mLoginListenerList.add(loginListener);
                //回调当前登录状态
                loginListener.onStateChanged(loginStatus);
            }
        }
    }

    public void addLogoutListener(ResultCallback callback) {
        if (callback != null && !mLogoutListenerList.contains(callback)) {
            mLogoutListenerList.add(callback);
        }
    }

    /**
     * Returns true only when the listener was registered and has been removed.
     */
    public boolean removeLoginListener(LoginStateListener loginListener) {
        if (loginListener != null) {
            if (mLoginListenerList.contains(loginListener)) {
                mLoginListenerList.remove(loginListener);
                return true;
            }
        }
        return false;
    }

    public void removeLogoutListener(ResultCallback listener) {
        if (listener != null && mLogoutListenerList.contains(listener)) {
            mLogoutListenerList.remove(listener);
        }
    }

    /**
     * Builds 8 characters, each taken from the alphabet at index nextInt(61), with a new Random
     * for each character.
     */
    private String getRandomEightByte() {
        //生成随机数字和字母
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 8; i++) {
            int number = new Random().nextInt(61);
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    private String getDeviceId() {
        // Once a 32-character id is cached it is reused. Otherwise the configured id is replaced
        // by 32 random digits, padded with random digits, or cut to 32. Example: a 20-character id
        // gets 12 digits appended.
        if (deviceId != null && deviceId.length() == 32) {
            return deviceId;
        }
        String id = com.android.dazhihui.AppConfig.getInstance().getDeviceId();
        if (id.startsWith("0000") || TextUtils.isEmpty(id)) {
            deviceId = getRandom(32);
        } else {
            if (id.length() < 32) {
                deviceId = id + getRandom(32 - id.length());
            } else if (id.length() == 32) {
                deviceId = id;
            } else {
                deviceId = id.substring(0, 32);
            }
        }
        return deviceId;
    }

    /**
     * Returns length random decimal digits; a length of 0 or less returns an empty result.
     */
    private String getRandom(int length) {
        String result = "";
        for (int i = 0; i < length; i++) {
            int n = (int) (Math.random() * 10);
            result += n;
        }
        return result;
    }

    // 生成密钥请求
    public BatchRequest genEncryptRequest() {
        // Puts a new RsaHelper public key in a 125 child and stores the request in mEncrytRequest
        // so its reply is recognised. Callers set the next handler and send it.
        RsaHelper rsa = new RsaHelper(); // rsa密钥对
        PacketWriter pv = new PacketWriter(2972);
        pv.writeByte(2);
        PacketWriter tmpData = new PacketWriter(125);
        tmpData.writeKey(rsa.getPublicKey());
        pv.addChild(tmpData);
        mEncrytRequest = new BatchRequest(pv, BatchRequest.PageType.BEFRORE_LOGIN);
        mEncrytRequest.setListener(this);
        return mEncrytRequest;
    }

    public void onLogin(final boolean silent) {
        // exceptionLogout clears the old session and notifies logout listeners with true before
        // the new attempt starts.
        exceptionLogout();
        changeLoginStatus(LoginStateListener.LoginState.START_LOGIN);

        // Key exchange is skipped when a server key is already stored or for one-key logins, which
        // send no RSA-encrypted credential.
        if (new RsaHelper().hasServerKey() || mLoginType == ONE_CLICK_LOGIN) {
            loginRequest(silent);
        } else {
            genEncryptRequest();
            mEncrytRequest.setNextHandler(new RequestHandler(this) {
                @Override
                public void invokeNextHandle(Object response) {
                    loginRequest(silent);
                }
            });
            NetworkManager.getInstance().sendRequest(mEncrytRequest);
        }
    }

    /**
     * Concatenates the hex form of each unsigned byte; for example {0x1F, 0xA0} gives "1fa0".
     */
    public static String byte2HexStr(byte[] b) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "" + stmp : stmp);
        }
        return sb.toString().toLowerCase(Locale.getDefault()).trim();
    }

    public String getHeaderId(String name) {
        // Lowercases the name, Base64-encodes it, trims the trailing newline Base64.DEFAULT adds,
        // appends "UserCenter", hashes with SHA-1 and returns lowercase hex.
        String source = Base64.encodeToString(name.toLowerCase(Locale.getDefault()).getBytes(), Base64.DEFAULT).trim() + "UserCenter";
        byte[] digest = "".getBytes();
        try {
            digest = MessageDigest.getInstance("SHA-1").digest(source.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return byte2HexStr(digest).toLowerCase(Locale.getDefault());
    }

    public void syncUserInfo() {
        // Moves the logged-in name to the front and caps the list at five. Example: [a,b,c,d,e]
        // with c gives [c,a,b,d,e]; with a new name f it gives [f,a,b,c,d].
        if (isLogin()) {
            boolean userExists = isExistUser(userName);
            if (mUserList != null) {
                if (userExists) {
                    for (int i = 0; i < mUserList.size(); i++) {
                        if (userName.equals(mUserList.get(i))) {
                            mUserList.remove(i);
                            break;
                        }
                    }
                }
                mUserList.add(0, userName);
                if (mUserList.size() > 5) {
                    mUserList.remove(mUserList.size() - 1);
                }
                saveUserList();
            }
        }
    }

    public boolean isExistUser(String userName) {
        if (mUserList == null || TextUtils.isEmpty(userName)) {
            return false;
        }
        for (String temp : mUserList) {
            if (userName.equals(temp)) {
                return true;
            }
        }
        return false;
    }

    public void saveUserList() {
        SharedPreferences preferences = DzhApplication.getInstance().getSharedPreferences("USER_LIST", 0);
        // The names are joined with a trailing space each; an empty list writes nothing, so the
        // stored list is kept.
        if (mUserList != null && mUserList.size() > 0) {
            String usser = "";
            for (String temp : mUserList) {
                usser = usser + temp;
                usser = usser + " ";
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("USER_LIST", usser);
            editor.commit();
        }
    }

    public void loadUserList() {
        SharedPreferences preferences = DzhApplication.getInstance().getSharedPreferences("USER_LIST", 0);
        String usser = preferences.getString("USER_LIST", "");
        // Splitting on spaces undoes the format of saveUserList, because String.split drops the
        // trailing empty entry; the list is replaced only after a split.
        String[] userArr = usser.split(" ");
        if (userArr != null && userArr.length > 0) {
            mUserList.clear();
            for (String temp : userArr) {
                mUserList.add(temp);
            }
        }
    }

    /**
     * verifyToken 验证
     */
    public boolean checkTokenValidate() {
        // Example: a token set at time t is valid until t + 85,800,000 ms. An empty token is never
        // valid, whatever its age.
        long currentTime = System.currentTimeMillis() - tokenTime;
        if (TextUtils.isEmpty(token) || (currentTime > TOKEN_END_TIME)) {
            return false;
        }
        return true;
    }

    /**
     * A timeout on a List-tagged dispatch request counts toward moving to the next address. A
     * level1 timeout ends the login and, if silent, schedules an automatic retry. A token-request
     * timeout is forwarded to the next handler's listener, and a retry timeout only ends the
     * login, with no further retry.
     */
    @Override
    public void handleTimeout(NetRequest request) {
        Object object = request.getTag();
        if (object != null && object instanceof List) {
            if (mDispathErrorCount.incrementAndGet() == getDispatchAddress().size()) {
                reSendDispatchAddress();
            }
        }
        if (request == mEncrytRequest || request == mLoginL2Request || request == mLoginRequest) {
            changeLoginStatus(LoginStateListener.LoginState.END_LOGIN);
            if (request == mLoginRequest) {
                FileLogger.writeLoginMessage("UserManager---->2972_1300  mLoginRequest handleTimeout");
                if (AppContext.getInstance().getCurrentActivity() != null && AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
                    AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
                }
                Functions.reportEvent("", 1424);
                final boolean silent = Boolean.parseBoolean(request.getTag().toString());
                if (silent) {
                    // A silent retry of mLoginRequest goes through loginRequestAutoAgain, while an
                    // SZMARKET one resends the level2 login as non-silent.
                    if (mLoginRequest.getType() != BaseRequest.RequestType.SZMARKET) {
                        loginRequestAutoAgain();
                    } else {
                        // 深圳行情登录请求超时
                        sendLevel2Login(false);
                    }
                }
            }
        } else if (request == mTokenRequest) {
            if (request.getNextHandler().getRequestListener() != null) {
                request.getNextHandler().getRequestListener().handleTimeout(request);
            }
        } else if (request == mLoginRequestAgain) {
            FileLogger.writeLoginMessage("UserManager---->2972_1300  mLoginRequestAgain handleTimeout");
            changeLoginStatus(LoginStateListener.LoginState.END_LOGIN);
        }
    }

    /**
     * Shows nothing when no activity is current; toast failures are printed, not thrown.
     */
    private void showShortToast(String content) {
        BaseActivity mainActivity = AppContext.getInstance().getCurrentActivity();
        if (mainActivity != null) {
            try {
                ToastMaker.showTimedToast(mainActivity, content);
            } catch (Exception e) {
                Functions.printException(e);
            }
        }
    }

    /**
     * Handles errors with the same rules as handleTimeout, but forwards the exception itself for
     * token requests.
     */
    @Override
    public void netException(NetRequest request, Exception e) {
        Object object = request.getTag();
        if (object != null && object instanceof List) {
            if (mDispathErrorCount.incrementAndGet() == getDispatchAddress().size()) {
                reSendDispatchAddress();
            }
        }

        if (request == mEncrytRequest || request == mLoginL2Request || request == mLoginRequest) {
            changeLoginStatus(LoginStateListener.LoginState.END_LOGIN);
            if (request == mLoginRequest) {
                FileLogger.writeLoginMessage("UserManager---->2972_1300  mLoginRequest netException");
                if (AppContext.getInstance().getCurrentActivity() != null && AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
                    AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
                }
                Functions.reportEvent("", 1424);
                final boolean silent = Boolean.parseBoolean(request.getTag().toString());
                if (silent) {
                    if (mLoginRequest.getType() != BaseRequest.RequestType.SZMARKET) {
                        loginRequestAutoAgain();
                    } else {
                        sendLevel2Login(false);
                    }
                }
            }
        } else if (request == mTokenRequest) {
            if (request.getNextHandler().getRequestListener() != null) {
                request.getNextHandler().getRequestListener().netException(request, e);
            }
        } else if (request == mLoginRequestAgain) {
            FileLogger.writeLoginMessage("UserManager---->2972_1300  mLoginRequestAgain netException");
            changeLoginStatus(LoginStateListener.LoginState.END_LOGIN);
        }
    }

    /**
     * A normal logout only notifies listeners with false and resets the self-stock version; rights
     * and token are left for exceptionLogout to clear.
     */
    public void logout() {
        dispatchLogoutEvent(false);
        SelfSelectedStockManager.getInstance().setSelfStockVersion(0);
    }

    public void exceptionLogout() {
        // Clears rights, limit times, VIP limits, login result, token and both server times before
        // notifying logout listeners with true. setToken also resets tokenTime and informs
        // TokenManager.
        setLimitRight(0);
        setmLimitTime(null);
        cleanLimit();
        isLogin = NOT_LOGIN;
        setToken("");
        NetworkManager.getInstance().setServerTime(0);
        NetworkManager.getInstance().setLevel2ServerTime(0);
        dispatchLogoutEvent(true);
    }

    private void dispatchLogoutEvent(boolean isExceptionLogout) {
        for (ResultCallback listener : mLogoutListenerList) {
            if (listener != null) {
                listener.onResult(isExceptionLogout);
            }
        }
    }

    public void setLogin(String username, String password) {
        // Saves mark name, auto-login setting, user name and password to the database, releasing
        // the database after each save.
        DzhDatabase database = DzhDatabase.getInstance();
        database.saveStringValue("MARK_NAME", ConfigManager.getInstance().getMarkName());
        database.releaseResources();
        database.saveStringValue("AUTO_LOGIN", com.android.dazhihui.AppConfig.getInstance().getAutoLogin());
        database.releaseResources();
        UserManager.getInstance().setUserName(username);
        UserManager.getInstance().setUserMD5Pwd(password);
        database.saveStringValue("USER_NAME", UserManager.getInstance().getUserName());
        database.releaseResources();
        database.saveStringValue("", UserManager.getInstance().getUserMD5Pwd());
        database.releaseResources();
    }

    public void setMannualExitFlag(boolean flag) {
        // A missing stored value reads back as true.
        SharedPrefsHelper.getInstance().putBoolean("user_action", "user_exit", flag);
    }

    public boolean getMannualExitFlag() {
        return SharedPrefsHelper.getInstance().getBoolean("user_action", "user_exit", true);
    }

    /**
     * Gates the automatic retry: the network must be connected and the server reachable.
     */
    public boolean isLoginAble() {
        return NetworkManager.getInstance().isConnected() && NetworkManager.getInstance().isServerReachable();
    }

    public LoginStateListener.LoginState getLoginStatus() {
        return loginStatus;
    }

    /**
     * Stores the state without notifying listeners.
     */
    public void setLoginStatus(LoginStateListener.LoginState loginStatus) {
        this.loginStatus = loginStatus;
    }

    public int getIsLogin() {
        return isLogin;
    }

    public void setLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * True only for result 0; other stored codes, including 3, count as not logged in.
     */
    public boolean isLogin() {
        return isLogin == LOGIN_SUCCESS;
    }

    public int isVip() {
        return isVip;
    }

    public void setVip(int isVip) {
        this.isVip = isVip;
    }

    public boolean isBirdVip() {
        return mbirdVipLimitTime > 0;
    }

    public boolean isYTTDVip() {
        return myttdLimitTime > 0;
    }

    public void setMbirdVipLimitTime(int mbirdVipLimitTime) {
        this.mbirdVipLimitTime = mbirdVipLimitTime;
    }

    public void setMyttdLimitTime(int myttdLimitTime) {
        this.myttdLimitTime = myttdLimitTime;
    }

    public void setAuthCode(String authCode) {
        mAuthCode = authCode;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public void setUserImgUrl(String url) {
        this.userImgUrl = url;
    }

    public String initNickName() {
        // Cuts the user name to at most 16 bytes with truncate and appends an ellipsis when
        // anything was removed. An empty name makes truncate throw; the exception is caught and
        // printed.
        String nick = "";
        if (TextUtils.isEmpty("")) {
            try {
                nick = truncate(getUserName(), 16, "");
                if (nick.length() < getUserName().length()) {
                    nick = nick + "...";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                nick = truncate(getNickName(), 16, "");
                if (nick.length() < getNickName().length()) {
                    nick = nick + "...";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nick;
    }

    /**
     * 按字节长度截断字符串
     *
     * @param s 原始字符串
     * @param n 截断的字节长度
     * @param encoding
     * @return 被截断后的字符串
     * @throws UnsupportedEncodingException
     */
    private String truncate(String s, int n, String encoding)
            throws UnsupportedEncodingException {
        // n is first clamped to the encoded length. Whole characters are then copied until the
        // next one would not fit, so no character is split. Example: with 3-byte characters and n
        // = 16, five characters (15 bytes) are kept.
        if (s == null || s.isEmpty()) {
            throw new NullPointerException("StringUtils: truncate(String s, int n), 参数s不能为空！");
        } else if (n <= 0) {
            throw new ArrayIndexOutOfBoundsException("StringUtils: truncate(String s, int n), 参数n不能为负数!");
        } else if (n > s.getBytes(encoding).length) {
            n = s.getBytes(encoding).length;
        }
        byte[] bs = new byte[n];
        String charAt0 = null;
        int index = 0;
        for (int i = 0; i < s.length(); i++) {
            charAt0 = String.valueOf(s.charAt(i));
            byte[] bt = charAt0.getBytes(encoding);
            if (bt.length > n - index) {
                break;
            }
            for (int j = 0; j < bt.length; j++) {
                bs[index++] = bt[j];
            }
        }
        return new String(bs, 0, index, encoding);
    }

    /**
     * 把压缩存放的日期转换成 yyyyMMdd 字符串
     *
     * @param sztime
     * @return
     */
    public String IntToDateTimeStr(int sztime) {
        int dayTime;
        int monthTime;
        int yearTime;

        // Decodes one packed int: year from 7 bits counted from 2000, month from 4 bits, day from
        // 5 bits. Month and day below 10 get a leading zero, so day 9 gives "09".
        String dateTimeStr = "";
        monthTime = (sztime >> 23) & 0xf;// 第23-26位
        dayTime = (sztime >> 27) & 0x1f;// 第27-31位
        yearTime = ((sztime >> 16) & 0x7f) + 2000; // 第16-22位，2000年起的年数

        dateTimeStr = dateTimeStr + yearTime;
        if (monthTime < 10)
            dateTimeStr = dateTimeStr + "0" + monthTime;
        else
            dateTimeStr = dateTimeStr + monthTime;

        if (dayTime < 10)
            dateTimeStr = dateTimeStr + "0" + dayTime;
        else
            dateTimeStr = dateTimeStr + dayTime;

        return dateTimeStr;
    }

    public void cleanLimit() {
        mbirdVipLimitTime = 0;
        myttdLimitTime = 0;
    }

    public int getUserGrade() {
        return userGrade;
    }

    public byte[] getKeyVals() {
        return keyVals;
    }

    public void setKeyVals(byte[] keyVals) {
        this.keyVals = keyVals;
    }

    public void setUserMD5Pwd(String s) {
        userMD5Pwd = s;
    }

    public String getUserMD5Pwd() {
        // Loads the stored password from the database when none is held in memory; a null from the
        // database is returned as an empty result.
        if (TextUtils.isEmpty(userMD5Pwd)) {
            DzhDatabase database = DzhDatabase.getInstance();
            userMD5Pwd = database.getStringValue("");
            database.releaseResources();
        }
        if (userMD5Pwd == null) {
            return "";
        } else {
            return userMD5Pwd;
        }
    }

    /**
     * Makes sure the stored password is loaded, then RSA-encrypts it; a null encryption result
     * becomes a zero-length array, so callers always get bytes.
     */
    public byte[] getUserRsaPwd() {
        RsaHelper rsa = new RsaHelper();
        if (TextUtils.isEmpty(userMD5Pwd)) {
            getUserMD5Pwd();
            if (userMD5Pwd == null) {
                return "".getBytes();
            }
        }
        byte[] keyResult = rsa.encrypt(userMD5Pwd.getBytes());
        return keyResult != null ? keyResult : "".getBytes();
    }

    public void setUserPwd(String s) {
        // Takes plain text, stores its MD5 and saves it to the database, whereas setUserMD5Pwd
        // keeps its argument in memory only.
        userMD5Pwd = Md5Util.md5String(s);
        DzhDatabase database = DzhDatabase.getInstance();
        database.saveStringValue("", userMD5Pwd);
        database.releaseResources();
    }

    public void setUserName(String strUserName) {
        userName = strUserName;
    }

    public String getUserName() {
        // An empty name is reloaded from the database on each call until a non-empty one is found.
        if (TextUtils.isEmpty(userName)) {
            DzhDatabase database = DzhDatabase.getInstance();
            userName = database.getStringValue("USER_NAME");
            database.releaseResources();
            if (TextUtils.isEmpty(userName)) {
                return "";
            }
        }
        return userName;
    }

    public void setNickName(String strNickName) {
        nickName = strNickName;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Synchronized so that concurrent additions are not lost.
     */
    public synchronized void increaseRequestDataLength(int len) {
        mRequestDataLen += len;
    }

    public synchronized void increaseResponseDataLength(int len) {
        mResponseDataLen += len;
    }

    public List<DispatchAddr> getDispatchAddress() {
        // Each call reloads the address list from configuration and then returns a copy, so
        // callers cannot change mDispatchAdds.
        setDispatchAddress(com.android.dazhihui.util.AppConfig.getDispatchAddresses());

        List<DispatchAddr> list = new ArrayList<DispatchAddr>();
        for (DispatchAddr addr : mDispatchAdds) {
            list.add(addr);
        }

        return list;
    }

    public void setDispatchAddress(String[] addresses) {
        List<DispatchAddr> list = new ArrayList<DispatchAddr>();
        // Keeps existing DispatchAddr objects whose host equals a trimmed address and creates the
        // rest, IPv6 when the text contains "/" and IPv4 otherwise. Order follows the input, and
        // hosts no longer listed are dropped.
        if (mDispatchAdds != null && mDispatchAdds.size() > 0) {
            for (String address : addresses) {
                boolean isExists = false;
                int size = mDispatchAdds.size();
                for (int i = 0; i < size; i++) {
                    DispatchAddr addr = mDispatchAdds.get(i);
                    if (addr.host.equals(address.trim())) {
                        list.add(addr);
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    DispatchAddr addr;
                    if (address.contains("/")) {
                        addr = new DispatchAddr(com.android.dazhihui.AppConfig.AddressFamily.IPV6);
                    } else {
                        addr = new DispatchAddr(com.android.dazhihui.AppConfig.AddressFamily.IPV4);
                    }
                    addr.host = address.trim();
                    list.add(addr);
                }
            }
        } else {
            for (String address : addresses) {
                DispatchAddr addr;
                if (address.contains("/")) {
                    addr = new DispatchAddr(com.android.dazhihui.AppConfig.AddressFamily.IPV6);
                } else {
                    addr = new DispatchAddr(com.android.dazhihui.AppConfig.AddressFamily.IPV4);
                }
                addr.host = address.trim();
                list.add(addr);
            }
        }
        mDispatchAdds = list;
    }

    public String getLotteryUser() {
        return lotteryUser;
    }

    public void setLotteryUser(String lotteryUser) {
        this.lotteryUser = lotteryUser;
    }

    public int getLotteryUserId() {
        return lotteryUserId;
    }

    public void setLotteryUserId(int lotteryUserId) {
        this.lotteryUserId = lotteryUserId;
    }

    public void setToken(String token) {
        // Every change, including an empty token, restarts the validity clock used by
        // checkTokenValidate and is passed on to TokenManager.
        this.token = token;
        tokenTime = System.currentTimeMillis();
        TokenManager.getInstance().notifyTokenChanged(token);
    }

    public String getToken() {
        return token;
    }

    public String getmMarketSzAddr() {
        return mMarketSzAddr;
    }

    public void setmMarketSzAddr(String mMarketSzAddr) {
        this.mMarketSzAddr = mMarketSzAddr;
    }

    public int getmMarketSzPort() {
        return mMarketSzPort;
    }

    public void setmMarketSzPort(int mMarketSzPort) {
        this.mMarketSzPort = mMarketSzPort;
    }

    public int getMbirdVipLimitTime() {
        return mbirdVipLimitTime;
    }

    public int getMyttdLimitTime() {
        return myttdLimitTime;
    }

    public String getmVerifyCode() {
        return mVerifyCode;
    }

    public void setmVerifyCode(String mVerifyCode) {
        this.mVerifyCode = mVerifyCode;
    }

    public long getLimitRight() {
        return mLimitRight;
    }

    public void setLimitRight(long mLimitRight) {
        this.mLimitRight = mLimitRight;
    }

    public int[] getmLimitTime() {
        return mLimitTime;
    }

    /**
     * Holds the caller's array itself; exceptionLogout sets it to null.
     */
    public void setmLimitTime(int[] mLimitTime) {
        this.mLimitTime = mLimitTime;
    }

    public String getOneKeyToken() {
        return mOneKeyToken;
    }

    public void setOneKeyToken(String mOneKeyToken) {
        this.mOneKeyToken = mOneKeyToken;
    }

    public String getOneKeyCarrier() {
        return mOneKeyCarrier;
    }

    public void setOneKeyCarrier(String mOneKeyCarrier) {
        this.mOneKeyCarrier = mOneKeyCarrier;
    }

    public int getisFirstThirdLogin() {
        return isFirstThirdLogin;
    }

    public String getVuserinfo() {
        return vuserinfo;
    }

    public boolean isVuser() {
        return vuser;
    }

}
