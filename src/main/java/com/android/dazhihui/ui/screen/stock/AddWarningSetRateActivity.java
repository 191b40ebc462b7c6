/*
 * Lets the user pick how often a price warning fires, storing the choice as an int in shared
 * preferences under keyboard_add_warn_type_name. Tapping either row writes 0 or 1 at once and
 * calls refreshRateNotice. That method reads the value back to move the tick icon and rewrite the
 * notice text, so the screen shows the stored setting after each tap. The save button and back
 * arrow both just finish, because nothing is left pending to save.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.SharedPrefsHelper;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

public class AddWarningSetRateActivity extends BaseActivity implements View.OnClickListener {
    private View everyDayIcon;
    private View everyDayLayout;
    private View oneTimeIcon;
    private View oneTimeLayout;
    private Button saveButton;
    private TextView warningNoticeText;
    private View titleLayout;

    /**
     * Only BLACK and WHITE recolour the title bar, and only once init has assigned titleLayout.
     */
    @Override // com.android.dazhihui.ui.screen.BaseActivity
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace != null) {
            switch (lookFace) {
                case BLACK:
                    if (this.titleLayout != null) {
                        this.titleLayout.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
                        return;
                    }
                    return;
                case WHITE:
                    if (this.titleLayout != null) {
                        this.titleLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                        return;
                    }
                    return;
            }
        }
    }

    @Override // com.android.dazhihui.ui.screen.BaseActivity
    public void init(Bundle bundle) {
        setContentView(R.layout.message_warn_set_rate_activity);
        this.titleLayout = findViewById(R.id.title_layout);
        View findViewById = findViewById(R.id.title_back);
        ((TextView) findViewById(R.id.title_str)).setText("提醒频率");
        findViewById.setOnClickListener(this);
        this.oneTimeLayout = findViewById(R.id.one_time_rl);
        this.everyDayLayout = findViewById(R.id.every_day_time_rl);
        this.oneTimeIcon = findViewById(R.id.one_time_iv);
        this.everyDayIcon = findViewById(R.id.every_day_time_iv);
        this.saveButton = (Button) findViewById(R.id.save);
        this.warningNoticeText = (TextView) findViewById(R.id.warning_set_rate_notice);
        this.oneTimeLayout.setOnClickListener(this);
        this.everyDayLayout.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        // Draws the stored choice before any tap, so a previously saved 1 opens with the every-day
        // row ticked.
        refreshRateNotice();
        changeLookFace(this.mLookFace);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        // Save needs no write of its own, because each row tap below has already persisted its
        // value.
        if (id == R.id.save || id == R.id.title_back) {
            finish();
        } else if (id == R.id.one_time_rl) {
            // The same string is passed for both arguments here and in refreshRateNotice, so the
            // write and the later read address the same entry.
            SharedPrefsHelper.getInstance().putInt2("keyboard_add_warn_type_name", "keyboard_add_warn_type_name", 0);
            refreshRateNotice();
        } else if (id == R.id.every_day_time_rl) {
            SharedPrefsHelper.getInstance().putInt2("keyboard_add_warn_type_name", "keyboard_add_warn_type_name", 1);
            refreshRateNotice();
        }
    }

    /**
     * Any stored value other than 1, such as 0, selects the one-time row.
     */
    public void refreshRateNotice() {
        String str;
        // 1 = remind once per trading day, otherwise remind only once
        if (SharedPrefsHelper.getInstance().getInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name") == 1) {
            // INVISIBLE keeps the hidden tick's space, so the rows do not
            // shift.
            this.oneTimeIcon.setVisibility(View.INVISIBLE);
            this.everyDayIcon.setVisibility(View.VISIBLE);
            str = "每个交易日第一次";
        } else {
            this.oneTimeIcon.setVisibility(View.VISIBLE);
            this.everyDayIcon.setVisibility(View.INVISIBLE);
            str = "第一次";
        }
        // Only the chosen phrase is wrapped in a red font tag, so Html.fromHtml colours just that
        // phrase inside the fixed sentence. For example, a stored 1 puts the every-trading-day
        // phrase in red.
        this.warningNoticeText.setText(Html.fromHtml("当股票多次达到提醒目标价时，仅" + ("<font color='#e20a09'>" + str + "</font>") + "到价时提醒。"));
    }
}
