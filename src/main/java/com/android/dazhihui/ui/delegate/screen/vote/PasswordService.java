/*
 * Runs the password-service screen. On start it sends a 22022 trade query and turns each returned
 * row into a VoteOption. It then fills the account dropdown with entries from TradeUtils.accounts
 * whose first element appears in those rows and whose third element is "1". Choosing an account
 * lists that account's stock names, and choosing a stock records its code and activation flag.
 * That flag, together with the selected mode (1 or 2), decides whether the code input is enabled.
 * Submitting sends a 22020 request; a successful submit clears the input and sends the query
 * again.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.dazhihui.AppConfig;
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
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * 密码服务。
 */
public class PasswordService extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.HeaderListener, View.OnClickListener {
	/** 委托方式DropDownEditTextView。 */
	private DropDownEditTextView sp_vote_way;
	/** 激活码。 */
	private EditText et_jhm;
	/** 选择帐号。 */
	private DropDownEditTextView sp_account;
	/** 委托请求。 */
	private TradeRequest submitRequest;
	/** 清除激活码图片。 */
	private ImageView img_clear;
	/** 问题解答布局。 */
	private LinearLayout ll_question;
	/** 提交按钮。 */
	private Button btn_submit;
	/** 根布局。 */
	private LinearLayout ll_rootview;
	/** 帮助浮窗对象。 */
	private PopupWindow questionPopup;
	/**
	 * Set in findViews and replaced by the header passed to getTitle; changeLookFace refreshes
	 * whichever object is current.
	 */
	private DzhHeader mHeader;
	private LinearLayout ll_activation;
	private LinearLayout ll_reportloss;
	private ImageView img_activation;
	private ImageView img_reportloss;
	/**
	 * Holds the latest 22022 query so handleResponse can match its reply by identity; each
	 * queryStatus call replaces it, so a reply to an older query no longer matches.
	 */
	private TradeRequest queryRequest;

	/** 投票选项集合。 */
	private ArrayList<VoteOption> options;
	/** 帐户信息集合。 */
	private ArrayList<String[]> accounts;

	/** 选择的帐号。 */
	private String selectedAccount;
	/** 选择的证券代码。 */
	private String selectedStockCode;

	/** 是否需要激活码，0-不需要，1-需要 。 */
	private String activationFlag;

	/** 模式：1-激活码激活，2-挂失激活。 */
	private int voteMode = 1;

	/** 简单投票选项。 */
	class VoteOption {
		/** 帐号 */
		String accountCode;
		/** 证券代码 */
		String stockCode;
		/** 证券名称 */
		String stockName;
		/** 是否需要激活码设置。 */
		String activationFlag;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The order matters: views must exist before initViews and bindListeners touch them, and
		// accounts is created in initViews before the query reply reaches populateAccounts, which
		// clears it.
		super.init(savedInstanceState);
		setContentView(R.layout.password_service_layout);
		findViews();
		initViews();
		bindListeners();
		queryStatus();
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		mHeader.refreshLookFace();
	}

