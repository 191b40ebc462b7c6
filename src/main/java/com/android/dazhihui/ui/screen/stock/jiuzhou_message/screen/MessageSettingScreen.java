/*
 * Shows a list of push-notification switches, one per push type that AppConfig enables. init binds
 * the views, attaches an adapter over the shared items list and reads the header title from the
 * intent. onResume then clears that list and rebuilds it from PushSettings each time the screen
 * comes back. Each row carries its current on/off state and a reflected PushSettings setter for
 * the adapter to use. An interceptor set on the adapter can stop a row's click and offer a login
 * dialog instead.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.PushSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.MessageSettingAdapter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.model.MessageItem;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget.ListDividerDecoration;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class MessageSettingScreen extends BaseActivity
    implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {

  public static String systemPrefix = "message_system_";
  public static String investmentPrefix = "message_investment_";
  public static String tradingAssistantPrefix = "message_tradingassistant_";
  public static String newTipsPrefix = "message_newtips_";
  public static String stockWarnPrefix = "message_stockwarn_";
  public static String selfStockPrefix = "message_selfstock_";
  public static String newStockPrefix = "message_newstock_";
  private RecyclerView recyclerView;
  private MessageSettingAdapter adapter;
  /**
   * The adapter gets this same list instance, so the list is cleared and refilled in place rather
   * than replaced. Replacing it would leave the adapter showing the old list.
   */
  private List<MessageItem> items = new ArrayList();
  private DzhHeader header;
  private TextView warnTip;
  private String title;

  /**
   * The order matters: the views must be bound before the recycler view and the header, which use
   * them, are set up.
   */
  @Override
  protected void init(Bundle bundle) {
    this.setContentView(R.layout.system_news_layout);
    this.bindViews();
    this.setupRecyclerView();
    this.readIntentTitle();
  }

  private void bindViews() {
    this.header = (DzhHeader) this.findViewById(R.id.dzhHeader);
    this.warnTip = (TextView) this.findViewById(R.id.warn_tip_tv);
    this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
  }

  private void readIntentTitle() {
    Bundle extras = this.getIntent().getExtras();
    if (extras != null) {
      // Without extras, title stays null and the header gets a null title. The string resource is
      // the default only when extras exist but lack "name".
      this.title = extras.getString("name", this.getResources().getString(R.string.push_setting));
    }
    // Passes this activity, which implements both header listener interfaces, to the header for
    // both roles.
    this.header.setup(this, this);
    this.warnTip.setVisibility(View.VISIBLE);
  }

  private void setupRecyclerView() {
    this.recyclerView.setBackgroundColor(this.getResources().getColor(R.color.white));
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(layoutManager);
    this.adapter = new MessageSettingAdapter(this, this.items);
    this.recyclerView.setAdapter(this.adapter);
    // Switches may only be toggled once a phone number is logged in.
    this.adapter.setInterceptor(
        (holder, position) -> {
          // Returning false stops the click and returning true lets it go on. A null items list
          // also returns true.
          if (MessageSettingScreen.this.items != null) {
            MessageItem messageItem = MessageSettingScreen.this.items.get(position);
            if (!TradeUtils.isPhoneLoggedIn()) {
              MessageSettingScreen.this.showLoginDialog("消息推送需要登录手机号后才能收到通知哦！");
              return false;
            }
          }
          return true;
        });
    // Draws a divider one dip high in color E0E1E3 between rows; the 0 argument is passed as
    // given.
    this.recyclerView.addItemDecoration(
        new ListDividerDecoration(
            this,
            0,
            this.getResources().getDimensionPixelOffset(R.dimen.dip1),
            this.getResources().getColor(R.color.color_E0E1E3)));
  }

  /**
   * Builds one MessageItem per enabled push type in a fixed order: system, investment, trading
   * assistant, new tips, stock warn, self stock, new stock. It refreshes the adapter once, at the
   * end. Each getDeclaredMethod call throws NoSuchMethodException if PushSettings lacks that
   * setter. The exception then leaves this method before notifyDataSetChanged and is caught in
   * onResume.
   */
  private void loadMenuItems() throws Exception {
    PushSettings pushSettings = PushSettings.getInstance();
    if (AppConfig.isSupportSystemNewsPush()) {
      MessageItem systemMessage = new MessageItem();
      systemMessage.setIconRes(MessageUtils.getIconForType(14));
      systemMessage.setTitle(this.getResources().getString(R.string.PushSettingMenu_System));
      if (pushSettings.isSystemNewsPushOn()) {
        systemMessage.setChecked(true);
      } else {
        systemMessage.setChecked(false);
      }
      // The setter is looked up by name on PushSettings.
      systemMessage.setSwitchMethod(
          PushSettings.class.getDeclaredMethod("setSystemNewsPushOn", Boolean.TYPE));
      // The codes 520, 330 and 600 are stored per row as given. The system, investment, trading
      // assistant, new tips and stock warn rows all share 520.
      systemMessage.setCode(520);
      this.items.add(systemMessage);
    }

    if (AppConfig.isSupportInvestmentSecretaryPush()) {
      MessageItem investmentMessage = new MessageItem();
      investmentMessage.setIconRes(MessageUtils.getIconForType(11));
      investmentMessage.setTitle(this.getResources().getString(R.string.PushSettingMenu_InvestMent));
      if (pushSettings.isInvestmentPushOn()) {
        investmentMessage.setChecked(true);
      } else {
        investmentMessage.setChecked(false);
      }
      // Boolean.TYPE matches a parameter of primitive boolean, not of the Boolean wrapper.
      investmentMessage.setSwitchMethod(
          PushSettings.class.getDeclaredMethod("setInvestmentPushOn", Boolean.TYPE));
      investmentMessage.setCode(520);
      this.items.add(investmentMessage);
    }

    if (AppConfig.isSupportTradingAssistantPush()) {
      MessageItem tradingAssistantMessage = new MessageItem();
      tradingAssistantMessage.setIconRes(MessageUtils.getIconForType(12));
      tradingAssistantMessage.setTitle(this.getResources().getString(R.string.PushSettingMenu_TradeAssist));
      if (pushSettings.isTradingAssistantPushOn()) {
        tradingAssistantMessage.setChecked(true);
      } else {
        tradingAssistantMessage.setChecked(false);
      }
      tradingAssistantMessage.setSwitchMethod(
          PushSettings.class.getDeclaredMethod("setTradingAssistantPushOn", Boolean.TYPE));
      tradingAssistantMessage.setCode(520);
      this.items.add(tradingAssistantMessage);
    }

    if (AppConfig.isSupportNewTipsPush()) {
      MessageItem newTipsMessage = new MessageItem();
      newTipsMessage.setIconRes(MessageUtils.getIconForType(13));
      newTipsMessage.setTitle(this.getResources().getString(R.string.PushSettingMenu_NewTips));
      if (pushSettings.isNewTipsPushOn()) {
        newTipsMessage.setChecked(true);
      } else {
        newTipsMessage.setChecked(false);
      }
      newTipsMessage.setSwitchMethod(
          PushSettings.class.getDeclaredMethod("setNewTipsPushOn", Boolean.TYPE));
      newTipsMessage.setCode(520);
      this.items.add(newTipsMessage);
    }

    if (AppConfig.isSupportStockWarnPush()) {
      MessageItem stockWarnMessage = new MessageItem();
      stockWarnMessage.setIconRes(MessageUtils.getIconForType(0));
      stockWarnMessage.setTitle(this.getResources().getString(R.string.PushSettingMenu_StockWarn));
      if (pushSettings.isStockWarnPushOn()) {
        stockWarnMessage.setChecked(true);
      } else {
        stockWarnMessage.setChecked(false);
      }
      stockWarnMessage.setSwitchMethod(
          PushSettings.class.getDeclaredMethod("setStockWarnPushOn", Boolean.TYPE));
      stockWarnMessage.setCode(520);
      this.items.add(stockWarnMessage);
    }

    if (AppConfig.isSupportSelfTransactionPush()) {
      MessageItem selfStockMessage = new MessageItem();
      selfStockMessage.setIconRes(MessageUtils.getIconForType(1));
      selfStockMessage.setTitle(this.getResources().getString(R.string.PushSettingMenu_SelfStock));
      // Unlike the other rows, this switch shows on only when the stored flag is on and a phone
      // number is logged in. For example, flag on but logged out shows off.
      if (!pushSettings.isSelfStockPushOn() || !TradeUtils.isPhoneLoggedIn()) {
        selfStockMessage.setChecked(false);
      } else {
        selfStockMessage.setChecked(true);
      }
      selfStockMessage.setSwitchMethod(
          PushSettings.class.getDeclaredMethod("setSelfStockPushOn", Boolean.TYPE));
      selfStockMessage.setCode(330);
      this.items.add(selfStockMessage);
    }

    if (AppConfig.isSupportNewStockFirstOpenPush()) {
      MessageItem newStockMessage = new MessageItem();
      newStockMessage.setIconRes(MessageUtils.getIconForType(10));
      newStockMessage.setTitle(this.getResources().getString(R.string.PushSettingMenu_NewStock));
      if (pushSettings.isNewStockPushOn()) {
        newStockMessage.setChecked(true);
      } else {
        newStockMessage.setChecked(false);
      }
      newStockMessage.setSwitchMethod(
          PushSettings.class.getDeclaredMethod("setNewStockPushOn", Boolean.TYPE));
      newStockMessage.setCode(600);
      this.items.add(newStockMessage);
    }
    this.adapter.notifyDataSetChanged();
  }

  @Override
  public boolean OnChildClick(View view) {
    // The clicked header view's tag must be an Integer. Tag 0 closes the screen, and false is
    // returned in every case.
    if (((Integer) view.getTag()).intValue() == 0) {
      this.finish();
    }
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    try {
      // Clearing first keeps rows from piling up, because loadMenuItems only appends and this runs
      // on every resume.
      this.items.clear();
      this.loadMenuItems();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  @Override
  protected void changeLookFace(LookFace lookFace) {
    super.changeLookFace(lookFace);
    // Re-applies the header's look after the base class changes the theme.
    this.header.refreshLookFace();
  }

  @Override
  public void getTitle(DzhHeader header) {
    this.header = header;
  }

  @Override
  public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
    // The header shows the title read from the intent extras; style 40 is passed through as given.
    titleConfig.style = 40;
    titleConfig.title = this.title;
    titleConfig.listener = this;
  }

  /**
   * Builds a new dialog with the given message on each call. Cancel only dismisses it, while
   * confirm starts the login flow through TradeUtils and then dismisses it.
   */
  public void showLoginDialog(String warnString) {
    Dialog dialog;
    dialog =
        new Dialog(MessageSettingScreen.this, R.style.dialog_zixuan_warn);
    dialog.setContentView(R.layout.warn_zixuan_dialog);
    Button cancelBtn = (Button) dialog.findViewById(R.id.btn_exit_cancel);
    Button confirmBtn = (Button) dialog.findViewById(R.id.btn_exit_login);
    TextView configText = (TextView) dialog.findViewById(R.id.message);
    configText.setText(warnString);
    cancelBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });
    confirmBtn.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            TradeUtils.startLogin(MessageSettingScreen.this, 3);
            dialog.dismiss();
          }
        });
    dialog.show();
  }
}
