/*
 * Shows a settings screen with one master switch and sixteen item switches, each backed by a
 * boolean in the ShortThreadSettings singleton. init binds every view, registers this activity as
 * the single click listener, paints the master switch, calls refreshSwitches to paint the item
 * switches, then applies the current theme to the header. onClick dispatches on the clicked view's
 * id. The master switch flips isEnabled and records a tracking event. The back view closes the
 * screen, and the about view opens an info URL. Six trade-related switches toggle only for a
 * logged-in user with trade right and otherwise open the info URL. The other ten toggle freely,
 * and each toggle is followed by a full repaint from the settings.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ShortThreadSettings;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

/**
 * A single OnClickListener serves every clickable view, so any new switch needs both a
 * setOnClickListener call in init and a matching id branch in onClick.
 */
public class ShortThreadSettingActivity extends BaseActivity implements View.OnClickListener{
    private View headMenuLeft;
    private View aboutView;
    private RelativeLayout header;

    /**
     * The master switch is painted only in init and in its own onClick branch; refreshSwitches
     * never touches it.
     */
    ImageView settingSwitch;
    /**
     * Each item switch image mirrors exactly one boolean getter of ShortThreadSettings through
     * refreshSwitches.
     */
    ImageView dbmrSwitch;
    ImageView dbmcSwitch;
    ImageView ydmpBuySwitch;
    ImageView ydmpSellSwitch;
    ImageView mdfdBuySwitch;
    ImageView mdfdSellSwitch;
    ImageView hjfsSwitch;
    ImageView jsxdSwitch;
    ImageView jgchSwitch;
    ImageView jgthSwitch;
    ImageView jgchChartSwitch;
    ImageView jgthChartSwitch;
    ImageView fzdtbSwitch;
    ImageView dkzdtbSwitch;
    ImageView lszsSwitch;
    ImageView dyzsSwitch;
    /**
     * Re-fetched from the singleton on every refreshSwitches call; onClick reads and writes
     * through getInstance() directly rather than through this field.
     */
    ShortThreadSettings settings;

