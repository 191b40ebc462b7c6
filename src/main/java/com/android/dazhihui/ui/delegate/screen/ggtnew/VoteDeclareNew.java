/*
 * Vote declaration screen that takes a security code, name, announcement number, proposal number
 * and market type from the launching intent. It lists the shareholder accounts from GgtTradeMenu
 * for that market type and lets the user enter agree, disagree and abstain counts. init builds the
 * views and then loads data, which sends an account query (12670) and, under one app flag, a
 * proposal query (12990). handleResponse routes each reply by comparing it against the stored
 * request fields, and the account reply may move the spinner selection. Submitting validates the
 * input and shows a confirmation dialog; only its confirm button sends the vote packet (12674),
 * and that reply is shown in a dialog that closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class VoteDeclareNew extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    private DropDownEditTextView accountSpinner;
    private DzhHeader header;
    private Button submitButton;
    private TextView nameText;
    private TextView codeText;
    private TextView noticeNoText;
    private EditText agreeNum;
    private EditText disagreeNum;
    private EditText giveupNum;
    private EditText proposalNum;
    private TextView contentText;
    /**
     * Rows come from GgtTradeMenu: index 0 is the market value passed to getMarketName and
     * compared with field 1021, index 1 is the account sent as field 1019, and index 2 is a flag
     * where "1" marks the row preferred on auto-selection.
     */
    private String[][] shareholderAccounts;
    private String code;
    private String name;
    private String proposalCode;
    private String announceCode;
    /**
     * Stays 0 when the intent has no extras; any value other than 1 selects market "17" and the
     * type17 account list, while 1 selects "21" and type21.
     */
    private int shType;

    /** 委托请求 **/
    private TradeRequest entrustRequest;
    /** 查询提议信息 **/
    private TradeRequest proposalRequest;
    /** 账号查询 **/
    private TradeRequest accountRequest;
    /** 提议内容 **/
    private LinearLayout contentLayout;

    private TextView contentLabel;

    private void initViews() {
        header = findViewById(R.id.vote_mainmenu_upbar);
        header.setup(this, this);
        accountSpinner = findViewById(R.id.vote_sp_account);

        agreeNum = (EditText) findViewById(R.id.agree_num);
        disagreeNum = (EditText) findViewById(R.id.disagree_num);
        giveupNum = (EditText) findViewById(R.id.giveup_num);
        proposalNum = findViewById(R.id.et_proposal);
        submitButton = findViewById(R.id.btn_submit);
        nameText = findViewById(R.id.tv_name);
        codeText = findViewById(R.id.tv_code);
        noticeNoText = findViewById(R.id.bulletin_no);
        contentLayout = findViewById(R.id.llContent);
        contentLabel = findViewById(R.id.tvContentName);
        contentText = findViewById(R.id.tvContent);
        // Under this flag the content row is shown and relabelled; contentText is later filled
        // from field 1462 of the proposal reply.
        if (AppConfig.getFlag() == 8626) {// 仅此版本显示可投票数
            contentLayout.setVisibility(View.VISIBLE);
            contentLabel.setText("可投票数：");
        }
    }

    private void initData() {
        accountSpinner.setEditable(false);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            code = bundle.getString("code");
            name = bundle.getString("name");
            proposalCode = bundle.getString("proposalCode");
            announceCode = bundle.getString("announceCode");
            shType = bundle.getInt("sh_sz_type");
        }
        codeText.setText(code);
        nameText.setText(name);
        noticeNoText.setText(announceCode);
        // A proposal number supplied by the caller is locked so the submitted and displayed
        // proposal stays the one passed in; without it the user must type one.
        if (!TextUtils.isEmpty(proposalCode)) {
            proposalNum.setText(proposalCode);
            proposalNum.setFocusable(false);
        }
        shareholderAccounts = getShareholderAccounts(shType);
        // A null list is retried once after reclassifying the trade menu items; if it is still
        // null the spinner gets an empty list and submit later refuses with a toast.
        if (shareholderAccounts == null) {
            GgtTradeMenu.classifyMenuItems();
            shareholderAccounts = getShareholderAccounts(shType);
        }
        if (shareholderAccounts != null) {
            List<String> list = new ArrayList<String>();
            // The spinner entries are built in row order, so a spinner position is also a row
            // index into shareholderAccounts; requestProposalInfo, submitEntrust and confirmSubmit
            // all rely on this.
            for (int i = 0; i < shareholderAccounts.length; i++) {
                list.add(TradeUtils.getMarketName(shareholderAccounts[i][0]) + " " + shareholderAccounts[i][1]);
            }
            accountSpinner.setDataList(list, 0, true);
        } else {
            accountSpinner.setDataList(new ArrayList<String>(), 0, true);
        }
        // Under the flag the proposal is queried here with the default spinner position and again
        // after the account reply, which may select a different account.
        requestAccountInfo(false);
        if (AppConfig.getFlag() == 8626) {
            requestProposalInfo();
        }
    }

    private void initListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSubmit();
            }
        });
    }

    @Override
    protected void changeLookFace(LookFace style) {
        super.changeLookFace(style);
        header.refreshLookFace();
    }

    @Override
    public boolean OnChildClick(View v) {
        // The tag is unboxed from Integer, so a header child without an Integer tag would throw;
        // only the back tag is acted on, and false is returned in every case.
        switch ((Integer) v.getTag()) {
            case DzhHeader.TAG_BACK:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig cfg) {
        String title = getResources().getString(R.string.SH_AND_HK_VOTE_DECLARE);
        cfg.style = 40;
        cfg.title = title;
        cfg.listener = this;
    }

    @Override
    public void getTitle(DzhHeader title) {
        // Replaces the header found in initViews with the instance the header callback supplies.
        header = title;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 response2 = (TradeResponse2) response;
        CryptoPacket cr = response2.getTradePack();
        // Requests are told apart by identity against the latest stored request of each kind; each
        // send overwrites its field, so a late reply to an earlier request of the same kind
        // matches no branch and is ignored.
        if (CryptoPacket.checkConnected(cr, this)) {
            if (request == accountRequest) {
                TradePacket pack = TradePacket.parse(cr.getPayload());
                if (pack.isSuccess()) {
                    // With no rows nothing changes, and the proposal refresh below is skipped as
                    // well.
                    if (pack.getRowCount() == 0)
                        return;
                    // The name from the first row is used only when the intent gave none.
                    if (TextUtils.isEmpty(name)) {
                        name = pack.getString(0, "1037");
                        nameText.setText(name);
                    }
                    String aid = pack.getString(0, "1021");
                    if (aid == null || shareholderAccounts == null || shareholderAccounts.length == 0)
                        return;
                    boolean find = false;
                    int length = shareholderAccounts.length;
                    // The first matching row whose flag is "1" wins. Otherwise this loop leaves
                    // the last matching row selected, and the fallback loop below reselects the
                    // first match. For example, if rows 0 and 2 match and neither is flagged, the
                    // result is row 0.
                    for (int i = 0; i < length; i++) {
                        if (shareholderAccounts[i][0].equals(aid)) {// 账号相同
                            String dt = shareholderAccounts[i][2];
                            if (dt != null && dt.equals("1")) {
                                accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                                find = true;
                                break;
                            } else {
                                accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                            }
                        }
                    }
                    if (!find) {
                        for (int i = 0; i < length; i++) {
                            if (shareholderAccounts[i][0].equals(aid)) {
                                accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                                break;
                            }
                        }
                    }
                    // Re-queries the proposal so it uses the account just selected.
                    if (AppConfig.getFlag() == 8626) {
                        requestProposalInfo();
                    }
                } else {
                    promptTrade(pack.getMessage());
                }
            } else if (request == entrustRequest) {
                TradePacket pack = TradePacket.parse(cr.getPayload());
                if (pack.isSuccess()) {
                    String msg = pack.getString(0, "1208");
                    String entrustno = pack.getString(0, "1042");
                    // Field 1208 takes priority over entrust number 1042; if both are absent no
                    // dialog appears and the screen stays open.
                    if (msg != null) {
                        showMessageDialog(msg + "", new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onListener() {
                                finish();
                            }
                        });

                    } else if (entrustno != null) {
                        showMessageDialog("委托成功，委托编号：" + entrustno + "。", new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onListener() {
                                finish();
                            }
                        });
                    }
                } else {
                    promptTrade(pack.getMessage());
                }
            } else if (request == proposalRequest) {
                TradePacket pack = TradePacket.parse(cr.getPayload());
                // The first row's field 1462 is displayed without checking the success status of
                // the packet.
                String msg = pack.getString(0, "1462");
                contentText.setText(Functions.toSafeString(msg));
            }
        }
    }

    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.hgt_votedeclare_layout_new);
        initViews();
        initData();
        initListeners();
    }


    private void requestAccountInfo(Boolean isCharge) {
        if (code == null)
            return;
        // The market is derived only from shType, so it matches the account list chosen in
        // getShareholderAccounts.
        String market = shType == 1 ? "21" : "17";
        TradePacket pack = TradeUtils.createPacket("12670");
        pack.put("1036", code);
        pack.put("1021", market);
        pack.put("2315", "3");
        addAccountFields(shType, pack);
        CryptoPacket[] cp = new CryptoPacket[]{new CryptoPacket(pack.toBytes())};
        accountRequest = new TradeRequest(cp);
        registRequestListener(accountRequest);
        sendRequest(accountRequest);
    }

    /**
     * 查询提议信息
     */
    private void requestProposalInfo() {
        // Returns early when there are no accounts, so the index into shareholderAccounts below
        // has rows to point into.
        if (code == null)
            return;
        if (shareholderAccounts == null || shareholderAccounts.length == 0)
            return;
        String announce = announceCode;
        // The proposal number is read live from the field, so it may be empty if none was passed
        // and none has been typed yet.
        String proposal = proposalNum.getText().toString();
        String market = shType == 1 ? "21" : "17";
        TradePacket pack = TradeUtils.createPacket("12990");
        pack.put("1036", code);
        pack.put("1021", market);
        pack.put("2315", "3");
        pack.put("1019", shareholderAccounts[accountSpinner.getSelectedItemPosition()][1]);
        pack.put("6021", announce);
        pack.put("6076", proposal);
        CryptoPacket[] cp = new CryptoPacket[]{new CryptoPacket(pack.toBytes())};
        proposalRequest = new TradeRequest(cp);
        registRequestListener(proposalRequest);
        sendRequest(proposalRequest);
    }


    private void submitEntrust() {
        // Repeats the account check because this method runs from the dialog's confirm callback
        // rather than directly.
        if (shareholderAccounts == null || shareholderAccounts.length == 0) {// 账号为空
            showShortToast("没有股东账号，无法完成委托。");
            return;
        }
        String code1 = code;
        String announce = announceCode;
        // Values are re-read from the fields at send time, so any edit made while the dialog is
        // open is what gets sent, not what the dialog showed.
        String proposal = proposalNum.getText().toString();
        String good = agreeNum.getText().toString();
        String bad = disagreeNum.getText().toString();
        String discard = giveupNum.getText().toString();
        TradePacket pack = TradeUtils.createPacket("12674");
        // The market sent as field 1021 comes from the selected row here, whereas the queries
        // derive it from shType.
        pack.put("1021", shareholderAccounts[accountSpinner.getSelectedItemPosition()][0]);
        pack.put("1019", shareholderAccounts[accountSpinner.getSelectedItemPosition()][1]);
        pack.put("1036", code1);
        pack.put("6021", announce);
        pack.put("6020", proposal);
        pack.put("6017", good);
        pack.put("6018", bad);
        pack.put("6019", discard);
        pack.put("2315", "3");
        addAccountFields(shType, pack);
        CryptoPacket[] cp = new CryptoPacket[]{new CryptoPacket(pack.toBytes())};
        entrustRequest = new TradeRequest(cp);
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest);
    }

    /**
     * Runs on every submit tap and does nothing when there is no code. Empty proposal or count
     * fields, or no accounts, stop it with a toast before any dialog is shown.
     */
    private void confirmSubmit() {
        if (TextUtils.isEmpty(code))
            return;
        String good = agreeNum.getText().toString();
        String bad = disagreeNum.getText().toString();
        String discard = giveupNum.getText().toString();
        String proposal = proposalNum.getText().toString();
        // Only emptiness is checked here; the count text is sent exactly as typed.
        if (good.equals("") || bad.equals("") || discard.equals("") || proposal.equals("")) {
            showShortToast("请输入议案编号、赞成数量、反对数量、弃权数量。");
            return;
        }
        if (shareholderAccounts == null || shareholderAccounts.length == 0) {// 账号为空
            showShortToast("没有股东账号，无法完成委托。");
            return;
        }
        DialogModel s = DialogModel.create();
        if (shareholderAccounts != null)
            s.add("股东账号:", shareholderAccounts[accountSpinner.getSelectedItemPosition()][1]);
        s.add("证券代码:", code);
        s.add("证券名称:", name);
        s.add("公告编号:", announceCode);
        s.add("议案编号:", proposalNum.getText().toString());
        s.add("赞成数量:", agreeNum.getText().toString());
        s.add("反对数量:", disagreeNum.getText().toString());
        s.add("弃权数量:", giveupNum.getText().toString());
        ConfirmDialog d = new ConfirmDialog();
        d.setTitle("委托确认");
        d.setListData(s.getTableList());
        d.setContentText("是否确认投票？");
        // The vote is sent only from this confirm callback; cancel has no listener and simply
        // closes the dialog.
        d.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                submitEntrust();
            }
        });
        d.setCancelButton(getString(R.string.cancel), null);
        d.showIn(this);
    }

    /** 按沪港通(0)、深港通(1)取股东账号：市场类别为17或21的交易菜单项 */
    private String[][] getShareholderAccounts(int type) {
        return type == 1 ? GgtTradeMenu.type21Items : GgtTradeMenu.type17Items;
    }

    /** 字段6738：沪港通为0，深港通为1 */
    private void addAccountFields(int type, TradePacket packet) {
        // Shared by the account query and the vote packet so both carry the same market type as
        // shType.
        packet.putInt("6738", type);
    }
}
