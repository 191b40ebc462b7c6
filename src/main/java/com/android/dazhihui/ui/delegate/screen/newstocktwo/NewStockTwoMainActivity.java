/*
 * Shows the new-stock trading tabs and lets the user pick the shareholder accounts saved for
 * subscriptions. setFragments builds one fragment for each recognised title in the array that
 * getTitlesResId picks by trade type, and reads the starting tab from the intent's "type" extra.
 * showAccountDialog gets its list from createAccountView, which filters TradeUtils.accounts into
 * accountRows and pre-checks boxes from collectSelectedAccounts. On confirm, the checked rows go
 * to saveAccount, which edits the static UserSession.accountLists (through removeAccount when
 * replacing) and saves the session. checkBoxes and accountRows are parallel arrays that are
 * refilled when the dialog's view is built.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFactory;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFilterScreen;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockMenuFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Tabbed new-stock screen. It also holds the dialog for choosing shareholder accounts, whose
 * choice is stored in UserSession.accountLists as rows of {type, oaType, accountType, accountId}.
 */
public class NewStockTwoMainActivity extends TradeTabBaseActivity {
    /**
     * Holds one box for each entry of accountRows, at the same index; the check listener and the
     * confirm handler both rely on that pairing.
     */
    private CheckBox[] checkBoxes;
    /**
     * Rows are taken by reference from TradeUtils.accounts. Column 0 is the account type, and
     * column 1 is the account id that is shown and saved.
     */
    private String[][] accountRows;
    /**
     * Starting tab index, 0 unless the intent's extras carry a "type" int.
     */
    private int tabType = 0;

    // keeps only the accounts of type "2" and "3"
    private void filterAccountRows() {
        // Works in two passes: the first counts matching rows so the array can be sized exactly,
        // and the second fills it. With types "1", "2", "3", "2" the count is 3, and the rows at
        // indexes 1, 2 and 3 are kept in order.
        int size = 0;
        int a = 0;
        while (true) {
            String[][] strArr = TradeUtils.accounts;
            if (a >= strArr.length) {
                break;
            }
            if (strArr[a][0].equals("2") || TradeUtils.accounts[a][0].equals("3")) {
                size++;
            }
            a++;
        }
        // With no match, accountRows is left unchanged.
        if (size == 0) {
            return;
        }
        // Each row allocated here is then replaced by an original row array, so accountRows shares
        // its rows with TradeUtils.accounts.
        this.accountRows = (String[][]) Array.newInstance(String.class, size, 3);
        int i = 0;
        int size2 = 0;
        while (true) {
            String[][] strArr2 = TradeUtils.accounts;
            if (i < strArr2.length) {
                if (strArr2[i][0].equals("2") || TradeUtils.accounts[i][0].equals("3")) {
                    this.accountRows[size2] = TradeUtils.accounts[i];
                    size2++;
                }
                i++;
            } else {
                return;
            }
        }
    }

