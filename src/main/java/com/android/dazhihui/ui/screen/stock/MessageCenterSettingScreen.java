/*
 * Shows the push-notification settings page and keeps each on/off switch image in step with a flag
 * held by the AppConfig singleton, while static checks on the util AppConfig decide which rows are
 * shown at all. init hides the rows those checks reject, always hides the cloud-strategy and
 * self-stock-news rows, and sets switch images from the stored flags. onClick flips a flag and its
 * image together; the self-select warning switch needs a phone login first and otherwise opens a
 * dialog that can start login. onResume repaints the two switches that depend on login or support,
 * and onStop saves the flags.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * Settings screen for push notifications: each ImageView acts as an on/off switch whose image
 * mirrors a flag in AppConfig, and flags are persisted when the screen stops.
 */
public class MessageCenterSettingScreen
  extends BaseActivity
  implements DzhHeader.ChildClickListener, View.OnClickListener, DzhHeader.TitleListener
{
  private DzhHeader header;
  /**
   * Switch for self-select warning push; it is the only switch gated by phone login, in init,
   * onClick and onResume alike.
   */
  private ImageView warnZixuanToggle;
  /**
   * Switch for new-stock push; along with warnZixuanToggle it also reports a 0/1 flag when flipped
   * and is repainted in onResume.
   */
  private ImageView newStockToggle;
  private ImageView selfStockToggle;
  private ImageView warnStockToggle;
  private ImageView publicMessageToggle;
  private ImageView lotteryToggle;
  private ImageView cloudStrategyToggle;
  /**
   * Same singleton that onClick reaches through AppConfig.getInstance(), so reads here and the
   * report calls there see one state.
   */
  private AppConfig pushSettings = AppConfig.getInstance();
  /**
   * Row and notice views come in pairs; init hides a pair with GONE when its feature is
   * unsupported, and the cloud-strategy and self-stock-news pairs in every case.
   */
  private View cloudStrategyRow;
  private View cloudStrategyNotice;
  private View publicNewsNotice;
  private View stockWarnNotice;
  private View selfStockNewsRow;
  private View selfStockNewsNotice;
  private View selfStockRow;
  private View selfStockNotice;
  private View newStockRow;
  private View newStockNotice;
  private View stockWarnRow;
  private View publicNewsRow;
  /**
   * Holds the most recent dialog from showWarnDialog; its button listeners dismiss whatever this
   * field holds at click time.
   */
  private Dialog warnDialog;
  
  @Override
  public boolean OnChildClick(View view)
  {
    // Header children carry an Integer tag: tag 0 closes the screen and other tags do nothing. A
    // child without a tag would throw on the unboxing cast. Returns true for every tag.
    switch (((Integer)view.getTag()).intValue())
    {
    default: 
      break;
    case 0: 
      finish();
    }
    return true;
  }
  
  @Override
  protected void changeLookFace(LookFace lookFace)
  {
    // WHITE and BLACK both pass the theme on to the header; any other value gets only the base
    // class handling.
    super.changeLookFace(lookFace);
    if (lookFace != null) {
      switch (lookFace)
      {
      default: 
        break;
      case WHITE: 
        if (this.header != null) {
          this.header.changeLookFace(lookFace);
        }
        break;
      case BLACK: 
        if (this.header != null) {
          this.header.changeLookFace(lookFace);
        }
        break;
      }
    }
  }
  
  @Override
  public void createTitleObj(Context context, DzhHeader.TitleConfig config)
  {
    config.style = 40;
    // The title text comes from the push_setting string resource; the style number is passed to
    // DzhHeader as is.
    config.title = getString(R.string.push_setting);
  }
  
  @Override
  public void getTitle(DzhHeader dzhHeader) {}
  
  public void showWarnDialog(String message)
  {
    // A new Dialog is built on each call and stored in warnDialog, which the two button listeners
    // below read in order to dismiss it.
    this.warnDialog = new Dialog(this, R.style.dialog_zixuan_warn);
    this.warnDialog.setContentView(R.layout.warn_zixuan_dialog);
    Button cancelButton = (Button)this.warnDialog.findViewById(R.id.btn_exit_cancel);
    Button loginButton = (Button)this.warnDialog.findViewById(R.id.btn_exit_login);
    TextView messageView = (TextView)this.warnDialog.findViewById(R.id.message);
    messageView.setText(message);
    cancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        MessageCenterSettingScreen.this.warnDialog.dismiss();
      }
    });
    loginButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Starts the login flow with this screen as context, then closes the dialog. The switch
        // image is not changed here; onResume repaints it when the screen comes back to the
        // foreground.
        TradeUtils.startLogin(MessageCenterSettingScreen.this, 3);
        MessageCenterSettingScreen.this.warnDialog.dismiss();
      }
    });
    this.warnDialog.show();
  }
  
  @Override
  protected void init(Bundle bundle)
  {
    // setContentView must come first, because every findViewById below searches this layout.
    setContentView(R.layout.message_center_setting);
    this.header = ((DzhHeader)findViewById(R.id.title));
    this.selfStockToggle = ((ImageView)findViewById(R.id.setting_self_stock_toggle));
    this.warnStockToggle = ((ImageView)findViewById(R.id.setting_warn_stock_toggle));
    this.publicMessageToggle = ((ImageView)findViewById(R.id.setting_public_message_toggle));
    this.lotteryToggle = ((ImageView)findViewById(R.id.setting_lottery_toggle));
    this.warnZixuanToggle = ((ImageView)findViewById(R.id.setting_warn_zixuan_toggle));
    this.newStockToggle = ((ImageView)findViewById(R.id.setting_new_stock_toggle));
    this.cloudStrategyToggle = ((ImageView)findViewById(R.id.setting_cloud_strategy_toggle));
    this.cloudStrategyRow = findViewById(R.id.rl_cloud_strategy);
    this.cloudStrategyNotice = findViewById(R.id.tv_cloud_strategy_notice);
    this.publicNewsNotice = findViewById(R.id.tv_public_news_notice);
    this.stockWarnNotice = findViewById(R.id.tv_stock_warn_notice);
    this.selfStockNewsRow = findViewById(R.id.rl_self_stock_news);
    this.selfStockNewsNotice = findViewById(R.id.tv_self_stock_news_notice);
    this.selfStockRow = findViewById(R.id.rl_self_stock);
    this.stockWarnRow = findViewById(R.id.rl_stock_warn);
    this.publicNewsRow = findViewById(R.id.rl_public_news);
    this.selfStockNotice = findViewById(R.id.tv_self_stock_notice);
    this.newStockRow = findViewById(R.id.rl_new_stock);
    this.newStockNotice = findViewById(R.id.tv_new_stock_notice);
    // Wires the header to this screen, which implements its TitleListener and ChildClickListener
    // callbacks.
    this.header.setup(this, this);
    this.header.setOnHeaderButtonClickListener(this);
    // All seven switches share onClick, which tells them apart by reference.
    this.selfStockToggle.setOnClickListener(this);
    this.warnStockToggle.setOnClickListener(this);
    this.publicMessageToggle.setOnClickListener(this);
    this.lotteryToggle.setOnClickListener(this);
    this.warnZixuanToggle.setOnClickListener(this);
    this.newStockToggle.setOnClickListener(this);
    this.cloudStrategyToggle.setOnClickListener(this);
    // Each support check either hides a row and its notice or paints a switch. The self-select
    // warning switch shows on only when its flag is set and a phone is logged in; for example, a
    // true flag while logged out gives the off image.
    if (!com.android.dazhihui.util.AppConfig.isSupportSelfTransactionPush())
    {
      // Hidden with GONE, so the rows take no space.
      this.selfStockRow.setVisibility(View.GONE);
      this.selfStockNotice.setVisibility(View.GONE);
    }
    else if ((this.pushSettings.isZixuanWarnPushEnabled()) && (TradeUtils.isPhoneLoggedIn()))
    {
      this.warnZixuanToggle.setImageResource(R.drawable.setting_switch_on);
    }
    else
    {
      this.warnZixuanToggle.setImageResource(R.drawable.setting_switch_off);
    }
    if (!com.android.dazhihui.util.AppConfig.isSupportStockWarnPush())
    {
      this.stockWarnNotice.setVisibility(View.GONE);
      this.stockWarnRow.setVisibility(View.GONE);
    }
    else if (this.pushSettings.isStockWarnPushEnabled())
    {
      this.warnStockToggle.setImageResource(R.drawable.setting_switch_on);
    }
    else
    {
      this.warnStockToggle.setImageResource(R.drawable.setting_switch_off);
    }
    if (!com.android.dazhihui.util.AppConfig.isSupportPublicNewsPush())
    {
      this.publicNewsNotice.setVisibility(View.GONE);
      this.publicNewsRow.setVisibility(View.GONE);
    }
    else if (this.pushSettings.isPublicMessagePushEnabled())
    {
      this.publicMessageToggle.setImageResource(R.drawable.setting_switch_on);
    }
    else
    {
      this.publicMessageToggle.setImageResource(R.drawable.setting_switch_off);
    }
    if (!com.android.dazhihui.util.AppConfig.isSupportNewStockFirstOpenPush())
    {
      this.newStockRow.setVisibility(View.GONE);
      this.newStockNotice.setVisibility(View.GONE);
    }
    else if (this.pushSettings.isNewStockPushEnabled())
    {
      this.newStockToggle.setImageResource(R.drawable.setting_switch_on);
    }
    else
    {
      this.newStockToggle.setImageResource(R.drawable.setting_switch_off);
    }
    // These three switches have no support check and are painted from their flags alone.
    if (this.pushSettings.isSelfStockPushEnabled()) {
      this.selfStockToggle.setImageResource(R.drawable.setting_switch_on);
    } else {
      this.selfStockToggle.setImageResource(R.drawable.setting_switch_off);
    }
    if (this.pushSettings.isLotteryPushEnabled()) {
      this.lotteryToggle.setImageResource(R.drawable.setting_switch_on);
    } else {
      this.lotteryToggle.setImageResource(R.drawable.setting_switch_off);
    }
    if (this.pushSettings.isCloudStrategyPushEnabled()) {
      this.cloudStrategyToggle.setImageResource(R.drawable.setting_switch_on);
    } else {
      this.cloudStrategyToggle.setImageResource(R.drawable.setting_switch_off);
    }
    // The cloud-strategy and self-stock-news rows and notices are hidden regardless of any flag or
    // support check.
    this.cloudStrategyRow.setVisibility(View.GONE);
    this.cloudStrategyNotice.setVisibility(View.GONE);
    this.selfStockNewsRow.setVisibility(View.GONE);
    this.selfStockNewsNotice.setVisibility(View.GONE);
  }
  
  @Override
  public void onClick(View view)
  {
    if (view == this.warnZixuanToggle)
    {
      // Without a phone login the flag stays as it is and a dialog offers login; the return skips
      // the flip below.
      if (!TradeUtils.isPhoneLoggedIn())
      {
        showWarnDialog("自选预警需要登录手机号后才能收到通知哦！");
        return;
      }
      // A flip keeps three things in step: the stored flag, the switch image and the 0/1
      // transaction push flag. For example, enabled true becomes false, shows the off image and
      // reports flag 0.
      if (this.pushSettings.isZixuanWarnPushEnabled())
      {
        this.pushSettings.setZixuanWarnPushEnabled(false);
        this.warnZixuanToggle.setImageResource(R.drawable.setting_switch_off);
        AppConfig.getInstance().setSelfTransactionPushFlag(0);
      }
      else
      {
        this.pushSettings.setZixuanWarnPushEnabled(true);
        this.warnZixuanToggle.setImageResource(R.drawable.setting_switch_on);
        AppConfig.getInstance().setSelfTransactionPushFlag(1);
      }
    }
    else if (view == this.newStockToggle)
    {
      // Same pattern without a login check: the flag, the image and the 0/1 new-stock push flag
      // change together.
      if (this.pushSettings.isNewStockPushEnabled())
      {
        this.pushSettings.setNewStockPushEnabled(false);
        this.newStockToggle.setImageResource(R.drawable.setting_switch_off);
        AppConfig.getInstance().setNewStockPushFlag(0);
      }
      else
      {
        this.pushSettings.setNewStockPushEnabled(true);
        this.newStockToggle.setImageResource(R.drawable.setting_switch_on);
        AppConfig.getInstance().setNewStockPushFlag(1);
      }
    }
    else if (view == this.selfStockToggle)
    {
      // The remaining switches change only the stored flag and the image.
      if (this.pushSettings.isSelfStockPushEnabled())
      {
        this.pushSettings.setSelfStockPushEnabled(false);
        this.selfStockToggle.setImageResource(R.drawable.setting_switch_off);
      }
      else
      {
        this.pushSettings.setSelfStockPushEnabled(true);
        this.selfStockToggle.setImageResource(R.drawable.setting_switch_on);
      }
    }
    else if (view == this.warnStockToggle)
    {
      if (this.pushSettings.isStockWarnPushEnabled())
      {
        this.pushSettings.setStockWarnPushEnabled(false);
        this.warnStockToggle.setImageResource(R.drawable.setting_switch_off);
      }
      else
      {
        this.pushSettings.setStockWarnPushEnabled(true);
        this.warnStockToggle.setImageResource(R.drawable.setting_switch_on);
      }
    }
    else if (view == this.publicMessageToggle)
    {
      if (this.pushSettings.isPublicMessagePushEnabled())
      {
        this.pushSettings.setPublicMessagePushEnabled(false);
        this.publicMessageToggle.setImageResource(R.drawable.setting_switch_off);
      }
      else
      {
        this.pushSettings.setPublicMessagePushEnabled(true);
        this.publicMessageToggle.setImageResource(R.drawable.setting_switch_on);
      }
    }
    else if (view == this.lotteryToggle)
    {
      if (this.pushSettings.isLotteryPushEnabled())
      {
        this.pushSettings.setLotteryPushEnabled(false);
        this.lotteryToggle.setImageResource(R.drawable.setting_switch_off);
      }
      else
      {
        this.pushSettings.setLotteryPushEnabled(true);
        this.lotteryToggle.setImageResource(R.drawable.setting_switch_on);
      }
    }
    else if (view == this.cloudStrategyToggle) {
      if (this.pushSettings.isCloudStrategyPushEnabled())
      {
        this.pushSettings.setCloudStrategyPushEnabled(false);
        this.cloudStrategyToggle.setImageResource(R.drawable.setting_switch_off);
      }
      else
      {
        this.pushSettings.setCloudStrategyPushEnabled(true);
        this.cloudStrategyToggle.setImageResource(R.drawable.setting_switch_on);
      }
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // The two switches are repainted only when their feature is supported; unsupported rows were
    // hidden in init and their images are left alone. The self-select switch reads the login state
    // again, so a login finished after showWarnDialog shows as on when its flag is set.
    if ((com.android.dazhihui.util.AppConfig.isSupportSelfTransactionPush()) && (this.pushSettings.isZixuanWarnPushEnabled()) && (TradeUtils.isPhoneLoggedIn())) {
      this.warnZixuanToggle.setImageResource(R.drawable.setting_switch_on);
    } else if (com.android.dazhihui.util.AppConfig.isSupportSelfTransactionPush()) {
      this.warnZixuanToggle.setImageResource(R.drawable.setting_switch_off);
    }
    if ((com.android.dazhihui.util.AppConfig.isSupportNewStockFirstOpenPush()) && (this.pushSettings.isNewStockPushEnabled())) {
      this.newStockToggle.setImageResource(R.drawable.setting_switch_on);
    } else if (com.android.dazhihui.util.AppConfig.isSupportNewStockFirstOpenPush()) {
      this.newStockToggle.setImageResource(R.drawable.setting_switch_off);
    }
  }
  
  @Override
  protected void onStop()
  {
    // saveSettings is called once here, before the base class stop handling, rather than after
    // each click.
    AppConfig.getInstance().saveSettings();
    super.onStop();
  }
}
