/*
 * Shows an explanatory settings page whose content depends on the "screenType" extra. For type 3
 * it reads the disclaimer from a JSON string in AppPreferences and sets the title and the body
 * text. The title is worked out in init before header.setup, because createTitleObj copies the
 * title field into the header config. Any other type leaves the title empty and the content as the
 * layout defines it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置里的说明页，"screenType" 选内容：3 为免责声明，取自同意隐私政策时保存的 TIP_JSON
 * （data.mzsm1 的第一条：flag_id 标题，info 正文）。
 */
public class SettingThirdScreen extends BaseActivity implements DzhHeader.ChildClickListener {
    /**
     * Stays empty for any screenType other than 3.
     */
    private String title = "";
    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.setting_third_screen);
        TextView content = (TextView) findViewById(R.id.content);
        if (getIntent().getIntExtra("screenType", 0) == 3) {
            title = getString(R.string.DrawerSettingMenu_Disclaimer);
            // A parse or lookup failure, such as a missing "mzsm1" array or an empty one, lands in
            // the catch. The body is then cleared and the title keeps the string resource.
            try {
                JSONArray tips = new JSONArray(AppPreferences.getInstance(this).getString("TIP_JSON"));
                JSONObject item = tips.getJSONObject(0).getJSONObject("data").getJSONArray("mzsm1").getJSONObject(0);
                // flag_id replaces the title only when it is present. Otherwise the localized
                // disclaimer title stays.
                title = item.optString("flag_id", title);
                content.setText(item.optString("info"));
            } catch (JSONException | NullPointerException e) {
                content.setText("");
            }
        }
        // The header is set up only after the title is final, since createTitleObj reads it.
        header = (DzhHeader) findViewById(R.id.customHeader);
        header.setup(this, this);
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (header != null) {
            header.refreshLookFace();
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 16680;
        config.title = title;
        config.listener = new DzhHeader.TitleListener() {
            @Override
            public boolean OnChildClick(View v) {
                // The instanceof check lets clicks on views with non-Integer tags through without
                // a cast failure.
                if (v.getTag() instanceof Integer && (Integer) v.getTag() == 0) {
                    finish();
                }
                return true;
            }
        };
    }

    @Override
    public void getTitle(DzhHeader header) {
    }
}
