/*
 * Runs a questionnaire screen that loads multiple-choice questions from the trade server, shows
 * them one at a time and submits the combined answers. init builds ten reusable radio buttons and
 * ten check boxes, then calls requestQuestions; handleResponse turns the reply into QuestionItem
 * objects and calls restart to show the first one. Each tap on the next button goes through
 * nextQuestion. It copies the shared selectedAnswers list into the finished question, then either
 * shows the next question or builds answerBuffer and calls submitAnswers. The submit reply picks a
 * follow-up from evaluationType, isGgtOpen and AppConfig flags: a message, a retest prompt, a
 * further opening check through requestGgtCheck, or a jump to another screen.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.android.dazhihui.ui.delegate.domain.GGTOpenDialogTip;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;

// 基金融资融券 风险评测类型
public class RiskEvaluationNew extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    /**
     * Sent as field 1350 in both the question request and the submit request.
     */
    public static int marketType;
    /** 评测类型，由启动参数 type 传入，默认 2（基金）*/
    public static int evaluationType;
    /**
     * Sent as field 1352 of the question request together with a fixed 30 in field 1353.
     */
    private int pageIndex = 0;
    /** 当前题目已选答案*/
    private ArrayList<String> selectedAnswers = new ArrayList<String>();
    /** 问题*/
    private ArrayList<QuestionItem> questions = new ArrayList<QuestionItem>();
    /** 总问题数*/
    private int questionCount;
    /** 当前问题索引*/
    private int currentIndex;
    /** 最大答案数*/
    private final int MAX_ANSWER_COUNT = 10;
    /** 单选选项，同一RadioGroup中只能选择一个*/
    private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
    /** 多选选项*/
    private ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    /** 下一题/提交按钮与中断按钮*/
    private Button nextButton, returnButton;
    /** 问题内容*/
    private TextView titleView;
    /** 选项 Layout*/
    private LinearLayout container;
    /** 答案顺序Buffer*/
    private StringBuffer answerBuffer = new StringBuffer();

    /** 问题选项组件*/
    private RadioGroup answerGroup;
    /**请求*/
    private TradeRequest questionRequest;
    /**
     * Kept so handleResponse can tell the submit reply apart from other replies by comparing
     * references.
     */
    private TradeRequest submitRequest;
    /**
     * Reference used the same way to recognise the reply to requestGgtCheck.
     */
    private TradeRequest ggtCheckRequest;
    /**是否开通港股通*/
    private boolean isGgtOpen;
    /** OTC机构代码，OTC测评时随请求提交*/
    private String otcInstitutionCode;
    
    /**
     * Hides all ten radio buttons and check boxes so only the options of the next question shown
     * are visible; it does not change their checked state.
     */
    private void hideOptions() {
        for (int i = 0; i < MAX_ANSWER_COUNT; i++) {
            radioButtons.get(i).setVisibility(View.GONE);
            checkBoxes.get(i).setVisibility(View.GONE);
        }
    }
    /**
     * Single-choice selection: replaces the list with the one-based option number, since each
     * radio button's id is its index 0–9 set in init.
     */
    private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int id) {
            // clearCheck fires this listener with id -1; with no button checked isQuestionAnswered
            // is false, so the guard keeps a bogus "0" out of the list.
            if (!isQuestionAnswered(currentIndex))
                return;
            selectedAnswers.clear();
            // Example: the third radio button has id 2, so "3" is stored.
            selectedAnswers.add("" + (id + 1));
        }
    };

    /**
     * Multi-choice selection: adds or removes the one-based option number as a box is ticked or
     * unticked, so the list always mirrors the ticked boxes.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // Check box ids are also 0–9, so id + 1 gives the same numbering as the radio buttons.
            int id = view.getId();
            if (isChecked) {
                selectedAnswers.add("" + (id + 1));
            } else {
                selectedAnswers.remove("" + (id + 1));
            }
        }
    };

    /**
     * Advances the questionnaire. It refuses to move on while the visible question has no ticked
     * option. After the last question it builds answerBuffer and submits.
     */
    private void nextQuestion() {
        String result = "";
        // 当前问题没有选择答案
        if (!isQuestionAnswered(currentIndex) && currentIndex < questionCount) {
            promptTrade("您还没有完成此题");
            return;
        }
        // From here on, currentIndex - 1 is the question that was just answered.
        currentIndex++;
        
        // Passing the last question ends the questionnaire. Only the first pass (index equal to
        // the count) builds the buffer. A later press skips the build and resends the buffer it
        // already has.
        if (currentIndex >= questionCount) {
            // 最后提交答案
            if (currentIndex == questionCount) {
                // The last question never reaches the branch below, so its selection has to be
                // stored here before the buffer is built.
                setSelectedAnswers(currentIndex - 1, selectedAnswers);
                // Each question becomes its option numbers, each followed by a comma, then a
                // semicolon. Example: answers ["2"] and ["1","3"] give "2,;1,3,;".
                for (int i = 0; i < questionCount; ++i) {
                    QuestionItem item = questions.get(i);
                    int size = item.selectedAnswers.size();
                    String[] ss = item.selectedAnswers.toArray(new String[size]);
                    result = "";
                    for (int j = 0; j < ss.length; ++j) {
                        result += ss[j] + ",";
                    }
                    // answerBuffer is only appended to, so callers that retest must empty it
                    // first, as restart's callers and showScore do.
                    answerBuffer.append(result + ";");
                }
            }
            // Sends the request; the outcome is handled in the submitRequest branch of
            // handleResponse.
            submitAnswers();
            return;
        }
        // The button label changes on reaching the final question, so the next press submits.
        if (currentIndex == questionCount - 1) {
            nextButton.setText("提交");
        }
        // Order matters here: the previous answer is cloned before showQuestion unticks boxes,
        // because unticking fires checkBoxListener and would empty the shared list first.
        if (currentIndex <= questionCount - 1) {
            hideOptions();
            // Stores the selection of the question just left, at index currentIndex - 1.
            setSelectedAnswers(currentIndex - 1, selectedAnswers);
            showQuestion(currentIndex);
            // Starts the new question with an empty selection.
            selectedAnswers.clear();
        }
    }
    /**
     * 查询是否开通港股通
     * */
    private void requestGgtCheck() {
        // Builds a request with code 12376 and field 1026 set to "0", wraps it in a single
        // CryptoPacket and sends it; the reply is handled in the ggtCheckRequest branch.
        TradePacket tPacket = TradeUtils.createPacket("12376");
        tPacket.setString("1026", "0");
        CryptoPacket[] cPackets = new CryptoPacket[1];
        cPackets[0] = new CryptoPacket(tPacket.toBytes());
        ggtCheckRequest = new TradeRequest(cPackets);
        registRequestListener(ggtCheckRequest);
        sendRequest(ggtCheckRequest);
    }
    /**
     * 提交答案
     */
    private void submitAnswers() {
        // Sends the joined answers in field 1333 along with the market and evaluation types.
        TradePacket tPacket = TradeUtils.createPacket("12186");
        tPacket.setInt("1350", marketType);
        tPacket.setInt("1671", evaluationType);
        tPacket.setString("1333", answerBuffer.toString());
        // Types 3 to 6 send "3" in field 2315. Type 7 sends the OTC institution code in 6110 and
        // "2" in 2315. Other types add neither field, and requestQuestions follows the same rule.
        switch (evaluationType) {
        case 3:
        case 4:
        case 5:
        case 6:
            tPacket.setString("2315", "3");
            break;
        case 7:
            tPacket.setString("6110", otcInstitutionCode);
            tPacket.setString("2315", "2");
            break;
        }
        CryptoPacket[] cPackets = new CryptoPacket[1];
        cPackets[0] = new CryptoPacket(tPacket.toBytes());
        submitRequest = new TradeRequest(cPackets);
        registRequestListener(submitRequest);
        // The second argument is passed to sendRequest for the submit and question requests but
        // not for the opening check.
        sendRequest(submitRequest, true);
    }

    /**
     * 请求问题
     */
    private void requestQuestions() {
        // Asks for the question list. The reply fills questions and calls restart.
        TradePacket tPacket = TradeUtils.createPacket("12184");
        tPacket.setInt("1352", pageIndex);
        tPacket.setInt("1353", 30);
        tPacket.setInt("1350", marketType);
        tPacket.setInt("1671", evaluationType);
        // Same extra fields per evaluationType as in submitAnswers, so the questions and the
        // submission stay matched.
        switch (evaluationType) {
        case 3:
        case 4:
        case 5:
        case 6:
             tPacket.setString("2315", "3");
             break;
        case 7:
            tPacket.setString("6110", otcInstitutionCode);
            tPacket.setString("2315", "2");
    		break;
        }
        CryptoPacket[] cPackets = new CryptoPacket[1];
        cPackets[0] = new CryptoPacket(tPacket.toBytes());
        questionRequest = new TradeRequest(cPackets);
        registRequestListener(questionRequest);
        sendRequest(questionRequest, true);
    }

    /** 显示指定题目及其选项 */
    private void showQuestion(int index) {
        // The caller must hide the previous options first, because this only makes visible the
        // first answerCount widgets of the matching kind.
        QuestionItem item = questions.get(index);
        // An order of -1 means the title is shown without a number prefix; otherwise it reads
        // "order，content".
        if (item.order == -1) {
            titleView.setText(item.content);
        } else {
            titleView.setText(item.order + "，" + item.content);
        }
        // answerType 0 uses the radio buttons and 1 uses the check boxes; any other value leaves
        // every option hidden.
        for (int i = 0; i < item.answerCount; ++i) {
            switch (item.answerType) {
            case 0://单选 
                // Clears the radio group each time it runs; its listener's guard ignores the -1
                // this produces.
                answerGroup.clearCheck();
                RadioButton rb = radioButtons.get(i);
                rb.setVisibility(View.VISIBLE);
                rb.setTextColor(Color.BLACK);
                rb.setText(item.options[i]);
                break;
            case 1:// 多选
                CheckBox cb = checkBoxes.get(i);
                cb.setVisibility(View.VISIBLE);
                cb.setTextColor(Color.BLACK);
                cb.setText(item.options[i]);
                cb.setChecked(false);
                break;
            }
        }
    }

    /**
     * 是否已经完成此题
     */
    private boolean isQuestionAnswered(int index) {
        // Index 0 to questionCount - 1 is checked; anything at or past the end counts as
        // unanswered.
        if (index >= questionCount)
            return false;
        QuestionItem item = questions.get(index);
        // Only the first answerCount widgets are checked, so a hidden widget still ticked from an
        // earlier question is not counted.
        if (item.answerType == 1) {// 多选
            for (int i = 0; i < item.answerCount; ++i) {
                if (checkBoxes.get(i).isChecked()) {
                    return true;
                }
            }
        } else {// 单选
            for (int i = 0; i < item.answerCount; ++i) {
                if (radioButtons.get(i).isChecked()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 重新开始
     */
    private void restart() {
        // Shows question 0 again and resets the button label. The stored answers are kept and get
        // overwritten as each question is answered again.
        hideOptions();
        currentIndex = 0;
        showQuestion(0);
        selectedAnswers.clear();
        nextButton.setText("下一题");
    }
    /**
     * After the default back handling, FundEntrustNew.returnFlag is set to 1, as the return dialog
     * does.
     */
    public void onBackPressed() {
        super.onBackPressed();       
        FundEntrustNew.returnFlag = 1;
        FundEntrustNew.returnFlag=1;
    }
    /**
     * Sends each reply to the branch for the request that produced it, matched by reference to the
     * stored request fields.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // If the base handler got no response, nothing else is done.
        if (response == null)
            return;
        // A reply with zero rows leaves questionCount at 0 and shows nothing.
        if (request == questionRequest) {
        	CryptoPacket cPacket = ((TradeResponse2) response).getTradePack();
        	if (!CryptoPacket.checkConnected(cPacket, this)) {
				return;
			}
            TradePacket tPacket = TradePacket.parse(cPacket.getPayload());
            if (tPacket.isSuccess()) {
                questionCount = tPacket.getRowCount();
                if (questionCount == 0)
                    return;
                QuestionItem item = null;
                for (int i = 0; i < questionCount; ++i) {
                    item = new QuestionItem();
                    item.order = tPacket.getInt(i, "1673");
                    item.content = tPacket.getString(i, "1360");
                    item.answerCount = tPacket.getInt(i, "1381");
                    // A missing type (-1) is treated as single choice.
                    item.answerType = tPacket.getInt(i, "1672") == -1 ? 0 : tPacket
                            .getInt(i, "1672");
                    // Option texts are read from fields 1361–1370 by position. answerCount must
                    // not exceed MAX_ANSWER_COUNT, because the key table and both widget lists
                    // each hold ten entries.
                    item.options = new String[item.answerCount];
                    for (int j = 0; j < item.answerCount; ++j) {
                        item.options[j] = tPacket.getString(i, item.answerKeys[j]);
                    }
                    questions.add(item);
                }
                // Questions are appended to the list, then the first one is shown.
                restart();
            } else {
                Toast toast = Toast.makeText(this, tPacket.getErrorMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        } else if (request == submitRequest) {
        	// Submit reply: saves the level code (1336) and name (1322) in FundMenu and reads the
        	// tip text in 1208.
        	CryptoPacket cPacket = ((TradeResponse2) response).getTradePack();
        	if (!CryptoPacket.checkConnected(cPacket, this)) {
				return;
			}
            TradePacket tPacket = TradePacket.parse(cPacket.getPayload());
            if (tPacket.isSuccess()) {
                FundMenu.riskLevelCode = tPacket.getString(0, "1336");
                FundMenu.riskLevelName = tPacket.getString(0, "1322");
                String tipsResult = tPacket.getString(0, "1208");
                // Resets the TradeLoginInfoScreen prompt flag after a successful submission.
                TradeLoginInfoScreen.isPrompted = false;
                // With session mode 1 and app flag 8661, the level name is parsed as an integer
                // score; -99 marks an empty name and showScore picks the follow-up.
                if (TradeUtils.sessionMode == 1 && AppConfig.getFlag() == 8661) {
                    int score = -99;
					if(!TextUtils.isEmpty(FundMenu.riskLevelName)){
						score = Integer.valueOf(FundMenu.riskLevelName);
					}
					if(TextUtils.isEmpty(tipsResult)){
                    	showMessage("答题成功！你当前的风险等级为：" + FundMenu.riskLevelCode, true);
                    }else{
                    	showScore(score, tipsResult);
                    }
                } else {
                	// Otherwise the follow-up depends on evaluationType; types 3 to 6 do nothing
                	// when isGgtOpen is false.
                	switch (evaluationType) {
                	case 3:
                	case 4:
                	case 5:
                	case 6:
                		String tipsResult2 = Functions.nonNull(tPacket.getString(0, "6191"));
                		String tipsResult1 = Functions.nonNull(tPacket.getString(0, "1208"));
                	    if (isGgtOpen) {
                	    	if (AppConfig.getFlag() == 8621) {                	    		
                                 String queryIp = Functions.nonNull(tPacket.getString(0, "1393"));
                                 // With flag 8621, a "0" in field 6191 shows a configured dialog;
                                 // any other value goes on to the opening check in
                                 // requestGgtCheck.
                                 if (tipsResult2.equals("0")) {
                                	 GGTOpenDialogTip.DialogInfo dialogInfo = GGTOpenDialogTip.Util
             								.getDialogInfo(GgtTradeMenu.riskTip, "12186", "15");
                                     if (dialogInfo != null) {
                                         // The first "[XX]" in the configured text is replaced by
                                         // field 1393. The left choice empties the buffer and
                                         // restarts, the right one closes. No dialog is shown if
                                         // the configuration has none.
                                         promptTrade("信息提示", dialogInfo.msg.replaceFirst("\\[XX\\]", queryIp), dialogInfo.lbtn, dialogInfo.rbtn,
                                 				new ConfirmListener() {
                                 					@Override
                                 					public void onListener() {
                                 						answerGroup.clearCheck();
                                 						answerBuffer.setLength(0);
                                 						restart();
                                 					}
                                 				}, new ConfirmListener() {
                                 					@Override
                                 					public void onListener() {
                                 						finish();
                                 					}
                                 				},null);
                                     }
                                 } else {
                                     requestGgtCheck();                                    
                                 }
                	    	} else {
                	    		// With other flags, showOpenPrompt decides from field 6191 whether
                	    		// to continue opening or offer a retest.
                	    		showOpenPrompt(tipsResult2, tipsResult1);
                	    	}
                	    }
                		break;
                	// Type 7 shows the server tip if present. Otherwise it shows a dialog with the
                	// level code, or "测评已完成" when the code is empty, and closes on confirm.
                	case 7:
                		if (!TextUtils.isEmpty(tipsResult)) {
                			showMessage(tipsResult, true);
                		} else {
                			ConfirmDialog ok = new ConfirmDialog();
                			ok.setTitle("提示");
                			if (!TextUtils.isEmpty(FundMenu.riskLevelCode)) {
                				ok.setContentText("答题成功！你当前的风险等级为：" + FundMenu.riskLevelCode);
                			} else {
                				ok.setContentText("测评已完成");
                			}
                			 ok.setConfirmButton("确认", new ConfirmListener() {
    							@Override
    							public void onListener() {
    								finish();
    							}
    						 });
    						 ok.showIn(this);
                		}
                    	break;
                    // Any other type only reports the saved level code.
                    default:
                    	showMessage("答题成功！你当前的风险等级为：" + FundMenu.riskLevelCode, true);
                    	break;
    				}
                }
            } else {
                showMessage(tPacket.getErrorMessage(), true);
            }
        } else if (request == ggtCheckRequest) {
        	CryptoPacket cPacket = ((TradeResponse2) response).getTradePack();
        	if (!CryptoPacket.checkConnected(cPacket, this)) {
				return;
			}
            TradePacket tPacket = TradePacket.parse(cPacket.getPayload());
            if (tPacket.isSuccess()) {
                // Opening check reply: field 1863 equal to "0" shows a configured dialog, whose
                // confirm opens the agreement screen with protocoltype 0 and closes this one.
                String isOpen = Functions.nonNull(tPacket.getString(0, "1863"));
                if (isOpen.equals("0")) {
                	GGTOpenDialogTip.DialogInfo dialogInfo = GGTOpenDialogTip.Util
							.getDialogInfo(GgtTradeMenu.riskTip, "12376", "16");
                    if (dialogInfo != null) {
                        promptTrade("信息提示", dialogInfo.msg, dialogInfo.lbtn, dialogInfo.rbtn,
                				new ConfirmListener() {
                					@Override
                					public void onListener() {
                						Bundle bundle = new Bundle();
                		                bundle.putInt("id_Mark", 12376);
                		                bundle.putString("name_Mark", "电子签名约定书");
                		                bundle.putBoolean("isggtopen", true);
                		                bundle.putInt("protocoltype", 0);
                		                bundle.putInt("sh_sz_type", 0);
                		                startScreen(CashBaoQuirys.class, bundle);
                		                finish();
                					}
                				}, new ConfirmListener() {
                					@Override
                					public void onListener() {
                						finish();
                					}
                				},null);
                    }
                } else {
                    // Any other value opens the agreement screen straight away with protocoltype 1
                    // and closes this one.
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_Mark", 12376);
                    bundle.putString("name_Mark", "沪港通协议签署");
                    bundle.putBoolean("isggtopen", true);
                    bundle.putInt("protocoltype", 1);
                    bundle.putInt("sh_sz_type", 0);
                    startScreen(CashBaoQuirys.class, bundle);
                    finish();
                }
            } else {
            	 promptTrade(tPacket.getErrorMessage());
            }
        }
    }

    /**
     * Reads the launch extras, builds the option widgets in code and requests the questions.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundrisk_evaluation_new);
        Bundle bd = getIntent().getExtras();
        // Defaults apply only when extras exist. Because evaluationType is static, a launch
        // without extras keeps the value a previous launch left.
        if (bd != null) {
            evaluationType = bd.getInt("type", 2);
            isGgtOpen = bd.getBoolean("isggtopen", false);
            otcInstitutionCode = bd.getString("otcinstitutioncode");
        }
        titleView = (TextView) findViewById(R.id.title_content);
        container = (LinearLayout) findViewById(R.id.ll);
        //答案组
        answerGroup = new RadioGroup(this);
        // All ten radio buttons go into one RadioGroup, so only one can be ticked; each id is its
        // index.
        for (int i = 0; i < MAX_ANSWER_COUNT; ++i) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setId(i);
            answerGroup.addView(radioButton);
            radioButtons.add(radioButton);
        }
        // The check boxes are added to the container below the radio group. Only one kind is ever
        // visible at a time.
        container.addView(answerGroup);
        answerGroup.setOnCheckedChangeListener(radioListener);
        CheckBox checkBox;
        for (int i = 0; i < MAX_ANSWER_COUNT; ++i) {
            checkBox = new CheckBox(this);
            checkBox.setId(i);
            checkBox.setOnCheckedChangeListener(checkBoxListener);
            checkBoxes.add(checkBox);
            container.addView(checkBox);
        }
        //下一步
        nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextQuestion();
            }
        });
        //中断评测
        returnButton = (Button) findViewById(R.id.btnReturn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String strMessage;
            	// Type 2 gets the fund message and every other type the securities one. Then types
            	// 3, 4 and 7 replace it with their own text.
            	if (evaluationType == 2) {
            		strMessage = "是否中断基金风险评测测试？";
            	} else {
            		strMessage = "是否中断证券风险评测测试？";
            	}
				switch (evaluationType) {
				case 3:
				case 4:
					strMessage = "是否中断知识评测测试？";
					break;
				case 7:
					strMessage = "是否中断OTC风险测评？";
					break;
				}
            	
                // With flag 8647, a confirm dialog sets FundEntrustNew.returnFlag to 1 and closes;
                // cancel does nothing. Other flags use showMessage.
                if(AppConfig.getFlag()== 8647){
					ConfirmDialog dialog = new ConfirmDialog();
					dialog.setTitle(getResources().getString(R.string.warn));
					dialog.setContentText(strMessage);
					dialog.setConfirmButton(getResources().getString(R.string.confirm),new ConfirmListener() {							
						@Override
						public void onListener() {
							FundEntrustNew.returnFlag=1;
							FundEntrustNew.returnFlag = 1;
				       		 finish(); 
						}
					});
					dialog.setCancelButton(getResources().getString(R.string.cancel), new ConfirmListener() {							
						@Override
						public void onListener() {
							
						}
					});
					dialog.showIn(RiskEvaluationNew.this);
				}
             	else{
            	showMessage(strMessage, true);
             	}
            	
            }
        });
        // Starts with nothing ticked before the first question arrives.
        answerGroup.clearCheck();
        requestQuestions();
    }

    @Override
    public boolean OnChildClick(View v) {
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {

    }

    @Override
    public void getTitle(DzhHeader header) {

    }
    /** 港股通开通提示*/
    private void showOpenPrompt(final String ggtPrompt, final String hintInfo) {
    	// A prompt value of "1" offers only a continue button. Any other value offers a retest
    	// (yes) or closing (no).
    	if(ggtPrompt.equals("1"))     {
            promptTrade("信息提示", hintInfo, "继续开通", null,new ConfirmListener() {
                /** 继续开通 */
                @Override
                public void onListener() {
                	// Moves GgtTradeMenu to the next account index, then reads that account's
                	// parts from the stored account code.
                	GgtTradeMenu.selectedIndex++;                	
                	String x[] = TradeUtils.getAccountParts(GgtTradeMenu.accountCode, GgtTradeMenu.selectedIndex);
                	int signStock = 0;
                	// signStock is 1 for types 4 and 6 and 0 for the other types.
                	switch (evaluationType) {
				    case 4:
				    case 6:
					     signStock = 1;
					     break;
				    }
                	continueOpenAccount(x, signStock);
                	finish();
                }
            }, null, null);
            
        } else {
            // Choosing "是" empties the buffer and restarts with the questions already loaded.
            promptTrade("信息提示", hintInfo, "是", "否",
                         
				 new ConfirmListener() {
					@Override
					public void onListener() {
						answerGroup.clearCheck();
						answerBuffer.setLength(0);
						restart();
					}
				}, new ConfirmListener() {
					@Override
					public void onListener() {
						finish();
					}
				},null);
		}

	}
    /** 成绩评分提示*/
    private void showScore(final int score, final String tipsResult) {
		// Scores above 2 and the -99 no-score marker only show the tip. For example, a score of 2
		// or less, such as 1, offers a retest.
		if(score > 2){
			showMessage("答题成功！"+tipsResult, true);
		}else if(score == -99){
			showMessage("答题成功！"+tipsResult, true);
		} else {
			// "立即测评" empties the buffer and asks the server for the questions again. The other two
			// listeners both close the screen.
			promptTrade("提示", "答题成功！"+tipsResult, "立即测评", "取消", 
			 new ConfirmListener() {
				/** 立即测评 */
				@Override
				public void onListener() {
					answerBuffer = new StringBuffer();
					requestQuestions();
				}
			}, new ConfirmListener() {
				@Override
				public void onListener() {
					finish();
				}
			},new ConfirmListener() {
				@Override
				public void onListener() {
					finish();
				}
			});				
		}
	}
    /**
     * Saves a copy of the current selection into the question at order. An empty selection leaves
     * the earlier stored answer in place.
     */
    private void setSelectedAnswers(int order, ArrayList<String> cbs) {
        if (order >= questionCount)
            return;
        QuestionItem item = questions.get(order);
        if (cbs.size() != 0) {
            // The clone is a separate list, so clearing selectedAnswers afterwards does not touch
            // the stored answer. Sorting is by string, so "10" comes before "3".
            item.selectedAnswers = (ArrayList<String>) cbs.clone();
            Collections.sort(item.selectedAnswers);
        }
    }
    /** 测试的内容-问题*/
    public class QuestionItem {
        /**
         * Values read per row: order (1673, -1 for no number), content (1360), answerCount (1381)
         * and answerType (1672, 0 single, 1 multi).
         */
        int order;
        String content;
        int answerCount;
        int answerType;
        String options[];//答案
        /**
         * Reply field keys for options one to ten, read by position in handleResponse.
         */
        public final String[] answerKeys = {"1361","1362","1363","1364","1365","1366","1367","1368","1369","1370"};
        ArrayList<String> selectedAnswers = new ArrayList<String>();

        public String toString() {
            return "id=" + order + ", content" + content + ", answerNum=" + answerCount + "anwsers={"
                    + options.toString() + "}";
        }

    }

    /** 继续开通：回到港股通菜单，按选中的账号继续。 */
    private void continueOpenAccount(String[] account, int signStock) {
        // Opens the GgtTradeMenu screen with the account parts and signStock; the caller closes
        // this screen.
        Bundle bundle = new Bundle();
        bundle.putStringArray("account", account);
        bundle.putInt("signStock", signStock);
        startScreen(com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu.class, bundle);
    }
}
