/*
 * Entry screen for the off-exchange asset flow. It shows a service-agreement checkbox and one sync
 * button, and picks the button label from the stored entrusts merged with the configured trade
 * accounts. init builds the views and sets the label through updateSyncButton. onClick checks
 * agreement and the user login; if the user must first go to MobileLogin, loginPending lets
 * onResume replay the sync. onSyncClick routes on the label to the trade login, main screen,
 * entrust list or entrust detail, setting flags on the CapitalSession singleton along the way.
 * Both back paths clear that session's outsideLogin flag.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapitalEntrust;
import com.android.dazhihui.ui.widget.WriteableImageView;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * 场外入口
 */
public class CapitalInitActivity extends BaseActivity implements View.OnClickListener {

    //控件定义部分
    private RelativeLayout mLayout_root_view;
    private RelativeLayout mLayout_title;
    private WriteableImageView headMenuLeft;
    private TextView mTextView_activity_title;
    private Button syncButton;
    private ImageView mImageView_icon;
    private TextView mTextView_tip1;
    private TextView mTextView_tip2;
    private TextView mTextView_agree;
    private TextView agreementText;
    private Button manualButton;
    private TextView mTextView_tip_shougong;
    private ImageView agreeIcon;

    /**
     * Whether the agreement checkbox is ticked. init sets it to true before the views read it, and
     * the sync button does nothing but show a toast while it is false.
     */
    private boolean agreed = false;
    /**
     * Set when a sync tap had to open MobileLogin first, so onResume can finish the sync once the
     * user is logged in.
     */
    private boolean loginPending = false;
    /**
     * Result of the last updateSyncButton call. Its size decides between list and detail routing
     * when the button reads the plain view label.
     */
    private ArrayList<OfflineCapitalEntrust> entrustList;
    /**
     * Only assigned when exactly one entrust exists. openEntrustDetail and openMainScreen read it,
     * and the labels route to them only in that case.
     */
    private OfflineCapitalEntrust selectedEntrust;
    /**
     * Lets onResume tell a return from another screen apart from the first resume after init.
     */
    private boolean wasStopped;

