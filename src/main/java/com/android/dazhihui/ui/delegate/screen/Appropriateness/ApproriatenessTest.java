package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.BohaiJJKH;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

// 投资者适当性测评主页面
public class ApproriatenessTest extends DelegateBaseActivity
        implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, AppropriatenessFlow.FlowListener, SmsVerifyController.SmsVerifyCallback, AppropriatenessFlow.ValueCallback2 {

    private ListView listView;
    private Button confirmButton;
    private ScrollView tipScroll;
    private TextView tipText;
    private TradeRequest submitRequest;
    private QuestionAdapter adapter;
    private ArrayList<RiskQuestion> questions;
    private LayoutInflater inflater;
    private boolean testStarted = false;
    private boolean isNewGgOpen;
    private int category = 2;
    private String sessionKey;
    private TradeRequest questionRequest;
    private TradeRequest checkRequest = null;
    private DzhHeader header;
    private TradeRequest finalSubmitRequest;
    private TradeRequest signRequest;
    private CustomTextView topTipView;
    private String institutionCode;
    SmsVerifyController verifier;

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness()) {
            if (AppropriatenessFlow.getSecondInstance().isCurrentListener(
                    this)) {
                if (AppropriatenessFlow.getSecondInstance().isNavigating()) {
                    AppropriatenessFlow.getSecondInstance().proceedNext();
                }
            }
        }
    }

    /**
     * 重置界面，问卷重新填，两个请求重新请求
     */
    private void reload() {
        questions.clear();
        adapter.notifyDataSetChanged();
        requestQuestions();
        requestCheck();
    }

    @Override
    public void onResult(String result) {
        sessionKey = result;
        if (AppConfig.getFlag() == 8654) {
            submitAnswers();
        } else {
            loadTipText();
        }
    }

    @Override
    public void onError(String message) {
        if (message != null) {
            showMessage(message, true);
        } else {
            finish();
        }
    }

    @Override
    public void onFailure() {
        showMessage("网络或接口异常，适当性检查中断", true);
    }

    @Override
    public void onCodeSent(String phone, String sessionId) {
        AppropriatenessFlow.getSecondInstance().continueWithResult(this, null);
    }

    @Override
    public void onValue(String value) {
        sessionKey = value;
        submitAnswers();
    }

    @Override
    public void onFailed(String message) {
        if (message != null) {
            promptTrade(message);
        }
    }

    class QuestionAdapter extends BaseAdapter {
        boolean unlockAll = false;

        public void setUnlockAll(boolean unlockAll) {
            this.unlockAll = unlockAll;
        }

        public boolean isUnlockAll() {
            return unlockAll;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            String content = null;
            RiskQuestion q = questions.get(position);

            ItemHolder holder;
            int score = 10;
            if (q.getScore() > 10) {
                score = q.getScore();
            }
            if (convertView == null) {
                v = inflater.inflate(R.layout.investment_test_layout, null);
                holder = new ItemHolder();
                holder.title = (TextView) v.findViewById(R.id.tv_title);
                holder.checkContainer = (LinearLayout) v
                        .findViewById(R.id.checkviewLL);
                v.setTag(holder);

            } else {
                v = convertView;
                holder = (ItemHolder) convertView.getTag();
                holder.checkContainer.removeAllViews();

            }
            //调接口时，15题之后的题目界面不显示，等待所有题目完成之后显示
            if (isLimitedQuestionSet()) {
                if (position >= 15 && !unlockAll) {
                    holder.title.setVisibility(View.GONE);
                    holder.checkContainer.setVisibility(View.GONE);
                } else {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.checkContainer.setVisibility(View.VISIBLE);
                }
            }

            holder.optionRows = new LinearLayout[score];
            holder.optionIcons = new ImageView[score];
            holder.optionTexts = new TextView[score];
            holder.dividers = new View[score];
            for (int i = 0; i < score; i++) {
                holder.optionRows[i] = new LinearLayout(
                        ApproriatenessTest.this);
                holder.optionRows[i].setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                holder.optionRows[i]
                        .setOrientation(LinearLayout.HORIZONTAL);
                holder.optionRows[i]
                        .setGravity(Gravity.CENTER_VERTICAL);
                holder.optionRows[i].setPadding(10, 0, 10, 0);

                holder.optionIcons[i] = new ImageView(ApproriatenessTest.this);
                holder.optionIcons[i].setScaleX(0.5f);
                holder.optionIcons[i].setScaleY(0.5f);
                holder.optionRows[i].addView(holder.optionIcons[i]);

                holder.optionTexts[i] = new TextView(ApproriatenessTest.this);
                holder.optionTexts[i].setTextSize(16);
                holder.optionTexts[i].setTextColor(Color.BLACK);
                holder.optionTexts[i].setPadding(
                        10, 15, 10, 15);
                holder.dividers[i] = new View(ApproriatenessTest.this);
                holder.dividers[i].setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, 1));
                holder.dividers[i].setBackgroundColor(0xffe5e5e5);

                holder.optionRows[i].addView(holder.optionTexts[i]);
                holder.checkContainer.addView(holder.optionRows[i]);
                holder.checkContainer.addView(holder.dividers[i]);
            }
            OptionClickListener[] listener = new OptionClickListener[score];
            for (int i = 0; i < score; i++) {
                listener[i] = new OptionClickListener();
                holder.optionRows[i].setOnClickListener(listener[i]);
            }

            if (q.getTitle() != null && q.getTitle().trim().length() > 0) {
                content = q.getTitle() + "." + q.getSubtitle();

                if (!q.isSingleChoice()) {
                    content += "（多选）";
                } else {
                    content += "（单选）";
                }
            } else {
                content = q.getSubtitle();
                if (!q.isSingleChoice()) {
                    content += "（多选）";
                } else {
                    content += "（单选）";
                }
            }
            holder.title.setText(content);
            int len = q.getOptions().length;

            for (int k = 0; k < len; k++) {
                //获取上一次没禁用的，这次调接口要做禁用
                if (isLimitedQuestionSet()) {
                    holder.optionRows[k].setEnabled(true);
                    holder.optionTexts[k].setTextColor(Color.BLACK);
                }
                String option = q.getOptions()[k];
                if (k >= q.getScore()) {
                    holder.optionRows[k].setVisibility(View.GONE);
                    holder.dividers[k].setVisibility(View.GONE);

                } else if (q.getSelections()[k] && q.isSingleChoice()) {
                    if (!TextUtils.isEmpty(questions.get(position).getHint())) {
                        holder.optionIcons[k].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(
                                R.drawable.approriateness_blue_point_shape_selected_enable));

                    } else {
                        holder.optionIcons[k].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(
                                R.drawable.approriateness_blue_point_shape_selected));
                    }
                    holder.optionRows[k].setVisibility(View.VISIBLE);
                    holder.optionTexts[k].setVisibility(View.VISIBLE);
                    holder.dividers[k].setVisibility(View.VISIBLE);
                    holder.optionTexts[k].setText(option);
                } else if (!q.getSelections()[k] && q.isSingleChoice()) {
                    holder.optionIcons[k].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(
                            R.drawable.approriateness_blue_point_shape));
                    holder.optionRows[k].setVisibility(View.VISIBLE);
                    holder.optionTexts[k].setVisibility(View.VISIBLE);
                    holder.dividers[k].setVisibility(View.VISIBLE);
                    holder.optionTexts[k].setText(option);

                } else if (q.getSelections()[k] && !q.isSingleChoice()) {
                    if (!TextUtils.isEmpty(questions.get(position).getHint())) {
                        holder.optionIcons[k].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(
                                R.drawable.approriateness_blue_point_shape_multi_selected_enable));

                    } else {
                        holder.optionIcons[k].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(
                                R.drawable.approriateness_blue_point_shape_multi_selected));
                    }
                    holder.optionRows[k].setVisibility(View.VISIBLE);
                    holder.optionTexts[k].setVisibility(View.VISIBLE);
                    holder.dividers[k].setVisibility(View.VISIBLE);
                    holder.optionTexts[k].setText(option);
                } else if (!q.getSelections()[k] && !q.isSingleChoice()) {
                    holder.optionIcons[k].setImageDrawable(ApproriatenessTest.this.getResources().getDrawable(
                            R.drawable.approriateness_blue_point_multi_shape));
                    holder.optionRows[k].setVisibility(View.VISIBLE);
                    holder.optionTexts[k].setVisibility(View.VISIBLE);
                    holder.dividers[k].setVisibility(View.VISIBLE);
                    holder.optionTexts[k].setText(option);
                }
            }

            for (int l = 0; l < score; l++) {
                listener[l].setColumn(l);
                listener[l].setRow(position);
            }
            //做题界面
            if (isLimitedQuestionSet()) {
                String otherCanNotSelect = q.getNote();
                int count = 0;
                // 备注按 \u0002 分为两组选项，选中其中一组的选项时，另一组的选项不可选

                if (!TextUtils.isEmpty(otherCanNotSelect)) {

                    String newStr = otherCanNotSelect.split("\\|")[0];

                    String[] selectColumn = newStr.split("\\" + String.valueOf((char) 2), -1);
                    if (selectColumn.length == 2) {
                        //去掉所有相关选项
                        String[] Oth = selectColumn[0].split(";");
                        String[] Other = selectColumn[1].split(";");
                        for (int j = 0; j < Oth.length; j++) {
                            for (int k = 0; k < q.getSelections().length; k++) {
                                if (q.getSelections()[k]) {
                                    if (k == (Functions.parseInt(Oth[j]) - 1)) {
                                        count++;

                                        for (int a = 0; a < Other.length; a++) {
                                            for (int i = 0; i < score; i++) {
                                                if (Functions.parseInt(Other[a]) - 1 == i) {
                                                    holder.optionRows[i].setEnabled(false);
                                                    holder.optionTexts[i].setTextColor(getResources().getColor(R.color.darkgray));
                                                    if (!q.isSingleChoice()) {
                                                        holder.optionIcons[i].setImageDrawable(ApproriatenessTest.this.getResources()
                                                                .getDrawable(R.drawable.approriateness_blue_point_multi_unshape));
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        if (count == 0) {
                            for (int b = 0; b < Other.length; b++) {
                                for (int k = 0; k < q.getSelections().length; k++) {
                                    if (q.getSelections()[k]) {
                                        if (k == (Functions.parseInt(Other[b]) - 1)) {
                                            for (int a = 0; a < Oth.length; a++) {
                                                for (int i = 0; i < score; i++) {
                                                    if (Functions.parseInt(Oth[a]) - 1 == i) {
                                                        holder.optionRows[i].setEnabled(false);
                                                        holder.optionTexts[i].setTextColor(getResources().getColor(R.color.darkgray));
                                                        if (!q.isSingleChoice()) {
                                                            holder.optionIcons[i].setImageDrawable(ApproriatenessTest.this.getResources()
                                                                    .getDrawable(R.drawable.approriateness_blue_point_multi_unshape));
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                // 不可选的选项，以;分隔
                String whichOptionLimit = q.getDetail();

                String[] option = new String[0];
                if (!whichOptionLimit.contains("?")) {
                    option = whichOptionLimit.split(";");

                }
                for (int j = 0; j < option.length; j++) {
                    for (int i = 0; i < score; i++) {
                        if (Functions.parseInt(option[j]) - 1 == i) {
                            holder.optionRows[i].setEnabled(false);
                            holder.optionTexts[i].setTextColor(getResources().getColor(R.color.darkgray));
                            if (!q.isSingleChoice()) {
                                holder.optionIcons[i].setImageDrawable(ApproriatenessTest.this.getResources()
                                        .getDrawable(R.drawable.approriateness_blue_point_multi_unshape));
                            }
                        }
                    }
                }

                // 因其他题目的选择而禁用的选项
                if (position == focusRow && !TextUtils.isEmpty(disabledOptions)) {


                    String[] limitedArray = disabledOptions.split(",");
                    for (int j = 0; j < limitedArray.length; j++) {
                        for (int i = 0; i < score; i++) {
                            if (Functions.parseInt(limitedArray[j]) - 1 == i) {
                                holder.optionRows[i].setEnabled(false);
                                holder.optionTexts[i].setTextColor(getResources().getColor(R.color.darkgray));
                                if (!q.isSingleChoice()) {
                                    holder.optionIcons[i].setImageDrawable(ApproriatenessTest.this.getResources()
                                            .getDrawable(R.drawable.approriateness_blue_point_multi_unshape));
                                }
                            }
                        }
                    }
                }
            }
            return v;
        }

        class ItemHolder {
            TextView title;
            LinearLayout checkContainer;
            LinearLayout[] optionRows;
            ImageView[] optionIcons;
            TextView[] optionTexts;
            View[] dividers;
        }

        class OptionClickListener implements OnClickListener {
            int column;
            int row;

            public void setColumn(int column) {
                this.column = column;
            }

            public void setRow(int row) {
                this.row = row;
            }

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(questions.get(row).getHint())) {
                    return;
                }
                if (isFifthQuestionConflict()) {
                    promptTrade("第5题与存于个人信息中的学历信息冲突，请您依据学历信息重新作答。");
                    for (int j = 0; j < questions.get(4).getSelections().length; j++) {
                        questions.get(4).getSelections()[j] = false;
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
                //勾选某一道题选项时，根据结果判断其他题哪些选项不可选
                if (isLimitedQuestionSet()) {

                    if (row == 12) {
                        if (column == 0 || column == 1 || column == 4) {
                            //焦点位置，具体几行
                            adapter.setFocusRow(14);
                            //不可选项数字
                            adapter.setDisabledOptions("5");

                        } else if (adapter.getFocusRow() == 14) {
                            adapter.setFocusRow(0);
                            adapter.setDisabledOptions("");

                        }

                    } else if (row == 14) {
                        if (column == 4) {
                            adapter.setFocusRow(12);
                            adapter.setDisabledOptions("1,2,5");

                        } else if (adapter.getFocusRow() == 12) {

                            adapter.setFocusRow(0);
                            adapter.setDisabledOptions("");

                        }
                    }

                }
                if (questions.get(row).isSingleChoice()) {

                    if (!questions.get(row).getSelections()[column]) {
                        questions.get(row).getSelections()[column] = true;
                    }

                    for (int j = 0; j < questions.get(row).getSelections().length; j++) {
                        if (column != j) {
                            questions.get(row).getSelections()[j] = false;
                        }
                    }
                } else {
                    if (questions.get(row).getSelections()[column]) {
                        questions.get(row).getSelections()[column] = false;
                    } else {
                        questions.get(row).getSelections()[column] = true;
                    }
                }

                adapter.notifyDataSetChanged();
                //单选时跳到下一题，最后一题除外
                if (questions.get(row).isSingleChoice() && AppConfig.getFlag() == 8659 && row != (questions.size() - 1)) {
                    listView.setSelection(row + 1);
                }
            }

            private boolean isFifthQuestionConflict() {
                //第5题的选择与第19题的已有信息冲突时不能选择
                if (AppConfig.getFlag() == 8654) {
                    String limitSelect = questions.get(18).getHint();
                    if (row == 4 && !TextUtils.isEmpty(limitSelect)) {
                        String[] limitArray = limitSelect.split(",");
                        for (String array : limitArray) {
                            if (array.equals("1") || array.equals("2")) {
                                if (column == 1) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }
        }

        //不可选项
        String disabledOptions;
        //受限制的题目位置
        int focusRow;


        public void setFocusRow(int focusRow) {
            this.focusRow = focusRow;
        }

        public int getFocusRow() {
            return focusRow;
        }

        public void setDisabledOptions(String disabledOptions) {
            this.disabledOptions = disabledOptions;
        }
    }

    /**
     * 隐藏提示与按钮，直接启动适当性流程
     */
    private void startExternalTest() {
        tipScroll.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        AppropriatenessFlow.getSecondInstance().reset();
        AppropriatenessFlow.getSecondInstance().start(this, this, null, null, null, "28", null, "0");
    }

    private void bindViews() {
        header = (DzhHeader) findViewById(R.id.main_header);
        listView = (ListView) findViewById(R.id.listview);
        confirmButton = (Button) findViewById(R.id.btn);
        tipScroll = (ScrollView) findViewById(R.id.sv_tip);
        tipText = (TextView) findViewById(R.id.tv_tip);
        topTipView = (CustomTextView) findViewById(R.id.tv_top_tip);
    }

    private void openRiskQuery() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(this, RiskAbilityQuery.class);
        bundle.putInt("category", category);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * 初始化传递进来的参数category 和 机构码institutionCode 以及是否是港股通 isNewGgOpen
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            category = bundle.getInt("category", 2);
            institutionCode = bundle.getString("otcinstitutioncode");
            isNewGgOpen = bundle.getBoolean("isnewggtopen", false);
        }
        header.setup(this, this);
        inflater = LayoutInflater.from(this);
        questions = new ArrayList<RiskQuestion>();
        listView.setDivider(null);
        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);
        if (AppConfig.getFlag() == 8634) {
            confirmButton.setText("我已阅读");
        }

    }

    /**
     * 显示提示信息界面
     */
    private void loadTipText() {
        String tip = "尊敬的客户：\n" + "        本问卷旨在了解您可承受的风险程度等情况，借此协助您选择合适的产品或服务类别，以符合您的风险承受能力。风险承受能力评估是本公司向投资者履行适当性职责的一个环节，其目的是使本公司所提供的产品或服务与您的风险承受能力等级相匹配。本公司特别提醒您：本公司向投资者履行风险承受能力评估等适当性职责，并不能取代您自己的投资判断，也不会降低产品或服务的固有风险。同时，与产品或服务相关的投资风险、履约责任以及费用等将由您自行承担。本公司提示您：本公司根据您提供的信息对您进行风险承受能力评估，开展适当性工作。您应当如实提供相关信息及证明材料，并对所提供的信息和证明材料的真实性、准确性、完整性负责。\n" + "        本公司建议：当您的各项状况发生重大变化时，需对您所投资的产品及时进行重新审视，以确保您的投资决定与您可承受的投资风险程度等实际情况一致。本公司在此承诺，对于您在本问卷中所提供的一切信息，本公司将严格按照法律法规要求承担保密义务。除法律法规规定的有权机关依法定程序进行查询以外，本公司保证不会将涉及您的任何信息提供、泄露给任何第三方，或者将相关信息用于违法、不当用途。\n";
        int flag = AppConfig.getFlag();
        if (flag == 8617) {
            tip = "尊敬的客户：\n" + "        本问卷旨在了解您可承受的风险承受能力等情况，借此协助您选择合适的产品或服务类别，以符合您的风险承受能力。风险承受能力评估是本公司向投资者履行适当性职责的一个环节，其目的是使本公司所提供的产品或服务与您的风险承受能力等级相匹配。\n" + "        本公司特别提醒您：本公司向投资者履行风险承受能力评估等适当性职责，并不能取代您自己的投资判断，也不会降低产品或服务的固有风险。同时，与产品或服务相关的投资风险、履约责任以及费用等将由您自行承担。请您如实提供相关信息及证明材料，并对真实性、准确性、完整性负责。如当您的各项状况发生重大变化时，需对您所投资的产品及时进行重新审视，以确保您的投资决定与您可承受的投资风险程度等实际情况一致。本公司在此承诺将对您在本问卷中所提供的一切信息严格保密。\n";
        } else if (AppConfig.getFlag() == 8635) {
            String tipResult = AppPreferences.getInstance(this).getString("TIP_JSON");
            Gson tipJP = new Gson();
            try {
                List<BohaiJJKH> reList = tipJP.fromJson(tipResult, new TypeToken<List<BohaiJJKH>>() {
                }.getType());
                if (reList != null && reList.size() > 0) {
                    String info = reList.get(0).getData().getFCTS().get(0).getInfo();
                    int indNameStart = info.indexOf("客户姓名");
                    if (RiskEvaluationNew.marketType == 1) {
                        info = reList.get(0).getData().getFCTSJG().get(0).getInfo();
                        indNameStart = info.indexOf("客户名称");
                    }
                    int indAcctStart = info.indexOf("资金账号");
                    StringBuilder sb = new StringBuilder(info);
                    if (indNameStart != -1) {
                        sb.insert(indNameStart + 5, TradeConstants.customerName);
                    }
                    if (indAcctStart != -1) {
                        sb.insert(indAcctStart + 5 + TradeConstants.customerName.length(), TradeUtils.capitalAccount);
                    }
                    tip = sb.toString();
                }
            } catch (Exception e) {
                Functions.printException(e);
            }
        } else if (AppConfig.getFlag() != 8647 && AppConfig.getFlag() != 8654 && AppConfig.getFlag() != 8634) {
            if (AppConfig.getFlag() == 8650) {
                if (RiskEvaluationNew.marketType != 0) {
                    tip = "本问卷旨在了解贵单位可承受的风险程度等情况，借此协助贵单位选择合适的金融产品或金融服务类别，以符合贵单位的风险承受能力。\n" +
                            "风险承受能力评估是本公司向客户履行适当性职责的一个环节，其目的是使本公司所提供的金融产品或金融服务与贵单位的风险承受能力等级相匹配。\n" +
                            "本公司特别提醒贵单位：本公司向客户履行风险承受能力评估等适当性职责，并不能取代贵单位自己的投资判断，也不会降低金融产品或金融服务的固有风险。同时，与金融产品或金融服务相关的投资风险、履约责任以及费用等将由贵单位自行承担。请贵单位在购买产品或服务时，注意核对自身的风险识别和风险承受能力，选择与自身风险识别能力和风险承受能力相匹配的产品或服务。\n" +
                            "本公司提示贵单位：本公司根据您提供的信息对您进行风险承受能力评估，开展适当性工作。评估结果是我公司向您履行适当性义务的基础，完成评估后30日内不能自行调整，请您务必根据自身实际情况填写，并对所提供的信息的真实性、准确性、完整性负责。在30日内，如您的信息发生变化，可能影响您风险承受能力的，可联系开户机构临柜重新进行测评。\n" +
                            "本公司建议：当贵单位的各项状况发生重大变化时，需对贵单位所投资的金融产品及时进行重新审视，以确保贵单位的投资决定与贵单位可承受的投资风险程度等实际情况一致。\n" +
                            "本公司在此承诺，对于贵单位在本问卷中所提供的一切信息，本公司将严格按照法律法规要求承担保密义务。除法律法规规定的有权机关依法定程序进行查询以外，本公司保证不会将涉及贵单位的任何信息提供、泄露给任何第三方，或者将相关信息用于违法、不当用途。";
                } else {
                    tip = "  本问卷旨在了解您可承受的风险程度等情况，借此协助您选择合适的金融产品或金融服务类别，以符合您的风险承受能力。\n" +
                            "    风险承受能力评估是本公司向客户履行适当性职责的一个环节，其目的是使本公司所提供的金融产品或金融服务与您的风险承受能力等级相匹配。\n" +
                            "    本公司特别提醒您：本公司向客户履行风险承受能力评估等适当性职责，并不能取代您自己的投资判断，也不会降低金融产品或金融服务的固有风险。同时，与金融产品或金融服务相关的投资风险、履约责任以及费用等将由您自行承担。请您在购买产品或服务时，注意核对自身的风险识别和风险承受能力，选择与自身风险识别能力和风险承受能力相匹配的产品或服务。\n" +
                            "    本公司提示您：本公司根据您提供的信息对您进行风险承受能力评估，开展适当性工作。评估结果是我公司向您履行适当性义务的基础， 完成评估后30日内不能自行调整 ，请您务必根据自身实际情况填写，并对所提供的信息的真实性、准确性、完整性负责。在30日内，如您的信息发生变化，可能影响您风险承受能力的，可联系开户机构临柜重新进行测评。\n" +
                            "    本公司建议：当您的各项状况发生重大变化时，需对您所投资的金融产品及时进行重新审视，以确保您的投资决定与您可承受的投资风险程度等实际情况一致。\n" +
                            "    本公司在此承诺，对于您在本问卷中所提供的一切信息，本公司将严格按照法律法规要求承担保密义务。除法律法规规定的有权机关依法定程序进行查询以外，本公司保证不会将涉及您的任何信息提供、泄露给任何第三方，或者将相关信息用于违法、不当用途。";
                }
            }
        } else {
            String tipResult = AppPreferences.getInstance(this).getString("TIP_JSON");
            Gson tipJP = new Gson();
            try {
                List<TipJson> reList = tipJP.fromJson(tipResult, new TypeToken<List<TipJson>>() {
                }.getType());
                if (reList != null && reList.size() > 0) {
                    tip = reList.get(0).getData().getFCTS().get(0).getInfo();
                }
            } catch (Exception e) {
                Functions.printException(e);
            }
        }
        tipText.setText(tip);
        if (8 == category || isNewGgOpen || category == 11) {
            testStarted = true;
            tipScroll.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            confirmButton.setText("提交");
            requestQuestions();
        } else {
            tipScroll.setVisibility(View.VISIBLE);
        }
        confirmButton.setVisibility(View.VISIBLE);
        if (AppConfig.getFlag() == 8654) {
            confirmButton.setText("知道了，开始测评");
        }
    }

    private void setupSubmitClick() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!testStarted) {
                    testStarted = true;
                    tipScroll.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    confirmButton.setText("提交");
                    if ((AppConfig.getFlag() == 8638)) {
                        requestCheck();
                    } else {
                        requestQuestions();
                    }
                    return;
                }
                if (questions.size() == 0) {
                    showShortToast("未取到题目。");
                    return;
                }
                int questionCount = 0;
                for (RiskQuestion question : questions) {
                    boolean ok = false;
                    for (int i = 0; i < question.getSelections().length; i++) {
                        if (question.getSelections()[i]) {
                            ok = true;
                            break;
                        }
                    }
                    if (isLimitedQuestionSet() && !adapter.isUnlockAll() && questionCount >= 15) {
                        ok = true;
                    }

                    if (!ok) {
                        if (8 == category) {
                            showUnfinishedDialog();
                        } else {
                            promptTrade("请先完成做题。");
                            listView.setSelection(questionCount);
                        }
                        return;
                    }
                    questionCount++;
                }
                if ((AppConfig.getFlag() != 8684 && AppConfig.getFlag() != 8635 && AppConfig.getFlag() != 8650)
                        || isNewGgOpen) {
                    String dialogMessage;
                    if ((AppConfig.getFlag() == 8647)) {
                        dialogMessage = "        投资者签署确认：本人/本机构已经了解并愿意遵守国家有关证券市场管理的法律、法规、规章及相关业务规则，本人/本机构在此郑重承诺以上填写的内容真实、准确、完整并对其负责。若本人/本机构提供的信息发生任何重大变化，本人/本机构将及时书面通知贵公司。\n";
                    } else {
                        dialogMessage = "        投资者确认：本人/本机构已经了解并愿意遵守国家有关证券市场管理的法律、法规、规章及相关业务规则，本人/本机构在此郑重承诺以上填写的内容真实、准确、完整。若本人/本机构提供的信息发生任何重大变化，本人/本机构将及时书面通知贵公司。\n";
                    }
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitle("信息提示");
                    dialog.setContentText(dialogMessage);
                    dialog.setConfirmButton("确认", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            if (AppConfig.getFlag() == 8654) {
                                StringBuffer buffer = new StringBuffer();
                                int questionCount = questions.size();
                                for (int i = 0; i < questionCount; i++) {
                                    for (int j = 0; j < questions.get(i).getSelections().length; j++) {
                                        if (questions.get(i).getSelections()[j]) {
                                            buffer.append((j + 1) + ",");
                                        }
                                    }
                                    buffer.append(";");
                                }
                                AppropriatenessFlow.getSecondInstance().reset();
                                AppropriatenessFlow.getSecondInstance().setExtraParam(buffer.toString());
                                AppropriatenessFlow.getSecondInstance().start(ApproriatenessTest.this, ApproriatenessTest.this, null, null, null, "28", null, "0");
                            } else if ((isLimitedQuestionSet() && !adapter.isUnlockAll())) {
                                submitAnswersFinal();
                            } else {
                                submitAnswers();
                            }
                        }
                    });
                    dialog.setCancelButton("取消", null);
                    dialog.showIn(ApproriatenessTest.this);
                } else {
                    submitAnswersFinal();
                }
            }
        });
    }

    private void requestCheck() {
        TradePacket outgoing = TradeUtils.createPacket("12282");
        if (category == 7) {
            outgoing.setString("2315", "2");
            outgoing.setString("1671", "");
        } else if (category == 1) {
            outgoing.setString("1671", "1");
        } else {
            outgoing.setString("1671", "2");
        }


        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(outgoing.getBytes());
        checkRequest = new TradeRequest(packets);
        registRequestListener(checkRequest);
        sendTradeRequest(checkRequest, true);
    }

    private void requestQuestions() {
        TradePacket outgoing = TradeUtils.createPacket("12184");

        outgoing.setString("1352", "0");
        outgoing.setString("1353", "100");
        outgoing.setInt("1350", RiskEvaluationNew.marketType);//评估对象 0：个人，1 机构

        outgoing.setInt("1671", category);

        if (sessionKey != null) {
            outgoing.setString("6225", sessionKey);
        }
        if (category == 7) {
            outgoing.setString("2315", "2");
            outgoing.setString("6110", institutionCode != null ? institutionCode : "");

        } else {
            outgoing.setString("2315", "0");
        }

        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(outgoing.getBytes());
        questionRequest = new TradeRequest(packets);
        registRequestListener(questionRequest);
        sendTradeRequest(questionRequest, true);
    }

    private void submitAnswers() {
        StringBuffer buffer = new StringBuffer();
        int questionCount2 = questions.size();
        if (isLimitedQuestionSet() && !adapter.isUnlockAll()) {
            if (questionCount2 > 15) {
                questionCount2 = 15;
            }
        }
        for (int i = 0; i < questionCount2; i++) {
            for (int j = 0; j < questions.get(i).getSelections().length; j++) {
                if (questions.get(i).getSelections()[j]) {
                    buffer.append((j + 1) + ",");
                }
            }
            buffer.append(";");
        }

        TradePacket outgoing = TradeUtils.createPacket("12186");

        outgoing.setInt("1671", category);
        outgoing.setString("1333", buffer.toString());
        outgoing.setInt("1350", RiskEvaluationNew.marketType);

        if (sessionKey != null) {
            outgoing.setString("6225", sessionKey);
        }
        if (category == 7) {
            outgoing.setString("2315", "2");
            outgoing.setString("6110", institutionCode != null ? institutionCode : "");

        } else {
            outgoing.setString("2315", "0");
        }

        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(outgoing.getBytes());
        submitRequest = new TradeRequest(packets);
        registRequestListener(submitRequest);
        sendTradeRequest(submitRequest, true);
    }

    /**
     * 以类别9提交答案
     */
    private void submitAnswersFinal() {
        StringBuffer buffer = new StringBuffer();
        int questionCount2 = questions.size();
        if (isLimitedQuestionSet() && !adapter.isUnlockAll()) {
            if (questionCount2 > 15) {
                questionCount2 = 15;
            }
        }

        for (int i = 0; i < questionCount2; i++) {
            for (int j = 0; j < questions.get(i).getSelections().length; j++) {
                if (questions.get(i).getSelections()[j]) {
                    buffer.append((j + 1) + ",");
                }
            }
            buffer.append(";");
        }

        TradePacket outgoing = TradeUtils.createPacket("12186");

        outgoing.setInt("1671", 9);
        outgoing.setString("1333", buffer.toString());

        //评估对象 0：个人，1 机构
        outgoing.setInt("1350", RiskEvaluationNew.marketType);
        outgoing.setString("2315", "0");

        if (sessionKey != null) {
            outgoing.setString("6225", sessionKey);
        }

        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(outgoing.getBytes());
        finalSubmitRequest = new TradeRequest(packets);
        registRequestListener(finalSubmitRequest);
        sendTradeRequest(finalSubmitRequest, true);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.investment_style_test_layout);
        bindViews();
        initData();
        if (AppConfig.getFlag() == 8635) {
            startExternalTest();
        } else {
            loadTipText();
        }
        setupSubmitClick();
    }

    public static String sharedTip;
    String[] titles = null;
    String[] contents = null;
    String[] displayTypes = null;

    @Override
    public boolean OnChildClick(View v) {
        int tag = (Integer) v.getTag();
        if (tag == 0) {
            if (8 == category) {
                showUnfinishedDialog();
            } else {
                FundEntrustNew.returnFlag = 1;
                finish();
            }
        }
        return true;
    }

    @Override
    protected void changeLookFace(LookFace x) {
        super.changeLookFace(x);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig config) {
        if (AppConfig.getFlag() == 8638 && (TradeLoginInfoScreen.isPrompted || TradeUtils.loginState == 1)) {
            config.style = 32;
        } else {
            config.style = 40;
        }
        if (8 == category) {
            config.title = "新开户自主回访";
        } else if (isNewGgOpen) {
            config.title = "港股通知识测评";
        } else if (category == 11) {
            config.title = "科创板知识测评";
        } else {
            config.title = "风险承受能力测评";
        }
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        CryptoPacket cp = ((TradeResponse2) response).getTradePack();
        if (!CryptoPacket.checkConnected(cp, this))
            return;

        TradePacket tp = TradePacket.parse(cp.getPayload());
        if (request == checkRequest) {
            if (!tp.isSuccess() || tp.getRowCount() == 0) {
                Toast t = Toast.makeText(this, tp.getMessage(), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                return;
            }
            String ifNeedTest = tp.getString(0, "6085");
            String content = tp.getString(0, "1292");
            if ("0".equals(ifNeedTest)) {
                showMessage(content, true);
            } else {
                showConfirmMessage(content, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        requestQuestions();
                        if (TradeLoginInfoScreen.isPrompted || TradeUtils.loginState == 1) {
                            topTipView.setVisibility(View.VISIBLE);
                        }
                    }
                }, false);
            }
        } else if (request == questionRequest) {
            if (tp.isSuccess()) {
                int count = tp.getRowCount();
                if (count == 0)
                    return;
                questions.clear();
                for (int i = 0; i < count; i++) {
                    int category = Functions.parseInt(Functions.nonNull(tp.getString(i, "1672")));
                    String title = Functions.nonNull(tp.getString(i, "1673"));
                    String subtitle = Functions.nonNull(tp.getString(i, "1360"));
                    String optSeqnoStr = Functions.nonNull(tp.getString(i, "1867"));
                    int score = 10;
                    boolean[] selections = null;
                    String[] options = null;
                    if (TextUtils.isEmpty(optSeqnoStr)) {
                        selections = new boolean[]{false, false, false, false, false, false, false, false, false, false};
                        score = Functions.parseInt(Functions.nonNull(tp.getString(i, "1381")));
                        options = new String[]{
                                Functions.nonNull(tp.getString(i, "1361")),
                                Functions.nonNull(tp.getString(i, "1362")),
                                Functions.nonNull(tp.getString(i, "1363")),
                                Functions.nonNull(tp.getString(i, "1364")),
                                Functions.nonNull(tp.getString(i, "1365")),
                                Functions.nonNull(tp.getString(i, "1366")),
                                Functions.nonNull(tp.getString(i, "1367")),
                                Functions.nonNull(tp.getString(i, "1368")),
                                Functions.nonNull(tp.getString(i, "1369")),
                                Functions.nonNull(tp.getString(i, "1370"))
                        };
                    } else {
                        String[] subStrs = optSeqnoStr.split("\\|");
                        score = subStrs.length;
                        options = new String[score];
                        selections = new boolean[score];
                        for (int j = 0; j < score; j++) {
                            options[j] = Functions.nonNull(subStrs[j]);
                            selections[j] = false;
                        }
                    }

                    String result = Functions.nonNull(tp.getString(i, "1333"));
                    if (!TextUtils.isEmpty(result)) {
                        String[] answers = result.split(",");
                        boolean gotData = false;
                        for (int j = 0; j < answers.length; j++) {
                            int pos = Functions.parseInt(answers[j]);
                            if (pos > 0 && pos < (score > 10 ? (score + 1) : 11)) {
                                selections[pos - 1] = true;
                                gotData = true;
                            }
                        }
                        if (!gotData) {
                            result = "";
                        }
                    }
                    String questionhint = Functions.nonNull(tp.getString(i, "1208"));
                    String optionLimit = Functions.nonNull(tp.getString(i, "1273"));
                    RiskQuestion question = new RiskQuestion(category, title, subtitle, score, options, selections, result, questionhint, optionLimit);
                    questions.add(question);
                }
                adapter.notifyDataSetChanged();
            } else {
                showMessage(tp.getMessage(), true);
            }
        } else if (request == finalSubmitRequest) {
            if (tp.isSuccess()) {
                if (tp.getRowCount() > 0) {
                    if (AppConfig.getFlag() == 8650) {
                        showTitledNotice(tp);
                    } else if (AppConfig.getFlag() == 8677) {
                        if (Functions.parseFloat(tp.getString(0, "1393")) <= 20f && questions.size() > 15) {
                            //全部解锁
                            adapter.setUnlockAll(true);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(15);

                        } else {
                            submitAnswers();
                        }
                    } else {
                        String dialogMessage = tp.getStringOrDefault(0, "1208", "");
                        String dialogFlag = tp.getString(0, "1800");
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle("提示信息");
                        dialog.setContentText(dialogMessage);
                        configureDialogButtons(dialog, dialogFlag);
                        dialog.showIn(ApproriatenessTest.this);
                    }
                }
            } else {
                promptTrade(tp.getMessage());
            }
        } else if (request == submitRequest) {
            if (tp.isSuccess()) {
                TradeLoginInfoScreen.isPrompted = false;
                String dialogMessage;
                String dialogTitle;
                String url;
                String dialogFlag;
                if (tp.getRowCount() > 0) {
                    dialogMessage = Functions.nonNull(tp.getString(0, "1208"));
                    dialogTitle = Functions.nonNull(tp.getString(0, "6224"));
                    Functions.nonNull(tp.getString(0, "6220"));
                    url = Functions.nonNull(tp.getString(0, "6191"));
                    Functions.nonNull(tp.getString(0, "1010"));
                    dialogFlag = Functions.nonNull(tp.getString(0, "1800"));
                } else {
                    dialogMessage = Functions.nonNull(tp.getField("1208"));
                    dialogTitle = Functions.nonNull(tp.getField("6224"));
                    Functions.nonNull(tp.getField("6220"));
                    url = Functions.nonNull(tp.getField("6191"));
                    Functions.nonNull(tp.getField("1010"));
                    dialogFlag = Functions.nonNull(tp.getField("1800"));
                }

                if (8 == category) {
                    if (!TextUtils.isEmpty(dialogMessage)) {
                        showMessage(dialogMessage, true);
                    }
                } else if (AppConfig.getFlag() == 8677) {
                    if (tp.getInt(0, "6221") == 1) {
                        AppropriatenessFlow.getSecondInstance().startByProduct("7", dialogFlag);
                    }
                    if (!TextUtils.isEmpty(dialogMessage)) {
                        showResultDialog(getResources().getString(R.string.tishixinxi), dialogMessage, dialogTitle);
                    }
                } else if (AppConfig.getFlag() == 8684) {
                    openRiskQuery();
                    finish();
                } else if (isNewGgOpen || category == 11) {
                    showConfirmPrompt(url, dialogMessage);
                } else {
                    if (!TextUtils.isEmpty(dialogMessage)) {
                        String acknowledgeText = getResources().getString(R.string.confirm);
                        String titleText = getResources().getString(R.string.tishixinxi);
                        if (AppConfig.getFlag() == 8638) {
                            titleText = Functions.nonNull(tp.getField("6219"));
                            if (TradeUtils.loginState == 1) {
                                String[] parts = dialogMessage.split("\\|");
                                dialogMessage = parts[0];
                                acknowledgeText = "我接受";
                            }
                        }
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle(titleText);
                        dialog.setContentText(dialogMessage);
                        dialog.setConfirmButton(acknowledgeText, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                                if (AppConfig.getFlag() == 8638 && TradeUtils.loginState == 1) {
                                    sendSignRequest("9", dialogFlag);
                                } else {
                                    openRiskQuery();
                                    finish();
                                }
                            }
                        });

                        dialog.showIn(ApproriatenessTest.this);
                    } else {
                        openRiskQuery();
                        finish();
                    }
                }
            } else {
                promptTrade(tp.getMessage());
            }
        } else if (request == signRequest) {
            if (tp.isSuccess()) {
                String funcit = Functions.nonNull(tp.getString(0, "1799"));
                String data = Functions.nonNull(tp.getString(0, "1292"));
                if ("8".equals(funcit)) {
                    String[] dataArr = data.split("\\" + String.valueOf((char) 2), -1);
                    if (dataArr.length < 2) {
                        return;
                    }
                    LinearLayout webContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_webview, null);
                    MyWebVeiw webView = (MyWebVeiw) webContentView
                            .findViewById(R.id.webview);
                    webView.loadUrl(dataArr[1]);
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setCustomView(webContentView);
                    dialog.setTitle("信息提示");
                    dialog.setConfirmButton("马上重新评估", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {

                            reload();
                        }
                    });
                    dialog.setCancelButton("已知并确认", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            openRiskQuery();
                            finish();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.showIn(ApproriatenessTest.this);
                } else {
                    openRiskQuery();
                    finish();
                }
            }
        }
    }

    private void showResultDialog(String textViewTitle, String detail, String type) {
        AgreementDialog d = new AgreementDialog();
        d.setCheckVisible(false);

        if (type.equals("1") || type.equals("2")) {
            LinearLayout webContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_webview, null);
            WebView webView = (MyWebVeiw) webContentView
                    .findViewById(R.id.webview);
            if (type.equals("2")) {
                webView.loadDataWithBaseURL(null, detail, "text/html", "utf-8", null);
            } else {
                webView.loadUrl(detail);
            }
            d.setCustomView(webContentView);

        } else {
            d.setContentText(detail);
        }
        d.setTitle(textViewTitle);
        d.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                openRiskQuery();
                finish();
            }
        });
        d.setCancelable(false);
        d.showIn(ApproriatenessTest.this);
    }


    private void showConfirmPrompt(String url, String dialogMessage) {
        if (url.equals("1")) {
            promptTrade("信息提示", dialogMessage, "确定", null, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    setResult(1);
                    finish();
                }
            }, null, null);
        } else {
            promptTrade("信息提示", dialogMessage, "是", "否", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    questions.clear();
                    adapter.notifyDataSetChanged();
                    requestQuestions();
                }
            }, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    setResult(1);
                    finish();
                }
            }, null);
        }
    }

    private void showUnfinishedDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getResources().getString(R.string.warn));
        dialog.setContentText("尊敬的客户，您当前尚有题目还未完成，请继续答题！点击取消，则会直接退出登录");
        dialog.setConfirmButton("继续答题", null);
        dialog.setCancelButton("取消", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                TradeUtils.logout();
                TradeManager.getInstance().clear();
                TradeUtils.startLogin(ApproriatenessTest.this);
            }
        });
        dialog.setCancelable(false);
        dialog.showIn(ApproriatenessTest.this);
    }

    private void sendSignRequest(String notUseful, String dialogFlag) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket outgoing = TradeUtils.createPacket("22010");
        outgoing.setString("1026", notUseful);
        outgoing.setString("1800", dialogFlag);
        outgoing.setString("9006", "");
        outgoing.setString("2315", "0");
        CryptoPacket[] packets = new CryptoPacket[1];
        packets[0] = new CryptoPacket(outgoing.getBytes());
        signRequest = new TradeRequest(packets);
        registRequestListener(signRequest);
        sendRequest(signRequest);
    }

    private boolean isLimitedQuestionSet() {
        return AppConfig.getFlag() == 8677 && RiskEvaluationNew.marketType == 0;
    }

    private void showTitledNotice(TradePacket tp) {
        String dialogMessage = tp.getStringOrDefault(0, "1208", "");
        String dialogFlag = tp.getString(0, "1800");
        String splitter = (char) 2 + "";
        String titles = tp.getString(0, "6219");
        String contents = tp.getString(0, "6220");
        String productFlag = Functions.nonNull(tp.getString(0, "6221"));
        String status = tp.getString(0, "6224");
        if (!TextUtils.isEmpty(titles) && !TextUtils.isEmpty(contents) && !TextUtils.isEmpty(status)) {
            this.titles = titles.split(splitter);
            this.contents = contents.split(splitter);
            this.displayTypes = status.split(splitter);
        }
        if (this.titles != null && this.titles.length == 1) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(this.titles[0]);
            dialog.setContentText(this.contents[0]);
            if (this.displayTypes[0].equals("1") || this.displayTypes[0].equals("2")) {
                LinearLayout webContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_webview, null);
                MyWebVeiw webView = (MyWebVeiw) webContentView
                        .findViewById(R.id.webview);
                if (this.displayTypes[0].equals("2")) {
                    webView.loadDataWithBaseURL(null, this.contents[0], "text/html", "utf-8", null);
                } else {
                    webView.loadUrl(this.contents[0]);
                }
                dialog.setCustomView(webContentView);
            } else {
                dialog.setContentText(this.contents[0]);
            }
            dialog.setCancelButton("取消", null);

            final String flag = productFlag;
            final String dialogFlag2 = dialogFlag;
            dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    if (flag.equals("1")) {
                        AppropriatenessFlow.getSecondInstance().startByProduct("7", dialogFlag2);
                    }
                    if (TextUtils.isEmpty(dialogMessage)) {
                        submitAnswers();
                    } else {
                        showNoticeThenSubmit(flag, displayTypes[0], dialogMessage, "", "", "");
                    }
                }
            });

            dialog.showIn(ApproriatenessTest.this);
        } else if (this.titles != null && this.titles.length == 2) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(this.titles[0]);

            if (this.displayTypes[0].equals("1") || this.displayTypes[0].equals("2")) {
                LinearLayout webContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_webview, null);
                MyWebVeiw webView = (MyWebVeiw) webContentView
                        .findViewById(R.id.webview);
                if (this.displayTypes[0].equals("2")) {
                    webView.loadDataWithBaseURL(null, this.contents[0], "text/html", "utf-8", null);
                } else {
                    webView.loadUrl(this.contents[0]);
                }
                dialog.setCustomView(webContentView);
            } else {
                dialog.setContentText(this.contents[0]);
            }

            dialog.setCancelButton("取消", null);

            final String flag = productFlag;
            final String dialogFlag1 = dialogFlag;
            dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    if (TextUtils.isEmpty(dialogMessage)) {
                        showWebNotice(flag, displayTypes[1], ApproriatenessTest.this.titles[1], ApproriatenessTest.this.contents[1], dialogFlag1);
                    } else {
                        showNoticeThenSubmit(flag, displayTypes[1], dialogMessage, ApproriatenessTest.this.titles[1], ApproriatenessTest.this.contents[1], dialogFlag1);
                    }
                }
            });
            dialog.showIn(ApproriatenessTest.this);
        } else {
            if (!TextUtils.isEmpty(dialogMessage)) {
                showNoticeThenSubmit(productFlag, "", dialogMessage, "", "", "");
            } else {
                submitAnswers();
            }
        }
    }

    private void showWebNotice(String flag, String displayType, String title, String content, String dialogFlag) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        if (displayType.equals("1") || displayType.equals("2")) {
            LinearLayout webContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_webview, null);
            MyWebVeiw webView = (MyWebVeiw) webContentView
                    .findViewById(R.id.webview);
            if (displayType.equals("2")) {
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            } else {
                webView.loadUrl(content);
            }
            dialog.setCustomView(webContentView);
        } else {
            dialog.setContentText(content);
        }
        dialog.setCancelButton("取消", null);
        final String flag2 = flag;
        final String dialogFlag1 = dialogFlag;
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (flag2.equals("1")) {
                    AppropriatenessFlow.getSecondInstance().startByProduct("7", dialogFlag1);

                }
                submitAnswers();
            }
        });

        dialog.showIn(ApproriatenessTest.this);
    }

    private void showNoticeThenSubmit(String flag,
                                      String displayType, final String dialogMessage,
                                      final String title, final String content, final String dialogFlag) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("提示信息");
        dialog.setContentText(dialogMessage);
        dialog.setCancelButton("取消", null);
        final String flag2 = flag;
        final String dialogFlag2 = dialogFlag;
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {

                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    showWebNotice(flag2, displayType, title, content, dialogFlag2);
                } else {
                    submitAnswers();
                }
            }
        });

        dialog.showIn(ApproriatenessTest.this);
    }

    private void configureDialogButtons(ConfirmDialog dialog, final String dialogFlag) {
        if (AppConfig.getFlag() == 8635) {
            dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    if (AppropriatenessFlow.getSecondInstance().matchesActiveTrade(ApproriatenessTest.this)) {
                        if (verifier == null) {
                            verifier = new SmsVerifyController(sessionKey, dialogFlag);
                            verifier.setPresetPhone(AppropriatenessFlow.getSecondInstance().getDialogMessage());
                            verifier.setListener(ApproriatenessTest.this);
                        }

                        verifier.showDialog();
                    } else {
                        submitAnswers();
                    }

                }
            });
            dialog.setCancelable(false);
        } else if (AppConfig.getFlag() == 8684) {
            dialog.setButtonMode(2);
            dialog.setConfirmButton("客户与产品风险等级对照表", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    Bundle bundle = new Bundle();
                    bundle.putString("nexturl", "http://download.securities.example/qnx/images/fxdjdzb.jpg");
                    bundle.putString("names", getString(R.string.TradeAppropriatenessMenu_FXDJDZB));
                    startScreen(BrowserActivity.class, bundle);
                }
            });
            dialog.setConfirm2Button("重新测评", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    for (RiskQuestion question : questions) {
                        boolean[] selection = new boolean[question.getScore()];
                        for (int j = 0; j < question.getScore(); j++) {
                            selection[j] = false;
                        }
                        question.setSelections(selection);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            dialog.setCancelButton("确认评估结果", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    submitAnswers();
                }
            });
            dialog.setCancelable(false);
        }
    }

    @Override
    public void netException(NetRequest request, Exception ex) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        super.netException(request, ex);
    }

    @Override
    public void onBackPressed() {
        if (8 == category) {
            showUnfinishedDialog();
        } else if (AppConfig.getFlag() == 8638 && (TradeLoginInfoScreen.isPrompted || TradeUtils.loginState == 1)) {
            // 此状态下屏蔽返回键
        } else {
            super.onBackPressed();
            FundEntrustNew.returnFlag = 1;
            finish();
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        super.handleTimeout(request);
    }

    /** 提示框：只有确定键，确定后执行 listener；cancelable 为 false 时返回键不能关闭 */
    private void showConfirmMessage(String msg, ConfirmDialog.ConfirmListener listener, boolean cancelable) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(msg);
        dialog.setConfirmButton(getString(R.string.confirm), listener);
        dialog.setCancelable(cancelable);
        dialog.showIn(this);
    }
}
