/*
 * Extends the shared header and serves as its own title source and click listener. reset passes
 * this object to setup, and createTitleObj then sets the title from the login state. Logged out,
 * the header shows only back and title; logged in, it adds the account to the title, a right text,
 * and a popup list of stored accounts plus an add entry. Taps on back, title and popup items go to
 * the three optional listeners.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.delegate.service.TradeAccount;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * The trade tab's title bar: back arrow, the title "交易" (with the account once logged in) and,
 * while logged in, "退出" on the right and the stored accounts (and "添加账号") in a list under
 * the title.
 */
public class TradeHeader extends DzhHeader implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private TradeHeaderBackListener backListener;
    private TradeHeaderChildListener childListener;
    private TradeHeaderPopListener popListener;
    /**
     * Kept in the same order as the popup items, so a popup position maps back to its account.
     */
    private final List<TradeAccount> popAccounts = new ArrayList<>();

    public TradeHeader(Context context) {
        this(context, null);
    }

    public TradeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackClickListener(TradeHeaderBackListener listener) {
        this.backListener = listener;
    }

    public void setChildClickedListener(TradeHeaderChildListener listener) {
        this.childListener = listener;
    }

    public void setPopItemClickedListener(TradeHeaderPopListener listener) {
        this.popListener = listener;
    }

    /** Shows the header for the current login state. */
    public void reset() {
        setup(getContext(), this);
    }

    public TextView getRightText() {
        return (TextView) findViewById(R.id.head_right_text);
    }

    @Override
    public void createTitleObj(Context context, TitleConfig config) {
        config.style = STYLE_BACK | STYLE_TITLE;
        config.title = "交易";
        config.listener = this;
        TradeAccount current = TradeManager.getInstance().getCurrentAccount();
        // Both a login and a current account are needed; otherwise the config keeps only back and
        // title.
        if (!TradeUtils.isLoggedIn() || current == null) {
            return;
        }
        config.title = "交易 " + current.getAccount();
        config.style |= STYLE_RIGHT_TEXT;
        config.rightText = "退出";
        // Clearing first keeps the list from growing each time another reset rebuilds the title.
        popAccounts.clear();
        List<String> items = new ArrayList<>();
        List<TradeAccount> accounts = TradeManager.getInstance().getAccounts();
        if (accounts != null) {
            for (TradeAccount a : accounts) {
                popAccounts.add(a);
                items.add(a.getAccount());
            }
        }
        items.add("添加账号");
        config.popupAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        config.popupItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popListener == null) {
                    return;
                }
                // The add entry sits at position popAccounts.size(). With two stored accounts,
                // positions 0 and 1 report those accounts, and position 2 reports an add request
                // with a null mode and account.
                if (position >= popAccounts.size()) {
                    popListener.onLoginResult(true, null, null);
                } else {
                    TradeAccount a = popAccounts.get(position);
                    popListener.onLoginResult(false, String.valueOf(a.getEntrustMode()), a.getAccount());
                }
            }
        };
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    public boolean OnChildClick(View v) {
        Object tag = v.getTag();
        if (Integer.valueOf(TAG_BACK).equals(tag)) {
            // Back returns the listener's answer, or false when no back listener is set; every
            // other tag returns true.
            return backListener != null && backListener.restoreBottomIndex();
        }
        if (Integer.valueOf(TAG_TITLE).equals(tag) && childListener != null) {
            childListener.onHeaderEvent();
        }
        return true;
    }
}
