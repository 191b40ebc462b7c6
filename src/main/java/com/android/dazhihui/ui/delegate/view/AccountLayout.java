/*
 * Builds a one-row account bar in code: a weighted text with the logged-in name and account, and a
 * check box whose changes go to an optional listener. reload only refreshes the text. setData also
 * collects other stored accounts of the given trade type, and if any exist and a
 * DelegateMainFragment has been set, the text opens a chooser that switches to the picked account.
 * setDelegateMainFragment must therefore be called before setData.
 */
package com.android.dazhihui.ui.delegate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易首页顶部的账号条：当前登录的客户名和账号，右边的勾选框展开或收起资金栏的说明。mode 为交易类别（0 普通，1 信用，2 期权）；
 * 多账号时（setData）点账号可选本机登录过的同类账号，由交易页 DelegateMainFragment 切换过去。
 */
public class AccountLayout extends LinearLayout {

    /**
     * Receives the new check box state each time it changes; nothing else is reported through it.
     */
    public interface OnAccountChangeListener {
        void onCheckChanged(boolean isChecked);
    }

    private final TextView accountText;
    private final CheckBox showCheck;
    private int mode;
    private DelegateMainFragment delegateMainFragment;
    private OnAccountChangeListener listener;

    public AccountLayout(Context context) {
        this(context, null);
    }

    public AccountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding is 10 dp on the sides and half that on top and bottom, converted to pixels with
        // the screen density.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        accountText = new TextView(context);
        accountText.setTextColor(0xFF333333);
        // Width 0 with weight 1 lets the text take all the space the check box leaves.
        addView(accountText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        showCheck = new CheckBox(context);
        showCheck.setText("资产说明");
        showCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onCheckChanged(isChecked);
                }
            }
        });
        addView(showCheck);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDelegateMainFragment(DelegateMainFragment fragment) {
        this.delegateMainFragment = fragment;
    }

    public void setOnAccountChangeListener(OnAccountChangeListener listener) {
        this.listener = listener;
    }

    /** 显示当前登录的客户名和账号。 */
    public void reload() {
        accountText.setText(TradeUtils.userName + "  " + TradeUtils.formatAccount(TradeUtils.account));
        // Clearing the click listener means that calling reload after setData removes the account
        // switch.
        accountText.setOnClickListener(null);
    }

    /** 同 reload；本机还登录过同类别的其他账号时，点账号可选一个切换过去。 */
    public void setData(final int type) {
        reload();
        final List<String> others = new ArrayList<>();
        if (UserSession.tradeAccounts != null) {
            for (String[] row : UserSession.tradeAccounts) {
                // A row counts when it has at least three entries, its first entry equals the type
                // as text, and its third is a non-null account other than the current one. For
                // type 1, a row {"1", x, "123"} adds "123" unless 123 is the logged-in account.
                if (row.length > 2 && String.valueOf(type).equals(row[0]) && row[2] != null && !row[2].equals(TradeUtils.account)) {
                    others.add(row[2]);
                }
            }
        }
        if (others.isEmpty() || delegateMainFragment == null) {
            return;
        }
        accountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext()).setTitle("切换账号")
                        .setItems(others.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is an index into others, because the dialog items were
                                // made from that list in the same order.
                                delegateMainFragment.switchAccount(type, others.get(which));
                            }
                        }).show();
            }
        });
    }
}
