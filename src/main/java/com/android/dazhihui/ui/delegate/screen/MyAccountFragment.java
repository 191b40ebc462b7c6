/*
 * Builds the account page: it inflates the layout, binds the views, routes their clicks to one
 * handler, and fills two icon grids from resource arrays. On every onResume or show call, it picks
 * which blocks to show from the trade login state. In the flag 8646 build it also weighs the app
 * user login and the Level-2 rights. Capital figures arrive through the TradeRefreshView callback
 * showBean11104, are formatted and cached in four strings, and refreshCapital shows them plain or
 * as asterisks. Three eye toggles (phone, account and capital) share boolean fields that the
 * refresh methods read, so a redraw always follows the latest toggle. onCreateView must run
 * initViews before setListeners and initData, because both dereference the bound view fields.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeRefreshPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeRefreshView;
import com.android.dazhihui.ui.delegate.screen.trade.order.MyPresenterImpl;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12764;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.screen.stock.SystemSetingScreen;
import com.android.dazhihui.ui.widget.CircleImageView;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.LineGridView;
import com.android.dazhihui.ui.widget.PopupMenu;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the view that initData hands to the presenter and as the single click listener for
 * every view wired in setListeners.
 */
public class MyAccountFragment extends DelegateFragment<TradeRefreshPresenter> implements TradeRefreshView, View.OnClickListener {
    /**
     * Read once when the class loads, and shared by both share bundles and the scan grid item.
     */
    private static final String shareUrl = AppConfig.getShareFriendUrl();
    /**
     * Starts true, so name, phone and account show unmasked until my_eye_iv1 flips it;
     * updateUserInfo reads it on every login redraw.
     */
    private boolean accountVisible = true;
    private LinearLayout accountManageLayout;
    private TextView accountText;
    private TextView allCapitalText;
    private ImageView amAfterTradeLoginIv;
    private ImageView amBeforeTradeLoginIv;
    private View cancelView;
    private TextView clickLoginText;
    /**
     * Set true in initData and flipped by the myeye_ll click; refreshCapital reads it to choose
     * plain figures or asterisks.
     */
    private boolean capitalVisible;
    private LinearLayout capitalInfoLayout;
    /**
     * Holds the data packet from the last non-empty showBean11104; its four amounts are read from
     * row p.
     */
    private TradePacket capitalDataHolder;
    private View divideLine;
    private View divideLine1;
    private LinearLayout detailLayout;
    private LinearLayout transferLayout, linearTransferLayout;
    private Button exitButton;
    private String fundCapital;
    private TextView fundText;
    private LineGridView group1Grid;
    private LineGridView group2Grid;
    private ImageView imgLogin;
    /**
     * True only when the flag equals 8646. It switches login redraws to updateViewByLogin and
     * changes the not-logged-in click, the logout redraw and the feedback path.
     */
    private boolean isSpecialVersion;
    private TextView level2EndText;
    private RelativeLayout loginLayout;
    private ImageView myEyeIv;
    private ImageView myEyeIv1;
    private ImageView myEyeIv2;
    private LinearLayout myEyeLayout;
    private TextView nameText;
    private ImageView newsIcon;
    /**
     * Flipped by my_eye_iv2; refreshLoginInfo reads it only in the flag 8661 branch.
     */
    private boolean numberVisible = true;
    private RelativeLayout notLoginLayout;
    private RelativeLayout notLoginLayout2;
    private PopupMenu popupMenu;
    private TextView manageMoneyText, phoneNumText, phoneText, stockText;
    private View rootView;
    private View sharePengyouView;
    private View shareFriendView;
    private View shareWeiboView;
    private View shareWeixinView;
    /**
     * This and the two fields below, with fundCapital, are formatted amounts that stay null until
     * showBean11104 gets a non-empty list; refreshCapital reads all four.
     */
    private String stockCapital;
    private String totalCapital;
    private String manageMoney;
    /**
     * Built in initData from the app name resource and sent as the title in both share bundles.
     */
    private String shareText;

