/*
 * Runs the trading login screen: the user picks an account, enters a password on an in-app soft
 * keyboard, and chooses how long the session stays online. init builds the views and listeners,
 * reads one-shot arguments from TradeManager, then connects; onSuccess sends a query packet whose
 * response may fill and mask the account field. Login goes through requestPhoneStatePermission,
 * which asks for READ_PHONE_STATE when it is missing and otherwise calls doLogin to hand a
 * TradeAccount to TradeManager. onLoginSuccess redirects to follow-up pages and finishes. The
 * chosen online time is kept in minutes in onlineTime and mirrored into the static
 * UserSession.onlineMinutes.
 */
package com.android.dazhihui.ui.delegate.screen.jzlogin;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.net.protocol.secure.KeyStore;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.SoftKeyboard;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 交易登陆
public class TradeLoginJz extends DelegateBaseActivity implements View.OnClickListener,
        TradeManager.LoginListener, TradeManager.RequestTracker,
        TradeManager.AccountCallback, PermissionRequester.PermissionCallback {
    //
    protected int entrustMode = 0;
    /**
     * Read first from the intent extras and then from the TradeManager bundle, which defaults to
     * the intent value; onLoginSuccess opens the trade tab only while this is 0.
     */
    protected int shSzType = 0;
    //
    protected String userAccount, depart, departHz;
    //委托跳转的标识
    private String gotoFlag, dynaMenu;

    /**
     * Redirect switches: isGotoFuncMobile fires redirect 5028 after the query response arrives,
     * and isGotoFuncLogin fires the same redirect after login succeeds. Both pass redirectParam
     * along.
     */
    private boolean isGotoFuncMobile, isGotoFuncLogin;


    /**
     * Holds the query request from sendQueryRequest, so handleResponse can ignore every other
     * response that reaches this activity.
     */
    private TradeRequest pendingRequest = null;

    //传过来的字段
    private String redirectParam;
    //键盘 日期设置相关参数
    private RelativeLayout rootLayout2;
    /**
     * A single keyboard instance is shared by both fields and is re-attached to whichever field
     * gains focus.
     */
    private SoftKeyboard keyboard;//键盘调用
    private View onlineTimeLayout;//登录超时 控件
    private TextView onlineTimeText;//登录超时 对应控件
    private SeekBar onlineSeekBar;//滚筒
    private TextView timeText;//超时显示时间文本框
    private Button onlineConfirmButton;//超时确认按钮组件
    private TextView unitText;//超时弹窗，单位文本框 分钟/天的切换
    private TextView todayText;//'当日'文字组件
    private ImageView todayImage;//'当日'圆圈图片
    private LinearLayout todayLayout;//包装'当日'的容器
    private TextView daysText;//'多日'文字组件
    private ImageView daysImage;//'多日'圆圈图片
    private LinearLayout daysLayout;//包装'多日'的容器
    private TextView minText;//从SEEKBAR获得的最小值
    private TextView maxText;//从SEEKBAR获得的最大值
    //定义 控件 登陆界面所定义的变量
    private boolean minuteMode ;
    /**
     * Built lazily on the first open and then reused with its mode and seek position.
     * resetOnlineTime sets it to null so the next open rebuilds it and works out the mode again.
     */
    private PopupWindow timePopup;//登录超时 设置弹窗
    /**
     * The unmasked account from the query response. While it is non-empty, doLogin and
     * forgot-password use it instead of the field, because the field then shows the masked text.
     */
    private String cachedAccount;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView titleText;
    private TextView forgetPwdText;
    private ImageView closeImage, hideImage, accountDeleteImage;
    private ImageView pwdDeleteImage;
    private LinearLayout changeLayout;//切换登陆模式控件
    private Button loginButton;//登陆按钮
    private AppPreferences prefs;//缓存登陆处理类

    /**
     * Starts true to match the password transformation; the img_hide click flips it.
     */
    private boolean pwdHidden = true;//密码隐藏变量
    //最大时间
    private final int maxMinutes = AppConfig.getMaxOnlineTime();
    //多日
    private int maxDays = 365;
    /**
     * Offset between seek progress and days: progress 0 means 1 day. The day range runs from
     * minDays to maxDays.
     */
    private int minDays = 1;
    /**
     * Session length in minutes. A value of 0 counts as unset, and refreshOnlineTimeText replaces
     * it with the configured maximum.
     */
    protected int onlineTime = 0;
    /**
     * Seek progress restored when switching back to minutes. The default 175 plus the 5-minute
     * offset shows 180.
     */
    private int minuteProgress = 175;
    /**
     * Seek progress restored when switching back to days. The default 2 plus minDays shows 3 days.
     */
    private int dayProgress = 2;


    /**
     * Called after login success so the navigation flag and menu are not reused by a later login.
     */
    private void resetSession() {
        gotoFlag = null;
        dynaMenu = "";
    }

    /**
     * Consumes arguments that TradeManager holds for this screen. Missing strings become "", and
     * absent arguments leave depart and departHz null.
     */
    private void loadBundleArgs() {
        if (TradeManager.getInstance().getArguments() != null) {
            Bundle bundle = TradeManager.getInstance().getArguments();
            if (bundle != null) {
                depart = bundle.getString("depart");
                if (depart == null)
                    depart = "";
                departHz = bundle.getString("depart_hz");
                if (departHz == null)
                    departHz = "";
                bundle.getString("account");
                gotoFlag = bundle.getString("gotoFlag");
                // Runs after initViews, so when a bundle exists its entrust_mode replaces the
                // intent's "type". A missing key resets the mode to 0.
                entrustMode = bundle.getInt("entrust_mode", 0);
                // Passing the current value as the default keeps the intent's sh_sz_type when the
                // bundle has no such key.
                shSzType = bundle.getInt("sh_sz_type", shSzType);
                bundle.getString("data");
                dynaMenu = bundle.getString("DynaMenu");
                bundle.getBoolean("clearaccount", false);
                isGotoFuncMobile = bundle.getBoolean("is_goto_func_mobile", false);
                isGotoFuncLogin = bundle.getBoolean("is_goto_func_login", false);
                redirectParam = bundle.getString("RedirectParam");
            }
            // Clears the arguments once read so the next opening of this screen does not pick them
            // up again.
            TradeManager.getInstance().setArguments(null);
        } else {
            depart = null;
            departHz = null;
        }
    }

    /**
     * Reads the mode and market type from the intent, then looks up every view the rest of the
     * class uses. It must run before any method that touches these fields.
     */
    private void initViews() {

        if (getIntent().getExtras() != null) {
            // Defaulting to the current entrustMode keeps 0 when the intent carries no "type".
            entrustMode = getIntent().getExtras().getInt("type", entrustMode);
            shSzType = getIntent().getExtras().getInt("sh_sz_type", 0);
        }
        // Used only as the anchor for showing the online-time popup.
        rootLayout2=(RelativeLayout) findViewById(R.id.rl_parent);
        closeImage = (ImageView) findViewById(R.id.img_close);//关闭按钮
        titleText = (TextView) findViewById(R.id.tv_title);//标题
        accountDeleteImage = (ImageView) findViewById(R.id.img_account_delete);//账号删除图标
        pwdDeleteImage = (ImageView) findViewById(R.id.img_pwd_delete);//密码删除图标
        accountEdit = (EditText) findViewById(R.id.edit_account);//账号输入
        pwdEdit = (EditText) findViewById(R.id.edit_pwd);//密码输入
        hideImage = (ImageView) findViewById(R.id.img_hide);//明密文切换图标
        forgetPwdText = (TextView) findViewById(R.id.tv_forgetPwd);//忘记密码

        changeLayout = (LinearLayout) findViewById(R.id.linear_change);
        //登陆超时相关
        onlineTimeLayout = findViewById(R.id.online_time_text_layout);
        onlineTimeText = (TextView) findViewById(R.id.online_time_text);

        loginButton = (Button) findViewById(R.id.btn_login);
    }

    /**
     * Mode 0 shows the customer-number title and mode 1 the credit-account title. Any other value
     * keeps the layout's own texts.
     */
    private void initTypeHints() {
        if (entrustMode == 0) {
            titleText.setText("登录客户号");
            accountEdit.setHint("请输入客户号");
        } else if (entrustMode == 1) {
            titleText.setText("登录信用账户");
            accountEdit.setHint("请输入资金账号");
        }
        // Loads the saved minutes into onlineTime. This needs onlineTimeText from initViews,
        // because refreshOnlineTimeText writes the label.
        onlineTime = UserSession.onlineMinutes;
        refreshOnlineTimeText();
    }

    /**
     * Both fields suppress the system input method and share the custom keyboard. Dismissing it on
     * the account field moves focus to the password. Dismissing it on the password starts the
     * permission check and login when an account is present, and otherwise returns focus to the
     * account field.
     */
    private void initInputListeners() {
        disableSoftInput(accountEdit);
        keyboard = new SoftKeyboard(this, this, accountEdit, null);
        keyboard.hide();
        accountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboard.show();
                keyboard.attachTo(accountEdit);//换一个键盘
                accountEdit.requestFocus();
                keyboard.setCursorFromX(event.getX());
                // Returning false lets the EditText still process the touch after the keyboard is
                // shown.
                return false;
            }
        });
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboard.attachTo(accountEdit);
                    keyboard.show();
                    // The dismiss listener is replaced on every focus gain, so it always acts for
                    // the field that currently owns the keyboard.
                    keyboard.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {
                        public void onDismiss() {
                            keyboard.attachTo(pwdEdit);
                            pwdEdit.requestFocus();
                        }
                    });
                } else {
                    keyboard.hide();
                }
            }

        });
        disableSoftInput(pwdEdit);
        pwdEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboard.show();
                keyboard.attachTo(pwdEdit);//换成一个键盘
                pwdEdit.requestFocus();
                keyboard.setCursorFromX(event.getX());
                // Returning true consumes the touch, so the field's own touch handling does not
                // run; focus and cursor are set explicitly above instead.
                return true;
            }
        });
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboard.attachTo(pwdEdit);
                    keyboard.show();
                    keyboard.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {
                        public void onDismiss() {
                            // An empty account sends focus back to the account field instead of
                            // attempting a login with no account.
                            if (!TextUtils.isEmpty(accountEdit.getText().toString())) {
                                requestPhoneStatePermission();
                            } else {
                                accountEdit.requestFocus();
                            }
                        }
                    });
                } else {
                    keyboard.hide();
                }
            }
        });
    }

    //重置在线更新时间
    private void resetOnlineTime() {
        // Falls back to the configured maximum, saves it, and drops the popup so the next open
        // starts from the new value.
        onlineTime = AppConfig.getMaxOnlineTime();//最大值
        saveOnlineTime();//保存在线登录时长
        timePopup = null;//重置登录超时设置弹窗
        // At 1440 minutes or more the label shows whole days with integer division; for example a
        // maximum of 2880 shows "2天", and 2000 would show "1天".
        if (onlineTime >= 1 * 24 * 60) {

            onlineTimeText.setText(String.valueOf(onlineTime / 24 / 60) + "天");
        } else {
            onlineTimeText.setText(String.valueOf(onlineTime) + "分钟");
        }
        onlineTimeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Every clickable view routes to onClick, which dispatches by view id. The two watchers keep
     * the login button in step with the field contents.
     */
    private void bindListeners() {
        closeImage.setOnClickListener(this);//关闭
        accountDeleteImage.setOnClickListener(this);//删除账号
        pwdDeleteImage.setOnClickListener(this);//删除密码
        hideImage.setOnClickListener(this);//明密文切换
        forgetPwdText.setOnClickListener(this);//忘记密码
        changeLayout.setOnClickListener(this);
        onlineTimeLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        //账号文本框监听
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edits) {
                // The button is enabled only when both fields are non-empty, so each watcher
                // checks the other field. Setting the masked account text from the query response
                // also passes through this watcher.
                if (edits.length() > 0) {
                    accountDeleteImage.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(pwdEdit.getText().toString())) {
                        loginButton.setEnabled(true);
                    }
                } else {
                    accountDeleteImage.setVisibility(View.GONE);
                    loginButton.setEnabled(false);
                }
            }
        });
        //密码文本框监听
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edits) {
                if (edits.length() > 0) {
                    pwdDeleteImage.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(accountEdit.getText().toString())) {
                        loginButton.setEnabled(true);
                    }
                } else {
                    pwdDeleteImage.setVisibility(View.GONE);
                    loginButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Updates the static UserSession.onlineMinutes and then calls session.save(47), after which
     * the session is closed.
     */
    private void saveOnlineTime() {
        UserSession session = UserSession.getInstance();
        UserSession.onlineMinutes = onlineTime;
        session.save(47);
        session.close();
    }

    /**
     * Called from onSuccess. It builds packet "13118" with the user id from userInfo[0], the
     * encoded version and terminal info, and wraps it in one CryptoPacket. The request is stored
     * in pendingRequest and registered before sending so its response comes back to
     * handleResponse.
     */
    private void sendQueryRequest() {
        TradePacket tp = new TradePacket("13118");
        tp.put("2002", UserSession.userInfo[0]);
        tp.put("1205", "13");
        tp.put("3904", TradeUtils.encodeVersion(com.android.dazhihui.AppConfig.getInstance().getVersionName()));
        tp.put("1750", TradeUtils.getTerminalInfo());
        CryptoPacket[] tps = new CryptoPacket[1];
        tps[0] = new CryptoPacket(172, tp.toBytes());
        pendingRequest = new TradeRequest(tps);
        registRequestListener(pendingRequest);
        sendRequest(pendingRequest);
    }

    //申请手机信息权限
    protected void requestPhoneStatePermission() {
        //先判断有没有权限
        if (!PermissionRequester.hasPermissions(DzhApplication.getInstance().getApplicationContext(), new String[]{"android.permission.READ_PHONE_STATE"})) {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle("提示");
            confirmDialog.setContentText("根据《证券公司交易终端信息管理技术规范》的要求，我们需要收集你的设备信息用来交易留痕以满足监管要求，因此需要你授权同意”读取手机信息“权限。拒绝授权将无法正常使用交易业务，但不影响你正常使用其他基础功能。");
            confirmDialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
                public void onListener() {
                    String[] perms = {"android.permission.READ_PHONE_STATE"};
                    permissionUtil = new PermissionRequester(TradeLoginJz.this, perms, TradeLoginJz.this);
                    permissionUtil.requestPermissions();
                }
            });
            confirmDialog.setCancelable(false);
            confirmDialog.showIn(this);

            // Records that the explanation dialog has been shown. prefs is assigned at the end of
            // init, so this method must not run before init completes.
            prefs.setBoolean("PHONE_STATE_TIP_DIALOG_SHOWED", true);
        } else {
            doLogin();
        }
    }

    /**
     * Looks for the first saved account row whose column 0 equals entrustMode as text, for example
     * "1" in credit mode, and puts column 2 into the account field. If nothing matches, the field
     * is left unchanged.
     */
    protected void autoFillAccount() {
        if (UserSession.tradeAccounts != null && UserSession.tradeAccounts.length > 0) {
            for (int i = 0; i < UserSession.tradeAccounts.length; i++) {
                if (UserSession.tradeAccounts[i][0].equals("" + entrustMode)) {
                    accountEdit.setText(UserSession.tradeAccounts[i][2]);
                    accountEdit.clearFocus();
                    pwdEdit.requestFocus();
                    break;
                }
            }
        }
    }

    /**
     * Resets the login state and builds a TradeAccount from the session ids, the account, the
     * password and the mode. It shows the loading dialog and calls TradeManager.login. The outcome
     * comes back through onLoginSuccess, onNetworkFailure or onAccountChangeEvent.
     */
    protected void doLogin() {
        TradeUtils.resetLoginState();
        // 登陆事件
        String accountStr = TextUtils.isEmpty(cachedAccount) ? accountEdit.getText().toString() : cachedAccount;
        TradeAccount stockQuote = new TradeAccount();
        stockQuote.setUserId(UserSession.userInfo[0]);
        stockQuote.setUserToken(UserSession.userInfo[1]);
        stockQuote.setAccount(accountStr);//账号
        stockQuote.setPassword(pwdEdit.getText().toString());//密码
        stockQuote.setUserAccount(userAccount == null ? "" : userAccount);
        stockQuote.setDepartName("证券交易中心");
        // Mode 0 sends type code "1"; every other mode, including 1, sends type code "0".
        if (entrustMode == 0) {
            stockQuote.setTypeCode("1");
            stockQuote.setTypeName("客户号");
        } else {
            stockQuote.setTypeCode("0");
            stockQuote.setTypeName("资金号");
        }
        stockQuote.setEntrustMode(entrustMode);
        stockQuote.setQsName(AppConfig.getQsName());
        stockQuote.setExtraInfo("");
        stockQuote.setReserved("");
        stockQuote.setTradeToken((TradeManager.getInstance().getTradeToken() != null ? TradeManager.getInstance().getTradeToken() : ""));
        // The dialog is shown only when this activity is in front, not finishing, and not already
        // showing it, which avoids a second show.
        if (!isFinishing() && !getLoadingDialog().isShowing() && this == AppContext.getInstance().getCurrentActivity()) {
            getLoadingDialog().show();
        }
        TradeManager.getInstance().login(TradeLoginJz.this, stockQuote);
    }

    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        super.handleResponse(aRequest, aResponse);
        if (aRequest == pendingRequest) {
            // The cast assumes the query request produces a TradeResponse2.
            TradeResponse2 response2 = (TradeResponse2) aResponse;
            CryptoPacket tradePack = response2.getTradePack();
            if (CryptoPacket.checkConnected(tradePack, this)) {
                TradePacket tp = TradePacket.parse(tradePack.getPayload());
                if (tp.isSuccess()) {
                    String groupID = Functions.nonNull(tp.getString("1208"));
                    String quitFlag = Functions.nonNull(tp.getString("6274"));
                    if (quitFlag.trim().equals("3")) {
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.setTitle("温馨提示");
                        confirmDialog.setContentText(groupID);
                        confirmDialog.setCancelable(false);
                        confirmDialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
                            public void onListener() {
                                UserSession.getInstance().clear();
                                startActivity(MobileLoginJz.class);//跳转到移动登录界面
                                finish();
                            }
                        });
                        confirmDialog.showIn(this);
                    } else {
                        String targetUrl = Functions.nonNull(tp.getRowString(0, "9030"));
                        String userAcctNo = Functions.nonNull(tp.getRowString(0, "1016"));
                        String moneyNo = Functions.nonNull(tp.getRowString(0, "9032"));
                        String uid = Functions.nonNull(tp.getRowString(0, "9033"));
                        String custName = Functions.nonNull(tp.getRowString(0, "9034"));
                        String token = Functions.nonNull(tp.getRowString(0, "6257"));
                        TradeManager.getInstance().setTargetUrl(targetUrl);
                        TradeManager.getInstance().onRequestFinished(userAcctNo);
                        TradeManager.getInstance().onPageError(moneyNo);
                        TradeManager.getInstance().onPageLoaded(uid);
                        TradeManager.getInstance().setTradeToken(token);
                        TradeManager.getInstance().onRequestCancelled(custName);
                        // Any target URL other than "-1" starts redirect 5027 with type 1 and the
                        // value read from field "9033".
                        if (!targetUrl.equals("-1")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 1);
                            bundle.putString("data", uid);
                            RedirectUtil.resolveIntent(new RedirectServiceData(TradeLoginJz.this, null, bundle, 0, 5027));
                        }

                        //设置登陆框客户号，资金账号
                        if (entrustMode == 0 && !TextUtils.isEmpty(userAcctNo)) {
                            cachedAccount = userAcctNo;
                            changeLayout.setVisibility(View.VISIBLE);
                            accountEdit.setText(maskAccount(userAcctNo));
                            accountEdit.setEnabled(false);
                            accountEdit.clearFocus();
                            pwdEdit.requestFocus();
                            accountDeleteImage.setVisibility(View.GONE);
                        } else if (entrustMode == 1 && !TextUtils.isEmpty(moneyNo)) {
                            cachedAccount = moneyNo;
                            changeLayout.setVisibility(View.VISIBLE);
                            accountEdit.setText(maskAccount(moneyNo));
                            accountEdit.setEnabled(false);
                            accountEdit.clearFocus();
                            pwdEdit.requestFocus();
                            pwdEdit.requestFocus();
                            accountDeleteImage.setVisibility(View.GONE);
                        } else {
                            autoFillAccount();
                        }
                        if (isGotoFuncMobile) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("direct_jump", true);
                            bundle.putString("RedirectParam", redirectParam);
                            RedirectUtil.resolveIntent(new RedirectServiceData(TradeLoginJz.this, null, bundle, 0, 5028));
                        }
                    }
                } else {
                    //解析失败
                    TradeUtils.setLastPacket((TradePacket) null);
                    // Toast duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(this, tp.getMessage(), 1).show();
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest aRequest) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(1);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_login_jz);//布局
        initViews();//初始化控件
        bindListeners();//绑定事件监听
        loadBundleArgs();
        initInputListeners();
        initTypeHints();
        if (!NetworkManager.getInstance().isServerReachable()) {
            NetworkManager.getInstance().setReconnect(true);
            TradeManager.getInstance().setPendingState(new TradeManager.RequestTracker() {
                @Override
                public void onRequestStarted() {
                    getLoadingDialog().show();
                    TradeManager.getInstance().connect(TradeLoginJz.this, false);
                }

                public void cancel() {
                }
            });
        } else {
            getLoadingDialog().show();
            TradeManager.getInstance().connect(this, false);
        }
        // Assigned last; requestPhoneStatePermission reads it.
        prefs = AppPreferences.getInstance(this);
    }


    @Override
    public void netException(NetRequest aRequest, Exception aException) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(1);
        }
    }

    //监听事件
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.img_close) {//关闭
            finish();
        } else if (i == R.id.img_account_delete) {//删除账户
            accountEdit.setText("");
        } else if (i == R.id.img_pwd_delete) {//删除密码
            pwdEdit.setText("");
        } else if (i == R.id.img_hide) {//明文切换
            // Changing the transformation method is followed by moving the cursor to the end, so
            // it stays after the last character. The eye icon changes to match.
            if (pwdHidden) {
                pwdHidden = false;
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//明文
                if (!TextUtils.isEmpty(pwdEdit.getText().toString())) {
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());
                }
                hideImage.setImageResource(R.drawable.login_account_eye);
            } else {
                pwdHidden = true;
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());//暗文
                if (!TextUtils.isEmpty(pwdEdit.getText().toString())) {
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());
                }
                hideImage.setImageResource(R.drawable.login_account_hide);
            }
        } else if (i == R.id.tv_forgetPwd) {//忘记密码
            Bundle bundle = new Bundle();
            // Mode 0 sends type 5 and mode 1 type 8; any other mode sends the bundle without a
            // type.
            if (entrustMode == 0) {
                bundle.putInt("type", 5);
            } else if (entrustMode == 1) {
                bundle.putInt("type", 8);
            }
            bundle.putString("data", TextUtils.isEmpty(cachedAccount) ? accountEdit.getText().toString() : cachedAccount);
            RedirectUtil.resolveIntent(new RedirectServiceData(this, null, bundle, 0, 5027));
        } else if (i == R.id.linear_change) {//切换登陆
            // Opens the mobile login screen without finishing this one.
            startActivity(MobileLoginJz.class);
        } else if (i == R.id.online_time_text_layout) {//点击在线时间
            showOnlineTimePopup(onlineTime);
        } else if (i == R.id.btn_login) {
           requestPhoneStatePermission();
        }
    }

    //未授予权限回调
    @Override
    public void onDenied(List deniedPermissions) {
        super.onDenied(deniedPermissions);
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setContentText(String.format("为了更好的%s使用体验，请在设置-应用--%s中允许读取手机信息权限",
                getResources().getString(R.string.app_name), getResources().getString(R.string.app_name)));
        confirmDialog.setConfirmButton("去设置", new ConfirmDialog.ConfirmListener() {
            public void onListener() {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // API 9 and above open the app details settings action. The else-if covers 8 and
                // below, so one branch always sets the intent.
                if (Build.VERSION.SDK_INT >= 9) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= 8) {
                    intent.setAction("android.intent.action.VIEW");
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }

                startActivity(intent);
            }
        });
        confirmDialog.setCancelButton("取消", null);
        confirmDialog.showIn(this);
    }

    @Override
    public void onGranted(boolean allGranted, int grantResult) {
        super.onGranted(allGranted, grantResult);
        requestPhoneStatePermission();
    }

    /**
     * Saves onlineTime when it differs from the stored value, then shows it as days from 1440
     * minutes up and as minutes below that; for example 90 shows "90分钟" and 4320 shows "3天". Zero
     * is replaced by the maximum through resetOnlineTime.
     */
    protected void refreshOnlineTimeText() {
        //登录时长
        if (onlineTime != UserSession.onlineMinutes) {
            saveOnlineTime();
        }
        if (onlineTime != 0) {
            if (onlineTime >= 1 * 24 * 60) {
                onlineTimeText.setText(String.valueOf(onlineTime / 24 / 60) + "天");
            } else {
                onlineTimeText.setText(String.valueOf(onlineTime) + "分钟");
            }
            onlineTimeLayout.setVisibility(View.VISIBLE);
        } else {
            resetOnlineTime();
        }
    }

    /**
     * The parameter shadows the field and is used only when the popup is first built. In minute
     * mode the progress is minutes minus 5, with a range of 5 to maxMinutes. In day mode it is
     * days minus minDays, with a range of 1 to 365. A new layout is inflated on each call, but
     * only the first build uses it.
     */
    private void showOnlineTimePopup(int onlineTime) {
        View parent = this.getLayoutInflater().inflate(R.layout.online_time_set_layout, null);
        // When the popup is built, a stored value of 1440 minutes or more opens in day mode, and
        // anything less opens in minute mode.
        if (timePopup == null) {
            minuteMode = onlineTime < 1 * 24 * 60;//根据时间判断选中天数或者分钟
        }
        if (timePopup == null) {
            // The two -1 sizes are MATCH_PARENT, so the popup and its translucent background cover
            // the whole screen.
            timePopup = new PopupWindow(parent, -1, -1, true);
            todayLayout = (LinearLayout) parent.findViewById(R.id.ll_today);
            todayText = (TextView) parent.findViewById(R.id.tv_today);
            todayImage = (ImageView) parent.findViewById(R.id.img_today);
            daysLayout = (LinearLayout) parent.findViewById(R.id.ll_days);
            daysText = (TextView) parent.findViewById(R.id.tv_days);
            daysImage = (ImageView) parent.findViewById(R.id.img_days);
            unitText = (TextView) parent.findViewById(R.id.tv_dw);//分钟或者天
            minText = (TextView) parent.findViewById(R.id.mintext);
            maxText = (TextView) parent.findViewById(R.id.maxtext);
            onlineSeekBar = (SeekBar) parent.findViewById(R.id.online_set_Seekbar);
            timeText = (TextView) parent.findViewById(R.id.timetext);
            onlineConfirmButton = (Button) parent.findViewById(R.id.online_confirm_bt);
            onlineConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (minuteMode) {
                        // timeText is kept current by onProgressChanged. In day mode the number is
                        // turned back into minutes, so 3 days becomes 4320.
                        TradeLoginJz.this.onlineTime = Integer.parseInt(timeText.getText().toString());
                    } else {
                        TradeLoginJz.this.onlineTime = Integer.parseInt(timeText.getText().toString()) * 24 * 60;
                    }
                    refreshOnlineTimeText();
                    timePopup.dismiss();
                }
            });
            timePopup.setFocusable(true);
            timePopup.setTouchable(true);
            timePopup.setOutsideTouchable(true);
            timePopup.setBackgroundDrawable(new ColorDrawable(0xb2000000));
            onlineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Adds the offset for the current mode; for example progress 115 shows 120
                    // minutes, and progress 2 in day mode shows 3 days.
                    int time = progress + (minuteMode ? 5 : minDays);
                    timeText.setText(String.valueOf(time));
                }
            });
            todayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!minuteMode) {
                        minuteMode = true;
                        // Saves the day position before switching, then restores the last minute
                        // position so each mode keeps its own slider setting.
                        dayProgress = onlineSeekBar.getProgress();
                        unitText.setText("分钟");
                        minText.setText("5");
                        maxText.setText(maxMinutes + "");
                        todayText.setTextColor(0xff000000);
                        todayImage.setImageResource(R.drawable.keeplogining_selected);
                        daysText.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
                        daysImage.setImageResource(R.drawable.keeplogining_unselected);
                        onlineSeekBar.setMax(maxMinutes - 5);
                        onlineSeekBar.setProgress(minuteProgress);
                    }
                }
            });
            daysLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (minuteMode) {
                        minuteMode = false;
                        // Saves the minute position and restores the day position, mirroring the
                        // switch to minute mode.
                        minuteProgress = onlineSeekBar.getProgress();
                        unitText.setText("天");
                        minText.setText(minDays + "");
                        maxText.setText(maxDays + "");
                        daysText.setTextColor(0xff000000);
                        daysImage.setImageResource(R.drawable.keeplogining_selected);
                        todayText.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
                        todayImage.setImageResource(R.drawable.keeplogining_unselected);
                        onlineSeekBar.setMax(maxDays - minDays);
                        onlineSeekBar.setProgress(dayProgress);
                    }
                }
            });
            if (minuteMode) {
                unitText.setText("分钟");
                minText.setText("5");
                maxText.setText(maxMinutes + "");
                todayText.setTextColor(0xff000000);
                todayImage.setImageResource(R.drawable.keeplogining_selected);
                daysText.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
                daysImage.setImageResource(R.drawable.keeplogining_unselected);
                onlineSeekBar.setMax(maxMinutes - 5);
                // Example: a stored 120 minutes opens in minute mode at progress 115, which the
                // listener shows as 120.
                onlineSeekBar.setProgress(onlineTime - 5);
            } else {
                unitText.setText("天");
                minText.setText(minDays + "");
                maxText.setText(maxDays + "");
                daysText.setTextColor(0xff000000);
                daysImage.setImageResource(R.drawable.keeplogining_selected);
                todayText.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
                todayImage.setImageResource(R.drawable.keeplogining_unselected);
                onlineSeekBar.setMax(maxDays - minDays);
                // Example: a stored 4320 minutes opens in day mode at progress 3 - 1 = 2, shown as
                // 3.
                onlineSeekBar.setProgress(onlineTime / 24 / 60 - minDays);
            }
        }
        // Each call shows the same popup in the screen center, anchored on the root layout.
        timePopup.showAtLocation(rootLayout2, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (AppConfig.isNewTradeFlag()
                    && CryptoPacket.getUserId() == null) {
                TradeManager.getInstance().connect(TradeLoginJz.this, false);
            } else if (AppConfig.isFlagOverride()
                    && KeyStore.getKey() == null) {
                TradeManager.getInstance().connect(TradeLoginJz.this, false);
            }
        }
    }

    /**
     * 用*替换指定位置文本
     */
    public String maskAccount(String account) {
        if (!TextUtils.isEmpty(account)) {
            if (account.length() > 4) {
                char[] chars = account.toCharArray();
                for (int i = (chars.length - 4) / 2; i < (chars.length + 4) / 2; i++) {
                    chars[i] = '*';
                }
                account = String.valueOf(chars);
            }
        }
        return account;
    }

    @Override
    public void onSuccess() {
        getLoadingDialog().dismiss();
        sendQueryRequest();
    }

    @Override
    public void onRequestStarted() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onLoginSuccess() {
        getLoadingDialog().dismiss();
        DzhApplication.getInstance().notifyRouterStatus(6001);
        if (!"-1".equals(TradeManager.getInstance().getTargetUrl())) {
            Bundle bundle = new Bundle();
            if (TradeUtils.tradeType == 0) {
                bundle.putInt("type", 3);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("cust_id", TradeUtils.account);
                    jsonObject.put("fund_id", TradeUtils.capitalAccount);
                    JSONArray jsonArray = new JSONArray().put(TradeUtils.capitalAccount);
                    jsonObject.put("funds", jsonArray);
                } catch (Exception e) {
                }
                bundle.putString("data", jsonObject.toString());
            } else if (TradeUtils.tradeType == 1) {
                bundle.putInt("type", 6);
                JSONObject jsonObject = new JSONObject();
                JSONObject jd = new JSONObject();
                try {
                    jd.put("credit_id", TradeUtils.capitalAccount);
                    jsonObject.put("data", jd);
                } catch (Exception e) {
                }
                bundle.putString("data", jsonObject.toString());
            }
            RedirectUtil.resolveIntent(new RedirectServiceData(this, null, bundle, 0, 5027));
        }
        // 登陆成功后进入的交易页面
        if(shSzType == 0 && !"jz_special_no_deal".equals(gotoFlag)){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("TAB_ID", MainTabs.TRADE);
            bundle.putString("gotoFlag", gotoFlag);
            bundle.putString("DynaMenu", dynaMenu);
            intent.putExtras(bundle);
            startActivity(RedirectUtil.resolveIntent(new RedirectServiceData(this, intent, 2)));
        }
        if (isGotoFuncLogin) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("direct_jump", true);
            bundle.putString("RedirectParam", redirectParam);
            RedirectUtil.resolveIntent(new RedirectServiceData(this, null, bundle, 0, 5028));
        }
        // Runs after the redirects above have read gotoFlag and dynaMenu, because it clears them.
        resetSession();
        pwdEdit.setText("");
        finish();
    }

    /**
     * 不设置软键盘可用
     */
    private void disableSoftInput(EditText edit) {
        String methodName = null;
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            edit.setInputType(InputType.TYPE_NULL);
        } else {
            Window window = getWindow();
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(edit, false);
            } catch (Exception ignored) {
                Functions.logException(ignored);
            }
        }
    }

    @Override
    public void onNetworkFailure() {
        getLoadingDialog().dismiss();
        promptNetError(1);
    }

    @Override
    public void onAccountChangeEvent(TradeManager.AccountChangeEvent event) {
        getLoadingDialog().dismiss();
        pwdEdit.setText("");
    }


}
