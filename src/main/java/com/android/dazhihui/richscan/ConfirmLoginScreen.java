/*
 * Confirms a login that was started by scanning a QR code, using the uuid, push_id, msg and
 * product_id extras passed from the scanner. Pressing the login button sends one batch request:
 * outer packet 2972 wrapping sub-packet 175, whose string is a JSON body with the user name, an
 * RSA-encrypted password and the scanned fields. The reply is read back as 2972/175 JSON, and a
 * result of 0 is success. A bad or negative reply closes the screen with a toast. A timeout or
 * network exception keeps the screen open and lets the user press login again. The product id
 * decides which explanatory panel is visible.
 */
package com.android.dazhihui.richscan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.JsonUtil;
import android.util.Base64;
import com.android.dazhihui.util.RsaHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmLoginScreen extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, View.OnClickListener {
    private Button btnLogin;
    /**
     * Holds the latest request; each tap on login replaces it with a new one.
     */
    private BatchRequest loginRequest;
    private String msg;
    private String productId;
    private String pushId;
    private TextView tvCancle;
    private String uuid;
    private View viewLLIpad;
    private View viewLLIpadNotice;
    private View viewLLTv;
    private DzhHeader whole_header_confirm_login;

    /**
     * Extras that were missing are stored as null values in the map before it becomes JSON.
     */
    private String buildRequestJson() {
        Map<String, String> loginRequestMap = new HashMap<>();
        loginRequestMap.put("uname", UserManager.getInstance().getUserName());
        loginRequestMap.put("password", getEncryptedPassword());
        loginRequestMap.put("push_id", this.pushId);
        loginRequestMap.put("msg", this.msg);
        loginRequestMap.put("uuid", this.uuid);
        return new JSONObject(loginRequestMap).toString();
    }

    /**
     * The stored MD5 password string is RSA-encrypted and then Base64-encoded without line breaks.
     * Any failure returns null, and the request is still built and sent with that value.
     */
    private String getEncryptedPassword() {
        String password;
        try {
            password = UserManager.getInstance().getUserMD5Pwd();
            return Base64.encodeToString(new RsaHelper(this).encrypt(password.getBytes()), Base64.NO_WRAP);
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    // True if any of the limit-right bits 7, 8 or 19 is set
    private boolean hasIpadRight() {
        // Example: a limit right of 256 has only bit 8 set. 256>>>7 is 2, and 2&1 is 0, so the
        // first test fails. 256>>>8 is 1, so the method returns true without checking bit 19.
        if (((int) ((UserManager.getInstance().getLimitRight() >>> 7) & 1)) == 1 || ((int) ((UserManager.getInstance().getLimitRight() >>> 8) & 1)) == 1) {
            return true;
        }
        return ((int) ((UserManager.getInstance().getLimitRight() >>> 19) & 1)) == 1;
    }

    private void sendLoginRequest() {
        // Outer protocol 2972 with type 2 wraps sub-packet 175. handleResponse expects the same
        // 2972 and 175 numbers back.
        PacketWriter pw = new PacketWriter(2972);
        pw.setType(2);
        PacketWriter p = new PacketWriter(175);
        p.writeString(buildRequestJson());
        pw.addSubPacket(p);
        this.loginRequest = new BatchRequest(pw, BatchRequest.PageType.SCREEN);
        // This screen receives handleResponse, handleTimeout or netException for the request.
        this.loginRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(this.loginRequest);
    }

    /**
     * Depends on findViews having run, and on init having set productId. "1" shows the iPad panel,
     * plus its notice only when hasIpadRight is true. "2" shows the TV panel. Any other value,
     * including null, shows neither.
     */
    private void setupViews() {
        this.whole_header_confirm_login.setOnHeaderButtonClickListener(this);
        this.whole_header_confirm_login.setup(this, this);
        // Replaces the left header button's background with a fully transparent colour.
        this.whole_header_confirm_login.findViewById(R.id.head_left).setBackgroundDrawable(new ColorDrawable(0));
        this.btnLogin.setOnClickListener(this);
        this.tvCancle.setOnClickListener(this);
        if ("1".equals(this.productId)) {
            this.viewLLIpad.setVisibility(View.VISIBLE);
            if (hasIpadRight()) {
                this.viewLLIpadNotice.setVisibility(View.VISIBLE);
            }
        } else if ("2".equals(this.productId)) {
            this.viewLLTv.setVisibility(View.VISIBLE);
        }
    }

    private void onLoginSuccess() {
        ToastMaker.showTimedToast(this, "登录成功");
        finish();
    }

    private void findViews() {
        this.whole_header_confirm_login = (DzhHeader) findViewById(R.id.header_confirm_login);
        this.viewLLTv = findViewById(R.id.ll_tv);
        this.viewLLIpad = findViewById(R.id.ll_ipad);
        this.viewLLIpadNotice = findViewById(R.id.ll_ipad_notice);
        this.btnLogin = (Button) findViewById(R.id.btn_login);
        this.tvCancle = (TextView) findViewById(R.id.tv_cancle);
    }

    private void init() {
        Intent intent = getIntent();
        // Without an intent, all four fields stay null, so only the default layout shows and the
        // JSON carries nulls.
        if (intent != null) {
            this.uuid = intent.getStringExtra("uuid");
            this.pushId = intent.getStringExtra("push_id");
            this.msg = intent.getStringExtra("msg");
            this.productId = intent.getStringExtra("product_id");
        }
    }

    @Override // com.android.dazhihui.ui.widget.DzhHeader.ChildClickListener
    public boolean OnChildClick(View v) {
        // A header child tagged 0 closes the screen and other tags are ignored. False is returned
        // in every case.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override // com.android.dazhihui.ui.widget.DzhHeader.TitleListener
    public void createTitleObj(Context context, DzhHeader.TitleConfig objTitleConfig) {
        objTitleConfig.style = 4386;
        objTitleConfig.context = this;
        objTitleConfig.rightText = "关闭";
        objTitleConfig.title = "登录";
    }

    @Override // com.android.dazhihui.ui.widget.DzhHeader.TitleListener
    public void getTitle(DzhHeader dzhHeader) {
    }

    @Override // com.android.dazhihui.network.protocol.ResponseListener
    public void handleResponse(NetRequest request, NetResponse response) {
        ResponsePacket data;
        Functions.log("ConfirmLoginScreen", "handleResponse");
        if (response instanceof ResponsePacket) {
            data = (ResponsePacket) response;
        } else {
            data = null;
        }
        if (data == null) {
            showLoginError(null, true);
            return;
        }
        ResponsePacket.Payload payloadData = data.getPayload();
        if (payloadData == null) {
            showLoginError(null, true);
        } else if (payloadData.protocol == 2972) {
            PacketReader reader = new PacketReader(payloadData.data);
            try {
                // The sub-packet header is one byte, then the type as an unsigned short, then two
                // more unsigned shorts that are read only to reach the string.
                reader.readByte();
                int type = reader.readUnsignedShort();
                reader.readUnsignedShort();
                reader.readUnsignedShort();
                if (type == 175) {
                    String json = reader.readString();
                    Functions.log("ConfirmLoginScreen", "handleResponse type = 175 ,res=" + json);
                    JSONObject jsonObject = new JSONObject(json);
                    // A reply without "result" counts as -1 and therefore as failure. Its "msg" is
                    // shown if present, otherwise a default asking to scan again.
                    if (jsonObject.optInt("result", -1) == 0) {
                        onLoginSuccess();
                    } else {
                        showLoginError(jsonObject.optString("msg", "登录失败,请重新扫描二维码"), true);
                    }
                } else {
                    showLoginError(null, true);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                showLoginError(null, true);
            }
        } else {
            showLoginError(null, true);
        }
    }

    @Override // com.android.dazhihui.network.protocol.ResponseListener
    public void handleTimeout(NetRequest request) {
        Functions.log("ConfirmLoginScreen", "time out");
        showLoginError("登录失败,请重新点击\"登录\"确认", false);
    }

    @Override // com.android.dazhihui.ui.screen.BaseActivity
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.confirm_login_screen);
        // The order matters: extras first, then views, then setup, because setupViews reads both
        // productId and the views.
        init();
        findViews();
        setupViews();
    }

    @Override // com.android.dazhihui.network.protocol.ResponseListener
    public void netException(NetRequest request, Exception exception) {
        Functions.log("ConfirmLoginScreen", "netException \t" + exception.getMessage());
        // Same recovery as a timeout: the button is re-enabled and the screen stays.
        showLoginError("登录失败,请重新点击\"登录\"确认", false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            // The button is blocked for 2 s against double taps. It comes back after 2 s even if
            // no reply has arrived, and showLoginError re-enables it sooner on failure.
            this.btnLogin.setClickable(false);
            this.btnLogin.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfirmLoginScreen.this.btnLogin.setClickable(true);
                }
            }, 2000);
            sendLoginRequest();
        } else if (id == R.id.tv_cancle) {
            finish();
        }
    }

    private void showLoginError(String msg2, boolean isFinish) {
        // A null message falls back to the generic login-failure text.
        if (msg2 == null) {
            msg2 = "登录失败";
        }
        ToastMaker.showTimedToast(this, msg2);
        this.btnLogin.setClickable(true);
        if (isFinish) {
            finish();
        }
    }
}
