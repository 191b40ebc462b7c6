/*
 * Runs a phone-number login screen for the trading module. The user types an 11-digit number, asks
 * for an SMS code, then submits the number with the password field's content. Both requests are
 * encrypted trade packets that need a session key. needsKeyExchange connects first when no key
 * exists and replays the pending action on success. handleResponse tells the three possible
 * replies apart (hotline lookup, code send, verification) by comparing the request against stored
 * fields, and saves the phone into UserSession.userInfo on success. An agreement checkbox, which
 * can require opening every listed agreement first, must be ticked before login; onLoginSuccess
 * then notifies a waiting trade listener or routes into the trade login flow.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.push.AppContext;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.net.protocol.secure.KeyStore;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.RequestCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SoftKeyboard;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own header listener. init builds the screen once, and the fields below hold the
 * in-flight requests, the countdown and the agreement-read state shared by the click listeners and
 * handleResponse.
 */
public class MobileLoginSM extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * Set from the login_close extra. When true, leaving through the back key or the header's
     * tag-0 child reports onTradeFailure to the waiting TradeManager listener and clears that
     * listener.
     */
    private boolean loginClose;
    private SoftKeyboard softKeyboard;
    /**
     * Kept so handleResponse can recognise the hotline reply by identity. Each requestHotline call
     * replaces it, so only the newest hotline request is matched.
     */
    ParamRequest hotlineRequest;
    private DzhHeader header;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView sendCodeText;
    private TextView callText;
    private ImageView callImage;
    private LinearLayout phoneNumberLayout;
    private TextView protocolText;
    private LinearLayout protocolLayout;
    private ImageView protocolCheckImage;
    /**
     * Raw YSXY_FORCE_READ value from the database. forceRead becomes true when this is empty or
     * "1", and then each listed agreement must be opened before the box can be ticked.
     */
    private String forceReadFlag;
    private ConfirmDialog verifyDialog;
    /**
     * Text of the send-code view before any countdown changes it, restored by stopCountdown.
     */
    private String sendCodeLabel;
    private Handler handler;
    private Runnable countdownRunnable;
    private boolean protocolChecked = false;
    private boolean forceRead = false;
    /**
     * Maps each agreement name to whether its link has been tapped. buildProtocolText adds unseen
     * names as false, and a link click sets that name to true.
     */
    private HashMap<String, Boolean> protocolReadMap = new HashMap<>();
    /**
     * Cached result of the last scan of protocolReadMap, read by the verify dialog's confirm
     * handler. It is recomputed in showVerifyDialog and after each agreement-link click while
     * forcing applies.
     */
    private boolean allProtocolsRead = true;
    /**
     * Remaining countdown time. The 30000 here is overwritten in init and in stopCountdown by the
     * MOBILE_VERIFY_CODE_TIME resource.
     */
    private int countdownMillis = 30000;
    private int countdownStep = 1000;
    private String hotlineHint = "如超过三分钟仍未收到验证码，请拨打客服热线";
    /**
     * Empty until a hotline reply is parsed. callHotline uses emptiness to choose between fetching
     * the number and dialling it.
     */
    private String hotlinePhone = "";
    /**
     * Read from the caida_one_click_login extra, defaulting to true. For one flag value, true
     * sends the user to a redirect target instead of this screen.
     */
    private boolean oneClickLogin = true;
    /**
     * Compared by identity in handleResponse to route the code-send reply; replaced on each send.
     */
    private TradeRequest sendCodeRequest = null;
    /**
     * Compared by identity in handleResponse to route the login reply. Its tag carries the
     * password that was sent.
     */
    private TradeRequest verifyRequest = null;

    /**
     * With no number yet, fetches it with dial set to true, so handleResponse dials once the
     * number arrives. For two flag values the number is shown in a confirm dialog whose button
     * places the call with ACTION_CALL. Every other flag opens the dialler with the number filled
     * in.
     */
    private void callHotline() {
        if (TextUtils.isEmpty(this.hotlinePhone)) {
            requestHotline(AppConfig.getFunctionalKfrxUrl(), true);
        } else if (AppConfig.getFlag() != 8647 && AppConfig.getFlag() != 8627) {
            startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + this.hotlinePhone)));
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
            confirmDialog.setContentText("欢迎拨打" + AppConfig.getBrokerName() + "客服热线 电话:" + this.hotlinePhone);
            confirmDialog.setConfirmButton("拨打电话", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + MobileLoginSM.this.hotlinePhone));
                    MobileLoginSM.this.startActivity(intent);
                }
            });
            confirmDialog.setCancelButton("取消", null);
            confirmDialog.showIn(this);
        }
    }

    private void findViews() {
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.callText = (TextView) findViewById(R.id.tv_call);
        this.callImage = (ImageView) findViewById(R.id.img_call);
        this.passwordEdit = (EditText) findViewById(R.id.ml_password);
        this.phoneEdit = (EditText) findViewById(R.id.ml_phone);
        this.loginButton = (Button) findViewById(R.id.ml_btn);
        this.sendCodeText = (TextView) findViewById(R.id.ml_sendpassword);
        this.phoneNumberLayout = (LinearLayout) findViewById(R.id.phoneNumberL);
        this.protocolText = (TextView) findViewById(R.id.protocol_tv);
        this.protocolLayout = (LinearLayout) findViewById(R.id.ll_protocol);
        this.protocolCheckImage = (ImageView) findViewById(R.id.img_protocol_check);
    }

    private boolean isNetworkAvailable() {
        return AppContext.getInstance().getConnection() != null;
    }

    private void initData() {
        this.header.setup(this, this);
        // Caps phone input at 11 characters, the exact length that checkPhone and onLoginClick
        // require.
        this.phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        UserSession.getInstance().close();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.getInt("type", 0);
            extras.getString("gotoFlag");
            extras.getBoolean("xcLoginProcedure");
            extras.getInt("sh_sz_type", 0);
            extras.getString("tag");
            String str = "" + extras.getInt("yptype");
            extras.getBoolean("isfromlogin", false);
            extras.getBoolean("isfromlogininfo", false);
            // Of the extras read here, only login_close is kept; the others are read again from
            // the intent by onLoginSuccess.
            this.loginClose = extras.getBoolean("login_close", false);
        }
        // Captured before any countdown runs, so stopCountdown can put the original label back.
        this.sendCodeLabel = this.sendCodeText.getText().toString();
        this.handler = new Handler();
        // Each run shows the remaining whole seconds, disables the view, reschedules itself
        // countdownStep later, and only then subtracts the step. Once the remaining time is not
        // positive it calls stopCountdown. For example, from 30000 with a step of 1000 it shows
        // 30, 29 … 1 and stops on the 31st run.
        this.countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (MobileLoginSM.this.countdownMillis > 0) {
                    MobileLoginSM.this.sendCodeText.setTextColor(-5658199);
                    MobileLoginSM.this.sendCodeText.setText("请稍候" + (MobileLoginSM.this.countdownMillis / 1000) + "秒");
                    MobileLoginSM.this.sendCodeText.setEnabled(false);
                    MobileLoginSM.this.handler.postDelayed(this, MobileLoginSM.this.countdownStep);
                    MobileLoginSM.this.countdownMillis -= MobileLoginSM.this.countdownStep;
                } else {
                    MobileLoginSM.this.stopCountdown();
                }
            }
        };
        String[] savedAccount = UserSession.userInfo;
        // Prefills the phone and, when it is non-empty, the password from the saved account, but
        // only when the saved phone is 11 characters long.
        if (savedAccount != null && savedAccount.length > 0 && savedAccount[0].length() == 11) {
            this.phoneEdit.setText(UserSession.userInfo[0]);
            this.phoneEdit.setFocusable(true);
            if (UserSession.userInfo[1].length() > 0) {
                this.passwordEdit.setText(UserSession.userInfo[1]);
            }
        }
        // The hotline row stays hidden until showHotline runs after the hotline reply. The one
        // exception is a flag value that shows a fixed hint immediately.
        this.phoneNumberLayout.setVisibility(View.GONE);
        if (AppConfig.getFlag() == 8664) {
            this.callText.setText("如超过三分钟仍未收到验证码，请拨打客服热线400-000-0000");
            this.phoneNumberLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initSoftKeyboard() {
        // The system keyboard is suppressed first so that only the in-app SoftKeyboard serves the
        // password field.
        disableSoftInput(this.passwordEdit);
        this.softKeyboard = new SoftKeyboard(this, this, this.passwordEdit, null);
        this.softKeyboard.hide();
        // Consumes every touch on the password field, so the system keyboard never opens. Instead
        // the in-app keyboard is shown and bound to the field, focus is taken, and the cursor is
        // placed at the touched x position. One flag value also turns on key shuffling.
        this.passwordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (AppConfig.getFlag() == 8654) {
                    MobileLoginSM.this.softKeyboard.setShuffleEnabled(true);
                }
                MobileLoginSM.this.softKeyboard.show();
                MobileLoginSM.this.softKeyboard.attachTo(MobileLoginSM.this.passwordEdit);
                MobileLoginSM.this.passwordEdit.requestFocus();
                MobileLoginSM.this.softKeyboard.setCursorFromX(motionEvent.getX());
                return true;
            }
        });
    }

    /**
     * Shows the agreement row and renders its linked list. LinkMovementMethod is needed for the
     * ClickableSpans built by buildProtocolText to receive taps.
     */
    private void showProtocol() {
        this.protocolLayout.setVisibility(View.VISIBLE);
        this.protocolText.setVisibility(View.VISIBLE);
        this.protocolText.setText(buildProtocolText(R.string.verify_hint));
        this.protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the code-request packet from the current phone text and terminal info, wraps it as a
     * single CryptoPacket of type 172 and sends it. The reply is matched against sendCodeRequest
     * in handleResponse. One flag value adds two extended-info fields.
     */
    private void requestVerifyCode() {
        String phone = this.phoneEdit.getText().toString();
        TradePacket tradePacket = new TradePacket("13028");
        tradePacket.setField("2002", phone);
        tradePacket.setField("1205", "13");
        tradePacket.setField("1750", TradeUtils.getTerminalInfo());
        if (AppConfig.getFlag() == 8638) {
            tradePacket.setField("6130", TradeUtils.getExtendedInfo());
            tradePacket.setField("6131", TradeUtils.getExtendedSignature());
        }
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(172, tradePacket.toBytes())};
        this.sendCodeRequest = new TradeRequest(packets);
        registRequestListener(this.sendCodeRequest);
        sendRequest(this.sendCodeRequest);
        // The loading dialog is closed again in handleResponse, handleTimeout or netException.
        getLoadingDialog().show();
    }

    private void initListeners() {
        // Enables the login button while the phone field holds any text, and disables it when the
        // field is empty. Length and password are checked later by onLoginClick.
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (charSequence.length() == 0) {
                    MobileLoginSM.this.loginButton.setBackgroundResource(R.drawable.btn_gray_1);
                    MobileLoginSM.this.loginButton.setTextColor(-16777216);
                    MobileLoginSM.this.loginButton.setEnabled(false);
                    return;
                }
                MobileLoginSM.this.loginButton.setBackgroundResource(R.drawable.btn_blue_blue);
                MobileLoginSM.this.loginButton.setTextColor(-1);
                MobileLoginSM.this.loginButton.setEnabled(true);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) MobileLoginSM.this.getSystemService("input_method")).hideSoftInputFromWindow(MobileLoginSM.this.passwordEdit.getWindowToken(), 0);
                if (!MobileLoginSM.this.isNetworkAvailable()) {
                    Toast.makeText(MobileLoginSM.this.getApplicationContext(), "网络不给力请重试！", 1).show();
                }
                MobileLoginSM.this.onLoginClick();
            }
        });
        // After checkPhone passes, one flag value needs the agreement box ticked, or agreement
        // given through showVerifyDialog, before the code is sent. Every other flag sends straight
        // away.
        this.sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MobileLoginSM.this.isNetworkAvailable()) {
                    Toast.makeText(MobileLoginSM.this.getApplicationContext(), "网络不给力请重试！", 1).show();
                    return;
                }
                if (MobileLoginSM.this.checkPhone()) {
                    if (AppConfig.getFlag() == 8627) {
                        if (MobileLoginSM.this.protocolChecked) {
                            MobileLoginSM.this.sendVerifyCode();
                        } else {
                            MobileLoginSM.this.showVerifyDialog();
                        }
                    } else {
                        MobileLoginSM.this.sendVerifyCode();
                    }
                }
            }
        });
        this.callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobileLoginSM.this.callHotline();
            }
        });
        // When the standard agreement display is supported, the box starts unticked, forceRead is
        // loaded from the database, and only then is the list rendered. The database resources are
        // released right after reading.
        if (AppConfig.isSupportStandardProtocolShow()) {
            setProtocolChecked(false);
            DzhDatabase instance = DzhDatabase.getInstance();
            this.forceReadFlag = instance.getStringValue("YSXY_FORCE_READ");
            this.forceRead = TextUtils.isEmpty(this.forceReadFlag) || TextUtils.equals(this.forceReadFlag, "1");
            instance.releaseResources();
            showProtocol();
        }
        // If an earlier login has stored agreement acceptance, the box simply toggles. Otherwise,
        // ticking it under forceRead requires every entry in protocolReadMap to be true. If any
        // entry is false, a reminder dialog appears and the box stays unticked. Unticking is
        // allowed in every case.
        this.protocolCheckImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DzhDatabase.getInstance().isAgreementAccepted()) {
                    MobileLoginSM.this.setProtocolChecked(!MobileLoginSM.this.protocolChecked);
                } else if (!MobileLoginSM.this.protocolChecked && MobileLoginSM.this.forceRead) {
                    // An empty map counts as all read, so ticking is then allowed.
                    boolean allRead = true;
                    for (Boolean read : MobileLoginSM.this.protocolReadMap.values()) {
                        if (!read.booleanValue()) {
                            allRead = false;
                            break;
                        }
                    }
                    if (!allRead) {
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.setTitle("提示");
                        confirmDialog.setContentText(MobileLoginSM.this.getResources().getString(R.string.trade_login_remind_dialog_unread_tip_xc));
                        confirmDialog.setConfirmButton("确认", null);
                        confirmDialog.showIn(MobileLoginSM.this);
                        return;
                    }
                    MobileLoginSM.this.setProtocolChecked(true);
                } else {
                    MobileLoginSM.this.setProtocolChecked(!MobileLoginSM.this.protocolChecked);
                }
            }
        });
    }

    /**
     * With a session key present, starts the countdown and sends the code at once. Without one,
     * needsKeyExchange connects and its success callback performs the same two steps.
     */
    private void sendVerifyCode() {
        if (!needsKeyExchange(0)) {
            startCountdown();
            requestVerifyCode();
        }
    }

    /**
     * Sends the phone and password as one encrypted packet. The password is stored as the request
     * tag, so handleResponse saves exactly the value sent even if the field changes while waiting.
     */
    private void requestLogin() {
        String phone = this.phoneEdit.getText().toString();
        String password = this.passwordEdit.getText().toString();
        TradePacket tradePacket = new TradePacket("13016");
        tradePacket.setField("2002", phone);
        tradePacket.setField("2007", password);
        tradePacket.setField("1750", TradeUtils.getTerminalInfo());
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(172, tradePacket.toBytes())};
        this.verifyRequest = new TradeRequest(packets);
        this.verifyRequest.setTag(password);
        registRequestListener(this.verifyRequest);
        sendRequest(this.verifyRequest);
        getLoadingDialog().show();
    }

    /**
     * Appends the number to the hint and turns only the number into an underline-free link that
     * calls callHotline. indexOf finds where the number starts. For example, after the
     * 21-character hint, a 10-digit number gets spans from 21 to 31. Flag 34 is
     * SPAN_EXCLUSIVE_INCLUSIVE.
     */
    private void showHotline() {
        this.phoneNumberLayout.setVisibility(View.VISIBLE);
        String text = this.hotlineHint + this.hotlinePhone;
        if (AppConfig.getFlag() == 8624) {
            text = text + "，按5号键自助查询";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = text.indexOf(this.hotlinePhone);
        builder.setSpan(new ForegroundColorSpan(-16776961), start, this.hotlinePhone.length() + start, 34);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                MobileLoginSM.this.callHotline();
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        }, start, this.hotlinePhone.length() + start, 34);
        this.callText.setText(builder);
        this.callText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds a dialog that back or outside taps cannot cancel, with the agreements listed as
     * links. When agreement is not yet stored or ticked and forceRead applies, the confirm button
     * is coloured by allProtocolsRead. The dialog then stays open on confirm, so the handler below
     * can refuse.
     */
    private void showVerifyDialog() {
        this.verifyDialog = new ConfirmDialog();
        this.verifyDialog.setTitle(getResources().getString(R.string.send_verify_code_dialog_title));
        this.verifyDialog.setContentSpan(buildProtocolText(R.string.send_verify_code_dialog_content));
        if (!DzhDatabase.getInstance().isAgreementAccepted() && !this.protocolChecked && this.forceRead) {
            this.allProtocolsRead = true;
            for (Boolean read : this.protocolReadMap.values()) {
                if (!read) {
                    this.allProtocolsRead = false;
                    break;
                }
            }
            this.verifyDialog.setConfirmColor(this.allProtocolsRead ? -12748816 : -6710887);
            this.verifyDialog.setNoAutoDismiss(true);
        }
        this.verifyDialog.setCancelable(false);
        this.verifyDialog.setCancelButton("取消", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                MobileLoginSM.this.verifyDialog.dismiss();
            }
        });
        // Re-tests the same condition against allProtocolsRead, which link clicks update while the
        // dialog is open. When the test passes, the dialog closes, the box is ticked and the code
        // is sent, so confirming counts as agreeing. Otherwise a toast asks the user to read all
        // agreements.
        this.verifyDialog.setConfirmButton("同意", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (!DzhDatabase.getInstance().isAgreementAccepted() && !MobileLoginSM.this.protocolChecked
                        && MobileLoginSM.this.forceRead && !MobileLoginSM.this.allProtocolsRead) {
                    Toast.makeText(MobileLoginSM.this.getApplicationContext(), MobileLoginSM.this.getResources().getString(R.string.trade_login_remind_dialog_unread_tip_xc), 1).show();
                } else {
                    MobileLoginSM.this.verifyDialog.dismiss();
                    MobileLoginSM.this.setProtocolChecked(true);
                    MobileLoginSM.this.sendVerifyCode();
                }
            }
        });
        this.verifyDialog.showIn(this);
    }

    /**
     * Posts the runnable with no delay, so the first tick runs on the next pass of the handler's
     * message loop.
     */
    public void startCountdown() {
        this.handler.postDelayed(this.countdownRunnable, 0L);
    }

    /**
     * Removes any pending tick and resets the remaining time from the resource, so the next
     * startCountdown begins a full countdown. It also re-enables the label with its original text.
     */
    public void stopCountdown() {
        this.handler.removeCallbacks(this.countdownRunnable);
        this.countdownMillis = getResources().getInteger(R.integer.MOBILE_VERIFY_CODE_TIME);
        this.sendCodeText.setTextColor(-12563843);
        this.sendCodeText.setText(this.sendCodeLabel);
        this.sendCodeText.setEnabled(true);
    }

    /**
     * Tag 0 on a header child is handled as back: it reports failure to a waiting trade listener
     * when loginClose is set, then finishes. Returns false for every tag.
     */
    @Override
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            if (this.loginClose && TradeManager.getInstance().getListener() != null) {
                TradeManager.getInstance().getListener().onTradeFailure();
                TradeManager.getInstance().setListener((TradeManager.TradeListener) null);
            }
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        // Uses header style 40. The title is the app name for one flag value and the broker name
        // from AppConfig for every other flag.
        titleConfig.style = 40;
        if (AppConfig.getFlag() == 8606) {
            titleConfig.title = getResources().getString(R.string.app_name);
        } else {
            titleConfig.title = AppConfig.getQsName();
        }
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    /**
     * Dismisses the loading dialog for any reply, then dispatches by which stored request this is.
     */
    @Override
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        TradeManager.getInstance().getTradeType();
        getLoadingDialog().dismiss();
        if (netRequest == this.hotlineRequest) {
            RawResponse rawResponse = (RawResponse) netResponse;
            if (rawResponse == null) {
                return;
            }
            try {
                byte[] data = rawResponse.getData();
                // The tag is the Boolean set by requestHotline: false when fetched during init,
                // true when callHotline asked for it.
                boolean dial = (Boolean) netRequest.getTag();
                String json = new String(data, "UTF-8");
                // Expects a JSON array whose first object holds a "phone" array, and takes its
                // first entry. A reply of any other shape throws JSONException, which is only
                // logged, and hotlinePhone keeps its earlier value.
                this.hotlinePhone = new JSONArray(json).getJSONObject(0).getJSONArray("phone").getString(0);
                showHotline();
                // A fetch from init only shows the number. A fetch from callHotline goes on to
                // dial, using the same per-flag branch as callHotline.
                if (!dial) {
                    return;
                }
                if (AppConfig.getFlag() != 8647 && AppConfig.getFlag() != 8627) {
                    startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + this.hotlinePhone)));
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
                    confirmDialog.setContentText("欢迎拨打" + AppConfig.getBrokerName() + "客服热线 电话:" + this.hotlinePhone);
                    confirmDialog.setConfirmButton("拨打电话", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + MobileLoginSM.this.hotlinePhone));
                            MobileLoginSM.this.startActivity(intent);
                        }
                    });
                    confirmDialog.setCancelButton("取消", null);
                    confirmDialog.showIn(this);
                }
            } catch (UnsupportedEncodingException e) {
                Functions.logException(e);
            } catch (JSONException e2) {
                Functions.logException(e2);
            }
        } else if (netRequest == this.sendCodeRequest) {
            CryptoPacket tradePack = ((TradeResponse2) netResponse).getTradePack();
            // Continues only when CryptoPacket.checkConnected accepts the reply.
            if (CryptoPacket.checkConnected(tradePack, this)) {
                TradePacket packet = TradePacket.parse(tradePack.getPayload());
                // On a failed reply, clears the packet kept by TradeUtils and shows the server's
                // message text.
                if (!packet.isSuccess()) {
                    TradeUtils.setLastPacket(null);
                    Toast.makeText(this, packet.getMessage(), 1).show();
                    return;
                }
                UserSession session = UserSession.getInstance();
                String phone = this.phoneEdit.getText().toString();
                // Grows userInfo to two slots when it is missing or shorter. It then saves the
                // phone with an empty password, so a later visit prefills only the number.
                if (UserSession.userInfo == null || UserSession.userInfo.length < 2) {
                    UserSession.userInfo = new String[2];
                }
                UserSession.userInfo[0] = phone;
                UserSession.userInfo[1] = "";
                session.save(43);
                Toast.makeText(this, "短信已发送,请查收密钥。", 1).show();
            }
        } else if (netRequest == this.verifyRequest) {
            CryptoPacket tradePack2 = ((TradeResponse2) netResponse).getTradePack();
            if (CryptoPacket.checkConnected(tradePack2, this)) {
                // A failed verification clears the kept packet and shows a short failure toast,
                // and the screen stays open.
                if (!TradePacket.parse(tradePack2.getPayload()).isSuccess()) {
                    TradeUtils.setLastPacket(null);
                    showShortToast("验证失败！");
                } else {
                    // The password comes from the request tag, so it matches what the server
                    // checked.
                    String password = (String) netRequest.getTag();
                    String phone = this.phoneEdit.getText().toString();
                    UserSession session = UserSession.getInstance();
                    if (UserSession.userInfo == null || UserSession.userInfo.length < 2) {
                        UserSession.userInfo = new String[2];
                    }
                    UserSession.userInfo[0] = phone;
                    UserSession.userInfo[1] = password;
                    session.save(43);
                    // Runs the shared success routing with this activity's intent extras before
                    // the screen closes.
                    onLoginSuccess(this);
                    finish();
                }
            }
        }
    }

    /**
     * Shows the timeout message (type 1) only while the loading dialog is still showing. A timeout
     * arriving after the reply was handled shows nothing.
     */
    @Override
    public void handleTimeout(NetRequest netRequest) {
        if (getLoadingDialog().isShowing()) {
            showNetworkError(1);
            getLoadingDialog().dismiss();
        }
    }

    /**
     * For one flag value with one-click login on, forwards this intent's extras to a redirect
     * target and finishes without building the layout. Otherwise it inflates the layout, finds the
     * views before the other setup steps use them, and fetches the hotline without dialling,
     * except for two flag values.
     */
    @Override
    public void init(Bundle bundle) {
        this.oneClickLogin = getIntent().getBooleanExtra("caida_one_click_login", true);
        if (AppConfig.getFlag() == 8646 && this.oneClickLogin) {
            Intent resolveIntent = RedirectUtil.resolveIntent(new RedirectServiceData(this, 5006));
            resolveIntent.putExtras(getIntent());
            startActivity(resolveIntent);
            finish();
            return;
        }
        setContentView(R.layout.mobilelogin_layout);
        this.countdownMillis = getResources().getInteger(R.integer.MOBILE_VERIFY_CODE_TIME);
        findViews();
        initSoftKeyboard();
        initListeners();
        initData();
        if (AppConfig.getFlag() != 8706 && AppConfig.getFlag() != 8638) {
            requestHotline(AppConfig.getFunctionalKfrxUrl(), false);
        }
    }

    /**
     * Same pattern as handleTimeout, but with message type 2, the connection error.
     */
    @Override
    public void netException(NetRequest netRequest, Exception exception) {
        if (getLoadingDialog().isShowing()) {
            showNetworkError(2);
            getLoadingDialog().dismiss();
        }
    }

    /**
     * Gives the same failure report as the header's back child when loginClose is set, after the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (this.loginClose && TradeManager.getInstance().getListener() != null) {
            TradeManager.getInstance().getListener().onTradeFailure();
            TradeManager.getInstance().setListener((TradeManager.TradeListener) null);
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK. It is routed to onBackPressed, and false is returned for
        // every key without calling super.
        if (i == 4) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Checks run in order: both fields filled, phone exactly 11 characters, agreement box ticked.
     * Only then does a "verifying" toast appear and login start, either at once or after the key
     * exchange. For example, "12345" with a password stops at the length message.
     */
    public void onLoginClick() {
        String phone = this.phoneEdit.getText().toString();
        String password = this.passwordEdit.getText().toString();
        if (phone.length() != 0 && password.length() != 0) {
            if (phone.length() != 11) {
                Toast makeText = Toast.makeText(this, "　　手机号码须为 11 位。", Toast.LENGTH_SHORT);
                makeText.setGravity(17, 0, 0);
                makeText.show();
                return;
            }
            if (!this.protocolChecked) {
                showShortToast("请先阅读并勾选以下协议内容");
                return;
            }
            Toast makeText = Toast.makeText(this, "　　正在验证，请稍候……", Toast.LENGTH_SHORT);
            makeText.setGravity(17, 0, 0);
            makeText.show();
            if (!needsKeyExchange(1)) {
                requestLogin();
            }
            return;
        }
        Toast makeText = Toast.makeText(this, "　　手机号码、通信密码都必须填写。", Toast.LENGTH_SHORT);
        makeText.setGravity(17, 0, 0);
        makeText.show();
    }

    /**
     * Returns true only for a phone field of exactly 11 characters, showing a long toast for an
     * empty or wrong-length value.
     */
    public boolean checkPhone() {
        String phone = this.phoneEdit.getText().toString();
        if (phone.length() == 0) {
            Toast.makeText(this, "　　手机号码必须填写。", 1).show();
            return false;
        }
        if (phone.length() != 11) {
            Toast.makeText(this, "　　手机号码须为 11 位。", 1).show();
            return false;
        }
        return true;
    }

    /**
     * Keeps protocolChecked and the checkbox image in step; every change to the flag goes through
     * here.
     */
    private void setProtocolChecked(boolean checked) {
        if (checked) {
            this.protocolChecked = true;
            this.protocolCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_check));
        } else {
            this.protocolChecked = false;
            this.protocolCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_uncheck));
        }
    }

    // Returns true while no session key exists; the exchange then runs the pending action (0: send code, 1: login).
    private boolean needsKeyExchange(final int action) {
        byte[] key = KeyStore.getKey();
        if (key == null) {
            getLoadingDialog().show();
            // The success callback replays the pending action and then closes the loading dialog.
            // On failure only the dialog closes, so the user must tap again.
            TradeManager.getInstance().connect(new TradeManager.AccountCallback() {
                @Override
                public void onFailure() {
                    MobileLoginSM.this.getLoadingDialog().dismiss();
                }

                @Override
                public void onSuccess() {
                    if (action == 0) {
                        MobileLoginSM.this.startCountdown();
                        MobileLoginSM.this.requestVerifyCode();
                    } else if (action == 1) {
                        MobileLoginSM.this.requestLogin();
                    }
                    MobileLoginSM.this.getLoadingDialog().dismiss();
                }
            }, false);
        }
        // Reads the key again rather than reusing the earlier null result.
        return KeyStore.getKey() == null;
    }

    /**
     * Joins agreement names as 《a》、《b》和《c》 and records each bracketed name's start and end in that
     * string. It then formats the resource with the list and shifts each range by where the list
     * starts in the result. For example, with A and B the list is 《A》和《B》 with ranges 0–3 and 4–7.
     * If the list starts at index 5, spans cover 5–8 and 9–12. With no agreements, an empty
     * builder is returned.
     */
    private SpannableStringBuilder buildProtocolText(int resId) {
        String names = "";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        List protocols = TradeUtils.getProtocolList(this);
        if (protocols != null && protocols.size() > 0) {
            List<Integer[]> ranges = new ArrayList<>();
            for (int i = 0; i < protocols.size(); i++) {
                int start = names.length();
                names = names + "《" + ((String[]) protocols.get(i))[0] + "》";
                // Adds unseen names as unread without resetting entries already marked read by
                // earlier builds.
                if (!this.protocolReadMap.containsKey(((String[]) protocols.get(i))[0])) {
                    this.protocolReadMap.put(((String[]) protocols.get(i))[0], false);
                }
                ranges.add(new Integer[]{Integer.valueOf(start), Integer.valueOf(names.length())});
                // The last two names are joined by 和 and every earlier pair by 、, so a single name
                // gets no separator.
                if (i == protocols.size() - 2) {
                    names = names + "和";
                } else if (i < protocols.size() - 1) {
                    names = names + "、";
                }
            }
            spannableStringBuilder = new SpannableStringBuilder(getString(resId, names));
            // Offset of the list inside the formatted text, counting the leading "《".
            int offset = spannableStringBuilder.toString().indexOf(((String[]) protocols.get(0))[0]) - 1;
            for (int i = 0; i < ranges.size(); i++) {
                final String[] protocol = (String[]) protocols.get(i);
                // A click opens the agreement and marks it read. When forcing applies, it also
                // recomputes allProtocolsRead and recolours an open verify dialog's confirm
                // button: one colour when everything is read, another otherwise.
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        TradeUtils.openProtocol(protocol, MobileLoginSM.this);
                        MobileLoginSM.this.protocolReadMap.put(protocol[0], true);
                        if (!DzhDatabase.getInstance().isAgreementAccepted() && !MobileLoginSM.this.protocolChecked && MobileLoginSM.this.forceRead) {
                            MobileLoginSM.this.allProtocolsRead = true;
                            for (Boolean read : MobileLoginSM.this.protocolReadMap.values()) {
                                if (!read) {
                                    MobileLoginSM.this.allProtocolsRead = false;
                                    break;
                                }
                            }
                            if (MobileLoginSM.this.verifyDialog != null && MobileLoginSM.this.verifyDialog.getConfirmButton() != null) {
                                MobileLoginSM.this.verifyDialog.getConfirmButton().setTextColor(MobileLoginSM.this.allProtocolsRead ? -12748816 : -6710887);
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        super.updateDrawState(textPaint);
                        textPaint.setColor(MobileLoginSM.this.getResources().getColor(R.color.approriateness_blue));
                        textPaint.setUnderlineText(false);
                    }
                }, ranges.get(i)[0].intValue() + offset, ranges.get(i)[1].intValue() + offset, 33);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Type 0 reports missing server data, 1 a timeout and 2 a connection error; any other value
     * shows nothing. This screen passes 1 and 2.
     */
    public void showNetworkError(int type) {
        if (type != 0) {
            if (type != 1) {
                if (type == 2) {
                    Toast makeText = Toast.makeText(this, "  网络连接异常请重试......", Toast.LENGTH_SHORT);
                    makeText.setGravity(17, 0, 0);
                    makeText.show();
                }
            } else {
                Toast makeText = Toast.makeText(this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
                makeText.setGravity(17, 0, 0);
                makeText.show();
            }
        } else {
            Toast makeText = Toast.makeText(this, "未从服务器上取到数据请重试！", Toast.LENGTH_SHORT);
            makeText.setGravity(17, 0, 0);
            makeText.show();
        }
    }

    /**
     * Keeps the system keyboard from appearing for the field. On API 14 and up it sets the
     * window's soft input mode to 3 (SOFT_INPUT_STATE_ALWAYS_HIDDEN) and reflectively calls the
     * focus-keyboard setter with false, under the method name each API range uses. Below 14 it
     * clears the input type instead. Reflection failures are only logged.
     */
    private void disableSoftInput(EditText editText) {
        int sdkInt = Build.VERSION.SDK_INT;
        String str;
        if (sdkInt >= 16) {
            str = "setShowSoftInputOnFocus";
        } else if (sdkInt >= 14) {
            str = "setSoftInputShownOnFocus";
        } else {
            str = null;
        }
        if (str == null) {
            editText.setInputType(0);
        } else {
            getWindow().setSoftInputMode(3);
            try {
                Method method = EditText.class.getMethod(str, boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
    }

    /**
     * Sends a plain request to the given URL, with the dial choice stored as a Boolean tag.
     * handleResponse reads that tag back to decide whether to dial after parsing.
     */
    private void requestHotline(String url, boolean dial) {
        this.hotlineRequest = new ParamRequest();
        this.hotlineRequest.setUrl(url);
        this.hotlineRequest.setTag(Boolean.valueOf(dial));
        registRequestListener(this.hotlineRequest);
        sendRequest(this.hotlineRequest);
    }

    /**
     * Enables two push features when supported, records agreement acceptance (which later lets the
     * checkbox toggle freely) and syncs self-selected stocks. For one flag value it also resolves
     * two redirect targets. A waiting trade listener takes priority: it is told of success and
     * cleared, and the remaining routing is skipped.
     */
    public static void onLoginSuccess(Activity activity) {
        if (AppConfig.isSupportServicePush() && AppConfig.isSupportSelfTransactionPush()) {
            com.android.dazhihui.AppConfig.getInstance().setSelfTransactionPushEnabled(true);
            com.android.dazhihui.AppConfig.getInstance().setSelfTransactionPushFlag(1);
        }
        if (AppConfig.isSupportServicePush() && AppConfig.isSupportNewStockFirstOpenPush()) {
            com.android.dazhihui.AppConfig.getInstance().setNewStockPushEnabled(true);
            com.android.dazhihui.AppConfig.getInstance().setNewStockPushFlag(1);
        }
        DzhDatabase.getInstance().setAgreementAccepted(true);
        // Group sync is used only in grouping mode without custom mode; every other case runs the
        // union sync.
        if (AppConfig.isCustomSelfStockMode()) {
            SelfSelectedStockManager.getInstance().autoSyncSelectedStks_3003_Union();
        } else if (AppConfig.isSelfGrouping()) {
            SelfGroupManager.getInstance().syncGroups((RequestCallback) null);
        } else {
            SelfSelectedStockManager.getInstance().autoSyncSelectedStks_3003_Union();
        }
        if (AppConfig.getFlag() == 8653) {
            RedirectUtil.resolveIntent(new RedirectServiceData(activity, null, 5018));
            RedirectUtil.resolveIntent(new RedirectServiceData(activity, null, 5033));
        }
        if (TradeManager.getInstance().getListener() != null) {
            TradeManager.getInstance().getListener().onTradeSuccess();
            TradeManager.getInstance().setListener((TradeManager.TradeListener) null);
            MobileLogin.loginPending = false;
            return;
        }
        // Extras come from the passed activity. yptype is read as a number and turned into text,
        // so a missing key gives "0", while null appears only when there are no extras at all.
        Bundle extras = activity.getIntent().getExtras();
        int type;
        String gotoFlag;
        boolean xcLoginProcedure;
        int shSzType;
        String tag;
        String ypType;
        if (extras != null) {
            type = extras.getInt("type", 0);
            gotoFlag = extras.getString("gotoFlag");
            xcLoginProcedure = extras.getBoolean("xcLoginProcedure");
            shSzType = extras.getInt("sh_sz_type", 0);
            tag = extras.getString("tag");
            ypType = "" + extras.getInt("yptype");
        } else {
            ypType = null;
            gotoFlag = null;
            tag = null;
            type = 0;
            xcLoginProcedure = false;
            shSzType = 0;
        }
        // Type 3 skips routing and only clears loginPending.
        if (type != 3) {
            Bundle arguments;
            // Reuses any arguments already stored in TradeManager, so keys set elsewhere survive;
            // gotoFlag is added only when present.
            if (TradeManager.getInstance().getArguments() != null) {
                arguments = TradeManager.getInstance().getArguments();
            } else {
                arguments = new Bundle();
            }
            arguments.putBoolean("accobool", false);
            if (gotoFlag != null) {
                arguments.putString("gotoFlag", gotoFlag);
            }
            arguments.putBoolean("xcLoginProcedure", xcLoginProcedure);
            arguments.putInt("sh_sz_type", shSzType);
            // For one flag value, the tag, or an empty string when there is none, goes in a fresh
            // intent to a redirect target. A ypType of "3" stops there without starting trade
            // login.
            if (AppConfig.getFlag() == 8662) {
                Intent intent = new Intent();
                Bundle tagBundle = new Bundle();
                if (tag != null) {
                    arguments.putString("tag", tag);
                    tagBundle.putString("tag", tag);
                } else {
                    tagBundle.putString("tag", "");
                }
                intent.putExtras(tagBundle);
                if ("3".equals(ypType)) {
                    RedirectUtil.resolveIntent(new RedirectServiceData(activity, intent, 5018));
                    MobileLogin.loginPending = false;
                    return;
                }
                RedirectUtil.resolveIntent(new RedirectServiceData(activity, intent, 5018));
            }
            TradeLogin.pendingAccountSelect = false;
            arguments.putBoolean("isfromlogininfo", true);
            TradeManager.getInstance().setArguments(arguments);
            // Passes the intent's type to startLogin only when gotoFlag is login_deal_close; every
            // other case passes 0.
            if ("login_deal_close".equals(arguments.getString("gotoFlag"))) {
                TradeUtils.startLogin(activity, type);
            } else {
                TradeUtils.startLogin(activity, 0);
            }
        }
        MobileLogin.loginPending = false;
    }

    @Override
    protected void onFinish() {
    }
}
