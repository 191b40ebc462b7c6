/*
 * Hosts the tabbed consult-deal screen. setFragments builds one fragment per menu title,
 * onPageChanged sets the header icons for the tab now shown, and OnChildClick routes header taps
 * by view tag and current tab. A shareholder account picker built from TradeUtils.accounts lets
 * the user keep one account, stored in the public static selectedAccount so it persists beyond
 * this instance. Every tab change clears that selection. The CD tab's view mode is read from and
 * written back to the global com.android.dazhihui.AppConfig, and displayMode caches the last value
 * read.
 */
package com.android.dazhihui.ui.delegate.screen.newbond.consultdeal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newbond.clickdeal.NewBondQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.CancelOrderScreen;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

public class ConsultDealTabActivity extends TradeTabBaseActivity {
    /**
     * Parallel to accounts, so box i belongs to accounts[i]. It is rebuilt each time the picker
     * view is created.
     */
    private CheckBox[] accountChecks;
    /**
     * Holds only rows of TradeUtils.accounts whose first column is "2" or "3". Column 0 goes to
     * getAccountTypeName and column 1 is shown as the code. It stays null when no row matches.
     */
    private String[][] accounts;
    /**
     * The last view mode read from AppConfig. onPageChanged sets it on the CD tab and OnChildClick
     * flips it.
     */
    private ViewMode displayMode;
    /**
     * Either null or a single 1x4 row written by saveSelectedAccount, holding user id, current
     * account, account type and account code. Because it is static, it outlives this activity and
     * is shared by all instances.
     */
    public static String[][] selectedAccount;

    /**
     * Called at the end of every onPageChanged, so a chosen account only holds while the user
     * stays on one tab.
     */
    public static void clearSelectedAccount() {
        selectedAccount = null;
    }

    /**
     * Uses two passes. The first counts matching rows so the array can be sized exactly, and the
     * second stores the row references in the same order. With no match, accounts keeps its
     * previous value, which is null on first use.
     */
    private void loadAccounts() {
        int length = 0;
        for (int i = 0; i < TradeUtils.accounts.length; i++) {
            if (TradeUtils.accounts[i][0].equals("2") || TradeUtils.accounts[i][0].equals("3")) {
                length++;
            }
        }
        if (length != 0) {
            // Allocates rows of width 3, but the second pass replaces each row with the shared row
            // itself.
            this.accounts = (String[][]) Array.newInstance(String.class, new int[]{length, 3});
            int index = 0;
            for (int i2 = 0; i2 < TradeUtils.accounts.length; i2++) {
                if (TradeUtils.accounts[i2][0].equals("2") || TradeUtils.accounts[i2][0].equals("3")) {
                    // Holds a reference to the shared row, not a copy, so each entry has the same
                    // columns as TradeUtils.accounts.
                    this.accounts[index] = TradeUtils.accounts[i2];
                    index++;
                }
            }
        }
    }

