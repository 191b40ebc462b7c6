/*
 * Runs a phone-number login screen that takes an 11-digit mobile number, makes the user tick an
 * agreement checkbox, and then hands off to a verification screen. init inflates the layout, looks
 * up the views and wires the listeners. A text watcher keeps the send button enabled only while
 * the field holds exactly 11 characters. A valid send forwards the number together with any
 * incoming extras to MobileVerifyJz and waits for its result, closing this screen when that result
 * is 1. Tapping either agreement link reads cached JSON from preferences to decide how that
 * document is shown.
 */
package com.android.dazhihui.ui.delegate.screen.jzlogin;

import com.android.dazhihui.push.AppContext;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeTextNew;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机号登录入口
 */
public class MobileLoginJz extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private Button sendButton;
    private ImageView closeImage;

    private ImageView protocolCheck;
    /**
     * Starts false, so the user has to tick the box before send will proceed; only the checkbox
     * image's click handler flips it.
     */
    private boolean protocolChecked = false;
    private TextView userAgreeText;
    private TextView privatePolicyText;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The order matters: the layout must be set before findViews, and findViews must run
        // before initListeners, or the lookups return null and attaching listeners throws.
        setContentView(R.layout.mobile_login_jz);
        findViews();
        initListeners();
        initData();
    }

    private void initListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters rather than digits, so 10 or 12 characters disable the button
                // and exactly 11 enables it.
                if (s.length() == 11) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        closeImage.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        protocolCheck.setOnClickListener(this);
        userAgreeText.setOnClickListener(this);
        privatePolicyText.setOnClickListener(this);
    }

    private void initData() {

    }

    private void findViews() {
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        sendButton = (Button) findViewById(R.id.btn_send);
        closeImage = (ImageView) findViewById(R.id.img_close);
        protocolCheck = (ImageView) findViewById(R.id.img_protocol_check);
        userAgreeText = (TextView) findViewById(R.id.tv_user_agree);
        privatePolicyText = (TextView) findViewById(R.id.tv_private_policy);
    }

    private boolean isNetworkAvailable() {
        // Treats the network as available whenever the shared AppContext holds a non-null
        // connection object; nothing is sent to test the link.
        return AppContext.getInstance().getConnection() != null;
    }

    private void gotoVerify() {
        String mobilePhone = phoneEdit.getText().toString();
        Intent intent = new Intent();
        // Reuses the extras this screen was started with, so whatever the caller passed also
        // reaches the verify screen; a "phone" key already present is overwritten.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("phone", mobilePhone);
        intent.setClass(MobileLoginJz.this, MobileVerifyJz.class);
        intent.putExtras(bundle);
        // onActivityResult never checks request code 0; it reacts only to the result code.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from the verify screen closes this screen too. Any other code,
        // including a plain back-out with code 0, leaves the user here to edit the number.
        if (resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close) {
            finish();

        } else if (id == R.id.btn_send) {
            // The checks run in order (network, empty, length, protocol), and the first one that
            // fails shows its own toast and stops. Because the button is normally enabled only at
            // length 11, the two length messages mostly matter if send is reached some other way.
            if (!isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
                return;
            }
            if (phoneEdit.getText().toString().length() == 0) {
                Toast.makeText(MobileLoginJz.this, "　　手机号码必须填写。", Toast.LENGTH_LONG).show();
                return;
            }
            if (phoneEdit.getText().toString().length() != 11) {
                Toast.makeText(MobileLoginJz.this, "　　手机号码须为 11 位。", Toast.LENGTH_LONG).show();
                return;
            }
            if (!protocolChecked) {
                showShortToast("请阅读并勾选下方用户协议和隐私政策。");
                return;
            }

            gotoVerify();

        } else if (id == R.id.img_protocol_check) {
            // Flips the flag and swaps the icon together, so the image always matches
            // protocolChecked.
            if (protocolChecked) {
                protocolChecked = false;
                protocolCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_uncheck));
            } else {
                protocolChecked = true;
                protocolCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_check));
            }

        } else if (id == R.id.tv_user_agree) {
            openAgreement(false);

        } else if (id == R.id.tv_private_policy) {
            openAgreement(true);

        }
    }

    /**
     * Parses the "TIP_JSON" preference as an array, takes data.kjxy from its first element, and
     * looks for the first entry whose flag matches the requested document. An rb of "0" shows the
     * info text in TradeTextNew under the value as title, and "1" opens info as a URL in
     * BrowserActivity.
     */
    private void openAgreement(boolean isPrivatePolicy) {
        AppPreferences prefs = AppPreferences.getInstance(this);
        String json = prefs.getString("TIP_JSON");
        try {
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONArray array1 = jsonObj.getJSONObject("data").getJSONArray("kjxy");
            for (int i = 0; i < array1.length(); i++) {
                JSONObject object = array1.getJSONObject(i);
                String flag = object.optString("flag");
                String value = object.optString("value"); // 标题
                String info = object.optString("info"); // 链接地址或内容
                // A missing rb defaults to "0", so such an entry is shown as local text.
                String rb = object.optString("rb", "0"); // 0本地展示 1web展示
                if (isPrivatePolicy && flag.equals("yszc")) { // 隐私政策
                    if (rb.equals("0")) {
                        Intent intent = new Intent(this, TradeTextNew.class);
                        intent.putExtra("title", value);
                        intent.putExtra("str", info);
                        startActivity(intent);
                    } else if (rb.equals("1")) {
                        Intent intent = new Intent(this, BrowserActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("names", value);
                        mBundle.putString("nexturl", info);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                    // Stops at the first matching entry even when rb is neither "0" nor "1", in
                    // which case nothing opens; later entries with the same flag are never read.
                    return;
                } else if (!isPrivatePolicy && flag.equals("yhxy")) { // 用户协议
                    if (rb.equals("0")) {
                        Intent intent = new Intent(this, TradeTextNew.class);
                        intent.putExtra("title", value);
                        intent.putExtra("str", info);
                        startActivity(intent);
                    } else if (rb.equals("1")) {
                        Intent intent = new Intent(this, BrowserActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("names", value);
                        mBundle.putString("nexturl", info);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // Missing or malformed JSON, such as an absent preference or no kjxy array, lands
            // here: nothing opens and the exception is only printed.
            e.printStackTrace();
        }
    }

}