    /**
     * Must run right after the layout is inflated, since every other method reaches the views
     * through these fields.
     */
    private void initViews() {
        this.newsIcon = (ImageView) this.rootView.findViewById(R.id.mynews_iv);
        this.notLoginLayout = (RelativeLayout) this.rootView.findViewById(R.id.not_login_ll);
        this.myEyeIv2 = (ImageView) this.rootView.findViewById(R.id.my_eye_iv2);
        this.clickLoginText = (TextView) this.rootView.findViewById(R.id.click_login_tv);
        this.loginLayout = (RelativeLayout) this.rootView.findViewById(R.id.login_rl);
        CircleImageView headImage = (CircleImageView) this.rootView.findViewById(R.id.login_head_iv);
        this.nameText = (TextView) this.rootView.findViewById(R.id.name_tv);
        this.phoneText = (TextView) this.rootView.findViewById(R.id.phone_tv);
        this.accountText = (TextView) this.rootView.findViewById(R.id.account_tv);
        this.capitalInfoLayout = (LinearLayout) this.rootView.findViewById(R.id.capital_info_ll);
        this.allCapitalText = (TextView) this.rootView.findViewById(R.id.all_capital_tv);
        this.myEyeLayout = (LinearLayout) this.rootView.findViewById(R.id.myeye_ll);
        this.myEyeIv = (ImageView) this.rootView.findViewById(R.id.my_eye_iv);
        this.myEyeIv1 = (ImageView) this.rootView.findViewById(R.id.my_eye_iv1);
        this.detailLayout = (LinearLayout) this.rootView.findViewById(R.id.detail_ll);
        this.stockText = (TextView) this.rootView.findViewById(R.id.stock_tv);
        this.fundText = (TextView) this.rootView.findViewById(R.id.fund_tv);
        this.transferLayout = (LinearLayout) this.rootView.findViewById(R.id.transfer_ll);
        this.linearTransferLayout = (LinearLayout) this.rootView.findViewById(R.id.linear_transfer_ll);
        this.divideLine1 = this.rootView.findViewById(R.id.divide_line_v1);
        this.exitButton = (Button) this.rootView.findViewById(R.id.exitBtn);
        this.popupMenu = (PopupMenu) this.rootView.findViewById(R.id.popupMenu);
        // With outside clicks not closing it, the menu goes away through the dismiss calls in
        // onClick, on the cancel view or after a share.
        this.popupMenu.setClickOutClose(false);
        this.cancelView = this.rootView.findViewById(R.id.cancelView);
        this.shareWeixinView = this.rootView.findViewById(R.id.shareWeixing);
        this.shareWeiboView = this.rootView.findViewById(R.id.shareWeiBo);
        this.sharePengyouView = this.rootView.findViewById(R.id.sharePengyou);
        this.shareFriendView = this.rootView.findViewById(R.id.share_friend);
        this.group1Grid = (LineGridView) this.rootView.findViewById(R.id.group1);
        this.group2Grid = (LineGridView) this.rootView.findViewById(R.id.group2);
        this.notLoginLayout2 = (RelativeLayout) this.rootView.findViewById(R.id.not_login_ll2);
        this.amAfterTradeLoginIv = (ImageView) this.rootView.findViewById(R.id.am_after_trade_login);
        this.amBeforeTradeLoginIv = (ImageView) this.rootView.findViewById(R.id.am_before_trade_login);
        this.imgLogin = (ImageView) this.rootView.findViewById(R.id.img_login);
        this.phoneNumText = (TextView) this.rootView.findViewById(R.id.tv_phonenum);
        this.accountManageLayout = (LinearLayout) this.rootView.findViewById(R.id.linear_account_manage);
        this.divideLine = this.rootView.findViewById(R.id.divide_line);
        this.manageMoneyText = (TextView) this.rootView.findViewById(R.id.tv_manage_money);
        this.level2EndText = (TextView) this.rootView.findViewById(R.id.tv_level2_end);
    }

    /**
     * Sets the per-flag layout, resets the toggles, creates the presenter, and attaches the same
     * adapter shape and click listener to both grids.
     */
    private void initData() {
        this.isSpecialVersion = AppConfig.getFlag() == 8646;
        // Flag 8642 shows the account-manage row and its divider and hides the transfer row.
        if (AppConfig.getFlag() == 8642) {
            this.divideLine.setVisibility(View.VISIBLE);
            this.accountManageLayout.setVisibility(View.VISIBLE);
            this.transferLayout.setVisibility(View.GONE);
        }
        // The phone and capital toggles restart as visible each time the view is created;
        // accountVisible keeps its value.
        this.numberVisible = true;
        this.capitalVisible = true;
        // The presenter is created here, so onResume and show, which call presenter.setLoading,
        // depend on onCreateView having run.
        this.presenter = new MyPresenterImpl();
        ((TradeRefreshPresenter) this.presenter).setView(this);
        shareText = "我正在使用" + DzhApplication.getInstance().getResources().getString(R.string.app_name) + "，功能福利多多，赶紧来加入吧！";
        // Each key is paired by position with a view id, so the map value under "image" goes into
        // R.id.image and the one under "text" into R.id.text of each grid cell.
        String[] keyStrings = new String[]{"image", "text"};
        int[] ids = new int[]{R.id.image, R.id.text};
        TypedArray pics1 = getResources().obtainTypedArray(R.array.group1_image);
        String[] names1 = getResources().getStringArray(R.array.group1_title);
        TypedArray pics2 = getResources().obtainTypedArray(R.array.group2_image);
        String[] names2 = getResources().getStringArray(R.array.group2_title);
        SimpleAdapter adapter1 = new SimpleAdapter(getActivity(), buildGridItems(pics1, names1), R.layout.gridview_item_layout, keyStrings, ids);
        SimpleAdapter adapter2 = new SimpleAdapter(getActivity(), buildGridItems(pics2, names2), R.layout.gridview_item_layout, keyStrings, ids);
        // Safe to recycle here: buildGridItems has already copied every resource id into Integer
        // objects held by the item maps.
        pics1.recycle();
        pics2.recycle();
        // One listener serves both grids, because it dispatches on the clicked item's title text,
        // not on which grid or position it came from.
        GridItemClickListener listener = new GridItemClickListener();
        this.group1Grid.setAdapter(adapter1);
        this.group1Grid.setOnItemClickListener(listener);
        // Group 1 is always hidden for flag 8662. For flag 8642 it is hidden only while no trade
        // login exists, and updateLoginState shows or hides it again later.
        if (AppConfig.getFlag() == 8662 || (AppConfig.getFlag() == 8642 && !TradeUtils.isLoggedIn())) {
            this.group1Grid.setVisibility(View.GONE);
        }
        this.group2Grid.setAdapter(adapter2);
        this.group2Grid.setOnItemClickListener(listener);
    }

