/*
 * Works as a one-shot relay: init reads the extras, marks the push read, starts at most one
 * follow-up screen chosen by notificationId, then finishes on every path, so it never stays on
 * screen.
 */
package com.android.dazhihui.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.MessageListScreen;
import com.android.dazhihui.util.StockNavigator;

/**
 * 点通知栏消息后打开的中转页：把这条推送记为已读（BUNDLE_PUSH_ID），按 notificationId 打开对应页面后关闭。
 * 1：预警，打开 code/name 的个股；2：公告，打开公告消息列表；4、12：打开 url；6：优选大师，打开 nexturl。
 */
public class NotificationActivity extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to route, so the activity closes at once.
        if (extras == null) {
            finish();
            return;
        }
        if (extras.containsKey("BUNDLE_PUSH_ID")) {
            // The read mark is written before any screen opens, and releaseResources is called
            // straight after this single write.
            DzhDatabase.getInstance().markAllPushRead(extras.getInt("BUNDLE_PUSH_ID"), 0);
            DzhDatabase.getInstance().releaseResources();
        }
        // When notificationId is absent, -1 is used; like any unlisted id, it reaches default and
        // only the finish below runs.
        switch (extras.getInt("notificationId", -1)) {
            case 1: {
                String code = extras.getString("code");
                String name = extras.getString("name");
                // An alert without a code opens nothing; name may be null and is passed on as it
                // is.
                if (!TextUtils.isEmpty(code)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("code", code);
                    bundle.putString("name", name);
                    bundle.putBoolean("isWarn", true);
                    StockNavigator.openStock(this, new StockVo(name, code, -1, false), bundle);
                }
                break;
            }
            case 2: {
                Intent intent = new Intent(this, MessageListScreen.class);
                // When the push carries no type, byte 2 is used, and it is passed on as a byte
                // extra.
                intent.putExtra("type", extras.getByte("type", (byte) 2));
                startActivity(intent);
                break;
            }
            case 4:
            case 12:
                openUrl(extras.getString("url"));
                break;
            case 6:
                openUrl(extras.getString("nexturl"));
                break;
            default:
                break;
        }
        finish();
    }

    private void openUrl(String url) {
        // A null or empty address is ignored; the title handed to the browser is empty.
        if (!TextUtils.isEmpty(url)) {
            StockNavigator.openUrl(url, this, "", null);
        }
    }
}
