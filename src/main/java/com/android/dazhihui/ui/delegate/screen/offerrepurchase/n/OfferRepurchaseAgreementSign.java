/*
 * Runs the offer-repurchase permission signing screen. On init it sends a 12376 query and builds
 * an Account list from row 0 of the reply, sorts it, and fills the account drop-down. Picking an
 * account rebuilds one clickable row per protocol. Tapping a row opens
 * OfferRepurchaseAgreementActivity with the row's index. A RESULT_OK reply carrying that index
 * marks the row read in readStates and greys it. The check image can be ticked only once every
 * readStates entry is true, and only then does the sign button send a 12380 request for the
 * selected account. A successful reply leads to OfferRepurchaseAutoBalance.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferRepurchaseAgreementSign extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * textViews and readStates are rebuilt together by loadProtocols and keyed by the protocol's
     * position. That position is also the row's view id and the page_key passed to the reader
     * screen and read back in onActivityResult.
     */
    private List<TextView> textViews= new ArrayList<>();
    private Map<Integer,Boolean> readStates = new HashMap<>();
    private LinearLayout protocolLayout;
    private ImageView checkImage;
    /**
     * Set only when the check image is tapped while every readStates entry is true. loadProtocols
     * clears it, and the sign button submits only while it holds.
     */
    protected boolean allRead;
    private Button signButton;
    private DzhHeader header;
    private DropDownEditTextView accountSpinner;
    /**
     * Null until a successful query reply is handled. Its sorted order matches the spinner rows
     * one to one, so the spinner's selected position indexes straight into it.
     */
    private ArrayList<Account> accounts;

    static class Protocol {
        String name;
        String url;
    }
    static class Account {
        String code;
        String name;
        String account;
        String status;
        ArrayList<Protocol> protocols;
    }

    /**
     * Worked example: with lhs ranked 5 and rhs ranked 2, compare returns 2 - 5 = -3, so the
     * rank-5 account is placed first.
     */
    private final Comparator<Account> comparator = new Comparator<Account>() {

        @Override
        public int compare(Account lhs, Account rhs) {
            String code1 = lhs.code;
            String name1 = lhs.name;
            String code2 = rhs.code;
            String name2 = rhs.name;
            int r1 = 0, r2 = 0;
            // The loop does not stop at a match, so if several rows match the same account, the
            // rank from the last matching row is kept.
            for (int j = 0; j < TradeUtils.accounts.length; j++) {
                if (TradeUtils.accounts[j][0].equals(code1) && TradeUtils.accounts[j][1].equals(name1)) {
                    r1 = DataUtils.parseIntSafe(TradeUtils.accounts[j][2]);
                }
                if (TradeUtils.accounts[j][0].equals(code2) && TradeUtils.accounts[j][1].equals(name2)) {
                    r2 = DataUtils.parseIntSafe(TradeUtils.accounts[j][2]);
                }
            }
            // Rank comes from the row of TradeUtils.accounts whose first two columns match
            // both code and name; an account with no matching row ranks 0. Returning r2 - r1 sorts
            // higher ranks first, so an unlisted account falls behind any account with a positive
            // rank.
            return r2 - r1;
        }
    };

    /**
     * Adds one label per account in list order: the type name, the account name, and a suffix
     * chosen by status "1" versus any other value. Row i of the spinner is therefore
     * accounts.get(i).
     */
    private void populateAccountSpinner() {
        ArrayList<String> accountList = new ArrayList<>();
        for (Account a : accounts) {
            String status = ("1".equals(a.status)) ? " （已开通）" : " （未开通）";
            accountList.add(TradeUtils.getAccountTypeName(a.code) + " " + a.name + status);
        }
        accountSpinner.setDataList(accountList, 0, true);
    }

    private void initViews() {
        header =  (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        protocolLayout = (LinearLayout) findViewById(R.id.llProtocol);
        checkImage = (ImageView) findViewById(R.id.imgCheck);
        signButton = (Button) findViewById(R.id.btnSign);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allRead) {
                    // accounts stays null when the query was never sent or failed, so a tap in
                    // that state does nothing.
                    if (accounts == null || accounts.isEmpty()) return;
                    final OfferRepurchaseAgreementSign.Account a = accounts.get(accountSpinner.getSelectedItemPosition());
                    submitSign(a.account, a.code, a.name);
                } else {
                    showAlert("提示", "阅读完以上协议,请打钩");
                }
            }
        });
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If readStates is empty, for example an account with no protocols, the loop never
                // runs and the box can be ticked straight away.
                boolean readCompleted = true;
                for (Map.Entry<Integer, Boolean> entry : readStates.entrySet()) {
                    if (!entry.getValue()) {
                        readCompleted = false;
                        break;
                    }
                }
                if (readCompleted) {
                    checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                    allRead = true;
                } else {
                    showAlert("提示", "经检测您还未阅读完以上协议,请按顺序依次阅读");
                }
            }
        });

        accountSpinner = (DropDownEditTextView) findViewById(R.id.spAccount);
        accountSpinner.setEditable(false);
        accountSpinner.setSelectIcon(R.drawable.arrow_right_contract);
        // Each selection change reloads that account's protocol rows, which discards any read
        // marks and untick state from the previous account.
        accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String value, int position) {
                if (accounts == null || accounts.isEmpty()) return;
                loadProtocols(position);
            }
        });
    }

    /**
     * Splits on the character with code 2 and takes fields in groups of four: name, code, content,
     * url. For example, 9 fields give 2 protocols and the ninth field is ignored. Only name and
     * url are kept on the Protocol.
     */
    private ArrayList<Protocol> parseProtocols(String query) {
        ArrayList<Protocol> list = new ArrayList<>();
        final char splitter = (char) 2;
        // The -1 limit keeps trailing empty fields, so an empty last url still counts toward the
        // group of four instead of shrinking the array.
        String datas[] = query.split("\\" + String.valueOf(splitter), -1);
        int entries = datas.length / 4;

        for (int i = 0; i < entries; i++) {
            OfferRepurchaseAgreementSign.Protocol p = new OfferRepurchaseAgreementSign.Protocol();
            p.name = datas[4*i+0];
            String code = datas[4*i+1];
            String content = datas[4*i+2];
            p.url = datas[4*i+3];
            list.add(p);
        }
        return list;
    }

    /**
     * 加载协议
     *
     * @param position 账户下标
     */
    private void loadProtocols(int position) {
        // State from a previously shown account is cleared first so its read marks cannot satisfy
        // the check for the new list.
        allRead = false;
        checkImage.setBackgroundResource(R.drawable.news_comment_cbox_normal);
        protocolLayout.removeAllViews();
        textViews.clear();
        readStates.clear();
        for (int i = 0; i < accounts.get(position).protocols.size(); i++) {
            final Protocol p = accounts.get(position).protocols.get(i);
            TextView item = new TextView(this);
            item.setGravity(Gravity.CENTER_VERTICAL);
            //设置文字为20sp号超链接
            item.setId(i);
            // The click listener reads the Protocol back from this tag to get the title and url.
            item.setTag(p);
            item.setOnClickListener(itemClickListener);
            item.setTextSize(20.f);
            item.setTextColor(getResources().getColor(R.color.contract_color));
            item.setPadding(getResources().getDimensionPixelOffset(R.dimen.dip20),
                    getResources().getDimensionPixelOffset(R.dimen.dip10),
                    getResources().getDimensionPixelOffset(R.dimen.dip20),
                    getResources().getDimensionPixelOffset(R.dimen.dip10));
            item.getPaint().setAntiAlias(true);
            item.setClickable(true);
            item.setText(p.name);

            View lineView = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dipHalf));
            lineView.setLayoutParams(params);
            lineView.setBackgroundResource(R.color.background_gray_light);

            textViews.add(item);
            protocolLayout.addView(item);
            protocolLayout.addView(lineView);

            // Every row starts unread, so the check image stays blocked until each one comes back
            // with RESULT_OK.
            readStates.put(i, false);
        }

        // Status "1" disables signing for an account that is already opened; any other status
        // enables it.
        if ("1".equals(accounts.get(position).status)) {
            signButton.setEnabled(false);
        } else {
            signButton.setEnabled(true);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int key = v.getId();
            OfferRepurchaseAgreementSign.Protocol p = (OfferRepurchaseAgreementSign.Protocol) v.getTag();
            // A protocol with an empty url opens nothing. Its readStates entry then stays false,
            // and the box cannot be ticked for that account.
            if (!TextUtils.isEmpty(p.url)) {
                Intent intent = new Intent(OfferRepurchaseAgreementSign.this, OfferRepurchaseAgreementActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("names", p.name);// 标题
                bundle.putString("nexturl", p.url);// 网址
                // Returned unchanged by the reader screen so onActivityResult knows which row was
                // read.
                bundle.putInt("page_key", key);
                bundle.putBoolean("ISSHOWTITLE", false);
                // Adds the GBK encoding hint only when the app flag equals this value.
                if (8635 == AppConfig.getFlag()) {
                    bundle.putString("encode_type", "GBK");
                }
                intent.putExtras(bundle);
                // Request code 0 is not checked in onActivityResult; only resultCode and the
                // page_key extra decide the outcome.
                startActivityForResult(intent, 0);
            }
        }
    };

    @Override
    public boolean OnChildClick(View v) {
        // The header button tagged 0 closes the screen; every other tag is ignored.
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
        tc.title = String.format("%s权限开通", getResources().getString(R.string.TradeMenu_OfferRepurchase));
        tc.style = 40;
        tc.listener = this;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    protected void showAlert(String title, String msg) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        dialog.setContentText(msg);
        dialog.setConfirmButton("确认", null);
        dialog.showIn(this);
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    /**
     * handleResponse tells replies apart by comparing the request object itself with these fields.
     * A reply to a request that a later send has replaced matches neither field.
     */
    private TradeRequest confirmRequest = null;// 确认签约请求
    private TradeRequest queryRequest = null;// 账户&协议查询请求
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 tradeResponse2 = (TradeResponse2) response;
        CryptoPacket top = tradeResponse2.getCryptoPacket();
        // The payload is parsed only when checkConnected returns true; otherwise the reply is
        // dropped here.
        if (CryptoPacket.checkConnected(top, this)) {
            TradePacket tp = TradePacket.parse(top.getPayload());
            if (request == queryRequest) {
                if (tp.isSuccess()) {
                    if (tp.getRowCount() > 0) {
                        // Only row 0 is read. The same account number and protocol string apply to
                        // every listed account.
                        String accounts    = Functions.safeString(tp.getValue(0, "1326"));
                        String account     = Functions.safeString(tp.getValue(0, "1864"));
                        String protocols   = Functions.safeString(tp.getValue(0, "1867"));
                        String accountNameList = Functions.safeString(tp.getValue(0,"1800"));
                        // Entries are separated by "|". An empty field gives one empty line, which
                        // is skipped below, leaving an empty list.
                        String lines[] = accounts.split("\\|");
                        ArrayList<Account> a = new ArrayList<>();
                        for (String line : lines) {
                            // The -1 limit keeps a trailing empty status, so "A,B," still yields
                            // three fields and an account with an empty status.
                            String fields[] = line.split(",", -1);
                            if (fields.length < 3) continue;
                            Account acc = new Account();
                            acc.code = fields[0];
                            acc.name = fields[1];
                            acc.status=fields[2];
                            acc.account = account;
                            // The same protocol string is parsed again for each account, so each
                            // account gets its own list with identical contents.
                            acc.protocols = parseProtocols(protocols);
                            a.add(acc);
                        }
                        // Sorted before publishing so spinner positions and list indices agree.
                        Collections.sort(a, comparator);
                        this.accounts = a;
                        populateAccountSpinner();
                    } else {
                        showMessage("您暂无可开通权限的账户！", true);
                    }
                } else {
                    showMessage(tp.getMessage(), true);
                }
            }
            else if (request == confirmRequest) {
                if (tp.isSuccess()) {
                    String msg = Functions.safeString(tp.getValue(0, "1208"));
                    // The dialog shows field 1208 from row 0. Confirming opens
                    // OfferRepurchaseAutoBalance and closes this screen.
                    showMessageDialog(msg,new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            startActivity(OfferRepurchaseAutoBalance.class);
                            finish();
                        }
                    });
                } else {
                    promptTrade(tp.getMessage());
                }
            }
        }
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_agreement_sign_layout);
        initViews();
        queryAccounts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getInt returns 0 when page_key is absent, which would mark the first row read.
        if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
            int key = data.getExtras().getInt("page_key");
            textViews.get(key).setTextColor(getResources().getColor(R.color.text_gray));
            readStates.put(key, true);
        }
    }

    /**
     * 查询账户及协议内容
     */
    public void queryAccounts() {
        // Without a login no request is sent and accounts stays null.
        if (!TradeUtils.isLoggedIn()) return;

        TradePacket tp = TradeUtils.createPacket("12376");
        tp.setValue("1026", "3");
        CryptoPacket[] cps = { new CryptoPacket(tp.toBytes()) };
        // The new request is kept in queryRequest so handleResponse can recognise its reply.
        registRequestListener(queryRequest = new TradeRequest(cps));
        sendRequest(queryRequest, true);
    }

    /**
     * 提交签约请求
     */
    private void submitSign(String account, String code, String name) {
        TradePacket tp = TradeUtils.createPacket("12380");
        // Field 1026 is 0 here, while the logoff screen sends the same 12380 packet with 1.
        tp.setIntValue("1026", 0);
        tp.setValue("1864", account);
        tp.setValue("1021", code);
        tp.setValue("1019", name);
        CryptoPacket[] cps = { new CryptoPacket(tp.toBytes()) };
        registRequestListener(confirmRequest = new TradeRequest(cps));
        sendRequest(confirmRequest, true);
    }
}
