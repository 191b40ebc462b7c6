/*
 * Runs the offer-repurchase permission cancellation screen. On init it sends the same 12376 query
 * as the signing screen and keeps only accounts whose status is "1". It sorts them by the rank in
 * TradeUtils.accounts and lists them in a drop-down. The logoff button sends a 12380 request with
 * field 1026 set to 1 for the selected account, and the cancel button closes the screen. Replies
 * are matched to queryRequest or logoffRequest by object identity in handleResponse.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 权限注销
 */
public class OfferRepurchaseAuthorityLogoff extends DelegateBaseActivity implements View.OnClickListener,
        DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DzhHeader header;
    private DropDownEditTextView accountSpinner;
    /**
     * Holds only status-"1" accounts, and stays null unless a query reply yields at least one such
     * account.
     */
    private ArrayList<Account> accounts;
    private Button cancelButton,logoffButton;
    
    static class Entry {
    }
    
    static class Account {
        String code;
        String name;
        String status;
        String account;
    }
    
    /**
     * Ranks each account by the third column of the TradeUtils.accounts row whose code and name
     * match, or 0 when none match. Ranks 3 and 1 make compare return 1 - 3 = -2, so the rank-3
     * account sorts first.
     */
    private final Comparator<Account> comparator = new Comparator<Account>() {
        
        @Override
        public int compare(Account lhs, Account rhs) {
            String code1 = lhs.code;
            String name1 = lhs.name;
            String code2 = rhs.code;
            String name2 = rhs.name;
            int r1 = 0, r2 = 0;
            for (int j = 0; j < TradeUtils.accounts.length; j++) {
                if (TradeUtils.accounts[j][0].equals(code1) && TradeUtils.accounts[j][1].equals(name1)) {
                    r1 = DataUtils.parseIntSafe(TradeUtils.accounts[j][2]);
                }
                if (TradeUtils.accounts[j][0].equals(code2) && TradeUtils.accounts[j][1].equals(name2)) {
                    r2 = DataUtils.parseIntSafe(TradeUtils.accounts[j][2]);
                }
            }
            return r2 - r1;
        }
    };
    
    private void populateAccountSpinner() {
        ArrayList<String> accountList = new ArrayList<String>();
        for (Account a : accounts) {
            // Every entry in accounts already has status "1", so no row is skipped and spinner
            // position i stays equal to accounts index i.
            if ("1".equals(a.status)) {
                accountList.add(TradeUtils.getAccountTypeName(a.code) + " " + a.name);
            }
        }
        accountSpinner.setDataList(accountList, 0, true);
    }
    
    private void initViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        accountSpinner = (DropDownEditTextView) findViewById(R.id.spAccount);
        accountSpinner.setEditable(false);
        accountSpinner.setSelectIcon(R.drawable.arrow_right_contract);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        logoffButton = (Button) findViewById(R.id.btnLogoff);
        cancelButton.setOnClickListener(this);
        logoffButton.setOnClickListener(this);
    }
    
    /**
     * Stores the request in logoffRequest before sending so handleResponse can recognise the
     * reply.
     */
    private void submitLogoff(String account, String code, String name) {
        TradePacket tp = TradeUtils.createPacket("12380");
        tp.setIntValue("1026", 1);
        tp.setValue("1864", account);
        tp.setValue("1021", code);
        tp.setValue("1019", name);
        CryptoPacket[] cps = {new CryptoPacket(tp.toBytes())};
        registRequestListener(logoffRequest = new TradeRequest(cps));
        sendRequest(logoffRequest, true);
    }
    
    /**
     * Splits on the character with code 2 and creates one Entry per complete group of four fields.
     * A trailing partial group is dropped, for example 6 fields give 1 Entry.
     */
    private ArrayList<Entry> parseEntries(String query) {
        ArrayList<Entry> list = new ArrayList<Entry>();
        final char splitter = (char) 2;
        String datas[] = query.split("\\" + String.valueOf(splitter), -1);
        int entries = datas.length / 4;
        
        for (int i = 0; i < entries; i++) {
            Entry e = new Entry();
            String tradeType = datas[4 * i + 0];
            String terminalNo = datas[4 * i + 1];
            String authExpireDate = datas[4 * i + 2];
            String delegateExpireDate = datas[4 * i + 3];
            list.add(e);
        }
        return list;
    }
    
    @Override
    public boolean OnChildClick(View v) {
        final int id = (Integer) v.getTag();
        switch (id) {
            case 0:
                finish();
                return false;
        }
        return false;
    }
    
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig tc) {
        tc.title = "权限注销";
        tc.style = 40;
        tc.listener = this;
    }
    
    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }
    
    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }
    
    private TradeRequest queryRequest = null;
    private TradeRequest logoffRequest = null;
    
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 tradeResponse2 = (TradeResponse2) response;
        CryptoPacket top = tradeResponse2.getCryptoPacket();
        if (CryptoPacket.checkConnected(top, this)) {
            TradePacket tp = TradePacket.parse(top.getPayload());
            if (request == queryRequest) {
                // Declared outside the success branch so the empty check after it also covers a
                // reply with zero rows.
                ArrayList<Account> a = new ArrayList<Account>();
                if (tp.isSuccess()) {
                    if (tp.getRowCount() > 0) {
                        String accounts = Functions.safeString(tp.getValue(0, "1326"));
                        String account = Functions.safeString(tp.getValue(0, "1864"));
                        String entries = Functions.safeString(tp.getValue(0, "1867"));
                        String accountNameList = Functions.safeString(tp.getValue(0, "1800"));
                        String lines[] = accounts.split("\\|");
                        
                        for (String line : lines) {
                            // Without a limit, trailing empty fields are removed, so "A,B," gives
                            // two fields and the line is skipped.
                            String fields[] = line.split(",");
                            if (fields.length < 3) {
                                continue;
                            }
                            Account acc = new Account();
                            acc.code = fields[0];
                            acc.name = fields[1];
                            acc.status = fields[2];
                            // Accounts with any status other than "1" are left out, because only
                            // opened permissions can be cancelled.
                            if ("1".equals(acc.status)) {
                                acc.account = account;
                                parseEntries(entries);
                                a.add(acc);
                            }
                        }
                        // accounts and the spinner change only when something was found; otherwise
                        // the earlier value stays, normally null.
                        if (a.size() > 0) {
                            Collections.sort(a, comparator);
                            this.accounts = a;
                            populateAccountSpinner();
                        }
                    }
                } else {
                    showMessage(tp.getMessage(), true);
                    // Returns so the failure message is not followed by the no-account message
                    // below.
                    return;
                }
                // Reached with an empty list both when the reply has no rows and when no line has
                // status "1".
                if (a.isEmpty()) {
                    showMessage("您暂无可注销权限的账户！", true);
                }
            } else if (request == logoffRequest) {
                if (tp.isSuccess()) {
                    String msg = Functions.safeString(tp.getValue(0, "1208"));
                    showMessage(msg, true);
                } else {
                    promptTrade(tp.getMessage());
                }
            }
        }
    }
    
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_authority_logoff_layout);
        initViews();
        queryAccounts();
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogoff) {
            // A null or empty list, for example after a failed query, shows a message instead of
            // indexing into it.
            if (accounts != null && !accounts.isEmpty()) {
                final Account a = accounts.get(accountSpinner.getSelectedItemPosition());
                submitLogoff(a.account, a.code, a.name);
            } else {
                showMessage("未取到可注销权限的账户！", true);
            }
        } else if (R.id.btnCancel == v.getId()) {
           finish();
        }
    }
    
    /**
     * 查询账户及协议内容
     */
    public void queryAccounts() {
        // Without a login no query is sent, so accounts stays null and the logoff button only
        // shows its message.
        if (!TradeUtils.isLoggedIn()) return;
        
        TradePacket tp = TradeUtils.createPacket("12376");
        tp.setValue("1026", "3");
        CryptoPacket[] cps = {new CryptoPacket(tp.toBytes())};
        registRequestListener(queryRequest = new TradeRequest(cps));
        sendRequest(queryRequest, true);
    }
}
