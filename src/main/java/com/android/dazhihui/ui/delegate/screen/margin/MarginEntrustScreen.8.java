package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryView;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import java.util.HashMap;

public class MarginEntrustScreen extends DelegateFragment<TradeQueryPresenter>
    implements AppropriatenessFlow.FlowListener,
        TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener,
        TradeQueryView {
  public static String assiNeedRepayment;
  public static String contractCode;
  public static String contractName;
  public static final String[] repayLabels = {"还款总额", "还款利息"};
  private PriceHeartbeatThread heartbeatThread;
  private boolean altQueryEnabled;
  private TradeStockFuzzyQueryView fuzzyQueryView;
  private TableLayoutGroup tableGroup;
  private com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockQuoteUpdater emptyStateController;
  private LinearLayout panelRepay;
  private int queryType;
  private String marketType;
  private int marketType2;
  private Button contractButton;
  private boolean autoRefresh = true;
  private String accountId;
  private RelativeLayout contentLayout2;
  private TextView costText;
  private TextView availableText;
  private TextView availableText2;
  private EditText priceEdit;
  private ImageView priceUpImage;
  private ImageView priceDownButton;
  private boolean compactMode;
  private String branchCode;
  private LinearLayout ccPanel;
  private TextView contractNameView;
  private TextView hintView;
  private RecyclerView ccRecyclerView;
  private String extraFlag;
  private Button confirmButton;
  private View contentView3;
  private View dividerView2;
  private View dividerView3;
  private View bottomView;
  private boolean specialFlag;
  private RelativeLayout interestRelativeLayout;
  private LinearLayout debtPanel;
  private boolean checkAppropriate = true;
  private LinearLayout contentLayout;
  private LinearLayout listLayout;
  public String stockCode;
  private FrameLayout interestFrame;
  private int entrustType;
  private FrameLayout buySellContainer;
  private int currentTab = 0;
  private int contractIndex = 0;
  private TextView labelView;
  private int blueColor;
  private int normalTabColor;
  private TextView buySellTabText;
  private View buySellIndicator;
  private TextView amountView2;
  private String extraValueB;
  private String extraValueC;
  private String extraField;
  private TextView extraText4;
  private TextView extraText5;
  private LinearLayout footerPanel;
  private TextView extraText2;
  private String pendingCodeText;
  private String lastQueryText = "";
  private com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockAdapter orderHelper;

  class PriceHeartbeatThread extends Thread {
    public int priceTicks = 0;
    public boolean kRefreshEnabled = false;
    public int countCounter = 0;
    public boolean fRefreshEnabled = false;

    @Override
    public void run() {
      Thread.currentThread().setName("PriceheartThread");
      // The loop ends only when the fragment is marked destroyed. An interrupt only wakes the
      // sleep early and is logged. It neither stops the thread nor skips the counter increments
      // below.
      while (!MarginEntrustScreen.this.isDestroyed) {
        // Each pass sleeps 500 ms, so a tick count of 4 is about 2 seconds after the counter was
        // last set to 0, and a count of 10 is about 5 seconds. Both tests use equality, so each
        // fires at most once per reset. Once a counter passes its target it never fires again
        // until something sets it back to 0.
        if (this.kRefreshEnabled && this.priceTicks == 4) {
          // submitRepay clears kRefreshEnabled once it gets past its first guard. That makes this
          // a one-shot refresh until the flag is set again.
          MarginEntrustScreen.this.submitRepay();
        }
        if (this.fRefreshEnabled && this.countCounter == 10) {
          MarginEntrustScreen.this.requestPriceQuote(false);
        }
        try {
          Thread.sleep(500L);
        } catch (InterruptedException e) {
          Functions.log("EntrustNew", e.toString());
        }
        ++this.priceTicks;
        ++this.countCounter;
      }
    }
  }

  /**
   * The numbers are Android constants. -2 is WRAP_CONTENT. Rule 14 is CENTER_HORIZONTAL, 1 is
   * RIGHT_OF, 0 is LEFT_OF and 11 is ALIGN_PARENT_RIGHT. Gravity 17 is CENTER and 5 is RIGHT.
   * Visibility 0 is VISIBLE and 8 is GONE.
   */
  private void updateLimitLayout(boolean show) {
    if (show) {
      android.widget.RelativeLayout.LayoutParams lp =
          new android.widget.RelativeLayout.LayoutParams(-2, -2);
      lp.addRule(14);
      lp.addRule(1, R.id.ll_dt);
      lp.addRule(0, R.id.tv_limit);
      contentLayout.setLayoutParams(lp);
      contentLayout.setGravity(17);
      android.widget.RelativeLayout.LayoutParams hintLp =
          new android.widget.RelativeLayout.LayoutParams(-2, -2);
      hintLp.addRule(11);
      hintView.setLayoutParams(hintLp);
      hintView.setVisibility(0);
      // The second available text is shown only for types 4 and 5, but it is hidden for every type
      // when the layout collapses.
      if (entrustType == 4 || entrustType == 5) {
        availableText2.setVisibility(0);
      }
    } else {
      android.widget.RelativeLayout.LayoutParams lp =
          new android.widget.RelativeLayout.LayoutParams(-2, -2);
      lp.addRule(11);
      contentLayout.setLayoutParams(lp);
      contentLayout.setGravity(5);
      hintView.setVisibility(8);
      availableText2.setVisibility(8);
    }
  }

  /**
   * Modes other than 21, 31, 35 and 41 leave the current arrow drawables unchanged. The repay-cash
   * type uses the red set, and every other type uses the blue set.
   */
  private void updatePriceArrows(int mode) {
    if (isRepayCashType()) {
      switch (mode) {
        case 21:
          priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
          priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red);
          break;
        case 31:
          priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red2);
          priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red2);
          break;
        case 35:
          priceUpImage.setBackgroundResource(R.drawable.wt_price_up_pressed_red3);
          priceDownButton.setBackgroundResource(R.drawable.wt_price_down_pressed_red3);
          break;
        case 41:
          priceUpImage.setBackgroundResource(R.drawable.wt_price_up_pressed_red4);
          priceDownButton.setBackgroundResource(R.drawable.wt_price_down_pressed_red4);
          break;
        default:
          break;
      }
    } else {
      switch (mode) {
        case 21:
          priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
          priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue);
          break;
        case 31:
          priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
          priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue2);
          break;
        case 35:
          priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue3);
          priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue3);
          break;
        case 41:
          priceUpImage.setBackgroundResource(R.drawable.wt_price_up_pressed_blue4);
          priceDownButton.setBackgroundResource(R.drawable.wt_price_down_pressed_blue4);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Tab 1 shows extraValueC and tab 2 shows extraValueB. A null value shows as blank, and an
   * unknown tab leaves the text as it is.
   */
  private void updateTabTitle(int tab) {
    String empty = "";
    switch (tab) {
      case 0:
        contractNameView.setText(extraField != null ? extraField : empty);
        break;
      case 1:
        contractNameView.setText(extraValueC != null ? extraValueC : empty);
        break;
      case 2:
        contractNameView.setText(extraValueB != null ? extraValueB : empty);
        break;
    }
  }

  private void switchTab(int orderType) {
    // currentTab is stored before any view is touched, even for a value that matches no case.
    currentTab = orderType;
    switch (orderType) {
      case 0:
        amountView2.setTextColor(blueColor);
        bottomView.setBackgroundColor(blueColor);
        extraText4.setTextColor(normalTabColor);
        contentView3.setBackground(null);
        // Type 4, and type 3 with specialFlag, list positions in the table group. Other types use
        // the list layout.
        if (entrustType == 4 || (entrustType == 3 && specialFlag)) {
          tableGroup.setVisibility(View.VISIBLE);
        } else {
          listLayout.setVisibility(View.VISIBLE);
        }
        // The buy/sell and interest tabs only exist in compact mode, so they are reset only then.
        if (compactMode) {
          buySellTabText.setTextColor(normalTabColor);
          buySellIndicator.setBackground(null);
          extraText2.setTextColor(normalTabColor);
          dividerView2.setBackground(null);
          buySellContainer.setVisibility(View.GONE);
          interestFrame.setVisibility(View.GONE);
        }
        footerPanel.setVisibility(View.GONE);
        panelRepay.setVisibility(View.GONE);
        // Leaving for tab 0 stops the updater when one exists.
        if (emptyStateController != null) {
          emptyStateController.stop();
        }
        break;
      case 1:
        amountView2.setTextColor(normalTabColor);
        bottomView.setBackground(null);
        if (compactMode) {
          buySellTabText.setTextColor(normalTabColor);
          buySellIndicator.setBackground(null);
          extraText2.setTextColor(normalTabColor);
          dividerView2.setBackground(null);
          buySellContainer.setVisibility(View.GONE);
          interestFrame.setVisibility(View.GONE);
        }
        extraText4.setTextColor(blueColor);
        contentView3.setBackgroundColor(blueColor);
        tableGroup.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        // Type 3 under flag 8650 shows the lending table in the footer panel. Every other
        // combination shows the repay panel and reloads the self-stock list.
        if (entrustType != 3 || AppConfig.getFlag() != 8650) {
          panelRepay.setVisibility(View.VISIBLE);
          loadSelfStockList();
        } else {
          footerPanel.setVisibility(View.VISIBLE);
          initLendingTable();
        }
        break;
      case 2:
        extraText4.setTextColor(normalTabColor);
        contentView3.setBackground(null);
        amountView2.setTextColor(normalTabColor);
        bottomView.setBackground(null);
        extraText2.setTextColor(normalTabColor);
        dividerView2.setBackground(null);
        interestFrame.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        footerPanel.setVisibility(View.GONE);
        panelRepay.setVisibility(View.GONE);
        tableGroup.setVisibility(View.GONE);
        buySellTabText.setTextColor(blueColor);
        buySellIndicator.setBackgroundColor(blueColor);
        buySellContainer.setVisibility(View.VISIBLE);
        ensureWidgetAttached();
        break;
      case 3:
        extraText4.setTextColor(normalTabColor);
        contentView3.setBackground(null);
        amountView2.setTextColor(normalTabColor);
        bottomView.setBackground(null);
        buySellTabText.setTextColor(normalTabColor);
        buySellIndicator.setBackground(null);
        listLayout.setVisibility(View.GONE);
        footerPanel.setVisibility(View.GONE);
        panelRepay.setVisibility(View.GONE);
        buySellContainer.setVisibility(View.GONE);
        tableGroup.setVisibility(View.GONE);
        interestFrame.setVisibility(View.VISIBLE);
        extraText2.setTextColor(blueColor);
        dividerView2.setBackgroundColor(blueColor);
        initMinChart();
        break;
    }
  }

  @Override
  public void readArguments() {
    Bundle args = getArguments();
    if (args != null) {
      // Missing arguments leave type 0 and both flags false.
      entrustType = args.getInt("type", 0);
      altQueryEnabled = args.getBoolean("CHOICE_TYPE", false);
      specialFlag = args.getBoolean("special_flag", false);
    }
  }

  public void stopPriceHeartbeat() {
    // This clears the fuzzy-search code and refreshes the mode view. The heartbeat thread itself
    // keeps running until the fragment is destroyed.
    fuzzyQueryView.clearCode();
    refreshModeView();
  }

  /** 重置合约编号 */
  public void resetContract() {
    // The contract fields are static, so clearing them here affects every instance of this screen.
    if (contractButton != null) {
      if (isContractMode()) {
        contractButton.setText("选择合约编号");
      }
    }
    // The name view shows "--" after a reset, but the static name, code and repayment values
    // become "".
    contractNameView.setText("--");
    contractName = "";
    contractCode = "";
    assiNeedRepayment = "";
  }

  /**
   * This returns the stored contract code only while the button shows something other than the
   * placeholder label. A missing button or the placeholder gives "".
   */
  public String getContractCode() {
    if (contractButton != null
        && !contractButton.getText().toString().equals("选择合约编号")) {
      return contractCode;
    }
    return "";
  }

  public int getScreenWidth() {
    return ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay()
        .getWidth();
  }

  /**
   * This returns the quantity step for the current market. The special market always steps by 1.
   * Bond markets with the volume unit step by 1 for 手 and 10 otherwise. Without the unit, they
   * step by 1000 for type 1 in market "3", 10 for other type 1, and 100 for the rest. Convertible
   * bonds with the unit step by 100 for 手 and 1000 otherwise, and 100 without it. Every other
   * market steps by 100.
   */
  public int getPriceStep() {
    if (!isSpecialMarket()) {
      if (AppConfig.isSupportNationalDebt() && Functions.isBondMarket(marketType2)) {
        if (TradeUtils.isVolumeUnitEnabled()) {
          if (TextUtils.equals("手", lastQueryText)) {
            return 1;
          }
          if (TextUtils.equals("张", lastQueryText)) {
            return 10;
          }
          return 10;
        }
        if (entrustType == 1) {
          if (marketType != null && marketType.equals("3")) {
            return 1000;
          }
          return 10;
        }
        return 100;
      }
      if (Functions.isConvertibleBondMarket(marketType2)) {
        if (TradeUtils.isVolumeUnitEnabled()) {
          if (TextUtils.equals("手", lastQueryText)) {
            return 100;
          }
          if (TextUtils.equals("张", lastQueryText)) {
            return 1000;
          }
          return 1000;
        }
        return 100;
      }
      return 100;

    } else {
      return 1;
    }
  }

  public void queryContractInfo() {
    if (!TradeUtils.isLoggedIn()) return;
    // The same six-character code check as submitRepay applies here. Without a code, branch or
    // account, nothing is queried.
    if (stockCode != null && stockCode.length() == 6 && branchCode != null && accountId != null) {
      HashMap<String, String> params = new HashMap<>();
      params.put("1021", accountId);
      params.put("1036", stockCode);
      params.put("1026", "1");
      params.put("9006", "");
      params.put("2315", "");
      presenter.queryToday(params);
    }
  }

  public void submitRepay() {
    if (!TradeUtils.isLoggedIn()) return;
    // This early return happens before kRefreshEnabled is cleared. The heartbeat flag stays on,
    // but the tick counter has already moved past 4, so the heartbeat does not retry unless the
    // counter is reset.
    if (checkAppropriate && !AppConfig.isSupportMarketPriceGetCount() && isPanelVisible()) {
      return;
    }
    heartbeatThread.kRefreshEnabled = false;
    // A request goes out only for a six-character stock code with both branch and account known.
    // Otherwise the call returns silently.
    if (stockCode == null
        || stockCode.length() != 6
        || branchCode == null
        || accountId == null) {
      return;
    }
    HashMap<String, String> params = new HashMap<>();
    if (entrustType == 0) {
      String price = priceEdit.getText().toString();
      String gdmm = null;
      // With market-price counting and a visible panel, the account code at contractIndex is sent
      // as 1213. A non-empty code outside the special market sends a blank price, so the quantity
      // is not tied to the typed price.
      if (AppConfig.isSupportMarketPriceGetCount() && isPanelVisible()) {
        String[] gdmmArr = TradeUtils.getAccountCodes(accountId, marketType);
        gdmm = gdmmArr[contractIndex];
        if (!gdmm.equals("") && !isSpecialMarket()) {
          price = "";
        }
      }
      params.put("1552", "1");
      params.put("1021", accountId);
      params.put("1019", branchCode);
      // A null market type is sent as "0".
      params.put("1003", marketType == null ? "0" : marketType);
      params.put("1036", stockCode);
      params.put("1041", price);
      params.put("1078", "0");
      params.put("1247", "0");
      if (gdmm != null) {
        params.put("1213", gdmm);
      }
      presenter.queryByType(entrustType, params);
    } else if (entrustType == 1) {
      params.put("1552", "1");
      params.put("1019", branchCode);
      params.put("1036", stockCode);
      params.put("1206", "0");
      params.put("1277", "1");
      params.put("1026", "2");
      presenter.queryByType(entrustType, params);
    } else if (entrustType == 2 || entrustType == 3) {
      String price = priceEdit.getText().toString();
      String trade = null;
      if (specialFlag) {
        trade = "2";
      }
      // For flag 8650, extraFlag, or "2" when it is empty, replaces the value set from
      // specialFlag. Without the flag, 6207 is sent only when specialFlag is set.
      if (AppConfig.getFlag() == 8650 && entrustType == 3) {
        if (!TextUtils.isEmpty(extraFlag)) {
          trade = extraFlag;
        } else {
          trade = "2";
        }
      }
      String gdmm = null;
      if (AppConfig.isSupportMarketPriceGetCount() && isPanelVisible()) {
        String[] gdmmArr = TradeUtils.getAccountCodes(accountId, marketType);
        gdmm = gdmmArr[contractIndex];
        if (!gdmm.equals("") && !isSpecialMarket()) {
          price = "";
        }
      }
      params.put("1552", "1");
      params.put("1021", accountId);
      params.put("1019", branchCode);
      params.put("1036", stockCode);
      params.put("1041", price);
      // 1026 carries the entrust type: 1 for type 2, 2 for type 3, 3 for type 5 and 4 for type 4.
      // Type 1 above sends 2 as well. Any other entrustType builds no request at all.
      if (entrustType == 2) {
        params.put("1026", "1");
      } else if (entrustType == 3) {
        params.put("1026", "2");
      }
      if (trade != null) {
        params.put("6207", trade);
      }
      if (gdmm != null) {
        params.put("1213", gdmm);
      }
      presenter.queryByType(entrustType, params);
    } else if (entrustType == 5 || entrustType == 4) {
      String price = priceEdit.getText().toString();
      String trade = null;
      if (specialFlag) {
        trade = "2";
      }
      if (AppConfig.getFlag() == 8650 && entrustType == 4) {
        if (!TextUtils.isEmpty(extraFlag)) {
          trade = extraFlag;
        } else {
          trade = "2";
        }
      }
      String gdmm = null;
      // Types 4 and 5 use the 8647 flag here, not isSupportMarketPriceGetCount as the other types
      // do. Changing the two guards together would change which builds send 1213.
      if (AppConfig.getFlag() == 8647 && isPanelVisible()) {
        String[] gdmmArr = TradeUtils.getAccountCodes(accountId, marketType);
        gdmm = gdmmArr[contractIndex];
        if (!gdmm.equals("") && !isSpecialMarket()) {
          price = "";
        }
      }
      params.put("1552", "1");
      params.put("1021", accountId);
      params.put("1019", branchCode);
      params.put("1036", stockCode);
      params.put("1041", price);
      if (entrustType == 5) {
        params.put("1026", "3");
      } else if (entrustType == 4) {
        params.put("1026", "4");
      }
      if (trade != null) {
        params.put("6207", trade);
      }
      if (gdmm != null) {
        params.put("1213", gdmm);
      }
      presenter.queryByType(entrustType, params);
    }
  }

  public void queryRepayInfo() {
    if (!TradeUtils.isLoggedIn()) return;
    HashMap<String, String> params = new HashMap<>();
    // Branch, account and code are sent blank here, unlike the per-stock queries above.
    params.put("1019", "");
    params.put("1021", "");
    params.put("1036", "");
    params.put("1041", "0");
    params.put("1026", "5");
    if (specialFlag) {
      params.put("6207", "2");
    }
    // Only flag 8626 sends 1558. queryType 0, 1 and 2 map to "0", "2" and "1", which is not in
    // order. Any other queryType leaves 1558 unset.
    if (AppConfig.getFlag() == 8626) {
      switch (queryType) {
        case 0:
          params.put("1558", "0");
          break;
        case 1:
          params.put("1558", "2");
          break;
        case 2:
          params.put("1558", "1");
          break;
      }
    }
    presenter.queryDetail(params);
  }
}
