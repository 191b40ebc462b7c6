/*
 * Lets the user pick the trading server. The asset list is tradeserver_list_test.txt in test mode
 * and tradeserver_list.txt otherwise, and it is parsed into two lists kept in step by index: one
 * of addresses and one of display labels. The saved TRADE_ADDRESS_KEY value is marked with a
 * check. Tapping a row saves the address at that index and closes the screen. The header is
 * configured through the TitleListener callbacks, and its child clicks come back to OnChildClick.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.R;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换交易服务器：列出 assets 里的交易服务器（tradeserver_list[_test].txt 的 name、address），
 * 点一项把地址存为交易地址（AppSession.TRADE_ADDRESS_KEY，下次交易登录时使用）后关闭。
 */
public class SelectHostScreen extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;
    /**
     * Same order as the labels given to the ArrayAdapter, so a list position maps straight to its
     * address.
     */
    private final List<String> addresses = new ArrayList<String>();

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.funds_commitment_detail);
        header = (DzhHeader) findViewById(R.id.header);
        ListView listView = (ListView) findViewById(R.id.listView);
        List<String> names = new ArrayList<String>();
        // Read once when the screen opens, only to mark which entry is currently in use.
        String current = DzhDatabase.getInstance().getStringValue(AppSession.TRADE_ADDRESS_KEY);
        try {
            JSONArray array = new JSONArray(DataUtils.readAssetFile(
                    AppConfig.isTestMode() ? "tradeserver_list_test.txt" : "tradeserver_list.txt"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // getString throws if "address" is missing, which ends the loop; entries read
                // before it stay listed, while the name falls back to optString's default.
                String address = object.getString("address");
                addresses.add(address);
                names.add(object.optString("name") + "  " + address + (address.equals(current) ? "  ✓" : ""));
            }
        } catch (JSONException e) {
            Functions.logException(e);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DzhDatabase db = DzhDatabase.getInstance();
                // The chosen address replaces the stored one, and it is used from the next trading
                // login on.
                db.saveStringValue(AppSession.TRADE_ADDRESS_KEY, addresses.get(position));
                db.releaseResources();
                Toast.makeText(SelectHostScreen.this, getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // setup triggers createTitleObj to fill the title config.
        header.setup(this, this);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "切换服务器";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Only a child whose tag is the Integer 0 closes the screen; every click returns false.
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == 0) {
            finish();
        }
        return false;
    }
}
