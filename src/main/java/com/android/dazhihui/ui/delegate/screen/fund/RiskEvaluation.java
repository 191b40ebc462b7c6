/*
 * Runs a questionnaire screen that fetches a list of questions from the trade server, shows them
 * one at a time with up to ten radio answers, and submits the collected answers as one string. On
 * start, init wires the views and calls requestQuestions. handleResponse turns the reply rows into
 * Question objects and shows the first one. Each press of the next button records the current
 * choice through nextQuestion until the count is passed, then submitAnswers sends the record. The
 * submit reply stores the resulting level in FundMenu's static fields and shows a message or a
 * retest prompt.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.HeaderListener;
import com.android.dazhihui.ui.widget.DzhHeader.ChildClickListener;
import com.android.dazhihui.ui.widget.DzhHeader.TitleConfig;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

/**
 * 风险评测
 */
public class RiskEvaluation extends DelegateBaseActivity implements ChildClickListener, HeaderListener
{
	/**
	 * Static, so the value is shared by every instance and sent unchanged in both the question
	 * request and the submit request.
	 */
	public static int branchNo;
	/**
	 * Sent with both requests and used to choose the quit message: 2 gives the fund wording, any
	 * other value the securities wording.
	 */
	public static int evaluationType;
	
	/**
	 * Sent as the starting row of the question request; nothing here changes it from 0.
	 */
	private int startIndex = 0;
	private int questionCount;
	/**
	 * Index of the question on screen; nextQuestion moves it forward before it records anything.
	 */
	private int currentIndex;
	
	private TextView titleText;
	private Button nextButton;
	private Button returnButton;
	private RadioGroup answerGroup;
	
	private ArrayList<Question> questions = new ArrayList<Question>();
	private ArrayList<RadioButton> answerButtons = new ArrayList<RadioButton>();
	/**
	 * Accumulates one entry per answered question, each the choice string followed by ';'. For
	 * example, first, second and first choices give "1,;2,;1,;".
	 */
	private StringBuffer answerRecord = new StringBuffer();
	/**
	 * One-based choice number plus a trailing comma, kept up to date by answerCheckListener and
	 * appended to answerRecord on each advance.
	 */
	private String selectedAnswer = "1,";
	
	private TradeRequest questionRequest;
	private TradeRequest submitRequest;
	
