/*
 * Runs a question-and-answer flow that fetches a list of questions from the trade server, shows
 * them one at a time, collects the answers and submits them in one request. The static mode (1 or
 * 2) changes which fields are read, how options are locked and where the submit response leads.
 * init builds a pool of ten radio buttons and ten check boxes and sends the question request.
 * handleResponse turns the reply rows into Question objects and calls startQuiz. The next button
 * then moves through questionList while the check listeners fill selectedAnswers, until the last
 * question triggers submitAnswers, whose response picks the next screen.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;

public class XwrZxsx extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * Static, so its value is shared by every instance and outlives this screen; init only
     * overwrites it when the intent has extras, and defaults to 1 when the "type" key is absent.
     */
    public static int mode;
    /**
     * Index into questionList of the question on screen; it reaching questionCount is what
     * triggers submission.
     */
    private int currentIndex;
    /**
     * Ten pooled widgets; option i of any question is drawn on element i, whose view id is also i.
     */
    private ArrayList<RadioButton> radioButtons;
    private ArrayList<CheckBox> checkBoxes;
    private Button returnButton;
    private Button nextButton;
    /**
     * Row count of the question response; stays 0 until that response arrives.
     */
    private int questionCount;
    private RadioGroup optionGroup;
    private LinearLayout linearLayout;
    private TextView textView;
    private ArrayList<Question> questionList;
    private TradeRequest evaluationRequest;
    private TradeRequest submitRequest;
    /**
     * Holds the 1-based option numbers, as strings, picked for the question now shown; saveAnswers
     * copies it into that Question.
     */
    private ArrayList<String> selectedAnswers;
    /**
     * Submitted answer string: each question adds every chosen number followed by a comma, then a
     * semicolon, e.g. picks "2" and then "1","3" give "2,;1,3,;".
     */
    private StringBuffer answers;
    /**
     * Sent as field "1352" of the question request; nothing in this class changes it from 0.
     */
    private int flag = 0;

    /**
     * Relies on both pools having the same size, which init guarantees by creating ten of each.
     */
    private void hideAllOptions() {
        int size = this.radioButtons.size();
        for (int i = 0; i < size; i++) {
            this.radioButtons.get(i).setVisibility(View.GONE);
            this.checkBoxes.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * The guard only applies while the index is inside the list; once it equals questionCount,
     * isQuestionAnswered returns false and the second condition lets the call through.
     */
    private void onNextClicked() {
        if (!isQuestionAnswered(this.currentIndex) && this.currentIndex < this.questionCount) {
            promptTrade("您还没有完成此题");
            return;
        }
        // The index is advanced before any branch, so every test below refers to the question
        // about to be shown.
        this.currentIndex++;
        if (this.currentIndex >= this.questionCount) {
            // Only the step that lands exactly on questionCount saves the last question and builds
            // the answer string; a call from a higher index calls submitAnswers with the string
            // unchanged.
            if (this.currentIndex == this.questionCount) {
                int i = this.currentIndex - 1;
                saveAnswers(i, this.selectedAnswers);
                for (int i2 = 0; i2 < this.questionCount; i2++) {
                    Question question = this.questionList.get(i2);
                    int size = question.chosenAnswers.size();
                    // Questions never answered keep their empty chosenAnswers list and add just
                    // ";" to the string.
                    String[] chosen = (String[]) question.chosenAnswers.toArray(new String[size]);
                    String joined = "";
                    for (int i3 = 0; i3 < chosen.length; i3++) {
                        joined = (joined + chosen[i3]) + ",";
                    }
                    this.answers.append(joined + ";");
                }
            }
            submitAnswers();
            return;
        }
        // On reaching the final question the button label switches, so the next press submits.
        if (this.currentIndex == this.questionCount - 1) {
            this.nextButton.setText("提交");
        }
        if (this.currentIndex <= this.questionCount - 1) {
            hideAllOptions();
            // Saving must come before showQuestion, because showQuestion checks the first option
            // and radioListener then replaces selectedAnswers with "1"; reversing the order would
            // store "1" for the previous question.
            saveAnswers(this.currentIndex - 1, this.selectedAnswers);
            showQuestion(this.currentIndex);
        }
    }

    /**
     * Packs the customer type (1 when XwrSignHelper.personalCustomer, otherwise 2), mode and the
     * joined answers, wraps the bytes in a CryptoPacket and sends them; handleResponse recognises
     * the reply by comparing against submitRequest.
     */
    private void submitAnswers() {
        TradePacket packet = TradeUtils.createPacket("12758");
        packet.setInt("1350", XwrSignHelper.personalCustomer ? 1 : 2);
        packet.setInt("1671", mode);
        packet.setString("1333", this.answers.toString());
        packet.setInt("1552", 0);
        packet.setString("2315", "0");
        CryptoPacket[] cryptoPacketArr = {new CryptoPacket(packet.toBytes())};
        this.submitRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.submitRequest);
        sendRequest(this.submitRequest, true);
    }

    /**
     * One row of the question response; answerKeys maps option index to the field holding that
     * option's text, so answerNum must not exceed its ten entries or the ten pooled widgets.
     */
    public class Question {
        public final String[] answerKeys = {"1361", "1362", "1363", "1364", "1365", "1366", "1367", "1368", "1369", "1370"};
        /**
         * Read only in mode 2 and set to "2" when missing; types "1" and "3" let a saved answer
         * lock the question.
         */
        String answerType;
        /**
         * Read only in mode 2; a 1-based option number as a string, compared against "" + j when
         * rendering.
         */
        String savedAnswer;
        String[] answers;
        /**
         * Starts empty and is replaced only by a sorted copy from saveAnswers.
         */
        ArrayList<String> chosenAnswers = new ArrayList<>();
        int answerNum;
        String content;
        int questionId;

        @Override
        public String toString() {
            return "id=" + this.questionId + ", content" + this.content + ", answerNum=" + this.answerNum + "anwsers={" + this.answers.toString() + "}";
        }
    }

    /**
     * Called once from init; sends customer type and mode plus fixed values, and the reply is
     * handled by the evaluationRequest branch of handleResponse.
     */
    private void requestQuestions() {
        TradePacket packet = TradeUtils.createPacket("12756");
        packet.setInt("1352", flag);
        packet.setInt("1353", 30);
        packet.setInt("1350", XwrSignHelper.personalCustomer ? 1 : 2);
        packet.setInt("1671", mode);
        packet.setInt("1552", 0);
        packet.setInt("1750", 7);
        packet.setString("2315", "0");
        CryptoPacket[] cryptoPacketArr = {new CryptoPacket(packet.toBytes())};
        this.evaluationRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.evaluationRequest);
        sendRequest(this.evaluationRequest, true);
    }

    /**
     * Clears the group and then checks the first option, so every question starts with option 1
     * selected and selectedAnswers set to "1" through radioListener; in mode 1 the options are
     * only shown and filled with text.
     */
    private void showQuestion(int question) {
        this.optionGroup.clearCheck();
        this.radioButtons.get(0).setChecked(true);
        Question q = this.questionList.get(question);
        this.textView.setText(q.questionId + "，" + q.content);
        //渲染选择项
        for (int i = 0, j = 1; i < q.answerNum; i++, j++) {
            RadioButton radioButton = this.radioButtons.get(i);
            radioButton.setVisibility(View.VISIBLE);
            radioButton.setTextColor(Color.BLACK);
            radioButton.setText(q.answers[i]);
            // In mode 2 every shown option is first re-enabled, so locks left over from the
            // previous question do not carry over.
            if (mode == 2) {
                //题目答案选择
                radioButton.setClickable(true);
                radioButton.setEnabled(true);
                // The question at index 8 (the ninth) has its own rule: while
                // XwrSignHelper.xwrEnabled is false only its first two options can be chosen.
                if (currentIndex == 8) {
                    if (!XwrSignHelper.xwrEnabled) {
                        if (i != 0 && i != 1) {
                            radioButton.setClickable(false);
                            radioButton.setEnabled(false);
                            radioButton.setTextColor(0x80bebebe);
                        } else {
                            radioButton.setClickable(true);
                            radioButton.setEnabled(true);
                        }
                    } else {
                        // With xwr enabled, a saved answer other than "1" or empty locks every
                        // option and keeps only the saved one checked; otherwise the same
                        // first-two-options rule applies.
                        if (q.savedAnswer != null && !q.savedAnswer.equals("1") && !q.savedAnswer.equals("")) {
                            radioButton.setClickable(false);
                            radioButton.setEnabled(false);
                            if (q.savedAnswer.equals("" + j)) {
                                radioButton.setChecked(true);
                            } else {
                                radioButton.setChecked(false);
                                radioButton.setTextColor(0x80bebebe);
                            }
                        } else {
                            if (i != 0 && i != 1) {
                                radioButton.setClickable(false);
                                radioButton.setEnabled(false);
                                radioButton.setTextColor(0x80bebebe);
                            } else {
                                radioButton.setClickable(true);
                                radioButton.setEnabled(true);
                            }
                        }
                    }
                } else {
                    // For other questions, a non-empty saved answer of type "1" or "3" locks the
                    // question with the saved option checked.
                    if (q.savedAnswer != null && q.savedAnswer.length() > 0 && (q.answerType.equals("1") || q.answerType.equals("3"))) {
                        radioButton.setClickable(false);
                        radioButton.setEnabled(false);
                        // The saved number must lie in 1..answerNum; e.g. "3" with four options
                        // checks the third, while "7" falls back to checking the first.
                        if (Functions.parseInt(q.savedAnswer) <= q.answerNum && Functions.parseInt(q.savedAnswer) >= 1) {
                            if (q.savedAnswer.equals("" + j)) {
                                radioButton.setChecked(true);
                            } else {
                                radioButton.setChecked(false);
                                radioButton.setTextColor(0x80bebebe);
                            }
                        } else {
                            if (j == 1) {
                                radioButton.setChecked(true);
                            } else {
                                radioButton.setChecked(false);
                                radioButton.setTextColor(0x80bebebe);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Reads the live radio buttons rather than stored answers, so the result only means something
     * for the question on screen; an index at or past questionCount gives false.
     */
    private boolean isQuestionAnswered(int question) {
        boolean answered = false;
        if (question >= questionCount) {
            return false;
        }
        Question q = questionList.get(question);
        for (int i = 0; i < q.answerNum; i++) {
            if (radioButtons.get(i).isChecked()) {
                answered = true;
                break;
            }
        }
        return answered;
    }

    /**
     * Called after the questions are parsed; resets the index and label so the flow starts at the
     * first question.
     */
    private void startQuiz() {
        hideAllOptions();
        currentIndex = 0;
        showQuestion(0);
        nextButton.setText("下一题");
    }

    public boolean OnChildClick(View view) {
        return false;
    }

    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
    }

    public void getTitle(DzhHeader titleObj) {

    }

    /**
     * Dispatches on which request the reply belongs to, by reference; a null response is ignored
     * after the superclass has handled it.
     */
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        super.handleResponse(netRequest, netResponse);
        if (netResponse != null) {
            if (netRequest == this.evaluationRequest) {
                CryptoPacket tradePack = ((TradeResponse2) netResponse).getTradePack();
                if (CryptoPacket.checkConnected(tradePack, this)) {
                    TradePacket packet = TradePacket.parse(tradePack.getPayload());
                    if (packet.isSuccess()) {
                        // A reply with zero rows returns before startQuiz, leaving no question
                        // shown.
                        this.questionCount = packet.getRowCount();
                        if (this.questionCount == 0) {
                            return;
                        }
                        for (int i = 0; i < this.questionCount; i++) {
                            Question question = new Question();
                            question.questionId = packet.getInt(i, "1673");
                            question.content = packet.getString(i, "1360");
                            question.answerNum = packet.getInt(i, "1381");
                            // Field "1672" is read for each row but its value is discarded.
                            packet.getInt(i, "1672");
                            // Answer type and saved answer are read only in mode 2; in mode 1 both
                            // stay null and showQuestion never consults them.
                            if (mode == 2) {
                                question.answerType = packet.getString(i, "1577");
                                if (question.answerType == null) {
                                    question.answerType = "2";
                                }
                                question.savedAnswer = packet.getString(i, "1739");
                            }
                            int i2 = question.answerNum;
                            question.answers = new String[i2];
                            for (int i3 = 0; i3 < i2; i3++) {
                                question.answers[i3] = packet.getString(i, question.answerKeys[i3]);
                            }
                            this.questionList.add(question);
                        }
                        startQuiz();
                    } else {
                        // Gravity 17 is Gravity.CENTER, so the server's error text shows
                        // mid-screen.
                        Toast makeText = Toast.makeText(this, packet.getMessage(), Toast.LENGTH_SHORT);
                        makeText.setGravity(17, 0, 0);
                        makeText.show();
                    }
                }
            } else if (netRequest == this.submitRequest) {
                CryptoPacket tradePack2 = ((TradeResponse2) netResponse).getTradePack();
                if (CryptoPacket.checkConnected(tradePack2, this)) {
                    TradePacket tradePacket = TradePacket.parse(tradePack2.getPayload());
                    if (tradePacket.isSuccess()) {
                        // Mode 1 reads level, a flag and a score from the first row; flag "1" asks
                        // the user to confirm before going on, and cancelling just closes the
                        // screen.
                        if (mode == 1) {
                            String level = tradePacket.getString(0, "1336");
                            String riskFlag = tradePacket.getString(0, "1322");
                            String score = tradePacket.getString(0, "1393");
                            if (riskFlag != null && riskFlag.equals("1")) {
                                promptTrade("信息提示", "客户风险等级测评得分为：" + score + ",等级为" + level + ",您的风险等级过低，不适合参与小微融业务，您确定继续吗？", "确定", "取消",
                                        new ConfirmDialog.ConfirmListener() {
                                            @Override
                                            public void onListener() {
                                                // Confirming routes like the unflagged branch,
                                                // except that without creditAuthorized it asks
                                                // again, offering either a restart of this screen in
                                                // mode 2 or the signing screen.
                                                if (XwrSignHelper.xwrEnabled) {
                                                    if (XwrSignHelper.creditAuthorized) {
                                                        startScreen(XwrTradeMenu.class);
                                                        finish();
                                                    } else {
                                                        promptTrade("信息提示", "您已做过征信授信，可直接进协议签署。", "重新授信", "跳过授信", new ConfirmDialog.ConfirmListener() {
                                                            @Override
                                                            public void onListener() {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putInt("type", 2);
                                                                startScreen(XwrZxsx.class, bundle);
                                                                finish();
                                                            }
                                                        }, new ConfirmDialog.ConfirmListener() {
                                                            @Override
                                                            public void onListener() {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putInt("id_Mark", 12376);
                                                                bundle.putString("name_Mark", "小微融协议签署");
                                                                bundle.putBoolean("isxwrsign", true);
                                                                startScreen(CashBaoQuirys.class, bundle);
                                                                finish();
                                                            }
                                                        }, null);
                                                    }
                                                } else {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("type", 2);
                                                    startScreen(XwrZxsx.class, bundle);
                                                    finish();
                                                }
                                            }
                                        }, new ConfirmDialog.ConfirmListener() {
                                            @Override
                                            public void onListener() {
                                                finish();
                                            }
                                        }, null);
                            } else {
                                // Unflagged result: with xwr enabled go to XwrTradeMenu or, if not
                                // credit-authorized, the signing screen; otherwise restart this
                                // activity with type 2 so the next instance runs the mode-2
                                // questions.
                                if (XwrSignHelper.xwrEnabled) {
                                    if (XwrSignHelper.creditAuthorized) {
                                        startScreen(XwrTradeMenu.class);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("id_Mark", 12376);
                                        bundle.putString("name_Mark", "小微融协议签署");
                                        bundle.putBoolean("isxwrsign", true);
                                        startScreen(CashBaoQuirys.class, bundle);
                                    }
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 2);
                                    startScreen(XwrZxsx.class, bundle);
                                }
                                finish();
                            }
                        } else {
                            // Mode 2 result: shows the returned coefficient (null shown as empty)
                            // in a dialog that cannot be cancelled, so the only way out is the
                            // confirm button, which opens the trade menu or the signing screen.
                            String factor = tradePacket.getString(0, "2440");
                            if (factor == null) {
                                factor = "";
                            }
                            ConfirmDialog testResultDialog = new ConfirmDialog();
                            testResultDialog.setTitle("信息提示");
                            testResultDialog.setContentText("尊敬的客户，您的小微融业务授信系数为" + factor + ",融资金额 = 证券市值 * 产品折算率 * 授信系数。");
                            testResultDialog.setConfirmButton("确认", new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    if (XwrSignHelper.creditAuthorized) {
                                        startScreen(XwrTradeMenu.class);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("id_Mark", 12376);
                                        bundle.putString("name_Mark", "小微融协议签署");
                                        bundle.putBoolean("isxwrsign", true);
                                        startScreen(CashBaoQuirys.class, bundle);
                                    }
                                    finish();
                                }
                            });
                            testResultDialog.setCancelable(false);
                            testResultDialog.showIn(this);
                        }
                    } else {
                        // A failed submission shows the server's message instead of navigating.
                        showMessage(tradePacket.getMessage(), true);
                    }
                }
            }
        }
    }

    /**
     * The lists are created and mode is read before requestQuestions runs, because the request
     * sends mode and its response fills these lists.
     */
    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.trade_fundrisk_evaluation_new);
        this.questionList = new ArrayList<>();
        this.selectedAnswers = new ArrayList<>();
        this.answers = new StringBuffer();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getInt("type", 1);
        }
        this.textView = (TextView) findViewById(R.id.title_content);
        this.linearLayout = (LinearLayout) findViewById(R.id.ll);
        // The radio buttons sit in one RadioGroup, making them mutually exclusive; the check boxes
        // are added straight to the layout, each independent.
        this.optionGroup = new RadioGroup(this);
        this.radioButtons = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            RadioButton radioButton = new RadioButton(this);
            // Setting the id to the index lets radioListener derive the answer number as checkedId
            // + 1, e.g. the third button gives "3".
            radioButton.setId(i);
            this.optionGroup.addView(radioButton);
            this.radioButtons.add(radioButton);
        }
        this.linearLayout.addView(this.optionGroup);
        this.optionGroup.setOnCheckedChangeListener(this.radioListener);
        this.checkBoxes = new ArrayList<>();
        for (int i2 = 0; i2 < 10; i2++) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setId(i2);
            // Check box ids follow the same scheme, and checkListener adds or removes the matching
            // number.
            checkBox.setOnCheckedChangeListener(this.checkListener);
            this.checkBoxes.add(checkBox);
            this.linearLayout.addView(checkBox);
        }
        this.nextButton = (Button) findViewById(R.id.btnNext);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onNextClicked();
            }
        });
        this.returnButton = (Button) findViewById(R.id.btnReturn);
        // The return button only shows a prompt whose wording depends on mode; it does not itself
        // close the screen.
        this.returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String content;
                if (mode == 1) {
                    content = "是否中断风险测评流程？";
                } else {
                    content = "是否中断征信授信流程？";
                }
                showMessage(content, true);
            }
        });

        // Clears any selection before the request so nothing looks chosen while the questions
        // load.
        optionGroup.clearCheck();
        requestQuestions();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Ignores out-of-range indexes, and an empty list leaves the previous choices in place; the
     * copy is sorted as strings, so "10" sorts before "2".
     */
    private void saveAnswers(int question, ArrayList<String> arrayList) {
        if (question >= this.questionCount) {
            return;
        }
        Question q = this.questionList.get(question);
        if (arrayList.size() != 0) {
            q.chosenAnswers = (ArrayList) arrayList.clone();
            Collections.sort(q.chosenAnswers);
        }
    }

    /**
     * Acts only while an option of the current question is checked, so the -1 event from
     * clearCheck is ignored; each real change replaces selectedAnswers with the single checked
     * number.
     */
    private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (isQuestionAnswered(currentIndex)) {
                selectedAnswers.clear();
                // On the ninth question with xwr enabled and no locking saved answer, any
                // selection disables the first option; showQuestion re-enables it afterwards, so
                // it is locked only once the user makes a choice.
                if (XwrSignHelper.xwrEnabled && currentIndex == 8) {
                    Question question = questionList.get(currentIndex);
                    if ((question == null || question.savedAnswer == null || question.savedAnswer.equals("") || question.savedAnswer.equals("1"))) {
                        radioButtons.get(0).setEnabled(false);
                        radioButtons.get(0).setClickable(false);
                        radioButtons.get(0).setTextColor(0x80bebebe);
                    }
                }
                selectedAnswers.add("" + (checkedId + 1));
            }
        }
    };
    /**
     * Lets check boxes build a multi-answer list: checking adds the number, unchecking removes the
     * first equal string.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int answerId = buttonView.getId();
            if (isChecked) {
                selectedAnswers.add("" + (answerId + 1));
            } else {
                selectedAnswers.remove("" + (answerId + 1));
            }
        }
    };
}
