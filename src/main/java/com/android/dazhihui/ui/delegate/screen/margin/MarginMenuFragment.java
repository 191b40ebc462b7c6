/*
 * Runs the margin-trading home screen: a top grid of common functions, a menu area below it, a
 * capital summary with a fund-detail popup, and a login prompt, plus the trade requests that fill
 * them. The menu area is either one editable category list or several fixed lists, depending on
 * AppConfig.isSupportTrademainFunctionsEditable(). onCreateView wires the views and menus in a
 * fixed order. show() and onResume() then decide, from TradeUtils login state and tradeType 1,
 * whether to reload fund data, walk the post-login step sequence kept in static fields of
 * TradeLoginInfoScreen and TradeDialogManager, and open any navigation target passed in the
 * intent. Each request is kept in its own field so handleResponse can route a reply by reference
 * to badge flags, capital views, popups or dialogs. When login messages are separate, the
 * loginStepDone flag blocks menu and button clicks until the risk-step request has answered, timed
 * out or failed.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.adapter.CategoryAdapter;
import com.android.dazhihui.ui.delegate.adapter.TradeMenuAdapter;
import com.android.dazhihui.ui.delegate.domain.TradeFunction;
import com.android.dazhihui.ui.delegate.domain.TradeFunctionCategory;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.blockTrade.BlockTradeActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.CancelQuery;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.RefreshListener;
import com.android.dazhihui.ui.delegate.screen.newstock.SelectionListener;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ReSaleActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockLauncher;
import com.android.dazhihui.ui.delegate.screen.otc.OtcGlobals;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMainIconFunctionEditScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMainListFunctionEditScreen;
import com.android.dazhihui.ui.delegate.screen.trade.WechatPalmHallActivity;
import com.android.dazhihui.ui.delegate.view.AccountLayout;
import com.android.dazhihui.ui.delegate.view.CapitalView;
import com.android.dazhihui.ui.delegate.view.CapitalViewLarge;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.TradeDialogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implemented callbacks let the cancel query, the appropriateness flow, the shared background
 * timer and the normal-size capital view each call back into this fragment directly.
 */