	@Override
	public void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundrisk_evaluation);
		Bundle extras = getIntent().getExtras();
		// When extras exist but carry no "type", the value becomes 2. With no extras at all, the
		// previous static value stays.
		if(extras != null)
		{
			evaluationType = extras.getInt("type", 2);
		}
		titleText = (TextView) findViewById(R.id.title_content);
		
		answerGroup = (RadioGroup) findViewById(R.id.ansRadioGroup);
		answerGroup.setOnCheckedChangeListener(answerCheckListener);
		// The order of this list matches the answer order in Question.answers, so index i shows
		// answer i. That order caps a question at ten answers.
		answerButtons.add((RadioButton) findViewById(R.id.answer_0));
		answerButtons.add((RadioButton) findViewById(R.id.answer_1));
		answerButtons.add((RadioButton) findViewById(R.id.answer_2));
		answerButtons.add((RadioButton) findViewById(R.id.answer_3));
		answerButtons.add((RadioButton) findViewById(R.id.answer_4));
		answerButtons.add((RadioButton) findViewById(R.id.answer_5));
		answerButtons.add((RadioButton) findViewById(R.id.answer_6));
		answerButtons.add((RadioButton) findViewById(R.id.answer_7));
		answerButtons.add((RadioButton) findViewById(R.id.answer_8));
		answerButtons.add((RadioButton) findViewById(R.id.answer_9));
		
		nextButton = (Button) findViewById(R.id.btnNext);
		nextButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				nextQuestion();
			}
		});
		
		returnButton = (Button) findViewById(R.id.btnReturn);
		returnButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				String msg = "";
				if(evaluationType == 2)
				{
					msg = "是否中断基金风险评测测试？";
				}
				else
				{
					msg = "是否中断证券风险评测测试？";
				}
				// Under this flag the user confirms before leaving. Otherwise the message goes
				// through showMessage.
				if (AppConfig.getFlag() == 8647) {
					ConfirmDialog confirmDialog = new ConfirmDialog();
					confirmDialog.setTitle(getResources().getString(R.string.warn));
					confirmDialog.setContentText(msg);
					confirmDialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmListener() {
						
						@Override
						public void onListener() {
							// Both statements set the same static field, once by its imported name
							// and once by its full name.
							FundEntrustNew.returnFlag = 1;
							com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew.returnFlag = 1;
							finish();
						}
					});
					confirmDialog.setCancelButton(getResources().getString(R.string.cancel), new ConfirmListener() {
						
						@Override
						public void onListener() {
						}
					});
					confirmDialog.showIn(RiskEvaluation.this);
				} else {
					showMessage(msg, true);
				}
			}
		});
		requestQuestions();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Runs after the base handling, so FundEntrustNew sees the flag set whenever the user
		// backs out of the test.
		FundEntrustNew.returnFlag = 1;
		com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew.returnFlag = 1;
	}
	
	private RadioGroup.OnCheckedChangeListener answerCheckListener = new RadioGroup.OnCheckedChangeListener()
	{
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Starts from the first choice, so an id that matches none of the ten buttons still
			// leaves a valid value.
			selectedAnswer = "1,";
			if(checkedId == R.id.answer_0)
			{
				selectedAnswer = "1,";
			}
			else if(checkedId == R.id.answer_1)
			{
				selectedAnswer = "2,";
			}
			else if(checkedId == R.id.answer_2)
			{
				selectedAnswer = "3,";
			}
			else if(checkedId == R.id.answer_3)
			{
				selectedAnswer = "4,";
			}
			else if(checkedId == R.id.answer_4)
			{
				selectedAnswer = "5,";
			}
			else if(checkedId == R.id.answer_5)
			{
				selectedAnswer = "6,";
			}
			else if(checkedId == R.id.answer_6)
			{
				selectedAnswer = "7,";
			}
			else if(checkedId == R.id.answer_7)
			{
				selectedAnswer = "8,";
			}
			else if(checkedId == R.id.answer_8)
			{
				selectedAnswer = "9,";
			}
			else if(checkedId == R.id.answer_9)
			{
				selectedAnswer = "10,";
			}
		}
	};
	
	private void nextQuestion()
	{
		// With questionCount 3, the first question is shown at index 0. Presses move to 1 and 2,
		// recording answers for questions 0 and 1. The third press reaches 3, records the answer
		// to question 2 and submits. A later press reaches 4, records nothing and submits the same
		// record again.
		currentIndex++;
		if(currentIndex >= questionCount)
		{
			if(currentIndex == questionCount)
			{
				String answer = selectedAnswer;
				answerRecord.append(answer + ";");
			}
			submitAnswers();
			return;
		}
		// The last question relabels the button so the next press is the submit.
		if(currentIndex == questionCount - 1)
		{
			nextButton.setText("提交");
		}
		if(currentIndex <= questionCount - 1)
		{
			hideAnswers();
			// This appends the answer to the previous question, the one still selected, before the
			// view is replaced by the new question.
			String answer = selectedAnswer;
			answerRecord.append(answer + ";");
			Question question = questions.get(currentIndex);
			titleText.setText(question.id + "，" + question.content);
			for(int i = 0; i < question.answerNum; i++)
			{
				RadioButton answerButton = answerButtons.get(i);
				answerButton.setVisibility(View.VISIBLE);
				answerButton.setText(question.answers[i]);
				if(i == 0)
				{
					// Checking the first button also fires answerCheckListener. Setting
					// selectedAnswer directly makes the default explicit either way.
					answerButton.setChecked(true);
					selectedAnswer = "1,";
				}
			}
		}
	}
	
	private void hideAnswers()
	{
		// Hides all ten buttons, so a question with fewer answers shows no leftover buttons from a
		// longer one.
		int size = answerButtons.size();
		for(int i = 0; i < size; i++)
		{
			RadioButton answerButton = answerButtons.get(i);
			answerButton.setVisibility(View.GONE);
		}
	}
	
	private void submitAnswers()
	{
		// The packet is built, wrapped in a CryptoPacket and registered before sending, so
		// handleResponse can match the reply against submitRequest.
		TradePacket inPacket = TradeUtils.createPacket("12186");
		inPacket.putInt("1350", branchNo);
		inPacket.putInt("1671", evaluationType);
		inPacket.putString("1333", answerRecord.toString());
		CryptoPacket crypto = new CryptoPacket(inPacket.build());
		submitRequest = new TradeRequest(new CryptoPacket[] { crypto });
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}
	
	private void requestQuestions()
	{
		TradePacket inPacket = TradeUtils.createPacket("12184");
		inPacket.putInt("1352", startIndex);
		// Asks for up to 30 rows starting at startIndex, so one request loads the whole list that
		// nextQuestion walks.
		inPacket.putInt("1353", 30);
		inPacket.putInt("1350", branchNo);
		inPacket.putInt("1671", evaluationType);
		CryptoPacket crypto = new CryptoPacket(inPacket.build());
		questionRequest = new TradeRequest(new CryptoPacket[] { crypto });
		registRequestListener(questionRequest);
		sendRequest(questionRequest, true);
	}
	
	/**
	 * Resets currentIndex to 0 and restores the next-question label. This also matters after a
	 * retest, where the label may still read as submit.
	 */
	private void showFirstQuestion()
	{
		hideAnswers();
		currentIndex = 0;
		Question question = questions.get(0);
		titleText.setText(question.id + "，" + question.content);
		for(int i = 0; i < question.answerNum; i++)
		{
			RadioButton answerButton = answerButtons.get(i);
			answerButton.setVisibility(View.VISIBLE);
			answerButton.setText(question.answers[i]);
		}
		nextButton.setText("下一题");
	}
	
	@Override
	public void handleResponse(NetRequest request, NetResponse response)
	{
		super.handleResponse(request, response);
		if(response == null)
		{
			return;
		}
		// Replies are told apart by identity against the stored request objects, so each send must
		// replace the field before the reply arrives.
		if(request == questionRequest)
		{
			CryptoPacket crypto = ((TradeResponse2) response).getTradePack();
			if(CryptoPacket.checkConnected(crypto, this))
			{
				TradePacket outPacket = TradePacket.parse(crypto.getPayload());
				if(!outPacket.isSuccess())
				{
					Toast show = Toast.makeText(this, outPacket.getErrorMessage(), Toast.LENGTH_SHORT);
					show.setGravity(17, 0, 0);
					show.show();
					return;
				}
				// An empty result leaves the screen without a question. questionCount stays 0, so
				// a press on the next button submits straight away.
				questionCount = outPacket.getRowCount();
				if(questionCount == 0)
				{
					return;
				}
				for(int i = 0; i < questionCount; i++)
				{
					Question q = new Question();
					q.id = outPacket.getInt(i, "1673");
					q.content = outPacket.getString(i, "1360");
					q.answerNum = outPacket.getInt(i, "1381");
					// answerNum must not exceed ten, the number of answerKeys and answer buttons.
					q.answers = new String[q.answerNum];
					for(int j = 0; j < q.answerNum; j++)
					{
						String key = q.answerKeys[j];
						q.answers[j] = outPacket.getString(i, key);
					}
					questions.add(q);
				}
				showFirstQuestion();
			}
		}
		else if(request == submitRequest)
		{
			CryptoPacket crypto = ((TradeResponse2) response).getTradePack();
			if(CryptoPacket.checkConnected(crypto, this))
			{
				TradePacket outPacket = TradePacket.parse(crypto.getPayload());
				if(!outPacket.isSuccess())
				{
					showMessage(outPacket.getErrorMessage(), true);
					return;
				}
				
				// The returned level code and name are stored statically on FundMenu for other
				// screens to read.
				FundMenu.riskLevelCode = outPacket.getString(0, "1336");
				FundMenu.riskLevelName = outPacket.getString(0, "1322");
				String content = outPacket.getString(0, "1208");
				TradeLoginInfoScreen.isPrompted = false;
				if(TradeUtils.tradeType == 1 && AppConfig.getFlag() == 8661) {
					// -99 marks a missing level
					int level = -99;
					// Under this trade type and flag, the level name is parsed as an integer. An
					// empty name keeps -99.
					if(!TextUtils.isEmpty(FundMenu.riskLevelName)) {
						level = Integer.valueOf(FundMenu.riskLevelName);
					}
					if(TextUtils.isEmpty(content)) {
						showMessage("答题成功！你当前的风险等级为：" + FundMenu.riskLevelCode, true);
					} else {
						showResult(level, content);
					}
				} else {
					showMessage("答题成功！你当前的风险等级为：" + FundMenu.riskLevelCode, true);
				}
			}
		}
	}
	
	/**
	 * Levels above 2 and the missing level -99 only get a message. Any other level, such as 1,
	 * gets a prompt offering a retest, where the confirm action clears answerRecord and requests
	 * the questions again.
	 */
	private void showResult(int level, String content) {
		if(level > 2) {
			showMessage("答题成功！" + content, true);
		} else if (level == -99) {
			showMessage("答题成功！" + content, true);
		} else {
			promptTrade("提示", "答题成功！" + content, "立即测评", "取消",
					new ConfirmListener() {
						
						@Override
						public void onListener() {
							// 重新测评
							answerRecord = new StringBuffer();
							requestQuestions();
						}
					}, new ConfirmListener() {
						
						@Override
						public void onListener() {
							finish();
						}
					}, new ConfirmListener() {
						
						@Override
						public void onListener() {
							finish();
						}
					});
		}
	}
	
	@Override
	public void createTitleObj(Context context, TitleConfig config)
	{
	}
	
	@Override
	public boolean OnChildClick(View view)
	{
		return false;
	}
	
	@Override
	public void getTitle(DzhHeader header)
	{
	}
	
	/**
	 * Holds one row of the question reply. Answer texts are read from the row under the keys in
	 * answerKeys, one key per answer position.
	 */
	public class Question
	{
		public final String[] answerKeys = { "1361", "1362", "1363", "1364", "1365", "1366", "1367", "1368", "1369", "1370" };
		int id;
		String content;
		int answerNum;
		String[] answers;
		
		@Override
		public String toString()
		{
			// Calling toString on an array prints its identity rather than its contents.
			return "id=" + id + ", content" + content + ", answerNum=" + answerNum + "anwsers={" + answers.toString() + "}";
		}
	}
}
