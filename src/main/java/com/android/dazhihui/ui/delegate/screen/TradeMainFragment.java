/*
 * Runs the trading area as a container fragment that swaps child pages inside a child
 * FragmentManager. It shows a login page when there is no session, or a menu chosen by
 * TradeUtils.tradeType once logged in. Page requests arrive through onPageEvent and wait in
 * pendingIndex until switchToPendingPage applies them, after the activity is created or when auto
 * requests resume. Logins go through TradeAccountStore with this fragment as listener, and one
 * shared relogin dialog is shown before each login and cancelled in the relogin callbacks.
 * onResume re-checks the session and reloads the menu when it no longer fits the account type.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.ui.common.HeaderEventListener;
import com.android.dazhihui.ui.cache.TransferCache;
import com.android.dazhihui.ui.delegate.TradeSessionListener;
import com.android.dazhihui.ui.delegate.data.FragmentRoute;
import com.android.dazhihui.ui.delegate.data.FragmentRouter;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.ui.delegate.TradeAccountStore;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.hk.HKTradeMenu;
import com.android.dazhihui.ui.delegate.screen.margin.MarginMenuMainFragmentNew;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentMain;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.delegate.view.TradeHeader;
import com.android.dazhihui.ui.delegate.view.TradeHeaderBackListener;
import com.android.dazhihui.ui.delegate.view.TradeHeaderChildListener;
import com.android.dazhihui.ui.delegate.view.TradeHeaderPopListener;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class TradeMainFragment extends AdvertBaseFragment implements HeaderEventListener, TradeSessionListener,
        TradeHeaderBackListener, TradeHeaderChildListener, TradeHeaderPopListener {
    public static int pageCount = 0;
    protected TradeHeader tradeHeader;
    View rootView;
    private BaseFragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * Raw index last passed to showPage, before mapping: 0 is the login page and 1 the account
     * menu, while -1 means nothing has been shown yet.
     */
    private int currentIndex = -1;
    /**
     * Mapped id of the page last shown, which is also its fragment tag; onResume compares it with
     * tradeType to detect a stale menu.
     */
    private int lastPageId = -1;
    /**
     * Page requested by onPageEvent and applied once by switchToPendingPage; -1 means no request
     * is waiting.
     */
    private int pendingIndex = -1;
    /**
     * Arguments taken on each resumeAutoRequest and read later by restoreBottomIndex.
     */
    private Bundle savedArguments;
    /**
     * Tracks onHiddenChanged so that onResume leaves the pages alone while this fragment is
     * hidden.
     */
    private boolean hidden = false;
    private int bottomIndex;
    Dialog reloginDialog;

    /**
     * Needs tradeHeader, so it only runs from onCreateView after the header view is found.
     */
    private void initHeader() {
        tradeHeader.setBackClickListener(this);
        tradeHeader.setChildClickedListener(this);
        tradeHeader.setPopItemClickedListener(this);
        tradeHeader.reset();
        tradeHeader.getRightText().setOnClickListener(new HeaderRightClickListener(this));
    }


    /**
     * A waiting request wins; otherwise no session leads to the login page, and a session on page
     * 0 or 1 re-resolves the menu through showPage(1). Any other page just resumes its requests.
     */
    private void switchToPendingPage() {
        resetHeader();
        if (pendingIndex != -1) {
            showPage(pendingIndex, false);
            // Cleared after use so the same request is not replayed on the next resume.
            pendingIndex = -1;
        } else {
            if (!TradeUtils.isLoggedIn()) {
                showDefaultPage();
            } else if (currentIndex == 0 || currentIndex == 1) {
                showPage(1, false);
            } else {
                if (currentFragment != null) {
                    currentFragment.resumeAutoRequest();
                }
            }
        }
    }

    /**
     * Looks up an existing child by the tag of the mapped id, so a revisited page keeps its state;
     * only a page not yet added is built by createPage.
     */
    private BaseFragment getOrCreateFragment(FragmentManager fm, int newIndex) {
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(newIndex));
        if (fragment == null) {
            fragment = createPage(newIndex);
        }
        return fragment;
    }

    /**
     * Does nothing until onActivityCreated sets fragmentManager. It stops and hides the previous
     * page, then adds the new page or shows it again, all in one transaction.
     */
    private void showPage(int newIndex, boolean isBack) {
        BaseFragment buttonFragment = currentFragment;
        if (fragmentManager != null) {
            // Set before the lookup so that the fragment tag and lastPageId always agree.
            lastPageId = mapPageId(newIndex);
            BaseFragment fragment = getOrCreateFragment(fragmentManager, lastPageId);
            currentFragment = fragment;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Animates only when isBack is true. currentIndex still holds the old index here, so
            // moving from 4 to 1 slides right and moving from 1 to 4 slides left.
            if (isBack) {
                if (currentIndex > newIndex) {
                    transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
                } else {
                    transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
                }
            }
            if (buttonFragment != null) {
                // The hidden page's requests halt while it is out of view.
                buttonFragment.stopRequests();
                transaction.hide(buttonFragment);
            }
            if (!fragment.isAdded()) {
                // The tag is the mapped id as text, matching the later lookup in
                // getOrCreateFragment.
                transaction.add(R.id.trade_main_page, fragment, String.valueOf(mapPageId(newIndex)));
            } else {
                transaction.show(fragment);
                // Only re-shown pages resume here; a newly added page starts through its own
                // lifecycle.
                fragment.resumeAutoRequest();
            }
            currentIndex = newIndex;
            transaction.commit();
        }
    }

    /**
     * name is the account and account is the entrust mode as text (onLoginResult passes msg). The
     * session is cleared first, then the first stored account matching both is logged in again.
     */
    private void loginAccount(String name,String account) {
        if (!TextUtils.isEmpty(name)) {
            TradeUtils.clearSession();
            ArrayList<TradeAccount> accounts = TradeAccountStore.getInstance().getAccountList();
            if (accounts != null && accounts.size() > 0) {
                for (TradeAccount acc : accounts) {
                    // The mode is compared as text, so a stored mode of 1 matches "1".
                    if (acc.getAccount().equals(name)&&(""+acc.getEntrustMode()).equals(account)) {
                        getReloginDialog().show();
                        TradeAccountStore.getInstance().login(this, acc);
                        return;
                    }
                }
            }
            // No stored account matches: go back to the login page with the account prefilled.
            resetHeader();
            Bundle arguments = new Bundle();
            arguments.putString("account", name);
            arguments.putInt("entrust_mode", Functions.toEntrustMode(account));
            TransferCache.getInstance().saveArguments(arguments);
            showDefaultPage();
        }
    }

    /**
     * Logs in again with the first stored account equal to the store's current account; if none
     * matches, no dialog shows and nothing happens.
     */
    private void reloginWithCurrentAccount() {
        ArrayList<TradeAccount> accounts = TradeAccountStore.getInstance().getAccountList();
        if (accounts != null && accounts.size() > 0) {
            for (TradeAccount acc : accounts) {
                if (acc.getAccount().equals(TradeAccountStore.getInstance().getCurrentAccount())) {
                    getReloginDialog().show();
                    TradeAccountStore.getInstance().login(this, acc);
                    break;
                }
            }
        }
    }

    /**
     * Built once and reused by every login path; it can be cancelled, and each relogin callback
     * cancels it.
     */
    private Dialog getReloginDialog() {
        if (reloginDialog == null) {
            reloginDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            reloginDialog.setContentView(R.layout.trade_relogin_dialog);
            reloginDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            reloginDialog.setCancelable(true);
        }
        return reloginDialog;
    }

    // Page 1 resolves to the menu of the logged-in account type, or to the login page.
    private int mapPageId(int pageId) {
        if (pageId == 1 && TradeUtils.isLoggedIn()) {
            if (TradeUtils.tradeType == 1) {
                pageId = 12;
            } else if (TradeUtils.tradeType == 0) {
                pageId = 11;
            } else if (TradeUtils.tradeType == 2) {
                pageId = 13;
            }
        } else if (pageId == 1) {
            pageId = 0;
        }
        return pageId;
    }

    /**
     * The wording depends on the AppConfig flag; the cancel button has no listener, so it only
     * closes the dialog.
     */
    public void showExitConfirmDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        if(AppConfig.getFlag() == 8686){
            dialog.setContentText("您确定要退出账户吗？");
        }else{
            dialog.setContentText("你确定退出？");
        }
        dialog.setConfirmButton(getString(R.string.confirm), new ExitConfirmListener(this));
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }


    public void resetHeader() {
        if (tradeHeader != null) {
            tradeHeader.reset();
        }
    }

    public void showDefaultPage() {
        showPage(0, false);
    }

    public int getLastPageId() {
        return lastPageId;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Reads bottomIndex from the arguments of the last resumeAutoRequest, defaulting to 0. Without
     * arguments it keeps the previous value. The cast requires a MainScreen host.
     */
    @Override
    public boolean restoreBottomIndex() {
        if (savedArguments != null) bottomIndex = savedArguments.getInt("bottomIndex", 0);
        ((MainScreen) getActivity()).selectBottomTab(bottomIndex, null, bottomIndex);
        return false;
    }

    @Override
    public void stopRequests() {
        // The visible child page is stopped as well, since its requests run apart from this
        // fragment's own.
        super.stopRequests();
        if (currentFragment != null) {
            currentFragment.stopRequests();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout holds the header and the R.id.trade_main_page container that showPage fills.
        rootView = inflater.inflate(R.layout.trade_login_xc_layout, container, false);
        tradeHeader = (TradeHeader) rootView.findViewById(R.id.trade_header);
        initHeader();
        return rootView;
    }

    @Override
    public void onReloginRequested() {
        // The relogin path uses the activity for its dialog, so callbacks are ignored once the
        // fragment is detached.
        if (isAdded()) {
            reloginWithCurrentAccount();
        }
    }

    @Override
    public void setCurrentPage(PageTheme pageTheme) {
        super.setCurrentPage(pageTheme);
        // tradeHeader comes from onCreateView, so this must run after the view exists.
        tradeHeader.refresh();
    }

    @Override
    public boolean onLoginResult(boolean addAccount, String msg, String name) {
        TradeAccountStore.getInstance().setCurrentAccount("");
        if (name != null) {
            TradeAccountStore.getInstance().setCurrentAccount(name);
        }
        if (TradeUtils.isLoggedIn()) {
            // Adding an account clears the session and returns to a login page told to clear the
            // account fields.
            if (addAccount) {
                // The login page reads "clearaccount" from TransferCache to start with empty
                // fields.
                TradeUtils.clearSession();
                TransferCache.getInstance().setAccountCleared(true);
                resetHeader();
                Bundle arguments = new Bundle();
                arguments.putBoolean("clearaccount", true);
                TransferCache.getInstance().saveArguments(arguments);
                showDefaultPage();
            } else {
                loginAccount(name,msg);
            }
        }
        return true;
    }

    @Override
    public void resumeAutoRequest() {
        super.resumeAutoRequest();
        // Refreshed before switching so restoreBottomIndex sees the newest arguments.
        savedArguments = getArgs();
        switchToPendingPage();
    }

    /**
     * Ids are mapped ids from mapPageId or direct requests; 0 is the login page built through
     * FragmentRouter with route 10003, and unknown ids give null.
     */
    protected BaseFragment createPage(int id) {
        BaseFragment fragment = null;
        switch (id) {
            case 0:
                fragment = (BaseFragment) FragmentRouter.route(new FragmentRoute(10003, TradeLogin.class, tradeHeader));
                break;
            case 4:
                fragment = new TradeMoreFragment();
                break;
            case 11:
                fragment = new TradeMenuGpNew();
                break;
            case 12:
                fragment = new MarginMenuMainFragmentNew();
                break;
            case 13:
                fragment = new StockOptionsMenu();
                break;
            case 14:
                fragment = new HKTradeMenu(tradeHeader);
                break;
            case 31200:
                fragment = new FundMenuFragment();
                break;
            case 1102:
                fragment = new NewStockFragmentMain();
                break;
            default:
                fragment = null;
        }
        return fragment;
    }

    @Override
    public void onReloginCancelled() {
        if (isAdded()) {
            getReloginDialog().cancel();
            resetHeader();
            showDefaultPage();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onPageEvent(int pageId) {
        if (TradeUtils.isLoggedIn()) {
            // With a session, a request for page 0 is dropped, so the login page is not forced
            // over an active login; without one, every request is kept.
            if (pageId == 0) pendingIndex = -1;
            else pendingIndex = pageId;
        } else {
            pendingIndex = pageId;
        }
    }

    @Override
    public void onReloginSucceeded() {
        if (isAdded()) {
            getReloginDialog().cancel();
            // showPage(1) picks the menu for the new tradeType before the header is reset.
            showPage(1, false);
            tradeHeader.reset();
            TransferCache.getInstance().setAccountCleared(true);
        }
    }

    @Override
    public void onReloginFailed() {
        if (isAdded()) {
            getReloginDialog().cancel();
            resetHeader();
            showDefaultPage();
        }
    }

    /**
     * Needs TradeDataManager.currentAccount. The first stored account is cloned as a template,
     * given the new entrust mode and the current account, and logged in after the session is
     * cleared.
     */
    public void switchAccount(int entrustMode) {
        if (TextUtils.isEmpty(TradeDataManager.currentAccount)) {
            showToast("账号不存在无法切换!");
        } else {
            TradeUtils.clearSession();
            ArrayList<TradeAccount> accounts = TradeAccountStore.getInstance().getAccountList();
            if (accounts != null && accounts.size() > 0) {
                TradeAccount temp = accounts.get(0);
                TradeAccount acc = null;
                try {
                    acc = (TradeAccount) temp.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                acc.setEntrustMode(entrustMode);
                acc.setAccount(TradeDataManager.currentAccount);
                getReloginDialog().show();
                TradeAccountStore.getInstance().login(this, acc);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child fragment manager must be set before any showPage call, and the first page is
        // chosen here.
        fragmentManager = getChildFragmentManager();
        switchToPendingPage();
    }

    @Override
    public void onHeaderEvent() {}

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            // Skipped while AccountManager is busy, so a login in progress is not interrupted by a
            // page switch.
            if (!AccountManager.getInstance(getActivity()).isBusy()) {
                resetHeader();
                if (!TradeUtils.isLoggedIn()) {
                    // Without a session only a non-login page is replaced, which avoids rebuilding
                    // a visible login page.
                    if (currentIndex != 0) {
                        showDefaultPage();
                    }
                } else {
                    // -1 means nothing has been shown, so a session found at first resume goes
                    // straight to the menu.
                    if (currentIndex == 0 || currentIndex == -1) {
                        showPage(1, false);
                    } else {
                        // Reload the menu when it does not match the logged-in account type.
                        if (TradeUtils.tradeType == 0 && (lastPageId == 12 || lastPageId == 13)) {
                            showPage(1, false);
                        } else if (TradeUtils.tradeType == 1 && lastPageId != 12) {
                            showPage(1, false);
                        } else if (TradeUtils.tradeType == 2 && lastPageId != 13) {
                            showPage(1, false);
                        }
                    }
                }
            }
        }
    }

    /** "退出" on the header asks before the trade login ends. */
    static class HeaderRightClickListener implements View.OnClickListener {
        /**
         * Holds the fragment so the header's right text can open the exit dialog.
         */
        private final TradeMainFragment fragment;

        HeaderRightClickListener(TradeMainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.showExitConfirmDialog();
        }
    }

    /** Ends the trade login and goes back to the login page. */
    static class ExitConfirmListener implements ConfirmDialog.ConfirmListener {
        private final TradeMainFragment fragment;

        ExitConfirmListener(TradeMainFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onListener() {
            // Clearing first means a later onResume finds no session and keeps the login page
            // instead of returning to the menu.
            TradeUtils.clearSession();
            fragment.resetHeader();
            fragment.showDefaultPage();
        }
    }
}
