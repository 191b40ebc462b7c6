/*
 * Hosts the trading screen: a header whose tabs select a trade type (0, 1 or 2), and a child menu
 * fragment for that type shown in the content area. Tab clicks go through switchAccount, which
 * either shows the child directly or logs in a matching account through loginAccount. The login
 * result comes back to onAccountChanged or onAccountChangeFailed, which reselect the tab and
 * child. Much of the state is shared statics read and written here, mainly TradeUtils.tradeType,
 * TradeLogin.loginSuccess and TradeConstants.creditAccount, plus pending arguments held by
 * TradeManager. The suppressTabChange and loginPending flags carry intent between calls.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.core.TradeManager.AccountCallback;
import com.android.dazhihui.trade.core.TradeManager.AccountChangeEvent;
import com.android.dazhihui.trade.core.account.AccountChangeListener;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.ui.delegate.model.screen.PasswordDialog;
import com.android.dazhihui.ui.delegate.screen.margin.MarginMenuFragment;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsMenuFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.TitleConfig;
import com.android.dazhihui.ui.widget.MyRadioButton;
import com.android.dazhihui.ui.widget.tipsview.BaseTipsView;
import com.android.dazhihui.ui.widget.tipsview.ShowChangeAccountTipsView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DelegateMainFragment extends ScreenFragment implements AccountChangeListener, DzhHeader.CheckedChangeListener, DzhHeader.BeforeCheckedChangeListener, DzhHeader.ChildClickListener,
        DzhHeader.TitleListener
{
    /**
     * Child currently shown in the content area; null until showTab first runs, which several
     * methods use as "nothing shown yet".
     */
    private ScreenFragment currentFragment;
    private FragmentManager fragmentManager;
    private DzhHeader header;
    /**
     * Header tab labels in display order; the position of a name here is the header tab position,
     * and tabTypeOf turns it into a trade type.
     */
    private List<String> tabNames = new ArrayList();
    private View rootView;
    /**
     * Trade type (not position) of the tab last checked in the header.
     */
    private int currentTab;
    private ShowChangeAccountTipsView changeAccountTips;
    Dialog reloginDialog;
    PasswordDialog passwordDialog;
    /**
     * Set when the login screen is opened from here, so checkLoginState can tell a returning login
     * from an ordinary resume.
     */
    private boolean loginPending;
    protected boolean hidden = false;
    /**
     * When true, the next checked callback in onCheckedChanged only records currentTab and does
     * not call switchAccount; set before programmatic tab checks.
     */
    private boolean suppressTabChange = false;
    String logTag = "DelegateMainFragment";

    /**
     * Asks for the current account's password again; the dialog is built once and reused, then
     * reset to its input state on each call.
     */
    private void showPasswordDialog() {
        if(passwordDialog == null) {
            passwordDialog = new PasswordDialog(AppContext.getInstance().getCurrentActivity());
            passwordDialog.setListener(new PasswordDialog.PasswordListener() {
                @Override
                public void onConfirm(String password) {
                    // Confirm stores the typed password on the current account and repeats the
                    // login with it, so the result returns to onAccountChanged or
                    // onAccountChangeFailed.
                    TradeAccount quote = TradeManager.getInstance().getCurrentAccount();
                    if(quote != null) {
                        quote.setPassword(password);
                        passwordDialog.showProgress();
                        DelegateMainFragment.this.loginAccount(DelegateMainFragment.this, quote);
                    }
                }

                @Override
                public void onCancel() {
                    passwordDialog.showInput();
                    passwordDialog.dismiss();
                    // On cancel, fall back to the session account stored for type 0: the first
                    // session row whose column 0 is "0" supplies the account in column 2.
                    String accont = null;
                    if(UserSession.tradeAccounts != null && UserSession.tradeAccounts.length > 0) {
                        for(int list = 0; list < UserSession.tradeAccounts.length; ++list) {
                            if(UserSession.tradeAccounts[list][0].equals("0")) {
                                accont = UserSession.tradeAccounts[list][2];
                                break;
                            }
                        }
                    }

                    ArrayList list1 = TradeManager.getInstance().getAccounts();
                    if(accont != null && list1 != null && list1.size() != 0) {
                        Iterator iterator = list1.iterator();

                        // The nested loops skip accounts until one has that account string and
                        // account type 0; if none does, the method returns without logging in.
                        while(true) {
                            TradeAccount q;
                            do {
                                do {
                                    if(!iterator.hasNext()) {
                                        return;
                                    }

                                    q = (TradeAccount)iterator.next();
                                } while(!q.getAccount().equals(accont));
                            } while(q.getAccountType() != 0);

                            String msg = logTag + "找到了登录账号直接登录：  " + accont;
                            TradeUtils.resetLoginState();
                            DelegateMainFragment.this.getReloginDialog().show();
                            DelegateMainFragment.this.loginAccount(DelegateMainFragment.this, q);
                            return;
                        }
                    }
                }
            });
        }

        this.passwordDialog.showInput();
        this.passwordDialog.clearInput();
        this.passwordDialog.setCancelable(false);
        this.passwordDialog.show();
    }

    /**
     * Lazily builds the modal, non-cancelable progress dialog shown while a login runs; every
     * login path shows it and each result path cancels it.
     */
    private Dialog getReloginDialog() {
        if(this.reloginDialog == null) {
            this.reloginDialog = new Dialog(this.getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            this.reloginDialog.setContentView(R.layout.trade_relogin_dialog);
            this.reloginDialog.getWindow().getAttributes().gravity = 17;
            this.reloginDialog.setCancelable(false);
        }

        return this.reloginDialog;
    }

    /**
     * The first tab is always present; the other two depend on the app configuration, so the list
     * holds one to three names.
     */
    private void initTabNames() {
        this.tabNames.add("普通交易");
        if(AppConfig.isSupportMargin()) {
            this.tabNames.add("融资融券");
        }

        if(AppConfig.isSupportStockOption()) {
            this.tabNames.add("个股期权");
        }

    }

    /**
     * Must run after rootView is inflated, because it looks up the header there and updateHeader
     * reads tabNames.
     */
    private void initHeader() {
        this.initTabNames();
        this.fragmentManager = this.getChildFragmentManager();
        this.header = (DzhHeader)this.rootView.findViewById(R.id.dzhHeader);
        this.header.setOnCheckedChangeListener(this);
        if(AppConfig.isSupportMultiAccount()) {
            TradeManager.getInstance().refreshState();
            // Returns false in two cases: an unchecked button with id 0 while logged in and
            // without a credit account, or a checked button with id above 0 while logged in and
            // without a credit account; every other case allows the background change.
            this.header.setRbBgChangeListener(new DzhHeader.RbBgChangeListener() {
                @Override
                public boolean canChange(MyRadioButton myRadioButton) {
                    return !myRadioButton.isChecked() && TradeUtils.isLoggedIn() && myRadioButton.getId() == 0 && TextUtils.isEmpty(TradeConstants.creditAccount)?false:!myRadioButton.isChecked() || !TradeUtils.isLoggedIn() || myRadioButton.getId() <= 0 || !TextUtils.isEmpty(TradeConstants.creditAccount);
                }
            });
            // With multiple accounts, tab changes are first vetted by canChange, which delegates
            // to beforeCheckedChanged.
            this.header.setBeforeCheckedChangeListener(this);
        }

        this.updateHeader();
    }

    /**
     * True when the shown child's class does not match the trade type in TradeUtils.tradeType;
     * false when no child is shown.
     */
    private boolean isFragmentMismatched() {
        return this.currentFragment instanceof TradeMenuFragment && TradeUtils.tradeType != 0 || this.currentFragment instanceof MarginMenuFragment && TradeUtils.tradeType != 1 || this.currentFragment instanceof StockOptionsMenuFragment && TradeUtils.tradeType != 2;
    }

    /**
     * Brings the header in line with the trade type. The suppress flag stops the resulting check
     * from starting another switchAccount. If no tab has that type, nothing changes.
     */
    private void syncTabSelection() {
        if(this.currentTab != TradeUtils.tradeType) {
            int position = this.tabPositionOf(TradeUtils.tradeType);
            if(position >= 0) {
                this.suppressTabChange = true;
                this.header.checkTab(position, -1);
            }
        }

    }

    /**
     * Shows the change-account tip; the sure listener only dismisses it.
     */
    private void showChangeAccountTips() {
        if(this.changeAccountTips == null) {
            this.changeAccountTips = new ShowChangeAccountTipsView(this.getActivity());
        }

        this.changeAccountTips.setOnSureListener(new BaseTipsView.OnSureListener() {
            @Override
            public void onSure(BaseTipsView view) {
                view.dismiss(DelegateMainFragment.this.getActivity());
            }
        });
        this.changeAccountTips.show(this.getActivity());
    }

    /**
     * Maps a tab label to its trade type; an unknown label falls back to 0.
     */
    private int tabTypeOf(String name) {
        return name.equals("普通交易")?0:(name.equals("融资融券")?1:(name.equals("个股期权")?2:0));
    }

    /** Position of the tab for the trade type, or -1 when no tab has that type. */
    private int tabPositionOf(int type) {
        for(int i = 0; i < this.tabNames.size(); ++i) {
            if(this.tabTypeOf((String)this.tabNames.get(i)) == type) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns null for any type other than 0, 1 or 2.
     */
    private ScreenFragment createFragment(int type) {
        switch(type) {
            case 0:
                return new TradeMenuFragment();
            case 1:
                return new MarginMenuFragment();
            case 2:
                return new StockOptionsMenuFragment();
            default:
                return null;
        }
    }

    /**
     * Hides the old child and adds or shows the new one in a single transaction. Children are
     * tagged with their type as a string, which is how findOrCreateFragment finds them again
     * instead of making duplicates.
     */
    private void showTab(int type) {
        ScreenFragment oldFragment = this.currentFragment;
        FragmentManager fm = this.fragmentManager;
        if(fm == null) {
            return;
        }

        ScreenFragment newFragment = this.findOrCreateFragment(fm, type);
        this.currentFragment = newFragment;
        FragmentTransaction ft = this.fragmentManager.beginTransaction();
        if(oldFragment != null) {
            oldFragment.beforeHidden();
            ft.hide(oldFragment);
        }

        if(!newFragment.isAdded()) {
            ft.add(R.id.flContent, newFragment, type + "");
        } else {
            ft.show(newFragment);
        }

        // The new child gets its show callback before the transaction is committed.
        if(this.currentFragment != null) {
            this.currentFragment.show();
        }

        // Commits allowing state loss so a switch after the host state is saved still goes
        // through.
        ft.commitAllowingStateLoss();
    }

    /**
     * Opens the login screen with the account cleared and the current trade type; loginPending
     * marks that the next resume follows this login attempt.
     */
    public void clearAccountAndLogin() {
        this.loginPending = true;
        TradeManager.getInstance().finishActivitiesIfNeeded(true);
        Bundle args = new Bundle();
        args.putBoolean("clearaccount", true);
        args.putInt("type", TradeUtils.tradeType);
        TradeManager.getInstance().setArguments(args);
        ((BaseActivity)this.getActivity()).startActivity(TradeLogin.class, args);
    }

    /**
     * Runs on resume. If a login was started here and did not succeed, both flags are simply
     * cleared. Otherwise a successful login that left a mismatched child shows the child for
     * tradeType and syncs the header. Any successful login shows the change-account tip. Both
     * flags are always reset, so each login result is handled once.
     */
    public void checkLoginState() {
        if(this.loginPending && !TradeLogin.loginSuccess) {
            this.loginPending = false;
            TradeLogin.loginSuccess = false;
        } else {
            if(this.isFragmentMismatched()) {
                if((TradeLogin.loginSuccess) && TradeUtils.isLoggedIn()) {
                    this.showTab(TradeUtils.tradeType);
                    this.syncTabSelection();
                } else if(!TradeUtils.isLoggedIn()) {
                    ;
                }
            }

            if((TradeLogin.loginSuccess) && TradeUtils.isLoggedIn()) {
                this.showChangeAccountTips();
            }

            this.loginPending = false;
            TradeLogin.loginSuccess = false;
        }
    }

    /**
     * Picks one of three header layouts. With multiple accounts and no login, the plain title with
     * style 32 is used. With multiple accounts, a login and no child yet, the type-0 child is
     * shown. Otherwise the header gets tabs when there is more than one name, or the plain title
     * when there is one.
     */
    public void updateHeader() {
        if(AppConfig.isSupportMultiAccount() && !TradeUtils.isLoggedIn()) {
            // Comparing the title style avoids rebuilding a header that already has the wanted
            // layout.
            if(this.header != null && (this.header.getTitleObj() == null || this.header.getTitleObj().style != 32)) {
                this.header.setup(this.getActivity(), this);
                this.switchAccount(0, "");
            }
        } else if(AppConfig.isSupportMultiAccount() && TradeUtils.isLoggedIn() && this.currentFragment == null) {
            this.showTab(0);
        } else if(this.tabNames != null) {
            if(this.tabNames.size() > 1) {
                if(this.header != null && (this.header.getTitleObj() == null || this.header.getTitleObj().style != 192)) {
                    this.header.createWithTabs(this.getActivity(), this, this.tabNames);
                    this.header.checkTab(0, 0);
                }
            } else if(this.header != null && (this.header.getTitleObj() == null || this.header.getTitleObj().style != 32)) {
                this.header.setup(this.getActivity(), this);
                this.switchAccount(0, "");
            }
        }

    }

    public void dismissReloginDialog() {
        if(this.reloginDialog != null && this.reloginDialog.isShowing()) {
            this.reloginDialog.cancel();
        }

    }

    /**
     * Tells the shown child that the trade session has ended.
     */
    public void checkLogout() {
        if(!TradeUtils.isLoggedIn() && this.currentFragment != null) {
            // Nothing to notify until a child has been shown.
            this.currentFragment.hasLoginOut();
        }

    }

    /**
     * Returns the header to its first tab when another tab is checked.
     */
    public void clearHeaderSelection() {
        if(this.header != null && this.header.getMRadioGroup().getCheckedRadioButtonId() != 0) {
            this.header.checkTab(0, -1);
        }

    }

    /** DzhHeader asks before a tab changes: the tab's trade type goes through beforeCheckedChanged, whose 0 lets it change. */
    @Override
    public boolean canChange(MyRadioButton button) {
        // A button outside the radio group has index -1 and is always allowed to change.
        int index = this.header.getMRadioGroup().indexOfChild(button);
        return index < 0 || this.beforeCheckedChanged(button, this.tabTypeOf((String)this.tabNames.get(index)), true) == 0;
    }

    /**
     * Decides whether a tab may switch to the given type. It returns 0 to allow the change when
     * unchecking or not logged in. It returns 1 when the type is already active or a relogin was
     * started, and 2 when there is no credit account, which also unchecks the button.
     */
    public int beforeCheckedChanged(final CompoundButton button, final int type, boolean ischecked) {
        if(ischecked && TradeUtils.isLoggedIn()) {
            if(TradeUtils.tradeType == type) {
                return 1;
            }

            if(TextUtils.isEmpty(TradeConstants.creditAccount)) {
                this.showToast("该账号没有信用交易权限!");
                button.setChecked(false);
                return 2;
            }

            // Example: logged in on type 0 and tapping type 1 with a credit account set picks the
            // account equal to creditAccount, or else the first account. It clones that account,
            // gives it type 1 and the credit account, and sets tradeType to 1. It then logs in and
            // returns 1, so the tab waits for onAccountChanged.
            TradeUtils.resetLoginState();
            ArrayList stockList = TradeManager.getInstance().getAccounts();
            if(stockList != null && stockList.size() > 0) {
                TradeAccount find = (TradeAccount)stockList.get(0);
                Iterator stock = stockList.iterator();

                while(stock.hasNext()) {
                    TradeAccount candidate = (TradeAccount)stock.next();
                    if(candidate.getAccount().equals(TradeConstants.creditAccount)) {
                        find = candidate;
                        break;
                    }
                }

                TradeAccount stock1 = null;

                // The account is cloned so the type and account changes do not alter the entry
                // held in the manager's list.
                try {
                    stock1 = (TradeAccount)find.clone();
                } catch (CloneNotSupportedException e) {
                    Functions.logException(e);
                }

                stock1.setAccountType(type);
                stock1.setAccount(TradeConstants.creditAccount);
                this.getReloginDialog().show();
                TradeUtils.tradeType = type;
                this.loginAccount(this, stock1);
                return 1;
            }
        }

        return 0;
    }

    /**
     * Passes the hide notice on to the shown child.
     */
    @Override
    public void beforeHidden() {
        super.beforeHidden();
        if(this.currentFragment != null) {
            this.currentFragment.beforeHidden();
        }

    }

    /**
     * Restyles the header and the shown child; the header must already exist.
     */
    @Override
    public void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refreshLookFace();
        if(this.currentFragment != null) {
            this.currentFragment.changeLookFace(face);
        }

    }

    /**
     * Chosen to match updateHeader: style 32 with a fixed title when multiple accounts are allowed
     * and there is no login, style 192 for more than one tab, otherwise style 32 titled with the
     * single tab name.
     */
    @Override
    public void createTitleObj(Context context, TitleConfig config) {
        if(this.tabNames != null) {
            if(AppConfig.isSupportMultiAccount() && !TradeUtils.isLoggedIn()) {
                config.style = 32;
                config.title = "交易";
            } else if(this.tabNames.size() > 1) {
                config.style = 192;
            } else {
                config.style = 32;
                config.title = (String)this.tabNames.get(0);
            }
        }

    }

    /**
     * Same relogin as in beforeCheckedChanged, but always based on a clone of the first account,
     * and tradeType is left unchanged.
     */
    public void loginByType(int type) {
        if(TextUtils.isEmpty(TradeConstants.creditAccount)) {
            this.showToast("该账号没有信用交易权限!");
        } else {
            TradeUtils.resetLoginState();
            ArrayList stockList = TradeManager.getInstance().getAccounts();
            if(stockList != null && stockList.size() > 0) {
                TradeAccount find = (TradeAccount)stockList.get(0);
                TradeAccount stockQuote = null;

                try {
                    stockQuote = (TradeAccount)find.clone();
                } catch (CloneNotSupportedException e) {
                    Functions.logException(e);
                }

                stockQuote.setAccountType(type);
                stockQuote.setAccount(TradeConstants.creditAccount);
                this.getReloginDialog().show();
                this.loginAccount(this, stockQuote);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, then the header is built and show is called so
        // arguments already waiting are applied.
        this.rootView = inflater.inflate(R.layout.delegate_main_fragment, (ViewGroup)null);
        this.initHeader();
        this.show();
        return this.rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tracks visibility; onPause also marks the fragment hidden.
        this.hidden = hidden;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.hidden = true;
    }

    @Override
    public void onResume() {
        // Logout is reported to the child before the login result is handled.
        super.onResume();
        this.checkLogout();
        this.checkLoginState();
        if(this.hidden) {
            ;
        }

    }

    /**
     * Nothing beyond the base call happens before the fragment is attached.
     */
    @Override
    public void show() {
        super.show();
        if(!this.isAdded()) {
            return;
        }

        if(this.currentFragment != null) {
            this.currentFragment.show();
        }

        // While not logged in, pending arguments choose the trade type through "entrust_mode",
        // defaulting to 0.
        if(TradeManager.getInstance().getArguments() != null && !TradeUtils.isLoggedIn()) {
            TradeUtils.tradeType = TradeManager.getInstance().getArguments().getInt("entrust_mode", 0);
        }

    }

    /**
     * Login success path: clears the login screen's static leftovers and closes both dialogs. When
     * this fragment is not the main container's current fragment, it redirects there with the
     * pending arguments plus the trade tab id, clearing them in the manager first so they are used
     * once. Last, it checks the header tab and shows the child for TradeUtils.tradeType.
     */
    @Override
    public void onAccountChanged() {
        TradeLogin.loginPending = false;
        TradeLoginInfoScreen.items = null;
        TradeLoginInfoScreen.tipText = null;
        this.getReloginDialog().cancel();
        if(AppConfig.isSupportMultiAccount()) {
            if(this.passwordDialog != null && this.passwordDialog.isShowing()) {
                this.passwordDialog.showInput();
                this.passwordDialog.dismiss();
            }
        }

        // Assumes the host activity is a MainScreen.
        if(!(((MainScreen)this.getActivity()).getMainContainer().getCurrentFragment() instanceof DelegateMainFragment)) {
            Bundle bundle;
            if(TradeManager.getInstance().getArguments() != null) {
                bundle = TradeManager.getInstance().getArguments();
            } else {
                bundle = new Bundle();
            }

            TradeManager.getInstance().setArguments((Bundle)null);
            Intent intent1 = new Intent();
            bundle.putInt("TAB_ID", MainTabs.tradeTabId);
            intent1.putExtras(bundle);
            Intent intent = RedirectUtil.resolveIntent(new RedirectServiceData(this.getActivity(), intent1, 2));
            if(!(this.getActivity() instanceof Activity)) {
                intent.addFlags(268435456);
            }

            this.getActivity().startActivity(intent);
        }

        int position = this.tabPositionOf(TradeUtils.tradeType);
        if(position >= 0 && this.header.getCurrentPostion() != position) {
            this.header.checkTab(position, -1);
        }

        this.showTab(TradeUtils.tradeType);
        this.checkLogout();
        this.syncTabSelection();
    }

    /**
     * Switches to trade type `type`. An empty account means use the session account for that type,
     * and a non-empty one means that exact account. If the session account is already current with
     * the same type, the child is shown with no login. A matching account in the manager is logged
     * in directly. Otherwise an explicit account opens the login screen, and an empty one just
     * shows the child.
     */
    public void switchAccount(int type, String account) {
        // A non-empty account decides the fallback at the end: open the login screen instead of
        // only showing the child.
        boolean entrustError = !TextUtils.isEmpty(account);
        TradeAccount stock = TradeManager.getInstance().getCurrentAccount();
        if(UserSession.tradeAccounts != null && UserSession.tradeAccounts.length > 0) {
            String list;
            if(TextUtils.isEmpty(account)) {
                int i;
                for(i = 0; i < UserSession.tradeAccounts.length; ++i) {
                    // Example: type 1 matches the first session row whose column 0 is "1", and
                    // that row's column 2 becomes the account.
                    if(UserSession.tradeAccounts[i][0].equals(type + "")) {
                        account = UserSession.tradeAccounts[i][2];
                        // Account types are compared as strings, the same form as the session
                        // rows.
                        if(stock != null && stock.getAccount().equals(account) && (stock.getAccountType() + "").equals(type + "")) {
                            list = "不需要重新登录，切回原页面:    " + account;
                            this.showTab(type);
                            this.checkLogout();
                            return;
                        }

                        String iterator = "要切换的账号:    " + account;
                        break;
                    }
                }
            }

            ArrayList list1 = TradeManager.getInstance().getAccounts();
            if(list1 != null && list1.size() > 0) {
                Iterator iterator1 = list1.iterator();

                while(iterator1.hasNext()) {
                    TradeAccount stockQuote = (TradeAccount)iterator1.next();
                    // Only an account with both the same account string and the same type is
                    // logged in here.
                    if(stockQuote.getAccount().equals(account) && (stockQuote.getAccountType() + "").equals(type + "")) {
                        list = "找到了登录账号直接登录：  " + account;
                        TradeUtils.resetLoginState();
                        this.getReloginDialog().show();
                        this.loginAccount(this, stockQuote);
                        return;
                    }
                }
            }
        }

        if(entrustError) {
            this.loginPending = true;
            Bundle args = new Bundle();
            // The login screen receives the type and account; clearing the account callback leaves
            // the result to flow back through the resume path and checkLoginState.
            args.putInt("entrust_mode", type);
            args.putString("account", account);
            TradeManager.getInstance().setArguments(args);
            TradeManager.getInstance().setAccountCallback((AccountCallback)null);
            ((BaseActivity)this.getContext()).startActivity(TradeLogin.class, args);
        } else {
            this.showTab(type);
        }

    }

    /**
     * When session checking is on, a connection is made first. A failed connect is reported as
     * LOGIN_FAILED only while the fragment is still attached. A successful one goes on to the
     * login.
     */
    private void loginAccount(final AccountChangeListener listener, final TradeAccount stock) {
        if(AppConfig.isSessionCheckEnabled()) {
            TradeManager.getInstance().connect(new AccountCallback() {
                @Override
                public void onFailure() {
                    if(DelegateMainFragment.this.isAdded()) {
                        DelegateMainFragment.this.getReloginDialog().cancel();
                        DelegateMainFragment.this.onAccountChangeFailed(AccountChangeEvent.LOGIN_FAILED);
                    }

                }

                @Override
                public void onSuccess() {
                    TradeManager.getInstance().login(toLoginListener(listener), stock);
                }
            }, false);
        } else {
            TradeManager.getInstance().login(toLoginListener(listener), stock);
        }

    }

    /** The login's outcome as an account change for the listener. */
    private static TradeManager.LoginListener toLoginListener(final AccountChangeListener listener) {
        return new TradeManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                listener.onAccountChanged();
            }

            @Override
            public void onNetworkFailure() {
                listener.onAccountChangeFailed(AccountChangeEvent.LOGIN_FAILED);
            }

            @Override
            public void onAccountChangeEvent(AccountChangeEvent event) {
                listener.onAccountChangeFailed(event);
            }
        };
    }

    /**
     * Reuses a child already added under the type's tag, which keeps its state across tab
     * switches.
     */
    private ScreenFragment findOrCreateFragment(FragmentManager fm, int type) {
        ScreenFragment fragment = (ScreenFragment)fm.findFragmentByTag(type + "");
        if(fragment == null) {
            fragment = this.createFragment(type);
        }

        return (ScreenFragment)fragment;
    }

    /**
     * Login failure path; it always closes the progress dialog first. With multiple accounts, a
     * password error asks for the password again, and any other event opens the login screen for
     * the current trade type, with negative values clamped to 0. Without multiple accounts, it
     * shows the child for the current type again.
     */
    @Override
    public void onAccountChangeFailed(AccountChangeEvent event) {
        this.getReloginDialog().cancel();
        if(AppConfig.isSupportMultiAccount()) {
            if(event == AccountChangeEvent.PASSWORDS_ERROR) {
                this.showPasswordDialog();
            } else {
                Bundle args = new Bundle();
                args.putInt("type", Math.max(TradeUtils.tradeType, 0));
                TradeManager.getInstance().setArguments(args);
                AppContext.getInstance().getCurrentActivity().startActivity(TradeLogin.class, args);
            }
        } else {
            this.showTab(TradeUtils.tradeType);
            this.syncTabSelection();
        }

    }

    @Override
    public boolean OnChildClick(View view) {
        return false;
    }

    public void onHeaderRefresh() {
    }

    /**
     * position indexes tabNames, so the header's tabs must follow the list order.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, int position, boolean isChecked) {
        if(isChecked) {
            this.currentTab = this.tabTypeOf((String)this.tabNames.get(position));
            // A programmatic check, set by syncTabSelection, ends here after recording the type.
            if(this.suppressTabChange) {
                this.suppressTabChange = false;
                return;
            }

            String msg = "tab点击:" + this.currentTab;
            // A user tab click switches to the session account for that type, which may start a
            // login.
            this.switchAccount(this.currentTab, "");
        }

    }

    @Override
    public void getTitle(DzhHeader header) {
    }
}
