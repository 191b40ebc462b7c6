/*
 * Shows a two- or three-row menu for the user's mobile account and carries out the chosen action.
 * init picks the row labels from the AppConfig flag and binds AccountAdapter, whose row clicks are
 * routed by label text to confirm dialogs. The modify path leads to MobileModifyScreen. The local
 * logoff paths call clearAccountData directly, while the server path sends logoffRequest and
 * clears data only when handleResponse sees status code "0". clearAccountData is the shared
 * teardown of the trade session, user session, trade accounts and self-selected stocks.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseParser;
import com.android.dazhihui.network.protocol.SynUserStockRequest;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.core.TradeSession;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

public class MobileAccountManagerScreen extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    DzhHeader header;
    private AccountAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Row labels; the click handler in getView compares against these exact strings, so any label
     * change must be mirrored there.
     */
    private String[] items = {"修改手机账户", "注销手机账户"};
    /**
     * Kept so handleResponse can recognise its own reply by reference; replaced on each server
     * logoff attempt.
     */
    private SynUserStockRequest logoffRequest;

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.mobile_account_manager_layout);
        // Builds with flag 8627 offer the mobile-number menu entries instead
        if (AppConfig.getFlag() == 8627) {
            this.items = new String[]{"修改手机号", "注销手机号", "退出手机号"};
        }
        initInflater();
        DzhHeader dzhHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header = dzhHeader;
        dzhHeader.setup(this, this);
        // Created only after items has its final value for this build, so getCount reports two or
        // three rows accordingly.
        this.adapter = new AccountAdapter();
        ((ListView) findViewById(R.id.listview)).setAdapter(this.adapter);
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    private void initInflater() {
        this.inflater = LayoutInflater.from(this);
    }

    private class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MobileAccountManagerScreen.this.items.length;
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        @Override
        public Object getItem(int i) {
            return MobileAccountManagerScreen.this.items[i];
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Standard view recycling: a row is inflated only when the list offers no view to
            // reuse; otherwise the holder stored in the tag saves repeated findViewById calls.
            if (view == null) {
                view = MobileAccountManagerScreen.this.inflater.inflate(R.layout.mobile_account_manager_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) view.findViewById(R.id.tv);
                viewHolder.mobileView = (TextView) view.findViewById(R.id.tv_mobile);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final String str = MobileAccountManagerScreen.this.items[i];
            viewHolder.nameView.setText(str);
            // The number is shown only when userInfo has at least two entries, the first is
            // exactly 11 characters and the second is non-empty; for example, a 10-character first
            // entry leaves the mobile text as it was.
            if (!(UserSession.userInfo == null || UserSession.userInfo.length < 2 || UserSession.userInfo[0].length() != 11 || UserSession.userInfo[1].length() <= 0)) {
                viewHolder.mobileView.setText(UserSession.userInfo[0]);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routing by label: in the default build the second row goes to the
                    // confirm-then-clear path. Under flag 8627 the second row (注销手机号) asks the
                    // server through showLogoffDialog, and the third row (退出手机号) clears local data
                    // and closes with no dialog.
                    if (str.equals("修改手机账户") || str.equals("修改手机号")) {
                        MobileAccountManagerScreen.this.showModifyConfirmDialog();
                    } else if (str.equals("注销手机账户") || str.equals("退出手机号")) {
                        if (AppConfig.getFlag() == 8627) {
                            MobileAccountManagerScreen.this.clearAccountData();
                            MobileAccountManagerScreen.this.finish();
                            return;
                        }
                        MobileAccountManagerScreen.this.showLogoffConfirmDialog();
                    } else if (str.equals("注销手机号")) {
                        MobileAccountManagerScreen.this.showLogoffDialog();
                    }
                }
            });
            return view;
        }
    }

    class ViewHolder {
        TextView nameView;
        TextView mobileView;
    }

    /**
     * Local teardown shared by every logoff path. It ends an active trade session first, then
     * wipes the user session and resets loginType to 0 before saving it with 48. Next it clears
     * and persists the trade accounts, and finally empties self-selected stock data and refreshes
     * the groups built on it.
     */
    private void clearAccountData() {
        if (TradeSession.isLoggedIn()) {
            TradeSession.logout();
        }
        UserSession session = UserSession.getInstance();
        session.clear();
        UserSession.loginType = 0;
        session.save(48);
        TradeManager.getInstance().clearAccounts();
        TradeManager.getInstance().save();
        clearSelfStocks();
        SelfGroupManager.getInstance().refreshGroups();
        SelfSelectedStockManager.getInstance().clearCapitalSelfStockVector();
    }

    /**
     * Builds the X300021 request; mobile carries userInfo[0] only when TradeSession reports a
     * bound mobile, otherwise an empty string. With this screen as listener, the outcome arrives
     * in handleResponse, netException or handleTimeout.
     */
    private void requestLogoff() {
        this.logoffRequest = new SynUserStockRequest("X300021");
        this.logoffRequest.putParam("stock_list", "0");
        this.logoffRequest.putParam("busi_flag", "0");
        this.logoffRequest.putParam("version", "1.0");
        this.logoffRequest.putParam("mobile", TradeSession.isMobileBound() ? UserSession.userInfo[0] : "");
        this.logoffRequest.toJsonString(this.logoffRequest.buildSignedUrl());
        this.logoffRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(this.logoffRequest);
    }

    /**
     * Server-side logoff entry: nothing is cleared here. The confirm button only sends the
     * request, and the cancel button has no listener.
     */
    private void showLogoffDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("提示");
        confirmDialog.setContentText(getResources().getString(R.string.set_mobile_logoff_content));
        confirmDialog.setCancelable(false);
        confirmDialog.setConfirmButton(getResources().getString(R.string.set_mobile_logoff_confirm_btn), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                MobileAccountManagerScreen.this.requestLogoff();
            }
        });
        confirmDialog.setCancelButton(getResources().getString(R.string.cancel), null);
        confirmDialog.showIn(this);
    }

    /**
     * Shown after a successful server logoff; its single button finishes the screen.
     */
    private void showLogoffTipDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("提示");
        confirmDialog.setContentText(getResources().getString(R.string.set_mobile_logoff_confirm_tip));
        confirmDialog.setCancelable(false);
        confirmDialog.setConfirmButton(getResources().getString(R.string.lottery_add_bank_confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                MobileAccountManagerScreen.this.finish();
            }
        });
        confirmDialog.showIn(this);
    }

    /**
     * Local logoff for the default build. The warning also mentions leaving trading when a trade
     * session is active. Confirming clears data at once and then shows the success dialog, with no
     * server call.
     */
    private void showLogoffConfirmDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        if (TradeSession.isLoggedIn()) {
            confirmDialog.setContentText("手机账户注销会退出委托，清掉与之绑定的委托账号且会导致原有的自选股数据丢失，确认还要注销？");
        } else {
            confirmDialog.setContentText("手机账户注销会清掉与之绑定的委托账号且会导致原有的自选股数据丢失，确认还要注销？");
        }
        confirmDialog.setCancelable(false);
        confirmDialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                MobileAccountManagerScreen.this.clearAccountData();
                MobileAccountManagerScreen.this.showLogoffSuccessDialog();
            }
        });
        confirmDialog.setCancelButton(getResources().getString(R.string.cancel), null);
        confirmDialog.showIn(this);
    }

    /**
     * Its confirm button is the only button and finishes the screen.
     */
    private void showLogoffSuccessDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setContentText("手机账户注销成功");
        confirmDialog.setCancelable(false);
        confirmDialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                MobileAccountManagerScreen.this.finish();
            }
        });
        confirmDialog.showIn(this);
    }

    /**
     * Only warns: no data is cleared here, and the confirm button just opens MobileModifyScreen.
     */
    private void showModifyConfirmDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("温馨提示");
        if (TradeSession.isLoggedIn()) {
            confirmDialog.setContentText("修改手机账户会退出委托且会清掉与之绑定的委托账号，确认还要修改？");
        } else {
            confirmDialog.setContentText("修改手机账户会清掉与之绑定的委托账号，确认还要修改？");
        }
        confirmDialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                MobileAccountManagerScreen.this.openModifyScreen();
            }
        });
        confirmDialog.setCancelButton(getResources().getString(R.string.cancel), null);
        confirmDialog.setCancelable(false);
        confirmDialog.showIn(this);
    }

    /**
     * The local list is cleared first; syncSelectedStks3003(1, true) is called afterwards only
     * when self-stock sync is enabled.
     */
    private void clearSelfStocks() {
        SelfSelectedStockManager instance = SelfSelectedStockManager.getInstance();
        instance.clearLocalSelfStockVector();
        if (AppConfig.isSelfStockSyncEnabled()) {
            instance.syncSelectedStks3003(1, true);
        }
    }

    private void openModifyScreen() {
        startActivity(MobileModifyScreen.class);
    }

    @Override
    public boolean OnChildClick(View view) {
        // The header child with tag 0 closes the screen; other tags are ignored, and false is
        // returned in every case.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.title = "手机账户";
        titleConfig.style = 40;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    public void netException(NetRequest netRequest, Exception exc) {
        getLoadingDialog().dismiss();
        showShortToast("网络异常!");
    }

    @Override
    public void handleTimeout(NetRequest netRequest) {
        getLoadingDialog().dismiss();
        showShortToast("请求超时!");
    }

    @Override
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        // Logoff replies are matched by reference against logoffRequest.
        if (netRequest == this.logoffRequest) {
            // The reply is handled as raw bytes and decoded with the platform default charset
            // before parsing.
            RawResponse rawResponse = (RawResponse) netResponse;
            if (rawResponse != null) {
                ResponseParser responseParser = new ResponseParser(new String(rawResponse.getData()));
                // Status code "0" means success: the tip dialog is shown before clearAccountData
                // runs, and its button later finishes the screen. Any other code shows the server
                // message and keeps all data.
                if (TextUtils.equals(Functions.safeString(responseParser.getStatus().getCode()), "0")) {
                    showLogoffTipDialog();
                    clearAccountData();
                    return;
                }
                showMessage(Functions.safeString(responseParser.getStatus().getMessage()));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the rows on return, for example from MobileModifyScreen, so the displayed number
        // follows the current UserSession.userInfo.
        this.adapter.notifyDataSetChanged();
    }
}