    /**
     * Builds one inflated row per account into a vertical layout and pre-checks the box whose code
     * equals the saved selection. It returns null when there are no matching accounts, and
     * showAccountPicker then passes that null as the dialog's custom view.
     */
    private View createAccountListView() {
        LinearLayout layout = new LinearLayout(this);
        // 1 is LinearLayout.VERTICAL.
        layout.setOrientation(1);
        loadAccounts();
        if (this.accounts == null) {
            return null;
        }
        int count = this.accounts.length;
        TextView[] typeTVs = new TextView[count];
        TextView[] codeTVs = new TextView[count];
        this.accountChecks = new CheckBox[count];
        // Holds at most one code, taken from column 3 of selectedAccount.
        ArrayList<String> selected = getSelectedAccountCodes();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < count; i++) {
            View v = inflater.inflate(R.layout.choose_account_item, null);
            typeTVs[i] = (TextView) v.findViewById(R.id.tv_type);
            codeTVs[i] = (TextView) v.findViewById(R.id.tv_code);
            this.accountChecks[i] = (CheckBox) v.findViewById(R.id.cb);
            // A final copy of the loop index, captured by the listener so it can skip this box
            // itself.
            final int s = i;
            typeTVs[i].setText(TradeUtils.getAccountTypeName(this.accounts[i][0]));
            codeTVs[i].setText(this.accounts[i][1]);
            // Set before the listener is attached, so these initial states do not trigger the
            // single-selection rule.
            this.accountChecks[i].setChecked(false);
            Iterator it = selected.iterator();
            while (it.hasNext()) {
                if (this.accounts[i][1].equals((String) it.next())) {
                    this.accountChecks[i].setChecked(true);
                }
            }
            // Checking one box unchecks another checked one, so at most one stays selected
            this.accountChecks[i].setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton temp, boolean isChecked) {
                    // Only the first other checked box found is unchecked before returning.
                    // Unchecking it fires that box's listener with isChecked false, which does
                    // nothing.
                    if (isChecked) {
                        int i = 0;
                        while (i < ConsultDealTabActivity.this.accountChecks.length) {
                            if (!ConsultDealTabActivity.this.accountChecks[i].isChecked() || s == i) {
                                i++;
                            } else {
                                ConsultDealTabActivity.this.accountChecks[i].setChecked(false);
                                return;
                            }
                        }
                    }
                }
            });
            layout.addView(v);
        }
        return layout;
    }

    /**
     * Returns the title of the tab now shown. onPageChanged and OnChildClick branch on it by
     * comparing it with menu strings.
     */
    private String getCurrentMenuItem() {
        return getTitles()[getCurrentIndex()];
    }

    /**
     * Returns an empty list when nothing is saved, otherwise a one-element list.
     */
    private ArrayList<String> getSelectedAccountCodes() {
        ArrayList<String> list = new ArrayList();
        if (selectedAccount != null) {
            list.add(selectedAccount[0][3]);
        }
        return list;
    }

    @Override
    public String getRightTitle() {
        return getString(R.string.NewBondBusinessMenu_XSCJ);
    }

    @Override
    public int getTitlesResId() {
        return R.array.NewBondConsultMenu;
    }

    @Override
    public void onPageChanged() {
        Resources res = getResources();
        String item = getCurrentMenuItem();
        if (item.equals(res.getString(R.string.NewBondConsultMenu_XSCJ))) {
            getHeader().setMoreImage(null);
            getHeader().setRightImage(null);
            // On switching to XSCJ, the consult-deal form is reset to empty stock input and the
            // buy direction.
            if (getCurrentFragment() instanceof ConsultDealFragment) {
                ((ConsultDealFragment) getCurrentFragment()).clearStockInput();
                ((ConsultDealFragment) getCurrentFragment()).selectBuyDirection();
            }
        } else if (item.equals(res.getString(R.string.NewBondConsultMenu_CJHF))) {
            getHeader().setMoreImage(getResources().getDrawable(R.drawable.zhanghu));
            getHeader().setRightImage(null);
        } else if (item.equals(res.getString(R.string.NewBondConsultMenu_CD))) {
            // Caches the mode so OnChildClick can flip it. A mode other than ORIGINAL or NEW
            // leaves the more image unchanged.
            this.displayMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
            if (this.displayMode == ViewMode.ORIGINAL) {
                getHeader().setMoreImage(getResources().getDrawable(R.drawable.card));
            } else if (this.displayMode == ViewMode.NEW) {
                getHeader().setMoreImage(getResources().getDrawable(R.drawable.list));
            }
            getHeader().setRightImage(getResources().getDrawable(R.drawable.icon_refresh));
        } else if (item.equals(res.getString(R.string.NewBondConsultMenu_CX))) {
            getHeader().setMoreImage(null);
            getHeader().setRightImage(null);
        }
        clearSelectedAccount();
    }

    /**
     * Shows the account picker dialog, opened from the header on the CJHF tab.
     */
    public void showAccountPicker() {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("选择股东账号");
        dialog.setCustomView(createAccountListView());
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // accountChecks is null when no account matched on the first build, and confirming
                // then does nothing.
                if (ConsultDealTabActivity.this.accountChecks != null) {
                    int count = 0;
                    for (int i = 0; i < ConsultDealTabActivity.this.accountChecks.length; i++) {
                        if (ConsultDealTabActivity.this.accountChecks[i].isChecked()) {
                            count++;
                        }
                    }
                    // Zero or several checked boxes mark the dialog not to auto-dismiss and show a
                    // toast. Exactly one checked box saves that account.
                    if (count == 0) {
                        dialog.setNoAutoDismiss(true);
                        ConsultDealTabActivity.this.showShortToast("必须选一个股东账号");
                    } else if (count == 1) {
                        for (int i2 = 0; i2 < ConsultDealTabActivity.this.accountChecks.length; i2++) {
                            if (ConsultDealTabActivity.this.accountChecks[i2].isChecked()) {
                                // Stores the user id, current account, and the chosen row's type
                                // and code. The code lands in column 3, which the next picker
                                // reads to pre-check that box.
                                ConsultDealTabActivity.saveSelectedAccount("" + TradeConstants.currentUserId, TradeConstants.currentAccount, ConsultDealTabActivity.this.accounts[i2][0], ConsultDealTabActivity.this.accounts[i2][1]);
                                return;
                            }
                        }
                    } else {
                        dialog.setNoAutoDismiss(true);
                        ConsultDealTabActivity.this.showShortToast("保存时最多选一个股东账号");
                    }
                }
            }
        });
        dialog.setCancelButton("取消", null);
        dialog.showIn(this);
    }

    @Override
    public boolean OnChildClick(View v) {
        Resources res = getResources();
        String item = getCurrentMenuItem();
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 2:
                if (item.equals(res.getString(R.string.NewBondConsultMenu_CD))) {
                    // Flips the stored mode, so a value of 0 becomes 1 and 1 becomes 0. This
                    // relies on displayMode having been set by onPageChanged on this tab.
                    com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - this.displayMode.getValue());
                    this.displayMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                    if (this.displayMode == ViewMode.ORIGINAL) {
                        getHeader().setMoreImage(getResources().getDrawable(R.drawable.card));
                    } else if (this.displayMode == ViewMode.NEW) {
                        getHeader().setMoreImage(getResources().getDrawable(R.drawable.list));
                    }
                    ((CancelOrderScreen) getCurrentFragment()).onScreenSelected(this.displayMode);
                    break;
                } else if (item.equals(res.getString(R.string.NewBondConsultMenu_CJHF))) {
                    showAccountPicker();
                    break;
                }
                break;
            case 3:
                // Refreshes only when the current fragment is a CancelOrderScreen.
                if (item.equals(res.getString(R.string.NewBondClickMenu_CD))) {
                    if (!(getCurrentFragment() instanceof CancelOrderScreen)) {
                        break;
                    }
                    ((CancelOrderScreen) getCurrentFragment()).refresh();
                    break;
                }
                break;
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        // Uses the imported util AppConfig, not the com.android.dazhihui.AppConfig that holds the
        // view mode.
        if (AppConfig.isSupportListSwitch()) {
            title.style = 10280;
        } else {
            title.style = 8232;
        }
        // Header clicks come back to OnChildClick.
        title.listener = this;
        title.title = getRightTitle();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setIndicatorMode(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the right image on each resume, including the refresh image the CD tab sets in
        // onPageChanged.
        getHeader().setRightImage(null);
    }

    /**
     * Replaces any earlier selection with a new single-row array instead of editing the old one.
     */
    private static void saveSelectedAccount(String market1, String market2, String code1, String code2) {
        selectedAccount = (String[][]) Array.newInstance(String.class, new int[]{1, 4});
        selectedAccount[0][0] = market1;
        selectedAccount[0][1] = market2;
        selectedAccount[0][2] = code1;
        selectedAccount[0][3] = code2;
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ConsultDealTabActivity.class));
    }

    @Override
    public void setFragments(ArrayList<Fragment> fragments) {
        Resources res = getResources();
        for (String item : getTitles()) {
            Bundle bundle = new Bundle();
            bundle.putString("name_Mark", item);
            Fragment mFragment;
            if (item.equals(res.getString(R.string.NewBondConsultMenu_XSCJ))) {
                mFragment = new ConsultDealFragment();
                mFragment.setArguments(bundle);
                fragments.add(mFragment);
            } else if (item.equals(res.getString(R.string.NewBondConsultMenu_CJHF))) {
                mFragment = new NewBondQueryFragment();
                bundle.putInt("category", 22184);
                mFragment.setArguments(bundle);
                fragments.add(mFragment);
            } else if (item.equals(res.getString(R.string.NewBondConsultMenu_CD))) {
                mFragment = new CancelOrderScreen();
                bundle.putInt("category", 4097);
                bundle.putInt("new_bond_type", 2);
                mFragment.setArguments(bundle);
                fragments.add(mFragment);
            } else if (item.equals(res.getString(R.string.NewBondConsultMenu_CX))) {
                mFragment = new ConsultQueryFragment();
                mFragment.setArguments(bundle);
                fragments.add(mFragment);
            }
        }
    }
}