    /**
     * Every view is routed to onClick, which tells them apart by view id.
     */
    private void setListeners() {
        this.newsIcon.setOnClickListener(this);
        this.notLoginLayout.setOnClickListener(this);
        this.myEyeIv2.setOnClickListener(this);
        this.myEyeLayout.setOnClickListener(this);
        this.myEyeIv1.setOnClickListener(this);
        this.detailLayout.setOnClickListener(this);
        this.transferLayout.setOnClickListener(this);
        this.linearTransferLayout.setOnClickListener(this);
        this.exitButton.setOnClickListener(this);
        this.cancelView.setOnClickListener(this);
        this.shareWeixinView.setOnClickListener(this);
        this.shareWeiboView.setOnClickListener(this);
        this.sharePengyouView.setOnClickListener(this);
        this.shareFriendView.setOnClickListener(this);
        this.amAfterTradeLoginIv.setOnClickListener(this);
        this.amBeforeTradeLoginIv.setOnClickListener(this);
        this.imgLogin.setOnClickListener(this);
    }

    /**
     * When capital is visible it shows the cached strings; a null string shows as empty text, as
     * TextView does for null. When hidden, each figure becomes one asterisk per character, so
     * "1,234.50" (8 characters) shows as "********"; a null or empty figure shows "****".
     */
    private void refreshCapital() {
        if (this.capitalVisible) {
            this.myEyeIv.setImageResource(R.drawable.myeye_open);
            this.allCapitalText.setText(this.totalCapital);
            this.stockText.setText(this.stockCapital);
            this.fundText.setText(this.fundCapital);
            this.manageMoneyText.setText(this.manageMoney);
        } else {
            this.myEyeIv.setImageResource(R.drawable.myeye_close);
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(this.totalCapital)) {
                for (int i = 0; i < this.totalCapital.length(); i++) {
                    sb.append("*");
                }
                this.allCapitalText.setText(sb.toString());
            } else {
                this.allCapitalText.setText("****");
            }
            sb = new StringBuilder();
            if (!TextUtils.isEmpty(this.stockCapital)) {
                for (int i2 = 0; i2 < this.stockCapital.length(); i2++) {
                    sb.append("*");
                }
                this.stockText.setText(sb.toString());
            } else {
                this.stockText.setText("****");
            }
            sb = new StringBuilder();
            if (!TextUtils.isEmpty(this.fundCapital)) {
                for (int i3 = 0; i3 < this.fundCapital.length(); i3++) {
                    sb.append("*");
                }
                this.fundText.setText(sb.toString());
            } else {
                this.fundText.setText("****");
            }
            sb = new StringBuilder();
            if (!TextUtils.isEmpty(this.manageMoney)) {
                for (int i4 = 0; i4 < this.manageMoney.length(); i4++) {
                    sb.append("*");
                }
                this.manageMoneyText.setText(sb.toString());
                // The early return only ends the hidden branch, after the last of the four figures
                // is set.
                return;
            }
            this.manageMoneyText.setText("****");
        }
    }

    /**
     * Draws the phone prompt for the not-logged-in layout: the bare prompt when no usable number
     * exists, else the number masked or plain according to the flag and the toggle.
     */
    private void refreshLoginInfo() {
        // The negated test is true only in the special version when neither the app user nor the
        // trade account is logged in; then the eye is hidden and only the prompt shows.
        if (!(!this.isSpecialVersion || UserManager.getInstance().isLogin() || TradeUtils.isLoggedIn())) {
            this.myEyeIv2.setVisibility(View.GONE);
            this.clickLoginText.setText("点击登录");
        } else if (UserSession.userInfo == null || UserSession.userInfo.length <= 0 || UserSession.userInfo[0].length() < 11) {
            this.myEyeIv2.setVisibility(View.GONE);
            this.clickLoginText.setText("点击登录");
        } else {
            String phoneNumberStr = UserSession.userInfo[0];
            // Only flag 8661 shows the eye and honours numberVisible; other flags always mask and
            // leave the eye's visibility as it was.
            if (AppConfig.getFlag() == 8661) {
                this.myEyeIv2.setVisibility(View.VISIBLE);
                if (this.numberVisible) {
                    this.myEyeIv2.setImageResource(R.drawable.myeye_open);
                    this.clickLoginText.setText("手机 " + phoneNumberStr + "\n点击登录");
                } else {
                    this.myEyeIv2.setImageResource(R.drawable.myeye_close);
                    // Keeps the first three and the characters at indexes 7 to 10, so
                    // "13812345678" becomes "138****5678".
                    this.clickLoginText.setText("手机 " + phoneNumberStr.substring(0, 3) + "****" + phoneNumberStr.substring(7, 11) + "\n点击登录");
                }
            } else {
                // substring(7) keeps everything from index 7 on, so an 11-character number gives
                // the same "138****5678" form, while a longer one keeps its extra trailing
                // characters.
                this.clickLoginText.setText(String.format("%s****%s\n%s", new Object[]{phoneNumberStr.substring(0, 3), phoneNumberStr.substring(7), "点击登录"}));
            }
        }
    }

    /**
     * Fills the logged-in header from the trade user name, the session phone and the current
     * account, masked unless isVisible is true, and sets the eye icon to match.
     */
    private void updateUserInfo(boolean isVisible) {
        TradeAccount position = TradeManager.getInstance().getCurrentAccount();
        String userName = TradeUtils.userName;
        StringBuffer realUserName = new StringBuffer();
        // Names shorter than 2 characters are never masked. Otherwise the first character stays
        // and each later one becomes an asterisk, so "ABC" becomes "A**".
        if (userName.length() < 2 || isVisible) {
            realUserName.append(userName);
        } else {
            realUserName.append(userName.substring(0, 1));
            for (int i = 1; i < userName.length(); i++) {
                realUserName.append("*");
            }
        }
        this.nameText.setText(realUserName.toString());
        String phone = "";
        // The phone is taken only if userInfo has at least two entries, the first has at least 11
        // characters and the second is not the empty string; otherwise it stays "" and the visible
        // branch shows the label alone.
        if (UserSession.userInfo != null && UserSession.userInfo.length >= 2 && UserSession.userInfo[0].length() >= 11 && !UserSession.userInfo[1].equals("")) {
            phone = UserSession.userInfo[0];
        }
        if (isVisible) {
            this.phoneText.setText("手机 " + phone);
            this.accountText.setText("账号 " + position.getAccount());
            this.myEyeIv1.setImageResource(R.drawable.myeye_open);
            return;
        }
        this.myEyeIv1.setImageResource(R.drawable.myeye_close);
        // When the phone is empty, the masked branch leaves phoneText as it was and changes only
        // the account line.
        if (phone.length() >= 11) {
            this.phoneText.setText("手机 " + phone.substring(0, 3) + "****" + phone.substring(7, 11));
        }
        this.accountText.setText("账号 " + DataUtils.maskExceptLast(position.getAccount()));
    }

    /**
     * Shows or hides the logged-in blocks for builds other than the special version, and fills the
     * header with the current accountVisible state.
     */
    private void updateLoginState(boolean isLogin) {
        if (isLogin) {
            this.notLoginLayout.setVisibility(View.GONE);
            this.loginLayout.setVisibility(View.VISIBLE);
            this.capitalInfoLayout.setVisibility(View.VISIBLE);
            this.divideLine1.setVisibility(View.VISIBLE);
            this.exitButton.setVisibility(View.VISIBLE);
            updateUserInfo(this.accountVisible);
            // Pairs with initData: for flag 8642, grid 1 follows the trade login state on every
            // redraw.
            if (AppConfig.getFlag() == 8642) {
                this.group1Grid.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        this.notLoginLayout.setVisibility(View.VISIBLE);
        this.loginLayout.setVisibility(View.GONE);
        this.capitalInfoLayout.setVisibility(View.GONE);
        this.divideLine1.setVisibility(View.GONE);
        this.exitButton.setVisibility(View.GONE);
        if (AppConfig.getFlag() == 8642) {
            this.group1Grid.setVisibility(View.GONE);
        }
    }

    /**
     * onClick opens this only while a trade login exists; cancelling passes a null listener, so
     * nothing changes then.
     */
    public void showLogoutDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("提示");
        // Flag 8686 gets its own confirmation wording; every other flag shares one text.
        if (AppConfig.getFlag() == 8686) {
            dialog.setContentText("您确定要退出账户吗？");
        } else {
            dialog.setContentText("你确定退出？");
        }
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // Logs out, clears stored accounts and runs hasLoginOut first, then redraws the
                // page; the special version redraws with its app login state and trade login set
                // to false.
                TradeUtils.logout();
                TradeManager.getInstance().clearAccounts();
                MyAccountFragment.this.hasLoginOut();
                if (MyAccountFragment.this.isSpecialVersion) {
                    MyAccountFragment.this.updateViewByLogin(UserManager.getInstance().isLogin(), false);
                } else {
                    MyAccountFragment.this.updateLoginState(false);
                }
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    /**
     * A single dispatcher for every view registered in setListeners, chosen by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mynews_iv) {
            // The news icon has a listener but does nothing when clicked.
            return;
        } else if (id == R.id.not_login_ll) {
            if (this.isSpecialVersion) {
                // The special version takes its login through redirect code 5005 instead of
                // starting the trade login directly.
                RedirectUtil.resolveIntent(new RedirectServiceData(getActivity(), 5005));
            } else {
                TradeUtils.startLogin(getActivity(), 0);
            }
        } else if (id == R.id.my_eye_iv2) {
            // Each eye toggle flips its flag and then redraws only its own area, so the other
            // masks keep their state.
            this.numberVisible = !this.numberVisible;
            refreshLoginInfo();
        } else if (id == R.id.myeye_ll) {
            this.capitalVisible = !this.capitalVisible;
            refreshCapital();
        } else if (id == R.id.my_eye_iv1) {
            this.accountVisible = !this.accountVisible;
            updateUserInfo(this.accountVisible);
        } else if (id == R.id.detail_ll) {
            // isAdded ensures getActivity is not null. Without a trade login the detail row does
            // nothing.
            if (isAdded() && TradeUtils.isLoggedIn()) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The bundle asks the redirect target to open the trade tab; the resolved intent
                // is then started through the hosting BaseActivity.
                bundle.putInt("TAB_ID", MainTabs.TAB_TRADE);
                intent.putExtras(bundle);
                Intent intent2 = RedirectUtil.resolveIntent(new RedirectServiceData(getActivity(), intent, 2));
                ((BaseActivity) getActivity()).startActivity(intent2);
            }
        } else if (id == R.id.transfer_ll || id == R.id.linear_transfer_ll) {
            ((BaseActivity) getActivity()).startScreen(TransferMenuNew.class);
        } else if (id == R.id.exitBtn) {
            // The dialog is offered only while a trade login exists, which matches the exit button
            // being shown only in logged-in layouts.
            if (TradeUtils.isLoggedIn()) {
                showLogoutDialog();
            }
        } else if (id == R.id.cancelView) {
            this.popupMenu.dismiss();
        } else if (id == R.id.shareWeixing) {
            // Both share branches send the same title, url and current=false; they differ only in
            // "friend", false here and true for sharePengyou. Both close the menu after the
            // redirect.
            Intent i = new Intent();
            Bundle b = new Bundle();
            b.putString("title", this.shareText);
            b.putString("url", shareUrl);
            b.putBoolean("friend", false);
            b.putBoolean("current", false);
            i.putExtras(b);
            RedirectUtil.resolveIntent(new RedirectServiceData(getActivity(), i, 5037));
            this.popupMenu.dismiss();
        } else if (id == R.id.sharePengyou) {
            Intent i1 = new Intent();
            Bundle b1 = new Bundle();
            b1.putString("title", this.shareText);
            b1.putString("url", shareUrl);
            b1.putBoolean("friend", true);
            b1.putBoolean("current", false);
            i1.putExtras(b1);
            RedirectUtil.resolveIntent(new RedirectServiceData(getActivity(), i1, 5037));
            this.popupMenu.dismiss();
        } else if (id == R.id.am_after_trade_login || id == R.id.am_before_trade_login) {
            RedirectUtil.resolveIntent(new RedirectServiceData(getActivity(), 5005));
        } else if (id == R.id.img_login) {
            TradeUtils.startLogin(getActivity(), 0);
        }
    }

    /**
     * Inflates without attaching to the container, as the fragment API expects, then binds, wires
     * and fills the views in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.my_view_fragment, container, false);
        initViews();
        setListeners();
        initData();
        return this.rootView;
    }

    /**
     * Redraws the login-dependent parts each time the fragment resumes, because login may change
     * on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        String str = "当前登录状态：" + TradeUtils.isLoggedIn();
        if (this.isSpecialVersion) {
            updateViewByLogin(UserManager.getInstance().isLogin(), TradeUtils.isLoggedIn());
        } else {
            updateLoginState(TradeUtils.isLoggedIn());
        }
        refreshLoginInfo();
        // The presenter is told setLoading(false) only once a view exists and a trade login is
        // present.
        if (this.rootView != null && TradeUtils.isLoggedIn()) {
            this.presenter.setLoading(false);
        }
    }

    /**
     * Repeats the onResume refresh, so the page is redrawn whether it is resumed or shown again.
     */
    @Override
    public void show() {
        super.show();
        if (this.isSpecialVersion) {
            updateViewByLogin(UserManager.getInstance().isLogin(), TradeUtils.isLoggedIn());
        } else {
            updateLoginState(TradeUtils.isLoggedIn());
        }
        refreshLoginInfo();
        if (this.rootView != null && TradeUtils.isLoggedIn()) {
            this.presenter.setLoading(false);
        }
    }

    /**
     * Special-version layout. App login alone shows the second not-logged-in block with the stored
     * phone masked. Any trade login shows the full header and capital. Neither shows the plain
     * not-logged-in block. The Level-2 line follows the app login state.
     */
    private void updateViewByLogin(boolean isDzhLogin, boolean isTradeLogin) {
        String phoneNum = "";
        if (isDzhLogin || isTradeLogin) {
            if (isDzhLogin && !isTradeLogin) {
                this.notLoginLayout2.setVisibility(View.VISIBLE);
                this.notLoginLayout.setVisibility(View.GONE);
                this.loginLayout.setVisibility(View.GONE);
                this.capitalInfoLayout.setVisibility(View.GONE);
                this.divideLine1.setVisibility(View.VISIBLE);
                this.exitButton.setVisibility(View.GONE);
                // A null or empty stored value becomes "", so the length check below cannot fail;
                // numbers shorter than 11 leave phoneNumText unchanged.
                phoneNum = DzhDatabase.getInstance().getStringValue("PHONE_NUMBER");
                if (TextUtils.isEmpty(phoneNum)) {
                    phoneNum = "";
                }
                if (phoneNum.length() >= 11) {
                    // For a stored "13812345678" this shows "138****5678".
                    this.phoneNumText.setText(phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11));
                }
            } else {
                this.notLoginLayout.setVisibility(View.GONE);
                this.notLoginLayout2.setVisibility(View.GONE);
                this.loginLayout.setVisibility(View.VISIBLE);
                this.amAfterTradeLoginIv.setVisibility(View.VISIBLE);
                this.capitalInfoLayout.setVisibility(View.VISIBLE);
                this.divideLine1.setVisibility(View.VISIBLE);
                this.exitButton.setVisibility(View.VISIBLE);
                updateUserInfo(this.accountVisible);
            }
        } else {
            this.notLoginLayout.setVisibility(View.VISIBLE);
            this.notLoginLayout2.setVisibility(View.GONE);
            this.loginLayout.setVisibility(View.GONE);
            this.capitalInfoLayout.setVisibility(View.GONE);
            this.divideLine1.setVisibility(View.GONE);
            this.exitButton.setVisibility(View.GONE);
            // Clears the stored phone so it does not linger after a logout.
            this.phoneNumText.setText("");
        }
        // The Level-2 line is evaluated only for an app login; otherwise it is hidden at the end
        // of the method.
        if (isDzhLogin) {
            // Spreads the packed limit times over the 26 low bits of getLimitRight: each set bit
            // takes the next time entry in order and each clear bit gets 0. With bits 0 and 7 set,
            // entry 0 gets time[0] and entry 7 gets time[1].
            int[] dateTimeArray = new int[26];
            int pos = 0;
            for (int i = 0; i < 26; i++) {
                if (((int) ((UserManager.getInstance().getLimitRight() >>> i) & 1)) == 1) {
                    // If there are fewer time entries than set bits, or none at all, the whole
                    // method returns here and leaves level2EndText as it was.
                    if (UserManager.getInstance().getmLimitTime() == null || UserManager.getInstance().getmLimitTime().length <= pos) {
                        return;
                    }
                    dateTimeArray[i] = UserManager.getInstance().getmLimitTime()[pos];
                    pos++;
                } else {
                    dateTimeArray[i] = 0;
                }
            }
            // bits 7 and 8 of the limit right mark Level-2 access
            if (((int) ((UserManager.getInstance().getLimitRight() >>> 7) & 1)) == 1 || ((int) ((UserManager.getInstance().getLimitRight() >>> 8) & 1)) == 1) {
                // Only entry 7 is read. When only bit 8 is set, entry 7 is 0 and the text depends
                // on what IntToDateTimeStr returns for 0.
                String timeStr = UserManager.getInstance().IntToDateTimeStr(dateTimeArray[7]);
                // An 8-character result is split 4/2/2 and given an end-of-day time, so "12345678"
                // becomes "1234-56-78 23:59:59"; any other length leaves the line unchanged.
                if (timeStr.length() == 8) {
                    timeStr = timeStr.substring(0, 4) + "-" + timeStr.substring(4, 6) + "-" + timeStr.substring(6, 8) + " 23:59:59";
                    this.level2EndText.setText("有效期至  " + timeStr);
                    this.level2EndText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_level2), null, null, null);
                    this.level2EndText.setCompoundDrawablePadding(5);
                    this.level2EndText.setVisibility(View.VISIBLE);
                }
            } else {
                // Without either Level-2 bit, the line becomes a purchase prompt with no icon, and
                // a click opens a web page.
                this.level2EndText.setText("您的手机号没有L2权限，快去购买吧！>");
                this.level2EndText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                this.level2EndText.setVisibility(View.VISIBLE);
                this.level2EndText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StockNavigator.openUrl(MyAccountFragment.this.getActivity(), "https://mstock.broker-one.example:18412/mpay-trader/jsp/pay/product/index.jsp", "", 1);
                    }
                });
                return;
            }
            return;
        }
        this.level2EndText.setVisibility(View.GONE);
    }

    /**
     * Null beans or empty capital lists leave the cached figures and the display as they were.
     */
    @Override
    public void showBean11104(Bean11104_12132 bean, boolean isRefresh) {
        if (bean != null) {
            int size = bean.getCapitalList().size();
            if (size > 0) {
                int p = 0;
                // Picks the first row whose getStr1415 is "1", and falls back to row 0 when none
                // matches.
                for (int i = 0; i < size; i++) {
                    String strStr = ((Bean11104_12132.Capital) bean.getCapitalList().get(i)).getStr1415();
                    if (strStr != null && strStr.equals("1")) {
                        p = i;
                        break;
                    }
                }
                this.capitalDataHolder = bean.getDataHolder();
                // Each of the four figures is read under its key from row p, converted by
                // toDecimalString and then formatAmount, before refreshCapital applies the current
                // mask.
                this.totalCapital = this.capitalDataHolder.getString(p, "1087");
                this.totalCapital = Functions.toDecimalString(this.totalCapital);
                this.totalCapital = Functions.formatAmount(this.totalCapital);
                this.stockCapital = this.capitalDataHolder.getString(p, "1065");
                this.stockCapital = Functions.toDecimalString(this.stockCapital);
                this.stockCapital = Functions.formatAmount(this.stockCapital);
                this.fundCapital = this.capitalDataHolder.getString(p, "1266");
                this.fundCapital = Functions.toDecimalString(this.fundCapital);
                this.fundCapital = Functions.formatAmount(this.fundCapital);
                this.manageMoney = this.capitalDataHolder.getString(p, "3199");
                this.manageMoney = Functions.toDecimalString(this.manageMoney);
                this.manageMoney = Functions.formatAmount(this.manageMoney);
                refreshCapital();
            }
        }
    }

    @Override
    public void showBean12764(Bean12764 bean12764) {
    }

    /**
     * The length of the text array decides the item count. An image index with no resource falls
     * back to the gupiaokaihu drawable, so a shorter image array does not drop items.
     */
    private List<Map<String, Object>> buildGridItems(TypedArray typedArray, String[] texts) {
        List<Map<String, Object>> items = new ArrayList();
        List<Integer> resourseId = new ArrayList();
        int i = 0;
        while (i < texts.length) {
            resourseId.add(Integer.valueOf(typedArray.getResourceId(i, R.drawable.gupiaokaihu)));
            i++;
        }
        i = 0;
        while (i < texts.length) {
            Map<String, Object> item = new HashMap();
            // Each map pairs the image id and the title at the same index, under the keys the
            // adapters bind in initData.
            item.put("image", resourseId.toArray()[i]);
            item.put("text", texts[i]);
            items.add(item);
            i++;
        }
        return items;
    }

    /**
     * Dispatches on the clicked cell's title text compared with the item_* string resources. Grid
     * order can therefore change freely, but the titles must match those strings exactly.
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {
        GridItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent;
            // Assumes the cell root from gridview_item_layout is a LinearLayout holding the
            // R.id.text view.
            String title = ((TextView) ((LinearLayout) view).findViewById(R.id.text)).getText().toString();
            if (title.equals(MyAccountFragment.this.getString(R.string.item_gupiaokaihu))) {
                RedirectUtil.resolveIntent(new RedirectServiceData(MyAccountFragment.this.getActivity(), 5000));
            } else if (title.equals(MyAccountFragment.this.getString(R.string.item_zhangting))) {
                Bundle bundle;
                // Flags 8610 and 8660 open the trade screen with the same arguments, 8661 and 8642
                // go through redirects, and every other flag uses redirect 5003 without a bundle.
                if (AppConfig.getFlag() == 8610) {
                    TradeUtils.openTrade(MyAccountFragment.this.getActivity(), 1, null, null, 33);
                } else if (AppConfig.getFlag() == 8661) {
                    RedirectUtil.resolveIntent(new RedirectServiceData(MyAccountFragment.this.getActivity(), null, new Bundle(), 0, 5025));
                } else {
                    if (AppConfig.getFlag() == 8660) {
                        TradeUtils.openTrade(MyAccountFragment.this.getActivity(), 1, null, null, 33);
                    } else {
                        if (AppConfig.getFlag() == 8642) {
                            bundle = new Bundle();
                            bundle.putString("url", "https://mzt.broker-two.example/m/ygt/index.html");
                            RedirectUtil.resolveIntent(new RedirectServiceData(MyAccountFragment.this.getActivity(), null, bundle, 0, 5003));
                        } else {
                            RedirectUtil.resolveIntent(new RedirectServiceData(MyAccountFragment.this.getActivity(), 5003));
                            return;
                        }
                    }
                }
            } else if (title.equals(MyAccountFragment.this.getString(R.string.item_recommend))) {
                // Opens the popup that holds the share views handled in onClick.
                MyAccountFragment.this.popupMenu.show();
            } else if (title.equals(MyAccountFragment.this.getString(R.string.item_saoyisao))) {
                // The scan item opens the same shareUrl used by the share bundles.
                StockNavigator.openUrl(MyAccountFragment.this.getActivity(), MyAccountFragment.shareUrl, "", 1);
            } else if (title.equals(MyAccountFragment.this.getString(R.string.item_sales))) {
                // Flags 8661 and 8635 open a configured web page directly. Other flags first
                // request both location permissions; redirect 5002 runs only after they are
                // granted, and a denial shows the rationale dialog.
                if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8635) {
                    StockNavigator.openWebPage(MyAccountFragment.this.getActivity(), MyAccountFragment.this.getResources().getString(R.string.BusinessOutletsUrl), title);
                } else {
                    MyAccountFragment.this.permissionUtil = new PermissionRequester(MyAccountFragment.this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            MyAccountFragment.this.permissionUtil.createRationaleDialog(deniedPermissions, true);
                        }

                        @Override
                        public void onGranted(boolean isNeedRequest, int requestCode) {
                            RedirectUtil.resolveIntent(new RedirectServiceData(MyAccountFragment.this.getActivity(), 5002));
                        }
                    });
                    MyAccountFragment.this.permissionUtil.requestPermissions();
                }
            } else if (title.equals(MyAccountFragment.this.getString(R.string.item_myfeedback))) {
                // Starts from the dispatched feedback URL. The special version replaces it with a
                // path on the broker web server and, when the app user is not logged in, hands
                // that path to redirect 5009 and stops.
                String myFeedbackUrl = DispatchManager.getInstance().getFeedbackUrl();
                if (MyAccountFragment.this.isSpecialVersion) {
                    myFeedbackUrl = AppConfig.getBrokerWebServer() + "/wechat/wap/brokerone/MSGCenter/UserAddResInfoPage?SPECIAL=272&NEWWEBWINDOW=1";
                    if (!UserManager.getInstance().isLogin()) {
                        RedirectUtil.resolveIntent(new RedirectServiceData(5009, null, (Activity) MyAccountFragment.this.getContext(), AppConfig.getBrokerWebServer() + "/wechat/wap/brokerone/MSGCenter/UserAddResInfoPage?SPECIAL=272&NEWWEBWINDOW=1"));
                        return;
                    }
                }
                // An empty URL, such as an unconfigured dispatch value, shows a toast instead of
                // opening a page.
                if (TextUtils.isEmpty(myFeedbackUrl)) {
                    MyAccountFragment.this.showToast("功能暂未配置");
                } else {
                    StockNavigator.openUrl(MyAccountFragment.this.getActivity(), myFeedbackUrl, "", 1);
                }
            } else if (title.equals(MyAccountFragment.this.getString(R.string.item_systemset))) {
                // Records the event before the settings screen starts.
                Functions.countEvent("", 1172);
                intent = new Intent(MyAccountFragment.this.getActivity(), SystemSetingScreen.class);
                MyAccountFragment.this.startActivity(intent);
            } else if (title.equals(MyAccountFragment.this.getString(R.string.item_customerservice))) {
                StockNavigator.openWebPage(MyAccountFragment.this.getActivity(), MyAccountFragment.this.getString(R.string.OnlineServiceUrl), title);
            } else if (title.equals(MyAccountFragment.this.getString(R.string.item_calculator))) {
                StockNavigator.openWebPage(MyAccountFragment.this.getActivity(), MyAccountFragment.this.getString(R.string.OnlineCalculatorUrl), title);
            } else if (title.equals(MyAccountFragment.this.getString(R.string.item_commonproblem))) {
                StockNavigator.openWebPage(MyAccountFragment.this.getActivity(), MyAccountFragment.this.getString(R.string.CommonProblemUrl), title);
            } else if (title.equals(MyAccountFragment.this.getString(R.string.item_financial_mall))) {
                Bundle bundle;
                // Only flags 8661, 8642 and 8646 react. Flag 8661 without a trade login stores the
                // mall URL in TradeUtils.pendingUrl and a gotoFlag in the TradeManager arguments,
                // then starts login.
                if (AppConfig.getFlag() == 8661) {
                    if (TradeUtils.isLoggedIn()) {
                        bundle = new Bundle();
                        bundle.putString("url", AppConfig.getWebUrlByType(1));
                        intent = RedirectUtil.resolveIntent(new RedirectServiceData(MyAccountFragment.this.getActivity(), null, bundle, 0, 5001));
                        MyAccountFragment.this.getActivity().startActivity(intent);
                        return;
                    }
                    TradeUtils.pendingUrl = AppConfig.getWebUrlByType(1);
                    bundle = new Bundle();
                    bundle.putString("gotoFlag", "bussiness_mall_for_guoyuan");
                    TradeManager.getInstance().setArguments(bundle);
                    TradeUtils.startLogin(MyAccountFragment.this.getActivity());
                } else if (AppConfig.getFlag() == 8642) {
                    bundle = new Bundle();
                    bundle.putString("url", "https://msc.broker-two.example/mall/m/index.html?channel=app&value=" + TradeConstants.khhCode);
                    RedirectUtil.resolveIntent(new RedirectServiceData(MyAccountFragment.this.getActivity(), null, bundle, 0, 5001));
                } else if (AppConfig.getFlag() == 8646) {
                    StockNavigator.openWebPage(MyAccountFragment.this.getActivity(), "https://sjsc.broker-one.example/#/?tradeAllow=true", "金融商城");
                }
            } else if (title.equals(MyAccountFragment.this.getString(R.string.item_customer_bill))) {
                // With a trade login the bill page opens through redirect 5016. Without one, the
                // same URL and a gotoFlag are stored before login starts, as in the flag 8661 mall
                // branch.
                Bundle bundle = new Bundle();
                if (TradeUtils.isLoggedIn()) {
                    bundle.putString("url", "https://msc.broker-two.example/lcsm/bill/index");
                    RedirectUtil.resolveIntent(new RedirectServiceData(MyAccountFragment.this.getActivity(), null, bundle, 0, 5016));
                    return;
                }
                bundle.putString("gotoFlag", "customer_check");
                TradeUtils.pendingUrl = "https://msc.broker-two.example/lcsm/bill/index";
                TradeManager.getInstance().setArguments(bundle);
                TradeUtils.startLogin(MyAccountFragment.this.getActivity());
            }
        }
    }
}