    /**
     * Repaints all sixteen item switches from the current settings, using the on drawable when the
     * flag is true and the off drawable otherwise. Repainting everything is what keeps onClick
     * simple: it flips one flag and calls this. It dereferences every switch field, so it must run
     * only after init has bound them.
     */
    private void refreshSwitches() {
        settings = ShortThreadSettings.getInstance();
        if (settings.getDbmrEnabled()) {
            dbmrSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            dbmrSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.isDbmcEnabled()) {
            dbmcSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            dbmcSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getYdmpBuyEnabled()) {
            ydmpBuySwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            ydmpBuySwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getYdmpSellEnabled()) {
            ydmpSellSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            ydmpSellSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getHjfsEnabled()) {
            hjfsSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            hjfsSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getJsxdEnabled()) {
            jsxdSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            jsxdSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getJgchEnabled()) {
            jgchSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            jgchSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getJgthEnabled()) {
            jgthSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            jgthSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getJgchChartEnabled()) {
            jgchChartSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            jgchChartSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getJgthChartEnabled()) {
            jgthChartSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            jgthChartSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getFzdtbEnabled()) {
            fzdtbSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            fzdtbSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getDkzdtbEnabled()) {
            dkzdtbSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            dkzdtbSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getMdfdBuyEnabled()) {
            mdfdBuySwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            mdfdBuySwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getMdfdSellEnabled()) {
            mdfdSellSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            mdfdSellSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getLszsEnabled()) {
            lszsSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            lszsSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }

        if (settings.getDyzsEnabled()) {
            dyzsSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            dyzsSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
    }

    /**
     * The base class applies its own theme handling first, then the header background is chosen
     * per theme. A null lookFace or any value other than BLACK or WHITE leaves the header colour
     * unchanged.
     */
    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace != null) {
            switch (lookFace) {
                case BLACK:
                    header.setBackgroundColor(this.getResources().getColor(R.color.menutem_bg_color));
                    break;
                case WHITE:
                    header.setBackgroundColor(this.getResources().getColor(R.color.theme_white_head_bg_color));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * setContentView must come first so that every findViewById call below resolves; header must
     * be bound before changeLookFace runs at the end.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.short_thread_setting_activity);
        header = (RelativeLayout) findViewById(R.id.header);
        headMenuLeft = findViewById(R.id.head_menu_left);
        headMenuLeft.setOnClickListener(this);
        aboutView = findViewById(R.id.about);
        aboutView.setOnClickListener(this);
        settingSwitch = (ImageView) findViewById(R.id.setting_sw);
        settingSwitch.setOnClickListener(this);
        dbmrSwitch = (ImageView) findViewById(R.id.dbmr_sw);
        dbmcSwitch = (ImageView) findViewById(R.id.dbmc_sw);
        ydmpBuySwitch = (ImageView) findViewById(R.id.ydmp_buy_sw);
        ydmpSellSwitch = (ImageView) findViewById(R.id.ydmp_sell_sw);
        hjfsSwitch = (ImageView) findViewById(R.id.hjfs_sw);
        jsxdSwitch = (ImageView) findViewById(R.id.jsxd_sw);
        jgchSwitch = (ImageView) findViewById(R.id.jgch_sw);
        jgthSwitch = (ImageView) findViewById(R.id.jgth_sw);
        jgchChartSwitch = (ImageView) findViewById(R.id.jgch_chart_sw);
        jgthChartSwitch = (ImageView) findViewById(R.id.jgth_chart_sw);
        fzdtbSwitch = (ImageView) findViewById(R.id.fzdtb_sw);
        dkzdtbSwitch = (ImageView) findViewById(R.id.dkzdtb_sw);
        mdfdBuySwitch = (ImageView) findViewById(R.id.mdfd_buy_sw);
        mdfdSellSwitch = (ImageView) findViewById(R.id.mdfd_sell_sw);
        lszsSwitch = (ImageView) findViewById(R.id.lszs_sw);
        dyzsSwitch = (ImageView) findViewById(R.id.dyzs_sw);

        // All sixteen item switches route to onClick; those without a branch there would do
        // nothing when tapped.
        dbmrSwitch.setOnClickListener(this);
        dbmcSwitch.setOnClickListener(this);
        ydmpBuySwitch.setOnClickListener(this);
        ydmpSellSwitch.setOnClickListener(this);
        hjfsSwitch.setOnClickListener(this);
        jsxdSwitch.setOnClickListener(this);
        jgchSwitch.setOnClickListener(this);
        jgthSwitch.setOnClickListener(this);
        jgchChartSwitch.setOnClickListener(this);
        jgthChartSwitch.setOnClickListener(this);
        fzdtbSwitch.setOnClickListener(this);
        dkzdtbSwitch.setOnClickListener(this);
        mdfdBuySwitch.setOnClickListener(this);
        mdfdSellSwitch.setOnClickListener(this);
        lszsSwitch.setOnClickListener(this);
        dyzsSwitch.setOnClickListener(this);

        // Needed here because refreshSwitches does not cover the master switch.
        if (ShortThreadSettings.getInstance().isEnabled()) {
            settingSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            settingSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        refreshSwitches();
        // mLookFace is inherited state; calling this last guarantees header is non-null when its
        // background is set.
        changeLookFace(mLookFace);
    }

    /**
     * Each item branch negates the current getter value and writes it back. For example, false
     * becomes true, and refreshSwitches then swaps that switch's drawable to on.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.setting_sw) {
            // The new value is the negation of the stored one. The image and the tracking event
            // are chosen from that new value, and only then is it persisted.
            boolean enabled = !ShortThreadSettings.getInstance().isEnabled();
            if (enabled) {
                settingSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
                Functions.trackEvent("", 20378);
            } else {
                settingSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
                Functions.trackEvent("", 20374);
            }
            // Persisted last, so the on/off image and the tracking event above already reflect the
            // new state.
            ShortThreadSettings.getInstance().setEnabled(enabled);
        } else if (vId == R.id.head_menu_left) {
            this.finish();
        } else if (vId == R.id.about) {
            Functions.trackEvent("", 20377);
            StockNavigator.openUrl(UrlConstants.DXJL93_URL, this, "", null);
        } else if (vId == R.id.dbmr_sw) {
            // Without login and trade right, open the info page instead of toggling
            if (UserManager.getInstance().isLogin() && ShortThreadSettings.hasTradeRight()) {
                ShortThreadSettings.getInstance().setDbmrEnabled(!ShortThreadSettings.getInstance().getDbmrEnabled());
                // Repaints from storage instead of flipping only this image, so the UI shows
                // whatever the setter actually stored.
                refreshSwitches();
            } else {
                StockNavigator.openUrl(UrlConstants.DXJL93_URL, this, "", null);
            }
        } else if (vId == R.id.dbmc_sw) {
            // The gate is the same as for dbmr: both conditions must hold. If either fails, the
            // stored flag is left unchanged and the info page opens instead.
            if (UserManager.getInstance().isLogin() && ShortThreadSettings.hasTradeRight()) {
                ShortThreadSettings.getInstance().setDbmcEnabled(!ShortThreadSettings.getInstance().isDbmcEnabled());
                refreshSwitches();
            } else {
                StockNavigator.openUrl(UrlConstants.DXJL93_URL, this, "", null);
            }
        } else if (vId == R.id.ydmp_buy_sw) {
            if (UserManager.getInstance().isLogin() && ShortThreadSettings.hasTradeRight()) {
                ShortThreadSettings.getInstance().setYdmpBuyEnabled(!ShortThreadSettings.getInstance().getYdmpBuyEnabled());
                refreshSwitches();
            } else {
                StockNavigator.openUrl(UrlConstants.DXJL93_URL, this, "", null);
            }
        } else if (vId == R.id.ydmp_sell_sw) {
            if (UserManager.getInstance().isLogin() && ShortThreadSettings.hasTradeRight()) {
                ShortThreadSettings.getInstance().setYdmpSellEnabled(!ShortThreadSettings.getInstance().getYdmpSellEnabled());
                refreshSwitches();
            } else {
                StockNavigator.openUrl(UrlConstants.DXJL93_URL, this, "", null);
            }
        } else if (vId == R.id.mdfd_buy_sw) {
            // The mdfd buy and sell branches repeat the login and trade-right gate used by the
            // dbmr, dbmc and ydmp branches.
            if (UserManager.getInstance().isLogin() && ShortThreadSettings.hasTradeRight()) {
                ShortThreadSettings.getInstance().setMdfdBuyEnabled(!ShortThreadSettings.getInstance().getMdfdBuyEnabled());
                refreshSwitches();
            } else {
                StockNavigator.openUrl(UrlConstants.DXJL93_URL, this, "", null);
            }
        } else if (vId == R.id.mdfd_sell_sw) {
            if (UserManager.getInstance().isLogin() && ShortThreadSettings.hasTradeRight()) {
                ShortThreadSettings.getInstance().setMdfdSellEnabled(!ShortThreadSettings.getInstance().getMdfdSellEnabled());
                refreshSwitches();
            } else {
                StockNavigator.openUrl(UrlConstants.DXJL93_URL, this, "", null);
            }
        } else if (vId == R.id.hjfs_sw) {
            // From here on, none of the ten remaining switches checks login or trade right;
            // tapping toggles them directly.
            ShortThreadSettings.getInstance().setHjfsEnabled(!ShortThreadSettings.getInstance().getHjfsEnabled());
            refreshSwitches();
        } else if (vId == R.id.jsxd_sw) {
            ShortThreadSettings.getInstance().setJsxdEnabled(!ShortThreadSettings.getInstance().getJsxdEnabled());
            refreshSwitches();
        } else if (vId == R.id.jgch_sw) {
            ShortThreadSettings.getInstance().setJgchEnabled(!ShortThreadSettings.getInstance().getJgchEnabled());
            refreshSwitches();
        } else if (vId == R.id.jgth_sw) {
            ShortThreadSettings.getInstance().setJgthEnabled(!ShortThreadSettings.getInstance().getJgthEnabled());
            refreshSwitches();
        } else if (vId == R.id.jgch_chart_sw) {
            ShortThreadSettings.getInstance().setJgchChartEnabled(!ShortThreadSettings.getInstance().getJgchChartEnabled());
            refreshSwitches();
        } else if (vId == R.id.jgth_chart_sw) {
            ShortThreadSettings.getInstance().setJgthChartEnabled(!ShortThreadSettings.getInstance().getJgthChartEnabled());
            refreshSwitches();
        } else if (vId == R.id.fzdtb_sw) {
            ShortThreadSettings.getInstance().setFzdtbEnabled(!ShortThreadSettings.getInstance().getFzdtbEnabled());
            refreshSwitches();
        } else if (vId == R.id.dkzdtb_sw) {
            ShortThreadSettings.getInstance().setDkzdtbEnabled(!ShortThreadSettings.getInstance().getDkzdtbEnabled());
            refreshSwitches();
        } else if (vId == R.id.lszs_sw) {
            ShortThreadSettings.getInstance().setLszsEnabled(!ShortThreadSettings.getInstance().getLszsEnabled());
            refreshSwitches();
        } else if (vId == R.id.dyzs_sw) {
            // The last branch; a click on any id not listed above is silently ignored.
            ShortThreadSettings.getInstance().setDyzsEnabled(!ShortThreadSettings.getInstance().getDyzsEnabled());
            refreshSwitches();
        }
    }
}