	/**
	 * 绑定界面对象。
	 */
	private void findViews() {
		ll_rootview = (LinearLayout) findViewById(R.id.ll_rootview);
		mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		sp_account = (DropDownEditTextView) findViewById(R.id.sp_account);
		sp_vote_way = (DropDownEditTextView) findViewById(R.id.sp_vote_way);
		ll_activation = (LinearLayout) findViewById(R.id.ll_activation);
		ll_reportloss = (LinearLayout) findViewById(R.id.ll_reportloss);
		img_activation = (ImageView) findViewById(R.id.img_activation);
		img_reportloss = (ImageView) findViewById(R.id.img_reportloss);
		ll_question = (LinearLayout) findViewById(R.id.ll_question);
		et_jhm = (EditText) findViewById(R.id.et_jhm);
		img_clear = (ImageView) findViewById(R.id.img_clear);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	/**
	 * 界面初始化。
	 */
	private void initViews() {
		mHeader.setup(this, this);
		sp_account.setEditable(false);
		sp_vote_way.setEditable(false);
		voteMode = 1;// 默认选择激活码激活。
		// Starts empty, so onSubmitClick refuses to submit until populateAccounts has added at
		// least one matching account.
		accounts = new ArrayList<String[]>();
		img_clear.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean OnChildClick(View v) {
		// The header child tagged 0 closes the screen; every click returns false.
		if ((Integer) (v.getTag()) == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void getTitle(DzhHeader header) {
		mHeader = header;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig cfg) {
		cfg.style = 40;
		cfg.title = "密码服务";
		cfg.listener = this;
	}

	/**
	 * 显示帮助浮窗。
	 */
	private void showQuestionPopup() {
		// The popup is built on first use and reused afterwards, keeping the same content view and
		// listener.
		if (questionPopup == null) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.password_service_question_item, null);
			Button btn_iknow = (Button) view.findViewById(R.id.btn_iknow);
			LinearLayout ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
			btn_iknow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Refers to the field, which is assigned a few lines below before the button
					// can be pressed.
					questionPopup.dismiss();
				}
			});
			questionPopup = new PopupWindow(this);
			// Covering the whole screen with the half-transparent background dims everything
			// behind the help panel.
			questionPopup.setWidth(AppConfig.getInstance().getScreenWidth());
			questionPopup.setHeight(AppConfig.getInstance().getScreenHeight());
			questionPopup.setFocusable(false);
			questionPopup.setOutsideTouchable(false);
			questionPopup.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(R.color.half_transparent)));
			questionPopup.setContentView(view);
			ViewGroup.LayoutParams params = ll_view.getLayoutParams();
			// The help panel is two thirds of the screen width, dividing first: a width of 1000
			// gives 1000 / 3 = 333, then 333 * 2 = 666.
			params.width = AppConfig.getInstance().getScreenWidth() / 3 * 2;
		}
		questionPopup.showAtLocation(ll_rootview, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_submit) {
			onSubmitClick();
		} else if (id == R.id.ll_activation) {
			// Tapping the mode that is already selected does nothing, so the entered code is not
			// cleared.
			if (voteMode != 1) {// 非1
				voteMode = 1;
				img_activation.setImageResource(R.drawable.img_selected_2);
				img_reportloss.setImageResource(R.drawable.img_unselected_2);
				updateActivationInput();
			}
		} else if (id == R.id.ll_reportloss) {
			if (voteMode != 2) {// 非2
				voteMode = 2;
				img_activation.setImageResource(R.drawable.img_unselected_2);
				img_reportloss.setImageResource(R.drawable.img_selected_2);
				updateActivationInput();
			}
		} else if (id == R.id.ll_question) {
			showQuestionPopup();
		} else if (id == R.id.img_clear) {
			et_jhm.setText("");
		}
	}

	/**
	 * 提交按钮触发事件。
	 */
	private void onSubmitClick() {
		if (accounts == null || accounts.size() == 0) {
			showShortToast("无法完成密码服务。");
			return;
		}
		// 检测激活码是否填写。
		if (et_jhm.isEnabled()) {
			if (et_jhm.getText().toString().trim().length() == 0) {
				showShortToast("请输入激活码。");
				return;
			}
		}
		submitService();
	}

	/**
	 * 根据情况更新激活码输出框状态。
	 */
	private void updateActivationInput() {
		if (voteMode == 2) {// 挂失
			// A null flag, or any value other than "1" after trimming, disables the input; " 1 "
			// counts as "1".
			if (activationFlag == null || !activationFlag.trim().equals("1")) {// 不需要激活
				et_jhm.setText("");
				et_jhm.setHint("无需激活码");
				et_jhm.setEnabled(false);
			} else {
				et_jhm.setText("");
				et_jhm.setHint("请输入激活码");
				et_jhm.setEnabled(true);
			}
		} else if (voteMode == 1) { // 激活码激活时激活码可用
			// In mode 1 the input is enabled whatever the stock's flag is.
			et_jhm.setText("");
			et_jhm.setHint("请输入激活码");
			et_jhm.setEnabled(true);
		}
	}

	/**
	 * 绑定事件监听器。
	 */
	private void bindListeners() {
		sp_account.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
			@Override
			public void onItemChange(String value, int position) {
				// The position indexes accounts, which populateAccounts fills in the same order as
				// the texts given to this dropdown.
				selectedAccount = accounts.get(position)[0];
				ArrayList<String> stock = new ArrayList<String>();
				// Names are listed in options order and are not de-duplicated, so repeated rows
				// for the same account show the same name twice.
				for (VoteOption option : options) {
					if (selectedAccount.equals(option.accountCode)) {
						stock.add(option.stockName);
					}
				}
				sp_vote_way.setDataList(stock, 0, true);
			}
		});

		sp_vote_way.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
			@Override
			public void onItemChange(String value, int position) {
				// The loop does not stop at the first match; if several options share the name and
				// account, the last one's code and flag are kept.
				for (VoteOption op : options) {
					if (value.equals(op.stockName)
							&& op.accountCode.equals(selectedAccount)) {
						selectedStockCode = op.stockCode;
						activationFlag = op.activationFlag;
						updateActivationInput();
					}
				}
			}
		});

		et_jhm.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// The clear icon is shown only while the input holds at least one character.
				if (text.toString().length() > 0) {
					img_clear.setVisibility(View.VISIBLE);
				} else {
					img_clear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btn_submit.setOnClickListener(this);
		ll_activation.setOnClickListener(this);
		ll_reportloss.setOnClickListener(this);
		ll_question.setOnClickListener(this);
		img_clear.setOnClickListener(this);
	}

	/**
	 * 密码服务请求。
	 */
	private void submitService() {
		/** 电子委托密码服务委托。 */
		final String WTRQ = "22020";
		int stock_count = 1;
		TradePacket newpacket = TradeUtils.createPacket(WTRQ);
		// Field 1019 takes the second element of the account pair at the dropdown's current
		// position, while 1021 takes the first element stored by the account listener.
		newpacket.setString("1019", accounts.get(sp_account.getSelectedItemPosition())[1]);
		newpacket.setString("1021", selectedAccount);
		newpacket.setString("1036", Functions.formatCode(selectedStockCode));
		newpacket.setString("6199", et_jhm.getText().toString());
		// Sends the current mode, 1 or 2, as an int.
		newpacket.setInt("1026", voteMode);
		newpacket.setString("9006", "");
		newpacket.setString("2315", stock_count + "");
		CryptoPacket[] crypto = { new CryptoPacket(newpacket.build()) };
		// The request is stored before sending so handleResponse can tell the submit reply from
		// the query reply.
		registRequestListener(submitRequest = new TradeRequest(crypto));
		sendRequest(submitRequest, true);
	}

	/**
	 * 封装查询密码服务请求。
	 */
	private void queryStatus(){
		final String WTRQ="22022";
		TradePacket tp=TradeUtils.createPacket(WTRQ);
		// The query carries only field 2315 with "1".
		tp.setString("2315", "1");
		CryptoPacket[] crypto={new CryptoPacket(tp.build())};
		registRequestListener(queryRequest=new TradeRequest(crypto));
		sendRequest(queryRequest, true);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// Replies are matched by object identity against the two stored requests; any other
		// request is ignored here after the base class has handled it.
		if (request == queryRequest) {
			TradeResponse2 tr = (TradeResponse2) response;
			CryptoPacket tp0 = tr.getTradePack();
			// If checkConnected fails, nothing more is done for this reply.
			if (CryptoPacket.checkConnected(tp0, this)) {
				TradePacket tp = TradePacket.parse(tp0.getPayload());
				if (tp.isSuccess()) {
					int nextStart = tp.getRowCount();
					/** 固定字段 */
					final String ACCOUNT_TEXT = "1021";// 帐号
					final String STOCK_CODE_TEXT = "1036";// 股票代码.
					final String STOCK_NAME_TEXT = "6250";// 证券名称.
					final String ACTIVATION_FLAG_TEXT = "1460";// 激活标志.
					// The list is reused and cleared, so a repeated query replaces the options
					// instead of appending to them.
					if (options == null) {
						options = new ArrayList<VoteOption>();
					} else {
						options.clear();
					}
					for (int i = 0; i < nextStart; i++) {
						VoteOption temp = new VoteOption();
						temp.accountCode = tp.getString(i, ACCOUNT_TEXT, "");
						temp.stockCode = tp.getString(i, STOCK_CODE_TEXT, "");
						temp.stockName = tp.getString(i, STOCK_NAME_TEXT, "");
						// A missing flag defaults to "0", which updateActivationInput treats as
						// needing no code.
						temp.activationFlag = tp.getString(i, ACTIVATION_FLAG_TEXT, "0");
						options.add(temp);
					}
					populateAccounts();
				} else {
					Toast toast = Toast.makeText(this, tp.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		} else if (submitRequest == request) {
			TradeResponse2 tr = (TradeResponse2) response;
			CryptoPacket tp = tr.getTradePack();
			if (CryptoPacket.checkConnected(tp, this)) {
				TradePacket data = TradePacket.parse(tp.getPayload());
				if (data.isSuccess()) {
					int nextStart = data.getRowCount();
					// A row count of zero or less carries no result rows, so there is no contract
					// number to read and a plain prompt is shown.
					if (nextStart <= 0) {
						// Either success path clears the input and queries again so the options
						// reflect the new state; here it happens at once, below only after the
						// dialog is confirmed.
						promptTrade("　　委托请求提交成功。");
						et_jhm.setText("");
						queryStatus();
					} else {
						// The contract number is read from row 0; this branch runs when the row
						// count is one or more.
						String conid = data.getValue(0, "1042");
						ConfirmDialog dialog = new ConfirmDialog();
						String msg = "委托请求提交成功。" + "合同号为：" + conid;
						dialog.setContentText(msg);
						dialog.setConfirmButton(getString(R.string.confirm),
								new ConfirmDialog.ConfirmListener() {
									@Override
									public void onListener() {
										et_jhm.setText("");
										queryStatus();
									}
								});
						dialog.showIn(this);
					}
				} else {
					Toast toast = Toast.makeText(this, data.getMessage(),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}

	/**
	 * 封装账户信息，填充账户下拉框。
	 */
	private void populateAccounts() {
		// 重新查询时清空旧的帐户，保证与下拉框内容一致
		accounts.clear();
		if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
			showShortToast("没有股东账号，无法进行密码服务功能。");
			return;
		}
		if (options == null || options.size() == 0) {
			showShortToast("没有符合条件的股东账号。");
			return;
		}
		ArrayList<String> accountTexts = new ArrayList<String>();
		// The outer loop follows TradeUtils.accounts, and the break stops at the first matching
		// option, so each account is added at most once in that order. Given accounts A, B, C and
		// options for C and A, the list becomes A, C.
		for (int i = 0; i < TradeUtils.accounts.length; i++) {
			for (VoteOption option : options) {
				if (TradeUtils.accounts[i][0].equals(option.accountCode)
						&& TradeUtils.accounts[i][2].equals("1")) {
					String accountText = "";
					String[] temp = { TradeUtils.accounts[i][0], TradeUtils.accounts[i][1] };
					accounts.add(temp);
					accountText = TradeUtils.getAccountTypeName(temp[0]) + " " + temp[1];
					accountTexts.add(accountText);
					break;
				}
			}
		}
		if (accountTexts.size() == 0) {
			// When nothing matches, the dropdown is not given new data.
			showShortToast("没有符合条件的股东账号。");
		} else {
			sp_account.setDataList(accountTexts, 0, true);
		}
	}
}
