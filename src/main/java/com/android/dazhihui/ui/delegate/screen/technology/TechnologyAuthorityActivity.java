/*
 * Drives the screen where the user applies for the 科创板 trading permission on chosen shareholder
 * accounts. Each onResume reloads data: the info request, answered in handleResponse, fills the
 * condition tips from a cached JSON config and then triggers the open-info request that lists the
 * accounts. Under flag 8628 the info request is skipped. The confirm button checks the tip
 * results, joins the checked accounts into accountType and accountId, and goes on by one of three
 * routes. The routes are a sign-mode open-info request, the appropriateness flow, or
 * startSignFlow. startSignFlow either opens a commitment screen or confirms and calls
 * submitApplication, whose success reloads everything. Responses are told apart only by comparing
 * the request against the stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitmentDetail;
import com.android.dazhihui.ui.delegate.screen.trade.FundsSingleCommitmentDetail;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科创板权限开通界面
 */
public class TechnologyAuthorityActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
        DzhHeader.HeaderListener, AppropriatenessFlow.FlowListener {
    private DzhHeader header;
    private LinearLayout accountContainer;
    private LinearLayout accountLayout;
    private LinearLayout tipsLayout;
    private LinearLayout tipContentLayout;
    private LinearLayout conditionLayout;
    private Button confirmButton;
    /**
     * Parallel arrays rebuilt by showAccounts from accountItems in the same order, so index i of
     * accountChecks maps to accountItems.get(i) in the confirm click.
     */
    private CheckBox[] accountChecks;
    private TextView[] marketViews;
    private TextView[] accountViews;
    private ImageView[] statusImages;
    /**
     * Raw config string read from preferences key "TIP_JSON" on each buildTipItems call.
     */
    private String tipJson;
    /**
     * Holds field 6202 of the info response, which TradeUtils.parseTipRows turns into tip rows;
     * when it is empty no tips are built, but open info is still requested.
     */
    private String mainAccount;
    /**
     * Comma-joined flagId values of the checked accounts, set only in the confirm click and passed
     * on to the appropriateness flow, the sign screens and the application packet.
     */
    private String accountType;
    /**
     * Comma-joined account codes of the checked accounts, kept in the same order as accountType so
     * position k of both strings describes one account.
     */
    private String accountId;
    /**
     * Code delivered by the appropriateness flow through onResult; it is sent as field 6225 and
     * str6225 only when set.
     */
    private String protocolCode;
    /**
     * Kept so handleResponse can recognise the reply by identity; each new send replaces the
     * field, so a reply to an older request no longer matches any branch.
     */
    private TradeRequest infoRequest;
    private TradeRequest openRequest;
    /**
     * Cleared by buildTipItems when a tip row has flag "8" with result "0"; while false, confirm
     * first fetches open info in sign mode instead of starting the appropriateness or sign flow.
     */
    private boolean simpleFlow = true;
    private ArrayList<TipItem> tipItems = new ArrayList<>();
    private ArrayList<AccountItem> accountItems = new ArrayList<>();
    /**
     * The single row of a list-mode open-info reply; the appropriateness and simple routes hand it
     * to startSignFlow, which does nothing while it is null.
     */
    private Hashtable<String, String> accountInfo = null;
    private TradeRequest applyRequest = null;

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.header);
        header.setup(this, this);
        accountContainer = (LinearLayout) findViewById(R.id.llContent);
        accountLayout = (LinearLayout) findViewById(R.id.llAccount);
        tipsLayout = (LinearLayout) findViewById(R.id.llTips);
        tipContentLayout = (LinearLayout) findViewById(R.id.llTipContent);
        conditionLayout = (LinearLayout) findViewById(R.id.ll_Condition);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // Confirm handler; under flag 8628 it skips all local checks and just redirects via
        // RedirectUtil with code 5024.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.getFlag() == 8628) {
                    RedirectServiceData redirectData = new RedirectServiceData(TechnologyAuthorityActivity.this, null,
                            null, 0, 5024);
                    Intent intent = RedirectUtil.resolveIntent(redirectData);
                    startActivity(intent);
                } else {
                    // Nothing to open until accounts are loaded; this also guarantees showAccounts
                    // has built accountChecks before it is read below.
                    if (accountItems == null || accountItems.isEmpty()) {
                        return;
                    }

                    // Collects checked rows by shared index; disabled rows for already opened
                    // accounts are unchecked by showAccounts, so they are left out unless the user
                    // changes them.
                    ArrayList<AccountItem> selected = new ArrayList<>();
                    for (int i = 0; i < accountChecks.length; i++) {
                        if (accountChecks[i].isChecked()) {
                            selected.add(accountItems.get(i));
                        }
                    }

                    if (selected.isEmpty()) {
                        showShortToast("请勾选需要开通的账号！");
                        return;
                    }

                    // checkTradeConditions also returns false when tips or accounts are empty, in
                    // which case the click silently does nothing further.
                    if (checkTradeConditions()) {
                        // Joins without a trailing comma: checked accounts A1 and B2, both flag
                        // "3", give accountType "3,3" and accountId "A1,B2".
                        StringBuilder types = new StringBuilder();
                        StringBuilder ids = new StringBuilder();
                        for (int i = 0; i < selected.size(); i++) {
                            types.append(selected.get(i).flagId);
                            ids.append(selected.get(i).accountCode);
                            if (i < selected.size() - 1) {
                                types.append(",");
                                ids.append(",");
                            }
                        }
                        accountId = ids.toString();
                        accountType = types.toString();
                        // Route choice: a pending flag-8 condition forces the sign-mode request;
                        // otherwise the new appropriateness check runs when enabled, else signing
                        // starts directly with the cached accountInfo.
                        if (!simpleFlow) {
                            requestOpenInfo(true);
                        } else if (AppConfig.isNewAppropriateness()) {
                            startAppropriatenessTest();
                        } else {
                            startSignFlow(accountInfo, false);
                        }
                    }
                }
            }
        });
        // The account area stays hidden until showAccounts has at least one row to show.
        accountContainer.setVisibility(View.INVISIBLE);
    }

    private void initHeader() {
        header = (DzhHeader) findViewById(R.id.header);
        header.setup(this, this);
    }

    /**
     * Sends packet 12876 with int field 6738 set to 2, wrapped as one CryptoPacket; registering
     * the listener routes the reply into handleResponse, where infoRequest identifies it.
     */
    private void requestAccountInfo() {
        TradePacket tradePacket = TradeUtils.createPacket("12876");
        tradePacket.putInt("6738", 2);
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(tradePacket.toBytes());
        infoRequest = new TradeRequest(packets);
        registRequestListener(infoRequest);
        sendRequest(infoRequest, true);
    }

    /**
     * The shared flow singleton is reset before each start so earlier progress is not reused; only
     * flag 8618 passes the joined account type and ids.
     */
    private void startAppropriatenessTest() {
        AppropriatenessFlow.getInstance().reset();
        if (AppConfig.getFlag() == 8618) {
            AppropriatenessFlow.getInstance().start(this, this, null, accountType, accountId, "23", "32", "0");
        } else {
            AppropriatenessFlow.getInstance().start(this, this, null, null, null, "23", "32", "0");
        }
    }

    /**
     * Walks the tips in list order and stops at the first failing rule, showing its message. Flags
     * 1 and 13 block only when RiskEvaluationNew.marketType is 0, matching showTips, which then
     * shows only the flag 3 row. Example: a tip with flagId "14" and result "0" shows the
     * experience message and returns false.
     */
    private boolean checkTradeConditions() {
        if (accountItems.size() > 0 && tipItems.size() > 0) {
            for (TipItem item : tipItems) {
                // buildTipItems always fills flagId and result, so these equals calls always have
                // a receiver.
                if (item.flagId.equals("1") && item.result.equals("0") && RiskEvaluationNew.marketType == 0) {
                    promptTrade("您的资产不达标，无法开通!");
                    return false;
                }
                if (item.flagId.equals("14") && item.result.equals("0")) {
                    promptTrade("您投资经验不满 2 年，无法开通!");
                    return false;
                }
                if (item.flagId.equals("13") && item.result.equals("0") && RiskEvaluationNew.marketType == 0) {
                    promptTrade("您存在不良诚信记录，无法开通此业务!");
                    return false;
                }
                if (item.flagId.equals("3") && item.result.equals("0")) {
                    promptTrade("您科创板测评分数不达标，请重新测评！");
                    return false;
                }
                if (item.flagId.equals("2") && item.result.equals("0")) {
                    promptTrade("您的风险测评不合规，请重新测评！");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 is the header child that closes the screen; every click returns false.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // Re-applies the header after a theme change.
        header.refresh();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "科创板权限";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Keeps the header instance DzhHeader hands back so later refresh calls reach it.
        this.header = header;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Every reply here is treated as a TradeResponse2; checkConnected decides whether the
        // packet is usable before any branch runs.
        CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
        if (CryptoPacket.checkConnected(cryptoPacket, this)) {
            TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
            if (request == infoRequest) {
                if (!tradePacket.isSuccess()) {
                    showMessage(tradePacket.getErrorMessage(), true);
                    return;
                } else {
                    // Tips are built from this reply before the list-mode open-info request goes
                    // out, so they appear independent of the account list.
                    mainAccount = Functions.safeString(tradePacket.getString(0, "6202"));
                    if (!TextUtils.isEmpty(mainAccount)) {
                        buildTipItems(TradeUtils.parseTipRows(mainAccount));
                    }
                    requestOpenInfo(false);
                    return;
                }
            } else if (request == openRequest) {
                if (!tradePacket.isSuccess()) {
                    showMessage(tradePacket.getErrorMessage(), true);
                    return;
                } else {
                    // A reply with no rows changes nothing on screen.
                    if (tradePacket.getCount() > 0) {
                        Hashtable<String, String>[] data = tradePacket.getRows();
                        // The tag set in requestOpenInfo tells sign mode from list mode for this
                        // reply.
                        boolean isSign = ((Boolean) request.getTag()).booleanValue();
                        Hashtable<String, String> singleData = null;
                        // Only a one-row reply is used; with several rows singleData stays null,
                        // so startSignFlow does nothing, and accountInfo keeps its earlier value.
                        if (data != null && data.length == 1) {
                            if (isSign) {
                                singleData = data[0];
                            } else {
                                accountInfo = data[0];
                            }
                        }
                        if (isSign) {
                            startSignFlow(singleData, true);
                        } else {
                            // In list mode field 1326 of row 0 carries the account rows parsed by
                            // TradeUtils.parseAccountRows.
                            String accountRows = tradePacket.getString(0, "1326");
                            if (!TextUtils.isEmpty(accountRows)) {
                                buildAccountItems(TradeUtils.parseAccountRows(accountRows));
                            } else {
                                showMessage("没有可以开通的股东账号", true);
                            }
                        }
                    }
                    return;
                }
            } else if (request == applyRequest) {
                // On success the message in field 1208 is shown, and confirming it reloads through
                // the same path as onResume so open states refresh.
                if (tradePacket.isSuccess()) {
                    String message = Functions.safeString(tradePacket.getString(0, "1208"));
                    showMessageDialog(message, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            if (AppConfig.getFlag() == 8628) {
                                requestOpenInfo(false);
                            } else {
                                requestAccountInfo();
                            }
                        }
                    });
                } else {
                    promptTrade(tradePacket.getErrorMessage());
                }
            }
        }
    }

    @Override
    protected void init(Bundle bundle) {
        // Layout must be set before initViews looks up its views.
        setContentView(R.layout.trade_technology_open_layout);
        initViews();
        initHeader();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any launched screen returning result code 2 restarts the appropriateness check when the
        // new mode is on; requestCode is not examined.
        if (resultCode == 2 && AppConfig.isNewAppropriateness()) {
            startAppropriatenessTest();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so tips and account states refresh after the test, risk and
        // commitment screens return.
        if (AppConfig.getFlag() == 8628) {
            requestOpenInfo(false);
        } else {
            requestAccountInfo();
        }
        // When the shared flow is mid-navigation with this screen as its listener, it resumes at
        // the next step.
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener(this)
                && AppropriatenessFlow.getInstance().isNavigating()) {
            AppropriatenessFlow.getInstance().proceedNext();
        }
    }

    @Override
    public void onFailure() {
        // The flow calls this when it stops on a network or interface error; the user only sees a
        // prompt.
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onResult(String protocolCode) {
        // The code is stored before signing so startSignFlow can add it as str6225 and pass it to
        // submitApplication.
        this.protocolCode = protocolCode;
        startSignFlow(accountInfo, false);
    }

    /**
     * Sends packet 12376 with field 1026 set to "0" in sign mode or "16" in list mode; the mode
     * rides on the request tag for handleResponse.
     */
    private void requestOpenInfo(boolean isSign) {
        String status = isSign ? "0" : "16";
        TradePacket tradePacket = TradeUtils.createPacket("12376");
        tradePacket.putString("1026", status);
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(tradePacket.toBytes());
        openRequest = new TradeRequest(packets);
        registRequestListener(openRequest);
        openRequest.setTag(Boolean.valueOf(isSign));
        sendRequest(openRequest, true);
    }

    /**
     * Builds packet 12380 from the protocol, account type, account ids and call argument, with
     * field 1026 fixed at "0"; field 6225 is added only for a non-null code.
     */
    private void submitApplication(String protocol, String type, String account, String callArg, String code) {
        TradePacket tradePacket = TradeUtils.createPacket("12380");
        tradePacket.putString("1864", protocol);
        tradePacket.putString("1026", "0");
        tradePacket.putString("1021", type);
        tradePacket.putString("1019", account);
        tradePacket.putString("1800", callArg);
        if (code != null) {
            tradePacket.putString("6225", code);
        }
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(tradePacket.toBytes());
        applyRequest = new TradeRequest(packets);
        registRequestListener(applyRequest);
        sendRequest(applyRequest, true);
    }

    /**
     * Each entry of data.kcbkf in element 0 of the cached config becomes one TipItem, matched to a
     * server row when column 0 equals its flag_id. A missing or malformed config throws
     * JSONException, which is only printed, so showTips is not called. If the failure comes before
     * clear, the old tipItems remain.
     */
    private void buildTipItems(String[][] source) {
        tipJson = AppPreferences.getInstance(this).getString("TIP_JSON");
        try {
            JSONArray jsonArray = new JSONArray(tipJson);
            JSONArray dataArray = jsonArray.getJSONObject(0).getJSONObject("data").getJSONArray("kcbkf");
            tipItems.clear();

            for (int i = 0; i < dataArray.length(); i++) {
                TipItem item = new TipItem();
                JSONObject obj = dataArray.getJSONObject(i);
                item.info = obj.getString("info");
                boolean isMatched = false;

                // If several rows share a flag the last one wins; the same inner loop also looks
                // for flag "8" with result "0" and clears simpleFlow.
                for (int j = 0; j < source.length; j++) {
                    if (source[j][0].equals(obj.getString("flag_id"))) {
                        item.result = source[j][1];
                        item.flagId = source[j][0];
                        // The third column is optional and defaults to an empty detail text.
                        if (source[j].length >= 3) {
                            item.detail = source[j][2];
                        } else {
                            item.detail = "";
                        }
                        isMatched = true;
                    }
                    if (source[j][0].equals("8") && source[j][1].equals("0")) {
                        simpleFlow = false;
                    }
                }

                // A config entry with no server row counts as failed (result "0") and keeps a null
                // detail.
                if (!isMatched) {
                    item.result = "0";
                    item.flagId = obj.getString("flag_id");
                }

                // 仅风险测评(2)和科创板测评(3)未达标时显示测评按钮
                if (obj.getString("flag_id").equals("3") || obj.getString("flag_id").equals("2")) {
                    if (item.result.equals("0")) {
                        item.hasTestButton = true;
                    } else {
                        item.hasTestButton = false;
                    }
                } else {
                    item.hasTestButton = false;
                }
                tipItems.add(item);
            }
            showTips(tipItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only rows whose column 0 is "3", reading the code from column 1 and the open state
     * from column 2. Selectable accounts are moved ahead of the rest, each group keeping its
     * order. Example: rows [3,A,0], [1,B,0], [3,C,1] where only C is selectable give accountItems
     * [C, A].
     */
    private void buildAccountItems(String[][] accountRows) {
        ArrayList<AccountItem> source = new ArrayList<>();
        ArrayList<AccountItem> query = new ArrayList<>();

        for (int i = 0; i < accountRows.length; i++) {
            if (accountRows[i][0].equals("3")) {
                AccountItem item = new AccountItem();
                item.flagId = accountRows[i][0];
                item.accountCode = accountRows[i][1];
                item.selectable = TradeUtils.isSelectable(accountRows[i][1], "3");
                item.openState = accountRows[i][2];
                source.add(item);
            }
        }

        // With no matching rows the user is told there is no account to open.
        if (source.size() > 0) {
            accountItems.clear();
            ArrayList<AccountItem> queryResult = new ArrayList<>();

            // When TradeUtils.accounts is null the list is cleared but nothing is drawn and no
            // message appears.
            if (TradeUtils.accounts != null) {
                for (AccountItem s : source) {
                    for (AccountItem q : query) {
                        if (s.accountCode.equals(q.accountCode)) {
                            s.openState = q.openState;
                        }
                    }
                    queryResult.add(s);
                }
                // 可选的账号排在前面
                for (AccountItem r : queryResult) {
                    if (r.selectable) {
                        accountItems.add(r);
                    }
                }
                for (AccountItem r : queryResult) {
                    if (!r.selectable) {
                        accountItems.add(r);
                    }
                }
                showAccounts(accountItems);
            }
        } else {
            showMessage("没有可以开通的股东账号", true);
        }
    }

    /**
     * Rows are rebuilt from scratch each call; the view arrays are local, and each listener
     * captures its own final item.
     */
    private void showTips(ArrayList<TipItem> items) {
        tipContentLayout.removeAllViews();
        ImageView[] tipImages = new ImageView[items.size()];
        ImageView[] detailImages = new ImageView[items.size()];
        TextView[] tipTexts = new TextView[items.size()];
        Button[] testButtons = new Button[items.size()];

        for (int i = 0; i < items.size(); i++) {
            final TipItem item = items.get(i);
            View view = getLayoutInflater().inflate(R.layout.ggt_authority_tip_item, null);
            tipTexts[i] = (TextView) view.findViewById(R.id.tv_tips);
            tipTexts[i].setText(item.info);

            testButtons[i] = (Button) view.findViewById(R.id.btn_test);
            // Flag "2" starts the risk evaluation with argument 2; flag "3" opens
            // ApproriatenessTest with category 11 for a result; both come back through
            // onActivityResult and the onResume reload.
            if (item.hasTestButton) {
                testButtons[i].setVisibility(View.VISIBLE);
                testButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (item.flagId) {
                            case "2":
                                TradeUtils.startRiskEvaluation((Activity) TechnologyAuthorityActivity.this, 2);
                                break;
                            case "3":
                                Bundle bundle = new Bundle();
                                bundle.putInt("category", 11);
                                Intent intent = new Intent();
                                intent.setClass(TechnologyAuthorityActivity.this, ApproriatenessTest.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);
                                break;
                        }
                    }
                });
            } else {
                testButtons[i].setVisibility(View.GONE);
            }

            tipImages[i] = (ImageView) view.findViewById(R.id.img);
            detailImages[i] = (ImageView) view.findViewById(R.id.img_detail);

            // Failed conditions get the disfit icon and a visible detail icon; passing rows hide
            // the detail icon except for flag "3".
            if ("0".equals(item.result)) {
                tipImages[i].setImageResource(R.drawable.disfit);
                detailImages[i].setVisibility(View.VISIBLE);
            } else {
                tipImages[i].setImageResource(R.drawable.fit);
                if (!item.flagId.equals("3")) {
                    detailImages[i].setVisibility(View.GONE);
                }
            }

            // Tapping the detail icon shows the row's detail text in a one-button dialog.
            detailImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptTrade("系统提示", item.detail, getString(R.string.confirm), null, null, null, null);
                }
            });

            // When marketType is not 0 only the flag "3" row is attached; the others are built but
            // never shown.
            if (RiskEvaluationNew.marketType != 0) {
                if (item.flagId.equals("3")) {
                    tipContentLayout.addView(view);
                }
            } else {
                tipContentLayout.addView(view);
            }
        }

        // The tip areas are shown only after rows are rebuilt.
        conditionLayout.setVisibility(View.VISIBLE);
        tipsLayout.setVisibility(View.VISIBLE);
        tipContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Arrays are sized and filled in list order so the confirm click can map checkbox i back to
     * accounts.get(i).
     */
    private void showAccounts(ArrayList<AccountItem> accounts) {
        accountLayout.removeAllViews();
        if (accounts.isEmpty()) {
            accountContainer.setVisibility(View.INVISIBLE);
        } else {
            accountChecks = new CheckBox[accounts.size()];
            marketViews = new TextView[accounts.size()];
            accountViews = new TextView[accounts.size()];
            statusImages = new ImageView[accounts.size()];

            for (int i = 0; i < accounts.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.trade_cdr_account_item_layout, null);
                accountChecks[i] = (CheckBox) view.findViewById(R.id.cb);
                marketViews[i] = (TextView) view.findViewById(R.id.tvMarket);
                marketViews[i].setText(TradeUtils.getMarketName(accounts.get(i).flagId));
                accountViews[i] = (TextView) view.findViewById(R.id.tvAccount);
                accountViews[i].setText(accounts.get(i).accountCode);
                statusImages[i] = (ImageView) view.findViewById(R.id.ivOpen);

                // Open state "0" means not yet opened: the box is enabled and pre-checked; any
                // other state disables and unchecks it and shows the opened icon.
                if ("0".equals(accounts.get(i).openState)) {
                    accountChecks[i].setEnabled(true);
                    accountChecks[i].setChecked(true);
                    statusImages[i].setImageResource(R.drawable.trade_cdr_unopen);
                } else {
                    accountChecks[i].setEnabled(false);
                    accountChecks[i].setChecked(false);
                    statusImages[i].setImageResource(R.drawable.trade_cdr_open);
                }

                // The first row hides its separator line.
                if (i == 0) {
                    view.findViewById(R.id.vLine).setVisibility(View.GONE);
                }

                accountLayout.addView(view);
            }
            accountContainer.setVisibility(View.VISIBLE);
        }
    }

    private void startSignFlow(Hashtable<String, String> data, boolean isSign) {
        // The method does nothing until accountId and accountType are set and data is present.
        // Only the confirm click sets them.
        if (data != null && !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(accountType)) {
            // Reads protocol 1864, prompt 1865, route type 1866, document 1867 and call argument
            // 1800 from the open-info row, each passed through Functions.safeString.
            final String protocol = Functions.safeString(data.get("1864"));
            String prompttext = Functions.safeString(data.get("1865"));
            String shSzType = Functions.safeString(data.get("1866"));
            String document = Functions.safeString(data.get("1867"));
            final String callArg = Functions.safeString(data.get("1800"));

            Bundle bundle = new Bundle();
            bundle.putInt("id_Mark", 12376);
            bundle.putString("id_document", document);
            bundle.putString("id_callARG", callArg);
            bundle.putString("id_protocol", protocol);
            bundle.putString("id_prompttext", prompttext);

            FundCommitmentData commitmentData = new FundCommitmentData();
            commitmentData.setGeneralInfo(document);
            commitmentData.setCallArg(callArg);
            commitmentData.setTips(prompttext);

            // The commitment screens always receive sh_sz_type 2, whatever route 1866 selects.
            bundle.putInt("sh_sz_type", 2);

            // Sign mode uses the electronic-signature title and flag; otherwise the agreement
            // title is used and the appropriateness code is added when present.
            if (isSign) {
                bundle.putString("title", "电子签名约定书");
                bundle.putBoolean("iselectric", true);
            } else {
                if (!TextUtils.isEmpty(protocolCode)) {
                    bundle.putString("str6225", protocolCode);
                }
                bundle.putString("title", "科创板协议签署");
            }

            bundle.putString("id_accounttype", accountType);
            bundle.putString("id_account", accountId);

            // Route 1866 picks the next step: 0 with signing, or 1, opens
            // FundsSingleCommitmentDetail; 0 without signing asks for confirmation and submits
            // directly; any other value opens FundsCommitmentDetail with type 1.
            if (Functions.toInt(shSzType) == 0) {
                if (isSign) {
                    bundle.putSerializable("data", commitmentData);
                    Intent intent = new Intent(TechnologyAuthorityActivity.this, FundsSingleCommitmentDetail.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            // Fields are read when the dialog is confirmed, so the values current
                            // at that moment are submitted.
                            submitApplication(protocol, accountType, accountId, callArg, protocolCode);
                        }
                    };
                    promptTrade(getString(R.string.warn), "确认提交科创板权限开通申请。", getString(R.string.confirm), getString(R.string.cancel), listener, null, null);
                }
            } else if (Functions.toInt(shSzType) == 1) {
                bundle.putSerializable("data", commitmentData);
                Intent intent = new Intent(TechnologyAuthorityActivity.this, FundsSingleCommitmentDetail.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            } else {
                bundle.putSerializable("data", commitmentData);
                bundle.putInt("type", 1);
                Intent intent = new Intent(TechnologyAuthorityActivity.this, FundsCommitmentDetail.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    public void onError(String message) {
        // Null messages are ignored; others are shown as a prompt.
        if (message != null) {
            promptTrade(message);
        }
    }

    /**
     * One shareholder account row; selectable orders the list, while openState drives the
     * checkbox.
     */
    static class AccountItem {
        String accountCode;
        String flagId;
        String openState;
        boolean selectable;
    }

    /**
     * One condition row; result "0" means not met, and detail is the text shown by the detail
     * icon.
     */
    static class TipItem {
        String detail;
        String flagId;
        String info;
        boolean hasTestButton;
        String result;
    }
}