    @Override
    public void onBackPressed() {
        //返回设置
        CapitalSession.getInstance().setOutsideLogin(false);
        // Resets outsideLogin on the system back key, the same way the header back button does, so
        // the shared session no longer marks an outside login.
        super.onBackPressed();
    }

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.activity_capital_init);
        wasStopped = false;
        // The checkbox starts ticked. This must be set before initViews, because initViews picks
        // the checkbox drawable from it.
        agreed = true;
        initViews();
        // Runs after initViews because it writes to syncButton.
        updateSyncButton();
    }

    private void initViews() {
        //界面控件
        mLayout_root_view = (RelativeLayout) findViewById(R.id.faterview);
        mLayout_title = (RelativeLayout) findViewById(R.id.header);
        headMenuLeft = (WriteableImageView) findViewById(R.id.head_menu_left);
        mTextView_activity_title = (TextView) findViewById(R.id.activity_title);
        mImageView_icon = (ImageView) findViewById(R.id.imageView1);
        mTextView_tip1 = (TextView) findViewById(R.id.textView1);
        mTextView_tip2 = (TextView) findViewById(R.id.textView2);
        mTextView_agree = (TextView) findViewById(R.id.tv_tongyi);
        agreementText = (TextView) findViewById(R.id.xieyi_tv);
        syncButton = (Button) findViewById(R.id.tongbu);
        mTextView_tip_shougong = (TextView) findViewById(R.id.shougongjizhang_tv);
        manualButton = (Button) findViewById(R.id.shougongjizhang_bt);
        agreeIcon = (ImageView) findViewById(R.id.iv_tongyi);
        syncButton.setVisibility(View.VISIBLE);
        manualButton.setVisibility(View.GONE);

        //手工记账按钮隐去

        manualButton.setVisibility(View.GONE);

        //协议勾选按钮
        agreeIcon.setBackgroundResource(agreed ? R.drawable.news_comment_cbox_checked : R.drawable.news_comment_cbox_normal);


        //添加控件监听
        syncButton.setOnClickListener(this);
        headMenuLeft.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        agreeIcon.setOnClickListener(this);
    }

    private void updateSyncButton() {
        // Passing false merges the configured accounts into the list in memory only, without
        // saving them.
        entrustList = EntrustUtils.mergeConfiguredEntrusts(false);
        // The label depends on the count. Two or more entrusts give the plain view label, none
        // gives the add-account label, and exactly one is compared against the current trade
        // login.
        if (entrustList.size() > 1) {
            syncButton.setText("查看我的资产");
        } else if (entrustList.size() == 1) {
            TradeAccount sq = TradeManager.getInstance().getCurrentAccount();
            selectedEntrust = entrustList.get(0);
            String entrustName = selectedEntrust.getName();
            String name = "";
            String price = "";
            // Names made by mergeConfiguredEntrusts join two account fields with "_". For example,
            // "1_12345" gives name "1" and price "12345". A name without "_" leaves both empty, so
            // the match below fails and the login label is shown.
            if (entrustName != null && entrustName.contains("_")) {
                String[] nameAndPhone = entrustName.split("_");
                name = nameAndPhone[0];
                price = nameAndPhone[1];
            }

            boolean logon = TradeUtils.isLoggedIn(); //是否已经登录交易

            //只有在交易登录状态且账号相同时，才直接跳转为“查看我的资产”
            if (logon && sq != null && name.equals(String.valueOf(sq.getAccountType())) && price.equals(sq.getAccount())) {
                syncButton.setText("查看我的资产");
            } else {
                syncButton.setText("登录并查看我的资产");
            }
        } else {
            syncButton.setText("添加A股账户");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.xieyi_tv) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("nexturl",
                    "https://mnews.example/wap/style/other/qa/service.html");
            bundle.putString("names", "服务协议");
            intent.putExtras(bundle);
            intent.setClass(CapitalInitActivity.this, BrowserActivity.class);
            startActivity(intent);
        }
        //顶部返回键
        else if (id == R.id.head_menu_left) {
            //返回设置
            CapitalSession.getInstance().setOutsideLogin(false);
            finish();
        } else if (id == R.id.tongbu) {//点击同步按钮
            // Without agreement the tap stops here, before any login check.
            if (!agreed) {
                Toast.makeText(this, "请阅读<<服务协议>>,并勾选同意", Toast.LENGTH_SHORT).show();
                return;
            }
            // A logged-in user syncs at once. Otherwise MobileLogin opens, and loginPending makes
            // onResume complete the sync on return.
            if (UserManager.getInstance().isLogin()) {
                onSyncClick();
                loginPending = false;
            } else {
                Intent intent = new Intent(this, MobileLogin.class);
                startActivity(intent);
                loginPending = true;
            }

        } else if (id == R.id.iv_tongyi) {
            // Toggles agreement and redraws the icon with the matching checked or unchecked
            // drawable.
            agreed = !agreed;
            agreeIcon.setBackgroundResource(agreed ? R.drawable.news_comment_cbox_checked : R.drawable.news_comment_cbox_normal);

        }
    }

    private void onSyncClick() {
        // Routing keys off the text that updateSyncButton wrote, so these case strings must match
        // those labels exactly. Any other text falls back to the trade login.
        String syncText = syncButton.getText().toString().trim();
        Functions.log("CapitalInitActivity", syncText);
        switch (syncText) {
            case "添加A股账户":
                openTradeLogin();
                break;
            case "登录并查看我的资产":
                openMainScreen();
                break;
            case "查看我的资产":
                // Re-checks the count, because this label covers both several entrusts and a
                // single entrust that matches the logged-in trade account.
                if (entrustList.size() > 1) {
                    openEntrustList();
                } else {
                    openEntrustDetail();
                }
                break;
            default:
                openTradeLogin();
        }
    }

    private void openEntrustDetail() {
        Intent intent = new Intent();
        intent.putExtra("entrustName", selectedEntrust.getName());
        intent.setClass(this, EntrustDetailActivity.class);
        startActivity(intent);
    }

    private void openEntrustList() {
        // Passing true stores any configured account that has no saved entrust before the list
        // screen opens.
        EntrustUtils.mergeConfiguredEntrusts(true);

        Intent intent = new Intent(this, EntrustListActivity.class);
        startActivity(intent);
    }

    private void openTradeLogin() {

        //合并并保存配置中的委托记录
        EntrustUtils.mergeConfiguredEntrusts(true);
        Bundle bundle = new Bundle();
        Intent intent;

        intent = new Intent();

        bundle.putInt("loginfragmentfalg", 1);
        bundle.putBoolean("haveNoLoginSorHaveOne", true);
        // Marks the session as an outside login in list mode, not list-only, before TradeLogin
        // starts.
        CapitalSession.getInstance().setOutsideLogin(true).setListMode(true).setListOnly(false);
        intent.putExtras(bundle);
        intent.setClass(CapitalInitActivity.this, TradeLogin.class);
        startActivity(intent);
    }

    private void openMainScreen() {
        final String name = selectedEntrust.getName();
        // The part after the first "_" is used as the login account; a name without "_" is used
        // whole.
        String[] nameParts = name.split("_");
        String phone = nameParts.length > 1 ? nameParts[1] : nameParts[0];

        // Flags an outside login outside list mode. TradeUtils receives the account part of the
        // name as the login account, and applyLogin runs before MainScreen opens.
        CapitalSession.getInstance().setOutsideLogin(true).withAccount(name).setListMode(false);
        TradeUtils.outsideLogin = true;
        TradeUtils.loginAccount = phone;
        TradeUtils.applyLogin();

        //开始登录
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("TAB_ID", 805306368);
        bundle.putInt("fragment_index", 0);
        intent.setClass(getApplicationContext(), MainScreen.class);
        intent.putExtras(bundle);
        // If MainScreen is already in the task, the activities above it are finished rather than a
        // new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Completes a sync deferred by onClick once the user is logged in. The flag is cleared so
        // a later resume does not repeat it.
        if (loginPending && UserManager.getInstance().isLogin()) {
            onSyncClick();
            loginPending = false;
        } else if (EntrustUtils.loadEntrusts().size() > 0 && wasStopped) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the screen left the foreground; onResume reads this flag.
        wasStopped = true;
    }
}
