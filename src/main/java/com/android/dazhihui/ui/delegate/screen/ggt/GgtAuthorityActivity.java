/*
 * Screen for opening or cancelling the 港股通 permission: type 0 is 沪港通 and type 1 is 深港通. On start
 * it sends packet 12876. The reply fills one AccountInfo row from the open flag 6069 and turns the
 * flag table in 6202 into four TipItem conditions. Confirm checks those conditions, then either
 * queries sign status (12376) directly or first runs AppropriatenessFlow, whose onResult queries
 * it. That reply, read through a boolean tag pair, either opens CashBaoElectronSign or sends the
 * 12380 sign-info request, whose reply dialog reloads the permission. The shared state is
 * accounts, tipItems, needElectronSign, extraText and signData, filled by earlier replies and read
 * by later clicks.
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
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 港股通开通界面
 */
public class GgtAuthorityActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
		DzhHeader.TitleListener, AppropriatenessFlow.FlowListener, Button.OnClickListener {
	/**
	 * Read from the intent extra "type". It chooses market code "3" or "2", the title, ctriptype
	 * "4" or "9" and test category 3 or 4.
	 */
	private int type;// 0沪港通 1深港通
	private String riskCode;// 6202 适当性条件数据
	/**
	 * Reset to true on every authority reply. It becomes false only when the 6202 flag table has a
	 * row with id "8" and value "0".
	 */
	private boolean needElectronSign = true; // 为false时需先签署电子签名约定书
	private DzhHeader header;
	private LinearLayout contentLayout;// 内容布局
	private LinearLayout accountLayout;// 账号列表布局
	private LinearLayout tipsLayout;// 要求布局
	private LinearLayout tipContentLayout;// 要求的内容区域
	private LinearLayout conditionLayout;//满足要求的条件
	private CheckBox[] checkBoxes;// 是否选择
	private TextView[] marketViews;// 市场
	private TextView[] accountViews;// 股东账户
	private ImageView[] openImages;// 是否已开通
	private Button confirmButton, cancelButton; // 确定\注销
	/**
	 * handleResponse picks its branch by comparing the request with these fields by reference, so
	 * a reply to a request that has since been replaced matches no branch.
	 */
	private TradeRequest authorityRequest, signRequest,tipRequest; // 请求
	/**
	 * Set only when a sign-status reply has exactly one row; otherwise the value from an earlier
	 * reply stays in place.
	 */
	private Hashtable<String, String> signData = null;
	/**
	 * Text handed over by AppropriatenessFlow.onResult; forwarded to the signing screen as
	 * "str6225" when non-empty.
	 */
	private String extraText;
	/**
	 * Built in the fixed order 13, 1, 3, 2, which sets both the display order and which refusal
	 * message checkConditions shows first.
	 */
	private ArrayList<TipItem> tipItems;

	static class AccountInfo {
		String marketCode;
		String accountNumber;
		String openStatus;
	}

	/**
	 * Null until an authority reply arrives while TradeUtils.accounts is non-null; after that it
	 * holds exactly one entry.
	 */
	private ArrayList<AccountInfo> accounts;

	/**
	 * flagValue "0" means the condition is not met. detail is the optional third column of the
	 * flag row, or empty. clickable is true only for ids "3" and "2" when unmet.
	 */
	static class TipItem {
		String flagId;
		String flagValue;
		String info;
		String detail;
		boolean clickable;
		
	}

	/**
	 * 接收Intent参数
	 */
	private void readIntentType() {
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is absent, which selects 沪港通.
		type = bundle.getInt("type");// 类型
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.header);
		header.setup(this, this);
		contentLayout = (LinearLayout) findViewById(R.id.llContent);
		accountLayout = (LinearLayout) findViewById(R.id.llAccount);
		tipsLayout = (LinearLayout) findViewById(R.id.llTips);
		tipContentLayout = (LinearLayout) findViewById(R.id.llTipContent);
		conditionLayout = (LinearLayout) findViewById(R.id.ll_Condition);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		// Kept hidden until showAccounts adds at least one account row.
		contentLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化表头
	 */
	private void initHeader() {
		header = (DzhHeader) findViewById(R.id.header);
		header.setup(this, this);
		// Must run after initViews, which assigns cancelButton. With flag 8650 the cancel button
		// is hidden, so only opening is offered.
		if (AppConfig.getFlag() == 8650) {
			cancelButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 监听器绑定
	 */
	private void bindListeners() {
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.ggt_authority_activity);
		initViews();
		// type must be read before requestAuthority, since the packet and later the title depend
		// on it.
		readIntentType();
		bindListeners();
		initHeader();
		requestAuthority();
	}

	private void requestAuthority() {
		// The reply is handled in the authorityRequest branch of handleResponse. Field 6738
		// carries type and field 2315 carries "3".
		TradePacket tradePacket = TradeUtils.createPacket("12876");
		tradePacket.setInt("6738", type);
		tradePacket.setString("2315", "3");
		CryptoPacket[] buff = new CryptoPacket[] { new CryptoPacket(
				tradePacket.toBytes()) };
		authorityRequest = new TradeRequest(buff);
		registRequestListener(authorityRequest);
		sendRequest(authorityRequest, true);
	}

	private void requestSignInfo(String protocol, String callArg) {
		TradePacket tradePacket = TradeUtils.createPacket("12380");
		tradePacket.setInt("1026", 1);
		tradePacket.setString("1864", protocol);//协议名称
		// Needs accounts to be non-null; it is called only from the sign-status reply branch and
		// uses the first account's market and number.
		tradePacket.setString("1021", accounts.get(0).marketCode);
		tradePacket.setString("1019", accounts.get(0).accountNumber);
		tradePacket.setString("1800",callArg);
		CryptoPacket[] buff = new CryptoPacket[] { new CryptoPacket(tradePacket.toBytes()) };
		tipRequest = new TradeRequest(buff);
		registRequestListener(tipRequest);
		sendRequest(tipRequest, true);
	}

	/**
	 * 检查开通沪港\深港通的条件
	 */
	private boolean checkConditions() {
		// Null means the authority reply has not arrived yet, so confirm silently does nothing.
		if (accounts == null) {
			return false;
		}
		
		// Only the first account is checked; any status other than "0" counts as already open.
		if (!accounts.get(0).openStatus.equals("0")) {
			promptTrade("您已开通此权限!");
			return false;
		}

		// When marketType is non-zero the four conditions are neither shown nor enforced.
		if (RiskEvaluationNew.marketType != 0) {
			return true;
		}

		// The first unmet item in list order decides the message. For example, if ids 1 and 13 are
		// both "0", the integrity message wins because 13 comes first. A flag missing from 6202
		// was stored as "0", so it also blocks.
		for (TipItem item : tipItems) {
			if (item.flagId.equals("1")) {
				if (item.flagValue.equals("0")) {
					promptTrade("您的资产不达标，无法开通!");
					return false;
				}
			}

			if (item.flagId.equals("13")) {
				if (item.flagValue.equals("0")) {
					promptTrade("您存在不良诚信记录，无法开通此业务!");
					return false;
				}
			}

			if (item.flagId.equals("3")) {
				if (item.flagValue.equals("0")) {
					promptTrade("您港股通测评分数不达标，请重新测评！");
					return false;
				}
			}

			if (item.flagId.equals("2")) {
				if (item.flagValue.equals("0")) {
					promptTrade("您风险等级不达标，请重新测评！");
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.refreshLookFace();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		// Any type other than 0 gets the 深港通 title.
		config.title = type == 0 ? "沪港通权限" : "深港通权限";
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean OnChildClick(View view) {
		// Tag 0 is the back button; other tags are ignored and false is returned.
		int index = (Integer) view.getTag();
		switch (index) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void onResult(String extraText) {
		this.extraText = extraText;
		// needSign=true makes the sign-status reply open the protocol signing screen instead of
		// requesting sign info.
		requestSignStatus(false, true);
	}

	@Override
	public void onError(String errorInfo) {
		if (errorInfo != null) {
			promptTrade(errorInfo);
		}
	}

	@Override
	public void onFailure() {
		promptTrade("网络或接口异常，适当性检查中断");
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		super.handleResponse(request, response);
		TradeResponse2 tradeResponse = (TradeResponse2) response;
		CryptoPacket cryptoPacket = tradeResponse.getPacket();
		// Only a connected packet is parsed. Any failed result shows its error as a toast and
		// stops, whichever request it answers.
		if (CryptoPacket.checkConnected(cryptoPacket, this)) {
			TradePacket result = TradePacket.parse(cryptoPacket.getPayload());
			if (!result.isSuccess()) {
				showShortToast(result.getErrorMessage());
				return;
			}

			if (request == authorityRequest) {
				// 6069 1为已开通
				String authority = Functions.nonNull(result.getString(0, "6069"));
				// When TradeUtils.accounts is null, accounts keeps its previous value and the
				// account list is not redrawn.
				if (TradeUtils.accounts != null) {
					accounts = new ArrayList<>();
					AccountInfo accountInfo = new AccountInfo();
					if (type == 0) {
						accountInfo.marketCode = "3";
						accountInfo.accountNumber = TradeUtils.getAccountByMarket("3");
					} else {
						accountInfo.marketCode = "2";
						accountInfo.accountNumber = TradeUtils.getAccountByMarket("2");
					}

					// Any value other than "1", including the empty string from nonNull, counts as
					// not open.
					if (authority.equals("1")) {
						accountInfo.openStatus = "1";
					} else {
						accountInfo.openStatus = "0";
					}
					accounts.add(accountInfo);
					showAccounts(accounts);
				}

				// 6202 适当性条件数据
				riskCode = Functions.nonNull(result.getString(0, "6202"));
				// Each row holds the flag id at [0], the value at [1] and an optional detail at
				// [2].
				String[][] flagData = TradeUtils.parseFlagTable(riskCode);

				try {
					needElectronSign = true;
					tipItems = new ArrayList<>();
					// The four fixed conditions to display; only flag_id and info are read.
					JSONArray jsonArray = new JSONArray(
							"[{'flag_id':'13', 'info':'无不良诚信记录'},"
									+ "{'flag_id':'1', 'info':'前20日日均资产不少于50万元'},"
									+ "{'flag_id':'3', 'info':'港股通测评得分达70'},"
									+ "{'flag_id':'2', 'info':'风险等级在C4积极型及以上'}]");

					for (int n = 0; n < jsonArray.length(); n++) {

						TipItem tipItem = new TipItem();
						JSONObject jsonObject = jsonArray.getJSONObject(n);
						tipItem.info = jsonObject.getString("info");

						boolean founded = false;
						// Every flag row is scanned for each condition. The row "8" check
						// therefore repeats four times, giving the same result each time.
						for (int i = 0; i < flagData.length; i++) {
							if (flagData[i][0].equals(jsonObject
									.getString("flag_id"))) {
								tipItem.flagValue = flagData[i][1];
								tipItem.flagId = flagData[i][0];
								if (flagData[i].length >= 3) {
									tipItem.detail = flagData[i][2];
								} else {
									tipItem.detail = "";
								}
								founded = true;
							}
							if (flagData[i][0].equals("8")
									&& flagData[i][1].equals("0")) {
								needElectronSign = false;
							}
						}

						// A condition absent from the flag table is shown and treated as unmet.
						if (!founded) {
							tipItem.flagValue = "0";
							tipItem.flagId = jsonObject.getString("flag_id");
						}

						// Example: row {"3","0"} gives clickable=true and a visible test button,
						// while {"3","1"} hides it.
						if ((jsonObject.getString("flag_id").equals("3") || jsonObject
								.getString("flag_id").equals("2"))
								&& tipItem.flagValue.equals("0")) {
							tipItem.clickable = true;
						} else {
							tipItem.clickable = false;
						}

						tipItems.add(tipItem);
					}
					// Tips are drawn only when marketType is 0, which matches checkConditions
					// enforcing them only in that case.
					if (RiskEvaluationNew.marketType == 0) {
						showTips(tipItems);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (request == signRequest) {
				// An empty reply does nothing, so no screen opens and no follow-up request is
				// sent.
				if (result.getRowCount() > 0) {
					Hashtable<String, String>[] array = result.getRows();

					if (array != null && array.length == 1) {
						Hashtable<String, String> item = array[0];
						signData = item;
					}

					// The tag was set in requestSignStatus as a boolean pair; the cast here
					// assumes every signRequest was built there.
					boolean[] signTag = (boolean[]) request.getTag();
					boolean cancel = signTag[0];
					boolean needSign = signTag[1];

					// cancel=true comes only from confirm when needElectronSign is false and opens
					// the electronic agreement. cancel=false with needSign=false comes from the
					// cancel button and sends 12380 with protocol 1864 and argument 1800 from this
					// reply. Otherwise the protocol signing screen opens.
					if (cancel) {
						openSignActivity(signData, true);
					} else if (!needSign) {
						requestSignInfo(Functions.nonNull(result.getString(0, "1864")),
								Functions.nonNull(result.getString(0, "1800")));
					} else {
						openSignActivity(signData, false);
					}
				}
			}else if (request == tipRequest) {
				if (!result.isSuccess()) {
					promptTrade(result.getErrorMessage());
					return;
				}
				// Shows field 1208; confirming reloads the permission so the account status and
				// tips are refreshed.
				showMessageDialog(Functions.nonNull(result.getString(0, "1208")), new ConfirmDialog.ConfirmListener() {
						@Override
						public void onListener() {
							requestAuthority();
						}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 restarts the appropriateness flow when the new mode is on. Any other
		// result, including a cancelled child screen, shows the loader and reloads the permission.
		if (resultCode == 2) {
			if (AppConfig.isNewAppropriateness()) {
				AppropriatenessFlow.getSecondInstance().reset();

				if (type == 0) {
					// Needs accounts to be non-null, since the first account supplies the market
					// and account number.
					AppropriatenessFlow.getSecondInstance().start(this, this,
							null, accounts.get(0).marketCode,
							accounts.get(0).accountNumber, "23", "14", "3");
				} else {
					AppropriatenessFlow.getSecondInstance().start(this, this,
							null, accounts.get(0).marketCode,
							accounts.get(0).accountNumber, "23", "15", "0");
				}
			}
		} else {
			getLoadingDialog().show();
			requestAuthority();
		}
	}

	private void openSignActivity(Hashtable<String, String> item,
			boolean iselectric) {
		// Null when no sign-status reply so far had exactly one row.
		if (item == null) {
			return;
		}
		// Stops with a prompt if the agreement is already signed (1863 is "1") or signing is
		// disallowed (1871 is "0").
		String signFlag = Functions.nonNull(item.get("1863")); // 1:已签署
		String allowSign = Functions.nonNull(item.get("1871")); // 是否允许签约 0不允许

		if (signFlag.equals("1")) {
			promptTrade("\t\t已签署");
			return;
		}

		if (allowSign.equals("0")) {
			promptTrade("不允许签约");
			return;
		}

		String accountType = Functions.nonNull(item.get("1021"));
		String exchangeType = Functions.nonNull(item.get("1862"));
		String netWork = Functions.nonNull(item.get("1043"));
		String signtype = Functions.nonNull(item.get("1819")); // 签约标志
		String fundCode = Functions.nonNull(item.get("1090")); // 基金代码
		String fundCompany = Functions.nonNull(item.get("1115")); // fundCompany
		String protocol = Functions.nonNull(item.get("1864")); // protocol
		String prompttext = Functions.nonNull(item.get("1865"));// 提示语
		String version = Functions.nonNull(item.get("1866"));
		String document = Functions.nonNull(item.get("1867")); // 协议文本
		String callArg = Functions.nonNull(item.get("1800"));

		Bundle bundle = new Bundle();
		// Passes 12376 as the mark together with the agreement fields read above.
		bundle.putInt("id_Mark", 12376);
		bundle.putString("id_fundcode", fundCode);
		bundle.putString("id_fundcompany", fundCompany);
		bundle.putString("id_document", document);
		bundle.putString("id_callARG", callArg);
		bundle.putString("id_protocol", protocol);
		bundle.putString("id_prompttext", prompttext);
		bundle.putString("id_signtype", signtype);
		bundle.putString("id_accounttype", accountType);
		bundle.putInt("sh_sz_type", type);

		// iselectric=true opens the electronic signature agreement. Otherwise the protocol signing
		// is named by type and may carry extraText.
		if (iselectric) {
			bundle.putString("name_Mark", "电子签名约定书");
			bundle.putBoolean("iselectric", true);
		} else {
			if (!TextUtils.isEmpty(extraText)) {
				bundle.putString("str6225", extraText);
			}

			if (type == 1) {
				bundle.putString("name_Mark", "深港通协议签署");
			} else {
				bundle.putString("name_Mark", "沪港通协议签署");
			}
		}

		bundle.putBoolean("isnewggtopen", true);
		Intent intent = new Intent(this, CashBaoElectronSign.class);
		intent.putExtras(bundle);
		// Request code 0; the result comes back to onActivityResult, where code 2 restarts
		// appropriateness and anything else reloads.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			if (!checkConditions()) {
				return;
			}

			// With a non-zero marketType the agreement and appropriateness steps are skipped and
			// the protocol signing query is sent at once.
			if (RiskEvaluationNew.marketType != 0) {
				requestSignStatus(false, true);
				return;
			}

			// 是否签署约定书的标示
			if (!needElectronSign) {
				// cancel=true sends ctriptype "0", and the reply opens the electronic agreement.
				requestSignStatus(true, false);
			} else {
				// When the new appropriateness mode is off, confirm does nothing further here.
				if (AppConfig.isNewAppropriateness()) {
					AppropriatenessFlow.getSecondInstance().reset();
					if (type == 0) {
						// The flow calls back onResult, onError or onFailure on this activity;
						// onResume advances it while it is navigating.
						AppropriatenessFlow.getSecondInstance().start(this,
								this, null, accounts.get(0).marketCode,
								accounts.get(0).accountNumber, "23", "14", "3");
					} else {
						AppropriatenessFlow.getSecondInstance().start(this,
								this, null, accounts.get(0).marketCode,
								accounts.get(0).accountNumber, "23", "15", "3");
					}
				}
			}
			break;
		case R.id.btn_cancel:
			if (accounts == null)
				return;
			// Cancelling is refused unless the first account is already open.
			if (accounts.get(0).openStatus.equals("0")){
				promptTrade("您尚未开通此权限，请先开通！");
				return;
			}

			promptTrade("提示", type == 0 ? "是否注销沪港通通权限" : "是否注销深港通通权限",
					"是", "否", new ConfirmDialog.ConfirmListener() {
						@Override
						public void onListener() {
							// needSign=false makes the sign-status reply send the 12380 sign-info
							// request instead of opening a screen.
							requestSignStatus(false, false);
						}
					}, null, null);
			break;
		}
	}

	private void requestSignStatus(boolean cancel, boolean needSign) {
		// Example: cancel=false with type 1 gives "9", and cancel=true gives "0" for any type. A
		// type other than 0 or 1 sends an empty string.
		String ctriptype = "";
		if (cancel) {
			ctriptype = "0";
		} else {
			ctriptype = type == 0 ? "4" : type == 1 ? "9" : "";
		}

		TradePacket tradePacket = TradeUtils.createPacket("12376");
		tradePacket.setString("1026", ctriptype);
		CryptoPacket[] buff = new CryptoPacket[] { new CryptoPacket(tradePacket.toBytes()) };
		signRequest = new TradeRequest(buff);
		// handleResponse reads back this pair of cancel and needSign to choose the next step.
		signRequest.setTag(new boolean[] { cancel, needSign });
		registRequestListener(signRequest);
		sendRequest(signRequest, true);
	}

	/**
	 * 开启沪港通/深港通界面
	 */
	public static void start(Context context, int type) {
		// Callers choose 沪港通 or 深港通 through the type extra, which readIntentType reads.
		Intent intent = new Intent(context, GgtAuthorityActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 显示沪港通/深港通股东账户列表
	 */
	private void showAccounts(ArrayList<AccountInfo> accounts) {
		// Rows are rebuilt on every authority reply; an empty list hides the whole content area.
		accountLayout.removeAllViews();
		if (accounts.isEmpty()) {
			contentLayout.setVisibility(View.INVISIBLE);
			return;
		}

		checkBoxes = new CheckBox[accounts.size()];
		marketViews = new TextView[accounts.size()];
		accountViews = new TextView[accounts.size()];
		openImages = new ImageView[accounts.size()];

		for (int i = 0; i < accounts.size(); i++) {
			View itemView = getLayoutInflater().inflate(
					R.layout.ggt_authority_account_item, null);
			checkBoxes[i] = (CheckBox) itemView.findViewById(R.id.cb);

			marketViews[i] = (TextView) itemView.findViewById(R.id.tvMarket);
			marketViews[i].setText(TradeUtils.getMarketName(accounts.get(i).marketCode));

			accountViews[i] = (TextView) itemView.findViewById(R.id.tvAccount);
			accountViews[i].setText(accounts.get(i).accountNumber);

			openImages[i] = (ImageView) itemView.findViewById(R.id.ivOpen);

			// An unopened account gets an enabled, checked box; any other status gets a disabled,
			// unchecked box and the opened icon.
			if ("0".equals(accounts.get(i).openStatus)) {
				checkBoxes[i].setEnabled(true);
				checkBoxes[i].setChecked(true);
				openImages[i].setImageResource(R.drawable.trade_cdr_unopen);
			} else {
				checkBoxes[i].setEnabled(false);
				checkBoxes[i].setChecked(false);
				openImages[i].setImageResource(R.drawable.trade_cdr_open);
			}

			// The first row hides its divider line.
			if (i == 0) {
				itemView.findViewById(R.id.vLine).setVisibility(View.GONE);
			}
			accountLayout.addView(itemView);
		}
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示沪港通\深港通的提示
	 */
	private void showTips(final ArrayList<TipItem> tips) {
		// Cleared first so that repeated authority replies do not duplicate the rows.
		tipContentLayout.removeAllViews();
		ImageView[] imgs = new ImageView[tips.size()];
		ImageView[] detailImgs = new ImageView[tips.size()];
		TextView[] tipViews = new TextView[tips.size()];
		Button[] testBtns = new Button[tips.size()];
		for (int i = 0; i < tips.size(); i++) {
			final TipItem item = tips.get(i);
			View itemView = getLayoutInflater().inflate(
					R.layout.ggt_authority_tip_item, null);
			tipViews[i] = (TextView) itemView.findViewById(R.id.tv_tips);
			tipViews[i].setText(tips.get(i).info);

			testBtns[i] = (Button) itemView.findViewById(R.id.btn_test);
			if (item.clickable) {
				testBtns[i].setVisibility(View.VISIBLE);
				testBtns[i].setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flag "2" opens the risk ability query. Flag "3" opens the
						// appropriateness test with category 3 or 4 by type, and its result
						// returns to onActivityResult.
						if (item.flagId.equals("2")) {
							startScreen(RiskAbilityQuery.class);
						} else {
							Bundle bundle2 = new Bundle();
							if(type==0){
							bundle2.putInt("category", 3);
							}
							else{
								bundle2.putInt("category", 4);
							}
							bundle2.putBoolean("isnewggtopen", true);
							Intent intent = new Intent();
							intent.setClass(GgtAuthorityActivity.this,ApproriatenessTest.class);
							intent.putExtras(bundle2);
							startActivityForResult(intent, 0);
						}
					}
				});
			} else {
				testBtns[i].setVisibility(View.GONE);
			}

			imgs[i] = (ImageView) itemView.findViewById(R.id.img);
			detailImgs[i] = (ImageView) itemView.findViewById(R.id.img_detail);

			// An unmet condition shows the misfit icon and a detail button; flag "2" gets no
			// detail button.
			if ("0".equals(tips.get(i).flagValue)) {
				imgs[i].setImageResource(R.drawable.disfit);
				if (!item.flagId.equals("2")) {
					detailImgs[i].setVisibility(View.VISIBLE);
					detailImgs[i]
							.setOnClickListener(new ImageView.OnClickListener() {
								@Override
								public void onClick(View v) {
									showMessage("系统提示", item.detail);
								}
							});
				}else {
					detailImgs[i].setVisibility(View.GONE);
				}
			} else {
				imgs[i].setImageResource(R.drawable.fit);
				detailImgs[i].setVisibility(View.GONE);
			}

			// The last row hides its divider line.
			if (tips.size() - 1 == i) {
				itemView.findViewById(R.id.line).setVisibility(View.GONE);
			}

			tipContentLayout.addView(itemView);
		}
		conditionLayout.setVisibility(View.VISIBLE);
		tipsLayout.setVisibility(View.VISIBLE);
		tipContentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Advances the shared appropriateness flow only when this activity is its current listener
		// and the flow is mid-navigation, for example after returning from a flow screen.
		if (AppConfig.isNewAppropriateness()
				&& AppropriatenessFlow.getSecondInstance()
						.isCurrentListener(this)) {
			if (AppropriatenessFlow.getSecondInstance().isNavigating()) {
				AppropriatenessFlow.getSecondInstance().proceedNext();
			}
		}
	}

    /** 带标题的提示框，一个确定键 */
    private void showMessage(String title, String msg) {
        // A single confirm button with no listener, so the prompt only closes.
        promptTrade(title, msg, getString(R.string.confirm), null, null, null, null);
    }
}
