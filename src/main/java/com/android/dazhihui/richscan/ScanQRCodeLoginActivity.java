/*
 * Scanner that treats scanned text as login parameters. It parses product_id, uuid, push_id and
 * msg from an &-separated text. When uuid, push_id and product_id are all non-empty, it opens
 * ConfirmLoginScreen with them and closes itself. Any other text goes to the parent, which opens
 * it as a URL. As a ResponseListener it reads 2972/175 replies the same way ConfirmLoginScreen
 * does, but shows a toast and closes on each outcome it handles.
 */
package com.android.dazhihui.richscan;

import android.content.Intent;
import android.text.TextUtils;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.JsonUtil;

import org.json.JSONObject;

public class ScanQRCodeLoginActivity extends DzhRichScanActivity implements ResponseListener {
    private String msg;
    private String productId;
    private String pushId;
    private String uuid;

    private void launchConfirmLogin() {
        Intent intent = new Intent(this, ConfirmLoginScreen.class);
        intent.putExtra("uuid", this.uuid);
        intent.putExtra("push_id", this.pushId);
        intent.putExtra("msg", this.msg);
        intent.putExtra("product_id", this.productId);
        startActivity(intent);
    }

    private void onLoginSuccess() {
        ToastMaker.showTimedToast(this, "登录成功");
        finish();
    }

    /**
     * Splits on every "=" and keeps the second piece. "uuid" alone or "uuid=" yields null, because
     * split drops trailing empty strings.
     */
    private static String valueOf(String pair) {
        String[] parts = pair.split("=");
        return parts.length > 1 ? parts[1] : null;
    }

    private void showMessageAndFinish(String message) {
        ToastMaker.showTimedToast(this, message);
        finish();
    }

    @Override // com.android.dazhihui.richscan.DzhRichScanActivity
    protected void onResultText(String resultText) {
        Functions.log("ScanQRCodeLoginActivity", resultText);
        if (!TextUtils.isEmpty(resultText)) {
            // The text is read as key=value pairs joined by "&", and keys are matched by prefix. A
            // pair with nothing after "=" leaves that field empty. For "uuid=a=b",
            // only "a" is kept.
            for (String str : resultText.split("&")) {
                // Checks run in this order and the first prefix match wins, so "uuidx=7" sets uuid
                // to "7" and "msgid=5" sets msg to "5".
                if (str.startsWith("product_id")) {
                    this.productId = valueOf(str);
                } else if (str.startsWith("uuid")) {
                    this.uuid = valueOf(str);
                } else if (str.startsWith("push_id")) {
                    this.pushId = valueOf(str);
                } else if (str.startsWith("msg")) {
                    this.msg = valueOf(str);
                }
            }
        }
        // msg is not required. A scan with the three required fields but no msg still opens the
        // confirm screen with a null msg.
        if (TextUtils.isEmpty(this.uuid) || TextUtils.isEmpty(this.pushId) || TextUtils.isEmpty(this.productId)) {
            // The parent opens the text as a URL and also finishes, so every scan result closes
            // this scanner.
            super.onResultText(resultText);
            return;
        }
        launchConfirmLogin();
        // Finishing after the start keeps the scanner out of the back stack, so back from the
        // confirm screen skips it.
        finish();
    }

    @Override // com.android.dazhihui.network.protocol.ResponseListener
    public void handleResponse(NetRequest request, NetResponse response) {
        ResponsePacket data;
        Functions.log("ScanQRCodeLoginActivity", "handleResponse");
        if (response instanceof ResponsePacket) {
            data = (ResponsePacket) response;
        } else {
            data = null;
        }
        if (data == null) {
            showMessageAndFinish("Exception");
            return;
        }
        ResponsePacket.Payload payloadData = data.getPayload();
        if (payloadData == null) {
            showMessageAndFinish("Exception");
        } else if (payloadData.protocol == 2972) {
            PacketReader reader = new PacketReader(payloadData.data);
            try {
                reader.readByte();
                int type = reader.readUnsignedShort();
                reader.readUnsignedShort();
                reader.readUnsignedShort();
                if (type == 175) {
                    String json = reader.readString();
                    Functions.log("ScanQRCodeLoginActivity", "handleResponse type = 175 ,res=" + json);
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing "result" reads as -1 and is treated as failure, shown with the
                    // reply's msg or a default scan-login failure text.
                    if (jsonObject.optInt("result", -1) == 0) {
                        onLoginSuccess();
                    } else {
                        showMessageAndFinish(jsonObject.optString("msg", "扫码登录失败"));
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                showMessageAndFinish("Exception " + e2.getMessage());
            }
        }
    }

    @Override // com.android.dazhihui.network.protocol.ResponseListener
    public void handleTimeout(NetRequest request) {
        Functions.log("ScanQRCodeLoginActivity", "time out");
        // Shows the raw text "time out" and closes; no retry is offered.
        showMessageAndFinish("time out");
    }

    @Override // com.android.dazhihui.network.protocol.ResponseListener
    public void netException(NetRequest request, Exception exception) {
        Functions.log("ScanQRCodeLoginActivity", "netException \t" + exception.getMessage());
        // Shows the exception message in the toast and closes.
        showMessageAndFinish("netException " + exception.getMessage());
    }
}