    private View createAccountView() {
        LinearLayout layout = new LinearLayout(this);
        // Vertical layout. The filter must run before anything else, because every array below is
        // sized from accountRows.
        layout.setOrientation(1);
        filterAccountRows();
        String[][] strArr = this.accountRows;
        // When accountRows was never filled, the dialog gets a null view.
        if (strArr == null) {
            return null;
        }
        TextView[] types2 = new TextView[strArr.length];
        TextView[] codes = new TextView[strArr.length];
        this.checkBoxes = new CheckBox[strArr.length];
        // Ids of the accounts that should start checked.
        ArrayList<String> accounts = collectSelectedAccounts();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < this.accountRows.length; i++) {
            View view = inflater.inflate(R.layout.choose_account_item, null);
            types2[i] = (TextView) view.findViewById(R.id.tv_type);
            codes[i] = (TextView) view.findViewById(R.id.tv_code);
            this.checkBoxes[i] = (CheckBox) view.findViewById(R.id.cb);
            types2[i].setText(TradeUtils.getMarketName(this.accountRows[i][0]));
            codes[i].setText(this.accountRows[i][1]);
            this.checkBoxes[i].setChecked(false);
            // A box starts checked when its account id equals any preselected id.
            for (String account : accounts) {
                if (this.accountRows[i][1].equals(account)) {
                    this.checkBoxes[i].setChecked(true);
                }
            }
            // index is copied into a final local so that each listener keeps its own row.
            final int index = i;
            // only one account of each type may stay checked
            this.checkBoxes[index].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a newly checked box acts: it unchecks the first other checked box of
                    // the same type and stops. Unchecking calls this listener again with isChecked
                    // false, which returns at once. Example: with A1 and A2 both of type "2" and
                    // A1 checked, checking A2 clears A1, while a type "3" box is untouched.
                    if (isChecked) {
                        int a = 0;
                        while (true) {
                            if (a < NewStockTwoMainActivity.this.checkBoxes.length) {
                                if (!NewStockTwoMainActivity.this.checkBoxes[a].isChecked() || index == a || !NewStockTwoMainActivity.this.accountRows[index][0].equals(NewStockTwoMainActivity.this.accountRows[a][0])) {
                                    a++;
                                } else {
                                    NewStockTwoMainActivity.this.checkBoxes[a].setChecked(false);
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                    }
                }
            });
            layout.addView(view);
        }
        return layout;
    }

    private ArrayList<String> collectSelectedAccounts() {
        int a;
        ArrayList<String> accounts = new ArrayList<>();
        boolean changReaded = false;
        // Saved rows are used only if one of them has column 0 equal to the current trade type as
        // text and column 1 equal to DEFAULT_MARKET. The static access and the getInstance()
        // access read the same static field.
        if (UserSession.accountLists != null) {
            a = 0;
            while (true) {
                String[][] strArr = UserSession.accountLists;
                if (a >= strArr.length) {
                    break;
                } else if (strArr[a][0].equals("" + TradeUtils.tradeType) && UserSession.getInstance().accountLists[a][1].equals(TradeConstants.DEFAULT_MARKET)) {
                    changReaded = true;
                    break;
                } else {
                    a++;
                }
            }
        }
        if (changReaded) {
            int a2 = 0;
            while (true) {
                String[][] strArr2 = UserSession.accountLists;
                if (a2 >= strArr2.length) {
                    break;
                }
                // Once such a row exists, the id in column 3 of every saved row is taken, whatever
                // its type.
                accounts.add(strArr2[a2][3]);
                a2++;
            }
        } else {
            // Otherwise the defaults are the type "3" and type "2" accounts from TradeUtils, and
            // either one is skipped when it is missing.
            String accountNo = TradeUtils.getAccountByMarket("3");
            if (accountNo != null) {
                accounts.add(accountNo);
            }
            String accountNo2 = TradeUtils.getAccountByMarket("2");
            if (accountNo2 != null) {
                accounts.add(accountNo2);
            }
        }
        return accounts;
    }

    // returns the saved rows without those matching both type and oaType
    private static String[][] removeAccount(String type, String oaType) {
        int a;
        // Expects accountLists to be non-null. It counts the matching rows to size the result,
        // then copies the remaining rows in order by reference. Example: rows (0,M), (1,M), (0,X)
        // with type 0 and oaType M give the last two rows.
        int size = 0;
        int a2 = 0;
        while (true) {
            if (a2 >= UserSession.getInstance().accountLists.length) {
                break;
            }
            if (UserSession.getInstance().accountLists[a2][0].equals("" + type) && UserSession.getInstance().accountLists[a2][1].equals(oaType)) {
                size++;
            }
            a2++;
        }
        // The result is created 3 wide, but every slot is then replaced by an existing 4-column
        // row, so the rows keep all their columns.
        String[][] res = (String[][]) Array.newInstance(String.class, UserSession.getInstance().accountLists.length - size, 3);
        int i = 0;
        int b = 0;
        while (true) {
            if (i >= UserSession.getInstance().accountLists.length) {
                break;
            }
            // A row is kept if its type differs, or if its type matches but its oaType does not;
            // only a row matching both is skipped.
            if (!UserSession.getInstance().accountLists[i][0].equals("" + type)) {
                res[b] = UserSession.getInstance().accountLists[i];
                b++;
                a = i;
            } else if (UserSession.getInstance().accountLists[i][1].equals(oaType)) {
                a = i;
            } else {
                a = i;
                res[b] = UserSession.getInstance().accountLists[i];
                b++;
            }
            i = a + 1;
        }
        return res;
    }

    @Override
    public int getInitialTab() {
        return this.tabType;
    }

    @Override
    public String getRightTitle() {
        return getResources().getString(R.string.NewStockMenu_XGSG);
    }

    @Override
    public int getTitlesResId() {
        // Trade type 1 uses the margin array unless that array is empty, in which case it falls
        // back. Type 0 and every other value use the ordinary array.
        int i = TradeUtils.tradeType;
        if (i == 0) {
            return R.array.newstock_two;
        }
        if (i == 1) {
            String[] strArr = getResources().getStringArray(R.array.newstock_two_margin);
            if (strArr == null || strArr.length == 0) {
                return R.array.newstock_two;
            }
            return R.array.newstock_two_margin;
        }
        return R.array.newstock_two;
    }

    public void showAccountDialog() {
        // With no qualifying accounts the custom view is null, and confirm returns at once if
        // checkBoxes was never built.
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("选择股东账号");
        dialog.setCustomView(createAccountView());
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                CheckBox[] checkBoxArr = NewStockTwoMainActivity.this.checkBoxes;
                if (checkBoxArr == null) {
                    return;
                }
                int i = 0;
                // Counts the checked boxes; the count decides whether the choice is refused,
                // replaces the saved rows, or is saved per type.
                int count = 0;
                while (true) {
                    if (i >= checkBoxArr.length) {
                        break;
                    }
                    if (checkBoxArr[i].isChecked()) {
                        count++;
                    }
                    i++;
                }
                // With no box checked, the dialog is marked with setNoAutoDismiss(true) and a
                // toast is shown.
                if (count == 0) {
                    dialog.setNoAutoDismiss(true);
                    NewStockTwoMainActivity.this.showShortToast("必须选一个股东账号");
                    return;
                }
                // A single choice is saved with replaceOld true, so every saved row of this trade
                // type and DEFAULT_MARKET is removed before the new row is appended.
                if (count == 1) {
                    int i2 = 0;
                    while (true) {
                        if (i2 >= NewStockTwoMainActivity.this.checkBoxes.length) {
                            break;
                        } else if (NewStockTwoMainActivity.this.checkBoxes[i2].isChecked()) {
                            NewStockTwoMainActivity.saveAccount("" + TradeUtils.tradeType, TradeConstants.DEFAULT_MARKET, NewStockTwoMainActivity.this.accountRows[i2][0], NewStockTwoMainActivity.this.accountRows[i2][1], true);
                            break;
                        } else {
                            i2++;
                        }
                    }
                } else if (count == 2) {
                    String[] type = new String[2];
                    int n = 0;
                    int i3 = 0;
                    while (true) {
                        if (i3 >= NewStockTwoMainActivity.this.checkBoxes.length) {
                            break;
                        } else if (NewStockTwoMainActivity.this.checkBoxes[i3].isChecked()) {
                            type[n] = NewStockTwoMainActivity.this.accountRows[i3][0];
                            n++;
                        }
                        i3++;
                    }
                    if (type[0].equals(type[1])) {
                        dialog.setNoAutoDismiss(true);
                        NewStockTwoMainActivity.this.showShortToast("保存时最多两个且只能是一个沪A一个深A");
                    }
                    int i4 = 0;
                    while (true) {
                        CheckBox[] checkBoxArr2 = NewStockTwoMainActivity.this.checkBoxes;
                        if (i4 >= checkBoxArr2.length) {
                            break;
                        }
                        if (checkBoxArr2[i4].isChecked()) {
                            NewStockTwoMainActivity.saveAccount("" + TradeUtils.tradeType, TradeConstants.DEFAULT_MARKET, NewStockTwoMainActivity.this.accountRows[i4][0], NewStockTwoMainActivity.this.accountRows[i4][1], false);
                        }
                        i4++;
                    }
                } else {
                    dialog.setNoAutoDismiss(true);
                    NewStockTwoMainActivity.this.showShortToast("保存时最多两个且只能是一个沪A一个深A");
                }
            }
        });
        dialog.setCancelButton("取消", null);
        dialog.showIn(this);
    }

    @Override
    public void setFragments(ArrayList<Fragment> fragments) {
        Resources res = getResources();
        // The "type" extra picks the starting tab; getInt gives 0 when it is absent.
        Bundle values = getIntent().getExtras();
        if (values != null) {
            this.tabType = values.getInt("type");
        }
        // Fragments are added in title order. A title that matches none of the branches adds no
        // fragment, so the list can be shorter than the titles.
        for (String title : getTitles()) {
            if (title.equals(res.getString(R.string.one_key_stock))) {
                fragments.add(new NewStockBatchScreen());
            } else if (title.equals(res.getString(R.string.shot_search))) {
                // The query tab gets filter true only when the titles also include the KZZSG tab;
                // otherwise it gets no arguments.
                Fragment fragment = new NewStockQueryFragment();
                String[] titles = getTitles();
                for (String title2 : titles) {
                    if (title2.equals(res.getString(R.string.ConvertibleBondMenu_KZZSG))) {
                        Bundle data = new Bundle();
                        data.putBoolean("filter", true);
                        fragment.setArguments(data);
                    }
                }
                fragments.add(fragment);
            } else if (title.equals(res.getString(R.string.NewStockMenu_RGXX))) {
                Fragment fragment = new NewStockFilterScreen();
                // The category depends on whether TradeUtils.tradeType is 0, and that same Bundle
                // becomes the fragment's arguments.
                if (values == null) {
                    values = new Bundle();
                }
                if (TradeUtils.tradeType == 0) {
                    // This writes into the intent's extras Bundle, or into a new one if the intent
                    // has no extras.
                    values.putInt("category", 12926);
                } else {
                    values.putInt("category", 12940);
                }
                fragment.setArguments(values);
                fragments.add(fragment);
            } else if (title.equals(res.getString(R.string.ConvertibleBondMenu_KZZSG))) {
                fragments.add(NewStockFactory.create());
            } else if (title.equals(res.getString(R.string.NewStockMenu_Other))) {
                fragments.add(new NewStockMenuFragment());
            }
        }
    }

    /**
     * Writes one {type, oaType, accountType, accountId} row into UserSession.accountLists and
     * always ends by saving the session with 62. With replaceOld false, an existing row matching
     * type, oaType and accountType gets the new id; if there is none, a row is appended. With
     * replaceOld true, every row matching type and oaType is removed first and then the new row is
     * appended. Example: starting from (0,M,2,A1), saving (0,M,2,A2,false) updates that row to A2,
     * while (0,M,3,B1,true) leaves only the new row.
     */
    public static void saveAccount(String type, String oaType, String accountType, String accountId, boolean replaceOld) {
        String[][] list;
        boolean updated = false;
        // A null list becomes a one-row list holding just this entry.
        if (UserSession.getInstance().accountLists == null) {
            UserSession.getInstance().accountLists = (String[][]) Array.newInstance(String.class, 1, 4);
            UserSession.getInstance().accountLists[0][0] = type;
            UserSession.getInstance().accountLists[0][1] = oaType;
            UserSession.getInstance().accountLists[0][2] = accountType;
            UserSession.getInstance().accountLists[0][3] = accountId;
        } else {
            int a = 0;
            if (!replaceOld) {
                while (true) {
                    if (a >= UserSession.getInstance().accountLists.length) {
                        break;
                    } else if (!UserSession.getInstance().accountLists[a][0].equals("" + type) || !UserSession.getInstance().accountLists[a][1].equals(oaType) || !UserSession.getInstance().accountLists[a][2].equals(accountType)) {
                        a++;
                    } else {
                        UserSession.getInstance().accountLists[a][3] = accountId;
                        updated = true;
                        break;
                    }
                }
            } else {
                UserSession.getInstance().accountLists = removeAccount(type, oaType);
            }
            if (!updated) {
                // append a new row
                String[][] list2 = (String[][]) UserSession.getInstance().accountLists.clone();
                UserSession.getInstance().accountLists = (String[][]) Array.newInstance(String.class, list2.length + 1, 4);
                int i = 0;
                while (true) {
                    list = UserSession.getInstance().accountLists;
                    if (i >= list2.length) {
                        break;
                    }
                    list[i] = list2[i];
                    i++;
                }
                list[list2.length][0] = type;
                UserSession.getInstance().accountLists[list2.length][1] = oaType;
                UserSession.getInstance().accountLists[list2.length][2] = accountType;
                UserSession.getInstance().accountLists[list2.length][3] = accountId;
            }
        }
        // Runs on every path, including when only an id was overwritten.
        UserSession.getInstance().save(62);
    }
}
