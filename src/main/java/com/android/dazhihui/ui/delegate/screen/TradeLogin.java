package com.android.dazhihui.ui.delegate.screen;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.CipherUtil;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.Md5;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.base.protocol.async.AsyncCallback;
import com.android.dazhihui.trade.base.protocol.async.AsyncTask2;
import com.android.dazhihui.trade.base.protocol.async.RequestCanceller;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionRepository;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionTableSM;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.Regions;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.screen.stock.SelectHostScreen;
import com.android.dazhihui.ui.screen.stock.funcmenu.FunctionMenu;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SoftKeyboard;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.CodeGenerator;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeLogin extends DelegateBaseActivity implements TradeManager.LoginListener,
        TradeDataManager.ServerCallback, TradeManager.LoginStateListener, DzhHeader.TitleCreator,
        DzhHeader.OnChildClickListener, DzhHeader.CheckedChangeListener, PermissionRequester.PermissionCallback {
    public static int normalTradeType;

    public static int creditTradeType;

    public static int optionTradeType;

    public static int defaultEntrustMode = 1;

    public static int defaultShSzType = 1;

    public static int currentTradeType;

    public static boolean hasRegionSelected;

    public static boolean keepLoginFlag;

    public static String savedAccount;

    public static boolean fromPushNotify;

    public static boolean autoLogin;

    public static boolean loginSuccess;
    /** 这次登录是清空账号后重新输入的（交易首页据此提示当前登录的账号） */
    public static boolean clearAccountFlag;
    /** 手机号验证后是否还有待完成的交易登录 */
    public static boolean loginPending;
    /** 登录后是否还要选择交易账号 */
    public static boolean pendingAccountSelect;
    /** 登录方式（1 为普通账号登录） */
    public static int loginMode;

    private boolean inMinuteMode;

    private TextView minText;

    private TextView maxText;

    protected ArrayList<String> normalAccounts;

    protected ArrayList<String> creditAccounts;

    protected ArrayList<String> optionAccounts;

    private String[] normalCodes;

    private String[] normalNames;

    private String[] creditCodes;

    private String[] creditNames;

    private String[] optionCodes;

    private String[] optionNames;

    private String[] currentCodes;

    private String[] currentNames;

    private TextView daysText;

    private ImageView daysImage;

    private LinearLayout todayLayout;

    private LinearLayout daysLayout;

    private TextView todayText;

    private ImageView todayImage;

    private TextView unitText;

    private DzhHeader header;

    private SeekBar onlineSeekBar;

    private TextView timeText;

    private Button onlineConfirmButton;

    private PopupWindow onlineTimePopup;

    private LinearLayout protectAccountButton;

    private ImageView protectAccountCircle;

    private ImageView onlineTimeCircle;

    private TextView onlineTimeText;

    private View onlineTimeLayout;

    private ScrollView loginScroll;

    private EditText passwordEdit;

    protected DropDownEditTextView accountEdit;

    private Button loginButton;

    private Toast tipToast;

    private EditText verifyCodeEdit;

    private TextView verifyCodeText;

    private RelativeLayout verifyCodeLayout;

    private RelativeLayout verifyTypeLayout;

    protected EditText departEdit;

    private View departView;

    protected DropDownEditTextView accountTypeEdit;

    protected DropDownEditTextView verifyTypeEdit;

    private LinearLayout mainMenuLayout;

    private AppPreferences preferences;

    private SoftKeyboard keyboardHelper;

    private RegionRepository regionRequester;

    private Regions regions;

    private TextView changePasswordText;

    PopupWindow errorPopup;

    private boolean protectAccount = false;

    private String verifyCode;

    private String gotoFlag;

    private String dynaMenu;

    private byte[] randomBytes;

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    doLogin();
                    break;
                case 1:
                    String input = (String) msg.obj;
                    ArrayList<TradeAccount> matchedAccounts = TradeManager.getInstance().getAccounts();
                    if (matchedAccounts == null) {
                        if (TradeConstants.isVerifyEnabled()) {
                            verifyTypeLayout.setVisibility(View.VISIBLE);
                            verifyCodeLayout.setVisibility(View.VISIBLE);
                            verifyTypeEdit.setVisibility(View.VISIBLE);
                            verifyCodeEdit.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    for (int i = 0; i < matchedAccounts.size(); i++) {
                        if (matchedAccounts.get(i).getAccount().equals(input)
                                && matchedAccounts.get(i).getAccountType() == accountType) {
                            passwordEdit.setText(matchedAccounts.get(i).getPassword());
                            verifyTypeLayout.setVisibility(View.GONE);
                            verifyCodeLayout.setVisibility(View.GONE);
                            verifyTypeEdit.setVisibility(View.GONE);
                            verifyCodeEdit.setVisibility(View.GONE);
                            return;
                        }
                    }
                    if (TradeConstants.isVerifyEnabled()) {
                        verifyTypeLayout.setVisibility(View.VISIBLE);
                        verifyCodeLayout.setVisibility(View.VISIBLE);
                        verifyTypeEdit.setVisibility(View.VISIBLE);
                        verifyCodeEdit.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    protected boolean clearAccount = false;

    public boolean fromLogin = false;

    public boolean fromLoginInfo = false;

    protected int accountType;

    protected String departCode;

    protected String departName;

    protected String depart;

    protected String departHz;

    protected String account;

    private List<String> loginTypes = new ArrayList<>();

    int wrongPasswordCount;

    protected int entrustMode = -1;

    protected int shSzType = 0;

    private String sessionKey = "";

    private TradeRequest handshakeRequest = null;

    private TradeRequest serverInfoRequest = null;

    private TradeRequest departListRequest = null;

    protected boolean hasPendingAccount;

    boolean isSpecialBroker = false;

    protected int onlineMinutes = 0;

    private final int maxMinutes = AppConfig.getMaxOnlineTime();

    private int maxDays = 365;

    private int minDays = 1;

    private int savedMinuteProgress = 175;

    private int savedDayProgress = 2;

    private TextView remindTip;

    private void showErrorPopup() {
        if (errorPopup == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(TradeLogin.this);
            final RelativeLayout im_ll_type_ll = (RelativeLayout) layoutInflater
                    .inflate(R.layout.login_error_pipwin_layout, null);
            TextView changeServer = (TextView) im_ll_type_ll.findViewById(R.id.tv_change_server);
            TextView none = (TextView) im_ll_type_ll.findViewById(R.id.tv_none);
            changeServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TradeLogin.this, SelectHostScreen.class);
                    startActivity(intent);
                    errorPopup.dismiss();
                }
            });
            none.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorPopup.dismiss();
                }
            });
            errorPopup = new PopupWindow();
            errorPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            errorPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            errorPopup.setFocusable(true);
            errorPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            errorPopup.setContentView(im_ll_type_ll);
        }
        errorPopup.showAtLocation(mainMenuLayout, Gravity.BOTTOM, 0, 0);
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.dzhHeader);
        header.setup(this, this);
        ((RelativeLayout) findViewById(R.id.rl_root)).getRootView()
                .setBackgroundColor(getResources().getColor(R.color.white));
        header.setOnCheckedChangeListener(this);
        remindTip = (TextView) findViewById(R.id.tv_xc_remind_tip);
        entrustMode = getIntent().getExtras().getInt("type", entrustMode);
        shSzType = getIntent().getExtras().getInt("sh_sz_type", 0);
        getIntent().getExtras().getString("tag", "");
        mainMenuLayout = (LinearLayout) findViewById(R.id.mainmenu_layout);
        loginScroll = (ScrollView) findViewById(R.id.sv_login);
        departEdit = (EditText) findViewById(R.id.et_depart);
        accountTypeEdit = (DropDownEditTextView) findViewById(R.id.et_account_type);
        accountEdit = (DropDownEditTextView) findViewById(R.id.et_account);
        passwordEdit = (EditText) findViewById(R.id.et_passwords);
        verifyTypeLayout = (RelativeLayout) findViewById(R.id.rl_yzfs); // 验证方式布局
        verifyTypeEdit = (DropDownEditTextView) findViewById(R.id.et_yzfs);
        verifyCodeLayout = (RelativeLayout) findViewById(R.id.rl_yzm); // 验证码布局
        verifyCodeEdit = (EditText) findViewById(R.id.et_yzm);
        verifyCodeText = (TextView) findViewById(R.id.tv_yzm);
        findViewById(R.id.online_time_bt);
        onlineTimeLayout = findViewById(R.id.online_time_text_layout);
        onlineTimeText = (TextView) findViewById(R.id.online_time_text);
        onlineTimeCircle = (ImageView) findViewById(R.id.online_time_circle);
        protectAccountCircle = (ImageView) findViewById(R.id.protect_account_circle); // 用于标识资金账号保护
        loginButton = (Button) findViewById(R.id.btn_login);
        departView = findViewById(R.id.rl_depart);
        final View account_type_layout = findViewById(R.id.rl_account_type);
        TextView accountTV = (TextView) findViewById(R.id.tv_account);
        TextView passwordTV = (TextView) findViewById(R.id.tv_passwords);

        if (AppConfig.getFlag() == 8624 || AppConfig.getFlag() == 8627 || AppConfig.getFlag() == 8706
                || AppConfig.getFlag() == 8639) {
            departView.setVisibility(View.GONE);
        }

        if (AppConfig.getFlag() == 8617) {
            changePasswordText = (TextView) findViewById(R.id.tv_txpass_change);
            changePasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            changePasswordText.getPaint().setAntiAlias(true);
            changePasswordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putString("nexturl", AppConfig.changePwdUrl);
                    bundle.putString("names", changePasswordText.getText().toString());
                    intent.putExtras(bundle);
                    intent.setClass(TradeLogin.this, BrowserActivity.class);
                    TradeLogin.this.startActivity(intent);
                }
            });
        }

        if (AppConfig.getFlag() == 8628) {
            findViewById(R.id.btnFindAccount).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 找回账号
                    final RedirectServiceData redirectData = new RedirectServiceData(TradeLogin.this, null, 5011);
                    Intent link = RedirectUtil.resolveIntent(redirectData);
                    if (link != null) {
                        startActivity(link);
                    }
                }
            });

            findViewById(R.id.btnFindPsw).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 找回密码
                    final RedirectServiceData redirectData = new RedirectServiceData(TradeLogin.this, null, 5004);
                    Intent intent = RedirectUtil.resolveIntent(redirectData);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });

            findViewById(R.id.ll_error).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showErrorPopup();
                }
            });
        }

        if (AppConfig.getFlag() == 8660) {
            findViewById(R.id.ll_error).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_error).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showErrorPopup();
                }
            });
            findViewById(R.id.rl_help).setVisibility(View.VISIBLE);
            findViewById(R.id.btnFindAccount).setVisibility(View.GONE);
            findViewById(R.id.btnFindPsw).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = 0;
                    if (v.getId() == R.id.btnFindAccount) {
                        type = 5011;
                    } else if (v.getId() == R.id.btnFindPsw) {
                        type = 5004;
                    }
                    final RedirectServiceData redirectData = new RedirectServiceData(TradeLogin.this, null, null, 0, type);
                    RedirectUtil.resolveIntent(redirectData);
                }
            });
        }

        if (AppConfig.getFlag() == 8682 || AppConfig.getFlag() == 8704) {
            this.departView.setVisibility(View.GONE);
            account_type_layout.setVisibility(View.GONE);
            accountTV.setText("资金账号");
            passwordTV.setText("交易密码");
        }
        if (AppConfig.getFlag() == 8634) { // 忘记账号密码
            findViewById(R.id.rl_help).setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int type = 0;
                    if (v.getId() == R.id.btnFindAccount) {
                        type = 22003;
                    } else if (v.getId() == R.id.btnFindPsw) {
                        type = 22004;
                    }
                    FunctionMenu.getInstance().fetchFunctionItem(String.valueOf(type), TradeLogin.this)
                            .setCallback(new AsyncCallback<FunctionItemInfo>() {
                        @Override
                        public void handleResponse(NetRequest request, NetResponse response) {

                        }

                        @Override
                        public void handleTimeout(NetRequest request) {
                            showShortToast("网络超时，请稍候再试！");
                        }

                        @Override
                        public void netException(NetRequest request, Exception e) {
                            showShortToast("网络异常，请稍候再试！");
                        }

                        @Override
                        public void onResult(FunctionItemInfo result) {
                            if (result != null) {
                                int sub = 0;
                                if (v.getId() == R.id.btnFindAccount) {
                                    sub = 5011;
                                } else if (v.getId() == R.id.btnFindPsw) {
                                    sub = 5004;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("url", result.getLinkurl());
                                final RedirectServiceData redirectData = new RedirectServiceData(TradeLogin.this, null, bundle, 0, sub);
                                RedirectUtil.resolveIntent(redirectData);
                            }
                        }
                    });

                }
            };
            findViewById(R.id.btnFindAccount).setOnClickListener(onClickListener);
            findViewById(R.id.btnFindPsw).setOnClickListener(onClickListener);
        }
        protectAccountButton = (LinearLayout) findViewById(R.id.protect_account_bt);
        protectAccountButton.setVisibility(View.VISIBLE);

        if (TradeConstants.isVerifyEnabled()) {

            verifyTypeLayout.setVisibility(View.VISIBLE);
            verifyCodeLayout.setVisibility(View.VISIBLE);
            verifyTypeEdit.setVisibility(View.VISIBLE);
            verifyCodeEdit.setVisibility(View.VISIBLE);
            verifyCodeText.setVisibility(View.VISIBLE);
            verifyTypeEdit.setDestET(verifyCodeEdit);
        } else {
            verifyTypeLayout.setVisibility(View.GONE);
            verifyCodeLayout.setVisibility(View.GONE);
            verifyTypeEdit.setVisibility(View.GONE);
            verifyCodeEdit.setVisibility(View.GONE);
            verifyCodeText.setVisibility(View.GONE);
        }
        if (AppConfig.getFlag() == 8627) {
            remindTip.setVisibility(View.VISIBLE);
        }
    }

    private void initLoginTypes() {
        loginTypes.add("普通交易");
        if (AppConfig.isSupportMargin()) {
            loginTypes.add("融资融券");
        }
        if (AppConfig.isSupportStockOption()) {
            loginTypes.add("个股期权");
        }
        header.createWithTabs(this, this, loginTypes);
    }

    private void loadLoginInfoCache() {
        if (TextUtils.isEmpty(UserSession.loginInfo)) {
            applyLoginInfo(null);
        } else {
            applyLoginInfo(TradePacket.parse(UserSession.loginInfo));
        }
    }

    private void initSpecialBroker() {
        if (AppConfig.getFlag() == 8671 || AppConfig.getFlag() == 8624 || AppConfig.getFlag() == 8627
                || AppConfig.getFlag() == 8706) {
            isSpecialBroker = true;
        }
    }

    private void initInputListeners() {
        disableSoftInput(verifyCodeEdit);

        keyboardHelper = new SoftKeyboard(TradeLogin.this, this, verifyCodeEdit, loginScroll);
        keyboardHelper.hide();
        verifyCodeEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (AppConfig.getFlag() == 8654) {
                    keyboardHelper.setShuffleEnabled(true);
                }
                keyboardHelper.show();
                keyboardHelper.attachTo(verifyCodeEdit);
                verifyCodeEdit.requestFocus();
                keyboardHelper.setCursorFromX(event.getX());

                return true;
            }
        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (AppConfig.getFlag() == 8654) {
                        keyboardHelper.setShuffleEnabled(true);
                    }
                    keyboardHelper.attachTo(verifyCodeEdit);
                    keyboardHelper.show();
                    keyboardHelper.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {

                        @Override
                        public void onDismiss() {
                            keyboardHelper.hide();
                            uiHandler.sendEmptyMessage(0);
                        }
                    });
                } else {
                    keyboardHelper.hide();
                }
            }
        });
        disableSoftInput(passwordEdit);
        passwordEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (AppConfig.getFlag() == 8654) {
                    keyboardHelper.setShuffleEnabled(true);
                }
                keyboardHelper.show();
                keyboardHelper.attachTo(passwordEdit);
                passwordEdit.requestFocus();
                keyboardHelper.setCursorFromX(event.getX());

                return true;
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (AppConfig.getFlag() == 8654) {
                        keyboardHelper.setShuffleEnabled(true);
                    }
                    keyboardHelper.attachTo(passwordEdit);
                    keyboardHelper.show();
                    keyboardHelper.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {

                        @Override
                        public void onDismiss() {

                            if (verifyTypeEdit.getVisibility() == View.VISIBLE) {
                                if (AppConfig.getFlag() == 8678) {
                                    ArrayList<TradeAccount> matchedAccounts = TradeManager.getInstance().getAccounts();
                                    if (matchedAccounts != null) {
                                        for (int i = 0; i < matchedAccounts.size(); i++) {
                                            if (matchedAccounts.get(i).getAccount()
                                                    .equals(accountEdit.getEditText().getText().toString())
                                                    && matchedAccounts.get(i).getAccountType() == accountType) {
                                                keyboardHelper.hide();
                                                uiHandler.sendEmptyMessage(0);
                                                return;
                                            }
                                        }
                                    }
                                }
                                keyboardHelper.attachTo(verifyCodeEdit);
                                verifyCodeEdit.requestFocus();
                            } else {
                                doLogin();
                            }
                        }
                    });
                } else {
                    keyboardHelper.hide();
                }
            }
        });

        disableSoftInput(accountEdit.getEditText());
        accountEdit.setMyOnTouchListener(new DropDownEditTextView.MyOnTouchListener() {

            @Override
            public void onTouch(View v, MotionEvent event) {
                if (AppConfig.getFlag() == 8654) {
                    keyboardHelper.setShuffleEnabled(false);
                }
                keyboardHelper.show();
                keyboardHelper.attachTo(accountEdit.getEditText());
                accountEdit.getEditText().requestFocus();
                keyboardHelper.setCursorFromX(event.getX());

            }
        });
        accountEdit.setMyOnFocusChangeListener(new DropDownEditTextView.MyOnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (AppConfig.getFlag() == 8654) {
                        keyboardHelper.setShuffleEnabled(false);
                    }
                    keyboardHelper.attachTo(accountEdit.getEditText());
                    keyboardHelper.show();
                    keyboardHelper.setDismissListener(new SoftKeyboard.CustomKeyboardListener() {

                        @Override
                        public void onDismiss() {

                            keyboardHelper.attachTo(passwordEdit);
                            passwordEdit.requestFocus();
                        }
                    });
                } else {
                    keyboardHelper.hide();
                }
            }
        });

        accountEdit.setAddTextChangedListener(new DropDownEditTextView.AddTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                uiHandler.removeMessages(1);
                Message msg = uiHandler.obtainMessage(1, s.toString());
                uiHandler.sendMessageDelayed(msg, 800);
                clearInputs();
            }

        });

    }

    private void restoreProtectAccount() {
        protectAccount = preferences.getBoolean("IS_PROTECT_ACCOUNT", false);
        accountEdit.setHiddenPartContentFlag(protectAccount);
        if (protectAccount) {
            protectAccountCircle.setImageResource(R.drawable.trade_online_selected);
        } else {
            protectAccountCircle.setImageResource(R.drawable.trade_online_not_selected);
        }
    }

    private void doLogin() {
        Context context = DzhApplication.getInstance().getApplicationContext();
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        if (!PermissionRequester.hasPermissions(context, permissions)) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(AppConfig.getFlag() == 8618 ? "开启权限" : "提示");
            String content;
            if (AppConfig.getFlag() == 8638) {
                content = "系统检测到您的电话权限未打开，云帆券商使用电话权限来确定本机的设备ID，以保证账户登录的安全性。云帆券商不会拨打其他号码或终止通话，请先允许云帆券商使用电话权限";
            } else if (AppConfig.getFlag() == 8618) {
                content = "根据证监会要求，远山券商（示例版）需要获取设备信息权限（包括读取手机设备MAC、IMEI号信息、检测网络状态等权限）以保障账号登陆和证券交易服务的安全性。";
            } else if (AppConfig.getFlag() == 8661) {
                content = "根据《证券公司交易终端信息管理技术规范》的要求，我们需要收集你的设备信息用来交易留痕以满足监管要求（设备信息包括：IMEI、注册手机号码、实际使用手机号码、公网IP、公网IP端口号、MAC地址、内网IP、操作系统版本、IMSI、ICCID、交易终端软件名称及版本），因此需要你授权同意”读取设备信息“权限。拒绝授权将无法正常使用交易业务，但不影响你正常使用其他基础功能。";
            } else {
                content = "根据《证券公司交易终端信息管理技术规范》的要求，我们需要收集你的设备信息用来交易留痕以满足监管要求，因此需要你授权同意”读取手机信息“权限。拒绝授权将无法正常使用交易业务，但不影响你正常使用其他基础功能。";
            }
            dialog.setContentText(content);
            dialog.setConfirmButton("确定", () -> {
                String permission = Manifest.permission.READ_PHONE_STATE;
                permissionUtil = new PermissionRequester(this, new String[]{permission}, this);
                permissionUtil.requestPermissions();
            });
            dialog.setCancelable(false);
            dialog.showIn(this);
            preferences.setBoolean("PHONE_STATE_TIP_DIALOG_SHOWED", true);
            return;
        }
        if (departEdit.getVisibility() == View.VISIBLE && departView.getVisibility() == View.VISIBLE
                && departEdit.getText().toString().equals("")) {
            showTipToast(4);
        } else {

            if (AppConfig.getFlag() == 8677
                    && (passwordEdit.getText().toString().length() > 18 || passwordEdit.getText().toString().length() < 6)) {
                showShortToast("交易密码必须在6-18位之间");
                wrongPasswordCount++;
                checkWrongPasswordCount();
                return;
            }

            // 先判断资金账号是否输入
            if (TextUtils.isEmpty(accountEdit.getmRealContent()) || passwordEdit.getText().toString().length() == 0) {
                showTipToast(0);
            } else if (8704 == AppConfig.getFlag() && (passwordEdit.getText().length() > 8
                    || passwordEdit.getText().length() < 6)) {
                showShortToast("交易密码必须是6-8位");
                return;
            } else if (8627 == AppConfig.getFlag() && accountEdit.getmRealContent().length() < 8) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setContentText("请输入完整正确的资金账号登录交易");
                dialog.setConfirmButton("知道了", null);
                dialog.showIn(this);
                return;
            } else {
                if (verifyTypeEdit.getVisibility() == View.VISIBLE
                        && verifyTypeEdit.getCurrentItem().equals("验证码")) {
                    if (!verifyCode.equals(verifyCodeEdit.getText().toString())) {
                        new CodeGenerator();
                        verifyCode = CodeGenerator.generate();
                        verifyCodeText.setText(verifyCode);
                        showMessage("验证码输入错误。");
                        verifyCodeEdit.setText("");

                        return;
                    }
                } else if (verifyTypeEdit.getVisibility() == View.VISIBLE) {
                    if (verifyCodeEdit.getText().toString().equals("")) {
                        showTipToast(5);
                        return;
                    }
                }

                if (AppConfig.getFlag() == 8663) {
                    if (!AppPreferences.getInstance(this).getBoolean("HAS_READ", false)) {
                        showAgreement(true);
                        return;
                    }
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (AppConfig.isPrebookEnabled()) { // 判断账号一致
                    if (!hasRegionSelected || TextUtils.isEmpty(savedAccount)) {
                        hasRegionSelected = false;
                        showTipToast(6);
                        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                        submitLogin();
                    } else {
                        if (!savedAccount.equals(accountEdit.getmRealContent())) {
                            ConfirmDialog dialog = new ConfirmDialog();
                            dialog.setTitle("信息提示");
                            dialog.setContentText("当前登录账号与预埋单账号不符，是否登陆?");
                            dialog.setConfirmButton("登陆", new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    keepLoginFlag = false;
                                    showTipToast(6);
                                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                                    submitLogin();
                                }
                            });
                            dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onListener() {
                                }
                            });
                            dialog.showIn(this);
                        } else {
                            keepLoginFlag = true;
                            showTipToast(6);
                            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                            submitLogin();
                        }
                    }
                } else {
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                    if (AppConfig.isSmMode() || AppConfig.isTokenMode()) {
                        submitLogin();
                    } else {
                        sendHandshake(true);
                    }
                }
            }
        }
    }

    private boolean shouldRetryNetwork() {
        return AppConfig.getFlag() == 8662 && !Functions.isAppOnForeground(this)
                && AppSession.getInstance().isNoticeEnabled();
    }

    private void loadRegions() {
        if (AppConfig.isSmMode()) {
            getLoadingDialog().dismiss();
            if (regionRequester == null) {
                regionRequester = new RegionRepository();
            }
            final AsyncTask2 task = regionRequester.loadRegions(this);
            task.setCallback(new AsyncCallback<Regions>() {

                @Override
                public void handleResponse(NetRequest request, NetResponse response) {
                }

                @Override
                public void handleTimeout(NetRequest request) {
                    if (TradeLogin.this == AppContext.getInstance().getCurrentActivity()) {
                        showTipToast(1);
                    }
                    RequestCanceller.cancel(task);
                }

                @Override
                public void netException(NetRequest request, Exception e) {
                    if (TradeLogin.this == AppContext.getInstance().getCurrentActivity()) {
                        showTipToast(1);
                    }
                    RequestCanceller.cancel(task);
                }

                @Override
                public void onResult(Regions result) {
                    if (result == null) {
                        showShortToast("读取营业部列表失败！");
                        RequestCanceller.cancel(task);
                        return;
                    }
                    regions = result;
                    if (regions.getItemCount() <= 1) {
                        if (TradeDataManager.getInstance().getDefaultDepart() == null) {
                            TradeDataManager.getInstance().setDefaultDepart("");
                        }
                        departCode = TradeDataManager.getInstance().getDefaultDepart();
                        departEdit.setText("证券交易中心");
                        departEdit.setClickable(false);
                        departEdit.setOnClickListener(null);
                    } else {
                        if (TradeDataManager.getInstance().getDepartLock() == null) {
                            TradeDataManager.getInstance().setDepartLock("");
                        }
                        if (departEdit.getText().toString().equals("")) {
                            departEdit.setText(null);
                            departEdit.setHint("点击选择营业部");
                            departEdit.setClickable(true);
                        }
                    }
                    requestDepartList();
                    RequestCanceller.cancel(task);
                }
            });
        }
    }

    private void clearLoginState() {
        gotoFlag = null;
        dynaMenu = "";
    }

    private void initClickListeners() {
        departEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (header.getCurrentPostion() == -1) {
                    return;
                }
                bundle.putInt("entrust_mode", loginTypeIndex(loginTypes.get(header.getCurrentPostion())));
                if (gotoFlag != null) {
                    bundle.putString("gotoFlag", gotoFlag);
                }

                bundle.putParcelable("Regions", regions);
                intent.setClass(TradeLogin.this, RegionTableSM.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        onlineTimeCircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onlineMinutes == 0) {
                    onlineMinutes = AppConfig.getMaxOnlineTime();
                    saveOnlineTimeSetting();
                    onlineTimePopup = null;
                    onlineTimeCircle.setImageResource(R.drawable.trade_online_selected);
                    if (onlineMinutes >= 1440) {
                        onlineTimeText.setText(String.valueOf(onlineMinutes / 24 / 60) + "天");
                    } else {
                        onlineTimeText.setText(String.valueOf(onlineMinutes) + "分钟");
                    }
                    onlineTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    onlineMinutes = 0;
                    saveOnlineTimeSetting();
                    onlineTimeCircle.setImageResource(R.drawable.trade_online_not_selected);
                    onlineTimeLayout.setVisibility(View.GONE);
                }
            }
        });

        onlineTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOnlineTimePopup(onlineMinutes);

            }
        });

        protectAccountCircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (protectAccount == false) {
                    // 资金账号保护
                    protectAccount = true;

                    accountEdit.setHiddenPartContentFlag(protectAccount);
                    accountEdit.refreshContent();
                    if (!TextUtils.isEmpty(accountEdit.getmHiddenContent())) {
                        accountEdit.getEditText().setText(accountEdit.getmHiddenContent());
                    }
                    protectAccountCircle.setImageResource(R.drawable.trade_online_selected);
                } else {
                    // 取消资金账号保护
                    protectAccount = false;
                    accountEdit.setHiddenPartContentFlag(protectAccount);
                    accountEdit.refreshContent();
                    if (!TextUtils.isEmpty(accountEdit.getmRealContent())) {
                        accountEdit.getEditText().setText(accountEdit.getmRealContent());
                    }
                    protectAccountCircle.setImageResource(R.drawable.trade_online_not_selected);
                }
                preferences.setBoolean("IS_PROTECT_ACCOUNT", protectAccount);

            }
        });

        accountTypeEdit.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {

            @Override
            public void onItemChange(String item, int position) {
                if (!selectAccount(item)) {
                    accountEdit.clear();
                    clearInputs();
                }
            }
        });

        // 输入账号后延时匹配已保存的账号
        accountEdit.setAddTextChangedListener(new DropDownEditTextView.AddTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                uiHandler.removeMessages(1);
                Message msg = uiHandler.obtainMessage(1, s.toString());
                uiHandler.sendMessageDelayed(msg, 800);
                clearInputs();
            }
        });

        accountEdit.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {

            @Override
            public void onItemChange(String item, int position) {
                int index = -1;
                for (int i = 0; i < UserSession.tradeAccounts.length; i++) {
                    if (UserSession.tradeAccounts[i][2].equals(item)
                            && UserSession.tradeAccounts[i][0].equals("" + accountType)) {
                        index = i;
                    }
                }
                if (index == -1) {
                    return;
                }
                if (departEdit.isClickable()) {
                    departCode = UserSession.tradeAccounts[index][1];
                    departName = UserSession.tradeAccounts[index][4];
                    departEdit.setText(UserSession.tradeAccounts[index][4]);
                }
                if (currentCodes != null) {
                    for (int i = 0; i < currentCodes.length; i++) {
                        if (UserSession.tradeAccounts[index][3].equals(currentCodes[i])) {
                            accountTypeEdit.setDataList(accountTypeEdit.getDataList(), i, false);
                            applyPasswordFilter((String) accountTypeEdit.getDataList().get(i));
                        }
                    }
                }

                if (TradeManager.getInstance().getAccounts() == null) {
                }
            }
        });

        accountEdit.setMyOnItemClickedListener(new DropDownEditTextView.MyOnItemClickedListener() {

            @Override
            public void onItemClicked() {
                keyboardHelper.hide();
            }
        });

        accountEdit.setOnListItemImageClickListener(new DropDownEditTextView.OnListItemImageClickListener() {

            @Override
            public void onImageClick(final String item) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(getString(R.string.warn));
                dialog.setContentText("确定要删除该账号？");
                dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        deleteAccount(item);
                    }
                });
                dialog.setCancelButton(getString(R.string.cancel), null);
                dialog.showIn(TradeLogin.this);
            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    doLogin();
                    return true;
                } else {
                    return false;
                }
            }
        });

        verifyTypeEdit.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {

            @Override
            public void onItemChange(String item, int position) {
                if (item == null) {
                    return;
                }
                if (TradeConstants.getVerifyIds()[position].equals(getString(R.string.YZM_ID))) {
                    verifyCodeText.setVisibility(View.VISIBLE);
                    new CodeGenerator();
                    verifyCode = CodeGenerator.generate();
                    verifyCodeText.setText(String.valueOf(verifyCode));
                } else {
                    verifyCodeText.setVisibility(View.GONE);
                }

                if (TradeConstants.getVerifyIds()[position].equals(getString(R.string.RZKL_ID))) {
                    verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                if (changePasswordText != null) {
                    if (TradeConstants.getVerifyIds()[position].equals(getString(R.string.RZKL_ID))) {
                        changePasswordText.setVisibility(View.VISIBLE);
                    } else {
                        changePasswordText.setVisibility(View.GONE);
                    }
                }

            }
        });

        verifyCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) { // 按下完成后关闭软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    doLogin();
                    return true;
                }
                return false;
            }
        });
        verifyCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerifyCode();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    private void saveOnlineTimeSetting() {
        UserSession db = UserSession.getInstance();
        UserSession.onlineMinutes = onlineMinutes;
        db.save(47);
        db.close();
    }

    protected void clearInputs() {
        passwordEdit.setText("");
        verifyCodeEdit.setText("");
    }

    protected void clearAccountAndLoginLists() {
        normalAccounts = new ArrayList<>();
        creditAccounts = new ArrayList<>();
        optionAccounts = new ArrayList<>();
        if (UserSession.tradeAccounts == null || UserSession.tradeAccounts.length <= 0) {
            return;
        }
        for (int i = 0; i < UserSession.tradeAccounts.length; i++) {
            String type = UserSession.tradeAccounts[i][0];
            if (type.equals("0")) {
                normalAccounts.add(UserSession.tradeAccounts[i][2]);
            } else if (type.equals("1")) {
                creditAccounts.add(UserSession.tradeAccounts[i][2]);
            } else if (type.equals("2")) {
                optionAccounts.add(UserSession.tradeAccounts[i][2]);
            }
        }
    }

    public EditText getPasswordEdit() {
        return passwordEdit;
    }

    protected void initAccountData() {
        UserSession.getInstance().close();
        clearAccountAndLoginLists();
        header.getMRadioGroup().clearCheck();
        accountSelection:
        {
            if (entrustMode != -1 && account == null) {
                if (AppConfig.isSingleTradeType()) {
                    onLoginTypeSelected(0);
                } else {
                    int index = findLoginTypeIndex(entrustMode);
                    header.checkTab(index, -1);
                }
                entrustMode = -1;
            } else {
                String[][] accounts = UserSession.tradeAccounts;
                if (accounts != null && accounts.length > 0) {
                    if (account != null) {
                        for (int i = 0; i < UserSession.tradeAccounts.length; i++) {
                            if (UserSession.tradeAccounts[i][2].equals(account)
                                    && UserSession.tradeAccounts[i][0].equals("" + entrustMode)) {
                                String type = UserSession.tradeAccounts[i][0];
                                hasPendingAccount = true;
                                if (AppConfig.isSingleTradeType()) {
                                    onLoginTypeSelected(0);
                                } else {
                                    int index = findLoginTypeIndex(Functions.parseInt(type));
                                    header.checkTab(index, -1);
                                }
                            }
                        }
                        break accountSelection;
                    }
                    String type = accounts[0][0];
                    if (AppConfig.isSingleTradeType()) {
                        onLoginTypeSelected(0);
                    } else {
                        int index = findLoginTypeIndex(Functions.parseInt(type));
                        header.checkTab(index, -1);
                    }
                } else if (AppConfig.isSingleTradeType()) {
                    onLoginTypeSelected(0);
                } else {
                    header.checkTab(0, -1);
                }
            }
        }
        if (TradeConstants.isVerifyEnabled()) {
            ArrayList<String> verifyNames = new ArrayList<>();
            for (int i = 0; i < TradeConstants.getVerifyNames().length; i++) {
                verifyNames.add(TradeConstants.getVerifyNames()[i]);
            }
            verifyTypeEdit.setDataList(verifyNames, 0, true);
            verifyTypeEdit.setEditable(false);
        }
        if (TradeDataManager.getInstance().getDepartLock() != null
                && TradeDataManager.getInstance().getDepartLock().equals("1")) {
            if (TradeDataManager.getInstance().getDefaultDepart() == null) {
                TradeDataManager.getInstance().setDefaultDepart("");
            }
            departEdit.setText("证券交易中心");
            departEdit.setClickable(false);
            departEdit.setOnClickListener(null);
        } else if (TradeDataManager.getInstance().getDepartLock() != null) {
            if (depart != null && departHz != null && !depart.equals("") && !departHz.equals("")) {
                departEdit.setText(departHz);
                departCode = depart;
            } else if (clearAccount) {
                departCode = null;
                departEdit.setText("");
            }
            departEdit.setHint("点击选择营业部");
            departEdit.setClickable(true);
        }
        if (clearAccount) {
            if (AppConfig.isSingleTradeType()) {
                onLoginTypeSelected(0);
            }
            accountEdit.clear();
            clearInputs();
        }
        if (accountEdit.getEditText().getText().length() == 0) {
            accountEdit.getEditText().requestFocus();
        } else {
            passwordEdit.requestFocus();
        }
        onlineMinutes = UserSession.onlineMinutes;
        refreshOnlineTime();
    }

    private void showAgreement(boolean broker_agreement2) {

        String flag = "";
        String text = "";
        String[] result = readTipJson(this);
        if (result != null && result.length > 1) {
            String[] id = result[0].split("_");
            if (id != null && id.length > 1) {
                flag = id[0];
                TradeUtils.tipFlagId = id[1];
            }
            text = result[1];
        }
        if (broker_agreement2) {
            promptTrade(flag, text, "我已阅读并知晓", "取消", new ConfirmDialog.ConfirmListener() {

                @Override
                public void onListener() {
                    AppPreferences.getInstance(TradeLogin.this).setBoolean("HAS_READ", true);
                }
            }, null, null);
        } else {
            promptTrade(flag, text, "确定", null, null, null, null);
        }

    }

    private void applyPasswordFilter(String currentItem) {
        if (currentNames == null || currentNames.length == 0 || currentCodes == null || currentCodes.length == 0) {
            return;
        }
        if (8704 != AppConfig.getFlag()) {
            return;
        }
        String toLowerCase = "";
        for (int i = 0; i < currentNames.length; i++) {
            if (currentItem.equals(currentNames[i])) {
                toLowerCase = currentCodes[i];
            }
        }
        if (toLowerCase.equals("0")) {
            accountEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        } else {
            accountEdit.getEditText().setFilters(new InputFilter[]{});
        }
    }

    private int loginTypeIndex(String type) {
        if (type.equals("普通交易")) {
            return 0;
        } else if (type.equals("融资融券")) {
            return 1;
        } else if (type.equals("个股期权")) {
            return 2;
        } else {
            return 0;
        }

    }

    private boolean selectAccount(String str) {
        int currentTypeIndex = 0;
        int currentAccountIndex = -1;
        ArrayList<String> currentAccountArray = new ArrayList<>();

        String currentTypeCode = "";
        for (int i = 0; i < currentNames.length; i++) {
            if (str.equals(currentNames[i])) {
                currentTypeCode = currentCodes[i];
            }
        }
        applyPasswordFilter(str);
        if (UserSession.tradeAccounts != null && UserSession.tradeAccounts.length > 0) {
            for (int i = 0; i < UserSession.tradeAccounts.length; i++) {
                if (UserSession.tradeAccounts[i][0].equals("" + accountType)) {
                    currentAccountArray.add(UserSession.tradeAccounts[i][2]);
                    if (currentAccountIndex == -1 && currentTypeCode.equals(UserSession.tradeAccounts[i][3])) {
                        currentAccountIndex = currentAccountArray.size() - 1;
                        currentTypeIndex = i;
                    }

                }
            }
        }


        if (currentAccountArray.size() == 0 || currentAccountIndex == -1) {
            return false;
        }
        accountEdit.setDataList(currentAccountArray, currentAccountIndex, false);
        clearInputs();

        if (departEdit.isClickable()) {
            departCode = UserSession.tradeAccounts[currentTypeIndex][1];
            departEdit.setText(UserSession.tradeAccounts[currentTypeIndex][4]);
        }

        List<TradeAccount> matchedAccounts = TradeManager.getInstance().getAccounts();
        if (matchedAccounts == null) {
            return true;
        }
        for (int i = 0; i < matchedAccounts.size(); i++) {
            if (matchedAccounts.get(i).getAccount().equals(accountEdit.getmRealContent())
                    && matchedAccounts.get(i).getAccountType() == accountType) {
                passwordEdit.setText(matchedAccounts.get(i).getPassword());
            }
        }
        return true;
    }

    private int findLoginTypeIndex(int type) {
        for (int i = 0; i < loginTypes.size(); i++) {
            String loginType = loginTypes.get(i);
            if (type == 0 && loginType.equals("普通交易")) {
                return i;
            }
            if (type == 1 && loginType.equals("融资融券")) {
                return i;
            }
            if (type == 2 && loginType.equals("个股期权")) {
                return i;
            }
        }
        return 0;
    }

    public void checkWrongPasswordCount() {
        if (wrongPasswordCount >= 3) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("提示");
            dialog.setContentText("您已连续输入错误密码3次");
            dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    DzhApplication.getInstance().exitApp();
                }
            });
            dialog.setCancelable(false);
            dialog.showIn(this);
        }
    }

    public void refreshVerifyCode() {
        verifyCodeEdit.setText("");
        new CodeGenerator();
        verifyCode = CodeGenerator.generate();
        verifyCodeText.setText(verifyCode);
    }

    public void requestServerInfo() {
        TradePacket packet = new TradePacket("13008");
        packet.put("1205", "13");
        packet.put("2002", UserSession.userInfo[0]);
        packet.put("2007", UserSession.userInfo[1]);
        packet.put("32003", "-1");
        packet.put("1750", TradeUtils.getTerminalInfo());
        TradeRequest request = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getBytes())});
        serverInfoRequest = request;
        registRequestListener(request);
        sendRequest(request, true);
    }

    protected void submitLogin() {
        TradeUtils.resetLoginState();
        String Account = accountEdit.getmRealContent();

        TradeAccount mUser = new TradeAccount();
        mUser.setUserId(UserSession.userInfo[0]);
        mUser.setUserToken(UserSession.userInfo[1]);
        mUser.setAccount(Account);
        mUser.setPassword(passwordEdit.getText().toString());
        mUser.setDepartCode(departCode == null ? "" : departCode);
        mUser.setDepartName(departEdit.getText().toString());
        mUser.setTypeCode(currentCodes[accountTypeEdit.getSelectedItemPosition()]); // 登陆类型代码
        mUser.setTypeName(accountTypeEdit.getCurrentItem()); // 登陆类型
        mUser.setAccountType(accountType);
        mUser.setClientSource(AppConfig.getClientSource());
        if (verifyTypeEdit.getVisibility() == View.GONE) {

            mUser.setVerifyType(""); // 验证方式编号
            mUser.setVerifyCode(""); // 密码
        } else {

            mUser.setVerifyType(TradeConstants.getVerifyIds()[verifyTypeEdit.getSelectedItemPosition()]); // 验证方式编号
            mUser.setVerifyCode(verifyCodeEdit.getText().toString()); // 验证码/密码
        }

        if (!isFinishing() && !getLoadingDialog().isShowing() && this == AppContext.getInstance().getCurrentActivity()) {
            getLoadingDialog().show();
        }
        TradeManager.getInstance().login(TradeLogin.this, mUser);
    }

    public void requestDepartList() {
        TradePacket packet = new TradePacket("12010");
        packet.put("1205", "13");
        packet.put("1208", "0");
        packet.put("1750", TradeUtils.getTerminalInfo());

        TradeRequest request = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getBytes())});
        departListRequest = request;
        registRequestListener(request);
        sendRequest(request, true);
    }

    protected void deleteAccount(String item) {
        String[][] tempArray = new String[UserSession.tradeAccounts.length - 1][3];
        for (int i = 0, j = 0; i < UserSession.tradeAccounts.length; i++) {
            if ((item.equals(UserSession.tradeAccounts[i][2])) && (("" + accountType).equals(UserSession.tradeAccounts[i][0]))) {
                continue;
            }
            tempArray[j++] = UserSession.tradeAccounts[i];
        }
        if (tempArray != null) {
            UserSession db = UserSession.getInstance();
            UserSession.tradeAccounts = tempArray;
            db.save(39);
        }

        List<TradeAccount> accountsList = TradeManager.getInstance().getAccounts();
        if (accountsList != null) {
            for (TradeAccount temp : accountsList) {
                if (temp.getAccount().equals(item)) {
                    accountsList.remove(temp);
                    break;
                }
            }
        }
        initAccountData();
    }

    @Override
    public void onServerReady() {

    }

    @Override
    public void onServerFailed() {
    }

    @Override
    public void onLoginSuccess() {
        getLoadingDialog().dismiss();
        loginSuccess = true;
        clearAccountFlag = clearAccount;
        DzhApplication.getInstance().notifyRouterStatus(6001);
        if (TradeUtils.tradeType == 0) {
            DzhApplication.getInstance().onTag("普通交易登陆成功");
        } else if (TradeUtils.tradeType == 1) {
            DzhApplication.getInstance().onTag("两融交易登陆成功");
        }
        if (fromLogin || fromLoginInfo) {
            if (fromLogin) {
                fromLogin = false;
                if (TradeDataManager.getInstance().getLoginCallback() != null) {
                    TradeDataManager.getInstance().getLoginCallback().onLogin(TradeManager.KEY_FROM_LOGIN);
                }
            } else {
                fromLoginInfo = false;
                if (TradeDataManager.getInstance().getLoginCallback() != null) {
                    TradeDataManager.getInstance().getLoginCallback().onLogin("isfromlogininfo");
                }
            }

            showShortToast("登录成功");
            clearLoginState();
            clearInputs();
            finish();
        } else {
            if (shSzType == 0 && !"login_deal_close".equals(gotoFlag)) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("TAB_ID", MainTabs.TAB_TRADE);
                bundle.putString("gotoFlag", gotoFlag);
                bundle.putString("DynaMenu", dynaMenu);
                intent.putExtras(bundle);
                Intent nexturl = RedirectUtil.resolveIntent(new RedirectServiceData(this, intent, 2));
                startActivity(nexturl);
            }
            clearLoginState();
            clearInputs();
            finish();
        }

    }

    protected void refreshOnlineTime() {
        if (onlineMinutes != UserSession.onlineMinutes) {
            saveOnlineTimeSetting();
        }
        if (onlineMinutes != 0) {
            onlineTimeCircle.setImageResource(R.drawable.trade_online_selected);
            if (onlineMinutes >= 1440) {
                onlineTimeText.setText(String.valueOf(onlineMinutes / 24 / 60) + "天");
            } else {
                onlineTimeText.setText(String.valueOf(onlineMinutes) + "分钟");
            }
            onlineTimeLayout.setVisibility(View.VISIBLE);
        } else {
            onlineTimeCircle.setImageResource(R.drawable.trade_online_not_selected);
            onlineTimeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetworkFailure() {
        getLoadingDialog().dismiss();
        showTipToast(1);
    }

    @Override
    public void onLoginStateChanged() {
    }

    // 握手请求
    private void sendHandshake(boolean submitLogin) {
        if (isFinishing())
            return;

        NetworkManager.getInstance().resetConnection();
        CryptoPacket.reset();

        randomBytes = CryptoPacket.randomBytes(16);

        String mAccount = UserSession.userInfo[0];
        sessionKey = UserSession.userInfo[1];

        DataBuffer body = new DataBuffer();
        body.writeBytes(CryptoPacket.toPaddedBytes(TradeUtils.encodeVersion(AppConfig.getClientVersion()), 20));
        body.writeInt(0);
        body.writeBytes(CryptoPacket.toPaddedBytes(mAccount, 20));
        body.writeBytes(randomBytes);

        int nextRandomId = CryptoPacket.nextRandomId();
        int timestamp = 2139062143;
        try {
            byte[] seeds = TradeConstants.getSeedBytes(nextRandomId);
            for (int i = 0; i < seeds.length; i++) {
                if (seeds[i] == 0) // 把0 转化为 1
                    seeds[i] = 1;
            }
            timestamp = TradeConstants.bytesToInt(seeds);
        } catch (Exception e) {
        }

        body.writeInt(timestamp);

        TradeRequest request = new TradeRequest(
                new CryptoPacket[]{new CryptoPacket(13, body.toByteArray())});
        handshakeRequest = request;
        handshakeRequest.setListener(this);
        handshakeRequest.setTag(Boolean.valueOf(submitLogin));
        NetworkManager.getInstance().sendRequest(handshakeRequest);

        try {
            getLoadingDialog().show();
        } catch (Exception e) {
        }

        Functions.log("tradelogin", "send_D()");
    }

    @Override
    public void onGranted(boolean allGranted, int requestCode) {
        super.onGranted(allGranted, requestCode);
        doLogin();
    }

    @Override
    public void onDenied(List permissions) {
        super.onDenied(permissions);
        if (AppConfig.getFlag() == 8618) { // 该券商不做提示
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog();
        String tip = String.format("为了更好的%s使用体验，请在设置-应用--%s中允许读取手机信息权限",
                getResources().getString(R.string.app_name), getResources().getString(R.string.app_name));
        dialog.setContentText(tip);
        dialog.setConfirmButton("去设置", () -> {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
            startActivity(intent);
        });
        dialog.setCancelButton("取消", null);
        dialog.showIn(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.getBoolean("fromNotify", false)) {
                if (accountEdit != null) {
                    accountEdit.clear();
                }
                if (passwordEdit != null) {
                    passwordEdit.setText("");
                }
                if (verifyCodeEdit != null) {
                    verifyCodeEdit.setText("");
                }
            }
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        if (AppConfig.isSingleTradeType()) {
            title.style = 32;
            title.title = "交易";
        } else {
            title.style = 200;
            title.listener = this;
        }
    }

    @Override
    public boolean OnChildClick(View child) {
        if ((Integer) child.getTag() == 0) {
            this.finish();
        }
        return false;
    }

    @Override
    public void getTitle(DzhHeader ns) {

    }

    @Override
    public void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        this.header.refreshLookFace();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        if (AppConfig.getFlag() == 8680) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.tradelogin_layout);
        preferences = AppPreferences.getInstance(this);
        NetworkManager.getInstance().setTradeMode(false);
        initViews();
        initClickListeners();
        loadLoginInfoCache();
        initSpecialBroker();
        initInputListeners();
        readIntentArgs();// 读取数据
        initLoginTypes(); // 加载登录类型
        restoreProtectAccount();
        initAccountData();
        if (AppSession.getInstance().getServerList() == null) {
            AppSession.getInstance().requestServerList(AppConfig.getServerHost(), null, null);
            TradeDataManager.getInstance().setServerCallback(new TradeDataManager.ServerCallback() {
                @Override
                public void onServerReady() {
                    if (AppConfig.isTokenMode()) {
                        TradeManager.getInstance().startHandshake(TradeLogin.this, false);
                    } else {
                        if (AppConfig.isSmMode()) {
                            getLoadingDialog().show();
                            TradeManager.getInstance().startSmHandshake(TradeLogin.this, false);
                        } else {
                            sendHandshake(false);
                        }
                    }
                }

                @Override
                public void onServerFailed() {

                }
            });
        } else {
            if (AppConfig.isTokenMode()) {
                TradeManager.getInstance().startHandshake(this, false);
            } else if (AppConfig.isSmMode()) {
                getLoadingDialog().show();
                TradeManager.getInstance().startSmHandshake(this, false);
            } else {
                sendHandshake(false);
            }
        }
    }

    private void readIntentArgs() {
        if (TradeDataManager.getInstance().getLoginBundle() != null) {
            Bundle bundle = TradeDataManager.getInstance().getLoginBundle();
            if (bundle != null) {
                depart = bundle.getString("depart");
                if (depart == null) {
                    depart = "";
                }
                departHz = bundle.getString("depart_hz");
                if (departHz == null) {
                    departHz = "";
                }
                account = bundle.getString("account");
                savedAccount = account;
                gotoFlag = bundle.getString("gotoFlag");
                entrustMode = bundle.getInt("entrust_mode", -1);
                shSzType = bundle.getInt("sh_sz_type", shSzType);
                getIntent().getExtras().getString("tag", "");
                fromLogin = bundle.getBoolean("isfromlogin", false);
                fromLoginInfo = bundle.getBoolean("isfromlogininfo", false);
                dynaMenu = bundle.getString("DynaMenu");
                clearAccount = bundle.getBoolean("clearaccount", false);
            }
            TradeDataManager.getInstance().setLoginBundle(null);
        } else {
            depart = null;
            departHz = null;
            clearAccount = false;
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        getLoadingDialog().dismiss();
        CryptoPacket pack = ((TradeResponse2) response).getTradePack();
        if (!CryptoPacket.checkConnected(pack, TradeLogin.this)) {
            return;
        }
        if (request == handshakeRequest) {
            DataBuffer body = new DataBuffer(pack.getPayload());
            boolean success = body.readBoolean();
            byte[] randomBytes = body.readBytes(16);
            byte[] other = body.readBytes(16);
            int serverTokenId = body.readInt();

            if (success) {
                byte[] sessionKeyArray = sessionKey.getBytes();

                byte[] combined = new byte[randomBytes.length + sessionKeyArray.length + this.randomBytes.length];
                System.arraycopy(randomBytes, 0, combined, 0, randomBytes.length);
                System.arraycopy(sessionKeyArray, 0, combined, randomBytes.length, sessionKeyArray.length);
                System.arraycopy(this.randomBytes, 0, combined, randomBytes.length + sessionKeyArray.length,
                        this.randomBytes.length);
                byte[] key = Md5.digest(combined);

                if (!CryptoPacket.bytesEqual(randomBytes, CipherUtil.decryptWithKey(other, key))) {

                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitle(getString(R.string.warn));
                    dialog.setContentText("　　通信密码错误。");
                    dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onListener() {

                            TradeUtils.exitTrade(AppContext.getInstance().getCurrentActivity(), entrustMode);
                            finish();
                        }
                    });
                    dialog.setOnBackListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {

                            TradeUtils.exitTrade(AppContext.getInstance().getCurrentActivity(), entrustMode);
                            finish();
                        }
                    });
                    dialog.showIn(this);
                    MobileLogin.handshakeFailed = true;
                } else {

                    // 握手成功
                    CryptoPacket.setSessionKey(key, serverTokenId);
                    if ((Boolean) request.getTag()) {
                        showTipToast(6);
                        submitLogin();
                        return;
                    }

                    if (isSpecialBroker) {
                        if (TradeDataManager.getInstance().getDefaultDepart() == null) {
                            TradeDataManager.getInstance().setDefaultDepart("");
                        }
                        departCode = TradeDataManager.getInstance().getDefaultDepart();
                        departEdit.setText("证券交易中心");
                        departEdit.setClickable(false);
                        departEdit.setOnClickListener(null);
                        requestDepartList();
                    } else {
                        if (TradeDataManager.getInstance().getDepartLock() == null) {
                            requestServerInfo();
                        } else {
                            if (currentCodes == null) {
                                requestDepartList();
                            }
                        }

                    }
                }
            } else {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(getString(R.string.warn));
                dialog.setContentText("验证失败");
                dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onListener() {

                        TradeUtils.exitTrade(AppContext.getInstance().getCurrentActivity(), entrustMode);
                        finish();
                    }
                });
                dialog.setOnBackListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {

                        TradeUtils.exitTrade(AppContext.getInstance().getCurrentActivity(), entrustMode);
                        finish();
                    }
                });
                dialog.showIn(this);
                MobileLogin.handshakeFailed = true;
            }
        }

        // 服务器信息请求
        if (request == serverInfoRequest) {
            String data = DataBuffer.decodeString(pack.getPayload());
            TradePacket response2 = TradePacket.parse(data);

            if (response2.isSuccess()) {
                TradeDataManager.getInstance().setDepartLock(null);
                TradeDataManager.getInstance().setDefaultDepart(null);
                int index = data.indexOf("\u000132003=");
                if (index != -1) {
                    index += 7;
                    int index1 = data.indexOf("\u0001", index);
                    if (index1 != -1 && index1 > index) {
                        TradeDataManager.getInstance().setDepartLock(data.substring(index, index1).trim());
                    }
                }
                int index2 = data.indexOf("\u000132002=");
                if (index2 != -1) {
                    index2 += 7;
                    int index3 = data.indexOf("\u0001", index2);
                    if (index3 != -1 && index3 > index2) {
                        TradeDataManager.getInstance().setDefaultDepart(data.substring(index2, index3).trim());
                    }
                }

                if (TradeDataManager.getInstance().getDepartLock() != null
                        && TradeDataManager.getInstance().getDepartLock().equals("1")) {
                    // 营业部字段锁定，不允许手动修改
                    if (TradeDataManager.getInstance().getDefaultDepart() == null) {
                        TradeDataManager.getInstance().setDefaultDepart("");
                    }
                    departCode = TradeDataManager.getInstance().getDefaultDepart();
                    departEdit.setText("证券交易中心");
                    departEdit.setClickable(false);
                    departEdit.setOnClickListener(null);
                    requestDepartList();
                } else {
                    if (TradeDataManager.getInstance().getDepartLock() == null) {
                        TradeDataManager.getInstance().setDepartLock("");
                    }
                    if (departEdit.getText().toString().equals("")) {
                        departEdit.setText(null);
                        departEdit.setHint("点击选择营业部");
                        departEdit.setClickable(true);
                    }
                    requestDepartList();
                }
            } else {
                Toast showInfo = Toast.makeText(this, "　　验证失败。", Toast.LENGTH_SHORT);
                showInfo.setGravity(Gravity.CENTER, 0, 0);
                showInfo.show();
                return;
            }
        }

        if (request == departListRequest) {
            String data = DataBuffer.decodeString(pack.getPayload());
            TradePacket response2 = TradePacket.parse(data);
            if (!response2.isSuccess()) {
                Toast showInfo = Toast.makeText(this, response2.getMessage(), Toast.LENGTH_SHORT);
                showInfo.setGravity(Gravity.CENTER, 0, 0);
                showInfo.show();
            } else {
                UserSession.loginInfo = data;
                UserSession.getInstance().save(59);
                applyLoginInfo(response2);
            }
        }
    }

    @Override
    public void onRegionFallback() {
        if (isSpecialBroker) {
            if (TradeDataManager.getInstance().getDefaultDepart() == null) {
                TradeDataManager.getInstance().setDefaultDepart("");
            }
            departCode = TradeDataManager.getInstance().getDefaultDepart();
            departEdit.setText("证券交易中心");
            departEdit.setClickable(false);
            departEdit.setOnClickListener(null);
            requestDepartList();
        } else {
            loadRegions();
        }
    }

    private void applyLoginInfo(TradePacket result) {
        if (result == null) {
            normalCodes = TradeConstants.defaultTypeCodes;
            normalNames = TradeConstants.defaultTypeNames;
            creditCodes = TradeConstants.defaultTypeCodes;
            creditNames = TradeConstants.defaultTypeNames;
            optionCodes = TradeConstants.defaultTypeCodes;
            optionNames = TradeConstants.defaultTypeNames;

            currentCodes = TradeConstants.defaultTypeCodes;
            currentNames = TradeConstants.defaultTypeNames;
            populateAccountDropDown();
            return;
        }

        int loginCount = result.getRowCount();
        // 普通交易
        List<String> normalCodes = new ArrayList<>();
        List<String> normalNames = new ArrayList<>();
        // 融资融券
        List<String> creditCodes = new ArrayList<>();
        List<String> creditNames = new ArrayList<>();
        // 个股期权
        List<String> optionCodes = new ArrayList<>();
        List<String> optionNames = new ArrayList<>();

        for (int i = 0; i < loginCount; i++) {
            String currentCode = result.getValue(i, "1021") == null ? "" : result.getValue(i, "1021");
            String currentName = result.getValue(i, "1004") == null ? "" : result.getValue(i, "1004");
            if (TextUtils.isEmpty(currentName)) {
                currentName = TradeUtils.getAccountTypeName(currentCode);
            }
            String currentTypeInfo = result.getValue(i, "6004");

            // 返回登录类型
            if (currentTypeInfo != null && !currentTypeInfo.equals("")) {
                if (currentTypeInfo.length() == 1) {
                    currentTypeInfo = currentTypeInfo + "111";
                } else if (currentTypeInfo.length() == 2) {
                    currentTypeInfo = currentTypeInfo + "11";
                } else if (currentTypeInfo.length() == 3) {
                    currentTypeInfo = currentTypeInfo + "1";
                }
            } else {
                currentTypeInfo = "1111";
            }

            // 普通交易
            if (currentTypeInfo.substring(0, 1).equals("1")) {
                normalCodes.add(currentCode);
                normalNames.add(currentName);
            }
            // 融资融券
            if (currentTypeInfo.substring(1, 2).equals("1")) {
                creditCodes.add(currentCode);
                creditNames.add(currentName);
            }
            // 个股期权
            if (currentTypeInfo.substring(2, 3).equals("1")) {
                optionCodes.add(currentCode);
                optionNames.add(currentName);
            }

        }
        if (normalCodes.size() == 0) {
            this.normalCodes = TradeConstants.defaultTypeCodes;
            this.normalNames = TradeConstants.defaultTypeNames;
        } else {
            this.normalCodes = (String[]) normalCodes.toArray(new String[normalCodes.size()]);
            this.normalNames = (String[]) normalNames.toArray(new String[normalNames.size()]);
        }

        if (creditCodes.size() == 0) {
            this.creditCodes = TradeConstants.defaultTypeCodes;
            this.creditNames = TradeConstants.defaultTypeNames;
        } else {
            this.creditCodes = (String[]) creditCodes.toArray(new String[creditCodes.size()]);
            this.creditNames = (String[]) creditNames.toArray(new String[creditNames.size()]);
        }

        if (optionCodes.size() == 0) {
            this.optionCodes = TradeConstants.defaultTypeCodes;
            this.optionNames = TradeConstants.defaultTypeNames;
        } else {
            this.optionCodes = (String[]) optionCodes.toArray(new String[optionCodes.size()]);
            this.optionNames = (String[]) optionNames.toArray(new String[optionNames.size()]);
        }

        if (accountType == 0) {
            currentCodes = this.normalCodes;
            currentNames = this.normalNames;
        } else if (accountType == 1) {
            currentCodes = this.creditCodes;
            currentNames = this.creditNames;
        } else if (accountType == 2) {
            currentCodes = this.optionCodes;
            currentNames = this.optionNames;
        }
        populateAccountDropDown();
    }

    @Override
    public void onSessionRestore(boolean pushLogin) {
        super.onSessionRestore(pushLogin);
        if (pushLogin) {
            if (AppConfig.isTokenMode() && CryptoPacket.getUserId() == null) {
                TradeManager.getInstance().startHandshake(this, false);
            } else if (AppConfig.isSmMode() && !CryptoPacket.hasSessionKey()) {
                TradeManager.getInstance().startSmHandshake(this, false);
            } else if (CryptoPacket.sessionKey == null) {
                sendHandshake(false);
            }
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            showTipToast(1);
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            showTipToast(1);
        }
    }

    private String[] readTipJson(Context context) {
        String jsonStr = AppPreferences.getInstance(context).getString("TIP_JSON");
        if (TextUtils.isEmpty(jsonStr)) {
            try {
                jsonStr = Functions.readStream(this.getAssets().open("TIP_JSON.txt"));
            } catch (IOException e) {
                Functions.printException(e);
            }
        }

        String[] result = null;
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            jsonObj = jsonObj.getJSONObject("data");
            JSONArray jsonArrayDllh = jsonObj.getJSONArray("dllh");
            jsonObj = jsonArrayDllh.getJSONObject(0);
            String flag_id = jsonObj.getString("flag_id");
            String infoStr = jsonObj.getString("info");
            result = new String[]{flag_id, infoStr};
        } catch (Exception e) {
            Functions.printException(e);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            readIntentArgs();
            initAccountData();
            if (AppConfig.isTokenMode()) {
                TradeManager.getInstance().startHandshake(this, false);
            } else if (AppConfig.isSmMode()) {
                TradeManager.getInstance().startSmHandshake(this, false);
            } else {
                sendHandshake(false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (keyboardHelper != null) {
            if (keyboardHelper.isVisible()) {
                initInputListeners();
                keyboardHelper.show();
            } else {
                initInputListeners();
            }
        }
    }

    private void disableSoftInput(EditText edt_text) {
        String methodName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus";
        } else {
            methodName = null;
        }
        if (methodName == null) {
            edt_text.setInputType(InputType.TYPE_NULL);
            return;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        try {
            Method method = EditText.class.getMethod(methodName, boolean.class);
            method.setAccessible(true);
            method.invoke(edt_text, false);
        } catch (Exception e) {
            Functions.printException(e);
        }
    }

    @Override
    public void showTipToast(int toastType) {
        if (tipToast == null) {
            tipToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            tipToast.setGravity(Gravity.CENTER, 0, 0); // 居中显示
        }
        switch (toastType) {
            case 0:
                tipToast.setText("　　账号密码都必须填写。");
                break;
            case 1:
                tipToast.setText("   网络连接超时请重试......");
                break;
            case 2:
                tipToast.setText("　　验证码输入错误。");
                break;
            case 3:
                tipToast.setText("　　未读取到服务器IP。");
                break;
            case 4:
                tipToast.setText("　　请先选择营业部。");
                break;
            case 5:
                tipToast.setText("　　请输入" + TradeConstants.getVerifyNames()[verifyTypeEdit.getSelectedItemPosition()] + "。");
                break;
            case 6:
                tipToast.setText("　　正在登录，请稍候……");
                break;
            default:
                return;
        }
        tipToast.show();
    }

    @Override
    public void onAccountChangeEvent(TradeManager.AccountChangeEvent status) {
        if (AppConfig.getFlag() == 8677) {
            if (status == TradeManager.AccountChangeEvent.PASSWORDS_ERROR) {
                wrongPasswordCount++;
                checkWrongPasswordCount();
            }
        }
        getLoadingDialog().dismiss();
        passwordEdit.setText("");
        refreshVerifyCode();
    }

    private void populateAccountDropDown() {
        if (currentCodes == null || currentNames == null) {
            return;
        }
        ArrayList<String> instruments = null;
        if (accountType == 0) {
            instruments = normalAccounts;
            currentCodes = normalCodes;
            currentNames = normalNames;
        } else if (accountType == 1) {
            instruments = creditAccounts;
            currentCodes = creditCodes;
            currentNames = creditNames;
        } else if (accountType == 2) {
            instruments = optionAccounts;
            currentCodes = optionCodes;
            currentNames = optionNames;
        }
        ArrayList<String> typeNames = new ArrayList<>();
        for (int i = 0; i < currentNames.length; i++) {
            typeNames.add(currentNames[i]);

        }
        int accountIndex = 0;
        if (instruments != null && instruments.size() > 0) {
            if (UserSession.tradeAccounts != null && UserSession.tradeAccounts.length > 0) {
                for (int i = 0; i < currentCodes.length; i++) {
                    if (UserSession.tradeAccounts[0][0].equals(String.valueOf(accountType))
                            && UserSession.tradeAccounts[0][3].equals(currentCodes[i])) {
                        accountIndex = i;
                        accountTypeEdit.setDataList(typeNames,
                                accountIndex, false);
                        accountTypeEdit.setEditable(false);
                        applyPasswordFilter(currentNames[accountIndex]);
                        return;
                    }
                }
            }
        }
        accountTypeEdit.setDataList(typeNames,
                accountIndex, false);
        accountTypeEdit.setEditable(false);
        applyPasswordFilter(currentNames[accountIndex]);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, int checkedId, boolean isChecked) {
        if (isChecked) {
            onLoginTypeSelected(checkedId);
        }
    }

    private void onLoginTypeSelected(int checkedId) {
        if (accountTypeEdit.getDataList() != null) {
            accountTypeEdit.setDataList(accountTypeEdit.getDataList(), 0,
                    false);
        }
        int toCheckIndex = 0;
        if (!AppConfig.isSingleTradeType()) {
            toCheckIndex = loginTypeIndex(loginTypes.get(checkedId));
        }
        clearInputs();
        keyboardHelper.hide();
        if (toCheckIndex == 0 && normalAccounts != null) {
            accountEdit.setDataList(normalAccounts, 0, true);
            accountType = 0;
        } else if (toCheckIndex == 1 && creditAccounts != null) {
            accountEdit.setDataList(creditAccounts, 0, true);
            accountType = 1;
        } else if (toCheckIndex == 2 && optionAccounts != null) {
            accountEdit.setDataList(optionAccounts, 0, true);
            accountType = 2;
        }
        int accountIndex = 0;
        if (hasPendingAccount && (account) != null) {
            if (accountType == 0 && normalAccounts != null
                    && normalAccounts.contains(account)) {
                accountIndex = normalAccounts.indexOf(account);
            } else if (accountType == 1
                    && creditAccounts != null && creditAccounts.contains(account)) {
                accountIndex = creditAccounts.indexOf(account);
            } else if (accountType == 2
                    && optionAccounts != null && optionAccounts.contains(account)) {
                accountIndex = optionAccounts.indexOf(account);
            }
            account = null;
            hasPendingAccount = false;
        }
        populateAccountDropDown();
        if (accountEdit.getDataList() != null
                && accountEdit.getDataList().size() > 0) {
            accountEdit.setCanDelItem(true);
            accountEdit.setDataList(accountEdit.getDataList(),
                    accountIndex, true);
        } else {
            accountEdit.setCanDelItem(false);
        }

        if ((TradeDataManager.getInstance().getDepartLock() != null
                && TradeDataManager.getInstance().getDepartLock().equals("1"))
                || AppConfig.getFlag() == 8671) {
            // 营业部字段锁定，不允许手动修改
            if (TradeDataManager.getInstance().getDefaultDepart() == null) {
                TradeDataManager.getInstance().setDefaultDepart("");
            }
            departEdit.setText("证券交易中心");
            departEdit.setClickable(false);
            departEdit.setOnClickListener(null);
        }
    }

    private void showOnlineTimePopup(int onlineTime) {

        View view = getLayoutInflater().inflate(R.layout.online_time_set_layout, null);
        inMinuteMode = onlineTime < 1440;

        if (onlineTimePopup == null) {
            onlineTimePopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            todayLayout = (LinearLayout) view.findViewById(R.id.ll_today);
            todayText = (TextView) view.findViewById(R.id.tv_today);
            todayImage = (ImageView) view.findViewById(R.id.img_today);
            daysLayout = (LinearLayout) view.findViewById(R.id.ll_days);
            daysText = (TextView) view.findViewById(R.id.tv_days);
            daysImage = (ImageView) view.findViewById(R.id.img_days);
            unitText = (TextView) view.findViewById(R.id.tv_dw);
            minText = (TextView) view.findViewById(R.id.mintext);
            maxText = (TextView) view.findViewById(R.id.maxtext);
            onlineSeekBar = (SeekBar) view.findViewById(R.id.online_set_Seekbar);
            timeText = (TextView) view.findViewById(R.id.timetext);
            onlineConfirmButton = (Button) view.findViewById(R.id.online_confirm_bt);

            onlineConfirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (inMinuteMode) {
                        onlineMinutes = Integer.parseInt(timeText.getText().toString());
                    } else {
                        onlineMinutes = Integer.parseInt(timeText.getText().toString()) * 24 * 60;
                    }
                    refreshOnlineTime();
                    onlineTimePopup.dismiss();
                }
            });

            onlineTimePopup.setFocusable(true);
            onlineTimePopup.setTouchable(true);
            onlineTimePopup.setOutsideTouchable(true);
            onlineTimePopup.setBackgroundDrawable(new ColorDrawable(0xb2000000));

            onlineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int startValue = inMinuteMode ? 5 : minDays;
                    int value = progress + startValue;
                    timeText.setText(String.valueOf(value));
                }
            });

            todayLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!inMinuteMode) {
                        inMinuteMode = true;
                        savedDayProgress = onlineSeekBar.getProgress();
                        unitText.setText("分钟");
                        minText.setText("5");
                        maxText.setText("" + maxMinutes);
                        todayText.setTextColor(Color.BLACK);
                        todayImage.setImageResource(R.drawable.keeplogining_selected);
                        daysText.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
                        daysImage.setImageResource(R.drawable.keeplogining_unselected);
                        onlineSeekBar.setMax(maxMinutes - 5);
                        onlineSeekBar.setProgress(savedMinuteProgress);
                    }
                }
            });
            daysLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (inMinuteMode) {
                        inMinuteMode = false;
                        savedMinuteProgress = onlineSeekBar.getProgress();
                        unitText.setText("天");
                        minText.setText("" + minDays);
                        maxText.setText("" + maxDays);
                        daysText.setTextColor(Color.BLACK);
                        daysImage.setImageResource(R.drawable.keeplogining_selected);
                        todayText.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
                        todayImage.setImageResource(R.drawable.keeplogining_unselected);
                        onlineSeekBar.setMax(maxDays - minDays);
                        onlineSeekBar.setProgress(savedDayProgress);
                    }
                }
            });

            if (inMinuteMode) {
                unitText.setText("分钟");
                minText.setText("5");
                maxText.setText("" + maxMinutes);
                todayText.setTextColor(Color.BLACK);
                todayImage.setImageResource(R.drawable.keeplogining_selected);
                daysText.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
                daysImage.setImageResource(R.drawable.keeplogining_unselected);
                onlineSeekBar.setMax(maxMinutes - 5);
                onlineSeekBar.setProgress(onlineTime - 5);
            } else {
                unitText.setText("天");
                minText.setText("" + minDays);
                maxText.setText("" + maxDays);
                daysText.setTextColor(Color.BLACK);
                daysImage.setImageResource(R.drawable.keeplogining_selected);
                todayText.setTextColor(getResources().getColor(R.color.keeplogining_textcolor_unselected));
                todayImage.setImageResource(R.drawable.keeplogining_unselected);
                onlineSeekBar.setMax(maxDays - minDays);
                onlineSeekBar.setProgress((onlineTime / 24 / 60) - minDays);
            }
        }

        onlineTimePopup.showAsDropDown(header);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DzhApplication.getInstance().notifyRouterPair(5000, 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DzhApplication.getInstance().notifyRouterPair(5000, 1);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (shouldRetryNetwork()) {
            accountEdit.clear();
            passwordEdit.setText("");
            verifyCodeEdit.setText("");
            Bundle bundle = new Bundle();
            Intent i = new Intent(this, TradeLogin.class);
            bundle.putBoolean("fromNotify", true);
            i.putExtras(bundle);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel("dzh", "push",
                        NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }

            String appName = getResources().getString(R.string.app_name);
            if (Build.VERSION.SDK_INT >= 11) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "dzh");
                builder.setContentIntent(contentIntent);
                builder.setSmallIcon(R.drawable.icon);
                builder.setTicker(appName + ":已切换至后台运行");
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setContentTitle(appName);
                builder.setContentText(appName + "已切换至后台运行");
                Notification notification = builder.build();
                notification.defaults = Notification.DEFAULT_VIBRATE;
                notification.vibrate = new long[]{0, 100, 200, 300};

                manager.notify((int) System.currentTimeMillis(), notification);
            }
        }
    }

}
