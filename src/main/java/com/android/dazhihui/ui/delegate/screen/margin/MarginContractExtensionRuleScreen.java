/*
 * Shows a rule text taken from saved preferences and lets the user go on to the contract extension
 * screen. init inflates the layout, looks up the views, fills in the text and then wires the
 * button, so the views exist before loadTip and bindConfirmButton use them. The text comes from a
 * JSON array saved under "TIP_JSON", and only the first info of the first element's hyzq list is
 * shown. Confirming passes this activity's own intent extras to MarginContractExtensionMain and
 * closes this screen.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import java.util.List;

public class MarginContractExtensionRuleScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener{
    private DzhHeader header;
    private TextView tipText;
    private Button confirmButton;
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.margin_contractextension_rule_layout);
        findViews();
        loadTip();
        bindConfirmButton();
    }

    @Override
    protected void changeLookFace(LookFace s) {
        super.changeLookFace(s);
        header.refreshLookFace();
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.listener = this;
        titleConfig.title = "合约展期规则";
    }

    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 closes the screen; any other tag is ignored, but the method still returns true.
        int tag = (int)view.getTag();
        if (tag == 0) {
            finish();
        }
        return true;
    }

    private void findViews(){
        header = findViewById(R.id.mainmenu_upbar);
        tipText = findViewById(R.id.tv_tip);
        confirmButton = findViewById(R.id.btn);
    }

    private void loadTip(){
        header.setup(this,this);
        String tipJsonStr = AppPreferences.getInstance(this).getString("TIP_JSON");
        // content starts empty and is only assigned as the last step. A missing key, an empty
        // array, malformed JSON or an empty hyzq list (whose get(0) throws inside the try) all
        // leave the text view empty instead of crashing.
        String content = "";
        try {
            Gson parser = new Gson();
            List<TipJson> tipJson = parser.fromJson(tipJsonStr, new TypeToken<List<TipJson>>() {}.getType());
            if (tipJson != null && tipJson.size() > 0) {
                List<TipJson.Content> contents = tipJson.get(0).getData().getHyzq();
                content = contents.get(0).getInfo();
            }
        } catch (Exception e) {
            Functions.logException(e);
        }
        tipText.setText(content);
    }

    private void bindConfirmButton(){
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's extras reach the next screen unchanged, and finish() takes this
                // rule page off the back stack.
                startScreen(MarginContractExtensionMain.class, getIntent().getExtras());
                finish();
            }
        });
    }
}
