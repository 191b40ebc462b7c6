package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.DataRequest;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.trade.core.account.AccountChangeListener;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class StockBottomFastWidget extends RelativeLayout implements View.OnClickListener, ResponseListener,
        IRequestAdapterListener, AccountChangeListener, BackgroundTimer.BackgroundListener,
        KeyboardHelper.KeyboardListener, MinChartDetailSwitchView.MinChartSwitchListener,
        NetworkManager.NetworkListener, DpIndexFrameWidget.DpIndexListener, AppropriatenessFlow.FlowListener {
    private TextView priceHintText;
    private TextView tabTextMore;
    private TextView tabTextYj;
    private TextView tabTextRefresh;
    private TextView buyLabel;
    private StockVo stockVo;
    private TextView sellLabel;
    private TextView dateView;
    private ImageView ivBuy;
    private ImageView buyIcon;
    private ImageView arrowView;
    private RelativeLayout buySellLayout;
    private PopupWindow buySellPopup;
    private ImageView closeView;
    private RelativeLayout moreMenuLayout;
    private ImageView downView;
    private PopupWindow confirmPopup;
    private ImageView ivRefresh;
    private ImageView backView;
    private ImageView arrowIcon;
    private ImageView disclaimerIcon;
    private ButtonListAdapter buySellAdapter;
    private ImageView closeIcon;
    private ButtonListAdapter moreAdapter;
    private ImageView ivLargeB;
    private View bottomDivider;
    private ListView buySellList;
    private View divideLine2;
    private ListView moreList;
    private View cancelButtonView;
    Dialog changingAccountDialog;
    private TextView infoText;
    private Context context;
    private TextView tipText;
    private LinearLayout accountLayout;
    private Button actionButton;
    private TextView dpNameText;
    private TextView dpValueText;
    private DpIndexFrameWidget dpIndexWidget;
    private LinearLayout dpIndexContainer;
    private ImageView ivSwitch;
    private CustomTextView accountNameView;
    private RelativeLayout buyButton;
    private RelativeLayout layoutBuySell;
    private RelativeLayout cancelButton;
    private RelativeLayout layoutBar3;
    private RelativeLayout buttonBar;
    private RelativeLayout headerLayout;
    private String[] moreMenuItems;
    private RelativeLayout footerLayout;
    private RelativeLayout hfButton;
    private String[] hhMenuItems;
    private RelativeLayout layoutBar7;
    private RelativeLayout bottomPanel;
    private TextView tabTextBuy;
    private TextView hintView3;
    private int[][] moreMenuIcons;
    private int selectedIndex = 0;
    /**
     * The labels and the two icon rows are matched by index: column 0 is the guaranteed sell and
     * column 1 is the margin short sell. buySellIcons has one row per theme, black first and white
     * second.
     */
    private String[] sellTypes = {"担保卖出", "融券卖出"};
    private int[][] buySellIcons = {{R.drawable.icon_ptsell_black, R.drawable.icon_rqsell_black},
            {R.drawable.icon_ptsell_white, R.drawable.icon_rqsell_white}};

    /**
     * Holds one trade account: the account name, its type and a code. All fields start as null
     * until they are set.
     */
    public class AccountEntry {
        String account;
        String accountType;
        String code;

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.account = name;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public String getCode() {
            return this.code;
        }

        public String getName() {
            return this.account;
        }

        public String getAccountType() {
            return this.accountType;
        }
    }

    private LookFace theme = LookFace.BLACK;
    private ScreenSize screenMode = ScreenSize.NORMAL;
    private DataRequest pendingRequest = null;

    /**
     * Only NORMAL and LARGE change visibility; any other size leaves the views as they were. LARGE
     * hides the buy and sell tab views and shows the close and large icons.
     */
    private void applyDisplayMode() {
        switch (screenMode) {
            case NORMAL:
                closeIcon.setVisibility(View.GONE);
                ivLargeB.setVisibility(View.GONE);
                ivBuy.setVisibility(View.VISIBLE);
                tabTextBuy.setVisibility(View.VISIBLE);
                buyIcon.setVisibility(View.VISIBLE);
                hintView3.setVisibility(View.VISIBLE);
                break;
            case LARGE:
                closeIcon.setVisibility(View.VISIBLE);
                ivLargeB.setVisibility(View.VISIBLE);
                ivBuy.setVisibility(View.GONE);
                tabTextBuy.setVisibility(View.GONE);
                buyIcon.setVisibility(View.GONE);
                hintView3.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Both themes must set the same set of views, otherwise a view keeps the colour of the
     * previous theme after a switch. ivSwitch uses the black image in both themes.
     */
    private void applyThemeColors() {
        switch (theme) {
            case BLACK:
                dpNameText.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                tabTextBuy.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                hintView3.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                priceHintText.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                tabTextMore.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                accountNameView.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_account_name_text));
                tabTextYj.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                tabTextRefresh.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                buyLabel.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                sellLabel.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                dateView.setTextColor(getResources().getColor(
                        R.color.theme_black_stock_bottom_text));
                ivBuy.setImageResource(R.drawable.img_fest_trade_buy);
                buyIcon.setImageResource(R.drawable.img_fest_trade_sell);
                arrowView.setImageResource(R.drawable.img_fest_trade_cancel);
                closeView.setImageResource(R.drawable.img_fest_more_black);

                ivSwitch.setVisibility(View.VISIBLE);
                ivSwitch.setImageResource(R.drawable.switch_black);

                downView.setImageResource(R.drawable.stockchart_bottom_tab_warning_blackstyle);
                ivRefresh.setImageResource(R.drawable.stockchart_bottom_tab_refresh_blackstyle);
                backView.setImageResource(R.drawable.stockchart_bottom_tab_hf_blackstyle);
                arrowIcon.setImageResource(R.drawable.stockchart_bottom_tab_share_blackstyle);
                disclaimerIcon.setImageResource(R.drawable.stockchart_bottom_tab_disclaimer_blackstyle);
                accountLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                buyButton.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                layoutBuySell.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                cancelButton.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                layoutBar3.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                buttonBar.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                headerLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                footerLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                hfButton.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                layoutBar7.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                bottomPanel.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
                bottomDivider.setBackgroundResource(R.color.theme_black_stock_bottom_divide_line1);
                divideLine2.setBackgroundResource(R.color.theme_black_stock_bottom_divide_line2);
                cancelButtonView.setBackgroundResource(R.color.theme_black_stock_bottom_divide_line3);
                break;
            case WHITE:
                dpNameText.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                tabTextBuy.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                hintView3.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                priceHintText.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                tabTextMore.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                accountNameView.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_account_name_text));
                tabTextYj.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                tabTextRefresh.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                buyLabel.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                sellLabel.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                dateView.setTextColor(getResources().getColor(
                        R.color.theme_white_stock_bottom_text));
                ivBuy.setImageResource(R.drawable.img_fest_trade_buy_white);
                buyIcon.setImageResource(R.drawable.img_fest_trade_sell_white);
                arrowView.setImageResource(R.drawable.img_fest_trade_cancel_white);
                closeView.setImageResource(R.drawable.img_fest_more_white);

                ivSwitch.setVisibility(View.VISIBLE);
                ivSwitch.setImageResource(R.drawable.switch_black);

                downView.setImageResource(R.drawable.stockchart_bottom_tab_warning_whitestyle);
                ivRefresh.setImageResource(R.drawable.stockchart_bottom_tab_refresh_whitestyle);
                backView.setImageResource(R.drawable.stockchart_bottom_tab_hf_whitestyle);
                arrowIcon.setImageResource(R.drawable.stockchart_bottom_tab_share_whitestyle);
                disclaimerIcon.setImageResource(R.drawable.stockchart_bottom_tab_disclaimer_whitestyle);

                accountLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                buyButton.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                layoutBuySell.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                cancelButton.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                layoutBar3.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                buttonBar.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                headerLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                footerLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                hfButton.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                layoutBar7.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                bottomPanel.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
                bottomDivider.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line1);
                divideLine2.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line2);
                cancelButtonView.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line3);
                break;
            default:
                break;
        }
    }

    private void showMoreMenu() // 显示更多菜单
    {

        // The popup, its list and its click handler are built once and reused on later calls. The
        // labels and icons are fixed at that point, so later changes to moreMenuItems are not
        // shown in the adapter.
        if (confirmPopup == null) {
            confirmPopup = new PopupWindow(context);
            confirmPopup.setWidth(LayoutParams.WRAP_CONTENT);
            confirmPopup.setHeight(LayoutParams.WRAP_CONTENT);
            confirmPopup.setFocusable(true); // 设置PopupWindow可获得焦点
            confirmPopup.setBackgroundDrawable(new ColorDrawable(0x000000));

            moreMenuLayout = (RelativeLayout) RelativeLayout.inflate(getContext(),
                    R.layout.fest_trade_buyorsell_pop_layout, null);
            moreList = (ListView) moreMenuLayout.findViewById(R.id.trade_list);
            moreList.setDivider(null);

            initMoreMenuIcons();

            moreAdapter = new ButtonListAdapter(context);
            moreAdapter.setLabels(moreMenuItems);
            moreAdapter.setImages(moreMenuIcons);
            moreList.setAdapter(this.moreAdapter);
            confirmPopup.setContentView(moreMenuLayout);

            moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Items are matched by their displayed label, so renaming a label in
                    // moreMenuItems or in the string resources silently disables its action.
                    if (moreMenuItems[position].equals("分享")) {
                        toggleSharePopup();
                    } else if (moreMenuItems[position].equals("预警")) {
                        openMessageWarn();
                    } else if (moreMenuItems[position].equals(context.getResources().getString(
                            R.string.stock_bottom_more_menu_xzzg))) {
                        String url;
                        // In the 8646 build the diagnosis address comes from a JSON blob cached in
                        // preferences under CD_PUBLIC_OBJECT. The asset file is read only when the
                        // cache is empty, and that first read is then stored for later calls.
                        if (AppConfig.getFlag() == 8646) { // 定制版本从配置读取诊股地址
                            AppPreferences appP = AppPreferences.getInstance(context);
                            String xyzgUrl = appP.getString("CD_PUBLIC_OBJECT");
                            if (TextUtils.isEmpty(xyzgUrl)) {
                                try {
                                    xyzgUrl = Functions.readString(context.getAssets()
                                            .open("8646_WebService.txt"));
                                    appP.putString("CD_PUBLIC_OBJECT", xyzgUrl);
                                } catch (IOException e) {
                                    Functions.printException(e);
                                }
                            }
                            // If the blob is missing or is not valid JSON, url falls back to an
                            // empty string, and that empty string is still passed to openUrl.
                            try {
                                url = new JSONObject(xyzgUrl).getString("CDZQDiagnosisStockURL") + "&CDZQCODE=" + stockVo.getCode();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                url = "";
                            }
                        } else {
                            url = "http://diagnosis.example/index.php?c=robot&DZHSPECIAL=36&a=index&stock=" + stockVo.getCode();
                        }
                        StockNavigator.openUrl(url, context, null, null);
                    } else if (moreMenuItems[position].equals("添至桌面")) {
                        Functions.addToDesktop(context, stockVo);
                    } else if (moreMenuItems[position].equals("换肤")) {
                        toggleTheme();
                    } else if(moreMenuItems[position].equals(getResources().getString(R.string.stock_bottom_more_cssz))){
                        openKlineIndicatorSetting();
                    } else if(moreMenuItems[position].equals(getResources().getString(R.string.stock_bottom_more_dpsz))){
                        // The panel request needs a trade login. Without one, the login screen is
                        // shown instead and the request is not resumed afterwards.
                        if (TradeUtils.isLoggedIn()) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The stock code, name and market type go along with the request so
                            // the target screen opens for the current stock.
                            bundle.putString("funcId", "10070");
                            bundle.putString("stockCode", stockVo.getCode());
                            bundle.putString("stockName", stockVo.getName());
                            bundle.putString("stockMarket", stockVo.getMarketType() + "");
                            intent.putExtras(bundle);
                            RedirectUtil.resolveIntent(new RedirectServiceData(context, intent,
                                    5019));
                        } else {
                            TradeUtils.showLogin(0);
                        }
                    }
                    // The popup is closed after any item is handled, including items that match no
                    // branch.
                    if (confirmPopup.isShowing()) {
                        confirmPopup.dismiss();
                    }
                }
            });
        }

        // The selector and background are reapplied on each call, not only when the popup is
        // created, so a theme change between shows is picked up. A theme other than BLACK or WHITE
        // leaves the last applied style.
        switch (theme) {
            case BLACK:
                moreList.setSelector(getResources().getDrawable(
                        R.drawable.bg_fest_trade_menu_tab_menu_black));
                moreMenuLayout.setBackgroundResource(R.drawable.popshow_bg_black);
                break;
            case WHITE:
                moreList.setSelector(getResources().getDrawable(
                        R.drawable.bg_fest_trade_menu_tab_menu_white));
                moreMenuLayout.setBackgroundResource(R.drawable.popshow_bg_white);
                break;
        }

        // Calling this while the popup is showing closes it, so the same button toggles the menu.
        if (confirmPopup.isShowing()) {
            confirmPopup.dismiss();
        } else {
            // The list height is set on every show so it always matches the current item count,
            // e.g. item_height 60 and 5 items gives 300.
            moreList.getLayoutParams().height = (int) this.getResources().getDimension(
                    R.dimen.item_height)
                    * moreMenuItems.length;
            // Centres the popup over buttonBar: half the extra width of the list is shifted left.
            // This assumes the list layout width is a fixed pixel value; a WRAP_CONTENT or
            // MATCH_PARENT width is a negative constant and would give a wrong offset.
            int left = moreList.getLayoutParams().width - buttonBar.getWidth();
            left = left / 2;

            // The y offset lifts the popup above the anchor: the full list height plus one third
            // of item_height times 4 (integer division first, so 60 gives 20*4 = 80). With
            // item_height 60 and 5 items the popup is raised 300 + 80 = 380 pixels above the bar's
            // bottom edge.
            confirmPopup.showAsDropDown(buttonBar, -left, -(moreList.getLayoutParams().height)
                    - ((int) (this.getResources().getDimension(R.dimen.item_height)) / 3 * 4));
        }
    }

    private void showBuySellMenu() { // 显示买卖菜单
        // Built once on first use; later calls only restyle the popup and toggle it.
        if (buySellPopup == null) {
            buySellPopup = new PopupWindow(context);
            buySellPopup.setWidth(LayoutParams.WRAP_CONTENT);
            buySellPopup.setHeight(LayoutParams.WRAP_CONTENT);
            buySellPopup.setFocusable(true); // 设置PopupWindow可获得焦点
            buySellPopup.setBackgroundDrawable(new ColorDrawable(0x000000));

            buySellLayout = (RelativeLayout) RelativeLayout.inflate(getContext(),
                    R.layout.fest_trade_buyorsell_pop_layout, null);
            buySellList = (ListView) buySellLayout.findViewById(R.id.trade_list);
            buySellList.setDivider(null);

            buySellAdapter = new ButtonListAdapter(context);
            buySellAdapter.setLabels(sellTypes);
            buySellAdapter.setImages(buySellIcons);
            buySellList.setAdapter(buySellAdapter);

            buySellPopup.setContentView(buySellLayout);

            buySellList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without a trade login, each entry opens the trade screen with the stock code
                    // minus its first two characters. That code is assumed to have at least two
                    // characters, otherwise substring throws. Entry 0 passes mode 18 and entry 1
                    // passes mode 4.
                    if (!TradeUtils.isLoggedIn()) {
                        if (position == 0) {
                            TradeUtils
                                    .openTrade(context, stockVo.getType(), stockVo
                                            .getCode().substring(2), null, 18);
                        } else if (position == 1) {
                            TradeUtils
                                    .openTrade(context, stockVo.getType(), stockVo
                                            .getCode().substring(2), null, 4);
                        }
                    } else {
                        // When already logged in, entry 0 shows panel 6 and entry 1 shows panel 8
                        // inside this widget. Positions follow the order of sellTypes and
                        // buySellIcons.
                        if (position == 0) {
                            showPanel(6);
                        } else if (position == 1) {
                            showPanel(8);
                        }

                    }
                    if (buySellPopup.isShowing()) {
                        buySellPopup.dismiss();
                    }
                }
            });

        }

        switch (theme) {
            case BLACK:
                buySellList.setSelector(getResources().getDrawable(
                        R.drawable.bg_fest_trade_menu_tab_menu_black));
                buySellLayout.setBackgroundResource(R.drawable.popshow_bg_black);
                break;
            case WHITE:
                buySellList.setSelector(getResources().getDrawable(
                        R.drawable.bg_fest_trade_menu_tab_menu_white));
                buySellLayout.setBackgroundResource(R.drawable.popshow_bg_white);
                break;
        }

        // A second tap on the anchor closes the popup instead of reopening it.
        if (buySellPopup.isShowing()) {
            buySellPopup.dismiss();
        } else {
            // Height is one item_height per sell type, so two entries give twice item_height.
            buySellList.getLayoutParams().height = (int) this.getResources().getDimension(
                    R.dimen.item_height)
                    * sellTypes.length;
            // Centres the list horizontally over layoutBuySell, using the same offset rule as the
            // more menu.
            int left = buySellList.getLayoutParams().width - layoutBuySell.getWidth();
            left = left / 2;
            buySellPopup.showAsDropDown(layoutBuySell, -left, -(buySellList.getLayoutParams().height)
                    - ((int) (this.getResources().getDimension(R.dimen.item_height)) / 3 * 4));
        }

    }

    /**
     * Returns false only for the 8682 build flag.
     */
    private boolean isNotCustomVersion() { //不是定制版本
        return AppConfig.getFlag() != 8682;
    }

    /**
     * The dialog is created lazily and cached, so repeated calls return the same instance. It can
     * be dismissed by the back key.
     */
    private Dialog getChangingAccountDialog() {
        if (changingAccountDialog == null) {
            changingAccountDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            changingAccountDialog.setContentView(R.layout.trade_relogin_dialog);
            changingAccountDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            changingAccountDialog.setCancelable(true);
        }
        return changingAccountDialog;
    }

}
