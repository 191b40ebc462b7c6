/*
 * Runs the structured-fund purchase ("shengou") or subscription ("rengou") form: the mode comes
 * from the arguments, the account dropdown mirrors TradeUtils.accounts, and the rest is a chain of
 * trade requests. Querying or picking a code sends the stock-info request, whose reply starts the
 * risk-check request (shareholder code and fund name) and then the balance request (available
 * amount). The button validates input and asks for confirmation, optionally runs the suitability
 * query, then either hands off to AppropriatenessFlow or sends the entrust directly; the flow's
 * onResult sends the entrust with its answer serial. Every reply lands in handleResponse and is
 * told apart by identity against the stored request fields, so each new send replaces the field
 * for its kind.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.LofFundDetailsDialog;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.LazyFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

/**
 * 分级基金申购、认购
 * 
 */
public class FundEntrustFragment extends LazyFragment implements
		AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener {
	/** 账户下拉列表 Spinner。 */
	private DropDownEditTextView accountSpinner;
	/** 可用金额。 */
	private TextView availableAmountView;
	/** 输入金额标签。 */
	private TextView amountLabel;
	/** 股票代码/名称 输入框。 */
	private TradeStockFuzzyQueryView stockInput;
	/** 输入金额输入框。 */
	private EditText amountInput;
	/** 确定按钮。 */
	private Button submitButton;

	/** 选中的账户下标。 */
	private int selectedAccountIndex;
	/** 股票代码。 */
	private String stockCode;
	/** 委托方式。 */
	private String entrustMode;
	/** 委托类型 1：认购 2：申购。 */
	private int entrustType;
	/** 委托序号。 */
	private String entrustSeq = "1";
	/** 市场前缀。 */
	private String marketPrefix;
	/** 股东代码。 */
	private String shareholderCode = "";
	/** 基金名称。 */
	private String stockName;
	/** 委托请求。 */
	private TradeRequest entrustRequest;
	/** 风险检查请求。 */
	private TradeRequest riskCheckRequest;
	/** 股票查询请求。 */
	private TradeRequest stockQueryRequest;
	/** 余额查询请求。 */
	private TradeRequest balanceRequest;
	/** 可用金额查询请求。 */
	private TradeRequest buyableRequest;
	/** 适当性匹配请求。 */
	private TradeRequest suitabilityRequest = null;
	/** 基金详情确认框。 */
	private LofFundDetailsDialog confirmDialog;

	public FundEntrustFragment() {
		// 创建后未注册到任何输入框的代码监听
		new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Six characters is the same full-code length that checkAndConfirmEntrust insists
				// on, so the stock query fires only once a complete code is typed.
				if (s.length() == 6) {
					requestStockInfo();
				} else if (s.length() == 0) {
					onUserInvisible();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before setupForm, which calls entrustMode.equals and would throw if no
		// arguments or no "tag" left entrustMode null.
		readArguments(getArguments());
		View contentView = inflater.inflate(R.layout.trade_ifundentrust, null);
		bindViews(contentView);
		setupForm();
		super.onViewReady();
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming while the flow is navigating with this fragment as its current listener lets
		// the flow carry on with its next step.
		if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener(this)
				&& AppropriatenessFlow.getInstance().isNavigating()) {
			AppropriatenessFlow.getInstance().proceedNext();
		}
	}

	@Override
	public void onFailure() {
		showAlert("网络或接口异常，适当性检查中断");
	}

	@Override
	public void onQueryCode(String code) {
		// Only the field is set; requestStockInfo reads the code from the input view, not from
		// stockCode.
		stockCode = code;
		requestStockInfo();
	}

	@Override
	public void onCodeCleared() {
		// Amounts are cleared only when the visible code is empty, but the appropriateness flow is
		// reset every time so the next entrust starts a fresh flow.
		if (stockInput.getmEtCode().getText().toString().length() == 0) {
			onUserInvisible();
		}
		AppropriatenessFlow.getInstance().reset();
	}

	/**
	 * 清空金额和可用金额。
	 * 
	 */
	public void onUserInvisible() {
		amountInput.setText("");
		availableAmountView.setText("");
	}

	/**
	 * 清空代码输入。
	 * 
	 */
	public void tryLoad() {
		stockInput.clearCode();
	}

	/**
	 * 查询数据。
	 * 
	 */
	public void requestSuitability() {
		// The account index lookup below needs at least one account row, so without any the query
		// is not sent.
		if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
			return;
		}
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket tp = TradeUtils.createPacket("22028");
		// selectedAccountIndex starts at 0 and follows the dropdown listener set in setupForm.
		tp.setString("1021", Functions.safeString(TradeUtils.accounts[selectedAccountIndex][0]));
		tp.setString("1036", stockInput.getmEtCode().getText().toString());
		tp.setString("1026", "1");
		tp.setString("2315", "");
		CryptoPacket[] cps = { new CryptoPacket(tp.getBytes()) };
		registRequestListener(suitabilityRequest = new TradeRequest(
				cps));
		sendRequest(suitabilityRequest, false);
	}

	/**
	 * 资金查询
	 * 
	 */
	public void requestBalance() {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket tp = TradeUtils.createPacket("11104");
		tp.setString("1028", "0");
		tp.setString("1234", "1");
		CryptoPacket[] cps = { new CryptoPacket(tp.getBytes()) };
		registRequestListener(balanceRequest = new TradeRequest(
				cps));
		sendRequest(balanceRequest, false);
	}

	/**
	 * 查询股票信息
	 * 
	 */
	public void requestStockInfo() {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket tp = TradeUtils.createPacket("11102");
		// Without a code picked from the fuzzy list the prefix is null and "0" is sent;
		// onStockSelected keeps the first two characters of a selected code longer than two
		// characters.
		tp.setString("1003", marketPrefix == null ? "0" : marketPrefix);
		tp.setString("1036", stockInput.getmEtCode().getText().toString());
		CryptoPacket[] cps = { new CryptoPacket(tp.getBytes()) };
		registRequestListener(stockQueryRequest = new TradeRequest(
				cps));
		sendRequest(stockQueryRequest, true);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		// Every response is treated as a TradeResponse2; a missing pack ends handling for all
		// request kinds.
		CryptoPacket cp = ((TradeResponse2) response).getTradePack();
		if (cp == null) {
			return;
		}
		// The risk-check reply is read only after the connection check passes; a failed reply
		// shows a centred short toast and stops.
		if (request == riskCheckRequest && CryptoPacket.checkConnected(cp, getActivity())) {
			TradePacket tp = TradePacket.parse(cp.getPayload());
			if (!tp.isOk()) {
				Toast toast = Toast.makeText(getActivity(), tp.getMessage(),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else {
				// The first row holds three candidate codes; whichever equals the typed code picks
				// the paired fields, e.g. a match on 6112 reads the shareholder code from 6120 and
				// the name from 6122. With no match both fields keep their previous values and
				// that previous name is shown.
				if (tp.getRowCount() > 0) {
					String jys = tp.getString(0, "6111");
					jys = (jys != null) ? tp.getString(0, "6111") : "";
					String szJys = tp.getString(0, "6112");
					szJys = (szJys != null) ? tp.getString(0, "6112") : "";
					String kzzJys = tp.getString(0, "6113");
					kzzJys = (kzzJys != null) ? tp.getString(0, "6113") : "";

					String code = stockInput.getmEtCode().getText().toString();
					if (jys.equals(code)) {
						shareholderCode = tp.getString(0, "6119") == null ? ""
								: tp.getString(0, "6119");
						stockName = tp.getString(0, "1091") == null ? "" : tp.getString(0,
								"1091");
					} else if (szJys.equals(code)) {
						shareholderCode = tp.getString(0, "6120") == null ? ""
								: tp.getString(0, "6120");
						stockName = tp.getString(0, "6122") == null ? "" : tp.getString(0,
								"6122");
					} else if (kzzJys.equals(code)) {
						shareholderCode = tp.getString(0, "6121") == null ? ""
								: tp.getString(0, "6121");
						stockName = tp.getString(0, "6123") == null ? "" : tp.getString(0,
								"6123");
					}
					stockInput.setStockName(stockName);
				}
			}
		}
		// A stock-info reply always starts the risk check and ends with the balance query, even
		// when the reply is not ok or has no rows.
		if (request == stockQueryRequest) {
			requestRiskCheck(true);
			TradePacket tp = TradePacket.parse(cp.getPayload());
			if (tp.isOk() && tp.getRowCount() > 0) {
				String accountNo = tp.getString(0, "1021");
				// 选中帐号显示
				for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
					if (TradeUtils.accounts[i][0].equals(accountNo)) {
						String ztTag = TradeUtils.accounts[i][2];
						if (ztTag == null) {
							accountSpinner.setDataList(accountSpinner.getDataList(), i,
									true);
						} else if (ztTag.equals("1")) {
							accountSpinner.setDataList(accountSpinner.getDataList(), i,
									true);
							break;
						} else {
							accountSpinner.setDataList(accountSpinner.getDataList(), i,
									true);
						}
					}
				}
				// This name comes from the stock-info reply and can be replaced by the risk-check
				// reply, whichever arrives last.
				stockInput.setStockName(Functions.safeString(tp.getString(0, "1037")));
			}
			requestBalance();
		} else if (request == balanceRequest) {
			TradePacket tp = TradePacket.parse(cp.getPayload());
			if (!tp.isOk()) {
				showAlert(tp.getMessage());
				return;
			}
			if (tp.isOk()) {
				if (tp.getRowCount() > 0) {
					// The available amount is shown as returned; with no rows the previous text
					// stays.
					String ky = tp.getString(0, "1078");
					availableAmountView.setText(ky);
				}
			}
		} else if (request == buyableRequest) {
			TradePacket tp = TradePacket.parse(cp.getPayload());
			if (!tp.isOk()) {
				showAlert(tp.getMessage());
				return;
			}
			if (tp.isOk()) {
				if (tp.getRowCount() > 0) {
					availableAmountView.setText(tp.getString(0, "1061"));
				} else {
					availableAmountView.setText("0");
				}
			}
		}
		// An entrust reply that fails the connection check is dropped without any message.
		if (request == entrustRequest) {
			if (!CryptoPacket.checkConnected(cp, getActivity())) {
				return;
			}
			TradePacket tp = TradePacket.parse(cp.getPayload());
			if (tp.isOk()) {
				String riskPrompt = tp.getString(0, "1208");// 提示信息。
				// A prompt in 1208 needs the user's consent: confirming bumps entrustSeq (e.g. "1"
				// to "2") and resends without an answer serial, so the repeat carries a higher
				// sequence; cancelling sends nothing.
				if (riskPrompt != null) {
					ConfirmDialog dialog = new ConfirmDialog();
					dialog.setTitle("提示信息");
					dialog.setContentText(riskPrompt);
					dialog.setCancelable(false);
					dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
								public void onListener() {
									entrustSeq = String.valueOf(Integer
											.parseInt(entrustSeq) + 1);
									sendEntrust(null);
								}
							});
					dialog.setCancelButton(getString(R.string.cancel), null);
					dialog.showIn(getActivity());
					return;
				}
				// On success the contract number is shown and confirming clears the code through
				// tryLoad.
				String contractNo = tp.getString(0, "1042");// 合同号
				ConfirmDialog dialog = new ConfirmDialog();
				dialog.setContentText("委托请求提交成功。合同号为：" + contractNo);
				dialog.setConfirmButton(getString(R.string.confirm),
						new ConfirmDialog.ConfirmListener() {
							public void onListener() {
								tryLoad();
							}
						});
				dialog.setCancelable(false);
				dialog.showIn(getActivity());
			} else {
				// 交易失败
				showMessage(tp.getMessage());
				// A failed entrust also clears the code, so the user must enter it again.
				tryLoad();
			}
		} else if (request == suitabilityRequest) {
			TradePacket tp = TradePacket.parse(cp.getPayload());
			// Result 6001 decides the details check: with app flag 8635 anything other than "5"
			// needs it, otherwise only "2". Example: "3" needs the check under 8635 and not under
			// any other flag.
			if (tp.isOk()) {
				String result = Functions.safeString(tp.getString(0, "6001"));
				boolean needCheck;
				if (AppConfig.getFlag() == 8635) {
					needCheck = !"5".equals(result);
				} else {
					needCheck = "2".equals(result);
				}
				// Only with LOF details support and a needed check is the details dialog shown;
				// its confirmation feeds the flow with "3" for purchase or "4" otherwise and
				// continues with channel type "1". Every other outcome, including a failed query,
				// continues with a null channel type.
				if (AppConfig.isSupportLofFundDetails() && needCheck) {
					if (confirmDialog == null) {
						confirmDialog = new LofFundDetailsDialog(getActivity());
					}
					confirmDialog.showDetailsDialog(stockInput.getStockName(),
							stockInput.getmEtCode().getText().toString(),
							new ConfirmDialog.ConfirmListener() {
								@Override
								public void onListener() {
									AppropriatenessFlow.getInstance().startWithFields(stockInput.getmEtCode().getText().toString(),
											stockInput.getStockName(), "10",
											"shengou".equals(entrustMode) ? "3" : "4", Functions.safeString(TradeUtils.accounts[selectedAccountIndex][0]),
											TradeConstants.customerRiskLevel, TradeConstants.customerRiskLevelName);
									checkSuitabilityThenEntrust("1");
								}
							});
				} else {
					checkSuitabilityThenEntrust(null);
				}
			} else {
				checkSuitabilityThenEntrust(null);
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		super.handleTimeout(request);
		// A timed-out or failed suitability query does not block the entrust; it continues as if
		// no check were needed.
		if (request == suitabilityRequest) {
			checkSuitabilityThenEntrust(null);
		}
	}

	@Override
	public void netException(NetRequest request, Exception error) {
		super.netException(request, error);
		if (request == suitabilityRequest) {
			checkSuitabilityThenEntrust(null);
		}
	}

	/**
	 * 查询代码对应的股东代码和基金名称。
	 */
	private void requestRiskCheck(boolean cancelable) {
		// Without a login nothing is sent and the shareholder code keeps its previous value.
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		TradePacket tp = TradeUtils.createPacket("18010");
		tp.setString("1090", stockInput.getmEtCode().getText().toString());
		tp.setString("1972", "");
		tp.setString("1206", "");
		tp.setString("1277", "0");
		CryptoPacket[] cps = { new CryptoPacket(tp.getBytes()) };
		// Replacing the field means only the latest risk-check reply is handled by its branch in
		// handleResponse.
		registRequestListener(riskCheckRequest = new TradeRequest(
				cps));
		sendRequest(riskCheckRequest, cancelable);
	}

	/**
	 * 绑定控件。
	 * 
	 * @param contentView
	 *            根视图。
	 */
	private void bindViews(View contentView) {
		accountSpinner = (DropDownEditTextView) contentView
				.findViewById(R.id.sp_account);
		availableAmountView = (TextView) contentView
				.findViewById(R.id.tv_canBuyBack);
		amountLabel = (TextView) contentView.findViewById(R.id.if_name3);
		stockInput = (TradeStockFuzzyQueryView) contentView
				.findViewById(R.id.if_tx2);
		amountInput = (EditText) contentView.findViewById(R.id.if_tx3);
		submitButton = (Button) contentView.findViewById(R.id.if_btn);
	}

	/**
	 * 初始化表单。
	 * 
	 * @return 返回初始化成功失败
	 */
	private boolean setupForm() {
		// A mode other than these two keeps the layout's default texts; the return value is always
		// true.
		if (entrustMode.equals("shengou")) {
			amountLabel.setText("申购金额");
			submitButton.setText("申购");
			amountInput.setHint("请输入申购金额");
		} else if (entrustMode.equals("rengou")) {
			amountLabel.setText("认购金额");
			submitButton.setText("认购");
			amountInput.setHint("请输入认购金额");
		}
		stockInput.getmEtCode().setBackground(null);
		stockInput.setTradeStockFuzzyQueryListener(this);
		ArrayList<String> items = new ArrayList<String>();
		// Items are added in the same order as TradeUtils.accounts, so a dropdown index is also
		// the account row index used in every request.
		if (TradeUtils.accounts != null) {
			for (int i = 0; i < TradeUtils.accounts.length; i++) {
				items.add(TradeUtils.getAccountTypeName(TradeUtils.accounts[i][0]) + " "
						+ TradeUtils.accounts[i][1]);
			}
		}
		accountSpinner.setEditable(false);
		accountSpinner
				.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
					@Override
					public void onItemChange(String text, int index) {
						// A null text leaves the previous selection index in place.
						if (text == null) {
							return;
						}
						selectedAccountIndex = index;
					}
				});
		accountSpinner.setDataList(items, 0, true);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkAndConfirmEntrust();
			}
		});
		return true;
	}

	/**
	 * 检查数据并且弹出对话框。
	 * 
	 */
	private void checkAndConfirmEntrust() {
		String code = stockInput.getmEtCode().getText().toString();
		String money = amountInput.getText().toString();
		// Checks run in order: both fields present, code of exactly six characters, then at least
		// one account. Example: code "15000" with an amount gets the six-digit message.
		if (code.length() == 0 || money.length() == 0) {
			showToast("　　基金代码和"
					+ (entrustMode.equals("shengou") ? "申购金额" : "认购金额")
					+ "都必须填写。");
			return;
		}
		if (code.length() != 6) {
			showToast("　　基金代码必须为完整的6位。");
			return;
		}
		if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
			showToast("　　没有匹配的股东账号，无法交易。");
			return;
		}
		DialogModel model = DialogModel.create();
		String title = "";
		String message = "";
		model.add("基金代码:", code);
		model.add("基金名称:", stockInput.getStockName());
		if (entrustMode.equals("shengou")) {
			model.add("申购金额:", money);
			// Shows whatever the balance reply last put in the view, which is empty if that reply
			// has not arrived.
			model.add("可用金额:", availableAmountView.getText().toString());
			title = "分级基金申购";
			message = "是否确定申购？";
		} else if (entrustMode.equals("rengou")) {
			model.add("认购金额:", money);
			model.add("可用金额:", availableAmountView.getText().toString());
			title = "分级基金认购";
			message = "是否确定认购？";
		}
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(title);
		dialog.setListData(model.getTableList());
		dialog.setContentText(message);
		dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
			public void onListener() {
				// With LOF details support the suitability query runs first and its reply, timeout
				// or error continues the entrust; otherwise it goes straight on with no channel
				// type.
				if (AppConfig.isSupportLofFundDetails()) {
					requestSuitability();
				} else {
					checkSuitabilityThenEntrust(null);
				}
			}
		});
		dialog.setCancelButton("取消", null);
		dialog.showIn(getActivity());
	}

	/**
	 * 打开界面读取数据。
	 * 
	 * @param arguments
	 *            界面参数。
	 */
	private void readArguments(Bundle arguments) {
		// Only "tag" is kept; without arguments entrustMode stays null.
		if (arguments != null) {
			entrustMode = arguments.getString("tag");
			arguments.getString("scode");
		}
	}

	/**
	 * 检查是否执行适当性，并且继续委托。
	 */
	private void checkSuitabilityThenEntrust(String channelType) {
		// Each new entrust attempt restarts the sequence at "1"; only the risk-prompt confirmation
		// raises it.
		entrustSeq = "1";
		// Only purchase with the new appropriateness enabled goes through the flow, whose outcome
		// arrives in onResult, onError or onFailure; subscription always sends the entrust at
		// once.
		if (entrustMode.equals("shengou") && AppConfig.isNewAppropriateness()) {
			AppropriatenessFlow.getInstance().reset();
			AppropriatenessFlow.getInstance().start(getActivity(), this,
					stockInput.getmEtCode().getText().toString(), Functions.safeString(TradeUtils.accounts[selectedAccountIndex][0]),
					TradeUtils.accounts[selectedAccountIndex][1], "10", "3", "0");
			AppropriatenessFlow.getInstance().setChannelType(channelType);
		} else {
			sendEntrust(null);
		}
	}

	/**
	 * 委托请求。
	 */
	private void sendEntrust(String answerSerial) {
		if (!TradeUtils.isLoggedIn()) {
			return;
		}
		stockCode = stockInput.getmEtCode().getText().toString();
		// Purchase maps to type 2 and subscription to 1; any other mode keeps the previous value,
		// initially 0.
		if (entrustMode.equals("shengou")) {
			entrustType = 2;
		} else if (entrustMode.equals("rengou")) {
			entrustType = 1;
		}
		TradePacket tp = TradeUtils.createPacket("12906");
		tp.setString("1026", String.valueOf(entrustType));
		tp.setString("1021", Functions.safeString((TradeUtils.accounts[selectedAccountIndex][0])));
		tp.setString("1019", TradeUtils.accounts[selectedAccountIndex][1]);
		tp.setString("1090", stockCode);
		// Comes from the risk-check reply; stays "" when no reply code matched the typed code.
		tp.setString("1041", shareholderCode == null ? "" : shareholderCode);
		tp.setString("1040", amountInput.getText().toString());
		tp.setString("1396", entrustSeq);
		tp.setString("2315", "0");
		// An answer serial exists only when the entrust is sent from the flow's onResult.
		if (answerSerial != null) {
			tp.setString("6225", answerSerial);
		}
		CryptoPacket[] cps = { new CryptoPacket(tp.getBytes()) };
		registRequestListener(entrustRequest = new TradeRequest(
				cps));
		sendRequest(entrustRequest, true);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hiding the fragment closes the fuzzy-query popup; the view may not exist yet, hence the
		// null check.
		if (!getUserVisibleHint()) {
			if (stockInput != null) {
				stockInput.dismissPopup();
			}
		}
	}

	@Override
	public void onStockSelected(StockSelection stock, boolean byKey) {
		// A code of two characters or fewer leaves marketPrefix at its previous value.
		stockCode = Functions.removeMarketPrefix(stock.getCode());
		if (stock.getCode().length() > 2) {
			marketPrefix = stock.getCode().substring(0, 2);
		}
		requestStockInfo();
	}

	@Override
	public void onCodeTextChanged(CharSequence s) {
	}

	@Override
	public void onError(String message) {
		if (message != null) {
			showAlert(message);
		}
		// Amounts are cleared even when the flow gives no message to show.
		onUserInvisible();
	}

	@Override
	public void onResult(String answerSerial) {
		sendEntrust(answerSerial);
	}
}