public class MarginMenuFragment extends DelegateFragment implements SelectionListener,
        AppropriatenessFlow.ChannelResultListener, BackgroundTimer.TimeoutListener,
        CapitalView.CapitalClickListener {
    private RecyclerView marginMenuRecycler;
    private TradeMenuAdapter mainMenuAdapter;
    private CategoryAdapter categoryAdapter;
    private NoScrollListView categoryListView;
    private LinearLayout listContainer;
    /**
     * menuListViews, listParamsArray, menuItemsMatrix and menuAdapters are parallel arrays with
     * one slot per name in R.array.MarginMenuMainIds. They are only filled when function editing
     * is off; otherwise categoryListView takes their place.
     */
    private NoScrollListView[] menuListViews;
    private LinearLayout.LayoutParams listParams;
    private LinearLayout.LayoutParams[] listParamsArray;
    private String[] mainFunctionIds;
    private String[][] menuItemsMatrix;
    private MarginMenuAdapter[] menuAdapters;
    private LayoutInflater layoutInflater;
    private View rootView;
    private TextView xgsgPayView, xgsgMsgView;
    private Button btnExit;
    private CapitalView capitalView;
    private CapitalViewLarge capitalViewLarge;
    private LinearLayout loginLayout;
    private AccountLayout accountLayout;
    private LinearLayout remindLayout;
    private ImageView closeButton;
    private String stockCode;
    /**
     * fundLabels and fundIds are read by the same index: label j heads the popup row that shows
     * the value of field fundIds[j].
     */
    private String[] fundLabels;
    private String[] fundIds;
    private TextView[] fundValueViews;
    private CustomTextView[] fundValueTextViews;
    /**
     * Set from fundIds.length only when a popup is first built, and shared by both popup builders,
     * so it drives the refill loops of whichever popup is cached.
     */
    private int fundCount;
    /**
     * Both popups are built on first use and then reused. fundPopupMain is dropped by resetState
     * and onConfigurationChanged so that it is rebuilt; fundPopupLarge is kept.
     */
    private SelfPopwindow fundPopupMain;
    private SelfPopwindow fundPopupLarge;
    /**
     * The last fund reply that had rows, and the row chosen from it. The popups and the
     * credit-data update both read this row.
     */
    private TradePacket fundDetailData;
    private int fundDataIndex;
    private TradeDialogManager loginFlow;
    /**
     * Receives login-dialog events. onDone refreshes new-stock data. A message is shown in a
     * prompt whose buttons move on to the next post-login step. A cancel moves on only while still
     * logged in and not hidden.
     */
    private TradeDialogManager.TradeFlowCallback tradeFlowCallback = new TradeDialogManager.TradeFlowCallback() {
        @Override
        public void onDone() {
            refreshNewStockIfNeeded();
        }

        @Override
        public void onMessage(String msg) {
            // The first listener advances unconditionally. The other one repeats the logged-in and
            // visible check used by onCancelled.
            promptTrade("提示", msg, "确定", null, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    nextLoginStep();
                }
            }, null, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    if (TradeUtils.isLoggedIn() && !hidden)
                        nextLoginStep();
                }
            });
        }

        @Override
        public void onCancelled() {
            if (TradeUtils.isLoggedIn() && !hidden)
                nextLoginStep();
        }
    };

    /**
     * Static, so the block-trade permission survives across instances. Empty means not yet
     * queried, "1" opens the block-trade screen, and any other value opens the permission screen.
     */
    public static String tradeBlockMark;
    /**
     * Created on the first new-robot menu click. Once set, every reply that reaches the end of
     * handleResponse is forwarded to it.
     */
    private RefreshListener refreshListener = null;
    /**
     * Replies, timeouts and network exceptions are matched to these fields by reference. A new
     * send replaces the field, so a late reply to an earlier send of the same kind no longer
     * matches any branch.
     */
    private TradeRequest fundRequest = null;
    private TradeRequest newStockRequest = null;
    private TradeRequest newStockBuyRequest = null;
    private TradeRequest newStockWinRequest = null;
    private TradeRequest accountRequest;
    private TradeRequest appropriatenessRequest = null;
    private TradeRequest riskRequest;
    private TradeRequest otcRequest;
    private TradeRequest otcStatusRequest = null;
    private ParamRequest newStockInfoRequest;

    private ConfirmDialog noticeDialog;
    private ConfirmDialog infoDialog;

    /**
     * Starts empty so the first logged-in show() with any user id resets the capital state.
     */
    private String lastAccountKey = "";
    private String gotoFlag;
    private String dynaMenu;
    /**
     * When login messages are separate, this stays false until the risk-step request has been
     * answered, timed out or failed. Until then, menus, buttons and the capital views ignore taps.
     */
    private boolean loginStepDone = false;
    private boolean hasNewStock = false;
    private boolean hasConvertibleBond = false;
    private boolean hasNewBond = false;
    /**
     * Cleared when the expiry query returns a group code, which stops the login flow from sending
     * that query again. resetState sets it back to true.
     */
    private boolean loadFundOnResume = true;
    private boolean hidden = false;
    /**
     * True between onCreateView and the next onResume. It lets the first resume after creation
     * skip the fund reload that onCreateView already started.
     */
    private boolean viewCreated;

    /**
     * Runs when the fragment is shown as a tab. For a logged-in margin session (tradeType 1), it
     * clears cached figures if the user id changed, then reloads fund labels and fund detail
     * without opening the popup.
     */
    @Override
    public void show() {
        super.show();
        updateLoginView();

        updateAccountVisibility();
        // When not logged in, only the parent header may be refreshed and no request is sent.
        if (!TradeUtils.isLoggedIn()) {
            if (AppConfig.isSupportLoginMsgSeparate() && getParentFragment() != null)
                ((DelegateMainFragment) getParentFragment()).updateHeader();
            return;
        }

        // rootView is null before onCreateView, so a show() that comes before view creation does
        // nothing beyond the visibility updates.
        if (rootView != null && TradeUtils.tradeType == 1) {
            if (!lastAccountKey.equals(TradeConstants.currentUserId)) {
                lastAccountKey = TradeConstants.currentUserId;
                resetState();
            }
            loadFundLabels();
            requestFundDetail(false);
        }
    }

    /**
     * Called by the shared BackgroundTimer on timeout. It closes the login dialog and both stored
     * dialogs so none stays open over an expired session.
     */
    @Override
    public void onTimeout() {
        if (loginFlow != null)
            loginFlow.dismissDialog();
        if (noticeDialog != null)
            noticeDialog.dismiss();
        if (infoDialog != null)
            infoDialog.dismiss();
    }

    /**
     * Resets the singleton flow so the next appropriateness attempt starts from the beginning
     * instead of resuming a broken one.
     */
    @Override
    public void onFailure() {
        showMessage("网络或接口异常，适当性检查中断");
        AppropriatenessFlow.getInstance().reset();
    }

    @Override
    public void onSelect(CancelQuery.CancelInfo info) {
        // A cancellable entry opens the robot tab screen. Otherwise the entrust number is passed
        // to the risk-agreement screen under the key "content".
        if (info.cancellable) {
            ((BaseActivity) getActivity()).startActivity(NewRobotTabActivity.class);
        } else {
            Bundle mbundle = new Bundle();
            mbundle.putString("content", info.entrustNo);
            ((BaseActivity) getActivity()).startActivity(NewRobotRiskAgreementActivity.class,
                    mbundle);
        }
    }

    @Override
    public void onResult(String result) {
    }

    @Override
    public void onResultWithChannel(String sdxjym, String flag) {

        Bundle mbundle3 = new Bundle();
        mbundle3.putString("sdxjym", sdxjym);
        // The flag is the one handleMenuClick or the expiry dialog passed to
        // AppropriatenessFlow.start: "24" opens a credit-change screen and "9" opens a
        // contract-extension screen. sdxjym is forwarded to either one in the bundle.
        if (flag == "24") {
            if (AppConfig.getFlag() == 8660) {
                // Under flag 8660, the credit-change screen opens directly only after
                // MarColVerify.verified is set; before that, the verification screen opens with
                // the flag added under str1738.
                if (MarColVerify.verified) {
                    ((BaseActivity) getActivity()).startActivity(MarginCreditChangeMain.class, mbundle3);
                } else {
                    mbundle3.putString("str1738", flag);
                    startScreen(MarColVerify.class, mbundle3);
                }
            } else {
                ((BaseActivity) getActivity()).startActivity(MarginCreditChangeMain.class, mbundle3);
            }

        } else if (flag == "9") {
            // Under flag 8660 the rule screen opens first; other builds go straight to the
            // extension screen.
            if (AppConfig.getFlag() == 8660) {
                ((BaseActivity) getActivity()).startActivity(
                        MarginContractExtensionRuleScreen.class,
                        mbundle3);
            } else {
                ((BaseActivity) getActivity()).startActivity(
                        MarginContractExtensionMain.class,
                        mbundle3);
            }
        }
    }

    /**
     * Switches to the logged-out look. It hides the account strip and the capital view for the
     * current font size, then shows the login layout.
     */
    @Override
    public void hasLoginOut() {
        if (AppConfig.isSupportLoginMsgSeparate() && getParentFragment() != null)
            ((DelegateMainFragment) getParentFragment()).updateHeader();
        updateAccountVisibility();
        if (mDzhTypeFace == ScreenSize.NORMAL) {
            if (capitalView != null)
                capitalView.setVisibility(View.GONE);
        } else {
            if (capitalViewLarge != null)
                capitalViewLarge.setVisibility(View.GONE);
        }
        if (loginLayout != null)
            loginLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Shows either the login prompt or exactly one of the two capital views, chosen by
     * mDzhTypeFace. It returns early when called before initViews has bound loginLayout.
     */
    private void updateLoginView() {
        if (loginLayout == null)
            return;
        if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 1) {
            loginLayout.setVisibility(View.GONE);
            if (mDzhTypeFace == ScreenSize.NORMAL) {
                capitalView.setVisibility(View.VISIBLE);
                capitalViewLarge.setVisibility(View.GONE);
            } else {
                capitalView.setVisibility(View.GONE);
                capitalViewLarge.setVisibility(View.VISIBLE);
            }

        } else {
            loginLayout.setVisibility(View.VISIBLE);
            capitalView.setVisibility(View.GONE);
            capitalViewLarge.setVisibility(View.GONE);
            // Clears the capital tip as well, so it does not reappear on the next login before
            // updateAccountVisibility decides again.
            capitalView.setTipVisible(false);
        }
    }

    /**
     * Pulls a pending navigation target and dynamic-menu value from the host activity's intent.
     * onResume calls this only while TradeUtils.gotoHandled is unset.
     */
    private void readIntentExtras() {
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            gotoFlag = bundle.getString("gotoFlag");
            dynaMenu = bundle.getString("DynaMenu");
        }
    }

    /**
     * Builds one category per main function id. Only the ids equal to trade_function_id_90300 and
     * trade_function_id_90500 get child functions, taken from their resource arrays together with
     * their icons. The list view and adapter are created and added to listContainer only once.
     * Later calls, such as after the list-edit screen returns, just replace the categories, so no
     * second list is added.
     */
    private void initCategoryList() {
        mainFunctionIds = getMainFunctions();
        List<TradeFunctionCategory> categories = new ArrayList<>();
        for (int i = 0; i < mainFunctionIds.length; i++) {
            TradeFunctionCategory category = new TradeFunctionCategory(mainFunctionIds[i]);
            if (mainFunctionIds[i].equals(getResources().getString(R.string.trade_function_id_90300))) {
                String[] withdrawItems = getResources().getStringArray(R.array.TradeCategory_Menu_90300);
                ArrayList<TradeFunction> functions = new ArrayList<>();
                for (int j = 0; j < withdrawItems.length; j++) {
                    functions.add(new TradeFunction(withdrawItems[j], TradeUtils.getFunctionIcon(withdrawItems[j])));
                }
                category.setFunctionsList(functions);
            } else if (mainFunctionIds[i].equals(getResources().getString(R.string.trade_function_id_90500))) {
                String[] marketItems = getResources().getStringArray(R.array.TradeCategory_Menu_90500);
                ArrayList<TradeFunction> functions = new ArrayList<>();
                for (int j = 0; j < marketItems.length; j++) {
                    functions.add(new TradeFunction(marketItems[j], TradeUtils.getFunctionIcon(marketItems[j])));
                }
                category.setFunctionsList(functions);
            }
            categories.add(category);
        }
        if (categoryListView == null || categoryAdapter == null) {
            categoryListView = new NoScrollListView(getActivity());
            // The separator line is hidden when the category list is first added.
            rootView.findViewById(R.id.line1).setVisibility(View.GONE);
            categoryAdapter = new CategoryAdapter(getActivity(), categories);
            categoryAdapter.disableLargeMode();
            categoryAdapter.setCategoryClickListener(new CategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(int position, String functionTitle) {
                    // Taps go to the margin login screen unless a margin session (tradeType 1) is
                    // active.
                    if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 1) {
                        TradeUtils.startLogin(getActivity(), 1);
                        return;
                    }
                    handleMenuItem(functionTitle);
                }
            });
            categoryListView.setAdapter(categoryAdapter);
            categoryListView.setBackgroundColor(0xffffffff);
            categoryListView.setDivider(null);
            listParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listContainer.addView(categoryListView, listParams);
        } else {
            categoryAdapter.setCategories(categories);
            categoryAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Moves the post-login step sequence forward. TradeDialogManager.mStockIndex is the current
     * step, and it is treated as not started when it is -1. mFormulaIndex marks the end and equals
     * loginSteps.length. Each pass either starts at step 0, dispatches the next step, or, past the
     * end, refreshes new-stock data.
     */
    private void checkLoginFlow() {

        // With no steps and no tip text, a login dialog already pending, or the fragment hidden,
        // no step is dispatched. In that case only the new-stock info query (when visible and
        // allowed) and the refresh (when no dialog is pending) run.
        if ((!TradeLoginInfoScreen.hasItems() && TextUtils.isEmpty(TradeLoginInfoScreen.tipText))
                || loginFlow.isDialogPending() || hidden) {
            if (!hidden && loadFundOnResume) {
                requestNewStockInfo();
            }
            if (!loginFlow.isDialogPending()) {
                refreshNewStockIfNeeded();
            }
        } else if (TradeUtils.isLoggedIn() && TradeDialogManager.mStockIndex == -1) {
            // 设置subIndex尾索引值
            TradeDialogManager.mFormulaIndex = TradeLoginInfoScreen.loginSteps.length;
            // The first dispatch shows step 0. Later resumes or dialog callbacks move the index on
            // from here.
            TradeDialogManager.mStockIndex = 0;
            loginFlow.dispatchStep(TradeDialogManager.mStockIndex, getActivity(), this);

        } else if (TradeDialogManager.mStockIndex < TradeDialogManager.mFormulaIndex) {
            // Column 1 of each step row is its type and column 0 holds its fields. Both come from
            // the risk-step reply, which fills them from fields 1799 and 1292.
            String type = TradeLoginInfoScreen.loginSteps[TradeDialogManager.mStockIndex][1];
            boolean skip = false;
            // Splitting on the character with code 2 and limit -1 keeps trailing empty segments,
            // so positions stay fixed. Example: type "8" with content "a<2>b<2>1" gives
            // ["a","b","1"]. Its third segment is "1", so the session is logged out and the trade
            // screen exits without dispatching anything.
            final String TRADE_FIELD_SEPARATOR_NEW = String.valueOf((char) 2);
            String[] segments = TradeLoginInfoScreen.loginSteps[TradeDialogManager.mStockIndex][0]
                    .split("\\" + TRADE_FIELD_SEPARATOR_NEW, -1);
            // A type "2" step is not moved past once TradeLoginInfoScreen.isPrompted is set, so
            // the same index is dispatched again.
            if (type.equals("2")) {
                if (TradeLoginInfoScreen.isPrompted)
                    skip = true;
            } else if (type.equals("8")) {
                // 强制重置密码
                if (segments.length > 2 && segments[2].trim().equals("1")) {
                    // 退出
                    TradeUtils.logout();
                    TradeManager.getInstance().clearSession();
                    TradeUtils.exitTrade(getActivity());
                    return;
                }
            }
            if (!skip) {
                // If a browser step has just come back, the flag is used up instead of advancing,
                // and the same index is dispatched again.
                if (TradeDialogManager.browserOpened)
                    TradeDialogManager.browserOpened = false;
                else
                    TradeDialogManager.mStockIndex++;
            }
            loginFlow.dispatchStep(TradeDialogManager.mStockIndex, getActivity(), this);
        } else {
            // Reached once the index has reached mFormulaIndex, which means the sequence has
            // finished.
            refreshNewStockIfNeeded();
        }
    }

    /**
     * Binds all view fields from the inflated layout. It must run before any method that touches
     * capitalView, loginLayout, accountLayout or listContainer, which is why onCreateView calls it
     * first.
     */
    private void initViews() {
        accountLayout = (AccountLayout) rootView.findViewById(R.id.layAccountView);

        capitalView = (CapitalView) rootView.findViewById(R.id.capitalView);
        capitalViewLarge = (CapitalViewLarge) rootView.findViewById(R.id.capitalViewLarge);
        marginMenuRecycler = (RecyclerView) rootView.findViewById(R.id.margin_menu_recyclerview);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.layLogin);
        listContainer = (LinearLayout) rootView.findViewById(R.id.ll_listview);
        LinearLayout tip = (LinearLayout) rootView.findViewById(R.id.tip);
        xgsgMsgView = (TextView) rootView.findViewById(R.id.xgsgMsg);
        xgsgPayView = (TextView) rootView.findViewById(R.id.xgsgPay);
        remindLayout = (LinearLayout) rootView.findViewById(R.id.remind);
        closeButton = (ImageView) rootView.findViewById(R.id.close);
        btnExit = (Button) rootView.findViewById(R.id.btnExit);

        updateLoginView();
        rootView.findViewById(R.id.btnLogin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 去登录
                TradeUtils.startLogin(getActivity(), 1);
            }
        });

        // Mode 1 is also the tradeType of the margin session checked throughout this fragment.
        capitalView.setMode(1);
        capitalViewLarge.setMode(1);
        accountLayout.setMode(1);
        // The parent fragment is cast to DelegateMainFragment here and in several click paths, so
        // this fragment assumes it is hosted inside one.
        accountLayout.setDelegateMainFragment((DelegateMainFragment) getParentFragment());

    }

    private String[] getCommonMenuItems() {
        String[] arr = getResources().getStringArray(R.array.MarginMenuCommon);
        // With editing on, the user's saved grid from UserSession.marginFunctionIds is used. On
        // first use it is seeded from MarginMenuCommonNew and saved. Otherwise the fixed
        // MarginMenuCommon array is returned.
        if (AppConfig.isSupportTrademainFunctionsEditable()) {
            if (UserSession.marginFunctionIds == null) {
                arr = getResources().getStringArray(R.array.MarginMenuCommonNew);
                UserSession.marginFunctionIds = arr;
                UserSession.getInstance().save(65);
            } else {
                arr = UserSession.marginFunctionIds;
                // Makes sure the edit entry trade_function_id_11 is present. Example: saved [A, B]
                // without it returns [A, B, edit-id]. The extended array is only returned; it is
                // not written back to UserSession.
                boolean isExit = false;
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i].equals(getResources().getString(R.string.trade_function_id_11))) {
                        isExit = true;
                    }
                }
                if (!isExit) {
                    String str[] = arr.clone();
                    arr = new String[str.length + 1];
                    arr[arr.length - 1] = getResources().getString(R.string.trade_function_id_11);
                    for (int i = 0; i < str.length; i++) {
                        arr[i] = str[i];
                    }
                }
            }
            // The current menu key is stored on every call while editing is on, not only when the
            // list is first seeded.
            UserSession.menuKey = com.android.dazhihui.AppConfig.getInstance().getMenuKey();
            UserSession.getInstance().save(67);
        }
        return arr;
    }

    private String[] getMainFunctions() {
        String[] functions = getResources().getStringArray(R.array.MarginMenuMainFunctions);
        String[] str2;
        if (AppConfig.isSupportTrademainFunctionsEditable()) {
            // The first use caches the resource list and the menu key. Later uses read the cache
            // and append trade_function_id_12 when it is missing, just as getCommonMenuItems does
            // with its own edit id.
            if (UserSession.cachedMainMenu == null) {
                UserSession.cachedMainMenu = getResources().getStringArray(R.array.MarginMenuMainFunctions);
                UserSession.getInstance().save(66);
                UserSession.menuKey = com.android.dazhihui.AppConfig.getInstance().getMenuKey();
                UserSession.getInstance().save(67);
            } else {
                str2 = UserSession.cachedMainMenu;
                boolean isExit = false;
                for (int i = 0; i < str2.length; i++) {
                    if (str2[i].equals(getResources().getString(R.string.trade_function_id_12))) {
                        isExit = true;
                    }
                }
                if (!isExit) {
                    String str[] = str2.clone();
                    functions = new String[str.length + 1];
                    functions[functions.length - 1] = getResources().getString(R.string.trade_function_id_12);
                    for (int i = 0; i < str.length; i++) {
                        functions[i] = str[i];
                    }
                } else {
                    functions = str2;
                }

            }
        }
        return functions;
    }

    private void handleBlockTrade() {
        // An empty mark starts status query type "20". Its reply sets tradeBlockMark and calls
        // this method again, and on that second pass a screen opens.
        if (TextUtils.isEmpty(tradeBlockMark)) {
            requestOtcStatus("20");
        } else {
            if ("1".equals(tradeBlockMark)) {
                startScreen(BlockTradeActivity.class);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("name_Mark", getString(R.string.BlockTradePermission));
                bundle.putInt("type", 4101);
                bundle.putInt("mark_type", 2);
                startScreen(CDRFragmentActivity.class, bundle);
            }
        }
    }

    private void initMenu() {
        // Must run after initViews, because it uses marginMenuRecycler and listContainer, and
        // before setupListeners, which reads the lists built here. It also creates loginFlow,
        // which checkLoginFlow and nextLoginStep rely on.
        mDzhTypeFace = com.android.dazhihui.AppConfig.getInstance().getTypeFace();
        layoutInflater = LayoutInflater.from(getActivity());
        loginFlow = new TradeDialogManager(tradeFlowCallback);
        // The timer is a shared singleton, so this makes it report timeouts to this fragment
        // instance.
        BackgroundTimer.getInstance(getActivity()).setTimeoutListener(this);

        final String[] items = getCommonMenuItems();
        // The editable grid has 4 columns and is driven by ids (getAltItems). The fixed grid has 5
        // columns and is driven by display names (getItems). The click handler below mirrors this
        // split.
        if (AppConfig.isSupportTrademainFunctionsEditable()) {
            mainMenuAdapter = new TradeMenuAdapter(getActivity(), items);
            marginMenuRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        } else {
            mainMenuAdapter = new TradeMenuAdapter(getActivity(), items, 1);
            marginMenuRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        }
        // Under flag 8606 the grid text is fixed at size 16, and changeDzhTypeFace leaves the
        // adapters alone for the same flag.
        if (AppConfig.getFlag() == 8606) {
            mainMenuAdapter.setTextSize(16);
        }
        marginMenuRecycler.setAdapter(mainMenuAdapter);
        mainMenuAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 未登录时跳转到登录界面
                if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 1) {
                    TradeUtils.startLogin(getActivity(), 1);
                    return;
                }
                // While login messages are separate and the risk-step reply has not come back,
                // taps are ignored instead of opening a function.
                if (AppConfig.isSupportLoginMsgSeparate() && !loginStepDone)
                    return;

                if (AppConfig.isSupportTrademainFunctionsEditable()) {
                    // The edit entry opens the grid editor with request code 17. Any other id is
                    // opened through TradeUtils. The editor's result is handled in
                    // onActivityResult.
                    if (mainMenuAdapter.getAltItems()[position].equals(getResources().getString(R.string.trade_function_id_11))) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TradeMainIconFunctionEditScreen.class);
                        startActivityForResult(intent, 17);
                    } else {
                        TradeUtils.openFunctionById((BaseActivity) getActivity(), mainMenuAdapter.getAltItems()[position]);
                    }
                } else
                    TradeUtils.openFunctionByName((BaseActivity) getActivity(), mainMenuAdapter.getItems()[position]);
            }
        });

        if (AppConfig.isSupportTrademainFunctionsEditable()) {
            initCategoryList();
        } else {
            // Each name in MarginMenuMainIds is looked up as an array resource by name at run
            // time, so every name must match an array in this package. Each resulting list gets a
            // white background, a 1dp divider, 15dp left padding and, except the first, a 10dp top
            // margin.
            String[] ids = getResources().getStringArray(R.array.MarginMenuMainIds);
            menuListViews = new NoScrollListView[ids.length];
            menuItemsMatrix = new String[ids.length][];
            menuAdapters = new MarginMenuAdapter[ids.length];
            listParamsArray = new LinearLayout.LayoutParams[ids.length];
            for (int i = 0; i < ids.length; i++) {
                String idName = ids[i];
                int id = getResources().getIdentifier(idName, "array",
                        getActivity().getPackageName());
                menuItemsMatrix[i] = getResources().getStringArray(id);
                menuAdapters[i] = new MarginMenuAdapter();
                menuAdapters[i].setLabels(menuItemsMatrix[i]);
                int[] styles = new int[menuItemsMatrix[i].length];
                for (int j = 0; j < menuItemsMatrix[i].length; j++) {
                    styles[j] = 4;
                }
                menuAdapters[i].setLabelStyles(styles);
                menuListViews[i] = new NoScrollListView(getActivity());
                menuListViews[i].setAdapter(menuAdapters[i]);
                menuListViews[i].setBackgroundColor(0xffffffff);
                menuListViews[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
                menuListViews[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
                menuListViews[i].setPadding((int) getResources().getDimension(R.dimen.dip15),0,0,0);
                listParamsArray[i] = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    listParamsArray[i].setMargins(0, (int) getResources().getDimension(R.dimen.dip10), 0, 0);
                }
                listContainer.addView(menuListViews[i], listParamsArray[i]);
            }
        }
    }

    /**
     * Index 0 of the lookup holds the labels and index 1 holds the field ids. If either is null,
     * both become a single empty entry, so a popup then has one row showing "--".
     */
    private void loadFundLabels() {
        String[][] RequestedFields = StockRequestFields.lookupCodeLists("12133");
        fundLabels = RequestedFields[0];
        fundIds = RequestedFields[1];
        if (fundLabels == null || fundIds == null) {
            fundLabels = new String[]{""};
            fundIds = new String[]{""};
        }
    }

    private void tryGotoFlag() {
        // Opens the intent's target at most once until TradeUtils.gotoHandled is cleared
        // elsewhere. It waits until the step index is past mFormulaIndex or no login dialog is
        // pending. The fields are cleared afterwards so a later resume does not open it again.
        if (!TextUtils.isEmpty(gotoFlag) && !TradeUtils.gotoHandled
                && (TradeDialogManager.mStockIndex > TradeDialogManager.mFormulaIndex || !loginFlow
                .isDialogPending())) {
            TradeUtils.openByGotoFlag(getActivity(), gotoFlag, dynaMenu);
            gotoFlag = null;
            dynaMenu = "";
            TradeUtils.gotoHandled = true;
        }
    }

    private void setupListeners() {
        // The normal-size view reports taps through onItemClick. The large view uses the inline
        // listener, which also has the loginStepDone gate.
        capitalView.setCapitalViewClickListener(this);
        capitalViewLarge.setCapitalViewClickListener(new CapitalViewLarge.CapitalViewClickListener() {
            @Override
            public void onCapitalClick(int type) {

                if (AppConfig.isSupportLoginMsgSeparate() && !loginStepDone)
                    return;
                if (type == R.id.imgYzzz) {
                    ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
                } else if (type == R.id.tv_Zjxq) {
                    requestFundDetail(true);
                }
            }

        });

        // One ButtonClickListener serves the close icon and both new-stock texts and tells them
        // apart by view id.
        ButtonClickListener listener0 = new ButtonClickListener();
        closeButton.setOnClickListener(listener0);

        MenuItemClickListener listener = new MenuItemClickListener();
        // Only the lists that initMenu built for the current editing mode get the row listener.
        if (!AppConfig.isSupportTrademainFunctionsEditable()) {
            for (int i = 0; i < menuListViews.length; i++) {
                menuListViews[i].setOnItemClickListener(listener);
            }
        } else {
            categoryListView.setOnItemClickListener(listener);
        }

        xgsgMsgView.setOnClickListener(listener0);
        xgsgPayView.setOnClickListener(listener0);

        // When login messages are separate, logout is offered only after the risk-step reply.
        // Otherwise it is offered at once.
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出登录
                if (AppConfig.isSupportLoginMsgSeparate() && loginStepDone) {
                    showLogoutConfirm();
                } else if (!AppConfig.isSupportLoginMsgSeparate())
                    showLogoutConfirm();
            }
        });

        accountLayout.setOnAccountChangeListener(new AccountLayout.OnAccountChangeListener() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                if (AppConfig.isSupportLoginMsgSeparate() && !loginStepDone)
                    return;
                // The capital tip is shown when the account switch is unchecked and hidden when it
                // is checked.
                capitalView.setTipVisible(!isChecked);
            }
        });

    }

    private void requestNewStockList() {
        // Fetches JSON from the configured URL and not a trade packet. Its reply sets
        // hasConvertibleBond when data.ns1 is a non-empty array.
        newStockInfoRequest = new ParamRequest();
        newStockInfoRequest.setUrl(AppConfig.getKzzsgJson());
        newStockInfoRequest.setListener(MarginMenuFragment.this);
        sendRequest(newStockInfoRequest);
    }

    private void refreshNewStockIfNeeded() {
        // Only under flag 8677 are both new-stock queries started from here. Other flags start
        // them after a silent fund reply in handleResponse.
        if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 1 && AppConfig.getFlag() == 8677) {
            requestNewStockStatus();
            requestNewStockList();
        }
    }

    private void requestRiskLevel() {
        // Its reply fills the post-login steps and sets loginStepDone. A timeout or network
        // exception for it also sets loginStepDone.
        TradePacket packet = TradeUtils.createPacket("22036");
        packet.setInt("1026", 0);
        CryptoPacket[] cryptoPackets = new CryptoPacket[]{new CryptoPacket(packet.encode())};
        riskRequest = new TradeRequest(cryptoPackets);
        riskRequest.setListener(MarginMenuFragment.this);
        sendRequest(riskRequest);
    }

    private void requestAccountInfo() {
        // The reply stores credit figures into both capital views for the row in fundDataIndex.
        if (!TradeUtils.isLoggedIn())
            return;
        TradePacket packet = TradeUtils.createPacket("12326");
        packet.setString("1028", "0");
        CryptoPacket[] cryptoPackets = new CryptoPacket[]{new CryptoPacket(packet.encode())};
        accountRequest = new TradeRequest(cryptoPackets);
        registRequestListener(accountRequest);
        sendRequest(accountRequest, true);
    }

    private void updateAccountVisibility() {
        if (accountLayout == null)
            return;
        // For a margin session the account strip and exit button are shown. Flag 8679 changes only
        // the exit button text.
        if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 1) {
            accountLayout.setVisibility(View.VISIBLE);
            btnExit.setVisibility(View.VISIBLE);
            if (AppConfig.getFlag() == 8679) {
                btnExit.setText(getResources().getString(R.string.exitLogin));
            }
            // When the net-asset home display is supported, the account strip is hidden and both
            // capital tips are shown. Otherwise the strip reloads and only the tip of the current
            // size is hidden.
            if (AppConfig.isSupportMarginCapitalHomeShowJzc()) {
                accountLayout.setVisibility(View.GONE);
                capitalView.setTipVisible(true);
                capitalViewLarge.setTipVisible(true);
            } else {
                // 加载账户
                accountLayout.reload();

                if (mDzhTypeFace == ScreenSize.NORMAL)
                    capitalView.setTipVisible(false);
                else
                    capitalViewLarge.setTipVisible(false);
            }
            // Posting defers the read until after layout, so getHeight returns the measured
            // height. The strip then starts shifted up by its full height.
            accountLayout.post(new Runnable() {
                @Override
                public void run() {
                    accountLayout.setTranslationY(-accountLayout.getHeight());
                }
            });
        } else {
            // In the logged-out branch the height is read directly, and the view is hidden in any
            // case.
            accountLayout.setTranslationY(-accountLayout.getHeight());
            accountLayout.setVisibility(View.GONE);
            btnExit.setVisibility(View.GONE);
        }
    }

    public void resetState() {
        // Only the capital view for the current font size is cleared, so the other view keeps its
        // figures until its next setData.
        if (mDzhTypeFace == ScreenSize.NORMAL) {
            capitalView.clearValues();
        } else {
            capitalViewLarge.clearValues();
        }
        // Dropping the normal popup forces it to be rebuilt with fresh rows. The large popup is
        // kept and only has its values refilled.
        fundPopupMain = null;
        remindLayout.setVisibility(View.GONE);
        xgsgPayView.setText("");
        // Allows the login flow to send the new-stock info query again after a reset.
        loadFundOnResume = true;
    }

    public void showLogoutConfirm() {
        ConfirmDialog alertDialog = new ConfirmDialog();
        alertDialog.setTitle("提示");
        // Flag 8686 uses a different confirmation sentence; the action is the same.
        alertDialog.setContentText(AppConfig.getFlag() == 8686 ? "您确定要退出账户吗？" : "你确定退出？");
        alertDialog.setConfirmButton(getString(R.string.confirm),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {

                        // Logout order: block menus, clear the figures, end the trade session,
                        // clear the stored session data, then switch the layout to its logged-out
                        // look.
                        loginStepDone = false;
                        resetState();
                        // 请求登出
                        TradeUtils.logout();
                        // 注销后清空用户登录数据
                        TradeManager.getInstance().clearSession();
                        hasLoginOut();
                    }
                });
        alertDialog.setCancelButton(getString(R.string.cancel), null);

        alertDialog.showIn(getActivity());
    }

    private void nextLoginStep() {
        // Moves to the next step without the type checks done in checkLoginFlow, then tries the
        // pending navigation target, because tryGotoFlag depends on the index.
        TradeDialogManager.mStockIndex++;
        loginFlow.dispatchStep(TradeDialogManager.mStockIndex, getActivity(), this);
        tryGotoFlag();

        // Once the index reaches the end while visible and allowed, the login sequence counts as
        // finished and the new-stock info query is sent.
        if (TradeDialogManager.mStockIndex >= TradeDialogManager.mFormulaIndex &&
                !hidden && loadFundOnResume) {
            // 登录完成
            requestNewStockInfo();
        }
    }

    private void refreshMenu() {
        // Only the editable grid is refreshed. It re-reads the saved ids and shows the new-stock
        // or new-bond marker when either flag is set.
        if (AppConfig.isSupportTrademainFunctionsEditable()) {
            mainMenuAdapter.setAltItems(getCommonMenuItems());
            mainMenuAdapter.setShowNewStockBond(hasNewStock || hasConvertibleBond);
            mainMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 通知各适配器进行高亮处理
     */
    private void notifyItemAdapters() {
        // Only the fixed lists are redrawn. Their getView reads hasNewStock and hasConvertibleBond
        // again to choose each badge.
        if (!AppConfig.isSupportTrademainFunctionsEditable()) {
            for (int i = 0; i < menuAdapters.length; i++) {
                menuAdapters[i].notifyDataSetChanged();
            }
        }
    }

    private void refreshTradeMenu() {
        // Rebuilds the categories from the saved main-function list after the list editor returns.
        if (AppConfig.isSupportTrademainFunctionsEditable()) {
            initCategoryList();
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup order matters: views are bound, menus are built, state is cleared, labels are
        // loaded, visibility is set, then listeners are attached, because each step uses fields
        // the earlier ones set.
        rootView = inflater.inflate(R.layout.margin_menu_main_test, container, false);

        initViews();
        initMenu();
        resetState();
        loadFundLabels();
        updateAccountVisibility();
        setupListeners();

        // For an existing margin session, fund data is loaded silently, and its reply then starts
        // the new-stock queries.
        if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 1) {
            requestFundDetail(false);
        }

        viewCreated = true;
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Kept in a field because the dialog callbacks and checkLoginFlow test hidden instead of
        // calling isHidden().
        this.hidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything here needs a logged-in margin session. Unlike onCreateView, it also runs the
        // login steps, the account tip and the navigation target.
        if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == 1) {
            // Reloads fund data only on a visible resume that does not directly follow
            // onCreateView and does not come back from the background timer. It also resets
            // loginStepDone, so the risk-step request below is sent again.
            if (!isHidden()
                    && !hidden
                    && !viewCreated
                    && !BackgroundTimer
                    .getInstance(getActivity())
                    .isInBackground()
                    && TradeUtils.isLoggedIn()
                    && TradeUtils.tradeType == 1) {

                loginStepDone = false;
                updateAccountVisibility();
                loginLayout.setVisibility(View.GONE);
                if (mDzhTypeFace == ScreenSize.NORMAL) {
                    capitalView.setVisibility(View.VISIBLE);
                    capitalViewLarge.setVisibility(View.GONE);
                } else {
                    capitalView.setVisibility(View.GONE);
                    capitalViewLarge.setVisibility(View.VISIBLE);
                }
                loadFundLabels();
                requestFundDetail(false);
            }
            // A one-time account tip. The flag is cleared before the dialog opens, and the dialog
            // is kept in infoDialog so onTimeout can close it.
            if (TradeLogin.clearAccountFlag && !isHidden()
                    && !hidden
                    && TradeUtils.tradeType == 1) {
                TradeLogin.clearAccountFlag = false;
                infoDialog = TradeUtils.showAccountTipDialog();
            }
            // Cleared here so that every later resume counts as a return to this screen.
            viewCreated = false;
            if (TradeUtils.tradeType == 1) {
                // When login messages are separate, the steps are first fetched by
                // requestRiskLevel, and its reply calls checkLoginFlow. Otherwise the steps
                // already stored are used directly.
                if (AppConfig.isSupportLoginMsgSeparate()) {
                    if (loginStepDone)
                        checkLoginFlow();
                    else
                        requestRiskLevel();
                } else
                    checkLoginFlow();
            }

            // Once a target has been handled, the intent is not read again, so the same extras
            // cannot fire twice.
            if (!TradeUtils.gotoHandled)
                readIntentExtras();
            tryGotoFlag();
            // Continues the appropriateness flow on resume, but only when this fragment is its
            // current listener and the flow is in the middle of navigating.
            if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener(this)
                    && AppropriatenessFlow.getInstance().isNavigating()) {
                AppropriatenessFlow.getInstance().proceedNext();
            }
        }
    }

    /**
     * Reads the label from the tapped row's title view for the current size (tv for normal,
     * tv_large otherwise) and dispatches on that text. The label text is therefore the key that
     * handleMenuClick compares.
     */
    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
            // 未登录时跳转到登录界面
            if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 1) {
                // Taps go to the margin login screen unless a margin session is active.
                TradeUtils.startLogin(getActivity(), 1);
                return;
            }
            // Taps are ignored until the risk-step reply when login messages are separate.
            if (AppConfig.isSupportLoginMsgSeparate() && !loginStepDone)
                return;

            String s;
            TextView tv = mDzhTypeFace == ScreenSize.NORMAL
                    ? (TextView) v.findViewById(R.id.tv)
                    : (TextView) v.findViewById(R.id.tv_large);
            s = tv.getText().toString();
            handleMenuClick(s);
        }
    }


    private class ButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // 未登录时跳转到登录界面
            if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 1) {
                TradeUtils.startLogin(getActivity(), 1);
                return;
            }
            // The same login and step gates as the menu rows apply to the close icon and the
            // new-stock texts.
            if (AppConfig.isSupportLoginMsgSeparate() && !loginStepDone)
                return;

            Bundle bundle = new Bundle();
            int id = v.getId();
            // The transfer ids are handled here too, but setupListeners does not attach this
            // listener to those buttons.
            if (id == R.id.btn_yzzz2 || id == R.id.btn_yzzz) {
                // 银证转账
                ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
            } else if (id == R.id.xgsgMsg) {
                // 新股申购
                DzhApplication.getInstance().onTag(stockCode);
                bundle.putString("name_Mark",
                        getResources().getString(R.string.MarginMenuMain_XG));
                bundle.putInt("mark_type", 0x1234);
                ((BaseActivity) getActivity()).startActivity(
                        NewStockFragmentActivity.class, bundle);
            } else if (id == R.id.xgsgPay) {
                bundle.putInt("id_Mark", 12522);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark",
                        getResources().getString(R.string.NewStockMenu_ZQCX));
                startScreen(NewStockFragmentActivity.class, bundle);
            } else if (id == R.id.close) {
                remindLayout.setVisibility(View.GONE);
                // Storing "0" as the winning remind flag hides the banner. Outside flag 8635,
                // later winning replies then skip both the banner and the dialog for this user.
                TradeUtils.setWinningRemindFlag(TradeUtils.tradeType + "",
                        TradeConstants.currentUserId, "0");
            }

        }
    }

    private void handleMenuClick(String menu) {
        // Labels are tested in order, and anything not matched goes to
        // TradeUtils.openFunctionByName. Some branches also need config conditions, so a label
        // whose condition fails also falls through to the generic opener.
        if (menu.equals(getResources().getString(R.string.Trade_Common))) {
            ((DelegateMainFragment) getParentFragment()).loginByType(0);
        } else if (menu.equals(getResources().getString(R.string.TradeMenu_NewRobot))) {
            // The cancel query is created once with this fragment as both its owner and its
            // selection listener. Its replies come back through handleResponse, which forwards
            // them.
            if (refreshListener == null) {
                refreshListener = new CancelQuery(this, this);
            }
            refreshListener.onRefresh();
        } else if (menu.equals(getResources()
                .getString(R.string.TradeAppropriatenessMenu_FXXXCX)) && !AppConfig.isNewAppropriateness()) {
            // 风险信息查询
            requestAppropriateness();
        } else if (menu.equals(getResources()
                .getString(R.string.MarginMenuMain_SXBG))
                && AppConfig.isNewAppropriateness() && AppConfig.getFlag() == 8660) {
            // The channel flag passed here ("24", or "9" below) is the one onResultWithChannel
            // receives when the flow ends.
            AppropriatenessFlow.getInstance().reset();
            AppropriatenessFlow.getInstance().start(getActivity(), this, null, null, null, "24", "16", "0");
        } else if (menu.equals(getResources()
                .getString(R.string.MarginMenuMain_HYZQ))
                && AppConfig.isNewAppropriateness() && AppConfig.getFlag() == 8660) {
            AppropriatenessFlow.getInstance().reset();
            AppropriatenessFlow.getInstance().start(getActivity(), this, null, null, null, "9", "7", "0");
        } else if (menu.equals(getString(R.string.TradeMenu_BlockTrade))) {
            // May first query permission and come back here from the reply.
            handleBlockTrade();
        } else if (menu.equals(getString(R.string.MarginMenuMain_WEIXIN_PALM_HALL))) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), WechatPalmHallActivity.class);
            startActivity(intent);
        } else if (menu.equals(getString(R.string.ConvertibleBondMenu_ZG))
                || menu.equals(getString(R.string.Resale_Convertible_Shares))
        ) {
            // Both the convert-to-shares label and the resale label open the resale screen with
            // type 0.
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            startScreen(ReSaleActivity.class, bundle);
        } else {
            TradeUtils.openFunctionByName((BaseActivity) getActivity(), menu);
        }
    }

    private void handleMenuItem(String menu) {
        // The list editor's result is handled in onActivityResult.
        if (menu.equals(getResources().getString(R.string.trade_function_id_12))) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TradeMainListFunctionEditScreen.class);
            startActivityForResult(intent, 18);
        } else {
            TradeUtils.openFunctionById((BaseActivity) getActivity(), menu);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by resultCode, not requestCode. Result 2 retries the login step
        // flow, 17 refreshes the grid and 18 rebuilds the categories; any other code does nothing.
        if (resultCode == 2) {
            loginFlow.retryWithStep8();
            return;
        } else if (resultCode == 17) {
            refreshMenu();
            return;
        } else if (resultCode == 18) {
            refreshTradeMenu();
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the normal popup is rebuilt after a configuration change. If it was open, it is
        // shown again with the last fund data; otherwise it is dropped so the next use rebuilds
        // it.
        if (fundPopupMain != null) {
            if (fundPopupMain.isShowing()) {
                fundPopupMain.dismiss();
                fundPopupMain = null;
                showFundPopupMain(fundDetailData, true);
            } else {
                fundPopupMain = null;
            }
        }
    }

    @Override
    public void onItemClick(int type) {
        // Click callback from the normal-size capital view. Unlike the large view's listener, it
        // does not check loginStepDone.
        if (type == R.id.imgYzzz) {
            ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
        } else if (type == R.id.tvDetail) {
            requestFundDetail(true);
        }
    }

    public void requestFundDetail(boolean showProgress) {
        // Does nothing outside a logged-in margin session.
        if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 1) {
            return;
        }
        // When new convertible bonds are supported, the credit query is sent first. Its reply
        // therefore uses the row index from the previous fund reply, which is 0 before any reply
        // arrives.
        if (AppConfig.isSupportMarginNewConvertibleBond()) {
            requestAccountInfo();
        }
        TradePacket packet = TradeUtils.createPacket("12132");
        packet.setString("1028", "0");
        packet.setString("1234", "1");
        CryptoPacket[] cryptoPackets = new CryptoPacket[]{new CryptoPacket(packet.encode())};
        fundRequest = new TradeRequest(cryptoPackets);
        // The tag carries showProgress. The reply, timeout and exception handlers read it to
        // decide whether to open the popup and whether to chain the new-stock queries.
        fundRequest.setTag(Boolean.valueOf(showProgress));
        registRequestListener(fundRequest);
        sendRequest(fundRequest, true);
    }

    public void requestNewStockWinning(boolean showProgress) {
        if (!TradeUtils.isLoggedIn())
            return;
        // Requests up to 20 rows from field 1206 position 0. Both date fields are set from
        // TradeUtils.getDate(0).
        TradePacket packet = TradeUtils.createPacket("12522");
        packet.setInt("1206", 0);
        packet.setInt("1277", 20);
        packet.setString("1022", TradeUtils.getDate(0));
        packet.setString("1023", TradeUtils.getDate(0));
        packet.setString("6306", "1");
        CryptoPacket[] cryptoPackets = new CryptoPacket[]{new CryptoPacket(packet.encode())};
        newStockWinRequest = new TradeRequest(cryptoPackets);
        registRequestListener(newStockWinRequest);
        // The tag decides how a winning result is shown: true gives a dialog and false gives the
        // banner through showRemind.
        newStockWinRequest.setTag(Boolean.valueOf(showProgress));
        sendRequest(newStockWinRequest, true);
    }

    public void showRemind(String s) {
        // Shows the winning banner. The close icon hides it again and clears the remind flag.
        remindLayout.setVisibility(View.VISIBLE);
        xgsgPayView.setText(s);
    }

    public void requestNewStockStatus() {
        if (!TradeUtils.isLoggedIn())
            return;
        // The reply sets hasNewStock from its row count. Under flag 8621 it may also show the
        // daily new-stock dialog. Outside 8621, the winning query is sent as well.
        TradePacket packet = TradeUtils.createPacket("12938");
        packet.setInt("1206", 0);
        packet.setString("1022", "");
        packet.setString("1023", "");
        // 0x14 is 20, the same row limit that requestNewStockWinning sends in field 1277.
        packet.setInt("1277", 0x14);
        packet.setString("1026", "");
        packet.setString("2315", "4");
        packet.setString("1972", "");
        CryptoPacket[] cryptoPackets = new CryptoPacket[]{new CryptoPacket(packet.encode())};
        newStockRequest = new TradeRequest(cryptoPackets);
        registRequestListener(newStockRequest);
        sendRequest(newStockRequest, true);
    }

    public void requestNewStockInfo() {
        if (!TradeUtils.isLoggedIn())
            return;
        // Skipped when the stored new-stock remind flag for key "2" is 0 for this account type and
        // user.
        if (TradeUtils.getNewStockRemindFlag("" + TradeUtils.tradeType,
                TradeConstants.currentUserId, "2") == 0)
            return;
        TradePacket packet = TradeUtils.createPacket("12992");
        packet.setString("1026", "2");
        packet.setString("1206", "");
        packet.setString("1277", "");
        packet.setString("2315", "0");
        CryptoPacket[] cryptoPackets = new CryptoPacket[]{new CryptoPacket(packet.encode())};
        // Stored as otcRequest. Its reply shows the margin expiry dialog when field 1208 is
        // non-empty.
        otcRequest = new TradeRequest(cryptoPackets);
        registRequestListener(otcRequest);
        // Sent without a progress indicator, unlike the fund and status queries.
        sendRequest(otcRequest, false);
    }

    public void requestNewStockBuy() {
        if (!TradeUtils.isLoggedIn())
            return;
        // Margin sessions (tradeType 1) use function 18418 and all others use 18416. Field 1552 is
        // "0" for type 0 and "1" for type 1, and is left unset for any other type.
        TradePacket packet = TradeUtils.createPacket(
                TradeUtils.tradeType == 1 ? "18418" : "18416");
        if (TradeUtils.tradeType == 0)
            packet.setString("1552", "0");
        else if (TradeUtils.tradeType == 1)
            packet.setString("1552", "1");
        CryptoPacket[] cryptoPackets = new CryptoPacket[]{new CryptoPacket(packet.encode())};
        newStockBuyRequest = new TradeRequest(cryptoPackets);
        registRequestListener(newStockBuyRequest);
        sendRequest(newStockBuyRequest, false);
    }

    public void requestAppropriateness() {
        // Its reply fills the static risk fields of AppropriatenessMenu and shows a summary
        // message.
        TradePacket packet = TradeUtils.createPacket("12282");
        packet.setString("1671", "1");
        CryptoPacket[] cryptoPackets = new CryptoPacket[]{new CryptoPacket(packet.encode())};
        appropriatenessRequest = new TradeRequest(cryptoPackets);
        registRequestListener(appropriatenessRequest);
        sendRequest(appropriatenessRequest, true);
    }

    @Override
    public void changeDzhTypeFace(ScreenSize screenSize) {
        super.changeDzhTypeFace(screenSize);
        // Under flag 8606 only the base class reacts to a size change. The grid keeps its fixed
        // text size and the lists are not redrawn.
        if (AppConfig.getFlag() == 8606)
            return;
        if (mainMenuAdapter != null) {
            mainMenuAdapter.setScreen(screenSize);
            mainMenuAdapter.notifyDataSetChanged();
        }
        // Redrawing the fixed lists makes getView switch between the normal and large title views.
        if (menuAdapters != null) {
            for (MarginMenuAdapter menuAdapter : menuAdapters) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // A timed-out fund request opened with progress still shows the popup, using the last data
        // (or a data-error message if there is none). A timed-out risk-step request sets
        // loginStepDone so the menus are not blocked for good.
        if (request == fundRequest) {
            boolean showProgress = (Boolean) request.getTag();
            if (showProgress) {
                if (mDzhTypeFace == ScreenSize.NORMAL) {
                    if (fundPopupMain == null)
                        showFundPopupMain(fundDetailData, true);
                    else
                        fundPopupMain.showAt(rootView);
                } else {
                    if (fundPopupLarge == null)
                        showFundPopupLarge(fundDetailData, true);
                    else
                        fundPopupLarge.showAt(rootView);
                }
            }
        } else if (request == riskRequest) loginStepDone = true;
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        // Same handling as handleTimeout: a progress-mode fund request falls back to the cached
        // data, and a failed risk-step request unlocks the menus.
        if (request == fundRequest) {
            boolean showProgress = (Boolean) request.getTag();
            if (showProgress) {
                if (mDzhTypeFace == ScreenSize.NORMAL) {
                    if (fundPopupMain == null)
                        showFundPopupMain(fundDetailData, true);
                    else
                        fundPopupMain.showAt(rootView);
                } else {
                    if (fundPopupLarge == null)
                        showFundPopupLarge(fundDetailData, true);
                    else
                        fundPopupLarge.showAt(rootView);
                }
            }
        } else if (request == riskRequest) loginStepDone = true;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // A null response returns before the refreshListener forward at the end. Branches that
        // return early also skip that forward.
        if (response == null)
            return;
        if (request == fundRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
            // Each trade branch checks the connection state of the reply packet before parsing it,
            // and stops there when that check fails.
            if (CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
                TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
                if (!packet.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), packet.getErrorMessage(),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                int count = packet.getRowCount();
                // Picks the first row whose field 1415 is "1" and uses row 0 when none matches.
                // Example: values ["0","1","1"] give index 1. With zero rows the cached data and
                // index stay as they were.
                if (count > 0) {
                    int index = 0;
                    for (int i = 0; i < count; i++) {
                        String a = packet.getValue(i, "1415");
                        if (a != null && a.equals("1")) {
                            index = i;
                            break;
                        }
                    }
                    if (mDzhTypeFace == ScreenSize.NORMAL) {
                        capitalView.setData(packet, index);
                    } else {
                        capitalViewLarge.setData(packet, index);
                    }
                    fundDetailData = packet;
                    fundDataIndex = index;
                }
                // The popup is built or refilled even when the request was silent. showProgress
                // decides only whether it is opened.
                boolean showProgress = (Boolean) request.getTag();
                if (mDzhTypeFace == ScreenSize.NORMAL) {
                    showFundPopupMain(fundDetailData, showProgress);
                } else {
                    showFundPopupLarge(fundDetailData, showProgress);
                }
                // A silent load chains the new-stock status and JSON list queries here for every
                // flag except 8677, which chains them through refreshNewStockIfNeeded instead.
                if (!showProgress && AppConfig.getFlag() != 8677) {
                    requestNewStockStatus();
                    requestNewStockList();
                }
            }
        } else if (request == accountRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
                TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
                if (!packet.isSuccess())
                    return;

                // Both views get the credit data whatever the current size, so switching size does
                // not lose it.
                capitalView.setCreditData(packet, fundDataIndex);
                capitalViewLarge.setCreditData(packet, fundDataIndex);
            }
        } else if (request == newStockInfoRequest) {
            RawResponse rawResponse = (RawResponse) response;
            // The raw bytes are decoded with the platform default charset. A missing "data" object
            // or "ns1" array counts as no convertible bond, and malformed JSON only prints a stack
            // trace.
            String dataStr = new String(rawResponse.getData());
            try {
                JSONObject jsonCbzq = new JSONObject(dataStr);
                JSONObject obj = jsonCbzq.optJSONObject("data");
                JSONArray jsonArray = obj == null ? null : obj.optJSONArray("ns1");
                if (jsonArray != null && jsonArray.length() > 0) {
                    hasConvertibleBond = true;
                    notifyItemAdapters();
                    refreshMenu();
                } else {
                    hasConvertibleBond = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (request == newStockRequest) {
            // Outside flag 8621, the winning-lot query is sent before the reply is parsed; under
            // 8635 it runs only once per user id, tracked by TradeUtils.lastQueriedAccount.
            if (AppConfig.getFlag() != 8621) {
                // Under flag 8635 the winning query runs once per user id, with a dialog.
                // Elsewhere it runs with a dialog whenever the winning remind flag is 1.
                if (AppConfig.getFlag() == 8635) {
                    String lastUserId = Functions.nullToEmpty(TradeUtils.lastQueriedAccount);
                    if (!lastUserId.equals(TradeConstants.currentUserId)) {
                        TradeUtils.lastQueriedAccount = TradeConstants.currentUserId;
                        requestNewStockWinning(true);
                    }
                } else if (TradeUtils.getWinningRemindFlag(TradeUtils.tradeType + "",
                        TradeConstants.currentUserId) == 1)
                    requestNewStockWinning(true);
            }

            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
                TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
                if (!packet.isSuccess())
                    return;
                int count = packet.getRowCount();

                // Only flag 8621 gets the daily new-stock dialog. Every flag then updates
                // hasNewStock below, unless it returned early.
                if (AppConfig.getFlag() == 8621) {
                    // With no new stock today, the winning check runs if its flag is 1, using the
                    // buy-result query when SUPPORT_NEW_NEWSTOCK is true and the winning query
                    // otherwise. The branch then returns without updating hasNewStock.
                    if (count == 0) {
                        if (TradeUtils.getWinningRemindFlag(TradeUtils.tradeType + "",
                                TradeConstants.currentUserId) == 1)
                            if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK))
                                requestNewStockBuy();
                            else
                                requestNewStockWinning(false);
                        return;
                    }
                    // 是否显示新股提醒弹出框
                    if (TradeUtils.getNewStockRemindFlag(TradeUtils.tradeType + "",
                            TradeConstants.currentUserId, "0") == 1) {
                        // The dialog text uses the label and id layout for code 12939. Each row
                        // shows at most its first three columns, formatted by field id.
                        String[][] fields =
                                StockRequestFields.lookupCodeLists("12939");
                        String[] label = fields[0];
                        String[] ids = fields[1];

                        String[] sz = {""};
                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < count; i++) {
                            String szStr = "";
                            // The column count is the smaller of ids.length and 3. Example: 5 ids
                            // give 3 columns and 2 ids give 2. sz is rebuilt for every row and
                            // ends up holding the header labels.
                            if (ids.length < 3) {
                                sz = new String[ids.length];
                            } else {
                                sz = new String[3];
                            }
                            for (int j = 0; j < sz.length; j++) {
                                sz[j] = label[j];
                                String value = packet.getValue(i, ids[j]);
                                if (value == null)
                                    value = "";
                                if (ids[j].equals("1026")) {
                                    value = TradeUtils.formatAccount(value);
                                } else if (ids[j].equals("1028")) {
                                    value = TradeUtils.getCurrencyName(value);
                                } else if (ids[j].equals("1214")) {
                                    value = TradeUtils.formatValue("1214", value);
                                } else if (ids[j].equals("1193")) {
                                    value = TradeUtils.formatValue("1193", value);
                                } else if (ids[j].equals("1021")) {
                                    value = TradeUtils.getMarketName(value);
                                }
                                // Each value is followed by four spaces, so the columns are
                                // separated without a table view.
                                value += "    ";
                                szStr += value;
                            }
                            list.add(szStr);
                        }

                        // The text is the header labels, then one line per row, then the
                        // market-value quota tip.
                        StringBuffer mText = new StringBuffer();
                        for (int i = 0; i < sz.length; i++) {
                            mText.append(sz[i] + "  ");
                        }
                        mText.append("\n");
                        for (String text : list) {
                            mText.append(text + "\n");
                        }
                        mText.append("\n温馨提示:申购新股需市值配售额度");
                        noticeDialog = new ConfirmDialog();
                        noticeDialog.setTitle("今日新股信息提醒");
                        noticeDialog.setContentText(mText.toString());
                        // Both buttons run the same winning check and set the new-stock remind
                        // flag with "0", "0". Only the confirm button opens the new-stock screen.
                        noticeDialog.setConfirmButton("申购新股",
                                new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onListener() {
                                        if (TradeUtils.getWinningRemindFlag(TradeUtils.tradeType + "",
                                                TradeConstants.currentUserId) == 1)
                                            if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK))
                                                requestNewStockBuy();
                                            else
                                                requestNewStockWinning(false);
                                        // 跳转新股申购界面
                                        NewStockLauncher.start(getActivity(), null);
                                        // 关掉提示标志
                                        TradeUtils.setNewStockRemindFlag(TradeUtils.tradeType + "",
                                                TradeConstants.currentUserId, "0", "0");
                                    }
                                });
                        noticeDialog.setCancelButton("取消",
                                new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onListener() {
                                        if (TradeUtils.getWinningRemindFlag(TradeUtils.tradeType + "",
                                                TradeConstants.currentUserId) == 1)
                                            if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK))
                                                requestNewStockBuy();
                                            else
                                                requestNewStockWinning(false);
                                        TradeUtils.setNewStockRemindFlag(TradeUtils.tradeType + "",
                                                TradeConstants.currentUserId, "0", "0");
                                    }
                                });
                        // Not cancelable, so the user must pick a button and the winning check and
                        // flag reset always follow.
                        noticeDialog.setCancelable(false);
                        noticeDialog.showIn(getActivity());
                    } else {
                        if (TradeUtils.getWinningRemindFlag(TradeUtils.tradeType + "",
                                TradeConstants.currentUserId) == 1)
                            if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK))
                                requestNewStockBuy();
                            else
                                requestNewStockWinning(false);
                    }
                }

                // Any row sets the new-stock badge and redraws both menu kinds. An empty reply
                // clears the flag without redrawing.
                if (count > 0) {
                    hasNewStock = true;
                    notifyItemAdapters();
                    refreshMenu();
                } else {
                    hasNewStock = false;
                }
            }
        } else if (request == newStockWinRequest) {
            // 请求中签
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
                TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
                if (!packet.isSuccess())
                    return;
                int count = packet.getRowCount();
                // Builds a short banner text and a longer dialog text. Example: one row named X
                // with code 600000 and share count 500 gives a banner of "恭喜您中签啦！X (600000 )500股
                // 详情".
                if (count > 0) {
                    String remindText = "恭喜您中签啦！";
                    String dialogText = "恭喜！您本次新股申购已中签,中签情况如下：\n";
                    for (int i = 0; i < count; i++) {
                        String code = Functions.nullToEmpty(packet.getValue(i, "1036"));
                        String name = Functions.nullToEmpty(packet.getValue(i, "1037"));
                        remindText += name + " (" + code + " )";
                        // The share count comes from field 1219, or from field 1047 when 1219 is
                        // empty.
                        String count1 = Functions.nullToEmpty(packet.getValue(i, "1219"));
                        if (TextUtils.isEmpty(count1))
                            count1 = Functions.nullToEmpty(packet.getValue(i, "1047"));
                        remindText += count1 + "股  ";
                        dialogText += name + " (" + code + " )" + "中签" + count1
                                + "股\n";
                    }
                    remindText += " 详情";

                    // Flag 8635 shows the dialog and leaves the remind flag unchanged; its
                    // once-per-user limit comes from lastQueriedAccount.
                    if (AppConfig.getFlag() == 8635) {
                        ConfirmDialog winDialog = new ConfirmDialog();
                        winDialog.setTitle("中签提醒");
                        winDialog.setContentText(dialogText);
                        winDialog.setConfirmButton(
                                "恩，我知道了", null);
                        winDialog.setCancelable(false);
                        winDialog.showIn(getActivity());
                    } else {
                        if (TradeUtils.getWinningRemindFlag(TradeUtils.tradeType + "",
                                TradeConstants.currentUserId) == 1) {
                            // A progress-mode query shows the dialog and then stores "0" so it is
                            // not shown again. A silent query only shows the banner and leaves the
                            // flag unchanged.
                            if ((Boolean) newStockWinRequest.getTag()) {
                                // 弹框
                                ConfirmDialog winDialog = new ConfirmDialog();
                                winDialog.setTitle("中签提醒");
                                winDialog.setContentText(dialogText);
                                winDialog.setConfirmButton(
                                        "恩，我知道了", null);
                                winDialog.setCancelable(false);
                                winDialog.showIn(getActivity());
                                // 保存标志
                                TradeUtils.setWinningRemindFlag(TradeUtils.tradeType + "",
                                        TradeConstants.currentUserId, "0");
                            } else {
                                showRemind(remindText);
                            }
                        }
                    }

                }
            }
        } else if (request == newStockBuyRequest) {
            // This branch parses the payload without the connection check that the other trade
            // branches do first.
            TradePacket packet = TradePacket.parse(
                    ((TradeResponse2) response).getTradePack().getPayload());
            if (packet.isSuccess()) {
                int count = packet.getRowCount();
                if (count <= 0) return;
                int start = 0;
                String str0 = "恭喜！您本次新股申购已中签,中签情况如下：\n";
                SpannableStringBuilder msg =
                        new SpannableStringBuilder(str0);
                boolean shouldShow = false;
                int offset = -1;
                for (int i = 0; i < count; i++) {
                    String code = Functions.nullToEmpty(packet.getValue(i, "1036"));
                    String name = Functions.nullToEmpty(packet.getValue(i, "1037"));
                    // The count goes through an integer parse, so rows whose field 1060 is empty
                    // or zero are left out of the message.
                    String count1 = "" + DataUtils.parseIntSafe(
                            Functions.nullToEmpty(packet.getValue(i, "1060")));
                    String money = Functions
                            .nullToEmpty(packet.getValue(i, "6134"));
                    if (Functions.toFloat(count1) > 0) {
                        shouldShow = true;
                        String temp = name + "\t" + code
                                + "\n中签" + count1 + "股,所需资金" + money
                                + "元\n";
                        // str0 mirrors the text of msg exactly, so an index found in str0 is also
                        // a valid position in msg.
                        str0 += temp;
                        msg.append(temp);
                        // 所需资金金额标红
                        offset = str0.indexOf("资金" + money, start);
                        // The red span starts 2 characters after the match, skipping "资金", and
                        // covers the amount. Example: for amount 1500, "资金1500" is found at offset
                        // k, and characters k+2 to k+6 turn red. Moving start past the match makes
                        // a repeated amount match its next occurrence.
                        start = offset + 1;
                        msg.setSpan(new ForegroundColorSpan(Color.RED), offset + 2, offset + 2 + money.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                // The deadline line is appended in any case, but the dialog opens only when at
                // least one row has a positive count. After it opens, the remind flag is set to
                // "0".
                msg.append("请于今日16点前确保您的可用资金。\n");
                if (shouldShow) {
                    showWinningDialog(msg);
                    TradeUtils.setWinningRemindFlag(TradeUtils.tradeType + "", TradeConstants.currentUserId, "0");
                }
            }
        } else if (request == appropriatenessRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
                TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
                if (!packet.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), packet.getErrorMessage(),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // These are stored in static fields of AppropriatenessMenu, so other screens can
                // read the latest risk result.
                AppropriatenessMenu.appropriatenessKeyA = packet.getValue(0, "1393");
                AppropriatenessMenu.riskLevel = packet.getValue(0, "1336");
                AppropriatenessMenu.riskType = packet.getValue(0, "1322");
                AppropriatenessMenu.riskTestKeyB = packet.getValue(0, "1351");
                AppropriatenessMenu.riskExpiryDate = packet.getValue(0, "1337");

                // Without a risk level and a risk type, only a not-found message is shown.
                if (TextUtils.isEmpty(AppropriatenessMenu.riskLevel)
                        || TextUtils.isEmpty(AppropriatenessMenu.riskType)) {
                    showMessage("未查询到您的风险等级");
                    return;
                }
                StringBuilder alert2 = new StringBuilder();
                alert2.append("当前用户风险等级：" + AppropriatenessMenu.riskType + ","
                        + AppropriatenessMenu.riskLevel + "。");
                if (AppropriatenessMenu.riskExpiryDate != null)
                    alert2.append("\n风险测评到期日为：" + AppropriatenessMenu.riskExpiryDate + ",");
                // The expiry date is compared with today through Functions.toDateInt. An earlier
                // date adds the retest message; any other non-null date adds the retest reminder.
                if (AppropriatenessMenu.riskExpiryDate != null
                        && Functions.toDateInt(AppropriatenessMenu.riskExpiryDate) < Functions
                        .toDateInt(TradeUtils.getCurrentDate()))
                    alert2.append("您的风险测评已过期，请再次参加测评。");
                else if (AppropriatenessMenu.riskExpiryDate != null)
                    alert2.append("请于此日期前再次参加测评。");
                showMessage(alert2.toString());
            }

        } else if (request == riskRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
                TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
                if (packet.isSuccess()) {
                    int count = packet.getRowCount();
                    // A connected reply with no rows, or one that failed, only unlocks the menus
                    // and leaves the stored steps unchanged.
                    if (count <= 0) {
                        loginStepDone = true;
                        return;
                    }
                    // Each row becomes a step: column 0 comes from field 1292, the type from field
                    // 1799, and TradeDialogManager.items from field 6249 (default "0").
                    // checkLoginFlow then starts dispatching them.
                    TradeLoginInfoScreen.loginSteps = new String[count][2];
                    TradeDialogManager.items = new String[count];
                    for (int i = 0; i < count; i++) {
                        TradeLoginInfoScreen.loginSteps[i][0] = packet.getValue(i, "1292", "");
                        TradeLoginInfoScreen.loginSteps[i][1] = packet.getValue(i, "1799", "");
                        TradeDialogManager.items[i] = packet.getValue(i, "6249", "0");
                    }
                    loginStepDone = true;
                    checkLoginFlow();
                } else {
                    loginStepDone = true;
                }
            }
        } else if (request == otcRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
            // Parsed without the connection check. A reply with an empty group code (field 1208)
            // does nothing.
            TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
            if (packet.isSuccess()) {
                String groupCode = packet.getValue(0, "1208");
                if (TextUtils.isEmpty(groupCode))
                    return;
                // Blocks further expiry queries from the login flow until resetState runs, then
                // shows the value in the expiry dialog.
                loadFundOnResume = false;
                showMarginExpireDialog(groupCode);
            }
        } else if (request == otcStatusRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
            if (CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
                TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
                if (!packet.isSuccess()) {
                    showToast(packet.getErrorMessage());
                    return;
                }
                // The tag is the otcType string set by requestOtcStatus, so one request field
                // serves both the OTC and block-trade queries.
                String tag = otcStatusRequest.getTag().toString();
                if ("6".equals(tag)) {
                    // A missing OTC code becomes "0". Because the code is then non-null,
                    // handleOtcMenu opens a screen or prompt instead of querying again.
                    OtcGlobals.currentOtcCode = packet.getValue(0, "1863");
                    if (OtcGlobals.currentOtcCode == null) {
                        OtcGlobals.currentOtcCode = "0";
                    }
                    handleOtcMenu();
                } else if ("20".equals(tag)) {
                    String tableValue = packet.getValue(0, "1326");
                    tableValue = Functions.nullToEmpty(tableValue);
                    // Field 1326 holds records separated by "|". The first record whose third
                    // comma field is "1" sets the mark to "1", and otherwise the mark ends as "0".
                    // Example: "x,y,0|x,y,1" gives "1", and "|" splits to nothing, giving "0".
                    String[] s = tableValue.split("\\|");
                    if (s.length == 0)
                        tradeBlockMark = "0";
                    for (int i = 0; i < s.length; i++) {
                        // Each "|"-separated record is split on ","; the third field equal to "1"
                        // grants block trading. A record with fewer than three comma fields does
                        // not grant it.
                        String[] fields = s[i].split(",");
                        if (!TextUtils.isEmpty(s[i]) && fields.length > 2 && "1".equals(fields[2])) {
                            tradeBlockMark = "1";
                            break;
                        }
                        tradeBlockMark = "0";
                    }
                    // The mark is now non-empty, so this second call opens a screen and does not
                    // query again.
                    handleBlockTrade();
                }
            }
        }
        // Lets the new-robot cancel query see every reply that did not return early above,
        // including its own.
        if (refreshListener != null) {
            refreshListener.onResponse(request, response);
        }
    }

    public void handleOtcMenu() {
        // An unset code starts status query type "6". Its reply stores the code and calls this
        // method again.
        if (OtcGlobals.currentOtcCode == null) {// 如果未被赋值，发送网络请求再进来
            requestOtcStatus("6");
            return;
        }
        // Code "1" opens the OTC menu. Any other code offers account opening, which leads to
        // CashBaoQuirys with id 12376.
        if (OtcGlobals.currentOtcCode.equals("1")) {
            ((BaseActivity) getActivity()).startActivity(OtcMenu.class);
        } else {
            String msg = "您尚未进行OTC开户，是否立即开通OTC业务？";
            promptTrade("提示", msg, "开户", getString(R.string.cancel),
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("id_Mark", 12376);
                            mBundle.putString("name_Mark", "OTC首次开户");
                            mBundle.putString("id_type", "1");
                            startScreen(CashBaoQuirys.class, mBundle);
                        }
                    }, null, null);
        }
    }


    public void requestOtcStatus(String otcType) {
        if (!TradeUtils.isLoggedIn())
            return;
        TradePacket tradePacket = TradeUtils.createPacket("12376");
        tradePacket.setString("1026", otcType);
        CryptoPacket[] cryptoPackets = new CryptoPacket[]{new CryptoPacket(tradePacket.encode())};
        otcStatusRequest = new TradeRequest(cryptoPackets);
        // The type is stored as the tag so the shared reply branch can tell the block-trade and
        // OTC queries apart.
        otcStatusRequest.setTag((Object) otcType);
        registRequestListener(otcStatusRequest);
        sendRequest(otcStatusRequest, true);
    }

    private void setPriceColor(String price, TextView tvColor) {
        double zss = 0;
        // Positive values are red, negative ones use the bule_color resource, and zero or empty
        // values are black. price must be empty or text that Double.parseDouble accepts.
        if (!TextUtils.isEmpty(price) && Double.parseDouble(price) > zss) {
            tvColor.setTextColor(Color.RED);
        } else if (!TextUtils.isEmpty(price) && Double.parseDouble(price) < zss) {
            tvColor.setTextColor(getResources().getColor(R.color.bule_color));
        } else {
            tvColor.setTextColor(Color.BLACK);
        }
    }

    private void showFundPopupLarge(TradePacket view, boolean showProgress) {
        // Missing or empty data never opens the popup. A requested open shows the data-error
        // message instead.
        if (view == null || view.getRowCount() == 0) {
            // 数据为空且Handler请求过则弹框
            if (showProgress)
                showMessage("数据异常，请稍候再试...");
            return;
        }
        if (fundPopupLarge == null) {
            // The table gets one row per field id, with a label and a "--" placeholder. Rows are
            // created only here, so later calls just refill the values.
            fundCount = fundIds.length;

            LinearLayout fundDetailLayout = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.fund_detail_popwin, null);
            TableLayout tableLayout = (TableLayout) fundDetailLayout.findViewById(R.id.auto_table);
            // x and y are the horizontal and vertical padding in pixels; the value cells use a
            // wider left padding of 50.
            int x = 10;
            int y = 5;
            // 设置table数据
            TableRow[] tableRows = new TableRow[fundCount];
            TextView[] labelViews = new TextView[fundCount];
            fundValueTextViews = new CustomTextView[fundCount];
            for (int j = 0; j < fundCount; j++) {
                tableRows[j] = new TableRow(getActivity());
                tableRows[j].setGravity(Gravity.CENTER);
                labelViews[j] = new TextView(getActivity());
                labelViews[j].setTextSize(16);// 大字版
                labelViews[j].setTextColor(getResources().getColor(R.color.black));
                labelViews[j].setGravity(Gravity.LEFT);
                labelViews[j].setPadding(x, y, x, y);
                tableRows[j].addView(labelViews[j]);
                labelViews[j].setText(fundLabels[j]);

                fundValueTextViews[j] = new CustomTextView(getActivity());
                fundValueTextViews[j].setTextSize(16);
                fundValueTextViews[j].setTextColor(getResources().getColor(R.color.black));
                fundValueTextViews[j].setGravity(Gravity.LEFT);
                fundValueTextViews[j].setPadding(50, y, x, y);
                tableRows[j].addView(fundValueTextViews[j]);
                fundValueTextViews[j].setText("--");
                tableLayout.addView(tableRows[j]);
            }
            fundPopupLarge = new SelfPopwindow(getActivity());
            fundPopupLarge.setContent(fundDetailLayout);
            fundPopupLarge.setTitle("资金详情");
            fundPopupLarge.setTitleTextSize(16);
        }
        // 填入文本
        for (int i = 0; i < fundCount; i++) {
            // Each value is read from the row in fundDataIndex. Field 1028 is shown as a currency
            // name, fields 1064, 2223 and 6099 are colored by sign, and an empty value is shown as
            // "--".
            String newValue = Functions.nullToEmpty(view.getValue(fundDataIndex, fundIds[i]));
            if ((fundIds[i].equals("1028"))) {
                newValue = TradeUtils.getCurrencyName(newValue);
            }
            if (((fundIds[i].equals("1064"))) || ((fundIds[i].equals("2223"))) || ((fundIds[i].equals("6099")))) {
                setPriceColor(newValue, fundValueTextViews[i]);
            }
            newValue = newValue.equals("") ? "--" : newValue;
            fundValueTextViews[i].setText(newValue);
        }
        // The popup opens only when asked; a silent load just keeps its content current.
        if (showProgress)
            fundPopupLarge.showAt(rootView);
    }

    private void showFundPopupMain(TradePacket view, boolean showProgress) {
        // Same contract as showFundPopupLarge, but with default text size, a 70px value indent and
        // plain TextViews.
        if (view == null || view.getRowCount() == 0) {
            // 数据为空且Handler请求过则弹框
            if (showProgress)
                showMessage("数据异常，请稍候再试...");
            return;
        }
        if (fundPopupMain == null) {
            fundCount = fundIds.length;
            LinearLayout fundDetailLayout = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.fund_detail_popwin, null);
            TableLayout tableLayout = (TableLayout) fundDetailLayout.findViewById(R.id.auto_table);
            TableRow[] tableRows = new TableRow[fundCount];
            TextView[] labelViews = new TextView[fundCount];
            fundValueViews = new TextView[fundCount];
            for (int j = 0; j < fundCount; j++) {
                tableRows[j] = new TableRow(getActivity());
                tableRows[j].setGravity(Gravity.CENTER);
                labelViews[j] = new TextView(getActivity());
                labelViews[j].setTextColor(getResources().getColor(R.color.black));
                labelViews[j].setGravity(Gravity.LEFT);
                labelViews[j].setPadding(10, 5, 10, 5);
                tableRows[j].addView(labelViews[j]);
                labelViews[j].setText(fundLabels[j]);

                fundValueViews[j] = new TextView(getActivity());
                fundValueViews[j].setTextColor(getResources().getColor(R.color.black));
                fundValueViews[j].setGravity(Gravity.LEFT);
                fundValueViews[j].setPadding(70, 5, 10, 5);
                tableRows[j].addView(fundValueViews[j]);
                fundValueViews[j].setText("--");
                tableLayout.addView(tableRows[j]);
            }
            fundPopupMain = new SelfPopwindow(getActivity());
            fundPopupMain.setContent(fundDetailLayout);
            fundPopupMain.setTitle("资金详情");

        }
        // 填入文本
        for (int i = 0; i < fundCount; i++) {
            String newValue = Functions.nullToEmpty(view.getValue(fundDataIndex, fundIds[i]));
            if ((fundIds[i].equals("1028"))) {
                newValue = TradeUtils.getCurrencyName(newValue);
            }
            if (((fundIds[i].equals("1064"))) || ((fundIds[i].equals("2223"))) || ((fundIds[i].equals("6099")))) {
                setPriceColor(newValue, fundValueViews[i]);
            }
            newValue = newValue.equals("") ? "--" : newValue;
            fundValueViews[i].setText(newValue);
        }
        // Opens only when progress was requested, so background fund loads refill the table
        // without showing it.
        if (showProgress)
            fundPopupMain.showAt(rootView);
    }

    /**
     * Holds the row views that getView reuses through the convertView tag.
     */
    class ItemViewHolder {
        TextView titleView;
        TextView badgeView;
        TextView explainView;
        TextView largeTitleView;
    }

    /**
     * Adapter for one fixed menu list. setLabels must be called before the list is attached,
     * because getCount reads labels.length directly.
     */
    class MarginMenuAdapter extends BaseAdapter {
        private String[] labels;

        public void setLabels(String[] labels) {
            this.labels = labels;
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Rows are inflated once and then reused through ItemViewHolder. Their visibility and
            // text are set again on every call, so a recycled row shows no stale state.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.margin_main_listitem_layout_test, null);
                holder = new ItemViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv);
                holder.badgeView = (TextView) convertView.findViewById(R.id.tv1);
                holder.explainView = (TextView) convertView.findViewById(R.id.tvExplain);
                holder.largeTitleView = (TextView) convertView.findViewById(R.id.tv_large);
                RelativeLayout part1 = (RelativeLayout) convertView.findViewById(R.id.rl_part1);
                RecyclerView part2 = (RecyclerView) convertView.findViewById(R.id.rv_part2);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            String label = labels[position];
            // Large mode shows only the large title. Normal mode shows the title plus the
            // introduction from TradeUtils, and hides the explanation when the introduction is
            // empty.
            if (mDzhTypeFace == ScreenSize.LARGE) {
                holder.titleView.setVisibility(View.GONE);
                holder.explainView.setVisibility(View.GONE);
                holder.largeTitleView.setVisibility(View.VISIBLE);
                holder.largeTitleView.setText(label);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.explainView.setVisibility(View.VISIBLE);
                holder.largeTitleView.setVisibility(View.GONE);
                holder.titleView.setText(label);
                String explain = TradeUtils.getIntroduction(getActivity(), label);
                if (TextUtils.isEmpty(explain)) {
                    holder.explainView.setVisibility(View.GONE);
                } else {
                    holder.explainView.setVisibility(View.VISIBLE);
                    holder.explainView.setText(explain);
                }
            }
            // 新股、新债、可转债等角标提示
            if (label.equals(getResources().getString(R.string.NewStockMenu_XGSG))
                    || label.equals(getResources().getString(R.string.MarginMenuMain_XGSG))) {
                // The new-stock labels get a combined badge when both flags are set and
                // convertible bonds are supported. Example: new stock and bond present but no bond
                // support shows "今日有新股".
                if (hasNewStock && hasConvertibleBond && AppConfig.isSupportTradeNewConvertibleBond()) {
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.badgeView.setText("今日有新股新债");
                } else if (hasNewStock) {
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.badgeView.setText("今日有新股");
                } else if (hasConvertibleBond && AppConfig.isSupportTradeNewConvertibleBond()) {
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.badgeView.setText("今日有新债");
                } else {
                    holder.badgeView.setVisibility(View.GONE);
                }
            } else if ((label.equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))
                    || label.equals(getResources().getString(R.string.TradeMenu_ConvertibleBond)))
                    && hasConvertibleBond) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText("今日有可转债");
            } else if (label.equals(getResources().getString(R.string.TradeMenu_ThreeTrade))
                    && AppConfig.isSupportThreeTradeNewStock() && hasNewBond) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText("今日有新股");
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
            return convertView;
        }

        public void setLabelStyles(int[] styles) {
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Shows the margin contract expiry reminder as a full-screen focusable popup. Confirm leads to
     * contract extension, cancel stores a new-stock remind flag, and the close icon only
     * dismisses.
     */
    private void showMarginExpireDialog(String message) {
        // 弹框
        View popupView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_margin_expire_remind, null);
        TextView content = (TextView) popupView.findViewById(R.id.content);
        content.setText(message);
        Button tv_cancel = (Button) popupView.findViewById(R.id.cancel);
        ImageView cancel = (ImageView) popupView.findViewById(R.id.cancel2);
        Button tv_confirm = (Button) popupView.findViewById(R.id.confirm);
        final PopupWindow mPopWindow = new PopupWindow(getContext());
        mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setContentView(popupView);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(false);
        // Anchored to the decor view of the activity reported by AppContext, not to this
        // fragment's activity.
        mPopWindow.showAtLocation(AppContext.getInstance().getCurrentActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        tv_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到续约页面
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
                // With new appropriateness under flag 8660, extension goes through the same flow
                // with flag "9" as the menu entry. Other builds open the rule or extension screen
                // directly.
                if (AppConfig.isNewAppropriateness() && AppConfig.getFlag() == 8660) {
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow.getInstance().start(getActivity(), MarginMenuFragment.this, null, null, null, "9", "7", "0");
                } else if (AppConfig.getFlag() == 8660) {
                    ((BaseActivity) getActivity()).startActivity(
                            MarginContractExtensionRuleScreen.class);
                } else {
                    ((BaseActivity) getActivity()).startActivity(
                            MarginContractExtensionMain.class);
                }
            }
        });
        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
                // Only the text cancel button stores the flag; the close icon leaves it unchanged.
                TradeUtils.setNewStockRemindFlag("" + TradeUtils.tradeType, TradeConstants.currentUserId, "0", "2");
            }
        });
    }

    // 弹出中签提醒
    private void showWinningDialog(SpannableStringBuilder msg) {
        // Kept in noticeDialog so onTimeout can close it. The confirm button goes to bank
        // transfer.
        noticeDialog = new ConfirmDialog();
        noticeDialog.setTitle("中签提醒");
        noticeDialog.setContentSpan(msg);
        noticeDialog.setConfirmButton("马上去转账",
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        startScreen(TransferMenuNew.class);
                    }
                });
        noticeDialog.setCancelButton("嗯,我知道了",
                null);
        noticeDialog.setCancelable(false);
        // The gray message color is set only while the fragment is attached, because getResources
        // needs an attached fragment.
        if (isAdded())
            noticeDialog.setMessageColor(getResources().getColor(R.color.gray));
        noticeDialog.showIn(getActivity());
    }

    @Override
    public void onError(String error) {
        // A null error is ignored and anything else is shown as a message.
        if (error != null)
            showMessage(error);

    }

}
