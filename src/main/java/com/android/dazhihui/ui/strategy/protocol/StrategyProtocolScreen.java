/*
 * Shows an agreement page in a web view, and once the user ticks the consent box and presses send,
 * records the consent on the strategy server and then fetches the strategy definitions. Each
 * request carries a "sign" header and answers through a ResultCallback. That callback forwards the
 * response text to ProtocolHandler as message 0 (signing) or 1 (definitions), and the handler
 * calls back into the screen to parse it. Signing must succeed before the definitions are
 * requested, and the number of definitions decides whether the robot screen opens directly or the
 * strategy menu is shown.
 */
package com.android.dazhihui.ui.strategy.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.strategy.StrategyMenu;
import com.android.dazhihui.ui.strategy.callback.ResultCallback;
import com.android.dazhihui.ui.strategy.model.StrategyItem;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;
import com.android.dazhihui.ui.widget.MyWebView;
import com.android.dazhihui.util.HttpUtil;
import com.android.dazhihui.util.RequestUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyProtocolScreen extends BaseActivity {
    /**
     * Set once the consent box is ticked; nothing here clears it again.
     */
    private boolean agreed;
    /**
     * Created in readExtras, which init runs before the send button gets its listener, so the
     * callbacks find it set.
     */
    private ProtocolHandler handler;
    private ImageView selectIcon;
    private RelativeLayout selectLayout;
    private Button sendButton;
    /**
     * Agreement page address from the url extra; stays null when the Intent has no extras.
     */
    private String url;
    private MyWebView webView;

    private void initViews() {
        this.webView = (MyWebView) findViewById(R.id.myWebView);
        this.selectLayout = (RelativeLayout) findViewById(R.id.sel_rl);
        this.selectIcon = (ImageView) findViewById(R.id.sel_iv);
        this.sendButton = (Button) findViewById(R.id.send_btn);
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.url = extras.getString("url", "");
            extras.getInt("id_Mark", 0);
        }
        this.agreed = false;
        // Handler() binds to the looper of the thread running init, so messages sent from the
        // network callbacks are handled on that thread.
        this.handler = new ProtocolHandler(this);
    }

    private void bindListeners() {
        this.webView.loadUrl(this.url);
        this.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tick is one-way: a second tap does nothing, and the send button stays
                // enabled.
                if (!StrategyProtocolScreen.this.agreed) {
                    StrategyProtocolScreen.this.agreed = true;
                    StrategyProtocolScreen.this.selectIcon.setImageResource(R.drawable.check_select);
                    StrategyProtocolScreen.this.sendButton.setEnabled(true);
                }
            }
        });
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StrategyProtocolScreen.this.submitAgreement();
            }
        });
    }

    private void submitAgreement() {
        // The common parameters plus the trading account and agreement id "1" are turned into one
        // entry list, which is both signed and posted.
        Map<String, String> params = RequestUtils.buildCommonParams();
        params.put("userAcct", TradeManager.getInstance().getCurrentAccount().getAccount());
        params.put("agreementId", "1");
        List<Map.Entry<String, String>> list = RequestUtils.sortParamEntries(params);
        // The request is signed over the sorted parameters
        Map<String, String> headers = new HashMap<>();
        headers.put("sign", RequestUtils.signParams(list));
        // The callback only forwards the raw text, and parsing waits for the handler so the
        // screen's views are touched from the handler's thread.
        HttpUtil.postJson(getString(R.string.STRATEGY_SERVER) + "/v1/agreement-def/saveTrace", list, headers, new ResultCallback() {
            @Override
            public void onResult(String result) {
                StringBuilder sb = new StringBuilder();
                sb.append("result=");
                sb.append(result);
                Message msg = Message.obtain();
                // what 0 routes this response to handleSignResult.
                msg.what = 0;
                msg.obj = result;
                StrategyProtocolScreen.this.handler.sendMessage(msg);
            }
        });
    }

    private void handleSignResult(String json) {
        // A null or empty response is ignored without any message, and malformed JSON is only
        // logged through printStackTrace.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsObject = new JSONObject(json);
                String code = jsObject.optString("code", "");
                if (code.equals("0")) {
                    // optBoolean gives false when result is missing or not a boolean, and that
                    // counts as a failed signing.
                    if (jsObject.optBoolean("result")) {
                        showMessage("协议签署成功");
                        // Only a confirmed signature moves on to the definitions request.
                        loadDefs();
                        return;
                    }
                    showMessage("协议签署失败");
                } else {
                    // Any code other than "0" is turned into user text by
                    // RequestUtils.getErrorMessage.
                    showMessage(RequestUtils.getErrorMessage(code));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void loadDefs() {
        Map<String, String> params = RequestUtils.buildCommonParams();
        List<Map.Entry<String, String>> list = RequestUtils.sortParamEntries(params);
        Map<String, String> headers = new HashMap<>();
        headers.put("sign", RequestUtils.signParams(list));
        // Signed like submitAgreement, but the map itself is sent as GET parameters while the
        // signature covers the entry list built from it.
        HttpUtil.sendHttpsRequest(getString(R.string.STRATEGY_SERVER) + "/v1/strategy-def/defs?", params, headers, "GET", new ResultCallback() {
            @Override
            public void onResult(String result) {
                StringBuilder sb = new StringBuilder();
                sb.append("result=");
                sb.append(result);
                Message msg = Message.obtain();
                // what 1 routes this response to handleDefsResult.
                msg.what = 1;
                msg.obj = result;
                StrategyProtocolScreen.this.handler.sendMessage(msg);
            }
        });
    }

    private void handleDefsResult(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsObject = new JSONObject(json);
                String code = jsObject.optString("code", "");
                if (code.equals("0")) {
                    JSONArray array = jsObject.optJSONArray("result");
                    // A missing result array, like an empty one, leaves the user on this screen
                    // with no message.
                    if (array == null) {
                        return;
                    }
                    // A single strategy opens directly, several are offered in a menu
                    if (array.length() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name_Mark", array.getJSONObject(0).optString("name"));
                        startScreen(NewRobotMain.class, bundle);
                    } else if (array.length() > 1) {
                        ArrayList<StrategyItem> items = new ArrayList<>();
                        int i = 0;
                        while (i < array.length()) {
                            JSONObject jo = array.getJSONObject(i);
                            StrategyItem item = new StrategyItem();
                            item.setName(jo.optString("name", ""));
                            item.setDepict(jo.optString("depict", ""));
                            item.setIcon(jo.optString("icon", ""));
                            items.add(item);
                            i++;
                        }
                        Bundle bundle2 = new Bundle();
                        // The menu is titled with the Strategy_Trade string, not with a definition
                        // name.
                        bundle2.putString("name_Mark", getResources().getString(R.string.Strategy_Trade));
                        bundle2.putSerializable("list", items);
                        startScreen(StrategyMenu.class, bundle2);
                    }
                    // Returning here means the error message below is shown only for codes other
                    // than "0".
                    return;
                }
                showMessage(RequestUtils.getErrorMessage(code));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.strategy_protocol_layout);
        readExtras();
        initViews();
        bindListeners();
    }

    // Delivers network results back to the screen on the main thread
    private static class ProtocolHandler extends Handler {
        /**
         * The weak reference keeps a pending message from holding a finished screen in memory; if
         * the screen has been collected, the message is dropped.
         */
        private final WeakReference<StrategyProtocolScreen> screenRef;

        public ProtocolHandler(StrategyProtocolScreen screen) {
            this.screenRef = new WeakReference<>(screen);
        }

        @Override
        public void handleMessage(Message msg) {
            StrategyProtocolScreen screen = this.screenRef.get();
            if (screen != null) {
                int i = msg.what;
                // Any what value other than 0 or 1 is ignored.
                if (i != 0) {
                    if (i == 1) {
                        screen.handleDefsResult((String) msg.obj);
                    }
                } else {
                    screen.handleSignResult((String) msg.obj);
                }
            }
        }
    }
}
