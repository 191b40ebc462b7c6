/*
 * Shows and changes the Stock Connect trading permission of the user's accounts, for the Shanghai
 * connect when type is 0 and the Shenzhen connect otherwise. Each resume sends a status query.
 * Replies to that query go through loadAccounts, which may send a risk query. The risk reply goes
 * through loadTipItems and showTips to draw the qualification checklist. handleResponse tells
 * replies apart by comparing the request with the stored riskRequest, tipsRequest, signRequest and
 * commitRequest fields. Tapping an account button runs checkTradeConditions, then the
 * appropriateness flow or openCommitmentDetail; that either sends a signing packet or opens a
 * commitment screen, and returns through onActivityResult and onResume. Much of the behaviour
 * branches on AppConfig.getFlag() being 8650 or 8664 and on RiskEvaluationNew.marketType.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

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
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitmentDetail;
import com.android.dazhihui.ui.delegate.screen.trade.FundsSingleCommitmentDetail;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SanbanDataManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as its own header listener and as the AppropriatenessFlow listener, so the flow's onResult,
 * onError and onFailure come back into this activity.
 */
public class GhGgtAuthorityActivity extends DelegateBaseActivity
        implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, AppropriatenessFlow.FlowListener {
    private LinearLayout accountLayout;
    /**
     * Rebuilt by every showAccounts call; index i matches accountItems at i, as do marketViews,
     * accountViews, tipViews and openButtons.
     */
    private CheckBox[] checkBoxes;
    private LinearLayout conditionLayout;
    private LinearLayout contentLayout;
    private DzhHeader header;
    private TextView[] accountViews;
    private LinearLayout tipContentLayout;
    private TextView[] marketViews;
    private TextView[] tipViews;
    private Button[] openButtons;
    private LinearLayout tipsLayout;
    /**
     * 0 picks the Shanghai branches everywhere; requestAccountStatus maps 0 and 1 to market codes
     * and sends an empty code for any other value.
     */
    int type;
    /**
     * Carries the account-status query (function 12376). Its tag holds the needQualify boolean,
     * which handleResponse casts back to choose what to do with the reply.
     */
    private TradeRequest tipsRequest;
    /**
     * Risk and qualification query; its reply fills branchCode, qualifyFlag and tradeFlag and
     * builds the checklist.
     */
    private TradeRequest riskRequest;
    /**
     * Signing request sent by signCommitment; a successful reply triggers a fresh status query.
     */
    private TradeRequest commitRequest;
    /**
     * Raw text of field "6202" from the risk reply, parsed by TradeUtils.parseFlagTable into the
     * rows loadTipItems matches against.
     */
    private String branchCode;
    /**
     * Checklist rows in display order; checkTradeConditions walks them in this order, so the first
     * failing row decides the prompt shown.
     */
    private ArrayList<TipItem> tipItems = new ArrayList<>();
    /**
     * Accounts as displayed, main accounts first; startAppropriatenessTest and signCommitment read
     * from this list.
     */
    private ArrayList<AccountItem> accountItems = new ArrayList<>();
    private TradeRequest signRequest = null;
    /**
     * Set only by the flow's onResult; sent as field "6225" by signCommitment or as the "str6225"
     * extra to the commitment screen.
     */
    private String protocolCode;
    /**
     * Set only when an unopened account's button is tapped, then passed to the commitment screen
     * as "id_account".
     */
    String selectedAccount;
    /**
     * Only row of the latest status reply made without qualification. It keeps its old value when
     * a reply has more than one row, and stays null until a single-row reply arrives.
     */
    Hashtable<String, String> accountInfo = null;
    /**
     * Field "1350" of the risk reply. With flag 8650 an account can only be opened when it is "0",
     * and it also picks between the two built-in checklists.
     */
    String qualifyFlag;
    private String tradeFlag;
    /**
     * Starts true and is set to false when a flag row "8" with value "0" is seen. Nothing sets it
     * back, so later taps go through the qualifying status query.
     */
    boolean checkPassed = true;
    /**
     * Null until loadTipItems has run; the click listener runs checkTradeConditions only once this
     * is non-null.
     */
    List<TipJson.Content> tipContents;

    /**
     * Without extras type keeps its default 0, so the screen behaves as the Shanghai connect.
     */
    private void readTypeFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.type = extras.getInt("type");
        }
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.header);
        this.header.setup(this, this);

        this.contentLayout = (LinearLayout) findViewById(R.id.llContent);
        this.accountLayout = (LinearLayout) findViewById(R.id.llAccount);
        this.tipsLayout = (LinearLayout) findViewById(R.id.llTips);
        this.tipContentLayout = (LinearLayout) findViewById(R.id.llTipContent);
        conditionLayout = (LinearLayout) findViewById(R.id.ll_Condition);

        // Content stays hidden until showAccounts has at least one account to draw.
        this.contentLayout.setVisibility(View.INVISIBLE);
    }

    private void initHeader() {
        this.header = (DzhHeader) findViewById(R.id.header);
        this.header.setup(this, this);
    }

    /**
     * The risk reply is handled in the riskRequest branch of handleResponse. Under flag 8650 that
     * branch is also where the account list is finally drawn.
     */
    private void queryRiskStatus() {
        TradePacket tp = TradeUtils.createPacket("12876");
        tp.setInt("6738", this.type);
        tp.setString("2315", "3");
        CryptoPacket[] crypto = new CryptoPacket[]{new CryptoPacket(tp.toBytes())};
        this.riskRequest = new TradeRequest(crypto);
        registRequestListener(this.riskRequest);
        sendRequest(this.riskRequest, true);
    }

    /**
     * Each contentMatrix row is [flagId, value] or [flagId, value, detail]. Every checklist entry
     * takes the value of the row with the same flag id, and the last matching row wins. For
     * example, entry "3" with row {"3","0","text"} becomes flagValue "0", detailText "text" and
     * showTestButton true.
     */
    private void loadTipItems(String[][] contentMatrix) {
        SanbanDataManager dataManager = SanbanDataManager.getInstance();
        TipJson json = dataManager.getTipJson();

        try {
            // Cleared first so a repeated risk reply rebuilds the list rather than adding a second
            // copy.
            tipItems.clear();

            if (AppConfig.getFlag() == 8650) {
                String ggkfStr;
                // Under flag 8650 the checklist is built in code: two conditions (flag ids 13 and
                // 1) when qualifyFlag is "0" and tradeFlag is "1", otherwise four (adding ids 3
                // and 2).
                if ("0".equals(qualifyFlag) && "1".equals(tradeFlag)) {
                    ggkfStr = "[{'flag_id':'13', 'info':'无不良诚信记录'},{'flag_id':'1', 'info':'前20日日均资产不少于50万元'}]";
                } else {
                    ggkfStr = "[{'flag_id':'13', 'info':'无不良诚信记录'},{'flag_id':'1', 'info':'前20日日均资产不少于50万元'},{'flag_id':'3', 'info':'港股通测评得分达70'},{'flag_id':'2', 'info':'风险等级在C4积极型及以上'}]";
                }
                // The text uses single quotes; passing it through org.json and toString yields
                // standard double-quoted JSON before Gson maps it to TipJson.Content objects.
                JSONArray jsonArray = new JSONArray(ggkfStr);
                Gson gson = new Gson();

                // Use Gson to parse the string into an object
                Type t = new TypeToken<List<TipJson.Content>>() {}.getType();
                tipContents = gson.fromJson(jsonArray.toString(), t);
            } else {
                tipContents = json.getData().getGgtkf();
            }

            // With no checklist the method returns before drawing, leaving tipItems empty, so
            // checkTradeConditions later returns false for every tap.
            if (tipContents == null) {
                return;  // 处理引用数组为空的情况
            }

            for (int i = 0; i < tipContents.size(); ++i) {
                GhGgtAuthorityActivity.TipItem ti = new GhGgtAuthorityActivity.TipItem();
                ti.tipText = tipContents.get(i).getInfo();
                boolean flag = false;
                for (int j = 0; j < contentMatrix.length; ++j) {
                    if (contentMatrix[j][0].equals(tipContents.get(i).getFlag_id())) {
                        ti.flagValue = contentMatrix[j][1];
                        ti.flagId = contentMatrix[j][0];
                        if (contentMatrix[j].length >= 3) {
                            ti.detailText = contentMatrix[j][2];
                        } else {
                            ti.detailText = "";
                        }
                        flag = true;
                    }
                    // Row "8" with value "0" clears checkPassed. The test sits inside the
                    // per-entry loop, so it only runs when the checklist has at least one entry.
                    if (contentMatrix[j][0].equals("8") && contentMatrix[j][1].equals("0")) {
                        checkPassed = false;
                    }
                }
                // A condition with no matching row counts as unmet ("0"). Its detailText stays
                // null, so its detail dialog has no text.
                if (!flag) {
                    ti.flagValue = "0";
                    ti.flagId = tipContents.get(i).getFlag_id();
                }
                // Under flag 8650 unmet conditions 3 and 2 both get a test button; otherwise only
                // an unmet condition 3 does.
                if (AppConfig.getFlag() == 8650 && (tipContents.get(i).getFlag_id().equals("3") || tipContents.get(i).getFlag_id().equals("2")) && ti.flagValue.equals("0")) {
                    ti.showTestButton = true;
                } else if (tipContents.get(i).getFlag_id().equals("3") && ti.flagValue.equals("0")) {
                    ti.showTestButton = true;
                } else {
                    ti.showTestButton = false;
                }
                tipItems.add(ti);
            }
            // Under flag 8650 the checklist is drawn only when RiskEvaluationNew.marketType is 0;
            // otherwise it is always drawn.
            if (AppConfig.getFlag() == 8650) {
                if (RiskEvaluationNew.marketType == 0) {
                    showTips(tipItems);
                }
            }else {
                showTips(tipItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row is [accountType, accountNo, openStatus]. The Shanghai connect keeps types "3" and
     * "17", the Shenzhen connect "2" and "21". The "17"/"21" rows go in the second list and keep
     * their type only under flag 8650; otherwise they are relabelled "3"/"2".
     */
    private void loadAccounts(String[][] contentMatrix) {
        ArrayList<AccountItem> firstAccounts = new ArrayList<>();
        ArrayList<AccountItem> secondAccounts = new ArrayList<>();
        int i;

        if (this.type == 0) {
            // 沪港通
            for (i = 0; i < contentMatrix.length; ++i) {
                if (contentMatrix[i][0].equals("3")) {
                    AccountItem sa = new AccountItem();
                    sa.accountType = contentMatrix[i][0];
                    sa.accountNo = contentMatrix[i][1];
                    sa.isMainAccount = TradeUtils.isMainAccount(contentMatrix[i][1], "3");
                    sa.openStatus = contentMatrix[i][2];
                    firstAccounts.add(sa);
                } else if (contentMatrix[i][0].equals("17")) {
                    AccountItem sa = new AccountItem();
                    if (AppConfig.getFlag() == 8650) {
                        sa.accountType = "17";
                    } else {
                        sa.accountType = "3";
                    }
                    sa.accountNo = contentMatrix[i][1];
                    sa.isMainAccount = TradeUtils.isMainAccount(contentMatrix[i][1], "3");
                    sa.openStatus = contentMatrix[i][2];
                    secondAccounts.add(sa);
                }
            }
        } else {
            // 深港通
            for (i = 0; i < contentMatrix.length; ++i) {
                if (contentMatrix[i][0].equals("2")) {
                    AccountItem sa = new AccountItem();
                    sa.accountType = contentMatrix[i][0];
                    sa.accountNo = contentMatrix[i][1];
                    sa.isMainAccount = TradeUtils.isMainAccount(contentMatrix[i][1], "2");
                    sa.openStatus = contentMatrix[i][2];
                    firstAccounts.add(sa);
                } else if (contentMatrix[i][0].equals("21")) {
                    AccountItem sa = new AccountItem();
                    if (AppConfig.getFlag() == 8650) {
                        sa.accountType = "21";
                    } else {
                        sa.accountType = "2";
                    }
                    sa.accountNo = contentMatrix[i][1];
                    sa.isMainAccount = TradeUtils.isMainAccount(contentMatrix[i][1], "2");
                    sa.openStatus = contentMatrix[i][2];
                    secondAccounts.add(sa);
                }
            }
        }

        this.accountItems.clear();

        // accountItems is already cleared here, so when TradeUtils.accounts is null the screen
        // keeps its old rows and shows nothing new.
        if (TradeUtils.accounts == null) return;

        // A first-list account is appended only if its number is missing from the second list. For
        // example, rows {"3","A1","1"} and {"17","A1","0"} give a single A1 entry with status "0"
        // taken from the "17" row.
        for (i = 0; i < firstAccounts.size(); ++i) {
            boolean isExist = false;
            for (int j = 0; j < secondAccounts.size(); ++j) {
                if (firstAccounts.get(i).accountNo.equals(secondAccounts.get(j).accountNo)) {
                    isExist = true;
                }
            }
            if (!isExist) {
                secondAccounts.add(firstAccounts.get(i));
            }
        }

        // Hides the checklist on every status refresh; it comes back only when a risk reply
        // reaches showTips.
        this.tipsLayout.setVisibility(View.GONE);
        this.tipContentLayout.setVisibility(View.GONE);
        conditionLayout.setVisibility(View.GONE);

        if (secondAccounts.size() > 0) {
            // 取第一个账户判断是否未开通
            boolean notOpened = false;
            if (secondAccounts.size() > 0) {
                notOpened = "0".equals(secondAccounts.get(0).openStatus);
            }
            // 未开通时查询适当性结果
            if (notOpened) {
                queryRiskStatus();
            }

            // 排序交易账户列表（主账户居前）
            Iterator<AccountItem> it = secondAccounts.iterator();
            while (it.hasNext()) {
                GhGgtAuthorityActivity.AccountItem item = it.next();
                if (item.isMainAccount) {
                    this.accountItems.add(0, item);
                } else {
                    this.accountItems.add(item);
                }
            }
            // 显示账户列表
            if (!notOpened || AppConfig.getFlag() != 8650) {
                showAccounts(accountItems);
            }
        } else {
            showMessage("无可开通的账号", true);
        }
    }

    /**
     * Inflates one row per item into tipContentLayout. The local view arrays are only used while
     * building the rows, and each listener captures its own TipItem.
     */
    private void showTips(ArrayList<TipItem> items) {
        this.tipContentLayout.removeAllViews();
        ImageView[] img = new ImageView[items.size()];
        ImageView[] imgDetail = new ImageView[items.size()];
        TextView[] tip = new TextView[items.size()];
        Button[] testButton = new Button[items.size()];

        for (int i = 0; i < items.size(); ++i) {
            final TipItem stockTip = items.get(i);
            View view = getLayoutInflater().inflate(R.layout.ggt_authority_tip_item, null);

            tip[i] = (TextView) view.findViewById(R.id.tv_tips);
            tip[i].setText(stockTip.tipText);
            testButton[i] = (Button) view.findViewById(R.id.btn_test);

            if (stockTip.showTestButton) {
                testButton[i].setVisibility(View.VISIBLE);
                // Condition "2" opens RiskAbilityQuery. Other conditions open ApproriatenessTest
                // with category 3 (Shanghai) or 4 (Shenzhen) and request code 0, so the test's
                // result comes back through onActivityResult.
                testButton[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (stockTip.flagId.equals("2")) {
                            startScreen(RiskAbilityQuery.class);
                        } else {
                            Bundle bundle = new Bundle();
                            if (type == 0) {
                                bundle.putInt("category", 3);
                            } else {
                                bundle.putInt("category", 4);
                            }
                            bundle.putBoolean("isnewggtopen", true);
                            Intent intent = new Intent();
                            intent.setClass(GhGgtAuthorityActivity.this, ApproriatenessTest.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        }
                    }
                });
            } else {
                testButton[i].setVisibility(View.GONE);
            }

            img[i] = (ImageView) view.findViewById(R.id.img);
            imgDetail[i] = (ImageView) view.findViewById(R.id.img_detail);

            // An unmet condition gets the disfit icon. Under flag 8650 its detail icon is shown
            // for every condition except "2"; without that flag it is always shown.
            if ("0".equals(stockTip.flagValue)) {
                img[i].setImageResource(R.drawable.disfit);

                if (AppConfig.getFlag() == 8650) {
                    if (!stockTip.flagId.equals("2")) {
                        imgDetail[i].setVisibility(View.VISIBLE);
                        imgDetail[i].setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                showTipDialog("系统提示", stockTip.detailText);
                            }
                        });
                    } else {
                        imgDetail[i].setVisibility(View.GONE);
                    }
                } else {
                    if (AppConfig.getFlag() == 8650) {
                        imgDetail[i].setVisibility(View.GONE);
                    } else {
                        imgDetail[i].setVisibility(View.VISIBLE);
                    }
                }
            } else {
                img[i].setImageResource(R.drawable.fit);
                if (AppConfig.getFlag() == 8650) {
                    imgDetail[i].setVisibility(View.GONE);
                }else {
                    if (!stockTip.flagId.equals("3")) {
                        imgDetail[i].setVisibility(View.GONE);
                    }
                }
            }

            // setOnClickListener replaces any listener set above. Every visible detail icon
            // therefore opens a dialog with its item's detailText.
            imgDetail[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showTipDialog("系统提示", stockTip.detailText);
                }
            });
            // The divider is hidden on the row that is last in items, whether or not earlier rows
            // were added.
            if (items.size() - 1 == i) {
                view.findViewById(R.id.line).setVisibility(View.GONE);
            }
            // Under flag 8650 every row is added. Otherwise all rows are added when marketType is
            // 0, and only condition "3" for any other marketType.
            if (AppConfig.getFlag() == 8650) {
                tipContentLayout.addView(view);
            }else{
                if (RiskEvaluationNew.marketType == 0) {
                    tipContentLayout.addView(view);
                }else {
                    if (stockTip.flagId.equals("3")) {
                        tipContentLayout.addView(view);
                    }
                }
            }
        }
        conditionLayout.setVisibility(View.VISIBLE);
        this.tipsLayout.setVisibility(View.VISIBLE);
        this.tipContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * An empty list hides the whole content area. Otherwise the view arrays are resized to the
     * list and one row per account is inflated in list order.
     */
    private void showAccounts(ArrayList<AccountItem> items) {
        this.accountLayout.removeAllViews();
        if (items.isEmpty()) {
            contentLayout.setVisibility(View.INVISIBLE);
            return;
        }
        this.checkBoxes = new CheckBox[items.size()];
        this.marketViews = new TextView[items.size()];
        this.accountViews = new TextView[items.size()];
        this.tipViews = new TextView[items.size()];
        this.openButtons = new Button[items.size()];

        for (int i = 0; i < items.size(); ++i) {
            AccountItem item = items.get(i);
            View view = getLayoutInflater().inflate(R.layout.cd_ggt_authority_account_item, null);

            this.checkBoxes[i] = (CheckBox) view.findViewById(R.id.cb);

            this.marketViews[i] = (TextView) view.findViewById(R.id.tvMarket);
            // The market name from TradeUtils.getMarketName gets a main or secondary suffix.
            if (item.isMainAccount) {
                this.marketViews[i].setText(TradeUtils.getMarketName(items.get(i).accountType) + "（主）");
            } else {
                this.marketViews[i].setText(TradeUtils.getMarketName(items.get(i).accountType) + "（副）");
            }

            this.accountViews[i] = (TextView) view.findViewById(R.id.tvAccount);
            this.accountViews[i].setText(item.accountNo);

            this.openButtons[i] = (Button) view.findViewById(R.id.btnOpen);
            this.tipViews[i] = (TextView) view.findViewById(R.id.tvTip);
            // Status "0" means not opened and gets the open button. Any other status counts as
            // opened and gets the cancel button, which is hidden under flags 8664 and 8650.
            if ("0".equals(item.openStatus)) {
                this.tipViews[i].setText("未开通");
                // Text colours are packed ARGB ints; the negative value comes from the alpha byte
                // filling the sign bit.
                this.tipViews[i].setTextColor(-11893510);
                this.openButtons[i].setBackgroundResource(R.drawable.wt_button);
                this.openButtons[i].setText("开通");
            } else {
                this.tipViews[i].setText("已开通");
                this.tipViews[i].setTextColor(-27289);
                if (AppConfig.getFlag() == 8664) {
                    this.openButtons[i].setVisibility(View.GONE);
                } else {
                    this.openButtons[i].setBackgroundResource(R.drawable.wt_cancel_button);
                    this.openButtons[i].setText("注销");
                    if (AppConfig.getFlag() == 8650) {
                        this.openButtons[i].setVisibility(View.GONE);
                    }
                }
            }
            // Each button's listener is bound to its own AccountItem, so it still acts on that
            // account after the arrays are rebuilt.
            this.openButtons[i].setOnClickListener(new AccountClickListener(item));
            // The first row hides its top divider so the list has no line above it.
            if (i == 0) {
                view.findViewById(R.id.vLine).setVisibility(View.GONE);
            }
            this.accountLayout.addView(view);
        }
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends function 12380 with "1026" set to 1 for the given account; this is the path for
     * cancelling a permission. The reply goes to the signRequest branch, which shows field "1208"
     * and refreshes the status.
     */
    private void openAccount(String protocol, String callArg, AccountItem item) {
        TradePacket tp = TradeUtils.createPacket("12380");
        tp.setInt("1026", 1);
        tp.setString("1864", protocol);
        tp.setString("1021", item.accountType);
        tp.setString("1019", item.accountNo);
        tp.setString("1800", callArg);
        CryptoPacket[] crypto = new CryptoPacket[]{new CryptoPacket(tp.toBytes())};
        this.signRequest = new TradeRequest(crypto);
        registRequestListener(this.signRequest);
        sendRequest(this.signRequest, true);
    }

    /**
     * Initializes the activity, setting up views and reading necessary data.
     *
     * @param savedInstanceState The saved instance state bundle.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views. type is read before the
        // second header setup.
        setContentView(R.layout.cd_ggt_authority_activity);
        initViews();
        readTypeFromIntent();
        initHeader();
    }

    /**
     * Starts the appropriateness flow when the new appropriateness check is enabled;
     * otherwise, it opens the commitment detail.
     */
    final void startAppropriatenessTest() {
        if (AppConfig.isNewAppropriateness()) {
            AppropriatenessFlow.getSecondInstance().reset();
            if (AppConfig.getFlag() == 8650) {
                if (this.type == 0) { // 沪港通
                    String subType = "14";
                    AppropriatenessFlow.getSecondInstance().start(
                            this,
                            this,
                            null,
                            "3".equals(accountItems.get(0).accountType) ? "17" : "21",
                            accountItems.get(0).accountNo,
                            "23",
                            subType,
                            "3"
                    );
                } else { // 深港通
                    String subType = "15";
                    AppropriatenessFlow.getSecondInstance().start(
                            this,
                            this,
                            null,
                            "3".equals(accountItems.get(0).accountType) ? "17" : "21",
                            accountItems.get(0).accountNo,
                            "23",
                            subType,
                            "3"
                    );
                }
            } else {
                if (this.type == 0) { // 沪港通
                    String subType = "14";
                    AppropriatenessFlow.getSecondInstance().start(
                            this,
                            this,
                            null,
                            null,
                            null,
                            "23",
                            subType,
                            "3"
                    );
                } else { // 深港通
                    String subType = "15";
                    AppropriatenessFlow.getSecondInstance().start(
                            this,
                            this,
                            null,
                            null,
                            null,
                            "23",
                            subType,
                            "0"
                    );
                }
            }
        } else {
            // Without the new appropriateness check the commitment screen opens at once from the
            // stored status row; it opens nothing while accountInfo is null.
            openCommitmentDetail(accountInfo, false);
        }
    }

    @Override
    public boolean OnChildClick(View view) {
        // Only the back tag does anything; every click reports false.
        if (((Integer) view.getTag()).intValue() == DzhHeader.TAG_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 restarts the appropriateness flow with no account arguments, whatever the
        // request code. Any other result under flag 8650 shows the loading dialog and sends the
        // risk query again, so the checklist refreshes after a test.
        if (resultCode == 2) {
            if (AppConfig.isNewAppropriateness()) {
                AppropriatenessFlow.getSecondInstance().reset();
                if (this.type == 0) { // 沪港通
                    String subType = "14";
                    AppropriatenessFlow.getSecondInstance().start(
                            this,
                            this,
                            null,
                            null,
                            null,
                            "23",
                            subType,
                            "3"
                    );
                } else { // 深港通
                    String subType = "15";
                    AppropriatenessFlow.getSecondInstance().start(
                            this,
                            this,
                            null,
                            null,
                            null,
                            "23",
                            subType,
                            "0"
                    );
                }
            }
        } else {
            if (AppConfig.getFlag() == 8650) {
                getLoadingDialog().show();
                queryRiskStatus();
            }
        }
    }

    /**
     * Called when the activity is about to be displayed to the user.
     * Updates account status and proceeds with the next step in the flow if necessary.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including a return from a test or commitment screen, re-queries the status
        // without qualification, which redraws the accounts.
        requestAccountStatus(false);
        if (AppConfig.isNewAppropriateness()) {
            // Moves the flow on only if this activity is its current listener and the flow is in
            // the middle of navigating.
            if (AppropriatenessFlow.getSecondInstance().isCurrentListener(this) && AppropriatenessFlow.getSecondInstance().isNavigating()) {
                AppropriatenessFlow.getSecondInstance().proceedNext();
            }
        }
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    /**
     * Creates custom title object for this activity,
     * setting the title text based on the 'type' value.
     *
     * @param context The context in which to create the title object.
     * @param config  The title configuration object.
     */
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        // The title depends on type, so type must be read before the header asks for its title.
        config.title = type == 0 ? "沪港通权限" : "深港通权限";
        config.listener = this;
    }

    /**
     * Called to get the header instance for this activity.
     *
     * @param header The DzhHeader instance for this activity.
     */
    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }


    @Override
    public void onError(String errorCode) {
        // A null code is ignored; any other code is shown through promptTrade.
        if (errorCode != null) {
            promptTrade(errorCode);
        }
    }

    @Override
    public void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onResult(String protocolCode) {
        // The stored code is attached when the commitment is opened. If accountInfo is still null,
        // openCommitmentDetail returns and nothing opens.
        this.protocolCode = protocolCode;
        openCommitmentDetail(accountInfo, false);
    }

    /**
     * openStatus "0" means not opened in every check here; isMainAccount comes from
     * TradeUtils.isMainAccount with market "3" or "2".
     */
    static class AccountItem {
        boolean isMainAccount;
        String accountNo;
        String accountType;
        String openStatus;
    }

    /**
     * flagValue "0" marks an unmet condition; detailText is null when no flag row matched the
     * condition.
     */
    static class TipItem {
        String flagId;
        String flagValue;
        String tipText;
        String detailText;
        boolean showTestButton;
    }

    class AccountClickListener implements View.OnClickListener {
        final GhGgtAuthorityActivity.AccountItem item;

        AccountClickListener(GhGgtAuthorityActivity.AccountItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // The open path applies its gates in order. The checklist check runs only once
            // tipContents exists, and with an empty account or tip list it fails without a prompt.
            // Flag 8650 then needs qualifyFlag "0", and with a non-zero marketType goes straight
            // to the commitment screen. After that a false checkPassed sends the qualifying query;
            // otherwise flag 8664 opens the commitment screen and other builds run the flow.
            if ("0".equals(item.openStatus)) {
                String str;
                if (tipContents != null) {
                    if (!checkTradeConditions()) {
                        return;
                    }
                }
                if (AppConfig.getFlag() == 8650) {
                    str = qualifyFlag;
                    if (!"0".equals(str)) {
                        promptTrade("当前线上仅支持个人投资者开通港股通权限。");
                        return;
                    }
                }

                if (AppConfig.getFlag() == 8650 && RiskEvaluationNew.marketType != 0) {
                    openCommitmentDetail(accountInfo, false);
                    return;
                }

                selectedAccount = item.accountNo;
                if (!checkPassed) {
                    // The reply to this query comes back with tag true, and handleResponse opens
                    // the electronic-signature commitment from its single row.
                    requestAccountStatus(true);
                } else {
                    if (AppConfig.getFlag() == 8664) {
                        openCommitmentDetail(accountInfo, false);
                    } else {
                        startAppropriatenessTest();
                    }
                }
            } else {
                // Any status other than "0" takes the cancel path, which asks for confirmation
                // before anything is sent.
                String tip;
                if (type == 0) {
                    tip = "是否注销沪港通权限";
                } else {
                    tip = "是否注销深港通权限";
                }
                promptTrade("提示", tip, "是", "否", new SignConfirmListener(), null, null);
            }
        }

        class SignConfirmListener implements ConfirmDialog.ConfirmListener {

            @Override
            public void onListener() {
                // Cancellation reads protocol "1864" and call argument "1800" from the last status
                // row; until a single-row reply fills accountInfo nothing is sent.
                if (accountInfo == null) {
                    return;
                }
                String protocol = Functions.nonNull(accountInfo.get("1864"));
                String callArg = Functions.nonNull(accountInfo.get("1800"));
                openAccount(protocol, callArg, AccountClickListener.this.item);
            }
        }
    }

    /**
     * needQualify sends market code "0". Otherwise type 0 sends "4", type 1 sends "9", and any
     * other type sends an empty code. The tag is set before sendRequest so the reply handler can
     * cast it back to Boolean.
     */
    private void requestAccountStatus(boolean needQualify) {
        String marketType;
        if (needQualify) {
            marketType = "0";
        } else if (this.type == 0) {
            marketType = "4";
        } else if (this.type == 1) {
            marketType = "9";
        } else {
            marketType = "";
        }

        TradePacket tp = TradeUtils.createPacket("12376");
        tp.setString("1026", marketType);
        CryptoPacket[] crypto = new CryptoPacket[]{new CryptoPacket(tp.toBytes())};
        this.tipsRequest = new TradeRequest(crypto);
        registRequestListener(this.tipsRequest);
        tipsRequest.setTag(needQualify);
        sendRequest(this.tipsRequest, true);
    }

    /**
     * Handles the response received from the network request.
     * It processes the response based on the request type and updates the UI accordingly.
     *
     * @param request  The network request.
     * @param response The network response.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradePacket tp;
        // Every response is cast to TradeResponse2. Packets that fail CryptoPacket.checkConnected
        // are dropped, and unsuccessful packets only show a toast with their message.
        CryptoPacket crypt = ((TradeResponse2) response).getTradePack();
        if (CryptoPacket.checkConnected(crypt, this)) {
            tp = TradePacket.parse(crypt.getPayload());
            if (tp.isSuccess()) {
                // Replies are matched by identity with the stored requests. A reply to an older
                // request whose field has since been replaced matches no branch and is dropped.
                if (request == riskRequest) {
                    if (AppConfig.getFlag() == 8650) {
                        showAccounts(accountItems);
                    }
                    // Under flag 8650 the account list is drawn here rather than in loadAccounts.
                    // An empty branch code leaves the checklist undrawn.
                    this.branchCode = Functions.nonNull(tp.getString(0, "6202"));
                    this.qualifyFlag = tp.getString(0, "1350");
                    this.tradeFlag = tp.getString(0, "6233");

                    if (!TextUtils.isEmpty(this.branchCode)) {
                        loadTipItems(TradeUtils.parseFlagTable(this.branchCode));
                    }
                } else if (request == tipsRequest) {
                    // A reply with no rows does nothing. With exactly one row, a qualifying reply
                    // keeps the row locally and an ordinary reply stores it in accountInfo.
                    if (tp.getRowCount() > 0) {
                        Hashtable<String, String>[] stables = tp.getRows();
                        boolean isCheckAppropriateness = (Boolean) request.getTag();
                        Hashtable<String, String> hashtable = null;
                        if (stables != null && stables.length == 1) {
                            if (isCheckAppropriateness) {
                                hashtable = stables[0];
                            } else {
                                accountInfo = stables[0];
                            }
                        }
                        if (isCheckAppropriateness) {
                            // When the qualifying reply had other than one row, hashtable is null
                            // and openCommitmentDetail returns without opening anything.
                            openCommitmentDetail(hashtable, true);
                        } else {
                            // Field "1326" of the first row holds the account table that
                            // loadAccounts parses; an empty value shows the no-account message
                            // instead.
                            String accountText = tp.getString(0, "1326");
                            if (!TextUtils.isEmpty(accountText)) {
                                loadAccounts(TradeUtils.parseFlagTable(accountText));
                            } else {
                                showMessage("无可开通的账号", true);
                            }
                        }
                    }
                } else {
                    if (request == signRequest) {
                        if (tp.isSuccess()) {
                            // The message from field "1208" is shown in a dialog that the back key
                            // cannot dismiss; confirming it sends a fresh status query.
                            showConfirm(Functions.nonNull(tp.getString(0, "1208")), new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    requestAccountStatus(false);
                                }
                            }, false);
                        } else {
                            promptTrade(tp.getMessage());
                        }
                    } else if (request == commitRequest) {
                        if (tp.isSuccess()) {
                            requestAccountStatus(false);
                        } else {
                            promptTrade(tp.getMessage());
                        }
                    }
                }
            } else {
                showShortToast(tp.getMessage());
            }
        }
    }

    /**
     * Returns false without any prompt when there are no accounts or no checklist items. For
     * example, under flag 8650 with marketType 0 and items [13 met, 1 unmet], it prompts the asset
     * message and returns false at the second item.
     */
    final boolean checkTradeConditions() {
        if (accountItems.size() > 0 && tipItems.size() > 0) {
            if (AppConfig.getFlag() == 8650) {
                if (RiskEvaluationNew.marketType == 0) {
                    // 如果市场类型为 0，检查 tipItems 里的内容是否有不满足要求的，否则跳过直接开通
                    for (Iterator<TipItem> it = tipItems.iterator(); it.hasNext(); ) {
                        GhGgtAuthorityActivity.TipItem tipItem = it.next();
                        if (tipItem.flagId.equals("1") && tipItem.flagValue.equals("0")) {
                            promptTrade("您的资产不达标，无法开通!");
                            return false;
                        }
                        if (tipItem.flagId.equals("13") && tipItem.flagValue.equals("0")) {
                            promptTrade("您存在不良诚信记录，无法开通此业务!");
                            return false;
                        }
                        if (tipItem.flagId.equals("3") && tipItem.flagValue.equals("0")) {
                            promptTrade("您港股通测评分数不达标，请重新测评！");
                            return false;
                        }
                        if (tipItem.flagId.equals("2") && tipItem.flagValue.equals("0")) {
                            promptTrade("您风险等级不达标，请重新测评！");
                            return false;
                        }
                    }
                }
            } else {
                // Without flag 8650, conditions 1 and 13 only block when marketType is 0, while
                // unmet conditions 3 and 2 always block.
                for (Iterator<TipItem> it = tipItems.iterator(); it.hasNext(); ) {
                    GhGgtAuthorityActivity.TipItem tipItem = it.next();
                    if (tipItem.flagId.equals("1") && tipItem.flagValue.equals("0") && RiskEvaluationNew.marketType == 0) {
                        promptTrade("您的资产不达标，无法开通!");
                        return false;
                    }
                    if (tipItem.flagId.equals("13") && tipItem.flagValue.equals("0") && RiskEvaluationNew.marketType == 0) {
                        promptTrade("您存在不良诚信记录，无法开通此业务!");
                        return false;
                    }
                    if (tipItem.flagId.equals("3") && tipItem.flagValue.equals("0")) {
                        promptTrade("您港股通测评分数不达标，请重新测评！");
                        return false;
                    }
                    if (tipItem.flagId.equals("2") && tipItem.flagValue.equals("0")) {
                        promptTrade("风险等级不达标，请重新测评！");
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends function 12380 with "1026" set to "0". When the second argument is "1", every
     * displayed account is joined in list order. For example, accounts A1 (type "3") and B2 (type
     * "17") give "3,17" and "A1,B2". Otherwise both fields are sent empty.
     */
    private void signCommitment(String cra_password, String sign_type, String callArg, String prompt) {
        String FunNo = String.valueOf(12380);
        String protocol = Functions.nonNull(cra_password);
        String signType = Functions.nonNull(sign_type);
        String CallArg = Functions.nonNull(callArg);
        StringBuilder accountStringBuilder = new StringBuilder();
        StringBuilder accountTypeBuilder = new StringBuilder();
        if (signType.equals("1")) {
            for (int i = 0; i < this.accountItems.size(); i++) {
                AccountItem item = this.accountItems.get(i);
                if (i == this.accountItems.size() - 1) {
                    accountTypeBuilder.append(item.accountType);
                    accountStringBuilder.append(item.accountNo);
                } else {
                    accountTypeBuilder.append(item.accountType).append(",");
                    accountStringBuilder.append(item.accountNo).append(",");
                }
            }
        }

        TradePacket tp = TradeUtils.createPacket(FunNo);
        tp.setString("1864", protocol);
        tp.setString("1026", "0");
        tp.setString("1021", accountTypeBuilder.toString());
        tp.setString("1019", accountStringBuilder.toString());
        tp.setString("1800", CallArg);
        // A null prompt leaves field "6225" out of the packet.
        if (prompt != null) {
            tp.setString("6225", prompt);
        }
        CryptoPacket[] crypto = new CryptoPacket[]{new CryptoPacket(tp.toBytes())};
        commitRequest = new TradeRequest(crypto);
        registRequestListener(commitRequest);
        sendRequest(commitRequest, true);
    }

    /**
     * Under flag 8650 this signs at once: "1864" goes as protocol, "1819" decides the account
     * joining, and "1800" is the call argument.
     */
    private void openCommitmentDetail(Hashtable<String, String> commntInfo, boolean electricMark) {
        // A null commntInfo opens nothing; each missing field falls back through Functions.nonNull.
        if (commntInfo == null) {
            return;
        }
        String commnFlow = Functions.nonNull(commntInfo.get("1021"));
        String document = Functions.nonNull(commntInfo.get("1864"));
        String callArg = Functions.nonNull(commntInfo.get("1819"));
        String tip = Functions.nonNull(commntInfo.get("1865"));
        String signType = Functions.nonNull(commntInfo.get("1866"));
        String marketType = Functions.nonNull(commntInfo.get("1867"));
        String callARG = Functions.nonNull(commntInfo.get("1800"));

        if (AppConfig.getFlag() == 8650) {
            signCommitment(document, callArg, callARG, protocolCode);
        } else {
            // Without flag 8650 a bundle is built for the commitment screens, started with request
            // code 0 so their result reaches onActivityResult.
            Bundle bundle = new Bundle();
            bundle.putInt("id_Mark", 12376);
            bundle.putString("id_document", marketType);
            bundle.putString("id_callARG", callARG);
            bundle.putString("id_protocol", document);
            bundle.putString("id_prompttext", tip);
            FundCommitmentData data = new FundCommitmentData();
            data.setGeneralInfo(marketType);
            data.setCallArg(callARG);
            data.setTips(tip);
            bundle.putInt("sh_sz_type", this.type);
            // The electronic-signature variant gets its own title and the iselectric flag.
            // Otherwise a non-empty protocolCode is attached and the title follows type.
            if (electricMark) {
                bundle.putString("title", "电子签名约定书");
                bundle.putBoolean("iselectric", true);
            } else {
                if (!TextUtils.isEmpty(protocolCode)) {
                    bundle.putString("str6225", protocolCode);
                }
                if (this.type == 1) {
                    bundle.putString("title", "深港通协议签署");
                } else {
                    bundle.putString("title", "沪港通协议签署");
                }
            }
            bundle.putString("id_accounttype", commnFlow);
            bundle.putString("id_account", selectedAccount);
            // Field "1866" parsed to 1 or less opens the single-commitment screen; larger values
            // open the multi-commitment screen with type 1.
            if (Functions.parseInt(signType) <= 1) {
                bundle.putSerializable("data", data);
                Intent intent = new Intent(this, FundsSingleCommitmentDetail.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            } else {
                bundle.putSerializable("data", data);
                bundle.putInt("type", 1);
                Intent i = new Intent(this, FundsCommitmentDetail.class);
                i.putExtras(bundle);
                startActivityForResult(i, 0);
            }
        }
    }

    /**
     * The index becomes the type extra read by readTypeFromIntent: 0 for Shanghai, any other value
     * for Shenzhen.
     */
    public static void start(Context context, int index) {
        Intent intent = new Intent(context, GhGgtAuthorityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", index);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /** 提示框：只有确定键；cancelable 为 false 时返回键不能关闭 */
    private void showConfirm(String msg, ConfirmDialog.ConfirmListener confirmListener, boolean cancelable) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(msg);
        dialog.setConfirmButton(getString(R.string.confirm), confirmListener);
        dialog.setCancelable(cancelable);
        dialog.showIn(this);
    }

    /** 条件说明 */
    private void showTipDialog(String title, String text) {
        // Only a confirm button is passed; the second button and every listener argument are null.
        promptTrade(title, text, getString(R.string.confirm), null, null, null, null);
    }
}
